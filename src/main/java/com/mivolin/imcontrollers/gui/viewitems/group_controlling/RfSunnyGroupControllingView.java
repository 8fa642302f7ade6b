/*
 * Shows one set of up, stop and down buttons that controls a whole control group at once.
 * initViews inflates the layout, decides whether control starts enabled from
 * isAnyChannelEnableAtStart and from whether any channel of any group item is activated on its
 * controller, and wires each button. A click vibrates if needed, highlights that button through
 * setButtonsState, and reports a command index to outListener: 0 for up, 1 for stop, 2 for down,
 * each with value 1. Later, task completion and setControlEnable reuse setButtonsState to clear
 * the highlight or disable all buttons, with controlEnable as the shared flag.
 */
package com.mivolin.imcontrollers.gui.viewitems.group_controlling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.imcontrollers.R;

import java.util.Collection;
import java.util.LinkedHashSet;

public class RfSunnyGroupControllingView extends GroupControllingView {
    private static final String TAG = "1m_cRfSunnyGroupControllingView";


    /**
     * Button states understood by setButtonsState, beside its special states -1 and -2; they are
     * not the command indices 0, 1 and 2 that the click handlers send.
     */
    private static final int CHANNELS_STATE_UP = 1;
    private static final int CHANNELS_STATE_STOP = 2;
    private static final int CHANNELS_STATE_DOWN = 3;

    private View mButUp;
    private View mButStop;
    private View mButDown;

    public RfSunnyGroupControllingView(Context context, LayoutInflater inflater,
                                       ViewGroup parentViewGroup, ControlGroup_v2 group, ControlGroupChannelsListener outListener) {
        super(context, inflater, parentViewGroup, group, outListener);
        // Runs right after the base constructor, so the layout and click listeners exist as soon
        // as the view is built.
        initViews();
    }

    @Override
    public void initViews() {
        View v = inflater.inflate(R.layout.group_controlling_view_rf_sunny, parentViewGroup, false);
        addView(v);

        boolean isAnyChannelEnableAtStart = isAnyChannelEnableAtStart();
        boolean isAnyChannelActivated = isAnyChannelActivated();
        // Both checks must pass: if no channel is enabled at start, or every channel is inactive,
        // all three buttons start disabled.
        controlEnable = isAnyChannelEnableAtStart && isAnyChannelActivated;

        initButUp(controlEnable);
        initButStop(controlEnable);
        initButDown(controlEnable);
    }

    private boolean isAnyChannelActivated() {
        // Stops at the first item with an activated channel; an empty group gives false.
        for (ControlGroupItem_v2 item : group.getItems()) {
            if (isAnyChannelOfItemActivated(item))
                return true;
        }
        return false;
    }

    /**
     * Finds the controller from the item's first key only, then asks the helper for that
     * controller's type about every channel number of the item; an item with no keys, or whose
     * controller is not found, counts as not activated.
     */
    private boolean isAnyChannelOfItemActivated(ControlGroupItem_v2 item) {

        if (item.getChannelsKeys().size() < 1)
            return false;
        ControllerIdentifier ctrlId = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(
                item.getChannelsKeys().get(0));
        Controller ctrl = ControllersManager.getInstance().getControllerByIdentifier(ctrlId);
        if (ctrl == null)
            return false;
        // The LinkedHashSet drops repeated channel numbers but keeps key order, e.g. keys for
        // channels 3, 3 and 5 give {3, 5}.
        Collection<Integer> channelsNumbers = new LinkedHashSet<>();
        for (int i = 0; i < item.getChannelsKeys().size(); i++)
            channelsNumbers.add(UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(
                    item.getChannelsKeys().get(i)));

        return ControllersHelpersFactory.getRfIrHelper(ctrl.getType()).
                isAnyChannelActivated(ctrl.getParameters(), channelsNumbers);
    }

    private void initButUp(boolean controlEnable) {
        mButUp = findViewById(R.id.but_group_control_rf_sunny_up);
        mButUp.setEnabled(controlEnable);
        mButUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // The highlight is set before the command is sent and stays until
                // onGroupControllingTaskCompleted clears it.
                setButtonsState(CHANNELS_STATE_UP);
                outListener.onControlGroupChannelValueChanged(group.getSystemKey(),
                        group.getKey(),
                        0,
                        1);
            }
        });
    }

    private void initButStop(boolean controlEnable) {
        mButStop = findViewById(R.id.but_group_control_rf_sunny_stop);
        mButStop.setEnabled(controlEnable);
        mButStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                setButtonsState(CHANNELS_STATE_STOP);
                outListener.onControlGroupChannelValueChanged(group.getSystemKey(),
                        group.getKey(),
                        1,
                        1);
            }
        });
    }

    private void initButDown(boolean controlEnable) {
        mButDown = findViewById(R.id.but_group_control_rf_sunny_down);
        mButDown.setEnabled(controlEnable);
        mButDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                setButtonsState(CHANNELS_STATE_DOWN);
                outListener.onControlGroupChannelValueChanged(group.getSystemKey(),
                        group.getKey(),
                        2,
                        1);
            }
        });
    }

    // -2: all buttons disabled, -1: enabled with none activated
    private void setButtonsState(int channelsState) {
        // State -2 returns early and leaves all buttons disabled; every other value first
        // re-enables all three buttons.
        if (channelsState == -2) {
            mButUp.setEnabled(false);
            mButStop.setEnabled(false);
            mButDown.setEnabled(false);
            mButUp.setActivated(false);
            mButStop.setActivated(false);
            mButDown.setActivated(false);
            return;
        }

        mButUp.setEnabled(true);
        mButStop.setEnabled(true);
        mButDown.setEnabled(true);

        // There is no default branch, so a value other than -1 or 1 to 3 keeps each button's
        // highlight as it was.
        switch (channelsState) {
            case -1:
                mButUp.setActivated(false);
                mButStop.setActivated(false);
                mButDown.setActivated(false);
                break;
            case CHANNELS_STATE_UP:
                mButUp.setActivated(true);
                mButStop.setActivated(false);
                mButDown.setActivated(false);
                break;
            case CHANNELS_STATE_STOP:
                mButUp.setActivated(false);
                mButStop.setActivated(true);
                mButDown.setActivated(false);
                break;
            case CHANNELS_STATE_DOWN:
                mButUp.setActivated(false);
                mButStop.setActivated(false);
                mButDown.setActivated(true);
                break;
        }
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        // Clears the highlight. setButtonsState(-1) also enables all three buttons, so it is used
        // only while control is enabled.
        setButtonsState(controlEnable ? -1 : -2);
    }

    @Override
    public void setControlEnable(boolean controlEnable) {
        // A repeated call with the same value returns here, so a current highlight is not cleared.
        if (controlEnable == this.controlEnable)
            return;
        this.controlEnable = controlEnable;
        setButtonsState(controlEnable ? -1 : -2);
    }
}
