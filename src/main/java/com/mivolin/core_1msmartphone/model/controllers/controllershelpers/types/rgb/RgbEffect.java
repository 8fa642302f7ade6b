/*
 * Lists the lighting effects a channel can run, each tagged with a type (0 undefined, 1 single
 * channel, 2 RGB), a number that is its position within that type, and localized title and
 * description text. RgbEffectsHelper builds per-type lists from values() in declaration order and
 * maps channel values back to these constants by number and type. Reordering or renumbering
 * constants therefore changes both list indices and decoded effects.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

import java.io.Serializable;

public enum RgbEffect implements Serializable {

    Undefined(R.string.undefined, R.string.undefined, 0, 0),

    SingleChannelAbsent(R.string.rgb_effect_single_channel_absent, R.string.rgb_effect_single_channel_absent_description, 0,1),
    SingleChannelStrobe(R.string.rgb_effect_single_channel_strobe, R.string.rgb_effect_single_channel_strobe1_description, 1,1),
    SingleChannelFade(R.string.rgb_effect_single_channel_fade, R.string.rgb_effect_single_channel_strobe2_description,2,1),
    SingleChannelSunRise(R.string.rgb_effect_single_channel_sunrise, R.string.rgb_effect_single_channel_strobe3_description, 3,1),
    SingleChannelSunSet(R.string.rgb_effect_single_channel_sunset, R.string.rgb_effect_single_channel_strobe4_description, 4,1),

    RgbAbsent(R.string.rgb_effect_single_channel_absent, R.string.rgb_effect_single_channel_absent_description, 0,2),
    RgbStrobe(R.string.rgb_effect_rgb_strobe, R.string.rgb_effect_rgb_strobe1_description, 1,2),
    RgbFade(R.string.rgb_effect_rgb_fade, R.string.rgb_effect_rgb_strobe2_description, 2,2),
    RgbFlash(R.string.rgb_effect_rgb_flash, R.string.rgb_effect_rgb_strobe3_description, 3,2),
    RgbSmooth(R.string.rgb_effect_rgb_smooth, R.string.rgb_effect_rgb_fade1_description, 4,2),
    RgbSunRise(R.string.rgb_effect_rgb_sunrise, R.string.rgb_effect_rgb_fade1_description, 5,2),
    RgbSunSet(R.string.rgb_effect_rgb_sunset, R.string.rgb_effect_rgb_fade1_description, 6,2);

    private String title;
    private String description;
    /**
     * Number 0 is shared by Undefined and both Absent constants, so only the type field tells them
     * apart.
     */
    private int number;
    private int type;

    /**
     * Strings are resolved once, when the enum class initializes, so AppCore's context must be
     * available before any constant is first used, and the stored text stays in the locale active
     * at that moment.
     */
    RgbEffect(int titleResourceId, int descriptionResourceId, int number, int type) {
        this.title = AppCore.getContext().getResources().getString(titleResourceId);
        this.description  = AppCore.getContext().getResources().getString(descriptionResourceId);
        this.number = number;
        this.type = type;
    }

    /**
     * Linear scan returning the first constant that matches both fields; e.g. (3, 2) gives
     * RgbFlash, (3, 1) gives SingleChannelSunRise, and an unknown pair such as (7, 2) falls back
     * to Undefined.
     */
    public static RgbEffect getEffectByNumberAndType(int number, int type) {
        for (RgbEffect effect : RgbEffect.values())
            if (effect.getNumber() == number && effect.getType() == type) return effect;
        return Undefined;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public int getNumber() {
        return this.number;
    }

    public int getType() {
        return this.type;
    }

    public boolean isUndefined() {
        return this == Undefined;
    }

    /**
     * True for the number-0 constant of either real type; Undefined is not counted as absent.
     */
    public boolean isAbsent() {
        return this == SingleChannelAbsent || this == RgbAbsent;
    }
}
