/*
 * Decodes a controller's home network status byte into five yes/no answers, one per bit, using
 * bits 1 to 5; bit 0 is not read here. Each method is independent and stateless: it reads its bit
 * through HexHelper.getBit and compares it with the value that means yes. Polarity differs per
 * bit, so a status of 0 reads as not set and not connected, yet also as SSID found, password
 * correct and IP dynamic.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.utils.HexHelper;

public class ControllersHomeNetworkStatusHelper {
    /**
     * Set and connected are the only answers where a 1 bit means yes.
     */
    private static final int BIT_NUMBER_HOME_NETWORK_SET = 1;
    private static final int BIT_VALUE_HOME_NETWORK_SET_YES = 1;

    private static final int BIT_NUMBER_HOME_NETWORK_CONNECTION = 2;
    private static final int BIT_VALUE_HOME_NETWORK_CONNECTION_CONNECTED = 1;

    /**
     * From this bit onward the positive answer is a 0 bit: SSID found, password correct and
     * dynamic IP each need their bit cleared.
     */
    private static final int BIT_NUMBER_HOME_NETWORK_SSID = 3;
    private static final int BIT_VALUE_HOME_NETWORK_SSID_FOUND = 0;

    private static final int BIT_NUMBER_HOME_NETWORK_PASSWORD = 4;
    private static final int BIT_VALUE_HOME_NETWORK_PASSWORD_CORRECT = 0;

    private static final int BIT_NUMBER_HOME_NETWORK_IP_DYNAMIC_OR_STATIC = 5;
    private static final int BIT_VALUE_HOME_NETWORK_IP_DYNAMIC = 0;


    //region home network set
    //==========================================================================
    public static boolean isHomeNetworkSet(byte homeNetworkStatus) {
        return HexHelper.getBit(BIT_NUMBER_HOME_NETWORK_SET, homeNetworkStatus)
                == BIT_VALUE_HOME_NETWORK_SET_YES;
    }

    //endregion
    //==========================================================================

    //region connected to home network
    //==========================================================================
    public static boolean isConnectedToHomeNetwork(byte homeNetworkStatus) {
        return HexHelper.getBit(BIT_NUMBER_HOME_NETWORK_CONNECTION, homeNetworkStatus)
                == BIT_VALUE_HOME_NETWORK_CONNECTION_CONNECTED;
    }

    //endregion
    //==========================================================================

    //region home network available
    //==========================================================================
    public static boolean isHomeNetworkAvailable(byte homeNetworkStatus) {
        return HexHelper.getBit(BIT_NUMBER_HOME_NETWORK_SSID, homeNetworkStatus)
                == BIT_VALUE_HOME_NETWORK_SSID_FOUND;
    }

    //endregion
    //==========================================================================

    //region right password of home network
    //==========================================================================
    public static boolean isRightPasswordOfNetwork(byte homeNetworkStatus) {
        // The answer ignores the other bits, so a status with no network set (bit 1 clear) still
        // reports a correct password.
        return HexHelper.getBit(BIT_NUMBER_HOME_NETWORK_PASSWORD, homeNetworkStatus)
                == BIT_VALUE_HOME_NETWORK_PASSWORD_CORRECT;
    }

    //endregion
    //==========================================================================

    //region ip address of home network is dynamic or static
    //==========================================================================
    public static boolean isIpDynamicOfHomeNetwork(byte homeNetworkStatus) {
        return HexHelper.getBit(BIT_NUMBER_HOME_NETWORK_IP_DYNAMIC_OR_STATIC, homeNetworkStatus)
                == BIT_VALUE_HOME_NETWORK_IP_DYNAMIC;
    }

    //endregion
    //==========================================================================
}
