/*
 * Describes a four-relay controller to the rest of the model: fixed channel numbers (four outputs,
 * four discrete inputs, three sensor channels, one ADC input and a virtual channel), parameter
 * numbers, and the command and state keys each channel accepts. A single lazily created instance
 * answers the ControllerHelperBase queries, many of them from the channel number alone, while
 * sensor channels also depend on the controller mode value or the parameter list through
 * ModeSensorHelper. Outputs are static or impulse: updateChannelsTypeByParameters copies that
 * choice from the four output type parameters onto the channels, and later calls read it back from
 * the channel type or impulse flag to choose OutOff or OutStop. Values are converted through
 * ChannelsHelper for discrete and analog channels and through ModeSensorHelper for sensors, and
 * statistics rows are built by mapping stored values back to command keys and their aliases.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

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
 * Singleton helper for the four-channel relay controller; its answers are keyed on the channel
 * number constants below, and isOutChannel and isInChannel at the bottom define which numbers
 * count as outputs (0 to 3) and inputs (4 to 11).
 */
public class Relay4ChHelper extends ControllerHelperBase{

    private static final String TAG = "1m_c"+Relay4ChHelper.class.getSimpleName ();

    /**
     * Parameter number 0; it is also the only parameter number reported for statistics, since
     * getParamsNumbersOfStatistics and getParamsNumbersOfStatisticsByControllerMode both add the
     * literal 0.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE=0;

    /**
     * Mode codes for output channels, as returned by getChannelMode and listed by
     * getOutChannelsModes; getCommandsKeysOfChannelByChannelMode offers OutStop instead of OutOff
     * only when given MODE_CH_OUT_IMPULSE.
     */
    public static final byte MODE_CH_OUT_STATIC=0;
    public static final byte MODE_CH_OUT_IMPULSE=1;

    /**Params numbers*/
    public static final int PARAM_NUMB_OUT1_NAME=-1;
    /**
     * Output names run -1 to -4 and input names continue -5 to -8, so input n uses -(4 + n); for
     * example IN3 is -7.
     */
    public static final int PARAM_NUMB_OUT2_NAME=-2;
    public static final int PARAM_NUMB_OUT3_NAME=-3;
    public static final int PARAM_NUMB_OUT4_NAME=-4;
    public static final int PARAM_NUMB_IN1_NAME=-5;
    public static final int PARAM_NUMB_IN2_NAME=-6;
    public static final int PARAM_NUMB_IN3_NAME=-7;
    public static final int PARAM_NUMB_IN4_NAME=-8;
    /**
     * Visibility numbers continue the count: output n uses -(8 + n) and input n uses -(12 + n).
     * Being private, they are read only through getParamOfVisibility, and isChannelVisible treats
     * a value of 1 as visible.
     */
    private static final int PARAM_NUMB_OUT1_VISIBILITY=-9;
    private static final int PARAM_NUMB_OUT2_VISIBILITY=-10;
    private static final int PARAM_NUMB_OUT3_VISIBILITY=-11;
    private static final int PARAM_NUMB_OUT4_VISIBILITY=-12;
    private static final int PARAM_NUMB_IN1_VISIBILITY=-13;
    private static final int PARAM_NUMB_IN2_VISIBILITY=-14;
    private static final int PARAM_NUMB_IN3_VISIBILITY=-15;
    private static final int PARAM_NUMB_IN4_VISIBILITY=-16;

    /**
     * Declared out of numeric order: the ADC name is -20 while the three names below take -17, -18
     * and -19.
     */
    public static final int PARAM_NUMB_ADC_NAME=-20;
    public static final int PARAM_NUMB_ENERGY_MONITOR_POWER_OR_SENSOR1_NAME=-17;
    public static final int PARAM_NUMB_ENERGY_MONITOR_VOLTAGE_OR_SENSOR2_NAME=-18;
    public static final int PARAM_NUMB_ENERGY_MONITOR_AMPERAGE_OR_SENSOR3_NAME=-19;

    /**
     * ON and OFF tags are paired per channel and count down by two from -101: the k-th channel in
     * the order OUT1..OUT4, IN1..IN4 has ON = -101 - 2(k - 1) and OFF one below it, so IN2 (k = 6)
     * gives -111 and -112. getSpeechTagsForNewChannelsValues picks OFF for a value of 0 and ON
     * otherwise.
     */
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_ON=-101;
    public static final int PARAM_NUMB_OUT1_SPEECH_TAG_OFF=-102;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_ON=-103;
    public static final int PARAM_NUMB_OUT2_SPEECH_TAG_OFF=-104;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_ON=-105;
    public static final int PARAM_NUMB_OUT3_SPEECH_TAG_OFF=-106;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_ON=-107;
    public static final int PARAM_NUMB_OUT4_SPEECH_TAG_OFF=-108;

    public static final int PARAM_NUMB_IN1_SPEECH_TAG_ON=-109;
    public static final int PARAM_NUMB_IN1_SPEECH_TAG_OFF=-110;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_ON=-111;
    public static final int PARAM_NUMB_IN2_SPEECH_TAG_OFF=-112;
    public static final int PARAM_NUMB_IN3_SPEECH_TAG_ON=-113;
    public static final int PARAM_NUMB_IN3_SPEECH_TAG_OFF=-114;
    public static final int PARAM_NUMB_IN4_SPEECH_TAG_ON=-115;
    public static final int PARAM_NUMB_IN4_SPEECH_TAG_OFF=-116;

