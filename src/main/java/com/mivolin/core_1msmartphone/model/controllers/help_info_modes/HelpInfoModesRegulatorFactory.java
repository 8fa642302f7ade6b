/*
 * Builds help title and text for the regulator modes of temperature/humidity relays, where the
 * same mode number means different things depending on the attached sensor. createHelpInfo splits
 * the packed mode parameter into a mode number and a sensor type byte. Separate title and text
 * chains then switch on the mode and, for modes 12 to 15, test the sensor type through
 * ModeSensorHelper in a fixed order. Each match ends in a lookup of an Android string resource
 * through AppCore's context, and a mode or sensor type that matches nothing gives an empty string.
 */
package com.mivolin.core_1msmartphone.model.controllers.help_info_modes;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;

class HelpInfoModesRegulatorFactory {

    /**
     * The type must be non-null, since switching on a null enum throws NullPointerException.
     */
    static HelpInfo createHelpInfo(ControllerType type, int modeParam) {
        int mode = ControllersParametersHelper.getModeBits(modeParam);
        // Both values come from the same modeParam: mode picks the row, and sensorType picks the
        // variant within modes 12 to 15.
        byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam);

        switch (type) {

            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                return createHelpInfo_SonoffTH(mode, sensorType);

            // Any type other than the two temperature/humidity variants gets empty help info.
            default:
                return HelpInfo.createEmpty();
        }
    }

    /**
     * Title and text are resolved independently from the same two inputs, so the two chains must
     * stay in step.
     */
    private static HelpInfo createHelpInfo_SonoffTH(int mode, byte sensorType) {
        String title = createTitle_SonoffTH(mode, sensorType);
        String text = createText_SonoffTH(mode, sensorType);
        return new HelpInfo(title, text);
    }

    private static String createTitle_SonoffTH(int mode, byte sensorType) {

        // Modes 10 and 11 always mean wet and dry, whatever the sensor. Modes 12 to 15 are
        // resolved by sensor type; for example, mode 13 gives the dark title with a luminosity
        // sensor and the cold title with a first-index temperature sensor.
        switch (mode) {
            case 10:
                return createTitleModeWet();
            case 11:
                return createTitleModeDry();

            case 12:
                return createTitle_SonoffTH_Warm_Light_CO2_Dust(sensorType);

            case 13:
                return createTitle_SonoffTH_Cold_Dark(sensorType);

            case 14:
                return createTitle_SonoffTH_Wet_HighPressure_Warm(sensorType);

            case 15:
                return createTitle_SonoffTH_Dry_LowPressure_Cold(sensorType);

            default:
                return "";
        }
    }

    /**
     * Checks run in order and the first match wins: temperature on the first sensor index, then
     * luminosity, CO2 and dust. A sensor type that matches none gives an empty string.
     */
    private static String createTitle_SonoffTH_Warm_Light_CO2_Dust(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            return createTitleModeWarm();
        }

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            return createTitleModeLight();
        }

        if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
            return createTitleModeCO2();
        }

        if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            return createTitleModeDust();
        }

        return "";
    }

    /**
     * Mode 13 covers only first-index temperature and luminosity; a CO2 or dust sensor gives an
     * empty string here.
     */
    private static String createTitle_SonoffTH_Cold_Dark(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            return createTitleModeCold();
        }

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            return createTitleModeDark();
        }

        return "";
    }

    /**
     * Modes 14 and 15 look at the second channel or second sensor. Humidity there gives wet or
     * dry, pressure gives high or low pressure, and temperature gives warm or cold.
     */
    private static String createTitle_SonoffTH_Wet_HighPressure_Warm(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            return createTitleModeWet();
        }

        if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            return createTitleModeHighPressure();
        }

        if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            return createTitleModeWarm();
        }

        return "";
    }

    private static String createTitle_SonoffTH_Dry_LowPressure_Cold(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            return createTitleModeDry();
        }

        if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            return createTitleModeLowPressure();
        }

        if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            return createTitleModeCold();
        }

        return "";
    }

    /**
     * Must keep the same mode cases, and the same sensor checks in the same order, as
     * createTitle_SonoffTH; otherwise a title and a text for different modes could be paired.
     */
    private static String createText_SonoffTH(int mode, byte sensorType) {
        switch (mode) {
            case 10:
                return createTextModeWet();
            case 11:
                return createTextModeDry();

            case 12:
                return createText_SonoffTH_Warm_Light_CO2_Dust(sensorType);

            case 13:
                return createText_SonoffTH_Cold_Dark(sensorType);

            case 14:
                return createText_SonoffTH_Wet_HighPressure_Warm(sensorType);

            case 15:
                return createText_SonoffTH_Dry_LowPressure_Cold(sensorType);

            default:
                return "";
        }
    }

    /**
     * Same check order as the title helper, so a sensor type that matches more than one check
     * still yields a title and a text for the same mode.
     */
    private static String createText_SonoffTH_Warm_Light_CO2_Dust(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            return createTextModeWarm();
        }

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            return createTextModeLight();
        }

        if (ModeSensorHelper.isSensorTypeOfCO2(sensorType)) {
            return createTextModeCO2();
        }

        if (ModeSensorHelper.isSensorTypeOfDust(sensorType)) {
            return createTextModeDust();
        }

        return "";
    }

    private static String createText_SonoffTH_Cold_Dark(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfTemperature_FirstSensorIndex(sensorType)) {
            return createTextModeCold();
        }

        if (ModeSensorHelper.isSensorTypeOfLuminosity(sensorType)) {
            return createTextModeDark();
        }

        return "";
    }

    /**
     * Mode 14 with a humidity sensor on the second channel gives the same wet text as mode 10.
     */
    private static String createText_SonoffTH_Wet_HighPressure_Warm(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            return createTextModeWet();
        }

        if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            return createTextModeHighPressure();
        }

        if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            return createTextModeWarm();
        }

        return "";
    }

    private static String createText_SonoffTH_Dry_LowPressure_Cold(byte sensorType) {

        if (ModeSensorHelper.isSensorTypeOfHumidity_SecondChannelIndex(sensorType)) {
            return createTextModeDry();
        }

        if (ModeSensorHelper.isSensorTypeOfPressure_SecondChannelIndex(sensorType)) {
            return createTextModeLowPressure();
        }

        if (ModeSensorHelper.isSensorTypeOfTemperature_SecondSensorIndex(sensorType)) {
            return createTextModeCold();
        }

        return "";
    }

    /**
     * Each title and text helper below reads one fixed string resource, and getString returns it
     * in the device's current locale.
     */
    private static String createTitleModeWarm() {
        return AppCore.getContext().getString(R.string.help_info_mode_warm_title);
    }

    private static String createTitleModeCold() {
        return AppCore.getContext().getString(R.string.help_info_mode_cold_title);
    }

    private static String createTitleModeWet() {
        return AppCore.getContext().getString(R.string.help_info_mode_wet_title);
    }

    private static String createTitleModeDry() {
        return AppCore.getContext().getString(R.string.help_info_mode_dry_title);
    }

    private static String createTitleModeHighPressure() {
        return AppCore.getContext().getString(R.string.help_info_mode_high_pressure_title);
    }

    private static String createTitleModeLowPressure() {
        return AppCore.getContext().getString(R.string.help_info_mode_low_pressure_title);
    }

    private static String createTitleModeLight() {
        return AppCore.getContext().getString(R.string.help_info_mode_light_title);
    }

    private static String createTitleModeDark() {
        return AppCore.getContext().getString(R.string.help_info_mode_dark_title);
    }

    private static String createTitleModeCO2() {
        return AppCore.getContext().getString(R.string.help_info_mode_co2_title);
    }

    private static String createTitleModeDust() {
        return AppCore.getContext().getString(R.string.help_info_mode_dust_title);
    }

    private static String createTextModeWarm() {
        return AppCore.getContext().getString(R.string.help_info_mode_warm_text);
    }

    private static String createTextModeCold() {
        return AppCore.getContext().getString(R.string.help_info_mode_cold_text);
    }

    private static String createTextModeWet() {
        return AppCore.getContext().getString(R.string.help_info_mode_wet_text);
    }

    private static String createTextModeDry() {
        return AppCore.getContext().getString(R.string.help_info_mode_dry_text);
    }

    private static String createTextModeHighPressure() {
        return AppCore.getContext().getString(R.string.help_info_mode_high_pressure_text);
    }

    private static String createTextModeLowPressure() {
        return AppCore.getContext().getString(R.string.help_info_mode_low_pressure_text);
    }

    private static String createTextModeLight() {
        return AppCore.getContext().getString(R.string.help_info_mode_light_text);
    }

    private static String createTextModeDark() {
        return AppCore.getContext().getString(R.string.help_info_mode_dark_text);
    }

    private static String createTextModeCO2() {
        return AppCore.getContext().getString(R.string.help_info_mode_co2_text);
    }

    private static String createTextModeDust() {
        return AppCore.getContext().getString(R.string.help_info_mode_dust_text);
    }
}
