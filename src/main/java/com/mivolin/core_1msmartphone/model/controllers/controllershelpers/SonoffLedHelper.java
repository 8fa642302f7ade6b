/*
 * Adapts a two-channel dimmable lamp controller to the app's generic controller-helper contract,
 * with channel 0 as the dimmable output, channel 1 as the motion input and channel 2 as the
 * virtual channel. A single shared instance answers mode, command, state and statistics queries by
 * first reducing the controller mode to its mode bits and then branching on the standard or motion
 * mode code. Output values move between the model range 0..255 and the display range 0..100
 * through one shared ratio, applied forward for display and inverted for sending or storing.
 * Speech tags and statistics rows are built from the incoming channel values and from the
 * controller parameters whose numbers are defined as constants here, and most interface queries
 * that do not apply to this device return empty collections, empty strings or Integer.MIN_VALUE.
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
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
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
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.StringHelper;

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
 * Stateless apart from its two helper fields, so the one lazily created instance can serve every
 * controller of this type.
 */
public class SonoffLedHelper extends ControllerHelperBase {
    /**
     * Holds the lazily created shared instance and is accessed only through the synchronized
     * getInstance.
     */
    private static SonoffLedHelper instance;

    /**
     * Channel mode reported for the input channel; getChannelMode returns it for channel 1 only.
     */
    private static byte getModeOfInChannel() {
        return -1;
    }

    /**
     * Channel mode reported for every channel that is not the input channel, including the virtual
     * channel 2.
     */
    private static byte getModeOfOutChannel() {
        return 0;
    }

    /**
     * Hard-coded numbering: only channel 1 counts as input, whatever the channel collection or
     * controller mode holds.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == 1;
    }

    /**
     * Only channel 0 counts as output; the virtual channel 2 is neither input nor output under
     * these checks.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == 0;
    }

    /**
     * Channel numbers used as map keys throughout the value-conversion and statistics methods
     * below.
     */
    public static final int CH_NUMB_IN = 1;
    public static final int CH_NUMB_OUT = 0;
    /**
     * Returned by getNumberOfComplexVirtualChannel; none of the conversion methods here
     * special-case it, so its values pass through unchanged.
     */
    public static final int CH_NUMB_VIRTUAL = 2;
    /**
     * Model range of the output channel, 0..255 inclusive, enforced by isValueCorrectOfChannel and
     * used as the clamp in convertChannelsValuesFromUiForModel and
     * convertChannelsValuesForSending.
     */
    public static final int CH_MIN_VALUE = 0;
    public static final int CH_MAX_VALUE = 255;
    /**
     * Upper end of the display range; the string validator accepts 0..100 for the output channel,
     * not the model range.
     */
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;
    /**
     * Evaluates to 100 / 255, about 0.392; model values are scaled by it for display and by its
     * inverse, about 2.55, on the way back.
     */
    private static final float CH_VALUE_RATIO_FOR_DISPLAY = ((float)(CH_MAX_VALUE_FOR_DISPLAY - CH_MIN_VALUE)) / ((float)(CH_MAX_VALUE - CH_MIN_VALUE));
    public static final int CH_VALUE_STEPS = 255;

