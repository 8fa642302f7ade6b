/*
 * A circular slider view draws a ring scale with a highlighted setpoint sector, an optional
 * preheating sector, tick lines and up to three formatted readings, and turns touches into
 * setpoint changes and inner-circle taps. The constructors run init, which reads colors, sizes and
 * XML attributes and then builds every Paint through initAllViews. onMeasure derives the center,
 * radius and rectangles that onDraw and the hit tests share. onTouchEvent passes gestures to
 * updateOnTouch, which sends them either to the sector path (angle to progress to updateProgress
 * to the listener) or to the inner-circle path (a tap, or a long tap detected by a background
 * waiter thread that posts to the main thread). mPoints, mMin, mMax and the two deviations feed
 * both the drawing and the hit testing, so changing one of them moves the sector and its touch
 * area together.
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

public class ControlViewBoiler extends View {

    private static final String TAG = "1m_c" + "ControlViewBoiler";
    /**
     * Prefix for the single log line written when updateProgress drops an invalid progress.
     */
    private static final String TAG_LOG = "cControlViewBoiler ";

    /**
     * Per-type limits for readings: the checkRange_* helpers clamp values passed to setMainValue,
     * setSecondaryValue and setThirdValue to these bounds. updateProgress also uses the MAX_*
     * value that matches mTypeMainParam as a cap before the final clamp to mMin..mMax.
     */
    public static final int MIN_TEMPERATURE = -2732;
    public static final int MAX_TEMPERATURE = 9999;

    public static final int MIN_HUMIDITY = 0;
    public static final int MAX_HUMIDITY = 1000;

    public static final int MIN_PRESSURE = 0;
    public static final int MAX_PRESSURE = 999999;

    public static final int MIN_LUMINOSITY = 0;
    public static final int MAX_LUMINOSITY = 65000;

    public static final int MIN_CO2 = 0;
    public static final int MAX_CO2 = 65000;

    public static final int MIN_DUST = 0;
    public static final int MAX_DUST = 65000;

    // максимальное время ожидания долгого одиночного касания внтренего круга
    private static final int TOUCH_TIMEOUT_LONG_CLICK = 700;   //мс

    /**
     * Canvas arc angles start at three o'clock and grow clockwise. Shifting by -90 degrees puts
     * the start of the scale (mMin) at twelve o'clock for the sector, the arcs and every tick
     * line.
     */
    private static final int ANGLE_OFFSET = -90;

    /**
     * Given in dp; init multiplies them by the display density to get the pixel floors at which
     * the font-shrinking loops stop.
     */
    private static final float MIN_TEXT_SIZE_ADDITIONAL_TEXT = 12;     //в dp
    private static final float MIN_TEXT_SIZE_COMFORT_LABEL = 15;      //в dp

    // значение по умолчанию, если не передали, или если ошибка
    public static int INVALID_VALUE = -1;

    // типы измеряемых параметров
    public static final int PARAM_TYPE_TEMPERATURE = 0;
    public static final int PARAM_TYPE_HUMIDITY = 1;
    public static final int PARAM_TYPE_PRESSURE = 2;
    public static final int PARAM_TYPE_LUMINOSITY = 3;
    public static final int PARAM_TYPE_CO2 = 4;
    public static final int PARAM_TYPE_DUST = 5;

    /**
     * Only drawSecondaryParamValue handles this type, by replacing the secondary text with an
     * empty string.
     */
    public static final int PARAM_TYPE_ABSENT = -1;

    /**
     * Loaded once when the class is initialised, through the AppCore context, so that context must
     * be available before the first instance is created. The draw methods compare converter output
     * against it and skip drawing a reading that equals it.
     */
    private static final String UNKNOWN_VALUE = AppCore.getContext().getString(R.string.sensor_absent_value);
    private static final String MEA_HUMIDITY = ModeSensorHelper.MEA_HUMIDITY;
    private static final String MEA_PRESSURE = ModeSensorHelper.MEA_PRESSURE_SHORT;
    private static final String MEA_LUMINOSITY = ModeSensorHelper.MEA_LUMINOSITY;
    private static final String MEA_CO2 = ModeSensorHelper.MEA_CO2;
    private static final String MEA_DUST = ModeSensorHelper.MEA_DUST;
    /**
     * Empty unit suffix used when dust is the main parameter, so only the trailing space from
     * decorValueForDust is appended.
     */
    private static final String MEA_DUST_AQI = "";

    /**
     * Bound to the main looper so the long-tap waiter thread can hand its listener callback back
     * to the UI thread through postOnUiThread.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());

    // цвета контрола
    private int colorDisable;
    private int colorPrimary;
    private int colorPrimaryLight;
    private int colorAccent;
    private int colorAccentLight;
    private int colorAccentDark;
    private int colorTextMainLight;
    private int colorTextAddLight;
    private int colorTransparent;

    // минимально допустимый размер текстов
    private float mMinTextSizeComfortLevel;
    private float mMinTextSizeAdditionalText;

    private float mDensity;

    // текущая уставка
    private int mPoints = -2732;

    // значение, выведенное в текстовом виде
    private int mPointsForTextView = -2732;

    // допустимое отклонение температуры в сторону увеличения
    private int mPositiveDeviation = 10;

    // целевая температура на этапе преднагрева
    private int mPreheatingTemperature = 0;

    // допустиме отклонение температуры в сторону уменьшения
    private int mNegativeDeviation = 10;

    // минимальное и максимальное значение в заданных границах
    private int mMin = -2732;
    private int mMax = 9999;

    // шаг
    private int mStep = 10;

    // ширина прогресса
    private int mProgressWidth = 24;

    // ширина дуги
    private int mArcWidth = 24;

    // направление движения по часовой стрелке или против
    private boolean mClockwise = true;

    // задизейблен или нет
    private boolean mEnabled = true;

    // количество обновлений значений (чтобы понять, инициализация ли)
    private int mUpdateTimes = 0;

    // предыдущий прогресс
    private float mPreviousProgress = -1;

    // текущий прогресс
    private float mCurrentProgress = 0;

    // достигли максимального значения
    private boolean isMax = false;

    // достигли минимального значения
    private boolean isMin = false;

    private Paint mTextComfort;
    private Paint mTextPaintChangingValue;
    private Paint mTextPaintCurMainValue;
    private Paint mTextPaintCurSecondaryValue;
    private Paint mTextPaintCurThirdValue;

    // палитра слева и справа
    private Paint mArcPaintLeft;
    private Paint mArcPaintRight;
    private Paint mProgressPaint;
    // палитра внутреннего круга
    private Paint mCirclePaint;

    private Paint mLineMainParamCurValue;
    private Paint mComfortLine;
    private Paint mPreheatingLine;

    // сектор для преднагрева
    private Paint mArcPaintPreheating;

    /**
     * Center of the view and radius of the ring's stroke midline, computed by onMeasure and used
     * by the tick lines and hit tests.
     */
    private int mTranslateX;
    private int mTranslateY;
    private int mArcRadius = 0;

    // прямоугольники для дополнительных обводок
    private RectF mOutArc1Rect = new RectF();
    private RectF mOutArc2Rect = new RectF();

    // прямоугольник для дуги
    private RectF mArcRect = new RectF();
    // прямоугольник для центрального круга
    private RectF mCircleRect = new RectF();

    // цвета дуги, прогресса и текста
    private int mArcColor;
    private int mProgressColor;
    private int mTextColor;

    /**
     * In dp until init scales them by density. The shrink loops in the draw methods decrement
     * these fields themselves, so a reduced size carries over to later frames and never grows
     * back.
     */
    private float mTextSizeMain = 200;
    private float mTextSizeAdditional = 50;

    private Rect mTextRectConstantValue = new Rect();
    private Rect mTextRectChangingValue = new Rect();
    private Rect mTextRectComfort = new Rect();
    private Rect mTextRectSecondaryValue = new Rect();
    private Rect mTextRectThirdValue = new Rect();

    // разрешено ли изменение уставки
    private boolean mProgressEnable = true;

    // касаются ли сейчас сектора уставки
    private boolean mProgressTouched;

    // касание началось в секторе уставки
    private boolean mTouchingComfortSector;

    // внутренний круг активен (заливка и обработка касаний)
    private boolean mCircleEnable;

    // тапнули во внутреннее поле
    private boolean mInnerCircleTouched;

    // цвет внутреннего круга при нажатии
    private int mCircleColorEnablePressed;
    // обычный цвет кружка
    private int mCircleColorEnable;
    // цвет кружка в активном состоянии (на время нажатия)
    private int mCircleColorActivePressed;
    // цвет кружка в активном состоянии
    private int mCircleColorActive;

    // цвета преднагрева и неактивного состояния
    private int mColorPreheating;
    private int mColorDisable;

    // активен ли внутренний круг
    private boolean mCircleActive;

    // основное значение (в текущих единицах измерения)
    private int mMainValue = 0;
    // 2-е значение (в текущих единицах измерения)
    private int mSecondaryValue = 0;
    // 3-е значение (в текущих единицах измерения)
    private int mThirdValue = 0;
    // значение таймера обратного отсчета
    private String mCountdownTimerValue = "";

    // показывается ли таймер вместо уставки
    private boolean mCountdownTimerVisible;

    // единицы измерения температуры ("°C" или "°F")
    private String mTemperatureUnit = ModeSensorHelper.MEA_TEMPERATURE;

    // тип 2-го параметра (температура, влажность, давление, освещенность, CO2 или PM2.5)
    private int mTypeSecondaryParam = PARAM_TYPE_TEMPERATURE;
    // типы 1-го и 3-го параметров (аналогично типу 2-го)
    private int mTypeMainParam;
    private int mTypeThirdParam;

    // есть ли у контроллера вторичный параметр (преднагрев)
    private boolean mSecondaryParamVisible = true;

    // есть ли у контроллера третичный параметр
    private boolean mThirdParamVisible = true;

    // инвертировать цвет дуг
    private boolean mInverseLeftRightArcColors;

    // флаг ожидания долгого тапа внутреннего круга
    private boolean mNeedWorkWaiterLongTouchInnerCircle;

    // флаг выполнения алгоритма ожидания долгого тапа внутреннего круга
    private boolean mIsWorkingWaiterLongTouchInnerCircle;

    /**
     * Set by the waiter thread when the long tap fires; it stops the following ACTION_UP from also
     * reporting a single tap.
     */
    private boolean mWasLongTouchInnerCircle;


    private Paint paintSecondaryParamIco;
    private Bitmap bitmapSecondaryParamIco;

    private Paint paintThirdParamIco;
    private Bitmap bitmapThirdParamIco;


    /** коллбэк с высокоуровневыми событиями (изменено значение в секторе и т.п.) */
    private OnRoundSliderWithButtonChangeListener mOnRoundSliderWithButtonChangeListener;


    /**
     * Built from code: no attributes are read, so every field keeps its default from init.
     */
    public ControlViewBoiler(Context context) {
        super(context);
        init(context, null);
    }

    public ControlViewBoiler(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Order matters: colors and screen-based widths are set first, XML attributes can then
     * override them, and only after that is mPoints clamped and are the Paints built from the
     * final flags. Example: a 1080 x 1920 portrait screen gives an arc width of 1080 * 0.15 = 162
     * px, or 54 px in landscape. At density 3 the main text becomes 600 px and the additional text
     * 150 px.
     */
    private void init(Context context, AttributeSet attrs) {
        mProgressTouched = false;
        mTouchingComfortSector = false;
        mInnerCircleTouched = false;
        mDensity = getResources().getDisplayMetrics().density;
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
        mTypeSecondaryParam = PARAM_TYPE_TEMPERATURE;
        mTypeThirdParam = PARAM_TYPE_PRESSURE;

        mArcColor = ContextCompat.getColor(context, R.color.color_arc);
        mProgressColor = ContextCompat.getColor(context, R.color.color_progress);

        // размер экрана
        int screenX = getResources().getDisplayMetrics().widthPixels;
        int screenY = getResources().getDisplayMetrics().heightPixels;
        int minScreenSize = Math.min(screenX, screenY);

        // в портретной ориентации дуга толще
        if (screenX < screenY) {
            mProgressWidth = mArcWidth = (int) (minScreenSize * 0.15);
        } else {
            mProgressWidth = mArcWidth = (int) (minScreenSize * 0.05);
        }
        mTextSizeMain = (int) (mTextSizeMain * mDensity);
        mTextSizeAdditional = (int) (mTextSizeAdditional * mDensity);

        mColorDisable = ContextCompat.getColor(context, R.color.colorDisableDark);

        mCircleColorEnable = ContextCompat.getColor(context, R.color.colorPrimary);
        mCircleColorEnablePressed = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        mCircleColorActive = ContextCompat.getColor(context, R.color.colorAccent);
        mCircleColorActivePressed = ContextCompat.getColor(context, R.color.colorAccentDark);

        mColorPreheating = ContextCompat.getColor(context, R.color.color_boiler_preheating);

        if (attrs != null) {
            final TypedArray a = initFromAttr(context, attrs);
            // The TypedArray is released here as soon as initFromAttr has copied all values into
            // fields.
            a.recycle();
        }

        // The max check runs before the min check, so if mMin exceeds mMax the result is mMin.
        mPoints = mPoints > mMax ? mMax : mPoints;
        mPoints = mPoints < mMin ? mMin : mPoints;

        initAllViews();
    }

    /**
     * Every attribute falls back to the current field value, so a missing attribute keeps the
     * default computed in init. Dimensions are truncated to whole pixels. The caller must recycle
     * the returned array.
     */
    private TypedArray initFromAttr(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundSliderWithButton, 0, 0);

        // разрешено ли изменение уставки
        mProgressEnable = a.getBoolean(R.styleable.RoundSliderWithButton_rswbEnableProgress,
                mProgressEnable);

        // текущая уставка/значение
        mPoints = a.getInteger(R.styleable.RoundSliderWithButton_rswbPoints, mPoints);
        // Copied before init clamps mPoints, so the label can start with the raw attribute value
        // even when it lies outside mMin..mMax.
        mPointsForTextView = mPoints;

        // допустимое отклонение в плюс и минус
        mPositiveDeviation = a.getInteger(R.styleable.RoundSliderWithButton_rswbPositiveDeviation, mPositiveDeviation);
        mNegativeDeviation = a.getInteger(R.styleable.RoundSliderWithButton_rswbNegativeDeviation, mNegativeDeviation);

        // границы
        mMin = a.getInteger(R.styleable.RoundSliderWithButton_rswbMinimum, mMin);
        mMax = a.getInteger(R.styleable.RoundSliderWithButton_rswbMaximum, mMax);
        // шаг
        mStep = a.getInteger(R.styleable.RoundSliderWithButton_rswbStep, mStep);

        // ширина прогресса
        mProgressWidth = (int) a.getDimension(R.styleable.RoundSliderWithButton_rswbProgressWidth, mProgressWidth);
        mProgressColor = a.getColor(R.styleable.RoundSliderWithButton_rswbProgressColor, mProgressColor);

        // ширина дуги
        mArcWidth = (int) a.getDimension(R.styleable.RoundSliderWithButton_rswbArcWidth, mArcWidth);
        // цвет дуги
        mArcColor = a.getColor(R.styleable.RoundSliderWithButton_rswbArcColor, mArcColor);

        // размер первого и второго текста
        mTextSizeMain = (int) a.getDimension(R.styleable.RoundSliderWithButton_rswbTextSizeMain, mTextSizeMain);
        mTextSizeAdditional = (int) a.getDimension(R.styleable.RoundSliderWithButton_rswbTextSizeAdditional, mTextSizeAdditional);
        // цвет текста
        mTextColor = a.getColor(R.styleable.RoundSliderWithButton_rswbTextColor, mTextColor);

        // направление рисования сектора (по часовой или наоборот)
        mClockwise = a.getBoolean(R.styleable.RoundSliderWithButton_rswbClockwise, mClockwise);

        // контрол активный или нет
        mEnabled = a.getBoolean(R.styleable.RoundSliderWithButton_rswbEnabled, mEnabled);

        // входит ли в отрисовку внутренний круг
        mCircleEnable = a.getBoolean(R.styleable.RoundSliderWithButton_rswbCircleEnable, mCircleEnable);
        mCircleColorEnable = a.getColor(R.styleable.RoundSliderWithButton_rswbCircleColorEnabled, mCircleColorEnable);
        mCircleColorEnablePressed = a.getColor(R.styleable.RoundSliderWithButton_rswbCircleColorEnabled, mCircleColorEnablePressed);

        mColorDisable = a.getColor(R.styleable.RoundSliderWithButton_rswbDisableColor, mColorDisable);
        mCircleColorActive = a.getColor(R.styleable.RoundSliderWithButton_rswbCircleColorActive, mCircleColorActive);
        mCircleColorActivePressed = a.getColor(R.styleable.RoundSliderWithButton_rswbCircleColorActivePressed, mCircleColorActivePressed);

        mMainValue = a.getInt(R.styleable.RoundSliderWithButton_rswbMainValue, mMainValue);
        mSecondaryValue = a.getInt(R.styleable.RoundSliderWithButton_rswbSecondaryValue, mSecondaryValue);
        mThirdValue = a.getInt(R.styleable.RoundSliderWithButton_rswbThirdValue, mThirdValue);

        // A missing unit attribute returns null, and the default temperature unit from
        // ModeSensorHelper is used instead.
        mTemperatureUnit = (a.getString(R.styleable.RoundSliderWithButton_rswbTemperatureUnit) == null
                ? ModeSensorHelper.MEA_TEMPERATURE
                : a.getString(R.styleable.RoundSliderWithButton_rswbTemperatureUnit));

        mInverseLeftRightArcColors = a.getBoolean(R.styleable.RoundSliderWithButton_rswbInverseLeftRightArcColors, mInverseLeftRightArcColors);

        return a;
    }

    /**
     * Rebuilds all Paints from the current mEnabled and mProgressEnable flags and replaces the
     * earlier instances. Called by init, setEnabled and setTypesOfParams. When the view is
     * disabled or progress is off, the setpoint texts become transparent and the remaining texts
     * and lines take gray colors.
     */
    private void initAllViews() {
        initCirclePaint();
        initProgressPaint();
        initOutArcs();

        mTextComfort = new Paint();
        mTextComfort.setColor(mEnabled && mProgressEnable ? colorPrimary : colorTransparent);
        mTextComfort.setAntiAlias(true);
        mTextComfort.setStyle(Paint.Style.FILL);
        // The label size is derived from mTextSizeAdditional through getTextSizeComfortLabel, so
        // it follows any shrinking of that size.
        mTextComfort.setTextSize(getTextSizeComfortLabel());
        mTextComfort.setTypeface(FontHelper.getFont(AppCore.getContext()));

        Paint innerCircle = new Paint();
        innerCircle.setColor(mEnabled && mProgressEnable ? colorDisable : colorTransparent);
        innerCircle.setAntiAlias(true);
        innerCircle.setStyle(Paint.Style.FILL);
        innerCircle.setTextSize(40);
        innerCircle.setTypeface(FontHelper.getFont(AppCore.getContext()));

        mTextPaintChangingValue = new Paint();
        mTextPaintChangingValue.setColor(mEnabled && mProgressEnable ? colorPrimary : colorTransparent);
        mTextPaintChangingValue.setAntiAlias(true);
        mTextPaintChangingValue.setStyle(Paint.Style.FILL);
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        mTextPaintChangingValue.setTypeface(FontHelper.getFont(AppCore.getContext()));

        mTextPaintCurMainValue = new Paint();
        if (mEnabled) {
            mTextPaintCurMainValue.setColor(mProgressEnable ? colorAccentDark : colorTextMainLight);
        }
        else {
            mTextPaintCurMainValue.setColor(colorDisable);
        }
        mTextPaintCurMainValue.setAntiAlias(true);
        mTextPaintCurMainValue.setStyle(Paint.Style.FILL);
        mTextPaintCurMainValue.setTextSize(mTextSizeMain);
        mTextPaintCurMainValue.setTypeface(FontHelper.getFont(AppCore.getContext()));

        // The secondary and third Paints are created only while their visibility flags are true.
        // Both flags default to true, so init always builds them.
        if (mSecondaryParamVisible) {
            mTextPaintCurSecondaryValue = new Paint();
            if (mEnabled && mProgressEnable) {
                mTextPaintCurSecondaryValue.setColor(mColorPreheating);
            } else {
                mTextPaintCurSecondaryValue.setColor(colorTransparent);
            }
            mTextPaintCurSecondaryValue.setAntiAlias(true);
            mTextPaintCurSecondaryValue.setStyle(Paint.Style.FILL);
            mTextPaintCurSecondaryValue.setTextSize(mTextSizeAdditional);
            mTextPaintCurSecondaryValue.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }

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

        mLineMainParamCurValue = new Paint();
        mLineMainParamCurValue.setColor(mEnabled && mProgressEnable ? colorAccentDark : colorDisable);
        mLineMainParamCurValue.setAntiAlias(true);
        mLineMainParamCurValue.setStyle(Paint.Style.STROKE);
        mLineMainParamCurValue.setStrokeWidth(5);

        Paint indicatorInternal4 = new Paint();
        indicatorInternal4.setColor(colorDisable);
        indicatorInternal4.setAntiAlias(true);
        indicatorInternal4.setStyle(Paint.Style.STROKE);
        indicatorInternal4.setStrokeWidth(3);

        mComfortLine = new Paint();
        mComfortLine.setColor(mEnabled ? colorTextMainLight : colorDisable);
        mComfortLine.setAntiAlias(true);
        mComfortLine.setStyle(Paint.Style.STROKE);
        mComfortLine.setStrokeWidth(5);

        mPreheatingLine = new Paint();
        mPreheatingLine.setColor(mEnabled ? colorTextMainLight : colorDisable);
        mPreheatingLine.setAntiAlias(true);
        mPreheatingLine.setStyle(Paint.Style.STROKE);
        mPreheatingLine.setStrokeWidth(5);
    }

    /**
     * Инициализация палитр для внешних линий.
     */
    private void initOutArcs() {
        Paint indicator = new Paint();
        indicator.setColor(mEnabled ? colorPrimaryLight : colorDisable);
        indicator.setAntiAlias(true);
        indicator.setStyle(Paint.Style.STROKE);
        indicator.setStrokeWidth(1 * mDensity);

        Paint indicatorInternal2 = new Paint();
        indicatorInternal2.setColor(colorDisable);
        indicatorInternal2.setAntiAlias(true);
        indicatorInternal2.setStyle(Paint.Style.STROKE);
        indicatorInternal2.setStrokeWidth(1 * mDensity);
    }

    /**
     * Инициализация палитры внутреннего круга (заливка или обводка).
     */
    private void initCirclePaint() {
        mCirclePaint = new Paint();
        setUnpressedColorForInnerCircle();

        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(mCircleEnable ? Paint.Style.FILL : Paint.Style.STROKE);

        int screenX = getResources().getDisplayMetrics().widthPixels;
        int screenY = getResources().getDisplayMetrics().heightPixels;
        int minScreenSize = Math.min(screenX, screenY);

        if (!mCircleEnable) {
            mCirclePaint.setStrokeWidth((int) (minScreenSize * 0.02));
        }
    }

    /**
     * Инициализация палитр левой и правой дуг, прогресса и преднагрева.
     */
    private void initProgressPaint() {
        mArcPaintRight = new Paint();
        if (mEnabled) {
            mArcPaintRight.setColor(mProgressEnable ? (mInverseLeftRightArcColors ? mArcColor : colorAccentLight) : colorDisable);
        }
        else {
            mArcPaintRight.setColor(colorDisable);
        }
        mArcPaintRight.setStrokeJoin(Paint.Join.ROUND);
        mArcPaintRight.setAntiAlias(true); // Включаем сглаживание
        mArcPaintRight.setStyle(Paint.Style.STROKE);
        mArcPaintRight.setStrokeWidth(mArcWidth);

        mArcPaintLeft = new Paint();
        if (mEnabled) {
            mArcPaintLeft.setColor(mProgressEnable ? (mInverseLeftRightArcColors ? colorAccentLight : mArcColor) : colorDisable);
        }
        else {
            mArcPaintLeft.setColor(colorDisable);
        }
        mArcPaintLeft.setStrokeJoin(Paint.Join.ROUND);
        mArcPaintLeft.setAntiAlias(true); // Включаем сглаживание
        mArcPaintLeft.setStyle(Paint.Style.STROKE);
        mArcPaintLeft.setStrokeWidth(mArcWidth);

        mProgressPaint = new Paint();
        if (mEnabled) {
            mProgressPaint.setColor(mProgressEnable ? mProgressColor : colorDisable);
        }
        else {
            mProgressPaint.setColor(colorDisable);
        }
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mProgressWidth);

        mArcPaintPreheating = new Paint();
        if (mEnabled) {
            mArcPaintPreheating.setColor(mProgressEnable ? mColorPreheating : colorDisable);
        }
        else {
            mArcPaintPreheating.setColor(colorDisable);
        }
        mArcPaintPreheating.setStrokeJoin(Paint.Join.ROUND);
        mArcPaintPreheating.setAntiAlias(true); // Включаем сглаживание
        mArcPaintPreheating.setStyle(Paint.Style.STROKE);
        mArcPaintPreheating.setStrokeWidth(mArcWidth);
    }

    /**
     * Is the behavior when the view's size is specified by a user.
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the
     *           parent
     * @param heightMeasureSpec vertical space requirements as imposed by the
     *           parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Produces a square ring centered in the view. A wrap_content side borrows the other
        // dimension's spec, and the spec passed to super.onMeasure is swapped to match.
        ViewGroup.LayoutParams ll = getLayoutParams();

        int width = 0;
        int height = 0;

        if (ll.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        } else {
            width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        }

        if (ll.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = width;
        } else {
            height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }

        final int min = Math.min(width, height);

        if (ll.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightMeasureSpec = widthMeasureSpec;
        } else if (ll.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthMeasureSpec = heightMeasureSpec;
        }

        // Записываем смещение (начало точки отсчета) по X и Y (центр)
        mTranslateX = (int) (width * 0.5f);
        mTranslateY = (int) (height * 0.5f);

        // диаметр дуги с учетом отступа и ширины дуги
        int scaledMin = min - getPaddingLeft() - mArcWidth;
        int radius = scaledMin / 2;
        mArcRadius = radius;

        // задаем границы дуги
        float top = height / 2 - radius;
        float left = width / 2 - radius;
        float right = left + scaledMin;
        float bottom = top + scaledMin;

        mArcRect.set(left, top, right, bottom);

        float pixel = 1 * mDensity;
        mOutArc1Rect.set(left - mArcWidth / 2 - pixel, top - mArcWidth / 2 - pixel,
                         right + mArcWidth / 2 + pixel, bottom + mArcWidth / 2 + pixel);
        mOutArc2Rect.set(left - mArcWidth / 2 - 0, top - mArcWidth / 2 - 0,
                         right + mArcWidth / 2 + 0, bottom + mArcWidth / 2 + 0);

        // Density is truncated before multiplying, so density 2.625 gives 16 px, not 21 px.
        int progressPadding = (int) mDensity * 8;

        // ограничения для внутреннего кружка
        mCircleRect.set(left + mArcWidth / 2 + progressPadding, top + mArcWidth / 2 + progressPadding,
                        right - mArcWidth / 2 - progressPadding, bottom - mArcWidth / 2 - progressPadding);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Инициализация иконки и палитры 2-го параметра,
     * рисуется слева от 2-го текста
     */
    private void initSecondaryParamIco() {
        paintSecondaryParamIco = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bitmap = null;
        switch (mTypeSecondaryParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            bitmap = BitmapFactory.decodeResource(this.getResources(), !mEnabled
                    ? R.drawable.temperature_disable
                    : (mProgressEnable ? R.drawable.temperature_accent : R.drawable.temperature_color_add_text));
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            bitmap = BitmapFactory.decodeResource(this.getResources(), !mEnabled
                    ? R.drawable.drop_disable
                    : (mProgressEnable ? R.drawable.drop_accent : R.drawable.drop_color_add_text_light));
            break;

        default:
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.transparent);
            break;
        }

        // матрица для масштабирования иконки
        final Matrix tempMatrix = new Matrix();
        tempMatrix.postScale(0.12f, 0.12f);

        Bitmap rotatedBmp = null;

        try {
            rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                             bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
            this.bitmapSecondaryParamIco = rotatedBmp;
        }
        catch (final Exception e) {
            this.bitmapSecondaryParamIco = null;
        }
    }

    /**
     * Инициализация иконки и палитры 3-го параметра,
     * рисуется слева от 3-го текста
     */
    private void initThirdParamIco() {
        paintThirdParamIco = new Paint(Paint.ANTI_ALIAS_FLAG);

        Bitmap bitmap = null;
        switch (mTypeThirdParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            bitmap = BitmapFactory.decodeResource(this.getResources(), !mEnabled
                    ? R.drawable.temperature_disable
                    : (mProgressEnable ? R.drawable.temperature_accent : R.drawable.temperature_color_add_text));
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            bitmap = BitmapFactory.decodeResource(this.getResources(), !mEnabled
                    ? R.drawable.drop_disable
                    : (mProgressEnable ? R.drawable.drop_accent : R.drawable.drop_color_add_text_light));
            break;

        default:
            bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.transparent);
            break;
        }

        // матрица для масштабирования иконки
        final Matrix tempMatrix = new Matrix();
        tempMatrix.postScale(0.12f, 0.12f);

        Bitmap rotatedBmp = null;

        try {
            rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0,
                                             bitmap.getWidth(), bitmap.getHeight(), tempMatrix, true);
            this.bitmapThirdParamIco = rotatedBmp;
        }
        catch (final Exception e) {
            this.bitmapThirdParamIco = null;
        }
    }

    /**
     * @param canvas The Canvas onto which the view is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Mirroring the canvas around the ring center makes every arc and tick run
        // counterclockwise without changing the angle math below.
        if (!mClockwise) {
            canvas.scale(-1, 1, mArcRect.centerX(), mArcRect.centerY());
        }

        // pointsWidth is the angle from the scale start to the sector start, and offsetWidth is
        // the sector's angular width. Example: mMin 0, mMax 900, mPoints 450, deviations 10 and 10
        // give pointsWidth 440 / 900 * 360 = 176 and offsetWidth 20 / 900 * 360 = 8.
        float pointsWidth = (float) (mPoints - mNegativeDeviation - mMin) / (mMax - mMin) * 360f;
        float offsetWidth = (float) (mPositiveDeviation + mNegativeDeviation) / (mMax - mMin) * 360f;

        // минимальная видимая ширина сектора уставки
        if (offsetWidth < .5f) offsetWidth = .5f;
        if (pointsWidth > 359.5f && pointsWidth < 360 && offsetWidth == .5f) {
            pointsWidth = 359.5f;
        }

        // рисуем правую дугу (от начала шкалы до сектора уставки)
        canvas.drawArc(mArcRect, -90 - 1, 2 + pointsWidth, false, mArcPaintRight);
        float angleLengthFixed = -90 + pointsWidth + offsetWidth - 1;
        // левая дуга рисуется, только если сектор уставки не дошел до конца шкалы
        if (angleLengthFixed < 269) {
            float angleStartFixed = -90 + pointsWidth + offsetWidth - 1;
            canvas.drawArc(mArcRect, angleStartFixed, 360 - ((pointsWidth + offsetWidth)) + 1, false, mArcPaintLeft);
        }

        // When the sector begins before mMin, for example mPoints only 5 above mMin with a
        // negative deviation of 10, the part before zero is cut from the sweep.
        if (pointsWidth < 0) {
            offsetWidth += pointsWidth;
            pointsWidth = 0;
        }
        // если сектор выходит за 360, то ограничиваем его до 360
        float progressWidth = pointsWidth + offsetWidth > 360 ? 360 - pointsWidth : offsetWidth;

        // Recomputed on every frame, so this Paint's color always reflects the current enabled,
        // touch and preheating state.
        mProgressPaint.setColor(getDrawProgressColor());
        canvas.drawArc(mArcRect, ANGLE_OFFSET + pointsWidth, progressWidth, false, mProgressPaint);

        // если преднагрев есть, то рисуем сектор для преднагрева
        if (mPreheatingTemperature > 0) {
            drawPreheating(canvas);
        }

        // Drawn after all arcs and before any text, so the readings sit on top of the filled
        // circle.
        canvas.drawArc(mCircleRect, 0, 360, false, mCirclePaint);

        drawComfortValue(canvas);

        drawPrimaryValue(canvas);
        if (mSecondaryParamVisible) {
            drawSecondaryParamValue(canvas);
        }
        if (mThirdParamVisible) {
            drawThirdParamValue(canvas);
        }

        // The tick lines are drawn last, above the arcs and the sector.
        drawComfortLine(canvas);
        drawMainValue(canvas);
    }

    /**
     * Precedence: disabled view or progress first, then an active sector drag, then gray while a
     * preheating sector is shown.
     */
    private int getDrawProgressColor() {
        if (!mEnabled || !mProgressEnable) {
            return colorDisable;
        }
        if (mTouchingComfortSector) {
            return mCircleColorEnablePressed;
        }
        return mPreheatingTemperature > 0 ? colorDisable : mProgressColor;
    }

    /**
     * Uses the same geometry as the main sector, including the half-degree floor and the trimming
     * at both ends, but centered on mPreheatingTemperature with the same deviations. Its boundary
     * tick is drawn by drawPreheatingLine.
     */
    private void drawPreheating(Canvas canvas) {
        float startFromAngle = (float) (mPreheatingTemperature - mNegativeDeviation - mMin) / (mMax - mMin) * 360f;
        float sweepAngle = (float) (mPositiveDeviation + mNegativeDeviation) / (mMax - mMin) * 360f;

        // минимальная видимая ширина сектора преднагрева
        if (sweepAngle < .5f) sweepAngle = .5f;
        if (startFromAngle > 359.5f && startFromAngle < 360 && sweepAngle == .5f) {
            startFromAngle = 359.5f;
        }
        if (startFromAngle < 0) {
            sweepAngle += startFromAngle;
            startFromAngle = 0;
        }
        float sweepOutAngle = startFromAngle + sweepAngle > 360 ? 360 - startFromAngle : sweepAngle;

        if (mEnabled) {
            mProgressPaint.setColor(mProgressEnable ? (mTouchingComfortSector ? mCircleColorEnablePressed : mProgressColor) : colorDisable);
        }
        else {
            mProgressPaint.setColor(colorDisable);
        }

        canvas.drawArc(mArcRect, ANGLE_OFFSET + startFromAngle, sweepOutAngle, false, mArcPaintPreheating);
        drawPreheatingLine(canvas);
    }

    /**
     * The value sits a quarter of the circle height above the center; while dragging it is lowered
     * by half its height to make room for the larger font. The caption is drawn only on screens
     * denser than 1.5, placed above the value by the value's height plus a 4 dp gap.
     */
    private void drawComfortValue(Canvas canvas) {
        String text = mCountdownTimerVisible
                ? getComfortTextValueAndSetTextSize_CountdownTimer()
                : getComfortTextValueAndSetTextSize_Comfort();

        mTextPaintChangingValue.getTextBounds(text, 0, text.length(), mTextRectChangingValue);

        canvas.drawText(text,
                        canvas.getWidth() / 2 - mTextRectChangingValue.width() / 2,
                        mTranslateY - (int) ((mProgressTouched
                                ? mCircleRect.height() / 4f - mTextRectChangingValue.height() / 2
                                : (mCircleRect.height() / 4f))),
                        mTextPaintChangingValue);

        if (mDensity > 1.5) {
            mTextComfort.setTextSize(getTextSizeComfortLabel());

            String textLabelComfortLevel = getResources().getString(R.string.param_title_comfort_level);
            mTextComfort.getTextBounds(textLabelComfortLevel, 0, textLabelComfortLevel.length(), mTextRectComfort);

            canvas.drawText(textLabelComfortLevel,
                            canvas.getWidth() / 2 - mTextRectComfort.width() / 2,
                            mTranslateY - (int) (mCircleRect.height() / 4f)
                                    - (mProgressTouched
                                    ? mTextRectChangingValue.height() / 2
                                    : mTextRectChangingValue.height())
                                    - (int) (mDensity * 4), // отступ для заголовка
                            mTextComfort);
        }
    }

    /**
     * Sized against the fixed template "00:00:00" rather than the actual timer text, so the font
     * stays the same as the digits change. Example at density 3: starting from 150 px, the size
     * drops one pixel at a time until the template fits 38% of the circle width or reaches the 36
     * px floor.
     */
    private String getComfortTextValueAndSetTextSize_CountdownTimer() {
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);

        // уменьшаем шрифт, пока текст не впишется в круг
        while (mTextPaintChangingValue.measureText("00:00:00") > mCircleRect.width() * 0.38
                && mTextSizeAdditional > mMinTextSizeAdditionalText) {
            mTextPaintChangingValue.setTextSize(--mTextSizeAdditional);
        }

        if (mProgressTouched) {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional + 12 * mDensity);
        } else {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        }

        return mCountdownTimerValue;
    }

    /**
     * Sizes the font against the widest sample text for the main type, then formats the value. A
     * disabled view shows UNKNOWN_VALUE with the unit still appended. Because the decrement writes
     * to mTextSizeAdditional, this also shrinks the secondary and third texts.
     */
    private String getComfortTextValueAndSetTextSize_Comfort() {
        String decorText = "99.9";
        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            decorText = decorValueForTemperature("+" + decorText);
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            decorText = decorValueForHumidity("199.0");
            break;

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            decorText = decorValueForPressure("999");
            break;

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            decorText = decorValueForLuminosity("99999");
            break;

        case ControlViewBoiler.PARAM_TYPE_CO2:
            decorText = decorValueForCO2("99999");
            break;

        case ControlViewBoiler.PARAM_TYPE_DUST:
            decorText = decorValueForDust("99999", true);
            break;
        }
        mTextPaintChangingValue.setTextSize(mTextSizeAdditional);

        // уменьшаем шрифт, пока текст не впишется в круг
        while (mTextPaintChangingValue.measureText(decorText) > mCircleRect.width() * 0.38 &&
               mTextSizeAdditional > mMinTextSizeAdditionalText) {
            mTextPaintChangingValue.setTextSize(--mTextSizeAdditional);
        }

        if (mProgressTouched) {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional + 12 * mDensity);
        }
        else {
            mTextPaintChangingValue.setTextSize(mTextSizeAdditional);
        }

        String result = UNKNOWN_VALUE;
        if (mEnabled) {
            result = convertValueOfComfortForDisplay();
        }

        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            result = decorValueForTemperature(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            result = decorValueForHumidity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            result = decorValueForPressure(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            result = decorValueForLuminosity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_CO2:
            result = decorValueForCO2(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_DUST:
            result = decorValueForDust(result, true);
            break;
        }

        return result;
    }

    /**
     * The caption is 8 dp smaller than the additional text but never smaller than 15 dp. Example
     * at density 3: 150 - 24 = 126 px, with a 45 px floor.
     */
    private float getTextSizeComfortLabel() {
        float decreaseSize = mTextSizeAdditional - (int) (mDensity * 8);
        return (decreaseSize < mMinTextSizeComfortLevel) ? mMinTextSizeComfortLevel : decreaseSize;
    }

    /**
     * Formats mPointsForTextView through the converter for the main type; dust uses the
     * AQI-channel converter. An unknown type falls back to the plain integer.
     */
    private String convertValueOfComfortForDisplay() {
        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return ModeSensorHelper.convertTemperatureForUi(mPointsForTextView);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return ModeSensorHelper.convertHumidityForUi(mPointsForTextView);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return ModeSensorHelper.convertPressureForUi(mPointsForTextView);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return ModeSensorHelper.convertLuminosityForUi(mPointsForTextView);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return ModeSensorHelper.convertCO2ForUi(mPointsForTextView);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return ModeSensorHelper.convertDustForUi_AqiChannel(mPointsForTextView);
        }

        // по умолчанию вернем значение как есть
        return String.valueOf(mPointsForTextView);
    }

    private void drawPrimaryValue(Canvas canvas) {
        // Skipped when the view is disabled, when the value is the -10000 marker, or when the
        // converter itself returns UNKNOWN_VALUE.
        String result = (mEnabled && mMainValue != -10000) ? convertValueOfMainParamForDisplay() : UNKNOWN_VALUE;
        if (result.equals(UNKNOWN_VALUE)) {
            return;
        }

        // максимальная длина числа
        String decorText = "199.9";

        // Each type pairs its formatted value with a sample string used only for sizing; CO2 and
        // dust are sized against the luminosity sample.
        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            result = decorValueForTemperature(result);
            decorText = decorValueForTemperature("199.9");
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            result = decorValueForHumidity(result);
            decorText = decorValueForHumidity("+999.9");
            break;

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            result = decorValueForPressure(result);
            decorText = decorValueForPressure("999");
            break;

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            result = decorValueForLuminosity(result);
            decorText = decorValueForLuminosity("99999");
            break;

        case ControlViewBoiler.PARAM_TYPE_CO2:
            result = decorValueForCO2(result);
            decorText = decorValueForLuminosity("99999");
            break;

        case ControlViewBoiler.PARAM_TYPE_DUST:
            result = decorValueForDust(result, true);
            decorText = decorValueForLuminosity("99999");
            break;
        }

        mTextPaintCurMainValue.setTextSize(mTextSizeMain);

        // уменьшаем шрифт, пока текст не впишется в круг
        while (mTextPaintCurMainValue.measureText(decorText) > mCircleRect.width() - 10 * 2 * mDensity &&
               mTextSizeMain > 8) {
            mTextPaintCurMainValue.setTextSize(--mTextSizeMain);
        }

        if (mProgressTouched) {
            mTextPaintCurMainValue.setTextSize(mTextSizeAdditional);
        }

        mTextPaintCurMainValue.getTextBounds(result, 0, result.length(), mTextRectConstantValue);
        // Subtracting half of descent plus ascent centers the glyphs vertically on mTranslateY
        // instead of placing the baseline there.
        canvas.drawText(result,
                        canvas.getWidth() / 2 - mTextRectConstantValue.width() / 2,
                        mTranslateY - (int) ((mTextPaintCurMainValue.descent() + mTextPaintCurMainValue.ascent()) / 2f),
                        mTextPaintCurMainValue);

    }

    /**
     * Formats mMainValue with the converter for the main type; dust uses the AQI-channel
     * converter, unlike the secondary and third readings.
     */
    private String convertValueOfMainParamForDisplay() {
        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return ModeSensorHelper.convertTemperatureForUi(mMainValue);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return ModeSensorHelper.convertHumidityForUi(mMainValue);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return ModeSensorHelper.convertPressureForUi(mMainValue);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return ModeSensorHelper.convertLuminosityForUi(mMainValue);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return ModeSensorHelper.convertCO2ForUi(mMainValue);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return ModeSensorHelper.convertDustForUi_AqiChannel(mMainValue);
        }

        // по умолчанию вернем значение как есть
        return String.valueOf(mMainValue);
    }

    /**
     * Placed a quarter of the circle height below the center. Its icon, when present, is drawn
     * immediately to the left of the text's measured width.
     */
    private void drawSecondaryParamValue(Canvas canvas) {
        mTextPaintCurSecondaryValue.setTextSize(mTextSizeAdditional);

        String result = (mEnabled && mSecondaryValue != -10000) ? convertValueOfSecondaryParamForDisplay() : UNKNOWN_VALUE;
        if (result.equals(UNKNOWN_VALUE)) {
            return;
        }

        // добавляем единицу измерения
        switch (mTypeSecondaryParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            result = decorValueForTemperature(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            result = decorValueForHumidity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            result = decorValueForPressure(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            result = decorValueForLuminosity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_CO2:
            result = decorValueForCO2(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_DUST:
            result = decorValueForDust(result, false);
            break;

        case ControlViewBoiler.PARAM_TYPE_ABSENT:
            result = "";
        }

        mTextPaintCurSecondaryValue.getTextBounds(result, 0, result.length(), mTextRectSecondaryValue);
        canvas.drawText(result,
                        canvas.getWidth() / 2 - mTextRectSecondaryValue.width() / 2,
                        mTranslateY + (int) ((mCircleRect.height() / 4f)) - (int) ((mTextPaintCurSecondaryValue.descent() + mTextPaintCurSecondaryValue.ascent()) / 2f),
                        mTextPaintCurSecondaryValue);

        // рисуем иконку, если она есть
        if (this.bitmapSecondaryParamIco != null) {
            canvas.drawBitmap(this.bitmapSecondaryParamIco,
                              canvas.getWidth() / 2 - mTextRectSecondaryValue.width() / 2 - this.bitmapSecondaryParamIco.getWidth(),
                              mTranslateY + (int) ((mCircleRect.height() / 4f)) - this.bitmapSecondaryParamIco.getHeight() / 2 - 4,
                              this.paintSecondaryParamIco);
        }
    }

    /**
     * Dust here goes through convertDustForUi and gets the MEA_DUST suffix.
     */
    private String convertValueOfSecondaryParamForDisplay() {
        switch (mTypeSecondaryParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return ModeSensorHelper.convertTemperatureForUi(mSecondaryValue);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return ModeSensorHelper.convertHumidityForUi(mSecondaryValue);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return ModeSensorHelper.convertPressureForUi(mSecondaryValue);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return ModeSensorHelper.convertLuminosityForUi(mSecondaryValue);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return ModeSensorHelper.convertCO2ForUi(mSecondaryValue);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return ModeSensorHelper.convertDustForUi(mSecondaryValue);
        }

        // по умолчанию вернем значение как есть
        return String.valueOf(mSecondaryValue);
    }

    /**
     * Shares the additional text size; its baseline is pushed lower by three times descent plus
     * ascent so it sits below the secondary line.
     */
    private void drawThirdParamValue(Canvas canvas) {
        mTextPaintCurThirdValue.setTextSize(mTextSizeAdditional);

        String result = (mEnabled && mThirdValue != -10000) ? convertValueOfThirdParamForDisplay() : UNKNOWN_VALUE;
        if (result.equals(UNKNOWN_VALUE)) {
            return;
        }

        // добавляем единицу измерения
        switch (mTypeThirdParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            result = decorValueForTemperature(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            result = decorValueForHumidity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            result = decorValueForPressure(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            result = decorValueForLuminosity(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_CO2:
            result = decorValueForCO2(result);
            break;

        case ControlViewBoiler.PARAM_TYPE_DUST:
            result = decorValueForDust(result, false);
            break;
        }

        mTextPaintCurThirdValue.getTextBounds(result, 0, result.length(), mTextRectThirdValue);
        canvas.drawText(result,
                        canvas.getWidth() / 2 - mTextRectThirdValue.width() / 2,
                        mTranslateY + (int) ((mCircleRect.height() / 4f)) - (int) (mTextPaintCurThirdValue.descent() + mTextPaintCurThirdValue.ascent()) * 3,
                        mTextPaintCurThirdValue);

        // рисуем иконку, если она есть
        if (this.bitmapThirdParamIco != null) {
            canvas.drawBitmap(this.bitmapThirdParamIco,
                              canvas.getWidth() / 2 - mTextRectThirdValue.width() / 2 - this.bitmapThirdParamIco.getWidth(),
                              mTranslateY + (int) ((mCircleRect.height() / 4f)) - this.bitmapThirdParamIco.getHeight() / 2 - 4,
                              this.paintThirdParamIco);
        }
    }

    private String convertValueOfThirdParamForDisplay() {
        switch (mTypeThirdParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return ModeSensorHelper.convertTemperatureForUi(mThirdValue);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return ModeSensorHelper.convertHumidityForUi(mThirdValue);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return ModeSensorHelper.convertPressureForUi(mThirdValue);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return ModeSensorHelper.convertLuminosityForUi(mThirdValue);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return ModeSensorHelper.convertCO2ForUi(mThirdValue);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return ModeSensorHelper.convertDustForUi(mThirdValue);
        }

        // по умолчанию вернем значение как есть
        return String.valueOf(mThirdValue);
    }

    /**
     * Tick at the setpoint, from the ring's midline to its outer edge. Example: mMin 0, mMax 900
     * gives 2.5 per degree, so mPoints 450 maps to 180 degrees, then to 90 after the offset, which
     * points straight down on screen. Angles outside 0..360 are moved to the top.
     */
    private void drawComfortLine(Canvas canvas) {
        float outDegree = (mPoints - mMin) / valuePerDegree();

        if (outDegree < 0 || outDegree > 360) {
            outDegree = 0;
        }

        outDegree = ANGLE_OFFSET + outDegree;

        canvas.drawLine(
                mTranslateX + (float) Math.cos(Math.toRadians(outDegree)) * mArcRadius,
                mTranslateY + (float) Math.sin(Math.toRadians(outDegree)) * mArcRadius,
                mTranslateX + (float) Math.cos(Math.toRadians(outDegree)) * (mArcRadius + mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(outDegree)) * (mArcRadius + mArcWidth / 2),
                mComfortLine);
    }

    /**
     * Same mapping as drawComfortLine, applied to mPreheatingTemperature and drawn with the
     * preheating tick Paint.
     */
    private void drawPreheatingLine(Canvas canvas) {
        float outDegree = (mPreheatingTemperature - mMin) / valuePerDegree();

        if (outDegree < 0 || outDegree > 360) {
            outDegree = 0;
        }

        outDegree = ANGLE_OFFSET + outDegree;

        canvas.drawLine(
                mTranslateX + (float) Math.cos(Math.toRadians(outDegree)) * mArcRadius,
                mTranslateY + (float) Math.sin(Math.toRadians(outDegree)) * mArcRadius,
                mTranslateX + (float) Math.cos(Math.toRadians(outDegree)) * (mArcRadius + mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(outDegree)) * (mArcRadius + mArcWidth / 2),
                mPreheatingLine);
    }

    /**
     * Tick for the current reading, spanning the full ring width from its inner to its outer edge.
     * The -10000 marker or an out-of-scale value puts it at the top.
     */
    private void drawMainValue(Canvas canvas) {
        float fromSectorToMainParamDegree = (mMainValue == -10000) ? 0 : ((mMainValue - mMin) / valuePerDegree());

        if (fromSectorToMainParamDegree < 0 || fromSectorToMainParamDegree > 360) {
            fromSectorToMainParamDegree = 0;
        }

        fromSectorToMainParamDegree = ANGLE_OFFSET + fromSectorToMainParamDegree;

        canvas.drawLine(
                mTranslateX + (float) Math.cos(Math.toRadians(fromSectorToMainParamDegree)) * Math.abs(mArcRadius - mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(fromSectorToMainParamDegree)) * Math.abs(mArcRadius - mArcWidth / 2),
                mTranslateX + (float) Math.cos(Math.toRadians(fromSectorToMainParamDegree)) * (mArcRadius + mArcWidth / 2),
                mTranslateY + (float) Math.sin(Math.toRadians(fromSectorToMainParamDegree)) * (mArcRadius + mArcWidth / 2),
                mLineMainParamCurValue);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not take the gesture at all, so no later events of it arrive here.
        if (!mEnabled) return false;
        // Stops a scrolling parent from taking over the drag; onTouchEvent gives interception back
        // on ACTION_UP and ACTION_CANCEL.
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
            case MotionEvent.ACTION_UP:

                // Reported for every release, wherever the gesture was.
                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onStopTouchComfortCircle(this);
                }
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                // The wrap locks are cleared before the final updateOnTouch, so the release point
                // itself is processed unlocked.
                isMax = false;
                isMin = false;
                updateOnTouch(event);
                break;
            case MotionEvent.ACTION_CANCEL:

                // Cancel only notifies the listener and resets state; it does not pass the event
                // to updateOnTouch.
                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onStopTouchComfortCircle(this);
                }
                setPressed(false);
                isMax = false;
                isMin = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return true;
    }

    @Override
    protected void drawableStateChanged() {
        // setPressed changes the drawable state, and this forces a redraw for it.
        super.drawableStateChanged();
        invalidate();
    }

    /**
     * The sector takes precedence. ACTION_DOWN decides whether the gesture starts in the sector,
     * and a move into the sector can switch to it but never back. A switch releases any pressed
     * inner circle and cancels its long tap. Otherwise the inner circle handles the event if it is
     * touched now or was pressed earlier.
     */
    private void updateOnTouch(MotionEvent event) {
        setPressed(true);

        // проверяем, коснулись ли внутренней области круга
        boolean isTouchInsideInnerCircle = isTouchAtInnerCircle(event.getX(), event.getY());
        boolean isTouchInsideComfortSector = isTouchAtComfortSector(event.getX(), event.getY());

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchingComfortSector = isTouchInsideComfortSector;
            break;
        case MotionEvent.ACTION_MOVE:
            if (isTouchInsideComfortSector) {
                mTouchingComfortSector = true;
            }
            break;
        }

        if (mTouchingComfortSector) {
            // the gesture moved from the inner circle to the sector: release the circle
            if (mInnerCircleTouched) {
                setUnpressedColorForInnerCircle();
                mInnerCircleTouched = false;
                mWasLongTouchInnerCircle = false;
                mNeedWorkWaiterLongTouchInnerCircle = false;
            }
            handleComfortSectorTouch(event);
        }
        else if (isTouchInsideInnerCircle || mInnerCircleTouched) {
            handleInnerCircleTouch(event);
        }
    }

    /**
     * Uses half the smaller side of mCircleRect as the radius, with a plain Euclidean distance
     * from its center.
     */
    private boolean isTouchAtInnerCircle(float eventX, float eventY) {
        float sphereHalfDiameter = ((mCircleRect.height() / 2f) > (mCircleRect.width() / 2f)) ? mCircleRect.width() : mCircleRect.height();
        float sphereRadius = sphereHalfDiameter / 2;
        float sphereX = mCircleRect.centerX();
        float sphereY = mCircleRect.centerY();
        float touchRadius = (float) Math.pow(Math.pow(eventX - sphereX, 2) + Math.pow(eventY - sphereY, 2), 0.5);

        return (touchRadius <= sphereRadius);
    }

    /**
     * Обрабатывает касание рамки диапазона
     */
    private boolean isTouchAtComfortSector(float eventX, float eventY) {
        if (!mProgressEnable) return false;
        // проверяем, коснулись ли сектора и отклонения
        float ringX = mCircleRect.centerX();
        float ringY = mCircleRect.centerY();
        float touchRadius1 = (float) Math.pow(Math.pow(eventX - ringX, 2) + Math.pow(ringY - eventY, 2), 0.5);

        boolean isGoodRange = (touchRadius1 >= (float) (mArcRadius - mArcWidth / 2) &&
                               touchRadius1 <= (float) (mArcRadius + mArcWidth / 2));

        // прикоснулись не в то место
        if (!isGoodRange) {
            return false;
        }

        float minAngle = (float) (mPoints - mNegativeDeviation - mMin) / (mMax - mMin) * 360f;
        float sweepAngle = (float) (mPositiveDeviation + mNegativeDeviation) / (mMax - mMin) * 360f;
        if (minAngle < 0) {
            sweepAngle = minAngle + sweepAngle;
            minAngle = 0;
        }
        if (minAngle + sweepAngle > 360) {
            sweepAngle = 360 - minAngle;
        }

        // угол касания, отсчитанный от вертикали по часовой стрелке
        double angle1 = Math.toDegrees(Math.atan2(mClockwise ? eventX - ringX : ringX - eventX, -(eventY - ringY)));

        // нормализуем угол
        if (angle1 < 0) angle1 += 360;

        // сектор с запасом в 5 градусов с каждой стороны
        boolean isGoodDegree = (angle1 >= (!((minAngle - 5.0) < 0) ? (minAngle - 5.0) : 0) &&
                                angle1 <= ((!((minAngle + sweepAngle + 5.0) > 360) ? (minAngle + sweepAngle + 5.0) : 360)));

        return isGoodDegree;
    }

    /**
     * Nothing happens unless the circle is enabled and a listener is set. ACTION_MOVE only
     * triggers the redraw at the end.
     */
    private void handleInnerCircleTouch(MotionEvent event) {
        if (!mCircleEnable || mOnRoundSliderWithButtonChangeListener == null)
            return;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressedColorForInnerCircle();
            mInnerCircleTouched = true;
            startWaiterLongTouchInnerCircle();
            break;

        case MotionEvent.ACTION_UP:
            // становимся обычного цвета
            setUnpressedColorForInnerCircle();

            // одиночный тап: палец отпущен внутри круга...
            boolean touchAtInnerCircle = isTouchAtInnerCircle(event.getX(), event.getY());
            // A single tap is reported only when the finger lifts inside the circle and no long
            // tap has fired during the press.
            if (touchAtInnerCircle &&
                !mWasLongTouchInnerCircle)  //  ...и еще не срабатывал долгий тап
            {
                mOnRoundSliderWithButtonChangeListener.onStopCircleTouch();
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
     * Polls every 10 ms until the timeout passes or the press is cancelled by clearing
     * mNeedWorkWaiterLongTouchInnerCircle. If it is still pending at the end, the long tap fires.
     * The running flag is cleared in both outcomes, which allows the next press to start a new
     * waiter.
     */
    private void startWaiterLongTouchInnerCircle() {
        // проверка: выполняется ли уже ожидание долгого тапа
        if (mIsWorkingWaiterLongTouchInnerCircle) return;
        mNeedWorkWaiterLongTouchInnerCircle = true;
        mIsWorkingWaiterLongTouchInnerCircle = true;
        DaemonThread waiter = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                final long endTime = System.currentTimeMillis() + TOUCH_TIMEOUT_LONG_CLICK;
                long curTime = System.currentTimeMillis();
                while (endTime > curTime && mNeedWorkWaiterLongTouchInnerCircle) {
                    try {
                        Thread.sleep(10);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
                    curTime = System.currentTimeMillis();
                }
                if (mNeedWorkWaiterLongTouchInnerCircle) {
                    onLongTouchInnerCircle();
                }
                mIsWorkingWaiterLongTouchInnerCircle = false;
            }
        });
        waiter.start();
    }

    /**
     * Runs on the waiter thread: the flag is set right away so the coming ACTION_UP skips the tap,
     * and the listener call is posted to the UI thread.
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
     * A disabled view uses colorDisable; otherwise mCircleActive chooses between the active and
     * the enable color.
     */
    private void setUnpressedColorForInnerCircle() {
        mCirclePaint.setColor(!mEnabled ? colorDisable : (mCircleActive ? mCircleColorActive : mCircleColorEnable));
    }

    private void setPressedColorForInnerCircle() {
        mCirclePaint.setColor(!mEnabled ? colorDisable : (mCircleActive ? mCircleColorActivePressed : mCircleColorEnablePressed));
    }

    /**
     * ACTION_DOWN marks the drag and still converts its point, so a tap inside the sector already
     * moves the setpoint. Release ends the drag, notifies the listener and clears the sector flag
     * without using the release position.
     */
    private void handleComfortSectorTouch(MotionEvent event) {
        if (!mProgressEnable) return;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mProgressTouched = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mProgressTouched = false;
            invalidate();

            // вызываем событие, что перестали устанавливать параметр
            if (mOnRoundSliderWithButtonChangeListener != null) {
                mOnRoundSliderWithButtonChangeListener.onStopTrackingTouch(this);
            }
            mTouchingComfortSector = false;
            return;
        }

        double degree = convertTouchEventPointToAngle(event.getX(), event.getY());
        int progress = convertAngleToProgress(degree);
        updatePoints(progress, true);
    }

    /**
     * Returns degrees clockwise from twelve o'clock. Example: a touch directly right of center
     * gives atan2(0, r) = 0, plus 90 = 90; directly left gives 180 + 90 = 270; the upper-left
     * quadrant comes out negative and gets 360 added.
     */
    private double convertTouchEventPointToAngle(float xPos, float yPos) {
        float x = xPos - (mTranslateX);
        float y = yPos - (mTranslateY);

        if (!mClockwise) {
            x = -x;
        }

        // угол отсчитывается от вертикали
        double angle = Math.toDegrees(Math.atan2(y, x) + (Math.PI / 2));

        if (angle < 0) {
            angle = 360 + angle;
        }

        return angle;
    }

    /**
     * Example: mMin 0, mMax 900 gives 2.5 per degree, so 180 degrees rounds to 450. A result
     * outside mMin..mMax is reported as INVALID_VALUE.
     */
    private int convertAngleToProgress(double angle) {
        int progress = mMin + (int) (Math.round(angle * valuePerDegree()));

        if (progress < mMin) {
            return INVALID_VALUE;
        }

        if (progress > mMax) {
            return INVALID_VALUE;
        }

        return progress;
    }

    /**
     * Value units per degree of the full circle, for example 900 / 360 = 2.5; the float cast keeps
     * the fraction.
     */
    private float valuePerDegree() {
        return (float) (mMax - mMin) / 360;
    }

    /**
     * Когда значение точек изменилось (обновили)
     *
     * @param points новые точки
     */
    private void updatePoints(int points, boolean fromUser) {
        updateProgress(points, fromUser);
    }

    /**
     * Caps the progress and tracks its last two values. A jump from within 1 of mMax to within 1
     * of mMin (or the reverse) locks the value at that end and reports the end to the listener;
     * with a listener, the method returns right away. While locked, later updates return early.
     * The max lock clears when a decreasing value is again within 1 of mMax, and the min lock
     * clears when a rise starts from within 1 of mMin. Example: range 0..900, previous 899,
     * current 1 sets the max lock and reports 900. setPoints values pass through the same checks.
     */
    private void updateProgress(int progress, boolean fromUser) {
        mUpdateTimes = mUpdateTimes + 1;

        if (progress == INVALID_VALUE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateProgress() RETURN, progress == INVALID_VALUE");
            return;
        }

        if (mUpdateTimes == 1) {
            mCurrentProgress = progress;
        }
        else {
            mPreviousProgress = mCurrentProgress;

            // ограничения на минимальное значение
            if (progress < mMin) {
                progress = mMin;
            }

            // ограничения на максимальное значение
            else {
                // This cap uses the type-wide maximum; the clamp to mMax comes after the lock
                // checks.
                switch (mTypeMainParam) {
                case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
                    if (progress > MAX_TEMPERATURE) {
                        progress = MAX_TEMPERATURE;
                    }
                    break;

                case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
                    if (progress > MAX_HUMIDITY) {
                        progress = MAX_HUMIDITY;
                    }
                    break;

                case ControlViewBoiler.PARAM_TYPE_PRESSURE:
                    if (progress > MAX_PRESSURE) {
                        progress = MAX_PRESSURE;
                    }
                    break;

                case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
                    if (progress > MAX_LUMINOSITY) {
                        progress = MAX_LUMINOSITY;
                    }
                    break;

                case ControlViewBoiler.PARAM_TYPE_CO2:
                    if (progress > MAX_CO2) {
                        progress = MAX_CO2;
                    }
                    break;

                case ControlViewBoiler.PARAM_TYPE_DUST:
                    if (progress > MAX_DUST) {
                        progress = MAX_DUST;
                    }
                    break;
                }
            }

            mCurrentProgress = progress;
        }

        /*
         * Если значение было максимальным и перескочило к минимуму,
         * то фиксируем максимум.
         * Если значение было минимальным и перескочило к максимуму,
         * то фиксируем минимум.
         */

        if (mUpdateTimes > 1 && !isMin && !isMax) {
            if (mPreviousProgress >= (double) mMax - 1 &&
                mCurrentProgress <= (double) mMin + 1 &&
                mPreviousProgress > mCurrentProgress) {
                isMax = true;
                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, mMax, fromUser);
                    return;
                }
                progress = mMax;
            }
            else if (mCurrentProgress >= (double) mMax - 1 &&
                     mPreviousProgress <= (double) mMin + 1 &&
                     mCurrentProgress > mPreviousProgress) {
                isMin = true;
                if (mOnRoundSliderWithButtonChangeListener != null) {
                    mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, mMin, fromUser);
                    return;
                }
                progress = mMin;
            }
        }

        // проверяем наш флаг
        if (isMax) {
            // если значение уменьшается от максимума, то снимаем флаг
            if (mCurrentProgress < mPreviousProgress) {
                if (mCurrentProgress >= (double) mMax - 1) {
                    isMax = false;
                }
            }
        }

        if (isMin) {
            if (mPreviousProgress < mCurrentProgress) {
                if (mPreviousProgress <= (double) mMin + 1) {
                    isMin = false;
                }
            }
        }
        if (isMax || isMin) {
            return;
        }

        // если прогресс вышел за границы диапазона
        boolean isOutOfRange = (progress > mMax || progress < mMin);

        if (progress > mMax) {
            progress = mMax;
        }

        if (progress < mMin) {
            progress = mMin;
        }

        mPoints = progress;
        if (!isOutOfRange) {
            mPointsForTextView = progress;
        }

        if (mOnRoundSliderWithButtonChangeListener != null) {
            mOnRoundSliderWithButtonChangeListener.onPointsChanged(this, progress, fromUser);
        }

        invalidate();
    }

    /**
     * Adds a plus sign unless the text starts with a minus, then appends the unit; UNKNOWN_VALUE
     * gets only the unit. Example: "21.5" becomes "+21.5" followed by mTemperatureUnit, and "-3.0"
     * keeps its sign.
     */
    private String decorValueForTemperature(String value) {
        return value.equals(UNKNOWN_VALUE)
                ? (value + mTemperatureUnit)
                : (value.indexOf("-") != 0 ? ("+" + value + mTemperatureUnit) : (value + mTemperatureUnit));
    }

    private String decorValueForHumidity(String value) {
        return value + MEA_HUMIDITY;
    }

    private String decorValueForPressure(String value) {
        return value + " " + MEA_PRESSURE;
    }

    private String decorValueForLuminosity(String value) {
        return value + " " + MEA_LUMINOSITY;
    }

    private String decorValueForCO2(String value) {
        return value + " " + MEA_CO2;
    }

    /**
     * The flag selects the empty AQI suffix for the main reading and MEA_DUST for the secondary
     * and third readings.
     */
    private String decorValueForDust(String value, boolean isAqi_Main_parameter) {
        return value + " " + (isAqi_Main_parameter ? MEA_DUST_AQI : MEA_DUST);
    }

    public int getPositiveDeviation() {
        return mPositiveDeviation;
    }

    /**
     * Takes effect on the next draw and the next sector hit test; no redraw is requested here.
     */
    public void setPositiveDeviation(int value) {
        mPositiveDeviation = value;
    }

    public int getNegativeDeviation() {
        return mNegativeDeviation;
    }

    public void setNegativeDeviation(int value) {
        mNegativeDeviation = value;
    }

    public int getProgress() {
        return mPoints;
    }

    public boolean isProgressEnable() {
        return mProgressEnable;
    }

    /**
     * Recolors the existing Paints in place instead of rebuilding them through initAllViews, then
     * rebuilds only the arc and progress Paints. With the view enabled and progress off, the
     * main-value tick becomes transparent.
     */
    public void setProgressEnable(boolean progressEnable) {
        if (progressEnable == mProgressEnable) return;

        mProgressEnable = progressEnable;
        mTextPaintCurMainValue.setColor(mProgressEnable ? colorAccentDark : colorTextMainLight);

        mTextComfort.setColor(mEnabled && mProgressEnable ? colorPrimary : colorTransparent);
        updateComfortValueTextColor();

        if (mSecondaryParamVisible) {
            if (mEnabled && mProgressEnable) {
                mTextPaintCurSecondaryValue.setColor(mColorPreheating);
            } else {
                mTextPaintCurSecondaryValue.setColor(colorTransparent);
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
        mPreheatingLine.setColor(mProgressEnable ? colorTextMainLight : colorDisable);
        initProgressPaint();
        invalidate();
    }

    /**
     * @return включен ли внутренний круг
     */
    public boolean isCircleEnable() {
        return mCircleEnable;
    }

    /**
     * Устанавливаем значение, нужно ли рисовать внутренний круг или нет
     *
     * @param circleEnable нужно ли рисовать внутренний круг
     */
    public void setCircleEnable(boolean circleEnable) {
        // Rebuilding the circle Paint also resets it to the unpressed color and switches between
        // fill and stroke.
        if (circleEnable == mCircleEnable) return;
        mCircleEnable = circleEnable;
        initCirclePaint();
        invalidate();
    }

    /**
     * @return активен ли круг (имеет 2 состояния)
     */
    public boolean isCircleActive() {
        return mCircleActive;
    }

    public void setCircleActive(boolean active) {
        if (mCircleActive == active) return;
        mCircleActive = active;
        // Applies the unpressed color for the new state directly, without the disabled check used
        // by setUnpressedColorForInnerCircle.
        mCirclePaint.setColor(mCircleActive ? mCircleColorActive : mCircleColorEnable);
        invalidate();
    }

    public void setSecondaryParamVisible(boolean secondaryParamVisible) {
        // The next draw reads this flag; its Paint must already exist, which initAllViews
        // guarantees while the flag was true.
        mSecondaryParamVisible = secondaryParamVisible;
    }

    public void setThirdParamVisible(boolean thirdParamVisible) {
        mThirdParamVisible = thirdParamVisible;
    }

    public void setPoints(int progress) {
        // The label value is written before the checks in updateProgress, so it shows the passed
        // value even when mPoints gets clamped or the update is ignored. Listener calls made from
        // here carry fromUser = false.
        mPointsForTextView = progress;
        updateProgress(progress, false);
    }

    /**
     * @return уставка
     */
    public int getPoints() {
        return mPoints;
    }

    public void setMainValue(int mainValue) {
        // The marker is kept as is; any other value is clamped to the main type's range, not to
        // mMin..mMax. Example: a temperature of 12000 is stored as 9999.
        mMainValue = mainValue != -10000 ? checkRangeValueOfMainParam(mainValue) : -10000;
        invalidate();
    }

    /**
     * An unknown type returns the value unclamped. The secondary and third variants below follow
     * the same pattern with their own type fields.
     */
    private int checkRangeValueOfMainParam(int value) {
        switch (mTypeMainParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return checkRange_Temperature(value);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return checkRange_Humidity(value);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return checkRange_Pressure(value);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return checkRange_Luminosity(value);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return checkRange_CO2(value);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return checkRange_Dust(value);
        }

        // по умолчанию без проверки
        return value;
    }

    /**
     * @return основное значение
     */
    public int getMainValue() {
        return mMainValue;
    }

    public void setSecondaryValue(int secondaryValue) {
        mSecondaryValue = secondaryValue != -10000 ? checkRangeValueOfSecondaryParam(secondaryValue) : -10000;
        invalidate();
    }

    private int checkRangeValueOfSecondaryParam(int value) {
        switch (mTypeSecondaryParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return checkRange_Temperature(value);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return checkRange_Humidity(value);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return checkRange_Pressure(value);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return checkRange_Luminosity(value);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return checkRange_CO2(value);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return checkRange_Dust(value);
        }

        // по умолчанию без проверки
        return value;
    }

    public void setThirdValue(int thirdValue) {
        mThirdValue = thirdValue != -10000 ? checkRangeValueOfThirdParam(thirdValue) : -10000;
        invalidate();
    }

    private int checkRangeValueOfThirdParam(int value) {
        switch (mTypeThirdParam) {
        case ControlViewBoiler.PARAM_TYPE_TEMPERATURE:
            return checkRange_Temperature(value);

        case ControlViewBoiler.PARAM_TYPE_HUMIDITY:
            return checkRange_Humidity(value);

        case ControlViewBoiler.PARAM_TYPE_PRESSURE:
            return checkRange_Pressure(value);

        case ControlViewBoiler.PARAM_TYPE_LUMINOSITY:
            return checkRange_Luminosity(value);

        case ControlViewBoiler.PARAM_TYPE_CO2:
            return checkRange_CO2(value);

        case ControlViewBoiler.PARAM_TYPE_DUST:
            return checkRange_Dust(value);
        }

        // по умолчанию без проверки
        return value;
    }

    public void setCountdownTimerValue(String timerValue) {
        // Shown only while showCountdownTimer is in effect; drawComfortValue then draws this text
        // instead of the setpoint.
        mCountdownTimerValue = timerValue;
        invalidate();
    }

    public void showCountdownTimer() {
        // Changes the text color only; the new label appears on the next redraw.
        mCountdownTimerVisible = true;
        updateComfortValueTextColor();
    }

    public void hideCountdownTimer() {
        mCountdownTimerVisible = false;
        updateComfortValueTextColor();
    }

    /**
     * While the timer is shown, the text stays visible even when progress is off; disabling the
     * view always makes it transparent.
     */
    private void updateComfortValueTextColor() {
        int color = mCountdownTimerVisible ? colorTextMainLight : colorPrimary;
        mTextPaintChangingValue.setColor(mEnabled && (mProgressEnable || mCountdownTimerVisible) ? color : colorTransparent);
    }

    /**
     * @return значение 2-го параметра контроллера
     */
    public int getSecondaryValue() {
        return mSecondaryValue;
    }

    /**
     * @return значение 3-го параметра контроллера
     */
    public int getThirdValue() {
        return mThirdValue;
    }


    /**
     * @return ширина прогресса
     */
    public int getProgressWidth() {
        return mProgressWidth;
    }

    /**
     * Updates the stored width and the progress Paint's stroke. The ring geometry from onMeasure
     * still uses mArcWidth.
     */
    public void setProgressWidth(int mProgressWidth) {
        this.mProgressWidth = mProgressWidth;
        mProgressPaint.setStrokeWidth(mProgressWidth);
    }

    /**
     * @return ширина дуги
     */
    public int getArcWidth() {
        return mArcWidth;
    }

    /**
     * The new width reaches the ring geometry and hit tests at the next onMeasure and is applied
     * here to the right arc Paint; the other arc Paints keep their stroke until initProgressPaint
     * runs.
     */
    public void setArcWidth(int mArcWidth) {
        this.mArcWidth = mArcWidth;
        mArcPaintRight.setStrokeWidth(mArcWidth);
    }

    /**
     * @param mClockwise определяет в какую сторону идет движение: по часовой стрелке или нет
     */
    public void setClockwise(boolean mClockwise) {
        // Read by onDraw and both angle conversions; no redraw is requested here.
        this.mClockwise = mClockwise;
    }

    /**
     * @return движение по часовой стрелке или против
     */
    public boolean isClockwise() {
        return mClockwise;
    }

    /**
     * @return включено ли
     */
    @Override
    public boolean isEnabled() {
        // Reports the view's own flag, which onTouchEvent and all color choices use, rather than
        // the base View state.
        return mEnabled;
    }

    /**
     * @param mEnabled устанавливает значение, включено или нет
     */
    @Override
    public void setEnabled(boolean mEnabled) {
        // Stores the flag without calling the View implementation, then rebuilds every Paint to
        // match it.
        if (mEnabled == this.mEnabled) return;

        this.mEnabled = mEnabled;
        initAllViews();
        invalidate();
    }

    /**
     * @return цвет прогресса (внутреннего сектора)
     */
    public int getProgressColor() {
        // onDraw reassigns this Paint's color on every frame from getDrawProgressColor.
        return mProgressPaint.getColor();
    }

    /**
     * @param color цвет прогресса
     */
    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * @return цвет дуги (внешнего сектора)
     */
    public int getArcColor() {
        return mArcPaintRight.getColor();
    }

    /**
     * @param color цвет дуги
     */
    public void setArcColor(int color) {
        mArcPaintRight.setColor(color);
        invalidate();
    }

    /**
     * @return максимальное значение
     */
    public int getMax() {
        return mMax;
    }

    public void setMax(int mMax) {
        // Neither bound setter re-clamps mPoints or redraws; the new range applies from the next
        // draw or touch.
        this.mMax = mMax;
    }

    /**
     * @return минимальное значение
     */
    public int getMin() {
        return mMin;
    }

    public void setMin(int mMin) {
        this.mMin = mMin;
    }

    /**
     * @return шаг изменения уставки/значения
     */
    public int getStep() {
        return mStep;
    }

    public void setStep(int mStep) {
        this.mStep = mStep;
    }

    public void setTemperatureUnit(String temperatureUnit) {
        mTemperatureUnit = temperatureUnit;
        invalidate();
    }

    public String getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public void setTypesOfParams(int typeMainParam, int typeSecondaryParam, int typeThirdParam) {
        // Unchanged types are a no-op. Otherwise the Paints are rebuilt, but stored readings are
        // not re-clamped to the new types' ranges.
        if (mTypeMainParam == typeMainParam
            && mTypeSecondaryParam == typeSecondaryParam
            && mTypeThirdParam == typeThirdParam) return;

        mTypeMainParam = typeMainParam;
        mTypeSecondaryParam = typeSecondaryParam;
        mTypeThirdParam = typeThirdParam;

        initAllViews();
        invalidate();
    }

    public void setInverseLeftRightArcColors(boolean inverseLeftRightArcColors) {
        // A no-op when unchanged; otherwise the arc Paints are rebuilt with swapped colors.
        if (inverseLeftRightArcColors == mInverseLeftRightArcColors) return;
        mInverseLeftRightArcColors = inverseLeftRightArcColors;
        initProgressPaint();
        invalidate();
    }

    public boolean getInverseLeftRightArcColors() {
        return mInverseLeftRightArcColors;
    }

    public void setOnRoundSliderWithButtonChangeListener(OnRoundSliderWithButtonChangeListener onRoundSliderWithButtonChangeListener) {
        mOnRoundSliderWithButtonChangeListener = onRoundSliderWithButtonChangeListener;
    }

    public void hidePreheatingTemperature() {
        // Zero stops drawPreheating from running and hides the secondary text; no redraw is
        // requested here.
        mPreheatingTemperature = 0;
        setSecondaryParamVisible(false);
    }

    public void showPreheatingTemperature(int preheatingTemperature) {
        // The same temperature also becomes the secondary reading, clamped by the secondary type's
        // range, and setSecondaryValue triggers the redraw. Only values above zero draw the
        // sector.
        mPreheatingTemperature = preheatingTemperature;
        setSecondaryParamVisible(true);
        setSecondaryValue(mPreheatingTemperature);
    }

    /**
     * Отложенный запуск в основном потоке (пост-событие)
     *
     * @param action действие, которое будет выполнено в основном потоке
     */
    public void postOnUiThread(final Runnable action) {
        // Queues the action on the main looper, where View methods and listener callbacks can run.
        HANDLER_OF_UI_THREAD.post(action);
    }

    /**
     * Clamps to the temperature limits; for example -3000 becomes -2732 and 10500 becomes 9999.
     * The helpers below do the same for their own types.
     */
    private int checkRange_Temperature(int value) {
        if (value < MIN_TEMPERATURE) {
            return MIN_TEMPERATURE;
        }
        if (value > MAX_TEMPERATURE) {
            return MAX_TEMPERATURE;
        }
        return value;
    }

    private int checkRange_Humidity(int value) {
        if (value < MIN_HUMIDITY) {
            return MIN_HUMIDITY;
        }
        if (value > MAX_HUMIDITY) {
            return MAX_HUMIDITY;
        }
        return value;
    }

    private int checkRange_Pressure(int value) {
        if (value < MIN_PRESSURE) {
            return MIN_PRESSURE;
        }
        if (value > MAX_PRESSURE) {
            return MAX_PRESSURE;
        }
        return value;
    }

    private int checkRange_Luminosity(int value) {
        if (value < MIN_LUMINOSITY) {
            return MIN_LUMINOSITY;
        }
        if (value > MAX_LUMINOSITY) {
            return MAX_LUMINOSITY;
        }
        return value;
    }

    private int checkRange_CO2(int value) {
        if (value < MIN_CO2) {
            return MIN_CO2;
        }
        if (value > MAX_CO2) {
            return MAX_CO2;
        }
        return value;
    }

    private int checkRange_Dust(int value) {
        if (value < MIN_DUST) {
            return MIN_DUST;
        }
        if (value > MAX_DUST) {
            return MAX_DUST;
        }
        return value;
    }

    /**
     * Класс обработчика событий
     */
    public interface OnRoundSliderWithButtonChangeListener {

        /**
         * Событие изменения уставки
         *
         * @param sliderWithButton текущий элемент
         * @param points           текущие точки
         * @param fromUser         изменено пользователем
         */
        void onPointsChanged(ControlViewBoiler sliderWithButton, int points, boolean fromUser);

        /**
         * Абстрактный метод определения события старта касания
         *
         * @param sliderWithButton текущий элемент
         */
        void onStartTrackingTouch(ControlViewBoiler sliderWithButton);

        /**
         * Абстрактный метод определения события завершения касания
         *
         * @param sliderWithButton текущий элемент
         */
        void onStopTrackingTouch(ControlViewBoiler sliderWithButton);

        /**
         * Завершение касания области отклонения
         */
        void onStopTouchComfortCircle(ControlViewBoiler sliderWithButton);

        /**
         * Одиночное касание внутреннего круга
         */
        void onStopCircleTouch();

        /**
         * Долгое касание внутреннего круга
         */
        void onLongTouchInnerCircle();
    }
}
