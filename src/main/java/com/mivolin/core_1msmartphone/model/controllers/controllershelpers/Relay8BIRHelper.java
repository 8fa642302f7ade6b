/*
 * Describes one controller type to the app's shared controller-helper interfaces, through a single
 * lazily created instance. The type has outputs 1 to 8, a temperature input 9, and a block of
 * sixteen IR channels starting at ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL. Most of its changing
 * state lives in the caller's ControllersParameter objects rather than in the helper. Parameter
 * 0x01 holds activation bits for the IR block, -31 holds added bits, 0x02 holds impulse bits for
 * the outputs, and the title of -30 holds channel-group keys joined by a divider. Query methods
 * read these bits and titles by channel number, and the group and activation mutators rewrite them
 * in place. Channel numbers alone decide most command keys, states, modes, statistics rows and
 * UI-info bytes.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedBlock;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implements both the general helper base and the RF/IR helper contract. The constructor is
 * private, so getInstance is the only way to obtain the object.
 */
public class Relay8BIRHelper extends ControllerHelperBase implements ControllerHelperRfIrBase
{
    private static final String TAG     = "1m_cRelay8BIRHelper";
    private static final String TAG_LOG = "Relay8BIRHelper";

    /**
     * Created on the first getInstance call and then reused, so the helper objects held in the
     * instance fields below are shared by every caller.
     */
    private static Relay8BIRHelper instance = null;
    

    /*----------------------------------------*
     *-Region of constants with control elements values
     */
    /*
     *-Channels
     */
    private final static int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    /**
     * The qualified name allows a reference to a count that is declared further down. Because that
     * count is a constant literal, its value is used directly, and LAST works out to FIRST + 15.
     */
    private final static int CHANNEL_NUMBER_LAST  = CHANNEL_NUMBER_FIRST + Relay8BIRHelper.COUNT_OF_CHANNELS - 1;
    

    /*
     *-Channels of IR
     */
    public final static int CHANNEL_NUMBER_IR_FIRST = CHANNEL_NUMBER_FIRST;
    /**
     * With sixteen IR channels and a block of sixteen channels, the IR range covers exactly the
     * same numbers as CHANNEL_NUMBER_FIRST..CHANNEL_NUMBER_LAST.
     */
    public final static int CHANNEL_NUMBER_IR_LAST  = CHANNEL_NUMBER_IR_FIRST + Relay8BIRHelper.COUNT_OF_CHANNELS_IR - 1;
    
    public final static int CHANNEL_NUMBER_IR_OUT_FIRST = CHANNEL_NUMBER_IR_FIRST;
    /**
     * The IR output count is zero, so this last number is OUT_FIRST - 1. The IR output range is
     * therefore empty, and any loop from OUT_FIRST to OUT_LAST runs no iterations.
     */
    public final static int CHANNEL_NUMBER_IR_OUT_LAST  = CHANNEL_NUMBER_IR_OUT_FIRST + Relay8BIRHelper.COUNT_OF_CHANNELS_IR_OUT - 1;

    /**
     * This works out to OUT_FIRST + 0 = CHANNEL_NUMBER_FIRST, and IN_LAST is FIRST + 15. The IR
     * input range therefore equals the whole IR range, so isInChannel_Ir accepts exactly the
     * numbers isIrChannel accepts.
     */
    public final static int CHANNEL_NUMBER_IR_IN_FIRST = CHANNEL_NUMBER_IR_OUT_FIRST + Relay8BIRHelper.COUNT_OF_CHANNELS_IR_OUT;
    public final static int CHANNEL_NUMBER_IR_IN_LAST  = CHANNEL_NUMBER_IR_IN_FIRST + Relay8BIRHelper.COUNT_OF_CHANNELS_IR_IN - 1;
    

    /*----------------------------------------*
     *-Region of constants with control elements codes
     */
    /*
     *-Parameters
     */

    public final static int PARAM_NUMB_RELAY_MODE_TYPE = 0x00;
    
    /**
     * Holds one activation bit per IR channel at bit index (model channel number mod 16). It is
     * read by isChannelActivated and written by setChannelActivationState.
     */
    public final static int PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15 = 0x01;

    public final static int PARAM_NUMB_OUT1_DELAY_ON  = 0x05;
    public final static int PARAM_NUMB_OUT1_DELAY_OFF = 0x06;
    
    /**
     * A bit mask in which bit i marks output channel i + 1 as impulse.
     * updateChannelsTypeByParameters copies it onto the Channel objects.
     */
    public final static int PARAM_NUMB_OUT_IMPULSE     = 0x02;
    
    public final static int PARAM_NUMB_OUT2_DELAY_ON  = 0x07;
    public final static int PARAM_NUMB_OUT2_DELAY_OFF = 0x08;

    public final static int PARAM_NUMB_OUT3_DELAY_ON  = 0x09;
    public final static int PARAM_NUMB_OUT3_DELAY_OFF = 0x0A;

    public final static int PARAM_NUMB_OUT4_DELAY_ON  = 0x0B;
    public final static int PARAM_NUMB_OUT4_DELAY_OFF = 0x0C;

    public final static int PARAM_NUMB_OUT5_DELAY_ON  = 0x0D;
    public final static int PARAM_NUMB_OUT5_DELAY_OFF = 0x0E;

    public final static int PARAM_NUMB_OUT6_DELAY_ON  = 0x0F;
    public final static int PARAM_NUMB_OUT6_DELAY_OFF = 0x10;

    public final static int PARAM_NUMB_OUT7_DELAY_ON  = 0x11;
    public final static int PARAM_NUMB_OUT7_DELAY_OFF = 0x12;

    public final static int PARAM_NUMB_OUT8_DELAY_ON  = 0x13;
    public final static int PARAM_NUMB_OUT8_DELAY_OFF = 0x14;

    public final static int PARAM_NUMB_OUT_INIT_VALUE    = 0x03;
    public final static int PARAM_NUMB_OUT_INIT_LASTVALUE= 0x04;

    /*
     *-Parameters of sensor type
     */

    public static final int PARAM_NUMB_TEMP_DS_NAME     = -0x11;

    /*
     *-Parameters of names of OUTs
     */
    public final static int PARAM_NUMB_OUT1_NAME = -0x1;
    public final static int PARAM_NUMB_OUT2_NAME = -0x2;
    public final static int PARAM_NUMB_OUT3_NAME = -0x3;
    public final static int PARAM_NUMB_OUT4_NAME = -0x4;
    public final static int PARAM_NUMB_OUT5_NAME = -0x5;
    public final static int PARAM_NUMB_OUT6_NAME = -0x6;
    public final static int PARAM_NUMB_OUT7_NAME = -0x7;
    public final static int PARAM_NUMB_OUT8_NAME = -0x8;

    /*
     *-Parameters of name visibility OUT
     */

    private static final int PARAM_NUMB_OUT1_VISIBILITY     = -0x09;
    private static final int PARAM_NUMB_OUT2_VISIBILITY     = -0x0A;
    private static final int PARAM_NUMB_OUT3_VISIBILITY     = -0x0B;
    private static final int PARAM_NUMB_OUT4_VISIBILITY     = -0x0C;
    private static final int PARAM_NUMB_OUT5_VISIBILITY     = -0x0D;
    private static final int PARAM_NUMB_OUT6_VISIBILITY     = -0x0E;
    private static final int PARAM_NUMB_OUT7_VISIBILITY     = -0x0F;
    private static final int PARAM_NUMB_OUT8_VISIBILITY     = -0x10;

    /*
     *-Parameters of names of IRs
     */
    private final static int PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR = -300;

