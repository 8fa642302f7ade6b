/*
 * Maps a sensor type code to localized labels for its two connection ports, read through the app
 * context, and tells whether each port is used.
 */
package com.mivolin.imcontrollers.model.sensors;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

public class SensorParamsHelper {

    /**
     * Types 0-3 and 5 share one label, types 4 and 6-8 share another, and type 10 has its own; any
     * other code gets the generic in1 label.
     */
    public static String getLabelConnectionIn1(byte sensorType) {

        // Название в соответствии с разъёмом
        switch (sensorType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
                return App.getContext().getString(R.string.sensor_connection_port_in1_dht_ds);
            case 4:
            case 6:
            case 7:
            case 8:
                return App.getContext().getString(R.string.sensor_connection_port_in1_bmp_bh_sht);
            case 10:
                return App.getContext().getString(R.string.sensor_connection_port_in1_dsm);
            default:
                return App.getContext().getString(R.string.sensor_connection_port_in1);
        }

    }
    /**
     * Only types 4, 6-8 and 10 get specific in2 labels; every other code gets the generic one,
     * including codes that use no second port.
     */
    public static String getLabelConnectionIn2(byte sensorType) {

        // Название в соответствии с разъёмом
        switch (sensorType) {
            case 4:
            case 6:
            case 7:
            case 8:
                return App.getContext().getString(R.string.sensor_connection_port_in2_bmp_bh_sht);
            case 10:
                return App.getContext().getString(R.string.sensor_connection_port_in2_dsm);
            default:
                return App.getContext().getString(R.string.sensor_connection_port_in2);
        }

    }
    /**
     * Only types 9 and 15 use no first port; unlisted codes count as using it.
     */
    public static boolean needPortOfIn1(byte sensorTypeNumber){

        return !(sensorTypeNumber == 9 ||
                sensorTypeNumber == 15);

    }
    /**
     * Types 0-3 and 5, which have in1-only labels, and types 9 and 15 use no second port; all
     * others do, unknown codes included.
     */
    public static boolean needPortOfIn2(byte sensorTypeNumber){

        return !(sensorTypeNumber == 0 ||
                sensorTypeNumber == 1 ||
                sensorTypeNumber == 2 ||
                sensorTypeNumber == 3 ||
                sensorTypeNumber == 5 ||
                sensorTypeNumber == 9 ||
                sensorTypeNumber == 15);

    }
}
