/*
 * Translates a controller's packed mode parameter into sensor-aware meaning for the UI, and
 * translates user input back. The low byte of that value holds a sensor type in its high four bits
 * and an internal mode code in its low four bits. Helpers split the byte apart, map an internal
 * code plus a sensor type to one of the user-facing visual modes, and map a visual mode plus a
 * sensor type back to an internal code. Fixed sets of sensor types, one per measurement and
 * channel, drive nearly every decision: mode title lists, units, default channel names, channel
 * counts and energy-monitor compatibility. Values cross between model integers and UI strings
 * through ChannelsHelper, with one factor per measurement, and user-facing text comes from
 * resources through AppCore.
 */
package com.mivolin.core_1msmartphone.model.sensors;

import android.widget.ArrayAdapter;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Every member is static: constants, lookup sets built on demand, and mapping functions. No method
 * keeps state between calls, so callers may use any method in any order.
 */
public class ModeSensorHelper {
    // Свойства
        // Значения

            // Стандартные ед.изм. математической модели!
            // Параметры показателей: Значение устройства, максимальное допустимое значение для отображения, минимальное.
            public static final int DEFAULT_VALUE_COMFORT = 220;
                /**
                 * Defaults are in model units. At the temperature factor of 10, the comfort value
                 * 220 corresponds to 22.0 on screen.
                 */
                public static final int DEFAULT_VALUE_COMFORT_TEMPERATURE = DEFAULT_VALUE_COMFORT;
                /**
                 * At factor 10, humidity 500 corresponds to 50.0. Pressure 10133 divided by
                 * 13.332237 is about 760.0, which is PRESSURE_STANDARD_MODEL rounded up.
                 * Luminosity, CO2 and dust use factor 1, so the UI shows the same numbers.
                 */
                public static final int DEFAULT_VALUE_COMFORT_HUMIDITY = 500;
                public static final int DEFAULT_VALUE_COMFORT_PRESSURE = 10133;
                public static final int DEFAULT_VALUE_COMFORT_LUMINOSITY = 500;
                public static final int DEFAULT_VALUE_COMFORT_CO2 = 900;
                public static final int DEFAULT_VALUE_COMFORT_DUST_AQI = 50;

                /**
                 * Display maxima in model units. Temperature 1000 and humidity 1000 both
                 * correspond to 100.0 at factor 10, and pressure 10800 divided by 13.332237 is
                 * about 810.1.
                 */
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_TEMPERATURE = 1000;
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_HUMIDITY = 1000;
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_PRESSURE = 10800;
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_LUMINOSITY = 10000;
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_CO2 = 2000;
                public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_DUST_AQI = 500;

                /**
                 * Display minima. Only pressure has a non-zero floor: 9000 divided by 13.332237 is
                 * about 675.1, so the default pressure display range is roughly 675 to 810.
                 */
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_TEMPERATURE = 0;
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_HUMIDITY = 0;
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_PRESSURE = 9000;
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_LUMINOSITY = 0;
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_CO2 = 0;
                public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_DUST_AQI = 0;

            /**
             * The general deviation of 20 is in model units, so at the temperature factor of 10 it
             * is 2.0 degrees on each side of the comfort value.
             */
            public static final int DEFAULT_VALUE_DEVIATION = 20;
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_TEMPERATURE = DEFAULT_VALUE_DEVIATION;
                /**
                 * Positive deviations per measurement. Humidity 50 is 5.0, pressure 67 is about
                 * 5.03 (67 / 13.332237), and luminosity, CO2 and dust AQI keep their raw numbers
                 * because their factor is 1.
                 */
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_HUMIDITY = 50;
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_PRESSURE = 67;
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_LUMINOSITY = 100;
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_CO2 = 100;
                public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_DUST_AQI = 10;

                /**
                 * Negative deviations mirror the positive ones, so each default band is symmetric.
                 * For temperature, 220 ± 20 gives 200 to 240 in the model, which is 20.0 to 24.0
                 * on screen.
                 */
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_TEMPERATURE = DEFAULT_VALUE_DEVIATION;
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_HUMIDITY = 50;
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_PRESSURE = 67;
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_LUMINOSITY = 100;
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_CO2 = 100;
                public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_DUST_AQI = 10;

        public static final int DEFAULT_VALUE_STATE = 240;

        public static final int DEFAULT_VALUE_DELAY_ON = 0;
        public static final int DEFAULT_VALUE_DELAY_OFF = 0;

        public static final int DEFAULT_VALUE_INIT_VALUE = 0;

        public static final int DEFAULT_VALUE_MIN_VALUE = 0;
        public static final int DEFAULT_VALUE_MAX_VALUE = 1000;

        // Типы датчиков контроллера
        public static final byte SENSOR_DHT11             = 0;
        /**
         * Sensor type codes. Every code, 0 to 10 and 0x0F, fits in four bits, which matches the
         * high nibble that getSensorTypeByValueOfModeParam extracts. Values 11 to 14 can also
         * appear in that nibble; they fall to the default branches, for example the undefined
         * title.
         */
        public static final byte SENSOR_AM2301_DHT21      = 1;
        public static final byte SENSOR_AM2302_DHT22      = 2;
        public static final byte SENSOR_DS18              = 3;
        public static final byte SENSOR_SHT21            = 4;
        public static final byte SENSOR_SONOFF_SI7021     = 5;
        public static final byte SENSOR_BMP180_280        = 6;
        public static final byte SENSOR_BH1750            = 7;
        public static final byte SENSOR_BME280            = 8;
        public static final byte SENSOR_MHZ19             = 9;
        public static final byte SENSOR_DSM501            = 10;
        /**
         * The all-ones nibble means no sensor. getFirstSensorTypeOfVisualMode also returns it when
         * nothing matches, and the unit, value and presence helpers test for it first.
         */
        public static final byte SENSOR_ABSENT            = 0x0F; // 1111

        // Названия типов датчиков контроллера для пользователя
        public static final String SENSOR_ABSENT_TITLE = AppCore.getContext().getString(R.string.without_sensor);
        /**
         * Resolved once, when the class is initialized, so AppCore must already supply a context
         * by then. Because the fields are static final, these titles keep the language that was
         * active at that moment.
         */
        public static final String SENSOR_DHT11_TITLE = AppCore.getContext().getString(R.string.sensor_dht11);
        public static final String SENSOR_AM2301_DHT21_TITLE = AppCore.getContext().getString(R.string.sensor_am2301_dht21);
        public static final String SENSOR_AM2302_DHT22_TITLE = AppCore.getContext().getString(R.string.sensor_am2302_dht22);
        public static final String SENSOR_DS18_TITLE = AppCore.getContext().getString(R.string.sensor_ds18);
        public static final String SENSOR_SHT21_TITLE = AppCore.getContext().getString(R.string.sensor_sht21_si7021);
        public static final String SENSOR_SONOFF_SI7021_TITLE = AppCore.getContext().getString(R.string.sensor_sonoff_si7021);
        public static final String SENSOR_BMP180_280_TITLE = AppCore.getContext().getString(R.string.sensor_bmp180_280);
        public static final String SENSOR_BME280_TITLE = AppCore.getContext().getString(R.string.sensor_bme280);
        public static final String SENSOR_BH1750_TITLE = AppCore.getContext().getString(R.string.sensor_bh1750);
        public static final String SENSOR_MHZ19_TITLE = AppCore.getContext().getString(R.string.sensor_mhz19);
        public static final String SENSOR_DSM501_TITLE = AppCore.getContext().getString(R.string.sensor_dsm501);

        // Режимы поиска (визуальные режимы)
        public static final int MODE_VISUAL_WARM                    = 0;
        /**
         * Visual mode codes are indexes of what the user picks. They are a separate code space
         * from the internal modes below: MODE_VISUAL_ADC and MODE_WET_THIRD_SENSOR both equal 10,
         * so a caller must know which space a value belongs to.
         */
        public static final int MODE_VISUAL_COLD                    = 1;
        public static final int MODE_VISUAL_WET                        = 2;
        public static final int MODE_VISUAL_DRY                        = 3;
        public static final int MODE_VISUAL_HIGH_PRESSURE            = 4;
        public static final int MODE_VISUAL_LOW_PRESSURE            = 5;
        public static final int MODE_VISUAL_LIGHT                    = 6;
        public static final int MODE_VISUAL_DARK                    = 7;
        public static final int MODE_VISUAL_CO2                        = 8;
        public static final int MODE_VISUAL_DUST                    = 9;
        public static final int MODE_VISUAL_ADC                        = 10;

        // Внутренние режимы (реальные режимы контроллера)
        public static final int MODE_WET_THIRD_SENSOR            = 10;
        /**
         * Internal codes 10 to 15 are what the controller stores in the low nibble. Each of codes
         * 12 to 15 serves several visual modes, and the sensor type tells them apart. For example,
         * 12 means warm for a first-channel temperature sensor and light for BH1750.
         */
        public static final int MODE_DRY_THIRD_SENSOR            = 11;
        public static final int MODE_WARM_LIGHT                    = 12;
        public static final int MODE_COLD_DARK_CO2_DUST            = 13;
        public static final int MODE_WET_HIGH_PRESSURE_WARM        = 14;
        public static final int MODE_DRY_LOW_PRESSURE_COLD        = 15;

