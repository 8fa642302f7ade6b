/*
 * Shows one tab per controller of a visual group, each tab paired by position with a
 * ControllingFragment page in a NonSwipingViewPager. onCreateView reads the arguments, builds tabs
 * and pages in the same order, then selects the tab of the controller stored as last active in
 * preferences. Each selection is written back to preferences and reported to the app model. Tab
 * position is the shared key across controllersIdentifiersByTabsNumbers, tabsFragments and the
 * pager adapter. As a controllers UI and parameters listener it recolors tabs on state changes,
 * forwards events to the matching page, updates warning icons when parameters change and drives
 * per-tab firmware progress bars, and stop() ends the pages and drops the view references.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllerUiFlagsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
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

public class IndividualControlTabsFragment extends Fragment implements
        ControllersUI, ControllerParametersListener

{
    /**
     * Prefix for messages passed to addLog; TAG below labels the debug console output instead.
     */
    private static final String TAG_LOG = "cIndividualControlTabsFragment ";
    private static final String TAG = "1m_cIndividualControlTabsFragment";

    /**
     * Key of the group whose controllers become tabs; an empty key or the all-controllers group
     * makes the last active controller be stored system-wide instead of per group.
     */
    private String visualGroupKey;
    /**
     * Both are kept from onCreateView so createControllerTab can inflate tab views; stop() sets
     * them to null.
     */
    private LayoutInflater inflater;
    private ViewGroup parentViewGroup;
    private TabLayout tabLayout;
    private NonSwipingViewPager viewPager;
    /**
     * One ControllingFragment per tab, in tab order, so an index here is also a tab position and a
     * pager position.
     */
    private ArrayList<ControllingFragment> tabsFragments = new ArrayList<>();

    /**
     * Replaced by the argument value in initInnerObjects before any preference read or write uses
     * it.
     */
    private String systemKey = "UNDEFINED0SYSTEM0KEY";
    /**
     * Identifier of the controller whose tab is current; the tab listener, setActiveTab and the
     * single-controller branch of createTabsOfControllers all assign it.
     */
    private ControllerIdentifier identifierOfActiveController;
    /**
     * Tab position to controller; createControllerTab uses the tab count before adding as the key,
     * so keys run 0, 1, 2 in the order tabs were added.
     */
    private Map<Integer, ControllerIdentifier> controllersIdentifiersByTabsNumbers = new HashMap<>();


    /**
     * Passes the inputs through a Bundle so the framework can restore them when it recreates the
     * fragment; initInnerObjects reads them back in onCreateView.
     */
    public static IndividualControlTabsFragment newInstance(String systemKey, ControllerIdentifier activeTabMac, String visualGroupKey) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "newInstance() ");
        Bundle args = createArguments(systemKey, activeTabMac, visualGroupKey);

        IndividualControlTabsFragment fragment = new IndividualControlTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These keys must match the ones the three getters below read; the identifier goes in as a
     * Serializable.
     */
    private static Bundle createArguments(String systemKey, ControllerIdentifier activeTabId, String visualGroupKey) {
        Bundle args = new Bundle();
        args.putString("system_key", systemKey);
        args.putSerializable("controller_id_in_db", activeTabId);
        args.putString("key_of_visual_group", visualGroupKey);
        return args;
    }


    /**
     * Gives an empty key when no arguments were set.
     */
    private String getSystemKeyFromArguments() {
        return (getArguments() == null) ? "" : getArguments().getString("system_key");
    }

    /**
     * Without arguments an undefined identifier comes back, which setActiveTab recognizes through
     * isUndefined.
     */
    private ControllerIdentifier getActiveControllerMacFromArguments() {
        return (getArguments() == null) ? ControllerIdentifierUtils.createUndefined() : (ControllerIdentifier) getArguments().getSerializable("controller_id_in_db");
    }

    private String getVisualGroupKeyFromArguments() {
        Bundle args = getArguments();
        if (args == null) return "";
        return args.getString("key_of_visual_group");
    }

    /**
     * Runs after onCreateView, so the font replacement walks the inflated layout, including the
     * tab custom views added there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onActivityCreated() ");
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) this.getView());
    }

    /**
     * Order matters: the arguments are read first because tab building needs the group and system
     * keys; tabs are built before the adapter because its page count is taken from the tab count;
     * the tab listener is attached before setActiveTab so the first selection reaches
     * onTabSelected.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() start ");
        this.inflater = inflater;
        this.parentViewGroup = container;
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call initInnerObjects()");
        initInnerObjects();

        // Inflated without attaching; the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call createTabsOfControllers()");
        createTabsOfControllers();

        viewPager = (NonSwipingViewPager) view.findViewById(R.id.viewPager);
        // The page count is fixed here from the tabs just built, and pages come from tabsFragments
        // by position.
        androidx.viewpager.widget.PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Removes any existing page listeners, then adds one that moves the tab strip indicator to
        // follow the pager's current page.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setPagingEnabled(false);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    if (tab == null || tab.getCustomView() == null) return;

                    ControllerIdentifier controllerIdentifier = controllersIdentifiersByTabsNumbers.get(tab.getPosition());
                    boolean active = controllerIdentifier != null && ControllersManager.getInstance().isControllerActive(controllerIdentifier);
                    int bgColor = (active) ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight) :
                            ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
                    tab.getCustomView().setBackgroundColor(bgColor);

                    tab.getCustomView().findViewById(R.id.iv_tab_settings).setVisibility(View.GONE);
                    tab.getCustomView().findViewById(R.id.iv_tab_without_scenarios).setClickable(false);
                    tab.getCustomView().findViewById(R.id.iv_tab_without_internet_control).setClickable(false);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabUnselected() Exception = " + e);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                VibrateHelper.vibrateIfNecessary();

                ControllerIdentifier controllerIdentifier = controllersIdentifiersByTabsNumbers.get(tab.getPosition());
                identifierOfActiveController = controllerIdentifier;
                setIdentifierOfLastActiveController(controllerIdentifier);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabSelected() call AppCore.getModel().setActiveControllerFromUi(), controllerIdentifier = " + controllerIdentifier);
                AppCore.getModel().setActiveControllerFromUi(controllerIdentifier);
                AppCore.getModel().onControllerTabSelected(controllerIdentifier);

                // The refresh lets the adapter drop pages whose fragment is no longer in
                // tabsFragments, through getItemPosition.
                androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                viewPager.setCurrentItem(tab.getPosition());
                // Calling select() on the tab that is already selected makes TabLayout report a
                // reselection, so onTabReselected runs and applies the dark background and
                // settings icon that this method does not set.
                tab.select();

                View customView = tab.getCustomView();
                if (customView != null) {
                    customView.findViewById(R.id.iv_tab_without_scenarios).setClickable(true);
                    customView.findViewById(R.id.iv_tab_without_internet_control).setClickable(true);
                }

                try {
                    // tabsFragments is indexed by tab position; an index error or any failure
                    // inside updateChannelsState is logged, not thrown.
                    ControllingFragment fragment = tabsFragments.get(tab.getPosition());
                    fragment.updateChannelsState();
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabSelected() Exception = " + ex);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    if (tab != null && tab.getCustomView() != null) {
                        ControllerIdentifier controllerIdentifier = controllersIdentifiersByTabsNumbers.get(tab.getPosition());
                        boolean active = controllerIdentifier != null && ControllersManager.getInstance().isControllerActive(controllerIdentifier);
                        int bgColor = (active) ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark) :
                                ContextCompat.getColor(AppCore.getContext(), R.color.colorDisableDark);

                        View customView = tab.getCustomView();
                        if (customView != null) {
                            customView.setBackgroundColor(bgColor);
                            customView.findViewById(R.id.iv_tab_settings).setVisibility(View.VISIBLE);
                            customView.findViewById(R.id.iv_tab_without_scenarios).setClickable(true);
                            customView.findViewById(R.id.iv_tab_without_internet_control).setClickable(true);
                            Drawable menuDrawable = getIconOfControllerMenu(identifierOfActiveController);
                            ((ImageView) customView.findViewById(R.id.iv_tab_settings)).setImageDrawable(menuDrawable);
                            // The click reads identifierOfActiveController at click time, not at
                            // the time the listener was set.
                            customView.findViewById(R.id.iv_tab_settings).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onClick() device menu, controllerIdentifier = " + identifierOfActiveController);
                                    AppCore.getModel().onClickControllerMenu(identifierOfActiveController, false);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabReselected() Exception = " + e);
                }

                // When the field disagrees with the tab's mapping, the field and the model's
                // active controller are taken from the tab; unlike onTabSelected this path neither
                // writes preferences nor calls onControllerTabSelected.
                if (tab != null) {
                    ControllerIdentifier controllerIdentifier = controllersIdentifiersByTabsNumbers.get(tab.getPosition());
                    if (controllerIdentifier != null && !controllerIdentifier.equals(identifierOfActiveController)) {
                        identifierOfActiveController = controllerIdentifier;
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTabReselected() call AppCore.getModel().setActiveControllerFromUi(), controllerIdentifier = " + controllerIdentifier);
                        AppCore.getModel().setActiveControllerFromUi(controllerIdentifier);
                    }
                }
            }
        });

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call setActiveTab()");
        // Tabs are added without being selected, so the selection below reaches onTabSelected
        // even when the stored controller resolves to tab 0.
        setActiveTab();

        // The host must be a MainActivity or the cast throws; the callback tells it the tab view
        // is built.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() call onIndividualControlTabsFragmentCreated()");
            mainActivity.onIndividualControlTabsFragmentCreated();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreateView() finish ");
        return view;

    }

    /**
     * Uses the accent menu drawable when the manager reports that a firmware update is possible
     * for the controller, otherwise the white one.
     */
    private Drawable getIconOfControllerMenu(ControllerIdentifier controllerIdentifier) {
        boolean canUpdateFirmware = ControllersManager.getInstance().canUpdateFirmware(controllerIdentifier);
        return (canUpdateFirmware) ? VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.menu_accent, null) :
                VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.menu_white, null);
    }

    /**
     * Looks up the tab of the stored last active controller; -1 when no tab shows it.
     */
    private int getPrevTabNumber() {
        ControllerIdentifier lastActiveIdentifier = getIdentifierOfLastActiveController();
        return getTabNumberByControllerIdentifier(lastActiveIdentifier);
    }

    /**
     * Reads per-group preferences for a named group other than the all-controllers group, and
     * system-wide preferences for an empty key or that group; setIdentifierOfLastActiveController
     * writes by the same rule.
     */
    private ControllerIdentifier getIdentifierOfLastActiveController() {
        return ((!visualGroupKey.equals("") && !VisualGroup.isGroupAll(visualGroupKey))) ?
                PreferencesHelper.getIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey) :
                PreferencesHelper.getIdentifierOfLastActiveController(systemKey);
    }

    /**
     * Scans the map comparing with equals and returns the first matching position found, or -1,
     * which callers treat as not found.
     */
    private int getTabNumberByControllerIdentifier(ControllerIdentifier controllerIdentifier) {
        for (int tabNumber : controllersIdentifiersByTabsNumbers.keySet()) {
            ControllerIdentifier identifierAtTab = controllersIdentifiersByTabsNumbers.get(tabNumber);
            if (identifierAtTab != null && identifierAtTab.equals(controllerIdentifier))
                return tabNumber;
        }

        return -1;
    }

    /**
     * The active identifier taken here is later replaced in setActiveTab by the stored last active
     * one.
     */
    private void initInnerObjects() {
        this.systemKey = getSystemKeyFromArguments();
        this.identifierOfActiveController = getActiveControllerMacFromArguments();
        this.visualGroupKey = getVisualGroupKeyFromArguments();
    }

    private void createTabsOfControllers() {
        // The group's controllers become tabs in list order.
        ArrayList<ControllerIdentifier> visualGroupControllers = VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(visualGroupKey);

        //show message that the group is empty
        if (visualGroupControllers.size() == 0 &&
                !VisualGroup.isGroupAll(visualGroupKey) &&
                !visualGroupKey.equals("")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.notifyUserVisualGroupIsEmpty(visualGroupKey);
            }
        }

        // With exactly one controller, that controller is made current and stored as last active
        // before any tab exists, so setActiveTab later reads it back and selects its tab.
        if (visualGroupControllers.size() == 1) {

            identifierOfActiveController = visualGroupControllers.iterator().next();
            setIdentifierOfLastActiveController(identifierOfActiveController);
            Runnable runnableSetActiveController = new Runnable() {
                @Override
                public void run() {
                    // Runs on a daemon thread, not the UI thread, and reads the field when it runs
                    // rather than when the runnable was created.
                    ControllersManager.getInstance().setActiveController(identifierOfActiveController);
                }
            };
            DaemonThread thread = new DaemonThread(runnableSetActiveController);
            thread.start();
        }

        // Controllers the manager no longer knows are skipped by createControllerTab, so the tab
        // count can be smaller than the list size.
        for (ControllerIdentifier controllerIdentifier : visualGroupControllers) {
            createControllerTab(controllerIdentifier);
        }
    }

    /**
     * Same per-group or system-wide rule as getIdentifierOfLastActiveController.
     */
    private void setIdentifierOfLastActiveController(ControllerIdentifier identifier) {
        if (!visualGroupKey.equals("") && !VisualGroup.isGroupAll(visualGroupKey)) {
            PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(systemKey, visualGroupKey, identifier);
        } else {
            PreferencesHelper.setIdentifierOfLastActiveController(systemKey, identifier);
        }
    }

    /**
     * Adds one tab, its custom view and its ControllingFragment; an unknown identifier adds
     * nothing to the map, the tab strip or tabsFragments.
     */
    private void createControllerTab(ControllerIdentifier controllerIdentifier) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) return;

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());

        // The key is read before addTab, so it equals the new tab's position: with two tabs
        // present the new tab gets key 2.
        controllersIdentifiersByTabsNumbers.put(tabLayout.getTabCount(), controllerIdentifier);
        // The false argument keeps TabLayout from selecting the tab even when it is the first one
        // added.
        tabLayout.addTab(tabLayout.newTab().setText(controller.getAlias()), false);
        // Inflated against the parent for layout parameters but not attached; setCustomView below
        // places it in the tab.
        View tabView = inflater.inflate(R.layout.item_tab, parentViewGroup, false);
        // Label, icon, warning icons and progress bar are set inside one try, so a failure skips
        // the remaining steps of this block but the tab is still finished below.
        try {
            ((TextView) tabView.findViewById(R.id.tv_tab)).setText(controller.getAlias());

            if (controller.getType() != null) {
                Drawable iconControllerDrawable = ControllersHelper.getControllerDrawable(controller);
                ((ImageView) tabView.findViewById(R.id.iv_tab)).setImageDrawable(iconControllerDrawable);
            }

            setVisibilityOfScenariosAndInternetControl(controller, modeParam, tabView);

            initProgressView(controllerIdentifier, tabView);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerTab() Exception = " + ex);
        }
        // The custom view takes its drawable state, such as pressed or selected, from the tab view
        // that holds it.
        tabView.setDuplicateParentStateEnabled(true);

        // The icon gets a click handler but starts non-clickable; onTabSelected and
        // onTabReselected make it clickable on the current tab, and onTabUnselected turns it off
        // again.
        tabView.findViewById(R.id.iv_tab_without_internet_control).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.onClickIconInternetControlDisabled();
                }
            }
        });
        tabView.findViewById(R.id.iv_tab_without_internet_control).setClickable(false);

        tabView.findViewById(R.id.iv_tab_without_scenarios).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.onClickIconScenariosDisabled();
                }
            }
        });
        tabView.findViewById(R.id.iv_tab_without_scenarios).setClickable(false);


        // The new tab is the last one, because addTab appended it.
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getTabCount() - 1);
        if (tab != null)
            tab.setCustomView(tabView);

        // The starting background is the light or disabled color; the dark shades come only on
        // selection or reselection.
        if (tab != null && tab.getCustomView() != null) {
            boolean active = ControllersManager.getInstance().isControllerActive(controllerIdentifier);
            int bgColor = (active) ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight) :
                    ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
            tab.getCustomView().setBackgroundColor(bgColor);
        }

        // Posted so the width check runs after the tab strip has been laid out; one post is queued
        // per tab.
        tabLayout.post(mTabLayout_config);
        // Added last, so its index in tabsFragments equals the tab's position.
        tabsFragments.add(ControllingFragment.newInstance(controllerIdentifier));
    }

    /**
     * Shows each warning icon only when its feature is off and icons are wanted. Example: internet
     * control off, scenarios on and icons wanted gives the internet icon visible and the scenarios
     * icon gone. A null mode parameter counts as both features off.
     */
    private void setVisibilityOfScenariosAndInternetControl(Controller controller, ControllersParameter modeParam, View tabView) {
        if (tabView == null) return;

        boolean internetControlEnable = modeParam != null && ControllersParametersHelper.isEnableInternetControl(modeParam.getValue());
        boolean scenariosEnable = modeParam != null && ControllersParametersHelper.isEnableScenarios(modeParam.getValue());

        // Icons are wanted only when a controller is given and both the system preference and the
        // controller's UI flags allow them.
        boolean needShowIcons = (controller != null &&
                PreferencesHelper.needShowDeviceInformIcons(systemKey, true) &&
                ControllerUiFlagsHelper.isNeedShowDeviceInformIcons(controller.getUiFlags()));

        tabView.findViewById(R.id.iv_tab_without_internet_control).setVisibility((!internetControlEnable && needShowIcons) ? View.VISIBLE : View.GONE);
        tabView.findViewById(R.id.iv_tab_without_scenarios).setVisibility((scenariosEnable || !needShowIcons) ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the progress state for a tab created while the controller is already updating,
     * replaying the add, start and packet steps in the order the live callbacks use; otherwise the
     * bar is hidden.
     */
    private void initProgressView(ControllerIdentifier controllerIdentifier, View tabView) {
        try {
            ProgressBar progressBar = tabView.findViewById(R.id.controller_tab_progress);
            View iconView = tabView.findViewById(R.id.iv_tab);

            boolean updateFirmware = ControllersManager.getInstance().isFirmwareUpdating_Multyply(controllerIdentifier);
            if (!updateFirmware) {
                progressBar.setVisibility(View.GONE);
            } else {
                onAddControllerForUpdateFirmware_Multiply(progressBar, iconView);
                onStartUpdateFirmware_Multiply(progressBar);
                int currentPacket = ControllersManager.getInstance().getPacketNumberFirmwareUpdating_Multiply(controllerIdentifier);
                int allPacketsCount = ControllersManager.getInstance().getPacketsCountFirmwareUpdating_Multiply(controllerIdentifier);
                onSentFirmwarePacket_Multiply(progressBar, currentPacket, allPacketsCount);
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initProgressView() Exception = " + ex);
        }
    }


    /**
     * Compares the strip width with the display width in pixels: a 900 px strip on a 1080 px
     * screen becomes fixed and full width, while a 1500 px strip stays scrollable.
     */
    Runnable mTabLayout_config = new Runnable() {
        @Override
        public void run() {
            try {
                if (tabLayout.getWidth() < AppCore.getContext().getResources().getDisplayMetrics().widthPixels) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabLayout.setLayoutParams(params);
                } else {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createControllerTab() Exception = " + ex);
            }
        }
    };


    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
        setTabBgColorByControllerState(controller, state);

        if (!ControllersManager.getInstance().getActiveControllerMac().equals(controller.getMAC())) {
            return;
        }

        ControllingFragment fragment = getFragmentByControllerMac(controller.getIdentifier());
        if (fragment == null) return;

        fragment.onControllerStateChanged(controller, state);
    }

    /**
     * Four colors: enabled states use the primary colors and the Disable state the disabled ones,
     * with the dark shade of each marking the current controller's tab. Example: Disable on the
     * current tab gives colorDisableDark.
     */
    private void setTabBgColorByControllerState(Controller controller, NetworkDevice.State state) {
        if (controller == null) return;

        TabLayout.Tab tab = getTabByControllerIdentifier(controller.getIdentifier());
        if (tab == null) return;

        if (tab.getCustomView() != null) {
            final boolean bgLight = (state != NetworkDevice.State.Disable);
            boolean statusBarLight = controller.getIdentifier().equals(identifierOfActiveController);
            int bgColor = (bgLight) ? ((statusBarLight) ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark) :
                    ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight)) :
                    ((statusBarLight) ? ContextCompat.getColor(AppCore.getContext(), R.color.colorDisableDark) :
                            ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));
            tab.getCustomView().setBackgroundColor(bgColor);
        }
    }

    /**
     * Forwards the user's parameter change to the page of that controller; nothing happens when no
     * page shows it.
     */
    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier identifier, Map<Integer, Integer> changingParams) {
        ControllingFragment fragment = getFragmentByControllerMac(identifier);
        if (fragment == null) return;

        fragment.onTryChangeControllerParametersByUser(identifier, changingParams);
    }

    @Override
    public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier identifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowedChannelsValues) {
        //nothing
    }

    @Override
    public void onTryChangeIpDataByUser(ControllerIdentifier identifier, IpData ipData) {
    }

    /**
     * Forwards the firmware change to the page of that controller, if any.
     */
    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier identifier, int firmware) {
        ControllingFragment fragment = getFragmentByControllerMac(identifier);
        if (fragment == null) return;

        fragment.onControllerFirmwareChanged(identifier, firmware);
    }

    @Override
    public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String newControllerAlias) {
        //nothing
    }

    @Override
    public void onControllersScanned(LinkedHashSet<Controller> scannedControllers) {
        //nothing
    }

    @Override
    public void onUiParametersChanged(Controller controller, Map<Integer, String> uiParamsAndValuesStr) {
        //nothing
    }

    /**
     * Finds the page by its controller identifier using equals, skipping null entries; null when
     * none matches or the scan fails.
     */
    private ControllingFragment getFragmentByControllerMac(ControllerIdentifier controllerIdentifier) {
        try {
            for (ControllingFragment fragment : tabsFragments) {
                ControllerIdentifier fragmentControllerId = (fragment == null) ? null : fragment.getControllerIdentifier();
                if (fragmentControllerId != null && fragmentControllerId.equals(controllerIdentifier)) {
                    return fragment;
                }
            }
            return null;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getFragmentByControllerMac() Exception = " + ex);
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Runnable runnableSetState = new Runnable() {
            @Override
            public void run() {
                AppCore.setState(AppState.IndividualControlling);
            }
        };
        DaemonThread thread = new DaemonThread(runnableSetState);
        thread.start();

        PreferencesHelper.setLastControlFragmentTypeCode(systemKey, 0);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.onTabFragmentResume();
        }
    }

    public String getSystemKey() {
        return systemKey;
    }

    /**
     * Reselects the tab of the stored last active controller.
     */
    public void updateTab() {
        setActiveTab();
    }

    /**
     * Stores the identifier as last active, then setActiveTab reads it back and selects its tab.
     */
    public void setActiveController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveController() controllerIdentifier = " + controllerIdentifier + ",identifierOfActiveController = " + identifierOfActiveController);
        if (identifierOfActiveController == controllerIdentifier) return;

        setIdentifierOfLastActiveController(controllerIdentifier);
        setActiveTab();
    }

    /**
     * Trace: a stored controller on tab 2 selects tab 2. A miss falls to getPrevTabNumber, which
     * reads the same stored identifier, so it gives -1 again and the clamp below picks tab 0.
     */
    private void setActiveTab() {
        identifierOfActiveController = getIdentifierOfLastActiveController();
        int tabNumberToSet;
        if (identifierOfActiveController.isUndefined()) {
            tabNumberToSet = getPrevTabNumber();
        } else {
            tabNumberToSet = getTabNumberByControllerIdentifier(identifierOfActiveController);
            if (tabNumberToSet == -1) {
                tabNumberToSet = getPrevTabNumber();
            }
        }
        // When no tabs exist getTabAt returns null and no tab is selected.
        if (tabNumberToSet < 0) tabNumberToSet = 0;

        try {
            TabLayout.Tab tab = tabLayout.getTabAt(tabNumberToSet);
            if (tab != null) {
                tab.select();
                tabLayout.setScrollPosition(tabNumberToSet, 0, true);
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveTab() Exception = " + ex);
        }

        try {
            // Moves the pager without animation and refreshes the adapter; a failure here returns
            // before the delayed reselection below is scheduled.
            viewPager.setCurrentItem(tabNumberToSet, false);
            androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            if (viewPager == null) MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveTab() viewPager = NULL");
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setActiveTab() viewPager Exception = " + ex);
            return;
        }

        final int tabNumberToSetF = tabNumberToSet;
        // Selects the same tab again 100 ms later on this thread's looper, after the tab mode
        // runnables posted by createControllerTab may have changed the strip, and sets its scroll
        // position once more.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tabLayout == null) return;

                    TabLayout.Tab tab = tabLayout.getTabAt(tabNumberToSetF);
                    if (tab != null) {
                        tab.select();
                        tabLayout.setScrollPosition(tabNumberToSetF, 0, true);
                    }
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "Handler().postDelayed() Exception = " + ex);
                }
            }
        }, 100);
    }

    public ControllerIdentifier getIdentifierOfActiveController() {
        return identifierOfActiveController;
    }

    /**
     * Applies each controller's new parameter values to that controller's tab icons.
     */
    public void onParamsValuesChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsValuesByControllers) {
        for (ControllerIdentifier controllerIdentifier : paramsValuesByControllers.keySet()) {
            ArrayList<ControllersParameter> params = paramsValuesByControllers.get(controllerIdentifier);
            onParamsValuesChangedOfController(controllerIdentifier, params);
        }
    }

    private void onParamsValuesChangedOfController(ControllerIdentifier controllerIdentifier, ArrayList<ControllersParameter> params) {
        // A null list is skipped, and a controller without a tab returns at the bounds check
        // below.
        if (params == null) return;
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(params);

        try {
            int tabNumber = getTabNumberByControllerIdentifier(controllerIdentifier);
            if (tabNumber < 0 || tabNumber >= tabLayout.getTabCount())
                return;

            TabLayout.Tab tab = tabLayout.getTabAt(tabNumber);
            if (tab == null) return;

            View customView = tab.getCustomView();
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            setVisibilityOfScenariosAndInternetControl(controller, modeParam, customView);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsValuesChangedOfController() Exception = " + ex);
        }
    }

    /**
     * Serves tabsFragments by position with the page count fixed at construction;
     * FragmentPagerAdapter keeps the created fragments in the child FragmentManager.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        int mNumbOfTabs;

        PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumbOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabsFragments.get(position);
        }

        @Override
        public int getCount() {
            return mNumbOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {

            ControllingFragment fragment = (ControllingFragment) object;

            try {
                return tabsFragments.contains(fragment) ? super.getItemPosition(object) : POSITION_NONE;
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getItemPosition() Exception = " + ex);
            }

            return POSITION_NONE;
        }
    }

    /**
     * Repoints the first tab mapped to prevIdentifier to newIdentifier and stops there; the
     * current identifier is swapped too when it is the same object as prevIdentifier.
     */
    public void updateControllerIdentifierAtTab(ControllerIdentifier prevIdentifier, ControllerIdentifier newIdentifier) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateControllerIdentifierAtTab() prevIdentifier = " + prevIdentifier + ", newIdentifier = " + newIdentifier);
        if (this.identifierOfActiveController == prevIdentifier) {
            this.identifierOfActiveController = newIdentifier;
        }

        for (Integer tabNumber : this.controllersIdentifiersByTabsNumbers.keySet()) {
            if (tabNumber == null) continue;

            ControllerIdentifier identifierAtCurrentTab = this.controllersIdentifiersByTabsNumbers.get(tabNumber);
            if (identifierAtCurrentTab == null) continue;

            if (identifierAtCurrentTab.equals(prevIdentifier)) {
                this.controllersIdentifiersByTabsNumbers.put(tabNumber, newIdentifier);
                return;
            }
        }
    }

    /**
     * These public callbacks post their view work to the UI thread through the activity and are
     * dropped when the fragment has no activity.
     */
    public void onAddControllerForUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProgressBar progressBar = getProgressBar(controllerIdentifier);
                        View iconView = getIconView(controllerIdentifier);

                        onAddControllerForUpdateFirmware_Multiply(progressBar, iconView);
                    } catch (Exception ex) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAddControllerForUpdateFirmware_Multiply() Exception = " + ex);
                    }
                }
            });
        }
    }

    public void onStartUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        // Posts the enabling of the controller's progress bar to the UI thread.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProgressBar progressBar = getProgressBar(controllerIdentifier);
                        onStartUpdateFirmware_Multiply(progressBar);
                    } catch (Exception ex) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartUpdateFirmware_Multiply() Exception = " + ex);
                    }
                }
            });
        }
    }

    public void onSentFirmwarePacket_Multiply(final ControllerIdentifier controllerIdentifier, final int packetNumber, final int packetsCount) {
        // Posts the progress update for one sent packet to the UI thread.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProgressBar progressBar = getProgressBar(controllerIdentifier);
                        onSentFirmwarePacket_Multiply(progressBar, packetNumber, packetsCount);
                    } catch (Exception ex) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSentFirmwarePacket_Multiply() Exception = " + ex);
                    }
                }
            });
        }
    }

    public void onSuccessUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier) {
        // Posts hiding the bar and showing the controller icon again to the UI thread.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onStopUpdateFirmware(controllerIdentifier);
                    } catch (Exception ex) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSuccessUpdateFirmware_Multiply() Exception = " + ex);
                    }
                }
            });
        }
    }

    public void onFailedUpdateFirmware_Multiply(final ControllerIdentifier controllerIdentifier, final String error) {
        // Shows an error toast with the controller alias and the error text when the manager still
        // knows the controller, then restores the icon in either case.
        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                        if (controller != null) {
                            String errMess = AppCore.getContext().getString(R.string.firmware_updating_failed, controller.getAlias(), error);
                            ToastUtils.showErrToast(AppCore.getContext(), errMess);
                        }

                        onStopUpdateFirmware(controllerIdentifier);
                    } catch (Exception ex) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailedUpdateFirmware_Multiply() Exception = " + ex);
                    }
                }
            });
        }
    }

    /**
     * First step of an update: the bar is set to 0 of 100, shown but disabled, and the controller
     * icon is hidden in its place.
     */
    public void onAddControllerForUpdateFirmware_Multiply(ProgressBar progressBar, View iconView) {
        try {
            if (progressBar != null) {
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setEnabled(false);
            }

            if (iconView != null) {
                iconView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onAddControllerForUpdateFirmware_Multiply() Exception = " + ex);
        }
    }

    /**
     * Second step: the bar is enabled once sending starts.
     */
    public void onStartUpdateFirmware_Multiply(ProgressBar progressBar) {
        if (progressBar == null) return;

        try {
            progressBar.setEnabled(true);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartUpdateFirmware_Multiply() Exception = " + ex);
        }
    }

    /**
     * Progress counts the packet as sent, so packet 4 of 10 gives (4 + 1) * 100 / 10 = 50 and the
     * last packet, 9, gives 100.
     */
    public void onSentFirmwarePacket_Multiply(ProgressBar progressBar, int packetNumber, int packetsCount) {
        if (progressBar == null) return;

        try {
            // Returns before the division so a zero packet count leaves the bar unchanged.
            if (packetsCount == 0) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSentFirmwarePacket_Multiply() RETURN, packetsCount == 0");
                return;
            }
            int progress = (packetNumber + 1) * 100 / packetsCount;
            progressBar.setProgress(progress);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSentFirmwarePacket_Multiply() Exception = " + ex);
        }
    }

    /**
     * Success ends the update the same way a failure does.
     */
    public void onSuccessUpdateFirmware_Multiply(ProgressBar progressBar, View iconView) {
        onStopUpdateFirmware(progressBar, iconView);
    }

    /**
     * Finds the tab's views by identifier; a missing tab gives nulls that the overload below
     * ignores.
     */
    private void onStopUpdateFirmware(ControllerIdentifier controllerIdentifier) {
        ProgressBar progressBar = getProgressBar(controllerIdentifier);
        View iconView = getIconView(controllerIdentifier);

        onStopUpdateFirmware(progressBar, iconView);
    }

    /**
     * Last step: hides the bar and shows the controller icon again; either view may be null.
     */
    private void onStopUpdateFirmware(ProgressBar progressBar, View iconView) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopUpdateFirmware() Exception = " + ex);
        }
    }

    /**
     * Returns null when no tab shows the controller or the tab has no custom view.
     */
    private ProgressBar getProgressBar(ControllerIdentifier controllerIdentifier) {
        TabLayout.Tab tab = getTabByControllerIdentifier(controllerIdentifier);
        if (tab == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getProgressBar() RETURN, tab == NULL");
            return null;
        }

        try {
            View tabView = tab.getCustomView();
            if (tabView == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getProgressBar() RETURN, tabView == NULL");
                return null;
            }
            ProgressBar progressBar = (ProgressBar) tabView.findViewById(R.id.controller_tab_progress);
            return progressBar;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getProgressBar() Exception = " + ex);
            return null;
        }
    }

    /**
     * Same lookup as getProgressBar but returns the controller icon view.
     */
    private View getIconView(ControllerIdentifier controllerIdentifier) {
        TabLayout.Tab tab = getTabByControllerIdentifier(controllerIdentifier);
        if (tab == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconView() RETURN, tab == NULL");
            return null;
        }

        try {
            View tabView = tab.getCustomView();
            if (tabView == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconView() RETURN, tabView == NULL");
                return null;
            }
            return tabView.findViewById(R.id.iv_tab);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getIconView() Exception = " + ex);
            return null;
        }
    }

    /**
     * Converts the identifier to a position and returns null for -1 or any position outside the
     * tab strip.
     */
    private TabLayout.Tab getTabByControllerIdentifier(ControllerIdentifier controllerIdentifier) {
        try {
            int tabNumber = getTabNumberByControllerIdentifier(controllerIdentifier);
            if (tabNumber >= 0 && tabNumber < tabLayout.getTabCount()) {
                return tabLayout.getTabAt(tabNumber);
            }

            return null;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTabByControllerIdentifier() Exception = " + ex);
        }

        return null;
    }

    /**
     * Stops each page; the finally block drops tabsFragments and the view references even when a
     * stop throws.
     */
    public void stop() {
        try {
            for (ControllingFragment controllingFragment : tabsFragments) {
                controllingFragment.stop();
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() Exception = " + ex);
        } finally {
            tabsFragments = null;
            parentViewGroup = null;
            inflater = null;
        }
    }
}
