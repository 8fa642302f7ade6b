/*
 * Lets the user pick a nearby controller and either add it to a system or reactivate an existing
 * one, depending on the hardware version passed in its arguments. newInstance stores the system
 * key and hardware version in a Bundle. onCreateView reads them back and checks whether the phone
 * is connecting to, or connected to, a Wi-Fi network whose SSID belongs to a not-activated
 * controller; if so, that controller is shown straight away on the action button. Scan results
 * arrive through onControllersScanned, which rebuilds the list and chooses which of the action
 * button, the hint, the list or the empty message to show. The checked identifier set, filled by
 * auto-selection or by a tap on a list item, is what the action button or the item tap hands to
 * the add or reactivate path.
 */
package com.mivolin.imcontrollers.gui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.viewitems.controller_items.ControllerItemView;
import com.mivolin.imcontrollers.gui.viewitems.controller_items.ControllerItemViewListener;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Acts as the ControllersUI that receives scan results, as the listener for taps on each
 * ControllerItemView, and as a CheckingListener.
 */
public class ControllersAddingFragment extends Fragment
                                  implements ControllersUI,
                                             ControllerItemViewListener,
                                             CheckingListener
{

    private final static String TAG = "1m_ControllersAddingFragment";
    /**
     * Prefix put before every log line this fragment writes, so the entries can be traced back to
     * it.
     */
    private final static String TAG_LOG = "ControllersAddingFragment ";

    /**
     * Hardware version read from the arguments. When ControllersHelper reports it as undefined,
     * the fragment scans for and adds a new controller; otherwise it scans and reactivates through
     * ControllerReactivater.
     */
    private int mHardware;
    /**
     * Key of the system that a new controller is added to; it is passed to
     * ControllersSystemsManager.tryAddControllerToSystem.
     */
    private String mSystemKey;

    /**
     * Holds one ControllerItemView per listed controller. It is emptied by clearContainer before
     * each rebuild and on stop.
     */
    private LinearLayout container;

    /**
     * Action button whose title, type and MAC texts and whose clickability switch between the
     * single-controller add state and the connecting state.
     */
    private LinearLayout mButAction;
    /**
     * Set only when the active system has no home network SSID. Otherwise it stays null, and
     * saving and restoring the scroll position are skipped.
     */
    private ScrollView mSvContainer;

    /**
     * Vertical scroll offset saved in onPause and restored in onResume.
     */
    private int mPrevScrollPosition;

    /**
     * Item views currently in the container; replaced by a fresh set whenever the container is
     * cleared, so it never refers to views that were removed.
     */
    private Set<ControllerItemView> mControllersItemViews;
    /**
     * Identifiers checked by the user or by auto-selection. Every path that adds to it clears it
     * first, so it holds at most one identifier, and only the first in insertion order is acted
     * on.
     */
    private LinkedHashSet<ControllerIdentifier> mCheckedControllers = new LinkedHashSet<>();
    /**
     * Identifiers of the controllers offered for selection. Its size (0, 1 or more) decides which
     * views addControllersView shows and whether a controller is checked automatically.
     */
    private LinkedHashSet<ControllerIdentifier> mIdentifiersOfActiveControllers = new LinkedHashSet<>();

    /**
     * Root view inflated in onCreateView; every findViewById lookup in this fragment goes through
     * it, so those helpers need onCreateView to have run.
     */
    private View mFragmentView;
    /**
     * Controller found from the connecting or connected Wi-Fi SSID when the view is created, or
     * null when neither SSID belongs to a not-activated controller.
     */
    private Controller mConnectedOrConnectingControllerForAdding;


    /**
     * Stores the system key and the type's hardware version as fragment arguments, so they are
     * available again if the framework recreates the fragment.
     */
    public static ControllersAddingFragment newInstance( String systemKey, ControllerType controllerType )
    {
        Bundle bundle = createArguments(systemKey, controllerType );
        ControllersAddingFragment fragment = new ControllersAddingFragment();
        fragment.setArguments( bundle );
        return fragment;
    }

    /**
     * The keys must match those read by getSystemKeyFromArguments and getHardwareFromArguments.
     * Only the hardware version of the type is kept, not the type itself.
     */
    private static Bundle createArguments( String systemKey, ControllerType controllerType )
    {
        Bundle bundle = new Bundle();
        bundle.putString( "system_key", systemKey );
        bundle.putInt( "controller_hardware", controllerType.getHardwareVersion());
        return bundle;
    }

    public ControllersAddingFragment()
    {
        mControllersItemViews = new HashSet<>();
    }

    /**
     * Order matters here. initInnerObjects runs first because initViewObjects reads
     * mConnectedOrConnectingControllerForAdding, and mFragmentView must be assigned before
     * initViewObjects because its helpers look up views through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        initInnerObjects();

        mFragmentView = inflater.inflate( R.layout.controllers_list_checking_fragment, container,false );

        initViewObjects( mFragmentView );
        setViewObjectsListeners();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mFragmentView );

        // The flag is reset before the permission check, so each creation of this view starts with
        // it false.
        PreferencesHelper.setWasNotifyUserWiFiChangeStateException( false );
        Control.getInstance().verifyWiFiStateChangePermission();

        return mFragmentView;
    }

    /**
     * Replaces the checked set on every view creation, so a selection from an earlier view is
     * dropped.
     */
    private void initInnerObjects()
    {
        mSystemKey = getSystemKeyFromArguments();
        mHardware = getHardwareFromArguments();
        mCheckedControllers = new LinkedHashSet<>();
        mConnectedOrConnectingControllerForAdding = getConnectedOrConnectingControllerForAdding();
    }

    /**
     * Prefers the SSID being connected to, and falls back to the connected SSID only if the first
     * is not a not-activated controller's SSID. A matching SSID gives a MAC, which is looked up
     * among the active system's controllers for adding; if none is found, a new empty controller
     * is created with that MAC and SSID. Returns null when neither SSID matches.
     */
    private Controller getConnectedOrConnectingControllerForAdding()
    {
        String ssid = ImWiFiManager.getInstance().getConnectingSsid();
        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "getConnectedOrConnectingControllerForAdding() " +
                                                         "connectingSsid = " + ssid );
        if( !ControllersSsidHelper.isSsidOfNotActivatedController( ssid ) )
        {
            ssid = NetworkManager.getWiFiSSID( AppCore.getContext() );

            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "getConnectedOrConnectingControllerForAdding() " +
                                                             "connectedSsid = " + ssid );

            if( !ControllersSsidHelper.isSsidOfNotActivatedController( ssid ) )
            {
                return null;
            }
        }

        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "getConnectedOrConnectingControllerForAdding() " +
                                                         "ssid = " + ssid );

        // Uses whichever SSID passed the check, so when both the connecting and the connected
        // SSIDs match, the connecting one wins.
        String mac = ControllersSsidHelper.getControllerMacBySsid( ssid );
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemForAddingByMac( mac );

        if( controller == null )
        {
            controller = ControllersManager.getInstance().createNewEmptyControllerForAddingToActiveSystem( mac,
                                                                                                          ssid);
        }

        return controller;
    }

    private String getSystemKeyFromArguments()
    {
        // Depends on arguments set by newInstance; without them getArguments gives nothing to
        // read.
        return getArguments().getString( "system_key" );
    }

    private int getHardwareFromArguments()
    {
        // Bundle.getInt returns 0 when the key is absent.
        return getArguments().getInt( "controller_hardware" );
    }


    /**
     * The buttons are set up before showControllerForAdding runs, because it rewrites mButAction's
     * texts and visibility.
     */
    private void initViewObjects( View view )
    {
        container = initContainer( view );

        initButAction();
        initButScanControllers();
        initButSystemSettings();
        initButtonsSystemInfo();


        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "initViewObjects() mConnectedOrConnectingControllerForAdding = " +
                                               (mConnectedOrConnectingControllerForAdding == null
                                                ? "NULL"
                                                : mConnectedOrConnectingControllerForAdding.getMAC() ) );

        if( mConnectedOrConnectingControllerForAdding != null )
        {
            showControllerForAdding( mConnectedOrConnectingControllerForAdding );
        }
    }

    private LinearLayout initContainer(View view)
    {
        return (LinearLayout) view.findViewById( R.id.controllers_direct_control_list_checking_container );
    }

    private void initButAction( )
    {
        // The title set here is the default; addControllersView and showControllerForAdding
        // overwrite it later.
        mButAction = (LinearLayout) mFragmentView.findViewById
                ( R.id.controllers_direct_control_controllers_list_checking_but_action );

        Resources resources = AppCore.getContext().getResources();

        String title =  resources.getString(R.string.controllers_direct_control_controllers_list_checking_but_add);

        ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_title )).setText( title );
    }

    private void initButScanControllers( )
    {
        mFragmentView.findViewById( R.id.but_scan_controllers ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app state is switched to ControllersAdding before the scan starts.
                AppCore.setState( AppState.ControllersAdding );
                scanControllers();
            }
        });
    }

    private void initButSystemSettings( )
    {
        mFragmentView.findViewById( R.id.but_system_settings ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity can be null if the click arrives after the fragment is detached,
                // hence the check.
                MainActivity mainActivity = (MainActivity) getActivity();
                if( mainActivity != null )
                {
                    mainActivity.handleClickSystemSettings();
                }
            }
        });
    }

    private void initButtonsSystemInfo()
    {
        // When the active system has no home network SSID, the settings info button is wired and
        // the scroll view reference is captured. Otherwise the settings buttons are hidden and
        // mSvContainer stays null.
        if( ControllersSystemsManager.getInstance().getActiveSystemHomeNetworkSsid().equals( "" ) )
        {
            initButSystemSettingsInfo();
            initScrollView( mFragmentView );
        }
        else
        {
            hideButtonsOfSystemSettings();
        }
    }

    private void initButSystemSettingsInfo()
    {
        mFragmentView.findViewById( R.id.but_system_settings_info ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same detach guard as the system settings button.
                MainActivity mainActivity = (MainActivity) getActivity();
                if( mainActivity != null )
                {
                    mainActivity.showSystemSettingsInfo();
                }
            }
        });
    }

    private void hideButtonsOfSystemSettings()
    {
        View butSystemSettingsContainer = mFragmentView.findViewById( R.id.but_system_settings_container );
        butSystemSettingsContainer.setVisibility( View.GONE );
    }

    private void initScrollView(View view)
    {
        mSvContainer = ( ScrollView) view.findViewById( R.id.controllers_direct_control_list_checking_scroll_view );
    }

    private void setViewObjectsListeners()
    {
        setButActionOnClickListener();
    }

    /**
     * Public entry point for a refresh request; it runs the same scan as the scan button, without
     * changing the app state.
     */
    public void onClickRefresh()
    {
        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onClickRefresh() " );

        scanControllers();
    }

    /**
     * An undefined hardware version means adding a new controller, so the model scans. A defined
     * version means reactivation, so ControllerReactivater scans instead.
     */
    private void scanControllers()
    {
        if( ControllersHelper.isHardwareUndefined( mHardware))
        {
            AppCore.getModel().tryScanFreeControllersFromUi();
        }
        else
        {
            ControllerReactivater controllerReactivater = ControllerReactivater.getInstance();
            controllerReactivater.tryScanFreeControllersFromUi();
        }
    }

    private void setButActionOnClickListener()
    {
        mButAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The device vibrates on every tap, including when nothing is selected and only
                // the error toast follows.
                VibrateHelper.vibrateIfNecessary();

                if( mCheckedControllers.size() == 0)
                {
                    Resources resources = AppCore.getContext().getResources();
                    String err = resources.getString( R.string.nothing_selected );
                    ToastUtils.showErrToast( AppCore.getContext(), err );
                    return;
                }

                addOrReactivateSelectedController();
            }
        });
    }

    /**
     * Acts only on the first checked identifier. The same undefined-hardware test as in
     * scanControllers chooses between adding and reactivating, so the scan and the action always
     * take the same branch.
     */
    private void addOrReactivateSelectedController()
    {
        if( mCheckedControllers.size() == 0 ) return;

        if( ControllersHelper.isHardwareUndefined( mHardware ) )
        {
            ControllerIdentifier identifier = mCheckedControllers.iterator().next();
            tryAddControllerToSystem( identifier );
        }
        else // hardware is defined
        {
            ControllerIdentifier identifier = mCheckedControllers.iterator().next();
            reactivateSelectedController( identifier );
        }
    }

    private void tryAddControllerToSystem(ControllerIdentifier identifier)
    {
        ControllersSystemsManager.getInstance().tryAddControllerToSystem(mSystemKey, identifier);
    }

    private void reactivateSelectedController(ControllerIdentifier identifier)
    {
        ControllerReactivater controllerReactivater = ControllerReactivater.getInstance();
        controllerReactivater.reactivateControllerByThisOne( identifier );
    }


    @Override
    public void onResume()
    {
        // The scroll position is restored before the model is told the UI is ready.
        super.onResume();
        setScrollViewToPrevPosition();
        AppCore.getModel().setUiReady( true );
    }

    /**
     * Any exception from scrollTo is caught and the view falls back to the top.
     */
    private void setScrollViewToPrevPosition()
    {
        if( mSvContainer == null ) return;

        try
        {
            mSvContainer.scrollTo(0, mPrevScrollPosition);
        }
        catch ( Exception e)
        {
            mSvContainer.scrollTo( 0, 0);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saves 0 when there is no scroll view, so a later restore starts at the top.
        mPrevScrollPosition = ( mSvContainer == null ? 0 : mSvContainer.getScrollY() );
    }

    @Override
    public void onStop() {
        // Item views are dropped on stop, and onResume does not rebuild them, so the list stays
        // empty until addControllersView runs again.
        super.onStop();
        removeAllControllersViews();
    }

    private void removeAllControllersViews()
    {
        clearContainer();
        // The view set is reset together with the container, so no stale item views stay in it.
        mControllersItemViews = new HashSet<>();
    }


    /**
     * Only not-activated controllers become selectable identifiers, while the list itself is built
     * from scanned controllers whose MACs are among the manager's last scanned, not-hidden
     * networks. The troubles dialog depends on the raw scan size, so a non-empty scan with no
     * eligible controller shows the empty message but no dialog.
     */
    @Override
    public void onControllersScanned( LinkedHashSet<Controller> controllers)
    {
        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "onControllersScanned() controllers.size = " + controllers.size() );

        mIdentifiersOfActiveControllers = ControllersHelper.getControllersIdentifiers(
                ControllersHelper.getNotActivatedControllers( controllers ) );
        addControllersView( ControllersHelper.getControllersWithMacs(
                controllers,
                ControllersManager.getInstance().getLastScannedNotHiddenControllerNetworkMacs()) );

        if( controllers.size() == 0 )
        {
            notifyControllersAbsent();
        }
    }

    private void notifyControllersAbsent()
    {
        // The dialog is posted through MainActivity's UI-thread helper, and nothing is shown if
        // the fragment has no activity.
        MainActivity mainActivity = (MainActivity) getActivity();

        if( mainActivity != null )
        {
            mainActivity.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogFactory.showDialogControllerAddingTroubles( getActivity());
                }
            });
        }
    }

    /**
     * Callers must set mIdentifiersOfActiveControllers first: the item views come from the
     * controllers passed in, while every visibility decision comes from the identifiers. For
     * example, 0 identifiers shows the empty message and hides the add container; 1 shows the
     * action button and hint, hides the list and auto-checks that identifier; 3 shows the scroll
     * list and hint and hides the add container.
     */
    private void addControllersView(Collection<Controller> controllers )
    {
        removeAllControllersViews();

        // Item views are built only for more than one controller; a single controller is shown on
        // the action button instead.
        if( controllers.size() > 1 )
        {
            for( Controller controller : controllers )
            {
                addControllerViewToContainer( controller );
            }
        }


        MainActivity mainActivity = (MainActivity) getActivity();
        if( mainActivity != null )
        {
            // This screen never offers check-all, whatever the count.
            mainActivity.setVisibilityCheckAll( false );
        }

        mButAction.setVisibility( mIdentifiersOfActiveControllers.size() == 1 ?
                                  View.VISIBLE :
                                  View.GONE );

        mFragmentView.findViewById( R.id.tv_select_controller_for_adding )
                .setVisibility( mIdentifiersOfActiveControllers.size() > 1 ?
                                View.GONE :
                                View.VISIBLE );

        if( mIdentifiersOfActiveControllers.size() == 0  )
        {
            mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_add_container ).setVisibility( View.GONE );
            mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_items_absent_container ).setVisibility( View.VISIBLE );
        }
        else
        {
            mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_add_container ).setVisibility( View.VISIBLE );
            mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_items_absent_container ).setVisibility( View.GONE );
        }

        mFragmentView.findViewById( R.id.controllers_direct_control_list_checking_scroll_view ).setVisibility( mIdentifiersOfActiveControllers.size() > 1 ?
                                                                                                               View.VISIBLE :
                                                                                                               View.GONE );

        if( mIdentifiersOfActiveControllers.size() == 1 )
        {
            ControllerIdentifier controllerId = mIdentifiersOfActiveControllers.iterator().next();
            mCheckedControllers.clear();
            mCheckedControllers.add( controllerId );

            // The single controller is fetched again by identifier. A null result is logged and
            // leaves the button texts unchanged.
            Controller controller = ControllersManager.getInstance().getControllerForAddingToActiveSystem( controllerId );

            setTextToButActionForSingleController( controller );
        }
        else
        {
            setTextToButActionForManyControllers();
        }
    }

    /**
     * While any SSID is being connected to, or while the controller's type is null or Undefined,
     * the button is shown activated but not clickable, with the connection title and only the MAC.
     * Otherwise it is clickable and shows the add title, the model label and the MAC.
     */
    private void setTextToButActionForSingleController(Controller controller)
    {
        if( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "setTextToButActionForSingleController() " +
                    "RETURN, controller == NULL" );
            return;
        }

        if( !ImWiFiManager.getInstance().getConnectingSsid().equals( "" ) ||
                 controller.getType() == null ||
                 controller.getType() == ControllerType.Undefined )
        {
            mButAction.setActivated( true );
            mButAction.setClickable( false );

            Resources resources = AppCore.getContext().getResources();

            String title =  resources.getString(R.string.connection);

            ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_title )).setText( title );
            mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type ).setVisibility( View.GONE );
            mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac ).setVisibility( View.VISIBLE );

            if( controller.getType() != null )
            {
                String controllerType = "";
                ((TextView) mButAction.findViewById(R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type)).setText(controllerType);
            }

            ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac )).setText( controller.getMAC() );
        }
        else
        {
            mButAction.setActivated( false );
            mButAction.setClickable( true);

            Resources resources = AppCore.getContext().getResources();

            String title =  resources.getString(R.string.add_single_controller_1);

            ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_title )).setText( title );
            mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type ).setVisibility( View.VISIBLE );
            mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac ).setVisibility( View.VISIBLE );

            String controllerType = ControllersLabelsHelper.getLabelOfModelOfController( controller );
            ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type )).setText( controllerType );

            ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac )).setText( controller.getMAC() );
        }

    }

    /**
     * Overrides the hint visibility set earlier in addControllersView, so both the zero case and
     * the many case end with the hint shown and the add container hidden.
     */
    private void setTextToButActionForManyControllers()
    {
        MivoLinLogWriter.getInstance().addLog( TAG_LOG + "setTextToButActionForManyControllers() " );
        mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_add_container ).setVisibility( View.GONE );
        mFragmentView.findViewById( R.id.tv_select_controller_for_adding ).setVisibility( View.VISIBLE );
    }

    private ControllerItemView getControllerItemView( ControllerIdentifier identifier )
    {
        for( ControllerItemView controllerItemView : mControllersItemViews )
        {
            if( controllerItemView.getControllerIdentifier().equals( identifier ) )
            {
                return controllerItemView;
            }
        }

        return null;
    }

    /**
     * A failure is logged and swallowed, so removeAllControllersViews still goes on to reset the
     * item set.
     */
    private void clearContainer( )
    {
        try
        {
            container.removeAllViews();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "clearLayout() Exception = " + e );
        }
    }

    /**
     * Returns without adding anything if the fragment is detached. The controller's state is set
     * before the item view is built, so the view starts with the right checked state.
     */
    private void addControllerViewToContainer(Controller controller)
    {
        if( controller == null )
        {
            MivoLinLogWriter.getInstance().addLog( TAG_LOG + "addControllerViewToContainer() " +
                    "RETURN, controller == NULL" );
            return;
        }

        Activity activity = getActivity();
        if( activity == null ) return;

        LayoutInflater inflater = activity.getLayoutInflater();

        controller.setState( getViewState(controller.getIdentifier()));
        ControllerItemView controllerItem = new ControllerItemView( AppCore.getContext(), inflater,null, controller, this );

        mControllersItemViews.add( controllerItem );

        container.addView(controllerItem);
    }

    /**
     * Defaults to unchecked. Only an identifier that is both offered and checked comes out
     * EnableChecked; for example, an identifier missing from mIdentifiersOfActiveControllers stays
     * EnableUnchecked even if it is in the checked set.
     */
    private NetworkDevice.State getViewState(ControllerIdentifier identifier)
    {
        NetworkDevice.State state = NetworkDevice.State.EnableUnchecked;

        if( mIdentifiersOfActiveControllers.contains( identifier ) )
        {
            state = mCheckedControllers.contains( identifier ) ?
                    NetworkDevice.State.EnableChecked:
                    NetworkDevice.State.EnableUnchecked;
        }

        return state;
    }


    /**
     * Shows one known controller on the action button without a scan, and needs onCreateView to
     * have run because it looks up views through mFragmentView. It becomes the only offered and
     * checked identifier, and the button is made clickable with the add title, model label and
     * MAC. Unlike setTextToButActionForSingleController, it does not look at the connecting SSID
     * or the type, so the button is clickable even while connecting.
     */
    public void showControllerForAdding(Controller controller)
    {
        mIdentifiersOfActiveControllers = ControllersHelper.getControllersIdentifiers( Collections.singleton( controller ) );
        mCheckedControllers.clear();
        mCheckedControllers.add( controller.getIdentifier());

        mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_items_absent_container ).setVisibility( View.GONE);
        mFragmentView.findViewById( R.id.but_scan_controllers ). setVisibility( View.VISIBLE );
        mFragmentView.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_add_container ).setVisibility( View.VISIBLE );
        mButAction.setVisibility( View.VISIBLE );


        mFragmentView.findViewById( R.id.tv_select_controller_for_adding ).setVisibility( View.GONE );

        mButAction.setActivated( false );
        mButAction.setClickable( true);

        Resources resources = AppCore.getContext().getResources();

        String title =  resources.getString(R.string.add_single_controller_1);

        ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_title )).setText( title );
        mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type ).setVisibility( View.VISIBLE );
        mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac ).setVisibility( View.VISIBLE );

        String controllerType = ControllersLabelsHelper.getLabelOfModelOfController( controller );
        ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_type )).setText( controllerType );

        ((TextView)mButAction.findViewById( R.id.controllers_direct_control_controllers_list_checking_but_action_controller_mac )).setText( controller.getMAC() );
    }

    public void selectControllerForAdding(Collection<Controller> controllers )
    {
        // All the given controllers become offered identifiers, not just the not-activated ones
        // that onControllersScanned keeps.
        mIdentifiersOfActiveControllers = ControllersHelper.getControllersIdentifiers( controllers );
        addControllersView( controllers );
    }


    /**
     * Item state changes are ignored here; selection comes only through onMainLayoutClick.
     */
    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state)
    {
        //nope
    }

    /**
     * A tap on an item makes it the only checked controller and starts the add or reactivation at
     * once, without going through the action button.
     */
    @Override
    public void onMainLayoutClick(ControllerIdentifier controllerIdentifier)
    {
        mCheckedControllers.clear();
        mCheckedControllers.add( controllerIdentifier );
        addOrReactivateSelectedController();
    }

    /**
     * Check-all has no effect here, and addControllersView keeps its control hidden.
     */
    @Override
    public void checkAll() {
        //NOP
    }
}
