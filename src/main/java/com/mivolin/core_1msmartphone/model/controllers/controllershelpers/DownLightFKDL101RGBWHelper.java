/*
 * Describes to the controller framework how one four-output light controller behaves in its two
 * modes: its channels, commands, states and statistics rows, and how values convert between the
 * 0..255 model range, the 0..100 display range and packed RGB colors. Mode-dependent methods
 * reduce the mode with ControllersParametersHelper.getModeBits and switch on MODE_DIMMERS or
 * MODE_RGB. Channels 0 to 3 carry output values, 4 to 8 effect selections, and 9 is virtual. In
 * RGB mode red, green and blue are set together by one color command, while OUT4 and effect
 * channels 7 and 8 stay separate. One lazily built instance holds the port, statistic and mode
 * helpers.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RgbDimmerModeHelper;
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
 * Implements the ControllerHelperBase callbacks for this controller; apart from the static
 * instance, its only state is the three helper fields created with the object.
 */
public class DownLightFKDL101RGBWHelper extends ControllerHelperBase {
    /**
     * Prefix of each log line written by the effect conversions when an entry is skipped.
     */
    private static final String TAG_LOG = "cDownLightFKDL101RGBWHelper ";
    private static final String TAG = "1m_cDownLightFKDL101RGBWHelper";

    // singleton start
    private static DownLightFKDL101RGBWHelper instance;

    /**
     * Lazily creates the one shared instance; synchronized so that two threads calling at the same
     * moment cannot each construct one.
     */
    public static synchronized DownLightFKDL101RGBWHelper getInstance() {
        if(instance == null) {
            instance = new DownLightFKDL101RGBWHelper();
        }

        return instance;
    }

    /**
     * Private so that getInstance() is the only way to obtain an object. The field initializers
     * run as part of this constructor, including the port helper's call to getPorts(), which only
     * creates an empty list and reads no field that might not be set yet.
     */
    private DownLightFKDL101RGBWHelper() {
    }
    // singleton end

    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
    /**
     * Built once with the singleton; getStatisticHelper() returns this same object on every call.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(5);
    /**
     * The first four arguments equal CH_NUMB_RED, CH_NUMB_GREEN, CH_NUMB_BLUE and CH_NUMB_OUT4,
     * and the last is the undefined channel number; getRgbDimmerModeHelper() hands out this one
     * object.
     */
    private RgbDimmerModeHelper mRgbDimmerModeHelper = new RgbDimmerModeHelper(0, 1, 2, 3, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);

    // parameters numbers
    public static final int PARAM_NUMB_MODE_TYPE = 0;

    /**
     * Parameters 1 to 4 follow PARAM_NUMB_MODE_TYPE (0), whose value
     * getSpeechTagsForNewChannelsValues reads to choose the mode. The negative numbers below come
     * in groups of four, in the order red, green, blue, OUT4, and are looked up with
     * ControllersParametersHelper.getParamByNumber.
     */
    public static final int PARAM_NUMB_RED_INIT_VALUE = 1;
    public static final int PARAM_NUMB_GREEN_INIT_VALUE = 2;
    public static final int PARAM_NUMB_BLUE_INIT_VALUE = 3;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE = 4;
    /**
     * Read by isChannelVisible; a channel is hidden only when its visibility parameter exists and
     * holds a value other than 1.
     */
    public static final int PARAM_NUMB_RED_VISIBILITY = -14;
    public static final int PARAM_NUMB_GREEN_VISIBILITY = -15;
    public static final int PARAM_NUMB_BLUE_VISIBILITY = -16;
    public static final int PARAM_NUMB_OUT4_VISIBILITY = -17;
    public static final int PARAM_NUMB_RED_NAME = -6;
    public static final int PARAM_NUMB_GREEN_NAME = -7;
    public static final int PARAM_NUMB_BLUE_NAME = -8;
    public static final int PARAM_NUMB_OUT4_NAME = -9;
    public static final int PARAM_NUMB_RED_DISPLAY_COLOR = -10;
    public static final int PARAM_NUMB_GREEN_DISPLAY_COLOR = -11;
    public static final int PARAM_NUMB_BLUE_DISPLAY_COLOR = -12;
    public static final int PARAM_NUMB_OUT4_DISPLAY_COLOR = -13;

    public static final int PARAM_NUMB_RED_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;

    /**
     * Looked up by the speech-tag builders at the end of the class; the title of the matching
     * parameter becomes the spoken prefix of the new value.
     */
    public static final int PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE = -109;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE = -110;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE = -111;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE = -112;
    // parameters numbers

    private static final int DEFAULT_VALUE_RED = 0;
    /**
     * Used for a missing red, green or blue value when getColor or getRgbColor_ByteChannelsNumbers
     * assembles a color.
     */
    private static final int DEFAULT_VALUE_GREEN = 0;
    private static final int DEFAULT_VALUE_BLUE = 0;
    private static final int DEFAULT_VALUE_OUT4 = 0;
    /**
     * Color.rgb sets alpha to 255, so this is opaque black built from the three zero defaults.
     */
    public static final int DEFAULT_VALUE_RGB_COLOR = Color.rgb(DEFAULT_VALUE_RED, DEFAULT_VALUE_GREEN, DEFAULT_VALUE_BLUE);

    // channels numbers
    public static final int CH_NUMB_RED = 0;
    /**
     * Numbers 0 to 3 are the value outputs with 0..255 in the model. Numbers 4 to 7 hold effect
     * selections, named "effect of channel" 1 to 4 by getDefaultNameOfChannel, and 8 holds the
     * effect of the combined RGB output. Number 9 is returned by getNumberOfComplexVirtualChannel
     * and is not an out channel.
     */
    public static final int CH_NUMB_GREEN = 1;
    public static final int CH_NUMB_BLUE = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_EFFECT_CH1 = 4;
    public static final int CH_NUMB_EFFECT_CH2 = 5;
    public static final int CH_NUMB_EFFECT_CH3 = 6;
    public static final int CH_NUMB_EFFECT_CH4 = 7;
    public static final int CH_NUMB_EFFECT_RGB = 8;
    public static final int CH_NUMB_VIRTUAL = 9;
    // channels numbers


    public static final int CH_VALUE_STEPS = 255;
    /**
     * Model range of the value outputs, checked by the int overload of isValueCorrectOfChannel.
     */
    public static final int CH_MIN_VALUE = 0;
    public static final int CH_MAX_VALUE = 255;
    public static final int CH_VALUE_RATIO = 1;

    /**
     * Model-to-display factor of about 0.392: a model value of 255 corresponds to 100 and 51 to
     * 20. The opposite direction uses the literal 2.55, which is 255/100.
     */
    public static final float CH_VALUE_RATIO_FOR_DISPLAY = 100.f / 255.f;
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;

    /**
     * Mode codes compared with the result of ControllersParametersHelper.getModeBits; any other
     * code takes the default branch of each switch.
     */
    public static final int MODE_DIMMERS = 0;
    public static final int MODE_RGB = 1;
    /**
     * The only mode an out channel can have; both getOutChannelsModes and getModeOfOutChannel
     * return it.
     */
    public static final byte MODE_CH_OUT_VALUE = 0;

    private static final int PARAM_NUMB_STATISTICS = 5;



    /**
     * True for value outputs 0 to 3 and effect channels 4 to 8. The virtual channel 9 and any
     * other number are not out channels.
     */
    public static boolean isOutChannel(int channelNumber) {
        if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4 ||
                channelNumber == CH_NUMB_EFFECT_CH1 || channelNumber == CH_NUMB_EFFECT_CH2 || channelNumber == CH_NUMB_EFFECT_CH3 ||
                channelNumber == CH_NUMB_EFFECT_CH4 || channelNumber == CH_NUMB_EFFECT_RGB) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Takes no channel argument, so its answer is the same for every channel number.
     */
    public static boolean isInChannel() {
        return false;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_VALUE;
    }

    private static byte getModeOfInChannel() {
        return -1;
    }

