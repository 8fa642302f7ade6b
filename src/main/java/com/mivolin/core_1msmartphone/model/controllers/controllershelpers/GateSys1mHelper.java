/*
 * Describes one controller type to the rest of the app: five input channels (RTC, three sensor
 * channels and a temperature channel), a virtual channel number, and no output channels,
 * controller modes or parameter commands. One shared instance comes from getInstance. Each input
 * channel offers only the InValue command and state. Sensor channel values are converted for the
 * UI and model through ModeSensorHelper, using the sensor type that the mode parameter value
 * encodes; RTC and temperature values have their own converters. Statistics rows are built from
 * the input channel values. Most other overrides return a new empty collection, an empty string,
 * -1 or Integer.MIN_VALUE.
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
 * Хранит данные и методы работы с контроллером GateSys1M.
 * Создаем один экземпляр на все приложение.
 */

public class GateSys1mHelper extends ControllerHelperBase {
    private static final String TAG_LOG = "cGateSys1mHelper ";
    private static final String TAG = "1m_cGateSys1mHelper";

    /**
     * Holds the single shared helper. It stays null until the first getInstance call creates it.
     */
    private static GateSys1mHelper instance = null;

    /**
     * Only getInstance calls this. The field initializers for mPortHelper and mStatisticHelper run
     * here, before the empty body.
     */
    private GateSys1mHelper() {

    }

    /**
     * The method is static synchronized, so it locks the class. The null check and the creation
     * therefore happen under one lock, and two threads calling it first get the same object.
     */
    synchronized
    public static GateSys1mHelper getInstance() {
        if (null == instance) {
            instance = new GateSys1mHelper();
        }
        return instance;
    }

    /**
     * Parameter 0 holds the mode value. ModeSensorHelper decodes the sensor type from that value.
     */
    public static final int PARAM_NUMB_MODE = 0;    // 0
    /**
     * The sensor and temperature name numbers are derived as negatives of the mode number plus an
     * offset: -(0+1) = -1 through -(0+4) = -4. They therefore never equal parameter 0 or the
     * statistics parameter 1.
     */
    public static final int PARAM_NUMB_SENSOR1_NAME = -(PARAM_NUMB_MODE+1);   // -1
    public static final int PARAM_NUMB_SENSOR2_NAME = -(PARAM_NUMB_MODE+2);   // -2
    public static final int PARAM_NUMB_SENSOR3_NAME = -(PARAM_NUMB_MODE+3);   // -3
    public static final int PARAM_NUMB_TEMP_NAME = -(PARAM_NUMB_MODE+4);     // -4
    /**
     * Evaluates to 0 + 1 = 1. It is handed to the StatisticHelper created at construction.
     */
    private static final int PARAM_NUMB_STATISTICS = PARAM_NUMB_MODE + 1; // Для списка, графиков, истории изменяемого параметра.

    /**
     * Channels 0 to 4 are the inputs the per-channel checks below recognise. Channel 5 is reported
     * only as the complex virtual channel and gets no commands, states or modes.
     */
    public static final int CH_NUMB_IN_RTC = 0;     // 0
    public static final int CH_NUMB_IN_SENSOR1 = 1; // 1
    public static final int CH_NUMB_IN_SENSOR2 = 2; // 2
    public static final int CH_NUMB_IN_SENSOR3 = 3; // 3
    public static final int CH_NUMB_IN_TEMP = 4;    // 4
    public static final int CH_NUMB_VIRTUAL = 5;    // 5

