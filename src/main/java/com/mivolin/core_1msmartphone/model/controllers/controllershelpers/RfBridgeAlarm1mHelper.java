/*
 * Adapts an RF bridge with 32 RF channels and one alarm channel to the app's generic
 * controller-helper interface, through one eagerly created singleton. Per-channel state is kept as
 * bits in controller parameters: one parameter marks which RF channels are added, two parameters
 * of 16 channels each mark which are activated, and negative parameter numbers hold channel names
 * and on/off speech tags. The title of one more parameter stores the ordered group keys, joined by
 * a divider, and several methods add, remove, swap and reconcile those keys. Raw device values
 * arrive packed into two model channels and are unpacked into one bit per UI channel. Many
 * interface methods return fixed or empty values.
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

public class RfBridgeAlarm1mHelper extends ControllerHelperBase implements ControllerHelperRfIrBase{
    private static final String TAG = "1m_c" + RfBridgeAlarm1mHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + RfBridgeAlarm1mHelper.class.getSimpleName() + " ";
    /**
     * Created when the class loads; getInstance hands out this same object and the private
     * constructor blocks any other.
     */
    private static RfBridgeAlarm1mHelper instance = new RfBridgeAlarm1mHelper();
    /**
     * Values written by setChannelType: 1 makes a channel an input and 0 an output, through
     * ChannelsHelper.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;
    /**
     * Bit values in the "added" parameter, where 1 marks a channel as added.
     */
    private static final int BIT_ADDED_TRUE = 1;
    private static final int BIT_ADDED_FALSE = 0;
    /**
     * Bit values in the two activation parameters, where 1 marks a channel as activated.
     */
    private static final int BIT_ACTIVATED_FALSE = 0;
    private static final int BIT_ACTIVATED_TRUE = 1;
    private static final int COUNT_OF_CHANNELS_RF = 32;
    /**
     * Each channel owns two consecutive speech-tag parameters, the "on" command first and the
     * "off" command second.
     */
    private static final byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;//командаВкл, командаВыключ
    private static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    /**
     * Both IR counts are zero, so every IR range below ends one before it starts and is empty:
     * loops over it never run and the IR range checks are always false.
     */
    private static final int COUNT_OF_CHANNELS_IR_IN = 0;
    private static final int COUNT_OF_CHANNELS_IR_OUT = 0;
    private static final int COUNT_OF_CHANNELS_IR = COUNT_OF_CHANNELS_IR_IN + COUNT_OF_CHANNELS_IR_OUT;
    private static final int COUNT_OF_CHANNELS = COUNT_OF_CHANNELS_RF + COUNT_OF_CHANNELS_IR;
    /**
     * With no IR channels this equals CHANNEL_NUMBER_RF_LAST, so loops from CHANNEL_NUMBER_FIRST
     * to here cover exactly the 32 RF channels.
     */
    private static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS -1;
    public static final int CHANNEL_NUMBER_RF_FIRST = CHANNEL_NUMBER_FIRST;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS_RF -1;
    /**
     * The IR numbers start right after the last RF number; with zero IR channels,
     * CHANNEL_NUMBER_IR_LAST also equals CHANNEL_NUMBER_RF_LAST.
     */
    public static final int CHANNEL_NUMBER_IR_FIRST = CHANNEL_NUMBER_RF_LAST + 1;
    public static final int CHANNEL_NUMBER_IR_LAST = CHANNEL_NUMBER_IR_FIRST + COUNT_OF_CHANNELS_IR -1;
    public static final int CHANNEL_NUMBER_IR_OUT_FIRST = CHANNEL_NUMBER_IR_FIRST;
    public static final int CHANNEL_NUMBER_IR_OUT_LAST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT -1;
    public static final int CHANNEL_NUMBER_IR_IN_FIRST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT;
    public static final int CHANNEL_NUMBER_IR_IN_LAST = CHANNEL_NUMBER_IR_IN_FIRST + COUNT_OF_CHANNELS_IR_IN - 1;
    /**
     * Model channel numbers: 0 and 1 carry the packed RF bits and are unpacked in
     * convertChannelsValuesFromModelForUi. The alarm uses number 2, both as a UI and a model key,
     * and number 3 is returned as the complex virtual channel.
     */
    public static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 1;
    public static final int CH_NUMBER_ALARM = 2;
    public static final int CH_NUMB_VIRTUAL = 3;

    /**
     * Parameter numbers 0 to 3 are device parameters. The negative numbers are app-side records,
     * and each of them is read or written in this class only through the constants below.
     */
    private static final int PARAM_NUMB_STATISTICS = 3;
    /**
     * The only parameter reported for statistics.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Activation masks: bit (model number mod 16) of the parameter chosen by
     * getParamNumberChannelActivatedByChannelNumber.
     */
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    /**
     * One 32-bit mask with bit (model number mod 32) per RF channel; isChannelAdded and
     * setChannelAddedState use it.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2;
    /**
     * Its title, not its value, stores group keys joined by DIVIDER_GROUPS_KEYS, for example
     * "a`~`b`~`c".
     */
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3;
    public static final int PARAM_NUMB_IR_CHANNEL_ADDED = -4;
    public static final int PARAM_NUMB_IR_CHANNEL_VISIBILITY = -5;
    public static final int PARAM_NUMB_TEMPERATURE_VISIBILITY = -6;
    public static final int PARAM_NUMB_VISUAL_TYPE = -7;//тип отображения: 0-1 список, 1-1 сетка
    public static final int PARAM_NUMB_TEMPERATURE_ACTIVE = -8;
    /**
     * Channel name parameters count downwards from here: model channel m uses -10 - m, so the RF
     * block spans -10 to -41.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;
    /**
     * Speech tags count downwards from here, two per channel: model channel m uses -101 - 2m for
     * "on" and -102 - 2m for "off".
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;
    /**
     * The same divider string is also written inline in
     * getKeysOfChannelsGroupsFromParamGroupsOrder, so both places must change together.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";
    /**
     * A channel's UI info byte has three parts: bit 7 is the added flag (0 means added), bit 6 is
     * the in/out flag (0 means input), and bits 0 to 5 hold the group id. The default -1 has every
     * bit set, which reads as not added, output and group 63.
     */
    public static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * At most 4 RF channels per group; groups of IR channels are capped at 0.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_IR = 0;
    /**
     * Number of channels covered by one "added" parameter (mod 32) and by one activation parameter
     * (mod 16).
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    /**
     * Built over the empty list returned by getPorts(); the four Integer.MIN_VALUE and four 0
     * arguments are passed to PortHelper unchanged.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(),
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            Integer.MIN_VALUE,
            0,
            0,
            0,
            0
    );
    /**
     * Reads the visual-type and temperature-active parameters for isVisualTypeList,
     * isVisualTypeGrid and getParamDisplayMode.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE,PARAM_NUMB_TEMPERATURE_ACTIVE);
    /**
     * Built with parameter number 3.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(
            PARAM_NUMB_STATISTICS
    );


    public static RfBridgeAlarm1mHelper getInstance(){
        return instance;
    }

    private RfBridgeAlarm1mHelper() {
    }


    @Override
    public ArrayList<ControllerPort> getPorts() {
        // A new empty list on every call, because this device exposes no ports.
        return new ArrayList<>();//эти порты отличны от Channel. Это разьемы контроллера
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public boolean isRfChannel(int channelNumber){
        // Both bounds are inclusive: the 32 numbers from CHANNEL_NUMBER_RF_FIRST.
        return (channelNumber >= CHANNEL_NUMBER_RF_FIRST) && (channelNumber <= CHANNEL_NUMBER_RF_LAST);
    }

    @Override
    public boolean isIrChannel(int channelNumber){
        // The IR range is empty, so this returns false for every number.
        return (channelNumber >= CHANNEL_NUMBER_IR_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_LAST);
    }

    /**
     * Unlike the IR checks, RF direction comes from the Channel's type and not from the number. A
     * number missing from channels, or a virtual channel, gives false.
     */
    private boolean isOutChannel_Rf(Collection<Channel> channels, int channelNumber){
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumber);
        return channel != null
                && ChannelsHelper.isOutChannelByType(channel.getChannelType())
                && !isVirtualChannel(channelNumber);
    }

    private boolean isInChannel_Rf(Collection<Channel> channels, int channelNumber){
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumber);
        return channel != null
                && ChannelsHelper.isInChannelByType(channel.getChannelType())
                && !isVirtualChannel(channelNumber);
    }

    /**
     * Both IR ranges are empty, so these two checks return false for every input.
     */
    private boolean isOutChannel_Ir(int channelNumber){
        return (channelNumber >= CHANNEL_NUMBER_IR_OUT_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_OUT_LAST);
    }

    private boolean isInChannel_Ir(int channelNumber){
        return (channelNumber >= CHANNEL_NUMBER_IR_IN_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_IN_LAST);
    }

    /**
     * Keeps the order of the given collection. Channels of output type count as control channels,
     * and virtual ones are skipped.
     */
    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        for (Channel channel : channels) {
            if(ChannelsHelper.isOutChannelByType(channel.getChannelType())
                    && !isVirtualChannel(channel.getNumber())) {
                channelsNumbers.add(channel.getNumber());
            }
        }

        return channelsNumbers;
    }

    /**
     * The device has no control parameters or parameter masks, so new empty sets are returned.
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
    public boolean hasTemperatureChannel() {
        return false;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Treats controllerMode as a bit mask: bit (model number mod 16) equal to 0 means output.
     * Virtual channels are never outputs.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        boolean result = false;
        if (!isVirtualChannel(channelNumber)){
            int maskBit = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
            result = (HexHelper.getBit(maskBit,controllerMode) == BIT_OUT_CHANNEL);
        }
        return result;
    }

    /**
     * The order of checks matters: virtual channels are excluded first, the alarm is always an
     * output whatever its type, RF channels follow their Channel type, and the IR range is empty.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)){
            return false;
        }
        if (channelNumber == getChannelNumberAlarm()) {
            return true;
        }

        if (isRfChannel(channelNumber)) {
            return isOutChannel_Rf(channels,channelNumber);
        }

        if (isIrChannel(channelNumber)) {
            return isOutChannel_Ir(channelNumber);
        }
        return false;
    }

    /**
     * Mirrors isOutChannel(Collection, int), except that the alarm is never an input.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)){
            return false;
        }
        if (channelNumber == getChannelNumberAlarm()){
            return false;
        }

        if (isRfChannel(channelNumber)) {
            return isInChannel_Rf(channels,channelNumber);
        }

        if (isIrChannel(channelNumber)) {
            return isInChannel_Ir(channelNumber);
        }
        return false;
    }

    /**
     * Every channel here is a two-state on/off channel.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * No help text exists for single channels.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,Collection<Channel> channels,Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // Title, text and picture come from app resources through the application context; the
        // fourth HelpInfo argument is an empty string.
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff_rf_bridge);
        Drawable image = ContextCompat.getDrawable(AppCore.getContext(),R.drawable.rf_bridge_r2_cut_gpio4_gpio5);
        return new HelpInfo(title, text, image, "");
    }

    @Override
    public boolean hasAlarmChannel() {
        return true;
    }

    @Override
    public int getChannelNumberAlarm() {
        return CH_NUMBER_ALARM;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return PARAM_NUMB_TEMPERATURE_VISIBILITY;
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        // Delegates to RfIrHelper with the visual-type parameter number given at construction.
        return mRfIrHelper.getParamVisualType(params);
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return true;
    }

    /**
     * Read-modify-write of one bit in the 16-channel activation parameter that covers the channel.
     * When that parameter is absent, nothing changes.
     */
    private void setChannelActivationState(Collection<ControllersParameter> params,int channelNumber, int bitValue){
        int paramNumber = getParamNumberChannelActivatedByChannelNumber(channelNumber);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,params);
        if(param == null) { return;}

        int currentValue = param.getValue();
        // The modulo turns a model number into the bit inside the chosen parameter: model 17 gives
        // bit 1 of the "16-31" parameter.
        int bitNumberForChannel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        int newValue = HexHelper.setBitValue(currentValue,bitNumberForChannel,bitValue);

        param.setValue(newValue);
    }

    /**
     * The public overloads go through controller.getChannels() to the Collection version, which
     * changes only the Channel object's type and no parameter bits.
     */
    @Override
    public void setChannelAsIn(Controller controller, int channelNumber) {
        setChannelType(controller,channelNumber,BIT_IN_CHANNEL);
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber) {
        setChannelType(controller,channelNumber,BIT_OUT_CHANNEL);
    }
    private void setChannelType(Controller controller, int channelNumber, int newValue){
        setChannelType(controller.getChannels(),channelNumber,newValue);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels,channelNumber,BIT_IN_CHANNEL);
    }

    private void setChannelAsOut(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels,channelNumber,BIT_OUT_CHANNEL);
    }

    /**
     * A channel number not found in the collection is ignored silently.
     */
    private void setChannelType(Collection<Channel> channels, int channelNumber, int newValue){
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumber);
        if (channel == null){
            return;
        }
        boolean isIn = newValue == BIT_IN_CHANNEL;

        if (isIn) {
            ChannelsHelper.setChannelAsIn(channel);
        } else {
            ChannelsHelper.setChannelAsOut(channel);
        }
    }

    /**
     * Scans RF numbers in ascending order and returns the first one not added, or -1 when all 32
     * are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_RF_FIRST; channelNumb <= CHANNEL_NUMBER_RF_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return channelNumb;
            }
        }
        return -1;
    }

    /**
     * The three IR variants scan empty ranges, so they always return -1.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_IR_FIRST; channelNumb <= CHANNEL_NUMBER_IR_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return channelNumb;
            }
        }
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_IR_IN_FIRST; channelNumb <= CHANNEL_NUMBER_IR_IN_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return channelNumb;
            }
        }
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_IR_OUT_FIRST; channelNumb <= CHANNEL_NUMBER_IR_OUT_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return channelNumb;
            }
        }
        return -1;
    }

    /**
     * Returns true only when every RF channel's bit is set in the "added" parameter. A missing
     * parameter makes this false.
     */
    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_RF_FIRST; channelNumb <= CHANNEL_NUMBER_RF_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return false;
            }
        }
        return true;
    }

    /**
     * The range is empty, so the loop never runs and this always returns true.
     */
    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_IR_FIRST; channelNumb <= CHANNEL_NUMBER_IR_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                return false;
            }
        }
        return true;
    }

    /**
     * The two IR counts are always 0, so this equals the RF count, from 0 to 32.
     */
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params) {
        return getCountOfNotAddedChannelsRf(params) + getCountOfNotAddedChannelsIr_Out(params) + getCountOfNotAddedChannelsIr_In(params);
    }

    /**
     * With no "added" parameter, every channel counts as not added and the result is 32.
     */
    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params) {
        int result = 0;
        for(int channelNumb = CHANNEL_NUMBER_RF_FIRST; channelNumb <= CHANNEL_NUMBER_RF_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                result++;
            }
        }
        return result;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params) {
        int result = 0;
        for(int channelNumb = CHANNEL_NUMBER_IR_OUT_FIRST; channelNumb <= CHANNEL_NUMBER_IR_OUT_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                result++;
            }
        }
        return result;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params) {
        int result = 0;
        for(int channelNumb = CHANNEL_NUMBER_IR_IN_FIRST; channelNumb <= CHANNEL_NUMBER_IR_IN_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                result++;
            }
        }
        return result;
    }

    /**
     * A missing "added" parameter reads as not added. Example: model channel 5 checks bit 5 of the
     * RF mask.
     */
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int channelNumber){
        int paramNumber = getParamNumberChannelAddedByChannelNumber(channelNumber);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,params);
        // Bit index inside the 32-bit mask; the modulo keeps the index in 0..31.
        int channelNumInGroup = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        return param != null && (HexHelper.getBit(channelNumInGroup,param.getValue()) == BIT_ADDED_TRUE);
    }

    /**
     * The result is in ascending channel order; the range holds the RF channels only.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfNotAddedChannel = new LinkedHashSet<>();

        for (int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_LAST; channelNumb++) {
            if(!isChannelAdded(params, channelNumb)){
                numbersOfNotAddedChannel.add(channelNumb);
            }
        }

        return numbersOfNotAddedChannel;
    }

    /**
     * Stops as soon as count numbers are collected. With count 0 or negative the size never
     * matches, so every not-added RF channel is returned.
     */
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int count) {
        ArrayList<Integer> channelsNumber = new ArrayList<>();

        for(int channelNumb = CHANNEL_NUMBER_RF_FIRST; channelNumb <= CHANNEL_NUMBER_RF_LAST; channelNumb++){
            if(isChannelAdded(params, channelNumb)){continue;}

            channelsNumber.add(channelNumb);

            if(channelsNumber.size() == count){break;}
        }

        return channelsNumber;
    }

    /**
     * Example: model channel 3 gives parameter -13; getChannelNumberByNumberOfParamOfChannelName
     * reverses this.
     */
    @Override
    public int getNumberOfParamForChannelName(int channelNumber){
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }

    @Override
    public boolean isParamNumberChannelName(int paramNum){
        return isParamNumberChannelName_Rf(paramNum);
    }

    /**
     * Parameter numbers outside -10..-41 give ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
     */
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNum){
        if(isParamNumberChannelName_Rf(paramNum)){
            return getChannelNumberByNumberOfParamOfChannelName_Rf(paramNum);
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * Example: parameter -15 gives model channel 5, which is then converted back to a UI number.
     */
    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNum){
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - paramNum);
    }

    @Override
    public boolean canWorkWithPalette() {
        return true;
    }

    /**
     * Both scans use isChannelActivated over the 32 RF numbers, so the two results split that
     * range between them.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_LAST; channelNumb++){
            if(!isChannelActivated(params, channelNumb)){
                result.add(channelNumb);
            }
        }
        return result;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_LAST; channelNumb++) {
            if(isChannelActivated(params, channelNumb)){
                result.add(channelNumb);
            }
        }
        return result;
    }

    /**
     * The alarm channel counts as activated whatever the parameters hold. Other channels need
     * their bit set in the activation parameter that covers them, and a missing parameter means
     * not activated.
     */
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber){
        if (channelNumber == getChannelNumberAlarm()) {
            return true;
        }

        boolean result = false;
        int paramNumber = getParamNumberChannelActivatedByChannelNumber(channelNumber);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,params);
        if(param == null){return result;}

        int paramValue = param.getValue();
        int bitNumberForChannel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        result = (HexHelper.getBit(bitNumberForChannel,paramValue) == BIT_ACTIVATED_TRUE);
        return result;
    }

    /**
     * A null set of numbers or a null params collection gives false. Otherwise the scan stops at
     * the first activated channel.
     */
    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> channelsNumbers) {
        boolean result = false;
        if(channelsNumbers == null || params == null){
            return result;
        }

        for (int channelNumber : channelsNumbers) {
            if(isChannelActivated(params,channelNumber)){
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Splits channels by offset from the first UI channel into blocks of 16: offset 0..15 gives
     * parameter 1 and offset 16..31 gives parameter 2. Any other offset, including a negative one,
     * returns Integer.MIN_VALUE, and the caller's lookup then uses that number.
     */
    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber){
        int result = Integer.MIN_VALUE;

        //0-15
        //1
        //16-31
        //2
        int num = (channelNumber - CHANNEL_NUMBER_FIRST)/COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        switch (num){
            case 0: result = PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15; break;
            case 1: result = PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31; break;
        }
        return result;
    }

    /**
     * IR numbers never match, and numbers outside both ranges also fall back to the RF parameter,
     * so every call in practice resolves to PARAM_NUMB_RF_CHANNEL_ADDED.
     */
    private int getParamNumberChannelAddedByChannelNumber(int channelNumber){
        int result = Integer.MIN_VALUE;

        if (isRfChannel(channelNumber)) {
            result = PARAM_NUMB_RF_CHANNEL_ADDED;
        } else if (isIrChannel(channelNumber)) {
            result = PARAM_NUMB_IR_CHANNEL_ADDED;
        }

        return result != Integer.MIN_VALUE ? result : PARAM_NUMB_RF_CHANNEL_ADDED;
    }

    private void setChannelAsAdded(Collection<ControllersParameter> params,int channelNumber){
        setChannelAddedState(params,channelNumber,BIT_ADDED_TRUE);
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params,int channelNumber){
        setChannelAddedState(params,channelNumber,BIT_ADDED_FALSE);
    }

    /**
     * Read-modify-write of one bit (model number mod 32) in the "added" mask. When the parameter
     * is absent, nothing changes.
     */
    private void setChannelAddedState(Collection<ControllersParameter> params,int channelNumber,int state){
        int paramNumber = getParamNumberChannelAddedByChannelNumber(channelNumber);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,params);
        if(param == null){return;}

        int currentValue = param.getValue();
        int bitNumberForChannel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        int newValue = HexHelper.setBitValue(currentValue,bitNumberForChannel,state);
        param.setValue(newValue);
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params,int channelNumber){
        setChannelActivationState(params,channelNumber,BIT_ACTIVATED_TRUE);
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params,int channelNumber){
        setChannelActivationState(params,channelNumber,BIT_ACTIVATED_FALSE);
    }

    /**
     * Clears the activation bit of each of the 32 RF channels. Bits of other channels, and the
     * alarm's fixed activated answer, stay as they are.
     */
    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> params){
        for(int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_LAST; channelNumb++) {
            setChannelAsUnactivated(params, channelNumb);
        }
    }

    /**
     * Removes the key in three passes: first with the divider after it, then with the divider
     * before it, then on its own. Example: removing "b" from "a`~`b`~`c" leaves "a`~`c". The
     * method calls itself while the title still contains the key, so every occurrence is removed.
     */
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String groupKey){
        ControllersParameter paramOrderOfGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,params);
        if(paramOrderOfGroups == null){
            return;
        }
        String paramValue = paramOrderOfGroups.getTitle();
        String groupKeyWithDivider = groupKey + DIVIDER_GROUPS_KEYS;
        String keyWithDividerBefore = DIVIDER_GROUPS_KEYS + groupKey;
        paramValue = paramValue.replace(groupKeyWithDivider,"");
        paramValue = paramValue.replace(keyWithDividerBefore,"");
        paramValue = paramValue.replace(groupKey,"");
        paramOrderOfGroups.setTitle(paramValue);
        // Each recursive call removes at least one occurrence, so the recursion ends once the key
        // is gone. An empty key never counts as present.
        if (isGroupInParamGroupsOrder(groupKey,paramOrderOfGroups)) {
            removeKeyOfChannelsGroup(params,groupKey);
        }
    }

    /**
     * Swaps the divider-separated keys at the two indexes in the stored title;
     * StringHelper.swapSubstrings does the work. When the order parameter is missing, nothing
     * happens.
     */
    @Override
    public void swapChannelsGroups(Controller controller, int index1, int index2) {
        ControllersParameter paramOrderOfGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,controller.getParameters());
        if(paramOrderOfGroups == null){
            return;
        }
        String paramValue = paramOrderOfGroups.getTitle();
        String swappedGroups = StringHelper.swapSubstrings(paramValue,DIVIDER_GROUPS_KEYS,index1,index2);
        paramOrderOfGroups.setTitle(swappedGroups);
    }

    /**
     * Result order: first the keys the stored order contains, in stored order, then the other
     * given keys in their original order. Without the order parameter, the input list itself is
     * returned.
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> keysOfGroups) {
        ControllersParameter paramOrderOfGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,params);
        if(paramOrderOfGroups == null){
            return keysOfGroups;
        }
        ArrayList<String> result = new ArrayList<>();
        for(String key : getKeysOfChannelsGroupsFromParamGroupsOrder(paramOrderOfGroups)){
            if (keysOfGroups.contains(key)) {
                result.add(key);
            }
        }
        // removeAll drops every copy of a key that is already placed, so no key gets appended
        // twice.
        ArrayList<String> keysNotInResult = new ArrayList<>(keysOfGroups);
        keysNotInResult.removeAll(result);
        result.addAll(keysNotInResult);
        return result;
    }

    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter paramGroupsOrder){
        return StringHelper.getSubstrings(paramGroupsOrder.getTitle(), "`~`");
    }

    /**
     * The order matters because the group's channel numbers are needed for the bits: their "added"
     * and activation bits are cleared first, and only then is the key removed from the stored
     * order.
     */
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params,ChannelsGroup channelsGroup){
        setChannelsOfGroupAsNotAdded(params,channelsGroup);
        setChannelsOfGroupAsUnactivated(params,channelsGroup);
        removeKeyOfChannelsGroup(params,channelsGroup.key);
    }

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup){
        for (ChannelData channelData : channelsGroup.channels){
            setChannelAsNotAdded(params,channelData.channelNumber);
        }
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> params, ChannelsGroup channelsGroup){
        for (ChannelData channelData : channelsGroup.channels){
            setChannelAsUnactivated(params,channelData.channelNumber);
        }
    }

    /**
     * Marks each channel of the group as added and appends the group key. Activation bits are left
     * unchanged.
     */
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params,ChannelsGroup channelsGroup){
        setChannelsOfGroupAsAdded(params,channelsGroup);
        addKeyOfChannelsGroup(params,channelsGroup.key);
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> params, ChannelsGroup channelsGroup){
        for (ChannelData channelData : channelsGroup.channels){
            setChannelAsAdded(params,channelData.channelNumber);
        }
    }

    /**
     * A divider goes in only when the title is not empty, so the first key is stored bare and
     * later keys are added as "`~`key". Missing parameter: no-op.
     */
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> params, String groupKey){
        ControllersParameter paramOrderOfGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,params);
        if(paramOrderOfGroups == null){
            return;
        }
        String paramValue = paramOrderOfGroups.getTitle();
        paramValue = paramValue.concat(paramValue.equals("") ? "" : DIVIDER_GROUPS_KEYS);
        paramValue = paramValue.concat(groupKey);
        paramOrderOfGroups.setTitle(paramValue);
    }

    /**
     * Returns the title of the channel's "on" tag parameter, or "" when that parameter is absent.
     */
    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber) {
        int paramNumberSpeechTagCommandOn = getNumberSpeechTagParamCommandOn(channelNumber);
        ControllersParameter paramSpeechTag = ControllersParametersHelper.getParamByNumber(paramNumberSpeechTagCommandOn, params);
        return paramSpeechTag == null ? "" : paramSpeechTag.getTitle();
    }

    /**
     * Example: model channel 3 gives -101 - 3*2 = -107.
     */
    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber){
        int channNum = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - channNum*COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    /**
     * Same lookup as getSpeechTagOn, using the "off" parameter.
     */
    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber) {
        int paramNumberSpeechTagCommandOff = getNumberSpeechTagParamCommandOff(channelNumber);
        ControllersParameter paramSpeechTag = ControllersParametersHelper.getParamByNumber(paramNumberSpeechTagCommandOff, params);
        return paramSpeechTag == null ? "" : paramSpeechTag.getTitle();
    }

    /**
     * One below the "on" number: model channel 3 gives -108.
     */
    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber){
        int channNum = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - channNum*COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1;
    }

    /**
     * Marks every activated but not-yet-added RF channel as added. Returns true only when at least
     * one bit actually changed.
     */
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params) {
        boolean anyChannelAdded = false;
        for(int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_LAST; channelNumb++){
            if(isChannelActivated(params,channelNumb) && !isChannelAdded(params,channelNumb)){
                setChannelAsAdded(params,channelNumb);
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
    public boolean isVisualTypeList(Collection<ControllersParameter> params) {
        return mRfIrHelper.isVisualTypeList(params);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params) {
        return mRfIrHelper.isVisualTypeGrid(params);
    }

    /**
     * A channel that is not added gets the default byte (-1) whatever oldInfo holds. For an added
     * channel, bit 7 is cleared, bit 6 is set from the channel's in/out direction, and the group
     * id bits 0 to 5 are kept from oldInfo.
     */
    @Override
    public byte createUiInfoOfChannel(byte oldInfo, Controller controller, int channelNumber){
        if(!isChannelAdded(controller.getParameters(), channelNumber)){
            return CHANNEL_UI_INFO_DEFAULT_VALUE;
        }

        byte newUiInfoData = oldInfo;
        newUiInfoData = (byte)HexHelper.setBitValue(newUiInfoData, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED);
        boolean isInChannel = isInChannel(controller.getChannels(), channelNumber);
        int newInOutBitValueETRC = isInChannel ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT;
        newUiInfoData = (byte)HexHelper.setBitValue(newUiInfoData, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, newInOutBitValueETRC);
        return newUiInfoData;
    }

    /**
     * Works on a clone, so oldData stays unchanged. For each listed UI channel, the byte at its
     * model index keeps its added and in/out flags and takes newGroupIdValue in bits 0 to 5.
     * Example: group 5 on an added output channel gives 5 with bit 6 set, which is 69. A negative
     * group id puts the default -1 there instead.
     */
    @Override
    public byte[] createGroupsData(byte[] oldData, byte[] channelsNumbersOfUpdatingGroup, byte newGroupIdValue) {
        byte[] newData = oldData.clone();

        for (byte channelNumbUI : channelsNumbersOfUpdatingGroup) {
            // The model number is used as the array index, so oldData must have an entry for each
            // listed channel.
            byte channelNumber = (byte)ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumbUI);
            //бит добавления и бит вход/выход не трогаем
            byte oldUiInfo = oldData[channelNumber];
            int isChannelAddedValue = getIsAddedFromUiChannelData(oldUiInfo) ? CHANNEL_UI_INFO_BIT_VALUE_ADDED : CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED;
            int isInOutValue = getIsInChannelTypeFromUiChannelData(oldUiInfo) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT;
            byte newUiInfoData = CHANNEL_UI_INFO_DEFAULT_VALUE;
            if (newGroupIdValue >= 0) {
                // Group ids above 63 lose bits 6 and 7, because the two flags are written over
                // them.
                newUiInfoData = (byte) HexHelper.setBitValue(newGroupIdValue,CHANNEL_UI_INFO_BIT_NUMBER_ADDED,isChannelAddedValue);
                newUiInfoData = (byte) HexHelper.setBitValue(newUiInfoData,CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,isInOutValue);
            }
            newData[channelNumber] = newUiInfoData;
        }
        return newData;
    }

    /**
     * Returns the 6-bit group id in bits 0 to 5, which is 0..63. The default byte -1 yields 63.
     */
    @Override
    public byte getGroupIdFromUiChannelData(byte uiChannelData) {
        return (byte)HexHelper.getBitsAsInteger(uiChannelData,
                CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER,
                CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    /**
     * Added is encoded as a cleared bit 7, so the default byte -1 reads as not added.
     */
    @Override
    public boolean getIsAddedFromUiChannelData(byte uiChannelData) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED,uiChannelData) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte uiChannelData) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,uiChannelData) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiChannelData) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,uiChannelData) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int channelNumb) {
        return false;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Maps each command key of the channel to a title: titles[1] for OutOff or InInactive when
     * there are at least two titles, otherwise titles[0]. titles must not be empty when the
     * channel has commands.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> titles, int modeCode) {
        Map<String,String> result = new HashMap<>();

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey,channelKey)) {
            int titleNumber = 0;

            if(titles.size() > 1
                    && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)){
                titleNumber = 1;
            }

            result.put(command.getKey(),titles.get(titleNumber));
        }

        return result;
    }

    /**
     * The full set of channel command keys offered by this device. OutOff is not in it, although
     * getCommandsKeysOfChannel lists it for the alarm and for flag channels.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String>  commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        return commandsKeys;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * The order of checks matters. The alarm gets on/off whatever its type, input channels get
     * active/inactive, output channels that are not flags get only OutOn, and flags get on/off.
     * Any other channel, or null, gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        LinkedHashSet<String>  commandsKeys = new LinkedHashSet<>();
        if(channel == null){return commandsKeys;}

        if(channel.getNumber() == CH_NUMBER_ALARM){
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        } else if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
        } else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }

        return commandsKeys;
    }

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

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int modeCode) {
        return new LinkedHashSet<>();
    }

    /**
     * Unknown keys give an empty title. Otherwise the name comes from the command type and the
     * mode is not used.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        ChannelCommandType cmdType = ChannelCommandType.getTypeByKey(commandKey);
        if(cmdType == null) {return "";}
        return cmdType.getName();
    }

    /**
     * Only activated channels, the alarm always among them, expose commands. channel must not be
     * null.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        if(isChannelActivated(params,channel.getNumber())){
            return getCommandsKeysOfChannel(channel, controllerMode);
        }else {
            return new LinkedHashSet<>();
        }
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
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public byte getModeCode(int controllerMode) {
        // The mode byte is derived by ControllersParametersHelper; this class adds nothing.
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Lists the activated numbers among the 32 RF channels in ascending order. controllerMode is
     * not used.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode,Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_IR_LAST; channelNumber++) {
            if (!isChannelActivated(params,channelNumber)) {continue;}
            channelsNumbers.add(channelNumber);
        }
        return channelsNumbers;
    }

    /**
     * Iterates over a copy, not over the caller's collection. If the copy fails, the exception is
     * logged and the result is empty. Only activated output channels are kept, so the alarm
     * qualifies whenever it is present.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        Collection<Channel> channelsCopy;
        try{
            channelsCopy = new LinkedHashSet<>(channels);
        }catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + ex);
            channelsCopy = new HashSet<>();
        }

        for (Channel channel : channelsCopy) {
            if (!isChannelActivated(params,channel.getNumber())) {continue;}

            if (isOutChannel(channelsCopy, channel.getNumber()))
                channelsNumbers.add(channel.getNumber());
        }
        return channelsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    /**
     * Only the InValue command takes a value entered by the user; the other keys are fixed
     * commands.
     */
    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes(){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }

    /**
     * The channel mode does not change the states, so this delegates to the version without a
     * channel mode.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Check order differs from getCommandsKeysOfChannel: alarm, then output non-flag, then flag,
     * then input. A number missing from channels gives an empty set.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String>  statesKeys = new LinkedHashSet<>();
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumber);
        if(channel == null){return statesKeys;}

        if(channelNumber == CH_NUMBER_ALARM){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            statesKeys.add(ChannelState.OutOn.getKey());
        } else if (VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        } else if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }
        return statesKeys;
    }

    /**
     * OutOn and InActive give the active value 1, OutOff and InInactive give 0, and any other key
     * gives Integer.MIN_VALUE. channelValue is not used.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        int resultValue = Integer.MIN_VALUE;

        if(commandKey.equals(ChannelCommandType.OutOn.toString()) || commandKey.equals(ChannelCommandType.InActive.toString())){
            resultValue = getChannelValueActive();
        }else if(commandKey.equals(ChannelCommandType.OutOff.toString()) || commandKey.equals(ChannelCommandType.InInactive.toString())){
            resultValue = 0;
        }

        return resultValue;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param, String commandKey) {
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

    /**
     * Maps a value to a key by channel kind. 0 means off or inactive and a positive value means on
     * or active. A negative value, an unknown channel or an unmatched type gives "".
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumber);
        if(channel == null){
            return "";
        }

        String resultKey = "";
        if (channelNumber == getChannelNumberAlarm()) {
            if(channelValue == 0){
                resultKey = ChannelCommandType.OutOff.toString();
            }else if(channelValue > 0){
                resultKey = ChannelCommandType.OutOn.toString();
            }
        } else if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            if(channelValue == 0){
                resultKey = ChannelCommandType.InInactive.toString();
            }else if(channelValue > 0){
                resultKey = ChannelCommandType.InActive.toString();
            }
        } else if(ChannelsHelper.isOutChannelByType(channel.getChannelType())){
            if(channelValue == 0){
                resultKey = ChannelCommandType.OutOff.toString();
            }else if(channelValue > 0){
                resultKey = ChannelCommandType.OutOn.toString();
            }
        }
        return resultKey;
    }

    @Override
    public int getChannelValueActive(){
        return CHANNEL_VALUE_ACTIVE;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){
        return -128;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return -1;
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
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
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<>();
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
    public String getParamMea(byte paramMode, int controllerType) {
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
    public String getModeTitleForStatistics(int controllerMode){
        return "";
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKeyOfController, int channelNumber) {
        return false;
    }

    /**
     * Unsigned for keys 0..31 and for the alarm key 2. Because 2 already lies in 0..31, the map
     * holds 32 entries.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();

        Boolean isSigned = false;
        for(int i = 0; i < COUNT_OF_CHANNELS_RF; i++){
            result.put(i,isSigned);
        }
        result.put(getChannelNumberAlarm(),isSigned);

        return result;
    }

    /**
     * The RF bits are unpacked first, then the alarm value is copied under key 2 when present. If
     * both alarm and RF entries exist, the alarm value replaces the RF entry at that key.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> resultValues = new LinkedHashMap<>();

        resultValues.putAll(convertChannelsValuesFromModelForUi_Rf(channelsValues));
        Integer alarmNumber = getChannelNumberAlarm();
        Integer valueOfAlarm = channelsValues.get(alarmNumber);
        if(valueOfAlarm != null) {
            resultValues.put(alarmNumber, valueOfAlarm);
        }
        return resultValues;
    }

    /**
     * Model channels 0 and 1 each carry one packed value covering 16 RF channels.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> sourceValues) {
        Integer valuesCh_0_15 = sourceValues.get(CH_NUMBER_VALUES_RF_0_15);
        Integer valuesCh_16_31 = sourceValues.get(CH_NUMBER_VALUES_RF_16_31);
        return convertChannelsValuesFromModelForUi(valuesCh_0_15, valuesCh_16_31, CHANNEL_NUMBER_RF_FIRST);
    }

    /**
     * Both packed values are required; if either is missing, the miss is logged and an empty map
     * is returned. Each value is split into bytes, and bits 0 to 7 of four bytes in turn become 32
     * consecutive UI channels from channelNumberFirst.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh_0_15, Integer valuesCh_16_31, int channelNumberFirst){
        LinkedHashMap<Integer, Integer> resultValues = new LinkedHashMap<>();

        if(valuesCh_0_15 == null || valuesCh_16_31 == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = " + valuesCh_0_15 + ", valuesCh_16_31 = " + valuesCh_16_31);
            return resultValues;
        }

        // Only indexes 0 and 1 of each array are read, so Converter.intToByteArray_2 must return
        // at least two bytes.
        byte[] values_0_15 = Converter.intToByteArray_2(valuesCh_0_15,true);
        byte[] values_16_31 = Converter.intToByteArray_2(valuesCh_16_31,true);

        // The order of these four bytes fixes the order of the output: the first 8 UI channels
        // come from byte 0 of model channel 0, and the last 8 from byte 1 of model channel 1.
        byte valueCh_24_31 = values_0_15[0];
        byte valueCh_16_23 = values_0_15[1];
        byte valueCh_8_15 = values_16_31[0];
        byte valueCh_0_7 = values_16_31[1];

        int offset = channelNumberFirst;
        for(int i = 0; i < 8; i++){
            resultValues.put(offset, HexHelper.getBit(i, valueCh_24_31));
            offset++;
        }

        for(int i = 0; i < 8; i++){
            resultValues.put(offset, HexHelper.getBit(i, valueCh_16_23));
            offset++;
        }

        for(int i = 0; i < 8; i++){
            resultValues.put(offset, HexHelper.getBit(i, valueCh_8_15));
            offset++;
        }

        for(int i = 0; i < 8; i++){
            resultValues.put(offset, HexHelper.getBit(i, valueCh_0_7));
            offset++;
        }

        return resultValues;
    }

    /**
     * Parameters need no translation; the returned map is a new copy.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        LinkedHashMap<Integer, Integer> resultParams = new LinkedHashMap<>(paramsValues);
        return resultParams;
    }

    /**
     * The alarm key is mapped with ChannelsHelper.getChannelNumberForNotBitChannel; every other UI
     * key goes through the ordinary UI-to-model conversion.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> resultValues = new LinkedHashMap<>();

        for (Integer uiChannelKey : channelsValues.keySet()) {
            int modelChannelKey;

           if(uiChannelKey == CH_NUMBER_ALARM){
               modelChannelKey = ChannelsHelper.getChannelNumberForNotBitChannel(uiChannelKey);
           }else {
               modelChannelKey = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelKey);
           }
            resultValues.put(modelChannelKey,channelsValues.get(uiChannelKey));
        }

        return resultValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        Map<Integer, Integer> resultValues = new HashMap<>(paramsValues);
        return resultValues;
    }

    /**
     * Received values pass through the parameter path, so the result is a key-for-key copy with no
     * bit unpacking.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    /**
     * Converts every key, the alarm included, with the ordinary UI-to-model conversion. Values are
     * copied unchanged.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsValuesDeviceRepresentation = new LinkedHashMap<>();
        for(int channelNumb : channelsValues.keySet()){
            channelsValuesDeviceRepresentation.put(
                    ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumb),
                    channelsValues.get(channelNumb));
        }
        return channelsValuesDeviceRepresentation;
    }

    /**
     * Input channels have no single command, so "" is returned. For outputs the key toggles the
     * current value: 0 gives OutOn, anything else gives OutOff. channel must not be null.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){
        String optionalCommandKey = "";
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            return optionalCommandKey;
        }
        int optionalChannelValue = ChannelsHelper.getChannelValueAsInteger(channel) == 0 ? 1 : 0;
        optionalCommandKey = optionalChannelValue == 0 ? ChannelCommandType.OutOff.toString() : ChannelCommandType.OutOn.toString();
        return optionalCommandKey;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){
        return false;
    }

    /**
     * For each value, 0 picks the "off" tag, a positive value the "on" tag, and a negative value
     * leaves the number at Integer.MIN_VALUE. Only tags whose parameter exists are added. Values
     * must not be null, because they are unboxed to int.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){
        ArrayList<String> speechTags = new ArrayList<>();

        for(int channelNumber : channelsValues.keySet()){
            int channelValue = channelsValues.get(channelNumber);
            int paramNumberSpeechTag = Integer.MIN_VALUE;
            if(channelValue == 0){
                paramNumberSpeechTag = getNumberSpeechTagParamCommandOff(channelNumber);
            }else if(channelValue > 0){
                paramNumberSpeechTag = getNumberSpeechTagParamCommandOn(channelNumber);
            }
            ControllersParameter paramSpeechTag = ControllersParametersHelper.getParamByNumber(paramNumberSpeechTag, params);
            if(paramSpeechTag != null){
                speechTags.add(paramSpeechTag.getTitle());
            }
        }
        return speechTags;
    }

    /**
     * Returns universal keys of the activated output channels, in the order of the collection; the
     * alarm counts when present.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller){
        LinkedHashSet<String> keysOfIndependenceChannels = new LinkedHashSet<>();

        for(Channel channel : channels){
            if(!isChannelActivated(params, channel.getNumber())){
                continue;
            }
            if(isOutChannel(channels,channel.getNumber())){
                keysOfIndependenceChannels.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }

        return keysOfIndependenceChannels;
    }

    /**
     * This device reports no trigger-style output channels, so a new empty set is returned.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller){
        LinkedHashSet<String> keysOfIndependenceChannels = new LinkedHashSet<>();

        return keysOfIndependenceChannels;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber){
        return true;
    }

    /**
     * Every channel is discrete, so both conversions use ChannelsHelper's discrete-channel helpers
     * whatever the mode or channel.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public boolean isChannelsGroupsData(){
        return true;
    }

    /**
     * Requests model channels 0..31 plus CHANNEL_NUMBER_RF_LAST + 1. The two statistics methods
     * build the same numbers; this one returns a set and the other a list.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for(int channelNumb = 0; channelNumb < COUNT_OF_CHANNELS_RF; channelNumb++){
            result.add(channelNumb);
        }

        result.add(CHANNEL_NUMBER_RF_LAST + 1);

        return result;
    }

    @Override
    public  ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> statGetChannelNumb = new ArrayList<>();

        for(int channelNumb = 0; channelNumb < COUNT_OF_CHANNELS_RF; channelNumb++){
            statGetChannelNumb.add(channelNumb);
        }

        statGetChannelNumb.add(CHANNEL_NUMBER_RF_LAST + 1);

        return statGetChannelNumb;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){
        return false;
    }

    /**
     * Only the relay-mode parameter is tracked in statistics.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> statGetParamNumb = new ArrayList<>();
        statGetParamNumb.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return statGetParamNumb;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        result.add(PARAM_NUMB_RELAY_MODE_TYPE);

        return result;
    }

    /**
     * Reports each output channel that has a positive value and is activated. Model number
     * CHANNEL_NUMBER_RF_LAST + 1 maps to the alarm; any other model number n maps to the UI number
     * of n - 1. The title is the alias of the matching command of the channel, or "" when none is
     * found.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfChannelsByKeys) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (Integer modelChannelNumber : channelsValues.keySet()) {
            if(modelChannelNumber == null){continue;}

            int uiChannelNumber;
            if(modelChannelNumber == CHANNEL_NUMBER_RF_LAST + 1){
                uiChannelNumber = CH_NUMBER_ALARM;
            }else {
                uiChannelNumber = convertChannelNumberFromModelToUi(modelChannelNumber - 1);
            }
            if(!isOutChannel(channels, uiChannelNumber)){
                continue;
            }
            // Zero, negative or missing values are skipped, so only channels that are on are
            // listed.
            Integer channelValue = channelsValues.get(modelChannelNumber);
            if(channelValue != null && channelValue > 0){
                Channel channel = ChannelsHelper.getChannelByNumb(channels,uiChannelNumber);
                if(channel == null) {continue;}
                if(!isChannelActivated(controller.getParameters(), uiChannelNumber)){
                    continue;
                }

                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                Set<ChannelCommand_v2> commandsOfChannel = commandsOfChannelsByKeys.get(channelKey);

                String commandKey = getCommandKeyByChannelValue(mode,uiChannelNumber,channelValue,channels);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel,commandKey);
                String commandTitle = command == null ? "" : command.getAlias();

                String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller,channel);

                StatisticsEntityDataUi commandDataUi = new StatisticsEntityDataUi(channelName, commandTitle,"",modelChannelNumber);
                commands.add(commandDataUi);
            }
        }

        return commands;
    }

    /**
     * Model number 0 is the alarm here; any other number n maps to the UI number of n - 1. Alarm
     * entries skip the value and activation checks, so they show a value of zero as well. Only
     * numbers that isInChannel accepts are reported, and isInChannel is false for the alarm.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commandsOfChannelsByKeys) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for(int i = 0; i < channelsValues.size(); i++){
            int modelChannelNumber = channelsValues.keyAt(i);
            int uiChannelNumber;
            if(modelChannelNumber == 0){
                uiChannelNumber = CH_NUMBER_ALARM;
            }else {
                uiChannelNumber = convertChannelNumberFromModelToUi(modelChannelNumber - 1);
            }
            if(isInChannel(channels,uiChannelNumber)){
                int channelValue = channelsValues.get(modelChannelNumber);
                // Non-alarm inputs are listed only while their value is positive.
                if(uiChannelNumber != CH_NUMBER_ALARM && channelValue <= 0){continue;}
                Channel channel = ChannelsHelper.getChannelByNumb(channels,uiChannelNumber);
                if(channel == null) {continue;}
                if(uiChannelNumber != CH_NUMBER_ALARM && !isChannelActivated(controller.getParameters(), uiChannelNumber)){
                    continue;
                }

                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                Set<ChannelCommand_v2> commandsOfChannel = commandsOfChannelsByKeys.get(channelKey);

                String commandKey = getCommandKeyByChannelValue(mode,uiChannelNumber,channelValue,channels);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commandsOfChannel,commandKey);
                String commandTitle = command == null ? "" : command.getAlias();

                String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller,channel);

                StatisticsEntityDataUi commandDataUi = new StatisticsEntityDataUi(channelName, commandTitle,"",modelChannelNumber);
                commands.add(commandDataUi);
            }
        }

        return commands;
    }

    /**
     * Reconciles the stored key order with the existing groups in three passes: remove duplicated
     * keys, remove keys of missing groups, append keys of groups not yet stored. A duplicated key
     * is removed completely and, if its group still exists, appended again at the end. The change
     * is logged. Returns false when the order parameter is absent.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,controller.getParameters());
        if(paramGroupsOrder == null){
            return false;
        }

        // Each pass rereads the title, so later passes see the earlier removals.
        boolean wasChanged = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(),paramGroupsOrder);
        if(removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(),paramGroupsOrder,groups)){
            wasChanged = true;
        }
        if(addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(),paramGroupsOrder,groups)){
            wasChanged = true;
        }


        if(wasChanged){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG
                    + "verifyChannelsGroupsOfControllersAndReturnWasChanged()"
                    + " controller = " + controller.getAlias()
                    + ", identifier = " + controller.getIdentifier()
                    + ", changed = TRUE");
        }
        return wasChanged;
    }

    /**
     * Uses the list of keys taken before any removal. Once a duplicated key is removed, its other
     * copies count 0 and are not removed again. Empty pieces from leading or doubled dividers are
     * skipped.
     */
    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder){
        String[] keysOfChannelsGroups = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        boolean changed = false;
        for(String curGroupKey : keysOfChannelsGroups){
            if(curGroupKey.equals("")){continue;}

            if(StringHelper.getCountMatches(paramGroupsOrder.getTitle(),curGroupKey) > 1){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder()"
                        + " call removeKeyOfChannelsGroup() curGroupKey = " + curGroupKey
                        + ", paramGroupsOrder = " + paramGroupsOrder.getTitle()
                        + ", set changed == TRUE");
                removeKeyOfChannelsGroup(params,curGroupKey);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Keys with no matching group in channelsGroups are removed from the stored order. Empty
     * pieces are skipped.
     */
    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> channelsGroups){
        String[] keysOfChannelsGroups = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);

        boolean changed = false;
        for(String curKeyOfPrevGroup : keysOfChannelsGroups){
            if(curKeyOfPrevGroup.equals("")){continue;}

            ChannelsGroup channelsGroupOfCurKey = ChannelsGroupHelper.getGroupByKey(channelsGroups,curKeyOfPrevGroup);
            if(channelsGroupOfCurKey == null){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder()"
                        + " call removeKeyOfChannelsGroup() curKeyOfPrevGroup = " + curKeyOfPrevGroup
                        + ", paramGroupsOrder = " + paramGroupsOrder.getTitle()
                        + ", set changed == TRUE");
                removeKeyOfChannelsGroup(params,curKeyOfPrevGroup);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Groups whose key is not found in the title are appended in the order of the collection. An
     * empty key is never found, so it would be appended each time.
     */
    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> channelsGroups){
        boolean changed = false;
        for(ChannelsGroup curGroup : channelsGroups){
            if(!isGroupInParamGroupsOrder(curGroup.key,paramGroupsOrder)){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder()"
                        + " call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key
                        + ", paramGroupsOrder = " + paramGroupsOrder.getTitle()
                        + ", set changed == TRUE");
                addKeyOfChannelsGroup(params,curGroup.key);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * A plain substring test on the title, not a match of whole keys. The empty key always gives
     * false.
     */
    private static boolean isGroupInParamGroupsOrder(String groupKey,ControllersParameter paramGroupsOrder){
        boolean result = false;

        result = !groupKey.equals("") && paramGroupsOrder.getTitle().contains(groupKey);

        return result;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_IR;
    }

    /**
     * True only for -1, the value that createUiInfoOfChannel and createGroupsData write for
     * channels that are not added or have no group.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfoData) {
        return uiInfoData == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    /**
     * IR numbers are ignored, but that range is empty here. Otherwise only the Channel's type is
     * changed; parameter bits stay as they are.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean isIn) {
        if(isIrChannel(channelNumber)){return;}

        if(isIn){
            setChannelAsIn(channels,channelNumber);
        }else {
            setChannelAsOut(channels,channelNumber);
        }
    }

    /**
     * Returns new StatisticsParsedData holding one converted block per input block, in the same
     * order.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        StatisticsParsedData result = new StatisticsParsedData();

        for(StatisticsParsedBlock block : data.parsedBlocks){
            StatisticsParsedBlock blockWithChannelsValuesForUi = convertStatisticsBlock(block);
            result.parsedBlocks.add(blockWithChannelsValuesForUi);
        }

        return result;
    }

    /**
     * Timestamp, parameter values and additional parameters are shared with the source block, not
     * copied. Only the channel values are rebuilt.
     */
    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock block){
        StatisticsParsedBlock result = new StatisticsParsedBlock();
        result.timestamp = block.timestamp;
        result.paramsValues = block.paramsValues;
        result.addParams = block.addParams;
        result.channelsValues = convertStatisticsChannelsValues(block.channelsValues);
        return result;
    }

    /**
     * The list index serves as the model channel number. The result has 33 entries: one per RF UI
     * channel in ascending order, with -1 where no value was unpacked, then the alarm value, or 0
     * when it is missing. Fewer than two raw values gives 32 entries of -1.
     */
    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues){
        Map<Integer, Integer> valuesMap = new LinkedHashMap<>();
        for( int i = 0; i < channelsValues.size(); i++){
            valuesMap.put(i,channelsValues.get(i));
        }
        LinkedHashMap<Integer, Integer> convertedValuesMap = convertChannelsValuesFromModelForUi(-1,valuesMap);
        ArrayList<Integer> resultChannelsValues = new ArrayList<>();
        for(int channelNumb = CHANNEL_NUMBER_FIRST; channelNumb <= CHANNEL_NUMBER_IR_LAST; channelNumb++){
            Integer channelValue = convertedValuesMap.get(channelNumb);
            resultChannelsValues.add(channelValue == null ? -1 : channelValue);
        }
        Integer valueOfAlarm = convertedValuesMap.get(CH_NUMBER_ALARM);
        resultChannelsValues.add(valueOfAlarm == null ? 0 : valueOfAlarm);
        return resultChannelsValues;
    }

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel){
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);
    }

    /**
     * Inclusive range -10 down to -41, the 32 RF channel name parameters.
     */
    private boolean isParamNumberChannelName_Rf(int paramNum){
        return (paramNum <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF) && (paramNum >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - COUNT_OF_CHANNELS_RF + 1);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public int getChannelNumberTemperature() {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Inclusive range -101 down to -164: 32 channels with two tags each.
     */
    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        return paramNumber <= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX
                && paramNumber >= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - COUNT_OF_CHANNELS_RF * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL + 1;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }
}
