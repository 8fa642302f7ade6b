/*
 * Describes a controller with ten input channels, numbered 0 to 9, and no outputs: channels 0..6
 * carry temperature values, 7 pressure, 8 humidity and 9 luminosity, while 10 is a virtual channel
 * outside the input range. Callers get the single shared instance through getInstance and ask it
 * for default names, units, modes, statistics channel sets and text conversions, each keyed by
 * channel number, with the formatting and parsing delegated to ModeSensorHelper. Statistics rows
 * flow from a SparseIntArray of raw values through isInChannel, convertChannelValueFromModelToUi,
 * the channel's name and getChannelMea. Most other overrides return fresh empty collections, empty
 * strings or fixed values, and InValue is the only channel command and state key offered.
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
import com.mivolin.core_1msmartphone.utils.Converter;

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
 * Overrides the ControllerHelperBase hooks for this controller; the constructor is private, so
 * callers reach it only through getInstance.
 */
public class Thermo6Helper extends ControllerHelperBase {

    private static final String TAG_LOG = "cThermo6Helper ";
    private static final String TAG = "1m_cThermo6Helper";

    /**
     * The only mode an input channel ever has: getInChannelsModes wraps it in a one-element set,
     * and getChannelMode returns it for channels 0..9.
     */
    private static final byte MODE_CH_IN_VALUE = 0x00;

    /**
     * Handed to the StatisticHelper below; it differs from PARAM_NUMB_RELAY_MODE_TYPE (0), which
     * is the number the statistics parameter lists return.
     */
    private static final int PARAM_NUMB_STATISTICS = 1;

    /**
     * Channel numbers are chained from 0: channels 0..5 come first, the other four inputs take
     * 6..9, and CH_NUMB_VIRTUAL ends up as 10. Inserting a constant into the chain shifts every
     * later number, and with it the keys used by every switch, set and map in this class.
     */
    public static final int CH_NUMB_IN_TEMP1 = 0;
    public static final int CH_NUMB_IN_TEMP2 = CH_NUMB_IN_TEMP1 + 1;
    public static final int CH_NUMB_IN_TEMP3 = CH_NUMB_IN_TEMP2 + 1;
    public static final int CH_NUMB_IN_TEMP4 = CH_NUMB_IN_TEMP3 + 1;
    public static final int CH_NUMB_IN_TEMP5 = CH_NUMB_IN_TEMP4 + 1;
    public static final int CH_NUMB_IN_TEMP6 = CH_NUMB_IN_TEMP5 + 1;
    public static final int CH_NUMB_IN_BMET = CH_NUMB_IN_TEMP6 + 1;
    public static final int CH_NUMB_IN_BMEP = CH_NUMB_IN_BMET + 1;
    public static final int CH_NUMB_IN_BMEH = CH_NUMB_IN_BMEP + 1;
    public static final int CH_NUMB_IN_BHL = CH_NUMB_IN_BMEH + 1;
    /**
     * Value 10, one past the last input: isInChannel rejects it, so statistics rows skip it, and
     * it is the only number for which isSmoothChangingValueOfChannel returns false.
     */
    public static final int CH_NUMB_VIRTUAL = CH_NUMB_IN_BHL + 1;

    /**
     * Name numbers run -1..-10 and speech-tag numbers -101..-110, so each tag number is its name
     * number minus 100. Being negative, none can equal a non-negative parameter number such as 0
     * or 1 used here.
     */
    public static final int PARAM_NUMB_IN_TEMP1_NAME = -1;
    public static final int PARAM_NUMB_IN_TEMP2_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMP3_NAME = -3;
    public static final int PARAM_NUMB_IN_TEMP4_NAME = -4;
    public static final int PARAM_NUMB_IN_TEMP5_NAME = -5;
    public static final int PARAM_NUMB_IN_TEMP6_NAME = -6;
    public static final int PARAM_NUMB_IN_TEMP7_NAME = -7;
    public static final int PARAM_NUMB_IN_PRESS_NAME = -8;
    public static final int PARAM_NUMB_IN_HUM_NAME = -9;
    public static final int PARAM_NUMB_IN_LUM_NAME = -10;
    public static final int PARAM_NUMB_IN_TEMP1_SPEECH_TAG = -101;
    public static final int PARAM_NUMB_IN_TEMP2_SPEECH_TAG = -102;
    public static final int PARAM_NUMB_IN_TEMP3_SPEECH_TAG = -103;
    public static final int PARAM_NUMB_IN_TEMP4_SPEECH_TAG = -104;
    public static final int PARAM_NUMB_IN_TEMP5_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_TEMP6_SPEECH_TAG = -106;
    public static final int PARAM_NUMB_IN_BMET_SPEECH_TAG = -107;
    public static final int PARAM_NUMB_IN_BMEP_SPEECH_TAG = -108;
    public static final int PARAM_NUMB_IN_BMEH_SPEECH_TAG = -109;
    public static final int PARAM_NUMB_IN_BHL_SPEECH_TAG = -110;

