/*
 * Draws a round slider: a ring split by a highlighted comfort sector into two colored arcs, a tick
 * for the chosen setpoint, a tick for the current main reading, an inner circle that works as a
 * button, and up to three text readings inside the circle. onMeasure computes the center, radius
 * and rectangles that onDraw and the touch hit tests both rely on, so nothing lines up until a
 * measure pass has run. updateOnTouch sends each touch either to the sector or to the circle. A
 * drag in the sector turns the touch angle into a scale value and passes it through updateProgress
 * to the listener. The circle reports taps directly, and it reports long presses through a waiter
 * thread whose callback is posted to the main thread.
 */
package com.mivolin.imcontrollers.gui.viewitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

/**
 * Custom View. Its paints are built in init and rebuilt by the setters that change enabled state,
 * parameter types or arc colors, because each paint's color depends on those flags.
 */
public class RoundSliderWithButton extends View {
    private static final String TAG = "1m_cRoundSliderWithButton";
    private static final String TAG_LOG = "cRoundSliderWithButton ";

    /**
     * Returned by convertAngleToProgress when an angle maps outside [mMin, mMax]. updateProgress
     * treats it as "no update" and returns at once.
     */
    public static int INVALID_VALUE = -1;
    /**
     * Canvas angles start at 3 o'clock and grow clockwise. Adding -90 puts scale angle 0 at 12
     * o'clock, so the scale starts and ends at the top of the ring.
     */
    private static final int ANGLE_OFFSET = -90;
    /**
     * Bound to the main looper so that postOnUiThread can move the long-press callback from the
     * waiter thread onto the UI thread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    /**
     * Shown when a value is unavailable or the view is disabled. The draw methods compare against
     * this exact string and draw nothing for the main, secondary and third values when they get
     * it.
     */
    private static final String UNKNOWN_VALUE = AppCore.getContext().getString(R.string.sensor_absent_value);
    /**
     * Minimum sizes in dp for the comfort label and the additional texts. init multiplies them by
     * density, and the shrink loops stop at these limits.
     */
    private static final float MIN_TEXT_SIZE_COMFORT_LABEL = 15;
    private static final float MIN_TEXT_SIZE_ADDITIONAL_TEXT = 12;

    private static final String MEA_HUMIDITY = ModeSensorHelper.MEA_HUMIDITY;
    /**
     * Empty suffix for dust in AQI mode, so decorValueForDust(val, true) yields the value followed
     * by a single space.
     */
    private static final String MEA_DUST_AQI = "";
    private static final String MEA_PRESSURE = ModeSensorHelper.MEA_PRESSURE_SHORT;
    private static final String MEA_LUMINOSITY = ModeSensorHelper.MEA_LUMINOSITY;
    private static final String MEA_CO2 = ModeSensorHelper.MEA_CO2;
    private static final String MEA_DUST = ModeSensorHelper.MEA_DUST;

    /**
     * Type codes assigned to the main, secondary and third slots through setTypesOfParams. Each
     * code selects the converter, the unit suffix and the clamp range used for its slot.
     */
    public static final int PARAM_TYPE_TEMPERATURE = 0;
    public static final int PARAM_TYPE_HUMIDITY = 1;
    public static final int PARAM_TYPE_PRESSURE = 2;
    public static final int PARAM_TYPE_LUMINOSITY = 3;
    public static final int PARAM_TYPE_CO2 = 4;
    public static final int PARAM_TYPE_DUST = 5;

    public static final int PARAM_TYPE_ABSENT = -1;

    /**
     * Clamp bounds per parameter type, in the integer units the view stores. checkRange_* uses
     * them for the displayed readings, and updateProgress uses the upper bounds to cap a dragged
     * value.
     */
    public static final int MAX_TEMPERATURE = 9999;
    public static final int MIN_TEMPERATURE = -2732;

    public static final int MAX_HUMIDITY = 1000;
    public static final int MIN_HUMIDITY = 0;

    public static final int MAX_PRESSURE = 999999;
    public static final int MIN_PRESSURE = 0;

    public static final int MAX_LUMINOSITY = 65000;
    public static final int MIN_LUMINOSITY = 0;

    public static final int MAX_CO2 = 65000;
    public static final int MIN_CO2 = 0;

    public static final int MAX_DUST = 65000;
    public static final int MIN_DUST = 0;

    /**
     * Time in milliseconds the inner circle must stay pressed before the waiter thread reports a
     * long touch.
     */
    private static final int TOUCH_TIMEOUT_LONG_CLICK = 700;

    private int colorPrimary;
    private int colorPrimaryLight;
    private int colorAccent;
    private int colorAccentLight;
    private int colorAccentDark;
    private int colorDisable;
    private int colorTextMainLight;
    private int colorTextAddLight;
    private int colorTransparent;
    private float mDensity;
    private float mMinTextSizeComfortLevel;
    private float mMinTextSizeAdditionalText;
    private Paint mArcPaintRight;
    private Paint mArcPaintLeft;
    private Paint mProgressPaint;
    private Paint mCirclePaint;
    private Paint mTextPaintCurMainValue;
    private Paint mTextPaintCurSecondaryValue;
    private Paint mTextPaintCurThirdValue;
    private Paint mLineMainParamCurValue;
    private Paint mTextPaintChangingValue;
    private Paint mTextComfort;
    private Paint mComfortLine;
    private int mColorDisable;
    private int mCircleColorEnable;
    private int mCircleColorEnablePressed;
    private int mCircleColorActive;
    private int mCircleColorActivePressed;

    private Bitmap bitmapSecondaryParamIco;
    private Bitmap bitmapThirdParamIco;
    private Paint paintSecondaryParamIco;
    private Paint paintThirdParamIco;

    /**
     * mPoints is the setpoint that places the sector and the comfort tick, and it is kept inside
     * [mMin, mMax]. mPointsForTextView is the value printed as text, which keeps an out-of-range
     * number given to setPoints even after mPoints has been clamped.
     */
    private int mPoints = -2732;
    private int mPointsForTextView = -2732;
    /**
     * The comfort sector spans from mPoints - mNegativeDeviation to mPoints + mPositiveDeviation,
     * in scale units.
     */
    private int mPositiveDeviation = 10;
    private int mNegativeDeviation = 10;

    /**
     * The range mapped onto the full 360 degrees of the ring. With the defaults the span is 12731
     * units, which is about 35.36 units per degree.
     */
    private int mMin = -2732;
    private int mMax = 9999;
    private int mStep = 10;

    /**
     * Placeholder widths. init replaces both with a size derived from the screen, and layout
     * attributes may then override that.
     */
    private int mProgressWidth = 24;
    private int mArcWidth = 24;
    private int mArcColor;
    private int mProgressColor;

    private boolean mClockwise = true;
    private boolean mEnabled = true;

    // Used for thumb pressed mode
    private boolean mProgressTouched; // true if user is using slider, false otherwise
    /**
     * Set on ACTION_DOWN when the touch lands in the sector. During MOVE it can only turn on, so a
     * drag that leaves the sector stays a sector drag. handleComfortSectorTouch clears it on UP.
     */
    private boolean mTouchingComfortSector; // true if user is touching slider, false otherwise
    private boolean mInverseLeftRightArcColors;
    /**
     * Wrap detection state for updateProgress. mUpdateTimes counts the calls made to it.
     * mPreviousProgress and mCurrentProgress hold the last two values. isMax and isMin latch once
     * a drag crosses the 12 o'clock seam, which pins the setpoint at an end.
     */
    private int mUpdateTimes = 0;
    private float mPreviousProgress = -1;
    private float mCurrentProgress = 0;
    private boolean isMax = false;
    private boolean isMin = false;

    // angle
    private int mTranslateX;
    private int mTranslateY;
    private int mArcRadius = 0;

    /**
     * mArcRect holds the ring's stroke centerline and mCircleRect holds the inner button. The two
     * out-arc rectangles are sized by onMeasure.
     */
    private RectF mOutArc1Rect = new RectF();
    private RectF mOutArc2Rect = new RectF();
    private RectF mArcRect = new RectF();
    private RectF mCircleRect = new RectF();

    // text size and color
    private float mTextSizeMain = 200;
    private float mTextSizeAdditional = 50;
    private int mTextColor;
    private Rect mTextRectConstantValue = new Rect();
    private Rect mTextRectChangingValue = new Rect();
    private Rect mTextRectComfort = new Rect();
    private Rect mTextRectSecondaryValue = new Rect();
    private Rect mTextRectThirdValue = new Rect();

    private OnRoundSliderWithButtonChangeListener mOnRoundSliderWithButtonChangeListener;

    private boolean mProgressEnable = true;
    private boolean mCircleEnable;
    private boolean mCircleActive;

    private int mMainValue = 0;
    private int mSecondaryValue = 0;
    private int mThirdValue = 0;
    private String mCountdownTimerValue = "";

    private int mTypeMainParam;
    private int mTypeSecondaryParam;
    private int mTypeThirdParam;

    private boolean mCountdownTimerVisible; // флаг, чтобы отличить что показывать - значение комфорта или иное, например таймер отчета

    private String mTemperatureUnit = ModeSensorHelper.MEA_TEMPERATURE;

    private boolean mSecondaryParamVisible = true;
    private boolean mThirdParamVisible = true;


    public RoundSliderWithButton(Context context) {
        super(context);
        init(context, null);
    }

