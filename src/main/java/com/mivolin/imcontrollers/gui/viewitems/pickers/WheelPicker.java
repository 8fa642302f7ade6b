/*
 * Scrolls a vertical list of items under a fixed middle slot, with mScrollY as the one scroll
 * offset from which drawing, tapping and selection all find the middle item by dividing by
 * mItemHeight. While a finger drags, onTouchEvent moves mScrollY directly. On release a Scroller
 * either flings it or snaps it to a whole item. computeScroll, run by the framework on each frame,
 * advances the Scroller, turns a finished fling into a snap and turns a finished snap into the
 * committed selection. getFormattedValue supplies the text both for measuring the width and for
 * drawing.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items: dragged or flung by touch, it snaps to the item nearest the middle,
 * which is drawn highlighted between two lines. Subclasses fill the adapter, format the items and
 * hear of the item under the middle while scrolling and of the item selected when it stops.
 */
public abstract class WheelPicker extends View
{
    /**
     * onDraw derives from this a reach of 5 / 2 + 1 = 3 rows either side of the middle, which it
     * uses both to pick rows and to fade them.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 250;

    /**
     * Items of the wheel. Setting new data redraws the wheel it is attached to.
     */
    public static class Adapter
    {
        /**
         * setData replaces the content with the elements of the given list, so later changes to
         * the caller's list are not seen here.
         */
        private final List<Object> mData = new ArrayList<>();
        /**
         * Written by setAdapter; an adapter keeps only the last picker it was given to.
         */
        private WheelPicker mPicker;

        public void setData(List<Object> aData)
        {
            mData.clear();
            mData.addAll(aData);
            if (mPicker != null)
                mPicker.onDataChanged();
        }

        public int getItemCount()
        {
            return mData.size();
        }

        public Object getItem(int aPosition)
        {
            // Out-of-range positions, including every position of an empty adapter, give null
            // instead of throwing.
            return aPosition >= 0 && aPosition < mData.size() ? mData.get(aPosition) : null;
        }

        public String getItemText(int aPosition)
        {
            Object item = getItem(aPosition);
            return item == null ? null : String.valueOf(item);
        }
    }

    private Adapter mAdapter = new Adapter();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTextColor;
    private final int mSelectedTextColor;
    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;

    /**
     * Row pitch in pixels, set to twice the text size in the constructor: 60 px text gives 120 px
     * rows.
     */
    private int mItemHeight;
    /**
     * Scroll offset in pixels: position * item height puts that item in the middle.
     */
    private int mScrollY;
    /**
     * Committed selection: changed by setSelectedItemPosition and by a finished snap in
     * computeScroll, not while dragging.
     */
    private int mSelectedPosition;
    /**
     * Middle position last reported through onItemCurrentScroll; programmatic sets reset it to the
     * selection, so the same item is not reported again.
     */
    private int mLastScrollPosition = -1;
    private float mDownY;
    /**
     * Stays at the down point until dragging starts, so the first drag step also applies the
     * distance moved within the touch slop.
     */
    private float mLastY;
    private boolean mDragging;
    /**
     * Checked before mSnapping in computeScroll, so the end of a fling starts a snap instead of
     * selecting.
     */
    private boolean mFlinging;
    /**
     * The end of a snap, in computeScroll, is where onItemSelected is called.
     */
    private boolean mSnapping;

