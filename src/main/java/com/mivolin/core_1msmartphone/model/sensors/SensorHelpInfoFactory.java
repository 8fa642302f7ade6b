/*
 * Builds the help text shown for a sensor: a title plus a description that, when the controller
 * type has a known wiring, ends with a connection section. createHelpInfoBySensorType maps a byte
 * sensor code to a per-sensor creator. Each creator loads its description from Android string
 * resources through AppCore's context, asks one of four connection lookups for wiring text, and
 * joins the two with createTextByDescriptionAndConnection. The lookups pick a string by controller
 * type and, for some types, format titles from the passed port list into it. All methods are
 * static and hold no state, and every string is read through AppCore.getContext().
 */
package com.mivolin.core_1msmartphone.model.sensors;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;

import java.util.ArrayList;

/**
 * Package-private holder of static factory methods; nothing here creates or needs an instance.
 */
class SensorHelpInfoFactory {
    /**
     * Dispatches on the raw sensor code and passes controllerType and ports through to the
     * matching creator. Cases are ordered by sensor group rather than by code, so code 5 sits
     * after 10. Any code without a case, for example 11 or -1, gets HelpInfo.createEmpty() and no
     * lookup runs.
     */
    static HelpInfo createHelpInfoBySensorType(byte sensorType, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        // The title is fetched before the switch, so the title lookup runs for every code,
        // including ones that end in the default branch and never use it.
        String title = ModeSensorHelper.getSensorTitleBySensorType(sensorType);
        switch (sensorType) {
            case 0: // DHT11
                return createHelpInfo_DHT11(title, controllerType, ports);
            case 1: // AM2301 / DHT21
                return createHelpInfo_AM2301_DHT21(title, controllerType, ports);
            case 2: // AM2302 / DHT22
                return createHelpInfo_AM2302_DHT22(title, controllerType, ports);
            case 3: // DS18
                return createHelpInfo_DS18(title, controllerType, ports);
            case 4: // SHT21
                return createHelpInfo_SHT21(title, controllerType, ports);
            case 6: // BMP180 / BMP280
                return createHelpInfo_BMP180_280(title, controllerType, ports);
            case 7: // BH1750
                return createHelpInfo_BH1750(title, controllerType, ports);
            case 8: // BME280
                return createHelpInfo_BME280(title, controllerType, ports);
            case 9: // MHZ19
                // The UART lookup does not take ports, so for this sensor the passed list never
                // changes the text.
                return createHelpInfo_MHZ19(title, controllerType);
            case 10: // DSM501
                return createHelpInfo_DSM501(title, controllerType, ports);
            case 5: // Sonoff SI7021
                return createHelpInfo_SONOFF_SI7021(title, controllerType, ports);
            case 15: // no sensor
                // Code 15 yields the title with a fixed description and skips every connection
                // lookup, so controllerType and ports do not matter here.
                return createHelpInfo_Absent(title);
            default:
                return HelpInfo.createEmpty();
        }
    }

    /**
     * Delegates with a fresh empty list. Every port-aware lookup then takes its no-port branch, so
     * the result holds only the fixed resource strings, never formatted port titles.
     */
    static HelpInfo createHelpInfoBySensorType(byte sensorType, ControllerType controllerType) {
        return createHelpInfoBySensorType(sensorType, controllerType, new ArrayList<ControllerPort>());
    }

