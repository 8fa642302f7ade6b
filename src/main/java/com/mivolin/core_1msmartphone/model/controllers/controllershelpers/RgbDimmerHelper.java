/*
 * Maps a controller with red, green and blue dimmer channels plus four effect channels onto the
 * generic controller-helper contract. For each mode it decides which channels, commands, states
 * and value conversions apply. Nearly every method first reduces the controller mode with
 * ControllersParametersHelper.getModeBits, then branches on MODE_THREE_DIMMERS (colors driven as
 * separate dimmers) or MODE_RGB (the three colors driven together as one packed color, plus one
 * RGB effect channel). Color values move between a 0–255 model scale and a 0–100 display scale
 * through the brightness-aware conversions near the end. Effect channels move between effect
 * indexes and packed channel values through RgbEffectsHelper. A single lazily created instance
 * owns the port, statistic and mode sub-helpers returned by the getters at the bottom.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state apart from three sub-helpers built once per instance; the constructor is private,
 * so getInstance is the only way to obtain one.
 */
public class RgbDimmerHelper  extends ControllerHelperBase {
    private static final String TAG = "1m_" + "cRgbDimmerHelper";
    /**
     * Prefix for the messages the variant-to-title converters write to the log when they skip an
     * entry.
     */
    private static final String TAG_LOG = "cRgbDimmerHelper ";

    //region Constants: Channels Numbers
    public static final int CH_NUMB_RED = 0;
    /**
     * Color channels 0–2 each hold one color component on the 0–255 model scale.
     */
    public static final int CH_NUMB_GREEN = 1;
    public static final int CH_NUMB_BLUE = 2;
    /**
     * Effect channels 3–5 each select an effect for one color output and are offered in
     * MODE_THREE_DIMMERS; channel 6 selects an effect for all three colors at once and is offered
     * in MODE_RGB.
     */
    public static final int CH_NUMB_EFFECT_CH1 = 3;
    public static final int CH_NUMB_EFFECT_CH2 = 4;
    public static final int CH_NUMB_EFFECT_CH3 = 5;
    public static final int CH_NUMB_EFFECT_RGB = 6;
    /**
     * Not counted as an out channel by isOutChannel and left out of getControlChannelsNumbers; it
     * only surfaces through getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 7;
    //endregion

    //region Constants: Parameters Numbers
    public static final int PARAM_NUMB_MODE_TYPE = 0;
    //endregion

    //region Constants: Mode
    public static final int MODE_THREE_DIMMERS = 0;
    /**
     * Mode codes compared against the result of getModeBits; any other code falls through every
     * mode switch in this class to that method's default return.
     */
    public static final int MODE_RGB = 1;
    //endregion

    //region Constants: Channel Values
    public static final int CH_MIN_VALUE = 0;
    /**
     * Upper bound of the model scale, checked by the integer isValueCorrectOfChannel and reached
     * by the 2.55 factor on the way from the UI.
     */
    public static final int CH_MAX_VALUE = 255;
    /**
     * Upper bound of the display scale, used by the string validator and by the model-to-UI
     * conversions.
     */
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;

    /**
     * Evaluates to 255.
     */
    public static final int CH_VALUE_STEPS = CH_MAX_VALUE - CH_MIN_VALUE;
    public static final int CH_VALUE_RATIO = 1;

    /**
     * About 0.392, so a model value of 255 maps to 100 on screen and 128 to roughly 50 before
     * rounding; it is the inverse of the 2.55 factor used in the UI-to-model direction.
     */
    public static final float CH_VALUE_RATIO_FOR_DISPLAY = (float)CH_MAX_VALUE_FOR_DISPLAY / (float)CH_MAX_VALUE;

    private static final int DEFAULT_VALUE_RED = 0;
    private static final int DEFAULT_VALUE_GREEN = 0;
    private static final int DEFAULT_VALUE_BLUE = 0;

    /**
     * Color.rgb with three zero components gives opaque black, 0xFF000000.
     */
    public static final int DEFAULT_VALUE_RGB_COLOR = Color.rgb(DEFAULT_VALUE_RED, DEFAULT_VALUE_GREEN, DEFAULT_VALUE_BLUE);
    //endregion

    //region Constants: Speech Tags
    public static final int PARAM_NUMB_RED_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_RED_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_OFF = -106;

    /**
     * Only these three numbers are looked up in this class, by
     * getSpeechTagsForNewChannelsValuesThreeDimmers, as parameter numbers whose titles become the
     * spoken tag.
     */
    public static final int PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE = -107;
    public static final int PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE = -108;
    public static final int PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE = -109;
    //endregion

    //region Constants: System IDs of Parameters (Unique Only Inside This Controller !!!)
    //For Channels Drawer
    public static final int PARAM_NUMB_RED_NAME = -5;
    public static final int PARAM_NUMB_GREEN_NAME = -6;
    public static final int PARAM_NUMB_BLUE_NAME = -7;

    public static final int PARAM_NUMB_RED_DISPLAY_COLOR = -8;
    public static final int PARAM_NUMB_GREEN_DISPLAY_COLOR = -9;
    public static final int PARAM_NUMB_BLUE_DISPLAY_COLOR = -10;

    /**
     * Looked up by isChannelVisible, each for the matching color channel.
     */
    public static final int PARAM_NUMB_RED_VISIBILITY = -11;
    public static final int PARAM_NUMB_GREEN_VISIBILITY = -12;
    public static final int PARAM_NUMB_BLUE_VISIBILITY = -13;

    public static final int PARAM_NUMB_RED_INIT_VALUE = 1;
    public static final int PARAM_NUMB_GREEN_INIT_VALUE = 2;
    public static final int PARAM_NUMB_BLUE_INIT_VALUE = 3;
    //endregion

    //region Constants: Mode Values
    public static final byte MODE_CH_OUT_VALUE = (byte) 0x0;
    //endregion

    //region Constants: Chart
    private static final int PARAM_NUMB_STATISTICS = 4;
    //endregion

    //region Singletone pattern
    private static RgbDimmerHelper instance;

    private RgbDimmerHelper() {
        //EMPTY
    }

    /**
     * Lazily creates the single instance. It is synchronized so that concurrent first calls cannot
     * build two instances, each with its own sub-helpers from the field initializers.
     */
    public synchronized static RgbDimmerHelper getInstance() {
        if (instance == null) instance = new RgbDimmerHelper();
        return instance;
    }
    //endregion

