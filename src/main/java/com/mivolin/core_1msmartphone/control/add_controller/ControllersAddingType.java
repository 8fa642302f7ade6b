/*
 * Lists the adding methods; each title string is resolved from a string resource through AppCore's
 * context once, when the enum initializes.
 */
package com.mivolin.core_1msmartphone.control.add_controller;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public enum ControllersAddingType {
    RouterWifiSniffer(R.string.controllers_adding_type_router_wifi_sniffer),
    ApConnect(R.string.controllers_adding_type_ap_connect);

    private String title;
    ControllersAddingType(int strResId) {
        title = AppCore.getContext().getResources().getString(strResId);
    }

    public String getTitle() {
        return title;
    }
}
