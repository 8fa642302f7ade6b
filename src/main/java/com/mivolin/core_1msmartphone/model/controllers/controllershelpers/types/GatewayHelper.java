/*
 * Resolves a gateway controller's configured channel and parameter numbers into channels, settings
 * flags, output-channel modes, and the command, state and statistics keys used by scenarios. One
 * instance holds eleven numbers fixed at construction, and any of them may be
 * NUMBER_ENTITY_ABSENT. Lookups first test that sentinel and then search the channel or parameter
 * collection the caller passes in, so the helper keeps no other state. Settings parameters are
 * split into bytes with Converter and read or written bit by bit with HexHelper. Controller-level
 * methods reduce the mode parameter with ControllersParametersHelper.getModeBits and branch on
 * step-by-step versus open-close; in open-close the two gate outputs act as one pair.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds only numbers. Callers pass the current channels and parameters on each call, so every
 * result reflects the collections supplied, not cached values.
 */
public class GatewayHelper {

    private static final String TAG = "1m_cGatewayHelper";
    private static final String TAG_LOG = "cGatewayHelper ";

    /**
     * Sentinel for a channel or parameter this gateway does not have. The value-mapping methods
     * also return it when a command key or mode has no channel value. Integer.MIN_VALUE keeps it
     * apart from real channel numbers and from the 0/1 channel values.
     */
    public static final int NUMBER_ENTITY_ABSENT = Integer.MIN_VALUE;

    /**
     * Parameter numbers are resolved with ControllersParametersHelper.getParamByNumber against the
     * caller's parameter collection. Channel numbers are resolved with
     * ChannelsHelper.getChannelByNumb or Controller.getChannel.
     */
    private int mParamNumberDisplayMode;

    /**
     * In1 is read as the "opened" sensor and In2 as the "closed" sensor. Their flags sit in byte 0
     * and byte 1 of the in-settings parameter respectively.
     */
    private int mChannelNumberIn1;
    private int mChannelNumberIn2;

    /**
     * Packed parameter with one byte per input: bit 0 is the used flag and bit 1 is the inverse
     * flag.
     */
    private int mParamNumberInSettings;

    /**
     * Gate1 and Gate2 are the outputs that open-close mode drives as a pair. Gate1 on alone means
     * opening, Gate2 on alone means closing, and both off means stop or waiting.
     */
    private int mChannelNumberOutGate1;
    private int mChannelNumberOutGate2;
    /**
     * Add1 and Add2 are extra outputs, each with its own settings parameter. They are handled the
     * same way in both controller modes.
     */
    private int mChannelNumberOutAdd1;
    private int mChannelNumberOutAdd2;

    /**
     * The out-settings parameter holds the used flag of Add1 in byte 0 and of Add2 in byte 1. Each
     * Add settings parameter holds a mode code in byte 0 and a delay-on value in byte 1.
     */
    private int mParamNumberOutSettings;
    private int mParamNumberOutAdd1Settings;
    private int mParamNumberOutAdd2Settings;

    /**
     * Reported for a sensor whose channel cannot be found, so a missing sensor reads the same as
     * an inactive one.
     */
    private static final int SENSOR_VALUE_INACTIVE = 0;

    /**
     * Bit layout inside one in-settings byte. The out-settings bytes also use bit 0 for the used
     * flag.
     */
    private static final int BIT_VALUE_USED_FALSE = 0;
    private static final int BIT_VALUE_USED_TRUE = 1;
    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_USED = 0;
    private static final int BIT_VALUE_INVERSE_FALSE = 0;
    private static final int BIT_VALUE_INVERSE_TRUE = 1;
    private static final int BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE = 1;

    private static final int BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED = 0;

    /**
     * Byte layout of an Add1/Add2 settings parameter: the mode code comes first and the delay
     * second.
     */
    private static final int BYTE_NUMBER_OUT_CHANNEL_MODE_CODE = 0;
    private static final int BYTE_NUMBER_OUT_CHANNEL_DELAY_ON = 1;

    public static final int VALUE_OUT_OFF = 0;
    public static final int VALUE_OUT_ON = 1;

    /**
     * Mode codes as stored in byte 0 of an Add settings parameter. The MODE_INDEX values below are
     * positions in the output-mode title list and currently equal the codes. All conversions go
     * through getModeIndexByModeCode and getModeCodeByModeIndex, so changing either set means
     * updating those switches.
     */
    public static final int MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK = 0;
    public static final int MODE_CODE_OUT_CHANNEL_RELAY = 1;
    public static final int MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED = 2;
    public static final int MODE_CODE_OUT_CHANNEL_ALARM_DRIVING = 3;
    private static final int MODE_INDEX_OUT_CHANNEL_UNDEFINED = -1;
    private static final int MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK = 0;
    private static final int MODE_INDEX_OUT_CHANNEL_RELAY = 1;
    private static final int MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED = 2;
    private static final int MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING = 3;

    /**
     * Controller-level mode codes, compared against the result of
     * ControllersParametersHelper.getModeBits. MODE_NUMBER values are positions in the mode-title
     * lists, and MODE_KEY strings identify the mode as a user command subtype.
     */
    public static final byte MODE_CODE_STEP_BY_STEP = 0;
    public static final byte MODE_CODE_OPEN_CLOSE = 1;

    private static final int MODE_NUMBER_UNDEFINED = -1;
    private static final int MODE_NUMBER_STEP_BY_STEP = 0;
    private static final int MODE_NUMBER_OPEN_CLOSE = 1;

    private static final String MODE_KEY_STEP_BY_STEP = "step_by_step";
    private static final String MODE_KEY_OPEN_CLOSE = "open_close";

    /**
     * Stores the numbers only. The argument order (outputs, inputs, then parameters) differs from
     * the field order, so swapped arguments would silently point a role at the wrong channel.
     */
    public GatewayHelper(int channelNumberOutGate1, int channelNumberOutGate2, int channelNumberOutAdd1, int channelNumberOutAdd2, int channelNumberIn1, int channelNumberIn2, int paramNumberInSettings, int paramNumberDisplayMode, int paramNumberOutSettings, int paramNumberOutAdd1Settings, int paramNumberOutAdd2Settings) {
        mChannelNumberOutGate1 = channelNumberOutGate1;
        mChannelNumberOutGate2 = channelNumberOutGate2;
        mChannelNumberOutAdd1 = channelNumberOutAdd1;
        mChannelNumberOutAdd2 = channelNumberOutAdd2;
        mChannelNumberIn1 = channelNumberIn1;
        mChannelNumberIn2 = channelNumberIn2;
        mParamNumberInSettings = paramNumberInSettings;
        mParamNumberDisplayMode = paramNumberDisplayMode;
        mParamNumberOutSettings = paramNumberOutSettings;
        mParamNumberOutAdd1Settings = paramNumberOutAdd1Settings;
        mParamNumberOutAdd2Settings = paramNumberOutAdd2Settings;
    }

    /**
     * Returns null when Gate1 is not configured; otherwise returns whatever ChannelsHelper finds
     * for its number in the given collection. The five channel getters below follow the same
     * pattern.
     */
    public  Channel getChannelOutGate1(Collection<Channel> channels) {
        if (mChannelNumberOutGate1 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOutGate1);
    }

    public  Channel getChannelOutGate2(Collection<Channel> channels) {
        if (mChannelNumberOutGate2 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOutGate2);
    }

    public  Channel getChannelOutAdd1(Collection<Channel> channels) {
        if (mChannelNumberOutAdd1 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOutAdd1);
    }

    public  Channel getChannelOutAdd2(Collection<Channel> channels) {
        if (mChannelNumberOutAdd2 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberOutAdd2);
    }

    public  Channel getChannelIn1(Collection<Channel> channels) {
        if (mChannelNumberIn1 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn1);
    }

    public  Channel getChannelIn2(Collection<Channel> channels) {
        if (mChannelNumberIn2 == NUMBER_ENTITY_ABSENT) return null;
        return ChannelsHelper.getChannelByNumb(channels, mChannelNumberIn2);
    }

    /**
     * Null both when the gateway has no in-settings parameter and when its number is not in
     * params. isInChannelUsed treats either case as "not used".
     */
    public  ControllersParameter getParamInSettings(Collection<ControllersParameter> params) {
        if (mParamNumberInSettings == NUMBER_ENTITY_ABSENT) return null;
        return ControllersParametersHelper.getParamByNumber(mParamNumberInSettings, params);
    }