    /**
     * OUT4 is never scaled by the RGB brightness: it always gets 100, the full display brightness,
     * while red, green and blue get the brightness from getBrightnessByMode. Example: brightness
     * 40 gives 40 for red but 100 for OUT4.
     */
    private static int getBrightnessByChannelNumber(int channelNumber, int brightness) {
        return channelNumber == CH_NUMB_OUT4 ? 100 : brightness;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel 9 is the virtual channel; isChannelIndependent finds it through isVirtualChannel
        // and treats it as independent in every mode.
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Leaves channel types unchanged; this helper derives no types from parameters.
     */
    @Override
    public void updateChannelsTypeByParameters( Controller controller ) {
    }

    // is param visible functions start
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        // Only channels 0 to 3 have a visibility parameter. For any other channel param stays
        // null, and the channel counts as visible.
        ControllersParameter param = null;
        switch(channelNumber) {
            case CH_NUMB_RED:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RED_VISIBILITY, parameters);
                break;
            case CH_NUMB_GREEN:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_GREEN_VISIBILITY, parameters);
                break;
            case CH_NUMB_BLUE:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_BLUE_VISIBILITY, parameters);
                break;
            case CH_NUMB_OUT4:
                param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT4_VISIBILITY, parameters);
                break;
        }

        // Visible unless the parameter exists with a value other than 1: a missing parameter or
        // value 1 gives true, value 0 gives false.
        return !(param != null && param.getValue() != 1);
    }
    // is param visible functions end

    // statistic functions start
    @Override
    public StatisticHelper getStatisticHelper() {
        // Shares the one StatisticHelper created together with the singleton.
        return mStatisticHelper;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Outputs 0 to 3 are always listed; the five effect channels are added only for firmware
        // accepted by FirmwareHelper.isFirmwareWithRgbEffect. Example: firmware without effects
        // yields [0, 1, 2, 3], firmware with effects [0..8].
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(Integer.valueOf(0));
        channelsNumbers.add(Integer.valueOf(1));
        channelsNumbers.add(Integer.valueOf(2));
        channelsNumbers.add(Integer.valueOf(3));
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH1));
            channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH2));
            channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH3));
            channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH4));
            channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_RGB));
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode( int controllerMode, int firmwareVersion, Collection<ControllersParameter> params ) {
        // Like getChannelsNumbersOfStatistics but filtered by mode: dimmers mode adds effect
        // channels 4 to 7, RGB mode adds only 7 and the RGB effect 8, and any other mode adds
        // none. The params argument is not read.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(Integer.valueOf(0));
        channelsNumbers.add(Integer.valueOf(1));
        channelsNumbers.add(Integer.valueOf(2));
        channelsNumbers.add(Integer.valueOf(3));
        if(FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
            switch(modeCode) {
                case MODE_DIMMERS:
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH1));
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH2));
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH3));
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH4));
                    break;
                case MODE_RGB:
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_CH4));
                    channelsNumbers.add(Integer.valueOf(CH_NUMB_EFFECT_RGB));
                    break;
                default: break;
            }
        }

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Only parameter 0, the mode parameter, is recorded for statistics, whatever the firmware.
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(Integer.valueOf(0));

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode( int controllerMode, int firmwareVersion, Collection<ControllersParameter> params  ) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        // The same single parameter in every mode; none of the arguments is read.
        paramsNumbers.add(Integer.valueOf(0));

        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Walks the received in-channel values and builds one row per known channel, holding the
        // alias of the command the value maps to. Rows are added only when isInChannel() is true,
        // and a number missing from channels is skipped.
        ArrayList<StatisticsEntityDataUi> commandsForDisplay = new ArrayList<>();

        for(int index = 0; index < channelsValues.size(); ++index) {
            int channelNumber = channelsValues.keyAt(index);
            if(isInChannel()) {
                int channelValue = channelsValues.get(channelNumber);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if(channel != null) {
                    String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                    Set<ChannelCommand_v2> channelsCommands = commands.get(channelUniversalKey);
                    String commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
                    ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelsCommands, commandKey);
                    // A value with no matching command still yields a row, with an empty
                    // description.
                    String commandDescription = channelCommand == null ? "" : channelCommand.getAlias();
                    String channelName = channel.getName();
                    // An empty stored name falls back to the localized default name for that
                    // channel number.
                    if(channelName.equals("")) {
                        channelName = getDefaultNameOfChannel(channelNumber);
                    }

                    StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(channelName, commandDescription, "", channelNumber);
                    commandsForDisplay.add(statisticsEntityDataUi);
                }
            }
        }

        return commandsForDisplay;
    }

    /**
     * Localized names for channels 0 to 8. Effect channels 4 to 7 share one string with the digit
     * 1 to 4 appended; any other number gives an empty string.
     */
    private static String getDefaultNameOfChannel(int channelNumber) {
        switch(channelNumber) {
            case CH_NUMB_RED:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_red);
            case CH_NUMB_GREEN:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_green);
            case CH_NUMB_BLUE:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_blue);
            case CH_NUMB_OUT4:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_out4);
            case CH_NUMB_EFFECT_CH1:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 1";
            case CH_NUMB_EFFECT_CH2:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 2";
            case CH_NUMB_EFFECT_CH3:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 3";
            case CH_NUMB_EFFECT_CH4:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel) + " 4";
            case CH_NUMB_EFFECT_RGB:
                return AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
            default:
                return "";
        }
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels( String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands ) {
        // The mode arrives as a byte and is reduced to its mode bits; controllerKey, controller
        // and commands are not read. RGB mode reports one color row plus an OUT4 row, dimmers mode
        // one row per channel, and any other mode no rows.
        byte modeCode = ControllersParametersHelper.getModeBits(mode);
        switch(modeCode) {
            case MODE_RGB:
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(channels, channelsValues);
            case MODE_DIMMERS:
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(channels, channelsValues);
            default:
                return new ArrayList<>();
        }
    }

    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(Collection<Channel> channels, Map<Integer, Integer> channelsValues) {
        // The first row comes from red, green and blue combined into one color; a missing
        // component counts as 0.
        int controllerCommandValue = getRgbColor_ByteChannelsNumbers(channelsValues);
        String commandValueTypeStr = "";
        ArrayList<StatisticsEntityDataUi> commandsForDisplay = new ArrayList<>();
        String commandValueStr = StatisticsHelper.getValueForRgbAsString(controllerCommandValue);
        // The color row has no name and carries CHANNEL_NUMBER_UNDEFINED because it belongs to no
        // single channel.
        StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi("", commandValueStr, commandValueTypeStr, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);
        commandsForDisplay.add(statisticsEntityDataUi);
        // channelsValues must contain an OUT4 entry: the Integer is unboxed into an int, which
        // throws NullPointerException when the key is absent.
        int channelValue = channelsValues.get(CH_NUMB_OUT4);
        // OUT4 is shown as a 0..100 percentage, the same conversion as in dimmers mode.
        commandValueStr = convertChannelValueFromModelToUi_Dimmers(channelValue);
        Channel channelOfStatistic = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_OUT4);
        String channelName = channelOfStatistic == null ? "" : channelOfStatistic.getName();
        StatisticsEntityDataUi statisticsEntityDataUi2 = new StatisticsEntityDataUi(channelName, commandValueStr, commandValueTypeStr, CH_NUMB_OUT4);
        commandsForDisplay.add(statisticsEntityDataUi2);
        return commandsForDisplay;
    }

    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_Dimmers(Collection<Channel> channels, Map<Integer, Integer> channelsValues) {
        ArrayList<StatisticsEntityDataUi> commandsForDisplay = new ArrayList<>();
        // Each entry with a non-null key and value becomes one row, in the map's iteration order,
        // with its value shown through the dimmer percentage conversion.
        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber == null || isInChannel()) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);
            if(channelValue == null) {
                continue;
            }

            String commandValueStr = convertChannelValueFromModelToUi_Dimmers(channelValue);
            Channel channelOfStatistic = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // A channel that is not in channels still gets a row, with an empty name.
            String channelName = channelOfStatistic == null ? "" : channelOfStatistic.getName();
            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(channelName, commandValueStr, "", channelNumber);
            commandsForDisplay.add(statisticsEntityDataUi);
        }

        return commandsForDisplay;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary( StatisticsParsedData data ) {
        // Returns the same object unchanged; no channel values are converted for statistics.
        return data;
    }
    // statistic functions end

    // power monitor start
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitors; a new empty list is returned on each call.
        return new ArrayList<>();
    }
    // power monitor end

    // commands functions start
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // Only the RGB states are collected, because getStatesByMode gives dimmers mode no states.
        LinkedHashSet<String> allStates = new LinkedHashSet<>();
        allStates.addAll(getStatesOfRgbMode());

        return allStates;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode( int controllerMode ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_RGB:
                return getStatesOfRgbMode();
            default: return new LinkedHashSet<>();
        }
    }

    /**
     * The four controller states offered in RGB mode, in the order value, on, off, variant; a new
     * set is built on each call, so callers may change it.
     */
    private static LinkedHashSet<String> getStatesOfRgbMode() {
        LinkedHashSet<String> eventsOfControllerStates = new LinkedHashSet<>();
        eventsOfControllerStates.add(ControllerState.Value.getKey());
        eventsOfControllerStates.add(ControllerState.On.getKey());
        eventsOfControllerStates.add(ControllerState.Off.getKey());
        eventsOfControllerStates.add(ControllerState.Variant.getKey());

        return eventsOfControllerStates;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode( int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params ) {
        // channelMode does not change the result; this delegates to the mode-level method.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode( int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params ) {
        // controllerMode, channels and params are not read: OUT4 gets on, off and set-value
        // states, effect channel 7 gets set-variant, and every other channel gets none.
        LinkedHashSet<String> statesOfChannel = new LinkedHashSet<>();
        switch(channelNumber) {
            case CH_NUMB_OUT4:
                statesOfChannel.add(ChannelState.OutOn.getKey());
                statesOfChannel.add(ChannelState.OutOff.getKey());
                statesOfChannel.add(ChannelState.OutSetValue.getKey());
                break;
            case CH_NUMB_EFFECT_CH4:
                statesOfChannel.add(ChannelState.OutSetVariant.getKey());
                break;
            default: break;
        }

        return statesOfChannel;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel gets an empty set instead of a NullPointerException from getNumber().
        if(channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> actions = new LinkedHashSet<>();
        // The mode is not read: value outputs 0 to 3 accept OutSetValue and effect channels 4 to 8
        // accept OutSetVariant. The mode-aware list comes from
        // getCommandsKeysOfControllerChannelByControllerTypeAndMode.
        switch(channel.getNumber()) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
            case CH_NUMB_OUT4:
                actions.add(ChannelCommandType.OutSetValue.toString());
                break;
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
                actions.add(ChannelCommandType.OutSetVariant.toString());
                break;
            default: break;
        }

        return actions;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode( Channel selectedChannel, int controllerMode, byte channelMode ) {
        // channelMode does not change the result.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // Union over both modes of the commands for the controller as a whole;
        // getCommandsKeysOfControllerByMode narrows it to OutSetValue in RGB mode and to nothing
        // in dimmers mode.
        LinkedHashSet<String> actionsOfController = new LinkedHashSet<>();
        actionsOfController.add(ChannelCommandType.OutSetValue.toString());
        actionsOfController.add(ChannelCommandType.OutSetVariant.toString());
        actionsOfController.add(ChannelCommandType.OutComfort.toString());

        return actionsOfController;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Union of commands any channel may take, including on and off, which
        // getCommandsKeysOfChannel itself never returns.
        LinkedHashSet<String> actionsForControllerChannels = new LinkedHashSet<>();
        actionsForControllerChannels.add(ChannelCommandType.OutSetValue.toString());
        actionsForControllerChannels.add(ChannelCommandType.OutOn.toString());
        actionsForControllerChannels.add(ChannelCommandType.OutOff.toString());
        actionsForControllerChannels.add(ChannelCommandType.OutSetVariant.toString());

        return actionsForControllerChannels;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // Parameters have no commands; getCommandsKeysOfParameter and its by-mode variant return
        // empty sets as well.
        Set<String> commands = new HashSet<>();

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        byte modeCode = ControllersParametersHelper.getModeBits(mode);

        // True only in RGB mode, for an OutSetValue command, on a channel other than OUT4: red,
        // green and blue are then summed into one color by getSumChannelValue, while OUT4 keeps
        // its own value.
        return modeCode == MODE_RGB && commandKey.equals(ChannelCommandType.OutSetValue.toString()) && channelNumber != CH_NUMB_OUT4;
    }

    /**
     * channelsValues must hold red, green and blue at positions 0, 1 and 2, and any extra entries
     * are ignored. Fewer than three values, or a mode other than RGB, gives Integer.MIN_VALUE.
     * commandKey is not used.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // Example: RGB mode with values [255, 128, 0, 40] passes (255, 128, 0) to
        // RgbHelper.getRgbColorForDisplay; the fourth entry is never read.
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_RGB:
                if(channelsValues == null || channelsValues.size() < 3) {
                    return Integer.MIN_VALUE;
                }
                int red = channelsValues.get(0);
                int green = channelsValues.get(1);
                int blue = channelsValues.get(2);
                return RgbHelper.getRgbColorForDisplay(red, green, blue);
            default:
                return Integer.MIN_VALUE;
        }
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues( int controllerMode, Map<Integer, Integer> channelsValues ) {
        // The mode is not read. The controller-level command is OutSetValue only when red, green
        // and blue are all present; if any is missing the key is empty. channelsValues must not be
        // null.
        Integer redValue = channelsValues.get(CH_NUMB_RED);
        Integer greenValue = channelsValues.get(CH_NUMB_GREEN);
        Integer blueValue = channelsValues.get(CH_NUMB_BLUE);

        return redValue != null && greenValue != null && blueValue != null ? ChannelCommandType.OutSetValue.toString() : "";
    }

    @Override
    public String getStateKeyByControllerCommandKey( String controllerCommandKey ) {
        // No mapping between controller commands and controller states exists here; both
        // directions return an empty key.
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey( String stateKey ) {
        return "";
    }

    @Override
    public String getCommandKeyByChannelValue( int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels ) {
        // Stays empty for numbers that match no case, such as the virtual channel 9.
        String commandKey = "";
        // Out channels map by number alone; the value is not read, so 0 and 255 on a value output
        // both give OutSetValue.
        if(isOutChannel(channelNumber)) {
            switch(channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                case CH_NUMB_OUT4:
                    commandKey = ChannelCommandType.OutSetValue.toString();
                    break;
                case CH_NUMB_EFFECT_CH1:
                case CH_NUMB_EFFECT_CH2:
                case CH_NUMB_EFFECT_CH3:
                case CH_NUMB_EFFECT_CH4:
                case CH_NUMB_EFFECT_RGB:
                    commandKey = ChannelCommandType.OutSetVariant.toString();
                    break;
                default: break;
            }
        }
        else if(isInChannel()) {
            // In-channel values: 0 means inactive, a positive value active, and a negative value
            // leaves the key empty.
            if(channelValue == 0) {
                commandKey = ChannelCommandType.InInactive.toString();
            }
            else if(channelValue > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            }
        }

        return commandKey;
    }

    @Override
    public String getCommandKeyByParamValue( int controllerMode, int paramNumber, int paramValue ) {
        // Parameters carry no commands, so the parameter command lookups and titles below return
        // empty strings.
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue( int controllerMode, int paramNumber, int paramValue ) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam( int paramNumber, ControllersParameter paramValue, String commandKey ) {
        return "";
    }

    @Override
    public boolean needSetCommandsTitles( Controller controller ) {
        // No per-controller command titles are needed; getCommandTitles returns a new empty map to
        // match.
        return false;
    }

    @Override
    public Map<String, String> getCommandTitles( String controllerType, String controllerVersion, ArrayList<String> paramsAll, int controllerFirmware ) {
        return new HashMap<>();
    }

    @Override
    public String getCommandTitle( int controllerMode, String commandKey ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        // Titles exist only in RGB mode; dimmers mode and unknown keys get an empty string.
        // OutSetVariant is titled with the localized RGB effect string instead of the enum name.
        if(modeCode == MODE_RGB) {
            if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                return ChannelCommandType.OutSetValue.getName();
            }
            else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) {
                return ChannelCommandType.OutComfort.getName();
            }
            else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                return AppCore.getContext().getString(R.string.rgb_effect);
            }
        }

        return "";
    }
    // commands functions end

    // controller's param functions start
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        // Parameter values are never treated as signed.
        return false;
    }

    @Override
    public byte getParamMode( NetworkDevice controller, ControllersParameter param ) {
        return -1;
    }

    @Override
    public String getParamMea( byte mode, int paramNumber ) {
        return "";
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        // VALUE_UNDEFINED and Integer.MIN_VALUE are the "no value" results of these two lookups.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getParamValueByCommandKey( int controllerMode, int paramNumber, String commandKey, int controlChannelValue ) {
        return Integer.MIN_VALUE;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Callers must handle null, since no parameter controls the display mode.
        return null;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey( String controllerModeKey ) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode( int mode ) {
        // Controller-wide commands exist only in RGB mode, where OutSetValue carries the packed
        // color of red, green and blue; dimmers mode gets an empty set.
        LinkedHashSet<String> actionsOfController = new LinkedHashSet<>();
        byte modeCode = ControllersParametersHelper.getModeBits(mode);

        switch(modeCode) {
            case MODE_RGB:
                actionsOfController.add(ChannelCommandType.OutSetValue.toString());
                break;
            default: break;
        }

        return actionsOfController;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode( int controllerMode, Channel channel, Collection<ControllersParameter> params ) {
        // A null channel gets an empty set.
        if(channel == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> actionsForControllerChannel = new LinkedHashSet<>();
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            // Dimmers mode: each of outputs 0 to 3 takes its own value, and effect channels 4 to 7
            // take an effect selection; the RGB effect channel 8 gets nothing.
            case MODE_DIMMERS:
                switch(channel.getNumber()) {
                    case CH_NUMB_EFFECT_CH1:
                    case CH_NUMB_EFFECT_CH2:
                    case CH_NUMB_EFFECT_CH3:
                    case CH_NUMB_EFFECT_CH4:
                        actionsForControllerChannel.add(ChannelCommandType.OutSetVariant.toString());
                        break;
                    case CH_NUMB_RED:
                    case CH_NUMB_GREEN:
                    case CH_NUMB_BLUE:
                    case CH_NUMB_OUT4:
                        actionsForControllerChannel.add(ChannelCommandType.OutSetValue.toString());
                        break;
                    default:
                        break;
                }
                break;
            // RGB mode: red, green and blue get no channel commands, since the controller
            // OutSetValue drives them together. Only OUT4 keeps a value, and effect channels 7 and
            // 8 keep an effect selection.
            case MODE_RGB:
                switch(channel.getNumber()) {
                    case CH_NUMB_EFFECT_CH4:
                    case CH_NUMB_EFFECT_RGB:
                        actionsForControllerChannel.add(ChannelCommandType.OutSetVariant.toString());
                        break;
                    case CH_NUMB_OUT4:
                        actionsForControllerChannel.add(ChannelCommandType.OutSetValue.toString());
                        break;
                    default:
                        break;
                }
                break;
            default: break;
        }

        return actionsForControllerChannel;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode( int controllerMode, ControllersParameter controllerParam ) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Only OutSetValue lets the user type a value, both for the controller and for its
        // channels; parameters never accept one.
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
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        Map<Integer, Integer> channelValuesOfController = new HashMap<>();

        switch(modeCode) {
            case MODE_RGB:
                // Unpacks a color int into the three channel values with Android's Color
                // accessors. Example: 0xFF804020 gives red 128, green 64 and blue 32. Any other
                // mode or command gives an empty map.
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    channelValuesOfController.put(CH_NUMB_RED, Color.red(commandValue));
                    channelValuesOfController.put(CH_NUMB_GREEN, Color.green(commandValue));
                    channelValuesOfController.put(CH_NUMB_BLUE, Color.blue(commandValue));
                }

                break;
            default:
                break;
        }

        return channelValuesOfController;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel( int controllerMode, int channelNumber ) {
        // Only effect channels have a fixed list of allowed values: channels 4 to 7 use the
        // single-channel effect list and channel 8 the RGB list. The map has one entry, keyed by
        // the channel number; any other channel gets an empty map. controllerMode is not read.
        switch(channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
                return getAllowableValuesOfChannel_Effect(channelNumber);
            case CH_NUMB_EFFECT_RGB:
                return getAllowableValuesOfRgb_Effect();
            default:
                return new LinkedHashMap<>();
        }
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfRgb_Effect() {
        ArrayList<ChannelAllowableValue> allowableValues = getAllowableValuesOfChannel_Effect(CH_NUMB_EFFECT_RGB, RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb());
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels = new LinkedHashMap<>();
        allowableValuesOfChannels.put(CH_NUMB_EFFECT_RGB, allowableValues);

        return allowableValuesOfChannels;
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel_Effect(int channelNumber) {
        ArrayList<ChannelAllowableValue> allowableValuesOfChannel_Effect = getAllowableValuesOfChannel_Effect(channelNumber, RgbEffectsHelper.getEffectsWithEffectAbsent_SingleChannel());
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels = new LinkedHashMap<>();
        allowableValuesOfChannels.put(channelNumber, allowableValuesOfChannel_Effect);

        return allowableValuesOfChannels;
    }

    /**
     * One allowable value per effect, in list order, with both the position and the stored string
     * set to the effect index. Example: with three effects, channel 5 gets (0, key, "0"), (1, key,
     * "1") and (2, key, "2"), each key from createKeyForValue(5, index). An empty effect list
     * gives no values.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfChannel_Effect(int channelNumber, ArrayList<RgbEffect> effects) {
        ArrayList<ChannelAllowableValue> allowableValuesOfChannel_Effect = new ArrayList<>();
        for(int effectIndex = 0; effectIndex < effects.size(); ++effectIndex) {
            String valueKey = ChannelAllowableValueUtils.createKeyForValue(channelNumber, effectIndex);
            String valueStr = String.valueOf(effectIndex);
            ChannelAllowableValue channelAllowableValue = new ChannelAllowableValue(effectIndex, valueKey, valueStr);
            allowableValuesOfChannel_Effect.add(channelAllowableValue);
        }

        return allowableValuesOfChannel_Effect;
    }

    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_RGB:
                // In RGB mode only channels 7 and 8 carry effects, so any other channel gets an
                // empty map.
                if(channelNumber != CH_NUMB_EFFECT_CH4 && channelNumber != CH_NUMB_EFFECT_RGB) {
                    return new LinkedHashMap<>();
                }
                return convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
            case MODE_DIMMERS:
                // Dimmers mode passes every channel on; the single-channel step returns an empty
                // map for any channel that is not an effect channel.
                return convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
            default:
                return new LinkedHashMap<>();
        }
    }

    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_SingleChannel(int channelNumber, LinkedHashMap<String, Integer> actionsWithAllowableValues, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels) {
        switch(channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
                // withBlink chooses the effect list: true for channels 4 to 7 (single-channel
                // list), false for channel 8 (RGB list). It must agree with the list
                // getAllowableValuesOfChannel used, or the parsed index would name an effect from
                // the other list.
                boolean withBlink = channelNumber != CH_NUMB_EFFECT_RGB;
                ArrayList<ChannelAllowableValue> allowableValues = allowableValuesOfChannels.get(channelNumber);
                // With no list stored for the channel, the result is an empty map.
                return allowableValues == null ? new LinkedHashMap<>() : convertVariantsValueOfActionFromModelToUi_Effect(actionsWithAllowableValues, allowableValues, withBlink);
            default:
                return new LinkedHashMap<>();
        }
    }

    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_Effect( LinkedHashMap<String, Integer> actionsWithAllowableValues, ArrayList<ChannelAllowableValue> allowableValues, boolean withBlink ) {
        LinkedHashMap<String, String> actionsWithAllowableValues_ForUi = new LinkedHashMap<>();

        // For each command key the stored number is a radio-button position. It becomes the
        // allowable value at that position, whose string is parsed back to an effect index and
        // replaced by the effect title. Example: position 2, valueStr "2", effect index 2, then
        // the title of that effect.
        for(String commandKey : actionsWithAllowableValues.keySet()) {
            Integer enabledRadioButtonPosition = actionsWithAllowableValues.get(commandKey);
            if(enabledRadioButtonPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            // When getValueByPosition finds nothing, the key is logged and left out of the result.
            ChannelAllowableValue valueByPosition = ChannelAllowableValueUtils.getValueByPosition(allowableValues, enabledRadioButtonPosition);
            if(valueByPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }
            int effectIndex;
            try {
                // valueStr was written as String.valueOf(index) by
                // getAllowableValuesOfChannel_Effect, so parsing recovers the index; a string that
                // is not a number is logged and skipped.
                effectIndex = Integer.parseInt(valueByPosition.valueStr);
            }
            catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, Exception = " + e + ", value.valueStr = " + valueByPosition.valueStr);
                continue;
            }

            RgbEffect effect = withBlink ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex) : RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            // An undefined effect is dropped without a log entry.
            if(!effect.isUndefined()) {
                String effectTitle = effect.getTitle();
                actionsWithAllowableValues_ForUi.put(commandKey, effectTitle);
            }
        }

        return actionsWithAllowableValues_ForUi;
    }

    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_RGB:
                // Same mode and channel filtering as convertVariantsValueOfActionFromModelToUi,
                // applied to clause values instead of action values.
                if(channelNumber != CH_NUMB_EFFECT_CH4 && channelNumber != CH_NUMB_EFFECT_RGB) {
                    return new LinkedHashMap<>();
                }
                return convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
            case MODE_DIMMERS:
                return convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
            default:
                return new LinkedHashMap<>();
        }
    }

    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_SingleChannel(int channelNumber, LinkedHashMap<String, Integer> clausesWithAllowableValues, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels) {
        switch(channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
            case CH_NUMB_EFFECT_RGB:
                // Same withBlink choice as for actions; it must match the list the allowable
                // values were built from.
                boolean withBlink = channelNumber != CH_NUMB_EFFECT_RGB;
                ArrayList<ChannelAllowableValue> allowableValues = allowableValuesOfChannels.get(channelNumber);
                return allowableValues == null ? new LinkedHashMap<>() : convertVariantsValueOfClauseFromModelToUi_Effect(clausesWithAllowableValues, allowableValues, withBlink);
            default:
                return new LinkedHashMap<>();
        }
    }

    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Effect( LinkedHashMap<String, Integer> clausesWithAllowableValues, ArrayList<ChannelAllowableValue> allowableValues, boolean withBlink ) {
        LinkedHashMap<String, String> clausesWithAllowableValues_ForUi = new LinkedHashMap<>();

        // Mirrors the action conversion: position, allowable value, parsed index, effect title.
        // Null positions, missing values, unparsable strings and undefined effects are left out,
        // the first three with a log line.
        for(String clauseType : clausesWithAllowableValues.keySet()) {
            Integer enabledRadioButtonPosition = clausesWithAllowableValues.get(clauseType);
            if(enabledRadioButtonPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }
            ChannelAllowableValue valueByPosition = ChannelAllowableValueUtils.getValueByPosition(allowableValues, enabledRadioButtonPosition);
            if(valueByPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }
            int effectIndex;
            try {
                effectIndex = Integer.parseInt(valueByPosition.valueStr);
            }
            catch(Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, Exception = " + e + ", value.valueStr = " + valueByPosition.valueStr);
                continue;
            }
            RgbEffect effect = withBlink ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex) : RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            if(!effect.isUndefined()) {
                String effectTitle = effect.getTitle();
                clausesWithAllowableValues_ForUi.put(clauseType, effectTitle);
            }
        }

        return clausesWithAllowableValues_ForUi;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue( int controllerMode, int channelNumber, String commandKey, int controllerCommandIntValue ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            // Dimmers mode: a value or effect command already holds the channel value, so it is
            // passed through unchanged; other commands fall through to Integer.MIN_VALUE.
            case MODE_DIMMERS:
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString()) || commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                    return controllerCommandIntValue;
                }
                break;
            case MODE_RGB:
                if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    // Channels other than red, green and blue keep 0 as their component before the
                    // brightness step.
                    int channelValue = CH_MIN_VALUE;
                    // The brightness percentage is read from the same packed int that the color
                    // components come from.
                    int brightnessPercentage = RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(controllerCommandIntValue);
                    switch(channelNumber) {
                        case CH_NUMB_RED:
                            // Example: for a command value whose red byte is 200, Color.red
                            // returns 200, which getColorForDisplay then combines with the
                            // brightness.
                            channelValue = Color.red(controllerCommandIntValue);
                            break;
                        case CH_NUMB_GREEN:
                            channelValue = Color.green(controllerCommandIntValue);
                            break;
                        case CH_NUMB_BLUE:
                            channelValue = Color.blue(controllerCommandIntValue);
                            break;
                    }

                    int convertedValue = RgbHelper.getColorForDisplay(channelValue, brightnessPercentage);
                    // Blue alone goes through createDataOfBlueColorByRgbColorAndBrightness, which
                    // also receives the brightness cast to a byte; red and green return the
                    // converted value directly.
                    if(channelNumber == CH_NUMB_BLUE) {
                        return RgbHelper.createDataOfBlueColorByRgbColorAndBrightness(convertedValue, (byte) brightnessPercentage);
                    }
                    else {
                        return convertedValue;
                    }
                }
                else if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                    // Effect commands: channels 4 to 7 encode the index with the single-channel
                    // list, channel 8 with the RGB list, and any other channel returns the command
                    // value unchanged.
                    switch(channelNumber) {
                        case CH_NUMB_EFFECT_CH1:
                        case CH_NUMB_EFFECT_CH2:
                        case CH_NUMB_EFFECT_CH3:
                        case CH_NUMB_EFFECT_CH4:
                            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, controllerCommandIntValue, true);
                        case CH_NUMB_EFFECT_RGB:
                            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, controllerCommandIntValue, false);
                        default:
                            return controllerCommandIntValue;
                    }
                }
                break;
            default:
                break;
        }

        // Integer.MIN_VALUE is the "no channel value" result for unknown modes and commands.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode( String commandKey, int controllerMode ) {
        // No channel carries a significant value on its own; both lookups return their "none"
        // sentinels.
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode( String commandKey, int controllerMode ) {
        return -1;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue( int controllerMode, int channelNumber, String commandKey, int channelValue ) {
        // controllerMode is not read; effect channels are encoded, and every other channel keeps
        // its value.
        switch(channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true);
            case CH_NUMB_EFFECT_RGB:
                return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false);
            default:
                return channelValue;
        }
    }

    private int getChannelValueByCommandKeyAndChannelValue_ChannelEffect(String commandKey, int effectIndex, boolean withBlink) {
        // Only OutSetVariant is encoded; with any other command the effect index is returned as
        // given.
        if(commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
            // The effect is looked up to learn whether it is the absent entry, and the encoded
            // value records that as isActiveEffect.
            RgbEffect effect = withBlink ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex) : RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            boolean isActiveEffect = !effect.isAbsent();
            // The third argument is always true here; the list used again follows withBlink.
            return withBlink ? RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(effectIndex, isActiveEffect, true) : RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(effectIndex, isActiveEffect, true);
        }

        return effectIndex;
    }

    @Override
    public int convertParamValueFromUiToModel( int controllerMode, int paramNumber, String paramValue ) {
        // Parameter values use factor 1 in both directions.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi( int controllerMode, int paramNumber, int paramValue ) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertChannelValueFromUiToModel( int controllerMode, int channelNumber, String channelValue ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_RGB:
                // In RGB mode only OUT4 takes a typed value; red, green and blue are set through
                // the color and get Integer.MIN_VALUE.
                return channelNumber == CH_NUMB_OUT4 ? convertChannelValueFromUiToModel_Dimmers(channelValue) : Integer.MIN_VALUE;
            case MODE_DIMMERS:
                return convertChannelValueFromUiToModel_Dimmers(channelValue);
            default:
                return Integer.MIN_VALUE;
        }
    }

    private static int convertChannelValueFromUiToModel_Dimmers(String channelValueStr){
        int outValuePercent;
        try {
            outValuePercent = Integer.parseInt(channelValueStr);
        }
        catch(Exception e) {
            // Text that is not a whole number becomes 0 instead of an error.
            outValuePercent = 0;
        }

        // The 0..100 percentage is scaled by 2.55 (255/100) into the 0..255 model range, the
        // opposite direction of CH_VALUE_RATIO_FOR_DISPLAY.
        return ChannelsHelper.convertValueWithFactor(2.55f, outValuePercent);
    }

    @Override
    public String convertChannelValueFromModelToUi( int controllerMode, int channelNumber, int channelValue ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_RGB:
                // RGB mode: OUT4 shows a percentage, effect channels 7 and 8 an effect label from
                // RgbEffectsHelper, and every other channel an empty string.
                if(channelNumber == CH_NUMB_OUT4) {
                    return convertChannelValueFromModelToUi_Dimmers(channelValue);
                }
                else if(channelNumber == CH_NUMB_EFFECT_CH4 || channelNumber == CH_NUMB_EFFECT_RGB) {
                    return RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                }
                else {
                    return "";
                }
            case MODE_DIMMERS:
                // Dimmers mode: outputs 0 to 3 show percentages and effect channels 4 to 7 effect
                // labels; channel 8 gets an empty string.
                if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4) {
                    return convertChannelValueFromModelToUi_Dimmers(channelValue);
                }
                else if(channelNumber == CH_NUMB_EFFECT_CH1 || channelNumber == CH_NUMB_EFFECT_CH2 || channelNumber == CH_NUMB_EFFECT_CH3 || channelNumber == CH_NUMB_EFFECT_CH4) {
                    return RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                }
                else {
                    return "";
                }
            default:
                return "";
        }
    }

    private static String convertChannelValueFromModelToUi_Dimmers(int channelValue) {
        // Strips the brightness part with RgbHelper.getColorWithoutBrightness, then scales with
        // factor 100/255 so the 0..255 model range maps onto the 0..100 display range.
        return String.valueOf(ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, RgbHelper.getColorWithoutBrightness(channelValue)));
    }
    // controller's param functions end

    // channels functions start
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // only the dimmer channels have a limited range
        if(channelNumber != CH_NUMB_RED && channelNumber != CH_NUMB_GREEN && channelNumber != CH_NUMB_BLUE && channelNumber != CH_NUMB_OUT4) {
            return true;
        }

        // Model range check, 0..255 inclusive: 255 passes, and 256 and -1 fail.
        return !(channelValue < CH_MIN_VALUE || channelValue > CH_MAX_VALUE);
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // only the dimmer channels have a limited range, an empty or undefined value is accepted
        if(channelNumber != CH_NUMB_RED && channelNumber != CH_NUMB_GREEN && channelNumber != CH_NUMB_BLUE && channelNumber != CH_NUMB_OUT4) {
            return true;
        }

        // Unlike the int overload, this checks the display range 0..100 through
        // StringHelper.isStrIsIntegerInRange, since the text holds a percentage typed by the user.
        return channelValueString.equals("") || channelValueString.equals(String.valueOf(Integer.MIN_VALUE)) || StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser( byte mode ) {
        // Text input is offered in every mode except RGB.
        return ControllersParametersHelper.getModeBits(mode) != MODE_RGB;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels( int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller ) {
        // No out channel acts as an independent impulse or trigger channel here; both key sets are
        // empty.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels( int controllerMode, Collection<Channel> channels, Controller controller ) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public int convertChannelValueFromFromPackedScenarioToUnpacked( int controllerMode, int channelNumber, String commandKey, int channelValue ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_RGB:
                // Packed scenario values of effect channels are turned back into effect indexes;
                // other channels keep their value.
                return convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(channelNumber, commandKey, channelValue);
            case MODE_DIMMERS:
                return convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(channelNumber, commandKey, channelValue);
            default:
                return channelValue;
        }
    }

    private int convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(int channelNumber, String commandName, int channelValue) {
        switch(channelNumber) {
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_CH4:
                // Dimmers mode: channels 4 to 7 decode OutSetVariant values with the
                // single-channel effect list; other commands and channels pass through.
                return commandName.equals(ChannelCommandType.OutSetVariant.toString()) ? RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue) : channelValue;
            default:
                return channelValue;
        }
    }

    private int convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(int channelNumber, String commandName, int channelValue) {
        switch(channelNumber) {
            // RGB mode: channel 7 uses the single-channel list and channel 8 the RGB list, the
            // same split the encoding in getChannelValueByCommandKeyAndChannelValue_ChannelEffect
            // follows.
            case CH_NUMB_EFFECT_CH4:
                return commandName.equals(ChannelCommandType.OutSetVariant.toString()) ? RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(channelValue) : channelValue;
            case CH_NUMB_EFFECT_RGB:
                return commandName.equals(ChannelCommandType.OutSetVariant.toString()) ? RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_Rgb(channelValue) : channelValue;
            default:
                return channelValue;
        }
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // The virtual channel is independent in every mode.
        if(isVirtualChannel(channelNumber)) {
            return true;
        }

        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_RGB:
                // In RGB mode red, green and blue depend on each other through the shared color,
                // so only OUT4 and effect channels 7 and 8 are independent; in any other mode
                // every channel is.
                if(isInChannel() || channelNumber == CH_NUMB_OUT4 || channelNumber == CH_NUMB_EFFECT_CH4 || channelNumber == CH_NUMB_EFFECT_RGB) {
                    return true;
                }
                else {
                    return false;
                }
            default:
                return true;
        }
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // No channel maps to a sensor index; -128, the smallest byte value, is returned for every
        // number.
        switch(channelNumber) {
            default:
                return -128;
        }
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // The mode is not read: value outputs 0 to 3 are marked signed and effect channels 4 to 8
        // unsigned; the virtual channel has no entry.
        Map<Integer, Boolean> signedOfChannels = new HashMap<>();
        signedOfChannels.put(CH_NUMB_RED, true);
        signedOfChannels.put(CH_NUMB_GREEN, true);
        signedOfChannels.put(CH_NUMB_BLUE, true);
        signedOfChannels.put(CH_NUMB_OUT4, true);
        signedOfChannels.put(CH_NUMB_EFFECT_CH1, false);
        signedOfChannels.put(CH_NUMB_EFFECT_CH2, false);
        signedOfChannels.put(CH_NUMB_EFFECT_CH3, false);
        signedOfChannels.put(CH_NUMB_EFFECT_CH4, false);
        signedOfChannels.put(CH_NUMB_EFFECT_RGB, false);

        return signedOfChannels;
    }

    /**
     * Dimmers mode leaves no channels. RGB mode keeps only red, green and blue entries with
     * non-null values. Any other mode returns newChannelsValues itself, not a copy.
     */
    @Override
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode( int controllerMode, LinkedHashMap<Integer, Integer> newChannelsValues ) {
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_DIMMERS:
                return new LinkedHashMap<>();
            case MODE_RGB:
                return leftChannelsOfControllerByControllerModeOnly_Rgb(newChannelsValues);
            default:
                return newChannelsValues;
        }
    }

    private LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerModeOnly_Rgb( LinkedHashMap<Integer, Integer> allChannels ) {
        LinkedHashMap<Integer, Integer> leftChannels = new LinkedHashMap<>();
        for(Integer channelNumber : allChannels.keySet()) {
            // LinkedHashMap allows a null key; skipping it is needed, because comparing a null
            // Integer with an int constant would throw NullPointerException.
            if(channelNumber == null) {
                continue;
            }
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE) {
                Integer channelValue = allChannels.get(channelNumber);
                if(channelValue != null) {
                    leftChannels.put(channelNumber, channelValue);
                }
            }
        }

        return leftChannels;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers( Collection<Channel> channels ) {
        // The channels argument is not read: outputs 0 to 3 and effect channels 4 to 8 are always
        // listed in number order, and the virtual channel is not.
        Set<Integer> channelNumbersForControl = new LinkedHashSet<>();

        channelNumbersForControl.add(CH_NUMB_RED);
        channelNumbersForControl.add(CH_NUMB_GREEN);
        channelNumbersForControl.add(CH_NUMB_BLUE);
        channelNumbersForControl.add(CH_NUMB_OUT4);
        channelNumbersForControl.add(CH_NUMB_EFFECT_CH1);
        channelNumbersForControl.add(CH_NUMB_EFFECT_CH2);
        channelNumbersForControl.add(CH_NUMB_EFFECT_CH3);
        channelNumbersForControl.add(CH_NUMB_EFFECT_CH4);
        channelNumbersForControl.add(CH_NUMB_EFFECT_RGB);

        return channelNumbersForControl;
    }

    /**
     * Group channels do not change channel types here; the method does nothing.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup( Collection<Channel> groupChannels, int mode, boolean isGroupChannelNotDeleted ) {}

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause( int controllerMode, Collection<ControllersParameter> params ) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        // Clauses offer the same channels per mode as getOutChannelsNumbersByMode: 0 to 7 in
        // dimmers mode, OUT4 plus effect channels 7 and 8 in RGB mode, and none otherwise. params
        // is not read.
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_DIMMERS:
                channelsNumbers.add(CH_NUMB_RED);
                channelsNumbers.add(CH_NUMB_GREEN);
                channelsNumbers.add(CH_NUMB_BLUE);
                channelsNumbers.add(CH_NUMB_OUT4);
                channelsNumbers.add(CH_NUMB_EFFECT_CH1);
                channelsNumbers.add(CH_NUMB_EFFECT_CH2);
                channelsNumbers.add(CH_NUMB_EFFECT_CH3);
                channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                break;
            case MODE_RGB:
                channelsNumbers.add(CH_NUMB_OUT4);
                channelsNumbers.add(CH_NUMB_EFFECT_CH4);
                channelsNumbers.add(CH_NUMB_EFFECT_RGB);
                break;
            default:
                break;
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode( int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params ) {
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();

        // In RGB mode red, green and blue are left out because the controller color command sets
        // them.
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);
        switch(modeCode) {
            case MODE_DIMMERS:
                outChannelsNumbers.add(CH_NUMB_RED);
                outChannelsNumbers.add(CH_NUMB_GREEN);
                outChannelsNumbers.add(CH_NUMB_BLUE);
                outChannelsNumbers.add(CH_NUMB_OUT4);
                outChannelsNumbers.add(CH_NUMB_EFFECT_CH1);
                outChannelsNumbers.add(CH_NUMB_EFFECT_CH2);
                outChannelsNumbers.add(CH_NUMB_EFFECT_CH3);
                outChannelsNumbers.add(CH_NUMB_EFFECT_CH4);
                break;
            case MODE_RGB:
                outChannelsNumbers.add(CH_NUMB_OUT4);
                outChannelsNumbers.add(CH_NUMB_EFFECT_CH4);
                outChannelsNumbers.add(CH_NUMB_EFFECT_RGB);
                break;
            default:
                break;
        }

        return outChannelsNumbers;
    }

    @Override
    public Set<Byte> getModes() {
        // Exactly the two modes; a HashSet, so the iteration order is not defined.
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_DIMMERS);
        modes.add((byte) MODE_RGB);

        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes( int controllerMode, int channelNumber ) {
        // Out channels get the set holding MODE_CH_OUT_VALUE; other numbers reach isInChannel(),
        // whose empty mode set and the final branch both yield no modes.
        if(isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }
        else if(isInChannel()) {
            return getInChannelsModes();
        }
        else {
            return new LinkedHashSet<>();
        }
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage( int controllerMode, int channelNumber ) {
        // Every out channel, effect channels included, reports a daily average value.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel( int controllerMode, int channelNumber ) {
        // The mode and channels overloads ignore their extra argument and use the number-only
        // checks.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel( Collection<Channel> channels, int channelNumber ) {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel( Collection<Channel> channels, int channelNumber ) {
        return isInChannel();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        // A new set on each call, holding only mode 0.
        LinkedHashSet<Byte> outChannelsModes = new LinkedHashSet<>();
        outChannelsModes.add(MODE_CH_OUT_VALUE);

        return outChannelsModes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> inChannelsModes = new LinkedHashSet<>();

        return inChannelsModes;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // No help text exists for channels or for the clock; both return HelpInfo.createEmpty().
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public byte getChannelMode( NetworkDevice controller, Channel channel ) {
        // The choice is made by isInChannel(), which takes no channel, so the controller and
        // channel arguments do not affect the result.
        return isInChannel() ? getModeOfInChannel() : getModeOfOutChannel();
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Returns the mode byte of the raw mode value, while the other mode methods use
        // getModeBits.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    private static int getModeNumberByModeByte(byte modeByte) {
        // Any mode bits other than MODE_RGB, unknown ones included, map to MODE_DIMMERS, so the
        // result is always 0 or 1.
        byte modeBits = ControllersParametersHelper.getModeBits(modeByte);
        switch(modeBits) {
            case MODE_RGB: return MODE_RGB;
            case MODE_DIMMERS:
            default:
                return MODE_DIMMERS;
        }
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        int modeNumber = getModeNumberByModeByte(ControllersParametersHelper.getModeByte(controllerMode));
        // The mode number indexes the rgb_mode string array, which therefore needs entries at
        // positions 0 and 1. Example: a mode whose bits equal MODE_RGB shows entry 1.
        return new ArrayList<>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.rgb_mode))).get(modeNumber);
    }
    // channels functions end

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // No ports; the mPortHelper initializer also calls this during construction.
        return new ArrayList<>();
    }

    @Override
    public RgbDimmerModeHelper getRgbDimmerModeHelper() {
        return mRgbDimmerModeHelper;
    }

    @Override
    public boolean updateChannelsNamesByParams( Collection<Channel> channels, Map<Integer, Integer> paramsValues ) {
        // Channel names are not derived from parameters, and groups need no checks; both return
        // false for "nothing changed".
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged( Controller controller, Collection<ChannelsGroup> groups ) {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    /**
     * Builds the display color from the red, green and blue channels in the list; a missing
     * channel counts as 0. Unlike the map-based getRgbColor, the values come from the Channel
     * objects through getChannelValueAsInteger.
     */
    public static int getColor( ArrayList<Channel> channels ) {
        Channel redChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_RED);
        int redColor = redChannel == null ? DEFAULT_VALUE_RED : ChannelsHelper.getChannelValueAsInteger(redChannel);
        Channel greenChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_GREEN);
        int greenColor = greenChannel == null ? DEFAULT_VALUE_GREEN : ChannelsHelper.getChannelValueAsInteger(greenChannel);
        Channel blueChannel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_BLUE);
        int blueColor = blueChannel == null ? DEFAULT_VALUE_BLUE : ChannelsHelper.getChannelValueAsInteger(blueChannel);

        return RgbHelper.getRgbColorForDisplay(redColor, greenColor, blueColor);
    }

    @Override
    public boolean isControllerModeWithSeveralStates( int controllerMode ) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd( int controllerMode, int paramNumber, String commandKey ) {
        return false;
    }

    @Override
    public Set<Integer> getControlParametersNumbers( int controllerMode ) {
        // No parameters or parameter masks act as controls, so this and the following mask methods
        // return empty sets, empty strings or Integer.MIN_VALUE.
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers( int controllerMode ) {
        return new HashSet<>();
    }

    @Override
    public int getParamMaskValueByCommandKey( int controllerMode, int paramNumber, String commandKey, int commandValue ) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode( int controllerMode ) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode( int controllerMode, int paramMaskNumber ) {
        return new LinkedHashSet<>();
    }

    @Override
    public String convertParamMaskValueFromModelToUi( int controllerMode, int paramNumber, int paramMaskValue ) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel( int controllerMode, int paramNumber, String paramMaskValue ) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask( int controllerMode, int paramNumber ) {
        return "";
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues( int controllerMode, Map<Integer, Integer> channelsValues ) {
        LinkedHashMap<Integer, Integer> channelsValuesForDisplay = new LinkedHashMap<>();
        // The brightness is computed once from the whole map before the loop, so every color
        // channel in one call is scaled by the same value.
        int brightnessValue = getBrightnessByMode(controllerMode, channelsValues);
        // channelsValues must not hold a null key, because the key is unboxed in the comparison
        // below.
        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4) {
                int outValueBrightnessCoef = getBrightnessByChannelNumber(channelNumber, brightnessValue);
                // Received values are scaled toward the display range with 100/255 and the
                // per-channel brightness, which is 100 for OUT4.
                int channelValueParsed = RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelNumber), outValueBrightnessCoef);
                // Zero and negative results are clamped to CH_MIN_VALUE.
                if(channelValueParsed <= CH_MIN_VALUE) {
                    channelValueParsed = CH_MIN_VALUE;
                }
                channelsValuesForDisplay.put(channelNumber, channelValueParsed);
            }
            else {
                // Effect and other channels are copied without conversion.
                channelsValuesForDisplay.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForDisplay;
    }

    private static int getBrightnessByMode(int mode, Map<Integer, Integer> receivedChannelsValues) {
        switch(ControllersParametersHelper.getModeBits(mode)) {
            case MODE_RGB:
                Integer redValue = receivedChannelsValues.get(CH_NUMB_RED);
                Integer greenValue = receivedChannelsValues.get(CH_NUMB_GREEN);
                Integer blueValue = receivedChannelsValues.get(CH_NUMB_BLUE);

                // RGB mode with all three color values present takes the brightness from
                // RgbHelper.getMaxBrightnessOfChannels; otherwise, and in every other mode, full
                // brightness 100 is used. Example: a map holding only red and green gives 100.
                return redValue == null || greenValue == null || blueValue == null ? CH_MAX_VALUE_FOR_DISPLAY : RgbHelper.getMaxBrightnessOfChannels(redValue, greenValue, blueValue);

            default:
                return CH_MAX_VALUE_FOR_DISPLAY;
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> paramsValues ) {
        // Parameters need no conversion; a copy is returned, so the caller's map is not shared.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending( int controllerMode, Map<Integer, Integer> channelsValues ) {
        // Same loop as convertReceivedChannelsValues but in the display-to-model direction, with
        // factor 2.55 instead of 100/255; the result is an unordered HashMap.
        Map<Integer, Integer> channelsValuesForSending = new HashMap<>();
        int brightnessValue = getBrightnessByMode(controllerMode, channelsValues);
        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4) {
                int outValueBrightnessCoef = getBrightnessByChannelNumber(channelNumber, brightnessValue);
                int channelValueParsed = RgbHelper.convertChannelValue(2.55f, channelsValues.get(channelNumber), outValueBrightnessCoef);
                if(channelValueParsed <= CH_MIN_VALUE) {
                    channelValueParsed = CH_MIN_VALUE;
                }
                channelsValuesForSending.put(channelNumber, channelValueParsed);
            }
            else {
                channelsValuesForSending.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForSending;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi( int controllerMode, Map<Integer, Integer> channelsValues ) {
        // The brightness is taken from the values themselves through getBrightnessByMode.
        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, getBrightnessByMode(controllerMode, channelsValues));
    }

    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiWithoutBrightnessFactor( Map<Integer, Integer> channelsValuesForSending ) {
        // Passes 100 as the brightness, so no mode-based brightness is applied.
        return convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValuesForSending, CH_MAX_VALUE_FOR_DISPLAY);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiByBrightnessFactor(Map<Integer, Integer> channelsValuesForSending, int brightnessValue) {
        LinkedHashMap<Integer, Integer> channelsValuesForDisplay = new LinkedHashMap<>();
        for(Integer channelNumber : channelsValuesForSending.keySet()) {
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4) {
                int outValueBrightnessCoef = getBrightnessByChannelNumber(channelNumber, brightnessValue);
                // Integer.MIN_VALUE marks an unset value and is not converted, but the clamp below
                // still turns it into 0.
                int channelValueParsed = channelsValuesForSending.get(channelNumber) == Integer.MIN_VALUE ? Integer.MIN_VALUE : RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, channelsValuesForSending.get(channelNumber), outValueBrightnessCoef);
                if(channelValueParsed <= CH_MIN_VALUE) {
                    channelValueParsed = CH_MIN_VALUE;
                }
                channelsValuesForDisplay.put(channelNumber, channelValueParsed);
            }
            else {
                channelsValuesForDisplay.put(channelNumber, channelsValuesForSending.get(channelNumber));
            }
        }

        return channelsValuesForDisplay;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel( int controllerMode, Map<Integer, Integer> paramsValues ) {
        // Parameters need no conversion; a copy is returned.
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel( int controllerMode, Map<Integer, Integer> channelsValues ) {
        // Performs the same conversion as convertChannelsValuesForSending: 2.55 scaling with the
        // mode brightness, clamping at 0, and other channels copied.
        Map<Integer, Integer> channelsValuesForSending = new HashMap<>();
        int brightnessValue = getBrightnessByMode(controllerMode, channelsValues);
        for(Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber == CH_NUMB_RED || channelNumber == CH_NUMB_GREEN || channelNumber == CH_NUMB_BLUE || channelNumber == CH_NUMB_OUT4) {
                int outValueBrightnessCoef = getBrightnessByChannelNumber(channelNumber, brightnessValue);
                int channelValueParsed = RgbHelper.convertChannelValue(2.55f, channelsValues.get(channelNumber), outValueBrightnessCoef);
                if(channelValueParsed <= CH_MIN_VALUE) {
                    channelValueParsed = CH_MIN_VALUE;
                }
                channelsValuesForSending.put(channelNumber, channelValueParsed);
            }
            else {
                channelsValuesForSending.put(channelNumber, channelsValues.get(channelNumber));
            }
        }

        return channelsValuesForSending;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues( int controllerMode, String commandKey, Map<Integer, Integer> channelsValues ) {
        // A controller command value exists only for OutSetValue in RGB mode, where it is the
        // packed display color of red, green and blue; every other case gives Integer.MIN_VALUE.
        if(!commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return Integer.MIN_VALUE;
        }
        byte modeCode = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeCode) {
            case MODE_DIMMERS:
                return Integer.MIN_VALUE;
            case MODE_RGB:
                return getRgbColor(channelsValues);
            default:
                return Integer.MIN_VALUE;
        }
    }

    private static int getRgbColor(Map<Integer, Integer> channelsValues) {
        // A missing component counts as CH_MIN_VALUE (0). Example: with only red 255 present, the
        // result is getRgbColorForDisplay(255, 0, 0).
        Integer redColorValue = channelsValues.get(CH_NUMB_RED);
        int redColor = redColorValue == null ? CH_MIN_VALUE : redColorValue;
        Integer greenColorValue= channelsValues.get(CH_NUMB_GREEN);
        int greenColor = greenColorValue == null ? CH_MIN_VALUE : greenColorValue;
        Integer blueColorValue = channelsValues.get(CH_NUMB_BLUE);
        int blueColor = blueColorValue == null ? CH_MIN_VALUE : blueColorValue;

        return RgbHelper.getRgbColorForDisplay(redColor, greenColor, blueColor);
    }

    private static int getRgbColor_ByteChannelsNumbers(Map<Integer, Integer> channelsValues) {
        // Same as getRgbColor, but the defaults come from DEFAULT_VALUE_RED, DEFAULT_VALUE_GREEN
        // and DEFAULT_VALUE_BLUE, which are also 0.
        Integer redColorValue = channelsValues.get(CH_NUMB_RED);
        int redColor = redColorValue == null ? DEFAULT_VALUE_RED : redColorValue;
        Integer greenColorValue= channelsValues.get(CH_NUMB_GREEN);
        int greenColor = greenColorValue == null ? DEFAULT_VALUE_GREEN : greenColorValue;
        Integer blueColorValue = channelsValues.get(CH_NUMB_BLUE);
        int blueColor = blueColorValue == null ? DEFAULT_VALUE_BLUE : blueColorValue;

        return RgbHelper.getRgbColorForDisplay(redColor, greenColor, blueColor);
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand( int controllerMode, Channel channel ) {
        // channel must not be null, since its number is read in RGB mode and by the helper.
        byte modeOfController = ControllersParametersHelper.getModeBits(controllerMode);

        switch(modeOfController) {
            case MODE_DIMMERS:
                return getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
            case MODE_RGB:
                // In RGB mode only OUT4 can have a single command; the color channels share the
                // controller color.
                return channel.getNumber() == CH_NUMB_OUT4 ? getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel) : "";
        }

        return "";
    }

    private static String getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(Channel channel) {
        // An out channel whose type is an impulse type takes OutSetValue as its single command;
        // every other channel gets an empty key.
        if(isOutChannel(channel.getNumber())) {
            if(ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                return ChannelCommandType.OutSetValue.toString();
            }
        }

        return "";
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params ) {
        // The mode is read from the value of parameter PARAM_NUMB_MODE_TYPE; without that
        // parameter, or with an unknown mode, no tags are produced.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_MODE_TYPE, params);
        if(modeParam == null) {
            return new ArrayList<>();
        }
        switch(ControllersParametersHelper.getModeBits(modeParam.getValue())) {
            case MODE_DIMMERS:
                return getSpeechTagsForNewChannelsValuesDimmers(channelsValues, params);
            case MODE_RGB:
                return getSpeechTagsForNewChannelsValuesRgb(channelsValues, params);
        }

        return new ArrayList<>();
    }

    private static ArrayList<String> getSpeechTagsForNewChannelsValuesDimmers( LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> allParmas ) {
        ArrayList<String> speechTags = new ArrayList<>();

        ControllersParameter curParam;
        for(Integer channelNumber : newChannelsValues.keySet()) {
            // Stays Integer.MIN_VALUE for channels other than 0 to 3, and the lookup below still
            // runs with it, adding a tag only if a parameter with that number exists.
            int paramNumber = Integer.MIN_VALUE;
            if(channelNumber == CH_NUMB_RED) {
                paramNumber = PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber == CH_NUMB_GREEN) {
                paramNumber = PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber == CH_NUMB_BLUE) {
                paramNumber = PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE;
            }
            else if(channelNumber == CH_NUMB_OUT4) {
                paramNumber = PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
            }

            curParam = ControllersParametersHelper.getParamByNumber(paramNumber, allParmas);
            if(curParam != null) {
                // The tag is the parameter title, a space, and the new raw value. Example: title
                // "kitchen" and value 120 give "kitchen 120".
                speechTags.add(curParam.getTitle() + " " + String.valueOf(newChannelsValues.get(channelNumber)));
            }
        }

        return speechTags;
    }

    private static ArrayList<String> getSpeechTagsForNewChannelsValuesRgb( LinkedHashMap<Integer, Integer> newChannelsValues, Collection<ControllersParameter> allParmas ) {
        ArrayList<String> speechTags = new ArrayList<>();

        ControllersParameter curParam;
        for(Integer channelNumber : newChannelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;
            // RGB mode speaks only OUT4; all other channels are skipped before any lookup.
            if(channelNumber == CH_NUMB_OUT4) {
                paramNumber = PARAM_NUMB_OUT4_SPEECH_TAG_SET_VALUE;
            }
            else {
                continue;
            }

            curParam = ControllersParametersHelper.getParamByNumber(paramNumber, allParmas);
            if(curParam != null) {
                speechTags.add(curParam.getTitle() + " " + String.valueOf(newChannelsValues.get(channelNumber)));
            }
        }

        return speechTags;
    }
}
