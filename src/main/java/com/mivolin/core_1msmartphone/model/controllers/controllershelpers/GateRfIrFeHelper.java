/*
 * Maps the 64 two-state UI channels of an RF/IR gateway controller (32 RF channels, then 24 IR
 * outputs, then 8 IR inputs) onto bits and numbers of its parameters. Activation is kept in
 * parameters 1 to 4 at 16 bits each, the "added" flags in parameters -1 and -4 at 32 bits each,
 * and names and speech tags in per-channel negative parameter numbers. The order of channel groups
 * is kept in the title of parameter -3. Queries read the parameter and channel collections they
 * are given, and the setters change those collections in place. Device values arrive as four
 * packed 16-bit words, which are expanded into one 0/1 value per UI channel.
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
 * контроллер РФ ИК <br/>
 * параметры 1..4 - состояния активации РФ и ИК каналов, по 16 каналов в параметре
 * <br/>
 */
public class GateRfIrFeHelper extends ControllerHelperBase implements ControllerHelperRfIrBase{

    private static final String TAG = "1m_" + "cGateRfIrFeHelper";
    /**
     * Prefix for lines written to MivoLinLogWriter, so the method name that follows it shows where
     * a log entry came from.
     */
    private static final String TAG_LOG = "cGateRfIrFeHelper ";

    /**
     * Built in the constructor from getPorts(), which returns an empty list here, and handed out
     * unchanged by getPortHelper.
     */
    private PortHelper mPortHelper;
    /**
     * Reads the list-or-grid display setting stored in parameter PARAM_NUMB_VISUAL_TYPE;
     * isVisualTypeList, isVisualTypeGrid and getParamDisplayMode all delegate to it.
     */
    private RfIrHelper mRfIrHelper;
    /**
     * Bound to parameter PARAM_NUMB_STATISTICS in the constructor and returned by
     * getStatisticHelper.
     */
    private StatisticHelper mStatisticHelper;

    // params numbers
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    /**
     * Activation masks. The UI channel's offset from UI_CHANNEL_NUMBER_FIRST, divided by 16, picks
     * the parameter, and its model number modulo 16 picks the bit. Offsets 0-15 use parameter 1,
     * 16-31 parameter 2, 32-47 parameter 3 and 48-63 parameter 4, so an offset of 20 lands in
     * parameter 2.
     */
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15 = 3;
    public static final int PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31 = 4;

    /**
     * Negative numbers are parameters kept by the app. These hold the 32-bit added masks for RF
     * and IR; the bit is the channel's model number modulo 32, and a set bit means added.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2;

    /**
     * The title of this parameter, not its value, holds the group keys joined with
     * DIVIDER_GROUPS_KEYS. addKeyOfChannelsGroup, removeKeyOfChannelsGroup, swapChannelsGroups and
     * the verify methods keep it in step with the existing groups.
     */
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3; // порядок групп каналов - ключи групп через разделитель

    /**
     * IR counterpart of the RF added mask, chosen by getParamNumberChannelAddedByChannelNumber for
     * numbers in the IR range.
     */
    public static final int PARAM_NUMB_IR_CHANNEL_ADDED = -4;
    public static final int PARAM_NUMB_IR_CHANNEL_VISIBILITY = -5;

    public static final int PARAM_NUMB_VISUAL_TYPE = -6; // вид отображения: список или сетка

    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Name parameters: an RF channel with model number m uses -10 - m, so -10 to -41. IR names
     * count from the first IR channel, so the first IR channel uses -300 and the last -331.
     * getChannelNumberByNumberOfParamOfChannelName reverses both formulas.
     */
    private static final int PARAM_NUMB_RF_CHANNEL_NAME_START_INDEX = -10;
    private static final int PARAM_NUMB_IR_CHANNEL_NAME_START_INDEX = -300;

    /**
     * Each channel owns two speech-tag parameters: the on tag at -101 - 2m and the off tag one
     * below it, for model number m. For m = 3 that gives -107 and -108.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;
    private static final int COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;

    // channels numbers
    public static final int CH_NUMB_VIRTUAL = 5;

    /**
     * Model channels 0 to 3 carry the channel states packed bitwise: the low and high 16 RF
     * channels, then the low and high 16 IR channels. convertChannelsValuesFromModelForUi expands
     * each pair into 32 UI values. Model channel 4 is the one given sensor index 1 by
     * getSensorsIndexesByChannelsNumbers.
     */
    public static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 1;
    public static final int CH_NUMBER_VALUES_IR_0_15 = 2;
    public static final int CH_NUMBER_VALUES_IR_16_31 = 3;
    public static final int CH_NUMBER_TEMPERATURE = 4;

    // other

    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * Separator between group keys in the title of parameter PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * getKeysOfChannelsGroupsFromParamGroupsOrder splits keys on it and addKeyOfChannelsGroup
     * joins keys with it.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";

    /**
     * Polarity of the added masks in parameters -1 and -4. The ui-info byte uses the opposite
     * polarity for its added bit, where 0 means added.
     */
    private static final int BIT_ADDED_FALSE = 0; // 0 = не добавлен, 1 = добавлен
    private static final int BIT_ADDED_TRUE = 1; // 0 = не добавлен, 1 = добавлен

    /**
     * Bit values in activation parameters 1 to 4. setChannelAsActivated writes
     * CHANNEL_VALUE_ACTIVE, which has the same value as the true bit.
     */
    private static final int BIT_ACTIVATED_FALSE = 0;
    private static final int BIT_ACTIVATED_TRUE = 1;

    /**
     * Selectors for setChannelType: BIT_IN_CHANNEL leads to ChannelsHelper.setChannelAsIn, and any
     * other value to setChannelAsOut.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;

    /**
     * 32 RF plus 24 IR outputs plus 8 IR inputs gives the 64 of COUNT_OF_CHANNELS. That is also
     * the length of the UI range from UI_CHANNEL_NUMBER_FIRST to UI_CHANNEL_NUMBER_LAST.
     */
    private static final int COUNT_OF_CHANNELS_IR = 32;
    private static final int COUNT_OF_CHANNELS_RF = 32;

    private static final int COUNT_OF_CHANNELS_IR_OUT = 24;
    private static final int COUNT_OF_CHANNELS_IR_IN = 8;

    /**
     * Bits read from one activation parameter; the added parameters hold twice as many,
     * COUNT_OF_CHANNELS_IN_PARAM_ADDED.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;

    /**
     * Limits returned unchanged by getMaxCountOfChannelsGroupIr and getMaxCountOfChannelsGroupRf.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_IR = 24;
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;

    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    private static final int COUNT_OF_CHANNELS = 64;

    // UI-channel numbers

    private static final int UI_CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL + 0;
    /**
     * With F as the first UI number, the whole range is F to F + 63: RF is F to F + 31, IR outputs
     * are F + 32 to F + 55 and IR inputs are F + 56 to F + 63.
     */
    private static final int UI_CHANNEL_NUMBER_LAST = UI_CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS_RF + COUNT_OF_CHANNELS_IR_OUT + COUNT_OF_CHANNELS_IR_IN - 1;

    public static final int UI_CHANNEL_NUMBER_RF_FIRST = UI_CHANNEL_NUMBER_FIRST + 0;
    public static final int UI_CHANNEL_NUMBER_RF_LAST = UI_CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS_RF - 1;

    public static final int UI_CHANNEL_NUMBER_IR_FIRST = UI_CHANNEL_NUMBER_RF_LAST + 1;
    public static final int UI_CHANNEL_NUMBER_IR_LAST = UI_CHANNEL_NUMBER_IR_FIRST + COUNT_OF_CHANNELS_IR - 1;

    /**
     * IR direction is fixed by position: the first 24 IR numbers are outputs and the last 8 are
     * inputs. isOutChannel_Ir and isInChannel_Ir test these ranges directly instead of reading a
     * channel type.
     */
    public static final int UI_CHANNEL_NUMBER_IR_OUT_FIRST = UI_CHANNEL_NUMBER_IR_FIRST + 0;
    public static final int UI_CHANNEL_NUMBER_IR_OUT_LAST = UI_CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT - 1;

    public static final int UI_CHANNEL_NUMBER_IR_IN_FIRST = UI_CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT;
    public static final int UI_CHANNEL_NUMBER_IR_IN_LAST = UI_CHANNEL_NUMBER_IR_IN_FIRST + COUNT_OF_CHANNELS_IR_IN - 1;

    // UI-info-data

    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    /**
     * Bits 7 and 6 of a channel's ui-info byte; the group id sits below them, in bits 0 to 5.
     */
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;

    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0; // начальный бит номера группы - 6 бит - от 0-го до 5-го включительно - от 0 до 63-ой группы = 64 группы
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5; // конечный бит номера группы - 6 бит - от 0-го до 5-го включительно - от 0 до 63-ой группы = 64 группы

