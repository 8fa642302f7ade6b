/*
 * Builds a composite view for choosing scenario timer weekdays. It has seven toggle views for days
 * 1 (Monday) to 7 (Sunday), a spinner for which occurrence of a weekday in the month, and a
 * summary line shown when collapsed. The selected day numbers live in mNumbersOfSelectedDays; day
 * clicks, setWeekDays and the delete button change that set and update the views' activated state
 * and the occurrence row. decorViewsOfDayNumberInMonth shows that row only for a single selected
 * day. The chevron swaps the day views for the summary, which ScenarioTimerHelper builds from the
 * set and the spinner position.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WeekDaysPicker extends LinearLayout{

    private static final String TAG_LOG = "cWeekDaysPicker ";
    private static final String TAG = "1m_cWeekDaysPicker";

    private Drawable mChevronUp;
    private Drawable mChevronDown;

    private TextView mTvSummary;
    private TextView mTvNumberDayInMonthLabel;

    private Spinner mSpDayNumberInMonth;

    private ImageView mShowHideView;

    private View mPickersContainer;
    private View mNumberDayInMonthContainer;

    /**
     * True while the day views are expanded; the chevron click flips it after calling showPickers
     * or hidePickers.
     */
    private boolean mShown = false;

    /**
     * Day numbers 1..7 of the selected days. setWeekDays, the delete button and day removal
     * reassign this field, so outside code should not hold on to the set.
     */
    private Set<Byte> mNumbersOfSelectedDays = new HashSet<>();

    private ArrayAdapter<String> mArAdValues;

    private Context mContext;

    /**
     * Day titles indexed by day number minus one, used to build the occurrence label.
     */
    private ArrayList<String> mTitlesOfDaysof;
    private String mStrWholeWeek;

    public WeekDaysPicker(Context context, AttributeSet attrs){
        super(context, attrs);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.timer_week_days, this, true);
        initObjects();
        initViews();
    }

    /**
     * Returns a copy, so callers cannot change the picker's selection through the result.
     */
    public Set<Byte> getSelectedWeekDaysNumbers(){
        return new HashSet<>(mNumbersOfSelectedDays);
    }

    /**
     * Returns 0 whenever the occurrence row is hidden; otherwise the spinner position itself is
     * returned as the occurrence number.
     */
    public byte getNumberOfWeekDayInMonth(){
        if(mNumberDayInMonthContainer.getVisibility() != View.VISIBLE){
            return (byte)0;
        }

        return (byte)mSpDayNumberInMonth.getSelectedItemPosition();
    }

    /**
     * Copies the given days and re-marks the seven day views from the copy.
     */
    public void setWeekDays(Set<Byte> weekDays, int numberDayInMonth){
        mNumbersOfSelectedDays = new HashSet<>();
        mNumbersOfSelectedDays.addAll(weekDays);

        decorWeekDaysViewsBySelectedDays();

        // The spinner and occurrence row are touched only for a single day; with any other count
        // they keep their previous state. Example: {3} with 2 selects position 2 and labels the
        // row with the third week_day_of title.
        if(weekDays.size() == 1){
            mSpDayNumberInMonth.setSelection(numberDayInMonth);
            decorViewsOfDayNumberInMonth();
        }

        updateSummary();
    }

    private void initObjects(){
        mChevronUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
        mChevronDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        mTitlesOfDaysof = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(R.array.week_day_of)));
        mStrWholeWeek = mContext.getString(R.string.date_summary_whole_week);

        initSpinnerAdapterValues();
    }

    private void initSpinnerAdapterValues(){
        Resources res = mContext.getResources();
        ArrayList<String> values = new ArrayList<String>(Arrays.asList(res.getStringArray(R.array.week_day_values)));
        mArAdValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, values);
        mArAdValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews(){
        initTextViewSummary();

        mPickersContainer = findViewById(R.id.ll_timer_week_pickers_container);

        initButDelete();

        initShowHideView();

        initViewsOfDays();
        initSpinnerDayNumberInMonth();

        mNumberDayInMonthContainer = findViewById(R.id.ll_timer_week_day_in_month_container);
        mTvNumberDayInMonthLabel = (TextView)findViewById(R.id.tv_timer_week_day_in_month_label);
    }

    private void initTextViewSummary(){
        mTvSummary = (TextView)findViewById(R.id.tv_timer_week_summary);
        mTvSummary.setText(mStrWholeWeek);
    }

    private void initButDelete(){
        View v = findViewById(R.id.iv_timer_week_delete);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to the full-week list, marks every day view active, and returns the
                // spinner to 0; the occurrence row then follows the new set size.
                mNumbersOfSelectedDays = new HashSet<>();
                mNumbersOfSelectedDays.addAll(DateHelper.ALL_DAYS_NUMBERS);

                setAllDaysViewsAsActive();
                mSpDayNumberInMonth.setSelection(0);
                decorViewsOfDayNumberInMonth();

                updateSummary();
            }
        });
    }

    private void setAllDaysViewsAsActive(){
        findViewById(R.id.week_day_monday).setActivated(true);
        findViewById(R.id.week_day_tuesday).setActivated(true);
        findViewById(R.id.week_day_wednesday).setActivated(true);
        findViewById(R.id.week_day_thursday).setActivated(true);
        findViewById(R.id.week_day_friday).setActivated(true);
        findViewById(R.id.week_day_saturday).setActivated(true);
        findViewById(R.id.week_day_sunday).setActivated(true);
    }

    private void decorViewsOfDayNumberInMonth(){
        // The label is rebuilt on every call, even when the row ends up hidden.
        mNumberDayInMonthContainer.setVisibility(mNumbersOfSelectedDays.size() == 1 ? VISIBLE : GONE);
        mTvNumberDayInMonthLabel.setText(getLabelForNumberDayInMonth());
    }

    private String getLabelForNumberDayInMonth(){
        try{

            if(mNumbersOfSelectedDays.size() != 1){
                return "";
            }

            // With exactly one element, the iterator yields that day; its number minus one indexes
            // the titles, so day 1 uses the first entry.
            Iterator<Byte> itr = mNumbersOfSelectedDays.iterator();
            byte dayNumber = itr.next();

            String dayNumberForDisplay = mTitlesOfDaysof.get(dayNumber-1);

            return mContext.getString(R.string.day_in_month_label, dayNumberForDisplay);
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLabelForNumberDayInMonth() Exception = " + e);
        }

        return "";
    }

    /**
     * Uses the spinner position even when the occurrence row is hidden, unlike
     * getNumberOfWeekDayInMonth.
     */
    private void updateSummary(){
        int numberDayInMonth = mSpDayNumberInMonth.getSelectedItemPosition();
        String strSummary = ScenarioTimerHelper.getWeekForDisplay(mContext, mNumbersOfSelectedDays, numberDayInMonth);
        mTvSummary.setText(strSummary);
    }

    private void initShowHideView(){
        mShowHideView = (ImageView)findViewById(R.id.iv_timer_week_show_hide);
        mShowHideView.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Day clicks do not refresh the summary, so it is rebuilt here before being shown.
     */
    private void hidePickers(){
        mShowHideView.setImageDrawable(mChevronDown);
        mPickersContainer.setVisibility(View.GONE);

        updateSummary();

        mTvSummary.setVisibility(View.VISIBLE);
    }

    private void showPickers(){
        mShowHideView.setImageDrawable(mChevronUp);
        mPickersContainer.setVisibility(View.VISIBLE);

        mTvSummary.setVisibility(View.GONE);
    }

    /**
     * Each listener is tied to its view's fixed day number; afterwards all seven views start
     * activated.
     */
    private void initViewsOfDays(){
        View v = findViewById(R.id.week_day_monday);
        v.setOnClickListener(new DayOnClickListener((byte)1));

        v = findViewById(R.id.week_day_tuesday);
        v.setOnClickListener(new DayOnClickListener((byte)2));

        v = findViewById(R.id.week_day_wednesday);
        v.setOnClickListener(new DayOnClickListener((byte)3));

        v = findViewById(R.id.week_day_thursday);
        v.setOnClickListener(new DayOnClickListener((byte)4));

        v = findViewById(R.id.week_day_friday);
        v.setOnClickListener(new DayOnClickListener((byte)5));

        v = findViewById(R.id.week_day_saturday);
        v.setOnClickListener(new DayOnClickListener((byte)6));

        v = findViewById(R.id.week_day_sunday);
        v.setOnClickListener(new DayOnClickListener((byte)7));

        setAllDaysViewsAsActive();
    }

    private void initSpinnerDayNumberInMonth(){
        mSpDayNumberInMonth = (Spinner) findViewById(R.id.sp_timer_week_day_in_month);
        // Position 0 is selected at start; this position is what getNumberOfWeekDayInMonth and
        // updateSummary read.
        int pos = 0;
        initSpinner(mSpDayNumberInMonth, mArAdValues, pos);
    }

    private void initSpinner(Spinner spDay, ArrayAdapter<String> adapter, int pos){
        spDay.setAdapter(adapter);
        spDay.setSelection(pos);
    }

    private class DayOnClickListener implements View.OnClickListener{
        private byte mDayNumber;

        DayOnClickListener(byte dayNumber){
            mDayNumber = dayNumber;
        }

        /**
         * Toggles the day in the set and the view's activated state together, then updates the
         * occurrence row; the summary is left for hidePickers.
         */
        @Override
        public void onClick(View view) {
            if(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, mDayNumber)){
                // Removal stores the set returned by CollectionHelper back into the field.
                mNumbersOfSelectedDays = CollectionHelper.removeByteFromSet(mNumbersOfSelectedDays, mDayNumber);
                view.setActivated(false);
            }else{
                mNumbersOfSelectedDays.add(mDayNumber);
                view.setActivated(true);
            }

            decorViewsOfDayNumberInMonth();
        }
    }

    /**
     * Sets each day view's activated state from membership in the set, so the views match a set
     * replaced by setWeekDays.
     */
    private void decorWeekDaysViewsBySelectedDays(){
        findViewById(R.id.week_day_monday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)1));
        findViewById(R.id.week_day_tuesday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)2));
        findViewById(R.id.week_day_wednesday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)3));
        findViewById(R.id.week_day_thursday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)4));
        findViewById(R.id.week_day_friday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)5));
        findViewById(R.id.week_day_saturday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)6));
        findViewById(R.id.week_day_sunday).setActivated(CollectionHelper.isByteInCollection(mNumbersOfSelectedDays, (byte)7));
    }
}
