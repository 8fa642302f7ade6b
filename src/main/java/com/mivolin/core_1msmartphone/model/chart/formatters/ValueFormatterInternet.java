/*
 * Shows a two-state internet flag on a chart as localized text from the app's string resources,
 * and uses the same text for axis labels.
 */
package com.mivolin.core_1msmartphone.model.chart.formatters;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;

public class ValueFormatterInternet extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        // The test is strictly greater than zero, so zero, negative values and NaN all show the
        // failed string.
        return value > 0 ?
                AppCore.getContext().getString(R.string.statistics_flag_internet_ok) :
                AppCore.getContext().getString(R.string.statistics_flag_internet_failed);
    }
}