    //region Channels Section
    //ChannelsNumbers

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Returns channels 0–6 in fixed order regardless of the collection passed in; the virtual
        // channel 7 is not included.
        Set<Integer> result = new LinkedHashSet<Integer>();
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
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        //EMPTY
    }

    //Chart
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics (int firmwareVersion) {
        // Effect channels join the color channels only when FirmwareHelper reports RGB-effect
        // support for the given version; otherwise only channels 0–2 are charted.
        ArrayList<Integer> result = new ArrayList<Integer>();

        result.add(CH_NUMB_RED);
        result.add(CH_NUMB_GREEN);
        result.add(CH_NUMB_BLUE);

        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        if (FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            result.add(CH_NUMB_EFFECT_CH1);
            result.add(CH_NUMB_EFFECT_CH2);
            result.add(CH_NUMB_EFFECT_CH3);
            result.add(CH_NUMB_EFFECT_RGB);
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<Integer>();

        result.add(CH_NUMB_RED);
        result.add(CH_NUMB_GREEN);
        result.add(CH_NUMB_BLUE);

        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        if (FirmwareHelper.isFirmwareWithRgbEffect(firmwareVersion)) {
            // With effect support, the mode decides which effect channels are charted: the three
            // per-color effect channels for separate dimmers, or the single RGB effect channel for
            // RGB mode. Unknown mode codes add no effect channel.
            byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

            switch (modeByte) {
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
        ArrayList<Integer> result = new ArrayList<Integer>();

        // The mode parameter (number 0) is the only parameter charted, whatever the firmware or
        // mode.
        result.add(PARAM_NUMB_MODE_TYPE);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<Integer>();

        result.add(PARAM_NUMB_MODE_TYPE);

        return result;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    //region Commands Section / For Universal Channel
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Union of every channel command this controller understands; getCommandsKeysOfChannel
        // narrows it per channel.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutSetValue.toString());
        commands.add(ChannelCommandType.OutSetVariant.toString());
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());

        return commands;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
            ControllersParameter param, int controllerMode, byte paramMode) {
        // The parameter mode is ignored; the result equals getCommandsKeysOfParameter, which is
        // empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(
            Channel selectedChannel, int controllerMode, byte channelMode) {
        // The channel mode is ignored; the result comes from getCommandsKeysOfChannel.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set rather than an exception. Color channels accept only
        // the value command, effect channels only the variant command, and other numbers such as
        // the virtual channel accept none.
        if (channel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        switch (channel.getNumber()) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                commands.add(ChannelCommandType.OutSetValue.toString());
                break;

            //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_RGB:
                commands.add(ChannelCommandType.OutSetVariant.toString());
                break;
        }

        return commands;
    }

    @Override
    public Map<String, String> getCommandTitles(
            String controllerKey, String channelKey, ArrayList<String> supportedCommands, int controllerMode) {
        return new HashMap<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        // Controller-level commands, in this order: the packed color value, the effect variant and
        // the comfort-button command.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.OutSetValue.toString());

        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        commands.add(ChannelCommandType.OutSetVariant.toString());

        commands.add(ChannelCommandType.OutComfort.toString()); //for Comfort Button

        return commands;
    }
    //endregion

    public static int getColor(ArrayList<Channel> channels) {
        // Any color channel missing from the list counts as 0, so an empty list gives the display
        // color for black. Channels that are present must have a value ChannelsHelper can read as
        // an integer.
        Channel channelRed = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_RED);
        int valueRed = channelRed == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelRed);

        Channel channelGreen = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_GREEN);
        int valueGreen = channelGreen == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelGreen);

        Channel channelBlue = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_BLUE);
        int valueBlue = channelBlue == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelBlue);

        return RgbHelper.getRgbColorForDisplay(valueRed, valueGreen, valueBlue);
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Titles exist only in RGB mode. Three-dimmers mode, unknown mode codes and keys other
        // than the three checked below all give an empty string. commandKey must not be null.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                break;

            case MODE_RGB:
                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return ChannelCommandType.OutSetValue.getName();
                if (commandKey.equals(ChannelCommandType.OutComfort.toString())) return ChannelCommandType.OutComfort.getName();
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) return AppCore.getContext().getString(R.string.rgb_effect);
                break;
        }

        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        // Only RGB mode exposes a controller-wide value command, because only there do the three
        // colors form one value.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                //EMPTY (No SetColor for this mode)
                break;
            case MODE_RGB:
                commands.add(ChannelCommandType.OutSetValue.toString());
                break;
        }

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel == null) return new LinkedHashSet<>();

        LinkedHashSet<String> commands = new LinkedHashSet<>();
        // Three-dimmers mode gives each color a value command and each per-color effect channel a
        // variant command. RGB mode gives the colors no channel command, because
        // getCommandsKeysOfControllerByMode sets them together at controller level, and gives only
        // the RGB effect channel a variant command. Channel numbers outside these groups get an
        // empty set.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if ((channel.getNumber() == CH_NUMB_RED)
                        || (channel.getNumber() == CH_NUMB_GREEN)
                        || (channel.getNumber() == CH_NUMB_BLUE)) {
                    commands.add(ChannelCommandType.OutSetValue.toString());
                }
                else if ((channel.getNumber() == CH_NUMB_EFFECT_CH1)
                        || (channel.getNumber() == CH_NUMB_EFFECT_CH2)
                        || (channel.getNumber() == CH_NUMB_EFFECT_CH3)) {
                    commands.add(ChannelCommandType.OutSetVariant.toString());
                }

                break;

            case MODE_RGB:

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if ((channel.getNumber() == CH_NUMB_RED)
                        || (channel.getNumber() == CH_NUMB_GREEN)
                        || (channel.getNumber() == CH_NUMB_BLUE)) {
                    //EMPTY
                }
                else if (channel.getNumber() == CH_NUMB_EFFECT_RGB) {
                    commands.add(ChannelCommandType.OutSetVariant.toString());
                }

                break;
        }

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
            int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        // Only OutSetValue carries a value typed by the user. commandKey must not be null.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Same rule as the controller variant: only the value command takes a user-entered value,
        // and commandKey must not be null.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * Fixed mode code that getChannelMode reports for input channels.
     */
    private static byte getModeOfInChannel() {
        return -1;
    }

    /**
     * Fixed mode code for output channels; it equals MODE_CH_OUT_VALUE, the only entry of
     * getOutChannelsModes.
     */
    private static byte getModeOfOutChannel() {
        return 0;
    }

    //endregion

    //region Parameters Section
    @Override
    public String getParamMea(byte value_modeTypeCode, int paramNumber) {
        return "";
    }

    //function returns Param Mode
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public ControllersParameter getParamDisplayMode(
            Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }
    //endregion

    //region  Modes Section

    @Override
    public Set<Byte> getModes() {
        // Both mode codes are returned in a HashSet, so iteration order is not fixed.
        Set<Byte> result = new HashSet<>();

        result.add((byte) MODE_THREE_DIMMERS);
        result.add((byte) MODE_RGB);

        return result;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        String result = "";

        // The mode code becomes an index into the rgb_mode string array: 0 for separate dimmers, 1
        // for RGB, and 0 for any other code. The array therefore needs at least two entries.
        int modeValue = getModeNumberByModeByte(getModeCode(controllerMode));

        ArrayList<String> modes = new ArrayList<String>(Arrays.asList(AppCore.getContext().getResources().getStringArray(R.array.rgb_mode)));

        result = modes.get(modeValue);

        return result;
    }

    /**
     * Maps a mode code to its position in the rgb_mode resource array, passing the code through
     * getModeBits once more before the switch; codes other than the two known modes fall back to
     * position 0.
     */
    private static int getModeNumberByModeByte(byte modeByte) {
        int result = 0;

        byte modeByteFromControllerMode = ControllersParametersHelper.getModeBits(modeByte);

        switch (modeByteFromControllerMode) {
            case MODE_THREE_DIMMERS:
                result = 0;
                break;
            case MODE_RGB:
                result = 1;
                break;
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        // All modes together expose only the RGB-mode states, since three-dimmers mode contributes
        // none.
        return new LinkedHashSet<String>(getStatesOfRgbMode());
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        // Three-dimmers mode and unknown codes give an empty set. RGB mode returns a fresh set of
        // the value, on, off and variant states on each call.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return new LinkedHashSet<>();
            case MODE_RGB:
                return getStatesOfRgbMode();
        }

        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode, int channelNumber,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Only color channels report a state, the set-value state; effect channels and other
        // numbers report none, whatever the mode.
        LinkedHashSet<String> resultAll = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                resultAll.add(ChannelState.OutSetValue.getKey());
                break;
        }

        return resultAll;
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode, int channelNumber, byte channelMode,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> resultAll = new LinkedHashSet<>();

        // The channel mode is ignored, so the result is the same as for the controller mode alone.
        resultAll = getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);

        return resultAll;
    }
    //endregion


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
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
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Output channels have the single value mode. Because isInChannel reports no inputs, every
        // other number gets an empty set.
        if (isOutChannel(channelNumber)) return getOutChannelsModes();
        if (isInChannel(channelNumber)) return getInChannelsModes();

        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();

        result.add(MODE_CH_OUT_VALUE);

        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // channel must not be null. Every channel resolves to the output mode code 0, because
        // isInChannel reports no inputs.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    //region Commands / State -> For Controllers and Channels
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        // No channel carries a significant value for a controller command here, which this method
        // signals with -1; its value counterpart below uses Integer.MIN_VALUE.
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(
            String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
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
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(
            int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        //Works if User has changed Channel value by a slider, or enetered value manually.

        String result = "";

        // Moving the red slider (channel 0) yields the set-value key, and picking an effect on
        // channel 4 yields the set-variant key. The virtual channel 7 is neither an out nor an in
        // channel, so it yields an empty string.
        if (isOutChannel(channelNumber)) {
            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    result = ChannelCommandType.OutSetValue.toString();
                    break;

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                case RgbDimmerHelper.CH_NUMB_EFFECT_CH1:
                case RgbDimmerHelper.CH_NUMB_EFFECT_CH2:
                case RgbDimmerHelper.CH_NUMB_EFFECT_CH3:
                case RgbDimmerHelper.CH_NUMB_EFFECT_RGB:
                    result = ChannelCommandType.OutSetVariant.toString();
                    break;
            }
        }
        else if (isInChannel(channelNumber)) {
            //In Channels

            if (channelValue == 0) {
                result = ChannelCommandType.InInactive.toString();
            }
            else if (channelValue > 0) {
                result = ChannelCommandType.InActive.toString();
            }
        }

        return result;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Returns the value command only when the map holds non-null values for all three color
        // channels; the values themselves and the mode are not inspected. Any missing color gives
        // an empty string.
        Integer channelRedValue = channelsValues.get(CH_NUMB_RED);
        Integer channelGreenValue = channelsValues.get(CH_NUMB_GREEN);
        Integer channelBlueValue = channelsValues.get(CH_NUMB_BLUE);
        if (channelRedValue == null) return "";
        if (channelGreenValue == null) return "";
        if (channelBlueValue == null) return "";

        return ChannelCommandType.OutSetValue.toString();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(
            int controllerMode, int channelNumber, String commandKey, int controllerValue) {
        // Splits a controller command value into the value of one channel. In three-dimmers mode,
        // value and variant commands pass the value through unchanged; other keys fall through to
        // Integer.MIN_VALUE.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return controllerValue;

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) return controllerValue;
                break;

            case MODE_RGB:
                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    // In RGB mode the value command carries a packed color. Color.red, green and
                    // blue take bits 16–23, 8–15 and 0–7, so 0xFF8040 gives 255, 128 and 64.
                    // Brightness is read from the same value first, and only the blue result is
                    // rebuilt by RgbHelper to include it. A channel number that is not a color
                    // returns 0.
                    int channelValue = 0;

                    //get color brightness for further color recovering
                    int brightness = RgbHelper.getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(controllerValue);

                    //get channel value
                    switch (channelNumber) {
                        case CH_NUMB_RED:
                            channelValue = Color.red(controllerValue);
                            break;

                        case CH_NUMB_GREEN:
                            channelValue = Color.green(controllerValue);
                            break;

                        case CH_NUMB_BLUE:
                            channelValue = Color.blue(controllerValue);
                            break;
                    }

                    //recover color and further save it as controller value
                    if (channelNumber == CH_NUMB_BLUE) {
                        channelValue = RgbHelper.createDataOfBlueColorByRgbColorAndBrightness(channelValue, (byte)brightness);
                    }

                    return channelValue;
                }

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
                    // In RGB mode, variant commands turn an effect index into a channel value:
                    // channel 6 uses the RGB effect table, channels 3–5 use the single-channel
                    // table, and other channels get the value unchanged.
                    if (channelNumber == CH_NUMB_EFFECT_RGB) {
                        return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, controllerValue, false);
                    }
                    else if (channelNumber == CH_NUMB_EFFECT_CH1
                             || channelNumber == CH_NUMB_EFFECT_CH2
                             || channelNumber == CH_NUMB_EFFECT_CH3) {
                        return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, controllerValue, true);
                    }
                    else {
                        return controllerValue;
                    }
                }
                break;
        }

        // Integer.MIN_VALUE marks that no conversion applies for this mode and key.
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(
            int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // The mode is not consulted here. Effect channels go through the effect conversion by
        // channel number alone, and all other channels return channelValue as is.
        if ((channelNumber == CH_NUMB_EFFECT_CH1) || (channelNumber == CH_NUMB_EFFECT_CH2) || (channelNumber == CH_NUMB_EFFECT_CH3)) {
            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, true);
        }
        else if (channelNumber == CH_NUMB_EFFECT_RGB) {
            return getChannelValueByCommandKeyAndChannelValue_ChannelEffect(commandKey, channelValue, false);
        }
        else {
            return channelValue;
        }
    }

    private int getChannelValueByCommandKeyAndChannelValue_ChannelEffect(
            String commandKey, int effectIndex, boolean isSingleChannel) {
        // Only the variant command carries an effect index; any other key returns the input
        // unchanged. For a variant, the effect is looked up in the single-channel or RGB table and
        // its presence flag is taken from isAbsent. RgbEffectsHelper then builds the packed
        // channel value from the index and the flag. The lookup result must not be null.
        if (!commandKey.equals(ChannelCommandType.OutSetVariant.toString())) return effectIndex;

        RgbEffect effect = isSingleChannel
                ? RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex)
                : RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
        boolean isEffectPresent = !effect.isAbsent();

        if (isSingleChannel) {
            return RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_SingleChannel(effectIndex, isEffectPresent, true);
        }
        else {
            return RgbEffectsHelper.createValueOfChannelEffectByIndexOfEffect_Rgb(effectIndex, isEffectPresent, true);
        }
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(
            int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        // Builds a controller value only for the value command in RGB mode, by combining the three
        // color values into a display color; missing colors count as 0. Every other case returns
        // Integer.MIN_VALUE.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString()) == false) return Integer.MIN_VALUE;

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return Integer.MIN_VALUE;

            case MODE_RGB:
                return getRgbColor(channelsValues);
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerModeValue, String commandKey, int channelNumber) {
        // Channel values are summed into one controller value only for the value command in RGB
        // mode, which matches the cases getSumChannelValue handles.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerModeValue);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return false;

            case MODE_RGB:
                return (commandKey.equals(ChannelCommandType.OutSetValue.toString()));

        }

        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return Integer.MIN_VALUE;

            case MODE_RGB:
                // Needs exactly three values ordered red, green, blue; a null list or any other
                // size gives Integer.MIN_VALUE. For example, [255, 0, 0] becomes the display color
                // for pure red through RgbHelper.
                if (channelsValues == null) return Integer.MIN_VALUE;
                if (channelsValues.size() != 3) return Integer.MIN_VALUE;
                return RgbHelper.getRgbColorForDisplay(
                    channelsValues.get(0), channelsValues.get(1), channelsValues.get(2));

        }

        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode, Collection<ControllersParameter> params) {
        // In three-dimmers mode, scenario clauses may test the three colors and their three effect
        // channels. In RGB mode only the RGB effect channel is offered, and unknown modes give an
        // empty set.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                channelsNumbers.add(CH_NUMB_RED);
                channelsNumbers.add(CH_NUMB_GREEN);
                channelsNumbers.add(CH_NUMB_BLUE);

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                channelsNumbers.add(CH_NUMB_EFFECT_CH1);
                channelsNumbers.add(CH_NUMB_EFFECT_CH2);
                channelsNumbers.add(CH_NUMB_EFFECT_CH3);
                break;

            case MODE_RGB:
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                channelsNumbers.add(CH_NUMB_EFFECT_RGB);
                break;
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(
            int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Same channel split as the scenario-clause list above, here for output channels; the
        // channels and params arguments are not read.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                channelsNumbers.add(CH_NUMB_RED);
                channelsNumbers.add(CH_NUMB_GREEN);
                channelsNumbers.add(CH_NUMB_BLUE);

                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                channelsNumbers.add(CH_NUMB_EFFECT_CH1);
                channelsNumbers.add(CH_NUMB_EFFECT_CH2);
                channelsNumbers.add(CH_NUMB_EFFECT_CH3);
                break;

            case MODE_RGB:
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                channelsNumbers.add(CH_NUMB_EFFECT_RGB);
                break;
        }

        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        //NOT USED FOR THIS CONTROLLERS
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(
            int controllerMode, String commandKey, int commandValue) {
        // Inverse of the RGB value command: the packed color is split into its red, green and blue
        // bytes with the Color helpers. Any other mode or key yields an empty map rather than null
        // entries.
        Map<Integer, Integer> result = new HashMap<>();

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                //EMPTY
                break;

            case MODE_RGB:
                if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                    result.put(CH_NUMB_RED, Color.red(commandValue));
                    result.put(CH_NUMB_GREEN, Color.green(commandValue));
                    result.put(CH_NUMB_BLUE, Color.blue(commandValue));
                }
                break;
        }

        return result;
    }

    @Override
    public int getParamValueOfController(
            int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        //NOT USED FOR THIS CONTROLLER_TYPE
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Only three-dimmers mode can reduce a channel to one command; RGB mode and unknown codes
        // return an empty string.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(channel);
        }

        return "";
    }

    private static String getCommandKeyOfChannelIfItIsSingleCommandModeThreeDimmers(Channel channel) {
        // An output channel whose type ChannelsHelper counts as impulse has the value command as
        // its single command. channel must not be null.
        if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
            return ChannelCommandType.OutSetValue.toString();
        }

        return "";
    }
    //endregion

    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        // Effect variant positions become effect titles through the allowable-values table of the
        // same channel. In three-dimmers mode any channel is passed on and the helper keeps only
        // effect channels. In RGB mode only channel 6 is converted, and everything else yields an
        // empty map.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));

            case MODE_RGB:
                if (channelNumber == CH_NUMB_EFFECT_RGB) {
                    return convertVariantsValueOfActionFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                }
                break;
        }

        return result;
    }

    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_SingleChannel(
            int channelNumber, LinkedHashMap<String, Integer> commandsVariantsValues,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels) {
        // Non-effect channels, and channels missing from the allowable-values table, give an empty
        // map. Channel 6 uses the RGB effect table and channels 3–5 the single-channel table.
        if (channelNumber != CH_NUMB_EFFECT_CH1
                && channelNumber != CH_NUMB_EFFECT_CH2
                && channelNumber != CH_NUMB_EFFECT_CH3
                && channelNumber != CH_NUMB_EFFECT_RGB) return new LinkedHashMap<>();

        boolean isSingleChannel = channelNumber != CH_NUMB_EFFECT_RGB;

        ArrayList<ChannelAllowableValue> allowableValues = allowableValuesOfChannels.get(channelNumber);
        if (allowableValues == null) return new LinkedHashMap<>();

        return convertVariantsValueOfActionFromModelToUi_Effect(commandsVariantsValues, allowableValues, isSingleChannel);
    }

    private LinkedHashMap<String, String> convertVariantsValueOfActionFromModelToUi_Effect(
            LinkedHashMap<String, Integer> commandsVariantsValues,
            ArrayList<ChannelAllowableValue> allowableValues, boolean isSingleChannel) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        // Each command's stored value is a position in the allowable-values list. The value at
        // that position supplies valueStr, which is parsed as the effect index and resolved to an
        // RgbEffect whose title is kept. Null positions, positions with no value and non-numeric
        // valueStr are logged and skipped, and undefined effects are left out. The result may
        // therefore hold fewer keys than the input.
        for (String commandKey : commandsVariantsValues.keySet()) {
            Integer curEffectPosition = commandsVariantsValues.get(commandKey);
            if (curEffectPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(allowableValues, curEffectPosition);
            if (value == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            Integer effectIndex;
            try {
                effectIndex = Integer.parseInt(value.valueStr);
            }
            catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfActionFromModelToUi_Effect() CONTINUE, Exception = "
                        + ex + ", value.valueStr = " + value.valueStr);
                continue;
            }

            RgbEffect effect;
            if (isSingleChannel) {
                effect = RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex);
            }
            else {
                effect = RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            }

            if (!effect.isUndefined()) {
                result.put(commandKey, effect.getTitle());
            }
        }

        return result;
    }

    //region User Interface Section
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // In RGB mode the three color channels are not independent, since RGB mode sets them
        // together through the controller value command; only the RGB effect channel, or an input
        // channel, stands alone. In three-dimmers mode and for unknown codes every channel is
        // independent.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                break;

            case MODE_RGB:
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if (channelNumber != CH_NUMB_EFFECT_RGB
                    && !isInChannel(channelNumber)) return false;
                break;
        }

        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerModeValue, int channelNumber) {
        return false;
    }
    //endregion

    //region Validate Section
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        boolean result = true;

        // Color channels must lie in 0–255 on the model scale; effect channels and other numbers
        // are accepted with any value.
        if ((channelNumber == CH_NUMB_RED)
            || (channelNumber == CH_NUMB_GREEN)
            || (channelNumber == CH_NUMB_BLUE)) {
            if (channelValue < CH_MIN_VALUE) return false;
            if (channelValue > CH_MAX_VALUE) return false;
        }

        return result;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // The string form checks the display scale of 0–100, not the model scale, so "100" passes
        // and "150" fails. channelValueString must not be null, and channels other than colors
        // accept any text.
        boolean result = true;

        if ((channelNumber == CH_NUMB_RED)
                || (channelNumber == CH_NUMB_GREEN)
                || (channelNumber == CH_NUMB_BLUE)) {
            //empty or undefined value is accepted
            if ( !channelValueString.equals("") && !channelValueString.equals(String.valueOf(Integer.MIN_VALUE)) &&
                    (StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY) == false) ) return false;
        }

        return result;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }
    //endregion

    //region Status (States For Timer/Schedule/Condition)
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerModeValue) {
        // Three-dimmers mode and unknown codes take text input for the controller value. RGB mode
        // does not, since there the value is a packed color.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerModeValue);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                //EMPTY
                return true;

            case MODE_RGB:
                return false;
        }

        return true;
    }
    //endregion

    //region Channel Virtual Popup
    @Override
    public boolean updateChannelsNamesByParams(
            Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    private static String getDefaultNameOfChannelByNumber(int channelNumber) {
        // Localized fallback names that the input-channel statistics use when a channel has no
        // name. Effect channels 3–5 get the shared effect label with their ordinal appended, so
        // channel 4 gets the label followed by " 2". Other numbers get an empty string.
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
    public void setChannelTypeByChannelsOfGroup(
            Collection<Channel> channels, int channelNumberWithType, boolean useOnlyImpulseType) {
        //EMPTY
    }
    //endregion

    //region ComplexChannels Popup Section
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }
    //endregion

    //region Channels Groups Section
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> resultAll = new LinkedHashSet<>();

        return resultAll;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> resultAll = new LinkedHashSet<>();

        return resultAll;
    }
    //endregion

    //region Format Value Fields Input
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters are parsed from text with a factor of 1, so the number entered is the number
        // stored.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Only three-dimmers mode converts typed text; RGB mode and unknown codes return
        // Integer.MIN_VALUE.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return convertChannelValueFromUiToModel_ThreeDimmers(channelValue);

            case MODE_RGB:
                return Integer.MIN_VALUE;
        }

        return Integer.MIN_VALUE;
    }

    private static int convertChannelValueFromUiToModel_ThreeDimmers(String channelValueAsString) {
        // Text that does not parse becomes 0. The percentage is scaled by 2.55 to the model range,
        // so "40" gives about 102 and "100" about 255, with rounding left to ChannelsHelper.
        int valueOnForm = 0;

        try {
            valueOnForm = Integer.parseInt(channelValueAsString);
        }
        catch (Exception ex) {
            valueOnForm = 0;
        }

        return ChannelsHelper.convertValueWithFactor(2.55F, valueOnForm);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        //NOT USED FOR THIS CONTROLLERS
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        //NOT USED FOR THIS CONTROLLERS
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // In three-dimmers mode, colors are shown as percentages and channels 3–5 as effect text.
        // In RGB mode only channel 6 has a text form. Every other combination gives an empty
        // string.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                if ((channelNumber == CH_NUMB_RED)
                        || (channelNumber == CH_NUMB_GREEN)
                        || (channelNumber == CH_NUMB_BLUE)) {
                    return convertChannelValueFromModelToUi_ThreeDimmers(channelValue);
                }
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if ((channelNumber == CH_NUMB_EFFECT_CH1)
                        || (channelNumber == CH_NUMB_EFFECT_CH2)
                        || (channelNumber == CH_NUMB_EFFECT_CH3)) {
                    return RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                }
                return "";

            case MODE_RGB:
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                if (channelNumber == CH_NUMB_EFFECT_RGB) {
                    return RgbEffectsHelper.convertChannelValueFromModelToUi_Channel_Effect(channelNumber, channelValue);
                }
                else {
                    //EMPTY
                    return "";
                }
        }

        return "";
    }

    private static String convertChannelValueFromModelToUi_ThreeDimmers(int channelValue) {
        // RgbHelper strips the brightness part before the value is scaled by about 0.392, so a
        // stripped value of 255 shows as 100.
        int value = RgbHelper.getColorWithoutBrightness(channelValue);

        int valueForDisplay = ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, value);
        return String.valueOf(valueForDisplay);
    }
    //endregion

    //region Speech Section
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        // The mode is read from parameter 0 in params rather than passed in, so without that
        // parameter there are no speech tags. RGB mode produces none either.
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_MODE_TYPE, params);
        if (paramMode == null) return new ArrayList<>();

        byte modeByte = ControllersParametersHelper.getModeBits(paramMode.getValue());

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return getSpeechTagsForNewChannelsValuesThreeDimmers(channelsValues, params);

            case MODE_RGB:
                //EMPTY
                break;
        }

        return new ArrayList<>();
    }

    private static ArrayList<String> getSpeechTagsForNewChannelsValuesThreeDimmers(
            LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> controllerParams) {
        ArrayList<String> result = new ArrayList<>();

        // Each color entry is paired with its set-value speech parameter. Non-color channels keep
        // Integer.MIN_VALUE as the lookup number, and any entry whose parameter is not found is
        // skipped. Entry keys must not be null, because the switch unboxes them.
        for (Map.Entry<Integer, Integer> entry: channelsValues.entrySet()) {
            int paramNumberForNow = Integer.MIN_VALUE;

            switch (entry.getKey()) {
                case CH_NUMB_RED:
                    paramNumberForNow = PARAM_NUMB_RED_SPEECH_TAG_SET_VALUE;
                    break;

                case CH_NUMB_GREEN:
                    paramNumberForNow = PARAM_NUMB_GREEN_SPEECH_TAG_SET_VALUE;
                    break;

                case CH_NUMB_BLUE:
                    paramNumberForNow = PARAM_NUMB_BLUE_SPEECH_TAG_SET_VALUE;
                    break;
            }
            //Get Params
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumberForNow, controllerParams);

            //If params are not defined (NULL) -> skip this channelValue
            if (param == null) continue;

            String param_speechTag = param.getTitle();

            //Example: "RED 56"
            result.add(param_speechTag + " " +  String.valueOf(entry.getValue()));
        }

        return result;
    }
    //endregion

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no conversion; the LinkedHashMap constructor returns a copy, so callers
        // can change the result without touching the input.
        return new LinkedHashMap<Integer, Integer>(paramsValues);
    }

    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiWithoutBrightnessFactor(Map<Integer, Integer> modelValues) {
        // Converts with the brightness fixed at 100, instead of the maximum derived from the color
        // channels.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        //Norm limits convert
        int brightness = 100;
        if (true) {
            result = convertChannelsValuesFromModelForUiByBrightnessFactor(modelValues, brightness);
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Brightness depends on the mode: 100 in three-dimmers mode, and in RGB mode the maximum
        // RgbHelper computes over the three colors when all three are present.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        //Norm limits convert
        int brightness = getBrightnessByMode(controllerMode, channelsValues);
        if (true) {
            result = convertChannelsValuesFromModelForUiByBrightnessFactor(channelsValues, brightness);
        }

        return result;
    }

    @Override
    public LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerMode(
            int controllerMode, LinkedHashMap<Integer, Integer> newChannelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Keeps the new channel values the mode lets the controller hold: none in three-dimmers
        // mode and only the color channels in RGB mode. For unknown mode codes the same map object
        // is returned, not a copy.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                //EMPTY
                break;

            case MODE_RGB:
                result = leftChannelsOfControllerByControllerModeOnly_Rgb(newChannelsValues);
                break;

            default:
                result = newChannelsValues;
                break;
        }

        return result;
    }

    private LinkedHashMap<Integer, Integer> leftChannelsOfControllerByControllerModeOnly_Rgb(
            LinkedHashMap<Integer, Integer> modelValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Keeps the red, green and blue entries that have non-null values, in their original
        // order; null keys and every other channel are dropped.
        Iterator<Integer> iterKeys = modelValues.keySet().iterator();
        Integer channelNumber = 0;

        while (iterKeys.hasNext()) {
            channelNumber = iterKeys.next();

            if (channelNumber == null) continue;

            if ((channelNumber == CH_NUMB_RED)
                    || (channelNumber == CH_NUMB_GREEN)
                    || (channelNumber == CH_NUMB_BLUE)) {
                //color channels only
            }
            else {
                continue;
            }

            Integer curValue = modelValues.get(channelNumber);
            if (curValue == null) continue;

            result.put(channelNumber, curValue);
        }

        return result;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUiByBrightnessFactor(
            Map<Integer, Integer> modelValues, int brightness) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        Iterator<Integer> iterKeys = modelValues.keySet().iterator();
        Integer channelNumber = 0;

        // Non-color channels are copied as they are. Color values are scaled by about 0.392, with
        // RgbHelper applying the brightness. A value of Integer.MIN_VALUE skips the scaling but is
        // then clamped, so it ends up as 0 like any other non-positive result. Keys must not be
        // null, and color keys must map to non-null values.
        while (iterKeys.hasNext()) {
            channelNumber = iterKeys.next();

            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    break;

                default:
                    //for all other channels - EMPTY
                    result.put(channelNumber, modelValues.get(channelNumber));
                    continue;
            }

            //SPECIFIC ARITHMETICS
            int curBrightness = getBrightnessByChannelNumber(channelNumber, brightness);

            //convert value
            int curValue;

            if (modelValues.get(channelNumber) != Integer.MIN_VALUE) {
                curValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, modelValues.get(channelNumber), curBrightness);
            }
            else {
                curValue = modelValues.get(channelNumber);
            }

            if (curValue <= 0) {
                curValue = 0; //such a curValue will be unsignificant
            }

            result.put(channelNumber, curValue);
        }

        return result;
    }

    private static int getBrightnessByChannelNumber(int channelNumber, int defaultBrightness) {
        // Every channel uses the shared brightness unchanged; the channel number does not affect
        // it.
        return defaultBrightness;
    }

    private static int getBrightnessByMode(int controllerModeVal, Map<Integer, Integer> modelValues) {
        // Starts at 100 and changes only in RGB mode when all three colors are present.
        int result = 100;

        byte modeByte = ControllersParametersHelper.getModeBits(controllerModeVal);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                //EMPTY
                break;

            case MODE_RGB:
                Integer curValRed = modelValues.get(CH_NUMB_RED);
                Integer curValGreen = modelValues.get(CH_NUMB_GREEN);
                Integer curValBlue = modelValues.get(CH_NUMB_BLUE);

                if ((curValRed == null) || (curValGreen == null) || (curValBlue == null)) break;

                //Получить максимальный уровень пикселей в цвете (RGB), который получился на канальном входе.
                //Работаем с этим пикселем в дальнейшем, а другие пиксели цвета будем рассматривать в соответствии с этим.
                result = RgbHelper.getMaxBrightnessOfChannels(curValRed, curValGreen, curValBlue);
                break;
        }

        return result;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        HashMap<Integer, Integer> result = new HashMap<>();
        // Reverse of convertChannelsValuesFromModelForUi: color values are scaled by 2.55 toward
        // the model range with the mode-derived brightness, non-positive results become 0, and
        // other channels pass through. Unlike the model-to-UI path, Integer.MIN_VALUE gets no
        // special case here.
        Iterator<Integer> iterKeys = channelsValues.keySet().iterator();
        Integer channelNumber = 0;

        //GET Limits for Brightess Arithmetics
        //DO NOT DELETE IT !!!
        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        while (iterKeys.hasNext()) {
            channelNumber = iterKeys.next();

            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    break;

                default:
                    //default - EMPTY
                    result.put(channelNumber, channelsValues.get(channelNumber));
                    continue;
            }
            //SPECIFIC ARITHMETICS

            //GET BRIGHTNESS LIMIT
            int curBrightness = getBrightnessByChannelNumber(channelNumber, brightness);

            //CONVERSION -> Normalize VALUES
            int curValue = RgbHelper.convertChannelValue(2.55F, channelsValues.get(channelNumber), curBrightness);
            if (curValue <= 0) {
                curValue = 0; //the curValue will be unsignificant
            }

            //OK: NORMALIZED
            result.put(channelNumber, curValue);
        }

        return result;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Values received from the device get the same display scaling as the model-to-UI path,
        // about 0.392 with the mode-derived brightness, and results of 0 or less become 0.
        Iterator<Integer> iterKeys = channelsValues.keySet().iterator();
        Integer channelNumber = 0;

        //GET Limits for Brightess Arithmetics
        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        while (iterKeys.hasNext()) {
            channelNumber = iterKeys.next();

            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    break;

                default:
                    //default - EMPTY
                    result.put(channelNumber, channelsValues.get(channelNumber));
                    continue;
            }


            //SPECIFIC ARITHMETICS

            //GET BRIGHTNESS LIMIT
            int curBrightness = getBrightnessByChannelNumber(channelNumber, brightness);

            //CONVERSION -> Normalize VALUES
            int curValue = RgbHelper.convertChannelValue(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(channelNumber), curBrightness);
            if (curValue <= 0) {
                curValue = 0; //the curValue will be unsignificant
            }

            //OK: NORMALIZED
            result.put(channelNumber, curValue);
        }

        return result;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        HashMap<Integer, Integer> result = new HashMap<>();
        // Values about to be sent use the 2.55 factor with the mode-derived brightness, as in the
        // UI-to-model conversion; other channels are sent unchanged.
        Iterator<Integer> iterKeys = channelsValues.keySet().iterator();
        Integer channelNumber = 0;

        //GET Limits for Brightess Arithmetics
        int brightness = getBrightnessByMode(controllerMode, channelsValues);

        while (iterKeys.hasNext()) {
            channelNumber = iterKeys.next();

            switch (channelNumber) {
                case CH_NUMB_RED:
                case CH_NUMB_GREEN:
                case CH_NUMB_BLUE:
                    break;

                default:
                    //default - EMPTY
                    result.put(channelNumber, channelsValues.get(channelNumber));
                    continue;
            }

            //SPECIFIC ARITHMETICS

            //GET BRIGHTNESS LIMIT
            int curBrightness = getBrightnessByChannelNumber(channelNumber, brightness);

            //CONVERSION -> Normalize VALUES
            int curValue = RgbHelper.convertChannelValue(2.55F, channelsValues.get(channelNumber), curBrightness);
            if (curValue <= 0) {
                curValue = 0; //such a curValue will be unsignificant
            }

            //OK: NORMALIZED
            result.put(channelNumber, curValue);
        }

        return result;
    }

    @Override
    public  boolean isDiscreteChannelWithTwoValuesOnly(
            int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public  Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Colors are marked signed and effect channels unsigned; the virtual channel has no entry.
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

    private static int getRgbColor_ByteChannelsNumbers(Map<Integer, Integer> channelsValues) {
        // Missing colors count as 0 before RgbHelper builds the display color that the RGB
        // statistics entry shows.
        Integer curValRed = channelsValues.get(CH_NUMB_RED);
        int valueRed = curValRed == null ? 0 : curValRed;

        Integer curValGreen = channelsValues.get(CH_NUMB_GREEN);
        int valueGreen = curValGreen == null ? 0 : curValGreen;

        Integer curValBlue = channelsValues.get(CH_NUMB_BLUE);
        int valueBlue = curValBlue == null ? 0 : curValBlue;

        return RgbHelper.getRgbColorForDisplay(valueRed, valueGreen, valueBlue);
    }

    private static int getRgbColor(Map<Integer, Integer> channelsValues) {
        // Supplies the controller value in RGB mode; missing colors likewise count as 0, so an
        // empty map gives the display color for black.
        Integer curValRed = channelsValues.get(CH_NUMB_RED);
        int valueRed = curValRed == null ? 0 : curValRed;

        Integer curValGreen = channelsValues.get(CH_NUMB_GREEN);
        int valueGreen = curValGreen == null ? 0 : curValGreen;

        Integer curValBlue = channelsValues.get(CH_NUMB_BLUE);
        int valueBlue = curValBlue == null ? 0 : curValBlue;

        return RgbHelper.getRgbColorForDisplay(valueRed, valueGreen, valueBlue);
    }

    //region Statistics Section
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        // RGB mode reports the whole state as one entry showing the combined color, and
        // three-dimmers mode reports one entry per output channel. Unknown modes give an empty
        // list.
        byte modeByte = ControllersParametersHelper.getModeBits(mode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_ThreeDimmers(channels, channelsValues);

            case MODE_RGB:
                return getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(channelsValues);
        }

        return new ArrayList<>();
    }

    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_RGB(
            Map<Integer, Integer> channelsValues) {
        // The entry has no channel name and uses CHANNEL_NUMBER_UNDEFINED, because it describes
        // the color as a whole.
        String valueAsString = StatisticsHelper.getValueForRgbAsString(getRgbColor_ByteChannelsNumbers(channelsValues));

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        result.add(new StatisticsEntityDataUi("", valueAsString, "", ChannelsHelper.CHANNEL_NUMBER_UNDEFINED));

        return result;
    }

    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels_ThreeDimmers(
            Collection<Channel> channels, Map<Integer, Integer> channelsValues) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Each non-null value is shown through the three-dimmers display conversion, with the
        // channel's own name or an empty name if the channel is not in the collection.
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null || isInChannel(channelNumber)) continue;

            Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) continue;

            String valueAsString = convertChannelValueFromModelToUi_ThreeDimmers(channelValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            String channelName = channel == null ? "" : channel.getName();

            result.add(new StatisticsEntityDataUi(channelName, valueAsString, "", channelNumber));
        }

        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        // Only input channels are listed. Each value is turned into a command key, the matching
        // command is looked up under the channel's universal key, and its alias is shown with the
        // channel name or its default name. Because isInChannel rejects every number here, the
        // list comes back empty.
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (!isInChannel(channelNumber)) continue;

            int channelValue = channelsValues.get(channelNumber);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
            String commandAlias = command == null ? "" : command.getAlias();

            String channelName = channel.getName();
            if (channelName.equals("")) channelName = getDefaultNameOfChannelByNumber(channelNumber);

            result.add(new StatisticsEntityDataUi(channelName, commandAlias, "", channelNumber));
        }

        return result;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Daily averages apply only to output channels 0–6.
        return isOutChannel(channelNumber);
    }
    //endregion

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Byte.MIN_VALUE for every channel: no channel maps to a sensor index.
        return -128;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        //NOT USED FOR THIS CONTROLLERS
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(
            int controllerUniqueId, ControllersParameter param, String sourceCommandsKey) {
        return ""; //NOT USED FOR THIS CONTROLLERS
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics data are returned as received, null included.
        if (data == null) return data;

        return data;
    }

    @Override
    public int convertChannelValueFromFromPackedScenarioToUnpacked(
            int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Unpacks stored scenario values of effect channels into effect indexes. The mode decides
        // which effect channels are considered, and unknown codes return the value unchanged.
        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(channelNumber, commandKey, channelValue);

            case MODE_RGB:
                //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
                return convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(channelNumber, commandKey, channelValue);
        }

        return channelValue;
    }

    /**
     * Only channels 3–5 under a variant command are unpacked, using the single-channel table;
     * anything else keeps its value. commandKey must not be null.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Dimmers(int channelNumber, String commandKey, int value) {
        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        if (!((channelNumber == CH_NUMB_EFFECT_CH1)
                || (channelNumber == CH_NUMB_EFFECT_CH2)
                || (channelNumber == CH_NUMB_EFFECT_CH3)) ) return value;

        if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
            int effectNumber = RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_SingleChannel(value);

            int resultValue = effectNumber;
            return resultValue;
        }
        else {
            //EMPTY
            return value;
        }
    }

    /**
     * RGB counterpart: only channel 6 under a variant command is unpacked, using the RGB effect
     * table.
     */
    private int convertChannelValueFromFromPackedScenarioToUnpacked_Rgb(int channelNumber, String commandKey, int value) {
        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        if (!(channelNumber == CH_NUMB_EFFECT_RGB)) return value;

        if (commandKey.equals(ChannelCommandType.OutSetVariant.toString())) {
            int effectNumber = RgbEffectsHelper.getIndexOfEffectWithAbsentByChannelValue_Rgb(value);

            int resultValue = effectNumber;
            return resultValue;
        }
        else {
            //EMPTY
            return value;
        }
    }

    /**
     * Effect channels get their allowable values keyed by their own channel number; colors and
     * other channels have none.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel(int controllerMode, int channelNumber) {
        //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
        if (channelNumber == CH_NUMB_EFFECT_CH1
            || channelNumber == CH_NUMB_EFFECT_CH2
            || channelNumber == CH_NUMB_EFFECT_CH3) {
            return getAllowableValuesOfChannel_Effect(channelNumber);
        }

        if (channelNumber == CH_NUMB_EFFECT_RGB) {
            return getAllowableValuesOfRgb_Effect();
        }

        return new LinkedHashMap<>();
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfRgb_Effect() {
        // The RGB effect list supplied by RgbEffectsHelper, including its absent entry, becomes
        // the allowable values of channel 6.
        ArrayList<RgbEffect> effectsList = RgbEffectsHelper.getEffectsWithEffectAbsent_Rgb();

        ArrayList<ChannelAllowableValue> effects = getAllowableValuesOfChannel_Effect(RgbDimmerHelper.CH_NUMB_EFFECT_RGB, effectsList);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<>();
        result.put(RgbDimmerHelper.CH_NUMB_EFFECT_RGB, effects);
        return result;
    }

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannel_Effect(int channelNumber) {
        // Each of channels 3–5 gets its own table built from the same single-channel effect list.
        ArrayList<RgbEffect> effectsList = RgbEffectsHelper.getEffectsWithEffectAbsent_SingleChannel();

        ArrayList<ChannelAllowableValue> effects = getAllowableValuesOfChannel_Effect(channelNumber, effectsList);

        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<>();
        result.put(channelNumber, effects);
        return result;
    }

    /**
     * Creates one allowable value per effect, by list position: entry i gets a key built from the
     * channel and i, and the text of i as its title. Four effects on channel 3 give positions 0–3
     * titled "0" to "3", so the titles are numbers, not effect names.
     */
    private ArrayList<ChannelAllowableValue> getAllowableValuesOfChannel_Effect(int channelNumber, ArrayList<RgbEffect> effectsList) {
        ArrayList<ChannelAllowableValue> effects = new ArrayList<>();

        ChannelAllowableValue effect;

        String key;
        String title;
        for (int i = 0; i < effectsList.size(); i++) {
            key = ChannelAllowableValueUtils.createKeyForValue(channelNumber, i);
            title = String.valueOf(i);

            effect = new ChannelAllowableValue(i, key, title);
            effects.add(effect);
        }

        return effects;
    }


    @Override
    public LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi(int controllerMode, int channelNumber, LinkedHashMap<String, Integer> variantsValue) {
        // Clause counterpart of convertVariantsValueOfActionFromModelToUi with the same mode
        // rules: three-dimmers mode passes every channel on to be filtered, and RGB mode converts
        // only channel 6.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        byte modeByte = ControllersParametersHelper.getModeBits(controllerMode);

        switch (modeByte) {
            case MODE_THREE_DIMMERS:
                return convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));

            case MODE_RGB:
                if (channelNumber == CH_NUMB_EFFECT_RGB) {
                    return convertVariantsValueOfClauseFromModelToUi_SingleChannel(channelNumber, variantsValue, getAllowableValuesOfChannel(controllerMode, channelNumber));
                }
                break;
        }

        return result;
    }

    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_SingleChannel(
            int channelNumber, LinkedHashMap<String, Integer> allChannelCommandVariants,
            LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValuesOfChannels) {
        // Same guards as the action version: non-effect channels or a missing table entry give an
        // empty map, and channel 6 selects the RGB table.
        if (channelNumber != CH_NUMB_EFFECT_CH1
                && channelNumber != CH_NUMB_EFFECT_CH2
                && channelNumber != CH_NUMB_EFFECT_CH3
                && channelNumber != CH_NUMB_EFFECT_RGB) return new LinkedHashMap<>();

        boolean isSingleChannel = channelNumber != CH_NUMB_EFFECT_RGB;

        ArrayList<ChannelAllowableValue> allowableValues = allowableValuesOfChannels.get(channelNumber);
        if (allowableValues == null) return new LinkedHashMap<>();

        return convertVariantsValueOfClauseFromModelToUi_Effect(allChannelCommandVariants, allowableValues, isSingleChannel);
    }

    private LinkedHashMap<String, String> convertVariantsValueOfClauseFromModelToUi_Effect(
            LinkedHashMap<String, Integer> allChannelCommandVariants,
            ArrayList<ChannelAllowableValue> allowableValues, boolean isSingleChannel) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();

        // Same lookup chain as the action version: position to allowable value, valueStr to effect
        // index, index to effect title. Entries that fail at any step are logged and skipped, and
        // undefined effects are omitted.
        for (String commandKey : allChannelCommandVariants.keySet()) {
            Integer curEffectPosition = allChannelCommandVariants.get(commandKey);
            if (curEffectPosition == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, curEffectPosition == NULL");
                continue;
            }

            ChannelAllowableValue value = ChannelAllowableValueUtils.getValueByPosition(allowableValues, curEffectPosition);
            if (value == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, value == NULL");
                continue;
            }

            Integer effectIndex;
            try {
                effectIndex = Integer.parseInt(value.valueStr);
            }
            catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertVariantsValueOfClauseFromModelToUi_Effect() CONTINUE, Exception = "
                        + ex + ", value.valueStr = " + value.valueStr);
                continue;
            }

            RgbEffect effect;
            if (isSingleChannel) {
                effect = RgbEffectsHelper.getEffectByIndex_SingleChannel(effectIndex);
            }
            else {
                effect = RgbEffectsHelper.getEffectByIndex_Rgb(effectIndex);
            }

            if (!effect.isUndefined()) {
                result.put(commandKey, effect.getTitle());
            }
        }

        return result;
    }

    //region SYSTEM FUNCTIONS
    @Override
    public boolean isOutChannel(
            int controllerMode, int channelNumber) {
        // The mode plays no part; the channel number alone decides.
        return isOutChannel(channelNumber);
    }

    public static boolean isOutChannel(
            int channelNumber) {
        // Colors 0–2 and effect channels 3–6 are outputs; the virtual channel 7 and any other
        // number are not.
        boolean result = false;

        switch (channelNumber) {
            case CH_NUMB_RED:
            case CH_NUMB_GREEN:
            case CH_NUMB_BLUE:
                result = true;
                break;

            //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_RGB:
                result = true;
                break;
        }

        return result;
    }

    @Override
    public boolean isOutChannel(
            Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    public static boolean isInChannel(
            int channelNumber) {
        // Reports no input channels, so the checks above treat every number as non-input.
        return false;
    }

    @Override
    public boolean isInChannel(
            Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    /**
     * Field initializers run during construction, so the single instance builds these three
     * sub-helpers once. The port helper receives the empty list from getPorts.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);
    /**
     * Statistics are tied to parameter number 4.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * The mode helper receives the three color channel numbers, with CHANNEL_NUMBER_UNDEFINED in
     * its last two channel slots.
     */
    private RgbDimmerModeHelper mRgbDimmerModeHelper = new RgbDimmerModeHelper(
            CH_NUMB_RED, CH_NUMB_GREEN, CH_NUMB_BLUE,
            ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, ChannelsHelper.CHANNEL_NUMBER_UNDEFINED);

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public RgbDimmerModeHelper getRgbDimmerModeHelper() {
        return mRgbDimmerModeHelper;
    }

    @Override
    public boolean isChannelVisible(
            ArrayList<ControllersParameter> controllerParams, int channelNumber) {
        // Effect channels and unknown numbers have no visibility parameter and stay visible, as
        // does a color channel whose parameter is missing from controllerParams.
        ControllersParameter paramVisibility = null;

        switch (channelNumber) {
            case CH_NUMB_RED:
                paramVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RED_VISIBILITY, controllerParams);
                break;

            case CH_NUMB_GREEN:
                paramVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_GREEN_VISIBILITY, controllerParams);
                break;

            case CH_NUMB_BLUE:
                paramVisibility = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_BLUE_VISIBILITY, controllerParams);
                break;

            //For: FIRMWARE_VERSION_RGB_EFFECT or NEWER:
            case CH_NUMB_EFFECT_CH1:
            case CH_NUMB_EFFECT_CH2:
            case CH_NUMB_EFFECT_CH3:
            case CH_NUMB_EFFECT_RGB:
                break;
        }

        //visibility parameter value 1 means the channel is shown
        if ((paramVisibility != null)
                && (paramVisibility.getValue() != 1)) return false;

        return true;
    }
    //endregion
}
