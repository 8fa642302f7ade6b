/*
 * Maps a controller with 32 RF channels, guard, alarm and GSM call/SMS channels onto the shared
 * controller-helper interface. Per-channel "added" and "activated" flags are stored as bits inside
 * controller parameters. The order of channel groups is kept as a divider-joined key list in a
 * parameter title. One eagerly created instance builds its GSM, port, RF/IR, guard and statistics
 * helpers once, and hands guard and GSM questions to them. Incoming model values pack all RF
 * states as bits into channels 0 and 1; these are expanded into one UI channel per bit and merged
 * with guard and GSM values, while outgoing values are mapped back to model channel numbers. Many
 * interface methods return fixed empty, false or Integer.MIN_VALUE answers for features this
 * controller lacks.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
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

/**
 * A single shared helper that keeps no per-controller state of its own: every change goes into the
 * ControllersParameter and Channel objects the caller passes in, which are edited in place.
 */
public class GuardGsmRf1mHelper extends ControllerHelperBase implements ControllerHelperRfIrBase
{
    private static final String TAG_LOG = "cGuardGsmRf1mHelper ";
    private static final String TAG = "1m_cGuardGsmRf1mHelper";

    private static final String DIVIDER_GROUPS_KEYS = "`~`";   //сепаратор для группировок

    /**
     * Number of RF channel bits held by each activation parameter; the two activation parameters
     * together cover the 32 RF channels, so activation bit positions are taken modulo 16.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    /**
     * The single added parameter holds one bit per RF channel, so all 32 fit in one int and added
     * bit positions are taken modulo 32.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    /**
     * Value written to an activation bit and returned for an on or active channel; off, inactive
     * and unactivated all use 0.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * Each RF channel owns two consecutive speech-tag parameters, on first and off directly below
     * it.
     */
    public static final int COUNT_SPEECH_TAGS_PER_RF_CHANNEL = 2;

    /**
     * Upper limit reported by getMaxCountOfChannelsGroupRf; IR groups report 0.
     */
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;
    /**
     * Model channels 0 and 1 carry the RF channel states packed as bits, and
     * convertChannelsValuesFromModelForUi_Rf reads exactly these two keys.
     */
    private static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    private static final int CH_NUMBER_VALUES_RF_16_31 = 1;
    /**
     * Guard and alarm state channels follow the two packed RF words; the alarm sensor channels
     * start after them at 4, the number handed to GuardHelper.
     */
    private static final int CH_NUMBER_GUARD = 2;
    private static final int CH_NUMBER_ALARM = 3;
    /**
     * The GSM call channel comes after the alarm channel plus the alarm sensor channels, whose
     * count GuardHelper derives from the 32 RF sensors. SMS and the complex virtual channel follow
     * it in consecutive numbers.
     */
    private static final int CH_NUMBER_GSM_IN_CALL = GuardHelper.getCountOfChannelsOfAlarmSensors(COUNT_OF_CHANNELS_IN_PARAM_ADDED) + CH_NUMBER_ALARM + 1;  //входящий вызов
    private static final int CH_NUMBER_GSM_IN_SMS = CH_NUMBER_GSM_IN_CALL+1; //входящее смс
    public static final int CH_NUMB_VIRTUAL = CH_NUMBER_GSM_IN_SMS+1;

    private static final int SENSORS_WIRE_COUNT = 0; //количество проводных датчиков
    private static final int SENSORS_WIRE_FIRST_CHANNEL_INDEX = COUNT_OF_CHANNELS_IN_PARAM_ADDED; //индекс первого проводного датчика
    private static final int SENSORS_RF_COUNT = COUNT_OF_CHANNELS_IN_PARAM_ADDED; //количество rf датчиков
    private static final int SENSORS_RF_FIRST_CHANNEL_INDEX = 0; //индекс первого rf датчика

    /**
     * UI range of RF channels: 32 consecutive numbers starting at the first UI channel number.
     * isRfChannel and every per-RF-channel loop use these inclusive bounds.
     */
    public static final int CHANNEL_NUMBER_RF_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST+SENSORS_RF_COUNT-1;
    /**
     * Bounds for loops over activation and added bits; they equal the RF range, so loops using
     * either pair walk the same 32 channels.
     */
    private static final int BIT_CHANNEL_NUMBER_FIRST = CHANNEL_NUMBER_RF_FIRST;
    private static final int BIT_CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_RF_LAST;

    /**
     * Positive parameter numbers come from the controller: relay mode type 0, two 16-bit
     * activation masks 1 and 2, then guard zone sensor params from 3.
     */
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    private static final int NUMB_OF_FIRST_PARAM_GUARD_ZONE_SENSORS = PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31+1;
    /**
     * The first GSM phone-number parameter follows the guard zone sensor params, whose count
     * GuardHelper derives from the 32 sensors.
     */
    private static final int NUMB_OF_FIRST_PARAM_GSM_AVAILABLE_PHONES_NUMBERS = GuardHelper.getCountOfParamsOfZonesSensors(COUNT_OF_CHANNELS_IN_PARAM_ADDED) + NUMB_OF_FIRST_PARAM_GUARD_ZONE_SENSORS;
    private static final int GSM_MAX_COUNT_PHONE_NUMBERS = 4;

    private static final int PARAM_NUMB_STATISTICS = NUMB_OF_FIRST_PARAM_GSM_AVAILABLE_PHONES_NUMBERS+1;
    /**
     * Negative parameter numbers are kept by the app: -1 added mask, -2 visibility, -3 order of
     * channel groups (held in the title), -4 visual type.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = PARAM_NUMB_RF_CHANNEL_ADDED-1;
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = PARAM_NUMB_RF_CHANNEL_VISIBILITY-1;
    public static final int PARAM_NUMB_VISUAL_TYPE = PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS-1;
    /**
     * RF speech tags run downward from -101, two per channel, so 32 channels occupy -101 to -164.
     */
    public static final int PARAM_NUMB_RF_CHANNEL_SPEECH_TAG_START_INDEX = -101;

    /**
     * Channel name parameters run from -10 down to -41, one per model channel number 0 to 31 (see
     * isParamNumberChannelName_Rf).
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;


    /**
     * Fixed speech-tag params for guard, alarm and GSM events start directly below the RF
     * speech-tag range, which ends at -164, so the two ranges do not overlap.
     */
    public static final int PARAM_NUMB_SPEECH_TAG_GUARD_ON = -165;
    public static final int PARAM_NUMB_SPEECH_TAG_GUARD_OFF = -166;
    public static final int PARAM_NUMB_SPEECH_TAG_ALARM_ON = -167;
    public static final int PARAM_NUMB_SPEECH_TAG_ALARM_OFF = -168;
    public static final int PARAM_NUMB_SPEECH_TAG_GSM_IN_CALL_ON = -169;
    public static final int PARAM_NUMB_SPEECH_TAG_GSM_IN_SMS_ON = -170;

    //bit of channel type: in = 1, out = 0
    private static final int BIT_IN_CHANNEL = 1;
    /**
     * isOutChannel(int, int) compares a controller-mode bit with this value, so a 0 bit in the
     * mode marks an out channel.
     */
    private static final int BIT_OUT_CHANNEL = 0;

    //ui info of channel
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    /**
     * UI info byte layout: bit 7 is 0 when the channel is added, bit 6 is 0 for in and 1 for out,
     * and bits 5 to 0 hold the group id.
     */
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    /**
     * -1 has every bit set, so when decoded it reads as not added, out type and group id 63;
     * isUiInfoDataOfChannelDefault compares against it.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;

    /**
     * First alarm sensor channel handed to GuardHelper, right after the alarm channel 3.
     */
    private static final int NUMBER_OF_FIRST_CHANNEL_GUARD_ALARM_SENSORS = 4;
    /**
     * Guard handles as many sensors as there are RF channels, spread over at most 4 zones.
     */
    private static final int GUARD_MAX_COUNT_SENSORS = COUNT_OF_CHANNELS_IN_PARAM_ADDED;
    private static final int GUARD_MAX_COUNT_ZONES = 4;

