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
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Класс помощник для контроллера Relay16_B
 *
 */
public class Relay16BHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cRelay16BHelper";

    //Номера каналов реле, во внутреннем формате контроллеров,
    public static final int CH_NUMB_OUT1 = 0;
    /**
     * Output channels use zero-based numbers, so OUTn has number n-1 and OUT16 is 15; loops in
     * this class run from 0 to CH_NUMB_OUT16 inclusive, giving 16 iterations, and isOutChannel
     * accepts exactly these values.
     */
    public static final int CH_NUMB_OUT2 = 1;
    public static final int CH_NUMB_OUT3 = 2;
    public static final int CH_NUMB_OUT4 = 3;
    public static final int CH_NUMB_OUT5 = 4;
    public static final int CH_NUMB_OUT6 = 5;
    public static final int CH_NUMB_OUT7 = 6;
    public static final int CH_NUMB_OUT8 = 7;
    public static final int CH_NUMB_OUT9 = 8;
    public static final int CH_NUMB_OUT10 = 9;
    public static final int CH_NUMB_OUT11 = 10;
    public static final int CH_NUMB_OUT12 = 11;
    public static final int CH_NUMB_OUT13 = 12;
    public static final int CH_NUMB_OUT14 = 13;
    public static final int CH_NUMB_OUT15 = 14;
    public static final int CH_NUMB_OUT16 = 15;

    //Номер канала для датчика температуры на DS датчике, во внутреннем формате контроллеров,
    public static final int CH_TEMP_DS = 16;
    //Номер канала для датчика температуры на бсе с I2C, во внутреннем формате контроллеров,
    public static final int CH_TEMP_I2C = 17;
    //Номер канала для датчика влажности на бсе с I2C, во внутреннем формате контроллеров,
    public static final int CH_HUM_I2C = 18;
    //Номер канала для датчика давления на бсе с I2C, во внутреннем формате контроллеров,
    public static final int CH_PRESS_I2C = 19;
    //Номер канала для датчика освещенности на бсе с I2C, во внутреннем формате контроллеров,
    public static final int CH_LUM_I2C = 20;
    //Номер виртуального канала, во внутреннем формате контроллеров
    public static final int CH_NUMB_VIRTUAL = 21;

    /**
     * Public, static and mutable; getSensorsTypes hands callers a new LinkedHashMap copied from
     * it, so edits to a returned map leave this one untouched while the insertion order carries
     * over.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    //Номера параметров, во внутреннем формате контроллеров
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Each output has an on-delay and off-delay pair: for zero-based output i the on-delay number
     * is 4 + 2*i and the off-delay is 5 + 2*i, so OUT16 (i = 15) uses 34 and 35 and the next
     * number, 36, goes to statistics.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON = 4;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF = 5;
    public static final int PARAM_NUMB_OUT2_DELAY_ON = 6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF = 7;
    public static final int PARAM_NUMB_OUT3_DELAY_ON = 8;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF = 9;
    public static final int PARAM_NUMB_OUT4_DELAY_ON = 10;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF = 11;
    public static final int PARAM_NUMB_OUT5_DELAY_ON = 12;
    public static final int PARAM_NUMB_OUT5_DELAY_OFF = 13;
    public static final int PARAM_NUMB_OUT6_DELAY_ON = 14;
    public static final int PARAM_NUMB_OUT6_DELAY_OFF = 15;
    public static final int PARAM_NUMB_OUT7_DELAY_ON = 16;
    public static final int PARAM_NUMB_OUT7_DELAY_OFF = 17;
    public static final int PARAM_NUMB_OUT8_DELAY_ON = 18;
    public static final int PARAM_NUMB_OUT8_DELAY_OFF = 19;
    public static final int PARAM_NUMB_OUT9_DELAY_ON = 20;
    public static final int PARAM_NUMB_OUT9_DELAY_OFF = 21;
    public static final int PARAM_NUMB_OUT10_DELAY_ON = 22;
    public static final int PARAM_NUMB_OUT10_DELAY_OFF = 23;
    public static final int PARAM_NUMB_OUT11_DELAY_ON = 24;
    public static final int PARAM_NUMB_OUT11_DELAY_OFF = 25;
    public static final int PARAM_NUMB_OUT12_DELAY_ON = 26;
    public static final int PARAM_NUMB_OUT12_DELAY_OFF = 27;
    public static final int PARAM_NUMB_OUT13_DELAY_ON = 28;
    public static final int PARAM_NUMB_OUT13_DELAY_OFF = 29;
    public static final int PARAM_NUMB_OUT14_DELAY_ON = 30;
    public static final int PARAM_NUMB_OUT14_DELAY_OFF = 31;
    public static final int PARAM_NUMB_OUT15_DELAY_ON = 32;
    public static final int PARAM_NUMB_OUT15_DELAY_OFF = 33;
    public static final int PARAM_NUMB_OUT16_DELAY_ON = 34;
    public static final int PARAM_NUMB_OUT16_DELAY_OFF = 35;
    /**
     * Handed to StatisticHelper in the constructor; it is private, so other classes reach it only
     * through the helper returned by getStatisticHelper.
     */
    private static final int PARAM_NUMB_STATISTICS = 36;
    /**
     * Read as a bitmask by updateChannelsTypeByParameters: bit i set means output channel i is
     * impulse, so the value 5 (binary 101) marks outputs 0 and 2 as impulse and the rest as
     * static.
     */
    public static final int PARAM_NUMB_OUT_IMPULSE = 1;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 2;
    public static final int PARAM_NUMB_OUT_INIT_LASTVALUE = 3;

    //Номера параметров с именами реле, используются только на телефоне. Их номера отрицательные (виртуальные)
    public static final int PARAM_NUMB_OUT1_NAME = -1;
    /**
     * Name parameters exist only in the app; the output with zero-based number i maps to -(i + 1),
     * so OUT1 is -1 and OUT16 is -16.
     */
    public static final int PARAM_NUMB_OUT2_NAME = -2;
    public static final int PARAM_NUMB_OUT3_NAME = -3;
    public static final int PARAM_NUMB_OUT4_NAME = -4;
    public static final int PARAM_NUMB_OUT5_NAME = -5;
    public static final int PARAM_NUMB_OUT6_NAME = -6;
    public static final int PARAM_NUMB_OUT7_NAME = -7;
    public static final int PARAM_NUMB_OUT8_NAME = -8;
    public static final int PARAM_NUMB_OUT9_NAME = -9;
    public static final int PARAM_NUMB_OUT10_NAME = -10;
    public static final int PARAM_NUMB_OUT11_NAME = -11;
    public static final int PARAM_NUMB_OUT12_NAME = -12;
    public static final int PARAM_NUMB_OUT13_NAME = -13;
    public static final int PARAM_NUMB_OUT14_NAME = -14;
    public static final int PARAM_NUMB_OUT15_NAME = -15;
    public static final int PARAM_NUMB_OUT16_NAME = -16;

    //Номера параметров с именами сенсоров, используются только на телефоне. Их номера отрицательные (виртуальные)
    public static final int PARAM_NUMB_TEMP_DS_NAME = -25;
    /**
     * Sensor name numbers follow the input channel order: each equals minus the channel number
     * minus 9, e.g. CH_HUM_I2C (18) gives -27 and CH_LUM_I2C (20) gives -29.
     */
    public static final int PARAM_NUMB_TEMP_I2C_NAME = -26;
    public static final int PARAM_NUMB_HUM_I2C_NAME = -27;
    public static final int PARAM_NUMB_PRESS_I2C_NAME = -28;
    public static final int PARAM_NUMB_LUM_I2C_NAME = -29;

    //Номера параметров с вкл/выкл, используются только на телефоне. Их номера отрицательные (виртуальные)
    private static final int PARAM_NUMB_OUT1_VISIBILITY = -9;
    private static final int PARAM_NUMB_OUT2_VISIBILITY = -10;
    private static final int PARAM_NUMB_OUT3_VISIBILITY = -11;
    private static final int PARAM_NUMB_OUT4_VISIBILITY = -12;
    private static final int PARAM_NUMB_OUT5_VISIBILITY = -13;
    private static final int PARAM_NUMB_OUT6_VISIBILITY = -14;
    private static final int PARAM_NUMB_OUT7_VISIBILITY = -15;
    private static final int PARAM_NUMB_OUT8_VISIBILITY = -16;
    private static final int PARAM_NUMB_OUT9_VISIBILITY = -17;
    private static final int PARAM_NUMB_OUT10_VISIBILITY = -18;
    private static final int PARAM_NUMB_OUT11_VISIBILITY = -19;
    private static final int PARAM_NUMB_OUT12_VISIBILITY = -20;
    private static final int PARAM_NUMB_OUT13_VISIBILITY = -21;
    private static final int PARAM_NUMB_OUT14_VISIBILITY = -22;
    private static final int PARAM_NUMB_OUT15_VISIBILITY = -23;
    private static final int PARAM_NUMB_OUT16_VISIBILITY = -24;

    /**
     * Speech-tag-on numbers step by -2 per output: for zero-based output i the number is -101 -
     * 2*i, which getSpeechTagsForNewChannelsValues computes arithmetically instead of naming these
     * constants; OUT16 (i = 15) gives -131.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_ON = -109;
    public static final int PARAM_NUMB_OUT6_SPEECH_TAG_ON = -111;
    public static final int PARAM_NUMB_OUT7_SPEECH_TAG_ON = -113;
    public static final int PARAM_NUMB_OUT8_SPEECH_TAG_ON = -115;
    public static final int PARAM_NUMB_OUT9_SPEECH_TAG_ON = -117;
    public static final int PARAM_NUMB_OUT10_SPEECH_TAG_ON = -119;
    public static final int PARAM_NUMB_OUT11_SPEECH_TAG_ON = -121;
    public static final int PARAM_NUMB_OUT12_SPEECH_TAG_ON = -123;
    public static final int PARAM_NUMB_OUT13_SPEECH_TAG_ON = -125;
    public static final int PARAM_NUMB_OUT14_SPEECH_TAG_ON = -127;
    public static final int PARAM_NUMB_OUT15_SPEECH_TAG_ON = -129;
    public static final int PARAM_NUMB_OUT16_SPEECH_TAG_ON = -131;

    /**
     * Off tags interleave with the on tags as -102 - 2*i for zero-based output i, so OUT4 (i = 3)
     * gives -108 and the on/off pair of one output are adjacent numbers.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;
    public static final int PARAM_NUMB_OUT5_SPEECH_TAG_OFF = -110;
    public static final int PARAM_NUMB_OUT6_SPEECH_TAG_OFF = -112;
    public static final int PARAM_NUMB_OUT7_SPEECH_TAG_OFF = -114;
    public static final int PARAM_NUMB_OUT8_SPEECH_TAG_OFF = -116;
    public static final int PARAM_NUMB_OUT9_SPEECH_TAG_OFF = -118;
    public static final int PARAM_NUMB_OUT10_SPEECH_TAG_OFF = -120;
    public static final int PARAM_NUMB_OUT11_SPEECH_TAG_OFF = -122;
    public static final int PARAM_NUMB_OUT12_SPEECH_TAG_OFF = -124;
    public static final int PARAM_NUMB_OUT13_SPEECH_TAG_OFF = -126;
    public static final int PARAM_NUMB_OUT14_SPEECH_TAG_OFF = -128;
    public static final int PARAM_NUMB_OUT15_SPEECH_TAG_OFF = -130;
    public static final int PARAM_NUMB_OUT16_SPEECH_TAG_OFF = -132;

    //Значения параметров и каналов
    //режим канала - статический
    public static final byte MODE_CH_OUT_STATIC = 0;
    /**
     * These two bytes are the only modes getOutChannelsModes lists, and getModeOfOutChannel picks
     * between them from the channel's impulse flag.
     */
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Filled by getInstance on its first call and kept for the life of the process.
     */
    private static Relay16BHelper instance;

    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;
    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Private, so getInstance is the only way to build the helper; the helpers created here are
     * shared by every caller of the singleton.
     */
    private Relay16BHelper() {
        // getPorts returns a new empty list in this class, so PortHelper starts with no ports; the
        // remaining arguments are passed as given, Integer.MIN_VALUE four times and zero four
        // times.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                0, 0, 0, 0);
        // The statistics helper is tied to parameter number 36, the one right after the last
        // off-delay parameter.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * synchronized makes the null check and the assignment one step, so concurrent first calls
     * still produce a single instance that every later call returns.
     */
    public static synchronized Relay16BHelper getInstance() {
        if (instance == null) {
            instance = new Relay16BHelper();
        }
        return instance;
    }

    /**
     * Метод проверки можно ли использовать десятичные значения в задержках.
     * Параметры.
     * @param controllerType тип контроллера
     * Результат. Возвращает true - можно.
     */
    public static boolean canUseDecimalTimeout(int controllerType) {
        // The version is looked up from the controller type alone, so the answer is the same for
        // every controller of that type.
        String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(controllerType);
        // True only when FirmwareHelper judges the looked-up version newer than the fixed
        // threshold string; whether an equal version qualifies is decided inside FirmwareHelper.
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, "0.7.2.59");
    }


    //==============================================================================================
    //======================================Разное==================================================
    //==============================================================================================

    /**
     * Проверка, нужно ли показывать канал.
     * Параметры.
     * @param parameters параметры контроллера
     * @param channelNumber номер канала, индекс в списке каналов
     * Результат. True - показывать.
     *
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> parameters, int channelNumber) {
        //Берем параметр вкл/выкл канала
        final ControllersParameter paramOfVisibility = getParamOfVisibility(parameters, channelNumber);
        //Если не нашли параметра вкл/выкл - канал  показываем
        if (paramOfVisibility == null) return true;
        //Если нашли, показываем если 1
        return paramOfVisibility.getValue() == 1;
    }

    /**
     * Returns the single helper built in the constructor, so all callers share its state.
     */
    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Without the PARAM_NUMB_OUT_IMPULSE parameter the method returns before touching any channel,
     * and outputs the controller lacks are skipped, so in both cases the existing flags stay as
     * they were.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        final ControllersParameter paramOfMode = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, controller.getParameters());

        //Если нет такого параметра выходим
        if (paramOfMode == null) return;

        // Covers numbers 0 through 15 only; sensor inputs and the virtual channel never get their
        // impulse flag set here.
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            // Looked up by channel number, not by position in the controller's list, so the order
            // of channels in that list does not matter.
            final Channel channel = ControllersHelper.getChannelByNumb(controller, i);
            //Если не нашли, пропускаем
            if (channel == null) continue;
            // Bit test for output i: with the value 6 (binary 110), i = 0 gives 6 & 1 = 0
            // (static), i = 1 gives 6 & 2 = 2 (impulse), i = 2 gives 6 & 4 = 4 (impulse); the
            // Math.pow result cast to int is exact for powers up to 2^15.
            final boolean isImpulse = (paramOfMode.getValue() & (int) Math.pow(2, i)) > 0;
            // Each found output is written on every call, so a cleared bit turns a previously
            // impulse channel back to static.
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }

    //==============================================================================================
    //=====================================Для команд===============================================
    //==============================================================================================
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String modeKey, ArrayList<String> titles, int titleNumber) {
        // Maps each command key to its display title; a fresh map is built on each call.
        final Map<String, String> commandsTitles = new HashMap<>();

        //Перебираем все команды канала
        final Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, modeKey);
        // Commands come from ChannelCommandsManager for the given controller and mode keys; an
        // empty set yields an empty map.
        for (ChannelCommand_v2 command : commandsOfChannel) {
            // DiscreteInverse takes the enum's own name and never reads from titles, whatever
            // titles holds.
            if (command.getType() == ChannelCommandType.DiscreteInverse) {
                commandsTitles.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }
            //Если только одна команда и она возвращает все заголовки, то пропускаем(для входного канала)
            if (titles.size() < 2 && (command.getType() == ChannelCommandType.OutOff ||
                    command.getType() == ChannelCommandType.InInactive)) continue;
            //Берем номер заголовка для команды
            final int indexOfTitle = titles.size() == 1 ? 0 : getCommandNumberInCommandsList(command.getType());
            // Index example: titles ["On", "Off"] sends OutOn to index 0, "On", and OutOff to
            // index 1, "Off"; with a single title every kept command takes index 0. With an empty
            // list OutOff and InInactive are skipped but other types still call get(0), which
            // throws IndexOutOfBoundsException.
            final String title = titles.get(indexOfTitle);
            ///Добавляем команду к списку
            commandsTitles.put(command.getKey(), title);
        }
        // Keys go into a HashMap, so two commands sharing a key leave only the later title, and
        // iteration order of the result is not defined.
        return commandsTitles;
    }

    /**
     * Узнаем номер команды в паре команд(например Вкл/Откл)
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType commandType) {
        // Converts pair position into a list index: the second command of a pair gives 1, anything
        // else 0.
        final boolean isSecondCommand = isSecondCommandInThePairOfCommands(commandType);
        return isSecondCommand ? 1 : 0;
    }

    /**
     * Узнаем является команда второй в паре команд(например Вкл/Откл)
     */
    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType commandType) {
        // Only OutOff and InInactive count as second; OutOn, InActive, InValue and any other type
        // are treated as first.
        return commandType == ChannelCommandType.OutOff ||
                commandType == ChannelCommandType.InInactive;
    }

    /**
     * Union of the keys used by output and input channels; the LinkedHashSet keeps insertion
     * order, so callers see OutOn first and InInactive last.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        final LinkedHashSet<String> keys = new LinkedHashSet<>();

        //Добавляем все возможные ключи команды
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.InValue.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());
        keys.add(ChannelCommandType.InActive.toString());
        keys.add(ChannelCommandType.InInactive.toString());

        return keys;
    }

    /**
     * The channel's type, not its number, decides input versus output here; controllerMode is not
     * read.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set rather than an exception.
        if (channel == null) return new LinkedHashSet<>();
        final LinkedHashSet<String> keys = new LinkedHashSet<>();

        //Входной канал
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            keys.add(ChannelCommandType.InValue.toString());
        } else { //Выходной канал
            keys.add(ChannelCommandType.OutOn.toString());
            keys.add(ChannelCommandType.OutOff.toString());
            keys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return keys;
    }

    /**
     * Gives the same result as getCommandsKeysOfChannel; both controllerMode and channelMode are
     * ignored, so static and impulse outputs share the same three keys.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if (selectedChannel == null) return new LinkedHashSet<>();
        final LinkedHashSet<String> keys = new LinkedHashSet<>();

        //Входной канал
        if (ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())) {
            keys.add(ChannelCommandType.InValue.toString());
        } else { //Выходной канал
            keys.add(ChannelCommandType.OutOn.toString());
            keys.add(ChannelCommandType.OutOff.toString());
            keys.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return keys;
    }

    /**
     * This and the following parameter-related key methods return new empty collections, so no
     * parameter of this controller takes commands.
     */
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Controller-level commands are not offered; a new empty set is returned on each call.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Returns 0..15 whatever the collection holds; channels is never read, so even a null argument
     * gives the full list.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        final Set<Integer> channelsNumbers = new LinkedHashSet<>();
        //Добавялем каналы в список
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            channelsNumbers.add(i);
        }
        return channelsNumbers;
    }

    /**
     * No parameters act as control targets in any mode.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * Returns the three output keys for any channel and mode, sensor inputs included, since
     * neither channel nor params is examined.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        final LinkedHashSet<String> commands = new LinkedHashSet<>();

        //Добавляем все возможные ключи команды
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    //==============================================================================================
    //=====================================Для канала==================================================
    //==============================================================================================

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte comes straight from ControllersParametersHelper; nothing here is specific
        // to this controller.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Scenario clauses may refer to the 16 outputs and the 5 sensor inputs, 21 numbers in
     * ascending order; the virtual channel 21 is left out.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        final LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<>();
        //Выходные каналы
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            allChannelsNumbers.add(i);
        }
        //Входные каналы
        allChannelsNumbers.add(CH_TEMP_DS);
        allChannelsNumbers.add(CH_TEMP_I2C);
        allChannelsNumbers.add(CH_HUM_I2C);
        allChannelsNumbers.add(CH_PRESS_I2C);
        allChannelsNumbers.add(CH_LUM_I2C);
        return allChannelsNumbers;
    }

    /**
     * All 16 outputs for every mode; channels and params are not read.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        final LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();
        //Добавляем все выходные каналы
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            outChannelsNumbers.add(i);
        }
        return outChannelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        //Значение входного канала
        if (commandKey.equals(ChannelCommandType.InValue.toString())) return true;

        // Only InValue lets the user enter a value; OutSetValue and all other keys are refused.
        // commandKey must be non-null, since equals is called on it.
        return false;
    }

    /**
     * Besides InValue for channels, no controller-level or parameter command accepts a
     * user-entered value.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * No command sets channel values at controller level; callers get a new empty map.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Parameters never receive a value from a command; the helper's undefined marker is returned
     * for every input.
     */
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

    /**
     * channelMode is dropped and the call delegates, so state keys do not differ between static
     * and impulse outputs.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Numbers outside 0..20, including the virtual channel 21, match no case and return an empty
     * set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        final LinkedHashSet<String> states = new LinkedHashSet<>();
        //Выходные каналы
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
            case CH_NUMB_OUT9:
            case CH_NUMB_OUT10:
            case CH_NUMB_OUT11:
            case CH_NUMB_OUT12:
            case CH_NUMB_OUT13:
            case CH_NUMB_OUT14:
            case CH_NUMB_OUT15:
            case CH_NUMB_OUT16:
                // Outputs expose two states, OutOn ahead of OutOff in insertion order.
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            //Входные каналы
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
            case CH_HUM_I2C:
            case CH_PRESS_I2C:
            case CH_LUM_I2C:
                states.add(ChannelState.InValue.getKey());
                break;
        }
        return states;
    }

    /**
     * No controller-wide modes are declared.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Dispatch by number: 0..15 give the two output modes, 16..20 give the empty input set, and
     * any other number a new empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        if (isOutChannel(channelNumber)) return Relay16BHelper.getOutChannelsModes();
        if (isInChannel(channelNumber)) return Relay16BHelper.getInChannelsModes();

        return new LinkedHashSet<>();
    }

    /**
     * A new set is built on each call, so callers may modify it; the order is static first, then
     * impulse.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        final LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        //Режим канала - статический
        modes.add(MODE_CH_OUT_STATIC);
        //Режим канала - импульсный
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    /**
     * A new empty set is returned on each call rather than a shared one.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        //У входных каналов только один режим, не возращаем ничего
        return new LinkedHashSet<>();
    }

    /**
     * channel must be non-null since its number is read first; controller is not used, and any
     * number that is not a sensor input, 21 included, goes on to the impulse flag.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        //Для входных каналов это значение не имеет смысла. Возвращаем -1. Такое значение не содержится в других наборах значений
        if (isInChannel(channel.getNumber())) return -1;
        //Для выходных каналов это значение определяем по признаку импульсности канала
        return getModeOfOutChannel(channel);
    }


    /**
     * true maps to MODE_CH_OUT_IMPULSE (1), false to MODE_CH_OUT_STATIC (0).
     */
    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * controllerMode and channelNumber are not read, so inputs and outputs map alike; commandKey
     * must be non-null because equals is called on it.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        //TODO добавить ветку для входного канала?

        //Задание значения таймера
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            // OutSetValue passes the value through untouched, e.g. 300 stays 300.
            return channelValue;
        }
        //Вкл
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        //Откл
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        //Ошибка
        return Integer.MIN_VALUE;
    }

    /**
     * Same body as getChannelValueByCommandKeyAndControllerValue: OutOn gives 1, OutOff 0,
     * OutSetValue the value given, and any other key, DiscreteInverse included, Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        //TODO добавить ветку для входного канала?

        //Задание значения таймера
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) {
            return channelValue;
        }
        //Вкл
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            return 1;
        }
        //Откл
        if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            return 0;
        }

        //Ошибка
        return Integer.MIN_VALUE;
    }

    /**
     * Outputs are first looked up in channels, and one missing there yields OutOff whatever the
     * value; sensor inputs return InValue whatever their value.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        if (isOutChannel(channelNumber)) {
            //Выходной канал
            final Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            //Если канал не найден возвращаем Выкл
            if (channel == null) return ChannelCommandType.OutOff.toString();
            // 0 maps to OutOff and any nonzero value to OutOn, so 1 and -5 both give OutOn.
            return channelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        } else if (isInChannel(channelNumber)) {
            //Входной канал
            return ChannelCommandType.InValue.toString();
        }

        // Numbers outside 0..20, the virtual channel 21 among them, have no command key and yield
        // the empty string.
        return "";
    }

    /**
     * All 21 real channel numbers map to true; the virtual channel 21 and other numbers have no
     * entry, so a map lookup for them returns null.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        final Map<Integer, Boolean> signedChannels = new HashMap<>();
        //Выходные каналы
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++)
            signedChannels.put(i, true);
        //Входные каналы
        signedChannels.put(CH_TEMP_DS, true);
        signedChannels.put(CH_TEMP_I2C, true);
        signedChannels.put(CH_HUM_I2C, true);
        signedChannels.put(CH_PRESS_I2C, true);
        signedChannels.put(CH_LUM_I2C, true);

        return signedChannels;
    }

    /**
     * This and the next five conversion methods return copies without changing any value;
     * LinkedHashMap copies keep the source's iteration order while HashMap copies promise none,
     * and callers may edit the result without touching the input map.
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
     * Mode is ignored; the choice depends on the channel's current value alone.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    /**
     * Values above 0 give OutOn while 0 and negative values give OutOff; any channel passed in is
     * treated this way, sensor inputs included.
     */
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        //Выходные каналы выдают команду вкл/откл
        return ChannelsHelper.getChannelValueAsInteger(channel) > 0 ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString();
    }

    /**
     * Turns new channel values into speech texts by finding one phone-only parameter per output in
     * params; the result follows channelsValues' iteration order.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        final ArrayList<String> speechTags = new ArrayList<>();

        //Перебираем новые значения каналов
        for (Integer channelNumber : channelsValues.keySet()) {
            // Integer.MIN_VALUE stays for numbers outside 0..15, so the lookup below uses a number
            // that none of the parameter constants declared here carries.
            int paramNumber = Integer.MIN_VALUE;
            //Если нашли речевой тэг
            //TODO если инвертирован канал, то инвертировать?
            //Выходной канал
            if (channelNumber >= CH_NUMB_OUT1 && channelNumber <= CH_NUMB_OUT16) {
                // Example: channel 3 with new value 0 gives -102 - 3*2 = -108, OUT4's off tag;
                // channel 0 with value 1 gives -101, OUT1's on tag, and any nonzero value counts
                // as on. A null stored under an output key would throw NullPointerException on
                // unboxing here.
                final int newChannelValue = channelsValues.get(channelNumber);
                if (newChannelValue == 0) {
                    //Канал выключилось, ищем речевой тэг выключения
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_OFF - channelNumber * 2;
                } else {
                    //Канал включилось, ищем речевой тэг включения
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_ON - channelNumber * 2;
                }
            }
            //Ищем параметр
            ControllersParameter speechTagParameter = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            //Если нашли добавляем
            if (speechTagParameter != null) {
                // The parameter's title, not its value, is the text returned as the tag. Tags
                // follow the iteration order of channelsValues.
                speechTags.add(speechTagParameter.getTitle());
            }
        }

        // One entry per output whose tag parameter was found; the list is empty when none match.
        return speechTags;
    }

    /**
     * Sensor inputs get sensor names from ModeSensorHelper, and the two temperature inputs are
     * told apart by the suffix "1" (CH_TEMP_DS) and "2" (CH_TEMP_I2C); every other number, outputs
     * and the virtual channel included, takes the generic branch.
     */
    public static String getDefaultChannelName(int channelNumberInControllerNumbering) {
        switch (channelNumberInControllerNumbering) {
            case CH_TEMP_DS:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
            case CH_TEMP_I2C:
                return ModeSensorHelper.getDefaultChannelNameTemperature() + "2";
            case CH_HUM_I2C:
                return ModeSensorHelper.getDefaultChannelNameHumidity();
            case CH_PRESS_I2C:
                return ModeSensorHelper.getDefaultChannelNamePressure();
            case CH_LUM_I2C:
                return ModeSensorHelper.getDefaultChannelNameLuminosity();
            default:
                // The raw zero-based number is appended, so OUT1 (0) becomes the resource text
                // followed by " 0" and OUT16 ends in " 15"; the resource is read through
                // AppCore.getContext() on every call.
                final String channelString = AppCore.getContext().getString(R.string.controllers_channel);
                return channelString + " " + channelNumberInControllerNumbering;
        }
    }

    /**
     * Ключи независимых импульсных каналов.
     * Каналы участвуют в подсчете и если включен, то не позволяется включить зависимые каналы.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Every output in channels lands in exactly one of this set and the trigger set, split by
        // ChannelsHelper.isImpulseByType on its channel type; sensor inputs and other numbers are
        // in neither, and order follows channels.
        final LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();

        //Добавляем выходные каналы, которые могут быть независимыми, только импульсные
        for (Channel channel : channels) {
            //Используем только выходные каналы
            if (!isOutChannel(channel.getNumber())) continue;
            //Добавляем только импульсные каналы
            if (!ChannelsHelper.isImpulseByType(channel.getChannelType())) continue;

            // Keys come from UniversalKeyHelper_ControllerIdentifier for the controller and
            // channel; a repeated key collapses into one set entry.
            final String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            channelsKeys.add(key);
        }
        return channelsKeys;
    }

    /**
     * Ключи независимых триггерных каналов.
     * Каналы участвуют в подсчете и если включен, то позволяется включить зависимые каналы, а не только учавствовать в подсчете.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        // Complement of the impulse set: outputs whose channel type is not impulse.
        final LinkedHashSet<String> channelsKeys = new LinkedHashSet<>();

        //Добавляем выходные каналы, которые могут быть независимыми, только триггерные
        for (Channel channel : channels) {
            //Используем только выходные каналы
            if (!isOutChannel(channel.getNumber())) continue;
            //Добавляем только триггерные каналы
            if (ChannelsHelper.isImpulseByType(channel.getChannelType())) continue;

            final String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            channelsKeys.add(key);
        }
        return channelsKeys;
    }

    //==============================================================================================
    //=========================Конвертация значений=================================================
    //==============================================================================================

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        //Если нужно конвертировать, то конвертируем
        switch (channelNumber) {
            // Both temperature inputs share one conversion; each sensor kind parses the UI string
            // through its own ModeSensorHelper method.
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                //Температура
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            case CH_HUM_I2C:
                //Влажность
                return ModeSensorHelper.convertHumidityForModel(channelValue);
            case CH_PRESS_I2C:
                //Давление
                return ModeSensorHelper.convertPressureForModel(channelValue);
            case CH_LUM_I2C:
                //Освещенность
                return ModeSensorHelper.convertLuminosityForModel(channelValue);
            // Outputs and any unmatched number, the virtual channel included, are parsed by the
            // analog-channel parser with factor 1f.
            default:
                //Остальные как аналоговые каналы
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1f);
        }
    }

    /**
     * Mirror of convertChannelValueFromUiToModel with the same channel grouping; controllerMode is
     * not read.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        //Если нужно конвертировать, то конвертируем
        switch (channelNumber) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                //Температура
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            case CH_HUM_I2C:
                //Влажность
                return ModeSensorHelper.convertHumidityForUi(channelValue);
            case CH_PRESS_I2C:
                //Давление
                return ModeSensorHelper.convertPressureForUi(channelValue);
            case CH_LUM_I2C:
                //Освещенность
                return ModeSensorHelper.convertLuminosityForUi(channelValue);
            // Outputs and unmatched numbers go to the analog formatter with factor 1f and 0 as the
            // last argument.
            default:
                //Остальные как аналоговые каналы
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1f, 0);
        }
    }

    /**
     * Every parameter uses the same conversion with 1 as its second argument, whatever the
     * parameter number or the mode.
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
     * Parameter masks are not supported: model-to-UI gives "" and UI-to-model gives
     * Integer.MIN_VALUE.
     */
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Statistics data passes through unchanged; the same object is returned.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    //==============================================================================================
    //=========================================Статистика===========================================
    //==============================================================================================

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover all 21 real channels, outputs 0..15 then inputs 16..20; firmwareVersion
        // does not change the list.
        final ArrayList<Integer> channelsNumbers = new ArrayList<>();
        //Выходные каналы
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            channelsNumbers.add(i);
        }
        //Входные каналы
        channelsNumbers.add(CH_TEMP_DS);
        channelsNumbers.add(CH_TEMP_I2C);
        channelsNumbers.add(CH_HUM_I2C);
        channelsNumbers.add(CH_PRESS_I2C);
        channelsNumbers.add(CH_LUM_I2C);
        return channelsNumbers;
    }

    /**
     * Same numbers and order as getChannelsNumbersOfStatistics, as a set; mode, firmware version
     * and params are ignored.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        final LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        //Выходные каналы
        for (int i = 0; i < CH_NUMB_OUT16 + 1; i++) {
            channelsNumbers.add(i);
        }
        //Входные каналы
        channelsNumbers.add(CH_TEMP_DS);
        channelsNumbers.add(CH_TEMP_I2C);
        channelsNumbers.add(CH_HUM_I2C);
        channelsNumbers.add(CH_PRESS_I2C);
        channelsNumbers.add(CH_LUM_I2C);
        return channelsNumbers;
    }

    /**
     * Only parameter 0 is collected for statistics; the delay, name and speech-tag parameters are
     * not.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        final ArrayList<Integer> paramsNumbers = new ArrayList<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        final LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    /**
     * Builds one statistics row per output entry of channelsValues, its text being the command
     * alias for the value plus a countdown suffix; entries with null keys or values, sensor
     * inputs, or channels absent from channels are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        final ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        // Rows follow the iteration order of channelsValues.
        for (Integer channelNumber : channelsValues.keySet()) {
            //Входные каналы пропускаем
            if (channelNumber == null || isInChannel(channelNumber)) continue;
            // Skipping null values keeps the int parameters of the calls below from unboxing null.
            final Integer channelValue = channelsValues.get(channelNumber);
            if (channelValue == null) continue;
            final Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if (channel == null) continue;

            // The key includes mode, so the command set is found for this channel in this mode.
            final String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            //Значение таймера обратного отсчета, если есть
            final String timerString = ChannelsHelper.isChannelValueCountdownTimer(channelValue)
                    ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")"
                    : "";
            // The command key comes from the value: 0 looks up OutOff and any other value OutOn,
            // so the value 1 finds the OutOn command in the channel's set.
            final ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
            // A missing command leaves an empty alias, so a countdown row can read only " (" plus
            // the formatted timer plus ")".
            final String commandString = (command == null ? "" : command.getAlias()).concat(timerString);
            // The unit argument is empty because output rows carry no unit in statistics.
            entities.add(new StatisticsEntityDataUi(channel.getName(), commandString, "", channelNumber));
        }
        return entities;
    }

    /**
     * Rows hold the channel name, the UI-formatted value and the unit; only numbers 16..20 produce
     * rows.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        final ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        // SparseIntArray keeps its keys sorted, so keyAt(i) walks them in ascending order and rows
        // come out sorted by channel number.
        for (int i = 0; i < channelsValues.size(); i++) {
            final int channelNumber = channelsValues.keyAt(i);
            //Используем только входные каналы
            if (!isInChannel(channelNumber)) continue;
            // The key exists at this index, so get returns its stored value; the conversion picks
            // the sensor formatter by channel number.
            final String valueString = convertChannelValueFromModelToUi(mode, channelNumber, channelsValues.get(channelNumber));
            final Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // A sensor missing from channels still gets a row, with an empty name.
            final String channelName = channel == null ? "" : channel.getName();
            final String channelMea = getChannelMea(channelNumber);
            entities.add(new StatisticsEntityDataUi(channelName, valueString, channelMea, channelNumber));
        }
        return entities;
    }

    /**
     * Единица измерения входного канала
     */
    private String getChannelMea(int channelNumber) {
        // Units exist only for the sensor inputs: the two temperature inputs share one, pressure
        // uses the short form, and any other number gets "".
        switch (channelNumber) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
                return ModeSensorHelper.MEA_TEMPERATURE;
            case CH_HUM_I2C:
                return ModeSensorHelper.MEA_HUMIDITY;
            case CH_PRESS_I2C:
                return ModeSensorHelper.MEA_PRESSURE_SHORT;
            case CH_LUM_I2C:
                return ModeSensorHelper.MEA_LUMINOSITY;
            default:
                return "";
        }
    }

    /**
     * -128 is Byte.MIN_VALUE, returned for every channel number.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        //У этого контроллера пока нет датчиков по каналам
        return -128;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    /**
     * Возвращает ключ для команды по тексту ключа состояния контроллера
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    /**
     * Возвращает ключ команды по смысловому значению
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * These controller-level lookups by key, value or mode return "" or Integer.MIN_VALUE instead
     * of null, whatever their arguments.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Возвращает заголовок по ключу команды
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    /**
     * Возвращает текст комманды(Высокий, Повышенный...) по ключу команды
     */
    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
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

    /**
     * Reports 21, the number right after the last sensor input, which the channel lists above
     * leave out.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * No parameter controls display mode; callers receive null.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte mode, int selectedParamNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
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
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Every channel, input or output, counts as independent regardless of mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * true for every number and mode, sensor inputs included.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Outputs 0..15 change in discrete steps; everything else, sensors and the virtual channel 21
     * included, is reported as smoothly changing.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber) {
        //TODO сделать отдельный метод проверки аналогового канала
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
            case CH_NUMB_OUT9:
            case CH_NUMB_OUT10:
            case CH_NUMB_OUT11:
            case CH_NUMB_OUT12:
            case CH_NUMB_OUT13:
            case CH_NUMB_OUT14:
            case CH_NUMB_OUT15:
            case CH_NUMB_OUT16:
                return false;
            default:
                return true;
        }
    }

    /**
     * Both overloads accept any value, so no range check is made on channel values here.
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
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) {
        return true;
    }

    /**
     * Проверка нужно ли устанавливать заголовки команды
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Empty body: channel groups never change channel types for this controller.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> controllerChannels, int channelNumber, boolean isImpulse) {
    }


    /**
     * Обновление имен каналов по параметрам
     * @return TRUE - изменения произошли
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        //Нет таких параметров
        return false;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }


    //==============================================================================================
    //======================================Существующие каналы==================================================
    //==============================================================================================

    public static boolean isOutChannel(int channelNumber) {

        // Only the sixteen output numbers 0..15 return true; negatives, sensor inputs and 21 fall
        // through to false.
        switch (channelNumber) {
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
            case CH_NUMB_OUT9:
            case CH_NUMB_OUT10:
            case CH_NUMB_OUT11:
            case CH_NUMB_OUT12:
            case CH_NUMB_OUT13:
            case CH_NUMB_OUT14:
            case CH_NUMB_OUT15:
            case CH_NUMB_OUT16:
                return true;
        }

        return false;
    }

    public static boolean isInChannel(int channelNumber) {
        // Only 16..20 return true; with isOutChannel this leaves 21 and every other number
        // classified as neither.
        switch (channelNumber) {
            case CH_TEMP_DS:
            case CH_TEMP_I2C:
            case CH_HUM_I2C:
            case CH_PRESS_I2C:
            case CH_LUM_I2C:
                return true;
        }

        return false;
    }

    /**
     * Daily averages apply to output values only; the mode is ignored.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * These overloads drop mode and channels and classify by number alone, so a collection lacking
     * the channel does not change the answer.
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
     * Хелпер для счетчика энергии
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // A new empty list on each call: no energy monitor helpers are offered.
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

    //==============================================================================================
    //===========================================Порты==============================================
    //==============================================================================================
    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on each call; the constructor passes it to PortHelper.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        // Returns the PortHelper built once in the constructor from the empty port list.
        return mPortHelper;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Copies SENSOR_TYPES into a new LinkedHashMap, keeping its insertion order.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * Возвращает параметр состояния вкл/выкл канала
     *
     * @param controllersParameters параметры контроллера
     * @param channelNumber         номер канала
     * @return параметр
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParameters, int channelNumber) {
        // Returns null for every argument and reads neither of them, so isChannelVisible takes its
        // not-found branch and reports every channel as visible.
        return null;
    }

}
