/*
 * Describes one boiler controller type to the rest of the app. It fixes the channel numbers: relay
 * output 0, inputs 1 to 4, and virtual channel 5. It makes parameter 3 the only commandable
 * parameter and parameter mask 0 the auto/manual switch. It also supplies the command and state
 * keys each channel or parameter accepts, and converts values between model integers and UI
 * strings. One lazily created instance holds a PortHelper and a StatisticHelper built in the
 * constructor. The static SENSOR_TYPES map is filled once by the static initializer and read by
 * the sensor-title and mode-title lookups. Most overrides return fixed values, empty collections
 * or sentinels such as Integer.MIN_VALUE, "" and -1.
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
import com.mivolin.core_1msmartphone.utils.Converter;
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
 * Its only instance state is mPortHelper and mStatisticHelper, both assigned in the private
 * constructor. Every other answer is computed from constants, from arguments or from the static
 * SENSOR_TYPES map.
 */
public class Boiler100_1mHelper extends ControllerHelperBase
{
    // static constants
    //-----------------------------------------------------------------------------
    public static final int VALUE_SENSOR_ABSENT = -10000;
    /**
     * Reuses ModeSensorHelper's text so that absent sensors look the same everywhere.
     * convertChannelValueFromModelToUi returns it when a channel other than the relay or the
     * button carries VALUE_SENSOR_ABSENT (-10000).
     */
    static final String VALUE_SENSOR_ABSENT_STR = ModeSensorHelper.VALUE_SENSOR_ABSENT_STR;

    // возможные значения PARAM_NUMB_SENSOR_TYPE
    public static final LinkedHashMap<String,Byte> SENSOR_TYPES = new LinkedHashMap<String, Byte>();

    public static final int DEFAULT_VALUE_COMFORT = 220;
    public static final int DEFAULT_VALUE_INIT_VALUE = 0;
    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;
    public static final int DEFAULT_VALUE_INNER_LIMIT = 800;
    public static final int DEFAULT_VALUE_DEVIATION = 20;
    public static final int DEFAULT_VALUE_DELAY_ON = 0;
    public static final int DEFAULT_VALUE_DELAY_OFF = 0;
    public static final int DEFAULT_VALUE_DELTA_PREHEATING = 0;

    //реле
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    //номер определяющий тип датчика (влажности и температуры)
    public final static int PARAM_NUMB_SENSOR_TYPE = 1;

    /**
     * Input channel mode, output channel mode and parameter mode all share the value 0. The mode
     * byte alone therefore cannot tell channel kinds apart, so getChannelMode decides by channel
     * number.
     */
    private static final byte MODE_CH_IN_VALUE = 0;

    public final static byte MODE_CH_OUT_STATIC = 0;

    //статические параметры заданные на ПВМ
    public final static byte MODE_PARAM_VALUE = 0;

    /**
     * Handed to StatisticHelper in the constructor as the parameter number it works with.
     */
    private static final int PARAM_NUMB_STATISTICS = 9;

    //param numbers
    public static final int PARAM_NUMB_OUT_NAME = -1;
    /**
     * Name and speech-tag parameters use negative numbers, so they never collide with the device
     * parameter numbers 0 to 10 declared in this class.
     */
    public static final int PARAM_NUMB_IN_BUTTON_NAME = -2;
    public static final int PARAM_NUMB_IN_TEMPERATURE_OUT_NAME = -3;
    public static final int PARAM_NUMB_IN_TEMPERATURE_INNER_NAME = -5;

    /**
     * getSpeechTagsForNewChannelsValues looks up -101 when the relay value is non-zero and -102
     * when it is zero or null. The found parameter's title becomes the spoken tag.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON = -103;
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF = -104;
    public static final int PARAM_NUMB_IN_TEMPERATURE_SPEECH_TAG = -105;
    public static final int PARAM_NUMB_IN_TEMPERATURE_INNER_SPEECH_TAG = -106;

    public final static int PARAM_NUMB_MAX_VALUE = -32;
    public final static int PARAM_NUMB_MIN_VALUE = -31;

    /**
     * Parameter 3 is the only parameter that gets a command key (OutSetValue), a mode, a sign flag
     * and a temperature unit in the methods below.
     */
    public static final int PARAM_NUMB_COMFORT = 3;



    /**
     * The flag is inverted: bit 15 reading 0 means auto and 1 means manual. MASK_MODE_AUTO
     * (0x7FFF) clears bit 15 when ANDed, and MASK_MODE_MANUAL (0x8000) sets it when ORed.
     */
    public static final int BIT_VALUE_OF_AUTO_HANDLING_TRUE = 0;
    public static final int BIT_VALUE_OF_AUTO_HANDLING_FALSE = 1;
    public static final int BIT_NUMBER_OF_AUTO_HANDLING = 15;

    public static final int PARAM_NUMB_INIT_VALUE = 2;

    public static final int PARAM_NUMB_DEVIATION_MINUS = 4;
    public static final int PARAM_NUMB_DEVIATION_PLUS = 5;
    // ограничение на таймер внутреннего датчика
    public static final int PARAM_NUMB_INNER_LIMIT = 6;

