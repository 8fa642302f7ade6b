/*
 * Keeps the state of an RF/IR bridge in ControllersParameter entries and answers controller-helper
 * queries from it: 32 RF channels, then 32 IR channels (24 out, 8 in), numbered consecutively from
 * ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL. Added flags are bits of one 32-bit mask per kind,
 * activation flags are bits of four 16-bit masks, and the group order is a divider-joined
 * parameter title. The setters change these parameters in place and do nothing when the needed one
 * is absent. Incoming values arrive as four packed 16-channel words and are expanded to one value
 * per UI channel. Most mode, parameter and controller-command queries return empty collections or
 * fixed sentinels.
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

/**
 * The only instance is the eager one returned by getInstance(); besides the three helpers built in
 * the constructor it holds no fields, so all controller data enters through method arguments.
 */
public class SonoffRfBridgeIrHelper extends ControllerHelperBase implements ControllerHelperRfIrBase {

    /**
     * Numbers 1 to 4 are the activation masks, 16 channels each, in the order RF 0-15, RF 16-31,
     * IR 0-15, IR 16-31; getParamNumberChannelActivatedByChannelNumber picks them in that order by
     * the quotient (uiNumber - first) / 16. The added masks -1 (RF) and -4 (IR) hold 32 bits each,
     * and -3 keeps the group order as text in its title, not in its value.
     */
    public static final int
            PARAM_NUMB_RELAY_MODE_TYPE = 0,

            PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1, //RF: 0-15
            PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2, //RF: 16-31

            PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15 = 3, //IR: 0-15
            PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31 = 4, //IR: 16-31

            PARAM_NUMB_RF_CHANNEL_ADDED = -1, //(битовая маска) RF каналы, добавленные пользователем, то есть сохраненные в базе приложения
            PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2, //RF каналы, видимые на главном экране приложения
            PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3, //(строка) порядок групп каналов, в виде ключей групп, перемежаемых "`~`"
            PARAM_NUMB_IR_CHANNEL_ADDED = -4, //(битовая маска) IR каналы, добавленные пользователем, то есть сохраненные в базе приложения

            PARAM_NUMB_IR_CHANNEL_VISIBILITY = -5,

            PARAM_NUMB_VISUAL_TYPE = -6;

    /**
     * Parameter number handed to StatisticHelper in the constructor; nothing else in this class
     * reads it.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    /**
     * Keys of the packed-value map that convertChannelsValuesFromModelForUi reads. Each entry
     * holds 16 channels as bits, so keys 0 and 1 together give the 32 RF channels and keys 2 and 3
     * give the 32 IR channels. CH_NUMB_VIRTUAL is only returned by
     * getNumberOfComplexVirtualChannel.
     */
    public static final int
            CH_NUMBER_VALUES_RF_0_15 = 0,
            CH_NUMBER_VALUES_RF_16_31 = 1,
            CH_NUMBER_VALUES_IR_0_15 = 2,
            CH_NUMBER_VALUES_IR_16_31 = 3,

            CH_NUMB_VIRTUAL = 4;

    /**
     * Channel-name parameter numbers count downward. An RF channel with model number m uses -10 -
     * m, and an IR channel uses -300 minus its offset from the first IR channel, so the accepted
     * ranges are -10 to -41 and -300 to -331 (see isParamNumberChannelName_Rf/_Ir).
     */
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR = -300;
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;

    /**
     * Each channel owns two consecutive speech-tag parameters: on at -101 - 2m for model number m,
     * and off one below it.
     */
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;

    /**
     * Created eagerly when the class is initialised; the constructor is private, so this is the
     * only instance.
     */
    private static SonoffRfBridgeIrHelper instance = new SonoffRfBridgeIrHelper();

    private static final String TAG = "1m_cSonoffRfBridgeIrHelper";
    /**
     * Prefix for the messages written through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cSonoffRfBridgeIrHelper ";

    /**
     * Value that getChannelValueActive reports as the active state of a channel.
     */
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    /**
     * Compared against single bits read from the activation masks; 1 means activated.
     */
    private static final int BIT_ACTIVATED_TRUE = 1;
    private static final int BIT_ACTIVATED_FALSE = 0;

    /**
     * Written into and compared against bits of the added masks; 1 means added.
     */
    private static final int BIT_ADDED_TRUE = 1;
    private static final int BIT_ADDED_FALSE = 0;

    /**
     * setChannelAsIn and setChannelAsOut pass the literals 1 and 0, which setChannelType compares
     * with BIT_IN_CHANNEL; isOutChannel(int, int) treats a 0 bit in the mode as an out channel.
     */
    private static final int BIT_IN_CHANNEL = 1;
    private static final int BIT_OUT_CHANNEL = 0;

    //Байт UI-информации канала: бит 7 - добавлен, бит 6 - вход/выход, биты 0-5 - идентификатор группы
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    /**
     * In the UI-info byte the flags are inverted: bit 7 equal to 0 means added, and bit 6 equal to
     * 0 means an in channel.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    /**
     * -1 is 0xFF, so read back through the getters it means not added and out type.
     * isUiInfoDataOfChannelDefault compares against exactly this value.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = -1;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;

    /**
     * Multiplier in getNumberSpeechTagParamCommandOn: model number 3 gives -101 - 6 = -107 for on
     * and -108 for off.
     */
    private static final byte COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;

    /**
     * Separator between group keys in the title of parameter -3. Keys are joined and split with
     * it, and key removal searches for it on either side of a key.
     */
    private static final String DIVIDER_GROUPS_KEYS = "`~`";

    /**
     * An added mask covers 32 channels and an activation mask 16, so the bit inside a mask is the
     * model number modulo 32 or modulo 16 respectively.
     */
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;

    /**
     * Every UI range below is an offset from this shared first number, so RF occupies
     * first..first+31 and IR occupies first+32..first+63.
     */
    private static final int UI_CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;

    private static final int COUNT_OF_CHANNELS_RF = COUNT_OF_CHANNELS_IN_PARAM_ADDED;
    public static final int UI_CHANNEL_NUMBER_RF_FIRST = UI_CHANNEL_NUMBER_FIRST;
    public static final int UI_CHANNEL_NUMBER_RF_LAST = UI_CHANNEL_NUMBER_RF_FIRST + COUNT_OF_CHANNELS_RF - 1;

    private static final int COUNT_OF_CHANNELS_IR = COUNT_OF_CHANNELS_IN_PARAM_ADDED;
    /**
     * IR numbering starts right after the last RF number, with no gap.
     */
    public static final int UI_CHANNEL_NUMBER_IR_FIRST = UI_CHANNEL_NUMBER_RF_LAST + 1;
    public static final int UI_CHANNEL_NUMBER_IR_LAST = UI_CHANNEL_NUMBER_IR_FIRST + COUNT_OF_CHANNELS_IR - 1;

    /**
     * The 32 IR channels are split by position: the first 24 are out and the last 8 are in. The
     * group maxima are returned by getMaxCountOfChannelsGroupRf and getMaxCountOfChannelsGroupIr.
     */
    private static final int
            COUNT_OF_CHANNELS_IR_OUT = 24,

            COUNT_OF_CHANNELS_IR_IN = 8,

            MAX_COUNT_OF_CHANNELS_IN_GROUP_IR = 24,

            MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;

    /**
     * Evaluates to first + 63, the same as UI_CHANNEL_NUMBER_IR_LAST, so loops from
     * UI_CHANNEL_NUMBER_FIRST to here visit every RF and IR channel.
     */
    private static final int UI_CHANNEL_NUMBER_LAST =
            UI_CHANNEL_NUMBER_FIRST + COUNT_OF_CHANNELS_RF + COUNT_OF_CHANNELS_IR_OUT + COUNT_OF_CHANNELS_IR_IN - 1;

    /**
     * IR out is first+32 to first+55 and IR in is first+56 to first+63. isOutChannel_Ir and
     * isInChannel_Ir test only these ranges, so an IR channel's type never depends on stored
     * channel data.
     */
    public static final int
            UI_CHANNEL_NUMBER_IR_OUT_FIRST = UI_CHANNEL_NUMBER_IR_FIRST,
            UI_CHANNEL_NUMBER_IR_OUT_LAST = UI_CHANNEL_NUMBER_IR_OUT_FIRST + COUNT_OF_CHANNELS_IR_OUT - 1,

            UI_CHANNEL_NUMBER_IR_IN_FIRST = UI_CHANNEL_NUMBER_IR_OUT_LAST + 1,
            UI_CHANNEL_NUMBER_IR_IN_LAST = UI_CHANNEL_NUMBER_IR_IN_FIRST + COUNT_OF_CHANNELS_IR_IN - 1;

    /**
     * Total of RF and IR channels; it sizes the signed map, the statistics channel lists and the
     * speech-tag range.
     */
    private static final int COUNT_OF_CHANNELS = 64;

    /**
     * Built once in the constructor and handed out unchanged by the matching getters.
     */
    private PortHelper mPortHelper;
    private RfIrHelper mRfIrHelper;
    private StatisticHelper mStatisticHelper;

    private SonoffRfBridgeIrHelper() {
        // getPorts() returns a new empty list, so the port helper starts with no ports.
        mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, 0, 0, 0, 0
        );

        // RfIrHelper receives the visual-type parameter number -6; isVisualTypeList,
        // isVisualTypeGrid and getParamDisplayMode all go through this helper.
        mRfIrHelper = new RfIrHelper(
                PARAM_NUMB_VISUAL_TYPE,
                Integer.MIN_VALUE
        );

