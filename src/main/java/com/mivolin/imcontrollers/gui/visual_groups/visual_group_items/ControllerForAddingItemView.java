/*
 * A single selectable row for one controller. It shows the controller's alias, its MAC in upper
 * case with the colons stripped, and an icon. Tapping the row flips a checked flag and swaps the
 * icon between a checkmark and the controller's own image. The constructor loads the drawables
 * before it builds the views, because the image view and the tap handler both use them. Callers
 * read isChecked and getControllerIdentifier to learn which controllers were picked.
 */
package com.mivolin.imcontrollers.gui.visual_groups.visual_group_items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.R;

public class ControllerForAddingItemView extends RelativeLayout
{
    private static final String     TAG                 = "1m_" + "ControllerForAddingItemView";
    private static final String     TAG_LOG             = "ControllerForAddingItemView ";

    private                 Controller                  mController;
    private                 ViewGroup                   mParentViewGroup;
    private                 LayoutInflater              mInflater;
    private                 Drawable                    mDrControllerIco;
    private                 Drawable                    mDrChecked;
    private                 ImageView                   mIvIco;
    private                 boolean                     mChecked;
    private                 View                        mMainView;


    /**
     * The controller may be null. The alias and summary then show empty text and the icon falls
     * back to the launcher icon.
     */
    public ControllerForAddingItemView(Context context, LayoutInflater inflater, ViewGroup parent, Controller controller)
    {
        super(context);
        this.mController    = controller;
        this.mInflater      = inflater;
        this.mParentViewGroup = parent;
        initObjects();
        initViews();
    }


    /**
     * The type's own image is used only when the controller, its type and that image are all
     * present. Any missing link selects the launcher mipmap instead.
     */
    private void initObjects()
    {
        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);
        if(mController != null && mController.getType() != null && mController.getType().getImage() != null)
        {
            mDrControllerIco = mController.getType().getImage();
        }
        else
        {
            mDrControllerIco = ContextCompat.getDrawable(AppCore.getContext(), R.mipmap.ic_launcher);
        }
    }


    private void initViews()
    {
        // Inflating against the parent lets the XML layout params resolve, but attachToRoot is
        // false because the row is added to this layout instead. Its params are then replaced in
        // decorControllerItemView.
        mMainView = mInflater.inflate(R.layout.item_controller_for_adding, mParentViewGroup, false);

        addView(mMainView);
        initMainContainer();
        initControllerAliasView();
        initSummaryView();
        initItemImage();
        decorControllerItemView();
    }


    private void initMainContainer()
    {
        mMainView.findViewById(R.id.ll_controller_for_adding_container).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleChecked();
            }
        });
    }


    /**
     * The flag starts false, so the first tap shows the checkmark and the second tap restores the
     * controller icon.
     */
    private void toggleChecked()
    {
        mChecked    = !mChecked;
        mIvIco.setImageDrawable(mChecked ? mDrChecked : mDrControllerIco);
    }


    private void initControllerAliasView()
    {
        String controllerAlias = mController==null ? "" : mController.getAlias();
        TextView tvAlias       = mMainView.findViewById(R.id.tv_controller_for_adding_alias);
        tvAlias.setText(controllerAlias);
    }


    private void initSummaryView()
    {
        // For example, "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". A null controller or a null MAC
        // gives an empty string.
        String controllerSummary = mController==null||mController.getMAC()==null ? "" : mController.getMAC().toUpperCase().replace(":", "");
        TextView tvSummary       = mMainView.findViewById(R.id.tv_controller_for_adding_summary);
        tvSummary.setText(controllerSummary);
    }


    private void initItemImage()
    {
        mIvIco = mMainView.findViewById(R.id.iv_controller_for_adding_ico);
        mIvIco.setImageDrawable(mDrControllerIco);
    }


    /**
     * getDimension returns pixels as a float, and the cast truncates it. The row fills the width,
     * wraps its height and gets side and bottom margins but no top margin.
     */
    private void decorControllerItemView()
    {
        int marginS = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(marginS, 0, marginS, marginS);
        mMainView.setLayoutParams(lp);
    }


    /**
     * This reflects only the taps made since construction. No setter exists.
     */
    public boolean isChecked()
    {
        return mChecked;
    }


    public ControllerIdentifier getControllerIdentifier()
    {
        return mController.getIdentifier();
    }
}
