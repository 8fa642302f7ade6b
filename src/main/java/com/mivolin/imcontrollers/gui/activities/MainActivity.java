package com.mivolin.imcontrollers.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.MainUiControllersListener;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.control.config.ScenariosUi;
import com.mivolin.core_1msmartphone.control.controller_timers.IControllerTimersView;
import com.mivolin.core_1msmartphone.control.reactivate_controller.IReactivaterControllerView;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.control.ui_listeners.OnChannelsAndParamsChangeListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.controllers.ControllerActionListener;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersUI;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupUiListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllerParametersListener;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.helpers.MainActivityConnectionViewHelper;
import com.mivolin.imcontrollers.gui.dialogs.DialogControllerInfo;
import com.mivolin.imcontrollers.gui.dialogs.DialogControllerTimers;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogFirmwareUpdateInfo;
import com.mivolin.imcontrollers.gui.dialogs.DialogSelectControllersAddingType;
import com.mivolin.imcontrollers.gui.statistics.DialogControllersStatistics;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.ControllerParametersViewListener;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.guard.GuardZoneParamsView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen. The model and the control group manager are given this activity as their UI and
 * listener, so their callbacks land here.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener, IReactivaterControllerView,
        GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView,
        ScenariosUi {

    private final static String TAG_LOG = "cMainActivity ";
    private static final String TAG = "1m_cMainActivity";

    private ControllersSystemsManager controllersSystemsManager;

    /**
     * Runnables posted here always run on the main thread, whichever thread posts them.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper()); //закешированный  Handler для доступа к ui потоку

    //region Константы-----------------------------------------------------------------------------------
    private static final byte ACTIVITY_IMPORT_ID = 0;
    private static final byte ACTIVITY_EXPORT_ID = 1;
    private static final byte ACTIVITY_ABOUT_ID = 2;
    private static final byte ACTIVITY_SCENARIOS_ID = 10;

    private static final byte ACTIVITY_LOCK = 12;
    private static final byte ACTIVITY_NOTIFICATIONS = 13;
    public static final byte REQUEST_CODE_UPDATE_APP = 14;

    public static final byte ACTIVITY_SMARTPHONES_SETTINGS = 15;
    public static final byte ACTIVITY_TARIFFS_ID = 16;

    private static final byte CONFIRM_DELETE_SYSTEM_DIALOG = 8;

    private static final byte REMOVE_FAILED_REMOVING_CONTROLLERS = 6;
    private static final byte VOICE_TAGS_SETTINGS = 9;

    private static final byte DIALOG_COLOR_PICKER = 7;

    private static final byte APP_SETTINGS_FOR_PERMISSION = 3;
    public static final byte LOCATION_SOURCE_SETTINGS = 4;
    private static final byte PREFERENCES_APP_ID = 5;

    private static final byte PERMISSIONS_LOCATION = 51;
    private static final byte PERMISSIONS_LOCATION_AFTER_RATIONAL = 52;
    private static final byte PERMISSIONS_EXTERNAL_STORAGE = 53;
    private static final byte ACTIVITY_BACKUP_ID = 11;
    private static final byte PERMISSIONS_RECORD_AUDIO = 54;
    private static final byte PERMISSIONS_RECORD_AUDIO_AFTER_RATIONAL = 55;

    private final ArrayList<String> KEYS_OF_VISUAL_GROUPS_IN_SPINNER = new ArrayList<>();
    //endregion----------------------------------------------------------------------------------------------


    private IModel mModel;
    private MainActivity thisActivity;

    private Menu menu;
    private boolean mSystemSelectedByrUser;
    private BottomSheetDialog mDialogConnectionType;
    private androidx.appcompat.app.AlertDialog mDialogWiFiChangeStateException;
    private DialogSelectControllersAddingType mDialogSelectControllersAddingType;
    private Drawable iconDrawer;

    private AlertDialog mDialogNeedWifiForControllersAddingRouterWifiSniffer;

    private AlertDialog adLocationDisableWhileControllersScanning;

    private boolean isDialogNeedWiFiShown;

    private final HashMap<OnChannelsAndParamsChangeListener,
            Map<ControllerIdentifier, ArrayList<Channel>>> CHANNELS_VALUES_FOR_DISPLAY =
            new HashMap<>();
    private DialogControllersStatistics dialogControllerStatistics;

    private boolean permissionRequesting;
    private boolean locationForSystemSettings;

    private ColorPickerListener colorPickerListener;
    private DialogControllerInfo mDialogControllerInfo;


    private DialogFirmwareUpdateInfo mDialogFirmwareUpdateInfo;


    private boolean removingControllers;
    private boolean sendingLogs;
    private DialogControllerTimers mDialogControllerTimers;
    private Dialog dialogControllerMenu;
    private Dialog dialog;
    private Toolbar toolbar;
    private Resources r;
    private Spinner spVisualGroups;
    private Spinner spSystems;
    private int fragmentContainerId;
    private ProgressDialog progressBarDialog;
    private boolean permissionLocationForSystemSettings;
    private boolean showControllersListAfterControllerSettings;
    private boolean returnToVisualGroupListAfterSetParamsOfGroup;


    private boolean lockVerified;

    private String circleDialogMessage = "";


    private boolean circleDialogShown;


    private boolean speaking;

    private boolean onStopByOwnApp;

    private boolean mThreadDiaplayChannelsValuesWorking;
    private boolean mThreadDiaplayChannelsValuesNeedWork;


    private boolean wasStoppedInOnStop = false;


    private boolean removingSystem = false;
    private ArrayList<String> systemsKeysInSpinner = new ArrayList<>();

    private String curPermissionLabel = "";

    private Drawable iconMicrophoneInactive;


    private boolean needRecreateControlFragment;

    private String bottomViewText = "";
    private int bottomViewTextColor = Integer.MIN_VALUE;
    private Drawable bottomViewDrawable;
    private int bottomViewWifiLevelInDevice = Integer.MIN_VALUE;
    private boolean bottomViewWiFiLevelInDeviceClickable;

    private String systemKeyForLocationPermission = "";

    private String keyOfVisualGroup = "";
    private ControllerType controllerTypeForScanController = ControllerType.Undefined;
    private ControllerIdentifier mControllerIdentifierOfDialogControllerInfo = ControllerIdentifierUtils.createUndefined();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() start");
        // The screen is locked to portrait before anything else is set up.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //адаптиверуем нашу тему
        ThemeHelper.onActivityCreateSetTheme(this);
        // The theme is applied before super.onCreate() and setContentView(), so every view
        // inflated from the layout picks it up. Moving either call above the theme step leaves the
        // screen in the manifest theme.
        super.onCreate(savedInstanceState);

        mModel = AppCore.getModel();
        mModel.onChangedScreenOrientation();

        //control стартует
        ControlAppClosed.getInstance().onStartApp();


        //log analytics data start----------
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call logAnalyticsData_StartWork()");
        mModel.logAnalyticsData_StartWork();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call setContentView()");
        // The content view must be set before any findViewById() call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_main);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() after setContentView()");

        //Наш кастомний тулбар
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //получение менеджера контроллеров
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call ControllersSystemsManager.getInstance()");
        controllersSystemsManager = ControllersSystemsManager.getInstance();

        // The control fragment is marked for rebuilding on every new creation of the activity.
        needRecreateControlFragment = true;

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call PreferencesHelper.setMessagesActivityAtTop(false)");
        PreferencesHelper.setMessagesActivityAtTop(false);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call mModel.setUi(this)");
        // The activity is registered as the model's UI and as the control group listener before
        // controller work can start below, so callbacks from that work already have a receiver.
        mModel.setUi(this);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call ControlGroupManager.getInstance().setUiListener(this)");
        ControlGroupManager.getInstance().setUiListener(this);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call initInnerObjects()");
        // This fills thisActivity and r, which later steps and dialogs use; it must stay above
        // startWorkWithControllers() and the spinner setup.
        initInnerObjects();

        // While a pattern lock still needs verifying, controller work is not started here, so
        // nothing runs against controllers before the lock check.
        if (!LockManager.getInstance().needVerifiedPatternLock()){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call onFinishRestoreSystemsFromBackup()");
            startWorkWithControllers();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() after onFinishRestoreSystemsFromBackup()");
        }

        //NavigationDrawer init items
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initButAddSystem();

        // The runnable posted by initSpinnerSystems() also touches spVisualGroups, which is
        // assigned only by initSpinnerVisualGroups() on the next line. enterInDefaultNewSystem()
        // keeps the same order.
        initSpinnerSystems();

        initSpinnerVisualGroups();
        initTextViewWiFiLevelInDevice();

        //получение иконки для кнопки drawer
        iconDrawer = toolbar.getNavigationIcon();

        initViews();

        //применяем шрифты
        FontHelper.replaceFonts(App.getContext(), ((ViewGroup) this.findViewById(android.R.id.content)));

        storeAndroidDeviceType();

        // The Wi-Fi state change permission is checked only when at least one controller exists.
        if (ControllersManager.getInstance().getAllControllers().size() > 0) {
            mModel.verifyWiFiStateChangePermission();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() finish");
    }

    private void initViews() {
        findViewById(R.id.ll_connection_info).setOnClickListener(view -> {
            onClickBottomConnectionView();
        });
    }

    private void onClickBottomConnectionView() {
        // A tap while the dialog is already open is ignored, so dialogs never stack.
        if (mDialogConnectionType != null && mDialogConnectionType.isShowing()) {
            return;
        }
        // The key is read at tap time, so the dialog always targets the system that is active at
        // that moment.
        final String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        mDialogConnectionType = DialogFactory.createConnectionTypeDialog(thisActivity, activeSystemKey,
                mModel.getDialogConnectionTypeCallback());
        mDialogConnectionType.show();

    }

    /**
     * The device type is written only once. The value -1 means "not stored yet"; on the first run
     * it becomes 1 for a tablet and 0 otherwise, and later runs keep that first value.
     */
    private void storeAndroidDeviceType() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final int defaultValue = -1;
        int deviceType = defaultPrefs.getInt("android_device_type", defaultValue);
        if (deviceType != defaultValue) {
            return;
        }
        int type = DeviceHelper.isTabletByActivity(this) ? 1 : 0;
        defaultPrefs.edit().putInt("android_device_type", type).apply();
    }

    private void initInnerObjects() {
        // Kept so that lambdas and dialog builders can refer to the activity.
        thisActivity = this;
        r = App.getContext().getResources();
        fragmentContainerId = R.id.fragmentContainer;
        iconMicrophoneInactive = VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.microphone_off
                , null);


    }

    private String createNewDefaultSystem(){
        String newSystemKey = controllersSystemsManager.createNewDefaultSystemAndReturnKey();

        return newSystemKey;
    }

    /**
     * Once the model has entered the new system, both spinners are rebuilt so the drawer and
     * toolbar show it.
     */
    private void enterInDefaultNewSystem(String newSystemKey){
        mModel.onEnteredInSystemFromUi(newSystemKey);

        initSpinnerSystems();
        initSpinnerVisualGroups();
    }



    private void initSpinnerVisualGroups() {

        spVisualGroups = findViewById(R.id.sp_toolbar);
        setSpinnerVisualGroupsOnItemSelectedListener();

    }


    private void initButAddSystem(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) drawer.findViewById(R.id.nav_view);
        // The add button lives in the last header view of the drawer.
        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        final View iv_add_system = vNavigationViewHeader.findViewById(R.id.iv_add_system);
        iv_add_system.setOnClickListener((clickedView) -> showDialogConfirmAddSystem());
    }

    /**
     * Any failure while building or showing the dialog is logged and swallowed, so no dialog
     * appears and nothing is added.
     */
    private void showDialogConfirmAddSystem(){
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    ThemeHelper.getIdInResourceAlertDialogTheme());

            builder.setCustomTitle(this.createDialogTitle(getString(R.string.adding_system)));

            builder.setMessage(getString(R.string.adding_system_dialog_text));

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.but_create),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();

                        //создаем новую пустую
                        addNewSystem();
                        dialog.dismiss();
                    });

            builder.setNegativeButton(thisActivity.getResources().getString(R.string.but_cancel),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    });
            builder.setCancelable(true);

            AlertDialog alert = builder.create();

            // AlertDialog buttons exist only once the dialog is shown, so styling them is done in
            // the show listener.
            alert.setOnShowListener(dialog -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alert));

            alert.show();
        } catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmAddSystem() Exception = " + ex);
        }
    }




    /**
     * Fills the drawer from the current systems. The UI work is posted as a runnable, so this
     * method returns before the spinners and menu change.
     */
    private void initSpinnerSystems() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) drawer.findViewById(R.id.nav_view);

        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        spSystems = (Spinner) vNavigationViewHeader.findViewById(R.id.sp_systems);
        postOnUiThread(() -> {
            // The system count is checked when the runnable runs, not when it is posted. With no
            // systems, both spinners are hidden and the drawer gets the menu for that case.
            if (controllersSystemsManager.getAllSystems().size() == 0) {
                // INVISIBLE rather than GONE keeps the spinners' space in the layout.
                spSystems.setVisibility(View.INVISIBLE);
                spVisualGroups.setVisibility(View.INVISIBLE);

                try {
                    // NavigationView.inflateMenu() adds items to the current menu, so the menu is
                    // cleared first. Without the clear, every refresh would duplicate the drawer
                    // entries.
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_main_drawer_withou_system);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initSpinnerSystems() 1 Exception = " + e);
                }

            } else {
                spSystems.setVisibility(View.VISIBLE);
                spVisualGroups.setVisibility(View.VISIBLE);

                initSpinnerBySystemsList();
                setItemsOfSpinnerVisualGroupByActiveSystem();

                setSpinnerSystemsOnItemSelectedListener();

                try {
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_main_drawer);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initSpinnerSystems() 2 Exception = " + e);
                }

            }
            // Decoration runs after the menu is re-inflated, because decorNavDrawerItemApp() looks
            // up its item in the freshly inflated menu.
            decorNavigationDrawerItems(navigationView);


        });
    }

    private void decorNavigationDrawerItems(NavigationView navigationView) {
        decorNavDrawerItemSystem(navigationView);
        decorNavDrawerItemApp();
        FontHelper.replaceFontInNavigationView(navigationView);

    }

    private void decorNavDrawerItemSystem(NavigationView navigationView){
        //обновляем цвет иконки header DrawerView системы
        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        final ImageView iv_nav_header_system_ico = (ImageView) vNavigationViewHeader.findViewById(R.id.iv_nav_header_system_ico);
        iv_nav_header_system_ico.setImageDrawable(PreferencesHelper.isDarkTheme() ?
                VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.drag_light_grey, null) :
                VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.drag_dark_grey, null));
    }

    private void decorNavDrawerItemApp(){
        try{
            final MenuItem mi = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_group_app_title);
            // The app group title may be missing from the inflated menu; in that case nothing is
            // coloured.
            if (mi == null){
                return;
            }

            SpannableString s = new SpannableString(mi.getTitle());
            // The span covers the whole title, from 0 to its length.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.colorAccentDark)),
                    0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mi.setTitle(s);
        } catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorNavDrawerItemApp() Exception = " + ex);
        }
    }

    private void initTextViewWiFiLevelInDevice() {
        View tv_cur_wifi_device = findViewById(R.id.tv_cur_wifi_device);
        tv_cur_wifi_device.setOnClickListener((clickedView) -> {
            VibrateHelper.vibrateIfNecessary();
            showDetailWifiInfoOfActiveController();

        });
    }

    /**
     * Shows a dialog with the Wi-Fi title and message for the active controller. Errors are logged
     * and no dialog is shown.
     */
    private void showDetailWifiInfoOfActiveController()
    {
        try {

            final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity,
                    ThemeHelper.getIdInResourceAlertDialogTheme());

            builder.setCustomTitle(this.createDialogTitle(MainActivityConnectionViewHelper.getTitleOfDetailWiFiInfoOfActiveController()));

            builder.setMessage(MainActivityConnectionViewHelper.getMessageOfDetailWiFiInfoOfActiveController());

            builder.setPositiveButton(thisActivity.getResources().getString(R.string.but_close),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    });
            builder.setCancelable(true);

            AlertDialog alert = builder.create();

            alert.setOnShowListener(dialog -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alert));

            alert.show();
        } catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDetailWifiInfoOfActiveController() Exception = "
                    + ex);
        }
    }


    /**
     * With no systems the start screen is shown; otherwise the work screen is shown.
     */
    private void showFirstFragment() {
        if (controllersSystemsManager.getAllSystems().size() == 0) {
            showStart();
        } else {
            showWork();
        }
    }



}