    //дельта нагрева в процессе предварительного прогрева
    public static final int PARAM_NUMB_DELTA_PREHEATING = 7;

    // параметр портов
    private final static int PARAM_NUMB_PORTS1 = 8;

    // 0-на обратном ходе
    public static final int PARAM_NUMB_INVERSE_OUT = 10;

    //Номера физических портов
    public static final int PORT_INDEX_SENSOR_OUT = 0;
    /**
     * Port indices also select a byte of parameter 1 in getTitleOfSensor.
     * getChannelIndexOfSensorByChannelNumber returns them for the two temperature channels.
     */
    public static final int PORT_INDEX_SENSOR_INNER = 1;

    // младший бит параметра режима: 0 - управление от внутреннего датчика в ручном режиме
    private static final int BIT_NUMBER_CONTROL_INNER_AT_MANUAL_MODE = 0;
    /**
     * Also inverted: bit 0 of the mode bits reading 0 means the coolant sensor controls the output
     * in manual mode.
     */
    private static final int BIT_CONTROL_INNER_AT_MANUAL_MODE_VALUE_TRUE = 0;
    private static final int BIT_CONTROL_INNER_AT_MANUAL_MODE_VALUE_FALSE = 1;



    // channel numbers
    //----------------------------------------------------------------------------------------------
    public static final int CH_NUMB_IN_BUTTON = 1;
    // температура на выходном клапане (выход котла)
    public static final int CH_NUMB_IN_TEMPERATURE_OUT = 2;

    //температура в баке
    public static final int CH_NUMB_IN_TEMPERATURE_INNER = 3;
    /**
     * Channels 1 to 4 are the inputs accepted by isInChannel. Only channel 0 passes isOutChannel.
     */
    public static final int CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT = 4;
    public static final int CH_NUMB_OUT = 0;

    /**
     * Channel 5 is returned only by getNumberOfComplexVirtualChannel. It appears in none of the
     * channel lists, so in/out checks, statistics and scenario lists all leave it out.
     */
    public static final int CH_NUMB_VIRTUAL = 5;

    //------------------------------------------------------------------------------------------------------------------------------




    private static Boiler100_1mHelper instance;

    //instance
    //----------------------------------------------------------------------------------------------
    public static synchronized Boiler100_1mHelper getInstance(){

        // The method is synchronized, so concurrent first calls still create just one instance.
        // The constructor is private, so this is the only way to obtain one.
        if (instance == null){
            instance = new Boiler100_1mHelper();
        }
        return instance;
    }


    /**
     * Built once in the constructor and returned by getPortHelper. Every caller shares this one
     * object.
     */
    private PortHelper mPortHelper;
    private StatisticHelper mStatisticHelper;

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    /**
     * The packed port value starts at 0. addCodeOfPortToParamValue writes the Gpio14 code at port
     * index 0 and then the Gpio3 code at port index 1. The result goes to PortHelper together with
     * parameter number 8 and the relay mode parameter number 0. getPorts builds a fresh list and
     * reads no fields, so calling it before the fields are assigned works.
     */
    private Boiler100_1mHelper()
    {
        int paramValue= 0;
        paramValue = PortHelper.addCodeOfPortToParamValue(paramValue,PORT_INDEX_SENSOR_OUT, ControllerPort.Gpio14.getCode());
        paramValue = PortHelper.addCodeOfPortToParamValue(paramValue,PORT_INDEX_SENSOR_INNER, ControllerPort.Gpio3.getCode());
        mPortHelper = new PortHelper(getPorts(),PARAM_NUMB_PORTS1,Integer.MIN_VALUE,
                Integer.MIN_VALUE,Integer.MIN_VALUE,
                paramValue,0,PARAM_NUMB_RELAY_MODE_TYPE,0);
        // Ties statistics handling to parameter 9.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }


    /**
     * Insertion order fixes the order of SENSOR_TYPES.values(), which getSensors and
     * getModeTitleForStatistics use as lists. The codes do not follow that order. For example, the
     * entry with code 0 sits at position 1 and the entry with code 1 at position 0, so a list
     * position must not be read as a code.
     */
    static
    {
        //достаточно только этих типов датчиков
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE,(byte)1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE,(byte)0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE,(byte)2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE,(byte)3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE,(byte)4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE,(byte)5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE,(byte)6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE,(byte)7);
    }

    //params
    //----------------------------------------------------------------------------------------------
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {

        // Returns null whatever params hold, so this controller exposes no display-mode parameter.
        return null;
    }

    private static final String TAG = "1m_cBoiler100_1mHelper";
    private static final String TAG_LOG = "cBoiler100_1mHelper ";

    /**
     * 0x7FFF has every bit below 16 set except bit 15. For example, 0x8123 & 0x7FFF = 0x0123
     * (auto) and 0x0123 | 0x8000 = 0x8123 (manual). The mask methods pass these two constants
     * around as the values of mask 0.
     */
    private static final int MASK_MODE_MANUAL =  0x00008000;
    private static final int MASK_MODE_AUTO = 0x00007FFF;

