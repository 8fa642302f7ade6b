/*
 * Reads and writes one UI flag in an int flags word: bit 0 holds 1 when time should be shown in
 * the controllers list, 0 otherwise.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelper_utils;

import com.mivolin.imcontrollers.utils.HexHelper;

public class ControllerUiFlagsHelper {

    /**
     * An all-zero word, so the time-in-list flag reads as false.
     */
    public static final int UI_FLAGS_DEFAULT = 0;

    private static int BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST = 0;
    private static int BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE = 1;
    private static int BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_FALSE = 0;

    public static boolean isNeedShowTimeAtControllersList(int uiFlags){
        return HexHelper.getBit( BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST, uiFlags ) == BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE;
    }
    /**
     * Returns a new word instead of changing the argument, so callers must keep the result; e.g.
     * flags 0 with needShow true gives a word whose bit 0 is 1.
     */
    public static int addFlagNeedShowTimeAtControllersList(int uiFlags, boolean needShow ){
        int value = needShow ? BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_TRUE : BIT_VALUE_NEED_SHOW_TIME_AT_CONTROLLERS_LIST_FALSE;
        int newUiFlags = HexHelper.setBitValue( uiFlags, BIT_NUMBER_NEED_SHOW_TIME_AT_CONTROLLERS_LIST, value );
        return newUiFlags;
    }

}
