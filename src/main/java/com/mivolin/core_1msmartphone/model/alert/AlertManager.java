/*
 * Builds the list of warning texts for the user; the only check is the home-network warning, added
 * when the active system has no home network SSID and preferences allow showing it.
 */
package com.mivolin.core_1msmartphone.model.alert;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {
    static private AlertManager alertManager;
    private AlertManager () {}

    /**
     * The instance is created on first call and reused afterwards.
     */
    static public AlertManager getInstance() {
        if (alertManager == null) {
            alertManager = new AlertManager();
        }
        return alertManager;
    }

    public List<String> getAlerts() {
        // A new list is built on every call, so callers may modify it.
        ArrayList<String> result = new ArrayList<>();
        addAlertHomeNetwork(result);
        return result;
    }

    private void addAlertHomeNetwork(ArrayList<String> alertList) {
        boolean isNeedWarning = false;
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        if (activeSystem != null) {
            String homeNetworkSsid = activeSystem.getHomeNetworkSsid();
            if (homeNetworkSsid.equals("") && PreferencesHelper.needShowAlertHomeNetwork()) {
                isNeedWarning = true;
            }
        }

        if (isNeedWarning) {
            // activeSystem is non-null here because the flag is only set inside the null check.
            String alert = AppCore.getContext().getString(R.string.alert_home_network, activeSystem.getName());
            alertList.add(alert);
        }
    }
}
