/*
 * Month wheel whose items are twelve short month names from a string-array resource, preceded by
 * an "every month" label when the flag is set. Unlike the numeric pickers,
 * convertItemToMonthNumber returns the wheel position itself rather than parsing text. Month
 * numbering therefore depends on the label: with it, months run 1 to 12 and the label gives -1;
 * without it, months run 0 to 11. The default position is always 0.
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
 * Picker for fields month
 */

public class WheelMonthPicker extends WheelPicker
{
    private static final String TAG_LOG = "csWheelMonthPicker ";

    private OnMonthSelectedListener mOnMonthSelectedListener;
    private int mDefaultIndex;
    private boolean mNeedUseEntitiesEvery = true;
    private String mEveryMonthStr = AppCore.getContext().getString(R.string.every_month);
    /**
     * Static, so every instance shares one array. Each constructor reloads it, and getMonthLabel
     * can only be used after at least one picker has been constructed.
     */
    private static String[] monthLabels;

    WheelPicker.Adapter adapter;

    public WheelMonthPicker(Context aContext)
    {
        this(aContext, null);
    }

    public WheelMonthPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        // Must run before updateMonths, which reads the labels through getMonthLabel.
        monthLabels = AppCore.getContext().getResources().getStringArray(R.array.month_short);

        adapter = new WheelPicker.Adapter();

        setAdapter(adapter);

        updateMonths();

        updateDefaultMonth();
    }

    @Override
    protected void onItemCurrentScroll(int aPosition, Object aItem)
    {
    }

    @Override
    protected void onItemSelected(int aPosition, Object aItem)
    {
        if (mOnMonthSelectedListener!=null)
        {
            String s = (String)aItem;
            byte selMonth = convertItemToMonthNumber(aPosition);
            mOnMonthSelectedListener.onMonthSelected(this, aPosition, s, selMonth);
        }
    }

    public int getDefaultItemPosition()
    {
        return mDefaultIndex;
    }

    private void updateMonths()
    {
        List<Object> data = new ArrayList<>();

        mDefaultIndex = 0;

        if(mNeedUseEntitiesEvery)
            data.add(mEveryMonthStr);

        // The resource array needs at least twelve entries; entries beyond index 11 are never
        // shown.
        for (int i = 0; i <= 11; i++)
            data.add(getMonthLabel(i));

        adapter.setData(data);
    }

    public void setNeedUseEntitiesEvery(boolean aFlag)
    {
        mNeedUseEntitiesEvery = aFlag;
        updateMonths();
    }

    public static String getMonthLabel(int aPos)
    {
        return monthLabels[aPos];
    }

    @Override
    protected String getFormattedValue(Object value)
    {
        return String.valueOf(value);
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener aListener)
    {
        mOnMonthSelectedListener = aListener;
    }

    private void updateDefaultMonth()
    {
        setSelectedItemPosition(mDefaultIndex);
    }

    /**
     * Getter for index by default
     *
     * @return Default month's index (starting from zero)
     */
    public int getDefaultMonthIndex()
    {
        return mDefaultIndex;
    }

    /**
     * Getter for currently selected month
     *
     * @return Currently selected month
     */
    public byte getCurrentMonth()
    {
        return convertItemToMonthNumber(super.getCurrentItemPosition());
    }

    private byte convertItemToMonthNumber(int aPos)
    {
        byte retval = -128;

        String s = adapter.getItemText(aPos);

        try
        {
            if(mNeedUseEntitiesEvery)
            {
                // Example: with the label on, position 1 holds the first month name and yields 1,
                // and position 0 yields -1. With the label off, the first month name is at
                // position 0 and yields 0.
                if(s.equals(mEveryMonthStr))
                    retval = -1;
                else
                    retval = (byte)aPos;
            }
            else
                retval = (byte)aPos;
        }
        catch (Exception aExc)
        {
            // Only logged; the caller then gets -128.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertItemToMonthNumber() Exception = " + aExc);
        }


        return retval;
    }

    /**
     * Month selection listener
     */
    public interface OnMonthSelectedListener
    {
        /**
         * Called when a month is selected
         * @param aPicker WheelMonthPicker instance
         * @param aPosition Menuitem position
         * @param aItem Menuitem object
         * @param aMonth Number month
         */
        void onMonthSelected(WheelMonthPicker aPicker, int aPosition, String aItem, int aMonth);
    }
}
