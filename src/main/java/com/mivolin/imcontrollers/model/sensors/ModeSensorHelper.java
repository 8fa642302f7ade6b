/*
 * Maps the sensor type and mode code packed into a controller's mode parameter to mode titles,
 * units, channel layouts, default names and value conversions for the UI. The high nibble of the
 * parameter's low byte holds a sensor type and the low nibble a mode code. Methods unpack these,
 * directly or through ControllersParametersHelper, sort the sensor into fixed groups by measured
 * quantity and channel position (1, 2 or 3), and branch on the group. Mode codes 12 to 15 are
 * shared between quantities, so getModeByVisualMode and getVisualModeByCode translate between the
 * user's visual mode and the device code by way of the sensor type. Strings held in fields are
 * read through App.getContext() in static initialisers, so the application context must exist
 * before this class is first touched, and those strings stay fixed from then on.
 */
package com.mivolin.imcontrollers.model.sensors;

import android.widget.ArrayAdapter;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.ControllerType;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.model.help_info.HelpInfo;
import com.mivolin.imcontrollers.utils.CollectionHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Every member is static, and each set or list a method returns is built anew on every call, so a
 * caller may change a result without affecting later calls.
 */
public class ModeSensorHelper
{
    /**
     * Parameter numbers of a controller's parameters. Only PARAM_NUMB_LEVEL_COMFORT is switched on
     * here, in getParamMea, where it is the single parameter that gets a unit.
     */
    public static final int PARAM_NUMB_DELAY_ON = 2;
    public static final int PARAM_NUMB_DELAY_OFF = 3;
    public static final int PARAM_NUMB_INIT_VALUE = 4;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_PLUS = 5;
    public static final int PARAM_NUMB_LEVEL_DEVIATION_MINUS = 6;
    public static final int PARAM_NUMB_LEVEL_COMFORT = 7;

    /**
     * Sentinel reading for a channel without a value. Each convert...ForUi method shows
     * VALUE_SENSOR_ABSENT_STR for it, while convertValueChannelForUi turns it into an empty
     * string. It lies below MIN_VALUE_TEMPERATURE.
     */
    public static final int VALUE_SENSOR_ABSENT = -10000;

    // виды датчиков
    public static final byte SENSOR_DHT11 = 0;
    /**
     * Sensor codes occupy the high nibble of the mode parameter's low byte, so they range over
     * 0..15, with 15 kept for SENSOR_ABSENT. Codes 11..14 have no constant and fall into the
     * default branches, such as the undefined title in getSensorTitleBySensorType.
     */
    public static final byte SENSOR_AM2301_DHT21 = 1;
    public static final byte SENSOR_AM2302_DHT22 = 2;
    public static final byte SENSOR_DS18 = 3;
    public static final byte SENSOR_SHT21 = 4;
    public static final byte SENSOR_SONOFF_SI7021 = 5;
    public static final byte SENSOR_BMP180_280 = 6; // работает по I2C
    public static final byte SENSOR_BH1750 = 7; // работает по I2C, датчик уровня освещенности
    public static final byte SENSOR_BME280 = 8; // работает по I2C, температуру, Давление и влажность.
    public static final byte SENSOR_MHZ19 = 9; // датчик концентрации CO2, CO2
    public static final byte SENSOR_DSM501 = 10;  // датчик качества воздуха, PM2.5, PM1.0
    public static final byte SENSOR_ABSENT = 15;

    // коды режимов управления
    public static final int MODE_WET_THIRD_SENSOR = 10;
    /**
     * Device mode codes sit in the low nibble of the mode parameter. Codes 12 to 15 each cover
     * several quantities, and the sensor type decides which one applies. getModeByVisualMode
     * produces 10 and 11 only for humidity read on the third channel.
     */
    public static final int MODE_DRY_THIRD_SENSOR = 11;

    public static final int MODE_WARM_LIGHT = 12;
    public static final int MODE_COLD_DARK_CO2_DUST = 13;

    public static final int MODE_WET_HIGH_PRESSURE_WARM = 14;
    public static final int MODE_DRY_LOW_PRESSURE_COLD = 15;

    // значения температуры в десятых долях градуса
    private static final int MIN_VALUE_TEMPERATURE = -2730;
    /**
     * Limits checked by isValueCorrect and isCorrectValueOfTemperatureDeviation, in model units.
     * Temperature is in tenths of a degree, so -2730..10000 spans -273.0..1000.0 and the deviation
     * limit 250 is 25.0. Humidity and pressure are compared against their raw limits.
     */
    private static final int MAX_VALUE_TEMPERATURE = 10000;
    private static final int MAX_DEVIATION_VALUE_TEMPERATURE = 250;
    private static final int MIN_DEVIATION_VALUE_TEMPERATURE = 0;
    private static final int MIN_VALUE_HUMIDITY = 0;
    private static final int MAX_VALUE_HUMIDITY = 1000;

    private static final int MIN_VALUE_PRESSURE = 0;
    private static final int MAX_VALUE_PRESSURE = 100000;

    public static final int DEFAULT_VALUE_MIN_VALUE = 0;
    public static final int DEFAULT_VALUE_MAX_VALUE = 1000;

    public static final int DEFAULT_VALUE_INIT_VALUE = 0;

    public static final int DEFAULT_VALUE_STATE = 240;    // 24.0 = 240
    public static final int DEFAULT_VALUE_DELAY_ON = 0;
    public static final int DEFAULT_VALUE_DELAY_OFF = 0;

    // температура
    public static final int DEFAULT_VALUE_COMFORT_TEMPERATURE = 220;    // 22.0 = 220
    /**
     * Default allowed deviations above and below the comfort temperature: 20 tenths, i.e. 2.0
     * degrees on each side of the 22.0 default.
     */
    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_TEMPERATURE = 20;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_TEMPERATURE = 20;

    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_TEMPERATURE = 0;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_TEMPERATURE = 1000;

    public static final int DEFAULT_VALUE_DEVIATION = 20;

    public static final int DEFAULT_VALUE_COMFORT = 220;    // 22.0 = 220

    // влажность
    public static final int DEFAULT_VALUE_COMFORT_HUMIDITY = 500;
    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_HUMIDITY = 50;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_HUMIDITY = 50;

    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_HUMIDITY = 0;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_HUMIDITY =  1000;

    // давление
    public static final int DEFAULT_VALUE_COMFORT_PRESSURE = 10133;  // нормальное давление в единицах модели
    /**
     * Pressure model units follow PRESSURE_STANDARD_MODEL, where 10132.5 equals 760 mm Hg, at
     * about 13.33 units per mm Hg. The 10133 comfort default is therefore about 760, the bounds
     * 9000 and 10800 are about 675 and 810, and the deviation 67 below is about 5.
     */
    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_PRESSURE = 9000;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_PRESSURE =  10800;

    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_PRESSURE = 67;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_PRESSURE = 67;

    // освещенность
    public static final int DEFAULT_VALUE_COMFORT_LUMINOSITY = 500;
    /**
     * Luminosity, CO2 and dust are converted below with a factor of 1.0 and no decimals, unlike
     * the tenths used for temperature.
     */
    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_LUMINOSITY = 100;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_LUMINOSITY = 100;

    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_LUMINOSITY = 0;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_LUMINOSITY =  10000;

    // CO2
    public static final int DEFAULT_VALUE_COMFORT_CO2 = 900;
    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_CO2 = 100;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_CO2 = 100;

    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_CO2 = 0;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_CO2 =  2000;

    // DUST
    public static final int DEFAULT_VALUE_COMFORT_DUST_AQI = 50;
    public static final int DEFAULT_VALUE_DEVIATION_POSITIVE_DUST_AQI = 10;
    public static final int DEFAULT_VALUE_DEVIATION_NEGATIVE_DUST_AQI = 10;

    public static final int DEFAULT_VALUE_COMFORT_MIN_VALUE_FOR_DISPLAY_DUST_AQI = 0;
    public static final int DEFAULT_VALUE_COMFORT_MAX_VALUE_FOR_DISPLAY_DUST_AQI =  500;

    /**
     * getVisualModeByModeTitle compares these with equals, and getNumberOfVisualModeByModeTitle
     * searches a list for them by text. A title position therefore maps back to one mode only
     * while the ten resolved strings all differ. If two were equal, the first matching branch
     * would win.
     */
    private static final String TITLE_WARM = App.getContext().getString(R.string.mode_warm);;
    private static final String TITLE_COLD = App.getContext().getString(R.string.mode_cold);;
    private static final String TITLE_WET = App.getContext().getString(R.string.mode_wet);;
    private static final String TITLE_DRY = App.getContext().getString(R.string.mode_dry);;
    private static final String TITLE_HIGH_PRESSURE = App.getContext().getString(R.string.mode_high_pressure);;
    private static final String TITLE_LOW_PRESSURE = App.getContext().getString(R.string.mode_low_pressure);;
    private static final String TITLE_LIGHT = App.getContext().getString(R.string.mode_light);;
    private static final String TITLE_DARK = App.getContext().getString(R.string.mode_dark);;
    private static final String TITLE_CO2 = App.getContext().getString(R.string.mode_co2);;
    private static final String TITLE_DUST = App.getContext().getString(R.string.mode_dust);;

