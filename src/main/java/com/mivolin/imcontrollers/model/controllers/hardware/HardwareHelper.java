/*
 * Converts an int hardware value to and from text via Converter: a dotted string built from its
 * bytes, a string for SSID use, and an int parsed back from SSID text.
 */
package com.mivolin.imcontrollers.model.controllers.hardware;

import com.mivolin.imcontrollers.utils.Converter;

public class HardwareHelper
{
    public static String convertHardwareToString(int hardware) {
        byte[] bytes = Converter.intToByteArray_4(hardware, true);
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            stringBuilder.append(String.valueOf(b));
            stringBuilder.append(".");
        }
        // Drops the trailing dot. Each byte prints signed, so a byte 0xC0 shows as -64, not 192.
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    public static String convertHardwareToStringForSsid(int hardware) {
        byte[] hardwareBytes = Converter.intToByteArray_4(hardware, true);
        return Converter.byteArrayToString(hardwareBytes);
    }

    public static int convertHardwareFromSsidToInt(String hardwareStr) {
        byte[] hardwareBytes = Converter.getByteArrayFromHexString(hardwareStr);
        return Converter.byteArrayToInt(hardwareBytes, false);
    }
}
