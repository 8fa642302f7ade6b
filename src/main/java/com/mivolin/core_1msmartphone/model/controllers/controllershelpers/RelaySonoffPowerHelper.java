/*
 * Describes a metered relay device to the rest of the app as a singleton profile. The device has
 * one discrete output (channel 0), a button input, instant power, voltage and amperage readings,
 * an energy total spread over channels 5 and 6, and up to three sensor channels. Framework code
 * asks it which command and state keys each channel offers, which modes exist, how to turn raw
 * values into UI text and back, and how to build statistics rows and speech tags. The model-to-UI
 * conversions merge the two energy words into channel 5, and the UI-to-model and sending
 * conversions split them again.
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
 * Methods compute their answers from constants and their arguments and never write a field, so one
 * shared instance can serve every device of this kind.
 */
public class RelaySonoffPowerHelper extends ControllerHelperBase {

    private static final String TAG = "1m_cRelaySonoffPowerHelper";
    /**
     * Prefix for the MivoLinLogWriter entries written when one of the channel value conversions
     * throws.
     */
    private static final String TAG_LOG = "cRelaySonoffPowerHelper ";

    /**
     * Built once in the constructor from getPorts(), which returns an empty list here, and handed
     * out unchanged by getPortHelper().
     */
    private PortHelper mPortHelper;
    /**
     * PARAM_NUMB_STATISTICS is declared further down, but it is a compile-time constant, so its
     * value 5 is already in place when this instance initializer runs.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Created lazily by getInstance(). The constructor is private, so that method is the only way
     * to get an instance.
     */
    private static RelaySonoffPowerHelper instance;

    private static final int PARAM_NUMB_STATISTICS = 5;

    // Параметры

    // Выходной канал 1
    public static final int CH_NUMB_OUT = 0;

	// Входные каналы
	public static final int CH_NUMB_IN_BUTTON = 1; // кнопка
	public static final int CH_NUMB_IN_CURRENT_POWER = 2; // мгновенная мощность (в ваттах)
    public static final int CH_NUMB_IN_VOLTAGE = 3; // напряжение сети (в вольтах)
    public static final int CH_NUMB_IN_AMPERAGE = 4; // сила тока (в амперах)
    /**
     * Two parts of one energy total that the device reports over two channels. The UI conversions
     * below merge them into this slot, and the model and sending conversions split them back into
     * channels 5 and 6.
     */
    public static final int CH_NUMB_IN_TOTAL_POWER_SMALL_WORD = 5; // выработано энергии (в КВт*ч)
    public static final int CH_NUMB_IN_TOTAL_POWER_BIG_WORD = 6; // выработано энергии (в КВт*ч)
	/**
	 * Sensor channels 7, 8 and 9 map to sensor indexes 1, 2 and 3 in both
	 * getChannelIndexOfSensorByChannelNumber and getSensorsIndexesByChannelsNumbers, so the two
	 * must be kept in step.
	 */
	public static final int CH_NUMB_SENSOR1 = 7; // датчик 1
	public static final int CH_NUMB_SENSOR2 = 8; // датчик 2
	public static final int CH_NUMB_SENSOR3 = 9; // датчик 3

    /**
     * Returned by getNumberOfComplexVirtualChannel. No per-channel switch in this class has a case
     * for it, so conversions, command lookups and state lookups give their empty or default result
     * for channel 10.
     */
    public static final int CH_NUMB_VIRTUAL = 10;

	/**
	 * Reads the relay mode parameter (number 0) from the device and reduces it through
	 * getModeCode(int). A device that lacks that parameter gets mode 0 rather than an exception.
	 */
	public byte getModeCode(NetworkDevice controller)
	{
		ControllersParameter param_display_mode =
				ControllersParametersHelper.getParamByNumber(
						PARAM_NUMB_RELAY_MODE_TYPE,
						controller.getParameters());

		if(param_display_mode == null)
			return 0;

		return getModeCode(param_display_mode.getValue());
	}

	// Значения дискретного выходного канала

	public static final byte MODE_CH_OUT_STATIC = 0;
	/**
	 * Output modes follow the channel's impulse flag: getModeOfOutChannel returns 1 for an impulse
	 * channel and 0 for a static one.
	 */
	public static final byte MODE_CH_OUT_IMPULSE = 1;

	// Значения дискретного входного канала

	public static final byte MODE_CH_IN_VALUE = 0;
	public static final byte MODE_CH_IN_LINKED_TO_OUT = 1;
	/**
	 * Has the same value 0 as MODE_CH_IN_VALUE, so a stored 0 cannot tell the two apart.
	 */
	public static final byte MODE_CH_IN_UNLINKED = 0;

    //...................................................................................

    public static synchronized RelaySonoffPowerHelper getInstance()
    {
        // The whole method is synchronized, so two threads making the first call at the same time
        // cannot both see null and create two instances.
        if(instance == null)
        {
            instance = new RelaySonoffPowerHelper();
        }
        return instance;
    }

    //...................................................................................

    private RelaySonoffPowerHelper()
    {
        // getPorts() returns a new empty list, so the port helper starts with no ports. The
        // remaining eight arguments are constants: four Integer.MIN_VALUE followed by four zeros.
        mPortHelper = new PortHelper(
                getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,
                0,
                0,
                0
                );
    }

    //...................................................................................

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

	/**
	 * Negative numbers from -1 to -5 are channel-name parameters, and numbers 0 to 4 are device
	 * parameters. This class itself reads only numbers 0 and 1, in getModeCode and
	 * updateChannelsTypeByParameters.
	 */
	public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1; // Имя выходного канала

	public static final int PARAM_NUMB_IN_BUTTON_NAME = -2; // Имя канала кнопки

	// Параметры датчиков

	public static final int PARAM_NUMB_SENSOR1_NAME = -3; // Имя канала датчика 1
	public static final int PARAM_NUMB_SENSOR2_NAME = -4; // Имя канала датчика 2
	public static final int PARAM_NUMB_SENSOR3_NAME = -5; // Имя канала датчика 3

    // i >= 0 - параметры
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;

    // Параметры меток для речи

    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON =     -101; // Речевая метка для выходного канала 1, когда его значение > 0

    /**
     * getSpeechTagsForNewChannelsValues looks up -102 when the output value is 0 and -101 for any
     * other value, and it uses that parameter's title as the tag text.
     */
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF =     -102; // Речевая метка для выходного канала 1, когда его значение = 0

