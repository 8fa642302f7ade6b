/*
 * Builds the chart screen of the chart dialog: the constructor inflates a layout holding one line
 * chart, a title and two readout fields, then configures that chart from each ChartDataUi in the
 * given map. Each entry reconfigures the same chart, so the axes, title and formatters reflect the
 * last non-null entry, and that entry's first series becomes or replaces the single plotted data
 * set. Plotted data sets are kept in SETS so a toggle button can show or hide point circles across
 * them. Tapping a point fills the X readout with a formatted time and the Y readout with the
 * data's own formatter.
 */
package com.mivolin.imcontrollers.gui.dialogs.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.charting.charts.LineChart;
import com.mivolin.core_1msmartphone.charting.components.Legend;
import com.mivolin.core_1msmartphone.charting.components.XAxis;
import com.mivolin.core_1msmartphone.charting.components.YAxis;
import com.mivolin.core_1msmartphone.charting.data.Entry;
import com.mivolin.core_1msmartphone.charting.data.LineData;
import com.mivolin.core_1msmartphone.charting.data.LineDataSet;
import com.mivolin.core_1msmartphone.charting.highlight.Highlight;
import com.mivolin.core_1msmartphone.charting.interfaces.datasets.ILineDataSet;
import com.mivolin.core_1msmartphone.charting.listener.OnChartValueSelectedListener;
import com.mivolin.core_1msmartphone.model.chart.formatters.TimeValueFormatter;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartDataUi;
import com.mivolin.core_1msmartphone.model.chart.ui.ChartEntityKey;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.viewitems.TextViewCustomFont;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ChartsView extends LinearLayout implements OnChartValueSelectedListener {
    private final static String TAG_LOG = "cChartViewChooseItems ";
    private final static String TAG = "1m_cChartViewChooseItems";

    private TextView mTvSelectedX;
    private TextView mTvSelectedY;
    private TimeValueFormatter mTimeValueFormatter;
    /**
     * Holds the ChartDataUi from the most recent initChart call; onValueSelected uses its
     * valueFormatter, so it must be set before any value can be selected.
     */
    private ChartDataUi mChartData;
    /**
     * Assigned only in initChart, so it stays null when the map has nothing to chart.
     */
    private LineChart chart;
    /**
     * Data sets added by setData, in insertion order; a set object added a second time is ignored.
     */
    private final LinkedHashSet<LineDataSet> SETS = new LinkedHashSet<>();

    /**
     * Leaves the view empty: no layout is inflated and no chart is configured.
     */
    public ChartsView(Context context) {
        super(context);
    }

    public ChartsView(Context context, LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart) {
        super(context);
        // The formatter is created before the views are built because onValueSelected depends on
        // it.
        initObjects();
        initViews(context, itemsToChart);
    }

    private void initObjects() {
        mTimeValueFormatter = new TimeValueFormatter();
    }

    private void initViews(Context context, LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart) {
        // The layout is attached to this view before any findViewById call, so the chart, title
        // and readouts can be looked up on this view.
        LayoutInflater.from(context).inflate(R.layout.dialog_chart_charts, this, true);
        initButTogglePoints();

        // A null or empty map skips chart setup entirely, which leaves chart null and SETS empty.
        if (itemsToChart == null || itemsToChart.size() == 0) {
            showDataAbsent();
        } else {
            initCharts(itemsToChart);
        }

        // The readouts are looked up after chart setup; the selection callbacks that write them
        // only fire on later touches.
        mTvSelectedX = (TextView) findViewById(R.id.chart_value_x);
        mTvSelectedY = findViewById(R.id.chart_value_y);
    }

    private void initButTogglePoints() {
        findViewById(R.id.chart_toggle_points).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePoints();
            }
        });
    }

    private void togglePoints() {
        // Returning here also keeps chart from being dereferenced while null, since chart is
        // assigned before the first data set is added.
        if (SETS.size() == 0) {
            return;
        }

        // The first set's state decides the new state for all of them: if it shows circles, every
        // set is switched to hidden, even one that was already hidden.
        boolean isShowCircles = SETS.iterator().next().isDrawCirclesEnabled();

        for (LineDataSet set : SETS) {
            set.setDrawCircles(!isShowCircles);
        }

        final VectorDrawableCompat ok;
        // The icon follows the new state: circle_outline after circles were hidden,
        // diameter_variant after they were shown.
        if (isShowCircles) {
            ok = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.circle_outline, null);
        } else {
            ok = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.diameter_variant, null);
        }

        AppCompatImageView ivToogle = (AppCompatImageView) findViewById(R.id.chart_toggle_points);
        ivToogle.setImageDrawable(ok);

        // Forces a redraw so the new circle setting is visible.
        chart.invalidate();
    }

    private void initCharts(LinkedHashMap<ChartEntityKey, ChartDataUi> itemsToChart) {
        // Entries are processed in map order, so later entries overwrite settings made for earlier
        // ones on the same chart.
        for (ChartEntityKey key : itemsToChart.keySet()) {
            initChart(itemsToChart.get(key));
        }
    }

    private void initChart(ChartDataUi chartData) {
        // Null entries are skipped without touching the chart or mChartData.
        if (chartData == null) {
            return;
        }

        // Stored before initEntityTitle, which reads the label from it.
        mChartData = chartData;
        initEntityTitle();
        chart = (LineChart) findViewById(R.id.chart_line);
        chart.setBackgroundColor(Color.WHITE);

        // no description text
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDrawGridBackground(false);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(false);

        chart.setOnChartValueSelectedListener(this);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_additional_dark));
        xAxis.setCenterAxisLabels(false);

        // X values are shown as times; the axis is pinned to minX..maxX, and the 4 labels are
        // forced to be evenly spaced over that range, including both ends.
        xAxis.setValueFormatter(new TimeValueFormatter());
        xAxis.setAxisMinimum(chartData.minX);
        xAxis.setAxisMaximum(chartData.maxX);
        xAxis.setLabelCount(4, true);

        YAxis leftAxis = chart.getAxisLeft();

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.setAxisMaximum(chartData.maxY);
        leftAxis.setAxisMinimum(chartData.minY);
        leftAxis.setValueFormatter(chartData.yAxisValueFormatter);
        leftAxis.setDrawGridLines(false);

        // A value of -1 keeps the chart's default Y label count; any other value forces that many
        // evenly spaced labels.
        if (chartData.labelCountAxisY != -1) {
            leftAxis.setLabelCount(chartData.labelCountAxisY, true);
        }

        // Runs after the axis setup; only the first series in chartData.sets is plotted.
        setData(chartData.sets);

        // draw points over time
        chart.animateX(200);
        Legend l = chart.getLegend();

        // draw legend entries as lines
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.LINE);
    }

    private void initEntityTitle() {
        TextViewCustomFont tvChartTitle = (TextViewCustomFont) findViewById(R.id.chart_entity_title);
        tvChartTitle.setText(mChartData.label);
    }

    /**
     * Takes the first key and first value of the map as the set name and its entries; an empty map
     * makes iterator().next() throw NoSuchElementException.
     */
    private void setData(Map<String, ArrayList<Entry>> setToValues) {
        ArrayList<Entry> values;
        values = setToValues.values().iterator().next();

        String dataSetName = setToValues.keySet().iterator().next();
        LineDataSet set1;

        // If the chart already holds data from an earlier entry, only the values of data set 0 are
        // replaced and the chart recomputes its bounds; its name and styling stay as first
        // configured.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // create a dataset
            set1 = new LineDataSet(values, dataSetName);

            set1.setMode(mChartData.drawMode);
            set1.disableDashedLine();
            set1.setLineWidth(3f);
            set1.setDrawValues(false);
            set1.setColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent));
            set1.setDrawCircles(true);
            set1.setCircleRadius(3f);
            set1.setCircleColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark));
            set1.setDrawCircleHole(false);
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);
            set1.setHighlightEnabled(true);
            set1.setHighLightColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));
            set1.setHighlightLineWidth(1f);
            set1.setDrawHighlightIndicators(true);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);
        }

        // Recorded for togglePoints; in the update path this is the set taken from index 0.
        SETS.add(set1);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // h.getX() is formatted as a time, while the Y text comes from the current mChartData's
        // valueFormatter, given the entry and the data-set index.
        String timeStr = mTimeValueFormatter.getFormattedValue(h.getX(), null);
        mTvSelectedX.setText(timeStr);
        String valueStr = mChartData.valueFormatter
                .getFormattedValue(h.getY(), e, h.getDataSetIndex(), null);
        mTvSelectedY.setText(valueStr);
    }

    @Override
    public void onNothingSelected() {
        // Both readouts are emptied when the highlight is removed.
        mTvSelectedX.setText("");
        mTvSelectedY.setText("");
    }

    private void showDataAbsent() {
    }

}