    /**
     * The single parameter number reported by both statistics parameter getters, whatever the mode
     * or firmware.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    public static final int VALUE_SENSOR_ABSENT = -10000;

    /**
     * Reuses ModeSensorHelper's text instead of defining its own, so both classes show the same
     * string.
     */
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    /**
     * Static, so it is shared by every user of the class; nothing in this class adds entries, and
     * getSensorsTypes hands out a copy of whatever it holds at call time.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * One per instance; because the class is a singleton, every caller of getStatisticHelper
     * shares this object.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Created during field initialization, which calls the overridden getPorts() while the
     * constructor is still running; getPorts reads no instance state, so it returns the same empty
     * list there as it does later.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0);

    /**
     * Looks up paramNumb in params and returns 15 when no such parameter exists, the same byte
     * that getDefaultValueParamSensors packs into both positions. Otherwise it splits the
     * parameter's int value into bytes with Converter.intToByteArray_2 (flag true) and returns the
     * byte at sensorNumber. sensorNumber must index inside that array, or the access throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte getSensorType(Collection<ControllersParameter> params, int paramNumb, int sensorNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
        if (param == null) {
            return 15;
        } else {
            byte[] arr = Converter.intToByteArray_2(param.getValue(), true);
            return arr[sensorNumber];
        }
    }

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private Thermo6Helper() {

    }

    private static Thermo6Helper instance;
    /**
     * Lazy singleton. The method is synchronized so that two threads calling at the same time
     * cannot both see null and build two instances, each with its own StatisticHelper and
     * PortHelper.
     */
    public static synchronized Thermo6Helper getInstance() {
        if(instance == null) {
            instance = new Thermo6Helper();
        }
        return instance;
    }

    /**
     * Channel numbers start at 0 but the name suffix starts at 1: channel 0 gives the temperature
     * name plus "1", and channel 5 gives it plus "6". Channel 6 gets the bare temperature name
     * with no suffix. Any other number, such as 10, gives the controllers_channel resource string,
     * a space and the number. That path reads AppCore.getContext(), so an app context must be
     * available.
     */
    public static String getDefaultChannelName(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_IN_TEMP1:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
            case CH_NUMB_IN_TEMP2:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "2";
            case CH_NUMB_IN_TEMP3:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "3";
            case CH_NUMB_IN_TEMP4:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "4";
            case CH_NUMB_IN_TEMP5:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "5";
            case CH_NUMB_IN_TEMP6:   return ModeSensorHelper.getDefaultChannelNameTemperature() + "6";
            case CH_NUMB_IN_BMET:       return ModeSensorHelper.getDefaultChannelNameTemperature();
            case CH_NUMB_IN_BMEP:    return ModeSensorHelper.getDefaultChannelNamePressure();
            case CH_NUMB_IN_BMEH:       return ModeSensorHelper.getDefaultChannelNameHumidity();
            case CH_NUMB_IN_BHL:     return ModeSensorHelper.getDefaultChannelNameLuminosity();

            default:            return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
    }

    /**
     * Exactly the ten numbers 0..9 count as inputs; 10, negatives and larger numbers do not.
     */
    public static boolean isInChannel(int channelNumber) {
        return  channelNumber == CH_NUMB_IN_TEMP1 ||
                channelNumber == CH_NUMB_IN_TEMP2 ||
                channelNumber == CH_NUMB_IN_TEMP3 ||
                channelNumber == CH_NUMB_IN_TEMP4 ||
                channelNumber == CH_NUMB_IN_TEMP5 ||
                channelNumber == CH_NUMB_IN_TEMP6 ||
                channelNumber == CH_NUMB_IN_BMET ||
                channelNumber == CH_NUMB_IN_BMEP ||
                channelNumber == CH_NUMB_IN_BMEH ||
                channelNumber == CH_NUMB_IN_BHL;
    }

