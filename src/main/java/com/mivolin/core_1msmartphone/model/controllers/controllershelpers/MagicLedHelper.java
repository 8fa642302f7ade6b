/*
 * Fits one LED controller type into the app's generic controller-helper interface. The type has
 * three colour outputs (channels 0 to 2), an effect channel for each output (3 to 5), one effect
 * channel for all three together (6) and a virtual channel (7). Almost every method first reduces
 * the controller mode with ControllersParametersHelper.getModeBits and then branches on the
 * result. In three-dimmers mode each output and its effect are commanded separately; in RGB mode
 * red, green and blue travel together as one packed colour and only channel 6 carries an effect.
 * Channel values move between raw 0..255 model values, 0..100 UI values (factor 100/255) and
 * packed colours built by RgbHelper, and the convert* and statistics methods are the paths between
 * these scales. One shared instance holds the port and statistics helpers, and nothing else in the
 * class is mutable.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffect;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbEffectsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers every query through overrides of ControllerHelperBase. Integer.MIN_VALUE is the usual
 * "no value" result and an empty string the usual "no key" result, so callers must test for both
 * rather than use them as real values.
 */
public class MagicLedHelper extends ControllerHelperBase {

    private static final String TAG = "1m_" + "cRgbDimmerHelper";
    /**
     * Prefix for each log line written through MivoLinLogWriter by the effect converters; the
     * trailing space separates it from the method name that follows.
     */
    private static final String L_TAG = "cRgbDimmerHelper" + " ";
    /**
     * Built during construction from getPorts(), which returns a new empty list, so this helper
     * starts with no ports.
     */
    private PortHelper mPortHelper = new PortHelper(
            getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);
    /**
     * Statistics helper created with parameter number 5 (PARAM_NUMB_STATISTICS) and handed out
     * unchanged by getStatisticHelper().
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * Channel numbers 0..2 are the colour outputs, 3..5 carry an effect for each of those outputs,
     * and 6 carries one effect for all three together; isOutChannel accepts exactly 0..6.
     */
    public static final int CH_NUMB_RED = 0;
    public static final int CH_NUMB_GREEN = 1;
    public static final int CH_NUMB_BLUE = 2;
    public static final int CH_NUMB_EFFECT_CH1 = 3;
    public static final int CH_NUMB_EFFECT_CH2 = 4;
    public static final int CH_NUMB_EFFECT_CH3 = 5;
    public static final int CH_NUMB_EFFECT_RGB = 6;
    /**
     * Number 7 is not an out channel; it is only reported by getNumberOfComplexVirtualChannel().
     */
    public static final int CH_NUMB_VIRTUAL = 7;
    /**
     * Parameter numbers 0..4 are non-negative. The name, display-colour and visibility numbers use
     * -5..-13 and the speech-tag numbers -101..-109, so none of them collides with 0..4. Only the
     * visibility numbers and PARAM_NUMB_MODE_TYPE are read in this class.
     */
    public static final int PARAM_NUMB_MODE_TYPE = 0;
    public static final int PARAM_NUMB_RED_INIT_VALUE = 1;
    public static final int PARAM_NUMB_GREEN_INIT_VALUE = 2;
    public static final int PARAM_NUMB_BLUE_INIT_VALUE = 3;
    public static final int PARAM_NUMB_TYPE = 4;
    public static final int PARAM_NUMB_RED_NAME = -5;
    public static final int PARAM_NUMB_GREEN_NAME = -6;
    public static final int PARAM_NUMB_BLUE_NAME = -7;
    public static final int PARAM_NUMB_RED_DISPLAY_COLOR = -8;
    public static final int PARAM_NUMB_GREEN_DISPLAY_COLOR = -9;
    public static final int PARAM_NUMB_BLUE_DISPLAY_COLOR = -10;
    public static final int PARAM_NUMB_RED_VISIBILITY = -11;
    public static final int PARAM_NUMB_GREEN_VISIBILITY = -12;
    public static final int PARAM_NUMB_BLUE_VISIBILITY = -13;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE = -107;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE = -108;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE = -109;
    /**
     * Compared against the byte returned by getModeBits; getModes() reports exactly these two
     * values, cast to byte.
     */
    public static final int MODE_THREE_DIMMERS = 0x00;
    public static final int MODE_RGB = 0x01;
    /**
     * Mode byte of every out channel; getModeOfOutChannel() returns the same 0.
     */
    public static final byte MODE_CH_OUT_VALUE = 0x00;
    /**
     * Stored type-parameter values and their list indexes. Both pairs are 0 and 1, and the two
     * mapping methods below translate between them with RGB as the fallback.
     */
    private static final int TYPE_RGB = 0;
    private static final int TYPE_GRB = 1;
    private static final int TYPE_INDEX_RGB = 0;
    private static final int TYPE_INDEX_GRB = 1;
    /**
     * Raw model range of a colour channel, enforced by the int overload of
     * isValueCorrectOfChannel.
     */
    public static final int CH_MIN_VALUE = 0;
    public static final int CH_MAX_VALUE = 255;
    /**
     * UI range of a colour channel is 0..100; the string overload of isValueCorrectOfChannel
     * checks against this bound, not 255.
     */
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;
    public static final int CH_VALUE_RATIO = 1;
    /**
     * Model-to-UI factor 100/255, about 0.392. The reverse factor CH_VALUE_RATIO /
     * CH_VALUE_RATIO_FOR_DISPLAY is computed in float and equals 2.55, so UI 40 maps to about 102
     * and model 255 to about 100.
     */
    public static final float CH_VALUE_RATIO_FOR_DISPLAY = ((float) CH_MAX_VALUE_FOR_DISPLAY) / 255;
    public static final int CH_VALUE_STEPS = 255;
    /**
     * All default components are zero. Color.rgb always sets full alpha, so
     * DEFAULT_VALUE_RGB_COLOR is opaque black, 0xFF000000.
     */
    private static final int DEFAULT_VALUE_RED = 0x00;
    private static final int DEFAULT_VALUE_GREEN = 0x00;
    private static final int DEFAULT_VALUE_BLUE = 0x00;
    public static final int DEFAULT_VALUE_RGB_COLOR = Color.rgb(DEFAULT_VALUE_RED, DEFAULT_VALUE_GREEN, DEFAULT_VALUE_BLUE);
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Created lazily by getInstance(); the private constructor keeps it the only instance.
     */
    private static MagicLedHelper instance;

