/*
 * Describes how one kind of controller behaves: a relay output on channel 0, a button on channel
 * 1, meter readings on channels 2 to 6 and up to three sensor channels, 7 to 9. Callers reach it
 * through the lazily built singleton. They ask it which command and state keys each channel
 * offers, how command keys map to channel values and back, how raw channel and parameter integers
 * become UI text and back, and which channels feed statistics and scenarios. The total-energy
 * reading travels split over channels 5 and 6: the conversion methods merge it into the channel-5
 * slot on the way in and split it again on the way out. Sensor channels appear only when
 * ModeSensorHelper reports a sensor, from either the mode value or the parameter list.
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
 * Per-channel rules live in separate switches and lists keyed by the CH_NUMB_ and PARAM_NUMB_
 * constants below. Adding a channel means touching isInChannel, the statistics lists, the
 * conversion methods and the value-mapping switches together, because each keeps its own list of
 * channel numbers.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class KS621Helper extends ControllerHelperBase {
    private static final String TAG = "1m_cKS621HelperHelper";
    // Prefix for the messages the conversion methods write to the app log writer, followed by the
    // method name and the exception text.
    private static final String TAG_LOG = "cKS621HelperHelper ";


    // Created on first use by getInstance; the synchronized getter keeps two threads from building
    // two instances, so the helper fields below exist once.
    private static KS621Helper instance = null;

    // Sensor types offered for this controller, keyed by the title from ModeSensorHelper;
    // LinkedHashMap keeps insertion order. The map is public and mutable, while getSensorsTypes
    // hands out copies of it.
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static {
        // Filled once when the class loads, before getInstance can run.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }

    /// КАНАЛЫ
    public static final int CH_NUMB_OUT = 0; // к. 0 - состояние выходного реле
    public static final int CH_NUMB_IN_BUTTON = 1; // к. 1 - номер нажатой кнопки на контроллере
    public static final int CH_NUMB_IN_CURRENT_POWER = 2; // к. 2 - текущая мощность у подключенной нагрузки
    public static final int CH_NUMB_IN_VOLTAGE = 3; // к. 3 - напряжение, подаваемое на контроллер
    public static final int CH_NUMB_IN_AMPERAGE = 4; // к. 4 - ток, потребляемый нагрузкой
    // Channels 5 and 6 together carry one total-energy figure. In UI maps channel 5 is the slot
    // that holds the merged value, while channel 6 is not in isInChannel and never forms a
    // statistics row of its own.
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5; // к. 5 - младшее слово суммарно потребленной энергии
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6; // к. 6 - старшее слово суммарно потребленной энергии
    // Sensor channels 7 to 9 map to sensor indexes 1 to 3 both in
    // getChannelIndexOfSensorByChannelNumber and in getSensorsIndexesByChannelsNumbers; the two
    // mappings must stay identical.
    public static final int CH_NUMB_SENSOR1 = 7; // к. 7 - текущее значение подключенного первого датчика
    public static final int CH_NUMB_SENSOR2 = 8; // к. 8 - текущее значение подключенного второго датчика
    public static final int CH_NUMB_SENSOR3 = 9; // к. 9 - текущее значение подключенного третьего датчика
    // Returned by getNumberOfComplexVirtualChannel but neither an input nor an output in
    // isInChannel and isOutChannel, so getCommandsKeysOfChannelByChannelMode,
    // getStatesKeysOfChannelByControllerMode and convertChannelValueFromModelToUi give it empty
    // results.
    public static final int CH_NUMB_VIRTUAL = 10; // к. 10 - виртуальный канал

    /// ПАРАМЕТРЫ
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0; // п. 0 - режим работы релейного выхода
    public static final int PARAM_NUMB_OUT_TYPE = 1; // п. 1 - тип выходного реле
                               /* 0 - ВКЛ/ВЫКЛ (статический) */
                               /* 1 - ВКЛ/СТОП(имульсный) */
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2; // п. 2 - значение задержки включения
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3; // п. 3 - значение задержки выключения
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4; // п. 4 - значение состояния реле после подачи питания
    // Negative numbers keep these name entries apart from the device parameter numbers 0 to 5 used
    // in this class.
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_SENSOR1_NAME = -3;
    public static final int PARAM_NUMB_SENSOR2_NAME = -4;
    public static final int PARAM_NUMB_SENSOR3_NAME = -5;

    // In this class only -101 and -102 are read, by getSpeechTagsForNewChannelsValues, chosen by
    // whether the value of channel 0 is zero.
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

    /// КОМАНДЫ
    public static final byte MODE_CH_OUT_STATIC = 0; // канал к.0 - релейный выход выполняет только статическое управление нагрузкой
    // getChannelMode returns one of these two for channel 0, taken from the channel's impulse
    // flag, and getAllChannelModes lists both.
    public static final byte MODE_CH_OUT_IMPULSE = 1; // канал к.0 - релейный выход может работать в импульсном режиме

    public static final byte MODE_CH_IN_VALUE = 0; // к. 1 - кнопка не задействована
    // Value 1, the same as MODE_CH_OUT_IMPULSE; getCommandsKeysOfChannelByChannelMode compares an
    // output channel's mode against this constant.
    public static final byte MODE_CH_IN_LINKED_TO_OUT = 1; // к. 1 - кнопка связана с работой реле

    // Both this and MODE_CH_IN_VALUE are 0, so the unlinked mode listed by getAllChannelModes
    // equals the mode getChannelMode reports for every input channel.
    public static final byte MODE_CH_IN_UNLINKED = 0; // к. 1 - кнопка не задействована

    public static final byte MODE_PARAM_VALUE = 0; // параметры имеют значения

    // groups
    private ElectricMeterHelper mElectricMeterHelper = new ElectricMeterHelper(
            CH_NUMB_IN_CURRENT_POWER, CH_NUMB_IN_VOLTAGE, CH_NUMB_IN_AMPERAGE,
            CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
    // The meter helper above receives channels 2 to 6 in the order power, voltage, amperage, small
    // word, big word. The statistics helper gets parameter 5. PARAM_NUMB_STATISTICS is a
    // compile-time constant, so Java lets this initializer read it even though it is declared
    // further down.
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    // Field initializers run inside the private constructor, so getPorts() is called on the
    // instance being built. It returns a fresh empty list, so the port helper starts with no
    // ports.
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);

    // Параметры, значения которых нужно аккумулировать
    private static final int PARAM_NUMB_STATISTICS = 5;



    // Every caller gets the same instance and so shares the three helper fields.
    public static synchronized KS621Helper getInstance() {
        if (instance == null) {
            instance = new KS621Helper();
        }
        return instance;
    }

    // Private, so getInstance is the only way to obtain an object.
    private KS621Helper() {
    }

    // Turns the numeric firmware version into its dotted string and asks FirmwareHelper whether it
    // is newer than 0.7.2.59. The answer at exactly that version therefore depends on how
    // FirmwareHelper compares equal versions.
    public static boolean canUseDecimalTimeout(int firmwareVersionNumber) {
        String firmwareAsVersion = FirmwareHelper.getFirmwareVersionAsString(firmwareVersionNumber);
        String firmwareVerHasDecimalTimeout = "0.7.2.59";

        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareAsVersion, firmwareVerHasDecimalTimeout);
    }

    // groups
    @Override
    public ElectricMeterHelper getElectricMeterHelper() {
        // The field itself is returned, not a copy, so every caller of the singleton works with
        // the same meter helper.
        return mElectricMeterHelper;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    // Syncs channel 0's impulse flag with the output-type parameter 1. If the controller has no
    // parameter 1, or has no channel 0, nothing changes.
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        ControllersParameter param = null;
        param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (param == null) {
            return;
        }
        // Impulse or static is decided by ChannelsHelper from the raw parameter value, using the
        // same rule it applies to channel types.
        boolean isImpulseChannel = ChannelsHelper.isImpulseByType(param.getValue());

        // Only channel 0 can be impulse, so no other channel is touched.
        Channel channelOut = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (channelOut != null) {
            ChannelsHelper.setChannelImpulse(channelOut, isImpulseChannel);
        }
    }

    // Maps each command key of the given controller and channel type to a display title. OutStop
    // and DiscreteInverse always get their enum names. OutOff and InInactive take
    // commandsTitles[1] when the list has at least two entries and are left out of the map
    // otherwise. Every other command takes commandsTitles[0]. Example: titles ["Open","Close"]
    // give OutOn→"Open" and OutOff→"Close"; titles ["Open"] give OutOn→"Open" and no OutOff entry.
    // With an empty list, any command reaching get(0) throws IndexOutOfBoundsException.
    @Override
    public Map<String, String> getCommandTitles(String controllerType, String channelType, ArrayList<String> commandsTitles, int relayMode) {
        Map<String, String> commandsCodeTitles = new HashMap<>();
        // The command set comes from the shared ChannelCommandsManager, so the titles cover
        // whatever commands it holds for this type pair.
        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerType, channelType);
        for (ChannelCommand_v2 channelCommand : commandsOfChannel) {
            if (channelCommand.getType() == ChannelCommandType.OutStop) {
                commandsCodeTitles.put(channelCommand.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }
            if (channelCommand.getType() == ChannelCommandType.DiscreteInverse) {
                commandsCodeTitles.put(channelCommand.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }
            // With fewer than two titles there is no second title, so the off or inactive command
            // gets no entry rather than reusing the first one.
            if( commandsTitles.size() < 2 &&
                    (channelCommand.getType() == ChannelCommandType.OutOff || channelCommand.getType() == ChannelCommandType.InInactive )
                    ) {
                // титул этой команды отсутствует в списке титулов команд
                continue;
            }
            int commandTitleIndex = 0;
            // Index 1 is used only for OutOff and InInactive, and only when a second title exists.
            if (commandsTitles.size() > 1 && (channelCommand.getType() == ChannelCommandType.OutOff || channelCommand.getType() == ChannelCommandType.InInactive)) {
                commandTitleIndex = 1;
            }
            // OutOn, InActive, InValue and any other type all share the first title.
            commandsCodeTitles.put(channelCommand.getKey(), commandsTitles.get(commandTitleIndex));
        }
        return commandsCodeTitles;
    }

    // Reads relay-mode parameter 0 of the device and reduces it to its low four bits through
    // getModeCode(int). A device without parameter 0 yields mode 0.
    public byte getModeCode(NetworkDevice networkDevice) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_RELAY_MODE_TYPE, networkDevice.getParameters());
        if (param == null) {
            byte mode = 0;
            return mode;
        }
        return getModeCode(param.getValue());
    }

    ////////////////////////////////////////////////////////////
    //////////////////////// Commands  /////////////////////////
    ////////////////////////////////////////////////////////////

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Every command key this helper offers for channels, in a fixed order; the per-channel
        // methods below return subsets of it.
        LinkedHashSet<String> list = new LinkedHashSet<>();
        list.add(ChannelCommandType.OutOn.toString());
        list.add(ChannelCommandType.OutOff.toString());
        list.add(ChannelCommandType.OutStop.toString());
        list.add(ChannelCommandType.InActive.toString());
        list.add(ChannelCommandType.InInactive.toString());
        list.add(ChannelCommandType.InValue.toString());
        list.add(ChannelCommandType.DiscreteInverse.toString());
        return list;
    }

    // Picks command keys by the given channel mode rather than by the channel's stored type. A
    // null channel gives an empty set. The button offers only InValue. For channel 0, mode 1 gives
    // OutOn, OutStop and DiscreteInverse, and any other mode gives OutOn, OutOff and
    // DiscreteInverse. Meter channels 2 to 5 and the sensors give InValue.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) {
            return new LinkedHashSet<>();
        }

        // The button is answered before the switch, whatever mode is passed.
        if (selectedChannel.getNumber() == CH_NUMB_IN_BUTTON) {
            LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfCommands;
        }


        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();

        switch (selectedChannel.getNumber()) {
            case CH_NUMB_OUT:
                keysOfCommands.add(ChannelCommandType.OutOn.toString());
                // Only mode value 1 selects OutStop; MODE_CH_OUT_STATIC or any other value falls
                // through to OutOff.
                if (channelMode == MODE_CH_IN_LINKED_TO_OUT) {
                    keysOfCommands.add(ChannelCommandType.OutStop.toString());
                } else {
                    keysOfCommands.add(ChannelCommandType.OutOff.toString());
                }
                keysOfCommands.add(ChannelCommandType.DiscreteInverse.toString());
                break;
            case CH_NUMB_IN_VOLTAGE:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_IN_AMPERAGE:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            // The big energy word has no commands of its own; its value is reached through channel
            // 5.
            case CH_NUMB_IN_TOTAL_POWER_BIG_WORD:
                break;
            // The virtual channel offers no commands here.
            case CH_NUMB_VIRTUAL:
                break;
            case CH_NUMB_SENSOR1:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_SENSOR2:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            case CH_NUMB_SENSOR3:
                keysOfCommands.add(ChannelCommandType.InValue.toString());
                break;
            // Unknown channel numbers fall through and get an empty set.
            default:
        }
        return keysOfCommands;
    }

    // Picks command keys by the channel's stored type rather than by a mode. Null gives an empty
    // set, and the button and sensor channels offer only InValue. Every other channel, meter
    // channels included, is classed by ChannelsHelper. An input type yields InActive and
    // InInactive. An output type yields OutOn, then OutStop if impulse or OutOff if static, then
    // DiscreteInverse.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<>();
        }

        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfCommands;
        }

        if (channel.getNumber() == CH_NUMB_SENSOR1 || channel.getNumber() == CH_NUMB_SENSOR2 || channel.getNumber() == CH_NUMB_SENSOR3) {
            LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfCommands;
        }

        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            keysOfCommands.add(ChannelCommandType.InActive.toString());
            keysOfCommands.add(ChannelCommandType.InInactive.toString());
        } else {
            keysOfCommands.add(ChannelCommandType.OutOn.toString());
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                keysOfCommands.add(ChannelCommandType.OutStop.toString());
            } else { // статический выход
                keysOfCommands.add(ChannelCommandType.OutOff.toString());
            }
            keysOfCommands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return keysOfCommands;
    }

    // OutSetValue is the one parameter command key, and
    // canUserSetValueOfThisCommandForControllerParam accepts the same key.
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        Set<String> keys = new HashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());
        return keys;
    }

    // Ignores the parameter mode and delegates, so the result matches getCommandsKeysOfParameter.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    // Each call returns a new empty set, which the caller may modify.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    // The controller itself has no commands; the ByModeKey and ByMode variants below also return
    // empty sets.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    // The relay output is the only control channel, whatever channels are passed in.
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> list = new LinkedHashSet<>();
        list.add(CH_NUMB_OUT);
        return list;
    }

    // No control parameters or parameter masks exist in any mode.
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        Set<Integer> list = new LinkedHashSet<>();
        return list;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        Set<Integer> list = new HashSet<>();
        return list;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerModeValue) {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    // Unlike getCommandsKeysOfChannel, this reads the channel's impulse flag instead of its type.
    // It has no null check, so the channel must not be null. Button and sensor channels get
    // InValue only. Every other channel number, meter inputs included, gets OutOn, then OutStop or
    // OutOff depending on the flag, then DiscreteInverse.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if (channel.getNumber() == CH_NUMB_IN_BUTTON) {
            LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfCommands;
        }

        if (channel.getNumber() == CH_NUMB_SENSOR1 || channel.getNumber() == CH_NUMB_SENSOR2 || channel.getNumber() == CH_NUMB_SENSOR3) {
            LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
            return keysOfCommands;
        }

        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        keysOfCommands.add(ChannelCommandType.OutOn.toString());
        if (channel.getIsImpulse()) {
            keysOfCommands.add(ChannelCommandType.OutStop.toString());
        } else { // статический выход
            keysOfCommands.add(ChannelCommandType.OutOff.toString());
        }
        keysOfCommands.add(ChannelCommandType.DiscreteInverse.toString());
        return keysOfCommands;
    }

    // Parameters have no commands in any mode.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();

        return keysOfCommands;
    }

    // Keeps only the low four bits of the mode byte from ControllersParametersHelper. Example: a
    // mode byte of 0x3A becomes 0x0A, which is 10, and (byte)0xF5 becomes 5.
    @Override
    public byte getModeCode(int controllerMode) {
        byte mode = ControllersParametersHelper.getModeByte(controllerMode);
        mode = (byte) (mode & 0x0F);
        return mode;
    }

    // Lists the channels a scenario clause may test: 0, 1, 2, 3 and 4, in that order. The energy
    // words 5 and 6 and the virtual channel 10 are never included. Channel 7 is added when
    // ModeSensorHelper finds a sensor in params. Channels 8 and 9 are added only when it also
    // reports a second or third channel for that sensor type.
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsAll = new LinkedHashSet<>();
        channelsAll.add(CH_NUMB_OUT);
        channelsAll.add(CH_NUMB_IN_BUTTON);
        channelsAll.add(CH_NUMB_IN_CURRENT_POWER);
        channelsAll.add(CH_NUMB_IN_VOLTAGE);
        channelsAll.add(CH_NUMB_IN_AMPERAGE);

        // Sensor channels here depend on the parameter list, not on controllerMode.
        if(ModeSensorHelper.isSensorPresent(params)) {
            channelsAll.add(CH_NUMB_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType(params)) {
                channelsAll.add(CH_NUMB_SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorType(params)) {
                channelsAll.add(CH_NUMB_SENSOR3);
            }
        }

        return channelsAll;
    }

    // Channel 0 is the only output, whatever mode, channels or params are given.
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT);
        return channelsNumbers;
    }

    // No parameter controls the output in any mode.
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        LinkedHashSet paramsNumbers = new LinkedHashSet<>();
        return paramsNumbers;
    }

    // Only InValue carries a user-entered value for channels. commandKey must be non-null because
    // equals is called on it.
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    // Only OutSetValue carries a user-entered value for parameters; commandKey must be non-null
    // here too.
    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    // Controller-level commands set no channel values, so the map is always empty.
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        Map<Integer, Integer> map = new HashMap<>();
        return map;
    }

    // No parameter value follows from a controller command, which VALUE_UNDEFINED signals.
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    // The controller has no states of its own; states exist per channel only.
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        return states;
    }

    // The channel mode does not change the available states, so this delegates.
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
      return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    // Lists the states a scenario can check per channel. Channel 0 offers OutOn and OutOff, with
    // no stop state even for impulse outputs. Meter channels 2, 3, 4 and 5 offer InValue. Channels
    // 1 and 6 and unknown numbers offer none. Sensor channels are decided from controllerMode,
    // whereas getAllChannelsNumbersByControllerModeForScenarioClause reads the parameter list.
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        switch (channelNumber) {
            case CH_NUMB_OUT:
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN_BUTTON:
                break;
            case CH_NUMB_IN_VOLTAGE:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_IN_AMPERAGE:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                states.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_IN_TOTAL_POWER_BIG_WORD:
                break;
            case CH_NUMB_SENSOR1:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            // Channel 8 needs both a sensor and a sensor type with a second channel; channel 9
            // likewise needs a third.
            case CH_NUMB_SENSOR2:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                        states.add(ChannelState.InValue.getKey());
                    }
                }
                break;
            case CH_NUMB_SENSOR3:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)) {
                    if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
                        states.add(ChannelState.InValue.getKey());
                    }
                }
                break;
            default:
        }
        return states;
    }

    // No controller modes are listed.
    @Override
    public Set<Byte> getModes() {
        Set<Byte> modes = new HashSet<>();
        return modes;
    }

    // Channel 0 offers the static and impulse modes. Meter and sensor channels offer modes 0 and
    // 1. The button, channel 6, channel 10 and unknown numbers get an empty set.
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        } else if(isInChannel(channelNumber)) {
            return getInChannelsModes();
        } else {
            LinkedHashSet<Byte> modesChannel = new LinkedHashSet<>();
            return modesChannel;
        }
    }

    // Each call builds a new set, so callers may change it without affecting others.
    private static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modesChannel = new LinkedHashSet<>();
        modesChannel.add(MODE_CH_OUT_STATIC);
        modesChannel.add(MODE_CH_OUT_IMPULSE);
        return modesChannel;
    }

    private static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modesChannel = new LinkedHashSet<>();
        modesChannel.add(MODE_CH_IN_UNLINKED);
        modesChannel.add(MODE_CH_IN_LINKED_TO_OUT);
        return modesChannel;
    }

    // Input channels always report mode 0. Every other channel, the button and channel 10
    // included, reports the output mode taken from its impulse flag. The channel must be non-null.
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return getModeOfInChannel();
        } else {
            return getModeOfOutChannel(channel);
        }
    }

    // A set impulse flag gives 1; otherwise the mode is 0.
    private static byte getModeOfOutChannel(Channel channel) {
        byte channelMode = channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE: MODE_CH_OUT_STATIC;
        return channelMode;
    }

    private static byte getModeOfInChannel() {
        byte modeCode = MODE_CH_IN_VALUE;
        return modeCode;
    }

    // Parameters have no modes.
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        LinkedHashSet<Byte> modesParam = new LinkedHashSet<>();
        return modesParam;
    }

    // Maps a command key to the raw value channel 0 should take. OutSetValue passes channelValue
    // through, OutOn gives 1, and OutOff and OutStop both give 0. Any other key, InValue included,
    // yields Integer.MIN_VALUE as a no-value marker. Neither the mode nor the channel number
    // changes the result, and a null key throws.
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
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

    // Applies the same mapping as getChannelValueByCommandKeyAndControllerValue; the two must
    // change together to stay consistent.
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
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

    // Reverses the mappings above by finding the command key that describes a channel value. The
    // button always gives InValue. For channel 0, value 0 gives OutStop when the channel in the
    // collection is impulse and OutOff when it is static, and any non-zero value gives OutOn. If
    // channel 0 is not in the collection, the answer is OutOff. Meter and sensor inputs give
    // InValue. Channels 6 and 10 and unknown numbers give an empty string.
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (channelNumber == CH_NUMB_IN_BUTTON) {
            return ChannelCommandType.InValue.toString();
        }

        String commandKey = "";
        if (isOutChannel(channelNumber)) {
            Channel channelOut = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channelOut == null) {
                return ChannelCommandType.OutOff.toString();
            }
            // Example: value 0 on an impulse channel gives OutStop, value 0 on a static channel
            // gives OutOff, and value 5 gives OutOn either way.
            commandKey = channelValue == 0 ? channelOut.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        } else if (isInChannel(channelNumber)) {
            commandKey = ChannelCommandType.InValue.toString();
        }
        return commandKey;
    }

    // Only the sensor channels carry signed values. The button and channel 10 have no entry, so a
    // get on this map returns null for them.
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedChannels = new HashMap<>();
        signedChannels.put(CH_NUMB_OUT, false);
        signedChannels.put(CH_NUMB_IN_CURRENT_POWER, false);
        signedChannels.put(CH_NUMB_IN_VOLTAGE, false);
        signedChannels.put(CH_NUMB_IN_AMPERAGE , false);
        signedChannels.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD , false);
        signedChannels.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD , false);
        signedChannels.put(CH_NUMB_SENSOR1 , true);
        signedChannels.put(CH_NUMB_SENSOR2 , true);
        signedChannels.put(CH_NUMB_SENSOR3 , true);
        return signedChannels;
    }

    // Copies the known channels into an ordered map for display. The energy words are kept only
    // when both 5 and 6 are present: channel 5's slot then holds the value ChannelsHelper merges
    // from the two words, and channel 6 keeps its raw word. If either word is absent, both are
    // dropped. The button and channel 10 are never copied. Any exception is logged and the entries
    // copied so far are returned.
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsOut = new LinkedHashMap<>();
        try {

            // Each channel is copied only when its value is non-null, so absent channels stay
            // absent rather than becoming 0.
            if (channelsValues.get(CH_NUMB_OUT) != null) {
                channelsOut.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                channelsOut.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                channelsOut.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                channelsOut.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                // From here on, channel 5 in the result holds the merged total rather than a raw
                // word; convertChannelsValuesFromUiForModel relies on this when it splits channel
                // 5 back into two words.
                int totalPowerValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                channelsOut.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPowerValue);
                channelsOut.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if(channelsValues.get(CH_NUMB_SENSOR1) != null) {
                channelsOut.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if(channelsValues.get(CH_NUMB_SENSOR2) != null) {
                channelsOut.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if(channelsValues.get(CH_NUMB_SENSOR3) != null) {
                channelsOut.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + exception);
        }
        return channelsOut;
    }

    // Parameters are copied unchanged; the new map takes on the source map's iteration order.
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        LinkedHashMap<Integer, Integer> paramsOut = new LinkedHashMap<>();
        paramsOut.putAll(paramsValues);
        return paramsOut;
    }

    // Handles values received from the device by exactly the rules of
    // convertChannelsValuesFromModelForUi: channel 5 ends up holding the merged total when both
    // energy words arrived.
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsOut = new LinkedHashMap<>();
        try {

            if (channelsValues.get(CH_NUMB_OUT) != null) {
                channelsOut.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                channelsOut.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                channelsOut.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                channelsOut.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null && channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null) {
                int totalPowerValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD), channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD), false);
                channelsOut.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, totalPowerValue);
                channelsOut.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }

            if(channelsValues.get(CH_NUMB_SENSOR1) != null) {
                channelsOut.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if(channelsValues.get(CH_NUMB_SENSOR2) != null) {
                channelsOut.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if(channelsValues.get(CH_NUMB_SENSOR3) != null) {
                channelsOut.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + exception);
        }
        return channelsOut;
    }

    // Inverts the UI conversion. Channel 5 is read as the merged total and split into the two
    // words for channels 5 and 6, and any channel 6 value in the input is ignored. Other known
    // channels are copied as they are, while the button and channel 10 are dropped. Exceptions are
    // logged and the partial map is returned.
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        Map<Integer, Integer> out = new HashMap<>();

        try {

            if (channelsValues.get(CH_NUMB_OUT) != null) {
                out.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                out.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                out.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                out.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // Only channel 5 is checked; it must already hold the merged total produced by the UI
            // conversion.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                // putAll adds both words, so channel 5 in the output holds a word again, not the
                // total.
                Map<Integer, Integer> totalPowerChannels = convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD));
                out.putAll(totalPowerChannels);
            }

            if(channelsValues.get(CH_NUMB_SENSOR1) != null) {
                out.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if(channelsValues.get(CH_NUMB_SENSOR2) != null) {
                out.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if(channelsValues.get(CH_NUMB_SENSOR3) != null) {
                out.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + exception);

        }
        return out;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        Map<Integer, Integer> out = new HashMap<>();
        out.putAll(paramsValues);
        return out;
    }

    // Prepares values for sending to the device by the same rules as
    // convertChannelsValuesFromUiForModel, including splitting the total in channel 5 over
    // channels 5 and 6.
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {

        Map<Integer, Integer> out = new HashMap<>();

        try {

            if (channelsValues.get(CH_NUMB_OUT) != null) {
                out.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            }

            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null) {
                out.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            }

            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null) {
                out.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            }

            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null) {
                out.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            }

            // Any channel 6 value in the input is replaced by the word split from channel 5.
            if (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) {
                Map<Integer, Integer> totalPowerChannels = convertTotalPowerValueAsValuesOfTwoChannels(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD));
                out.putAll(totalPowerChannels);
            }

            if(channelsValues.get(CH_NUMB_SENSOR1) != null) {
                out.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            }

            if(channelsValues.get(CH_NUMB_SENSOR2) != null) {
                out.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            }

            if(channelsValues.get(CH_NUMB_SENSOR3) != null) {
                out.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
            }

        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + exception);

        }
        return out;
    }

    // Splits a total into the two values that channels 5 and 6 carry, using ChannelsHelper for
    // each part.
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int totalPower) {
        // Widening to long sign-extends, so a negative total keeps its sign in the upper 32 bits
        // before it is split.
        long totalPowerLong = totalPower;
        int smallWord = ChannelsHelper.getSmallWordOfValue(totalPowerLong);
        int bigWord = ChannelsHelper.getBigWordOfValue(totalPowerLong);
        Map<Integer, Integer> totalPowerChannels = new HashMap<>();
        totalPowerChannels.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, smallWord);
        totalPowerChannels.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, bigWord);
        return totalPowerChannels;
    }

    // Chooses the command for a channel used with a single action. Meter and sensor inputs have
    // none and give an empty string. An impulse output always gets OutOn. A static output toggles:
    // current value 0 gives OutOn and any other value gives OutOff. The button is not in
    // isInChannel, so it goes through the output branches by its own type and value.
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (isInChannel(channel.getNumber())) {
            return "";
        } else if (ChannelsHelper.isImpulseByType(channel.getChannelType())){
            return ChannelCommandType.OutOn.toString();
        } else {
            int currentValue = ChannelsHelper.getChannelValueAsInteger(channel);
            if (currentValue == 0) {
                return ChannelCommandType.OutOn.toString();
            } else {
                return ChannelCommandType.OutOff.toString();
            }
        }
    }

    // Collects speech-tag parameter titles for changed channel values. Only channel 0 maps to a
    // tag: value 0 picks parameter -102, and any other value picks -101. The title is added when
    // params holds that parameter. Other channels look up parameter number Integer.MIN_VALUE, and
    // a title is added only if such a parameter is found. Channel 0's value must be non-null,
    // since it is unboxed for the comparison.
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber: channelsValues.keySet()) {
            int paramNumber = Integer.MIN_VALUE;

            if (channelNumber == CH_NUMB_OUT) {
                 paramNumber = channelsValues.get(channelNumber) == 0 ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
             }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }

        return speechTags;
    }

    // Checks raw values by range: the button accepts 0 to 9, power, voltage and amperage must not
    // be negative, and every other channel accepts any value.
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                return channelValue >= 0 && channelValue <= 9;
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                return channelValue >= 0;
            default:
        }
        return true;
    }

    // Checks text input. Only the button is validated, by converting the text with factor 1 and
    // requiring the result to lie between 0 and 9; every other channel accepts any text.
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        switch (channelNumber) {
            case CH_NUMB_IN_BUTTON:
                break;
            default:
                return true;
        }
        int value = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        if (value < 0 || value > 9) {
            return false;
        } else {
            return true;
        }
    }

    // Collects keys of output channels whose type is impulse; only channel number 0 can qualify,
    // and duplicate keys collapse in the set. getKeysOfIndependenceOutTriggerChannels applies the
    // negated type test to the same channels, so for equal inputs each output channel lands in
    // exactly one of the two sets.
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keys.add(key);
                }
            }
        }

        return keys;
    }

    // This controller keeps no channel-group data, so group verification reports no change and the
    // group type update does nothing.
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsOfGroup, int mainChannelType, boolean mainChannelValue) {
        return;
    }

    // Channel names are not derived from parameters here; false reports that nothing changed.
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())) {
                if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) {
                    String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    // Every channel is independent in every mode.
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    // These overloads ignore the mode and the channel collection and decide by channel number
    // alone.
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

    // Inputs are the meter channels 2, 3, 4 and 5 and the sensors 7, 8 and 9. The button 1, the
    // big word 6 and the virtual channel 10 are neither inputs nor outputs, which is why several
    // methods test the button separately.
    private static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN_VOLTAGE || channelNumber == CH_NUMB_IN_AMPERAGE ||
                channelNumber == CH_NUMB_IN_CURRENT_POWER || channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD ||
                channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3;
    }

    // Channel 0 is the only output.
    private static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT;
    }

    // Parses UI text into the raw integer for a channel. Each analog channel passes a factor that
    // must match the one used by convertChannelValueFromModelToUi: 100 for voltage and amperage,
    // 10 for power, 1000 for the total and 1 for the button. Sensors convert through
    // ModeSensorHelper with their index 1 to 3. Channels 6 and 10 and unknown numbers return -1.
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
            case CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100);
            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100);
            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10);
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000);
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {
                // ModeSensorHelper expects the sensor index, not the channel number; channel 8,
                // for instance, passes 2.
                byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForModel(controllerMode, channelIndex, channelValue);
            }
            default:
                break;
        }
        return -1;
    }

    // Channel 7 gives 1, 8 gives 2 and 9 gives 3; any other number gives Byte.MIN_VALUE, which is
    // -128.
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        switch (channelNumber) {
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
        }
        return Byte.MIN_VALUE;
    }

    // Formats a raw channel value for display. Factors and decimal places go in pairs: voltage and
    // amperage use 100 with 2 decimals, power 10 with 1, the total 1000 with 3, and the button 1
    // with 0. Channels 6 and 10 and unknown numbers give an empty string.
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber) {
            case CH_NUMB_OUT:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            case CH_NUMB_IN_BUTTON:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0);
            case CH_NUMB_IN_VOLTAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100, 2);
            case CH_NUMB_IN_AMPERAGE:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100, 2);
            case CH_NUMB_IN_CURRENT_POWER:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10, 1);

            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000, 3);
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3: {
                byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                // -10000 - датчик отсутствует
                if(channelValue == -10000) {
                    // The absent-sensor text is the constant from RelayTempHumHelper, so it
                    // changes along with that class.
                    return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                }
                return ModeSensorHelper.convertValueForUi(controllerMode, channelIndex, channelValue);
            }
        }
        return "";
    }

    // Every listed parameter and the default use factor 1, so all parameter text converts the same
    // way. A parameter that needs scaling would get its own factor here and the same factor in
    // convertParamValueFromModelToUi.
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        int paramFact = 1;

        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_TYPE:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_DELAY_ON:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_DELAY_OFF:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_INIT_VALUE:
                paramFact = 1;
                break;
            default:
                break;
        }

        return ControllersParametersHelper.convertParamValueFromString(paramValue, paramFact);
    }

    // Mirrors convertParamValueFromUiToModel; the factors in the two switches must match.
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        int paramFact = 1;

        switch (paramNumber) {
            case PARAM_NUMB_RELAY_MODE_TYPE:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_TYPE:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_DELAY_ON:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_DELAY_OFF:
                paramFact = 1;
                break;
            case PARAM_NUMB_OUT_INIT_VALUE:
                paramFact = 1;
                break;
            default:
                break;
        }
        return ControllersParametersHelper.convertParamValueToString(paramValue, paramFact);
    }

    // Returns a fixed list of ten channels for statistics, 0 to 9, without the virtual channel 10.
    // The firmware version is not consulted.
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_CURRENT_POWER);
        numbers.add(CH_NUMB_IN_VOLTAGE);
        numbers.add(CH_NUMB_IN_AMPERAGE);

        numbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        numbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

        numbers.add(CH_NUMB_SENSOR1);
        numbers.add(CH_NUMB_SENSOR2);
        numbers.add(CH_NUMB_SENSOR3);
        return numbers;
    }

    // Returns the same channels as getChannelsNumbersOfStatistics, except that the sensor channels
    // depend on the mode value: none when the sensor type is 15, otherwise 7, with 8 and 9 added
    // only for sensor types that have a second or third channel.
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_CURRENT_POWER);
        numbers.add(CH_NUMB_IN_VOLTAGE);
        numbers.add(CH_NUMB_IN_AMPERAGE);

        numbers.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        numbers.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

        // 15 - датчик не используется
        if(ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) == 15) {
            return numbers;
        }

        // Any sensor type other than 15 adds channel 7; unlike
        // getStatesKeysOfChannelByControllerMode, this path does not call
        // isSensorPresentByValueOfModeParam.
        numbers.add(CH_NUMB_SENSOR1);
        if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            numbers.add(CH_NUMB_SENSOR2);
        }
        if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            numbers.add(CH_NUMB_SENSOR3);
        }
        return numbers;
    }

    // Only relay-mode parameter 0 is recorded in statistics, for any firmware or mode.
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return numbers;
    }

    // Builds one statistics row per output channel found in channelsValues. A key is skipped when
    // it is null, is not channel 0, has no value, or has no matching channel in the collection.
    // The row text is the alias of the command that matches the value, found in commands under the
    // channel key built with the given mode, followed by a countdown timer in parentheses when the
    // value encodes one. The third row field, activationsTxt, stays empty.
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {

            // A null key is skipped here, before isOutChannel would unbox it.
            if(channelNumber == null) {
                continue;
            }

            Integer valueInt = null;

            if(isOutChannel(channelNumber)) {
                valueInt = channelsValues.get(channelNumber);
                if(valueInt == null) {
                    continue;
                }

            } else {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) {
                continue;
            }

            String nameChannel = channel.getName();
            String timerTxt = "";

            // The key is built from the controller, the channel and the mode, and serves as the
            // key into commands for this channel's command set.
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            // The timer is detected from the raw value, and the command lookup below still
            // receives that same raw value.
            if(ChannelsHelper.isChannelValueCountdownTimer(valueInt)) {
                String timerTxtConverted = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(valueInt);
                timerTxt = " (" + timerTxtConverted + ")";
            }


            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey), getCommandKeyByChannelValue(mode, channelNumber, valueInt, channels));
            // When the lookup returns null the title starts empty, so only the timer text, if any,
            // is shown.
            String commandTitle = command == null ? "" :  command.getAlias();
            commandTitle += timerTxt;
            String activationsTxt = "";

            StatisticsEntityDataUi entity = new StatisticsEntityDataUi(nameChannel, commandTitle, activationsTxt, channelNumber);
            entities.add(entity);
        }

        return entities;
    }

    // Builds one statistics row per input or button channel, with value text and unit.
    // SparseIntArray keeps its keys sorted, so rows come in ascending channel order. Channel 6
    // gets no row of its own; its word is merged into the channel 5 row, which is titled with the
    // consumption string. The button is titled with the button string, and other channels use
    // their own names, or an empty string if the channel is not in the collection.
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            // The button passes even though it is not an input; channels 0, 6 and 10 are skipped.
            if(isInChannel(channelNumber) || channelNumber == CH_NUMB_IN_BUTTON) {
                // continue
            } else {
                continue;
            }

            int valueInt = Integer.MIN_VALUE;

            if(channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                // SparseIntArray.get returns 0 for a missing key, so an absent big word is merged
                // as 0.
                Integer smallWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                Integer bigWord = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
                valueInt = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(smallWord, bigWord, false);
            } else {
                valueInt = channelsValues.get(channelNumber);
            }

            // The mode byte is widened to int here, and the same formatting as the live UI
            // conversion is used.
            String value = convertChannelValueFromModelToUi(mode, channelNumber, valueInt);

            if(channelNumber == CH_NUMB_IN_BUTTON) {
                value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(valueInt, 1, 0); // 0, 1, ..., 9 без дробной части
            }

            String mea = getMeaByChannelNumber(channelNumber, mode);

            String nameChannel = "";

            if(channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) {
                nameChannel = AppCore.getContext().getString(R.string.controllers_channel_consumption);
            } else {
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                if(channelNumber == CH_NUMB_IN_BUTTON) {
                    nameChannel = AppCore.getContext().getString(R.string.unit_button);
                } else {
                    nameChannel = channel == null ? "" : channel.getName();
                }
            }

            StatisticsEntityDataUi entity = new StatisticsEntityDataUi(nameChannel, value, mea, channelNumber);
            entities.add(entity);
        }

        return entities;
    }

    private String getMeaByChannelNumber(int channelNumber, byte controllerMode) {
        switch (channelNumber) {
            case CH_NUMB_IN_CURRENT_POWER:
                return AppCore.getContext().getString(R.string.unit_label_w);
            case CH_NUMB_IN_VOLTAGE:
                return AppCore.getContext().getString(R.string.unit_label_volt);
            case CH_NUMB_IN_AMPERAGE:
                return AppCore.getContext().getString(R.string.unit_label_amper);
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                return AppCore.getContext().getString(R.string.unit_label_kw_h);

            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
                return getMeaByChannelNumber_Sensor(channelNumber, controllerMode);
        }
        // Channels without a unit, such as the output and the button, get an empty string.
        return "";
    }

    // Converts the channel number to the sensor index before asking ModeSensorHelper for the unit.
    private String getMeaByChannelNumber_Sensor(int channelNumber, byte controllerMode) {
        byte channelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
        return ModeSensorHelper.getMeaByChannelIndex(channelIndex, controllerMode);
    }

    // No parameter masks exist, so both mask queries give empty sets.
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        LinkedHashSet<String> keysOfCommands = new LinkedHashSet<>();
        return keysOfCommands;
    }

    // Only channel 0's values take a daily average.
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    // Channel 10 is reported as the complex virtual channel.
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    // No energy monitors and no help texts are provided for this controller.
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

    // Each call returns a new empty list; the port helper was built from such a list during
    // construction.
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /////////////////// оставшиеся в потрохах /////////////////////////
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Always null, so any caller must cope with the absence of a display-mode parameter for
        // this controller.
        return null;
    }

    @Override
    public String getParamMea(byte controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // -1 is returned for every parameter.
        return -1;
    }

    // The remaining controller-level lookups return neutral results: Integer.MIN_VALUE for
    // numbers, an empty string for keys and titles, -1 for the channel number, and false for most
    // flags.
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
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
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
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
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    // Unlike the neighbouring flags, this one is true in every mode.
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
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
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    // Every channel except 0 and 1 counts as smoothly changing, because those two are the only
    // ones isDiscreteChannelWithTwoValuesOnly treats as two-valued.
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerModeValue, int channelNumber) {
        return !isDiscreteChannelWithTwoValuesOnly(controllerModeValue, channelNumber);
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return channelNumber == CH_NUMB_OUT || channelNumber == CH_NUMB_IN_BUTTON;
    }

    // Reads one channel from a raw device response. Asking for either energy word gives the merged
    // total, with an absent word read as 0. Any other channel gives its value, or VALUE_UNDEFINED
    // when it is absent.
    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues) {

        if (channelNumber == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD || channelNumber == CH_NUMB_IN_TOTAL_POWER_BIG_WORD) {
            return ChannelsHelper.convertValuesOfTwoChannelsToOneValue(responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0), responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0), false);
        } else {
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);
        }
    }

    // Statistics data needs no adjustment here and is returned as the same object.
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    // Must agree with getChannelIndexOfSensorByChannelNumber; each call returns a new map ordered
    // 7, 8, 9.
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer,Integer> channelsNumbers = new  LinkedHashMap<>();
        channelsNumbers.put(CH_NUMB_SENSOR1, 1);
        channelsNumbers.put(CH_NUMB_SENSOR2, 2);
        channelsNumbers.put(CH_NUMB_SENSOR3, 3);
        return channelsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a new LinkedHashMap copied from SENSOR_TYPES, so changes made by the caller do
        // not reach the shared static map.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    // The current-power channel 2 is the one used for the default chart.
    @Override
    public int getChannelNumberForDefaultChart() {
            return CH_NUMB_IN_CURRENT_POWER;
    }

    // Command titles are always requested for this controller, whatever its state.
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }
}
