/*
 * Wheel of two-digit values "00" to "59" for minutes or seconds, with an optional "every" label
 * first. The default position always comes from the current clock minute, shifted by one when the
 * label is present. It is selected on construction and whenever the label flag changes. Positions
 * map back to numbers by parsing item text: -1 for the label, -128 when the text cannot be parsed.
 * Listeners receive that number together with the position and the item text.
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
 * Picker for values minutes or seconds (0 to 59) with text Every min/sec
 */

public class WheelMinSecPicker extends WheelPicker
{
    private static final String TAG_LOG = "csWheelMinSecPicker ";

    WheelPicker.Adapter adapter;
    private OnMinSecSelectedListener mOnMinSecSelectedListener;
    private int valuesCount = 60;
    private int mDefaultIndex;
    private boolean mNeedUseEntitiesEvery = true;
    /**
     * The label comes from the every_min string resource, whatever unit the wheel holds.
     */
    private String mEveryValueStr = AppCore.getContext().getString(R.string.every_min);

    public WheelMinSecPicker(Context aContext)
    {
        this(aContext, null);
    }

    public WheelMinSecPicker(Context aContext, AttributeSet aAttrs)
    {
        super(aContext, aAttrs);

        adapter = new WheelPicker.Adapter();

        setAdapter(adapter);

        updateValue();

        updateDefaultMinSec();
    }

    @Override
    protected void onItemCurrentScroll(int aPosition, Object aItem)
    {
    }

    @Override
    protected void onItemSelected(int aPosition, Object aItem)
    {

        if (mOnMinSecSelectedListener != null)
        {
            String s = (String)aItem;
            byte i = convertItemToValue(aPosition);
            mOnMinSecSelectedListener.onValueSelected(this, aPosition, s, i);
        }
    }

    public int getDefaultItemPosition()
    {
        return mDefaultIndex;
    }

    private void updateValue()
    {
        List<Object> data = new ArrayList<>();

        // Example: at minute 7 with the label on, the default index is 8, which shows "07". The
        // clock minute is used even when the wheel holds seconds.
        int addidx = Calendar.getInstance().get(Calendar.MINUTE);

        mDefaultIndex = addidx;

        if(mNeedUseEntitiesEvery)
        {
            data.add(mEveryValueStr);
            mDefaultIndex++;
        }

        for (int i = 0; i < valuesCount; i++)
        {
            String s = String.valueOf(i);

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

        // Adding the int 0 to a string concatenates, so "7" becomes "07" and the label is left as
        // is.
        if(s.length()<2)
            s = 0+s;

        return s;
    }

    public void setOnMinSecSelectedListener(OnMinSecSelectedListener aListener)
    {
        mOnMinSecSelectedListener = aListener;
    }

    private void updateDefaultMinSec()
    {
        setSelectedItemPosition(mDefaultIndex);
    }

    /**
     * Getter for index by default
     *
     * @return Default minsec's index (starting from zero)
     */
    public int getDefaultValueIndex()
    {
        return mDefaultIndex;
    }

    /**
     * Getter for currently selected minsec
     *
     * @return Currently selected minsec
     */
    public byte getCurrentValue()
    {
        return convertItemToValue(super.getCurrentItemPosition());
    }

    private byte convertItemToValue(int aPos)
    {
        // Sentinel for unparsable text; the exception is logged, not thrown.
        byte retval = -128;

        String s = adapter.getItemText(aPos);

        try
        {
            if(mNeedUseEntitiesEvery)
            {
                if(s.equals(mEveryValueStr))
                    retval = -1;
                else
                    retval = Byte.parseByte(s);
            }
            else
                retval = Byte.parseByte(s);
        }
        catch (Exception aExc)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"convertItemToValue() Exception = "+aExc);
        }

        return retval;
    }

    /**
     * Set default index and select it
     *
     * @param value Index to be selected
     */
    public void setDefaultIndex(int value)
    {
        // The value is a wheel position, so with the label on, value 7 is at position 8. The next
        // setNeedUseEntitiesEvery call overwrites it with the clock-based default.
        mDefaultIndex = value;

        updateDefaultMinSec();
    }

    public void setNeedUseEntitiesEvery(boolean aFlag)
    {
        mNeedUseEntitiesEvery = aFlag;
        updateValue();
        updateDefaultMinSec();
    }

    /**
     * Minute/second selection listener
     */
    public interface OnMinSecSelectedListener
    {
        /**
         * Called when a value is selected
         * @param aPicker WheelMinSecPicker instance
         * @param aPosition Menuitem position
         * @param aItem Menuitem object
         * @param aValue Number value
         */
        void onValueSelected(WheelMinSecPicker aPicker, int aPosition, String aItem, int aValue);
    }
}
