/*
 * Encodes an RGB colour as a statistics value string by putting a fixed marker before its hex
 * form. It can also tell such strings apart from other values and decode them back into a colour,
 * falling back to the disabled colour resource when parsing fails.
 */
package com.mivolin.core_1msmartphone.model.controllers.statistics;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;

public class StatisticsHelper {
    private final static String VALUE_RGB_COLOR = "__prefix_for_unique____value_rgb_color";

    public static String getValueForRgbAsString(int color) {
        // An opaque colour gives eight hex digits; for example, 0xFF336699 becomes #ff336699,
        // which Color.parseColor reads back as ARGB.
        String hexColor = "#" + Integer.toHexString(color);
        return VALUE_RGB_COLOR + hexColor;
    }

    public static boolean isValueRgbColor(String value) {
        // Matches only when the marker is at the very start of the string.
        return (value != null) && (value.indexOf(VALUE_RGB_COLOR) == 0);
    }

    public static int getValueForRgbAsInt(String value) {
        // Any failure, such as a null value or a malformed hex string, yields the colorDisable
        // resource instead.
        try {
            String hexColor = value
                    .replace(VALUE_RGB_COLOR, "");
            return Color.parseColor(hexColor);
        } catch (Exception e) {
            return ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        }
    }
}
