/*
 * Receives the connection type a user picked for the controller with the given uid.
 */
package com.mivolin.core_1msmartphone.control.ui_callbacks;

import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;

public interface IDialogConnectionTypeCallback {
    void onConnectionTypeChangedByUser(String controllerUid, ConnectionType connectionType);
}
