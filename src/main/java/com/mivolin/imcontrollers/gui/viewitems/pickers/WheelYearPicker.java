/*
 * Year wheel listing the current calendar year and the twenty years after it, 21 items in all,
 * with an optional "every year" label first. Positions become years by parsing item text as an
 * int: -1 for the label, -128 when parsing fails. getAllYears applies the same conversion to every
 * item. The default position is always 0, which is the label or the current year.
 */
package com.mivolin.imcontrollers.gui.viewitems.pickers;

import android.content.Context;
import android.util.AttributeSet;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Picker for fields year
 */

public class WheelYearPicker extends WheelPicker
{
    private static final String TAG_LOG = "csWheelYearPicker ";

    private OnYearSelectedListener mOnYearSelectedListener;
    private int mDefaultIndex;
    private boolean mNeedUseEntitiesEvery = true;
    private String mEveryYearStr = AppCore.getContext().getString(R.string.every_year);

    private WheelPicker.Adapter mAdapter = new WheelPicker.Adapter();

    public WheelYearPicker(Context aContext)
    {
        this(aContext, null);
    }

    public WheelYearPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        setAdapter(mAdapter);

        updateYears();

        updateDefaultYear();
    }

    @Override
    protected void onItemCurrentScroll(int aPosition, Object aItem)
    {
    }

    @Override
    protected void onItemSelected(int aPosition, Object aItem)
    {
        if (mOnYearSelectedListener!=null)
        {
            String s = (String)aItem;
            // Already an int, since years do not fit the byte range used by the other pickers.
            int selYear = convertItemToYear(aPosition);
            mOnYearSelectedListener.onYearSelected(this, aPosition, s, selYear);
        }
    }

    public int getDefaultItemPosition()
    {
        return mDefaultIndex;
    }

    private void updateYears()
    {
        List<Object> data = new ArrayList<>();

        mDefaultIndex = 0;

        if(mNeedUseEntitiesEvery)
            data.add(mEveryYearStr);

        // Read at each rebuild, so the range moves with the clock: if the year is N, the items are
        // N through N+20.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);

        for(int i = 0; i <= 20; i++)
            data.add(String.valueOf(curYear + i));

        mAdapter.setData(data);
    }

    @Override
    protected String getFormattedValue(Object value)
    {
        return String.valueOf(value);
    }

    public void setNeedUseEntitiesEvery(boolean aFlag)
    {
        mNeedUseEntitiesEvery = aFlag;
        // Only the list is rebuilt. Unlike the hour and minute pickers, no selection call follows
        // here.
        updateYears();
    }

    public void setOnYearSelectedListener(OnYearSelectedListener aListener)
    {
        mOnYearSelectedListener = aListener;
    }

    private void updateDefaultYear()
    {
        setSelectedItemPosition(mDefaultIndex);
    }

    /**
     * Getter for index by default
     *
     * @return Default year's index (starting from zero)
     */
    public int getDefaultYearIndex()
    {
        return mDefaultIndex;
    }

    /**
     * Getter for currently selected year
     *
     * @return Currently selected year
     */
    public int getCurrentYear()
    {
        return convertItemToYear(super.getCurrentItemPosition());
    }


    public ArrayList<Integer> getAllYears()
    {
        ArrayList<Integer> retval = new ArrayList<>();

        // With the label on, the first element is -1, followed by the 21 years in ascending order.
        for(int i = 0; i < mAdapter.getItemCount(); i++)
            retval.add(convertItemToYear(i));

        return retval;
    }

    private int convertItemToYear(int aPos)
    {
        // Same -128 sentinel as the other pickers, returned when parsing fails and the exception
        // is logged.
        int retval = -128;

        String s = mAdapter.getItemText(aPos);

        try
        {
            if(mNeedUseEntitiesEvery)
            {
                if(s.equals(mEveryYearStr))
                    retval = -1;
                else
                    retval = Integer.parseInt(s);
            }
            else
                retval = Integer.parseInt(s);
        }
        catch (Exception aExc)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "convertItemToYear() Exception = " + aExc);
        }

        return retval;
    }

    /**
     * Year selection listener
     */
    public interface OnYearSelectedListener
    {
        /**
         * Called when a year is selected
         * @param aPicker WheelYearPicker instance
         * @param aPosition Menuitem position
         * @param aItem Menuitem object
         * @param aYear Number year
         */
        void onYearSelected(WheelYearPicker aPicker, int aPosition, String aItem, int aYear);
    }
}