    /**
     * Output parameters occupy blocks of four: output n has TYPE = 4n - 3, DELAY_ON = TYPE + 1,
     * DELAY_OFF = TYPE + 2 and INIT_VALUE = TYPE + 3, so OUT3 uses 9, 10, 11 and 12. The TYPE
     * constants are declared further down.
     */
    public static final int PARAM_NUMB_OUT1_DELAY_ON=2;
    public static final int PARAM_NUMB_OUT1_DELAY_OFF=3;
    public static final int PARAM_NUMB_OUT1_INIT_VALUE=4;

    public static final int PARAM_NUMB_OUT2_DELAY_ON=6;
    public static final int PARAM_NUMB_OUT2_DELAY_OFF=7;
    public static final int PARAM_NUMB_OUT2_INIT_VALUE=8;

    public static final int PARAM_NUMB_OUT3_DELAY_ON=10;
    public static final int PARAM_NUMB_OUT3_DELAY_OFF=11;
    public static final int PARAM_NUMB_OUT3_INIT_VALUE=12;

    public static final int PARAM_NUMB_OUT4_DELAY_ON=14;
    public static final int PARAM_NUMB_OUT4_DELAY_OFF=15;
    public static final int PARAM_NUMB_OUT4_INIT_VALUE=16;

    /**
     * Input types follow straight after the last output block, which ends at 16, taking 17 to 20.
     */
    public static final int PARAM_NUMB_IN1_TYPE=17;
    public static final int PARAM_NUMB_IN2_TYPE=18;
    public static final int PARAM_NUMB_IN3_TYPE=19;
    public static final int PARAM_NUMB_IN4_TYPE=20;

    /**
     * Read by updateChannelsTypeByParameters; ChannelsHelper.isImpulseByType turns each value into
     * the impulse flag of the matching output channel.
     */
    public static final int PARAM_NUMB_OUT1_TYPE=1;
    public static final int PARAM_NUMB_OUT2_TYPE=5;
    public static final int PARAM_NUMB_OUT3_TYPE=9;
    public static final int PARAM_NUMB_OUT4_TYPE=13;

    /**
     * Handed to the StatisticHelper field; it follows IN4_TYPE (20) in the positive numbering.
     */
    private static final int PARAM_NUMB_STATISTICS=21;

    /**Channels numbers*/
    public static final int CH_NUMB_OUT1=0;
    /**
     * Outputs are 0 to 3, the only numbers isOutChannel accepts and the fixed set returned by
     * getControlChannelsNumbers and getOutChannelsNumbersByMode.
     */
    public static final int CH_NUMB_OUT2=1;
    public static final int CH_NUMB_OUT3=2;
    public static final int CH_NUMB_OUT4=3;

    /**
     * Discrete inputs 4 to 7 take only active/inactive commands and states, and
     * isValueCorrectOfChannel rejects negative values for them.
     */
    public static final int CH_NUMB_IN1=4;
    public static final int CH_NUMB_IN2=5;
    public static final int CH_NUMB_IN3=6;
    public static final int CH_NUMB_IN4=7;

    /**
     * Sensor channels 8 to 10 map to sensor indexes 1 to 3 (see
     * getChannelIndexOfSensorByChannelNumber); whether each one is offered depends on the sensor
     * presence and type that ModeSensorHelper reads from the mode value or the parameters.
     */
    public static final int SENSOR1=8;
    public static final int SENSOR2=9;
    public static final int SENSOR3=10;

    /**
     * Counted as an input, but it always reports a value: it gets InValue regardless of sensor
     * presence and is converted as an analog value with factor 1.0f.
     */
    public static final int CH_NUMB_IN_ADC=11;

    /**
     * Returned by getNumberOfComplexVirtualChannel; it is neither an output nor an input for
     * isOutChannel and isInChannel, so many per-channel switches here fall to their default branch
     * for it.
     */
    public static final int CH_NUMB_VIRTUAL=12;

    //names of sensors types
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<String, Byte>();

