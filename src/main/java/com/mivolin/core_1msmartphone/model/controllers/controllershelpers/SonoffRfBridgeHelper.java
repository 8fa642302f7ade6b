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
 * Singleton helper for a controller with 32 RF channels and no IR channels. The added and
 * activated flags of channels live as bits in controller parameters, and the channel group order
 * lives as text in a parameter title.
 */
public class SonoffRfBridgeHelper extends ControllerHelperBase implements ControllerHelperRfIrBase {
    private static final String TAG = "1m_cSonoffRfBridgeHelper";
    private static final String TAG_LOG = "cSonoffRfBridgeHelper ";

    // Значения определенных битов UI-данных канала.
    // Первый (младший бит) имеет номер 0.
    // Битовое поле имеет размер в 1 бит. Кодируется номером бита в байте.
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT = 6;
    /**
     * In this UI byte, "out" is bit value 1 and "in" is 0. That is the reverse of
     * BIT_OUT_CHANNEL/BIT_IN_CHANNEL below, which describe parameter bits, so the two sets of
     * constants must not be mixed.
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_IN = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_OUT = 1;
    private static final byte CHANNEL_UI_INFO_BIT_NUMBER_ADDED = 7;
    /**
     * The added flag is inverted: 0 means added and 1 means not added. The all-ones default 0xFF
     * therefore reads as "not added, out".
     */
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_ADDED = 0;
    private static final byte CHANNEL_UI_INFO_BIT_VALUE_NOT_ADDED = 1;

    // Биты, в которых хранится номер группы канала.
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER = 0;
    /**
     * Bits 0–5 hold the group number, so a group number fits only in the range 0–63.
     */
    private static final byte CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER = 5;

    /**
     * createUiInfoOfChannel returns this byte for every channel that is not added, and
     * createGroupsData writes it for a negative group id.
     */
    private static final byte CHANNEL_UI_INFO_DEFAULT_VALUE = (byte)0xFF;

    // Номера параметров. Значения параметров.
    public static final int PARAM_NUMB_RELAY_MODE_TYPE = 0;
    private static final int PARAM_NUMB_STATISTICS = 3;
    public static final int PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS = -3;
    public static final int PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX = -101;
    private static final int PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF = -10;
    private static final int PARAM_NUMB_IR_CHANNEL_ADDED = -4;
    public static final int PARAM_NUMB_RF_CHANNEL_ADDED = -1;
    public static final int PARAM_NUMB_RF_CHANNEL_VISIBILITY = -2;
    public static final int PARAM_NUMB_VISUAL_TYPE = -5;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15 = 1;
    public static final int PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31 = 2;
    private static final int CHANNEL_VALUE_ACTIVE = 1;

    // Значение параметра, которое описывает состояние бита, определяющего добавление канала.
    private static final int BIT_ADDED_FALSE = 0;
    private static final int BIT_ADDED_TRUE = 1;
    // Значение параметра, которое описывает состояние бита, указывающего канал как активированный.
    private static final int BIT_ACTIVATED_FALSE = 0;
    private static final int BIT_ACTIVATED_TRUE = 1;
    // Значение бита параметра, которое указывает восходящий (от котроллера) канал.
    private static final int BIT_OUT_CHANNEL = 0;
    // Значение бита параметра, которое указывает нисходящий (к контроллеру) канал.
    private static final int BIT_IN_CHANNEL = 1;

    public static final int CHANNEL_NUMBER_FIRST = ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
    /**
     * With 32 RF channels the whole channel range is the RF range: CHANNEL_NUMBER_LAST equals
     * CHANNEL_NUMBER_RF_LAST, 31 above CHANNEL_NUMBER_FIRST.
     */
    public static final int CHANNEL_NUMBER_LAST = CHANNEL_NUMBER_FIRST+SonoffRfBridgeHelper.COUNT_OF_CHANNELS_RF-1;
    public static final int CHANNEL_NUMBER_RF_FIRST = CHANNEL_NUMBER_FIRST;
    public static final int CHANNEL_NUMBER_RF_LAST = CHANNEL_NUMBER_RF_FIRST+SonoffRfBridgeHelper.COUNT_OF_CHANNELS_RF-1;

    // Количество каналов, которые указываются одним параметром.
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ADDED = 32;
    private static final int COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED = 16;
    /**
     * This is a compile-time constant, so the channel-range constants above may refer to it before
     * its declaration.
     */
    private static final int COUNT_OF_CHANNELS_RF = 32;

    // Номер виртуального канала.
    public static final int CH_NUMB_VIRTUAL = 2;
    // Ключи значений RF-каналов в наборе значений каналов модели.
    public static final int CH_NUMBER_VALUES_RF_0_15 = 0;
    public static final int CH_NUMBER_VALUES_RF_16_31 = 1;

    private static final int COUNT_SPEECH_TAGS_OF_EACH_CHANNEL = 2;

    // Разделитель используется для формирования списка ключей групп в параметре.
    private static final String DIVIDER_GROUPS_KEYS = "`~`";

    // Максимальное количество каналов, которые могут быть в группе.
    private static final int MAX_COUNT_OF_CHANNELS_IN_GROUP_RF = 4;

    private static SonoffRfBridgeHelper instance = new SonoffRfBridgeHelper();

