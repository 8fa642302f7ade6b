/*
 * Converts LED channel levels between the raw range 0 to 255 and the percentage range 0 to 100,
 * and validates values in either form. Each map conversion reads one channel and scales it through
 * ChannelsHelper.convertValueWithFactor by 100/255 or 255/100, then clamps the result into the
 * target range. All four map conversions return Integer.MIN_VALUE for a channel missing from the
 * map. The model-for-UI and UI-for-model variants also leave a result of Integer.MIN_VALUE
 * unclamped.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.Map;

public class LedHelper {

    public final static int LED_MIN_VALUE = 0;
    public final static int LED_MAX_VALUE = 255;
    public final static int LED_VALUE_DEVIATION_FROM_MIN_OR_MAX = 0;

    /**
     * This raw-to-percent factor is about 0.392, so a raw 255 scales to about 100.
     */
    private static final float LED_VALUE_RATIO_FOR_DISPLAY = 100 / ((float)LED_MAX_VALUE);

    public final static int LED_VALUE_STEPS = LED_MAX_VALUE - LED_MIN_VALUE;

    public static final int LED_MAX_VALUE_FOR_DISPLAY = 100;

    public static final int DEFAULT_VALUE_BRIGHTNESS = 100;


    public static int convertChannelValueFromModelForUi(Map<Integer, Integer> dataOfChannels, int channelNumber)
    {
        Integer chValue = dataOfChannels.get(channelNumber);
        if(chValue == null) return Integer.MIN_VALUE;
        // Passing the marker straight back keeps it from being scaled into an ordinary number.
        if(chValue == Integer.MIN_VALUE) return chValue;

        int valueForUi = ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, chValue);

        if(valueForUi > LED_MAX_VALUE_FOR_DISPLAY)
        {
            valueForUi = LED_MAX_VALUE_FOR_DISPLAY;
        }
        else
        {
            // The lower clamp reuses LED_MIN_VALUE, which is also 0 in the percentage range.
            if(valueForUi != Integer.MIN_VALUE && valueForUi <= LED_MIN_VALUE) valueForUi = LED_MIN_VALUE;
        }

        return valueForUi;
    }

    public static int convertChannelsValuesFromUiForModel(Map<Integer, Integer> dataOfChannels, int channelNumber)
    {
        Integer chValue = dataOfChannels.get(channelNumber);
        if(chValue == null) return Integer.MIN_VALUE;

        // The factor is 2.55, so 50 percent scales to about 127.5 before ChannelsHelper produces
        // the int, which is then clamped to at most 255.
        int valueForModel = ChannelsHelper.convertValueWithFactor((LED_MAX_VALUE / (float)LED_MAX_VALUE_FOR_DISPLAY), chValue);

        if(valueForModel > LED_MAX_VALUE)
        {
            valueForModel = LED_MAX_VALUE;
        }
        else
        {
            if(valueForModel != Integer.MIN_VALUE && valueForModel <= LED_MIN_VALUE) valueForModel = LED_MIN_VALUE;
        }

        return valueForModel;
    }

    public static int convertReceivedChannelsValues(Map<Integer, Integer> dataOfChannels, int channelNumber)
    {
        Integer chValue = dataOfChannels.get(channelNumber);
        if(chValue == null) return Integer.MIN_VALUE;

        int valueForUi = ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, chValue);

        if(valueForUi > LED_MAX_VALUE_FOR_DISPLAY)
        {
            valueForUi = LED_MAX_VALUE_FOR_DISPLAY;
        }
        else
        {
            // Unlike convertChannelValueFromModelForUi, there is no marker exemption here, so any
            // converted result at or below 0 becomes 0.
            if(valueForUi <= LED_MIN_VALUE) valueForUi = LED_MIN_VALUE;
        }

        return valueForUi;
    }

    public static int convertChannelsValuesForSending(Map<Integer, Integer> dataOfChannels, int channelNumber)
    {
        Integer chValue = dataOfChannels.get(channelNumber);
        if(chValue == null) return Integer.MIN_VALUE;

        int valueForModel = ChannelsHelper.convertValueWithFactor((LED_MAX_VALUE / (float)LED_MAX_VALUE_FOR_DISPLAY), chValue);

        if(valueForModel >= LED_MAX_VALUE)
        {
            valueForModel = LED_MAX_VALUE;
        }
        else
        {
            if(valueForModel <= LED_MIN_VALUE) valueForModel = LED_MIN_VALUE;
        }

        return valueForModel;
    }

    /**
     * Unparsable or null text leaves numValue at 0, so the method returns the scaled value of 0.
     * The result is not clamped.
     */
    public static int convertChannelValueFromUiToModel(String value)
    {
        int numValue = 0;

        try
        {
            numValue = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            // non-numeric input falls back to 0
        }

        return ChannelsHelper.convertValueWithFactor((LED_MAX_VALUE / (float)LED_MAX_VALUE_FOR_DISPLAY), numValue);
    }

    public static String convertChannelValueFromModelToUi(int value)
    {
        return String.valueOf( ChannelsHelper.convertValueWithFactor(LED_VALUE_RATIO_FOR_DISPLAY, value) );
    }


    /**
     * Accepts empty text and the text form of Integer.MIN_VALUE, so a cleared field or the
     * missing-value marker passes. Anything else must be an integer from 0 to 100 as checked by
     * StringHelper. value must not be null.
     */
    public static boolean isValueCorrectOfChannel(String value)
    {
        if(value.equals("")) return true;
        if(value.equals(String.valueOf(Integer.MIN_VALUE))) return true;
        return StringHelper.isStrIsIntegerInRange(value, 0, LED_MAX_VALUE_FOR_DISPLAY);
    }

    /**
     * This overload checks the raw range 0 to 255, not the percentage range.
     */
    public static boolean isValueCorrectOfChannel(int value)
    {
        return (value >= LED_MIN_VALUE && value <= LED_MAX_VALUE);
    }

}
