package com.mivolin.imcontrollers.gui.viewitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.mivolin.imcontrollers.R;

/**
 * Round button: its image (android:src or setImage) inside a ring. The ring shows whether the
 * output is on (circle active) and whether the button can be pressed (circle enabled, view
 * enabled).
 * Only a touch inside the circle of an enabled button with an enabled circle reaches the listener.
 */
public class RoundImageButton extends AppCompatImageView {

    public interface RoundImageButtonOnClickListener {
        void onClickAtRoundImageButton(RoundImageButton roundImageButton);
    }

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RoundImageButtonOnClickListener mListener;
    private boolean mCircleEnable = true;
    private boolean mCircleActive;

    public RoundImageButton(Context context) {
        this(context, null);
    }

    public RoundImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        setClickable(true);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mCircleEnable) {
                    mListener.onClickAtRoundImageButton(RoundImageButton.this);
                }
            }
        });
    }

    public void setRoundImageButtonOnClickListener(RoundImageButtonOnClickListener listener) {
        mListener = listener;
    }

    public void setImage(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setCircleEnable(boolean circleEnable) {
        mCircleEnable = circleEnable;
        invalidate();
    }

    public void setCircleActive(boolean circleActive) {
        mCircleActive = circleActive;
        invalidate();
    }

    /**
     * Unless its height is given exactly, the button is as high as it is wide, up to 120 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            int maxSize = (int) (120 * getResources().getDisplayMetrics().density);
            int height = Math.max(getMeasuredHeight(), Math.min(getMeasuredWidth(), maxSize));
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - getWidth() / 2f;
            float dy = event.getY() - getHeight() / 2f;
            float radius = getRadius();
            if (dx * dx + dy * dy > radius * radius) {
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The ring is drawn over the image: accent while the output is on, grey while off, half
     * transparent while the circle is disabled (auto mode), and the disabled colour while the view
     * is disabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int colorRes;
        if (!isEnabled()) {
            colorRes = R.color.colorDisable;
        } else if (mCircleActive) {
            colorRes = R.color.colorAccent;
        } else {
            colorRes = R.color.color_arc;
        }
        mRingPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        if (!mCircleEnable) {
            mRingPaint.setAlpha(0x80);
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                getRadius() - mRingPaint.getStrokeWidth() / 2, mRingPaint);
    }
}
