/*
 * Describes one relay-and-sensor controller model to the rest of the app through a single shared
 * helper. It covers the model's channel numbering, the command and state keys each channel or
 * parameter accepts, how values convert between stored integers and UI strings, and how a mode
 * byte splits into a mode number, a sensor type and an auto/manual flag. Callers get the one
 * instance through getInstance, and most methods are fixed lookups on channel or parameter
 * numbers; parameter 7 is the only parameter with a command and parameter mask 0 the only mask.
 * Statistics rows pair stored output values with command aliases and sensor readings with
 * formatted values and units. The only shared state is the lazily made singleton with its port and
 * statistic helpers, and the static SENSOR_TYPES table filled once at class load.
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
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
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
 * One instance serves every controller of this model, so per-device facts must arrive through the
 * channels, params or mode arguments rather than be kept in fields.
 */
@SuppressWarnings("WeakerAccess")
public class RelayThermo111Helper extends ControllerHelperBase {

    private static final String TAG_LOG = "cRelayThermo111Helper ",
                                TAG = "1m_cRelayThermo111Helper";

    /**
     * All three codes are 0, so the in/out branch in getChannelMode and getCommandsKeysOfChannel
     * gives the same byte either way; the mode alone never tells channel kinds apart.
     */
    public static final byte MODE_CH_IN_VALUE = 0x00, MODE_CH_OUT_STATIC= 0x00, MODE_PARAM_VALUE= 0x00;
    /**
     * The four mode numbers that getModes returns as bytes; all fit in the three low bits that
     * MODE_BYTE_WITHOUT_FLAGS_MASK keeps.
     */
    public static final int MODE_WARM= 0,MODE_COLD =1, MODE_WET =2, MODE_DRY =3;

    /**
     * Values of parameter mask 0 only. Auto is 0x7FFF (32767), every bit of a 16-bit word except
     * bit 15, and Manual is 0x8000 (32768), bit 15 alone; isParamMaskAnd marks the Auto mask as
     * AND, which clears bit 15 and leaves the other 15 bits as they were. Any other mask value
     * converts to an empty title or key.
     */
    private static final int MASK_MODE_AUTO = 0b0111111111111111, MASK_MODE_MANUAL= 0b1000000000000000;           // in ParamMasks

    /**
     * Bit 15 read as 0 means auto handling and 1 means manual; isAutoHandlingFlag and the
     * Auto/Manual part of the statistics title both read it this way.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING= 15,
            BIT_VALUE_OF_AUTO_HANDLING_TRUE= 0,
            BIT_VALUE_OF_AUTO_HANDLING_FALSE= 1;

    public static final int MIN_VALUE = 0, MAX_VALUE = 100;

    /**
     * Parameter 0 is returned by the statistics lists and parameter 7 is the only one with a
     * command, mode, sign or scaling in this helper.
     */
    public static final int PARAM_NUMB_DELAY_ON = 2, PARAM_NUMB_DELAY_OFF = 3, PARAM_NUMB_INIT_VALUE = 4, PARAM_NUMB_OUT_TYPE = 1,
            PARAM_NUMB_MAX_VALUE = -32,
            PARAM_NUMB_RELAY_MODE_TYPE = 0, PARAM_NUMB_STATE = 8;
    /**
     * Negative numbers address name and speech-tag entries held in the same params collection as
     * device parameters; getSpeechTagsForNewChannelsValues looks up -101 and -102 this way.
     */
    public static final int PARAM_NUMB_MIN_VALUE = -31,
                             PARAM_NUMB_OUT_NAME = -1, PARAM_NUMB_IN_BUTTON_NAME = -2, PARAM_NUMB_IN_TEMPERATURE_NAME  = -3, PARAM_NUMB_IN_HUMIDITY_NAME = -4,
                             PARAM_NUMB_OUT_SPEECH_TAG_ON= -101, PARAM_NUMB_OUT_SPEECH_TAG_OFF= -102,
                             PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON= -103, PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF= -104,
                             PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG_ON= -105, PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG_OFF= -106,
                             PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG_ON= -107, PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG_OFF= -108;

    /**
     * isOutChannel accepts only 0 and isInChannel only 2 and 3, so the button channel 1 is
     * neither; 4 is the number getNumberOfComplexVirtualChannel reports.
     */
    public static final int CH_NUMB_OUT = 0, CH_NUMB_IN_BUTTON= 1, CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY = 2,
            CH_NUMB_IN_HUMIDITY= 3,
            CH_NUMB_VIRTUAL = 4;

