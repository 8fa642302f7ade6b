/*
 * Two-state enum whose display titles come from Android string resources, so App.getContext() must
 * be usable before the class is first touched. The key is the constant name from toString. Lookups
 * by key or by title fall back to Undefined when nothing matches, so getTypeByKey(null) yields
 * Undefined.
 */
package com.mivolin.imcontrollers.model.controllers.parameters;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ControllersParameterState implements Serializable {

    Undefined(R.string.undefined),
    Value(R.string.channel_state_set_value);

    ControllersParameterState(int nameRId) {
        // Resolved once, when the enum is initialised; later locale changes do not update title.
        this.title = App.getContext().getResources().getString(nameRId);
    }

    private String title;

    public static ArrayList<String> getAllTypesTitles() {
        ArrayList<String> allTypesTitles = new ArrayList<>();

        for (ControllersParameterState controllersParamState : values()) {
            allTypesTitles.add(controllersParamState.getTitle());
        }

        return allTypesTitles;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return toString();
    }

    public static ControllersParameterState getTypeByKey(String key) {
        for (ControllersParameterState controllersParamState : values()) {
            if (controllersParamState.getKey().equals(key)) {
                return controllersParamState;
            }
        }
        return Undefined;
    }

    /**
     * Matches against the localised titles in declaration order, so if two resources resolve to
     * equal text, the first constant wins.
     */
    public static ControllersParameterState getTypeByTitle(String title) {
        for (ControllersParameterState controllersParamState : values()) {
            if (controllersParamState.getTitle().equals(title)) {
                return controllersParamState;
            }
        }
        return Undefined;
    }
}