    public RoundSliderWithButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Order matters here. Colors and density come first, then screen-based stroke widths, then
     * layout attributes that may override them. mPoints is clamped to the range after that, and
     * the paints are built last from the final values.
     */
    private void init(Context context, AttributeSet attrs){

        mProgressTouched = false;
        mTouchingComfortSector = false;
        mInnerCircleTouched = false;

        mDensity = this.getResources().getDisplayMetrics().density;

        colorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);
        colorPrimaryLight = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        colorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        colorAccentLight = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentLight);
        colorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        colorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        colorTextMainLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light);
        colorTextAddLight = ContextCompat.getColor(AppCore.getContext(), R.color.text_additional);
        colorTransparent = ContextCompat.getColor(AppCore.getContext(), R.color.colorTransparent);

        mMinTextSizeComfortLevel = MIN_TEXT_SIZE_COMFORT_LABEL * mDensity;
        mMinTextSizeAdditionalText = MIN_TEXT_SIZE_ADDITIONAL_TEXT * mDensity;
        mInverseLeftRightArcColors = false;
        mTypeMainParam = PARAM_TYPE_TEMPERATURE;
        mTypeSecondaryParam = PARAM_TYPE_HUMIDITY;
        mTypeThirdParam = PARAM_TYPE_PRESSURE;


        mArcColor = ContextCompat.getColor(context, R.color.color_arc);
        mProgressColor = ContextCompat.getColor(context, R.color.color_progress);

        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        // The stroke width is a share of the shorter screen side: 15% in portrait and 5% in
        // landscape. For example, on a 1080x2340 portrait screen the width is 0.15 * 1080 = 162 px
        // for both the progress arc and the ring.
        int btnSurface = Math.min(widthPixels, heightPixels);
        double persent = widthPixels < heightPixels ? 0.15 : 0.05;
        mProgressWidth = (int)(persent * btnSurface);
        mArcWidth = mProgressWidth;

        // Converts the dp defaults into pixels. At density 2.75, 200 becomes 550 px and 50 becomes
        // 137 px after truncation.
        mTextSizeMain = (int)(mTextSizeMain * mDensity);
        mTextSizeAdditional = (int)(mTextSizeAdditional * mDensity);

        mColorDisable = ContextCompat.getColor(context, R.color.colorDisableDark);
        mCircleColorEnable = ContextCompat.getColor(context, R.color.colorPrimary);
        mCircleColorEnablePressed = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        mCircleColorActive = ContextCompat.getColor(context, R.color.colorAccent);
        mCircleColorActivePressed = ContextCompat.getColor(context, R.color.colorAccentDark);

        // The attribute array is read and then recycled right away. All the values it provides
        // have already been copied into fields by that point.
        if (attrs != null) {
            TypedArray a = initFromAttr(context, attrs);
            a.recycle();
        }

        // Keeps the setpoint inside the range chosen by the attributes. For example, mPoints =
        // 12000 with mMax = 9999 gives 9999. mPointsForTextView is left as read.
        mPoints = mPoints > mMax ? mMax : mPoints;
        mPoints = mPoints < mMin ? mMin : mPoints;

        initAllViews();
    }

    /**
     * Reads the attributes by their index in the styleable array. Each default is the field's
     * current value, so a missing attribute keeps what init set. The caller must recycle the
     * returned array.
     */
    private TypedArray initFromAttr(Context context, AttributeSet attrs){
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundSliderWithButton, 0, 0);
        mProgressEnable = a.getBoolean(21, mProgressEnable);
        mPoints = a.getInteger(18, mPoints);
        mPointsForTextView = mPoints;
        mPositiveDeviation = a.getInteger(19, mPositiveDeviation);
        mNegativeDeviation = a.getInteger(17, mNegativeDeviation);
        mMin = a.getInteger(16, mMin);
        mMax = a.getInteger(15, mMax);
        mStep = a.getInteger(24, mStep);
        mProgressWidth = (int)a.getDimension(22, mProgressWidth);

        mProgressColor = a.getColor(20, mProgressColor);

        mArcWidth = (int)a.getDimension(1, mArcWidth);
        mArcColor = a.getColor(0, mArcColor);
        mTextSizeMain = (int)a.getDimension(28, mTextSizeMain);
        mTextSizeAdditional = (int)a.getDimension(27, mTextSizeAdditional);
        mTextColor = a.getColor(26, mTextColor);
        mClockwise = a.getBoolean(7, mClockwise);
        mEnabled = a.getBoolean(10, mEnabled);
        mCircleEnable = a.getBoolean(6, mCircleEnable);

        mCircleColorEnable = a.getColor(4, mCircleColorEnable);
        mCircleColorEnablePressed = a.getColor(4, mCircleColorEnablePressed);
        mColorDisable = a.getColor(8, mColorDisable);
        mCircleColorActive = a.getColor(2, mCircleColorActive);
        mCircleColorActivePressed = a.getColor(3, mCircleColorActivePressed);

        mMainValue = a.getInt(9, mMainValue);
        mSecondaryValue =  a.getInt(23, mSecondaryValue);
        mThirdValue =  a.getInt(29, mThirdValue);

        String temperatureUnit = a.getString(25);
        // Falls back to the ModeSensorHelper unit when the layout gives no temperature unit, so
        // decorValueForTemperature never appends null.
        mTemperatureUnit = temperatureUnit == null ? ModeSensorHelper.MEA_TEMPERATURE : a.getString(25);

        mInverseLeftRightArcColors = a.getBoolean(13, mInverseLeftRightArcColors);

        return a;
    }

    /**
     * Creates every text and line paint from mEnabled and mProgressEnable. Transparent colors hide
     * the comfort texts when the progress ring is disabled. setEnabled and setTypesOfParams call
     * this again to apply new state.
     */
    private void initAllViews(){
        initCirclePaint();
        initProgressPaint();
        initOutArcs();

        // === Text Comfort =============
        mTextComfort = new Paint();
        mTextComfort.setColor(mEnabled && mProgressEnable ? colorPrimary : colorTransparent);
        mTextComfort.setAntiAlias(true);
        mTextComfort.setStyle(Paint.Style.FILL);
        mTextComfort.setTextSize(getTextSizeComfortLabel());
        mTextComfort.setTypeface(FontHelper.getFont(AppCore.getContext()));
        // === Text changing value =============
        Paint pfTemp = new Paint();
        pfTemp.setColor(mEnabled && mProgressEnable ? colorDisable : colorTransparent);
        pfTemp.setAntiAlias(true);
        pfTemp.setStyle(Paint.Style.FILL);
        pfTemp.setTextSize(40);
        pfTemp.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mTextPaintChangingValue = new Paint();
        mTextPaintChangingValue.setColor(mEnabled && mProgressEnable ? colorPrimary : colorTransparent);
        mTextPaintChangingValue.setAntiAlias(true);
        mTextPaintChangingValue.setStyle(Paint.Style.FILL);
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        mTextPaintChangingValue.setTypeface(FontHelper.getFont(AppCore.getContext()));
        // === Text constant value =============
        mTextPaintCurMainValue = new Paint();
        if (mEnabled) {
            mTextPaintCurMainValue.setColor(mProgressEnable ? colorAccentDark : colorTextMainLight);
        } else {
            mTextPaintCurMainValue.setColor(colorDisable);
        }
        mTextPaintCurMainValue.setAntiAlias(true);
        mTextPaintCurMainValue.setStyle(Paint.Style.FILL);
        mTextPaintCurMainValue.setTextSize(mTextSizeMain);
        mTextPaintCurMainValue.setTypeface(FontHelper.getFont(AppCore.getContext()));
        // === Text current value of secondary param =============
        if (mSecondaryParamVisible) {
            mTextPaintCurSecondaryValue = new Paint();
            if (mEnabled) {
                mTextPaintCurSecondaryValue.setColor(mProgressEnable ? colorAccent : colorTextAddLight);
            } else {
                mTextPaintCurSecondaryValue.setColor(colorDisable);
            }
            mTextPaintCurSecondaryValue.setAntiAlias(true);
            mTextPaintCurSecondaryValue.setStyle(Paint.Style.FILL);
            mTextPaintCurSecondaryValue.setTextSize(mTextSizeAdditional);
            mTextPaintCurSecondaryValue.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
        // === Text current value of third param =============
        if (mThirdParamVisible) {
            mTextPaintCurThirdValue = new Paint();
            if (mEnabled) {
                mTextPaintCurThirdValue.setColor(mProgressEnable ? colorAccent : colorTextAddLight);
            } else {
                mTextPaintCurThirdValue.setColor(colorDisable);
            }
            mTextPaintCurThirdValue.setAntiAlias(true);
            mTextPaintCurThirdValue.setStyle(Paint.Style.FILL);
            mTextPaintCurThirdValue.setTextSize(mTextSizeAdditional);
            mTextPaintCurThirdValue.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
        // === Line main param current value =============
        mLineMainParamCurValue = new Paint();
        mLineMainParamCurValue.setColor(mEnabled && mProgressEnable ? colorAccentDark : colorDisable);
        mLineMainParamCurValue.setAntiAlias(true);
        mLineMainParamCurValue.setStyle(Paint.Style.STROKE);
        mLineMainParamCurValue.setStrokeWidth(5);
        // === Line comfort level =============
        Paint pfTemp3 = new Paint();
        pfTemp3.setColor(colorDisable);
        pfTemp3.setAntiAlias(true);
        pfTemp3.setStyle(Paint.Style.STROKE);
        pfTemp3.setStrokeWidth(3);
        // === Comfort line =============
        mComfortLine = new Paint();
        mComfortLine.setColor( mEnabled ? colorTextMainLight : colorDisable);
        mComfortLine.setAntiAlias(true);
        mComfortLine.setStyle(Paint.Style.STROKE);
        mComfortLine.setStrokeWidth(5);
    }

    private void initOutArcs(){
        Paint pfTemp1 = new Paint();
        pfTemp1.setColor( mEnabled ? colorPrimaryLight : colorDisable);
        pfTemp1.setAntiAlias(true);
        pfTemp1.setStyle(Paint.Style.STROKE);
        pfTemp1.setStrokeWidth(1.0f * mDensity);

        Paint pfTemp2 = new Paint();
        pfTemp2.setColor(colorDisable);
        pfTemp2.setAntiAlias(true);
        pfTemp2.setStyle(Paint.Style.STROKE);
        pfTemp2.setStrokeWidth(1.0f * mDensity);
    }

    /**
     * A filled disc when the circle button is enabled, and an outline otherwise. The outline
     * stroke is 2% of the shorter screen side, for example 21 px on a 1080 px wide screen.
     */
    private void initCirclePaint() {
        mCirclePaint = new Paint();
        setUnpressedColorForInnerCircle();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(mCircleEnable ? Paint.Style.FILL : Paint.Style.STROKE);

        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
        int btnSurface = Math.min(widthPixels, heightPixels);

        if (!mCircleEnable) {
            mCirclePaint.setStrokeWidth((int)(btnSurface * 0.02));
        }
    }

    /**
     * The right paint colors the arc before the sector, from 12 o'clock to the sector start. The
     * left paint colors the arc after the sector. mInverseLeftRightArcColors swaps their two
     * colors, and a disabled state makes both grey.
     */
    private void initProgressPaint() {
        mArcPaintRight = new Paint();
        if (mEnabled) {
            mArcPaintRight.setColor(mProgressEnable ? (mInverseLeftRightArcColors ? mArcColor : colorAccentLight) : colorDisable);
        } else {
            mArcPaintRight.setColor(colorDisable);
        }
        mArcPaintRight.setStrokeJoin(Paint.Join.ROUND);
        mArcPaintRight.setAntiAlias(true);
        mArcPaintRight.setStyle(Paint.Style.STROKE);
        mArcPaintRight.setStrokeWidth(mArcWidth);

        mArcPaintLeft = new Paint();
        if (mEnabled) {
            mArcPaintLeft.setColor( mProgressEnable ? (mInverseLeftRightArcColors ? colorAccentLight : mArcColor) : colorDisable);
        } else {
            mArcPaintLeft.setColor(colorDisable);
        }
        mArcPaintLeft.setStrokeJoin(Paint.Join.ROUND);
        mArcPaintLeft.setAntiAlias(true);
        mArcPaintLeft.setStyle(Paint.Style.STROKE);
        mArcPaintLeft.setStrokeWidth(mArcWidth);

        mProgressPaint = new Paint();
        if (mEnabled) {
            mProgressPaint.setColor(mProgressEnable ? mProgressColor : colorDisable);
        } else {
            mProgressPaint.setColor(colorDisable);
        }
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mProgressWidth);

    }

    /**
     * Makes the view square when a dimension is wrap_content: the wrapped width takes its size
     * from the height spec, and a wrapped height copies the width. It then derives every shape
     * used by drawing and hit tests from the shorter side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        ViewGroup.LayoutParams params = this.getLayoutParams();

        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {

            width = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        } else {

            width =  getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        }

        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            height = width;
        } else {

            height =  getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }

        int min = Math.min(width, height);

        // The specs are copied across before super.onMeasure, so the dimensions the view reports
        // match the square used for the geometry below.
        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {

            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {

                widthMeasureSpec = heightMeasureSpec;
            }
        } else {

            heightMeasureSpec = widthMeasureSpec;
        }

        mTranslateX = (int)((float)width * 0.5f);
        mTranslateY = (int)((float)height * 0.5f);

        // The arc stroke is centered on the diameter, so half of it sticks out on each side.
        // Subtracting the full arc width keeps the stroke inside. Example: an 800x800 view with no
        // padding and arcWidth 162 gives diameter 638, radius 319, and left = top = 400 - 319 =
        // 81.
        int arcDiameter = min - getPaddingLeft() - mArcWidth;

        mArcRadius = arcDiameter / 2;
        float top = height / 2 - (arcDiameter / 2);
        float left = width / 2 - (arcDiameter / 2);

        mArcRect.set(left, top, left + arcDiameter, top + arcDiameter);

        float disRet1 = 1.0f * mDensity;
        mOutArc1Rect.set(left - (mArcWidth / 2) - disRet1,
                top - (mArcWidth / 2) - disRet1,
                left + arcDiameter + (mArcWidth / 2) + disRet1,
                top + arcDiameter + (mArcWidth / 2) + disRet1);

        float disRet2 = 0;
        mOutArc2Rect.set(left - (mArcWidth/2) - disRet2,
                top - (mArcWidth/2) - disRet2,
                left + arcDiameter + (mArcWidth/2) + disRet2,
                top + arcDiameter + (mArcWidth/2) + disRet2);

        // The gap between the ring and the button is 8 times the density truncated to an int, so
        // density 2.75 gives 16 px. The circle is then inset by half the arc width plus that gap
        // on every side.
        int distToCircle = (int) mDensity * 8;
        mCircleRect.set(left + (mArcWidth/2) + distToCircle, top + (mArcWidth/2) + distToCircle,
                left + arcDiameter - (mArcWidth/2) - distToCircle, top + arcDiameter - (mArcWidth/2) - distToCircle);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Decodes the icon for the secondary slot, picked by parameter type and by the enabled and
     * progress state, and scales it to 12%. Types without their own icon get the transparent
     * drawable. If creating the bitmap throws, the icon is null and the draw step skips it.
     */
    private void initSecondaryParamIco() {
        Bitmap bitmapTempTpl;
        paintSecondaryParamIco = new Paint(Paint.ANTI_ALIAS_FLAG);

        switch (mTypeSecondaryParam) {
            case PARAM_TYPE_TEMPERATURE:
                bitmapTempTpl = BitmapFactory.decodeResource(
                        this.getResources(),
                        !mEnabled ? R.drawable.temperature_disable : mProgressEnable ? R.drawable.temperature_accent : R.drawable.temperature_color_add_text);
                break;
            case PARAM_TYPE_HUMIDITY:
                bitmapTempTpl = BitmapFactory.decodeResource(
                        this.getResources(),
                        !mEnabled ? R.drawable.drop_disable : mProgressEnable ? R.drawable.drop_accent : R.drawable.drop_color_add_text_light);
                break;
            default:
                bitmapTempTpl = BitmapFactory.decodeResource(this.getResources(), R.drawable.transparent);
        }

        Matrix matrix = new Matrix();
        float factor = 0.12f;
        matrix.postScale(factor, factor);

        try {
            bitmapSecondaryParamIco = Bitmap.createBitmap(bitmapTempTpl, 0, 0, bitmapTempTpl.getWidth(), bitmapTempTpl.getHeight(), matrix, true);
        } catch (Exception e) {
            bitmapSecondaryParamIco = null;
        }
    }

    /**
     * Same as the secondary icon, but for the third slot.
     */
    private void initThirdParamIco() {
        Bitmap bitmapTempTpl;
        paintThirdParamIco = new Paint(Paint.ANTI_ALIAS_FLAG);

        switch (mTypeThirdParam) {
            case PARAM_TYPE_TEMPERATURE:
                bitmapTempTpl = BitmapFactory.decodeResource(
                        this.getResources(),
                        !mEnabled ? R.drawable.temperature_disable : mProgressEnable ? R.drawable.temperature_accent : R.drawable.temperature_color_add_text);
                break;
            case PARAM_TYPE_HUMIDITY:
                bitmapTempTpl = BitmapFactory.decodeResource(
                        this.getResources(),
                        !mEnabled ? R.drawable.drop_disable : mProgressEnable ? R.drawable.drop_accent : R.drawable.drop_color_add_text_light);
                break;
            default:
                bitmapTempTpl = BitmapFactory.decodeResource(this.getResources(), R.drawable.transparent);
        }

        Matrix matrix = new Matrix();
        float factor = 0.12f;
        matrix.postScale(factor, factor);

        try {
            bitmapThirdParamIco = Bitmap.createBitmap(bitmapTempTpl, 0, 0, bitmapTempTpl.getWidth(), bitmapTempTpl.getHeight(), matrix, true);
        } catch (Exception e) {
            bitmapThirdParamIco = null;
        }
    }

    /**
     * Counterclockwise mode mirrors the whole canvas around the ring center. The angles below are
     * therefore always computed clockwise, and convertTouchEventPointToAngle mirrors touches the
     * same way.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!mClockwise) {
            canvas.scale(-1, 1, mArcRect.centerX(), mArcRect.centerY());
        }

        float progressAngle, progressStartAngle;
        // a1 is the sector start and a2 is the sector width, both in degrees from 12 o'clock.
        // Default range with mPoints 2200 and deviations of 10: a1 = (2200 - 10 + 2732) / 12731 *
        // 360, which is about 139.2, and a2 = 20 / 12731 * 360, which is about 0.57.
        float a1 = ((mPoints - mNegativeDeviation - mMin) / (float)(mMax - mMin)) * 360.0f;
        float a2 = ((mPositiveDeviation + mNegativeDeviation) / (float)(mMax - mMin)) * 360.0f;

        // A sector narrower than half a degree is widened to 0.5 so it stays visible. A start just
        // below 360 is pulled back so that the widened sector does not pass the top.
        progressAngle = a2 < 0.5f ? 0.5f : a2;
        if (a1 > 359.5f && a1 < 360f && progressAngle == 0.5f) {
            a1 = 359.5f;
        }
        progressStartAngle = ANGLE_OFFSET + a1;

        // The right arc runs from the top to the sector. It is widened by 1 degree on each end to
        // overlap its neighbours and leave no visible seam.
        canvas.drawArc(mArcRect, ANGLE_OFFSET - 1, a1 + 2, false, mArcPaintRight);
        float sd = progressStartAngle + progressAngle - 1;
        // The left arc starts 1 degree inside the sector end and runs back to the top. It is
        // skipped once that start reaches 269 degrees on the canvas, which is about the 12 o'clock
        // position, where nothing remains to draw.
        if (sd < 360 - 90 - 1) {
            canvas.drawArc(mArcRect, sd, 360 - (a1 + progressAngle) + 1, false, mArcPaintLeft);
        }
        

        float sweepAngel = progressAngle;
        float startAngle = a1;

        // Clips the sector to the visible turn [0, 360]. For example, a1 = -3 with a width of 5
        // becomes a start of 0 with a sweep of 2, so the sector does not wrap past the top.
        if (startAngle < 0) {
            sweepAngel = sweepAngel + startAngle;
            startAngle = 0;
        }
        if (startAngle + sweepAngel > 360) {
            sweepAngel = 360 - startAngle;
        }

        // While the finger holds the sector, it is drawn in the pressed circle color as touch
        // feedback.
        if (mEnabled) {
            mProgressPaint.setColor(mProgressEnable ? (mTouchingComfortSector ? mCircleColorEnablePressed : mProgressColor) : colorDisable);
        }else{
            mProgressPaint.setColor(colorDisable);
        }
        // draw comfort value
        canvas.drawArc(mArcRect, startAngle + ANGLE_OFFSET, sweepAngel, false, mProgressPaint);

        // draw circle in arc center
        canvas.drawArc(mCircleRect, 0, 360, false, mCirclePaint);

        // draw change comfort value
        drawComfortValue(canvas);

        //  draw primary value
        drawPrimaryValue(canvas);

        // draw Secondary param current value
        if (mSecondaryParamVisible) {
            drawSecondaryParamValue(canvas);
        }

        // draw Third param current value
        if (mThirdParamVisible) {
            drawThirdParamValue(canvas);
        }

        // draw comfort line
        drawComfortLine(canvas);

        // draw main value line
        drawMainValue(canvas);
    }

    //========= Draw change value ==========================
    private void drawComfortValue(Canvas canvas){
        String currentVal = "";

        if (mCountdownTimerVisible) {
            currentVal = getComfortTextValueAndSetTextSize_CountdownTimer();
        } else {
            // draw change value
            currentVal = getComfortTextValueAndSetTextSize_Comfort();
        }

        mTextPaintChangingValue.getTextBounds(currentVal, 0, currentVal.length(), mTextRectChangingValue);
        int xPos = (canvas.getWidth() / 2 - mTextRectChangingValue.width() / 2);
        int yPos;
        if (mProgressTouched) {
            yPos = mTranslateY - (int) (mCircleRect.height() / 4 - mTextRectChangingValue.height() / 2);
        } else {
            yPos = mTranslateY - (int)(mCircleRect.height() / 4);
        }
        canvas.drawText(currentVal, xPos, yPos, mTextPaintChangingValue);

        if (mDensity > 1.5) {
            mTextComfort.setTextSize(getTextSizeComfortLabel());
            String comfortLabel = getResources().getString(R.string.param_title_comfort_level);
            mTextComfort.getTextBounds(comfortLabel, 0, comfortLabel.length(), mTextRectComfort);
            int xPos1 = (canvas.getWidth() / 2 - mTextRectComfort.width() / 2);
            int yPos1;
            if (mProgressTouched) {
                // The label sits 4 dp above the value text. Its offset follows the value's
                // measured height so the two do not overlap when the value is enlarged.
                yPos1 = mTranslateY - (int)(mCircleRect.height() / 4) - mTextRectChangingValue.height()/2;
                yPos1 -= (int) (4 * mDensity);
            } else {
                yPos1 = mTranslateY - (int)(mCircleRect.height() / 4) - mTextRectChangingValue.height();
                yPos1 -= (int) (4 * mDensity);
            }
            canvas.drawText(comfortLabel, xPos1, yPos1, mTextComfort);
        }
    }

    /**
     * Shrinks the shared additional text size one pixel at a time until the template "00:00:00"
     * fits in 38% of the circle width, or the minimum size is reached. While dragging, it adds 12
     * dp on top for this text only.
     */
    private String getComfortTextValueAndSetTextSize_CountdownTimer() {
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        while (mTextPaintChangingValue.measureText("00:00:00") > mCircleRect.width() * 0.38 && mTextSizeAdditional > mMinTextSizeAdditionalText)
            mTextPaintChangingValue.setTextSize(--mTextSizeAdditional);
        if (mProgressTouched) {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional + (12 * mDensity));
        } else {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        }
        return mCountdownTimerValue;
    }

    /**
     * Sizes the text from the widest template value for the main type, not from the actual number,
     * so the font does not jump while the value changes during a drag. It then builds the real
     * string, which is the unknown marker when the view is disabled.
     */
    private String getComfortTextValueAndSetTextSize_Comfort(){
        String currentVal = "";
        switch (mTypeMainParam){
            case PARAM_TYPE_TEMPERATURE:
                currentVal = "+99.9";
                currentVal = decorValueForTemperature(currentVal);
                break;
            case PARAM_TYPE_HUMIDITY:
                currentVal = "199.0";
                currentVal = decorValueForHumidity(currentVal);
                break;
            case PARAM_TYPE_PRESSURE:
                currentVal = "999";
                currentVal = decorValueForPressure(currentVal);
                break;
            case PARAM_TYPE_LUMINOSITY:
                currentVal = "99999";
                currentVal = decorValueForLuminosity(currentVal);
                break;
            case PARAM_TYPE_CO2:
                currentVal = "99999";
                currentVal = decorValueForCO2(currentVal);
                break;
            case PARAM_TYPE_DUST:
                currentVal = "99999";
                currentVal = decorValueForDust(currentVal, true);
                break;
            default:
                currentVal = "99.9";
        }

        // This loop lowers mTextSizeAdditional itself. The secondary and third texts (at 0.8 of
        // it) and the comfort label (8 dp less) therefore shrink along with it.
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        while (mTextPaintChangingValue.measureText(currentVal) > mCircleRect.width() * 0.38 && mTextSizeAdditional > mMinTextSizeAdditionalText)
            mTextPaintChangingValue.setTextSize(--mTextSizeAdditional);
        if (mProgressTouched) {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional + (12 * mDensity));
        } else {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        }

        currentVal = !mEnabled ? UNKNOWN_VALUE : convertValueOfComfortForDisplay();

        switch (mTypeMainParam) {
            case PARAM_TYPE_TEMPERATURE:
                currentVal = decorValueForTemperature(currentVal);
                break;
            case PARAM_TYPE_HUMIDITY:
                currentVal = decorValueForHumidity(currentVal);
                break;
            case PARAM_TYPE_PRESSURE:
                currentVal = decorValueForPressure(currentVal);
                break;
            case PARAM_TYPE_LUMINOSITY:
                currentVal = decorValueForLuminosity(currentVal);
                break;
            case PARAM_TYPE_CO2:
                currentVal = decorValueForCO2(currentVal);
                break;
            case PARAM_TYPE_DUST:
                currentVal = decorValueForDust(currentVal, true);
                break;
        }
        return currentVal;
    }

    /**
     * The label is 8 dp smaller than the additional text but never below the comfort minimum. For
     * example, at density 2 with an additional size of 100 px, the result is 100 - 16 = 84 px.
     */
    private float getTextSizeComfortLabel(){
        float res = mTextSizeAdditional - (int)(8 * mDensity);
        return res < mMinTextSizeComfortLevel ? mMinTextSizeComfortLevel : res;
    }

    /**
     * Formats mPointsForTextView with the ModeSensorHelper converter for the main type. Dust uses
     * the AQI channel converter here. An unlisted type falls back to the plain integer.
     */
    private String convertValueOfComfortForDisplay(){
        switch (mTypeMainParam) {
            case PARAM_TYPE_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForUi(mPointsForTextView);
            case PARAM_TYPE_HUMIDITY:
                return ModeSensorHelper.convertHumidityForUi(mPointsForTextView);
            case PARAM_TYPE_PRESSURE:
                return ModeSensorHelper.convertPressureForUi(mPointsForTextView);
            case PARAM_TYPE_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForUi(mPointsForTextView);
            case PARAM_TYPE_CO2:
                return ModeSensorHelper.convertCO2ForUi(mPointsForTextView);
            case PARAM_TYPE_DUST:
                return ModeSensorHelper.convertDustForUi_AqiChannel(mPointsForTextView);
        }
        return String.valueOf(mPointsForTextView);
    }

    //==============  Draw primary value ==========================
    private void drawPrimaryValue(Canvas canvas){
        // draw current value of primary param
        String currentVal = "";
        String measure = "";
        String measure_binding_text = "199.9"; // специально для привязки размеров текста к определенным размерам

        currentVal = (!mEnabled || mMainValue == -10000) ? UNKNOWN_VALUE : convertValueOfMainParamForDisplay();

        if (currentVal.equals(UNKNOWN_VALUE)) {
            return;
        } else {
            switch (mTypeMainParam) {
                case PARAM_TYPE_TEMPERATURE:
                    measure_binding_text = decorValueForTemperature(measure_binding_text);
                    measure = decorValueForTemperature(currentVal);
                    break;
                case PARAM_TYPE_HUMIDITY:
                    measure = decorValueForHumidity(currentVal);
                    measure_binding_text = decorValueForHumidity("+999.9");
                    break;
                case PARAM_TYPE_PRESSURE:
                    measure = decorValueForPressure(currentVal);
                    measure_binding_text = decorValueForPressure("999");
                    break;
                case PARAM_TYPE_LUMINOSITY:
                    measure = decorValueForLuminosity(currentVal);
                    measure_binding_text = decorValueForLuminosity("99999");
                    break;
                case PARAM_TYPE_CO2:
                    measure = decorValueForCO2(currentVal);
                    measure_binding_text = decorValueForLuminosity("99999");
                    break;
                case PARAM_TYPE_DUST:
                    measure = decorValueForDust(currentVal, true);
                    measure_binding_text = decorValueForLuminosity("99999");
                    break;
                default:
                    measure = currentVal;
                    break;
            }
        }

        // Fits a fixed template for the type into the circle width minus 20 dp, stopping at 8 px.
        // While the sector is dragged, the reading drops to the additional size so the setpoint
        // text stands out.
        mTextPaintCurMainValue.setTextSize(mTextSizeMain);
        while (mTextPaintCurMainValue.measureText(measure_binding_text) > mCircleRect.width() - 20 * mDensity && mTextSizeMain > 8)
            mTextPaintCurMainValue.setTextSize(--mTextSizeMain);
        if (mProgressTouched) {
            mTextPaintCurMainValue.setTextSize(mTextSizeAdditional);
        }

        // Horizontal centering uses the measured text width. Vertical centering subtracts half of
        // (descent + ascent) from the center y, because ascent is negative and the baseline must
        // sit below the visual middle.
        mTextPaintCurMainValue.getTextBounds(measure, 0, measure.length(), mTextRectConstantValue);
        canvas.drawText(measure,
                canvas.getWidth() / 2 - mTextRectConstantValue.width() / 2,
                mTranslateY - (int)((mTextPaintCurMainValue.descent() + mTextPaintCurMainValue.ascent()) / 2),
                mTextPaintCurMainValue);
    }

    private String convertValueOfMainParamForDisplay() {
        switch (mTypeMainParam) {
            case PARAM_TYPE_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForUi(mMainValue);
            case PARAM_TYPE_HUMIDITY:
                return ModeSensorHelper.convertHumidityForUi(mMainValue);
            case PARAM_TYPE_PRESSURE:
                return ModeSensorHelper.convertPressureForUi(mMainValue);
            case PARAM_TYPE_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForUi(mMainValue);
            case PARAM_TYPE_CO2:
                return ModeSensorHelper.convertCO2ForUi(mMainValue);
            case PARAM_TYPE_DUST:
                return ModeSensorHelper.convertDustForUi_AqiChannel(mMainValue);

        }
        return String.valueOf(mMainValue);
    }
    //=============== Draw Secondary param current value ====================
    private void drawSecondaryParamValue(Canvas canvas){
        String currentVal = "";
        String measure = "";
        int dentXForIco = 0;

        mTextPaintCurSecondaryValue.setTextSize(mTextSizeAdditional * 0.8f);

        // A disabled view or a value of -10000 gives the unknown marker, and the method then
        // returns without drawing text or icon.
        currentVal = (!mEnabled || mSecondaryValue == -10000) ? UNKNOWN_VALUE : convertValueOfSecondaryParamForDisplay();

        if (currentVal.equals(UNKNOWN_VALUE)) {
            return;
        } else {
            switch (mTypeSecondaryParam){
                case PARAM_TYPE_TEMPERATURE:
                    measure = decorValueForTemperature(currentVal);
                    break;
                case PARAM_TYPE_HUMIDITY:
                    measure = decorValueForHumidity(currentVal);
                    break;
                case PARAM_TYPE_PRESSURE:
                    measure = decorValueForPressure(currentVal);
                    break;
                case PARAM_TYPE_LUMINOSITY:
                    measure = decorValueForLuminosity(currentVal);
                    break;
                case PARAM_TYPE_CO2:
                    measure = decorValueForCO2(currentVal);
                    break;
                case PARAM_TYPE_DUST:
                    measure = decorValueForDust(currentVal, false);
                    break;
                case PARAM_TYPE_ABSENT:
                    measure = "";
                    break;
                default:
                    measure = currentVal;
                    break;
            }
        }

        mTextPaintCurSecondaryValue.getTextBounds(measure, 0, measure.length(), mTextRectSecondaryValue);
        canvas.drawText(measure,
                canvas.getWidth() / 2 - mTextRectSecondaryValue.width() / 2,
                mTranslateY + (int)(mCircleRect.height() / 4) - (int)((mTextPaintCurSecondaryValue.descent() + mTextPaintCurSecondaryValue.ascent()) / 2),
                mTextPaintCurSecondaryValue);

        // draw ICO
        if (bitmapSecondaryParamIco != null) {
            dentXForIco = -4;
            canvas.drawBitmap(bitmapSecondaryParamIco,
                    canvas.getWidth() / 2 - mTextRectSecondaryValue.width() / 2 - bitmapSecondaryParamIco.getWidth(),
                    mTranslateY + (int)(mCircleRect.height() / 4) - bitmapSecondaryParamIco.getHeight()/2 + dentXForIco,
                    paintSecondaryParamIco);
        }
    }

    /**
     * Formats the secondary value by its own type. Unlike the main value, dust uses
     * convertDustForUi here, and decorValueForDust is called with the full dust unit.
     */
    private String convertValueOfSecondaryParamForDisplay() {
        switch (mTypeSecondaryParam) {
            case PARAM_TYPE_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForUi(mSecondaryValue);
            case PARAM_TYPE_HUMIDITY:
                return ModeSensorHelper.convertHumidityForUi(mSecondaryValue) ;
            case PARAM_TYPE_PRESSURE:
                return ModeSensorHelper.convertPressureForUi(mSecondaryValue);
            case PARAM_TYPE_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForUi(mSecondaryValue);
            case PARAM_TYPE_CO2:
                return ModeSensorHelper.convertCO2ForUi(mSecondaryValue);
            case PARAM_TYPE_DUST:
                return ModeSensorHelper.convertDustForUi(mSecondaryValue) ;

        }
        return String.valueOf(mSecondaryValue);
    }

    //===================  Draw Third param current value ==========================
    private void drawThirdParamValue(Canvas canvas){
        String currentVal = "";
        String measure = "";
        int dentXForIco = 0;

        mTextPaintCurThirdValue.setTextSize(mTextSizeAdditional * 0.8f);

        currentVal = (!mEnabled || mThirdValue == -10000) ? UNKNOWN_VALUE : convertValueOfThirdParamForDisplay();

        if (currentVal.equals(UNKNOWN_VALUE)) {
            return;
        } else {
            switch (mTypeThirdParam){
                case PARAM_TYPE_TEMPERATURE:
                    measure = decorValueForTemperature(currentVal);
                    break;
                case PARAM_TYPE_HUMIDITY:
                    measure = decorValueForHumidity(currentVal);
                    break;
                case PARAM_TYPE_PRESSURE:
                    measure = decorValueForPressure(currentVal);
                    break;
                case PARAM_TYPE_LUMINOSITY:
                    measure = decorValueForLuminosity(currentVal);
                    break;
                case PARAM_TYPE_CO2:
                    measure = decorValueForCO2(currentVal);
                    break;
                case PARAM_TYPE_DUST:
                    measure = decorValueForDust(currentVal, false);
                    break;
                default:
                    measure = currentVal;
                    break;
            }
        }

        mTextPaintCurThirdValue.getTextBounds(measure, 0, measure.length(), mTextRectThirdValue);
        canvas.drawText(measure,
                canvas.getWidth() / 2 - mTextRectThirdValue.width() / 2,
                mTranslateY + (int)(mCircleRect.height() / 4) - (int)(mTextPaintCurThirdValue.descent() + mTextPaintCurThirdValue.ascent()) * 3,
                mTextPaintCurThirdValue);

        // draw ICO
        if (bitmapThirdParamIco != null) {
            dentXForIco = -4;
            canvas.drawBitmap(bitmapThirdParamIco,
                    canvas.getWidth() / 2 - mTextRectThirdValue.width() / 2 - bitmapThirdParamIco.getWidth(),
                    mTranslateY + (int)(mCircleRect.height() / 4) - bitmapThirdParamIco.getHeight()/2 + dentXForIco,
                    paintThirdParamIco);
        }
    }

    /**
     * Formats the third value by its own type, with the same converters the secondary slot uses.
     */
    private String convertValueOfThirdParamForDisplay() {
        switch (mTypeThirdParam) {
            case PARAM_TYPE_TEMPERATURE:
                return ModeSensorHelper.convertTemperatureForUi(mThirdValue);
            case PARAM_TYPE_HUMIDITY:
                return ModeSensorHelper.convertHumidityForUi(mThirdValue);
            case PARAM_TYPE_PRESSURE:
                return ModeSensorHelper.convertPressureForUi(mThirdValue);
            case PARAM_TYPE_LUMINOSITY:
                return ModeSensorHelper.convertLuminosityForUi(mThirdValue);
            case PARAM_TYPE_CO2:
                return ModeSensorHelper.convertCO2ForUi(mThirdValue);
            case PARAM_TYPE_DUST:
                return ModeSensorHelper.convertDustForUi(mThirdValue);
        }
        return String.valueOf(mThirdValue);
    }

    //========== Draw comfort line ======================================================
    private void drawComfortLine(Canvas canvas){
        float sa = (mPoints - mMin) / valuePerDegree();
        if (sa < 0 || sa > 360) sa = 0;
        sa = ANGLE_OFFSET + sa;
        canvas.drawLine(mTranslateX + (float) Math.cos(Math.toRadians(sa)) * mArcRadius, mTranslateY + (float) Math.sin(Math.toRadians(sa)) * mArcRadius,
                mTranslateX + (float) Math.cos(Math.toRadians(sa)) * (mArcRadius + mArcWidth / 2), mTranslateY + (float) Math.sin(Math.toRadians(sa)) * (mArcRadius + mArcWidth / 2),
                mComfortLine);
    }

    //===================== Draw main value line ===========================================
    private void drawMainValue(Canvas canvas){
        float sa = mMainValue == -10000 ? 0 : (mMainValue - mMin) / valuePerDegree();
        if (sa < 0 || sa > 360) sa = 0;
        sa = ANGLE_OFFSET + sa;
        canvas.drawLine(
                mTranslateX + (float) Math.cos(Math.toRadians(sa)) * Math.abs(mArcRadius - mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(sa)) * Math.abs(mArcRadius - mArcWidth / 2),
                mTranslateX + (float) Math.cos(Math.toRadians(sa)) * (mArcRadius + mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(sa)) * (mArcRadius + mArcWidth / 2),
                mLineMainParamCurValue);
    }

    /**
     * A disabled view returns false so the events go to other handlers. Otherwise the parent is
     * asked not to intercept, so a scrolling container cannot take over a circular drag.
     * onStartTrackingTouch fires on every ACTION_DOWN, wherever it lands.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }

        getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onStartTrackingTouch(this);
                }
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateOnTouch(event);
                break;
            // The wrap latches are reset before the final update, so a release at an end does not
            // carry the pin into the next gesture.
            case MotionEvent.ACTION_UP:
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                isMax = false;
                isMin = false;
                updateOnTouch(event);
                break;
            // Cancel gives touch handling back to the parent and resets the latches, without
            // passing the event to updateOnTouch.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                isMax = false;
                isMin = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    /**
     * setPressed changes the drawable state, and redrawing here keeps the pressed colors current.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * Routes each event. The sector has priority once mTouchingComfortSector is set. Otherwise the
     * circle handles the event if the finger is on it now or pressed it earlier, which lets an UP
     * outside the circle still release it.
     */
    private void updateOnTouch(MotionEvent event) {
        setPressed(true);
        boolean isTouchedInnerCircle = isTouchAtInnerCircle(event.getX(), event.getY());

        boolean isTouchedComfortSector = isTouchAtComfortSector(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchingComfortSector = isTouchedComfortSector;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isTouchedComfortSector) mTouchingComfortSector = true; // touched at commfort sector and it continued even if touch go out of sector
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // nothing
                break;
        }

        // When a gesture that began on the circle enters the sector, the circle is released and
        // the pending long press is cancelled by clearing the flag the waiter thread polls.
        if (mTouchingComfortSector) {
            // the gesture moved from the inner circle to the sector: release the circle
            if (mInnerCircleTouched) {
                setUnpressedColorForInnerCircle();
                mInnerCircleTouched = false;
                mWasLongTouchInnerCircle = false;
                mNeedWorkWaiterLongTouchInnerCircle = false;
            }
            handleComfortSectorTouch(event);
        } else {
            if (isTouchedInnerCircle || mInnerCircleTouched) {
                handleInnerCircleTouch(event);
            }
        }

    }

    /**
     * A touch counts as on the circle when its distance from the center is at most half of the
     * rectangle's shorter side.
     */
    private boolean isTouchAtInnerCircle(float posX, float posY) {
        float widthOfCircle = mCircleRect.height() / 2.0 > mCircleRect.width() / 2.0 ? mCircleRect.width() : mCircleRect.height();
        widthOfCircle /= 2;
        float centerOfCircleX = mCircleRect.centerX();
        float centerOfCircleY = mCircleRect.centerY();
        float distTouch = (float) Math.pow(Math.pow(posX - centerOfCircleX, 2) + Math.pow(posY - centerOfCircleY, 2), 0.5);
        return distTouch <= widthOfCircle;
    }

    /**
     * A touch hits the sector when it lies inside the ring's stroke band and its angle, measured
     * clockwise from 12 o'clock, falls within the sector widened by 5 degrees on each side. Here
     * the sector uses the raw width a2, without onDraw's 0.5 degree minimum.
     */
    private boolean isTouchAtComfortSector(float posX, float posY) {

        if (!mProgressEnable) {
            return false;
        }

        float centerOfCircleX = mCircleRect.centerX();
        float centerOfCircleY = mCircleRect.centerY();

        float distTouch = (float) Math.pow(Math.pow(posX - centerOfCircleX, 2) + Math.pow(centerOfCircleY - posY, 2), 0.5);
        boolean isInnerArcZone = distTouch >= mArcRadius - mArcWidth/2 && distTouch <= mArcRadius + mArcWidth/2;

        if (!isInnerArcZone) {
            return false;
        } else {
            float a1 = ((mPoints - mNegativeDeviation - mMin) / (float)(mMax - mMin)) * 360.0f;
            float a2 = ((mPositiveDeviation + mNegativeDeviation) / (float)(mMax - mMin)) * 360.0f;

            float sweepAngel = a2;
            float startAngle = a1;

            if (startAngle < 0) {
                sweepAngel = sweepAngel + startAngle;
                startAngle = 0;
            }
            if (startAngle + sweepAngel > 360) {
                sweepAngel = 360 - startAngle;
            }

            // atan2(dx, -dy) gives the clockwise angle from straight up, because screen y grows
            // downward. In counterclockwise mode dx is negated to follow the mirrored drawing.
            // Example: a touch directly right of center gives 90.
            double degrees = Math.toDegrees(Math.atan2(mClockwise ? posX - centerOfCircleX : centerOfCircleX - posX, centerOfCircleY - posY));
            if (degrees < 0) {
                degrees += 360;
            }

            // the sector is widened by 5 degrees on each side, limited to [0, 360]
            double sectorStart = startAngle - 5.0;
            if (sectorStart < 0) {
                sectorStart = 0;
            }
            double sectorEnd = startAngle + sweepAngel + 5.0;
            if (sectorEnd > 360) {
                sectorEnd = 360;
            }
            return degrees >= sectorStart && degrees <= sectorEnd;
        }
    }

    /**
     * Long-press state shared with the waiter thread. mNeedWorkWaiterLongTouchInnerCircle is the
     * cancel flag the thread polls, mIsWorkingWaiterLongTouchInnerCircle stops a second thread
     * from starting, and mWasLongTouchInnerCircle suppresses the tap callback after a long press.
     */
    private boolean mWasLongTouchInnerCircle;
    private boolean mInnerCircleTouched; // true while user is touching inner circle, false otherwise
    private boolean mIsWorkingWaiterLongTouchInnerCircle;
    private boolean mNeedWorkWaiterLongTouchInnerCircle;
    /**
     * Does nothing unless the circle is enabled and a listener is set. DOWN shows the pressed
     * color and starts the long-press timer. UP reports a tap only if the finger is still on the
     * circle and no long press has fired. MOVE only redraws.
     */
    private void handleInnerCircleTouch(MotionEvent event) {

        if (!mCircleEnable || mOnRoundSliderWithButtonChangeListener == null) {
            return;
        }

        switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressedColorForInnerCircle();
                    mInnerCircleTouched = true;

                    startWaiterLongTouchInnerCircle();
                    break;
                case MotionEvent.ACTION_UP:
                    setUnpressedColorForInnerCircle();
                    if (isTouchAtInnerCircle(event.getX(), event.getY())) {
                        if (!mWasLongTouchInnerCircle) {
                            mOnRoundSliderWithButtonChangeListener.onStopCircleTouch();
                        }
                    }
                    mInnerCircleTouched = false;
                    mWasLongTouchInnerCircle = false;
                    mNeedWorkWaiterLongTouchInnerCircle = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setUnpressedColorForInnerCircle();
                    mInnerCircleTouched = false;
                    mWasLongTouchInnerCircle = false;
                    mNeedWorkWaiterLongTouchInnerCircle = false;
                    break;
        }

        invalidate();
    }

    /**
     * Starts at most one waiter at a time. The thread polls every 10 ms for up to 700 ms and fires
     * the long press only if nothing cleared the need flag in that time. An UP after 300 ms, for
     * example, stops it without a callback.
     */
    private void startWaiterLongTouchInnerCircle() {
        if (mIsWorkingWaiterLongTouchInnerCircle) {
            return;
        }
        mIsWorkingWaiterLongTouchInnerCircle = true;
        mNeedWorkWaiterLongTouchInnerCircle = true;
        Thread threadOfWaiterUpt = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                long timeLimit = System.currentTimeMillis() + TOUCH_TIMEOUT_LONG_CLICK;
                long currentTime = System.currentTimeMillis();
                while (timeLimit > currentTime && mNeedWorkWaiterLongTouchInnerCircle) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                if (mNeedWorkWaiterLongTouchInnerCircle) {
                    onLongTouchInnerCircle();
                }
                mIsWorkingWaiterLongTouchInnerCircle = false;
            }
        });
        threadOfWaiterUpt.start();
    }

    /**
     * The flag is set on the waiter thread before the post, so an UP handled afterwards skips
     * onStopCircleTouch. The listener call itself runs on the main thread.
     */
    private void onLongTouchInnerCircle() {
        mWasLongTouchInnerCircle = true;
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOnRoundSliderWithButtonChangeListener.onLongTouchInnerCircle();
            }
        });
    }

    /**
     * The circle color depends on the enabled and active state. When disabled, pressed and
     * unpressed share the disabled color.
     */
    private void setUnpressedColorForInnerCircle() {
        mCirclePaint.setColor(mEnabled ? (mCircleActive ? mCircleColorActive : mCircleColorEnable) : colorDisable);
    }

    private void setPressedColorForInnerCircle() {
        mCirclePaint.setColor(mEnabled ? (mCircleActive ? mCircleColorActivePressed : mCircleColorEnablePressed) : colorDisable);
    }

    /**
     * DOWN marks the drag, which enlarges the setpoint text. UP or CANCEL ends it: the view
     * redraws, onStopTrackingTouch fires and the sector flag clears. Every other action maps the
     * touch point to a scale value and applies it.
     */
    private void handleComfortSectorTouch(final MotionEvent event) {
        if (!mProgressEnable) {
            return;
        }

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            mProgressTouched = true;
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mProgressTouched = false;
            invalidate();
            if (mOnRoundSliderWithButtonChangeListener != null) {
                mOnRoundSliderWithButtonChangeListener.onStopTrackingTouch(this);
            }
            mTouchingComfortSector = false;
            return;
        }

        int cAngle = convertAngleToProgress(convertTouchEventPointToAngle(event.getX(), event.getY()));
        updatePoints(cAngle, true);
    }

    /**
     * atan2(y, x) is measured from 3 o'clock, clockwise on screen, and adding 90 degrees moves
     * zero to 12 o'clock. A touch straight above the center gives 0, and one straight left gives
     * 180 + 90 = 270. Negative results are shifted into [0, 360).
     */
    private double convertTouchEventPointToAngle(float xPos, float yPos) {
        float x = xPos - mTranslateX;
        float y = yPos - mTranslateY;
        if (!mClockwise) {
            x = -x;
        }

        double angle = Math.toDegrees(Math.atan2(y, x) + (Math.PI / 2));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * Example on the default range: 139.5 degrees gives -2732 + round(35.36 * 139.5) = -2732 +
     * 4933 = 2201. Any result outside [mMin, mMax] becomes INVALID_VALUE.
     */
    private int convertAngleToProgress(double angle) {
        int progress = mMin + (int) Math.round(valuePerDegree() * angle);
        progress = progress < mMin ? INVALID_VALUE : progress;
        progress = progress > mMax ? INVALID_VALUE : progress;
        return progress;
    }

    /**
     * Scale units per degree. For example, (9999 - (-2732)) / 360 is about 35.36.
     */
    private float valuePerDegree() {
        return (float) (mMax - mMin) / 360f;
    }

    private void updatePoints(int points, boolean fromUser) {
        updateProgress(points, fromUser);
    }

    /**
     * Applies a new setpoint from a drag or from setPoints. The first call only records the value.
     * Later calls cap it by type, then watch for a jump across the seam at 12 o'clock and pin the
     * setpoint to the end it came from, so dragging past the top does not jump to the opposite
     * end.
     */
    private void updateProgress(int progress, boolean fromUser) {
        int mStart = mMax - 1;
        int mEnd = mMin + 1;

        mUpdateTimes ++;

        if (progress == INVALID_VALUE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateProgress() RETURN, progress == INVALID_VALUE");
            return;
        } else {
            if (mUpdateTimes == 1) {
                mCurrentProgress = progress;
            } else {
                mPreviousProgress = mCurrentProgress;

                // check that progress value is in range  [min, max]
                if (progress < mMin) {
                    progress = mMin;
                } else {
                    switch (mTypeMainParam) {
                        case PARAM_TYPE_TEMPERATURE:
                            if (progress > MAX_TEMPERATURE) progress = MAX_TEMPERATURE;
                            break;
                        case PARAM_TYPE_HUMIDITY:
                            if (progress > MAX_HUMIDITY) progress = MAX_HUMIDITY;
                            break;
                        case PARAM_TYPE_PRESSURE:
                            if (progress > MAX_PRESSURE) progress = MAX_PRESSURE;
                            break;
                        case PARAM_TYPE_LUMINOSITY:
                            if (progress > MAX_LUMINOSITY) progress = MAX_LUMINOSITY;
                            break;
                        case PARAM_TYPE_CO2:
                            if (progress > MAX_CO2) progress = MAX_CO2;
                            break;
                        case PARAM_TYPE_DUST:
                            if (progress > MAX_DUST) progress = MAX_DUST;
                            break;
                    }
                }

                mCurrentProgress = progress;
            }

            if ((mUpdateTimes > 1) &&
                    (!isMin) && (!isMax)) {
                // A move from at least mMax - 1 down to at most mMin + 1 means the drag crossed
                // the seam going forward. It latches isMax and reports mMax. The mirrored case
                // latches isMin. When a listener is present, the method returns before mPoints
                // changes.
                if ((mPreviousProgress >= mStart)
                        && (mCurrentProgress <= mEnd)
                        && (mPreviousProgress > mCurrentProgress)){
                    isMax = true;
                    progress = mMax;
                    if (mOnRoundSliderWithButtonChangeListener != null) {
                        mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, progress, fromUser);
                        return;
                    }
                } else if ((mCurrentProgress >= mStart)
                        && (mPreviousProgress <= mEnd)
                        && (mCurrentProgress > mPreviousProgress)){
                    isMin = true;
                    progress = mMin;
                    if (mOnRoundSliderWithButtonChangeListener != null) {
                        mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, progress, fromUser);
                        return;
                    }
                }
            }
            // A latch is released once the value moves back off the seam in the opposite
            // direction. Until then the check below skips updating mPoints, so the setpoint stays
            // at the end.
            if (isMax & (mCurrentProgress < mPreviousProgress) && (mCurrentProgress >= mStart)) {
                isMax = false;
            }
            if (isMin && (mPreviousProgress < mCurrentProgress) && (mPreviousProgress <= mEnd)) {
                isMin = false;
            }

            // Clamps to [mMin, mMax] and stores the result. The printed text is left unchanged
            // when the value was outside the range, and the listener is notified before the
            // redraw.
            if (!isMax && !isMin) {
                boolean toOut = (progress > mMax) || (progress < mMin);
                progress = progress > mMax ? mMax : progress;
                progress = progress >= mMin ? progress : mMin;
                mPoints = progress;
                mPointsForTextView = toOut ? mPointsForTextView : mPoints; // если progress вышел за границы то не обновляем текст, беерм тот который был установлен

                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, mPoints, fromUser);
                }
                invalidate();
            }
        }
    }

    /**
     * Adds a "+" unless the string already contains "-", then appends the unit. For example,
     * "21.5" becomes "+21.5" followed by the unit. The unknown marker gets only the unit, with no
     * sign.
     */
    private String decorValueForTemperature(String val){

        if (val.equals(UNKNOWN_VALUE)) {
            return val + mTemperatureUnit;
        }
        return val.indexOf("-") >= 0  ? val + mTemperatureUnit : "+" + val + mTemperatureUnit;
    }
    private String decorValueForHumidity(String val){
        return val + MEA_HUMIDITY;
    }
    private String decorValueForPressure(String val){
        return val + " " + MEA_PRESSURE;
    }
    private String decorValueForLuminosity(String val){
        return val + " " + MEA_LUMINOSITY;
    }
    private String decorValueForCO2(String val){
        return val + " " + MEA_CO2;
    }
    private String decorValueForDust(String val, boolean onlyAQi){
        return val + " " + (onlyAQi ? MEA_DUST_AQI : MEA_DUST);
    }

    public int getPositiveDeviation() {
        return mPositiveDeviation;
    }

    /**
     * Sets how far the sector reaches above the setpoint. onDraw and the sector hit test read it.
     */
    public void setPositiveDeviation(int mPositiveDeviation) {
        this.mPositiveDeviation = mPositiveDeviation;
    }

    public int getNegativeDeviation() {
        return mNegativeDeviation;
    }

    /**
     * Sets how far the sector reaches below the setpoint, which moves the sector start a1 back.
     */
    public void setNegativeDeviation(int mNegativeDeviation) {
        this.mNegativeDeviation = mNegativeDeviation;
    }

    public int getProgress() {
        return mPoints;
    }

    public boolean isProgressEnable() {
        return mProgressEnable;
    }

    /**
     * Recolors every text and line paint for the new state. initProgressPaint rebuilds the arcs
     * and sector, because their colors are fixed when the paint is created. Does nothing when the
     * value is unchanged.
     */
    public void setProgressEnable(boolean mProgressEnable) {
        if (mProgressEnable == this.mProgressEnable) {
            return;
        }
        this.mProgressEnable = mProgressEnable;
        mTextPaintCurMainValue.setColor(mProgressEnable ? colorAccentDark : colorTextMainLight);
        mTextComfort.setColor(mEnabled && this.mProgressEnable ? colorPrimary : colorTransparent);
        updateComfortValueTextColor();
        if (mSecondaryParamVisible) {
            if (mEnabled) {
                mTextPaintCurSecondaryValue.setColor(mProgressEnable ? colorAccent : colorTextAddLight);
            } else {
                mTextPaintCurSecondaryValue.setColor(colorDisable);
            }
        }
        if (mThirdParamVisible) {
            if (mEnabled) {
                mTextPaintCurThirdValue.setColor(mProgressEnable ? colorAccent : colorTextAddLight);
            } else {
                mTextPaintCurThirdValue.setColor(colorDisable);
            }
        }
        if (mEnabled) {
            mLineMainParamCurValue.setColor(mProgressEnable ? colorAccentDark : colorTransparent);
        } else {
            mLineMainParamCurValue.setColor(colorDisable);
        }
        mComfortLine.setColor(mProgressEnable ? colorTextMainLight : colorDisable);

        initProgressPaint();
        invalidate();
    }

    public boolean isCircleEnable() {
        return mCircleEnable;
    }

    /**
     * Rebuilds the circle paint, because the fill or stroke style and the stroke width are set
     * only when the paint is created.
     */
    public void setCircleEnable(boolean circleEnable){
        if (circleEnable == mCircleEnable) {
            return;
        }
        mCircleEnable = circleEnable;
        initCirclePaint();
        invalidate();
    }

    public boolean isCircleActive() {
        return mCircleActive;
    }

    /**
     * Sets the unpressed active or normal color directly, without checking mEnabled.
     */
    public void setCircleActive(boolean circleActive){
        if (mCircleActive == circleActive) {
            return;
        }
        mCircleActive = circleActive;
        mCirclePaint.setColor(mCircleActive ? mCircleColorActive : mCircleColorEnable);
        invalidate();
    }

    /**
     * The flag is read by onDraw and initAllViews. The paint for this slot exists only if it was
     * visible the last time initAllViews ran.
     */
    public void setSecondaryParamVisible(boolean enable) {
        mSecondaryParamVisible = enable;
    }

    public void setThirdParamVisible(boolean enable) {
        mThirdParamVisible = enable;
    }

    /**
     * The displayed value takes the caller's number first, so an out-of-range request is still
     * shown as given. Example: 12000 with mMax 9999 stores 9999 as mPoints but prints 12000. The
     * update reports fromUser = false.
     */
    public void setPoints(int points){
        mPointsForTextView = points;

        updateProgress(points, false);
    }

    public int getPoints() {
        return mPoints;
    }

    /**
     * A value of -10000 is stored without clamping, and the draw steps treat it as unavailable.
     * Any other value is clamped to the range of the main type. For example, a temperature of
     * 12000 is stored as 9999.
     */
    public void setMainValue(int value){
        if (value == -10000) {
            mMainValue = -10000;
        } else {
            mMainValue = checkRangeValueOfMainParam(value);
        }
        invalidate();
    }

    /**
     * Picks the clamp by the main slot's type. An unlisted type returns the value unchanged.
     */
    private int checkRangeValueOfMainParam(int value) {
        switch (mTypeMainParam) {
            case PARAM_TYPE_TEMPERATURE:
                return checkRange_Temperature(value);
            case PARAM_TYPE_HUMIDITY:
                return checkRange_Humidity(value);
            case PARAM_TYPE_PRESSURE:
                return checkRange_Pressure(value);
            case PARAM_TYPE_LUMINOSITY:
                return checkRange_Luminosity(value);
            case PARAM_TYPE_CO2:
                return checkRange_CO2(value);
            case PARAM_TYPE_DUST:
                return checkRange_Dust(value);
        }
        return value;
    }

    public int getMainValue(){
        return mMainValue;
    }

    /**
     * Same rule as setMainValue, but clamped by the secondary slot's type.
     */
    public void setSecondaryValue(int value){
        if (value == -10000) {
            mSecondaryValue = -10000;
        } else {
            mSecondaryValue = checkRangeValueOfSecondaryParam(value);
        }
        invalidate();
    }

    private int checkRangeValueOfSecondaryParam(int value) {
        switch (mTypeSecondaryParam) {
            case PARAM_TYPE_TEMPERATURE:
                return checkRange_Temperature(value);
            case PARAM_TYPE_HUMIDITY:
                return checkRange_Humidity(value);
            case PARAM_TYPE_PRESSURE:
                return checkRange_Pressure(value);
            case PARAM_TYPE_LUMINOSITY:
                return checkRange_Luminosity(value);
            case PARAM_TYPE_CO2:
                return checkRange_CO2(value);
            case PARAM_TYPE_DUST:
                return checkRange_Dust(value);
        }
        return value;
    }

    /**
     * Same rule as setMainValue, but clamped by the third slot's type.
     */
    public void setThirdValue(int value){
        if (value == -10000) {
            mThirdValue = -10000;
        } else {
            mThirdValue = checkRangeValueOfThirdParam(value);
        }
        invalidate();
    }

    private int checkRangeValueOfThirdParam(int value) {
        switch (mTypeThirdParam) {
            case PARAM_TYPE_TEMPERATURE:
                return checkRange_Temperature(value);
            case PARAM_TYPE_HUMIDITY:
                return checkRange_Humidity(value);
            case PARAM_TYPE_PRESSURE:
                return checkRange_Pressure(value);
            case PARAM_TYPE_LUMINOSITY:
                return checkRange_Luminosity(value);
            case PARAM_TYPE_CO2:
                return checkRange_CO2(value);
            case PARAM_TYPE_DUST:
                return checkRange_Dust(value);
        }
        return value;
    }

    /**
     * The text is shown only while the countdown is visible. Otherwise the comfort setpoint
     * occupies that spot.
     */
    public void setCountdownTimerValue(String value){
        mCountdownTimerValue = value;
        invalidate();
    }

    /**
     * Switches the upper text to the countdown and recolors it. The change shows on the next
     * redraw.
     */
    public void showCountdownTimer(){
        mCountdownTimerVisible = true;
        updateComfortValueTextColor();
    }

    public void hideCountdownTimer() {
        mCountdownTimerVisible = false;
        updateComfortValueTextColor();
    }

    /**
     * The countdown keeps its color even when the progress ring is disabled. The comfort value
     * turns transparent in that state, and both hide when the view is disabled.
     */
    private void updateComfortValueTextColor() {
        int colorTemp = mCountdownTimerVisible ? colorTextMainLight : colorPrimary;
        mTextPaintChangingValue.setColor(mEnabled && (mProgressEnable || mCountdownTimerVisible) ? colorTemp : colorTransparent);
    }

    public int getSecondaryValue(){
        return mSecondaryValue;
    }

    public int getThirdValue(){
        return mThirdValue;
    }

    public int getProgressWidth() {
        return mProgressWidth;
    }

    /**
     * Updates only the sector's stroke. onMeasure uses mArcWidth, not this width, to lay out the
     * ring.
     */
    public void setProgressWidth(int mProgressWidth) {
        this.mProgressWidth = mProgressWidth;
        mProgressPaint.setStrokeWidth(mProgressWidth);
    }

    public int getArcWidth() {
        return mArcWidth;
    }

    /**
     * Changes the width used by the next layout and hit tests, and the stroke of the arc before
     * the sector.
     */
    public void setArcWidth(int mArcWidth) {
        this.mArcWidth = mArcWidth;
        mArcPaintRight.setStrokeWidth(mArcWidth);
    }

    /**
     * Read by onDraw for mirroring and by both touch-angle computations. The change shows after
     * the next redraw.
     */
    public void setClockwise(boolean isClockwise) {
        mClockwise = isClockwise;
    }

    public boolean isClockwise() {
        return mClockwise;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Rebuilds every text and line paint, because their colors depend on mEnabled. Does nothing
     * when the state is unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == mEnabled) {
            return;
        }
        mEnabled = enabled;
        initAllViews();
        invalidate();
    }

    public int getProgressColor() {
        return mProgressPaint.getColor();
    }

    /**
     * Overrides the sector color only until the next onDraw, which recolors the progress paint
     * from the enabled and touch state.
     */
    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public int getArcColor() {
        return mArcPaintRight.getColor();
    }

    /**
     * Sets the color of the arc before the sector until initProgressPaint runs again.
     */
    public void setArcColor(int color) {
        mArcPaintRight.setColor(color);
        invalidate();
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Sets the upper end of the scale, which drawing and the touch conversion read on their next
     * use. mPoints is not re-clamped here.
     */
    public void setMax(int mMax) {
        this.mMax = mMax;
    }

    public int getMin() {
        return mMin;
    }

    /**
     * Sets the lower end of the scale used for angles and clamping.
     */
    public void setMin(int mMin) {
        this.mMin = mMin;
    }

    public int getStep() {
        return mStep;
    }

    public void setStep(int mStep) {
        this.mStep = mStep;
    }

    /**
     * The new unit shows in the next drawn temperature strings.
     */
    public void setTemperatureUnit(String temperatureUnit){
        mTemperatureUnit = temperatureUnit;
        invalidate();
    }

    public String getTemperatureUnit(){
        return mTemperatureUnit;
    }

    /**
     * Does nothing when all three types are unchanged. Otherwise it rebuilds the paints and
     * redraws, so each slot uses its new converter, suffix and clamp.
     */
    public void setTypesOfParams(int mainPar, int secondaryPar, int thirdPar){
        if (this.mTypeMainParam == mainPar && this.mTypeSecondaryParam == secondaryPar && this.mTypeThirdParam == thirdPar) {
            return;
        }

        this.mTypeMainParam = mainPar;
        this.mTypeSecondaryParam = secondaryPar;
        this.mTypeThirdParam = thirdPar;
        initAllViews();
        invalidate();
    }

    /**
     * Swaps which arc gets the accent color and rebuilds the arc paints.
     */
    public void setInverseLeftRightArcColors(boolean inverse) {
        if (inverse == mInverseLeftRightArcColors) {
            return;
        }
        mInverseLeftRightArcColors = inverse;
        initProgressPaint();
        invalidate();
    }

    public boolean getInverseLeftRightArcColors() {
        return mInverseLeftRightArcColors;
    }

    public void setOnRoundSliderWithButtonChangeListener(OnRoundSliderWithButtonChangeListener l) {
        mOnRoundSliderWithButtonChangeListener = l;
    }

    /**
     * Callbacks: onPointsChanged fires for every applied or pinned setpoint. onStartTrackingTouch
     * fires on any press of the enabled view. onStopTrackingTouch fires when a sector drag ends.
     * onLongTouchInnerCircle and onStopCircleTouch report a long press and a tap on the circle,
     * and both run on the main thread.
     */
    public static interface OnRoundSliderWithButtonChangeListener {
        void onPointsChanged(RoundSliderWithButton roundSlider, int points, boolean fromUser);

        void onStartTrackingTouch(RoundSliderWithButton roundSlider);

        void onStopTrackingTouch(RoundSliderWithButton roundSlider);

        void onLongTouchInnerCircle();

        void onStopCircleTouch();
    }

    /**
     * Queues the runnable on the main looper, whatever thread calls it.
     */
    public void postOnUiThread(Runnable runnable) {
        HANDLER_OF_UI_THREAD.post(runnable);
    }

    /**
     * Clamps a value into the CO2 range [0, 65000], so 70000 becomes 65000 and -5 becomes 0.
     */
    private int checkRange_CO2(int value) {
        if (value < MIN_CO2) {
            return MIN_CO2;
        } else if (value > MAX_CO2){
            return MAX_CO2;
        } else {
            return value;
        }
    }

    private int checkRange_Dust(int value) {
        if (value < MIN_DUST) {
            return MIN_DUST;
        } else if (value > MAX_DUST){
            return MAX_DUST;
        } else {
            return value;
        }
    }

    /**
     * Clamps humidity into [0, 1000].
     */
    private int checkRange_Humidity(int value) {
        if (value < MIN_HUMIDITY) {
            return MIN_HUMIDITY;
        } else if (value > MAX_HUMIDITY){
            return MAX_HUMIDITY;
        } else {
            return value;
        }
    }

    private int checkRange_Luminosity(int value) {
        if (value < MIN_LUMINOSITY) {
            return MIN_LUMINOSITY;
        } else if (value > MAX_LUMINOSITY){
            return MAX_LUMINOSITY;
        } else {
            return value;
        }
    }

    /**
     * Clamps pressure into [0, 999999].
     */
    private int checkRange_Pressure(int value) {
        if (value < MIN_PRESSURE) {
            return MIN_PRESSURE;
        } else if (value > MAX_PRESSURE){
            return MAX_PRESSURE;
        } else {
            return value;
        }
    }

    /**
     * Clamps temperature into [-2732, 9999].
     */
    private int checkRange_Temperature(int value) {
        if (value < MIN_TEMPERATURE) {
            return MIN_TEMPERATURE;
        } else if (value > MAX_TEMPERATURE){
            return MAX_TEMPERATURE;
        } else {
            return value;
        }
    }
}
