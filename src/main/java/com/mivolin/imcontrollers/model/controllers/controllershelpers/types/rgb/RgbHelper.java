/*
 * Converts between two-byte channel values and Android packed colours that carry a brightness
 * percentage in the alpha byte instead of opacity. Converter splits and rebuilds the channel
 * values as a colour byte and a brightness byte. The channel-side helpers read or rewrite one byte
 * and keep the other, while the colour-side helpers move the brightness into and out of the alpha
 * slot.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types.rgb;

import android.graphics.Color;

import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.utils.Converter;

public class RgbHelper {
    private static final String TAG = "1m_cRgbHelper";
    private static final String TAG_LOG = "cRgbHelper ";
    private static final int BYTE_NUMBER_COLOR_VALUE = 0;
    private static final int BYTE_NUMBER_ADD_DATA = 1;

    public static final int CH_VALUE_DEVIATION_FROM_MIN_OR_MAX = 0;


    public static final int DEFAULT_VALUE_BRIGHTNESS = 100;


    /**
     * The colour byte comes back as a signed Java byte, so the mask restores 0..255: a stored 0xC8
     * reads as -56 and becomes 200.
     */
    public static int getColorWithoutBrightness(int channelValue) {
        return getColorByOneByte(channelValue) & 0xff;
    }


    /**
     * Splits the value into its brightness and an opaque colour and passes both to
     * getRgbColorForDisplay.
     */
    public static int getColorForDisplayFromRgbColorWithBrightnessAtAlphaPlace(int rgbColor) {
        int brightness = getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(rgbColor);
        int color = getColorFromRgbColorWithBrightnessAtAlphaPlace(rgbColor);
        return getRgbColorForDisplay(color, brightness);
    }

    /**
     * Puts the brightness where alpha normally goes: brightness 50 with red 0xFF0000 gives
     * 0x32FF0000, which getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace reads back
     * as 50.
     */
    public static int createRgbColorWithBrightnessAtAlphaPlace(int rgbColor, int brithness) {
        return Color.argb(brithness, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));
    }

    /**
     * Returns the largest of the three brightness bytes, as read by getBrightnessPercentage.
     */
    public static int getMaxBrightnessOfChannels(int channelValue_red, int channelValue_green, int channelValue_blue) {
        int maxBrightness = getBrightnessPercentage(channelValue_red);
        int bright = getBrightnessPercentage(channelValue_green);
        maxBrightness = bright > maxBrightness ? bright : maxBrightness;
        bright = getBrightnessPercentage(channelValue_blue);
        maxBrightness = bright > maxBrightness ? bright : maxBrightness;
        return maxBrightness;
    }

    private static int getColorByOneByte(int channelValue) {
        byte[] dataChannel_1 = Converter.intToByteArray_2(channelValue, true);
        return dataChannel_1[BYTE_NUMBER_COLOR_VALUE];
    }

    //channelValue data - color, brightness
    public static int getBrightnessPercentage(int channelValue) {
        byte[] dataChannel_1 = Converter.intToByteArray_2(channelValue, true);
        int brightness = dataChannel_1[BYTE_NUMBER_ADD_DATA];
        return brightness;
    }

    /**
     * Only the blue component of the packed colour goes into the colour byte; the brightness goes
     * into the other byte unchanged.
     */
    public static int createDataOfBlueColorByRgbColorAndBrightness(int rgb_blue, byte brightness) {
        byte[] b = new byte[2];
        b[BYTE_NUMBER_COLOR_VALUE] = (byte)Color.blue(rgb_blue);
        b[BYTE_NUMBER_ADD_DATA] = brightness;
        return Converter.byteArrayToInt(b, false);
    }


    /**
     * Folds the channel's brightness into the factor before scaling the colour byte: with
     * brightness 50, factor 1.2 becomes 0.6 and factor 0.8 becomes 1.6, and a factor of exactly 1
     * also takes the second branch and becomes 2. Only the low 8 bits of the scaled colour are
     * kept, and the brightness byte is copied through.
     */
    public static int convertChannelValue(float factor, int channelValue, int brightnessOfChannel) {
        float factorBright = factor > 1 ? (float)brightnessOfChannel / 100.0f : 1.0f / ((float)brightnessOfChannel / 100.0f);
        factor *= factorBright;
        byte[] dataOfChannel = Converter.intToByteArray_2(channelValue, true);
        int value = (int)(dataOfChannel[BYTE_NUMBER_COLOR_VALUE] & 0xFF);
        int valueWithPercent = ChannelsHelper.convertValueWithFactor(factor, value);
        byte[] b = new byte[2];
        b[0] = (byte) (valueWithPercent & 0xFF);
        b[1] = dataOfChannel[BYTE_NUMBER_ADD_DATA];
        channelValue = Converter.byteArrayToInt(b, false);
        return channelValue;
    }

    /*
    В цвете на месте альфа-канала заложено значение яркости; альфа 0xff означает яркость 100
     */
    public static int getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(int rgbColor) {
        // The signed shift turns alpha 0xFF into -1, which is then mapped to 100, while alpha 0x32
        // gives 50.
        int brightness = (rgbColor & 0xff000000) >> 24;
        return brightness == -1 ? 100 : brightness;
    }


    /**
     * Scales one colour component and truncates toward zero, so 200 at 50 percent gives 100.
     */
    public static int getColorForDisplay(int color, int percentBrightness) {
        return (int) (color * (percentBrightness / 100.0f));
    }

    /**
     * ORs in full alpha, which drops the stored brightness and leaves red, green and blue
     * untouched: 0x32FF0000 becomes 0xFFFF0000.
     */
    public static int getColorFromRgbColorWithBrightnessAtAlphaPlace(int rgbColor) {
        return 255 << 24 | rgbColor;
    }

    public static int getRgbColorForDisplay(int rgbColor, int percentBrightnessOfRgbColor) {
        return 0;
    }

    public static int getRgbColorForDisplay(int rgbColor, int percentBrightnessOfRgbColor, int centerValue) {
        return 0;
    }
}