    static{
        // The LinkedHashMap keeps insertion order, so the absent entry (byte 15) is listed first
        // and the rest follow in this order, not by byte value. getSensorsTypes hands out a copy
        // of this map.
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte)15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2301_DHT21_TITLE, (byte)1);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DHT11_TITLE, (byte)0);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_AM2302_DHT22_TITLE, (byte)2);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte)3);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SHT21_TITLE, (byte)4);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_SONOFF_SI7021_TITLE, (byte)5);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BMP180_280_TITLE, (byte)6);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BH1750_TITLE, (byte)7);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_BME280_TITLE, (byte)8);
    }

    /**
     * Lazily created single instance, set only inside getInstance.
     */
    private static Relay4ChHelper instance=null;

    /**
     * Created during field initialization, so getPorts() runs before the constructor body; in this
     * class it yields a new empty list. getPortHelper returns this same object on every call.
     */
    private PortHelper mPortHelper
            = new PortHelper(
            getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0);

    /**
     * getStatisticHelper returns this same object on every call rather than building a new one.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    private EnergyMonitorHelper mEnergyMonitorHelper;

    /**
     * Private so that getInstance is the only way to obtain the helper.
     */
    private Relay4ChHelper(){
    }

    /**
     * Creates the instance on the first call; being a synchronized static method it locks on the
     * class, so two threads calling at once cannot both see null and build two helpers.
     */
    public synchronized static Relay4ChHelper getInstance(){
        if(instance==null){
            instance=new Relay4ChHelper();
        }
        return instance;
    }

    /**
     * Looks up the firmware version string registered for the device type code and returns what
     * FirmwareHelper.isFirstVersionNewerThanSecond reports when comparing it against a fixed
     * threshold version; no controller mode is involved.
     */
    public static boolean canUseDecimalTimeout(int deviceTypeCode){
        final String firmwareVersion = FirmwareHelper.getFirmwareVersionAsString(deviceTypeCode);
        return FirmwareHelper.isFirstVersionNewerThanSecond(firmwareVersion, "0.7.2.59");
    }

    /**
     * A channel is visible unless a visibility parameter exists with a value other than 1: no
     * parameter (as for every channel from 8 upward, for which getParamOfVisibility returns null)
     * means visible, 1 means visible, and 0 or any other value hides it.
     */
    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {
        ControllersParameter param = getParamOfVisibility(params, channelNumber);
        if(param == null){
            return true;
        }else if(param.getValue() == 1){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Maps outputs 0-3 and inputs 4-7 to visibility parameter numbers, channel c getting -(9 + c),
     * so OUT1 is -9 and IN1 is -13, then looks that number up in params; sensor, ADC, virtual and
     * unknown channels return null at once without a search.
     */
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber) {
        int paramNumber = 0;
        switch (channelNumber){
            case CH_NUMB_OUT1:
                paramNumber = PARAM_NUMB_OUT1_VISIBILITY;
                break;
            case CH_NUMB_OUT2:
                paramNumber = PARAM_NUMB_OUT2_VISIBILITY;
                break;
            case CH_NUMB_OUT3:
                paramNumber = PARAM_NUMB_OUT3_VISIBILITY;
                break;
            case CH_NUMB_OUT4:
                paramNumber = PARAM_NUMB_OUT4_VISIBILITY;
                break;
            case CH_NUMB_IN1:
                paramNumber = PARAM_NUMB_IN1_VISIBILITY;
                break;
            case CH_NUMB_IN2:
                paramNumber = PARAM_NUMB_IN2_VISIBILITY;
                break;
            case CH_NUMB_IN3:
                paramNumber = PARAM_NUMB_IN3_VISIBILITY;
                break;
            case CH_NUMB_IN4:
                paramNumber = PARAM_NUMB_IN4_VISIBILITY;
                break;
            default:
                return null;
        }
        return ControllersParametersHelper.getParamByNumber(paramNumber, params);
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Reads all four output type parameters before changing anything: if any one is missing the
     * method returns with no channel touched, so outputs are never left partly updated. Each
     * output then takes its impulse flag from its own type, inputs 4-7 are set to non-impulse, and
     * channels absent from the controller are skipped.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        final ControllersParameter param1 = ControllersParametersHelper.getParamByNumber(Relay4ChHelper.PARAM_NUMB_OUT1_TYPE, controller.getParameters());
        if(param1 == null){
            return;
        }
        final boolean isImpulseChannelOfOut1 = ChannelsHelper.isImpulseByType(param1.getValue());

        final ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(Relay4ChHelper.PARAM_NUMB_OUT2_TYPE, controller.getParameters());
        if(param2 == null){
            return;
        }
        final boolean isImpulseChannelOfOut2 = ChannelsHelper.isImpulseByType(param2.getValue());

        final ControllersParameter param3 = ControllersParametersHelper.getParamByNumber(Relay4ChHelper.PARAM_NUMB_OUT3_TYPE, controller.getParameters());
        if(param3 == null){
            return;
        }
        final boolean isImpulseChannelOfOut3 = ChannelsHelper.isImpulseByType(param3.getValue());

        final ControllersParameter param4 = ControllersParametersHelper.getParamByNumber(Relay4ChHelper.PARAM_NUMB_OUT4_TYPE, controller.getParameters());
        if(param4 == null){
            return;
        }
        final boolean isImpulseChannelOfOut4 = ChannelsHelper.isImpulseByType(param4.getValue());

        // Channel lookups begin only after all four type parameters have been found.
        Channel channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT1);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulseChannelOfOut1);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT2);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulseChannelOfOut2);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT3);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulseChannelOfOut3);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_OUT4);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, isImpulseChannelOfOut4);
        }

        // Discrete inputs are always set to non-impulse; sensor and ADC channels are left as they
        // are.
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN1);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, false);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN2);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, false);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN3);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, false);
        }
        channel = ControllersHelper.getChannelByNumb(controller, CH_NUMB_IN4);
        if(channel != null){
            ChannelsHelper.setChannelImpulse(channel, false);
        }
    }

    /**
     * Maps each command key available for this device type and firmware to a title. OutStop and
     * DiscreteInverse always use their type's own name; other commands take titles from
     * commandTitles by position, OutOff and InInactive using index 1 and every other type index 0.
     * Example: titles ["On", "Off"] give OutOn -> "On", OutOff -> "Off" and InActive -> "On".
     */
    @Override
    public Map<String, String> getCommandTitles(
            String deviceTypeAlias,
            String firmwareVersion,
            ArrayList<String> commandTitles,
            int deviceTypeCode) {
        Map<String, String>  map = new HashMap<>();
        final Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(deviceTypeAlias, firmwareVersion);
        for(ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.OutStop) {
                map.put(command.getKey(), ChannelCommandType.OutStop.getName());
            } else if (command.getType() == ChannelCommandType.DiscreteInverse) {
                map.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {
                // With fewer than two titles there is no second title, so OutOff and InInactive
                // get no entry at all instead of reaching for index 1.
                if (commandTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)) {
                    continue;
                }
                // With a single title every remaining command shares it: given ["Pulse"], OutOn,
                // InActive and InValue all map to "Pulse".
                final int numberOfCommand = commandTitles.size() == 1 ? 0 : getCommandNumberInCommandsList(command.getType());
                map.put(command.getKey(), commandTitles.get(numberOfCommand));
            }
        }
        return map;
    }

    /**
     * Index into the title list: 1 for the second command of an on/off or active/inactive pair, 0
     * for anything else.
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType command) {
        return isSecondCommandInThePairOfCommands(command) ? 1 : 0;
    }

    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType command) {
        return command == ChannelCommandType.OutOff || command == ChannelCommandType.InInactive;
    }

    /**
     * Union of every channel command key this helper offers, in a fixed order; the per-channel
     * methods below return subsets of it.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String>  commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.InValue.toString());
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        commands.add(ChannelCommandType.InActive.toString());
        commands.add(ChannelCommandType.InInactive.toString());
        return commands;
    }

    /**
     * Picks commands from the channel's type. Inputs get InValue when they are sensor channels
     * under a mode that reports a sensor, or the ADC; other inputs, including sensor channels
     * while no sensor is reported, get InActive and InInactive. Outputs get OutOn, then OutStop if
     * the type is impulse or OutOff otherwise, then DiscreteInverse. A null channel yields an
     * empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String>  commands = new LinkedHashSet<>();
        // Input versus output is judged here by the channel type, not by the channel number as
        // isInChannel does.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            if
                (
                    (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        && isChannelOfSensor(channel.getNumber()))
                    || channel.getNumber() == CH_NUMB_IN_ADC
                )
            {
                commands.add(ChannelCommandType.InValue.toString());
            }else{
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        }else{
            commands.add(ChannelCommandType.OutOn.toString());
            if(ChannelsHelper.isImpulseByType(channel.getChannelType())){
                commands.add(ChannelCommandType.OutStop.toString());
            }else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    /**
     * Same choice as getCommandsKeysOfChannel, except that for outputs the impulse decision comes
     * from the channelMode argument, so the result follows the passed mode even when it differs
     * from the channel's current type; any channelMode other than MODE_CH_OUT_IMPULSE, including
     * -1, gives OutOff.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        if(selectedChannel == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<String>  commands = new LinkedHashSet<>();
        if(ChannelsHelper.isInChannelByType(selectedChannel.getChannelType())){
            if
                    (
                    (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                            && isChannelOfSensor(selectedChannel.getNumber()))
                            || selectedChannel.getNumber() == CH_NUMB_IN_ADC
                    )
            {
                commands.add(ChannelCommandType.InValue.toString());
            }else{
                commands.add(ChannelCommandType.InActive.toString());
                commands.add(ChannelCommandType.InInactive.toString());
            }
        }else{
            commands.add(ChannelCommandType.OutOn.toString());
            if(channelMode == Relay4ChHelper.MODE_CH_OUT_IMPULSE){
                commands.add(ChannelCommandType.OutStop.toString());
            }else {
                commands.add(ChannelCommandType.OutOff.toString());
            }
            commands.add(ChannelCommandType.DiscreteInverse.toString());
        }
        return commands;
    }

    /**
     * Parameters and the controller as a whole offer no commands on this device: this and the
     * following parameter and controller key queries each return a new empty set.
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
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * The channels argument is ignored; the control channels are always the four outputs 0 to 3,
     * in that order.
     */
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(0);
        channelsNumbers.add(1);
        channelsNumbers.add(2);
        channelsNumbers.add(3);
        return channelsNumbers;
    }

    /**
     * No parameters or parameter masks act as controls, so both queries return a new empty set.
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * There is no input branch: every channel passed gets OutOn, then OutStop or OutOff chosen by
     * its impulse flag rather than its type, then DiscreteInverse. The channel is dereferenced
     * directly, so it must not be null.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        LinkedHashSet<String>  commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        if(channel.getIsImpulse()){
            commands.add(ChannelCommandType.OutStop.toString());
        }else {
            commands.add(ChannelCommandType.OutOff.toString());
        }
        commands.add(ChannelCommandType.DiscreteInverse.toString());
        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Delegates to ControllersParametersHelper.getModeByte with no relay-specific mapping.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
            int controllerMode,
            Collection<ControllersParameter> params) {
        // Presence and extra sensor channels are decided here from the parameter collection, while
        // the other sensor checks in this class use the mode value from controllerMode. The ADC
        // channel is always included.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN3);
        channelsNumbers.add(CH_NUMB_IN4);
        channelsNumbers.add(CH_NUMB_IN_ADC);
        // Sensor channel 8 is added whenever a sensor is present; 9 and 10 are added only when
        // ModeSensorHelper reports a second or third value for the sensor type.
        if(ModeSensorHelper.isSensorPresent(params)){
            channelsNumbers.add(SENSOR1);
            if(ModeSensorHelper.isSecondChannelBySensorType(params)){
                channelsNumbers.add(SENSOR2);
            }
            if(ModeSensorHelper.isThirdChannelBySensorType(params)){
                channelsNumbers.add(SENSOR3);
            }
        }
        return channelsNumbers;
    }

    /**
     * Always the four outputs in order 0-3; mode, channels and params are not consulted.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    /**
     * Only the InValue key accepts a user-entered value for a channel; the comparison is exact
     * against the enum's toString form. Controller and parameter commands never take one.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * No controller-level command sets channels or parameters: an empty map and
     * ControllersParametersHelper.VALUE_UNDEFINED are returned.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * No controller states exist for any mode, so both state queries return a new empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * The channel mode does not change the available states, so this delegates and drops
     * channelMode.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Outputs report OutOn and OutOff, discrete inputs InActive and InInactive, and the ADC always
     * InValue. Sensor channels report InValue only when the mode value reports a sensor and, for
     * channels 9 and 10, a second or third value. Any other number, such as the virtual channel
     * 12, gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
                states.add(ChannelState.OutOn.getKey());
                states.add(ChannelState.OutOff.getKey());
                break;
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
            case CH_NUMB_IN3:
            case CH_NUMB_IN4:
                states.add(ChannelState.InActive.getKey());
                states.add(ChannelState.InInactive.getKey());
                break;
            case SENSOR1:
                if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)){
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            case SENSOR2:
                if
                        (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                                && ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)){
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            case SENSOR3:
                if
                        (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                                && ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)){
                    states.add(ChannelState.InValue.getKey());
                }
                break;
            case CH_NUMB_IN_ADC:
                states.add(ChannelState.InValue.getKey());
                break;
            default:
                break;
        }
        return states;
    }

    /**
     * No controller modes are listed; a new empty set is returned.
     */
    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Outputs offer static and impulse modes and inputs none; numbers that are neither, such as
     * 12, also get an empty set.
     */
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        if(isOutChannel(channelNumber)){
            return getOutChannelsModes();
        }else if(isInChannel(channelNumber)){
            return getInChannelsModes();
        }
        return new LinkedHashSet<>();
    }

    public static LinkedHashSet<Byte> getOutChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        modes.add(MODE_CH_OUT_STATIC);
        modes.add(MODE_CH_OUT_IMPULSE);
        return modes;
    }

    /**
     * Inputs have no selectable modes; a new empty set is returned on each call, so callers may
     * add to it.
     */
    public static LinkedHashSet<Byte> getInChannelsModes() {
        LinkedHashSet<Byte> modes = new LinkedHashSet<>();
        return modes;
    }

    /**
     * Inputs (numbers 4-11) report -1; every other channel, the virtual one included, is
     * classified by its impulse flag. The channel must not be null.
     */
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        if(isInChannel(channel.getNumber())){
            return (byte) -1;
        }
        return getModeOfOutChannel(channel);
    }

    private static byte getModeOfOutChannel(Channel channel) {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE: MODE_CH_OUT_STATIC;
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Turns an output command into a channel value: OutSetValue passes channelValue through, OutOn
     * gives 1, OutOff and OutStop give 0, and any other key, such as InActive, returns
     * Integer.MIN_VALUE. Mode and channel number are ignored.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Gives the same result as getChannelValueByCommandKeyAndControllerValue for every key.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        if(commandKey.equals(ChannelCommandType.OutSetValue.toString())){
            return channelValue;
        }else if(commandKey.equals(ChannelCommandType.OutOn.toString())){
            return 1;
        }else if(commandKey.equals(ChannelCommandType.OutOff.toString())){
            return 0;
        }else if(commandKey.equals(ChannelCommandType.OutStop.toString())){
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Parameters never take values from commands here; Integer.MIN_VALUE is returned for every
     * key.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int deviceTypeCode, ControllersParameter param, String commandKey) {
        return "";
    }

    /**
     * Inverse of the command-to-value mapping. For outputs, a channel missing from channels gives
     * OutOff, value 0 gives OutStop for an impulse channel and OutOff otherwise, and any non-zero
     * value, negative included, gives OutOn. For inputs, sensor channels under a sensor mode and
     * the ADC give InValue; otherwise 0 gives InInactive and positive values InActive. A negative
     * discrete input value, or a number outside both groups, yields an empty string.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        // channelNumber is used as the channel number here.
        if(isOutChannel(channelNumber)){
            // The impulse flag is read from the channel itself, so the channel must be found in
            // the collection to tell OutStop from OutOff.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null){
                return ChannelCommandType.OutOff.toString();
            }
            if(channelValue==0){
                return channel.getIsImpulse() ? ChannelCommandType.OutStop.toString() : ChannelCommandType.OutOff.toString();
            }else {
                return ChannelCommandType.OutOn.toString();
            }
        }else if(isInChannel(channelNumber)){
            // Example: IN2 (5) with value 3 gives InActive, while SENSOR1 (8) with value 3 gives
            // InValue only when controllerMode reports a sensor; without one it also gives
            // InActive.
            if
                    (
                            (ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                                    && isChannelOfSensor(channelNumber))
                                    || channelNumber == CH_NUMB_IN_ADC
                    )
            {
                return ChannelCommandType.InValue.toString();
            }else if(channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            }else if(channelValue > 0){
                return ChannelCommandType.InActive.toString();
            }
        }
        return "";
    }

    /**
     * Marks which channels carry signed values: discrete channels 0-7 are true, the ADC false, and
     * sensors 8-10 true only when the mode value reports a sensor; otherwise sensor numbers are
     * absent from the map rather than mapped to false.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByParamsNumbers = new HashMap<>();
        signedByParamsNumbers.put(0,true);
        signedByParamsNumbers.put(1,true);
        signedByParamsNumbers.put(2,true);
        signedByParamsNumbers.put(3,true);
        signedByParamsNumbers.put(4,true);
        signedByParamsNumbers.put(5,true);
        signedByParamsNumbers.put(6,true);
        signedByParamsNumbers.put(7,true);
        signedByParamsNumbers.put(CH_NUMB_IN_ADC,false);
        if(ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)){
            signedByParamsNumbers.put(SENSOR1, true);
            signedByParamsNumbers.put(SENSOR2, true);
            signedByParamsNumbers.put(SENSOR3, true);
        }
        return signedByParamsNumbers;
    }

    /**
     * No scaling applies to this controller, so each of these conversions returns a copy of the
     * input map; the LinkedHashMap results keep the input's iteration order, while the HashMap
     * results promise no order.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<Integer, Integer>(paramsValues);
    }
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<Integer, Integer>(channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new HashMap<Integer, Integer>(channelsValues);
    }

    /**
     * Only outputs whose type is impulse have a single command, OutOn; every other channel returns
     * an empty string. The mode is ignored.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }

    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel) {
        return isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()) ?
                ChannelCommandType.OutOn.toString() : "";
    }

    /**
     * Collects spoken titles in channelsValues iteration order: each discrete channel's value
     * picks its OFF tag when 0 and its ON tag otherwise, and that parameter's title is added when
     * the parameter exists. Example: {OUT2: 1, IN1: 0} looks up -103 and then -110.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        for(int channelNumber:channelsValues.keySet()){
            // Channels other than 0-7 keep Integer.MIN_VALUE, a number none of the speech tag
            // constants use, and add a title only if params holds a parameter with that number.
            int paramNumber = Integer.MIN_VALUE;
            if(channelNumber == CH_NUMB_OUT1){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_OUT1_SPEECH_TAG_OFF : PARAM_NUMB_OUT1_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_OUT2){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_OUT2_SPEECH_TAG_OFF : PARAM_NUMB_OUT2_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_OUT3){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_OUT3_SPEECH_TAG_OFF : PARAM_NUMB_OUT3_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_OUT4){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_OUT4_SPEECH_TAG_OFF : PARAM_NUMB_OUT4_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_IN1){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_IN1_SPEECH_TAG_OFF : PARAM_NUMB_IN1_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_IN2){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_IN2_SPEECH_TAG_OFF : PARAM_NUMB_IN2_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_IN3){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_IN3_SPEECH_TAG_OFF : PARAM_NUMB_IN3_SPEECH_TAG_ON;
            }else if(channelNumber == CH_NUMB_IN4){
                paramNumber = channelsValues.get(channelNumber)==0 ? PARAM_NUMB_IN4_SPEECH_TAG_OFF : PARAM_NUMB_IN4_SPEECH_TAG_ON;
            }
            final ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if(param != null) {
                speechTags.add(param.getTitle());
            }
        }
        return speechTags;
    }

    /**
     * Output channels whose type is impulse, as universal channel keys; with
     * getKeysOfIndependenceOutTriggerChannels this splits the outputs into two disjoint sets by
     * the same isImpulseByType test. Inputs are never included.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if (isOutChannel(channel.getNumber())
                    && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                channelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return channelKeys;
    }

    /**
     * Non-impulse outputs only, the complement of the impulse list among the outputs.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        LinkedHashSet<String> channelKeys = new LinkedHashSet<>();
        for (Channel channel : channels) {
            if
                (
                    isOutChannel(channel.getNumber())
                    && !ChannelsHelper.isImpulseByType(channel.getChannelType())
                )
            {
                channelKeys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return channelKeys;
    }

    /**
     * Parses a UI string into a stored value: sensors go through ModeSensorHelper with sensor
     * index 1-3 and the controller mode, the ADC is parsed as analog with factor 1.0f, and every
     * other number, the virtual channel included, as a discrete value.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        switch (channelNumber){
            case SENSOR1:
            case SENSOR2:
            case SENSOR3:
                return ModeSensorHelper.convertValueForModel(controllerMode, getChannelIndexOfSensorByChannelNumber(channelNumber), channelValue);
            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1.0f);
            default:
                return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Reverse of convertChannelValueFromUiToModel with the same three groups; for sensors the
     * absent marker is checked before ModeSensorHelper runs, so it shows as
     * RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR instead of a converted number.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber){
            case SENSOR1:
            case SENSOR2:
            case SENSOR3:
                final byte sensorIndex = getChannelIndexOfSensorByChannelNumber(channelNumber);
                // -10000 is the value reported when the sensor is absent
                return channelValue == -10000 ? RelayTempHumHelper.VALUE_SENSOR_ABSENT_STR
                        : ModeSensorHelper.convertValueForUi(controllerMode, sensorIndex, channelValue);
            case CH_NUMB_IN_ADC:
                return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1.0f, 0);
            default:
                return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }
    }

    /**
     * Parameters use factor 1 in both directions, whatever the parameter number or mode.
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
     * No significant channel, significant value, controller command value or summed value exists
     * here: the byte query returns -1 and the int queries Integer.MIN_VALUE, and
     * needSumChannelValue below is false.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true whatever the controller passed.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String channelCommandKey, int channelNumber) {
        return false;
    }

    /**
     * No mode keys or titles exist; empty strings are returned, and no mode has several states.
     */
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
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }
    /**
     * Every statistics channel this device can report, 0 to 11, including all three sensor
     * channels whether or not a sensor is fitted; the firmware version is ignored.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        channelsNumbers.add(CH_NUMB_OUT1);
        channelsNumbers.add(CH_NUMB_OUT2);
        channelsNumbers.add(CH_NUMB_OUT3);
        channelsNumbers.add(CH_NUMB_OUT4);
        channelsNumbers.add(CH_NUMB_IN1);
        channelsNumbers.add(CH_NUMB_IN2);
        channelsNumbers.add(CH_NUMB_IN3);
        channelsNumbers.add(CH_NUMB_IN4);
        channelsNumbers.add(CH_NUMB_IN_ADC);
        channelsNumbers.add(SENSOR1);
        channelsNumbers.add(SENSOR2);
        channelsNumbers.add(SENSOR3);
        return channelsNumbers;
    }

    /**
     * Narrower than getChannelsNumbersOfStatistics: outputs, discrete inputs and the ADC are
     * always included, and sensor channels only when the mode reports a sensor whose type is not
     * 15, the byte SENSOR_TYPES assigns to the absent entry. Channels 9 and 10 also need the type
     * to provide a second or third value.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(CH_NUMB_OUT1);
        numbers.add(CH_NUMB_OUT2);
        numbers.add(CH_NUMB_OUT3);
        numbers.add(CH_NUMB_OUT4);
        numbers.add(CH_NUMB_IN1);
        numbers.add(CH_NUMB_IN2);
        numbers.add(CH_NUMB_IN3);
        numbers.add(CH_NUMB_IN4);
        numbers.add(CH_NUMB_IN_ADC);
        if
                (
                !ModeSensorHelper.isSensorPresentByValueOfModeParam(controllerMode)
                        ||
                        ModeSensorHelper.getSensorTypeByValueOfModeParam(controllerMode) == 15
                )
        {
            return numbers;
        }
        numbers.add(SENSOR1);
        if(ModeSensorHelper.isSecondChannelBySensorTypeByValueOfModeParam(controllerMode)){
            numbers.add(SENSOR2);
        }
        if(ModeSensorHelper.isThirdChannelBySensorTypeByValueOfModeParam(controllerMode)){
            numbers.add(SENSOR3);
        }
        return numbers;
    }

    /**
     * Statistics cover parameter 0 only, the value of PARAM_NUMB_RELAY_MODE_TYPE; neither firmware
     * version nor mode changes this.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> numbers = new ArrayList<>();
        numbers.add(0);
        return numbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbers = new LinkedHashSet<>();
        numbers.add(0);
        return numbers;
    }

    /**
     * Builds one statistics row per output value: the value is turned back into a command key with
     * getCommandKeyByChannelValue, the matching command's alias is looked up in commands under the
     * channel's mode-qualified universal key, and a countdown suffix is appended when the value
     * encodes a timer. Input numbers, null keys or values, and channels missing from channels are
     * skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey
            , byte mode
            , Collection<Channel> channels
            , Map<Integer, Integer> channelsValues
            , Controller controller
            , Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();
        for(Integer channelNumber:channelsValues.keySet()){
            // Only input numbers are filtered here, so any non-input number such as 12 goes on,
            // and getCommandKeyByChannelValue gives it an empty key.
            if(channelNumber == null || isInChannel(channelNumber)){
                continue;
            }
            Integer value = channelsValues.get(channelNumber);
            if (value==null){
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null){
                continue;
            }
            String channelKeyFull = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            final Set<ChannelCommand_v2> channelCommands = commands.get(channelKeyFull);
            final String commandKey = getCommandKeyByChannelValue(mode, channelNumber, value, channels);
            final ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            // A command that is not found leaves the alias empty, yet a countdown suffix is still
            // appended to it below.
            String commandAlias = command == null ? "" : command.getAlias();
            String channelCountdownTimerSuffix = "";
            if(ChannelsHelper.isChannelValueCountdownTimer(value)){
                // Example: for a value ChannelsHelper recognises as a countdown timer whose
                // converted text is T, the alias gains a space and "(T)".
                channelCountdownTimerSuffix = " ("+ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value)+")";
            }
            commandAlias = commandAlias.concat(channelCountdownTimerSuffix);
            statisticsEntityDataUis.add(new StatisticsEntityDataUi(
                            channel.getName()
                            , commandAlias
                            , ""
                            , channelNumber
                    )
            );
        }
        return statisticsEntityDataUis;
    }

    /**
     * Builds one row per input value. Sensor rows use ModeSensorHelper's default name for the
     * sensor index and the mode's sensor type, the converted value as text and the unit from
     * getMeaByChannelNumber; the ADC row uses the channel's own name, the converted value and no
     * unit; discrete inputs show the alias of the command matched to their value. Non-input
     * numbers and channels missing from channels are skipped.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey
            , byte mode
            , Collection<Channel> channels
            , SparseIntArray channelsValues
            , Controller controller
            , Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();
        // SparseIntArray is walked by position: keyAt(i) gives the channel number, and get returns
        // the value stored under it.
        for(int i=0; i<channelsValues.size(); i++){
            int channelNumber = channelsValues.keyAt(i);
            if(!isInChannel(channelNumber)){
                continue;
            }
            int value = channelsValues.get(channelNumber);
            String name = "";
            String commandAlias = "";
            String mea = "";
            // Even sensor rows, which take their name from ModeSensorHelper, require the channel
            // to exist in channels.
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null){
                continue;
            }
            String channelKeyFull = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            final Set<ChannelCommand_v2> channelCommands = commands.get(channelKeyFull);
            // The command lookup runs for every input, but its alias is used only for discrete
            // inputs; value rows show the converted number instead.
            final String commandKey = getCommandKeyByChannelValue(mode, channelNumber, value, channels);
            final ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(channelCommands, commandKey);
            // Starts true so the ADC is grouped with the sensors as a value row; only the default
            // branch, reached by discrete inputs 4-7 after the input filter, clears it.
            boolean isSensorChannel = true;
            switch (channelNumber){
                case SENSOR1:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 1, ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                    commandAlias = convertChannelValueFromModelToUi(mode, channelNumber, value);
                    mea = getMeaByChannelNumber(channelNumber, mode);
                    break;
                case SENSOR2:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 2, ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                    commandAlias = convertChannelValueFromModelToUi(mode, channelNumber, value);
                    mea = getMeaByChannelNumber(channelNumber, mode);
                    break;
                case SENSOR3:
                    name = ModeSensorHelper.getDefaultChannelName((byte) 3, ModeSensorHelper.getSensorTypeByValueOfModeParam(mode));
                    commandAlias = convertChannelValueFromModelToUi(mode, channelNumber, value);
                    mea = getMeaByChannelNumber(channelNumber, mode);
                    break;
                case CH_NUMB_IN_ADC:
                    name = channel.getName();
                    commandAlias = convertChannelValueFromModelToUi(mode, channelNumber, value);
                    break;
                default:
                    isSensorChannel = false;
            }
            if(isSensorChannel) {
                statisticsEntityDataUis.add(new StatisticsEntityDataUi(
                                name
                                , commandAlias
                                , mea
                                , channelNumber
                        )
                );
                continue;
            }
            statisticsEntityDataUis.add(new StatisticsEntityDataUi(
                            channel.getName()
                            , command == null ? "" : command.getAlias()
                            , ""
                            , channelNumber
                    )
            );
        }
        return statisticsEntityDataUis;
    }

    /**
     * Unit text for sensor index 1-3 under the given mode; any other channel, the ADC included,
     * gets an empty string.
     */
    private static String getMeaByChannelNumber(int channelNumber, byte mode) {
        switch (channelNumber){
            case SENSOR1:
                return ModeSensorHelper.getMeaByChannelIndex((byte) 1, mode);
            case SENSOR2:
                return ModeSensorHelper.getMeaByChannelIndex((byte) 2, mode);
            case SENSOR3:
                return ModeSensorHelper.getMeaByChannelIndex((byte) 3, mode);
        }
        return "";
    }

    /**
     * No controller states and commands map to each other; both directions return empty strings.
     */
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    /**
     * No help text exists for channels or the real-time clock; empty HelpInfo objects are
     * returned.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    /**
     * No ports are exposed; each call returns a new empty list, which is also what mPortHelper was
     * built from.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<ControllerPort>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Same sensor index mapping as getChannelIndexOfSensorByChannelNumber, as an ordered map from
     * channel number to index.
     */
    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<>();
        sensorsIndexesByChannelsNumbers.put(SENSOR1, 1);
        sensorsIndexesByChannelsNumbers.put(SENSOR2, 2);
        sensorsIndexesByChannelsNumbers.put(SENSOR3, 3);
        return sensorsIndexesByChannelsNumbers;
    }

    @Override
    public String getParamMea(byte deviceTypeCode, int paramNumber) {
        return "";
    }

    /**
     * The mode and the collection are ignored; classification depends only on the fixed channel
     * numbers.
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
     * Parameters have no modes; -1 is returned for every parameter.
     */
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    /**
     * Sensor index 1-3 for channels 8-10; any other number returns -128, the smallest byte value.
     */
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        switch (channelNumber){
            case SENSOR1:
                return 1;
            case SENSOR2:
                return 2;
            case SENSOR3:
                return 3;
        }
        return -128;
    }

    /**
     * Returns a fresh copy, so changes by the caller do not reach SENSOR_TYPES; the copy keeps the
     * insertion order.
     */
    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * No energy monitor helpers are provided; a new empty list is returned on each call.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * Returns true for every mode and channel number.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Discrete outputs and inputs 0-7 return false; every other number, including sensors, the
     * ADC, the virtual channel and unknown numbers, returns true. deviceTypeCode is ignored.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int deviceTypeCode, int channelNumber) {
        switch (channelNumber){
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_IN1:
            case CH_NUMB_IN2:
            case CH_NUMB_IN3:
            case CH_NUMB_IN4:
                return false;
        }
        return true;
    }

    /**
     * Returns false, and setChannelTypeByChannelsOfGroup below has an empty body, so group data
     * never changes channel types here.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return false;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * String values are accepted without checks; only the int overload below restricts values.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channelsGroup, int indexOfRequiredChannel, boolean isInChannelsGroupImpulse) {

    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * True only for outputs 0-3, whatever the mode.
     */
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return isOutChannel(channelNumber);
    }

    /**
     * Discrete inputs and the ADC must be zero or positive; outputs, sensors and any other number
     * accept any int, so sensor readings such as the absent marker -10000 pass.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        switch (channelNumber){
            case Relay4ChHelper.CH_NUMB_IN1:
            case Relay4ChHelper.CH_NUMB_IN2:
            case Relay4ChHelper.CH_NUMB_IN3:
            case Relay4ChHelper.CH_NUMB_IN4:
            case Relay4ChHelper.CH_NUMB_IN_ADC:
                return channelValue >= 0;
        }
        return true;
    }

    /**
     * Returns false without touching the channels, whatever the parameter values.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Returns true for every controller mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    /**
     * No display-mode parameter is defined, so null is returned and callers must handle null.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return null;
    }

    /**
     * Returns true for every channel, sensors and the ADC included, because mode and number are
     * ignored.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * No controller command key is derived from channel values, and the parameter-mask and title
     * queries that follow return empty strings, empty sets, false or Integer.MIN_VALUE.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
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
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        return "";
    }

    /**
     * Statistics values need no conversion; the same object is returned unchanged.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        return data;
    }

    /**
     * Groups are not checked and not modified; false is returned.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    /**
     * Outputs are exactly channel numbers 0 to 3.
     */
    public static boolean isOutChannel(int channelNumber) {
        return channelNumber == CH_NUMB_OUT1
                || channelNumber == CH_NUMB_OUT2
                || channelNumber == CH_NUMB_OUT3
                || channelNumber == CH_NUMB_OUT4;
    }

    /**
     * Inputs are 4 to 11: the four discrete inputs, the three sensor channels and the ADC; the
     * virtual channel 12 is neither input nor output.
     */
    public static boolean isInChannel(int channelNumber) {
        return channelNumber == CH_NUMB_IN1
                || channelNumber == CH_NUMB_IN2
                || channelNumber == CH_NUMB_IN3
                || channelNumber == CH_NUMB_IN4
                || channelNumber == CH_NUMB_IN_ADC
                || channelNumber == SENSOR1
                || channelNumber == SENSOR2
                || channelNumber == SENSOR3;
    }

    /**
     * True for channels 8-10 whether or not a sensor is present; the callers in this class combine
     * it with ModeSensorHelper.isSensorPresentByValueOfModeParam.
     */
    private static boolean isChannelOfSensor(int channelNumber) {
        return channelNumber == SENSOR1
                || channelNumber == SENSOR2
                || channelNumber == SENSOR3;
    }
}