    /**
     * No channel of this controller is an output, whatever its number. getAllChannelModes,
     * getChannelMode and the isOutChannel overloads all rely on this.
     */
    public static boolean isOutChannel(int channelNumber) {
        return false;
    }

    /**
     * Puts 15 into both bytes of a two-byte array and converts it with Converter.byteArrayToInt
     * (flag false). Because both bytes are equal, byte order does not change which position holds
     * which 15.
     */
    public static int getDefaultValueParamSensors() {
        byte[] arr = new byte[2];
        arr[0] = 15;
        arr[1] = 15;

        return Converter.byteArrayToInt(arr, false);
    }

    /**
     * getParamOfVisibility returns null for every channel here, so every channel counts as
     * visible. A non-null parameter would make visibility depend on its value being exactly 0x01.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter param = getParamOfVisibility(params, channelNumber);
        return (param == null || param.getValue() == 0x01);
    }

    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber) {
        return null;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Mode, firmware and params are not read. The result is the ten input numbers in ascending
     * order 0..9, and the LinkedHashSet keeps that insertion order. The virtual channel 10 is
     * never included.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_IN_TEMP1);
        result.add(CH_NUMB_IN_TEMP2);
        result.add(CH_NUMB_IN_TEMP3);
        result.add(CH_NUMB_IN_TEMP4);
        result.add(CH_NUMB_IN_TEMP5);
        result.add(CH_NUMB_IN_TEMP6);
        result.add(CH_NUMB_IN_BMET);
        result.add(CH_NUMB_IN_BMEP);
        result.add(CH_NUMB_IN_BMEH);
        result.add(CH_NUMB_IN_BHL);

        return result;
    }

    /**
     * The same ten numbers as the mode-based variant, but as a list; both enumerate the inputs by
     * hand, so a new input channel has to be added to each.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();

        result.add(CH_NUMB_IN_TEMP1);
        result.add(CH_NUMB_IN_TEMP2);
        result.add(CH_NUMB_IN_TEMP3);
        result.add(CH_NUMB_IN_TEMP4);
        result.add(CH_NUMB_IN_TEMP5);
        result.add(CH_NUMB_IN_TEMP6);
        result.add(CH_NUMB_IN_BMET);
        result.add(CH_NUMB_IN_BMEP);
        result.add(CH_NUMB_IN_BMEH);
        result.add(CH_NUMB_IN_BHL);

        return result;
    }

    /**
     * Only parameter 0 is reported for statistics, for any firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> retValue = new ArrayList<>();
        retValue.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return retValue;
    }

    /**
     * The same single parameter as the firmware-only variant; mode and params are not consulted.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    /**
     * With no output channels there are no output rows, so a new empty list is returned.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        return new ArrayList<>();
    }
    /**
     * Builds one statistics row per input-channel value, taking the rows in the SparseIntArray's
     * key order, which is ascending. Example: keys {0, 7, 10} give two rows, channel 0 as
     * temperature text with MEA_TEMPERATURE and channel 7 as pressure text with
     * MEA_PRESSURE_SHORT; key 10 is dropped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int key = channelsValues.keyAt(i);

            // Filters out the virtual channel 10 and any other non-input key before formatting, so
            // the switch below only sees 0..9.
            if (!isInChannel(key)) continue;

            // The byte mode widens to the int controllerMode argument, which the formatter
            // ignores; only the channel number chooses the conversion.
            String valueStr = convertChannelValueFromModelToUi(mode, key, channelsValues.get(key));

            // Looks up the Channel object only to get its display name; the value and unit do not
            // depend on it.
            Channel ch = ChannelsHelper.getChannelByNumb(channels, key);

            // If channels has no entry with this number, the row gets an empty name but still
            // keeps its value and unit.
            StatisticsEntityDataUi dataEntry = new StatisticsEntityDataUi(ch == null ? "" : ch.getName(), valueStr, getChannelMea(key), key);
            result.add(dataEntry);
        }

        return result;
    }

    /**
     * Picks the unit suffix by channel: 0..6 temperature, 7 the short pressure unit, 8 humidity, 9
     * luminosity, and any other number an empty string, so that row shows no unit.
     */
    private String getChannelMea(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_IN_TEMP1:
            case CH_NUMB_IN_TEMP2:
            case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4:
            case CH_NUMB_IN_TEMP5:
            case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_BMET:       return ModeSensorHelper.MEA_TEMPERATURE;
            case CH_NUMB_IN_BMEP:    return ModeSensorHelper.MEA_PRESSURE_SHORT;
            case CH_NUMB_IN_BMEH:       return ModeSensorHelper.MEA_HUMIDITY;
            case CH_NUMB_IN_BHL:     return ModeSensorHelper.MEA_LUMINOSITY;

            default:            return "";
        }
    }

    /**
     * Returns a new empty map; needSetCommandsTitles also returns false for this controller.
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String channelCommandOfController, ArrayList<String> statesKeys, int controllerType) {
        return new HashMap<>();
    }

    /**
     * InValue is the only channel command key this controller offers.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.InValue.toString());

        return commands;
    }

    /**
     * channelMode is dropped because all inputs share the single mode 0x00.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * Returns InValue for any channel and mode without checking that the channel is an input. A
     * new set is built on each call, so callers may modify it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
    }

    /**
     * Parameters have no command keys; this getter and the parameter, mask and controller key
     * getters after it each return a new empty collection.
     */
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
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * No channel or parameter is a control target, so this getter and the next two return fresh
     * empty sets.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        return new LinkedHashSet<>();
    }

    /**
     * The same single InValue key as getCommandsKeysOfChannel, whatever the channel, mode and
     * params.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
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
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }

    /**
     * channelMode is dropped and the call is delegated.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Every channel number, input or not, maps to the single InValue state key.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>(Collections.singleton(ChannelState.InValue.getKey()));
    }

    /**
     * No controller modes are defined, so the set is empty.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * The output check runs first but never matches here. Inputs 0..9 get {0x00}; any other
     * number, including 10, gets an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<>();
    }

    /**
     * A new one-element set on each call, holding MODE_CH_IN_VALUE.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        return new LinkedHashSet<>(Collections.singleton(getModeOfInChannel()));
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }

    /**
     * The same 0x00 as the input mode, so getChannelMode yields 0x00 for every channel number.
     */
    private static byte getModeOfOutChannel() {
        return 0x00;
    }

    /**
     * Extracting the mode code is left to ControllersParametersHelper.getModeBits.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }

    /**
     * channel must be non-null, since getNumber is called on it; controller is not used.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Scenario clauses get the same ten inputs 0..9 as statistics; the virtual channel 10 is left
     * out.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(CH_NUMB_IN_TEMP1);
        result.add(CH_NUMB_IN_TEMP2);
        result.add(CH_NUMB_IN_TEMP3);
        result.add(CH_NUMB_IN_TEMP4);
        result.add(CH_NUMB_IN_TEMP5);
        result.add(CH_NUMB_IN_TEMP6);
        result.add(CH_NUMB_IN_BMET);
        result.add(CH_NUMB_IN_BMEP);
        result.add(CH_NUMB_IN_BMEH);
        result.add(CH_NUMB_IN_BHL);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Controller-level commands never take a value typed by the user.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * True only for the InValue key; equals is called on commandKey, so a null key throws
     * NullPointerException.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    /**
     * True only for the OutSetValue key; a null key throws NullPointerException for the same
     * reason.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Returns ControllersParametersHelper.VALUE_UNDEFINED, whatever the mode, parameter, key or
     * value.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    /**
     * Returns Integer.MIN_VALUE for any input, as several other value getters in this class do.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    /**
     * Returns -1 for every parameter, without looking at the controller.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Reports 10, the number just past the last input.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeKey(int controllerMode) {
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
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * needSumChannelValue is false for every argument, and this getter returns Integer.MIN_VALUE
     * whatever values it is given.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * paramNumber is compared with CH_NUMB_VIRTUAL and controllerType is ignored: 0 gives true, 10
     * gives false, and any other number gives true.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int paramNumber) {
        return paramNumber != CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * Every channel counts as independent, for any mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Mode and parameter number are ignored; every parameter goes through the same conversion with
     * 1 as the second argument, matching the model-to-UI direction below.
     */
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Reads the channel's value straight from the response, without combining it with any other
     * word. A missing channel yields ChannelsHelper.VALUE_UNDEFINED through SparseIntArray.get's
     * default argument.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllersParameter, String commandKey) {
        return "";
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
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    /**
     * Channel names are never changed from parameters here; false reports that nothing changed.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Builds a new empty list on each call, so this controller has no ports; the PortHelper field
     * initializer receives the same empty list.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<>();

        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Title and text come from app resources through AppCore.getContext(), so a context must be
     * available.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sda_gpio4_scl_gpio5);

        return new HelpInfo(title, text);
    }

    /**
     * Every channel gets the empty HelpInfo from HelpInfo.createEmpty, whatever its number.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        HelpInfo helpInfo = HelpInfo.createEmpty();

        return helpInfo;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Each of the ten inputs is flagged true; channel 10 has no entry, so get(10) on the result
     * returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();

        result.put(CH_NUMB_IN_TEMP1, true);
        result.put(CH_NUMB_IN_TEMP2, true);
        result.put(CH_NUMB_IN_TEMP3, true);
        result.put(CH_NUMB_IN_TEMP4, true);
        result.put(CH_NUMB_IN_TEMP5, true);
        result.put(CH_NUMB_IN_TEMP6, true);
        result.put(CH_NUMB_IN_BMET, true);
        result.put(CH_NUMB_IN_BMEP, true);
        result.put(CH_NUMB_IN_BMEH, true);
        result.put(CH_NUMB_IN_BHL, true);

        return result;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Values are copied, not converted. The LinkedHashMap copy keeps the source map's iteration
     * order and lets callers change it without touching the argument.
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
        // A HashMap copy: unlike the LinkedHashMap variants, it does not keep the source's
        // iteration order.
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * Returns the same object that was passed in, unchanged.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Returns -128 for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Accepts any numeric value on any channel; the String overload below accepts any text the
     * same way.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * The isOutChannel and isInChannel overloads ignore mode and channels and reuse the static
     * checks on the number alone.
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

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsGroup, int groupNumber, boolean enable) {

    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Returns a copy, so changes made by the caller do not reach the shared static SENSOR_TYPES.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    /**
     * Received values pass through as an order-preserving copy.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    /**
     * Values for sending are copied into a HashMap without conversion.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    /**
     * controllerMode is ignored; the channel number alone selects the parser. Numbers outside 0..9
     * are parsed as a plain analog value with scale 1.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Channels 0..6 share one temperature parser.
        switch (channelNumber) {
            case CH_NUMB_IN_TEMP1:
            case CH_NUMB_IN_TEMP2:
            case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4:
            case CH_NUMB_IN_TEMP5:
            case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_BMET:
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            // Channels 7, 8 and 9 each have their own parser for pressure, humidity and
            // luminosity.
            case CH_NUMB_IN_BMEP:
                return ModeSensorHelper.convertPressureForModel(channelValue);
            case CH_NUMB_IN_BMEH:
                return ModeSensorHelper.convertHumidityForModel(channelValue);
            case CH_NUMB_IN_BHL:
                return ModeSensorHelper.convertLuminosityForModel(channelValue);

            default:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1f);
        }
    }

    /**
     * controllerMode is ignored; the channel number alone selects the formatter. Numbers outside 0..9
     * are formatted as a plain analog value with scale 1.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Uses the same grouping as the parser above: 0..6 as temperature, then 7, 8 and 9 each
        // with its own formatter.
        switch (channelNumber) {
            case CH_NUMB_IN_TEMP1:
            case CH_NUMB_IN_TEMP2:
            case CH_NUMB_IN_TEMP3:
            case CH_NUMB_IN_TEMP4:
            case CH_NUMB_IN_TEMP5:
            case CH_NUMB_IN_TEMP6:
            case CH_NUMB_IN_BMET:
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            case CH_NUMB_IN_BMEP:
                return ModeSensorHelper.convertPressureForUi(channelValue);
            case CH_NUMB_IN_BMEH:
                return ModeSensorHelper.convertHumidityForUi(channelValue);
            case CH_NUMB_IN_BHL:
                return ModeSensorHelper.convertLuminosityForUi(channelValue);

            default:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1f, 0);
        }
    }

    /**
     * Any value on any channel maps to the InValue command key.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        return ChannelCommandType.InValue.toString();
    }

    /**
     * User input is treated as text for every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * The channel value is returned unchanged, whatever the command key.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return channelValue;
    }

    /**
     * Returns Integer.MIN_VALUE for any arguments, as does the significant-value getter that
     * follows.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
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
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return "";
    }
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }
    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }
    /**
     * Returns an empty string for any parameter value.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) { return ""; }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    /**
     * Returns an empty string for every mode and command key; no command titles are defined here.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }
}
