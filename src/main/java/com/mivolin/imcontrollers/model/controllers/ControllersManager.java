/*
 * Keeps one lazily created ControllersManager, whose getControllersOfSystem returns a new, empty
 * LinkedHashSet on every call.
 */
package com.mivolin.imcontrollers.model.controllers;

import java.util.LinkedHashSet;

public class ControllersManager {

    private static ControllersManager controllersManager;

    private ControllersManager() {
    }

    public static ControllersManager getInstance() {

        // The instance is built on the first call, and later calls return that same object.
        if (controllersManager == null) {
            controllersManager = new ControllersManager();
        }

        return controllersManager;

    }

    public LinkedHashSet<Controller> getControllersOfSystem(String systemName) {

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        return controllers;
    }
}
