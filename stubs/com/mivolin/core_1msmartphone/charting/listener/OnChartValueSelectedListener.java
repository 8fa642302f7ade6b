package com.mivolin.core_1msmartphone.charting.listener;

import com.mivolin.core_1msmartphone.charting.data.Entry;
import com.mivolin.core_1msmartphone.charting.highlight.Highlight;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * told when a touch selects an entry or clears the selection.
 */
public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
