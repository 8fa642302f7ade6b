/*
 * One selectable row in the list of channels offered for a guard zone, showing the channel's name,
 * its group name in parentheses, and a checkbox icon. A tap does not toggle the row by itself. It
 * asks the listener to check or uncheck it, based on the current state. The state and icon change
 * only when setCheckedState is called, which leaves the listener in control, for example to refuse
 * selections beyond the zone's free space.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

public class SensorForAddingToGuardZoneItemView extends RelativeLayout {

    private static final String TAG = "1m_" + SensorForAddingToGuardZoneItemView.class.getSimpleName();
    private static final String TAG_LOG = SensorForAddingToGuardZoneItemView.class.getSimpleName() + " ";

    private LayoutInflater mInflater;

    private ControllerIdentifier mControllerIdentifier;
    private int mChannelNumber;

    private SensorForAddingToGuardZoneItemViewListener mListener;

    /**
     * Starts false and changes only through setCheckedState.
     */
    private boolean mChecked;
    private Drawable mDrChecked;
    private Drawable mDrUncheked;

    // Views
    private View mMainView;
    private ImageView mIvIco;


    /**
     * Lets the anonymous click listener pass this row, since `this` inside it is the listener.
     */
    private SensorForAddingToGuardZoneItemView mThisView = this;

    public SensorForAddingToGuardZoneItemView(Context context, LayoutInflater inflater,
                                              ControllerIdentifier controllerIdentifier, int channelNumber,
                                              SensorForAddingToGuardZoneItemViewListener listener) {
        super(context);

        mInflater = inflater;
        mControllerIdentifier = controllerIdentifier;
        mChannelNumber = channelNumber;
        mListener = listener;

        initObjects();
        initViews();
    }

    private void initObjects() {
        mDrChecked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_marked_outline, null);
        mDrUncheked = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.checkbox_blank_outline, null);
    }

    private void initViews() {
        // Inflated without a parent and then added, so decorControllerItemView sets its layout
        // params explicitly.
        mMainView = mInflater.inflate(R.layout.item_channel_for_adding_to_guard_zone, null, false);
        addView(mMainView);

        initMainContainer();

        initControllerAliasView();

        initSummaryView();

        initItemImage();

        decorControllerItemView();
    }

    private void initMainContainer() {
        View channelContainer = mMainView.findViewById(R.id.ll_channel_for_adding_to_guard_zone_container);
        channelContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the channel and this row, so the listener can answer with
                // setCheckedState.
                if (mListener != null) {
                    if (isChecked()) {
                        mListener.onTryUncheckSensorForAddingToGuardZone(mChannelNumber, mThisView);
                    } else mListener.onTryCheckSensorForAddingToGuardZone(mChannelNumber, mThisView);
                }
            }
        });
    }

    private void initControllerAliasView() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // If the controller or channel cannot be found, the alias text keeps whatever the layout
        // sets.
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initControllerAliasView() " +
                    "RETURN, controller == NULL, mControllerIdentifier = " + mControllerIdentifier);
            return;
        }

        Channel channel = controller.getChannel(mChannelNumber);
        if (channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initControllerAliasView() " +
                    "RETURN, channel == NULL, mControllerIdentifier = " + mControllerIdentifier +
                    ", mChannelNumber = " + mChannelNumber);
            return;
        }

        TextView tvAlias = (TextView) mMainView.findViewById(R.id.tv_channel_for_adding_to_guard_zone_alias);
        tvAlias.setText(channel.getName());
    }

    private void initSummaryView() {
        String summary = "";

        ChannelsGroup channelsGroup =
                ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(mControllerIdentifier, mChannelNumber);
        // The group name is shown for any group whose size is not 1. Example: a channel in a
        // three-channel group named Hall gets "(Hall)", while a single-channel group leaves the
        // summary empty.
        if (channelsGroup != null && channelsGroup.channels.size() != 1) {
            summary = "(" + channelsGroup.name + ")";
        }

        TextView tvSummary = (TextView) mMainView.findViewById(R.id.tv_channel_for_adding_to_guard_zone_summary);
        tvSummary.setText(summary);
    }

    private void initItemImage() {
        mIvIco = (ImageView) mMainView.findViewById(R.id.iv_channel_for_adding_to_guard_zone_ico);
        mIvIco.setImageDrawable(mChecked ? mDrChecked: mDrUncheked);
    }

    private void decorControllerItemView() {
        // Left, right and bottom use the same margin and top is zero, so stacked rows are
        // separated by one margin.
        int leftMargin = (int) AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        int rightMargin = leftMargin;
        int topMargin = 0;
        int bottomMargin = leftMargin;

        RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        lp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);

        mMainView.setLayoutParams(lp);
    }

    //  Accessors

    public int getChannelNumber() {
        return mChannelNumber;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Usable only after construction, since the icon view is assigned in initItemImage.
     */
    public void setCheckedState(boolean checked) {
        mChecked = checked;
        mIvIco.setImageDrawable(mChecked ? mDrChecked: mDrUncheked);
    }

    //  LISTENER

    public interface SensorForAddingToGuardZoneItemViewListener {
        /**
         * Called on a tap of an unchecked row; the second method is called on a tap of a checked
         * row.
         */
        void onTryCheckSensorForAddingToGuardZone(int channelNumber, SensorForAddingToGuardZoneItemView channelView);
        void onTryUncheckSensorForAddingToGuardZone(int channelNumber, SensorForAddingToGuardZoneItemView channelView);
    }

}