    /**
     * Compares bit 15 of flags with BIT_VALUE_OF_AUTO_HANDLING_TRUE (0), so a cleared bit gives
     * true.
     */
    public static boolean isAutoHandlingFlag(byte flags)
    {
        return (HexHelper.getBit(BIT_NUMBER_OF_AUTO_HANDLING,flags)==BIT_VALUE_OF_AUTO_HANDLING_TRUE);
    }

    /**
     * Uses port index 0, which is also the index getChannelIndexOfSensorByChannelNumber returns
     * for channel 2.
     */
    public static String getTitleOfSensorEnvironment(Collection<ControllersParameter> params)
    {
        return getTitleOfSensor(params,PORT_INDEX_SENSOR_OUT);
    }

    /**
     * Uses port index 1, which is the index returned for channel 3.
     */
    public static String getTitleOfSensorCoolant(Collection<ControllersParameter> params)
    {
        return getTitleOfSensor(params,PORT_INDEX_SENSOR_INNER);
    }

    /**
     * Parameter 1 packs one sensor-type code per port. The value is split into bytes and the byte
     * at portIndex is taken as the code, then turned into a title by ModeSensorHelper. A missing
     * parameter gives "" rather than a lookup.
     */
    private static String getTitleOfSensor(Collection<ControllersParameter> params, int portIndex)
    {

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_SENSOR_TYPE,params);
        if(param==null)
        {
            return "";
        }
        byte[] bytes= Converter.intToByteArray_2(param.getValue(),true);
        byte typeSensor = bytes[portIndex];

