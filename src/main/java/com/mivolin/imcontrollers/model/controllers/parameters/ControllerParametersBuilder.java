/*
 * Builds the parameter list for a controller type. As written, it returns a new, empty ArrayList
 * for every type, null included.
 */
package com.mivolin.imcontrollers.model.controllers.parameters;

import com.mivolin.imcontrollers.model.controllers.ControllerType;

import java.util.ArrayList;

public class ControllerParametersBuilder {
    private static final String TAG_LOG = "ControllerParametersBuilder ";

    public static ArrayList<ControllersParameter> build(ControllerType controllerType) {
        ArrayList<ControllersParameter> controllersParameters = new ArrayList<>();

        return controllersParameters;
    }
}
