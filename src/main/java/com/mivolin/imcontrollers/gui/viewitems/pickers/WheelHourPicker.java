/*
 * Hour wheel on WheelPicker whose items are zero-padded hours from "00" up to the count minus one.
 * An "every hour" label comes first only while the count is 24 and the label flag is set. With a
 * count of 24, the default position follows the current clock hour, shifted by one when the label
 * is present; for any other count it is 0. Selected positions become hour numbers by parsing item
 * text: -1 for the label, -128 when parsing fails. setMaxValue and setNeedUseEntitiesEvery rebuild
 * the list, while setCurrentHour only moves the selection.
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
 * Picker for hours with an optional "every hour" item
 */

public class WheelHourPicker extends WheelPicker
{
    private static final String TAG_LOG = "csWheelHourPicker ";
    private static final String TAG = "1m_csWheelHourPicker";

    WheelPicker.Adapter adapter;
    private OnHourSelectedListener mOnHourSelectedListener;
    /**
     * Besides the number of hours, this count decides through isItemEvery whether the label and
     * the clock-based default apply.
     */
    private int static_hoursCount = 24;
    private int mDefaultIndex;
    private boolean mNeedUseEntitiesEvery = true;
    private String mEveryHourStr = AppCore.getContext().getString(R.string.every_hour);

    public WheelHourPicker(Context aContext)
    {
        this(aContext, null);
    }

    public WheelHourPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        adapter = new WheelPicker.Adapter();

        setAdapter(adapter);

        updateHours();

        updateDefaultHour();
    }

    @Override
    protected void onItemCurrentScroll(int aPosition, Object aItem)
    {
    }

    @Override
    protected void onItemSelected(int aPosition, Object aItem)
    {

        if (mOnHourSelectedListener != null)
        {
            String s = (String)aItem;
            byte h = convertItemToHour(aPosition);
            mOnHourSelectedListener.onHourSelected(this, aPosition, s, h);
        }
    }

    public int getDefaultItemPosition()
    {
        return mDefaultIndex;
    }

    private void updateHours()
    {
        List<Object> data = new ArrayList<>();

        // Example: at 14 o'clock with 24 items and the label on, the list is the label, then "00"
        // to "23". The default index becomes 15, which shows "14".
        int addidx = (isItemEvery())? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : 0;

        mDefaultIndex = addidx;

        if(isItemEvery())
        {
            if(mNeedUseEntitiesEvery)
            {
                data.add(mEveryHourStr);
                if(mNeedUseEntitiesEvery)
                    mDefaultIndex++;
            }
        }

        for (int i = 0; i < static_hoursCount; i++)
        {
            String s = String.valueOf(i);

            // Two-digit text still parses, because Byte.parseByte reads "09" as 9.
            if(s.length() == 1)
                s = "0"+s;

            data.add(s);
        }

        adapter.setData(data);
    }

    @Override
    protected String getFormattedValue(Object value)
    {
        String s = String.valueOf(value);

        // Adding the int 0 to a string concatenates, so "5" becomes "05". Longer text, such as the
        // label, passes through unchanged.
        if(s.length()<2)
            s = 0+s;

        return s;
    }

    public void setOnHourSelectedListener(OnHourSelectedListener aListener)
    {
        mOnHourSelectedListener = aListener;
    }

    private void updateDefaultHour()
    {
        setSelectedItemPosition(mDefaultIndex);
    }

    /**
     * Getter for index by default
     *
     * @return Default hour's index (starting from zero)
     */
    public int getDefaultHourIndex()
    {
        return mDefaultIndex;
    }

    /**
     * Getter for currently selected hour
     *
     * @return Currently selected hour
     */
    public byte getCurrentHour()
    {
        return convertItemToHour(super.getCurrentItemPosition());
    }

    private byte convertItemToHour(int aPos)
    {
        byte retval = -128;

        String s = adapter.getItemText(aPos);

        try
        {
            if(mNeedUseEntitiesEvery)
            {
                if(s.equals(mEveryHourStr))
                    retval = -1;
                else
                    retval = Byte.parseByte(s);
            }
            else
                retval = Byte.parseByte(s);
        }
        catch (Exception aExc)
        {
           MivoLinLogWriter.getInstance().addLog(TAG_LOG+"convertItemToHour() Exception = "+aExc);
        }

        return retval;
    }

    /**
     * Set max available value for current wheel
     *
     * @param value Maximum value to be set
     */
    public void setMaxValue(int value)
    {
        // With any count other than 24, the label is dropped and the default index becomes 0. This
        // method does not select that default itself.
        static_hoursCount = value;

        updateHours();

        setAdapter(adapter);
    }

    /**
     * Set current hour's index
     *
     * @param value Index to be selected
     */
    public void setCurrentHour(int value)
    {
        // Takes a wheel position, not an hour. With the label present, hour 14 is at position 15.
        mDefaultIndex = value;

        updateDefaultHour();
    }

    private boolean isItemEvery()
    {
        return static_hoursCount == 24;
    }

    public void setNeedUseEntitiesEvery(boolean aFlag)
    {
        mNeedUseEntitiesEvery = aFlag;
        // The default is recomputed from the clock and selected again, replacing any index given
        // earlier to setCurrentHour.
        updateHours();
        updateDefaultHour();
    }

    /**
     * Hour selection listener
     */
    public interface OnHourSelectedListener
    {
        /**
         * Called when an hour is selected
         * @param aPicker WheelHourPicker instance
         * @param aPosition Menuitem position
         * @param aItem Menuitem object
         * @param aHour Number hour
         */
        void onHourSelected(WheelHourPicker aPicker, int aPosition, String aItem, int aHour);
    }
}
