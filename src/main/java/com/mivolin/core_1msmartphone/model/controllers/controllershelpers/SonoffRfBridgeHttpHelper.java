/*
 * Serves as the single helper that maps a controller with 32 RF channels and no IR channels onto
 * the app's channel, parameter, command and statistics model. Per-channel flags are kept as bits
 * in controller parameters. One 32-bit mask marks channels as added. Two 16-bit masks mark them as
 * activated. The user's order of channel groups is a divider-joined string stored in a parameter
 * title, and channel names and speech tags sit in parameters numbered downward from fixed negative
 * bases. Callers pass in the parameter collection, and the methods find the relevant parameter and
 * rewrite its value or title through its setters. Other methods convert between UI and model
 * channel numbers, unpack channel values packed as bits into two integers, pick command and state
 * keys for in and out channels, and shape statistics rows; many interface methods return empty or
 * sentinel values because this device has no modes, ports, palette or IR side.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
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

public class SonoffRfBridgeHttpHelper extends ControllerHelperBase implements ControllerHelperRfIrBase {
    private static final String TAG = "1m_cGateRfHelper";
    /**
     * Prefix for every line this class writes through MivoLinLogWriter, so its log entries can be
     * told apart from other helpers.
     */
    private static final String TAG_LOG = "cGateRfHelper ";

    //----------------------------------------------------------------------------------------------
    //  Indexes of channels values

    public static final int CH_NUMB_VIRTUAL = 2;
    /**
     * Keys into the model channel-value map: entry 0 packs RF channels 0 to 15 as bits, and entry
     * 1 packs channels 16 to 31. The same two numbers are the results of dividing a channel offset
     * by 16 in getParamNumberChannelActivatedByChannelNumber, which picks between the two
     * activation parameters.
     */
    public static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 1;

    //----------------------------------------------------------------------------------------------
    //  Number of parameters

    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;

    /**
     * Activation masks hold 16 channels each. Parameter 1 covers the first 16 UI channels and
     * parameter 2 the next 16, with one bit per channel taken from the model number modulo 16.
     */
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    /**
     * Handed to StatisticHelper at construction; nothing else in this class reads it.
     */
    private static final int PARAM_NUMB_STATISTICS = 3;
    /**
     * The title of this parameter, not its value, holds the group keys in the user's order, joined
     * by DIVIDER_GROUPS_KEYS.
     */
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2;
    /**
     * Given to RfIrHelper, which resolves the list or grid display mode from this parameter.
     */
    public static final int PARAM_NUMB_VISUAL_TYPE = -5;
    /**
     * Chosen by getParamNumberChannelAddedByChannelNumber only when isIrChannel is true, which
     * this helper reports for no channel number.
     */
    private static final int PARAM_NUMB_IR_CHANNEL_ADDED = -4;
    /**
     * A single mask for all 32 RF channels: bit n, with n being the model channel number modulo
     * 32, is 1 when that channel has been added.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;

    /**
     * Channel name parameters are numbered -10 minus the model channel number, so the 32 RF
     * channels occupy -10 down to -41.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;
    /**
     * Speech tag parameters start here and run downward two per channel, on tag first and off tag
     * second, down to -164 for 32 channels.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;

    //----------------------------------------------------------------------------------------------
    //  Channels numbers

    public static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    /**
     * The last UI channel is the first one plus 31, so the UI range holds exactly
     * COUNT_OF_CHANNELS_RF numbers.
     */
    public static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST + SonoffRfBridgeHttpHelper.COUNT_OF_CHANNELS_RF - 1;
    /**
     * The RF range equals the full UI range, so loops bounded by CHANNEL_NUMBER_FIRST/LAST and by
     * CHANNEL_NUMBER_RF_FIRST/RF_LAST visit the same 32 channels.
     */
    public static final int CHANNEL_NUMBER_RF_FIRST = CHANNEL_NUMBER_FIRST;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST + SonoffRfBridgeHttpHelper.COUNT_OF_CHANNELS_RF - 1;

    //----------------------------------------------------------------------------------------------
    //  Counts of channels

    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    /**
     * One bit per channel in a 32-bit int, which is also why the added mask fits every RF channel
     * in one parameter.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    /**
     * The total RF channel count is tied to the width of the added mask, so both stay at 32
     * together.
     */
    private static final int COUNT_OF_CHANNELS_RF = COUNT_OF_CHANNELS_IN_PARAM_ADDED;

    //----------------------------------------------------------------------------------------------
    //  Functionality

    private static final int BIT_ACTIVATED_FALSE = 0;
    /**
     * Value a bit in an activation mask takes when the channel is activated; 0 means not
     * activated.
     */
    private static final int BIT_ACTIVATED_TRUE = 1;

    private static final int BIT_ADDED_FALSE = 0;
    /**
     * In the added parameter, 1 means added. The UI info byte below uses the opposite sense, where
     * bit 7 cleared means added.
     */
    private static final int BIT_ADDED_TRUE = 1;

    /**
     * Returned by getChannelValueActive as the value that means a discrete channel is on or
     * active.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * Multiplier in the speech tag numbering: each channel owns one on slot and one off slot
     * directly after it.
     */
    private static final int COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;

    /**
     * Upper bound on how many RF channels one channel group may hold, reported through
     * getMaxCountOfChannelsGroupRf.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;

    /**
     * Separates group keys inside the order parameter's title. Keys are matched as plain
     * substrings, so a key containing this sequence would split into several stored keys.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";

    /**
     * Argument values for setChannelType, where 1 selects in and anything else selects out. In
     * isOutChannel(int, int), a controllerMode bit equal to 0 marks an out channel.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;

    /**
     * -1 is 0xFF with every bit set. Read through the accessors below, that means not added (bit 7
     * = 1), out (bit 6 = 1) and group id 63 (bits 0 to 5), and createGroupsData also writes it for
     * a negative group id.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = (byte) -1;
    /**
     * UI info byte layout: bit 7 is the added flag, bit 6 is the in/out flag, and bits 5 down to 0
     * hold the group id, limiting ids to 0 to 63.
     */
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    /**
     * Bit 6 value 0 means in and 1 means out. Bit 7 value 0 means added and 1 means not added.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;

    //----------------------------------------------------------------------------------------------
    //  Singleton realization

    private static SonoffRfBridgeHttpHelper instance = new SonoffRfBridgeHttpHelper();

    /**
     * Receives the list from getPorts(), which this class returns empty. Because it is a field
     * initializer, that override runs while the singleton is being constructed.
     */
    private PortHelper mPortHelper = new PortHelper(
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
     * RfIrHelper reads the display mode from the visual type parameter; isVisualTypeList,
     * isVisualTypeGrid and getParamDisplayMode all delegate to this object.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(
            PARAM_NUMB_VISUAL_TYPE,
            Integer.MIN_VALUE);

    /**
     * Builds the statistics helper around parameter 3, returned as-is by getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(SonoffRfBridgeHttpHelper.PARAM_NUMB_STATISTICS);

    /**
     * A private constructor plus the eagerly created static instance make this the only object of
     * the class. It holds no per-controller data, since all channel state lives in the parameters
     * and channels that callers pass in.
     */
    private SonoffRfBridgeHttpHelper() {
    }

    public static SonoffRfBridgeHttpHelper getInstance() {
        return instance;
    }

    //----------------------------------------------------------------------------------------------
    //  Channels

    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte channelInfo) {
        // Reads bit 6 of a UI info byte; 0 means in. For example, 0x03 has bit 6 clear and gives
        // true, while 0x43 gives false.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelInfo) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte channelInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelInfo) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public boolean getIsAddedFromUiChannelData(byte channelInfo) {
        // Bit 7 cleared means added, so the default byte -1 (0xFF) reads as not added.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, channelInfo) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    @Override
    public byte getGroupIdFromUiChannelData(byte channelInfo) {
        // Takes bits 5 down to 0 as an unsigned number. For example, 0x43 yields group 3, and the
        // default 0xFF yields 63.
        return (byte) HexHelper.getBitsAsInteger(
                channelInfo,
                CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER,
                CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> deviceParams) {
        // Stops at the first RF channel whose added bit is 0. A missing added parameter makes
        // isChannelAdded false, so the result is then false too.
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            if (!isChannelAdded(deviceParams, numberOfChannel))
                return false;
        }

        return true;
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> deviceParams) {
        // There are no IR channels, so the IR side counts as fully added.
        return true;
    }

    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> deviceParams) {
        // Both IR counts are 0 here, so the total equals the RF count.
        return getCountOfNotAddedChannelsRf(deviceParams) +
                getCountOfNotAddedChannelsIr_Out(deviceParams) +
                getCountOfNotAddedChannelsIr_In(deviceParams);
    }

    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> deviceParams) {
        int result = 0;

        // Counts the RF channels whose added bit is 0. If the added parameter is absent, all 32
        // count as not added.
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            if (!isChannelAdded(deviceParams, numberOfChannel))
                result++;
        }

        return result;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> deviceParams) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> deviceParams) {
        return 0;
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {
        // No per-channel help exists for this device, so an empty HelpInfo comes back whatever the
        // arguments.
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // Builds the RTC help from string and drawable resources through the application context,
        // with an empty string as the link.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff_rf_bridge);
        Drawable image = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.rf_bridge_r2_cut_gpio4_gpio5);
        String url = "";

        return new HelpInfo(title, text, image, url);
    }

    @Override
    public boolean isChannelsGroupsData() {
        // Reports that this controller keeps channel-group data, which the UI info byte helpers
        // and createGroupsData support.
        return true;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        // No IR channels exist, so no IR group size is allowed.
        return 0;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> deviceParams) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Walks UI channels in ascending order; LinkedHashSet keeps that order for the caller.
        for (int numberOfChannel = CHANNEL_NUMBER_FIRST; numberOfChannel <= CHANNEL_NUMBER_LAST; numberOfChannel++) {
            if (!isChannelAdded(deviceParams, numberOfChannel))
                result.add(numberOfChannel);
        }

        return result;
    }

    private int getParamNumberChannelAddedByChannelNumber(int channelNumber) {
        // Because isIrChannel is false for every number, this returns the RF added parameter for
        // all channels, including numbers outside the RF range through the final fallback.
        if (isRfChannel(channelNumber))
            return PARAM_NUMB_RF_CHANNEL_ADDED;

        if (isIrChannel(channelNumber))
            return PARAM_NUMB_IR_CHANNEL_ADDED;

        return PARAM_NUMB_RF_CHANNEL_ADDED;
    }

    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> deviceParams, int channelNumber) {
        final ControllersParameter PARAM_CHANNELS_ADDED = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelAddedByChannelNumber(channelNumber),
                deviceParams);

        // Bit index is the model channel number modulo 32. For example, model channel 20 uses bit
        // 20 of the added mask.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        // A missing parameter means not added rather than an exception.
        return (PARAM_CHANNELS_ADDED != null) &&
                (HexHelper.getBit(bitNumber, PARAM_CHANNELS_ADDED.getValue()) == BIT_ADDED_TRUE);
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> deviceParams) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Lists UI channels whose activation bit is 0, in ascending order; channels with no
        // activation parameter are included.
        for (int numberOfChannel = CHANNEL_NUMBER_FIRST; numberOfChannel <= CHANNEL_NUMBER_LAST; numberOfChannel++) {
            if (!isChannelActivated(deviceParams, numberOfChannel))
                result.add(numberOfChannel);
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> deviceParams) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Same walk as the previous method, keeping only channels whose activation bit is 1.
        for (int numberOfChannel = CHANNEL_NUMBER_FIRST; numberOfChannel <= CHANNEL_NUMBER_LAST; numberOfChannel++) {
            if (isChannelActivated(deviceParams, numberOfChannel))
                result.add(numberOfChannel);
        }

        return result;
    }

    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> deviceParams, int channelNumber) {
        // The activation parameter depends on which block of 16 the channel falls in; see
        // getParamNumberChannelActivatedByChannelNumber.
        final ControllersParameter PARAM_CHANNELS_VISIBILITY = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelActivatedByChannelNumber(channelNumber),
                deviceParams);

        // Without the matching activation parameter the channel counts as not activated.
        if (PARAM_CHANNELS_VISIBILITY == null)
            return false;

        int valueOfParam = PARAM_CHANNELS_VISIBILITY.getValue();
        // Only the low 16 bits matter here. For example, model channel 20 maps to bit 4 of the
        // second activation parameter.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        return (HexHelper.getBit(bitNumber, valueOfParam) == BIT_ACTIVATED_TRUE);
    }

    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> deviceParams, Collection<Integer> channelsNumbers) {
        // Null collections give false, and so does an empty list of channel numbers, because the
        // loop never runs.
        if ((channelsNumbers == null) ||
                (deviceParams == null))
            return false;

        for (Integer channelNumber : channelsNumbers) {
            if (isChannelActivated(deviceParams, channelNumber))
                return true;
        }

        return false;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber) {
        // Example: UI channel CHANNEL_NUMBER_FIRST + 17 gives 17 / 16 = 1, so parameter 2;
        // CHANNEL_NUMBER_FIRST + 35 gives 2, so Integer.MIN_VALUE. Java integer division truncates
        // toward zero, so offsets -15 to -1 also give 0 and select parameter 1.
        int representationNumber = (channelNumber - CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        switch (representationNumber) {
            case CH_NUMBER_VALUES_RF_0_15:
                return SonoffRfBridgeHttpHelper.PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;

            case CH_NUMBER_VALUES_RF_16_31:
                return SonoffRfBridgeHttpHelper.PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;

            default:
                return Integer.MIN_VALUE;
        }
    }

    @Override
    public boolean isRfChannel(int channelNumber) {
        // Inclusive bounds: 32 numbers starting at CHANNEL_NUMBER_FIRST.
        return (channelNumber >= CHANNEL_NUMBER_RF_FIRST) && (channelNumber <= CHANNEL_NUMBER_RF_LAST);
    }

    @Override
    public boolean isIrChannel(int channelNumber) {
        return false;
    }

    private boolean isOutChannel_Rf(Collection<Channel> channels, int channelNumber) {
        // The direction comes from the Channel object's type, not from any parameter; a channel
        // missing from the collection is not out.
        final Channel CH = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        return (CH != null) && (ChannelsHelper.isOutChannelByType(CH.getChannelType()));
    }

    private boolean isOutChannel_Ir(int channelNumber) {
        return false;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        // Virtual channels, as judged by the base class, are neither in nor out here, so in- and
        // out-specific lists skip them.
        if (isVirtualChannel(channelNumber))
            return false;

        if (isRfChannel(channelNumber))
            return isInChannel_Rf(channels, channelNumber);

        if (isIrChannel(channelNumber))
            return isInChannel_Ir(channelNumber);

        return false;
    }

    private boolean isInChannel_Rf(Collection<Channel> channels, int channelNumber) {
        final Channel CH = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        // Same lookup as isOutChannel_Rf but checks for an in type; a missing channel yields
        // false.
        return (CH != null) && (ChannelsHelper.isInChannelByType(CH.getChannelType()));
    }

    private boolean isInChannel_Ir(int channelNumber) {
        return false;
    }

    @Override
    public void setChannelAsIn(Controller controller, int channelNumber) {
        // BIT_IN_CHANNEL makes setChannelType call ChannelsHelper.setChannelAsIn on the channel
        // object.
        setChannelType(controller, channelNumber, BIT_IN_CHANNEL);
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber) {
        setChannelType(controller, channelNumber, BIT_OUT_CHANNEL);
    }

    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // This overload reads direction from controllerMode used as a bit mask rather than from
        // channel types, and virtual channels still report false.
        if (isVirtualChannel(channelNumber))
            return false;

        // The bit is the model channel number modulo 16. For example, model channel 3 with
        // controllerMode 0b0110 reads bit 3 = 0, so the channel counts as out.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        return (HexHelper.getBit(bitNumber, controllerMode) == BIT_OUT_CHANNEL);
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber))
            return false;

        if (isRfChannel(channelNumber))
            return isOutChannel_Rf(channels, channelNumber);

        if (isIrChannel(channelNumber))
            return isOutChannel_Ir(channelNumber);

        return false;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> deviceParams) {
        // No IR channels exist, so there is never a next IR slot to offer.
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> deviceParams) {
        // Returns the lowest UI channel whose added bit is 0, or CHANNEL_NUMBER_UNDEFINED when all
        // 32 are added.
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            if (!isChannelAdded(deviceParams, numberOfChannel))
                return numberOfChannel;
        }

        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> deviceParams) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> deviceParams) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> deviceParams,
                                                                int countOfChannels) {
        ArrayList<Integer> result = new ArrayList<>();

        // Collects not-added RF channels in ascending order and stops once countOfChannels are
        // found. The size is compared only after an add, so a count of 0 or below returns every
        // not-added channel, and fewer than requested come back when slots run out.
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            if (!isChannelAdded(deviceParams, numberOfChannel)) {
                result.add(numberOfChannel);

                if (result.size() == countOfChannels)
                    return result;
            }
        }

        return result;
    }

    private void setChannelType(Controller controller, int channelNumber, int type) {
        // Delegates with the controller's channel collection; the controller must not be null.
        setChannelType(controller.getChannels(), channelNumber, type);
    }

    private void setChannelType(Collection<Channel> channels, int channelNumber, int type) {
        // A channel number not present in the collection leaves everything unchanged.
        final Channel CHANNEL_IR = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if (CHANNEL_IR == null)
            return;

        // Only BIT_IN_CHANNEL means in; every other value, not just BIT_OUT_CHANNEL, sets the
        // channel as out.
        boolean needSetAsIn = (type == BIT_IN_CHANNEL);

        if (needSetAsIn)
            ChannelsHelper.setChannelAsIn(CHANNEL_IR);
        else
            ChannelsHelper.setChannelAsOut(CHANNEL_IR);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_IN_CHANNEL);
    }

    private void setChannelAsOut(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_OUT_CHANNEL);
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean isInChannel) {
        // The IR guard never fires here, so every channel of the group is retyped.
        if (isIrChannel(channelNumber))
            return;

        if (isInChannel)
            setChannelAsIn(channels, channelNumber);
        else
            setChannelAsOut(channels, channelNumber);
    }

    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> deviceParams, int channelNumber) {
        // The speech tag text is held in the parameter's title; when the parameter is missing, an
        // empty string is returned.
        final ControllersParameter SPEECH_TAG_PARAM = ControllersParametersHelper.getParamByNumber(
                getNumberSpeechTagParamCommandOn(channelNumber),
                deviceParams);

        if (SPEECH_TAG_PARAM == null)
            return "";

        return SPEECH_TAG_PARAM.getTitle();
    }

    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> deviceParams, int channelNumber) {
        final ControllersParameter SPEECH_TAG_PARAM = ControllersParametersHelper.getParamByNumber(
                getNumberSpeechTagParamCommandOff(channelNumber),
                deviceParams);

        if (SPEECH_TAG_PARAM == null)
            return "";

        return SPEECH_TAG_PARAM.getTitle();
    }

    @Override
    public void addChannelsGroup(Collection<ControllersParameter> deviceParams, ChannelsGroup group) {
        // Marks every channel of the group as added before appending the group key to the stored
        // order, so both the bit masks and the order string include the new group.
        setChannelsOfGroupAsAdded(deviceParams, group);

        addKeyOfChannelsGroup(deviceParams, group.key);
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> deviceParams, ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            // Each channel is marked by its number; if the added parameter is missing,
            // setChannelAddedState does nothing, so no channel is marked.
            setChannelAsAdded(deviceParams, channelData.channelNumber);
        }
    }

    private void setChannelAsAdded(Collection<ControllersParameter> deviceParams, int channelNumber) {
        setChannelAddedState(deviceParams, channelNumber, BIT_ADDED_TRUE);
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> deviceParams, int channelNumber) {
        setChannelAddedState(deviceParams, channelNumber, BIT_ADDED_FALSE);
    }

    private void setChannelAddedState(Collection<ControllersParameter> deviceParams, int channelNumber,
                                      int addedState) {
        // Both the added and not-added writes go through here, so a missing parameter makes either
        // of them a no-op.
        final ControllersParameter PARAM_CHANNELS_ADDED = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelAddedByChannelNumber(channelNumber),
                deviceParams);

        if (PARAM_CHANNELS_ADDED == null)
            return;

        // Same bit index as isChannelAdded (model number modulo 32); the new mask is written back
        // with setValue.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        PARAM_CHANNELS_ADDED.setValue(HexHelper.setBitValue(
                PARAM_CHANNELS_ADDED.getValue(),
                bitNumber,
                addedState));
    }

    private void addKeyOfChannelsGroup(Collection<ControllersParameter> deviceParams, String keyOfChannelsGroup) {
        final ControllersParameter PARAM_ORDER_OF_CHANNELS_GROUPS = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                deviceParams);

        if (PARAM_ORDER_OF_CHANNELS_GROUPS == null)
            return;

        // Appends the key, adding the divider only when the title is not empty. For example, ""
        // plus "g1" gives "g1", and "g1" plus "g2" gives "g1`~`g2". Existing copies are not
        // checked; duplicates are cleaned up later by
        // verifyChannelsGroupsOfControllersAndReturnWasChanged.
        String oldTitle = PARAM_ORDER_OF_CHANNELS_GROUPS.getTitle();
        String newTitle = oldTitle
                .concat(oldTitle.equals("") ? "" : DIVIDER_GROUPS_KEYS)
                .concat(keyOfChannelsGroup);

        PARAM_ORDER_OF_CHANNELS_GROUPS.setTitle(newTitle);
    }

    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(
            Collection<ControllersParameter> deviceParams, ChannelsGroup group) {
        // Clears the added bits and the activation bits of the group's channels, then drops its
        // key from the order string.
        setChannelsOfGroupAsNotAdded(deviceParams, group);
        setChannelsOfGroupAsUnactivated(deviceParams, group);

        removeKeyOfChannelsGroup(deviceParams, group.key);
    }

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> deviceParams,
                                              ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            // Uses the public not-added setter, so each channel follows the same parameter lookup
            // as a single-channel change.
            setChannelAsNotAdded(deviceParams, channelData.channelNumber);
        }
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> deviceParams, int channelNumber) {
        setChannelActivationState(deviceParams, channelNumber, BIT_ACTIVATED_TRUE);
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> deviceParams, int channelNumber) {
        setChannelActivationState(deviceParams, channelNumber, BIT_ACTIVATED_FALSE);
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> deviceParams) {
        // Clears the activation bit of all 32 UI channels, touching both 16-channel activation
        // parameters.
        for (int numberOfChannel = CHANNEL_NUMBER_FIRST; numberOfChannel <= CHANNEL_NUMBER_LAST; numberOfChannel++) {
            setChannelAsUnactivated(deviceParams, numberOfChannel);
        }
    }

    private void setChannelActivationState(Collection<ControllersParameter> deviceParams, int channelNumber,
                                           int activationState) {
        // The parameter is picked per 16-channel block; numbers whose block is not 0 or 1 find
        // none and are ignored.
        final ControllersParameter PARAM_CHANNELS_ACTIVATED = ControllersParametersHelper.getParamByNumber(
                getParamNumberChannelActivatedByChannelNumber(channelNumber),
                deviceParams);

        if (PARAM_CHANNELS_ACTIVATED == null)
            return;

        // Same bit index as isChannelActivated (model number modulo 16), written back into the
        // parameter's value.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        PARAM_CHANNELS_ACTIVATED.setValue(HexHelper.setBitValue(
                PARAM_CHANNELS_ACTIVATED.getValue(),
                bitNumber,
                activationState));
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> deviceParams,
                                                 ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            // Clears activation per channel, so channels of the group in either 16-channel block
            // are covered.
            setChannelAsUnactivated(deviceParams, channelData.channelNumber);
        }
    }

    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> deviceParams, String keyOfChannelsGroup) {
        final ControllersParameter PARAM_ORDER_OF_CHANNELS_GROUPS = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                deviceParams);

        if (PARAM_ORDER_OF_CHANNELS_GROUPS == null)
            return;

        // Removes the key together with a following divider, then with a leading divider, then
        // bare. For example, removing "b" from "a`~`b`~`c" matches "b`~`" first and leaves
        // "a`~`c", while removing "c" matches "`~`c" and leaves "a`~`b".
        String oldTitle = PARAM_ORDER_OF_CHANNELS_GROUPS.getTitle();
        String keyWithDivider = String.format("%s%s", DIVIDER_GROUPS_KEYS, keyOfChannelsGroup);
        String newTitle = oldTitle.replace(keyOfChannelsGroup + DIVIDER_GROUPS_KEYS, "");
        newTitle = newTitle.replace(keyWithDivider, "");
        newTitle = newTitle.replace(keyOfChannelsGroup, "");

        PARAM_ORDER_OF_CHANNELS_GROUPS.setTitle(newTitle);

        // Calls itself again while the title still contains the key, so no copy of the key
        // survives. An empty key is never reported as contained, which ends the recursion.
        if (isGroupInParamGroupsOrder(keyOfChannelsGroup, PARAM_ORDER_OF_CHANNELS_GROUPS))
            removeKeyOfChannelsGroup(deviceParams, keyOfChannelsGroup);
    }

    @Override
    public void swapChannelsGroups(Controller controller, int startIndex, int endIndex) {
        final ControllersParameter PARAM_ORDER_OF_CHANNELS_GROUPS = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                controller.getParameters());

        if (PARAM_ORDER_OF_CHANNELS_GROUPS == null)
            return;

        String oldTitle = PARAM_ORDER_OF_CHANNELS_GROUPS.getTitle();
        // Passes the title, the divider and both indices to StringHelper.swapSubstrings and stores
        // its result; the stored order changes only through this title.
        String newTitle = StringHelper.swapSubstrings(oldTitle, DIVIDER_GROUPS_KEYS, startIndex, endIndex);
        PARAM_ORDER_OF_CHANNELS_GROUPS.setTitle(newTitle);
    }

    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> deviceParams,
                                                     ArrayList<String> notSortedKeysOfGroups) {
        final ControllersParameter PARAM_ORDER_OF_CHANNELS_GROUPS = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                deviceParams);

        // With no order parameter, the caller's list is returned unchanged, as the same object.
        if (PARAM_ORDER_OF_CHANNELS_GROUPS == null)
            return notSortedKeysOfGroups;

        ArrayList<String> sortedKey = new ArrayList<>();

        String[] storedKeys = getKeysOfChannelsGroupsFromParamGroupsOrder(PARAM_ORDER_OF_CHANNELS_GROUPS);

        // Stored keys that the caller also has go first, in stored order. Caller keys missing from
        // storage follow in the caller's order. For example, stored "x`~`y" and input [y, z, x]
        // give [x, y, z].
        for (String storedKey : storedKeys) {
            if (notSortedKeysOfGroups.contains(storedKey))
                sortedKey.add(storedKey);
        }

        ArrayList<String> newGroupsKeys = new ArrayList<>(notSortedKeysOfGroups);
        // removeAll drops every occurrence, so a key listed twice by the caller appears once if it
        // was stored.
        newGroupsKeys.removeAll(sortedKey);

        sortedKey.addAll(newGroupsKeys);

        return sortedKey;
    }

    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter paramOrderOfChannelsGroup) {
        String oldTitle = paramOrderOfChannelsGroup.getTitle();
        // Splits the title on the divider. Empty pieces can appear, and callers skip them.
        return StringHelper.getSubstrings(oldTitle, DIVIDER_GROUPS_KEYS);
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                         Collection<ChannelsGroup> groups) {
        final ControllersParameter PARAM_ORDER_OF_CHANNELS_GROUPS = ControllersParametersHelper.getParamByNumber(
                PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                controller.getParameters());

        if (PARAM_ORDER_OF_CHANNELS_GROUPS == null)
            return false;

        // Runs three passes in order: drop duplicated keys, drop keys of groups that no longer
        // exist, then append keys of groups that have none. Each pass rereads the title, so later
        // passes see earlier edits. A duplicated key is removed entirely and then re-added at the
        // end if its group still exists.
        boolean changed = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(),
                PARAM_ORDER_OF_CHANNELS_GROUPS);

        if (removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), PARAM_ORDER_OF_CHANNELS_GROUPS,
                groups))
            changed = true;

        if (addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), PARAM_ORDER_OF_CHANNELS_GROUPS,
                groups))
            changed = true;

        // Logs only when some pass changed the title.
        if (changed)
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyChannelsGroupsOfControllersAndReturnWasChanged() " +
                    "controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier() +
                    ", changed = TRUE");

        return changed;
    }

    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> deviceParams,
                                                                      ControllersParameter paramOrderOfChannelsGroups) {
        // The key list is a snapshot. After the first removal of a duplicated key the title holds
        // no copies, so later entries of that key in the snapshot count 0 and are skipped.
        String[] storedKeys = getKeysOfChannelsGroupsFromParamGroupsOrder(paramOrderOfChannelsGroups);

        boolean changed = false;

        for (String curGroupKey : storedKeys) {
            if (curGroupKey.equals(""))
                continue;

            // More than one occurrence of the key in the title marks it as duplicated; the count
            // is taken over the whole title string.
            if (StringHelper.getCountMatches(paramOrderOfChannelsGroups.getTitle(), curGroupKey) > 1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder() " +
                        "call removeKeyOfChannelsGroup() curGroupKey = " + curGroupKey +
                        ", paramGroupsOrder = " + paramOrderOfChannelsGroups.getTitle() + ", set changed == TRUE");

                removeKeyOfChannelsGroup(deviceParams, curGroupKey);
                changed = true;
            }
        }

        return changed;
    }

    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> deviceParams,
                                                                 ControllersParameter paramOrderOfChannelsGroups,
                                                                 Collection<ChannelsGroup> channelsGroups) {
        // Any stored key with no matching group in channelsGroups is removed with every copy of
        // it.
        String[] storedKeys = getKeysOfChannelsGroupsFromParamGroupsOrder(paramOrderOfChannelsGroups);

        boolean changed = false;

        for (String curKeyOfPrevGroup : storedKeys) {
            if (curKeyOfPrevGroup.equals(""))
                continue;

            if (ChannelsGroupHelper.getGroupByKey(channelsGroups, curKeyOfPrevGroup) == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder() " +
                        "call removeKeyOfChannelsGroup() curKeyOfPrevGroup = " + curKeyOfPrevGroup +
                        ", paramGroupsOrder = " + paramOrderOfChannelsGroups.getTitle() + ", set changed == TRUE");

                removeKeyOfChannelsGroup(deviceParams, curKeyOfPrevGroup);
                changed = true;
            }
        }

        return changed;
    }

    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> deviceParams,
                                                              ControllersParameter paramOrderOfChannelsGroups,
                                                              Collection<ChannelsGroup> channelsGroups) {
        boolean changed = false;

        for (ChannelsGroup curGroup : channelsGroups) {
            // Uses the same substring test as the removal code, so a group whose key appears
            // inside another stored key counts as already present.
            if (isGroupInParamGroupsOrder(curGroup.key, paramOrderOfChannelsGroups))
                continue;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder() " +
                    "call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key +
                    ", paramGroupsOrder = " + paramOrderOfChannelsGroups.getTitle() + ", set changed == TRUE");

            // New keys go to the end of the order, after all stored groups.
            addKeyOfChannelsGroup(deviceParams, curGroup.key);
            changed = true;
        }

        return changed;
    }

    private static boolean isGroupInParamGroupsOrder(String keyOfChannelsGroup,
                                                     ControllersParameter paramOrderOfChannelsGroups) {
        // An empty key never counts as present, and presence is plain substring containment in the
        // title.
        return !keyOfChannelsGroup.equals("") && paramOrderOfChannelsGroups.getTitle().contains(keyOfChannelsGroup);
    }

    @Override
    public int getNumberOfParamForChannelName(int channelNumber) {
        // Example: model channel 3 gives parameter -13, and model channel 31 gives -41.
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF -
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }

    @Override
    public boolean isParamNumberChannelName(int paramNumber) {
        return isParamNumberChannelName_Rf(paramNumber) ||
                isParamNumberChannelName_Ir(paramNumber);
    }

    private boolean isParamNumberChannelName_Rf(int paramNumber) {
        // Inclusive range -41 to -10, matching the 32 names from getNumberOfParamForChannelName.
        return (paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF) &&
                (paramNumber >= (PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - COUNT_OF_CHANNELS_RF + 1));
    }

    private boolean isParamNumberChannelName_Ir(int paramNumber) {
        return false;
    }

    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber) {
        // Returns CHANNEL_NUMBER_UNDEFINED for numbers outside the name range, because the IR
        // check is always false.
        if (isParamNumberChannelName_Rf(paramNumber))
            return getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumber);

        if (isParamNumberChannelName_Ir(paramNumber))
            return getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber);

        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumber) {
        // Inverse of getNumberOfParamForChannelName: parameter -13 gives model number 3, which is
        // then converted back to a UI number.
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(
                PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - paramNumber);
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber) {
        int channelNumberModelVersion = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        // On tag parameter is -101 minus twice the model number. For example, model channel 5
        // gives -111.
        return SonoffRfBridgeHttpHelper.PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX -
                 channelNumberModelVersion * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber) {
        int channelNumberModelVersion = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        // Off tag sits one below the on tag. For example, model channel 5 gives -112, so tags
        // never overlap between channels.
        return SonoffRfBridgeHttpHelper.PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX -
                channelNumberModelVersion * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL -
                1;
    }

    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        // Inclusive range -164 to -101, covering both tags of all 32 channels.
        return ((paramNumber <= SonoffRfBridgeHttpHelper.PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX) &&
                (paramNumber >= SonoffRfBridgeHttpHelper.PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - SonoffRfBridgeHttpHelper.COUNT_OF_CHANNELS_RF * SonoffRfBridgeHttpHelper.COUNT_SPEECH_TAGS_OF_EACH_CHANNEL + 1));
    }

    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> deviceParams) {
        boolean anyChannelAdded = false;

        // Only activated channels are considered. Each one without its added bit gets it set, and
        // the result is true only if at least one bit was newly set.
        for (int numberOfChannel = CHANNEL_NUMBER_FIRST; numberOfChannel <= CHANNEL_NUMBER_LAST; numberOfChannel++) {
            if (!isChannelActivated(deviceParams, numberOfChannel))
                continue;

            if (!isChannelAdded(deviceParams, numberOfChannel)) {
                setChannelAsAdded(deviceParams, numberOfChannel);
                anyChannelAdded = true;
            }
        }

        return anyChannelAdded;
    }

    @Override
    public RfIrHelper getRfIrHelper() {
        return mRfIrHelper;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // The display mode parameter is the visual type parameter found by RfIrHelper.
        return mRfIrHelper.getParamVisualType(params);
    }

    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> deviceParams) {
        return mRfIrHelper.isVisualTypeList(deviceParams);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> deviceParams) {
        return mRfIrHelper.isVisualTypeGrid(deviceParams);
    }

    @Override
    public byte createUiInfoOfChannel(byte channelInfo, Controller controller, int channelNumber) {
        // A channel that is not added gets the default byte, whatever channelInfo held; group bits
        // are kept only for added channels.
        if (!isChannelAdded(controller.getParameters(), channelNumber))
            return CHANNEL_UI_INFO_DEFAULT_VALUE;

        // Clears bit 7 (added) while leaving bits 0 to 5, the group id, as passed in.
        channelInfo = (byte) HexHelper.setBitValue(
                channelInfo,
                CHANNEL_UI_INFO_BIT_NUMBER_ADDED,
                CHANNEL_UI_INFO_BIT_VALUE_ADDED);

        // Direction comes from the controller's channel types; virtual or missing channels count
        // as not in, so they get the out bit.
        boolean isChannelIn = isInChannel(controller.getChannels(), channelNumber);

        return (byte) HexHelper.setBitValue(
                channelInfo,
                CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,
                isChannelIn ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);
    }

    @Override
    public boolean isUiInfoDataOfChannelDefault(byte channelInfo) {
        // Only the exact value -1 (0xFF) counts as default, so a byte that is not added but
        // carries another group id does not.
        return channelInfo == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    @Override
    public byte[] createGroupsData(byte[] oldGroupsDataUi, byte[] numbersOfChannelsOfGroup, byte groupId) {
        // Works on a copy, so the caller's array stays intact, and untouched entries keep their
        // old values.
        byte[] newGroupsDataUi = oldGroupsDataUi.clone();

        for (byte numberOfChannel : numbersOfChannelsOfGroup) {
            // Channels are given as UI numbers and the array is indexed by model number, so the
            // array must be long enough for every model index used.
            byte numberOfChannelModel = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(numberOfChannel);
            byte channelInfo = oldGroupsDataUi[numberOfChannelModel];

            int channelIsAdded = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, channelInfo);
            int channelIsIn = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelInfo);

            // A negative group id resets the channel to the default byte. Otherwise the id is
            // placed in the low bits and bits 7 and 6 are copied from the old byte. For example,
            // group 3 with an old byte of 0x40 (added, out) gives 0x43. Ids above 63 lose their
            // bits 6 and 7.
            byte channelInfoNew = groupId < 0 ? CHANNEL_UI_INFO_DEFAULT_VALUE :
                    (byte) HexHelper.setBitValue(
                            (byte) HexHelper.setBitValue(groupId, 7, channelIsAdded),
                            6,
                            channelIsIn);

            newGroupsDataUi[numberOfChannelModel] = channelInfoNew;
        }

        return newGroupsDataUi;
    }

    @Override
    public Map<String, String> getCommandTitles(String controllerTypeKey,
                                                String identifierOfControllerChannel,
                                                ArrayList<String> possibleValues,
                                                int controllerTypeKeyCode) {
        Map<String, String> titles = new HashMap<>();

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();

        // Commands of the channel come from the shared ChannelCommandsManager, keyed by controller
        // type and channel identifier.
        Set<ChannelCommand_v2> commands = commandsManager.getCommandsOfChannel(controllerTypeKey, identifierOfControllerChannel);

        for (ChannelCommand_v2 command : commands) {
            int valueId = 0;

            // With two or more possible values, off and inactive commands take the second value
            // and every other command takes the first. With a single value all commands share it,
            // and an empty list makes get(0) throw.
            if (possibleValues.size() > 1)
                if ((command.getType() == ChannelCommandType.OutOff) ||
                        (command.getType() == ChannelCommandType.InInactive))
                    valueId = 1;

            titles.put(command.getKey(), possibleValues.get(valueId));
        }

        return titles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // These three keys are offered for channels in general; OutOff is added only for flag
        // channels in getCommandsKeysOfChannel.
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());

        return result;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        // The channel mode does not affect the result here.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        // A null channel yields an empty set.
        if (channel == null)
            return new LinkedHashSet<>();

        LinkedHashSet<String> result = new LinkedHashSet<>();

        // In type wins first and offers active and inactive. A non-flag out channel gets OutOn
        // only. A flag channel of any other type gets both OutOn and OutOff.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            result.add(ChannelCommandType.OutOn.toString());
        } else if(VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
        }

        return result;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // This device has no parameter, mask or controller-level commands, so these methods return
        // empty sets.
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

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerTypeKeyCode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Inactive channels offer no commands. The channel must not be null, because its number is
        // read before getCommandsKeysOfChannel checks for null.
        if (!isChannelActivated(params, channel.getNumber()))
            return new LinkedHashSet<>();

        return getCommandsKeysOfChannel(channel, controllerMode);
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
    public String getCommandTitle(int controllerMode, String commandKey) {
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        // Returns the type's display name, or an empty string when the key matches no
        // ChannelCommandType.
        return type == null ? "" : type.getName();
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Every activated RF channel qualifies for scenario clauses, in ascending order; the mode
        // is not consulted.
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            if (!isChannelActivated(params, numberOfChannel))
                continue;

            result.add(numberOfChannel);
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        Collection<Channel> channelsCopy;

        // The channels are copied before iterating; if copying throws, the failure is logged and
        // an empty set is used, which yields an empty result.
        try{
             channelsCopy = new LinkedHashSet<>(channels);
        }catch(Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutChannelsNumbersByMode() Exception = "+ex);
            channelsCopy = new HashSet<>();
        }

        // Keeps activated channels that are out by channel type. The copy keeps the source's
        // iteration order.
        for (Channel channel: channelsCopy) {
            if (!isChannelActivated(params, channel.getNumber()))
                continue;

            if(!isOutChannel(channelsCopy, channel.getNumber()))
                continue;

            result.add(channel.getNumber());
        }

        return result;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // Out-type, non-virtual channels count as controllable here whether or not they are
        // activated.
        for (Channel channel: channels) {
            if(ChannelsHelper.isOutChannelByType(channel.getChannelType())){
                if(!isVirtualChannel(channel.getNumber()))
                    result.add(channel.getNumber());
            }
        }

        return result;
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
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
    public byte getModeCode(int controllerMode) {
        // The mode byte comes from ControllersParametersHelper, even though getModes reports no
        // modes.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {
        // OutOn and InActive give 1, OutOff and InInactive give 0, and any other key gives
        // Integer.MIN_VALUE; the channel value passed in is ignored.
        if (!commandKey.equals(ChannelCommandType.OutOn.toString()) &&
                !commandKey.equals(ChannelCommandType.InActive.toString())) {
            if (commandKey.equals(ChannelCommandType.OutOff.toString()) ||
                    commandKey.equals(ChannelCommandType.InInactive.toString())) {
                return 0;
            } else {
                return Integer.MIN_VALUE;
            }
        } else {
            return 1;
        }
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
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // Any channel that is not of in type toggles: value 0 offers OutOn and any other value
        // offers OutOff. In channels have no single command and return an empty string.
        if(!ChannelsHelper.isInChannelByType(channel.getChannelType())){
            if(ChannelsHelper.getChannelValueAsInteger(channel) == 0){
                return ChannelCommandType.OutOn.toString();
            }else{
                return ChannelCommandType.OutOff.toString();
            }
        }

        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber,
                                              int channelValue, Collection<Channel> channels) {
        // An unknown channel number yields an empty key.
        final Channel TARGET_CHANNEL = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if(TARGET_CHANNEL == null)
            return "";

        // A number that is not already a UI number is converted from model to UI first, so
        // isInChannel receives a UI number.
        int channelNumberTemp = ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber : this.convertChannelNumberFromModelToUi(channelNumber);

        // In channels map 0 to InInactive and positive values to InActive. All other channels map
        // 0 to OutOff and positive values to OutOn, and negative values give an empty key on both
        // sides.
        if(isInChannel(channels,channelNumberTemp)){
            if(channelValue == 0){
                return ChannelCommandType.InInactive.toString();
            } else if(channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }else {
                return "";
            }
        }else{
            if(channelValue == 0){
                return ChannelCommandType.OutOff.toString();
            } else if(channelValue > 0) {
                return ChannelCommandType.OutOn.toString();
            }else {
                return "";
            }
        }
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getChannelValueActive() {
        // The value that stands for on or active, 1, matches what
        // getChannelValueByCommandKeyAndChannelValue returns for OutOn and InActive.
        return CHANNEL_VALUE_ACTIVE;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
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
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode,
                                                                                      int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        // The channel mode is ignored and the call goes to the controller-mode version.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                        int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        final Channel TARGET_CHANNEL = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if (TARGET_CHANNEL == null)
            return result;

        // The check order differs from getCommandsKeysOfChannel: a non-flag out channel gets
        // OutOn, a flag gets OutOn and OutOff, and an in channel gets both in states. A flag of in
        // type therefore gets out states here.
        if (ChannelsHelper.isOutChannelByType(TARGET_CHANNEL.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            result.add(ChannelState.OutOn.getKey());
        } else if(VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (ChannelsHelper.isInChannelByType(TARGET_CHANNEL.getChannelType())) {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }

        return result;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                     Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // The complex virtual channel number reported for this controller.
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber,
                                             String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean canWorkWithPalette() {
        return false;
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public int getChannelNumberTemperature() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasTemperatureChannel() {
        return false;
    }

    @Override
    public boolean hasAlarmChannel() {
        return false;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Returns Byte.MIN_VALUE because no channel of this device is a sensor.
        return -128;
    }

    @Override
    public boolean isNeedShowChannelNumberForHttp() {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Unpacks the two packed RF integers into one value per UI channel; the controller mode is
        // not used.
        return new LinkedHashMap<>(convertChannelsValuesFromModelForUi_Rf(channelsValues));
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Parameter values pass through unchanged, copied into a new map.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Keys go from UI to model numbers and values stay the same. Insertion order follows the
        // input, and if two UI numbers map to one model number, the later value wins.
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            result.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber), channelsValues.get(channelNumber));
        }

        return result;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
        //Nothing
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received channel values are copied unchanged, with no bit unpacking, because this routes
        // through the parameter copier.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Same key remapping as convertChannelsValuesFromUiForModel, so values are sent keyed by
        // model channel number.
        for (Integer channelUiNumber : channelsValues.keySet()) {
            result.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelUiNumber), channelsValues.get(channelUiNumber));
        }

        return result;
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (Integer numberOfChannel: channelsValues.keySet()) {
            // A null value in the map throws on unboxing.
            final int NEW_CHANNEL_VALUE = channelsValues.get(numberOfChannel);

            int numberOfParam = Integer.MIN_VALUE;

            // A value of 0 looks up the off tag and a positive value looks up the on tag. A
            // negative value keeps Integer.MIN_VALUE as the parameter number, which matches none
            // of this helper's tag numbers, and a tag is added only when a parameter is found.
            if (NEW_CHANNEL_VALUE == 0)
                numberOfParam = getNumberSpeechTagParamCommandOff(numberOfChannel);
            else if (NEW_CHANNEL_VALUE > 0)
                numberOfParam = getNumberSpeechTagParamCommandOn(numberOfChannel);

            final ControllersParameter PARAM_SPEECH_TAG = ControllersParametersHelper.getParamByNumber(
                    numberOfParam,
                    params);

            if (PARAM_SPEECH_TAG != null)
                speechTags.add(PARAM_SPEECH_TAG.getTitle());
        }

        return speechTags;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Every activated out channel contributes its universal key, built from the controller and
        // the channel; the mode does not matter.
        for (Channel channel : channels) {
            if (!isChannelActivated(params, channel.getNumber()))
                continue;

            if (isOutChannel(channels, channel.getNumber()))
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
        }

        return result;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Channel values are plain discrete on/off values, so ChannelsHelper's discrete converters
        // handle both directions.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbersForStatistics = new LinkedHashSet<>();

        // Statistics channel numbers are 0 to 31, not offset by CHANNEL_NUMBER_FIRST, whatever the
        // mode, firmware or parameters.
        for (int i = 0; i < COUNT_OF_CHANNELS_RF; i++)
            channelsNumbersForStatistics.add(i);

        return channelsNumbersForStatistics;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbersForStatistics = new ArrayList<>();

        for (int i = 0; i < COUNT_OF_CHANNELS_RF; i++)
            channelsNumbersForStatistics.add(i);

        return channelsNumbersForStatistics;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbersForStatistics = new ArrayList<>();

        // Only parameter 0 is recorded in statistics.
        paramsNumbersForStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbersForStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbersForStatistics = new LinkedHashSet<>();

        paramsNumbersForStatistics.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return paramsNumbersForStatistics;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        // The keys are model channel numbers, and null keys are skipped.
        for (Integer channelNumber : channelsValues.keySet()) {
            if (channelNumber == null)
                continue;

            // Direction and activation checks need UI numbers, while the row built below keeps the
            // model number.
            int uiChannelNumber = convertChannelNumberFromModelToUi(channelNumber);

            if (!isOutChannel(channels, uiChannelNumber))
                continue;

            Integer valueOfChannel = channelsValues.get(channelNumber);

            // Only positive values, meaning the channel is on, produce a row; the channel must
            // also exist and be activated.
            if ((valueOfChannel != null) && (valueOfChannel > 0)) {
                final Channel CHANNEL = ChannelsHelper.getChannelByNumb(channels, uiChannelNumber);

                if (CHANNEL == null)
                    continue;

                if (!isChannelActivated(controller.getParameters(), uiChannelNumber))
                    continue;

                // Commands are looked up by the channel's universal key including the mode; a
                // missing set leaves the alias empty if getCommandByKeyOfType_v2 finds nothing.
                Set<ChannelCommand_v2> commandsOfChannel = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, CHANNEL, mode));

                // getCommandKeyByChannelValue does not use its first argument, so passing
                // mode there changes nothing.
                String commandKey = getCommandKeyByChannelValue(mode, uiChannelNumber, valueOfChannel, channels);
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

                String alias = channelCommand == null ? "" : channelCommand.getAlias();

                String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, CHANNEL);

                // The row combines the group-aware single-line channel label, the command alias,
                // an empty third field and the model channel number.
                commandsOfChannels.add(new StatisticsEntityDataUi(channelName, alias, "", channelNumber));
            }
        }

        return commandsOfChannels;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues,
                                                                                                            Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsOfChannels = new ArrayList<>();

        // SparseIntArray keys are read by index, so the model channel numbers come in the array's
        // key order.
        for (int i = 0; i < channelsValues.size(); i++) {
            int channelNumber = channelsValues.keyAt(i);

            int uiChannelNumber = convertChannelNumberFromModelToUi(channelNumber);


            if (!isInChannel(channels, uiChannelNumber))
                continue;

            // get returns 0 for a key without a mapping, but every key read here came from keyAt,
            // so the value is the stored one.
            int valueOfChannel = channelsValues.get(channelNumber);

            if ((valueOfChannel > 0)) {
                final Channel CHANNEL = ChannelsHelper.getChannelByNumb(channels, uiChannelNumber);

                if (CHANNEL == null)
                    continue;

                if (!isChannelActivated(controller.getParameters(), uiChannelNumber))
                    continue;


                Set<ChannelCommand_v2> commandsOfChannel = commands.get(
                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, CHANNEL, mode));

                String commandKey = getCommandKeyByChannelValue(mode, uiChannelNumber, valueOfChannel, channels);
                ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel, commandKey);

                String alias = channelCommand == null ? "" : channelCommand.getAlias();

                String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, CHANNEL);

                commandsOfChannels.add(new StatisticsEntityDataUi(channelName, alias, "", channelNumber));
            }
        }

        return commandsOfChannels;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Each block is rebuilt with its channel values unpacked to one value per UI channel,
        // while the block list order is kept.
        StatisticsParsedData result = new StatisticsParsedData();

        for (StatisticsParsedBlock parsedBlock : data.parsedBlocks) {
            result.parsedBlocks.add(convertStatisticsBlock(parsedBlock));
        }

        return result;
    }

    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock parsedBlock) {
        StatisticsParsedBlock result = new StatisticsParsedBlock();

        result.timestamp = parsedBlock.timestamp;
        // Timestamp, parameter values and extra parameters are assigned, not copied, so the new
        // block shares those objects with the source block.
        result.paramsValues = parsedBlock.paramsValues;
        result.addParams = parsedBlock.addParams;
        result.channelsValues = convertStatisticsChannelsValues(parsedBlock.channelsValues);

        return result;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues) {
        // The list index becomes the model key, so entries 0 and 1 are the two packed RF integers.
        LinkedHashMap<Integer, Integer> channelsValuesFromModel = new LinkedHashMap<>();

        for (int index = 0; index < channelsValues.size(); index++) {
            channelsValuesFromModel.put(index, channelsValues.get(index));
        }

        // The mode argument is not used by the conversion, so -1 is passed. If fewer than two
        // values are present, the conversion returns an empty map and every channel below becomes
        // -1.
        LinkedHashMap<Integer, Integer> channelsValuesForUi = convertChannelsValuesFromModelForUi(-1, channelsValuesFromModel);

        ArrayList<Integer> result = new ArrayList<>();

        // Channels absent in the converted values are stored as -1
        for (int numberOfChannel = CHANNEL_NUMBER_RF_FIRST; numberOfChannel <= CHANNEL_NUMBER_RF_LAST; numberOfChannel++) {
            Integer valueOfChannel = channelsValuesForUi.get(numberOfChannel);
            result.add(valueOfChannel == null ? -1 : valueOfChannel);
        }

        return result;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return -1;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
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

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();

        // Keys 0 to 31, all false: no RF channel value is signed.
        for (int index = 0; index < COUNT_OF_CHANNELS_RF; index++) {
            result.put(index, false);
        }

        return result;
    }

    @Override
    public String getParamMea(byte paramMode, int controllerTypeKeyCode) {
        return "";
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerTypeKeyCode, int channelNumber) {
        return false;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerTypeKeyCode, ControllersParameter controllerParameter, String commandKey) {
        return "";
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list is returned on every call, so the device has no ports.
        return new ArrayList<>();
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> channelsValuesFromModel) {
        // Reads model entries 0 and 1 and numbers the resulting channels from the first RF UI
        // channel.
        return convertChannelsValuesFromModelForUi(channelsValuesFromModel.get(CH_NUMBER_VALUES_RF_0_15),
                channelsValuesFromModel.get(CH_NUMBER_VALUES_RF_16_31),
                CHANNEL_NUMBER_RF_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer channelsValuesByte_0_15,
                                                                                Integer channelsValuesByte_16_31,
                                                                                int additionValue) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Both packed integers are needed; if either is missing, the problem is logged and an
        // empty map is returned instead of partial data.
        if ((channelsValuesByte_0_15 == null) || (channelsValuesByte_16_31 == null)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() " +
                    "RETURN, valuesCh_0_15 = " + channelsValuesByte_0_15 + ", valuesCh_16_31 = " + channelsValuesByte_16_31);
            return new LinkedHashMap<>();
        }

        // Each packed integer is turned into bytes by Converter.intToByteArray_2 with flag true,
        // and only its first two bytes are used, so 16 channels come from each integer.
        byte[] valuesCh_0_15_Bytes = Converter.intToByteArray_2(channelsValuesByte_0_15, true);
        byte[] valuesCh_16_31_Bytes = Converter.intToByteArray_2(channelsValuesByte_16_31, true);

        byte firstByteValue_0_15 = valuesCh_0_15_Bytes[0];
        byte secondByteValue_0_15 = valuesCh_0_15_Bytes[1];

        byte firstByteValue_16_31 = valuesCh_16_31_Bytes[0];
        byte secondByteValue_16_31 = valuesCh_16_31_Bytes[1];

        int finishByteIndex = 0;
        int numberOfChannel = additionValue;

        // Four loops of 8 bits assign consecutive UI numbers. Bits 0 to 7 of the first byte of
        // entry 0 become channels FIRST to FIRST+7, its second byte gives FIRST+8 to FIRST+15, and
        // entry 1 gives FIRST+16 to FIRST+31. For example, a first byte of 0x05 sets channels
        // FIRST and FIRST+2 to 1 and FIRST+1 to 0.
        for (int index = finishByteIndex; index < 8; index++) {
            result.put(numberOfChannel, HexHelper.getBit(index, firstByteValue_0_15));

            numberOfChannel++;
        }

        for (int index = finishByteIndex; index < 8; index++) {
            result.put(numberOfChannel, HexHelper.getBit(index, secondByteValue_0_15));

            numberOfChannel++;
        }

        for (int index = finishByteIndex; index < 8; index++) {
            result.put(numberOfChannel, HexHelper.getBit(index, firstByteValue_16_31));

            numberOfChannel++;
        }

        for (int index = finishByteIndex; index < 8; index++) {
            result.put(numberOfChannel, HexHelper.getBit(index, secondByteValue_16_31));

            numberOfChannel++;
        }

        return result;
    }

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        // Delegates to ChannelsHelper, so this helper uses the shared model-to-UI offset with no
        // RF-specific change.
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);
    }
}
