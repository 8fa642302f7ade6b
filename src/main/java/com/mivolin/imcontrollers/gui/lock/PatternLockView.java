/*
 * Tracks a pattern drawn by touch on a 3 x 3 grid of dots. The chosen dots are kept twice: in
 * order in mPattern and as flags in mSelected, which resetPattern and addDot keep in step.
 * onTouchEvent starts a pattern on a down event, adds dots under the finger on each move through
 * addDotsOnTouch, getHitDot and addDot, and reports completion on the up event; each added dot is
 * reported as progress. onDraw maps grid cells to screen centres, links the chosen dots with a
 * path that also follows the finger while drawing, and colours the path and chosen dots by view
 * mode.
 */
package com.mivolin.imcontrollers.gui.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Square grid of dots (3x3) on which the user draws a pattern by touch. Start, each added dot,
 * completion and clearing are reported to the listeners with the list of dots.
 */
public class PatternLockView extends View {

    /**
     * View modes of {@link #setPattern(int, List)}: 0 correct, 2 wrong; 1 is the plain drawing
     * colour, used while the user draws.
     */
    private static final int MODE_CORRECT = 0;
    /**
     * The plain-colour mode, restored by resetPattern whenever a pattern is cleared or restarted.
     */
    private static final int MODE_NORMAL = 1;
    private static final int MODE_WRONG = 2;

    private static final int DOT_COUNT = 3;

    /**
     * One dot of the grid, by row and column (0-based, from the top left).
     */
    public static class Dot {
        private final int mRow;
        private final int mColumn;

        private Dot(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public int getRow() {
            return mRow;
        }

        public int getColumn() {
            return mColumn;
        }

        @Override
        public String toString() {
            return "(Row = " + mRow + ", Col = " + mColumn + ")";
        }
    }

    /**
     * One shared Dot per cell, so pattern lists hold these instances rather than new ones.
     */
    private final Dot[][] mDots = new Dot[DOT_COUNT][DOT_COUNT];
    private final ArrayList<Dot> mPattern = new ArrayList<>();
    /**
     * Indexed [row][column]; true for the dots held in mPattern.
     */
    private final boolean[][] mSelected = new boolean[DOT_COUNT][DOT_COUNT];
    private final List<PatternLockViewListener> mListeners = new ArrayList<>();

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private final float mDotRadius;
    private final float mSelectedDotRadius;

