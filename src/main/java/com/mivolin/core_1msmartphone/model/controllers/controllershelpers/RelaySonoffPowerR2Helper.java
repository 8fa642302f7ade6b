/*
 * Describes one relay controller type with power metering and up to three optional sensor channels
 * to the rest of the app: which channel numbers exist, which commands and states each one accepts,
 * how raw channel values convert to and from user text, and which values feed the statistics
 * screens. A single lazily created instance owns a port helper, a statistic helper and an electric
 * meter helper, all built from this class's channel and parameter numbers. Total consumed energy
 * arrives as two channels, a small and a big word; the conversion methods join them into one value
 * for the UI and split them again for the model and for sending. Sensor channels 7 to 9 appear
 * only when the mode value or the parameters report a sensor, and their values go through
 * ModeSensorHelper using sensor index 1 to 3.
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
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.ElectricMeterHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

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
 * Most of the overridden methods answer from fixed channel numbers and return empty sets, empty
 * strings, false, Integer.MIN_VALUE or null where this controller type offers nothing. Callers
 * therefore have to treat those results as "not supported" rather than as real data.
 */
public class RelaySonoffPowerR2Helper extends ControllerHelperBase {
    private static final String TAG = "1m_cRelaySonoffPowerHelper";
    /**
     * Prefix for every message this class writes to MivoLinLogWriter, so log lines can be traced
     * back to the conversion method that failed.
     */
    private static final String TAG_LOG = "cRelaySonoffPowerHelper ";

    // номера каналов
    public static final int CH_NUMB_OUT = 0; // выход - реле
    /**
     * Channel 1 is kept apart from the measurement inputs: isInChannel below leaves it out, so the
     * methods here test for it by number wherever a button needs its own answer.
     */
    public static final int CH_NUMB_IN_BUTTON = 1;
    /**
     * Channels 2 to 4 carry measured readings; the UI conversion scales them by 10, 100 and 100,
     * and isValueCorrectOfChannel rejects negative values on them.
     */
    public static final int CH_NUMB_IN_CURRENT_POWER = 2;
    public static final int CH_NUMB_IN_VOLTAGE = 3;
    public static final int CH_NUMB_IN_AMPERAGE = 4;
    /**
     * The total energy reading is split over channels 5 and 6. The small-word channel 5 is the
     * slot the UI and statistics use for the combined value, while channel 6 never appears on its
     * own in commands, states or scenario lists.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5;
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6;
    public static final int CH_NUMB_SENSOR1 = 7; // допустимые номера каналов: 7-9  - один или несколько, 7-й в любом случае
    public static final int CH_NUMB_SENSOR2 = 8;
    public static final int CH_NUMB_SENSOR3 = 9;
    /**
     * Returned by getNumberOfComplexVirtualChannel; it has no commands, no states and no value
     * conversion in this class.
     */
    public static final int CH_NUMB_VIRTUAL = 10; // обобщенный, т.е. виртуальный канал

    // номера параметров
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    /**
     * Negative numbers keep these app-side entries apart from the device settings numbered 0 and
     * up.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;

    /**
     * Parameter 0 is the one getModeCode(NetworkDevice) reads, and it is the only parameter listed
     * for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    public static final int PARAM_NUMB_OUT_TYPE = 1; // статика / импульс
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2; // задержка включения
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3; // задержка выключения
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4; // начальное значение канала
    /**
     * Speech-tag parameters are looked up by number in getSpeechTagsForNewChannelsValues, which
     * uses the found parameter's title as the spoken tag; only the two output tags are used there.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF = -110;

    // режимы канала выхода - реле
    public static final byte MODE_CH_OUT_STATIC = 0x00;
    /**
     * An output channel's mode here follows its impulse flag: getModeOfOutChannel picks IMPULSE
     * when the flag is set and STATIC otherwise, and the impulse mode swaps OutOff for OutStop in
     * the command lists.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 0x01;

    // режимы канала входа - кнопка
    public static final byte MODE_CH_IN_UNLINKED = 0x00;
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 0x01; // связан с выходом
    /**
     * Shares the byte value 0x00 with MODE_CH_IN_UNLINKED, so a comparison against a mode byte
     * cannot tell the two apart.
     */
    public static final byte MODE_CH_IN_VALUE = 0x00;

    // режимы параметра (номер 0)
    // режим и тип сенсоров
    public static final byte MODE_PARAM_VALUE = 0x00; // значение номера из Map


