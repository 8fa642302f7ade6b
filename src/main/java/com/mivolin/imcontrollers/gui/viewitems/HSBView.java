/*
 * Paints an HSV colour wheel and turns touches into colours. onSizeChanged places the wheel in the
 * padded area and builds two shaders, a hue sweep and a white-to-clear radial fade. onDraw layers
 * them, darkens the result by brightness and marks the colour held in mHsv. A touch sets mHsv from
 * the angle and distance to the centre plus mBrightness, then reports the colour without alpha;
 * setColor sets mHsv from a given colour.
 */
package com.mivolin.imcontrollers.gui.viewitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: hue by angle, saturation by distance from the centre, drawn at the view's
 * brightness. A touch picks the colour under the finger and reports it to the listener.
 */
public class HSBView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(HSBView view, int color);
    }

    /**
     * Spread evenly over the sweep and starting and ending at red, so the wheel has no seam: red
     * at 0 degrees, yellow at 60, green at 120 and so on, clockwise from the right on screen.
     */
    private static final int[] HUES = {
            Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED
    };

    /**
     * Hue in degrees 0..360, saturation 0..1 and value 0..1, as Color uses them.
     */
    private final float[] mHsv = new float[3];
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnColorChangedListener mListener;
    /**
     * Brightness of the wheel and of a touched colour, 0..100.
     */
    private int mBrightness = 100;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public HSBView(Context context) {
        this(context, null);
    }

    public HSBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * @return the colour as 0xRRGGBB (no alpha), so black is 0
     */
    public int getColor() {
        return Color.HSVToColor(mHsv) & 0x00FFFFFF;
    }

    /**
     * @return the colour as opaque 0xFFRRGGBB
     */
    public int getColorHSV() {
        return Color.HSVToColor(mHsv);
    }

    public void setColor(int color) {
        // Alpha is forced to full before conversion; the value channel comes from the colour
        // itself, not from mBrightness.
        Color.colorToHSV(color | 0xFF000000, mHsv);
        invalidate();
    }

    /**
     * @param brightness brightness of the wheel, 0..100
     */
    public void setColor(int color, int brightness) {
        mBrightness = brightness;
        setColor(color);
    }

    /**
     * Square by default: as high as wide, unless the height is given exactly or is smaller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                // Example: 400 wide with a height of at most 300 gives 300; an exact height is
                // kept as given.
                height = Math.min(width, height);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = width;
                break;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCenterX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        mCenterY = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        // The radius is half the shorter padded side but never below 1, since RadialGradient
        // rejects a radius of 0.
        mRadius = Math.max(1, Math.min(w - getPaddingLeft() - getPaddingRight(),
                h - getPaddingTop() - getPaddingBottom()) / 2f);
        mHuePaint.setShader(new SweepGradient(mCenterX, mCenterY, HUES, null));
        mSaturationPaint.setShader(new RadialGradient(mCenterX, mCenterY, mRadius,
                Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mHuePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSaturationPaint);
        // The overlay's alpha is the missing brightness, after clamping it to 0..100: brightness
        // 60 gives round(255 * 40 / 100) = 102, and 100 gives 0, so no overlay is drawn.
        int dim = Math.round(255 * (100 - Math.max(0, Math.min(100, mBrightness))) / 100f);
        if (!isEnabled()) {
            // A disabled wheel is darkened to at least alpha 160.
            dim = Math.max(dim, 160);
        }
        if (dim > 0) {
            mDimPaint.setColor(Color.argb(dim, 0, 0, 0));
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mDimPaint);
        }

        double angle = Math.toRadians(mHsv[0]);
        float distance = mHsv[1] * mRadius;
        float x = mCenterX + (float) (Math.cos(angle) * distance);
        float y = mCenterY + (float) (Math.sin(angle) * distance);
        // Black marker on light colours and white on dark ones, so it stays visible.
        mMarkerPaint.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, mRadius / 12f, mMarkerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // falls through: the touched point is picked as on a move
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mCenterX;
                float dy = event.getY() - mCenterY;
                // atan2 on screen coordinates, where y points down, runs clockwise from the right,
                // matching the sweep: a touch straight below the centre gives 90 degrees, and one
                // straight above gives -90, wrapped to 270.
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                mHsv[0] = hue < 0 ? hue + 360 : hue;
                // Touches outside the circle are clamped to full saturation at the rim.
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / mRadius);
                mHsv[2] = mBrightness / 100f;
                invalidate();
                if (mListener != null) {
                    // The listener gets the colour without alpha, as from getColor.
                    mListener.onColorChanged(this, getColor());
                }
                return true;
            default:
                return false;
        }
    }
}
