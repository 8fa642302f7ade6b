/*
 * Maps a device's numbered channels and parameters onto the app's generic queries for commands,
 * states, modes, value conversion and statistics, through one lazily created shared instance.
 * Channel 0 is the single on/off output and channel 1 a button input checked against 0–9. Channels
 * 2–4 are sensor inputs whose names, units and scaling come from ModeSensorHelper, using the
 * sensor type held in the mode value. Channels 5–9 are energy readings wired through an
 * EnergyMonitorHelper. Parameter 7 is the only parameter with a value command, and parameter 0 is
 * the only mask, switched between 0x7FFF (auto) and 0x8000 (manual). Apart from the singleton, the
 * only state is SENSOR_TYPES and three helper objects built when the instance is constructed.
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

public class RelayTempHumHelper extends ControllerHelperBase {
    private static final String TAG = "1m_c" + RelayTempHumHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + RelayTempHumHelper.class.getSimpleName() + " ";


    /**
     * Device channel numbers. CH_NUMB_IMPULSE_COUNT has the same value 4 as CH_NUMB_IN_SENSOR3, so
     * any check on either number also matches the other. Only channel 0 counts as an output
     * (isOutChannel), and only channels 2–4 count as inputs (isInChannel). The button channel 1 is
     * neither and is handled by explicit checks throughout.
     */
    public static final int CH_NUMB_OUT = 0;
    public static final int CH_NUMB_IN_BUTTON = 1;
    public static final int CH_NUMB_IN_SENSOR1 = 2;
    public static final int CH_NUMB_IN_SENSOR2 = 3;
    public static final int CH_NUMB_IN_SENSOR3 = 4;
    public static final int CH_NUMB_IMPULSE_COUNT = 4;

    /**
     * Channels 5–9 carry energy readings. The total is split over two channels (8 and 9), which
     * getChannelValueBySmallAndBigWordsIfNecessary joins back into one value.
     */
    public static final int CH_NUMB_ENERGY_MONITOR_POWER = 5;
    public static final int CH_NUMB_ENERGY_MONITOR_VOLTAGE = 6;
    public static final int CH_NUMB_ENERGY_MONITOR_AMPERAGE = 7;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD = 8;
    public static final int CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD = 9;
    public static final int CH_NUMB_VIRTUAL = 10;


    /**
     * All three mode constants are 0. The in and out channel modes therefore compare equal, and
     * getChannelMode yields 0 whichever branch it takes.
     */
    public static final byte MODE_PARAM_VALUE = 0;
    public static final byte MODE_CH_OUT_STATIC = 0;
    private static final byte MODE_CH_IN_VALUE = 0;

    /**
     * Sentinel value and text for a sensor with no reading. The text is shared with
     * ModeSensorHelper, so both classes render an absent sensor the same way.
     */
    public static final int VALUE_SENSOR_ABSENT = -10000;
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;


    /**
     * Non-negative parameter numbers used in this class are 0 (the mode mask), 1, 8, and the
     * energy parameters 9–11. The many negative numbers below stay clear of that range. The
     * speech-tag numbers are looked up among the controller's parameters by
     * getSpeechTagsForNewChannelsValues and by the energy helper.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_STATE = 8;

    public static final int PARAM_NUMB_OUT_NAME = -1;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_IN_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_IN_SENSOR3_NAME = -9;

    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_HUMIDITY_SPEECH_TAG_OFF = -108;
    private static final int PARAM_NUMB_POWER_SPEECH_TAG_VALUE = -109;
    private static final int PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE = -110;
    private static final int PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE = -111;
    private static final int PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE = -112;

    public static final int DEFAULT_VALUE_STATE = 240;
    public static final int DEFAULT_VALUE_DEVIATION = 20;
    public static final int DEFAULT_VALUE_INIT_VALUE = 0;
    public static final int DEFAULT_VALUE_COMFORT = 220;
    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_DELAY_ON = 0;
    public static final int DEFAULT_VALUE_DELAY_OFF = 0;


    public static final int PARAM_NUMB_MIN_VALUE = -31;
    public static final int PARAM_NUMB_MAX_VALUE = -32;


    /**
     * Visibility parameter numbers for the energy channels. isChannelVisible looks them up through
     * mEnergyMonitorHelper, and a parameter value other than 1 hides the channel.
     */
    private static final int PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY = -5;
    private static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY = -6;
    private static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY = -7;
    private static final int PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY = -8;


    /**
     * Parameters 9 and 10 are handed to the energy helper as the two halves of an initial total.
     * Parameter 11 configures mStatisticHelper.
     */
    public static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD = 9;
    private static final int PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD = 10;
    private static final int PARAM_NUMB_STATISTICS = 11;


    /**
     * Maps sensor titles to type bytes. Its insertion order (types 1, 0, 2, then 3 to 10) is the
     * order of values(). getModeTitleForStatistics and getSensors pass that order to
     * ModeSensorHelper, so reordering the puts changes which title a mode resolves to.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap();


    /**
     * Bit 15 is the auto/manual flag, and a 0 there means auto. MASK_MODE_AUTO has every bit from
     * 0 to 14 set and bit 15 clear. ANDed with a value, it clears only bit 15. MASK_MODE_MANUAL
     * has only bit 15 set.
     */
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;
    private static final int MASK_MODE_AUTO = 0b0111111111111111;

    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;

    private static final int MASK_MODE_MANUAL = 0b1000000000000000;


    /**
     * Wires the energy channels 5–9 to their init-value parameters 9 and 10, visibility parameters
     * −5 to −8 and speech-tag parameters −109 to −112. The speech tags are passed in the order
     * power, voltage, amperage, total. The four trailing numbers are interpreted inside
     * EnergyMonitorHelper. Because this is an instance field, it is built once, when the singleton
     * is constructed.
     */
    private EnergyMonitorHelper mEnergyMonitorHelper = new EnergyMonitorHelper(
            CH_NUMB_ENERGY_MONITOR_POWER, CH_NUMB_ENERGY_MONITOR_VOLTAGE, CH_NUMB_ENERGY_MONITOR_AMPERAGE,
            CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD,
            PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_SMALL_WORD, PARAM_NUMB_ENERGY_MONITOR_INIT_VALUE_BIG_WORD,
            PARAM_NUMB_ENERGY_MONITOR_POWER_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_VISIBILITY,
            PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_VISIBILITY, PARAM_NUMB_ENERGY_MONITOR_TOTAL_VISIBILITY,
            PARAM_NUMB_POWER_SPEECH_TAG_VALUE, PARAM_NUMB_VOLTAGE_SPEECH_TAG_VALUE,
            PARAM_NUMB_AMPERAGE_SPEECH_TAG_VALUE, PARAM_NUMB_TOTAL_SPEECH_TAG_VALUE,
            10, 100, 1, 1000);


    static {
        // Runs after the SENSOR_TYPES field initialiser above, since static initialisers execute
        // in textual order. The map therefore exists when these puts run.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }


    /**
     * Synchronized, so concurrent first calls still create only one instance. That instance also
     * owns the energy, port and statistic helpers, and every caller shares them.
     */
    public static synchronized RelayTempHumHelper getInstance() {
        if (instance == null) {
            instance = new RelayTempHumHelper();
        }
        return instance;
    }
    private static RelayTempHumHelper instance = null;
    /**
     * A private constructor leaves getInstance as the only way to create the object. Field
     * initialisers then run in declaration order, so mEnergyMonitorHelper is built before
     * mPortHelper and mStatisticHelper.
     */
    private RelayTempHumHelper() {}


    /**
     * Reads bit 15 of the flags through HexHelper.getBit and reports auto when that bit equals
     * BIT_VALUE_OF_AUTO_HANDLING_TRUE (0). getTitleOfAutoOrManualMode relies on it to choose the
     * auto or manual label.
     */
    public static boolean isAutoHandlingFlag(byte flags) {
        return HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING, flags) == BIT_VALUE_OF_AUTO_HANDLING_TRUE;
    }


    /**
     * Takes the mode code from a single byte. getModeCode does the same from a full int mode, and
     * both delegate to ControllersParametersHelper.getModeBits.
     */
    public static int getModeCodeFromModeByte(byte modeByte) {
        return ControllersParametersHelper.getModeBits(modeByte);
    }


    /**
     * A channel is hidden only when it has a visibility parameter whose value is not 1. A value of
     * 0 or 2 both hide it, and a missing parameter leaves it visible. Only channels 5–9 can have
     * such a parameter, so every other channel is always visible.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumb) {
        ControllersParameter param = getParamOfVisibility(parameters, channelNumb);
        return param == null || param.getValue() == 1;
    }
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> parameters, int channelNumb) {
        switch (channelNumb) {
            case CH_NUMB_ENERGY_MONITOR_POWER:
            case CH_NUMB_ENERGY_MONITOR_VOLTAGE:
            case CH_NUMB_ENERGY_MONITOR_AMPERAGE:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD:
            case CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD:
                return mEnergyMonitorHelper.getParamOfVisibility(parameters, channelNumb);
        }
        return null;
    }


    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }


    /**
     * Returns a new, empty map whatever the arguments, so this device offers no controller-level
     * command titles.
     */
    @Override
    public Map<String, String> getCommandTitles(String modeKey, String strSign, ArrayList<String> allowableValuesChannels_Str, int mode) {
        Map<String, String> commandTitles = new HashMap<>();
        return commandTitles;
    }


    /**
     * Lists every channel command key this device supports, in a fixed order. The per-channel
     * methods below return subsets of these four keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> allCommandsKeys = new LinkedHashSet<>();
        allCommandsKeys.add(ChannelCommandType.OutOn.toString());
        allCommandsKeys.add(ChannelCommandType.OutOff.toString());
        allCommandsKeys.add(ChannelCommandType.InValue.toString());
        allCommandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return allCommandsKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }
    /**
     * The button channel is matched by number before the type check, so it always gets only
     * InValue. Every other channel is classified by its stored channel type, not its number. An
     * input-typed channel gets InValue, and anything else gets OutOn, OutOff and DiscreteInverse.
     * A null channel yields an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }
        int channelNumber = channel.getNumber();

        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeysOfChannels.add(ChannelCommandType.InValue.toString());
        } else {
            commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
            commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
            commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commandsKeysOfChannels;
    }
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> keys = new HashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        return keys;
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }
    /**
     * Only a parameter numbered 7 (the value of CH_NUMB_ENERGY_MONITOR_AMPERAGE) gets OutSetValue.
     * Any other number gets an empty set. A null param throws, because getNumber is called without
     * a check.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        int parameterNumber = param.getNumber();
        if (parameterNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        }
        return commandsKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }


    /**
     * Ignores the collection passed in. Channel 0 is reported as the only control channel whatever
     * channels the controller actually has.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<>();
        controlChannelsNumbers.add(CH_NUMB_OUT);
        return controlChannelsNumbers;
    }


    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> controlParametersNumbers = new HashSet<>();
        controlParametersNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE);
        return controlParametersNumbers;
    }


    /**
     * Collections.singleton returns an immutable set, so callers cannot add to it. Every mask
     * method in this class gates on this set, so parameter 0 is the only mask number that any of
     * them accepts.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        Set<Integer> controlParametersMaskNumbers = Collections.singleton(PARAM_NUMB_RELAY_MODE_TYPE);
        return controlParametersMaskNumbers;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }


    /**
     * Ключи команд канала по его номеру.
     *
     * Дублирует {@link #getCommandsKeysOfChannel(Channel, int)}.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();
        if (channel.getNumber() == CH_NUMB_OUT) {
            commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
            commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
            commandsKeysOfChannels.add(ChannelCommandType.DiscreteInverse.toString());
        } else if (channel.getNumber() == CH_NUMB_IN_SENSOR1 || channel.getNumber() == CH_NUMB_IN_SENSOR2 || channel.getNumber() == CH_NUMB_IN_SENSOR3){
            commandsKeysOfChannels.add(ChannelCommandType.InValue.toString());
        }

        return commandsKeysOfChannels;
    }


    /**
     * Метод с таким же действием {@link #getCommandsKeysOfParameter(ControllersParameter, int)}.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        // Same rule as getCommandsKeysOfParameter: only parameter 7 yields OutSetValue. A null
        // parameter throws.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        int parameterNumber = controllerParam.getNumber();
        if (parameterNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        }

        return commandsKeys;
    }


    /**
     * Получение имени команды параметра.
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter parameter, String commandKey) {
        // Returns the OutSetValue display name only when both the parameter number is 7 and the
        // key is OutSetValue. Every other combination returns an empty string, and a null
        // commandKey throws.
        int parameterNumber = parameter.getNumber();
        if (parameterNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
                return ChannelCommandType.OutSetValue.getName();
            }
        }
        return "";
    }


    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeBits(controllerMode);
    }


    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        ArrayList<String> sensorsTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int childPosition = ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode(controllerMode), getSensors());
        String categoryName = "";
        if (childPosition >= 0 && childPosition < sensorsTitles.size()) {
            categoryName = sensorsTitles.get(childPosition);
        }
        if (!categoryName.equals("")) {
            categoryName += "/";
        }
        categoryName += getTitleOfAutoOrManualMode(controllerMode);
        return categoryName;
    }
    /**
     * Returns a fresh copy of the type bytes in SENSOR_TYPES insertion order. Callers can alter
     * the copy without touching the static map.
     */
    private ArrayList<Byte> getSensors() {
        return new ArrayList<>(SENSOR_TYPES.values());
    }
    /**
     * Extracts the flags byte from the int mode and returns a localised auto or manual string. The
     * result depends on AppCore's context being available.
     */
    private static String getTitleOfAutoOrManualMode(int controllerMode) {
        byte flags = ControllersParametersHelper.getFlagsByte(controllerMode);
        boolean isAuto = isAutoHandlingFlag(flags);
        return isAuto ? AppCore.getContext().getString(R.string.controllers_channel_mode_auto) : AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
    }


    /**
     * Возвращает номера всех каналов контроллера, тогда как {@link #getOutChannelsNumbersByMode(int, Collection, Collection)} возвращает только исходящие.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Channels 0, 1 and 2 are always included. Sensor channels 3 and 4 are added only when
        // ModeSensorHelper reports, from the parameters, that the sensor type has a second or
        // third reading.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);

        channelsNumbers.add(CH_NUMB_IN_SENSOR1);
        if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
            channelsNumbers.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
            channelsNumbers.add(CH_NUMB_IN_SENSOR3);
        }

        return channelsNumbers;
    }
    /**
     * Every argument is ignored, so channel 0 is the only output in every mode.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(CH_NUMB_OUT);

        return channelsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        LinkedHashSet<Integer> controlParamsNumbers = new LinkedHashSet<>();
        controlParamsNumbers.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE);
        return controlParamsNumbers;
    }


    /**
     * Controller-level commands never take a user value. On a channel only InValue does, and on a
     * parameter only OutSetValue does. A null key throws in the latter two methods.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }


    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }


    /**
     * For parameter 7 with OutSetValue, the control value is multiplied by 10: a value of 25
     * returns 250. The multiplication is plain int arithmetic, so values above 214748364 wrap
     * around. Any other parameter or key returns VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        if (paramNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE && commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            int power = controlChanelValue * 10;
            return power;
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }


    /**
     * Ignores the channel mode and defers to the controller-mode version, since every channel here
     * has the single mode 0.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> statesKeysOfChannels = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_OUT:
                statesKeysOfChannels.add(ChannelState.OutOn.getKey());
                statesKeysOfChannels.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN_SENSOR1: case CH_NUMB_IN_SENSOR2: case CH_NUMB_IN_SENSOR3:
                statesKeysOfChannels.add(ChannelState.InValue.getKey());
                break;
        }
        return statesKeysOfChannels;
    }


    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();
        modes.add((byte) 13);
        modes.add((byte) 15);
        modes.add((byte) 12);
        modes.add((byte) 14);
        modes.add((byte) 10);
        modes.add((byte) 11);
        return modes;
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        return modes;
    }
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_VALUE);
        return modes;
    }


    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }
    private static byte getModeOfInChannel() {
        return MODE_CH_IN_VALUE;
    }
    private static byte getModeOfOutChannel() {
        return MODE_CH_OUT_STATIC;
    }


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        if (paramNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            return getModesOfParamComfort();
        }
        return new LinkedHashSet<>();
    }
    private static LinkedHashSet<Byte> getModesOfParamComfort() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_PARAM_VALUE);
        return modes;
    }


    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return param.getNumber() == CH_NUMB_ENERGY_MONITOR_AMPERAGE ? MODE_PARAM_VALUE : (byte) -1;
    }


    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        } else {
            return Integer.MIN_VALUE;
        }
    }
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        if (paramNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            return controlChannelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        if (commandKey.equals(ChannelCommandType.SetParamAuto.toString())) {
            return MASK_MODE_AUTO;
        } else if (commandKey.equals(ChannelCommandType.SetParamManual.toString())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }


    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        String commandKey = "";
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            commandKey = ChannelCommandType.InValue.toString();
        } else if (isOutChannel(channelNumber)) {
            commandKey = channelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        } else if (channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == CH_NUMB_IN_SENSOR2 || channelNumber == CH_NUMB_IN_SENSOR3) {
            commandKey = ChannelCommandType.InValue.toString();
        }
        return commandKey;
    }


    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        String commandKey = "";
        if (paramNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            commandKey = ChannelCommandType.OutSetValue.toString();
        }
        return commandKey;
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> elements = new HashMap<>();

        elements.put(CH_NUMB_OUT, true);
        elements.put(CH_NUMB_IN_BUTTON, true);
        elements.put(CH_NUMB_IN_SENSOR1, true);
        elements.put(CH_NUMB_IN_SENSOR2, true);
        elements.put(CH_NUMB_IN_SENSOR3, true);

        return elements;
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> resultedMap = new HashMap<>();

        for (Integer channelNumber: channelsValues.keySet()) {
            resultedMap.put(channelNumber, channelsValues.get(channelNumber));
        }

        return resultedMap;
    }
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        Map<Integer, Integer> resultedMap = new HashMap<>();

        for (Integer paramNumber: paramsValues.keySet()) {
            resultedMap.put(paramNumber, paramsValues.get(paramNumber));
        }

        return resultedMap;
    }


    /**
     * Преобразует значения каналов для отсылки уст-ву.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> convertedValues = new HashMap<>();

        for (Integer channelNumber: channelsValues.keySet()) {
            convertedValues.put(channelNumber, channelsValues.get(channelNumber));
        }

        return convertedValues;
    }


    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTagsForChannelsValues = new ArrayList<>();

        // Unboxing the key means a null key in channelsValues throws. Only CH_NUMB_OUT picks a
        // speech-tag parameter number. Other channels look up Integer.MIN_VALUE and add a tag only
        // if a parameter with that number exists.
        for (int channelNumber: channelsValues.keySet()) {
            int valueNumber = Integer.MIN_VALUE;
            if (channelNumber == RelayTempHumHelper.CH_NUMB_OUT) {
                // Unboxes the value, so a null value mapped to channel 0 throws. A value of 0
                // selects parameter −102 (off tag), and any other value, for example 5, selects
                // −101 (on tag).
                int value = channelsValues.get(channelNumber);
                valueNumber = (value == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }

            ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(valueNumber, params);
            if (parameter != null) {
                speechTagsForChannelsValues.add(parameter.getTitle());
            }
        }
        return speechTagsForChannelsValues;
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            int valueInt = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
            if (valueInt < 0 || valueInt > 9) {
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }


    /**
     * @return Ключи каналов для получения данных об их состояниях.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Only channel 0 can qualify, and only if its stored type is impulse. The trigger variant
        // below collects channel 0 when its type is not impulse. Between them, each stored channel
        // 0 lands in exactly one of the two sets.
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();

        for (Channel channel: channels) {
            if (isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfChannels.add(key);
            }
        }

        return keysOfChannels;
    }
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keysOfChannels = new LinkedHashSet<>();

        for (Channel channel: channels) {
            if (isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                keysOfChannels.add(key);
            }
        }

        return keysOfChannels;
    }


    /**
     * @param channelNumber   номер канала, для которого производится конвертация.
     * @param channelValue   полученное для канала значение.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Channel 0 uses the discrete parser. The button and any unlisted channel use the analog
        // parser at scale 1. Sensor channels 2–4 pass their sensor index (1–3) and the mode to
        // ModeSensorHelper, so the mode's sensor type determines their scaling.
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
        }
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
    }


    /**
     * Обратное преобразование к {@link #convertChannelValueFromUiToModel(int, int, String)} .
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Mirrors convertChannelValueFromUiToModel case by case. Analog values are formatted at
        // scale 1 with 0 decimals, and sensor values depend on the mode's sensor type through the
        // same sensor index.
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            case CH_NUMB_IN_SENSOR1:
            case CH_NUMB_IN_SENSOR2:
            case CH_NUMB_IN_SENSOR3:
                return ModeSensorHelper.convertValueForUi(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
    }


    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameter 7 uses ModeSensorHelper's comfort conversion, which depends on the mode. Every
        // other parameter is parsed at scale 1. The conversion method below formats in the same
        // two ways.
        return paramNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_AMPERAGE ?
                ModeSensorHelper.convertValueComfortForModel(controllerMode, paramValue) :
                ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }


    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        String valueStr;
        if (paramNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            valueStr = ModeSensorHelper.convertValueComfortForUi(controllerMode, paramValue);
        } else {
            valueStr = ControllersParametersHelper.convertParamValueToString(paramValue, 1);
        }
        return valueStr;
    }


    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statisticsNumbChannels = new ArrayList<>();

        statisticsNumbChannels.add(CH_NUMB_OUT);
        statisticsNumbChannels.add(CH_NUMB_IN_BUTTON);
        statisticsNumbChannels.add(CH_NUMB_IN_SENSOR1);
        statisticsNumbChannels.add(CH_NUMB_IN_SENSOR2);
        statisticsNumbChannels.add(CH_NUMB_IN_SENSOR3);

        return statisticsNumbChannels;
    }
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statisticsNumbChannels = new LinkedHashSet<>();

        statisticsNumbChannels.add(CH_NUMB_OUT);
        statisticsNumbChannels.add(CH_NUMB_IN_BUTTON);
        statisticsNumbChannels.add(CH_NUMB_IN_SENSOR1);

        if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            statisticsNumbChannels.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            statisticsNumbChannels.add(CH_NUMB_IN_SENSOR3);
        }

        return statisticsNumbChannels;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> statisticsNumbParams = new ArrayList<>();

        statisticsNumbParams.add(PARAM_NUMB_RELAY_MODE_TYPE);
        statisticsNumbParams.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE);

        return statisticsNumbParams;
    }
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> statisticsNumbParams = new LinkedHashSet<>();

        statisticsNumbParams.add(PARAM_NUMB_RELAY_MODE_TYPE);
        statisticsNumbParams.add(CH_NUMB_ENERGY_MONITOR_AMPERAGE);

        return statisticsNumbParams;
    }


    /**
     * Возвращает список с готовыми данными статистики для исходящих каналов.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Builds one statistics row per output value. Entries are skipped for a null key, a
        // channel other than 0, a null value, or a channel missing from the stored channels. The
        // command alias is looked up under the channel's key built with this mode and the command
        // key derived from the value. A countdown-timer value appends its formatted time in
        // parentheses. An alias that cannot be found leaves only the timer text, possibly an empty
        // string.
        ArrayList<StatisticsEntityDataUi> commandsOfControllersData = new ArrayList<>();

        for (Integer channelNumber: channelsValues.keySet()) {
            if (channelNumber == null || !isOutChannel(channelNumber)) {
                continue;
            }

            Integer rawChannelValue = channelsValues.get(channelNumber);
            if (rawChannelValue == null) {
                continue;
            }

            Channel channelDatabase = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channelDatabase == null) {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelDatabase, mode);

            String timerData = "";
            if (ChannelsHelper.isChannelValueCountdownTimer(rawChannelValue)) {
                timerData = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(rawChannelValue) + ")";
            }

            Set<ChannelCommand_v2> commandResult_v2 = commands.get(channelKey);
            ChannelCommand_v2 channelCommand_v2 = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandResult_v2, getCommandKeyByChannelValue(mode, channelNumber, rawChannelValue, channels));

            String commandAlias = "";
            if (channelCommand_v2 != null) {
                commandAlias = channelCommand_v2.getAlias();
            }
            commandAlias = commandAlias + timerData;

            commandsOfControllersData.add(new StatisticsEntityDataUi(channelDatabase.getName(), commandAlias, "", channelNumber));
        }

        return commandsOfControllersData;
    }
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Walks the sparse array by index, keeping the button channel and sensor channels 2–4. The
        // button value is formatted as a plain integer. Sensor values go through
        // convertChannelValueFromModelToUi with this mode.
        ArrayList<StatisticsEntityDataUi> commandsOfControllersData = new ArrayList<>();

        for (int i= 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);
            if (!isInChannel(channelNumber) && channelNumber != RelayTempHumHelper.CH_NUMB_IN_BUTTON) {
                continue;
            }

            int rawChannelValue = channelsValues.get(channelNumber);
            String commandAlias = "";
            if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_BUTTON) {
                commandAlias = ChannelsHelper.convertChannelValueToStringForAnalogChannel(rawChannelValue, 1, 0);
            } else {
                commandAlias = convertChannelValueFromModelToUi(mode, channelNumber, rawChannelValue);
            }

            // Sensor channels take a default name derived from their index (1–3) and the mode's
            // sensor type, not the stored name. The button falls into the outer else and uses its
            // stored name, or an empty string when the channel is not stored.
            Channel channelDatabase = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            String channelName = "";
            if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR1 || channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR2 || channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR3) {
                byte sensorsTypeByte = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode);
                if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR1) {
                    channelName = ModeSensorHelper.getDefaultChannelName((byte) 1, sensorsTypeByte);
                } else if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR2) {
                    channelName = ModeSensorHelper.getDefaultChannelName((byte) 2, sensorsTypeByte);
                } else if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR3) {
                    channelName = ModeSensorHelper.getDefaultChannelName((byte) 3, sensorsTypeByte);
                } else if (channelNumber == RelayTempHumHelper.CH_NUMB_IN_BUTTON) {
                    channelName = AppCore.getContext().getString(R.string.unit_button);
                } else if (channelDatabase != null) {
                    channelName = channelDatabase.getName();
                }
            } else {
                if (channelDatabase != null) {
                    channelName = channelDatabase.getName();
                }
            }

            // The unit comes from the sensor index. For the button that index is −128 from
            // getChannelIndexOfSensorByChannelNumber, and ModeSensorHelper decides what unit, if
            // any, that gives.
            String mea = ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber), mode);

            StatisticsEntityDataUi statisticsEntityDataUi = new StatisticsEntityDataUi(channelName, commandAlias, mea, channelNumber);
            commandsOfControllersData.add(statisticsEntityDataUi);
        }

        return commandsOfControllersData;
    }


    @Override
    public String getParamMea(byte mode, int numberOfParameter) {
        return ModeSensorHelper.getParamMea(mode, numberOfParameter);
    }


    /**
     * @param paramMaskNumber Номер маски, по которой искать.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        // controllerMode is passed where a mode is expected. getControlParametersMaskNumbers()
        // ignores its argument, so the result is the same.
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber)) {
            return new LinkedHashSet<>();
        }

        // After the gate above, paramMaskNumber can only be 0. This branch therefore always adds
        // the auto and manual keys, in that order.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        if (paramMaskNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            commandsKeys.add(ChannelCommandType.SetParamAuto.toString());
            commandsKeys.add(ChannelCommandType.SetParamManual.toString());
        }
        return commandsKeys;
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }

        String maskTitle = "";
        if (paramNumber == PARAM_NUMB_RELAY_MODE_TYPE) {
            maskTitle = AppCore.getContext().getString(R.string.control);
        }
        return  maskTitle;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        keys.add(ChannelCommandType.SetParamAuto.toString());
        keys.add(ChannelCommandType.SetParamManual.toString());

        return keys;
    }


    /**
     * Преобразование значения маски контроллера в значение, которое пользователь видит на экране.
     *
     * @param paramNumber Номер маски, по которой искать.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        switch (paramMaskValue) {
            case MASK_MODE_AUTO: return ChannelCommandType.SetParamAuto.getName();
            case MASK_MODE_MANUAL: return ChannelCommandType.SetParamManual.getName();
        }
        return "";
    }
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return Integer.MIN_VALUE;
        }
        if (paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName())) {
            return MASK_MODE_AUTO;
        } else if (paramMaskValue.equals(ChannelCommandType.SetParamManual.getName())) {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber) && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }


    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        if (!getControlParametersMaskNumbers(controllerMode).contains(paramNumber)) {
            return "";
        }
        switch (paramValue) {
            case MASK_MODE_AUTO: return ChannelCommandType.SetParamAuto.toString();
            case MASK_MODE_MANUAL: return ChannelCommandType.SetParamManual.toString();
        }
        return "";
    }


    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }


    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }
    /**
     * The static forms carry the rules, and the overloads that take a mode or collection ignore
     * those arguments and delegate here. The button channel 1 and the energy channels 5–9 are
     * neither output nor input under these tests.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN_SENSOR1 || channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR2 || channelNumber == RelayTempHumHelper.CH_NUMB_IN_SENSOR3;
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
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber) {
        return channelNumber != CH_NUMB_OUT && channelNumber != RelayTempHumHelper.CH_NUMB_IN_BUTTON;
    }


    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return paramNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE;
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            if (channelValue < 0 || channelValue > 9) {
                return false;
            }else{
                return true;
            }
        }else if (channelNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_POWER || channelNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_VOLTAGE || channelNumber == CH_NUMB_ENERGY_MONITOR_AMPERAGE) {
            return channelValue >= 0;
        }
        return true;
    }


    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }


    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return false;
    }


    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }


    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> allChannels, int mode, boolean isForGroup) {
    }


    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        // The non-short-circuit | runs every helper, so one call renames all sensor channels whose
        // default name changed.
        return updateChannelNameSensor1AndReturnWasChanged(channels, paramsValues)
                | updateChannelNameSensor2AndReturnWasChanged(channels, paramsValues)
                | updateChannelNameSensor3AndReturnWasChanged(channels, paramsValues);
    }
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> allChannels, Map<Integer, Integer> values) {
        // The mode value is read from the parameter map to get the sensor type, and the first
        // matching category sets the default name: luminosity, then temperature, CO2 and dust. A
        // type matching none of these leaves the name empty, so the channel keeps its current
        // name.
        Channel channel = ChannelsHelper.getChannelByNumb(allChannels, CH_NUMB_IN_SENSOR1);
        if (channel != null) {
            int dataBaseMode = ControllersParametersHelper.getValueOfModeParam(values);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(dataBaseMode);

            String channelName = "";
            if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameLuminosity();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameCO2();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameDustAqi();
            }

            // A null current name counts as different. The name is written, and true returned,
            // only when it actually differs.
            if (!channelName.equals("") && !channelName.equals(channel.getName())) {
                channel.setName(channelName);
                return true;
            }
        }
        return false;
    }
    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> allChannels, Map<Integer, Integer> values) {
        // Second sensor channel: humidity, then pressure, temperature and dust, with dust named
        // for the 1.0 reading. The order matters if a type satisfies more than one check.
        Channel channel = ChannelsHelper.getChannelByNumb(allChannels, CH_NUMB_IN_SENSOR2);
        if (channel != null) {
            int dataBaseMode = ControllersParametersHelper.getValueOfModeParam(values);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(dataBaseMode);

            String channelName = "";
            if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameTemperature();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameDust_1_0();
            } else {
                channelName = "";
            }

            if (!channelName.equals("") && !channelName.equals(channel.getName())) {
                channel.setName(channelName);
                return true;
            }
        }
        return false;
    }
    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> allChannels, Map<Integer, Integer> values) {
        // Third sensor channel: humidity, then pressure and dust, with dust named for the 2.5
        // reading. Unlike the second channel, there is no temperature check here.
        Channel channel = ChannelsHelper.getChannelByNumb(allChannels, CH_NUMB_IN_SENSOR3);
        if (channel != null) {
            int dataBaseMode = ControllersParametersHelper.getValueOfModeParam(values);
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(dataBaseMode);

            String channelName = "";
            if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameHumidity();
            } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNamePressure();
            } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
                channelName = ModeSensorHelper.getDefaultChannelNameDust_2_5();
            } else {
                channelName = "";
            }

            if (!channelName.equals("") && !channelName.equals(channel.getName())) {
                channel.setName(channelName);
                return true;
            }
        }
        return false;
    }


    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }


    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }


    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }
    
    
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        ArrayList<EnergyMonitorHelper> checkers = new ArrayList<>();
        checkers.add(mEnergyMonitorHelper);
        return checkers;
    }
    
    
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff_th);
        return new HelpInfo(title, text);
    }


    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Integer.MIN_VALUE, 0,
            0, 0, 0);
    /**
     * Statistics are configured through parameter 11. getStatisticHelper hands out this single
     * instance.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }


    /**
     * @return Значение канала.
     */
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Reading either total channel (8 or 9) returns the combined total of both words, each
        // read as 0 when missing. Any other channel returns its raw value, or VALUE_UNDEFINED when
        // it is absent from the response.
        if (channelNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD || channelNumber == RelayTempHumHelper.CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD) {
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_ENERGY_MONITOR_TOTAL_BIG_WORD, 0), false);
        }
        return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
    }


    /**
     * @return LinkedHashMap: ключ — номер канала уст-ва, значение — порядковый номер подключенного
     * и используемого в алгоритме датчика (не канала!), начиная с 1.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Same mapping as getChannelIndexOfSensorByChannelNumber, in map form and ordered by
        // channel number.
        LinkedHashMap<Integer, Integer> map = new LinkedHashMap<>();
        map.put(RelayTempHumHelper.CH_NUMB_IN_SENSOR1, 1);
        map.put(RelayTempHumHelper.CH_NUMB_IN_SENSOR2, 2);
        map.put(RelayTempHumHelper.CH_NUMB_IN_SENSOR3, 3);
        return map;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Any channel other than 2–4, including the button, gets −128 (Byte.MIN_VALUE) as a
        // no-sensor marker.
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1:
                return 1;
            case CH_NUMB_IN_SENSOR2:
                return 2;
            case CH_NUMB_IN_SENSOR3:
                return 3;
            default:
                return -128;
        }
    }


    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }


    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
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
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean needSumChannelValue(int mode, String key, int channelNumber) {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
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
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }


}
