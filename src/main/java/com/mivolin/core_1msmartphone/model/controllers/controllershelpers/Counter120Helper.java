/*
 * Adapts one controller type to the generic helper contract through a single shared instance
 * obtained from getInstance. The device has twelve numbered channels. Channels 0–7 form four
 * small/big word pairs. When values are read from the model, received or gathered for statistics,
 * each pair is merged into one value stored under the small-word number. When values come back
 * from the UI or are sent, that value is split into two entries again. Channels 8–10 are sensor
 * inputs converted through ModeSensorHelper, and 11 is the virtual channel. Parameter 0 is the
 * only mask parameter, switched between auto and manual through bit 15. Many command and state
 * queries answer with new empty collections, empty strings or Integer.MIN_VALUE.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Помощник расчётов и других общих вопросов для работы с контроллером.
 * Работа конечно не со всем контроллером (не со всеми блоками и возможностями контроллера),
 * а с дополнительным функционалом контроллера в дополнение к другим помощникам
 */
public class Counter120Helper extends ControllerHelperBase {

    private static final String TAG = "1m_cLeakageHelper";
    private static final String TAG_LOG = "cLeakageHelper ";

    /**
     * Lazily created shared instance. It is only written inside the synchronized getInstance.
     */
    private static Counter120Helper instance;
    /**
     * Built while the private constructor runs, from getPorts(), which returns a new empty list
     * here. The Integer.MIN_VALUE and zero arguments are interpreted by PortHelper itself.
     * getPortHelper returns this same object on every call.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * Shared statistics helper returned by getStatisticHelper. The argument 3 is interpreted by
     * StatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(3);

    /**
     * Synchronized, so two threads making the first call together still create only one instance,
     * and every later caller gets the same object.
     */
    public static synchronized Counter120Helper getInstance() {
        if (instance == null) {
            instance = new Counter120Helper();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the helper. The field initializers for the
     * port and statistics helpers run as part of this constructor.
     */
    private Counter120Helper() {
    }

    /**
     * Channels 0–7 are four pairs, a raw pair and a CALC pair for each counter. The small word has
     * the even number and the big word the next odd number. Every merge and split in this class
     * relies on that layout: a merged value lives under the even number and is split back into
     * both numbers. Example: 0 and 1 make counter 1, 4 and 5 make its CALC pair.
     */
    public static final int CH_NUMB_COUNTER1_SMALL_WORD = 0;
    public static final int CH_NUMB_COUNTER1_BIG_WORD = 1;
    public static final int CH_NUMB_COUNTER2_SMALL_WORD = 2;
    public static final int CH_NUMB_COUNTER2_BIG_WORD = 3;
    public static final int CH_NUMB_COUNTER1_CALC_SMALL_WORD = 4;
    public static final int CH_NUMB_COUNTER1_CALC_BIG_WORD = 5;
    public static final int CH_NUMB_COUNTER2_CALC_SMALL_WORD = 6;
    public static final int CH_NUMB_COUNTER2_CALC_BIG_WORD = 7;
    /**
     * Sensor inputs. Channels 8, 9 and 10 go through ModeSensorHelper's temperature, humidity and
     * pressure converters respectively, both into the model and back to text.
     */
    public static final int CH_NUMB_IN_SENSOR1 = 8;
    public static final int CH_NUMB_IN_SENSOR2 = 9;
    public static final int CH_NUMB_IN_SENSOR3 = 10;
    /**
     * Returned by getNumberOfComplexVirtualChannel. It is not matched by isInChannel, so it is
     * left out of the statistics lists and gets no input mode.
     */
    public static final int CH_NUMB_VIRTUAL = 11;
    /**
     * Parameter 0 is the only member of getControlParametersMaskNumbers and the only statistics
     * parameter. Every mask method below gates on it.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0; //AUTO_MANUAL
    public static final int PARAM_NUMB_VALUE_PER_PULSE_COUNTER1 = 1;
    public static final int PARAM_NUMB_VALUE_PER_PULSE_COUNTER2 = 2;
    private static final int PARAM_NUMB_STATISTICS = 3;
    /**
     * These negative numbers address values kept alongside the device parameters. Only -3 and -4
     * are read in this class, by isChannelVisible.
     */
    public static final int PARAM_NUMB_COUNTER1_NAME = -1;
    public static final int PARAM_NUMB_COUNTER2_NAME = -2;
    public static final int PARAM_NUMB_IN1_VISIBILITY = -3;
    public static final int PARAM_NUMB_IN2_VISIBILITY = -4;

    public static final int VALUE_STATE_UNDEFINED = -1;
    public static final int VALUE_DELAY_ON_UNDEFINED = -1;

    /**
     * Bit 15 equal to 0 means auto and equal to 1 means manual. MASK_MODE_AUTO (0x7FFF) has every
     * lower bit set but bit 15, so ANDing a value with it leaves bit 15 at 0. MASK_MODE_MANUAL
     * (0x8000) has only bit 15 set.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int DEFAULT_VALUE_PER_PULSE = 0;
    public static final int DEFAULT_VALUE_CALIBRATION = 0;

    public static final int VALUE_COMMAND_START_CALIBRATE = 0;
    /**
     * The only mode reported for input channels, and the value getChannelMode returns.
     */
    private static final byte MODE_CH_IN_VALUE = 0;
    /**
     * Controller modes reported by getModes, as bytes 0 and 1.
     */
    private static final int MODE_MANUAL = 0;
    private static final int MODE_AUTO = 1;

    /**
     * The only two mask values the mask converters accept for parameter 0. Any other value maps to
     * an empty key or title, and unmatched input maps to Integer.MIN_VALUE.
     */
    private static final int MASK_MODE_AUTO = 0x7FFF;
    private static final int MASK_MODE_MANUAL = 0x8000;

    /**
     * Insertion-ordered map from three ModeSensorHelper sensor titles to the type codes 4, 6 and
     * 8. The LinkedHashMap keeps that order for any list built from its keys. Code 8 is the value
     * getSensorType returns and the value of both bytes in getDefaultValueParamSensors.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);

    }

    /**
     * Reads bit BIT_NUMBER_OF_AUTO_HANDLING of b through HexHelper.getBit. The result counts as
     * auto only when that bit equals BIT_VALUE_OF_AUTO_HANDLING_TRUE (0); any other result counts
     * as manual.
     */
    public static boolean isAutoHandlingFlag(byte b) {
        int i = HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, b);
        return i == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    /**
     * Packs the two bytes {8, 8} into an int through Converter.byteArrayToInt, passing false as
     * its flag. The resulting number depends on how that converter orders the bytes.
     */
    public static int getDefaultValueParamSensors() {
        byte[] sensornumbers = new byte[]{8, 8};
        return Converter.byteArrayToInt(sensornumbers, false);
    }

    /**
     * Counter 1 channels (0, 1, 4, 5) follow parameter -3 and counter 2 channels (2, 3, 6, 7)
     * follow parameter -4. A channel is hidden only when its parameter exists and holds something
     * other than 1. Example: -3 holding 0 hides channel 5. If -3 is absent from the list, channel
     * 5 stays visible, and sensors 8–10 and channel 11 are always visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> allControllerFullParams, int channelNumber) {
        ControllersParameter vp = null;
        switch (channelNumber) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER1_BIG_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_BIG_WORD:
                vp = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN1_VISIBILITY, allControllerFullParams);
                break;

            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER2_BIG_WORD:
            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_BIG_WORD:
                vp = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_IN2_VISIBILITY, allControllerFullParams);
                break;

        }
        if (vp != null) {
            if ((vp.getValue() == 1)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Returns a new HashMap on every call. A caller can fill it without affecting later calls.
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String stateKey, ArrayList<String> stateActionDescriptions, int controllerType) {
        return new HashMap<>();
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        return new LinkedHashSet<>();
    }

    /**
     * The channel mode is ignored and the call delegates to getCommandsKeysOfChannel. That method
     * yields a new empty set for a null channel and for any other channel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null)
            return new LinkedHashSet<>();
        return new LinkedHashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * The set {0} returned here gates every mask method below. A parameter number outside it gets
     * an empty set, an empty string or Integer.MIN_VALUE. Collections.singleton returns an
     * immutable set, so callers must not add to it.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Integer.MIN_VALUE serves throughout this class as the marker for "no value".
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    /**
     * Delegates directly to ControllersParametersHelper.getModeByte, so the mode code comes from
     * that shared mapping.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * Only the InValue command lets the user type a value for a channel. equals is called on
     * commandKey, so it must not be null.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * OutSetValue passes the value through unchanged. Any other key yields Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Same rule as getChannelValueByCommandKeyAndControllerValue: only OutSetValue passes the
     * value through.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns a mask only when paramNumber is in getControlParametersMaskNumbers, which holds only
     * 0. Example: parameter 0 with SetParamAuto gives 0x7FFF and with SetParamManual gives 0x8000.
     * Parameter 1 gives Integer.MIN_VALUE whatever the key.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * For input channels, 0 maps to InInactive and any positive value to InActive. A negative
     * value, or a non-input channel such as 11, gives an empty key.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (isInChannel(channelNumber)) {
            if (channelValue == 0) return ChannelCommandType.InInactive.toString();
            else if (channelValue > 0) return ChannelCommandType.InActive.toString();
        }
        return "";
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Only the small-word counter numbers and the sensors 8–10 get the InValue state. Big-word
     * numbers 1, 3, 5, 7 and channel 11 get an empty set, because a pair is presented under its
     * small-word number.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> channelStateKeys = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                channelStateKeys.add(ChannelState.InValue.getKey());
                break;
        }
        return channelStateKeys;
    }

    /**
     * Builds a new set on each call, holding manual (0) and auto (1) as bytes.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> res = new HashSet<>();
        res.add((byte) MODE_MANUAL);
        res.add((byte) MODE_AUTO);
        return res;
    }

    /**
     * Out-channel modes are checked first, but isOutChannel answers false for every number. So
     * inputs 0–10 get {MODE_CH_IN_VALUE} and every other number gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber) ? getOutChannelsModes() : (isInChannel(channelNumber) ? getInChannelsModes() : new LinkedHashSet<Byte>());
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * A new set on each call, holding only MODE_CH_IN_VALUE, so callers may change it freely.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>(Collections.singleton(MODE_CH_IN_VALUE));
    }

    /**
     * Reads channel.getNumber(), so channel must not be null. Input channels get their mode
     * through getModeOfInChannel, and every other number also ends in MODE_CH_IN_VALUE.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) return getModeOfInChannel();
        return MODE_CH_IN_VALUE;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return true;
    }

    /**
     * Accepts any value for any channel and mode, so this class adds no range check on entered
     * values.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        return new HashMap<>();
    }

    /**
     * Merges each small/big word pair into one value stored under the small-word number; all other
     * keys are copied.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {

        final LinkedHashMap<Integer, Integer> prepare = new LinkedHashMap<>();

        for (Integer key : channelsValues.keySet()) {
            // The comparisons below unbox key to int, so a null key would throw
            // NullPointerException. Skipping it first avoids that.
            if (key == null) continue;
            // Small-word keys are skipped here and the pair is built when its big-word key comes
            // up. The merged entry therefore takes the big word's place in the output order.
            if (key == CH_NUMB_COUNTER1_SMALL_WORD) continue;
            if (key == CH_NUMB_COUNTER2_SMALL_WORD) continue;
            if (key == CH_NUMB_COUNTER1_CALC_SMALL_WORD) continue;
            if (key == CH_NUMB_COUNTER2_CALC_SMALL_WORD) continue;
            if (key == CH_NUMB_COUNTER1_BIG_WORD) {
                // If either word is missing or null, the pair is dropped from the result. Example:
                // {0:a, 1:b, 8:c} becomes {0:merge(a,b), 8:c}, while {0:a} alone becomes {}.
                if ((channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD) == null) || (channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD) == null))
                    continue;
                int num = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        (channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD)),
                        (channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD)),
                        false);
                prepare.put(CH_NUMB_COUNTER1_SMALL_WORD, num);
            } else if (key == CH_NUMB_COUNTER2_BIG_WORD) {
                if ((channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD) == null) || (channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD) == null))
                    continue;
                int num = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        (channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD)),
                        (channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD)),
                        false);
                prepare.put(CH_NUMB_COUNTER2_SMALL_WORD, num);
            } else if (key == CH_NUMB_COUNTER1_CALC_BIG_WORD) {
                if ((channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD) == null) || (channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD) == null))
                    continue;
                int num = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD),
                        channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD),
                        false);
                prepare.put(CH_NUMB_COUNTER1_CALC_SMALL_WORD, num);
            } else if (key == CH_NUMB_COUNTER2_CALC_BIG_WORD) {
                if ((channelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD) == null) || (channelsValues.get(CH_NUMB_COUNTER2_CALC_BIG_WORD) == null))
                    continue;
                int num = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                        channelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD),
                        channelsValues.get(CH_NUMB_COUNTER2_CALC_BIG_WORD),
                        false);
                prepare.put(CH_NUMB_COUNTER2_CALC_SMALL_WORD, num);
            } else {
                // Sensors, channel 11 and any other numbers are copied as they are, including a
                // null value.
                prepare.put(key, channelsValues.get(key));
            }
        }
        return prepare;
    }

    /**
     * Copies parameter values unchanged into a new ordered map, so the caller's map is not shared.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Reverse of the merge: each small-word key is split into a small word under the even number
     * and a big word under the odd one. A big-word key in the input is copied as it is. If both
     * words arrive, the entry visited later in iteration order decides the big-word value. The
     * value under a small-word key is unboxed to int, so it must not be null.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> prepare = new LinkedHashMap<>();
        for (Integer key1 : channelsValues.keySet()) {
            // key1 is unboxed in the comparisons below, so a null key is skipped to avoid a
            // NullPointerException.
            if (key1 == null) continue;

            if (key1 == CH_NUMB_COUNTER1_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                        CH_NUMB_COUNTER1_SMALL_WORD,
                        CH_NUMB_COUNTER1_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER2_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                        CH_NUMB_COUNTER2_SMALL_WORD,
                        CH_NUMB_COUNTER2_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER1_CALC_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD),
                        CH_NUMB_COUNTER1_CALC_SMALL_WORD,
                        CH_NUMB_COUNTER1_CALC_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER2_CALC_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD),
                        CH_NUMB_COUNTER2_CALC_SMALL_WORD,
                        CH_NUMB_COUNTER2_CALC_BIG_WORD));
            } else {
                prepare.put(key1, channelsValues.get(key1)); //БИД нумерация
            }
        }
        return prepare;
    }

    /**
     * Splits one value into its small and big words, keyed by the two channel numbers.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int result, int smallWordNumberChannel, int bigWordNumberChannel) {
        // The int is passed to the ChannelsHelper word getters as a long. The widening keeps the
        // sign of a negative value.
        long totalPower = (long) result;
        int wordLow = ChannelsHelper.getSmallWordOfValue(totalPower);
        int wordHigh = ChannelsHelper.getBigWordOfValue(totalPower);
        // A HashMap, so its two entries have no order. Callers copy them into their own
        // LinkedHashMap with putAll.
        Map<Integer, Integer> ints = new HashMap<>();
        ints.put(smallWordNumberChannel, wordLow);
        ints.put(bigWordNumberChannel, wordHigh);
        return ints;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * Received values get the same pair merge as model values, so data from the device and from
     * the model look alike to the UI.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertChannelsValuesFromModelForUi(controllerMode, channelsValues);
    }

    /**
     * Either word number of a pair returns the merged value of the whole pair, reading a missing
     * word as 0. Asking for 0 or for 1 therefore gives the same result. Example: a response
     * holding only {0:a}, asked for channel 1, merges a with 0. Other numbers return their own
     * value, or ChannelsHelper.VALUE_UNDEFINED when absent.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        switch (channelNumber) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER1_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_COUNTER1_BIG_WORD, 0), false);

            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER2_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_COUNTER2_BIG_WORD, 0), false);

            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD, 0), false);

            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_BIG_WORD:
                return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_COUNTER2_CALC_BIG_WORD, 0), false);

            default:
                return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }

    /**
     * Splits values the same way as convertChannelsValuesFromUiForModel, here for sending. The two
     * methods must stay identical so that sent and stored word pairs agree. A null value under a
     * small-word key fails on unboxing.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> prepare = new LinkedHashMap<>();
        for (Integer key1 : channelsValues.keySet()) {
            if (key1 == null) continue;

            if (key1 == CH_NUMB_COUNTER1_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD),
                        CH_NUMB_COUNTER1_SMALL_WORD,
                        CH_NUMB_COUNTER1_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER2_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD),
                        CH_NUMB_COUNTER2_SMALL_WORD,
                        CH_NUMB_COUNTER2_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER1_CALC_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD),
                        CH_NUMB_COUNTER1_CALC_SMALL_WORD,
                        CH_NUMB_COUNTER1_CALC_BIG_WORD));
            } else if (key1 == CH_NUMB_COUNTER2_CALC_SMALL_WORD) {
                prepare.putAll(convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD),
                        CH_NUMB_COUNTER2_CALC_SMALL_WORD,
                        CH_NUMB_COUNTER2_CALC_BIG_WORD));
            } else {
                prepare.put(key1, channelsValues.get(key1)); //БИД нумерация
            }
        }

        return prepare;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * For the virtual channel the command is the opposite of its current value: 0 gives OutOn and
     * any other value gives OutOff. Other channels have no single command and get "". channel must
     * not be null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isVirtualChannel(channel.getNumber())) {
            if (ChannelsHelper.getChannelValueAsInteger(channel) == 0)
                return ChannelCommandType.OutOn.toString();
            else
                return ChannelCommandType.OutOff.toString();
        } else {
            return "";
        }
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    /**
     * Every channel counts as independent of the others, whatever the mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Inputs 0–10 and numbers that VirtualChannelsHelper treats as flags are reported as
     * two-valued.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return isInChannel(channelNumber) || VirtualChannelsHelper.isFlagByNumber(channelNumber);
    }

    /**
     * Collects keys only for channels that pass isOutChannel and have an impulse type.
     * isOutChannel answers false for every number here, so the returned set is empty.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber())) {
                if (ChannelsHelper.isImpulseByType(ch.getChannelType())) { //IMPULSE
                    channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
                }
            }
        }
        return channelsKeys;
    }

    /**
     * The same filter with the type test inverted, selecting trigger channels. It is also gated by
     * isOutChannel, which is false for every number.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();
        for (Channel ch : channels) {
            if (isOutChannel(ch.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(ch.getChannelType())) { //TRIGGER
                    channelsKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
                }
            }
        }
        return channelsKeys;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsWhichUpdated, int channelNumberBidOfGroup, boolean isGroup2) {
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * The controller mode is ignored, so the conversion depends only on the channel number.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return convertChannelValueFromUiToModel(channelNumber, channelValue);
    }

    /**
     * resValue starts at Integer.MIN_VALUE, but every branch assigns it. The result is therefore
     * whatever the chosen converter returns.
     */
    private int convertChannelValueFromUiToModel(int channelNumber, String channelStringValue) {
        int resValue = Integer.MIN_VALUE;
        switch (channelNumber) {
            // Counter text is parsed with 1000, as convertChannelValueFromModelToUi formats
            // counters with 1000 and 3 digits. Keep this case list and these factors in step with
            // that method.
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
                resValue = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelStringValue, 1000f);
                break;

            // Each sensor has its own ModeSensorHelper parser. These must mirror the formatters
            // chosen in convertChannelValueFromModelToUi for the same number.
            case CH_NUMB_IN_SENSOR1:
                resValue = ModeSensorHelper.convertTemperatureForModel(channelStringValue);
                break;
            case CH_NUMB_IN_SENSOR2:
                resValue = ModeSensorHelper.convertHumidityForModel(channelStringValue);
                break;
            case CH_NUMB_IN_SENSOR3:
                resValue = ModeSensorHelper.convertPressureForModel(channelStringValue);
                break;

            // Big-word numbers, channel 11 and any unknown number are parsed with factor 1.
            default:
                resValue = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelStringValue, 1f);
                break;
        }
        return resValue;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return convertChannelValueFromModelToUi(channelNumber, channelValue);
    }

