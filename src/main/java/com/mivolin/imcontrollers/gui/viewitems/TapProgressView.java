/*
 * Custom view that draws a stroked 275-degree arc around a filled inner circle, both centred in
 * the view, and can spin the arc by repeatedly shifting its start angle. The constructor reads
 * sizes and colours from the TapProgressView styleable, and onDraw renders from those fields plus
 * mStartAngle. startRotate sets the direction and delay, then posts the animate runnable. That
 * runnable advances the angle, invalidates and re-posts itself on the view's message queue until
 * stopRotate clears the flags.
 */
package com.mivolin.imcontrollers.gui.viewitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

public class TapProgressView extends View {

    private static final String TAG = "1m_" + "cTapProgressView";
    private static final String TAG_LOG = "cTapProgressView ";

    private Paint mPaintMovingCircle = new Paint();
    private float mMovingArcStroke;
    private float mMovingArcRadius;
    private int mMovingArcColor;

    private Paint mPaintInnerCircle = new Paint();
    private float mInnerCircleRadius;
    private int mInnerCircleColor;

    private static final int SWEEP_ANGLE = 275;
    private int mStartAngle = 0;
    private RectF oval = new RectF();


    private boolean mClockWise = true;
    private boolean mNeedRotate;
    private boolean mRotating;
    private long mRotationSpeed;

    public TapProgressView(Context context, AttributeSet attrs) {

        super(context, attrs);
        mPaintMovingCircle.setStyle(Paint.Style.STROKE);


        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TapProgressView, 0, 0);
        try {
            // Attributes are read by index within the styleable. When an attribute is absent,
            // getDimension returns its default unconverted, so 7, 50 and 15 are raw pixel values.
            mMovingArcStroke = a.getDimension(4, 7);
            mMovingArcRadius = a.getDimension(3, 50);
            mMovingArcColor = a.getColor(2, ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary));

            mInnerCircleRadius = a.getDimension(1, 15);
            mInnerCircleColor = a.getColor(0, ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary));
        } catch (Exception e) {
            // A failure while reading is only logged, and any field not yet assigned keeps its
            // zero default.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "TapProgressView() Exception = " + e);

        } finally {
            // recycle runs in finally, so the TypedArray is released even when reading throws.
            a.recycle();
        }



    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // This is integer division, so a width of 101 gives a centre of 50.
        float x = getWidth() / 2;
        float y = getHeight() / 2;

        //draw moving circle
        mPaintMovingCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintMovingCircle.setColor(mMovingArcColor);
        mPaintMovingCircle.setStrokeWidth(mMovingArcStroke);

        RectF oval = this.oval;
        // The arc's bounding box is the radius shrunk by twice the stroke on every side. With
        // radius 50 and stroke 7, the arc is drawn at radius 36 around the centre.
        oval.set(x - mMovingArcRadius + mMovingArcStroke * 2, y - mMovingArcRadius + mMovingArcStroke * 2,
                x + mMovingArcRadius - mMovingArcStroke * 2, y + mMovingArcRadius - mMovingArcStroke * 2);
        // With useCenter false, only the open arc is drawn, leaving an 85-degree gap that makes
        // the rotation visible.
        canvas.drawArc(oval, (float) mStartAngle, (float) SWEEP_ANGLE, false, mPaintMovingCircle);



        //draw inner circle
        mPaintInnerCircle.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintInnerCircle.setColor(mInnerCircleColor);
        mPaintInnerCircle.setStyle(Paint.Style.FILL);

        canvas.drawCircle(x, y, mInnerCircleRadius, mPaintInnerCircle);

    }


    private Runnable animate = new Runnable() {
        @Override
        public void run() {
            // stopRotate only clears this flag. A run that is already posted ends here without
            // redrawing or re-posting, which ends the chain.
            if (!mNeedRotate) {
                return;
            }

            if (mClockWise) {
                // Clockwise steps of 10 go 0, 10, …, 360, 370, then reset to 1. Counter-clockwise
                // steps go 0, -10, then reset to 360. drawArc takes any angle in degrees, so these
                // overshoots still draw.
                if (mStartAngle <= 360) {
                    mStartAngle += 10;
                } else {
                    mStartAngle = 1;
                }
            } else {
                if (mStartAngle >= 0) {
                    mStartAngle -= 10;
                } else {
                    mStartAngle = 360;
                }
            }

            invalidate();
            // mRotationSpeed is the delay in milliseconds between frames, so larger values rotate
            // more slowly.
            postDelayed(this, mRotationSpeed);
        }
    };


    /**
     * Sets the direction and frame delay, then starts the animate chain; mRotating is what
     * isRotating reports.
     */
    public void startRotate(boolean clockWise, long rotateSpeed) {
        mNeedRotate = true;
        mClockWise = clockWise;
        mRotationSpeed = rotateSpeed;
        mRotating = true;
        post(animate);
    }

    public void stopRotate() {
        mNeedRotate = false;
        mRotating = false;
    }

    public boolean isRotating() {
        return mRotating;
    }
}
