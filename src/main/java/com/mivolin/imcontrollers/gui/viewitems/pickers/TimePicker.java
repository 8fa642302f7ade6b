/*
 * A time selector that inflates hour, minute and second wheels and passes values between callers
 * and the wheels. Hours come from their own wheel type, while minutes and seconds share one wheel
 * type, each registered with this view as its listener. A stored maximum hour and a shared mode
 * flag are pushed into the wheels; in the flag's true mode, minute and second values are shifted
 * up by one position when set. The selection callbacks currently do nothing, so values are read
 * only through the getters.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

public class TimePicker extends LinearLayout implements WheelMinSecPicker.OnMinSecSelectedListener,
        WheelHourPicker.OnHourSelectedListener
{
    private static final String TAG_LOG = "cTimePicker ";   //для лога
    
    private WheelHourPicker mHourPicker;
    private WheelMinSecPicker mMinPicker;
    private WheelMinSecPicker mSecPicker;

    private View mSecPickerLabel;

    private static final String TAG = "1m_cTimePicker";

    //учитывать ли каждое множественное значение при выборе часа, секунды или минуты
    //например час = 8 час, минуты = 5, секунды = 8 - учитываем или игнорируем
    private boolean mNeedUseEntitiesEvery = false;

    /**
     * Kept so setTime can reapply the limit; setMaxHour updates both this field and the wheel.
     */
    private int mMaxHour = 24;

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "TimePicker() RETURN, inflater == NULL");
            return;
        }

        inflater.inflate(R.layout.timer_time, this, true);

        // Runs only when inflation succeeded, so the wheel fields are set only on that path.
        initViews();
    }

    public byte getSec()
    {
        return mSecPicker.getCurrentValue();
    }

    public byte getMin()
    {
        return mMinPicker.getCurrentValue();
    }

    public byte getHour()
    {
        return mHourPicker.getCurrentHour();
    }

    //установит время
    public void setTime(int hour, int min, int sec)
    {
        // The hour is used directly as a position in both modes, unlike minutes and seconds.
        mHourPicker.setSelectedItemPosition(hour);

        //минуты
        if (mNeedUseEntitiesEvery)
            min++;

        mMinPicker.setSelectedItemPosition(min);

        // Reapplies the stored maximum to the hour wheel after the hour and minute positions have
        // been set.
        mHourPicker.setMaxValue(mMaxHour);

        //секунды
        if (mNeedUseEntitiesEvery)
            sec++;

        mSecPicker.setSelectedItemPosition(sec);
    }

    private void initViews()
    {
        initSecPicker();
        initMinPicker();
        initHourPicker();
    }

    private byte getSecondValue() {
        return getSec();
    }

    private void initSecPicker()
    {
        mSecPickerLabel = findViewById(R.id.tv_timer_time_picker_seconds_label);

        mSecPicker = findViewById(R.id.sec_picker);
        mSecPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mSecPicker.setOnMinSecSelectedListener(this);
        // Also fixes the seconds wheel's default index, which the minute wheel does not get.
        mSecPicker.setDefaultIndex(1);
    }

    private void initMinPicker()
    {
        mMinPicker = findViewById(R.id.min_picker);
        mMinPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mMinPicker.setOnMinSecSelectedListener(this);
    }

    private void initHourPicker()
    {
        mHourPicker = findViewById(R.id.hour_picker);
        mHourPicker.setTypeface(FontHelper.getFont(AppCore.getContext()));
        mHourPicker.setOnHourSelectedListener(this);
    }

    public void setMaxHour(int maxHour)
    {
        mMaxHour = maxHour;
        updateHoursCount(maxHour);
    }

    private void updateHoursCount(int maxHour)
    {
        // The null check covers the case where the constructor returned before initViews ran.
        if (mHourPicker != null)
        {
            mHourPicker.setMaxValue(maxHour);
        }
    }

    //учитывать ли каждое множественное значение при выборе часа, секунды или минуты
    //например час = 8 час, минуты = 5, секунды = 8 - учитываем или игнорируем
    public void setNeedUseEntitiesEvery(boolean needUseEntitiesEvery)
    {
        mNeedUseEntitiesEvery = needUseEntitiesEvery;

        // The local flag must stay in step with the wheels, because setTime reads it to decide the
        // position shift.
        mHourPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mMinPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
        mSecPicker.setNeedUseEntitiesEvery(needUseEntitiesEvery);
    }

    public void setNeedSeconds(boolean needSeconds)
    {
        int visibility = View.GONE;
        if (needSeconds)
            visibility = View.VISIBLE;

        // The wheel and its label are hidden or shown together; hiding only changes visibility, so
        // getSec still reads the wheel's value.
        mSecPicker.setVisibility(visibility);
        mSecPickerLabel.setVisibility(visibility);
    }

    @Override
    public void onValueSelected(WheelMinSecPicker picker, int position, String name, int value)
    {

    }

    @Override
    public void onHourSelected(WheelHourPicker picker, int position, String name, int value)
    {

    }
}