    /**
     * The tag numbers -103 to -110 are not looked up by getSpeechTagsForNewChannelsValues, because
     * its switch maps only the output channel to a parameter.
     */
    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_ON =     -103; // Речевая метка для входного дискретного канала кнопки, когда его значение > 0

    public static final int PARAM_NUMB_IN_BUTTON_SPEECH_TAG_OFF =     -104; // Речевая метка для входного дискретного канала кнопки, когда его значение = 0

    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_ON =     -105; // Речевая метка для входного канала напряжения, когда его значение > 0

    public static final int PARAM_NUMB_IN_VOLTAGE_SPEECH_TAG_OFF =     -106; // Речевая метка для входного канала напряжения, когда его значение = 0

    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_ON =     -107; // Речевая метка для входного канала силы тока, когда его значение > 0

    public static final int PARAM_NUMB_IN_AMPERAGE_SPEECH_TAG_OFF =     -108; // Речевая метка для входного канала силы тока, когда его значение = 0

    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_ON =     -109; // Речевая метка для входного канала выработанной энергии, когда его значение > 0
    public static final int PARAM_NUMB_IN_TOTAL_POWER_SPEECH_TAG_OFF =     -110; // Речевая метка для входного канала выработанной энегии, когда его значение = 0

    //...........................................................

    public static boolean canUseDecimalTimeout(int controller_type)
    {
        // Gets the firmware version string for the given controller type and returns true only
        // when FirmwareHelper reports it as newer than 0.7.2.59.
        String controller_fw_version = FirmwareHelper.getFirmwareVersionAsString(controller_type);
                return (FirmwareHelper.isFirstVersionNewerThanSecond(controller_fw_version, "0.7.2.59"));
    }

    //...........................................................

    public static final byte MODE_PARAM_VALUE = 0;

