/*
 * Builds a panel that shows one controller's channel groups in a RecyclerView, either as a list or
 * as a four-column grid chosen from the controller's parameters. The constructor loads the groups,
 * orders them by the order stored in the controller's parameters, inflates the module without
 * attaching it, then pushes the first channel states; addToParentView must be called to put it on
 * screen. Controller-state and channel callbacks turn each channel's integer value into a
 * disabled, inactive or active state and write it into the adapter for every group that holds the
 * channel. Item clicks send the helper's active value to the outer listener, while removals and
 * drags update the managers. mCurStateEnable keeps the last enable state so that repeated
 * notifications are ignored.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.ControllingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The view is also the RfItemViewListener handed to its own adapter, so item clicks, removals and
 * drag moves come back into this class.
 */
public class RfIrView extends ControllingView implements RfItemViewListener {
    private static final String TAG = "1m_cRfIrView";
    /**
     * Prefix for entries written through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRfIrView ";

    // how many icons in the row
    private final static int GRID_COLUMNS = 4;

    // RF
    private Boolean mCurStateEnable = null; // - the current state of the controller

    // view
    private RfIrItemsListAdapter mItemsAdapter;
    /**
     * Rebuilt each time the RecyclerView is set up; the previous helper is detached first so that
     * two helpers never handle the same drags.
     */
    private ItemTouchHelper mTouchHelper;
    private int mTextColorMain;     // it is used for GRID (VisualType)
    private int mTextColorDisable;  // it is used for GRID (VisualType)

    // helper
    private ControllerHelperRfIrBase mRfIrControllerHelper;

    // root view of this module, added to the parent separately
    private View mRfIr;

