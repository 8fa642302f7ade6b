package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Класс-хэлпер для реализации функционала "Монитор энергопотребления"
 */
public class EnergyMonitorHelper {
    private final String TAG = "1m_cEnergyMonitorHelper";
    private final String TAG_LOG = "cEnergyMonitorHelper ";

    /**
     * The upper bound matches six integer digits and three decimals, the shape of the undefined
     * marker.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999999.999;
    public static final int DEFAULT_VALUE_ENERGY_MONITOR_PARAM_INIT_VALUE = 0;
    /**
     * Значение канала Монитора Энергопотребления, когда такой канал не найден
     */
    private static final String CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED = "------.---";

    /**
     * Номер канала мощности
     */
    private int mChannelNumberPower;
    /**
     * Номер канала напряжения
     */
    private int mChannelNumberVoltage;
    /**
     * Номер канала силы тока
     */
    private int mChannelNumberAmperage;
    /**
     * Номер канала расчета итоговой энергии - младшая часть вычисляемого значения
     */
    private int mChannelNumberTotalSmallWord;
    /**
     * Номер канала расчета итоговой энергии - старшая часть вычисляемого значения.
     * bit_15 в расчет значения не входит
     */
    private int mChannelNumberTotalBigWord;

    /**
     * Номер параметра для задания начального значения расчета итоговой энергии - младшая
     * часть значения
     */
    private int mParamNumberInitValueSmallWord;
    /**
     * Номер параметра для задания начального значения расчета итоговой энергии - старшая
     * часть значения
     */
    private int mParamNumberInitValueBigWord;

    /**
     * Номер параметра для задания состояния видимости канала мощности
     */
    private int mParamNumberVisibilityPower;
    /**
     * Номер параметра для задания состояния видимости канала напряжения
     */
    private int mParamNumberVisibilityVoltage;
    /**
     * Номер параметра для задания состояния видимости канала силы тока
     */
    private int mParamNumberVisibilityAmperage;
    /**
     * Номер параметра для задания состояния видимости канала расчета итоговой энергии
     */
    private int mParamNumberVisibilityTotal;

    /**
     * Номер параметра тега для голосового управления для канала мощности
     */
    private int mParamNumberSpeechTagPower;
    /**
     * Номер параметра тега для голосового управления для канала напряжения
     */
    private int mParamNumberSpeechTagVoltage;
    /**
     * Номер параметра тега для голосового управления для канала силы тока
     */
    private int mParamNumberSpeechTagAmperage;
    /**
     * Номер параметра тега для голосового управления для канала расчета итоговой мощности
     */
    private int mParamNumberSpeechTagTotal;

    /**
     * Коэффициент напряжения
     */
    private int factorU;
    /**
     * Коэффициент тока
     */
    private int factorI;
    /**
     * Коэффициент мощности
     */
    private int factorP;
    /**
     * Коэффициент итоговой мощности
     */
    private int factorW;

    /**
     * Номер монитора энергопотребления
     */
    private int numberMonitor;


    private static int ENERGY_MONITOR_UNUSED = 0;
    private static int ENERGY_MONITOR_USED = 1;
    /**
     * Номер бита в значении параметра режима, который определяет, используется
     * ли монитор или нет
     */
    private static byte BIT_NUMBER_ENERGY_MONITOR_USED = 15;


    /**
     * Every argument is an int taken by position, so swapped arguments still compile. Note the
     * factor order here is U, I, P, W. numberMonitor starts at 0.
     */
    public EnergyMonitorHelper(
            int channelNumberPower,
            int channelNumberVoltage,
            int channelNumberAmperage,
            int channelNumberTotalSmallWord,
            int channelNumberTotalBigWord,

            int paramNumberInitValueSmallWord,
            int paramNumberInitValueBigWord,

            int paramNumberVisibilityPower,
            int paramNumberVisibilityVoltage,
            int paramNumberVisibilityAmperage,
            int paramNumberVisibilityTotal,

            int paramNumberSpeechTagPower,
            int paramNumberSpeechTagVoltage,
            int paramNumberSpeechTagAmperage,
            int paramNumberSpeechTagTotal,

            int factorU,
            int factorI,
            int factorP,
            int factorW
    ) {
        mChannelNumberPower = channelNumberPower;
        mChannelNumberVoltage = channelNumberVoltage;
        mChannelNumberAmperage = channelNumberAmperage;
        mChannelNumberTotalSmallWord = channelNumberTotalSmallWord;
        mChannelNumberTotalBigWord = channelNumberTotalBigWord;

        mParamNumberInitValueSmallWord = paramNumberInitValueSmallWord;
        mParamNumberInitValueBigWord = paramNumberInitValueBigWord;

        mParamNumberVisibilityPower = paramNumberVisibilityPower;
        mParamNumberVisibilityVoltage = paramNumberVisibilityVoltage;
        mParamNumberVisibilityAmperage = paramNumberVisibilityAmperage;
        mParamNumberVisibilityTotal = paramNumberVisibilityTotal;

        mParamNumberSpeechTagPower = paramNumberSpeechTagPower;
        mParamNumberSpeechTagVoltage = paramNumberSpeechTagVoltage;
        mParamNumberSpeechTagAmperage = paramNumberSpeechTagAmperage;
        mParamNumberSpeechTagTotal = paramNumberSpeechTagTotal;

        this.factorI = factorI;
        this.factorU = factorU;
        this.factorP = factorP;
        this.factorW = factorW;

        numberMonitor = 0;
    }

