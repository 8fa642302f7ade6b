/*
 * UI callbacks for a controller state change, given the old state, and for scan results.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import java.util.LinkedHashSet;

public interface ControllersUI {
    void onControllerStateChanged(Controller controller, NetworkDevice.State oldState);
    void onControllersScanned(LinkedHashSet<Controller> controllers);
}
