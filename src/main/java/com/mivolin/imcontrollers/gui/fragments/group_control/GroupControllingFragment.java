/*
 * Shows one control group, chosen by a system key and a group key passed as arguments, as a list
 * of its items plus a single group control view. onCreateView looks the group up in
 * ControlGroupManager and builds both the items adapter and the control view, which comes from
 * GroupControllingViewFactory. Controller state and channel callbacks from the core are passed to
 * the adapter, and each state change switches the control view on or off to match whether any item
 * is enabled. The work flag is true from onCreateView or onResume until onStop. onStop removes
 * this fragment as a channels listener from the controller of each item in the group.
 */
package com.mivolin.imcontrollers.gui.fragments.group_control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.GroupControllingTaskListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.group_controlling.GroupControllingView;
import com.mivolin.imcontrollers.gui.viewitems.group_controlling.GroupControllingViewFactory;
import com.mivolin.imcontrollers.gui.viewitems.group_controlling.RelayTwoButtonsGroupControllingView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

public class GroupControllingFragment extends Fragment implements ControllersUI, ControlGroupChannelsListener, GroupControllingTaskListener
        , OnChannelsAndParamsChangeListener {
    /**
     * Prefix for every line this fragment writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cGroupControllingFragment ";
    private static final String TAG = "1m_cGroupControllingFragment";

    private View fragmentView;

    private LayoutInflater inflater;
    private ViewGroup parentViewGroup;
    private ControlGroup_v2 group;

    private GroupControllingView controllingView;
    /**
     * Points to this same fragment and is passed to ControllersManager as the listener. It is set
     * in initInnerObjects, so it is null before onCreateView runs.
     */
    private GroupControllingFragment thisFragment;

    private FrameLayout controllingViewContainer;

    /**
     * setChannelsListenersInControllersManager registers nothing while this is false, which is the
     * case after onStop and before the next onResume.
     */
    private boolean work;

    /**
     * Starts empty and is replaced in initInnerObjects by the identifiers of the group's
     * controllers. The core reads it through getControllersIdentifiers.
     */
    private Collection<ControllerIdentifier> controllersIdentifiers = new HashSet<>();
    private GroupControlItemsAdapter mItemsAdapter;

    public GroupControllingFragment() {
    }

    /**
     * Use this factory to create the fragment, because getGroupFromArgument reads both keys from
     * the arguments and needs them to be set.
     */
    public static GroupControllingFragment newInstance(String systemKey, String groupKey) {
        Bundle args = createArguments(systemKey, groupKey);

        GroupControllingFragment fragment = new GroupControllingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These key strings must match the ones read in getGroupFromArgument.
     */
    private static Bundle createArguments(String systemKey, String groupKey) {
        Bundle args = new Bundle();
        args.putString("system_id", systemKey);
        args.putString("control_group_id", groupKey);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        work = true;
        // Runs before the layout is inflated, because createViewObjects needs the group and the
        // adapter to exist already.
        initInnerObjects(inflater, container);
        fragmentView = inflater.inflate(R.layout.group_controlling_fragment, container, false);
        createViewObjects();
        // Fonts are replaced on the whole inflated tree, including the case where the group was
        // not found and only the empty layout is returned.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) fragmentView);
        return fragmentView;
    }

    private void initInnerObjects(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        this.parentViewGroup = container;
        // The result is null when no group matches the two keys. createViewObjects checks for this
        // case.
        group = getGroupFromArgument();
        thisFragment = this;
        controllersIdentifiers = ControlGroupHelper.getControllersIdentifiersOfGroup(group);
        mItemsAdapter = new GroupControlItemsAdapter(group, inflater, container);
    }

    /**
     * getArguments() must be non-null, so the fragment has to be built through newInstance.
     */
    private ControlGroup_v2 getGroupFromArgument() {
        String systemKey = getArguments().getString("system_id");
        String groupKey = getArguments().getString("control_group_id");
        return ControlGroupManager.getInstance().getGroupByKey(systemKey, groupKey);
    }

    private void createViewObjects() {
        // With no group, only an error toast is shown. controllingViewContainer and
        // controllingView stay null, and the item list gets no adapter.
        if(group == null) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().getString(R.string.control_group_not_found));
            return;
        }

        controllingViewContainer = (FrameLayout) fragmentView.findViewById(R.id.fl_group_controlling_controlling_view_container);

        initItems();
        initControlAndChannelsViews();
    }

    private void initItems() {
        RecyclerView rvItems = (RecyclerView) fragmentView.findViewById(R.id.rv_group_controlling_items_container);
        rvItems.setVisibility(View.VISIBLE);
        rvItems.setHasFixedSize(false);
        rvItems.setAdapter(mItemsAdapter);
        rvItems.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    public void initControlAndChannelsViews() {
        initControllingView();
    }

    private void initControllingView() {
        final ControllersManager controllersManager = ControllersManager.getInstance();
        // The factory picks the concrete view from the group. The view is created against
        // parentViewGroup, but it is added to controllingViewContainer.
        controllingView = GroupControllingViewFactory.createGroupControllingView(getActivity(), AppCore.getContext(), inflater, parentViewGroup, group, controllersManager);
        decorControlViewByType(controllingView);
        // Clearing the container first means a second call to initControlAndChannelsViews replaces
        // the control view instead of stacking a new one on top.
        controllingViewContainer.removeAllViews();
        controllingViewContainer.addView(controllingView);
    }

    private void decorControlViewByType(GroupControllingView controllingView) {
        // For a RelayRollet group, the two buttons are titled open and close. The cast relies on
        // the factory returning a RelayTwoButtonsGroupControllingView for that type.
        if(group.getType() == ControlGroupType.RelayRollet) {
            RelayTwoButtonsGroupControllingView controllingViewRelay = ((RelayTwoButtonsGroupControllingView)controllingView);
            controllingViewRelay.setButOnTitle(AppCore.getContext().getResources().getString(R.string.controllers_but_open));
            controllingViewRelay.setButOffTitle(AppCore.getContext().getResources().getString(R.string.controllers_but_close));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        work = true;
    }

    /**
     * Registers this fragment once for the controller of each item. Items that share a controller
     * lead to repeated add calls for the same identifier.
     */
    public void setChannelsListenersInControllersManager() {
        if(!work) return;
        Collection<ControlGroupItem_v2> items = group.getItems();
        for(ControlGroupItem_v2 i : items) {
            ControllerIdentifier itemCi = ControlGroupItemHelper.getControllerIdentifierOfItem(i);
            ControllersManager.getInstance().addControllerChannelsListener(itemCi, thisFragment);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing work first turns setChannelsListenersInControllersManager into a no-op until
        // onResume sets it again.
        work = false;
        removeChannelsListenersInControllersManager();
    }

    private void removeChannelsListenersInControllersManager() {
        // With no group nothing was registered, and getItems cannot be called.
        if(group == null) return;
        Collection<ControlGroupItem_v2> items = group.getItems();
        for(ControlGroupItem_v2 i : items) {
            ControllerIdentifier itemCi = ControlGroupItemHelper.getControllerIdentifierOfItem(i);
            ControllersManager.getInstance().removeControllerChannelsListener(itemCi, thisFragment);
        }
    }

    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        return controllersIdentifiers;
    }

    /**
     * These empty callbacks complete the implemented interfaces. This fragment ignores channels
     * groups, per-channel group values, scan results, parameters and controller time.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsKeys) {}
    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsKeys) {}

    @Override
    public void onControlGroupChannelValueChanged(String systemKey, String groupKey, int channelNumber, int value) {}
    @Override
    public void onControlGroupChannelsValuesChanged(String systemKey, String groupKey, Map<Integer,Integer> channelsNumbersAndValues) {}

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> controllers) {}

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
        // The adapter has to update its items before isAnyItemEnable is asked. For example, with
        // item A enabled and item B disabled, A going offline makes anyItemEnable false, so the
        // control view is disabled.
        mItemsAdapter.onControllerStateChanged(controller, state);
        boolean anyItemEnable = mItemsAdapter.isAnyItemEnable();
        // Any exception is logged instead of thrown, including the one raised when controllingView
        // is null because the group was not found.
        try {
            // setControlEnable is called only when the state actually changes.
            if(controllingView.isControlEnable() != anyItemEnable) controllingView.setControlEnable(anyItemEnable);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onControllerStateChanged() Exception = " + e);
        }
    }

    public String getGroupKey() {
        // Returns an empty string instead of null when the group was not found.
        return group == null ? "" : group.getKey();
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        // controllingView is null before onCreateView and when the group is missing, so in those
        // cases the completion is dropped.
        if(controllingView != null) controllingView.onGroupControllingTaskCompleted();
    }

    @Override
    public void onChannelStateChanged(final Map<ControllerIdentifier,ArrayList<Channel>> controllersIdentifiersAndChannels) {
        // Without a group, no adapter update is wanted.
        if(group == null) return;
        mItemsAdapter.onChannelStateChanged(controllersIdentifiersAndChannels);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParameters) {}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier,Long> controllersIdentifiersAndTimes) {}
}