    private static final int PARAM_NUMB_STATISTICS= 9;      // param number of the statistic helper
    private StatisticHelper mStatisticHelper;               // instance of helper kit "Statistic"
    private PortHelper mPortHelper;                         // instance of helper kit "PortHelper"

    /**
     * Filled by the static block at the end of the class; its values keep insertion order, which
     * getSensors and the statistics title lookup pass on.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();


    /**
     * Keeps the three low bits of a mode byte, for example 0x23 & 0b111 = 3, and a byte of -1
     * gives 7 because it widens to all ones before the AND.
     */
    public static final int MODE_BYTE_WITHOUT_FLAGS_MASK= 0b0000_0111;


    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from each
     * building one.
     */
    private static RelayThermo111Helper instance;
    private RelayThermo111Helper() {
        // getPorts returns a new empty list for this model, so the port helper is built with no
        // ports.
        mPortHelper =  new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0,
                0);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }
    /**
     * Lazily creates the single shared helper; every caller gets the same object and therefore the
     * same port and statistic helpers.
     */
    public static synchronized RelayThermo111Helper getInstance() {
        if (instance == null)  instance = new RelayThermo111Helper();
        return instance;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Both branches give 0 because the in and out mode codes are equal; the button channel, being
     * neither in nor out, takes the out branch.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    /**
     * Parameter 7 gets mode 0 and -1 marks every other parameter as having none, matching
     * getAllParamModes, which gives a non-empty set only for 7.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // only the comfort parameter (number 7) has a mode
        if (param.getNumber()==7) return MODE_PARAM_VALUE;
        return -1;
    }

    /**
     * Channel 0 gets {0} as out modes and channels 2 and 3 get {0} as in modes; the button channel
     * 1 and the virtual channel 4 pass neither test and get an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber))    return getOutChannelsModes();
        if (isInChannel(channelNumber))     return getInChannelsModes();
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        if (paramNumber==7)   return getModesOfParamComfort();
        return new LinkedHashSet<>();
    }

    /**
     * Built fresh as a HashSet on each call, so the iteration order of the four modes is not
     * fixed.
     */
    @Override
    public Set<Byte> getModes() {
        Set<Byte> res= new HashSet<>();
        res.add((byte) MODE_WARM);
        res.add((byte) MODE_COLD);
        res.add((byte) MODE_WET);
        res.add((byte) MODE_DRY);
        return res;
    }

    /**
     * Titles come from the SENSOR_TYPES codes in insertion order, and a mode number outside 0 to
     * size-1, negative included, drops the sensor part. Example: modeNumber 1 with three titles
     * gives the second title, a slash, then the Auto or Manual string; modeNumber -1 gives only
     * the Auto or Manual string.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        String mode= "";

        ArrayList<String> titles= ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int modeNumber= getModeNumberFromModeByte_TempHum(controllerMode);

        // add mode of sensor(s) (for example mode "Cold"), not mode of all controller (not OverallMode)
        if (modeNumber >= 0  && modeNumber < titles.size()) mode= titles.get(modeNumber);
        // The slash is added only after a sensor title was found, so a result without one never
        // starts with a slash.
        if (!mode.equals("")) mode=mode+ "/";

        // add mode of present: Auto or Manual
        mode= mode + getTitleOfAutoOrManualMode(controllerMode);

        return mode;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return paramNumber==7;                                /* only one param has sign */
    }

    /**
     * channelMode is not read. Null gives an empty set, and channel 1 gives an empty set before
     * its type is looked at; any other channel is split by its type rather than its number, so an
     * in-typed channel gets InValue and any other gets OutOn then OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) return new LinkedHashSet<>();
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<>();
        int channelNumber = selectedChannel.getNumber();
        if (channelNumber==CH_NUMB_IN_BUTTON) return commandsKeys;

        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType()))     commandsKeys.add(ChannelCommandType.InValue.toString());
        else {                                                 commandsKeys.add(ChannelCommandType.OutOn.toString());         commandsKeys.add(ChannelCommandType.OutOff.toString()); }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    /**
     * Chooses the mode the same way getChannelMode does and delegates; since that mode is not read
     * there, the result depends only on the channel's number and type.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) return new LinkedHashSet<>();
        return getCommandsKeysOfChannelByChannelMode(channel, controllerMode, isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel());
    }

    /**
     * OutSetValue is the only parameter command; getCommandsKeysOfParameter grants it to parameter
     * 7 alone.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> commandsKeys= new HashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    /**
     * param must be non-null, since its number is read without a check; parameter 7 gives
     * OutSetValue and any other gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<>();
        if (param.getNumber()==7)   commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    /**
     * This model has no controller-level commands or states; each of these methods returns a new
     * empty set, so callers may add to a result without touching shared data.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getStatesOfAllModes() {
        LinkedHashSet<String> states;
        states= new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    /**
     * The channel mode adds nothing here; the result equals the one for the controller mode alone.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels,
                                                                                         Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Channel 0 reports the OutOn and OutOff states, the two sensor channels report InValue, and
     * channel 1, channel 4 or any other number gets an empty set. The mode, channels and params
     * arguments are not read.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels,
                                                                            Collection<ControllersParameter> params) {
        LinkedHashSet<String> channelCommandsKeys= new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT:
                channelCommandsKeys.add(ChannelState.OutOn.getKey());
                channelCommandsKeys.add(ChannelState.OutOff.getKey());
                break;

            case CH_NUMB_IN_HUMIDITY:
            case CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY:
                channelCommandsKeys.add(ChannelState.InValue.getKey());
                break;
            default:
                break;
        }
        return channelCommandsKeys;
    }
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Channels 0 and 2 are always offered for scenario clauses; channel 3 is added only when
     * ModeSensorHelper finds, from the params, a sensor type with a second channel.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        channelNumbers.add(CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY);
        if (ModeSensorHelper.isSecondChannelBySensorType(params)) channelNumbers.add(CH_NUMB_IN_HUMIDITY);
        return channelNumbers;
    }

    /**
     * Channel 0 is the only out channel whatever the arguments.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        channelNumbers.add(CH_NUMB_OUT);
        return channelNumbers;
    }

    /**
     * Parameter 7 is the only out control parameter in every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();
        paramNumbers.add(7);
        return paramNumbers;
    }

    /**
     * This model has no display-mode parameter, so callers get null and must handle it.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Same split as getStatesKeysOfChannelByControllerMode but with command keys; the button
     * channel and any other number give an empty set, and channel must be non-null.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel  channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String> commandsKeysForController = new LinkedHashSet<>();

        /* У контроллера по каналам команды только in-value и Control_Signals (OutOn, OutOff) */
        if (channel.getNumber()==CH_NUMB_OUT) {
            commandsKeysForController.add(ChannelCommandType.OutOn.toString());
            commandsKeysForController.add(ChannelCommandType.OutOff.toString());
        }
        else if ((channel.getNumber()==CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY) || (channel.getNumber()==CH_NUMB_IN_HUMIDITY))
            commandsKeysForController.add(ChannelCommandType.InValue.toString());

        return commandsKeysForController;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        LinkedHashSet<String> commandsKeysForController = new LinkedHashSet<>();
        if (controllerParam.getNumber()==7) commandsKeysForController.add(ChannelCommandType.OutSetValue.toString());

        return commandsKeysForController;
    }

    /**
     * A title exists only for parameter 7 paired with the OutSetValue key; anything else gives an
     * empty string.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerSubtype, ControllersParameter param, String commandsKey) {
        if (param.getNumber()==7 && commandsKey.equals(ChannelCommandType.OutSetValue.toString())) return ChannelCommandType.OutSetValue.getName();

        return "";
    }

    /**
     * getMeaByChannelNumber passes this -128 on for every channel, so the unit lookup never varies
     * with the channel number here.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) { return -128; }                                             /* stub */

    /**
     * Integer.MIN_VALUE is the value this helper returns wherever no numeric result applies.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) { return Integer.MIN_VALUE; }       /* stub */

    @Override
    public Map<String, String> getCommandTitles(String commandKeys, String commandTitles, ArrayList<String> commandsKeysList, int controllerType) {
        return new HashMap<>();
    }

    /**
     * True for channels 2, 3 and 4 and any other number; false only for the output and button
     * channels.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        return channelNumber != CH_NUMB_OUT && channelNumber!=CH_NUMB_IN_BUTTON;
    }

    /**
     * Only the output channel counts as two-valued; the button channel is parsed as discrete yet
     * isValueCorrectOfChannel lets it range from 0 to 9.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) { return true; }                                                   /* stub */

    /**
     * Channel 0 is the sole control channel; the collection argument is not read.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> resNumbers= new LinkedHashSet<Integer>();
        resNumbers.add(CH_NUMB_OUT);

        return resNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> resNumbers= new HashSet<Integer>();
        resNumbers.add(7);

        return resNumbers;
    }

    /**
     * Mask 0 is the only member, and each mask method below first checks membership in this set,
     * so any other mask number goes straight to its empty or Integer.MIN_VALUE result.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return Collections.singleton(0);                                /* one param mask */
    }

    /**
     * For mask 0 both SetParamAuto and SetParamManual are offered, Auto first; the inner check
     * repeats the membership test because 0 is the only member.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) return new LinkedHashSet<>();
        LinkedHashSet<String> commandsKeys= new LinkedHashSet<>();
        if (paramMaskNumber==0) {
            commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
            commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        }
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> paramMasks= new LinkedHashSet<>();
        paramMasks.add(ChannelCommandType.SetParamAuto.toString());
        paramMasks.add(ChannelCommandType.SetParamManual.toString());
        return paramMasks;
    }

    /**
     * The title is read from R.string.control through AppCore's context, which must be available
     * when this runs.
     */
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return "";
        if (paramNumber!=0) return "";
        return AppCore.getContext().getString(R.string.control);
    }

    /**
     * Maps a stored mask back to a command name: 32767 gives the Auto name, 32768 the Manual name,
     * and any other value, including one combining other bits, an empty string.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return "";

        switch (paramMaskValue) {
            case MASK_MODE_AUTO:    return ChannelCommandType.SetParamAuto.getName();
            case MASK_MODE_MANUAL:  return ChannelCommandType.SetParamManual.getName();
            default:                return "";
        }
    }

    /**
     * Inverse of convertParamMaskValueFromModelToUi, matching display names exactly with equals;
     * unknown text or mask numbers give Integer.MIN_VALUE, and paramMaskValue must be non-null.
     */
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return Integer.MIN_VALUE;
        return (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) ?       MASK_MODE_AUTO :
                (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) ?    MASK_MODE_MANUAL :
                Integer.MIN_VALUE;
    }

    /**
     * True only for mask 0 with the Auto key, whose 0x7FFF clears bit 15 when ANDed; the Manual
     * key and every other mask give false.
     */
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber) && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }

    /**
     * Same value matching as convertParamMaskValueFromModelToUi but returns the command keys from
     * toString instead of display names.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return "";
        switch (paramValue) {
            case MASK_MODE_AUTO:    return ChannelCommandType.SetParamAuto.toString();
            case MASK_MODE_MANUAL:  return ChannelCommandType.SetParamManual.toString();
            default:                return "";
        }
    }

    /**
     * No controller-level command takes a value typed by the user in this model.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }                               /* stub */

    /**
     * Among channel commands only InValue takes a user value; OutOn and OutOff carry the fixed
     * values 1 and 0.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return (commandKey.equals(ChannelCommandType.InValue.toString()));
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return (commandKey.equals(ChannelCommandType.OutSetValue.toString()));
    }

    /**
     * A controller command sets no channel values directly for this model, so the map is always
     * empty.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> channelsValues= new HashMap<>();
        return channelsValues;
    }

    /**
     * OutSetValue passes the given value through, OutOn gives 1, OutOff gives 0, and any other
     * key, InValue included, gives Integer.MIN_VALUE; mode and channel number do not change the
     * result.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))  return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    /**
     * Same mapping as getChannelValueByCommandKeyAndControllerValue; the two must stay in step.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) return channelValue;
        else if (commandKey.equals(ChannelCommandType.OutOn.toString()))  return 1;
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) return 0;
        return Integer.MIN_VALUE;
    }

    /**
     * For mask 0 turns a command key into its mask word, SetParamAuto giving 32767 and
     * SetParamManual 32768; the command value is not read.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) return Integer.MIN_VALUE;
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString()))    return MASK_MODE_AUTO;
        if (commandKey.equals(ChannelCommandType.SetParamManual.toString()))  return MASK_MODE_MANUAL;
        return Integer.MIN_VALUE;
    }

    /**
     * Parameter 7 takes the control channel's value unchanged, whereas getParamValueOfController
     * multiplies it by 10.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        if (paramNumber==7) return controlChannelValue;
        else return Integer.MIN_VALUE;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Scales only parameter 7 with the OutSetValue key, so a control value of 22 becomes 220;
     * every other pair stays at ControllersParametersHelper.VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        int paramValue= ControllersParametersHelper.VALUE_UNDEFINED;
        if (paramNumber==7 && commandKey.equals(ChannelCommandType.OutSetValue.toString())) paramValue= controlChanelValue * 10;
        return paramValue;
    }

    /**
     * Sensor channels always map to InValue. For output channel 0, a value of 0 gives OutOff and
     * any positive value gives OutOn, so 1 and 255 both read as on; a negative value, the button
     * channel and unknown numbers give an empty string. The statistics builder uses this to find
     * the command behind a stored value.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey= "";
        if (isInChannel(channelNumber)) commandKey= ChannelCommandType.InValue.toString();
        else if (isOutChannel(channelNumber)) {
            if (channelValue== 0)        commandKey = ChannelCommandType.OutOff.toString();
            else if (channelValue> 0)    commandKey = ChannelCommandType.OutOn.toString();
        }
        return commandKey;
    }

    /**
     * Any value of parameter 7 maps to OutSetValue; paramValue itself is not read.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        if (paramNumber==7) return ChannelCommandType.OutSetValue.toString();
        return "";
    }

    /**
     * Controller-level values are not derived from channel values for this model; this method and
     * the next return their sentinel results unchanged.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        /* not used data */
        int controllerCommandValue= Integer.MIN_VALUE;
        return controllerCommandValue;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        /* not used data */
        String commandKey= "";
        return commandKey;
    }

    /**
     * No channel has a single command and no state key maps to a command key here, so these
     * methods return empty strings or false.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * The four physical channels 0 to 3 are marked signed; the virtual channel 4 has no entry, so
     * a lookup for it gets null from the map.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> channelsNumbersSigned= new HashMap<>();
        channelsNumbersSigned.put(CH_NUMB_OUT, true);
        channelsNumbersSigned.put(CH_NUMB_IN_BUTTON, true);
        channelsNumbersSigned.put(CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY, true);
        channelsNumbersSigned.put(CH_NUMB_IN_HUMIDITY, true);

        return channelsNumbersSigned;
    }

    /**
     * This and the next five conversions copy the map unchanged, since values need no rescaling
     * between model, UI and sending here; the copy lets callers change the result without touching
     * the input, and LinkedHashMap results keep the input's iteration order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    /**
     * Builds one spoken title per channel value that has a matching tag parameter, in the key
     * order of channelsValues.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags= new ArrayList<>();
        int speechTagNumber;
        for (Integer channelNumber : channelsValues.keySet()) {
            speechTagNumber= -128;                                          /* no speech tag */
            // Only channel 0 has speech tags: exactly 0 picks the off tag -102, and any other
            // value, negative ones included, picks the on tag -101.
            if (channelNumber==CH_NUMB_OUT)
                speechTagNumber= (channelsValues.get(channelNumber)== 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;

            // Other channels keep -128 and are still looked up, adding a title only if params
            // holds an entry with that number; a missing tag parameter is skipped, so the list can
            // be shorter than channelsValues.
            ControllersParameter param= ControllersParametersHelper.getParamByNumber(speechTagNumber, params);
            if (param!=null) speechTags.add(param.getTitle());
        }
        return speechTags;
    }

    /**
     * Impulse-typed output channels form this set and non-impulse ones the trigger set below, so
     * each out channel lands in exactly one; sensor and button channels are in neither. Keys keep
     * the order of the channels collection.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keysOfOutIndependenceChannels= new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfOutIndependenceChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keysOfOutIndependenceChannels;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfOutTriggerChannels= new LinkedHashSet<>();
        for (Channel channel : channels)
        {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
                keysOfOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }
        return keysOfOutTriggerChannels;
    }

    /**
     * This model has no named modes, so mode keys and their titles are empty strings.
     */
    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }


    /**
     * Output and button channels parse as discrete values; sensor channels and any other number
     * parse as analog with a multiplier of 10, the same factor that
     * convertChannelValueFromModelToUi uses as its divider.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY:
            case CH_NUMB_IN_HUMIDITY:
            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, /* multiplier */10.0F);
        }
    }

    /**
     * Delegates to the static version, which the in-channels statistics builder also calls.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return convertChannelValueFromModelToUi(channelNumber, channelValue);
    }

    /**
     * A stored -10000 is shown as RelayTempHumHelper's absent-sensor text instead of a number;
     * every other analog value goes through the divide-by-10 formatter with one digit after the
     * point.
     */
    private static String convertChannelValueFromModelToUi(int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);

            case CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY:
            case CH_NUMB_IN_HUMIDITY:
            default:
                return channelValue==-10000 ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR :
                            ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, /* divider */10.0F, /* quantity signs after point */1);
        }
    }

    /**
     * Parameter 7 uses the factor 10 here and in convertParamValueFromModelToUi, every other
     * parameter uses 1; the two must stay paired or stored values shift by a factor of ten.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        if (paramNumber==7) return ControllersParametersHelper.convertParamValueFromString(paramValue, /* деление = */10);
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        if (paramNumber==7) return ControllersParametersHelper.convertParamValueToString(paramValue, 10);
        return ControllersParametersHelper.convertParamValueToString(paramValue, /* деление = */1);
    }

    /**
     * Lists all four physical channels 0 to 3 for statistics whatever the firmware; the mode-aware
     * version below leaves out the button channel 1.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsForStatistic= new ArrayList<>();

        channelsForStatistic.add(CH_NUMB_OUT);
        channelsForStatistic.add(CH_NUMB_IN_BUTTON);
        channelsForStatistic.add(CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY);
        channelsForStatistic.add(CH_NUMB_IN_HUMIDITY);
        return channelsForStatistic;
    }

    /**
     * Channels 0, 2 and 3 whatever the mode, firmware or params; unlike the scenario list, channel
     * 3 does not depend on the sensor type.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers= new LinkedHashSet<>();
        channelsNumbers.add(0);
        channelsNumbers.add(2);
        channelsNumbers.add(3);

        return channelsNumbers;
    }

    /**
     * Parameters 0 and 7 form both statistics parameter lists.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsForStatistic= new ArrayList<Integer>();
        paramsForStatistic.add(0);
        paramsForStatistic.add(7);
        return paramsForStatistic;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers= new LinkedHashSet<>();
        paramsNumbers.add(0);
        paramsNumbers.add(7);

        return paramsNumbers;
    }

    /**
     * Builds one statistics row per output value, pairing the channel name with the alias of the
     * command that the stored value corresponds to.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                                  Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        String commandStr= "", channelNameStr= "";

        ArrayList<StatisticsEntityDataUi> entitesStatistics= new ArrayList<>();
        Channel channel;
        Integer channelNumber, channelValue;
        Set<ChannelCommand_v2> channelCommands;
        ChannelCommand_v2 channelCommand;
        for (Integer channelNumber_iterator : channelsValues.keySet()) {      /* go by all out-channels */
            channelNumber= channelNumber_iterator;
            // Null keys and sensor channels are skipped; the button channel is not a sensor
            // channel by isInChannel, so a value stored for it is handled here too.
            if (channelNumber==null || isInChannel(channelNumber)) continue;

            channelValue= channelsValues.get(channelNumber);
            if (channelValue==null) continue;

            channel= ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel==null) continue;

            channelNameStr= channel.getName();

            /* find command */
            channelCommands = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));
            // Commands are stored per channel under a key that includes the mode; the one whose
            // key matches the stored value (OutOn for a positive value, OutOff for 0) supplies the
            // alias.
            channelCommand= ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, /* command key */ getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));

            if (channelCommand==null) commandStr= "";
            else      commandStr= channelCommand.getAlias();

            // When no command matched, the row still appears with an empty command text; the extra
            // field is left empty and the channel number is kept.
            entitesStatistics.add(new StatisticsEntityDataUi(channelNameStr, commandStr, /* добавка */"", /* номер в контроллере */channelNumber));
        }
        return entitesStatistics;
    }

    /**
     * Walks the SparseIntArray by index, which visits keys in ascending order, and keeps only
     * channels 2 and 3; a channel missing from channels still gives a row, with an empty name.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        String channelValueStr, channelNameStr, mea;
        ArrayList<StatisticsEntityDataUi> entitesStatistics = new ArrayList<>();
        Channel channel;
        int channelNumber, channelValue;
        for (int channelNumber_idx= 0; channelNumber_idx < channelsValues.size(); channelNumber_idx++) {      /* go by all in-channels */
            channelNumber= channelsValues.keyAt(channelNumber_idx);
            if (!isInChannel(channelNumber)) continue;

            channelValue= channelsValues.get(channelNumber);

            channelValueStr= convertChannelValueFromModelToUi(channelNumber, channelValue);

            channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            channelNameStr= (channel==null) ? "" : channel.getName();

            // The unit comes from the fixed sensor index -128 together with the mode byte.
            mea= getMeaByChannelNumber(channelNumber, mode);

            entitesStatistics.add(new StatisticsEntityDataUi(channelNameStr, channelValueStr, mea, channelNumber));
        }
        return entitesStatistics;
    }

    /**
     * Keeps the three low bits, so mode byte 0x23 gives mode 3 whatever the sensor bits above
     * hold.
     */
    public static int getModeNumberFromModeByte(byte modeByte) {
        return modeByte & MODE_BYTE_WITHOUT_FLAGS_MASK;
    }

    /**
     * Defers to ModeSensorHelper with this model's sensor codes instead of masking the low three
     * bits; getModeTitleForStatistics bounds-checks the result before using it as an index.
     */
    private int getModeNumberFromModeByte_TempHum(int modeByte) {
        return ModeSensorHelper.getModeNumberFromModeParamValue(modeByte, getSensors());
    }

    /**
     * A new list of the SENSOR_TYPES codes in insertion order: 1, 0, 2, 3, then 5.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }

    /**
     * True when HexHelper.getBit reports bit 15 as 0, as BIT_VALUE_OF_AUTO_HANDLING_TRUE says; any
     * other result counts as manual.
     */
    public static boolean isAutoHandlingFlag(byte flagsByte) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flagsByte) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }

    /**
     * The controllerType parameter receives the mode byte from the statistics builder.
     */
    private String getMeaByChannelNumber(int channelNumber, byte controllerType) {
        byte sensorIndex= getChannelIndexOfSensorByChannelNumber(channelNumber);
        String mea= ModeSensorHelper.getMeaByChannelIndex(sensorIndex, controllerType);
        return mea;
    }

    @Override
    public String getParamMea(byte modeByte, int paramNumber) {
        return ModeSensorHelper.getParamMea(modeByte, paramNumber);
    }

    /**
     * This and the following overrides report no channel groups, no command titles and no
     * significant or summed channel values for this model, returning fixed values.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) { return -1; }            /* stub */

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }                   /* stub */

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;                   /* stub */
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsGroupChannels, int controllerSubtype, boolean firstFinding) {
        /* stub */
    }

    @Override
    public boolean isChannelsGroupsData() { return false; }                                                                             /* stub */

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {                                                                   /* stub */
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) { return ""; }                                                            /* stub */

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandsKey, int channelNumber) {
        return false;
    }

    /**
     * Only the button channel is range-checked, to 0 to 9: channel 1 with 10 is rejected, while
     * channel 0 with 10 or any sensor value passes.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return !(channelNumber == CH_NUMB_IN_BUTTON && (channelValue < 0 || channelValue > 9));
    }

    /**
     * String values pass unchecked; range checking exists only in the int overload.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) { return true; }      /* stub */

    /**
     * No channel of this model has help text, so an empty HelpInfo is returned for every number.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() { return HelpInfo.createEmpty(); }                                                              /* stub */

    /**
     * Returns a new empty list on each call, and the port helper was built from such a list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() { return new ArrayList<>(); }                                                          /* stub */

    /**
     * Renames the two sensor channels to match the sensor type found in the mode parameter and
     * reports whether either name changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        boolean isChangedAtLeastOneChannelName= false;
        isChangedAtLeastOneChannelName = updateChannelNameTemperatureAndReturnWasChanged(channels, paramsValues);
        // The right-hand call is evaluated before the OR, so the humidity update always runs even
        // when the temperature name already changed.
        isChangedAtLeastOneChannelName |= updateChannelNameHumidityOrPressureAndReturnWasChanged(channels, paramsValues);
        return isChangedAtLeastOneChannelName;
    }

    /**
     * Renames channel 2 to the default luminosity or temperature name when the mode parameter's
     * sensor type calls for one; false if the channel is absent, the type matches neither, or the
     * name already matches.
     */
    private static boolean updateChannelNameTemperatureAndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParamsAndValues) {
        boolean wasChanged= false;
        Channel channelTemperature= ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY);
        if (channelTemperature!=null) {                                           /* there is a (temperature or luminosity) channel */
            int modeParamValue= ControllersParametersHelper.getValueOfModeParam(controllerParamsAndValues);
            byte sensorType= ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            String newname= "";
            // If ModeSensorHelper reports the type as luminosity, the temperature check is skipped
            // and the luminosity name wins.
            boolean isLuminositySensor= ModeSensorHelper.isSensorTypeOfLuminosity(sensorType);
            if (isLuminositySensor) newname= ModeSensorHelper.getDefaultChannelNameLuminosity();
            else {
                boolean isTemperatureSensor= ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType);
                if (isTemperatureSensor) newname= ModeSensorHelper.getDefaultChannelNameTemperature();
            }

            // An empty name means the sensor type is neither kind, and the channel keeps the name
            // it has.
            if (!newname.equals("")) {                                              /* name was set by sensor (by code of Sensor) */
                if (!newname.equals(channelTemperature.getName())) {
                    channelTemperature.setName(newname);
                    wasChanged= true;
                }
            }
        }
        return wasChanged;
    }

    /**
     * Same pattern as the temperature update, for channel 3, with humidity checked before
     * pressure.
     */
    private static boolean updateChannelNameHumidityOrPressureAndReturnWasChanged(Collection<Channel> controllerChannels, Map<Integer, Integer> controllerParamsAndValues) {
        boolean wasChanged= false;
        Channel channelHumidity= ChannelsHelper.getChannelByNumb(controllerChannels, CH_NUMB_IN_HUMIDITY);
        if (channelHumidity!=null) {                                           /* there is a (humidity or pressure) channel */
            int modeParamValue= ControllersParametersHelper.getValueOfModeParam(controllerParamsAndValues);
            byte sensorType= ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);

            String newname= "";
            boolean isHumiditySensor= ModeSensorHelper.isSensorTypeOfHumidity_AnyChannelIndex(sensorType);
            if (isHumiditySensor) newname= ModeSensorHelper.getDefaultChannelNameHumidity();
            else {
                boolean isPressureSensor= ModeSensorHelper.isSensorTypeOfPressure_AnyChannelIndex(sensorType);
                if (isPressureSensor) newname= ModeSensorHelper.getDefaultChannelNamePressure();
            }
            if (!newname.equals("")) {                                              /* name was set by sensor (by code of Sensor) */
                if (!newname.equals(channelHumidity.getName())) {
                    channelHumidity.setName(newname);
                    wasChanged= true;
                }
            }
        }
        return wasChanged;
    }


    /**
     * The shared port helper from the singleton, built with no ports.
     */
    @Override
    public PortHelper getPortHelper() { return mPortHelper; }

    /**
     * A copy, so changes to the returned map do not reach SENSOR_TYPES.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * This model has no energy monitor blocks, so the list is always new and empty.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<EnergyMonitorHelper>();
    }

    /**
     * Every channel counts as independent whatever the mode or number.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Daily averages apply to output channel 0 alone.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * The mode and collection overloads ignore their extra argument and test only the channel
     * number.
     */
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
     * ORs the sensor code into the upper bits: mode 3 (0b0000_0011) with sensor 2 gives
     * 0b0010_0011 (35), and masking with MODE_BYTE_WITHOUT_FLAGS_MASK recovers 3. Bits already set
     * in the upper half stay set, so a byte that already holds a sensor code ends up with both
     * codes ORed together.
     */
    public static byte addSensorTypeBitsToModeByte(byte modeByte, byte sensorType) {
        modeByte |= (sensorType << 4);
        return  modeByte;
    }
    public static boolean isOutChannel(int channelNumber) { return channelNumber == RelayThermo111Helper.CH_NUMB_OUT; }

    /**
     * Only the temperature-or-luminosity and humidity channels count as in channels; the button
     * channel does not.
     */
    public static boolean isInChannel(int channelNumber) { return channelNumber == RelayThermo111Helper.CH_NUMB_IN_TEMPERATURE_OR_LUMINOSITY || channelNumber == RelayThermo111Helper.CH_NUMB_IN_HUMIDITY; }
    /**
     * The single out-channel mode, returned as a new set on each call.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes= new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        return modes;
    }

    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes= new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        return modes;
    }

    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_STATIC;                                                   /* no mode */
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;                             /* mode is changing value */
    }

    /**
     * Mode set of parameter 7, the only parameter with modes.
     */
    private static LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> modes= new LinkedHashSet<>();
        modes.add(MODE_PARAM_VALUE);
        return modes;
    }

    /**
     * Same masking as getModeNumberFromModeByte.
     */
    public static int getModeCodeFromModeByte(byte mode) {
        return mode & MODE_BYTE_WITHOUT_FLAGS_MASK;
    }

    /**
     * Reads the flags byte out of the mode value and returns the Auto or Manual string from
     * AppCore's context, which must be available.
     */
    private static String getTitleOfAutoOrManualMode(int modeByte) {
        String title= "";
        boolean isAuto= isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(modeByte));
        if (isAuto) title= AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        else        title= AppCore.getContext().getString(R.string.controllers_channel_mode_manual);

        return title;
    }

    static {
        // sensor title -> sensor code
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        // Insertion order, not code order, fixes the order of SENSOR_TYPES.values(): the entry
        // just above with code 1 comes first, then codes 0, 2, 3 and 5.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
    }

}
