/*
 * Shows direct control for one controller that has a guard module: a GuardView with guard, alarm
 * and guard-zone state, plus a button that opens an RF/IR channel-control dialog. The constructor
 * builds the views, then pushes the current enabled state and channel list through the same
 * callbacks that later updates use. Channel, parameter and group events come in from outside and
 * go to the GuardView and to whichever dialogs are open. mCurStateEnable drops repeated
 * enable/disable calls. The guard-zone dialog reference lives until onDismiss clears it, while the
 * RF/IR dialog only gets events while it is showing.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZoneManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogRfIrControl;
import com.mivolin.imcontrollers.gui.dialogs.GuardZoneChannelsDialog;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.guard.GuardView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfItemViewListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class GuardGsmRfControllingView extends ControllingView implements
        RfItemViewListener,
        GuardView.GuardControlViewListener,
        GuardZoneChannelsDialog.GuardZoneControlDialogListener
{
    private static final String TAG = "1m_c"+GuardGsmRfControllingView.class.getSimpleName();
    private static final String TAG_LOG = GuardGsmRfControllingView.class.getSimpleName()+" ";

    private View mMainView;
    private GuardView mGuardView;
    private View mButControl;
    private DialogRfIrControl mDialogRfIrControl;
    private GuardZoneChannelsDialog mGuardZoneChannelsDialog;

    /**
     * Null until the first onControllerStateChanged call, so that first call is never skipped.
     * Afterwards it holds the last applied state and is passed to the guard-zone dialog when one
     * opens.
     */
    private Boolean mCurStateEnable = null;

    /**
     *  Конструктор
     */
    public GuardGsmRfControllingView(Context context,
                                     MainActivity mainActivity,
                                     LayoutInflater inflater,
                                     ViewGroup parentViewGroup,
                                     Controller controller,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging)
    {
        super(context,
                mainActivity,
                inflater,
                parentViewGroup,
                controller,
                outListener,
                needRecreateAfterParamChanging);

        initObjects();
        initViews();

        // Needs initViews to have run first, because onControllerStateChanged uses mGuardView and
        // mButControl straight away.
        boolean isEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isEnable);

        // The current channels are wrapped in a map keyed by this controller's identifier, the
        // same shape as broadcast updates, so the first draw goes through the normal update path.
        if (isEnable) {
            Map<ControllerIdentifier, ArrayList<Channel>> data = new HashMap<>();
            data.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(data);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnable) {
        // Drops calls that would not change anything. Since onChannelStateChanged calls this with
        // true on every non-empty update, this check keeps repeat updates from redoing the dialog
        // refresh below.
        if (mCurStateEnable != null && mCurStateEnable == isEnable) {
            return;
        }
        mCurStateEnable = isEnable;

        mGuardView.setEnable(isEnable);
        mButControl.setEnabled(isEnable);

        // No isShowing check here: the reference is kept until onDismiss, so a dialog that exists
        // gets every state change. Its failures are logged rather than thrown, so they cannot stop
        // the RF/IR refresh below.
        if (mGuardZoneChannelsDialog != null) {
            try {
                if (isEnable) {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    // If the manager no longer knows the controller, the dialog is enabled with an
                    // empty value map.
                    HashMap<Integer, Integer> values = controller == null ? new HashMap<Integer, Integer>() : ChannelsHelper.getChannelsValuesAsMap(controller.getChannels());
                    mGuardZoneChannelsDialog.setChannelsState(true, values);
                } else {
                    mGuardZoneChannelsDialog.setChannelsState(false, new HashMap<Integer, Integer>());
                }
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onControllerStateChanged() Exception = "+ex);
            }
        }

        // On enable the open dialog also gets a fresh channel snapshot, or an empty list if the
        // controller is gone. On disable it is only greyed out.
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.setEnable(isEnable);

            if (isEnable) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                Map<ControllerIdentifier, ArrayList<Channel>> data = new HashMap<>();
                data.put(mControllerIdentifier, controller == null ? new ArrayList<Channel>() : controller.getChannels());
                mDialogRfIrControl.onChannelStateChanged(data);
            }
        }
    }

    private void initViews() {
        // Inflated without attaching, then added to this ControllingView as its only content root.
        mMainView = inflater.inflate(R.layout.controlling_view_guard_gsm_rf, parentViewGroup, false);
        addView(mMainView);

        initButControl();
        initViewGuard();
    }

    private void initButControl() {
        mButControl = mMainView.findViewById(R.id.control_view_guard_gsm_rf_but_control);
        mButControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() butControl");
                showRfIRChannelsForControl();
            }
        });
    }

    private void showRfIRChannelsForControl() {
        // Stops a second RF/IR dialog from stacking on a visible one. A dismissed dialog is simply
        // replaced by a new one.
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            return;
        }

        mDialogRfIrControl = DialogFactory.createDialogRfIrControl(
                mainActivity,
                mControllerIdentifier,
                outListener,
                needRecreateAfterParamChanging
        );
        mDialogRfIrControl.show();
    }

    private void initViewGuard() {
        LinkedHashSet<GuardZone> guard_zones = GuardZoneManager.getInstance().getGuardZonesOfController(mControllerIdentifier);

        // Registered as the GuardView listener, so zone clicks, guard toggles and zone moves come
        // back to the methods of this class.
        mGuardView = new GuardView(mainActivity, guard_zones, this);
        mGuardView.setListener(this);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mGuardView.setLayoutParams(params);

        ViewGroup parent_view = (ViewGroup) mMainView.findViewById(R.id.control_view_guard_gsm_rf_module_guard_container);
        parent_view.addView(mGuardView);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> data) {
        // Updates for an inactive controller are ignored, and so is a map with a missing or empty
        // list for this identifier. The map may carry other controllers' channels.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> channels = data.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) {
            return;
        }

        // A non-empty channel list is taken as proof that the controller is online. Thanks to the
        // dedup in onControllerStateChanged this is cheap after the first time.
        onControllerStateChanged(true); //We have got all channels for our controller, so it is online

        LinkedHashMap<Integer, Integer> values = ChannelsHelper.getChannelsValuesAsMap(channels);
        mGuardView.setChannelsState(values);

        if (mGuardZoneChannelsDialog != null) {
            try {
                mGuardZoneChannelsDialog.setChannelsState(true, values);
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onChannelStateChanged() Exception = "+ex);
            }
        }

        // Runs after the map-based updates, so the guard and alarm indicators are set from the
        // individual channel numbers.
        setChannelsState(channels);

        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onChannelStateChanged(data);
        }
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        for (Channel ch : channels) {
            setChannelState(ch);
        }
    }

    /**
     * Finds the guard and alarm channel numbers again for each channel, using the controller with
     * actual data. The checks run in order: guard, then alarm, then the complex virtual channel,
     * so if two of these numbers are equal the first match wins. Example: guard is 5 and alarm is
     * 6; channel 6 with value 1 calls setAlarmOn.
     */
    private void setChannelState(Channel ch) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        int ch_num_virtual_complex = controller.getHelper().getNumberOfComplexVirtualChannel();
        GuardHelper guard_helper = controller.getHelper().getGuardHelper();

        // Integer.MIN_VALUE is a sentinel, so when there is no GuardHelper neither the guard
        // branch nor the alarm branch can match a real channel number.
        int ch_num_guard = Integer.MIN_VALUE;
        int ch_num_alarm = Integer.MIN_VALUE;

        if (guard_helper != null) {
            ch_num_guard = guard_helper.getChannelNumberGuard();
            ch_num_alarm = guard_helper.getChannelNumberAlarm();
        }

        int ch_num = ch.getNumber();
        if (ch_num == ch_num_guard) {
            int value = ChannelsHelper.getChannelValueAsInteger(ch);
            setChannelState_Guard(value);
        } else if (ch_num == ch_num_alarm) {
            int value = ChannelsHelper.getChannelValueAsInteger(ch);
            setChannelState_Alarm(value);
        } else if (ch_num == ch_num_virtual_complex) {
            int value = ChannelsHelper.getChannelValueAsInteger(ch);
            setChannelState_Virtual(value);
        }
    }

    /**
     * Only the value 1 means on. Any other value, such as 0, 2 or -1, turns guard display off.
     */
    private void setChannelState_Guard(int value) {
        if (value == 1) {
            mGuardView.setGuardOn();
        } else {
            mGuardView.setGuardOff();
        }
    }

    /**
     * Same rule as the guard channel: 1 lights the alarm and anything else clears it.
     */
    private void setChannelState_Alarm(int value) {
        if (value == 1) {
            mGuardView.setAlarmOn();
        } else {
            mGuardView.setAlarmOff();
        }
    }

    private void setChannelState_Virtual(int value) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> data) {
        // Parameter changes go only to dialogs that are showing. Unlike state updates, this also
        // checks isShowing for the guard-zone dialog.
        if (mGuardZoneChannelsDialog != null && mGuardZoneChannelsDialog.isShowing()) {
            mGuardZoneChannelsDialog.onParamsChanged(data);
        }

        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onParamsChanged(data);
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> infoList) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups_ids_to_remove) {
        // Adding and removing channel groups only matters to the RF/IR dialog, so nothing changes
        // when it is closed.
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.removeChannelsGroups(groups_ids_to_remove);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groups_ids_to_add) {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.addChannelsGroups(groups_ids_to_add);
        }
    }

    /**
     * The RfItemViewListener callbacks from here to onItemSelected are passed on to the visible
     * RF/IR dialog. They are dropped if that dialog is not showing.
     */
    @Override
    public void onClickRemove(final String group_id) {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onClickRemove(group_id);
        }
    }

    @Override
    public void onClickSettings(String group_id) {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onClickSettings(group_id);
        }
    }

    @Override
    public void onClickChannel(String group_id, int channel_number) {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onClickChannel(group_id, channel_number);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onItemMove(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemSelected() {
        if (mDialogRfIrControl != null && mDialogRfIrControl.isShowing()) {
            mDialogRfIrControl.onItemSelected();
        }
    }

    @Override
    public void onClickGuardZone(GuardZone gz, ControllerIdentifier controller_identifier) {
        // A stored dialog blocks a new one until onDismiss clears the reference, even if that
        // dialog is not currently on screen.
        if (mGuardZoneChannelsDialog != null) {
            return;
        }
        showGuardZoneDialog(gz, controller_identifier);
    }

    private void showGuardZoneDialog(GuardZone gz, ControllerIdentifier controller_identifier) {
        try {
            // If showing the dialog throws, the field stays null, so the next zone click tries
            // again.
            mGuardZoneChannelsDialog = mainActivity.showGuardZoneDialog(gz, controller_identifier, this, mCurStateEnable);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"showGuardZoneDialog() Exception = "+ex);
        }
    }

    @Override
    public void onChangeGuardState() {
        // The GuardHelper comes from the controller with actual data, but the current guard value
        // is read from the manager's controller. All three lookups must succeed, otherwise nothing
        // is sent.
        Controller controller = getControllerWithActualData();
        GuardHelper guard_helper = controller == null ? null : controller.getHelper().getGuardHelper();
        if (guard_helper == null) {
            return;
        }

        Controller c = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (c == null) {
            return;
        }

        int ch_num_guard = guard_helper.getChannelNumberGuard();
        Channel ch = c.getChannel(ch_num_guard);

        if (ch == null) {
            return;
        }

        // Toggles the value: 1 becomes 0, and any other value becomes 1 (e.g. 0 → 1, 2 → 1). Only
        // the request is sent; this class changes the GuardView's guard display only when
        // onChannelStateChanged delivers the new value.
        int value = ChannelsHelper.getChannelValueAsInteger(ch) == 1 ? 0 : 1;
        outListener.onChannelValueChanged(mControllerIdentifier, ch_num_guard, value);
    }

    @Override
    public void onMoveGuardZone(Collection<GuardZone> modifiedGZ, int from_position, int to_position) {
        // Zone reordering is handed to GuardZoneManager; this view keeps no order of its own.
        GuardZoneManager.getInstance().onMoveGuardZone(modifiedGZ, from_position, to_position);
    }

    @Override
    public void onDismiss() {
        // Clearing the reference lets onClickGuardZone open a new dialog and stops state updates
        // going to a closed one.
        mGuardZoneChannelsDialog = null;
    }

    private void initObjects() {

    }
}
