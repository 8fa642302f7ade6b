/*
 * Shows an impulse relay group as a start button and a stop button. Each click vibrates if needed
 * and sends either the impulse start value or the impulse stop value for channel 0 of the group
 * through outListener. Both buttons start enabled only when isAnyChannelEnableAtStart finds an
 * active controller with channels, and that same result seeds controlEnable. Clicks here set no
 * activated highlight, so state handling only switches the buttons' enabled flags, through
 * setControlEnable and onGroupControllingTaskCompleted.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.R;

public class ChannelImpulseGroupControllingView extends GroupControllingView {

    private View butOn;
    private View butStop;

    public ChannelImpulseGroupControllingView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                              ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context, inflater, parentViewGroup, group, outListener);

        // initViews runs only after super has stored inflater, parentViewGroup and group, because
        // it reads all three; calling it before the super call is not possible and any earlier use
        // would see null fields.
        initViews();
    }

    @Override
    public void initViews() {

        // Inflating with attachToRoot false uses parentViewGroup only to build layout params; the
        // result is then attached to this view through addView, not to the parent.
        View view = inflater.inflate(R.layout.group_controlling_view_one_button, parentViewGroup, false);
        addView(view);

        boolean anyControllerInGroupIsActive = isAnyChannelEnableAtStart();
        // controlEnable must match the buttons' initial enabled state, because setControlEnable
        // returns early when asked for the value it already holds.
        controlEnable = anyControllerInGroupIsActive;

        initButOn(anyControllerInGroupIsActive);
        initButStop(anyControllerInGroupIsActive);
    }

    private void initButOn(boolean enableStateAtStart) {
        butOn = findViewById(R.id.but_group_control_impulse_channel_but_start);
        butOn.setEnabled(enableStateAtStart);
        butOn.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();

                        // Targets channel index 0 of the group, identified by its system key and
                        // group key.
                        outListener.onControlGroupChannelValueChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                0,
                                ChannelsHelper.VALUE_IMPULSE_START);
                    }
                });
    }

    private void initButStop(boolean enableStateAtStart) {
        butStop = findViewById(R.id.but_group_control_impulse_channel_but_stop);
        butStop.setEnabled(enableStateAtStart);
        butStop.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();

                        outListener.onControlGroupChannelValueChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                0,
                                ChannelsHelper.VALUE_IMPULSE_STOP);
                    }
                });
    }

    /**
     * Only DISABLE_CONTROL (-2) disables the buttons; any other value, for example 0 or -1,
     * enables both.
     */
    private void setButtonsState(int state) {

        if(state == DISABLE_CONTROL) {
            butOn.setEnabled(false);
            butStop.setEnabled(false);
            return;
        }

        butOn.setEnabled(true);
        butStop.setEnabled(true);
    }

    /**
     * Callback from GroupControllingTaskListener for when a group command task finishes.
     */
    @Override
    public void onGroupControllingTaskCompleted() {
        // Passing 0 enables both buttons, so it is used only while control is enabled.
        setButtonsState(controlEnable ? 0 : DISABLE_CONTROL);
    }

    @Override
    public void setControlEnable(boolean enableState) {

        // A repeated call with the same state does nothing, so the buttons are only touched on a
        // real change.
        if(enableState == controlEnable) {
            return;
        }

        controlEnable = enableState;

        int state = enableState ? 0 : DISABLE_CONTROL;

        setButtonsState(state);
    }
}
