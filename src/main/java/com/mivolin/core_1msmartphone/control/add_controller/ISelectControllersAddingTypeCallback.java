/*
 * Implemented by AddController: it receives the chosen adding type with the UI listener to notify,
 * or a cancel.
 */
package com.mivolin.core_1msmartphone.control.add_controller;

import com.mivolin.core_1msmartphone.control.MainUiControllersListener;

public interface ISelectControllersAddingTypeCallback {

    void onCancelDialogSelectExportType();

    void onSelectControllerAddingType(ControllersAddingType type, MainUiControllersListener ui);
}