    /**
     * Handed to the StatisticHelper in the constructor as its parameter number.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Maps each sensor title to the byte code the mode value carries; code 15 is the "absent"
     * entry that getChannelsNumbersOfStatisticsByControllerMode tests for. Insertion order puts
     * "absent" first and is kept by the copy in getSensorsTypes, so any list built from it shows
     * the titles in this order, not in code order.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte)15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte)1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte)0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte)2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte)3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte)4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte)5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    /**
     * Holds the single instance; it is written only inside the synchronized getInstance, and
     * volatile makes the finished object visible to other threads.
     */
    private static volatile RelaySonoffPowerR2Helper instance;

    /**
     * Created once in the constructor and handed out unchanged by getPortHelper,
     * getStatisticHelper and getElectricMeterHelper, so every caller shares the same helper
     * objects.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private ElectricMeterHelper mElectricMeterHelper;

    /**
     * The whole method is synchronized, so two threads calling it at the same moment still get one
     * shared instance; the local copy only avoids reading the volatile field twice.
     */
    public static synchronized RelaySonoffPowerR2Helper getInstance() {
        RelaySonoffPowerR2Helper localInstance = instance;
        if (localInstance == null) {
            instance = localInstance = new RelaySonoffPowerR2Helper();
        }
        return localInstance;
    }

