package com.mivolin.core_1msmartphone.charting.formatter;

import com.mivolin.core_1msmartphone.charting.charts.LineChart;
import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.data.Entry;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * turns values into the texts of axis labels and entries. Subclasses override
 * getFormattedValue(float) and, for axes, getAxisLabel.
 */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    /** The label of a value on the given axis (which may be null). */
    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }

    /** The same as getAxisLabel. */
    public String getFormattedValue(float value, AxisBase axis) {
        return getAxisLabel(value, axis);
    }

    /** The text of an entry's value in the data set of the given index on the chart (which may be null). */
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, LineChart chart) {
        return getFormattedValue(value);
    }
}
