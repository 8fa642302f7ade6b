package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks;

import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Maps the channel and parameter numbers of one guard block: the guard and alarm channels, one
 * state channel per sensor, and zone parameters that each pack the zones of four sensor channels.
 * It keeps no values; values arrive in maps or parameter collections and come back in new maps,
 * except in setZoneOfChannel, which writes into the given parameter.
 */
public class GuardHelper {

    private static final String TAG = "1m_" + "cGuardHelper";
    private static final String TAG_LOG = "cGuardHelper ";

    /**
     * Placeholder the convert methods put for any expected channel or parameter missing from the
     * input, so every expected key is present; a real value of -1 cannot be told apart from it.
     */
    private static final int PARAM_VALUE_UNDEFINED = -1;


    public static final int VALUE_GUARD_OFF =                   0;
    public static final int VALUE_GUARD_ON =                    1;

    public static final int VALUE_ALARM_OFF =                   0;
    public static final int VALUE_ALARM_ON =                    1;


    private static final int CHANNEL_VALUE_INACTIVE =            0;
    private static final int CHANNEL_VALUE_UNDEFINED =          -1;


    // количество бит, описывающих для каждого датчика номер зоны
    private static final int COUNT_BIT_FOR_ZONE = 4;

    // количество каналов, которые занимает каждый параметр, экодирующий зоны для датчиков,
    // исходя из того, что на каждый канал описания зоны одного датчика, отводится 4 бита
    private static final int COUNT_CHANNELS_PER_PARAMETER_OF_ZONES = 4;

    // значение параметра, когда зоны не заданы
    public static final int PARAM_VALUE_ZONES_ABSENT =         0;
    // значение битов зоны датчика, когда зона не задана
    private static final int BITS_VALUE_ZONE_ABSENT =           0;

    // количество параметров, которыми описываются зоны для всех датчиков
    private int mCountOfParamsOfZonesSensors;
    // максимальное количество зон, которые можно задействовать
    private int mMaxCountZones;


    // номер канала, описывающий общее состояние охранки (ставить на охрану или нет)
    private int mChannelNumberGuard;
    // номер канала общего состояния оповещения (были ли срабатывания, находится ли в сработанном состоянии)
    private int mChannelNumberAlarm;
    // максимальное количество датчиков в системе, которое можно подключить
    private int mMaxCountSensors;
    // порядковый номер канала, значения которого являются наборами битов значений датчиков охранки
    private int mNumberOfFirstChannelOfAlarmSensors;
    // номер первого параметра, значение которого кодирует номера зон для датчиков
    private int mNumberOfFirstParamOfZonesSensors;
    // номер канала, в котором описывается состояние первого проводного или РЧ датчика
    private int mNumberOfFirstChannelOfSensors;

    // количество РЧ датчиков
    private int mCountSensorsRf;
    // количество проводных датчиков
    private int mCountSensorsWire;

    // индекс канала, с которого идет описание РЧ датчиков
    private int mFirstIndexChannelsRf;
    // индекс канала, с которого идет описание проводных датчиков
    private int mFirstIndexChannelsWire;

    // НОМЕРА каналов, в которых идет описание РЧ датчиков
    private LinkedHashSet<Integer> mNumbersOfChannelsRf;
    // НОМЕРА каналов, в которых идет описание проводных датчиков
    private LinkedHashSet<Integer> mNumbersOfChannelsWire;


    /**
     * Nothing here is range-checked. The RF and wire first-channel arguments are offsets added to
     * numberOfFirstChannelOfSensors, not channel numbers. All fields are assigned before the three
     * calls below because each of them reads these fields.
     */
    public GuardHelper(int channelNumberGuard,
                       int channelNumberAlarm,
                       int maxCountZones,
                       int maxCountSensors,
                       int numberOfFirstChannelOfAlarmSensors,
                       int numberOfFirstParamOfZonesSensors,
                       int numberOfFirstChannelOfSensors,
                       int countSensorsRf,
                       int countSensorsWire,
                       int numberOfFirsChannelRfSensors,
                       int numberOfFirsChannelWireSensors) {

        this.mChannelNumberGuard = channelNumberGuard;
        this.mChannelNumberAlarm = channelNumberAlarm;
        this.mMaxCountZones = maxCountZones;
        this.mMaxCountSensors = maxCountSensors;
        this.mNumberOfFirstChannelOfAlarmSensors = numberOfFirstChannelOfAlarmSensors;
        this.mNumberOfFirstParamOfZonesSensors = numberOfFirstParamOfZonesSensors;
        this.mNumberOfFirstChannelOfSensors = numberOfFirstChannelOfSensors;

        mCountSensorsRf = countSensorsRf;
        mCountSensorsWire = countSensorsWire;
        mFirstIndexChannelsRf = numberOfFirsChannelRfSensors;
        mFirstIndexChannelsWire = numberOfFirsChannelWireSensors;

        calculateCountOfParamsOfZonesSensors();

        initNumbersOfChannelsRf();
        initNumbersOfChannelsWire();
    }