    //helper
    private static GuardGsmRf1mHelper instance = new GuardGsmRf1mHelper();

    /**
     * Built once in the constructor. mGsmHelper and mGuardHelper, assigned in initHelpers, are
     * fields of the base class.
     */
    private PortHelper mPortHelper;
    private RfIrHelper mRfIrHelper;
    private StatisticHelper mStatisticHelper;



    /**
     * Private, so only the eager static instance exists; every helper is built here before
     * getInstance can hand the instance out.
     */
    private GuardGsmRf1mHelper()
    {
        initHelpers();
    }
    /**
     * None of the init methods reads another helper, so their order only has to place all of them
     * before any other method runs.
     */
    private void initHelpers()
    {
        initGsmHelper();
        initPortHelper();
        initRfIfHelper();
        initGuardHelper();

        // StatisticHelper only receives the statistics parameter number.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    private void initGsmHelper()
    {
        mGsmHelper = new GsmHelper(CH_NUMBER_GSM_IN_CALL, CH_NUMBER_GSM_IN_SMS,
                GSM_MAX_COUNT_PHONE_NUMBERS,
                NUMB_OF_FIRST_PARAM_GSM_AVAILABLE_PHONES_NUMBERS);
    }
    /**
     * The controller has no ports: getPorts returns an empty list, and Integer.MIN_VALUE and 0
     * fill the remaining PortHelper arguments.
     */
    private void initPortHelper()
    {
        mPortHelper = new PortHelper(getPorts(),
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                Integer.MIN_VALUE,
                0,0,0,0);


    }
    private void initRfIfHelper()
    {
        // isVisualTypeList, isVisualTypeGrid and getParamDisplayMode read the visual type
        // parameter -4 through this helper.
        mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE,
                Integer.MIN_VALUE);
    }
    private void initGuardHelper()
    {
        // Guard receives the guard and alarm channels, 4 zones of up to 32 sensors and zone params
        // starting at 3. It also gets RF channels starting at the first UI RF channel and no wired
        // sensors, so every sensor is an RF one counted from index 0.
        mGuardHelper = new GuardHelper(CH_NUMBER_GUARD, CH_NUMBER_ALARM
                , GUARD_MAX_COUNT_ZONES
                , GUARD_MAX_COUNT_SENSORS
                , NUMBER_OF_FIRST_CHANNEL_GUARD_ALARM_SENSORS
                , NUMB_OF_FIRST_PARAM_GUARD_ZONE_SENSORS
                , CHANNEL_NUMBER_RF_FIRST
                , COUNT_OF_CHANNELS_IN_PARAM_ADDED
                , 0 //SENSORS_WIRE_COUNT
                , SENSORS_RF_FIRST_CHANNEL_INDEX
                , COUNT_OF_CHANNELS_IN_PARAM_ADDED);
    }

    public static GuardGsmRf1mHelper getInstance() {
        return instance;
    }












    //gsm
    public static boolean isPhoneNumberCorrect(String number)
    {
        // Validation is delegated to GsmHelper's static checks, so callers need no instance.
        return GsmHelper.isPhoneNumberCorrect(number);
    }
    public static boolean isSmsTextCorrect(String text)
    {
        return GsmHelper.isSmsTextCorrect(text);
    }




