/*
 * Lets swiping be switched off while pages can still be changed from code.
 */
package com.mivolin.imcontrollers.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only from code (the tabs) while paging by swipe is disabled.
 */
public class NonSwipingViewPager extends ViewPager {

    /**
     * True by default, so the pager swipes like a normal ViewPager until setPagingEnabled(false)
     * is called.
     */
    private boolean pagingEnabled = true;

    public NonSwipingViewPager(Context context) {
        super(context);
    }

    public NonSwipingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, super is never called, so the pager never starts a drag and child pages
        // get the touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the pager does not consume the event.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
