/*
 * A collapsible date selector that wraps year, month and day wheels inflated from a layout, with a
 * one-line summary shown while the wheels are hidden. The chevron button toggles between the
 * wheels and the summary, and the summary is rebuilt through ScenarioTimerHelper on hide, on
 * setDate and on the delete button. Year and month selections feed back into the day wheel's day
 * count, so February follows leap years. One flag, mNeedUseEntitiesEvery, is shared by all three
 * wheels and decides whether month and day positions match calendar numbers or sit one below them.
 * It must be set after construction, because the wheels exist only once the constructor has run.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.config.scenariotimer.ScenarioTimerHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;

public class DatePicker extends LinearLayout implements WheelYearPicker.OnYearSelectedListener, WheelMonthPicker.OnMonthSelectedListener, WheelDayPicker.OnDaySelectedListener {

    private static final String TAG_LOG = "cDatePicker ";   //для лога

    /**
     * Tracks whether the wheels are open; it starts false to match the summary-only state and is
     * the only thing the chevron click checks.
     */
    private boolean mShown = false;

    private Context mContext;

    private TextView tvSummary;
    private View mLabelsContainer;
    private View mPickersContainer;
    private ImageView mButShowHideView;

    private WheelYearPicker mYearPicker;
    private WheelMonthPicker mMonthPicker;
    private WheelDayPicker mDayPicker;

    private Drawable mChevronUp;
    private Drawable mChevronDown;

    /**
     * Summary text shown before any date is set or picked; it is loaded in initObjects and written
     * in initTextViewSummary.
     */
    private String mStrAllDate;

    //учитывать ли каждое множественное значение при выборе года, дня или месяца
    //например год = 2018 год, день = 5, месяц = 6 - учитываем или игнорируем
    private boolean mNeedUseEntitiesEvery = true;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
        {
            // Returning here skips initObjects and initViews, so every view and wheel field stays
            // unset.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "DatePicker() RETURN, inflater == NULL");
            return;
        }

        inflater.inflate(R.layout.timer_date, this, true);

        // initObjects must run first, because initTextViewSummary reads mStrAllDate and hide/show
        // use the chevron drawables.
        initObjects();
        initViews();
    }

    //учитывать ли каждое множественное значение при выборе года, дня или месяца
    //например год = 2018 год, день = 5, месяц = 6 - учитываем или игнорируем
    public void setNeedUseEntitiesEvery(boolean needUseEntitiesEvery)
    {
        // The local copy drives the position arithmetic in setDate, updateSummary and the
        // day-count updates, so it must match what the wheels were told.
        mNeedUseEntitiesEvery = needUseEntitiesEvery;

        mYearPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mMonthPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mDayPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
    }

    public int getYear()
    {
        return mYearPicker.getCurrentYear();
    }

    public byte getMonth()
    {
        return mMonthPicker.getCurrentMonth();
    }

    public byte getDay()
    {
        return mDayPicker.getCurrentDay();
    }

    //установит дату
    //если день или месяц не заданы, должны быть 0
    public void setDate(int year, int month, int day)
    {
        ArrayList<Integer> allYears = mYearPicker.getAllYears();

        //устанавливаем год
        int index = CollectionHelper.getIndexOfElementInListOfInteger(allYears, year);
        // The year is looked up by value rather than by position, so the wheel's year list decides
        // where it lands.
        mYearPicker.setSelectedItemPosition(index);

        //месяц
        if (mNeedUseEntitiesEvery)
        {
            // In this mode month numbers pass through unchanged as positions; 0 or anything above
            // 12 becomes position -1, e.g. month 13 goes to -1.
            if ((month <= 0) || (month > 12))
                month = -1;
        }
        else
        {
            // In this mode positions are zero-based, so month 3 lands on position 2 (and 0 goes to
            // -1).
            month--;
        }

        mMonthPicker.setSelectedItemPosition(month);

        //день
        if (mNeedUseEntitiesEvery)
        {
            // Same mapping as the month: days 1 to 31 pass through unchanged, other values become
            // -1.
            if ((day <= 0) || (day > 31))
                day = -1;
        }
        else
        {
            // Zero-based again, so day 15 lands on position 14.
            day--;
        }

        mDayPicker.setSelectedItemPosition(day);

        //надо обновить даты
        updateSummary();
    }

    private void initObjects()
    {
        // Drawables come from the application context, while the summary string below uses the
        // view's own context.
        Context context = AppCore.getContext();

        mChevronUp = VectorDrawableCompat.create(context.getResources(), R.drawable.chevron_up, null);
        mChevronDown = VectorDrawableCompat.create(context.getResources(), R.drawable.chevron_down, null);

        mStrAllDate = mContext.getString(R.string.date_summary_all_days);
    }

    private void initViews()
    {
        initTextViewSummary();
        initLabelsContainer();
        initPickersContainer();

        initButDeleteView();
        initButShowHideView();

        initYearPicker();
        initMonthPicker();
        initDayPicker();
    }

    private void initTextViewSummary()
    {
        tvSummary = findViewById(R.id.tv_timer_date_summary);

        tvSummary.setText(mStrAllDate);
    }

    private void initLabelsContainer()
    {
        mLabelsContainer = findViewById(R.id.ll_timer_date_labels_container);
    }

    private void initPickersContainer()
    {
        mPickersContainer = findViewById(R.id.ll_timer_date_pickers_container);
    }

    private void initButDeleteView()
    {
        View butDeleteView = findViewById(R.id.iv_timer_date_delete);

        butDeleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Moves all three wheels to their first position, then rebuilds the summary so the
                // collapsed text matches.
                mYearPicker.setSelectedItemPosition(0);
                mMonthPicker.setSelectedItemPosition(0);
                mDayPicker.setSelectedItemPosition(0);

                updateSummary();
            }
        });
    }

    private void updateSummary()
    {
        String strSummary;
        int month;

        if (mNeedUseEntitiesEvery)
        {
            //множественные месяцы
            month = mMonthPicker.getCurrentMonth();
        }
        else
        {
            //НЕ множественные месяцы
            month = mMonthPicker.getCurrentMonth() + 1;
        }

        strSummary = ScenarioTimerHelper.getDateForDisplay(mContext, mYearPicker.getCurrentYear(), month, mDayPicker.getCurrentDay());

        tvSummary.setText(strSummary);
    }

    private void initButShowHideView()
    {
        mButShowHideView = findViewById(R.id.iv_timer_date_show_hide);

        mButShowHideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mShown)
                    hidePickers();
                else
                    showPickers();
            }
        });
    }

    private void hidePickers()
    {
        mButShowHideView.setImageDrawable(mChevronDown);

        mLabelsContainer.setVisibility(GONE);
        mPickersContainer.setVisibility(GONE);

        // The summary is rebuilt only here and not while the wheels are open, so changes made on
        // the wheels show up once they are closed.
        updateSummary();

        tvSummary.setVisibility(VISIBLE);

        mShown = false;
    }

    //открыть пикеры
    public void showPickers()
    {
        mButShowHideView.setImageDrawable(mChevronUp);

        mLabelsContainer.setVisibility(VISIBLE);
        mPickersContainer.setVisibility(VISIBLE);

        tvSummary.setVisibility(GONE);

        mShown = true;
    }

    private void initYearPicker()
    {
        mYearPicker = findViewById(R.id.year_picker);
        mYearPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));

        mYearPicker.setOnYearSelectedListener(this);
    }

    private void initMonthPicker()
    {
        mMonthPicker = findViewById(R.id.month_picker);
        mMonthPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));

        mMonthPicker.setOnMonthSelectedListener(this);
    }

    private void initDayPicker()
    {
        mDayPicker = findViewById(R.id.day_picker);
        mDayPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));

        mDayPicker.setOnDaySelectedListener(this);
    }

    @Override
    public void onYearSelected(WheelYearPicker picker, int position, final String name, int value) {
        // Only the day count can depend on the year, and only when February is the month currently
        // selected.
        updateDaysCountByYear(value);
    }

    //обновляем количество дней в зависимости от года (высокосный или нет)
    private void updateDaysCountByYear(int year)
    {
        //от года зависит только количество дней в феврале
        int february = 2;
        if (mNeedUseEntitiesEvery == false)
        {
            // February's value on the month wheel is 2 in one mode and 1 in the other, matching
            // the offset used in updateSummary.
            february--;
        }

        if (mMonthPicker.getCurrentMonth() == february)
        {
            // Month 2 is passed as a calendar number regardless of mode, because DateHelper takes
            // calendar months.
            int daysCount = DateHelper.getCountOfDays(year, 2);

            mDayPicker.setDaysCount(daysCount);
        }
    }

    @Override
    public void onMonthSelected(WheelMonthPicker picker, int position, String name, int value)
    {
        //в зависимости от множественных или НЕ множественных месяцев
        if (mNeedUseEntitiesEvery == false)
            value++;

        updateDaysCountByMonth(value);
    }

    private void updateDaysCountByMonth(int month)
    {
        //обновляем количество дней в зависимости от месяца

        //год можно выбрать 0 "все года" в этом случае надо взять какой-то не вискосный год, например 2017
        int year = mYearPicker.getCurrentYear();

        // When the year wheel reports -1 or -128, the fixed non-leap year 2017 is used, so
        // February gets 28 days.
        if ((year == -1) || (year == -128))
            year = 2017;
        else
            year = mYearPicker.getCurrentYear();

        int daysCount = DateHelper.getCountOfDays(year, month);

        mDayPicker.setDaysCount(daysCount);
    }

    //выбрали новый день
    @Override
    public void onDaySelected(WheelDayPicker picker, int position, String name, int value) {}
}