    private MagicLedHelper() {
    }

    /**
     * Synchronized so that two threads calling for the first time cannot create two instances,
     * each with its own port and statistics helper.
     */
    public static synchronized MagicLedHelper getInstance() {
        if (instance == null) {
            instance = new MagicLedHelper();
        }

        return instance;
    }

    /**
     * Reads the type titles from resources on every call and wraps them in a new modifiable
     * ArrayList, so callers may change the list without affecting later calls.
     */
    public static ArrayList<String> getTypesTitles() {
        return new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.magic_led_types)));
    }

    /**
     * Maps a stored type value to its list index. Value 1 (GRB) gives index 1; every other value,
     * unknown ones included, gives index 0 (RGB).
     */
    public static int getIndexOfTypeByParamValue(int paramValue) {
        int result = TYPE_INDEX_RGB;

        if (paramValue == TYPE_GRB) {
            result = TYPE_INDEX_GRB;
        }

        return result;
    }

    /**
     * Reverse of getIndexOfTypeByParamValue: index 0 gives value 0 and index 1 gives value 1. Any
     * other index, e.g. 5, keeps the default from getDefaultValueParamType(), which is 0.
     */
    public static int getParamTypeValueByTypeIndex(int indexOfType) {
        int result = getDefaultValueParamType();

        switch (indexOfType) {
            case TYPE_INDEX_RGB:
                result = TYPE_RGB;
                break;
            case TYPE_INDEX_GRB:
                result = TYPE_GRB;
                break;
        }

        return result;
    }

    public static int getDefaultValueParamType() {
        return TYPE_RGB;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter visibilityParam = null;

        switch (channelNumber) {
            case CH_NUMB_RED:
                visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RED_VISIBILITY, params);
                break;
            case CH_NUMB_GREEN:
                visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_GREEN_VISIBILITY, params);
                break;
            case CH_NUMB_BLUE:
                visibilityParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_BLUE_VISIBILITY, params);
                break;
        }

        return visibilityParam == null || visibilityParam.getValue() == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String nameForBaseMode, String nameForEcoMode, ArrayList<String> channelsNames, int type) {
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet();
        result.add(ChannelCommandType.OutSetValue.toString());
        result.add(ChannelCommandType.OutSetVariant.toString());
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        switch (channel.getNumber()) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                result.add(ChannelCommandType.OutSetValue.toString());
                break;
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_RGB:
                result.add(ChannelCommandType.OutSetVariant.toString());
                break;
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutSetValue.toString());
        result.add(ChannelCommandType.OutSetVariant.toString());
        result.add(ChannelCommandType.OutComfort.toString());

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if (ControllersParametersHelper.getModeBits(controllerType) == MODE_RGB) {
            result.add(ChannelCommandType.OutSetValue.toString());
        }

        return result;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB) {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                return ChannelCommandType.OutSetValue.getName();
            } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                return ChannelCommandType.OutComfort.getName();
            } else if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                return AppCore.getContext().getString(R.string.rgb_effect);
            }
        }

        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        byte mode = ControllersParametersHelper.getModeBits(controllerMode);

        if (mode == MODE_THREE_DIMMERS) {
            if ((channel.getNumber() == CH_NUMB_RED) ||
                    (channel.getNumber() == CH_NUMB_GREEN) ||
                    (channel.getNumber() == CH_NUMB_BLUE)) {
                result.add(ChannelCommandType.OutSetValue.toString());
            } else if ((channel.getNumber() == CH_NUMB_EFFECT_CH1) ||
                    (channel.getNumber() == CH_NUMB_EFFECT_CH2) ||
                    (channel.getNumber() == CH_NUMB_EFFECT_CH3)) {
                result.add(ChannelCommandType.OutSetVariant.toString());
            }
        } else {
            if (mode == MODE_RGB) {
                if (channel.getNumber() == CH_NUMB_EFFECT_RGB) {
                    result.add(ChannelCommandType.OutSetVariant.toString());
                }
            }
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_RED);
        result.add(CH_NUMB_GREEN);
        result.add(CH_NUMB_BLUE);
        result.add(CH_NUMB_EFFECT_CH1);
        result.add(CH_NUMB_EFFECT_CH2);
        result.add(CH_NUMB_EFFECT_CH3);
        result.add(CH_NUMB_EFFECT_RGB);

        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        int result = Integer.MIN_VALUE;

        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB) {
                result = getRgbColor(channelsValues);
            }
        }

        return result;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Reads channels 0..2 from the list, counting a missing channel as 0. An empty list therefore
     * still yields the colour RgbHelper.getRgbColorForDisplay builds for 0, 0, 0.
     */
    public static int getColor(ArrayList<Channel> channels) {
        Channel redChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_RED);
        int valueRed = redChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(redChannel);

        Channel greenChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_GREEN);
        int valueGreen = greenChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(greenChannel);

        Channel blueChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_BLUE);
        int valueBlue = blueChannel == null ? 0 : ChannelsHelper.getChannelValueAsInteger(blueChannel);

        return RgbHelper.getRgbColorForDisplay(valueRed, valueGreen, valueBlue);
    }

    /**
     * Same packing as getColor, but from a number-to-value map. Absent entries (null from get)
     * become 0, so {0: 255} packs as 255, 0, 0.
     */
    private static int getRgbColor(Map<Integer, Integer> channelsValues) {
        Integer redValue = channelsValues.get(CH_NUMB_RED);
        redValue = redValue == null ? 0 : redValue;

        Integer greenValue = channelsValues.get(CH_NUMB_GREEN);
        greenValue = greenValue == null ? 0 : greenValue;

        Integer blueValue = channelsValues.get(CH_NUMB_BLUE);
        blueValue = blueValue == null ? 0 : blueValue;

        return RgbHelper.getRgbColorForDisplay(redValue, greenValue, blueValue);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        String result = "";

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        int modeNumber = getModeNumberByModeByte(modeType);

        ArrayList<String> states = new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.rgb_mode)));

        result = states.get(modeNumber);

        return result;
    }

    /**
     * Returns 1 for MODE_RGB and 0 for every other mode byte; the result is used as an index into
     * the rgb_mode string array.
     */
    private static int getModeNumberByModeByte(byte modeCode) {
        byte modeType = ControllersParametersHelper.getModeBits(modeCode);

        int result;

        switch (modeType) {
            case MODE_RGB:
                result = 1;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                result.add(CH_NUMB_RED);
                result.add(CH_NUMB_GREEN);
                result.add(CH_NUMB_BLUE);
                result.add(CH_NUMB_EFFECT_CH1);
                result.add(CH_NUMB_EFFECT_CH2);
                result.add(CH_NUMB_EFFECT_CH3);
                break;
            case MODE_RGB:
                result.add(CH_NUMB_EFFECT_RGB);
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                result.add(CH_NUMB_RED);
                result.add(CH_NUMB_GREEN);
                result.add(CH_NUMB_BLUE);
                result.add(CH_NUMB_EFFECT_CH1);
                result.add(CH_NUMB_EFFECT_CH2);
                result.add(CH_NUMB_EFFECT_CH3);
                break;
            case MODE_RGB:
                result.add(CH_NUMB_EFFECT_RGB);
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> result = new HashMap<>();

        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB) {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                result.put(CH_NUMB_RED, Color.red(commandValue));
                result.put(CH_NUMB_GREEN, Color.green(commandValue));
                result.put(CH_NUMB_BLUE, Color.blue(commandValue));
            }
        }

        return result;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>(getStatesOfRgbMode());
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states;

        if (ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB) {
            states = getStatesOfRgbMode();
        } else {
            states = new LinkedHashSet<>();
        }

        return states;
    }

    private static LinkedHashSet<String> getStatesOfRgbMode() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ControllerState.Value.getKey());
        result.add(ControllerState.On.getKey());
        result.add(ControllerState.Off.getKey());
        result.add(ControllerState.Variant.getKey());
        return result;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        if ((channelNumber == CH_NUMB_RED) ||
                (channelNumber == CH_NUMB_GREEN) ||
                (channelNumber == CH_NUMB_BLUE)) {
            result.add(ChannelState.OutSetValue.getKey());
        }

        return result;
    }

    @Override
    public Set<Byte> getModes() {
        Set<Byte> result = new HashSet<>();

        result.add((byte) MODE_THREE_DIMMERS);
        result.add((byte) MODE_RGB);

        return result;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(getModeOfOutChannel());
        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * Mode byte for out channels; the in-channel counterpart below returns -1.
     */
    private static byte getModeOfOutChannel() {
        return 0;
    }

    private static byte getModeOfInChannel() {
        return -1;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        int result = Integer.MIN_VALUE;
        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    result = channelValue;
                } else if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                    result = channelValue;
                }
                break;
            case MODE_RGB:

                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    // The brightness percentage is read once from the whole packed value before a
                    // component is picked, so all three colour channels are scaled by the same
                    // percentage.
                    int brightnessPercentage = RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(channelValue);

                    // Reset to 0 so that a channel number outside 0..2 scales a zero component
                    // instead of the MIN_VALUE start value.
                    result = 0;

                    switch (channelNumber) {
                        case CH_NUMB_RED:
                            result = Color.red(channelValue);
                            break;
                        case CH_NUMB_GREEN:
                            result = Color.green(channelValue);
                            break;
                        case CH_NUMB_BLUE:
                            result = Color.blue(channelValue);
                            break;
                    }

                    result = RgbHelper.getColorForDisplay(result, brightnessPercentage);

                    // Only blue gets this extra step: its scaled value is repacked together with
                    // the brightness by createDataOfBlueColorByRgbColorAndBrightness. The
                    // brightness is cast to byte first, so only its low 8 bits are passed.
                    if (channelNumber == CH_NUMB_BLUE) {
                        result = RgbHelper.createDataOfBlueColorByRgbColorAndBrightness(result, (byte) brightnessPercentage);
                    }
                } else if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                    // Channel 6 is decoded with the RGB effect table and 3..5 with the
                    // single-channel table; any other channel keeps the value.
                    switch (channelNumber) {
                        case CH_NUMB_EFFECT_RGB:
                            result = getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false);
                            break;
                        case CH_NUMB_EFFECT_CH1:
                        case CH_NUMB_EFFECT_CH2:
                        case CH_NUMB_EFFECT_CH3:
                            result = getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true);
                            break;
                        default:
                            result = channelValue;
                            break;
                    }
                }

                break;
        }

        return result;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true);
            case CH_NUMB_EFFECT_RGB:
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false);
            default:
                return channelValue;
        }
    }

    /**
     * For OutSetVariant, channelValue is an effect index, looked up in the single-channel or RGB
     * effect table. The index is then re-encoded together with a flag telling whether the effect
     * is anything other than the "absent" entry; the third argument is always true here. Any other
     * key returns channelValue unchanged.
     */
    private int getChannelValueByCommandKeyAndChannelValue_ChannelEffect(String commandKey, int channelValue, boolean singleChannelMode) {
        int result = channelValue;

        if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
            RgbEffect effect = singleChannelMode ?
                    RgbEffectsHelper.getEffectByIndex_SingleChannel(channelValue) : RgbEffectsHelper.getEffectByIndex_Rgb(channelValue);

            boolean isPresent = !effect.isAbsent();

            result = singleChannelMode ?
                    RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(channelValue, isPresent, true) :
                    RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(channelValue, isPresent, true);
        }

        return result;
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        return ControllersParametersHelper.getModeBits(mode) == MODE_RGB &&
                commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        if ((ControllersParametersHelper.getModeBits(controllerMode) == MODE_RGB) &&
                (channelsValues != null && channelsValues.size() == 3)) {
            int red = channelsValues.get(0);
            int green = channelsValues.get(1);
            int blue = channelsValues.get(2);

            return RgbHelper.getRgbColorForDisplay(red, green, blue);
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        String result = "";

        Integer valueRed = channelsValues.get(CH_NUMB_RED);
        Integer valueGreen = channelsValues.get(CH_NUMB_GREEN);
        Integer valueBlue = channelsValues.get(CH_NUMB_BLUE);

        if (valueRed != null && valueGreen != null && valueBlue != null) {
            result = ChannelCommandType.OutSetValue.toString();
        }

        return result;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode,
                                              int channelNumber,
                                              int channelValue,
                                              Collection<Channel> channels) {
        String result = "";

        if (isOutChannel(channelNumber)) {
            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    result = ChannelCommandType.OutSetValue.toString();
                    break;
                case CH_NUMB_EFFECT_CH1:
                case CH_NUMB_EFFECT_CH2:
                case CH_NUMB_EFFECT_CH3:
                case CH_NUMB_EFFECT_RGB:
                    result = ChannelCommandType.OutSetVariant.toString();
                    break;
            }
        } else if (isInChannel(channelNumber)) {
            if (channelValue == 0) {
                result = ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                result = ChannelCommandType.InActive.toString();
            }
        }

        return result;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_RED, true);
        result.put(CH_NUMB_GREEN, true);
        result.put(CH_NUMB_BLUE, true);
        result.put(CH_NUMB_EFFECT_CH1, false);
        result.put(CH_NUMB_EFFECT_CH2, false);
        result.put(CH_NUMB_EFFECT_CH3, false);
        result.put(CH_NUMB_EFFECT_RGB, false);
        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightness);
    }

    /**
     * In RGB mode with all three colour values present, brightness comes from
     * RgbHelper.getMaxBrightnessOfChannels over those values. In RGB mode with any colour missing,
     * and in every other mode, brightness is 100 (CH_MAX_VALUE_FOR_DISPLAY).
     */
    private static int getBrightnessByMode(int mode, Map<Integer, Integer> channelsValues) {
        int brightness;

        switch (ControllersParametersHelper.getModeBits(mode)) {
            case MODE_RGB:
                Integer valueRed = channelsValues.get(CH_NUMB_RED);
                Integer valueGreen = channelsValues.get(CH_NUMB_GREEN);
                Integer valueBlue = channelsValues.get(CH_NUMB_BLUE);

                if ((valueRed != null) && (valueGreen != null) && (valueBlue != null)) {
                    brightness = RgbHelper.getMaxBrightnessOfChannels(valueRed, valueGreen, valueBlue);
                } else {
                    brightness = CH_MAX_VALUE_FOR_DISPLAY;
                }
                break;
            default:
                brightness = CH_MAX_VALUE_FOR_DISPLAY;
                break;
        }

        return brightness;
    }

    /**
     * Fixes the brightness at 100 whatever the mode or values, so only the 100/255 scale is
     * applied.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiWithoutBrightnessFactor(Map<Integer, Integer> channelsValues) {
        int brightness = CH_MAX_VALUE_FOR_DISPLAY;

        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightness);
    }


    /**
     * Keeps the input's key order. Channels 0..2 are scaled by 100/255 with the given brightness,
     * except that Integer.MIN_VALUE skips scaling and then becomes 0 through the clamp. Other
     * channels are copied as they are, null values included.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiByBrightnessFactor(Map<Integer, Integer> channelsValues, int brightnessFactor) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (int number : channelsValues.keySet()) {
            if ((number == CH_NUMB_RED) || (number == CH_NUMB_GREEN) || (number == CH_NUMB_BLUE)) {
                int brightness = getBrightnessByChannelNumber(number, brightnessFactor);

                int convertedValue = channelsValues.get(number);

                // The Integer from the map is unboxed here, so numbers are compared, not object
                // references.
                if (channelsValues.get(number) != Integer.MIN_VALUE) {
                    convertedValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(number), brightness);
                }

                // Clamp: any negative result, including the unscaled MIN_VALUE sentinel, becomes
                // 0.
                convertedValue = convertedValue > 0 ? convertedValue : 0;
                result.put(number, convertedValue);
            } else {
                result.put(number, channelsValues.get(number));
            }
        }

        return result;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> result = new HashMap<>();

        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        for (int number : channelsValues.keySet()) {
            if ((number == CH_NUMB_RED) || (number == CH_NUMB_GREEN) || (number == CH_NUMB_BLUE)) {
                int brightnessOfChannel = getBrightnessByChannelNumber(number, brightness);

                int convertedValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO / CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(number), brightnessOfChannel);
                convertedValue = convertedValue > 0 ? convertedValue : 0;
                result.put(number, convertedValue);
            } else {
                result.put(number, channelsValues.get(number));
            }
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        for (int number : channelsValues.keySet()) {
            if ((number == CH_NUMB_RED) || (number == CH_NUMB_GREEN) || (number == CH_NUMB_BLUE)) {
                int brightnessOfChannel = getBrightnessByChannelNumber(number, brightness);

                int convertedValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(number), brightnessOfChannel);
                convertedValue = convertedValue > 0 ? convertedValue : 0;
                result.put(number, convertedValue);
            } else {
                result.put(number, channelsValues.get(number));
            }
        }

        return result;
    }

    /**
     * Returns brightness unchanged for every channel number, since both branches of the
     * conditional yield the same value.
     */
    private static int getBrightnessByChannelNumber(int channelNumber, int brightness) {

        return (channelNumber == CH_NUMB_RED) ||
                (channelNumber == CH_NUMB_GREEN) ||
                (channelNumber == CH_NUMB_BLUE) ?
                brightness :
                brightness;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        String result = "";

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                switch (channelNumber) {
                    case CH_NUMB_RED:
                    case CH_NUMB_GREEN:
                    case CH_NUMB_BLUE:
                        result = convertChannelValueFromModelToUi_ThreeDimmers(channelValue);
                        break;
                    case CH_NUMB_EFFECT_CH1:
                    case CH_NUMB_EFFECT_CH2:
                    case CH_NUMB_EFFECT_CH3:
                        result = RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                        break;
                }
                break;
            case MODE_RGB:
                switch (channelNumber) {
                    case CH_NUMB_EFFECT_RGB:
                        result = RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                        break;
                }
                break;
        }

        return result;
    }

    /**
     * Removes brightness from the model value with getColorWithoutBrightness, then scales by
     * 100/255 through convertValueWithFactor. A component of 255 left after the first step becomes
     * about 100, depending on how that helper rounds.
     */
    private static String convertChannelValueFromModelToUi_ThreeDimmers(int valueFromModel) {
        return String.valueOf(
                ChannelsHelper.convertValueWithFactor(
                        CH_VALUE_RATIO_FOR_DISPLAY,
                        RgbHelper.getColorWithoutBrightness(valueFromModel)));
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        int result = Integer.MIN_VALUE;

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                result = convertChannelValueFromUiToModel_ThreeDimmers(channelValue);
                break;
        }
        return result;
    }

    /**
     * Text that is not an integer, an empty string included, leaves intValue at 0, which scales to
     * 0. Otherwise the number is multiplied by 2.55, so "40" becomes about 102.
     */
    private static int convertChannelValueFromUiToModel_ThreeDimmers(String valueFromUi) {
        int intValue = 0;

        try {
            intValue = Integer.parseInt(valueFromUi);
        } catch (Exception ignored) {
        }

        return ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO / CH_VALUE_RATIO_FOR_DISPLAY, intValue);
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean result = true;

        switch (channelNumber) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                result = ((channelValue >= CH_MIN_VALUE) && (channelValue <= CH_MAX_VALUE)) ? true : false;
                break;
        }

        return result;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        boolean isCorrect = true;

        switch (channelNumber) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                if ((!channelValueString.equals("")) &&
                        (!channelValueString.equals(String.valueOf(Integer.MIN_VALUE))) &&
                        (!StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY))) {
                    isCorrect = false;
                }
                break;
        }

        return isCorrect;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode) != MODE_RGB;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                return getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
        }

        return "";
    }

    /**
     * An out channel whose type ChannelsHelper reports as impulse has OutSetValue as its one
     * command; any other channel gets an empty key. The channel is dereferenced, so it must not be
     * null.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(Channel channel) {
        String result = "";

        if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            result = ChannelCommandType.OutSetValue.toString();
        }

        return result;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllerParam, String commandKey) {
        return "";
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> result = new HashMap<>();

        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        for (int number : channelsValues.keySet()) {
            if ((number == CH_NUMB_RED) || (number == CH_NUMB_GREEN) || (number == CH_NUMB_BLUE)) {
                int brightnessOfChannel = getBrightnessByChannelNumber(number, brightness);

                int convertedValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO / CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(number), brightnessOfChannel);
                convertedValue = convertedValue > 0 ? convertedValue : 0;
                result.put(number, convertedValue);
            } else {
                result.put(number, channelsValues.get(number));
            }
        }

        return result;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        LinkedHashMap<String, String> result;

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                result = convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                break;
            case MODE_RGB:
                if (channelNumber == CH_NUMB_EFFECT_RGB) {
                    result = convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                } else {
                    result = new LinkedHashMap<>();
                }
                break;
            default:
                result = new LinkedHashMap<>();
                break;
        }

        return result;
    }

    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        LinkedHashMap<String, String> result;

        byte modeType = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeType) {
            case MODE_THREE_DIMMERS:
                result = convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                break;
            case MODE_RGB:
                if (channelNumber == CH_NUMB_EFFECT_RGB) {
                    result = convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                } else {
                    result = new LinkedHashMap<>();
                }
                break;
            default:
                result = new LinkedHashMap<>();
                break;
        }

        return result;
    }


    /**
     * Accepts only effect channels 3..6. Channel 6 uses the RGB table and the others the
     * single-channel table. If the map has no allowable-value list for the channel, the result is
     * empty.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_SingleChannel(
            int channelNumber,
            LinkedHashMap<String, Integer> variantsValue,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {

        if ((channelNumber == CH_NUMB_EFFECT_CH1) ||
                (channelNumber == CH_NUMB_EFFECT_CH2) ||
                (channelNumber == CH_NUMB_EFFECT_CH3) ||
                (channelNumber == CH_NUMB_EFFECT_RGB)) {

            boolean isSingleChannel = channelNumber == CH_NUMB_EFFECT_RGB ? false : true;

            ArrayList<ChannelAllowableValue> avalueOfChannelEffect = allowableValues.get(channelNumber);

            if (avalueOfChannelEffect != null) {
                return convertVariantsValueOfActionFromModelToUi_Effect(variantsValue, avalueOfChannelEffect, isSingleChannel);
            } else {
                return new LinkedHashMap<>();
            }
        }

        return new LinkedHashMap<>();
    }

    /**
     * Mirror of the action version for clauses, with the same channel filter and table choice.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_SingleChannel(
            int channelNumber,
            LinkedHashMap<String, Integer> values,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {

        if ((channelNumber == CH_NUMB_EFFECT_CH1) ||
                (channelNumber == CH_NUMB_EFFECT_CH2) ||
                (channelNumber == CH_NUMB_EFFECT_CH3) ||
                (channelNumber == CH_NUMB_EFFECT_RGB)) {

            boolean isSingleChannel = channelNumber == CH_NUMB_EFFECT_RGB ? false : true;

            ArrayList<ChannelAllowableValue> avalueOfChannelEffect = allowableValues.get(channelNumber);

            if (avalueOfChannelEffect != null) {
                return convertVariantsValueOfClauseFromModelToUi_Effect(values, avalueOfChannelEffect, isSingleChannel);
            } else {
                return new LinkedHashMap<>();
            }
        }

        return new LinkedHashMap<>();
    }

    /**
     * For each owner id, the stored number is a position in the allowable-value list. That
     * position gives an entry whose valueStr is parsed as an effect index, and the index gives the
     * effect whose title is stored under the same owner id. An owner is skipped with a log line
     * when its position is null, matches no entry, or its valueStr is not an integer. An undefined
     * effect is skipped without a log. Input order is kept.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_Effect(final LinkedHashMap<String, Integer> data,
                                                                                           final ArrayList<ChannelAllowableValue> allowableValues,
                                                                                           boolean singleChannelMode) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (String ownerId : data.keySet()) {
            Integer curEffectPosition = data.get(ownerId);

            if (curEffectPosition == null) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(allowableValues, curEffectPosition);

            if (value == null) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            Integer effectNumber;

            try {
                // Integer.parseInt also throws on a null valueStr, so a missing string ends in the
                // same logged skip.
                effectNumber = Integer.parseInt(value.valueStr);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, Exception = " + e + ", value.valueStr = " + value.valueStr);
                continue;
            }

            RgbEffect effect = singleChannelMode ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectNumber) : RgbEffectsHelper.getEffectByIndex_Rgb(effectNumber);

            // Undefined effects produce no entry, so the result can hold fewer owners than the
            // input.
            if (effect.isUndefined()) {
                continue;
            }

            result.put(ownerId, effect.getTitle());
        }

        return result;
    }

    /**
     * Same steps as the action version, with log lines naming the clause method.
     */
    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Effect(final LinkedHashMap<String, Integer> data,
                                                                                           final ArrayList<ChannelAllowableValue> allowableValues,
                                                                                           boolean singleChannelMode) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        for (String ownerId : data.keySet()) {
            Integer curEffectPosition = data.get(ownerId);

            if (curEffectPosition == null) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(allowableValues, curEffectPosition);

            if (value == null) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            Integer effectNumber;

            try {
                effectNumber = Integer.parseInt(value.valueStr);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(L_TAG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, Exception = " + e + ", value.valueStr = " + value.valueStr);
                continue;
            }

            RgbEffect effect = singleChannelMode ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectNumber) : RgbEffectsHelper.getEffectByIndex_Rgb(effectNumber);

            if (effect.isUndefined()) {
                continue;
            }

            result.put(ownerId, effect.getTitle());
        }

        return result;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        boolean result = true;

        switch (ControllersParametersHelper.getModeBits(controllerMode)) {
            case MODE_RGB:
                if ((channelNumber != CH_NUMB_EFFECT_RGB) && !isInChannel(channelNumber)) {
                    result = false;
                }
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    /**
     * Same packing as getRgbColor, used for the RGB statistics row; absent colours count as 0.
     */
    private static int getRgbColor_ByteChannelsNumbers(Map<Integer, Integer> valuesOfByteChannels) {
        Integer redValue = valuesOfByteChannels.get(CH_NUMB_RED);
        redValue = redValue == null ? 0 : redValue;

        Integer greenValue = valuesOfByteChannels.get(CH_NUMB_GREEN);
        greenValue = greenValue == null ? 0 : greenValue;

        Integer blueValue = valuesOfByteChannels.get(CH_NUMB_BLUE);
        blueValue = blueValue == null ? 0 : blueValue;

        return RgbHelper.getRgbColorForDisplay(redValue, greenValue, blueValue);
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return false;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        byte modeCode = -1;

        return modeCode;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_RED);
        result.add(CH_NUMB_GREEN);
        result.add(CH_NUMB_BLUE);
        if (FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            result.add(CH_NUMB_EFFECT_CH1);
            result.add(CH_NUMB_EFFECT_CH2);
            result.add(CH_NUMB_EFFECT_CH3);
            result.add(CH_NUMB_EFFECT_RGB);
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_RED);
        result.add(CH_NUMB_GREEN);
        result.add(CH_NUMB_BLUE);

        if (FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            switch (ControllersParametersHelper.getModeBits(controllerMode)) {
                case MODE_THREE_DIMMERS:
                    result.add(CH_NUMB_EFFECT_CH1);
                    result.add(CH_NUMB_EFFECT_CH2);
                    result.add(CH_NUMB_EFFECT_CH3);
                    break;
                case MODE_RGB:
                    result.add(CH_NUMB_EFFECT_RGB);
                    break;
            }
        }

        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(PARAM_NUMB_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_MODE_TYPE);

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result;

        switch (ControllersParametersHelper.getModeBits(mode)) {
            case MODE_THREE_DIMMERS:
                result = getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_ThreeDimmers(channels, channelsValues);
                break;
            case MODE_RGB:
                result = getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(channelsValues);
                break;
            default:
                result = new ArrayList<>();
                break;
        }

        return result;
    }

    /**
     * Walks every key of the value map, skipping null keys, in channels and null values. Each
     * value, effect channels included, is formatted with the three-dimmers colour formatter, which
     * removes brightness and scales by 100/255. The row name is the channel's name, or empty when
     * the channel is not in the collection.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_ThreeDimmers(Collection<Channel> channels, Map<Integer, Integer> outChannelsController) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (Integer number : outChannelsController.keySet()) {
            if ((number == null) || (MagicLedHelper.isInChannel(number))) {
                continue;
            }

            Integer channelValue = outChannelsController.get(number);

            if (channelValue == null) {
                continue;
            }

            String commandValue = convertChannelValueFromModelToUi_ThreeDimmers(channelValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, number);
            String channelName = channel == null ? "" : channel.getName();

            StatisticsEntityDataUi item = new StatisticsEntityDataUi(
                    channelName,
                    commandValue,
                    "",
                    number);

            result.add(item);
        }

        return result;
    }

    /**
     * Packs the colour channels into one colour, with missing ones as 0, and formats it with
     * StatisticsHelper.getValueForRgbAsString. The row has no name and CHANNEL_NUMBER_UNDEFINED as
     * its number, since it covers channels 0..2 together.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(Map<Integer, Integer> outChannelsController) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        int color = getRgbColor_ByteChannelsNumbers(outChannelsController);

        String commandValue = StatisticsHelper.getValueForRgbAsString(color);

        StatisticsEntityDataUi item = new StatisticsEntityDataUi(
                "",
                commandValue,
                "",
                ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);

        result.add(item);

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> modesForChannelsKeys) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            if (MagicLedHelper.isInChannel(channelNumber)) {
                int channelValue = channelsValues.get(channelNumber);

                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

                if (channel == null) {
                    continue;
                }

                Set<ChannelCommand_v2> commands = modesForChannelsKeys.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                        controller,
                        channel,
                        mode));

                String commandKeyOfControllerByChannelValue = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);

                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKeyOfControllerByChannelValue);
                String commandValue = command == null ? "" : command.getAlias();

                // Rows carry no date, and outNumber is the channel number itself.
                String commandDate = "";
                int outNumber = channelNumber;
                String commandName = channel.getName().equals("") ? getDefaultNameOfChannel(channelNumber) : channel.getName();
                StatisticsEntityDataUi statisticsEntityData = new StatisticsEntityDataUi(commandName, commandValue, commandDate, outNumber);

                result.add(statisticsEntityData);
            }
        }

        return result;
    }

    /**
     * Localized default names: one per colour, the shared effect string with suffix 1, 2 or 3 for
     * channels 3..5, and a separate string for channel 6. Any other number gives an empty string.
     */
    private static String getDefaultNameOfChannel(int channelNumber) {
        String result = "";

        switch (channelNumber) {
            case CH_NUMB_RED:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_red);
                break;
            case CH_NUMB_GREEN:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_green);
                break;
            case CH_NUMB_BLUE:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_blue);
                break;
            case CH_NUMB_EFFECT_CH1:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1";
                break;
            case CH_NUMB_EFFECT_CH2:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2";
                break;
            case CH_NUMB_EFFECT_CH3:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3";
                break;
            case CH_NUMB_EFFECT_RGB:
                result = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
                break;
        }

        return result;
    }

    @Override
    public String getParamMea(byte typeCode, int paramNumber) {
        return "";
    }
    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        return ports;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Exactly 0..6; the virtual channel 7 and any other number are not out channels. The instance
     * overloads below delegate here and ignore their extra arguments.
     */
    public static boolean isOutChannel(int channelNumber) {
        return ((channelNumber == CH_NUMB_RED) ||
                (channelNumber == CH_NUMB_GREEN) ||
                (channelNumber == CH_NUMB_BLUE) ||
                (channelNumber == CH_NUMB_EFFECT_CH1) ||
                (channelNumber == CH_NUMB_EFFECT_CH2) ||
                (channelNumber == CH_NUMB_EFFECT_CH3) ||
                (channelNumber == CH_NUMB_EFFECT_RGB));
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Returns false for every number, so no channel of this type counts as an in channel.
     */
    public static boolean isInChannel(int channelNumber) {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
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
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {

        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allChannels, int channelNumber, boolean shouldSetTypes) {
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int controllerMode, int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
                return getAllowableValuesOfChannel_Effect(channelNumber);
            case CH_NUMB_EFFECT_RGB:
                return getAllowableValuesOfRgb_Effect();
        }

        return new LinkedHashMap<>();
    }

    /**
     * Builds channel 6's list from RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb, one allowable
     * value per effect in that list.
     */
    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfRgb_Effect() {
        ArrayList<RgbEffect> effects = RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb();

        ArrayList<ChannelAllowableValue> avalue = getAllowableValuesOfChannel_Effect(CH_NUMB_EFFECT_RGB, effects);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<>();
        result.put(CH_NUMB_EFFECT_RGB, avalue);

        return result;
    }

    /**
     * Builds one effect channel's list from the single-channel effect list, keyed by that
     * channel's number.
     */
    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel_Effect(int channelNumber) {
        ArrayList<RgbEffect> effects = RgbEffectsHelper.getEffectsWithEffectAbsent_SingleChannel();

        ArrayList<ChannelAllowableValue> avalue = getAllowableValuesOfChannel_Effect(channelNumber, effects);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<>();
        result.put(channelNumber, avalue);

        return result;
    }

    /**
     * Creates one allowable value per effect, with position equal to the index (0, 1, 2, ...), a
     * key from createKeyForValue(channel, index) and the index as its text. Three effects on
     * channel 4 give positions 0..2 with texts "0", "1" and "2". Only the list's size is used, not
     * the effects themselves.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfChannel_Effect(int channelNumber, ArrayList<RgbEffect> effects) {
        ArrayList<ChannelAllowableValue> result = new ArrayList<>();

        int position = 0;
        for (int i = 0; i < effects.size(); i++) {
            String key = ChannelAllowableValueUtils.createKeyForValue(channelNumber, i);
            String title = String.valueOf(i);

            ChannelAllowableValue avalueItem = new ChannelAllowableValue(position, key, title);
            result.add(avalueItem);

            position++;
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(int controllerMode, LinkedHashMap<Integer, Integer> newChannelsValues) {
        LinkedHashMap<Integer, Integer> result;

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits) {
            case MODE_RGB:
                result = leftChannelsOfControllerByControllerModeOnly_Rgb(newChannelsValues);
                break;
            case MODE_THREE_DIMMERS:
                result = new LinkedHashMap<>();
                break;
            default:
                result = newChannelsValues;
                break;
        }

        return result;
    }

    /**
     * Copies entries for channels 0..2 with non-null values, in input order, and drops null keys,
     * null values and every other channel. For example, {0: 10, 3: 2, 1: null, 2: 30} becomes {0:
     * 10, 2: 30}.
     */
    private LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerModeOnly_Rgb(LinkedHashMap<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null) {
                continue;
            }

            if ((channelNumber != CH_NUMB_RED) &&
                    (channelNumber != CH_NUMB_GREEN) &&
                    (channelNumber != CH_NUMB_BLUE)) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);

            if (channelValue == null) {
                continue;
            }

            result.put(channelNumber, channelValue);
        }

        return result;
    }

    @Override
    public int convertChannelValueFromFromPackedScenarioToUnpacked(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        int result;

        byte modeBits = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeBits) {
            case MODE_RGB:
                result = convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(channelNumber, commandKey, channelValue);
                break;
            case MODE_THREE_DIMMERS:
                result = convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(channelNumber, commandKey, channelValue);
                break;
            default:
                result = channelValue;
                break;
        }

        return result;
    }

    /**
     * Three-dimmers mode: channels 3..5 with OutSetVariant go through the single-channel index
     * lookup, and everything else is unchanged.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(int channelNumber, String keyOfCommand, int value) {
        int result;

        switch (channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
                result = keyOfCommand.equals(ChannelCommandType.OutSetVariant.toString()) ? RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(value) : value;
                break;
            default:
                result = value;
                break;
        }

        return result;
    }

    /**
     * RGB mode: only channel 6 with OutSetVariant goes through the RGB index lookup, and
     * everything else is unchanged.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(int channelNumber, String keyOfCommand, int value) {
        int result;

        switch (channelNumber) {
            case CH_NUMB_EFFECT_RGB:
                result = keyOfCommand.equals(ChannelCommandType.OutSetVariant.toString()) ? RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_Rgb(value) : value;
                break;
            default:
                result = value;
                break;
        }

        return result;
    }
}
