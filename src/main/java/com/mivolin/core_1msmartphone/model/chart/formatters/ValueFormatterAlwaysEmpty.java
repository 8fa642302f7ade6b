/*
 * Hides chart text: every axis label and every value label is the empty string, whatever value or
 * axis is passed in.
 */
package com.mivolin.core_1msmartphone.model.chart.formatters;

import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;

public class ValueFormatterAlwaysEmpty extends ValueFormatter {
    @Override
    public String getAxisLabel(float value, AxisBase axis) {
        return "";
    }

    @Override
    public String getFormattedValue(float value) {
        return "";
    }
}
