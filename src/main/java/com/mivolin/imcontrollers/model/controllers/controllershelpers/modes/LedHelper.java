/*
 * Converts LED channel values between the device scale 0 to 255 and the UI percentage scale 0 to
 * 100, using ChannelsHelper.convertValueWithFactor with the factor 100/255 or 255/100. The
 * map-based methods read the value by channel number and return Integer.MIN_VALUE when the channel
 * is missing. Most of them then clamp the result into the target range. Some treat
 * Integer.MIN_VALUE as a marker and leave it unclamped.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.modes;

import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.Map;

public class LedHelper {

    public static final int LED_MIN_VALUE = 0;
    public static final int LED_MAX_VALUE = 255;
    public static final int LED_MAX_VALUE_FOR_DISPLAY = 100;
    public static final int DEFAULT_VALUE_BRIGHTNESS = 100;

    // values of channel as decimal, that means steps count, for example 255 steps means 256 decimal value
    public static final int LED_VALUE_STEPS = LED_MAX_VALUE - LED_MIN_VALUE;
    public static final int LED_VALUE_DEVIATION_FROM_MIN_OR_MAX = 0;

    /**
     * 100/255 is about 0.392, so 255 maps to about 100 and 128 to about 50; exact rounding depends
     * on convertValueWithFactor.
     */
    private static final float LED_VALUE_RATIO_FOR_DISPLAY = (LED_MAX_VALUE_FOR_DISPLAY - LED_MIN_VALUE) / (float) LED_VALUE_STEPS;


    /**
     * A stored Integer.MIN_VALUE skips conversion and clamping and is returned as is. Every other
     * value is scaled to the UI range and clamped to 0 to 100.
     */
    public static int convertChannelValueFromModelForUi(Map<Integer, Integer> channelsValues, int channelNumber) {

        Integer valueChannel = channelsValues.get(channelNumber);

        if (valueChannel == null) {
            return Integer.MIN_VALUE;
        }

        int valueConverted = valueChannel != Integer.MIN_VALUE
                ? ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, valueChannel)
                : valueChannel;

        // Integer.MIN_VALUE can never exceed 100, so only the lower clamp needs the marker check.
        if (valueConverted > LED_MAX_VALUE_FOR_DISPLAY) {
            valueConverted = LED_MAX_VALUE_FOR_DISPLAY;

        } else if (valueConverted != Integer.MIN_VALUE) {
            if (valueConverted <= LED_MIN_VALUE) {
                valueConverted = LED_MIN_VALUE;
            }
        }

        return valueConverted;
    }

    /**
     * The value is scaled by 255/100 = 2.55 before the marker check, for example UI 40 becomes
     * about 102. Only an exact Integer.MIN_VALUE result escapes the lower clamp.
     */
    public static int convertChannelsValuesFromUiForModel(Map<Integer, Integer> channelsValues, int channelNumber) {

        Integer valueChannel = channelsValues.get(channelNumber);

        if (valueChannel == null) {
            return Integer.MIN_VALUE;
        }

        valueChannel = ChannelsHelper.convertValueWithFactor(LED_VALUE_STEPS * 1f / (LED_MAX_VALUE_FOR_DISPLAY - LED_MIN_VALUE), valueChannel);

        if (valueChannel > LED_MAX_VALUE) {
            valueChannel = LED_MAX_VALUE;

        } else if (valueChannel != Integer.MIN_VALUE) {
            if (valueChannel <= LED_MIN_VALUE) {
                valueChannel = LED_MIN_VALUE;
            }
        }

        return valueChannel;
    }

    /**
     * Has no marker exception: any value that is present is scaled and then forced into 0 to 100.
     */
    public static int convertReceivedChannelsValues(Map<Integer, Integer> channelsValues, int channelNumber) {

        Integer valueChannel = channelsValues.get(channelNumber);

        if (valueChannel == null) {
            return Integer.MIN_VALUE;
        }

        int valueConverted = ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, valueChannel);

        if (valueConverted > LED_MAX_VALUE_FOR_DISPLAY) {
            valueConverted = LED_MAX_VALUE_FOR_DISPLAY;

        } else if (valueConverted <= LED_MIN_VALUE) {
                valueConverted = LED_MIN_VALUE;
        }

        return valueConverted;
    }

    /**
     * Every present value is scaled by 2.55 and clamped into 0 to 255, for example 120 becomes
     * 255.
     */
    public static int convertChannelsValuesForSending(Map<Integer, Integer> channelsValues, int channelNumber) {

        Integer valueChannel = channelsValues.get(channelNumber);

        if (valueChannel == null) {
            return Integer.MIN_VALUE;
        }

        valueChannel = ChannelsHelper.convertValueWithFactor(LED_VALUE_STEPS * 1f / (LED_MAX_VALUE_FOR_DISPLAY - LED_MIN_VALUE), valueChannel);

        if (valueChannel >= LED_MAX_VALUE) {
            valueChannel = LED_MAX_VALUE;

        } else if (valueChannel <= LED_MIN_VALUE) {
            valueChannel = LED_MIN_VALUE;
        }

        return valueChannel;
    }

    /**
     * Text that cannot be parsed, including null or an empty string, is treated as 0. The result
     * is not clamped, so "150" becomes about 382.
     */
    public static int convertChannelValueFromUiToModel(String valueStrFromUi) {
        int valueInt;

        try {
            valueInt = Integer.parseInt(valueStrFromUi);
        } catch (Exception e) {
            valueInt = LED_MIN_VALUE;
        }

        return ChannelsHelper.convertValueWithFactor(LED_VALUE_STEPS * 1f / (LED_MAX_VALUE_FOR_DISPLAY - LED_MIN_VALUE), valueInt);
    }

    /**
     * Scales without clamping, so values above 255 give more than 100.
     */
    public static String convertChannelValueFromModelToUi(int valueInt) {
        return String.valueOf(ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, valueInt));
    }

    /**
     * Accepts an empty string and the text of Integer.MIN_VALUE as "no value"; otherwise the text
     * must be an integer on the UI scale 0 to 100. A null argument throws.
     */
    public static boolean isValueCorrectOfChannel(String value) {
        return value.equals("")
                || value.equals(String.valueOf(Integer.MIN_VALUE))
                || StringHelper.isStrIsIntegerInRange(value, LED_MIN_VALUE, LED_MAX_VALUE_FOR_DISPLAY);
    }

    /**
     * This overload checks the device scale 0 to 255, not the UI scale used by the String version.
     */
    public static boolean isValueCorrectOfChannel(int value) {
        return value >= LED_MIN_VALUE && value <= LED_MAX_VALUE;
    }
}