        // Statistics work through parameter number 5.
        mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    }

    /**
     * Every caller shares this instance, and with it the three helpers.
     */
    public static SonoffRfBridgeIrHelper getInstance() {
        return instance;
    }

    /**
     * Returns false at the first RF channel whose bit in mask -1 is clear, and true only when all
     * 32 bits are set. A missing mask counts as nothing added.
     */
    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_RF_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same test against the IR mask -4, over all 32 IR channels, in and out alike.
     */
    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_IR_FIRST; i <= UI_CHANNEL_NUMBER_IR_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The three ranges are disjoint and together cover all 64 channels, so the sum equals the size
     * of getNumbersOfNotAddedChannels.
     */
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> parameters) {
        return getCountOfNotAddedChannelsRf(parameters)
                +
                getCountOfNotAddedChannelsIr_Out(parameters)
                +
                getCountOfNotAddedChannelsIr_In(parameters);
    }

    /**
     * Counts clear bits among the 32 RF channels; it returns 32 when mask -1 is missing, because
     * isChannelAdded then reports false for each channel.
     */
    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> parameters) {
        int count = 0;

        for (int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_RF_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts over the 24 IR out channels only; both IR counters read the same mask -4.
     */
    @Override
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> parameters) {
        int count = 0;

        for (int i = UI_CHANNEL_NUMBER_IR_OUT_FIRST; i <= UI_CHANNEL_NUMBER_IR_OUT_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts over the last 8 IR numbers, which are the in channels.
     */
    @Override
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> parameters) {
        int count = 0;

        for (int i = UI_CHANNEL_NUMBER_IR_IN_FIRST; i <= UI_CHANNEL_NUMBER_IR_IN_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Picks the added mask for the channel's kind and reads one bit of its value. The bit is the
     * model number modulo 32, so model number 37 reads bit 5.
     */
    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        // Numbers outside both the RF and IR ranges fall back to the RF mask.
        int number_param_rf_chennels_added = getParamNumberChannelAddedByChannelNumber(uiChannelNumber);

        ControllersParameter ready_contrler_param_added_rf_chennels =
                ControllersParametersHelper.getParamByNumber(
                        number_param_rf_chennels_added,
                        parameters
                );

        int channel_modelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);
        int bitNumber = channel_modelNumb % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        // A missing parameter counts as not added rather than raising an error, so with an empty
        // parameter collection every channel reports not added.
        return ready_contrler_param_added_rf_chennels != null
                &&
                HexHelper.getBit(
                        bitNumber,
                        ready_contrler_param_added_rf_chennels.getValue()
                ) == BIT_ADDED_TRUE;
    }

    /**
     * LinkedHashSet keeps ascending UI order, from the first RF number to the last IR number.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        for (int i = UI_CHANNEL_NUMBER_FIRST; i <= UI_CHANNEL_NUMBER_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                numbersOfChannels.add(i);
            }
        }

        return numbersOfChannels;
    }

    /**
     * Any number that is neither RF nor IR, such as one below the first UI number, resolves to the
     * RF mask -1.
     */
    private int getParamNumberChannelAddedByChannelNumber(int uiChannelNumber) {
        if (isRfChannel(uiChannelNumber)) {
            return PARAM_NUMB_RF_CHANNEL_ADDED;
        } else if (isIrChannel(uiChannelNumber)) {
            return PARAM_NUMB_IR_CHANNEL_ADDED;
        }

        return PARAM_NUMB_RF_CHANNEL_ADDED;
    }

    /**
     * Collects the UI numbers whose activation bit is clear, in ascending order; a missing
     * activation mask makes all 16 of its channels appear here.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        for (int i = UI_CHANNEL_NUMBER_FIRST; i <= UI_CHANNEL_NUMBER_LAST; i++) {
            if (!isChannelActivated(parameters, i)) {
                numbersOfChannels.add(i);
            }
        }

        return numbersOfChannels;
    }

    /**
     * Complement of getNumbersOfNotActivatedChannels over the same 64 numbers.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        for (int i = UI_CHANNEL_NUMBER_FIRST; i <= UI_CHANNEL_NUMBER_LAST; i++) {
            if (isChannelActivated(parameters, i)) {
                numbersOfChannels.add(i);
            }
        }

        return numbersOfChannels;
    }

    /**
     * Chooses one of the four 16-channel activation masks from the UI number's offset, then reads
     * bit (model number mod 16) of that mask's value. For example, offset 4 reads mask 1 and
     * offset 19 reads mask 2; the bit comes from the model number in both cases.
     */
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        int number_params = getParamNumberChannelActivatedByChannelNumber(uiChannelNumber);
        ControllersParameter ready_contrler_param =
                ControllersParametersHelper.getParamByNumber(
                        number_params,
                        parameters
                );

        // A missing mask counts as not activated.
        if (ready_contrler_param == null) {
            return false;
        }

        int value = ready_contrler_param.getValue();

        int channel_modelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);
        int bitNumber = channel_modelNumb % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        return HexHelper.getBit(bitNumber, value) == BIT_ACTIVATED_TRUE;
    }

    //Метод возвращает true,
    //если в параметрах найден хотя бы один канал (из коллекции channelNumbers),
    //активированный пользователем для добавления
    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> parameters, Collection<Integer> channelNumbers) {
        // Null arguments and an empty channel list both return false; otherwise the loop stops at
        // the first activated channel.
        if (channelNumbers == null || parameters == null) {
            return false;
        }

        for (Integer channelNumber : channelNumbers) {
            if (isChannelActivated(parameters, channelNumber.intValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Divides the offset from the first UI number by 16. Offsets 0-15 give parameter 1, 16-31 give
     * 2, 32-47 give 3 and 48-63 give 4; any other quotient, for example from offset 64 or -16,
     * gives Integer.MIN_VALUE.
     */
    private int getParamNumberChannelActivatedByChannelNumber(final int uiChannelNumber) {
        int paramNumb;

        int numb_start = UI_CHANNEL_NUMBER_FIRST;
        // Java division truncates toward zero, so offsets -1 to -15 still give quotient 0 and land
        // in the RF 0-15 mask.
        int tmpVal = (uiChannelNumber - numb_start) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        switch (tmpVal) {
            case 0: {
                paramNumb = PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
                break;
            }
            case 1: {
                paramNumb = PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;
                break;
            }
            case 2: {
                paramNumb = PARAM_NUMB_IR_CHANNELS_ACTIVATED_0_15;
                break;
            }
            case 3: {
                paramNumb = PARAM_NUMB_IR_CHANNELS_ACTIVATED_16_31;
                break;
            }
            default: {
                paramNumb = Integer.MIN_VALUE;
                break;
            }
        }

        return paramNumb;
    }

    /**
     * Here controllerMode itself is read as a bitmask, and bit (model number mod 16) equal to 0
     * means out. A mode of 0 therefore makes every non-virtual channel out, and virtual channels
     * are never out.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }

        boolean out;
        int channel_modelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        int bitNumber = channel_modelNumb % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        out = HexHelper.getBit(bitNumber, controllerMode) == BIT_OUT_CHANNEL;

        return out;
    }

    /**
     * RF channels take their type from the stored Channel, and IR channels from their position in
     * the IR range. Virtual numbers and numbers outside both ranges give false.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }

        if (isRfChannel(channelNumber)) {
            return isOutChannel_Rf(channels, channelNumber);
        } else if (isIrChannel(channelNumber)) {
            return isOutChannel_Ir(channelNumber);
        }

        return false;
    }

    /**
     * Mirror of isOutChannel; an RF channel absent from the collection is neither in nor out.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)) {
            return false;
        }

        if (isRfChannel(channelNumber)) {
            return isInChannel_Rf(channels, channelNumber);
        } else if (isIrChannel(channelNumber)) {
            return isInChannel_Ir(channelNumber);
        }

        return false;
    }

    /**
     * No energy monitors; a new empty list is returned on each call.
     */
    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {
        return new ArrayList<>();
    }

    /**
     * No per-channel help: every channel gets HelpInfo.createEmpty().
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Builds the Rtc help entry from the string and drawable resources of AppCore.getContext(),
     * which must be available when this is called. The last argument is an empty string.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title =
                AppCore.getContext().getString(R.string.help_info_rtc_title);

        String text =
                AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff_rf_bridge);

        Drawable icon =
                ContextCompat.getDrawable(AppCore.getContext(), R.drawable.rf_bridge_r2_cut_gpio4_gpio5);

        return new HelpInfo(title, text, icon, "");
    }

    /**
     * Delegates to the RfIrHelper built with parameter number -6.
     */
    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {
        return mRfIrHelper.getParamVisualType(params);
    }

    /**
     * Returns a new empty list each time; the constructor uses it to build the port helper.
     */
    @Override
    public ArrayList<ControllerPort> getPorts() {
        return new ArrayList<>();
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Inclusive bounds first..first+31.
     */
    @Override
    public boolean isRfChannel(int uiChannelNumber) {
        return uiChannelNumber >= UI_CHANNEL_NUMBER_RF_FIRST && uiChannelNumber <= UI_CHANNEL_NUMBER_RF_LAST;
    }

    /**
     * Inclusive bounds first+32..first+63, covering both IR out and IR in.
     */
    @Override
    public boolean isIrChannel(int uiChannelNumber) {
        return uiChannelNumber >= UI_CHANNEL_NUMBER_IR_FIRST && uiChannelNumber <= UI_CHANNEL_NUMBER_IR_LAST;
    }

    /**
     * Looks the channel up by UI number and asks ChannelsHelper about its stored type; a channel
     * that isn't found yields false.
     */
    private boolean isOutChannel_Rf(Collection<Channel> controllers_channels, int uiChannelNumber) {
        boolean out = false;

        Channel controllers_channel =
                ChannelsHelper.getChannelByNumb(controllers_channels, uiChannelNumber);

        if (controllers_channel != null) {
            out = ChannelsHelper.isOutChannelByType(
                    controllers_channel.getChannelType()
            );
        }

        return out;
    }

    private boolean isInChannel_Rf(Collection<Channel> controllers_channels, int uiChannelNumber) {
        boolean in = false;

        Channel controllers_channel =
                ChannelsHelper.getChannelByNumb(controllers_channels, uiChannelNumber);

        if (controllers_channel != null) {
            in = ChannelsHelper.isInChannelByType(
                    controllers_channel.getChannelType()
            );
        }

        return in;
    }

    /**
     * IR type is fixed by position, so no channel lookup is needed.
     */
    private boolean isOutChannel_Ir(int uiChannelNumber) {
        return uiChannelNumber >= UI_CHANNEL_NUMBER_IR_OUT_FIRST && uiChannelNumber <= UI_CHANNEL_NUMBER_IR_OUT_LAST;
    }

    private boolean isInChannel_Ir(int uiChannelNumber) {
        return uiChannelNumber >= UI_CHANNEL_NUMBER_IR_IN_FIRST && uiChannelNumber <= UI_CHANNEL_NUMBER_IR_IN_LAST;
    }

    /**
     * Shared writer for setChannelAsActivated and setChannelAsUnactivated. It selects the same
     * mask and bit as isChannelActivated, so a value written here is what that method reads back.
     */
    private void setChannelActivationState(
            Collection<ControllersParameter> parameters,
            int uiChannelNumber,
            int state_BIT_ACTIVATED_TRUE_or_state_BIT_ACTIVATED_FALSE
    ) {
        int number_param = getParamNumberChannelActivatedByChannelNumber(uiChannelNumber);

        ControllersParameter ready_contrler_param =
                ControllersParametersHelper.getParamByNumber(
                        number_param,
                        parameters
                );

        // Without the mask nothing is written, and the caller isn't told.
        if (ready_contrler_param == null) {
            return;
        }

        int channel_modelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);
        int bitNumber = channel_modelNumb % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;

        // Only the chosen bit changes, so the other 15 channels of the mask keep their values; the
        // result is stored back into the same parameter object.
        int param_value_new = HexHelper.setBitValue(
                ready_contrler_param.getValue(),
                bitNumber,
                state_BIT_ACTIVATED_TRUE_or_state_BIT_ACTIVATED_FALSE
        );

        ready_contrler_param.setValue(param_value_new);
    }

    /**
     * 1 equals BIT_IN_CHANNEL, which setChannelType maps to ChannelsHelper.setChannelAsIn.
     */
    @Override
    public void setChannelAsIn(Controller controller, int uiChannelNumber) {
        setChannelType(
                controller,
                uiChannelNumber,
                1
        );
    }

    /**
     * 0 differs from BIT_IN_CHANNEL, so the channel is set as out.
     */
    @Override
    public void setChannelAsOut(Controller controller, int uiChannelNumber) {
        setChannelType(
                controller,
                uiChannelNumber,
                0
        );
    }

    /**
     * Works on controller.getChannels(), so the change lands on the controller's own Channel
     * objects.
     */
    private void setChannelType(
            Controller controller,
            int uiChannelNumber,
            int state_BIT_IN_CHANNEL_OR_BIT_OUT_CHANNEL
    ) {
        setChannelType(
                controller.getChannels(),
                uiChannelNumber,
                state_BIT_IN_CHANNEL_OR_BIT_OUT_CHANNEL
        );
    }

    private void setChannelAsIn(Collection<Channel> channels, int uiChannelNumber) {
        setChannelType(
                channels,
                uiChannelNumber,
                1
        );
    }

    private void setChannelAsOut(Collection<Channel> channels, int uiChannelNumber) {
        setChannelType(
                channels,
                uiChannelNumber,
                0
        );
    }

    /**
     * Changes the Channel object found by UI number in place; a number with no matching channel is
     * ignored. Unlike setChannelTypeByChannelsOfGroup, this path does not skip IR channels.
     */
    private void setChannelType(
            Collection<Channel> channels,
            int uiChannelNumber,
            int state_BIT_IN_CHANNEL_OR_BIT_OUT_CHANNEL
    ) {
        Channel controllers_channel = ChannelsHelper.getChannelByNumb(channels, uiChannelNumber);

        if (controllers_channel == null) {
            return;
        }

        boolean inChannel = state_BIT_IN_CHANNEL_OR_BIT_OUT_CHANNEL == BIT_IN_CHANNEL;

        if (inChannel) {
            ChannelsHelper.setChannelAsIn(controllers_channel);
        } else {
            ChannelsHelper.setChannelAsOut(controllers_channel);
        }
    }

    /**
     * Returns the lowest RF UI number whose added bit is clear, or -1 when all 32 are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_RF_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Scans all 32 IR numbers, out before in, and returns -1 when all are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_IR_FIRST; i <= UI_CHANNEL_NUMBER_IR_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Stops once the list reaches count. A count of zero or below never matches after the first
     * add, so every not-added RF number is returned.
     */
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters, int count) {
        ArrayList<Integer> numbersOfChannels = new ArrayList<>();

        for (int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_RF_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                numbersOfChannels.add(i);

                if (numbersOfChannels.size() == count) {
                    return numbersOfChannels;
                }
            }
        }

        return numbersOfChannels;
    }

    /**
     * Scans only the 8 IR in numbers; -1 when all are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_IR_IN_FIRST; i <= UI_CHANNEL_NUMBER_IR_IN_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Scans only the 24 IR out numbers; -1 when all are added.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_IR_OUT_FIRST; i <= UI_CHANNEL_NUMBER_IR_OUT_LAST; i++) {
            if (!isChannelAdded(parameters, i)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The tag text is the title of the channel's speech-tag parameter, not its value; an absent
     * parameter gives an empty string.
     */
    @Override
    public String getSpeechTagOn(
            Collection<ControllersParameter> parameters,
            int uiChannelNumber
    ) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(
                getNumberSpeechTagParamCommandOn(uiChannelNumber),
                parameters
        );

        return controllersParameter == null ? "" : controllersParameter.getTitle();
    }

    /**
     * Same lookup on the off parameter, which is one number below the on parameter.
     */
    @Override
    public String getSpeechTagOff(
            Collection<ControllersParameter> parameters,
            int uiChannelNumber
    ) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(
                getNumberSpeechTagParamCommandOff(uiChannelNumber),
                parameters
        );

        return controllersParameter == null ? "" : controllersParameter.getTitle();
    }

    //
    //  __ВНИМАНИЕ группы__
    //
    @Override
    public void addChannelsGroup(Collection<ControllersParameter> parameters, ChannelsGroup channelsGroup) {
        // Sets the added bit of each channel in the group before appending the group key to the
        // order string; if the order parameter is missing, the channels are still marked added.
        setChannelsOfGroupAsAdded(parameters, channelsGroup);

        addKeyOfChannelsGroup(parameters, channelsGroup.key);
    }

    private void setChannelsOfGroupAsAdded(
            Collection<ControllersParameter> parameters,
            ChannelsGroup channelsGroup
    ) {
        for (ChannelData channelData : channelsGroup.channels) {
            setChannelAsAdded(parameters, channelData.channelNumber);
        }
    }

    /**
     * Appends the key at the end of parameter -3's title, writing the divider only when the title
     * isn't empty. Adding B to an empty title gives "B", and then adding C gives "B`~`C". The key
     * is appended even when the title already contains it.
     */
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String keyOfChannelsGroup) {
        String identifierInKey;

        ControllersParameter ready_contrler_param =
                ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                        parameters
                );

        if (ready_contrler_param == null) {
            return;
        }

        identifierInKey = ready_contrler_param.getTitle();
        ready_contrler_param.setTitle(
                identifierInKey
                        .concat(identifierInKey.equals("") /*нет идентификаторов, вообще*/ ? "" : DIVIDER_GROUPS_KEYS)
                        .concat(keyOfChannelsGroup)
        );
    }

    /**
     * Clears both the added and the activated bit of every channel in the group, then takes the
     * group key out of the order string.
     */
    @Override
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(
            Collection<ControllersParameter> parameters,
            ChannelsGroup channelsGroup
    ) {
        setChannelsOfGroupAsNotAdded(parameters, channelsGroup);
        setChannelsOfGroupAsUnactivated(parameters, channelsGroup);

        removeKeyOfChannelsGroup(parameters, channelsGroup.key);
    }

    private void setChannelsOfGroupAsNotAdded(
            Collection<ControllersParameter> parameters,
            ChannelsGroup channelsGroup
    ) {
        for (ChannelData channelData : channelsGroup.channels) {
            setChannelAsNotAdded(parameters, channelData.channelNumber);
        }
    }

    /**
     * Private setter; setChannelAsNotAdded is its public counterpart.
     */
    private void setChannelAsAdded(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        setChannelAddedState(parameters, uiChannelNumber, BIT_ADDED_TRUE);
    }

    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        setChannelAddedState(parameters, uiChannelNumber, BIT_ADDED_FALSE);
    }

    /**
     * Uses the same mask choice and modulo-32 bit as isChannelAdded, so a write here is what that
     * method reads back; a missing mask leaves everything unchanged.
     */
    private void setChannelAddedState(
            Collection<ControllersParameter> parameters,
            int uiChannelNumber,
            int state_CHANNEL_ACTIVATED_TRUE_or_state_CHANNEL_ACTIVATED_FALSE
    ) {
        int number_param = getParamNumberChannelAddedByChannelNumber(uiChannelNumber);

        ControllersParameter ready_contrler_param =
                ControllersParametersHelper.getParamByNumber(
                        number_param,
                        parameters
                );

        if (ready_contrler_param == null) {
            return;
        }

        int value = ready_contrler_param.getValue();

        //тот же бит, что читает isChannelAdded()
        int channel_modelNumb = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);
        int bitNumber = channel_modelNumb % COUNT_OF_CHANNELS_IN_PARAM_ADDED;

        value = HexHelper.setBitValue(
                value,
                bitNumber,
                state_CHANNEL_ACTIVATED_TRUE_or_state_CHANNEL_ACTIVATED_FALSE
        );

        ready_contrler_param.setValue(value);
    }

    /**
     * Clears the activation bits of the group's channels one by one, each through
     * setChannelActivationState.
     */
    private void setChannelsOfGroupAsUnactivated(
            Collection<ControllersParameter> parameters,
            ChannelsGroup channelsGroup
    ) {
        for (ChannelData channelData : channelsGroup.channels) {
            setChannelAsUnactivated(parameters, channelData.channelNumber);
        }
    }

    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        setChannelActivationState(
                parameters,
                uiChannelNumber,
                BIT_ACTIVATED_TRUE
        );
    }

    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> parameters, int uiChannelNumber) {
        setChannelActivationState(
                parameters,
                uiChannelNumber,
                BIT_ACTIVATED_FALSE
        );
    }

    /**
     * Clears the activation bit of all 64 channels. Each mask is looked up again for every
     * channel, and a missing mask is skipped.
     */
    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> parameters) {
        for (int i = UI_CHANNEL_NUMBER_FIRST; i <= UI_CHANNEL_NUMBER_LAST; i++) {
            setChannelAsUnactivated(
                    parameters,
                    i
            );
        }
    }

    /**
     * Removes every occurrence of the key from the order string by plain text replacement: first
     * key plus the following divider, then divider plus key, then the bare key. For "A`~`B`~`C",
     * removing B turns the first pattern "B`~`" into "A`~`C", and the later patterns find nothing.
     */
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String keyOfChannelsGroup) {
        String identifierInKey;

        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                        parameters
                );

        if (parameter == null) {
            return;
        }

        identifierInKey = parameter.getTitle();

        String key1 = keyOfChannelsGroup + DIVIDER_GROUPS_KEYS;
        String key2 = DIVIDER_GROUPS_KEYS + keyOfChannelsGroup;
        String key3 = keyOfChannelsGroup;
        parameter.setTitle(
                identifierInKey
                        .replace(
                                key1,
                                ""
                        )
                        .replace(
                                key2,
                                ""
                        )
                        .replace(
                                key3,
                                ""
                        )
        );

        // A replacement can join the surrounding text into a new occurrence of the key, so the
        // method repeats while the title still contains a non-empty key.
        if (isGroupInParamGroupsOrder(keyOfChannelsGroup, parameter)) {
            removeKeyOfChannelsGroup(parameters, keyOfChannelsGroup);
        }
    }

    /**
     * Hands the order string to StringHelper.swapSubstrings with the divider and the two
     * positions, then stores the result back; nothing happens if parameter -3 is missing.
     */
    @Override
    public void swapChannelsGroups(
            Controller controller,
            int positionFirst,
            int positionSecond
    ) {
        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                        controller.getParameters()
                );

        if (parameter == null) {
            return;
        }

        String value = parameter.getTitle();
        value = StringHelper.swapSubstrings(
                value,
                DIVIDER_GROUPS_KEYS,
                positionFirst,
                positionSecond
        );
        parameter.setTitle(value);
    }

    /**
     * Returns the keys from the stored order that also appear in channelsGroupsKeys, followed by
     * the remaining input keys in input order. With stored "B`~`X`~`A" and input [A, B, C], the
     * result is [B, A, C]; X is dropped because it isn't in the input.
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(
            Collection<ControllersParameter> parameters,
            ArrayList<String> channelsGroupsKeys
    ) {
        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                        parameters
                );

        // Without the order parameter, the same input list object is returned, not a copy.
        if (parameter == null) {
            return channelsGroupsKeys;
        }

        ArrayList<String> channelsGroupsKeys_new = new ArrayList<>();

        String[] keysOfChannelsGroupsFromParamGroupsOrder =
                getKeysOfChannelsGroupsFromParamGroupsOrder(parameter);

        // A key stored twice is added twice here, and the later removeAll drops it only from the
        // leftovers.
        for (String curKeyOfPrevGroup : keysOfChannelsGroupsFromParamGroupsOrder) {
            if(channelsGroupsKeys.contains(curKeyOfPrevGroup)) {
                channelsGroupsKeys_new.add(curKeyOfPrevGroup);
            }
        }

        // Works on a copy of the input, so removeAll doesn't change the caller's list.
        ArrayList<String> channelsGroupsKeys_left =
                new ArrayList<>(channelsGroupsKeys);
        channelsGroupsKeys_left.removeAll(channelsGroupsKeys_new);
        channelsGroupsKeys_new.addAll(channelsGroupsKeys_left);

        return channelsGroupsKeys_new;
    }

    /**
     * Splits the title of parameter -3 at the divider using StringHelper.getSubstrings.
     */
    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter parameter) {
        String paramGroupsOrder = parameter.getTitle();

        String[] keysOfChannelsGroupsFromParamGroupsOrder =
                StringHelper.getSubstrings(paramGroupsOrder, DIVIDER_GROUPS_KEYS);

        return keysOfChannelsGroupsFromParamGroupsOrder;
    }

    /**
     * RF names sit at -10 minus the model number, so model number 3 gives -13. Every other number,
     * IR or not, uses the IR scheme: -300 minus the distance in model numbers from the first IR
     * channel. The first IR channel therefore gives -300, and one five model numbers later gives
     * -305.
     */
    @Override
    public int getNumberOfParamForChannelName(int uiChannelNumber) {
        int channelNumberWith_Start1 = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);

        if(isRfChannel(uiChannelNumber)) {
            return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF
                    -
                    channelNumberWith_Start1;
        } else {
            int irChannelNumberWith_Start0 = channelNumberWith_Start1 - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(UI_CHANNEL_NUMBER_IR_FIRST);

            return PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR
                    -
                    irChannelNumberWith_Start0;
        }
    }

    /**
     * True for -10 to -41 and for -300 to -331.
     */
    @Override
    public boolean isParamNumberChannelName(int paramNumber) {
        return isParamNumberChannelName_Rf(paramNumber)
                ||
                isParamNumberChannelName_Ir(paramNumber)
        ;
    }

    /**
     * Inverse of getNumberOfParamForChannelName; numbers outside both name ranges give
     * ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
     */
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber) {
        if(isParamNumberChannelName_Rf(paramNumber)) {
            return getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumber);
        } else if(isParamNumberChannelName_Ir(paramNumber)) {
            return getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber);
        }

        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * -10 - p recovers the model number (for example -13 gives 3), which is then converted to a UI
     * number.
     */
    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumber) {
        int channelNumberWith_Start1 =
                PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF
                        -
                        paramNumber
                ;

        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberWith_Start1);
    }

    /**
     * -300 - p is the distance from the first IR channel; adding the first IR channel's model
     * number turns it back into a model number, so -305 gives that model number plus 5.
     */
    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber) {
        int irChannelNumberWith_Start0 =
                        PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR
                                -
                                paramNumber
                ;
        int channelNumberWith_Start1 =
                irChannelNumberWith_Start0
                        +
                        ChannelsHelper.convertUiChannelNumberToModelChannelNumber(UI_CHANNEL_NUMBER_IR_FIRST)
                ;

        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberWith_Start1);
    }

    /**
     * Model number m gives -101 - 2m, so model 0 gives -101 and model 5 gives -111.
     */
    @Override
    public int getNumberSpeechTagParamCommandOn(int uiChannelNumber) {
        int paramNumb =
                PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX
                        -
                        ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber)
                                *
                                COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;

        return paramNumb;
    }

    /**
     * The off tag is always the on number minus one (-111 becomes -112), so the pairs of different
     * channels never overlap.
     */
    @Override
    public int getNumberSpeechTagParamCommandOff(int uiChannelNumber) {
        return getNumberSpeechTagParamCommandOn(uiChannelNumber) - 1;
    }

    /**
     * Scans all 64 UI numbers and marks every channel that is activated but not yet added as
     * added. Returns true once any such channel was found, even if the added mask was missing and
     * the write therefore had no effect.
     */
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(
            Collection<ControllersParameter> parameters
    ) {
        boolean anyChannelAdded = false;
        for (int i = UI_CHANNEL_NUMBER_FIRST; i <= UI_CHANNEL_NUMBER_LAST; i++) {
            if (isChannelActivated(parameters, i)&& !isChannelAdded(parameters, i)) {
                setChannelAsAdded(
                        parameters,
                        i
                );

                anyChannelAdded = true;
            }
        }

        return anyChannelAdded;
    }

    /**
     * The same RfIrHelper instance is returned to every caller.
     */
    @Override
    public RfIrHelper getRfIrHelper() {
        return mRfIrHelper;
    }

    /**
     * Both visual-type checks are answered by the same RfIrHelper.
     */
    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> parameters) {
        return mRfIrHelper.isVisualTypeList(parameters);
    }

    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> parameters) {
        return mRfIrHelper.isVisualTypeGrid(parameters);
    }

    /**
     * A channel that isn't added gets the default byte -1, whatever currentUiInfo holds. Otherwise
     * bit 7 is cleared to mark it added, and bit 6 is cleared for an in channel or set for an out
     * one, while the group id in bits 0-5 is kept. For example, currentUiInfo 3 stays 3 for an in
     * channel and becomes 0x43 (67) for an out channel.
     */
    @Override
    public byte createUiInfoOfChannel(byte currentUiInfo, Controller controller, int uiChannelNumber) {
        if(!isChannelAdded(controller.getParameters(), uiChannelNumber)) {
            return CHANNEL_UI_INFO_DEFAULT_VALUE;
        }

        // setBitValue's result is narrowed back to byte; with bit 7 cleared, the value is
        // non-negative.
        byte newUiInfo = (byte)HexHelper.setBitValue(
                currentUiInfo,
                CHANNEL_UI_INFO_BIT_NUMBER_ADDED,
                CHANNEL_UI_INFO_BIT_VALUE_ADDED
        );

        // In/out is resolved through isInChannel, so RF channels take it from the stored Channel
        // and IR channels from their range.
        return (byte)HexHelper.setBitValue(
                newUiInfo,
                CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,
                isInChannel(controller.getChannels(), uiChannelNumber) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT
        );
    }

    /**
     * Only the exact value -1 counts as default; any other byte, even one with bit 7 set, does
     * not.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfoValueOfChannel) {
        return uiInfoValueOfChannel == CHANNEL_UI_INFO_DEFAULT_VALUE;
    }

    /**
     * Returns a copy of currentGroupsData in which every listed channel's byte carries groupId in
     * bits 0-5 and keeps its previous bits 7 and 6; the input array isn't changed. The array is
     * indexed by model number, so each listed channel's model number must be a valid index.
     */
    @Override
    public byte[] createGroupsData(byte[] currentGroupsData, byte[] uiChannelsNumbersOfGroup, byte groupId) {
        byte[] newGroupsData = currentGroupsData.clone();

        for(byte uiChannelNumber : uiChannelsNumbersOfGroup) {
            byte modelChannelNumber = (byte)ChannelsHelper.convertUiChannelNumberToModelChannelNumber(uiChannelNumber);
            // Flags are read from the original array, so listing a channel twice gives the same
            // byte both times.
            byte currentUiInfo = currentGroupsData[modelChannelNumber];

            //биты "добавлен" и "вход/выход" сохраняются, меняется только идентификатор группы
            int added = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, currentUiInfo);
            int inOut = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, currentUiInfo);

            // A negative groupId resets the byte to -1. Otherwise, for example, the old byte 0xC5
            // (not added, out, group 5) with groupId 9 yields 9 with bits 7 and 6 set again, which
            // is 0xC9.
            newGroupsData[modelChannelNumber] =
                    groupId < 0 ?
                        CHANNEL_UI_INFO_DEFAULT_VALUE
                            :
                        (byte)HexHelper.setBitValue(
                                (byte)HexHelper.setBitValue(
                                        groupId,
                                        CHANNEL_UI_INFO_BIT_NUMBER_ADDED,
                                        added
                                ),
                                CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT,
                                inOut
                        );
        }

        return newGroupsData;
    }

    /**
     * Reads bits 5 down to 0 as one number, giving a group id from 0 to 63.
     */
    @Override
    public byte getGroupIdFromUiChannelData(byte channelUiInfo) {
        return (byte)HexHelper.getBitsAsInteger(
                channelUiInfo,
                CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER,
                CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER
        );
    }

    /**
     * Inverted flag: a 0 in bit 7 means added.
     */
    @Override
    public boolean getIsAddedFromUiChannelData(byte channelUiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, channelUiInfo) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    /**
     * A 0 in bit 6 means in; getIsOutChannelTypeFromUiChannelData below is its exact complement.
     */
    @Override
    public boolean getIsInChannelTypeFromUiChannelData(byte channelUiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelUiInfo) == 0;
    }

    @Override
    public boolean getIsOutChannelTypeFromUiChannelData(byte channelUiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, channelUiInfo) == 1;
    }

    @Override
    public StatisticHelper getStatisticHelper() {
        return mStatisticHelper;
    }

    /**
     * Maps every command key that ChannelCommandsManager lists for the mode and channel keys to a
     * title. OutOff and InInactive take titles[1] when more than one title is given, and
     * everything else takes titles[0]: with [On, Off], OutOn gets On and OutOff gets Off.
     * channelMode isn't read, and titles must not be empty when the channel has commands, since
     * get(0) would throw.
     */
    @Override
    public Map<String, String> getCommandTitles(String controllerModeKey, String controllerChannelKey, ArrayList<String> titles, int channelMode) {
        Map<String, String> titles_new = new HashMap<>(); //key - commandKey

        for (ChannelCommand_v2 command : ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerModeKey, controllerChannelKey)) {
            int index = 0;

            if (titles.size() > 1) {
                if (command.getType() == ChannelCommandType.OutOff
                        ||
                        command.getType() == ChannelCommandType.InInactive) {

                    index = 1; //title_with_0_or_1
                }
            }

            titles_new.put(command.getKey(), titles.get(index));
        }

        return titles_new;
    }

    /**
     * Returns OutOn and both in keys, in that order.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        commandsKeys.add(ChannelCommandType.OutOn.toString());
        commandsKeys.add(ChannelCommandType.InActive.toString());
        commandsKeys.add(ChannelCommandType.InInactive.toString());

        return commandsKeys;
    }

    /**
     * channelMode is not read; the keys depend only on the channel's type and number.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }

    /**
     * In-type channels get InActive and InInactive. Out-type channels get OutOn only, unless their
     * number is a flag in VirtualChannelsHelper, and any flag number that isn't in-type gets OutOn
     * and OutOff. A null channel, or one matching none of these, gets an empty set.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if(channel == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> commandsKeys = new LinkedHashSet<>();

        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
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

    /**
     * No parameter or controller commands: this and the following command-key queries return new
     * empty collections.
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
     * Collects out-type channels whose numbers aren't virtual, in the collection's iteration
     * order; activation isn't checked.
     */
    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        for (Channel contrlrChannel : channels) {

            if (ChannelsHelper.isOutChannelByType(contrlrChannel.getChannelType()) && !isVirtualChannel(contrlrChannel.getNumber())) {
                numbersOfChannels.add(contrlrChannel.getNumber());
            }
        }

        return numbersOfChannels;
    }

    /**
     * No control parameters or parameter masks in any mode.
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
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerModeNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Looks the key up in ChannelCommandType; controllerMode is ignored, and an unknown key gives
     * an empty title.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        ChannelCommandType type = ChannelCommandType.getTypeByKey(
                commandKey
        );

        return type == null ? "" : type.getName();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel,
                                                                                           Collection<ControllersParameter> params) {
        // param must not be null. An inactive channel offers no commands. controllerMode is
        // passed as the channel number argument, which getCommandsKeysOfChannel doesn't read.
        if (!isChannelActivated(params, channel.getNumber())) {
            return new LinkedHashSet<>();
        }

        return getCommandsKeysOfChannel(channel, controllerMode);
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(int controllerMode, ControllersParameter controllerParam) {
        return new LinkedHashSet<>();
    }

    /**
     * Delegates to ControllersParametersHelper.getModeByte.
     */
    @Override
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Collects every activated RF and IR channel by UI number, whatever the mode; the channels
     * need not be added or exist in any collection.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        for (int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_IR_LAST; i++) {
            if (isChannelActivated(params, i)) {
                numbersOfChannels.add(i);
            }
        }

        return numbersOfChannels;
    }

    /**
     * Returns the activated out channels among the given ones; the mode isn't read.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> numbersOfChannels = new LinkedHashSet<>();

        Collection<Channel> controllerChannels_new;

        // Copying into a LinkedHashSet keeps the iteration order. A null collection makes the
        // constructor throw, which is logged and replaced by an empty set, so the result is empty.
        try {
            controllerChannels_new = new LinkedHashSet<>(channels);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelsNumbersByMode() Exception = " + e);

            controllerChannels_new = new HashSet<>();
        }

        // isOutChannel is asked with the copied collection, so RF types come from these same
        // Channel objects.
        for (Channel contrlrChannel : controllerChannels_new) {
            if (isChannelActivated(params, contrlrChannel.getNumber())
                    &&
                    isOutChannel(controllerChannels_new, contrlrChannel.getNumber())
                    ) {

                numbersOfChannels.add(contrlrChannel.getNumber());
            }
        }

        return numbersOfChannels;
    }

    /**
     * The mode, state and controller-value queries from here to getStatesByMode return empty
     * results, or ControllersParametersHelper.VALUE_UNDEFINED for the parameter value.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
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
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * channelMode is dropped, because the states depend only on the channel.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
            int controllerMode,
            int channelNumber,
            byte channelMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params
    ) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Out-type non-flag channels report OutOn only, flag numbers report OutOn and OutOff, and
     * in-type channels report InActive and InInactive; an unknown number gives an empty set.
     * Unlike getCommandsKeysOfChannel, the flag test comes before the in test here, so an in-type
     * flag gets out states.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(
            int controllerMode,
            int channelNumber,
            Collection<Channel> channels,
            Collection<ControllersParameter> params
    ) {
        LinkedHashSet<String> channelStateKeys = new LinkedHashSet<>();

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);

        if (channel == null) {
            return channelStateKeys;
        }

        if(ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            channelStateKeys.add(
                    ChannelState.OutOn.getKey()
            );
        } else if(VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            channelStateKeys.add(
                    ChannelState.OutOn.getKey()
            );
            channelStateKeys.add(
                    ChannelState.OutOff.getKey()
            );
        } else if(ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            channelStateKeys.add(
                    ChannelState.InActive.getKey()
            );
            channelStateKeys.add(
                    ChannelState.InInactive.getKey()
            );
        }

        return channelStateKeys;
    }

    /**
     * No modes, channel modes or parameter modes are reported.
     */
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

    /**
     * Maps command keys to raw values: OutOn and InActive give 1, OutOff and InInactive give 0,
     * and anything else gives Integer.MIN_VALUE. Neither channelValue nor the mode is read.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey, int channelValue) {

        if(
                commandKey.equals(ChannelCommandType.OutOn.toString())
        ||
                commandKey.equals(ChannelCommandType.InActive.toString())
            ) {
            return 1;
        }

        if(
                commandKey.equals(ChannelCommandType.OutOff.toString())
        ||
                commandKey.equals(ChannelCommandType.InInactive.toString())
                ) {
            return 0;
        }

        return Integer.MIN_VALUE;
    }

    /**
     * The channel lookup uses channelNumber as given, while the in/out test first converts it to a
     * UI number when ChannelsHelper says it isn't one already.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(
                channels,
                channelNumber
        );

        if(channel == null) {
            return "";
        }

        String commandKey = "";

        if(isInChannel(channels, ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber : convertChannelNumberFromModelToUi(channelNumber))) {
            // 0 selects the inactive or off key, any positive value the active or on key, and a
            // negative value leaves the key empty.
            if(channelValue == 0) {
                commandKey = ChannelCommandType.InInactive.toString();
            } else if(channelValue > 0) {
                commandKey = ChannelCommandType.InActive.toString();
            }
        } else {
            if(channelValue == 0){
                commandKey = ChannelCommandType.OutOff.toString();
            } else if(channelValue > 0) {
                commandKey = ChannelCommandType.OutOn.toString();
            }
        }

        return commandKey;
    }

    /**
     * All 64 channel numbers 0-63 map to false, whatever the mode.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        for(int i = 0; i < COUNT_OF_CHANNELS; i++) {
            signedByChannelsNumbers.put(
                    i,
                    false
            );
        }

        return signedByChannelsNumbers;
    }

    /**
     * Expands the four packed words into single-bit values keyed by UI number, RF first and then
     * IR; the mode is not read. If a kind's two words aren't both present, that kind contributes
     * nothing, so the result holds 64, 32 or 0 entries.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(
            int controllerMode,
            Map<Integer, Integer> channelsValues
    ) {
        LinkedHashMap<Integer, Integer> valuesCh_0_31 = new LinkedHashMap<>();

        {
            //RF
            valuesCh_0_31.putAll(
                    convertChannelsValuesFromModelForUi_Rf(
                            channelsValues
                    )
            );

            //IR
            valuesCh_0_31.putAll(
                    convertChannelsValuesFromModelForUi_Ir(
                            channelsValues
                    )
            );
        }

        return valuesCh_0_31;
    }

    /**
     * Uses keys 0 and 1 and places the results from the first RF number onward.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(
            Map<Integer, Integer> modelChannelsValues
    ) {
        return convertChannelsValuesFromModelForUi(
                modelChannelsValues.get(CH_NUMBER_VALUES_RF_0_15),
                modelChannelsValues.get(CH_NUMBER_VALUES_RF_16_31),
                UI_CHANNEL_NUMBER_RF_FIRST
        );
    }

    /**
     * Uses keys 2 and 3 and places the results from the first IR number onward.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Ir(
            Map<Integer, Integer> modelChannelsValues
    ) {
        return convertChannelsValuesFromModelForUi(
                modelChannelsValues.get(CH_NUMBER_VALUES_IR_0_15),
                modelChannelsValues.get(CH_NUMBER_VALUES_IR_16_31),
                UI_CHANNEL_NUMBER_IR_FIRST
        );
    }

    /**
     * Each word is turned into bytes by Converter.intToByteArray_2, and only its first two bytes
     * are read. Bit i of byte 0 of the first word becomes channel first+i, byte 1 gives
     * first+8..first+15, and the second word fills first+16..first+31 the same way. For example,
     * bit 2 of byte 1 in the second word sets channel first+26.
     */
    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(
            Integer valuesModel_0_15,
            Integer valuesModel_16_31,
            int uiChannelNumberFirst
    ) {
        LinkedHashMap<Integer, Integer> valuesCh_0_31 = new LinkedHashMap<>();

        // One missing word discards the whole 32-channel block, after logging both values.
        if(valuesModel_0_15 == null || valuesModel_16_31 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = "+valuesModel_0_15+", valuesCh_16_31 = "+valuesModel_16_31);

            return new LinkedHashMap<>();
        }

        byte[] byteArr_0_15 = Converter.intToByteArray_2(
                valuesModel_0_15,
                true
        );

        byte[] byteArr_16_31 = Converter.intToByteArray_2(
                valuesModel_16_31,
                true
        );

        //NC0..NC3 - в каждом бите значение канала.

        byte byteOfGroup_0_7 = byteArr_0_15[0]; //NC0.
        byte byteOfGroup_8_15 = byteArr_0_15[1]; //NC1.

        byte byteOfGroup_16_23 = byteArr_16_31[0]; //NC2.
        byte byteOfGroup_24_31 = byteArr_16_31[1]; //NC3.

        // A single counter runs across all four loops, so the order of the loops defines the
        // channel numbering.
        int uiChannelNumber = uiChannelNumberFirst;

        //значение - NC0
        for (int i = 0; i < 8; ++i) {
            valuesCh_0_31.put(
                    uiChannelNumber,
                    HexHelper.getBit(i, byteOfGroup_0_7)
            );

            ++uiChannelNumber;
        }

        //значение - NC1
        for (int i = 0; i < 8; ++i) {
            valuesCh_0_31.put(
                    uiChannelNumber,
                    HexHelper.getBit(i, byteOfGroup_8_15)
            );

            ++uiChannelNumber;
        }

        //значение - NC2
        for (int i = 0; i < 8; ++i) {
            valuesCh_0_31.put(
                    uiChannelNumber,
                    HexHelper.getBit(i, byteOfGroup_16_23)
            );

            ++uiChannelNumber;
        }

        //значение - NC3
        for (int i = 0; i < 8; ++i) {
            valuesCh_0_31.put(
                    uiChannelNumber,
                    HexHelper.getBit(i, byteOfGroup_24_31)
            );

            ++uiChannelNumber;
        }

        return valuesCh_0_31;
    }

    /**
     * Parameter values pass through unchanged, copied into a new map.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Only the keys change, from UI to model numbers; values, including nulls, are copied as they
     * are, in the input map's key order.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(
            int controllerMode,
            Map<Integer, Integer> uiChannelsValues
    ) {
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();

        for(Integer channelNumber_ui : uiChannelsValues.keySet()) {
            channelsValues.put(
                    ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber_ui),
                    uiChannelsValues.get(channelNumber_ui)
            );
        }

        return channelsValues;
    }

    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) {
        return new HashMap<>(paramsValues);
    }

    /**
     * Received channel values aren't unpacked here: convertParamsValuesFromModelForUi returns a
     * plain copy of the map.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(
            int controllerMode,
            Map<Integer, Integer> channelsValues
    ) {
        return convertParamsValuesFromModelForUi(
                controllerMode,
                channelsValues
        );
    }

    /**
     * Same key renumbering as convertChannelsValuesFromUiForModel; the values are not repacked
     * into words.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(
            int controllerMode,
            Map<Integer, Integer> uiChannelsValues
    ) {
        Map<Integer, Integer> channelsValues = new LinkedHashMap<>();

        for(Integer channelNumber_ui : uiChannelsValues.keySet()) {
            channelsValues.put(
                    ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber_ui),
                    uiChannelsValues.get(channelNumber_ui)
            );
        }

        return channelsValues;
    }

    /**
     * In channels have no single command. For any other channel, a current value of 0 gives OutOn
     * and any other value gives OutOff, so the command flips the channel's state.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            return "";
        }

        return ChannelsHelper.getChannelValueAsInteger(channel) == 0 ?
                ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString()
                ;
    }

    /**
     * Keys are UI channel numbers. Value 0 picks the off tag parameter, a positive value picks the
     * on parameter, and a negative value leaves Integer.MIN_VALUE as the number looked up. Titles
     * are collected in map order, and absent parameters are skipped, so the list may be shorter
     * than the map.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(
            LinkedHashMap<Integer, Integer> channelsValues,
            Collection<ControllersParameter> params
    ) {
        ArrayList<String> speechTags = new ArrayList<>();

        for (int channelNumber : channelsValues.keySet()) {
            int value = channelsValues.get(channelNumber);

            int paramNumber = Integer.MIN_VALUE;

            if (value == 0) {
                paramNumber = getNumberSpeechTagParamCommandOff(channelNumber);
            } else if (value > 0) {
                paramNumber = getNumberSpeechTagParamCommandOn(channelNumber);
            }

            ControllersParameter parameter =
                    ControllersParametersHelper.getParamByNumber(
                            paramNumber,
                            params
                    );

            if (parameter != null) {
                speechTags.add(parameter.getTitle());
            }
        }

        return speechTags;
    }

    /**
     * Every activated out channel is included, keyed by its universal channel key; the trigger
     * variant below returns nothing.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(
            int controllerMode,
            Collection<Channel> channels,
            Collection<ControllersParameter> params,
            Controller controller
    ) {
        LinkedHashSet<String> independenceOutImpulseChannelsKeys = new LinkedHashSet<>();

        for (Channel contrlrChannel : channels) {
            if (
                    isChannelActivated(params, contrlrChannel.getNumber())
            &&
                    isOutChannel(channels, contrlrChannel.getNumber())
            ) {
                independenceOutImpulseChannelsKeys.add(
                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                                controller,
                                contrlrChannel
                        )
                );
            }
        }

        return independenceOutImpulseChannelsKeys;
    }

    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(
            int controllerMode,
            Collection<Channel> channels,
            Controller controller
    ) {
        return new LinkedHashSet<>();
    }

    /**
     * Every channel is independent in every mode.
     */
    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Both value conversions use ChannelsHelper's discrete two-state conversions, regardless of
     * mode or channel.
     */
    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    /**
     * No range check: every value, numeric or text, is accepted.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    /**
     * Fixed capability flags: groups data is supported, every channel is discrete with two values,
     * and none changes smoothly.
     */
    @Override
    public boolean isChannelsGroupsData() {
        return true;
    }

    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    @Override
    public boolean isSmoothChangingValueOfChannel(int modeNumber, int uiChannelNumber) {
        return false;
    }

    /**
     * Always 0-63, regardless of mode, firmware version or parameters.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params
    ) {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        for (int i = 0; i < COUNT_OF_CHANNELS; ++i) {
            channelsNumbers.add(i);
        }

        return channelsNumbers;
    }

    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();

        for (int i = 0; i < COUNT_OF_CHANNELS; ++i) {
            channelsNumbers.add(i);
        }

        return channelsNumbers;
    }

    /**
     * Statistics carry parameter 0 only, in both variants.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        paramsNumbers.add(0);

        return paramsNumbers;
    }

    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(
            int controllerMode,
            int firmwareVersion,
            Collection<ControllersParameter> params
    ) {
        LinkedHashSet<Integer> paramNumber = new LinkedHashSet<>();

        paramNumber.add(Integer.valueOf(0));

        return paramNumber;
    }

    /**
     * Turns a value map keyed by model number into statistics rows for out channels with a
     * positive value. A channel is listed only if its UI number is out, it is found in channels,
     * and it is activated in controller.getParameters(). Its command alias comes from
     * commandsByKey under the channel key built with mode, and is empty when nothing matches. Each
     * row keeps the model number.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            Map<Integer, Integer> channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commandsByKey
    ) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (Integer channelNumber : channelsValues.keySet()) {
            if(channelNumber == null) {
                continue;
            }

            int channelNumber_ui = convertChannelNumberFromModelToUi(channelNumber.intValue());

            // For RF this needs the Channel to be present with an out type, while IR out is
            // decided by range alone.
            if(!isOutChannel(channels, channelNumber_ui)) {
                continue;
            }

            Integer channelValue = channelsValues.get(channelNumber);

            // Zero, negative and null values are skipped, so only positive values produce rows.
            if (channelValue != null && channelValue > 0) {
                Channel channel = ChannelsHelper.getChannelByNumb(
                        channels,
                        channelNumber_ui
                );

                //only active channels!
                if (channel == null) {
                    continue;
                }

                if (!isChannelActivated(controller.getParameters(), channelNumber_ui)) {
                    continue;
                }

                // The command set is found by the channel key built with mode. If no command
                // matches, the alias is "".
                ChannelCommand_v2 command_v2 =
                        ChannelCommandsHelper.getCommandByKeyOfType_v2(
                                commandsByKey.get(
                                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                                                controller,
                                                channel,
                                                mode
                                        )
                                ),
                                getCommandKeyByChannelValue(
                                        mode,
                                        channelNumber_ui,
                                        channelValue.intValue(),
                                        channels
                                )
                        )
                        ;

                String commandValue =
                        command_v2 == null ? "" : command_v2.getAlias();

                commands.add(
                        new StatisticsEntityDataUi(
                                ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(
                                        controller,
                                        channel
                                ),
                                commandValue,
                                "",
                                channelNumber.intValue()
                        )
                );
            }

        }

        return commands;
    }

    /**
     * Same rows for in channels, read from a SparseIntArray whose keys are model numbers; get() is
     * called only with keys taken from keyAt, so it always finds a stored value.
     */
    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(
            String controllerKey,
            byte mode,
            Collection<Channel> channels,
            SparseIntArray channelsValues,
            Controller controller,
            Map<String, Set<ChannelCommand_v2>> commandsByKey
    ) {
        ArrayList<StatisticsEntityDataUi> commands = new ArrayList<>();

        for (int i = 0; i < channelsValues.size(); ++i) {
            int channelNumber = channelsValues.keyAt(i);

            int channelNumber_ui = convertChannelNumberFromModelToUi(channelNumber);

            if(!isInChannel(channels, channelNumber_ui)) {
                continue;
            }

            int channelValue = channelsValues.get(channelNumber);

            // As in the out variant, only positive values produce rows.
            if (channelValue > 0) {

                final Channel channel = ChannelsHelper.getChannelByNumb(
                        channels,
                        channelNumber_ui
                );

                //only active channels!
                if (channel == null) {
                    continue;
                }

                if (!isChannelActivated(controller.getParameters(), channelNumber_ui)) {
                    continue;
                }

                // Unlike the out variant, the key here is built without mode.
                ChannelCommand_v2 command_v2 =
                        ChannelCommandsHelper.getCommandByKeyOfType_v2(
                                commandsByKey.get(
                                        UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                                                controller,
                                                channel
                                        )
                                ),
                                getCommandKeyByChannelValue(
                                        mode,
                                        channelNumber_ui,
                                        channelValue,
                                        channels
                                )
                        )
                        ;

                String commandValue =
                        command_v2 == null ? "" : command_v2.getAlias();

                commands.add(
                        new StatisticsEntityDataUi(
                                ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(
                                        controller,
                                        channel
                                ),
                                commandValue,
                                "",
                                channelNumber
                        )
                );
            }
        }

        return commands;
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(
            int controllerMode,
            int paramMaskNumber
    ) {
        return new LinkedHashSet<>();
    }

    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {
        return new LinkedHashSet<>();
    }

    /**
     * Repairs the group order string in three passes whose order matters: duplicated keys are
     * removed entirely, keys without a group in groups are removed, then groups missing from the
     * string are appended. "A`~`B`~`A" with groups A and B becomes "B" after the first pass and
     * "B`~`A" after the third. Returns whether any pass changed it, and logs the controller when
     * one did.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(
            Controller controller,
            Collection<ChannelsGroup> groups
    ) {
        boolean wasChanged = false;

        ControllersParameter parameter =
                ControllersParametersHelper.getParamByNumber(
                        PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
                        controller.getParameters()
                );

        // Without the order parameter nothing can be checked, so false is returned.
        if (parameter == null) {
            return wasChanged;
        }

        //Удаление ключей групп, которые встречаются в порядке групп несколько раз.
        if (
                removeKeysOfGroupsMultiplyExistInParamGroupsOrder(
                        controller.getParameters(),
                        parameter
        )
        ) {
            wasChanged = true;
        }

        //Удаление из порядка групп ключей групп, которых нет в базе.
        if (
                removeKeysOfNotExistGroupsInParamGroupsOrder(
                        controller.getParameters(),
                        parameter,
                        groups
        )
        ) {
            wasChanged = true;
        }

        //Добавление в порядок групп ключей групп из базы, которых в нем нет.
        if (
                addKeysOfNotExistGroupsInParamGroupsOrder(
                        controller.getParameters(),
                        parameter,
                        groups
        )
        ) {
            wasChanged = true;
        }

        if (wasChanged) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"verifyChannelsGroupsOfControllersAndReturnWasChanged() controller = "
                    +controller.getAlias()+", identifier = "+controller.getIdentifier()+", changed = TRUE");
        }

        return wasChanged;
    }

    /**
     * The key list is split once at the start, but each count is taken on the current title, so a
     * key whose copies were already removed counts 0 and is skipped. Counting is by substring
     * matches over the whole title.
     */
    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(
            Collection<ControllersParameter> parameters,
            ControllersParameter parameter
    ) {
        boolean wasChanged = false;

        String[] keysOfChannelsGroupsFromParamGroupsOrder =
                getKeysOfChannelsGroupsFromParamGroupsOrder(
                        parameter
                );

        for (String curGroupKey : keysOfChannelsGroupsFromParamGroupsOrder) {
            if (!curGroupKey.equals(
                    "") /*такого быть не может, но все же*/) {
                // removeKeyOfChannelsGroup deletes every copy, not just the extra ones; the
                // caller's third pass re-adds a single copy if the group still exists.
                if (StringHelper.getCountMatches(
                        parameter.getTitle(),
                        curGroupKey
                ) > 1) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+
                            "removeKeysOfGroupsMultiplyExistInParamGroupsOrder() call removeKeyOfChannelsGroup() "
                            + "curGroupKey = " + curGroupKey
                            + ", paramGroupsOrder = " + parameter.getTitle()
                            + ", set changed == TRUE"
                    );

                    removeKeyOfChannelsGroup(
                            parameters,
                            curGroupKey
                    );

                    wasChanged = true;
                }
            }
        }

        return wasChanged;
    }

    /**
     * Keys are matched to groups with ChannelsGroupHelper.getGroupByKey, and a key whose group
     * isn't found is removed from the string.
     */
    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(
            Collection<ControllersParameter> parameters,
            ControllersParameter parameter,
            Collection<ChannelsGroup> channelsGroups
    ) {
        boolean wasChanged = false;

        String[] keysOfChannelsGroupsFromParamGroupsOrder =
                getKeysOfChannelsGroupsFromParamGroupsOrder(
                        parameter
                );

        for (String curKeyOfPrevGroup : keysOfChannelsGroupsFromParamGroupsOrder) {
            if (!curKeyOfPrevGroup.equals("") /*такого быть не может, но все же*/) {
                boolean isGroupInBase =
                        ChannelsGroupHelper.getGroupByKey(
                                channelsGroups, curKeyOfPrevGroup
                        ) != null;

                if (!isGroupInBase) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+
                            "removeKeysOfNotExistGroupsInParamGroupsOrder() call removeKeyOfChannelsGroup() "
                            + "curKeyOfPrevGroup = " + curKeyOfPrevGroup
                            + ", paramGroupsOrder = " + parameter.getTitle()
                            + ", set changed == TRUE"
                    );

                    removeKeyOfChannelsGroup(
                            parameters,
                            curKeyOfPrevGroup
                    );

                    wasChanged = true;
                }
            }
        }

        return wasChanged;
    }

    /**
     * Appends, in collection order, every group key that the title doesn't contain; an empty key
     * never counts as contained.
     */
    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(
            Collection<ControllersParameter> parameters,
            ControllersParameter parameter,
            Collection<ChannelsGroup> channelsGroups
    ) {
        boolean wasChanged = false;

        for (ChannelsGroup curGroup : channelsGroups) {
            if (
                    !isGroupInParamGroupsOrder(
                            curGroup.key,
                            parameter
                    )
            ) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+
                        "addKeysOfNotExistGroupsInParamGroupsOrder() call addKeyOfChannelsGroup() "
                        + "curGroup.key = " + curGroup.key
                        + ", paramGroupsOrder = " + parameter.getTitle()
                        + ", set changed == TRUE"
                );

                addKeyOfChannelsGroup(parameters, curGroup.key);

                wasChanged = true;
            }
        }

        return wasChanged;
    }

    //Внимание: ключ группы может быть пустым.
    private static boolean isGroupInParamGroupsOrder(String curGroupKey, ControllersParameter parameter) {
        // Substring test on the whole title, not a comparison against each split key.
        return !curGroupKey.equals("")
                &&
                parameter.getTitle().contains(
                        curGroupKey
                );
    }

    /**
     * Applies an in or out type to an RF channel chosen from group data. IR numbers return early,
     * while numbers that are neither RF nor IR still go through setChannelType.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(
            Collection<Channel> channels,
            int uiChannelNumber,
            boolean inChannel
    ) {
        if(isIrChannel(uiChannelNumber)) {
            //тип IR канала задан диапазоном номеров и не меняется
            return;
        }

        if (inChannel) {
            setChannelAsIn(
                    channels,
                    uiChannelNumber
            );
        } else {
            setChannelAsOut(
                    channels,
                    uiChannelNumber
            );
        }
    }

    /**
     * Builds a new data object whose blocks are converted one by one, in the original order; data
     * itself is not changed.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        StatisticsParsedData statistics_parsedData_ui = new StatisticsParsedData();
        StatisticsParsedBlock statistics_parsedBlock_ui;

        for (StatisticsParsedBlock curBlockModel : data.parsedBlocks) {
            statistics_parsedBlock_ui = convertStatisticsBlock(
                    curBlockModel
            );
            statistics_parsedData_ui.parsedBlocks.add(statistics_parsedBlock_ui);
        }

        return statistics_parsedData_ui;
    }

    /**
     * The timestamp and both parameter fields are assigned directly from the model block; only
     * channelsValues is rebuilt.
     */
    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock curBlockModel) {
        StatisticsParsedBlock curBlockUi = new StatisticsParsedBlock();

        curBlockUi.timestamp = curBlockModel.timestamp;
        curBlockUi.paramsValues = curBlockModel.paramsValues;
        curBlockUi.addParams = curBlockModel.addParams;

        ArrayList<Integer> curChannelsValues = curBlockModel.channelsValues;
        curBlockUi.channelsValues =
                convertStatisticsChannelsValues(
                        curChannelsValues
                );

        return curBlockUi;
    }

    /**
     * Position i in the list becomes key i, so entries 0-3 must be the four packed words. The
     * result is a 64-entry list in UI order, from the first RF to the last IR channel, with -1
     * wherever no value came out. With only two input entries, the RF half is filled and all 32 IR
     * slots are -1.
     */
    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> channelsValuesModel = new LinkedHashMap<>();

        for(int i = 0; i < channelsValues.size(); ++i) {
            channelsValuesModel.put(i, channelsValues.get(i));
        }

        LinkedHashMap<Integer, Integer> channelsValuesUi =
                convertChannelsValuesFromModelForUi(
                        -1, //как раз для статистики не используется
                        channelsValuesModel
                );

        ArrayList<Integer> channelsValuesUi_sorted = new ArrayList<>();

        for(int i = UI_CHANNEL_NUMBER_RF_FIRST; i <= UI_CHANNEL_NUMBER_IR_LAST; ++i) {
            Integer value = channelsValuesUi.get(i);
            channelsValuesUi_sorted.add(value != null ? value.intValue() : -1);
        }

        return channelsValuesUi_sorted;
    }

    /**
     * Plain delegation to ChannelsHelper, used by the statistics and command-key methods above.
     */
    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(
                channelNumberModel
        );
    }

    /**
     * Inclusive range -300 down to -331, 32 numbers.
     */
    private boolean isParamNumberChannelName_Ir(int paramNumber) {
        return
                paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR &&
                paramNumber >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_IR - (COUNT_OF_CHANNELS_IR - 1)
                ;
    }

    /**
     * Inclusive range -10 down to -41, 32 numbers.
     */
    private boolean isParamNumberChannelName_Rf(int paramNumber) {
        return
                paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF &&
                        paramNumber >= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - (COUNT_OF_CHANNELS_RF - 1)
                ;
    }

    /**
     * Reports 4, the CH_NUMB_VIRTUAL constant.
     */
    @Override public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    /**
     * Most methods from here on return fixed answers: empty strings, -1, -128 or Integer.MIN_VALUE
     * as "no value", and false for capability checks.
     */
    @Override
    public boolean hasAllowableValuesOfChannels_Str() {
        return false;
    }

    /**
     * Returns true for every mode.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {
        return true;
    }

    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {
        return "";
    }

    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    @Override
    public String getCommandsTitleOfControllerParam(int controllerMode, ControllersParameter controllerParameter, String commandKey) {
        return "";
    }

    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    @Override
    public String getParamMea(byte mode, int paramNumber) {
        return "";
    }

    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean hasAlarmChannel() {
        return false;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberTemperature() {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns 1 as the active channel value.
     */
    @Override
    public int getChannelValueActive() {
        return CHANNEL_VALUE_ACTIVE;
    }

    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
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
    public java.lang.String getModeKey(int controllerMode) {
        return "";
    }

    @Override
    public boolean hasTemperatureChannel() {
        return false;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {
        return false;
    }

    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Does nothing: IR types come from their ranges, and RF types are set through setChannelAsIn
     * and setChannelAsOut.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {}

    @Override
    public boolean canWorkWithPalette() {
        return false;
    }

    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        return -1;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {
        return false;
    }

    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {
        return false;
    }

    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber, String paramMaskValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {
        return Integer.MIN_VALUE;
    }

    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {
        return -128;
    }

    /**
     * Always true, for any controller.
     */
    @Override
    public boolean needSetCommandsTitles(Controller controller) {
        return true;
    }

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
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
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {
        return false;
    }

    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {
        return "";
    }

    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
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
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        // Accepts -101 down to -228, that is, the start minus 127 (two tags per channel).
        return paramNumber <= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX && paramNumber >= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - (COUNT_OF_CHANNELS * COUNT_SPEECH_TAGS_OF_EACH_CHANNEL - 1);
    }

    /**
     * Limits on the channels per group: 4 for RF and 24 for IR.
     */
    @Override public int getMaxCountOfChannelsGroupRf() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    @Override public int getMaxCountOfChannelsGroupIr() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_IR;
    }
}
