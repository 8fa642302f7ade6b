package com.mivolin.core_1msmartphone.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mivolin.core_1msmartphone.charting.components.AxisBase;
import com.mivolin.core_1msmartphone.charting.components.Description;
import com.mivolin.core_1msmartphone.charting.components.Legend;
import com.mivolin.core_1msmartphone.charting.components.XAxis;
import com.mivolin.core_1msmartphone.charting.components.YAxis;
import com.mivolin.core_1msmartphone.charting.data.Entry;
import com.mivolin.core_1msmartphone.charting.data.LineData;
import com.mivolin.core_1msmartphone.charting.data.LineDataSet;
import com.mivolin.core_1msmartphone.charting.formatter.ValueFormatter;
import com.mivolin.core_1msmartphone.charting.highlight.Highlight;
import com.mivolin.core_1msmartphone.charting.interfaces.datasets.ILineDataSet;
import com.mivolin.core_1msmartphone.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

/**
 * Part of a small line-chart library written for this project (a stand-in for the chart library
 * the callers were written against): a View that draws the entries of its LineData on its Canvas
 * against the X axis and the left Y axis, with grid, labels, legend and the selected entry. A tap
 * selects the entry nearest to it (by x, then y) and tells the listener; tapping the selected one
 * again clears the selection. Dragging pans and pinching zooms once the content is zoomed in.
 */
public class LineChart extends View {

    private static final ValueFormatter ENTRY_VALUE_FORMATTER = new ValueFormatter();

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();

    private LineData mData;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mListener;

    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawGridBackground = true;

    /** Part of the entries of each set that is drawn, raised from 0 to 1 by animateX. */
    private float mPhaseX = 1f;
    /** Zoom (at least 1) and pan in pixels of the content. */
    private float mZoomX = 1f;
    private float mZoomY = 1f;
    private float mTransX;
    private float mTransY;