    /**
     * Work happens in a fixed order: groups are read and sorted, the adapter is built, the layout
     * is inflated, the list or the empty state is shown, and then the initial states are applied.
     */
    public RfIrView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup linearLayoutControllers, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, linearLayoutControllers, controller, outListener, needRecreateAfterParamChanging);

        // get the helper
        mRfIrControllerHelper = ControllersHelpersFactory.getRfIrHelper(controller.getType());

        // get channelsGroups of the controller
        ArrayList<ChannelsGroup> channelsGroups;
        // A null controller gives an empty group list, so the adapter starts with no items.
        if (controller == null) {
            channelsGroups = new ArrayList<>();
        } else {
            channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfController(controller);
        }

        // sort keys
        ArrayList<String> keysOfChannelsGroups = ChannelsGroupHelper.getKeysOfGroups(channelsGroups);
        // mControllerIdentifier comes from ControllingView; if ControllersManager has no
        // controller for it, the keys keep the order returned by getKeysOfGroups.
        Controller controllerActual = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controllerActual != null) {
            keysOfChannelsGroups = mRfIrControllerHelper.sortGroupsByStoredOrder(controllerActual.getParameters(), keysOfChannelsGroups);
        }
        // The groups are reordered to match the key list, so the two lists handed to the adapter
        // line up by index.
        channelsGroups = ChannelsGroupHelper.sortGroupsByKeys(keysOfChannelsGroups, channelsGroups);

        // init adapter
        mItemsAdapter = new RfIrItemsListAdapter(keysOfChannelsGroups, channelsGroups, this);

        // get colors
        mTextColorMain = ThemeHelper.getMainTextColor();
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);

        // inflate without attaching, the view is added by addToParentView()
        mRfIr = inflater.inflate(R.layout.controlling_view_rf_ir_module, linearLayoutControllers, false);

        // add view
        if (controller != null && ChannelsGroupsManager.getInstance().isAnyChannelsGroupsOfController(controller)) {
            // There are groups: hide the empty-state text and add button, then set up the list.
            hideViewsConsolesAbsent();
            addViewsOfConsoles();
        } else {
            // There are no groups: show the empty-state text and a button that opens the
            // controller's settings, and hide the list.
            mRfIr.findViewById(R.id.tv_control_view_rf_channels_absent).setVisibility(View.VISIBLE);
            mRfIr.findViewById(R.id.rv_control_view_rf_container).setVisibility(View.GONE);
            mRfIr.findViewById(R.id.control_view_rf_but_add).setVisibility(View.VISIBLE);
            mRfIr.findViewById(R.id.control_view_rf_but_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VibrateHelper.vibrateIfNecessary();
                    RfIrView.this.outListener.goToControllerSettings(mControllerIdentifier);
                }
            });
        }

        // set initial states of controllers
        boolean isControllerActiveAndHasChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // mCurStateEnable is still null here, so this first call always stores the state and
        // repaints every channel.
        onControllerStateChanged(isControllerActiveAndHasChannels);
        // Only an active controller with channels has its current channels fed through the same
        // path as live updates, so their real values are shown from the start.
        if (isControllerActiveAndHasChannels) {
            Map<ControllerIdentifier,ArrayList<Channel>> channelsOfController = new HashMap<>();
            channelsOfController.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsOfController);
        }
    }

    /**
     * Hides only the empty-state views; the list itself is shown by addViewsOfConsoles.
     */
    private void hideViewsConsolesAbsent() {
        mRfIr.findViewById(R.id.tv_control_view_rf_channels_absent).setVisibility(View.GONE);
        mRfIr.findViewById(R.id.control_view_rf_but_add).setVisibility(View.GONE);
    }

    /**
     * Binds the adapter and a layout manager chosen from the current parameters, then attaches
     * drag-and-drop through SimpleItemTouchHelperCallback, which acts on the adapter.
     */
    private void addViewsOfConsoles() {
        RecyclerView recyclerView = (RecyclerView)mRfIr.findViewById(R.id.rv_control_view_rf_container);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(mItemsAdapter);
        recyclerView.setLayoutManager(createRvLayoutManager());

        // drag and drop
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mItemsAdapter);
        // The old helper is detached so that it stops listening to any RecyclerView it was
        // attached to.
        if (mTouchHelper != null)
            mTouchHelper.attachToRecyclerView(null);
        mTouchHelper = new ItemTouchHelper(callback);
        mTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onControllerStateChanged(boolean isEnabled) {
        // An unchanged state is skipped; for example, two "enabled" calls in a row repaint only on
        // the first.
        if (mCurStateEnable != null) {
            if (mCurStateEnable == isEnabled)
                return;
        }
        mCurStateEnable = isEnabled;

        // update state of the controller
        updateStatesOfAllChannelsOfAllGroups();
    }

    /**
     * The groups are re-read from ChannelsGroupsManager rather than the adapter, and each one is
     * written into the adapter by its key.
     */
    private void updateStatesOfAllChannelsOfAllGroups() {
        Controller controller = getControllerWithActualData();
        ArrayList<ChannelsGroup> channelsGroups;
        if (controller == null) {
            channelsGroups = new ArrayList<>();
        } else {
            channelsGroups = ChannelsGroupsManager.getInstance().getChannelsGroupsOfChannelsOfController(controller);
        }

        // The only caller sets mCurStateEnable just before this, so the value is not null when it
        // is unboxed here.
        if (mCurStateEnable) {
            updateStatesOfAllChannelsOfAllGroups_Enable(channelsGroups);
        } else {
            updateStatesOfAllChannelsOfAllGroups_Disable(channelsGroups);
        }
    }

    private void updateStatesOfAllChannelsOfAllGroups_Enable(ArrayList<ChannelsGroup> channelsGroups) {
        for (ChannelsGroup cg : channelsGroups) {
            updateStatesOfAllChannelsOfGroup_Enable(cg);
        }
    }

    /**
     * i is the channel's position inside the group and is the index the adapter uses. A channel
     * that its controller's parameters mark as not activated shows as disabled even while the
     * controller is enabled.
     */
    private void updateStatesOfAllChannelsOfGroup_Enable(ChannelsGroup cg) {
        String keyOfChannelsGroup = cg.key;
        for (int i = 0; i < cg.channels.size(); i++) {
            ChannelData channelData = cg.channels.get(i);

            int state;
            if (isChannelActivated(channelData)) {
                state = getChannelStateByChannelValue(channelData);
            } else {
                state = ChannelsHelper.STATE_DISABLE;
            }

            mItemsAdapter.updateChannelState(keyOfChannelsGroup, i, state);
        }
    }

    /**
     * Checks the controller named in the ChannelData, which need not be mControllerIdentifier; an
     * unknown controller counts as not activated.
     */
    private boolean isChannelActivated(ChannelData channelData) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        return controller != null && mRfIrControllerHelper.isChannelActivated(controller.getParameters(), channelData.channelNumber);
    }

    /**
     * Variant for live Channel objects, which are always checked against this view's own
     * controller.
     */
    private boolean isChannelActivated(Channel channel) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        return controller != null && mRfIrControllerHelper.isChannelActivated(controller.getParameters(), channel.getNumber());
    }

    private int getChannelStateByChannelValue(ChannelData channelData) {
        int channelValue = getChannelValue(channelData);
        return getChannelStateByValue(channelValue);
    }

    /**
     * Returns -1 when the controller or the channel is not found, and getChannelStateByValue turns
     * -1 into STATE_DISABLE.
     */
    private int getChannelValue(ChannelData channelData) {
        // get the channel of the gate
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(channelData.controllerIdentifier);
        if (controller == null) {
            return -1;
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelData.channelNumber);
        if (channel == null) {
            return -1;
        }

        // get a value
        return ChannelsHelper.getChannelValueAsInteger(channel);
    }

    /**
     * For example, a value of 1 gives STATE_ENABLE_ACTIVE, 0 gives STATE_ENABLE_INACTIVE, and the
     * -1 from a missing channel gives STATE_DISABLE.
     */
    private int getChannelStateByValue(int channelValue) {
        // channelValue > 0 - enable (active)
        // channelValue == 0 - enable (but not active)
        // channelValue < 0 - disable
        if (channelValue > 0) {
            return ChannelsHelper.STATE_ENABLE_ACTIVE;
        } else if (channelValue == 0) {
            return ChannelsHelper.STATE_ENABLE_INACTIVE;
        } else {
            return ChannelsHelper.STATE_DISABLE;
        }
    }

    private void updateStatesOfAllChannelsOfAllGroups_Disable(ArrayList<ChannelsGroup> channelsGroups) {
        for (ChannelsGroup cg : channelsGroups) {
            updateStatesOfAllChannelsOfGroup_Disable(cg);
        }
    }

    /**
     * Disabling ignores both the channel values and their activation, so every item of the group
     * is shown as disabled.
     */
    private void updateStatesOfAllChannelsOfGroup_Disable(ChannelsGroup cg) {
        String keyOfChannelsGroup = cg.key;
        for (int i = 0; i < cg.channels.size(); i++) {
            mItemsAdapter.updateChannelState(keyOfChannelsGroup, i, ChannelsHelper.STATE_DISABLE);
        }
    }


    /**
     * An empty adapter means the empty-state views are showing, so the list is set up before the
     * first group is added to it.
     */
    private void addGroupToItemsAdapter(ChannelsGroup channelsGroup) {
        if (mItemsAdapter.getItemCount() == 0) {
            hideViewsConsolesAbsent();
            addViewsOfConsoles();
        }
        mItemsAdapter.addChannelGroup(channelsGroup);
    }

    // view
    private RecyclerView.LayoutManager createRvLayoutManager() {
        // The list layout is the fallback when the controller is missing or its parameters name
        // neither list nor grid.
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return createRvLayoutManager_List();
        }

        if (mRfIrControllerHelper.isVisualTypeList(controller.getParameters())) {
            return createRvLayoutManager_List();
        } else if (mRfIrControllerHelper.isVisualTypeGrid(controller.getParameters())) {
            return createRvLayoutManager_Grid();
        } else {
            return createRvLayoutManager_List();
        }
    }

    private RecyclerView.LayoutManager createRvLayoutManager_List() {
        return new LinearLayoutManager(mainActivity);
    }

    private RecyclerView.LayoutManager createRvLayoutManager_Grid() {
        // Each row holds GRID_COLUMNS cells; the lookup below sets how many of them each item
        // takes.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(AppCore.getContext(), GRID_COLUMNS);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With 4 columns, a view-type 1 item takes all 4 cells of its row and every other
                // item takes one. If the adapter lookup throws, the error is logged and the item
                // takes one cell, so layout can continue.
                try {
                    // view type 1 takes the whole row
                    if (mItemsAdapter.getItemViewType(position) == 1) {
                        return mLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSpanSize() Exception = " + e);
                    return 1;
                }
            }
        });
        return mLayoutManager;
    }

    /**
     * Computes the state once, then writes it into every group that contains the channel, at that
     * channel's position inside each group.
     */
    public void setChannelState_RfIr(Channel channel) {
        // state
        int state;
        if (isChannelActivated(channel)) {
            state = getChannelStateByValue(ChannelsHelper.getChannelValueAsInteger(channel));
        } else {
            state = ChannelsHelper.STATE_DISABLE;
        }

        // get channelsGroups with the channel
        Collection<ChannelsGroup> channelsGroups = getChannelsGroupsOfChannel(channel.getNumber());

        // update the state of the channel in each channelsGroup
        for (ChannelsGroup cg : channelsGroups) {
            // The adapter item is addressed by this position within the group, not by the channel
            // number itself.
            int channelNumberInGroup = ChannelsGroupHelper.getChannelNumberInGroup(cg, channel.getNumber());
            mItemsAdapter.updateChannelState(cg.key, channelNumberInGroup, state);
        }
    }

    private Collection<ChannelsGroup> getChannelsGroupsOfChannel(int channelNumber) {
        // Builds the lookup key from this view's controller and the channel number, so only groups
        // holding this controller's channel are found.
        ChannelData channelData = new ChannelData(mControllerIdentifier, channelNumber);
        return ChannelsGroupsManager.getInstance().getChannelsGroupsByChannelsData(Collections.singleton(channelData));
    }

    /**
     * A null parent leaves the module unattached.
     */
    public void addToParentView(ViewGroup parentView) {
        if (parentView != null) {
            parentView.addView(mRfIr);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier,ArrayList<Channel>> controllersChannels) {
        // Updates are ignored while ControllersManager reports the controller as inactive.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        // find channels of the current controller
        ArrayList<Channel> channels = controllersChannels.get(mControllerIdentifier);

        // An update that carries no channels for this controller, or an empty list, changes
        // nothing.
        if (channels == null || channels.size() == 0) {
            return;
        }
        // Receiving channels implies the controller is enabled; if it was disabled, all groups are
        // repainted before the single channel values are applied.
        onControllerStateChanged(true);

        // set channels state
        setChannelsState(channels);
    }

    private void setChannelsState(ArrayList<Channel> cc) {
        for (Channel c : cc ) {
            setChannelState(c);
        }
    }

    /**
     * Does nothing once the controller is no longer known to the managers.
     */
    private void setChannelState(Channel c) {
        if (getControllerWithActualData() == null) {
            return;
        }

        setChannelState_RfIr(c);
    }

    /**
     * Removes the groups only from the adapter; unlike removeGroup, it neither calls the managers
     * nor sends anything to the device.
     */
    @Override
    public void removeChannelsGroups(Collection<String> keysOfChannelsGroups) {
        for (String keyOfChannelsGroup : keysOfChannelsGroups) {
            removeGroupFromItemsAdapter(keyOfChannelsGroup);
        }
    }

    /**
     * A group is skipped when its key is unknown, or when the controller's partner may not use
     * that group type, in which case a log entry is written.
     */
    @Override
    public void addChannelsGroups(Collection<String> keysOfChannelsGroups) {
        Controller controller = getControllerWithActualData();
        if (controller == null) {
            return;
        }

        for (String key : keysOfChannelsGroups) {
            ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            if (channelsGroup == null) {
                continue;
            }

            // A group that passes the check is appended, and the list is first set up if the
            // adapter was empty.
            if (PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), channelsGroup.type)) {
                addGroupToItemsAdapter(channelsGroup);
            } else {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addChannelsGroups() can not add group by partner id, group.type = " +  channelsGroup.type + ", partnerId = " + controller.getPartnerId());
            }
        }
    }

    // RfItemViewListener
    @Override
    public void onClickRemove(String keyOfChannelsGroup) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickRemove() keyOfChannelsGroup = " + keyOfChannelsGroup);
        // remove the group
        removeGroup(keyOfChannelsGroup);
    }

    /**
     * The controller is updated first (with an optional device command), then the shared group
     * store, then the list on screen.
     */
    private void removeGroup(String keyOfChannelsGroup) {
        // generate commands to Gate
        ControllersManager.getInstance().removeChannelsGroupWithOptionalSendCommandToDevice_GateRf(mControllerIdentifier, keyOfChannelsGroup);

        // remove ChannelsGroup
        ChannelsGroupsManager.getInstance().removeGroup(keyOfChannelsGroup);

        // remove from items adapter
        removeGroupFromItemsAdapter(keyOfChannelsGroup);
    }

    /**
     * A position of -1 ends the method with no further adapter calls.
     */
    private void removeGroupFromItemsAdapter(String keyOfChannelsGroup) {
        int position = mItemsAdapter.removeChannelGroup(keyOfChannelsGroup);
        if (position == -1) {
            return;
        }
        mItemsAdapter.onItemDismiss(position);
        // After the dismiss, a full refresh redraws every item.
        mItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickChannel(String keyOfChannelsGroup, int channelNumberInGroup) {
        // The group is read again from ChannelsGroupsManager, so a key that no longer exists there
        // is logged and the click is ignored.
        ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(keyOfChannelsGroup);
        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChannel() RETURN, channelsGroup == NULL, keyOfChannelGroup = " + keyOfChannelsGroup);
            return;
        }
        // Guards the index; for a group of 3 channels, an index of 3 or more is logged and
        // dropped.
        if (channelNumberInGroup >= channelsGroup.channels.size()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChannel() RETURN, channelNumberInGroup = " + channelNumberInGroup + ", channelsGroup.channels.size = " + channelsGroup.channels.size());
            return;
        }
        ChannelData channelData = channelsGroup.channels.get(channelNumberInGroup);
        ControllerIdentifier controllerIdentifier = channelData.controllerIdentifier;
        int channelNumber = channelData.channelNumber;

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClickChannel() keyOfChannelGroup = " + keyOfChannelsGroup + ", channelNumberInGroup = " + channelNumberInGroup + ", controllerIdentifier = " + controllerIdentifier + ", channelNumber = " + channelNumber);
        // A click always sends the helper's active value, addressed to the channel's own
        // controller and channel number taken from the group entry.
        outListener.onChannelValueChanged(controllerIdentifier, channelNumber, mRfIrControllerHelper.getChannelValueActive());
    }

    @Override
    public void onClickSettings(String keyOfChannelsGroup) {

    }

    @Override
    public void onItemSelected() {

    }

    /**
     * fromPosition and toPosition are adapter positions and are passed to the controller manager
     * unchanged.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // save a new order of the groups to the controller
        ControllersManager.getInstance().swapChannelsGroup_GateRf(mControllerIdentifier, fromPosition, toPosition);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerCommunicationTime) {

    }
}
