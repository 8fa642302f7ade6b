/*
 * Lists the states a controller can report, each holding a localized title read from a string
 * resource when the enum is first loaded. Lookup by key (the constant name) or by title scans the
 * constants in declaration order and falls back to Undefined when nothing matches.
 */
package com.mivolin.imcontrollers.model.controllers;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ControllerState implements Serializable {

    Undefined(R.string.undefined),
    Waiting(R.string.controller_state_waiting),
    Opening(R.string.controller_state_opening),
    Closing(R.string.controller_state_closing),
    Lifting(R.string.controller_state_lifting),
    Lowering(R.string.controller_state_lowering),
    TurningUp(R.string.controller_state_turning_up),
    TurningDown(R.string.controller_state_turning_down),
    Comfort(R.string.controller_state_comfort),
    Stopping(R.string.controller_state_stopping),
    PartOpening(R.string.controller_state_part_opening),
    Value(R.string.controller_state_value),
    On(R.string.controller_state_on),
    Off(R.string.controller_state_off),
    Variant(R.string.controller_state_variant);


    private String title;

    /**
     * Title is resolved once, at class initialization, so the App context must be ready before any
     * constant is used, and later language changes are not reflected.
     */
    ControllerState(int id){
        title = App.getContext().getResources().getString(id);
    }

    public static ArrayList<String> getAllTypesTitles() {
        ArrayList<String> titles = new ArrayList<>();

        // Titles come out in declaration order, so a list index matches the constant's ordinal.
        for (ControllerState state: values()){
            titles.add(state.getTitle());
        }

        return titles;
    }

    public static ControllerState getTypeByKey(String key) {
        ControllerState searchedState = Undefined;

        for (ControllerState state: values()){
            // Matching is exact and case-sensitive; a null key never equals a name, so it yields
            // Undefined.
            if(state.getKey().equals(key)){
                searchedState = state;
                break;
            }
        }

        return searchedState;
    }

    public static ControllerState getTypeByTitle(String title) {
        ControllerState searchedState = Undefined;

        for (ControllerState state: values()){
            // If two resources give the same title, the earlier constant in declaration order
            // wins.
            if(state.getTitle().equals(title)){
                searchedState = state;
                break;
            }
        }

        return searchedState;
    }


    public String getTitle() {
        return title;
    }

    public String getKey(){
        return this.toString();
    }

}
