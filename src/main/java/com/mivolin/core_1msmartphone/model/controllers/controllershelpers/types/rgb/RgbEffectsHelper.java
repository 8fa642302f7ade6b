/*
 * Translates between an effect picked from a list shown to the user and the integer value stored
 * in a channel, and back again. Encoding looks up the effect number at a list index for the given
 * type, then sets two flag bits on it: one for effects on/off and one for single channel versus
 * RGB. Decoding clears both flags, keeps the low byte as the effect number and finds its position
 * in the per-type list. Lists come from getEffects, which filters RgbEffect.values() by type and
 * can drop the Absent constant, so an index only means something against a list built with the
 * same type and Absent choice.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValueUtils;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class RgbEffectsHelper {

    /**
     * Type codes matching the type field of RgbEffect constants.
     */
    static final int TYPE_UNDEFINED = 0;
    static final int TYPE_SINGLE_CHANNEL = 1;
    static final int TYPE_RGB = 2;

    /**
     * Bit numbers handed to HexHelper.setBitValue and getBit: 0x0f (15) carries the effects on/off
     * flag, 0x0e (14) the single channel or RGB flag.
     */
    private static final int BIT_NUMBER_EFFECTS_ON_OFF = 0x0f;
    private static final int BIT_NUMBER_SINGLE_CHANNEL_OR_RGB = 0x0e;
    private static final int BIT_VALUE_EFFECTS_ON = 1;
    private static final int BIT_VALUE_EFFECTS_OFF = 0;
    private static final int BIT_VALUE_SINGLE_CHANNEL = 0;
    private static final int BIT_VALUE_RGB = 1;

    /**
     * Mirror of the number field of RgbEffect constants; single-channel and RGB numbering both
     * start at 0 and overlap, so the type flag is what separates them.
     */
    static final int EFFECT_NUMBER_UNDEFINED = 0;
    static final int EFFECT_NUMBER_SINGLE_CHANNEL_STROBE = 1;
    static final int EFFECT_NUMBER_SINGLE_CHANNEL_FADE = 2;
    static final int EFFECT_NUMBER_SINGLE_CHANNEL_SUNRISE = 3;
    static final int EFFECT_NUMBER_SINGLE_CHANNEL_SUNSET = 4;
    static final int EFFECT_NUMBER_ABSENT = 0;
    static final int EFFECT_NUMBER_RGB_STROBE = 1;
    static final int EFFECT_NUMBER_RGB_FADE = 2;
    static final int EFFECT_NUMBER_RGB_FLASH = 3;
    static final int EFFECT_NUMBER_RGB_SMOOTH = 4;
    static final int EFFECT_NUMBER_RGB_SUNRISE = 5;
    static final int EFFECT_NUMBER_RGB_SUNSET = 6;

    public static int createValueOfChannelEffectByIndexOfEffect_Rgb(int indexOfList, boolean effectsOn, boolean isAbsentMustBeAdded) {
        return createValueOfChannelEffectByIndexOfEffect(indexOfList, TYPE_RGB, effectsOn, isAbsentMustBeAdded);
    }

    public static int createValueOfChannelEffectByIndexOfEffect_SingleChannel(int indexOfList, boolean effectsOn, boolean isAbsentMustBeAdded) {
        return createValueOfChannelEffectByIndexOfEffect(indexOfList, TYPE_SINGLE_CHANNEL, effectsOn, isAbsentMustBeAdded);
    }

    /**
     * Example: RGB with Absent excluded gives [RgbStrobe, RgbFade, RgbFlash, RgbSmooth,
     * RgbSunRise, RgbSunSet], so index 2 yields number 3 (RgbFlash); with Absent included the list
     * starts at RgbAbsent and index 2 yields number 2 (RgbFade).
     */
    private static int createValueOfChannelEffectByIndexOfEffect(int indexOfList, int type, boolean effectsOn, boolean isAbsentMustBeAdded) {
        int effectNumber = getEffectNumberByIndex(type, indexOfList, isAbsentMustBeAdded);
        return createValueOfChannelEffect(effectNumber, type, effectsOn);
    }

    private static int createValueOfChannelEffect(int effectNumber, int type, boolean effectsOn) {
        int value = HexHelper.setBitValue(effectNumber, BIT_NUMBER_EFFECTS_ON_OFF, effectsOn ? BIT_VALUE_EFFECTS_ON : BIT_VALUE_EFFECTS_OFF);
        // Any type other than TYPE_RGB, including TYPE_UNDEFINED, writes the single channel value
        // into the type flag.
        value = HexHelper.setBitValue(value, BIT_NUMBER_SINGLE_CHANNEL_OR_RGB, type == TYPE_RGB ? BIT_VALUE_RGB : BIT_VALUE_SINGLE_CHANNEL);
        return value;
    }

    private static int getEffectNumberByIndex(int type, int indexOfList, boolean isAbsentMustBeAdded) {
        ArrayList<RgbEffect> effects = getEffects(type, isAbsentMustBeAdded);
        // An index outside the list gives Undefined's number 0, which encodes the same as the
        // Absent effect.
        if (indexOfList >= 0 && indexOfList < effects.size())
            return effects.get(indexOfList).getNumber();
        else
            return RgbEffect.Undefined.getNumber();
    }

    public static int getIndexOfEffectWithoutAbsentByChannelValue_Rgb(int channelValue) {
        return getIndexOfEffectWithoutAbsentByChannelValue(channelValue,  TYPE_RGB);
    }

    public static int getIndexOfEffectWithoutAbsentByChannelValue_SingleChannel(int channelValue) {
        return getIndexOfEffectWithoutAbsentByChannelValue(channelValue,  TYPE_SINGLE_CHANNEL);
    }

    public static int getIndexOfEffectWithAbsentByChannelValue_Rgb(int channelValue) {
        return getIndexOfEffectWithAbsentByChannelValue(channelValue,  TYPE_RGB);
    }

    public static int getIndexOfEffectWithAbsentByChannelValue_SingleChannel(int channelValue) {
        return getIndexOfEffectWithAbsentByChannelValue(channelValue,  TYPE_SINGLE_CHANNEL);
    }

    /**
     * Returns -1 when the decoded number is not in the list; since Absent is excluded here, a
     * value carrying number 0 yields -1, as does a number beyond the type's range, such as 5 for
     * single channel.
     */
    private static int getIndexOfEffectWithoutAbsentByChannelValue(int channelValue, int type) {
        int effectNumberToFind = RgbEffectsHelper.getEffectNumberByChannelValue(channelValue);
        ArrayList<RgbEffect> effects = getEffectsWithoutEffectAbsent(type);
        int index = 0;
        for (RgbEffect effect : effects)  {
            if (effect.getNumber() == effectNumberToFind) return index;
            index++;
        }
        return -1;
    }

    /**
     * Same search over the list that begins with Absent; numbers run consecutively from 0 in
     * declaration order, so any number n found here maps to index n.
     */
    private static int getIndexOfEffectWithAbsentByChannelValue(int channelValue, int type) {
        int effectNumberToFind = RgbEffectsHelper.getEffectNumberByChannelValue(channelValue);
        ArrayList<RgbEffect> effects = getEffectsWithEffectAbsent(type);
        int index = 0;
        for (RgbEffect effect : effects)  {
            if (effect.getNumber() == effectNumberToFind) return index;
            index++;
        }
        return -1;
    }

    private static int getEffectNumberByChannelValue(int channelValue) {
        int number = HexHelper.setBitValue(channelValue, BIT_NUMBER_EFFECTS_ON_OFF, BIT_VALUE_EFFECTS_OFF);
        number = HexHelper.setBitValue(number, BIT_NUMBER_SINGLE_CHANNEL_OR_RGB, BIT_VALUE_SINGLE_CHANNEL);
        // The mask keeps only bits 0 to 7, so the result is in 0..255 whatever the higher bits
        // held.
        return number & 0xff;
    }

    public static boolean isEffectsOn(int channelValue) {
        // getBit takes the bit number first, the reverse of setBitValue's argument order.
        return HexHelper.getBit(BIT_NUMBER_EFFECTS_ON_OFF, channelValue) == BIT_VALUE_EFFECTS_ON;
    }

    public static ArrayList<String> getTitlesOfEffectsWithoutAbsent_Rgb() {
        ArrayList<RgbEffect> effects = getEffectsWithoutEffectAbsent_Rgb();
        return getTitlesOfEffects(effects);
    }

    public static ArrayList<String> getTitlesOfEffectsWithoutAbsent_SingleChannel() {
        ArrayList<RgbEffect> effects = getEffectsWithoutEffectAbsent_SingleChannel();
        return getTitlesOfEffects(effects);
    }

    /**
     * Keeps list order, so title i belongs to the effect at index i of the same list.
     */
    private static ArrayList<String> getTitlesOfEffects(Collection<RgbEffect> effects) {
        ArrayList<String> titles = new ArrayList<>();
        for (RgbEffect effect : effects)
            titles.add(effect.getTitle());
        return titles;
    }

    public static ArrayList<RgbEffect> getEffectsWithEffectAbsent_Rgb() {
        return getEffectsWithEffectAbsent(TYPE_RGB);
    }

    public static ArrayList<RgbEffect> getEffectsWithEffectAbsent_SingleChannel() {
        return getEffectsWithEffectAbsent(TYPE_SINGLE_CHANNEL);
    }

    private static ArrayList<RgbEffect> getEffectsWithEffectAbsent(int type) {
        return getEffects(type, true);
    }

    public static ArrayList<RgbEffect> getEffectsWithoutEffectAbsent_Rgb() {
        return getEffectsWithoutEffectAbsent(TYPE_RGB);
    }

    public static ArrayList<RgbEffect> getEffectsWithoutEffectAbsent_SingleChannel() {
        return getEffectsWithoutEffectAbsent(TYPE_SINGLE_CHANNEL);
    }

    private static ArrayList<RgbEffect> getEffectsWithoutEffectAbsent(int type) {
        return getEffects(type, false);
    }

    /**
     * Iterates values() in declaration order; Undefined has type 0 and is never added for type 1
     * or 2, and with isAbsentMustBeAdded false the Absent constant of the requested type is
     * skipped.
     */
    private static ArrayList<RgbEffect> getEffects(int type, boolean isAbsentMustBeAdded) {
        ArrayList<RgbEffect> effects = new ArrayList<>();
        for (RgbEffect effect : RgbEffect.values()) {
            if (effect.getType() == type)
                if  (isAbsentMustBeAdded || !effect.isAbsent())
                    effects.add(effect);
        }
        return effects;
    }

    public static RgbEffect getEffectByNumber_SingleChannel(int number) {
        return RgbEffect.getEffectByNumberAndType(number, TYPE_SINGLE_CHANNEL);
    }

    /**
     * Indexes the list that includes Absent, so index 0 gives SingleChannelAbsent; negative or
     * too-large indices give Undefined.
     */
    public static RgbEffect getEffectByIndex_SingleChannel(int indexOfList) {
        ArrayList<RgbEffect> effects = getEffectsWithEffectAbsent_SingleChannel();
        if (indexOfList >= 0 && indexOfList < effects.size())
            return effects.get(indexOfList);
        else
            return RgbEffect.Undefined;
    }

    /**
     * Index 0 gives RgbAbsent and index 6 RgbSunSet; anything outside 0..6 gives Undefined.
     */
    public static RgbEffect getEffectByIndex_Rgb(int indexOfList) {
        ArrayList<RgbEffect> effects = getEffectsWithEffectAbsent_Rgb();
        if (indexOfList >= 0 && indexOfList < effects.size())
            return effects.get(indexOfList);
        else
            return RgbEffect.Undefined;
    }

    public static RgbEffect getEffectByNumber_Rgb(int number) {
        return RgbEffect.getEffectByNumberAndType(number, TYPE_RGB);
    }

    public static String convertChannelValueFromModelToUi_Channel_Effect(int channelId, int channelValue) {
        // Passes the full channel value, flags included, to the key builder.
        return ChannelAllowableValueUtils.createKeyForValue(channelId, channelValue);
    }


}