    /**
     * Must run after mMaxCountSensors is set; every loop over zone parameters is bounded by the
     * count computed here.
     */
    private void calculateCountOfParamsOfZonesSensors() {
        mCountOfParamsOfZonesSensors = getCountOfParamsOfZonesSensors(mMaxCountSensors);
    }

    /**
     * One consecutive channel number per RF sensor, from the first sensor channel plus the RF
     * offset; e.g. first 100, offset 8 and 4 sensors give 108..111. A count of zero or less leaves
     * the set empty.
     */
    private void initNumbersOfChannelsRf() {
        this.mNumbersOfChannelsRf = new LinkedHashSet<>();
        // первый номер канала где идет описание РЧ датчиков
        int numberOfChannel = mNumberOfFirstChannelOfSensors + mFirstIndexChannelsRf;
        // последний номер канала, где идет описание РЧ датчиков
        int numberOfLastChannel = numberOfChannel + mCountSensorsRf - 1;
        for (int i = numberOfChannel; i <= numberOfLastChannel; i++) {
            mNumbersOfChannelsRf.add(i);
        }
    }

    /**
     * Same layout as the RF set, using the wire offset and count; e.g. first 100, offset 0 and 8
     * sensors give 100..107.
     */
    private void initNumbersOfChannelsWire() {
        this.mNumbersOfChannelsWire = new LinkedHashSet<>();
        // первый номер канала где идет описание проводных датчиков
        int numberOfChannel = mNumberOfFirstChannelOfSensors + mFirstIndexChannelsWire;
        // последний номер канала, где идет описание проводных датчиков
        int numberOfLastChannel = numberOfChannel + mCountSensorsWire - 1;
        for (int i = numberOfChannel; i <= numberOfLastChannel; i++) {
            mNumbersOfChannelsWire.add(i);
        }
    }

    // MARK: - методы получения информации о составе данных
    public static int getCountOfChannelsOfAlarmSensors(int maxCountSensors) {
        // количесво каналов, в которых находятся битовые значения датчиков охранки,
        // исходя из логики, что:
        // - на 1 датчик приходится 1 бит в байтовом значении канала;
        // - в 2 байтах 16 бит значения датчиков

        return maxCountSensors / getSensorsCountPerChannel(maxCountSensors);
    }

    /**
     * Sensors packed into one 16-bit channel value: 16 divided by
     * HexHelper.getBitsCount(maxCountSensors), truncated, so a bit count of 3 gives 5. The static
     * getCountOfChannelsOfAlarmSensors divides the sensor count by this, truncating again.
     */
    private static int getSensorsCountPerChannel(int maxCountSensors) {
        return 16 / HexHelper.getBitsCount(maxCountSensors);
    }

    /**
     * Unlike the static overload, this counts one channel per sensor, matching the sensor-channel
     * range used by isInGuardChannel and the convert methods.
     */
    public int getCountOfChannelsOfAlarmSensors() {
        // количесво каналов, в которых находятся значения датчиков охранки:
        // по одному каналу на каждый датчик

        return mMaxCountSensors;
    }

    /**
     * Four sensors per parameter with truncating division: 16 sensors give 4 parameters, and 18
     * sensors also give 4, so the last two get no zone parameter.
     */
    public static int getCountOfParamsOfZonesSensors(int maxCountSensors) {
        return maxCountSensors / COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
    }

    public int getCountOfParamsOfZonesSensors() {
        // количество параметров, которыми описываются зоны для всех датчиков

        return mCountOfParamsOfZonesSensors;
    }

    /**
     * Result is 0, 1 or 2, depending on which of the guard and alarm channels
     * VirtualChannelsHelper reports as flags.
     */
    public int getCountOfSingleVirtualChannels_Flags() {
        int count = 0;

        if (VirtualChannelsHelper.isFlagByNumber(mChannelNumberGuard))
            count++;
        if (VirtualChannelsHelper.isFlagByNumber(mChannelNumberAlarm))
            count++;

        return count;
    }

    public int getMaxCountZones() {
        return mMaxCountZones;
    }


    /**
     * A single zone may hold every sensor, so the limit is the total sensor count.
     */
    public int getMaxCountSensorsPerZone() {
        return getMaxCountSensors();
    }

    private int getMaxCountSensors() {
        return mMaxCountSensors;
    }

    public boolean isOutGuardChannel(int channelNumber) {

        // True only for the guard and the alarm channel; sensor channels are checked by
        // isInGuardChannel.
        return (channelNumber == mChannelNumberGuard) || (channelNumber == mChannelNumberAlarm);
    }

