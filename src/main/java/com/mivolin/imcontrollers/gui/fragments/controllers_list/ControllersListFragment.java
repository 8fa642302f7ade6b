/*
 * Shows the controllers of one visual group as a draggable RecyclerView list, lets the user tick
 * controllers and run bulk commands on the ticked set (remove, reboot, firmware update, set time),
 * and passes channel, parameter, time and firmware-progress events on to the list adapter.
 * onCreateView builds the identifier list, the controller list and the adapter before it inflates
 * the layout. onStart and onStop register and unregister the fragment as a channel listener for
 * each listed controller, and onResume restores the saved scroll offset after a delay. The set of
 * ticked identifiers is shared state: the adapter reads it through isControllerChecked, and the
 * model commands receive it. Remove and reboot first go through the two nested confirmation
 * dialogs, which report back through onActivityResult with their request codes.
 */
package com.mivolin.imcontrollers.gui.fragments.controllers_list;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.scenarios.fragments.individual.helper.SimpleItemTouchHelperCallback;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.utils.PreferencesUiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Serves as the ControllersUI for controller state changes, the row listener for the adapter, the
 * CheckingListener for check-all and identifier queries, and the per-controller channel and
 * parameter listener.
 */
public class ControllersListFragment extends Fragment implements
        ControllersUI,
        ControllersItemViewListener,
        CheckingListener,
        OnChannelsAndParamsChangeListener {

    private static final String TAG = "1m_ControllersListFragment";
    /**
     * Bundle keys written by createArguments and read back by the two getters, so the keys survive
     * when the system re-creates the fragment.
     */
    private static final String ARG_SYSTEM_KEY = "system_key";
    private static final String ARG_KEY_OF_VISUAL_GROUP = "key_of_visual_group";
    /**
     * Prefix for the log lines written in the catch blocks of goToControllingFragment and
     * changeCheckingStateOfController.
     */
    private static final String TAG_LOG = "ControllersListFragment ";
    /**
     * Request codes given to setTargetFragment; onActivityResult matches on them to tell which
     * dialog answered.
     */
    private static final int DIALOG_CONFIRM_REMOVING = 1;
    private static final int DIALOG_CONFIRM_REBOOT = 2;

    /**
     * Set in initInnerObjects so that anonymous classes and dialog targeting can refer to the
     * fragment itself.
     */
    private ControllersListFragment mThisFragment;
    private View mFragmentView;
    private ControllersItemsListAdapter mItemsAdapter;
    private RecyclerView mRvContainer;

    /**
     * Controllers in display order; drag moves in group All reorder this list, and the subscribe
     * and unsubscribe loops walk it.
     */
    private ArrayList<Controller> mSortedControllers;
    /**
     * Identifiers in display order, handed to the adapter and copied out by
     * getControllersIdentifiers.
     */
    private ArrayList<ControllerIdentifier> mIdentifiersOfSortedControllers;
    private String mSystemKey;
    private String mKeyOfVisualGroup;
    /**
     * Ticked controllers. The LinkedHashSet keeps the order of ticking and ignores a duplicate
     * tick, and this set is what the bulk commands receive. It is replaced in initInnerObjects, so
     * each new view starts with nothing ticked.
     */
    private LinkedHashSet<ControllerIdentifier> mIdentifiersOfCheckedControllers = new LinkedHashSet<>();

    //scroll offset is saved only after the previous position has been restored
    private boolean mNeedUpdateScrollPosition = false;


    //===============================
    // LIFECYCLE
    //===============================

    public static ControllersListFragment newInstance(String systemKey, String keyOfVisualGroup) {
        // Storing the keys as arguments rather than in fields lets them be read again after the
        // fragment is re-created.
        Bundle args = createArguments(systemKey, keyOfVisualGroup);

        ControllersListFragment fragment = new ControllersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /********************************************************************
     * Create bundle to instantiate ControllersListFragment
     ********************************************************************/
    private static Bundle createArguments(String systemKey, String keyOfVisualGroup) {
        Bundle args = new Bundle();
        args.putString(ARG_SYSTEM_KEY, systemKey);
        args.putString(ARG_KEY_OF_VISUAL_GROUP, keyOfVisualGroup);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This must run before inflation, because createViewObjects attaches mItemsAdapter to the
        // RecyclerView and the adapter is built here.
        initInnerObjects();

        mFragmentView = inflater.inflate(R.layout.fragment_controllers_list, container, false);
        createViewObjects();

        // Runs after createViewObjects so the font swap reaches every view in the inflated
        // hierarchy.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mFragmentView);

        return mFragmentView;
    }

    private void initInnerObjects() {
        mThisFragment = this;
        mSystemKey = getSystemKeyFromArguments();
        mKeyOfVisualGroup = getVisualGroupKeyFromArguments();

        // Identifiers stored for the group are filtered through ControllersManager so that only
        // controllers it still reports as existing are shown.
        ArrayList<ControllerIdentifier> identifiersFromVisualGroup =
                VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(mKeyOfVisualGroup);
        mIdentifiersOfSortedControllers =
                ControllersManager.getInstance().leftExistControllersOnly(identifiersFromVisualGroup);
        // The controllers are fetched only when at least one identifier survives; otherwise the
        // list stays empty.
        if (mIdentifiersOfSortedControllers.size() > 0) {
            Collection<Controller> sortedControllersCollection =
                    ControllersManager.getInstance().
                            getControllersByIdentifiers(mIdentifiersOfSortedControllers);
            mSortedControllers = new ArrayList<>(sortedControllersCollection);
        } else {
            // Only a named group other than All that ends up empty triggers the activity notice.
            // Group All, or a key left empty because there were no arguments, just shows an empty
            // list.
            if (!VisualGroup.isGroupAll(mKeyOfVisualGroup)) {
                if (!mKeyOfVisualGroup.equals("")) {
                    MainActivity activity = (MainActivity)getActivity();
                    if (activity != null) {
                        activity.notifyUserVisualGroupIsEmpty(mKeyOfVisualGroup);
                    }
                }
            }
            mSortedControllers = new ArrayList<>();
        }
        // The adapter gets both display-order lists and this fragment as its row listener.
        mItemsAdapter = new ControllersItemsListAdapter(
                mIdentifiersOfSortedControllers, mSortedControllers, this);

        // Ticks are cleared each time the view is rebuilt.
        mIdentifiersOfCheckedControllers = new LinkedHashSet<>();
    }

    /**
     * Falls back to an empty key when the fragment has no arguments bundle; the visual group
     * getter below does the same.
     */
    private String getSystemKeyFromArguments() {
        String systemKey = "";
        Bundle args = getArguments();
        if (args != null) {
            systemKey = args.getString(ARG_SYSTEM_KEY);
        }
        return systemKey;
    }

    private String getVisualGroupKeyFromArguments() {
        String visualGroupKey = "";
        Bundle args = getArguments();
        if (args != null) {
            visualGroupKey = args.getString(ARG_KEY_OF_VISUAL_GROUP);
        }
        return visualGroupKey;
    }

    /**
     * Rebuilds the identifier list in the order the helper's LinkedHashSet yields it; it is used
     * after a drag swap in group All.
     */
    private ArrayList<ControllerIdentifier> getControllersIdentifiers(ArrayList<Controller> sortedControllers) {
        LinkedHashSet<ControllerIdentifier> identifiers = ControllersHelper.getControllersIdentifiers(sortedControllers);
        ArrayList<ControllerIdentifier> identifiersAsList =
                CollectionHelper.getLinkedHashSetOfControllersIdentifiersAsArrayList(identifiers);
        return identifiersAsList;
    }

    private void createViewObjects() {
        //add fab
        initFab();
        addAllSystemControllersViews();
    }

    private void initFab() {
        // The floating button is tinted and given a plus icon. A click starts the add-controllers
        // flow on MainActivity, guarded against a null activity when the fragment is detached.
        FloatingActionButton fab = (FloatingActionButton) mFragmentView.findViewById(R.id.fab_controllers_list);
        fab.setBackgroundTintList(ColorStateList.valueOf(
                ResourcesCompat.getColor(getResources(),
                        R.color.colorAccentDark, null)));
        fab.setImageDrawable(
                VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.plus, null));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity)getActivity();
                if (activity != null) {
                    activity.onStartAddControllersToExistSystem();
                }

            }
        });
    }

    /**
     * Compares counts only. With no controllers and no ticks, 0 equals 0, so checkAll takes the
     * uncheck branch, and clearing an empty set changes nothing.
     */
    private boolean isAllControllersChecked() {
        boolean isChecked = (mIdentifiersOfCheckedControllers.size() == mSortedControllers.size());
        return isChecked;
    }

    /**
     * Clearing the set and then refreshing every row is what removes the tick icons.
     */
    private void uncheckAllControllers() {
        mIdentifiersOfCheckedControllers.clear();
        updateControllersViewsState();
    }

    /**
     * Adds every listed identifier; identifiers already ticked are ignored by the set, so calling
     * this twice leaves the same set.
     */
    private void checkAllControllers() {
        for (Controller controller: mSortedControllers) {
            mIdentifiersOfCheckedControllers.add(controller.getIdentifier());
        }
        updateControllersViewsState();
    }

    private void addAllSystemControllersViews() {
        addControllersView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing in onStart and unsubscribing in onStop pairs the calls over the same
        // controller list, so events arrive only while the fragment is started.
        subscribeControllersChannelsAndParams();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the app state and the last control fragment type for this system, marks the UI
        // as ready, and then restores the scroll offset.
        AppCore.setState(AppState.ControllersList);
        PreferencesHelper.setLastControlFragmentTypeCode(mSystemKey, 2);
        AppCore.getModel().setUiReady(true);
        scrollToPrevPosition();

    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribeControllersChannelsAndParams();
    }

    /**
     * Registers the fragment with ControllersManager under each listed controller's identifier.
     */
    private void subscribeControllersChannelsAndParams() {
        for (Controller controller: mSortedControllers) {
            ControllersManager.getInstance().addControllerChannelsListener(
                    controller.getIdentifier(), mThisFragment);
        }
    }

    private void unsubscribeControllersChannelsAndParams() {
        for (Controller controller: mSortedControllers) {
            ControllersManager.getInstance().removeControllerChannelsListener(
                    controller.getIdentifier(), mThisFragment);
        }
    }

    /**
     * Refreshes every row from the live controller in ControllersManager and skips controllers it
     * no longer has. Only Disable maps to offline; any other state is passed as EnableUnchecked,
     * which onControllerStateChanged counts as online. The tick itself is read from the set, so a
     * ticked row keeps its tick here.
     */
    private void updateControllersViewsState() {
        for (Controller controller: mSortedControllers) {
            Controller actualController = ControllersManager.getInstance().getControllerByIdentifier(
                    controller.getIdentifier());
            if (actualController == null) {
                continue;
            }
            onControllerStateChanged(controller, actualController.getState() == NetworkDevice.State.Disable ?
                    NetworkDevice.State.Disable : NetworkDevice.State.EnableUnchecked
            );
        }
    }

    private void addControllersView() {

        // Saving stays off while the list is rebuilt, so scroll events during layout cannot
        // overwrite the saved offset before scrollToPrevPosition restores it.
        mNeedUpdateScrollPosition = false;

        mRvContainer = (RecyclerView) mFragmentView.findViewById(R.id.rv_controllers_list_container);

        boolean isMinusTime = false;
        // Passes false, so the RecyclerView does not assume a fixed size when the adapter content
        // changes.
        mRvContainer.setHasFixedSize(isMinusTime);
        mRvContainer.setAdapter(mItemsAdapter);

        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(getActivity());
        mRvContainer.setLayoutManager(linearlayoutManager);
        // The list stays hidden until scrollToPrevPosition has moved it, so the user does not see
        // it jump from the top.
        mRvContainer.setVisibility(View.INVISIBLE);

        // Drag gestures are handled by SimpleItemTouchHelperCallback acting on the adapter.
        ItemTouchHelper.Callback helperCallback = new SimpleItemTouchHelperCallback(mItemsAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(helperCallback);
        touchHelper.attachToRecyclerView(mRvContainer);

        setOnScrollListenerForRvTimers();
    }

    private void setOnScrollListenerForRvTimers() {

        // From API 23 the View scroll-change listener fires on every change. Older devices use the
        // RecyclerView listener and save the offset only when scrolling comes to rest.
        if (Build.VERSION.SDK_INT >= 23) {

            mRvContainer.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateIndexOfTopItem();
               }
            });
        } else {
            mRvContainer.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateIndexOfTopItem();
                    }
                }
            });
        }

    }

    /**
     * Saves the current vertical offset in pixels under the system key, but only once the earlier
     * offset has been restored.
     */
    private void updateIndexOfTopItem() {

        if (!mNeedUpdateScrollPosition) {
            return;
        }

        int scrollY = mRvContainer.computeVerticalScrollOffset();

        PreferencesUiHelper.setControllersListScrollY(mSystemKey, scrollY);
    }

    private void scrollToPrevPosition() {
        // The restore runs 200 ms after posting, on the RecyclerView's message queue, so the list
        // has had time to lay out before its offset is read and changed.
        mRvContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set before scrollBy, so on API 23 and later the scroll caused by
                // restoring already saves the restored offset.
                mNeedUpdateScrollPosition = true;
                // Defaults to 0 when nothing has been saved, so a first visit scrolls to the top.
                int scrollY = PreferencesUiHelper.getControllersListScrollY(mSystemKey, 0);

                // The list is scrolled by the difference between the saved offset and the
                // current one, so it ends at the saved offset whatever its current position.
                mRvContainer.scrollBy(0, scrollY - mRvContainer.computeVerticalScrollOffset());
                // The list is shown only after it has been positioned.
                mRvContainer.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    //===============================
    // OVERRIDE for <ControllersUI>
    //===============================
    @Override
    public void addChannelsGroups(final Collection<String> identifiers) {
    }

    @Override
    public void removeChannelsGroups(final Collection<String> identifiers) {
    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> listOfDiscoveredControllers) {}

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State newState) {

        // EnableChecked, EnableUnchecked and Updating count as online; any other state, Disable
        // for example, shows the row offline. The tick comes from the set, not from newState, so
        // the state passed in decides online status only.
        boolean isControllerOnline = newState == NetworkDevice.State.EnableChecked ||
                newState == NetworkDevice.State.EnableUnchecked ||
                newState ==  NetworkDevice.State.Updating;
        boolean isControllerChecked = mIdentifiersOfCheckedControllers.contains(controller.getIdentifier());
        mItemsAdapter.updateControllerState(controller.getIdentifier(), isControllerOnline, isControllerChecked);
    }

    @Override
    public void onItemSelected() {
    }

    /**
     * Remembers this controller as the last active one of the group for the system, marks it
     * active in ControllersManager, and asks the activity to show its individual control tabs. An
     * exception during that switch is logged and swallowed, so the list stays on screen.
     */
    private void goToControllingFragment(ControllerIdentifier identifier) {
        PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(
                mSystemKey, mKeyOfVisualGroup, identifier);
        ControllersManager.getInstance().setActiveController(identifier);
        final MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            try {

                activity.showIndividualControlTabsFragment(identifier);

            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "goToControllingFragment() Exception = " + ex);
            }
        }
    }

    /**
     * Toggles one controller's tick. An identifier unknown to ControllersManager does nothing, and
     * exceptions are logged rather than thrown.
     */
    private void changeCheckingStateOfController(ControllerIdentifier identifier) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (controller == null) return;

        try {
            if (mIdentifiersOfCheckedControllers.contains(identifier)) {
                mIdentifiersOfCheckedControllers.remove(identifier);
                // Removing the last tick returns the app state to ControllersList, which ends the
                // checking mode that onClickIco entered.
                if (mIdentifiersOfCheckedControllers.size() == 0) {
                    AppCore.setState(AppState.ControllersList);
                }

                // The row is redrawn with the new tick; a disabled controller stays shown as
                // Disable whether it is ticked or not.
                onControllerStateChanged(controller, controller.getState() == NetworkDevice.State.Disable ?
                        NetworkDevice.State.Disable : NetworkDevice.State.EnableUnchecked);

            } else {
                mIdentifiersOfCheckedControllers.add(identifier);
                onControllerStateChanged(controller, controller.getState() == NetworkDevice.State.Disable ?
                        NetworkDevice.State.Disable : NetworkDevice.State.EnableChecked);
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "changeCheckingStateOfController() Exception = " + ex);
        }
    }

    /**
     * Every bulk action needs at least one ticked controller; with none, an error toast is shown
     * instead.
     */
    public void onClickRemoveSelectedControllers() {
        if (mIdentifiersOfCheckedControllers.size() == 0) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().
                    getString(R.string.nothing_selected_controllers_list));
        } else {
            showConfirmRemovingDialog();
        }
    }

    private void showConfirmRemovingDialog() {
        // The dialog targets this fragment with a request code, so its OK reaches
        // onActivityResult.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment fragmentDialog = new ConfirmRemovingFromAppAndResetControllersDialog();
        fragmentDialog.setTargetFragment(mThisFragment, DIALOG_CONFIRM_REMOVING);
        fragmentDialog.show(fm, "DialogFragment_ConfirmRemovingControllers");
    }

    private void removeControllersFromUser() {

        // Hands the fragment's tick set to the model; removal does not clear the ticks here.
        AppCore.getModel().onCommandRemoveControllersFromUser(mIdentifiersOfCheckedControllers);
    }

    public void onClickRebootSelectedItems() {
        if (mIdentifiersOfCheckedControllers.size() == 0) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().
                    getString(R.string.nothing_selected_controllers_list));
        } else {
            showConfirmRebootDialog();
        }
    }

    private void showConfirmRebootDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        DialogFragment fragmentDialog = new ConfirmRebootControllersDialog();
        fragmentDialog.setTargetFragment(mThisFragment, DIALOG_CONFIRM_REBOOT);
        fragmentDialog.show(fm, "DialogFragment_ConfirmRebootControllers");
    }

    private void rebootSelectedControllers() {
        AppCore.getModel().rebootControllersMultiply(mIdentifiersOfCheckedControllers);
    }

    /**
     * Firmware update and set time run without a confirmation dialog, and the ticks are cleared
     * right after the command is issued.
     */
    public void onClickUpdateFirmwareSelectedItems() {
        if (mIdentifiersOfCheckedControllers.size() == 0) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().
                    getString(R.string.nothing_selected_controllers_list));
        } else {
            updateFirmwareSelectedControllers();
            uncheckAllControllers();
        }
    }

    private void updateFirmwareSelectedControllers() {
        AppCore.getModel().updateFirmwareMultiply(mIdentifiersOfCheckedControllers);
    }

    public void onClickSetTimeSelectedItems() {
        if (mIdentifiersOfCheckedControllers.size() == 0) {
            ToastUtils.showErrToast(AppCore.getContext(), AppCore.getContext().getResources().
                    getString(R.string.nothing_selected_controllers_list));
        } else {
            setTimeSelectedControllers();
            uncheckAllControllers();
        }
    }

    private void setTimeSelectedControllers() {
        AppCore.getModel().setTimeSelectedControllers(mIdentifiersOfCheckedControllers);
    }

    @Override
    public Collection<ControllerIdentifier> getControllersIdentifiers() {
        // Returns a copy, so callers cannot change the fragment's identifier list.
        return new ArrayList<>(mIdentifiersOfSortedControllers);
    }

    /**
     * Works as a toggle: if every controller is ticked it unticks all, otherwise it ticks all.
     */
    @Override
    public void checkAll() {
        if (isAllControllersChecked()) {
            uncheckAllControllers();
        } else {
            checkAllControllers();
        }
    }

    public String getSystemKey() { return mSystemKey; }

    //===============================
    // RESULT OF CONFIRMATION DIALOGS
    //===============================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        // Removal runs only on RESULT_OK and leaves the ticks. The reboot case clears ticks for
        // any result code that arrives, but the dialogs' negative buttons only dismiss and never
        // call back, so in practice this runs after OK.
        switch(requestCode) {
            case DIALOG_CONFIRM_REMOVING:
                if (resultCode == Activity.RESULT_OK) {
                    removeControllersFromUser();
                }
                break;
            case DIALOG_CONFIRM_REBOOT:
                if (resultCode == Activity.RESULT_OK) {
                    rebootSelectedControllers();
                }
                uncheckAllControllers(); //for remove checking icons
                break;
        }
    }

    //===============================
    // for ControllersItemViewListener
    //===============================

    @Override
    public void onClickMainLayout(ControllerIdentifier identifier) {
        // Gives feedback and then opens the controlling screen for the tapped row.
        VibrateHelper.vibrateIfNecessary();
        goToControllingFragment(identifier);
    }

    @Override
    public void onClickIco(ControllerIdentifier identifier) {
        VibrateHelper.vibrateIfNecessary();
        // Checking mode is set before the toggle; if the toggle removes the last tick, the state
        // goes straight back to ControllersList.
        AppCore.setState(AppState.ControllersListCheckingMode);
        changeCheckingStateOfController(identifier);
    }

    @Override
    public void onClickMenuOfControllerItem(ControllerIdentifier identifier) {
        VibrateHelper.vibrateIfNecessary();

        // Delegates the row menu to the model.
        AppCore.getModel().onClickControllerMenu(identifier, true);
    }

    @Override
    public void onClickStatistics(ControllerIdentifier identifier) {
        VibrateHelper.vibrateIfNecessary();
        AppCore.getModel().getStatistics(identifier);
    }

    @Override
    public void onClickIconScenariosDisabled(ControllerIdentifier identifier) {
        // The three disabled-feature icons each forward to the matching MainActivity handler, and
        // do nothing when the fragment is detached.
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            activity.onClickIconScenariosDisabled();
        }
    }

    @Override
    public void onClickIconInternetControlDisabled(ControllerIdentifier identifier) {
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            activity.onClickIconInternetControlDisabled();
        }
    }

    @Override
    public void onClickIconNotActivated(ControllerIdentifier identifier) {
        MainActivity activity = (MainActivity)getActivity();
        if (activity != null) {
            activity.onClickIconNotActivated();
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //making multiple swapIndexes
        if (Math.abs(fromPosition-toPosition)>1) {
            onItemMoveBySeveralPosition(fromPosition, toPosition);
        } else {
            onItemMoveByOnePosition(fromPosition, toPosition);
        }
    }

    private void onItemMoveBySeveralPosition(int fromPosition, int toPosition) {
        // Example: from 5 to 2 gives diff 3 and the swaps 5→4, 4→3, 3→2. From 1 to 3 gives diff -2
        // and the swaps 1→2, 2→3.
        int diff = fromPosition-toPosition;
        int to;
        int from;
        for (int k=0; k<Math.abs(diff); k++) {
            if (diff > 0) {//left
                from = fromPosition - k;
                to = from - 1;
            } else { //right
                from = fromPosition + k;
                to = from + 1;
            }
            onItemMoveByOnePosition(from, to);
        }
    }

    private void onItemMoveByOnePosition(int fromPosition, int toPosition) {

        // Group All reorders the system-wide controller sequence; any other group reorders only
        // that group's item list.
        if (VisualGroup.isGroupAll(mKeyOfVisualGroup)) {
            onItemMoved_VisualGroupAll(fromPosition, toPosition);
        } else {
            onItemMoved_VisualGroupCommon(fromPosition, toPosition);
        }
    }

    private void onItemMoved_VisualGroupAll(int fromPosition, int toPosition) {
        // Swaps in the in-memory list, rebuilds the identifier list from the new order, and saves
        // the sequence under the system key.
        ControllersSequenceHelper.swapControllers(mSortedControllers, fromPosition, toPosition);
        mIdentifiersOfSortedControllers = getControllersIdentifiers(mSortedControllers);
        PreferencesHelper.saveControllersSequence(mSystemKey, mSortedControllers);
    }

    private void onItemMoved_VisualGroupCommon(int fromPosition, int toPosition) {
        // If the group can no longer be found, the move is not saved.
        VisualGroup visualGroup = VisualGroupManager.getInstance().getGroupByKey(mKeyOfVisualGroup);
        if (visualGroup == null) { return; }

        // The swapped item list replaces the group's items before the group is saved.
        visualGroup.items =
                VisualGroupItemHelper.swapItems(visualGroup.items, fromPosition, toPosition);
        VisualGroupManager.getInstance().saveVisualGroup(visualGroup);
    }

    @Override
    public boolean isControllerChecked(ControllerIdentifier identifier) {
        // Also guards against a null set; an absent identifier reads as unticked.
        return (mIdentifiersOfCheckedControllers != null &&
                mIdentifiersOfCheckedControllers.contains(identifier));
    }

    //============================================================
    //  LISTENERS OF CHANGING OF CHANNELS AND PARAMS
    //============================================================
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
        // Forwards each controller's channel list to the adapter and skips identifiers whose value
        // in the map is null; the two listeners below follow the same pattern.
        for (ControllerIdentifier identifier: map.keySet()) {
            ArrayList<Channel> channels = map.get(identifier);
            if (channels == null) { continue; }
            mItemsAdapter.onChannelStateChanged(identifier, channels);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
        for (ControllerIdentifier identifier: map.keySet()) {
            ArrayList<ControllersParameter> params = map.get(identifier);
            if (params == null) { continue; }
            mItemsAdapter.onParamsStateChanged(identifier, params);
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {
        for (ControllerIdentifier identifier: map.keySet()) {
            Long time = map.get(identifier);
            if (time == null) { continue; }
            mItemsAdapter.onReceiveTimeOfController(identifier, time);
        }
    }

    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier identifier) {
        // The firmware-progress callbacks pass the activity, which is null when the fragment is
        // detached, along with the identifier to the adapter.
        MainActivity activity = (MainActivity)getActivity();
        mItemsAdapter.onAddControllerForUpdateFirmware_Multiply(activity, identifier);
    }

    public void onStartUpdateFirmware_Multiply(ControllerIdentifier identifier) {
        MainActivity activity = (MainActivity)getActivity();
        mItemsAdapter.onStartUpdateFirmware_Multiply(activity, identifier);
    }

    public void onSentFirmwarePacket_Multiply(ControllerIdentifier identifier,
                                              int totalPackets, int sentPackets) {
        MainActivity activity = (MainActivity)getActivity();
        mItemsAdapter.onSentFirmwarePacket_Multiply(activity, identifier, totalPackets, sentPackets);
    }

    public void onSuccessUpdateFirmware_Multiply(ControllerIdentifier identifier) {
        MainActivity activity = (MainActivity)getActivity();
        mItemsAdapter.onSuccessUpdateFirmware_Multiply(activity, identifier);
    }

    public void onFailedUpdateFirmware_Multiply(ControllerIdentifier identifier, String reason) {
        // The failure toast names the controller alias and the reason only when the controller is
        // known, but the adapter is informed in every case.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifier);
        if (controller != null) {
            String messageText =
                    AppCore.getContext().getString(R.string.firmware_updating_failed,
                            controller.getAlias(), reason);
            ToastUtils.showErrToast(AppCore.getContext(), messageText);
        }
        MainActivity activity = (MainActivity)getActivity();
        mItemsAdapter.onFailedUpdateFirmware_Multiply(activity, identifier);
    }



    //=====================
    //DIALOG FOR REBOOT CONTROLLERS
    //=====================
    public static class ConfirmRebootControllersDialog extends DialogFragment {
        /**
         * Reference used inside the anonymous button listeners to dismiss this dialog.
         */
        private ConfirmRebootControllersDialog thisDialog = this;
        private View mainView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Uses the shared confirm layout; initViews fills in the title, text and buttons for
            // reboot.
            mainView = inflater.inflate(R.layout.dialog_confirm, container, false);
            initViews();
            return mainView;
        }

        private void initViews() {
            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle() {
            // The title view comes from the dialog window. If it is absent the method returns
            // early, so setTitle below is skipped as well.
            TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);
            if (dialogTitle == null) { return; }
            dialogTitle.setSingleLine(false);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            // Text alignment is available only from API 17, so older devices rely on the gravity
            // set above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            dialogTitle.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));
            dialogTitle.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));
            int padding = (int)AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
            dialogTitle.setPadding(padding, padding, padding, padding);

            getDialog().setTitle(AppCore.getContext().getResources().
                    getString(R.string.confirm_reboot_controllers_title));
        }

        private void initTextOfDialog() {
            String textForDialogOfConfirmRemovingControllers =
                    AppCore.getContext().getString(R.string.confirm_reboot_controllers_text);
            TextView tvText = (TextView)mainView.findViewById(R.id.tv_confirm_dialog_text);
            tvText.setText(textForDialogOfConfirmRemovingControllers);
            // The reboot dialog hides the additional text line.
            mainView.findViewById(R.id.tv_confirm_dialog_text_add).setVisibility(View.GONE);
        }

        private void initButPositive() {
            TextView butPositive = (TextView)mainView.findViewById(R.id.but_positive_confirm_dialog);
            butPositive.setText(R.string.action_reboot);
            butPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result goes to the target before dismissal; the negative button only
                    // dismisses, so the target gets no call on cancel.
                    sendResult(Activity.RESULT_OK);
                    thisDialog.dismiss();
                }
            });
        }

        private void initButNegative() {
            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            thisDialog.dismiss();
                        }
                    }
            );
        }

        /**
         * The parameter carries the result code. The target's onActivityResult is called directly
         * with the request code that setTargetFragment stored.
         */
        private void sendResult(int REQUEST_CODE) {
            Intent i = new Intent();
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult( getTargetRequestCode(), REQUEST_CODE, i);
            }
        }
    }


    //====================================
    // DIALOG FOR CONFIRMATION REMOVING APP FROM CONTROLLERS AND RESET
    //====================================
    public static class ConfirmRemovingFromAppAndResetControllersDialog extends DialogFragment {
        /**
         * Same structure as the reboot dialog, with removal texts and an optional extra line.
         */
        private ConfirmRemovingFromAppAndResetControllersDialog thisDialog = this;
        private View mainView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mainView = inflater.inflate(R.layout.dialog_confirm, container, false);
            initViews();
            return mainView;
        }

        private void initViews() {
            initDialogTitle();
            initTextOfDialog();
            initButPositive();
            initButNegative();
        }

        private void initDialogTitle() {
            TextView dialogTitle = (TextView) getDialog().findViewById(android.R.id.title);
            if (dialogTitle == null) { return; }
            dialogTitle.setSingleLine(false);
            dialogTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialogTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            dialogTitle.setBackgroundColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));
            dialogTitle.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));
            int padding = (int)AppCore.getContext().getResources().getDimension(R.dimen.padding_m);
            dialogTitle.setPadding(padding, padding, padding, padding);

            getDialog().setTitle(AppCore.getContext().getResources().
                    getString(R.string.confirm_remove_controllers_title));
        }

        private void initTextOfDialog() {
            String textForDialogOfConfirmRemovingControllers = getTextForDialogOfConfirmRemovingControllers();
            TextView tvText = (TextView)mainView.findViewById(R.id.tv_confirm_dialog_text);
            tvText.setText(textForDialogOfConfirmRemovingControllers);

            View tvTextAdd = mainView.findViewById(R.id.tv_confirm_dialog_text_add);
            tvTextAdd.setVisibility(View.GONE);
            // The additional line is hidden first and shown only when the model asks for it.
            if (AppCore.getModel().needAddTextForDialogOfRemovingOfControllers()) {
                tvTextAdd.setVisibility(View.VISIBLE);
            }
        }

        private String getTextForDialogOfConfirmRemovingControllers() {
            String text = "";
            // The model's mode picks the text: removal with reset, or removal from this device
            // only, with the device type formatted in.
            if (App.getModel().isRemovingOfControllersAvailableByMode()) {
                text = AppCore.getContext().getString(R.string.confirm_remove_and_reset_controllers_text);
            } else {
                text = AppCore.getContext().getString(
                        R.string.confirm_remove_controllers_from_this_device_only_text,
                        App.getModel().getAndroidDeviceType());
            }
            return text;
        }

        private void initButPositive() {
            mainView.findViewById(R.id.but_positive_confirm_dialog).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only OK reports back to ControllersListFragment, which then runs the
                            // removal.
                            sendResult(Activity.RESULT_OK);
                            thisDialog.dismiss();
                        }
                    }
            );
        }

        private void initButNegative() {
            mainView.findViewById(R.id.but_negative_confirm_dialog).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            thisDialog.dismiss();
                        }
                    }
            );
        }

        private void sendResult(int REQUEST_CODE) {
            Intent i = new Intent();
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult( getTargetRequestCode(), REQUEST_CODE, i);
            }
        }
    }

}
