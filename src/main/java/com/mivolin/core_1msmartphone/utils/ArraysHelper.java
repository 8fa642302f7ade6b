/*
 * Counts the bytes before the first target_byte, which is its index; returns 0 when the byte is
 * absent, the same as a match at index 0.
 */
package com.mivolin.core_1msmartphone.utils;

public class ArraysHelper {

    public static int getBytesCountBeforeSomeByte(byte[] arrBytes, byte target_byte) {
        int count = 0;
        for (int i = 0; i < arrBytes.length; i++) {
            if (arrBytes[i] == target_byte) {
                count = i;
                break;
            }
        }
        return count;
    }
}