    /**
     * Parameter 0 holds the controller mode; getSpeechTagsForNewChannelsValues reads its mode bits
     * to pick the standard or motion branch.
     */
    public static final int PARAM_NUMB_MODE_TYPE = 0;
    /**
     * Parameter number handed to the StatisticHelper built below.
     */
    private static final int PARAM_NUMB_STATISTICS = 3;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 1;
    public static final int DEFAULT_VALUE_OUT_DELAY_ON_STANDART = 0;
    public static final int MODE_STANDARD = 0;
    public static final int MODE_MOTION = 1;
    /**
     * Negative parameter numbers are looked up with ControllersParametersHelper.getParamByNumber
     * alongside the regular numbered parameters.
     */
    public static final int PARAM_NUMB_OUT_NAME = -2;
    public static final int PARAM_NUMB_OUT_DISPLAY_COLOR = -1;
    /**
     * Speech-tag parameters: the set-value tag is used for output values in both modes, and the
     * motion on and off tags are used for the input channel in motion mode.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE = -103;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON = -104;
    public static final int PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF = -105;
    private static final int DEFAULT_VALUE_OUT_INIT_VALUE_STANDART = 0;
    /**
     * The single mode offered for the output channel by getOutChannelsModes.
     */
    private static final byte MODE_CH_OUT_VALUE = 0;
    /**
     * Motion-mode defaults for the output init value and delay-on parameters, placed into
     * DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.
     */
    private static final int DEFAULT_VALUE_OUT_DELAY_ON_MOTION = 200;
    private static final int DEFAULT_VALUE_OUT_INIT_VALUE_MOTION = 255;
    /**
     * List index equals parameter number: index 0 is PARAM_NUMB_MODE_TYPE, 1 is
     * PARAM_NUMB_OUT_INIT_VALUE and 2 is PARAM_NUMB_OUT_DELAY_ON, giving 0, 0, 0 for standard
     * mode.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_STANDARD = new ArrayList<>(Arrays.asList(MODE_STANDARD,
            DEFAULT_VALUE_OUT_INIT_VALUE_STANDART, DEFAULT_VALUE_OUT_DELAY_ON_STANDART));

    /**
     * Same index layout as the standard list, giving mode 1, init value 255 and delay-on 200.
     */
    public static final ArrayList<Integer> DEFAULT_VALUES_OF_PARAMS_MODE_MOTION = new ArrayList<>(Arrays.asList(MODE_MOTION,
            DEFAULT_VALUE_OUT_INIT_VALUE_MOTION, DEFAULT_VALUE_OUT_DELAY_ON_MOTION));

    /**
     * Field initializers run inside the private constructor, so getPorts supplies a freshly built
     * empty port list at that point.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0,
            0, 0, 0);
    /**
     * Built once per instance with the statistics parameter number and returned as is by
     * getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private SonoffLedHelper() {
    }

    /**
     * The synchronized check-then-create keeps concurrent first calls from building two instances;
     * later calls only read the field.
     */
    public static synchronized SonoffLedHelper getInstance()
    {
        if(instance == null)
        {
            instance = new SonoffLedHelper();
        }
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerTypeKey, String portUid, ArrayList<String> channelTypes, int index) {
        return new HashMap<>();
    }

