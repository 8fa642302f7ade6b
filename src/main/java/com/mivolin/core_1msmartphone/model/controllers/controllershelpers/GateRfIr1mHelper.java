/*
 * Describes a 64-channel RF/IR gateway to the app's generic controller model. It covers channel
 * numbering, bitmask parameters, channel-group bookkeeping, command and state keys, value
 * conversion and statistics. Channels use one run of UI numbers: 32 RF numbers, then 32 IR
 * numbers, with the IR part split into 24 outputs followed by 8 inputs, plus a temperature channel
 * numbered 4. One 32-bit mask parameter per band records whether a channel is added, and four
 * 16-bit mask parameters record whether it is activated; most queries and setters read or flip one
 * bit of these ControllersParameter objects in place. The display order of channel groups is held
 * as divider-joined keys in one parameter's title, and model-side values arrive as four packed
 * words plus a temperature value, which are unpacked bit by bit into per-channel UI values.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedBlock;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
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
 * Many overrides return fixed empty collections, empty strings, -1 or Integer.MIN_VALUE. Callers
 * get these for mode, parameter-mask and controller-level queries, which this device does not
 * answer with data.
 */
public class GateRfIr1mHelper extends ControllerHelperBase implements ControllerHelperRfIrBase
{
    /**
     * The single shared instance, assigned by the second static block and returned by
     * getInstance(); the constructor is private, so no other instance can exist.
     */
    private static GateRfIr1mHelper instance;

    private static final String TAG = "1m_" + "cGateRfHelper";
    private static final String TAG_LOG = "cGateRfHelper ";

    /**
     * All channel numbers handled here are UI numbers counted from the shared first-UI-channel
     * constant. The model numbers used for bit positions come from ChannelsHelper conversions.
     */
    private static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    private static final int COUNT_OF_CHANNELS = 64;
    /**
     * With 64 channels the last UI number is FIRST + 63; every loop over "all channels" runs
     * FIRST..LAST inclusive.
     */
    private static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS - 1;

    /**
     * The RF band is the first 32 UI numbers, FIRST..FIRST+31.
     */
    public static final int CHANNEL_NUMBER_RF_FIRST = CHANNEL_NUMBER_FIRST;
    private static final int COUNT_OF_CHANNELS_RF = 32;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS_RF - 1;

    /**
     * The IR band starts right after RF, so IR covers FIRST+32..FIRST+63.
     */
    public static final int CHANNEL_NUMBER_IR_FIRST = CHANNEL_NUMBER_RF_LAST + 1;
    private static final int COUNT_OF_CHANNELS_IR = 32;
    public static final int CHANNEL_NUMBER_IR_LAST = CHANNEL_NUMBER_IR_FIRST + COUNT_OF_CHANNELS_IR - 1;

    /**
     * IR outputs are the first 24 IR numbers, FIRST+32..FIRST+55; their direction is fixed by
     * position, not by channel type.
     */
    public static final int CHANNEL_NUMBER_IR_OUT_FIRST = CHANNEL_NUMBER_IR_FIRST;
    private static final int COUNT_OF_CHANNELS_IR_OUT = 24;
    public static final int CHANNEL_NUMBER_IR_OUT_LAST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT - 1;

    /**
     * IR inputs are the remaining 8 numbers, FIRST+56..FIRST+63, so IR out and IR in together
     * cover the whole IR band exactly.
     */
    public static final int CHANNEL_NUMBER_IR_IN_FIRST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT;
    private static final int COUNT_OF_CHANNELS_IR_IN = 8;
    public static final int CHANNEL_NUMBER_IR_IN_LAST = CHANNEL_NUMBER_IR_IN_FIRST + COUNT_OF_CHANNELS_IR_IN - 1;

    /**
     * Width of one added mask. The added-bit lookups compute the bit index directly as model
     * number % 32.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    /**
     * Width of one activated mask. The owning parameter is picked as (UI number - FIRST) / 16, and
     * the bit within it as model number % 16.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;

    private static final int BIT_ADDED_FALSE = 0;
    private static final int BIT_ADDED_TRUE = 1;
    private static final int BIT_ACTIVATED_FALSE = 0;
    private static final int BIT_ACTIVATED_TRUE = 1;

    /**
     * Upper limits on group size, handed out by getMaxCountOfChannelsGroupRf/Ir: 4 channels for an
     * RF group, 24 for an IR group.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_IR = 24;

    /**
     * Each channel owns two consecutive speech-tag parameters, one for "on" and one for "off", so
     * the per-channel stride in parameter numbers is 2.
     */
    private static final byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;

    /**
     * Параметры номеров каналов
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2;

    /**
     * The title of this parameter stores the ordered group keys joined by DIVIDER_GROUPS_KEYS; its
     * numeric value is not used here.
     */
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3;

    /**
     * IR counterpart of the RF added mask: bit (model number % 32) set to 1 means that IR channel
     * is added.
     */
    public static final int PARAM_NUMB_IR_CHANNEL_ADDED = -4;
    public static final int PARAM_NUMB_IR_CHANNEL_VISIBILITY = -5;

    /**
     * Activated masks are parameters 1..4. They cover channel offsets 0-15 and 16-31 (RF) and
     * 32-47 and 48-63 (IR), in that order.
     */
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15 = 3;
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31 = 4;

    /**
     * Keys of the packed words in a model-side values map: 0 and 1 hold the RF bits, 2 and 3 the
     * IR bits. The temperature value sits under CH_NUMBER_TEMPERATURE.
     */
    public static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 1;
    public static final int CH_NUMBER_VALUES_IR_0_15 = 2;
    public static final int CH_NUMBER_VALUES_IR_16_31 = 3;

    /**
     * The relay-mode parameter number, passed four times to PortHelper below.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    public static final int PARAM_NUMB_TEMPERATURE_VISIBILITY = -6;
    public static final int PARAM_NUMB_VISUAL_TYPE = -7;
    public static final int PARAM_NUMB_TEMPERATURE_ACTIVE = -8;

    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * The temperature channel's number. It is also the key of the raw temperature value in
     * model-side and UI-side value maps.
     */
    public static final int CH_NUMBER_TEMPERATURE = 4;
    /**
     * The value written for an on/active discrete channel; off/inactive maps to 0.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * Speech-tag parameter numbers count downward from here: "on" is -101 - 2*model, "off" is one
     * lower.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;
    /**
     * Name parameters for RF count down from -10 by model number, so RF names occupy -10..-41.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;
    /**
     * Name parameters for IR count down from -300 by the number relative to the first IR channel,
     * so IR names occupy -300..-331.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR = -300;

    /**
     * Layout of a channel's one-byte UI info: bits 0..5 hold the group id, bit 6 direction, bit 7
     * the added flag.
     */
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;

    /**
     * The added flag is inverted: 0 means added, 1 means not added.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;

    /**
     * In the UI info byte, 0 means input and 1 output, the reverse polarity of
     * BIT_IN_CHANNEL/BIT_OUT_CHANNEL below.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;

    /**
     * -1 has all eight bits set, which reads as "not added", "output" and group id 63; it marks a
     * channel with no group data.
     */
    public static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;

    /**
     * Selector passed to setChannelType. In isOutChannel(int, int) a 0 bit in controllerMode
     * equally means output.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;

    /**
     * Separator between group keys in the groups-order title, e.g. "A`~`B`~`C" for three groups.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";


    /**
     * Number returned by getNumberOfComplexVirtualChannel.
     */
    public static final int CH_NUMB_VIRTUAL = 5;
    /**
     * getPorts() returns an empty list, so the PortHelper starts with no ports. The four MIN_VALUE
     * arguments and the relay-mode parameter number are passed through as given.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            PARAM_NUMB_RELAY_MODE_TYPE,
            PARAM_NUMB_RELAY_MODE_TYPE,
            PARAM_NUMB_RELAY_MODE_TYPE,
            PARAM_NUMB_RELAY_MODE_TYPE);

    /**
     * Shares the visual-type and temperature-active parameter numbers with RfIrHelper, which
     * answers the display-mode and temperature-active queries below.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, PARAM_NUMB_TEMPERATURE_ACTIVE);

    /**
     * Statistics are read through parameter number 5.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    /**
     * Sensor titles mapped to their type codes in insertion order. getSensorsTypes returns a copy,
     * so callers cannot alter this shared map through it.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();

    static
    {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }


    /**
     * Private, so the static block is the only place an instance is made.
     */
    private GateRfIr1mHelper()
    {

    }

    public static GateRfIr1mHelper getInstance()
    {
        return instance;
    }