        // Названия режимов поиска для пользователя
        private static final String TITLE_WARM                            = AppCore.getContext().getString(R.string.mode_warm);
        /**
         * These titles are both displayed and used as keys. getVisualModeByModeTitle and
         * getNumberOfVisualModeByModeTitle match them with equals, so the mapping depends on the
         * localized strings differing from one another.
         */
        private static final String TITLE_COLD                            = AppCore.getContext().getString(R.string.mode_cold);
        private static final String TITLE_WET                            = AppCore.getContext().getString(R.string.mode_wet);
        private static final String TITLE_DRY                            = AppCore.getContext().getString(R.string.mode_dry);
        private static final String TITLE_HIGH_PRESSURE                    = AppCore.getContext().getString(R.string.mode_high_pressure);
        private static final String TITLE_LOW_PRESSURE                    = AppCore.getContext().getString(R.string.mode_low_pressure);
        private static final String TITLE_LIGHT                            = AppCore.getContext().getString(R.string.mode_light);
        private static final String TITLE_DARK                            = AppCore.getContext().getString(R.string.mode_dark);
        private static final String TITLE_CO2                            = AppCore.getContext().getString(R.string.mode_co2);
        private static final String TITLE_DUST                            = AppCore.getContext().getString(R.string.mode_dust);

        // Обозначения измерений
        public static final String MEA_TEMPERATURE                = AppCore.getContext().getString(R.string.mea_temperature);
        /**
         * MEA_PRESSURE_SHORT is used for second-channel readings in getMeaByChannelIndex.
         * MEA_PRESSURE is used for the comfort value and the third channel.
         */
        public static final String MEA_HUMIDITY                    = AppCore.getContext().getString(R.string.mea_humidity);
        public static final String MEA_PRESSURE                    = AppCore.getContext().getString(R.string.mea_pressure);
        public static final String MEA_PRESSURE_SHORT            = AppCore.getContext().getString(R.string.mea_pressure_short);
        public static final String MEA_LUMINOSITY                = AppCore.getContext().getString(R.string.mea_luminosity);
        public static final String MEA_CO2                        = AppCore.getContext().getString(R.string.mea_co2);
        public static final String MEA_DUST_AQI                    = ""; // Без обозначения: оно указано в названии канала
        public static final String MEA_DUST                        = AppCore.getContext().getString(R.string.mea_dust);
        public static final String MEA_ADC                        = AppCore.getContext().getString(R.string.mea_adc);

        // Коэффициенты пересчёта между числовыми значениями мат.модели и значениями для UI
        private static final float FACTOR_TEMPERATURE_MODEL_UI            = 10;
        /**
         * Each factor is the number of model units per UI unit. Humidity 1000 matches 100.0%, as
         * the MAX_VALUE_HUMIDITY comment states. For pressure, the two standard-pressure constants
         * agree with the factor: 10132.5 / 13.332237 ≈ 760.0.
         */
        private static final float FACTOR_HUMIDITY_MODEL_UI                = 10;
        private static final float FACTOR_PRESSURE_MODEL_UI                = 13.332237f;
        private static final float FACTOR_LUMINOSITY_MODEL_UI            = 1;
        private static final float FACTOR_CO2_MODEL_UI                    = 1;
        private static final float FACTOR_DUST_MODEL_UI                    = 1;
        private static final float FACTOR_DUST_AQI_MODEL_UI                = 1;

        // Нормальное атмосферное давление в математической модели
        private static final float PRESSURE_STANDARD_MODEL        = 10132.5f;
        // Нормальное атмосферное давление для отображения (мм рт. ст.)
        private static final float PRESSURE_STANDARD_UI            = 760f;

        // Допустимые пределы Значения Устройства температуры в мат.модели
        // и пределы Отклонений от него
        private static final int MIN_VALUE_TEMPERATURE = -2730;
        /**
         * Temperature bounds in model units: -2730 to 10000 corresponds to -273.0 to 1000.0.
         * Deviation bounds of 0 to 250 correspond to 0 to 25.0. isValueCorrect and
         * isCorrectValueOfTemperatureDeviation compare converted input against these numbers.
         */
        private static final int MAX_VALUE_TEMPERATURE = 10000;
        private static final int MAX_DEVIATION_VALUE_TEMPERATURE = 250;
        private static final int MIN_DEVIATION_VALUE_TEMPERATURE = 0;

        // Пределы влажности
        private static final int MIN_VALUE_HUMIDITY = 0;
        /**
         * Humidity is limited to 0 to 1000 model units, which is 0.0 to 100.0 on screen.
         */
        private static final int MAX_VALUE_HUMIDITY = 1000; // Предельно допустимое значение для пользователя 100.0%.

        // Пределы давления
        private static final int MIN_VALUE_PRESSURE = 0;
        /**
         * The pressure ceiling of 100000 model units is about 7500.6 in UI units after dividing by
         * 13.332237.
         */
        private static final int MAX_VALUE_PRESSURE = 100000;

        // Датчик отсутствует
        public static final int VALUE_SENSOR_ABSENT = -10000;
        /**
         * The sentinel -10000 lies below every temperature bound, so it cannot collide with a
         * value accepted by isValueCorrect. Each convert*ForUi method tests for it before
         * converting and returns this text instead of a number.
         */
        public static final String VALUE_SENSOR_ABSENT_STR = AppCore.getContext().getString(R.string.sensor_absent_value);

        // Номера параметров режима
        // Задержка включения
        public static final int PARAM_NUMB_DELAY_ON            = 2;
        // Задержка выключения
        public static final int PARAM_NUMB_DELAY_OFF            = 3;
        // Начальное значение
        public static final int PARAM_NUMB_INIT_VALUE            = 4;

        // Уровни Отклонений от Значения Устройства (плюс и минус)
        public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS        = 5;
        /**
         * Of these parameter numbers, only PARAM_NUMB_LEVEL_COMFORT gets a unit from getParamMea.
         * The delays, the initial value and both deviation levels get an empty string.
         */
        public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS        = 6;
        // Значение Устройства
        public static final int PARAM_NUMB_LEVEL_COMFORT                = 7;

    // Методы
        // Название типа датчика по его коду
        public static String getSensorTitleBySensorType(byte sensorType){
            // Codes 11 to 14, or any negative byte, reach the default branch. That branch reads
            // the undefined title from resources on each call rather than caching it.
            switch (sensorType){
                case SENSOR_DHT11:
                    return SENSOR_DHT11_TITLE;

                case SENSOR_AM2301_DHT21:
                    return SENSOR_AM2301_DHT21_TITLE;

                case SENSOR_AM2302_DHT22:
                    return SENSOR_AM2302_DHT22_TITLE;

                case SENSOR_DS18:
                    return SENSOR_DS18_TITLE;

                case SENSOR_SHT21:
                    return SENSOR_SHT21_TITLE;

                case SENSOR_SONOFF_SI7021:
                    return SENSOR_SONOFF_SI7021_TITLE;

                case SENSOR_BMP180_280:
                    return SENSOR_BMP180_280_TITLE;

                case SENSOR_BH1750:
                    return SENSOR_BH1750_TITLE;

                case SENSOR_BME280:
                    return SENSOR_BME280_TITLE;

                case SENSOR_MHZ19:
                    return SENSOR_MHZ19_TITLE;

                case SENSOR_DSM501:
                    return SENSOR_DSM501_TITLE;

                case SENSOR_ABSENT:
                    return SENSOR_ABSENT_TITLE;

                default:
                    return AppCore.getContext().getString(R.string.undefined);
            }
        }

        // Получить код визуального режима контроллера, отображаемый пользователю
        public static int getVisualModeByParamValue(int modeParamValue) {
            // Получить код внутреннего режима
            int mode = getModeCodeFromModeByte(ControllersParametersHelper.getModeByte(modeParamValue));

            // Получить тип датчика (из старших 4-ёх бит)
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            // Получить код визуального режима
            return getVisualModeByCode(mode, sensorType);
        }

        // Получить номер визуального режима в списке режимов, доступных для датчиков устройства
        public static int getModeNumberFromModeParamValue(int modeParamValue, Collection<Byte> sensorTypesOfAllSensorsOfDevice) {
            // Получить код внутреннего режима
            int mode = getModeCodeFromModeByte(ControllersParametersHelper.getModeByte(modeParamValue));

            // Получить тип датчика (из старших 4-ёх бит)
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            // Получить номер визуального режима
            return getNumberOfVisualModeByCode(mode, sensorType, sensorTypesOfAllSensorsOfDevice);
        }

        // Получить код внутреннего режима из байта режима (визуальный режим может отличаться от внутреннего,
        // поэтому требует отдельной проверки по типу датчика)
        private static int getModeCodeFromModeByte(byte mode){
            // Both getVisualModeByParamValue and getModeNumberFromModeParamValue first narrow the
            // full parameter with ControllersParametersHelper.getModeByte and then extract the
            // code here. getMeaComfort instead passes its byte argument straight to this method.
            return ControllersParametersHelper.getModeBits(mode);
        }