    /**
     * Проверяет использование монитора энергопотребления
     * @param params параметры контроллера (на текущий момент)
     * @return {@link Boolean#TRUE} если монитор задействован в алгоритме или параметра режима
     *      монитора нет, {@link Boolean#FALSE} в противном случае
     */
    public boolean isEnergyMonitorUsed(Collection<ControllersParameter> params) {
        ControllersParameter paramOfModeEnergyMonitor = getParamOfModeEnergyMonitor(params);
        // Without a mode parameter, the monitor is treated as used.
        if (paramOfModeEnergyMonitor == null) {
            return true;
        }

        int valueOfModeEnergyMonitor;
        // A mode parameter with a number of zero or below counts as used, and its bits are not
        // read.
        if (paramOfModeEnergyMonitor.getNumber() > 0) {
            valueOfModeEnergyMonitor = getBitOfEnergyMonitor(paramOfModeEnergyMonitor.getValue());
        } else {
            valueOfModeEnergyMonitor = ENERGY_MONITOR_USED;
        }

        // This is true only when bit 15 equals ENERGY_MONITOR_USED (1).
        return !(valueOfModeEnergyMonitor != ENERGY_MONITOR_USED);
    }

    /**
     * Возвращает значение бита использования монитора энергопотребления @see {@link #BIT_NUMBER_ENERGY_MONITOR_USED}
     * @param energyMonitorParamValue значение параметра режима монитора
     * @return значение бита
     */
    private int getBitOfEnergyMonitor(int energyMonitorParamValue) {
        return HexHelper.getBit(BIT_NUMBER_ENERGY_MONITOR_USED, energyMonitorParamValue);
    }

    /**
     * Возвращает номер параметра для задания режима Монитора Энергопотребления
     * (значения bit_15 @see {@link #BIT_NUMBER_ENERGY_MONITOR_USED}
     */
    public int getNumberParamOfModeEnergyMonitor() {
        // The mode flag shares a parameter with the high word of the initial total. Bit 15 holds
        // the used flag and the remaining bits belong to the initial value, so any writer must
        // change bit 15 alone.
        return mParamNumberInitValueBigWord;
    }

    public int getNumberMonitor() {
        return numberMonitor;
    }

    public void setNumberMonitor(int value) {
        numberMonitor = value;
    }

    /**
     * Возвращает значение параметра, отвечающего за режим работы Монитора Энергопотребления,
     * @see {@link #mParamNumberInitValueBigWord}
     *
     * Возвращает значение или <code>null</code> если нет параметра для задания режима работы Монитора Энергопотребления
     */
    public ControllersParameter getParamOfModeEnergyMonitor(Collection<ControllersParameter> params) {
        int paramNumber = getNumberParamOfModeEnergyMonitor();
        return ControllersParametersHelper.getParamByNumber(paramNumber, params);
    }

    /**
     * Задает использование монитора энергопотребления (bit_15 параметра {@link #mParamNumberInitValueBigWord} в collection params)
     * @param params параметры контроллера (на текущий момент)
     * @param used {@link Boolean#TRUE} - монитор используется в алгоритме, {@link Boolean#FALSE} - нет
     */
    public void setEnergyMonitorUsed(Collection<ControllersParameter> params, boolean used) {
        ControllersParameter paramOfModeEnergyMonitor = getParamOfModeEnergyMonitor(params);
        // Without a mode parameter, nothing is changed.
        if (paramOfModeEnergyMonitor == null) {
            return;
        }

        // The parameter object inside params is modified in place. Nothing is written when its
        // number is zero or below.
        if (paramOfModeEnergyMonitor.getNumber() > 0) {
            paramOfModeEnergyMonitor.setValue(
                    getValueForParamOfEnergyMonitorUsed(paramOfModeEnergyMonitor.getValue(), used)
            );
        }
    }

    /**
     * Возвращает значение параметра режима работы Монитора Энергопотребления по входному значению
     * параметра в bit_15 которого должен быть записан режим работы монитора Энергопотребления
     * @see {@link #BIT_NUMBER_ENERGY_MONITOR_USED}
     * @param currentValue текущее значение параметра Монитора Энергопотребления (численные параметры
     *                    остальных битов остаются без изменений)
     * @param used {@link Boolean#TRUE} - монитор используется в алгоритме, {@link Boolean#FALSE} - нет
     */
    public int getValueForParamOfEnergyMonitorUsed(int currentValue, boolean used) {
        int energyMonitorValue = ENERGY_MONITOR_UNUSED;
        if (used) {
            energyMonitorValue = ENERGY_MONITOR_USED;
        }

        // Only bit 15 is replaced. For example, with used true a current value of 0x0123 becomes
        // 0x8123, and with used false 0x8123 becomes 0x0123.
        return HexHelper.setBitValue(currentValue, BIT_NUMBER_ENERGY_MONITOR_USED, energyMonitorValue);
    }