    /**
     * Unlike the other creators, this one never calls createTextByDescriptionAndConnection, so its
     * text never has a connection section.
     */
    private static HelpInfo createHelpInfo_Absent(String title) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_absent);
        return new HelpInfo(title, description);
    }

    /**
     * Shared pattern for this and the following creators: load the sensor's description, get
     * connection text from the lookup for its wiring group, then append it only if it is
     * non-empty. DHT11, AM2301/DHT21, AM2302/DHT22, DS18 and Sonoff SI7021 all share
     * getConnection_DHT_DS and differ only in the description resource.
     */
    private static HelpInfo createHelpInfo_DHT11(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_dht11);
        String connection = getConnection_DHT_DS(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_AM2301_DHT21(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_am2301_dht21);
        String connection = getConnection_DHT_DS(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_AM2302_DHT22(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_am2302_dht22);
        String connection = getConnection_DHT_DS(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_DS18(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_ds18);
        String connection = getConnection_DHT_DS(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_SONOFF_SI7021(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_sonoff_si7021);
        String connection = getConnection_DHT_DS(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    /**
     * SHT21, BMP180/280, BH1750 and BME280 share getConnection_SHT_BMP_BH, so changing that method
     * changes the connection text for all four.
     */
    private static HelpInfo createHelpInfo_SHT21(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_sht21);
        String connection = getConnection_SHT_BMP_BH(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_BMP180_280(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_bmp180_280);
        String connection = getConnection_SHT_BMP_BH(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_BH1750(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_bh1750);
        String connection = getConnection_SHT_BMP_BH(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    private static HelpInfo createHelpInfo_BME280(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_bme280);
        String connection = getConnection_SHT_BMP_BH(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    /**
     * The only creator that takes no port list, because getConnection_UART picks its text from the
     * controller type alone.
     */
    private static HelpInfo createHelpInfo_MHZ19(String title, ControllerType controllerType) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_mhz19);
        String connection = getConnection_UART(controllerType);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    /**
     * DSM501 has its own lookup, which chooses two-pin strings separate from the SHT/BMP/BH ones.
     */
    private static HelpInfo createHelpInfo_DSM501(String title, ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String description = AppCore.getContext().getString(R.string.help_info_sensor_dsm501);
        String connection = getConnection_DSM(controllerType, ports);
        String descFull = createTextByDescriptionAndConnection(description, connection);
        return new HelpInfo(title, descFull);
    }

    /**
     * Returns the wiring text for one-wire-style sensors, or "" when controllerType has no case.
     * An empty result makes the help text description-only. ports must not be null, because size()
     * is called on it unconditionally.
     */
    private static String getConnection_DHT_DS(ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String result = "";

        // Only the first port is read, so extra entries in the list are ignored.
        boolean isPortsExist = ports.size() > 0;
        String portTitle1 = isPortsExist ? ports.get(0).getTitle() : "";

        // The switch is on enum constants, so it stays correct if ControllerType is reordered.
        // Types not listed leave result as "".
        switch (controllerType) {
            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
            case RelaySonoff100:
            case RelaySonoff100Http:
            case SonoffR3:
            case SonoffCisl:
            case YewelinkRelay:
            case QiachipRelay:
            case BW_SS1:
                // With at least one port, its title is formatted into help_info_sensor_dht_ds.
                // Otherwise the fixed help_info_sensor_dht_ds_gpio14 text is used. The following
                // port-aware groups differ only in this fallback.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dht_ds, portTitle1) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio14);
                break;
            case RelaySonoffR2Power:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dht_ds, portTitle1) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio2);
                break;
            case Power100_1M:
            case RelaySonoffPower:
            case RelaySonoffPowerHttp:
            case RelaySonoff4Ch:
            case RelaySonoff4ChHttp:
            case Sonoff4ChCond:
            case Relay4ChEsp8266:
            case Relay4ChEsp8266Http:
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case Link2Ch:
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
            case Esp01:
            case Esp01Inverse:
            case RelaySonoffTouch:
            case RelaySonoffT1_1:
            case RelaySonoffT1_2:
            case RelaySonoffT1_3:
            case RelaySonoffT1_1_HTTP:
            case RelaySonoffT1_2_HTTP:
            case RelaySonoffT1_3_HTTP:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dht_ds, portTitle1) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio3);
                break;
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dht_ds, portTitle1) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio4);
                break;
            // From here on, the types always get a fixed string whatever the port list holds, even
            // when ports are passed.
            case PZEM3_1M:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio4);
                break;
            case BW_SHP2:
            case BW_SHP8:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio2);
                break;
            case BW_SHP6:
            case BW_SHP6_15:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio3);
                break;
            case EnergyFilter1M:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio14);
                break;
            case EnergyFilter110:
            case Meteo100_1M:
            case SonoffMini:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio4);
                break;
            case GateSys_1M:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio3);
                break;
            case AlbohesSh08:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dht_ds_gpio1);
                break;
        }

        return result;
    }

    /**
     * Returns the two-pin wiring text for the SHT21, BMP180/280, BH1750 and BME280 group, or ""
     * for unmatched types. Like the one-wire lookup, it needs a non-null list.
     */
    private static String getConnection_SHT_BMP_BH(ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String result = "";

        // Both titles are read up front. A one-element list gives portTitle1 from it and
        // portTitle2 as "", and the ternaries below test only isPortsExist, so that case still
        // formats with an empty second title. For example, a single port titled "A" yields
        // help_info_sensor_bmp_bh_sht filled with "A" and "".
        boolean isPortsExist = ports.size() > 0;
        String portTitle1 = isPortsExist ? ports.get(0).getTitle() : "";
        boolean isPortsExist_2 = ports.size() > 1;
        String portTitle2 = isPortsExist_2 ? ports.get(1).getTitle() : "";

        // cases are ControllerType ordinals
        switch (controllerType.ordinal()) {
            // These cases match ControllerType.ordinal(), which follows the enum's declaration
            // order. Inserting, removing or moving a constant ahead of these positions changes
            // which controller types land in each branch, so this method and the two ordinal
            // switches below have to be checked whenever the enum changes.
            case 126:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio5_gpio4);
                break;
            case 50:
            case 51:
            case 45:
            case 47:
            case 49:
            case 101:
            case 104:
            case 46:
            case 71:
                // Port-aware branch: with ports, both titles are formatted into
                // help_info_sensor_bmp_bh_sht. With an empty list, this group gets the
                // gpio3_gpio14 fallback.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio3_gpio14);
                break;
            case 48:
                // The same port-aware shape as above, but an empty list falls back to the
                // gpio3_gpio2 text.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio3_gpio2);
                break;
            case 124:
            case 56:
            case 58:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 78:
            case 79:
            case 81:
            case 52:
            case 53:
            case 54:
                // For this larger group, an empty list falls back to the gpio1_gpio3 text.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio1_gpio3);
                break;
            case 55:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
                // This group has the same outcome as the previous one, but it is kept as a
                // separate branch.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio1_gpio3);
                break;
            case 57:
            case 59:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio5_gpio4);
                break;
            // This and the remaining cases ignore the port list entirely and always return a fixed
            // string, so passing ports does not change their text.
            case 133:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio5_gpio4);
                break;
            case 65:
            case 68:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio0_gpio2);
                break;
            case 66:
            case 67:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio1_gpio3);
                break;
            case 118:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio2_gpio14);
                break;
            case 119:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio5_gpio4);
                break;
            case 125:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio14_gpio12);
                break;
            case 44:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio3_gpio4);
                break;
            case 129:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio1_gpio3);
                break;
            case 80:
                result = AppCore.getContext().getString(R.string.help_info_sensor_bmp_bh_sht_gpio15_gpio1);
                break;
        }

        return result;
    }

    /**
     * Returns one fixed UART wiring string for every listed ordinal and "" otherwise. It takes no
     * ports, so the text never names a port.
     */
    private static String getConnection_UART(ControllerType controllerType) {
        String result = "";

        // cases are ControllerType ordinals
        switch (controllerType.ordinal()) {
            // The ordinal list covers the ordinals used by the two-pin lookups, plus 105, 106, 73
            // and 74, which appear only here. It depends on ControllerType declaration order in
            // the same way.
            case 126:
            case 50:
            case 51:
            case 45:
            case 47:
            case 49:
            case 101:
            case 104:
            case 46:
            case 71:
            case 48:
            case 124:
            case 56:
            case 58:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 78:
            case 79:
            case 81:
            case 52:
            case 53:
            case 54:
            case 105:
            case 106:
            case 55:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 57:
            case 59:
            case 133:
            case 65:
            case 68:
            case 66:
            case 67:
            case 118:
            case 119:
            case 125:
            case 44:
            case 129:
            case 80:
            case 73:
            case 74:
                // Every matching ordinal shares this single resource, so adding a controller here
                // only means adding its ordinal to the case list.
                result = AppCore.getContext().getString(R.string.help_info_sensor_uart_gpio3_gpio1);
                break;
        }

        return result;
    }

    /**
     * The DSM501 counterpart of the two-pin lookup. It reads the port titles the same way,
     * including "" for a missing second port, and needs a non-null list.
     */
    private static String getConnection_DSM(ControllerType controllerType, ArrayList<ControllerPort> ports) {
        String result = "";

        boolean isPortsExist = ports.size() > 0;
        String portTitle1 = isPortsExist ? ports.get(0).getTitle() : "";
        boolean isPortsExist_2 = ports.size() > 1;
        String portTitle2 = isPortsExist_2 ? ports.get(1).getTitle() : "";

        // cases are ControllerType ordinals
        switch (controllerType.ordinal()) {
            // This lookup has no case for ordinals 119 and 125, so those types get "" and a
            // description-only help text, while the SHT/BMP/BH lookup gives them connection text.
            case 126:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio13_gpio14);
                break;
            case 50:
            case 51:
            case 45:
            case 47:
            case 49:
            case 101:
            case 104:
            case 46:
            case 71:
                // With ports, both titles fill help_info_sensor_dsm. With an empty list, this
                // group falls back to the gpio3_gpio14 DSM text.
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dsm, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio3_gpio14);
                break;
            case 48:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dsm, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio3_gpio2);
                break;
            case 124:
            case 56:
            case 58:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 78:
            case 79:
            case 81:
            case 52:
            case 53:
            case 54:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dsm, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio1_gpio3);
                break;
            case 55:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dsm, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio1_gpio3);
                break;
            case 57:
            case 59:
                result = isPortsExist ? AppCore.getContext().getString(R.string.help_info_sensor_dsm, portTitle1, portTitle2) :
                        AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio5_gpio4);
                break;
            // This and the remaining cases always return a fixed DSM string, whatever ports were
            // passed.
            case 133:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio5_gpio4);
                break;
            case 65:
            case 68:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio0_gpio2);
                break;
            case 66:
            case 67:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio1_gpio3);
                break;
            case 118:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio2_gpio14);
                break;
            case 44:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio3_gpio4);
                break;
            case 129:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio1_gpio3);
                break;
            case 80:
                result = AppCore.getContext().getString(R.string.help_info_sensor_dsm_gpio15_gpio1);
                break;
        }

        return result;
    }

    /**
     * An empty connection returns the description unchanged. Otherwise the result is the
     * description, a blank line, the localized connection heading, a newline and the connection
     * text. For example, description "D", heading "H" and connection "C" give "D\n\nH\nC".
     * connection must not be null, since equals is called on it.
     */
    private static String createTextByDescriptionAndConnection(String description, String connection) {
        return !connection.equals("") ? description + "\n\n" + AppCore.getContext().getString(R.string.help_info_sensor_connection) +
                "\n" + connection : description;
    }
}