    public boolean isInGuardChannel(int channelNumber) {

        // Half-open range with one channel per sensor: first 200 and 16 sensors give 200..215, so
        // 216 is outside.
        return (channelNumber >= mNumberOfFirstChannelOfAlarmSensors) &&
                (channelNumber < (mNumberOfFirstChannelOfAlarmSensors + getCountOfChannelsOfAlarmSensors()));
    }

    public int getNumberOfFirstParamOfZonesSensors() {
        return mNumberOfFirstParamOfZonesSensors;
    }

    public int getNumberOfFirstChannelOfAlarmSensors() {
        return mNumberOfFirstChannelOfAlarmSensors;
    }

    public LinkedHashSet<Integer> getNumbersOfWiredChannels() {
        // Returns a copy, as does getNumbersOfRfChannels, so callers cannot change the sets kept
        // here.
        return new LinkedHashSet<>(mNumbersOfChannelsWire);
    }

    public LinkedHashSet<Integer> getNumbersOfRfChannels() {
        return new LinkedHashSet<>(mNumbersOfChannelsRf);
    }

    public int getChannelNumberGuard() {
        return mChannelNumberGuard;
    }

    public int getChannelNumberAlarm() {
        return mChannelNumberAlarm;
    }

    // MARK: - значения каналов
    public LinkedHashMap<Integer, Integer> convertGuardChannelsValuesFromModelForUi(Map<Integer, Integer> guardChannelsValuesByChannelsNumbers) {
        // Output order is guard, alarm, then sensor channels ascending. Keys outside these
        // channels are dropped, and missing values become PARAM_VALUE_UNDEFINED. If guard and
        // alarm share a number they occupy one key. The input map must not be null.
        LinkedHashMap<Integer, Integer> convertedChannelsValues = new LinkedHashMap<>();

        // канал общей постановки на охрану
        Integer guardValue = guardChannelsValuesByChannelsNumbers.get(mChannelNumberGuard);
        convertedChannelsValues.put(mChannelNumberGuard, guardValue == null ? PARAM_VALUE_UNDEFINED : guardValue);

        // канал общего состояния оповещения
        Integer alarmValue = guardChannelsValuesByChannelsNumbers.get(mChannelNumberAlarm);
        convertedChannelsValues.put(mChannelNumberAlarm, alarmValue == null ? PARAM_VALUE_UNDEFINED : alarmValue);

        // каналы состояния датчиков
        for (int numberOfChannel = mNumberOfFirstChannelOfAlarmSensors;
             numberOfChannel < (mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors());
             numberOfChannel++) {

            Integer value = guardChannelsValuesByChannelsNumbers.get(numberOfChannel);
            convertedChannelsValues.put(numberOfChannel, value == null ? PARAM_VALUE_UNDEFINED : value);
        }

        return convertedChannelsValues;
    }

    public LinkedHashMap<Integer, Integer> convertGuardChannelsValuesFromUiForModel(Map<Integer, Integer> guardChannelsValuesByChannelsNumbers) {
        // Same steps as the model-to-UI direction: values are only filtered and padded, never
        // transformed.
        LinkedHashMap<Integer, Integer> convertedChannelsValues = new LinkedHashMap<>();

        // канал общей постановки на охрану
        Integer guardValue = guardChannelsValuesByChannelsNumbers.get(mChannelNumberGuard);
        convertedChannelsValues.put(mChannelNumberGuard, guardValue == null ? PARAM_VALUE_UNDEFINED : guardValue);

        // канал общего состояния срабатывания датчиков оповещения
        Integer alarmValue = guardChannelsValuesByChannelsNumbers.get(mChannelNumberAlarm);
        convertedChannelsValues.put(mChannelNumberAlarm, alarmValue == null ? PARAM_VALUE_UNDEFINED : alarmValue);

        // каналы состояния датчиков
        for (int numberOfChannel = mNumberOfFirstChannelOfAlarmSensors;
             numberOfChannel < (mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors());
             numberOfChannel++) {

            Integer value = guardChannelsValuesByChannelsNumbers.get(numberOfChannel);
            convertedChannelsValues.put(numberOfChannel, value == null ? PARAM_VALUE_UNDEFINED : value);
        }

        return convertedChannelsValues;
    }