    private RelaySonoffPowerR2Helper() {
        // getPorts() returns an empty list for this controller, so the port helper starts with no
        // ports; the four numeric arguments are Integer.MIN_VALUE and the last four are 0.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);

        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

        // The five energy channel numbers are passed in the same order they are declared, power
        // first and the big word last, so the meter helper reads the readings from these channel
        // numbers.
        mElectricMeterHelper = new ElectricMeterHelper(CH_NUMB_IN_CURRENT_POWER,
                                                        CH_NUMB_IN_VOLTAGE,
                                                        CH_NUMB_IN_AMPERAGE,
                                                        CH_NUMB_IN_TOTAL_POWER_SMALL_WORD,
                                                        CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
    }

    // относится ли прошивка к типу, в котором используется десятичные доли сек для таймеров - канал выхода
    public static boolean canUseDecimalTimeout(int controllerId) {
        // Returns true only when FirmwareHelper reports the controller's firmware as newer than
        // the fixed threshold version below; any other answer, including one for an unknown
        // firmware string, leaves the result false and timers are then not shown with tenths of a
        // second.
        boolean result = false;
        String controllerFirmwareVersion = FirmwareHelper.getFirmwareVersionAsString(controllerId);
        // версия, с которой необходимо отображать значения таймера в формате 0,1  0,2 и т.д.
        String versionToStartDecimalTimeout = "0.7.2.59";
        if (FirmwareHelper.isFirstVersionNewerThanSecond(controllerFirmwareVersion, versionToStartDecimalTimeout)) {
            result = true;
        }
        return result;
    }

    @Override
    public ElectricMeterHelper getElectricMeterHelper() {
        return mElectricMeterHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Reads output-type parameter 1 and copies its impulse or static meaning onto output
        // channel 0. If the parameter is missing nothing changes, and if the controller has no
        // channel 0 the result is computed but not applied.
        ControllersParameter paramOutMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (paramOutMode == null) {
            return;
        }
        // ChannelsHelper decides from the raw parameter value whether it means impulse; the
        // resulting flag is what getIsImpulse later reports for the channel in getChannelMode and
        // the command-key methods.
        boolean isImpulse = ChannelsHelper.isImpulseByType(paramOutMode.getValue());
        Channel outChannel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (outChannel != null) {
            ChannelsHelper.setChannelImpulse(outChannel, isImpulse);
        }
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerTypeName, String commandName, ArrayList<String> commandTitles, int mode) {
        // Builds a map from command key to display title for every command that
        // ChannelCommandsManager knows for this controller type and command name. OutStop and
        // DiscreteInverse always get their own type names, while the other commands take a title
        // from commandTitles by position.
        Map<String, String> commandTitlesMap = new HashMap<>();
        for (ChannelCommand_v2 commandObj : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerTypeName, commandName)) {
            if (commandObj.getType() == ChannelCommandType.OutStop) {
                commandTitlesMap.put(commandObj.getKey(), ChannelCommandType.OutStop.getName());
            } else if (commandObj.getType() == ChannelCommandType.DiscreteInverse) {
                commandTitlesMap.put(commandObj.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two titles there is no title for the "off" side, so OutOff and
                // InInactive are left out of the map. For example, with titles ["Run"], OutOn gets
                // "Run" and OutOff gets no entry.
                if (commandTitles.size() < 2) {
                    if (commandObj.getType() == ChannelCommandType.OutOff
                            || commandObj.getType() == ChannelCommandType.InInactive) {
                        continue;
                    }
                }
                // With two or more titles, OutOff and InInactive take index 1 and every other
                // command takes index 0. For example, ["On", "Off"] gives OutOn "On" and OutOff
                // "Off". This step expects at least one title whenever a command reaches it.
                int i = (commandTitles.size() > 1) && (commandObj.getType() == ChannelCommandType.OutOff
                        || commandObj.getType() == ChannelCommandType.InInactive) ? 1 : 0;
                commandTitlesMap.put(commandObj.getKey(), commandTitles.get(i));
            }
        }
        return commandTitlesMap;
    }

    public byte getModeCode(NetworkDevice controller) {
        // Reads mode parameter 0 from the device and reduces its value to the low four bits
        // through getModeCode(int); a device without that parameter gives mode code 0.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, controller.getParameters());
        byte modeCode = 0;
        if (param != null) {
            modeCode = getModeCode(param.getValue());
        }
        return modeCode;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Lists every channel command key this controller type can ever use, in a fixed insertion
        // order; the per-channel methods below each return a subset of these.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.OutOff.toString());
        commandsKeys.add(ChannelCommandType.OutStop.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // A null channel gives an empty set rather than an exception, and the button channel gets
        // only InValue whatever its mode is.
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        int chNumb = selectedChannel.getNumber();
        // The set depends on the channel number and, for the output, on the mode byte passed in
        // rather than on the channel object. The big-word channel, the virtual channel and unknown
        // numbers give an empty set.
        switch (chNumb) {
            case CH_NUMB_IN_BUTTON:
                break;
            case CH_NUMB_OUT:
                commandsKeys.add(ChannelCommandType.OutOn.toString());
                if (channelMode == MODE_CH_OUT_IMPULSE) {
                    commandsKeys.add(ChannelCommandType.OutStop.toString());
                } else {
                    commandsKeys.add(ChannelCommandType.OutOff.toString());
                }
                commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
                break;
            case CH_NUMB_IN_TOTAL_POWER_BIG_WORD:
                break;
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                commandsKeys.add(ChannelCommandType.InValue.toString());
                break;
            default:
                break;
        }
        return commandsKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // Unlike the mode-based variant above, this one decides from the channel's stored type. An
        // input-typed channel gets InActive and InInactive instead of InValue, and an output gets
        // OutOn, then OutStop or OutOff depending on its impulse type, then DiscreteInverse.
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        if (channel == null) {
            return commands;
        }
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            commands.add(ChannelCommandType.InValue.toString());
            return commands;
        }
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commands.add(ChannelCommandType.InActive.toString());
            commands.add(ChannelCommandType.InInactive.toString());
        } else {
            commands.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                commands.add(ChannelCommandType.OutStop.toString());
            } else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    // -------------------------- ПАРАМЕТРЫ ---------------------------------------------
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // The only parameter command key is OutSetValue; the per-parameter methods below still
        // return empty sets, so no single parameter lists it.
        Set<String> commandsKeys = new HashSet<>();
        commandsKeys.add(ChannelCommandType.OutSetValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        // The parameter mode is ignored and the call goes to getCommandsKeysOfParameter, which
        // returns an empty set.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    // ----------------------------- СПЕЦ.КОМАНДЫ ДЛЯ контроллера - в целом----------------------
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // Only output channel 0 has whole-controller control commands; the channel collection
        // passed in is not consulted.
        Set<Integer> controlChNumbers = new LinkedHashSet<>();
        // каналы для которых есть спец команды управления для контроллера - в целом
        controlChNumbers.add(CH_NUMB_OUT); // канал выхода
        return controlChNumbers;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Any channel other than the button is treated as an output here and gets OutOn, then
        // OutStop or OutOff by its impulse flag, then DiscreteInverse. The channel must be
        // non-null because its number is read first.
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse()) {
            commandsKeys.add(ChannelCommandType.OutStop.toString());
        } else {
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }
        commandsKeys.add(ChannelCommandType.DiscreteInverse.toString());
        return commandsKeys;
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
        return new LinkedHashSet<>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // Keeps only the low four bits of the mode byte; for example, a mode byte of 0x3F gives
        // 0x0F, and 0x10 gives 0.
        return (byte)(ControllersParametersHelper.getModeByte(controllerMode) & 0x0F);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Channels offered for scenario conditions: the output, the button and the three live
        // measurements are always listed; the total energy words are never listed.
        LinkedHashSet<Integer> chNumbers = new LinkedHashSet<>();
        chNumbers.add(CH_NUMB_OUT);
        chNumbers.add(CH_NUMB_IN_BUTTON);
        chNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        chNumbers.add(CH_NUMB_IN_VOLTAGE);
        chNumbers.add(CH_NUMB_IN_AMPERAGE);
        // Sensor channels are added from the parameters: channel 7 whenever a sensor is present,
        // and 8 and 9 only when the sensor type reports a second or third reading.
        if (ModeSensorHelper.isSensorPresent(params)) {
            chNumbers.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorType(params)) {
                chNumbers.add(CH_NUMB_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorType(params)) {
                chNumbers.add(CH_NUMB_SENSOR3);
            }
        }
        return chNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The output list is always just channel 0, whatever the mode, channels or parameters
        // passed in.
        LinkedHashSet<Integer> outChsNumbers = new LinkedHashSet<>();
        outChsNumbers.add(CH_NUMB_OUT);
        return outChsNumbers;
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
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Users may type a value only for InValue commands on channels and for OutSetValue on
        // parameters; whole-controller commands never take a typed value. A null key throws here.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        // The whole-controller value mappings below have nothing to map for this type: empty maps,
        // empty strings, Integer.MIN_VALUE or ControllersParametersHelper.VALUE_UNDEFINED signal
        // that to callers.
        return new HashMap<>();
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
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

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // The channel mode is ignored; states depend only on the controller mode and the channel
        // number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        // Measurements report InValue, the output reports OutOn and OutOff, and the button, the
        // big word and the virtual channel report no states. This variant decides sensor presence
        // from the controller mode value, not from the parameter collection.
        LinkedHashSet<String> stateKeys = new LinkedHashSet<>();
        switch (channelNumber) {
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                stateKeys.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_VIRTUAL:
                break;
            case CH_NUMB_OUT:
                stateKeys.add(ChannelState.OutOn.getKey());
                stateKeys.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_SENSOR1:
                // Sensor 1 needs only a present sensor; sensors 2 and 3 additionally need the
                // sensor type to provide that reading, so a single-reading sensor gives states for
                // channel 7 only.
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR3:
                if (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                    stateKeys.add(ChannelState.InValue.getKey());
                }
                break;
            default:
                break;
        }
        return stateKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public Set<Byte> getModes() {
        // No controller-level modes exist for this type, so the set is empty.
        Set<Byte> modes = new HashSet<>();
        return modes;
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        // Channel 0 offers static and impulse modes and the measurement or sensor channels offer
        // unlinked and linked. The button, the big word and the virtual channel fall through to an
        // empty set because neither check covers them.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Returns a fresh set on each call, so callers may change it without affecting later calls.
     */
    private static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    private static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_IN_UNLINKED);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);
        return modes;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // Every input channel reports unlinked. Any other number, including the button, goes to
        // getModeOfOutChannel and so follows that channel's impulse flag. The channel must be
        // non-null.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel() {
        return MODE_CH_IN_UNLINKED;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 means no parameter has a mode for this controller type.
        return -1;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // OutSetValue passes the given value through; OutOn maps to 1, and OutOff and OutStop map
        // to 0. Any other key, including InValue, gives Integer.MIN_VALUE. The controller mode and
        // channel number are not consulted.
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
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Same mapping as getChannelValueByCommandKeyAndControllerValue: OutSetValue keeps the
        // value, OutOn gives 1, OutOff and OutStop give 0, and anything else gives
        // Integer.MIN_VALUE.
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
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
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
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // Maps a raw value back to the command that would produce it. The button and all
        // measurement or sensor channels give InValue; the big word, the virtual channel and
        // unknown numbers give an empty string.
        String commandKey = "";
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            commandKey = ChannelCommandType.InValue.toString();
        } else if (isOutChannel(channelNumber)) {
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // When the output channel is not in the collection, its impulse flag cannot be read,
            // so the static OutOff key is returned whatever the value is.
            if (channel == null) {
                return ChannelCommandType.OutOff.toString();
            }
            // A value of 0 means the output is off, reported as OutStop for impulse channels and
            // OutOff for static ones; any non-zero value, for example 1 or a countdown value,
            // gives OutOn.
            if (channelValue == 0) {
                commandKey = channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
            } else {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        } else if (isInChannel(channelNumber)) {
            commandKey = ChannelCommandType.InValue.toString();
        }
        return commandKey;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // Only the sensor channels 7 to 9 carry signed values; the output, the measurements and
        // both energy words are unsigned. The button and virtual channels have no entry, so a
        // lookup for them returns null.
        Map<Integer, Boolean> signed = new HashMap<>();
        signed.put(CH_NUMB_OUT, false);
        signed.put(CH_NUMB_IN_CURRENT_POWER, false);
        signed.put(CH_NUMB_IN_VOLTAGE, false);
        signed.put(CH_NUMB_IN_AMPERAGE, false);
        signed.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        signed.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        signed.put(CH_NUMB_SENSOR1, true);
        signed.put(CH_NUMB_SENSOR2, true);
        signed.put(CH_NUMB_SENSOR3, true);
        return signed;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Copies each known channel that has a value into an ordered map for display. Channels
        // without a value are skipped, and any exception is logged and ends the copy, returning
        // whatever was copied so far.
        LinkedHashMap<Integer, Integer> uiChannelsValues = new LinkedHashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                uiChannelsValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                uiChannelsValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                uiChannelsValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                uiChannelsValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            // The energy total is shown only when both words arrived: the small-word slot then
            // holds the joined unsigned value, and the big word is copied unchanged. If only one
            // word is present, neither appears.
            if ((channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null)
                    && (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null)) {
                int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                uiChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPower);
                uiChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                uiChannelsValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                uiChannelsValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                uiChannelsValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }
        return uiChannelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameters need no conversion here, so a copy of the input is returned; a null map
        // throws.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Applies the same rules as convertChannelsValuesFromModelForUi to freshly received
        // values, so after this step slot 5 holds the joined energy total rather than the raw
        // small word.
        LinkedHashMap<Integer, Integer> receivedChannelsValues = new LinkedHashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                receivedChannelsValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                receivedChannelsValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                receivedChannelsValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                receivedChannelsValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            if ((channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null)
                    && (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null)) {
                int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD),
                        channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                receivedChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPower);
                receivedChannelsValues.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                receivedChannelsValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                receivedChannelsValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                receivedChannelsValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }
        return receivedChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Reverses the UI form: each known channel is copied, and the combined energy total found
        // in slot 5 is split back into the two word channels.
        Map<Integer, Integer> modelChannelsValues = new HashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                modelChannelsValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                modelChannelsValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                modelChannelsValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                modelChannelsValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            // The small-word slot is read as the combined total and split by
            // convertTotalPowerValueAsValuesOfTwoChannels. Any big-word entry in the input is
            // never read, so both word channels in the result come from slot 5 alone.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                Map<Integer, Integer> smallAndBigWords = convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD));
                modelChannelsValues.putAll(smallAndBigWords);
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                modelChannelsValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                modelChannelsValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                modelChannelsValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }
        return modelChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Builds the value map to send using the same rules as
        // convertChannelsValuesFromUiForModel, so slot 5 must already hold the combined energy
        // total when this is called.
        Map<Integer, Integer> convertedChannelsValues = new HashMap<>();
        try {
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                convertedChannelsValues.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                convertedChannelsValues.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                convertedChannelsValues.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                convertedChannelsValues.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                Map<Integer, Integer> smallAndBigWords = convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD));
                convertedChannelsValues.putAll(smallAndBigWords);
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null) {
                convertedChannelsValues.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }
            if (channelsValues.get(CH_NUMB_SENSOR2) != null) {
                convertedChannelsValues.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }
            if (channelsValues.get(CH_NUMB_SENSOR3) != null) {
                convertedChannelsValues.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }
        return convertedChannelsValues;
    }

    /**
     * Splits one total into the small and big word through ChannelsHelper and keys them by channel
     * 5 and channel 6. This is the inverse of the join done when values are received.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int value) {
        int smallWord = ChannelsHelper.getSmallWordOfValue(value);
        int bigWord = ChannelsHelper.getBigWordOfValue(value);
        Map<Integer, Integer> smallAndBigWords = new HashMap<>();
        smallAndBigWords.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, smallWord);
        smallAndBigWords.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, bigWord);
        return smallAndBigWords;
    }

    // если команда канала - не один из сложных выборов типа толкнул кнопку, а на входе - значение, то
    // вернется пусто, иначе, да или нет
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Returns the one command that flips a simple output. Input channels and the button give
        // an empty string, an impulse output always gives OutOn, and a static output gives OutOn
        // when its value is 0 and OutOff otherwise.
        String commandKey = "";
        if (isInChannel(channel.getNumber()) || (channel.getNumber() == CH_NUMB_IN_BUTTON)) {
            return commandKey;
        }
        if (ChannelsHelper.isImpulseByType(channel.getChannelType())
                || (ChannelsHelper.getChannelValueAsInteger(channel) == 0)) {
            commandKey = ChannelCommandType.OutOn.toString();
        } else {
            commandKey = ChannelCommandType.OutOff.toString();
        }
        return commandKey;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        // Walks the new values in their map order and adds the title of a matching speech-tag
        // parameter. Only output channel 0 selects a tag number: 0 picks the "off" tag and any
        // other value picks the "on" tag.
        for (int chNumb : channelsValues.keySet()) {
            int paramNumb = Integer.MIN_VALUE;
            switch (chNumb) {
                case CH_NUMB_OUT:
                    if (channelsValues.get(chNumb) == 0) {
                        paramNumb = PARAM_NUMB_OUT_SPEECH_TAG_OFF;
                    } else {
                        paramNumb = PARAM_NUMB_OUT_SPEECH_TAG_ON;
                    }
                    break;
            }
            // Channels other than the output leave the number at Integer.MIN_VALUE, which none of
            // the parameter constants here use, so they add a tag only if a parameter with that
            // number exists.
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        // Only the button text is checked: it is converted as a whole number and must fall in 0 to
        // 9, so "5" passes and "12" fails. Every other channel accepts any text.
        boolean result = true;
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                int intValue = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
                result = ((intValue >= 0) && (intValue <= 9));
                break;
            default:
                return true;
        }
        return result;
    }

    // Получение наборов независимых импульсных каналов
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {
        // Collects a universal key for each output channel with an impulse type; with this
        // controller that is at most channel 0, giving either an empty set or a single key.
        LinkedHashSet<String> indOutImpulseChannels = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(controllerMode, channel.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    indOutImpulseChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return indOutImpulseChannels;
    }

    // Получение наборов независимых триггерных каналов
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                         Controller controller) {
        // The complement of the impulse set above: channel 0 is listed here only when its type is
        // not impulse, so the two sets never both contain it.
        LinkedHashSet<String> indOutTriggerChannels = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(controllerMode, channel.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    indOutTriggerChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
                }
            }
        }
        return indOutTriggerChannels;
    }


    // из того, что пользователь вводит в поле в виде строки, в виде числа - как будет типу записано в переменную типа int,
    // (напр. 1.5 в градусах скорее всего для модели будет записано в виде 150)
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Turns user text into the stored integer using a per-channel scale factor, and the
        // factors match the decimal counts used in convertChannelValueFromModelToUi. Unknown
        // channels, the big word and the virtual channel return -1.
        int value = -1;
        switch (channelNumber) {
            case CH_NUMB_OUT:
                // The output is discrete, so its text goes through the discrete parser rather than
                // a scale factor.
                value = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                value = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                // Current power uses factor 10, matching the one decimal place and the watt unit
                // used when it is shown.
                value = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10);
                break;
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                // Voltage and amperage share factor 100, matching two decimal places on display.
                value = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                // The energy total uses factor 1000, matching three decimal places and the kWh
                // unit on display.
                value = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                // Sensor values are converted by ModeSensorHelper according to the mode and the
                // sensor index 1 to 3, so the scale depends on the sensor type encoded in the
                // mode.
                value = ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
                break;
            default:
                break;
        }
        return value;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Formats a stored value as text with a scale factor and decimal count per channel;
        // unknown numbers, the big word and the virtual channel give an empty string.
        String strValue = "";
        switch (channelNumber) {
            case CH_NUMB_OUT:
                strValue = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0F, 0);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0F, 1);
                break;
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0F, 2);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                strValue = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0F, 3);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                byte indexSensor = getChannelIndexOfSensorByChannelNumber(channelNumber);
                // если сенсор не подключен, то возвращается строка отсутствия сенсора
                if (channelValue == -10000) {
                    return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                }
                // The sensor index picks which reading of a multi-reading sensor is formatted, so
                // channels 7, 8 and 9 can use different units and scales.
                strValue = ModeSensorHelper.convertValueForUi(controllerMode, indexSensor, channelValue);
                break;
            default:
                break;
        }
        return strValue;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Parameters use factor 1 in both directions, so their values are plain whole numbers
        // regardless of parameter number or mode.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // The output accepts any value and the button must be 0 to 9. Voltage, amperage and
        // current power must not be negative. The energy words, the sensors and unknown channels
        // are accepted unchecked, so negative sensor readings pass.
        boolean result = true;
        switch (channelNumber) {
            case CH_NUMB_OUT:
                break;
            case CH_NUMB_IN_BUTTON:
                result = ((channelValue >= 0) && (channelValue <= 9));
                break;
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_CURRENT_POWER:
                result =(channelValue >= 0);
                break;
            default:
                return true;
        }
        return result;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Lists every real channel, 0 through 9, for statistics regardless of firmware version;
        // the mode-aware variant below trims the sensor channels.
        ArrayList<Integer> channelsNumbersOfStatistics= new ArrayList<>();
        channelsNumbersOfStatistics.add(CH_NUMB_OUT);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_BUTTON);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        channelsNumbersOfStatistics.add(CH_NUMB_SENSOR1);
        channelsNumbersOfStatistics.add(CH_NUMB_SENSOR2);
        channelsNumbersOfStatistics.add(CH_NUMB_SENSOR3);
        return channelsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        // The output, button, measurements and both energy words are always included. Sensor
        // channels follow the sensor type encoded in the controller mode.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        channelsNumbers.add(CH_NUMB_IN_BUTTON);
        channelsNumbers.add(CH_NUMB_IN_CURRENT_POWER);
        channelsNumbers.add(CH_NUMB_IN_VOLTAGE);
        channelsNumbers.add(CH_NUMB_IN_AMPERAGE);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        channelsNumbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        // 15 - сенсор отсутствует
        if (ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15) {
            channelsNumbers.add(CH_NUMB_SENSOR1);
            if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_SENSOR2);
            }
            if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                channelsNumbers.add(CH_NUMB_SENSOR3);
            }
        }
        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        // Parameter 0 is the only parameter tracked in statistics, whatever the firmware version
        // or controller mode.
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersOfStatistics = new LinkedHashSet<>();
        paramsNumbersOfStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbersOfStatistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                             Collection<Channel> channels, Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Builds one statistics row per output channel that has a value and a matching channel
        // object. The row text is the alias of the command that value maps to, followed by a
        // countdown in brackets when the value encodes a timer.
        ArrayList<StatisticsEntityDataUi> statistics = new ArrayList<>();
        for (Integer chNumb : channelsValues.keySet()) {
            if (chNumb == null) {
                continue;
            }
            // Only channel 0 counts as an output, so all other channel entries in the map are
            // skipped along with null keys and null values.
            if (!isOutChannel(chNumb)) {
                continue;
            }
            Integer state = channelsValues.get(chNumb);
            if (state == null) {
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
            if (channel == null) {
                continue;
            }
            // The lookup key includes the controller mode, so commands must be
            // keyed the same way or every alias comes out empty.
            String true_cmd = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // When the state encodes a countdown timer, its remaining time is appended; for
            // example, an alias of "On" becomes "On (…)" with the converted timer text inside the
            // brackets.
            String countDowntimeStr = ChannelsHelper.isChannelValueCountdownTimer(state) ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(state) + ")" : "";

            // The command key is derived from the value through getCommandKeyByChannelValue. Its
            // alias comes from the command set stored under the mode-specific channel key, and a
            // missing command leaves the name empty.
            String command = getCommandKeyByChannelValue(mode, chNumb, state, channels);
            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(true_cmd), command);
            String commandName = channelCommand == null ? "" : channelCommand.getAlias();
            String valueAsStr = (commandName) + countDowntimeStr;
            StatisticsEntityDataUi entityDataUi = new StatisticsEntityDataUi(channel.getName(), valueAsStr, "", chNumb);
            statistics.add(entityDataUi);
        }
        return statistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        // Builds one statistics row per measurement, sensor or button entry in the response. The
        // big-word channel and the output are skipped; channel 6 only contributes through the
        // joined total shown on the small-word row.
        ArrayList<StatisticsEntityDataUi> statistics = new ArrayList<>();
        for (int i = 0; i < channelsValues.size(); i++) {
            int chNumb = channelsValues.keyAt(i);
            if (!isInChannel(chNumb) && (chNumb != CH_NUMB_IN_BUTTON)) {
                continue; // это не вход
            }
            int val;
            // A missing word reads as 0 from SparseIntArray, so a response with only the small
            // word shows that word alone as the total.
            if (chNumb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                Integer smallWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
                // суммарная мощность считается беззнаковой
                val = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
            } else {
                val = channelsValues.get(chNumb);
            }
            String oneUserStr;
            // The button is formatted directly as a whole number, because its text must not depend
            // on the controller mode.
            if (chNumb == CH_NUMB_IN_BUTTON) {
                oneUserStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(val, 1.0F, 0);
            } else {
                oneUserStr = convertChannelValueFromModelToUi(mode, chNumb, val);
            }
            String nameStr;
            // The energy row and the button row take fixed names from string resources; other rows
            // use the channel's own name, or an empty name when the channel is not in the
            // collection.
            if (chNumb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                nameStr = AppCore.getContext().getString(R.string.controllers_channel_consumption);
            } else {
                Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
                if (chNumb == CH_NUMB_IN_BUTTON) {
                    nameStr = AppCore.getContext().getString(R.string.unit_button);
                } else if (channel == null) {
                    nameStr = "";
                } else {
                    nameStr = channel.getName();
                }
            }
            // The unit comes from the channel number, and for sensors from the sensor index and
            // mode; the button gets no unit.
            String unitStr = getMeaByChannelNumber(chNumb, mode);
            StatisticsEntityDataUi statEntity = new StatisticsEntityDataUi(nameStr, oneUserStr, unitStr, chNumb);
            statistics.add(statEntity);
        }
        return statistics;
    }

    // единица измерения значения канала
    private String getMeaByChannelNumber(int chNumb, byte controllerMode) {
        // Fixed units are watts, volts, amperes and kWh for channels 2 to 5; sensor units depend
        // on the sensor type, and every other channel gets an empty string.
        String mea = "";
        switch (chNumb) {
            case CH_NUMB_IN_CURRENT_POWER:
                mea = AppCore.getContext().getString(R.string.unit_label_w);
                break;
            case CH_NUMB_IN_VOLTAGE:
                mea = AppCore.getContext().getString(R.string.unit_label_volt);
                break;
            case CH_NUMB_IN_AMPERAGE:
                mea = AppCore.getContext().getString(R.string.unit_label_amper);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                mea = AppCore.getContext().getString(R.string.unit_label_kw_h);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                mea = getMeaByChannelNumber_Sensor(chNumb, controllerMode);
                break;
            default:
                break;
        }
        return mea;
    }

    private String getMeaByChannelNumber_Sensor(int chNumb, byte controllerMode) {
        // Converts channel 7, 8 or 9 to sensor index 1, 2 or 3 before asking ModeSensorHelper for
        // the unit of that reading.
        return ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(chNumb), controllerMode);
    }

    private static boolean isOutChannel(int chNumb) {
        // Channel 0 is the only output of this controller; the public overloads below forward here
        // and ignore their extra arguments.
        return chNumb == 0;
    }

    private static boolean isInChannel(int chNumb) {
        // Input channels are the three measurements, the small energy word and the three sensors.
        // The button, the big word and the virtual channel are excluded, which is why several
        // methods test the button separately.
        return (chNumb == CH_NUMB_IN_VOLTAGE) || (chNumb == CH_NUMB_IN_AMPERAGE)
                || (chNumb == CH_NUMB_IN_CURRENT_POWER) || (chNumb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
                || (chNumb == CH_NUMB_SENSOR1) || (chNumb == CH_NUMB_SENSOR2) || (chNumb == CH_NUMB_SENSOR3);
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        // Parameter masks are not used by this type: empty text and Integer.MIN_VALUE are returned
        // for every mask and parameter number.
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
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
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        // The channel collection is ignored; only channel number 0 is an output.
        return isOutChannel(channelNumber);
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // Also ignores the controller mode and answers only from the channel number.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        // The output and the button are reported as two-valued discrete channels; every
        // measurement and sensor channel is reported as not discrete.
        return ((channelNumber == CH_NUMB_OUT) || (channelNumber == CH_NUMB_IN_BUTTON));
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
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Only the output channel's values are averaged per day; measurement and sensor channels
        // are not.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int chNumb) {
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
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
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerId, int channelNumb) {
        // The output and the button change in steps, so they are not smooth; every other number,
        // including unknown ones, is reported as smooth.
        boolean isSmooth = true;
        if (channelNumb == CH_NUMB_OUT) {
            isSmooth = false;
        } else if (channelNumb == CH_NUMB_IN_BUTTON) {
            isSmooth = false;
        }
        return  isSmooth;
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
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
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {
        // Either energy word number returns the joined unsigned total, and a missing word counts
        // as 0. Any other channel returns its own value, or ChannelsHelper.VALUE_UNDEFINED when it
        // is missing.
        if ((channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) || (channelNumber == CH_NUMB_IN_TOTAL_POWER_BIG_WORD)) {
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0),
                    responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0),
                    false);
        } else {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // Sensor channels 7, 8 and 9 map to indexes 1, 2 and 3;
        // getChannelIndexOfSensorByChannelNumber uses the same pairs.
        LinkedHashMap<Integer, Integer> sensorsChannelsNumbers = new LinkedHashMap<>();
        sensorsChannelsNumbers.put(CH_NUMB_SENSOR1, 1);
        sensorsChannelsNumbers.put(CH_NUMB_SENSOR2, 2);
        sensorsChannelsNumbers.put(CH_NUMB_SENSOR3, 3);
        return sensorsChannelsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so callers can edit the map without changing the shared static table,
        // and the copy keeps its insertion order.
        return new LinkedHashMap<String, Byte>(SENSOR_TYPES);
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Exposes channel 10 as the combined virtual channel number for callers that need one.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Any number other than 7, 8 or 9 gives Byte.MIN_VALUE, which matches no sensor index.
        switch (channelNumber) {
            case RelaySonoffPowerR2Helper.CH_NUMB_SENSOR1:
                return 1;
            case RelaySonoffPowerR2Helper.CH_NUMB_SENSOR2:
                return 2;
            case RelaySonoffPowerR2Helper.CH_NUMB_SENSOR3:
                return 3;
            default:
                return Byte.MIN_VALUE;
        }
    }

    @Override
    public int getChannelNumberForDefaultChart() {
        // Charts default to current power, channel 2.
        return CH_NUMB_IN_CURRENT_POWER;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelType, boolean isImpulse) {}

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Statistics values need no reshaping for this controller, so the parsed data is returned
        // as it is, the same object that was passed in.
        return data;
    }

    @Override
    public String getParamMea(byte controllerId, int paramNumber) {
        return "";
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }
}