    /**
     * Visual type is read from parameter -5. Integer.MIN_VALUE is the marker this class uses
     * wherever a channel or parameter number does not apply.
     */
    private RfIrHelper mRfIrHelper = new RfIrHelper(PARAM_NUMB_VISUAL_TYPE, Integer.MIN_VALUE);
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);
    /**
     * getPorts() runs during field initialization and always returns a new empty list, so this
     * port helper gets no ports.
     */
    private PortHelper mPortHelper = new PortHelper(getPorts(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                                                         0, 0, 0, 0);

    public static SonoffRfBridgeHelper getInstance() { return instance; }

    private SonoffRfBridgeHelper() {
    }

    public byte getChannelMode(NetworkDevice controller, Channel channel) {
        // This controller has no channel or parameter modes, so both mode getters return -1.
        return -1;
    }

    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {
        return -1;
    }

    @Override
    public int getNumberOfComplexVirtualChannel() {
        return CH_NUMB_VIRTUAL;
    }

    @Override
    public String getModeTitleForStatistics(int controllerMode) {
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
    public int getChannelNumberTemperature() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getChannelNumberAlarm() {
        return Integer.MIN_VALUE;
    }

    @Override
    public int getParamNumberTemperatureVisibility() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {
        // Every channel is treated as independent, whatever the mode.
        return true;
    }

    /**
     * Возвращает true, если для работы с каналами требуется создание записей групп каналов.
     * @return Возвращает true, если для работы с каналами требуется создание записей групп каналов.
     */
    @Override
    public boolean isChannelsGroupsData() {
        // Grouping is required here: channels are shown and ordered through channel group records.
        return true;
    }

    /**
     * Возвращает пустой HelpInfo: справка по каналам контроллера не предусмотрена.
     * @param channelNumber номер канала контроллера
     * @param channels набор каналов контроллера
     * @param params набор параметров контроллера
     * @return Возвращает пустой HelpInfo.
     */
    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return HelpInfo.createEmpty();
    }

    /**
     * Возвращает HelpInfo по RTC контроллера.
     * @return Возвращает HelpInfo по RTC контроллера.
     */
    @Override
    public HelpInfo getHelpInfoOfRtc() {
        String title = AppCore.getContext().getString(R.string.help_info_rtc_title);
        String text = AppCore.getContext().getString(R.string.help_info_rtc_text_sonoff_rf_bridge);
        Drawable icon = ContextCompat.getDrawable(AppCore.getContext(), R.drawable.rf_bridge_r2_cut_gpio4_gpio5);

        HelpInfo helpInfoRtc = new HelpInfo(title, text, icon, "");

        return helpInfoRtc;
    }

    /**
     * Возвращает true, если в переданной структуре параметров,
     * значения всех RF-каналов помечены как добавленные в приложение.
     * @param parameters структура параметров, в которой нужно проверить значения всех RF-каналов
     *                   на признак, добавления их в приложение
     * @return Возвращает true, если в переданной структуре параметров,
     * значения всех RF-каналов помечены как добавленные в приложение.
     */
    @Override
    public boolean isAllRfChannelsAdded(Collection<ControllersParameter> parameters) {
        // Stops at the first RF channel that is not added. An absent "added" parameter therefore
        // gives false.
        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            if (!isChannelAdded(parameters, channelNumber)) { return false; }
        }
        return true;
    }

    /**
     * IR-каналов у контроллера нет, поэтому всегда возвращает true.
     * @param parameters структура параметров контроллера
     * @return Возвращает true.
     */
    @Override
    public boolean isAllIrChannelsAdded(Collection<ControllersParameter> parameters) {
        return true;
    }

    /**
     * Возвращает количество каналов, признак добавления для которых не установлен.
     * @param parameters Набор параметров, в котором нужно посчитать каналы,
     *                   признак добавления которых не установлен.
     * @return Возвращает количество каналов, признак добавления для которых не установлен.
     */
    @Override
    public int getCountOfNotAddedChannels(Collection<ControllersParameter> parameters) {
        // Both IR counts are always 0 here, so this equals the RF count.
        return getCountOfNotAddedChannelsRf(parameters) + getCountOfNotAddedChannelsIr_Out(parameters) + getCountOfNotAddedChannelsIr_In(parameters);
    }

    /**
     * Возвращает количество RF-каналов, признак добавления для которых не установлен.
     * @param parameters Набор параметров, в котором нужно посчитать RF-каналы,
     *                   признак добавления которых не установлен.
     * @return Возвращает количество RF-каналов, признак добавления для которых не установлен.
     */
    @Override
    public int getCountOfNotAddedChannelsRf(Collection<ControllersParameter> parameters) {
        int result = 0;
        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            if (!isChannelAdded(parameters, channelNumber)) { result++; }
        }
        return result;
    }
    /**
     * IR-каналов на вход у контроллера нет, поэтому всегда возвращает 0.
     * @param parameters Набор параметров контроллера.
     * @return Возвращает 0.
     */
    public int getCountOfNotAddedChannelsIr_In(Collection<ControllersParameter> parameters) {
        return 0;
    }
    /**
     * IR-каналов на выход у контроллера нет, поэтому всегда возвращает 0.
     * @param parameters Набор параметров контроллера.
     * @return Возвращает 0.
     */
    public int getCountOfNotAddedChannelsIr_Out(Collection<ControllersParameter> parameters) {
        return 0;
    }

    private int getParamNumberChannelAddedByChannelNumber(int channelNumber) {
        int result;

        // Numbers outside both the RF and the IR range also map to the RF "added" parameter.
        if (isRfChannel(channelNumber)) { result = PARAM_NUMB_RF_CHANNEL_ADDED; }
        else if (isIrChannel(channelNumber)) { result = PARAM_NUMB_IR_CHANNEL_ADDED;}
        else { result = PARAM_NUMB_RF_CHANNEL_ADDED; }

        return result;
    }

    @Override
    public boolean isChannelAdded(Collection<ControllersParameter> parameters, int channelNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), parameters);
        // All 32 channels share one parameter, so the bit index is the model channel number mod
        // 32. For example, model channel 5 uses bit 5.
        int bitPositionInParam = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED;
        // A missing "added" parameter makes every channel read as not added.
        return ((param != null) && (HexHelper.getBit(bitPositionInParam, param.getValue())==BIT_ADDED_TRUE));
    }

    /**
     * Возвращает все номера каналов, признак добавления которых не установлен.
     * @param parameters Набор параметров контроллера, в котором нужно посчитать все каналы,
     *                   признак добавления которых не установлен.
     * @return Возвращает все номера каналов, признак добавления которых не установлен.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotAddedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        // The set is filled in ascending channel number, and LinkedHashSet keeps that order.
        for (int channelNumber=CHANNEL_NUMBER_FIRST; channelNumber<=CHANNEL_NUMBER_LAST; channelNumber++) {
            if (!isChannelAdded(parameters, channelNumber)) { result.add(channelNumber); }
        }
        return result;
    }

    private int getParamNumberChannelActivatedByChannelNumber(int channelNumber) {
        int result;
        // Offset 20 from CHANNEL_NUMBER_FIRST gives 20 / 16 = 1, which selects
        // PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31. Channels below the first or beyond the 32nd
        // yield Integer.MIN_VALUE as the parameter number.
        switch ((channelNumber - CHANNEL_NUMBER_FIRST) / COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED) {
            case CH_NUMBER_VALUES_RF_0_15:
                result = PARAM_NUMB_RF_CHANNELS_ACTIVATED_0_15;
                break;
            case CH_NUMBER_VALUES_RF_16_31:
                result = PARAM_NUMB_RF_CHANNELS_ACTIVATED_16_31;
                break;
            default:
                result = Integer.MIN_VALUE;
        }
        return result;
    }

    /**
     * Возвращает true, если канал указан как активированный, иначе false.
     * @param parameters Набор значений параметров, в котором нужно проверить канал
     *                   как активированный или нет.
     * @param channelNumber Номер канала, значение которого нужно проверить, является ли он активированным.
     * @return Возвращает true, если канал указан как активированный, иначе false.
     */
    @Override
    public boolean isChannelActivated(Collection<ControllersParameter> parameters, int channelNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), parameters);
        // A missing activation parameter, including the Integer.MIN_VALUE lookup for out-of-range
        // channels, reads as not activated.
        if (param == null) { return false; }

        // The bit index restarts in each 16-channel parameter: model channel 20 uses bit 4 of the
        // second parameter.
        int bitPositionInParam = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        int value = param.getValue();
        return (HexHelper.getBit(bitPositionInParam, value) == CHANNEL_VALUE_ACTIVE);
    }

    @Override
    public boolean isAnyChannelActivated(Collection<ControllersParameter> parameters, Collection<Integer> channelNumbers) {
        // Null channels or parameters give false rather than throwing.
        if ((channelNumbers != null) && (parameters != null)) {
            for (Integer channelNumber : channelNumbers) {
                if (isChannelActivated(parameters, channelNumber)) { return true; }
            }
        }
        return false;
    }

    /**
     * Возвращает все номера каналов, статус активности которых не установлен.
     * @param parameters Набор значений параметров, в котором нужно посчитать каналы
     *                   со снятым статусом активности.
     * @return Возвращает все номера каналов, статус активности которых не установлен.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfNotActivatedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int channelNumber=CHANNEL_NUMBER_FIRST; channelNumber<=CHANNEL_NUMBER_LAST; channelNumber++) {
            if (!isChannelActivated(parameters, channelNumber)) { result.add(channelNumber); }
        }
        return result;
    }

    /**
     * Возвращает все номера каналов, статус активности которых установлен.
     * @param parameters Набор значений параметров, в котором нужно посчитать каналы
     *                   с установленным статусом активности.
     * @return Возвращает все номера каналов, статус активности которых установлен.
     */
    @Override
    public LinkedHashSet<Integer> getNumbersOfActivatedChannels(Collection<ControllersParameter> parameters) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();
        for (int channelNumber=CHANNEL_NUMBER_FIRST; channelNumber<=CHANNEL_NUMBER_LAST; channelNumber++) {
            if (isChannelActivated(parameters, channelNumber)) { result.add(channelNumber); }
        }
        return result;
    }

    /**
     * Возвращает true, если по значению параметра канал является выходным.
     * @param controllerMode Значение параметра, содержащее биты типов каналов.
     * @param channelNumber Номер канала.
     * @return Возвращает true, если канал выходной.
     */
    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {
        // Virtual channels are never reported as out, whatever the parameter value.
        if (isVirtualChannel(channelNumber)) { return false; }
        int modelChannelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
        // The bit is taken from the caller's value at model number mod 16. Bit 0 means out, so a
        // zero value reports every non-virtual channel as out.
        int bitPositionInParam = modelChannelNumber % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        int bitValue = HexHelper.getBit(bitPositionInParam, controllerMode);
        return (bitValue == BIT_OUT_CHANNEL);
    }

    /**
     * Возвращает true, если канал является выходным.
     * @param channels Набор каналов.
     * @param channelNumber Номер канала.
     * @return Возвращает true, если канал выходной.
     */
    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {
        if (isVirtualChannel(channelNumber)) { return false; }

        // Non-virtual numbers outside the RF range give false. A channel absent from the
        // collection also gives false.
        if (isRfChannel(channelNumber)) { return isOutChannel_Rf(channels, channelNumber); }
        else if (isIrChannel(channelNumber)) { return isOutChannel_Ir(channelNumber); }
        else { return false; }
    }

    /**
     * Возвращает true, если канал является входным.
     * @param channels Набор каналов.
     * @param channelNumber Номер канала, тип которого нужно проверить.
     * @return Возвращает true, если канал входной.
     */
    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {
        // Same rules as isOutChannel: virtual, unknown and out-of-range channels are not in.
        if (isVirtualChannel(channelNumber)) { return false; }

        if (isRfChannel(channelNumber)) { return isInChannel_Rf(channels, channelNumber); }
        else if (isIrChannel(channelNumber)) { return isInChannel_Ir(channelNumber); }
        else { return false; }
    }

    /**
     * Возвращает true если значение параметра указано целыми числами со знаком.
     * Возвращает false если значение параметра указано целыми числами без знака.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param paramNumber Номер параметра.
     * @return Возвращает false: параметры контроллера беззнаковые.
     */
    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {
        return false;
    }

    /**
     * Возвращает true, если значение канала изменяется плавно.
     * Возвращает false, если значение канала изменяется скачком.
     * @param mode Индекс текущего режима контроллера.
     * @param channelNumber Номер канала.
     * @return Возвращает false: значения каналов изменяются скачком.
     */
    @Override
    public boolean isSmoothChangingValueOfChannel(int mode, int channelNumber) { return false; }

    /**
     * Возвращает true, если значение канала может быть только двух видов: 0 и не 0.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param channelNumber Номер канала.
     * @return Возвращает true.
     */
    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {
        return true;
    }

    /**
     * Возвращает номер канала, значение которого не имеет цифрового эквивалента (например, даты).
     * Таких каналов нет.
     * @return Возвращает -1.
     */
    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, int controllerMode) {
        return -1;
    }

    /**
     * Возвращает цифровое значение какого-либо канала,
     * значение которого не имеет цифрового эквивалента (например, даты).
     * Таких каналов нет.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey, int controllerMode) { return Integer.MIN_VALUE; }

    /**
     * Режимы с несколькими состояниями не поддерживаются.
     * @param controllerMode режим, который нужно проверить
     * @return Возвращает false.
     */
    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }

    /**
     * Возвращает значение активного канала.
     * @return Возвращает значение активного канала.
     */
    @Override
    public int getChannelValueActive() {
        return CHANNEL_VALUE_ACTIVE;
    }

    /**
     * Возвращает значение канала по ключу команды и значению контроллера.
     * Не используется для этого контроллера.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Возвращает значение параметра по ключу команды.
     * Не используется для этого контроллера.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int controlChannelValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Возвращает ключ команды по значению маски параметра.
     * Не используется для этого контроллера.
     * @return Возвращает пустую строку.
     */
    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Возвращает значение маски параметра по ключу команды.
     * Не используется для этого контроллера.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey, int commandValue) {
        return Integer.MIN_VALUE;
    }

    /**
     * Возвращает ключ команды по значению параметра.
     * Не используется для этого контроллера.
     * @return Возвращает пустую строку.
     */
    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

    /**
     * Возвращает код команды контроллера по значениям каналов.
     * Не используется для этого контроллера.
     * @return Возвращает пустую строку.
     */
    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        return "";
    }

    /**
     * Возвращает значение команды контроллера по ключу команды и значениям каналов.
     * Не используется для этого контроллера.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode, String commandKey, Map<Integer, Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Суммирование значений каналов не требуется.
     * @return Возвращает false.
     */
    @Override
    public boolean needSumChannelValue(int mode, String commandKey, int channelNumber) {
        return false;
    }

    /**
     * Суммирование значений каналов не поддерживается.
     * @return Возвращает Integer.MIN_VALUE.
     */
    @Override
    public int getSumChannelValue(int controllerMode, String commandKey, ArrayList<Integer> channelsValues) {
        return Integer.MIN_VALUE;
    }

    /**
     * Возвращает ключи независимых выходных триггерных каналов. Таких каналов нет.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param channels Набор каналов контроллера.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode, Collection<Channel> channels, Controller controller) {
        return new LinkedHashSet<>();
    }
    /**
     * Возвращает ключи активированных выходных каналов, которые считаются независимыми импульсными каналами.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param channels Набор каналов контроллера.
     * @param params Набор параметров контроллера.
     * @return Возвращает ключи активированных выходных каналов.
     */
    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params, Controller controller) {
        // Only channels that are both activated and of out type are returned, as universal channel
        // keys.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (Channel curChannel : channels) {
            if (!isChannelActivated(params, curChannel.getNumber())) { continue; }
            if (isOutChannel(channels, curChannel.getNumber())) {
                result.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel));
            }
        }

        return result;
    }

    /**
     * Возвращает true: значение контроллера вводится пользователем как текст.
     * @param modeCode Код режима контроллера.
     * @return Возвращает true.
     */
    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte modeCode) {
        return true;
    }

    /**
     * Любое значение канала считается корректным.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param channelNumber Номер канала.
     * @param channelValue Значение канала.
     * @return Возвращает true.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {
        return true;
    }

    /**
     * Любое значение канала считается корректным.
     * @param controllerMode Индекс текущего режима контроллера.
     * @param channelNumber Номер канала.
     * @param channelValueString Значение канала.
     * @return Возвращает true.
     */
    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {
        return true;
    }

    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {
        return false;
    }

    /**
     * Блоков энергомониторинга у контроллера нет.
     * @return Возвращает пустой список.
     */
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() { return new ArrayList<>(); }
    public ControllersParameter getParamDisplayMode( Collection<ControllersParameter> params) { return mRfIrHelper.getParamVisualType(params); }
    public ArrayList<ControllerPort> getPorts() { return new ArrayList<>(); }

    public boolean isRfChannel(int channelNumber) { return ((channelNumber >= CHANNEL_NUMBER_RF_FIRST) && (channelNumber <= CHANNEL_NUMBER_RF_LAST)); }

    @Override
    public boolean isIrChannel(int channelNumber) { return false; }

    private boolean isOutChannel_Rf(Collection<Channel> channels, int channelNumber) {
        boolean result = false;
        Channel rfChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (rfChannel != null) { result = ChannelsHelper.isOutChannelByType(rfChannel.getChannelType()); }
        return result;

    }

    private boolean isOutChannel_Ir(int channelNumber) {
        return false;

    }

    private boolean isInChannel_Rf(Collection<Channel> channels, int channelNumber) {
        boolean result = false;
        Channel rfChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (rfChannel != null) { result = ChannelsHelper.isInChannelByType(rfChannel.getChannelType()); }
        return result;
    }

    private boolean isInChannel_Ir(int channelNumber) {
        return false;
    }

    private void setChannelActivationState(Collection<ControllersParameter> parameters, int channelNumber, int channelState) {
        ControllersParameter paramActivation = ControllersParametersHelper.getParamByNumber(getParamNumberChannelActivatedByChannelNumber(channelNumber), parameters);
        // If the activation parameter for this channel is absent, nothing is changed.
        if (paramActivation == null) { return; }

        // Same bit indexing as isChannelActivated: model number mod 16 within the selected
        // parameter.
        int bitPosition = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ACTIVATED;
        paramActivation.setValue(HexHelper.setBitValue(paramActivation.getValue(), bitPosition, channelState));
    }

    /**
     * Устанавливает канал контроллера с переданным номером как входной.
     * @param channelNumber - номер канала, тип которого нужно изменить
     */
    @Override
    public void setChannelAsIn(Controller controller, int channelNumber) {
        setChannelType(controller, channelNumber, BIT_IN_CHANNEL);
    }

    /**
     * Устанавливает канал контроллера с переданным номером как выходной.
     * @param channelNumber - номер канала, тип которого нужно изменить
     */
    @Override
    public void setChannelAsOut(Controller controller, int channelNumber) {
        setChannelType(controller, channelNumber, BIT_OUT_CHANNEL);
    }

    private void setChannelType(Controller controller, int channelNumber, int channelType) {
        setChannelType(controller.getChannels(), channelNumber, channelType);
    }

    private void setChannelAsIn(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_IN_CHANNEL);
    }
    private void setChannelAsOut(Collection<Channel> channels, int channelNumber) {
        setChannelType(channels, channelNumber, BIT_OUT_CHANNEL);
    }
    private void setChannelType(Collection<Channel> channels, int channelNumber, int channelType) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        // An unknown channel number is ignored.
        if (channel == null) { return; }

        boolean channelIsIn = (channelType == BIT_IN_CHANNEL);
        if (channelIsIn) { ChannelsHelper.setChannelAsIn(channel); }
        else { ChannelsHelper.setChannelAsOut(channel); }
    }

    /**
     * @return Возвращает номер первого, по порядку, не добавленного канала (RF канала).
     */
    @Override
    public int getNumberOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters) {
        // Returns the lowest not-added RF channel, or CHANNEL_NUMBER_UNDEFINED when all 32 are
        // added.
        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            if (!isChannelAdded(parameters, channelNumber)) { return channelNumber; }
        }
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }
    /**
     * IR-каналов у контроллера нет.
     * @return Возвращает ChannelsHelper.CHANNEL_NUMBER_UNDEFINED.
     */
    @Override
    public int getNumberOfNextNotAddedChannelIr(Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }
    @Override
    public ArrayList<Integer> getNumbersOfNextNotAddedChannelRf(Collection<ControllersParameter> parameters, int countOfChannels) {
        ArrayList<Integer> result = new ArrayList<>();

        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            if (!isChannelAdded(parameters, channelNumber)) {
                result.add(channelNumber);
                if (result.size() == countOfChannels) { return result; }
            }
        }
        return result;
    }
    public int getNumberOfNextNotAddedChannelIrIn(Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }
    public int getNumberOfNextNotAddedChannelIrOut(Collection<ControllersParameter> parameters) {
        return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED;
    }

    /**
     * Возвращает слово, которое должно служить идентификатором команды включения канала.
     * @param parameters набор параметров контроллера, из которого можно получить слово-идентификатор
     * @param numberOfChannel номер канала, для которого нужно получить слово-идентификатор команды включения
     * @return Возвращает слово, которое должно служить идентификатором команды включения канала.
     */
    public String getSpeechTagOn(Collection<ControllersParameter> parameters, int numberOfChannel) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOn(numberOfChannel), parameters);
        // A missing speech-tag parameter gives an empty string.
        return (param == null) ? "" : param.getTitle();
    }


    /**
     * Возвращает слово, которое должно служить идентификатором команды выключения канала.
     * @param parameters набор параметров контроллера, из которого можно получить слово-идентификатор
     * @param numberOfChannel номер канала, для которого нужно получить слово-идентификатор команды выключения
     * @return Возвращает слово, которое должно служить идентификатором команды выключения канала.
     */
    public String getSpeechTagOff(Collection<ControllersParameter> parameters, int numberOfChannel) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(getNumberSpeechTagParamCommandOff(numberOfChannel), parameters);
        return (param == null) ? "" : param.getTitle();
    }

    /**
     * Добавляет ключ переданной группы в параметр PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * Устанавливает пометку каналов, входящих в переданную группу, как добавленных.
     * @param parameters набор параметров контроллера, в которых нужно создать запись по переданной группе.
     * @param group группа каналов, ключ которой нужно добавить в параметр PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS и
     *              отметить каналы, входящие в нее, как добавленные.
     */
    public void addChannelsGroup(Collection<ControllersParameter> parameters, ChannelsGroup group) {
        // Channels are marked first, then the key is appended; each step returns silently if its
        // parameter is missing.
        setChannelsOfGroupAsAdded(parameters, group);
        addKeyOfChannelsGroup(parameters, group.key);
    }

    /**
     * Устанавливает пометку каналов, входящих в переданную группу, как добавленных.
     * @param parameters набор параметров контроллера, в которых нужно пометить каналы.
     * @param group группа каналов, каналы которой нужно отметить как добавленные.
     */
    private void setChannelsOfGroupAsAdded(Collection<ControllersParameter> parameters, ChannelsGroup group) {
        for (ChannelData curChannelData : group.channels) {
            setChannelAsAdded(parameters, curChannelData.channelNumber);
        }
    }

    /**
     * Добавляет ключ группы в параметр PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * @param parameters набор параметров контроллера, из которого нужно получить параметр,
     *                   содержащий их порядок.
     * @param key ключ группы, который требуется добавить в запись параметра PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     */
    private void addKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String key) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);
        // Without the order parameter the key is not stored; addChannelsGroup has still marked the
        // channels as added.
        if (param == null) { return; }

        String value = param.getTitle();
        // The divider is added only between keys: "" plus "a" gives "a", and "a" plus "b" gives
        // "a`~`b". A key already present is appended again.
        value += (!(value.equals("")) ? DIVIDER_GROUPS_KEYS : "") + key;
        param.setTitle(value);
    }

    /**
     * Снимает пометки всех каналов, которые входят в переданную группу, с активации и добавления,
     * и удаляет ключ группы из параметра PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * @param parameters набор параметров контроллера, в которых нужно снять пометки значений каналов, входящих в группу.
     * @param group группа каналов, ключ которой нужно удалить из параметра PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS и
     *              отметить каналы, входящие в нее, как не добавленные и не активированные.
     */
    public void removeChannelsGroupAndSetChannelsOfGroupAsNotAddedAndUnactivated(Collection<ControllersParameter> parameters, ChannelsGroup group) {
        // Clears the added and activated bits for every channel of the group, then removes the
        // group key from the order.
        setChannelsOfGroupAsNotAdded(parameters, group);
        setChannelsOfGroupAsUnactivated(parameters, group);
        removeKeyOfChannelsGroup(parameters, group.key);
    }

    /**
     * Снимает пометки всех каналов, которые входят в переданную группу, с добавления.
     * @param parameters набор параметров контроллера, в которых нужно снять пометки значений каналов, входящих в группу.
     * @param group группа каналов, каналы которой нужно отметить как не добавленные.
     */
    private void setChannelsOfGroupAsNotAdded(Collection<ControllersParameter> parameters, ChannelsGroup group) {
        for (ChannelData curChannelData : group.channels) {
            setChannelAsNotAdded(parameters, curChannelData.channelNumber);
        }
    }


    private void setChannelAsAdded(Collection<ControllersParameter> parameters, int channelNumber) {
        setChannelAddedState(parameters, channelNumber, BIT_ADDED_TRUE);
    }

    /**
     * Снимает пометку канала, добавлен в приложение.
     * @param parameters набор параметров контроллера, в которых нужно снять пометку значения канала.
     * @param channelNumber номер канала, признак добавления которого нужно снять.
     */
    @Override
    public void setChannelAsNotAdded(Collection<ControllersParameter> parameters, int channelNumber) {
        setChannelAddedState(parameters, channelNumber, BIT_ADDED_FALSE);
    }

    /**
     * Устанавливает или снимает пометку канала, добавлен в приложение.
     * @param parameters набор параметров контроллера, в которых нужно пометить канал.
     */
    private void setChannelAddedState(Collection<ControllersParameter> parameters, int channelNumber, int channelState) {
        // Writes the same parameter that isChannelAdded reads. If that parameter is missing,
        // nothing changes.
        ControllersParameter paramAdding = ControllersParametersHelper.getParamByNumber(getParamNumberChannelAddedByChannelNumber(channelNumber), parameters);
        if (paramAdding == null) { return; }

        // Изменение значение параметра:
        paramAdding.setValue(HexHelper.setBitValue(paramAdding.getValue(), ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber) % COUNT_OF_CHANNELS_IN_PARAM_ADDED, channelState));
    }

    private void setChannelsOfGroupAsUnactivated(Collection<ControllersParameter> parameters, ChannelsGroup group) {
        for (ChannelData curChannelData : group.channels) {
            setChannelAsUnactivated(parameters, curChannelData.channelNumber);
        }
    }

    /**
     * Устанавливает пометку канала, как активированный.
     * @param parameters набор параметров контроллера, в которых нужно пометить канал.
     * @param channelNumber номер канала, активацию которого нужно изменить.
     */
    @Override
    public void setChannelAsActivated(Collection<ControllersParameter> parameters, int channelNumber) {
        setChannelActivationState(parameters, channelNumber, BIT_ACTIVATED_TRUE);
    }

    /**
     * Снимает пометку канала, как активированный.
     * @param parameters набор параметров контроллера, в которых нужно снять пометку канала.
     * @param channelNumber номер канала, деактивацию которого нужно изменить.
     */
    @Override
    public void setChannelAsUnactivated(Collection<ControllersParameter> parameters, int channelNumber) {
        setChannelActivationState(parameters, channelNumber, BIT_ACTIVATED_FALSE);
    }

    /**
     * Снимает пометки с активации для всех каналов.
     * @param parameters набор параметров контроллера, в которых нужно снять пометки с активации.
     */
    @Override
    public void setAllChannelsAsUnactivated(Collection<ControllersParameter> parameters) {
        // Clears both 16-channel activation parameters bit by bit; a missing parameter leaves its
        // half unchanged.
        for (int channelNumber=CHANNEL_NUMBER_FIRST; channelNumber<=CHANNEL_NUMBER_LAST; channelNumber++) {
            setChannelAsUnactivated(parameters, channelNumber);
        }
    }

    /**
     * Удаляет ключ из списка ключей.
     * @param parameters набор параметров контроллера, в котором нужно удалить значение
     *                   в параметре PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * @param key ключ, который нужно удалить.
     */
    @Override
    public void removeKeyOfChannelsGroup(Collection<ControllersParameter> parameters, String key) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);
        if (param == null) { return; }
        String paramGroupsOrder = param.getTitle();
        String keyWithDivider = DIVIDER_GROUPS_KEYS + key;

        // Удаление ключа.
        // Для удаления ключа требуется выполнить перебор всех возможных вариантов:
        // ключ с разделителем справа, ключ с разделителем слева, ключ без разделителей.
        // Если ключ все еще содержится в paramGroupsOrder, очистка повторяется.
        paramGroupsOrder = paramGroupsOrder.replace(key + DIVIDER_GROUPS_KEYS, "").replace(keyWithDivider, "").replace(key, "");
        param.setTitle(paramGroupsOrder);

        // Replacement can join fragments into a new occurrence of the key ("ab" inside "aabb"
        // leaves "ab"), so the call repeats until contains() no longer finds it. Each pass
        // shortens the title, so the recursion ends.
        if (isGroupInParamGroupsOrder(key, param)) {
            removeKeyOfChannelsGroup(parameters, key);
        }

    }

    /**
     * Меняет местами два ключа в списке ключей.
     * @param controller контроллер, в котором нужно поменять местами два ключа.
     * @param curPosition позиция первого ключа.
     * @param wantedPosition позиция второго ключа.
     */
    @Override
    public void swapChannelsGroups(Controller controller, int curPosition, int wantedPosition) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if (param == null) { return; }

        // Positions refer to entries of the divider-separated key list stored in the title.
        param.setTitle(StringHelper.swapSubstrings(param.getTitle(), DIVIDER_GROUPS_KEYS, curPosition, wantedPosition));
    }

    /**
     * Сортирует переданные ключи по порядку, который содержится в параметре PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS.
     * Ключи, которых нет в параметре, добавляются в конец.
     * @param parameters набор параметров контроллера, из которого можно прочитать порядок ключей групп.
     * @param keysForSorting ключи, которые нужно отсортировать по порядку, прочитанному из набора параметров контроллера.
     * @return Возвращает отсортированные по порядку, прочитанному из параметра PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS,
     * переданные ключи.
     */
    @Override
    public ArrayList<String> sortGroupsByStoredOrder(Collection<ControllersParameter> parameters, ArrayList<String> keysForSorting) {
        // Without the order parameter the same list object is returned, unsorted.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, parameters);
        if (param == null) { return keysForSorting; }

        ArrayList<String> sortedGroups = new ArrayList<>();
        ArrayList<String> keysForSortingCopy;
        String[] keysForSortedGroups = getKeysOfChannelsGroupsFromParamGroupsOrder(param);
        // Keys come first in stored order, then the keys the parameter does not hold, in their
        // input order. Stored order "b`~`a" with input [a, c, b] gives [b, a, c].
        for (String curKeyOfTransferredGroup : keysForSortedGroups) {
            if (keysForSorting.contains(curKeyOfTransferredGroup)) { sortedGroups.add(curKeyOfTransferredGroup); }
        }

        keysForSortingCopy = new ArrayList<>(keysForSorting);
        keysForSortingCopy.removeAll(sortedGroups);
        sortedGroups.addAll(keysForSortingCopy);
        return sortedGroups;
    }

    private String[] getKeysOfChannelsGroupsFromParamGroupsOrder(ControllersParameter paramGroupsOrder) {
        return StringHelper.getSubstrings(paramGroupsOrder.getTitle(), DIVIDER_GROUPS_KEYS);
    }

    /**
     * Возвращает номер параметра, который содержит название канала с номером channelNumber.
     * @param channelNumber номер канала, для которого нужно вернуть номер параметра,
     *                      содержащего его название.
     * @return Возвращает номер параметра, который содержит название канала с номером channelNumber.
     */
    public int getNumberOfParamForChannelName(int channelNumber) {
        // Channel names use parameters counting down from -10: model channel 0 uses -10 and model
        // channel 31 uses -41.
        return PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber);
    }

    /**
     * Возвращает true, если параметр с переданным номером является таким, который содержит имя канала, нет - false.
     * @param paramNumber номер параметра, который нужно проверить,
     *                    содержит ли он имя канала.
     * @return Возвращает true, если параметр с переданным номером является таким,
     * который содержит имя канала, нет - false.
     */
    public boolean isParamNumberChannelName(int paramNumber) {
        // The IR check is always false here, so only the RF name range -41…-10 counts.
        return ((isParamNumberChannelName_Rf(paramNumber)) || (isParamNumberChannelName_Ir(paramNumber)));
    }

    private boolean isParamNumberChannelName_Rf(int paramNumber) {
        // Accepts -41 through -10, the 32 name parameters defined by
        // getNumberOfParamForChannelName.
        return ((paramNumber <= PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF) && (paramNumber >= (PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF-(COUNT_OF_CHANNELS_RF-1))));
    }

    private boolean isParamNumberChannelName_Ir(int paramNumber) { return false; }

    /**
     * Возвращает номер канала, по номеру параметра, который содержит название канала.
     * @param paramNumber номер параметра, для которого нужно вернуть номер канала.
     * @return Возвращает номер канала, по номеру параметра, который содержит название канала.
     */
    @Override
    public int getChannelNumberByNumberOfParamOfChannelName(int paramNumber) {
        // Numbers outside the name range give CHANNEL_NUMBER_UNDEFINED.
        if (isParamNumberChannelName_Rf(paramNumber)) { return getChannelNumberByNumberOfParamOfChannelName_Rf(paramNumber); }
        else if (isParamNumberChannelName_Ir(paramNumber)) { return getChannelNumberByNumberOfParamOfChannelName_Ir(paramNumber); }
        else { return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED; }
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Rf(int paramNumber) {
        // Inverse of getNumberOfParamForChannelName: parameter -13 gives model channel 3, which is
        // then converted to a UI number.
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(PARAM_NUMB_CHANNEL_NAME_START_INDEX_RF - paramNumber);
    }

    private int getChannelNumberByNumberOfParamOfChannelName_Ir(int paramNumber) { return ChannelsHelper.CHANNEL_NUMBER_UNDEFINED; }

    /**
     * Возвращает номер параметра, в котором записано слово-идентификатор команды включения канала channelNumber.
     * @param channelNumber номер канала, слово-идентификатор для которого нужно вернуть
     * @return Возвращает номер параметра, в котором записано слово-идентификатор команды включения канала channelNumber.
     */
    @Override
    public int getNumberSpeechTagParamCommandOn(int channelNumber) {
        // Each channel owns two consecutive speech-tag parameters counting down from -101: "on" is
        // -101 - 2·model. Model channel 0 uses -101, model channel 31 uses -163.
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber)*COUNT_SPEECH_TAGS_OF_EACH_CHANNEL;
    }

    /**
     * Возвращает номер параметра, в котором записано слово-идентификатор команды выключения канала channelNumber.
     * @param channelNumber номер канала, слово-идентификатор для которого нужно вернуть
     * @return Возвращает номер параметра, в котором записано слово-идентификатор команды канала channelNumber на выключение.
     */
    @Override
    public int getNumberSpeechTagParamCommandOff(int channelNumber) {
        // "Off" sits one below "on": model channel 0 uses -102, model channel 31 uses -164.
        return PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX - (ChannelsHelper.convertUiChannelNumberToModelChannelNumber(channelNumber)*COUNT_SPEECH_TAGS_OF_EACH_CHANNEL) - 1;
    }

    /**
     * Возвращает true, если параметр с переданным номером является таким, который содержит слово-идентификатор канала, нет - false.
     * @param paramNumber номер параметра, который нужно проверить,
     *                    содержит ли он слово-идентификатор канала.
     * @return Возвращает true, если параметр с переданным номером является таким,
     * который содержит слово-идентификатор канала.
     */
    @Override
    public boolean isParamNumberSpeechTagOfCommand(int paramNumber) {
        // Accepts -164 through -101, which is 32 channels × 2 tags.
        return ((paramNumber <= PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX) && (paramNumber >= (PARAM_NUMB_CHANNEL_SPEECH_TAG_START_INDEX-(COUNT_OF_CHANNELS_RF*COUNT_SPEECH_TAGS_OF_EACH_CHANNEL-1))));
    }

    /**
     * Помечает все активированные, но не добавленные каналы как добавленные.
     * @param parameters набор параметров контроллера, в котором нужно установить признаки.
     * @return Возвращает true, если хотя бы один канал был помечен как добавленный.
     */
    @Override
    public boolean setActivatedChannelsAsAddedAndReturnAnyChannelAdded(Collection<ControllersParameter> parameters) {
        boolean anyChannelAdded = false;

        for (int channelNumber=CHANNEL_NUMBER_FIRST; channelNumber<=CHANNEL_NUMBER_LAST; channelNumber++) {
            // Only channels that are activated but not yet marked added are changed. The return
            // value reports whether any bit was set.
            if (isChannelActivated(parameters, channelNumber) && !isChannelAdded(parameters, channelNumber)) {
                setChannelAsAdded(parameters, channelNumber);
                anyChannelAdded = true;
            }
        }

        return anyChannelAdded;
    }

    /** RfIrHelper *********************************************************************************************************************************************/

    /**
     * Возвращает helper, который помогает работать с RF, IR, с общими настройками каналов, параметров.
     * @return Возвращает helper, который помогает работать с RF, IR, с общими настройками каналов, параметров.
     */
    @Override
    public RfIrHelper getRfIrHelper() {
        return  mRfIrHelper;
    }

    /**
     * Возвращает true, если выбрано отображение в виде списка, нет - иначе.
     * @param parameters набор параметров, в котором нужно найти параметр, содержащий сведения о виде отображения.
     * @return Возвращает true, если выбрано отображение в виде списка, нет - иначе.
     */
    @Override
    public boolean isVisualTypeList(Collection<ControllersParameter> parameters) {
        return mRfIrHelper.isVisualTypeList(parameters);
    }

    /**
     * Возвращает true, если выбрано отображение в виде сетки, нет - иначе.
     * @return Возвращает true, если выбрано отображение в виде сетки, нет - иначе.
     */
    @Override
    public boolean isVisualTypeGrid(Collection<ControllersParameter> parameters) {
        return mRfIrHelper.isVisualTypeGrid(parameters);
    }

    /**
     * Возвращает окончательное значение, содержащее информацию по текущему каналу: признак добавления, тип.
     * @param oldUiInfo значение, в котором нужно изменить соответствующие переданным данным поля.
     * @param controller контроллер, канал которого нужно учесть при формировании поля.
     * @param channelNumber номер канала, для которого нужно указать остальные переданные значения.
     * @return Возвращает окончательное значение, содержащее информацию по текущему каналу,
     * или значение по умолчанию, если канал не добавлен.
     */
    @Override
    public byte createUiInfoOfChannel(byte oldUiInfo, Controller controller, int channelNumber) {
        // Not-added channels always get the default byte, whatever oldUiInfo held.
        if (!isChannelAdded(controller.getParameters(), channelNumber)) { return CHANNEL_UI_INFO_DEFAULT_VALUE; }

        byte result = oldUiInfo;

        // Only bits 7 and 6 are rewritten; the group number in bits 0–5 of oldUiInfo is kept as it
        // was.
        result = (byte)HexHelper.setBitValue(result, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, CHANNEL_UI_INFO_BIT_VALUE_ADDED);
        // A channel number with no matching channel is not "in", so it is encoded as out.
        result = (byte)HexHelper.setBitValue(result, CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, (isInChannel(controller.getChannels(), channelNumber)) ? CHANNEL_UI_INFO_BIT_VALUE_IN : CHANNEL_UI_INFO_BIT_VALUE_OUT);

        return result;
    }

    /**
     * Возвращает UI-данные каналов с установленным номером группы для каналов группы.
     * @param groupsData UI-данные каналов, в которых нужно изменить соответствующие переданным данным поля.
     * @param channelsNumbersOfGroup список номеров каналов группы, для которых нужно установить номер группы.
     * @param groupId номер группы, для каналов channelsNumbersOfGroup.
     * @return Возвращает UI-данные каналов с установленным номером группы.
     */
    public byte[] createGroupsData(byte[] groupsData, byte[] channelsNumbersOfGroup, byte groupId) {
        // The result is a copy, so groupsData itself is never modified. Every model channel number
        // in channelsNumbersOfGroup must be a valid index into groupsData, or the array access
        // throws.
        byte[] result = groupsData.clone();
        for (byte curChannelNumber : channelsNumbersOfGroup) {
            int modelChannelNumber = ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curChannelNumber);
            // Added and in/out bits are read from the input array, not from result, so a channel
            // listed twice still keeps its original flags.
            byte oldUiInfo = groupsData[modelChannelNumber];
            int isAdded = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, oldUiInfo);
            int isInChannelType = HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, oldUiInfo);
            // A negative groupId resets the channel to the default byte 0xFF. Otherwise groupId
            // becomes bits 0–5, and bits 7 (added) and 6 (in/out) are copied from the old byte,
            // overwriting whatever groupId had there. Example: groupId 3 with old byte 0x40
            // (added, out) gives 0x43.
            result[modelChannelNumber] = (groupId < 0) ? CHANNEL_UI_INFO_DEFAULT_VALUE : (byte)HexHelper.setBitValue((byte)HexHelper.setBitValue(groupId, CHANNEL_UI_INFO_BIT_NUMBER_ADDED, isAdded), CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, isInChannelType);
        }

        return result;
    }

    /**
     * Возвращает true, если значение Ui-данных канала является значением по умолчанию.
     * @param uiInfo - значение Ui-данных канала, которое нужно проверить.
     * @return Возвращает true, если значение Ui-данных канала является значением по умолчанию.
     */
    @Override
    public boolean isUiInfoDataOfChannelDefault(byte uiInfo) {
        // Only the exact all-ones byte counts as default; an added channel in group 63 that is out
        // is 0x7F, not default.
        return (uiInfo == CHANNEL_UI_INFO_DEFAULT_VALUE);
    }

    /**
     * Возвращает значение, которое указывает на номер группы, из переданного в метод значения.
     * @param uiInfo значение, из которого нужно извлечь номер группы.
     * @return Возвращает значение, которое указывает на номер группы, из переданного в метод значения.
     */
    public byte getGroupIdFromUiChannelData(byte uiInfo) {
        // Extracts bits 5 down to 0, so the result is in the range 0–63.
        return (byte)HexHelper.getBitsAsInteger(uiInfo, CHANNEL_UI_INFO_GROUP_ID_MAX_BIT_NUMBER, CHANNEL_UI_INFO_GROUP_ID_MIN_BIT_NUMBER);
    }

    /**
     * Возвращает true, если UI-данные указывают, что канал добавлен.
     * @param uiInfo значение, из которого нужно извлечь данные.
     * @return Возвращает true, если канал добавлен.
     */
    public boolean getIsAddedFromUiChannelData(byte uiInfo) {
        // Compared with 0, because the added bit is inverted.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_ADDED, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_ADDED;
    }

    /**
     * Возвращает true, если UI-данные указывают, что канал входной.
     * @param uiInfo значение, из которого нужно извлечь данные.
     * @return Возвращает true, если канал входной.
     */
    public boolean getIsInChannelTypeFromUiChannelData(byte uiInfo) {
        // Bit 6 equal to 0 means in; see the polarity note on the constants.
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_IN;
    }

    /**
     * Возвращает true, если UI-данные указывают, что канал выходной.
     * @param uiInfo значение, из которого нужно извлечь данные.
     * @return Возвращает true, если канал выходной.
     */
    public boolean getIsOutChannelTypeFromUiChannelData(byte uiInfo) {
        return HexHelper.getBit(CHANNEL_UI_INFO_BIT_NUMBER_IN_OUT, uiInfo) == CHANNEL_UI_INFO_BIT_VALUE_OUT;
    }

    @Override
    public int getMaxCountOfChannelsGroupRf() {
        return MAX_COUNT_OF_CHANNELS_IN_GROUP_RF;
    }

    @Override
    public int getMaxCountOfChannelsGroupIr() {
        return 0;
    }

    // StatisticHelper *****************************************************************************************************************************************

    @Override
    public StatisticHelper getStatisticHelper() { return  mStatisticHelper; }

    /**
     * Возвращает заголовки команд канала: для команд выключения и деактивации берется второй заголовок
     * (если он есть), для остальных - первый.
     * @param parentType группа
     * @param deviceKeyClient Ключ устройства.
     * @param commands заголовки, которые нужно сопоставить командам
     * @param mode режим контроллера
     * @return Возвращает заголовки команд
     */
    @Override
    public Map<String, String> getCommandTitles(String parentType, String deviceKeyClient, ArrayList<String> commands, int mode) {
        Map<String, String> result = new HashMap<>();
        // The command set is read from the shared ChannelCommandsManager. The result is keyed by
        // command key, so its order does not matter.
        Set<ChannelCommand_v2> commandsEntity = ChannelCommandsManager.getInstance().getCommandsOfChannel(parentType, deviceKeyClient);
        int countOfId =  commands.size();
        int curIndexForAccessToArrayIndex;
        for (ChannelCommand_v2 curCommandInSet : commandsEntity) {
            // Off/inactive commands take the second title only when at least two titles are given;
            // all other commands take the first. commands must therefore hold at least one entry
            // whenever the channel has commands, or get(0) throws.
            curIndexForAccessToArrayIndex = (countOfId > 1) && (curCommandInSet.getType() == ChannelCommandType.OutOff || curCommandInSet.getType() == ChannelCommandType.InInactive) ? 1 : 0;

            result.put(curCommandInSet.getKey(), commands.get(curIndexForAccessToArrayIndex));
        }
        return result;
    }

    /**
     * Возвращает ключи команд, представляющий собой список команд,
     * который может быть использован как общий для всех каналов контроллера.
     * @return Возвращает список ключей команд каналов.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        // Команда для выходных каналов.
        result.add(ChannelCommandType.OutOn.toString());

        // Команды, действующие только для входных каналов.
        result.add(ChannelCommandType.InActive.toString());
        result.add(ChannelCommandType.InInactive.toString());

        return result;
    }
    /**
     * Возвращает ключи команд канала; режим канала не учитывается.
     * @param selectedChannel канал
     * @param controllerMode режим контроллера
     * @param channelMode код режима канала
     * @return Возвращает список ключей команд.
     */
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel, int controllerMode, byte channelMode) {
        return getCommandsKeysOfChannel(selectedChannel, controllerMode);
    }
    /**
     * Возвращает ключи команд канала.
     * @param channel канал
     * @param controllerMode режим контроллера
     * @return Возвращает список ключей команд.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {
        if (channel == null) { return new LinkedHashSet<>(); }

        LinkedHashSet<String> result = new LinkedHashSet<>();

        // The checks run in this order, so an in-type flag channel gets the in commands. A plain
        // out channel gets only "on", while a flag gets both "on" and "off".
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) {
            result.add(ChannelCommandType.InActive.toString());
            result.add(ChannelCommandType.InInactive.toString());
        } else if (ChannelsHelper.isOutChannelByType(channel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            result.add(ChannelCommandType.OutOn.toString());
        } else if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            result.add(ChannelCommandType.OutOn.toString());
            result.add(ChannelCommandType.OutOff.toString());
        }

        return result;
    }

    /**
     * Возвращает ключи команд параметров. Команд параметров нет.
     * @return Возвращает пустой набор.
     */
    @Override
    public Set<String> getCommandsKeysOfParameters() {
        return new HashSet<>();
    }
    /**
     * Возвращает ключи команд параметра по режиму параметра. Команд параметров нет.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(ControllersParameter param, int controllerMode, byte paramMode) {
        return new LinkedHashSet<>();
    }
    /**
     * Возвращает ключи команд параметра. Команд параметров нет.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param, int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает ключи команд контроллера. Команд контроллера нет.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает множество номеров невиртуальных выходных каналов.
     * @param channels набор каналов, согласно которому нужно получить номера управляющих каналов.
     * @return Возвращает множество номеров невиртуальных выходных каналов.
     */
    @Override
    public LinkedHashSet<Integer> getControlChannelsNumbers(Collection<Channel> channels) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        for (Channel curChannel : channels) {
            // The type is checked but activation is not, so inactive out channels are included;
            // virtual channels are excluded.
            if (ChannelsHelper.isOutChannelByType(curChannel.getChannelType())){
                if (!(isVirtualChannel(curChannel.getNumber()))) {
                    result.add(curChannel.getNumber());
                }
            }
        }

        return result;
    }

    /**
     * Возвращает множество номеров управляющих параметров. Таких параметров нет.
     * @param controllerMode режим контроллера.
     * @return Возвращает пустой набор.
     */
    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * Возвращает множество номеров управляющих параметров-масок. Таких параметров нет.
     * @param controllerMode режим контроллера.
     * @return Возвращает пустой набор.
     */
    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {
        return new HashSet<>();
    }

    /**
     * Возвращает ключи команд контроллера по ключу режима. Команд контроллера нет.
     * @param controllerModeKey ключ режима.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(String controllerModeKey) {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает ключи команд контроллера по режиму. Команд контроллера нет.
     * @param mode индекс текущего режима.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int mode) {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает заголовок для команды по ее ключу.
     * @param controllerMode режим контроллера
     * @param commandKey ключ команды, по коду которой нужно получить заголовок команды
     * @return Возвращает заголовок для команды или пустую строку, если тип команды не найден.
     */
    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {
        // An unknown command key gives an empty title.
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        return (type == null) ? "" : type.getName();
    }
    /**
     * Возвращает заголовок команды параметра. Команд параметров нет.
     * @return Возвращает пустую строку.
     */
    public String getCommandsTitleOfControllerParam(int mode, ControllersParameter param, String commandKey) {
        return "";
    }

    /**
     * Возвращает ключи команд канала, если канал активирован, иначе пустой набор.
     * @param controllerMode режим контроллера.
     * @param channel канал.
     * @param params набор параметров контроллера.
     * @return Возвращает ключи команд канала, если канал активирован, иначе пустой набор.
     */
    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(int controllerMode, Channel channel, Collection<ControllersParameter> params) {
        // channel must not be null. Inactive channels get no commands.
        return isChannelActivated(params, channel.getNumber()) ? getCommandsKeysOfChannel(channel, controllerMode) : new LinkedHashSet<>();
    }
    /**
     * Возвращает ключи команд параметра. Команд параметров нет.
     * @return Возвращает пустой набор.
     */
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

    /**
     * Возвращает код режима контроллера.
     * @param controllerMode режим контроллера.
     * @return Возвращает код режима контроллера.
     */
    public byte getModeCode(int controllerMode) {
        return ControllersParametersHelper.getModeByte(controllerMode);
    }

    /**
     * Возвращает номера активированных RF-каналов, которые могут быть использованы в условиях сценария.
     * @param controllerMode режим контроллера.
     * @param params набор параметров контроллера.
     * @return Возвращает номера активированных RF-каналов.
     */
    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(int controllerMode, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        // RF.
        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            if (isChannelActivated(params, channelNumber)) { result.add(channelNumber); }
        }

        return result;
    }

    /**
     * Возвращает номера активированных выходных каналов.
     * @param controllerMode режим контроллера.
     * @param channels набор каналов контроллера.
     * @param params набор параметров контроллера.
     * @return Возвращает номера активированных выходных каналов.
     */
    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<>();

        Collection<Channel> channels_without_wrong_channels;
        try {
            // Copying into a LinkedHashSet drops channels that are equal to each other. If the
            // collection is null or copying throws, the error is logged and the result is computed
            // from an empty set.
            channels_without_wrong_channels = new LinkedHashSet<Channel>(channels);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutChannelsNumbersByMode() Exception = "+e);
            channels_without_wrong_channels = new HashSet<>();
        }

        for (Channel curChannelInSet : channels_without_wrong_channels) {
            // Only activated channels of out type are returned. The type check runs against the
            // deduplicated copy.
            if (!isChannelActivated(params, curChannelInSet.getNumber())) { continue; }
            if (isOutChannel(channels_without_wrong_channels, curChannelInSet.getNumber())) {
                result.add(curChannelInSet.getNumber());
            }
        }

        return result;
    }

    /**
     * Возвращает номера управляющих параметров. Функционал не используется для RF блока.
     * @param controllerMode режим контроллера.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Значения каналов контроллера по команде не формируются.
     * @return Возвращает пустой набор.
     */
    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey, int commandValue) {
        return new HashMap<>();
    }

    /**
     * Значение параметра контроллера по команде не формируется.
     * @return Возвращает ControllersParametersHelper.VALUE_UNDEFINED.
     */
    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey, int controlChanelValue) {
        return ControllersParametersHelper.VALUE_UNDEFINED;
    }

    /**
     * Состояний режимов контроллера нет.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {
        return new LinkedHashSet<>();
    }

    /**
     * Состояний режима контроллера нет.
     * @param controllerMode режим контроллера.
     * @return Возвращает пустой набор.
     */
    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает ключи состояний канала; режим канала не учитывается.
     * @param channels Набор каналов, из которых можно получить требуемый канал.
     * @param params Набор параметров контроллера.
     * @return Возвращает ключи состояний канала.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(int controllerMode, int channelNumber, byte channelMode, Collection<Channel> channels, Collection<ControllersParameter> params) {
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }

    /**
     * Возвращает ключи состояний канала.
     * @param channelNumber Номер канала, согласно которому нужно получить ключи его состояний.
     * @param channels Набор каналов, из которых можно получить требуемый канал.
     * @param params Набор параметров контроллера.
     * @return Возвращает ключи состояний канала.
     */
    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode, int channelNumber, Collection<Channel> channels, Collection<ControllersParameter> params) {
        LinkedHashSet<String> result = new LinkedHashSet<>();

        Channel curChannel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (curChannel == null) { return result; }

        // Here the out/flag checks come before the in check, so a flag channel gets OutOn/OutOff
        // states whatever its type.
        if (ChannelsHelper.isOutChannelByType(curChannel.getChannelType()) && !VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            result.add(ChannelState.OutOn.getKey());
        } else if (VirtualChannelsHelper.isFlagByNumber(channelNumber)) {
            result.add(ChannelState.OutOn.getKey());
            result.add(ChannelState.OutOff.getKey());
        } else if (ChannelsHelper.isInChannelByType(curChannel.getChannelType())) {
            result.add(ChannelState.InActive.getKey());
            result.add(ChannelState.InInactive.getKey());
        }

        return result;
    }

    /**
     * Режимов у контроллера нет.
     * @return Возвращает пустой набор.
     */
    public Set<Byte> getModes() {
        return new HashSet<>();
    }

    /**
     * Режимов каналов у контроллера нет.
     * @return Возвращает пустой набор.
     */
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Режимов параметров у контроллера нет.
     * @return Возвращает пустой набор.
     */
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {
        return new LinkedHashSet<>();
    }

    /**
     * Возвращает значение канала по ключу команды.
     * @param controllerMode режим устройства,
     * @param channelNumber номер канала,
     * @param commandKey ключ команды, которой соответствует нужное значение канала,
     * @param channelValue текущее значение канала.
     * @return Возвращает 1 для команд включения и активации, 0 для команд выключения и деактивации,
     * иначе Integer.MIN_VALUE.
     */
    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber, String commandKey, int channelValue) {
        // Off and inactive map to 0 through BIT_ACTIVATED_FALSE. Unknown keys give
        // Integer.MIN_VALUE. commandKey must not be null.
        if ((commandKey.equals(ChannelCommandType.OutOn.toString()))||(commandKey.equals(ChannelCommandType.InActive.toString()))) { return CHANNEL_VALUE_ACTIVE; }
        else if ((commandKey.equals(ChannelCommandType.OutOff.toString()))||(commandKey.equals(ChannelCommandType.InInactive.toString()))) { return BIT_ACTIVATED_FALSE; }
        else { return Integer.MIN_VALUE; }
    }

    /**
     * Возвращает ключ команды по значению канала.
     * @param controllerMode режим устройства, согласно которому нужно выбрать ключ команды,
     * @param channelNumber номер канала, согласно которому нужно выбрать ключ,
     * @param channelValue значение, согласно которому нужно выбрать ключ команды.
     * @param channels набор каналов, согласно которым нужно дополнительно уточнить значение.
     * @return Возвращает ключ команды по значению канала.
     */
    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue, Collection<Channel> channels) {
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
        if (channel == null) { return ""; }

        String result = "";
        // isInChannel expects a UI number, so a model number is converted first. Negative channel
        // values produce an empty key.
        channelNumber = ChannelsHelper.isUiChannelNumber(channelNumber) ? channelNumber : convertChannelNumberFromModelToUi(channelNumber);
        if (isInChannel(channels, channelNumber)) {
            if (channelValue == 0) { result = ChannelCommandType.InInactive.toString(); }
            else if (channelValue > 0) { result = ChannelCommandType.InActive.toString(); }
        } else {
            if (channelValue == 0) { result = ChannelCommandType.OutOff.toString(); }
            else if (channelValue > 0) { result = ChannelCommandType.OutOn.toString(); }
        }
        return result;
    }

    /**
     * Возвращает признаки знаковости значений каналов: все каналы беззнаковые.
     * @return Возвращает признаки знаковости значений каналов.
     */
    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {
        Map<Integer, Boolean> result = new HashMap<>();

        // Keys are 0–31, counted from 0 rather than from CHANNEL_NUMBER_FIRST.
        for (int channelNumb=0; channelNumb<COUNT_OF_CHANNELS_RF; channelNumb++) {
            result.put(channelNumb, false);
        }

        return result;
    }

    /**
     * Возвращает значения каналов, преобразованные для отображения в UI:
     * биты двух значений модели раскладываются по номерам RF-каналов.
     * @param controllerMode Номер текущего режима контроллера.
     * @param channelsValues Значения каналов модели.
     * @return Возвращает значения каналов, преобразованные для отображения в UI.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> channelsValues) {
        return new LinkedHashMap<>(convertChannelsValuesFromModelForUi_Rf(channelsValues));
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Rf(Map<Integer, Integer> channelsValues) {
        // Reads model keys 0 and 1, the two 16-channel words. Any other keys in channelsValues are
        // ignored.
        return convertChannelsValuesFromModelForUi(channelsValues.get(CH_NUMBER_VALUES_RF_0_15), channelsValues.get(CH_NUMBER_VALUES_RF_16_31), CHANNEL_NUMBER_RF_FIRST);
    }

    private LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Integer channelsValues_ch_0_15, Integer channelsValues_ch_16_31, int firstChannelNumber) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Both halves must be present; if either is missing the map stays empty and only a log
        // entry is written.
        if ((channelsValues_ch_0_15 != null) && (channelsValues_ch_16_31 != null)) {
            // Each of the two model values is split into two bytes. Byte [0] feeds the lower eight
            // channels of its half and byte [1] the upper eight.
            byte[] valuesCh_0_15 = Converter.intToByteArray_2(channelsValues_ch_0_15, true);
            byte[] valuesCh_16_31 = Converter.intToByteArray_2(channelsValues_ch_16_31, true);

            byte valueCh_0_7 = valuesCh_0_15[0];
            byte valueCh_8_15 = valuesCh_0_15[1];
            byte valueCh_16_23 = valuesCh_16_31[0];
            byte valueCh_24_31 = valuesCh_16_31[1];

            // Bit n of the k-th byte becomes the value (0 or 1) of channel firstChannelNumber + 8k
            // + n. For example, bit 2 of the third byte sets channel firstChannelNumber + 18.
            int channelNumber = firstChannelNumber;
            for (int curBitNumber=0; curBitNumber<8; curBitNumber++) {
                result.put(channelNumber, HexHelper.getBit(curBitNumber, valueCh_0_7));
                channelNumber++;
            }
            for (int curBitNumber=0; curBitNumber<8; curBitNumber++) {
                result.put(channelNumber, HexHelper.getBit(curBitNumber, valueCh_8_15));
                channelNumber++;
            }
            for (int curBitNumber=0; curBitNumber<8; curBitNumber++) {
                result.put(channelNumber, HexHelper.getBit(curBitNumber, valueCh_16_23));
                channelNumber++;
            }
            for (int curBitNumber=0; curBitNumber<8; curBitNumber++) {
                result.put(channelNumber, HexHelper.getBit(curBitNumber, valueCh_24_31));
                channelNumber++;
            }
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"convertChannelsValuesFromModelForUi() RETURN, valuesCh_0_15 = "+channelsValues_ch_0_15+", valuesCh_16_31 = "+channelsValues_ch_16_31);
        }

        return result;
    }

    /**
     * Возвращает копию значений параметров без преобразования.
     * @param controllerMode Номер текущего режима контроллера.
     * @param paramsValues Значения параметров контроллера.
     * @return Возвращает копию значений параметров.
     */
    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode, Map<Integer, Integer> paramsValues) {
        // Shallow copy; the keys are not renumbered.
        return new LinkedHashMap<>(paramsValues);
    }

    /**
     * Возвращает значения каналов с номерами, преобразованными из формата UI в формат модели.
     * @param controllerMode Номер текущего режима контроллера.
     * @param channelsValues Значения каналов с UI-номерами.
     * @return Возвращает значения каналов с номерами модели.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer curChannelNumberInSet : channelsValues.keySet()) {
            // Only the keys are converted to model numbers. If two UI numbers map to the same
            // model number, the later value wins.
            result.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curChannelNumberInSet), channelsValues.get(curChannelNumberInSet));
        }

        return result;
    }

    /**
     * Возвращает копию значений параметров без преобразования.
     * @param controllerMode Номер текущего режима контроллера.
     * @param paramsValues Значения параметров контроллера.
     * @return Возвращает копию значений параметров.
     */
    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode, Map<Integer, Integer> paramsValues) { return new HashMap<>(paramsValues);
    }

    /**
     * Возвращает копию полученных значений каналов без преобразования.
     * @param controllerMode Номер текущего режима контроллера.
     * @param channelsValues Полученные значения каналов.
     * @return Возвращает копию полученных значений каналов.
     */
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode, Map<Integer, Integer> channelsValues) {
        // Received channel values pass through the parameter copy, so they come back unchanged in
        // a new map.
        return convertParamsValuesFromModelForUi(controllerMode, channelsValues);
    }

    /**
     * Возвращает значения каналов для отправки контроллеру: номера каналов переводятся в формат модели.
     * @param controllerMode Номер текущего режима контроллера.
     * @param channelsValues Значения каналов с UI-номерами.
     * @return Возвращает значения каналов с номерами модели.
     */
    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode, Map<Integer, Integer> channelsValues) {

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer curChannelNumberInSet : channelsValues.keySet()) {
            // Same conversion as convertChannelsValuesFromUiForModel: keys become model numbers
            // and values pass through unchanged.
            result.put(ChannelsHelper.convertUiChannelNumberToModelChannelNumber(curChannelNumberInSet), channelsValues.get(curChannelNumberInSet));
        }

        return result;
    }

    /**
     * Возвращает код единственной команды канала: для входного канала - пустая строка,
     * для выходного - команда, противоположная текущему значению.
     * @param controllerMode номер текущего режима контроллера,
     * @param channel канал, согласно которому нужно получить код его команды.
     * @return Возвращает код команды канала или пустую строку.
     */
    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {
        if (ChannelsHelper.isInChannelByType(channel.getChannelType())) { return ""; }

        // Acts as a toggle: an out channel at 0 gets the on command, and any other value gets the
        // off command. In channels have no single command.
        return ((ChannelsHelper.getChannelValueAsInteger(channel) == 0) ? ChannelCommandType.OutOn.toString() : ChannelCommandType.OutOff.toString());
    }

    /**
     * Возвращает слова-идентификаторы команд для новых значений каналов.
     * @param channelsValues новые значения каналов.
     * @param params набор параметров контроллера, в которых записаны слова-идентификаторы.
     * @return Возвращает слова-идентификаторы команд для новых значений каналов.
     */
    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues, Collection<ControllersParameter> params) {
        ArrayList<String> result = new ArrayList<>();

        for (Integer curChannelNumber : channelsValues.keySet()) {
            int channelNumber = curChannelNumber;
            int channelValue = channelsValues.get(channelNumber);
            int paramNumber = Integer.MIN_VALUE;
            // A negative value leaves the parameter number at Integer.MIN_VALUE. Only values for
            // which a parameter is found add a tag, so the result may be shorter than
            // channelsValues.
            if (channelValue == 0) { paramNumber = getNumberSpeechTagParamCommandOff(channelNumber); }
            else if (channelValue > 0) { paramNumber = getNumberSpeechTagParamCommandOn(channelNumber); }

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, params);
            if (param != null) { result.add(param.getTitle()); }
        }

        return result;
    }

    /**
     * Возвращает список номеров параметров, для которых возможно получить статистику.
     * @param firmwareVersion Версия прошивки контроллера.
     * @return Возвращает список номеров параметров, для которых возможно получить статистику.
     */
    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(PARAM_NUMB_RELAY_MODE_TYPE);
        return result;
    }

    /**
     * Возвращает список номеров каналов, для которых возможно получить статистику.
     * @param firmwareVersion Версия прошивки контроллера.
     * @return Возвращает список номеров каналов, для которых возможно получить статистику.
     */
    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {
        ArrayList<Integer> allChannelsNumbers = new ArrayList<>();
        // Numbers 0–31 are listed, counted from 0 rather than from CHANNEL_NUMBER_FIRST.
        for (int curChannelNumber=0; curChannelNumber<COUNT_OF_CHANNELS_RF; curChannelNumber++) {
            allChannelsNumbers.add(curChannelNumber);
        }

        return allChannelsNumbers;
    }

    /**
     * Возвращает набор номеров параметров, для которых возможно получить статистику.
     * @param controllerMode Номер текущего режима контроллера.
     * @param firmwareVersion Номер подрежима контроллера.
     * @param params Набор параметров контроллера.
     * @return Возвращает набор номеров параметров, для которых возможно получить статистику.
     */
    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<Integer>();
        // 0 is the relay-mode parameter number, the same value as PARAM_NUMB_RELAY_MODE_TYPE.
        result.add(0);

        return result;
    }

    /**
     * Возвращает набор номеров каналов, для которых возможно получить статистику.
     * @param controllerMode Номер текущего режима контроллера.
     * @param firmwareVersion Номер подрежима контроллера.
     * @param params Набор параметров контроллера.
     * @return Возвращает набор номеров каналов, для которых возможно получить статистику.
     */
    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode, int firmwareVersion, Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> result = new LinkedHashSet<Integer>();
        for (int curChannelNumber=0; curChannelNumber< COUNT_OF_CHANNELS_RF; curChannelNumber++) {
            result.add(curChannelNumber);
        }
        return result;
    }

    /**
     * Возвращает записи статистики по активированным выходным каналам с положительным значением.
     * @param controllerKey Ключ устройства.
     * @param mode Код режима контроллера.
     * @param channels Набор всех каналов контроллера.
     * @param channelsValues Значения каналов с номерами модели.
     * @param controller Контроллер, для каналов которого нужно сформировать записи.
     * @param commands Все команды каналов
     * @return Возвращает записи статистики по выходным каналам.
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey, byte mode, Collection<Channel> channels, Map<Integer, Integer> channelsValues,
                                                                                                              Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {

        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        Integer curModelChannelNumber;
        int curUiChannelNumber;
        Integer curValue;
        Channel curChannel;
        String commandsOfChannels = "";
        String key;
        // values is keyed by model channel number; each key is converted to a UI number before the
        // channel checks. Null keys are skipped.
        for (Integer curCommMessage : channelsValues.keySet()) {
            if (curCommMessage == null) { continue; }
            curModelChannelNumber = curCommMessage;
            curUiChannelNumber = convertChannelNumberFromModelToUi(curModelChannelNumber);
            if (!isOutChannel(channels, curUiChannelNumber)) { continue; }

            curValue = channelsValues.get(curModelChannelNumber);
            commandsOfChannels = "";

            // An entry is produced only for a positive value on an existing, activated out
            // channel. The last constructor argument stays the model number.
            if ((curValue != null) && (curValue > 0)) {
                curChannel = ChannelsHelper.getChannelByNumb(channels, curUiChannelNumber);
                if (curChannel == null) { continue; }
                if (!isChannelActivated(controller.getParameters(), curUiChannelNumber)) { continue; }

                key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel, mode);
                ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), getCommandKeyByChannelValue(mode, curUiChannelNumber, curValue, channels));
                commandsOfChannels = (command == null) ? "" : command.getAlias();
                StatisticsEntityDataUi singleStatisticsUi = new StatisticsEntityDataUi(
                        ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, curChannel),
                        commandsOfChannels,
                        "", // Значение канала не отображается.
                        curCommMessage);
                result.add(singleStatisticsUi);
            }
        }
        return result;
    }

    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey, byte mode, Collection<Channel> channels, SparseIntArray channelsValues,
                                                                                                             Controller controller, Map<String, Set<ChannelCommand_v2>> commands) {
        ArrayList<StatisticsEntityDataUi> result = new ArrayList<>();

        Integer curModelChannelNumber;
        int curUiChannelNumber;
        Integer curValue;
        Channel curChannel;
        String commandsOfChannels = "";
        String key;
        // SparseIntArray is walked by index. keyAt gives the model channel number, and get returns
        // 0 for an absent key, which is skipped by the value > 0 test.
        for (int curModelChannelNumberInt=0; curModelChannelNumberInt<channelsValues.size(); curModelChannelNumberInt++) {
            curModelChannelNumber = channelsValues.keyAt(curModelChannelNumberInt);
            curUiChannelNumber = convertChannelNumberFromModelToUi(curModelChannelNumber);
            if (isInChannel(channels, curUiChannelNumber)) {
                curValue = channelsValues.get(curModelChannelNumber);
                commandsOfChannels = "";

                // As for out channels, only positive values on existing, activated in channels
                // produce an entry.
                if (curValue > 0) {
                    curChannel = ChannelsHelper.getChannelByNumb(channels, curUiChannelNumber);
                    if (curChannel == null) { continue; }
                    if (!isChannelActivated(controller.getParameters(), curUiChannelNumber)) { continue; }

                    key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel, mode);
                    ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands.get(key), getCommandKeyByChannelValue(mode, curUiChannelNumber, curValue, channels));
                    commandsOfChannels = (command == null) ? "" : command.getAlias();

                    StatisticsEntityDataUi singleStatisticsUi = new StatisticsEntityDataUi(
                            ControllersLabelsHelper.createChannelLabelWithoutControllerAliasWithChannelsGroup_SingleLine(controller, curChannel),
                            commandsOfChannels,
                            "", // Значение канала не отображается.
                            curModelChannelNumber);
                    result.add(singleStatisticsUi);
                }
            }
        }

        return result;
    }

    /**
     * Приводит параметр порядка групп в соответствие с переданными группами:
     * удаляет повторяющиеся ключи и ключи несуществующих групп, добавляет ключи отсутствующих групп.
     * @param controller контроллер, параметр порядка групп которого нужно проверить.
     * @param groups существующие группы каналов.
     * @return Возвращает true, если параметр порядка групп был изменен.
     */
    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller, Collection<ChannelsGroup> groups) {
        ControllersParameter paramGroupsOrder = ControllersParametersHelper.getParamByNumber(PARAM_NUMB_ORDER_OF_CHANNELS_GROUPS, controller.getParameters());
        if (paramGroupsOrder == null) { return false; }

        // The three passes run in this order and all of them always run. A duplicated key is first
        // stripped completely, then re-appended by the third pass if its group still exists. So a
        // duplicate ends up once, at the end of the order.
        boolean changed = removeKeysOfGroupsMultiplyExistInParamGroupsOrder(controller.getParameters(), paramGroupsOrder);
        if (removeKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups)) { changed = true; }
        if (addKeysOfNotExistGroupsInParamGroupsOrder(controller.getParameters(), paramGroupsOrder, groups)) { changed = true; }

        if (changed) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"verifyChannelsGroupsOfControllersAndReturnWasChanged() controller = "+controller.getAlias()+", identifier = "+controller.getIdentifier()+", changed = TRUE");
        }
        return changed;
    }

    private boolean removeKeysOfGroupsMultiplyExistInParamGroupsOrder(Collection<ControllersParameter> parameters, ControllersParameter paramGroupsOrder) {
        String[] keysOfGroups = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        boolean changed = false;
        for (String curGroupKey : keysOfGroups) {
            // Only keys that occur more than once are removed, counted as substrings of the whole
            // title. The key list is a snapshot taken before any removal, so a key seen twice
            // triggers removal only on its first visit; by the second its count is already 0.
            if (!curGroupKey.equals("") && StringHelper.getCountMatches(paramGroupsOrder.getTitle(), curGroupKey) > 1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeKeysOfGroupsMultiplyExistInParamGroupsOrder() call removeKeyOfChannelsGroup() curGroupKey = "+curGroupKey+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                removeKeyOfChannelsGroup(parameters, curGroupKey);
                changed = true;
            }
        }
        return changed;
    }

    private boolean removeKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> parameters, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> groups) {
        String[] keysOfGroups = getKeysOfChannelsGroupsFromParamGroupsOrder(paramGroupsOrder);
        boolean changed = false;
        for (String curKeyOfPrevGroup : keysOfGroups) {
            // The snapshot is taken after duplicate removal. Empty entries left by the split are
            // ignored, never treated as an unknown group.
            if (!curKeyOfPrevGroup.equals("") && ChannelsGroupHelper.getGroupByKey(groups, curKeyOfPrevGroup) == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"removeKeysOfNotExistGroupsInParamGroupsOrder() call removeKeyOfChannelsGroup() curKeyOfPrevGroup = "+curKeyOfPrevGroup+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                removeKeyOfChannelsGroup(parameters, curKeyOfPrevGroup);
                changed = true;
            }
        }
        return changed;
    }

    private boolean addKeysOfNotExistGroupsInParamGroupsOrder(Collection<ControllersParameter> parameters, ControllersParameter paramGroupsOrder, Collection<ChannelsGroup> groups) {
        boolean changed = false;
        for (ChannelsGroup curGroup : groups) {
            if (!isGroupInParamGroupsOrder(curGroup.key, paramGroupsOrder)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"addKeysOfNotExistGroupsInParamGroupsOrder() call addKeyOfChannelsGroup() curGroup.key = "+curGroup.key+", paramGroupsOrder = "+paramGroupsOrder.getTitle()+", set changed == TRUE");
                addKeyOfChannelsGroup(parameters, curGroup.key);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean isGroupInParamGroupsOrder(String key, ControllersParameter paramGroupsOrder) {
        // An empty key is never reported as present. Any other key counts as present even when it
        // only occurs inside a longer key.
        return !key.equals("") && paramGroupsOrder.getTitle().contains(key);
    }

    /**
     * Устанавливает тип канала (входной или выходной) по типу каналов группы. IR-каналы не изменяются.
     * @param channels набор каналов контроллера.
     * @param channelNumber номер канала.
     * @param isInChannel true, если канал нужно сделать входным.
     */
    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int channelNumber, boolean isInChannel) {
        // isIrChannel always returns false here, so every number reaches the RF branch.
        if (isIrChannel(channelNumber)) { return; }

        if (isInChannel) { setChannelAsIn(channels, channelNumber); }
        else { setChannelAsOut(channels, channelNumber); }
    }

    /**
     * Возвращает данные статистики, в которых значения каналов разложены по номерам RF-каналов.
     * @param data разобранные данные статистики.
     * @return Возвращает преобразованные данные статистики.
     */
    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {
        // A new StatisticsParsedData is built; the blocks of data are left unchanged.
        StatisticsParsedData result = new StatisticsParsedData();
        for (StatisticsParsedBlock curBlock : data.parsedBlocks) {
            result.parsedBlocks.add(convertStatisticsBlock(curBlock));
        }
        return result;
    }

    private StatisticsParsedBlock convertStatisticsBlock(StatisticsParsedBlock block) {
        StatisticsParsedBlock result = new StatisticsParsedBlock();
        result.timestamp = block.timestamp;
        // paramsValues and addParams are the same lists as in the source block, not copies. Only
        // the channel values are rebuilt.
        result.paramsValues = block.paramsValues;
        result.addParams = block.addParams;
        result.channelsValues = convertStatisticsChannelsValues(block.channelsValues);
        return result;
    }

    private ArrayList<Integer> convertStatisticsChannelsValues(ArrayList<Integer> channelsValues) {
        LinkedHashMap<Integer, Integer> modelValues = new LinkedHashMap<>();
        for (int index=0; index<channelsValues.size(); index++) {
            modelValues.put(index, channelsValues.get(index));
        }

        // Statistics list index 0 and 1 play the roles of the two model words, and the mode
        // argument is not used. With fewer than two values every channel gets -1; extra values are
        // dropped.
        LinkedHashMap<Integer, Integer> uiValues = convertChannelsValuesFromModelForUi(-1, modelValues);
        ArrayList<Integer> result = new ArrayList<>();
        // The result always has exactly 32 entries, in RF channel order.
        for (int channelNumber=CHANNEL_NUMBER_RF_FIRST; channelNumber<=CHANNEL_NUMBER_RF_LAST; channelNumber++) {
            Integer value = uiValues.get(channelNumber);
            // Отсутствующее значение канала заменяется на -1.
            result.add((value == null) ? -1 : value);
        }
        return result;
    }

    @Override
    public int convertChannelNumberFromModelToUi(int channelNumberModel) {
        return ChannelsHelper.convertModelChannelNumberToUiChannelNumber(channelNumberModel);
    }

    @Override
    public PortHelper getPortHelper() {
        return mPortHelper;
    }

    /**
     * Имена каналов по значениям параметров не обновляются.
     * @return Возвращает false.
     */
    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels, Map<Integer, Integer> paramsValues) {
        return false;
    }

    /**
     * Типы каналов по параметрам не обновляются.
     * @param controller контроллер.
     */
    @Override
    public void updateChannelsTypeByParameters(Controller controller) {
    }

    public boolean canWorkWithPalette() { return false; }

    public boolean canUserSetValueOfThisCommandForController(String commandKey) { return false; }
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) { return false; }
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) { return false; }

    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) { return false; }

    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) { return Byte.MIN_VALUE; }

    public String getCommandKeyByControllerStateKey(String stateKey) { return ""; }
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) { return ""; }

    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {
        // Channels are discrete, so the value is converted with the two-state helper; the mode and
        // channel number do not affect it.
        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }

    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }

    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {
        return "";
    }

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

    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {
        return "";
    }

    public boolean hasTemperatureChannel() { return false; }

    public boolean hasAlarmChannel() { return false; }

    public boolean hasAllowableValuesOfChannels_Str() { return false; }
    /**
     * Always true for this controller, whatever controller is passed.
     */
    public boolean needSetCommandsTitles(Controller controller) { return true; }

    public String getParamMea(byte modeCode, int paramNumber) { return ""; }

}
