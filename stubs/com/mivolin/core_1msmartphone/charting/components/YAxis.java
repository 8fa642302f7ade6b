package com.mivolin.core_1msmartphone.charting.components;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * a vertical axis, drawn on the left or the right of the chart.
 */
public class YAxis extends AxisBase {
}