    // MARK: - параметры
    public LinkedHashMap<Integer, Integer> convertGuardParamsValuesFromModelForUi(Map<Integer, Integer> guardParamsValuesByParamsNumbers) {
        // Covers only the zone parameters; other parameters in the input are dropped and missing
        // ones become PARAM_VALUE_UNDEFINED. Values stay packed here;
        // getChannelsNumbersByZonesNumbers unpacks them.
        LinkedHashMap<Integer, Integer> convertedParamsValues = new LinkedHashMap<>();

        // параметры, содержащие информаци о зонах датчиков охранки
        for (int numberOfParam = mNumberOfFirstParamOfZonesSensors;
             numberOfParam < (mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors);
             numberOfParam++) {

            Integer valueParam = guardParamsValuesByParamsNumbers.get(numberOfParam);
            convertedParamsValues.put(numberOfParam, valueParam == null ? PARAM_VALUE_UNDEFINED : valueParam);
        }

        return convertedParamsValues;
    }

    public LinkedHashMap<Integer, Integer> convertGuardParamsValuesFromUiForModel(Map<Integer, Integer> guardParamsValuesByParamsNumbers) {
        // Same steps as the model-to-UI direction; values pass through unchanged.
        LinkedHashMap<Integer, Integer> convertedParamsValues = new LinkedHashMap<>();

        // параметры, содержащие информаци о зонах датчиков охранки
        for (int numberOfParam = mNumberOfFirstParamOfZonesSensors;
             numberOfParam < (mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors);
             numberOfParam++) {

            Integer valueParam = guardParamsValuesByParamsNumbers.get(numberOfParam);
            convertedParamsValues.put(numberOfParam, valueParam == null ? PARAM_VALUE_UNDEFINED : valueParam);
        }

        return convertedParamsValues;
    }

    // END: методы получения информации о составе данных

    // MARK: - методы преобразования UI <-> model представления данных - значения
    // MARK: -- значения датчиков
    public static Map<Integer, Integer> getAlarmSensorsValues(Map<Integer, Integer> alarmChannels, Collection<Integer> channelsNumbers) {
        // Null inputs give an empty map. Unlike the convert methods, channels without a value are
        // left out instead of padded, and the result is a HashMap, so its order does not follow
        // channelsNumbers.
        if ((alarmChannels == null) || (channelsNumbers == null)) {

            return new HashMap<>();
        }

        Map<Integer, Integer> values = new HashMap<>();

        for (Integer channelNumber : channelsNumbers) {
            Integer channelValue = alarmChannels.get(channelNumber);
            if (channelValue == null) {
                continue;
            }

            values.put(channelNumber, channelValue);
        }

        return values;
    }

    /**
     * Anything other than 0 counts as active, including the -1 placeholder.
     */
    public static boolean isSensorStateActive(int channelValue) {
        return channelValue != VALUE_GUARD_OFF;
    }