    /**
     * Возвращает значение канала мощности Монитора Энергопотребления для представления
     * на форме.
     *
     * Если такой канал не задан для контроллера,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе - текущее
     *      значение канала мощности
     */
    public String getValueOfEnergyMonitorChannel_Power(Collection<Channel> channels) {
        // A channel absent from the collection yields the undefined marker. Otherwise the raw
        // integer is formatted according to the power rules in convertChannelValueFromModelToUi.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberPower);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int intValue = ChannelsHelper.getChannelValueAsInteger(channel);
        return convertChannelValueFromModelToUi(mChannelNumberPower, intValue);
    }

    /**
     * Возвращает значение канала напряжения Монитора Энергопотребления для представления
     * на форме.
     *
     * Если такой канал не задан для контроллера,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе - текущее
     *      значение канала напряжения
     */
    public String getValueOfEnergyMonitorChannel_Voltage(Collection<Channel> channels) {
        // A channel absent from the collection yields the undefined marker. Voltage formatting
        // depends on factorU being 10 or 100.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberVoltage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int intValue = ChannelsHelper.getChannelValueAsInteger(channel);
        return convertChannelValueFromModelToUi(mChannelNumberVoltage, intValue);
    }

    /**
     * Возвращает значение канала силы тока Монитора Энергопотребления для представления
     * на форме.
     *
     * Если такой канал не задан для контроллера,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе - текущее
     *      значение канала силы тока
     */
    public String getValueOfEnergyMonitorChannel_Amperage(Collection<Channel> channels) {
        // A channel absent from the collection yields the undefined marker. Amperage formatting
        // does not depend on factorI.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberAmperage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int intValue = ChannelsHelper.getChannelValueAsInteger(channel);
        return convertChannelValueFromModelToUi(mChannelNumberAmperage, intValue);
    }

    /**
     * Возвращает значение канала силы тока Монитора Энергопотребления по его номеру для представления
     * на форме.
     *
     * Если такой канал не задан для контроллера,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера (включая и канал с номером channelNumberAmperage)
     * @param channelNumberAmperage номер канала силы тока
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе - текущее
     *      значение канала силы тока (ХХХ.ХХ А)
     */
    public static String getValueOfEnergyMonitorChannel_Amperage ( Collection<Channel> channels, int channelNumberAmperage)
    {
        // This static variant has no factors, so amperage is always formatted with divisor 100 and
        // two decimals.
        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberAmperage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int intValue = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertAmperageValueFromModelToUi(intValue);
    }

    /**
     * Возвращает значение канала итоговой электроэнергии Монитора Энергопотребления
     * для представления на форме.
     *
     * Если хотя бы один из двух каналов не задан,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе
     *      XXXXXX.XXX кВтч
     */
    public String getValueOfEnergyMonitorChannel_Total(Collection<Channel> channels) {
        int intValueWordSmall;
        int intValueWordBig;
        // Both words must be present; one alone yields the undefined marker.
        Channel channelWordSmall = ChannelsHelper.getChannelByNumb(channels, mChannelNumberTotalSmallWord);
        Channel channelWordBig = ChannelsHelper.getChannelByNumb(channels, mChannelNumberTotalBigWord);

        if (channelWordSmall == null || channelWordBig == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        intValueWordSmall = ChannelsHelper.getChannelValueAsInteger(channelWordSmall);
        intValueWordBig = ChannelsHelper.getChannelValueAsInteger(channelWordBig);
        // обнуляем бит включения\выключения канала.
        intValueWordBig = HexHelper.setBitValue(intValueWordBig, BIT_NUMBER_ENERGY_MONITOR_USED, 0);

        // The high word arrives here with bit 15 already cleared, because that bit carries the
        // monitor on/off flag rather than energy. The raw combined integer then goes to the total
        // formatter, which uses a divisor of 1000 and three decimals.
        int intValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                intValueWordSmall,
                intValueWordBig,
                false
        ); //разделение на fw здесь не производится;

        return convertChannelValueFromModelToUi(mChannelNumberTotalSmallWord, intValue);
    }

    /**
     * Возвращает значение канала итоговой электроэнергии Монитора Энергопотребления по номерам
     * его каналов для представления на форме.
     *
     * Если хотя бы один из двух каналов не задан,
     * то возвращается {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}
     * @param channels все каналы контроллера
     * @param channelNumberTotalSmallWord номер канала младшей части значения
     * @param channelNumberTotalBigWord номер канала старшей части значения
     *
     * @return {@link #CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED}, если такой канал не задан, иначе
     *      XXXXXX.XXX кВтч
     */
    public static String getValueOfEnergyMonitorChannel_Total (Collection<Channel> channels,
                                                    int channelNumberTotalSmallWord, int channelNumberTotalBigWord)
    {
        int intValueWordSmall;
        int intValueWordBig;
        // Both words must be present. This static variant always formats as a total, with divisor
        // 1000 and three decimals.
        Channel channelWordSmall = ChannelsHelper.getChannelByNumb(channels, channelNumberTotalSmallWord);
        Channel channelWordBig = ChannelsHelper.getChannelByNumb(channels, channelNumberTotalBigWord);

        if (channelWordSmall == null || channelWordBig == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        intValueWordSmall = ChannelsHelper.getChannelValueAsInteger(channelWordSmall);
        intValueWordBig = ChannelsHelper.getChannelValueAsInteger(channelWordBig);
        // обнуляем бит включения\выключения канала.
        intValueWordBig = HexHelper.setBitValue(intValueWordBig, BIT_NUMBER_ENERGY_MONITOR_USED, 0);

        int intValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                intValueWordSmall,
                intValueWordBig,
                false
        ); //разделение на fw здесь не производится;

        return convertTotalPowerValueFromModelToUi(intValue);
    }


