/*
 * Day-of-month wheel built on WheelPicker. The adapter holds an optional "every day" label, then
 * the numbers 1 up to the day count as strings. Selection events and getCurrentDay turn a wheel
 * position back into a day number through convertItemToDay. That gives -1 for the label and -128
 * when the item text cannot be parsed. Changing the day count or the label flag rebuilds the item
 * list, and the default position is always 0.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.util.AttributeSet;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for number day
 */

public class WheelDayPicker extends WheelPicker
{
    private static final String TAG_LOG = "csWheelDayPicker ";

    private OnDaySelectedListener mOnDaySelectedListener;
    /**
     * Number of numbered items. It starts at 31 and is changed only by setDaysCount.
     */
    private int static_daysCount = 31;
    private int mDefaultIndex;
    private boolean mNeedUseEntitiesEvery = true;
    /**
     * The label is read from resources once per instance, and convertItemToDay compares item text
     * against this exact string to recognise the "every" item.
     */
    private String mEveryDayStr = AppCore.getContext().getString(R.string.every_day);

    private WheelPicker.Adapter adapter = new WheelPicker.Adapter();

    public WheelDayPicker(Context aContext)
    {
        this(aContext, null);
    }

    public WheelDayPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        setAdapter(adapter);

        // Items are filled after the adapter is attached, and then position 0 is selected: the
        // label, or day "1" when the label is off.
        updateDays();

        updateDefaultDay();
    }

    public void setDaysCount(int aDaysCount)
    {
        // Read before the list is rebuilt, so the old selection can be checked against the new
        // count.
        byte curDay = getCurrentDay();
        static_daysCount = aDaysCount;

        updateDays();
        setAdapter(adapter);

        // Selected day no longer exists: report the last available day instead
        if(curDay>aDaysCount)
        {
            // Position of day aDaysCount. With the label at position 0, day 30 sits at position
            // 30; without it, at 29. Example: day 31 was selected and the count becomes 30, so the
            // listener is told day 30.
            int idx = (mNeedUseEntitiesEvery)? aDaysCount : aDaysCount-1;
            onItemSelected(idx, adapter.getItem(idx));
        }
    }

    public int getDaysCount()
    {
        return static_daysCount;
    }

    @Override
    protected void onItemCurrentScroll(int aPosition, Object aItem)
    {
    }

    @Override
    protected void onItemSelected(int aPosition, Object aItem)
    {
        if (mOnDaySelectedListener!=null)
        {
            String selectedDay = (String)aItem;
            // The byte result is widened to int in the listener call, so -1 and -128 reach the
            // listener unchanged.
            byte daySelected = convertItemToDay(aPosition);

            mOnDaySelectedListener.onDaySelected(this, aPosition, selectedDay, daySelected);
        }
    }

    public int getDefaultItemPosition()
    {
        return mDefaultIndex;
    }

    private void updateDays()
    {
        List<Object> data = new ArrayList<>();

        // The default position is reset to 0 on every rebuild and never set otherwise.
        mDefaultIndex = 0;

        if(mNeedUseEntitiesEvery)
            data.add(mEveryDayStr);

        for (int i = 1; i <= static_daysCount; i++)
            data.add(String.valueOf(i));

        adapter.setData(data);
    }

    @Override
    protected String getFormattedValue(Object value)
    {
        return String.valueOf(value);
    }

    public void setNeedUseEntitiesEvery(boolean aFlag)
    {
        mNeedUseEntitiesEvery = aFlag;
        updateDays();
    }

    public void setOnDaySelectedListener(OnDaySelectedListener aListener)
    {
        mOnDaySelectedListener = aListener;
    }

    private void updateDefaultDay()
    {
        setSelectedItemPosition(mDefaultIndex);
    }

    /**
     * Getter for index by default
     *
     * @return Default day's index (starting from zero)
     */
    public int getDefaultDayIndex()
    {
        return mDefaultIndex;
    }

    /**
     * Getter for currently selected day
     *
     * @return Currently selected day
     */
    public byte getCurrentDay()
    {
        return convertItemToDay(super.getCurrentItemPosition());
    }

    private byte convertItemToDay(int aPos)
    {
        // -128 is returned when the text does not parse, and the exception is only logged.
        // Example: with the label on, position 5 reads "5" and gives 5; with it off, position 5
        // reads "6" and gives 6.
        byte retval = -128;

        String s = adapter.getItemText(aPos);

        try
        {
            if(mNeedUseEntitiesEvery)
            {
                if(s.equals(mEveryDayStr))
                    retval = -1;
                else
                    retval = Byte.parseByte(s);
            }
            else
                retval = Byte.parseByte(s);
        }
        catch (Exception aExc)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"convertItemToDay() Exception = "+aExc);
        }

        return retval;
    }

    /**
     * Day selection listener
     */
    public interface OnDaySelectedListener
    {
        /**
         * Called when a day is selected
         * @param aPicker WheelDayPicker instance
         * @param aPosition Menuitem position
         * @param aItem Menuitem object
         * @param aDay Number day
         */
        void onDaySelected(WheelDayPicker aPicker, int aPosition, String aItem, int aDay);
    }
}