    /**
     * Inverted compared with the parameter masks: 0 in bit 7 means added, so the default byte -1
     * reads as not added.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;

    /**
     * -1 sets all eight bits, so it reads as not added, as output, and with every group-id bit
     * set. createUiInfoOfChannel returns it for a channel that is not added, and createGroupsData
     * writes it when the group id is negative.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;

    /**
     * Values of bit 6: 0 marks an input and 1 an output.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;

    /**
     * Titles of temperature sensor types mapped to byte codes. getSensorsTypes returns a copy, so
     * a caller changing its map does not change this one.
     */
    public static final LinkedHashMap<String, Byte> SENSOR_TYPES = new LinkedHashMap<>();
    
    static{
        // коды типов датчика температуры
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_ABSENT_TITLE, (byte) 15);
        SENSOR_TYPES.put(ModeSensorHelper.SENSOR_DS18_TITLE, (byte) 3);
    }

    /**
     * Created once when the class loads. The constructor is private, so every caller shares this
     * instance and the helper objects it builds.
     */
    private static GateRfIrFeHelper instance = new GateRfIrFeHelper();
    public static GateRfIrFeHelper getInstance() {
        return instance;
    }

    private GateRfIrFeHelper(){
        // getPorts() returns an empty list here, so PortHelper starts with no ports.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0);
        mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, Integer.MIN_VALUE);
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    //*********************************************************************************************************************************************
    // Constants
    //*********************************************************************************************************************************************

    @Override
    public String getModeKey(int controllerMode) { return ""; }

    /**
     * The overrides in this stretch give fixed answers: lookups by controller mode, state key or
     * command key return empty strings, false or Integer.MIN_VALUE, and there is no temperature or
     * alarm channel.
     */
    @Override
    public String getModeTitleForStatistics(int controllerMode) { return ""; }

    @Override
    public String getModeTitleByModeKey(String modeKey) { return ""; }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) { return false; }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) { return ""; }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) { return ""; }

    @Override
    public boolean hasTemperatureChannel() { return false; }

    @Override
    public boolean hasAlarmChannel() { return false; }

    @Override
    public int getChannelNumberTemperature() { return Integer.MIN_VALUE; }

    @Override
    public int getChannelNumberAlarm() { return Integer.MIN_VALUE; }

    /**
     * Reports CH_NUMB_VIRTUAL (5) as the complex virtual channel.
     */
    @Override
    public int getNumberOfComplexVirtualChannel() { return CH_NUMB_VIRTUAL; }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) { return false; }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) { return false; }

    @Override
    public boolean canWorkWithPalette() { return false; }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){ return ""; }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){ return ""; }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){ return Integer.MIN_VALUE; }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) { return Integer.MIN_VALUE; }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){ return ""; }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues){ return Integer.MIN_VALUE; }

    @Override
    public String getCommandsTitleOfControllerParam(int mode, ControllersParameter param, String commandKey){ return ""; }

    /**
     * Only parameter 0 is reported, whatever the firmware version.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> paramsNumbersOfStatistics = new ArrayList<>();

        paramsNumbersOfStatistics.add(0);

        return paramsNumbersOfStatistics;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(0);

        return paramsNumbers;
    }

    /**
     * Model channel numbers 0 to COUNT_OF_CHANNELS - 1; the firmware version is not consulted.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion){
        ArrayList<Integer> channelsNumbersOfStatistics = new ArrayList<>();

        for(int i = 0; i < COUNT_OF_CHANNELS; i++){
            channelsNumbersOfStatistics.add(i);
        }

        return channelsNumbersOfStatistics;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() { return false; }

    /**
     * Every channel is treated as independent, two-valued and non-smooth, and channel data is
     * organised in groups. None of these answers depends on the arguments.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) { return true; }

    @Override
    public boolean isChannelsGroupsData() { return true; }

    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber){ return false; }

    @Override
    public boolean needSetCommandsTitles(Controller controller){ return true; }

    /**
     * Channel types are left unchanged here; RF types are set through setChannelAsIn,
     * setChannelAsOut and setChannelTypeByChannelsOfGroup.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller){
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) { return true; }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber){ return false; }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues){ return false; }

    /**
     * Scans the RF range in UI order and returns the first number whose added bit is clear, or -1
     * when all 32 are added. If the RF added parameter is missing, isChannelAdded is false for
     * every channel, so the first RF number comes back.
     */
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params){
        for(int uiChNumb = UI_CHANNEL_NUMBER_RF_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_RF_LAST; uiChNumb++){
            if(!isChannelAdded(params, uiChNumb)){
                return uiChNumb;
            }
        }
        return -1;
    }

    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params){
        for(int uiChNumb = UI_CHANNEL_NUMBER_IR_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_IR_LAST; uiChNumb++){
            if(!isChannelAdded(params, uiChNumb)){
                return uiChNumb;
            }
        }
        return -1;
    }

    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode){ return Integer.MIN_VALUE; }

    /**
     * Collects not-added RF numbers in ascending order and stops once channelsCount have been
     * found. With the first two RF channels added and channelsCount 2, the result is the third and
     * fourth RF numbers. A channelsCount of zero or less never matches the size check, so every
     * not-added RF number is returned.
     */
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int channelsCount) {
        ArrayList<Integer> numbersOfNextNotAddedChannelRf = new ArrayList<>();

        for(int uiChNumb = UI_CHANNEL_NUMBER_RF_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_RF_LAST; uiChNumb++){

            if(!isChannelAdded(params, uiChNumb)){

                numbersOfNextNotAddedChannelRf.add(uiChNumb);

                if(numbersOfNextNotAddedChannelRf.size() == channelsCount){
                    return numbersOfNextNotAddedChannelRf;
                }
            }
        }

        return numbersOfNextNotAddedChannelRf;
    }

    /**
     * Same scan as the RF version, limited to the 8 IR inputs.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params){
        for(int uiChNumb = UI_CHANNEL_NUMBER_IR_IN_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_IR_IN_LAST; uiChNumb++){
            if(!isChannelAdded(params, uiChNumb)){
                return uiChNumb;
            }
        }
        return -1;
    }

    /**
     * Same scan, limited to the 24 IR outputs.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params){
        for(int uiChNumb = UI_CHANNEL_NUMBER_IR_OUT_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_IR_OUT_LAST; uiChNumb++){
            if(!isChannelAdded(params, uiChNumb)){
                return uiChNumb;
            }
        }
        return -1;
    }

    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode){ return -1; }

    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){ return false; }

    /**
     * Chooses parameter -1 or -4 by UI range, then tests bit (model number % 32); a channel with
     * model number 37 would use bit 5. A missing parameter counts as not added.
     */
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int uiChNumb) {

        int paramNumb = getParamNumberChannelAddedByChannelNumber(uiChNumb);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);

        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        return param != null && HexHelper.getBit(bitNumber, param.getValue()) == BIT_ADDED_TRUE;
    }

    /**
     * Picks activation parameter 1 to 4 from the UI offset and tests bit (model number % 16).
     * Offsets of 64 or more give Integer.MIN_VALUE as the parameter number, and a missing
     * parameter reads as not activated.
     */
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int uiChNumb) {

        int paramNumb = getParamNumberChannelActivatedByChannelNumber(uiChNumb);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, params);

        if(param == null){
            return false;
        }

        int paramValue = param.getValue();

        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        return HexHelper.getBit(bitNumber, paramValue) == BIT_ACTIVATED_TRUE;
    }

    /**
     * Null arguments give false; otherwise the loop stops at the first activated channel.
     */
    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> uiChsNumbs) {

        if(uiChsNumbs != null && params != null){
            for(Integer uiChNumb: uiChsNumbs){
                if(isChannelActivated(params, uiChNumb)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Unlike isOutChannel(Collection, int), this overload reads the direction from controllerMode
     * used as a bit mask: bit (model number % 16) equal to 0 means output. With controllerMode 0,
     * every non-virtual channel counts as an output.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {

        if(isVirtualChannel(channelNumber)){
            return false;
        }

        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        return HexHelper.getBit(bitNumber, controllerMode) == 0;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){ return false; }

    /**
     * Speech tags use -101 down to -164, two numbers for each of 32 channels, so the range covers
     * model numbers 0 to 31.
     */
    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumb) {

        final int minSpeechTagParamNumber = PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX;
        final int maxSpeechTagParamNumber = minSpeechTagParamNumber - (COUNT_SPEECH_TAGS_OF_EACH_CHANNEL * COUNT_OF_CHANNELS_RF) + 1;

        return paramNumb <= minSpeechTagParamNumber && paramNumb >= maxSpeechTagParamNumber;
    }

    @Override
    public int getParamNumberTemperatureVisibility() { return Integer.MIN_VALUE; }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue){ return true; }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString){ return true; }

    /**
     * True only for the -1 byte written for a channel that is not added.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfoData){
        return uiInfoData == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    //*********************************************************************************************************************************************
    // help info
    //*********************************************************************************************************************************************

    @Override
    public HelpInfo getHelpInfoOfRtc() {
        // No help text exists for this controller; both help methods return
        // HelpInfo.createEmpty().
        return HelpInfo.createEmpty();
    }

    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    //*********************************************************************************************************************************************
    // commands
    //*********************************************************************************************************************************************

    public LinkedHashSet<String> getCommandsKeysOfController(){
        // Controller-level commands: none.
        return new LinkedHashSet<>();
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) { return false; }

    /**
     * Union of output and input commands in insertion order: OutOn, InActive, InInactive. OutOff
     * is offered only by getCommandsKeysOfChannel, for numbers accepted by
     * VirtualChannelsHelper.isFlagByNumber.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannels(){
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>(getCommandsKeysOfOutChannels());
        commandsKeys.addAll(getCommandsKeysOfInChannels());
        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfOutChannels(){
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.OutOn.toString());
        return commandsKeys;
    }

    private LinkedHashSet<String> getCommandsKeysOfInChannels(){
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());
        return commandsKeys;
    }

    /**
     * The channel mode is ignored; the result depends only on the channel.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode){
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode){

        // A null channel yields an empty set. Branches are tested in order, so a channel of input
        // type gets input commands even when its number is a flag, and an output that is not a
        // flag gets only OutOn.
        if(channel == null){ return new LinkedHashSet<>(); }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){

            commandsKeys.add(ChannelCommandType.InActive.toString());
            commandsKeys.add(ChannelCommandType.InInactive.toString());

        }else if(ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())){

            commandsKeys.add(ChannelCommandType.OutOn.toString());

        }else if(VirtualChannelsHelper.isFlagByNumber(channel.getNumber())){

            // Flags get both OutOn and OutOff, in that order; a channel matching no branch gets an
            // empty set.
            commandsKeys.add(ChannelCommandType.OutOn.toString());
            commandsKeys.add(ChannelCommandType.OutOff.toString());
        }

        return commandsKeys;
    }

    /**
     * Parameter and parameter-mask commands: all of these return empty sets.
     */
    public Set<String> getCommandsKeysOfParameters(){
        return new HashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode){
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode){
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber){
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks(){
        return new LinkedHashSet<>();
    }

    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) { return new LinkedHashSet<>(); }

    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) { return new LinkedHashSet<>(); }

    /**
     * Looks the key up in ChannelCommandType; an unknown key gives an empty title.
     */
    public String getCommandTitle(int controllerMode, String commandKey) {
        ChannelCommandType commandType = ChannelCommandType.getTypeByKey(commandKey);
        return commandType == null ? "" : commandType.getName();
    }

    /**
     * Only activated channels offer commands. The channel must not be null, because its number is
     * read before any check.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        return isChannelActivated(params, channel.getNumber()) ? getCommandsKeysOfChannel(channel, controllerMode) : new LinkedHashSet<String>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    //*********************************************************************************************************************************************
    // commands titles
    //*********************************************************************************************************************************************

    public Map<String, String> getCommandTitles(String controllerKey, String channelKey, ArrayList<String> states, int controllerMode) {

        // Titles every command the ChannelCommandsManager holds for this channel from the states
        // list. OutOff and InInactive commands take states[1] when there are at least two states;
        // all others take states[0]. An empty states list with any command present throws
        // IndexOutOfBoundsException.
        Map<String, String> commandsTitles = new HashMap<>();

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerKey, channelKey);

        for(ChannelCommand_v2 command: commands){
            int stateNumber = 0;
            // Example: states [On, Off] give an OutOff command the title Off and an OutOn command
            // the title On; with states [On], both get On.
            if(states.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive)){
                stateNumber = 1;
            }
            commandsTitles.put(command.getKey(), states.get(stateNumber));
        }

        return commandsTitles;
    }

    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) { return new HashSet<>(); }

    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) { return new HashSet<>(); }

    /**
     * The mode is ignored. Returns every activated UI number from the first RF to the last IR
     * channel, in ascending order.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params){

        LinkedHashSet<Integer> channelNumbersOfController = new LinkedHashSet<>();

        for(int chNumb = UI_CHANNEL_NUMBER_RF_FIRST; chNumb <= UI_CHANNEL_NUMBER_IR_LAST; chNumb++){
            if(isChannelActivated(params, chNumb)){
                channelNumbersOfController.add(chNumb);
            }
        }

        return channelNumbersOfController;
    }

    /**
     * Same 0 to 63 list as getChannelsNumbersOfStatistics; the arguments are not used.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        for(int i = 0; i < COUNT_OF_CHANNELS; i++){
            channelsNumbers.add(i);
        }

        return channelsNumbers;
    }

    /**
     * Output-type, non-virtual channels in the collection's order. Activation is not checked here,
     * unlike in getOutChannelsNumbersByMode.
     */
    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels){

        LinkedHashSet<Integer> controlChannelsNumbers = new LinkedHashSet<>();

        for(Channel channel: channels){
            if(ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !isVirtualChannel(channel.getNumber())){

                controlChannelsNumbers.add(channel.getNumber());
            }
        }

        return controlChannelsNumbers;
    }

    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params){
        LinkedHashSet<Integer> channelNumbersOfController = new LinkedHashSet<>();

        Collection<Channel> channelsV2_set;
        // Copying into a LinkedHashSet drops duplicate channels. If the copy throws, for instance
        // on a null collection, the error is logged and the loop runs over an empty set, giving an
        // empty result.
        try {
            channelsV2_set = new LinkedHashSet<>(channels);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + e);
            channelsV2_set = new HashSet<>();
        }

        for(Channel channel: channelsV2_set) {

            // A channel must be activated in the parameters and also be an output by
            // isOutChannel(Collection, int): the stored type for RF, a fixed position for IR.
            if(isChannelActivated(params, channel.getNumber()) && isOutChannel(channelsV2_set, channel.getNumber())) {
                channelNumbersOfController.add(channel.getNumber());
            }
        }

        return channelNumbersOfController;
    }

    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode){
        return new LinkedHashSet<>();
    }

    /**
     * Command values are not spread over channels for this controller, so the map is always empty.
     */
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue){

        Map<Integer, Integer> channelsValues = new HashMap<>();

        return channelsValues;
    }

    /**
     * Always ControllersParametersHelper.VALUE_UNDEFINED, whatever the arguments.
     */
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue){

        int paramValue = ControllersParametersHelper.VALUE_UNDEFINED;

        return paramValue;
    }

    //*********************************************************************************************************************************************
    // states
    //*********************************************************************************************************************************************

    public LinkedHashSet<String> getStatesOfAllModes() {

        // No controller-level states: this and getStatesByMode always return empty sets.
        LinkedHashSet<String> allStates = new LinkedHashSet<>();

        return allStates;
    }

    public LinkedHashSet<String> getStatesByMode(int controllerMode) {

        LinkedHashSet<String> states = new LinkedHashSet<>();

        return states;
    }

    /**
     * The channel mode is ignored and the call forwarded.
     */
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {

        LinkedHashSet<String> statesKeys = new LinkedHashSet<>();

        // A channel number not found in channels gives an empty set.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if(channel == null){
            return statesKeys;
        }

        // The flag test comes before the input test here, so a flag gets OutOn and OutOff whatever
        // its channel type.
        if(ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber)){
            statesKeys.add(ChannelState.OutOn.getKey());
        }else if(VirtualChannelsHelper.isFlagByNumber(channelNumber)){
            statesKeys.add(ChannelState.OutOn.getKey());
            statesKeys.add(ChannelState.OutOff.getKey());
        }else if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            statesKeys.add(ChannelState.InActive.getKey());
            statesKeys.add(ChannelState.InInactive.getKey());
        }

        return statesKeys;
    }

    /**
     * Modes, channel modes and parameter modes are always empty sets.
     */
    public Set<Byte> getModes(){

        Set<Byte> modes = new HashSet<>();

        return modes;
    }

    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {

        LinkedHashSet<Byte> modes = new LinkedHashSet<>();

        return modes;
    }

    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue){

        // OutOn and InActive map to CHANNEL_VALUE_ACTIVE (1), OutOff and InInactive to 0, and any
        // other key to Integer.MIN_VALUE. A null key throws, since equals is called on it.
        if(commandKey.equals(ChannelCommandType.OutOn.toString()) || commandKey.equals(ChannelCommandType.InActive.toString())){ return GateRfIrFeHelper.CHANNEL_VALUE_ACTIVE; }

        if(commandKey.equals(ChannelCommandType.OutOff.toString()) || commandKey.equals(ChannelCommandType.InInactive.toString())){ return 0; }

        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue){
        return Integer.MIN_VALUE;
    }

    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels){

        String commandKey = "";

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        // The channel is looked up with the number as given, before any conversion; no match
        // returns an empty key.
        if(channel == null){ return commandKey; }

        // A model number is turned into a UI number so the range tests in isInChannel work.
        channelNumber = ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber : convertChannelNumberFromModelToUi(channelNumber);

        // Inputs map 0 to InInactive and positive values to InActive; all other channels map 0 to
        // OutOff and positive values to OutOn. A negative value leaves the key empty.
        if(isInChannel(channels, channelNumber)){
            if(channelValue == 0){
                commandKey = ChannelCommandType.InInactive.toString();
            }else if(channelValue > 0){
                commandKey = ChannelCommandType.InActive.toString();
            }
        }else{
            if(channelValue == 0) {
                commandKey = ChannelCommandType.OutOff.toString();
            }else if(channelValue > 0){
                commandKey = ChannelCommandType.OutOn.toString();
            }
        }

        return commandKey;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel){

        // Input channels return an empty key. The channel must not be null, since its type is read
        // first.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())){
            return "";
        }

        // единственная команда переключает выход в противоположное состояние
        if(ChannelsHelper.getChannelValueAsInteger(channel) == 0){
            return ChannelCommandType.OutOn.toString();
        }

        return ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params){

        ArrayList<String> speechTags = new ArrayList<>();

        for(Integer chNumb: channelsValues.keySet()){

            int channelNumber = chNumb;
            // A null value in the map would throw here on intValue().
            int chValue = channelsValues.get(channelNumber).intValue();

            // Value 0 picks the off-tag parameter and a positive value the on-tag parameter; a
            // negative value leaves Integer.MIN_VALUE as the number. Only titles of parameters
            // actually found are added, so a channel without a stored tag adds nothing.
            int paramNumber = Integer.MIN_VALUE;

            if(chValue == 0){
                paramNumber = getNumberSpeechTagParamCommandOff(channelNumber);
            }else if(chValue > 0){
                paramNumber = getNumberSpeechTagParamCommandOn(channelNumber);
            }

            ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(paramNumber, params);

            if(curParam != null){
                speechTags.add(curParam.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Keys of activated output channels, built per channel by
     * UniversalKeyHelper_ControllerIdentifier; controllerMode is not used. The trigger counterpart
     * below always returns an empty set.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller){

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        for(Channel channel: channels){
            if(isChannelActivated(params, channel.getNumber()) && isOutChannel(channels, channel.getNumber())){
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller){
        return new LinkedHashSet<>();
    }

    //*********************************************************************************************************************************************
    // help controller
    //*********************************************************************************************************************************************

    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        // Parameter and channel modes are not used by this controller; both getters return -1.
        return -1;
    }

    public byte getChannelMode(NetworkDevice controller, Channel channel){
        return -1;
    }

    public boolean isValueOfControllerHasTextTypeForInputByUser(byte mode) { return true; }

    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        // Parameter value conversions are not defined here: they return an empty string or
        // Integer.MIN_VALUE.
        return "";
    }

    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue) {
        return "";
    }

    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getParamMea(byte mode, int numberParam) { return ""; }

    public int getMaxCountOfChannelsGroupIr(){
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_IR;
    }

    public int getMaxCountOfChannelsGroupRf(){
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){ return -128; }

    public String getTitleOfParamMask(int controllerMode, int paramNumber){ return ""; }

    public StatisticHelper getStatisticHelper(){ return mStatisticHelper; }

    //*********************************************************************************************************************************************
    // params
    //*********************************************************************************************************************************************

    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers(){
        return new ArrayList<>();
    }

    //*********************************************************************************************************************************************
    // channels
    //*********************************************************************************************************************************************

    public boolean isInChannel(Collection<Channel> channels, int channelNumber){

        // Virtual channels are neither inputs nor outputs. RF direction comes from the stored
        // channel type and IR direction from the number's position; numbers in neither range
        // return false.
        if(isVirtualChannel(channelNumber)){
            return false;
        }

        if(isRfChannel(channelNumber)){
            return isInChannel_Rf(channels, channelNumber);
        }

        if(isIrChannel(channelNumber)){
            return isInChannel_Ir(channelNumber);
        }

        return false;
    }

    public boolean isOutChannel(Collection<Channel> channels, int channelNumber){

        // Mirror of isInChannel: a stored output type for RF, or one of the first 24 IR numbers
        // for IR.
        if(isVirtualChannel(channelNumber)){
            return false;
        }

        if(isRfChannel(channelNumber)){
            return isOutChannel_Rf(channels, channelNumber);
        }

        if(isIrChannel(channelNumber)){
            return isOutChannel_Ir(channelNumber);
        }

        return false;
    }

    /**
     * Changes the type of the matching Channel object in the controller's channel collection; a
     * missing channel is ignored.
     */
    public void setChannelAsOut(Controller controller, int uiChNumb){
        setChannelType(controller, uiChNumb, BIT_OUT_CHANNEL);
    }

    public void setChannelAsIn(Controller controller, int uiChNumb){
        setChannelType(controller, uiChNumb, BIT_IN_CHANNEL);
    }

    private void setChannelType(Controller controller, int uiChNumb, int val) { // BIT_IN_CHANNEL or BIT_OUT_CHANNEL

        Collection<Channel> chantsV2 = controller.getChannels();
        setChannelType(chantsV2, uiChNumb, val);
    }

    private void setChannelAsIn(Collection<Channel> chantsV2, int uiChNumb){
        setChannelType(chantsV2, uiChNumb, BIT_IN_CHANNEL);
    }

    private void setChannelAsOut(Collection<Channel> chantsV2, int uiChNumb){
        setChannelType(chantsV2, uiChNumb, BIT_OUT_CHANNEL);
    }

    private void setChannelType(Collection<Channel> chantsV2, int uiChNumb, int val){

        Channel channel = ChannelsHelper.getChannelByNumb(chantsV2, uiChNumb);

        if(channel == null){ return; }

        // Any value other than BIT_IN_CHANNEL is treated as output.
        if(val == BIT_IN_CHANNEL){
            ChannelsHelper.setChannelAsIn(channel);
        }else{
            ChannelsHelper.setChannelAsOut(channel);
        }
    }

    /**
     * Clears the channel's bit in its added parameter and leaves activation untouched.
     */
    public void setChannelAsNotAdded(Collection<ControllersParameter> paramsOfController, int uiChNumb){
        setChannelAddedUnadded(paramsOfController, uiChNumb, BIT_ADDED_FALSE);
    }

    private void setChannelAsAdded(Collection<ControllersParameter> paramsOfController, int uiChNumb){
        setChannelAddedUnadded(paramsOfController, uiChNumb, BIT_ADDED_TRUE);
    }

    private void setChannelAddedUnadded(Collection<ControllersParameter> paramsOfController, int uiChNumb, int val) { // BIT_ADDED_TRUE or BIT_ADDED_FALSE

        int paramNumb = getParamNumberChannelAddedByChannelNumber(uiChNumb);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, paramsOfController);

        if(param == null){
            return;
        }

        // Only this one bit of parameter -1 or -4 is rewritten, so the other 31 channels keep
        // their flags. An absent parameter leaves everything unchanged.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        param.setValue(HexHelper.setBitValue(param.getValue(), bitNumber, val));
    }

    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> paramsOfController, ChannelsGroup group){

        // Marks every channel of the group as added; their activation bits are not touched.
        for(ChannelData chData: group.channels){
            int chNumb = chData.channelNumber;
            setChannelAddedUnadded(paramsOfController, chNumb, BIT_ADDED_TRUE);
        }
    }

    /**
     * CHANNEL_VALUE_ACTIVE is 1, the same as BIT_ACTIVATED_TRUE, so this sets the channel's
     * activation bit.
     */
    public void setChannelAsActivated(Collection<ControllersParameter> paramsOfController, int uiChNumb){
        setChannelActivationState(paramsOfController, uiChNumb, CHANNEL_VALUE_ACTIVE);
    }

    public void setChannelAsUnactivated(Collection<ControllersParameter> paramsOfController, int uiChNumb){
        setChannelActivationState(paramsOfController, uiChNumb, BIT_ACTIVATED_FALSE);
    }

    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> paramsOfController){
        // Clears activation for all 64 UI numbers, one bit at a time across parameters 1 to 4;
        // missing parameters are skipped.
        for(int uiChNumb = UI_CHANNEL_NUMBER_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_LAST; uiChNumb++){
            setChannelAsUnactivated(paramsOfController, uiChNumb);
        }
    }

    private void setChannelActivationState(Collection<ControllersParameter> paramsOfController, int uiChNumb, int val){

        int paramNumb = getParamNumberChannelActivatedByChannelNumber(uiChNumb);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumb, paramsOfController);

        // A missing activation parameter, including the Integer.MIN_VALUE number used for offsets
        // above 63, leaves everything unchanged.
        if(param == null){
            return;
        }

        // The bit is the model number % 16 inside the parameter picked from the UI offset; a
        // channel with model number 20 uses bit 4.
        int bitNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        int curParamValue = param.getValue();

        int paramValue = HexHelper.setBitValue(curParamValue, bitNumber, val);

        param.setValue(paramValue);
    }

    //*********************************************************************************************************************************************
    // params
    //*********************************************************************************************************************************************

    private int getParamNumberChannelAddedByChannelNumber(int uiChNumb){

        // Selects the added parameter by UI range; numbers outside both ranges fall back to the RF
        // parameter -1.
        if(isRfChannel(uiChNumb)){
            return PARAM_NUMB_RF_CHANNEL_ADDED;
        }

        if(isIrChannel(uiChNumb)){
            return PARAM_NUMB_IR_CHANNEL_ADDED;
        }

        return PARAM_NUMB_RF_CHANNEL_ADDED;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int uiChNumb){

        // Integer division by 16: offsets 0-15 give 0, 16-31 give 1, 32-47 give 2 and 48-63 give
        // 3. The first IR input, at offset 56, gives 3 and so parameter 4.
        int num = (uiChNumb - UI_CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        switch (num){

            case 0: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
            case 1: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;

            case 2: return PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15;
            case 3: return PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31;

            // Offsets beyond 63 give Integer.MIN_VALUE, which callers then pass to
            // getParamByNumber as the parameter number.
            default: return Integer.MIN_VALUE;
        }
    }

    //*********************************************************************************************************************************************
    // UI channels numbers, UI-info-data
    //*********************************************************************************************************************************************

    public boolean isRfChannel(int uiChNumb){
        // Inclusive range tests on UI numbers, so model numbers must be converted before they are
        // passed in.
        return uiChNumb >= UI_CHANNEL_NUMBER_RF_FIRST && uiChNumb <= UI_CHANNEL_NUMBER_RF_LAST;
    }

    public boolean isIrChannel(int uiChNumb){
        return uiChNumb >= UI_CHANNEL_NUMBER_IR_FIRST && uiChNumb <= UI_CHANNEL_NUMBER_IR_LAST;
    }

    /**
     * RF direction depends on the stored Channel type; a channel missing from the collection is
     * neither input nor output.
     */
    private boolean isOutChannel_Rf(Collection<Channel> chantsV2, int uiChNumb){
        Channel chantV2 = ChannelsHelper.getChannelByNumb(chantsV2, uiChNumb);
        return chantV2 != null && ChannelsHelper.isOutChannelByType(chantV2.getChannelType());
    }

    private boolean isInChannel_Rf(Collection<Channel> chantsV2, int uiChNumb){
        Channel chantV2 = ChannelsHelper.getChannelByNumb(chantsV2, uiChNumb);
        return chantV2 != null && ChannelsHelper.isInChannelByType(chantV2.getChannelType());
    }

    private boolean isOutChannel_Ir(int uiChNumb){
        return uiChNumb >= UI_CHANNEL_NUMBER_IR_OUT_FIRST && uiChNumb <= UI_CHANNEL_NUMBER_IR_OUT_LAST;
    }

    private boolean isInChannel_Ir(int uiChNumb){
        return uiChNumb >= UI_CHANNEL_NUMBER_IR_IN_FIRST && uiChNumb <= UI_CHANNEL_NUMBER_IR_IN_LAST;
    }

    /**
     * True only if all 32 RF added bits are set; a missing added parameter makes it false.
     */
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> paramsOfController) {

        for(int uiChNumb = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; uiChNumb <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){

                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> paramsOfController) {

        for(int uiChNumb = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_FIRST; uiChNumb <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){

                return false;
            }
        }

        return true;
    }

    /**
     * Sum of the three scans over RF, IR outputs and IR inputs, at most 32 + 24 + 8 = 64.
     */
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> paramsOfController){
        return getCountOfNotAddedChannelsRf(paramsOfController) + getCountOfNotAddedChannelsIr_Out(paramsOfController) + getCountOfNotAddedChannelsIr_In(paramsOfController);
    }

    /**
     * Counts RF channels whose added bit is clear; with the RF added parameter absent, all 32
     * count.
     */
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> paramsOfController){

        int countNotAdded = 0;

        for(int uiChNumb = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; uiChNumb <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){

                countNotAdded++;
            }
        }

        return countNotAdded;
    }

    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> paramsOfController){

        int countNotAdded = 0;

        for(int uiChNumb = UI_CHANNEL_NUMBER_IR_OUT_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_IR_OUT_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){

                countNotAdded++;
            }
        }

        return countNotAdded;
    }

    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> paramsOfController){

        int countNotAdded = 0;

        for(int uiChNumb = UI_CHANNEL_NUMBER_IR_IN_FIRST; uiChNumb <= UI_CHANNEL_NUMBER_IR_IN_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){

                countNotAdded++;
            }
        }

        return countNotAdded;
    }

    /**
     * Lists not-added UI numbers over the whole 64-channel range in ascending order.
     * ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL equals UI_CHANNEL_NUMBER_FIRST here, so this loop
     * covers the same range as the RF-to-IR loops.
     */
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> paramsOfController){

        LinkedHashSet<Integer> numbersOfNotAddedChannels = new LinkedHashSet<>();

        for(int uiChNumb = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL; uiChNumb <= UI_CHANNEL_NUMBER_LAST; uiChNumb++){

            if(!isChannelAdded(paramsOfController, uiChNumb)){
                numbersOfNotAddedChannels.add(uiChNumb);
            }
        }

        return numbersOfNotAddedChannels;
    }

    /**
     * Same walk over all 64 numbers as the added list, but testing the activation bits in
     * parameters 1 to 4.
     */
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> paramsOfController){

        LinkedHashSet<Integer> numbersOfNotActivatedChannels = new LinkedHashSet<>();

        for(int uiChNumb = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL; uiChNumb <= UI_CHANNEL_NUMBER_LAST; uiChNumb++){

            if(!isChannelActivated(paramsOfController, uiChNumb)){
                numbersOfNotActivatedChannels.add(uiChNumb);
            }
        }

        return numbersOfNotActivatedChannels;
    }

    /**
     * Complement of getNumbersOfNotActivatedChannels over the same range.
     */
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> paramsOfController){

        LinkedHashSet<Integer> numbersOfActivatedChannels = new LinkedHashSet<>();

        for(int uiChNumb = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL; uiChNumb <= UI_CHANNEL_NUMBER_LAST; uiChNumb++){

            if(isChannelActivated(paramsOfController, uiChNumb)){
                numbersOfActivatedChannels.add(uiChNumb);
            }
        }

        return numbersOfActivatedChannels;
    }

    //*********************************************************************************************************************************************
    // UI channel numbers, params, names of params, names of channels
    //*********************************************************************************************************************************************

    public int getNumberOfParamForChannelName(int uiChNumb){

        int modelChannelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb);

        // RF numbers use -10 minus the model number. Any other number takes the IR formula, -300
        // minus its distance in model numbers from the first IR channel, so the first IR channel
        // gives -300 and the tenth gives -309.
        if(isRfChannel(uiChNumb)){
            return (PARAM_NUMB_RF_CHANNEL_NAME_START_INDEX - modelChannelNumb);
        } else{
            // номера ИК каналов отсчитываются от первого ИК канала
            return (PARAM_NUMB_IR_CHANNEL_NAME_START_INDEX - modelChannelNumb + ChannelsHelper.convertUiChannelNumberToModelChannelNumber(UI_CHANNEL_NUMBER_IR_FIRST));
        }
    }

    /**
     * A parameter number is a name parameter if it falls in -10..-41 (RF) or -300..-331 (IR).
     */
    public boolean isParamNumberChannelName(int paramNumb) {
        return isParamNumberChannelName_Rf(paramNumb) || isParamNumberChannelName_Ir(paramNumb);
    }

    private boolean isParamNumberChannelName_Rf(int paramNumb) {

        final int minNumberChannelNameParam = PARAM_NUMB_RF_CHANNEL_NAME_START_INDEX;
        final int maxNumberChannelNameParam = PARAM_NUMB_RF_CHANNEL_NAME_START_INDEX - COUNT_OF_CHANNELS_RF + 1;

        return paramNumb <= minNumberChannelNameParam && paramNumb >= maxNumberChannelNameParam;
    }

    private boolean isParamNumberChannelName_Ir(int paramNumb) {

        final int minNumberChannelNameParam = PARAM_NUMB_IR_CHANNEL_NAME_START_INDEX;
        final int maxNumberChannelNameParam = PARAM_NUMB_IR_CHANNEL_NAME_START_INDEX - COUNT_OF_CHANNELS_IR + 1;

        return paramNumb <= minNumberChannelNameParam && paramNumb >= maxNumberChannelNameParam;
    }

    /**
     * Inverts getNumberOfParamForChannelName; numbers outside both name ranges give
     * ChannelsHelper.CHANNEL_NUMBER_UNDEFINED. For example, -15 is an RF name and gives the UI
     * number of model channel 5.
     */
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumb){

        if(isParamNumberChannelName_Rf(paramNumb)){
            return getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumb);
        }

        if(isParamNumberChannelName_Ir(paramNumb)){
            return getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumb);
        }

        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumb){
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_RF_CHANNEL_NAME_START_INDEX - paramNumb);
    }

    /**
     * Adds back the model number of the first IR channel, so -300 becomes that model number before
     * it is converted to a UI number.
     */
    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumb){
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_IR_CHANNEL_NAME_START_INDEX - paramNumb + ChannelsHelper.convertUiChannelNumberToModelChannelNumber(UI_CHANNEL_NUMBER_IR_FIRST));
    }

    /**
     * numberCh is a UI number; it is converted to a model number m before computing -101 - 2m for
     * the on tag, or -102 - 2m for the off tag below.
     */
    public int getNumberSpeechTagParamCommandOn(int numberCh) {
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - (ChannelsHelper.convertUiChannelNumberToModelChannelNumber(numberCh)* COUNT_SPEECH_TAGS_OF_EACH_CHANNEL);
    }

    public int getNumberSpeechTagParamCommandOff(int numberCh) {
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - (ChannelsHelper.convertUiChannelNumberToModelChannelNumber(numberCh)* COUNT_SPEECH_TAGS_OF_EACH_CHANNEL) - 1;
    }

    /**
     * The speech tag text is the title of the tag parameter; a missing parameter yields an empty
     * string.
     */
    public String getSpeechTagOn(Collection<ControllersParameter> paramsOfController, int channelNumber) {

        final int paramNumber = getNumberSpeechTagParamCommandOn(channelNumber);
        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(paramNumber, paramsOfController);
        return curParam == null ? "" : curParam.getTitle();
    }

    public String getSpeechTagOff(Collection<ControllersParameter> paramsOfController, int channelNumber) {

        final int paramNumber = getNumberSpeechTagParamCommandOff(channelNumber);
        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(paramNumber, paramsOfController);
        return curParam == null ? "" : curParam.getTitle();
    }

    //*********************************************************************************************************************************************
    // UI channel numbers, params, names of params, names of groups
    //*********************************************************************************************************************************************

    public void addChannelsGroup(Collection<ControllersParameter> paramsOfController, ChannelsGroup group){

        // Marks the group's channels as added, then appends its key to the stored group order;
        // activation is left to the caller.
        setChannelsOfGroupAsAdded(paramsOfController, group);
        addKeyOfChannelsGroup(paramsOfController, group.key);
    }

    private void addKeyOfChannelsGroup(Collection<ControllersParameter> paramsOfController, String groupKey){

        // add group key to param "groups order"

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, paramsOfController);

        if(param == null){
            return;
        }

        // обновляем значение параметра - добавляем ключ группы каналов (если надо добавляем разделитель)
        String groupsOrder = param.getTitle();
        // The divider goes only between keys: an empty order plus key A gives A, and then adding B
        // gives A, divider, B. The key is appended even if it is already present.
        String divider = !groupsOrder.equals("") ? DIVIDER_GROUPS_KEYS : "";
        param.setTitle(groupsOrder.concat(divider).concat(groupKey));
    }

    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> paramsOfController, String groupKey){

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, paramsOfController);

        if(param == null){
            return;
        }

        // обновляем значение параметра - удаляем ключ группы каналов
        String groupsOrder = param.getTitle();

        // Three replacements remove the key together with its following divider, with its
        // preceding divider, and on its own. Order A`~`B`~`C without B becomes A`~`C; without C it
        // becomes A`~`B.
        groupsOrder = groupsOrder.replace(groupKey + DIVIDER_GROUPS_KEYS, "");
        groupsOrder = groupsOrder.replace(DIVIDER_GROUPS_KEYS + groupKey, "");
        groupsOrder = groupsOrder.replace(groupKey, "");

        param.setTitle(groupsOrder);

        // If the key text can still be found, the removal runs again until
        // isGroupInParamGroupsOrder reports it gone.
        if(isGroupInParamGroupsOrder(groupKey, param)){
            removeKeyOfChannelsGroup(paramsOfController, groupKey);
        }
    }

    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> paramsOfController, ChannelsGroup group){

        // Clears the added and activation bits of every channel in the group, then drops the
        // group's key from the stored order.
        setChannelsOfGroupAsNotAdded(paramsOfController, group);
        setChannelsOfGroupAsUnactivated(paramsOfController, group);
        removeKeyOfChannelsGroup(paramsOfController, group.key);
    }

    public void swapChannelsGroups(Controller controller, int index1, int index2){

        // StringHelper.swapSubstrings receives the whole order text, the divider and the two
        // indexes. A missing order parameter leaves everything as is.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());

        if(param == null){
            return;
        }

        // обновляем значение параметра - меняем местами ключи групп каналов
        String groupsOrder = param.getTitle();

        param.setTitle(StringHelper.swapSubstrings(groupsOrder, DIVIDER_GROUPS_KEYS, index1, index2));
    }

    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> paramsOfController, ArrayList<String> groupsKeys){

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, paramsOfController);

        if(param == null){
            return groupsKeys;
        }

        // Keys found in the stored order come first, in stored order; keys not stored follow in
        // their input order. Stored order B, A with input [A, C, B] gives [B, A, C]. Without an
        // order parameter, the input list itself is returned.
        ArrayList<String> sortedGroupsKeys = new ArrayList<>();

        for(String curGroupKey: getKeysOfChannelsGroupsFromParamGroupsOrder(param)){
            if(groupsKeys.contains(curGroupKey)){
                sortedGroupsKeys.add(curGroupKey);
            }
        }

        ArrayList<String> newGroupsKeys = new ArrayList<>(groupsKeys);
        newGroupsKeys.removeAll(sortedGroupsKeys);
        sortedGroupsKeys.addAll(newGroupsKeys);

        return sortedGroupsKeys;
    }

    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups){

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());

        if(param == null){
            return false;
        }

        // Three passes run in this order: drop keys stored more than once, drop keys of groups
        // that no longer exist, then append keys of groups not yet stored. A key stored twice is
        // removed completely first and, if its group still exists, the last pass appends it once
        // at the end.
        boolean removedMultiplyKeys = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(), param);
        boolean removedNotExistKeys = removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), param, groups);
        boolean addedKeys = addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), param, groups);

        boolean changed = removedMultiplyKeys || removedNotExistKeys || addedKeys;

        // A log line is written only when one of the passes changed the order.
        if(changed){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyChannelsGroupsOfControllersAndReturnWasChanged() controller = " + controller.getAlias() + ", identifier = " + controller.getIdentifier() + ", changed = TRUE");
        }

        return changed;
    }

    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> paramsOfController, ControllersParameter param){

        // The key list is split once, before the loop. A key found more than once in the title has
        // all its occurrences removed, so a later copy of the same key in the array is no longer
        // counted more than once. Empty pieces, as from an empty title, are ignored.
        String[] groupsKeys = getKeysOfChannelsGroupsFromParamGroupsOrder(param);

        boolean changed = false;

        for(String curGroupKey: groupsKeys){
            if(!curGroupKey.equals("") && StringHelper.getCountMatches(param.getTitle(), curGroupKey) > 1){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfGroupsMultiplyExistInParamGroupsOrder() call removeKeyOfChannelsGroup() curGroupKey = " + curGroupKey + ", paramGroupsOrder = " + param.getTitle() + ", set changed == TRUE");
                removeKeyOfChannelsGroup(paramsOfController, curGroupKey);
                changed = true;
            }
        }

        return changed;
    }

    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> paramsOfController, ControllersParameter param, Collection<ChannelsGroup> groups){

        String[] groupsKeys = getKeysOfChannelsGroupsFromParamGroupsOrder(param);

        boolean changed = false;

        for(String curKeyOfPrevGroup: groupsKeys){
            // A stored key with no matching group in groups is removed; empty pieces are skipped.
            if(!curKeyOfPrevGroup.equals("") && ChannelsGroupHelper.getGroupByKey(groups, curKeyOfPrevGroup) == null){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeKeysOfNotExistGroupsInParamGroupsOrder() call removeKeyOfChannelsGroup() curKeyOfPrevGroup = " + curKeyOfPrevGroup + ", paramGroupsOrder = " + param.getTitle() + ", set changed == TRUE");
                removeKeyOfChannelsGroup(paramsOfController, curKeyOfPrevGroup);
                changed = true;
            }
        }

        return changed;
    }

    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> paramsOfController, ControllersParameter param, Collection<ChannelsGroup> groups){

        boolean changed = false;

        for(ChannelsGroup curGroup: groups){
            // Each group whose key text is not found in the title is appended, in the order of
            // groups.
            if(!isGroupInParamGroupsOrder(curGroup.key, param)){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addKeysOfNotExistGroupsInParamGroupsOrder() call addKeyOfChannelsGroup() curGroup.key = " + curGroup.key + ", paramGroupsOrder = " + param.getTitle() + ", set changed == TRUE");
                addKeyOfChannelsGroup(paramsOfController, curGroup.key);
                changed = true;
            }
        }

        return changed;
    }

    //*********************************************************************************************************************************************
    // UI channel numbers, params, names of params, names of groups
    //*********************************************************************************************************************************************

    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> paramsOfController, ChannelsGroup group){

        for(ChannelData chData: group.channels){
            int chNumb = chData.channelNumber;
            setChannelAsNotAdded(paramsOfController, chNumb);
        }
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> paramsOfController, ChannelsGroup group){

        for(ChannelData chData: group.channels){
            int chNumb = chData.channelNumber;
            setChannelAsUnactivated(paramsOfController, chNumb);
        }
    }

    /**
     * Splits the order title on DIVIDER_GROUPS_KEYS via StringHelper.getSubstrings.
     */
    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter param){
        return StringHelper.getSubstrings(param.getTitle(), DIVIDER_GROUPS_KEYS);
    }

    //*********************************************************************************************************************************************
    // controllers channels active and added
    //*********************************************************************************************************************************************

    private static boolean isGroupInParamGroupsOrder(String curGroupKey, ControllersParameter param){
        // A substring test on the whole title; an empty key is never reported as present.
        return !curGroupKey.equals("") && param.getTitle().contains(curGroupKey);
    }

    public byte createUiInfoOfChannel(byte adressRuOrIr, Controller controller, int uiChNumb){

        // A channel that is not added gets the default -1. Otherwise the byte starts from
        // adressRuOrIr, bit 7 is cleared to mark it added, and bit 6 becomes 0 for inputs or 1 for
        // outputs. For example, adressRuOrIr 5 for an added output gives 0b01000101, which is 69.
        boolean added = isChannelAdded(controller.getParameters(), uiChNumb);

        if(!added){
            return CHANNEL_UI_INFO_DEFAULT_VALUE;
        }

        boolean in = isInChannel(controller.getChannels(), uiChNumb);

        // The byte argument is widened to int, and the final cast keeps only the low 8 bits, so
        // sign extension of a negative input does not reach the result.
        int newUiInfo = adressRuOrIr;

        newUiInfo = HexHelper.setBitValue(newUiInfo, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED);
        newUiInfo = HexHelper.setBitValue(newUiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, in ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);

        return (byte) newUiInfo;
    }

    public byte[] createGroupsData(byte[] uiInfoDatas, byte[] uiChsNumbs, byte groupId){

        // Returns a modified copy and leaves uiInfoDatas itself unchanged. Each listed UI channel
        // is converted to a model number that indexes the array, so that number must be a valid
        // index.
        byte[] newUiInfoDatas = uiInfoDatas.clone();

        for(byte uiChNumb: uiChsNumbs){

            byte mdChNumb = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb);

            // The added and direction bits are read from the original array, not from the copy.
            int uiInfoData = uiInfoDatas[mdChNumb];

            int valAdd = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfoData);
            int valInOut = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoData);

            int newUiInfo;

            // A negative groupId resets the channel's byte to the default -1, discarding its added
            // and direction bits. Otherwise the group id is the base and bits 7 and 6 are copied
            // back onto it: an original byte of -1 and groupId 3 give 0b11000011, stored as -61.
            if(groupId < 0){
                newUiInfo = CHANNEL_UI_INFO_DEFAULT_VALUE;
            }else{
                // номер группы с сохранёнными битами "добавлен" и "вход/выход"
                newUiInfo = groupId;

                newUiInfo = HexHelper.setBitValue(newUiInfo, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, valAdd);
                newUiInfo = HexHelper.setBitValue(newUiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, valInOut);
            }

            newUiInfoDatas[mdChNumb] = (byte) newUiInfo;
        }

        return newUiInfoDatas;
    }

    /**
     * Group-id field of the ui-info byte, the counterpart of the value createGroupsData writes
     * below bit 6.
     */
    public byte getGroupIdFromUiChannelData(byte uiInfoData) {
        return (byte) HexHelper.getBitsAsInteger(uiInfoData, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER, CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    /**
     * Bit 7 equal to 0 means added, so the default -1 reads as not added.
     */
    public boolean getIsAddedFromUiChannelData(byte uiInfoData){
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfoData) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    /**
     * Bit 6: 0 means input and 1 output, as written by createUiInfoOfChannel.
     */
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfoData){
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoData) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfoData){
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoData) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    /**
     * All 64 model channels are reported as unsigned, whatever the mode.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        Map<Integer, Boolean> channelsNumbers = new HashMap<>();

        for(int i = 0; i < GateRfIrFeHelper.COUNT_OF_CHANNELS; i++){
            channelsNumbers.put(i, false);
        }

        return channelsNumbers;
    }

    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> paramsOfController) {

        boolean anyChannelAdded = false;

        // Walks all 64 UI numbers. Added bits are only set, never cleared, so channels that are
        // added but not activated stay added. Returns true if at least one bit was set.
        for(int uiChNumb = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL; uiChNumb <= UI_CHANNEL_NUMBER_LAST; uiChNumb++){

            // если канал активирован, но не добавлен, то устанавливаем канал как добавленный
            if(isChannelActivated(paramsOfController, uiChNumb) && !isChannelAdded(paramsOfController, uiChNumb)){
                setChannelAsAdded(paramsOfController, uiChNumb);
                anyChannelAdded = true;
            }
        }

        return anyChannelAdded;
    }

    /**
     * The display type lives in parameter PARAM_NUMB_VISUAL_TYPE and is interpreted by RfIrHelper.
     */
    public RfIrHelper getRfIrHelper(){ return mRfIrHelper; }

    public boolean isVisualTypeList(Collection<ControllersParameter> paramsOfController){
        return mRfIrHelper.isVisualTypeList(paramsOfController);
    }

    public boolean isVisualTypeGrid(Collection<ControllersParameter> paramsOfController){
        return mRfIrHelper.isVisualTypeGrid(paramsOfController);
    }

    @Override
    public ArrayList<ControllerPort> getPorts(){
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper(){ return mPortHelper; }

    /**
     * Channels are discrete, so values go through ChannelsHelper's discrete converters in both
     * directions; the mode and channel number are not used.
     */
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params){
        return mRfIrHelper.getParamVisualType(params);
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, final ArrayList<Integer> channelsValues){
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber){
        return false;
    }

    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> chantsV2, int chNumb, boolean in) {

        // IR channels are skipped because their direction is fixed by position; only RF channel
        // types are changed here.
        if(isIrChannel(chNumb)){ return; }

        if(in){
            setChannelAsIn(chantsV2, chNumb);
        }else{
            setChannelAsOut(chantsV2, chNumb);
        }
    }

    //*********************************************************************************************************************************************
    // statistics
    //*********************************************************************************************************************************************

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands){

        // Builds one statistics row per active output. Keys are model numbers, converted to UI
        // numbers for the checks. Null keys, inputs, values that are null or not positive,
        // channels missing from the collection and channels that are not activated are all
        // skipped.
        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        for(Integer mdChNumb: channelsValues.keySet()){

            if(mdChNumb == null){
                continue;
            }

            int uiChNumb = convertChannelNumberFromModelToUi(mdChNumb);

            if(!isOutChannel(channels, uiChNumb)){
                continue;
            }

            Integer chValue = channelsValues.get(mdChNumb);

            if(chValue == null || chValue <= 0){
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, uiChNumb);

            if(channel == null || !isChannelActivated(controller.getParameters(), uiChNumb)){
                continue;
            }

            // Takes the command set stored under the channel's key for this mode and finds the
            // command whose key getCommandKeyByChannelValue derives from the value; for a positive
            // output value that is OutOn. A missing command gives an empty alias.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, uiChNumb, chValue, channels));

            String commandAlias = command == null ? "" : command.getAlias();
            String channelLabel = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);

            // The row keeps the model number, not the UI number.
            entities.add(new StatisticsEntityDataUi(channelLabel, commandAlias, "", mdChNumb));
        }

        return entities;
    }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands){

        ArrayList<StatisticsEntityDataUi> entities = new ArrayList<>();

        // Input counterpart reading a SparseIntArray whose keys are model numbers. A positive
        // value on an activated input gives a row whose command key is InActive.
        for(int i = 0; i < channelsValues.size(); i++){

            int mdChNumb = channelsValues.keyAt(i);
            int uiChNumb = convertChannelNumberFromModelToUi(mdChNumb);

            if(!isInChannel(channels, uiChNumb)){
                continue;
            }

            int chValue = channelsValues.get(mdChNumb);

            if(chValue <= 0){
                continue;
            }

            Channel channel = ChannelsHelper.getChannelByNumb(channels, uiChNumb);

            if(channel == null || !isChannelActivated(controller.getParameters(), uiChNumb)){
                continue;
            }

            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(
                    commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode)),
                    getCommandKeyByChannelValue(mode, uiChNumb, chValue, channels));

            String commandAlias = command == null ? "" : command.getAlias();
            String channelLabel = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);

            entities.add(new StatisticsEntityDataUi(channelLabel, commandAlias, "", mdChNumb));
        }

        return entities;
    }

    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data){

        // Builds a new StatisticsParsedData with each block converted, in the same order; the
        // input data object is not changed.
        StatisticsParsedData newData = new StatisticsParsedData();

        for(StatisticsParsedBlock parsedBlock: data.parsedBlocks){
            StatisticsParsedBlock newParsedBlock = convertStatisticsBlock(parsedBlock);
            newData.parsedBlocks.add(newParsedBlock);
        }

        return newData;
    }

    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock block){

        StatisticsParsedBlock newParsedBlock = new StatisticsParsedBlock();

        // timestamp, paramsValues and addParams are the same objects as in the source block; only
        // channelsValues is replaced.
        newParsedBlock.timestamp = block.timestamp;
        newParsedBlock.channelsValues = convertStatisticsChannelsValues(block.channelsValues);
        newParsedBlock.paramsValues = block.paramsValues;
        newParsedBlock.addParams = block.addParams;

        return newParsedBlock;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues){

        // The list index is treated as the model channel number, so indexes 0 to 3 must hold the
        // packed RF and IR words.
        LinkedHashMap<Integer, Integer> channelsValuesByNumbers = new LinkedHashMap<>();
        for(int chNumb = 0; chNumb < channelsValues.size(); chNumb++){
            channelsValuesByNumbers.put(chNumb, channelsValues.get(chNumb));
        }

        // The mode argument -1 does not affect the conversion.
        LinkedHashMap<Integer, Integer> uiChannelsValuesWithUndefinedMinus1 = convertChannelsValuesFromModelForUi(-1, channelsValuesByNumbers);

        // The output always has 64 entries in UI order, from the first RF to the last IR number. A
        // position with no converted value becomes -1, as all 32 RF positions do when either RF
        // word is missing.
        ArrayList<Integer> uiChannelsValues = new ArrayList<>();
        for(int chNumb = UI_CHANNEL_NUMBER_RF_FIRST; chNumb <= UI_CHANNEL_NUMBER_IR_LAST; chNumb++){
            Integer value = uiChannelsValuesWithUndefinedMinus1.get(chNumb);
            uiChannelsValues.add(value == null ? -1 : value);
        }

        return uiChannelsValues;
    }

    //*********************************************************************************************************************************************
    // params/channels ui/model
    //*********************************************************************************************************************************************

    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues){

        // RF values come from model channels 0 and 1, IR values from 2 and 3; other entries, such
        // as temperature channel 4, are not copied. A missing word leaves its half of the result
        // empty.
        LinkedHashMap<Integer, Integer> uiChannelsValues = new LinkedHashMap<>();

        uiChannelsValues.putAll(convertChannelsValuesFromModelForUi_Rf(channelsValues));
        uiChannelsValues.putAll(convertChannelsValuesFromModelForUi_Ir(channelsValues));

        return uiChannelsValues;
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> channelsValues){
        return convertChannelsValuesFromModelForUi(channelsValues.get(CH_NUMBER_VALUES_RF_0_15), channelsValues.get(CH_NUMBER_VALUES_RF_16_31), UI_CHANNEL_NUMBER_RF_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Ir(Map<Integer, Integer> channelsValues){
        return convertChannelsValuesFromModelForUi(channelsValues.get(CH_NUMBER_VALUES_IR_0_15), channelsValues.get(CH_NUMBER_VALUES_IR_16_31), UI_CHANNEL_NUMBER_IR_FIRST);
    }

    // значения 32 каналов упакованы побитно в два 16-битных значения
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh_0_15, Integer valuesCh_16_31, int firstUiChNumb){

        // Both words are needed; if either is null, the call is logged and an empty map returned.
        if(valuesCh_0_15 == null || valuesCh_16_31 == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = " + valuesCh_0_15 + ", valuesCh_16_31 = " + valuesCh_16_31);
            return new LinkedHashMap<>();
        }

        LinkedHashMap<Integer, Integer> uiChannelsValues = new LinkedHashMap<>();

        byte[] bytesCh_0_15 = Converter.intToByteArray_2(valuesCh_0_15, true);
        byte[] bytesCh_16_31 = Converter.intToByteArray_2(valuesCh_16_31, true);

        // The byte order is bytes 0 and 1 of the low word, then bytes 0 and 1 of the high word.
        // The flag passed to Converter.intToByteArray_2 decides which byte of each word is byte 0.
        byte[] valuesBytes = {bytesCh_0_15[0], bytesCh_0_15[1], bytesCh_16_31[0], bytesCh_16_31[1]};

        int uiChNumb = firstUiChNumb;

        // Bits 0 to 7 of each byte go to consecutive UI numbers, so 4 bytes of 8 bits fill 32
        // entries starting at firstUiChNumb, each 0 or 1. Bit 3 of the third byte lands at
        // firstUiChNumb + 19.
        for(byte curByte: valuesBytes){
            for(int bitNumber = 0; bitNumber < 8; bitNumber++){
                uiChannelsValues.put(uiChNumb, HexHelper.getBit(bitNumber, curByte));
                uiChNumb++;
            }
        }

        return uiChannelsValues;
    }

    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues){
        // Parameter values need no conversion; a copy of the map is returned.
        return new LinkedHashMap<>(paramsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues){

        LinkedHashMap<Integer, Integer> modelChannelsValues = new LinkedHashMap<>();

        // Only the keys are converted, from UI to model numbers; values pass through, so nothing
        // is packed back into bit words here.
        for(Integer uiChNumb: channelsValues.keySet()){
            modelChannelsValues.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb), channelsValues.get(uiChNumb));
        }

        return modelChannelsValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues){
        return new HashMap<>(paramsValues);
    }

    /**
     * Received values are copied unchanged and keep their model-number keys; unpacking into UI
     * numbers happens in convertChannelsValuesFromModelForUi.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues){
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues){

        LinkedHashMap<Integer, Integer> modelChannelsValues = new LinkedHashMap<>();

        // Same rekeying as convertChannelsValuesFromUiForModel: UI numbers become model numbers
        // and values are unchanged.
        for(Integer uiChNumb: channelsValues.keySet()){
            modelChannelsValues.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChNumb), channelsValues.get(uiChNumb));
        }

        return modelChannelsValues;
    }

    //*********************************************************************************************************************************************
    // helper sensors
    //*********************************************************************************************************************************************

    @Override
    public LinkedHashMap<Integer, Integer> getSensorsIndexesByChannelsNumbers(){

        LinkedHashMap<Integer, Integer> indexesByChantsNumbers = new LinkedHashMap<>();

        // Model channel CH_NUMBER_TEMPERATURE is mapped to sensor index 1.
        indexesByChantsNumbers.put(CH_NUMBER_TEMPERATURE, 1);

        return indexesByChantsNumbers;
    }

    @Override
    public LinkedHashMap<String, Byte> getSensorsTypes() {
        return new LinkedHashMap<>(SENSOR_TYPES);
    }

    /**
     * The same value getChannelValueByCommandKeyAndChannelValue returns for OutOn and InActive.
     */
    public int getChannelValueActive(){
        return CHANNEL_VALUE_ACTIVE;
    }
}
