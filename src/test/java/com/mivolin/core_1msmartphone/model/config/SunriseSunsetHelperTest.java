/*
 * Checks that each sunrise/sunset code survives packing into one byte and back, and that byte 12
 * is not taken for such a code.
 */
package com.mivolin.core_1msmartphone.model.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SunriseSunsetHelperTest {

    @Test
    public void sunriseSunsetCodesSurviveThePacketByte() {
        // Every integer between the first and the last code is treated as a valid code.
        for (int code = SunriseSunsetHelper.CODE_SUNRISE_BEFORE; code <= SunriseSunsetHelper.CODE_SUNSET_AFTER; code++) {
            byte packed = SunriseSunsetHelper.getPacketValueByCode(code);
            assertTrue(SunriseSunsetHelper.isCodeOfSunriseSunset(packed));
            assertEquals(code, SunriseSunsetHelper.getCodeByPacketValue(packed));
        }
        assertFalse(SunriseSunsetHelper.isCodeOfSunriseSunset((byte) 12));
    }
}
