/*
 * Implements the controller-helper contract for a controller with 32 bit-mapped IR channels (24
 * out, 8 in), one temperature channel and channel groups. Per-controller state lives in the passed
 * ControllersParameter collection, not in fields: added flags are bits of parameter -2, activated
 * flags are bits of parameters 1 and 2, and the group order is a divider-joined key string in the
 * title of parameter -1. Channel values move between the model form (keys 0 and 1 as 16-bit masks,
 * key 2 as temperature) and the UI form (one 0/1 entry per UI channel number) through the convert
 * methods, which statistics parsing reuses. Many overridden methods return fixed empty or sentinel
 * values because this helper defines no RF channels, ports, modes or parameter commands. One
 * eagerly built instance is shared through getInstance().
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

public class GateIr1mHelper extends ControllerHelperBase implements ControllerHelperRfIrBase {
    /**
     * Width of each activated-flags parameter: parameters 1 and 2 carry 16 channel bits each, so a
     * channel's bit index is its model number mod 16 and its parameter is chosen by (UI number -
     * first IR number) / 16.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    /**
     * Width of the added-flags parameter -2: all 32 IR channels fit in one value, with bit index =
     * model number mod 32.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    private static final int COUNT_OF_CHANNELS_IR = 32;
    /**
     * Bit values passed to setChannelType; isOutChannel(int, int) uses the same convention, where
     * a 0 bit in controllerMode means out.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;
    private static final int BIT_ACTIVATED_TRUE = 1;
    private static final int BIT_ACTIVATED_FALSE = 0;
    private static final int BIT_ADDED_TRUE = 1;
    private static final int BIT_ADDED_FALSE = 0;
    /**
     * Channel UI info byte for channels not marked added. As a byte, -1 has all eight bits set, so
     * bit 7 reads as not added, bit 6 as out, and the group-id bits 0..5 as 63.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;
    /**
     * Separator between group keys in the title of parameter -1; keys a, b and c are stored as
     * "a`~`b`~`c".
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";
    /**
     * Parameter number handed to StatisticHelper when mStatisticHelper is built.
     */
    private static final int PARAM_NUMB_STATISTICS = 3;
    /**
     * Activated-flag parameters: number 1 covers IR channels 0-15 and number 2 covers 16-31, as
     * chosen by getParamNumberChannelActivatedByChannelNumber.
     */
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31 = 2;
    private static final String TAG_LOG = "cGateIrHelper ";
    private static final String TAG = "1m_cGateIrHelper";
    private static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    /**
     * Same value as CHANNEL_NUMBER_IR_LAST, so every loop bounded by FIRST..LAST walks exactly the
     * 32 IR UI numbers.
     */
    private static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS_IR - 1;
    public static final int CHANNEL_NUMBER_IR_FIRST = CHANNEL_NUMBER_FIRST;
    public static final int CHANNEL_NUMBER_IR_LAST = CHANNEL_NUMBER_IR_FIRST + COUNT_OF_CHANNELS_IR - 1;
    private static final int COUNT_OF_CHANNELS_IR_OUT = 24;
    /**
     * IR out channels are the first 24 UI numbers of the IR block, first..first+23.
     */
    public static final int CHANNEL_NUMBER_IR_OUT_FIRST = CHANNEL_NUMBER_IR_FIRST;
    public static final int CHANNEL_NUMBER_IR_OUT_LAST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT - 1;
    private static final int COUNT_OF_CHANNELS_IR_IN = 8;
    /**
     * In channels follow directly after the out channels, first+24..first+31.
     */
    public static final int CHANNEL_NUMBER_IR_IN_FIRST = CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT;
    public static final int CHANNEL_NUMBER_IR_IN_LAST = CHANNEL_NUMBER_IR_IN_FIRST + COUNT_OF_CHANNELS_IR_IN - 1;
    /**
     * Returned by getMaxCountOfChannelsGroupIr; equals the out-channel count.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_IR = 24;
    public static final int PARAM_NUMB_IR_CHANNEL_VISIBILITY = -3;
    /**
     * Numbers -5 and -6 configure mRfIrHelper, and -4 is reported by
     * getParamNumberTemperatureVisibility.
     */
    public static final int PARAM_NUMB_VISUAL_TYPE = -5;
    public static final int PARAM_NUMB_TEMPERATURE_VISIBILITY = -4;
    public static final int PARAM_NUMB_TEMPERATURE_ACTIVE = -6;
    /**
     * Speech-tag block: each channel takes two numbers going down from -101 (on, then off), so
     * model channels 0..31 use -101 down to -164.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;
    private static final byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;
    /**
     * Parameter -1 holds the group order as a key string in its title; add, remove, swap and sort
     * read and write only that title.
     */
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -1;
    /**
     * Channel-name block: model channel n maps to parameter -300 - n, so the 32 IR channels use
     * -300 down to -331.
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR = -300;
    /**
     * Used as the bit value in setChannelAsActivated and as the value that OutOn and InActive
     * commands map to.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Layout of a channel's UI info byte: bit 7 is the added flag (0 = added), bit 6 is the in/out
     * flag (0 = in, 1 = out), and bits 0..5 hold the group id.
     */
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    /**
     * Keys of the model-side channel-values map: 0 and 1 carry the 16-bit masks for IR channels
     * 0-15 and 16-31, and 2 carries the temperature value. Number 2 also serves as the temperature
     * channel's number in isInChannel, command lookups and statistics.
     */
    public static final int CH_NUMBER_VALUES_IR_0_15 = 0;
    public static final int CH_NUMBER_VALUES_IR_16_31 = 1;
    public static final int CH_NUMB_TEMPERATURE = 2;
    public static final int CH_NUMB_VIRTUAL = 3;
    /**
     * Added-flags parameter number; getParamNumberChannelAddedByChannelNumber returns it for every
     * IR channel.
     */
    public static final int PARAM_NUMB_IR_CHANNEL_ADDED = -2;
    /**
     * Sensor titles mapped to type codes in insertion order. getSensorsTypes returns a copy, so
     * callers cannot change this map through it.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<String, Byte>();

    static {
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }

    /**
     * Static initializers run in textual order, so SENSOR_TYPES is filled before this instance is
     * built. The private constructor keeps it the only instance.
     */
    private static GateIr1mHelper instance = new GateIr1mHelper();

    private GateIr1mHelper() {
    }

    public static GateIr1mHelper getInstance() {
        return instance;
    }

    /**
     * Built from getPorts(), which returns a new empty list, with MIN_VALUE and zero for the
     * numeric arguments.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
            Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
            0, 0, 0, 0);

    /**
     * Receives the visual-type parameter number (-5) and the temperature-active parameter number
     * (-6). The visual-type checks, getParamDisplayMode and the temperature-active checks below
     * all delegate to it.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, PARAM_NUMB_TEMPERATURE_ACTIVE);

    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);

    //---------------------------------Общие методы----------------------------------------------
    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> params) {
        return mRfIrHelper.isVisualTypeList(params);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params) {
        return mRfIrHelper.isVisualTypeGrid(params);
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> params) {
        // Stops at the first channel whose added bit is clear. If parameter -2 is missing, every
        // channel reads as not added, so the result is false.
        for (int channelNumber = CHANNEL_NUMBER_IR_FIRST; channelNumber <= CHANNEL_NUMBER_IR_LAST; channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> params) {
        // isRfChannel returns false for every number, so the RF checks report complete, the RF
        // counts report zero and the RF searches report nothing found.
        return true;
    }

    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params) {
        return 0;
    }

    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params) {
        // Total = RF (0 here) + IR out (0..24) + IR in (0..8), so the result lies between 0 and
        // 32.
        return getCountOfNotAddedChannelsRf(params)
                + getCountOfNotAddedChannelsIr_Out(params)
                + getCountOfNotAddedChannelsIr_In(params);
    }

    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params) {
        // Counts over first..first+23. For example, if only the first three out channels are
        // added, the result is 21.
        int countOfNotAddedChannels = 0;
        for (int channelNumber = CHANNEL_NUMBER_IR_OUT_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_OUT_LAST;
             channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                countOfNotAddedChannels++;
            }
        }
        return countOfNotAddedChannels;
    }

    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params) {
        // Counts over first+24..first+31, giving a result between 0 and 8.
        int countOfNotAddedChannels = 0;
        for (int channelNumber = CHANNEL_NUMBER_IR_IN_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_IN_LAST;
             channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                countOfNotAddedChannels++;
            }
        }
        return countOfNotAddedChannels;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfNotAddedChannels = new LinkedHashSet<Integer>();
        // Insertion order follows ascending UI channel number, so callers can take the first
        // element as the lowest gap.
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                numbersOfNotAddedChannels.add(channelNumber);
            }
        }
        return numbersOfNotAddedChannels;
    }

    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params) {
        // -1 is this helper's "none found" result, the same value the IR searches below return.
        return -1;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        return 0;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params) {
        // Returns the lowest not-added IR number, taking out and in channels alike; returns -1
        // only when all 32 are added.
        for (int channelNumber = CHANNEL_NUMBER_IR_FIRST; channelNumber <= CHANNEL_NUMBER_IR_LAST; channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                return channelNumber;
            }
        }
        return -1;
    }

    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int startChannelNumber) {
        return new ArrayList<Integer>();
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params) {
        for (int channelNumber = CHANNEL_NUMBER_IR_OUT_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_OUT_LAST;
             channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                return channelNumber;
            }
        }
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params) {
        for (int channelNumber = CHANNEL_NUMBER_IR_IN_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_IN_LAST;
             channelNumber++) {
            if (!isChannelAdded(params, channelNumber)) {
                return channelNumber;
            }
        }
        return -1;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_IR;
    }

    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumber) {
        // The tag parameter number is -101 - 2 × model number. A missing parameter gives an empty
        // string rather than null.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOn(channelNumber), params);
        return param == null ? "" : param.getTitle();
    }

    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOff(channelNumber), params);
        return param == null ? "" : param.getTitle();
    }

    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup group) {
        setChannelsOfGroupAsAdded(params, group);
        addKeyOfChannelsGroup(params, group.key);
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> params, ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            setChannelAsAdded(params, channelData.channelNumber);
        }
    }

    private void addKeyOfChannelsGroup(Collection<ControllersParameter> params, String key) {
        // Without parameter -1 the key is not recorded, while the added bits set just before by
        // addChannelsGroup stay set.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if (paramGroupsOrder == null) {
            return;
        }
        String curParamValue = paramGroupsOrder.getTitle();
        // The divider goes only between keys: "" plus key "a" gives "a", then "a" plus "b" gives
        // "a`~`b". Duplicates are not checked here;
        // verifyChannelsGroupsOfControllersAndReturnWasChanged collapses them later.
        String newParamValue = curParamValue.concat(curParamValue.equals("") ? "" : DIVIDER_GROUPS_KEYS).concat(key);
        paramGroupsOrder.setTitle(newParamValue);
    }

    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params, ChannelsGroup group) {
        // Clears the added bits (parameter -2), then the activated bits (parameters 1 and 2), then
        // removes the key from the order string (parameter -1).
        setChannelsOfGroupAsNotAdded(params, group);
        setChannelsOfGroupAsUnactivated(params, group);
        removeKeyOfChannelsGroup(params, group.key);
    }

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> params, ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            setChannelAsNotAdded(params, channelData.channelNumber);
        }
    }

    private int getParamNumberChannelAddedByChannelNumber(int channelNumber) {
        // IR numbers resolve to parameter -2; any other number resolves to -1.
        if (isIrChannel(channelNumber)) {
            return PARAM_NUMB_IR_CHANNEL_ADDED;
        }
        return PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS;
    }

    private void setChannelAsAdded(Collection<ControllersParameter> params, int channelNumber) {
        setChannelAddedState(params, channelNumber, BIT_ADDED_TRUE);
    }

    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params) {
        // Promotes channels that are activated but not yet added. Channels already added are
        // skipped, so a second call straight after returns false.
        boolean isAnyChannelAdded = false;
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++) {
            if (isChannelActivated(params, channelNumber) && !isChannelAdded(params, channelNumber)) {
                setChannelAsAdded(params, channelNumber);
                isAnyChannelAdded = true;
            }
        }
        return isAnyChannelAdded;
    }

    @Override
    public RfIrHelper getRfIrHelper() {
        return mRfIrHelper;
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params, int channelNumber) {
        setChannelAddedState(params, channelNumber, BIT_ADDED_FALSE);
    }

    /**
     * Read-modify-write of a single bit. The bit index is the model number mod 32, so each IR
     * channel owns one bit of parameter -2. Nothing happens if the parameter is absent.
     */
    private void setChannelAddedState(Collection<ControllersParameter> params, int channelNumber, int bitValue) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper
                .getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), params);
        if (paramGroupsOrder == null) {
            return;
        }
        int paramValue = paramGroupsOrder.getValue();
        int channelNumberM = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        paramValue = HexHelper.setBitValue(paramValue, channelNumberM, bitValue);
        paramGroupsOrder.setValue(paramValue);
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> params, ChannelsGroup group) {
        for (ChannelData channelData : group.channels) {
            setChannelAsUnactivated(params, channelData.channelNumber);
        }
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber) {
        // Passes CHANNEL_VALUE_ACTIVE (1) as the bit value, which equals BIT_ACTIVATED_TRUE.
        setChannelActivationState(params, channelNumber, CHANNEL_VALUE_ACTIVE);
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber) {
        setChannelActivationState(params, channelNumber, BIT_ACTIVATED_FALSE);
    }

    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> params) {
        // Walks all 32 IR UI numbers and writes a 0 into each channel's bit through
        // setChannelActivationState, which touches both parameter 1 and parameter 2.
        for (int channelNumber = CHANNEL_NUMBER_FIRST;
             channelNumber <= CHANNEL_NUMBER_LAST;
             channelNumber++) {
            setChannelAsUnactivated(params, channelNumber);
        }
    }

    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String key) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if (paramGroupsOrder == null) {
            return;
        }
        String curParamValue = paramGroupsOrder.getTitle();
        // Removal runs in three passes so the divider leaves with the key. "a`~`b`~`c" minus b
        // becomes "a`~`c" in the first pass; "a`~`c" minus c becomes "a" in the second; a lone "c"
        // becomes "" in the third. Matching is by substring, so every occurrence of the key text
        // is removed.
        String newParamValue = curParamValue.replace(key + DIVIDER_GROUPS_KEYS, "");
        newParamValue = newParamValue.replace(DIVIDER_GROUPS_KEYS + key, "");
        newParamValue = newParamValue.replace(key, "");
        paramGroupsOrder.setTitle(newParamValue);
        // Repeats while the key text still appears in the title. An empty key is never reported as
        // present, so removing one ends after a single pass.
        if (isGroupInParamGroupsOrder(key, paramGroupsOrder)) {
            removeKeyOfChannelsGroup(params, key);
        }
    }

    @Override
    public void swapChannelsGroups(Controller controller, int keyNumberFrom, int keyNumberTo) {
        // Works on the controller's own parameter collection and does nothing if parameter -1 is
        // missing.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if (paramGroupsOrder == null) {
            return;
        }
        String paramValue = paramGroupsOrder.getTitle();
        // keyNumberFrom and keyNumberTo are positions in the divider-separated list. They are
        // handed unchanged to StringHelper.swapSubstrings, and its result becomes the stored
        // order.
        paramValue = StringHelper.swapSubstrings(paramValue, DIVIDER_GROUPS_KEYS, keyNumberFrom, keyNumberTo);
        paramGroupsOrder.setTitle(paramValue);
    }

    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> channelsGroupKeys) {
        // Stored order comes first, and unknown keys follow in their incoming order. For example,
        // stored "b`~`a`~`x" with keys [a, b, c] gives [b, a, c]; x is dropped because no such
        // group was passed. Without parameter -1 the incoming list itself is returned.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if (paramGroupsOrder == null) {
            return channelsGroupKeys;
        }
        ArrayList<String> sortedKeys = new ArrayList<String>();
        String[] keysFromStorage = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        for (String keyFromStorage : keysFromStorage) {
            if (channelsGroupKeys.contains(keyFromStorage)) {
                sortedKeys.add(keyFromStorage);
            }
        }
        // Works on a copy, so removeAll does not touch the caller's list.
        ArrayList<String> lostKeys = new ArrayList<String>(channelsGroupKeys);
        lostKeys.removeAll(sortedKeys);
        sortedKeys.addAll(lostKeys);
        return sortedKeys;
    }

    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter controllersParameter) {
        return StringHelper.getSubstrings(controllersParameter.getTitle(), DIVIDER_GROUPS_KEYS);
    }

    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int channelNumber) {
        // A missing parameter makes every channel read as not added. The bit index uses the same
        // mod-32 rule as setChannelAddedState, so reads match writes.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper
                .getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), params);
        int channelNumberM = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        return (paramGroupsOrder != null) && (HexHelper.getBit(channelNumberM, paramGroupsOrder.getValue()) == BIT_ADDED_TRUE);
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfNotActivatedChannels = new LinkedHashSet<Integer>();
        // Iterates only the 32 IR UI numbers, in ascending order; getNumbersOfActivatedChannels
        // below uses the same range and order.
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++) {
            if (!isChannelActivated(params, channelNumber)) {
                numbersOfNotActivatedChannels.add(channelNumber);
            }
        }
        return numbersOfNotActivatedChannels;
    }

    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfActivatedChannels = new LinkedHashSet<Integer>();
        for (int channelNumber = CHANNEL_NUMBER_FIRST; channelNumber <= CHANNEL_NUMBER_LAST; channelNumber++) {
            if (isChannelActivated(params, channelNumber)) {
                numbersOfActivatedChannels.add(channelNumber);
            }
        }
        return numbersOfActivatedChannels;
    }

    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> channelNumbers) {
        // A null params or channel collection gives false instead of throwing; an empty channel
        // collection also gives false.
        if ((channelNumbers == null) || (params == null)) {
            return false;
        }
        for (Integer channelNumber : channelNumbers) {
            if (isChannelActivated(params, channelNumber)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber) {
        // Picks parameter 1 or 2 from the channel's position in the IR block, then reads bit
        // (model number mod 16). If no parameter has the chosen number, the result is false.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper
                .getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), params);
        if (paramGroupsOrder == null) {
            return false;
        }
        int channelValues = paramGroupsOrder.getValue();
        channelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        return HexHelper.getBit(channelNumber, channelValues) == BIT_ACTIVATED_TRUE;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber) {
        // Worked cases: first+5 gives 5/16 = 0, so parameter 1; first+20 gives 20/16 = 1, so
        // parameter 2; first+32 gives 2, which falls to MIN_VALUE.
        switch ((channelNumber - CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED) {
            case CH_NUMBER_VALUES_IR_0_15: {
                return PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15;
            }
            case CH_NUMBER_VALUES_IR_16_31: {
                return PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31;
            }
            default: {
                return Integer.MIN_VALUE;
            }
        }
    }

    /**
     * A 0 at the channel's bit of controllerMode means out; the bit index is the model number mod 16.
     * Virtual channels are never out here.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }
        return HexHelper.getBit(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED, controllerMode) == BIT_OUT_CHANNEL;
    }

    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }
        if (isIrChannel(channelNumber)) {
            return isOutChannel_Ir(channelNumber);
        }
        return false;
    }

    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }
        // The temperature channel counts as an in channel even though it lies outside the IR
        // range; IR in channels are first+24..first+31.
        if (channelNumber == CH_NUMB_TEMPERATURE) {
            return true;
        }
        if (isIrChannel(channelNumber)) {
            return isInChannel_Ir(channelNumber);
        }
        return false;
    }

    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        // No energy monitors, help texts or ports are defined by this helper, so these methods
        // return empty values.
        return new ArrayList<EnergyMonitorHelper>();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        return HelpInfo.createEmpty();
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return mRfIrHelper.getParamVisualType(params);
    }

    @Override
    public ArrayList<ControllerPort> getPorts() {
        ArrayList<ControllerPort> ports = new ArrayList<ControllerPort>();
        return ports;
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    @Override
    public boolean isRfChannel(int channelNumber) {
        return false;
    }

    @Override
    public boolean isIrChannel(int channelNumber) {
        // Both bounds are inclusive, first..first+31, matching the loops that use
        // CHANNEL_NUMBER_IR_FIRST/LAST.
        return (channelNumber >= CHANNEL_NUMBER_IR_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_LAST);
    }

    private boolean isOutChannel_Ir(int channelNumber) {
        return (channelNumber >= CHANNEL_NUMBER_IR_OUT_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_OUT_LAST);
    }

    private boolean isInChannel_Ir(int channelNumber) {
        return (channelNumber >= CHANNEL_NUMBER_IR_IN_FIRST) && (channelNumber <= CHANNEL_NUMBER_IR_IN_LAST);
    }

    /**
     * Same read-modify-write as setChannelAddedState but with the 16-bit layout: the bit index is
     * model number mod 16 inside parameter 1 or 2. A missing parameter means no change.
     */
    private void setChannelActivationState(Collection<ControllersParameter> params, int channelNumber, int bitValue) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper
                .getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), params);
        if (paramGroupsOrder == null) {
            return;
        }
        int channelValues = paramGroupsOrder.getValue();
        channelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        channelValues = HexHelper.setBitValue(channelValues, channelNumber, bitValue);
        paramGroupsOrder.setValue(channelValues);
    }

    @Override
    public void setChannelAsIn(Controller controller, int channelNumber) {
        setChannelType(controller, channelNumber, BIT_IN_CHANNEL);
    }

    @Override
    public void setChannelAsOut(Controller controller, int channelNumber) {
        setChannelType(controller, channelNumber, BIT_OUT_CHANNEL);
    }

    private void setChannelType(Controller controller, int channelNumber, int bitValue) {
        // Resolves the controller's channel collection and delegates to the collection-based
        // overload.
        setChannelType(controller.getChannels(), channelNumber, bitValue);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_IN_CHANNEL);
    }

    private void setChannelAsOut(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_OUT_CHANNEL);
    }

    /**
     * Unknown numbers are ignored. bitValue 1 (BIT_IN_CHANNEL) makes the channel an in channel;
     * any other value makes it an out channel.
     */
    private void setChannelType(Collection<Channel> channels, int channelNumber, int bitValue) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null) {
            return;
        }
        if (bitValue == BIT_IN_CHANNEL) {
            ChannelsHelper.setChannelAsIn(channel);
        } else {
            ChannelsHelper.setChannelAsOut(channel);
        }
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        // needSumChannelValue returns false for this helper, and MIN_VALUE marks "no sum".
        return Integer.MIN_VALUE;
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
    public String getParamMea(byte paramMode, int paramNumber) {
        return "";
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return PARAM_NUMB_TEMPERATURE_VISIBILITY;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfo) {
        // Only the exact default byte -1 matches. A byte built by createUiInfoOfChannel for an
        // added channel has bit 7 cleared, so it differs.
        return uiInfo == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    @Override
    public byte createUiInfoOfChannel(byte groupId, Controller controller, int channelNumber) {
        // Channels not marked added in parameter -2 get the default byte -1, whatever groupId is.
        if (!isChannelAdded(controller.getParameters(), channelNumber)) {
            return CHANNEL_UI_INFO_DEFAULT_VALUE;
        }
        // Starts from groupId and clears bit 7 (added); the group id stays in bits 0..5, and bit 6
        // is then overwritten. Group 5 gives 5 for an in channel and 5 + 64 = 69 for an out
        // channel.
        int uiInfo = (byte) HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED,
                CHANNEL_UI_INFO_BIT_VALUE_ADDED);
        uiInfo = HexHelper.setBitValue(uiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,
                isInChannel(controller.getChannels(), channelNumber) ?
                        CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);
        return (byte) uiInfo;
    }

    @Override
    public byte[] createGroupsData(byte[] channelsData, byte[] channelsNumbers, byte groupId) {
        // Works on a clone, so channelsData is read as it was while results go into the copy.
        // channelsData is indexed by model number, so every listed channel must map to an index
        // inside the array.
        byte[] newChannelsData = channelsData.clone();
        for (byte chNumber : channelsNumbers) {
            int channelNumberM = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumber);
            int curChannelData = channelsData[channelNumberM];
            // Keeps the channel's current added and in/out bits and replaces only the group id.
            // For example, current 69 (out, group 5) regrouped to 3 gives 3 + 64 = 67.
            int isAdded = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, curChannelData);
            int isInOut = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, curChannelData);
            int newData = (byte) HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, isAdded);
            newData = HexHelper.setBitValue(newData, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, isInOut);
            // a negative group id resets the channel's ui info to the default value
            newChannelsData[channelNumberM] = groupId < 0 ? CHANNEL_UI_INFO_DEFAULT_VALUE : (byte) newData;
        }
        return newChannelsData;
    }

    @Override
    public byte getGroupIdFromUiChannelData(byte uiInfo) {
        // Reads bits 5 down to 0: 69 gives 5, and the default -1 gives 63.
        return (byte) HexHelper.getBitsAsInteger(uiInfo, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER,
                CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    @Override
    public boolean getIsAddedFromUiChannelData(byte uiInfo) {
        // A clear bit 7 means added, so the default byte -1 reads as not added.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    /**
     * The in and out checks read the same bit 6 and are complements; the default -1 reads as out.
     */
    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String mode, String mea, ArrayList<String> commandTitles, int paramMode) {
        // Each command for this mode/mea pair gets a title. OutOff and InInactive take
        // commandTitles[1] when at least two titles exist; every other command takes
        // commandTitles[0]. commandTitles must hold at least one entry whenever a command is
        // returned, or get(0) throws IndexOutOfBoundsException.
        Map<String, String> commandsTitles = new HashMap<String, String>();
        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(mode, mea)) {
            String key = command.getKey();
            int indexOfCommandTitle = commandTitles.size() > 1 &&
                    (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive) ?
                    1 : 0;
            commandsTitles.put(key, commandTitles.get(indexOfCommandTitle));
        }
        return commandsTitles;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        // Union of the per-channel command sets, except OutOff, which getCommandsKeysOfChannel
        // offers only to flag channels.
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        commandsKeys.add(ChannelCommandType.InValue.toString());
        return commandsKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) {
            return new LinkedHashSet<String>();
        }
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<String>();
        // Branch order decides overlaps: the temperature number first, then in type, then out type
        // for non-flags, then flags. An in-type flag therefore gets InActive/InInactive, a plain
        // out channel gets only OutOn, and an out-type flag gets OutOn and OutOff.
        if (channel.getNumber() == CH_NUMB_TEMPERATURE) {
            commandsKeys.add(ChannelCommandType.InValue.toString());
        } else if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) &&
                !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
        } else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }
        return commandsKeys;
    }

    @Override
    public Set<String> getCommandsKeysOfParameters() {
        // No parameter or controller commands exist for this helper, so these methods return empty
        // sets.
        return new HashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();
        // Selects by channel type only, not by activation, and leaves out virtual channels.
        for (Channel channel : channels) {
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) &&
                    !isVirtualChannel(channel.getNumber())) {
                channelNumbers.add(channel.getNumber());
            }
        }
        return channelNumbers;
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<Integer>();
    }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<Integer>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // Unknown keys give an empty string instead of null.
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
        return commandType == null ? "" : commandType.getName();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // Commands are offered only when the channel's activated bit is set; otherwise the result
        // is an empty set.
        return isChannelActivated(params, channel.getNumber()) ? getCommandsKeysOfChannel(channel, controllerMode) :
                new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<String>();
    }

    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        // Lists activated IR channels, in and out alike, in ascending order, then appends the
        // temperature channel when mRfIrHelper reports it active.
        LinkedHashSet<Integer> numbersOfOutChannels = new LinkedHashSet<Integer>();
        for (int channelNumber = CHANNEL_NUMBER_IR_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_LAST;
             channelNumber++) {
            if (isChannelActivated(params, channelNumber)) {
                numbersOfOutChannels.add(channelNumber);
            }
        }
        if (mRfIrHelper.isTemperatureChannelActive(params)) {
            numbersOfOutChannels.add(CH_NUMB_TEMPERATURE);
        }
        return numbersOfOutChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfOutChannels = new LinkedHashSet<Integer>();
        // Copies the input into a LinkedHashSet. If copying throws (for example, a null collection
        // makes the constructor throw NullPointerException), the method logs and continues with an
        // empty set, so it returns an empty result.
        try{
            channels = new LinkedHashSet<Channel>(channels);
        } catch (Exception e){
            channels = new HashSet<Channel>();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + e);
        }
        for (Channel channel : channels) {
            // Requires both a set activated bit and a UI number in the IR out range.
            if (isChannelActivated(params, channel.getNumber()) &&
                    isOutChannel(channels, channel.getNumber())) {
                numbersOfOutChannels.add(channel.getNumber());
            }
        }
        return numbersOfOutChannels;
    }

    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<Integer>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        // Only InValue carries a user-entered value; every other command key has a fixed on/off
        // value.
        return commandKey.equals(ChannelCommandType.InValue.toString());
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<Integer, Integer>();
    }

    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode,
                                                                                      Collection<Channel> channels,
                                                                                      Collection<ControllersParameter> params) {
        // channelMode is dropped; the answer comes from the controller-mode variant.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber,
                                                                        Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {
        LinkedHashSet<String> stateKeys = new LinkedHashSet<String>();
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null) {
            return stateKeys;
        }
        // Branch order differs from getCommandsKeysOfChannel: here flags are tested before in
        // type, so an in-type flag gets OutOn/OutOff states. The temperature number is checked
        // first in both methods.
        if (channel.getNumber() == CH_NUMB_TEMPERATURE) {
            stateKeys.add(ChannelState.InValue.getKey());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) &&
                !VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            stateKeys.add(ChannelState.OutOn.getKey());
        } else if (VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            stateKeys.add(ChannelState.OutOn.getKey());
            stateKeys.add(ChannelState.OutOff.getKey());
        } else if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            stateKeys.add(ChannelState.InActive.getKey());
            stateKeys.add(ChannelState.InInactive.getKey());
        }
        return stateKeys;
    }

    @Override
    public Set<Byte> getModes() {
        return new HashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<Byte>();
    }

    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<Byte>();
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Temperature with InValue passes the value through. On/active keys map to 1 and
        // off/inactive keys to 0 for any channel. InValue on another channel, or an unknown key,
        // gives MIN_VALUE.
        if (channelNumber == CH_NUMB_TEMPERATURE &&
                commandKey.equals(ChannelCommandType.InValue.toString())) {
            return channelValue;
        } else if (commandKey.equals(ChannelCommandType.OutOn.toString()) ||
                commandKey.equals(ChannelCommandType.InActive.toString())) {
            return CHANNEL_VALUE_ACTIVE;
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString()) ||
                commandKey.equals(ChannelCommandType.InInactive.toString())) {
            return 0;
        }
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {
        // Returns an empty string when the channel is not in the collection.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null) {
            return "";
        }
        // channelNumber may arrive as a model number; it is converted to UI form only for the
        // in/out check, while the lookup above uses it as given.
        if (isInChannel(channels, ChannelsHelper.isUiChannelNumber(channelNumber) ?
                channelNumber : convertChannelNumberFromModelToUi(channelNumber))) {
            // In channels: 0 gives InInactive and a positive value gives InActive. Out channels: 0
            // gives OutOff and a positive value gives OutOn. A negative value falls through to an
            // empty string.
            if (channelValue == 0) {
                return ChannelCommandType.InInactive.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.InActive.toString();
            }
        } else {
            if (channelValue == 0) {
                return ChannelCommandType.OutOff.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.OutOn.toString();
            }
        }
        return "";
    }

    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<Integer, Boolean>();
        // Keys here are 0..31, not UI numbers. Key 2 is set to false like the others, then
        // overwritten with true for the signed temperature value.
        for (int i = 0; i < COUNT_OF_CHANNELS_IR; i++){
            signedByChannelsNumbers.put(i, false);
        }
        signedByChannelsNumbers.put(CH_NUMB_TEMPERATURE, true);
        return signedByChannelsNumbers;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey,
                                                                      Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Puts the 32 IR entries first, by UI number, and the temperature entry last if key 2 is
        // present. When either mask key is missing, the IR part is empty but the temperature value
        // is still copied.
        LinkedHashMap<Integer, Integer> modelChannelsValues = new LinkedHashMap<Integer, Integer>(convertChannelsValuesFromModelForUi_Ir(channelsValues));
        Integer channelValue = channelsValues.get(CH_NUMB_TEMPERATURE);
        if (channelValue != null) {
            modelChannelsValues.put(CH_NUMB_TEMPERATURE, channelValue);
        }
        return modelChannelsValues;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Ir(Map<Integer, Integer> channelsValues) {
        // Key 0 feeds channels first..first+15 and key 1 feeds first+16..first+31.
        return convertChannelsValuesFromModelForUi(channelsValues.get(CH_NUMBER_VALUES_IR_0_15),
                channelsValues.get(CH_NUMBER_VALUES_IR_16_31), CHANNEL_NUMBER_IR_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh_0_15,
                                                                                Integer valuesCh_16_31, int startNumber) {
        LinkedHashMap<Integer, Integer> signalsForUi = new LinkedHashMap<Integer, Integer>();
        // Both masks are required. If either one is missing, the method logs and returns an empty
        // map rather than a half-filled one.
        if (valuesCh_0_15 == null || valuesCh_16_31 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, " +
                    "valuesCh_0_15 = " + valuesCh_0_15 + ", valuesCh_16_31 = " + valuesCh_16_31);
            return new LinkedHashMap<Integer, Integer>();
        }
        // Each 16-bit mask is split into two bytes: byte 0 supplies the lower eight channel
        // numbers of its half and byte 1 the upper eight.
        byte[] byteValuesCh_0_15 = Converter.intToByteArray_2(valuesCh_0_15, true);
        byte[] byteValuesCh_16_31 = Converter.intToByteArray_2(valuesCh_16_31, true);
        byte valuesCh_0_7 = byteValuesCh_0_15[0];
        byte valuesCh_8_15 = byteValuesCh_0_15[1];
        byte valuesCh_16_23 = byteValuesCh_16_31[0];
        byte valuesCh_24_31 = byteValuesCh_16_31[1];
        int channelNumber = startNumber;
        // Bits are read from 0 to 7 and assigned to consecutive numbers, so bit b of the k-th byte
        // (k counted from 0) becomes channel startNumber + 8k + b, with value 0 or 1. For example,
        // bit 3 of the third byte gives startNumber + 19.
        for (int bitNumber = 0; bitNumber < 8; bitNumber++) {
            signalsForUi.put(channelNumber, HexHelper.getBit(bitNumber, valuesCh_0_7));
            channelNumber++;
        }
        for (int bitNumber = 0; bitNumber < 8; bitNumber++) {
            signalsForUi.put(channelNumber, HexHelper.getBit(bitNumber, valuesCh_8_15));
            channelNumber++;
        }
        for (int bitNumber = 0; bitNumber < 8; bitNumber++) {
            signalsForUi.put(channelNumber, HexHelper.getBit(bitNumber, valuesCh_16_23));
            channelNumber++;
        }
        for (int bitNumber = 0; bitNumber < 8; bitNumber++) {
            signalsForUi.put(channelNumber, HexHelper.getBit(bitNumber, valuesCh_24_31));
            channelNumber++;
        }
        return signalsForUi;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Builds the masks from the keys alone; the map's values are not read, so every listed
        // channel gets its bit set.
        LinkedHashMap<Integer, Integer> channelValues = new LinkedHashMap<Integer, Integer>();
        int values_Ch_0_15 = 0;
        int values_Ch_16_31 = 0;
        for (Integer channelNumber : channelsValues.keySet()) {
            int channelNumberM = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
            // Example: model numbers 3 and 18 give mask 0 = 1 << 3 = 8 and mask 1 = 1 << (18 - 16)
            // = 4.
            if (channelNumberM < 16) {
                values_Ch_0_15 = values_Ch_0_15 | (1 << channelNumberM);
            } else {
                channelNumberM = channelNumberM - 16;
                values_Ch_16_31 = values_Ch_16_31 | (1 << channelNumberM);
            }
        }
        // Masks with no bits set are left out, so an empty input gives an empty map. Model 15 or
        // 31 still gives a positive mask of 32768.
        if (values_Ch_0_15 > 0) {
            channelValues.put(CH_NUMBER_VALUES_IR_0_15, values_Ch_0_15);
        }
        if (values_Ch_16_31 > 0) {
            channelValues.put(CH_NUMBER_VALUES_IR_16_31, values_Ch_16_31);
        }
        return channelValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<Integer, Integer>(paramsValues);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received values pass through convertParamsValuesFromModelForUi, which copies the map
        // unchanged, so keys and values stay as received.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> newValues = new LinkedHashMap<Integer, Integer>();
        // Only the keys change, from UI to model numbers; the values are copied as they are.
        for (Integer channelNumberUi : channelsValues.keySet()) {
            int channelNumberM = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumberUi);
            Integer channelValue = channelsValues.get(channelNumberUi);
            newValues.put(channelNumberM, channelValue);
        }
        return newValues;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        // In channels have no single command. The temperature channel returns InValue; other
        // channels toggle: value 0 gives OutOn and any other value gives OutOff.
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            return "";
        }
        if (channel.getNumber() == CH_NUMB_TEMPERATURE) {
            return ChannelCommandType.InValue.toString();
        } else if (ChannelsHelper.getChannelValueAsInteger(channel) == 0) {
            return ChannelCommandType.OutOn.toString();
        } else {
            return ChannelCommandType.OutOff.toString();
        }
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> speechTags = new ArrayList<String>();
        for (Integer channelNumber : channelsValues.keySet()) {
            // Each value is unboxed to int, so a null value throws NullPointerException.
            int channelValue = channelsValues.get(channelNumber);
            int numberSpeechTagParam = Integer.MIN_VALUE;
            // Value 0 picks the off tag (-102 - 2 × model) and a positive value the on tag (-101 -
            // 2 × model). A negative value leaves MIN_VALUE. A tag is added only when a parameter
            // with the chosen number exists.
            if (channelValue == 0) {
                numberSpeechTagParam = getNumberSpeechTagParamCommandOff(channelNumber);
            } else if (channelValue > 0) {
                numberSpeechTagParam = getNumberSpeechTagParamCommandOn(channelNumber);
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(numberSpeechTagParam, params);
            if (param != null) {
                speechTags.add(param.getTitle());
            }
        }
        return speechTags;
    }

    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        // Accepts the inclusive range -101 down to -101 - 64 + 1 = -164, which covers the on and
        // off numbers of model channels 0..31.
        return (paramNumber <= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX) &&
                (paramNumber >= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX -
                        COUNT_OF_CHANNELS_IR * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL + 1);
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber) {
        // Model 0 gives -101 and model 5 gives -111.
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX -
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) *
                        COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber) {
        // One below the on number: model 0 gives -102 and model 5 gives -112.
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX -
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) *
                        COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        // Uses the same filter as getOutChannelsNumbersByMode but returns universal channel keys
        // built from the controller and each channel.
        for (Channel channel : channels) {
            if (isChannelActivated(params, channel.getNumber()) &&
                    isOutChannel(channels, channel.getNumber())) {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // The temperature channel uses the analog string conversion with a factor of 10.0; all
        // other channels use the discrete conversion.
        return channelNumber == CH_NUMB_TEMPERATURE ?
                ChannelsHelper.convertChannelValueFromStringForAnalogChannel(channelValue, 10.0F) :
                ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Reverse direction: factor 10.0 with one fractional digit for the temperature channel,
        // discrete text for the others.
        return channelNumber == CH_NUMB_TEMPERATURE ?
                ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValue, 10.0F, 1) :
                ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public boolean isNeedShowChannelNumberForHttp() {
        return true;
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<Integer>();
        // Statistics channel numbers here are 0..31, not UI numbers.
        for (int i = 0; i < COUNT_OF_CHANNELS_IR; i++) {
            channelNumbers.add(i);
        }
        return channelNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelNumbers = new ArrayList<Integer>();
        for (int i = 0; i < COUNT_OF_CHANNELS_IR; i++) {
            channelNumbers.add(i);
        }
        return channelNumbers;
    }

    @Override
    public boolean isChannelsGroupsData() {
        return true;
    }

    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> params = new ArrayList<Integer>();
        // Parameter 0 is the only parameter included in statistics, in both variants.
        params.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return params;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<Integer>();
        paramsNumbers.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return paramsNumbers;
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
        return "";
    }

    @Override
    public String getModeTitleByModeKey(String modeKey) {
        return "";
    }

    @Override
    public String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        // Channel number 3 is reported as the complex virtual channel.
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Keys of channelsValues are model channel numbers plus one, and that key (not the UI
     * number) is stored in each row. A row is made only for an out channel that exists in
     * channels, is activated and has a positive value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                              byte mode,
                                                                                                              Collection<Channel> channels,
                                                                                                              Map<Integer, Integer> channelsValues,
                                                                                                              Controller controller,
                                                                                                              Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> commandsForStatistic = new ArrayList<>();
        for (Integer channelNumberOfStatistics : channelsValues.keySet()) {
            if (channelNumberOfStatistics == null) {
                continue;
            }
            // Statistics key k is model number k - 1, converted to a UI number before the channel
            // checks.
            int channelNumberUi = convertChannelNumberFromModelToUi(channelNumberOfStatistics - 1);
            if (!isOutChannel(channels, channelNumberUi)) {
                continue;
            }
            Integer commandsData = channelsValues.get(channelNumberOfStatistics);
            // A zero or negative value produces no row, so an out channel appears only when its
            // value is positive.
            if (commandsData == null || commandsData <= 0) {
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberUi);
            if (channel == null ||
                    !isChannelActivated(controller.getParameters(), channelNumberUi)) {
                continue;
            }
            // Commands are looked up per channel under its universal key for this mode. A missing
            // command leaves the title empty.
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
            String commandKey = getCommandKeyByChannelValue(mode, channelNumberUi, commandsData, channels);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), commandKey);
            String commandTitle = command == null ? "" : command.getAlias();
            String mea = "";
            String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);
            // The row stores the statistics key itself, not the UI number, and has no unit.
            commandsForStatistic.add(new StatisticsEntityDataUi(channelName, commandTitle, mea, channelNumberOfStatistics));
        }
        return commandsForStatistic;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             SparseIntArray channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();
        for (int index = 0; index < channelsValues.size(); index++) {
            int channelValue;
            int legacyChannelNumber = channelsValues.keyAt(index);
            int channelNumber;
            // key 0 holds the temperature value
            if (legacyChannelNumber == 0) {
                channelNumber = CH_NUMB_TEMPERATURE;
            } else {
                channelNumber = convertChannelNumberFromModelToUi(legacyChannelNumber - 1);
            }
            if (!isInChannel(channels, channelNumber)) {
                continue;
            }
            channelValue = channelsValues.get(legacyChannelNumber);
            // Non-temperature in channels need a positive value; the temperature row is kept for
            // any value, including 0 and negatives.
            if (channelNumber != CH_NUMB_TEMPERATURE && channelValue <= 0) {
                continue;
            }
            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // The temperature channel skips the activation-bit check; the temperature-active check
            // below decides it instead.
            if (channel == null ||
                    (channelNumber != CH_NUMB_TEMPERATURE &&
                            !isChannelActivated(controller.getParameters(), channelNumber))) {
                continue;
            }
            String commandTitle;
            String commandKey;
            String mea;
            if (channelNumber == CH_NUMB_TEMPERATURE) {
                if (!mRfIrHelper.isTemperatureChannelActive(controller.getParameters())) {
                    continue;
                }
                // Temperature rows show the formatted temperature as their title, with the
                // temperature unit as mea; other rows show the command alias and no unit.
                commandTitle = ModeSensorHelper.convertTemperatureForUi(channelValue);
                mea = ModeSensorHelper.MEA_TEMPERATURE;
            } else {
                String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode);
                commandKey = getCommandKeyByChannelValue(mode, channelNumber, channelValue, channels);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), commandKey);
                commandTitle = command == null ? "" : command.getAlias();
                mea = "";
            }
            String channelName = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);
            // The row carries the original statistics key rather than the UI number.
            statisticsEntityDataUis.add(new StatisticsEntityDataUi(channelName, commandTitle, mea, legacyChannelNumber));

        }
        return statisticsEntityDataUis;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {
        return new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<String>();
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper
                .getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if (paramGroupsOrder == null) {
            return false;
        }
        boolean changed = false;
        // Passes run in order: drop keys stored more than once, drop keys of groups that no longer
        // exist, then append keys of groups missing from the string. Each call is evaluated before
        // its ternary, so all three run even after an earlier change, and the result is true if
        // any of them reported a change.
        changed = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(), paramGroupsOrder);
        changed = removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups)
        ? true : changed;
        changed = addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups)
        ? true : changed;
        if (changed) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyChannelsGroupsOfControllersAndReturnWasChanged() " +
                    "controller = " + controller.getAlias() +
                    ", identifier = " + controller.getIdentifier() +
                    ", changed = TRUE");
        }
        return changed;
    }

    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> params,
                                                                      ControllersParameter paramGroupsOrder) {
        boolean changed = false;
        // Iterates a split taken before any removal. A duplicated key is removed entirely, not
        // reduced to one copy, and the add pass then appends it once at the end: "a`~`b`~`a" with
        // groups a and b becomes "b" here and "b`~`a" after the add pass. Later iterations over
        // the same key count 0 matches and skip it.
        for (String curGroupKey : getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder)) {
            if (!curGroupKey.equals("") &&
                    StringHelper.getCountMatches(paramGroupsOrder.getTitle(), curGroupKey) > 1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder() " +
                        "call removeKeyOfChannelsGroup() curGroupKey = " + curGroupKey + ", " +
                        "paramGroupsOrder = " + paramGroupsOrder.getTitle() +
                        ", set changed == TRUE");

                removeKeyOfChannelsGroup(params, curGroupKey);
                changed = true;
            }
        }
        return changed;
    }

    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params,
                                                                 ControllersParameter paramGroupsOrder,
                                                                 Collection<ChannelsGroup> channelsGroups) {
        boolean changed = false;
        // Empty pieces from the split are skipped. A key with no matching group in channelsGroups
        // is removed together with every occurrence.
        for (String curKeyOfPrevGroup : getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder)) {
            if (!curKeyOfPrevGroup.equals("") &&
                    ChannelsGroupHelper.getGroupByKey(channelsGroups, curKeyOfPrevGroup) == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder() " +
                        "call removeKeyOfChannelsGroup() curKeyOfPrevGroup = " + curKeyOfPrevGroup + ", " +
                        "paramGroupsOrder = " + paramGroupsOrder.getTitle() +
                        ", set changed == TRUE");

                removeKeyOfChannelsGroup(params, curKeyOfPrevGroup);
                changed = true;
            }
        }
        return changed;
    }

    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params,
                                                              ControllersParameter paramGroupsOrder,
                                                              Collection<ChannelsGroup> channelsGroups) {
        boolean changed = false;
        // Presence is a substring test on the stored title. Each missing key is appended at the
        // end, after the keys already stored.
        for (ChannelsGroup curGroup : channelsGroups) {
            if (!isGroupInParamGroupsOrder(curGroup.key, paramGroupsOrder)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder() " +
                        "call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key + ", " +
                        "paramGroupsOrder = " + paramGroupsOrder.getTitle() +
                        ", set changed == TRUE");

                addKeyOfChannelsGroup(params, curGroup.key);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean isGroupInParamGroupsOrder(String groupKey, ControllersParameter paramGroupsOrder) {
        // Empty keys never count as present.
        return (!groupKey.equals("") && paramGroupsOrder.getTitle().contains(groupKey));
    }

    @Override
    public int getNumberOfParamForChannelName(int channelNumber) {
        // Model n gives -300 - n: model 0 gives -300 and model 31 gives -331.
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR -
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }

    @Override
    public boolean isParamNumberChannelName(int paramNumber) {
        return isParamNumberChannelName_Ir(paramNumber);
    }

    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber) {
        if (isParamNumberChannelName_Ir(paramNumber)) {
            return getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber);
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber) {
        // Reverse offset: -300 - paramNumber gives 0..31, which is added to the model number of
        // the first IR channel and converted back to a UI number. For example, -305 gives offset
        // 5.
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR -
                paramNumber +
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(CHANNEL_NUMBER_IR_FIRST));
    }

    private boolean isParamNumberChannelName_Ir(int paramNumber) {
        // Accepts the inclusive range -331..-300, one number per IR channel.
        return (paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR) &&
                (paramNumber >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - COUNT_OF_CHANNELS_IR + 1);
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels,
                                                int channelNumber, boolean isInChannel) {
        // IR channel types are fixed by their number ranges, so only non-IR numbers, such as the
        // temperature channel, are switched here.
        if (isIrChannel(channelNumber)) {
            return;
        }
        if (isInChannel) {
            setChannelAsIn(channels, channelNumber);
        } else {
            setChannelAsOut(channels, channelNumber);
        }
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // Builds a new StatisticsParsedData. Each block keeps the same timestamp, parameter-value
        // and extra-parameter references and gets converted channel values.
        StatisticsParsedData newStatisticsParsedData = new StatisticsParsedData();
        for (StatisticsParsedBlock statisticBlock : data.parsedBlocks) {
            newStatisticsParsedData.parsedBlocks.add(convertStatisticsBlock(statisticBlock));
        }
        return newStatisticsParsedData;
    }

    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock statisticBlock) {
        StatisticsParsedBlock newStatisticBlock = new StatisticsParsedBlock();
        newStatisticBlock.timestamp = statisticBlock.timestamp;
        newStatisticBlock.paramsValues = statisticBlock.paramsValues;
        newStatisticBlock.addParams = statisticBlock.addParams;
        newStatisticBlock.channelsValues = convertStatisticsChannelsValues(statisticBlock.channelsValues);
        return newStatisticBlock;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues) {
        // The raw list is indexed like the model map: 0 and 1 are the masks and 2 is the
        // temperature. Mode -1 is passed because that conversion does not read the mode.
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();
        for (int index = 0; index < channelsValues.size(); index++) {
            channelsValuesMap.put(index, channelsValues.get(index));
        }
        channelsValuesMap = convertChannelsValuesFromModelForUi(-1, channelsValuesMap);
        ArrayList<Integer> newChannelsValues = new ArrayList<>();
        Integer temperature = channelsValuesMap.get(CH_NUMB_TEMPERATURE);
        // The output has 33 entries: index 0 is the temperature (0 when absent), then indexes
        // 1..32 are the IR channels in UI order (-1 when unknown). This matches the in-channel
        // statistics keys, where 0 is temperature and k is model channel k - 1. A raw list of one
        // entry has no second mask and no temperature, so it becomes [0] followed by 32 × -1.
        newChannelsValues.add(temperature == null ? 0 : temperature);
        for (int channelNumber = CHANNEL_NUMBER_IR_FIRST;
             channelNumber <= CHANNEL_NUMBER_IR_LAST;
             channelNumber ++) {
            Integer value = channelsValuesMap.get(channelNumber);
            newChannelsValues.add(value == null ? -1 : value);
        }
        return newChannelsValues;
    }

    @Override
    public int convertChannelNumberFromUiToModel(int channelNumberUi) {
        // The temperature number uses the ..._NotBitChannelInDeviceWithBitChannels conversion.
        // Numbers that are not UI numbers are returned unchanged.
        if (channelNumberUi == CH_NUMB_TEMPERATURE) {
            return ChannelsHelper.convertUiChannelNumberToModelChannelNumber_NotBitChannelInDeviceWithBitChannels(channelNumberUi);
        }
        return ChannelsHelper.isUiChannelNumber(channelNumberUi) ?
                ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumberUi) :
                channelNumberUi;
    }

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        // Compares with the temperature's model number so that the reverse conversion takes the
        // matching special path.
        if (channelNumberModel == convertChannelNumberFromUiToModel(CH_NUMB_TEMPERATURE)) {
            return ChannelsHelper.convertModelChannelNumberToUiChannelNumber_NotBitChannelInDeviceWithBitChannels(channelNumberModel);
        }
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers() {
        // The temperature channel is sensor index 1, consistent with
        // getChannelIndexOfSensorByChannelNumber, which returns -128 for every other channel.
        LinkedHashMap<Integer, Integer> sensorsIndexesByChannelsNumbers = new LinkedHashMap<Integer, Integer>();
        sensorsIndexesByChannelsNumbers.put(CH_NUMB_TEMPERATURE, 1);
        return sensorsIndexesByChannelsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<String, Byte>(SENSOR_TYPES);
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
    public int getChannelValueActive() {
        return CHANNEL_VALUE_ACTIVE;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int paramMode, int channelNumber) {
        // Only the temperature value changes smoothly; isDiscreteChannelWithTwoValuesOnly reports
        // every channel as two-valued.
        return channelNumber == CH_NUMB_TEMPERATURE;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean needSumChannelValue(int modeOfController, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public boolean canWorkWithPalette() {
        return false;
    }

    /**
     * Channel types follow fixed number ranges here, so nothing is derived from the parameters.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    @Override
    public int getChannelNumberTemperature() {
        return CH_NUMB_TEMPERATURE;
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
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        // Returns 1 for the temperature channel and -128 for any other number, matching
        // getSensorsIndexesByChannelsNumbers.
        if (channelNumber == CH_NUMB_TEMPERATURE) {
            return 1;
        }
        return -128;
    }
}
