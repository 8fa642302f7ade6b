/*
 * Gives the sensor-setup UI the label text for the two input ports and tells it whether each port
 * must be chosen, all keyed by the same byte sensor codes as the help factory. Each method is a
 * stateless switch that reads its labels through AppCore's context.
 */
package com.mivolin.core_1msmartphone.model.sensors;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class SensorParamsHelper {

    /**
     * One-wire sensors (codes 0, 1, 2, 3, 5), the two-pin group (4, 6, 7, 8) and DSM501 (10) get
     * group-specific labels. Any other code, including 9 and 15, gets the generic in1 label.
     */
    public static String getLabelConnectionIn1(byte sensorType){

        switch (sensorType){
            case 1: // AM2301 / DHT21
            case 2: // AM2302 / DHT22
            case 0: // DHT11
            case 3: // DS18
            case 5: // Sonoff SI7021
                return AppCore.getContext().getString(R.string.sensor_connection_port_in1_dht_ds);
            case 7: // BH1750
            case 6: // BMP180 / BMP280
            case 8: // BME280
            case 4: // SHT21
                return AppCore.getContext().getString(R.string.sensor_connection_port_in1_bmp_bh_sht);
            case 10: // DSM501
                return AppCore.getContext().getString(R.string.sensor_connection_port_in1_dsm);
            default:
                return AppCore.getContext().getString(R.string.sensor_connection_port_in1);
        }
    }

    /**
     * Only the two-pin group and DSM501 get specific second-port labels. Every other code gets the
     * generic in2 label.
     */
    public static String getLabelConnectionIn2(byte sensorType){

        switch (sensorType){
            case 7: // BH1750
            case 6: // BMP180 / BMP280
            case 8: // BME280
            case 4: // SHT21
                return AppCore.getContext().getString(R.string.sensor_connection_port_in2_bmp_bh_sht);
            case 10: // DSM501
                return AppCore.getContext().getString(R.string.sensor_connection_port_in2_dsm);
            default:
                return AppCore.getContext().getString(R.string.sensor_connection_port_in2);
        }
    }

    /**
     * Only codes 9 and 15 need no first port. Any unknown code returns true.
     */
    public static boolean needPortOfIn1(byte sensorType){

        switch (sensorType){
            case 9: // MHZ19
            case 15: // no sensor
                return false;
            default:
                return true;
        }
    }

    /**
     * Since the default is true, codes 4, 6, 7, 8, 10 and any code without a case, such as 11,
     * require a second port.
     */
    public static boolean needPortOfIn2(byte sensorType){

        switch (sensorType){
            case 0: // DHT11
            case 1: // AM2301 / DHT21
            case 2: // AM2302 / DHT22
            case 3: // DS18
            case 5: // Sonoff SI7021
            case 9: // MHZ19
            case 15: // no sensor
                return false;
            default:
                return true;
        }
    }
}