    //add channels
    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> params)
    {
        // Stops at the first RF channel whose added bit is clear. Returns true only when all 32
        // bits are set, and false when the added parameter is missing.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST ; i++)
        {
            if(!isChannelAdded(params, i)) return false;
        }
        return true;
    }
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        // Sums the RF, IR-out and IR-in not-added counts. Both IR methods in this class return 0,
        // so the total equals the RF count, 0 to 32.
        int addedChannelsCount = 0;
        addedChannelsCount += getCountOfNotAddedChannelsRf(params);
        addedChannelsCount += getCountOfNotAddedChannelsIr_Out(params);
        addedChannelsCount += getCountOfNotAddedChannelsIr_In(params);
        return addedChannelsCount;
    }
    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> params)
    {
        int addedChannelsCount = 0;
        // If the added parameter is missing, every RF channel counts as not added, giving 32.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST ; i++)
        {
            if(!isChannelAdded(params, i)) addedChannelsCount++;
        }
        return addedChannelsCount;
    }
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> params, int chNumb)
    {
        // All RF channels share parameter -1, and the bit is the model channel number modulo 32; a
        // missing parameter means not added.
        ControllersParameter channelAddedParam = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(chNumb), params);
        int bitNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumb) % 32;
        return channelAddedParam != null && HexHelper.getBit(bitNumb,channelAddedParam.getValue()) == 1;
    }
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // Ascending UI numbers, with the order kept by the LinkedHashSet; non-RF channels are
        // never listed.
        for (int i = BIT_CHANNEL_NUMBER_FIRST; i <= BIT_CHANNEL_NUMBER_LAST ; i++)
        {
            if(!isChannelAdded(params, i))
                result.add(i);
        }
        return result;
    }
    /**
     * Ignores chNumb: every channel maps to the single added parameter -1.
     */
    private int getParamNumberChannelAddedByChannelNumber(int chNumb)
    {
        //one "added" param for all channels
        return PARAM_NUMB_RF_CHANNEL_ADDED;
    }

    //activate channels
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i = BIT_CHANNEL_NUMBER_FIRST; i <= BIT_CHANNEL_NUMBER_LAST ; i++)
        {
            if(!isChannelActivated(params, i))
                result.add(i);
        }
        return result;
    }
    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i = BIT_CHANNEL_NUMBER_FIRST; i <= BIT_CHANNEL_NUMBER_LAST ; i++)
        {
            if(isChannelActivated(params, i))
                result.add(i);
        }
        return result;
    }

    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> params, int channelNumber)
    {
        // Non-RF channels (guard, alarm, GSM, virtual) have no activation bit and always count as
        // activated. This lets them pass the activation filters in the command, scenario and
        // statistics methods.
        if(!isRfChannel(channelNumber)) return true;
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), params);
        if(param == null) return false;
        int paramValue = param.getValue();
        // The bit is the model number modulo 16 inside the parameter chosen by the channel's
        // offset. Example: the channel at offset 20 from the first RF channel reads parameter 2 at
        // its model number modulo 16.
        int bitNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % 16;
        return HexHelper.getBit(bitNumb,paramValue) == 1;
    }


    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> params, Collection<Integer> chNumbsModel)
    {
        // A null number list or null params gives false, and an empty list also gives false. Any
        // number outside the RF range counts as activated, so it makes the result true.
        if(chNumbsModel == null || params == null) return false;
        for (int chNumb : chNumbsModel)
        {
            if(isChannelActivated(params, chNumb)) return true;
        }
        return false;
    }
    private int getParamNumberChannelActivatedByChannelNumber(int chNumb)
    {
        // Offset from the first RF channel divided by 16: offsets 0 to 15 give param 1 and 16 to
        // 31 give param 2. Java division truncates toward zero, so offsets -15 to -1 also yield 0
        // and map to param 1; any other value gives Integer.MIN_VALUE.
        int rfModuleNumber = (chNumb - BIT_CHANNEL_NUMBER_FIRST)/COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        switch (rfModuleNumber)
        {
            case 0: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
            case 1: return PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;
            default: return Integer.MIN_VALUE;
        }
    }

    // is in/out/no
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber)
    {
        // Reads the direction from the controller mode word: bit (model number modulo 16), where 0
        // means out. Virtual channels are never out here.
        if(isVirtualChannel(channelNumber)) return false;

        int bitNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % 16;
        return HexHelper.getBit(bitNumb,controllerMode) == BIT_OUT_CHANNEL;
    }
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber)
    {
        if(isVirtualChannel(channelNumber)) return false;

        // RF direction comes from the stored channel type, while guard and GSM direction come from
        // their helpers. A channel matching none of these is neither in nor out.
        if(isRfChannel(channelNumber)) return isOutChannel_Rf(channels,channelNumber);
        if(mGuardHelper.isOutGuardChannel(channelNumber)) return true;
        if(mGsmHelper.isOutGsmChannel(channelNumber)) return true;
        return false;

    }
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber)
    {
        if(isVirtualChannel(channelNumber)) return false;

        if(isRfChannel(channelNumber)) return isInChannel_Rf(channels,channelNumber);
        if(mGuardHelper.isInGuardChannel(channelNumber)) return true;
        if(mGsmHelper.isInGsmChannel(channelNumber)) return true;
        return false;
    }



    //enegry monitor
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers()
    {
        // No energy monitoring, so a new empty list is returned on each call.
        return new ArrayList<>();
    }
    //hint info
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


    //display mode
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params)
    {
        // Visual type parameter -4, looked up through RfIrHelper.
        return mRfIrHelper.getParamVisualType(params);
    }
    @Override
    public int getNumberOfComplexVirtualChannel()
    {
        // The complex virtual channel number directly follows the GSM SMS channel.
        return CH_NUMB_VIRTUAL;
    }

    //port
    @Override
    public ArrayList<ControllerPort> getPorts()
    {
        // No ports: a new empty list on each call, also used when building PortHelper.
        return new ArrayList<>();
    }
    @Override
    public PortHelper getPortHelper()
    {
        return mPortHelper;
    }


    //is rf channel
    @Override
    public boolean isRfChannel(int chNumb)
    {
        // Inclusive UI range of 32 channels, tested before any RF-specific logic runs.
        return (chNumb >= CHANNEL_NUMBER_RF_FIRST && chNumb <= CHANNEL_NUMBER_RF_LAST);
    }




    //upper functions is in / out
    private boolean isOutChannel_Rf(Collection<Channel> channels, int chNumb)
    {
        // A channel missing from the collection is neither out nor in; direction comes from the
        // channel type, not from mode bits.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
        return channel != null && ChannelsHelper.isOutChannelByType(channel.getChannelType());
    }
    private boolean isInChannel_Rf(Collection<Channel> channels, int chNumb)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);
        return channel != null && ChannelsHelper.isInChannelByType(channel.getChannelType());
    }

    private void setChannelActivationState(Collection<ControllersParameter> params, int channelNumb, int activeValue) //activeValue == 1 или 0
    {
        // A missing activation parameter leaves params unchanged. Otherwise the parameter's value
        // is rewritten in place, so callers see the change through the same collection.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumb), params);
        if(param == null) return;
        int bitNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumb) % 16;
        int newParamValue = HexHelper.setBitValue(param.getValue(), bitNumb, activeValue);
        param.setValue(newParamValue);
    }
    /**
     *
     * in/out channel
     * */
    @Override
    public void setChannelAsIn(Controller controller, int channelNumb) { setChannelType(controller, channelNumb, BIT_IN_CHANNEL);}
    @Override
    public void setChannelAsOut(Controller controller, int channelNumb)
    {
        setChannelType(controller, channelNumb, BIT_OUT_CHANNEL);
    }
    private void setChannelType(Controller controller, int channelNumb, int channelType){
        setChannelType(controller.getChannels(),channelNumb,channelType);
    }
    private void setChannelAsIn(Collection<Channel> chs, int channelNumb) { setChannelType(chs, channelNumb, BIT_IN_CHANNEL);}
    private void setChannelAsOut(Collection<Channel> chs, int channelNumb) { setChannelType(chs, channelNumb, BIT_OUT_CHANNEL);}
    private void setChannelType(Collection<Channel> channels, int channelNumb, int channelType)
    {
        // Any channelType other than BIT_IN_CHANNEL sets the channel as out. A channel number
        // missing from the collection is ignored.
        boolean isIn = (channelType == BIT_IN_CHANNEL);
        Channel channel = ChannelsHelper.getChannelByNumb(channels,channelNumb);
        if(channel == null)  return;
        if(isIn) ChannelsHelper.setChannelAsIn(channel);
        else     ChannelsHelper.setChannelAsOut(channel);
    }

    //upper features
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> params)
    {
        // Lowest not-added RF number, or -1 when all 32 RF channels are added.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST ; i++)
        {
            if(!isChannelAdded(params, i)) return i;
        }
        return -1;
    }
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> params, int maxCount)
    {
        ArrayList<Integer> result = new ArrayList<>();
        // Lowest not-added numbers come first. maxCount is checked only after an add, so a
        // maxCount of 0 or less returns every not-added channel.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST ; i++)
        {
            if(!isChannelAdded(params, i))
            {
                result.add(i);
                if(result.size() == maxCount) return result;
            }
        }
        return result;
    }

    //speech tag
    @Override
    public String getSpeechTagOn(Collection<ControllersParameter> params, int channelNumb)
    {
        // A missing tag parameter gives an empty string; the tag text is the parameter title.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOn(channelNumb), params);
        if(param == null) return "";
        else return param.getTitle();
    }
    @Override
    public String getSpeechTagOff(Collection<ControllersParameter> params, int channelNumb)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOff(channelNumb), params);
        if(param == null) return "";
        else return param.getTitle();
    }
    //channels groups
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> params, ChannelsGroup chsGroup)
    {
        // Marks each channel of the group as added, then appends the group key to the order list;
        // channel types are not changed here.
        setChannelsOfGroupAsAdded(params, chsGroup);
        addKeyOfChannelsGroup(params, chsGroup.key);
    }
    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> params, ChannelsGroup chsGroup)
    {
        for (ChannelData chData : chsGroup.channels)
        {
            setChannelAsAdded(params, chData.channelNumber);
        }
    }
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> params, String chsGroupKey)
    {
        // Appends with the divider only when the list is not empty: an empty title plus key a
        // gives "a", then key b gives "a`~`b". Keys already present are appended again.
        ControllersParameter paramChGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if(paramChGroups == null) return;
        String oldTitle = paramChGroups.getTitle();
        paramChGroups.setTitle(oldTitle.concat(oldTitle.equals("") ? "" : DIVIDER_GROUPS_KEYS).concat(chsGroupKey));
    }
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> params, ChannelsGroup chsGroup)
    {
        // Clears both the added bit (param -1) and the activation bit (param 1 or 2) of each
        // channel before removing the group key.
        setChannelsOfGroupAsNotAdded(params, chsGroup);
        setChannelsOfGroupAsUnactivated(params, chsGroup);
        removeKeyOfChannelsGroup(params, chsGroup.key);
    }
    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> params, ChannelsGroup chsGroup)
    {
        for (ChannelData chData : chsGroup.channels)
        {
            setChannelAsNotAdded(params, chData.channelNumber);
        }
    }
    private void setChannelAsAdded(Collection<ControllersParameter> params, int chNumb)
    {
        setChannelAddedState(params, chNumb, 1);
    }
    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> params, int chNumb)
    {
        setChannelAddedState(params, chNumb, 0);
    }
    private void setChannelAddedState(Collection<ControllersParameter> params, int chNumb, int addedValue)
    {
        ControllersParameter addedParamOfChannel = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(chNumb), params);
        if(addedParamOfChannel == null) return;
        // Same bit as isChannelAdded: model number modulo 32 in param -1; a value of 1 sets it and
        // 0 clears it.
        int bitNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumb) % 32;
        int newParamValue = HexHelper.setBitValue(addedParamOfChannel.getValue(), bitNumb, addedValue);
        addedParamOfChannel.setValue(newParamValue);
    }
    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> params, ChannelsGroup chsGroup)
    {
        for (ChannelData chData : chsGroup.channels)
        {
            setChannelAsUnactivated(params, chData.channelNumber);
        }
    }
    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelActivationState(params, channelNumber, CHANNEL_VALUE_ACTIVE);
    }
    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> params, int channelNumber)
    {
        setChannelActivationState(params, channelNumber, 0);
    }
    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> params)
    {
        // Clears the activation bits of all 32 RF channels, editing params 1 and 2 in place.
        for (int i = BIT_CHANNEL_NUMBER_FIRST; i <= BIT_CHANNEL_NUMBER_LAST; i++)
        {
            setChannelAsUnactivated(params, i);
        }
    }
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> params, String chsGroupKey)
    {
        ControllersParameter paramChGroups = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        if(paramChGroups == null) return;
        String oldTitle = paramChGroups.getTitle();
        // Strips the key together with a following divider, then with a preceding divider, then
        // any bare copy. Example: removing b from "a`~`b`~`c" yields "a`~`c" at the first replace.
        // The recursive call repeats until isGroupInParamGroupsOrder no longer finds the key; an
        // empty key never recurses.
        oldTitle = oldTitle.replace(chsGroupKey + DIVIDER_GROUPS_KEYS ,"" );
        oldTitle = oldTitle.replace(DIVIDER_GROUPS_KEYS + chsGroupKey ,"" );
        oldTitle = oldTitle.replace(chsGroupKey ,"" );
        paramChGroups.setTitle(oldTitle);
        if(isGroupInParamGroupsOrder(chsGroupKey, paramChGroups))
            removeKeyOfChannelsGroup(params, chsGroupKey); //key still present, remove again
    }
    @Override
    public void swapChannelsGroups(Controller controller, int pos1, int pos2)
    {
        // Rewrites the stored order title by having StringHelper swap the divider-separated
        // entries at pos1 and pos2. Without the order parameter nothing changes.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if(param == null) return;
        param.setTitle(StringHelper.swapSubstrings(param.getTitle(), DIVIDER_GROUPS_KEYS,pos1,pos2));
    }
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> params, ArrayList<String> chsGroupsKeys)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, params);
        // Without the order parameter the caller's own list object is returned unchanged.
        if(param == null) return chsGroupsKeys;
        ArrayList<String> sortedKeys = new ArrayList<>();
        // Keys known to both come first, in stored order; caller keys missing from the stored
        // order follow in caller order. Example: stored "b`~`x`~`a" with given [a, b, c] gives [b,
        // a, c], and x is left out because the caller did not pass it.
        for (String curKey : getKeysOfChannelsGroupsFromParamGroupsOrder(param))
        {
            if(chsGroupsKeys.contains(curKey)) sortedKeys.add(curKey);
        }
        ArrayList<String> notSortedKeys = new ArrayList<>(chsGroupsKeys);
        notSortedKeys.removeAll(sortedKeys);
        sortedKeys.addAll(notSortedKeys);
        return sortedKeys;
    }
    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter param)
    {
        return StringHelper.getSubstrings(param.getTitle(),DIVIDER_GROUPS_KEYS);
    }

    @Override
    public int getNumberOfParamForChannelName(int chNumb)
    {
        // Name params run downward from -10 by model number, so model channel 5 uses -15.
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF-ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumb);
    }
    @Override
    public boolean isParamNumberChannelName(int parametrNumber)
    {
        // Only RF names exist, so this is the RF range check from -10 to -41.
        return (isParamNumberChannelName_Rf(parametrNumber));
    }
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int parametrNumber)
    {
        // Numbers outside -10 to -41 give CHANNEL_NUMBER_UNDEFINED.
        if(isParamNumberChannelName_Rf(parametrNumber)) return getChannelNumberByNumberOfParamOfChannelName_Rf(parametrNumber);
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int parametrNumber)
    {
        // Inverse of getNumberOfParamForChannelName: -15 gives model 5, which is then converted to
        // its UI number.
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - parametrNumber);
    }

    @Override
    public int getNumberSpeechTagParamCommandOn(int chNumb)
    {
        // Two params per channel, offset by the model number's distance from the first RF channel.
        // Offset 0 uses -101 for on and -102 for off; offset 3 uses -107 and -108.
        int chNumbModel = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumb);
        return PARAM_NUMB_RF_CHANNEL_SPEECH_TAG_START_INDEX - (chNumbModel - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(BIT_CHANNEL_NUMBER_FIRST))*COUNT_SPEECH_TAGS_PER_RF_CHANNEL;
    }
    @Override
    public int getNumberSpeechTagParamCommandOff(int chNumb)
    {
        return getNumberSpeechTagParamCommandOn(chNumb)-1;
    }

    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> params)
    {
        boolean result = false;
        // Only channels that are activated but not yet added are changed, so the result is true
        // exactly when at least one added bit went from 0 to 1.
        for (int i = BIT_CHANNEL_NUMBER_FIRST; i <= BIT_CHANNEL_NUMBER_LAST ; i++)
        {
            if(isChannelActivated(params, i)
                    && !isChannelAdded(params, i))
            {
                setChannelAsAdded(params, i);
                result = true;
            }
        }
        return result;
    }

    @Override
    public RfIrHelper getRfIrHelper()
    {
        return mRfIrHelper;
    }
    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> params)
    {
        return mRfIrHelper.isVisualTypeList(params);
    }
    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> params)
    {
        return mRfIrHelper.isVisualTypeGrid(params);
    }
    @Override
    public byte createUiInfoOfChannel(byte uiInfo, Controller controller, int chNumb)
    {
        // A channel that is not added gets the default -1 whatever uiInfo holds. Otherwise bits 7
        // and 6 are overwritten, and bits 5 to 0 of the given uiInfo, the group id, are kept.
        boolean isAdded = isChannelAdded(controller.getParameters(), chNumb);
        if(!isAdded) return CHANNEL_UI_INFO_DEFAULT_VALUE;
        // added
        uiInfo = (byte) HexHelper.setBitValue(uiInfo, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED );
        // in out type
        int inOutBitValue = isInChannel(controller.getChannels(), chNumb) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT;
        uiInfo = (byte) HexHelper.setBitValue(uiInfo, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, inOutBitValue);

        return uiInfo;
    }
    @Override
    public byte[] createGroupsData(byte[] coupleUiInfoOfChannels, byte[] chsNumbsUi, byte groupId)
    {
        // Works on a copy indexed by model channel number, so the array must reach every model
        // number derived from chsNumbsUi. Each listed channel keeps its added and in/out bits from
        // the input and takes groupId in the low bits; a negative groupId resets it to -1.
        // Example: old 0x40 (added, out) with groupId 5 becomes 0x45.
        byte[] result = coupleUiInfoOfChannels.clone();
        for (byte chNumbUi: chsNumbsUi)
        {
            byte chNumbModel = (byte) ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumbUi);
            byte oldUiInfo = coupleUiInfoOfChannels[chNumbModel];
            int isAddedBit = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED,oldUiInfo);
            int typeBit = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,oldUiInfo);
            result[chNumbModel] = groupId < 0 ? CHANNEL_UI_INFO_DEFAULT_VALUE : (byte) HexHelper.setBitValue((byte) HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, isAddedBit), CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, typeBit);
        }
        return result;
    }
    @Override
    public byte getGroupIdFromUiChannelData(byte uiInfoOfChannel)
    {
        // Bits 5 to 0 give 0 to 63; the default -1 gives 63.
        return (byte) HexHelper.getBitsAsInteger(uiInfoOfChannel, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER,CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }
    @Override
    public boolean getIsAddedFromUiChannelData(byte uiInfoOfChannel)
    {
        // Added when bit 7 is 0, so the default -1 reads as not added.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfoOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }
    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfoOfChannel)
    {
        // In and out are the two values of bit 6, so for any byte exactly one of this and
        // getIsOutChannelTypeFromUiChannelData is true.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfoOfChannel)
    {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfoOfChannel) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public StatisticHelper getStatisticHelper()
    {
        return mStatisticHelper;
    }

    @Override
    public Map<String, String> getCommandTitles(String deviceIdentifier, String channelIdentifier, ArrayList<String> commandAliases, int channelValue)
    {
        Map<String, String> result = new HashMap<>();

        // Titles are keyed by the command keys ChannelCommandsManager holds for the channel. Off
        // and inactive commands take the second alias when at least two aliases are given; all
        // others take the first. An empty alias list throws IndexOutOfBoundsException as soon as a
        // command exists.
        Collection<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(deviceIdentifier, channelIdentifier);
        for (ChannelCommand_v2 command: commands)
        {
            int alias = 0;
            if(commandAliases.size() > 1 && (command.getType() == ChannelCommandType.OutOff || command.getType() == ChannelCommandType.InInactive))
                alias = 1;

            result.put(command.getKey(), commandAliases.get(alias));
        }

        return result;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels()
    {
        // All four command keys this controller uses, in the order on, off, active, inactive.
        LinkedHashSet<String> uiCommandsOfChannel = new LinkedHashSet<>();
        uiCommandsOfChannel.add(ChannelCommandType.OutOn.toString());
        uiCommandsOfChannel.add(ChannelCommandType.OutOff.toString());
        uiCommandsOfChannel.add(ChannelCommandType.InActive.toString());
        uiCommandsOfChannel.add(ChannelCommandType.InInactive.toString());
        return uiCommandsOfChannel;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode)
    {
        // The channel mode has no effect here.
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode)
    {
        LinkedHashSet<String> commandsTypes = new LinkedHashSet<>();
        // A null channel gives an empty set. In channels get active and inactive; out channels
        // that are not flags get OutOn, plus OutOff only when not RF; virtual flags get both.
        if(channel == null) return commandsTypes;
        if(ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            commandsTypes.add(ChannelCommandType.InActive.toString());
            commandsTypes.add(ChannelCommandType.InInactive.toString());
        }
        else            //out channel or flag
        {
            if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
                commandsTypes.add(ChannelCommandType.OutOn.toString());
                if(!isRfChannel(channel.getNumber())) {
                    commandsTypes.add(ChannelCommandType.OutOff.toString());
                }
            } else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
                commandsTypes.add(ChannelCommandType.OutOn.toString());
                commandsTypes.add(ChannelCommandType.OutOff.toString());
            }
        }

        return commandsTypes;
    }
    @Override
    public Set<String> getCommandsKeysOfParameters()
    {
        return new HashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode)
    {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels)
    {
        // Out-typed, non-virtual channels in the collection's iteration order; activation is not
        // checked here.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (Channel channel: channels)
        {
            if(ChannelsHelper.isOutChannelByType(channel.getChannelType())
                    && !isVirtualChannel(channel.getNumber()))
                result.add(channel.getNumber());
        }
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode)
    {
        return new LinkedHashSet<>();
    }
    @Override
    public String getCommandTitle(int controllerMode, String commandKey)
    {
        // Unknown keys give an empty title; the controller mode is not used.
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        return type == null ? "" : type.getName();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params)
    {
        // Inactive RF channels get no commands; non-RF channels always count as activated and get
        // their usual set.
        if(isChannelActivated(params,channel.getNumber())) return getCommandsKeysOfChannel(channel, controllerMode);
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam)
    {
        return new LinkedHashSet<>();
    }
    @Override
    public byte getModeCode(int controllerMode)
    {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params)
    {
        //only activated
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // Only activated RF channels, then guard and alarm; GSM channels are not offered for
        // scenario clauses.
        for (int i = CHANNEL_NUMBER_RF_FIRST; i <= CHANNEL_NUMBER_RF_LAST ; i++)
        {
            if(isChannelActivated(params, i))
                result.add(i);
        }

        result.add(CH_NUMBER_GUARD);
        result.add(CH_NUMBER_ALARM);
        return result;
    }
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        Collection<Channel> channelsCopy;
        // Copies channels before iterating. If copying throws, for example on a null collection,
        // the error is logged and the result is empty. Both the loop and the isOutChannel lookups
        // use the copy.
        try
        {
            channelsCopy = new LinkedHashSet<>(channels);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutChannelsNumbersByMode() Exception = "+e);
            channelsCopy = new HashSet<>();
        }

        for (Channel channel: channelsCopy)
        {
            // The result holds activated RF channels whose type is out, plus guard or GSM channels
            // that their helpers report as out.
            if(isChannelActivated(params, channel.getNumber())
                    && isOutChannel(channelsCopy, channel.getNumber()))
                result.add(channel.getNumber());
        }
        return result;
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
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue)
    {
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
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        // The channel mode is ignored.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params)
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if(channel == null) return states;
        // Same split as getCommandsKeysOfChannel, in state keys: RF out channels get only OutOn.
        // Here the out branch is tested first, while getCommandsKeysOfChannel tests the in type
        // first.
        if(ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber))
        {
            states.add(ChannelState.OutOn.getKey());
            if(!isRfChannel(channelNumber))
            {
                states.add(ChannelState.OutOff.getKey());
            }
        }
        else if(VirtualChannelsHelper.isFlagByNumber(channelNumber))
        {
            states.add(ChannelState.OutOn.getKey());
            states.add(ChannelState.OutOff.getKey());
        }
        else if(ChannelsHelper.isInChannelByType(channel.getChannelType()))
        {
            states.add(ChannelState.InActive.getKey());
            states.add(ChannelState.InInactive.getKey());
        }
        return states;
    }
    @Override
    public Set<Byte> getModes()
    {
        return new HashSet<>();
    }
    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber)
    {
        return new LinkedHashSet<>();
    }
    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber)
    {
        return new LinkedHashSet<>();
    }
    @Override
    public String getParamMea(byte paramMode, int paramNumber)
    {
        return "";
    }
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return Integer.MIN_VALUE;
    }
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        return Integer.MIN_VALUE;
    }
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue)
    {
        // On and active map to 1, off and inactive to 0, and any other key to Integer.MIN_VALUE;
        // the channel and mode are not used.
        if(commandKey.equals(ChannelCommandType.OutOn.toString()) || commandKey.equals(ChannelCommandType.InActive.toString()))
            return CHANNEL_VALUE_ACTIVE;
        else if(commandKey.equals(ChannelCommandType.OutOff.toString()) || commandKey.equals(ChannelCommandType.InInactive.toString()))
            return 0;
        return Integer.MIN_VALUE;
    }
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if(channel == null)  return "";
        boolean isInChannel = ChannelsHelper.isInChannelByType(channel.getChannelType());
        String commandKey = "";
        // Negative values give an empty key, as do a missing channel and a channel that is neither
        // in nor out.
        if(isInChannel)
        {
            if(channelValue == 0)       commandKey = ChannelCommandType.InInactive.toString();
            else if(channelValue > 0)   commandKey = ChannelCommandType.InActive.toString();
        }
        else if(ChannelsHelper.isOutChannelByType(channel.getChannelType()))
        {
            if(channelValue == 0)       commandKey = ChannelCommandType.OutOff.toString();
            else if(channelValue > 0)   commandKey = ChannelCommandType.OutOn.toString();
        }
        return commandKey;
    }
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode)
    {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();
        // Every listed channel is unsigned. Keys 0 to 31 are filled first; guard 2 and alarm 3
        // fall inside that range, so their puts overwrite the same entries.
        boolean isSigned = false;

        for (int chNumb = 0; chNumb < COUNT_OF_CHANNELS_IN_PARAM_ADDED; chNumb++)
            signedByChannelsNumbers.put(chNumb, isSigned);

        signedByChannelsNumbers.put(CH_NUMBER_GUARD, isSigned);
        signedByChannelsNumbers.put(CH_NUMBER_ALARM, isSigned);
        signedByChannelsNumbers.put(CH_NUMBER_GSM_IN_CALL, isSigned);
        signedByChannelsNumbers.put(CH_NUMBER_GSM_IN_SMS, isSigned);

        return signedByChannelsNumbers;
    }
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer,Integer> channelsValues)
    {
        // RF entries come first, then GSM and guard values are added with putAll, which replaces
        // values under keys already present. The cast holds because converted is created as a
        // LinkedHashMap.
        Map<Integer,Integer> converted =  new LinkedHashMap<>(convertChannelsValuesFromModelForUi_Rf(channelsValues));

        converted.putAll(mGsmHelper.convertGsmChannelsValuesFromModelForUi(channelsValues));
        converted.putAll(mGuardHelper.convertGuardChannelsValuesFromModelForUi(channelsValues));

        return (LinkedHashMap<Integer,Integer>) converted;
    }
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer,Integer> values)
    {
        // Reads the packed words at model channels 0 and 1; a map lacking either key passes null,
        // which is handled below.
        return convertChannelsValuesFromModelForUi(values.get(CH_NUMBER_VALUES_RF_0_15), values.get(CH_NUMBER_VALUES_RF_16_31));
    }
