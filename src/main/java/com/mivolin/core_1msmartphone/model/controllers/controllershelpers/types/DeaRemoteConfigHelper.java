/*
 * Converts values of the dEA controller's remote-configuration timer channel into display text and
 * decides whether remote configuration is still allowed. A timer value carries a connection flag
 * in bit 15 and a time in seconds in the other bits. getRemoteConfigCountdownTimerValueForDisplay
 * clears that flag before formatting, and isRemoteConfigAccessGranted builds on its result. The
 * remaining static methods generate a secret code and turn hours and minutes into a timeout in
 * seconds.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

/**
 * Хелпер для работы с удаленной настройкой контроллера dEA
 */
public class DeaRemoteConfigHelper {

    private static final String REMOTE_CONFIG_ACCESS_DENIED = "";
    private static final int REMOTE_CONFIG_CONNECTION_BIT_INDEX = 15;
    private static final byte BYTE_INDEX_ERROR_STATUS = 1;
    private static final byte BYTE_VALUE_ERROR = (byte) 0xFF;
    private static final int REMOTE_CONFIG_BIT_VALUE_CONNECTION_SUCCESS = 1;
    private static final int REMOTE_CONFIG_CODE_LENGTH = 8;

    public static final int REMOTE_CONFIG_MAX_TIMEOUT_HOUR = 3;

    /**
     * If byte index 1 of the converted value equals 0xFF, the localized error string is returned;
     * otherwise DateHelper formats the whole value as seconds.
     */
    public static String convertValueOfRemoteConfigFromModelToUi(int value) {
        byte[] arVal = Converter.intToByteArray_2(value, true);
        if(arVal[BYTE_INDEX_ERROR_STATUS] == BYTE_VALUE_ERROR) {
            return AppCore.getContext().getString(R.string.dea_remote_config_error);
        }

        return DateHelper.convertSec_HourMinuteSec(value);
    }

    /**
     * Eight characters drawn from the hexadecimal digits 0-9 and A-F.
     */
    public static String createSecretCodeForRemoteConfig() {
        return StringHelper.generateRandomString(REMOTE_CONFIG_CODE_LENGTH, "0123456789ABCDEF");
    }

    public static boolean isRemoteConfigConnectionSuccess(int value) {
        int valRemoteConfigSuccess =  HexHelper.getBit(REMOTE_CONFIG_CONNECTION_BIT_INDEX, value);
        return valRemoteConfigSuccess == REMOTE_CONFIG_BIT_VALUE_CONNECTION_SUCCESS;
    }

    /**
     * Bit 15 is cleared first so the connection flag does not inflate the time. A raw value with
     * bit 15 set plus 120 formats as 120 seconds, while a value holding only the flag becomes 0
     * and returns REMOTE_CONFIG_ACCESS_DENIED.
     */
    public static String getRemoteConfigCountdownTimerValueForDisplay(Channel channelTimer) {
        if(channelTimer == null) return "";
        int timerValue = ChannelsHelper.getChannelValueAsInteger(channelTimer);

        timerValue = HexHelper.setBitValue(timerValue,
                DeaRemoteConfigHelper.REMOTE_CONFIG_CONNECTION_BIT_INDEX, 0);
        if(timerValue == 0) return REMOTE_CONFIG_ACCESS_DENIED;
        return DeaRemoteConfigHelper.convertValueOfRemoteConfigFromModelToUi(timerValue);
    }

    /**
     * Проверяет разрешен ли доступ к удаленной настройке
     * @param channelTimer - канал таймера удаленной настройки
     * @return true - время удаленной настройки еще не истекло
     */
    public static boolean isRemoteConfigAccessGranted(Channel channelTimer) {
        // Any text other than REMOTE_CONFIG_ACCESS_DENIED yields true, including the error text
        // from convertValueOfRemoteConfigFromModelToUi.
        String strTimerValue = getRemoteConfigCountdownTimerValueForDisplay(channelTimer);
        return !strTimerValue.equals(REMOTE_CONFIG_ACCESS_DENIED);
    }

    /**
     * For example, 3 hours and 30 minutes gives 10800 + 1800 = 12600 seconds; the inputs are not
     * checked against REMOTE_CONFIG_MAX_TIMEOUT_HOUR here.
     */
    public static int calculateRemoteConfigTimeout(int hour, int minute) {
        return (hour * 3600) + (minute * 60);
    }
}