    // значение конкретного датчика
    private int getValueOfAlarmSensor(ArrayList<Integer> valuesOfChannelsOfAlarmSensorsValues,
                                      int numberOfSensorChannel) {

        // общий номер бита в значении всех каналов / полному блоку битовых значений
        int bitNumberInAllChannelsValues = getBitNumberInAllChannelsValuesOfChannelForAlarmValue(numberOfSensorChannel);
        if (bitNumberInAllChannelsValues < 0) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues);
            return CHANNEL_VALUE_UNDEFINED;
        }

        // номер канала (в котором это значение) для значения заданного канала - с учетом ошибок вычисления
        int indexOfChannel = getIndexOfChannelForAlarmValue(bitNumberInAllChannelsValues);
        // значение канала с содержимым битовых значений датчиков охранки, из которого берется необходимое значение
        Integer channelValue = valuesOfChannelsOfAlarmSensorsValues.get(indexOfChannel);
        if (channelValue == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, channelValue == NULL, indexOfChannel = " + indexOfChannel +
                    ", bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues +  ", valuesOfChannelsOfAlarmSensorsValues = " + Arrays.toString(valuesOfChannelsOfAlarmSensorsValues.toArray()));

            return CHANNEL_VALUE_UNDEFINED;
        }

        // номер бита в значении, соответствующий value с учетом ошибки вычисления - для проверки корректности
        int bitNumberInChannelValue = getBitNumberInChannelValueForAlarmValue(bitNumberInAllChannelsValues);
        if ((bitNumberInChannelValue < 0) || (bitNumberInChannelValue > 16)) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() RETURN, bitNumber = " + bitNumberInChannelValue +
                    ", bitNumberInAllChannelsValues = " + bitNumberInAllChannelsValues);
            return CHANNEL_VALUE_UNDEFINED;
        }

        try {

            return HexHelper.getBit(bitNumberInChannelValue, channelValue);
        } catch (Exception e) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfAlarmSensor() Exception = " + e + ", numberOfSensorChannel = " +
                    numberOfSensorChannel + ", indexOfChannel = " + indexOfChannel + ", bitNumber = " + bitNumberInChannelValue +
                    ", valuesOfChannelsOfAlarmSensorsValues = " + Arrays.toString(valuesOfChannelsOfAlarmSensorsValues.toArray()));

            return CHANNEL_VALUE_UNDEFINED;
        }
    }

    // номер бита в общем значении для значения заданного канала
    private int getBitNumberInAllChannelsValuesOfChannelForAlarmValue(int numberOfChannel) {

        return numberOfChannel - mNumberOfFirstChannelOfSensors;
    }

    // номер канала (в котором это значение) для значения заданного канала - с учетом ошибок вычисления
    private int getIndexOfChannelForAlarmValue(int bitNumberInAllChannelsValues) {

        return bitNumberInAllChannelsValues / getSensorsCountPerChannel(mMaxCountSensors);
    }

    // номер бита в значении, соответствующий value с учетом ошибки вычисления
    private int getBitNumberInChannelValueForAlarmValue(int bitNumberInAllChannelsValues) {

        // количество датчиков в 1 канале
        int sensorsCountPerChannel = getSensorsCountPerChannel(mMaxCountSensors);
        // индекс канала в котором лежит значение заданного битового номера
        int indexOfChannel = getIndexOfChannelForAlarmValue(bitNumberInAllChannelsValues);

        // TODO: возможно стоит учитывать КОЛИЧЕСТВО БИТ В ОДНОМ ЗНАЧЕНИИ КАНАЛЕ - у нас ОДИН ИЗ РАЗМЕРОВ ТИПА 8-8 или 4-4 и т.д.

        // поправка на номер бита -из-за ошибки вычисления индекса содержимого
        int bitNumberError = indexOfChannel * sensorsCountPerChannel;

        return bitNumberInAllChannelsValues - bitNumberError;
    }

    // список ссылок на каналы, с помощью которых описывается состояние всех датчиков
    private ArrayList<Integer> getValuesOfChannelsOfAlarmSensorsValues(Map<Integer, Integer> guardChannelsValuesModelFormat) {
        // список ссылок на каналы, с помощью которых описывается состояние всех датчиков
        ArrayList<Integer> numbersOfChannelsOfSensorsValues = getNumbersOfChannelsOfSensorsValues();
        ArrayList<Integer> valuesOfChannelsOfSensors = new ArrayList<>();
        for (Integer numberOfChannel : numbersOfChannelsOfSensorsValues) {
            Integer value = guardChannelsValuesModelFormat.get(numberOfChannel);

            if (value == null) {
                // если не все значения каналов получены
                return new ArrayList<>();
            }

            valuesOfChannelsOfSensors.add(value);
        }

        return valuesOfChannelsOfSensors;
    }

    private ArrayList<Integer> getNumbersOfChannelsOfSensorsValues() {
        ArrayList<Integer> numbersOfChannels = new ArrayList<>();
        for (int numberOfChannel = mNumberOfFirstChannelOfAlarmSensors;
             numberOfChannel < (mNumberOfFirstChannelOfAlarmSensors + getMaxCountSensors());
             numberOfChannel++) {

            numbersOfChannels.add(numberOfChannel);
        }

        return numbersOfChannels;
    }

    // MARK: -- зоны датчиков
    // получение зон датчиков из параметров для UI
    public LinkedHashMap<Integer, LinkedHashSet<Integer>> getChannelsNumbersByZonesNumbers(Collection<ControllersParameter> controllerParametersModel) {
        // зоны каналов
        LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers =
                getZonesNumbersByChannelsNumbers(controllerParametersModel);

        // UI-представление зон датчиков
        return getChannelsNumbersByZonesNumbers(zonesNumbersByChannelsNumbers);
    }

    /**
     * Zones become keys in ascending order, each with its channels ascending. Zone 0 is a key like
     * any other and also collects channels whose stored zone was out of range. A zone with no
     * channel never appears.
     */
    private LinkedHashMap<Integer, LinkedHashSet<Integer>> getChannelsNumbersByZonesNumbers(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers) {
        LinkedHashMap<Integer, LinkedHashSet<Integer>> channelsNumbersByZonesNumbersUI = new LinkedHashMap<>();

        ArrayList<Integer> zonesNumbersUnique = getSortedZonesNumbers(zonesNumbersByChannelsNumbers);

        for(int zoneNumber : zonesNumbersUnique) {
            // номера каналов, имеющих данную зону
            ArrayList<Integer> channelsNumbers = getSortedChannelsNumbersOfZone(zonesNumbersByChannelsNumbers, zoneNumber);

            channelsNumbersByZonesNumbersUI.put(zoneNumber, new LinkedHashSet<>(channelsNumbers));
        }

        return channelsNumbersByZonesNumbersUI;
    }

    /**
     * Duplicates are removed before sorting so each zone becomes exactly one key.
     */
    private ArrayList<Integer> getSortedZonesNumbers(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers) {
        // список НЕ дублируемых номеров всех зон, созданных на контроллера
        LinkedHashSet<Integer> zonesNumbersUnique = new LinkedHashSet<>(zonesNumbersByChannelsNumbers.values());
        // сортированный список номеров зон
        ArrayList<Integer> zonesNumbersUniqueSorted = new ArrayList<>(zonesNumbersUnique);
        Collections.sort(zonesNumbersUniqueSorted);

        return zonesNumbersUniqueSorted;
    }

    // номера всех каналов, имеющих заданный номер зоны
    private ArrayList<Integer> getSortedChannelsNumbersOfZone(LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers, int zoneNumber) {
        // Scans every channel once per zone. The null check must come first because the comparison
        // unboxes zoneValue; it then compares int values, not Integer identity.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for(Integer channelsNumber : zonesNumbersByChannelsNumbers.keySet()) {
            Integer zoneValue = zonesNumbersByChannelsNumbers.get(channelsNumber);
            if ((zoneValue != null) && (zoneValue == zoneNumber)) {

                channelsNumbers.add(channelsNumber);
            }
        }
        ArrayList<Integer> channelsNumbersSorted = new ArrayList<>(channelsNumbers);
        Collections.sort(channelsNumbersSorted);

        return channelsNumbersSorted;
    }

    // получение зон датчиков из параметров
    private LinkedHashMap<Integer, Integer> getZonesNumbersByChannelsNumbers(Collection<ControllersParameter> controllerParametersModel) {
        // Parameters missing from the collection are skipped, so their four channels get no entry
        // at all rather than zone 0. The channel ranges of different parameters do not overlap, so
        // putAll never replaces an earlier entry.
        LinkedHashMap<Integer, Integer> zonesByChannelsNumbers = new LinkedHashMap<>();

        LinkedHashSet<ControllersParameter> controllersParametersOfZones = getParamsOfZones(controllerParametersModel);

        for(ControllersParameter paramOfZone : controllersParametersOfZones) {
            LinkedHashMap<Integer, Integer> paramZonesByChannelsNumbers = getZonesNumbersByChannelsNumbersOfParam(paramOfZone);
            zonesByChannelsNumbers.putAll(paramZonesByChannelsNumbers);
        }

        return zonesByChannelsNumbers;
    }

    // пара "номер канала, номер зоны" для которых описана в параметре
    private LinkedHashMap<Integer, Integer> getZonesNumbersByChannelsNumbersOfParam(ControllersParameter paramOfZone) {
        // Pairs the i-th channel of the parameter with the i-th 4-bit field of its value, i from 0
        // to 3; both lists hold four entries.
        if (paramOfZone == null) {

            return new LinkedHashMap<>();
        }

        ArrayList<Integer> zonesNumbers = getZonesNumbersFromParamValue(paramOfZone.getValue());
        if (zonesNumbers == null) {

            zonesNumbers = new ArrayList<>();
        }
        // список ссылок на каналы, из которых берутся значения зон
        ArrayList<Integer> channelsNumbersOfParam = new ArrayList<>(getChannelsNumbersOfParamOfZonesByParamNumber(paramOfZone.getNumber()));

        LinkedHashMap<Integer, Integer> zonesNumbersByChannelsNumbers = new LinkedHashMap<>();

        for(int i=0; i < channelsNumbersOfParam.size(); i++) {
            Integer canalNumber = channelsNumbersOfParam.get(i);

            if (i < zonesNumbers.size()) {
                Integer zoneNumber = zonesNumbers.get(i);
                if ((canalNumber != null) && (zoneNumber != null)) {

                    zonesNumbersByChannelsNumbers.put(canalNumber, zoneNumber);
                }
            }
        }

        return zonesNumbersByChannelsNumbers;
    }

    // список номеров зон для к каждому из 4-х каналов, управлемых конкретным параметром
    private ArrayList<Integer> getZonesNumbersFromParamValue(int valueOfParam) {

        // Always four entries, fragment 0 first.
        ArrayList<Integer> zonesNumbers = new ArrayList<>();
        for(int i = 0; i < COUNT_CHANNELS_PER_PARAMETER_OF_ZONES; i++) {
            zonesNumbers.add(getZoneNumberFromParamValue(valueOfParam, i));
        }

        return zonesNumbers;
    }

    // номеро зоны, хранящийся в заданном фрагменте значения заданного параметра
    // номер фрагмента - индекс канала в параметре, от 0 до 3
    private int getZoneNumberFromParamValue(int valueOfParam, int fragmentNumber) {
        // Fragment i is the 4-bit field from bit 4*i to bit 4*i+3, so fragment 2 reads bits 8..11.
        // A field value not below mMaxCountZones is read as 0, the same as a missing zone: with 8
        // zones, a stored 9 reads as 0.
        final byte GAP_BITS = (byte) (COUNT_BIT_FOR_ZONE * fragmentNumber);

        int zoneNumber = HexHelper.getBitsAsInteger(valueOfParam, (byte) (GAP_BITS + COUNT_BIT_FOR_ZONE - 1), GAP_BITS);

        // если номер зоны не корректен
        if (!isZoneNumberCorrect(zoneNumber)) {

            return 0;
        }

        return zoneNumber;
    }

    // список параметров, которыми кодируются зоны для каналов датчиков
    private LinkedHashSet<ControllersParameter> getParamsOfZones(Collection<ControllersParameter> controllerParametersModel) {
        // список параметров, которыми кодируются зоны для каналов датчиков
        LinkedHashSet<ControllersParameter> controllersParametersOfZones = new LinkedHashSet<>();
        // Parameters are looked up by number, not by position in the collection; a null lookup
        // result is skipped.
        for(int indexOfParam = mNumberOfFirstParamOfZonesSensors;
            indexOfParam < (mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors);
            indexOfParam++) {

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(indexOfParam, controllerParametersModel);
            if (param != null) {
                controllersParametersOfZones.add(param);
            }
        }

        return controllersParametersOfZones;
    }

    /**
     * Valid zones are 0 to mMaxCountZones - 1; a 4-bit field holds at most 15 in any case.
     */
    private boolean isZoneNumberCorrect(int zoneNumber) {
        // TODO разработать методику проверки корректности номера зоны после уточнения о возможном числе зон в Фазе
        return (zoneNumber >= 0) && (zoneNumber < mMaxCountZones);
    }

    // значения параметров зон по номерам параметров, собранные из номеров зон каналов
    public LinkedHashMap<Integer, Integer> getParamsValuesByNumbersOfZones(Map<Integer, Integer> zonesNumbersByChannelsNumbers) {
        // Every zone parameter gets a value, even when the map names none of its channels; such a
        // parameter gets 0, equal to PARAM_VALUE_ZONES_ABSENT.
        LinkedHashMap<Integer, Integer> paramsValuesByParamsNumbers = new LinkedHashMap<>();

        for (int numberOfParam = mNumberOfFirstParamOfZonesSensors;
             numberOfParam < (mNumberOfFirstParamOfZonesSensors + mCountOfParamsOfZonesSensors);
             numberOfParam++) {

            int paramValue = createValueOfParamOfZones(numberOfParam, zonesNumbersByChannelsNumbers);
            paramsValuesByParamsNumbers.put(numberOfParam, paramValue);
        }

        return paramsValuesByParamsNumbers;
    }

    // значение параметра, в котором закодированы зоны его каналов
    private int createValueOfParamOfZones(int numberOfParam, Map<Integer, Integer> zonesNumbersByChannelsNumbers) {
        // Starts from 0 rather than the stored value, so a channel absent from the map ends up
        // with zone bits 0 (BITS_VALUE_ZONE_ABSENT).
        int paramValue = 0;

        for (Integer channelNumber : getChannelsNumbersOfParamOfZonesByParamNumber(numberOfParam)) {
            if (channelNumber == null) {
                continue;
            }

            Integer zoneNumber = zonesNumbersByChannelsNumbers.get(channelNumber);
            if (zoneNumber == null) {
                continue;
            }

            paramValue = addBitsOfZoneToParamValue(channelNumber, zoneNumber, paramValue);
        }

        return paramValue;
    }

    // номера каналов, зоны которых описаны в параметре с заданным номером
    private LinkedHashSet<Integer> getChannelsNumbersOfParamOfZonesByParamNumber(int numberOfParam) {
        return getChannelsNumbersOfParamOfZonesByParamIndex(getIndexOfParamOfZonesByParamNumber(numberOfParam));
    }

    // номера каналов, зоны которых описаны в параметре с заданным индексом
    private LinkedHashSet<Integer> getChannelsNumbersOfParamOfZonesByParamIndex(int indexOfParam) {
        // Four consecutive channels starting at the first sensor channel plus index*4; e.g.
        // first 100 and index 2 give 108..111.
        int numberOfFirstChannel = getNumberOfFirstChannelOfParamOfZonesByParamIndex(indexOfParam);
        int numberOfLastChannel = numberOfFirstChannel + COUNT_CHANNELS_PER_PARAMETER_OF_ZONES - 1;

        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for (int numberOfChannel = numberOfFirstChannel; numberOfChannel <= numberOfLastChannel; numberOfChannel++) {
            channelsNumbers.add(numberOfChannel);
        }

        return channelsNumbers;
    }

    private int getNumberOfFirstChannelOfParamOfZonesByParamIndex(int indexOfParam) {
        return mNumberOfFirstChannelOfSensors + indexOfParam * COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
    }

    /**
     * E.g. first zone parameter 50 and parameter 52 give index 2.
     */
    private int getIndexOfParamOfZonesByParamNumber(int numberOfParam) {
        return numberOfParam - mNumberOfFirstParamOfZonesSensors;
    }

    // END: методы получения информации о составе данных

    // MARK: - методы преобразования UI <-> model представления данных - изменения
    // MARK: -- изменения зон

    /**
     * записывает номер зоны заданного канала в параметр, в котором хранится зона этого канала
     */
    public void setZoneOfChannel(
            int channelNumber, int zoneNumber, Collection<ControllersParameter> controllerParams) {
        // параметр, в значении которого описана зона данного датчика
        ControllersParameter paramOfZone = getParamOfZoneByChannelNumber(channelNumber, controllerParams);
        // No parameter for this channel means no change and no error.
        if (paramOfZone == null) {

            return;
        }

        // Starts from the current parameter value, so the zones of the other three channels in
        // this parameter are passed through to setBits. The zone number is not checked against
        // mMaxCountZones here.
        int paramValue = addBitsOfZoneToParamValue(channelNumber, zoneNumber, paramOfZone.getValue());

        // Writes into the parameter object held in the caller's collection; nothing is returned.
        paramOfZone.setValue(paramValue);
    }

    /**
     * @return параметр, в значении которого описана зона данного канала
     */
    private ControllersParameter getParamOfZoneByChannelNumber(int channelNumber,
                                                               Collection<ControllersParameter> controllersParameters) {
        // индекс параметра, в значении которого описана зона данного датчика
        int paramNumberOfSensorToZone = getNumberOfParamOfZoneByChannelNumber(channelNumber);

        return ControllersParametersHelper.getParamByNumber(paramNumberOfSensorToZone, controllersParameters);
    }

    /**
     * номер параметра, в значении которого описана зона для заданного датчика
     */
    private int getNumberOfParamOfZoneByChannelNumber(int channelNumber) {
        // индекс канала, в котором описывается состояние датчика (сработал / не сработал, стоит на охране / снялся с охраны) - совпадает с UI-индексом датчика
        int index = getChannelIndexByChannelNumber(channelNumber);

        // Four channels per parameter; e.g. first sensor channel 100 and first zone parameter 50:
        // channel 106 gives index 6 and parameter 51.
        return mNumberOfFirstParamOfZonesSensors +
                (index / COUNT_CHANNELS_PER_PARAMETER_OF_ZONES);
    }

    // индекс канала, в котором описывается состояние датчика (сработал / не сработал, стоит на охране / снялся с охраны) - совпадает с UI-индексом датчика
    private int getChannelIndexByChannelNumber(int channelNumber) {
        // Counted from mNumberOfFirstChannelOfSensors, so the first sensor channel has index 0.
        return channelNumber - mNumberOfFirstChannelOfSensors;
    }

    // добавить номер зоны в значение параметра
    private int addBitsOfZoneToParamValue(int channelNumber, int valueZoneNumber, int paramValue) {

        // E.g. channel 106 with first sensor channel 100 gives slot 2 and start bit 8, with a
        // width of 4 bits.
        int startBit = getIndexStartBitByChannelNumber(channelNumber);

        int paramValueChanged = HexHelper.setBits(
                        paramValue,
                        startBit,
                        COUNT_BIT_FOR_ZONE,
                        valueZoneNumber);

        return paramValueChanged;
    }

    // индекс стартового бита, хранящего номер зоны в значении параметра при заданном индексе канала
    private int getIndexStartBitByChannelNumber(int channelNumber) {
        // индекс канала, в котором описывается состояние датчика (сработал / не сработал, стоит на охране / снялся с охраны) - совпадает с UI-индексом датчика
        int index = getChannelIndexByChannelNumber(channelNumber);
        // индекс бита, в котором хранится значение номера зоны для датчика в значении параметра-контейнера зон
        int indexStartBit = getIndexOfZoneInParamValue(index) * COUNT_BIT_FOR_ZONE;

        // Slot within the parameter times 4 bits: slot 0 starts at bit 0, slot 3 at bit 12.
        return indexStartBit;
    }

    // индекс зоны в значении параметра (каналы предыдущих параметров надо исключить из индекса канала, чтобы получить порядковый номер зоны в значении параметра)
    private int getIndexOfZoneInParamValue(int index) {
        // Index modulo 4 for non-negative indexes: 6 gives 2, 4 gives 0.
        return index - (index / COUNT_CHANNELS_PER_PARAMETER_OF_ZONES) * COUNT_CHANNELS_PER_PARAMETER_OF_ZONES;
    }

    // END: методы преобразования UI <-> model представления данных - изменения

}