    /*
     *-Parameters contains channels speech tags
     */
    private final static byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;
    /**
     * This base serves the per-channel speech-tag numbering used by
     * getNumberSpeechTagParamCommandOn and getNumberSpeechTagParamCommandOff. Each model channel
     * number takes two slots going downwards from -117. The -101..-116 output table below is a
     * separate numbering, read only by getSpeechTagsForNewChannelsValues.
     */
    public final static int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -117;
    /**
     * Output n uses ON = -101 - 2(n-1) and OFF = -102 - 2(n-1). getSpeechTagsForNewChannelsValues
     * computes these values from the OUT1 pair and COUNT_SPEECH_TAGS_OF_EACH_CHANNEL instead of
     * listing them.
     */
    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_ON = -101;
    public final static int PARAM_NUMB_OUT1_SPEECH_TAG_OFF = -102;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_ON = -103;
    public final static int PARAM_NUMB_OUT2_SPEECH_TAG_OFF = -104;
    public final static int PARAM_NUMB_OUT3_SPEECH_TAG_ON = -105;
    public final static int PARAM_NUMB_OUT3_SPEECH_TAG_OFF = -106;
    public final static int PARAM_NUMB_OUT4_SPEECH_TAG_ON = -107;
    public final static int PARAM_NUMB_OUT4_SPEECH_TAG_OFF = -108;
    public final static int PARAM_NUMB_OUT5_SPEECH_TAG_ON = -109;
    public final static int PARAM_NUMB_OUT5_SPEECH_TAG_OFF = -110;
    public final static int PARAM_NUMB_OUT6_SPEECH_TAG_ON = -111;
    public final static int PARAM_NUMB_OUT6_SPEECH_TAG_OFF = -112;
    public final static int PARAM_NUMB_OUT7_SPEECH_TAG_ON = -113;
    public final static int PARAM_NUMB_OUT7_SPEECH_TAG_OFF = -114;
    public final static int PARAM_NUMB_OUT8_SPEECH_TAG_ON = -115;
    public final static int PARAM_NUMB_OUT8_SPEECH_TAG_OFF = -116;
    

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey , int controlChanelValue) {
        // Returns the undefined marker for every mode, parameter and command, so no parameter
        // value is derived from a command for this type.
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    /*
     *-Counts and numbers of channels
     */
    private final static int COUNT_OF_CHANNELS               = 16;
    /**
     * There are sixteen IR channels, all inputs. COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED and
     * COUNT_OF_CHANNELS_IN_PARAM_ADDED give the number of bits per mask parameter used as the
     * modulus for bit indexes.
     */
    private final static int COUNT_OF_CHANNELS_IR            = 16;
    private final static int COUNT_OF_CHANNELS_IR_OUT        = 0;
    private final static int COUNT_OF_CHANNELS_IR_IN         = 16;
    private final static int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    private final static int COUNT_OF_CHANNELS_IN_PARAM_ADDED     = 16;
    private final static int MAX_COUNT_OF_CHANNELS_IN_GROUP_IR    = 0;

    /**
     * Outputs are numbered 1..8. The static isOutChannel(int) tests exactly these eight numbers,
     * and several loops rebuild the same range as 1..COUNT_OF_CHANNELS / 2.
     */
    public  final static int CH_NUMB_OUT1                    = 1;
    public  final static int CH_NUMB_OUT2                    = 2;
    public  final static int CH_NUMB_OUT3                    = 3;
    public  final static int CH_NUMB_OUT4                    = 4;
    public  final static int CH_NUMB_OUT5                    = 5;
    public  final static int CH_NUMB_OUT6                    = 6;
    public  final static int CH_NUMB_OUT7                    = 7;
    public  final static int CH_NUMB_OUT8                    = 8;
    /**
     * Channel 9 is the single input recognised by the static isInChannel(int). Its values are
     * converted with ModeSensorHelper instead of the analog conversion used for other channels.
     */
    public  final static int CH_TEMP_DS                      = 9;
    public  final static int CH_NUMB_VIRTUAL                 = 10;
    private final static int CHANNEL_VALUE_ACTIVE            = 1;
    /**
     * Passed to RfIrHelper as the channel number whose value carries the IR state.
     */
    public final  static int CH_NUMBER_VALUES_IR_0_15        = 0;
    
    
    /*
     *-Other constants
     */
    public final static int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -30;
    /**
     * Bit mask of added flags for the IR channels, one bit per channel at model number mod 16,
     * with 1 meaning added. getParamNumberChannelAddedByChannelNumber returns this number only for
     * IR channel numbers.
     */
    public final static int PARAM_NUMB_IR_CHANNEL_ADDED         = -31;
    public final static int PARAM_NUMB_IR_CHANNEL_VISIBILITY    = -32;

    /**
     * getChannelMode returns these codes for outputs, and getOutChannelsModes lists both of them
     * in this order.
     */
    public final static byte MODE_CH_OUT_STATIC  = 0x00;
    public final static byte MODE_CH_OUT_IMPULSE = 0x01;

    /*
     * UI info of a channel: bit 7 - added flag (0 = added), bit 6 - channel type (0 = in),
     * bits 0..5 - group id
     */
    private final static byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT     = 6;
    /**
     * In the UI-info byte the added flag is inverted compared with the -31 mask: bit 7 = 0 means
     * added here, while bit = 1 means added in the parameter.
     */
    private final static byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED       = 7;
    private final static int BIT_IN_CHANNEL                   = 1;
    private final static int BIT_OUT_CHANNEL                  = 0;

    private final static byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    private final static byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    /**
     * The byte -1 is 0xFF. Read through the getters, it means not added (bit 7 = 1), output type
     * (bit 6 = 1) and group id 63 (bits 0..5 all set). createUiInfoOfChannel and createGroupsData
     * use it as the default.
     */
    public  final static byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private final static byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private final static int BIT_ADDED_TRUE = 1;
    private final static int BIT_ADDED_FALSE = 0;
    private final static int BIT_ACTIVATED_FALSE = 0;
    private final static int BIT_ACTIVATED_TRUE = 1;

    /**
     * Separates group keys inside the title of parameter -30. For example, keys A and B are stored
     * as "A`~`B".
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";
    private static final int PARAM_NUMB_STATISTICS = 21;
    public static final int PARAM_NUMB_VISUAL_TYPE        = -33;
    
    
    /**
     * A shared, public, mutable map. getSensorsTypes hands out a copy, so callers of that method
     * cannot change this map through the result.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    
    /**
     * Configured with the visual-type parameter -33 and channel 0 as the IR value channel.
     * isVisualTypeList and isVisualTypeGrid delegate to it.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, CH_NUMBER_VALUES_IR_0_15);
    /**
     * Built with parameter number 21 as the statistics parameter and returned by
     * getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * getPorts runs during field initialisation, before the constructor body. It reads no fields
     * and returns a new empty list, so the port helper starts with no ports and with MIN_VALUE and
     * zero for its numeric settings.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,0,0,0,0);
    
    
    /*----------------------------------------*
     *-Region of Control elements
     */
    private Relay8BIRHelper()
    {
    
    }
    
    
    /*
     *-Channels
     */

    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> controllersParameters) {
        // Tests the added bit of each IR number in ascending order and stops at the first clear
        // bit. If parameter -31 is missing, isChannelAdded reports false, so the result is false.
        for (int channelNumber = CHANNEL_NUMBER_IR_FIRST; channelNumber <= CHANNEL_NUMBER_IR_LAST; channelNumber++) {
            if (!isChannelAdded(controllersParameters, channelNumber)) {
                return false;
            }
        }
        return true;
    }

    public static synchronized Relay8BIRHelper getInstance()
    {
        // The method is synchronized, so two threads that both find null cannot each create an
        // instance. Later calls return the stored object.
        if (instance == null)
        {
            instance = new Relay8BIRHelper();
        }
        return instance;
    }

    /*----------------------------------------*
     *-Region of multidevice-dependent getters
     */

    public static boolean canUseDecimalTimeout(int controllerDeviceType)
    {
        // The firmware version is taken as a string for the device type. FirmwareHelper then
        // compares it with the fixed version literal, and that comparison alone decides the
        // result.
        String version = FirmwareHelper.getFirmwareVersionAsString(controllerDeviceType);
        return FirmwareHelper.isFirstVersionNewerThanSecond(version, "0.7.2.59");
    }


    @Override
    public boolean isChannelVisible(ArrayList<ControllersParameter> controllersParameters, int channelNumber)
    {
        // getParamOfVisibility below returns null for every input, so the first test holds and the
        // result is true. The value check only matters if that lookup ever finds a parameter.
        ControllersParameter paramOfVisibility = getParamOfVisibility(controllersParameters, channelNumber);
        return (paramOfVisibility == null) || paramOfVisibility.getValue() == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        // Parameter 0x02 is the impulse bit mask for outputs 1..8.
        ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_OUT_IMPULSE, controller.getParameters());
        
        // Without the mask parameter, the channels keep whatever impulse state they already have.
        if (param2 == null) return;
        
        for (int i = 0; i < 8; i++)
        {
            // Output numbers 1..8 are looked up on the controller. A missing channel is skipped,
            // and the others are still updated.
            Channel channel = ControllersHelper.getChannelByNumb(controller, i + 1);
            
            if (channel == null) continue;
            
            int param2Value = param2.getValue();
            // For example, a value of 0x05 sets bits 0 and 2, so channels 1 and 3 become impulse.
            // The other six are explicitly set to non-impulse, because setChannelImpulse also
            // receives false.
            boolean isImpulse = (param2Value & (1 << i)) > 0;
            ChannelsHelper.setChannelImpulse(channel, isImpulse);
        }
    }
    
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> commandTitles, int deviceType)
    {
        // Maps each command key of this channel to a display title taken from commandTitles.
        Map<String, String> map = new HashMap<>();
        
        for(ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey))
        {
            // DiscreteInverse always uses its enum name, whatever titles were passed in.
            if(command.getType() == ChannelCommandType.DiscreteInverse)
            {
                map.put(command.getKey(), ChannelCommandType.DiscreteInverse.getName());
                continue;
            }
            
            // With fewer than two titles, second-in-pair commands (OutOff, InInactive) are left
            // out of the map entirely.
            if(commandTitles.size() < 2 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))
            {
                continue;
            }
            
            // With exactly one title, every remaining command uses title 0. With two or more,
            // OutOff and InInactive take title 1 and the others title 0. Callers must pass at
            // least one title: with an empty list, get(0) throws IndexOutOfBoundsException.
            int indexOfName = (commandTitles.size() == 1) ? 0 : getCommandNumberInCommandsList(command.getType());
            map.put(command.getKey(), commandTitles.get(indexOfName));
        }
        
        return map;
    }
    
    /*----------------------------------------*
     *-Region of multideviceindependent getters
     */
    private static int getCommandNumberInCommandsList(ChannelCommandType channelCommandType)
    {
        // Gives 1 for the second command of an on/off or active/inactive pair and 0 otherwise.
        // getCommandTitles uses it as the index into the titles list.
        return isSecondCommandInThePairOfCommands(channelCommandType) ? 1 : 0;
    }
    
    private static boolean isSecondCommandInThePairOfCommands(ChannelCommandType channelCommandType)
    {
        return (channelCommandType == ChannelCommandType.OutOff) || (channelCommandType == ChannelCommandType.InInactive);
    }


    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();
        
        for (int channelNumber : channelsValues.keySet())
        {
            // Channels outside 1..8 keep Integer.MIN_VALUE, and that number is what is passed to
            // the parameter lookup.
            int paramNumber = Integer.MIN_VALUE;
            
            if (channelNumber >= CH_NUMB_OUT1 && channelNumber <= CH_NUMB_OUT8)
            {
                //noinspection ConstantConditions
                int value = channelsValues.get(channelNumber);
                
                if (value == 0)
                {
                    // For example, channel 3 with value 0 gives -102 - 2*2 = -106 (OUT3 OFF).
                    // Value 5 gives -101 - 4 = -105 (OUT3 ON). Any nonzero value, including a
                    // negative one, picks ON.
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_OFF - (channelNumber - 1) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
                }
                else
                {
                    paramNumber = PARAM_NUMB_OUT1_SPEECH_TAG_ON - (channelNumber - 1) * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
                }
            }
            
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            
            // Channels without a stored tag contribute nothing. The result can therefore be
            // shorter than the input, and it follows the map's iteration order.
            if (param != null)
            {
                speechTags.add(param.getTitle());
            }
        }
        
        return speechTags;
    }


    /*----------------------------------------*
     *-Region of getters of lists (or single items with UI
     *     names) of the controller's items
     */
    /*
     *-Channels
     */

    public static String getDefaultChannelName(int channelNumber)
    {
        // Other channels get the localized channel word, a space and the number. Channel 9 gets
        // the sensor helper's temperature name with "1" appended.
        if(channelNumber != CH_TEMP_DS)
        {
            return AppCore.getContext().getString(R.string.controllers_channel) + " " + channelNumber;
        }
        else
        {
            return ModeSensorHelper.getDefaultChannelNameTemperature() + "1";
        }
    }
    

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // All channels except 9 use the analog string conversion with factor 1. Channel 9 goes
        // through the temperature parser.
        return  (channelNumber != CH_TEMP_DS) ? ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 1) : ModeSensorHelper.convertTemperatureForModel(channelValue);
    }


    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Mirrors convertChannelValueFromUiToModel: the analog formatter with factor 1 and
        // argument 0 for ordinary channels, and the temperature formatter for channel 9.
        return (channelNumber != CH_TEMP_DS) ? ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 1, 0) : ModeSensorHelper.convertTemperatureForUi(channelValue);
    }


    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        // Every parameter number uses the same conversion with factor 1; the mode and number are
        // not consulted.
        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }


    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        return false;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumber)
    {
        // Only outputs 1..8 are discrete switches. Every other number, including 9, the IR block
        // and unknown numbers, is reported as smoothly changing.
        switch (channelNumber) {
            
            case CH_NUMB_OUT1:
            case CH_NUMB_OUT2:
            case CH_NUMB_OUT3:
            case CH_NUMB_OUT4:
            case CH_NUMB_OUT5:
            case CH_NUMB_OUT6:
            case CH_NUMB_OUT7:
            case CH_NUMB_OUT8:
                return false;
                
            default:
                return true;
            
        }
        
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey , int channelNumber)
    {
        return false;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberTemperature() {
        return -1;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public int getChannelValueActive() {
        return 1;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return 0;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey , int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey , int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey , int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf()
    {
        return 0;
    }
    
    @Override
    public int getMaxCountOfChannelsGroupIr()
    {
        return 0;
    }


    /*----------------------------------------*
     *-Region of the controller's commands
     */
    /*
     *-Code of all controller's commands
     */

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Lists every command key any channel of this type can have. The LinkedHashSet keeps this
        // insertion order for callers that display it.
        LinkedHashSet<String> commandCodes = new LinkedHashSet<>();
        commandCodes.add(ChannelCommandType.OutOn.toString());
        commandCodes.add(ChannelCommandType.OutOff.toString());
        commandCodes.add(ChannelCommandType.InValue.toString());
        commandCodes.add(ChannelCommandType.DiscreteInverse.toString());
        commandCodes.add(ChannelCommandType.InActive.toString());
        commandCodes.add(ChannelCommandType.InInactive.toString());
        return commandCodes;
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        // The channel mode is ignored; the keys depend only on the channel, as in
        // getCommandsKeysOfChannel.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        // A null channel gets a new empty set rather than null.
        if(channel == null)
        {
            return new LinkedHashSet<>();
        }
        
        LinkedHashSet<String> commandCodes = new LinkedHashSet<>();

        // The branch order decides overlapping cases. Channel 9 is tested first. Then in-type
        // channels are tested, then out-type channels that are not flags, then flags. Anything
        // left gets on, off and DiscreteInverse.
        if (channel.getNumber() == CH_TEMP_DS){
            commandCodes.add(ChannelCommandType.InValue.toString());
        } else if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandCodes.add(ChannelCommandType.InActive.toString());
            commandCodes.add(ChannelCommandType.InInactive.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandCodes.add(ChannelCommandType.OutOn.toString());
            commandCodes.add(ChannelCommandType.OutOff.toString());
        } else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandCodes.add(ChannelCommandType.OutOn.toString());
            commandCodes.add(ChannelCommandType.OutOff.toString());
        } else {
            commandCodes.add(ChannelCommandType.OutOn.toString());
            commandCodes.add(ChannelCommandType.OutOff.toString());
            commandCodes.add(ChannelCommandType.DiscreteInverse.toString());
        }

        return commandCodes;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks()
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode )
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController()
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        Set<Integer> channelsNumbers = new LinkedHashSet<>();
        // Returns 1..8 (COUNT_OF_CHANNELS / 2) whatever channels are passed.
        for (int i = 0; i < COUNT_OF_CHANNELS / 2; i++) {
            channelsNumbers.add(i + 1);
        }
        return channelsNumbers;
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
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerType)
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        // An unknown key gives an empty title instead of null.
        ChannelCommandType channelCommandType = ChannelCommandType.getTypeByKey(commandKey);
        return channelCommandType == null ? "" : channelCommandType.getName();
    }
    
    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }
    
    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param , String commandParam)
    {
        return "";
    }
    
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commandCodes = new LinkedHashSet<>();
        
        // Numbers below the IR block get a fixed set of four keys, whatever their activation
        // state. The channel must not be null, because its number is read without a check.
        if (channel.getNumber() < CHANNEL_NUMBER_FIRST)
        {
            commandCodes.add(ChannelCommandType.OutOn.toString());
            commandCodes.add(ChannelCommandType.OutOff.toString());
            commandCodes.add(ChannelCommandType.DiscreteInverse.toString());
            commandCodes.add(ChannelCommandType.InValue.toString());
        }
        else
        {
            // An IR channel offers commands only while its activation bit is set; otherwise the
            // empty set is returned.
            if (isChannelActivated(params, channel.getNumber()))
            {
                commandCodes = getCommandsKeysOfChannel(channel, controllerMode);
            }
        }
        
        return commandCodes;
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
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        // Scenario clauses can use outputs 1..8 and channel 9 unconditionally, and IR channels
        // only when activated. The numbers are added in ascending order.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        
        for (int i = 0; i < COUNT_OF_CHANNELS / 2; i++) {
            channelsNumbers.add(i + 1);
        }
        
        channelsNumbers.add(CH_TEMP_DS);
        
        for (int i = CHANNEL_NUMBER_IR_FIRST; i <= CHANNEL_NUMBER_IR_LAST; i++)
        {
            if (isChannelActivated(params, i))
            {
                channelsNumbers.add(i);
            }
        }
        
        return channelsNumbers;
    }
    
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> outChNumbers = new LinkedHashSet<>();

        LinkedHashSet<Channel> linkedChannels;
        
        try
        {
            linkedChannels = new LinkedHashSet<>(channels);
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("Relay8BIRHelper" + "getOutChannelsNumbersByMode() " + "Exception = " + e);
            
            linkedChannels = new LinkedHashSet<>();
        }
        
        // A channel counts only if it has its activation bit set and is a non-virtual output in
        // 1..8. Each output therefore also depends on whether
        // getParamNumberChannelActivatedByChannelNumber maps its number to a parameter.
        for (Channel channel : channels)
        {
            if (isChannelActivated(params, channel.getNumber()) && isOutChannel(channels, channel.getNumber()))
            {
                outChNumbers.add(channel.getNumber());
            }
        }
        return outChNumbers;
    }
    
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // commandKey must not be null. OutSetValue passes the value through, OutOn gives 1, OutOff
        // gives 0, and any other key, such as InActive, gives Integer.MIN_VALUE.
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
        // Uses the same key-to-value rules as getChannelValueByCommandKeyAndControllerValue, with
        // the same non-null requirement on commandKey.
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
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        // Model numbers are converted to UI numbers before the input test; numbers that are
        // already UI numbers are used as given.
        int uiChannelNumber = ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber : convertChannelNumberFromModelToUi(channelNumber);
        
        // For inputs, 0 means inactive and a positive value means active. A negative value returns
        // nothing here, and because the later tests are else branches it ends with the empty key.
        if(isInChannel(channels, uiChannelNumber))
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
        else if(isOutChannel(channelNumber))
        {
            // An output that is missing from the collection reads as OutOff whatever its value.
            if(ChannelsHelper.getChannelByNumb(channels, channelNumber) == null)
            {
                return ChannelCommandType.OutOff.toString();
            }
            
            return channelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        }
        else if(isInChannel(channelNumber))
        {
            return ChannelCommandType.InValue.toString();
        }
        
        // Numbers matching none of the tests give an empty key.
        return "";
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        // Statistics cover outputs 1..8 followed by channel 9; the firmware version does not
        // change the list.
        ArrayList<Integer> channelNumbers = new ArrayList<>();
        for (int i = 0; i < COUNT_OF_CHANNELS / 2; i++) {
            channelNumbers.add(i + 1);
        }
        channelNumbers.add(CH_TEMP_DS);

        return channelNumbers;
    }
    
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        
        for (int i = 0; i < COUNT_OF_CHANNELS / 2; i++) {
            channelNumbers.add(i + 1);
        }
        
        channelNumbers.add(CH_TEMP_DS);
        
        return channelNumbers;

    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();
        // Only the mode parameter 0x00 is included in statistics.
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();
        
        for(Integer channelNumber : channelsValues.keySet())
        {
            // Null keys and channel 9 are skipped; only the remaining numbers are turned into
            // rows.
            if(channelNumber == null || isInChannel(channelNumber)) continue;
            
            Integer channelValue = channelsValues.get(channelNumber);
            if(channelValue == null) continue;
            
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            if(channel == null) continue;
            
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            // Countdown-timer values add their UI text in parentheses, for example " (text)".
            // Other values add nothing.
            String timerText = ChannelsHelper.isChannelValueCountdownTimer(channelValue)
                    ? " (" + ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue) + ")"
                    : "";
            // The command set is looked up by the channel key built with the mode. The command key
            // comes from getCommandKeyByChannelValue for the same channel and value.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(channelKey),
                    getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels));
            // If no command matches, the alias is empty, but any timer text is still appended.
            String commandAlias = (command == null ? "" : command.getAlias()).concat(timerText);
            
            entities.add(new StatisticsEntityDataUi(channel.getName(), commandAlias, "", channelNumber));
        }
        
        return entities;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();
        
        for(int i = 0; i < channelsValues.size(); i++)
        {
            int channelNumber = channelsValues.keyAt(i);
            
            // Only channel 9 passes the static input test, so IR values in the array produce no
            // rows.
            if(isInChannel(channelNumber))
            {
                String value = convertChannelValueFromModelToUi(mode, channelNumber, channelsValues.get(channelNumber));
                Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
                // A channel missing from the collection still yields a row, with an empty name.
                String channelName = channel == null ? "" : channel.getName();
                String channelMea = getChannelMea(channelNumber);
                
                entities.add(new StatisticsEntityDataUi(channelName, value, channelMea, channelNumber));
            }
        }
        
        return entities;
    }

    private String getChannelMea(int channelNumber)
    {
        // Only the temperature channel has a unit; every other number gets an empty string.
        if(channelNumber != CH_TEMP_DS)
        {
            return "";
        }
        
        return ModeSensorHelper.MEA_TEMPERATURE;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        // Daily averages apply to outputs 1..8 only.
        return isOutChannel(channelNumber);
    }



    /*----------------------------------------*
     *-ControllerHelperBase methods
     */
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
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Only InValue lets the user type a value. commandKey must not be null.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }
    
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }
    
    /**
     * Returns false for every input. The one-argument static isOutChannel(int) is a different
     * method, and calls with a single int resolve to that one.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {return false;}
    
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        // The virtual test comes first, so a number it accepts is never reported as an output,
        // even within 1..8.
        if(isVirtualChannel(channelNumber))
        {
            return false;
        }
        
        return isOutChannel(channelNumber);
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        // Virtual numbers are rejected first. Channel 9 is an input, and IR numbers are inputs
        // whenever they fall in the IR input range, which the counts make equal to the whole IR
        // block.
        if(isVirtualChannel(channelNumber))
        {
            return false;
        }
        
        if(channelNumber == CH_TEMP_DS)
        {
            return true;
        }
        else if(isIrChannel(channelNumber))
        {
            return isInChannel_Ir(channelNumber);
        }
        else
        {
            return false;
        }
    }
    
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }
    
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params){
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        return new LinkedHashMap<>();
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }
    
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }
    
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        return false;
    }

    public static boolean isInChannel(int channelNumber)
    {
        // Accepts only channel 9. This is narrower than the two-argument instance version, which
        // also treats IR numbers as inputs.
        return (channelNumber == CH_TEMP_DS);
    }
    
    public static boolean isOutChannel(int channelNumber)
    {
        // True for exactly the eight output numbers 1..8.
        return (channelNumber == CH_NUMB_OUT1)||
                (channelNumber == CH_NUMB_OUT2)||
                (channelNumber == CH_NUMB_OUT3)||
                (channelNumber == CH_NUMB_OUT4)||
                (channelNumber == CH_NUMB_OUT5)||
                (channelNumber == CH_NUMB_OUT6)||
                (channelNumber == CH_NUMB_OUT7)||
                (channelNumber == CH_NUMB_OUT8);
    }
    
    private boolean isParamNumberChannelName_Ir(int numberOfParam)
    {
        // The name parameters run from -300 down to -300 - (LAST - FIRST) = -315, which gives one
        // slot per IR channel.
        return (numberOfParam <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR) && (numberOfParam >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - (CHANNEL_NUMBER_IR_LAST - CHANNEL_NUMBER_IR_FIRST));
    }
    
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int numberOfParam)
    {
        if(isParamNumberChannelName_Ir(numberOfParam))
        {
            return getChannelNumberByNumberOfParamOfChannelName_Ir(numberOfParam);
        }
        
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }
    
    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int numberOfParam)
    {
        // For example, parameter -305 gives -300 - (-305) = 5. The model number of the first IR
        // channel is added to that, and the sum is converted back to a UI channel number.
        int channelNumber = PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - numberOfParam + ChannelsHelper.convertUiChannelNumberToModelChannelNumber(CHANNEL_NUMBER_IR_FIRST);
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumber);
    }
    
    
    @Override
    public int getNumberOfParamForChannelName(int channelNumber)
    {
        // Computes -300 minus the model channel number. There is no range check, so numbers
        // outside the IR block still produce a value.
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }
    
    @Override
    public boolean isParamNumberChannelName(int numberOfParam)
    {
        return isParamNumberChannelName_Ir(numberOfParam);
    }
    
    @Override
    public boolean isParamNumberSpeechTagOfCommand(int numberOfParam)
    {
        // Covers -117 down to -117 - (16 * 2 - 1) = -148, which is two slots for each of sixteen
        // model channel numbers.
        return (numberOfParam <= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX) && (numberOfParam >= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - (COUNT_OF_CHANNELS * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1));
    }
    
    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber)
    {
        // Model number m gives -117 - 2m for ON; OFF is one lower. For example, m = 3 gives -123
        // for ON and -124 for OFF.
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) * 2;
    }
    
    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber)
    {
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) * 2 - 1;
    }
    
    @Override
    public boolean isRfChannel(int channelNumber)
    {
        return false;
    }
    
    @Override
    public boolean isIrChannel(int channelNumber)
    {
        // Inclusive range from CHANNEL_NUMBER_FIRST to CHANNEL_NUMBER_FIRST + 15.
        return (channelNumber >= CHANNEL_NUMBER_IR_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_LAST);
    }
    
    private boolean isInChannel_Ir(int channelNumber)
    {
        return (channelNumber >= CHANNEL_NUMBER_IR_IN_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_IN_LAST);
    }
    
    @Override
    public void setChannelAsIn(Controller controller, int channelNumber)
    {
        // BIT_IN_CHANNEL is only a selector here; setChannelType compares it and calls the
        // matching ChannelsHelper setter.
        setChannelType(controller, channelNumber, BIT_IN_CHANNEL);
    }
    
    private void setChannelAsIn(Collection<Channel> channels, int channelNumber)
    {
        setChannelType(channels, channelNumber, BIT_IN_CHANNEL);
    }
    
    @Override
    public void setChannelAsOut(Controller controller, int channelNumber)
    {
        setChannelType(controller, channelNumber, BIT_OUT_CHANNEL);
    }
    
    private void setChannelAsOut(Collection<Channel> channels, int channelNumber)
    {
        setChannelType(channels, channelNumber, BIT_OUT_CHANNEL);
    }
    
    private void setChannelType(Controller controller, int channelNumber, int bitInOut)
    {
        // The controller's channel collection is passed on, so the change lands on the
        // controller's own Channel objects.
        Collection<Channel> channels = controller.getChannels();
        setChannelType(channels, channelNumber, bitInOut);
    }
    
    private void setChannelType(Collection<Channel> channels, int channelNumber, int bitInOut)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        
        // Unknown channel numbers are ignored without error.
        if(channel == null) return;
        
        // Any selector other than BIT_IN_CHANNEL makes the channel an output.
        boolean isInChannel = (bitInOut == BIT_IN_CHANNEL);
        
        if(isInChannel)
        {
            ChannelsHelper.setChannelAsIn(channel);
        }
        else
        {
            ChannelsHelper.setChannelAsOut(channel);
        }
    }
    
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params)
    {
        return -1;
    }
    
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int countOfChannelsInGroup)
    {
		return new ArrayList<>();
    }
    
    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params)
    {
        // Scans the IR block in ascending order and returns the first number without its added
        // bit. If parameter -31 is missing, every channel reads as not added, so the first IR
        // number is returned.
        for(int i = CHANNEL_NUMBER_IR_FIRST; i <= CHANNEL_NUMBER_IR_LAST; i++)
        {
            if(!isChannelAdded(params, i))
            {
                return i;
            }
        }
        
        return -1;
    }
    
    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params)
    {
        // The IR output range is empty for this type, so there is never a next IR output to offer.
        return -1;
    }
    
    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params)
    {
        // The IR input range equals the whole IR block, so this gives the same answer as
        // getNumberOfNextNotAddedChannelIr.
        for(int i = CHANNEL_NUMBER_IR_IN_FIRST; i <= CHANNEL_NUMBER_IR_IN_LAST; i++)
        {
            if(!isChannelAdded(params, i))
            {
                return i;
            }
        }
        
        return -1;
    }

    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber)
    {
        // The tag text is stored in the parameter's title. A missing parameter gives an empty
        // string.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOn(channelNumber), params);
        return param == null ? "" : param.getTitle();
    }
    
    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOff(channelNumber), params);
        return param == null ? "" : param.getTitle();
    }
    
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        // The channels are marked as added first, even if the group-order parameter is missing and
        // the key then cannot be stored.
        setChannelsOfGroupAsAdded(params, channelsGroup);
        addKeyOfChannelsGroup(params, channelsGroup.key);
    }
    

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        for(ChannelData channelData : channelsGroup.channels)
        {
            setChannelAsAdded(params, channelData.channelNumber);
        }
    }
    
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> params, String groupKey)
    {
        ControllersParameter paramOrderOfChannelsGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if(paramOrderOfChannelsGroups == null) return;
        
        String keysOfGroups = paramOrderOfChannelsGroups.getTitle();
        // The divider is inserted only when the title is not empty, so "" becomes "k1" and "k1"
        // becomes "k1`~`k2". Duplicate keys are not checked.
        paramOrderOfChannelsGroups.setTitle(keysOfGroups.concat(!keysOfGroups.equals("") ? DIVIDER_GROUPS_KEYS : "").concat(groupKey));
    }
    
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String groupKey)
    {
        ControllersParameter paramOrderOfChannelsGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if(paramOrderOfChannelsGroups == null) return;
        
        String keysOfGroups = paramOrderOfChannelsGroups.getTitle();
        String divider_groupKey = DIVIDER_GROUPS_KEYS + groupKey;
        // The three replacements run in order. "key + divider" handles first and middle positions,
        // "divider + key" handles the last position, and the bare key handles a sole entry. For
        // example, removing "C" from "A`~`B`~`C" leaves "A`~`B".
        keysOfGroups = keysOfGroups.replace(groupKey + DIVIDER_GROUPS_KEYS, "").replace(divider_groupKey, "").replace(groupKey, "");
        paramOrderOfChannelsGroups.setTitle(keysOfGroups);
        
        // Repeats while the key is still found as a substring in the title. For an empty key the
        // guard in isGroupInParamGroupsOrder returns false, because "" is contained in any string
        // and the recursion would otherwise not end.
        if(isGroupInParamGroupsOrder(groupKey, paramOrderOfChannelsGroups))
        {
            removeKeyOfChannelsGroup(params, groupKey);
        }
    }
    
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        // Clears the added bits, then the activation bits, then removes the group key. Each step
        // is skipped if its parameter is missing.
        setChannelsOfGroupAsNotAdded(params, channelsGroup);
        setChannelsOfGroupAsUnactivated(params, channelsGroup);
        removeKeyOfChannelsGroup(params, channelsGroup.key);
    }
    
    private static boolean isGroupInParamGroupsOrder(String groupKey, ControllersParameter paramOrderOfChannelsGroups)
    {
        String keysOfGroups = paramOrderOfChannelsGroups.getTitle();
        // A plain substring test on the stored title, with an empty key treated as absent.
        return !groupKey.equals("") && keysOfGroups.contains(groupKey);
    }
    
    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        for(ChannelData channelData : channelsGroup.channels)
        {
            setChannelAsNotAdded(params, channelData.channelNumber);
        }
    }
    
    private void setChannelAsAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelAddedState(params, channelNumber, BIT_ADDED_TRUE);
    }
    
    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelAddedState(params, channelNumber, BIT_ADDED_FALSE);
    }
    
    private void setChannelAddedState(Collection<ControllersParameter> params, int channelNumber, int addedState)
    {
        // Uses parameter -31 for IR numbers and -1 for anything else; if no parameter is found,
        // nothing changes.
        ControllersParameter paramAdded = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), params);
        if(paramAdded == null) return;
        
        // The bit index is the model number mod 16; for example, model number 18 would use bit 2.
        int numberOfChannelAmongParametrizableUiChannels = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        
        int addedParamValue = paramAdded.getValue();
        int newValue = HexHelper.setBitValue(addedParamValue, numberOfChannelAmongParametrizableUiChannels, addedState);
        paramAdded.setValue(newValue);
    }
    
    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        for(ChannelData channelData : channelsGroup.channels)
        {
            setChannelAsUnactivated(params, channelData.channelNumber);
        }
    }
    
    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelActivationState(params, channelNumber, BIT_ACTIVATED_TRUE);
    }
    
    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelActivationState(params, channelNumber, BIT_ACTIVATED_FALSE);
    }
    
    private void setChannelActivationState(Collection<ControllersParameter> params, int channelNumber, int activationState)
    {
        // For numbers outside the activation range, Integer.MIN_VALUE is looked up. If no
        // parameter is found, nothing is written.
        ControllersParameter paramActivated = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), params);
        if(paramActivated == null) return;
        
        int numberOfChannelAmongParametrizableUiChannels = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS;
        
        int activatedParamValue = paramActivated.getValue();
        int newValue = HexHelper.setBitValue(activatedParamValue, numberOfChannelAmongParametrizableUiChannels, activationState);
        paramActivated.setValue(newValue);
    }
    
    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> controllersParameters)
    {
        // Covers the whole IR block, which is the same range as
        // CHANNEL_NUMBER_FIRST..CHANNEL_NUMBER_LAST.
        for(int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            setChannelAsUnactivated(controllersParameters, i);
        }
    }
    
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> groupKeys)
    {
        ControllersParameter paramOrderOfChannelsGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        // Without the order parameter, the caller's own list object is returned unchanged.
        if(paramOrderOfChannelsGroups == null) return groupKeys;
        
        ArrayList<String> sorted = new ArrayList<>();
        String[] keysOfChannelsGroupsFromParamGroupsOrder = getKeysOfChannelsGroupsFromParamGroupsOrder(paramOrderOfChannelsGroups);
        
        // Stored keys come first, in their stored order, and only if the caller listed them. The
        // caller's other keys follow in their original order. For example, stored "B`~`A" and
        // input [A, C, B] give [B, A, C].
        for(String groupKeysFromParamGroupsOrder : keysOfChannelsGroupsFromParamGroupsOrder)
        {
            if(groupKeys.contains(groupKeysFromParamGroupsOrder))
            {
                sorted.add(groupKeysFromParamGroupsOrder);
            }
        }
        
        ArrayList<String> unSortedCopy = new ArrayList<>(groupKeys);
        // removeAll drops every copy of the already placed keys, so only keys absent from the
        // stored order are appended.
        unSortedCopy.removeAll(sorted);
        sorted.addAll(unSortedCopy);
        
        return sorted;
    }
    
    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter paramOrderOfChannelsGroups)
    {
        String keysOfGroups = paramOrderOfChannelsGroups.getTitle();
        // Splits the title at the divider through StringHelper.
        return StringHelper.getSubstrings(keysOfGroups, DIVIDER_GROUPS_KEYS);
    }
    
    @Override
    public void swapChannelsGroups(Controller controller, int position1, int position2)
    {
        ControllersParameter paramOrderOfChannelsGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if(paramOrderOfChannelsGroups == null) return;
    
        ControllersParameter param = paramOrderOfChannelsGroups;
    
        // The positions index the divider-separated keys in the title; StringHelper performs the
        // swap and the result replaces the title.
        String swappedStrings = StringHelper.swapSubstrings(param.getTitle(), DIVIDER_GROUPS_KEYS, position1, position2);
        param.setTitle(swappedStrings);
    }
    
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params)
    {
        boolean anyAdded = false;
        
        for(int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            // Marks an activated channel as added when it is not added yet. The result is true if
            // at least one bit changed. If the activation parameter is missing, nothing is
            // activated and the result is false.
            if(isChannelActivated(params, i) && !isChannelAdded(params, i))
            {
                setChannelAsAdded(params, i);
                anyAdded = true;
            }
        }
        
        return anyAdded;
    }
    
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        // The RF and IR-output counts return 0 here, so the total equals the count of not-added IR
        // inputs.
        return getCountOfNotAddedChannelsRf(params) + getCountOfNotAddedChannelsIr_Out(params) + getCountOfNotAddedChannelsIr_In(params);
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> controllersParameters) {
        // Returns true without reading any parameter.
        return true;
    }

    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params)
    {
        return 0;
    }
    
    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params)
    {
        return 0;
    }
    
    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params)
    {
        int count = 0;
        // Counts the IR inputs with a clear added bit. A missing -31 parameter counts all sixteen.
        for(int i = CHANNEL_NUMBER_IR_IN_FIRST; i <= CHANNEL_NUMBER_IR_IN_LAST; i++)
        {
            if(!isChannelAdded(params, i))
            {
                count++;
            }
        }
        return count;
    }
    
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        
        // Collects the numbers in the IR block without their added bit, in ascending order.
        for(int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if(!isChannelAdded(params, i))
            {
                channelNumbers.add(i);
            }
        }
        
        return channelNumbers;
    }
    
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
    
        for(int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if(!isChannelActivated(params, i))
            {
                channelNumbers.add(i);
            }
        }
    
        return channelNumbers;
    }
    
    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
    
        for(int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if(isChannelActivated(params, i))
            {
                channelNumbers.add(i);
            }
        }
    
        return channelNumbers;
    }
    
    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> controllersParameters, Collection<Integer> channelNumbers)
    {
        // A null collection of either kind gives false, as does an empty list of numbers.
        if(channelNumbers == null || controllersParameters == null) return false;
        
        for(int channelNumber : channelNumbers)
        {
            if(isChannelActivated(controllersParameters, channelNumber))
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> controllersParameterCollection, int channelNumber) {
        // A missing parameter, or a number outside the activation range that maps to
        // Integer.MIN_VALUE, counts as not activated.
        ControllersParameter paramActivated = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), controllersParameterCollection);
        if(paramActivated == null) return false;

        int controllerParamValue = paramActivated.getValue();
        int numberOfChannelAmongParametrizableUiChannels = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS;
        
        // For example, a model number of 5 with a parameter value of 0x0020 reads bit 5 as 1, so
        // the channel is activated.
        return HexHelper.getBit(numberOfChannelAmongParametrizableUiChannels, controllerParamValue) == BIT_ACTIVATED_TRUE;
    }
    
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        ControllersParameter paramAdded = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), params);
        int numberOfChannelAmongParametrizableUiChannels = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS;
        
        // A missing parameter gives false before the bit is read.
        return paramAdded != null && HexHelper.getBit(numberOfChannelAmongParametrizableUiChannels, paramAdded.getValue()) == BIT_ADDED_TRUE;
    }
    
    private int getParamNumberChannelAddedByChannelNumber(int channelNumber)
    {
        if(isIrChannel(channelNumber))
        {
            // Only IR numbers have an added mask; other numbers get -1, which is then used for the
            // lookup.
            return PARAM_NUMB_IR_CHANNEL_ADDED;
        }
        
        return -1;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber)
    {
        // Integer division truncates toward zero, so offsets from -15 to 15 map to parameter 0x01.
        // Offsets of 16 or more, or -16 or less, give Integer.MIN_VALUE.
        if ((channelNumber - CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED != 0)
        {
            return Integer.MIN_VALUE;
        }
        
        return PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15;

    }


    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        return false;
    }

    @Override
    public boolean hasTemperatureChannel() {
        return true;
    }

    @Override
    public boolean hasAlarmChannel() {
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int controllerType, boolean isInChannels)
    {
    }

    @Override
    public RfIrHelper getRfIrHelper()
    {
        return mRfIrHelper;
    }
    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> controllersParameters){

        return mRfIrHelper.isVisualTypeList(controllersParameters);
    }
    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> controllersParameters){
        return mRfIrHelper.isVisualTypeGrid(controllersParameters);
    }
    
    @Override
    public byte createUiInfoOfChannel(byte uiInfoOfChannel, Controller controller, int channelNumber)
    {
        
        // For an added channel, the incoming byte keeps its group-id bits, bit 7 is cleared and
        // bit 6 is set by type. A channel that is not added gets the default -1 whatever byte was
        // passed in.
        if(isChannelAdded(controller.getParameters(), channelNumber))
        {
            uiInfoOfChannel = (byte) HexHelper.setBitValue(uiInfoOfChannel, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED );
            // For example, an input byte of 0x03 for an added input channel stays 0x03; for an
            // added output channel it becomes 0x43.
            uiInfoOfChannel = (byte) HexHelper.setBitValue(uiInfoOfChannel, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, isInChannel(controller.getChannels(), channelNumber) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);
            
            return uiInfoOfChannel;
        
        }
        else
        {
            return -1;
        }
        
    }
    
    @Override
    public byte[] createGroupsData(byte[] allChannelsGroupsData, byte[] groupChannels, byte groupId)
    {
        // The clone leaves the caller's array untouched. Each channel's model number indexes the
        // array, so it must be below the array length.
        byte[] groupsData = allChannelsGroupsData.clone();
        for(byte channelUiNumber : groupChannels)
        {
            int channelModelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelUiNumber);
            // Flags are read from the original array, not the clone, so a channel listed twice
            // still sees its original flags.
            byte channelUiInfo = allChannelsGroupsData[channelModelNumber];
            
            boolean isAdded = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, channelUiInfo) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
            boolean isInChannel = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelUiInfo) == CHANNEL_UI_INFO_BIT_VALUE_IN;
            
            // A negative group id resets the listed channels to the default byte, which takes them
            // out of any group.
            if(groupId >= 0)
            {
                // The byte is rebuilt from groupId, so the old group bits are replaced, and bit 6
                // is overwritten, so only ids 0..63 survive intact. For example, group 3 for an
                // added output gives 0x43, and for a not-added input gives 0x83.
                channelUiInfo = (byte) HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, isAdded ? CHANNEL_UI_INFO_BIT_VALUE_ADDED : CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED);
                channelUiInfo = (byte) HexHelper.setBitValue(channelUiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, isInChannel ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);
            }
            else
            {
                channelUiInfo = CHANNEL_UI_INFO_DEFAULT_VALUE;
            }
            
            groupsData[channelModelNumber] = channelUiInfo;
        }
        return groupsData;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return false;
    }
    
    @Override
    public byte getGroupIdFromUiChannelData(byte uiInfoOfChannel)
    {
        // Reads bits 5..0 as a number. For example, 0x43 gives 3, and the default -1 gives 63.
        return (byte) HexHelper.getBitsAsInteger(uiInfoOfChannel, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER, CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    @Override
    public boolean getIsAddedFromUiChannelData(byte uiInfoOfChannel)
    {
        // A clear bit 7 means added, so the default -1 reads as not added.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfoOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }
    
    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfoForChannel)
    {
        // Bit 6 = 0 means input; the default -1 therefore reads as an output.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoForChannel) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }
    
    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfoForChannel)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoForChannel) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }
    
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte channelUiInfo)
    {
        // Recognises the -1 byte written for channels that are not added or are removed from a
        // group.
        return channelUiInfo == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    @Override
    public boolean canWorkWithPalette() {
        return true;
    }

    @Override
    public boolean isNeedShowChannelNumberForHttp() {
        return true;
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }
    
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode)
    {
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
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> signed = new HashMap<>();

        // Outputs 1..8 and channel 9 are signed. The second loop fills any missing key from 0 to
        // 15 with false, so 0 and 10..15 are unsigned, and numbers above 15 get no entry.
        for(int i = 0; i < COUNT_OF_CHANNELS / 2; ++i)
        {
            signed.put(i + 1, true);
        }
        signed.put(CH_TEMP_DS, true);

        for(int i = 0; i < COUNT_OF_CHANNELS; ++i)
        {
            if(!signed.containsKey(i)) signed.put(i, false);
        }

        return signed;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Returns a new copy with the same values, so a caller that changes the result does not
        // change the input map.
        return new LinkedHashMap<>(channelsValues);
    }
    
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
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
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        return getCommandKeyOfChannelIfItIsSingleCommandModeUsual(channel);
    }
    
    private static String getCommandKeyOfChannelIfItIsSingleCommandModeUsual(Channel channel)
    {
        // A positive value selects OutOn; zero or a negative value selects OutOff.
        return (ChannelsHelper.getChannelValueAsInteger(channel) > 0) ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString();
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }
    
    private ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> controllersParameters, int channelNumber)
    {
        // No visibility parameter is looked up; null is returned for every input.
        return null;
    }
    
    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return false;
    }
    
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }
    
    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }
    
    @Override
    public String getModeTitleByModeKey(String modeKey)
    {
        return "";
    }
    
    @Override
    public String getParamMea(byte paramMode, int controllerType)
    {
        return "";
    }
    
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }
    
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return - 1;
    }
    
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // Channel 9 has no mode (-1). Every other channel, IR included, gets static or impulse
        // from its impulse flag, and the channel must not be null.
        return isInChannel(channel.getNumber()) ? (byte) -1 : getModeOfOutChannel(channel);
    }
    
    private static byte getModeOfOutChannel(Channel channel)
    {
        return channel.getIsImpulse() ? MODE_CH_OUT_IMPULSE : MODE_CH_OUT_STATIC;
    }
    
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
    
        for(Channel channel : channels)
        {
            // Outputs are split between this method and the trigger variant by impulse type; each
            // key is built without a mode.
            if(isOutChannel(channel.getNumber()) && ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        
        return keys;
    }
    
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
    
        for(Channel channel : channels)
        {
            if(isOutChannel(channel.getNumber()) && !ChannelsHelper.isImpulseByType(channel.getChannelType()))
            {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
    
        return keys;
    }
    
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }
    
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        // Outputs can be static or impulse. Channel 9 and all other numbers get an empty set.
        if(isOutChannel(channelNumber))
        {
            return getOutChannelsModes();
        }
        else if(isInChannel(channelNumber))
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
        // Static is listed before impulse, and the LinkedHashSet keeps that order.
        LinkedHashSet<Byte> outChannelsModes = new LinkedHashSet<>();
        outChannelsModes.add(MODE_CH_OUT_STATIC);
        outChannelsModes.add(MODE_CH_OUT_IMPULSE);
    
        return outChannelsModes;
    }
    
    public static LinkedHashSet<Byte> getInChannelsModes()
    {
        return new LinkedHashSet<>();
    }
    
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
        LinkedHashSet<String> keys = new LinkedHashSet<>();
    
        // A number that is not in the collection yields an empty set.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
    
        if (channel == null){
            return keys;
        }
    
        // Channel 9 is tested first, then outputs, flags and in-type channels. An out-type IR
        // channel that is not a flag matches none of the branches and gets no states.
        if (channel.getNumber() == CH_TEMP_DS){
            keys.add(ChannelState.InValue.getKey());
        } else if(isOutChannel(channelNumber)) {
            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());
        } else if(VirtualChannelsHelper.isFlagByNumber(channelNumber)){
            keys.add(ChannelState.OutOn.getKey());
            keys.add(ChannelState.OutOff.getKey());
        } else if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            keys.add(ChannelState.InActive.getKey());
            keys.add(ChannelState.InInactive.getKey());
        }
    
        return keys;
    }
    
    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }
    
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        return null;
    }
    
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        // Byte.MIN_VALUE, returned for every channel number.
        return -128;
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
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Builds a new container and converts each block in order, leaving the input object's list
        // unchanged.
        StatisticsParsedData statisticsAfterConverting = new StatisticsParsedData();
        for(StatisticsParsedBlock parsedBlock : data.parsedBlocks)
        {
            StatisticsParsedBlock statisticsParsedBlockAfterConverting = convertStatisticsBlock(parsedBlock);
            statisticsAfterConverting.parsedBlocks.add(statisticsParsedBlockAfterConverting);
        }
        return statisticsAfterConverting;
    }
    
    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock parsedBlock)
    {
        StatisticsParsedBlock statisticsParsedBlockAfterConverting = new StatisticsParsedBlock();
        statisticsParsedBlockAfterConverting.timestamp = parsedBlock.timestamp;
        // Assigning the field makes the converted block share the same params and
        // additional-params objects as the source block; only the channel values are rebuilt.
        statisticsParsedBlockAfterConverting.paramsValues = parsedBlock.paramsValues;
        statisticsParsedBlockAfterConverting.addParams = parsedBlock.addParams;
        statisticsParsedBlockAfterConverting.channelsValues = convertStatisticsChannelsValues(parsedBlock.channelsValues);
        return statisticsParsedBlockAfterConverting;
    }
    
    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> statisticsChannelsValues)
    {
        LinkedHashMap<Integer, Integer> chNumbsToVals = new LinkedHashMap<>();
        for(int i = 0; i < statisticsChannelsValues.size(); ++i)
        {
            // Each list index becomes a map key, so position i stands for channel number i.
            chNumbsToVals.put(i, statisticsChannelsValues.get(i));
        }
        // This conversion copies the map unchanged for this type, so the values keep their
        // indexes.
        LinkedHashMap<Integer, Integer> chNumbsToValsForUi = convertChannelsValuesFromModelForUi(- 1, chNumbsToVals);
    
        ArrayList<Integer> valuesForUi = new ArrayList<>();
        // Only positions CHANNEL_NUMBER_IR_FIRST..CHANNEL_NUMBER_IR_LAST are kept, and absent
        // positions become -1. Values at lower indexes, such as outputs and temperature, are
        // dropped. For example, a list ending at index IR_FIRST + 9 yields six trailing -1
        // entries.
        for(int chNumb = CHANNEL_NUMBER_IR_FIRST; chNumb <= CHANNEL_NUMBER_IR_LAST; ++chNumb)
        {
            Integer valueForUi = chNumbsToValsForUi.get(chNumb);
            int value = valueForUi == null ? - 1 : valueForUi;
            valuesForUi.add(value);
        }
    
        return valuesForUi;
    
    }
}
