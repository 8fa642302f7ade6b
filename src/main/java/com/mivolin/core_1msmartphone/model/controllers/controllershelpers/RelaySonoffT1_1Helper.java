/*
 * Supplies the device rules for a controller with one output channel (0), up to three sensor
 * channels (1 to 3), a button input (4) and a virtual channel number (5), as a lazily created
 * singleton. Callers ask it which command keys, state keys and statistics channels each channel
 * number has, how command keys map to channel values and back, and how values convert between UI
 * strings and model integers. Sensor answers come either from parameter collections or from the
 * sensor type packed into the controllerMode integer, both read through ModeSensorHelper.
 * Statistics lists are further gated by firmware checks. Most controller-level and parameter-level
 * hooks return empty sets, empty strings or Integer.MIN_VALUE, so the controller is driven through
 * its channels.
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
 * Holds no per-controller data: apart from the port and statistic helper fields, every answer is
 * computed from the channel number, the mode integer or the collections passed in, so one shared
 * instance serves all controllers of this type.
 */
public class RelaySonoffT1_1Helper extends ControllerHelperBase
{
    /**
     * Created on the first getInstance call and reused after that; the private constructor keeps
     * it the only instance.
     */
    private static RelaySonoffT1_1Helper instance;

    /**
     * Channel mode codes for the output channel: getChannelMode returns IMPULSE when the channel's
     * impulse flag is set and STATIC otherwise.
     */
    public static final byte MODE_CH_OUT_STATIC = 0;
    public static final byte MODE_CH_OUT_IMPULSE = 1;

    /**
     * Parameter numbers 0 to 4 sit beside negative numbers for channel names and speech tags, so
     * none of them collides with PARAM_NUMB_STATISTICS (5). Only OUT_TYPE and the two speech-tag
     * numbers are read in this class.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_OUT_TYPE = 1;
    public static final int PARAM_NUMB_OUT_CHANNEL_NAME = -1;
    public static final int PARAM_NUMB_OUT_DELAY_ON = 2;
    public static final int PARAM_NUMB_OUT_DELAY_OFF = 3;
    public static final int PARAM_NUMB_OUT_INIT_VALUE = 4;
    public static final int PARAM_NUMB_SENSOR1_NAME = -2;
    public static final int PARAM_NUMB_SENSOR2_NAME = -3;
    public static final int PARAM_NUMB_SENSOR3_NAME = -4;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_ON = -101;
    public static final int PARAM_NUMB_OUT_SPEECH_TAG_OFF = -102;

    /**
     * Channel numbers used throughout: isOutChannel matches only 0, isInChannel and
     * isSensorChannel match 1 to 3, and the button (4) is tested on its own wherever it needs
     * handling.
     */
    public static final int CH_NUMB_OUT = 0;
    public final static int CH_NUMB_SENSOR1 = 1;
    public final static int CH_NUMB_SENSOR2 = 2;
    public final static int CH_NUMB_SENSOR3 = 3;
    public static final int CH_NUMB_IN_BUTTON = 4;
    public final static int CH_NUMB_VIRTUAL = 5;

    /**
     * Parameter number handed to StatisticHelper. It equals none of the PARAM_NUMB_ constants
     * above.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;
    /**
     * Built from getPorts(), which reads no instance state and returns a new empty list, so
     * calling it from a field initializer before the constructor body runs gives the same result
     * as calling it later. The four Integer.MIN_VALUE and four zero arguments are passed to
     * PortHelper exactly as they stand.
     */
    private PortHelper mPortHelper = new PortHelper
            (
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
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Maps each sensor title to the byte code the device uses for it. LinkedHashMap keeps
     * insertion order, so the absent entry comes first even though its code (15) is the largest.
     * That 15 is the same value that getChannelsNumbersOfStatisticsByControllerMode checks to skip
     * sensor channels.
     */
    public final static LinkedHashMap<String,Byte> SENSOR_TYPES = new LinkedHashMap<>();
    static
    {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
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

    private RelaySonoffT1_1Helper()
    {

    }

    /**
     * synchronized on the class, so two threads calling this at the same time cannot both see null
     * and create two instances.
     */
    public static synchronized RelaySonoffT1_1Helper getInstance()
    {
        if(instance==null)
        {
            instance=new RelaySonoffT1_1Helper();
        }
        return instance;
    }


    public static boolean canUseDecimalTimeout(int controllerType)
    {
        return FirmwareHelper.isFirstVersionNewerThanSecond(FirmwareHelper.getFirmwareVersionAsString(controllerType),"0.7.2.59");
    }


    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
        // The output type is stored as a parameter, so the output channel's impulse flag is
        // refreshed from it. If the parameter is missing, or the controller has no channel 0,
        // nothing changes.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_TYPE, controller.getParameters());
        if (param == null)
        {
            return;
        }
        boolean isImpulse = ChannelsHelper.isImpulseByType(param.getValue());
        Channel ch = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT);
        if (ch != null)
        {
            ChannelsHelper.setChannelImpulse(ch, isImpulse);
        }
    }