    /**
     * Offers OutSetValue as the only channel command key, in insertion order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        final LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        return keys;
    }

    /**
     * The channel mode is ignored, so every channel mode yields the same keys as
     * getCommandsKeysOfChannel.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * A null channel yields an empty set; any other channel, input or output, gets only
     * OutSetValue.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null) {
            return new LinkedHashSet<>();
        }
        final LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        return keys;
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
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    /**
     * Only OutSetValue and OutComfort keys map to titles, taken from the enum names; any other key
     * gives an empty string.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return ChannelCommandType.OutSetValue.getName();
        } else if(commandKey.equals(ChannelCommandType.OutComfort.toString())) {
            return ChannelCommandType.OutComfort.getName();
        }
        return "";
    }

    /**
     * Ignores mode, channel and parameters and always offers OutSetValue alone.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                          Collection<ControllersParameter> params) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * Only the output channel is reported as controllable, whatever channels are passed in.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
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

    /**
     * Delegates to ControllersParametersHelper.getModeBits; every mode-dependent branch in this
     * class compares this byte with MODE_STANDARD or MODE_MOTION.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    // visual type codes: 21 for the motion lamp, 11 for the plain white lamp
    public int getVisualTypeByMode(int mode) {

        // Any mode code other than MODE_MOTION, unknown codes included, takes the else branch.
        final byte modeCode = getModeCode(mode);
        if(modeCode == MODE_MOTION) {
            return 21;
        } else {
            return 11;
        }
    }

    /**
     * Scenario channels follow the mode bits: standard gives {0}, motion gives {0, 1} in that
     * order, and any other code leaves the set empty because the switch has no default.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        final byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_STANDARD: {
                result.add(CH_NUMB_OUT);
                break;
            }
            case MODE_MOTION: {
                result.add(CH_NUMB_OUT);
                result.add(CH_NUMB_IN);
                break;
            }
        }
        return result;
    }

    /**
     * The output channel is reported as the only output regardless of mode, channels or
     * parameters.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Only OutSetValue carries a user-entered value; every other key, input keys included, returns
     * false.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return (commandKey.equals(ChannelCommandType.OutSetValue.toString()));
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
     * The mode is ignored. OutSetValue passes commandValue unchanged to channel 0, while InActive
     * and InInactive set channel 1 to 1 or 0. Any other key gives an empty map.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // Each key test runs independently, but the three enum keys are distinct, so the map holds
        // at most one entry.
        Map<Integer, Integer> channelsValues =  new HashMap<>();
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            channelsValues.put(CH_NUMB_OUT, commandValue);
        }
        if(commandKey.equals(ChannelCommandType.InActive.toString())) {
            channelsValues.put(CH_NUMB_IN, 1);
        }
        if(commandKey.equals(ChannelCommandType.InInactive.toString())) {
            channelsValues.put(CH_NUMB_IN, 0);
        }
        return channelsValues;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Controller-level command mapping has no meaning for this device, so the key lookup returns
     * empty and the value lookup returns Integer.MIN_VALUE.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {

        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Offers OutOn, OutOff and OutSetValue in that order for every channel number and mode, the
     * input channel included.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        LinkedHashSet<String> channelStatesKeys = new LinkedHashSet<>();

        channelStatesKeys.add(ChannelState.OutOn.getKey());
        channelStatesKeys.add(ChannelState.OutOff.getKey());

        channelStatesKeys.add(ChannelState.OutSetValue.getKey());

        return channelStatesKeys;
    }

    /**
     * Lists the two mode codes this helper branches on elsewhere; a HashSet, so no iteration order
     * is promised.
     */
    @Override
    public Set<Byte> getModes() {
        final Set<Byte> modes = new HashSet<>();
        modes.add((byte) MODE_STANDARD);
        modes.add((byte) MODE_MOTION);
        return modes;
    }

