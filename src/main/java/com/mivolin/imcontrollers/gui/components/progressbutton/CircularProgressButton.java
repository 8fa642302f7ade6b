/*
 * Draws a button that morphs between a full-size rounded shape and a centred circle, driven by one
 * fraction, mMorph, which a ValueAnimator moves between 0 and 1. showProgress and showIdle start
 * that animator. Each frame stores the value and invalidates, and onDraw derives the shape size,
 * the blended fill colour and the icon bounds from it. Only a morph to 1 that is not cancelled can
 * start the endless spin animator, which feeds the angle of the arc drawn on top, and notify the
 * listener. Detaching cancels both animators.
 */
package com.mivolin.imcontrollers.gui.components.progressbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

/**
 * Button with an idle state (a rounded shape in the colour of the colour list for the current
 * view state, with the icon in its middle) and a progress state (a circle in the progress colour
 * with a spinning arc). showProgress() and showIdle() morph between the two; when the morph into
 * progress has run to its end, the listener is told.
 */
public class CircularProgressButton extends Button {

    /**
     * Time in milliseconds for a full morph from 0 to 1; shorter morphs get a proportional share.
     */
    private static final long MORPH_DURATION = 500;
    private static final long SPIN_DURATION = 1000;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();
    /**
     * Outline width in pixels, 2 dp; the shape is inset by half of it and the arc by three times
     * it.
     */
    private final float mStrokeWidth;

    private OnAnimationEndListener mListener;
    private ColorStateList mColorList = ColorStateList.valueOf(Color.GRAY);
    private int mColorProgress = Color.DKGRAY;
    private Drawable mIcon;
    private boolean mIndeterminateProgressMode;

    /**
     * 0 in the idle state, 1 in the progress state.
     */
    private float mMorph;
    private float mArcStartAngle;
    private ValueAnimator mMorphAnimator;
    private ValueAnimator mSpinAnimator;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removes the platform button background, since onDraw paints the whole shape itself.
        setBackground(null);
        mStrokeWidth = 2 * getResources().getDisplayMetrics().density;
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        // The outline is invisible until setStrokeColor gives it a colour.
        mStrokePaint.setColor(Color.TRANSPARENT);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * mStrokeWidth);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(Color.WHITE);
    }

    public void setListener(OnAnimationEndListener listener) {
        mListener = listener;
    }

    public void setIndeterminateProgressMode(boolean indeterminateProgressMode) {
        mIndeterminateProgressMode = indeterminateProgressMode;
    }

    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidate();
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        invalidate();
    }

    public void setColorProgress(int colorProgress) {
        mColorProgress = colorProgress;
        invalidate();
    }

    public void setColorList(ColorStateList colorList) {
        mColorList = colorList;
        invalidate();
    }

    public void showProgress() {
        morphTo(1f);
    }

    public void showIdle() {
        // Stopping the spin first removes the arc at once, because onDraw draws it only while
        // mSpinAnimator is set.
        stopSpin();
        morphTo(0f);
    }

    private void morphTo(final float target) {
        // Cancelling the running morph marks it cancelled, so its end callback neither starts the
        // spin nor notifies the listener; the new morph then starts from wherever mMorph was left.
        if (mMorphAnimator != null) {
            mMorphAnimator.cancel();
        }
        mMorphAnimator = ValueAnimator.ofFloat(mMorph, target);
        // Duration scales with the distance still to cover: from 0.4 to 1 it is 500 * 0.6 = 300
        // ms. When mMorph already equals the target the duration is 0, and a morph to 1 still ends
        // normally, restarting the spin and telling the listener again.
        mMorphAnimator.setDuration((long) (MORPH_DURATION * Math.abs(target - mMorph)));
        mMorphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMorph = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mMorphAnimator.addListener(new AnimatorListenerAdapter() {
            // Per-animator flag: Android calls onAnimationEnd after onAnimationCancel, and this
            // flag keeps a cancelled morph from acting as finished.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A morph back to idle never starts the spin or notifies the listener.
                if (mCanceled || target < 1f) {
                    return;
                }
                // The spin depends on indeterminate mode as it is when the morph ends, not when it
                // started.
                if (mIndeterminateProgressMode) {
                    startSpin();
                }
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        mMorphAnimator.start();
    }

    private void startSpin() {
        // Any earlier spin is cancelled so two animators never write the arc angle at once.
        stopSpin();
        mSpinAnimator = ValueAnimator.ofFloat(0f, 360f);
        mSpinAnimator.setDuration(SPIN_DURATION);
        // Repeats without end and with a linear interpolator, so the arc turns at a steady 360
        // degrees per second until stopSpin.
        mSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSpinAnimator.setInterpolator(new LinearInterpolator());
        mSpinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mArcStartAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSpinAnimator.start();
    }

    private void stopSpin() {
        if (mSpinAnimator != null) {
            // Clearing the field also tells onDraw to stop drawing the arc.
            mSpinAnimator.cancel();
            mSpinAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSpin();
        // Cancelling stops frame callbacks on a detached view; the morph's cancel flag keeps its
        // end callback from starting a new spin.
        if (mMorphAnimator != null) {
            mMorphAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The idle fill colour depends on the drawable state, such as pressed or disabled, so a
        // state change needs a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float diameter = Math.min(width, height);
        // Each side is interpolated from the view size toward the diameter: in a 300 x 100 view at
        // mMorph 0.5 the shape is 200 x 100, and at 1 it is a 100 x 100 square.
        float shapeWidth = width + (diameter - width) * mMorph;
        float shapeHeight = height + (diameter - height) * mMorph;
        // Insetting by half the stroke width keeps the whole outline inside the view.
        float half = mStrokeWidth / 2;
        mRect.set((width - shapeWidth) / 2 + half, (height - shapeHeight) / 2 + half,
                (width + shapeWidth) / 2 - half, (height + shapeHeight) / 2 - half);
        // Using half the shorter side as the corner radius gives a pill in the idle state and a
        // full circle at mMorph 1.
        float corner = Math.min(mRect.width(), mRect.height()) / 2;

        int idleColor = mColorList.getColorForState(getDrawableState(), mColorList.getDefaultColor());
        // The fill blends channel by channel from the state colour at 0 to the progress colour at
        // 1.
        mFillPaint.setColor((Integer) mArgbEvaluator.evaluate(mMorph, idleColor, mColorProgress));
        canvas.drawRoundRect(mRect, corner, corner, mFillPaint);
        canvas.drawRoundRect(mRect, corner, corner, mStrokePaint);

        if (mIcon != null) {
            // The icon is a square no larger than its own smaller side or 60% of the diameter. A
            // drawable without intrinsic size reports -1, which makes size negative and falls back
            // to 60% of the diameter.
            int size = (int) Math.min(Math.min(mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight()), diameter * 0.6f);
            if (size <= 0) {
                size = (int) (diameter * 0.6f);
            }
            int left = (int) (width - size) / 2;
            int top = (int) (height - size) / 2;
            mIcon.setBounds(left, top, left + size, top + size);
            mIcon.draw(canvas);
        }

        // A quarter-circle arc inside the diameter circle, inset by three stroke widths and
        // starting at the animated angle.
        if (mSpinAnimator != null) {
            float inset = 3 * mStrokeWidth;
            mRect.set((width - diameter) / 2 + inset, (height - diameter) / 2 + inset,
                    (width + diameter) / 2 - inset, (height + diameter) / 2 - inset);
            canvas.drawArc(mRect, mArcStartAngle, 90, false, mArcPaint);
        }
    }
}