    /**
     * The three branches here mirror those in convertChannelValueFromUiToModel. Big-word numbers
     * and channel 11 fall to the default, factor 1 with 0 digits.
     */
    private String convertChannelValueFromModelToUi(int channelNumber, int channelIntegerValue) {

        String resValue = "";
        switch (channelNumber) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
                resValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelIntegerValue, 1000f, 3);
                break;

            case CH_NUMB_IN_SENSOR1:
                resValue = ModeSensorHelper.convertTemperatureForUi(channelIntegerValue);
                break;
            case CH_NUMB_IN_SENSOR2:
                resValue = ModeSensorHelper.convertHumidityForUi(channelIntegerValue);
                break;
            case CH_NUMB_IN_SENSOR3:
                resValue = ModeSensorHelper.convertPressureForUi(channelIntegerValue);
                break;

            default:
                resValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelIntegerValue, 1f, 0);
                break;
        }
        return resValue;
    }

    private String getTitleOfOutChannelState(int channelValue) {
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey("");
        return commandType != null ? commandType.getName() : "";
    }

    /**
     * A positive value selects R.string.state_leakage, while zero or a negative value selects
     * R.string.state_no_leakage. Both are read through the application context from AppCore.
     */
    private String getTitleOfInChannelState(int channelValue) {
        return channelValue > 0 ? AppCore.getContext().getResources().getString(R.string.state_leakage)
                : AppCore.getContext().getResources().getString(R.string.state_no_leakage);
    }

    /**
     * Parameter text is parsed with factor 1 whatever the mode or parameter number.
     * convertParamValueFromModelToUi is its counterpart.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    /**
     * Lists all eleven input channels 0–10, including both words of each pair, so the statistics
     * data holds the raw words. Channel 11 is not listed. firmwareVersion does not change the
     * list.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statisticsInputsNumbers = new ArrayList<>();
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_CALC_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_CALC_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_CALC_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR1);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR2);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR3);


        return statisticsInputsNumbers;
    }

    /**
     * The same eleven numbers in the same order as getChannelsNumbersOfStatistics, for every mode
     * and firmware. The two lists must be kept identical.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statisticsInputsNumbers = new LinkedHashSet<>();
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER1_CALC_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_CALC_SMALL_WORD);
        statisticsInputsNumbers.add(CH_NUMB_COUNTER2_CALC_BIG_WORD);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR1);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR2);
        statisticsInputsNumbers.add(CH_NUMB_IN_SENSOR3);
        return statisticsInputsNumbers;
    }

    /**
     * Only parameter 0 is collected for statistics, for every firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statisticsParamsNumbers = new ArrayList<>();
        statisticsParamsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return statisticsParamsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statisticsParamsNumbers = new LinkedHashSet<>();
        statisticsParamsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return statisticsParamsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }

    /**
     * Formats the value as a plain decimal string, e.g. 12 becomes "12".
     */
    private String getTitleOfOutChannelStateForStatistics(int controllerValue) {
        String resStr;
        resStr = String.valueOf(controllerValue);
        return resStr;
    }

    /**
     * Builds one row per input channel found in channelsValues, in SparseIntArray key order.
     * Big-word keys are skipped, and each small-word key is merged with its partner.
     * SparseIntArray.get returns 0 for a missing key, so a small word without its big word is
     * merged with 0.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> results = new ArrayList<>();
        for (int ind = 0; ind < channelsValues.size(); ind++) {
            final int channelNumberBid = channelsValues.keyAt(ind);
            // Channel 11 and any other non-input number produce no row.
            if (!isInChannel(channelNumberBid)) continue;
            if (channelNumberBid == CH_NUMB_COUNTER1_BIG_WORD) continue;
            if (channelNumberBid == CH_NUMB_COUNTER2_BIG_WORD) continue;
            if (channelNumberBid == CH_NUMB_COUNTER1_CALC_BIG_WORD) continue;
            if (channelNumberBid == CH_NUMB_COUNTER2_CALC_BIG_WORD) continue;
            int value;
            if (channelNumberBid == CH_NUMB_COUNTER1_SMALL_WORD) {
                Integer valueSW = channelsValues.get(CH_NUMB_COUNTER1_SMALL_WORD);
                Integer valueBW = channelsValues.get(CH_NUMB_COUNTER1_BIG_WORD);
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSW, valueBW, false);
            } else if (channelNumberBid == CH_NUMB_COUNTER2_SMALL_WORD) {
                Integer valueSW = channelsValues.get(CH_NUMB_COUNTER2_SMALL_WORD);
                Integer valueBW = channelsValues.get(CH_NUMB_COUNTER2_BIG_WORD);
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSW, valueBW, false);
            } else if (channelNumberBid == CH_NUMB_COUNTER1_CALC_SMALL_WORD) {
                Integer valueSW = channelsValues.get(CH_NUMB_COUNTER1_CALC_SMALL_WORD);
                Integer valueBW = channelsValues.get(CH_NUMB_COUNTER1_CALC_BIG_WORD);
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSW, valueBW, false);
            } else if (channelNumberBid == CH_NUMB_COUNTER2_CALC_SMALL_WORD) {
                Integer valueSW = channelsValues.get(CH_NUMB_COUNTER2_CALC_SMALL_WORD);
                Integer valueBW = channelsValues.get(CH_NUMB_COUNTER2_CALC_BIG_WORD);
                value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSW, valueBW, false);
            } else {
                // Sensor channels take their value directly from the array.
                value = channelsValues.get(channelNumberBid);
            }
            // The small-word number is passed, so counters get their own text formatting and,
            // through getMeaByChannelNumber, the volume unit.
            String textForUi = convertChannelValueFromModelToUi(channelNumberBid, value);
            Channel foundChannel = ChannelsHelper.getChannelByNumb(channels, channelNumberBid);
            // A channel not found in channels is named with the R.string.controllers_channel text,
            // a space and its number.
            String channelName = foundChannel == null ? (AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumberBid) : foundChannel.getName();
            String mea = getMeaByChannelNumber(channelNumberBid);

            results.add(new StatisticsEntityDataUi(channelName, textForUi, mea, channelNumberBid));
        }
        return results;
    }

    /**
     * Counter small-word numbers get the R.string.mea_volume_meter_cube unit. Every other number
     * gets an empty unit.
     */
    private String getMeaByChannelNumber(int channelNumberBid) {
        String mea = "";
        switch (channelNumberBid) {
            case CH_NUMB_COUNTER1_SMALL_WORD:
            case CH_NUMB_COUNTER2_SMALL_WORD:
            case CH_NUMB_COUNTER1_CALC_SMALL_WORD:
            case CH_NUMB_COUNTER2_CALC_SMALL_WORD:
                mea = AppCore.getContext().getString(R.string.mea_volume_meter_cube);
                break;
        }
        return mea;
    }

    /**
     * For parameter 0 the keys are SetParamAuto and then SetParamManual, in that order. Any other
     * number gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
            return new LinkedHashSet<>();
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (paramMaskNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
            commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        }
        return commandsKeys;
    }

    /**
     * Parameter 0 is titled with R.string.control; any other number gets "".
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE)
            return AppCore.getContext().getString(R.string.control);
        return "";
    }

    /**
     * Both mask command keys, auto first, without regard to any parameter.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
        commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        return commandsKeys;
    }

    /**
     * Maps 0x7FFF to the display name of SetParamAuto and 0x8000 to that of SetParamManual. Any
     * other value or parameter gives "". UI text uses getName, while command keys elsewhere use
     * toString.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";
        if (paramMaskValue == MASK_MODE_AUTO) {
            return ChannelCommandType.SetParamAuto.getName();
        } else if (paramMaskValue == MASK_MODE_MANUAL) {
            return ChannelCommandType.SetParamManual.getName();
        }
        return "";
    }

    /**
     * Inverse of convertParamMaskValueFromModelToUi, matching the same getName text.
     * paramMaskValue must not be null, and unmatched text gives Integer.MIN_VALUE.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return Integer.MIN_VALUE;
        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            return MASK_MODE_AUTO;
        } else if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * True only for parameter 0 with SetParamAuto, whose mask 0x7FFF clears bit 15 when ANDed with
     * a value.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber) && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    /**
     * Inverse of getParamMaskValueByCommandKey: 0x7FFF gives the SetParamAuto key and 0x8000 the
     * SetParamManual key, both as toString keys rather than display names.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
            return "";
        if (paramValue == MASK_MODE_AUTO) {
            return ChannelCommandType.SetParamAuto.toString();
        } else if (paramValue == MASK_MODE_MANUAL) {
            return ChannelCommandType.SetParamManual.toString();
        }
        return "";
    }

    /**
     * A new empty list on each call, so this device reports no energy monitor blocks.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> data = new ArrayList<>();
        return data;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Returns null, so callers must handle the absence of a display-mode parameter.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getTextForNotifyUserParamsChangedIfNecessary(Collection<ControllersParameter> params, Map<Integer, Integer> paramsNewValues, Collection<Channel> channels) {
        return "";
    }

    /**
     * Returns the same object it receives, with no conversion.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Returns the helper built when the instance was created, not a new one per call.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    /**
     * Delegates to isOutChannel, which is false for every number, so no channel reports a daily
     * average.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * The mode is ignored; the answer depends only on the channel number.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * The channel collection is ignored; only the number is tested.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        if (modeKey == null)
            return "";
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    private byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    /**
     * Returns 8 whatever the parameters, controller type or channel. 8 is the last code in
     * SENSOR_TYPES.
     */
    private static byte getSensorType(Collection<ControllersParameter> params, int controllerTypeNumber, int channelNumberBid) {
        return 8;
    }

    /**
     * Numbers 0–10 are inputs: the four counter word pairs and the three sensors. Channel 11 and
     * negative numbers are not. Many methods here use this as their filter, so a new input channel
     * must be added here as well.
     */
    public static boolean isInChannel(int chNumber) {
        return (chNumber == CH_NUMB_COUNTER1_SMALL_WORD) || (chNumber == CH_NUMB_COUNTER1_BIG_WORD)
                || (chNumber == CH_NUMB_COUNTER2_SMALL_WORD) || (chNumber == CH_NUMB_COUNTER2_BIG_WORD)
                || (chNumber == CH_NUMB_COUNTER1_CALC_SMALL_WORD) || (chNumber == CH_NUMB_COUNTER1_CALC_BIG_WORD)
                || (chNumber == CH_NUMB_COUNTER2_CALC_SMALL_WORD) || (chNumber == CH_NUMB_COUNTER2_CALC_BIG_WORD)
                || (chNumber == CH_NUMB_IN_SENSOR1) || (chNumber == CH_NUMB_IN_SENSOR2)
                || (chNumber == CH_NUMB_IN_SENSOR3);
    }

    /**
     * Returns false for every number. Out-channel paths in this class therefore give empty or
     * false results.
     */
    public static boolean isOutChannel(int chNumber) {
        return false;
    }
}
