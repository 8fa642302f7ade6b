/*
 * Encodes and decodes an effect channel value, where the low byte carries the effect number, bit
 * 15 the on/off flag and bit 14 the RGB versus single-channel flag. UI code works with list
 * positions, so both directions go through per-type lists built from RgbEffect in declaration
 * order, either keeping the absent (all off) entry at position 0 or leaving it out. The public
 * _Rgb and _SingleChannel methods only fix the type and delegate to private versions.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types.rgb;

import com.mivolin.imcontrollers.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class RgbEffectsHelper {


    /**
     * Same values as RgbEffect's type field, so they can be compared with getType() directly.
     */
    static final int TYPE_UNDEFINED = 0;
    static final int TYPE_SINGLE_CHANNEL = 1;
    static final int TYPE_RGB = 2;

    //ПОЛОЖЕНИЕ БИТОВ
    private static final int BIT_NUMBER_EFFECTS_ON_OFF = 15;
    private static final int BIT_NUMBER_SINGLE_CHANNEL_OR_RGB = 14;

    /*
    RGB: 0 - все эффекты выключены; 1 - стробоскоп на rgb; 2 - fade на rgb; 3 - flash rgb; 4 - smooth rgb
    Моно: 0 - все выключены; 1 - стробоскоп; 2 - fade
     */

    static final int EFFECT_NUMBER_SINGLE_CHANNEL_STROBE = 1;
    static final int EFFECT_NUMBER_SINGLE_CHANNEL_FADE = 2;

    //эффекты RGB
    static final int EFFECT_NUMBER_RGB_STROBE = 1;
    static final int EFFECT_NUMBER_RGB_FADE = 2;
    static final int EFFECT_NUMBER_RGB_FLASH = 3;
    static final int EFFECT_NUMBER_RGB_SMOOTH = 4;

    /**
     * Both are 0, so an effect number of 0 alone cannot tell undefined from absent; the type
     * decides, as in RgbEffect.getEffectByNumberAndType.
     */
    static final int EFFECT_NUMBER_UNDEFINED = 0;
    static final int EFFECT_NUMBER_ABSENT = 0;

    //ПРИЗНАКИ НАХОЖДЕНИЯ В РЕЖИМЕ: MONO, RGB
    private static final int BIT_VALUE_RGB = 1;
    private static final int BIT_VALUE_SINGLE_CHANNEL = 0;

    //НАИМЕНОВАНИЯ И СМЫСЛ ВКЛЮЧЕНИЯ/ВЫКЛЮЧЕНИЯ ЭФФЕКТОВ
    private static final int BIT_VALUE_EFFECTS_OFF = 0;
    private static final int BIT_VALUE_EFFECTS_ON = 1;

    public static int createValueOfChannelEffectByIndexOfEffect_Rgb(int indexOfEffect, boolean effectsOn, boolean includeAbsent) {
        return createValueOfChannelEffectByIndexOfEffect(indexOfEffect, TYPE_RGB, effectsOn, includeAbsent);
    }

    public static int createValueOfChannelEffectByIndexOfEffect_SingleChannel(int indexOfEffect, boolean effectsOn, boolean includeAbsent) {
        return createValueOfChannelEffectByIndexOfEffect(indexOfEffect, TYPE_SINGLE_CHANNEL, effectsOn, includeAbsent);
    }

    /**
     * Turns a list position into an effect number, then packs it with the flag bits; an
     * out-of-range index yields number 0, which decodes as the absent effect rather than an error.
     */
    private static int createValueOfChannelEffectByIndexOfEffect(int indexOfEffect, int typeOfEffect, boolean effectsOn, boolean includeAbsent) {
        int effectValue = getEffectNumberByIndex(typeOfEffect, indexOfEffect, includeAbsent);
        return createValueOfChannelEffect(effectValue, typeOfEffect, effectsOn);
    }

    /**
     * Starts from the effect number and writes the two flag bits over it; bit 14 gets 1 only for
     * TYPE_RGB, so any other type, including TYPE_UNDEFINED, is written as single channel.
     */
    private static int createValueOfChannelEffect(int effectValue, int typeOfEffect, boolean effectsOn) {
        int tmpValue = effectValue;
        tmpValue = HexHelper.setBitValue(tmpValue, BIT_NUMBER_EFFECTS_ON_OFF, effectsOn ? BIT_VALUE_EFFECTS_ON : BIT_VALUE_EFFECTS_OFF);
        tmpValue = HexHelper.setBitValue(tmpValue, BIT_NUMBER_SINGLE_CHANNEL_OR_RGB, typeOfEffect == TYPE_RGB ? BIT_VALUE_RGB : BIT_VALUE_SINGLE_CHANNEL);
        return tmpValue;
    }

    /**
     * The position depends on includeAbsent: for RGB, index 1 is RgbStrobe (number 1) with the
     * absent entry and RgbFade (number 2) without it. Indexes below 0 or past the end return
     * Undefined's number 0.
     */
    private static int getEffectNumberByIndex(int typeOfEffect, int indexOfEffect, boolean includeAbsent) {
        ArrayList<RgbEffect> effects = includeAbsent ? getEffectsWithAbsent(typeOfEffect) : getEffectsWithoutAbsent(typeOfEffect);
        boolean correctIndex = indexOfEffect >= 0 && indexOfEffect < effects.size();
        return correctIndex ? effects.get(indexOfEffect).getNumber() : RgbEffect.Undefined.getNumber();
    }



    public static int getIndexOfEffectWithoutAbsentByChannelValue_Rgb(int channelValue) {
        return getIndexOfEffectWithoutAbsentByChannelValue(channelValue, TYPE_RGB);
    }

    public static int getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(int channelValue) {
        return getIndexOfEffectWithoutAbsentByChannelValue(channelValue, TYPE_SINGLE_CHANNEL);
    }

    public static int getIndexOfEffectWithAbsentByChannelValue_Rgb(int channelValue) {
        return getIndexOfEffectWithAbsentByChannelValue(channelValue, TYPE_RGB);
    }

    public static int getIndexOfEffectWithAbsentByChannelValue_SingleChannel(int channelValue) {
        return getIndexOfEffectWithAbsentByChannelValue(channelValue, TYPE_SINGLE_CHANNEL);
    }

    /**
     * Decodes the number, then returns the first position in the list without the absent entry
     * whose number matches, or -1. A decoded 0 therefore always gives -1 here; for RGB, number 3
     * gives 2 (RgbFlash).
     */
    private static int getIndexOfEffectWithoutAbsentByChannelValue(int channelValue, int typeOfEffect) {
        int index = -1;
        int effectNumber = getEffectNumberByChannelValue(channelValue);
        int nextIndex = 0;
        for (RgbEffect rgbEffect: getEffectsWithoutAbsent(typeOfEffect)) {
            if (rgbEffect.getNumber() == effectNumber) {
                return nextIndex;
            }
            nextIndex++;
        }
        return index;
    }

    /**
     * Same search over the list that keeps the absent entry first, so a decoded 0 gives 0 and
     * every other number sits one position later; for RGB, number 3 gives 3.
     */
    private static int getIndexOfEffectWithAbsentByChannelValue(int channelValue, int typeOfEffect) {
        int index = -1;
        int effectNumber = getEffectNumberByChannelValue(channelValue);
        int nextIndex = 0;
        for (RgbEffect rgbEffect: getEffectsWithAbsent(typeOfEffect)) {
            if (rgbEffect.getNumber() == effectNumber) {
                return nextIndex;
            }
            nextIndex++;
        }
        return index;
    }


    /**
     * Clears bits 15 and 14 and keeps only the low 8 bits, so the result is always 0..255 whatever
     * the higher bits hold.
     */
    private static int getEffectNumberByChannelValue(int channelValue) {
        int value = channelValue;
        value = HexHelper.setBitValue(value, BIT_NUMBER_EFFECTS_ON_OFF, 0);
        value = HexHelper.setBitValue(value, BIT_NUMBER_SINGLE_CHANNEL_OR_RGB, 0);
        return value & 0xff;
    }


    /**
     * Reads bit 15 only; the mode bit and the effect number do not affect the result.
     */
    public static boolean isEffectsOn(int channelValue) {
        return HexHelper.getBit(BIT_NUMBER_EFFECTS_ON_OFF, channelValue) == BIT_VALUE_EFFECTS_ON;
    }

    public static ArrayList<String> getTitlesOfEffectsWithoutAbsent_Rgb() {
        return getTitlesOfEffects(getEffectsWithoutEffectAbsent_Rgb());
    }

    public static ArrayList<String> getTitlesOfEffectsWithoutAbsent_SingleChannel() {
        return getTitlesOfEffects(getEffectsWithoutEffectAbsent_SingleChannel());
    }

    /**
     * Titles keep the order of the given collection, so a title's position equals the
     * without-absent index that the encode and decode methods use.
     */
    private static ArrayList<String> getTitlesOfEffects(Collection<RgbEffect> rgbEffects) {
        ArrayList<String> titles = new ArrayList<>();
        for (RgbEffect rgbEffect: rgbEffects) {
            titles.add(rgbEffect.getTitle());
        }
        return titles;
    }

    public static ArrayList<RgbEffect> getEffectsWithEffectAbsent_Rgb() {
        return getEffectsWithAbsent(TYPE_RGB);
    }

    public static ArrayList<RgbEffect> getEffectsWithEffectAbsent_SingleChannel() {
        return getEffectsWithAbsent(TYPE_SINGLE_CHANNEL);
    }

    /**
     * Filters RgbEffect.values(), which follows declaration order, so each type's absent constant
     * comes first: RGB yields Absent, Strobe, Fade, Flash, Smooth. A new list is built on every
     * call, and TYPE_UNDEFINED yields only Undefined.
     */
    private static ArrayList<RgbEffect> getEffectsWithAbsent(int typeOfEffect) {
        ArrayList<RgbEffect> rgbEffects = new ArrayList<>();
        for (RgbEffect rgbEffect: RgbEffect.values()) {
            if (rgbEffect.getType() == typeOfEffect) {
                rgbEffects.add(rgbEffect);
            }
        }
        return rgbEffects;
    }

    public static ArrayList<RgbEffect> getEffectsWithoutEffectAbsent_Rgb() {
        return getEffectsWithoutAbsent(TYPE_RGB);
    }

    public static ArrayList<RgbEffect> getEffectsWithoutEffectAbsent_SingleChannel() {
        return getEffectsWithoutAbsent(TYPE_SINGLE_CHANNEL);
    }

    /**
     * Same filter without the absent entries; for the single-channel type this leaves Strobe and
     * Fade at positions 0 and 1.
     */
    private static ArrayList<RgbEffect> getEffectsWithoutAbsent(int typeOfEffect) {
        ArrayList<RgbEffect> rgbEffects = new ArrayList<>();
        for (RgbEffect rgbEffect: RgbEffect.values()) {
            if (rgbEffect.getType() == typeOfEffect && !rgbEffect.isAbsent()) {
                rgbEffects.add(rgbEffect);
            }
        }
        return rgbEffects;
    }

    public static RgbEffect getEffectByNumber_SingleChannel(int number) {
        return RgbEffect.getEffectByNumberAndType(number, TYPE_SINGLE_CHANNEL);
    }

    /**
     * Indexes into the list that includes the absent entry, so index 0 returns SingleChannelAbsent
     * and out-of-range indexes return Undefined.
     */
    public static RgbEffect getEffectByIndex_SingleChannel(int index) {
        ArrayList<RgbEffect> rgbEffects = getEffectsWithAbsent(TYPE_SINGLE_CHANNEL);
        return index >= 0 && index < rgbEffects.size() ? rgbEffects.get(index) : RgbEffect.Undefined;

    }

    /**
     * As above for RGB: 0 is RgbAbsent, 4 is RgbSmooth, anything else Undefined.
     */
    public static RgbEffect getEffectByIndex_Rgb(int index) {
        ArrayList<RgbEffect> rgbEffects = getEffectsWithAbsent(TYPE_RGB);
        return index >= 0 && index < rgbEffects.size() ? rgbEffects.get(index) : RgbEffect.Undefined;

    }

    public static RgbEffect getEffectByNumber_Rgb(int number) {
        return RgbEffect.getEffectByNumberAndType(number, TYPE_RGB);
    }

    /**
     * Passes the raw value, flag bits included, straight to ChannelAllowableValueUtils.
     */
    public static String convertChannelValueFromModelToUi_Channel_Effect(int channelValue, int channelType) {
        return ChannelAllowableValueUtils.createKeyForValue(channelValue, channelType);
    }


}