    /** The area the data is drawn in, and the ranges it shows at zoom 1, from the last draw. */
    private final RectF mContent = new RectF();
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private float mRightMin;
    private float mRightMax;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final float mDensity;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        // No double-tap zoom and no fling deceleration are handled here, unlike the library chart,
        // which has both turned on by default.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                selectNearestEntry(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled || mScaleDetector.isInProgress()) {
                    return false;
                }
                mTransX -= distanceX;
                mTransY -= distanceY;
                clampPan();
                invalidate();
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleX = detector.getScaleFactor();
                float scaleY = scaleX;
                if (!mPinchZoom) {
                    // each axis follows the fingers' spread along it
                    scaleX = detector.getPreviousSpanX() > 0 ? detector.getCurrentSpanX() / detector.getPreviousSpanX() : 1f;
                    scaleY = detector.getPreviousSpanY() > 0 ? detector.getCurrentSpanY() / detector.getPreviousSpanY() : 1f;
                }
                zoom(detector.getFocusX(), detector.getFocusY(), scaleX, scaleY);
                return true;
            }
        });
    }

    /**
     * The description is kept but never drawn in this stub, unlike the library chart, which draws
     * its description text by default.
     */
    public Description getDescription() {
        return mDescription;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    /** Redraws after the data changed; call LineData.notifyDataChanged first. */
    public void notifyDataSetChanged() {
        // Only redraws in this stub, whereas the library chart recalculates its axis ranges,
        // legend and offsets here; this stub redoes that work in every onDraw instead.
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** With pinch zoom both axes zoom together; without it each follows the fingers along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    /** Draws the entries from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        if (mScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mData.hasEntries()) {
            return;
        }
        computeContent();

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawGridAndAxisLines(canvas);

        canvas.save();
        canvas.clipRect(mContent);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            drawDataSet(canvas, mData.getDataSetByIndex(i), i);
        }
        drawHighlight(canvas);
        canvas.restore();

        drawLabels(canvas);
        drawLegend(canvas);
    }

    private void computeContent() {
        float[] range = mXAxis.getRange(mData.getXMin(), mData.getXMax());
        mXMin = range[0];
        mXMax = range[1];
        range = mAxisLeft.getRange(mData.getYMin(), mData.getYMax());
        mYMin = range[0];
        mYMax = range[1];
        range = mAxisRight.getRange(mData.getYMin(), mData.getYMax());
        mRightMin = range[0];
        mRightMax = range[1];

        float offset = dp(5);
        float left = getPaddingLeft() + offset;
        float right = getWidth() - getPaddingRight() - offset;
        float top = getPaddingTop() + offset;
        float bottom = getHeight() - getPaddingBottom() - offset;
        if (mLegend.isEnabled()) {
            bottom -= legendHeight() + offset;
        }
        if (mXAxis.isEnabled()) {
            setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor());
            // a label's lines stand in rows, one under the other
            bottom -= textHeight() * Math.max(labelLines(mXAxis, mXMin).length, labelLines(mXAxis, mXMax).length) + offset;
            // the outer labels are centred on the content's edges
            float half = Math.max(labelWidth(mXAxis, mXMin), labelWidth(mXAxis, mXMax)) / 2f;
            left = Math.max(left, getPaddingLeft() + offset + half);
            right = Math.min(right, getWidth() - getPaddingRight() - offset - half);
        }
        if (mAxisLeft.isEnabled() || mAxisRight.isEnabled()) {
            // the top labels are centred on the content's top edge
            setTextPaint(Math.max(mAxisLeft.getTextSize(), mAxisRight.getTextSize()), Color.BLACK);
            top += textHeight() / 2f;
        }
        if (mAxisLeft.isEnabled()) {
            left += widestLabel(mAxisLeft, mYMin, mYMax) + offset;
        }
        if (mAxisRight.isEnabled()) {
            right -= widestLabel(mAxisRight, mRightMin, mRightMax) + offset;
        }
        mContent.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
        clampPan();
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1));
        mPaint.setColor(Color.LTGRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            for (float value : mXAxis.getLabelValues(visibleX(mContent.left), visibleX(mContent.right))) {
                float x = toPixelX(value);
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
        }
        drawHorizontalGrid(canvas, mAxisLeft, mYMin, mYMax);
        drawHorizontalGrid(canvas, mAxisRight, mRightMin, mRightMax);

        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.right, mContent.top, mContent.right, mContent.bottom, mPaint);
        }
    }

    private void drawHorizontalGrid(Canvas canvas, YAxis axis, float min, float max) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        for (float value : axis.getLabelValues(visibleY(mContent.bottom, min, max), visibleY(mContent.top, min, max))) {
            float y = toPixelY(value, min, max);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, int index) {
        int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
        if (count == 0) {
            return;
        }
        mPath.reset();
        float previousY = 0f;
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            float x = toPixelX(entry.getX());
            // Every set is placed on the left axis range here, whereas the library chart places a
            // set on the axis it depends on, left or right.
            float y = toPixelY(entry.getY(), mYMin, mYMax);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                // Any mode other than STEPPED gives straight segments in this stub, while the
                // library chart draws the cubic modes as curves.
                if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    mPath.lineTo(x, previousY);
                }
                mPath.lineTo(x, y);
            }
            previousY = y;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(mPath, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        setTextPaint(set.getValueTextSize(), set.getColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Entry entry = set.getEntryForIndex(i);
            float x = toPixelX(entry.getX());
            float y = toPixelY(entry.getY(), mYMin, mYMax);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                // One shared formatter writes every value in this stub, where the library chart
                // uses each set's own value formatter.
                String text = ENTRY_VALUE_FORMATTER.getFormattedValue(entry.getY(), entry, index, this);
                canvas.drawText(text, x, y - dp(set.getCircleRadius()) - dp(2), mTextPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null) {
            return;
        }
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null || !set.isHighlightEnabled() || !set.isDrawHighlightIndicators()) {
            return;
        }
        float x = toPixelX(mHighlight.getX());
        float y = toPixelY(mHighlight.getY(), mYMin, mYMax);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
    }

    private void drawLabels(Canvas canvas) {
        float offset = dp(5);
        if (mXAxis.isEnabled()) {
            setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float y = mContent.bottom + offset - mTextPaint.ascent();
            for (float value : mXAxis.getLabelValues(visibleX(mContent.left), visibleX(mContent.right))) {
                String[] lines = labelLines(mXAxis, value);
                for (int i = 0; i < lines.length; i++) {
                    canvas.drawText(lines[i], toPixelX(value), y + i * textHeight(), mTextPaint);
                }
            }
        }
        drawYLabels(canvas, mAxisLeft, mYMin, mYMax, Paint.Align.RIGHT, mContent.left - offset);
        drawYLabels(canvas, mAxisRight, mRightMin, mRightMax, Paint.Align.LEFT, mContent.right + offset);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float min, float max, Paint.Align align, float x) {
        if (!axis.isEnabled()) {
            return;
        }
        setTextPaint(axis.getTextSize(), axis.getTextColor());
        mTextPaint.setTextAlign(align);
        float centre = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        for (float value : axis.getLabelValues(visibleY(mContent.bottom, min, max), visibleY(mContent.top, min, max))) {
            canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis), x, toPixelY(value, min, max) + centre, mTextPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float centreY = getHeight() - getPaddingBottom() - dp(5) - legendHeight() / 2f;
        float x = mContent.left;
        setTextPaint(mLegend.getTextSize(), mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            // Only the LINE form draws a shape in this stub and other forms leave a blank gap,
            // whereas the library chart draws squares and circles for those forms.
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(dp(set.getFormLineWidth()));
                mPaint.setPathEffect(set.getFormLineDashEffect());
                canvas.drawLine(x, centreY, x + dp(set.getFormSize()), centreY, mPaint);
                mPaint.setPathEffect(null);
            }
            x += dp(set.getFormSize()) + dp(4);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, centreY - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
            x += mTextPaint.measureText(label) + dp(10);
        }
    }

    private void selectNearestEntry(float touchX, float touchY) {
        Entry nearest = null;
        Highlight highlight = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry entry = set.getEntryForIndex(j);
                float dx = Math.abs(toPixelX(entry.getX()) - touchX);
                float dy = Math.abs(toPixelY(entry.getY(), mYMin, mYMax) - touchY);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    nearest = entry;
                    highlight = new Highlight(entry.getX(), entry.getY(), i);
                }
            }
        }
        if (nearest == null || highlight.equalTo(mHighlight)) {
            mHighlight = null;
            invalidate();
            if (mListener != null) {
                mListener.onNothingSelected();
            }
            return;
        }
        mHighlight = highlight;
        invalidate();
        if (mListener != null) {
            mListener.onValueSelected(nearest, highlight);
        }
    }

    private void zoom(float focusX, float focusY, float scaleX, float scaleY) {
        float zoomX = Math.max(1f, mZoomX * scaleX);
        float zoomY = Math.max(1f, mZoomY * scaleY);
        // the point under the fingers stays where it is
        mTransX = (focusX - mContent.left) - (focusX - mContent.left - mTransX) * (zoomX / mZoomX);
        mTransY = focusY - mContent.bottom + (mContent.bottom + mTransY - focusY) * (zoomY / mZoomY);
        mZoomX = zoomX;
        mZoomY = zoomY;
        clampPan();
        invalidate();
    }

    private void clampPan() {
        mTransX = Math.min(0f, Math.max(-(mZoomX - 1f) * mContent.width(), mTransX));
        mTransY = Math.max(0f, Math.min((mZoomY - 1f) * mContent.height(), mTransY));
    }

    private float toPixelX(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width() * mZoomX + mTransX;
    }

    private float toPixelY(float y, float min, float max) {
        return mContent.bottom - (y - min) / (max - min) * mContent.height() * mZoomY + mTransY;
    }

    private float visibleX(float pixelX) {
        return mXMin + (pixelX - mContent.left - mTransX) / (mContent.width() * mZoomX) * (mXMax - mXMin);
    }

    private float visibleY(float pixelY, float min, float max) {
        return min + (mContent.bottom + mTransY - pixelY) / (mContent.height() * mZoomY) * (max - min);
    }

    private float widestLabel(AxisBase axis, float min, float max) {
        setTextPaint(axis.getTextSize(), axis.getTextColor());
        float widest = 0f;
        ArrayList<Float> values = axis.getLabelValues(min, max);
        for (float value : values) {
            widest = Math.max(widest, labelWidth(axis, value));
        }
        return widest;
    }

    /** The widest line of the label. */
    private float labelWidth(AxisBase axis, float value) {
        float widest = 0f;
        for (String line : labelLines(axis, value)) {
            widest = Math.max(widest, mTextPaint.measureText(line));
        }
        return widest;
    }

    private String[] labelLines(AxisBase axis, float value) {
        return axis.getValueFormatter().getAxisLabel(value, axis).split("\n");
    }

    private float legendHeight() {
        setTextPaint(mLegend.getTextSize(), mLegend.getTextColor());
        float formSize = 0f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            formSize = Math.max(formSize, dp(mData.getDataSetByIndex(i).getFormSize()));
        }
        return Math.max(textHeight(), formSize);
    }

    private void setTextPaint(float sizeDp, int color) {
        mTextPaint.setTextSize(dp(sizeDp));
        mTextPaint.setColor(color);
    }

    private float textHeight() {
        return mTextPaint.descent() - mTextPaint.ascent();
    }

    private float dp(float value) {
        return value * mDensity;
    }
}
