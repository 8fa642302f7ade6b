/*
 * Static helpers the connector uses to tell whether the phone is connected or connecting to a
 * controller, and whether a controller's Wi-Fi network appears in the latest scan results. MAC and
 * SSID values are normalized with ControllersHelper.formatMac and NetworkManager.formatSsid before
 * they are compared with NetInfo entries. It also supplies connection passwords, previous
 * home-network credentials and localized text for Wi-Fi detailed states. Finally, it reads and
 * writes each controller's chosen ConnectionType through PreferencesHelper.
 */
package com.mivolin.core_1msmartphone.model.controllers.connector;

import android.net.NetworkInfo;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.network.NetInfo;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.Set;

public class ConnectorHelper {
    private static final String TAG = "1m_ConnectorHelper";
    private static final String TAG_LOG = "ConnectorHelper ";

    static boolean isConnectingToAnyController(String currentSSID, Collection<String> controllersMacs) {
        return ControllersHelper.isMacInCollection(currentSSID, controllersMacs);
    }

    static boolean isConnectedToAnyController(String macFromNetworkInfo, Collection<String> controllersMacs) {
        return ControllersHelper.isMacInCollection(macFromNetworkInfo, controllersMacs);
    }

    /**
     * Each stored MAC is formatted first so it matches the form isWiFiWithMacAvailable expects. An
     * empty MAC collection or an empty scan set yields false.
     */
    static boolean isAvailableAnyControllerNetwork(Collection<String> controllersMacs, Set<NetInfo> lastNetworks) {
        for (String controllerMacOfCollection: controllersMacs) {
            String formattedControllersMac = ControllersHelper.formatMac(controllerMacOfCollection);
            if (isWiFiWithMacAvailable(formattedControllersMac, lastNetworks)) return true;
        }
        return false;
    }

    static boolean isWiFiWithMacAvailable(String formattedControllerMac, Set<NetInfo> lastNetworks) {
        for (NetInfo lastNetwork: lastNetworks) {
            try {
                // A network whose mac is null throws here; the exception is logged and the scan
                // moves on to the next network instead of aborting.
                if (lastNetwork.mac.equals(formattedControllerMac)) return true;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "isWiFiWithMacAvailable() Exception = " + e);
            }
        }

        return false;
    }

    public static boolean isWiFiWithSsidAvailable(String rawControllerSsid, Set<NetInfo> lastNetworks) {
        String formattedControllerSsid = NetworkManager.formatSsid(rawControllerSsid);

        for (NetInfo lastNetwork: lastNetworks) {
            try {
                if (lastNetwork.ssid.equals(formattedControllerSsid)) return true;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "isWiFiWithSsidAvailable() Exception = " + e);
            }
        }

        return false;
    }

    /**
     * Returns true only when a single scanned network has both this MAC and the expected SSID.
     * That SSID is derived from the MAC and from the hardware that ControllersManager reports for
     * it.
     */
    static boolean isSsidOfMacOfActivatedController(String formattedControllerMac, Set<NetInfo> lastNetworks) {
        String ssidOfMac = ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(formattedControllerMac,
                ControllersManager.getInstance().getHardwareOfControllerForSsidByMac(formattedControllerMac));

        String formattedControllerSsid = NetworkManager.formatSsid(ssidOfMac);

        for (NetInfo lastNetwork: lastNetworks) {
            try {
                if (lastNetwork.mac.equals(formattedControllerMac) &&
                        lastNetwork.ssid.equals(formattedControllerSsid)) return true;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "isSsidOfMacOfActivatedController() Exception = " + e);
            }
        }
        return false;
    }

    /**
     * Only an exact MAC match, or the all-zero MAC together with an empty or controller-recognised
     * SSID, returns true. Any other mismatched MAC returns false, and a null currentMac throws.
     */
    static boolean isConnectedToController(String currentSsid, String currentMac, String targetControllerMac) {
        boolean uidIsOnCurrentDevice = false;
        if (currentMac.equals(targetControllerMac)) {
            uidIsOnCurrentDevice = true;
        } else {
            // no mac reported: fall back to checking the ssid
            if (currentMac.equals("00:00:00:00:00:00")) {
                if (currentSsid.equals("") ||
                        ControllersSsidHelper.isSsidOfControllerWithAnyStatus(currentSsid)) {
                    uidIsOnCurrentDevice = true;
                }
            }
        }
        return uidIsOnCurrentDevice;
    }

    /**
     * Any exception, such as one from a null controller or null home-network data, yields "-"
     * instead of propagating. The password getter below falls back to an empty string in the same
     * way.
     */
    static String getPrevHomeNetworkSsidOfController(Controller controller) {
        try {
            return controller.getHomeNetworkData().mSsid;
        } catch (Exception e) {
            return "-";
        }
    }

    static String getPrevHomeNetworkPasswordOfController(Controller controller) {
        try {
            return controller.getHomeNetworkData().mPassword;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * In Decrypt mode a fixed built-in password is returned regardless of controllerData;
     * otherwise a null controllerData gives an empty password.
     */
    static String getConnectionPasswordForControllerInItNetwork(ModeType modeType, ControllersSystem_v2 controllerData) {
        if (modeType == ModeType.Decrypt) {
            return "station1m";
        }
        return controllerData == null ? "" : controllerData.getPasswordForConnection();
    }

    /**
     * Each listed state maps to its localized string, and any other state returns its enum name.
     * If anything throws, for example on a null state, the exception is logged and the empty
     * initial result is returned.
     */
    public static String getDescriptionOfWiFiDetailState(NetworkInfo.DetailedState detailedState) {
        String result = "";
        try {
            switch (detailedState) {
                case AUTHENTICATING: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_authenticating);
                }
                case BLOCKED: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_blocked);
                }
                case CAPTIVE_PORTAL_CHECK: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_captive_portal);
                }
                case CONNECTED: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_connected);
                }
                case CONNECTING: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_connecting);
                }
                case DISCONNECTED: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_disconnected);
                }
                case DISCONNECTING: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_disconnecting);
                }
                case FAILED: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_failed);
                }
                case IDLE: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_idle);
                }
                case OBTAINING_IPADDR: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_obtaining_ip);
                }
                case SCANNING: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_scanning);
                }
                case SUSPENDED: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_suspended);
                }
                case VERIFYING_POOR_LINK: {
                    return AppCore.getContext().getResources().getString(R.string.wifi_verifying_poor_link);
                }
                default: {
                    result = detailedState.toString();
                    break;
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDescriptionOfWiFiDetailState() Exception = " + e);
        }
        return result;
    }

    /**
     * Auto's key is passed to PreferencesHelper as the default value. A returned key that matches
     * no constant becomes Undefined.
     */
    public static ConnectionType getStoredConnectionType(String controllerMac) {
        String connectionTypeKey = PreferencesHelper.getConnectionType(controllerMac, ConnectionType.Auto.getKey());
        return ConnectionType.getTypeByKey(connectionTypeKey);
    }

    public static void storeConnectionType(String controllerMac, ConnectionType connectionType) {
        PreferencesHelper.setConnectionType(controllerMac, connectionType.getKey());
    }
}
