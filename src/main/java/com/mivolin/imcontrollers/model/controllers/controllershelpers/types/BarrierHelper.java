/*
 * Reads and edits the state of a barrier controller whose channel and parameter numbers are fixed
 * at construction; any of these numbers may be NUMBER_ENTITY_ABSENT. The channel and parameter
 * getters turn those numbers into lookups in the collections passed in, and return null for an
 * absent number. Two settings parameters pack per-channel flags into bytes. The in-settings value
 * has a byte for In1 and one for In2 (bit 0 for used, bit 1 for inverse), and the out-settings
 * value has a byte for Out2 and one for Out3 (bit 0 for used). isOpened and isClosed combine these
 * used flags with the values of the sensor inputs In1 (opened) and In2 (closed), and the add
 * methods return a repacked int without storing anything.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.Collection;

public class BarrierHelper {

    /**
     * Marks a channel or parameter number the controller does not have; a field equal to it makes
     * the matching getter return null without searching.
     */
    public static final int NUMBER_ENTITY_ABSENT = Integer.MIN_VALUE;

    /**
     * Bit positions within one flag byte: bit 0 marks a channel as used in both settings
     * parameters, and bit 1 marks an input as inverse.
     */
    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;
    private static final int BIT_VALUE_USED_TRUE = 1;

    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE = 1;
    private static final int BIT_VALUE_INVERSE_TRUE = 1;
    private static final int BIT_VALUE_INVERSE_FALSE = 0;
    private static final int BIT_VALUE_USED_FALSE = 0;
    private static final int BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED = 0;

    /**
     * Output values; isOutChannelOn treats any non-zero value as on, not only VALUE_OUT_ON.
     */
    public static final int VALUE_OUT_ON = 1;
    public static final int VALUE_OUT_OFF = 0;
    /**
     * Sensor value treated as inactive; the sensor value getters also return it when the input
     * channel is missing.
     */
    private static final int SENSOR_VALUE_INACTIVE = 0;

    /**
     * Channel and parameter numbers fixed at construction, each possibly NUMBER_ENTITY_ABSENT;
     * Out1 has no used flag in this class.
     */
    private int mChannelNumberOut1;
    private int mChannelNumberOut2;
    private int mChannelNumberOut3;
    private int mChannelNumberIn1;
    private int mChannelNumberIn2;
    private int mParamNumberInSettings;
    private int mParamNumberDisplayMode;
    private int mParamNumberOutSettings;

    public BarrierHelper(int channelNumberOut1, int channelNumberOut2, int channelNumberOut3,
                         int channelNumberIn1, int channelNumberIn2,
                         int paramNumberInSettings, int paramNumberDisplayMode,
                         int paramNumberOutSettings) {
        mChannelNumberOut1 = channelNumberOut1;
        mChannelNumberOut2 = channelNumberOut2;
        mChannelNumberOut3 = channelNumberOut3;
        mChannelNumberIn1 = channelNumberIn1;
        mChannelNumberIn2 = channelNumberIn2;
        mParamNumberInSettings = paramNumberInSettings;
        mParamNumberDisplayMode = paramNumberDisplayMode;
        mParamNumberOutSettings = paramNumberOutSettings;
    }

    /**
     * Returns null without searching when Out1 is absent, and otherwise the result of
     * ChannelsHelper.getChannelByNumb; the other channel getters below follow the same pattern.
     */
    public Channel getChannelOut1(Collection<Channel> channels) {
        return mChannelNumberOut1 == NUMBER_ENTITY_ABSENT
                ? null : ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut1);
    }

    public Channel getChannelOut2(Collection<Channel> channels) {
        return mChannelNumberOut2 == NUMBER_ENTITY_ABSENT
                ? null : ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut2);
    }

    public Channel getChannelOut3(Collection<Channel> channels) {
        return mChannelNumberOut3 == NUMBER_ENTITY_ABSENT
                ? null : ChannelsHelper.getChannelByNumb(channels, mChannelNumberOut3);
    }

    public Channel getChannelIn1(Collection<Channel> channels) {
        return mChannelNumberIn1 == NUMBER_ENTITY_ABSENT
                ? null : ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn1);
    }

    public Channel getChannelIn2(Collection<Channel> channels) {
        return mChannelNumberIn2 == NUMBER_ENTITY_ABSENT
                ? null : ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn2);
    }

    /**
     * The parameter getters use the same sentinel check, then
     * ControllersParametersHelper.getParamByNumber.
     */
    public ControllersParameter getParamInSettings(Collection<ControllersParameter> controllersParameters) {
        return mParamNumberInSettings == NUMBER_ENTITY_ABSENT
                ? null : ControllersParametersHelper.getParamByNumber(mParamNumberInSettings, controllersParameters);
    }

    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> controllersParameters) {
        return mParamNumberDisplayMode == NUMBER_ENTITY_ABSENT
                ? null : ControllersParametersHelper.getParamByNumber(mParamNumberDisplayMode, controllersParameters);
    }

    /**
     * Falls back to display mode 1 when the parameter number is absent or the lookup returns null.
     */
    public int getDisplayMode(Collection<ControllersParameter> controllersParameters) {
        ControllersParameter controllersParameter = getParamDisplayMode(controllersParameters);
        if (controllersParameter == null) {
            return 1;
        }
        return controllersParameter.getValue();
    }

    /**
     * Opened requires In1 to be flagged used, present and non-zero, and In2 to be missing,
     * unflagged or zero. For example, In1=1 with In2=0 gives true, while In1=1 with a used In2=1
     * gives false. Because isClosed needs a used, present In1 to be zero, the two methods never
     * both return true, though both can be false.
     */
    public boolean isOpened(Collection<Channel> channels, Collection<ControllersParameter> controllersParameters) {
        // 1. Проверим, используется ли вход открытости
        boolean isSensorOpenedUsed = isSensorOpenedUsed(controllersParameters);
        if (!isSensorOpenedUsed) {
            return false;
        }
        Channel sensorOpenedChannel = getChannelSensorOpened(channels);
        if (sensorOpenedChannel == null) {
            return false;
        }

        // 2. Возможно, не используется вход закрытости ИЛИ возможно вход закрытости неактивен
        // Это нормальное положение, переходим к следующему шагу

        // 3. Проверим, используется ли вход закрытости
        Channel sensorClosedChannel = getChannelSensorClosed(channels);
        boolean sensorClosedInactive = true; // не используется или неактивен
        // The closed sensor only blocks the result when its channel exists and it is flagged used;
        // a present but unflagged input is ignored whatever its value.
        if (sensorClosedChannel != null && isSensorClosedUsed(controllersParameters)) {
            sensorClosedInactive =
                    ChannelsHelper.getChannelValueAsInteger(sensorClosedChannel) == SENSOR_VALUE_INACTIVE;
        }
        // 4. Проверим, активен ли вход открытости
        boolean sensorOpenedActive = ChannelsHelper.getChannelValueAsInteger(sensorOpenedChannel) != SENSOR_VALUE_INACTIVE;
        // The inverse flag is not applied here: active means any non-zero raw value.
        return sensorClosedInactive && sensorOpenedActive;
    }

    public boolean isSensorOpenedUsed(Collection<ControllersParameter> controllersParameters) {
        return isInChannelUsed(controllersParameters, mChannelNumberIn1);
    }

    /**
     * Mirror of isOpened with the roles swapped: In2 must be used, present and non-zero, and In1
     * must be missing, unflagged or zero.
     */
    public boolean isClosed(Collection<Channel> channels, Collection<ControllersParameter> controllersParameters) {
        // 1. Проверим, используется ли вход закрытости
        boolean isSensorClosedUsed = isSensorClosedUsed(controllersParameters);
        if (!isSensorClosedUsed) {
            return false;
        }
        Channel sensorClosedChannel = getChannelSensorClosed(channels);
        if (sensorClosedChannel == null) {
            return false;
        }

        // 2. Возможно, не используется вход открытости ИЛИ возможно вход открытости неактивен
        // Это нормальное положение, переходим к следующему шагу

        // 3. Проверим, используется ли вход открытости
        Channel sensorOpenedChannel = getChannelSensorOpened(channels);
        boolean sensorOpenedInactive = true; // не используется или неактивен
        // As in isOpened, an unflagged opened input is ignored even when it reads non-zero.
        if (sensorOpenedChannel != null && isSensorOpenedUsed(controllersParameters)) {
            sensorOpenedInactive = ChannelsHelper.getChannelValueAsInteger(sensorOpenedChannel) == SENSOR_VALUE_INACTIVE;
        }

        // 4. Проверим, активен ли вход закрытости
        boolean sensorClosedActive =
                ChannelsHelper.getChannelValueAsInteger(sensorClosedChannel) != SENSOR_VALUE_INACTIVE;

        return sensorOpenedInactive && sensorClosedActive;
    }

    private Channel getChannelSensorOpened(Collection<Channel> channels) {
        return getChannelIn1(channels);
    }

    private Channel getChannelSensorClosed(Collection<Channel> channels) {
        return getChannelIn2(channels);
    }

    public boolean isSensorClosedUsed(Collection<ControllersParameter> controllersParameters) {
        return isInChannelUsed(controllersParameters, mChannelNumberIn2);
    }

    /**
     * Reads bit 0 of the In1 or In2 byte of the in-settings value. A number that is neither In1
     * nor In2 is reported as used without any lookup, and a missing settings parameter reports
     * unused. Example: with In1=2, In2=3 and the split array {0x01, 0x00}, channel 2 is used and
     * channel 3 is not.
     */
    public boolean isInChannelUsed(Collection<ControllersParameter> controllersParameters, int inChannelNumber) {
        // проверим на всякий случай
        if (inChannelNumber != mChannelNumberIn1 && inChannelNumber != mChannelNumberIn2) {
            return true;
        }
        ControllersParameter controllersParameter = getParamInSettings(controllersParameters);
        if (controllersParameter == null) {
            return false;
        }
        int existedFlagsValue = controllersParameter.getValue();
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsValue, true);

        int byteNumberOfParamInSettingsByChannelNumber = getByteNumberOfParamInSettingsByChannelNumber(inChannelNumber);
        return HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber]) == BIT_VALUE_USED_TRUE;
    }

    /**
     * Same lookup as isInChannelUsed, but it reads bit 1; a number that is neither input also
     * returns true.
     */
    public boolean isInChannelInverse(Collection<ControllersParameter> controllersParameters, int inChannelNumber) {
        // проверим на всякий случай
        if (inChannelNumber != mChannelNumberIn1 && inChannelNumber != mChannelNumberIn2) {
            return true;
        }
        ControllersParameter controllersParameter = getParamInSettings(controllersParameters);
        if (controllersParameter == null) {
            return false;
        }
        int existedFlagsValue = controllersParameter.getValue();
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsValue, true);

        int byteNumberOfParamInSettingsByChannelNumber = getByteNumberOfParamInSettingsByChannelNumber(inChannelNumber);
        return HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber]) == BIT_VALUE_INVERSE_TRUE;
    }

    /**
     * In1 selects byte 0 and any other number, In2 or not, selects byte 1, so callers of the add
     * methods must pass In1 or In2 to reach the intended byte.
     */
    private int getByteNumberOfParamInSettingsByChannelNumber(int inChannelNumber) {
        int byteNumber = inChannelNumber == mChannelNumberIn1 ? 0 : 1;
        return byteNumber;
    }

    /**
     * Returns a new packed value with bit 0 of the chosen input byte set or cleared, and the other
     * byte and bits carried over. Nothing is stored here; the caller writes the result back as the
     * in-settings value.
     */
    public int addFlagInChannelUsed(int existedFlagsInt, boolean flagValue, int inChannelNumber) {
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsInt, true);

        int byteNumberOfParamInSettingsByChannelNumber = getByteNumberOfParamInSettingsByChannelNumber(inChannelNumber);
        byte existedFlagsByte = existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber];

        int existedFlagsByteAsInt = HexHelper.setBitValue(
                existedFlagsByte,
                BIT_POSITION_IN_BYTE_IN_CHANNEL_USED,
                flagValue ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);

        // setBitValue returns an int, so it is narrowed back to a byte before the array is joined
        // again.
        existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber] = (byte) existedFlagsByteAsInt;
        return Converter.byteArrayToInt(existedFlagsByteArray, false);
    }

    /**
     * Same as addFlagInChannelUsed, but for the inverse bit 1.
     */
    public int addFlagInChannelInverse(int existedFlagsInt, boolean flagValue, int inChannelNumber) {
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsInt, true);

        int byteNumberOfParamInSettingsByChannelNumber = getByteNumberOfParamInSettingsByChannelNumber(inChannelNumber);
        byte existedFlagsByte = existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber];

        int existedFlagsByteAsInt = HexHelper.setBitValue(
                existedFlagsByte,
                BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE,
                flagValue ? BIT_VALUE_INVERSE_TRUE : BIT_VALUE_INVERSE_FALSE);

        existedFlagsByteArray[byteNumberOfParamInSettingsByChannelNumber] = (byte) existedFlagsByteAsInt;
        return Converter.byteArrayToInt(existedFlagsByteArray, false);
    }

    /**
     * The used flags for Out2 and Out3 live in the out-settings parameter, Out2 in byte 0 and Out3
     * in byte 1.
     */
    public boolean isOut2Used(Collection<ControllersParameter> controllersParameters) {
        return isOutChannelUsed(controllersParameters, mChannelNumberOut2);
    }

    public boolean isOut3Used(Collection<ControllersParameter> controllersParameters) {
        return isOutChannelUsed(controllersParameters, mChannelNumberOut3);
    }

    /**
     * A missing out-settings parameter means unused; otherwise bit 0 of the channel's byte
     * decides.
     */
    private boolean isOutChannelUsed(Collection<ControllersParameter> controllersParameters, int outChannelNumber) {
        ControllersParameter controllersParameter = getParamOutSettings(controllersParameters);
        if (controllersParameter == null) {
            return false;
        }
        int existedFlagsValue = controllersParameter.getValue();
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsValue, true);

        int byteNumberOfParamOutSettingsByChannelNumber = getByteNumberOfParamOutSettingsByChannelNumber(outChannelNumber);
        return HexHelper.getBit(BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, existedFlagsByteArray[byteNumberOfParamOutSettingsByChannelNumber]) == BIT_VALUE_USED_TRUE;
    }

    public boolean isOut2On(Collection<Channel> channels, Collection<ControllersParameter> controllersParameters) {
        return isOutChannelOn(channels, controllersParameters, mChannelNumberOut2);
    }

    public boolean isOut3On(Collection<Channel> channels, Collection<ControllersParameter> controllersParameters) {
        return isOutChannelOn(channels, controllersParameters, mChannelNumberOut3);
    }

    /**
     * Reports on only when the output is flagged used, its channel exists and its value is
     * non-zero; an unflagged output counts as off whatever its channel reads.
     */
    private boolean isOutChannelOn(Collection<Channel> channels, Collection<ControllersParameter> controllersParameters, int outChannelNumber) {
        boolean isChannelUsed = isOutChannelUsed(controllersParameters, outChannelNumber);
        if (!isChannelUsed) {
            return false;
        }

        Channel outChannel2 = ChannelsHelper.getChannelByNumb(channels, outChannelNumber);
        if (outChannel2 == null) {
            return false;
        }
        return ChannelsHelper.getChannelValueAsInteger(outChannel2) != VALUE_OUT_OFF;
    }

    /**
     * Out-settings counterpart of addFlagInChannelUsed; it returns the repacked value with bit 0
     * of the Out2 or Out3 byte changed.
     */
    public int addFlagOutChannelUsed(int existedFlagsInt, boolean flagValue, int outChannelNumber) {
        byte[] existedFlagsByteArray = Converter.intToByteArray_2(existedFlagsInt, true);

        int byteNumberOfParamOutSettingsByChannelNumber = getByteNumberOfParamOutSettingsByChannelNumber(outChannelNumber);
        byte existedFlagsByte = existedFlagsByteArray[byteNumberOfParamOutSettingsByChannelNumber];

        int existedFlagsByteAsInt = HexHelper.setBitValue(
                existedFlagsByte,
                BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED,
                flagValue ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);

        existedFlagsByteArray[byteNumberOfParamOutSettingsByChannelNumber] = (byte) existedFlagsByteAsInt;
        return Converter.byteArrayToInt(existedFlagsByteArray, false);
    }

    /**
     * Out2 selects byte 0, and any other number, Out3 included, selects byte 1.
     */
    private int getByteNumberOfParamOutSettingsByChannelNumber(int outChannelNumber) {
        int byteNumber = outChannelNumber == mChannelNumberOut2 ? 0 : 1;
        return byteNumber;
    }

    private ControllersParameter getParamOutSettings(Collection<ControllersParameter> controllersParameters) {
        return mParamNumberOutSettings == NUMBER_ENTITY_ABSENT
                ? null : ControllersParametersHelper.getParamByNumber(mParamNumberOutSettings, controllersParameters);
    }

    /**
     * Raw value of the opened sensor, or 0 when In1 is absent or not found; unlike isOpened, it
     * ignores the used flag.
     */
    public int getValueSensorOpened(Collection<Channel> channels) {
        Channel sensorOpenedChannel = getChannelSensorOpened(channels);
        return sensorOpenedChannel == null
                ? SENSOR_VALUE_INACTIVE
                : ChannelsHelper.getChannelValueAsInteger(sensorOpenedChannel);
    }

    /**
     * Same as getValueSensorOpened, but for the closed sensor In2.
     */
    public int getValueSensorClosed(Collection<Channel> channels) {
        Channel sensorClosedChannel = getChannelSensorClosed(channels);
        return sensorClosedChannel == null
                ? SENSOR_VALUE_INACTIVE
                : ChannelsHelper.getChannelValueAsInteger(sensorClosedChannel);
    }
}