        return ModeSensorHelper.getSensorTitleBySensorType(typeSensor);
    }



    /**
     * Reads bit 0 of the mode bits that ControllersParametersHelper.getModeBits extracts from
     * optionParam. The value 0 means control is on.
     */
    public static boolean isControlCoolantAtManualMode(int optionParam)
    {
        return (HexHelper.getBit(BIT_NUMBER_CONTROL_INNER_AT_MANUAL_MODE,
                ControllersParametersHelper.getModeBits(optionParam)) == BIT_CONTROL_INNER_AT_MANUAL_MODE_VALUE_TRUE);
    }
    /**
     * Writes bit 0 of optionParam itself: 0 when isControl is true and 1 otherwise. For example,
     * 0x05 with true becomes 0x04.
     */
    public static int setControlCoolantAtManualMode(int optionParam, boolean isControl)
    {
        return HexHelper.setBitValue(optionParam,
                BIT_NUMBER_CONTROL_INNER_AT_MANUAL_MODE,
                isControl ? BIT_CONTROL_INNER_AT_MANUAL_MODE_VALUE_TRUE : BIT_CONTROL_INNER_AT_MANUAL_MODE_VALUE_FALSE);
    }

    @Override
    public Map<String, String> getCommandTitles(String tag, String channelsGroupName, ArrayList<String> channelsGroupValues, int controllerType)
    {
        // No titles are supplied. A fresh empty HashMap is returned on each call.
        return new HashMap<String, String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // LinkedHashSet keeps the keys in the order they are added here. This set covers the keys
        // of all channels. The per-channel methods below return smaller subsets.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(ChannelCommandType.OutOn.toString());
        keys.add(ChannelCommandType.OutOff.toString());
        keys.add(ChannelCommandType.InActive.toString());
        keys.add(ChannelCommandType.InInactive.toString());
        keys.add(ChannelCommandType.InValue.toString());
        keys.add(ChannelCommandType.InValue.toString());
        keys.add(ChannelCommandType.DiscreteInverse.toString());
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        // The channel mode is ignored because every channel of this controller has a single mode.
        return getCommandsKeysOfChannel(selectedChannel,controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        // A null channel gives an empty set. A channel counts as input if its type is an input
        // type or its number is 1, and then it gets only InValue. Every other channel, including
        // unknown numbers, gets OutOn and OutOff.
        if(channel==null)
        {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        if(ChannelsHelper.isInChannelByType(channel.getChannelType()) || channel.getNumber()==CH_NUMB_IN_BUTTON)
        {
            keys.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            keys.add(ChannelCommandType.OutOn.toString());
            keys.add(ChannelCommandType.OutOff.toString());
        }
        return keys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        // A HashSet, so iteration order is not defined. It holds only OutSetValue, the key used
        // for parameter 3.
        Set<String> keys = new HashSet<>();
        keys.add(ChannelCommandType.OutSetValue.toString());

        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        // The parameter mode is ignored for the same reason as the channel mode above.
        return getCommandsKeysOfParameter(param,controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        // Only the comfort parameter can be set by command. param must not be null.
        if(param.getNumber() == PARAM_NUMB_COMFORT)
        {
            keys.add(ChannelCommandType.OutSetValue.toString());
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        // The controller as a whole accepts no command, so the set stays empty.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        //нет вкл/выкл
        return keys;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        // The channels argument is not consulted: relay channel 0 is always the only control
        // channel.
        Set<Integer> numbs = new LinkedHashSet<>();
        numbs.add(CH_NUMB_OUT);
        return numbs;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        // Parameter 3 is the only control parameter, in every controller mode.
        Set<Integer> numbs = new HashSet<>();

        numbs.add(PARAM_NUMB_COMFORT);
        return numbs;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        // Mask number 0 is the only parameter mask. The mask methods below return their empty or
        // sentinel result for any number outside this set.
        return Collections.singleton(0);
    }




    //get commandsKeys ... by modes
    //----------------------------------------------------------------------------------------------
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        // Controller-level commands do not depend on mode here, so both mode lookups give empty
        // sets.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerConfig)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        // The channel must not be null. Channel 0 gets OutOn and OutOff, channels 1 to 4 get
        // InValue, and any other number, such as 5, gets an empty set.
        LinkedHashSet<String> commands = new LinkedHashSet<>();

        if(channel.getNumber()==CH_NUMB_OUT)

        {
            commands.add(ChannelCommandType.OutOn.toString());
            commands.add(ChannelCommandType.OutOff.toString());
        }
        else
        if(channel.getNumber()==CH_NUMB_IN_BUTTON
                ||channel.getNumber()==CH_NUMB_IN_TEMPERATURE_OUT
                || channel.getNumber()==CH_NUMB_IN_TEMPERATURE_INNER
                || channel.getNumber()==CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT
                )
        {
            commands.add(ChannelCommandType.InValue.toString());
        }
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        LinkedHashSet<String> list = new LinkedHashSet<>();

        // The parameter must not be null. Parameter 3 gets OutSetValue; every other parameter gets
        // nothing.
        if(controllerParam.getNumber() == PARAM_NUMB_COMFORT)
        {
            list.add(ChannelCommandType.OutSetValue.toString());
        }
        return list;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter controllerParam, String commandKey)
    {
        // The display name is returned only for the pair of parameter 3 and the OutSetValue key.
        // Every other combination gives "".
        if(controllerParam.getNumber() == PARAM_NUMB_COMFORT && commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return ChannelCommandType.OutSetValue.getName();
        }
        return "";
    }


    //other
    //----------------------------------------------------------------------------------------------
    @Override
    public byte getModeCode(int controllerMode)
    {
        // The mode byte is extracted from the packed controllerMode by
        // ControllersParametersHelper.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        // The titles are built from SENSOR_TYPES codes in map order. A mode number outside
        // 0..size-1 (for example -1) leaves the type empty and suppresses the slash. The result is
        // either "type/" followed by the auto or manual title, or the auto or manual title alone.
        ArrayList<String> modes = ModeSensorHelper.getTitlesOfModesBySensorsTypes(SENSOR_TYPES.values());
        int valueInt = ModeSensorHelper.getModeNumberFromModeParamValue(getModeCode(controllerMode),getSensors());

        String type = "";
        if(valueInt>=0 && valueInt < modes.size())
        {
            type = modes.get(valueInt);
        }
        if(!type.equals(""))
        {
            type += "/";
        }

        String mode = getTitleOfAutoOrManualMode(controllerMode);

        return type+mode;
    }
    /**
     * Returns a new list each call, so changes to it do not reach SENSOR_TYPES.
     */
    private ArrayList<Byte> getSensors(){
        return new ArrayList<>(SENSOR_TYPES.values());
    }
    /**
     * Takes the flags byte out of the packed value and tests bit 15. Both titles come from Android
     * string resources through AppCore.getContext(), so that context must be available.
     */
    private static String getTitleOfAutoOrManualMode(int controllerType)
    {
        if(isAutoHandlingFlag(ControllersParametersHelper.getFlagsByte(controllerType)))
        {
            return AppCore.getContext().getString(R.string.controllers_channel_mode_auto);
        }
        else
        {
            return AppCore.getContext().getString(R.string.controllers_channel_mode_manual);
        }
    }


    //help
    //----------------------------------------------------------------------------------------------
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        // Scenario clauses can use channels 0 to 4 in this order. Virtual channel 5 is left out.
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_TEMPERATURE_OUT);
        numbers.add(CH_NUMB_IN_TEMPERATURE_INNER);
        numbers.add(CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // Output channels and output control parameters are fixed lists, independent of mode:
        // channel 0 and parameter 3.
        LinkedHashSet<Integer> list = new LinkedHashSet<>();
        list.add(CH_NUMB_OUT);
        return list;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        LinkedHashSet<Integer> list = new LinkedHashSet<>();
        list.add(PARAM_NUMB_COMFORT);
        return list;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        // No controller-level command takes a user-entered value.
        return false;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Statistics data needs no conversion for this controller, so the same object is returned.
        return data;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Only InValue (channel) and OutSetValue (parameter) take a user-entered value.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        // No command maps to channel values at controller level, so the map is always empty.
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        // For parameter 3 with OutSetValue the channel value is multiplied by 10, so 22 becomes
        // 220. getParamValueByCommandKey, by contrast, returns the value unscaled. Any other pair
        // gives VALUE_UNDEFINED.
        if(paramNumber == PARAM_NUMB_COMFORT && commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return controlChanelValue*10;
        }
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
        // The controller has no states of its own; only channel states exist.
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // The channel mode is ignored and the work passes to the mode-only variant below.
        return getStatesKeysOfChannelByControllerMode(controllerMode,channelNumber,channels,params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // Relay channel 0 reports OutOn/OutOff state keys and channels 1 to 4 report InValue.
        // Channel 5 or an unknown number gives an empty set.
        LinkedHashSet<String> states = new LinkedHashSet<>();
        if(channelNumber==CH_NUMB_OUT)
        {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }
        else if(isInChannel(channelNumber))
        {
            states.add(ChannelState.InValue.getKey());
        }
        return states;
    }

    @Override
    public Set<Byte> getModes()
    {
        // No controller modes are listed, so the set is empty.
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        // Each channel kind has exactly one mode (value 0). Numbers that are neither in nor out
        // get an empty set.
        if(isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        }
        else
        if(isInChannel(channelNumber))
        {
            return getInChannelsModes();
        }
        else
        {
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> list = new LinkedHashSet<>();
        list.add(MODE_CH_OUT_STATIC);
        return list;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        LinkedHashSet<Byte> list = new LinkedHashSet<>();
        list.add(MODE_CH_IN_VALUE);
        return list;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // The channel must not be null and the controller argument is unused. Input channels get
        // MODE_CH_IN_VALUE, and everything else gets MODE_CH_OUT_STATIC.
        return isInChannel(channel.getNumber())?getModeOfInChannel():getModeOfOutChannel();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        // Only parameter 3 has a mode list, holding MODE_PARAM_VALUE (0).
        if(paramNumber == PARAM_NUMB_COMFORT)
        {
            return getModesOfParamComfort();
        }
        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getModesOfParamComfort()
    {
        LinkedHashSet<Byte> list = new LinkedHashSet<>();
        list.add(MODE_PARAM_VALUE);
        return list;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        // Parameters other than 3 get -1, which no mode list contains.
        return param.getNumber() == PARAM_NUMB_COMFORT ?MODE_PARAM_VALUE:-1;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // Channel number and mode are ignored. OutSetValue passes the value through, OutOn maps to
        // 1 and OutOff to 0. Any other key gives the Integer.MIN_VALUE sentinel.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        if(commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // Same mapping as getChannelValueByCommandKeyAndControllerValue, for callers that start
        // from a channel value.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        if(commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {

        // Only mask 0 is accepted. SetParamAuto yields 0x7FFF and SetParamManual 0x8000. Any other
        // key or mask number yields Integer.MIN_VALUE.
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return Integer.MIN_VALUE;
        }
        if(commandKey.equals(ChannelCommandType.SetParamAuto.toString()))
        {
            return MASK_MODE_AUTO;
        }
        else
        if(commandKey.equals(ChannelCommandType.SetParamManual.toString()))
        {
            return MASK_MODE_MANUAL;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // For the relay, 0 maps to OutOff and any positive value to OutOn; for example 5 gives
        // OutOn. A negative value gives "". Input channels 1 to 4 always map to InValue, and
        // unknown channels to "".
        if(isOutChannel(channelNumber))
        {
            if(channelValue == 0)
            {
                return ChannelCommandType.OutOff.toString();
            }
            else
            if(channelValue > 0)
            {
                return ChannelCommandType.OutOn.toString();
            }
            else
            {
                return "";
            }
        }
        else
        if(channelNumber == CH_NUMB_IN_TEMPERATURE_OUT || channelNumber == CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT || channelNumber == CH_NUMB_IN_TEMPERATURE_INNER || channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelCommandType.InValue.toString();
        }
        else
        {
            return "";
        }
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        // Parameter 3 maps to OutSetValue whatever its value. Other parameters get "".
        if(paramNumber == PARAM_NUMB_COMFORT)
        {
            return ChannelCommandType.OutSetValue.toString();
        }
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        // Every listed channel is marked signed. Channel 5 has no entry, so a lookup for it
        // returns null.
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        signedByChannelsNumbers.put(CH_NUMB_OUT,true);
        signedByChannelsNumbers.put(CH_NUMB_IN_BUTTON,true);
        signedByChannelsNumbers.put(CH_NUMB_IN_TEMPERATURE_OUT,true);
        signedByChannelsNumbers.put(CH_NUMB_IN_TEMPERATURE_INNER,true);
        signedByChannelsNumbers.put(CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT,true);
        return signedByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Each conversion returns a new map with unchanged entries, so callers can modify the
        // result without touching the input. The LinkedHashMap copies keep the source's iteration
        // order.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        return new HashMap<>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return new HashMap<>(channelsValues);
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        // Tags follow the key order of channelsValues. Only channel 0 picks a tag number: -102
        // when its value is null or 0, otherwise -101. Other channels look up Integer.MIN_VALUE
        // and add a title only if some parameter has that number. Parameters missing from params
        // add nothing.
        ArrayList<String> speechTags = new ArrayList<>();

        for(int channelNumb:channelsValues.keySet())
        {
            int number = Integer.MIN_VALUE;
            if(channelNumb==CH_NUMB_OUT)
            {
                Integer val = channelsValues.get(channelNumb);
                number = val == null || val == 0?PARAM_NUMB_OUT_SPEECH_TAG_OFF:PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(number,params);
            if(param!=null)
            {
                speechTags.add(param.getTitle());
            }
        }
        return speechTags;

    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        // Only the button channel (1) is checked. Its text is converted first and must give a
        // value from 0 to 9 inclusive. Every other channel accepts any text.
        if(channelNumber!=CH_NUMB_IN_BUTTON)
        {
            return true;
        }
        int value = convertChannelValueFromUiToModel(controllerMode,channelNumber,channelValueString);
        return !(value<0 || value>9);
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        // User input for this controller is always treated as text.
        return true;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }


    /**
     * Channel types do not depend on parameters for this controller, so both update hooks do
     * nothing.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {

    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumb, boolean isDiscreteTypeOfSwitchGroup)
    {

    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        // Only relay channel 0 is limited to two values.
        return channelNumber==CH_NUMB_OUT;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> listParams, int numberChannel)
    {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber)
    {
        // Relay 0 and button 1 change in steps. Temperature channels 2 to 4, and any other number,
        // are treated as changing smoothly.
        return !(channelNumber== CH_NUMB_OUT// relay
                || channelNumber == CH_NUMB_IN_BUTTON);
    }


    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        // Collects universal keys of output channels whose type is impulse. Only channel 0 passes
        // isOutChannel.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for(Channel channel:channels)
        {
            if(isOutChannel(channel.getNumber())
                    && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }


    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {

        // The complement of the method above. An output channel goes here when its type is not
        // impulse, so it lands in exactly one of the two sets.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for(Channel channel:channels)
        {
            if(isOutChannel(channel.getNumber())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }

        return keys;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        // The button and any unlisted channel use the analog string conversion with argument 1,
        // and the relay uses the discrete conversion. Temperature channels 2 to 4 go through
        // ModeSensorHelper's temperature conversion.
        if(channelNumber==CH_NUMB_IN_BUTTON)// analog
        {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
        }
        else
        if(channelNumber==CH_NUMB_OUT)// discrete out
        {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
        else
        if(channelNumber==CH_NUMB_IN_TEMPERATURE_OUT
                || channelNumber==  CH_NUMB_IN_TEMPERATURE_INNER
                || channelNumber==CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT)
        {
            return ModeSensorHelper.convertTemperatureForModel(channelValue);
        }
        else
        {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        // Relay and button are handled before the absent check, so their values are never shown as
        // the absent text. For channels 2 to 4 and others, VALUE_SENSOR_ABSENT gives
        // VALUE_SENSOR_ABSENT_STR before any temperature formatting.
        if(channelNumber==CH_NUMB_IN_BUTTON) // analog
        {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue,1,0);
        }
        else
        if(channelNumber==CH_NUMB_OUT) // discrete out
        {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
        else
        if(channelValue==VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        else
        if(channelNumber==CH_NUMB_IN_TEMPERATURE_OUT
                || channelNumber==  CH_NUMB_IN_TEMPERATURE_INNER
                || channelNumber==CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT)
        {
            return ModeSensorHelper.convertTemperatureForUi(channelValue);
        }
        else // analog
        {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue,1,0);
        }
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        // For parameter 3 the channel value is returned unchanged and commandKey is not checked.
        // Other parameters give Integer.MIN_VALUE.
        if(paramNumber==PARAM_NUMB_COMFORT)
        {
            return controlChannelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        // Parameter 3 uses ModeSensorHelper's main-channel conversion with first argument 0. Every
        // other parameter uses the generic string conversion with argument 1.
        if(paramNumber == PARAM_NUMB_COMFORT)
        {
            return ModeSensorHelper.convertValueOfMainChannelForModel(0, paramValue);
        }
        else
        {
            return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
        }
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        // Mirrors convertParamValueFromUiToModel, so a parameter-3 value goes through the same
        // ModeSensorHelper family both ways.
        if(paramNumber == PARAM_NUMB_COMFORT)
        {
            return ModeSensorHelper.convertValueOfMainChannelForUi(0,paramValue);
        }
        else
        {
            return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
        }

    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // firmwareVersion is ignored. Statistics always cover channels 0 to 4 in this order, and
        // the mode-based variant below returns the same numbers.
        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_TEMPERATURE_OUT);
        numbers.add(CH_NUMB_IN_TEMPERATURE_INNER);
        numbers.add(CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT);

        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(CH_NUMB_OUT);
        numbers.add(CH_NUMB_IN_BUTTON);
        numbers.add(CH_NUMB_IN_TEMPERATURE_OUT);
        numbers.add(CH_NUMB_IN_TEMPERATURE_INNER);
        numbers.add(CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT);

        return numbers;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        // Statistics parameters are 0 (relay mode type) and 3, regardless of firmware or mode.
        ArrayList<Integer> numbers = new ArrayList<>();

        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        numbers.add(PARAM_NUMB_COMFORT);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();

        numbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        numbers.add(PARAM_NUMB_COMFORT);
        return numbers;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        // No command titles are supplied, and channel values are never summed. getSumChannelValue
        // therefore only returns the Integer.MIN_VALUE sentinel.
        return false;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber)
    {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> keysAndCommands)
    {
        // Builds one statistics row per output channel present in channelsValues. Null keys,
        // non-output numbers, null values and channels missing from channels are skipped. The
        // command is found by the channel's universal key (built with mode) and the key derived
        // from the value. When no command matches, the row's text is empty. The unit column is
        // always "".
        ArrayList<StatisticsEntityDataUi> list = new ArrayList<>();


        for(Integer channelIndex:channelsValues.keySet())
        {

            if(channelIndex == null || !isOutChannel(channelIndex))
            {
                continue;
            }

            Integer value = channelsValues.get(channelIndex);
            if(value == null)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelIndex);
            if(channel==null)
            {
                continue;
            }


            // получаем команду канала по индексу
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel,mode);
            Set<ChannelCommand_v2> commands = keysAndCommands.get(key);

            String commandKey = getCommandKeyByChannelValue(mode,channelIndex,value,channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands, commandKey);

            String name = channel.getName();

            String commandAlias = command==null ? "":command.getAlias();
            list.add(new StatisticsEntityDataUi(name,commandAlias, "",channelIndex));
        }


        return list;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        // SparseIntArray is walked by position, with keyAt giving the channel number. Only input
        // channels 1 to 4 pass the filter. The button value is formatted as a plain analog number.
        // Other inputs go through convertChannelValueFromModelToUi, which also turns
        // VALUE_SENSOR_ABSENT into the absent text.
        ArrayList<StatisticsEntityDataUi> list = new ArrayList<>();


        for(int inChannelIndex=0;inChannelIndex<channelsValues.size();inChannelIndex++)
        {
            int channelIndex = channelsValues.keyAt(inChannelIndex);

            if(!isInChannel(channelIndex) && channelIndex !=CH_NUMB_IN_BUTTON)
            {
                continue;
            }
            int value = channelsValues.get(channelIndex);

            String valueStr = "";

            if(channelIndex==CH_NUMB_IN_BUTTON)
            {
                valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value,1,0);
            }
            else
            {
                valueStr = convertChannelValueFromModelToUi(mode, channelIndex, value);
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelIndex);


            // The button and any other number use the channel's own name, or "" when the channel
            // is missing. The three temperature channels always get fixed string-resource labels,
            // so user-given names do not show for them.
            String name = "";

            switch(channelIndex)
            {
                // The button case and default share one body. Placing default among the cases does
                // not change which label matches.
                case CH_NUMB_IN_BUTTON:
                default:
                {
                    name = channel ==null ? "": channel.getName();
                    break;
                }
                case CH_NUMB_IN_TEMPERATURE_OUT:
                {
                    name = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_inner);
                    break;
                }
                case CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT:
                {
                    name = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_preheating);
                    break;
                }
                case CH_NUMB_IN_TEMPERATURE_INNER:
                {
                    name = AppCore.getContext().getString(R.string.controllers_channel_temperature_boiler_out);
                    break;
                }
            }

            // The unit depends only on the channel number: temperature for 2 to 4 and ""
            // otherwise.
            String mea = getMeaByChannelNumber(channelIndex,mode);


            list.add(new StatisticsEntityDataUi(name,valueStr, mea,channelIndex));
        }


        return list;
    }

    /**
     * The controllerConfig argument plays no part in the result.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte controllerConfig)
    {
        if(channelNumber ==CH_NUMB_IN_TEMPERATURE_OUT
                || channelNumber ==CH_NUMB_IN_TEMPERATURE_INNER
                || channelNumber ==CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT)
        {
            return ModeSensorHelper.MEA_TEMPERATURE;
        }
        else
        {
            return "";
        }
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        // State and command keys of the controller are not mapped to each other, so both lookups
        // give "".
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    //get value with significant value by ...
    //----------------------------------------------------------------------------------------------
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        // No channel value or channel number is significant for any mode, so sentinels are
        // returned: Integer.MIN_VALUE and -1.
        return Integer.MIN_VALUE;
    }

    //get channel number with significant value by ...
    //----------------------------------------------------------------------------------------------
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public String getParamMea(byte controllerType, int paramNumb)
    {
        // Parameter 3 is shown with the temperature unit; every other parameter has none.
        if(paramNumb == PARAM_NUMB_COMFORT)
        {
            return ModeSensorHelper.MEA_TEMPERATURE;
        }
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        // Mask numbers outside getControlParametersMaskNumbers get an empty set. Mask 0 gets the
        // auto and manual keys in that order. The case has no break, but it is the last one.
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramMaskNumber))
        {
            return keys;
        }
        switch (paramMaskNumber)
        {
            case 0:
            {
                keys.add(ChannelCommandType.SetParamAuto.toString());
                keys.add(ChannelCommandType.SetParamManual.toString());
            }
        }
        return keys;
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        // Mask 0 is titled with the string resource R.string.control; any other number gives "".
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }
        switch (paramNumber)
        {
            case 0:
            {
                return  AppCore.getContext().getString(R.string.control);
            }
        }
        return "";
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        // The full set of mask command keys: auto first, then manual.
        LinkedHashSet<String> command = new LinkedHashSet<>();
        command.add(ChannelCommandType.SetParamAuto.toString());
        command.add(ChannelCommandType.SetParamManual.toString());
        return command;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        // Only the exact values 0x7FFF and 0x8000 map to display names. A value such as 0x7FFE, or
        // any mask number other than 0, gives "".
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }
        switch (paramMaskValue)
        {
            case MASK_MODE_AUTO:
            {
                return ChannelCommandType.SetParamAuto.getName();
            }
            case MASK_MODE_MANUAL:
            {
                return ChannelCommandType.SetParamManual.getName();
            }
        }
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        // Compares against the commands' display names (getName), not their keys. So this reverses
        // convertParamMaskValueFromModelToUi, and unmatched text gives Integer.MIN_VALUE.
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return Integer.MIN_VALUE;
        }
        if(paramMaskValue.equals(ChannelCommandType.SetParamAuto.getName()))
        {
            return MASK_MODE_AUTO;
        }
        if(paramMaskValue.equals(ChannelCommandType.SetParamManual.getName()))
        {
            return MASK_MODE_MANUAL;
        }

        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        // True only for mask 0 with the SetParamAuto key; the manual key and other masks give
        // false.
        return getControlParametersMaskNumbers(controllerMode).contains(paramNumber)
             && commandKey.equals(ChannelCommandType.SetParamAuto.toString());
    }


    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        // Maps the two exact mask values back to command keys (toString), unlike the UI
        // conversion, which uses display names.
        if(!getControlParametersMaskNumbers(controllerMode).contains(paramNumber))
        {
            return "";
        }
        switch (paramValue)
        {
            case MASK_MODE_AUTO:
            {
                return ChannelCommandType.SetParamAuto.toString();
            }
            case MASK_MODE_MANUAL:
            {
                return ChannelCommandType.SetParamManual.toString();
            }
        }

        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        // This controller has no mode keys or multi-state modes, so these give "" and false.
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        // Only relay channel 0 reports its value with a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        // Both overloads ignore the extra arguments and decide by channel number alone.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        return isInChannel(channelNumber);
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        // This controller has no energy monitors, so a new empty list is returned.
        ArrayList<EnergyMonitorHelper> list = new ArrayList<>();
        return list;
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        // Returns channel 5, which no other channel list or check includes.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        // Parameter 3 is the only signed parameter.
        if(paramNumber == PARAM_NUMB_COMFORT)
        {
            return true;
        }
        return false;
    }

    public static boolean isInChannel(int channelNumb)
    {
        // Channels 1 to 4 are inputs. The other in/out checks in this class rely on this and on
        // isOutChannel.
        return channelNumb == CH_NUMB_IN_BUTTON || channelNumb == CH_NUMB_IN_TEMPERATURE_OUT || channelNumb == CH_NUMB_IN_TEMPERATURE_INNER || channelNumb ==CH_NUMB_IN_TEMPERATURE_PREHEATING_COMFORT;
    }


    public static boolean isOutChannel(int channelNumb)
    {
        // Channel 0 is the only output.
        return channelNumb == CH_NUMB_OUT;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // No help text is offered for channels or the RTC, so empty HelpInfo objects are returned.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer,Integer> channelsValues)
    {
        // Controller commands are not derived from channel values, so these give "" or
        // Integer.MIN_VALUE.
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        // Channel groups are not checked, so nothing is ever reported as changed.
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        // The integer form of the check: button values outside 0..9 are rejected (10 gives false).
        // Every other channel accepts any value.
        if(channelNumber == CH_NUMB_IN_BUTTON && (channelValue<0 || channelValue>9))
        {
            return false;
        }
        return true;
    }

    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // Builds a new list on each call, in a fixed order. It includes Gpio14 and Gpio3, the two
        // ports placed in the constructor's default port value.
        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(ControllerPort.Undefined);
        ports.add(ControllerPort.Gpio1);
        ports.add(ControllerPort.Gpio2);
        ports.add(ControllerPort.Gpio3);
        ports.add(ControllerPort.Gpio14);
        ports.add(ControllerPort.Gpio15);
        return ports;
    }

    @Override
    public PortHelper getPortHelper()
    {
        // The same instance created in the constructor is returned on every call.
        return mPortHelper;
    }


    //sensors
    //----------------------------------------------------------------------------------------------
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // Returns a copy, so callers cannot change the shared SENSOR_TYPES through it. The copy
        // keeps the same key order.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        // Channel 2 maps to port index 0 and channel 3 to port index 1. Channel 4 and every other
        // number have no sensor port and get Byte.MIN_VALUE.
        if(channelNumber==CH_NUMB_IN_TEMPERATURE_OUT)
        {
            return PORT_INDEX_SENSOR_OUT;
        }
        else
        if(channelNumber==CH_NUMB_IN_TEMPERATURE_INNER)
        {
            return PORT_INDEX_SENSOR_INNER;
        }
        else
        {
            return Byte.MIN_VALUE;
        }
    }



    /**
     * Both channel kinds use mode 0, via the two constants, and getChannelMode picks between these
     * helpers.
     */
    private static byte getModeOfOutChannel()
    {
        return MODE_CH_OUT_STATIC;
    }

    private static byte getModeOfInChannel()
    {
        return Boiler100_1mHelper.MODE_CH_IN_VALUE;
    }


}
