/*
 * Lists the states a controller can report, each paired with a localized title read from app
 * resources when the enum class initializes. Lookups go by key, which is the constant's name, or
 * by title, and both return Undefined when nothing matches.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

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
     * Runs once per constant during class initialization, so AppCore's context must be ready
     * before ControllerState is first used, and titles keep the language active at that moment.
     */
    ControllerState(int stringId) {
        title = AppCore.getContext().getResources().getString(stringId);
    }

    public static ArrayList<String> getAllTypesTitles() {
        // Titles come in declaration order, Undefined first.
        ArrayList<String> titles = new ArrayList<>();
        for (ControllerState type : values()) {
            titles.add(type.getTitle());
        }
        return titles;
    }

    public static ControllerState getTypeByKey(String key) {
        for (ControllerState t : values()) {
            // Exact, case-sensitive match against the constant name: "On" gives On, while "on" or
            // a null key gives Undefined because equals returns false.
            if (t.getKey().equals(key)) {
                return t;
            }
        }
        return Undefined;
    }

    public static ControllerState getTypeByTitle(String title) {
        for (ControllerState type : values()) {
            // A null or unknown title gives Undefined; if two constants ever shared a title, the
            // one declared first would win.
            if (type.getTitle().equals(title)) {
                return type;
            }
        }
        return Undefined;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        // toString is not overridden in this enum, so the key is the constant name, such as
        // "TurningUp".
        return this.toString();
    }

}
