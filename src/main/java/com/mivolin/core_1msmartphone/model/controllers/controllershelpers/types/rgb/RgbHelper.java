/*
 * Converts between channel values and Android color ints. A channel value is split by Converter
 * into two bytes, byte 0 a color component and byte 1 a brightness percentage, and several methods
 * scale a component by brightness/100 for display. A second encoding keeps brightness in the alpha
 * byte of an ARGB int, written by createRgbColorWithBrightnessAtAlphaPlace and read by the
 * AtAlphaPlace getters. convertRGBValueFromBrightness and convertRGBValueToBrightness move plain
 * component triples between raw and brightness-scaled values, refusing any conversion that would
 * saturate or zero a channel.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb;

import android.graphics.Color;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.utils.ColorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;

public class RgbHelper {
    private static final String TAG = "1m_cRgbHelper";
    private static final String TAG_LOG = "cRgbHelper ";

    /**
     * Indices into the byte array from Converter.intToByteArray_2: 0 is the color component, 1 the
     * brightness.
     */
    private static final int BYTE_NUMBER_COLOR_VALUE = 0;
    private static final int BYTE_NUMBER_ADD_DATA = 1;


    public static final int CH_VALUE_DEVIATION_FROM_MIN_OR_MAX = 0;
    /**
     * 100 is full scale for getColorForDisplay, where it leaves a component unchanged.
     */
    public static final int DEFAULT_VALUE_BRIGHTNESS = 100;


    public static int getColorWithoutBrightness(int channelValue) {
        // Masking turns the signed byte into 0..255, e.g. a color byte of -56 becomes 200.
        return getColorByOneByte(channelValue) & 0xff;
    }

    public static int getColorForDisplayFromRgbColorWithBrightnessAtAlphaPlace(int channelValue) {
        // Brightness is read from the alpha byte and alpha is then forced to 0xff before scaling,
        // so an int built with brightness 50 and red 200 displays red as 100.
        int brightness = getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(channelValue);
        int rgbColor = getColorFromRgbColorWithBrightnessAtAlphaPlace(channelValue);
        return getRgbColorForDisplay(rgbColor, brightness);
    }

    public static int createRgbColorWithBrightnessAtAlphaPlace(int color, int brightness) {
        // Only the alpha slot changes meaning, so Color.red/green/blue still read the components;
        // a brightness of 255 reads back as 100.
        return Color.argb(brightness, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getRgbColorForDisplay(int rgbColor, int brightness) {
        int colorRed = Color.red(rgbColor);
        int colorGreen = Color.green(rgbColor);
        int colorBlue = Color.blue(rgbColor);
        colorRed = getColorForDisplay(colorRed, brightness);
        colorGreen = getColorForDisplay(colorGreen, brightness);
        colorBlue = getColorForDisplay(colorBlue, brightness);
        // Components are already scaled here, and the brightness is passed on to
        // ColorHelper.getIntFromColorBright as well.
        return ColorHelper.getIntFromColorBright(colorRed, colorGreen, colorBlue, brightness);
    }

    public static int getRgbColorForDisplay(int red, int green, int blue) {
        int colorRed = getColorByOneByte(red) & 0xff;
        int colorGreen = getColorByOneByte(green) & 0xff;
        int colorBlue = getColorByOneByte(blue) & 0xff;
        // Each argument is a two-byte channel value and the brightest of the three brightness
        // bytes scales all components; e.g. red color 200 at brightness 50 and green color 100 at
        // brightness 80 give brightness 80, red 160, green 80.
        int brightness = getMaxBrightnessOfChannels(red, green, blue);
        colorRed = getColorForDisplay(colorRed, brightness);
        colorGreen = getColorForDisplay(colorGreen, brightness);
        colorBlue = getColorForDisplay(colorBlue, brightness);
        return ColorHelper.getIntFromColorBright(colorRed, colorGreen, colorBlue, brightness);
    }

    public static int getRgbColor(int red, int green, int blue) {
        int colorRed = getColorByOneByte(red);
        int colorGreen = getColorByOneByte(green);
        int colorBlue = getColorByOneByte(blue);
        return ColorHelper.getIntFromColor(colorRed, colorGreen, colorBlue);
    }

    public static int getRgbColor(int simpleRgbColorWithBrightnessInChannelValue) {
        int red = getColorByOneByte(Color.red(simpleRgbColorWithBrightnessInChannelValue));
        int green = getColorByOneByte(Color.green(simpleRgbColorWithBrightnessInChannelValue));
        int blue = getColorByOneByte(Color.blue(simpleRgbColorWithBrightnessInChannelValue));
        return ColorHelper.getIntFromColor(red, green, blue);
    }

    public static int getRgbColorBright(int red, int green, int blue) {
        int colorRed = getColorByOneByte(red);
        int colorGreen = getColorByOneByte(green);
        int colorBlue = getColorByOneByte(blue);
        // Same brightness choice as getRgbColorForDisplay, but components are not scaled;
        // brightness only reaches ColorHelper.
        int brightness = getMaxBrightnessOfChannels(red, green, blue);
        return ColorHelper.getIntFromColorBright(colorRed, colorGreen, colorBlue, brightness);
    }

    public static int getMaxBrightnessOfChannels(int colorRed, int colorGreen, int colorBlue) {
        colorRed = getBrightnessPercentage(colorRed);
        colorGreen = getBrightnessPercentage(colorGreen);
        colorBlue = getBrightnessPercentage(colorBlue);
        return Math.max(Math.max(colorRed, colorGreen), colorBlue);
    }

    private static int getColorByOneByte(int channelValue) {
        byte[] bytesOfChannelValue = Converter.intToByteArray_2(channelValue, true);
        // Returned as a signed int, so bytes above 127 come back negative; callers needing 0..255
        // mask with 0xff.
        return bytesOfChannelValue[BYTE_NUMBER_COLOR_VALUE];
    }

    public static int getBrightnessPercentage(int channelValue) {
        byte[] bytesOfChannelValue = Converter.intToByteArray_2(channelValue, true);
        // Also signed, so a brightness byte above 127 is returned negative.
        return bytesOfChannelValue[BYTE_NUMBER_ADD_DATA];   //какая яркость
    }

    public static int createDataOfBlueColorByRgbColorAndBrightness(int color, byte brightness) {
        byte[] bytesOut = new byte[2];
        bytesOut[BYTE_NUMBER_COLOR_VALUE] = (byte) Color.blue(color);
        bytesOut[BYTE_NUMBER_ADD_DATA] = brightness;
        // Blue goes to slot 0 and brightness to slot 1, the slot indices the readers use; the byte
        // order of the packing is set by the false flag to Converter.byteArrayToInt.
        return Converter.byteArrayToInt(bytesOut, false);
    }

    public static int convertChannelValue(float factor, int channelValue, int brightness) {
        float brightnessFactor;
        // Above 1 the factor is reduced by brightness, otherwise enlarged by its inverse: factor 2
        // at brightness 50 gives 1.0, factor 0.5 at brightness 50 also gives 1.0, and factor
        // exactly 1 takes the second branch.
        if (factor > 1f)
            brightnessFactor = brightness / 100f;
        else
            brightnessFactor = 1 / (brightness / 100f);
        byte[] bytes = Converter.intToByteArray_2(channelValue, true);
        int value = bytes[0] & 0xff;
        byte valueBrightness = bytes[1];

        int newValue = ChannelsHelper.convertValueWithFactor(factor * brightnessFactor, value);
        // Only the color byte is rescaled and cut to its low 8 bits; the brightness byte is
        // written back unchanged.
        value = newValue & 0xff;
        return Converter.byteArrayToInt(new byte[]{(byte) value, valueBrightness}, false);

    }

    public static int getBrightnessByPercentage(int percentage) {
        // Integer division truncates: 50 gives 127, 100 gives 255.
        return percentage * 255 / 100;
    }

    // функция дает на выходе значения цвета, при которых, при заданной яркости получим то же значение, что и на входе
    public static int[] convertRGBValueFromBrightness(int colorRed, int colorGreen, int colorBlue, int brightness) {
        int[] rgbValueFromBrightness = new int[]{colorRed, colorGreen, colorBlue};
        // At brightness 50, (100, 50, 0) becomes (200, 100, 0) while (150, 50, 0) would reach 300
        // and is returned unchanged; since the test is >= 255 no channel ends at exactly 255, and
        // brightness 0 returns the input.
        if (colorRed != 0 && (int) (colorRed / (brightness / 100f)) >= 255)
            return rgbValueFromBrightness;

        if (colorGreen != 0 && (int) (colorGreen / (brightness / 100f)) >= 255)
            return rgbValueFromBrightness;

        if (colorBlue != 0 && (int) (colorBlue / (brightness / 100f)) >= 255)
            return rgbValueFromBrightness;

        rgbValueFromBrightness[0] = (int) (colorRed / (brightness / 100f));
        rgbValueFromBrightness[1] = (int) (colorGreen / (brightness / 100f));
        rgbValueFromBrightness[2] = (int) (colorBlue / (brightness / 100f));

        return rgbValueFromBrightness;
    }

    // функция дает на выходе значения цвета с учётом заданной яркости; если какой-то ненулевой канал обнулится, возвращает вход без изменений
    public static int[] convertRGBValueToBrightness(int colorRed, int colorGreen, int colorBlue, int brightness) {
        int[] rgbValueFromBrightness = new int[]{colorRed, colorGreen, colorBlue};
        // At brightness 50, (200, 100, 2) becomes (100, 50, 1) but (200, 100, 1) is returned
        // unchanged because blue would truncate to 0; zero channels are exempt, and brightness 0
        // returns the input.
        if (colorRed != 0 && (int) (colorRed * (brightness / 100f)) == 0)
            return rgbValueFromBrightness;

        if (colorGreen != 0 && (int) (colorGreen * (brightness / 100f)) == 0)
            return rgbValueFromBrightness;

        if (colorBlue != 0 && (int) (colorBlue * (brightness / 100f)) == 0)
            return rgbValueFromBrightness;

        rgbValueFromBrightness[0] = (int) (colorRed * (brightness / 100f));
        rgbValueFromBrightness[1] = (int) (colorGreen * (brightness / 100f));
        rgbValueFromBrightness[2] = (int) (colorBlue * (brightness / 100f));

        return rgbValueFromBrightness;
    }

    //яркость из байта альфа цвета RGB; полностью непрозрачный альфа (классический цвет RGB) даёт 100
    public static int getBrightnessPercentageFromRgbColorWithBrightnessAtAlphaPlace(int channelValue) {
        // The arithmetic shift keeps the sign, so alpha 0..127 comes back as is (alpha 50 gives
        // 50) and 128..254 as negative numbers; only 0xff is remapped.
        int brightness = (channelValue & ~0x00ffffff) >> 24;
        if (brightness == -1) brightness = 100;
        return brightness;
    }

    //цвет для отображения - с учетом яркости
    public static int getColorForDisplay(int color, int brightness) {
        // Truncates toward zero, e.g. 255 at brightness 33 gives 84.
        return (int) (color * (brightness / 100f));
    }

    public static int getColorFromRgbColorWithBrightnessAtAlphaPlace(int channelValue) {
        // Drops the brightness held in alpha and leaves an opaque color.
        return channelValue | 0xff000000;
    }

}
