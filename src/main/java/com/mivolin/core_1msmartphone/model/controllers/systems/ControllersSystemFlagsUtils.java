/*
 * Reads and writes single options in a system's flags int, one bit each: 0 daylight time, 1 use
 * location for the home area, 2 show device time in the devices list, 3 automatic net mask for the
 * home network, 4 show device inform icons. Bits 0 to 2 store 1 for true, while bits 3 and 4 are
 * inverted and store 0 for true, so the zero default already means icons shown and automatic net
 * mask on. Setters return a new int from HexHelper.setBitValue, and getters compare
 * HexHelper.getBit with the true value. Argument order differs: setBitValue takes flags first,
 * while getBit takes the bit number first.
 */
package com.mivolin.core_1msmartphone.model.controllers.systems;

import com.mivolin.core_1msmartphone.utils.HexHelper;

public class ControllersSystemFlagsUtils {

    /**
     * With 0, daylight time, location use and device time are off, icons are shown and the
     * automatic net mask is on.
     */
    public static final int DEFAULT_VALUE_FLAGS = 0;

    private static final int BIT_NUMBER_DAY_LIGHT_TIME = 0;
    private static final int BIT_VALUE_DAY_LIGHT_TIME_TRUE = 1;
    private static final int BIT_VALUE_DAY_LIGHT_TIME_FALSE = 0;

    private static final int BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA = 1;
    private static final int BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE = 1;
    private static final int BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_FALSE = 0;

    private static final int BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST = 2;
    private static final int BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE = 1;
    private static final int BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_FALSE = 0;

    /**
     * Inverted: a clear bit means icons are shown, so flags 0 shows them and flags 16 hides them.
     */
    private static final int BIT_NUMBER_SHOW_DEVICE_INFORM_ICONS = 4;
    private static final int BIT_VALUE_SHOW_DEVICE_INFORM_ICONS_FALSE = 1;
    private static final int BIT_VALUE_SHOW_DEVICE_INFORM_ICONS_TRUE = 0;

    /**
     * Also inverted, and numbered below bit 4 though declared after it: a set bit 3, value 8,
     * turns the automatic net mask off.
     */
    private static final int BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK = 3;
    private static final int BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_FALSE = 1;
    private static final int BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE = 0;

    /**
     * True writes 1 into bit 0 and false writes 0.
     */
    static int setDayLightTime(int flags, boolean isDayLightTime) {
        return HexHelper.setBitValue(flags, BIT_NUMBER_DAY_LIGHT_TIME,
                isDayLightTime ? BIT_VALUE_DAY_LIGHT_TIME_TRUE : BIT_VALUE_DAY_LIGHT_TIME_FALSE);
    }

    static boolean isDayLightTime(int flags) {
        // True only when bit 0 reads 1.
        return HexHelper.getBit(BIT_NUMBER_DAY_LIGHT_TIME, flags) == BIT_VALUE_DAY_LIGHT_TIME_TRUE;
    }

    static int setUseLocationForHomeArea(int flags, boolean isUseLocationForHomeArea) {
        return HexHelper.setBitValue(flags, BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA,
                isUseLocationForHomeArea ? BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE : BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_FALSE);
    }

    static boolean isUseLocationForHomeArea(int flags) {
        return HexHelper.getBit(BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA, flags)
                == BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE;
    }

    static int setShowDevicesTimeAtDevicesList(int flags, boolean isShowDevicesTimeAtDevicesList) {
        return HexHelper.setBitValue(flags, BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST,
                isShowDevicesTimeAtDevicesList ? BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE
                        : BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_FALSE);
    }

    static boolean isShowDevicesTimeAtDevicesList(int flags) {
        return HexHelper.getBit(BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST, flags)
                == BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE;
    }

    static int setShowDeviceInformIcons(int flags, boolean isShowDeviceInformIcons) {
        // Passing true writes 0 to bit 4, the inverted value.
        return HexHelper.setBitValue(flags, BIT_NUMBER_SHOW_DEVICE_INFORM_ICONS,
                isShowDeviceInformIcons ? BIT_VALUE_SHOW_DEVICE_INFORM_ICONS_TRUE
                        : BIT_VALUE_SHOW_DEVICE_INFORM_ICONS_FALSE);
    }

    static boolean isShowDeviceInformIcons(int flags) {
        // True when bit 4 reads 0, which includes the default flags.
        return HexHelper.getBit(BIT_NUMBER_SHOW_DEVICE_INFORM_ICONS, flags)
                == BIT_VALUE_SHOW_DEVICE_INFORM_ICONS_TRUE;
    }

    static int setAutoNetMaskConnectionTypeHomeNetwork(int flags, boolean isAutoNetMaskConnectionTypeHomeNetwork) {
        // Passing true writes 0 to bit 3.
        return HexHelper.setBitValue(flags, BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK,
                isAutoNetMaskConnectionTypeHomeNetwork ? BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE
                        : BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_FALSE);
    }

    static boolean isAutoNetMaskConnectionTypeHomeNetwork(int flags) {
        // True when bit 3 reads 0, so the default flags report the automatic net mask as on.
        return HexHelper.getBit(BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK, flags)
                == BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE;
    }
}
