package com.mivolin.imcontrollers.gui.activities;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.fragments.CheckBeforeCloseFragment;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupsListFragment;
import com.mivolin.imcontrollers.gui.fragments.ControllerParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.ControllersAddingFragment;
import com.mivolin.imcontrollers.gui.fragments.FragmentsHelper;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.StartFragment;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.imcontrollers.gui.statistics.StatisticsFragmentView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupParametersFragment;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupsListFragment;
import java.util.ArrayList;
import java.util.Set;

/**
 * Single activity that hosts every screen as a fragment in one container and receives callbacks
 * from the model, the controllers and the parameter views through the interfaces listed here.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener, IReactivaterControllerView,
        GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView, ScenariosUi {

    private MainActivity thisActivity;
    private int fragmentContainerId;

    private boolean needRecreateControlFragment;
    private boolean showControllersListAfterControllerSettings;

    private Spinner spSystems;
    private Spinner spVisualGroups;

    private ArrayList<String> systemsKeysInSpinner = new ArrayList<>();

    private final ArrayList<String> KEYS_OF_VISUAL_GROUPS_IN_SPINNER = new ArrayList<>();
    private String keyOfVisualGroup = "";

    private boolean locationForSystemSettings;

    private IModel mModel;

    private ControllerType controllerTypeForScanController = ControllerType.Undefined;

    private boolean mSystemSelectedByrUser;

    private ControllersSystemsManager controllersSystemsManager;

    /**
     * Chooses the system to show: the last active key from preferences, else the first system's
     * key. If no system has that key, it falls back to any system from the set, and with no
     * systems at all the start screen is shown. The UI is marked not ready first and is marked
     * ready again here only in the location branch and when the adding screen is already shown.
     */
    private void showWork() {
        mModel.setUiReady(false);

        String activeSystemKey = "";
        String keyLastActiveSystem = PreferencesHelper.getLastActiveSystemKey();

        if (keyLastActiveSystem.equals(""))
            activeSystemKey = controllersSystemsManager.getKeyOfFirstSystem();
        else
            activeSystemKey = PreferencesHelper.getLastActiveSystemKey();
        ControllersSystem_v2 activeSystem = controllersSystemsManager.getSystemByKey(activeSystemKey);

        MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() system = " + (activeSystem == null ? "NULL" : activeSystem.getName()));

        if (activeSystem == null) {
            Set<ControllersSystem_v2> allSystems = controllersSystemsManager.getAllSystems();
            if (allSystems.size() > 0)
                activeSystem = allSystems.iterator().next();
        }

        if (activeSystem == null) {
            showStart();
        }else {
            mModel.onEnteredInSystemFromUi(activeSystemKey);

            // One-shot flag: it is cleared after the location dialog is handled, so the next call
            // takes the normal path.
            if (locationForSystemSettings) {
                handleLocationEnableDialogForSystemSettings();
                locationForSystemSettings = false;
                mModel.setUiReady(true);
            } else if (activeSystem.getControllersMac().size() == 0) {
                // An adding screen already on display is not replaced by a fresh one.
                if (!(getCurFragment() instanceof ControllersAddingFragment)) {
                    controllerTypeForScanController = ControllerType.Undefined;
                    showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                }else {
                    mModel.setUiReady(true);
                }
            }else {
                int controllersCount = controllersSystemsManager.getCountOfControllersOfSystem(activeSystemKey);

                if ((controllersCount == 0) && (AppCore.getState() == AppState.ControllersAdding)) {
                    controllerTypeForScanController = ControllerType.Undefined;
                    showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                    // This early return also skips the background restore of the active controller
                    // below.
                    return;
                } else {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() call showPrevControlFragment()");
                    needRecreateControlFragment = true;
                    showPrevControlFragment();
                }
            }

            // Effectively final copy so the lambda can capture it.
            ControllersSystem_v2 finalActiveSystem = activeSystem;
            MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() start DaemonThread");
            (new DaemonThread(() -> {
                ControllersSystem_v2 _curActiveSystem = ControllersManager.getInstance().getActiveSystem();
                if ((_curActiveSystem != null) && (finalActiveSystem.getKey().equals(_curActiveSystem.getKey()))) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() call setActiveControllerInControllersManagerIfNecessary()");
                    setActiveControllerInControllersManagerIfNecessary();
                }
            })).start();
        }
    }

    /**
     * Does nothing without an active system (empty key). It acts only when the stored control
     * fragment type code for the system is 0.
     */
    private void setActiveControllerInControllersManagerIfNecessary() {
        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
        if (activeSystemKey.equals(""))
            return;

        int controlFragmentTypeCode = PreferencesHelper.getLastControlFragmentTypeCode(activeSystemKey);
        if (controlFragmentTypeCode == 0) {
            ControllerIdentifier controllerIdentifier = getIdentifierOfLastActiveControllerOfActiveSystem();
            MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveControllerInControllersManagerIfNecessary() call mModel.setActiveControllerFromUi() controllerIdentifier = " + controllerIdentifier);
            mModel.setActiveControllerFromUi(controllerIdentifier);
        }
    }

    private void showCheckingFragmentForAddControllers(String systemKey, ControllerType controllerType) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity showCheckingFragmentForAddControllers() systemKey = " + systemKey + ", controllerType = " + controllerType);
        showToolbar();
        setFragment(ControllersAddingFragment.newInstance(systemKey, controllerType));
        stopListeningVoiceCommandsIfNecessary();
    }

    private void showStart() {
        initSpinnerSystems();
        initSpinnerVisualGroups();
        setFragment(StartFragment.newInstance());
    }

    /**
     * Posts to the UI thread, so it may be called from DaemonThread workers.
     * commitAllowingStateLoss lets the replace go through after the state is saved. Any exception
     * is only logged, and the current fragment then stays on screen.
     */
    private void setFragment(Fragment f) {
        postOnUiThread(() -> {
            dismissDialogControllerInfoIfNecessary();
            FragmentTransaction fragmentTransaction = thisActivity.getSupportFragmentManager().beginTransaction();

            try {
                fragmentTransaction.replace(fragmentContainerId, f).
                        commitAllowingStateLoss();
            } catch (Exception e) {
                String s = "setFragment() f = " + f + ", Exception = " + e;
                MivoLinLogWriter.getInstance().addLog("cMainActivity  " + s);
            }
        });
    }

    /**
     * The spinner position is used as an index into systemsKeysInSpinner, so the names list and
     * the keys list must come back in the same order. The selection is matched by name: with
     * duplicate names the first match wins, and with no match item 0 is selected.
     */
    public void initSpinnerBySystemsList() {
        String keyLastActiveSystem = PreferencesHelper.getLastActiveSystemKey();
        ControllersSystem_v2 lastActiveSystem = controllersSystemsManager.getSystemByKey(keyLastActiveSystem);
        String active_name = lastActiveSystem == null ? "" : lastActiveSystem.getName();

        ArrayList<String> data = controllersSystemsManager.getAllSystemsName();
        systemsKeysInSpinner = controllersSystemsManager.getAllSystemsKeysAsArrayList();

        ArrayAdapter<String> spinnerAdapterForSystems = new ArrayAdapter<>(this, R.layout.spinner_simple_item, data);
        spinnerAdapterForSystems.setDropDownViewResource(R.layout.spinner_dropdown_item);

        int itemIndex = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(active_name)) {
                itemIndex = i;
                break;
            }
        }

        int finalItemIndex = itemIndex;
        ArrayAdapter<String> finalSpinnerAdapterForSystems = spinnerAdapterForSystems;
        postOnUiThread(() -> {
            spSystems.setAdapter(finalSpinnerAdapterForSystems);
            spSystems.setSelection(finalItemIndex);
        });
    }

    /**
     * Spinner layout: the "all" group at index 0, then the system's groups, then the "add" item
     * last. The keys list has no entry for the "add" item. Example: with 2 groups the adapter
     * holds 4 items and the keys list 3, and index 3 means "add".
     */
    public void setItemsOfSpinnerVisualGroupByActiveSystem() {
        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
        ArrayList<VisualGroup> allVisualGroups = new ArrayList<>();
        allVisualGroups.add(VisualGroup.createGroupAll());
        allVisualGroups.addAll(VisualGroupManager.getInstance().getVisualGroupsOfSystem_ArrayList(activeSystemKey));
        ArrayList<String> data = VisualGroupHelper.getNamesOfGroups(allVisualGroups);
        data.add(getString(R.string.add_visual_group));

        // Locked because this method is also reached from background threads (system creation,
        // system change) while the selection listener reads the list on the UI thread.
        synchronized (KEYS_OF_VISUAL_GROUPS_IN_SPINNER) {
            KEYS_OF_VISUAL_GROUPS_IN_SPINNER.clear();
            KEYS_OF_VISUAL_GROUPS_IN_SPINNER.addAll(VisualGroupHelper.getKeysOfGroups_ArrayList(allVisualGroups));
        }

        ArrayAdapter<String> a =
                new ArrayAdapter<String>(this, R.layout.spinner_simple_item, data);
        a.setDropDownViewResource(R.layout.spinner_dropdown_item);

        String lastVisualGroupKey = PreferencesHelper.getLastVisualGroupKey(activeSystemKey);
        // A stored group key that is no longer present selects index 0, the "all" group.
        int itemIndex = 0;
        synchronized (KEYS_OF_VISUAL_GROUPS_IN_SPINNER) {
            for (int i = 0; i < KEYS_OF_VISUAL_GROUPS_IN_SPINNER.size(); i++) {
                if (KEYS_OF_VISUAL_GROUPS_IN_SPINNER.get(i).equals(lastVisualGroupKey)) {
                    itemIndex = i;
                    break;
                }
            }
        }

        int _itemIndex = itemIndex;
        postOnUiThread(() -> {
            spVisualGroups.setAdapter(a);
            spVisualGroups.setSelection(_itemIndex);
        });
    }

    private void setSpinnerSystemsOnItemSelectedListener() {
        spSystems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
                VibrateHelper.vibrateIfNecessary();

                // The first selection callback is not treated as a user action and leaves the
                // drawer alone. The flag then stays true, so every later selection closes the
                // drawer.
                if (mSystemSelectedByrUser) {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                } else
                    mSystemSelectedByrUser = true;

                // getChildAt(0) may be absent or not a TextView; the exception is caught so that
                // the selection is still handled.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(
                            ContextCompat.getColor(App.getContext(), R.color.text_main_light));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String systemKey = systemsKeysInSpinner.get(itemIndex);
                ControllersSystem_v2 system = controllersSystemsManager.getSystemByKey(systemKey);
                if (system != null) {
                    (new DaemonThread(() -> {
                        waitDrawerClosing();

                        onSystemChanged(system.getKey());
                    })).start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void setSpinnerVisualGroupsOnItemSelectedListener() {
        spVisualGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int groupIndex, long l) {
                VibrateHelper.vibrateIfNecessary();
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(
                            ContextCompat.getColor(App.getContext(), R.color.text_main_light));
                }catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onItemSelected() Exception = " + e);
                }

                String groupKey = "";
                // The last position is the "add group" item and has no key.
                if (groupIndex == adapterView.getCount()-1) {
                    // последний специальный пункт "создать новую группу"
                    createNewVisualGroupOfActiveSystem();
                }else {
                    synchronized (KEYS_OF_VISUAL_GROUPS_IN_SPINNER) {
                        // Guards against the keys list being rebuilt with fewer entries than the
                        // adapter shows.
                        if (groupIndex >= KEYS_OF_VISUAL_GROUPS_IN_SPINNER.size())
                            // индекс вне списка ключей - берём первую группу
                            groupIndex = 0;
                        groupKey = KEYS_OF_VISUAL_GROUPS_IN_SPINNER.get(groupIndex);
                    }

                    onChangedVisualGroup(groupKey);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void onChangedVisualGroup(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity onChangedVisualGroup() groupKey = " +
                groupKey + ", keyOfVisualGroup = " + keyOfVisualGroup);

        Fragment f = getCurFragment();

        // Reselecting the current group does nothing; only a different key changes the state
        // below.
        if (keyOfVisualGroup.equals(groupKey) && (!(f instanceof VisualGroupsListFragment)))
            return;

        if (!keyOfVisualGroup.equals(groupKey)) {
            // The key is stored before the spinner is rebuilt, so the selection event fired by the
            // rebuild sees the same key and returns early.
            keyOfVisualGroup = groupKey;
            setLastVisualGroupOfActiveSystem(groupKey);
            setItemsOfSpinnerVisualGroupByActiveSystem();

            needRecreateControlFragment = true;
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChangedVisualGroup() call showPrevControlFragment()");
            showPrevControlFragment();
        }
    }

    private void createNewVisualGroupOfActiveSystem() {
        String systemKey = controllersSystemsManager.getActiveSystemKey();
        String newGroupKey = VisualGroupManager.getInstance().createVisualGroupAndReturnItsKey(systemKey);
        setLastVisualGroupOfActiveSystem(newGroupKey);
        showVisualGroupParametersFragment(newGroupKey, false);
    }

    /**
     * Runs on a worker thread. The new key is saved and the spinners are refreshed before entering
     * the system, so the lists already contain it.
     */
    private void addNewSystem() {
        (new DaemonThread(() -> {
            String newSystemKey = controllersSystemsManager.createNewDefaultSystemAndReturnKey();
            onSystemCreated(newSystemKey);
            enterInDefaultNewSystem(newSystemKey);
            updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
        })).start();
    }

    private void onSystemCreated(String newSystemKey) {
        PreferencesHelper.setLastActiveSystemKey(newSystemKey);
        initSpinnerBySystemsList();
        setItemsOfSpinnerVisualGroupByActiveSystem();
    }

    /**
     * Rebuilds the work screen when there is no fragment, or when the shown control fragment
     * belongs to another system. Fragment types not listed leave _key empty, so showWork runs for
     * them whenever a system is active. Nothing is rebuilt when no system is active.
     */
    private void onSystemChanged(String systemKey) {
        mModel.onEnteredInSystemFromUi(systemKey);

        setItemsOfSpinnerVisualGroupByActiveSystem();

        Fragment f = getCurFragment();

        if (f == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onSystemChanged() f == NULL, call showWork()");
            showWork();
        }else {
            String _key = "";

            try {
                if (f instanceof IndividualControlTabsFragment)
                    _key = ((IndividualControlTabsFragment) f).getSystemKey();
                else if (f instanceof ControllersListFragment)
                    _key = ((ControllersListFragment) f).getSystemKey();
                else if (f instanceof GroupControlTabsFragment)
                    _key = ((GroupControlTabsFragment) f).getSystemKey();
                else if (f instanceof ControlGroupsListFragment)
                    _key = ((ControlGroupsListFragment) f).getSystemKey();
            }catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity onSystemChanged() Exception = " + e);
            }

            if ((controllersSystemsManager.getActiveSystem() != null) &&
                    ((!controllersSystemsManager.getActiveSystemKey().equals(systemKey) ||
                            _key == null || !_key.equals(systemKey)))) {
                showWork();
            }
        }
    }

    private void startWorkWithControllers() {
        mModel.startWorkWithControllersFromUi(App.getContext());
    }

    /**
     * Order matters: an open drawer is closed first, and then the screen-specific cases are
     * checked before the generic exit logic.
     */
    @Override
    public void onBackPressed() {
        VibrateHelper.vibrateIfNecessary();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment curFragment = getCurFragment();
            // With no fragment there is nothing to return to, so the current task is cancelled and
            // the activity finishes.
            if (curFragment == null) {
                mModel.cancelCurrentTaskFromUi();
                finish();
                return;
            }
            if (curFragment instanceof VisualGroupsListFragment) {
                setItemsOfSpinnerVisualGroupByActiveSystem();
                MivoLinLogWriter.getInstance().addLog("cMainActivity onBackPressed() 1 call showPrevControlFragment()");
                needRecreateControlFragment = true;
                showPrevControlFragment();
                return;
            }
            if (curFragment instanceof VisualGroupParametersFragment) {
                showDialogConfirmExitWithoutSaveVisualGroupParams((VisualGroupParametersFragment) curFragment);
                return;
            }

            // b is used again further down. A control group created but never confirmed is removed
            // before leaving its parameters screen.
            boolean b = curFragment instanceof ControlGroupParametersFragment;
            if (b)
               ControlGroupManager.getInstance().removeUnconfirmedCreatedGroup();

            if (curFragment instanceof ControlGroupsListFragment) {
                String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
                if (ControlGroupManager.getInstance().getAllGroupsKeysOfSystem(activeSystemKey).size() > 0) {
                    String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(activeSystemKey);
                    showGroupControlTabsFragmentOfActiveSystem(lastControlGroupKey);
                }else
                    showControllersListFragment();
                return;
            }
            if (curFragment instanceof GroupControlTabsFragment) {
                showControllersListFragment();
                return;
            }

            // Leaving the adding screen counts as a failed reactivation, and handling continues
            // with the checks below.
            if (curFragment instanceof ControllersAddingFragment)
                ControllerReactivater.getInstance().onFailReactivation();

            // A screen that refuses to close keeps the user on it. Otherwise it runs its pre-close
            // work, and controller settings return either to the list or to the individual control
            // tabs, depending on the flag.
            if (curFragment instanceof CheckBeforeCloseFragment) {
                CheckBeforeCloseFragment f = (CheckBeforeCloseFragment) curFragment;
                boolean res = f.canBeClosed();
                if (res) {
                    f.doWhatNecessaryBeforeClose();

                    if (curFragment instanceof ControllerParametersFragment) {
                        if (showControllersListAfterControllerSettings)
                            showControllersListFragment();
                        else
                            showIndividualControlTabsFragmentForActiveSystem();
                    }else {
                        showIndividualControlTabsFragmentForActiveSystem();
                    }
                    return;
                }else {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onBackPressed() RETURN, CheckBeforeCloseFragment can not be closed");
                    return;
                }
            }

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();
            String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
            // The app is closed only when the fragment is marked as an exit point, no system is
            // active, or the active system has no controllers.
            if ((!FragmentsHelper.isCloseAppFromFragment(curFragment)) && (activeSystem != null) && (activeSystem.getControllersMac().size() > 0)) {
                int groupsCount = ControlGroupHelper.getControlGroupsKeysOfSystem(activeSystemKey,
                        ControlGroupManager.getInstance().getAllGroups()).size();

                if (curFragment instanceof StatisticsFragmentView) {
                    showControllersListFragment();
                }else if (b && (groupsCount > 0)) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onBackPressed() 2 call showPrevControlFragment()");
                    needRecreateControlFragment = true;
                    showPrevControlFragment();
                }else
                    showControllersListFragment();
            }else {
                mModel.cancelCurrentTaskFromUi();
                finish();
            }
        }
    }
}