    /**
     * Only 0 and 2 change the colour in getStateColor; any other value draws in the plain colour.
     */
    private int mViewMode = MODE_NORMAL;
    private boolean mInputEnabled = true;
    private boolean mTactileFeedbackEnabled = true;
    /**
     * True from a down event until the next up, cancel or reset; while true, onDraw extends the
     * path to the finger and move events add dots.
     */
    private boolean mDrawing;
    /**
     * Last touch position, read by addDotsOnTouch and by onDraw for the trailing line.
     */
    private float mTouchX;
    private float mTouchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                mDots[row][column] = new Dot(row, column);
            }
        }
        float density = getResources().getDisplayMetrics().density;
        // Unselected dots have a 5 dp radius; selected ones double to 10 dp.
        mDotRadius = 5 * density;
        mSelectedDotRadius = 10 * density;
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        mListeners.add(listener);
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        mInputEnabled = inputEnabled;
    }

    /**
     * Shows the given dots in the given view mode (0 correct, 2 wrong).
     */
    public void setPattern(int viewMode, List<Dot> pattern) {
        // Copying first matters when the caller passes this view's own list, as handed out by
        // onComplete, because resetPattern clears that list before the loop.
        List<Dot> dots = new ArrayList<>(pattern);
        resetPattern();
        for (Dot dot : dots) {
            mPattern.add(dot);
            // The dots are marked, but unlike addDot no listener is called.
            mSelected[dot.getRow()][dot.getColumn()] = true;
        }
        mViewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
        // Listeners hear onCleared here and on a cancelled touch, but not from setPattern or from
        // the reset at the start of a new touch.
        for (PatternLockViewListener listener : mListeners) {
            listener.onCleared();
        }
    }

    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mSelected) {
            Arrays.fill(row, false);
        }
        // Leaving a shown correct or wrong pattern returns to the plain colour.
        mViewMode = MODE_NORMAL;
        mDrawing = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is made square at the smaller measured side.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // With an unspecified height the measured height does not limit the view, so the width
        // alone sets the square.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getMeasuredWidth();
        }
        setMeasuredDimension(size, size);
    }

    private float getCellWidth() {
        // Example: a width of 300 with no padding gives cells 100 wide, and column 1 then centres
        // at 0 + 1.5 * 100 = 150.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DOT_COUNT;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) DOT_COUNT;
    }

    private float getCenterX(int column) {
        return getPaddingLeft() + (column + 0.5f) * getCellWidth();
    }

    private float getCenterY(int row) {
        return getPaddingTop() + (row + 0.5f) * getCellHeight();
    }

    private int getStateColor() {
        int colorRes;
        if (mViewMode == MODE_CORRECT) {
            colorRes = R.color.color_success;
        } else if (mViewMode == MODE_WRONG) {
            colorRes = R.color.color_fail;
        } else {
            colorRes = R.color.colorPrimary;
        }
        return ContextCompat.getColor(getContext(), colorRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int stateColor = getStateColor();

        // The path is rebuilt from scratch each frame; rewind keeps its memory for reuse.
        if (!mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Dot dot = mPattern.get(i);
                float x = getCenterX(dot.getColumn());
                float y = getCenterY(dot.getRow());
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            // While the finger is down, the last segment runs from the last dot to the finger.
            if (mDrawing) {
                mPath.lineTo(mTouchX, mTouchY);
            }
            mPathPaint.setColor(stateColor);
            canvas.drawPath(mPath, mPathPaint);
        }

        // Dots are drawn after the path so they sit on top of it.
        int normalColor = ContextCompat.getColor(getContext(), R.color.colorDisable);
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                boolean selected = mSelected[row][column];
                mDotPaint.setColor(selected ? stateColor : normalColor);
                canvas.drawCircle(getCenterX(column), getCenterY(row),
                        selected ? mSelectedDotRadius : mDotRadius, mDotPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or locked view lets the event pass to other views.
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty pattern, dropping any shown result, and
                // returning true claims the rest of the gesture.
                resetPattern();
                mDrawing = true;
                for (PatternLockViewListener listener : mListeners) {
                    listener.onStarted();
                }
                addDotsOnTouch();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves after a cancel or reset are consumed but ignored.
                if (mDrawing) {
                    addDotsOnTouch();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    mDrawing = false;
                    invalidate();
                    // A touch that never hit a dot reports nothing on release.
                    if (!mPattern.isEmpty()) {
                        for (PatternLockViewListener listener : mListeners) {
                            // Listeners receive the view's own list, not a copy, so it changes
                            // with the next touch.
                            listener.onComplete(mPattern);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch, for instance when a parent takes over the gesture, discards
                // the pattern and reports a clear.
                resetPattern();
                invalidate();
                for (PatternLockViewListener listener : mListeners) {
                    listener.onCleared();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds the dot under the finger, if any, and first any unselected dot that lies half-way on the
     * line from the last dot (as the middle dot of a row, column or diagonal).
     */
    private void addDotsOnTouch() {
        Dot hit = getHitDot(mTouchX, mTouchY);
        if (hit == null) {
            return;
        }
        if (!mPattern.isEmpty()) {
            Dot last = mPattern.get(mPattern.size() - 1);
            int dRow = hit.getRow() - last.getRow();
            int dColumn = hit.getColumn() - last.getColumn();
            // Both differences are even, so on a 3 x 3 grid the point half-way is a grid dot: from
            // (0,0) to (2,2) the middle is (1,1), and from (0,2) to (0,0) it is (0,1). Java keeps
            // -2 % 2 at 0 and -2 / 2 at -1, so both directions work.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Dot middle = mDots[last.getRow() + dRow / 2][last.getColumn() + dColumn / 2];
                // A middle dot already chosen is not added again; the line just crosses it.
                if (!mSelected[middle.getRow()][middle.getColumn()]) {
                    addDot(middle);
                }
            }
        }
        // The middle dot goes in before the hit dot, so the order in mPattern follows the finger.
        addDot(hit);
    }

    private void addDot(Dot dot) {
        mSelected[dot.getRow()][dot.getColumn()] = true;
        mPattern.add(dot);
        if (mTactileFeedbackEnabled) {
            // These flags make the vibration happen even when the view or the system has haptic
            // feedback turned off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        for (PatternLockViewListener listener : mListeners) {
            // Called once per added dot, so a jump across a middle dot reports progress twice.
            listener.onProgress(mPattern);
        }
    }

    /**
     * The unselected dot whose hit circle (a third of a cell around its centre) holds the point.
     */
    private Dot getHitDot(float x, float y) {
        // Example: with 100-pixel cells the hit radius is about 33 pixels, so a touch in the gaps
        // between dots picks nothing.
        float hitRadius = Math.min(getCellWidth(), getCellHeight()) / 3f;
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                // Chosen dots are skipped, so a dot enters the pattern at most once per drawing.
                if (mSelected[row][column]) {
                    continue;
                }
                float dx = x - getCenterX(column);
                float dy = y - getCenterY(row);
                // Compares squared distances, which avoids a square root.
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return mDots[row][column];
                }
            }
        }
        return null;
    }
}
