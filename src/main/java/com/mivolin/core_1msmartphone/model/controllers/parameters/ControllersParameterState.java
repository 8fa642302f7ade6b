/*
 * Two parameter states, each with a title read from string resources through AppCore's context
 * when the enum class is first initialised, so it must not be touched before that context exists.
 * States are looked up by constant name or by localized title, and any miss falls back to
 * Undefined.
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;
import java.util.ArrayList;

public enum ControllersParameterState implements Serializable {
    Undefined (R.string.undefined),
    Value (R.string.channel_state_set_value);

    private String title;


    ControllersParameterState(int titleInResources){
        this.title = AppCore.getContext().getResources().getString(titleInResources);
    }


    public static ArrayList<String> getAllTypesTitles(){
        // Titles come out in declaration order, Undefined first, matching values().
        ArrayList<String> titles = new ArrayList<>();
        for (ControllersParameterState state : ControllersParameterState.values()){
            titles.add(state.getTitle());
        }
        return titles;
    }

    public static ControllersParameterState getTypeByKey(String key){
        for (ControllersParameterState type : ControllersParameterState.values()){
            // A null or unknown key matches nothing, because equals(null) is false, so the result
            // is Undefined.
            if (type.getKey().equals(key))
                return type;
        }
        return ControllersParameterState.Undefined;
    }

    public static ControllersParameterState getTypeByTitle(String title){
        // Compares against titles resolved in the current locale at class initialisation, so a
        // title from another language yields Undefined.
        for (ControllersParameterState type : ControllersParameterState.values()){
            if (type.getTitle().equals(title))
                return type;
        }
        return ControllersParameterState.Undefined;
    }

    public String getTitle() {
        return title;
    }

    public String getKey(){
        return this.toString();
    }
}
