/*
 * Converts a 32-bit hardware value between three forms, all through Converter: a dotted string of
 * its bytes for display, a string of the same bytes for use in an SSID, and an int parsed back
 * from a hex string.
 */
package com.mivolin.core_1msmartphone.model.controllers.hardware;

import com.mivolin.core_1msmartphone.utils.Converter;

public class HardwareHelper {

    public static String convertHardwareToString(int hw) {
        byte[] bytes = Converter.intToByteArray_4(hw, true);

        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.valueOf(b));
            builder.append(".");
        }

        int length = builder.length();
        String string = builder.substring(0, length - 1);

        return string;
    }

    public static String convertHardwareToStringForSsid(int hw) {
        byte[] bytes = Converter.intToByteArray_4(hw, true);
        return Converter.byteArrayToString(bytes);
    }

    public static int convertHardwareFromSsidToInt(String ssid) {
        byte[] bytes = Converter.getByteArrayFromHexString(ssid);
        return Converter.byteArrayToInt(bytes, false);
    }
}
