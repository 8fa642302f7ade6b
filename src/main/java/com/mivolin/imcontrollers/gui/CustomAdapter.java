/*
 * Spinner adapter over a list of strings whose drop-down rows are inflated from
 * spinner_dropdown_item and tinted by position. getDropDownView sets each row's text from the list
 * kept at construction, then decorByPosition recolors the first two rows.
 */
package com.mivolin.imcontrollers.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.imcontrollers.R;

import java.util.List;

/**
 * Кастомный адаптер для спинера
 */
public class CustomAdapter extends ArrayAdapter {

	private Context mContext;
	/**
	 * Read by position in getDropDownView, so any position the spinner asks for must be below its
	 * size.
	 */
	private List<String> mItemList;
		
    public CustomAdapter(Context context, int resource, List<String> objects) {
    	
        super(context, resource, objects);
        mContext = context;
        mItemList = objects;
    }

    @Override
    public TextView getDropDownView(final int position, final View convertView,
                      final ViewGroup parent) {
        TextView view = (TextView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.spinner_dropdown_item, parent, false);
        view.setText(mItemList.get(position));

        decorByPosition(view, position);

        return view;
    }

    /**
     * Row 0 gets the dark accent background and row 1 the plain accent, both with light text; rows
     * from 2 on keep the colors of the inflated layout.
     */
    private void decorByPosition(TextView textView, int position) {

        if (position == 0) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccentDark));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_main_light));
        } else if (position == 1) {
            textView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_main_light));
        }

    }
}