        // получить множество типов датчиков, способных отдавать значение Температуры в любом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_AnySensorIndex(){
            // The union keeps insertion order: the eight first-channel types, then MHZ19. Each
            // call builds fresh sets, so a caller may change a returned set without affecting
            // later calls.
            LinkedHashSet<Byte> tempSensorsSet = new LinkedHashSet<>(getSensorsTypesOfTemperature_FirstSensorIndex());
            tempSensorsSet.addAll(getSensorsTypesOfTemperature_SecondSensorIndex());
            return tempSensorsSet;
        }
        // получить множество типов датчиков, отдающих Температуру в 1-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_FirstSensorIndex(){
            // Types whose channel 1 carries temperature. BH1750, MHZ19 and DSM501 are left out
            // because their first channel holds luminosity, CO2 or dust AQI.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            sensors.add(SENSOR_DHT11);
            sensors.add(SENSOR_AM2301_DHT21);
            sensors.add(SENSOR_AM2302_DHT22);
            sensors.add(SENSOR_DS18);
            sensors.add(SENSOR_SHT21);
            sensors.add(SENSOR_SONOFF_SI7021);
            sensors.add(SENSOR_BMP180_280);
            sensors.add(SENSOR_BME280);

            return sensors;
        }

        // получить множество типов датчиков, отдающих Температуру во 2-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_SecondSensorIndex(){
            // MHZ19 reports temperature on channel 2 because its channel 1 is CO2;
            // getMeaByChannelIndex returns MEA_CO2 there and MEA_TEMPERATURE on channel 2.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            sensors.add(SENSOR_MHZ19);

            return sensors;
        }

        // получить множество типов датчиков, способных отдавать значение Влажности в любом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_AnySensorIndex(){
            // The first-channel humidity set is empty, so this union is the five second-channel
            // types followed by BME280.
            LinkedHashSet<Byte> tempSensorsSet = new LinkedHashSet<>(getSensorsTypesOfHumidity_FirstSensorIndex());
            tempSensorsSet.addAll(getSensorsTypesOfHumidity_SecondSensorIndex());
            tempSensorsSet.addAll(getSensorsTypesOfHumidity_ThirdSensorIndex());
            return tempSensorsSet;
        }

        // получить множество типов датчиков, отдающих Влажность в 1-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_FirstSensorIndex(){
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            // Таких датчиков нет
            return sensors;
        }

        // получить множество типов датчиков, отдающих Влажность во 2-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_SecondSensorIndex(){
            // Two-channel humidity sensors: temperature on channel 1, humidity on channel 2.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            sensors.add(SENSOR_DHT11);
            sensors.add(SENSOR_AM2301_DHT21);
            sensors.add(SENSOR_AM2302_DHT22);
            sensors.add(SENSOR_SHT21);
            sensors.add(SENSOR_SONOFF_SI7021);

            return sensors;
        }

        // получить множество типов датчиков, отдающих Влажность в 3-ем канале
        private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_ThirdSensorIndex(){
            // BME280 carries humidity on channel 3 because its channel 2 holds pressure. This is
            // why getModeByVisualMode sends its wet and dry modes to the third-sensor codes.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            sensors.add(SENSOR_BME280);

            return sensors;
        }

        // получить множество типов датчиков, способных отдавать значение Давления в любом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfPressure_AnySensorIndex(){
            // The result is {BMP180_280, BME280}, because the first- and third-channel pressure
            // sets are empty.
            LinkedHashSet<Byte> tempSensorsSet = new LinkedHashSet<>(getSensorsTypesOfPressure_FirstSensorIndex());
            tempSensorsSet.addAll(getSensorsTypesOfPressure_SecondSensorIndex());
            tempSensorsSet.addAll(getSensorsTypesOfPressure_ThirdSensorIndex());
            return tempSensorsSet;
        }


        // получить множество типов датчиков, отдающих Давление в 1-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfPressure_FirstSensorIndex(){
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            // Таких датчиков нет
            return sensors;
        }


        // получить множество типов датчиков, отдающих Давление во 2-ом канале
        private static LinkedHashSet<Byte> getSensorsTypesOfPressure_SecondSensorIndex(){
            // Both pressure-capable types carry pressure on channel 2, after temperature on
            // channel 1.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            sensors.add(SENSOR_BMP180_280);
            sensors.add(SENSOR_BME280);

            return sensors;
        }

        // получить множество типов датчиков, отдающих Давление в 3-ем канале
        private static LinkedHashSet<Byte> getSensorsTypesOfPressure_ThirdSensorIndex(){
            // Таких датчиков нет
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();

            return sensors;
        }

        // получить множество типов датчиков Освещённости
        private static LinkedHashSet<Byte> getSensorsTypesOfLuminosity(){
            // Luminosity, CO2 and dust each have a single sensor type. Each call still returns a
            // new set, which getTypesOfSensorsWithSameTypes_* hands to callers.
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();
            sensors.add(SENSOR_BH1750);
            return sensors;
        }

        // получить множество типов датчиков CO2
        private static LinkedHashSet<Byte> getSensorsTypesOfCO2(){
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();
            sensors.add(SENSOR_MHZ19);
            return sensors;
        }

        // получить множество типов датчиков пыли
        private static LinkedHashSet<Byte> getSensorsTypesOfDust(){
            LinkedHashSet<Byte> sensors = new LinkedHashSet<>();
            sensors.add(SENSOR_DSM501);
            return sensors;
        }

        // Признак возможности типа датчика отдавать значение Температуры в любом канале
        public static boolean isSensorTypeOfTemperature_AnySensorIndex(byte sensorType) {
            // The byte argument is autoboxed to Byte, and contains compares with equals, so the
            // match is by value. A fresh set is built on every call.
            return getSensorsTypesOfTemperature_AnySensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Температуры в 1-ом канале
        public static boolean isSensorTypeOfTemperature_FirstSensorIndex(byte sensorType) {
            return getSensorsTypesOfTemperature_FirstSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Температуры во 2-ом канале
        public static boolean isSensorTypeOfTemperature_SecondSensorIndex(byte sensorType) {
            return getSensorsTypesOfTemperature_SecondSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Влажности в любом канале
        public static boolean isSensorTypeOfHumidity_AnyChannelIndex(byte sensorType) {
            return getSensorsTypesOfHumidity_AnySensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Влажности в 1-ом канале
        public static boolean isSensorTypeOfHumidity_FirstChannelIndex(byte sensorType) {
            return getSensorsTypesOfHumidity_FirstSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Влажности во 2-ом канале
        public static boolean isSensorTypeOfHumidity_SecondChannelIndex(byte sensorType) {
            return getSensorsTypesOfHumidity_SecondSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Влажности в 3-ем канале
        public static boolean isSensorTypeOfHumidity_ThirdChannelIndex(byte sensorType) {
            return getSensorsTypesOfHumidity_ThirdSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Давления в любом канале
        public static boolean isSensorTypeOfPressure_AnyChannelIndex(byte sensorType) {
            return getSensorsTypesOfPressure_AnySensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Давления в 1-ом канале
        public static boolean isSensorTypeOfPressure_FirstChannelIndex(byte sensorType) {
            return getSensorsTypesOfPressure_FirstSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Давления во 2-ом канале
        public static boolean isSensorTypeOfPressure_SecondChannelIndex(byte sensorType) {
            return getSensorsTypesOfPressure_SecondSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Давления в 3-ем канале
        public static boolean isSensorTypeOfPressure_ThirdChannelIndex(byte sensorType) {
            return getSensorsTypesOfPressure_ThirdSensorIndex().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение Освещенности
        public static boolean isSensorTypeOfLuminosity(byte sensorType) {
            return getSensorsTypesOfLuminosity().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение CO2
        public static boolean isSensorTypeOfCO2(byte sensorType) {
            return getSensorsTypesOfCO2().contains(sensorType);
        }

        // Признак возможности типа датчика отдавать значение пыли
        public static boolean isSensorTypeOfDust(byte sensorType) {
            return getSensorsTypesOfDust().contains(sensorType);
        }

        // Проверка того, может ли тип датчика поддержать конкретный визуальный режим поиска, который установлен пользователем
        public static boolean isSensorTypeCorrespondVisualMode(byte sensorType, int visualMode){
            // Warm and cold accept a temperature sensor on either of the first two channels. Wet
            // and dry accept humidity on any channel. Pressure checks only the first and second
            // pressure sets. MODE_VISUAL_ADC and unknown codes return false, which excludes every
            // sensor in getTitlesOfSensorsByVisualMode.
            switch (visualMode){
                case MODE_VISUAL_WARM:
                case MODE_VISUAL_COLD:
                    return (isSensorTypeOfTemperature_FirstSensorIndex(sensorType) || isSensorTypeOfTemperature_SecondSensorIndex(sensorType));

                case MODE_VISUAL_WET:
                case MODE_VISUAL_DRY:
                    return (isSensorTypeOfHumidity_FirstChannelIndex(sensorType) || isSensorTypeOfHumidity_SecondChannelIndex(sensorType) || isSensorTypeOfHumidity_ThirdChannelIndex(sensorType));

                case MODE_VISUAL_HIGH_PRESSURE:
                case MODE_VISUAL_LOW_PRESSURE:
                    return (isSensorTypeOfPressure_FirstChannelIndex(sensorType) || isSensorTypeOfPressure_SecondChannelIndex(sensorType));

                case MODE_VISUAL_LIGHT:
                case MODE_VISUAL_DARK:
                    return isSensorTypeOfLuminosity(sensorType);

                case MODE_VISUAL_CO2:
                    return isSensorTypeOfCO2(sensorType);

                case MODE_VISUAL_DUST:
                    return isSensorTypeOfDust(sensorType);

                default:
                    return false;
            }
        }

        // Получить названия режимов по набору типов датчиков, используемых в этих режимах.
        public static ArrayList<String> getTitlesOfModesBySensorsTypes(Collection<Byte> sensorsTypes){
            // Builds an ordered, deduplicated list whose indexes are the mode numbers used
            // elsewhere. For sensor types [DHT11, BH1750], the list is WARM, COLD, WET, DRY,
            // LIGHT, DARK, so LIGHT is number 4. Numbers therefore depend on the iteration order
            // of the collection.
            ArrayList<String> titles = new ArrayList<>();
            ArrayList<String> sensorTitles;
            // The collection must not be null and must hold no null element, because each Byte is
            // unboxed for getTitlesOfModesBySensorType.
            for(Byte sensorType : sensorsTypes){
                sensorTitles = getTitlesOfModesBySensorType(sensorType);
                for(String sensorTitle: sensorTitles){
                    // Linear containment keeps the first occurrence, so a title shared by two
                    // sensors stays where the earlier sensor put it.
                    if (!titles.contains(sensorTitle)){ // Если в списке ещё не было такого названия, то добавляем
                        titles.add(sensorTitle);
                    }
                }
            }
            return titles;
        }

        // Получить названия всех режимов по типу датчика
        private static ArrayList<String> getTitlesOfModesBySensorType(byte sensorType){
            // Titles are always added in the same order: warm, cold, wet, dry, high pressure, low
            // pressure, light, dark, CO2, dust. MHZ19 yields [WARM, COLD, CO2], BME280 yields the
            // six temperature, humidity and pressure titles, and an absent or unknown type yields
            // an empty list.
            ArrayList<String> sensorTitles = new ArrayList<>();

            if (isSensorTypeOfTemperature_AnySensorIndex(sensorType)){
                sensorTitles.add(TITLE_WARM);
                sensorTitles.add(TITLE_COLD);
            }

            if (isSensorTypeOfHumidity_AnyChannelIndex(sensorType)){
                sensorTitles.add(TITLE_WET);
                sensorTitles.add(TITLE_DRY);
            }

            if (isSensorTypeOfPressure_AnyChannelIndex(sensorType)){
                sensorTitles.add(TITLE_HIGH_PRESSURE);
                sensorTitles.add(TITLE_LOW_PRESSURE);
            }


            if (isSensorTypeOfLuminosity(sensorType)){
                sensorTitles.add(TITLE_LIGHT);
                sensorTitles.add(TITLE_DARK);
            }

            if (isSensorTypeOfCO2(sensorType)){
                sensorTitles.add(TITLE_CO2);
            }

            if (isSensorTypeOfDust(sensorType)){
                sensorTitles.add(TITLE_DUST);
            }

            return sensorTitles;
        }

        // Получить визуальный код режима по его номеру и по набору типов датчиков, по которым этот номер получен
        public static int getVisualModeCodeByNumber(int modeNumber, Collection<Byte> sensorsTypes) {
            ArrayList<String> modeTitles = getTitlesOfModesBySensorsTypes(sensorsTypes);

            // Covers negative numbers, numbers past the end and an empty title list. All of them
            // resolve to the warm mode instead of throwing.
            if (modeNumber < 0 || modeNumber >= modeTitles.size()){
                return MODE_VISUAL_WARM; // Пусть "Тепло" будет по умолчанию, если номер с ошибкой
            }

            return getVisualModeByModeTitle(modeTitles.get(modeNumber));
        }

        // Получить визуальный код режима по его названию
        private static int getVisualModeByModeTitle(String modeTitle){
            // Matching is by string equality against the current titles. A title that matches none
            // of them also ends in MODE_VISUAL_WARM.
            if (modeTitle.equals(TITLE_WARM)){
                return MODE_VISUAL_WARM;
            } else if (modeTitle.equals(TITLE_COLD)){
                return MODE_VISUAL_COLD;
            } else if (modeTitle.equals(TITLE_WET)){
                return MODE_VISUAL_WET;
            } else if (modeTitle.equals(TITLE_DRY)){
                return MODE_VISUAL_DRY;
            } else if (modeTitle.equals(TITLE_HIGH_PRESSURE)){
                return MODE_VISUAL_HIGH_PRESSURE;
            } else if (modeTitle.equals(TITLE_LOW_PRESSURE)){
                return MODE_VISUAL_LOW_PRESSURE;
            } else if (modeTitle.equals(TITLE_LIGHT)){
                return MODE_VISUAL_LIGHT;
            } else if (modeTitle.equals(TITLE_DARK)){
                return MODE_VISUAL_DARK;
            } else if (modeTitle.equals(TITLE_CO2)){
                return MODE_VISUAL_CO2;
            } else if (modeTitle.equals(TITLE_DUST)){
                return MODE_VISUAL_DUST;
            }

            return MODE_VISUAL_WARM;
        }

        // Получение реального режима по визуальному и по типу датчика
        public static int getModeByVisualMode(int visualMode, byte sensorType){
            // The internal code depends on which channel carries the measurement. Warm with DS18
            // (channel 1) gives 12. Warm with MHZ19 (channel 2) gives 14. getVisualModeByCode
            // reverses both back to warm.
            switch (visualMode){
                case MODE_VISUAL_WARM:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MODE_WARM_LIGHT;
                    } else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MODE_WET_HIGH_PRESSURE_WARM;
                    }
                    // A warm or cold request for a sensor with no temperature channel leaves the
                    // switch and ends at the MODE_WARM_LIGHT fallback.
                    break;

                case MODE_VISUAL_COLD:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MODE_COLD_DARK_CO2_DUST;
                    } else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MODE_DRY_LOW_PRESSURE_COLD;
                    }
                    break;

                case MODE_VISUAL_WET:
                    // Only BME280 carries humidity on channel 3, so only it gets code 10. Every
                    // other sensor, including ones without humidity, gets 14.
                    if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)){
                        return MODE_WET_THIRD_SENSOR;
                    } else {
                        return MODE_WET_HIGH_PRESSURE_WARM;
                    }

                case MODE_VISUAL_DRY:
                    if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)){
                        return MODE_DRY_THIRD_SENSOR;
                    } else {
                        return MODE_DRY_LOW_PRESSURE_COLD;
                    }

                // Both pressure sensors carry pressure on channel 2, so the pressure modes need no
                // sensor check and always share codes 14 and 15 with second-channel humidity and
                // temperature.
                case MODE_VISUAL_HIGH_PRESSURE:
                    return MODE_WET_HIGH_PRESSURE_WARM;

                case MODE_VISUAL_LOW_PRESSURE:
                    return MODE_DRY_LOW_PRESSURE_COLD;

                case MODE_VISUAL_LIGHT:
                    return MODE_WARM_LIGHT;

                // Dark, CO2 and dust all map to 13. getVisualModeByCode separates them again by
                // testing for CO2, then dust, then first-channel temperature, then falling back to
                // dark.
                case MODE_VISUAL_DARK:
                case MODE_VISUAL_CO2:
                case MODE_VISUAL_DUST:
                    return MODE_COLD_DARK_CO2_DUST;
            }

            // Reached by MODE_VISUAL_ADC, unknown visual codes, and warm or cold requests for
            // sensors without temperature.
            return MODE_WARM_LIGHT;
        }

        // Получить визуальный код из реального режима и типа датчика
        private static int getVisualModeByCode(int modeCode, byte sensorType){
            // The order of the checks decides the result. In code 14, the second-channel humidity
            // test runs before the second-channel temperature test, and pressure is the fallback.
            // So DHT11 gives WET, MHZ19 gives WARM, and BMP180_280 or BME280 gives HIGH_PRESSURE.
            switch (modeCode){
                case MODE_WARM_LIGHT:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MODE_VISUAL_WARM;
                    } else if (isSensorTypeOfLuminosity(sensorType)){
                        return MODE_VISUAL_LIGHT;
                    }
                    break;

                // Traced cases: MHZ19 gives CO2, DSM501 gives DUST, DS18 gives COLD, and BH1750 or
                // SENSOR_ABSENT lands in the final branch as DARK.
                case MODE_COLD_DARK_CO2_DUST:
                    if (isSensorTypeOfCO2(sensorType)){
                        return MODE_VISUAL_CO2;
                    } else if (isSensorTypeOfDust(sensorType)){
                        return MODE_VISUAL_DUST;
                    } else if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MODE_VISUAL_COLD;
                    } else {
                        return MODE_VISUAL_DARK;
                    }

                case MODE_WET_HIGH_PRESSURE_WARM:
                    if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return MODE_VISUAL_WET;
                    } else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MODE_VISUAL_WARM;
                    } else {
                        return MODE_VISUAL_HIGH_PRESSURE;
                    }

                // Mirrors code 14: DHT-family types give DRY, MHZ19 gives COLD, and everything
                // else, the pressure sensors included, gives LOW_PRESSURE.
                case MODE_DRY_LOW_PRESSURE_COLD:
                    if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return MODE_VISUAL_DRY;
                    }else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MODE_VISUAL_COLD;
                    }  else {
                        return MODE_VISUAL_LOW_PRESSURE;
                    }

                // Codes 10 and 11 are only produced for a third-channel humidity sensor, so they
                // map back without looking at the sensor type.
                case MODE_WET_THIRD_SENSOR:
                    return MODE_VISUAL_WET;

                case MODE_DRY_THIRD_SENSOR:
                    return MODE_VISUAL_DRY;

            }

            // Reached by internal codes 0 to 9, and by code 12 with a sensor that is neither
            // first-channel temperature nor luminosity.
            return MODE_VISUAL_WARM;
        }

        // Получить номер визуального режима из кода реального режима. Номер - это индекс в списке названий режимов.
        private static int getNumberOfVisualModeByCode(int modeCode, byte sensorType, Collection<Byte> sensorsTypes){
            // Follows the same decision tree as getVisualModeByCode but returns the title's index
            // in the list built for all of the device's sensors. For sensors [DHT11, BH1750], code
            // 12 with BH1750 resolves to TITLE_LIGHT at index 4. The list is rebuilt on every
            // call.
            ArrayList<String> modeTitles = getTitlesOfModesBySensorsTypes(sensorsTypes);
            switch (modeCode){
                case MODE_WARM_LIGHT:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_WARM);
                    } else if (isSensorTypeOfLuminosity(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_LIGHT);
                    } else {
                        // Returning 0 here, in the title lookup below and in the final fallback
                        // makes "not found" indistinguishable from the first mode in the list.
                        return 0;
                    }
                case MODE_COLD_DARK_CO2_DUST:
                    if (isSensorTypeOfCO2(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_CO2);
                    } else if (isSensorTypeOfDust(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_DUST);
                    } else if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_COLD);
                    }  else {
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_DARK);
                    }
                case MODE_WET_HIGH_PRESSURE_WARM:
                    if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_WET);
                    } else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_WARM);
                    } else {
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_HIGH_PRESSURE);
                    }
                case MODE_DRY_LOW_PRESSURE_COLD:
                    if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_DRY);
                    }else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_COLD);
                    }  else {
                        return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_LOW_PRESSURE);
                    }
                case MODE_WET_THIRD_SENSOR:
                    return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_WET);

                case MODE_DRY_THIRD_SENSOR:
                    return getNumberOfVisualModeByModeTitle(modeTitles, TITLE_DRY);
            }

            return 0;
        }

        // Получить номер режима по его названию
        private static int getNumberOfVisualModeByModeTitle(ArrayList<String> modeTitles, String modeTitle){
            // A negative index from CollectionHelper is treated as "title not in list" and turned
            // into 0, so the caller always gets a usable list position.
            int modeNumber = CollectionHelper.getIndexOfElementInListOfString(modeTitles, modeTitle);

            // Названия нет в списке
            if (modeNumber < 0) {
                return 0;
            } else {
                return modeNumber;
            }
        }

        // Получить обозначение измерения канала по типу датчика из значения параметра режима
        public static String getMeaByChannelIndex(byte channelIndex, byte modeParamValue){
            // The byte argument is sign-extended to int, but the 0xFF mask restores its bits. For
            // example, (byte) 0x9C is -100, masks back to 0x9C, and its high nibble 9 is
            // SENSOR_MHZ19.
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            if (sensorType == SENSOR_ABSENT){
                return "";
            }

            // Unit table per channel. Channel 1 gives temperature, luminosity, CO2 or the empty
            // AQI unit. Channel 2 gives temperature for MHZ19, humidity, short pressure or dust.
            // Channel 3 gives humidity, full pressure or dust. For BME280, channel 2 is
            // MEA_PRESSURE_SHORT and channel 3 is MEA_HUMIDITY.
            switch (channelIndex){
                case 1:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MEA_TEMPERATURE;
                    } else if (isSensorTypeOfLuminosity(sensorType)){
                        return MEA_LUMINOSITY;
                    } else if (isSensorTypeOfCO2(sensorType)){
                        return MEA_CO2;
                    } else if (isSensorTypeOfDust(sensorType)){
                        return MEA_DUST_AQI;
                    }

                    return "";

                case 2:
                    if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MEA_TEMPERATURE;
                    } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return MEA_HUMIDITY;
                    } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorType)){
                        return MEA_PRESSURE_SHORT;
                    } else if (isSensorTypeOfDust(sensorType)){
                        return MEA_DUST;
                    }

                    return "";

                case 3:
                    if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)){
                        return MEA_HUMIDITY;
                    } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorType)){
                        return MEA_PRESSURE;
                    }  else if (isSensorTypeOfDust(sensorType)){
                        return MEA_DUST;
                    }

                    return "";
            }

            // Channel indexes other than 1 to 3 have no unit.
            return "";
        }

        // Получить обозначение измерения для параметра режима
        public static String getParamMea(byte modeParamValue, int modeParamNumber){
            // The sensor check repeats inside getMeaComfort, so an absent sensor gives an empty
            // unit for every parameter number.
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            if (sensorType == SENSOR_ABSENT){
                return "";
            }

            switch (modeParamNumber){
                case PARAM_NUMB_LEVEL_COMFORT:
                    return getMeaComfort(modeParamValue);

                default:
                    return "";
            }
        }

        // Получить обозначение измерения для Значения Устройства
        public static String getMeaComfort(byte modeParamValue){
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            if (sensorType == SENSOR_ABSENT){
                return "";
            }

            // The code is taken from the byte argument itself, without the getModeByte step the
            // visual-mode paths apply.
            int mode = getModeCodeFromModeByte(modeParamValue);

            // Codes 12 and 13 use the first channel's measurement, and dust gives an empty unit as
            // the AQI channel does. Codes 14 and 15 give humidity, then second-channel
            // temperature, then full pressure for any other sensor. Codes 10 and 11 always give
            // humidity.
            switch (mode){
                case MODE_WARM_LIGHT:
                case MODE_COLD_DARK_CO2_DUST:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return MEA_TEMPERATURE;
                    } else if (isSensorTypeOfLuminosity(sensorType)){
                        return MEA_LUMINOSITY;
                    } else if (isSensorTypeOfCO2(sensorType)){
                        return MEA_CO2;
                    } else if (isSensorTypeOfDust(sensorType)){
                        return "";
                    }

                    return "";

                case MODE_WET_HIGH_PRESSURE_WARM:
                case MODE_DRY_LOW_PRESSURE_COLD:
                    if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return MEA_HUMIDITY;
                    } else if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return MEA_TEMPERATURE;
                    } else {
                        return MEA_PRESSURE;
                    }

                case MODE_WET_THIRD_SENSOR:
                case MODE_DRY_THIRD_SENSOR:
                    return MEA_HUMIDITY;

                default:
                    return "";
            }
        }

        /**
         * Returns 0 when the sensor type cannot serve the visual mode, so a spinner falls back to
         * its first entry. Otherwise it performs the same lookup as the overload below.
         */
        public static int getIndexOfSensorTypeInAdapter(byte sensorType, int visualMode, LinkedHashMap<String, Byte> sensors, ArrayAdapter<String> adapter) {
            if (!isSensorTypeCorrespondVisualMode(sensorType, visualMode)){
                return 0;
            }

            return getIndexOfSensorTypeInAdapter(sensorType, sensors, adapter);
        }

        /**
         * Works in two steps: find the map key for the type, then find that key's position in the
         * adapter. Returns 0 for a type not in the map, for a key not in the adapter, and for a
         * match at position 0 alike.
         */
        public static int getIndexOfSensorTypeInAdapter(byte sensorType, LinkedHashMap<String, Byte> sensors, ArrayAdapter<String> adapter){
            if (!sensors.values().contains(sensorType)){
                return 0;
            }

            // Найти имя датчика из списка датчиков по его типу
            String sensorName = "";
            // Iterates in insertion order and keeps the first key whose value matches. If several
            // names map to the same type, the earlier one wins. The Byte value is unboxed, so ==
            // compares numbers, not references.
            for(String key: sensors.keySet()){
                Byte value = sensors.get(key);
                if (value != null && value == sensorType){
                    sensorName = key;
                    break;
                }
            }

            // В adapter найти элемент с названием датчика
            for (int i = 0; i < adapter.getCount(); i++) {
                // Adapter items are compared by exact text, so the adapter must show the same
                // strings that are keys of the map.
                String adapterSensorName = adapter.getItem(i);
                if (adapterSensorName != null && adapterSensorName.equals(sensorName)) {
                    return i;
                }
            }

            return 0;
        }

        /**
         * Keeps the map's insertion order. When filtering for the energy monitor, only the local
         * reference is replaced with a new filtered map, so the caller's map is not changed.
         */
        public static ArrayList<String> getTitlesOfSensorsByVisualMode(int visualMode, LinkedHashMap<String, Byte> sensors, boolean onlyCompatibleWithEnergyMonitor){
            ArrayList<String> titles = new ArrayList<>();

            if (onlyCompatibleWithEnergyMonitor){
                sensors = leftSensorsCompatibleEnergyMonitorOnly(sensors);
            }

            for(String key: sensors.keySet()){
                Byte value = sensors.get(key);
                if (value != null && isSensorTypeCorrespondVisualMode(value, visualMode)) {
                    titles.add(key);
                }
            }

            return titles;
        }

        /**
         * Returns the first matching type in insertion order. Returns SENSOR_ABSENT when no type
         * fits the mode, or when the energy-monitor filter leaves nothing that fits.
         */
        public static byte getFirstSensorTypeOfVisualMode(int visualMode, LinkedHashMap<String, Byte> sensors, boolean onlyCompatibleWithEnergyMonitor){
            if (onlyCompatibleWithEnergyMonitor){
                sensors = leftSensorsCompatibleEnergyMonitorOnly(sensors);
            }

            for(String key: sensors.keySet()){
                Byte value = sensors.get(key);
                if (value != null && isSensorTypeCorrespondVisualMode(value, visualMode)) {
                    return value;
                }
            }

            return SENSOR_ABSENT;
        }

        /**
         * A null map gives an empty list. Otherwise the keys are copied in insertion order into a
         * new list that the caller may modify.
         */
        public static ArrayList<String> getTitlesOfSensors(LinkedHashMap<String, Byte> sensors){
            return (sensors == null ? new ArrayList<String>() : new ArrayList<>(sensors.keySet()));
        }

        // Типы датчиков, не совместимых с Монитором Мощности по портам
        private static Set<Byte> SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR_BY_PORTS = new HashSet<>(Arrays.asList(
                SENSOR_SHT21,
                SENSOR_BMP180_280,
                SENSOR_BH1750,
                SENSOR_BME280,
                SENSOR_MHZ19,
                SENSOR_DSM501
        ));

        /**
         * Builds a new map in the original order, dropping null values and types in the
         * port-incompatible set. Of the named types, DHT11, AM2301_DHT21, AM2302_DHT22, DS18,
         * SONOFF_SI7021 and SENSOR_ABSENT remain.
         */
        private static LinkedHashMap<String, Byte> leftSensorsCompatibleEnergyMonitorOnly(LinkedHashMap<String, Byte> sensors){
            LinkedHashMap<String, Byte> sensorsForUse = new LinkedHashMap<>();
            for(String key: sensors.keySet()){
                Byte value = sensors.get(key);
                if (value != null && isSensorTypeCompatibleEnergyMonitorByPorts(value)) {
                    sensorsForUse.put(key, value);
                }
            }
            return sensorsForUse;
        }

        /**
         * Compatibility is the negation of membership, so any code not listed counts as
         * compatible, including SENSOR_ABSENT and undefined codes.
         */
        public static boolean isSensorTypeCompatibleEnergyMonitorByPorts(byte sensorType){
            return !SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR_BY_PORTS.contains(sensorType);
        }

        /**
         * A narrower list than the port-based one: only MHZ19 is excluded, and the port-based set
         * contains it as well.
         */
        private static Set<Byte> SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR = new HashSet<>(Arrays.asList(
                SENSOR_MHZ19
        ));

        public static boolean isSensorTypeCompatibleEnergyMonitor(byte sensorType){
            return !SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR.contains(sensorType);
        }

        /**
         * SENSOR_ABSENT is the only code treated as missing. Undefined nibble values 11 to 14
         * count as present.
         */
        public static boolean isSensorPresent(byte sensorType){
            return sensorType != SENSOR_ABSENT;
        }

        // Получить текст данного канала в указанном режиме, с учётом вида датчика этого канала, его значения и
        // обозначения измерения для данного канала.
        public static String getValueWithMea(byte channelIndex, int value, byte modeParamValue){
            // An empty value string short-circuits, so an absent sensor or a sentinel value never
            // produces a unit with no number. Otherwise the result is the value, one space and the
            // unit from getMeaByChannelIndex.
            String valueStr = convertValueChannelForUi(channelIndex, value, modeParamValue);

            if (valueStr.equals("")){
                return "";
            }

            String valueMea = getMeaByChannelIndex(channelIndex, modeParamValue);

            return valueStr + " " + valueMea;
        }

        // Получить значение канала в указанном режиме, с учётом вида датчика этого канала.
        private static String convertValueChannelForUi(byte channelIndex, int value, byte modeParamValue){
            // Unlike the convert*ForUi methods, which show VALUE_SENSOR_ABSENT_STR, this path
            // returns an empty string for an absent sensor or the sentinel value, and
            // getValueWithMea relies on that.
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            if (sensorType == SENSOR_ABSENT || value == VALUE_SENSOR_ABSENT){
                return "";
            }

            switch (channelIndex){
                case 1:
                    if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)){
                        return convertTemperatureForUi(value);
                    } else if (isSensorTypeOfLuminosity(sensorType)){
                        return convertLuminosityForUi(value);
                    } else if (isSensorTypeOfCO2(sensorType)){
                        return convertCO2ForUi(value);
                    } else if (isSensorTypeOfDust(sensorType)){
                        return convertDustForUi(value);
                    }

                    // A sensor type with nothing on this channel, or an undefined type, is
                    // formatted with the temperature factor of 10 and the same third argument as
                    // temperature.
                    return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, FACTOR_TEMPERATURE_MODEL_UI, 1);

                case 2:
                    if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)){
                        return convertTemperatureForUi(value);
                    } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)){
                        return convertHumidityForUi(value);
                    } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorType)){
                        return convertPressureForUi(value);
                    } else if (isSensorTypeOfDust(sensorType)){
                        return convertDustForUi(value);
                    }

                    return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, FACTOR_TEMPERATURE_MODEL_UI, 1);

                case 3:
                    if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)){
                        return convertHumidityForUi(value);
                    } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorType)){
                        return convertPressureForUi(value);
                    } else if (isSensorTypeOfDust(sensorType)){
                        return convertDustForUi(value);
                    }

                    return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, FACTOR_TEMPERATURE_MODEL_UI, 1);
            }

            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, FACTOR_TEMPERATURE_MODEL_UI, 1);
        }

        /**
         * Chooses the converter by the measurement family of the visual mode. MODE_VISUAL_ADC and
         * unknown codes reach the final line, which uses the temperature factor.
         */
        public static String convertValueOfMainChannelForUi(int visualMode, int value) {
            switch (visualMode) {
                case MODE_VISUAL_WARM:
                case MODE_VISUAL_COLD:
                    return convertTemperatureForUi(value);

                case MODE_VISUAL_WET:
                case MODE_VISUAL_DRY:
                    return convertHumidityForUi(value);

                case MODE_VISUAL_HIGH_PRESSURE:
                case MODE_VISUAL_LOW_PRESSURE:
                    return convertPressureForUi(value);

                case MODE_VISUAL_LIGHT:
                case MODE_VISUAL_DARK:
                    return convertLuminosityForUi(value);

                case MODE_VISUAL_CO2:
                    return convertCO2ForUi(value);

                case MODE_VISUAL_DUST:
                    return convertDustForUi(value);
            }

            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, FACTOR_TEMPERATURE_MODEL_UI, 1);
        }

        // Конвертировать Значение Устройства
        public static String convertValueComfortForUi(int modeByDevice, int valueFromDevice) {
            // The device's mode parameter is first resolved to a visual mode, which picks the
            // factor used to format the comfort value.
            int visualMode = getVisualModeByParamValue(modeByDevice);
            return convertValueOfMainChannelForUi(visualMode, valueFromDevice);
        }

        // Конвертировать значение канала из мат.модели для отображения на экране
        public static String convertValueForUi(int modeParamValue, int channelIndex, int valueForAdapter) {
            // There is no absent-sensor check here. The per-measurement converters still turn the
            // sentinel into VALUE_SENSOR_ABSENT_STR, and unsupported sensor and channel
            // combinations, or channels outside 1 to 3, give an empty string.
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            switch (channelIndex) {
                case 1:
                    return convertValueForUi_Channel1(sensorType, valueForAdapter);

                case 2:
                    return convertValueForUi_Channel2(sensorType, valueForAdapter);

                case 3:
                    return convertValueForUi_Channel3(sensorType, valueForAdapter);
            }

            return "";
        }

        /**
         * Channel 1 of a dust sensor goes through the AQI converter, while channels 2 and 3 use
         * the plain dust converter; both use factor 1.
         */
        private static String convertValueForUi_Channel1(byte sensorType, int valueForAdapter){
            if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                return convertTemperatureForUi(valueForAdapter);
            } else if (isSensorTypeOfLuminosity(sensorType)) {
                return convertLuminosityForUi(valueForAdapter);
            } else if (isSensorTypeOfCO2(sensorType)){
                return convertCO2ForUi(valueForAdapter);
            } else if (isSensorTypeOfDust(sensorType)){
                return convertDustForUi_AqiChannel(valueForAdapter);
            }

            return "";
        }

        private static String convertValueForUi_Channel2(byte sensorType, int valueForAdapter){
            if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                return convertTemperatureForUi(valueForAdapter);
            } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                return convertHumidityForUi(valueForAdapter);
            } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                return convertPressureForUi(valueForAdapter);
            }  else if (isSensorTypeOfDust(sensorType)){
                return convertDustForUi(valueForAdapter);
            }

            return "";
        }

        private static String convertValueForUi_Channel3(byte sensorType, int valueForAdapter){
            if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                return convertHumidityForUi(valueForAdapter);
            } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                return convertPressureForUi(valueForAdapter);
            }  else if (isSensorTypeOfDust(sensorType)){
                return convertDustForUi(valueForAdapter);
            }

            return "";
        }

        public static String convertADCForUi(int adcFromDevice) {
            if (adcFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(adcFromDevice, 1, 0);
        }

        /**
         * Temperature and humidity use factor 10 with 1 as the third argument. Pressure uses
         * 13.332237, and luminosity, CO2, dust and ADC use factor 1; all of these pass 0 as the
         * third argument. Each converter maps the sentinel to the absent text before calling
         * ChannelsHelper.
         */
        public static String convertTemperatureForUi(int temperatureFromDevice) {
            if (temperatureFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(temperatureFromDevice, FACTOR_TEMPERATURE_MODEL_UI, 1);
        }

        public static String convertHumidityForUi(int humidityFromDevice) {
            if (humidityFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(humidityFromDevice, FACTOR_HUMIDITY_MODEL_UI, 1);
        }

        public static String convertPressureForUi(int pressureFromDevice) {
            if (pressureFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(pressureFromDevice, FACTOR_PRESSURE_MODEL_UI, 0);
        }

        public static String convertLuminosityForUi(int luminosityFromDevice) {
            if (luminosityFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(luminosityFromDevice, FACTOR_LUMINOSITY_MODEL_UI, 0);
        }

        public static String convertCO2ForUi(int co2FromDevice) {
            if (co2FromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(co2FromDevice, FACTOR_CO2_MODEL_UI, 0);
        }

        public static String convertDustForUi(int dustFromDevice) {
            if (dustFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(dustFromDevice, FACTOR_DUST_MODEL_UI, 0);
        }

        public static String convertDustForUi_AqiChannel(int dustFromDevice) {
            if (dustFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }
            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(dustFromDevice, FACTOR_DUST_AQI_MODEL_UI, 0);
        }

        public static String convertADCForUi_Channel(int valueFromDevice){
            if (valueFromDevice == VALUE_SENSOR_ABSENT){
                return VALUE_SENSOR_ABSENT_STR;
            }

            return ChannelsHelper.convertChannelValueToStringForAnalogChannel(valueFromDevice, 1, 0);
        }

        // Конвертировать значение, введённое пользователем, в значение мат.модели
        public static int convertValueOfMainChannelForModel(int visualMode, String valueByUser) {
            // Inverse of convertValueOfMainChannelForUi, but here MODE_VISUAL_ADC gets its own
            // case with factor 1. Unknown visual codes use the temperature factor.
            switch (visualMode) {
                case MODE_VISUAL_WARM:
                case MODE_VISUAL_COLD:
                    return convertTemperatureForModel(valueByUser);

                case MODE_VISUAL_WET:
                case MODE_VISUAL_DRY:
                    return convertHumidityForModel(valueByUser);

                case MODE_VISUAL_HIGH_PRESSURE:
                case MODE_VISUAL_LOW_PRESSURE:
                    return convertPressureForModel(valueByUser);

                case MODE_VISUAL_LIGHT:
                case MODE_VISUAL_DARK:
                    return convertLuminosityForModel(valueByUser);

                case MODE_VISUAL_CO2:
                    return convertCO2ForModel(valueByUser);

                case MODE_VISUAL_DUST:
                    return convertDustForModel(valueByUser);

                case MODE_VISUAL_ADC:
                    return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueByUser, 1);

                default:
                    return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueByUser, FACTOR_TEMPERATURE_MODEL_UI);
            }
        }

        // Конвертировать Значение Устройства
        public static int convertValueComfortForModel(int modeByDevice, String valueByUser) {
            // The mode parameter is resolved to a visual mode first, so the factor matches the one
            // used to display the comfort value.
            int visualMode = getVisualModeByParamValue(modeByDevice);
            return convertValueOfMainChannelForModel(visualMode, valueByUser);
        }

        // Конвертировать значение, введённое на экране, к моделируемому значению в контроллере
        public static int convertValueForModel(int modeParamValue, int channelIndex, String valueForAdapter) {
            // Returns -1 for channels outside 1 to 3 and for sensor types without a measurement on
            // the channel. -1 is also an ordinary model value, so callers cannot tell the two
            // apart from the number alone.
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

            switch (channelIndex) {
                case 1:
                    return convertValueForModel_Channel1(sensorType, valueForAdapter);

                case 2:
                    return convertValueForModel_Channel2(sensorType, valueForAdapter);

                case 3:
                    return convertValueForModel_Channel3(sensorType, valueForAdapter);
            }

            return -1;
        }


        /**
         * Mirrors convertValueForUi_Channel1, including the AQI factor for dust, so a value shown
         * and then re-entered goes through the same factor.
         */
        private static int convertValueForModel_Channel1(byte sensorType, String valueForAdapter){
            if (isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
                return convertTemperatureForModel(valueForAdapter);
            } else if (isSensorTypeOfLuminosity(sensorType)) {
                return convertLuminosityForModel(valueForAdapter);
            } else if (isSensorTypeOfCO2(sensorType)){
                return convertCO2ForModel(valueForAdapter);
            } else if (isSensorTypeOfDust(sensorType)){
                return convertDustForModel_AqiChannel(valueForAdapter);
            }

            return -1;
        }

        private static int convertValueForModel_Channel2(byte sensorType, String valueForAdapter){
            if (isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
                return convertTemperatureForModel(valueForAdapter);
            } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
                return convertHumidityForModel(valueForAdapter);
            } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
                return convertPressureForModel(valueForAdapter);
            }  else if (isSensorTypeOfDust(sensorType)){
                return convertDustForModel(valueForAdapter);
            }

            return -1;
        }

        private static int convertValueForModel_Channel3(byte sensorType, String valueForAdapter){
            if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorType)) {
                return convertHumidityForModel(valueForAdapter);
            } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorType)) {
                return convertPressureForModel(valueForAdapter);
            }  else if (isSensorTypeOfDust(sensorType)){
                return convertDustForModel(valueForAdapter);
            }

            return -1;
        }

        /**
         * Each of these parsers passes the same factor as its matching UI formatter, so a value
         * shown and then re-entered goes through one factor in both directions.
         */
        public static int convertTemperatureForModel(String temperatureFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(temperatureFromUi, FACTOR_TEMPERATURE_MODEL_UI);
        }

        public static int convertHumidityForModel(String humidityFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(humidityFromUi, FACTOR_HUMIDITY_MODEL_UI);
        }

        public static int convertPressureForModel(String pressureFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(pressureFromUi, FACTOR_PRESSURE_MODEL_UI);
        }

        public static int convertLuminosityForModel(String luminosityFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(luminosityFromUi, FACTOR_LUMINOSITY_MODEL_UI);
        }

        public static int convertCO2ForModel(String co2FromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(co2FromUi, FACTOR_CO2_MODEL_UI);
        }

        public static int convertDustForModel(String dustFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(dustFromUi, FACTOR_DUST_MODEL_UI);
        }

        public static int convertDustForModel_AqiChannel(String dustFromUi) {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(dustFromUi, FACTOR_DUST_AQI_MODEL_UI);
        }

        // Проверка формата значения на соответствие требованиям для визуального режима:
        // для давления допускается 2 знака после точки, для остальных - 1.
        public static boolean isCorrectFormatOfValue(int visualMode, String valueByUser) {
            // Pressure allows two decimals, which leaves room for the non-integer pressure factor.
            // Luminosity, ADC and unknown codes reach the default branch, which applies the same
            // one-decimal rule as temperature, humidity, CO2 and dust.
            switch (visualMode) {
                case MODE_VISUAL_WARM:
                case MODE_VISUAL_COLD:
                case MODE_VISUAL_WET:
                case MODE_VISUAL_DRY:
                    return StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueByUser);

                case MODE_VISUAL_HIGH_PRESSURE:
                case MODE_VISUAL_LOW_PRESSURE:
                    return StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(valueByUser);

                case MODE_VISUAL_CO2:
                case MODE_VISUAL_DUST:
                    return StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueByUser);

                default:
                    return StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueByUser);
            }
        }

        public static boolean isValueCorrect(int visualMode, String valueByUser) {
            // A lone minus sign, as typed at the start of a negative number, is treated as 0
            // instead of being parsed. For temperature, humidity and pressure, the converted value
            // is compared with bounds in model units: -2730 to 10000 corresponds to -273.0 to
            // 1000.0. Every other mode is accepted without a range check.
            int value = valueByUser.equals("-") ? 0 : convertValueOfMainChannelForModel(visualMode, valueByUser);

            switch (visualMode) {
                case MODE_VISUAL_WARM:
                case MODE_VISUAL_COLD:
                    return (value >= MIN_VALUE_TEMPERATURE && value <= MAX_VALUE_TEMPERATURE);

                case MODE_VISUAL_WET:
                case MODE_VISUAL_DRY:
                    return (value >= MIN_VALUE_HUMIDITY && value <= MAX_VALUE_HUMIDITY);

                case MODE_VISUAL_HIGH_PRESSURE:
                case MODE_VISUAL_LOW_PRESSURE:
                    return (value >= MIN_VALUE_PRESSURE && value <= MAX_VALUE_PRESSURE);
            }

            return true;
        }

        public static boolean isCorrectValueOfTemperatureDeviation(String valueByUser) {
            // Converted with the warm mode, meaning temperature factor 10, and accepted only in 0
            // to 250 model units, which is 0.0 to 25.0. Negative deviations are rejected.
            int value = valueByUser.equals("-") ? 0 : convertValueOfMainChannelForModel(MODE_VISUAL_WARM, valueByUser);
            return (value >= MIN_DEVIATION_VALUE_TEMPERATURE && value <= MAX_DEVIATION_VALUE_TEMPERATURE);
        }

        public static boolean isSensorPresent(Collection<ControllersParameter> controllerParams){
            // A missing mode parameter counts as no sensor, as in the two channel checks that
            // follow.
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controllerParams);
            return modeParam != null && isSensorPresentByValueOfModeParam(modeParam.getValue());
        }

        public static boolean isSensorPresentByValueOfModeParam(int modeParamValue){
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
            return isSensorPresent(sensorType);
        }

        public static boolean isSecondChannelBySensorType(Collection<ControllersParameter> controllerParams){
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controllerParams);
            return modeParam != null && isSecondChannelBySensorTypeByValueOfModeParam(modeParam.getValue());
        }

        public static boolean isThirdChannelBySensorType(Collection<ControllersParameter> controllerParams){
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controllerParams);
            return modeParam != null && isThirdChannelBySensorTypeByValueOfModeParam(modeParam.getValue());
        }

        /**
         * True for every type except DS18 and BH1750, including SENSOR_ABSENT and undefined codes.
         */
        public static boolean isSecondChannelBySensorTypeByValueOfModeParam(int modeParamValue){
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
            return isMoreThanOneChannelsBySensorType(sensorType);
        }

        /**
         * True only for BME280 and DSM501.
         */
        public static boolean isThirdChannelBySensorTypeByValueOfModeParam(int modeParamValue){
            byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
            return isMoreThanTwoChannelsBySensorType(sensorType);
        }

        // Получить тип датчика из значения Режима (из старших 4-ёх бит младшего байта)
        public static byte getSensorTypeByValueOfModeParam(int modeParamValue){
            // Masking to the low byte before shifting keeps the result in 0 to 15 for any int,
            // even a negative one. For 0x9C, the shift gives 9 (SENSOR_MHZ19), and the low nibble,
            // 12, is MODE_WARM_LIGHT.
            return (byte)((modeParamValue & 0xFF) >>> 4);
        }

        // Получить код внутреннего режима из значения Режима (из младших 4-ёх бит)
        public static byte getModeCodeByValueOfModeParam(int modeParamValue){
            // Reads the low nibble directly. isModeWithSensor uses this, while the visual-mode
            // conversions go through ControllersParametersHelper instead.
            return (byte)(modeParamValue & 0x0F);
        }

        public static boolean isMoreThanOneChannelsBySensorType(byte sensorType){
            // Проверка на наличие второго (и более) канала у типа датчика
            return !isOneChannelOnlyBySensorType(sensorType);
        }

        public static boolean isMoreThanTwoChannelsBySensorType(byte sensorType){
            return isThreeChannelsOnlyBySensorType(sensorType);
        }

        /**
         * The per-channel helpers choose a localized measurement name. Any channel index outside 1
         * to 3 gets the generic sensor title followed by the index.
         */
        public static String getDefaultChannelName(byte indexOfChannel, byte sensorTypeByModeParam){
            switch(indexOfChannel){
                case 1:
                    return getDefaultChannelName_FirstChannel(sensorTypeByModeParam);
                case 2:
                    return getDefaultChannelName_SecondChannel(sensorTypeByModeParam);
                case 3:
                    return getDefaultChannelName_ThirdChannel(sensorTypeByModeParam);
            }

            return AppCore.getContext().getString(R.string.sensor) + " " + indexOfChannel;
        }

        /**
         * Channel 1 names follow the same priority as the units: temperature, luminosity, CO2,
         * then dust AQI. Any other type gets the numbered generic name.
         */
        private static String getDefaultChannelName_FirstChannel(byte sensorTypeByModeParam) {
            if (isSensorTypeOfTemperature_FirstSensorIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNameTemperature();
            } else if (isSensorTypeOfLuminosity(sensorTypeByModeParam)) {
                return getDefaultChannelNameLuminosity();
            } else if (isSensorTypeOfCO2(sensorTypeByModeParam)){
                return getDefaultChannelNameCO2();
            } else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getDefaultChannelNameDustAqi();
            }

            return AppCore.getContext().getString(R.string.sensor) + " 1";
        }

        /**
         * On channel 2, MHZ19 gets the temperature name, the DHT family and SI7021 types get
         * humidity, BMP180_280 and BME280 get pressure, and DSM501 gets its 1.0 dust name.
         */
        private static String getDefaultChannelName_SecondChannel(byte sensorTypeByModeParam) {
            if (isSensorTypeOfTemperature_SecondSensorIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNameTemperature();
            } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNameHumidity();
            } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNamePressure();
            }  else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getDefaultChannelNameDust_1_0();
            }

            return AppCore.getContext().getString(R.string.sensor) + " 2";
        }

        /**
         * On channel 3, BME280 gets the humidity name and DSM501 its 2.5 dust name. Every other
         * type gets the generic name numbered 3.
         */
        private static String getDefaultChannelName_ThirdChannel(byte sensorTypeByModeParam) {
            if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNameHumidity();
            } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorTypeByModeParam)) {
                return getDefaultChannelNamePressure();
            }  else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getDefaultChannelNameDust_2_5();
            }

            return AppCore.getContext().getString(R.string.sensor) + " 3";
        }

        public static String getDefaultChannelNameTemperature(){
            return AppCore.getContext().getString(R.string.controllers_channel_temperature);
        }

        public static String getDefaultChannelNameHumidity(){
            return AppCore.getContext().getString(R.string.controllers_channel_humidity);
        }

        public static String getDefaultChannelNamePressure(){
            return AppCore.getContext().getString(R.string.controllers_channel_pressure);
        }

        public static String getDefaultChannelNameLuminosity(){
            return AppCore.getContext().getString(R.string.controllers_channel_luminosity);
        }

        public static String getDefaultChannelNameCO2(){
            return AppCore.getContext().getString(R.string.controllers_channel_co2);
        }

        public static String getDefaultChannelNameDustAqi(){
            return AppCore.getContext().getString(R.string.controllers_channel_dust_aqi);
        }

        public static String getDefaultChannelNameDust_1_0(){
            return AppCore.getContext().getString(R.string.controllers_channel_dust1_0);
        }

        public static String getDefaultChannelNameDust_2_5(){
            return AppCore.getContext().getString(R.string.controllers_channel_dust2_5);
        }

        /**
         * Each of these predicates groups a visual mode pair by measurement, matching the pairs
         * the converters and validators switch on together.
         */
        public static boolean isVisualModeTemperature(int visualMode){
            return visualMode == ModeSensorHelper.MODE_VISUAL_WARM
                    || visualMode == ModeSensorHelper.MODE_VISUAL_COLD;
        }

        public static boolean isVisualModeHumidity(int visualMode){
            return visualMode == ModeSensorHelper.MODE_VISUAL_WET
                    || visualMode == ModeSensorHelper.MODE_VISUAL_DRY;
        }

        public static boolean isVisualModePressure(int visualMode){
            return visualMode == ModeSensorHelper.MODE_VISUAL_HIGH_PRESSURE
                    || visualMode == ModeSensorHelper.MODE_VISUAL_LOW_PRESSURE;
        }

        /**
         * Returns the sensor types that carry the same measurement as the given type on the given
         * channel. For example, DHT11 on channel 2 yields the five second-channel humidity types,
         * and MHZ19 on channel 1 yields {MHZ19} through the CO2 set. Unmatched cases get a new
         * empty set.
         */
        public static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypesByInIndexOfChannelInSensors(byte sensorTypeByModeParamValue, int channelIndex){

            switch (channelIndex){
                case 1:
                    return getTypesOfSensorsWithSameTypes_Channel1(sensorTypeByModeParamValue);

                case 2:
                    return getTypesOfSensorsWithSameTypes_Channel2(sensorTypeByModeParamValue);

                case 3:
                    return getTypesOfSensorsWithSameTypes_Channel3(sensorTypeByModeParamValue);

                default:
                    return new LinkedHashSet<>();
            }
        }

        /**
         * The check order matches the channel-1 unit and converter choices, so a type always
         * resolves to the same measurement family across these helpers.
         */
        private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel1(byte sensorTypeByModeParam){
            if (isSensorTypeOfTemperature_FirstSensorIndex(sensorTypeByModeParam)) {
                return getSensorsTypesOfTemperature_FirstSensorIndex();
            } else if (isSensorTypeOfLuminosity(sensorTypeByModeParam)) {
                return getSensorsTypesOfLuminosity();
            } else if (isSensorTypeOfCO2(sensorTypeByModeParam)){
                return getSensorsTypesOfCO2();
            } else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getSensorsTypesOfDust();
            }

            return new LinkedHashSet<>();
        }

        private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel2(byte sensorTypeByModeParam){
            if (isSensorTypeOfTemperature_SecondSensorIndex(sensorTypeByModeParam)) {
                return getSensorsTypesOfTemperature_SecondSensorIndex();
            } else if (isSensorTypeOfHumidity_SecondChannelIndex(sensorTypeByModeParam)) {
                return getSensorsTypesOfHumidity_SecondSensorIndex();
            } else if (isSensorTypeOfPressure_SecondChannelIndex(sensorTypeByModeParam)) {
                return getSensorsTypesOfPressure_SecondSensorIndex();
            }  else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getSensorsTypesOfDust();
            }

            return new LinkedHashSet<>();
        }

        private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel3(byte sensorTypeByModeParam){
            if (isSensorTypeOfHumidity_ThirdChannelIndex(sensorTypeByModeParam)){
                return getSensorsTypesOfHumidity_ThirdSensorIndex();
            } else if (isSensorTypeOfPressure_ThirdChannelIndex(sensorTypeByModeParam)) {
                return getSensorsTypesOfPressure_ThirdSensorIndex();
            }  else if (isSensorTypeOfDust(sensorTypeByModeParam)){
                return getSensorsTypesOfDust();
            }

            return new LinkedHashSet<>();
        }

        public static HelpInfo getHelpInfoOfSensorType(byte sensorType, ControllerType controllerType){
            return SensorHelpInfoFactory.createHelpInfoBySensorType(sensorType, controllerType);
        }

        public static HelpInfo getHelpInfoOfSensorType(byte sensorType, ControllerType controllerType, ArrayList<ControllerPort> controllerPorts){
            return SensorHelpInfoFactory.createHelpInfoBySensorType(sensorType, controllerType, controllerPorts);
        }

        /**
         * BME280 and DSM501 give 3, DS18 and BH1750 give 1, and every other code gives 2,
         * including SENSOR_ABSENT. For example, a parameter with high nibble 8 (BME280) yields 3.
         */
        public static int getCountOdChannelsBySensorType(int modeParamValue){
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParamValue);
            if (ModeSensorHelper.isThreeChannelsOnlyBySensorType(sensorType)){
                return 3;
            } else if (ModeSensorHelper.isOneChannelOnlyBySensorType(sensorType)){
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * True exactly for low-nibble values 10 to 15, the six internal codes defined above.
         * Values 0 to 9 give false.
         */
        public static boolean isModeWithSensor(int modeParamValue){
            byte mode = ModeSensorHelper.getModeCodeByValueOfModeParam(modeParamValue);
            return mode == MODE_WARM_LIGHT
                    || mode == MODE_COLD_DARK_CO2_DUST
                    || mode == MODE_WET_HIGH_PRESSURE_WARM
                    || mode == MODE_DRY_LOW_PRESSURE_COLD
                    || mode == MODE_WET_THIRD_SENSOR
                    || mode == MODE_DRY_THIRD_SENSOR;
        }

        /**
         * Unlike the other default channel names, this one is a fixed literal and is not read from
         * resources.
         */
        public static String getDefaultChannelNameADC(){
            return "ADC";
        }

        /**
         * These two types appear in no second- or third-channel set, which agrees with them
         * reporting a single channel.
         */
        private static boolean isOneChannelOnlyBySensorType(byte sensorType){
            return sensorType == SENSOR_DS18
                    || sensorType == SENSOR_BH1750;
        }

        /**
         * BME280 carries temperature, pressure and humidity on channels 1 to 3, and DSM501 carries
         * its AQI, 1.0 and 2.5 dust channels.
         */
        private static boolean isThreeChannelsOnlyBySensorType(byte sensorType){
            return sensorType == SENSOR_BME280
                    || sensorType == SENSOR_DSM501;
        }
}
