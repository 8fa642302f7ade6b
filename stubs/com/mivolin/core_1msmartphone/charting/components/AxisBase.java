package com.mivolin.core_1msmartphone.charting.components;

import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;

import java.util.ArrayList;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * what the axes share: range, labels, axis and grid lines.
 */
public class AxisBase extends ComponentBase {

    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter();

    private ValueFormatter mValueFormatter;
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;
    private boolean mCenterAxisLabels;

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The formatter set, or one that prints the plain number. */
    public ValueFormatter getValueFormatter() {
        return mValueFormatter == null ? DEFAULT_FORMATTER : mValueFormatter;
    }

    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMaximum = true;
        mAxisMaximum = max;
    }

    /**
     * With force, exactly count labels are spread evenly from the minimum to the maximum;
     * otherwise about count labels stand at round values.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(1, count);
        mForceLabels = force;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /** Centred labels stand halfway between two neighbouring label values. */
    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    /** The range shown: the minimum/maximum set, else the data's; never empty. */
    public float[] getRange(float dataMin, float dataMax) {
        float min = mCustomMinimum ? mAxisMinimum : dataMin;
        float max = mCustomMaximum ? mAxisMaximum : dataMax;
        if (!(max > min)) {
            // a single value stands in the middle; 1 either side, or a float's step at its size
            float step = Math.max(1f, Math.ulp(min));
            max = min + step;
            min -= step;
        }
        return new float[]{min, max};
    }

    /** The values that get a label (and a grid line) in the range min..max. */
    public ArrayList<Float> getLabelValues(float min, float max) {
        ArrayList<Float> values = new ArrayList<>();
        float interval;
        if (mForceLabels) {
            interval = mLabelCount > 1 ? (max - min) / (mLabelCount - 1) : 0f;
            for (int i = 0; i < mLabelCount; i++) {
                values.add(min + interval * i);
            }
        } else {
            double raw = (max - min) / Math.max(1, mLabelCount - 1);
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double step = raw / magnitude;
            interval = (float) ((step > 5 ? 10 : step > 2 ? 5 : step > 1 ? 2 : 1) * magnitude);
            for (double v = Math.ceil(min / interval) * interval; v <= max + interval * 1e-3; v += interval) {
                values.add((float) v);
            }
        }
        if (mCenterAxisLabels && values.size() > 1) {
            values.remove(values.size() - 1);
            for (int i = 0; i < values.size(); i++) {
                values.set(i, values.get(i) + interval / 2f);
            }
        }
        return values;
    }
}
