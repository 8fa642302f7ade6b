/*
 * Carries what is needed to draw one line chart: axis bounds, named series of entries, a label,
 * the line draw mode, and formatters for values and the Y axis.
 */
package com.mivolin.core_1msmartphone.model.chart.ui;

import com.mivolin.core_1msmartphone.charting.data.Entry;
import com.mivolin.core_1msmartphone.charting.data.LineDataSet;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Map;

public class ChartDataUi {
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public Map<String, ArrayList<Entry>> sets;
    public String label;
    public LineDataSet.Mode drawMode;
    public ValueFormatter valueFormatter;
    public ValueFormatter yAxisValueFormatter;
    /**
     * -1 means that no Y-axis label count has been chosen; labelCountAxisY starts with this value.
     */
    public static final int LABEL_COUNT_UNDEFINED = -1;
    public int labelCountAxisY = LABEL_COUNT_UNDEFINED;

}
