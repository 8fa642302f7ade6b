/*
 * Packs two UI display switches into bits of an int flags value and reads them back through
 * HexHelper. Each add method returns a new int with one bit set or cleared, so callers must keep
 * the returned value. Each is method compares that bit with the constant that means true.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.utils.HexHelper;

public class ControllerUiFlagsHelper {
    private static int BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST = 0;
    private static int BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE = 1;
    private static int BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_FALSE = 0;

    /**
     * The icons bit has inverted polarity: 0 means show and 1 means hide, unlike the time bit,
     * where 1 means show.
     */
    private static int BIT_NUMBER_NEED_SHOW_DEVICE_INFORM_ICONS = 1;
    private static int BIT_VALUE_NEED_SHOW_DEVICE_INFORM_ICONS_TRUE = 0;
    private static int BIT_VALUE_NEED_SHOW_DEVICE_INFORM_ICONS_FALSE = 1;

    /**
     * With every bit 0, the constants give time hidden in the controllers list and device inform
     * icons shown.
     */
    public static final int UI_FLAGS_DEFAULT = 0;

    //need show time
    //==========================================================================
    public static boolean isNeedShowTimeAtControllersList(int uiFlags) {
        return HexHelper.getBit(BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST, uiFlags)
                == BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE;
    }

    public static int addFlagNeedShowTimeAtControllersList(int uiFlags, boolean isNeedShowTime) {
        final int bit = isNeedShowTime
                ? BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE
                : BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_FALSE;
        // setBitValue takes the flags value first, while getBit takes the bit number first, so
        // keep the argument order of each call as it is.
        uiFlags = HexHelper.setBitValue(uiFlags, BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST, bit);
        return uiFlags;
    }

    //need show device inform icons
    //==========================================================================
    public static boolean isNeedShowDeviceInformIcons(int uiFlags) {
        return HexHelper.getBit(BIT_NUMBER_NEED_SHOW_DEVICE_INFORM_ICONS, uiFlags)
                == BIT_VALUE_NEED_SHOW_DEVICE_INFORM_ICONS_TRUE;
    }

    public static int addFlagNeedShowDeviceInformIcons(int uiFlags, boolean isNeedShow) {
        final int bit = isNeedShow
                ? BIT_VALUE_NEED_SHOW_DEVICE_INFORM_ICONS_TRUE
                : BIT_VALUE_NEED_SHOW_DEVICE_INFORM_ICONS_FALSE;
        uiFlags = HexHelper.setBitValue(uiFlags, BIT_NUMBER_NEED_SHOW_DEVICE_INFORM_ICONS, bit);
        return uiFlags;
    }
}
