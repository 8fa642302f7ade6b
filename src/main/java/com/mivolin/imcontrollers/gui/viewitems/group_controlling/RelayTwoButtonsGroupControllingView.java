/*
 * Shows a trigger or roller relay group as an on button and an off button. The command each click
 * sends is chosen from the group type at click time. For RelayTrigger, a click sends a single
 * value, 1 or 0, on channel 0, and a long click opens a countdown dialog for that same value. For
 * any other type, a click sends a map of values for channels 0 and 1. A click highlights the
 * pressed button at once; onGroupControllingTaskCompleted clears both highlights, and
 * setControlEnable switches both buttons' enabled state.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;

import java.util.HashMap;
import java.util.Map;

public class RelayTwoButtonsGroupControllingView extends GroupControllingView {

    private static final String TAG = "1m_cRelayTwoButtonsGroupControllingView";

    private View butOn;
    private View butOff;
    /**
     * Used only to host the countdown dialog that trigger groups open on a long click.
     */
    private Activity activity;

    public RelayTwoButtonsGroupControllingView(Activity activity, Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                               ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context, inflater, parentViewGroup, group, outListener);

        this.activity = activity;

        initViews();
    }

    @Override
    public void initViews() {

        View view = inflater.inflate(R.layout.group_controlling_view_two_buttons, parentViewGroup, false);
        addView(view);

        boolean anyControllerInGroupIsActive = isAnyChannelEnableAtStart();
        controlEnable = anyControllerInGroupIsActive;

        initButOn(anyControllerInGroupIsActive);
        initButOff(anyControllerInGroupIsActive);
    }

    private void initButOn(boolean enableStateAtStart) {

        butOn = findViewById(R.id.but_group_control_two_buttons_on);
        butOn.setEnabled(enableStateAtStart);
        butOn.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrateIfNecessary();
                    // Index 1 is the on state: the on button is highlighted and the off button is
                    // cleared.
                    setButtonsState(1);

                    // The type is read from group on every click rather than cached when the view
                    // is built.
                    if(group.getType() == ControlGroupType.RelayTrigger) {
                        outListener.onControlGroupChannelValueChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                0,
                                1);
                    }
                    else {
                        //1m-roller
                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // For a roller, on sends 1 on channel 0 and 0 on channel 1; off mirrors
                        // this with 0 and 1.
                        channelValuesMap.put(0, 1);
                        channelValuesMap.put(1, 0);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                }
            });

        // Only trigger groups get a long-click listener. Returning true consumes the long press,
        // so the ordinary click command is not also sent.
        if(group.getType() == ControlGroupType.RelayTrigger) {

            butOn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    trySendChannelValueCountdownTimer(1);
                    return true;
                }
            });
        }
    }

    /**
     * Passes the group keys, channel 0, the target value and outListener to the dialog. This
     * method sends nothing itself and does not change the highlights.
     */
    private void trySendChannelValueCountdownTimer(int value) {

        DialogFactory.showDialogChannelValueCountdown_ControlGroup(activity,
                group.getSystemKey(),
                group.getKey(),
                0,
                value,
                outListener);
    }

    private void initButOff(boolean enableStateAtStart) {

        butOff = findViewById(R.id.but_group_control_two_buttons_off);
        butOff.setEnabled(enableStateAtStart);
        butOff.setOnClickListener(
            new OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrateIfNecessary();
                    // Index 0 is the off state: the off button is highlighted and the on button is
                    // cleared.
                    setButtonsState(0);

                    if(group.getType() == ControlGroupType.RelayTrigger) {
                        outListener.onControlGroupChannelValueChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                0,
                                0);
                    }
                    else {
                        //1m-roller
                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        channelValuesMap.put(0, 0);
                        channelValuesMap.put(1, 1);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                }
            });

        if(group.getType() == ControlGroupType.RelayTrigger) {

            butOff.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    trySendChannelValueCountdownTimer(0);
                    return true;
                }
            });
        }
    }

    /**
     * Maps indices to states as follows. -2 clears both highlights and disables both buttons. 0
     * highlights off, any positive value highlights on, and -1 highlights neither, all with both
     * buttons enabled. A negative value other than -1 or -2 enables both buttons but leaves the
     * highlights unchanged.
     */
    private void setButtonsState(int buttonIndex) {

        if(buttonIndex == DISABLE_CONTROL) {
            butOn.setActivated(false);
            butOff.setActivated(false);

            butOn.setEnabled(false);
            butOff.setEnabled(false);
        }
        else {
            butOn.setEnabled(true);
            butOff.setEnabled(true);

            if (buttonIndex == 0) {//off-state
                butOn.setActivated(false);
                butOff.setActivated(true);
            } else if (buttonIndex > 0) {//on-state
                butOn.setActivated(true);
                butOff.setActivated(false);
            }
            else if(buttonIndex == ALL_CONTROL_ELEMENTS_NOT_ACTIVATED) {
                butOn.setActivated(false);
                butOff.setActivated(false);
            }
        }

    }

    /**
     * This cast requires the inflated on button to be a TextView or a subclass of one; any other
     * view type throws ClassCastException. The same holds for the off button below.
     */
    public void setButOnTitle(String title) {
        ((TextView)butOn).setText(title);
    }

    public void setButOffTitle(String title) {
        ((TextView)butOff).setText(title);
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        // When the task finishes, both highlights are cleared; the buttons are enabled only while
        // control is enabled.
        setButtonsState(controlEnable ? ALL_CONTROL_ELEMENTS_NOT_ACTIVATED : DISABLE_CONTROL);
    }

    @Override
    public void setControlEnable(boolean enableState) {

        if(enableState == controlEnable) {
            return;
        }

        controlEnable = enableState;

        // Re-enabling passes -1, so neither button shows a stale highlight once control returns.
        int state = enableState ? ALL_CONTROL_ELEMENTS_NOT_ACTIVATED : DISABLE_CONTROL;

        setButtonsState(state);
    }
}
