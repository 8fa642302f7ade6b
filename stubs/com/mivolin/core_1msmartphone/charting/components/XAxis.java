package com.mivolin.core_1msmartphone.charting.components;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * the horizontal axis.
 */
public class XAxis extends AxisBase {

    /** Where the labels stand. */
    public enum XAxisPosition {
        /** under the chart */
        BOTTOM
    }

    /** BOTTOM is the only position, so the labels always stand under the chart. */
    public void setPosition(XAxisPosition position) {
    }
}