    public  ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        if (mParamNumberDisplayMode == NUMBER_ENTITY_ABSENT) return null;
        return ControllersParametersHelper.getParamByNumber(mParamNumberDisplayMode, params);
    }

    /**
     * Falls back to 1 when there is no display-mode parameter. Otherwise it returns the raw
     * parameter value without any range check.
     */
    public  int getDisplayMode(Collection<ControllersParameter> params) {
        ControllersParameter paramDisplayMode = getParamDisplayMode(params);
        if (paramDisplayMode == null) {
            return 1;
        }
        return paramDisplayMode.getValue();
    }

    //IN CHANNELS
    //----------------------------------------------------------------------------------------------



    //opened/closed flags

    public  boolean isOpened(Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Opened requires four things: the opened sensor is flagged as used, its channel exists,
        // its value is non-zero, and the closed sensor reads zero if it is both present and used.
        // For example, In1=1 and In2=0 with both used gives true. In1=1 and In2=1 gives false
        // because the readings conflict. In1=1 with In2 unused gives true whatever In2 reads.
        if (!isSensorOpenedUsed(params)) return false;

        Channel channelSensorOpened = getChannelSensorOpened(channels);
        if (channelSensorOpened == null) return false;

        // A closed sensor that is missing or disabled is ignored rather than blocking the result,
        // so a gateway with a single sensor can still report opened.
        boolean sensorClosedPresentAndUsed = false;
        Channel channelSensorClosed = getChannelSensorClosed(channels);
        if (channelSensorClosed != null) {
            if (isSensorClosedUsed(params)) sensorClosedPresentAndUsed = true;
        }

        // The short-circuit keeps channelSensorClosed from being read when it is null, because
        // sensorClosedPresentAndUsed is true only for a non-null channel.
        return (
                (!sensorClosedPresentAndUsed || ChannelsHelper.getChannelValueAsInteger(channelSensorClosed) == 0)
                        && ChannelsHelper.getChannelValueAsInteger(channelSensorOpened) != 0
        );
    }

    /**
     * Sensor roles are fixed: In1 is opened and In2 is closed. Changing this mapping also changes
     * which settings byte isInChannelUsed reads for each sensor.
     */
    private  Channel getChannelSensorOpened(Collection<Channel> channels) {
        return getChannelIn1(channels);
    }

    private  Channel getChannelSensorClosed(Collection<Channel> channels) {
        return getChannelIn2(channels);
    }



    public  boolean isSensorOpenedUsed(Collection<ControllersParameter> params) {
        return isInChannelUsed(params, mChannelNumberIn1);
    }

    public  boolean isSensorClosedUsed(Collection<ControllersParameter> params) {
        return isInChannelUsed(params, mChannelNumberIn2);
    }

    /**
     * Mirror of isOpened with the sensors swapped. Closed needs In2 used and non-zero, and In1
     * either ignored or reading 0. Both methods can be false at once, for example when both
     * sensors read 0 or both read non-zero.
     */
    public  boolean isClosed(Collection<Channel> channels, Collection<ControllersParameter> params) {
        if (!isSensorClosedUsed(params)) return false;

        Channel channelSensorClosed = getChannelSensorClosed(channels);
        if (channelSensorClosed == null) return false;

        boolean sensorOpenedPresentAndUsed = false;
        Channel channelSensorOpened = getChannelSensorOpened(channels);
        if (channelSensorOpened != null) {
            if (isSensorOpenedUsed(params)) sensorOpenedPresentAndUsed = true;
        }

        return (
                (!sensorOpenedPresentAndUsed || ChannelsHelper.getChannelValueAsInteger(channelSensorOpened) == 0)
                        && ChannelsHelper.getChannelValueAsInteger(channelSensorClosed) != 0
        );
    }

    //in channel used flags
    public  boolean isInChannelUsed(Collection<ControllersParameter> params, int inChannelNumber) {
        // Any number that is neither input counts as used, so callers may pass an arbitrary
        // channel number; only In1 and In2 consult the settings. With no settings parameter, both
        // inputs are unused.
        if (inChannelNumber != mChannelNumberIn1 && inChannelNumber != mChannelNumberIn2) return true;

        ControllersParameter paramInSettings = getParamInSettings(params);
        if (paramInSettings == null) return false;

        // Byte 0 of the split value belongs to In1 and byte 1 to In2. Bit 0 of that byte is the
        // used flag.
        byte inSettingsByteForThisChannel = Converter.intToByteArray_2(paramInSettings.getValue(), true)[getByteNumberForInSettingsByInChannelNumber(inChannelNumber)];

        return (HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, inSettingsByteForThisChannel) == BIT_VALUE_USED_TRUE);
    }

    //in channel inverse flags
    public  boolean isInChannelInverse(Collection<ControllersParameter> params, int channelNumber) {
        // Uses the same byte selection as isInChannelUsed but reads bit 1. Non-input numbers
        // return true here as well, which matters if an output number is passed in.
        if (channelNumber != mChannelNumberIn1 && channelNumber != mChannelNumberIn2) return true;

        ControllersParameter paramInSettings = getParamInSettings(params);
        if (paramInSettings == null) return false;

        byte inSettingsByteForThisChannel = Converter.intToByteArray_2(paramInSettings.getValue(), true)[getByteNumberForInSettingsByInChannelNumber(channelNumber)];

        return (HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, inSettingsByteForThisChannel) == BIT_VALUE_INVERSE_TRUE);
    }

    /**
     * Rejects the sentinel first, because an unconfigured input field also holds
     * NUMBER_ENTITY_ABSENT and would otherwise match it.
     */
    private  boolean isInChannel(int channelNumber) {
        if (channelNumber == NUMBER_ENTITY_ABSENT) return false;
        return (channelNumber == mChannelNumberIn1 || channelNumber == mChannelNumberIn2);
    }

    /**
     * Every number other than In1, including the sentinel or an output number, maps to byte 1, the
     * In2 byte.
     */
    private  int getByteNumberForInSettingsByInChannelNumber(int inChannelNumber) {
        return (inChannelNumber == mChannelNumberIn1) ? 0 : 1;
    }

    /**
     * Rewrites only bit 0 of the chosen byte. The inverse bit and the other input's byte are kept,
     * so flags can be applied one after another to the same value, e.g.
     * addFlagInChannelInverse(addFlagInChannelUsed(v, true, in1), false, in1).
     */
    public  int addFlagInChannelUsed(int inSettings, boolean flagDisplayInView, int channelNumber) {
        byte[] bytesInSettings = Converter.intToByteArray_2(inSettings, true);
        int byteNumber = getByteNumberForInSettingsByInChannelNumber(channelNumber);
        bytesInSettings[byteNumber] = (byte) HexHelper.setBitValue(bytesInSettings[byteNumber], BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, flagDisplayInView ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);
        return Converter.byteArrayToInt(bytesInSettings, false);
    }

    /**
     * Same read-modify-write as addFlagInChannelUsed, applied to bit 1.
     */
    public  int addFlagInChannelInverse(int inSettings, boolean flagInverse, int channelNumber) {
        byte[] bytesInSettings = Converter.intToByteArray_2(inSettings, true);
        int byteNumber = getByteNumberForInSettingsByInChannelNumber(channelNumber);
        bytesInSettings[byteNumber] = (byte) HexHelper.setBitValue(bytesInSettings[byteNumber], BIT_POSITION_IN_BYTE_IN_CHANNEL_INVERSE, flagInverse ? BIT_VALUE_INVERSE_TRUE : BIT_VALUE_INVERSE_FALSE);
        return Converter.byteArrayToInt(bytesInSettings, false);
    }

    //opened/closed values

    public  int getValueSensorOpened(Collection<Channel> channels) {
        // The used flag is not checked here. An absent channel yields SENSOR_VALUE_INACTIVE (0),
        // so a caller cannot tell a missing sensor from an inactive one.
        int value = SENSOR_VALUE_INACTIVE;
        Channel channelSensorOpened = getChannelSensorOpened(channels);
        if (channelSensorOpened != null) value = ChannelsHelper.getChannelValueAsInteger(channelSensorOpened);
        return value;
    }

    public  int getValueSensorClosed(Collection<Channel> channels) {
        int value = SENSOR_VALUE_INACTIVE;
        Channel channelSensorClosed = getChannelSensorClosed(channels);
        if (channelSensorClosed != null) value = ChannelsHelper.getChannelValueAsInteger(channelSensorClosed);
        return value;
    }


    //OUT CHANNELS
    //----------------------------------------------------------------------------------------------

    //out channel used flags

    public  boolean isOutAdd1Used(Collection<ControllersParameter> params) {
        // Add1's used flag is bit 0 of byte 0 of the out-settings parameter; Add2's is bit 0 of
        // byte 1.
        return isOutChannelUsed(params, mChannelNumberOutAdd1);
    }

    public  boolean isOutAdd2Used(Collection<ControllersParameter> params) {
        return isOutChannelUsed(params, mChannelNumberOutAdd2);
    }

    /**
     * Returns false when the gateway has no out-settings parameter or it is not in params;
     * otherwise returns bit 0 of the channel's byte. Any number other than Add1, including a gate,
     * reads the Add2 byte.
     */
    private  boolean isOutChannelUsed(Collection<ControllersParameter> params, int outChannelNumber) {
        boolean isUsed = false;
        ControllersParameter paramOutSettings = getParamOutSettings(params);
        if (paramOutSettings == null) return isUsed;

        byte byteOutChannelSettings = Converter.intToByteArray_2(paramOutSettings.getValue(), true)[getByteNumberOfParamOutSettingsByChannelNumber(outChannelNumber)];
        if (HexHelper.getBit(BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, byteOutChannelSettings) == BIT_VALUE_USED_TRUE) return true;

        return isUsed;
    }

    /**
     * Read-modify-write of bit 0 in the byte chosen for channelNumber. The other output's byte is
     * preserved, so the Add1 and Add2 flags can be chained on one value.
     */
    public  int addFlagOutChannelUsed(int outSettings, boolean flagUsed, int channelNumber) {
        byte[] bytesOutSettings = Converter.intToByteArray_2(outSettings, true);
        int byteNumber = getByteNumberOfParamOutSettingsByChannelNumber(channelNumber);
        bytesOutSettings[byteNumber] = (byte) HexHelper.setBitValue(bytesOutSettings[byteNumber], BIT_POSITION_IN_BYTE_OUT_CHANNEL_USED, flagUsed ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);
        return Converter.byteArrayToInt(bytesOutSettings, false);
    }

    /**
     * Add1 maps to byte 0; every other number falls to byte 1.
     */
    private  int getByteNumberOfParamOutSettingsByChannelNumber(int outChannelNumber) {
        return (outChannelNumber == mChannelNumberOutAdd1) ? 0 : 1;
    }

    private  ControllersParameter getParamOutSettings(Collection<ControllersParameter> params) {
        if (mParamNumberOutSettings == NUMBER_ENTITY_ABSENT) return null;
        return ControllersParametersHelper.getParamByNumber(mParamNumberOutSettings, params);
    }

    //OUT CHANNEL: modes
    //----------------------------------------------------------------------------------------------

    public  ArrayList<String> getModesTitles() {
        // List positions equal MODE_NUMBER_STEP_BY_STEP (0) and MODE_NUMBER_OPEN_CLOSE (1).
        // Step-by-step is always offered. Open-close needs both gate outputs, so with only one
        // gate configured the list has a single entry.
        ArrayList<String> modesTitles = new ArrayList<>();
        modesTitles.add(AppCore.getContext().getString(R.string.gateway_mode_step_by_step));

        //2 выходных канала - Gate 1 и Gate 2 - для режима open_close.
        if (mChannelNumberOutGate1 == NUMBER_ENTITY_ABSENT || mChannelNumberOutGate2 == NUMBER_ENTITY_ABSENT) return modesTitles;

        modesTitles.add(AppCore.getContext().getString(R.string.gateway_mode_open_close));
        return modesTitles;
    }

    /**
     * Returns an empty list when Add1 has no settings parameter. Otherwise the choices depend on
     * which in-sensors are currently flagged as used in params.
     */
    public  ArrayList<String> getModesTitlesOfOutAdd1(Collection<ControllersParameter> params) {
        return getModesTitlesOfOutChannel(mParamNumberOutAdd1Settings, params);
    }

    public  ArrayList<String> getModesTitlesOfOutAdd2(Collection<ControllersParameter> params) {
        return getModesTitlesOfOutChannel(mParamNumberOutAdd2Settings, params);
    }

    /**
     * Only the presence of the settings parameter number is checked here. The parameter itself is
     * not looked up, because the choices depend on the sensor flags alone.
     */
    private  ArrayList<String> getModesTitlesOfOutChannel(int outChannelSettingsParamNumber, Collection<ControllersParameter> controllerParams) {
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return new ArrayList<>();

        return getModesTitlesOfOutChannelByParams(controllerParams);
    }

    private  ArrayList<String> getModesTitlesOfOutChannelByParams(Collection<ControllersParameter> controllerParams) {
        boolean sensorOpenedUsed = isSensorOpenedUsed(controllerParams);
        boolean sensorClosedUsed = isSensorClosedUsed(controllerParams);
        return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(sensorOpenedUsed, sensorClosedUsed);
    }

    /**
     * Takes the sensor flags as arguments instead of reading params. The result can therefore
     * differ from getModesTitlesOfOutAdd1 when the flags passed are not the ones stored.
     */
    public  ArrayList<String> getModesTitlesOfOutAdd1ByOpenedClosedSensorsUsed(boolean sensorOpenedUsed, boolean sensorClosedUsed) {
        return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(mParamNumberOutAdd1Settings, sensorOpenedUsed, sensorClosedUsed);
    }

    public  ArrayList<String> getModesTitlesOfOutAdd2ByOpenedClosedSensorsUsed(boolean sensorOpenedUsed, boolean sensorClosedUsed) {
        return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(mParamNumberOutAdd2Settings, sensorOpenedUsed, sensorClosedUsed);
    }

    private  ArrayList<String> getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(int outChannelSettingsParamNumber, boolean sensorOpenedUsed, boolean sensorClosedUsed) {
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return new ArrayList<>();

        return getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(sensorOpenedUsed, sensorClosedUsed);
    }

    /**
     * Starts from the full gateway_out_channel_modes array, whose positions are the MODE_INDEX
     * values. Both sensors used keeps every entry. Only the closed sensor used keeps indices 0 to
     * 2 (electric lock, relay, light-not-closed). Any other case, including only the opened sensor
     * used, keeps indices 0 and 1. The array needs at least three titles, or get() throws
     * IndexOutOfBoundsException.
     */
    private  ArrayList<String> getModesTitlesOfOutChannelByOpenedClosedSensorsUsed(boolean sensorOpenedUsed, boolean sensorClosedUsed) {
        String[] modeTitles = AppCore.getContext().getResources().getStringArray(R.array.gateway_out_channel_modes);
        ArrayList<String> resModesTitles = new ArrayList<>(Arrays.asList(modeTitles));

        if (sensorOpenedUsed && sensorClosedUsed) {
            return resModesTitles;
        }

        if (sensorClosedUsed) {
            ArrayList<String> resList = new ArrayList<>();
            for (int titleNum = 0; titleNum < 3; titleNum++) {
                resList.add(resModesTitles.get(titleNum));
            }
            return resList;
        }

        ArrayList<String> resList = new ArrayList<>();
        for (int titleNum = 0; titleNum < 2; titleNum++) {
            resList.add(resModesTitles.get(titleNum));
        }
        return resList;
    }

    /**
     * Reads byte 0 of Add1's settings as the mode code and converts it to a list index. Returns
     * MODE_INDEX_OUT_CHANNEL_UNDEFINED (-1) when the parameter is missing or the code is not in
     * 0..3.
     */
    public  int getModeIndexOutAdd1(Collection<ControllersParameter> params) {
        return getModeIndexOutChannel(mParamNumberOutAdd1Settings, params);
    }

    public  int getModeIndexOutAdd2(Collection<ControllersParameter> params) {
        return getModeIndexOutChannel(mParamNumberOutAdd2Settings, params);
    }

    /**
     * A missing parameter number and a parameter absent from params both give -1, the same value
     * as an unrecognised mode code.
     */
    private  int getModeIndexOutChannel(int outChannelSettingsParamNumber, Collection<ControllersParameter> params) {
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return MODE_INDEX_OUT_CHANNEL_UNDEFINED;

        ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(outChannelSettingsParamNumber, params);
        if (paramSettings == null) return MODE_INDEX_OUT_CHANNEL_UNDEFINED;
        return getModeIndexByModeCode(getModeCodeOutChannel(paramSettings.getValue()));
    }



    /**
     * Delay-on is byte 1 of the Add channel's settings. It reads 0 when the parameter number or
     * the parameter is missing, so "no delay" and "no settings" look alike.
     */
    public  int getDelayOnOutAdd1(Collection<ControllersParameter> params) {
        return getDelayOnOutChannel(mParamNumberOutAdd1Settings, params);
    }

    public  int getDelayOnOutAdd2(Collection<ControllersParameter> params) {
        return getDelayOnOutChannel(mParamNumberOutAdd2Settings, params);
    }

    private  int getDelayOnOutChannel(int outChannelSettingsParamNumber, Collection<ControllersParameter> params) {
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return 0;

        ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(outChannelSettingsParamNumber, params);
        if (paramSettings == null) return 0;

        return getDelayOnOutChannel(paramSettings.getValue());
    }

    /**
     * The byte is widened with its sign, so the result ranges from -128 to 127. A byte holding -56
     * is returned as -56, not 200.
     */
    private static int getDelayOnOutChannel(int valueOfParamOutChannelSettings) {
        byte byteOutSettings = Converter.intToByteArray_2(valueOfParamOutChannelSettings, true)[BYTE_NUMBER_OUT_CHANNEL_DELAY_ON];
        return byteOutSettings;
    }



    /**
     * Unknown codes, e.g. 5, map to -1, so no entry of the output-mode list is selected.
     */
    private  int getModeIndexByModeCode(int modeCode) {
        switch (modeCode) {
            case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
                return MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK;
            case MODE_CODE_OUT_CHANNEL_RELAY:
                return MODE_INDEX_OUT_CHANNEL_RELAY;
            case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
                return MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED;
            case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
                return MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING;
        }

        return MODE_INDEX_OUT_CHANNEL_UNDEFINED;
    }

    /**
     * Only MODE_NUMBER_OPEN_CLOSE (1) yields the open-close code. 0, -1 and any other number fall
     * back to step-by-step.
     */
    public  byte getModeCodeByModeNumber(int modeNumber) {
        if (modeNumber == MODE_NUMBER_OPEN_CLOSE) return MODE_CODE_OPEN_CLOSE;

        return MODE_CODE_STEP_BY_STEP;
    }

    /**
     * Inverse of getModeIndexByModeCode, except that unknown indices, including -1, fall back to
     * the electric-lock code 0 instead of an undefined value. For example,
     * isPresentDelayOnOfOutChannelByModeIndex(-1) returns true.
     */
    private  int getModeCodeByModeIndex(int modeNumber) {
        switch (modeNumber) {
            case MODE_INDEX_OUT_CHANNEL_ELECTRIC_LOCK:
                return MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK;
            case MODE_INDEX_OUT_CHANNEL_RELAY:
                return MODE_CODE_OUT_CHANNEL_RELAY;
            case MODE_INDEX_OUT_CHANNEL_LIGHT_NOT_CLOSED:
                return MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED;
            case MODE_INDEX_OUT_CHANNEL_ALARM_DRIVING:
                return MODE_CODE_OUT_CHANNEL_ALARM_DRIVING;
        }

        return MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK;
    }

    public  boolean isPresentDelayOnOfOutChannelByModeIndex(int modeIndex) {
        int modeCode = getModeCodeByModeIndex(modeIndex);
        return isDelayOnPresentByModeCode(modeCode);
    }

    /**
     * Of the four known codes, only relay has no delay setting. Electric lock, light-not-closed
     * and alarm-driving have one, and unknown codes return false.
     */
    private  boolean isDelayOnPresentByModeCode(int modeCode) {
        switch (modeCode) {
            case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
                return true;
            case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
                return true;
            case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
                return true;
        }

        return false;
    }

    public  String getDelayOnTitleOfOutChannelByModeIndex(int modeIndex) {
        int modeCode = getModeCodeByModeIndex(modeIndex);
        return getDelayOnTitleOfOutChannelByModeCode(modeCode);
    }

    /**
     * Returns an empty string for relay and for unknown codes, in line with
     * isDelayOnPresentByModeCode returning false for them.
     */
    private  String getDelayOnTitleOfOutChannelByModeCode(int modeCode) {
        String delayOnTitle = "";
        switch (modeCode) {
            case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
                delayOnTitle = AppCore.getContext().getString(R.string.gateway_delay_on_title_electric_lock);
                break;
            case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
                delayOnTitle = AppCore.getContext().getString(R.string.gateway_delay_on_title_close);
                break;
            case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
                delayOnTitle = AppCore.getContext().getString(R.string.gateway_delay_on_title_alarm_driving);
                break;
        }
        return delayOnTitle;
    }

    /**
     * Packs the mode code into byte 0 and the delay into byte 1, the layout that
     * getModeCodeOutChannel and getDelayOnOutChannel read back. The delay is truncated to one
     * signed byte: 300 becomes 44 and 200 becomes -56. An unknown index stores the electric-lock
     * code.
     */
    public  int getValueOfParamSettingsOutChannel(int modeIndex, int delayOnSec) {
        int modeCodeOut = getModeCodeByModeIndex(modeIndex);
        byte byteModeCode = (byte) modeCodeOut;
        byte byteDelayOnSec = (byte) delayOnSec;
        byte[] bytesOutSettings = new byte[] {byteModeCode, byteDelayOnSec};
        return Converter.byteArrayToInt(bytesOutSettings, true);
    }



    /**
     * True for electric lock, light-not-closed and alarm-driving. False for relay, for unknown
     * codes, or when the settings are missing.
     */
    public  boolean isIconButtonOutAdd1(Collection<ControllersParameter> params) {
        return isIconButtonOutChannel(mParamNumberOutAdd1Settings, params);
    }

    public  boolean isIconButtonOutAdd2(Collection<ControllersParameter> params) {
        return isIconButtonOutChannel(mParamNumberOutAdd2Settings, params);
    }

    private  boolean isIconButtonOutChannel(int outChannelSettingsParamNumber, Collection<ControllersParameter> params) {
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return false;

        ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(outChannelSettingsParamNumber, params);
        if (paramSettings == null) return false;
        return isIconButtonOutChannelByModeCode(getModeCodeOutChannel(paramSettings.getValue()));
    }

    private  boolean isIconButtonOutChannelByModeCode(int modeCode) {
        switch (modeCode) {
            case MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK:
                return true;
            case MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED:
                return true;
            case MODE_CODE_OUT_CHANNEL_ALARM_DRIVING:
                return true;
        }
        return false;
    }



    /**
     * Returns VALUE_OUT_ON when Add1 is not configured; otherwise the value follows Add1's current
     * value and mode.
     */
    public  int getChannelValueForSendByClick_OutAdd1(Controller controller) {
        if (mChannelNumberOutAdd1 == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;
        return getOutChannelValueForSendByClick(controller, mChannelNumberOutAdd1);
    }

    public  int getChannelValueForSendByClick_OutAdd2(Controller controller) {
        if (mChannelNumberOutAdd2 == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;
        return getOutChannelValueForSendByClick(controller, mChannelNumberOutAdd2);
    }

    /**
     * Falls back to VALUE_OUT_ON when the channel, its settings parameter number or the parameter
     * itself is missing, so a tap on an unresolved output always tries to switch it on. Otherwise
     * the mode code chooses between always-on and toggle.
     */
    private  int getOutChannelValueForSendByClick(Controller controller, int channelNumber) {
        Channel channel = controller.getChannel(channelNumber);
        if (channel == null) return VALUE_OUT_ON;
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        int settingsParamNumber = getParamNumberOutChannelSettings(channelNumber);
        if (settingsParamNumber == NUMBER_ENTITY_ABSENT) return VALUE_OUT_ON;

        ControllersParameter paramOutChannelSettings = ControllersParametersHelper.getParamByNumber(settingsParamNumber, controller.getParameters());
        if (paramOutChannelSettings == null) return VALUE_OUT_ON;

        int modeCode = getModeCodeOutChannel(paramOutChannelSettings.getValue());
        return getOutChannelValueForSendByClickByModeCode(modeCode, channelValue);
    }

    /**
     * For example, relay (code 1) currently at 1 returns 0, and relay at 0 returns 1. Electric
     * lock returns 1 whatever the current value. Unknown codes toggle the same way relay does.
     */
    private  int getOutChannelValueForSendByClickByModeCode(int modeCode, int currChannelValue) {
        //электрозамок всегда включается, остальные режимы переключают текущее значение
        return (modeCode != MODE_CODE_OUT_CHANNEL_ELECTRIC_LOCK && currChannelValue != VALUE_OUT_OFF) ? VALUE_OUT_OFF : VALUE_OUT_ON;
    }

    /**
     * Only the Add outputs have individual settings parameters. Gates, inputs and unknown numbers
     * get NUMBER_ENTITY_ABSENT.
     */
    private  int getParamNumberOutChannelSettings(int channelNumber) {
        if (channelNumber == mChannelNumberOutAdd1) {
            return mParamNumberOutAdd1Settings;
        }

        if (channelNumber == mChannelNumberOutAdd2) {
            return mParamNumberOutAdd2Settings;
        }

        return NUMBER_ENTITY_ABSENT;
    }

    public  int getParamNumberOutAdd1Settings() {
        return mParamNumberOutAdd1Settings;
    }

    public  int getParamNumberOutAdd2Settings() {
        return mParamNumberOutAdd2Settings;
    }

    /**
     * Static, so it decodes a raw settings value without instance fields. Returns the signed byte
     * 0 as the mode code, in the range -128..127.
     */
    public static int getModeCodeOutChannel(int valueOfParamOutChannelSettings) {
        byte byteOutSettings = Converter.intToByteArray_2(valueOfParamOutChannelSettings, true)[BYTE_NUMBER_OUT_CHANNEL_MODE_CODE];
        return byteOutSettings;
    }

    /**
     * Exact complement of isOutChannelStatic. Gates, outputs with missing settings, electric lock
     * and unknown codes all count as impulse.
     */
    public  boolean isOutChannelImpulse(int outChannelNumber, Collection<ControllersParameter> params) {
        return !isOutChannelStatic(outChannelNumber, params);
    }

    /**
     * Gate outputs are never static. For an Add output, relay, light-not-closed and alarm-driving
     * are static, while electric lock and unknown codes are not. A missing settings parameter also
     * returns false.
     */
    public  boolean isOutChannelStatic(int outChannelNumber, Collection<ControllersParameter> params) {
        if (outChannelNumber == mChannelNumberOutGate1 || outChannelNumber == mChannelNumberOutGate2) return false;

        int outChannelSettingsParamNumber = getParamNumberOutChannelSettings(outChannelNumber);
        if (outChannelSettingsParamNumber == NUMBER_ENTITY_ABSENT) return false;

        ControllersParameter paramSettings = ControllersParametersHelper.getParamByNumber(outChannelSettingsParamNumber, params);
        if (paramSettings == null) return false;

        int modeCode = getModeCodeOutChannel(paramSettings.getValue());

        if (modeCode == MODE_CODE_OUT_CHANNEL_RELAY || modeCode == MODE_CODE_OUT_CHANNEL_LIGHT_NOT_CLOSED || modeCode == MODE_CODE_OUT_CHANNEL_ALARM_DRIVING) return true;

        return false;
    }

    /**
     * Maps the mode bits of a mode parameter value to the step_by_step or open_close key. Any
     * other bit value gives an empty string.
     */
    public  String getModeKey(int modeCode) {
        byte modeBits = ControllersParametersHelper.getModeBits(modeCode);
        switch (modeBits) {
            case MODE_CODE_STEP_BY_STEP:
                return MODE_KEY_STEP_BY_STEP;
            case MODE_CODE_OPEN_CLOSE:
                return MODE_KEY_OPEN_CLOSE;
        }
        return "";
    }

    public  String getModeTitleForStatistics(int modeNumber) {
        //получаем список названий всех режимов
        String[] modesTitlesArray = AppCore.getContext().getResources().getStringArray(R.array.gateway_modes);
        ArrayList<String> modesTitlesList = new ArrayList<String>(Arrays.asList(modesTitlesArray));

        // Converts through getModeByte and then getModeBits. The bounds check returns "" both for
        // an undefined mode (-1) and for a mode number the resource array has no title for.
        byte modeByte = ControllersParametersHelper.getModeByte(modeNumber);
        int modeNumberForTitle = getModeNumberFromModeByte(modeByte);

        if (modeNumberForTitle < 0 || modeNumberForTitle >= modesTitlesList.size()) {
            return "";
        }

        return modesTitlesList.get(modeNumberForTitle);
    }

    /**
     * Returns -1 for any bit value other than the two known codes, which the caller's bounds check
     * turns into an empty title.
     */
    private  int getModeNumberFromModeByte(byte modeByte) {
        byte modeBits = ControllersParametersHelper.getModeBits(modeByte);
        switch (modeBits) {
            case MODE_CODE_STEP_BY_STEP:
                return MODE_NUMBER_STEP_BY_STEP;
            case MODE_CODE_OPEN_CLOSE:
                return MODE_NUMBER_OPEN_CLOSE;
        }
        return MODE_NUMBER_UNDEFINED;
    }

    /**
     * Channels a scenario clause may refer to in this mode, in this order: Gate1 and Gate2
     * (step-by-step only), Add1, Add2, then In1 and In2 if flagged as used. The LinkedHashSet
     * keeps that order and drops duplicates. Unconfigured outputs enter as the sentinel and are
     * removed before returning.
     */
    public  LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerParamModeNumber, Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<Integer> numbersChannels = new LinkedHashSet<>();
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        //Только режим STEP_BY_STEP
        if (modeByte == MODE_CODE_STEP_BY_STEP) {
            numbersChannels.add(mChannelNumberOutGate1);
            numbersChannels.add(mChannelNumberOutGate2);
        }

        //Общий для всех режимов
        numbersChannels.add(mChannelNumberOutAdd1);
        numbersChannels.add(mChannelNumberOutAdd2);

        // isInChannelUsed treats an unconfigured input as In1 or In2 and reads its flag, so the
        // sentinel can be added here too. The removal before return drops it.
        if (isInChannelUsed(controllerParams, mChannelNumberIn1)) {
            numbersChannels.add(mChannelNumberIn1);
        }
        if (isInChannelUsed(controllerParams, mChannelNumberIn2)) {
            numbersChannels.add(mChannelNumberIn2);
        }

        //Удаляем ошибочные значения
        numbersChannels.remove(NUMBER_ENTITY_ABSENT);

        return numbersChannels;
    }

    /**
     * Same as the scenario-clause list but without inputs. For example, with only Gate1 and Add1
     * configured, step-by-step yields {Gate1, Add1} and open-close yields {Add1}.
     */
    public  LinkedHashSet<Integer> getOutChannelsNumbersByMode(int modeNumber) {
        LinkedHashSet<Integer> numbersChannels = new LinkedHashSet<>();
        byte modeByte = ControllersParametersHelper.getModeBits(modeNumber);

        //Только режим STEP_BY_STEP
        if (modeByte == MODE_CODE_STEP_BY_STEP) {
            numbersChannels.add(mChannelNumberOutGate1);
            numbersChannels.add(mChannelNumberOutGate2);
        }

        //Общий для всех режимов
        numbersChannels.add(mChannelNumberOutAdd1);
        numbersChannels.add(mChannelNumberOutAdd2);

        //Удаляем ошибочные значения
        numbersChannels.remove(NUMBER_ENTITY_ABSENT);

        return numbersChannels;
    }

    /**
     * Both controller modes are offered only when Gate2 is configured. Gate1 is not checked here,
     * whereas getModesTitles requires both gates.
     */
    public  Set<Byte> getModes() {
        if (mChannelNumberOutGate2 == NUMBER_ENTITY_ABSENT) return new HashSet<>();

        Set<Byte> modesNumbers = new HashSet<>();
        modesNumbers.add(MODE_CODE_STEP_BY_STEP);
        modesNumbers.add(MODE_CODE_OPEN_CLOSE);
        return modesNumbers;
    }

    /**
     * channel must be non-null. Inputs and unknown numbers get "". A gate gets OutOn in
     * step-by-step and "" in open-close, where the gates are commanded through the
     * controller-level open/close/stop keys. An Add output gets OutOn when its type is impulse or
     * its value is 0, and OutOff otherwise, so a static output that is on offers switching off.
     */
    public  String getCommandKeyOfChannelIfItIsSingleCommand(int controllerParamModeNumber, Channel channel) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);
        int channelNumber = channel.getNumber();

        if (!isOutChannel(channelNumber)) {
            return "";
        }

        //одна команда может быть только в режиме STEP_BY_STEP
        //если это шлагбаум (OUT Gate1 или GATE 2)
        if (channelNumber == mChannelNumberOutGate1 || channelNumber == mChannelNumberOutGate2) {
            switch (modeByte) {
                case MODE_CODE_STEP_BY_STEP:
                    //в режиме STEP_BY_STEP состояние включения шлагбаума выглядит как
                    //включение канала Gate1 (в открытое состояние) или
                    //включение канала Gate2 (в состояние закрытия)
                    return ChannelCommandType.OutOn.toString();
                case MODE_CODE_OPEN_CLOSE:
                    return "";
            }
            //если это канал OUT 1 или OUT 2 (основной и дополнительный или два дополнительных канала)
        } else if (channelNumber == mChannelNumberOutAdd1 || channelNumber == mChannelNumberOutAdd2) {
            //Для статических каналов команда в них состоит из двух отдельных двух - включить/выключить
            if (ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
                return ChannelCommandType.OutOn.toString();
            } else {
                return ChannelCommandType.OutOff.toString();
            }
        }

        return "";
    }

    /**
     * Sentinel check comes first, because unconfigured output fields also hold
     * NUMBER_ENTITY_ABSENT.
     */
    private  boolean isOutChannel(int channelNumber) {
        if (channelNumber == NUMBER_ENTITY_ABSENT) return false;
        return (channelNumber == mChannelNumberOutGate1 || channelNumber == mChannelNumberOutGate2 || channelNumber == mChannelNumberOutAdd1 || channelNumber == mChannelNumberOutAdd2);
    }

    /**
     * Returns the whole mode byte from ControllersParametersHelper.getModeByte, not the reduced
     * bits that the other methods compare against.
     */
    public  byte getModeCode(int controllerParamModeNumber) {
        return ControllersParametersHelper.getModeByte(controllerParamModeNumber);
    }

    /**
     * An unknown key is treated as step-by-step, which yields an empty command set.
     */
    public  LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String userCommandSubtypeKey) {
        byte modeByte = getModeCodeByKey(userCommandSubtypeKey);
        return getCommandsKeysOfControllerByMode(modeByte);
    }

    /**
     * Unknown keys fall back to step-by-step. A null key throws NullPointerException from equals.
     */
    private  byte getModeCodeByKey(String modeKey) {
        if (modeKey.equals(MODE_KEY_STEP_BY_STEP)) return MODE_CODE_STEP_BY_STEP;

        if (modeKey.equals(MODE_KEY_OPEN_CLOSE)) return MODE_CODE_OPEN_CLOSE;

        return MODE_CODE_STEP_BY_STEP;
    }

    /**
     * Controller-level commands exist only in open-close mode. Step-by-step and any other mode
     * bits return an empty set, because commands there are per channel.
     */
    public  LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeNumber) {
        LinkedHashSet<String> usercommandsKeysSet = new LinkedHashSet<>();

        byte modeByte = ControllersParametersHelper.getModeBits(modeNumber);

        //команды OPEN, CLOSE, STOP есть только в режиме OPEN_CLOSE
        if (modeByte == MODE_CODE_OPEN_CLOSE) {
            usercommandsKeysSet.add(ChannelCommandType.OutOpen.toString());
            usercommandsKeysSet.add(ChannelCommandType.OutClose.toString());
            usercommandsKeysSet.add(ChannelCommandType.OutStop.toString());
        }

        return usercommandsKeysSet;
    }

    /**
     * Returns a display name only for the three open-close keys in open-close mode. Any other key
     * or mode yields "".
     */
    public  String getCommandTitle(int controllerParamModeNumber, String commandKey) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeByte == MODE_CODE_OPEN_CLOSE) {
            if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                return ChannelCommandType.OutOpen.getName();
            }

            if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                return ChannelCommandType.OutClose.getName();
            }

            if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                return ChannelCommandType.OutStop.getName();
            }
        }

        return "";
    }

    /**
     * Returns the channel values a controller-level command implies. The map is empty outside
     * open-close or for an unknown key.
     */
    public  Map<Integer, Integer> getChannelsValuesOfController(int controllerParamModeNumber, String controllerCommandKey) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);
        if (modeByte != MODE_CODE_OPEN_CLOSE) {
            return new HashMap<>();
        }

        return getChannelsValuesOfController_OpenClose(controllerCommandKey);
    }

    /**
     * Open sets Gate1=1 and Gate2=0, close sets 0/1, and stop sets both to 0.
     * getCommandKeyOfControllerByChannelsValues reverses this mapping. If a gate is unconfigured,
     * its map key is NUMBER_ENTITY_ABSENT.
     */
    private  Map<Integer, Integer> getChannelsValuesOfController_OpenClose(String commandKey) {
        Map<Integer, Integer> channelsValues = new HashMap<>();
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            channelsValues.put(mChannelNumberOutGate1, 1);
            channelsValues.put(mChannelNumberOutGate2, 0);
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            channelsValues.put(mChannelNumberOutGate1, 0);
            channelsValues.put(mChannelNumberOutGate2, 1);
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelsValues.put(mChannelNumberOutGate1, 0);
            channelsValues.put(mChannelNumberOutGate2, 0);
        }
        return channelsValues;
    }

    /**
     * Only open-close has controller-level states (waiting, opening, closing). Step-by-step and
     * unknown mode bits return an empty set.
     */
    public  LinkedHashSet<String> getStatesByMode(int controllerParamModeNumber) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeByte) {
            case MODE_CODE_STEP_BY_STEP:
                return new LinkedHashSet<>();
            case MODE_CODE_OPEN_CLOSE:
                return getStatesOpenClose();
        }
        return new LinkedHashSet<>();
    }

    private  LinkedHashSet<String> getStatesOpenClose() {
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();
        stateKeys.add(ControllerState.Waiting.getKey());
        stateKeys.add(ControllerState.Opening.getKey());
        stateKeys.add(ControllerState.Closing.getKey());
        return stateKeys;
    }

    public  LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerParamModeNumber, int channelNumber, Collection<ControllersParameter> controllerParams) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeByte) {
            case MODE_CODE_STEP_BY_STEP:
                return getStatesKeysOfChannelModeStepByStep(channelNumber, controllerParams);
            case MODE_CODE_OPEN_CLOSE:
                return getStatesKeysOfChannelModeOpenClose(channelNumber, controllerParams);
        }
        return new LinkedHashSet<>();
    }

    /**
     * Step-by-step lists all four outputs: each gets the on state, and static ones also get the
     * OutOff command key. Inputs get the active and inactive keys. Any other number yields an
     * empty set.
     */
    private  LinkedHashSet<String> getStatesKeysOfChannelModeStepByStep(int channelNumber, Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();

        if (isOutChannel(channelNumber)) {
            stateKeys.add(ChannelState.OutOn.getKey());

            if (isOutChannelStatic(channelNumber, controllerParams)) {
                stateKeys.add(ChannelCommandType.OutOff.toString());
            }
        } else if (isInChannel(channelNumber)) {
            stateKeys.add(ChannelState.InActive.toString());
            stateKeys.add(ChannelState.InInactive.toString());
        }

        return stateKeys;
    }

    /**
     * In open-close the gates get no per-channel states; their pair is described by the controller
     * states from getStatesOpenClose. Add outputs and inputs are listed as in step-by-step.
     */
    private  LinkedHashSet<String> getStatesKeysOfChannelModeOpenClose(int channelNumber, Collection<ControllersParameter> controllerParams) {
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();

        if (channelNumber == mChannelNumberOutAdd1 || channelNumber == mChannelNumberOutAdd2) {
            stateKeys.add(ChannelState.OutOn.getKey());

            if (isOutChannelStatic(channelNumber, controllerParams)) {
                stateKeys.add(ChannelCommandType.OutOff.toString());
            }
        } else if (isInChannel(channelNumber)) {
            stateKeys.add(ChannelState.InActive.toString());
            stateKeys.add(ChannelState.InInactive.toString());
        }

        return stateKeys;
    }

    /**
     * OutSetValue passes channelValue through in every mode. Otherwise step-by-step maps
     * on/off/stop to 1/0/0 and open-close maps each gate separately. An unmatched key, channel or
     * mode returns NUMBER_ENTITY_ABSENT, which callers must test before using the result.
     */
    public  int getChannelValueByCommandKeyAndControllerValue(int controllerParamModeNumber, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeByte) {
            case MODE_CODE_STEP_BY_STEP:
                return getChannelValueByCommandKeyAndControllerValue_StepByStep(commandKey, channelValue);
            case MODE_CODE_OPEN_CLOSE:
                return getChannelValueByCommandKeyAndControllerValue_OpenClose(channelNumber, commandKey);
        }

        return NUMBER_ENTITY_ABSENT;
    }

    /**
     * Stop maps to 0 like off. Any other key, including open or close, gives NUMBER_ENTITY_ABSENT,
     * since step-by-step has no controller-level commands.
     */
    private  int getChannelValueByCommandKeyAndControllerValue_StepByStep(String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return NUMBER_ENTITY_ABSENT;
    }

    /**
     * For example, OutOpen gives 1 on Gate1 and 0 on Gate2. OutWait and OutStop give 0 on either
     * gate. Add outputs and inputs get NUMBER_ENTITY_ABSENT for every key.
     */
    private  int getChannelValueByCommandKeyAndControllerValue_OpenClose(int channelNumber, String commandKey) {
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            if (channelNumber == mChannelNumberOutGate1) {
                return 1;
            } else if (channelNumber == mChannelNumberOutGate2) {
                return 0;
            }
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            if (channelNumber == mChannelNumberOutGate1) {
                return 0;
            } else if (channelNumber == mChannelNumberOutGate2) {
                return 1;
            }
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString()) || commandKey.equals(ChannelCommandType.OutWait.toString())) {
            if (channelNumber == mChannelNumberOutGate1 || channelNumber == mChannelNumberOutGate2) {
                return 0;
            }
        }

        return NUMBER_ENTITY_ABSENT;
    }

    /**
     * Unlike getChannelValueByCommandKeyAndControllerValue, open-close returns
     * NUMBER_ENTITY_ABSENT for every key except OutSetValue, because no channel number is passed
     * to pick a gate.
     */
    public  int getChannelValueByCommandKeyAndChannelValue(int controllerParamModeNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);
        if (modeByte != MODE_CODE_STEP_BY_STEP) {
            return NUMBER_ENTITY_ABSENT;
        }

        return getChannelValueByCommandKeyAndChannelValue_StepByStep(commandKey, channelValue);
    }

    private  int getChannelValueByCommandKeyAndChannelValue_StepByStep(String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            return 0;
        }

        return NUMBER_ENTITY_ABSENT;
    }

    /**
     * Reverses getChannelsValuesOfController: the two gate values in the map are turned back into
     * the matching open-close key. Returns "" outside open-close.
     */
    public  String getCommandKeyOfControllerByChannelsValues(int controllerParamModeNumber, Map<Integer, Integer> channelsValues) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeByte != MODE_CODE_OPEN_CLOSE) {
            return "";
        }

        return getCommandKeyOfControllerByChannelsValues_OpenClose(channelsValues);
    }

    /**
     * The map may hold just one gate. Gate1=1 alone reads as open and Gate2=1 alone as close; a
     * lone 0 gives "" because it identifies no command. With both present, 0/0 is stop, 1/0 is
     * open, 0/1 is close, and any other pair such as 1/1 or 2/0 gives "".
     */
    private  String getCommandKeyOfControllerByChannelsValues_OpenClose(Map<Integer, Integer> channelsValues) {
        Integer gate1Value = channelsValues.get(mChannelNumberOutGate1);
        Integer gate2Value = channelsValues.get(mChannelNumberOutGate2);

        if (gate1Value == null && gate2Value == null) {
            return "";
        }

        if (gate1Value == null) {
            return getCommandKeyOfControllerByChannelsValues_ByOutGate2Only(gate2Value);
        } else if (gate2Value == null) {
            return getCommandKeyOfControllerByChannelsValues_ByOutGate1Only(gate1Value);
        }

        if (gate1Value == 0 && gate2Value == 0) {
            return ChannelCommandType.OutStop.toString();
        } else if (gate1Value == 1 && gate2Value == 0) {
            return ChannelCommandType.OutOpen.toString();
        } else if (gate1Value == 0 && gate2Value == 1) {
            return ChannelCommandType.OutClose.toString();
        } else {
            return "";
        }
    }

    private  String getCommandKeyOfControllerByChannelsValues_ByOutGate1Only(int gate1Value) {
        return gate1Value == 1 ? ChannelCommandType.OutOpen.toString() : "";
    }

    private  String getCommandKeyOfControllerByChannelsValues_ByOutGate2Only(int gate2Value) {
        return gate2Value == 1 ? ChannelCommandType.OutClose.toString() : "";
    }

    /**
     * Inputs map to InInactive for 0 and InActive otherwise, in any mode. Outputs are mapped per
     * mode. In open-close, Add outputs get "", and so does every output under unknown mode bits.
     */
    public  String getCommandKeyByChannelValue(int controllerParamModeNumber, int channelNumber, int channelValue) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (isInChannel(channelNumber)) {
            return (channelValue == 0) ? ChannelCommandType.InInactive.toString() : ChannelCommandType.InActive.toString();
        } else if (isOutChannel(channelNumber)) {
            if (modeByte == MODE_CODE_STEP_BY_STEP) {
                return getCommandKeyByChannelValue_OutChannel_StepByStep(channelValue);
            } else if (modeByte == MODE_CODE_OPEN_CLOSE) {
                return getCommandKeyByChannelValue_OutChannel_OpenClose(channelNumber, channelValue);
            }
        }

        return "";
    }

    private  String getCommandKeyByChannelValue_OutChannel_StepByStep(int channelValue) {
        return (channelValue == 0) ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
    }

    /**
     * Reads one gate value as the command it belongs to. Gate1 on means open and Gate1 off means
     * close; Gate2 on means close and Gate2 off means open. For example, Gate2=0 returns OutOpen.
     */
    private  String getCommandKeyByChannelValue_OutChannel_OpenClose(int channelNumber, int channelValue) {
        if (channelValue == 0) {
            if (channelNumber == mChannelNumberOutGate1) {
                return ChannelCommandType.OutClose.toString();
            } else if (channelNumber == mChannelNumberOutGate2) {
                return ChannelCommandType.OutOpen.toString();
            }
        } else {
            if (channelNumber == mChannelNumberOutGate1) {
                return ChannelCommandType.OutOpen.toString();
            } else if (channelNumber == mChannelNumberOutGate2) {
                return ChannelCommandType.OutClose.toString();
            }
        }

        return "";
    }

    /**
     * Picks the gate whose value 1 identifies the command: Gate1 for open, Gate2 for close, and -1
     * for other keys or outside open-close. The number is narrowed to a byte, so 130 becomes -126
     * and an unconfigured gate (Integer.MIN_VALUE) becomes 0.
     */
    public  byte getChannelNumberWithSignificantValueByControllerMode(String controllerCommandTypesListKey, int controllerParamModeNumber) {
        byte channelNumber = -1;

        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeByte != MODE_CODE_OPEN_CLOSE) {
            return channelNumber;
        }

        return getChannelNumberWithSignificantValueByControllerMode_OpenClose(controllerCommandTypesListKey);
    }

    private  byte getChannelNumberWithSignificantValueByControllerMode_OpenClose(String controllerCommandTypesListKey) {
        byte channelNumber = -1;
        if (controllerCommandTypesListKey.equals(ChannelCommandType.OutOpen.toString())) {
            channelNumber = (byte) mChannelNumberOutGate1;
        } else if (controllerCommandTypesListKey.equals(ChannelCommandType.OutClose.toString())) {
            channelNumber = (byte) mChannelNumberOutGate2;
        }
        return channelNumber;
    }

    /**
     * Paired with getChannelNumberWithSignificantValueByControllerMode: open and close both expect
     * value 1 on their significant gate. Other keys and modes give NUMBER_ENTITY_ABSENT.
     */
    public  int getChannelValueWithSignificantValueByControllerMode(String controllerCommandTypesListKey, int controllerParamModeNumber) {
        int value = NUMBER_ENTITY_ABSENT;

        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeByte != MODE_CODE_OPEN_CLOSE) {
            return value;
        }

        return getChannelValueWithSignificantValueByControllerMode_OpenClose(controllerCommandTypesListKey);
    }

    private  int getChannelValueWithSignificantValueByControllerMode_OpenClose(String controllerCommandTypesListKey) {
        int value = NUMBER_ENTITY_ABSENT;
        if (controllerCommandTypesListKey.equals(ChannelCommandType.OutOpen.toString())) {
            value = 1;
        } else if (controllerCommandTypesListKey.equals(ChannelCommandType.OutClose.toString())) {
            value = 1;
        }
        return value;
    }

    /**
     * Maps Waiting, Opening and Closing to OutWait, OutOpen and OutClose;
     * getStateKeyByControllerCommandKey is the exact inverse. Unknown keys give "", and a null key
     * throws NullPointerException.
     */
    public  String getCommandKeyByControllerStateKey(String controllerStateKey) {
        if (controllerStateKey.equals(ControllerState.Waiting.getKey())) {
            return ChannelCommandType.OutWait.toString();
        } else if (controllerStateKey.equals(ControllerState.Opening.getKey())) {
            return ChannelCommandType.OutOpen.toString();
        } else if (controllerStateKey.equals(ControllerState.Closing.getKey())) {
            return ChannelCommandType.OutClose.toString();
        }
        return "";
    }

    public  String getStateKeyByControllerCommandKey(String controllerCommandTypesListKey) {
        if (controllerCommandTypesListKey.equals(ChannelCommandType.OutWait.toString())) {
            return ControllerState.Waiting.getKey();
        } else if (controllerCommandTypesListKey.equals(ChannelCommandType.OutOpen.toString())) {
            return ControllerState.Opening.getKey();
        } else if (controllerCommandTypesListKey.equals(ChannelCommandType.OutClose.toString())) {
            return ControllerState.Closing.getKey();
        }
        return "";
    }

    /**
     * True only in open-close, where the gate pair forms the waiting, opening and closing states.
     */
    public  boolean isControllerModeWithSeveralStates(int controllerParamModeNumber) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeByte == MODE_CODE_OPEN_CLOSE) {
            return true;
        }

        return false;
    }

    /**
     * In step-by-step every channel counts as two-valued. In open-close, Add outputs and inputs do
     * and gates do not. Unknown mode bits give false for all channels.
     */
    public  boolean isDiscreteChannelWithTwoValuesOnly(int controllerParamModeNumber, int channelNumber) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeByte) {
            case MODE_CODE_STEP_BY_STEP:
                return true;
            case MODE_CODE_OPEN_CLOSE:
                if (channelNumber == mChannelNumberOutAdd1 || channelNumber == mChannelNumberOutAdd2) return true;
                if (isInChannel(channelNumber)) return true;
                return false;
        }

        return false;
    }

    /**
     * Collects universal keys of impulse-type outputs that are controlled on their own. All four
     * outputs qualify in step-by-step; only Add1 and Add2 qualify in open-close. Impulse is judged
     * by channel type through ChannelsHelper.isImpulseByType, not by the mode code in the settings
     * parameter.
     */
    public  LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerParamModeNumber, Collection<Channel> channels, Controller controller) {
        byte modeNumber = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeNumber) {
            case MODE_CODE_STEP_BY_STEP:
                return getKeysOfIndependenceOutImpulseChannels_StepByStep(channels, controller);
            case MODE_CODE_OPEN_CLOSE:
                return getKeysOfIndependenceOutImpulseChannels_OpenClose(channels, controller);
        }

        return new LinkedHashSet<>();
    }

    private  LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels_StepByStep(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfOutImpulseChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber())) continue;
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfOutImpulseChannels.add(channelKey);
            }
        }
        return keysOfOutImpulseChannels;
    }

    private  LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels_OpenClose(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfOutImpulseChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (channel.getNumber() != mChannelNumberOutAdd1 && channel.getNumber() != mChannelNumberOutAdd2) continue;
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfOutImpulseChannels.add(channelKey);
            }
        }
        return keysOfOutImpulseChannels;
    }

    /**
     * Counterpart of the impulse collector: it selects the same channels but keeps those whose
     * type is not impulse. For any given mode, the two result sets together cover every selected
     * output exactly once.
     */
    public  LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerParamModeNumber, Collection<Channel> channels, Controller controller) {
        byte modeNumber = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeNumber) {
            case MODE_CODE_STEP_BY_STEP:
                return getKeysOfIndependenceOutTriggerChannels_StepByStep(channels, controller);
            case MODE_CODE_OPEN_CLOSE:
                return getKeysOfIndependenceOutTriggerChannels_OpenClose(channels, controller);
        }

        return new LinkedHashSet<>();
    }

    private  LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels_StepByStep(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfOutTriggerChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (!isOutChannel(channel.getNumber())) continue;
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfOutTriggerChannels.add(channelKey);
            }
        }
        return keysOfOutTriggerChannels;
    }

    private  LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels_OpenClose(Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfOutTriggerChannels = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (channel.getNumber() != mChannelNumberOutAdd1 && channel.getNumber() != mChannelNumberOutAdd2) continue;
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfOutTriggerChannels.add(channelKey);
            }
        }
        return keysOfOutTriggerChannels;
    }

    /**
     * Step-by-step returns one entry per output channel that has a known command alias. Other
     * modes return a single controller-state entry whose title is the gate state in open-close and
     * "" for unknown mode bits. That entry carries ChannelsHelper.CHANNEL_NUMBER_UNDEFINED because
     * it belongs to no channel.
     */
    public  ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(final String controllerMac, final byte controllerParamMode, Collection<Channel> channels, Map<Integer, Integer> channelsValuesOfController, final Controller controller, Map<String, Set<ChannelCommand_v2>> allCommands) {
        byte modeNumber = ControllersParametersHelper.getModeBits(controllerParamMode);

        if (modeNumber == MODE_CODE_STEP_BY_STEP) {
            return getChannelsCommandsForStatistics_OutChannels_StepByStep(controllerMac, controllerParamMode, channels, channelsValuesOfController, controller, allCommands);
        }

        String stateTitle = "";

        if (modeNumber == MODE_CODE_OPEN_CLOSE) {
            stateTitle = getStateTitleByChannelsValues_OpenClose(channelsValuesOfController);
        }

        ArrayList<StatisticsEntityDataUi> controllerStateDataList = new ArrayList<>();
        String label = AppCore.getContext().getString(R.string.statistics_controller_state_label);
        controllerStateDataList.add(new StatisticsEntityDataUi(label, stateTitle, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return controllerStateDataList;
    }

    /**
     * Entries follow the key order of channelsValuesOfController. A key is skipped if it is null,
     * is an input, has a null value, has no matching channel in channels, or its command has no
     * alias. Each value becomes a command key, e.g. value 0 gives OutOff, which is looked up among
     * the commands stored under the channel's universal key for this mode.
     */
    private  ArrayList<StatisticsEntityDataUi> getChannelsCommandsForStatistics_OutChannels_StepByStep(final String controllerMac, final byte controllerParamMode, Collection<Channel> channels, Map<Integer, Integer> channelsValuesOfController, final Controller controller, Map<String, Set<ChannelCommand_v2>> allCommands) {
        ArrayList<StatisticsEntityDataUi> channelsData = new ArrayList<>();

        // The raw mode byte is passed on unchanged; getCommandKeyByChannelValue applies
        // getModeBits itself.
        final byte modeNumber = controllerParamMode;

        for (Integer channelNumber : channelsValuesOfController.keySet()) {
            if (channelNumber == null) continue;
            if (isInChannel(channelNumber)) continue;

            Integer channelValue = channelsValuesOfController.get(channelNumber);
            if (channelValue == null) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            String commandKey = getCommandKeyByChannelValue(modeNumber, channelNumber, channelValue);
            Set<ChannelCommand_v2> channelCommands = allCommands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, controllerParamMode));
            ChannelCommand_v2 commandEntity = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            String commandAlias = (commandEntity == null) ? "" : commandEntity.getAlias();
            if (commandAlias.equals("")) continue;

            channelsData.add(new StatisticsEntityDataUi(channel.getName(), commandAlias, "", channelNumber));
        }

        return channelsData;
    }

    /**
     * Both gate values are required. The test uses > 0 rather than == 1, so 2/0 still reads as
     * opening. When both are above zero the key stays empty, and the title is "" if
     * ControllerState.getTypeByKey returns null for it.
     */
    private  String getStateTitleByChannelsValues_OpenClose(Map<Integer, Integer> channelsValuesOfController) {
        Integer channelGate1Value = channelsValuesOfController.get(mChannelNumberOutGate1);
        Integer channelGate2Value = channelsValuesOfController.get(mChannelNumberOutGate2);
        if (channelGate1Value == null || channelGate2Value == null) return "";

        String stateKey = "";

        if (channelGate1Value == 0 && channelGate2Value == 0) {
            stateKey = ControllerState.Waiting.getKey();
        } else if (channelGate1Value > 0 && channelGate2Value == 0) {
            stateKey = ControllerState.Opening.getKey();
        } else if (channelGate1Value == 0 && channelGate2Value > 0) {
            stateKey = ControllerState.Closing.getKey();
        }

        ControllerState gateControllerState = ControllerState.getTypeByKey(stateKey);

        return gateControllerState == null ? "" : gateControllerState.getTitle();
    }

    /**
     * Step-by-step makes every channel independent. Any other mode makes only the Add outputs and
     * inputs independent, never the gates.
     */
    public  boolean isChannelIndependent(int controllerParamModeNumber, int channelNumber) {
        byte modeNumber = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        if (modeNumber == MODE_CODE_STEP_BY_STEP) return true;

        if (channelNumber == mChannelNumberOutAdd1 || channelNumber == mChannelNumberOutAdd2) return true;

        if (isInChannel(channelNumber)) return true;

        return false;
    }

    /**
     * Converts mode bits to a position in the mode-title list. Unknown bits fall back to
     * step-by-step (0) rather than MODE_NUMBER_UNDEFINED, unlike getModeNumberFromModeByte.
     */
    public  int getModeIndexByValueOfModeParam(int controllerParamModeNumber) {
        byte modeNumber = ControllersParametersHelper.getModeBits(controllerParamModeNumber);

        switch (modeNumber) {
            case MODE_CODE_STEP_BY_STEP:
                return MODE_NUMBER_STEP_BY_STEP;
            case MODE_CODE_OPEN_CLOSE:
                return MODE_NUMBER_OPEN_CLOSE;
        }
        return MODE_NUMBER_STEP_BY_STEP;
    }
}
