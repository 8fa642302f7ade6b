/*
 * Formats electric-meter readings for the UI from channels whose numbers are passed to the
 * constructor: current power, voltage, amperage, and a total power split across a small-word and a
 * big-word channel. Both formatting methods look the channels up in the current collection. When a
 * number is CHANNEL_NUMBER_UNDEFINED or a channel is not found, they log a line through
 * MivoLinLogWriter and return VALUE_UNDEFINED_UI. Otherwise they pass the integer value to
 * ChannelsHelper's analog formatter. The voltage and amperage numbers are only exposed through
 * getters.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

/**
 * Хелпер для счетчика электроэнергии
 */
public class ElectricMeterHelper {

    private static final String TAG = "1m_c" + ElectricMeterHelper.class.getSimpleName();
    /**
     * Prefix for each log line written by this class.
     */
    private static final String TAG_LOG = "c" + ElectricMeterHelper.class.getSimpleName() + " ";
    /**
     * Returned in place of a number whenever a reading cannot be produced.
     */
    private static final String VALUE_UNDEFINED_UI = "";
    //номера каналов
    private int mChNumberCurrentPower;
    private int mChNumberVoltage;
    private int mChNumberAmperage;
    private int mChNumberTotalPowerSmallWord;
    private int mChNumberTotalPowerBigWord;


    /**
     * Numbers are stored as given; CHANNEL_NUMBER_UNDEFINED is accepted here and checked only when
     * a value is formatted.
     */
    public ElectricMeterHelper(int chNumberCurrentPower,
                               int mChNumberVoltage,
                               int chNumberAmperage,
                               int chNumberTotalPowerSmallWord,
                               int chNumberTotalPowerBigWord) {

        this.mChNumberCurrentPower = chNumberCurrentPower;
        this.mChNumberVoltage = mChNumberVoltage;
        this.mChNumberAmperage = chNumberAmperage;
        this.mChNumberTotalPowerSmallWord = chNumberTotalPowerSmallWord;
        this.mChNumberTotalPowerBigWord = chNumberTotalPowerBigWord;
    }

    /**
     * Номер текущей мощности
     */
    public int getChNumberCurrentPower() {
        return mChNumberCurrentPower;
    }

    /**
     * Номер напряжения
     */
    public int getChNumberVoltage() {
        return mChNumberVoltage;
    }

    /**
     * Номер силы тока
     */
    public int getChNumberAmperage() {
        return mChNumberAmperage;
    }

    /**
     * Номер младшего слова общей мощности
     */
    public int getChNumberTotalPowerSmallWord() {
        return mChNumberTotalPowerSmallWord;
    }

    /**
     * Номер старшего слова общей мощности
     */
    public int getChNumberTotalPowerBigWord() {
        return mChNumberTotalPowerBigWord;
    }

    public String getChannelValueForUi_TotalPower(Collection<Channel> allChannels ) {
        // Both words are needed to assemble the total, so if either channel number is undefined
        // nothing is looked up.
        if (mChNumberTotalPowerSmallWord == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED ||
                mChNumberTotalPowerBigWord == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelValueForUi_TotalPower() RETURN, " +
                    "mChNumberTotalPowerSmallWord = " + mChNumberTotalPowerSmallWord  +
                    ", mChNumberTotalPowerBigWord = " + mChNumberTotalPowerBigWord);
            return VALUE_UNDEFINED_UI;
        }

        Channel chSmallWord = ChannelsHelper.getChannelByNumb(allChannels, mChNumberTotalPowerSmallWord);
        Channel chBigWord = ChannelsHelper.getChannelByNumb(allChannels, mChNumberTotalPowerBigWord);

        // The log records which of the two lookups failed before the method gives up.
        if (chSmallWord == null || chBigWord == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelValueForUi_TotalPower() RETURN, " +
                    "chSmallWord = " + chSmallWord  +
                    ", chBigWord = " + chBigWord);
            return VALUE_UNDEFINED_UI;
        }

        int totalPowerWt = ChannelsHelper.getChannelValueAsInteger(chSmallWord);
        int totalPowerKWt = ChannelsHelper.getChannelValueAsInteger(chBigWord);
        // ChannelsHelper merges the small-word and big-word readings with the flag false, and the
        // result is formatted with arguments 1000.0 and 3, where current power uses 10.0 and 1.
        int totalPower = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(totalPowerWt, totalPowerKWt, false);
        String strTotalPower = ChannelsHelper.convertChannelValueToStringForAnalogChannel(totalPower,
                1000.0F, 3);

        return strTotalPower;
    }

    public String getChannelValueForUi_CurrentPower(Collection<Channel> allChannels ) {
        // Same guard pattern as the total-power path, applied to a single channel.
        if(mChNumberCurrentPower == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelValueForUi_CurrentPower() RETURN, " +
                    "mChNumberCurrentPower = " + mChNumberCurrentPower);
            return VALUE_UNDEFINED_UI;
        }

        Channel chPower = ChannelsHelper.getChannelByNumb(allChannels, mChNumberCurrentPower);
        if (chPower == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelValueForUi_CurrentPower() RETURN, " +
                    "chPower = NULL");
            return VALUE_UNDEFINED_UI;
        }

        int power = ChannelsHelper.getChannelValueAsInteger(chPower);

        String strPower = ChannelsHelper.convertChannelValueToStringForAnalogChannel(power,
                10.0F, 1);

        return strPower;
    }
}