    /**
     * The ABSENT value 0 is the lower bound in isValueCorrectOfChannel: any RTC value below 0 is
     * rejected.
     */
    public static final int RTC_CHANNEL_VALUE_ABSENT = 0;
    private static final int RTC_CHANNEL_VALUE_MAIN = 1;
    private static final int RTC_CHANNEL_VALUE_STANDBY = 2;
    /**
     * Tests for STANDBY first, then MAIN. Every other value falls to the absent title, so 0, a
     * negative number or 3 all give that title; for example, 2 gives standby and 1 gives main.
     */
    public static String getRtcChannelTitle(int rtcChannelValue) {
        if (RTC_CHANNEL_VALUE_STANDBY != rtcChannelValue) {
            if (RTC_CHANNEL_VALUE_MAIN != rtcChannelValue) {
                return AppCore.getContext().getString(R.string.rtc_channel_value_absent);
            }
            return AppCore.getContext().getString(R.string.rtc_channel_value_main);
        }
        return AppCore.getContext().getString(R.string.rtc_channel_value_standby);
    }

    /**
     * The only channel mode this controller has. getInChannelsModes_ValueOnly returns it for the
     * sensor channels.
     */
    public static final byte MODE_CH_IN_VALUE = 0;     //Значение

    /**
     * Reads the mode parameter from the collection, decodes the sensor type from its value, then
     * delegates to the byte overload.
     */
    public String getDefaultChannelName_Sensor(int channelNumb, Collection<ControllersParameter> controllersParameters) {
        return getDefaultChannelName_Sensor(channelNumb,
                ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper.getValueOfModeParam(controllersParameters)));
    }

    public String getDefaultChannelName_Sensor(int channelNumb, byte sensorType) {
        // Sensor channels 1, 2 and 3 map to indexes 1, 2 and 3. Any other channel gets 0 here, not
        // the -128 that getChannelIndexOfSensorByChannelNumber gives.
        byte sensorIndex = getSensorIndex(channelNumb);
        return ModeSensorHelper.getDefaultChannelName(sensorIndex, sensorType);
    }

    private byte getSensorIndex(int channelNumb) {
        byte result = 0;
        // Builds a new index map on every call. A missing key returns null, which is why the
        // result starts at 0. For example, channel 4 has no entry and yields 0, while channel 2
        // yields 2.
        Integer sensorIndex = getSensorsIndexesByChannelsNumbers().get(channelNumb);
        if (sensorIndex != null) {
            result = sensorIndex.byteValue();
        }
        return result;
    }

    // ------------- Режимы контроллера -------------

    @Override
    public Set<Byte> getModes() {
        // A new empty set on each call, so this controller reports no modes.
        return new HashSet<>();
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        // Returns the same StatisticHelper created with parameter number 1 at construction, not a
        // new one per call.
        return mStatisticHelper;
    }

    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        // No channel is a control channel here, whatever channels are passed.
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
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber,
            byte channelMode, Collection<Channel> channels,
            Collection<ControllersParameter> params) {
        // The channel mode is not used. The result depends only on the channel number, through the
        // overload below.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
            Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Channels 0 to 4 each report only the InValue state. Channel 5 and any other number get
        // an empty set. The controller mode, channels and parameters do not change the result.
        if ((channelNumber == CH_NUMB_IN_RTC) || (channelNumber == CH_NUMB_IN_SENSOR1)
                || (channelNumber == CH_NUMB_IN_SENSOR2) || (channelNumber == CH_NUMB_IN_SENSOR3)
                || (channelNumber == CH_NUMB_IN_TEMP)) {
            result.add(ChannelState.InValue.getKey());
        }
        return result;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerAddress,
                final String commandsPrefix, final ArrayList<String> commandsPostfixes, int controllerMode) {
        return new HashMap<>();
    }

    /**
     * Возвращает ключи команд для всех каналов контроллера.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // InValue is the only channel command key this controller has, matching the per-channel
        // methods below.
        result.add(ChannelCommandType.InValue.toString());

        return result;
    }

    /**
     * Аналогично {@link #getCommandsKeysOfChannels()}, но только для одного канала и его конкретного режима.
     * @param selectedChannel - канал.
     * @param channelMode - режим канала, для которых получаем команды.
     * @return  Set с командами данного канала для данного режима.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode,
                                                                       final byte channelMode) {
        // A null channel gets an empty set instead of a NullPointerException.
        if (null == selectedChannel) {
            return new LinkedHashSet<>();
        }
        // Neither channelMode nor controllerMode affects the result: every input channel
        // 0 to 4 offers only InValue. A new modifiable set is returned on each call.
        if ((selectedChannel.getNumber() == CH_NUMB_IN_RTC) || (selectedChannel.getNumber() == CH_NUMB_IN_SENSOR1)
                || (selectedChannel.getNumber() == CH_NUMB_IN_SENSOR2) || (selectedChannel.getNumber() == CH_NUMB_IN_SENSOR3)
                || (selectedChannel.getNumber() == CH_NUMB_IN_TEMP)) {
            return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        return new LinkedHashSet<>();
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(final ControllersParameter param,
                                                                       int controllerMode, byte paramMode) {
        // Delegates to getCommandsKeysOfParameter, which always returns an empty set, so the
        // parameter mode never matters.
        return getCommandsKeysOfParameter(param, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode,
                                                                                         int paramMaskNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Аналогично {@link #getCommandsKeysOfChannelByChannelMode}, но команды доступны для текущего режима
     * контроллера, а не для режимов данного канала.
     * @param controllerMode - получено из интерфейса в NetworkDevice.
     * @return  Set с командами канала.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel gets an empty set.
        if (null == channel) {
            return new LinkedHashSet<>();
        }
        // Same rule as the method above: channels 0 to 4 get a new set holding only InValue, and
        // the controller mode is not used.
        if ((channel.getNumber() == CH_NUMB_IN_RTC) || (channel.getNumber() == CH_NUMB_IN_SENSOR1)
                || (channel.getNumber() == CH_NUMB_IN_SENSOR2) || (channel.getNumber() == CH_NUMB_IN_SENSOR3)
                || (channel.getNumber() == CH_NUMB_IN_TEMP)) {
            return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode,
                                                                                           Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        // getNumber is called on the channel directly, so the caller must pass a non-null channel.
        // The mode and parameters do not affect the result.
        if ((channel.getNumber() == CH_NUMB_IN_RTC) || (channel.getNumber() == CH_NUMB_IN_SENSOR1)
                || (channel.getNumber() == CH_NUMB_IN_SENSOR2) || (channel.getNumber() == CH_NUMB_IN_SENSOR3)
                || (channel.getNumber() == CH_NUMB_IN_TEMP)) {
            return new LinkedHashSet<String>(Collections.singleton(ChannelCommandType.InValue.toString()));
        }
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(final ControllersParameter param,
                                                             int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int receivedNetworkMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, final String commandKey,
                                                                       Map<Integer, Integer> channelsValues) {
        // Integer.MIN_VALUE is returned for any key and channel values, since the controller has
        // no controller-level commands.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandTitle(int controllerMode, final String commandKey) {
        return "";
    }

    @Override
    public String getCommandsTitleOfControllerParam(int receivedNetworkMode, final ControllersParameter controllersParameter,
                                                    final String commandKey) {
        return "";
    }

    @Override
    public String getTitleOfParamMask(final int controllerMode,  final int paramNumber) {
        return "";
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // The channel mode is always -1, regardless of device or channel.
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, final Channel channel) {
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
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only the InValue key is user-settable on a channel. commandKey is dereferenced, so it
        // must not be null.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels, Collection<ControllersParameter> params,
                                                                         Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels,
                                                                           Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    // ------------- Значения для каналов -------------

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(final int controllerMode, final int channelNumber) {
        // Delegates to the static isOutChannel, which is always false.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(int controllerMode, final int channelNumber) {
        // The controller mode is not used. The answer is always false.
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * У контроллера нет выходных каналов.
     */
    public static boolean isOutChannel(int channelNumb) {
        // Returns false for every number, so no branch that depends on an out channel is taken for
        // this controller.
        return false;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        return isInChannel(channelNumber);
    }

    public static boolean isInChannel(int channelNumb) {
        // Accepts channels 0 to 3 only. Temperature channel 4 is not in this set, although other
        // checks here treat 0 to 4 as inputs.
        return (channelNumb == CH_NUMB_IN_RTC) || (channelNumb == CH_NUMB_IN_SENSOR1)
                || (channelNumb == CH_NUMB_IN_SENSOR2) || (channelNumb == CH_NUMB_IN_SENSOR3);
    }

    private static boolean isInChannelOfTempHum(int channelNumb) {
        // Covers the three sensor channels plus temperature channel 4, but not RTC channel 0.
        return (channelNumb == CH_NUMB_IN_SENSOR1) || (channelNumb == CH_NUMB_IN_SENSOR2)
                || (channelNumb == CH_NUMB_IN_SENSOR3) || (channelNumb == CH_NUMB_IN_TEMP);
    }

    /**
     * Если для канала есть свои режимы, то возвращаем их.
     * @param controllerMode - значение, полученное из интерфейса (в NetworkDevice).
     * @param channelNumber
     * @return  Если для канала нет режимов, то HashSet пустой. Если есть, то не пустой.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(final int controllerMode, final int channelNumber) {
        // Example traces: channel 1 is an in channel and also a temp/hum channel, so it gets {0}.
        // Channel 0 is an in channel but not a temp/hum channel, so it gets an empty set. Channel
        // 4 fails isInChannel, so it also gets an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }
        if (isInChannel(channelNumber)) {
            return getInChannelsModes(channelNumber);
        }
        return new LinkedHashSet<>();
    }
    /**
     * Always a new empty set.
     */
    public static LinkedHashSet<Byte> getOutChannelsModes() {
        return new LinkedHashSet<>();
    }
    /**
     * Only reached for channels 0 to 3. Of those, channels 1 to 3 get the value mode and channel 0
     * gets none.
     */
    private static LinkedHashSet<Byte> getInChannelsModes(int channelNumb) {
        if (isInChannelOfTempHum(channelNumb)) {
            return getInChannelsModes_ValueOnly();
        }
        return new LinkedHashSet<>();
    }
    private static LinkedHashSet<Byte> getInChannelsModes_ValueOnly() {
        // A fresh set per call, so callers may add to it without affecting later results.
        LinkedHashSet<Byte> result = new LinkedHashSet<>();
        result.add(MODE_CH_IN_VALUE);
        return result;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode,
                                                                String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, final String commandKey, int channelValue) {
        // For InValue the channel value passes through unchanged. Any other key yields
        // Integer.MIN_VALUE. commandKey must not be null.
        if (commandKey.equals(ChannelCommandType.InValue.toString())) {
            return channelValue;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, final String commandKey, int channelValue) {
        // Always Integer.MIN_VALUE, for any key or value.
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, final int channelNumber, int channelValue,
                                               Collection<Channel> channels) {
        // The value itself is never examined. Channels 0 to 4 always map to InValue, and every
        // other channel maps to an empty string.
        if ((channelNumber != CH_NUMB_IN_RTC) && (channelNumber != CH_NUMB_IN_SENSOR1)
                && (channelNumber != CH_NUMB_IN_SENSOR2) && (channelNumber != CH_NUMB_IN_SENSOR3)
                && (channelNumber != CH_NUMB_IN_TEMP)) {
            return "";
        }
        return ChannelCommandType.InValue.toString();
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
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }
    private static boolean updateChannelNameSensor1AndReturnWasChanged(Collection<Channel> channels,
                                                         Map<Integer, Integer> parametersValuesByParametersNumbers) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR1);
        if (channel == null) {
            return false;
        }
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper
                .getValueOfModeParam(parametersValuesByParametersNumbers));
        String nameSensorNew = "";
        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameLuminosity();
        } else if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameTemperature();
        } else if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameCO2();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameDustAqi();
        }
        if (nameSensorNew.equals("")) {
            return false;
        }
        if ((channel.getName() == null) || (!channel.getName().equals(nameSensorNew))) {
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG,
                    "initEtChannelName updateChannelNameSensor1AndReturnWasChanged() sensor1Name = " + nameSensorNew);
            channel.setName(nameSensorNew);
            return true;
        }
        return false;
    }

    private static boolean updateChannelNameSensor2AndReturnWasChanged(Collection<Channel> channels,
                                                         Map<Integer, Integer> parametersValuesByParametersNumbers) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR2);
        if (channel == null) {
            return false;
        }
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper
                .getValueOfModeParam(parametersValuesByParametersNumbers));
        String nameSensorNew = "";
        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameHumidity();
        } else if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNamePressure();
        } else if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameTemperature();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameDust_1_0();
        }
        if (nameSensorNew.equals("")) {
            return false;
        }
        if ((channel.getName() == null) || (!channel.getName().equals(nameSensorNew))) {
            channel.setName(nameSensorNew);
            return true;
        }
        return false;
    }

    private static boolean updateChannelNameSensor3AndReturnWasChanged(Collection<Channel> channels,
                                                         Map<Integer, Integer> parametersValuesByParametersNumbers) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, CH_NUMB_IN_SENSOR3);
        if (channel == null) {
            return false;
        }
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(ControllersParametersHelper
                .getValueOfModeParam(parametersValuesByParametersNumbers));
        String nameSensorNew = "";
        if (ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameHumidity();
        } else if (ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNamePressure();
        } else if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            nameSensorNew = ModeSensorHelper.getDefaultChannelNameDust_2_5();
        }
        if (nameSensorNew.equals("")) {
            return false;
        }
        if ((channel.getName() == null) || (!channel.getName().equals(nameSensorNew))) {
            channel.setName(nameSensorNew);
            return true;
        }
        return false;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Returns channel 5, the one number outside every input-channel check.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        // RTC is marked unsigned and the four other inputs signed. Channel 5 has no entry, so a
        // lookup for it returns null. A new map is built on each call.
        Map<Integer, Boolean> result = new HashMap<>();
        result.put(CH_NUMB_IN_RTC, false);
        result.put(CH_NUMB_IN_SENSOR1, true);
        result.put(CH_NUMB_IN_SENSOR2, true);
        result.put(CH_NUMB_IN_SENSOR3, true);
        result.put(CH_NUMB_IN_TEMP, true);
        return result;
    }

    @Override
    public int getParamMaskValueByCommandKey(final int controllerMode, final int paramNumber,
                                              final String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(final int controllerMode, final int paramNumber,
                                          final String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte receivedNetworkMode, int paramNumb) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey,
                                   ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(final int controllerMode, final int paramNumber,
                                                 int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(final int controllerMode, final int paramNumber,
                                             int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
                                                             Map<Integer, Integer> channelsValues) {
        return "";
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
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        // Returns true for every mode value.
        return true;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, final int paramNumber, final String commandKey) {
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,
                                                                                         Collection<ControllersParameter> params) {
        // RTC channel 0 is left out, so scenario conditions can use only sensor and temperature
        // channels. LinkedHashSet keeps the order 1, 2, 3, 4.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_IN_SENSOR1);
        result.add(CH_NUMB_IN_SENSOR2);
        result.add(CH_NUMB_IN_SENSOR3);
        result.add(CH_NUMB_IN_TEMP);

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                               Collection<ControllersParameter> params) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                          Map<Integer, Integer> channelsValues) {
        // Values pass through unchanged. The copy keeps the source's iteration order and lets the
        // caller modify the result without touching the input map. The LinkedHashMap copy
        // constructor throws on a null map.
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                                Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                              Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                  Map<Integer, Integer> channelsValues) {
        // A plain HashMap copy. Iteration order is not kept, unlike the LinkedHashMap conversions
        // above.
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                      Map<Integer, Integer> channelsValues) {
        return new HashMap<>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                    Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                                Collection<ControllersParameter> params) {
        return new ArrayList<>();
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        // Only RTC values are range-checked: -1 is rejected, while 0 and 5 pass. Every value of
        // every other channel is accepted.
        if (channelNumber == CH_NUMB_IN_RTC) {
            if (channelValue < RTC_CHANNEL_VALUE_ABSENT) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        if (channelNumber == CH_NUMB_IN_RTC) {
            // The string is first converted with the RTC rule of convertChannelValueFromUiToModel,
            // and the same lower bound of 0 is then applied to the result.
            if (convertChannelValueFromUiToModel(controllerMode, channelNumber, channelValueString) < RTC_CHANNEL_VALUE_ABSENT) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Picks the parser by channel. RTC uses the analog string parser with unit 1. Sensor
        // channels 1 to 3 use ModeSensorHelper with their sensor index, 1 to 3, and the controller
        // mode. Temperature channel 4 uses the temperature parser. Every other channel, including
        // 5, uses the discrete parser.
        switch (channelNumber) {
            case CH_NUMB_IN_RTC: {
                final int deviceByteSpeedSecUnit = 1;
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, deviceByteSpeedSecUnit);
            }
            case CH_NUMB_IN_SENSOR1: {
                // getChannelIndexOfSensorByChannelNumber returns 1 for this case, so the sensor
                // index passed matches the channel.
                return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
            }
            case CH_NUMB_IN_SENSOR2: {
                return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
            }
            case CH_NUMB_IN_SENSOR3: {
                return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
            }
            case CH_NUMB_IN_TEMP: {
                return ModeSensorHelper.convertTemperatureForModel(channelValue);
            }
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Mirrors convertChannelValueFromUiToModel. RTC is formatted as analog with factor 1.0f,
        // sensor channels go through the temp/hum helper, channel 4 through the temperature
        // formatter, and anything else through the discrete formatter.
        switch (channelNumber) {
            case CH_NUMB_IN_RTC: {
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f , 0);
            }
            case CH_NUMB_IN_SENSOR1: {
                return convertChannelValueFromModelToUi_TempHum(controllerMode, channelNumber, channelValue);
            }
            case CH_NUMB_IN_SENSOR2: {
                return convertChannelValueFromModelToUi_TempHum(controllerMode, channelNumber, channelValue);
            }
            case CH_NUMB_IN_SENSOR3: {
                return convertChannelValueFromModelToUi_TempHum(controllerMode, channelNumber, channelValue);
            }
            case CH_NUMB_IN_TEMP: {
                return ModeSensorHelper.convertTemperatureForUi(channelValue);
            }
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }
    private String convertChannelValueFromModelToUi_TempHum(int networkDeviceMode, int channelNumb,
                                                              int valueOfChannel) {
        // The index is computed before the absent check. For channels 1 to 3 it is 1 to 3. The
        // mode is passed on so ModeSensorHelper can pick the sensor type.
        byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumb);
        // -10000 - значение канала при отсутствующем датчике.
        if (valueOfChannel == -10000) {
            return RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR;
        }
        return ModeSensorHelper.convertValueForUi(networkDeviceMode, sensorIndex, valueOfChannel);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Uses factor 1 for every parameter and mode. convertParamValueFromModelToUi applies the
        // same factor, so the two conversions pair up.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber,
                                                      int paramMaskValue) {
        return "";
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, final String commandKey,
                                          int controlChanelValue) {
        // Returns the undefined marker from ControllersParametersHelper, whatever command or
        // channel value is given.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(final int firmwareVersion) {
        // All five input channels in order 0 to 4. Firmware version does not change the list,
        // unlike the mode-dependent variant below.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(CH_NUMB_IN_RTC);
        result.add(CH_NUMB_IN_SENSOR1);
        result.add(CH_NUMB_IN_SENSOR2);
        result.add(CH_NUMB_IN_SENSOR3);
        result.add(CH_NUMB_IN_TEMP);
        return result;
    }
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion,
                                                                                  Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(CH_NUMB_IN_RTC);
        result.add(CH_NUMB_IN_SENSOR1);
        // controllerMode is read as the mode parameter value. Sensor channels 2 and 3 are
        // listed only when the sensor type it encodes has a second or third channel. RTC, sensor 1
        // and temperature are always listed. firmwareVersion and the parameters are ignored.
        if (ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            result.add(CH_NUMB_IN_SENSOR2);
        }
        if (ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)) {
            result.add(CH_NUMB_IN_SENSOR3);
        }
        result.add(CH_NUMB_IN_TEMP);
        return result;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(final int firmwareVersion) {
        // The mode parameter 0 is the only parameter with statistics, for any firmware version.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_MODE);
        return result;
    }
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                         int firmwareVersion,
                                                         Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // Same single parameter as above. The mode, firmware and parameters are not used.
        result.add(PARAM_NUMB_MODE);
        return result;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            Map<Integer, Integer> channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands
    ) {
        return new ArrayList<>();
    }

    /**
     * Аналогично getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(),
     * но для In-каналов.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey, byte mode, Collection<Channel> channels,
            SparseIntArray channelsValues, Controller controller,
            Map<String, Set<ChannelCommand_v2>> commands
    ) {
        // Builds one row for each value whose channel passes the filter and exists in the
        // collection.
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();
        // SparseIntArray is walked by index. keyAt gives the channel number, and keys come back in
        // ascending order, so rows are ordered by channel number.
        for (int indexNewValue = 0; indexNewValue < channelsValues.size(); indexNewValue++) {
            int channelNumb = channelsValues.keyAt(indexNewValue);
            // Together the three checks accept channels 0 to 4. Channel 5 and unknown numbers are
            // skipped.
            if ((isInChannel(channelNumb)) || (channelNumb == CH_NUMB_IN_RTC)
                    || (isInChannelOfTempHum(channelNumb))) {
                // Looks up the value by key. This is the same entry as the current index.
                int value = channelsValues.get(channelNumb);
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumb);
                // A value whose channel is missing from the collection produces no row.
                if (channel != null) {
                    String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier
                            .createKeyForChannel(controller, channel, mode);
                    String mea = "";
                    String channelName = "";
                    String valueStr = "";
                    switch (channelNumb) {
                        // The RTC row takes its name from a string resource and has an empty unit.
                        case CH_NUMB_IN_RTC: {
                            valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 1.0f , 0);
                            channelName = AppCore.getContext().getString(R.string.channel_rtc);
                            break;
                        }
                        case CH_NUMB_IN_SENSOR1: {
                            valueStr = convertChannelValueFromModelToUi_TempHum(mode, channelNumb, value);
                            // The name comes from the sensor type encoded in mode, not
                            // from the stored channel name, so a renamed sensor channel still
                            // shows its default name here. The literal 1 must match the sensor
                            // index of channel 1.
                            channelName = ModeSensorHelper.getDefaultChannelName((byte) 1,
                                    ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumb);
                            // The unit depends on both the sensor index and the sensor type
                            // encoded in mode.
                            mea = ModeSensorHelper.getMeaByChannelIndex(sensorIndex, mode);
                            break;
                        }
                        case CH_NUMB_IN_SENSOR2: {
                            valueStr = convertChannelValueFromModelToUi_TempHum(mode, channelNumb, value);
                            // Same pattern as channel 1, with sensor index 2.
                            channelName = ModeSensorHelper.getDefaultChannelName((byte) 2,
                                    ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumb);
                            mea = ModeSensorHelper.getMeaByChannelIndex(sensorIndex, mode);
                            break;
                        }
                        case CH_NUMB_IN_SENSOR3: {
                            valueStr = convertChannelValueFromModelToUi_TempHum(mode, channelNumb, value);
                            // Same pattern again, with sensor index 3.
                            channelName = ModeSensorHelper.getDefaultChannelName((byte) 3,
                                    ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                            byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumb);
                            mea = ModeSensorHelper.getMeaByChannelIndex(sensorIndex, mode);
                            break;
                        }
                        case CH_NUMB_IN_TEMP: {
                            // Unlike the sensor rows, the temperature row uses the channel's
                            // stored name and a fixed temperature unit.
                            valueStr = ModeSensorHelper.convertTemperatureForUi(value);
                            channelName = channel.getName();
                            mea = ModeSensorHelper.MEA_TEMPERATURE;
                            break;
                        }
                        default: {
                            String commandKey = getCommandKeyByChannelValue(mode, channelNumb, value, channels);
                            ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                                    commands.get(channelUniversalKey), commandKey);
                            if (channelCommand != null) {
                                valueStr = channelCommand.getAlias();
                            }
                            channelName = channel.getName();
                            break;
                        }
                    }
                    // mea stays an empty string wherever a case does not set it, as in the RTC
                    // row.
                    result.add(new StatisticsEntityDataUi(channelName, valueStr, mea, channelNumb));
                }
            }
        }
        return result;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                         Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, final int controllerMode,
                                                 boolean channelDataChanged) {
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(
            StatisticsParsedData data) {
        // Returns the same object, unchanged.
        return data;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumb) {
        // Every channel except RTC 0 is treated as smoothly changing, including channel 5 and
        // unknown numbers.
        if (channelNumb != CH_NUMB_IN_RTC) {
            return true;
        }
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    /**
     * A public, static and mutable map. LinkedHashMap keeps insertion order, so the absent entry
     * is listed first.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static {
        // Filled once, when the class is initialised. Keys are the sensor titles from
        // ModeSensorHelper, and the values are the byte codes stored with them.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte) 4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte) 6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte) 7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte) 8);
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        // Returns a copy, so callers who edit the result do not change the shared static map.
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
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
    public String getModeTitleForStatistics(final int controllerMode) {
        return "";
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // A new map per call with only sensor channels 1 to 3. RTC and temperature have no index,
        // which is why getSensorIndex falls back to 0 for them.
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<>();
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR1, 1);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR2, 2);
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_IN_SENSOR3, 3);
        return sensorsIndexesByChannelsNumbers;
    }

    /**
     * Возвращает индекс датчика для канала датчика, иначе -128.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Gives the same indexes as the map above, but returns -128 for any other channel instead
        // of 0. For example, channel 4 gives -128.
        switch (channelNumber) {
            case CH_NUMB_IN_SENSOR1: {
                return 1;
            }
            case CH_NUMB_IN_SENSOR2: {
                return 2;
            }
            case CH_NUMB_IN_SENSOR3: {
                return 3;
            }
        }
        return -128;
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // Both strings are read from resources through the app context each time this is called.
        String help = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String helpText = AppCore.getContext().getString(R.string.help_info_rtc_text_2rtc_simultaneously);
        return new HelpInfo(help, helpText);
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // Always a new empty list. The port helper is built from it at construction.
        ArrayList<ControllerPort> controllerPorts = new ArrayList<>();
        return controllerPorts;
    }


    /**
     * This initializer runs inside the private constructor and calls getPorts on the object being
     * built, so the helper gets an empty port list. The remaining arguments are fixed values
     * passed as written.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Created once per instance with parameter number 1 and shared by every getStatisticHelper
     * call.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);


    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, final int channelNumber) {
        // Returns true for every channel and mode.
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, final int channelNumber) {
        // Every channel counts as independent, whatever the mode.
        return true;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        // Returns true for every controller passed in.
        return true;
    }

}