    /**
     * Static initializers run in source order, so all static constants and SENSOR_TYPES are set
     * before the instance and its PortHelper, RfIrHelper and StatisticHelper fields are built.
     */
    static
    {
        instance = new GateRfIr1mHelper();
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber)
    {
        // No parameter of this device is reported as signed, whatever mode or parameter number is
        // asked about.
        boolean isSigned = false;

        return isSigned;
    }


    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> params)
    {
        boolean isAllAdd = true;
        // The bound is the last RF number itself and the test is inclusive, so all 32 RF numbers
        // are checked. The loop stops at the first one that is not added.
        int countOfRfChannels = CHANNEL_NUMBER_RF_LAST;
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= countOfRfChannels; i++)
        {
            if (!isChannelAdded(params, i))
            {
                isAllAdd = false;
                break;
            }
        }

        return isAllAdd;
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> params)
    {
        boolean isAllAdd = true;

        // Same early exit over the 32 IR numbers: one missing IR channel is enough to return
        // false.
        for (int i = CHANNEL_NUMBER_IR_FIRST; i <= CHANNEL_NUMBER_IR_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                isAllAdd = false;
                break;
            }
        }
        return isAllAdd;
    }

    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        // IR out (24) and IR in (8) together span the whole IR band, so the sum counts every one
        // of the 64 numbers once.
        return getCountOfNotAddedChannelsRf(params) + getCountOfNotAddedChannelsIr_Out(params) + getCountOfNotAddedChannelsIr_In(params);
    }

    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params)
    {
        int countOfNotAdded = 0;
        // This exclusive bound, FIRST + 32, visits the same 32 RF numbers as the inclusive loops
        // elsewhere.
        int countOfChannels = CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS_RF;
        for (int i = CHANNEL_NUMBER_RF_FIRST; i < countOfChannels; i++)
        {
            if (!isChannelAdded(params, i))
            {
                countOfNotAdded++;
            }
        }

        return countOfNotAdded;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params)
    {
        int countOfNotAdded = 0;

        for (int i = CHANNEL_NUMBER_IR_OUT_FIRST; i <= CHANNEL_NUMBER_IR_OUT_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                countOfNotAdded++;
            }
        }

        return countOfNotAdded;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params)
    {
        int countOfNotAdded = 0;

        for (int i = CHANNEL_NUMBER_IR_IN_FIRST; i <= CHANNEL_NUMBER_IR_IN_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                countOfNotAdded++;
            }
        }

        return countOfNotAdded;
    }

    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        // Picks the RF or IR added mask by band. A missing parameter makes the channel count as
        // not added.
        ControllersParameter paramForCurChannel = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelAddedByChannelNumber(channelNumber), params);

        // The bit index is the model channel number modulo 32, so each 32-bit mask is indexed by
        // the model numbers the shared converter produces.
        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        int visibilityBitNumber = channelNumberModel % 32;

        return paramForCurChannel != null && HexHelper.getBit(visibilityBitNumber, paramForCurChannel.getValue()) == BIT_ADDED_TRUE;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        // A LinkedHashSet keeps the free numbers in ascending order, RF first and then IR.
        LinkedHashSet<Integer> numbersOfNotAddedChannels = new LinkedHashSet<>();

        for (int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                numbersOfNotAddedChannels.add(i);
            }
        }

        return numbersOfNotAddedChannels;
    }

    private int getParamNumberChannelAddedByChannelNumber(int channelNumber)
    {
        // Starts on the RF mask, so any number outside both band ranges is also looked up in the
        // RF mask.
        int paramNumber = PARAM_NUMB_RF_CHANNEL_ADDED;

        if (isRfChannel(channelNumber))
        {
            paramNumber = PARAM_NUMB_RF_CHANNEL_ADDED;
        }
        else if (isIrChannel(channelNumber))
        {
            paramNumber = PARAM_NUMB_IR_CHANNEL_ADDED;
        }

        return paramNumber;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params)
    {
        // Ascending scan over all 64 numbers, collecting every one whose activated bit is 0 or
        // whose mask parameter is missing.
        LinkedHashSet<Integer> numbersOfNotActivatedChannels = new LinkedHashSet<>();

        for (int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if (!isChannelActivated(params, i))
            {
                numbersOfNotActivatedChannels.add(i);
            }
        }

        return numbersOfNotActivatedChannels;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params)
    {
        // Inverse of getNumbersOfNotActivatedChannels over the same 64 numbers; the two results
        // never overlap.
        LinkedHashSet<Integer> numbersOfActivatedChannels = new LinkedHashSet<>();

        for (int i = CHANNEL_NUMBER_FIRST; i <= CHANNEL_NUMBER_LAST; i++)
        {
            if (isChannelActivated(params, i))
            {
                numbersOfActivatedChannels.add(i);
            }
        }
        return numbersOfActivatedChannels;
    }

    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber)
    {
        boolean isActivated = false;
        // The mask parameter is chosen by 16-channel block, and the bit inside it is model number
        // % 16. Example: FIRST + 20 lies in block 1, so parameter 2 is read.
        ControllersParameter paramForCurChannel = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelActivatedByChannelNumber(channelNumber), params);

        // Without the block's mask parameter the channel counts as not activated.
        if (paramForCurChannel != null)
        {
            int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
            int visibilityBitNumber = channelNumberModel % 16;
            int paramValue = paramForCurChannel.getValue();
            if (HexHelper.getBit(visibilityBitNumber, paramValue) == BIT_ACTIVATED_TRUE)
            {
                isActivated = true;
            }
        }

        return isActivated;
    }

    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> channelsNumbers)
    {
        // A null parameter or number collection gives false instead of failing; the scan stops at
        // the first activated channel.
        if (channelsNumbers != null && params != null)
        {
            for (Integer channelNumber : channelsNumbers)
            {
                if (isChannelActivated(params, channelNumber))
                {
                    return true;
                }
            }
        }

        return false;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber)
    {
        // Stays Integer.MIN_VALUE when the quotient is not 0..3, i.e. for numbers 64 or more past
        // FIRST. Callers then look up that sentinel as a parameter number.
        int paramNumber = Integer.MIN_VALUE;

        // Example: FIRST + 40 gives 40 / 16 = 2, which selects the IR 0-15 mask, parameter 3;
        // FIRST + 63 gives 3, which selects parameter 4.
        switch ((channelNumber - CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED)
        {
            case 0:
                paramNumber = PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
                break;
            case 1:
                paramNumber = PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;
                break;
            case 2:
                paramNumber = PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15;
                break;
            case 3:
                paramNumber = PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31;
                break;
        }

        return paramNumber;
    }

    /**
     * controllerMode is a direction bitmask in which bit (model number % 16) equal to 0 means output.
     * Virtual channels are never outputs.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        // Virtual channels are rejected before the mask is read, so a 0 bit for them is never
        // taken as output.
        if (isVirtualChannel(channelNumber)) return false;

        boolean isOut = false;

        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        // Uses the same 16-bit block position as the activated masks: model number % 16 selects
        // the bit in controllerMode.
        int activatedBitNumber = channelNumberModel % 16;

        if (HexHelper.getBit(activatedBitNumber, controllerMode) == BIT_OUT_CHANNEL)
        {
            isOut = true;
        }

        return isOut;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        if (isVirtualChannel(channelNumber)) return false;

        boolean isOut = false;

        // RF direction comes from the stored channel type, so an RF channel missing from the
        // collection is not an output. IR direction comes from fixed position only.
        if (this.isRfChannel(channelNumber))
        {
            isOut = this.isOutChannel_Rf(channels, channelNumber);
        }
        else if (this.isIrChannel(channelNumber))
        {
            isOut = this.isOutChannel_Ir(channelNumber);
        }

        return isOut;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        // Virtual numbers are never inputs, and this check runs even before the temperature test.
        if (isVirtualChannel(channelNumber)) return false;

        boolean isIn = false;

        // The temperature channel is an input regardless of band or channel list, and is tested
        // first so band logic never sees it.
        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            isIn = true;
        }
        else if (this.isRfChannel(channelNumber))
        {
            isIn = this.isInChannel_Rf(channels, channelNumber);
        }
        else if (this.isIrChannel(channelNumber))
        {
            isIn = this.isInChannel_Ir(channelNumber);
        }

        return isIn;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        // This device has no energy monitors; a fresh empty list is returned on each call.
        return new ArrayList<>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params)
    {
        // No help text exists for any channel, so the channel, list and parameter arguments are
        // not read.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc()
    {
        return HelpInfo.createEmpty();
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        // The display mode is the visual-type parameter that RfIrHelper finds among params.
        return mRfIrHelper.getParamVisualType(params);
    }

    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // A new empty list on each call; the PortHelper field is built from one such list.
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }

    @Override
    public boolean isRfChannel(int channelNumber)
    {
        return channelNumber >= CHANNEL_NUMBER_RF_FIRST && channelNumber <= CHANNEL_NUMBER_RF_LAST;
    }

    @Override
    public boolean isIrChannel(int channelNumber)
    {
        return channelNumber >= CHANNEL_NUMBER_IR_FIRST && channelNumber <= CHANNEL_NUMBER_IR_LAST;
    }

    private boolean isOutChannel_Rf(Collection<Channel> channels, int channelNumber)
    {
        boolean isOut = false;
        // Looks the channel up by UI number. When it is absent, the result is false rather than an
        // error.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        // Repeats the virtual exclusion, so this helper is also correct when called on its own.
        if (channel != null && ChannelsHelper.isOutChannelByType(channel.getChannelType())
                && !isVirtualChannel(channelNumber))
        {
            isOut = true;
        }

        return isOut;
    }

    private boolean isInChannel_Rf(Collection<Channel> channels, int channelNumber)
    {
        boolean isIn = false;
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if (channel != null && ChannelsHelper.isInChannelByType(channel.getChannelType())
                && !isVirtualChannel(channelNumber))
        {
            isIn = true;
        }

        return isIn;
    }

    private boolean isOutChannel_Ir(int channelNumber)
    {
        boolean isOut = false;

        // IR outputs are identified purely by position among the first 24 IR numbers.
        if (channelNumber >= CHANNEL_NUMBER_IR_OUT_FIRST && channelNumber <= CHANNEL_NUMBER_IR_OUT_LAST)
        {
            isOut = true;
        }

        return isOut;
    }

    private boolean isInChannel_Ir(int channelNumber)
    {
        boolean isOut = false;

        // IR inputs are the last 8 IR numbers; the local variable named isOut holds the input
        // result here.
        if (channelNumber >= CHANNEL_NUMBER_IR_IN_FIRST && channelNumber <= CHANNEL_NUMBER_IR_IN_LAST)
        {
            isOut = true;
        }

        return isOut;
    }

    /**
     * Edits the activated mask parameter in place. If the block's parameter is missing, nothing
     * changes and no error is raised.
     */
    private void setChannelActivationState(Collection<ControllersParameter> params, int channelNumber, int activationState)
    {
        ControllersParameter paramForCurChannel = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelActivatedByChannelNumber(channelNumber), params);
        if (paramForCurChannel == null)
        {
            return;
        }

        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        int activatedBitNumber = channelNumberModel % 16;
        int curParamValue = paramForCurChannel.getValue();

        // Only the channel's own bit (model number % 16) is replaced; the other 15 channels in the
        // same mask keep their state.
        int newParamValue = HexHelper.setBitValue(curParamValue, activatedBitNumber, activationState);
        paramForCurChannel.setValue(newParamValue);

    }

    @Override
    public void setChannelAsIn(Controller controller, int channelNumber)
    {
        // BIT_IN_CHANNEL only selects which ChannelsHelper call setChannelType makes; it is not
        // written anywhere as a bit.
        int inChannelType = BIT_IN_CHANNEL;
        setChannelType(controller, channelNumber, inChannelType);
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber)
    {
        int outChannelType = BIT_OUT_CHANNEL;
        setChannelType(controller, channelNumber, outChannelType);
    }

    private void setChannelType(Controller controller, int channelNumber, int channelType)
    {
        // Works on the controller's own channel collection, so the change is visible through the
        // controller immediately.
        Collection<Channel> channels = controller.getChannels();
        setChannelType(channels, channelNumber, channelType);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber)
    {
        int inChannelType = BIT_IN_CHANNEL;
        setChannelType(channels, channelNumber, inChannelType);
    }

    private void setChannelAsOut(Collection<Channel> channels, int channelNumber)
    {
        int outChannelType = BIT_OUT_CHANNEL;
        setChannelType(channels, channelNumber, outChannelType);
    }

    private void setChannelType(Collection<Channel> channels, int channelNumber, int channelType)
    {
        // An unknown channel number is ignored silently.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null)
        {
            return;
        }

        // Any value other than BIT_IN_CHANNEL, not only BIT_OUT_CHANNEL, makes the channel an
        // output.
        boolean isInChannel = (channelType == BIT_IN_CHANNEL ? true : false);

        if (isInChannel)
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
        // Returns the lowest RF number whose added bit is 0, or -1 when all 32 RF channels are
        // added.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params)
    {
        // Lowest free number across the whole IR band, in and out together; -1 when none is free.
        for (int i = CHANNEL_NUMBER_IR_FIRST; i <= CHANNEL_NUMBER_IR_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int totalNumberOfAddedChannels)
    {
        // Collects free RF numbers in ascending order until the list reaches
        // totalNumberOfAddedChannels.
        ArrayList<Integer> numbersOfChannels = new ArrayList<>();

        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                numbersOfChannels.add(i);

                // The size is compared only after an add, so a requested count of 0 or less never
                // matches and every free RF number is returned. A count larger than the free slots
                // also returns all of them.
                if (numbersOfChannels.size() == totalNumberOfAddedChannels)
                {
                    break;
                }
            }
        }

        return numbersOfChannels;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params)
    {
        // Searches only the 8 IR input positions; -1 means all of them are added.
        for (int i = CHANNEL_NUMBER_IR_IN_FIRST; i <= CHANNEL_NUMBER_IR_IN_LAST; i++)
        {

            if (!isChannelAdded(params, i))
            {
                return i;
            }

        }

        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params)
    {

        // Searches only the 24 IR output positions; -1 means all of them are added.
        for (int i = CHANNEL_NUMBER_IR_OUT_FIRST; i <= CHANNEL_NUMBER_IR_OUT_LAST; i++)
        {
            if (!isChannelAdded(params, i))
            {
                return i;
            }
        }

        return -1;
    }

    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber)
    {
        // The speech tag is stored as the title of the channel's "on" parameter. A missing
        // parameter yields an empty string, not null.
        final int paramNumberSpeechTagOn = getNumberSpeechTagParamCommandOn(channelNumber);
        ControllersParameter paramOn = ControllersParametersHelper.getParamByNumber(paramNumberSpeechTagOn, params);

        if (paramOn == null)
        {
            return "";
        }

        return paramOn.getTitle();
    }

    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber)
    {
        // Same lookup on the "off" parameter, one number below the "on" parameter.
        final int paramNumberSpeechTagOff = getNumberSpeechTagParamCommandOff(channelNumber);
        ControllersParameter paramOn = ControllersParametersHelper.getParamByNumber(paramNumberSpeechTagOff, params);

        if (paramOn == null)
        {
            return "";
        }

        return paramOn.getTitle();
    }

    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        // Marks each member channel added first, then appends the group key to the stored order.
        // If the order parameter is missing, only the bits change.
        setChannelsOfGroupAsAdded(params, channelsGroup);
        addKeyOfChannelsGroup(params, channelsGroup.key);
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        for (ChannelData channel : channelsGroup.channels)
        {
            setChannelAsAdded(params, channel.channelNumber);
        }
    }

    private void addKeyOfChannelsGroup(Collection<ControllersParameter> params, String keyOfChannelsGroup)
    {
        // Groups-order parameter: the title is edited as a string, and a missing parameter makes
        // this a no-op.
        final int paramNumberGroupsOrder = PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumberGroupsOrder, params);

        if (param == null)
        {
            return;
        }

        String curGroupsOrder = param.getTitle();

        String newGroupsOrder = curGroupsOrder;

        // The divider is inserted only between keys. Example: "" plus key A gives "A", then adding
        // B gives "A`~`B".
        if (!newGroupsOrder.equals(""))
        {
            newGroupsOrder += DIVIDER_GROUPS_KEYS;
        }

        newGroupsOrder += keyOfChannelsGroup;
        param.setTitle(newGroupsOrder);
    }

    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        // Clears the added bits, then the activated bits, then drops the key. Each step is a no-op
        // for any parameter that is missing.
        setChannelsOfGroupAsNotAdded(params, channelsGroup);
        setChannelsOfGroupAsUnactivated(params, channelsGroup);
        removeKeyOfChannelsGroup(params, channelsGroup.key);
    }

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {

        // Clears the added bit of each member channel in turn.
        for (ChannelData channel : channelsGroup.channels)
        {
            setChannelAsNotAdded(params, channel.channelNumber);
        }

    }

    private void setChannelAsAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        int addedState = BIT_ADDED_TRUE;

        // Shared path with setChannelAsNotAdded; only the bit value differs.
        setChannelAddedState(params, channelNumber, addedState);
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params, int channelNumber)
    {
        int addedState = BIT_ADDED_FALSE;

        setChannelAddedState(params, channelNumber, addedState);
    }

    private void setChannelAddedState(Collection<ControllersParameter> params, int channelNumber, int addedState)
    {
        // Uses the same band-to-parameter choice as isChannelAdded, so writes and reads hit the
        // same mask.
        ControllersParameter paramForCurChannel = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelAddedByChannelNumber(channelNumber), params);

        if (paramForCurChannel == null)
        {
            return;
        }

        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        // Bit index is model number % 32, matching isChannelAdded. Only that bit of the 32-bit
        // mask is replaced.
        int addedBitNumber = channelNumberModel % 32;
        int curParamValue = paramForCurChannel.getValue();
        int newParamValue = HexHelper.setBitValue(curParamValue, addedBitNumber, addedState);
        paramForCurChannel.setValue(newParamValue);

    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup)
    {
        // Clears the activated bit of each member channel in turn.
        for (ChannelData channel : channelsGroup.channels)
        {
            setChannelAsUnactivated(params, channel.channelNumber);
        }
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber)
    {
        int activationState = BIT_ACTIVATED_TRUE;

        // Sets the channel's bit to BIT_ACTIVATED_TRUE in its 16-bit block.
        setChannelActivationState(params, channelNumber, activationState);
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber)
    {
        int activationState = BIT_ACTIVATED_FALSE;

        setChannelActivationState(params, channelNumber, activationState);
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> params)
    {
        // Clears the activated bit of all 64 RF and IR numbers. The temperature channel has no bit
        // in these masks and is not touched.
        for (int curChannelNumber = CHANNEL_NUMBER_FIRST; curChannelNumber <= CHANNEL_NUMBER_LAST; curChannelNumber++)
        {
            setChannelAsUnactivated(params, curChannelNumber);
        }
    }

    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String keyOfChannelsGroup)
    {

        final int paramNumberGroupsOrder = PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS;
        // Works on the groups-order parameter; without it nothing happens.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumberGroupsOrder, params);

        if (param == null)
        {
            return;
        }

        String curGroupsOrder = param.getTitle();

        // Three passes handle the key in middle or first position (key plus divider), last
        // position (divider plus key), and as the only entry. Example: removing B from "A`~`B`~`C"
        // gives "A`~`C" after the first pass.
        String newGroupsOrder = curGroupsOrder.replace(keyOfChannelsGroup + DIVIDER_GROUPS_KEYS, "");
        newGroupsOrder = newGroupsOrder.replace(DIVIDER_GROUPS_KEYS + keyOfChannelsGroup, "");
        newGroupsOrder = newGroupsOrder.replace(keyOfChannelsGroup, "");

        param.setTitle(newGroupsOrder);

        // If the key still appears as a substring after the three replacements, the method calls
        // itself on the updated title until it no longer appears.
        boolean isKeyInGroupsOrder = isGroupInParamGroupsOrder(keyOfChannelsGroup, param);
        if (isKeyInGroupsOrder)
        {
            removeKeyOfChannelsGroup(params, keyOfChannelsGroup);
        }

    }

    @Override
    public void swapChannelsGroups(Controller mController, int groupNumber1, int groupNumber2)
    {
        // The order lives in the controller's own parameter, so the swap takes effect on the
        // controller directly.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                mController.getParameters());

        if (param == null)
        {
            return;
        }

        String curGroupsOrder = param.getTitle();
        // StringHelper.swapSubstrings gets the title, the divider and both group positions, and
        // its result becomes the new title.
        String swappedGroups = StringHelper.swapSubstrings(curGroupsOrder, DIVIDER_GROUPS_KEYS, groupNumber1, groupNumber2);

        param.setTitle(swappedGroups);
    }

    /**
     * Сортировка групп каналов в зависимости от сохраненного порядка
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> groupsKeysSorted)
    {
        // Without the groups-order parameter, the caller's list is returned as it is, same object
        // and same order.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);

        if (param == null)
        {
            return groupsKeysSorted;
        }

        ArrayList<String> sortedGroupsKeys = new ArrayList<>();

        String[] keysOfGroupsFromParam = getKeysOfChannelsGroupsFromParamGroupsOrder(param);

        // Keys are first taken in stored order, but only those present in groupsKeysSorted.
        // Example: stored "B`~`X`~`A" with input [A, B, C] gives [B, A] so far.
        for (String curKeyOfGroup : keysOfGroupsFromParam)
        {
            boolean isGroupWithCurKeyExist = groupsKeysSorted.contains(curKeyOfGroup);

            if (isGroupWithCurKeyExist)
            {
                sortedGroupsKeys.add(curKeyOfGroup);
            }

        }


        // Keys absent from the stored order follow in their original input order, so the example
        // ends as [B, A, C].
        ArrayList<String> remainder = new ArrayList<>(groupsKeysSorted);
        remainder.removeAll(sortedGroupsKeys);

        sortedGroupsKeys.addAll(remainder);

        return sortedGroupsKeys;
    }

    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter param)
    {
        String paramGroupsOrder = param.getTitle();

        // Splits the title on the divider; the verify helpers skip any empty pieces this yields.
        String[] keysOfGroupsFromParam = StringHelper.getSubstrings(paramGroupsOrder, DIVIDER_GROUPS_KEYS);

        return keysOfGroupsFromParam;
    }

    @Override
    public int getNumberOfParamForChannelName(int channelNumber)
    {
        // RF names are numbered by absolute model number. Everything else, temperature included,
        // takes the IR formula.
        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);

        if (isRfChannel(channelNumber))
        {
            // Example: model number 5 in the RF band gives parameter -10 - 5 = -15.
            return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - channelNumberModel;
        }
        else
        {
            // IR names count from the first IR channel's model number, so the first IR channel
            // maps to -300, the next to -301.
            int relativeChannelNumberModelIr = channelNumberModel - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(CHANNEL_NUMBER_IR_FIRST);
            return PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - relativeChannelNumberModelIr;
        }
    }

    @Override
    public boolean isParamNumberChannelName(int paramNumber)
    {
        return isParamNumberChannelName_Rf(paramNumber) ||
                isParamNumberChannelName_Ir(paramNumber);
    }

    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber)
    {
        // Numbers in neither name range give ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
        int channelNumber = ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;

        if (isParamNumberChannelName_Rf(paramNumber))
        {
            channelNumber = getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumber);
        }
        else if (isParamNumberChannelName_Ir(paramNumber))
        {
            channelNumber = getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber);
        }

        return channelNumber;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumber)
    {
        // Inverse of the RF formula: parameter -15 gives model number 5, which is then converted
        // back to a UI number.
        int channelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - paramNumber);

        return channelNumber;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber)
    {
        // Inverse of the IR formula: the offset is -300 - paramNumber, rebased on the first IR
        // channel's model number before conversion to UI.
        int channelNumber = ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR
                - paramNumber + ChannelsHelper.convertUiChannelNumberToModelChannelNumber(CHANNEL_NUMBER_IR_FIRST));

        return channelNumber;
    }

    private boolean isParamNumberChannelName_Rf(int paramNumber)
    {
        // Accepts -41 through -10, i.e. 32 name parameters for the RF band.
        return paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF &&
                paramNumber >= (PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - COUNT_OF_CHANNELS_RF + 1);
    }

    private boolean isParamNumberChannelName_Ir(int paramNumber)
    {
        // Accepts -331 through -300, i.e. 32 name parameters for the IR band.
        return paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR &&
                paramNumber >= (PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - COUNT_OF_CHANNELS_IR + 1);
    }

    @Override
    public boolean hasTemperatureChannel()
    {
        // A temperature channel always exists; getChannelNumberTemperature gives its number, 4.
        return true;
    }

    @Override
    public boolean hasAlarmChannel()
    {
        // No alarm channel exists, so getChannelNumberAlarm returns Integer.MIN_VALUE.
        return false;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        // No channel holds a mode-dependent significant value on this device.
        return -1;
    }

    @Override
    public int getChannelNumberTemperature()
    {
        return CH_NUMBER_TEMPERATURE;
    }

    @Override
    public int getChannelNumberAlarm()
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber)
    {
        // Example: model number 3 gives -101 - 6 = -107 for "on".
        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - channelNumberModel * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber)
    {
        // The same model number 3 gives -108 for "off", so each channel's pair is contiguous and
        // pairs never overlap.
        int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - channelNumberModel * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1;
    }

    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber)
    {
        // Accepts -228 through -101: two tags for each of the 64 channels counting down from -101.
        int greaterParamNumber = PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX;
        int lesserParamNumber = (greaterParamNumber - COUNT_OF_CHANNELS * 2) + 1;
        return paramNumber <= greaterParamNumber && paramNumber >= lesserParamNumber;
    }

    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params)
    {
        boolean isAnyChannelChanged = false;

        for (int curChannelNumber = CHANNEL_NUMBER_FIRST; curChannelNumber <= CHANNEL_NUMBER_LAST; curChannelNumber++)
        {
            // Any channel that is activated but not added gets its added bit set.
            // Added-but-not-activated channels are left unchanged.
            if (isChannelActivated(params, curChannelNumber))
            {
                if (!isChannelAdded(params, curChannelNumber))
                {
                    setChannelAsAdded(params, curChannelNumber);
                    isAnyChannelChanged = true;
                }
            }
        }

        // True if at least one added bit was written; callers can use it to decide whether
        // parameters need saving.
        return isAnyChannelChanged;
    }

    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public int getChannelValueActive()
    {
        // Channel value that stands for on/active; getChannelValueByCommandKeyAndChannelValue maps
        // OutOn, OutSetValue and InActive to it.
        return CHANNEL_VALUE_ACTIVE;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str()
    {
        return true;
    }

    @Override
    public RfIrHelper getRfIrHelper()
    {
        return mRfIrHelper;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        // Every channel, temperature included, is reported as discrete with two values.
        return true;
    }

    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> params)
    {
        // Both visual-type checks are answered by RfIrHelper from the visual-type parameter.
        return mRfIrHelper.isVisualTypeList(params);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params)
    {
        return mRfIrHelper.isVisualTypeGrid(params);
    }

    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfoOfChannel)
    {
        final byte uiInfoOfChannelDefault = CHANNEL_UI_INFO_DEFAULT_VALUE;

        // Compares with -1, the all-bits-set marker produced for channels without group data.
        return uiInfoOfChannel == uiInfoOfChannelDefault;
    }

    @Override
    public byte createUiInfoOfChannel(byte uiInfoOfChannel, Controller controller, int channelNumber)
    {
        // A channel that is not added always gets the default -1, whatever was passed in.
        boolean isAdded = isChannelAdded(controller.getParameters(), channelNumber);
        if (!isAdded)
        {
            return CHANNEL_UI_INFO_DEFAULT_VALUE;
        }

        byte newUiInfoOfChannel = uiInfoOfChannel;

        Collection<Channel> channels = controller.getChannels();
        boolean isInChannel = isInChannel(channels, channelNumber);

        // At this point isAdded is always true, so the added bit is always written as 0 ("added").
        int addedBitValue = isAdded ? CHANNEL_UI_INFO_BIT_VALUE_ADDED : CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED;
        int inOutTypeBitValue = isInChannel ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT;

        // Group id bits 0..5 of the input are kept; only bit 7 (added) and bit 6 (direction, 0 =
        // in, 1 = out) are overwritten.
        newUiInfoOfChannel = (byte) HexHelper.setBitValue(newUiInfoOfChannel, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, addedBitValue);
        newUiInfoOfChannel = (byte) HexHelper.setBitValue(newUiInfoOfChannel, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, inOutTypeBitValue);

        return newUiInfoOfChannel;
    }

    @Override
    public byte[] createGroupsData(byte[] curGroupsOfRealChannels, byte[] loadedNumbersOfChannels, byte loadedGroupNumber)
    {
        // Works on a clone, so the caller's array is left unchanged. Entries are indexed by model
        // channel number.
        byte[] newGroupsOfRealChannels = curGroupsOfRealChannels.clone();

        for (byte uiChannelNumber : loadedNumbersOfChannels)
        {
            byte modelChannelNumber = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);

            // The added and direction bits are read from the current data, so loading a group
            // changes only the group id part.
            byte prevGroupData = curGroupsOfRealChannels[modelChannelNumber];
            int addedBitValue = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, prevGroupData);
            int inOutTypeBitValue = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, prevGroupData);

            // A negative group number means "no group", and the entry is reset to the default -1.
            boolean isNotInGroup = loadedGroupNumber < 0;
            // The group number supplies bits 0..5; bits 6 and 7 come from the previous entry, so
            // group numbers must fit in 0..63.
            byte newGroupData = isNotInGroup ? CHANNEL_UI_INFO_DEFAULT_VALUE :
                    (byte) HexHelper.setBitValue((byte) HexHelper.setBitValue(loadedGroupNumber, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, addedBitValue),
                            CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, inOutTypeBitValue);

            newGroupsOfRealChannels[modelChannelNumber] = newGroupData;
        }

        return newGroupsOfRealChannels;
    }


    @Override
    public byte getGroupIdFromUiChannelData(byte curUiDataOfChannel)
    {
        // Reads bits 5 down to 0 as an integer. The default -1 yields 63.
        return (byte) HexHelper.getBitsAsInteger(curUiDataOfChannel, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER, CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    @Override
    public boolean getIsAddedFromUiChannelData(byte curUiDataOfChannel)
    {
        // A 0 in bit 7 means added, because the flag is inverted.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, curUiDataOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte curUiDataOfChannel)
    {
        // A 0 in bit 6 means input; the next method tests the same bit for 1.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curUiDataOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte curUiDataOfChannel)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curUiDataOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public boolean isChannelsGroupsData()
    {
        return true;
    }


    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues)
    {
        // Channel values are never summed; needSumChannelValue returns false for any channel.
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber)
    {
        return false;
    }

    @Override
    public int getParamNumberTemperatureVisibility()
    {
        // Visibility of the temperature channel is stored in parameter -6.
        return PARAM_NUMB_TEMPERATURE_VISIBILITY;
    }

    @Override
    public String getParamMea(byte paramMode, int paramNumber)
    {
        return "";
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode)
    {
        return "";
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues)
    {
        // Channel names are not taken from parameter values here, so nothing is reported as
        // updated.
        return false;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller)
    {
    }

    @Override
    public Map<String, String> getCommandTitles(String controlledChannelCommand1, String controlledChannelCommand0,
                                                ArrayList<String> controllerMode, int controllerType)
    {
        Map<String, String> commandTitles = new HashMap<>();

        // Titles come from the controllerMode list, which here holds title strings, not modes.
        // Each command of the channel gets one title, keyed by its command key.
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controlledChannelCommand1,
                controlledChannelCommand0))
        {
            int indexOfTitle = 0;

            // With two or more titles, OutOff and InInactive take index 1 and all others index 0.
            // Example: ["On","Off"] maps OutOn to "On" and OutOff to "Off"; a single title is
            // shared by all. An empty list throws IndexOutOfBoundsException once any command is
            // returned.
            if (controllerMode.size() > 1 &&
                    (command.getType() == ChannelCommandType.OutOff ||
                            command.getType() == ChannelCommandType.InInactive))
            {
                indexOfTitle = 1;
            }

            commandTitles.put(command.getKey(), controllerMode.get(indexOfTitle));
        }

        return commandTitles;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller)
    {
        return true;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // The full set of channel command keys this device can produce, in a fixed order; InValue
        // belongs only to the temperature channel.
        LinkedHashSet<String> commandsKeysOfChannels = new LinkedHashSet<>();

        commandsKeysOfChannels.add(ChannelCommandType.OutOn.toString());
        commandsKeysOfChannels.add(ChannelCommandType.OutOff.toString());
        commandsKeysOfChannels.add(ChannelCommandType.InActive.toString());
        commandsKeysOfChannels.add(ChannelCommandType.InInactive.toString());
        commandsKeysOfChannels.add(ChannelCommandType.InValue.toString());

        return commandsKeysOfChannels;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        // channelMode is ignored because channels here have no modes.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        // A null channel yields an empty set rather than an exception.
        if (channel == null)
        {
            return commandsKeysOfChannel;
        }

        // Temperature is tested first: it only reports a value. After it, input type, output type
        // (non-flag) and virtual flag decide the On/Off or Active/Inactive pairs.
        if (channel.getNumber() == CH_NUMBER_TEMPERATURE)
        {
            commandsKeysOfChannel.add(ChannelCommandType.InValue.toString());
        }
        else if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commandsKeysOfChannel.add(ChannelCommandType.InActive.toString());
            commandsKeysOfChannel.add(ChannelCommandType.InInactive.toString());
        }
        else if (ChannelsHelper.isOutChannelByType(channel.getChannelType())
                && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber()))
        {
            commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());
            commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());
        }
        else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber()))
        {
            commandsKeysOfChannel.add(ChannelCommandType.OutOn.toString());
            commandsKeysOfChannel.add(ChannelCommandType.OutOff.toString());
        }

        return commandsKeysOfChannel;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<String>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        // Unknown command keys give an empty title instead of failing.
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);

        return commandType == null ? "" : commandType.getName();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                           Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> commandsKeysOfChannel = new LinkedHashSet<>();

        final int channelNumber = channel.getNumber();
        // Channels that are not activated get an empty set, which keeps them out of command
        // choices.
        if (isChannelActivated(params, channelNumber))
        {
            commandsKeysOfChannel = getCommandsKeysOfChannel(channel, controllerMode);
        }

        return commandsKeysOfChannel;
    }

    @Override
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeByte(controllerMode);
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
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> allChannelsNumbersByControllerMode = new LinkedHashSet<>();

        // Collects activated RF and IR channels in ascending order. The temperature channel is
        // added last, and only when RfIrHelper finds its active parameter set.
        for (int curChannelNumber = CHANNEL_NUMBER_RF_FIRST; curChannelNumber <= CHANNEL_NUMBER_IR_LAST; curChannelNumber++)
        {
            if (isChannelActivated(params, curChannelNumber))
            {
                allChannelsNumbersByControllerMode.add(curChannelNumber);
            }
        }

        if (mRfIrHelper.isTemperatureChannelActive(params))
        {
            allChannelsNumbersByControllerMode.add(CH_NUMBER_TEMPERATURE);
        }

        return allChannelsNumbersByControllerMode;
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

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        LinkedHashSet<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        for (Channel channel : channels)
        {

            // Out-typed channels, excluding virtual ones, become control channels in collection
            // order. Activation is not checked here.
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !isVirtualChannel(channel.getNumber()))
            {
                controlChannelsNumbers.add(channel.getNumber());
            }

        }

        return controlChannelsNumbers;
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
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode,
                                                                                         ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels,
                                                              Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<>();

        Collection<Channel> channelsI = new HashSet<>();
        // The copy is made inside try: a null collection makes the LinkedHashSet constructor throw
        // NullPointerException. That is logged and leaves the empty HashSet, so the result is
        // empty.
        try
        {
            channelsI = new LinkedHashSet<Channel>(channels);
        }
        catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + ex);
        }
        for (Channel channel : channelsI)
        {

            // Only activated channels count. Direction is checked against the copied collection,
            // so RF types are read from the same snapshot.
            if (isChannelActivated(params, channel.getNumber()))
            {
                boolean isOutChannel = isOutChannel(channelsI, channel.getNumber());

                if (isOutChannel)
                {
                    outChannelsNumbers.add(channel.getNumber());
                }

            }

        }

        return outChannelsNumbers;

    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode)
    {
        LinkedHashSet<Integer> outControlParamsNumbers = new LinkedHashSet<Integer>();

        return outControlParamsNumbers;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey)
    {
        // Only the temperature value command lets the user enter a value.
        return commandKey.equals(ChannelCommandType.InValue.toString());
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
    public boolean canWorkWithPalette()
    {
        return true;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue)
    {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
        // Controller parameter values are not derived from commands on this device.
        return ControllersParametersHelper.VALUE_UNDEFINED;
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber,
                                                                                      byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // channelMode is ignored; the result depends only on the channel and its type.
        return getStatesKeysOfChannelByControllerMode(controllerMode,
                channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> statesKeysOfChannel = new LinkedHashSet<>();

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        // An unknown channel number yields an empty set.
        if (channel == null)
        {
            return statesKeysOfChannel;
        }

        // Here the virtual-flag test runs before the input-type test, so a flag channel always
        // gets OutOn/OutOff states.
        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            statesKeysOfChannel.add(ChannelState.InValue.getKey());
        }
        else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber))
        {
            statesKeysOfChannel.add(ChannelState.OutOn.getKey());
            statesKeysOfChannel.add(ChannelState.OutOff.getKey());
        }
        else if (VirtualChannelsHelper.isFlagByNumber(channelNumber))
        {
            statesKeysOfChannel.add(ChannelState.OutOn.getKey());
            statesKeysOfChannel.add(ChannelState.OutOff.getKey());
        }
        else if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            statesKeysOfChannel.add(ChannelState.InActive.getKey());
            statesKeysOfChannel.add(ChannelState.InInactive.getKey());
        }

        return statesKeysOfChannel;
    }

    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        return new LinkedHashSet<>();
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel)
    {
        // No channel or parameter modes exist, so -1 is returned for both.
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param)
    {
        return -1;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey,
                                                          int curChannelValue)
    {
        int channelValue;

        // аналоговый канал
        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            if (commandKey.equals(ChannelCommandType.InValue.toString()))
            {
                return curChannelValue;
            }
        }

        // OutOn, OutSetValue and InActive give 1, and OutOff and InInactive give 0. Any other key
        // returns Integer.MIN_VALUE so callers can tell "no value".
        if (commandKey.equals(ChannelCommandType.OutOn.toString()) || commandKey.equals(ChannelCommandType.OutSetValue.toString())
                || commandKey.equals(ChannelCommandType.InActive.toString()))
        {
            channelValue = CHANNEL_VALUE_ACTIVE;
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString()) || commandKey.equals(ChannelCommandType.InInactive.toString()))
        {
            channelValue = 0;
        }
        else
        {
            return Integer.MIN_VALUE;
        }

        return channelValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                         int controlChannelValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        // Without the channel in the collection the key is empty.
        if (channel == null)
        {
            return "";
        }

        String commandKey = "";

        // Accepts either numbering: numbers already in UI form are kept, others are converted from
        // model to UI before the direction check.
        int channelNumberForUi = ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber :
                convertChannelNumberFromModelToUi(channelNumber);

        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            commandKey = ChannelCommandType.InValue.toString();
        }
        else
        {
            // For both directions, value 0 gives the inactive/off key and a positive value the
            // active/on key. A negative value leaves the key empty.
            if (this.isInChannel(channels, channelNumberForUi))
            {
                if (channelValue == 0)
                {
                    commandKey = ChannelCommandType.InInactive.toString();
                }
                else
                {
                    if (channelValue > 0)
                    {
                        commandKey = ChannelCommandType.InActive.toString();
                    }

                }

            }
            else
            {
                if (channelValue == 0)
                {
                    commandKey = ChannelCommandType.OutOff.toString();
                }
                else
                {
                    if (channelValue > 0)
                    {
                        commandKey = ChannelCommandType.OutOn.toString();
                    }

                }

            }

        }

        return commandKey;

    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {

        return "";

    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                      Map<Integer, Integer> channelsValues)
    {

        return Integer.MIN_VALUE;

    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String curParamTitle)
    {

        return "";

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
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {

        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        // All 64 indices 0..63 are unsigned except the temperature entry. Key 4 is first put as
        // false and then overwritten with true.
        int channelsCount = COUNT_OF_CHANNELS;
        for (int i = 0; i < channelsCount; i++)
        {
            signedByChannelsNumbers.put(i, false);
        }
        signedByChannelsNumbers.put(CH_NUMBER_TEMPERATURE, true);

        return signedByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes()
    {
        // A new LinkedHashMap copy, in the same order, so changes by the caller never reach
        // SENSOR_TYPES.
        return new LinkedHashMap<String, Byte>(SENSOR_TYPES);
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber)
    {
        // No channel maps to a sensor index through this method; -128 is returned for every
        // number.
        return -128;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers()
    {
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<>();

        // The only sensor is the temperature channel, at index 1.
        sensorsIndexesByChannelsNumbers.put(CH_NUMBER_TEMPERATURE, 1);

        return sensorsIndexesByChannelsNumbers;
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue)
    {

        // Temperature is formatted as an analog value with arguments 10 and 1; every other channel
        // as a discrete value.
        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10F, 1);
        }
        else
        {
            return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
        }

    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue)
    {

        if (channelNumber == CH_NUMBER_TEMPERATURE)
        {
            // The reverse conversion uses the same factor 10 as the model-to-UI direction, so the
            // two stay symmetric.
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10F);
        }
        else
        {
            return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
        }

    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber)
    {

        // Only the temperature value changes smoothly; all other channels switch between two
        // values.
        return channelNumber == CH_NUMBER_TEMPERATURE;

    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue)
    {
        // No value range is enforced for any channel, numeric or textual.
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString)
    {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue)
    {
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues)
    {
        // Parameter values need no conversion; a copy with the same entries is returned, leaving
        // the caller's map unchanged.
        LinkedHashMap<Integer, Integer> paramsValuesUi = new LinkedHashMap<>(paramsValues);

        return paramsValuesUi;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues)
    {
        Map<Integer, Integer> paramsValuesModel = new HashMap<>(paramsValues);

        return paramsValuesModel;
    }

    @Override
    public int convertChannelNumberFromUiToModel(int channelNumberUi)
    {
        // Temperature uses the non-bit-channel converter. Other UI numbers use the normal
        // converter, and numbers not in UI form are returned unchanged.
        return channelNumberUi == CH_NUMBER_TEMPERATURE ?
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber_NotBitChannelInDeviceWithBitChannels(channelNumberUi) :
                ChannelsHelper.isUiChannelNumber(channelNumberUi) ?
                        ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumberUi) :
                        channelNumberUi;
    }

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel)
    {

        // The model number is compared with the temperature's model number, so the special
        // converter is used in both directions for that one channel.
        int channelNumberUi =
                channelNumberModel == convertChannelNumberFromUiToModel(CH_NUMBER_TEMPERATURE) ?
                        ChannelsHelper.convertModelChannelNumberToUiChannelNumber_NotBitChannelInDeviceWithBitChannels(channelNumberModel) :
                        ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);


        return channelNumberUi;

    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        LinkedHashMap<Integer, Integer> channelsValuesUi = new LinkedHashMap<>();

        // RF and IR are each unpacked into 32 UI entries. A band whose words are missing adds
        // nothing.
        channelsValuesUi.putAll(convertChannelsValuesFromModelForUi_Rf(channelsValues));
        channelsValuesUi.putAll(convertChannelsValuesFromModelForUi_Ir(channelsValues));

        // The raw temperature value is copied unchanged under the same key 4, after the bands.
        Integer channelValue = channelsValues.get(CH_NUMBER_TEMPERATURE);
        if (channelValue != null)
        {
            channelsValuesUi.put(CH_NUMBER_TEMPERATURE, channelValue);
        }

        return channelsValuesUi;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> channelsValuesModel)
    {
        // Keys 0 and 1 of the model map hold the two RF words; IR uses keys 2 and 3.
        Integer channelsValues_0_15 = channelsValuesModel.get(CH_NUMBER_VALUES_RF_0_15);
        Integer channelsValues_16_31 = channelsValuesModel.get(CH_NUMBER_VALUES_RF_16_31);

        return convertChannelsValuesFromModelForUi(channelsValues_0_15, channelsValues_16_31, CHANNEL_NUMBER_RF_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Ir(Map<Integer, Integer> channelsValuesModel)
    {
        Integer channelsValues_0_15 = channelsValuesModel.get(CH_NUMBER_VALUES_IR_0_15);
        Integer channelsValues_16_31 = channelsValuesModel.get(CH_NUMBER_VALUES_IR_16_31);

        return convertChannelsValuesFromModelForUi(channelsValues_0_15, channelsValues_16_31, CHANNEL_NUMBER_IR_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh_0_15,
                                                                                Integer valuesCh_16_31,
                                                                                int startChannelNumberUi)
    {
        LinkedHashMap<Integer, Integer> channelsValuesUi = new LinkedHashMap<>();

        // Both words of a band are needed. If either is missing, the band is skipped and the log
        // records both values.
        if (valuesCh_0_15 == null || valuesCh_16_31 == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, " +
                    "valuesCh_0_15 = " + valuesCh_0_15 + ", valuesCh_16_31 = " + valuesCh_16_31);
            return channelsValuesUi;
        }

        // Each word yields two bytes through Converter.intToByteArray_2. The four bytes are read
        // in array order, eight channels per byte.
        byte[] channelsValues_0_15 = Converter.intToByteArray_2(valuesCh_0_15, true);
        byte[] channelsValues_16_31 = Converter.intToByteArray_2(valuesCh_16_31, true);

        byte bytes_ch_1__ch_0 = channelsValues_0_15[0];
        byte bytes_ch_3__ch_2 = channelsValues_0_15[1];
        byte bytes_ch_5__ch_4 = channelsValues_16_31[0];
        byte bytes_ch_7__ch_6 = channelsValues_16_31[1];

        // Bits 0..7 of the first byte go to the first eight UI numbers of the band. The counter
        // then continues into the next byte, so bit 2 of the first byte is the band's first number
        // + 2.
        for (int bytePartIndex = 0; bytePartIndex < 8; bytePartIndex++)
        {
            int channelValue = HexHelper.getBit(bytePartIndex, bytes_ch_1__ch_0);

            channelsValuesUi.put(startChannelNumberUi, channelValue);

            startChannelNumberUi++;
        }

        // The running counter carries on, so the second byte fills band positions 8..15, the third
        // 16..23 and the fourth 24..31.
        for (int bytePartIndex = 0; bytePartIndex < 8; bytePartIndex++)
        {
            int channelValue = HexHelper.getBit(bytePartIndex, bytes_ch_3__ch_2);

            channelsValuesUi.put(startChannelNumberUi, channelValue);

            startChannelNumberUi++;
        }

        for (int bytePartIndex = 0; bytePartIndex < 8; bytePartIndex++)
        {
            int channelValue = HexHelper.getBit(bytePartIndex, bytes_ch_5__ch_4);

            channelsValuesUi.put(startChannelNumberUi, channelValue);

            startChannelNumberUi++;
        }

        for (int bytePartIndex = 0; bytePartIndex < 8; bytePartIndex++)
        {
            int channelValue = HexHelper.getBit(bytePartIndex, bytes_ch_7__ch_6);

            channelsValuesUi.put(startChannelNumberUi, channelValue);

            startChannelNumberUi++;
        }

        return channelsValuesUi;
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        Map<Integer, Integer> channelsValuesModel = new LinkedHashMap<>();

        // Keys are converted from UI to model numbers with values kept. If two UI numbers convert
        // to the same model number, the later one wins.
        for (Integer channelNumberUi : channelsValues.keySet())
        {
            int channelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumberUi);
            channelsValuesModel.put(channelNumberModel, channelsValues.get(channelNumberUi));
        }

        return channelsValuesModel;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Received values are passed through unchanged as a copy, the same path as parameter
        // values.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Re-keys values by model channel number in input order for sending; values are not
        // changed.
        LinkedHashMap<Integer, Integer> channelsValuesForConverting = new LinkedHashMap<>();

        for (Integer curChannelNumber : channelsValues.keySet())
        {
            Integer curChannelValue = channelsValues.get(curChannelNumber);
            int curChannelNumberModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curChannelNumber);
            channelsValuesForConverting.put(curChannelNumberModel, curChannelValue);
        }

        return channelsValuesForConverting;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        String commandKey = "";

        // Inputs get no single command, so the empty key is returned before the temperature check.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            return commandKey;
        }

        if (channel.getNumber() == CH_NUMBER_TEMPERATURE)
        {
            commandKey = ChannelCommandType.InValue.toString();
        }
        else
        {
            // Outputs toggle: a current value of 0 offers OutOn, any other value offers OutOff.
            int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
            if (channelValue == 0)
            {
                commandKey = ChannelCommandType.OutOn.toString();
            }
            else
            {
                commandKey = ChannelCommandType.OutOff.toString();
            }

        }

        return commandKey;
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
    public String getTitleOfParamMask(int controllerMode, int paramNumber)
    {
        return "";
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue)
    {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey)
    {
        return false;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params)
    {
        ArrayList<String> speechTagsForNewChannelsValues = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet())
        {
            // Values are unboxed to int, so a null value in the map throws NullPointerException.
            int channelValue = channelsValues.get(channelNumber);

            int paramNumber = Integer.MIN_VALUE;

            // 0 picks the channel's "off" tag and a positive value its "on" tag. A negative value
            // keeps Integer.MIN_VALUE as the lookup number, and entries with no matching parameter
            // add nothing.
            if (channelValue == 0)
            {
                paramNumber = getNumberSpeechTagParamCommandOff(channelNumber);
            }
            else if (channelValue > 0)
            {
                paramNumber = getNumberSpeechTagParamCommandOn(channelNumber);
            }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null)
            {
                speechTagsForNewChannelsValues.add(param.getTitle());
            }
        }

        return speechTagsForNewChannelsValues;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {

        LinkedHashSet<String> keysOfIndependenceOutImpulseChannels = new LinkedHashSet<>();

        for (Channel channel : channels)
        {

            // Activated output channels are collected as universal channel keys built from the
            // controller and the channel.
            if (isChannelActivated(params, channel.getNumber()))
            {
                boolean isOutChannel = isOutChannel(channels, channel.getNumber());

                if (isOutChannel)
                {
                    String independenceChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
                    keysOfIndependenceOutImpulseChannels.add(independenceChannelKey);
                }

            }

        }

        return keysOfIndependenceOutImpulseChannels;

    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {

        // No trigger-type outputs exist on this device, so the set is always empty.
        LinkedHashSet<String> keysOfIndependenceOutTriggerChannels = new LinkedHashSet<>();

        return keysOfIndependenceOutTriggerChannels;

    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        // Every channel counts as independent, whatever mode or number is given.
        return true;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode)
    {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return false;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {

        LinkedHashSet<Integer> channelsNumbersOfStatistics = new LinkedHashSet<>();

        int channelNumberStat;
        int indexOfStatChannel = 0;

        // Adds 0 through 64 inclusive, 65 numbers, one per entry of the list built by
        // convertStatisticsChannelsValues. The temperature number 4 is already among them, so the
        // set does not grow.
        while (indexOfStatChannel <= COUNT_OF_CHANNELS)
        {
            channelNumberStat = indexOfStatChannel++;
            channelsNumbersOfStatistics.add(channelNumberStat);
        }

        channelsNumbersOfStatistics.add(getChannelNumberTemperature());

        return channelsNumbersOfStatistics;

    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {

        ArrayList<Integer> channelsNumbersOfStatistics = new ArrayList<>();

        // Same 0..64 range as the mode-based variant, as a list. The temperature number is then
        // appended at the end.
        for (int i = 0; i <= COUNT_OF_CHANNELS; i++)
        {
            channelsNumbersOfStatistics.add(i);
        }

        channelsNumbersOfStatistics.add(getChannelNumberTemperature());

        return channelsNumbersOfStatistics;

    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();

        // Statistics use a single parameter number, 0.
        paramsNumbersOfStatistics.add(0);

        return paramsNumbersOfStatistics;

    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> paramsNumbersOfStatistics = new LinkedHashSet<>();

        paramsNumbersOfStatistics.add(0);

        return paramsNumbersOfStatistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode,
                                                                                                             Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {

        ArrayList<StatisticsEntityDataUi> statisticsChannels = new ArrayList<>();

        for (Integer channelNumberForModel : channelsValues.keySet())
        {

            // Null keys are skipped before the arithmetic below would unbox them.
            if (channelNumberForModel == null)
            {
                continue;
            }

            // Statistics keys are the model number plus one, because key 0 is the temperature
            // slot; one is subtracted before converting to a UI number.
            int channelNumberForUi = convertChannelNumberFromModelToUi(channelNumberForModel - 1);

            boolean isOutChannel = isOutChannel(channels, channelNumberForUi);
            if (!isOutChannel)
            {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumberForModel);
            // Only outputs that are currently on are listed; missing, zero or negative values are
            // skipped.
            if (channelValue == null || channelValue <= 0)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberForUi);
            if (channel == null)
            {
                continue;
            }

            // A channel that exists but is not activated is left out of the statistics.
            boolean isChannelActivated = isChannelActivated(controller.getParameters(), channelNumberForUi);
            if (!isChannelActivated)
            {
                continue;
            }

            // Commands are looked up by the channel's universal key with the mode, then by the key
            // derived from the current value. A missing command leaves the state title empty.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, channelNumberForUi, channelValue, channels));
            String channelLastStateTitle = command == null ? "" : command.getAlias();

            String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);

            StatisticsEntityDataUi statChannel =
                    new StatisticsEntityDataUi(channelName, channelLastStateTitle, "", channelNumberForModel);

            statisticsChannels.add(statChannel);
        }

        return statisticsChannels;

    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {

        ArrayList<StatisticsEntityDataUi> statisticsChannels = new ArrayList<>();

        int channelNumberForUi;
        for (int indexOfCurChannel = 0; indexOfCurChannel < channelsValues.size(); indexOfCurChannel++)
        {

            int curChannelNumberKey = channelsValues.keyAt(indexOfCurChannel);

            // Key 0 is the temperature slot; other keys are model numbers shifted by one, as for
            // outputs.
            if (curChannelNumberKey == 0)
            {
                channelNumberForUi = getChannelNumberTemperature();
            }
            else
            {
                channelNumberForUi = convertChannelNumberFromModelToUi(curChannelNumberKey - 1);
            }

            boolean isInChannel = isInChannel(channels, channelNumberForUi);
            if (!isInChannel)
            {
                continue;
            }

            int channelValue = channelsValues.get(curChannelNumberKey);

            // Temperature readings are kept whatever their sign; other inputs are listed only
            // while active, i.e. with a positive value.
            if (channelNumberForUi != getChannelNumberTemperature() && channelValue <= 0)
            {
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberForUi);
            if (channel == null)
            {
                continue;
            }
            // Temperature has no activated bit, so only the discrete inputs are checked for
            // activation.
            if (channelNumberForUi != getChannelNumberTemperature())
            {
                boolean isChannelActivated = isChannelActivated(controller.getParameters(), channelNumberForUi);

                if (!isChannelActivated)
                {
                    continue;
                }
            }

            String channelLastStateTitle = "";
            String stateQualifier = "";

            if (channelNumberForUi == getChannelNumberTemperature())
            {
                // Temperature shows the converted reading with its unit as qualifier; other inputs
                // show the alias of the matching command.
                channelLastStateTitle = ModeSensorHelper.convertTemperatureForUi(channelValue);
                stateQualifier = ModeSensorHelper.MEA_TEMPERATURE;
            }
            else
            {
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                        getCommandKeyByChannelValue(mode, channelNumberForUi, channelValue, channels));
                channelLastStateTitle = command == null ? "" : command.getAlias();
            }

            String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);

            StatisticsEntityDataUi statChannel =
                    new StatisticsEntityDataUi(channelName, channelLastStateTitle, stateQualifier, curChannelNumberKey);

            statisticsChannels.add(statChannel);
        }

        return statisticsChannels;

    }


    @Override
    public boolean isNeedShowChannelNumberForHttp()
    {
        return true;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf()
    {
        // Limits the size of RF groups; the IR limit is 24.
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr()
    {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_IR;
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
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups)
    {
        // Without the groups-order parameter nothing can be checked, and the method reports no
        // change.
        final int paramNumberGroupsOrder = PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumberGroupsOrder, controller.getParameters());

        if (param == null)
        {
            return false;
        }

        // Duplicates are removed first and keys of vanished groups next, and only then are missing
        // groups appended. A key dropped for duplication is thus re-added once, at the end, if its
        // group still exists.
        boolean isChanged = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(), param);
        isChanged |= removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), param, groups);
        isChanged |= addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), param, groups);

        if (isChanged)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyChannelsGroupsOfControllersAndReturnWasChanged()" +
                    " controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier() + ", changed = TRUE");
        }
        return isChanged;
    }

    /**
     * Если ключ одной и той же группы несколько раз существует в groupsOrder (строке порядка групп в параметре), то параметр нарушен и необходимо его исправить
     *
     * @return - записаны ли какие либо изменения в параметре
     */
    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter param)
    {
        // The key list is split once before the loop, so later keys are still visited after
        // earlier removals change the title.
        String[] keysOfGroupsFromParam = getKeysOfChannelsGroupsFromParamGroupsOrder(param);

        boolean isChanged = false;

        for (String curGroupKey : keysOfGroupsFromParam)
        {

            if (curGroupKey.equals(""))
            {
                continue;
            }

            // Counts substring matches in the current title; more than one makes the key a
            // duplicate.
            boolean isGroupWithCurKeyMultiplyInGroupsOrder = StringHelper.getCountMatches(param.getTitle(), curGroupKey) > 1;

            if (isGroupWithCurKeyMultiplyInGroupsOrder)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder()" +
                        " call removeKeyOfChannelsGroup()" +
                        " curGroupKey = " + curGroupKey +
                        ", paramGroupsOrder = " + param.getTitle() +
                        ", set changed == TRUE");
                // removeKeyOfChannelsGroup removes every copy. When the same key comes up again in
                // the loop, its count is 0 and it is skipped.
                removeKeyOfChannelsGroup(params, curGroupKey);
                isChanged = true;
            }

        }

        return isChanged;
    }

    /**
     * Если ключ какой-либо группы существует в groupsOrder (строке порядка групп в параметре), но такой группы нет на контроллере, то параметр нарушен и необходимо его исправить
     *
     * @return - записаны ли какие либо изменения в параметре
     */
    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter param,
                                                                 Collection<ChannelsGroup> groupsOfControllersWithInitInfoFromController)
    {

        String[] keysOfGroupsFromParam = getKeysOfChannelsGroupsFromParamGroupsOrder(param);

        boolean isChanged = false;

        for (String curKeyOfPrevGroup : keysOfGroupsFromParam)
        {

            if (curKeyOfPrevGroup.equals(""))
            {
                continue;
            }

            // Keys without a matching group in the given collection are removed from the stored
            // order.
            boolean isPrevGroupExistOnController = ChannelsGroupHelper.getGroupByKey(groupsOfControllersWithInitInfoFromController, curKeyOfPrevGroup) != null;

            if (!isPrevGroupExistOnController)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder()" +
                        " call removeKeyOfChannelsGroup()" +
                        " curKeyOfPrevGroup = " + curKeyOfPrevGroup +
                        ", paramGroupsOrder = " + param.getTitle() +
                        ", set changed == TRUE");
                removeKeyOfChannelsGroup(params, curKeyOfPrevGroup);
                isChanged = true;
            }

        }

        return isChanged;
    }

    /**
     * Если выявлена группа, которой нет в groupsOrder (строке порядка групп в параметре), то параметр нарушен и необходимо его исправить
     *
     * @return - записаны ли какие либо изменения в параметре
     */
    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> channelsParams, ControllersParameter param,
                                                              Collection<ChannelsGroup> groupsOfControllersWithInitInfoFromController)
    {
        boolean isChanged = false;

        for (ChannelsGroup curGroup : groupsOfControllersWithInitInfoFromController)
        {

            // Each group whose key is absent is appended at the end of the stored order, after
            // existing keys.
            boolean isCurGroupNotExistInGroupsOrder = !isGroupInParamGroupsOrder(curGroup.key, param);

            if (isCurGroupNotExistInGroupsOrder)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder()" +
                        " call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key +
                        ", paramGroupsOrder = " + param.getTitle() +
                        ", set changed == TRUE");
                addKeyOfChannelsGroup(channelsParams, curGroup.key);
                isChanged = true;
            }

        }

        return isChanged;
    }

    private static boolean isGroupInParamGroupsOrder(String groupKey, ControllersParameter param)
    {
        boolean isGroupInParamGroupsOrder = false;

        // An empty key is never reported as present; otherwise any substring match in the title
        // counts.
        if (!groupKey.equals("") && param.getTitle().contains(groupKey))
        {
            isGroupInParamGroupsOrder = true;
        }

        return isGroupInParamGroupsOrder;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber,
                                                boolean isInChannel)
    {
        // IR direction is fixed by number range, so only non-IR channels take the direction chosen
        // for their group.
        if (isIrChannel(channelNumber))
        {
            return;
        }

        if (isInChannel)
        {
            setChannelAsIn(channels, channelNumber);
        }
        else
        {
            setChannelAsOut(channels, channelNumber);
        }
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Builds a new result object; each block is converted separately and the input data is not
        // modified.
        StatisticsParsedData statisticsResult = new StatisticsParsedData();

        for (StatisticsParsedBlock curBlock : data.parsedBlocks)
        {
            StatisticsParsedBlock curBlockNew = convertStatisticsBlock(curBlock);
            statisticsResult.parsedBlocks.add(curBlockNew);
        }

        return statisticsResult;
    }

    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock block)
    {
        StatisticsParsedBlock curBlockNew = new StatisticsParsedBlock();

        // Timestamp and parameter fields are assigned directly; only the channel values are
        // rebuilt.
        curBlockNew.timestamp = block.timestamp;
        curBlockNew.paramsValues = block.paramsValues;
        curBlockNew.addParams = block.addParams;
        curBlockNew.channelsValues = convertStatisticsChannelsValues(block.channelsValues);

        return curBlockNew;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValuesModel)
    {
        LinkedHashMap<Integer, Integer> channelsValueModelAsHashMap = new LinkedHashMap<>();

        // List positions become map keys, so positions 0..3 are the packed words and position 4
        // the temperature, matching the keys the value conversion expects.
        for (int i = 0; i < channelsValuesModel.size(); i++)
        {
            channelsValueModelAsHashMap.put(i, channelsValuesModel.get(i));
        }

        int controllerMode = -1; // сейчас никак не используется
        LinkedHashMap<Integer, Integer> channelsValuesUi =
                convertChannelsValuesFromModelForUi(controllerMode, channelsValueModelAsHashMap);

        ArrayList<Integer> channelsValuesUiArr = new ArrayList<>();

        Integer curValueTemperatureUi = channelsValuesUi.get(getChannelNumberTemperature());
        // The output starts with the temperature value, 0 if absent, followed by 64 channel values
        // for RF_FIRST..IR_LAST.
        channelsValuesUiArr.add(curValueTemperatureUi == null ? 0 : curValueTemperatureUi);

        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_IR_LAST; i++)
        {
            Integer curValueUi = channelsValuesUi.get(i);
            // Channels of a band whose packed words were missing get -1, so the list length is
            // always 65.
            channelsValuesUiArr.add(curValueUi == null ? -1 : curValueUi);
        }

        return channelsValuesUiArr;

    }
}
