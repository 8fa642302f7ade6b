/*
 * Decides whether a controller runs in RGB or dimmers mode from the mode bits of its mode
 * parameter, and builds a display color from three configured red, green and blue channels. The
 * five channel numbers are fixed at construction; the two dimmer numbers are only stored here.
 * getRgbColorForDisplay reads each color channel's value and gets one brightness from the same
 * channels. It passes each value with that brightness through RgbHelper before RgbHelper builds
 * the color.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;

import java.util.Collection;

// методы режимов RGB и DIMMERS
public class RgbDimmerModeHelper {

    private static final String TAG_LOG = "cRgbDimmerModeHelper ";
    private static final String TAG = "1m_cRgbDimmerModeHelper";

    public static final int MODE_DIMMERS = 0;
    public static final int MODE_RGB = 1;

    public static final int CH_VALUE_STEPS = 255;

    public static final int CH_MIN_VALUE = 0;
    /**
     * Channel values run 0 to 255, while display brightness runs 0 to 100
     * (CH_MAX_VALUE_FOR_DISPLAY).
     */
    public static final int CH_MAX_VALUE = 255;

    public static final int CH_VALUE_RATIO = 1;
    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100;

    // для канала, чтобы перевести значении яркости в значение RGB нужно разделить на CH_VALUE_RATIO_FOR_DISPLAY
    private static final float CH_VALUE_RATIO_FOR_DISPLAY = (float) CH_MAX_VALUE_FOR_DISPLAY / (float) 255;

    private int mChNumberRed;
    private int mChNumberGreen;
    private int mChNumberBlue;
    private int mChNumberDimmer4;
    private int mChNumberDimmer5;

    public RgbDimmerModeHelper(int chNumberRed,
                               int chNumberGreen,
                               int chNumberBlue,
                               int chNumberDimmer4,
                               int chNumberDimmer5) {

        mChNumberRed = chNumberRed;
        mChNumberGreen = chNumberGreen;
        mChNumberBlue = chNumberBlue;
        mChNumberDimmer4 = chNumberDimmer4;
        mChNumberDimmer5 = chNumberDimmer5;
    }

    /**
     * Both mode checks compare the same mode bits, against 1 and 0, so any other bit value makes
     * both false.
     */
    public boolean isRgbMode(Collection<ControllersParameter> params) {
        int modeBits = ControllersParametersHelper.getModeBits(ControllersParametersHelper.getValueOfModeParam(params));
        return modeBits == MODE_RGB;
    }

    public boolean isDimmersMode(Collection<ControllersParameter> params) {
        int modeBits = ControllersParametersHelper.getModeBits(ControllersParametersHelper.getValueOfModeParam(params));
        return modeBits == MODE_DIMMERS;
    }

    /**
     * The two dimmer channels are not counted as RGB channels.
     */
    public boolean isRgbChannel(int chNumberByUi) {
        return (chNumberByUi == mChNumberRed) ||
                (chNumberByUi == mChNumberGreen) ||
                (chNumberByUi == mChNumberBlue);
    }

    public int getChannelNumberRed() {
        return mChNumberRed;
    }

    /**
     * A missing color channel counts as 0 here, while getBrightness then falls back to 100; e.g.
     * with blue absent, red and green are converted using brightness 100.
     */
    public int getRgbColorForDisplay(Collection<Channel> channels) {
        Channel channelRed = ChannelsHelper.getChannelByNumb(channels, mChNumberRed);
        int red = channelRed == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelRed);

        Channel channelGreen = ChannelsHelper.getChannelByNumb(channels, mChNumberGreen);
        int green = channelGreen == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelGreen);

        Channel channelBlue = ChannelsHelper.getChannelByNumb(channels, mChNumberBlue);
        int blue = channelBlue == null ? 0 : ChannelsHelper.getChannelValueAsInteger(channelBlue);

        int rgbColorForDisplay;

        int brightness = getBrightness(channels);

        // Each color value goes through RgbHelper.convertChannelValue with the constant 2.55F and
        // the shared brightness before the three are combined.
        rgbColorForDisplay = RgbHelper.getRgbColorForDisplay
                (RgbHelper.convertChannelValue(2.55F, red, brightness),
                        RgbHelper.convertChannelValue(2.55F, green, brightness),
                        RgbHelper.convertChannelValue(2.55F, blue, brightness));
        return rgbColorForDisplay;
    }
    /**
     * Looks the three channels up again and keeps boxed values, so a missing channel shows as null
     * instead of 0.
     */
    private int getBrightness(Collection<Channel> channels) {
        Channel channelRed = ChannelsHelper.getChannelByNumb(channels, mChNumberRed);
        Integer red = channelRed == null ? null : ChannelsHelper.getChannelValueAsInteger(channelRed);

        Channel channelGreen = ChannelsHelper.getChannelByNumb(channels, mChNumberGreen);
        Integer green = channelGreen == null ? null : ChannelsHelper.getChannelValueAsInteger(channelGreen);

        Channel channelBlue = ChannelsHelper.getChannelByNumb(channels, mChNumberBlue);
        Integer blue = channelBlue == null ? null : ChannelsHelper.getChannelValueAsInteger(channelBlue);

        int brightness;
        // Brightness comes from the channels only when all three exist; if any is missing, the
        // full display brightness of 100 is used.
        if ((red != null) && (green != null) && (blue != null)) {
            brightness = RgbHelper.getMaxBrightnessOfChannels(red, green, blue);
        } else {
            brightness = CH_MAX_VALUE_FOR_DISPLAY;
        }

        return brightness;
    }
}