    /**
     * Output gives the single output channel mode, while input and any other channel number give
     * an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if(isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if(isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {
            return new LinkedHashSet<>();
        }
    }

    /**
     * Returns a new set on each call, so callers may change it without affecting later results.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> res = new LinkedHashSet<>();
        res.add(MODE_CH_OUT_VALUE);
        return res;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>();
    }

    /**
     * Decides by channel number alone; the controller argument is not read, and anything other
     * than channel 1 reports the output mode.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if(isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        } else {
            return getModeOfOutChannel();
        }
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * OutSetValue passes the value through unchanged; any other key yields Integer.MIN_VALUE as
     * the no-value marker.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter contParam, String commandKey) {
        return "";
    }

    /**
     * Both channels are marked signed in every mode.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_OUT, true);
        result.put(CH_NUMB_IN, true);
        return result;
    }

    /**
     * Scales output values from model to display and clamps them to 0..100, while every other
     * channel value is copied unchanged, with keys kept in the source map's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
        for (int numb : channelsValues.keySet()) {
            if(numb == CH_NUMB_OUT) {
                int value = Integer.MIN_VALUE;
                // Integer.MIN_VALUE marks an unknown value and is not scaled, so it survives as
                // the marker instead of being turned into a number.
                if(channelsValues.get(numb) != Integer.MIN_VALUE) {
                    value = ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(numb));
                }
                // Example: 255 scaled by about 0.392 lands near 100; anything above 100 is capped
                // at 100.
                if(value > CH_MAX_VALUE_FOR_DISPLAY) {
                    value = CH_MAX_VALUE_FOR_DISPLAY;
                } else if(value == Integer.MIN_VALUE) {
                    value = Integer.MIN_VALUE;
                } else if(value <= CH_MIN_VALUE) {
                    value = CH_MIN_VALUE;
                }
                res.put(numb, value);
            } else {
                res.put(numb, channelsValues.get(numb));
            }
        }
        return res;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Reverse of convertChannelsValuesFromModelForUi: output display values are scaled by about
     * 2.55 and clamped to 0..255, and other channels are copied unchanged.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        final HashMap<Integer, Integer> res = new HashMap<>();
        for (int numb : channelsValues.keySet()) {
            if(numb == CH_NUMB_OUT) {
                // The input is scaled even when it is the Integer.MIN_VALUE marker; the branch
                // below keeps the marker only if the scaling itself returns it.
                int newValue = ChannelsHelper.convertValueWithFactor(1.0F / CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(numb));
                if(newValue > CH_MAX_VALUE) {
                    newValue = CH_MAX_VALUE;
                } else if(newValue == Integer.MIN_VALUE) {
                    newValue = Integer.MIN_VALUE;
                } else if(newValue <= CH_MIN_VALUE) {
                    newValue = CH_MIN_VALUE;
                }
                res.put(numb, newValue);
            } else {
                res.put(numb, channelsValues.get(numb));
            }
        }
        return res;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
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
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Scales the output channel from received model values to the display range and copies other
     * channels unchanged; unlike convertChannelsValuesFromModelForUi there is no marker branch.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
        for (int numb : channelsValues.keySet()) {
            if(numb == CH_NUMB_OUT) {
                int newValue = ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(numb));
                if(newValue > CH_MAX_VALUE_FOR_DISPLAY) {
                    newValue = CH_MAX_VALUE_FOR_DISPLAY;
                } else if(newValue <= CH_MIN_VALUE) {
                    newValue = CH_MIN_VALUE;
                }
                res.put(numb, newValue);
            } else {
                res.put(numb, channelsValues.get(numb));
            }
        }
        return res;
    }

    /**
     * Turns display values into model values for sending: the output channel is scaled by about
     * 2.55 and clamped to 0..255, and other channels are copied unchanged.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        final HashMap<Integer, Integer> res = new HashMap<>();
        for (int numb : channelsValues.keySet()) {
            if(numb == CH_NUMB_OUT) {
                int newValue = ChannelsHelper.convertValueWithFactor(1.0F / CH_VALUE_RATIO_FOR_DISPLAY, channelsValues.get(numb));
                // Anything at or above 255 is stored as exactly 255, so a display value of 100 is
                // sent as the model maximum.
                if(newValue >= CH_MAX_VALUE) {
                    newValue = CH_MAX_VALUE;
                } else if(newValue <= CH_MIN_VALUE) {
                    newValue = CH_MIN_VALUE;
                }
                res.put(numb, newValue);
            } else {
                res.put(numb, channelsValues.get(numb));
            }
        }
        return res;
    }

    /**
     * Only an output channel whose type ChannelsHelper classes as impulse gets a single command;
     * every other case gives an empty key.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())
                ? ChannelCommandType.OutSetValue.toString() : "";
    }

    /**
     * The mode comes from parameter PARAM_NUMB_MODE_TYPE in the supplied parameters, not from a
     * mode argument, so a missing mode parameter or unknown mode bits produce no tags.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        final ControllersParameter paramModeCode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_MODE_TYPE, params);
        if(paramModeCode == null) {
            return new ArrayList<>();
        }
        // The parameter's raw value is reduced to mode bits first, so extra bits in the stored
        // value do not change the branch.
        final byte modeCode = ControllersParametersHelper.getModeBits(paramModeCode.getValue());
        switch (modeCode) {
            case MODE_STANDARD: {
                return getSpeechTagsForNewChannelsValues_Standard(channelsValues, params);
            }
            case MODE_MOTION: {
                return getSpeechTagsForNewChannelsValuesMotion(channelsValues, params);
            }
            default: {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Builds one tag per output key whose speech parameter exists; every other key looks up
     * parameter number Integer.MIN_VALUE and is skipped when no parameter has that number.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValues_Standard(LinkedHashMap<Integer, Integer> newValues, Collection<ControllersParameter> allParams) {
        final ArrayList<String> res = new ArrayList<>();
        for (int numb : newValues.keySet()) {
            int paramNumbForSpeech = Integer.MIN_VALUE;
            if(numb == SonoffLedHelper.CH_NUMB_OUT) {
                paramNumbForSpeech = SonoffLedHelper.PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE;
            }
            final ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumbForSpeech, allParams);
            if(param == null) {
                continue;
            }
            // Example: a set-value parameter titled "lamp" and a new output value of 40 give the
            // tag "lamp 40".
            final String str = param.getTitle() + " " + String.valueOf(newValues.get(numb));
            res.add(str);
        }
        return res;
    }

    /**
     * Produces at most two tags, the output tag first and then the motion tag, and leaves out
     * either one whose parameter is missing.
     */
    private static ArrayList<String> getSpeechTagsForNewChannelsValuesMotion(LinkedHashMap<Integer, Integer> newValues, Collection<ControllersParameter> allParams) {
        final ArrayList<String> res = new ArrayList<>();
        String speechTag = getSpeechTagForNewValueOfOutChannel(newValues, allParams);
        if(speechTag != null) {
            res.add(speechTag);
        }
        speechTag = getSpeechTagsForNewValueOfInMotionChannel(newValues, allParams);
        if(speechTag != null) {
            res.add(speechTag);
        }
        return res;
    }

