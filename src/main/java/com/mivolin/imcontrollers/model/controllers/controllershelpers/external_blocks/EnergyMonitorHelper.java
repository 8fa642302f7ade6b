/*
 * Holds one configured set of energy-monitor channel and parameter numbers (power, voltage,
 * amperage, and a total split across a small-word and a big-word channel) and uses them to read,
 * convert, filter and label those channels. Read paths find a channel by number, take its integer
 * value and pass it through the per-channel converters, which pair a scale factor with a digit
 * count. The total is always handled as one logical value kept under the small-word channel
 * number: the two words are merged on the way to the UI and split on the way back to the model. A
 * single bit of the initial-value big-word parameter doubles as the "monitor in use" flag, and
 * that bit is cleared from the big-word channel before any total is computed. Static variants take
 * channel numbers as arguments so callers can format values without an instance.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelState;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class EnergyMonitorHelper {

    private final String TAG = "1m_cEnergyMonitorHelper";
    private final String TAG_LOG = "cEnergyMonitorHelper ";

    public static final int DEFAULT_VALUE_ENERGY_MONITOR_PARAM_INIT_VALUE = 0;

    /**
     * Inclusive upper bound for a user-entered initial total; isInitValueOfTotalPowerCorrect
     * accepts 0 through this value.
     */
    private static final double TOTAL_POWER_MAX_VALUE = 999_999.999;

    /**
     * Placeholder returned by every channel reader when a needed channel is missing; callers
     * detect it with isValueOfParamOfEnergyMonitorUndefined.
     */
    private static final String CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED = "---";

    /**
     * Channel numbers are zero-based, as the MQTT getters add one before reporting them; the two
     * total words together form one logical counter.
     */
    private int mChannelNumberPower;
    private int mChannelNumberVoltage;
    private int mChannelNumberAmperage;
    private int mChannelNumberTotalSmallWord;
    private int mChannelNumberTotalBigWord;

    /**
     * The big-word parameter number also serves as the mode parameter, so its value carries both
     * part of the initial total and the usage flag bit.
     */
    private int mParamNumberInitValueSmallWord;
    private int mParamNumberInitValueBigWord;

    private int mParamNumberVisibilityPower;
    private int mParamNumberVisibilityVoltage;
    private int mParamNumberVisibilityAmperage;
    private int mParamNumberVisibilityTotal;

    /**
     * Speech-tag parameter numbers are only reported back as a set; no conversion in this class
     * reads them.
     */
    private int mParamNumberSpeechTagPower;
    private int mParamNumberSpeechTagVoltage;
    private int mParamNumberSpeechTagAmperage;
    private int mParamNumberSpeechTagTotal;

    private static int ENERGY_MONITOR_UNUSED = 0;
    private static int ENERGY_MONITOR_USED = 1;

    /**
     * Bit position of the usage flag, used both in the mode parameter and in the total big-word
     * channel.
     */
    private static byte BIT_NUMBER_ENERGY_MONITOR_USED = 15;

    /**
     * Numbers are stored as given, with no check that they differ; if two coincide, the sets built
     * later collapse them, and in the if-chains dispatching on channel number the earlier branch
     * wins.
     */
    public EnergyMonitorHelper(int channelNumberPower, int channelNumberVoltage, int channelNumberAmperage, int channelNumberTotalSmallWord, int channelNumberTotalBigWord, int paramNumberInitValueSmallWord, int paramNumberInitValueBigWord, int paramNumberVisibilityPower, int paramNumberVisibilityVoltage, int paramNumberVisibilityAmperage, int paramNumberVisibilityTotal, int paramNumberSpeechTagPower, int paramNumberSpeechTagVoltage, int paramNumberSpeechTagAmperage, int paramNumberSpeechTagTotal) {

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
    }

    /**
     * Reports false when the mode parameter is absent, so an incomplete parameter list reads as
     * "not used" rather than failing.
     */
    public boolean isEnergyMonitorUsed(Collection<ControllersParameter> parameters) {

        ControllersParameter param = getParamOfModeEnergyMonitor(parameters);

        if ( param == null ) {
            return false;
        }

        // Only the flag bit decides the result; the other bits of the same parameter hold part of
        // the initial total and are ignored here.
        int bitChannel = getBitOfEnergyMonitor(param.getValue());

        return (bitChannel == ENERGY_MONITOR_USED);
    }

    private int getBitOfEnergyMonitor(int value) {

        return HexHelper.getBit(BIT_NUMBER_ENERGY_MONITOR_USED, value);
    }

    /**
     * Returns the initial-value big-word parameter number, which is what ties the usage flag to
     * that parameter.
     */
    public int getNumberParamOfModeEnergyMonitor() {

        return mParamNumberInitValueBigWord;
    }

    public ControllersParameter getParamOfModeEnergyMonitor(Collection<ControllersParameter> parameters) {
        return ControllersParametersHelper.getParamByNumber(getNumberParamOfModeEnergyMonitor(), parameters);
    }

    /**
     * Changes the matching parameter object in place; when no parameter with that number exists
     * the call silently does nothing.
     */
    public void setEnergyMonitorUsed(Collection<ControllersParameter> parameters, boolean isUsed) {

        ControllersParameter param = getParamOfModeEnergyMonitor(parameters);

        if ( param == null ) {
            return;
        }

        int newValue = getValueForParamOfEnergyMonitorUsed(param.getValue(), isUsed);

        param.setValue(newValue);
    }

    /**
     * Passes the current value and the flag bit number to HexHelper.setBitValue, so only that bit
     * is meant to change; for example isUsed true asks for bit 15 to become 1.
     */
    public int getValueForParamOfEnergyMonitorUsed(int currentValue, boolean isUsed) {

        int bitValue = isUsed ? ENERGY_MONITOR_USED : ENERGY_MONITOR_UNUSED;

        return HexHelper.setBitValue(currentValue, BIT_NUMBER_ENERGY_MONITOR_USED, bitValue);
    }

    /**
     * Instance variant: routes through convertChannelValueFromModelToUi with the configured power
     * number, which picks the power converter.
     */
    public String getValueOfEnergyMonitorChannel_Power(Collection<Channel> channels) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberPower);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertChannelValueFromModelToUi(mChannelNumberPower, value);
    }

    /**
     * Static variant for callers that know the channel number but have no helper instance; it
     * calls the power converter directly.
     */
    public static String getValueOfEnergyMonitorChannel_Power(Collection<Channel> channels, int channelNumberPower) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberPower);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertPowerValueFromModelToUi(value);
    }

    public String getValueOfEnergyMonitorChannel_Voltage(Collection<Channel> channels) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberVoltage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertChannelValueFromModelToUi(mChannelNumberVoltage, value);
    }

    public static String getValueOfEnergyMonitorChannel_Voltage(Collection<Channel> channels, int channelNumberVoltage) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberVoltage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertVoltageValueFromModelToUi(value);
    }

    public String getValueOfEnergyMonitorChannel_Amperage(Collection<Channel> channels) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, mChannelNumberAmperage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertChannelValueFromModelToUi(mChannelNumberAmperage, value);
    }

    public static String getValueOfEnergyMonitorChannel_Amperage(Collection<Channel> channels, int channelNumberAmperage) {

        Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumberAmperage);

        if (channel == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        return convertAmperageValueFromModelToUi(value);
    }

    /**
     * Both total channels must exist, otherwise the placeholder is returned even if one word is
     * available.
     */
    public String getValueOfEnergyMonitorChannel_Total(Collection<Channel> channels) {

        Channel channelSmallWord = ChannelsHelper.getChannelByNumb(channels, mChannelNumberTotalSmallWord);
        Channel channelBigWord = ChannelsHelper.getChannelByNumb(channels, mChannelNumberTotalBigWord);

        if (channelSmallWord == null || channelBigWord == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int valueSmallWord = ChannelsHelper.getChannelValueAsInteger(channelSmallWord);
        int valueBigWord = ChannelsHelper.getChannelValueAsInteger(channelBigWord);

        // The big-word channel may carry the usage flag at the same bit position, so that bit is
        // set to ENERGY_MONITOR_UNUSED before merging to keep it out of the total.
        valueBigWord = HexHelper.setBitValue(valueBigWord, BIT_NUMBER_ENERGY_MONITOR_USED, ENERGY_MONITOR_UNUSED);

        int value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSmallWord, valueBigWord, false);

        // The small-word channel number selects the total-power converter, which applies factor
        // 1000 and three fractional digits.
        return convertChannelValueFromModelToUi(mChannelNumberTotalSmallWord, value);
    }

    /**
     * Same steps as the instance version, but with caller-supplied channel numbers and a direct
     * call to the total converter.
     */
    public static String getValueOfEnergyMonitorChannel_Total(Collection<Channel> channels, int channelNumberSmallWord, int ChannelNumberBigWord) {

        Channel channelSmallWord = ChannelsHelper.getChannelByNumb(channels, channelNumberSmallWord);
        Channel channelBigWord = ChannelsHelper.getChannelByNumb(channels, ChannelNumberBigWord);

        if (channelSmallWord == null || channelBigWord == null) {
            return CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED;
        }

        int valueSmallWord = ChannelsHelper.getChannelValueAsInteger(channelSmallWord);
        int valueBigWord = ChannelsHelper.getChannelValueAsInteger(channelBigWord);

        valueBigWord = HexHelper.setBitValue(valueBigWord, BIT_NUMBER_ENERGY_MONITOR_USED, ENERGY_MONITOR_UNUSED);

        int value = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueSmallWord, valueBigWord, false);

        return EnergyMonitorHelper.convertTotalPowerValueFromModelToUi(value);
    }

    /**
     * Compares against the placeholder string; a null argument throws NullPointerException because
     * equals is called on it.
     */
    public static boolean isValueOfParamOfEnergyMonitorUndefined(String value) {

        return value.equals(CHANNEL_ENERGY_MONITOR_VALUE_UNDEFINED);
    }

    /**
     * A channel with no visibility parameter, including any channel outside this monitor, counts
     * as visible; otherwise only a value of exactly 1 shows it, so 0 or 2 hide it.
     */
    public boolean isChannelVisible(ArrayList<ControllersParameter> params, int channelNumber) {

        ControllersParameter param = getParamOfVisibility(params, channelNumber);

        if ( param == null ) {
            return true;
        }

        int value = param.getValue();

        return value == 1;
    }

    /**
     * Both total words share one visibility parameter, so hiding the total hides both channels;
     * numbers not belonging to the monitor yield null.
     */
    public ControllersParameter getParamOfVisibility(ArrayList<ControllersParameter> params, int channelNumber) {

        if ( channelNumber == mChannelNumberPower ) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityPower, params);
        }
        if ( channelNumber == mChannelNumberVoltage ) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityVoltage, params);
        }
        if ( channelNumber == mChannelNumberAmperage ) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityAmperage, params);
        }
        if ( channelNumber == mChannelNumberTotalSmallWord || channelNumber == mChannelNumberTotalBigWord ) {
            return ControllersParametersHelper.getParamByNumber(mParamNumberVisibilityTotal, params);
        }

        return null;
    }

    /**
     * Returns -1 for any number not handled below, including the big-word channel, since the total
     * is only written through the small-word number.
     */
    public int convertChannelValueFromUiToModel(int channelNumber, String uiValue) {

        if (channelNumber == mChannelNumberPower ) {
            return convertChannelValueFromUiToModel_Power(uiValue);
        }
        if (channelNumber == mChannelNumberVoltage ) {
            return convertChannelValueFromUiToModel_Voltage(uiValue);
        }
        if (channelNumber == mChannelNumberAmperage ) {
            return convertChannelValueFromUiToModel_Amperage(uiValue);
        }
        if (channelNumber == mChannelNumberTotalSmallWord ) {
            return convertChannelValueFromUiToModel_TotalPower(uiValue);
        }

        return -1;
    }

    /**
     * Each UI-to-model converter uses the same factor as its model-to-UI counterpart (1, 10, 100,
     * 1000), so a value converted out and back keeps its scale.
     */
    public int convertChannelValueFromUiToModel_Power( String uiValue ) {

        float factor = 1;

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(uiValue, factor);
    }

    public int convertChannelValueFromUiToModel_Voltage( String uiValue ) {

        float factor = 10;

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(uiValue, factor);
    }

    public int convertChannelValueFromUiToModel_Amperage( String uiValue ) {

        float factor = 100;

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(uiValue, factor);
    }

    public int convertChannelValueFromUiToModel_TotalPower( String uiValue ) {

        float factor = 1000;

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(uiValue, factor);
    }

    /**
     * Builds a map ordered power, voltage, amperage, total; keys not belonging to the monitor are
     * dropped, and the big-word key never appears in the result.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Map<Integer, Integer> valuesFromModel) {

        LinkedHashMap<Integer, Integer> valuesForUi = new LinkedHashMap<>();

        Integer valuePower = valuesFromModel.get(mChannelNumberPower);

        if (valuePower != null) {
            valuesForUi.put(mChannelNumberPower, valuePower);
        }

        Integer valueVoltage = valuesFromModel.get(mChannelNumberVoltage);

        if (valueVoltage != null) {
            valuesForUi.put(mChannelNumberVoltage, valueVoltage);
        }

        Integer valueAmperage = valuesFromModel.get(mChannelNumberAmperage);

        if (valueAmperage != null) {
            valuesForUi.put(mChannelNumberAmperage, valueAmperage);
        }

        Integer valueTotalSmallWord = valuesFromModel.get(mChannelNumberTotalSmallWord);
        Integer valueTotalBigWord = valuesFromModel.get(mChannelNumberTotalBigWord);

        // The total is emitted only when both words are present; with just one word there is no
        // total entry at all.
        if (valueTotalSmallWord != null && valueTotalBigWord != null) {

            // Clears the usage flag bit from the big word before merging, as in the channel
            // readers, so the flag is not read as part of the count.
            valueTotalBigWord = HexHelper.setBitValue(valueTotalBigWord, BIT_NUMBER_ENERGY_MONITOR_USED, ENERGY_MONITOR_UNUSED);
            int valueTotal = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(valueTotalSmallWord, valueTotalBigWord, false);

            // The merged total is stored under the small-word number, matching how
            // convertChannelValueFromModelToUi picks the total converter.
            valuesForUi.put(mChannelNumberTotalSmallWord, valueTotal);
        }

        return valuesForUi;
    }

    /**
     * Reverses convertChannelsValuesFromModelForUi: power, voltage and amperage pass through
     * unchanged, and the single total entry under the small-word key is split back into two word
     * entries.
     */
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(Map<Integer, Integer> valuesFromUi) {

        LinkedHashMap<Integer, Integer> valuesForModel = new LinkedHashMap<>();

        Integer valuePower = valuesFromUi.get(mChannelNumberPower);

        if (valuePower != null) {
            valuesForModel.put(mChannelNumberPower, valuePower);
        }

        Integer valueVoltage = valuesFromUi.get(mChannelNumberVoltage);

        if (valueVoltage != null) {
            valuesForModel.put(mChannelNumberVoltage, valueVoltage);
        }

        Integer valueAmperage = valuesFromUi.get(mChannelNumberAmperage);

        if (valueAmperage != null) {
            valuesForModel.put(mChannelNumberAmperage, valueAmperage);
        }

        Integer valueTotal = valuesFromUi.get(mChannelNumberTotalSmallWord);

        // Without a total under the small-word key, neither word is written, even if a big-word
        // value is present in the input.
        if (valueTotal != null) {

            Integer valueTotalSmallWord = ChannelsHelper.getSmallWordOfValue(valueTotal);
            Integer valueTotalBigWord = ChannelsHelper.getBigWordOfValue(valueTotal);

            // If the big-word channel has no entry in the input map, the zero big word from the
            // split is kept.
            if ( valueTotalBigWord == 0 ) { // старшее слово берется из значения канала старшего слова

                valueTotal = valuesFromUi.get(mChannelNumberTotalBigWord);

                if ( valueTotal != null ) {
                    // Only the small word of the big-word channel's value is taken, which drops
                    // any higher bits that value might carry.
                    valueTotalBigWord = ChannelsHelper.getSmallWordOfValue(valueTotal);
                }
            }

            // Both words are always written together, so the model side receives a complete pair.
            valuesForModel.put(mChannelNumberTotalSmallWord, valueTotalSmallWord);
            valuesForModel.put(mChannelNumberTotalBigWord, valueTotalBigWord);
        }

        return valuesForModel;
    }

    /**
     * Returns an empty string for unmatched numbers, including the big-word channel, whose value
     * only appears as part of the merged total.
     */
    public String convertChannelValueFromModelToUi(int channelNumber, int value) {

        if (channelNumber == mChannelNumberPower) {
            return convertPowerValueFromModelToUi(value);
        }
        if (channelNumber == mChannelNumberVoltage ) {
            return convertVoltageValueFromModelToUi(value);
        }
        if (channelNumber == mChannelNumberAmperage ) {
            return convertAmperageValueFromModelToUi(value);
        }
        if (channelNumber == mChannelNumberTotalSmallWord ) {
            return convertTotalPowerValueFromModelToUi(value);
        }

        return "";
    }

    /**
     * Power uses factor 1 with no fractional digits; voltage, amperage and total raise the factor
     * tenfold per extra digit (10/1, 100/2, 1000/3).
     */
    public static String convertPowerValueFromModelToUi(int value) {

        float factor = 1;
        int fractionalDigits = 0;

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, factor, fractionalDigits);
    }

    public static String convertVoltageValueFromModelToUi(int value) {

        float factor = 10;
        int fractionalDigits = 1;

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, factor, fractionalDigits);
    }

    public static String convertAmperageValueFromModelToUi(int value) {

        float factor = 100;
        int fractionalDigits = 2;

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, factor, fractionalDigits);
    }

    public static String convertTotalPowerValueFromModelToUi(int value) {

        float factor = 1000;
        int fractionalDigits = 3;

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, factor, fractionalDigits);
    }

    /**
     * Builds a new set on every call, so callers may modify the returned set without affecting
     * later calls.
     */
    private LinkedHashSet<Integer> getNumbersOfAllChannelsOfEnergyMonitor() {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(mChannelNumberPower);
        channelsNumbers.add(mChannelNumberVoltage);
        channelsNumbers.add(mChannelNumberAmperage);
        channelsNumbers.add(mChannelNumberTotalSmallWord);
        channelsNumbers.add(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Rebuilds the set per call; used inside the statistics loop to skip foreign channels.
     */
    public boolean isChannelOfEnergyMonitor(int channelNumber) {

        return getNumbersOfAllChannelsOfEnergyMonitor().contains(channelNumber);
    }

    /**
     * Only the two initial-value parameters are grouped here; the big-word one also holds the
     * usage flag.
     */
    public LinkedHashSet<Integer> getNumbersOfInitValueParams() {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(mParamNumberInitValueSmallWord);
        paramsNumbers.add(mParamNumberInitValueBigWord);

        return paramsNumbers;
    }

    public LinkedHashSet<Integer> getNumbersOfParamsForVisibility() {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(mParamNumberVisibilityPower);
        paramsNumbers.add(mParamNumberVisibilityVoltage);
        paramsNumbers.add(mParamNumberVisibilityAmperage);
        paramsNumbers.add(mParamNumberVisibilityTotal);

        return paramsNumbers;
    }

    public LinkedHashSet<Integer> getNumbersOfParamsForSpeechTags() {

        LinkedHashSet<Integer> paramsNumbers = new LinkedHashSet<>();

        paramsNumbers.add(mParamNumberSpeechTagPower);
        paramsNumbers.add(mParamNumberSpeechTagVoltage);
        paramsNumbers.add(mParamNumberSpeechTagAmperage);
        paramsNumbers.add(mParamNumberSpeechTagTotal);

        return paramsNumbers;
    }

    /**
     * The monitor channels expose a single state key, the input value.
     */
    public LinkedHashSet<String> getStatesKeysOfChannel() {

        LinkedHashSet<String> keys = new LinkedHashSet<>();

        keys.add(ChannelState.InValue.getKey());

        return keys;
    }

    /**
     * Returned as a HashSet, so the order of channels is not kept; channel 0 would be reported as
     * "1".
     */
    public Set<String> getChannelsNumbersByControllerTypeForMqtt() {

        return new HashSet<>(Arrays.asList(
            String.valueOf(mChannelNumberPower + 1), // + 1 - на счете с нуля
            String.valueOf(mChannelNumberVoltage + 1), // + 1 - на счете с нуля
            String.valueOf(mChannelNumberAmperage + 1), // + 1 - на счете с нуля
            String.valueOf(mChannelNumberTotalSmallWord + 1), // + 1 - на счете с нуля
            String.valueOf(mChannelNumberTotalBigWord + 1))); // + 1 - на счете с нуля
    }

    /**
     * Only the initial-value parameters are reported for MQTT; visibility and speech-tag
     * parameters are left out.
     */
    public Set<String> getParamsNumbersByControllerTypeForMqtt() {

        return new HashSet<>(Arrays.asList(
            String.valueOf(mParamNumberInitValueSmallWord + 1), // + 1 - на счете с нуля
            String.valueOf(mParamNumberInitValueBigWord + 1))); // + 1 - на счете с нуля
    }

    /**
     * Relies on getNumbersOfAllChannelsOfEnergyMonitor returning a fresh set, so removing the
     * total numbers here does not affect other callers.
     */
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause() {

        LinkedHashSet<Integer> channels = getNumbersOfAllChannelsOfEnergyMonitor();

        channels.remove(mChannelNumberTotalSmallWord); // формируем элемент списка для общего счетчика только по каналу с младшим словом
        channels.remove(mChannelNumberTotalBigWord); // нет элемента списка для канала старшего слова каунтра

        return channels;
    }

    /**
     * Holds the same five numbers as getNumbersOfAllChannelsOfEnergyMonitor, built in a separate
     * set.
     */
    public LinkedHashSet<Integer> getChannelsNumbersOfStatistics() {

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();

        channelsNumbers.add(mChannelNumberPower);
        channelsNumbers.add(mChannelNumberVoltage);
        channelsNumbers.add(mChannelNumberAmperage);
        channelsNumbers.add(mChannelNumberTotalSmallWord);
        channelsNumbers.add(mChannelNumberTotalBigWord);

        return channelsNumbers;
    }

    /**
     * Turns a snapshot of channel values into statistics rows for power, voltage, amperage and the
     * merged total, labelled with default resource names and units; it returns an empty list when
     * nothing is to be shown.
     */
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(Collection<Channel> channels, SparseIntArray channelsValues) {

        ArrayList<StatisticsEntityDataUi> dataForStatistics = new ArrayList<>();

        // SparseIntArray.get yields 0 for a key it does not hold, so a missing channel reads as
        // zero here.
        int channelValuePower = channelsValues.get(mChannelNumberPower);
        int channelValueAmperage = channelsValues.get(mChannelNumberAmperage);
        int channelValueVoltage = channelsValues.get(mChannelNumberVoltage);

        int channelValueTotalFirstWord = channelsValues.get(mChannelNumberTotalSmallWord);
        int channelValueTotalSecondWord = channelsValues.get(mChannelNumberTotalBigWord);

        // The gate looks only at power, amperage and voltage; a non-zero total alone does not
        // produce rows.
        if ( needShowChannelsOfEnergyMonitorForStatistics(channelValuePower, channelValueAmperage, channelValueVoltage, channelValueTotalFirstWord, channelValueTotalSecondWord) == false ) {
            return dataForStatistics;
        }

        // Iterates the snapshot entries in SparseIntArray key order, so the row order follows
        // ascending channel numbers.
        for (int i = 0; i < channelsValues.size(); i++) {

            int channelNumber = channelsValues.keyAt(i);
            int channelValue = channelsValues.get(channelNumber);

            if (isChannelOfEnergyMonitor(channelNumber) == false) {
                continue;
            }

            if (channelNumber == mChannelNumberTotalBigWord) { // учитываем только младшее слово - команду в контроллер посылаем тоже только по младшему слову канала
                continue;
            }

            // The total row replaces the small-word value with the merged two-word total, clearing
            // the flag bit from the big word first, as the channel readers do.
            if (channelNumber == mChannelNumberTotalSmallWord) {
                int channelValueTotalSecondWordWithoutFlag = HexHelper.setBitValue(channelValueTotalSecondWord, BIT_NUMBER_ENERGY_MONITOR_USED, ENERGY_MONITOR_UNUSED);
                channelValue = ChannelsHelper.convertValuesOfTwoChannelsToOneValue(channelValueTotalFirstWord, channelValueTotalSecondWordWithoutFlag, false);
            }

            String channelValueForUi = convertChannelValueFromModelToUi(channelNumber, channelValue);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, channelNumber);
            // A channel missing from the collection still yields a row, just with an empty name.
            String channelName = channel == null ? "" : getDefaultChannelName(channel);

            String mea = getMeaByChannelNumber(channelNumber);

            StatisticsEntityDataUi statEntityDataUi = new StatisticsEntityDataUi(channelName, channelValueForUi, mea, channelNumber);

            dataForStatistics.add(statEntityDataUi);
        }

        return dataForStatistics;
    }

    /**
     * Boxed parameters allow the null checks; the rows are shown when at least one of power,
     * amperage or voltage is strictly positive, so 0, 0, 0 hides them.
     */
    private boolean needShowChannelsOfEnergyMonitorForStatistics(Integer channelValuePower, Integer channelValueAmperage, Integer channelValueVoltage, Integer channelValueTotalFirstWord, Integer channelValueTotalSecondWord) {

        if ( channelValuePower == null || channelValueAmperage == null || channelValueVoltage == null || channelValueTotalFirstWord == null || channelValueTotalSecondWord == null ) {
            return false;
        }

        return ( channelValuePower > 0 || channelValueAmperage > 0 || channelValueVoltage > 0 );
    }

    /**
     * Monitor channels get localized default names instead of their stored names; only other
     * numbers fall back to the channel's own name.
     */
    private String getDefaultChannelName(Channel channel) {

        int channelNumber = channel.getNumber();

        if ( channelNumber == mChannelNumberPower ) {
            return getDefaultChannelNamePower();
        }
        if ( channelNumber == mChannelNumberAmperage ) {
            return getDefaultChannelNameAmperage();
        }
        if ( channelNumber == mChannelNumberVoltage ) {
            return getDefaultChannelNameVoltage();
        }
        if ( channelNumber == mChannelNumberTotalSmallWord || channelNumber == mChannelNumberTotalBigWord ) {
            return getDefaultChannelNameTotal();
        }

        return channel.getName();
    }

    /**
     * Units mirror getDefaultChannelName: both total words share the total unit, and unknown
     * numbers get an empty string.
     */
    private String getMeaByChannelNumber(int channelNumber) {
        if ( channelNumber == mChannelNumberPower ) {
            return getMeaPower();
        }
        if ( channelNumber == mChannelNumberAmperage ) {
            return getMeaAmperage();
        }
        if ( channelNumber == mChannelNumberVoltage ) {
            return getMeaVoltage();
        }
        if ( channelNumber == mChannelNumberTotalSmallWord || channelNumber == mChannelNumberTotalBigWord ) {
            return getMeaTotal();
        }

        return "";
    }

    /**
     * Unit and name getters read string resources through App.getContext(), so they depend on that
     * context being available when called.
     */
    public static String getMeaPower() {
        return App.getContext().getString(R.string.unit_label_w);
    }

    public static String getMeaVoltage() {
        return App.getContext().getString(R.string.unit_label_volt);
    }

    public static String getMeaAmperage() {
        return App.getContext().getString(R.string.unit_label_amper);
    }

    public static String getMeaTotal() {
        return App.getContext().getString(R.string.unit_label_kw_h);
    }

    public static String getDefaultChannelNamePower() {
        return App.getContext().getString(R.string.controllers_channel_power);
    }

    public static String getDefaultChannelNameVoltage() {
        return App.getContext().getString(R.string.controllers_channel_voltage);
    }

    public static String getDefaultChannelNameAmperage() {
        return App.getContext().getString(R.string.controllers_channel_amperage);
    }

    public static String getDefaultChannelNameTotal() {
        return App.getContext().getString(R.string.unit_label_total);
    }

    /**
     * The input value is the only command type these channels support, which is why the
     * single-command getters below return the same key.
     */
    public LinkedHashSet<String> getAllCommandsKeysOfChannel() {

        LinkedHashSet<String> commands = new LinkedHashSet<>();

        commands.add(ChannelCommandType.InValue.toString());

        return commands;
    }

    public String getCommandKeyByChannelValue() {

        return ChannelCommandType.InValue.toString();
    }

    public String getCommandKeyOfChannelIfItIsSingleCommand() {

        return ChannelCommandType.InValue.toString();
    }

    /**
     * Marks every monitor channel as unsigned; if numbers coincide, the later put just overwrites
     * with the same false.
     */
    public Map<Integer, Boolean> getSignedByChannelsNumbers() {

        Map<Integer, Boolean> signedByChannelsNumbers = new HashMap<>();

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

    /**
     * Parses with Double.valueOf; any exception, such as from unparseable text or null, gives
     * false; for example "1234.5" passes, while "-1" and "1000000" fail the range check.
     */
    public static boolean isInitValueOfTotalPowerCorrect(String initValueOfTotalPowerStr) {

        try {
            double value = Double.valueOf(initValueOfTotalPowerStr);

            // Both bounds are inclusive, so 0 and 999999.999 are accepted; NaN fails both
            // comparisons and is rejected.
            if (value >= 0  && value <= TOTAL_POWER_MAX_VALUE) {
                return true;
            }

        } catch(Exception ex) {
            return false;
        }

        return false;
    }
}
