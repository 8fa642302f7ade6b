/*
 * Entry point for adding controllers to the active controllers system, kept as one lazily created
 * instance. A start from the UI needs an active system and the add/remove permission, then always
 * goes to the access point path, which only asks the UI to begin. A type picked through the
 * selection callback rechecks the permission and either hands the router Wi-Fi sniffer path to
 * AddControllerRouterWifiSniffer, after checking for a Wi-Fi SSID and an active system, or takes
 * the access point path. A null UI is tolerated everywhere, and exceptions thrown by UI calls are
 * logged rather than propagated.
 */
package com.mivolin.core_1msmartphone.control.add_controller;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;

public class AddController implements ISelectControllersAddingTypeCallback {

    /**
     * TAG_LOG prefixes entries written with addLog, while TAG is used only for
     * printDebugLogToConsole.
     */
    private static final String TAG_LOG = "cAddController ";
    private static final String TAG = "1m_cAddController";

    private static AddController mInstance;

    private static final ArrayList<ControllersAddingType> TYPES = new ArrayList<>(Arrays.asList(ControllersAddingType.values()));

    /**
     * synchronized so that two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized AddController getInstance() {
        if (mInstance == null) {
            mInstance = new AddController();
        }
        return mInstance;
    }

    private AddController() {
    }



    /**
     * A null active system gets the system-fail notice, and a missing permission gets the
     * permission notice. If both checks pass, the access point path starts without offering a
     * choice of type. Any exception is logged and swallowed, so the UI gets no notice in that
     * case.
     */
    public void onStartAddControllerFromUi(MainUiControllersListener ui) {
        try {
            ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
            if (activeSystem == null) {
                notifyUserActiveSystemFail(ui);
                return;
            }
            if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(activeSystem.getPermissions())) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartAddControllerFromUi() RETURN, AddRemoveControllers permission is not granted");
                if (ui != null) {
                    ui.notifyUserPermissionAddRemoveControllersNotGranted();
                }
                return;
            }
            tryStartAdding_ApConnection(ui);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartAddControllerFromUi() Exception = " + e);
        }
    }



    /**
     * The selection is only logged, and no adding state is changed.
     */
    @Override
    public void onCancelDialogSelectExportType() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCancelDialogSelectExportType() ");
    }

    @Override
    public void onSelectControllerAddingType(ControllersAddingType type, MainUiControllersListener ui) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelectControllerAddingType() type = " + type);

        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        if (activeSystem != null && !ControllersPermissionsHelper.isAddRemoveControllersPermission(activeSystem.getPermissions())) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelectControllerAddingType() RETURN, AddRemoveControllers permission is not granted");
            if (ui != null) {
                ui.notifyUserPermissionAddRemoveControllersNotGranted();
            }
            return;
        }

        // A null type makes this enum switch throw NullPointerException, which this method does
        // not catch.
        switch (type) {
            case RouterWifiSniffer:
                tryStartAdding_RouterWifiSniffer(ui);
                break;
            case ApConnect:
                tryStartAdding_ApConnection(ui);
                break;
            default:
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSelectControllerAddingType() UNDEFINED type = " + type);
                break;
        }
    }



    private void tryStartAdding_RouterWifiSniffer(MainUiControllersListener ui) {
        // An empty SSID stops the sniffer path with a notice to connect to Wi-Fi. Otherwise adding
        // starts with the active system's data.
        if (NetworkManager.getWiFiSSID(AppCore.getContext()).equals("")) {
            notifyUserNeedConnectToWifi(ui);
        }
        else {
            startAdding_RouterWifiSniffer(ui);
        }
    }

    private void notifyUserNeedConnectToWifi(MainUiControllersListener ui) {
        if (ui != null) {
            try {
                ui.notifyUserNeedConnectWifiForAddingControllerRouterWifiSniffer();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserNeedConnectToWifi() Exception = " + e);
            }
        }

    }

    private void startAdding_RouterWifiSniffer(MainUiControllersListener ui) {
        // The active system is read again when sending starts, and its secret key, home network
        // SSID and password go to the sniffer with the phone's own IP as an int array.
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        if (activeSystem == null) {
            notifyUserActiveSystemFail(ui);
        }
        else {
            int[] intAppIp = ImWiFiManager.getInstance().getOwnIp_IntArray();
            AddControllerRouterWifiSniffer.getInstance().startAddControllers(activeSystem.getSecretKey(), activeSystem.getHomeNetworkSsid(), activeSystem.getHomeNetworkPassword(), intAppIp, ui);
        }
    }

    /**
     * This notice is used both for a missing system at the start and for the sniffer path, so both
     * cases show the same UI message.
     */
    private void notifyUserActiveSystemFail(MainUiControllersListener ui) {
        if (ui != null) {
            try {
                ui.notifyUserSystemFailAtAddingControllerRouterWifiSniffer();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "notifyUserActiveSystemFail() Exception = " + e);
            }
        }
    }

    /**
     * The core does no work for the access point path: with a null UI only the debug log line is
     * written.
     */
    private void tryStartAdding_ApConnection(MainUiControllersListener ui) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "tryStartAdding_ApConnection() ui = " + ui);
        if (ui != null) {
            try {
                ui.startAddControllersByApConnection();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryStartAdding_ApConnection() Exception = " + e);
            }
        }
    }
}