    //...........................................................

    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    /**
     * Filled once when the class loads. getSensorsTypes hands out copies, but this public map
     * itself is shared by all callers.
     */
    static
    {
        // LinkedHashMap keeps insertion order, so callers that iterate see the absent entry (code
        // 15) first, followed by the sensor codes in the order added here rather than in numeric
        // order.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte) 1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte) 0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte) 2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte) 5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);

        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_MHZ19_TITLE, (byte) 9);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DSM501_TITLE, (byte) 10);
    }

    //...........................................................

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    //...................................................

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        // Makes the output channel's impulse flag follow the output type parameter. When the
        // parameter or channel 0 is missing, the channel is left as it is.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if(param == null)
            return;

        // isImpulseByType decides from the parameter value alone, and the resulting flag is
        // written only onto channel 0.
        boolean param_type_is_impulse = ChannelsHelper.isImpulseByType(param.getValue());
        Channel ch_0 = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if(ch_0 != null)
            ChannelsHelper.setChannelImpulse(ch_0, param_type_is_impulse);
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfChannels()
    {
        // Union of every key that any channel of this device may offer. OutStop is listed here,
        // although the per-channel method below adds it only for impulse outputs.
        LinkedHashSet<String> str_cmd_keys = new LinkedHashSet<>();
        str_cmd_keys.add(ChannelCommandType.OutOn.toString());
        str_cmd_keys.add(ChannelCommandType.OutOff.toString());
        str_cmd_keys.add(ChannelCommandType.OutStop.toString());
        str_cmd_keys.add(ChannelCommandType.InActive.toString());
        str_cmd_keys.add(ChannelCommandType.InInactive.toString());
        str_cmd_keys.add(ChannelCommandType.InValue.toString());
        str_cmd_keys.add(ChannelCommandType.DiscreteInverse.toString());

        return str_cmd_keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {

        // A null channel gives an empty set rather than an exception.
        if(channel == null)
            return new LinkedHashSet<>();

        // The button offers only InValue. It is checked before the type test below, so its stored
        // channel type does not matter.
        if(channel.getNumber() == CH_NUMB_IN_BUTTON)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        LinkedHashSet<String> str_cmd_keys = new LinkedHashSet<>();


        // Other channels are split by their stored type: input types get the active and inactive
        // keys, and every other type gets the three output keys.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            str_cmd_keys.add(ChannelCommandType.InActive.toString());
            str_cmd_keys.add(ChannelCommandType.InInactive.toString());
        }
        else
        {
            str_cmd_keys.add(ChannelCommandType.OutOn.toString());
            str_cmd_keys.add(ChannelCommandType.OutOff.toString());
            str_cmd_keys.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return str_cmd_keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if(selectedChannel == null)
            return new LinkedHashSet<>();

        if(selectedChannel.getNumber() == CH_NUMB_IN_BUTTON)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        LinkedHashSet<String> str_cmd_keys = new LinkedHashSet<>();

        // Chosen by channel number rather than by type, and neither mode argument is read. The
        // high energy word (6), the virtual channel and any unknown number fall through to an
        // empty set.
        switch(selectedChannel.getNumber())
        {
            case  CH_NUMB_OUT:

                str_cmd_keys.add(ChannelCommandType.OutOn.toString());
                str_cmd_keys.add(ChannelCommandType.OutOff.toString());
                str_cmd_keys.add(ChannelCommandType.DiscreteInverse.toString());

                break;

            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:

                str_cmd_keys.add(ChannelCommandType.InValue.toString());

                break;
        }

        return str_cmd_keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfControllerChannelByControllerTypeAndMode(
            int controllerMode,
            Channel channel,
            Collection<ControllersParameter> params)
    {

        // channel is not checked for null here, unlike in the overloads above.
        if(channel.getNumber() == CH_NUMB_IN_BUTTON)
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));

        LinkedHashSet<String> str_cmd_keys = new LinkedHashSet<>();
        // Every channel except the button gets OutOn and DiscreteInverse, plus OutStop instead of
        // OutOff when the channel is impulse. For example, an impulse output yields OutOn,
        // OutStop, DiscreteInverse in that order.
        str_cmd_keys.add(ChannelCommandType.OutOn.toString());

        if(channel.getIsImpulse())
        {
            str_cmd_keys.add(ChannelCommandType.OutStop.toString());
        }
        else
        {
            str_cmd_keys.add(ChannelCommandType.OutOff.toString());
        }

        str_cmd_keys.add(ChannelCommandType.DiscreteInverse.toString());

        return str_cmd_keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfController()
    {
        // No controller-level commands, states or modes are defined for this device, so these
        // controller overrides return empty sets or empty strings.
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfControllerByMode(int controller_mode_code)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        // Ignores paramMode and delegates to getCommandsKeysOfParameter, which returns an empty
        // set, so the result is always empty.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    //...................................................

    @Override
    public Set<Byte>
    getModes()
    {
        return new HashSet<>();
    }

    //...................................................

    @Override
    public Set<String>
    getCommandsKeysOfParameters()
    {
        Set<String> str_cmd_keys = new HashSet<>();
        // OutSetValue is the only parameter command key. It is also the only key that
        // canUserSetValueOfThisCommandForControllerParam accepts.
        str_cmd_keys.add(ChannelCommandType.OutSetValue.toString());

        return str_cmd_keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<Byte>
    getAllChannelModes(int controllerMode, int channelNumber)
    {
        // The button (1), the high energy word (6) and the virtual channel (10) are neither the
        // output nor a measured input here, so they get an empty set of modes.
        if(isOutChannel(channelNumber))
            return getOutChannelsModes();

        if(isInChannel(channelNumber))
            return getInChannelsModes();

        return new LinkedHashSet<>();
    }

    //...................................................

    private static LinkedHashSet<Byte>
    getOutChannelsModes()
    {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);

        return modes;
    }

    //...................................................

    private static LinkedHashSet<Byte>
    getInChannelsModes()
    {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        modes.add(MODE_CH_IN_VALUE);
        modes.add(MODE_CH_IN_LINKED_TO_OUT);

        return modes;
    }

    //...................................................

    @Override
    public LinkedHashSet<Byte>
    getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // Measured inputs always report MODE_CH_IN_VALUE. Every other number, the button included,
        // goes to the impulse-flag check. A null channel throws a NullPointerException.
        if(isInChannel(channel.getNumber()))
            return getModeOfInChannel();

        return getModeOfOutChannel(channel);
    }

    private static byte getModeOfInChannel()
    {
        return MODE_CH_IN_VALUE;

    }

    private static byte getModeOfOutChannel(Channel ch_conf)
    {
        return (ch_conf.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC);
    }

    /**
     * Channel 0 is the only output. The measured inputs are listed in isInChannel further down.
     */
    private static boolean isOutChannel(int channel_numb)
	{
		return (channel_numb == CH_NUMB_OUT);
	}

    //...................................................

    @Override
    public LinkedHashSet<Integer>
    getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        // Channels offered for scenario conditions: the output, the button and the three instant
        // readings are always included, and the energy words never are. For example, a sensor type
        // with a second channel but no third adds channels 7 and 8.
        LinkedHashSet<Integer> channels_numbers = new LinkedHashSet<>();
        channels_numbers.add(CH_NUMB_OUT);
        channels_numbers.add(CH_NUMB_IN_BUTTON);
        channels_numbers.add(CH_NUMB_IN_CURRENT_POWER);
        channels_numbers.add(CH_NUMB_IN_VOLTAGE);
        channels_numbers.add(CH_NUMB_IN_AMPERAGE);

        // Channels 8 and 9 are tested only inside this check, so when no sensor is present none of
        // channels 7, 8 or 9 appear.
        if(ModeSensorHelper.isSensorPresent(params))
        {
            channels_numbers.add(CH_NUMB_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType((params)))
            {
                channels_numbers.add(CH_NUMB_SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorType((params)))
            {
                channels_numbers.add(CH_NUMB_SENSOR3);
            }
        }

        return channels_numbers;
    }

    //...................................................

    @Override
    public LinkedHashSet<Integer>
    getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // Channel 0 is returned as the only output and control channel, whatever the mode or the
        // given collections hold.
        LinkedHashSet<Integer> out_channels_nums = new LinkedHashSet<>();
        out_channels_nums.add(CH_NUMB_OUT);
        return out_channels_nums;
    }

    //...................................................

    @Override
    public Set<Integer>
    getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> cntrl_channels_nums = new LinkedHashSet<>();
        cntrl_channels_nums.add(CH_NUMB_OUT);
        return cntrl_channels_nums;
    }

    //...................................................

    @Override
    public Set<Integer>
    getControlParametersNumbers(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public Set<Integer>
    getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<Integer>
    getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Users may type a value only for the InValue channel command. A null commandKey throws,
        // because equals is called on it.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    //...................................................

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }

    //...................................................

    @Override
    public boolean
    canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    //...................................................

    @Override
    public Map<Integer, Integer>
    getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        // No controller command maps to channel values, so a new empty map is returned.
        Map<Integer, Integer> ch_values = new HashMap<>();
        return ch_values;
    }

    //...................................................

    @Override
    public int
    getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getStatesOfAllModes()
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode,
            int channelNumber,
            byte channelMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params)
    {
        // The channel mode does not change which states exist, so this forwards to the mode-only
        // variant.
        return getStatesKeysOfChannelByControllerMode(
                controllerMode,
                channelNumber,
                channels,
                params);
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getStatesKeysOfChannelByControllerMode(
            int controllerMode,
            int channelNumber,
            Collection<Channel> channels,
            Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> states_keys = new LinkedHashSet<>();
        // The button (1), the high energy word (6) and the virtual channel produce no state keys.
        // Sensor channels need a sensor to be present according to the mode value, and sensors 2
        // and 3 also need the sensor type to provide that channel.
        switch(channelNumber)
        {
            case RelaySonoffPowerHelper.CH_NUMB_OUT:
                states_keys.add(ChannelState.OutOn.getKey());
                states_keys.add(ChannelState.OutOff.getKey());

                break;
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                states_keys.add(ChannelState.InValue.getKey());
                break;
            case CH_NUMB_SENSOR1:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                {
                    states_keys.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_SENSOR2:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                {
                    if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                    {
                        states_keys.add(ChannelState.InValue.getKey());
                    }
                }
                break;
            case CH_NUMB_SENSOR3:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                {
                    if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                    {
                        states_keys.add(ChannelState.InValue.getKey());
                    }
                }
                break;
        }

        return states_keys;
    }

    //...................................................

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        // No controller-level states exist, so the mappings between state keys and command keys
        // both return an empty string.
        return "";
    }

    //...................................................

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    //...................................................

    @Override
    public int
    getChannelValueByCommandKeyAndControllerValue(
            int controllerMode,
            int channelNumber,
            String commandKey,
            int channelValue)
    {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        // OutSetValue passes the value through. On gives 1, and both Off and Stop give 0.
        // Integer.MIN_VALUE marks a key with no channel value. A null commandKey throws.
        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public int
    getChannelValueByCommandKeyAndChannelValue(
            int controllerMode,
            int channelNumber,
            String commandKey,
            int channelValue)
    {
        // Returns the same value as getChannelValueByCommandKeyAndControllerValue for the same key
        // and value. Neither method reads the mode or the channel number.
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
            return channelValue;
        if(commandKey.equals(ChannelCommandType.OutOn.toString()))
            return 1;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
            return 0;
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
            return 0;

        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public String getCommandKeyOfControllerByChannelsValues(
            int controllerMode,
            Map<Integer, Integer>  channelsValues)
    {
        return "";
    }

    //...................................................

    @Override
    public String
    getCommandKeyByParamValue(
            int controllerMode,
            int paramNumber,
            int paramValue)
    {
        return "";
    }

    //...................................................

    @Override
    public int
    getControllerCommandValueByCommandKeyAndChannelsValues(
            int controllerMode,
            String commandKey,
            Map<Integer, Integer>  channelsValues)
    {
        // Integer.MIN_VALUE is the result throughout this class when an integer lookup has nothing
        // to return.
        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public Map<Integer, Boolean>
    getSignedByChannelsNumbers(int controllerMode)
    {
        // Sensor channels 7 to 9 are marked signed so they can carry negative values. The output,
        // the electrical readings and both energy words are unsigned, and the button has no entry
        // at all.
        Map<Integer, Boolean> sign_values = new HashMap<>();

        sign_values.put(CH_NUMB_OUT, false);
        sign_values.put(CH_NUMB_IN_VOLTAGE, false);
        sign_values.put(CH_NUMB_IN_AMPERAGE, false);
        sign_values.put(CH_NUMB_IN_CURRENT_POWER, false);
        sign_values.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, false);
        sign_values.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, false);
        sign_values.put(CH_NUMB_SENSOR1, true);
        sign_values.put(CH_NUMB_SENSOR2, true);
        sign_values.put(CH_NUMB_SENSOR3, true);

        return sign_values;
    }

    //...................................................

    @Override
    public boolean
    isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        // The output and the button are the two-state channels. isSmoothChangingValueOfChannel
        // returns the exact opposite for every channel number.
        return ((channelNumber == CH_NUMB_OUT) || (channelNumber == CH_NUMB_IN_BUTTON));
    }

    //...................................................

    @Override
    public boolean
    isSmoothChangingValueOfChannel(int controller_mode_code, int ch_numb)
    {
        return ((ch_numb != CH_NUMB_OUT) && (ch_numb != CH_NUMB_IN_BUTTON));
    }

    //...................................................

    @Override
    public boolean
    isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    //...................................................

    @Override
    public LinkedHashMap<Integer,Integer>convertChannelsValuesFromModelForUi(int controller_mode_code, Map<Integer, Integer> controller_ch_values)
    {
        // LinkedHashMap keeps insertion order, so the UI receives the output, then the readings,
        // the energy and the sensors, whatever order the input map has.
        LinkedHashMap<Integer, Integer> values_for_ui = new LinkedHashMap<>();

        try {
            // Each entry is copied only when present. The button (1) is never copied, so it is
            // absent from the result.
            if (controller_ch_values.get(CH_NUMB_OUT) != null)
                values_for_ui.put(CH_NUMB_OUT, controller_ch_values.get(CH_NUMB_OUT));
            if (controller_ch_values.get(CH_NUMB_IN_CURRENT_POWER) != null)
                values_for_ui.put(CH_NUMB_IN_CURRENT_POWER, controller_ch_values.get(CH_NUMB_IN_CURRENT_POWER));
            if (controller_ch_values.get(CH_NUMB_IN_VOLTAGE) != null)
                values_for_ui.put(CH_NUMB_IN_VOLTAGE, controller_ch_values.get(CH_NUMB_IN_VOLTAGE));
            if (controller_ch_values.get(CH_NUMB_IN_AMPERAGE) != null)
                values_for_ui.put(CH_NUMB_IN_AMPERAGE, controller_ch_values.get(CH_NUMB_IN_AMPERAGE));
            // Energy is added only when both words are present. If either word is missing, neither
            // channel 5 nor channel 6 appears in the result.
            if((controller_ch_values.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) && (controller_ch_values.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null))
            {
                int small_word = controller_ch_values.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                int big_word = controller_ch_values.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
                // The merged total replaces the low word in slot 5, while channel 6 keeps the high
                // word as received. Widening to long and casting back to int leaves the total
                // unchanged, because the statistics method below assigns the helper's result
                // straight to an int.
                long value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(small_word, big_word, false);
                values_for_ui.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, (int)value);
                values_for_ui.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, controller_ch_values.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }
            if (controller_ch_values.get(CH_NUMB_SENSOR1) != null)
                values_for_ui.put(CH_NUMB_SENSOR1, controller_ch_values.get(CH_NUMB_SENSOR1));
            if (controller_ch_values.get(CH_NUMB_SENSOR2) != null)
                values_for_ui.put(CH_NUMB_SENSOR2, controller_ch_values.get(CH_NUMB_SENSOR2));
            if (controller_ch_values.get(CH_NUMB_SENSOR3) != null)
                values_for_ui.put(CH_NUMB_SENSOR3, controller_ch_values.get(CH_NUMB_SENSOR3));
        } catch (Exception e) {
            // Any exception, for example from a null input map, is logged, and the entries copied
            // before it are still returned.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() Exception = " + e);
        }

        return values_for_ui;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {

        // Applies the same rules as convertChannelsValuesFromModelForUi, including the energy
        // merge into slot 5, to values received from the device.
        LinkedHashMap<Integer, Integer> values_for_ui = new LinkedHashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null)
                values_for_ui.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null)
                values_for_ui.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null)
                values_for_ui.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null)
                values_for_ui.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            if((channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null) && (channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD) != null))
            {
                int small_word = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                int big_word = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
                long value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(small_word, big_word, false);
                values_for_ui.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, (int)value);
                values_for_ui.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD));
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null)
                values_for_ui.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            if (channelsValues.get(CH_NUMB_SENSOR2) != null)
                values_for_ui.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            if (channelsValues.get(CH_NUMB_SENSOR3) != null)
                values_for_ui.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertReceivedChannelsValues() Exception = " + e);
        }

        return values_for_ui;
    }

    //...................................................

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Reverses the UI conversion: the merged energy total that the UI keeps in slot 5 is split
        // back into channels 5 and 6 here.
        Map<Integer, Integer> controller_ch_values = new HashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null)
                controller_ch_values.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null)
                controller_ch_values.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null)
                controller_ch_values.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null)
                controller_ch_values.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            // Only slot 5 is read, and any channel 6 entry in the input is replaced by the split
            // result. For example, {0:1, 5:T} becomes {0:1, 5:small word of T, 6:big word of T},
            // with both words computed by ChannelsHelper.
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null)
            {
                // The value is widened to long and then cast back to int, so it reaches the split
                // unchanged.
                long long_long_value = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                controller_ch_values.putAll(convertTotalPowerValueAsValuesOfTwoChannels((int) long_long_value));
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null)
                controller_ch_values.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            if (channelsValues.get(CH_NUMB_SENSOR2) != null)
                controller_ch_values.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            if (channelsValues.get(CH_NUMB_SENSOR3) != null)
                controller_ch_values.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return controller_ch_values;
    }

    //...................................................

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Builds the map sent to the device with the same rules as
        // convertChannelsValuesFromUiForModel, again leaving out the button. Like that method it
        // uses a HashMap, so entry order is not kept.
        Map<Integer, Integer> controller_ch_values = new HashMap<>();

        try {
            if (channelsValues.get(CH_NUMB_OUT) != null)
                controller_ch_values.put(CH_NUMB_OUT, channelsValues.get(CH_NUMB_OUT));
            if (channelsValues.get(CH_NUMB_IN_CURRENT_POWER) != null)
                controller_ch_values.put(CH_NUMB_IN_CURRENT_POWER, channelsValues.get(CH_NUMB_IN_CURRENT_POWER));
            if (channelsValues.get(CH_NUMB_IN_VOLTAGE) != null)
                controller_ch_values.put(CH_NUMB_IN_VOLTAGE, channelsValues.get(CH_NUMB_IN_VOLTAGE));
            if (channelsValues.get(CH_NUMB_IN_AMPERAGE) != null)
                controller_ch_values.put(CH_NUMB_IN_AMPERAGE, channelsValues.get(CH_NUMB_IN_AMPERAGE));
            if(channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) != null)
            {
                long total_power_like_long_long = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                controller_ch_values.putAll(convertTotalPowerValueAsValuesOfTwoChannels((int) total_power_like_long_long));
            }
            if (channelsValues.get(CH_NUMB_SENSOR1) != null)
                controller_ch_values.put(CH_NUMB_SENSOR1, channelsValues.get(CH_NUMB_SENSOR1));
            if (channelsValues.get(CH_NUMB_SENSOR2) != null)
                controller_ch_values.put(CH_NUMB_SENSOR2, channelsValues.get(CH_NUMB_SENSOR2));
            if (channelsValues.get(CH_NUMB_SENSOR3) != null)
                controller_ch_values.put(CH_NUMB_SENSOR3, channelsValues.get(CH_NUMB_SENSOR3));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromUiForModel() Exception = " + e);
        }

        return controller_ch_values;
    }

    /**
     * Counterpart to the energy merge in the UI conversions. The int is widened to long for the
     * ChannelsHelper word getters, and the two results are keyed to channels 5 and 6.
     */
    private static Map<Integer, Integer> convertTotalPowerValueAsValuesOfTwoChannels(int total_power_value)
    {
        long value = total_power_value;
        int small_word = ChannelsHelper.getSmallWordOfValue(value);
        int big_word = ChannelsHelper.getBigWordOfValue(value);

        Map<Integer, Integer> channel_values_map = new HashMap<>();
        channel_values_map.put(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, small_word);
        channel_values_map.put(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, big_word);

        return channel_values_map;
    }

    //...................................................

    @Override
    public LinkedHashMap<Integer,Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        // Parameters need no translation, so the map is copied as is, keeping the input map's
        // iteration order.
        LinkedHashMap<Integer, Integer> values_for_ui = new LinkedHashMap<>(paramsValues);
        return values_for_ui;
    }

    //...................................................

    @Override
    public Map<Integer,Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues)
    {
        // A new HashMap is built, so adding or removing entries in the result does not change the
        // caller's map.
        Map<Integer, Integer> controller_params_values = new HashMap<>(paramsValues);
        return controller_params_values;
    }

    //...................................................

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        // This device uses no parameter masks, so every mask method returns an empty string,
        // Integer.MIN_VALUE, false or an empty set.
        return "";
    }

    //...................................................

    @Override
    public String
    getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    //...................................................

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    //...................................................

    @Override
    public String
    getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return new LinkedHashSet<>();
    }

    //...................................................

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        // Every parameter gets -1, because this device defines no parameter modes.
        return -1;
    }

    //...................................................

    @Override
    public ControllersParameter
    getParamDisplayMode(Collection<ControllersParameter> params)
    {
        // No display-mode parameter is reported, so callers always receive null.
        return null;
    }

    //...................................................

    @Override
    public String getParamMea(byte param_mode_code, int param_numb)
    {
        return "";
    }

    //...................................................

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    //...................................................

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        // Both directions pass the same factor 1 to ControllersParametersHelper, which keeps
        // parameter text and model values paired.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    //...................................................

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    //...................................................

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        String str_value = "";
        // Each reading uses a fixed factor and digit count: power 10.0 with 1 digit, voltage and
        // amperage 100.0 with 2, energy 1000.0 with 3. convertChannelValueFromUiToModel passes the
        // same factors, so changing one side alone makes the two directions disagree.
        switch(channelNumber)
        {
            case CH_NUMB_OUT:
                // The output is formatted with the discrete-channel formatter instead of a scaled
                // number.
                str_value = ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                str_value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                str_value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0f, 1);
                break;
            case CH_NUMB_IN_VOLTAGE:
                str_value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0f, 2);
                break;
            case CH_NUMB_IN_AMPERAGE:
                str_value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 100.0f, 2);
                break;
            // This case receives the merged energy total produced by the UI conversions. The high
            // word (channel 6) has no case and yields an empty string.
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                str_value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1000.0f, 3);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:

                // Channels 7, 8 and 9 become sensor indexes 1, 2 and 3, and ModeSensorHelper
                // combines the index with the mode to format the reading.
                byte sensor_channel_numb = getChannelIndexOfSensorByChannelNumber(channelNumber);

                // -10000 means no data from the sensor
                if(channelValue == -10000)
                    str_value = RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
                else
                    str_value = ModeSensorHelper.convertValueForUi(controllerMode, sensor_channel_numb, channelValue);
                break;
        }
        return str_value;
    }

    //...................................................

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        // -1 is returned for channel numbers that have no case, such as 6 or 10.
        int ch_value_int = -1;
        switch(channelNumber)
        {
            case CH_NUMB_OUT:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
                break;
            case CH_NUMB_IN_BUTTON:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
                break;
            case CH_NUMB_IN_CURRENT_POWER:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10.0f);
                break;
            case CH_NUMB_IN_VOLTAGE:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100.0f);
                break;
            case CH_NUMB_IN_AMPERAGE:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 100.0f);
                break;
            case CH_NUMB_IN_TOTAL_POWER_SMALL_WORD:
                ch_value_int = ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1000.0f);
                break;
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:

                // Sensor text is parsed by ModeSensorHelper with the same index and mode that the
                // display direction uses.
                byte sensor_channel_numb = getChannelIndexOfSensorByChannelNumber(channelNumber);
                ch_value_int = ModeSensorHelper.convertValueForModel(controllerMode, sensor_channel_numb, channelValue);
                break;
        }
        return ch_value_int;
    }

    //...................................................

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controller_mode_code)
    {
        return true;
    }

    //...................................................

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    //...................................................

    @Override
    public Map<String, String>
    getCommandTitles(String ch_command_key, String controller_state_key, ArrayList<String> state_titles, int controller_mode_code)
    {
        // Builds a map from command key to title, using the commands that ChannelCommandsManager
        // lists for this channel key and state key.
        Map<String, String> cmd_states_titles = new HashMap<>();
        Set<ChannelCommand_v2> cmds = ChannelCommandsManager.getInstance().getCommandsOfChannel(ch_command_key, controller_state_key);
        for(ChannelCommand_v2 cmd : cmds)
        {
            // Stop and inverse commands always get their fixed type names, whatever state_titles
            // holds.
            if(cmd.getType() == ChannelCommandType.OutStop)
            {
                cmd_states_titles.put(cmd.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if(cmd.getType() == ChannelCommandType.DiscreteInverse)
            {
                cmd_states_titles.put(cmd.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two state titles there is no second title, so OutOff and InInactive
            // commands get no entry.
            if((state_titles.size() < 2) && ((cmd.getType() == ChannelCommandType.OutOff) || (cmd.getType() == ChannelCommandType.InInactive)))
                continue;

            // Off and inactive commands take the second title, and all others take the first. For
            // example, titles [On, Off] give OutOn → On and OutOff → Off. With an empty list,
            // get(0) throws for any command other than Stop, Inverse, Off or Inactive.
            int title_numb = (((state_titles.size() > 1) && ((cmd.getType() == ChannelCommandType.OutOff) || (cmd.getType() == ChannelCommandType.InInactive))) ? 1 : 0);
            cmd_states_titles.put(cmd.getKey(), state_titles.get(title_numb));
        }

        return cmd_states_titles;
    }

    //...................................................

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    //...................................................

    @Override
    public String
    getCommandsTitleOfControllerParam(int controller_mode_code, ControllersParameter controller_param, String command_key)
    {
        return "";
    }

    //...................................................

    @Override
    public byte getModeCode(int controllerMode)
    {
        // Keeps only the low four bits of the mode byte. For example, a mode byte of 0x2F becomes
        // 0x0F, which is 15.
        return (byte)(ControllersParametersHelper.getModeByte(controllerMode) & 0x0f);
    }

    //...................................................

    @Override
    public String getModeKey(int controllerMode)
    {
        // Modes have no keys or titles for this device, so these lookups return empty strings.
        return "";
    }

    //...................................................

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    //...................................................

    @Override
    public String
    getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    //...................................................

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // The empty string remains the result for channels that are neither the button, the output
        // nor a measured input, such as the high energy word.
        String key_command = "";

        if(channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelCommandType.InValue.toString();
        }

        if(isOutChannel(channelNumber))
        {
            Channel ch_conf = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // Without a configuration for channel 0 the impulse flag cannot be read, so OutOff is
            // returned whatever the value is.
            if(ch_conf == null)
                return ChannelCommandType.OutOff.toString();

            if(channelValue == 0)
            {
                // Zero means OutStop for an impulse output and OutOff for a static one. Any
                // non-zero value maps to OutOn.
                key_command = (ch_conf.getIsImpulse()) ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
            }
            else
            {
                key_command = ChannelCommandType.OutOn.toString();
            }
        }
        else if(isInChannel(channelNumber))
        {
            key_command = ChannelCommandType.InValue.toString();
        }

        return key_command;
    }

    //...................................................

    @Override
    public int
    getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    //...................................................

    @Override
    public boolean
    needSumChannelValue(int controller_mode_code, String ch_command_key, int channel_numb)
    {
        return false;
    }

    //...................................................

    private String getMeaByChannelNumber(int channel_numb, byte sensor_type)
    {
        // Gives the unit label for statistics rows. The output, the button and the high energy
        // word get an empty string, and sensor_type is read only for sensor channels.
        String mea = "";

        switch(channel_numb)
        {
            case CH_NUMB_IN_CURRENT_POWER:
                // Labels come from Android string resources through AppCore's context, so they
                // follow the app's locale.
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
                mea = getMeaByChannelNumber_Sensor(channel_numb, sensor_type);
                break;
        }

        return mea;
    }

    //...................................................

    private String getMeaByChannelNumber_Sensor(int channel_numb, byte sensor_type)
    {
        // Converts the channel number to sensor index 1 to 3 before asking ModeSensorHelper, the
        // same index used when formatting sensor values.
        return ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channel_numb), sensor_type);
    }

    //...................................................

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }

    //...................................................

    @Override
    public boolean
    isChannelsGroupsData()
    {
        return false;
    }

    //...................................................

    @Override
    public ArrayList<StatisticsEntityDataUi>
    getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands)
    {

        // Produces one statistics row for each output channel in channelsValues. Channel 0 is the
        // only output, so the list has at most one row.
        ArrayList<StatisticsEntityDataUi> statistics_entity_data_list = new ArrayList<>();
        for(Integer ch_numb : channelsValues.keySet())
        {
            // Null keys, non-output channels, null values and channels missing from the
            // configuration are all skipped without adding a row.
            if((ch_numb == null) || (!isOutChannel(ch_numb)))
                continue;

            Integer ch_value = channelsValues.get(ch_numb);
            if(ch_value == null)
                continue;

            Channel ch_conf = ChannelsHelper.getChannelByNumb(channels, ch_numb);
            if(ch_conf == null)
                continue;

            // The key built here, which includes the mode, selects the command set in commands
            // that is searched for the row's alias.
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_conf, mode);

            String additional_value_str = "";
            // When ChannelsHelper classes the value as a countdown timer, the timer text is
            // appended in parentheses after the command alias.
            if(ChannelsHelper.isChannelValueCountdownTimer(ch_value))
                additional_value_str = " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(ch_value) + ")";

            // The value is turned back into a command key by the class's own rules, so a 0 on an
            // impulse output looks up OutStop.
            String command_key = getCommandKeyByChannelValue(mode, ch_numb, ch_value, channels);

            ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), command_key);

            // When no command is found, the row keeps only the timer suffix, or an empty value if
            // there is no timer.
            String entity_value = (cmd == null) ? "" : cmd.getAlias();
            entity_value += additional_value_str;
            String entity_name = ch_conf.getName();
            // Output rows carry an empty third field, whereas input rows put the unit label there.
            String entity_uid = "";

            statistics_entity_data_list.add(new StatisticsEntityDataUi(entity_name, entity_value, entity_uid, ch_numb));
        }

        return statistics_entity_data_list;
    }

    //...................................................

    @Override
    public ArrayList<StatisticsEntityDataUi>
    getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands)
    {

        // Each key of the sparse array that is a measured input or the button yields one row. The
        // output, the high energy word and the virtual channel are skipped.
        ArrayList<StatisticsEntityDataUi> statistics_entity_data_list = new ArrayList<>();

        for(int i = 0; i < channelsValues.size(); i++)
        {
            int ch_numb = channelsValues.keyAt(i);

            if(!(isInChannel(ch_numb) || (ch_numb == CH_NUMB_IN_BUTTON)))
                continue;

            int ch_value = -1;
            // The energy row merges both words. SparseIntArray.get returns 0 for a missing key, so
            // an absent high word counts as 0.
            if(ch_numb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
            {
                int small_word = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
                int big_word = channelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
                ch_value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(small_word, big_word, false);
            }
            else
            {
                ch_value = channelsValues.get(ch_numb);
            }

            // The button is formatted directly with factor 1 and no digits, the same as its case
            // in convertChannelValueFromModelToUi.
            String entity_value = (ch_numb == CH_NUMB_IN_BUTTON) ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(ch_value, 1.0f, 0) : convertChannelValueFromModelToUi(mode, ch_numb, ch_value);

            String entity_name = "";

            // The energy row takes its name from a string resource rather than from a channel
            // configuration.
            if(ch_numb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD)
            {
                entity_name = AppCore.getContext().getString(R.string.controllers_channel_consumption);
            }
            else
            {
                Channel ch_conf = ChannelsHelper.getChannelByNumb(channels, ch_numb);
                if(ch_numb == CH_NUMB_IN_BUTTON)
                {
                    entity_name = AppCore.getContext().getString(R.string.unit_button);
                }
                else if(ch_conf == null)
                {
                    entity_name = "";
                }
                else
                {
                    entity_name = ch_conf.getName();
                }
            }

            // The unit label fills the row's third field, and mode is passed through as the sensor
            // type.
            String entity_uid = getMeaByChannelNumber(ch_numb, mode);

            statistics_entity_data_list.add(new StatisticsEntityDataUi(entity_name, entity_value, entity_uid, ch_numb));
        }

        return statistics_entity_data_list;
    }

    //...................................................

    @Override
    public boolean
    verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    //...................................................

    @Override
    public boolean
    updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    //...................................................

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        // Returns the one command to offer for the channel. Inputs get none; a static output gets
        // OutOff when its current value is non-zero and OutOn when it is zero; an impulse output
        // always gets OutOn.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType()))
            return "";

        if(!ChannelsHelper.isImpulseByType(channel.getChannelType()))
        {
            int ch_value_int = ChannelsHelper.getChannelValueAsInteger(channel);
            if(ch_value_int != 0)
                return ChannelCommandType.OutOff.toString();

            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOn.toString();
    }

    //...................................................

    @Override
    public ArrayList<String>
    getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        // Walks the new values in insertion order and collects the title of the matching
        // speech-tag parameter for each one. Only the output channel has a mapping.
        ArrayList<String> speech_tags = new ArrayList<>();
        for(int ch_numb : channelsValues.keySet())
        {
            // Integer.MIN_VALUE stays as the parameter number for every other channel, and a tag
            // is added only when getParamByNumber finds a parameter.
            int param_numb = Integer.MIN_VALUE;
            switch(ch_numb)
            {
                case CH_NUMB_OUT:
                    // For example, value 1 looks up parameter -101 and value 0 looks up -102. A
                    // null output value is unboxed in the comparison and throws.
                    param_numb = ((channelsValues.get(ch_numb) == 0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON);
                    break;
            }

            ControllersParameter param_speech_tag = ControllersParametersHelper.getParamByNumber(param_numb, params);
            if(param_speech_tag != null)
                speech_tags.add(param_speech_tag.getTitle());
        }

        return speech_tags;
    }

    @Override
    public int getChannelValueBySmallAndBigWordsIfNecessary(int controllerMode, int channelNumber, SparseIntArray responseChannelsValues)
    {
        // Non-energy channels are read directly, with VALUE_UNDEFINED when the response lacks
        // them.
        if((channelNumber != CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) && (channelNumber != CH_NUMB_IN_TOTAL_POWER_BIG_WORD))
            return responseChannelsValues.get(channelNumber, ChannelsHelper.VALUE_UNDEFINED);

        // For either energy channel the merged total is returned, and a missing word counts as 0.
        // So asking for channel 6 gives the same result as asking for channel 5.
        int small_word = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD, 0);
        int big_word = responseChannelsValues.get(CH_NUMB_IN_TOTAL_POWER_BIG_WORD, 0);
        long value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(small_word, big_word, false);
        return (int)value;
    }

    //...................................................

    @Override
    public boolean
    isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        // Button readings must be 0 to 9, and power, voltage and amperage must not be negative:
        // voltage -5 fails and button 10 fails. Every other channel, sensors and energy included,
        // accepts any value.
        switch (channelNumber)
        {
            case CH_NUMB_IN_BUTTON:
                return ((channelValue >= 0) && (channelValue <= 9));
            case CH_NUMB_IN_CURRENT_POWER:
            case CH_NUMB_IN_VOLTAGE:
            case CH_NUMB_IN_AMPERAGE:
                return (channelValue >= 0);
            default:
                return true;
        }
    }

    //...................................................

    @Override
    public boolean
    isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        // Only button text is checked: it is parsed with factor 1 and must come out between 0 and
        // 9 inclusive.
        if(channelNumber != CH_NUMB_IN_BUTTON)
            return true;

        int value_int = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        if(((value_int < 0) || (value_int > 9)))
            return false;
        return true;
    }

    //...................................................

    @Override
    public void
    setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controller_mode_code, boolean is_impulse)
    {
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        // Collects the keys of impulse outputs. getKeysOfIndependenceOutTriggerChannels collects
        // the static outputs, so each output channel's key lands in exactly one of the two sets.
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for(Channel ch_conf : channels)
        {
            if(!isOutChannel(ch_conf.getNumber()))
                continue;

            if(!ChannelsHelper.isImpulseByType(ch_conf.getChannelType()))
                continue;

            // Keys here are built without a mode, unlike the keys for statistics rows.
            keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_conf));
        }

        return keys;
    }

    //...................................................

    @Override
    public LinkedHashSet<String>
    getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for(Channel ch_conf : channels)
        {
            if(!isOutChannel(ch_conf.getNumber()))
                continue;

            if(ChannelsHelper.isImpulseByType(ch_conf.getChannelType()))
                continue;

            keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch_conf));
        }

        return keys;
    }

    //...................................................

    private static boolean isInChannel(int channel_numb)
    {
        // The measured inputs are power, voltage, amperage, the low energy word and the three
        // sensors. The button and the high energy word are not included, so the mode, command and
        // validation lookups that use this test handle them separately or not at all.
        return ((channel_numb == CH_NUMB_IN_VOLTAGE) || (channel_numb == CH_NUMB_IN_AMPERAGE) || (channel_numb == CH_NUMB_IN_CURRENT_POWER) || (channel_numb == CH_NUMB_IN_TOTAL_POWER_SMALL_WORD) || (channel_numb == CH_NUMB_SENSOR1) || (channel_numb == CH_NUMB_SENSOR2) || (channel_numb == CH_NUMB_SENSOR3));
    }

    //...................................................

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        // Daily averages apply to the output channel only, and the mode is not read.
        return (isOutChannel(controllerMode, channelNumber));
    }

    //...................................................

    @Override
    public boolean
    isOutChannel(int controllerMode, int channelNumber)
    {
        // The mode and channel collections are ignored, because channel roles here depend only on
        // the channel number.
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

    //...................................................

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        // No energy monitors or ports are exposed, and getPorts returns a new empty list on every
        // call.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ControllerPort>
    getPorts() { return new ArrayList<>(); }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // Help info is empty for every channel and for the clock.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    @Override
    public int getChannelNumberForDefaultChart()
    {
        // The instant power channel (2) is the one charted by default.
        return RelaySonoffPowerHelper.CH_NUMB_IN_CURRENT_POWER;
    }

    //...................................................

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        // The map's insertion order lists sensor indexes 1 to 3 in channel-number order.
        LinkedHashMap<Integer, Integer> sensors = new LinkedHashMap<>();
        sensors.put(CH_NUMB_SENSOR1, 1);
        sensors.put(CH_NUMB_SENSOR2, 2);
        sensors.put(CH_NUMB_SENSOR3, 3);
        return sensors;
    }

    //...................................................

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // Returns a copy, so callers can change their map without touching the shared
        // SENSOR_TYPES.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    //...................................................

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Statistics data needs no channel adjustment for this device and is returned as given.
        return data;
    }

    //...................................................

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        switch(channelNumber)
        {
            case CH_NUMB_SENSOR1:
                return 1;
            case CH_NUMB_SENSOR2:
                return 2;
            case CH_NUMB_SENSOR3:
                return 3;
        }
        // -128, the lowest byte value, marks a channel number that is not a sensor channel.
        return -128;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // The full list, whatever the firmware version: every channel from 0 to 9, both energy
        // words included, but not the virtual channel.
        ArrayList<Integer> nums = new ArrayList<>();
        nums.add(CH_NUMB_OUT);
        nums.add(CH_NUMB_IN_BUTTON);
        nums.add(CH_NUMB_IN_CURRENT_POWER);
        nums.add(CH_NUMB_IN_VOLTAGE);
        nums.add(CH_NUMB_IN_AMPERAGE);
        nums.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        nums.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);
        nums.add(CH_NUMB_SENSOR1);
        nums.add(CH_NUMB_SENSOR2);
        nums.add(CH_NUMB_SENSOR3);

        return nums;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        // The same list trimmed to the sensor channels that the mode's sensor type provides.
        // Neither the firmware version nor params is read.
        LinkedHashSet<Integer> nums = new LinkedHashSet<>();
        nums.add(CH_NUMB_OUT);
        nums.add(CH_NUMB_IN_BUTTON);
        nums.add(CH_NUMB_IN_CURRENT_POWER);
        nums.add(CH_NUMB_IN_VOLTAGE);
        nums.add(CH_NUMB_IN_AMPERAGE);
        nums.add(CH_NUMB_IN_TOTAL_POWER_SMALL_WORD);
        nums.add(CH_NUMB_IN_TOTAL_POWER_BIG_WORD);

        // 15 - sensor is absent
        if(ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) != 15)
        {
            nums.add(CH_NUMB_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
            {
                nums.add(CH_NUMB_SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
            {
                nums.add(CH_NUMB_SENSOR3);
            }
        }

        return nums;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> nums = new ArrayList<>();
        // The relay mode parameter (number 0) is the only parameter recorded in statistics, in
        // both this method and the by-mode variant.
        nums.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return nums;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> nums = new LinkedHashSet<>();
        nums.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return nums;
    }

    //...................................................

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        // No command gives a channel a significant value here, so Integer.MIN_VALUE and -1 mean
        // there is none.
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) { return false; }
}