    /**
     * Sensor display names returned by getSensorTitleBySensorType, resolved once when the class is
     * initialised.
     */
    public static final String SENSOR_ABSENT_TITLE = App.getContext().getString(R.string.without_sensor);
    public static final String SENSOR_DHT11_TITLE = App.getContext().getString(R.string.sensor_dht11);
    public static final String SENSOR_AM2301_DHT21_TITLE = App.getContext().getString(R.string.sensor_am2301_dht21);
    public static final String SENSOR_AM2302_DHT22_TITLE = App.getContext().getString(R.string.sensor_am2302_dht22);
    public static final String SENSOR_DS18_TITLE = App.getContext().getString(R.string.sensor_ds18);
    public static final String SENSOR_SHT21_TITLE = App.getContext().getString(R.string.sensor_sht21_si7021);
    public static final String SENSOR_SONOFF_SI7021_TITLE = App.getContext().getString(R.string.sensor_sonoff_si7021);
    public static final String SENSOR_BMP180_280_TITLE = App.getContext().getString(R.string.sensor_bmp180_280);
    public static final String SENSOR_BME280_TITLE = App.getContext().getString(R.string.sensor_bme280);
    public static final String SENSOR_BH1750_TITLE = App.getContext().getString(R.string.sensor_bh1750);
    public static final String SENSOR_MHZ19_TITLE = App.getContext().getString(R.string.sensor_mhz19);
    public static final String SENSOR_DSM501_TITLE = App.getContext().getString(R.string.sensor_dsm501);

    /**
     * Codes without a constant above, including 11..14 and any negative byte, get the generic
     * undefined string, which is read from resources on each such call.
     */
    public static String getSensorTitleBySensorType(byte sensorType)
    {
        switch (sensorType)
        {
            case SENSOR_DHT11: return SENSOR_DHT11_TITLE;
            case SENSOR_AM2301_DHT21: return SENSOR_AM2301_DHT21_TITLE;
            case SENSOR_AM2302_DHT22: return SENSOR_AM2302_DHT22_TITLE;
            case SENSOR_DS18: return SENSOR_DS18_TITLE;
            case SENSOR_SHT21: return SENSOR_SHT21_TITLE;
            case SENSOR_SONOFF_SI7021: return SENSOR_SONOFF_SI7021_TITLE;
            case SENSOR_BMP180_280: return SENSOR_BMP180_280_TITLE;
            case SENSOR_BH1750: return SENSOR_BH1750_TITLE;
            case SENSOR_BME280: return SENSOR_BME280_TITLE;
            case SENSOR_MHZ19: return SENSOR_MHZ19_TITLE;
            case SENSOR_DSM501: return SENSOR_DSM501_TITLE;
            case SENSOR_ABSENT: return SENSOR_ABSENT_TITLE;
            default:
                return App.getContext().getString(R.string.undefined);
        }
    }

    /**
     * Combines the unpacked mode code and sensor type into the visual mode the user sees. See
     * getVisualModeByCode for how a shared code is split by sensor.
     */
    public static int getVisualModeByParamValue(int modeParamValue)
    {
        int modeCode = getModeCodeFromModeByte(ControllersParametersHelper.getModeByte(modeParamValue));
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

        return getVisualModeByCode(modeCode, sensorType);
    }

    /**
     * Same decoding as getVisualModeByParamValue, but the result is the position of that mode's
     * title in the list built from sensorsTypes. If that title is not in the list, the result is
     * 0.
     */
    public static int getModeNumberFromModeParamValue(int modeParamValue, Collection<Byte> sensorsTypes)
    {
        int modeCode = getModeCodeFromModeByte(ControllersParametersHelper.getModeByte(modeParamValue));
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

        return getNumberOfVisualModeByCode(modeCode, sensorType, sensorsTypes);
    }

    private static int getModeCodeFromModeByte(byte modeByte)
    {
        return ControllersParametersHelper.getModeBits(modeByte);
    }

    /**
     * Union of both temperature groups in insertion order: the eight first-channel types, then
     * MHZ19, whose temperature is on channel 2.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_AnySensorIndex()
    {
        LinkedHashSet<Byte> sensorTypes = new LinkedHashSet<>();
        sensorTypes.addAll(getSensorsTypesOfTemperature_FirstSensorIndex());
        sensorTypes.addAll(getSensorsTypesOfTemperature_SecondSensorIndex());

        return sensorTypes;
    }

    /**
     * Types whose temperature is read on channel 1. BMP180_280 and BME280 are also in the pressure
     * group, and DHT-type sensors are also in the humidity group, so one type can serve several
     * quantities at different positions.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_FirstSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_DHT11);
        sensorsTypes.add(ModeSensorHelper.SENSOR_AM2301_DHT21);
        sensorsTypes.add(ModeSensorHelper.SENSOR_AM2302_DHT22);
        sensorsTypes.add(ModeSensorHelper.SENSOR_DS18);
        sensorsTypes.add(ModeSensorHelper.SENSOR_SHT21);
        sensorsTypes.add(ModeSensorHelper.SENSOR_SONOFF_SI7021);
        sensorsTypes.add(ModeSensorHelper.SENSOR_BMP180_280);
        sensorsTypes.add(ModeSensorHelper.SENSOR_BME280);

        return sensorsTypes;
    }

    /**
     * MHZ19 alone reads temperature on channel 2. getMeaByChannelIndex gives its channel 1 the CO2
     * unit.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfTemperature_SecondSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_MHZ19);

        return sensorsTypes;
    }

    private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_AnySensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.addAll(getSensorsTypesOfHumidity_FirstSensorIndex());
        sensorsTypes.addAll(getSensorsTypesOfHumidity_SecondSensorIndex());
        sensorsTypes.addAll(getSensorsTypesOfHumidity_ThirdSensorIndex());

        return sensorsTypes;
    }

    /**
     * No type reads humidity on channel 1, so this set is empty and any membership test against it
     * is false.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_FirstSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();

        return sensorsTypes;
    }

    /**
     * Types whose humidity is on channel 2, next to temperature on channel 1. These are the
     * humidity sensors that getModeByVisualMode maps to the shared codes 14 and 15.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_SecondSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_DHT11);
        sensorsTypes.add(ModeSensorHelper.SENSOR_AM2301_DHT21);
        sensorsTypes.add(ModeSensorHelper.SENSOR_AM2302_DHT22);
        sensorsTypes.add(ModeSensorHelper.SENSOR_SHT21);
        sensorsTypes.add(ModeSensorHelper.SENSOR_SONOFF_SI7021);

        return sensorsTypes;
    }

    /**
     * BME280 reads humidity on channel 3, after temperature on 1 and pressure on 2.
     * getModeByVisualMode gives it its own codes 10 and 11 for wet and dry.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfHumidity_ThirdSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_BME280);

        return sensorsTypes;
    }

    private static LinkedHashSet<Byte> getSensorsTypesOfPressure_AnySensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.addAll(getSensorsTypesOfPressure_FirstSensorIndex());
        sensorsTypes.addAll(getSensorsTypesOfPressure_SecondSensorIndex());
        sensorsTypes.addAll(getSensorsTypesOfPressure_ThirdSensorIndex());

        return sensorsTypes;
    }

    /**
     * Empty: no type reads pressure on channel 1.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfPressure_FirstSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();

        return sensorsTypes;
    }

    /**
     * BMP180_280 and BME280 read pressure on channel 2. Membership here makes code 14 or 15 decode
     * as high or low pressure.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfPressure_SecondSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_BMP180_280);
        sensorsTypes.add(ModeSensorHelper.SENSOR_BME280);

        return sensorsTypes;
    }

    /**
     * Empty: no type reads pressure on channel 3, so the third-channel pressure branches never
     * match.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfPressure_ThirdSensorIndex()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();

        return sensorsTypes;
    }

    private static LinkedHashSet<Byte> getSensorsTypesOfLuminosity()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_BH1750);

        return sensorsTypes;
    }

    private static LinkedHashSet<Byte> getSensorsTypesOfCO2()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_MHZ19);

        return sensorsTypes;
    }

    /**
     * DSM501 is in the dust group at every channel position. Its channels differ only in converter
     * and default name: AQI on channel 1, then the 1.0 and 2.5 particle names on 2 and 3.
     */
    private static LinkedHashSet<Byte> getSensorsTypesOfDust()
    {
        LinkedHashSet<Byte> sensorsTypes = new LinkedHashSet<>();
        sensorsTypes.add(ModeSensorHelper.SENSOR_DSM501);

        return sensorsTypes;
    }