    /**
     * Возвращает <code>true</code> если значение свидетельствует о том, что такой
     * канал не найден
     */
    public static boolean isValueOfParamOfEnergyMonitorUndefined(String value) {
        // The value must not be null. It is compared to the marker exactly, so a value padded with
        // spaces does not match.
        return value.equals(CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED);
    }

    /**
     * Возвращает <code>true</code> если канал видим, иначе канал не видим
     * @param params текущие параметры контроллера.
     *               Если параметра видимости канала нет, канал считается видимым
     * @param numb number of channel
     */
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int numb)
    {
        ControllersParameter paramOfVisibility = getParamOfVisibility(params, numb);

        // The channel is visible when no visibility parameter exists or its value is exactly 1. A
        // value of 0, or any other value, hides it.
        return paramOfVisibility == null || paramOfVisibility.getValue() == 1; // 1 == true
    }
    /**
     * Возвращает параметр, отвечающего за видимость данного канала, либо null
     * @param numb номер канала @see {@link Channel#numb}
     * @param params все записи в таблице параметров для данного контроллера
     * @return параметр-описатель видимости канала, либо null
     */
    public ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int numb)
    {
        // If channel numbers coincide, the first match in this chain decides which visibility
        // parameter is used.
        if (numb == mChannelNumberPower) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityPower, params);
        } else if (numb == mChannelNumberVoltage) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityVoltage, params);
        } else if (numb == mChannelNumberAmperage) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityAmperage, params);
        } else if (numb == mChannelNumberTotalSmallWord  ||
                   numb == mChannelNumberTotalBigWord       ) {
            // у итогового значения 2 канала, а параметр видимости один
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityTotal, params);
        }
        return null;
    }

    /**
     * Возвращает интовое значение из модели для канала с номером channelNumber
     * @return -1 если такой канал не является значением Монитора Энергопотребления,
     *      иначе возвращается интовое значение из модели для канала с соответствующим номером
     */
    public int convertChannelValueFromUiToModel(int channelNumber, String uiValue) {
        // A total can be entered only through the small-word channel. The big-word channel and
        // channels outside the monitor return -1.
        if (channelNumber == mChannelNumberPower) {
            return convertChannelValueFromUiToModel_Power(uiValue);
        } else if (channelNumber == mChannelNumberVoltage) {
            return convertChannelValueFromUiToModel_Voltage(uiValue);
        } else if (channelNumber == mChannelNumberAmperage) {
            return convertChannelValueFromUiToModel_Amperage(uiValue);
        } else if (channelNumber == mChannelNumberTotalSmallWord) {
            return convertChannelValueFromUiToModel_TotalPower(uiValue);
        }

        return -1;
    }

    /**
     * Возвращает интовое значение из модели для параметра канала "Мощность" по строке, введенной
     * пользователем
     */
    public int convertChannelValueFromUiToModel_Power(String power) {
        // Each UI-to-model conversion scales by its own factor from the constructor: power by
        // factorP, voltage by factorU, amperage by factorI, total by factorW.
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(power, factorP);
    }

    /**
     * Возвращает интовое значение из модели для параметра канала "Выходное напряжение" по строке, введенной
     * пользователем
     */
    public int convertChannelValueFromUiToModel_Voltage(String voltage) {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(voltage, factorU);
    }

    /**
     * Возвращает интовое значение из модели для параметра канала "Сила тока" по строке, введенной
     * пользователем
     */
    public int convertChannelValueFromUiToModel_Amperage(String amperage) {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(amperage, factorI);
    }

    /**
     * Возвращает интовое значение из модели для параметра канала "Итоговая мощность" по строке,
     * введенной пользователем
     */
    public int convertChannelValueFromUiToModel_TotalPower(String totalPower) {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(totalPower, factorW);
    }

    /**
     * Возвращает пары каналов (номер канала - его значение) для представления на форме редактирования
     * по данным, полученным от контроллера\модели
     * @param channelsFromModel пары канал/значение полученные от контроллера\модели
     * @return пары канал/значение для представления на форме редактирования
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Map<Integer, Integer> channelsFromModel) {
        LinkedHashMap<Integer, Integer> channelsForUi = new LinkedHashMap<>();

        Integer model = channelsFromModel.get(mChannelNumberPower);
        if (model != null) {
            channelsForUi.put(mChannelNumberPower, model);
        }
        model = channelsFromModel.get(mChannelNumberVoltage);
        if (model != null) {
            channelsForUi.put(mChannelNumberVoltage, model);
        }
        model = channelsFromModel.get(mChannelNumberAmperage);
        if (model != null) {
            channelsForUi.put(mChannelNumberAmperage, model);
        }

        Integer low = channelsFromModel.get(mChannelNumberTotalSmallWord);
        Integer high = channelsFromModel.get(mChannelNumberTotalBigWord);
        if (low != null && high != null) {
            // Bit 15 is cleared on a local copy, so the input map keeps its flag. The combined
            // total is stored under the small-word key only, and the result has no big-word entry.
            high = HexHelper.setBitValue(high, BIT_NUMBER_ENERGY_MONITOR_USED, 0);
            int totalValueForUi = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(
                    low, //Младшее слово.
                    high, //старшее
                    false // не делим на W
            );
            channelsForUi.put(mChannelNumberTotalSmallWord, totalValueForUi);
        }

        return channelsForUi;
    }

    /**
     * Возвращает пары каналов (номер канала - его значение) для отправки в модель по данным, полученным
     * с формы редактирования
     * @param channelsFromUi пары канал/значение полученные с формы редактирования
     * @return пары канал/значение для отправки в модель
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(Map<Integer, Integer> channelsFromUi) {
        LinkedHashMap<Integer, Integer> channelsForModel = new LinkedHashMap<>();

        Integer ui = channelsFromUi.get(mChannelNumberPower);
        if (ui != null) {
            channelsForModel.put(mChannelNumberPower, ui);
        }
        ui = channelsFromUi.get(mChannelNumberVoltage);
        if (ui != null) {
            channelsForModel.put(mChannelNumberVoltage, ui);
        }
        ui = channelsFromUi.get(mChannelNumberAmperage);
        if (ui != null) {
            channelsForModel.put(mChannelNumberAmperage, ui);
        }

        ui = channelsFromUi.get(mChannelNumberTotalSmallWord);
        if (ui != null) {
            int low = ChannelsHelper.getSmallWordOfValue(ui);
            int high = ChannelsHelper.getBigWordOfValue(ui);
            if (high == 0) {
                // If the combined total has no high part, the high word is taken from the separate
                // big-word entry, when the form sent one. Only the small word of that entry is
                // kept.
                Integer highFromUi = channelsFromUi.get(mChannelNumberTotalBigWord);
                if (highFromUi != null) {
                    high = ChannelsHelper.getSmallWordOfValue(highFromUi);
                }
            }
            // Both words are written whenever a total is present, so the model receives the big
            // word even when it is zero.
            channelsForModel.put(mChannelNumberTotalSmallWord, low);
            channelsForModel.put(mChannelNumberTotalBigWord, high);
        }

        return channelsForModel;
    }

    /**
     * Возвращает значение канала, конвертированное в строку для представления на UI в зависимости от номера канала
     */
    public String convertChannelValueFromModelToUi(int channelNumber, int channelValueFromModelC) {
        String value = "";

        // Branches are checked in this order: total, amperage, voltage, power. If channel numbers
        // coincide, the first match wins. Voltage is formatted only for factorU 10 (divisor 10,
        // one decimal) or 100 (divisor 100, two decimals). Power is formatted only for factorP 1
        // (no decimals) or 10 (divisor 10, one decimal). Any other factor, the big-word channel
        // and foreign channels all yield the empty string.
        if (channelNumber == mChannelNumberTotalSmallWord) {
            value = convertTotalPowerValueFromModelToUi(channelValueFromModelC);
        } else if (channelNumber == mChannelNumberAmperage) {
            value = convertAmperageValueFromModelToUi(channelValueFromModelC);
        } else if (channelNumber == mChannelNumberVoltage  && factorU == 10 ) {
            value = convertVoltageValueFromModelToUi(channelValueFromModelC);
        } else if (channelNumber == mChannelNumberVoltage  && factorU == 100 ) {
            value = convertVoltageValueFromModelToUiPower(channelValueFromModelC);
        }  else if ( channelNumber == mChannelNumberPower && factorP == 1  ) {
            value = convertPowerValueFromModelToUi(channelValueFromModelC);
        } else if ( channelNumber == mChannelNumberPower && factorP == 10 ) {
            value = convertPowerValueFromModelToUiPower(channelValueFromModelC);
        }

        return value;
    }

    /**
     * Возвращает строку для представления на UI по значению канала из модели
     * значение приводится к единицам измерения Вт без точки
     */
    public static String convertPowerValueFromModelToUi(int channelValueFromModel) {
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueFromModel, 1.0F, 0);
    }

    /**
     * Возвращает строку для представления на UI по значению канала из модели
     * значение приводится к единицам измерения Вт с одним знаком после точки
     */

    public static String convertPowerValueFromModelToUiPower ( int channelValueFromModel) {

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel ( channelValueFromModel, 10.0F, 1);
    }


    /**
     * Возвращает строку для представления на UI по значению канала из модели
     * значение приводится к единицам измерения В с точкой
     */
    public static String convertVoltageValueFromModelToUi(int channelValueFromModel) {
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueFromModel, 10.0F, 1);
    }

    /**
     * Возвращает строку для представления на UI в ЕМ по значению канала из модели
     * значение приводится к единицам измерения В с точкой
     * делитель для этого метода - 100
     */

    public static String convertVoltageValueFromModelToUiPower ( int channelValueFromModel) {
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel ( channelValueFromModel, 100.0F, 2);
    }

    /**
     * Возвращает строку для представления на UI по значению канала из модели
     * значение приводится к единицам измерения А с точкой
     */
    public static String convertAmperageValueFromModelToUi(int channelValueFromModel) {
        // Amperage always uses divisor 100 and two decimals, whatever factorI is; for example, a
        // raw 1234 is formatted with divisor 100 and two decimals.
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel( channelValueFromModel,100.0F,2);
    }

    /**
     * Возвращает строку для представления на UI по значению канала из модели
     * значение приводится к единицам измерения кВтч с точкой
     */
    public static String convertTotalPowerValueFromModelToUi(int channelValueFromModel) {
        // The total uses divisor 1000 and three decimals, the same shape as the "------.---"
        // marker.
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(channelValueFromModel, 1000.0F, 3);
    }


    /**
     * Возвращает номера всех каналов Монитра Энергопотребления
     */
    private LinkedHashSet<Integer> getNumbersOfAllChannelsOfEnergyMonitor() {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        // LinkedHashSet keeps insertion order and collapses coinciding channel numbers into one
        // entry.
        channelsNumbers.add(mChannelNumberPower);
        channelsNumbers.add(mChannelNumberVoltage);
        channelsNumbers.add(mChannelNumberAmperage);

        channelsNumbers.add(mChannelNumberTotalSmallWord);
        channelsNumbers.add(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Возвращает <code>true</code> в случае, когда канал является каналом Монитра Энергопотребления,
     * <code>false</code> в противном случае.
     */
    public boolean isChannelOfEnergyMonitor(int channelNumber) {
        return getNumbersOfAllChannelsOfEnergyMonitor().contains(channelNumber);
    }

    /**
     * Возвращает номера параметров для задания Начального значения на интеграторе
     */
    public LinkedHashSet<Integer> getNumbersOfInitValueParams() {
        // Insertion order puts the small word before the big word, which also carries the mode
        // flag in bit 15.
        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();

        paramNumbers.add(mParamNumberInitValueSmallWord);
        paramNumbers.add(mParamNumberInitValueBigWord);

        return paramNumbers;
    }

    /**
     * Возвращает номера параметров для задания Видимости канала
     */
    public LinkedHashSet<Integer> getNumbersOfParamsForVisibility() {
        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();

        paramNumbers.add(mParamNumberVisibilityPower);
        paramNumbers.add(mParamNumberVisibilityVoltage);
        paramNumbers.add(mParamNumberVisibilityAmperage);
        paramNumbers.add(mParamNumberVisibilityTotal);

        return paramNumbers;
    }

    /**
     * Возвращает номера параметров тегов для голосового управления для каналов Монитра Энергопотребления
     */
    public LinkedHashSet<Integer> getNumbersOfParamsForSpeechTags() {
        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();

        paramNumbers.add(mParamNumberSpeechTagPower);
        paramNumbers.add(mParamNumberSpeechTagVoltage);
        paramNumbers.add(mParamNumberSpeechTagAmperage);
        paramNumbers.add(mParamNumberSpeechTagTotal);

        return paramNumbers;
    }

    /**
     * Возвращает все ключи состояний канала для настройки для Монитра Энергопотребления
     */
    public LinkedHashSet<String> getStatesKeysOfChannel() {
        LinkedHashSet<String> keys = new LinkedHashSet<>();

        // InValue is the only configurable state key for monitor channels.
        keys.add(ChannelState.InValue.getKey());

        return keys;
    }

    /**
     * Возвращает номера каналов в таком виде, как в посылке от контроллера, для видов
     * посылки для MQTT данных
     */
    public Set<String> getChannelsNumbersByControllerTypeForMqtt() {
        // Payload numbers are the field number plus one; for example, channel 4 is sent as "5".
        // HashSet keeps no order and merges equal numbers.
        String[] numbersStr = new String[]
                {
                        String.valueOf((mChannelNumberPower + 1)),
                        String.valueOf((mChannelNumberVoltage + 1)),
                        String.valueOf((mChannelNumberAmperage + 1)),
                        String.valueOf((mChannelNumberTotalSmallWord + 1)),
                        String.valueOf((mChannelNumberTotalBigWord + 1)),

                };

        return new HashSet<>(Arrays.asList(numbersStr));
    }

    /**
     * Возвращает номера параметров в таком виде, как в посылке от контроллера, для видов
     * посылки для MQTT данных
     */
    public Set<String> getParamsNumbersByControllerTypeForMqtt() {
        String[] numbersStr = new String[]
                {
                        String.valueOf((mParamNumberInitValueSmallWord + 1)),
                        String.valueOf((mParamNumberInitValueBigWord + 1)),

                };

        return new HashSet<>(Arrays.asList(numbersStr));
    }

    /**
     * Возвращает номера всех каналов контроллера, кроме каналов итоговой мощности
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(){
        // getNumbersOfAllChannelsOfEnergyMonitor builds a new set on each call, so removing
        // entries here changes no shared state.
        LinkedHashSet<Integer> channelsNumbers = getNumbersOfAllChannelsOfEnergyMonitor();
        channelsNumbers.remove(mChannelNumberTotalSmallWord);
        channelsNumbers.remove(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Возвращает номера каналов для статистики
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatistics() {
        // Both total words are included, although statistics rows merge them into one.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(mChannelNumberPower);
        channelsNumbers.add(mChannelNumberVoltage);
        channelsNumbers.add(mChannelNumberAmperage);

        channelsNumbers.add(mChannelNumberTotalSmallWord);
        channelsNumbers.add(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Все номера каналов контроллера
     */
    public LinkedHashSet<Integer> getAllChannelsNumbers(){
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        channelsNumbers.add(mChannelNumberPower);
        channelsNumbers.add(mChannelNumberVoltage);
        channelsNumbers.add(mChannelNumberAmperage);
        channelsNumbers.add(mChannelNumberTotalSmallWord);
        channelsNumbers.add(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Возвращает ArrayList данных каналов Монитора Энергопотребления для статистики.
     * Канал старшего слова итоговой мощности отдельно не выводится - его значение
     * объединяется со значением канала младшего слова.
     *
     * @param cmdValuesOfChannelsMap пары номер канала - значение
     * @param allChannels            полный перечень каналов данного контроллера (нужен для определения имени канала)
     * @return ArrayList с данными каналов, либо пустой список, если их не нужно показывать
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(Collection<Channel> allChannels, SparseIntArray cmdValuesOfChannelsMap) {
        Integer powerValue = cmdValuesOfChannelsMap.get(mChannelNumberPower);
        Integer amperageValue = cmdValuesOfChannelsMap.get(mChannelNumberAmperage);
        Integer voltageValue = cmdValuesOfChannelsMap.get(mChannelNumberVoltage);
        Integer totalWordSmallValue = cmdValuesOfChannelsMap.get(mChannelNumberTotalSmallWord);
        Integer totalWordBigValue = cmdValuesOfChannelsMap.get(mChannelNumberTotalBigWord);
        // The list stays empty unless at least one of power, amperage or voltage is above zero; a
        // nonzero total alone shows nothing. SparseIntArray.get returns 0 for an absent key, so an
        // absent channel reads as zero here.
        if (!needShowChannelsOfEnergyMonitorForStatistics(powerValue, amperageValue, voltageValue, totalWordSmallValue, totalWordBigValue)) {
            return new ArrayList<>();
        }

        final ArrayList<StatisticsEntityDataUi> dataOfChannels = new ArrayList<>();

        StatisticsEntityDataUi statEntityData;
        Channel channel;
        int chNumber;
        String name;
        String mea;

        String commandValue;
        for (int i = 0; i < cmdValuesOfChannelsMap.size(); i++) {
            chNumber = cmdValuesOfChannelsMap.keyAt(i);
            // The big word is skipped because its value is folded into the small-word row.
            // Channels that do not belong to this monitor are ignored.
            if (!isChannelOfEnergyMonitor(chNumber) || chNumber == mChannelNumberTotalBigWord) {
                continue;
            }

            if (chNumber != mChannelNumberTotalSmallWord) {
                commandValue = convertChannelValueFromModelToUi(chNumber, cmdValuesOfChannelsMap.get(chNumber));

            } else {
                commandValue = convertChannelValueFromModelToUi(chNumber,
                        ChannelsHelper.convertValuesOfTwoChannelsToOneValue(totalWordSmallValue,
                                HexHelper.setBitValue(totalWordBigValue, BIT_NUMBER_ENERGY_MONITOR_USED, 0), false)
                );
            }

            channel = ChannelsHelper.getChannelByNumb(allChannels, chNumber);
            if (channel == null) {
                name = "";
            } else {
                // The name is the default name, a space and numberMonitor. For example, monitor 2
                // gives the power name followed by " 2". numberMonitor is 0 until setNumberMonitor
                // is called.
                name = getDefaultChannelName(channel) + " " + numberMonitor;
            }

            mea = getMeaByChannelNumber(chNumber);

            statEntityData = new StatisticsEntityDataUi(
                    name,
                    commandValue,
                    mea,
                    chNumber
            );

            dataOfChannels.add(statEntityData);
        }

        return dataOfChannels;
    }

    private boolean needShowChannelsOfEnergyMonitorForStatistics(
            Integer powerValue,
            Integer amperageValue,
            Integer voltageValue,
            Integer totalWordSmallValue,
            Integer totalWordBigValue
    ) {
        // Every one of the five values must be present, and at least one of power, amperage or
        // voltage must be positive.
        return (powerValue != null && amperageValue != null && voltageValue != null && totalWordSmallValue != null && totalWordBigValue != null) &&
                (powerValue > 0 || amperageValue > 0 || voltageValue > 0);
    }

    /**
     * Возвращает наименование канала по умолчанию
     */
    private String getDefaultChannelName(Channel channel) {
        int channelNumber = channel.getNumber();
        if (channelNumber == mChannelNumberPower) {
            return getDefaultChannelNamePower();
        } else if (channelNumber == mChannelNumberAmperage) {
            return getDefaultChannelNameAmperage();
        } else if (channelNumber == mChannelNumberVoltage) {
            return getDefaultChannelNameVoltage();
        } else if (channelNumber == mChannelNumberTotalSmallWord || channelNumber == mChannelNumberTotalBigWord ) {
            return getDefaultChannelNameTotal();
        }

        // Channels outside the monitor keep their own name.
        return channel.getName();
    }

    /**
     * Возвращает единицу измерения для значения канала с номером равным channelNumber для этого контроллера
     */
    private String getMeaByChannelNumber(int channelNumber) {
        if (channelNumber == mChannelNumberPower) {
            return getMeaPower();
        } else if (channelNumber == mChannelNumberAmperage) {
            return getMeaAmperage();
        } else if (channelNumber == mChannelNumberVoltage) {
            return getMeaVoltage();
        } else if (channelNumber == mChannelNumberTotalSmallWord || channelNumber == mChannelNumberTotalBigWord) {
            return getMeaTotal();
        }

        // Channels outside the monitor have no unit.
        return "";
    }

    /**
     * Единица измерения для значения канала "Мощность" ЭМ
     */
    public static String getMeaPower() {
        // The application context must be available. The string is resolved on each call, so it
        // follows the context's current locale.
        return AppCore.getContext().getString(R.string.unit_label_w);
    }

    /**
     * Единица измерения для значения канала "Выходное напряжение" ЭМ
     */
    public static String getMeaVoltage() {
        return AppCore.getContext().getString(R.string.unit_label_volt);
    }

    /**
     * Единица измерения для значения канала "Сила тока" ЭМ
     */
    public static String getMeaAmperage() {
        return AppCore.getContext().getString(R.string.unit_label_amper);
    }

    /**
     * Единица измерения для значения канала "Итоговая мощность" ЭМ
     */
    public static String getMeaTotal() {
        return AppCore.getContext().getString(R.string.unit_label_kw_h);
    }

    /**
     * Наименование канала "Мощность" ЭМ по умолчанию
     */
    public static String getDefaultChannelNamePower() {
        return AppCore.getContext().getString(R.string.controllers_channel_power);
    }

    /**
     * Наименование канала "Выходное напряжение" ЭМ по умолчанию
     */
    public static String getDefaultChannelNameVoltage() {
        return AppCore.getContext().getString(R.string.controllers_channel_voltage);
    }

    /**
     * Наименование канала "Сила тока" ЭМ по умолчанию
     */
    public static String getDefaultChannelNameAmperage() {
        return AppCore.getContext().getString(R.string.controllers_channel_amperage);
    }

    /**
     * Наименование канала "Итоговая мощность" ЭМ по умолчанию
     */
    public static String getDefaultChannelNameTotal() {
        return AppCore.getContext().getString(R.string.unit_label_total);
    }

    /**
     * Наименование канала "Итоговая мощность" ЭМ по умолчанию (вместе с приложением информации
     * о том, что данное значение является вычисляемым)
     */
    public static String getDefaultChannelNameTotalCalc() {
        return AppCore.getContext().getString(R.string.controllers_channel_counter);
    }

    /**
     * Возвращает все типы команд канала для использования в сценарии для Монитра Энергопотребления
     */
    public LinkedHashSet<String> getAllCommandsKeysOfChannel() {
        LinkedHashSet<String> types = new LinkedHashSet<>();

        // InValue is the only command type offered for monitor channels in scenarios.
        types.add(ChannelCommandType.InValue.toString());

        return types;
    }

    /**
     * Возвращает тип команды для текущего значения канала
     */
    public String getCommandKeyByChannelValue(){
        return ChannelCommandType.InValue.toString();
    }

    /**
     * Возвращает тип команды для канала, если он управляется одной простой командой
     */
    public String getCommandKeyOfChannelIfItIsSingleCommand() {
        return ChannelCommandType.InValue.toString();
    }

    /**
     * Возвращает признак знаковости для числовых значений каналов для Монитра Энергопотребления
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers() {
        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

        // All monitor channels are unsigned. If two numbers coincide, the later put overwrites the
        // entry with the same false.
        signedByChannelsNumbers.put(mChannelNumberPower, false);
        signedByChannelsNumbers.put(mChannelNumberVoltage, false);
        signedByChannelsNumbers.put(mChannelNumberAmperage, false);
        signedByChannelsNumbers.put(mChannelNumberTotalSmallWord, false);
        signedByChannelsNumbers.put(mChannelNumberTotalBigWord, false);

        return signedByChannelsNumbers;
    }

    public int getChannelNumberPower() {
        return mChannelNumberPower;
    }
    public int getChannelNumberVoltage() {
        return mChannelNumberVoltage;
    }
    public int getChannelNumberAmperage() {
        return mChannelNumberAmperage;
    }
    public int getChannelNumberTotalSmallWord() {
        return mChannelNumberTotalSmallWord;
    }
    public int getChannelNumberTotalBigWord() {
        return mChannelNumberTotalBigWord;
    }

    public static boolean isInitValueOfTotalPowerCorrect(String str) {
        boolean result = false;

        // Double.valueOf throws for null or unparsable text, and that case is reported as false.
        // NaN fails both comparisons. The bounds are inclusive: 0 and 999999.999 pass, while
        // 1000000 and -0.001 fail. Exponent notation such as "1e3" is accepted as 1000.
        try {
            double totPow = Double.valueOf(str);
            if (totPow >= 0 && totPow <= TOTAL_POWER_MAX_VALUE) {
                return true;
            }
        } catch (Exception ignored) {}

        return result;
    }
}
