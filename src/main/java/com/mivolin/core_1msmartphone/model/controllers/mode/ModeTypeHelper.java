/*
 * Adjusts a mode using the connection type stored for an SSID and the current network state.
 */
package com.mivolin.core_1msmartphone.model.controllers.mode;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectionType;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;

public class ModeTypeHelper {

    public static ModeType convertModeTypeByStoredConnectionType(String ssid, ModeType mode) {

        // These three modes are returned unchanged, without reading the stored connection type.
        if (mode == ModeType.EncryptExportImport || mode == ModeType.Decrypt || mode == ModeType.Undefined) {

            return mode;
        }

        ConnectionType connectionType = ConnectorHelper.getStoredConnectionType(ssid);

        switch (connectionType) {

            case HomeNetwork:

                // A stored home-network connection turns the mode into EncryptControlling unless
                // the network check reports Disabled. For example, Cloud with a home-network SSID
                // and an enabled network becomes EncryptControlling. Any other stored type keeps
                // the given mode.
                if (NetworkManager.checkNetwork(AppCore.getContext()) != NetState.Disabled) {

                    mode = ModeType.EncryptControlling;
                }

                break;

            default:

                break;
        }

        return mode;
    }


}