//  бьем два int по битам: один бит - одно значение rf канала
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer valuesCh0to15, Integer valuesCh16to31)
    {
        LinkedHashMap<Integer, Integer> converted = new LinkedHashMap<>();
        // Either word missing gives an empty map, which also leaves the RF part out of the merged
        // result.
        if(valuesCh0to15 == null || valuesCh16to31 == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = "+valuesCh0to15+", valuesCh_16_31 = "+valuesCh16to31);
            return new LinkedHashMap<>();
        }

        // Only the first two bytes of each converted array are used, and Converter decides which
        // bits of the int they hold. Each byte is read from bit 0 to 7 into consecutive UI
        // channels: byte0 feeds the first 8 RF channels, byte1 the next 8, byte2 the third 8 and
        // byte3 the last. Example: byte0 = 0x05 turns on the first and third RF channels and
        // leaves the other six of that block at 0.
        byte[] bytesCh0to15 = Converter.intToByteArray_2(valuesCh0to15, true);
        byte[] bytesCh16_31 = Converter.intToByteArray_2(valuesCh16to31, true);

        byte byte0 = bytesCh0to15[0];
        byte byte1 = bytesCh0to15[1];
        byte byte2 = bytesCh16_31[0];
        byte byte3 = bytesCh16_31[1];

        int channelNumber = CHANNEL_NUMBER_RF_FIRST;
        for (int bitNumb = 0; bitNumb < 8; bitNumb++)
        {
            converted.put(channelNumber,HexHelper.getBit(bitNumb, byte0));
            channelNumber ++;
        }
        for (int bitNumb = 0; bitNumb < 8; bitNumb++)
        {
            converted.put(channelNumber,HexHelper.getBit(bitNumb, byte1));
            channelNumber ++;
        }
        for (int bitNumb = 0; bitNumb < 8; bitNumb++)
        {
            converted.put(channelNumber,HexHelper.getBit(bitNumb, byte2));
            channelNumber ++;
        }
        for (int bitNumb = 0; bitNumb < 8; bitNumb++)
        {
            converted.put(channelNumber,HexHelper.getBit(bitNumb, byte3));
            channelNumber ++;
        }
        return converted;
    }
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer,Integer> paramsValues)
    {
        // Param values pass through as a copy.
        return new LinkedHashMap<>(paramsValues);
    }
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues)
    {
        // Keys change from UI to model numbers and values are copied. If two UI numbers convert to
        // the same model number, the later one in iteration order wins.
        LinkedHashMap<Integer, Integer> convertUiValues = new LinkedHashMap<>();
        for (Integer chNumbUi: channelsValues.keySet())
        {
            convertUiValues.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumbUi), channelsValues.get(chNumbUi));
        }

        return  convertUiValues;
    }
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer,Integer> paramsValues) { return new HashMap<>(paramsValues); }
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer,Integer> channelsValues) {
        // Received channel values are copied unchanged through the params converter, without the
        // RF bit expansion.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer,Integer> channelsValues)
    {
        // Same key mapping as convertChannelsValuesFromUiForModel: UI numbers become model numbers
        // and values are kept.
        LinkedHashMap<Integer, Integer> converted = new LinkedHashMap<>();
        for (Integer chNumb: channelsValues.keySet())
        {
            converted.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(chNumb), channelsValues.get(chNumb));
        }

        return converted;
    }

    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel)
    {
        // The single command toggles: an out channel at 0 gets OutOn and any other value OutOff;
        // in channels get none.
        if(ChannelsHelper.isInChannelByType(channel.getChannelType())) return "";
        if(ChannelsHelper.getChannelValueAsInteger(channel) == 0)
            return ChannelCommandType.OutOn.toString();
        else
            return ChannelCommandType.OutOff.toString();
    }

    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params)
    {
        ArrayList<String> tags = new ArrayList<>();
        // One tag per channel that has a matching parameter, in map order; channels without a tag
        // parameter add nothing.
        for (int chNumb : channelsValues.keySet())
        {
            int chValue = channelsValues.get(chNumb);
            int paramNumbForSpeechTag = Integer.MIN_VALUE;
            // RF: 0 picks the off tag, a positive value the on tag, a negative value none. Guard
            // and alarm: 0 picks off and any other value on. GSM call and SMS: only positive
            // values have an on tag. Any other channel keeps Integer.MIN_VALUE.
            if(isRfChannel(chNumb))
            {
                if(chValue == 0)    paramNumbForSpeechTag = getNumberSpeechTagParamCommandOff(chNumb);
                else if(chValue > 0)    paramNumbForSpeechTag = getNumberSpeechTagParamCommandOn(chNumb);
            }
            else
            {
                if(chNumb == CH_NUMBER_GUARD) {
                    if(channelsValues.get(chNumb) == 0) paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_GUARD_OFF;
                    else                                paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_GUARD_ON;
                }
                else if(chNumb == CH_NUMBER_ALARM) {
                    if(channelsValues.get(chNumb) == 0) paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_ALARM_OFF;
                    else                                paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_ALARM_ON;
                }
                else if(chNumb == CH_NUMBER_GSM_IN_CALL) {
                    if(channelsValues.get(chNumb) > 0)  paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_GSM_IN_CALL_ON;
                }
                else if(chNumb == CH_NUMBER_GSM_IN_SMS) {
                    if(channelsValues.get(chNumb) > 0)  paramNumbForSpeechTag = PARAM_NUMB_SPEECH_TAG_GSM_IN_SMS_ON;
                }
            }
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumbForSpeechTag, params);
            if(param != null) tags.add(param.getTitle());
        }

        return tags;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        for (Channel channel: channels)
        {
            // Activated RF out channels, each given as the universal key of controller and
            // channel.
            if(isRfChannel(channel.getNumber()) && isChannelActivated(params, channel.getNumber())
                    && isOutChannel(channels, channel.getNumber()))
            {
                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel));
            }
        }
        return keys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller)
    {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        // Always guard first, then alarm, each looked up by number in channels.
        Channel guardChannel = ChannelsHelper.getChannelByNumb(channels,CH_NUMBER_GUARD);
        keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,guardChannel));
        Channel alarmChannel = ChannelsHelper.getChannelByNumb(channels,CH_NUMBER_ALARM);
        keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,alarmChannel));
        return keys;
    }
    @Override
    public boolean hasAlarmChannel(){ return false; }
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode)
    {
        return -1;
    }
    @Override
    public int getChannelValueActive()
    {
        return CHANNEL_VALUE_ACTIVE;
    }
    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber)
    {
        return false;
    }
    /**
     * IR is not supported: not-added counts are 0, all IR channels count as added, next numbers
     * are -1 and isIrChannel is always false.
     */
    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> params){ return 0; }
    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> params) { return 0; }
    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> params) { return true; }
    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> params) { return -1; }
    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> params) { return -1; }
    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> params) { return -1; }
    @Override
    public boolean isIrChannel(int chNumb) { return false; }
    /**
     * No controller modes: mode keys and titles are empty.
     */
    @Override
    public String getModeKey(int controllerMode) {return ""; }
    @Override
    public String getModeTitleByModeKey(String modeKey) {return "";}
    @Override
    public String getModeTitleForStatistics(int controllerMode) {return "";}
    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber){return -128;}
    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param){return -1;}
    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel){return -1;}
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue){return Integer.MIN_VALUE;}
    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber){return false;}
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {return Integer.MIN_VALUE;}
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {return "";}
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {return Integer.MIN_VALUE;}
    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {return "";}
    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {return "";}
    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter param, String commandKey){return "";}
    @Override
    public boolean hasTemperatureChannel() { return false; }
    /**
     * Matches only the -1 produced for channels that are not added or reset by a negative groupId.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfo) { return uiInfo == CHANNEL_UI_INFO_DEFAULT_VALUE;}
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue){return "";}
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode){return false;}
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber){return false;}
    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue){return Integer.MIN_VALUE;}
    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue){return "";}
    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey){return false;}
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue){return Integer.MIN_VALUE;}
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue){return "";}
    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber){return "";}
    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue){return Integer.MIN_VALUE;}
    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber, int paramMaskValue){return "";}
    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerMode, int channelNumber) { return false; }
    @Override
    public int getParamNumberTemperatureVisibility() {return Integer.MIN_VALUE;}
    @Override
    public int getChannelNumberAlarm() { return Integer.MIN_VALUE; }
    @Override
    public int getChannelNumberTemperature() { return Integer.MIN_VALUE; }
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) { return true; }
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) { return true; }
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        // Both directions use ChannelsHelper's discrete-channel conversion for every channel.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }
    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        // Model channels 0 to 31, then guard, alarm and GSM. The set keeps 2 and 3 once, since
        // they already lie in 0 to 31.
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int i = 0; i < COUNT_OF_CHANNELS_IN_PARAM_ADDED; i++)
        {
            result.add(i);
        }
        result.add(CH_NUMBER_GUARD);
        result.add(CH_NUMBER_ALARM);
        result.add(CH_NUMBER_GSM_IN_CALL);
        result.add(CH_NUMBER_GSM_IN_SMS);
        return result;
    }
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion)
    {
        // Same numbers as the by-mode set, but as a list: guard 2 and alarm 3 appear twice, once
        // in the 0 to 31 run and once appended.
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < COUNT_OF_CHANNELS_IN_PARAM_ADDED; i++)
        {
            result.add(i);
        }
        result.add(CH_NUMBER_GUARD);
        result.add(CH_NUMBER_ALARM);
        result.add(CH_NUMBER_GSM_IN_CALL);
        result.add(CH_NUMBER_GSM_IN_SMS);
        return result;
    }
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion)
    {
        // Only parameter number 0 (PARAM_NUMB_RELAY_MODE_TYPE) is recorded in statistics.
        ArrayList<Integer> result = new ArrayList<>();
        result.add(0);
        return result;
    }
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params)
    {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        result.add(0);
        return result;
    }

    @Override
    public boolean needSetCommandsTitles(Controller controller) { return true; }

    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> commandsWitchTitles = new ArrayList<>();

        // Keys are model numbers. Each is converted to UI for the direction, activation and lookup
        // checks, but the entry stores the model number. Only out channels with a positive value
        // that exist and are activated produce an entry.
        for (Integer chNumb: channelsValues.keySet())
        {
            if(chNumb == null) continue;
            int chNumbUi = convertChannelNumberFromModelToUi(chNumb);

            if(!isOutChannel(channels, chNumbUi)) continue;

            Integer chValue = channelsValues.get(chNumb);
            if(chValue == null || chValue <= 0) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumbUi);
            if(channel == null) continue;
            if(!isChannelActivated(controller.getParameters(), chNumbUi)) continue;
            String englishCommandKey = getCommandKeyByChannelValue(mode,chNumbUi,chValue,channels); //only English, for internal logic
            // Localized commands are found by the universal key of controller, channel and mode.
            // The English key picks the command, and its alias becomes the title, or an empty
            // string when none matches.
            Set<ChannelCommand_v2> uiCommands = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));
            ChannelCommand_v2 uiCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(uiCommands,englishCommandKey);
            String commandTitle = uiCommand == null ? "" : uiCommand.getAlias();

            String chLabel = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, channel);
            commandsWitchTitles.add(new StatisticsEntityDataUi(chLabel,commandTitle,"", chNumb));
        }
        return  commandsWitchTitles;
    }
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues, Controller controller, Map<String, Set<ChannelCommand_v2>> commands)
    {
        ArrayList<StatisticsEntityDataUi> commandsWitchTitles = new ArrayList<>();

        // Walks the sparse array by index, mirroring the out-channel version for in channels;
        // values of 0 or less produce no entry.
        for(int i = 0 ; i < channelsValues.size(); i++)
        {
            int chNumb = channelsValues.keyAt(i);
            int chNumbUi = convertChannelNumberFromModelToUi(chNumb);

            if(!isInChannel(channels, chNumbUi)) continue;

            Integer chValue = channelsValues.get(chNumb);
            if(chValue <= 0) continue;

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumbUi);
            if(channel == null) continue;
            if(!isChannelActivated(controller.getParameters(), chNumbUi)) continue;
            String englishCommandKey = getCommandKeyByChannelValue(mode,chNumbUi,chValue,channels); //only English, for internal logic
            Set<ChannelCommand_v2> uiCommands = commands.get(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel, mode));
            ChannelCommand_v2 uiCommand = ChannelCommandsHelper.getCommandByKeyOfType_v2(uiCommands,englishCommandKey);
            String commandTitle = uiCommand == null ? "" : uiCommand.getAlias();

            String chLabel = ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller,channel);
            commandsWitchTitles.add(new StatisticsEntityDataUi(chLabel,commandTitle,"", chNumb));
        }
        return  commandsWitchTitles;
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
    public int convertChannelNumberFromModelToUi(int channelNumberModel) { return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel); }

    @Override
    public boolean isChannelsGroupsData()
    {
        return true;
    }
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int chNumb, boolean isIn)
    {
        // isIrChannel is always false here, so every number reaches setChannelAsIn or
        // setChannelAsOut, where numbers missing from the collection are ignored.
        if(isIrChannel(chNumb)) return;

        if(isIn) setChannelAsIn(channels, chNumb);
        else     setChannelAsOut(channels, chNumb);
    }
//proceed groups keys in param title: remove duplicated, remove not existing, add missing
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups)
    {
        // Without the order parameter nothing can be checked, and false is returned.
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if(paramGroupsOrder == null) return false;
        // Step order matters. removeKeyOfChannelsGroup drops every copy of a duplicated key, so
        // step 1 removes that group from the order entirely. Step 3 then appends it once at the
        // end if the group still exists in groups.
        boolean isWasChanged = false;

    //1.    remove keys of groups in param groups multiply exist in param groups
        boolean wasRemoveDuplicatingKeys = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(), paramGroupsOrder);
        if(wasRemoveDuplicatingKeys) isWasChanged = true;

    //2.    remove keys of not exist groups in param groups order
        boolean wasRemove = removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups);
        if(wasRemove) isWasChanged = true;

    //3.    add keys of not exist in param groups order groups
        boolean wasAddKeyOfGroupInParamGroups = addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups);
        if(wasAddKeyOfGroupInParamGroups) isWasChanged = true;

        // Logs only when at least one step changed the title.
        if(isWasChanged) MivoLinLogWriter.getInstance().addLog(TAG_LOG+"verifyChannelsGroupsOfControllersAndReturnWasChanged() controller = "+controller.getAlias()+", identifier = "+controller.getIdentifier()+", changed = TRUE");
        return isWasChanged;
    }

//  duplicate keys in param groups order
    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder)
    {
        // Keys are split once up front. Once a duplicated key is removed all its copies are gone,
        // so later array entries for it count 0 matches and are skipped. Example: "a`~`b`~`a"
        // becomes "b", and step 3 then re-adds a, giving "b`~`a" if group a still exists.
        String[] keysOfGroup = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);

        boolean isWasChanged = false;
        for (String curGroupKey: keysOfGroup)
        {
            // Counts substring matches in the current title, so removals made earlier in this loop
            // are seen.
            if(!curGroupKey.equals("")
                    && StringHelper.getCountMatches(paramGroupsOrder.getTitle(), curGroupKey) > 1)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeKeysOfGroupsMultiplyExistInParamGroupsOrder() call removeKeyOfChannelsGroup() curGroupKey = "+curGroupKey+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                removeKeyOfChannelsGroup(params, curGroupKey);
                isWasChanged = true;
            }
        }
        return isWasChanged;
    }
//  remove keys if group in param groups order no exist
    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> groupsFromCloud)
    {
        String[] keysOfGroup = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        boolean isWasChanged = false;
        for (String curKeyOfPrevGroup: keysOfGroup)
        {
            if(curKeyOfPrevGroup.equals("")) continue;
            // A key with no group in the given collection is removed wherever it appears in the
            // title.
            ChannelsGroup groupFromCloud = ChannelsGroupHelper.getGroupByKey(groupsFromCloud,curKeyOfPrevGroup);
            if(groupFromCloud == null)
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeKeysOfNotExistGroupsInParamGroupsOrder() call removeKeyOfChannelsGroup() curKeyOfPrevGroup = "+curKeyOfPrevGroup+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                removeKeyOfChannelsGroup(params, curKeyOfPrevGroup);
                isWasChanged = true;
            }
        }
        return isWasChanged;
    }
//  add keys if group is absent in param groups order
    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> params, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> groupsFromCloud)
    {
        boolean isWasChanged = false;
        for(ChannelsGroup curGroup: groupsFromCloud)
        {
            // Groups already present, judged by substring containment, are skipped; the others
            // append their key at the end, in the given groups' order.
            if(!isGroupInParamGroupsOrder(curGroup.key,paramGroupsOrder))
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"addKeysOfNotExistGroupsInParamGroupsOrder() call addKeyOfChannelsGroup() curGroup.key = "+curGroup.key+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                addKeyOfChannelsGroup(params, curGroup.key);
                isWasChanged = true;
            }
        }
        return isWasChanged;
    }
    private static boolean isGroupInParamGroupsOrder(String groupKey, ControllersParameter paramGroupsOrder)
    {
        // Empty keys never count as present. The check is containment within the whole title, not
        // a comparison against the split keys.
        return !groupKey.equals("") && paramGroupsOrder.getTitle().contains(groupKey);
    }


    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data)
    {
        // Builds new blocks. Timestamps, param values and addParams are shared with the input;
        // only the channel values are replaced by the expanded list.
        StatisticsParsedData convertedData = new StatisticsParsedData();

        for (StatisticsParsedBlock parsedBlock: data.parsedBlocks)
        {
            convertedData.parsedBlocks.add(convertStatisticsBlock(parsedBlock));
        }

        return convertedData;
    }
    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock parsedBlock)
    {
        StatisticsParsedBlock convertedBlock = new StatisticsParsedBlock();

        convertedBlock.timestamp = parsedBlock.timestamp;
        convertedBlock.paramsValues = parsedBlock.paramsValues;
        convertedBlock.addParams = parsedBlock.addParams;
        convertedBlock.channelsValues = convertStatisticsChannelsValues(parsedBlock.channelsValues);

        return convertedBlock;
    }
    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> oldValues)
    {
        // List positions become model channel numbers, so positions 0 and 1 must hold the packed
        // RF words. The expanded values come back in map order: 32 RF bits first, then GSM and
        // guard values for new keys. Channel numbers are dropped and only position remains, and
        // the RF part is empty if either packed word is missing.
        LinkedHashMap<Integer, Integer> oldValuesMap = new LinkedHashMap<>();
        for (int i = 0; i < oldValues.size(); i++)
        {
            oldValuesMap.put(i, oldValues.get(i));
        }

        LinkedHashMap<Integer, Integer> convertedMap = convertChannelsValuesFromModelForUi(-1, oldValuesMap);

        ArrayList<Integer> convertedList = new ArrayList<>();
        for (int chNumb: convertedMap.keySet()) {
            convertedList.add(convertedMap.get(chNumb));
        }

        return convertedList;
    }

    private boolean isParamNumberChannelName_Rf(int parametrNumber)
    {
        // 32 name params, -10 down to -41 inclusive.
        return (parametrNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF && parametrNumber >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - 31);
    }

    @Override
    public boolean canWorkWithPalette()
    {
        return true;
    }

    /**
     * Users cannot enter their own values for commands of the controller, its params or its
     * channels.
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
        return false;
    }

    /**
     * Every channel is treated as a two-valued discrete channel, and every channel as independent.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return true;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber)
    {
        return true;
    }

    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode)
    {
        return true;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return 0;
    }
    @Override
    public int getMaxCountOfChannelsGroupRf() {
        // RF groups hold at most 4 channels; IR groups report 0.
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }



    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        // RF tag range from -101 to -164 inclusive (32 channels times 2); the fixed guard and GSM
        // tags from -165 downward fall outside it.
        return paramNumber <= PARAM_NUMB_RF_CHANNEL_SPEECH_TAG_START_INDEX
                && paramNumber >= PARAM_NUMB_RF_CHANNEL_SPEECH_TAG_START_INDEX - SENSORS_RF_COUNT*COUNT_SPEECH_TAGS_PER_RF_CHANNEL + 1;
    }

    /**
     * Channel names and types are not derived from params here: nothing changes and false is
     * returned.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {return false;}

    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}


}
