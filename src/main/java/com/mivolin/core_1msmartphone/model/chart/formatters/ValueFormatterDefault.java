/*
 * Formats chart values and axis labels as plain Java float text, so 3 shows as 3.0 and 1e7 shows
 * as 1.0E7.
 */
package com.mivolin.core_1msmartphone.model.chart.formatters;

import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;

public class ValueFormatterDefault extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