    /**
     * Each of these predicates builds its group afresh and tests membership. The byte argument is
     * boxed to Byte, so contains compares by value.
     */
    public static boolean isSensorTypeOfTemperature_AnySensorIndex(byte sensorType)
    {
        return getSensorsTypesOfTemperature_AnySensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfTemperature_FirstSensorIndex(byte sensorType)
    {
        return getSensorsTypesOfTemperature_FirstSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfTemperature_SecondSensorIndex(byte sensorType)
    {
        return getSensorsTypesOfTemperature_SecondSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfHumidity_AnyChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfHumidity_AnySensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfHumidity_FirstChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfHumidity_FirstSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfHumidity_SecondChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfHumidity_SecondSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfHumidity_ThirdChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfHumidity_ThirdSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfPressure_AnyChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfPressure_AnySensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfPressure_FirstChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfPressure_FirstSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfPressure_SecondChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfPressure_SecondSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfPressure_ThirdChannelIndex(byte sensorType)
    {
        return getSensorsTypesOfPressure_ThirdSensorIndex().contains(sensorType);
    }

    public static boolean isSensorTypeOfLuminosity(byte sensorType)
    {
        return getSensorsTypesOfLuminosity().contains(sensorType);
    }

    public static boolean isSensorTypeOfCO2(byte sensorType)
    {
        return getSensorsTypesOfCO2().contains(sensorType);
    }

    public static boolean isSensorTypeOfDust(byte sensorType)
    {
        return getSensorsTypesOfDust().contains(sensorType);
    }

    /**
     * Tells whether a sensor type can drive a visual mode, by that mode's quantity group. Warm and
     * cold accept either temperature group, so MHZ19 qualifies. Wet and dry test all three
     * humidity groups. High and low pressure test the first two pressure groups. An unknown visual
     * mode gives false.
     */
    public static boolean isSensorTypeCorrespondVisualMode(byte sensorType, int visualModeCode)
    {
        switch (visualModeCode)
        {
            case MODE_VISUAL_COLD:
            case MODE_VISUAL_WARM: return isSensorTypeOfTemperature_FirstSensorIndex(sensorType) || isSensorTypeOfTemperature_SecondSensorIndex(sensorType);
            case MODE_VISUAL_DRY:
            case MODE_VISUAL_WET: return isSensorTypeOfHumidity_FirstChannelIndex(sensorType) || isSensorTypeOfHumidity_SecondChannelIndex(sensorType) || isSensorTypeOfHumidity_ThirdChannelIndex(sensorType);
            case MODE_VISUAL_LOW_PRESSURE:
            case MODE_VISUAL_HIGH_PRESSURE: return isSensorTypeOfPressure_FirstChannelIndex(sensorType) || isSensorTypeOfPressure_SecondChannelIndex(sensorType);
            case MODE_VISUAL_DARK:
            case MODE_VISUAL_LIGHT: return isSensorTypeOfLuminosity(sensorType);
            case MODE_VISUAL_CO2: return isSensorTypeOfCO2(sensorType);
            case MODE_VISUAL_DUST: return isSensorTypeOfDust(sensorType);
        }
        return false;
    }

    /**
     * Builds the list of mode titles offered for a set of sensors, in iteration order. Titles
     * already present are skipped. Example: DS18 then BH1750 gives warm, cold, light, dark, and
     * BME280 alone gives six titles. getVisualModeCodeByNumber and getNumberOfVisualModeByCode
     * translate positions in this list, so they must be given the same collection to agree. A null
     * element fails when it is unboxed to byte.
     */
    public static ArrayList<String> getTitlesOfModesBySensorsTypes(Collection<Byte> sensorsTypes)
    {
        ArrayList<String> titles = new ArrayList<>();
        for(byte type : sensorsTypes)
        {
            ArrayList<String> tempList = getTitlesOfModesBySensorType(type);
            for(String title : tempList)
            {
                // Keeping the first occurrence means a sensor later in the collection never moves
                // a title that an earlier sensor already placed.
                if(!titles.contains(title))
                {
                    titles.add(title);
                }
            }
        }

        return titles;
    }

    /**
     * Adds titles per group in a fixed order: warm/cold, wet/dry, high/low pressure, light/dark,
     * CO2, dust. A type can add several pairs; MHZ19 adds warm, cold and CO2 because it is in a
     * temperature group and in the CO2 group.
     */
    private static ArrayList<String> getTitlesOfModesBySensorType(byte sensorType)
    {
        ArrayList<String> titles = new ArrayList<>();

        if (isSensorTypeOfTemperature_AnySensorIndex(sensorType))
        {
            titles.add(TITLE_WARM);
            titles.add(TITLE_COLD);
        }

        if (isSensorTypeOfHumidity_AnyChannelIndex(sensorType))
        {
            titles.add(TITLE_WET);
            titles.add(TITLE_DRY);
        }

        if (isSensorTypeOfPressure_AnyChannelIndex(sensorType))
        {
            titles.add(TITLE_HIGH_PRESSURE);
            titles.add(TITLE_LOW_PRESSURE);
        }

        if (isSensorTypeOfLuminosity(sensorType))
        {
            titles.add(TITLE_LIGHT);
            titles.add(TITLE_DARK);
        }

        if (isSensorTypeOfCO2(sensorType))
        {
            titles.add(TITLE_CO2);
        }

        if (isSensorTypeOfDust(sensorType))
        {
            titles.add(TITLE_DUST);
        }

        return titles;
    }

    /**
     * Turns a position in the title list back into a visual mode. A negative or too-large number,
     * which includes every number when the collection is empty, yields MODE_VISUAL_WARM. Example:
     * with DS18 then BH1750, number 2 is the light title and gives MODE_VISUAL_LIGHT.
     */
    public static int getVisualModeCodeByNumber(int number, Collection<Byte> sensorsTypes)
    {
        ArrayList<String> titles = getTitlesOfModesBySensorsTypes(sensorsTypes);
        if(number >= 0 && number < titles.size())
        {
            String title = titles.get(number);
            return getVisualModeByModeTitle(title);
        }
        return MODE_VISUAL_WARM;
    }

    /**
     * Matches the text against the ten title constants in a fixed order, and an unmatched title
     * falls back to MODE_VISUAL_WARM. A null title throws on the first equals call.
     */
    private static int getVisualModeByModeTitle(String title)
    {
        if(title.equals(TITLE_WARM))
        {
            return MODE_VISUAL_WARM;
        }
        else if(title.equals(TITLE_COLD))
        {
            return MODE_VISUAL_COLD;
        }
        else if(title.equals(TITLE_WET))
        {
            return MODE_VISUAL_WET;
        }
        else if(title.equals(TITLE_DRY))
        {
            return MODE_VISUAL_DRY;
        }
        else if(title.equals(TITLE_HIGH_PRESSURE))
        {
            return MODE_VISUAL_HIGH_PRESSURE;
        }
        else if(title.equals(TITLE_LOW_PRESSURE))
        {
            return MODE_VISUAL_LOW_PRESSURE;
        }
        else if(title.equals(TITLE_LIGHT))
        {
            return MODE_VISUAL_LIGHT;
        }
        else if(title.equals(TITLE_DARK))
        {
            return MODE_VISUAL_DARK;
        }
        else if(title.equals(TITLE_CO2))
        {
            return MODE_VISUAL_CO2;
        }
        else if(title.equals(TITLE_DUST))
        {
            return MODE_VISUAL_DUST;
        }

        return MODE_VISUAL_WARM;
    }

    // визуальные режимы
    public static final int MODE_VISUAL_WARM = 0;
    /**
     * Visual modes are what the user picks, one for each quantity and direction. Unlike device
     * codes, each has a single meaning, and they select unit conversion, format checks and range
     * checks below.
     */
    public static final int MODE_VISUAL_COLD = 1;
    public static final int MODE_VISUAL_WET = 2;
    public static final int MODE_VISUAL_DRY = 3;
    public static final int MODE_VISUAL_HIGH_PRESSURE = 4;
    public static final int MODE_VISUAL_LOW_PRESSURE = 5;

    public static final int MODE_VISUAL_LIGHT = 6;
    public static final int MODE_VISUAL_DARK = 7;

    public static final int MODE_VISUAL_CO2 = 8;
    public static final int MODE_VISUAL_DUST = 9;

    /**
     * Converts the user's visual mode into a device mode code for the chosen sensor. For warm and
     * cold the temperature group decides: DS18 with warm gives 12 and MHZ19 with warm gives 14. A
     * sensor in neither group leaves the switch and gets the final fallback, MODE_WARM_LIGHT. Wet
     * and dry give 10 and 11 for BME280, and 14 and 15 otherwise. getVisualModeByCode reverses
     * this mapping.
     */
    public static int getModeByVisualMode(int visualModeToSend, byte sensorType)
    {
        switch (visualModeToSend)
        {
            case MODE_VISUAL_WARM:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_WARM_LIGHT;
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_WET_HIGH_PRESSURE_WARM;
                }
            }
            break;

            case MODE_VISUAL_COLD:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_COLD_DARK_CO2_DUST;
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_DRY_LOW_PRESSURE_COLD;
                }
            }
            break;

            case MODE_VISUAL_WET:
            {
                // Only BME280 is in the third-channel humidity group. Every other sensor shares 14
                // and 15 with pressure and with MHZ19 temperature.
                if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_WET_THIRD_SENSOR;
                }
                else
                {
                    return ModeSensorHelper.MODE_WET_HIGH_PRESSURE_WARM;
                }
            }
            case MODE_VISUAL_DRY:
            {
                if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_DRY_THIRD_SENSOR;
                }
                else
                {
                    return ModeSensorHelper.MODE_DRY_LOW_PRESSURE_COLD;
                }
            }

            case MODE_VISUAL_HIGH_PRESSURE:
            {
                return ModeSensorHelper.MODE_WET_HIGH_PRESSURE_WARM;
            }
            case MODE_VISUAL_LOW_PRESSURE:
            {
                return ModeSensorHelper.MODE_DRY_LOW_PRESSURE_COLD;
            }
            case MODE_VISUAL_LIGHT:
            {
                return ModeSensorHelper.MODE_WARM_LIGHT;
            }
            // Dark, CO2 and dust share code 13 with cold. The sensor type separates them again
            // when the code is decoded.
            case MODE_VISUAL_DARK:
            case MODE_VISUAL_CO2:
            case MODE_VISUAL_DUST:
            {
                return ModeSensorHelper.MODE_COLD_DARK_CO2_DUST;
            }
        }
        return ModeSensorHelper.MODE_WARM_LIGHT;
    }

    /**
     * Inverse of getModeByVisualMode: splits a shared code by sensor type, testing groups in a
     * fixed order. For code 13, CO2 and dust are tested before first-channel temperature, and
     * anything else means dark; for example, 13 with BH1750 gives MODE_VISUAL_DARK. For 14 and 15,
     * a second-channel humidity sensor means wet/dry, MHZ19 means warm/cold, and any other type
     * means high/low pressure. Codes outside 10..15 give MODE_VISUAL_WARM.
     */
    private static int getVisualModeByCode(int modeCode, byte sensorType)
    {
        switch (modeCode)
        {
            case ModeSensorHelper.MODE_WET_THIRD_SENSOR:
            {
                return ModeSensorHelper.MODE_VISUAL_WET;
            }

            case ModeSensorHelper.MODE_DRY_THIRD_SENSOR:
            {
                return ModeSensorHelper.MODE_VISUAL_DRY;
            }

            case ModeSensorHelper.MODE_WARM_LIGHT:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_WARM;
                }
                else if(isSensorTypeOfLuminosity(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_LIGHT;
                }
                // A type in neither group, SENSOR_ABSENT included, is treated as warm.
                return ModeSensorHelper.MODE_VISUAL_WARM;
            }

            case ModeSensorHelper.MODE_COLD_DARK_CO2_DUST:
            {
                if(isSensorTypeOfCO2(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_CO2;
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_DUST;
                }
                else if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_COLD;
                }
                else
                {
                    // Reached for luminosity sensors, and also for any other type not caught
                    // above, such as SENSOR_ABSENT.
                    return ModeSensorHelper.MODE_VISUAL_DARK;
                }
            }

            case ModeSensorHelper.MODE_WET_HIGH_PRESSURE_WARM:
            {
                if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_WET;
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_WARM;
                }
                // BME280 lands here even though it reads humidity, because its wet and dry use
                // codes 10 and 11; code 14 with BME280 therefore always means high pressure.
                return ModeSensorHelper.MODE_VISUAL_HIGH_PRESSURE;
            }

            case ModeSensorHelper.MODE_DRY_LOW_PRESSURE_COLD:
            {
                if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_DRY;
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return ModeSensorHelper.MODE_VISUAL_COLD;
                }
                return ModeSensorHelper.MODE_VISUAL_LOW_PRESSURE;
            }
        }
        return  ModeSensorHelper.MODE_VISUAL_WARM;
    }

    /**
     * Follows the same decision tree as getVisualModeByCode, but answers with the index of the
     * chosen title in the list built from sensorsTypes. If the given sensor type is not among
     * sensorsTypes, its title may be missing, and the result then drops to 0, the first title.
     */
    private static int getNumberOfVisualModeByCode(int modeCode, byte sensorType, Collection<Byte> sensorsTypes)
    {
        // получить номер визуального режима по коду режима и типу датчика
        ArrayList<String> titles = getTitlesOfModesBySensorsTypes(sensorsTypes);

        switch (modeCode)
        {
            case ModeSensorHelper.MODE_WET_THIRD_SENSOR:
            {
                return getNumberOfVisualModeByModeTitle(titles, TITLE_WET);
            }

            case ModeSensorHelper.MODE_DRY_THIRD_SENSOR:
            {
                return getNumberOfVisualModeByModeTitle(titles, TITLE_DRY);
            }

            case ModeSensorHelper.MODE_WARM_LIGHT:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_WARM);
                }
                else if(isSensorTypeOfLuminosity(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_LIGHT);
                }
                // Returns 0 without looking up a title, the same value as the not-found case.
                return 0;
            }

            case ModeSensorHelper.MODE_COLD_DARK_CO2_DUST:
            {
                if(isSensorTypeOfCO2(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_CO2);
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_DUST);
                }
                else
                {
                    // A type in none of the tested groups falls through to the dark title below.
                    if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                    {
                        return getNumberOfVisualModeByModeTitle(titles, TITLE_COLD);
                    }
                }
                return getNumberOfVisualModeByModeTitle(titles, TITLE_DARK);
            }

            case ModeSensorHelper.MODE_WET_HIGH_PRESSURE_WARM:
            {
                if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_WET);
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_WARM);
                }
                return getNumberOfVisualModeByModeTitle(titles, TITLE_HIGH_PRESSURE);
            }

            case ModeSensorHelper.MODE_DRY_LOW_PRESSURE_COLD:
            {
                if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_DRY);
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return getNumberOfVisualModeByModeTitle(titles, TITLE_COLD);
                }
                return getNumberOfVisualModeByModeTitle(titles, TITLE_LOW_PRESSURE);
            }
        }
        return 0;
    }

    /**
     * Any negative index from the lookup becomes 0, which is also the first valid position, so
     * callers cannot tell a missing title from the first one.
     */
    private static int getNumberOfVisualModeByModeTitle(ArrayList<String> titles, String titleToFind)
    {
        int index = CollectionHelper.getIndexOfElementInListOfString(titles, titleToFind);
        if(index >= 0)
        {
            return index;
        }
        return 0;
    }

    /**
     * Unit labels resolved once when the class is initialised, chosen by getMeaByChannelIndex and
     * getMeaComfort and appended by getValueWithMea.
     */
    public static final String MEA_TEMPERATURE = App.getContext().getString(R.string.mea_temperature);
    public static final String MEA_HUMIDITY = App.getContext().getString(R.string.mea_humidity);
    public static final String MEA_PRESSURE_SHORT = App.getContext().getString(R.string.mea_pressure_short);
    public static final String MEA_PRESSURE = App.getContext().getString(R.string.mea_pressure);
    public static final String MEA_LUMINOSITY = App.getContext().getString(R.string.mea_luminosity);

    public static final String MEA_CO2 = App.getContext().getString(R.string.mea_co2);
    public static final String MEA_DUST_AQI = "";
    public static final String MEA_DUST = App.getContext().getString(R.string.mea_dust);

    /**
     * Picks the unit label for a channel from the sensor type in a byte mode value. The 0xff mask
     * in getSensorTypeByValueOfModeParam handles negative bytes: (byte) 0xF0, which is -16, gives
     * type 15 and so an empty result. Channel 1 has no dust unit, while channels 2 and 3 give
     * MEA_DUST. A channel outside 1..3, or a type with no group at that channel, gives an empty
     * string.
     */
    public static String getMeaByChannelIndex(byte channelIndex, byte modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        if(sensorType == SENSOR_ABSENT)
        {
            return "";
        }

        switch (channelIndex)
        {
            case 1:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return MEA_TEMPERATURE;
                }
                else if(isSensorTypeOfLuminosity(sensorType))
                {
                    return MEA_LUMINOSITY;
                }
                else if(isSensorTypeOfCO2(sensorType))
                {
                    return MEA_CO2;
                }
            }
            break;

            case 2:
            {
                if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return MEA_TEMPERATURE;
                }
                else if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return MEA_HUMIDITY;
                }
                else if(isSensorTypeOfPressure_SecondChannelIndex(sensorType))
                {
                    return MEA_PRESSURE;
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return MEA_DUST;
                }
            }
            break;

            case 3:
            {
                if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
                {
                    return MEA_HUMIDITY;
                }
                else if(isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
                {
                    return MEA_PRESSURE;
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return MEA_DUST;
                }
            }
            break;
        }

        return "";
    }

    /**
     * Only the comfort-level parameter has a unit. Every other parameter index, and any mode value
     * whose sensor is absent, yields an empty string.
     */
    public static String getParamMea(byte modeParamValue, int paramIndex)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        if(sensorType == SENSOR_ABSENT)
        {
            return "";
        }

        switch (paramIndex)
        {
            case PARAM_NUMB_LEVEL_COMFORT :
            {
                return getMeaComfort(modeParamValue);
            }
            default:
            {
                return "";
            }
        }
    }

    /**
     * Chooses the unit of the comfort value from the mode code, which is taken from the byte
     * through ControllersParametersHelper.getModeBits, and from the sensor. For 12 and 13 the
     * tests run temperature, luminosity, CO2, so dust gets no unit. For 14 and 15, a
     * second-channel humidity sensor gives humidity, MHZ19 gives temperature, and anything else
     * gives pressure. Once a sensor is present, 10 and 11 give humidity whatever its type.
     */
    public static String getMeaComfort(byte modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        if(sensorType == SENSOR_ABSENT)
        {
            return "";
        }

        int modeCode = getModeCodeFromModeByte(modeParamValue);
        switch (modeCode)
        {

            case MODE_WARM_LIGHT:
            case MODE_COLD_DARK_CO2_DUST:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return MEA_TEMPERATURE;
                }
                else if(isSensorTypeOfLuminosity(sensorType))
                {
                    return MEA_LUMINOSITY;
                }
                else if(isSensorTypeOfCO2(sensorType))
                {
                    return MEA_CO2;
                }
                return "";
            }

            case MODE_WET_HIGH_PRESSURE_WARM:
            case MODE_DRY_LOW_PRESSURE_COLD:
            {
                if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return MEA_HUMIDITY;
                }
                else if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return MEA_TEMPERATURE;
                }
                return MEA_PRESSURE;
            }
            case MODE_WET_THIRD_SENSOR:
            case MODE_DRY_THIRD_SENSOR:
            {
                return MEA_HUMIDITY;
            }

            default: return "";
        }
    }

    /**
     * Returns 0 when the type cannot drive the visual mode. Because 0 is also a valid position,
     * such a type selects the first adapter item.
     */
    public static int getIndexOfSensorTypeInAdapter(byte sensorType, int visualMode, LinkedHashMap<String, Byte> sensors, ArrayAdapter<String> adapter)
    {
        // проверяем, что заданный вид прибора соответствует визуальному режиму
        if (!ModeSensorHelper.isSensorTypeCorrespondVisualMode(sensorType, visualMode))
        {
            return 0;
        }
        return getIndexOfSensorTypeInAdapter(sensorType, sensors, adapter);
    }

    /**
     * Works in two lookups: first the title that sensors maps to the type, taking the first in
     * insertion order if several titles share it, then that title's position in the adapter. Each
     * failure yields 0. Example: a map of "x" to 3 and "y" to 4, an adapter listing "y" then "x",
     * and type 3 give title "x" and position 1.
     */
    public static int getIndexOfSensorTypeInAdapter(byte sensorType, LinkedHashMap<String, Byte> sensors, ArrayAdapter<String> adapter)
    {
        // The byte argument is boxed, so contains compares values. A type mapped by no entry
        // returns 0 here without scanning keys.
        if(!sensors.values().contains(sensorType))
        {
            return 0;
        }

        String titleSensor = "";
        Iterator<String> iter = sensors.keySet().iterator();
        while (iter.hasNext())
        {
            String title = iter.next();
            // узнать, не попался ли нужный датчик (по типу)
            Byte value = sensors.get(title);
            // Null values are skipped, because unboxing them into a byte would throw.
            if (value != null)
            {
                byte value_byte = value;
                if (value_byte == sensorType)
                {
                    titleSensor = title;
                    break;
                }
            }
        }
        // найти этот датчик в адаптере
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // getItem can return null for a row; such rows are skipped instead of compared.
            String adapterTitle = adapter.getItem(i);
            if (adapterTitle != null)
            {
                if (adapterTitle.equals(titleSensor))
                {
                    // нашли нужный индекс, его и вернем
                    return i;
                }
            }
        }
        // не нашли
        return 0;
    }

    /**
     * Lists, in map order, the sensor titles whose type can drive the visual mode, skipping null
     * values. With forEnergyMonitor the map is first narrowed to port-compatible types. The
     * parameter is rebound to a new map, so the caller's map is left unchanged.
     */
    public static ArrayList<String> getTitlesOfSensorsByVisualMode(int visualMode, LinkedHashMap<String, Byte> sensors, boolean forEnergyMonitor)
    {
        ArrayList<String> titles = new ArrayList<>();

        // если название датчика подходит для данного визуального типа - добавить
        if(forEnergyMonitor)
        {
            sensors = leftSensorsCompatibleEnergyMonitorOnly(sensors);
        }

        Set<String> titlesKeys = sensors.keySet();
        for(String title : titlesKeys)
        {
            Byte value = sensors.get(title);
            if(value == null)
            {
                continue;
            }
            byte sensorType = value;

            if (isSensorTypeCorrespondVisualMode(sensorType, visualMode))
            {
                titles.add(title);
            }
        }

        return titles;
    }

    /**
     * Applies the same filter as getTitlesOfSensorsByVisualMode and returns the first matching
     * type. It returns SENSOR_ABSENT when nothing matches, for example for an empty map, or for
     * warm when every entry is BH1750.
     */
    public static byte getFirstSensorTypeOfVisualMode(int visualMode, LinkedHashMap<String, Byte> sensors, boolean forEnergyMonitor)
    {
        // вернуть первый датчик, подходящий для данного визуального типа
        if(forEnergyMonitor)
        {
            sensors = leftSensorsCompatibleEnergyMonitorOnly(sensors);
        }

        Set<String> titlesKeys = sensors.keySet();
        for(String title : titlesKeys)
        {
            Byte value = sensors.get(title);
            if(value == null)
            {
                continue;
            }
            byte sensorType = value;

            if (isSensorTypeCorrespondVisualMode(sensorType, visualMode))
            {
                return sensorType;
            }
        }

        return SENSOR_ABSENT;
    }

    /**
     * Null gives an empty list. Otherwise the result holds every title in map order, including
     * titles mapped to null.
     */
    public static ArrayList<String> getTitlesOfSensors(LinkedHashMap<String, Byte> sensors)
    {
        if(sensors == null)
        {
            return new ArrayList<>();
        }
        ArrayList<String> titles = new ArrayList<>();
        titles.addAll(sensors.keySet());

        return titles;
    }

    /**
     * Copies into a new map, in order, only the entries whose type passes
     * isSensorTypeCompatibleEnergyMonitorByPorts. A null sensors map throws on keySet.
     */
    private static LinkedHashMap<String, Byte> leftSensorsCompatibleEnergyMonitorOnly(LinkedHashMap<String, Byte> sensors)
    {
        LinkedHashMap<String, Byte> sensorsRes = new LinkedHashMap<>();

        Set<String> titlesKeys = sensors.keySet();
        for(String title : titlesKeys)
        {
            Byte value = sensors.get(title);
            if (value == null)
            {
                continue;
            }
            byte sensorType = value;

            if (isSensorTypeCompatibleEnergyMonitorByPorts(sensorType))
            {
                sensorsRes.put(title, sensorType);
            }
        }

        return sensorsRes;
    }

    // ------------------------------------ совместимость по портам и энергомеру -----------------------------------------------------------------------

    // виды, несовместимые с энергомером по разъемам
    private static Set<Byte> SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR_BY_PORTS = new HashSet<>(Arrays.asList(
            SENSOR_SHT21,
            SENSOR_BMP180_280,
            SENSOR_BH1750,
            SENSOR_BME280,
            SENSOR_MHZ19,
            SENSOR_DSM501
    ));

    /**
     * Compatibility is defined by exclusion, so any type not listed counts as compatible,
     * SENSOR_ABSENT and undefined codes included. Among the named types that leaves DHT11, AM2301,
     * AM2302, DS18 and SI7021.
     */
    public static boolean isSensorTypeCompatibleEnergyMonitorByPorts(byte sensorType)
    {
        return !(SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR_BY_PORTS.contains(sensorType));
    }
    // виды, несовместимые с энергомером
    private static Set<Byte> SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR = new HashSet<>(Arrays.asList(
            SENSOR_MHZ19
    ));

    /**
     * A wider test than the one by ports: only MHZ19 is excluded, so BME280, for example, passes
     * here but fails isSensorTypeCompatibleEnergyMonitorByPorts.
     */
    public static boolean isSensorTypeCompatibleEnergyMonitor(byte sensorType)
    {
        return !(SENSOR_TYPES_INCOMPATIBLE_ENERGY_MONITOR.contains(sensorType));
    }

