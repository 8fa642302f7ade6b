/*
 * Holds default values for the tariff screens: a name, a "mea" string and a color read from app
 * resources, plus a fixed count of digits after the dot.
 */
package com.mivolin.imcontrollers.gui.tariff;

import com.mivolin.core_1msmartphone.utils.ResourceUtils;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

class TariffUiConstants {

    /**
     * These values are read once, when the class is first used, through the App context; later
     * configuration changes, such as a new locale, do not update them.
     */
    static final String DEFAULT_NAME = ResourceUtils.getString(App.getContext(), R.string.tariff_default_name);
    static final String DEFAULT_MEA = ResourceUtils.getString(App.getContext(), R.string.tariff_default_mea);
    static final int DEFAULT_COLOR = ResourceUtils.getColor(App.getContext(), R.color.colorAccent);
    static final int DIGITS_AFTER_DOT = 2;



}
