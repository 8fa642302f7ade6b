/*
 * Works out from a controller's mode parameter whether it runs as RGB or as separate dimmers, and
 * turns the red, green and blue channel values into one colour for display. It is built with the
 * numbers of three colour channels and two further dimmer channels. The colour path finds each
 * colour channel by number, takes the brightness of all three, scales by 255/100 and packs the
 * result through RgbHelper.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;

import java.util.Collection;

public class RgbDimmerModeHelper {
    private static final String TAG = "1m_c" + RgbDimmerModeHelper.class.getSimpleName();
    private static final String TAG_LOG = "c" + RgbDimmerModeHelper.class.getSimpleName() + " ";

    public static final int CH_MAX_VALUE_FOR_DISPLAY = 100; //100% отображаемой яркости
    public static final int CH_MAX_VALUE = 255;

    public static final int CH_MIN_VALUE = 0;

    /**
     * Scales a raw 0–255 channel value to 0–100 percent: 100/255 is about 0.392, so a raw 128
     * shows as about 50.
     */
    private static final float CH_VALUE_RATIO_FOR_DISPLAY = ((float)CH_MAX_VALUE_FOR_DISPLAY) / ((float)CH_MAX_VALUE);
    public static final int CH_VALUE_RATIO = 1;
    /**
     * 255 raw steps, since the ratio is 1.
     */
    public static final int CH_VALUE_STEPS = CH_MAX_VALUE * CH_VALUE_RATIO;

    public static final int MODE_DIMMERS = 0;
    public static final int MODE_RGB = 1;

    private int mChNumberRed;
    private int mChNumberGreen;
    private int mChNumberBlue;
    
    private int mChNumberDimmer4;
    private int mChNumberDimmer5;
    
    public RgbDimmerModeHelper(int chNumberRed, int chNumberGreen, int chNumberBlue, int chNumberDimmer4, int chNumberDimmer5){
        mChNumberRed = chNumberRed;
        mChNumberGreen = chNumberGreen;
        mChNumberBlue = chNumberBlue;
        
        mChNumberDimmer4 = chNumberDimmer4;
        mChNumberDimmer5 = chNumberDimmer5;
    }

    /**
     * Reads the mode parameter's value, keeps its mode bits and compares them with MODE_RGB; a
     * mode that is neither 0 nor 1 makes both this and isDimmersMode false.
     */
    public boolean isRgbMode(Collection<ControllersParameter> params){
        int valueOfParamMode = ControllersParametersHelper.getValueOfModeParam(params);
        int mode = ControllersParametersHelper.getModeBits(valueOfParamMode);
        return mode == MODE_RGB;
    }

    public boolean isDimmersMode(Collection<ControllersParameter> params){
        int valueOfParamMode = ControllersParametersHelper.getValueOfModeParam(params);
        int mode = ControllersParametersHelper.getModeBits(valueOfParamMode);
        return mode == MODE_DIMMERS;
    }

    public boolean isRgbChannel(int sChannelNumber){
        boolean isRgbChannel = sChannelNumber == mChNumberRed || sChannelNumber == mChNumberGreen || sChannelNumber == mChNumberBlue;
        return isRgbChannel;
    }

    public int getChannelNumberRed(){
        return mChNumberRed;
    }

    /**
     * A missing colour channel counts as 0 here, while getBrightness returns 100 in that case; the
     * 255/100 ratio (2.55) and that brightness go to RgbHelper for each colour before the three
     * are packed into one int.
     */
    public int getRgbColorForDisplay(Collection<Channel> chs){
        Channel chR = ChannelsHelper.getChannelByNumb(chs, mChNumberRed);
        int red255 = 0;
        if (chR != null)
            red255 = (ChannelsHelper.getChannelValueAsInteger(chR));

        Channel chG = ChannelsHelper.getChannelByNumb(chs, mChNumberGreen);
        int green255 = 0;
        if (chG != null)
            green255 = (ChannelsHelper.getChannelValueAsInteger(chG));

        Channel chB = ChannelsHelper.getChannelByNumb(chs, mChNumberBlue);
        int blue255 = 0;
        if (chB != null)
            blue255 = (ChannelsHelper.getChannelValueAsInteger(chB));

        int maxBr100 = getBrightness(chs);

        float ratioForColorDisplay = (float)255 / (float)CH_MAX_VALUE_FOR_DISPLAY;

        int redForDisplay = RgbHelper.convertChannelValue(ratioForColorDisplay, red255, maxBr100);
        int greenForDisplay = RgbHelper.convertChannelValue(ratioForColorDisplay, green255, maxBr100);
        int blueForDisplay = RgbHelper.convertChannelValue(ratioForColorDisplay, blue255, maxBr100);

        int rgb = RgbHelper.getRgbColor(redForDisplay, greenForDisplay, blueForDisplay);

        return rgb;
    }

    /**
     * Needs all three colour channels: if any is absent the brightness is the full 100, otherwise
     * RgbHelper derives it from the three values.
     */
    private int getBrightness(Collection<Channel> chs){
        Channel chR = ChannelsHelper.getChannelByNumb(chs, mChNumberRed);
        Integer red = chR == null ? null : ChannelsHelper.getChannelValueAsInteger(chR);

        Channel chG = ChannelsHelper.getChannelByNumb(chs, mChNumberGreen);
        Integer green = chG == null ? null : ChannelsHelper.getChannelValueAsInteger(chG);

        Channel chB = ChannelsHelper.getChannelByNumb(chs, mChNumberBlue);
        Integer blue = chB == null ? null : ChannelsHelper.getChannelValueAsInteger(chB);

        if (red == null || green == null || blue == null) return CH_MAX_VALUE_FOR_DISPLAY;

        return RgbHelper.getMaxBrightnessOfChannels(red, green, blue);
    }
}
