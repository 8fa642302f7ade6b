/*
 * Decodes a controller's home-network status byte into five yes/no answers, each taken from a
 * fixed bit position 1 to 5 and compared with an expected value. Polarity differs per bit: "set"
 * and "connected" are true when their bit is 1, while SSID found, password correct and dynamic IP
 * are true when their bit is 0. Bit 0 is not examined here.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelper_utils;

import com.mivolin.imcontrollers.utils.HexHelper;

public class ControllersHomeNetworkStatusHelper {

    private static final int BIT_NUMBER_HOME_NETWORK_SET = 1;
    private static final int BIT_NUMBER_HOME_NETWORK_CONNECTION = 2;
    private static final int BIT_NUMBER_HOME_NETWORK_SSID = 3;
    private static final int BIT_NUMBER_HOME_NETWORK_PASSWORD = 4;
    private static final int BIT_NUMBER_HOME_NETWORK_IP_DYNAMIC_OR_STATIC = 5;

    private static final int BIT_VALUE_HOME_NETWORK_SET_YES = 1;
    private static final int BIT_VALUE_HOME_NETWORK_CONNECTION_CONNECTED = 1;
    /**
     * Zero means success for this bit and the next two, so an all-zero status byte reports network
     * found, password right and dynamic IP, yet also not set and not connected.
     */
    private static final int BIT_VALUE_HOME_NETWORK_SSID_FOUND = 0;
    private static final int BIT_VALUE_HOME_NETWORK_PASSWORD_CORRECT = 0;
    private static final int BIT_VALUE_HOME_NETWORK_IP_DYNAMIC = 0;


    public static boolean isHomeNetworkSet( byte homeNetworkStatus )
    {
        return HexHelper.getBit( BIT_NUMBER_HOME_NETWORK_SET, homeNetworkStatus ) == BIT_VALUE_HOME_NETWORK_SET_YES;
    }

    public static boolean isConnectedToHomeNetwork( byte homeNetworkStatus )
    {
        return HexHelper.getBit( BIT_NUMBER_HOME_NETWORK_CONNECTION, homeNetworkStatus )
                == BIT_VALUE_HOME_NETWORK_CONNECTION_CONNECTED;
    }

    public static boolean isHomeNetworkAvailable( byte homeNetworkStatus )
    {
        return HexHelper.getBit( BIT_NUMBER_HOME_NETWORK_SSID, homeNetworkStatus )
                == BIT_VALUE_HOME_NETWORK_SSID_FOUND;
    }

    public static boolean isRightPasswordOfNetwork( byte homeNetworkStatus )
    {
        return HexHelper.getBit( BIT_NUMBER_HOME_NETWORK_PASSWORD, homeNetworkStatus )
                == BIT_VALUE_HOME_NETWORK_PASSWORD_CORRECT;
    }

    public static boolean isIpDynamicOfHomeNetwork( byte homeNetworkStatus )
    {
        return HexHelper.getBit( BIT_NUMBER_HOME_NETWORK_IP_DYNAMIC_OR_STATIC, homeNetworkStatus )
                == BIT_VALUE_HOME_NETWORK_IP_DYNAMIC;
    }

}
