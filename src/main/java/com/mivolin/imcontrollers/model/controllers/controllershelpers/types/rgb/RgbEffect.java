/*
 * Lists the lighting effects a channel can run, each tagged with an effect number and a type (0
 * undefined, 1 single channel, 2 RGB), so the same number names different effects under different
 * types. Titles and descriptions are resolved from string resources once, when the enum is first
 * loaded. getEffectByNumberAndType maps a number and type pair back to a constant.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.types.rgb;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.Serializable;

public enum RgbEffect implements Serializable {
    Undefined(R.string.undefined, R.string.undefined, 0, 0),
    SingleChannelAbsent(R.string.rgb_effect_single_channel_absent, R.string.rgb_effect_single_channel_absent_description, 0, 1),
    SingleChannelStrobe(R.string.rgb_effect_single_channel_strobe, R.string.rgb_effect_single_channel_strobe1_description, 1, 1),
    SingleChannelFade(R.string.rgb_effect_single_channel_fade, R.string.rgb_effect_single_channel_strobe2_description, 2, 1),
    RgbAbsent(R.string.rgb_effect_single_channel_absent, R.string.rgb_effect_single_channel_absent_description, 0, 2),
    RgbStrobe(R.string.rgb_effect_rgb_strobe, R.string.rgb_effect_rgb_strobe1_description, 1, 2),
    RgbFade(R.string.rgb_effect_rgb_fade, R.string.rgb_effect_rgb_strobe2_description, 2, 2),
    RgbFlash(R.string.rgb_effect_rgb_flash, R.string.rgb_effect_rgb_strobe3_description, 3, 2),
    RgbSmooth(R.string.rgb_effect_rgb_smooth, R.string.rgb_effect_rgb_fade1_description, 4, 2);

    private String title;
    private String description;
    private int number;
    private int type;

    /**
     * Runs once per constant during class initialisation, so App.getContext() must already return
     * a context at that point, and the stored strings stay in the language active at that moment.
     */
    RgbEffect(int titleResId, int descriptionResId, int number, int type) {
        title = App.getContext().getResources().getString(titleResId);
        description = App.getContext().getResources().getString(descriptionResId);
        this.number = number;
        this.type = type;
    }


    /**
     * Linear scan in declaration order where the first match wins: number 0 with type 1 gives
     * SingleChannelAbsent, 0 with type 0 gives Undefined, and an unknown pair such as 5 with type
     * 2 falls through to Undefined.
     */
    public static RgbEffect getEffectByNumberAndType(int number, int type) {
        for (RgbEffect rgbEffect: RgbEffect.values()) {
            if (rgbEffect.getNumber() == number && rgbEffect.getType() == type) {
                return rgbEffect;
            }
        }
        return Undefined;
    }


    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public boolean isUndefined() {
        return this == Undefined;
    }

    /**
     * Only the two "all effects off" constants count as absent; Undefined also has number 0 but is
     * excluded.
     */
    public boolean isAbsent() {
        return this == SingleChannelAbsent || this == RgbAbsent;
    }
}
