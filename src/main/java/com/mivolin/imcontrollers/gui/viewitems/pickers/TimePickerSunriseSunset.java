/*
 * Builds a composite view for editing a scenario timer time: hour, minute and second wheels, plus
 * a checkbox that swaps the seconds wheel for a sunrise/sunset type spinner. The constructor
 * inflates the layout and binds the children in a fixed order. setTime maps stored values to wheel
 * positions, and updateSummary turns the wheels' current values back into the collapsed text
 * through ScenarioTimerHelper. In sunrise/sunset mode the seconds slot carries a
 * SunriseSunsetHelper packet value instead of seconds, both in setTime and in the summary. The
 * chevron toggles between the expanded pickers and the one-line summary, and ITimerTimeListener is
 * told about mode changes and expansion.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.SunriseSunsetHelper;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class TimePickerSunriseSunset extends LinearLayout implements WheelMinSecPicker.OnMinSecSelectedListener, WheelHourPicker.OnHourSelectedListener{

    private static final String TAG_LOG = "cTimePicker ";
    private static final String TAG = "1m_cTimePicker";

    private Drawable mChevronUp;
    private Drawable mChevronDown;

    private TextView tvSummary;

    private View mLabelsContainer;
    private View mPickersContainer;

    private WheelMinSecPicker mSecPicker;
    private WheelMinSecPicker mMinPicker;
    private WheelHourPicker mHourPicker;

    private Spinner mSunriseSunsetType;

    private CheckBox mChbSunriseSunset;

    private View mLabelOfPickerSeconds;

    private ImageView mButShowHideView;

    /**
     * True while the pickers are expanded; the chevron click flips it after calling showPickers or
     * hidePickers, and initViews reads it once to choose the starting state.
     */
    private boolean mShown = false;

    private Context mContext;

    /**
     * Sunrise/sunset type stored as a position in the sunrise_sunset_types spinner; the spinner
     * listener writes it, and setTime fills it from a packet value through SunriseSunsetHelper.
     */
    private int mCodeOfSunriseSunsetType = 0;

    private String mStrAllTime;

    private ArrayAdapter<String> mAdapterSunriseSunsetTypes;

    private ITimerTimeListener mTimerTimeListener;

    private boolean mNeedUseEntitiesEvery = true; // использовать элемент "каждые"

    public TimePickerSunriseSunset(Context context, AttributeSet attrs){
        super(context, attrs);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater the constructor logs and returns before initObjects and initViews,
        // so no child view is bound.
        if(inflater == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "TimePicker() RETURN, inflater == NULL");
            return;
        }

        inflater.inflate(R.layout.timer_time_sunrise_sunset, this, true);
        // initObjects must run first, because initViews uses the summary string, chevrons and
        // spinner adapter that it creates.
        initObjects();
        initViews();

    }

    /**
     * showPickers makes the checkbox visible again, so this hiding holds only until the pickers
     * are next expanded.
     */
    public void hideSunriseSunset(){
        mChbSunriseSunset.setVisibility(GONE);
    }

    public boolean isSunriseSunset(){
        return mChbSunriseSunset.isChecked();
    }

    public void checkSunriseSunset(){
        mChbSunriseSunset.setChecked(true);
    }

    public void uncheckSunriseSunset(){
        mChbSunriseSunset.setChecked(false);
    }

    public int getCodeOfSunriseSunsetType(){
        return mCodeOfSunriseSunsetType;
    }

    public byte getSec(){
        return mSecPicker.getCurrentValue();
    }

    public byte getMin(){
        return mMinPicker.getCurrentValue();
    }

    public byte getHour(){
        return mHourPicker.getCurrentHour();
    }

    /**
     * Converts stored values into wheel positions. The mode is read from the checkbox before
     * anything is set, so callers must call checkSunriseSunset or uncheckSunriseSunset first.
     * setNeedUseEntitiesEvery must also come before this call, because both settings change the
     * offsets applied here.
     */
    public void setTime(int hour, int min, int sec){

        boolean isSunriseSunset = isSunriseSunset();

        // With the "every" entries in use, the hour shifts by one: hour 5 goes to position 6, and
        // anything outside 0..24 goes to -1. In sunrise/sunset mode the hour is passed through
        // unchanged.
        if(!isSunriseSunset && mNeedUseEntitiesEvery){
            if(hour >=0 && hour <= 24){
                hour++;
            }else{
                hour = -1; // "каждые"
            }
        }

        mHourPicker.setSelectedItemPosition(hour);

        // Minute 30 becomes position 31 and out-of-range minutes become -1. Without the "every"
        // entries, the decrement below gives back 30, and -1 turns into -2.
        if(min >= 0 && min <=59){
            min += 1;
        }else{
            min = -1;
        }

        if(!mNeedUseEntitiesEvery){
            min--;
        }

        mMinPicker.setSelectedItemPosition(min);

        // Here sec is a packet value, not seconds: it is mapped to a spinner code, the spinner is
        // rebound to select it, and the hour wheel is capped at 3.
        if(isSunriseSunset){
            mChbSunriseSunset.setChecked(true);
            mCodeOfSunriseSunsetType = SunriseSunsetHelper.getCodeByPacketValue((byte)sec);
            initSpSunriseSunsetType();

            mHourPicker.setMaxValue(3);

        }else{
            mChbSunriseSunset.setChecked(false);

            mHourPicker.setMaxValue(24);

            // Same shift as the minutes: second 0 goes to position 1 with the "every" entries and
            // to position 0 without them.
            if(sec >= 0 && sec <=59){
                sec++;
            }else{
                sec = -1;
            }

            if(!mNeedUseEntitiesEvery){
                sec--;
            }

            mSecPicker.setSelectedItemPosition(sec);
        }

        // Refreshes the collapsed text even while the pickers are expanded, so it is current
        // whenever they are hidden.
        updateSummary();
    }

    private void initObjects(){
        mChevronUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
        mChevronDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        mStrAllTime = mContext.getString(R.string.date_summary_all_time);
        // The adapter is built here so that initSpSunriseSunsetType can attach it, both from
        // initViews and again from setTime.
        initAdapterSunriseSunsetType();
    }

    private void initAdapterSunriseSunsetType(){
        Resources res = AppCore.getContext().getResources();
        ArrayList<String> values = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.sunrise_sunset_types)));
        mAdapterSunriseSunsetTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item_light_text_center, values);
        mAdapterSunriseSunsetTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Order matters: the wheels, spinner and checkbox must be bound before hidePickers or
     * showPickers, which touch all of them and call updateSummary. Since mShown starts false,
     * hidePickers runs and replaces the "all time" text with a summary built from the wheels.
     */
    private void initViews(){
        initTextViewSummary();

        initLabelsContainer();

        initLabelOfPickerSeconds();

        initPickersContainer();

        initButDeleteView();

        initButShowHideView();

        initSecPicker();
        initMinPicker();
        initHourPicker();

        initSpSunriseSunsetType();
        initChbSunriseSunset();

        if(mShown){
            showPickers();
        }else{
            hidePickers();
        }
    }

    private void initTextViewSummary(){
        tvSummary = (TextView)findViewById(R.id.tv_timer_time_summary);
        tvSummary.setText(mStrAllTime);
    }

    private void initLabelsContainer(){
        mLabelsContainer = findViewById(R.id.ll_timer_time_labels_container);
    }

    private void initLabelOfPickerSeconds(){
        mLabelOfPickerSeconds = findViewById(R.id.tv_timer_time_picker_seconds_label);
    }

    private void initPickersContainer(){
        mPickersContainer = findViewById(R.id.ll_timer_time_pickers_container);
    }

    private void initButDeleteView(){
        View v = findViewById(R.id.iv_timer_time_delete);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the view: the hour limit goes back to 24, every wheel to position 0, the
                // seconds wheel is shown and the spinner hidden. Unchecking fires the checkbox
                // listener only if the box was checked, and mCodeOfSunriseSunsetType keeps its
                // last value.
                updateHoursCount(24);
                mSecPicker.setSelectedItemPosition(0);
                mMinPicker.setSelectedItemPosition(0);
                mHourPicker.setSelectedItemPosition(0);

                mSecPicker.setVisibility(View.VISIBLE);
                mSunriseSunsetType.setVisibility(View.GONE);
                mChbSunriseSunset.setChecked(false);

                updateSummary();
            }
        });
    }

    /**
     * Passes hour, minute and the seconds slot to ScenarioTimerHelper. getSecondValue puts the
     * sunrise/sunset packet value in that slot when the checkbox is checked, matching the encoding
     * setTime accepts.
     */
    private void updateSummary(){
        byte hours = mHourPicker.getCurrentHour();
        byte min = mMinPicker.getCurrentValue();
        byte sec = getSecondValue();

        String strSummary = ScenarioTimerHelper.getTimeForDisplay(mContext, hours, min, sec);
        tvSummary.setText(strSummary);
    }

    private byte getSecondValue(){

        if(isSunriseSunset()){
            return getByteForSunriseSunset();
        }

        return getSec();

    }

    private byte getByteForSunriseSunset(){
        return SunriseSunsetHelper.getPacketValueByCode(getCodeOfSunriseSunsetType());
    }

    private void initButShowHideView(){
        mButShowHideView = (ImageView)findViewById(R.id.iv_timer_time_show_hide);
        mButShowHideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mShown){
                    hidePickers();

                }else{
                    showPickers();

                }
                mShown = !mShown;
            }
        });
    }

    private void hidePickers(){
        mButShowHideView.setImageDrawable(mChevronDown);
        mLabelsContainer.setVisibility(View.GONE);
        mPickersContainer.setVisibility(View.GONE);
        // The checkbox and spinner sit outside the pickers container, so they are hidden
        // separately; the summary is rebuilt before it becomes visible.
        mChbSunriseSunset.setVisibility(View.GONE);
        mSunriseSunsetType.setVisibility(View.GONE);

        updateSummary();

        tvSummary.setVisibility(View.VISIBLE);
    }

    private void showPickers(){
        mButShowHideView.setImageDrawable(mChevronUp);
        mLabelsContainer.setVisibility(View.VISIBLE);
        mPickersContainer.setVisibility(View.VISIBLE);
        mChbSunriseSunset.setVisibility(View.VISIBLE);

        // The type spinner is shown only in sunrise/sunset mode, matching what the checkbox
        // listener does.
        int visSunriseSunset = mChbSunriseSunset.isChecked() ? View.VISIBLE : View.GONE;
        mSunriseSunsetType.setVisibility(visSunriseSunset);

        tvSummary.setVisibility(View.GONE);

        if(mTimerTimeListener != null){
            // A NullPointerException thrown from the listener callback is logged instead of
            // escaping the click handler.
            try{
                mTimerTimeListener.onTimersShown();
            }catch (NullPointerException e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showPickers() Exception =" + e);
            }
        }
    }

    private void initSecPicker(){
        mSecPicker = (WheelMinSecPicker)findViewById(R.id.sec_picker);
        Typeface font = FontHelper.getFont(AppCore.getContext());
        mSecPicker.setTypeface(font);
        mSecPicker.setOnMinSecSelectedListener(this);
        mSecPicker.setDefaultIndex(1);
    }

    private void initMinPicker(){
        mMinPicker = (WheelMinSecPicker)findViewById(R.id.min_picker);
        mMinPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mMinPicker.setOnMinSecSelectedListener(this);
    }

    private void initHourPicker(){
        mHourPicker = (WheelHourPicker)findViewById(R.id.hour_picker);
        mHourPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mHourPicker.setOnHourSelectedListener(this);
    }

    /**
     * Also called from setTime, where it re-attaches the adapter and listener and selects
     * mCodeOfSunriseSunsetType. This keeps the stored code and the spinner position in step, since
     * the listener writes the position back as the code.
     */
    private void initSpSunriseSunsetType(){
        mSunriseSunsetType = (Spinner)findViewById(R.id.sp_timer_sunrise_sunset_type);

        mSunriseSunsetType.setAdapter(mAdapterSunriseSunsetTypes);
        mSunriseSunsetType.setSelection(mCodeOfSunriseSunsetType);

        mSunriseSunsetType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int code, long l) {
                mCodeOfSunriseSunsetType = code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initChbSunriseSunset(){
        mChbSunriseSunset = (CheckBox)findViewById(R.id.chb_timer_sunrise_sunset);
        // Fires on taps and on the setChecked calls in setTime and the delete button when the
        // state actually changes, so the listener also hears programmatic changes. Checked hides
        // the seconds label and wheel and shows the type spinner; unchecked does the reverse.
        mChbSunriseSunset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if(mTimerTimeListener != null){
                    if(isChecked){
                        mTimerTimeListener.onSunriseSunsetEnabled();
                    }else{
                        mTimerTimeListener.onSunriseSunsetDisabled();
                    }
                }

                int vis = isChecked ? GONE : VISIBLE;
                mLabelOfPickerSeconds.setVisibility(vis);
                mSecPicker.setVisibility(vis);

                vis = isChecked ? VISIBLE : GONE;
                mSunriseSunsetType.setVisibility(vis);
            }
        });
    }

    /**
     * Both clamps go through setTime, which rereads the minute through getMin and rebuilds the
     * type through a code-to-packet-value round trip. Example: selecting 7 in sunrise/sunset mode
     * calls setTime(4, min, packet).
     */
    @Override
    public void onHourSelected(WheelHourPicker picker, int position, String value, int selectedValue) {

        if(isSunriseSunset() && selectedValue == -1){ // меняем -1 (каждые) на 0 при восходе и закате
            setTime(0, getMin(), SunriseSunsetHelper.getPacketValueByCode(mCodeOfSunriseSunsetType));
        }else if(isSunriseSunset() && selectedValue > 4){ // меняем значения больше 4 на 4 при восходе и закате
            setTime(4, getMin(), SunriseSunsetHelper.getPacketValueByCode(mCodeOfSunriseSunsetType));
        }

    }

    /**
     * Registered on both the minute and seconds wheels, so either one reaching -1 in
     * sunrise/sunset mode resets the minute. setTime then places minute 0 at position 1 when the
     * "every" entries are used.
     */
    @Override
    public void onValueSelected(WheelMinSecPicker picker, int position, String value, int selectedValue) {

        // при восходе и закате нельзя выбрать "каждые" по минутам
        if(isSunriseSunset() && selectedValue == -1){ // меняем -1 (каждые) на 0
            setTime(getHour(), 0, SunriseSunsetHelper.getPacketValueByCode(mCodeOfSunriseSunsetType));
        }

    }

    public void setTimerTimeListener(ITimerTimeListener timerTimeListener){
        mTimerTimeListener = timerTimeListener;
    }

    /**
     * Does nothing when the hour wheel was never bound, as after the constructor's early return.
     */
    public void updateHoursCount(int maxValue){

        if(mHourPicker != null){
            mHourPicker.setMaxValue(maxValue);
        }

    }

    /**
     * Set this before setTime, whose position offsets depend on the flag; all three wheels receive
     * the same value.
     */
    public void setNeedUseEntitiesEvery(boolean needUseEntitiesEvery){

        mNeedUseEntitiesEvery = needUseEntitiesEvery;

        mHourPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mMinPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mSecPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);

    }
}
