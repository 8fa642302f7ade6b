/*
 * A LinearLayout whose only child is the inflated item_wrap layout. Because attachToRoot is false,
 * parentViewGroup supplies only layout params and the inflated view is added to this view.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivolin.imcontrollers.R;

public class WrapItemView extends LinearLayout {

    public WrapItemView(Context context,
                        LayoutInflater inflater,
                        ViewGroup parentViewGroup) {
        super(context);

        View mainView = inflater.inflate(R.layout.item_wrap, parentViewGroup, false);

        addView(mainView);
    }
}
