/*
 * Shows a jalousie relay group as five buttons: lift, lower, turn up, turn down and comfort. Each
 * button sends a map of values for channels 0 and 1 through outListener. A click vibrates if
 * needed, highlights only that button by passing its index to setButtonsState, and then sends the
 * map. The highlight stays until onGroupControllingTaskCompleted clears every highlight. Whether
 * the buttons are enabled follows controlEnable, which is seeded at start and changed later
 * through setControlEnable. setButtonsState accepts either a button index from 0 to 4 or the base
 * sentinels -1 and -2.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.imcontrollers.R;

import java.util.HashMap;
import java.util.Map;

public class RelayJalousieModeGroupControllingView extends  GroupControllingView {

    private static final String TAG = "1m_cRelayJalousieModeGroupControllingView";

    /**
     * These button indices start at 0 so they never collide with the negative sentinels
     * ALL_CONTROL_ELEMENTS_NOT_ACTIVATED (-1) and DISABLE_CONTROL (-2) in setButtonsState.
     */
    private static final int BUT_LIFT = 0;
    private static final int BUT_LOWER = 1;
    private static final int BUT_TURN_UP = 2;
    private static final int BUT_TURN_DOWN = 3;
    private static final int BUT_TURN_COMFORT = 4;

    private ImageButton butLift;
    private ImageButton butLower;
    private ImageButton butTurnUp;
    private ImageButton butTurnDown;
    /**
     * Comfort is held as a plain View because only its enabled and activated flags are ever used.
     */
    private View butComfort;

    public RelayJalousieModeGroupControllingView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                                 ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context, inflater, parentViewGroup, group, outListener);

        initViews();
    }

    @Override
    public void initViews() {

        View view = inflater.inflate(R.layout.group_controlling_view_relay_jalousie_mode, parentViewGroup, false);
        addView(view);

        boolean anyControllerInGroupIsActive = isAnyChannelEnableAtStart();
        // This keeps controlEnable in step with the buttons' initial enabled state, which the
        // early return in setControlEnable depends on.
        controlEnable = anyControllerInGroupIsActive;

        initButLift(anyControllerInGroupIsActive);
        initButLower(anyControllerInGroupIsActive);
        initButTurnUp(anyControllerInGroupIsActive);
        initButTurnDown(anyControllerInGroupIsActive);
        initButTurnComfort(anyControllerInGroupIsActive);
    }

    private void initButLift(boolean enableStateAtStart) {
        butLift = findViewById(R.id.but_group_control_jalousie_lift);
        butLift.setEnabled(enableStateAtStart);
        butLift.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        // The button is highlighted before the command is sent, so it shows as
                        // pressed at once and stays that way until the task completes.
                        setButtonsState(BUT_LIFT);

                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // Lift sends 100 on channel 0 and 0 on channel 1.
                        channelValuesMap.put(0, 100);
                        channelValuesMap.put(1, 0);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                });
    }

    private void initButLower(boolean enableStateAtStart) {
        butLower = findViewById(R.id.but_group_control_jalousie_lower);
        butLower.setEnabled(enableStateAtStart);
        butLower.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        setButtonsState(BUT_LOWER);

                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // Lower mirrors lift: 0 on channel 0 and 100 on channel 1.
                        channelValuesMap.put(0, 0);
                        channelValuesMap.put(1, 100);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                });
    }

    private void initButTurnUp(boolean enableStateAtStart) {
        butTurnUp = findViewById(R.id.but_group_control_jalousie_turn_up);
        butTurnUp.setEnabled(enableStateAtStart);
        butTurnUp.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        setButtonsState(BUT_TURN_UP);

                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // Turn up uses the same channel pattern as lift, but with 1 in place of
                        // 100.
                        channelValuesMap.put(0, 1);
                        channelValuesMap.put(1, 0);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                });
    }

    private void initButTurnDown(boolean enableStateAtStart) {
        butTurnDown = findViewById(R.id.but_group_control_jalousie_turn_down);
        butTurnDown.setEnabled(enableStateAtStart);
        butTurnDown.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        setButtonsState(BUT_TURN_DOWN);

                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // Turn down mirrors turn up: 0 on channel 0 and 1 on channel 1.
                        channelValuesMap.put(0, 0);
                        channelValuesMap.put(1, 1);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                });
    }

    private void initButTurnComfort(boolean enableStateAtStart) {
        butComfort = findViewById(R.id.but_group_control_jalousie_comfort);
        butComfort.setEnabled(enableStateAtStart);
        butComfort.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vibrateIfNecessary();
                        setButtonsState(BUT_TURN_COMFORT);

                        Map<Integer, Integer> channelValuesMap = new HashMap<>();
                        // Comfort sends 200 on channel 0. This is a value none of the other
                        // buttons use.
                        channelValuesMap.put(0, 200);//comfort mode
                        channelValuesMap.put(1, 0);

                        outListener.onControlGroupChannelsValuesChanged(
                                group.getSystemKey(),
                                group.getKey(),
                                channelValuesMap);
                    }
                });
    }

    /**
     * For -2 the method clears all highlights, disables every button and returns. Any other value
     * first enables all five buttons. After that, -1 clears every highlight and 0 to 4 highlights
     * exactly that button. Any other value leaves the highlights as they were. For example,
     * setButtonsState(3) enables all buttons and activates only turn down.
     */
    private void setButtonsState(int buttonIndex) {

        if(buttonIndex == DISABLE_CONTROL) {
            disableAllButtons();
            return;
        }
        else {
            setAllButtonsEnable(true);
        }

        switch (buttonIndex) {
            case ALL_CONTROL_ELEMENTS_NOT_ACTIVATED:
                setAllButtonsUnpressed();
                break;
            case BUT_LIFT:
                setButLiftPressed();
                break;
            case BUT_LOWER:
                setButLowerPressed();
                break;
            case BUT_TURN_UP:
                setButTurnUpPressed();
                break;
            case BUT_TURN_DOWN:
                setButTurnDownPressed();
                break;
            case BUT_TURN_COMFORT:
                setButComfortPressed();
                break;
        }
    }

    private void disableAllButtons() {
        // Highlights are cleared first and the buttons disabled second, so a disabled button never
        // keeps a highlight.
        setAllButtonsUnpressed();
        setAllButtonsEnable(false);
    }

    private void setAllButtonsEnable(boolean enableState) {
        butLift.setEnabled(enableState);
        butLower.setEnabled(enableState);
        butTurnUp.setEnabled(enableState);
        butTurnDown.setEnabled(enableState);
        butComfort.setEnabled(enableState);
    }

    private void setAllButtonsUnpressed() {
        butLift.setActivated(false);
        butLower.setActivated(false);
        butTurnUp.setActivated(false);
        butTurnDown.setActivated(false);
        butComfort.setActivated(false);
    }

    /**
     * Each setButXPressed method sets all five flags explicitly, so exactly one button is
     * activated whatever the state was before.
     */
    private void setButLiftPressed() {
        butLift.setActivated(true);
        butLower.setActivated(false);
        butTurnUp.setActivated(false);
        butTurnDown.setActivated(false);
        butComfort.setActivated(false);
    }

    private void setButLowerPressed() {
        butLift.setActivated(false);
        butLower.setActivated(true);
        butTurnUp.setActivated(false);
        butTurnDown.setActivated(false);
        butComfort.setActivated(false);
    }

    private void setButTurnUpPressed() {
        butLift.setActivated(false);
        butLower.setActivated(false);
        butTurnUp.setActivated(true);
        butTurnDown.setActivated(false);
        butComfort.setActivated(false);
    }

    private void setButTurnDownPressed() {
        butLift.setActivated(false);
        butLower.setActivated(false);
        butTurnUp.setActivated(false);
        butTurnDown.setActivated(true);
        butComfort.setActivated(false);
    }

    private void setButComfortPressed() {
        butLift.setActivated(false);
        butLower.setActivated(false);
        butTurnUp.setActivated(false);
        butTurnDown.setActivated(false);
        butComfort.setActivated(true);
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        // When the task finishes, all highlights are cleared; the buttons are enabled only while
        // control is enabled.
        setButtonsState(controlEnable ? ALL_CONTROL_ELEMENTS_NOT_ACTIVATED : DISABLE_CONTROL);
    }

    @Override
    public void setControlEnable(boolean enableState) {

        if(enableState == controlEnable) {
            return;
        }

        controlEnable = enableState;

        // Re-enabling uses -1 rather than a button index, so the buttons come back with no
        // highlight left over.
        int state = enableState ? ALL_CONTROL_ELEMENTS_NOT_ACTIVATED : DISABLE_CONTROL;

        setButtonsState(state);
    }
}
