/*
 * Turns a chart x value, read as seconds, into a short date-and-time label without the year, and
 * uses the same text for axis labels.
 */
package com.mivolin.core_1msmartphone.model.chart.formatters;

import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;
import com.mivolin.core_1msmartphone.utils.DateHelper;

public class TimeValueFormatter extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    @Override
    public String getFormattedValue(float value) {
        long v = (long) (value * 1000);
        // Seconds become milliseconds and are shifted by a fixed base, so a value of 60 labels the
        // moment 60000 ms after that base.
        return DateHelper.getDateAndTime_Short_WithoutYear(v + 1525122000000L);
    }
}