// ----------------------------------------- конвертация значений в/из виз. вид ------------------------------------------

    public static String getValueWithMea(byte channelIndex, int value, byte modeParamValue)
    {
        // Joins the converted value, a space and the channel's unit. An empty conversion, meaning
        // no sensor or VALUE_SENSOR_ABSENT, yields an empty string rather than a lone unit. When
        // the unit is empty the result ends with the space.
        String valueStr = convertValueChannelForUi(channelIndex, value, modeParamValue);
        if(valueStr.equals(""))
        {
            return "";
        }

        return valueStr + " " + getMeaByChannelIndex(channelIndex, modeParamValue);
    }

    /**
     * A channel outside 1..3, or one whose type matches no group there, is not left empty. It
     * falls back to the generic conversion with factor 10.0 and one decimal. Dust on channel 1
     * goes through convertDustForUi on this path.
     */
    private static String convertValueChannelForUi(byte channelIndex, int value, byte modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        if(sensorType == SENSOR_ABSENT)
        {
            return "";
        }
        // Because the sentinel is turned into an empty string here, the absent-value text is never
        // produced on this path.
        if(value == VALUE_SENSOR_ABSENT)
        {
            return "";
        }

        switch (channelIndex)
        {
            case 1:
            {
                if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
                {
                    return convertTemperatureForUi(value);
                }
                else if(isSensorTypeOfLuminosity(sensorType))
                {
                    return convertLuminosityForUi(value);
                }
                else if(isSensorTypeOfCO2(sensorType))
                {
                    return convertCO2ForUi(value);
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return convertDustForUi(value);
                }
            }
            break;

            case 2:
            {
                if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
                {
                    return convertTemperatureForUi(value);
                }
                else if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
                {
                    return convertHumidityForUi(value);
                }
                else if(isSensorTypeOfPressure_SecondChannelIndex(sensorType))
                {
                    return convertPressureForUi(value);
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return convertDustForUi(value);
                }
            }
            break;

            case 3:
            {
                if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
                {
                    return convertHumidityForUi(value);
                }
                else if(isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
                {
                    return convertPressureForUi(value);
                }
                else if(isSensorTypeOfDust(sensorType))
                {
                    return convertDustForUi(value);
                }
            }
            break;
        }

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 10.0f, 1);
    }

    /**
     * Converts by visual mode rather than by channel, for the mode's main quantity such as the
     * comfort level. An unknown visual mode uses factor 10.0 and one decimal.
     */
    public static String convertValueOfMainChannelForUi(int visualModeBySensor, int value)
    {
        switch (visualModeBySensor)
        {
            case MODE_VISUAL_WARM:
            case MODE_VISUAL_COLD:
            {
                return convertTemperatureForUi(value);
            }
            case MODE_VISUAL_WET:
            case MODE_VISUAL_DRY:
            {
                return convertHumidityForUi(value);
            }
            case MODE_VISUAL_HIGH_PRESSURE:
            case MODE_VISUAL_LOW_PRESSURE:
            {
                return convertPressureForUi(value);
            }
            case MODE_VISUAL_LIGHT:
            case MODE_VISUAL_DARK:
            {
                return convertLuminosityForUi(value);
            }
            case MODE_VISUAL_CO2:
            {
                return convertCO2ForUi(value);

            }
            case MODE_VISUAL_DUST:
            {
                return convertDustForUi(value);
            }
        }

        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(value, 10.0f, 1);
    }

    /**
     * Decodes the visual mode from the parameter first, so a shared code is converted for the
     * right quantity; for example, code 14 with BMP180_280 decodes to high pressure and converts
     * as pressure.
     */
    public static String convertValueComfortForUi(int modeParamValue, int value)
    {
        int visualModeBySensor = getVisualModeByParamValue(modeParamValue);
        return convertValueOfMainChannelForUi(visualModeBySensor, value);
    }

    /**
     * Converts a reading by channel position. Channels outside 1..3, and types with no group at
     * that position, give an empty string. There is no SENSOR_ABSENT check, but type 15 is in no
     * group and so also ends as empty.
     */
    public static String convertValueForUi(int modeParamValue, int channelIndex, int value)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

        switch (channelIndex)
        {
            case 1:
            {
                return convertValueForUi_Channel1(sensorType, value);
            }
            case 2:
            {
                return convertValueForUi_Channel2(sensorType, value);
            }
            case 3:
            {
                return convertValueForUi_Channel3(sensorType, value);
            }
        }

        return "";
    }

    /**
     * Channel 1 is the AQI channel for dust, so dust here goes through
     * convertDustForUi_AqiChannel.
     */
    private static String convertValueForUi_Channel1(byte sensorType, int value)
    {
        if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
        {
            return convertTemperatureForUi(value);
        }
        else if(isSensorTypeOfLuminosity(sensorType))
        {
            return convertLuminosityForUi(value);
        }
        else if(isSensorTypeOfCO2(sensorType))
        {
            return convertCO2ForUi(value);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForUi_AqiChannel(value);
        }

        return "";
    }

    private static String convertValueForUi_Channel2(byte sensorType, int value)
    {
        if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
        {
            return convertTemperatureForUi(value);
        }
        else if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
        {
            return convertHumidityForUi(value);
        }
        else if(isSensorTypeOfPressure_SecondChannelIndex(sensorType))
        {
            return convertPressureForUi(value);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForUi(value);
        }

        return "";
    }

    private static String convertValueForUi_Channel3(byte sensorType, int value)
    {
        if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
        {
            return convertHumidityForUi(value);
        }
        else if(isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
        {
            return convertPressureForUi(value);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForUi(value);
        }

        return "";
    }

    /**
     * Shown in place of a value equal to VALUE_SENSOR_ABSENT by every convert...ForUi method
     * below.
     */
    public static final String VALUE_SENSOR_ABSENT_STR = App.getContext().getString(R.string.sensor_absent_value);

    private static final float FACTOR_TEMPERATURE_MODEL_UI = 10.0f;
    private static final float FACTOR_HUMIDITY_MODEL_UI = 10.0f;

    public static String convertTemperatureForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        // Factor 10.0 with one decimal matches the tenths scale of model temperatures, in which
        // 220 stands for the 22.0 default.
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, 10.0f, 1);
    }

    public static String convertHumidityForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, 10.0f, 1);
    }

    // 760 мм рт ст - нормальное давление, 101325 Па = 1013.25 гПа = 760 мм рт.ст = 1 атм
    // значение 10132.5 в модели соответствует 760 мм рт ст
    private static final float PRESSURE_STANDARD_MODEL = 10132.5f;
    /**
     * Model 10132.5 equals 760 mm Hg, so the derived factor is about 13.33 model units per mm Hg,
     * shared by display and parsing of pressure.
     */
    private static final float PRESSURE_STANDARD_UI = 760.0f;
    private static final float FACTOR_PRESSURE_MODEL_UI = PRESSURE_STANDARD_MODEL / PRESSURE_STANDARD_UI;

    public static String convertPressureForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        // Pressure is shown with no decimals, while isCorrectFormatOfValue accepts up to two
        // decimals for pressure input.
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, FACTOR_PRESSURE_MODEL_UI, 0);
    }

    private static final float FACTOR_LUMINOSITY_MODEL_UI = 1.0f;

    public static String convertLuminosityForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, FACTOR_LUMINOSITY_MODEL_UI, 0);
    }

    private static final float FACTOR_CO2_MODEL_UI = 1.0f;

    public static String convertCO2ForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, FACTOR_LUMINOSITY_MODEL_UI, 0);
    }

    private static final float FACTOR_DUST_AQI_MODEL_UI = 1.0f;

    public static String convertDustForUi_AqiChannel(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, FACTOR_DUST_AQI_MODEL_UI, 0);
    }

    private static final float FACTOR_DUST_MODEL_UI = 1.0f;

    public static String convertDustForUi(int modelValue)
    {
        if(modelValue == VALUE_SENSOR_ABSENT)
        {
            return VALUE_SENSOR_ABSENT_STR;
        }
        return ChannelsHelper.convertChannelValueToStringForAnalogChannel(modelValue, FACTOR_DUST_MODEL_UI, 0);
    }

    /**
     * Inverse of convertValueOfMainChannelForUi: parses UI text with the factor of the visual
     * mode's quantity, and an unknown mode uses 10.0.
     */
    public static int convertValueOfMainChannelForModel(int visualModeBySensor, String valueFromUi)
    {
        switch (visualModeBySensor)
        {
            case MODE_VISUAL_WARM:
            case MODE_VISUAL_COLD:
            {
                return convertTemperatureForModel(valueFromUi);
            }
            case MODE_VISUAL_WET:
            case MODE_VISUAL_DRY:
            {
                return convertHumidityForModel(valueFromUi);
            }
            case MODE_VISUAL_HIGH_PRESSURE:
            case MODE_VISUAL_LOW_PRESSURE:
            {
                return convertPressureForModel(valueFromUi);
            }
            case MODE_VISUAL_LIGHT:
            case MODE_VISUAL_DARK:
            {
                return convertLuminosityForModel(valueFromUi);
            }
            case MODE_VISUAL_CO2:
            {
                return convertCO2ForModel(valueFromUi);
            }
            case MODE_VISUAL_DUST:
            {
                return convertDustForModel(valueFromUi);
            }
        }

        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, 10.0f);
    }

    public static int convertValueComfortForModel(int modeParamValue, String valueFromUi)
    {
        int visualModeBySensor = getVisualModeByParamValue(modeParamValue);
        return convertValueOfMainChannelForModel(visualModeBySensor, valueFromUi);
    }

    /**
     * Inverse of convertValueForUi by channel position. -1 is returned for a channel outside 1..3,
     * or for a type with no group at that channel.
     */
    public static int convertValueForModel(int modeParamValue, int channelIndex, String valueFromUi)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);

        switch (channelIndex)
        {
            case 1:
            {
                return convertValueForModel_Channel1(sensorType, valueFromUi);
            }
            case 2:
            {
                return convertValueForModel_Channel2(sensorType, valueFromUi);
            }
            case 3:
            {
                return convertValueForModel_Channel3(sensorType, valueFromUi);
            }
        }

        return -1;
    }

    /**
     * Dust on channel 1 is parsed with the AQI factor, mirroring convertValueForUi_Channel1.
     */
    private static int convertValueForModel_Channel1(byte sensorType, String valueFromUi)
    {
        if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
        {
            return convertTemperatureForModel(valueFromUi);
        }
        else if(isSensorTypeOfLuminosity(sensorType))
        {
            return convertLuminosityForModel(valueFromUi);
        }
        else if(isSensorTypeOfCO2(sensorType))
        {
            return convertCO2ForModel(valueFromUi);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForModel_AqiChannel(valueFromUi);
        }

        return -1;
    }

    private static int convertValueForModel_Channel2(byte sensorType, String valueFromUi)
    {
        if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
        {
            return convertTemperatureForModel(valueFromUi);
        }
        else if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
        {
            return convertHumidityForModel(valueFromUi);
        }
        else if(isSensorTypeOfPressure_SecondChannelIndex(sensorType))
        {
            return convertPressureForModel(valueFromUi);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForModel(valueFromUi);
        }

        return -1;
    }

    private static int convertValueForModel_Channel3(byte sensorType, String valueFromUi)
    {
        if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
        {
            return convertHumidityForModel(valueFromUi);
        }
        else if(isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
        {
            return convertPressureForModel(valueFromUi);
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return convertDustForModel(valueFromUi);
        }

        return -1;
    }

    /**
     * Parses with the same factor 10.0 that convertTemperatureForUi uses, so both directions stay
     * on the tenths scale.
     */
    public static int convertTemperatureForModel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, 10.0f);
    }

    public static int convertHumidityForModel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, 10.0f);
    }

    public static int convertPressureForModel(String valueFromUi)
    {
        // Uses the same pressure factor as convertPressureForUi, so mm Hg text and model units
        // convert consistently in both directions.
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, FACTOR_PRESSURE_MODEL_UI);
    }

    public static int convertLuminosityForModel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, FACTOR_LUMINOSITY_MODEL_UI);
    }

    public static int convertCO2ForModel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, FACTOR_CO2_MODEL_UI);
    }

    public static int convertDustForModel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, FACTOR_DUST_MODEL_UI);
    }

    public static int convertDustForModel_AqiChannel(String valueFromUi)
    {
        return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(valueFromUi, FACTOR_DUST_AQI_MODEL_UI);
    }


    /**
     * Format check by quantity: pressure input may carry two decimals, and every other mode,
     * listed or not, one. Light and dark are not listed and reach the same one-decimal default.
     */
    public static boolean isCorrectFormatOfValue(int visualModeBySensor, String valueFromUi)
    {
        switch (visualModeBySensor)
        {
            case ModeSensorHelper.MODE_VISUAL_WARM:
            case ModeSensorHelper.MODE_VISUAL_COLD:
            case ModeSensorHelper.MODE_VISUAL_WET:
            case ModeSensorHelper.MODE_VISUAL_DRY:
            case ModeSensorHelper.MODE_VISUAL_CO2:
            case ModeSensorHelper.MODE_VISUAL_DUST:
            {
                return StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueFromUi);
            }

            case ModeSensorHelper.MODE_VISUAL_HIGH_PRESSURE:
            case ModeSensorHelper.MODE_VISUAL_LOW_PRESSURE:
            {
                return StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(valueFromUi);
            }
        }
        return StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(valueFromUi);
    }

    /**
     * Range check in model units after conversion by visual mode. A lone minus sign passes without
     * being parsed. Otherwise the text is parsed before the switch, even for modes without a
     * range. Temperature must lie within -2730..10000, humidity within 0..1000 and pressure within
     * 0..100000. Light, CO2, dust and unknown modes accept any value.
     */
    public static boolean isValueCorrect(int visualModeBySensor, String valueFromUi)
    {
        int value = 0;
        if(valueFromUi.equals("-"))
        {
            return true;
        }
        else
        {
            value = convertValueOfMainChannelForModel(visualModeBySensor, valueFromUi);
        }

        switch (visualModeBySensor)
        {
            case ModeSensorHelper.MODE_VISUAL_WARM:
            case ModeSensorHelper.MODE_VISUAL_COLD:
            {
                return (value >= MIN_VALUE_TEMPERATURE && value <= MAX_VALUE_TEMPERATURE);
            }
            case ModeSensorHelper.MODE_VISUAL_WET:
            case ModeSensorHelper.MODE_VISUAL_DRY:
            {
                return (value >= MIN_VALUE_HUMIDITY && value <= MAX_VALUE_HUMIDITY);
            }

            case ModeSensorHelper.MODE_VISUAL_HIGH_PRESSURE:
            case ModeSensorHelper.MODE_VISUAL_LOW_PRESSURE:
            {
                return (value >= MIN_VALUE_PRESSURE && value <= MAX_VALUE_PRESSURE);
            }
        }
        return true; // для остальных режимов диапазон не проверяется
    }

    /**
     * Parses the text with the warm mode's temperature factor and requires 0..250 tenths, i.e.
     * 0.0..25.0 degrees. A lone minus sign passes.
     */
    public static boolean isCorrectValueOfTemperatureDeviation(String valueFromUi)
    {
        int value = 0;
        if(valueFromUi.equals("-"))
        {
            return true;
        }
        else
        {
            value = convertValueOfMainChannelForModel(MODE_VISUAL_WARM, valueFromUi);
        }

        return (value >= MIN_DEVIATION_VALUE_TEMPERATURE && value <= MAX_DEVIATION_VALUE_TEMPERATURE);
    }

    /**
     * False when the parameters hold no mode parameter. Otherwise true unless the packed sensor
     * type is SENSOR_ABSENT, so undefined type codes count as present.
     */
    public static boolean isSensorPresent(Collection<ControllersParameter> parameters)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(parameters);
        if(modeParam == null)
        {
            return false;
        }

        int modeParamValue = modeParam.getValue();
        boolean sensorPresent = isSensorPresentByValueOfModeParam(modeParamValue);

        return sensorPresent;
    }

    public static boolean isSensorPresentByValueOfModeParam(int modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        return isSensorPresent(sensorType);
    }

    /**
     * False without a mode parameter. Otherwise true for every sensor type except DS18 and BH1750,
     * which also makes SENSOR_ABSENT report a second channel.
     */
    public static boolean isSecondChannelBySensorType(Collection<ControllersParameter> parameters)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(parameters);
        if(modeParam == null)
        {
            return false;
        }

        int modeParamValue = modeParam.getValue();
        boolean isSecondChannelBySensorType = isSecondChannelBySensorTypeByValueOfModeParam(modeParamValue);

        return isSecondChannelBySensorType;
    }

    /**
     * False without a mode parameter. Otherwise true only for BME280 and DSM501.
     */
    public static boolean isThirdChannelBySensorType(Collection<ControllersParameter> parameters)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(parameters);
        if(modeParam == null)
        {
            return false;
        }

        int modeParamValue = modeParam.getValue();
        boolean isThirdChannelBySensorType = isThirdChannelBySensorTypeByValueOfModeParam(modeParamValue);

        return isThirdChannelBySensorType;
    }

    public static boolean isSecondChannelBySensorTypeByValueOfModeParam(int modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        return isMoreThanOneChannelsBySensorType(sensorType);
    }

    public static boolean isThirdChannelBySensorTypeByValueOfModeParam(int modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        return isMoreThanTwoChannelsBySensorType(sensorType);
    }

    public static boolean isMoreThanOneChannelsBySensorType(byte sensorType)
    {
        return !isOneChannelOnlyBySensorType(sensorType);
    }


    public static boolean isMoreThanTwoChannelsBySensorType(byte sensorType)
    {
        return isThreeChannelsOnlyBySensorType(sensorType);
    }

    /**
     * Channel count from the sensor type: 3 for BME280 and DSM501, 1 for DS18 and BH1750, and 2
     * for every other code, SENSOR_ABSENT and undefined codes included. Example: 0x80 unpacks to
     * type 8, BME280, and gives 3.
     */
    public static int getCountOdChannelsBySensorType(int modeParamValue)
    {
        byte sensorType = getSensorTypeByValueOfModeParam(modeParamValue);
        if(isThreeChannelsOnlyBySensorType(sensorType))
        {
            return 3;
        }
        else if(isOneChannelOnlyBySensorType(sensorType))
        {
            return 1;
        }
        else
        {
            return 2;
        }
    }

    /**
     * True when the low nibble is one of the six listed codes, 10..15. For example, 0x3C has code
     * 12 and is a sensor mode, while 0x35 has code 5 and is not.
     */
    public static boolean isModeWithSensor(int modeParamValue)
    {
        byte modeCode = getModeCodeByValueOfModeParam(modeParamValue);
        return modeCode == MODE_WARM_LIGHT ||
                modeCode == MODE_COLD_DARK_CO2_DUST ||
                modeCode == MODE_WET_HIGH_PRESSURE_WARM ||
                modeCode == MODE_DRY_LOW_PRESSURE_COLD ||
                modeCode == MODE_WET_THIRD_SENSOR ||
                modeCode == MODE_DRY_THIRD_SENSOR;
    }

    // младшие 4 бита - код режима
    public static byte getModeCodeByValueOfModeParam(int modeParamValue)
    {
        // Masks the low four bits, so the result is always 0..15; for example, 0x3C gives 12,
        // MODE_WARM_LIGHT. All higher bits are ignored.
        return (byte) (modeParamValue & 0xf);
    }

    // старшие 4 бита младшего байта - тип датчика
    public static byte getSensorTypeByValueOfModeParam(int modeParamValue)
    {
        // Masking with 0xff before the shift keeps a negative byte from sign-extending, so the
        // result is always 0..15. For example, 0x3C gives 3 (DS18) and (byte) 0xF0 gives 15
        // (SENSOR_ABSENT). Bits above the low byte are dropped.
        return (byte) ((modeParamValue & 0xff) >> 4);
    }

    /**
     * Default channel name by position and sensor group. Outside 1..3 it is the generic sensor
     * string plus the channel number. Inside 1..3, a type with no group at that position gets the
     * same pattern with that fixed number.
     */
    public static String getDefaultChannelName(byte channelIndex, byte sensorType)
    {
        switch (channelIndex)
        {
            case 1:
                return getDefaultChannelName_FirstChannel(sensorType);

            case 2:
                return getDefaultChannelName_SecondChannel(sensorType);

            case 3:
                return getDefaultChannelName_ThirdChannel(sensorType);

            default:
            {
                return App.getContext().getString(R.string.sensor) + " " + channelIndex;
            }
        }
    }

    private static String getDefaultChannelName_FirstChannel(byte sensorType)
    {
        if(isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameTemperature();
        }
        else if(isSensorTypeOfLuminosity(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameLuminosity();
        }
        else if(isSensorTypeOfCO2(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameCO2();
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            // Dust on channel 1 is named as AQI, while channels 2 and 3 get the 1.0 and 2.5
            // particle names; this matches convertValueForUi treating channel 1 as the AQI
            // channel.
            return ModeSensorHelper.getDefaultChannelNameDustAqi();
        }

        return App.getContext().getString(R.string.sensor) + " 1";
    }

    private static String getDefaultChannelName_SecondChannel(byte sensorType)
    {
        if(isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameTemperature();
        }
        else if(isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameHumidity();
        }
        else if(isSensorTypeOfPressure_SecondChannelIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNamePressure();
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameDust_1_0();
        }

        return App.getContext().getString(R.string.sensor) + " 2";
    }

    private static String getDefaultChannelName_ThirdChannel(byte sensorType)
    {
        if(isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameHumidity();
        }
        else if(isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNamePressure();
        }
        else if(isSensorTypeOfDust(sensorType))
        {
            return ModeSensorHelper.getDefaultChannelNameDust_2_5();
        }

        return App.getContext().getString(R.string.sensor) + " 3";
    }

    public static String getDefaultChannelNameTemperature()
    {
        // These names are read from resources on every call rather than cached in a field like the
        // titles above.
        return App.getContext().getString(R.string.controllers_channel_temperature);
    }

    public static String getDefaultChannelNameHumidity()
    {
        return App.getContext().getString(R.string.controllers_channel_humidity);
    }

    public static String getDefaultChannelNamePressure()
    {
        return App.getContext().getString(R.string.controllers_channel_pressure);
    }

    public static String getDefaultChannelNameLuminosity()
    {
        return App.getContext().getString(R.string.controllers_channel_luminosity);
    }

    public static String getDefaultChannelNameCO2()
    {
        return App.getContext().getString(R.string.controllers_channel_co2);
    }

    public static String getDefaultChannelNameDustAqi()
    {
        return App.getContext().getString(R.string.controllers_channel_dust_aqi);
    }

    public static String getDefaultChannelNameDust_1_0()
    {
        return App.getContext().getString(R.string.controllers_channel_dust1_0);
    }

    public static String getDefaultChannelNameDust_2_5()
    {
        return App.getContext().getString(R.string.controllers_channel_dust2_5);
    }

    /**
     * Only code 15 is absent. Any other byte, undefined codes included, counts as present.
     */
    public static boolean isSensorPresent(byte sensorType)
    {
        return sensorType != SENSOR_ABSENT;
    }

    /**
     * DS18 and BH1750 are the only single-channel types. isMoreThanOneChannelsBySensorType and
     * getCountOdChannelsBySensorType both rest on this list.
     */
    private static boolean isOneChannelOnlyBySensorType(byte sensorType)
    {
        return sensorType == ModeSensorHelper.SENSOR_DS18 ||
                sensorType == ModeSensorHelper.SENSOR_BH1750;
    }

    /**
     * BME280 and DSM501 are the only three-channel types, matching the third-channel groups that
     * are not empty.
     */
    private static boolean isThreeChannelsOnlyBySensorType(byte sensorType)
    {
        return sensorType == ModeSensorHelper.SENSOR_BME280 ||
                sensorType == ModeSensorHelper.SENSOR_DSM501;
    }

    public static boolean isVisualModeTemperature(int visualModeFromSensor)
    {
        return visualModeFromSensor == MODE_VISUAL_WARM || visualModeFromSensor == MODE_VISUAL_COLD;
    }

    public static boolean isVisualModeHumidity(int visualModeFromSensor)
    {
        return visualModeFromSensor == MODE_VISUAL_WET || visualModeFromSensor == MODE_VISUAL_DRY;
    }

    public static boolean isVisualModePressure(int visualModeFromSensor)
    {
        return visualModeFromSensor == MODE_VISUAL_HIGH_PRESSURE || visualModeFromSensor == MODE_VISUAL_LOW_PRESSURE;
    }

    // -----------------------------------------------------------------------

    public static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypesByInIndexOfChannelInSensors(byte sensorType, int indexOfSensor /*not in channels, in sensors*/)
    {
        // Returns the group of types interchangeable with sensorType at a sensor position, testing
        // groups in the same order as the channel converters. DHT11 at 1 gives the eight
        // first-channel temperature types, and at 2 the five second-channel humidity types. MHZ19
        // at 1 gives the CO2 group and at 2 the second temperature group, each holding only MHZ19.
        // Other positions, and types without a group there, give an empty set.
        switch (indexOfSensor)
        {
            case 1:
                return getTypesOfSensorsWithSameTypes_Channel1(sensorType);

            case 2:
                return getTypesOfSensorsWithSameTypes_Channel2(sensorType);

            case 3:
                return getTypesOfSensorsWithSameTypes_Channel3(sensorType);
        }
        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel1(byte sensorType)
    {
        // The first matching group wins, so BMP180_280 and BME280 get the temperature group here;
        // their pressure group is tied to position 2.
        if(ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfTemperature_FirstSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfLuminosity(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfLuminosity();
        }
        else if(ModeSensorHelper.isSensorTypeOfCO2(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfCO2();
        }
        else if(ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfDust();
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel2(byte sensorType)
    {
        if(ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfTemperature_SecondSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfHumidity_SecondSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfPressure_SecondSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfDust();
        }

        return new LinkedHashSet<>();
    }

    private static LinkedHashSet<Byte> getTypesOfSensorsWithSameTypes_Channel3(byte sensorType)
    {
        // The third pressure group is empty, so at this position only BME280 (humidity) and DSM501
        // (dust) get a non-empty set.
        if(ModeSensorHelper.isSensorTypeOfHumidity_ThirdChannelIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfHumidity_ThirdSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfPressure_ThirdChannelIndex(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfPressure_ThirdSensorIndex();
        }
        else if(ModeSensorHelper.isSensorTypeOfDust(sensorType))
        {
            return ModeSensorHelper.getSensorsTypesOfDust();
        }

        return new LinkedHashSet<>();
    }

    // справка по эксплуатации датчика
    public static HelpInfo getHelpInfoOfSensorType(byte sensorType, ControllerType controllerType)
    {
        return HelpInfo.createEmpty();
    }


    // ------------------------------------------------------------------------------------------------


    private static ArrayAdapter<String> getAdapter(ArrayList<String> list)
    {
        ArrayAdapter<String> sensorsAdapter = new ArrayAdapter<>(App.getContext(), // adapter with sensor
                R.layout.spinner_simple_item, list); // list with sensors

        sensorsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        return sensorsAdapter;
    }

}
