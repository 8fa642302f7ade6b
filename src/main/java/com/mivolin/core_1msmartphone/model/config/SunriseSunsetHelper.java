/*
 * Translates between the app's sunrise/sunset codes 0–3 and the packet byte values 254–251 that
 * stand for them. It also tests whether a packet byte is one of those values. Unknown input in
 * either direction falls back to the sunrise-before pair.
 */
package com.mivolin.core_1msmartphone.model.config;

public class SunriseSunsetHelper {

    public static final int CODE_SUNRISE_BEFORE = 0;
    public static final int CODE_SUNRISE_AFTER = 1;
    public static final int CODE_SUNSET_BEFORE = 2;
    public static final int CODE_SUNSET_AFTER = 3;

    public static final int PACKET_VALUE_SUNRISE_BEFORE = 254;
    public static final int PACKET_VALUE_SUNRISE_AFTER = 253;
    public static final int PACKET_VALUE_SUNSET_BEFORE = 252;
    public static final int PACKET_VALUE_SUNSET_AFTER = 251;

    public static final int MAX_OFFSET_HOUR = 4;


    /**
     * The case labels cast the int constants to byte because the parameter is a signed byte:
     * (byte) 254 is -2, so a raw 254 label could never match. Any other byte, such as 0, returns
     * CODE_SUNRISE_BEFORE. Use isCodeOfSunriseSunset first to tell a real value from a fallback.
     */
    public static int getCodeByPacketValue(byte packetValue){
        switch (packetValue){
            case (byte) PACKET_VALUE_SUNRISE_BEFORE:
                return CODE_SUNRISE_BEFORE;
            case (byte) PACKET_VALUE_SUNRISE_AFTER:
                return CODE_SUNRISE_AFTER;
            case (byte) PACKET_VALUE_SUNSET_BEFORE:
                return CODE_SUNSET_BEFORE;
            case (byte) PACKET_VALUE_SUNSET_AFTER:
                return CODE_SUNSET_AFTER;
            default:
                return CODE_SUNRISE_BEFORE;
        }
    }

    /**
     * Inverse of getCodeByPacketValue. For example, code 3 gives (byte) 251, which is -5. Codes
     * outside 0–3 give the sunrise-before byte.
     */
    public static byte getPacketValueByCode(int code){
        switch (code){
            case CODE_SUNRISE_BEFORE:
                return (byte) PACKET_VALUE_SUNRISE_BEFORE;
            case CODE_SUNRISE_AFTER:
                return (byte) PACKET_VALUE_SUNRISE_AFTER;
            case CODE_SUNSET_BEFORE:
                return (byte) PACKET_VALUE_SUNSET_BEFORE;
            case CODE_SUNSET_AFTER:
                return (byte) PACKET_VALUE_SUNSET_AFTER;
            default:
                return (byte) PACKET_VALUE_SUNRISE_BEFORE;
        }
    }

    /**
     * The argument is compared against packet values, not the 0–3 codes, so passing (byte) 1
     * returns false.
     */
    public static boolean isCodeOfSunriseSunset(byte code){
        return(
                        code == (byte) PACKET_VALUE_SUNRISE_BEFORE
                        || code == (byte) PACKET_VALUE_SUNRISE_AFTER
                        || code == (byte) PACKET_VALUE_SUNSET_BEFORE
                        || code == (byte) PACKET_VALUE_SUNSET_AFTER
                );
    }

}