    @Override
    public Map<String,String> getCommandTitles(String key, String channelMode, ArrayList<String> channelCommands, int controllerState)
    {
        Map<String,String> result = new HashMap<>();
        for(ChannelCommand_v2 command: ChannelCommandsManager.getInstance().getCommandsOfChannel(key, channelMode))
        {
            if(command.getType()== ChannelCommandType.OutStop)
            {
                result.put(command.getKey(), ChannelCommandType.OutStop.getName());
                continue;
            }

            if(command.getType()== ChannelCommandType.DiscreteInverse)
            {
                result.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }

            // With fewer than two titles, there is no title for the "off" side, so those commands
            // get no entry rather than reusing the "on" title.
            if(channelCommands.size()<2 && (command.getType()== ChannelCommandType.OutOff || command.getType()== ChannelCommandType.InInactive))
            {
                continue;
            }

            int pos=0;
            if(channelCommands.size()>1 && command.getType()== ChannelCommandType.OutOff)
            {
                pos=1;
            }
            String value = channelCommands.get(pos);
            result.put(command.getKey(), value);
        }
        return result;
    }

    //основы
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        if(selectedChannel == null)
        {
            return new LinkedHashSet<>();
        }

        // Sensor and button channels are read-only inputs, so InValue is their sole command key.
        // It is also the one key canUserSetValueOfThisCommandForControllerChannel accepts.
        if(selectedChannel.getNumber() == CH_NUMB_IN_BUTTON || isSensorChannel(selectedChannel.getNumber()))
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();
        if(ChannelsHelper.isOutChannelByType(selectedChannel.getChannelType()))
        {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        if(channel == null)
        {
            return new LinkedHashSet<>();
        }

        if(channel.getNumber() == CH_NUMB_IN_BUTTON || isSensorChannel(channel.getNumber()))
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();
        if(ChannelsHelper.isOutChannelByType(channel.getChannelType()))
        {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
            result.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }
    //endregion


    // region Работа с параметрами и каналами
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        Set<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode)
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int valueOfMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        int chNumb = channel.getNumber();

