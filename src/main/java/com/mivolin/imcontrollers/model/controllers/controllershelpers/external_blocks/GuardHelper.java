/*
 * Maps a guard (security) block's device data to and from UI form: two output channels (guard and
 * alarm), a run of alarm-sensor channels, and zone parameters that pack one 4-bit zone number per
 * sensor channel, four channels per parameter. A GuardHelper is built once from fixed channel and
 * parameter numbers; the constructor derives the zone parameter count and the RF and wired channel
 * number sets. The convert methods copy the guard-related entries out of a full value map, filling
 * gaps with -1. The zone methods decode parameter values into channel-to-zone maps grouped by
 * zone, and encode zones back into parameter values.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class GuardHelper {

    private static final String TAG_LOG = "cGuardHelper ";
    private static final String TAG = "1m_cGuardHelper";

    /**
     * Placeholder written by the convert methods when a parameter or channel has no value in the
     * source map.
     */
    private static final int PARAM_VALUE_UNDEFINED = -1;
    private static final int CHANNEL_VALUE_UNDEFINED = -1;
    private static final int CHANNEL_VALUE_INACTIVE = 0;

    /**
     * Zone value 0 marks a channel as belonging to no zone; it is also the lowest zone number that
     * isZoneNumberCorrect accepts.
     */
    public static final int PARAM_VALUE_ZONES_ABSENT = 0;
    /**
     * Replaces a decoded 4-bit zone value that falls outside 0 to mMaxCountZones - 1.
     */
    private static final int BITS_VALUE_ZONE_ABSENT = 0;

    /**
     * Each zone parameter packs COUNT_CHANNELS_PER_PARAMETER_OF_ZONES groups of this many bits, so
     * one parameter covers 4 * 4 = 16 bits.
     */
    private static final int COUNT_BIT_FOR_ZONE = 4;
    private static final int COUNT_CHANNELS_PER_PARAMETER_OF_ZONES = 4;

    /**
     * Sensor state 0 means no alarm; isSensorStateActive treats every other value as active.
     */
    public static final int VALUE_ALARM_OFF = 0;
    public static final int VALUE_ALARM_ON = 1;
    public static final int VALUE_GUARD_OFF = 0;
    public static final int VALUE_GUARD_ON = 1;

    private int mChannelNumberGuard;
    private int mChannelNumberAlarm;
    private int mMaxCountZones;
    private int mMaxCountSensors;
    /**
     * First channel of the sensor-value range used by isInGuardChannel, the convert methods and
     * the zone channel ranges.
     */
    private int mNumberOfFirstChannelOfAlarmSensors;
    private int mNumberOfFirstParamOfZonesSensors;
    /**
     * Base used for the RF and wired channel sets and for channel indexes in the zone-encoding and
     * bit-lookup paths.
     */
    private int mNumberOfFirstChannelOfSensors;
    private int mCountSensorsRf;
    private int mCountSensorsWire;
    private int mFirstIndexChannelsRf;
    private int mFirstIndexChannelsWire;
    /**
     * Filled once in the constructor and handed out only as copies through getNumbersOfRfChannels
     * and getNumbersOfWiredChannels.
     */
    private LinkedHashSet<Integer> mNumbersOfChannelsRf;
    private LinkedHashSet<Integer> mNumbersOfChannelsWire;
    /**
     * Number of zone parameters, fixed at construction as mMaxCountSensors / 4.
     */
    private int mCountOfParamsOfZonesSensors;

    /**
     * Stores the layout numbers, then derives the zone parameter count and the RF and wired
     * channel sets; those helpers read the fields, so the assignments must come first.
     */
    public GuardHelper(int channelNumberGuard,
                       int channelNumberAlarm,
                       int countZones,
                       int maxCountSensors,
                       int numberOfFirstChannelOfAlarmSensors,
                       int numberOfFirstParamOfZonesSensors,
                       int numberOfFirstChannelOfSensors,
                       int countSensorsRf,
                       int countSensorsWire,
                       int firstIndexChannelsRf,
                       int firstIndexChannelsWire){
        this.mChannelNumberGuard = channelNumberGuard;
        this.mChannelNumberAlarm = channelNumberAlarm;
        this.mMaxCountZones = countZones;
        this.mMaxCountSensors = maxCountSensors;
        this.mNumberOfFirstChannelOfAlarmSensors = numberOfFirstChannelOfAlarmSensors;
        this.mNumberOfFirstParamOfZonesSensors = numberOfFirstParamOfZonesSensors;
        this.mNumberOfFirstChannelOfSensors = numberOfFirstChannelOfSensors;
        this.mCountSensorsRf = countSensorsRf;
        this.mCountSensorsWire = countSensorsWire;
        this.mFirstIndexChannelsRf = firstIndexChannelsRf;
        this.mFirstIndexChannelsWire = firstIndexChannelsWire;

        calculateCountOfParamsOfZonesSensors();

        initNumbersOfChannelsRf();
        initNumbersOfChannelsWire();
    }

    //==============================================================================================
    private void calculateCountOfParamsOfZonesSensors() {
        // Integer division drops leftover sensors: with 10 sensors this gives 10 / 4 = 2
        // parameters, covering only 8 channels.
        mCountOfParamsOfZonesSensors = getCountOfParamsOfZonesSensors(mMaxCountSensors);
    }
    /**
     * Builds consecutive channel numbers starting at mNumberOfFirstChannelOfSensors +
     * mFirstIndexChannelsRf. For example, with first channel 100, RF index 0 and 8 RF sensors the
     * set is 100 to 107; a count of zero or less leaves it empty.
     */
    private void initNumbersOfChannelsRf() {
        mNumbersOfChannelsRf = new LinkedHashSet<>();
        int firstNumber = mNumberOfFirstChannelOfSensors + mFirstIndexChannelsRf;
        int lastNumber = firstNumber + mCountSensorsRf - 1;
        for (int number = firstNumber; number <= lastNumber; number++)
            mNumbersOfChannelsRf.add(number);
    }

    /**
     * Same scheme as the RF set but offset by mFirstIndexChannelsWire; with first channel 100,
     * wired index 8 and 4 wired sensors the set is 108 to 111.
     */
    private void initNumbersOfChannelsWire() {
        mNumbersOfChannelsWire = new LinkedHashSet<>();
        int firstNumber = mNumberOfFirstChannelOfSensors + mFirstIndexChannelsWire;
        int lastNumber = firstNumber + mCountSensorsWire - 1;
        for (int number = firstNumber; number <= lastNumber; number++)
            mNumbersOfChannelsWire.add(number);
    }

    //==============================================================================================
    // # Common
    //==============================================================================================
    public static int getCountOfChannelsOfAlarmSensors(int countSensors){
        // Divides the sensor count by how many sensors fit in one 16-bit channel. For example, if
        // 16 sensors fit 4 per channel, 16 / 4 = 4 channels are needed.
        return countSensors / getSensorsCountPerChannel(countSensors);
    }

    //----------------------------------------------------------------------------------------------
    private static int getSensorsCountPerChannel(int countSensors){
        // Splits a 16-bit channel value by the bit count HexHelper reports for countSensors; a bit
        // count of 4 gives 16 / 4 = 4 per channel. A bit count of zero would make the integer
        // division throw ArithmeticException.
        int bitsCount = HexHelper.getBitsCount(countSensors);
        int countSensorsPerChannel = 16 / bitsCount;
        return countSensorsPerChannel;
    }

    /**
     * The instance form returns the stored sensor count itself rather than dividing it as the
     * static overload does; isInGuardChannel and the bit-lookup helpers rely on this value.
     */
    public int getCountOfChannelsOfAlarmSensors(){
        return mMaxCountSensors;
    }

    //----------------------------------------------------------------------------------------------
    public static int getCountOfParamsOfZonesSensors(int countSensors){
        // Four sensor channels share one zone parameter, so 8 sensors need 2 parameters and 7 need
        // only 1.
        return countSensors / COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
    }

    public int getCountOfParamsOfZonesSensors(){
        return mCountOfParamsOfZonesSensors;
    }

    //----------------------------------------------------------------------------------------------
    public int getCountOfSingleVirtualChannels_Flags() {
        // Counts how many of the guard and alarm channels VirtualChannelsHelper classifies as
        // flags, giving 0, 1 or 2; if both fields hold the same flag number it is counted twice.
        int count = 0;

        if (VirtualChannelsHelper.isFlagByNumber(mChannelNumberGuard))
            count++;
        if (VirtualChannelsHelper.isFlagByNumber(mChannelNumberAlarm))
            count++;

        return count;
    }

    //----------------------------------------------------------------------------------------------
    public int getMaxCountZones(){
        return mMaxCountZones;
    }

    //----------------------------------------------------------------------------------------------
    public int getMaxCountSensorsPerZone(){
        // Each zone may hold every sensor, so the per-zone limit equals the total sensor count.
        return getMaxCountSensors();
    }

    //----------------------------------------------------------------------------------------------
    private int getMaxCountSensors(){
        return mMaxCountSensors;
    }

    //----------------------------------------------------------------------------------------------
    public boolean isOutGuardChannel(int channelNumber){
        // Output channels are exactly the guard and alarm channel numbers.
        return channelNumber == mChannelNumberGuard || channelNumber == mChannelNumberAlarm;
    }

    //----------------------------------------------------------------------------------------------
    public boolean isInGuardChannel(int channelNumber){
        // Half-open range: with first channel 50 and 8 sensors, channels 50 to 57 match and 58
        // does not.
        return  channelNumber >= mNumberOfFirstChannelOfAlarmSensors &&
                channelNumber < mNumberOfFirstChannelOfAlarmSensors + getCountOfChannelsOfAlarmSensors();
    }

    //----------------------------------------------------------------------------------------------
    public int getNumberOfFirstParamOfZonesSensors() {
        return mNumberOfFirstParamOfZonesSensors;
    }

    //----------------------------------------------------------------------------------------------
    public int getNumberOfFirstChannelOfAlarmSensors() {
        return mNumberOfFirstChannelOfAlarmSensors;
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashSet<Integer> getNumbersOfWiredChannels(){
        // Returns a copy, so callers cannot change the set held by this helper.
        return new LinkedHashSet<>(mNumbersOfChannelsWire);
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashSet<Integer> getNumbersOfRfChannels(){
        return new LinkedHashSet<>(mNumbersOfChannelsRf);
    }

    //----------------------------------------------------------------------------------------------
    public int getChannelNumberGuard() {
        return mChannelNumberGuard;
    }

    //----------------------------------------------------------------------------------------------
    public int getChannelNumberAlarm() {
        return mChannelNumberAlarm;
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashMap<Integer, Integer> convertGuardChannelsValuesFromModelForUi(Map<Integer, Integer> valuesFromModel) {
        // Builds an ordered map of guard, alarm, then each sensor channel from
        // mNumberOfFirstChannelOfAlarmSensors for getMaxCountSensors() channels, using -1 for any
        // channel missing from the model. Entries for other channels are dropped, and if guard and
        // alarm share a number the map holds one entry for it.
        LinkedHashMap<Integer, Integer> valuesForUi = new LinkedHashMap<>();

        Integer value = valuesFromModel.get(mChannelNumberGuard);
        int valueForUi = value == null ? PARAM_VALUE_UNDEFINED : value;
        valuesForUi.put(mChannelNumberGuard, valueForUi);

        value = valuesFromModel.get(mChannelNumberAlarm);
        valueForUi = value == null ? PARAM_VALUE_UNDEFINED : value;
        valuesForUi.put(mChannelNumberAlarm, valueForUi);

        for (int channelNumber = mNumberOfFirstChannelOfAlarmSensors;
             channelNumber < mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors();
             channelNumber++) {

            value = valuesFromModel.get(channelNumber);
            valueForUi = value == null ? PARAM_VALUE_UNDEFINED : value;
            valuesForUi.put(channelNumber, valueForUi);
        }

        return valuesForUi;
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashMap<Integer, Integer> convertGuardChannelsValuesFromUiForModel(Map<Integer, Integer> valuesFromUi){
        // Mirror of the model-to-UI conversion with the same key order and coverage; a missing UI
        // value becomes CHANNEL_VALUE_UNDEFINED, which is also -1.
        LinkedHashMap<Integer, Integer> valuesForModel = new LinkedHashMap<>();

        Integer value = valuesFromUi.get(mChannelNumberGuard);
        int valueForModel = value == null ? CHANNEL_VALUE_UNDEFINED : value;
        valuesForModel.put(mChannelNumberGuard, valueForModel);

        value = valuesFromUi.get(mChannelNumberAlarm);
        valueForModel = value == null ? CHANNEL_VALUE_UNDEFINED : value;
        valuesForModel.put(mChannelNumberAlarm, valueForModel);

        for (int channelNumber = mNumberOfFirstChannelOfAlarmSensors;
             channelNumber < mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors();
             channelNumber++) {

            value = valuesFromUi.get(channelNumber);
            valueForModel = value == null ? CHANNEL_VALUE_UNDEFINED : value;
            valuesForModel.put(channelNumber, valueForModel);
        }

        return valuesForModel;
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashMap<Integer, Integer> convertGuardParamsValuesFromModelForUi(Map<Integer, Integer> valuesFromModel) {
        // Covers only the zone parameters, from mNumberOfFirstParamOfZonesSensors for
        // getCountOfParamsOfZonesSensors() numbers; with first parameter 20 and 2 parameters the
        // keys are 20 and 21, each -1 when absent from the model.
        LinkedHashMap<Integer, Integer> valuesForUi = new LinkedHashMap<>();

        Integer value;
        int valueForUi;
        for (int paramNumber = mNumberOfFirstParamOfZonesSensors;
             paramNumber < mNumberOfFirstParamOfZonesSensors + getCountOfParamsOfZonesSensors();
             paramNumber++) {

            value = valuesFromModel.get(paramNumber);
            valueForUi = value == null ? PARAM_VALUE_UNDEFINED : value;
            valuesForUi.put(paramNumber, valueForUi);
        }

        return valuesForUi;
    }

    //----------------------------------------------------------------------------------------------
    public LinkedHashMap<Integer, Integer> convertGuardParamsValuesFromUiForModel(Map<Integer, Integer> valuesFromUi){
        // Same parameter range and -1 default as the model-to-UI form, so a round trip keeps keys
        // and order.
        LinkedHashMap<Integer, Integer> valuesForModel = new LinkedHashMap<>();

        Integer value;
        int valueForModel;
        for (int paramNumber = mNumberOfFirstParamOfZonesSensors;
             paramNumber < mNumberOfFirstParamOfZonesSensors + getCountOfParamsOfZonesSensors();
             paramNumber++) {

            value = valuesFromUi.get(paramNumber);
            valueForModel = value == null ? PARAM_VALUE_UNDEFINED : value;
            valuesForModel.put(paramNumber, valueForModel);
        }

        return valuesForModel;
    }

    //----------------------------------------------------------------------------------------------
    public static boolean isSensorStateActive(int sensorState) {
        return sensorState != VALUE_ALARM_OFF;
    }

    //----------------------------------------------------------------------------------------------
    public static Map<Integer, Integer> getAlarmSensorsValues(Map<Integer, Integer> allValues, Collection<Integer> channels){
    // Null arguments yield an empty map instead of throwing. Channels with no value in allValues
    // are left out rather than filled, and duplicate channel numbers collapse to one key.
    if (allValues == null || channels == null)
        return new HashMap<>();

    Map<Integer, Integer> alarmSensorsValues = new HashMap<>();

    for (Integer channel: channels) {
        Integer value = allValues.get(channel);
        if (value != null)
            alarmSensorsValues.put(channel, value);
    }

    return alarmSensorsValues;

}


    //==============================================================================================
    // # Sensors
    //==============================================================================================

    //==============================================================================================
    // # Get Sensors Values
    //==============================================================================================
    private ArrayList<Integer> getValuesOfChannelsOfAlarmSensorsValues(Map<Integer, Integer> allSensorsChannelsValues){
        // allSensorsChannelsValues = values of channel (this numbers are in real channels numbers)
        ArrayList<Integer> numbersOfChannels = getNumbersOfChannelsOfSensorsValues();

        // Gathers sensor channel values in channel order, all or nothing: if any channel is
        // missing the result is empty, so list positions always match channel offsets from the
        // first alarm-sensor channel.
        Integer value;
        ArrayList<Integer> valuesOfChannels = new ArrayList<>();
        for (int numberOfSensorChannel : numbersOfChannels) {
            value = allSensorsChannelsValues.get(numberOfSensorChannel);
            if (value != null)
                valuesOfChannels.add(value);
            else
                return new ArrayList<>();
        }

        return valuesOfChannels;
    }

    //----------------------------------------------------------------------------------------------
    private ArrayList<Integer> getNumbersOfChannelsOfSensorsValues(){
        // Consecutive channel numbers from the first alarm-sensor channel, one per sensor, in
        // ascending order.
        ArrayList<Integer> numbersOfChannels = new ArrayList<>();

        for (int numberOfChannel = mNumberOfFirstChannelOfAlarmSensors;
             numberOfChannel < mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors();
             numberOfChannel++)
            numbersOfChannels.add(numberOfChannel);

        return numbersOfChannels;
    }

    //----------------------------------------------------------------------------------------------
    private int getValueOfAlarmSensor(ArrayList<Integer> valuesOfChannelsOfAlarmSensorsValues, int numberOfSensorChannel){
        // Turns a sensor channel number into a bit position, splits that into a list index and a
        // bit within the channel value, and reads that bit; each failed step is logged and yields
        // -1 instead of throwing.
        Integer valueOfChannel;
        int bitNumberInAllChannelsValues = getBitNumberInAllChannelsValuesOfChannelForAlarmValue(numberOfSensorChannel);
        int indexOfChannel;
        int bitNumber;

        // A channel numbered below mNumberOfFirstChannelOfSensors gives a negative position and is
        // rejected before any lookup.
        if (bitNumberInAllChannelsValues < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, " +
                    "bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues);
            return PARAM_VALUE_UNDEFINED;
        }

        indexOfChannel = getIndexOfChannelForAlarmValue(bitNumberInAllChannelsValues);
        valueOfChannel = valuesOfChannelsOfAlarmSensorsValues.get(indexOfChannel);
        if (valueOfChannel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, " +
                    "channelValue == NULL, " +
                    "indexOfChannel = " + indexOfChannel + ", " +
                    "bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues + ", " +
                    "valuesOfChannelsOfAlarmSensorsValues = " + Arrays.toString(valuesOfChannelsOfAlarmSensorsValues.toArray()));
            return PARAM_VALUE_UNDEFINED;
        }

        bitNumber = getBitNumberInChannelValueForAlarmValue(bitNumberInAllChannelsValues);
        // Bit numbers from 0 to 16 pass this check; anything else is logged and returns -1.
        if (bitNumber < 0 || bitNumber > 16) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, " +
                    "bitNumber = " + bitNumber + ", " +
                    "bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues);
            return PARAM_VALUE_UNDEFINED;
        }

        // Exceptions from HexHelper.getBit are caught here so one bad value logs and returns -1
        // rather than stopping the caller.
        try {
            return HexHelper.getBit(bitNumber, valueOfChannel);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() " +
                    "Exception = " + exception + ", " +
                    "numberOfSensorChannel = " + numberOfSensorChannel + ", " +
                    "indexOfChannel = " + indexOfChannel + ", " +
                    "bitNumber = " + bitNumber + ", " +
                    "valuesOfChannelsOfAlarmSensorsValues = " + Arrays.toString(valuesOfChannelsOfAlarmSensorsValues.toArray()));
            return PARAM_VALUE_UNDEFINED;
        }
    }

    //----------------------------------------------------------------------------------------------
    private int getBitNumberInAllChannelsValuesOfChannelForAlarmValue(int numberOfSensorChannel){
        // Position of the sensor counted from mNumberOfFirstChannelOfSensors; channel 105 with
        // base 100 gives position 5.
        return numberOfSensorChannel - mNumberOfFirstChannelOfSensors;
    }

    //----------------------------------------------------------------------------------------------
    private int getIndexOfChannelForAlarmValue(int bitNumberInAllChannelsValues){
        // Sensors per channel come from the instance sensor count. For example, with 4 sensors per
        // channel, position 9 lies in channel index 9 / 4 = 2.
        int countSensorsPerChannel =
                getSensorsCountPerChannel(getCountOfChannelsOfAlarmSensors());

        return bitNumberInAllChannelsValues / countSensorsPerChannel;
    }

    //----------------------------------------------------------------------------------------------
    private int getBitNumberInChannelValueForAlarmValue(int bitNumberInAllChannelsValues) {
        // Remainder after whole channels: position 9 with 4 per channel is 9 - 2 * 4 = 1, the bit
        // inside channel index 2.
        int countSensorsPerChannel =
                getSensorsCountPerChannel(getCountOfChannelsOfAlarmSensors());

        int indexOfChannel = getIndexOfChannelForAlarmValue(bitNumberInAllChannelsValues);

        return bitNumberInAllChannelsValues - indexOfChannel * countSensorsPerChannel;
    }

    //==============================================================================================
    // # Sensors for Zones
    //==============================================================================================
    //==============================================================================================
    // # Get Zones of Sensors
    //==============================================================================================
    public LinkedHashMap<Integer, LinkedHashSet<Integer>> getChannelsNumbersByZonesNumbers(Collection<ControllersParameter> controllersParameters) {
        // Decodes every zone parameter into a channel-to-zone map, then regroups it as zone to
        // channels; both levels are sorted ascending.
        return getChannelsNumbersByZonesNumbers(getZonesNumbersByChannelsNumbers(controllersParameters));
    }

    /**
     * Keys follow ascending zone order; channels that decoded to zone 0 form their own group under
     * key 0.
     */
    private LinkedHashMap<Integer, LinkedHashSet<Integer>> getChannelsNumbersByZonesNumbers(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers) {
        LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZones = new LinkedHashMap<>();

        int zoneNumber;
        ArrayList<Integer> sortedChannelsNumbersOfZone;
        LinkedHashSet<Integer> channelsNumbersOfZone;
        // Each zone triggers a full scan of the map, so the work grows with zones times channels.
        for (Integer sortedZoneNumber : getSortedZonesNumbers(zonesNumbersByChannelsNumbers)) {
            zoneNumber = sortedZoneNumber;
            sortedChannelsNumbersOfZone = getSortedChannelsNumbersOfZone(zonesNumbersByChannelsNumbers, zoneNumber);
            channelsNumbersOfZone = new LinkedHashSet<>(sortedChannelsNumbersOfZone);
            channelsNumbersByZones.put(zoneNumber, channelsNumbersOfZone);
        }

        return channelsNumbersByZones;
    }

    private ArrayList<Integer> getSortedZonesNumbers(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers){
        // The set removes duplicate zone numbers before sorting; for values {101:2, 102:0, 103:2}
        // the result is [0, 2].
        LinkedHashSet<Integer> integers = new LinkedHashSet<>(zonesNumbersByChannelsNumbers.values());
        ArrayList<Integer> zonesNumbers = new ArrayList<>(integers);
        Collections.sort(zonesNumbers);
        return zonesNumbers;
    }

    private ArrayList<Integer> getSortedChannelsNumbersOfZone(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers,
                                                              int zoneNumber){
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        Integer zoneValue;
        // Compares with the unboxed zone number, so equal values match even when the Integer
        // objects differ.
        for (Integer channelNumber : zonesNumbersByChannelsNumbers.keySet()) {
            zoneValue = zonesNumbersByChannelsNumbers.get(channelNumber);
            if (zoneValue != null && zoneValue == zoneNumber)
                channelNumbers.add(channelNumber);
        }

        ArrayList<Integer> sortedChannelNumbers = new ArrayList<>(channelNumbers);
        Collections.sort(sortedChannelNumbers);

        return sortedChannelNumbers;
    }



    /**
     * Later parameters overwrite earlier ones on the same channel number through putAll; missing
     * parameters contribute nothing.
     */
    private LinkedHashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(Collection<ControllersParameter> controllersParameters) {
        LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers = new LinkedHashMap<>();

        for (ControllersParameter parameter : getParamsOfZones(controllersParameters)) {
            zonesNumbersByChannelsNumbers.putAll(getZonesNumbersByChannelsNumbersOfParam(parameter));
        }

        return zonesNumbersByChannelsNumbers;
    }

    /**
     * Pairs the 4 decoded zone values with the 4 channels of this parameter by position: channel k
     * of the parameter takes nibble k. A null parameter gives an empty map.
     */
    private LinkedHashMap<Integer, Integer> getZonesNumbersByChannelsNumbersOfParam(ControllersParameter zoneParam){
        LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers = new LinkedHashMap<>();

        if (zoneParam == null)
            return zonesNumbersByChannelsNumbers;

        ArrayList<Integer> zonesNumbersFromParamValue = getZonesNumbersFromParamValue(zoneParam.getValue());
        if (zonesNumbersFromParamValue == null)
            zonesNumbersFromParamValue = new ArrayList<>();

        int paramNumber = zoneParam.getNumber();

        // The channel range comes from the parameter's offset from
        // mNumberOfFirstParamOfZonesSensors, starting at mNumberOfFirstChannelOfAlarmSensors.
        ArrayList<Integer> channelsNumbers = new ArrayList<>(getChannelsNumbersOfParamOfZonesByParamNumber(paramNumber));

        Integer channelNumber;
        Integer zoneNumber;
        for (int index = 0; index < channelsNumbers.size(); index++) {
            channelNumber = channelsNumbers.get(index);
            if(index < zonesNumbersFromParamValue.size()) {
                zoneNumber = zonesNumbersFromParamValue.get(index);
                if (channelNumber != null && zoneNumber != null) {
                    zonesNumbersByChannelsNumbers.put(channelNumber, zoneNumber);
                }
            }
        }

        return zonesNumbersByChannelsNumbers;
    }

    /**
     * Always yields exactly COUNT_CHANNELS_PER_PARAMETER_OF_ZONES entries, nibble 0 first.
     */
    private ArrayList<Integer> getZonesNumbersFromParamValue(int paramValue){
        ArrayList<Integer> zoneNumbers = new ArrayList<>();
        for (int index = 0; index < COUNT_CHANNELS_PER_PARAMETER_OF_ZONES; index++) {
            zoneNumbers.add(getZoneNumberFromParamValue(paramValue, index));
        }
        return new ArrayList<>(zoneNumbers);
    }

    /**
     * Reads 4 bits starting at index * 4, passing the high bit before the low bit; index 2 reads
     * bits 11 down to 8. An out-of-range zone becomes 0.
     */
    private int getZoneNumberFromParamValue(int paramValue, int index){
        byte firstBitNumber = (byte) (index * COUNT_BIT_FOR_ZONE);
        byte lastBitNumber = (byte) (firstBitNumber + COUNT_BIT_FOR_ZONE - 1);
        int zoneNumber = HexHelper.getBitsAsInteger(paramValue, lastBitNumber, firstBitNumber);

        return !isZoneNumberCorrect(zoneNumber) ? BITS_VALUE_ZONE_ABSENT : zoneNumber;
    }

    /**
     * Looks up each expected zone parameter by number and skips absent ones, so the set may hold
     * fewer than mCountOfParamsOfZonesSensors entries, in ascending number order.
     */
    private LinkedHashSet<ControllersParameter> getParamsOfZones(Collection<ControllersParameter> controllersParameters){
        LinkedHashSet<ControllersParameter> paramsOfZones = new LinkedHashSet<>();

        ControllersParameter parameter;
        for (int number = mNumberOfFirstParamOfZonesSensors; number <= mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors - 1; number++) {
            parameter = ControllersParametersHelper.getParamByNumber(number, controllersParameters);
            if (parameter != null)
                paramsOfZones.add(parameter);
        }

        return paramsOfZones;
    }

    /**
     * Valid zones are 0 to mMaxCountZones - 1; with 8 zones, 8 and above are treated as 0.
     */
    private boolean isZoneNumberCorrect(int zoneNumber){
        return zoneNumber >= PARAM_VALUE_ZONES_ABSENT && zoneNumber < mMaxCountZones;
    }


    //==============================================================================================
    // # Change Zones of Sensors
    //==============================================================================================
    public LinkedHashMap<Integer, Integer> getParamsValuesByNumbersOfZones(Map<Integer, Integer> zonesNumbersByChannelsNumbers) {
        // Encodes a channel-to-zone map into one value per zone parameter, keyed in ascending
        // parameter order. Each value starts from 0, so channels missing from the map end up in
        // zone 0.
        LinkedHashMap<Integer, Integer> paramsValues = new LinkedHashMap<>();

        for (int paramNumber = mNumberOfFirstParamOfZonesSensors; paramNumber <= mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors - 1; paramNumber++) {
            int value = createValueOfParamOfZones(paramNumber, zonesNumbersByChannelsNumbers);
            paramsValues.put(paramNumber, value);
        }

        return paramsValues;
    }

    /**
     * Fills the 4-bit slot of each channel of this parameter that has a zone in the map; other
     * slots stay 0.
     */
    private int createValueOfParamOfZones(int paramNumber, Map<Integer, Integer> zonesNumbersByChannelsNumbers) {
        int value = 0;

        Integer zoneNumber;
        for (Integer channelNumber : getChannelsNumbersOfParamOfZonesByParamNumber(paramNumber)) {
            if (channelNumber == null)
                continue;

            zoneNumber = zonesNumbersByChannelsNumbers.get(channelNumber);

            if (zoneNumber == null)
                continue;

            value = addBitsOfZoneToParamValue(channelNumber, zoneNumber, value);
        }

        return value;
    }

    /**
     * Parameter number to offset to its 4 channels; parameter 21 with first parameter 20 gives
     * offset 1.
     */
    private LinkedHashSet<Integer> getChannelsNumbersOfParamOfZonesByParamNumber(int paramNumber){
        int paramIndex = getIndexOfParamOfZonesByParamNumber(paramNumber);
        return getChannelsNumbersOfParamOfZonesByParamIndex(paramIndex);
    }

    /**
     * Offset 1 with first alarm-sensor channel 50 gives channels 54 to 57.
     */
    private LinkedHashSet<Integer> getChannelsNumbersOfParamOfZonesByParamIndex(int paramIndex){
        int firstChannelNumber = getNumberOfFirstChannelOfParamOfZonesByParamIndex(paramIndex);
        int lastChannelNumber = firstChannelNumber + COUNT_CHANNELS_PER_PARAMETER_OF_ZONES - 1;

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for (int channelNumber = firstChannelNumber; channelNumber <= lastChannelNumber; channelNumber++) {
            channelsNumbers.add(channelNumber);
        }

        return channelsNumbers;
    }

    private int getNumberOfFirstChannelOfParamOfZonesByParamIndex(int paramIndex){
        int firstChannelNumber = mNumberOfFirstChannelOfAlarmSensors + paramIndex * COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;

        return firstChannelNumber;
    }

    private int getIndexOfParamOfZonesByParamNumber(int paramNumber){
        return paramNumber - mNumberOfFirstParamOfZonesSensors;
    }

    /**
     * Changes only the parameter that holds this channel, updating it in place through setValue;
     * if that parameter is not in the collection nothing happens. The zone number is written as
     * given, without the range check applied when decoding.
     */
    public void setZoneOfChannel(int channelNumber, int zoneNumber, Collection<ControllersParameter> controllersParameters) {
        ControllersParameter parameter = getParamOfZoneByChannelNumber(channelNumber, controllersParameters);
        if (parameter == null)
            return;

        int value = parameter.getValue();
        value = addBitsOfZoneToParamValue(channelNumber, zoneNumber, value);
        parameter.setValue(value);
    }

    private ControllersParameter getParamOfZoneByChannelNumber(int channelNumber, Collection<ControllersParameter> controllersParameters){
        int numberOfParam = getNumberOfParamOfZoneByChannelNumber(channelNumber);
        return ControllersParametersHelper.getParamByNumber(numberOfParam, controllersParameters);
    }

    /**
     * Four channels per parameter: channel index 6 maps to parameter
     * mNumberOfFirstParamOfZonesSensors + 6 / 4, which is the first plus 1.
     */
    private int getNumberOfParamOfZoneByChannelNumber(int numberOfChannel){
        int channelIndex = getChannelIndexByChannelNumber(numberOfChannel);
        int numberOfParam = mNumberOfFirstParamOfZonesSensors + channelIndex / COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
        return numberOfParam;
    }

    /**
     * Index counted from mNumberOfFirstChannelOfSensors, the same base used for the RF and wired
     * channel sets.
     */
    private int getChannelIndexByChannelNumber(int numberOfChannel){
        return numberOfChannel - mNumberOfFirstChannelOfSensors;
    }

    /**
     * Passes the channel's start bit, a width of 4 and the zone number to HexHelper.setBits and
     * returns the new parameter value.
     */
    private int addBitsOfZoneToParamValue(int channelNumber, int zoneNumber, int paramValue){
        int startBitNumber = getIndexStartBitByChannelNumber(channelNumber);
        return HexHelper.setBits(paramValue, startBitNumber, COUNT_BIT_FOR_ZONE, zoneNumber);
    }

    /**
     * Channel index 6 sits in slot 6 % 4 = 2, so its zone starts at bit 2 * 4 = 8.
     */
    private int getIndexStartBitByChannelNumber(int channelNumber){
        int channelIndex = getChannelIndexByChannelNumber(channelNumber);
        int zoneIndexInParamValue = getIndexOfZoneInParamValue(channelIndex);
        int indexStartBit = zoneIndexInParamValue * COUNT_BIT_FOR_ZONE;
        return indexStartBit;
    }

    private int getIndexOfZoneInParamValue(int channelIndex){
        return channelIndex % COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
    }



}