    /**
     * @returns null if speech tag not found, otherwise - speech tag for new channel value
     */
    private static String getSpeechTagForNewValueOfOutChannel(LinkedHashMap<Integer, Integer> newValues, Collection<ControllersParameter> allParams) {
        // Returns on the first key whose speech parameter is found, so only one output tag can be
        // produced even if several keys qualify.
        for (int numb : newValues.keySet()) {
            int paramNumbForSpeech = Integer.MIN_VALUE;
            if(numb == SonoffLedHelper.CH_NUMB_OUT) {
                paramNumbForSpeech = SonoffLedHelper.PARAM_NUMB_OUT_SPEECH_TAG_SET_VALUE;
            }
            final ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumbForSpeech, allParams);
            if(param == null) {
                continue;
            }
            return param.getTitle() + " " + String.valueOf(newValues.get(numb));
        }
        return null;
    }

    /**
     * Returns only the parameter title, without the value, for the first input key whose on or off
     * parameter exists, or null when none is found.
     */
    private static String getSpeechTagsForNewValueOfInMotionChannel(LinkedHashMap<Integer, Integer> newValues, Collection<ControllersParameter> allParams) {
        for (int numb : newValues.keySet()) {
            int paramNumbForSpeech = Integer.MIN_VALUE;
            if(numb == SonoffLedHelper.CH_NUMB_IN) {
                // Zero selects the motion-off tag; any other value, negative ones included,
                // selects the motion-on tag.
                if(newValues.get(numb) == 0) {
                    paramNumbForSpeech = SonoffLedHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF;
                } else {
                    paramNumbForSpeech = SonoffLedHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON;
                }
            }
            final ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumbForSpeech, allParams);
            if(param == null) {
                continue;
            }
            return param.getTitle();
        }
        return null;
    }

    /**
     * Validates model values: the output must lie in 0..255 inclusive, the input must be
     * non-negative, and any other channel number is accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT: {
                // Example: 255 passes and 256 fails; both comparisons are inclusive at the ends.
                return !(channelValue < CH_MIN_VALUE) && !(channelValue > CH_MAX_VALUE);
            }
            case CH_NUMB_IN: {
                return channelValue >= 0;
            }
        }
        return true;
    }

    /**
     * Validates user text in the display range rather than the model range, so for the output
     * channel 100 passes and 101 fails; any other channel accepts any string.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if(channelNumber == CH_NUMB_OUT) {
            // An empty string or the text of Integer.MIN_VALUE is accepted as an unset value
            // before the range check runs.
            return (channelValueString.equals("") || channelValueString.equals(String.valueOf(Integer.MIN_VALUE))) ||
                    StringHelper.isStrIsIntegerInRange(channelValueString, CH_MIN_VALUE, CH_MAX_VALUE_FOR_DISPLAY);
        } else {
            return true;
        }
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int typeCode, int channelNumb) {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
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
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Both real channels are reported for statistics whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        final ArrayList<Integer> res = new ArrayList<>();
        res.add(CH_NUMB_OUT);
        res.add(CH_NUMB_IN);
        return res;
    }

    /**
     * Same mode split as the scenario channels: standard gives {0}, motion gives {0, 1}, and
     * unknown mode bits give an empty set.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        final byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_STANDARD: {
                res.add(CH_NUMB_OUT);
                break;
            }
            case MODE_MOTION: {
                res.add(CH_NUMB_OUT);
                res.add(CH_NUMB_IN);
                break;
            }
        }
        return res;
    }

    /**
     * Only the mode-type parameter is tracked in statistics, for every firmware version and mode.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        final ArrayList<Integer> res = new ArrayList<>();
        res.add(PARAM_NUMB_MODE_TYPE);
        return res;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> res = new LinkedHashSet<>();
        res.add(PARAM_NUMB_MODE_TYPE);
        return res;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Builds one statistics row per non-input channel value, with the display-scaled value as the
     * alias and the channel name when that channel is found.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        final ArrayList<StatisticsEntityDataUi> res = new ArrayList<>();
        for (final Integer numb : channelsValues.keySet()) {
            // Null keys and the input channel are skipped, so rows come from channel 0 and any
            // other non-input key such as the virtual channel.
            if(numb == null || isInChannel(numb)) {
                continue;
            }
            final Integer state = channelsValues.get(numb);
            if(state == null) {
                continue;
            }
            String name = "";
            // The alias is the display-range number as text; for example a stored 255 shows about
            // 100.
            String commandAlias = convertOutChannelValueFromModelToUi(state);
            final Channel ch = ChannelsHelper.getChannelByNumb(channels, numb);
            // A channel missing from the collection still produces a row, only with an empty name.
            if(ch != null) {
                name = ch.getName();
            }
            StatisticsEntityDataUi el = new StatisticsEntityDataUi(name, commandAlias, "", numb);
            res.add(el);
        }
        return res;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        // mode is reduced to its mode bits before choosing the branch. Unknown modes give an
        // empty list.
        switch (ControllersParametersHelper.getModeBits(mode)) {
            case MODE_STANDARD: {
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(controllerKey, mode, channels,
                        channelsValues,
                        controller,
                        commands);
            }
            case MODE_MOTION: {
                return getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(channelsValues);
            }
            default: {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Here the first argument carries the controller key from the caller, and modeCode is the raw
     * mode byte; each input value is mapped to a command key whose stored alias becomes the row
     * text.
     */
    private ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Standard(String commandKey, byte modeCode,
                                                                                                                     Collection<Channel> channels,
                                                                                                                     SparseIntArray modeStateFromChannelsNumbers,
                                                                                                                     Controller controller,
                                                                                                                     Map<String, Set<ChannelCommand_v2>> mapOfCommandsByKeyOfType) {
        final ArrayList<StatisticsEntityDataUi> res = new ArrayList<>();
        // SparseIntArray is walked by index, and keyAt gives the channel number at each index in
        // ascending key order.
        for (int i = 0; i < modeStateFromChannelsNumbers.size(); i++) {
            final int numb = modeStateFromChannelsNumbers.keyAt(i);
            if(!isInChannel(numb)) {
                continue;
            }

            final int channelValue = modeStateFromChannelsNumbers.get(numb);
            final Channel ch = ChannelsHelper.getChannelByNumb(channels, numb);
            // Unlike the output rows, an input value whose channel is missing from the collection
            // produces no row.
            if(ch == null) {
                continue;
            }
            // The command set is looked up under a key built from the controller, the channel and
            // the mode, and a missing entry leaves channelCommands null before the lookup below.
            final String keyForChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch, modeCode);
            final Set<ChannelCommand_v2> channelCommands = mapOfCommandsByKeyOfType.get(keyForChannel);
            // Example: value 0 gives InInactive, a positive value gives InActive, and a negative
            // value gives an empty key that leaves the alias blank.
            final String keyOfCommand = getCommandKeyByChannelValue(modeCode, numb, channelValue, channels);
            final ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, keyOfCommand);
            String commandAlias = "";
            if(command != null) {
                commandAlias = command.getAlias();
            }
            StatisticsEntityDataUi el = new StatisticsEntityDataUi(ch.getName(), commandAlias, "", numb);
            res.add(el);
        }
        return res;
    }

    /**
     * Motion rows use fixed localized texts instead of stored commands and carry no channel name.
     */
    private static ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels_Motion(SparseIntArray modeStateFromChannelsNumbers) {
        final ArrayList<StatisticsEntityDataUi> res = new ArrayList<>();
        for (int i = 0; i < modeStateFromChannelsNumbers.size(); i++) {
            final int numb = modeStateFromChannelsNumbers.keyAt(i);
            if(!isInChannel(numb)) {
                continue;
            }
            String commandAlias;
            // Any positive input value reads as motion present; zero and negative values read as
            // motion absent.
            if(modeStateFromChannelsNumbers.get(numb) > 0) {
                commandAlias = AppCore.getContext().getString(R.string.state_motion);
            } else {
                commandAlias = AppCore.getContext().getString(R.string.state_motion_absent);
            }
            StatisticsEntityDataUi el = new StatisticsEntityDataUi("", commandAlias, "", numb);
            res.add(el);
        }
        return res;
    }

    /**
     * The output channel always maps to OutSetValue; the input maps 0 to InInactive, positive to
     * InActive and negative to an empty key, and other channel numbers give an empty key.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if(isOutChannel(channelNumber)) {
            return ChannelCommandType.OutSetValue.toString();
        } else if(isInChannel(channelNumber)) {
            return channelValue == 0 ?
                    ChannelCommandType.InInactive.toString() :
                    channelValue > 0 ? ChannelCommandType.InActive.toString() : "";
        }
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getParamMea(byte mode, int paramNumb) {
        return "";
    }

    /**
     * Daily averages apply to the output channel only, so input motion values are not averaged.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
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

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Returns a new empty list on each call; this device exposes no ports.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<>();
        return ports;
    }

    /**
     * Returns the instance created at construction, built from the empty port list.
     */
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allGroupChannels, int type, boolean isFirstGroup) {

    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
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
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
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
     * Parameter values are converted with factor 1, so the numbers are shown unscaled.
     */
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    /**
     * Turns display text into a model value for a single channel; unparsable text falls back to 0,
     * which scales to 0.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        int tmpValue = 0;
        // The exception is swallowed, so non-numeric input never aborts a conversion and simply
        // leaves tmpValue at 0.
        try {
            tmpValue = Integer.parseInt(channelValue);
        } catch (Exception ex) {

        }
        // The inverse ratio, about 2.55, is applied with no clamp here, so text above 100 produces
        // a value above 255.
        return ChannelsHelper.convertValueWithFactor(1.0F / CH_VALUE_RATIO_FOR_DISPLAY, tmpValue);
    }

    /**
     * Text for display depends on the mode bits: the output channel is scaled to the display range
     * in both modes, while other channels show discrete text in motion mode only.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        final byte modeCode = getModeCode(controllerMode);
        switch (modeCode) {
            case MODE_STANDARD: {
                if (channelNumber == CH_NUMB_OUT) {
                    return convertOutChannelValueFromModelToUi(channelValue);
                } else {
                    // In standard mode only the output channel has display text, so the input
                    // channel shows nothing.
                    return "";
                }
            }
            case MODE_MOTION: {
                if (channelNumber == CH_NUMB_OUT) {
                    return convertOutChannelValueFromModelToUi(channelValue);
                } else {
                    // In motion mode the input channel and any other non-output number are shown
                    // through the discrete-channel formatter.
                    return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                }
            }
            default: {
                return "";
            }
        }
    }

    /**
     * Shared by the statistics rows and convertChannelValueFromModelToUi, so both show the same
     * 0..100 scaling; it applies no clamp, unlike the map converters.
     */
    private static String convertOutChannelValueFromModelToUi(int chValue) {
        return String.valueOf(ChannelsHelper.convertValueWithFactor(CH_VALUE_RATIO_FOR_DISPLAY, chValue));
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }
}
