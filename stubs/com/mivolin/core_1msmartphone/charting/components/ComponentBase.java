package com.mivolin.core_1msmartphone.charting.components;

import android.graphics.Color;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): 
 * what every part of a chart has: whether it is drawn, and its text size (dp) and colour.
 */
public class ComponentBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }
}