        if(chNumb == CH_NUMB_IN_BUTTON || isSensorChannel(chNumb))
        {
            return new LinkedHashSet<>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }

        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        result.add(ChannelCommandType.DiscreteInverse.toString());
        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);

        if(ModeSensorHelper.isSensorPresent(params))
        {
            result.add(CH_NUMB_SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType(params))
            {
                result.add(CH_NUMB_SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorType(params))
            {
                result.add(CH_NUMB_SENSOR3);
            }
        }

        result.add(CH_NUMB_IN_BUTTON);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Only InValue lets the user enter a value; on, off and inverse carry fixed values given
        // by getChannelValueByCommandKeyAndControllerValue.
        if(commandKey.equals(ChannelCommandType.InValue.toString()))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey)
    {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey)
    {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }
    //endregion


    // region Статусы конроллера
    @Override
    public LinkedHashSet<String> getStatesOfAllModes()
    {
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
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        switch (channelNumber)
        {
            case CH_NUMB_OUT:
            {
                result.add(ChannelState.OutOn.getKey());
                result.add(ChannelState.OutOff.getKey());
                break;
            }

            case CH_NUMB_SENSOR1:
            {
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode))
                {
                    result.add(ChannelState.InValue.getKey());
                }
                break;
            }

            case CH_NUMB_SENSOR2:
            {
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                {
                    result.add(ChannelState.InValue.getKey());
                }
                break;
            }

            case CH_NUMB_SENSOR3:
            {
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode) && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                {
                    result.add(ChannelState.InValue.getKey());
                }
                break;
            }
        }
        return result;
    }
    //endregion


    //region Режимы каналов и параметров
    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        // Output 0 offers static and impulse modes. Sensor channels get the empty input mode set,
        // and all other numbers, including the button, also get an empty set.
        if(isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        }
        else if(isInChannel(channelNumber))
        {
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes()
    {
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_OUT_STATIC);
        result.add(MODE_CH_OUT_IMPULSE);
        return result;
    }

    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        byte result;
        if(isInChannel(channel.getNumber()))
        {
            result= MODE_CH_OUT_STATIC;
        }
        else
        {
            result=getModeOfOutChannel(channel);
        }
        return result;
    }

    private static byte getModeOfOutChannel(Channel channel)
    {
        return (channel.getIsImpulse()) ? MODE_CH_OUT_IMPULSE: MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if(commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }
        else
        {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString()))
        {
            return channelValue;
        }
        else if(commandKey.equals(ChannelCommandType.OutOn.toString()))
        {
            return 1;
        }
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()))
        {
            return 0;
        }
        else if(commandKey.equals(ChannelCommandType.OutStop.toString()))
        {
            return 0;
        }
        else
        {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        if(channelNumber == CH_NUMB_IN_BUTTON || isSensorChannel(channelNumber))
        {
            return ChannelCommandType.InValue.toString();
        }

        String result="";
        if(isOutChannel(channelNumber))
        {
            Channel ch = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(ch == null)
            {
                return ChannelCommandType.OutOff.toString();
            }

            result = (channelValue == 0) ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
            return result;
        }

        if(isInChannel(channelNumber))
        {
            if(channelValue == 0)
            {
                return ChannelCommandType.InInactive.toString();
            }

            if(channelValue > 0)
            {
                return ChannelCommandType.InActive.toString();
            }
        }

        return result;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(0, true);
        result.put(1, true);
        result.put(2, true);
        result.put(3, true);
        return result;
    }

    @Override
    public LinkedHashMap<Integer,Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer,Integer> channelsValues)
    {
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
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        if(isInChannel(channel.getNumber()))
        {
            return "";
        }

        if(ChannelsHelper.isImpulseByType(channel.getChannelType()) || ChannelsHelper.getChannelValueAsInteger(channel) == 0)
        {
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> result = new ArrayList<>();
        for(int channelNumb: channelsValues.keySet())
        {
            int paramNumb=Integer.MIN_VALUE;
            if(channelNumb==CH_NUMB_OUT)
            {
                paramNumb = (channelsValues.get(channelNumb)==0) ? PARAM_NUMB_OUT_SPEECH_TAG_OFF : PARAM_NUMB_OUT_SPEECH_TAG_ON;
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);
            if(param != null)
            {
                result.add(param.getTitle());
            }
        }
        return result;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        if(channelNumber!=CH_NUMB_IN_BUTTON)
        {
            return true;
        }

        int modelValue = convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString);
        return !(modelValue < 0 || modelValue > 9);
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        if(channelNumber!=CH_NUMB_IN_BUTTON)
        {
            return true;
        }

        return !(channelValue < 0 || channelValue > 9);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        return isOutChannel(channelNumber);
    }

    public static boolean isOutChannel(int channelNumber)
    {
        return channelNumber == CH_NUMB_OUT;
    }

    /**
     * Covers sensor channels 1 to 3 only. The button (4) is an input too, but it is excluded here,
     * so the code that handles it tests CH_NUMB_IN_BUTTON separately.
     */
    public static boolean isInChannel(int channelNumber)
    {
        return channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3;
    }

    /**
     * Matches the same numbers as the static isInChannel; the methods call either one depending on
     * where they are written.
     */
    private boolean isSensorChannel(int channelNumb)
    {
        switch (channelNumb)
        {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
            {
                return true;
            }
        }
        return false;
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
    public boolean isSmoothChangingValueOfChannel(int valueOfMode, int channelNumb)
    {
        // True for every number except output 0 and the button 4. That covers the sensors as well
        // as the virtual channel 5 and unknown numbers.
        return channelNumb != CH_NUMB_OUT && channelNumb != CH_NUMB_IN_BUTTON;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {
        if (channelNumber == CH_NUMB_IN_BUTTON)
        {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1F);
        }

        switch (channelNumber)
        {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
            {
                byte sensorChannelIndex=getChannelIndexOfSensorByChannelNumber(channelNumber);
                return ModeSensorHelper.convertValueForModel(controllerMode, sensorChannelIndex, channelValue);
            }

            case CH_NUMB_OUT:
            {
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
            }
        }

        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {
        switch (channelNumber)
        {
            case CH_NUMB_SENSOR1:
            case CH_NUMB_SENSOR2:
            case CH_NUMB_SENSOR3:
            {
                byte sensorChannelIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);

                // -10000 means the sensor is not connected
                return (channelValue == -10000)? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR: ModeSensorHelper.convertValueForUi(controllerMode, sensorChannelIndex, channelValue);
            }

            case CH_NUMB_OUT:
            {
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
            }

            case CH_NUMB_IN_BUTTON:
            {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1F, 0);
            }

            default: return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return "";
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result=new ArrayList<>();
        result.add(CH_NUMB_OUT);

        if(FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(firmwareVersion))
        {
            result.add(CH_NUMB_SENSOR1);
            result.add(CH_NUMB_SENSOR2);
            result.add(CH_NUMB_SENSOR3);
        }

        if(FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion))
        {
            result.add(CH_NUMB_IN_BUTTON);
        }

        return result;
    }

    /**
     * Unlike getChannelsNumbersOfStatistics, sensor channels here also depend on the sensor type
     * encoded in controllerMode. Sensor 2 and 3 are only added alongside sensor 1. The button
     * depends only on firmware.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_OUT);

        if(FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(firmwareVersion))
        {
            // The sensor type is unpacked from controllerMode, so the same mode integer decides
            // both whether sensor 1 appears and how many more readings follow.
            int sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode);
            // 15 means no sensor
            if(sensorType != 15)
            {
                result.add(CH_NUMB_SENSOR1);

                if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode))
                {
                    result.add(CH_NUMB_SENSOR2);
                }

                if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode))
                {
                    result.add(CH_NUMB_SENSOR3);
                }
            }
        }

        if(FirmwareHelper.isFirmwareWithButtonChannel_SonoffT1(firmwareVersion))
        {
            result.add(CH_NUMB_IN_BUTTON);
        }

        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> result=new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        switch (channelNumber)
        {
            case CH_NUMB_SENSOR1: return 1;
            case CH_NUMB_SENSOR2: return 2;
            case CH_NUMB_SENSOR3: return 3;
        }
        return -128;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer,Integer> channelsValues, Controller controller, Map<String,Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        for(Integer channelNumb: channelsValues.keySet())
        {
            if(channelNumb == null)
            {
                continue;
            }

            if(isInChannel(channelNumb))
            {
                continue;
            }

            if(channelNumb == CH_NUMB_IN_BUTTON)
            {
                continue;
            }

            Integer chValue = channelsValues.get(channelNumb);
            if(chValue == null)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if(channel==null)
            {
                continue;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);

            String timeoutStr= (ChannelsHelper.isChannelValueCountdownTimer(chValue))? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(chValue) + ")" : "";
            // mode is passed as the controller mode, so the command key follows
            // getCommandKeyByChannelValue: 0 gives OutOff, and anything else gives OutOn.
            String commandKey = getCommandKeyByChannelValue(mode, channelNumb, chValue, channels);

            ChannelCommand_v2 command= ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey), commandKey);
            String commandTitle = (command==null)? "" : command.getAlias();
            commandTitle=commandTitle+timeoutStr;

            StatisticsEntityDataUi dataUi = new StatisticsEntityDataUi(channel.getName(), commandTitle, "", channelNumb);
            result.add(dataUi);
        }
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String,Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        for(int i = 0; i<channelsValues.size(); i++)
        {
            int channelNumb = channelsValues.keyAt(i);

            if(!isInChannel(channelNumb) && channelNumb != CH_NUMB_IN_BUTTON)
            {
                continue;
            }

            String value;
            String strForHiddenParameters = "";

            int chValue = channelsValues.get(channelNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
            if(channel==null)
            {
                continue;
            }
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)), getCommandKeyByChannelValue(mode, channelNumb, chValue, channels));

            if(isSensorChannel(channelNumb))
            {
                byte channelIndexOfSensor = getChannelIndexOfSensorByChannelNumber(channelNumb);
                value = ModeSensorHelper.convertValueForUi(mode, channelIndexOfSensor, chValue);
                strForHiddenParameters = strForHiddenParameters+getMeaByChannelNumber(channelNumb, mode);
            }
            else if(channelNumb == CH_NUMB_IN_BUTTON)
            {
                value = ChannelsHelper.convertChannelValueToStringForAnalogChannel(chValue, 1F, 0);
            }
            else
            {
                value = (command==null)? "" : command.getAlias();
            }


            String channelName;
            // The button row is titled from a string resource rather than the channel's own name.
            // Any row still without a name, null or empty, falls back to the generic input-channel
            // resource.
            if(channelNumb == CH_NUMB_IN_BUTTON)
            {
                channelName = AppCore.getContext().getString(R.string.unit_button);
            }
            else
            {
                channelName = channel.getName();
            }

            if(channelName == null || channelName.equals(""))
            {
                channelName = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            StatisticsEntityDataUi dataUi = new StatisticsEntityDataUi(channelName, value, strForHiddenParameters, channelNumb);
            result.add(dataUi);
        }
        return result;
    }

    /**
     * Returns the unit text for sensor channels 1 to 3 and the empty string for every other
     * number. The unit comes from ModeSensorHelper using the sensor index and the mode.
     */
    private String getMeaByChannelNumber(int channelNumber, byte valueOfMode)
    {
        String result = "";
        if(channelNumber == CH_NUMB_SENSOR1 || channelNumber == CH_NUMB_SENSOR2 || channelNumber == CH_NUMB_SENSOR3)
        {
            result=getMeaByChannelNumber_Sensor(channelNumber, valueOfMode);
        }
        return result;
    }

    private String getMeaByChannelNumber_Sensor(int channelNumber, byte valueOfMode)
    {
        return ModeSensorHelper.getMeaByChannelIndex(getChannelIndexOfSensorByChannelNumber(channelNumber), valueOfMode);
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        return false;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int valueOfMode, boolean isImpulse)
    {
        //nothing
    }

    /**
     * Returning true asks callers to refresh command titles for this controller type, which
     * getCommandTitles then supplies.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int valueOfMode, String commandKey, int channelNumber)
    {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        // Output 0 is the only channel whose values get a daily average.
        return isOutChannel(channelNumber);
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for(Channel ch: channels)
        {
            if(isOutChannel(ch.getNumber()) && ChannelsHelper.isImpulseByType(ch.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for(Channel ch: channels)
        {
            if(isOutChannel(ch.getNumber()) && !ChannelsHelper.isImpulseByType(ch.getChannelType()))
            {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
            }
        }
        return result;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        // -1 and Integer.MIN_VALUE here mean no channel or value carries a significance for
        // controller commands, matching the empty controller command sets above.
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        // Returns null, so this controller has no display-mode parameter and callers must handle a
        // null result.
        return null;
    }

    @Override
    public byte getModeCode(int controllerMode)
    {
        return 0;
    }

    @Override
    public String getModeKey(int controllerMode)
    {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int stateOfController, ControllersParameter param, String command)
    {
        return "";
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        // Channel 5 is reported as the virtual channel; it appears in none of the command, state
        // or statistics lists built above.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // A new empty list on each call: this controller exposes no ports, and mPortHelper is
        // built from this same empty list.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey)
    {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        // -1 is returned as the parameter mode for every parameter, alongside an empty unit
        // string, since no parameter modes are defined.
        return -1;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumb)
    {
        return "";
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        // Fixed pairs, identical to getChannelIndexOfSensorByChannelNumber, for callers that need
        // the whole table at once in channel order 1, 2, 3.
        LinkedHashMap<Integer,Integer> result = new LinkedHashMap<>();
        result.put(CH_NUMB_SENSOR1, 1);
        result.put(CH_NUMB_SENSOR2, 2);
        result.put(CH_NUMB_SENSOR3, 3);
        return result;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Statistics need no value conversion for this controller, so the same object is returned
        // unchanged.
        return data;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // Returns a new LinkedHashMap copied from SENSOR_TYPES, in the same order, so changes a
        // caller makes to the result do not reach the shared static table.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    // endregion
}
