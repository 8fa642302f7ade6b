/*
 * Shows one tab per control group of a controllers system, each backed by a
 * GroupControllingFragment in a ViewPager, and keeps the active group in step with the last-group
 * key stored in preferences. onCreateView reads the system and group keys from the arguments,
 * builds the tabs and their fragments in matching order, then wires the pager. Every posted layout
 * pass calls setActiveTab, which reads the active key back from preferences, so any code that
 * changes the group writes preferences first. Controller-state and group-task callbacks go only to
 * the fragment of the active group.
 */
package com.mivolin.imcontrollers.gui.fragments.group_control;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.GroupControllingTaskListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.NonSwipingViewPager;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class GroupControlTabsFragment  extends Fragment implements ControllersUI,
        ControllerParametersListener, GroupControllingTaskListener {

    private final static String TAG = "1m_cGroupControlTabsFragment";
    /**
     * Prefix for the messages this class writes to MivoLinLogWriter.
     */
    private final static String TAG_LOG = "cGroupControlTabsFragment ";

    private NonSwipingViewPager viewPager;
    private LayoutInflater inflater;
    private ViewGroup parentViewGroup;
    /**
     * Index in this list equals the tab position and the key in groupsKeysByTabsNumbers, because
     * createControllerTab adds to all three in the same order.
     */
    private ArrayList<GroupControllingFragment> tabsFragments = new ArrayList<>();
    /**
     * Replaced from the arguments in onCreateView before any tab is built.
     */
    private String systemKey = "UNDEFINED0SYSTEM0KEY";
    private TabLayout tabLayout;
    /**
     * Filled with the tab count read just before each addTab, so a key is always the position of
     * the tab it labels.
     */
    private Map<Integer, String> groupsKeysByTabsNumbers = new HashMap<>();
    /**
     * Starts as the argument key, may fall back to the first group of the system, and is later
     * overwritten from preferences by setActiveTab or by tab selection.
     */
    private String keyOfActiveGroup;

    /**
     * Arguments are stored on the fragment and read only in onCreateView, so they survive fragment
     * recreation.
     */
    public static GroupControlTabsFragment newInstance(String systemKey, String controlGroupKey) {

        Bundle args = createArguments(systemKey, controlGroupKey);

        GroupControlTabsFragment fragment = new GroupControlTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle createArguments(String systemKey, String controlGroupKey) {
        Bundle args = new Bundle();
        args.putString("system_key", systemKey);
        args.putString("control_group_id", controlGroupKey);

        return args;
    }

    /**
     * Gives an empty string only when there is no arguments bundle at all.
     */
    private String getSystemKeyFromArguments() {
        Bundle args = getArguments();
        return args == null ? "" : args.getString("system_key");
    }

    private String getKeyOfActiveControlGroupFromArguments() {

        Bundle args = getArguments();
        return args == null ? "" : args.getString("control_group_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept so createControllerTab can inflate each tab's custom view against the same
        // container.
        this.inflater = inflater;
        this.parentViewGroup = container;

        initInnerObjects();

        // Marks the active controller as undefined while this screen is built.
        ControllersManager.getInstance().setActiveController(ControllerIdentifierUtils.createUndefined());

        View rootView = inflater.inflate(R.layout.fragment_tabs_group_control, container, false);
        tabLayout = rootView.findViewById(R.id.tabLayout_group_control);

        // Tabs must exist before the adapter is made, since the page count is fixed from the tab
        // count at construction.
        createTabsOfAllGroups();

        viewPager = rootView.findViewById(R.id.viewPager_group_control);
        PagerAdapter adapter = new PagerAdapter
                (getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setPagingEnabled(false);
        // Tab selection, not swiping, drives page changes; the listeners recolour tab views and
        // re-initialise the chosen fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // Reselecting repaints the tab dark and re-runs view setup and listener
                // registration of the active fragment.
                try {
                    if (tab != null && tab.getCustomView() != null) {
                        tab.getCustomView().setBackgroundColor
                                (ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark));
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabReselected() Exception = " + e);
                }

                GroupControllingFragment selectedFragment = getActiveFragment();
                if (selectedFragment != null) {
                    PreferencesHelper.setLastControlGroupKey(systemKey, keyOfActiveGroup);
                    selectedFragment.initControlAndChannelsViews();
                    selectedFragment.setChannelsListenersInControllersManager();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                try {
                    if (tab != null && tab.getCustomView() != null) {
                        tab.getCustomView().setBackgroundColor
                                (ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight));
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabUnselected() Exception = " + e);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                VibrateHelper.vibrateIfNecessary();
                // Position maps straight to a group key because the map mirrors tab order; e.g.
                // tapping the third tab gives the key stored under 2.
                keyOfActiveGroup = groupsKeysByTabsNumbers.get(tab.getPosition());
                PreferencesHelper.setLastControlGroupKey(systemKey, keyOfActiveGroup);

                final GroupControllingFragment selectedFragment = getActiveFragment();
                if (selectedFragment != null) {

                    PreferencesHelper.setLastControlGroupKey(systemKey, keyOfActiveGroup);
                    selectedFragment.initControlAndChannelsViews();
                    selectedFragment.setChannelsListenersInControllersManager();
                }

                // notifyDataSetChanged makes the pager re-ask getItemPosition before switching to
                // the tab's page.
                viewPager.getAdapter().notifyDataSetChanged();
                viewPager.setCurrentItem(tab.getPosition());
                // Selecting the already selected tab makes TabLayout report a reselection, so
                // onTabReselected above also runs for this tab.
                tab.select();
            }
        });

        // Stops the activity's dialog once the view is built, only when attached to a
        // MainActivity.
        MainActivity mainActivity = (MainActivity)getActivity();
        if (mainActivity != null) {
            mainActivity.stopDialog();
        }
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) rootView);

        return rootView;
    }

    /**
     * Linear search of the position map; with {0:"a", 1:"b"} the key "b" gives 1, and an unknown
     * key gives -1.
     */
    private int getTabNumberByGroupKey(String groupKey) {

        for (int tabNumber : groupsKeysByTabsNumbers.keySet()) {
            if (groupsKeysByTabsNumbers.get(tabNumber).equals(groupKey))
                return tabNumber;
        }

        return -1;
    }

    private void initInnerObjects() {

        systemKey = getSystemKeyFromArguments();
        keyOfActiveGroup = getKeyOfActiveControlGroupFromArguments();
    }

    /**
     * Both collections are cleared first so that a recreated view does not append tabs to the old
     * ones.
     */
    private void createTabsOfAllGroups() {

        tabsFragments.clear();
        groupsKeysByTabsNumbers.clear();

        // With no such system a toast is shown and no tabs are made, leaving the pager with zero
        // pages.
        if (ControllersSystemsManager.getInstance().getSystemByKey(systemKey) == null) {
            String errMsg = AppCore.getContext().getString(R.string.controllers_system_absent);
            ToastUtils.showErrToast(AppCore.getContext(), errMsg);
            return;
        }

        boolean isActiveGroupFound = false;

        for (String controlGroupKey : ControlGroupHelper.getControlGroupsKeysOfSystem
                (systemKey, ControlGroupManager.getInstance().getAllGroups())) {

            if (controlGroupKey.equals(keyOfActiveGroup)) {
                isActiveGroupFound = true;
            }

            createControllerTab(controlGroupKey);
        }

        // If the requested key is not among the system's groups, the first group key is used, if
        // the system has any group. The chosen key may belong to a group that got no tab.
        if (!isActiveGroupFound) {

            for (String firstGroupKey : ControlGroupHelper.getControlGroupsKeysOfSystem
                    (systemKey, ControlGroupManager.getInstance().getAllGroups())) {
                keyOfActiveGroup = firstGroupKey;
                break;
            }
        }

        // The posted setActiveTab reads the active group back from preferences.
        PreferencesHelper.setLastControlGroupKey(systemKey, keyOfActiveGroup);
    }

    /**
     * Builds one tab, its fragment and its position entry together; a key with no group gets none
     * of them, which keeps the three aligned.
     */
    private void createControllerTab(String controlGroupKey) {

        final ControlGroup_v2 group =
                ControlGroupManager.getInstance().getGroupByKey(systemKey, controlGroupKey);

        if (group == null)
            return;

        GroupControllingFragment fragment =
                GroupControllingFragment.newInstance(systemKey, controlGroupKey);
        tabsFragments.add(fragment);

        // The tab count read before addTab is the index the new tab will get, e.g. 0 for the first
        // group.
        groupsKeysByTabsNumbers.put(tabLayout.getTabCount(), controlGroupKey);

        tabLayout.addTab(tabLayout.newTab().setText(group.getName()));

        // The custom view repeats the group name and hides the icon, progress and settings views
        // of the shared tab layout.
        View tabView = inflater.inflate(R.layout.item_tab, parentViewGroup, false);

        try {
            TextView tabNameTextView = tabView.findViewById(R.id.tv_tab);
            tabNameTextView.setText(group.getName());
            tabView.findViewById(R.id.iv_tab).setVisibility(View.GONE);
            tabView.findViewById(R.id.controller_tab_progress).setVisibility(View.GONE);
            tabView.findViewById(R.id.iv_tab_settings).setVisibility(View.GONE);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerTab() Exception = " + e);
        }
        // The custom view takes its pressed and selected state from the tab, so state-based
        // drawables follow selection.
        tabView.setDuplicateParentStateEnabled(true);

        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
        if (tab != null) {
            tab.setCustomView(tabView);
        }

        // Posted once per tab, so the sizing and setActiveTab run after layout, once for each tab
        // created.
        tabLayout.post(mTabLayout_config);

    }

    /**
     * Serves the prebuilt fragments from tabsFragments instead of creating new ones in getItem.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fixed at construction; tabs added later are not counted.
         */
        int mNumbOfTabs;

        PagerAdapter(FragmentManager fm, int NumbOfTabs) {
            super(fm);
            this.mNumbOfTabs = NumbOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabsFragments.get(position);
        }

        @Override
        public int getCount() {
            return mNumbOfTabs;
        }

        /**
         * Fragments still in tabsFragments keep their position; any other fragment gets
         * POSITION_NONE so the pager removes it on notifyDataSetChanged.
         */
        @Override
        public int getItemPosition(Object object) {

            GroupControllingFragment fragment = (GroupControllingFragment) object;

            if (tabsFragments.contains(fragment)) {
                return super.getItemPosition(object);
            }

            return POSITION_NONE;
        }
    }

    /**
     * Chooses the tab mode from the measured tab strip width and then restores the active tab.
     */
    Runnable mTabLayout_config = new Runnable() {

        @Override
        public void run() {

            // A detached fragment makes getActivity() null; the resulting exception is caught and
            // logged.
            try {

                // Tabs narrower than the screen are stretched to fill it, otherwise they scroll
                if (tabLayout.getWidth() < getActivity().getResources().getDisplayMetrics().widthPixels) {

                    tabLayout.setTabMode(TabLayout.MODE_FIXED);

                    ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    tabLayout.setLayoutParams(params);
                } else {

                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }

                setActiveTab();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "mTabLayout_config() Exception = " + e);
            }
        }
    };

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> controllers) {
    }

    @Override
    public void onControllerAliasChanged(ControllerIdentifier identifier, String newAlias) {
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier identifier, int newFirmware) {
    }

    /**
     * Only the active group's fragment gets the state change; fragments of other tabs are not
     * notified.
     */
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State
            newState) {

        GroupControllingFragment fragment = getActiveFragment();

        if (fragment == null) {
            return;
        }

        fragment.onControllerStateChanged(controller, newState);
    }

    @Override
    public void onUiParametersChanged
            (Controller controller, Map<Integer, String> changedParameters) {
    }

    @Override
    public void onTryChangeControllerParametersByUser
            (ControllerIdentifier controllerIdentifier, Map<Integer, Integer> newParameters) {
    }

    @Override
    public void onTryChangeIpDataByUser
            (ControllerIdentifier controllerIdentifier, IpData newIpData) {
    }

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier identifier,
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> newAllowableValues) {
    }

    /**
     * Forwarded to the active fragment only, and dropped when none matches the active key.
     */
    @Override
    public void onGroupControllingTaskCompleted() {
        GroupControllingFragment fragment = getActiveFragment();
        if (fragment != null) {
            fragment.onGroupControllingTaskCompleted();
        }
    }

    /**
     * An empty key selects the first fragment; otherwise the fragment whose group key equals the
     * active key, or null when none matches, as with no tabs or a fallback key whose group got no
     * tab.
     */
    private GroupControllingFragment getActiveFragment() {

        if (keyOfActiveGroup.equals("") && tabsFragments.size() > 0) {
            return tabsFragments.iterator().next();
        }

        for (GroupControllingFragment fragment : tabsFragments) {
            if (fragment.getGroupKey().equals(keyOfActiveGroup)) {
                return fragment;
            }
        }

        return null;
    }

    /**
     * Each resume marks the app as group controlling and records code 1 as the last control
     * fragment type of this system.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppCore.setState(AppState.GroupControlling);
        PreferencesHelper.setLastControlFragmentTypeCode(systemKey, 1);
    }

    public String getSystemKey() {

        return systemKey;
    }

    /**
     * Re-applies the active tab from the key stored in preferences.
     */
    public void updateTab() {
        setActiveTab();
    }

    /**
     * Preferences are the source of the active key here, so callers store a new key before calling
     * this.
     */
    private void setActiveTab() {
        keyOfActiveGroup = PreferencesHelper.getLastControlGroupKey(systemKey);
        int activeTabNumber = getTabNumberByGroupKey(keyOfActiveGroup);

        // An unknown key falls back to the first tab; e.g. a stored key of a deleted group gives
        // -1, then 0.
        if (activeTabNumber < 0)
            activeTabNumber = 0;

        viewPager.setCurrentItem(activeTabNumber);

        try {
            // Selecting a tab that is not yet selected fires onTabSelected, which resets
            // keyOfActiveGroup to that tab's key and stores it again.
            TabLayout.Tab tab = tabLayout.getTabAt(activeTabNumber);
            if (tab != null)
                tab.select();
            final GroupControllingFragment selectedFragment = getActiveFragment();
            if (selectedFragment != null) {
                selectedFragment.setChannelsListenersInControllersManager();
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveTab() Exception = " + e);
        }

        // The page is set once more after the tab selection and before the data refresh, so the
        // pager ends on the chosen page.
        viewPager.setCurrentItem(activeTabNumber, true);
        viewPager.getAdapter().notifyDataSetChanged();

        final int tabIndex = activeTabNumber;

        // A second selection is posted 100 ms later on the current thread's Looper, repeating the
        // selection after the pager has settled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (tabLayout != null) {

                        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);

                        if (tab != null)
                            tab.select();
                    }

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "Handler().postDelayed() Exception = " + e);
                }
            }
        }, 100);
    }

    /**
     * Returns at once when the key is already active; otherwise the key is written to preferences
     * before setActiveTab, which reads it back.
     */
    public void setActiveGroup(String groupKey) {
        if (keyOfActiveGroup.equals(groupKey)) {
            return;
        }

        PreferencesHelper.setLastControlGroupKey(systemKey, groupKey);

        setActiveTab();

    }
}