    public WheelPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        mTextColor = ContextCompat.getColor(aContext, R.color.text_additional);
        mSelectedTextColor = ContextCompat.getColor(aContext, R.color.colorPrimary);
        mLinePaint.setColor(mSelectedTextColor);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(aContext);
        ViewConfiguration configuration = ViewConfiguration.get(aContext);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mItemHeight = (int) (mTextPaint.getTextSize() * 2);
    }

    /**
     * Called while scrolling, each time another item comes to the middle.
     */
    protected abstract void onItemCurrentScroll(int aPosition, Object aItem);

    /**
     * Called when a scroll by the user has stopped on an item.
     */
    protected abstract void onItemSelected(int aPosition, Object aItem);

    protected abstract String getFormattedValue(Object value);

    /**
     * aAdapter must not be null, since its picker link is written at once; the previous adapter
     * still links to this picker.
     */
    public void setAdapter(Adapter aAdapter)
    {
        mAdapter = aAdapter;
        aAdapter.mPicker = this;
        onDataChanged();
    }

    /**
     * Keeps the selected position, moved into the new range of items.
     */
    private void onDataChanged()
    {
        // Re-clamping moves the selection into the new range: selected 7 with 5 new items gives 4,
        // and an empty list gives 0.
        setSelectedItemPosition(mSelectedPosition);
        requestLayout();
    }

    /**
     * Puts the item in the middle at once; no listener is told.
     */
    public void setSelectedItemPosition(int aPosition)
    {
        // Stopping the Scroller and clearing both flags keeps computeScroll from snapping or
        // selecting afterwards for the old motion.
        mScroller.forceFinished(true);
        mFlinging = false;
        mSnapping = false;
        mSelectedPosition = clampPosition(aPosition);
        mLastScrollPosition = mSelectedPosition;
        // Position 3 with 120 px rows gives mScrollY 360.
        mScrollY = mSelectedPosition * mItemHeight;
        invalidate();
    }

    public int getCurrentItemPosition()
    {
        return mSelectedPosition;
    }

    public void setTypeface(Typeface aTypeface)
    {
        mTextPaint.setTypeface(aTypeface);
        // The measured width depends on the text, so a typeface change needs a new layout;
        // mItemHeight stays as set from the text size.
        requestLayout();
        invalidate();
    }

    private int clampPosition(int aPosition)
    {
        // With an empty adapter the upper bound is -1, so the result is 0.
        return Math.max(0, Math.min(mAdapter.getItemCount() - 1, aPosition));
    }

    private int getMaxScrollY()
    {
        // 10 items of 120 px give 1080, the offset that centres the last item; an empty adapter
        // gives 0.
        return Math.max(0, mAdapter.getItemCount() - 1) * mItemHeight;
    }

    private int getPositionAtMiddle()
    {
        // Nearest item by rounding: with 120 px rows, an offset of 179 gives 1 and 180 gives 2.
        return clampPosition(Math.round(mScrollY / (float) mItemHeight));
    }

    private float getMiddleY()
    {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        float maxTextWidth = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++)
            maxTextWidth = Math.max(maxTextWidth, mTextPaint.measureText(getFormattedValue(mAdapter.getItem(i))));
        // One row height is added as side room beyond the widest formatted item, plus horizontal
        // padding.
        int width = (int) Math.ceil(maxTextWidth) + mItemHeight + getPaddingLeft() + getPaddingRight();
        int height = VISIBLE_ITEMS * mItemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float middleY = getMiddleY();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // ascent is negative, so this moves the baseline down by half the glyph height and centres
        // the text on itemY.
        float textOffset = -(metrics.ascent + metrics.descent) / 2f;
        int middlePosition = getPositionAtMiddle();
        int shown = VISIBLE_ITEMS / 2 + 1;

        for (int i = middlePosition - shown; i <= middlePosition + shown; i++)
        {
            if (i < 0 || i >= mAdapter.getItemCount())
                continue;
            // Item 4 at mScrollY 420 with 120 px rows sits 60 px below the middle.
            float itemY = middleY + i * mItemHeight - mScrollY;
            float distance = Math.abs(itemY - middleY) / mItemHeight;
            mTextPaint.setColor(i == middlePosition ? mSelectedTextColor : mTextColor);
            // Alpha falls with distance: 255 in the middle, 170 at one row, 85 at two and 0 at
            // three.
            mTextPaint.setAlpha((int) (255 * Math.max(0f, 1f - distance / shown)));
            canvas.drawText(getFormattedValue(mAdapter.getItem(i)), centerX, itemY + textOffset, mTextPaint);
        }

        float half = mItemHeight / 2f;
        // Together with the next line, frames the middle slot, half a row above and half a row
        // below the middle.
        canvas.drawLine(getPaddingLeft(), middleY - half, getWidth() - getPaddingRight(), middleY - half, mLinePaint);
        canvas.drawLine(getPaddingLeft(), middleY + half, getWidth() - getPaddingRight(), middleY + half, mLinePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false for the down event means the rest of that gesture is not delivered here.
        if (!isEnabled() || mAdapter.getItemCount() == 0)
            return false;

        if (mVelocityTracker == null)
            mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the vertical drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A running fling or snap stops where the finger catches it, and clearing the
                // flags keeps computeScroll from finishing it.
                mScroller.forceFinished(true);
                mFlinging = false;
                mSnapping = false;
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop)
                    mDragging = true;
                if (mDragging)
                {
                    // A finger moving down lowers mScrollY and brings earlier items to the middle;
                    // the clamp holds between the first and the last item.
                    mScrollY = Math.max(0, Math.min(getMaxScrollY(), mScrollY - (int) (event.getY() - mLastY)));
                    mLastY = event.getY();
                    notifyCurrentScroll();
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (mDragging)
                {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity)
                    {
                        // Velocity is in pixels per second and capped at the system maximum; it is
                        // negated because mScrollY runs opposite to the finger.
                        mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, getMaxScrollY());
                        mFlinging = true;
                        invalidate();
                    }
                    else
                        snapTo(getPositionAtMiddle());
                }
                else
                {
                    // A tap on an item above or below the middle brings it to the middle.
                    snapTo(clampPosition(Math.round((mScrollY + event.getY() - getMiddleY()) / mItemHeight)));
                }
                releaseVelocityTracker();
                return true;

            case MotionEvent.ACTION_CANCEL:
                snapTo(getPositionAtMiddle());
                releaseVelocityTracker();
                return true;

            default:
                return true;
        }
    }

    private void releaseVelocityTracker()
    {
        if (mVelocityTracker != null)
        {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void snapTo(int aPosition)
    {
        // Covers the remaining distance in 250 ms: from 300 to item 3 with 120 px rows it moves 60
        // px.
        mScroller.startScroll(0, mScrollY, 0, aPosition * mItemHeight - mScrollY, SNAP_DURATION);
        mSnapping = true;
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            mScrollY = mScroller.getCurrY();
            notifyCurrentScroll();
            postInvalidateOnAnimation();
        }
        else if (mFlinging)
        {
            mFlinging = false;
            snapTo(getPositionAtMiddle());
        }
        else if (mSnapping)
        {
            mSnapping = false;
            mSelectedPosition = getPositionAtMiddle();
            mScrollY = mSelectedPosition * mItemHeight;
            // Runs after every snap, whether it followed a drag, fling, tap or cancel, even when
            // the item is the same as before.
            onItemSelected(mSelectedPosition, mAdapter.getItem(mSelectedPosition));
        }
    }

    private void notifyCurrentScroll()
    {
        // A slow drag within one row reports nothing; a report comes only when the middle position
        // changes.
        int position = getPositionAtMiddle();
        if (position != mLastScrollPosition)
        {
            mLastScrollPosition = position;
            onItemCurrentScroll(position, mAdapter.getItem(position));
        }
    }
}
