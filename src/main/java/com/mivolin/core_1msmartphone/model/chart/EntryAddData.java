/*
 * Holds extra data for a chart entry: the time used for its label, stored as a float.
 */
package com.mivolin.core_1msmartphone.model.chart;

public class EntryAddData {

    private float mTimeForLabel;

    public EntryAddData(float timeForLabel) {
        mTimeForLabel = timeForLabel;
    }

    public float getTimeForLabel() {
        return mTimeForLabel;
    }
}
