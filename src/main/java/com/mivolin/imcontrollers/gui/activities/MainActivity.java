/*
 * Runs the app's main screen: one activity that swaps fragments in a single container and receives
 * callbacks from the core model, control groups and scenarios. Callbacks can arrive on worker
 * threads. Most are posted to the main looper and then passed to whichever fragment
 * findFragmentById returns. One shared wait dialog, tracked by dialog and circleDialogShown, marks
 * long tasks, and daemon threads poll that flag before they start work. Channel values are
 * buffered per listener and flushed at most every 100 ms. onStart attaches the UI after the lock
 * check, and onStop detaches it unless onStopByOwnApp says the app opened one of its own screens.
 */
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
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.mivolin.core_1msmartphone.control.reactivate_controller.ControllerReactivater;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroup;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupHelper;
import com.mivolin.core_1msmartphone.model.visual_group.VisualGroupManager;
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
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupParametersFragment;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupsListFragment;
import java.util.Set;
import android.Manifest;
import android.content.Intent;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.ThreadHelper;
import com.mivolin.core_1msmartphone.utils.log.LogsSendException;
import com.mivolin.core_1msmartphone.utils.log.LogsSender;
import com.mivolin.imcontrollers.gui.backup.BackupView;
import com.mivolin.imcontrollers.gui.fragments.CheckingListener;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;
import com.mivolin.imcontrollers.gui.notifications.NotificationsActivityView;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;
import com.mivolin.imcontrollers.gui.smartphones.SmartphonesSettingsActivityView;
import com.mivolin.imcontrollers.gui.tariff.TariffZonesActivity;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.UserNotificator;
import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.config.ControlScenarios;
import com.mivolin.core_1msmartphone.model.app.Constants;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsDataModel;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.imcontrollers.gui.dialogs.chart.DialogChartView;
import com.mivolin.imcontrollers.gui.lock.lock_input.LockInputActivity;
import com.mivolin.imcontrollers.gui.statistics.StatisticsFragmentPresenter;
import java.util.HashSet;
import android.content.DialogInterface;
import com.mivolin.core_1msmartphone.control.add_controller.ControllersAddingType;
import com.mivolin.core_1msmartphone.control.add_controller.ISelectControllersAddingTypeCallback;
import com.mivolin.core_1msmartphone.control.ui_callbacks.IUiTaskCallback;
import com.mivolin.core_1msmartphone.model.alert.AlertManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotificationManager;
import com.mivolin.imcontrollers.utils.PreferencesUiHelper;
import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import android.annotation.SuppressLint;
import android.provider.Settings;
import android.widget.CheckBox;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.network.NetState;
import java.util.Arrays;
import android.net.NetworkInfo;
import androidx.fragment.app.FragmentManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.ConnectorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.imcontrollers.gui.dialogs.CircleServiceDialog;
import android.widget.CompoundButton;
import com.mivolin.core_1msmartphone.model.config.pack.ConfigUnpackedData;
import com.mivolin.core_1msmartphone.model.config.ui.ScenarioData;
import com.mivolin.imcontrollers.gui.dialogs.ConfigOfControllerDialog;
import com.mivolin.imcontrollers.gui.dialogs.SelectDeviceNetworkForConnectionDialog;
import java.util.LinkedHashMap;
import com.mivolin.core_1msmartphone.model.controllers.speech.Speaker;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.imcontrollers.gui.activities.helpers.MainActivityToolBarHelper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupChannelsListener;
import com.mivolin.core_1msmartphone.model.controllers.firmware.update_info.FirmwareUpdateInfo;
import com.mivolin.core_1msmartphone.model.controllers.guard.GuardZone;
import com.mivolin.imcontrollers.gui.dialogs.GuardZoneChannelsDialog;
import com.mivolin.core_1msmartphone.control.controller_timers.ControlTimers;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.config.scenario.Scenario;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.timer.ControllerTimer;
import com.mivolin.imcontrollers.gui.export_import.ImportErrorUtils;
import com.mivolin.imcontrollers.gui.voice.VoiceErrorUtils;

/**
 * Each implemented interface is one callback channel into this screen. onCreate and onLockVerified
 * register this instance with the model through mModel.setUi and with ControlGroupManager through
 * setUiListener, and onResume registers it with ControlScenarios. onStop and onPause remove those
 * registrations, so callbacks stop arriving while the screen is detached.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        MainUiControllersListener, ControllersUI, ControllerParametersListener, ControllerActionListener,
        ControlGroupUiListener, ControllerParametersViewListener, IReactivaterControllerView,
        GuardZoneParamsView.GuardZoneParamsViewListener, IControllerTimersView,
        ScenariosUi {

    /**
     * Prefix used by the onCreate logging and a few dialog handlers; most other methods write the
     * literal "cMainActivity" into their log lines instead.
     */
    private final static String TAG_LOG = "cMainActivity ";
    private static final String TAG = "1m_cMainActivity";

    //region управление группами
    private ControllersSystemsManager controllersSystemsManager;

    /**
     * Runnables posted through this handler always queue behind the messages already in the main
     * queue, even when the caller is on the main thread. So work posted earlier, such as the
     * spinner setup in initSpinnerSystems, runs before work posted later, such as a fragment
     * replacement from setFragment.
     */
    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper()); //закешированный  Handler для доступа к ui потоку

    //region Константы-----------------------------------------------------------------------------------
    private static final byte ACTIVITY_IMPORT_ID = 0;
    /**
     * Request code for the export screen. The launching helpers and onActivityResult use literal
     * numbers equal to these constants (1 for export, 2 for about, and so on), so a renumbering
     * has to be made both here and at those call sites.
     */
    private static final byte ACTIVITY_EXPORT_ID = 1;
    /**
     * Code 2 is passed by openAbout; no result branch reads it, so returning from that screen only
     * clears onStopByOwnApp.
     */
    private static final byte ACTIVITY_ABOUT_ID = 2;
    /**
     * Code 10 is passed by openScenariosActivity together with the active system key as the
     * system_key extra.
     */
    private static final byte ACTIVITY_SCENARIOS_ID = 10;

    /**
     * Code 12 carries the pattern lock result to handleActivityLockResult, which either finishes
     * the app or starts controller work.
     */
    private static final byte ACTIVITY_LOCK = 12;
    /**
     * Code 13 is passed by showNotifications when the notifications screen opens.
     */
    private static final byte ACTIVITY_NOTIFICATIONS = 13;
    /**
     * Public because the new-version dialog is given this code by notifyUserNewAppVersionAtMarket;
     * handleAppUpdateResult shows an error toast for any result other than RESULT_OK.
     */
    public static final byte REQUEST_CODE_UPDATE_APP = 14;

    /**
     * Code 15 is passed by showSmartphonesSettings.
     */
    public static final byte ACTIVITY_SMARTPHONES_SETTINGS = 15;
    /**
     * Code 16 is passed by openTariffsActivity, which also adds the active system key as the
     * system_key extra.
     */
    public static final byte ACTIVITY_TARIFFS_ID = 16;

    /**
     * Code 8: ConfirmDeleteSystemDialog returns remove_system_type, which
     * handleConfirmDeleteSystemDialogResult turns into the reset-controllers flag.
     */
    private static final byte CONFIRM_DELETE_SYSTEM_DIALOG = 8;

    /**
     * Code 6: the dialog listing controllers whose removal failed returns their identifiers as a
     * Serializable set under controllers_identifiers.
     */
    private static final byte REMOVE_FAILED_REMOVING_CONTROLLERS = 6;
    /**
     * Code 9 is passed by showVoiceTagsSettings, which opens only when RECORD_AUDIO is already
     * granted.
     */
    private static final byte VOICE_TAGS_SETTINGS = 9;

    /**
     * Code 7 is shared by both showColorPickerDialog overloads. The result goes to whichever
     * colorPickerListener was stored last.
     */
    private static final byte DIALOG_COLOR_PICKER = 7;

    /**
     * Code 3 marks a return from the system app-details screen. onActivityResult then re-checks
     * the permission named in curPermissionLabel and shows a restriction toast if it is still
     * missing.
     */
    private static final byte APP_SETTINGS_FOR_PERMISSION = 3;
    /**
     * Code 4 opens the system location settings from the location dialogs. When the user comes
     * back, showWork checks locationForSystemSettings to reopen the system parameters.
     */
    public static final byte LOCATION_SOURCE_SETTINGS = 4;
    /**
     * Code 5 opens PreferencesApp. On return, handlePreferencesChanges reapplies stay-awake and
     * restarts the app if the theme changed.
     */
    private static final byte PREFERENCES_APP_ID = 5;

    /**
     * Permission request codes. The after-rationale variants (52 and 55) tell
     * onRequestPermissionsResult that a denial only needs a toast rather than another rationale
     * dialog.
     */
    private static final byte PERMISSIONS_LOCATION = 51;
    private static final byte PERMISSIONS_LOCATION_AFTER_RATIONAL = 52;
    /**
     * Code 53 is used by requestPermissionExternalStorage.
     */
    private static final byte PERMISSIONS_EXTERNAL_STORAGE = 53;
    /**
     * Code 11 shares the import branch of onActivityResult: systems and channel commands are
     * reloaded from the database and the spinners are rebuilt.
     */
    private static final byte ACTIVITY_BACKUP_ID = 11;
    private static final byte PERMISSIONS_RECORD_AUDIO = 54;
    private static final byte PERMISSIONS_RECORD_AUDIO_AFTER_RATIONAL = 55;

    /**
     * Holds the visual group keys that match the spinner entries by index. Index 0 is the "all"
     * group and the rest follow in manager order. The adapter has one extra trailing "add group"
     * item with no key here. The list is filled off the UI thread, so every access locks on the
     * list itself.
     */
    private final ArrayList<String> KEYS_OF_VISUAL_GROUPS_IN_SPINNER = new ArrayList<>();
    //endregion----------------------------------------------------------------------------------------------


    private IModel mModel;
    //private
    private MainActivity thisActivity;

    /**
     * Options menu captured in onCreateOptionsMenu. It is null until then, which is why the
     * visibility and icon updates either guard for null or wrap the access in try/catch.
     */
    private Menu menu;
    /**
     * Reset to false in onResume. A Spinner also reports its initial selection, so the first
     * onItemSelected only sets this flag, and only later callbacks are treated as user picks that
     * close the drawer.
     */
    private boolean mSystemSelectedByUser;
    /**
     * Kept so that tapping the bottom connection panel again does not stack a second sheet while
     * one is already showing.
     */
    private BottomSheetDialog mDialogConnectionType;
    /**
     * Reused by notifyUserWiFiChangeStateException to keep a single instance of that dialog on
     * screen.
     */
    private androidx.appcompat.app.AlertDialog mDialogWiFiChangeStateException;
    /**
     * Lets selectAddingType ignore repeated calls while the selection dialog is still visible.
     */
    private DialogSelectControllersAddingType mDialogSelectControllersAddingType;
    /**
     * Navigation icon read after the drawer toggle has synced; MainActivityToolBarHelper receives
     * it so the toolbar can be redecorated per app state.
     */
    private Drawable iconDrawer;

    /**
     * Kept so repeated requests to connect to Wi-Fi for router sniffing do not open a second
     * dialog over the first.
     */
    private AlertDialog mDialogNeedWifiForControllersAddingRouterWifiSniffer;

    /**
     * Assigned inside the posted runnable that shows the dialog. The OK and cancel buttons of its
     * custom view dismiss it through this field.
     */
    private AlertDialog adLocationDisableWhileControllersScanning;

    /**
     * Set before the dialog is posted, so duplicate needTurnOnWiFi calls that arrive before it
     * appears are dropped. The two buttons and the cancel listener clear it.
     */
    private boolean isDialogNeedWiFiShown;

    /**
     * Buffer of channel values waiting to be displayed, keyed by listener and then by controller.
     * Producers merge into it, so a newer list for the same controller replaces the older one. The
     * display thread swaps the whole map out every 100 ms. All access locks on this map.
     */
    private final HashMap<OnChannelsAndParamsChangeListener,
            Map<ControllerIdentifier, ArrayList<Channel>>> CHANNELS_VALUES_FOR_DISPLAY =
            new HashMap<>();
    /**
     * Last statistics dialog created in showStatistics.
     */
    private DialogControllersStatistics dialogControllerStatistics;

    /**
     * True while a permission flow is running, so a second request is ignored. It is cleared by
     * onRequestPermissionsResult, by the rationale dialog's negative button, by failures while
     * checking rationale, and by a denied return from app settings.
     */
    private boolean permissionRequesting;
    /**
     * Set when the user leaves for the location settings from the system-settings location dialog.
     * showWork consumes it and reopens the system parameters instead of the normal control
     * fragment.
     */
    private boolean locationForSystemSettings;

    /**
     * Listener waiting for the ColorPickerDialog activity. It is cleared after any result so that
     * a later unrelated result cannot reach it.
     */
    private ColorPickerListener colorPickerListener;
    /**
     * Controller info dialog currently on screen, if any. setFragment and openAnotherActivity
     * dismiss it, and its dismiss listener nulls this field.
     */
    private DialogControllerInfo mDialogControllerInfo;


    /**
     * Kept so showFirmwareUpdateInfo does not open a second dialog while one is showing.
     */
    private DialogFirmwareUpdateInfo mDialogFirmwareUpdateInfo;


    /**
     * True between the start and finish of controller removal, so
     * onIndividualControlTabsFragmentCreated keeps the wait dialog open meanwhile.
     */
    private boolean removingControllers;
    /**
     * Re-entry guard for sendLogs. It is cleared on the zip failure path and after the email
     * intent is attempted.
     */
    private boolean sendingLogs;
    /**
     * Timer dialog that onReceiveTimers either updates in place or replaces, depending on whether
     * the controller matches.
     */
    private DialogControllerTimers mDialogControllerTimers;
    /**
     * Controller menu dialog. showControllerMenu refuses to open another while this one is
     * showing, and hideControllerMenu nulls it.
     */
    private Dialog dialogControllerMenu;
    /**
     * The single circle wait dialog. showCircleDialogInCurrentThread replaces it and stopDialog
     * nulls it. Several threads read it to decide whether a wait dialog is already up.
     */
    private Dialog dialog;
    private Toolbar toolbar;
    /**
     * Application resources, set in initInnerObjects and used for most dialog strings.
     */
    private Resources r;
    private Spinner spVisualGroups;
    private Spinner spSystems;
    /**
     * Container in which every screen fragment is placed; getCurFragment reads the current one
     * from here.
     */
    private int fragmentContainerId;
    /**
     * Horizontal progress dialog shared by statistics download and single-controller firmware
     * update. The dismiss paths null it so a new task creates a fresh one.
     */
    private ProgressDialog progressBarDialog;
    /**
     * Makes location permission handling serve the system settings (getting a place) instead of
     * Wi-Fi scanning. It also picks the rationale and denial texts.
     */
    private boolean permissionLocationForSystemSettings;
    /**
     * Chooses where closing controller parameters leads: true returns to the controllers list,
     * false to the individual control tabs.
     */
    private boolean showControllersListAfterControllerSettings;
    /**
     * Chooses where closing visual group parameters leads: true goes back to the visual groups
     * list, false to the last control fragment.
     */
    private boolean returnToVisualGroupListAfterSetParamsOfGroup;


    /**
     * True once the pattern lock has been satisfied for this foreground session. onStop clears it
     * when the app truly leaves, so the next onStart asks for the lock again.
     */
    private boolean lockVerified;

    /**
     * Message of the last wait dialog shown. Finishing flows compare it with their own start text
     * to dismiss only the dialog they opened; for example, onControllersScanned closes only the
     * scanning dialog.
     */
    private String circleDialogMessage = "";


    /**
     * Set by the wait dialog's show listener and cleared by stopDialog, stopDialog_CurrentThread
     * and cancel. Background threads poll it before starting work. The callback overload of
     * showCircleDialogInCurrentThread installs no show listener, so after it this flag stays
     * false.
     */
    private boolean circleDialogShown;


    /**
     * True from speakAloud until onStopSpeaking. restartVoiceListening and onStopSpeaking check it
     * so listening does not resume in the middle of speech.
     */
    private boolean speaking;

    /**
     * Set by openAnotherActivity just before starting one of the app's own screens, and cleared in
     * onActivityResult. While true, onStop keeps the model attached and onStart skips the lock
     * screen.
     */
    private boolean onStopByOwnApp;

    /**
     * True while the display loop thread is running. waitStopThreadDisplayChannelsValuesNeedWork
     * polls it so a new loop starts only after the old one exits.
     */
    private boolean mThreadDiaplayChannelsValuesWorking;
    /**
     * Loop condition of the display thread and a gate checked by every posted display runnable.
     * Setting it to false stops both the loop and any updates still queued.
     */
    private boolean mThreadDiaplayChannelsValuesNeedWork;


    /**
     * True only after an onStop that detached the model. onLockVerified then restarts controller
     * work, and onDestroy calls offFromUi instead of stopFromUi.
     */
    private boolean wasStoppedInOnStop = false;


    /**
     * True between the start of removeActiveSystem and onActiveSystemRemoved. It stops removal
     * callbacks from navigating away or closing the wait dialog in the meantime.
     */
    private boolean removingSystem = false;
    /**
     * Keys of the systems in the same order as the names in the systems spinner, so a selected
     * index maps straight to a key.
     */
    private ArrayList<String> systemsKeysInSpinner = new ArrayList<>();

    /**
     * Permission whose rationale or app-settings detour is in progress. onActivityResult code 3
     * and the rationale negative button read it to choose the restriction toast.
     */
    private String curPermissionLabel = "";

    /**
     * (для проверки стоит ли заменять иконку микрофона)
     */
    private Drawable iconMicrophoneInactive;


    /**
     * Forces the next control fragment to be rebuilt even when the current fragment already has
     * the same type and system. Set before showPrevControlFragment calls after a group, system or
     * controller change, and cleared when the fragment is created.
     */
    private boolean needRecreateControlFragment;

    /**
     * Cache of the last rendered bottom panel: text, color, drawable, Wi-Fi level and
     * clickability. updateBottomInfoView skips redrawing when nothing differs.
     */
    private String bottomViewText = "";
    /**
     * Integer.MIN_VALUE means no color has been rendered yet, so the first update always draws.
     */
    private int bottomViewTextColor = Integer.MIN_VALUE;
    private Drawable bottomViewDrawable;
    /**
     * Integer.MIN_VALUE hides the device Wi-Fi level view. Any other number is shown as text, but
     * only while the app is in IndividualControlling.
     */
    private int bottomViewWifiLevelInDevice = Integer.MIN_VALUE;
    private boolean bottomViewWiFiLevelInDeviceClickable;

    /**
     * System whose settings asked for location, forwarded to tryGetLocationForSystemSettings once
     * the permission is granted.
     */
    private String systemKeyForLocationPermission = "";

    /**
     * (ключ визуальной группы, по которой фильтруется индикация подключения контроллеров)
     */
    private String keyOfVisualGroup = "";
    /**
     * Controller type to scan for when the location permission arrives later.
     * startScanNotActivatedControllersWithType sets it, and most other entry points reset it to
     * Undefined.
     */
    private ControllerType controllerTypeForScanController = ControllerType.Undefined;
    /**
     * Identifier shown by the open controller info dialog, so showInfoOfController can ignore a
     * repeat request for the same controller. It is reset to undefined when the dialog is
     * dismissed.
     */
    private ControllerIdentifier mControllerIdentifierOfDialogControllerInfo = ControllerIdentifierUtils.createUndefined();


    /**
     * Startup order matters here. The theme is applied before super.onCreate so it takes effect,
     * the model receives this activity before any view exists, and initInnerObjects sets
     * thisActivity and r before helpers that build dialogs or adapters. Controller work starts
     * here only when no pattern lock is waiting to be verified.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() start");
        // Portrait is the default. setOrientation_Landscape and setOrientation_Portrait let the
        // model change it, and onDestroy checks isChangingScreenOrientationByOwnApp to tell such a
        // recreation apart from a real exit.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //адаптиверуем нашу тему
        ThemeHelper.onActivityCreateSetTheme(this);
        // Called after the theme is set, because a theme applied later would not affect views
        // inflated from this point on.
        super.onCreate(savedInstanceState);

        mModel = AppCore.getModel();
        mModel.onChangedScreenOrientation();

        //control стартует
        ControlAppClosed.getInstance().onStartApp();


        //log analytics data start----------
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call logAnalyticsData_StartWork()");
        mModel.logAnalyticsData_StartWork();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call setContentView()");
        // Must come before any findViewById below; every view lookup in this class relies on
        // activity_main being inflated.
        setContentView(R.layout.activity_main);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() after setContentView()");

        //Наш кастомний тулбар
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title text is cleared; the toolbar layout holds the sp_toolbar spinner instead, and
        // initSpinnerVisualGroups binds it.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //получение менеджера контроллеров
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call ControllersSystemsManager.getInstance()");
        controllersSystemsManager = ControllersSystemsManager.getInstance();

        // Ensures the first control fragment is built fresh whichever show method runs first after
        // startup.
        needRecreateControlFragment = true;

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call PreferencesHelper.setMessagesActivityAtTop(false)");
        PreferencesHelper.setMessagesActivityAtTop(false);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call mModel.setUi(this)");
        // Registers this activity as the model's UI so callbacks start arriving. onStop sets it to
        // null when the app really goes to background, and onLockVerified registers it again.
        mModel.setUi(this);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call ControlGroupManager.getInstance().setUiListener(this)");
        ControlGroupManager.getInstance().setUiListener(this);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call initInnerObjects()");
        // thisActivity, r, fragmentContainerId and the inactive microphone icon are set here.
        // Dialog builders, fragment lookups and onVoiceListeningStop depend on them, so nothing
        // that uses them may move above this call.
        initInnerObjects();

        // With a pattern lock the controllers stay idle until LockInputActivity returns RESULT_OK,
        // at which point handleActivityLockResult calls startWorkWithControllers.
        if (!LockManager.getInstance().needVerifiedPatternLock()){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call onFinishRestoreSystemsFromBackup()");
            startWorkWithControllers();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() after onFinishRestoreSystemsFromBackup()");
        }

        //NavigationDrawer init items
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState draws the
        // hamburger icon that iconDrawer captures below.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item taps go to onNavigationItemSelected, which closes the drawer and runs the
        // action only after the drawer has closed.
        navigationView.setNavigationItemSelectedListener(this);

        // Binds the add-system icon in the drawer header to the confirmation dialog.
        initButAddSystem();

        // initSpinnerSystems posts its body, so spVisualGroups, which is assigned by
        // initSpinnerVisualGroups right after this call, is already set when the posted runnable
        // reads it.
        initSpinnerSystems();

        initSpinnerVisualGroups();
        // The Wi-Fi level label of the active controller opens a detail dialog on tap.
        initTextViewWiFiLevelInDevice();

        //получение иконки для кнопки drawer
        iconDrawer = toolbar.getNavigationIcon();

        initViews();

        //применяем шрифты
        FontHelper.replaceFonts(App.getContext(), ((ViewGroup) this.findViewById(android.R.id.content)));

        // Saves the phone/tablet flag once per install; later launches return early from that
        // method.
        storeAndroidDeviceType();

        // The Wi-Fi state permission check is asked of the model only when at least one controller
        // exists, since a fresh install has no controller to connect to.
        if (ControllersManager.getInstance().getAllControllers().size() > 0) {
            mModel.verifyWiFiStateChangePermission();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() finish");
    }

    /**
     * Taps on the bottom connection panel open the connection type sheet for the active system.
     */
    private void initViews() {
        findViewById(R.id.ll_connection_info).setOnClickListener(view -> {
            onClickBottomConnectionView();
        });
    }

    /**
     * Builds a new connection type sheet for the active system key on each tap. It returns early
     * while the previous sheet is still showing, so a double tap opens only one.
     */
    private void onClickBottomConnectionView() {
        if (mDialogConnectionType != null && mDialogConnectionType.isShowing()) {
            return;
        }
        final String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        mDialogConnectionType = DialogFactory.createConnectionTypeDialog(thisActivity, activeSystemKey,
                mModel.getDialogConnectionTypeCallback());
        mDialogConnectionType.show();

    }

    /**
     * Stores android_device_type in the default preferences the first time only. -1 is the missing
     * marker; 1 is stored for a tablet, as judged by DeviceHelper, and 0 otherwise. Example: a
     * first launch on a tablet reads -1, writes 1, and every later launch reads 1 and returns.
     */
    private void storeAndroidDeviceType() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final int defaultValue = -1;
        int deviceType = defaultPrefs.getInt("android_device_type", defaultValue);
        if (deviceType != defaultValue) {
            return;
        }
        // DeviceHelper.isTabletByActivity needs an activity, which is why this runs after
        // setContentView.
        int type = DeviceHelper.isTabletByActivity(this) ? 1 : 0;
        defaultPrefs.edit().putInt("android_device_type", type).apply();
    }

    /**
     * Caches references used throughout the class. thisActivity is the instance that inner classes
     * and helpers receive as their context or callback.
     */
    private void initInnerObjects() {
        thisActivity = this;
        r = App.getContext().getResources();
        fragmentContainerId = R.id.fragmentContainer;
        iconMicrophoneInactive = VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.microphone_off
                , null);


    }

    /**
     * Creates an empty default system through the manager and returns its key; it neither saves it
     * as last active nor updates the UI.
     */
    private String createNewDefaultSystem(){
        String newSystemKey = controllersSystemsManager.createNewDefaultSystemAndReturnKey();

        return newSystemKey;
    }

    /**
     * Tells the model the user entered the system first, then rebuilds both spinners so the drawer
     * and the visual group list reflect it.
     */
    private void enterInDefaultNewSystem(String newSystemKey){
        mModel.onEnteredInSystemFromUi(newSystemKey);

        initSpinnerSystems();
        initSpinnerVisualGroups();
    }



    /**
     * Only binds the toolbar spinner and its listener. The items are filled separately by
     * setItemsOfSpinnerVisualGroupByActiveSystem, which initSpinnerSystems calls when systems
     * exist.
     */
    private void initSpinnerVisualGroups() {

        spVisualGroups = findViewById(R.id.sp_toolbar);
        setSpinnerVisualGroupsOnItemSelectedListener();

    }


    /**
     * The drawer header with the add icon is taken as the last header (count minus one); the same
     * index is used by initSpinnerSystems and decorNavDrawerItemSystem.
     */
    private void initButAddSystem(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) drawer.findViewById(R.id.nav_view);
        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        final View iv_add_system = vNavigationViewHeader.findViewById(R.id.iv_add_system);
        iv_add_system.setOnClickListener((clickedView) -> showDialogConfirmAddSystem());
    }

    /**
     * Asks before creating a system. A positive answer calls addNewSystem, which does the creation
     * on a daemon thread. Any failure while building the dialog is logged and nothing is shown.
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

            // Button colors are applied in the show listener because AlertDialog buttons exist
            // only once the dialog is shown.
            alert.setOnShowListener(dialog -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alert));

            alert.show();
        } catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showDialogConfirmAddSystem() Exception = " + ex);
        }
    }




    /**
     * Rebuilds the drawer for the current set of systems. The whole update is posted to the UI
     * thread. With no systems, both spinners are hidden and the reduced drawer menu is loaded.
     * Otherwise both spinners are filled, the selection listener is attached, and the full menu is
     * loaded.
     */
    private void initSpinnerSystems() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) drawer.findViewById(R.id.nav_view);

        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        spSystems = (Spinner) vNavigationViewHeader.findViewById(R.id.sp_systems);
        postOnUiThread(() -> {
            // An empty system list means first run or the last system was removed, so system and
            // visual group choices make no sense and are hidden.
            if (controllersSystemsManager.getAllSystems().size() == 0) {
                spSystems.setVisibility(View.INVISIBLE);
                spVisualGroups.setVisibility(View.INVISIBLE);

                try {
                    // The menu is cleared before inflating, because inflateMenu appends items and
                    // repeated calls would otherwise duplicate the drawer entries.
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.activity_main_drawer_withou_system);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initSpinnerSystems() 1 Exception = " + e);
                }

            } else {
                spSystems.setVisibility(View.VISIBLE);
                spVisualGroups.setVisibility(View.VISIBLE);

                // initSpinnerBySystemsList posts setAdapter in a further runnable, so the listener
                // attached two lines below is already in place when the adapter reports its
                // initial selection.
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
            // Runs after the menu is reinflated, because decoration targets the fresh menu items.
            decorNavigationDrawerItems(navigationView);


        });
    }

    private void decorNavigationDrawerItems(NavigationView navigationView) {
        decorNavDrawerItemSystem(navigationView);
        decorNavDrawerItemApp();
        FontHelper.replaceFontInNavigationView(navigationView);

    }

    /**
     * Picks the light or dark grey header icon to contrast with the current theme.
     */
    private void decorNavDrawerItemSystem(NavigationView navigationView){
        //обновляем цвет иконки header DrawerView системы
        int indexNavigationViewHeader = navigationView.getHeaderCount() - 1;
        final View vNavigationViewHeader = navigationView.getHeaderView(indexNavigationViewHeader);

        final ImageView iv_nav_header_system_ico = (ImageView) vNavigationViewHeader.findViewById(R.id.iv_nav_header_system_ico);
        iv_nav_header_system_ico.setImageDrawable(PreferencesHelper.isDarkTheme() ?
                VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.drag_light_grey, null) :
                VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.drag_dark_grey, null));
    }

    /**
     * Colors the title of the app section header in the drawer. It returns quietly when the loaded
     * menu has no such item, as the menu for no systems may lack it.
     */
    private void decorNavDrawerItemApp(){
        try{
            final MenuItem mi = ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_group_app_title);
            if (mi == null){
                return;
            }

            // The span covers the whole title (0 to length), so the entire header text takes the
            // accent color.
            SpannableString s = new SpannableString(mi.getTitle());
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.colorAccentDark)),
                    0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mi.setTitle(s);
        } catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decorNavDrawerItemApp() Exception = " + ex);
        }
    }

    /**
     * Tapping the device Wi-Fi level label gives a vibration and then opens the detail dialog.
     */
    private void initTextViewWiFiLevelInDevice() {
        View tv_cur_wifi_device = findViewById(R.id.tv_cur_wifi_device);
        tv_cur_wifi_device.setOnClickListener((clickedView) -> {
            VibrateHelper.vibrateIfNecessary();
            showDetailWifiInfoOfActiveController();

        });
    }

    /**
     * Shows the title and message that MainActivityConnectionViewHelper builds for the active
     * controller's Wi-Fi, with one close button.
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
     * Chooses between the start screen, when no system exists, and the work flow in showWork.
     */
    private void showFirstFragment() {
        if (controllersSystemsManager.getAllSystems().size() == 0) {
            showStart();
        } else {
            showWork();
        }
    }



    /**
     * Opens the right screen for the active system. The UI is marked not ready first, and the
     * paths that finish immediately set it ready again. The key comes from the last active system
     * saved in preferences, falling back to the first system and then to any system. With none
     * left, the start screen appears. Finally a daemon thread restores the active controller if
     * the system is still the same.
     */
    private void showWork() {
        mModel.setUiReady(false);

        String activeSystemKey = "";
        String keyLastActiveSystem = PreferencesHelper.getLastActiveSystemKey();

        // An empty saved key means no system was ever entered, so the first system by the
        // manager's order is used.
        if (keyLastActiveSystem.equals(""))
            activeSystemKey = controllersSystemsManager.getKeyOfFirstSystem();
        else
            activeSystemKey = PreferencesHelper.getLastActiveSystemKey();
        ControllersSystem_v2 activeSystem = controllersSystemsManager.getSystemByKey(activeSystemKey);

        MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() system = " + (activeSystem == null ? "NULL" : activeSystem.getName()));

        // The saved key may point to a removed system; then any remaining system is taken from the
        // set.
        if (activeSystem == null) {
            Set<ControllersSystem_v2> allSystems = controllersSystemsManager.getAllSystems();
            if (allSystems.size() > 0)
                activeSystem = allSystems.iterator().next();
        }

        // Both lookups failed, so no system exists and the start screen is the only valid target.
        if (activeSystem == null) {
            showStart();
        }else {
            activeSystemKey = activeSystem.getKey();
            // The model must know the active system before the fragment chosen below reads it
            // through controllersSystemsManager.
            mModel.onEnteredInSystemFromUi(activeSystemKey);

            // A return from the location settings takes priority. The system parameters reopen,
            // the flag is cleared, and the UI is marked ready since no control fragment will do
            // so.
            if (locationForSystemSettings) {
                handleLocationEnableDialogForSystemSettings();
                locationForSystemSettings = false;
                mModel.setUiReady(true);
            } else if (activeSystem.getControllersMac().size() == 0) {
                if (!(getCurFragment() instanceof ControllersAddingFragment)) {
                    controllerTypeForScanController = ControllerType.Undefined;
                    showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                }else {
                    mModel.setUiReady(true);
                }
            }else {
                int controllersCount = controllersSystemsManager.getCountOfControllersOfSystem(activeSystemKey);

                // The count comes from the manager, not the MAC list. When it is zero while the
                // app state is ControllersAdding, adding continues instead of showing empty
                // controls.
                if ((controllersCount == 0) && (AppCore.getState() == AppState.ControllersAdding)) {
                    controllerTypeForScanController = ControllerType.Undefined;
                    showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                    // Leaves before the daemon thread below, since there is no controller to
                    // restore while adding.
                    return;
                } else {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showWork() call showPrevControlFragment()");
                    // Forces a new control fragment because the system may differ from the one the
                    // current fragment was built for.
                    needRecreateControlFragment = true;
                    showPrevControlFragment();
                }
            }

            // Copied into an effectively final variable for the lambda. The thread then compares
            // it with the system active when it runs, because the user may switch systems in
            // between.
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
     * Restores the saved active controller for the active system, but only when the last control
     * fragment type code is 0 (individual tabs), since the other views have no single active
     * controller.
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

    /**
     * Shows the controller adding screen for a system and type. The toolbar is made visible and
     * voice listening stops while adding.
     */
    private void showCheckingFragmentForAddControllers(String systemKey, ControllerType controllerType) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity showCheckingFragmentForAddControllers() systemKey = " + systemKey + ", controllerType = " + controllerType);
        showToolbar();
        setFragment(ControllersAddingFragment.newInstance(systemKey, controllerType));
        stopListeningVoiceCommandsIfNecessary();
    }

    /**
     * Rebuilds both spinners, which hide themselves when no systems exist, then places the start
     * fragment.
     */
    private void showStart() {
        initSpinnerSystems();
        initSpinnerVisualGroups();
        setFragment(StartFragment.newInstance());
    }

    /**
     * Replaces the container content on the UI thread and first closes any controller info dialog,
     * which belongs to the old screen. commitAllowingStateLoss lets the replace go through even
     * after onSaveInstanceState, where a plain commit would throw; a failure is only logged.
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
     * Fills the systems spinner and selects the last active system by matching its name. Example:
     * names ["Home", "Office"] with "Office" saved as last active select index 1. When the name is
     * not found, as for a removed or empty key, index 0 is used. With duplicate names, the first
     * match wins.
     */
    public void initSpinnerBySystemsList() {
        String keyLastActiveSystem = PreferencesHelper.getLastActiveSystemKey();
        ControllersSystem_v2 lastActiveSystem = controllersSystemsManager.getSystemByKey(keyLastActiveSystem);
        String active_name = lastActiveSystem == null ? "" : lastActiveSystem.getName();

        ArrayList<String> data = controllersSystemsManager.getAllSystemsName();
        // Refreshed together with the names so that spinner index i maps to key i in the listener.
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
        // Adapter and selection are applied on the UI thread, since this method is also called
        // from daemon threads such as addNewSystem.
        postOnUiThread(() -> {
            spSystems.setAdapter(finalSpinnerAdapterForSystems);
            spSystems.setSelection(finalItemIndex);
        });
    }

    /**
     * Builds the visual group spinner for the active system. Entry 0 is the "all" group, then come
     * the system's groups, then an extra "add" label with no key. Example: with two groups, the
     * keys list holds 3 entries and the adapter 4; index 3 is the add item. The saved group key
     * picks the selection, and an unknown key falls back to index 0 ("all").
     */
    public void setItemsOfSpinnerVisualGroupByActiveSystem() {
        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
        ArrayList<VisualGroup> allVisualGroups = new ArrayList<>();
        // The synthetic "all" group always comes first, so index 0 means no filter in every
        // system.
        allVisualGroups.add(VisualGroup.createGroupAll());
        allVisualGroups.addAll(VisualGroupManager.getInstance().getVisualGroupsOfSystem_ArrayList(activeSystemKey));
        ArrayList<String> data = VisualGroupHelper.getNamesOfGroups(allVisualGroups);
        // Appended only to the names, not to the keys list, which is why the listener treats the
        // last adapter position separately.
        data.add(getString(R.string.add_visual_group));

        // The keys list is replaced under its lock because the listener can read it on the UI
        // thread while this runs on a daemon thread.
        synchronized (KEYS_OF_VISUAL_GROUPS_IN_SPINNER) {
            KEYS_OF_VISUAL_GROUPS_IN_SPINNER.clear();
            KEYS_OF_VISUAL_GROUPS_IN_SPINNER.addAll(VisualGroupHelper.getKeysOfGroups_ArrayList(allVisualGroups));
        }

        ArrayAdapter<String> a =
                new ArrayAdapter<String>(this, R.layout.spinner_simple_item, data);
        a.setDropDownViewResource(R.layout.spinner_dropdown_item);

        String lastVisualGroupKey = PreferencesHelper.getLastVisualGroupKey(activeSystemKey);
        // Defaults to the "all" entry when the saved key is missing from the current groups.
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
        // setAdapter and setSelection must run on the UI thread; setSelection then triggers the
        // listener, which leads to onChangedVisualGroup.
        postOnUiThread(() -> {
            spVisualGroups.setAdapter(a);
            spVisualGroups.setSelection(_itemIndex);
        });
    }

    /**
     * Reacts to a system picked in the drawer spinner. The switch itself runs on a daemon thread
     * after the drawer has closed.
     */
    private void setSpinnerSystemsOnItemSelectedListener() {
        spSystems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
                VibrateHelper.vibrateIfNecessary();

                // The first callback after onResume is the spinner reporting its initial
                // selection, so it only arms the flag. Later callbacks are user picks and close
                // the drawer.
                if (mSystemSelectedByUser) {
                    ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
                } else
                    mSystemSelectedByUser = true;

                // Recolors the selected text for the drawer header background; getChildAt(0) can
                // be null before layout, which the catch absorbs.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(
                            ContextCompat.getColor(App.getContext(), R.color.text_main_light));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Index maps to a key through the list built in initSpinnerBySystemsList.
                String systemKey = systemsKeysInSpinner.get(itemIndex);
                ControllersSystem_v2 system = controllersSystemsManager.getSystemByKey(systemKey);
                // A key whose system has meanwhile been removed is ignored.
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

    /**
     * Reacts to the toolbar visual group spinner: the last position creates a group, and any other
     * position switches the filter.
     */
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
                // The adapter holds one more item than the keys list, so the last position is the
                // "add group" label.
                if (groupIndex == adapterView.getCount()-1) {
                    // последний специальный пункт "создать новую группу"
                    createNewVisualGroupOfActiveSystem();
                }else {
                    synchronized (KEYS_OF_VISUAL_GROUPS_IN_SPINNER) {
                        // The keys list can be shorter than the adapter while it is being rebuilt;
                        // an out-of-range index falls back to the "all" group.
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

    /**
     * Switches the visual group filter. Work happens only when the key differs from the current
     * one: the key is saved, the spinner is rebuilt, and the last control fragment is recreated so
     * it shows only that group. Picking the same group again changes nothing.
     */
    private void onChangedVisualGroup(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity onChangedVisualGroup() groupKey = " +
                groupKey + ", keyOfVisualGroup = " + keyOfVisualGroup);

        Fragment f = getCurFragment();

        if (keyOfVisualGroup.equals(groupKey) && (!(f instanceof VisualGroupsListFragment)))
            return;

        if (!keyOfVisualGroup.equals(groupKey)) {
            keyOfVisualGroup = groupKey;
            setLastVisualGroupOfActiveSystem(groupKey);
            // Rebuilds the spinner so its selection follows the key just saved as last group.
            setItemsOfSpinnerVisualGroupByActiveSystem();

            needRecreateControlFragment = true;
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChangedVisualGroup() call showPrevControlFragment()");
            showPrevControlFragment();
        }
    }

    /**
     * Creates an empty group in the active system, saves it as last group and opens its
     * parameters. Passing false means closing those parameters returns to the control fragment
     * instead of the groups list.
     */
    private void createNewVisualGroupOfActiveSystem() {
        String systemKey = controllersSystemsManager.getActiveSystemKey();
        String newGroupKey = VisualGroupManager.getInstance().createVisualGroupAndReturnItsKey(systemKey);
        setLastVisualGroupOfActiveSystem(newGroupKey);
        showVisualGroupParametersFragment(newGroupKey, false);
    }

    /**
     * Creates a system off the UI thread. It saves the system as last active and rebuilds the
     * spinners so it appears selected, then enters it in the model, rebuilds the spinners again,
     * and refreshes the bottom connection panel.
     */
    private void addNewSystem() {
        (new DaemonThread(() -> {
            String newSystemKey = controllersSystemsManager.createNewDefaultSystemAndReturnKey();
            onSystemCreated(newSystemKey);
            enterInDefaultNewSystem(newSystemKey);
            updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
        })).start();
    }

    /**
     * Saving the key first lets initSpinnerBySystemsList select the new system by name.
     */
    private void onSystemCreated(String newSystemKey) {
        PreferencesHelper.setLastActiveSystemKey(newSystemKey);
        initSpinnerBySystemsList();
        setItemsOfSpinnerVisualGroupByActiveSystem();
    }

    /**
     * Enters a system picked in the spinner and reopens the work flow when the screen shows
     * another system. The current fragment's system key is read from the four control fragment
     * types. Example: tabs showing system A while the user picks B give a key of "A" not equal to
     * "B", so showWork runs. Other fragment types leave the key empty, which also triggers
     * showWork.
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

            // Each control fragment exposes its own system key; the catch covers fragments whose
            // arguments are not ready yet.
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

            // showWork runs only while an active system exists, since it needs one to pick a
            // fragment.
            if ((controllersSystemsManager.getActiveSystem() != null) &&
                    ((!controllersSystemsManager.getActiveSystemKey().equals(systemKey) ||
                            _key == null || !_key.equals(systemKey)))) {
                showWork();
            }
        }
    }

    /**
     * Delegates to the model with the application context; a pattern lock delays this call until
     * the lock is verified.
     */
    private void startWorkWithControllers() {
        mModel.startWorkWithControllersFromUi(App.getContext());
    }

    /**
     * Handles back in a fixed order. An open drawer is closed first. With no fragment the app
     * finishes. The visual group screens go back to control or ask to save. A control groups list
     * or group tabs go back to another control view. Fragments that can veto closing are asked.
     * Everything else returns to the controllers list, or finishes the app when the fragment
     * allows it or the system has no controllers.
     */
    @Override
    public void onBackPressed() {
        VibrateHelper.vibrateIfNecessary();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Fragment curFragment = getCurFragment();
            // With no fragment in the container nothing can go back, so the current model task is
            // canceled before finishing.
            if (curFragment == null) {
                mModel.cancelCurrentTaskFromUi();
                finish();
                return;
            }
            // The visual groups list returns to the last control fragment, rebuilt with the
            // spinner refreshed, since groups may have been added or removed.
            if (curFragment instanceof VisualGroupsListFragment) {
                setItemsOfSpinnerVisualGroupByActiveSystem();
                MivoLinLogWriter.getInstance().addLog("cMainActivity onBackPressed() 1 call showPrevControlFragment()");
                needRecreateControlFragment = true;
                showPrevControlFragment();
                return;
            }
            // Unsaved visual group parameters trigger a save-or-discard dialog, whose buttons then
            // decide where to go.
            if (curFragment instanceof VisualGroupParametersFragment) {
                showDialogConfirmExitWithoutSaveVisualGroupParams((VisualGroupParametersFragment) curFragment);
                return;
            }

            // Leaving group parameters discards a group that was created but never confirmed. b is
            // reused below to choose the target after back.
            boolean b = curFragment instanceof ControlGroupParametersFragment;
            if (b)
               ControlGroupManager.getInstance().removeUnconfirmedCreatedGroup();

            // From the control groups list, back goes to the group tabs when the system has any
            // group, otherwise to the controllers list.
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

            // Leaving the adding screen counts as a failed reactivation. Execution continues into
            // the checks below.
            if (curFragment instanceof ControllersAddingFragment)
                ControllerReactivater.getInstance().onFailReactivation();

            // Fragments with unsaved work decide themselves. When closing is allowed they finish
            // their work first, and then the individual tabs or, for controller parameters with
            // the list flag set, the controllers list are shown. A veto keeps the fragment open.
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
            // Only a system with controllers has control screens to return to. Otherwise, or when
            // the fragment is marked as an exit point, the app closes.
            if ((!FragmentsHelper.isCloseAppFromFragment(curFragment)) && (activeSystem != null) && (activeSystem.getControllersMac().size() > 0)) {
                int groupsCount = ControlGroupHelper.getControlGroupsKeysOfSystem(activeSystemKey,
                        ControlGroupManager.getInstance().getAllGroups()).size();

                // Statistics go back to the controllers list. Leaving group parameters with groups
                // present returns to the last control fragment; any other case goes to the list.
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

    /**
     * Offers to save the edited visual group before leaving. Both buttons rebind the spinner and
     * then call onCloseVisualGroupParams, which chooses between the groups list and the control
     * fragment.
     */
    private void showDialogConfirmExitWithoutSaveVisualGroupParams(VisualGroupParametersFragment visualGroupParametersFragment) {

        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            builder1.setCustomTitle(
                    createDialogTitle(
                            r.getString(R.string.visual_group_dialog_exit_without_params_title)
                    )
            );
            builder1.setMessage(
                    r.getString(R.string.visual_group_dialog_exit_without_params_text)
            );
            builder1.setPositiveButton(
                    r.getString(R.string.but_save),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        visualGroupParametersFragment.saveParamsOfVisualGroup();
                        dialog.dismiss();
                        initSpinnerVisualGroups();
                        onCloseVisualGroupParams();
                    }
            );
            builder1.setNegativeButton(
                    r.getString(R.string.but_not_save),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                        initSpinnerVisualGroups();
                        onCloseVisualGroupParams();
                    }
            );

            AlertDialog dialog = builder1.create();
            dialog.setOnShowListener(dialogInterface -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));
            dialog.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogConfirmExitWithoutSaveVisualGroupParams() Exception = " + e);
        }
    }

    /**
     * Refreshes the spinner items, since a group may have been renamed, then returns either to the
     * groups list or to the last control fragment, rebuilt.
     */
    private void onCloseVisualGroupParams() {

        setItemsOfSpinnerVisualGroupByActiveSystem();

        if (returnToVisualGroupListAfterSetParamsOfGroup) {
            openVisualGroupsSettings();
        } else {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCloseVisualGroupParams() call showPrevControlFragment()");
            needRecreateControlFragment = true;
            showPrevControlFragment();
        }
    }

    /**
     * Reopens the control view last used in the active system from the saved type code: 0 gives
     * the individual tabs for the last active controller, 1 the group tabs for the last group, 2
     * the controllers list, and 3 the control groups list. Other codes, or no active system, show
     * nothing.
     */
    private void showPrevControlFragment() {

        String systemKey = controllersSystemsManager.getActiveSystemKey();

        // Without an active system there is no saved control view to restore.
        if (systemKey.equals("")) {
            return;
        }

        int fragmentType = PreferencesHelper.getLastControlFragmentTypeCode(systemKey);

        switch (fragmentType) {

            case 0: {

                showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());

                break;
            }

            case 1: {

                String controlGroupKey = PreferencesHelper.getLastControlGroupKey(systemKey);
                showGroupControlTabsFragmentOfActiveSystem(controlGroupKey);

                break;
            }

            case 2: {

                showControllersListFragment();

                break;
            }

            case 3: {

                showControlGroupsListFragment();

                break;
            }

            default:
                break;
        }
    }

    /**
     * Keeps the menu for later visibility changes and decorates it for the current app state right
     * away, since state changes may have happened before the menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;

        decorToolbarByAppState(AppCore.getState());

        return true;
    }

    /**
     * Routes toolbar actions. Selection actions go to the current list fragment, switching actions
     * change the control view, and the voice action toggles voice control or first requests
     * RECORD_AUDIO.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        VibrateHelper.vibrateIfNecessary();

        int id = item.getItemId();

        if (id == R.id.action_check_all) {

            onClickCheckAll();

            return true;

        } else if (id == R.id.action_remove) {

            onClickRemoveSelectedItems();

            return true;

        } else if (id == R.id.action_update_firmware) {

            onClickUpdateFirmwareSelectedItems();

            return true;

        } else if (id == R.id.action_set_time) {

            onClickSetTimeSelectedItems();

            return true;

        } else if (id == R.id.action_list) {

            // The list button depends on the mode: individual control shows the controllers list,
            // any other state shows the control groups list.
            if (AppCore.getState() == AppState.IndividualControlling) {
                showControllersListFragment();
            } else {
                showControlGroupsListFragment();
            }

            return true;

        } else if (id == R.id.action_group_control) {

            // Group control opens the last used group of the active system, or does nothing when
            // no system is active.
            String systemKey = controllersSystemsManager.getActiveSystemKey();

            if (systemKey.equals("")) {
                return true;
            }

            String groupKey = PreferencesHelper.getLastControlGroupKey(systemKey);

            showGroupControlTabsFragmentOfActiveSystem(groupKey);

            return true;

        } else if (id == R.id.action_individual_control) {

            String systemKey = controllersSystemsManager.getActiveSystemKey();

            if (systemKey.equals("")) {
                return true;
            }

            showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());

            return true;

        } else if (id == R.id.action_read_alert) {

            showAlertDialog();

            return true;

        } else if (id == R.id.action_refresh) {

            onClickRefresh();

            return true;

        } else if (id == R.id.action_reboot) {

            onClickReboot();

            return true;

        } else if (id == R.id.action_voice) {

            // Voice control needs RECORD_AUDIO. Without it a permission request starts, and the
            // user must tap again after granting.
            if (PermissionsHelper.isPermissionGranted(
                    App.getContext(),
                    Manifest.permission.RECORD_AUDIO
                    )
            ) {
                mModel.toggleVoiceControlState(
                        false, UserNotificator.getInstance()
                );
            } else {
                requestRecordAudioPermission();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the adding screen has a refresh action; other fragments ignore it.
     */
    private void onClickRefresh () {

        Fragment curFr = getCurFragment();

        if (curFr instanceof ControllersAddingFragment) {
            ((ControllersAddingFragment)curFr).onClickRefresh();
        }
    }

    /**
     * Any fragment implementing CheckingListener can select all its items.
     */
    private void onClickCheckAll() {

        Fragment curFr = getCurFragment();

        if (curFr instanceof CheckingListener) {
            ((CheckingListener)curFr).checkAll();
        }
    }

    /**
     * Removal is delegated to whichever list is on screen: controllers, control groups or visual
     * groups. Other fragments ignore it.
     */
    private void onClickRemoveSelectedItems () {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickRemoveSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickRemoveSelectedControllers();
        } else if (curFr instanceof ControlGroupsListFragment) {
            ((ControlGroupsListFragment)curFr).onClickRemoveSelectedGroups();
        } else if (curFr instanceof VisualGroupsListFragment) {
            ((VisualGroupsListFragment)curFr).onClickRemoveSelectedGroups();
        }
    }

    /**
     * Batch firmware update, reboot and time setting exist only on the controllers list.
     */
    private void onClickUpdateFirmwareSelectedItems() {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickUpdateFirmwareSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickUpdateFirmwareSelectedItems();
        }
    }

    private void onClickReboot () {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickReboot() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickRebootSelectedItems();
        }
    }

    private void onClickSetTimeSelectedItems () {

        Fragment curFr = getCurFragment();

        if (curFr == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onClickSetTimeSelectedItems() RETURN, curFragment == NULL");
            return;
        }

        if (curFr instanceof ControllersListFragment) {
            ((ControllersListFragment)curFr).onClickSetTimeSelectedItems();
        }
    }

    /**
     * Opens the parameters of the active system, or shows an error toast when none is active.
     */
    private void showSystemParametersFragment() {

        ControllersSystem_v2 systemToChangeParameters = controllersSystemsManager.getActiveSystem();

        if (systemToChangeParameters == null) {
            ToastUtils.showErrToast(this, getResources().getString(R.string.import_no_system_for_settings));
            MivoLinLogWriter.getInstance().addLog("cMainActivity showSystemParametersFragment() activeSystem==null");

            return;
        }

        setFragment(SystemParametersFragment.newInstance(systemToChangeParameters.getKey()));
    }

    /**
     * Opens group control for the active system on the UI thread. With at least one control group,
     * the tabs open on the given group; otherwise the groups list opens so the user can create
     * one.
     */
    public void showGroupControlTabsFragmentOfActiveSystem(String groupKey) {

        postOnUiThread(() -> {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            showToolbar();

            if (activeSystem == null) {

                MivoLinLogWriter.getInstance().addLog("cMainActivity showGroupControlTabsFragmentOfActiveSystem() call errSystemAbsentMessage");
                String err = r.getString(R.string.controllers_system_absent);
                ToastUtils.showErrToast(App.getContext(), err);

            } else {

                String systemKey = activeSystem.getKey();

                if (ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ControlGroupManager.getInstance().getAllGroups()).size() > 0) {
                    setFragment(GroupControlTabsFragment.newInstance(systemKey, groupKey));
                } else {
                    setFragment(ControlGroupsListFragment.newInstance(systemKey));
                }
            }
        });
    }

    /**
     * The app section header item leaves the drawer open; every other item closes it. The action
     * itself runs only after the drawer has closed.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        VibrateHelper.vibrateIfNecessary();

        if (item.getItemId() != R.id.nav_group_app_title) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        doMenuActionAfterCloseDrawer(item);

        return true;
    }

    /**
     * A daemon thread waits for the drawer to close so the action does not run under the closing
     * animation.
     */
    private void doMenuActionAfterCloseDrawer(MenuItem item) {

        new DaemonThread(() -> {

            waitDrawerClosing();
            doMenuActionUiThread(item);

        }).start();
    }

    /**
     * Polls until the drawer is closed or 500 ms have passed, sleeping ThreadHelper.THREAD_WAIT
     * between checks. It blocks its thread, so it is called only from daemon threads and never on
     * the UI thread.
     */
    private void waitDrawerClosing () {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        long timeToWaitClosing = 500; // msec
        long timeEnd = System.currentTimeMillis() + timeToWaitClosing;
        long curTime = System.currentTimeMillis();

        while (drawer.isDrawerOpen(GravityCompat.START) && timeEnd > curTime) {

            try {
                Thread.sleep(ThreadHelper.THREAD_WAIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs the drawer action on the UI thread. Most entries open another activity with a literal
     * request code that matches the constants above, and the voice tags entry first needs
     * RECORD_AUDIO.
     */
    private void doMenuActionUiThread (MenuItem item) {

        runOnUiThread(() -> {
            switch (item.getItemId()) {

                case R.id.nav_smartphones_settings: {
                    showSmartphonesSettings();
                    break;
                }

                case R.id.nav_notifications: {
                    showNotifications();
                    break;
                }

                case R.id.nav_visual_groups: {
                    openVisualGroupsSettings();
                    break;
                }

                case R.id.nav_system_settings: {
                    handleClickSystemSettings();
                    break;
                }

                case R.id.nav_add_controller: {
                    onStartAddControllersToExistSystem();
                    break;
                }

                case R.id.nav_system_remove: {
                    handleClickRemoveSystem();
                    break;
                }

                case R.id.nav_clear_data: {
                    clearData();
                    break;
                }

                case R.id.nav_app_settings: {
                    showAppSettings();
                    break;
                }

                case R.id.nav_backup: {
                    openBackupActivity();
                    break;
                }

                case R.id.nav_voice_tags: {

                    if (PermissionsHelper.isPermissionGranted(
                            App.getContext(),
                            Manifest.permission.RECORD_AUDIO
                    )
                    ) {
                        showVoiceTagsSettings();
                    } else {
                        requestRecordAudioPermission();
                    }

                    break;
                }

                case R.id.nav_tariffs: {
                    openTariffsActivity();
                    break;
                }

                case R.id.nav_scenarios: {
                    openScenariosActivity();
                    break;
                }

                case R.id.nav_about: {
                    openAbout();
                    break;
                }

                case R.id.nav_import: {
                    onStartImportByUser();
                    break;
                }

                case R.id.nav_export: {
                    onStartExportByUser();
                    break;
                }

                case R.id.nav_send_logs: {
                    sendLogs();
                    break;
                }

                default:
                    throw new IllegalStateException("Unexpected value: " + item.getItemId());
            }
        });
    }

    private void showSmartphonesSettings () {
        openAnotherActivity(new Intent(this, SmartphonesSettingsActivityView.class), 15);
    }

    private void showNotifications () {
        openAnotherActivity(new Intent(this, NotificationsActivityView.class), 13);
    }

    /**
     * Opens the visual groups list for the active system on the UI thread; with no active system
     * nothing happens.
     */
    private void openVisualGroupsSettings() {

        postOnUiThread(() -> {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            if (activeSystem == null) {
                return;
            }

            showToolbar();
            setFragment(VisualGroupsListFragment.newInstance(activeSystem.getKey()));
        });
    }

    private void onStartImportByUser () {
        mModel.startImportFromUi();
    }

    private void onStartExportByUser() {
        mModel.startExportFromUi();
    }

    private void openAbout() {
        openAnotherActivity(new Intent(this, AboutActivity.class), 2);
    }

    private void openBackupActivity() {
        openAnotherActivity(new Intent(this, BackupView.class), 11);
    }

    /**
     * The scenarios screen receives the active system key as system_key; an empty key is passed
     * when no system is active.
     */
    private void openScenariosActivity () {
        Intent intent = new Intent(this, ScenarioActivityView.class);
        intent.putExtra("system_key", controllersSystemsManager.getActiveSystemKey());
        openAnotherActivity(intent, 10);
    }

    private void openTariffsActivity() {
        Intent intent = new Intent(this, TariffZonesActivity.class);
        intent.putExtra("system_key", controllersSystemsManager.getActiveSystemKey());
        openAnotherActivity(intent, 16);
    }

    /**
     * Collects logs and opens an email intent. A wait dialog appears first, and a daemon thread
     * waits up to 1 s for it to show. The logs are then written to two places, where failures are
     * only logged, and zipped. A zip failure shows a toast, closes the dialog and ends the flow.
     * Otherwise the email intent starts on the UI thread. sendingLogs stays true the whole time so
     * a second tap is ignored.
     */
    private void sendLogs() {

        if (sendingLogs)
            return;

        sendingLogs = true;

        showCircleDialog(App.getContext().getString(R.string.wait_done_task));

        new DaemonThread(() -> {

            // Waits so the dialog is visible before the slow file work starts.
            waitDialogBecomeShown();

            try {
                MivoLinLogWriter.getInstance().writeAddedLogsToFile();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() writeAddedLogsToFile Exception = " + e);
            }

            try {
                MivoLinLogWriter.getInstance().writeAddedLogsToFile_InnerFolder();

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() writeAddedLogsToFile_InnerFolder Exception = " + e);
            }

            try {
                // Zipping is the step that can abort: without an archive there is nothing to
                // attach.
                LogsSender.zipLogs_Dir();

            } catch (LogsSendException e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() 1 Exception = " + e.getMessage());
                ToastUtils.showErrToast(App.getContext(), e.getMessage(), 1);
                stopDialog();
                // Cleared here as well, so a failed attempt does not block later tries.
                sendingLogs = false;

                return;
            }

            // The email intent must start on the UI thread, and the dialog is closed first so it
            // does not remain behind the chooser.
            runOnUiThread(() -> {

                stopDialog();

                try {
                    LogsSender.sendLogs_IntentEmail(thisActivity);

                } catch (LogsSendException e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity sendLogs() 2 Exception = " + e.getMessage());
                    ToastUtils.showErrToast(App.getContext(), e.getMessage(), 1);
                }

                sendingLogs = false;
            });

        }).start();
    }

    /**
     * Waits up to 1000 ms for the shared dialog to exist and be showing, sleeping
     * ThreadHelper.THREAD_WAIT between checks. It checks dialog.isShowing directly rather than
     * circleDialogShown and returns on timeout either way.
     */
    private void waitDialogBecomeShown() {

        long maxTimeToWait = 1000; // msec
        long timeEnd = System.currentTimeMillis() + maxTimeToWait;
        long curTime = System.currentTimeMillis();

        MivoLinLogWriter.getInstance().addLog("cMainActivity waitDialogBecomeShown() sleep, " + " start");

        // wait until the dialog is shown or the time runs out
        while ((dialog == null || !dialog.isShowing()) && timeEnd > curTime) {

            try {
                Thread.sleep(ThreadHelper.THREAD_WAIT);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            curTime = System.currentTimeMillis();
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity waitDialogBecomeShown() sleep, " + " finish");
    }

    /**
     * Asks for confirmation before the model clears app data; after clearing, the model calls
     * onDataClear, which reopens the first screen.
     */
    private void clearData() {

        try {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            builder1.setCustomTitle(
                    createDialogTitle(
                            thisActivity.getResources().getString(R.string.clear_data_dialog_title)
                    )
            );
            builder1.setMessage(thisActivity.getResources().getString(R.string.clear_data_dialog_text));

            builder1.setPositiveButton(
                    thisActivity.getResources().getString(R.string.clear_data_dialog_positive_but_text),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();
                        mModel.clearDataFromUi();

                        dialog.dismiss();
                    }
            );

            builder1.setNegativeButton(
                    thisActivity.getResources().getString(R.string.clear_data_dialog_negative_but_text),
                    (dialog, id) -> {
                        VibrateHelper.vibrateIfNecessary();

                        dialog.dismiss();
                    }
            );

            builder1.setCancelable(true);

            AlertDialog dialog = builder1.create();
            dialog.setOnShowListener(dialogInterface -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));
            dialog.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity clearData() Exception = " + e);
        }
    }

    public View createDialogTitle(String title) {

        LayoutInflater inflater = thisActivity.getLayoutInflater();
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.dialog_title, null);
        // the root of the layout is the title text view
        ((TextView) customView).setText(title);

        // The root of dialog_title is the text view itself, so the cast above and the returned
        // view are the same object.
        return customView;
    }

    private void showAppSettings() {
        openAnotherActivity(new Intent(this, PreferencesApp.class), 5);
    }

    private void showVoiceTagsSettings() {
        openAnotherActivity(new Intent(this, VoiceCommandsSettingsActivity.class), 9);
    }

    /**
     * Every launch of an own screen goes through here. It closes the controller info dialog, and
     * it sets onStopByOwnApp so the coming onStop keeps the model attached and onStart skips the
     * lock when returning. onActivityResult clears the flag.
     */
    private void openAnotherActivity (Intent intent, int requestCode) {

        dismissDialogControllerInfoIfNecessary();
        onStopByOwnApp = true;
        startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the system parameters only when the active system's permissions allow changes;
     * otherwise it shows a denial toast. With no active system nothing happens.
     */
    public void handleClickSystemSettings() {

        final ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

        if (activeSystem == null) {
            return;
        }

        // check is change system access permitted
        if (ControllersPermissionsHelper.isChangeSystemParamPermission(activeSystem.getPermissions())) {
            // The permission bits come from the system object, so the check follows whatever
            // permissions were imported or assigned for it.
            showSystemParametersFragment();
        }
        else {
            ToastUtils.showErrToast(App.getContext(), getString(R.string.permission_change_system_param_denied));
            MivoLinLogWriter.getInstance().addLog("cMainActivity onOptionsItemSelected() the change system parameters is banned by system permissions");
        }
    }

    /**
     * Handles user click on "Remove system" button
     */
    private void handleClickRemoveSystem() {

        ControllersSystem_v2 activeSys = controllersSystemsManager.getActiveSystem();
        // Nothing to remove without an active system.
        if (activeSys == null) return;

        // The confirmation screen receives the name, the controller count and the permissions so
        // it can offer only the allowed removal types.
        Intent intent = new Intent(this, ConfirmDeleteSystemDialog.class);
        intent.putExtra("system_name", activeSys.getName());
        intent.putExtra("controllers_count",
                controllersSystemsManager.getCountOfControllersOfSystem(activeSys.getKey()));
        intent.putExtra("system_permissions", activeSys.getPermissions());

        openAnotherActivity(intent, 8);
    }

    /**
     * Opens the control groups list for the active system on the UI thread; with no active system
     * nothing happens.
     */
    private void showControlGroupsListFragment() {

        postOnUiThread(() -> {
            ControllersSystem_v2 csys = controllersSystemsManager.getActiveSystem();
            if (csys == null) return;
            showToolbar();
            setFragment(ControlGroupsListFragment.newInstance(csys.getKey()));
        });
    }

    /**
     * Dispatches results of own screens by literal request code. 0 and 11 reload everything after
     * an import or backup, 1 rebuilds the spinners after export, 3 re-checks a permission, 14
     * handles an app update, 5 handles preferences, and 6, 7, 8 and 12 pass the result to their
     * dialog handlers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        MivoLinLogWriter.getInstance().addLog("cMainActivity onActivityResult() requestCode = " + requestCode);

        // Clears the flag set by openAnotherActivity, since the app is back in front.
        onStopByOwnApp = false;

        // Import and backup change the database behind the managers, so systems and channel
        // commands are reloaded before the UI is rebuilt.
        if (requestCode == 0 ||
                requestCode == 11) {
            controllersSystemsManager.updateSystemsFromDb();
            ChannelCommandsManager.getInstance().updateCommandsFromDb();

            // With no systems after the reload, nothing is entered.
            if (controllersSystemsManager.getAllSystemsKeys().size() != 0) {
                initSpinnerSystems();
                initSpinnerVisualGroups();
                ControllersSystem_v2 activeSys = controllersSystemsManager.getActiveSystem();
                // Keeps the active system when it still exists after the reload; otherwise the
                // first one is entered.
                String keyForEnter = (activeSys == null) ? controllersSystemsManager.getKeyOfFirstSystem()
                        : activeSys.getKey();
                mModel.onEnteredInSystemFromUi(keyForEnter);
            }
        } else if (requestCode == 1) {
            // Export may have changed which systems exist, so the spinners are rebuilt before the
            // model hears about the finish.
            initSpinnerSystems();
            initSpinnerVisualGroups();
            mModel.onExportFinishedFromUi();
        } else if (requestCode == 3) {

            // Without a pending permission label, a return from app settings has nothing to check.
            if (curPermissionLabel.equals("")) return;

            // Still not granted after the settings detour: the request guard is released and the
            // restriction toast explains what stays unavailable.
            if (!PermissionsHelper.isPermissionGranted(App.getContext(), curPermissionLabel)) {
                permissionRequesting = false;
                showToastPermissionDeniedRestricts(curPermissionLabel);
            }
        } else if (requestCode == 14) {
            handleAppUpdateResult(resultCode);
        } else if (requestCode == 5) {
            handlePreferencesChanges(data);
        } else if (requestCode == 6) {
            handleRemoveFailedRemovedControllersDialogResult(resultCode, data);
        } else if (requestCode == 7) {
            handleColorPickerDialogResult(resultCode, data);
        } else if (requestCode == 8) {
            handleConfirmDeleteSystemDialogResult(resultCode, data);
        } else if (requestCode == 12) {

            handleActivityLockResult(resultCode);
        }
    }

    /**
     * Handles result of the update process.
     * @param resultCode Result code from the update process.
     */
    private void handleAppUpdateResult(int resultCode) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity handleAppUpdateResult() resultCode = " + resultCode);

        // Any non-OK result, including a user cancel, shows an update-failed toast.
        if (resultCode != Activity.RESULT_OK) {
            String errText = getString(R.string.app_update_failed);
            ToastUtils.showErrToast(App.getContext(), errText, Toast.LENGTH_LONG);
        }

    }

    /**
     * Handles result of the Activity that locks the app when the lock is set.
     * @param resultCode Result of the Activity call.
     */
    private void handleActivityLockResult(int resultCode) {
        // Cancelling the lock screen shuts the model down and closes the app, so the controls are
        // not reachable without the pattern.
        if (resultCode == Activity.RESULT_CANCELED) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity handleActivityLockResult() resultCode = RESULT_CANCELED");
            // Turns the model off before finishing, as onDestroy alone might only stop it.
            mModel.offFromUi();
            finish();
        } else if (resultCode == Activity.RESULT_OK) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity handleActivityLockResult() resultCode = RESULT_OK, call " +
                    "onFinishRestoreSystemsFromBackup()");
            startWorkWithControllers();

            // Marks the session verified so onResume continues instead of returning early.
            lockVerified = true;
        }
    }

    private void handleLocationEnableDialogForSystemSettings() {

        // Reopens the system parameters after the location settings and tells the model that the
        // location dialog is closed.
        locationForSystemSettings = false;
        showSystemParametersFragment();
        mModel.onLocationSettingsDialogClosed();
    }

    private void handleRemoveFailedRemovedControllersDialogResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Set<ControllerIdentifier> controllersIdentifiers = new HashSet<>();

            try {
                // The extra is read as a Serializable and cast to a set; a missing or wrong extra
                // is logged and leaves the empty set.
                controllersIdentifiers = (Set<ControllerIdentifier>) data.getSerializableExtra("controllers_identifiers");
            } catch (Exception e) {
                MivoLinLogWriter.getInstance()
                        .addLog("cMainActivity handleRemoveFailedRemovedControllersDialogResult() Exception = "
                                + e);
            }

            // The model receives its own HashSet copy, and a null extra becomes an empty set
            // rather than null.
            HashSet<ControllerIdentifier> copy = (controllersIdentifiers != null) ? new HashSet<>(controllersIdentifiers) : new HashSet<>();
            mModel.removeControllersFromUi(copy);
        }
    }

    private void handleColorPickerDialogResult(int resultCode, Intent data) {

        // A result without a waiting listener is dropped.
        if (colorPickerListener == null) return;

        if (resultCode == Activity.RESULT_CANCELED) {
            colorPickerListener.onColorPickingCanceled();
        } else if (resultCode == Activity.RESULT_OK) {

            // Missing extras fall back to white at 100 percent brightness.
            int initColor = data.getIntExtra("init_color", Color.WHITE);
            int colorBrightness = data.getIntExtra("color_brightness", 100);
            colorPickerListener.onColorPicked(initColor, colorBrightness);
        }
        // Cleared after any result, including a cancel, so the next picker needs a new listener.
        colorPickerListener = null;
    }

    private void handleConfirmDeleteSystemDialogResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A missing extra defaults to REMOVE_SYSTEM_AND_RESET_CONTROLLERS, so resetting is the
            // choice taken when the dialog gives none.
            int removeSystemType = data.getIntExtra("remove_system_type",
                    Constants.REMOVE_SYSTEM_AND_RESET_CONTROLLERS);
            boolean needResetControllers = (removeSystemType == Constants.REMOVE_SYSTEM_AND_RESET_CONTROLLERS);
            removeActiveSystem(needResetControllers);
        }
    }

    /**
     * Marks a system removal in progress, shows the deleting wait dialog, and hands the active
     * system to the removal thread; with no active system nothing happens.
     */
    private void removeActiveSystem(boolean resetControllers) {

        ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();
        MivoLinLogWriter.getInstance().addLog("cMainActivity removeActiveSystem() resetControllers = "
                + resetControllers + ", activeSystem = "
                + (activeSystem == null ? "NULL" : activeSystem.getName()));

        if (activeSystem == null) return;

        // Set before the dialog so the removal callbacks that arrive during deletion do not
        // navigate or close the dialog.
        removingSystem = true;
        showCircleDialog(getString(R.string.deleting_system));
        removeSystemAndItsControlGroupsAndControllers(activeSystem, resetControllers);
    }

    /**
     * Removes the given system and all its control groups in a separate thread, not in the UI thread,
     * after waiting up to 2 seconds for the circle dialog to be shown.
     * @param systemForRemove System to remove.
     * @param withResetAndRemoveAllControllers Whether the controllers of the system are reset too.
     */
    private void removeSystemAndItsControlGroupsAndControllers(ControllersSystem_v2 systemForRemove,
                                                             boolean withResetAndRemoveAllControllers) {

        new DaemonThread(() -> {

            // Polls circleDialogShown, which the wait dialog's show listener sets, so removal
            // starts only after the dialog is visible or 2 s have passed.
            long timeTimeOut = System.currentTimeMillis() + 2000;
            long timeNow = System.currentTimeMillis();
            while (!circleDialogShown && timeTimeOut > timeNow) {
                try {
                    Thread.sleep(ThreadHelper.THREAD_WAIT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeNow = System.currentTimeMillis();
            }

            // Runs on this daemon thread; the model reports the end through onActiveSystemRemoved.
            mModel.removeActiveSystemFromUi(systemForRemove, withResetAndRemoveAllControllers);

        }).start();
    }

    /**
     * Called after the model removed the active system. It rebuilds the spinners, closes the wait
     * dialog and clears removingSystem. With no system left the start screen appears; otherwise
     * the first system is entered and the spinners are rebuilt again for it.
     */
    @Override
    public void onActiveSystemRemoved() {
        initSpinnerSystems();
        initSpinnerVisualGroups();
        stopDialog();
        removingSystem = false;
        if (controllersSystemsManager.getAllSystemsKeys().size() == 0) {
            showStart();
        } else {
            // The first system by the manager's order becomes active; the spinners are rebuilt
            // after entering so they select it.
            mModel.onEnteredInSystemFromUi(controllersSystemsManager.getKeyOfFirstSystem());
            initSpinnerSystems();
            initSpinnerVisualGroups();
        }
    }

    @Override
    public void onStartGetStatistics() {
        showCircleDialog(r.getString(R.string.wait_done_task));
    }

    /**
     * Swaps the wait dialog for a horizontal progress bar sized to the packet count. Cancelling it
     * marks the model task as canceled. Progress starts at 1 because the first packet has already
     * arrived.
     */
    @Override
    public void onGetFirstStatisticsPacket(final int progressBarMax) {

        postOnUiThread(() -> {
            // Runs on the UI thread, so the current-thread variant can close the wait dialog
            // directly.
            stopDialog_CurrentThread();
            progressBarDialog = new ProgressDialog(thisActivity);
            progressBarDialog.setTitle(getResources()
                    .getString(R.string.controller_get_statistics_dialog_title));
            progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBarDialog.setMax(progressBarMax);

            progressBarDialog.setOnCancelListener((dialog) -> {
                mModel.setCurrentTaskCanceledFromUi(true);
            });

            // Taps outside cannot close it; only back cancels, which the listener above turns into
            // a model cancel.
            progressBarDialog.setCanceledOnTouchOutside(false);
            progressBarDialog.show();

            progressBarDialog.setProgress(1);
        });
    }

    /**
     * Moves the progress bar to the received packet number. The visibility check runs on the
     * calling thread, so packets arriving before the bar is shown are skipped.
     */
    @Override
    public void onReceiveStatisticsPacket(final int packetNumber) {

        if ((progressBarDialog == null) || !progressBarDialog.isShowing()) return;

        postOnUiThread(() -> {
            try {
                progressBarDialog.setProgress(packetNumber);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveStatisticsPacket() Exception = " + e);
            }
        });
    }

    @Override
    public void notifyUserControllerNotActive(String controllerIdentifier) {
        String errText = r.getString(R.string.controller_is_not_active, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errText, Toast.LENGTH_SHORT);
    }

    @Override
    public void onStopGetStatistics() {
        stopDialog();
        dismissProgressBarDialog();
    }

    /**
     * Closes the shared progress bar on the UI thread and nulls it so a new task builds a fresh
     * one. It returns early when there is no bar.
     */
    private void dismissProgressBarDialog() {
        if (progressBarDialog == null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity dismissProgressBarDialog() Exception = " +
                            e);
                }
                progressBarDialog = null;
            }
        });
    }

    @Override
    public void notifyUserStatisticsGotFailed(String controllerIdentifier) {
        String errorStr = r.getString(R.string.failed_get_statistics, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserStatisticsParsingFailed(String controllerIdentifier) {
        String errorStr = r.getString(R.string.failed_parsing_statistics, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    /**
     * The presenter receives the data before the dialog is created, because the dialog reads it
     * from the presenter. Both the wait dialog and the progress bar are closed.
     */
    @Override
    public void showStatistics(final String systemKey,
                               final StatisticsDataModel statisticsDataModel) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity showStatistics() systemKey = " + systemKey +
                ", controllerIdentifier = " + statisticsDataModel.controllerIdentifier +
                ", statisticsDataModel.minCorrectDate = " + statisticsDataModel.minCorrectDate +
                ", statisticsDataModel.maxCorrectDate = " + statisticsDataModel.maxCorrectDate +
                ", blocksSize = " + statisticsDataModel.blocks.size());

        StatisticsFragmentPresenter.getInstance().setData(systemKey, statisticsDataModel);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogControllerStatistics = DialogFactory
                        .createDialogControllerStatistics(thisActivity);
                dialogControllerStatistics.show();
            }
        });

        stopDialog();
        dismissProgressBarDialog();
    }

    /**
     * Shows dialog with charts.
     * @param controller Controller for which charts are shown.
     * @param sdm Statistics data model itself.
     */
    @Override
    public void showCharts(final Controller controller, final StatisticsDataModel sdm,
                            int channelNumberForDefaultChart) {

        MivoLinLogWriter.getInstance().addLog("cMainActivity showCharts() controller = "
                + (controller == null ? "NULL" : controller.getAlias()) +
                ", controllerIdentifier = " + sdm.controllerIdentifier +
                ", statisticsDataModel.minCorrectDate = " + sdm.minCorrectDate +
                ", statisticsDataModel.maxCorrectDate = " + sdm.maxCorrectDate +
                ", blocksSize = " + sdm.blocks.size() +
                ", channelNumberForDefaultChart = " + channelNumberForDefaultChart);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DialogChartView(thisActivity, controller, sdm,
                        channelNumberForDefaultChart).show();
            }
        });

        stopDialog();
        dismissProgressBarDialog();

    }

    /**
     * The timer download ends the same way as statistics: the wait dialog and any progress bar are
     * closed.
     */
    @Override
    public void onStopGetTimers() {
        stopDialog();
        dismissProgressBarDialog();
    }

    @Override
    public void notifyUserTimersGotFailed(String controllerIdentifier) {
        stopDialog();
        String errorStr = r.getString(R.string.failed_get_timers, controllerIdentifier);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    /**
     * Channel activation and deactivation show the wait dialog until onChannelActivated,
     * onChannelDeactivated or the failure callback closes it.
     */
    @Override
    public void onStartChannelActivation() {
        showCircleDialog(getString(R.string.wait_done_task));
    }

    @Override
    public void onStartChannelDeactivation() {
        showCircleDialog(getString(R.string.wait_done_task));
    }

    @Override
    public void onChannelActivated() {
        stopDialog();
    }

    @Override
    public void onChannelDeactivated() {
        stopDialog();
    }

    @Override
    public void onCommandOfActivationChannelFailed() {
        stopDialog();
        String errorStr = getString(R.string.error_channel_activation_command);
        ToastUtils.showErrToast(App.getContext(), errorStr, Toast.LENGTH_LONG);
    }

    /**
     * Changes work of application if after closing the preference screen the corresponding preference is changed.
     *
     * @param data Data of the intent that was used to open the preference screen.
     */
    private void handlePreferencesChanges(Intent data) {
        // Stay-awake is reapplied on every return from preferences, whether or not that preference
        // changed.
        boolean keepDisplayOnWhileInApp = PreferencesHelper.isKeepAwake();
        setStayAwake(keepDisplayOnWhileInApp);

        if (data != null) {
            boolean isThemeChanged = data.getBooleanExtra("was_theme_changed", false);

            if (isThemeChanged) {
                changeTheme();
            }
        }
    }

    /**
     * Restarts the app for a theme change. A separate thread waits 500 ms and then starts a new
     * instance of this activity, while OsHelper.killAppProcess is called right away on the current
     * thread.
     */
    private void changeTheme() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity changeTheme() ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sleepT = 500;

                try {
                    Thread.sleep(sleepT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                thisActivity.startActivity(new Intent(thisActivity, thisActivity.getClass()));
            }
        }).start();

        OsHelper.killAppProcess();
    }

    /**
     * Entry point from the start fragment's create button.
     */
    public void onClickedCreateNewSystem() {
        createNewSystemAndEnterInIt();
    }

    /**
     * Creates newly empty system, enters in it and shows WorkFragment with new system information.
     */
    private void createNewSystemAndEnterInIt() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity createNewSystemAndEnterInIt() ");
        enterInDefaultNewSystem(createNewDefaultSystem());
        showWork();
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    public void onClickedImportSystem() {
        onStartImportByUser();
    }

    public void onClickedBackupFromFile() {
        openBackupActivity();
    }

    /**
     * Starts the channel display loop and the stay-awake setting, then decides on the lock. The
     * lock screen opens only when a pattern is set, it has not been verified this session, and the
     * app is not returning from one of its own screens. Otherwise the session counts as verified
     * and the UI is attached.
     */
    @Override
    public void onStart() {
        super.onStart();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStart() " + "start, wasStoppedInOnStop = " + wasStoppedInOnStop);

        // Started on every onStart and stopped in every onStop, so channel updates are displayed
        // only while the screen is visible.
        startThreadDisplayChannelsValuesNeedWork();
        setStayAwake(PreferencesHelper.isKeepAwake());

        PreferencesHelper.setCanOpenMainActivityFromNotificationDialog(false);

        // onStopByOwnApp is still true here when returning from an own screen, because
        // onActivityResult clears it later, so such a return skips the lock.
        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified && !onStopByOwnApp) {
            showLockActivity();
        } else {
            lockVerified = true;
            onLockVerified();
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStart() finish");
    }

    private void showLockActivity() {
        Intent intent = new Intent(this, LockInputActivity.class);
        openAnotherActivity(intent, 12);
    }

    /**
     * Reattaches the UI after the lock. It re-registers with the model and control groups, because
     * a full onStop removed both. Controller work restarts only when onStop had stopped it and
     * either location is granted or a system exists. The first fragment is then shown, and all
     * controller views are marked disabled until fresh states arrive.
     */
    private void onLockVerified() {

        VoicePreferencesHelper.setWasStopByUser(false);

        mModel.setUi(this);
        ControlGroupManager.getInstance().setUiListener(this);
        // Both conditions repeat below because the same situation also calls for disabling the
        // views after the fragment is chosen.
        if ((PermissionsHelper.isPermissionGranted(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
        controllersSystemsManager.getAllSystemsKeys().size() > 0) &&
                wasStoppedInOnStop) {
            mModel.startWorkWithControllersFromUi(App.getContext());
        }

        MivoLinLogWriter.getInstance().addLog("cMainActivity onLockVerified() call showFirstFragment()");
        showFirstFragment();
        MivoLinLogWriter.getInstance().addLog("cMainActivity onLockVerified() after showFirstFragment()");

        // Marks views disabled after showFirstFragment so the new fragment also starts from the
        // disabled state.
        if ((PermissionsHelper.isPermissionGranted(App.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
                controllersSystemsManager.getAllSystemsKeys().size() > 0) &&
                wasStoppedInOnStop) {
            disableAllControllersViews();
        }
    }

    /**
     * Disables view of each controller.
     */
    private void disableAllControllersViews() {

        for (Controller controller : ControllersManager.getInstance().getAllControllers()) {
            sendControllerStateToCurFragment(controller, NetworkDevice.State.Disable);
        }
    }

    /**
     * Refreshes connection info and voice listening each time the screen returns. It returns early
     * while a pattern lock is pending verification, so nothing is shown or started behind the lock
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() start");

        // The spinner reports its initial selection again after resume, so that first callback
        // must not close the drawer.
        mSystemSelectedByUser = false;

        // Scenario callbacks reach this screen only between onResume and onPause.
        ControlScenarios.getInstance().setUi(thisActivity);

        if (LockManager.getInstance().needVerifiedPatternLock() && !lockVerified) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() RETURN, lock not verified");
            return;
        }

        // The network state is read fresh, since it may have changed while the screen was hidden.
        onConnectionChanged(NetworkManager.checkNetwork(App.getContext()),
                ImWiFiManager.getInstance().getSsid(), ControllersManager.getInstance().getMode().getType(),
                ImWiFiManager.getInstance().getConnectingSsid());

        // The redraw is guarded because the bottom panel views may not be ready on the first
        // resume.
        try {
            updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() Exception = " + e);
        }

        startListeningVoiceCommandIfNecessary();
        mModel.onResumeMainActivity();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onResume() finish");

    }

    /**
     * Starts listening only when voice control at start is enabled, the user did not stop it, and
     * the listener is neither listening nor suspended. The start is posted to the UI thread.
     */
    private void startListeningVoiceCommandIfNecessary() {
        if (PreferencesHelper.isVoiceControlAtStart() &&
                !VoicePreferencesHelper.wasStopByUser() &&
                !VoiceCommandsListener.getInstance().isListeningOrSuspended()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VoiceCommandsListener.getInstance().startListening(Control.getInstance());
                }
            });

        }
    }

    /**
     * Stops scenario callbacks, closes the wait dialog and stops voice listening whenever the
     * screen loses the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onPause() ");

        ControlScenarios.getInstance().removeUi(thisActivity);

        stopDialog();

        stopListeningVoiceCommandsIfNecessary();
    }

    private void stopListeningVoiceCommandsIfNecessary() {

        if (VoiceCommandsListener.getInstance().isListeningOrSuspended()) {
            VoiceCommandsListener.getInstance().stopListening();
        }
    }

    /**
     * Always stops the display loop, clears stay-awake, stops voice control, and stops the
     * notification manager. Only when the app itself did not open another screen does it also mark
     * the stop, require the lock again, disable controller views, detach the UI from the model and
     * groups, cancel the current task and stop controller work.
     */
    @Override
    public void onStop() {

        super.onStop();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onStop() onStopByOwnApp = " + onStopByOwnApp);

        stopThreadDisplayChannelsValuesNeedWork();

        setStayAwake(false);
        mModel.stopVoiceControlByUser();

        // Reset first, so that only a full stop leaves the flag true for onLockVerified and
        // onDestroy.
        wasStoppedInOnStop = false;

        if (!onStopByOwnApp) {

            wasStoppedInOnStop = true;

            // The next onStart will ask for the pattern again.
            lockVerified = false;
            disableAllControllersViews();

            PreferencesHelper.setCanOpenMainActivityFromNotificationDialog(true);


            // Callbacks arriving while in the background would target a hidden UI, so the model
            // loses its reference until onLockVerified restores it.
            mModel.setUi(null);
            // сбрасываем интерфейс и откладываем работу с контроллерами на потом

            ControlGroupManager.getInstance().setUiListener(null);
            mModel.cancelCurrentTaskFromUi();
            // Controller work resumes in onLockVerified when the app returns.
            mModel.stopWorkWithControllersFromUi();
        }

        MivoLinNotificationManager.getInstance().stop();
    }

    /**
     * Removes the group listener. When the app itself is changing orientation, the model keeps
     * running for the new instance. Otherwise the model is turned off if it was already stopped in
     * onStop, and stopped if not.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MivoLinLogWriter.getInstance().addLog("cMainActivity onDestroy() wasStoppedInOnStop = " + wasStoppedInOnStop);

        ControlGroupManager.getInstance().removeUiListener();

        if (mModel.isChangingScreenOrientationByOwnApp()) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onDestroy() return, changingScreenOrientationByOwnApp");
            // ориентацию экрана меняет само приложение
            return;
        }

        if (wasStoppedInOnStop) mModel.offFromUi();
        else mModel.stopFromUi();
    }

    @Override
    public void selectAddingType(final ArrayList<ControllersAddingType> controllersAddingTypes,
                                 final ISelectControllersAddingTypeCallback callback){

        // A visible selection dialog means the user is already choosing, so a repeat call is
        // ignored.
        if (mDialogSelectControllersAddingType != null &&
                mDialogSelectControllersAddingType.isShowing()) {
            return;
        }

        mDialogSelectControllersAddingType =
                DialogFactory.createDialogSelectControllersAddingType(this,
                        controllersAddingTypes, thisActivity, callback);

        mDialogSelectControllersAddingType.show();
    }

    @Override
    public void notifyUserNeedConnectWifiForAddingControllerRouterWifiSniffer() {

        if (mDialogNeedWifiForControllersAddingRouterWifiSniffer != null &&
                mDialogNeedWifiForControllersAddingRouterWifiSniffer.isShowing()) {
            return;
        }

        mDialogNeedWifiForControllersAddingRouterWifiSniffer =
                DialogFactory.createDialogNeedWifiForControllersAddingRouterWifiSniffer(thisActivity);

        // The factory may return null, in which case nothing is shown.
        if (mDialogNeedWifiForControllersAddingRouterWifiSniffer != null) {
            mDialogNeedWifiForControllersAddingRouterWifiSniffer.show();
        }
    }

    @Override
    public void notifyUserSystemFailAtAddingControllerRouterWifiSniffer() {

        String errMsg = getString(R.string.system_fail_at_contollers_adding_router_wifi_sniffer);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    /**
     * Starts adding controllers to the active system through their access points. It requires an
     * active system and the add/remove permission; without the permission the model shows its
     * denial message. The scan type is reset to Undefined so every type is listed.
     */
    @Override
    public void startAddControllersByApConnection() {

        String systemKey = controllersSystemsManager.getActiveSystemKey();
        if (systemKey.equals("")) return;

        ControllersSystem_v2 система = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        if (система == null) return;

        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(система.getPermissions())) {

            MivoLinLogWriter.getInstance().addLog("cMainActivity startAddControllersByApConnection() " +
                    "RETURN, AddRemoveControllers permission is not granted");

            // уведомляем, что пользователь не имеет права добавлять контроллеры в систему
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();

            return;
        }

        controllerTypeForScanController = ControllerType.Undefined;

        ControllerType controllerTypeForCheckingFragment = ControllerType.Undefined;

        showCheckingFragmentForAddControllers(systemKey, controllerTypeForCheckingFragment);
    }

    @Override
    public void notifyUserStartControllersAddingRouterWifiSniffer(IUiTaskCallback uiTaskCallback) {

        String waitMsg = getString(R.string.wait_done_task);
        showCircleDialog(waitMsg, uiTaskCallback);
    }

    @Override
    public void notifyUserFailControllersAddingRouterWifiSniffer(){

        stopDialog();
        String errMsg = getString(R.string.controller_adding_fail_router_wifi_sniffer);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    @Override
    public void notifyUserStopAddControllerRouterWifiSnifferByTimeout() {

        stopDialog();
        String errMsg = getString(R.string.controller_adding_fail_router_wifi_sniffer_timeout);

        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    @Override
    public void onScanControllersStarted() {

        // The scanning dialog is shown only when no other wait dialog is up; its message is kept
        // so onControllersScanned knows whether it owns the dialog.
        if (dialog == null || !dialog.isShowing()) {
            circleDialogMessage = r.getString(R.string.controllers_scanning_controllers);
            showCircleDialog(circleDialogMessage);
        }
    }

    @Override
    public void onControllersScanned(final LinkedHashSet<Controller> scannedControllers) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Closes the dialog only when it is still the scanning one, so a dialog opened by
                // a later step stays.
                if (circleDialogMessage.equals(
                        r.getString(R.string.controllers_scanning_controllers)
                )) {
                    stopDialog_CurrentThread();
                }

                // The scan results go to the current fragment when it implements ControllersUI;
                // otherwise they are dropped.
                showControllersInCurFragment(scannedControllers);
            }
        });
    }

  @Override
  public void onControllersAddingToSystemStarted() {

    MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemStarted() ");

    circleDialogMessage = getResources().getString(R.string.controllers_adding_controllers);
    showCircleDialog(circleDialogMessage);
  }

  /**
   * Finishes the adding flow. The adding dialog is closed if it is still the current one, and an
   * optional success toast names the active controller. Failed controllers get one error toast
   * each before the tabs open. Without failures the model updates home network data and the
   * individual tabs are rebuilt for the active controller.
   */
  @Override
  public void onControllersAddingToSystemFinished(Set<ControllerIdentifier> identifiersOfFailedAddingControllers,
                                                  ControllerIdentifier identifierOfActiveController,
                                                  boolean showLastContollerAdded) {

    MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
            + "identifiersOfFailedAddingControllers.size = " + identifiersOfFailedAddingControllers.size()
            + ", identifierOfActiveController = " + identifierOfActiveController
            + ", needToast = " + showLastContollerAdded);

    // Compared by text, so a dialog opened by another flow during adding stays open.
    if (circleDialogMessage.equals(
      getResources().getString(R.string.controllers_adding_controllers))
    )
    {
      stopDialog();
    }

    if (showLastContollerAdded) {

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(identifierOfActiveController);
        // A missing controller gives an empty alias in the toast rather than a failure.
        String addingControllerAlias = controller == null ? "" : controller.getAlias();

        String message = getString(R.string.add_controller, addingControllerAlias);
        ToastUtils.showSuccessToast(App.getContext(), message);
    }

        if (identifiersOfFailedAddingControllers.size() > 0) {

            handleFailedAddingControllers(identifiersOfFailedAddingControllers);
        }
        else {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
                    + "call mModel.onSystemHomeNetworkDataChangedFromUi()");

            mModel.onSystemHomeNetworkDataChangedFromUi();

            // The tabs are rebuilt so the new controllers appear even if the same fragment type is
            // already shown.
            needRecreateControlFragment = true;

            MivoLinLogWriter.getInstance().addLog("cMainActivity onControllersAddingToSystemFinished() "
                    + "call showIndividualControlTabsFragment()");
            showIndividualControlTabsFragment(identifierOfActiveController);
        }
      }

      /**
       * Called by the individual tabs when they are created; the wait dialog closes unless a
       * controller or system removal still owns it.
       */
      public void onIndividualControlTabsFragmentCreated() {

          if (!removingControllers && !removingSystem) stopDialog();
      }

      @Override
      public void onControllersRemovingFromSystemStarted(Collection<ControllerIdentifier> controllersIdentifiers) {

        // Keeps the dialog through the fragment changes that removal causes; the finish callback
        // clears the flag.
        removingControllers = true;

        // Opens the wait dialog only if none is visible, to avoid replacing one already shown.
        if ((dialog == null) || (!dialog.isShowing())) {
          showCircleDialog(r.getString(R.string.wait_done_task));
        }
      }

  /**
   * Finishes controller removal and closes the wait dialog. On full success the screen is chosen
   * from the remaining controllers. Failures open the dialog offering to drop those controllers
   * from the system, unless the whole system is being removed, and an error toast lists them.
   */
  @Override
public void onControllersRemovingFromSystemFinished(final Collection<ControllerIdentifier> removedControllers,
                                                    final Collection<ControllerIdentifier> failedRemovingControllers) {

    removingControllers = false;

    stopDialog();

    if (failedRemovingControllers.size() == 0) {

        if (!removingSystem) showFragmentByLeftControllersCount();
    }
    else
    {
        if (!removingSystem) showDialogNeedRemoveFailedRemovingControllersFromSystem(new LinkedHashSet<ControllerIdentifier>(failedRemovingControllers));

        // сообщение об ошибке для не удаленных контроллеров

        Controller controller;
        String macOfController;
        String failControllerName;

        String controllersList = "";
        String delim = "";

        for(ControllerIdentifier controllerIdentifier : failedRemovingControllers) {

            macOfController = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);
            controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);

            // Falls back to the MAC without colons in upper case when the controller object is
            // gone; for example "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
            failControllerName = controller == null ? macOfController.replace(":", "").toUpperCase() : controller.getAlias();

            // Builds a quoted comma list. Example: failures named A and B give "\"A\", \"B\"",
            // because the separator is empty before the first name and ", " after it.
            controllersList = controllersList.concat(delim).concat("\"").concat(failControllerName).concat("\"");
            if (delim.equals("")) delim = ", ";
        }

        String errMsg = r.getString(R.string.removing_controller_failed, controllersList);

        ToastUtils.showErrToast(App.getContext(), errMsg);
    }
  }

      /**
       * With no controllers left, showWork leads to adding. Otherwise the tabs open on the active
       * controller, or on the first controller in sorted order when none is active, which is then
       * made active.
       */
      private void showFragmentByLeftControllersCount(){

          LinkedHashSet<Controller> controllers = ControllersManager.getInstance().getControllersOfActiveSystem();

          if (controllers.size() == 0) {

              showWork();
              return;
          }

          Controller activeController = ControllersManager.getInstance().getActiveController();

          ControllerIdentifier identifierOfActiveController;

          if (activeController != null) {

              identifierOfActiveController = activeController.getIdentifier();
          }
          else {
              // активного контроллера нет - делаем активным первый из отсортированных

              identifierOfActiveController = ControllersHelper.sortControllers(controllers).iterator().next().getIdentifier();
              // Makes the chosen controller active in Control so the model and the tabs agree on
              // it.
              Control.getInstance().setActiveControllerFromUi(identifierOfActiveController);
          }

          needRecreateControlFragment = true;

          showIndividualControlTabsFragment(identifierOfActiveController);
      }

      /**
       * The failed set goes to the dialog activity as a Serializable; its result returns through
       * request code 6 to handleRemoveFailedRemovedControllersDialogResult.
       */
      private void showDialogNeedRemoveFailedRemovingControllersFromSystem(Set<ControllerIdentifier> failedRemoveControllers){

    Intent dialogSureRemoveControllerFromSystem = new Intent(MainActivity.this, RemoveFailedRemovingControllersDialog.class);
    dialogSureRemoveControllerFromSystem.putExtra("controllers_identifiers", (Serializable) failedRemoveControllers);
    openAnotherActivity(dialogSureRemoveControllerFromSystem, 6);
  }

    /**
     * Shows one error toast per failed controller, named by MAC, then opens the tabs on the last
     * active controller of the active system.
     */
    private void handleFailedAddingControllers(Set<ControllerIdentifier> identifiersOfFailedAddingControllers){

    MivoLinLogWriter.getInstance().addLog("cMainActivity handleFailedAddingControllers() "
            + "identifiersOfFailedAddingControllers.size = " + identifiersOfFailedAddingControllers.size());

    String errMsg = "";

    String macOfController;

    for(ControllerIdentifier controllerIdentifier : identifiersOfFailedAddingControllers) {

        macOfController = ControllersManager.getInstance().getMacByControllerIdentifier(controllerIdentifier);

        errMsg = App.getContext().getString(R.string.adding_controller_failed, macOfController);
        ToastUtils.showErrToast(thisActivity, errMsg);
    }

    showIndividualControlTabsFragment(getIdentifierOfLastActiveControllerOfActiveSystem());
  }

  /**
   * An empty key or the "all" group reads the system-wide last controller; a real visual group
   * reads its own saved controller. Example: group "g1" in system "s" returns the controller last
   * used while "g1" was selected.
   */
  private ControllerIdentifier getIdentifierOfLastActiveControllerOfActiveSystem(){

        String systemKey = controllersSystemsManager.getActiveSystemKey();

        return (keyOfVisualGroup.equals("") || VisualGroup.isGroupAll(keyOfVisualGroup)) ?
                PreferencesHelper.getIdentifierOfLastActiveController(systemKey) :
                PreferencesHelper.getIdentifierOfLastActiveControllerOfVisualGroup(systemKey, keyOfVisualGroup);
    }

    /**
     * Opens the tabs on the last active controller of the active system; with no active system
     * nothing happens.
     */
    private void showIndividualControlTabsFragmentForActiveSystem(){

        String activeSystemKey = controllersSystemsManager.getActiveSystemKey();
        if (activeSystemKey.equals("")) return;

        ControllerIdentifier identifier = getIdentifierOfLastActiveControllerOfActiveSystem();

        showIndividualControlTabsFragment(identifier);
    }

        /**
         * Enters the controller's own system first so that showIndividualControlTabsFragment
         * treats it as part of the active system.
         */
        public void showIndividualControlTabsFragmentForController(final ControllerIdentifier controllerIdentifierForFragment) {

            controllersSystemsManager.onEnteredInSystem(controllerIdentifierForFragment.systemKey);

            showIndividualControlTabsFragment(controllerIdentifierForFragment);
        }

        /**
         * Opens the individual tabs on the given controller. The list scroll position is reset to
         * 0. With no controllers in the system, adding opens instead. A controller outside the
         * active system is replaced by the first controller of the current visual group or of the
         * system. The choice is saved as last active. The fragment is recreated only when the type
         * or system differs or a rebuild is forced.
         */
        public void showIndividualControlTabsFragment(ControllerIdentifier identifierOfActiveController) {

            ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

            String activeSystemKey = controllersSystemsManager.getActiveSystemKey();


            PreferencesUiHelper.setControllersListScrollY(activeSystemKey, 0);

            int countOfControllersOfActiveSystem = controllersSystemsManager.getCountOfControllersOfSystem(activeSystemKey);

            // An empty system leads to adding, so the tabs never open without a controller.
            if (countOfControllersOfActiveSystem == 0) {

                controllerTypeForScanController = ControllerType.Undefined;

                MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() " +
                        "countOfControllersOfActiveSystem = 0, call showCheckingFragmentForAddControllers()");

                showCheckingFragmentForAddControllers(activeSystemKey, ControllerType.Undefined);
                return;
            }

            ControllerIdentifier controllerIdentifierForFragment = identifierOfActiveController;

            // The identifier may belong to another system, for example after a system switch; a
            // fallback is then picked.
            if (activeSystem != null && !ControllersHelper.isControllerOfSystem(activeSystem.getKey(), identifierOfActiveController)) {

                // Without a visual group filter, and for a filter that lists no controllers, the
                // first controller of the system is taken; otherwise the first controller of the
                // group.
                if (keyOfVisualGroup.equals("")) {
                    controllerIdentifierForFragment = controllersSystemsManager.getIdentifierOfFirstControllerOfActiveSystem();
                } else if (VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(keyOfVisualGroup).size() > 0) {
                    controllerIdentifierForFragment = VisualGroupManager.getInstance().getControllerIdentifiersOfVisualGroup(keyOfVisualGroup).get(0);
                } else {
                    controllerIdentifierForFragment = controllersSystemsManager.getIdentifierOfFirstControllerOfActiveSystem();
                }
            }

            MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() "
                    + "identifierOfActiveController = " + identifierOfActiveController
                    + ", controllerIdentifierForFragment = " + controllerIdentifierForFragment);


            // Read again because the lookups above can run while the active system changes on
            // another thread.
            activeSystem = controllersSystemsManager.getActiveSystem();

            if (activeSystem != null) {

                saveIdentifierOfLastActiveControllerOfActiveSystem(controllerIdentifierForFragment);
            }

            showToolbar();

            if (activeSystem == null) {

                MivoLinLogWriter.getInstance().addLog("cMainActivity showIndividualControlTabsFragment() "
                        + "call errSystemAbsentMessage");

                String errSystemAbsentMessage = r.getString(R.string.controllers_system_absent);
                ToastUtils.showErrToast(App.getContext(), errSystemAbsentMessage);
                return;
            }

            // Uses the saved group when no filter is set yet, so the tabs open with the same
            // filter as last time.
            if (keyOfVisualGroup.equals("")) keyOfVisualGroup = PreferencesHelper.getLastVisualGroupKey(activeSystemKey);

            Fragment currentFragment = getCurFragment();

            // An existing tab fragment for the same system is reused unless a rebuild is forced,
            // which keeps its tabs and scroll state.
            if (currentFragment == null ||
                    !(currentFragment instanceof IndividualControlTabsFragment) ||
                    !((IndividualControlTabsFragment) currentFragment).getSystemKey().equals(activeSystemKey) ||
                    needRecreateControlFragment) {

                needRecreateControlFragment = false;

                IndividualControlTabsFragment controlTabsFragment =
                        IndividualControlTabsFragment.newInstance(activeSystemKey, controllerIdentifierForFragment, keyOfVisualGroup);

                setFragment(controlTabsFragment);
            }

            // Refreshes the visible tab after a short delay and restarts voice listening if it is
            // set to run.
            updateTabInFragmentIfNecessary();
            startListeningVoiceCommandIfNecessary();
        }

        /**
         * Opens the controllers list for the active system on the UI thread, filtered by the
         * current or saved visual group, and restarts voice listening if needed. With no active
         * system nothing happens.
         */
        private void showControllersListFragment(){

            postOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ControllersSystem_v2 activeSystem = controllersSystemsManager.getActiveSystem();

                    if (activeSystem == null) return;

                    showToolbar();

                    // инициализируем группу для показа фрагмента последней активированной визуальной группы

                    if (keyOfVisualGroup.equals("")) keyOfVisualGroup = PreferencesHelper.getLastVisualGroupKey(activeSystem.getKey());

                    // активируем фрагмент
                    ControllersListFragment controlFragment = ControllersListFragment.newInstance(activeSystem.getKey(), keyOfVisualGroup);

                    setFragment(controlFragment);

                    startListeningVoiceCommandIfNecessary();
                }
            });
        }

        /**
         * Shows only the first pending alert; with no alerts nothing happens.
         */
        private void showAlertDialog(){

        List<String> alerts = AlertManager.getInstance().getAlerts();
        if (alerts.size() == 0) return;

        showHomeNetworkAlert(alerts);
    }

  /**
   * Shows a home network alert with a button leading to the system parameters. The alert flag in
   * preferences is cleared and the toolbar alert icon is hidden first, so the alert does not
   * invite a second look.
   */
  private void showHomeNetworkAlert(final List<String> presentAlerts){

        PreferencesHelper.setNeedShowAlertHomeNetwork(false);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    menu.findItem(R.id.action_read_alert).setVisible(false);
                }
                catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity showHomeNetworkAlert() Exception = " + e);
                }

                AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(
                                MainActivity.this.thisActivity,
                                ThemeHelper.getIdInResourceAlertDialogTheme()
                        );

                View titleView = MainActivity.this.createDialogTitle(MainActivity.this.r.getString(R.string.alert_home_network_title));
                alertDialogBuilder.setCustomTitle(titleView);

                // Only the first alert of the list is shown as the message.
                alertDialogBuilder.setMessage(presentAlerts.get(0));
                alertDialogBuilder.setPositiveButton(MainActivity.this.r.getString(R.string.alert_home_network_but_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();

                        // переходим на фрагмент параметров системы
                        showSystemParametersFragment();

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton(
                        MainActivity.this.r.getString(R.string.alert_home_network_but_negative),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();

                        MainActivity.this.stopDialog();

                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setCancelable(false);          // запрещаем закрытие диалога кнопкой Назад

                //  создаем диалоговое окно
                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
                    }
                });

                try {
                    alertDialog.show();
                }
                catch (Exception e) {

                    MivoLinLogWriter.getInstance().addLog("cMainActivity showHomeNetworkAlert() Exception = " + e);
                }
            }
        });
    }

  public void onStartAddControllersToExistSystem(){

        // Asks the model to start adding; it replies through selectAddingType or one of the adding
        // callbacks.
        App.getModel().onClickAddControllerToActiveSystem();
    }

    @Override
    public void onControllerStateChanged(Controller controller, NetworkDevice.State state) {
        sendControllerStateToCurFragment(controller, state);
    }

    /**
     * Forwards a controller state to the current fragment when it implements ControllersUI. The
     * individual tabs are skipped while the model reports the UI as not ready, so half-built tabs
     * do not receive states.
     */
    private void sendControllerStateToCurFragment(Controller controller, NetworkDevice.State state) {
        Fragment fragmentTmp = getCurFragment();
        if (!(fragmentTmp instanceof ControllersUI)) {
            return;
        }
        // The intersection cast keeps both the Fragment and the ControllersUI type on one
        // variable.
        ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;

        if (curFragment instanceof IndividualControlTabsFragment) {
            if (!mModel.isUiReady()) {
                return;
            }
        }

        // The call into the fragment must run on the UI thread, and states often arrive from
        // network threads.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    curFragment.onControllerStateChanged(controller, state);
                } catch (ClassCastException e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity sendControllerStateToCurFragment() Exception = " + e);
                }
            }
        });
    }

    /**
     * Closes the wait dialog on the UI thread and then clears dialog and circleDialogShown. It
     * returns at once when no dialog exists at call time. It is safe to call from any thread and
     * from flows that never opened a dialog.
     */
    @Override
    public void stopDialog() {
        if (dialog == null)
            return;

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog() Exception = " + e);
                            e.printStackTrace();
                        }
                    }
                    // Nulled even when it was not showing, so the next showCircleDialog starts
                    // clean.
                    dialog = null;
                    circleDialogShown = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the wait dialog directly on the calling thread, so it must be called on the UI
     * thread. Any failure falls back to the posted stopDialog.
     */
    public void stopDialog_CurrentThread() {
        // Copied to a local because the field can be set to null by another path while this runs.
        Dialog currentDialog = this.dialog;
        if (currentDialog == null) {
            return;
        }
        try {
            if (currentDialog.isShowing()) {
                try {
                    this.dialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog_CurrentThread() " +
                            "call stopDialog(), 1 Exception = " + e);
                    stopDialog();
                }
            }
            this.dialog = null;
            circleDialogShown = false;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity stopDialog_CurrentThread() " +
                    "call stopDialog(), 2 Exception = " + e);
            stopDialog();
        }
    }

    @Override
    public void onChannelsValuesChanged(OnChannelsAndParamsChangeListener listener,
                                        Map<ControllerIdentifier, ArrayList<Channel>> allChannels) {
        // Without an active system no screen shows channels, so the values are dropped.
        if (controllersSystemsManager.getActiveSystem() == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() " +
                    "RETURN, activeSystem == NULL");
            return;
        }
        Fragment fragmentTmp = getCurFragment();
        // Only fragments that implement ControllersUI display channel values.
        if (!(fragmentTmp instanceof ControllersUI)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() " +
                    "RETURN, !(f instanceof ControllersUI), f = " + fragmentTmp);
            return;
        }

        ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;
        ControllerIdentifier identifierOfActiveController = ControllersManager.getInstance()
                .getIdentifierOfActiveController();
        // In the individual tabs, values are kept only when the listener covers the active
        // controller and the UI is ready; other controllers' updates would not be visible there.
        if ((curFragment instanceof IndividualControlTabsFragment) &&
                (!listener.getControllersIdentifiers().contains(identifierOfActiveController) || !mModel.isUiReady())) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onChannelsValuesChanged() RETURN, " +
                    "setActiveController isUiReady = " + mModel.isUiReady() +
                    ", identifierOfActiveController = " + identifierOfActiveController +
                    ", listener.getControllersIdentifiers() = " + Arrays.toString(listener.getControllersIdentifiers().toArray())
            );
            return;
        }

        // Buffered only when the current mode allows monitoring; the display loop delivers them
        // within about 100 ms.
        if (ControllersManager.getInstance().canMonitorByModeType()) {
            addChannelsValuesForDisplay(listener, allChannels);
        }
    }

    /**
     * Merges new values into the buffer of the listener. Example: an entry holding controllers A
     * and B, followed by an update for B and C, ends with A, the new B and C until the display
     * loop takes it.
     */
    private void addChannelsValuesForDisplay(OnChannelsAndParamsChangeListener listener, Map<ControllerIdentifier, ArrayList<Channel>> allChannels) {
        synchronized (CHANNELS_VALUES_FOR_DISPLAY) {
            Map<ControllerIdentifier, ArrayList<Channel>> allChannels2 =
                    CHANNELS_VALUES_FOR_DISPLAY.get(listener);
            if (allChannels2 == null) {
                allChannels2 = new HashMap<>();
            }
            // putAll replaces the list of a controller already present, so only the latest values
            // are displayed.
            allChannels2.putAll(allChannels);
            CHANNELS_VALUES_FOR_DISPLAY.put(listener, allChannels2);
        }
    }

    /**
     * Parameter updates are not buffered. When monitoring is allowed, the individual tabs receive
     * them first and then the listener, both on the UI thread. With no active system nothing
     * happens.
     */
    @Override
    public void onParamsValuesChanged(final OnChannelsAndParamsChangeListener listener,
                                      final Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByControllerIdentifier) {
        if (controllersSystemsManager.getActiveSystem() == null) {
            return;
        }
        if (ControllersManager.getInstance().canMonitorByModeType()) {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Fragment fragment = getCurFragment();
                        if (fragment instanceof IndividualControlTabsFragment) {
                            ((IndividualControlTabsFragment) fragment)
                                    .onParamsValuesChanged(paramsByControllerIdentifier);
                        }
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity run() Exception = " + e);
                    }
                    // The listener is called even when the tab update failed, since the failure is
                    // caught and logged above.
                    listener.onParamsChanged(paramsByControllerIdentifier);
                }
            });
        }
    }

    @Override
    public void onControlActionFromUser() {
        updateTabInFragmentIfNecessary();
    }

    /**
     * Called when a fragment's task finishes for a controller. Controller parameters close only
     * when they asked to and the identifier is undefined or their own. They then go to the list or
     * the tabs, according to showControllersListAfterControllerSettings. Other fragments go to the
     * list when that flag is set and they are not the tabs; otherwise the tabs for the active
     * system open.
     */
    @Override
    public void onFragmentTaskDone(ControllerIdentifier mControllerIdentifier) {
        Fragment curFragment = getCurFragment();
        if (curFragment == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onFragmentTaskDone() RETURN, curFragment == NULL");
            return;
        }
        // A task of the settings the user left for the adding screen may end late: the adding
        // screen stays, as showing the tabs would end the add in progress.
        if (curFragment instanceof ControllersAddingFragment) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onFragmentTaskDone() RETURN, curFragment is ControllersAddingFragment");
            return;
        }

        boolean isNeedCloseFragment;
        if (curFragment instanceof ControllerParametersFragment) {
            ControllerParametersFragment controllerFragment =
                    (ControllerParametersFragment) curFragment;
            // An undefined identifier matches any controller, so a task done for all controllers
            // also closes the parameters.
            isNeedCloseFragment =
                    controllerFragment.needCloseFragmentByReceiveParams() &&
                            (mControllerIdentifier.isUndefined() || mControllerIdentifier.equals(controllerFragment.getControllerIdentifier()));
            if (isNeedCloseFragment) {
                if (showControllersListAfterControllerSettings) {
                    stopDialogAndShowControllersListFragmentOfActiveSystem();
                } else {
                    stopDialog();
                    showIndividualControlTabsFragmentForActiveSystem();
                }
            }
        } else if (!(curFragment instanceof IndividualControlTabsFragment) &&
                showControllersListAfterControllerSettings) {
            stopDialogAndShowControllersListFragmentOfActiveSystem();
        } else {
            showIndividualControlTabsFragmentForActiveSystem();
        }
    }

    private void stopDialogAndShowControllersListFragmentOfActiveSystem() {
        stopDialog();
        if (controllersSystemsManager.getActiveSystem() == null) {
            return;
        }
        showControllersListFragment();
    }

    @Override
    public void onDataClear() {
        MivoLinLogWriter.getInstance().addLog("cMainActivity onDataClear() ");
        showFirstFragment();
    }

    @Override
    public void onLocationPermissionDisableWhileControllersScanning() {
        // Records that the user was told, then starts the location permission flow for Wi-Fi
        // scanning rather than for system settings.
        PreferencesHelper.setWasNotificationLocationPermissionDisableWhileControllersScanning(true);
        permissionLocationForSystemSettings = false;
        requestLocationPermission();
    }

    @Override
    public void onLocationDisableWhileControllersScanning() {
        // The preference lets the user turn this dialog off through its checkbox.
        if (PreferencesHelper.getNeedShowDialogLocationDisableWhileControllersScanning()) {
            showDialogLocationDisableWhileControllersScanning();
        }
    }

    /**
     * Shows the location-needed dialog at most once per install. The was_notif_location_disable
     * flag is written before the dialog appears, so the next call returns at once. Creation and
     * show are posted to the UI thread; cancelling shows a restriction toast.
     */
    private void showDialogLocationDisableWhileControllersScanning() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        final boolean wasShow = preferences.getBoolean("was_notif_location_disable", false);
        if (wasShow) {
            return;
        }
        // Stored before showing, so even a failed show does not come back.
        preferences.edit().putBoolean("was_notif_location_disable", true).apply();
        Resources resources = App.getContext().getResources();
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(thisActivity,
                        ThemeHelper.getIdInResourceAlertDialogTheme());
        String title = resources.getString(R.string.wifi_scanning_need_location_dialog_title);
        alertDialogBuilder.setCustomTitle(createDialogTitle(title));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setOnCancelListener(dialog -> {
            VibrateHelper.vibrateIfNecessary();
            stopDialog();
            String toastStr = App.getContext().getResources()
                    .getString(R.string.wifi_scanning_need_location_restriction_toast_scan);
            ToastUtils.showErrToast(App.getContext(), toastStr);
        });
        View inflate = createViewForDialogLocationDisableWhileControllersScanning();
        alertDialogBuilder.setView(inflate);

        try {
            // The dialog is created and shown on the UI thread, and the field is assigned there
            // for the buttons to dismiss.
            postOnUiThread(() -> {
                adLocationDisableWhileControllersScanning = alertDialogBuilder.create();
                adLocationDisableWhileControllersScanning.show();
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onLocationDisableWhileControllersScanning() Exception = " + e);
            ToastUtils.showErrToast(App.getContext(),
                    getString(R.string.wifi_scanning_need_location_dialog_text_wifi_scan));
        }
    }

    /**
     * Builds the custom view: text, a visible "do not show again" box, an OK button that opens
     * location settings, and a cancel button that shows a restriction toast. Both buttons store
     * the checkbox choice.
     */
    private View createViewForDialogLocationDisableWhileControllersScanning() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because AlertDialog.setView attaches the view itself.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_two_but, null);
        initTextForDialogLocationDisableWhileControllersScanning(view);
        CheckBox chbDoNotShowAgain = initChbDoNotShowAgainForDialogLocationDisableWhileControllersScanning(view);
        initButOkForDialogLocationDisableWhileControllersScanning(view, chbDoNotShowAgain);
        initButCancelForDialogLocationDisableWhileControllersScanning(view, chbDoNotShowAgain);
        return view;
    }

    private void initTextForDialogLocationDisableWhileControllersScanning(View view) {
        TextView textViewErrStartScanning = view.findViewById(R.id.tv_dialog_two_but_text);
        String textStartScanning =
                r.getString(R.string.wifi_scanning_need_location_dialog_text_wifi_scan);
        textViewErrStartScanning.setText(textStartScanning);
    }

    private CheckBox initChbDoNotShowAgainForDialogLocationDisableWhileControllersScanning(View view) {
        CheckBox chbDoNotShowAgain = view.findViewById(R.id.chb_dialog_two_but_do_not_show_again);
        // The box is hidden in the shared two-button layout, so it is made visible here.
        chbDoNotShowAgain.setVisibility(View.VISIBLE);
        return chbDoNotShowAgain;
    }

    private void initButOkForDialogLocationDisableWhileControllersScanning(View view, CheckBox chbDoNotShowAgain) {
        TextView butSettingsStartScanning = view.findViewById(R.id.but_dialog_two_but_right);
        String butTextSettingsStartScanning =
                r.getString(R.string.wifi_scanning_need_location_dialog_but_positive);
        butSettingsStartScanning.setText(butTextSettingsStartScanning);
        butSettingsStartScanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();

                // The location settings open as an own screen with code 4, so onStop keeps the
                // model attached.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                openAnotherActivity(intent, 4);
                // A checked box stores false, so onLocationDisableWhileControllersScanning no
                // longer shows the dialog.
                final boolean needShow = !chbDoNotShowAgain.isChecked();
                PreferencesHelper.setNeedShowDialogLocationDisableWhileControllersScanning(needShow);
                try {
                    adLocationDisableWhileControllersScanning.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initButOkForDialogLocationDisableWhileControllersScanning onClick() Exception e = " + e);
                }
            }
        });
    }

    private void initButCancelForDialogLocationDisableWhileControllersScanning(View view, CheckBox chbDoNotShowAgain) {
        View butCancel = view.findViewById(R.id.but_dialog_two_but_left);
        butCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateHelper.vibrateIfNecessary();
                MainActivity.this.stopDialog();
                String toastStr = App.getContext().getResources()
                        .getString(R.string.wifi_scanning_need_location_restriction_toast_scan);
                ToastUtils.showErrToast(App.getContext(), toastStr);
                // Same stored choice as the OK button, so either answer respects the checkbox.
                boolean needShow = !chbDoNotShowAgain.isChecked();
                PreferencesHelper.setNeedShowDialogLocationDisableWhileControllersScanning(needShow);
                try {
                    adLocationDisableWhileControllersScanning.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity initButCancelForDialogLocationDisableWhileControllersScanning onClick() Exception e = " + e);
                }
            }
        });
    }

    /**
     * The arguments other than the mode are not used; the panel reads the network state fresh from
     * the managers.
     */
    @Override
    public void onConnectionChanged(NetState netState, String netName, ModeType oldModeType, String alias) {
        updateNetworkConnectionView(oldModeType, "");
    }

    @Override
    public void onSetTimeToController(String timeStr) {
        String str = getString(R.string.on_set_time_to_controller_message, timeStr);
        ToastUtils.showSuccessToast(App.getContext(), str, Toast.LENGTH_LONG);
    }

    /**
     * This method updates info about connection in bottom panel.
     *
     * @param oldModeType old {@link ModeType}
     * @param alias controller alias used in the connection text.
     */
    private void updateNetworkConnectionView(ModeType oldModeType, String alias) {
        // Reads the SSID being connected to and the current SSID. If either is non-empty the state
        // counts as Wi-Fi; otherwise NetworkManager decides. The text is built from the signal
        // prefix, the network or controller name, and the system's connection title, and then
        // drawn through updateBottomInfoView.
        String connectingSsid = ImWiFiManager.getInstance().getConnectingSsid();
        String curSsid = ImWiFiManager.getInstance().getSsid();
        NetState netState;
        if (curSsid.equals("") && connectingSsid.equals("")) {
            netState = NetworkManager.checkNetwork(App.getContext());
        } else {
            netState = NetState.WiFi;
        }
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        String strNet;
        // A "connected by" suffix is added only for the SSID of an activated controller; alias
        // feeds the text that names it.
        if (ControllersSsidHelper.isSsidOfActivatedControllerWithNetworkDEVICE1M(curSsid)) {
            strNet = MainActivityConnectionViewHelper.getNetworkTextWithControllerAlias(curSsid, alias);
        } else {
            strNet = "";
        }
        if (!strNet.equals("")) {
            strNet = ", " + getString(R.string.connectedBy) + " " + strNet;
        }

        String wifiRssiForDisplay = ImWiFiManager.getInstance()
                .getWiFiRssiForDisplay(ImWiFiManager.getInstance().getBssid());
        String prefixWiFiRssi;
        // A failed SSID gets a blank prefix instead of a signal value.
        if (NetworkManager.isFailedSsid(curSsid)) {
            prefixWiFiRssi = " ";
        } else {
            prefixWiFiRssi = wifiRssiForDisplay + " ";
        }

        String connectionTitleStr;
        // On a controller's own network the title is the SSID, or the mesh label followed by the
        // suffix when one was built. Example: a controller SSID with no suffix gives "<rssi>
        // <ssid>".
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curSsid)){
            if (strNet.equals("")) {
                connectionTitleStr = prefixWiFiRssi + curSsid;
            } else {
                connectionTitleStr = prefixWiFiRssi + getString(R.string.mesh) + strNet;
            }
        } else {
            connectionTitleStr = prefixWiFiRssi + MainActivityConnectionViewHelper
                    .getConnectionTitle(activeSystemKey, netState, curSsid, oldModeType, connectingSsid, alias);
        }
        // The color is derived from the final title string, so the same title always gets the same
        // color.
        int textColor = MainActivityConnectionViewHelper.getConnectionTitleTextColor(connectionTitleStr);

        // The level of the active controller selects both the level icon and its text color.
        int wiFiLevelInActiveController = ControllersManager.getInstance().getWiFiLevelInActiveController();
        final int wifiLevelTextColor =
                MainActivityConnectionViewHelper.getTextColorForWifiLevelInDevice(wiFiLevelInActiveController);
        final Drawable wifiLevelInDevice = MainActivityConnectionViewHelper.getInstance()
                .getWifiLevelInDevice(wiFiLevelInActiveController);
        updateBottomInfoView(MainActivityConnectionViewHelper.getInstance().getConnectionDrawable(netState, curSsid),
                connectionTitleStr, wifiLevelInDevice, wiFiLevelInActiveController, textColor, wifiLevelTextColor);
    }

    /**
     * This method updates bottom view based on passed parameters.
     *
     * @param drawableMessage drawable for dravble left in TextView in bottom message view.
     * @param message message text string.
     * @param wifiLevelInDevice drawable of wifi level image in device.
     * @param wifiLevelInDeviceText wifi level value in device.
     * @param textColorMessage text color attribute int for bottom message view.
     * @param textColorWifiLevelInDevice text color attribute int for wifi level value in device string.
     */
    private void updateBottomInfoView(final Drawable drawableMessage, String message,
                                      final Drawable wifiLevelInDevice, int wifiLevelInDeviceText,
                                      final int textColorMessage, final int textColorWifiLevelInDevice) {
        // Skips redrawing when the text, color, drawable and device Wi-Fi level match the last
        // render. Drawables are compared by identity, so a freshly created drawable always
        // redraws. The cache is updated before the readiness check. The individual tabs skip the
        // redraw while the UI is not ready.
        if (bottomViewText != null && bottomViewText.equals(message) &&
                bottomViewTextColor == textColorMessage &&
                bottomViewDrawable != null &&
                bottomViewDrawable == drawableMessage &&
                wifiLevelInDeviceText == bottomViewWifiLevelInDevice &&
                bottomViewWiFiLevelInDeviceClickable == MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice()) {
            return;
        }
        bottomViewText = message;
        bottomViewDrawable = drawableMessage;
        bottomViewTextColor = textColorMessage;
        // Outside IndividualControlling the level is stored as Integer.MIN_VALUE, which hides the
        // device Wi-Fi label.
        bottomViewWifiLevelInDevice = AppCore.getState() == AppState.IndividualControlling ?
                wifiLevelInDeviceText : Integer.MIN_VALUE;
        bottomViewWiFiLevelInDeviceClickable = MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice();

        Fragment fragmentTmp = getCurFragment();
        if (fragmentTmp instanceof ControllersUI) {
            ControllersUI curFragment = (Fragment & ControllersUI) fragmentTmp;

            if (curFragment instanceof IndividualControlTabsFragment) {
                if (!mModel.isUiReady()) {
                    return;
                }
            }
        }

        // The view updates are posted because connection callbacks come from network threads.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView textViewWifiCur = findViewById(R.id.tv_cur_wifi);
                    textViewWifiCur.setCompoundDrawables(drawableMessage, null, null, null);
                    textViewWifiCur.setText(bottomViewText);
                    textViewWifiCur.setTextColor(textColorMessage);

                    updateViewOfWifiLevelInDevice(textColorWifiLevelInDevice, wifiLevelInDevice);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance()
                            .addLog("cMainActivity updateBottomInfoView() Exception = " + e);
                }
            }
        });
    }

    /**
     * Hides the device level label when the cached level is Integer.MIN_VALUE or while a
     * controller is applying home network data; otherwise it shows the number, color and icon.
     * Clickability and background are set in both cases.
     */
    private void updateViewOfWifiLevelInDevice(int wifiLevelTextColor, Drawable wifiLevelInDevice) {
        TextView tvWifiLevelInDevice = findViewById(R.id.tv_cur_wifi_device);
        if (bottomViewWifiLevelInDevice == Integer.MIN_VALUE || ControllersManager.getInstance().isWaitingControllerSetHomeNetwork()) {
            tvWifiLevelInDevice.setVisibility(View.GONE);
        } else {
            tvWifiLevelInDevice.setVisibility(View.VISIBLE);
            tvWifiLevelInDevice.setText(String.valueOf(bottomViewWifiLevelInDevice));
            tvWifiLevelInDevice.setTextColor(wifiLevelTextColor);
            tvWifiLevelInDevice.setCompoundDrawables(wifiLevelInDevice, null, null, null);
        }
        tvWifiLevelInDevice.setClickable(MainActivityConnectionViewHelper.isClickableWiFiLevelInDevice());
        ViewHelper.setBackground(tvWifiLevelInDevice,
                MainActivityConnectionViewHelper.getInstance().getBgOfWifiLevelInDevice());
    }

    @Override
    public void onResetController(ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance()
                .addLog("cMainActivity onResetController() controllerIdentifier = " + controllerIdentifier);
        showIndividualControlTabsFragment(controllerIdentifier);
    }

    @Override
    public void onConnectionStart() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    @Override
    public void onWiFiScanned() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onConnectionStop() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onMqttConnected() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onMqttDisconnected() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    @Override
    public void onWiFiDetailStateReceive(NetworkInfo.DetailedState detailedState) {
        String description= ConnectorHelper.getDescriptionOfWiFiDetailState(detailedState);
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),description);
    }

    @Override
    public void onHomeNetworkDataChanged() {

        // Needs an active system and a created menu, since the alert icon lives in the menu.
        if (controllersSystemsManager.getActiveSystem()==null) return;
        if (menu==null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The alert icon is shown exactly when AlertManager holds at least one alert.
                    menu.findItem(R.id.action_read_alert).setVisible(AlertManager.getInstance().getAlerts().size() > 0);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onHomeNetworkDataChanged() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onGroupControllingTaskCompleted() {
        Fragment fr = getCurFragment();
        if (fr instanceof GroupControlTabsFragment) {
            postOnUiThread(() -> ((GroupControlTabsFragment)fr).onGroupControllingTaskCompleted());
        }
    }

    @Override
    public void controllerNetworkIsAbsent(Controller controller) {
        ToastUtils.showErrToast(App.getContext(),App.getContext().getString(R.string.controller_network_absent,controller.getAlias()));
    }

    @Override
    public void needTurnOnWiFi() {
        showNeedWiFiDialog();
    }

    private void showNeedWiFiDialog() {

        // Set before posting, so calls arriving before the dialog appears are ignored.
        if (isDialogNeedWiFiShown) return;
        isDialogNeedWiFiShown = true;

        // The home network alert is suppressed while Wi-Fi is off, since that alert would not help
        // then.
        PreferencesHelper.setNeedShowAlertHomeNetwork(false);
        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());

                View titleView = createDialogTitle(r.getString(R.string.alert_dialog_need_turn_on_wifi_title));
                builder.setCustomTitle(titleView);

                builder.setMessage(r.getString(R.string.alert_dialog_need_turn_on_wifi_text));

                builder.setPositiveButton(r.getString(R.string.alert_dialog_need_turn_on_wifi_but_positive), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();
                        mModel.onUserAllowToTurnOnWiFi();
                        isDialogNeedWiFiShown = false;
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(r.getString(R.string.alert_dialog_need_turn_on_wifi_but_negative), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        VibrateHelper.vibrateIfNecessary();
                        isDialogNeedWiFiShown = false;
                        dialog.dismiss();
                    }
                });

                // Back also releases the guard, so the dialog can appear again later.
                builder.setOnCancelListener((d) -> isDialogNeedWiFiShown = false);

                final AlertDialog dialog = builder.create();

                dialog.setOnShowListener((d) -> ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog));

                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showNeedWiFiDialog() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onParamValueSentAndWaitingAnswer() {
        // Shows the wait dialog after a parameter is sent and closes it after 5000 ms if no answer
        // has closed it first.
        showWaitDialogAndDismissItAfterDelay(5000);
    }

    @Override
    public void startWaitControllersSetHomeNetworkData() {
        // Shows the waiting text in the accent color with no drawable. Integer.MIN_VALUE as the
        // level hides the device Wi-Fi label during the wait.
        updateBottomInfoView(null,
                App.getContext().getString(R.string.waiting_controller_set_home_network),
                null,
                Integer.MIN_VALUE,
                ContextCompat.getColor(App.getContext(),R.color.colorAccent),
                ContextCompat.getColor(App.getContext(),R.color.text_main_light));

    }

    @Override
    public void stopWaitControllersSetHomeNetworkData() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(),"");
    }

    /**
     * The controller must be connected before sending. It is saved as last active and made active
     * in the model, the tabs open on it, and a "connecting" wait dialog shows once the tabs are on
     * screen.
     */
    @Override
    public void onWaitConnectionToControllerToSendData(ControllerIdentifier controllerIdentifier) {

        // запишем идентификатор контроллера
        saveIdentifierOfLastActiveControllerOfActiveSystem(controllerIdentifier);

        MivoLinLogWriter.getInstance().addLog("cMainActivity onWaitConnectionToControllerToSendData() call mModel.setActiveControllerFromUi() controllerIdentifier = "+controllerIdentifier);
        mModel.setActiveControllerFromUi(controllerIdentifier);
        // перешли на фрагмент с управлением по одному контроллеру
        showIndividualControlTabsFragment(controllerIdentifier);

        String controllerAlias = ControllersManager.getInstance().getControllerAlias(controllerIdentifier);
        // The message is stored in the field because the delayed dialog reads it when it finally
        // shows.
        circleDialogMessage = App.getContext().getString(R.string.connecting_to_controller_network,controllerAlias);

        showCircleDialogAfterIndividualFragmentShown();
    }

    private void saveIdentifierOfLastActiveControllerOfActiveSystem(ControllerIdentifier controllerIdentifier) {
        String systemKey = controllersSystemsManager.getActiveSystemKey();

            // Chooses the same key as getIdentifierOfLastActiveControllerOfActiveSystem, so saving
            // and reading stay symmetric.
            if (keyOfVisualGroup.equals("")||VisualGroup.isGroupAll(keyOfVisualGroup)) {
                PreferencesHelper.setIdentifierOfLastActiveController(systemKey, controllerIdentifier);
            } else {
                PreferencesHelper.setIdentifierOfLastActiveControllerOfVisualGroup(systemKey, keyOfVisualGroup,controllerIdentifier);
            }
    }

    /**
     * Shows the stored wait message only after the individual tabs are current and resumed. The
     * daemon thread polls without a time limit.
     */
    private void showCircleDialogAfterIndividualFragmentShown() {

        DaemonThread daemonThread = new DaemonThread(() -> {

                Fragment fr = getCurFragment();

                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  start");
                // setFragment is posted, so the new fragment appears in the container only after
                // this thread starts polling.
                while (!(fr instanceof IndividualControlTabsFragment)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fr = getCurFragment();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  start 2");
                // The same fragment object is polled until it reaches the resumed state.
                while (!(fr.isResumed())) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogAfterIndividualFragmentShown() sleep,  finish");

                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCircleDialog(circleDialogMessage);
                    }
                });
            }
        );
        daemonThread.start();
    }

    /**
     * Shows a wait dialog and closes it after the delay unless someone else closed it first.
     * Example with 5000: the thread waits up to 2 s for the dialog to show, then up to 5 s while
     * it stays shown, and closes it if still shown.
     */
    private void showWaitDialogAndDismissItAfterDelay(long delay) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCircleDialog(App.getContext().getResources().getString(R.string.wait_done_task));
            }
        });

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // в поток придет раньше чем запустится диалог на экране
                // надо дождаться когда он появится
                waitingDialogShown();

                long distantFuture   = System.currentTimeMillis() + delay;
                long currentTime     = System.currentTimeMillis();

                MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() sleep,  start");
                // The loop ends early as soon as another path closes the dialog, which clears
                // circleDialogShown.
                while (circleDialogShown&&(distantFuture > currentTime)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() sleep,  finish");

                // Closed only if still shown, so a dialog that another flow replaced in the
                // meantime is not touched.
                if (circleDialogShown) {
                    try {
                        stopDialog();
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity showWaitDialogAndDismissItAfterDelay() Exception = " + e);
                    }
                }
            }

            private void waitingDialogShown() {

                // Up to 2000 ms for the dialog, because the show was posted and may not have run
                // yet.
                long distantFuture   = System.currentTimeMillis() + 2000;
                long currentTime     = System.currentTimeMillis();

                MivoLinLogWriter.getInstance().addLog("cMainActivity waitingDialogShown() sleep,  start");
                while ((!circleDialogShown)&&(distantFuture > currentTime)) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    currentTime = System.currentTimeMillis();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity waitingDialogShown() sleep,  finish");
            }

        };
        DaemonThread t = new DaemonThread(r);

        t.start();
    }

    @Override
    public void onFirmwareUpdatingStart(ControllerIdentifier controllerIdentifier,
                                        int firmwarePacketsCount) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The progress bar replaces the wait dialog, so the two are never on screen
                // together.
                stopDialog_CurrentThread(); // остановим любой GIF

                progressBarDialog = new ProgressDialog(thisActivity);
                progressBarDialog.setTitle(getResources().getString(R.string.controller_update_firmware_dialog_title));
                progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // The maximum equals the packet count, so progress equals the packet number sent.
                progressBarDialog.setMax(firmwarePacketsCount);
                // Back cancels the firmware task through the model.
                progressBarDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mModel.setCurrentTaskCanceledFromUi(true);
                    }
                });
                progressBarDialog.setCanceledOnTouchOutside(false);
                progressBarDialog.show();
            }
        });
    }

    @Override
    public void onFirmwareUpdatingPacketSent(ControllerIdentifier controllerIdentifier,
                                             int firmwarePacketNumber) {
        // Updates before the bar is shown are dropped; the check runs on the calling thread.
        if (progressBarDialog==null||(!progressBarDialog.isShowing())) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.setProgress(firmwarePacketNumber);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFirmwareUpdatingPacketSent() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onFirmwareUpdatingCompleted(ControllerIdentifier controllerIdentifier,
                                            boolean successUpdating) {
        // Without a bar, completion changes nothing on screen.
        if (progressBarDialog==null) return;

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressBarDialog.dismiss();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFirmwareUpdatingCompleted() Exception = " + e);
                }
                progressBarDialog = null;
                // A successful update leaves a wait dialog with the restart title, which stays
                // until another flow closes it.
                if (successUpdating) showCircleDialog(getResources().getString(R.string.controller_restart_dialog_title));
            }
        });
    }

    @Override
    public void onFirmwareUpdatingFailed(ControllerIdentifier controllerIdentifier, byte errCode) {


        // The model's stopDialog closes the dialog; an error toast describes the failure code.
        mModel.stopDialog();
        ToastUtils.showErrToast(App.getContext(), FirmwareHelper.getErrorDescription(App.getContext(),errCode));



    }

    /**
     * Posts the wait dialog to the UI thread, so any thread may call it; the dialog appears only
     * after queued messages run.
     */
    public void showCircleDialog(String s) {

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCircleDialogInCurrentThread(s);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialog() Exception = " + e);
        }
    }

    /**
     * Same as the single-argument version, but a back press reports the cancel to the callback
     * instead of the model.
     */
    public void showCircleDialog(String s, IUiTaskCallback callback) {

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCircleDialogInCurrentThread(s, callback);
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialog() Exception = " + e);
        }
    }

    /**
     * Must run on the UI thread. It replaces any wait dialog with a new one showing the message.
     * Back cancels the current model task, and a show clears the model's canceled flag and sets
     * circleDialogShown. Taps outside do not close it.
     */
    public void showCircleDialogInCurrentThread(String textMessage) {

        // Saved before showing so finishing flows can tell which task owns the dialog.
        circleDialogMessage = textMessage;

        try {
            // The previous dialog is closed first, so only one wait dialog ever exists.
            stopDialog_CurrentThread();

            this.dialog = new CircleServiceDialog(thisActivity,textMessage);
            this.dialog.setCanceledOnTouchOutside(false);

            // Back cancels the running model task and clears the flag the polling threads watch.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VibrateHelper.vibrateIfNecessary();
                    mModel.cancelCurrentTaskFromUi();
                    circleDialogShown = false;
                }
            });
            // Clearing the canceled flag on show means a cancel from an earlier dialog does not
            // abort the new task.
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    mModel.setCurrentTaskCanceledFromUi(false);
                    circleDialogShown = true;
                }
            });

            try {
                this.dialog.show();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() dialog.show() Exception = " + e);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() Exception = " + e);
        }

    }

    /**
     * Same as the other overload, but a back press calls the callback's onCancelTaskFromUi instead
     * of the model. No show listener is set, so circleDialogShown is not set by this dialog.
     */
    public void showCircleDialogInCurrentThread(String textMessage, IUiTaskCallback callback) {

        circleDialogMessage = textMessage;

        try {
            stopDialog_CurrentThread();

            this.dialog = new CircleServiceDialog(thisActivity,textMessage);
            this.dialog.setCanceledOnTouchOutside(false);

            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VibrateHelper.vibrateIfNecessary();

                    // A null callback makes back only close the dialog.
                    if (callback!=null) callback.onCancelTaskFromUi();

                    circleDialogShown = false;
                }
            });

            try {
                this.dialog.show();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() dialog.show() Exception = " + e);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showCircleDialogInCurrentThread() Exception = " + e);
        }
    }

    /**
     * Sends scan results to the current fragment on the UI thread; non-ControllersUI fragments
     * ignore them.
     */
    private void showControllersInCurFragment(final LinkedHashSet<Controller> controllers) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllersUI ui = getCurFragmentAsControllerUi();
                if (ui != null) {
                    ui.onControllersScanned(controllers);
                }
            }
        });
    }

    /**
     * Returns the current fragment when it implements ControllersUI, otherwise null. A cast
     * failure is caught and turned into null.
     */
    private ControllersUI getCurFragmentAsControllerUi() {
        Fragment fr = getCurFragment();
        if (fr!=null) {
           try {
               return (ControllersUI)fr;
           } catch (Exception e) {
           }
        }
        return null;
    }

    /**
     * Returns the current fragment when it implements ControllerParametersListener, otherwise
     * null, in the same way.
     */
    private ControllerParametersListener getCurFragmentAsControllerParamListener() {
        Fragment fr = getCurFragment();
        if (fr!=null) {
            try {
               return (ControllerParametersListener) fr;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Reads the fragment in the container. A replacement posted by setFragment is not visible
     * until its runnable has run. Any lookup failure returns null.
     */
    private Fragment getCurFragment() {
        Fragment fr = null;
        try {
            FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
            fr = fragmentManager.findFragmentById(fragmentContainerId );
            return fr;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity getCurFragment() Exception = " + e);
            return null;
        }
    }

    /**
     * Opens controller parameters and remembers where closing them should lead; the model is told
     * the user entered parameters.
     */
    public void showControllerParameterFragment(ControllerIdentifier controllerIdentifier,
                                                   boolean showControllersListAfterControllerSettings) {

        this.showControllersListAfterControllerSettings = showControllersListAfterControllerSettings;

        Fragment fragment = ControllerParametersFragment.newInstance(controllerIdentifier);

        setFragment(fragment);
        mModel.onEnterInControllerParameters();

    }

    /**
     * Hides the toolbar and the bottom connection panel together on the UI thread; showToolbar
     * restores both.
     */
    public void hideToolbar() {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
            }
        });
    }

    public void showToolbar() {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Passes a parameter change attempt to the current fragment on the UI thread when it listens
     * for parameters.
     */
    @Override
    public void onTryChangeControllerParametersByUser(ControllerIdentifier controllerIdentifier,
                                                      Map<Integer, Integer> controllerParams) {

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllerParametersListener ui = getCurFragmentAsControllerParamListener();
                if (ui != null) {
                    ui.onTryChangeControllerParametersByUser(controllerIdentifier, controllerParams);
                }
            }
        });
    }

    /**
     * Reports whether the wait dialog is up; isNotifyUserStartLongTask uses the same answer.
     */
    @Override
    public boolean isCircleDialogShown() {
        return circleDialogShown;
    }

    @Override
    public void onControllerFirmwareChanged(ControllerIdentifier controllerIdentifier,
                                            int newControllerFirmwareVersion) {
        // Passes the new firmware version to the current fragment on the UI thread when it listens
        // for parameters.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                ControllerParametersListener ui = getCurFragmentAsControllerParamListener();
                if (ui != null) {
                    ui.onControllerFirmwareChanged(controllerIdentifier, newControllerFirmwareVersion);
                }
            }
        });
    }

    /**
     * Only the spinners are rebuilt here; the fragment stays.
     */
    @Override
    public void updateActiveSystem() {
        initSpinnerSystems();
    }

    @Override
    public void showViewsByActiveSystem() {
        // Chooses the fragment for the active system again through showWork.
        showWork();
    }

    //ControlGroupUiListener interface
    @Override
    public void removeViewOfChannelsGroups(final OnChannelsAndParamsChangeListener channelStateListener, final Collection<String> keysOfGroups) {
        // A null listener means no view shows these groups, so nothing is removed. The removal
        // runs on the UI thread, and failures are only logged.
        if (channelStateListener == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    channelStateListener.removeChannelsGroups(keysOfGroups);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity removeViewOfChannelsGroups() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void addViewOfChannelsGroups(final OnChannelsAndParamsChangeListener channelStateListener, final Collection<String> keysOfGroups) {
        // Same shape as the removal: group views are added on the UI thread, and a null listener
        // is ignored.
        if (channelStateListener == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    channelStateListener.addChannelsGroups(keysOfGroups);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity addViewOfChannelsGroups() Exception = " + e);
                }
            }
        });
    }

    // ControllerParametersViewListener implementation
    @Override
    public void goToControllerSettings(ControllerIdentifier controllerIdentifier) {
        // Settings opened this way return to the controllers list when closed.
        showControllerParameterFragment(controllerIdentifier, true);
    }

    @Override
    public void notifyUserBackupParseExceptionWhileImport() {
        String message = getString(R.string.import_parse_configs_failed);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void showConfigOfController(String controllerAlias, LinkedHashMap<String, ScenarioData> scenariosDataByScenariosTitles,
                                       ConfigUnpackedData configData) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity showConfigOfController() controllerAlias = " + controllerAlias +
                ", scenariosDataByScenariosTitles.size = " + scenariosDataByScenariosTitles.size());
        // The wait dialog for reading the config is closed before the config dialog opens.
        stopDialog();
        ConfigOfControllerDialog.newInstance(controllerAlias, scenariosDataByScenariosTitles, configData).show(getSupportFragmentManager(), "config_dialog");
    }

    @Override
    public void notifyUserConnectStation1mManually(String ssidStation1m) {
        // The controller's MAC is derived from the station SSID; if that controller is pending
        // adding in the active system, it is shown on the adding screen before the instructions
        // dialog.
        final String controllerMac = ControllersSsidHelper.getControllerMacBySsid(ssidStation1m);
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemForAddingByMac(controllerMac);
        if (controller != null) showControllerForAdding(controller);
        showDialogConnectStation1mManually(ssidStation1m);
    }

    private void showDialogConnectStation1mManually(String ssidStation1m) {
        Resources r = App.getContext().getResources();
        final AlertDialog.Builder adConnectStation1mManually = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adConnectStation1mManually.setCustomTitle(createDialogTitle(r.getString(R.string.connect_station1m_manually_title)));
        String text = App.getContext().getString(R.string.connect_station1m_manually_text, ssidStation1m);
        adConnectStation1mManually.setMessage(text);
        adConnectStation1mManually.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        // Not cancelable, so the user must confirm having read the manual connection steps.
        adConnectStation1mManually.setCancelable(false);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog dialog = adConnectStation1mManually.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogConnectStation1mManually() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void selectDeviceNetworkForConnection(LinkedHashMap<ControllerIdentifier, String> controllerIdentifiersByNamesToConnect, String titleText) {
        // A failed show, for example after state saving, is only logged.
        SelectDeviceNetworkForConnectionDialog selectDeviceNetworkForConnectionDialog = SelectDeviceNetworkForConnectionDialog.newInstance(controllerIdentifiersByNamesToConnect, titleText);
        try {
            selectDeviceNetworkForConnectionDialog.show(getSupportFragmentManager(), "select_device_for_connection_dialog");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity selectDeviceNetworkForConnection() Exception = " + e);
        }
    }

    @Override
    public void notifyControllersForAddingAbsent() {
        // The troubleshooting dialog is shown on the UI thread; stopDialog is not called here,
        // unlike the reactivation path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.showDialogControllerAddingTroubles(thisActivity);
            }
        });
    }

    @Override
    public void showControllerForAdding(final Controller controller) {
        // The wait dialog is closed first; the controller is then shown only if the adding screen
        // is current.
        stopDialog();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment curFragment = getCurFragment();
                if (!(curFragment instanceof ControllersAddingFragment)) return;
                ControllersAddingFragment controllersAddingFragment = (ControllersAddingFragment) curFragment;
                controllersAddingFragment.showControllerForAdding(controller);
            }
        });
    }

    @Override
    public void selectControllerForAdding(final Collection<Controller> controllers) {
        // Same as showControllerForAdding, but passes a choice of several controllers to the
        // adding screen.
        MivoLinLogWriter.getInstance().addLog("cMainActivity selectControllerForAdding() controllers.size = " + controllers.size());
        stopDialog();
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment curFragment = getCurFragment();
                if (!(curFragment instanceof ControllersAddingFragment)) return;
                ControllersAddingFragment controllersAddingFragment = (ControllersAddingFragment) curFragment;
                controllersAddingFragment.selectControllerForAdding(controllers);
            }
        });

    }

    @Override
    public void notifyUserUdpBroadcastFailed(final String systemKey, final String errorMessage) {
        // The builder is prepared on the calling thread, and the dialog is created and shown on
        // the UI thread.
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(r.getString(R.string.udp_broadcast_failed_dialog_title)));
        builder.setView(createViewForDialogUdpBroadcastFailed(systemKey, errorMessage));
        builder.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserUdpBroadcastFailed() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void notifyUserAboutMobileInternetDuringConnectedControllerNetwork() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(r.getString(R.string.mobile_internet_during_connected_controller_network_dialog_title)));
        builder.setView(createViewForDialogMobileInternetDuringConnectedControllerNetwork());
        builder.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                VibrateHelper.vibrateIfNecessary();
                arg0.dismiss();
            }
        });
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserAboutMobileInternetDuringConnectedControllerNetwork() Exception = " + e);
                }
            }
        });
    }

    /**
     * Only the individual tabs have an active controller; any other screen returns an undefined
     * identifier.
     */
    @Override
    public ControllerIdentifier getActiveControllerFromUi() {
        Fragment curFragment = getCurFragment();
        if (!(curFragment instanceof IndividualControlTabsFragment))
            return ControllerIdentifierUtils.createUndefined();
        IndividualControlTabsFragment individualControlTabsFragment = (IndividualControlTabsFragment) curFragment;
        return individualControlTabsFragment.getIdentifierOfActiveController();
    }

    @Override
    public void showControllerMenu(ControllerIdentifier controllerIdentifier, Collection<Integer> codesOfHiddenItems, Collection<Integer> codesOfDisabledItems, String hdrText, boolean onControllersListToUser) {
        // While the menu is open, a second request is ignored.
        boolean bShown = dialogControllerMenu != null && dialogControllerMenu.isShowing();
        if (bShown) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showControllerMenu() RETURN, the dialog is shown already");
            return;
        }

        dialogControllerMenu = DialogFactory.showDialogMenuOfController(thisActivity, controllerIdentifier, codesOfHiddenItems, codesOfDisabledItems, hdrText, onControllersListToUser, thisActivity);
    }

    /**
     * Dismisses the menu and always nulls the field, even when dismissal fails.
     */
    @Override
    public void hideControllerMenu() {
        if (dialogControllerMenu == null) return;
        try {
            dialogControllerMenu.dismiss();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity hideControllerMenu() Exception = " + e);
        } finally {
            dialogControllerMenu = null;
        }
    }

    @Override
    public void onCommandSettingsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier,
                                                                boolean onControllersListToUser) {
        // The flag from the menu is forwarded unchanged. goToControllerSettings always
        // passes true instead.
        showControllerParameterFragment(controllerIdentifier, onControllersListToUser);
    }

    @Override
    public void onCommandShowInfoOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        showInfoOfController(controllerIdentifier);
    }

    @Override
    public void onCommandScenariosOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        DialogFactory.createAndShowDialogShowScenariosInfoOfController(thisActivity, controllerIdentifier);
    }

    @Override
    public void onCommandStatisticsOfControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        DialogFactory.createAndShowDialogShowStatisticsInfoOfController(thisActivity, controllerIdentifier);
    }

    @Override
    public void onCommandResetControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        onRebootCommandFromUser(controllerIdentifier);
    }

    /**
     * Reactivation needs the controller's system to exist and to allow adding and removing
     * controllers; otherwise the model shows its denial.
     */
    @Override
    public void onCommandReactivateControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        ControllersSystem_v2 curSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);
        if (null == curSystem) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandReactivateControllerFromControllerMenu() RETURN, system == null, systemKey = " + controllerIdentifier.systemKey);
            return;
        }
        int permissions = curSystem.getPermissions();
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(permissions)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandReactivateControllerFromControllerMenu() RETURN, AddRemoveControllers permission is not granted");
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();
            return;
        }
        onReactivateCommandFromUser(controllerIdentifier);
    }

    /**
     * Deletion needs the same system and permission checks as reactivation before the confirmation
     * dialog opens.
     */
    @Override
    public void onCommandDeleteControllerFromControllerMenu(ControllerIdentifier controllerIdentifier) {
        ControllersSystem_v2 curSystem = ControllersSystemsManager.getInstance().getSystemByKey(controllerIdentifier.systemKey);
        if (null == curSystem) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandDeleteControllerFromControllerMenu() RETURN, system == null, systemKey = " + controllerIdentifier.systemKey);
            return;
        }

        int permissions = curSystem.getPermissions();
        if (!ControllersPermissionsHelper.isAddRemoveControllersPermission(permissions)) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onCommandDeleteControllerFromControllerMenu() RETURN, AddRemoveControllers permission is not granted");
            mModel.notifyUserPermissionAddRemoveControllersNotGranted();
            return;
        }
        DialogFactory.showDialogConfirmDeleteController(thisActivity, controllerIdentifier);
    }

    //interface ControllerParametersListener***********************************************************
    @Override
    public void notifyUserParamsChanged(final String controllerName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.createAndShowDialogChangedCalibrationParams(thisActivity, controllerName);
            }
        });
    }

    //interface ControllerActionListener***************************************************************
    @Override
    public void showInfoOfController(final ControllerIdentifier controllerIdentifier) {
        // Runs on the UI thread. An open info dialog for the same controller is left as is; one
        // for another controller is replaced. The dismiss listener resets the stored identifier.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing()) {
                    if (mControllerIdentifierOfDialogControllerInfo.equals(controllerIdentifier))
                        return;
                    mDialogControllerInfo.dismiss();
                }
                mControllerIdentifierOfDialogControllerInfo = controllerIdentifier;
                mDialogControllerInfo = DialogFactory.createDialogShowInfoOfController(thisActivity, controllerIdentifier);
                mDialogControllerInfo.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismissDialogControllerInfo();
                    }
                });
                mDialogControllerInfo.show();
            }
        });
    }

    @Override
    public void onReceiveTooManyE6(String controllerName) {
        String message = App.getContext().getString(R.string.too_many_e6, controllerName);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void updateControllerIdentifierAtView(ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier) {
        // Only the individual tabs hold controller identifiers to rename; other fragments ignore
        // the change.
        Fragment curFragment = getCurFragment();
        if (curFragment instanceof IndividualControlTabsFragment) {
            IndividualControlTabsFragment individualControlTabsFragment = (IndividualControlTabsFragment) curFragment;
            individualControlTabsFragment.updateControllerIdentifierAtTab(oldIdentifier, newIdentifier);
        }
    }

    /**
     * Closes the info dialog before screens change, since it describes a controller of the old
     * screen.
     */
    private void dismissDialogControllerInfoIfNecessary() {
        if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing())
            mDialogControllerInfo.dismiss();
    }

    /**
     * Resets both fields, so the next showInfoOfController always creates a dialog.
     */
    private void onDismissDialogControllerInfo() {
        mControllerIdentifierOfDialogControllerInfo = ControllerIdentifierUtils.createUndefined();
        mDialogControllerInfo = null;
    }

    /**
     * Builds the text-and-checkbox view for the broadcast failure dialog. Checking the box stores
     * false for that system, which turns off further broadcast failure notices for it.
     */
    private View createViewForDialogUdpBroadcastFailed(final String systemKey, final String errorMessage) {
        View view = getLayoutInflater().inflate(R.layout.dialog_check_box, null);
        //text
        String text = App.getContext().getString(R.string.udp_broadcast_failed_dialog_text, errorMessage);
        TextView tvDialogCheckbox = (TextView) view.findViewById(R.id.tv_dialog_checkbox);
        tvDialogCheckbox.setText(text);
        //checkBox
        CheckBox chbDialogCheckbox = (CheckBox) view.findViewById(R.id.chb_dialog_checkbox);
        chbDialogCheckbox.setText(R.string.udp_broadcast_failed_dialog_chb);
        chbDialogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesHelper.setNeedNotificationUdpBroadcastFailed(systemKey, !b);
            }
        });
        return view;
    }

    /**
     * Builds the view for the mobile internet notice; checking the box stores false so the notice
     * is not repeated.
     */
    private View createViewForDialogMobileInternetDuringConnectedControllerNetwork() {
        View view = getLayoutInflater().inflate(R.layout.dialog_check_box, null);
        //text
        String text = App.getContext().getString(R.string.mobile_internet_during_connected_controller_network_dialog_text);
        TextView tvDialogCheckbox = (TextView) view.findViewById(R.id.tv_dialog_checkbox);
        tvDialogCheckbox.setText(text);
        //checkBox
        CheckBox chbDialogCheckbox = (CheckBox) view.findViewById(R.id.chb_dialog_checkbox);
        chbDialogCheckbox.setText(R.string.mobile_internet_during_connected_controller_network_dialog_chb);
        chbDialogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PreferencesHelper.setNeedNotifyUserAboutGprsDuringConnectedControllerNetwork(!b);
            }
        });
        return view;
    }

    /**
     * Forwards the user's choice from the network selection dialog to the model.
     */
    public void onSelectControllerForConnection(ControllerIdentifier controllerIdentifier) {
        mModel.onSelectControllerForConnection(controllerIdentifier);
    }

    /**
     * Redecorates the toolbar for the new state and hides the device Wi-Fi level outside
     * IndividualControlling, then redraws the bottom panel.
     */
    @Override
    public void onAppStateChanged(AppState appState) {
        decorToolbarByAppState(appState);
        if (appState != AppState.IndividualControlling)
            bottomViewWifiLevelInDevice = Integer.MIN_VALUE;
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    @Override
    public void onActiveControllerChanged() {
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    /**
     * Opens the tabs on the controller. It does nothing when no fragment exists yet, since startup
     * has not picked a screen then.
     */
    @Override
    public void setActiveController(ControllerIdentifier controllerIdentifier) {
        try {
            Fragment curFragment = getCurFragment();
            if (curFragment == null) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveController() RETURN, curFragment == NULL");
                return;
            }

            showIndividualControlTabsFragmentForController(controllerIdentifier);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveController() Exception = " + e);
        }
    }

    @Override
    public void onActiveSystemChanged() {
        // Redecorates the toolbar and redraws the bottom panel for the new system.
        decorToolbarByAppState(AppCore.getState());
        updateNetworkConnectionView(ControllersManager.getInstance().getMode().getType(), "");
    }

    /**
     * Переключиться на таб управления указанных группы в режиме Группового Управления
     * (или в режиме Индивидуального Управления переключиться и показать Групповой Таб с активной
     * указанной группой).
     *
     * @param groupKey ключ системной группы управления.
     */
    @Override
    public void setActiveControlGroup(final String groupKey) {
        try {
            final Fragment fragment = getCurFragment();

            if (fragment == null) {
                MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveControlGroup() RETURN, curFragment == NULL");
                return;
            }

            // Group tabs just switch tab; individual tabs hand over to the group tabs. Other
            // fragments ignore the request.
            if (fragment instanceof GroupControlTabsFragment) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((GroupControlTabsFragment) fragment).setActiveGroup(groupKey);
                    }
                });

            } else if (fragment instanceof IndividualControlTabsFragment) {
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGroupControlTabsFragmentOfActiveSystem(groupKey);
                    }
                });
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setActiveControlGroup() Exception = " + e);
        }
    }

    @Override
    public void onStartImportMode() {
        // Import runs in its own activity with code 0; the result branch reloads everything from
        // the database.
        Intent intent = new Intent(MainActivity.this, ImportActivity.class);
        openAnotherActivity(intent, 0);
    }

    @Override
    public void onStartExportMode() {
        Intent intent = new Intent(MainActivity.this, ExportActivity.class);
        openAnotherActivity(intent, 1);
    }

    @Override
    public void onStartExportFailed(int showFailCode) {
        String failText = getTextOfExportFailed(showFailCode);
        ToastUtils.showErrToast(App.getContext(), failText);
        MivoLinLogWriter.getInstance().addLog("cMainActivity onStartExportFailed() failText = " + failText);
    }

    /**
     * Maps a failure code to text: 0 means no data, 1 means the system permission forbids export,
     * and any other code is appended to a generic message. Example: code 7 gives the generic text
     * followed by " 7".
     */
    private String getTextOfExportFailed(int showFailCode) {
        if (showFailCode == 0) {
            return r.getString(R.string.export_no_data);
        }
        if (showFailCode == 1) {
            return r.getString(R.string.permission_system_export_denied);
        }
        return r.getString(R.string.export_failed_code) + " " + showFailCode;
    }

    /**
     * Lists the scenario checks one per line, each prefixed by a newline, inside an error toast.
     * An empty set shows nothing.
     */
    @Override
    public void needCheckScenariosByUser(LinkedHashSet<String> ifRemovedControllers) {
        if (ifRemovedControllers.size() == 0)
            return;

        String text = "";
        for (String s : ifRemovedControllers) {
            text = text.concat("\n").concat(s);
        }
        text = App.getContext().getString(R.string.scenarios_failed_check_scenarios_message, text);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    /**
     * Builds the same newline list and asks whether to apply the changes anyway; an empty
     * collection shows nothing.
     */
    @Override
    public void askApplyChangesFailedScenarios(Collection<String> ifAppliedController) {
        if (ifAppliedController.size() == 0) {
            return;
        }

        String text = "";
        for (String s : ifAppliedController) {
            text = text.concat("\n").concat(s);
        }
        showDialogWithFailedScenarios(text);
    }

    private void showDialogWithFailedScenarios(String text) {
        try {
            final Resources r = App.getContext().getResources();
            final AlertDialog.Builder adScenariosFailed = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
            adScenariosFailed.setCustomTitle(createDialogTitle(r.getString(R.string.attention)));

            adScenariosFailed.setMessage(App.getContext().getString(R.string.scenarios_failed_ask_apply_changes_message, text));

            adScenariosFailed.setPositiveButton(r.getString(R.string.but_apply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();
                    // Applying sends the IP data and hardware parameters, but only when controller
                    // parameters are still on screen.
                    Fragment fragment = getCurFragment();
                    if (fragment instanceof ControllerParametersFragment) {
                        ((ControllerParametersFragment) fragment).trySendIpDataAndHardwareParamsToController();
                    }
                    dialog.dismiss();
                }
            });

            adScenariosFailed.setNegativeButton(r.getString(R.string.but_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VibrateHelper.vibrateIfNecessary();
                    dialog.dismiss();
                }
            });

            // Not cancelable, so the user must choose apply or cancel.
            adScenariosFailed.setCancelable(false);

            final AlertDialog dialog = adScenariosFailed.create();


            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                }
            });

            dialog.show();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity showDialogWithFailedScenarios() Excetion = " + e);
        }
    }

    @Override
    public void onSentHomeNetworkDataToController() {
        startWaitControllersSetHomeNetworkData();
    }

    @Override
    public void onStopWaitingWhileControllerSetNetworkData() {
        stopWaitControllersSetHomeNetworkData();
    }

    /**
     * Marks listening in the toolbar with the active microphone icon and the accent bar
     * background, on the UI thread.
     */
    @Override
    public void onVoiceListeningStart() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivityToolBarHelper.setActiveIconForMicrophoneAtActionBar(menu);
                MainActivityToolBarHelper.setActionBarBgAccent(thisActivity);
            }
        });
    }

    @Override
    public void onVoiceListeningStop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivityToolBarHelper.setActionBarBgPrimary(thisActivity);
                    // Skips setIcon when the inactive icon is already shown; the comparison is by
                    // object identity.
                    if (menu.findItem(R.id.action_voice).getIcon() == iconMicrophoneInactive) {
                        return;
                    }
                    menu.findItem(R.id.action_voice).setIcon(iconMicrophoneInactive);

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onVoiceListeningStop() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void onSuspendVoiceListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    MainActivityToolBarHelper.setActionBarBgPrimary(thisActivity);
                    // Suspension shows the accent-colored muted icon, which differs from the
                    // stopped icon, on the primary background.
                    menu.findItem(R.id.action_voice).setIcon(VectorDrawableCompat.create(App.getContext().getResources(), R.drawable.microphone_off_accent, null));

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onSuspendVoiceListening() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void restartVoiceListening() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Listening resumes only when no speech is playing; otherwise onStopSpeaking
                // resumes it later.
                if (!speaking) {
                    MainActivityToolBarHelper.setActionBarBgAccent(thisActivity);
                    VoiceCommandsListener.getInstance().setSuspendNextStartListening(false);
                }
            }
        });
    }

    /**
     * Marks speech as started on the UI thread. While voice listening is active, listening is
     * suspended before speaking so the microphone does not pick up the speech; otherwise the text
     * is queued straight away.
     */
    @Override
    public void speakAloud(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speaking = true;

                if (VoiceCommandsListener.getInstance().isStartedAndNotStoppedFromUi()) {
                    suspendVoiceListeningAndThanSpeakAloud(text);

                } else {
                    Speaker.getInstance().speakAfterPrevTexts(text);
                }
            }
        });
    }

    /**
     * Запросить остановку нового прослушивания, подождать, пока прослушивание остановится
     * (но не дольше 2 секунд), затем воспроизвести указанное сообщение.
     *
     * @param text сообщение для воспроизведения.
     */
    private void suspendVoiceListeningAndThanSpeakAloud(final String text) {
        // Suspends the next listening start before waiting, so the listener does not restart
        // during the wait.
        VoiceCommandsListener.getInstance().setSuspendNextStartListening(true);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Waits at most 2000 ms for the current listening session to end, then speaks
                // anyway.
                long timeDeadline = System.currentTimeMillis() + 2000;
                long timeNow = System.currentTimeMillis();
                MivoLinLogWriter.getInstance().addLog("cMainActivity suspendVoiceListeningAndThanSpeakAloud() sleep,  start");

                while (VoiceCommandsListener.getInstance().isListening() && timeDeadline > timeNow) {
                    try {
                        Thread.sleep(ThreadHelper.THREAD_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    timeNow = System.currentTimeMillis();
                }

                MivoLinLogWriter.getInstance().addLog("cMainActivity suspendVoiceListeningAndThanSpeakAloud() sleep,  finish");

                // Speech is queued on the UI thread after any earlier texts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity DaemonThread() text = " + text);
                        Speaker.getInstance().speakAfterPrevTexts(text);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onStopSpeaking() {
        // Cleared on the calling thread; the posted check below reads it again.
        speaking = false;
        if (VoiceCommandsListener.getInstance().isStartedAndNotStoppedFromUi()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new speakAloud may have started between posting and running, so the resume
                    // is skipped when speaking is true again.
                    if (speaking) {
                        return;
                    }
                    VoiceCommandsListener.getInstance().setSuspendNextStartListening(false);
                }
            });
        }
    }

    @Override
    public void notifyUserVoiceNotificationsAreDisabled() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.speech_voice_notifications_disabled), Toast.LENGTH_LONG);
    }

    /**
     * Losing all controllers, or one of them, greys the bottom connection panel.
     */
    @Override
    public void onDisconnectedFromAllControllersOfSystem() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorDisableDark));
            }
        });
    }

    @Override
    public void onDisconnectedFromController(ControllerIdentifier controllerIdentifier) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorDisableDark));
            }
        });
    }

    @Override
    public void onConnectedToControllerFirstStep(ControllerIdentifier controllerIdentifier) {
        // With a real visual group filter, the highlight applies only to controllers inside that
        // group; an unknown group does not filter.
        if (!keyOfVisualGroup.equals("") && !VisualGroup.isGroupAll(keyOfVisualGroup)) {
            VisualGroup group = VisualGroupManager.getInstance().getGroupByKey(keyOfVisualGroup);
            if (group != null) {
                if (!VisualGroupItemHelper.isItemsContainControllerIdentifier(group.items, controllerIdentifier))
                    return;
            }
        }

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first connection step shows the accent background; the second step switches
                // to the primary color.
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorAccentDark));
            }
        });
    }

    @Override
    public void onConnectedToControllerSecondStep(ControllerIdentifier controllerIdentifier) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.ll_connection_info).setBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.colorPrimaryDark));
            }
        });

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller != null) {
            // After the second step the controller's view leaves Disable for EnableUnchecked.
            sendControllerStateToCurFragment(controller, NetworkDevice.State.EnableUnchecked);
        }
    }

    @Override
    public void needFarDistanceFromController() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.need_far_distance_from_controller));
    }

    @Override
    public void onWeakWiFi() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.weak_wifi));
    }

    @Override
    public void notifyUserNotConnectedToController(String controllerName) {
        String text = getString(R.string.not_connected_to_controller, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
        // The same text is shown and also spoken.
        speakAloud(text);
    }

    @Override
    public void notifyUserAboutUseMqttBroker_Cloud1msmartCom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.createAndShowDialogUseMqttBroker_Cloud1msmartCom(thisActivity);
            }
        });
    }

    @Override
    public void onFailedAllAttemptsToConnectToControllerNetwork(String controllerNetworkName) {
        // Records that the user was told, then shows a dialog that must be acknowledged.
        PreferencesHelper.setWasNotifyUserAboutFailedConnectionToControllerNetwork(true);

        final Resources r = App.getContext().getResources();
        final AlertDialog.Builder adConnectToControllerNetworkFailed = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adConnectToControllerNetworkFailed.setCustomTitle(createDialogTitle(r.getString(R.string.dialog_failed_connect_controller_network_title)));
        adConnectToControllerNetworkFailed.setMessage(getString(R.string.dialog_failed_connect_controller_network_text, controllerNetworkName));

        adConnectToControllerNetworkFailed.setPositiveButton(r.getString(R.string.but_understand), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                VibrateHelper.vibrateIfNecessary();
                try {
                    dialog.dismiss();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onClick() Exception = " + e);
                }
            }
        });

        adConnectToControllerNetworkFailed.setCancelable(false);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = adConnectToControllerNetworkFailed.create();


                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                    }
                });

                try {
                    dialog.show();

                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity onFailedAllAttemptsToConnectToControllerNetwork() Exception = " + e);
                }
            }
        });
    }

    @Override
    public void off() {
        finish();
    }

    @Override
    public void needPermissionLocationForSystemSettings(String systemKey) {
        // Marks the location flow as serving system settings and remembers which system asked for
        // it.
        this.permissionLocationForSystemSettings = true;
        this.systemKeyForLocationPermission = systemKey;
        requestLocationPermission();
    }

    @Override
    public void needLocationEnableForSystemSettings(final String systemKey) {
        final Resources r = App.getContext().getResources();
        final AlertDialog.Builder adWiFiScanningNeedLocation = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        adWiFiScanningNeedLocation.setTitle(r.getString(R.string.need_location_enable_dialog_title_system_settings));
        adWiFiScanningNeedLocation.setMessage(r.getString(R.string.need_location_enable_dialog_text_system_settings));

        adWiFiScanningNeedLocation.setPositiveButton(r.getString(R.string.wifi_scanning_need_location_dialog_but_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VibrateHelper.vibrateIfNecessary();
                        // Set so that showWork, when the screen resumes, reopens the system
                        // parameters.
                        locationForSystemSettings = true;
                        Intent viewIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        openAnotherActivity(viewIntent, 4);
                        dialog.dismiss();
                    }
                });

        adWiFiScanningNeedLocation.setNegativeButton(r.getString(R.string.wifi_scanning_need_location_dialog_but_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        VibrateHelper.vibrateIfNecessary();
                        stopDialog();
                        String text = App.getContext().getResources().getString(R.string.need_location_enable_restriction_toast_system_settings);
                        ToastUtils.showErrToast(App.getContext(), text);
                        dialog.dismiss();
                    }
                });

        // Not cancelable, so the user must pick settings or decline.
        adWiFiScanningNeedLocation.setCancelable(false);

        try {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dialog = adWiFiScanningNeedLocation.create();

                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), dialog);
                        }
                    });

                    dialog.show();
                }
            });

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onLocationDisableWhileControllersScanning() Exception = " + e);
            String text = getString(R.string.need_location_enable_restriction_toast_system_settings);
            ToastUtils.showErrToast(App.getContext(), text);
        }
    }

    @Override
    public void onStartGetLocation() {
        // Shows the locating wait dialog until success or error closes it.
        showCircleDialog(App.getContext().getString(R.string.locating));
    }

    @Override
    public void onSuccessGetLocation(final String placeName) {
        stopDialog();

        final Fragment fragment = getCurFragment();
        // Updates the place name only when system parameters are still on screen.
        if (fragment instanceof SystemParametersFragment) {
            postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((SystemParametersFragment) fragment).updateLocation(placeName);
                }
            });
        }
    }

    @Override
    public void onErrorGetLocation(String message) {
        stopDialog();
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void onStartWaitingConnectToControllerNetwork(String controllerNetworkName) {
        showCircleDialog(App.getContext().getString(R.string.connecting_to, controllerNetworkName));
    }

    @Override
    public void onStopWaitingConnectToControllerNetwork() {
        stopDialog();
    }

    @Override
    public void onFailedConnectToControllerNetwork(String controllerNetworkName) {
        String text = App.getContext().getString(R.string.connection_to_failed, controllerNetworkName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserAboutScenariosWithoutControllers(String controllerName) {
        String text = App.getContext().getString(R.string.upload_config_failed_no_controllers, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void onUnpackException(String controllerName) {
        String text = App.getContext().getString(R.string.controller_unpack_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserScenariosAbsent() {
        String text = App.getContext().getString(R.string.controller_get_empty_config);
        ToastUtils.showToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigClearSuccess(String controllerName) {
        String text = App.getContext().getString(R.string.controller_clear_config_success, controllerName);
        ToastUtils.showSuccessToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigUploadFailed(String controllerName, boolean clear) {
        String text;
        // The clear flag chooses between the clear-failed and upload-failed texts.
        if (clear)
            text = App.getContext().getString(R.string.controller_clear_config_failed, controllerName);
        else
            text = App.getContext().getString(R.string.controller_upload_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserConfigGettingFailed(String controllerName) {
        String text = App.getContext().getString(R.string.controller_get_config_failed, controllerName);
        ToastUtils.showErrToast(App.getContext(), text);
    }

    @Override
    public void notifyUserSuccessSaveScenariosFromController() {
        String msg = App.getContext().getString(R.string.save_scenarios_from_controller_success);
        ToastUtils.showSuccessToast(App.getContext(), msg);
    }

    @Override
    public void notifyUserFailedSaveScenariosFromController() {
        String msg = App.getContext().getString(R.string.save_scenarios_from_controller_failed);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

    @Override
    public void notifyUserSuccessSaveScenarioFromController() {
        String msg = App.getContext().getString(R.string.save_scenario_from_controller_success);
        ToastUtils.showSuccessToast(App.getContext(), msg);
    }

    @Override
    public void notifyUserFailedSaveScenarioFromController() {
        String msg = App.getContext().getString(R.string.save_scenario_from_controller_failed);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

    @Override
    public void onConfigUploadFailed(String errMessage) {
        stopDialog();
        String msgError = App.getContext().getString(R.string.controller_upload_config_failed, errMessage);
        ToastUtils.showErrToast(App.getContext(), msgError, Toast.LENGTH_SHORT);
    }

    private void decorToolbarByAppState(final AppState appState) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted because the menu and toolbar can only be changed on the UI thread.
                MainActivityToolBarHelper.decorToolbarByAppState(thisActivity, appState, menu, toolbar, iconDrawer);
            }
        });
    }

    /**
     * Public entry for location permission; it shares the guard and rationale logic below.
     */
    public void requestLocationPermission() {
        requestPermissionWithRationaleIfNecessary("android.permission.ACCESS_FINE_LOCATION");
    }

    private void requestRecordAudioPermission() {
        requestPermissionWithRationaleIfNecessary("android.permission.RECORD_AUDIO");
    }

    /**
     * Starts a permission request unless one is already running. When the platform says a
     * rationale is due, a dialog explains first; otherwise the system request is made at once. A
     * failed rationale check releases the guard and stops.
     */
    public void requestPermissionWithRationaleIfNecessary(String permissionLabel) {
        if (permissionRequesting) { return; }
        permissionRequesting = true;

        boolean needShowRationale;
        try {
            // Returns true only when the user has denied before without "don't ask again".
            needShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    permissionLabel);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionWithRationaleIfNecessary() Exception = " + ex);
            permissionRequesting = false;
            return;
        }

        if (needShowRationale) {
            curPermissionLabel = permissionLabel;
            showPermissionRationaleDialog(permissionLabel, false);
        } else {
            requestPermissionByLabel(permissionLabel, false);
        }
    }

    /**
     * Explains a permission and acts on the answer. An empty explanation requests at once. After a
     * "don't ask again" denial, the positive button shows a toast and opens the app settings.
     * Otherwise it requests again with the after-rationale code. The negative button releases the
     * guard and shows the restriction toast.
     */
    private void showPermissionRationaleDialog(final String permissionLabel, final boolean permissionDeniedNeverAskAgain) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg;
                // For system settings the location explanation is the specific system-settings
                // text rather than the generic one.
                if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION") && permissionLocationForSystemSettings) {
                    msg = App.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
                } else {
                    msg = PermissionsHelper.getPermissionRationale(App.getContext(), permissionLabel);
                }


                // Without any text to show there is nothing to explain, so the request goes ahead
                // directly.
                if (msg.equals("")) {
                    requestPermissionByLabel(permissionLabel, false);
                    return;
                }

                Resources res = App.getContext().getResources();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        thisActivity,
                        ThemeHelper.getIdInResourceAlertDialogTheme());
                View titleView = createDialogTitle(res.getString(R.string.permission_rationale_dialog_title));
                builder.setCustomTitle(titleView);
                builder.setMessage(msg);
                builder.setPositiveButton(res.getString(R.string.permission_rationale_dialog_but_positive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VibrateHelper.vibrateIfNecessary();
                                if (permissionDeniedNeverAskAgain) {
                                    String title = PermissionsHelper.getPermissionGroupTitle(App.getContext(), permissionLabel);
                                    String msg = App.getContext().getString(R.string.permission_rationale_app_settings, title);
                                    ToastUtils.showToast(App.getContext(), msg);
                                    // Remembered so the result of the settings screen can be
                                    // checked against it.
                                    curPermissionLabel = permissionLabel;
                                    openApplicationSettings();
                                } else {
                                    // Try again to request the permission.
                                    requestPermissionByLabel(permissionLabel, true);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(res.getString(R.string.permission_rationale_dialog_but_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VibrateHelper.vibrateIfNecessary();
                                permissionRequesting = false;
                                showToastPermissionDeniedRestricts(curPermissionLabel);
                                dialog.dismiss();
                            }
                        });
                // Not cancelable, so the guard is always released by one of the two buttons or by
                // the request result.
                builder.setCancelable(false);
                final AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
                    }
                });
                try {
                    alertDialog.show();
                } catch (Exception ex) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showPermissionRationaleDialog() Exception = " + ex);
                }
            }
        });
    }

    private void openApplicationSettings() {
        final String APP_SETTINGS_INTENT= Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // The package URI opens this app's details page in the system settings.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(APP_SETTINGS_INTENT, uri);

        openAnotherActivity(intent, 3);
    }

    /**
     * Maps a permission string to its request method; location alone takes the after-rationale
     * flag.
     */
    private void requestPermissionByLabel(String permissionLabel, boolean afterRationale) {
        if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION")) {
            requestPermissionLocation(afterRationale);
        }
        else if (permissionLabel.equals("android.permission.READ_EXTERNAL_STORAGE")) {
            requestPermissionExternalStorage();
        } else if (permissionLabel.equals("android.permission.RECORD_AUDIO")) {
            requestPermissionRecordAudio();
        }
    }

    private void requestPermissionLocation(boolean afterRationale) {
        try {
            // 52 after a rationale and 51 otherwise, so the result handler knows whether another
            // explanation is due.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    afterRationale ? 52 : 51);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionLocation() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.ACCESS_FINE_LOCATION");
        }
    }

    private void requestPermissionExternalStorage() {
        try {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    53);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionExternalStorage() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    private void requestPermissionRecordAudio() {
        try {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    54);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity requestPermissionRecordAudio() Exception = "
                    + ex);
            showToastPermissionDeniedRestricts("android.permission.RECORD_AUDIO");
        }
    }

    /**
     * Releases the guard first, then handles single-permission results by code. Results with more
     * or fewer entries are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        permissionRequesting = false;
        if (requestCode == 51) {
            if (grantResults.length == 1) {
                handlePermissionLocationResponse(grantResults[0]);
            }
        } else if (requestCode == 52) {
            if (grantResults.length == 1) {
                handlePermissionLocationResponseAfterRational(grantResults[0]);
            }
        }
        if (requestCode == 54) {
            if (grantResults.length == 1) {
                handlePermissionRecordAudioResponse(grantResults[0]);
            }
        } else if (requestCode == 55) {
            if (grantResults.length == 1) {
                handlePermissionRecordAudioResponseAfterRational(grantResults[0]);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A denial shows the rationale again; after "don't ask again" it points to app settings. A
     * grant continues either the system settings flow or Wi-Fi scanning.
     */
    private void handlePermissionLocationResponse(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            // After a "don't ask again" denial the platform stops offering a rationale, so false
            // here means only app settings can help.
            boolean permissionDeniedNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            curPermissionLabel = "android.permission.ACCESS_FINE_LOCATION";
            showPermissionRationaleDialog("android.permission.ACCESS_FINE_LOCATION", permissionDeniedNeverAskAgain);
        } else if (permissionLocationForSystemSettings) {
            onLocationPermissionGranted_SystemSettings();
        } else {
            onLocationPermissionGranted_WiFiScanning();
        }
    }

    private void onLocationPermissionGranted_SystemSettings() {
        mModel.tryGetLocationForSystemSettings(systemKeyForLocationPermission);
    }

    /**
     * A granted location starts controller work and, unless the individual tabs are on screen,
     * opens the adding screen for the last active or first system with the type saved for
     * scanning.
     */
    private void onLocationPermissionGranted_WiFiScanning() {
        startWorkWithControllers();
        // An empty saved key falls back to the first system, as in showWork.
        String keySystem = PreferencesHelper.getLastActiveSystemKey().equals("") ?
                controllersSystemsManager.getKeyOfFirstSystem() :
                PreferencesHelper.getLastActiveSystemKey();
        ControllerType controllerType = getControllerTypeForScanControllers();
        Fragment curFragment = getCurFragment();
        if (curFragment != null && !(curFragment instanceof IndividualControlTabsFragment)) {
            showCheckingFragmentForAddControllers(keySystem, controllerType);
        }
    }

    private ControllerType getControllerTypeForScanControllers() {
        return controllerTypeForScanController;
    }

    /**
     * A denial after a rationale only shows a toast, without another dialog. A grant goes to the
     * system settings or to the model.
     */
    private void handlePermissionLocationResponseAfterRational(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            showToastPermissionDeniedRestricts("android.permission.ACCESS_FINE_LOCATION");
        } else if (permissionLocationForSystemSettings) {
            mModel.tryGetLocationForSystemSettings(systemKeyForLocationPermission);
        } else {
            mModel.onUserGrantedLocationPermission();
        }
    }

    /**
     * Shows the system-settings location text or the platform restriction text for the permission;
     * an empty text shows nothing.
     */
    private void showToastPermissionDeniedRestricts(String permissionLabel) {
        String msg;
        if (permissionLabel.equals("android.permission.ACCESS_FINE_LOCATION") && permissionLocationForSystemSettings) {
            msg = App.getContext().getString(R.string.need_location_enable_dialog_text_system_settings);
        } else {
            msg = PermissionsHelper.getPermissionDeniedRestrictions(thisActivity, permissionLabel);
        }
        if (!msg.equals("")) {
            ToastUtils.showErrToast(thisActivity, msg);
        }
    }

    /**
     * A denial starts the rationale again, as for location; a grant needs no extra step, as the
     * user retries the voice action.
     */
    private void handlePermissionRecordAudioResponse(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            boolean permissionDeniedNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.RECORD_AUDIO);
            curPermissionLabel = "android.permission.RECORD_AUDIO";
            showPermissionRationaleDialog("android.permission.RECORD_AUDIO", permissionDeniedNeverAskAgain);
        }
    }

    private void handlePermissionRecordAudioResponseAfterRational(int result) {
        if (result == PackageManager.PERMISSION_DENIED) {
            showToastPermissionDeniedRestricts("android.permission.RECORD_AUDIO");
        }
    }

    /**
     * Confirms a reboot for a known controller by alias. A missing controller is logged and no
     * dialog opens.
     */
    @Override
    public void onRebootCommandFromUser(final ControllerIdentifier controllerIdentifier) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity " +
                "onRebootCommandFromUser() controllerIdentifier = " + controllerIdentifier);

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity " +
                    "onRebootCommandFromUser() RETURN, controller == NULL, controllerIdentifier = " + controllerIdentifier);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                thisActivity,
                ThemeHelper.getIdInResourceAlertDialogTheme());
        View titleView = createDialogTitle(thisActivity.getResources().getString(R.string.reboot_controller_dialog_title));
        builder.setCustomTitle(titleView);
        builder.setMessage(getString(R.string.reboot_controller_dialog_text, controller.getAlias()));
        builder.setPositiveButton(thisActivity.getResources()
                        .getString(R.string.reboot_controller_dialog_positive_but_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        mModel.rebootController(controllerIdentifier);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(thisActivity.getResources()
                        .getString(R.string.reboot_controller_dialog_negative_but_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), alertDialog);
            }
        });
        try {
            alertDialog.show();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity onRebootCommandFromUser() Exception = " + ex);
        }
    }

    @Override
    public void onReactivateCommandFromUser(final ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmReactivateController(thisActivity, identifier, thisActivity);
    }

    @Override
    public void onClearScenariosCommandFromUser(ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmClearScenariosOfController(thisActivity, identifier);
    }

    /**
     * Reading scenarios needs a known controller and firmware that supports it; old firmware gets
     * an error toast. The request runs on a daemon thread after the wait dialog shows, for up to 1
     * s.
     */
    @Override
    public void onGetScenariosCommandFromUser(final ControllerIdentifier controllerIdentifier) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
        if (controller == null) {
            return;
        }
        int firmwareVer = controller.getFirmwareVersion();

        if (!FirmwareHelper.isFirmwareWithGetScenarios(firmwareVer)) {
            String msg = getString(R.string.get_config_banned_by_old_firmware);
            ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
            return;
        }

        showCircleDialog(App.getContext().getString(R.string.wait_done_task));

        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                waitDialogBecomeShown();
                ControlScenarios controlScenarios = ControlScenarios.getInstance();
                controlScenarios.getScenariosOfController(controllerIdentifier);
            }
        });
        thread.start();
    }

    @Override
    public void onClearStatisticsCommandFromUser(ControllerIdentifier identifier) {
        DialogFactory.showDialogConfirmClearStatisticsOfController(thisActivity, identifier);
    }

    @Override
    public void onChangeParamValueFromUser(ControllerIdentifier controllerIdentifier, int paramId, int value) {
        // Wraps one parameter change into the map form the manager expects.
        Map<Integer, Integer> changes = new HashMap<>();
        changes.put(paramId, value);
        ControllersManager.getInstance().onTryChangeControllerParametersByUser(controllerIdentifier, changes);
    }

    @Override
    public void onChangeChannelValueFromUser(ControllerIdentifier controllerIdentifier, int channelId, int value) {
        // Same wrapping for a single channel value.
        Map<Integer, Integer> changes = new HashMap<>();
        changes.put(channelId, value);
        ControllersManager.getInstance().onTryChangeControllerChannelsByUser(controllerIdentifier, changes);
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible; OsHelper receives the
     * same choice.
     */
    private void setStayAwake(boolean needStayAwake) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity setStayAwake() needStayAwake = " + needStayAwake);
        final Window win = thisActivity.getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        if (needStayAwake) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(winParams);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        OsHelper.setStayAwake(App.getContext(), needStayAwake);
    }

    public void setVisibilityCheckAll(boolean isVisible) {
        try {
            // Fails quietly before the menu exists.
            menu.findItem(R.id.action_check_all).setVisible(isVisible);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity setVisibilityCheckAll() ");
        }
    }

    //control groups
    public void showControlGroupParametersFragment(String systemKey, String controlGroupKey) {
        // An existing parameters fragment for the same system is reused unless a rebuild is
        // forced.
        Fragment fragment = getCurFragment();
        if (fragment == null || !(fragment instanceof ControlGroupParametersFragment) ||
            !((ControlGroupParametersFragment) fragment).getSystemKey().equals(systemKey)
                || needRecreateControlFragment) {
            needRecreateControlFragment = false;
            setFragment(ControlGroupParametersFragment.newInstance(systemKey, controlGroupKey));
        }
    }

    public void onClickedCreateNewControlGroup(String systemKey) {
        ControlGroupManager controlGroupManager = ControlGroupManager.getInstance();
        // Creates an empty group of undefined type; the group manager's callbacks open its
        // settings.
        controlGroupManager.createNewEmptyUndefinedTypeGroup(systemKey);
    }

    @Override
    public void showControlGroupSettings(ControlGroup_v2 group) {
        showControlGroupParametersFragment(
                group.getSystemKey(),
                group.getKey());
    }

    //work with color picker activity
    @Override
    public void showColorPickerDialog(ColorPickerListener listener, int initColor, int brighnessPercent) {
        // Stores the listener until the picker returns through request code 7.
        colorPickerListener = listener;
        Intent intent = new Intent(this, ColorPickerDialog.class);
        intent.putExtra("init_color", initColor);
        intent.putExtra("color_brightness", brighnessPercent);
        openAnotherActivity(intent, 7);
    }

    @Override
    public boolean isNotifyUserStartLongTask(ControllerIdentifier controllerIdentifier) {
        // A long task counts as announced when the wait dialog is shown.
        return isCircleDialogShown();
    }

    //window focus
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus refreshes the current tab, for example after a dialog closes.
        if (hasFocus) {
            updateTabInFragmentIfNecessary();
        }
    }

    private void updateTabInFragmentIfNecessary() {
        // Waits 200 ms on a daemon thread, then refreshes the tab of the individual or group tabs
        // on the UI thread. Other fragments are left unchanged.
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog("cMainActivity updateTabInFragmentIfNecessary() sleep,  start");
                try {
                    // short delay before refreshing the tab of the current fragment
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MivoLinLogWriter.getInstance().addLog("cMainActivity updateTabInFragmentIfNecessary() sleep,  finish");

                final Fragment f = getCurFragment();
                if (f == null) return;

                if (f instanceof IndividualControlTabsFragment) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((IndividualControlTabsFragment) f).updateTab();
                        }
                    });
                } else if (f instanceof GroupControlTabsFragment) {
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((GroupControlTabsFragment) f).updateTab();
                        }
                    });
                }
            }
        });
        t.start();
    }

    public void onTabFragmentResume() {
        updateTabInFragmentIfNecessary();
    }

    /**
     * Public so fragments and helpers can use the same main looper queue as this activity.
     */
    public void postOnUiThread(Runnable r) {
        HANDLER_OF_UI_THREAD.post(r);
    }

    public void onSystemNameChanged() {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds the spinner so the renamed system appears.
                initSpinnerSystems();
            }
        });
    }

    public void showSystemSettingsInfo() {
        int id = ThemeHelper.getIdInResourceAlertDialogTheme();
        final AlertDialog.Builder adSystemSettingsInfo = new AlertDialog.Builder(thisActivity, id);
        adSystemSettingsInfo.setCustomTitle(createDialogTitle(getString(R.string.action_settings_system)));
        // The active system name is quoted inside the message.
        adSystemSettingsInfo.setMessage(getString(R.string.alert_home_network, "\"" + controllersSystemsManager.getActiveSystemName() + "\""));
        adSystemSettingsInfo.setPositiveButton(thisActivity.getResources().getString(R.string.alert_home_network_but_positive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                        handleClickSystemSettings();
                    }
                });
        adSystemSettingsInfo.setNegativeButton(thisActivity.getResources().getString(R.string.alert_home_network_but_negative),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        adSystemSettingsInfo.setCancelable(true);

        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog d = adSystemSettingsInfo.create();

                d.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), d);
                    }
                });

                try {
                    d.show();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cMainActivity showSystemSettingsInfo() Exception = " + e);
                }
            }
        });

    }

    /**
     * Makes the group the filter, saves it, refreshes the spinner and rebuilds the last control
     * fragment. Unlike onChangedVisualGroup, it does this even for the current key.
     */
    public void goToVisualGroup(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity goToVisualGroup() groupKey = " + groupKey + ", keyOfVisualGroup = " + keyOfVisualGroup);

        keyOfVisualGroup = groupKey;
        setLastVisualGroupOfActiveSystem(groupKey);
        setItemsOfSpinnerVisualGroupByActiveSystem();
        MivoLinLogWriter.getInstance().addLog("cMainActivity goToVisualGroup() call showPrevControlFragment()");
        needRecreateControlFragment = true;
        showPrevControlFragment();
    }

    //region Управление видимыми группами
    private void setLastVisualGroupOfActiveSystem(String key) {
        // Stored per system, so each system keeps its own last visual group.
        PreferencesHelper.setLastVisualGroupKey(controllersSystemsManager.getActiveSystemKey(), key);
    }

    public void openSettingOfVisualGroupFromListOfVisualGroups(String groupKey) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity openSettingOfVisualGroupFromListOfVisualGroups() groupKey = " + groupKey);
        // Opening from the list returns there when the parameters close.
        showVisualGroupParametersFragment(groupKey, true);
    }

    private void showVisualGroupParametersFragment(String groupKey, boolean returnToVisualGroupListAfterSetParamsOfGroup) {
        // The flag is read later by onCloseVisualGroupParams.
        this.returnToVisualGroupListAfterSetParamsOfGroup = returnToVisualGroupListAfterSetParamsOfGroup;
        Fragment fragment = VisualGroupParametersFragment.newInstance(groupKey);
        setFragment(fragment);
    }

    public void onApplyParamsOfVisualGroup() {
        // Applying leads to the same place as closing.
        onCloseVisualGroupParams();
    }

    public void notifyUserVisualGroupIsEmpty(final String keyOfVisualGroup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity, ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setCustomTitle(createDialogTitle(getString(R.string.visual_group_empty_dialog_title)));
        builder.setMessage(getString(R.string.visual_group_empty_dialog_text));
        builder.setPositiveButton(thisActivity.getResources().getString(R.string.but_add),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        // Adding opens the group parameters and returns to the control fragment
                        // afterwards.
                        showVisualGroupParametersFragment(keyOfVisualGroup, false);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(thisActivity.getResources().getString(R.string.but_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VibrateHelper.vibrateIfNecessary();
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(true);

        final AlertDialog d = builder.create();

        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(App.getContext(), d);
            }
        });
        try {
            d.show();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserVisualGroupIsEmpty() Exception = " + e);
        }
    }

    /**
     * Clears the filter when the current group is among those removed, so views stop filtering by
     * a missing group.
     */
    public void onRemovedVisualGroups(Collection<String> groupsKeys) {
        for (String key : groupsKeys) {
            if (key.equals(keyOfVisualGroup)) {
                keyOfVisualGroup = "";
                return;
            }
        }
    }

    @Override
    public void notifyUserControllerNotFound() {
        String message = getString(R.string.controller_not_found);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void startScanNotActivatedControllersWithType(ControllerType controllerType) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity startScanNotActivatedControllersWithType() controllerType = " + controllerType);
        // Saved so the scan type survives a location permission detour.
        this.controllerTypeForScanController = controllerType;
        showCheckingFragmentForAddControllers(controllersSystemsManager.getActiveSystemKey(), controllerType);
    }

    @Override
    public void onStartScanControllers() {
        onScanControllersStarted();
    }

    //region IReactivaterControllerView
    @Override
    public void notifyControllersForReactivateAbsent() {
        // Closes the wait dialog, then reuses the adding troubleshooting dialog.
        stopDialog();
        notifyControllersForAddingAbsent();
    }

    @Override
    public void notifyControllersForReactivateAbsentButPresentControllersWithOtherHardware() {
        stopDialog();
        String message = getString(R.string.absent_networks_for_reactivate_controller_but_present_network_other_hardware);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void showControllerForReactivate(Controller controllerForReactivate) {
        // Reactivation reuses the adding screen for showing and choosing controllers.
        showControllerForAdding(controllerForReactivate);
    }

    @Override
    public void selectControllerForReactivate(LinkedHashSet<Controller> controllersForSelect) {
        selectControllerForAdding(controllersForSelect);
    }

    @Override
    public void onStartActivateControllerInsteadAnotherOne() {
        // Shows the wait dialog until the reactivation finishes.
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = App.getContext().getResources().getString(R.string.wait_done_task);
                showCircleDialog(message);
            }
        });
    }

    @Override
    public void onFinishReactivationController(boolean result) {
        // Success offers to upload scenarios to the reactivated controller; failure shows a toast.
        if (result)
            showDialogUploadScenariosToReactivatedController();
        else
            notifyFailedReactivationController();
    }

    private void showDialogUploadScenariosToReactivatedController() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.showDialogUploadScenariosToReactivatedController(thisActivity);
            }
        });
    }

    private void notifyFailedReactivationController() {
        String message = getString(R.string.reactivate_controller_failed);
        ToastUtils.showErrToast(App.getContext(), message, Toast.LENGTH_LONG);
    }

    @Override
    public void showDialogSelectSensorForAddToGuardZone(final ControllerIdentifier controllerIdForSet, final LinkedHashSet<Integer> availableSensors,
                                                        final int channelNum, final GuardZoneParamsView guardZoneParamsView) {
        DialogFactory.showDialogSelectSensorForAddToGuardZone(thisActivity, controllerIdForSet, availableSensors, channelNum, guardZoneParamsView);
    }

    //region GuardZoneChannelsDialog
    public GuardZoneChannelsDialog showGuardZoneDialog(GuardZone guardZone,
                                                       ControllerIdentifier controllerIdentifier,
                                                       GuardZoneChannelsDialog.GuardZoneControlDialogListener guardZoneControlDialogListener,
                                                       boolean isVisualGroup) {
        // The dialog is returned so the caller can update or close it.
        GuardZoneChannelsDialog guardZoneChannelsDialog = new GuardZoneChannelsDialog(this, controllerIdentifier, guardZone, guardZoneControlDialogListener, isVisualGroup);
        guardZoneChannelsDialog.show();
        return guardZoneChannelsDialog;
    }

    public void showDialogCountdownTimer(ControllerIdentifier controllerIdentifier, int channelNum, IDirectControlListener directControlListener) {
        DialogFactory.showDialogChannelValueCountdown(thisActivity, controllerIdentifier, channelNum, directControlListener);
    }

    public void showDialogCountdownTimer_ControlGroup(String systemKey, String groupKey, int channelNum,
                                                      int controllerChannelValue, ControlGroupChannelsListener dieChannelControlGroupListener) {
        DialogFactory.showDialogChannelValueCountdown_ControlGroup(thisActivity, systemKey, groupKey, channelNum, controllerChannelValue, dieChannelControlGroupListener);
    }

    @Override
    public void setOrientation_Landscape() {
        // Orientation changes requested by the model recreate the activity; onDestroy then keeps
        // the model running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setOrientation_Portrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onReceiveTimeInController(final Controller controller, final OnChannelsAndParamsChangeListener onChannelsAndParamsChangeListener) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates the time in the info dialog only when it shows this controller.
                if (mDialogControllerInfo != null && mDialogControllerInfo.isShowing() &&
                        controller.getIdentifier().equals(mDialogControllerInfo.getControllerIdentifier())) {
                    mDialogControllerInfo.updateTime(controller.getLastTimeInController());
                }

                if (onChannelsAndParamsChangeListener != null) {
                    try {
                        // The listener receives a one-entry map of controller identifier to time.
                        final Map timeOfController = new HashMap<>();
                        timeOfController.put(controller.getIdentifier(), controller.getLastTimeInController());
                        onChannelsAndParamsChangeListener.onReceiveTimeOfController(timeOfController);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveTimeInController() Exception = " + e);
                    }
                }
            }
        });
    }

    @Override
    public void showFirmwareUpdateInfo(final ArrayList<FirmwareUpdateInfo> availableNewFirmwareToControllersInfo,
                                       final LinkedHashSet<ControllerIdentifier> controllersId,
                                       final boolean canUpdateMultiply, final boolean isVisualGroup) {
        postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While a firmware info dialog is showing, new requests are ignored.
                if (mDialogFirmwareUpdateInfo != null && mDialogFirmwareUpdateInfo.isShowing())
                    return;
                mDialogFirmwareUpdateInfo = DialogFactory.createDialogFirmwareUpdateInfo(thisActivity, availableNewFirmwareToControllersInfo, controllersId, canUpdateMultiply, isVisualGroup);
                mDialogFirmwareUpdateInfo.show();
            }
        });
    }

    @Override
    public void notifyUserFailFirmwareUpdateMultiply_ActiveControllersAbsent() {
        String message = getString(R.string.firmware_update_multiply_fail_active_controllers_absent);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailFirmwareUpdateMultiply_ControllersWithAvailableNewFirmwareAbsent() {
        String message = getString(R.string.firmware_update_multiply_fail_controllers_available_new_firmware_absent);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onFailFirmwareUpdateMultiply_NotConnectedToHomeNetwork() {
        String message = getString(R.string.firmware_update_multiply_fail_not_connected_to_home_network);
        ToastUtils.showErrToast(thisActivity, message, Toast.LENGTH_LONG);
    }

    @Override
    public void onAddControllerForUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifierForUpdateFirmware) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        // Batch firmware progress goes to the controllers list or the individual tabs; other
        // fragments ignore it.
        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onAddControllerForUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onAddControllerForUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        }
    }

    @Override
    public void onStartUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifierForUpdateFirmware) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onStartUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onStartUpdateFirmware_Multiply(controllerIdentifierForUpdateFirmware);
        }
    }

    @Override
    public void onSentFirmwarePacket_Multiply(ControllerIdentifier controllerIdentifier, int curFirmwarePacket, int firmwarePacketsCount) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onSentFirmwarePacket_Multiply(controllerIdentifier, curFirmwarePacket, firmwarePacketsCount);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onSentFirmwarePacket_Multiply(controllerIdentifier, curFirmwarePacket, firmwarePacketsCount);
        }
    }

    @Override
    public void onSuccessUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onSuccessUpdateFirmware_Multiply(controllerIdentifier);
        }
    }

    @Override
    public void onFailedUpdateFirmware_Multiply(ControllerIdentifier controllerIdentifier, String message) {
        final Fragment curFragment = getCurFragment();
        if (curFragment == null) return;

        if (curFragment instanceof ControllersListFragment) {
            ((ControllersListFragment) curFragment).onFailedUpdateFirmware_Multiply(controllerIdentifier, message);
        } else if (curFragment instanceof IndividualControlTabsFragment) {
            ((IndividualControlTabsFragment) curFragment).onFailedUpdateFirmware_Multiply(controllerIdentifier, message);
        }
    }

    @Override
    public void notifyUserNewAppVersionAtMarket() {
        // Passes request code 14, so the update result comes back to handleAppUpdateResult.
        DialogFactory.showDialogNewVersionAtPlayMarket(thisActivity, 14);
    }

    @Override
    public synchronized void notifyUserWiFiChangeStateException() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and creation run on the UI thread, so two posted runs cannot both show
                // a dialog.
                if (mDialogWiFiChangeStateException != null && mDialogWiFiChangeStateException.isShowing())
                    return;
                mDialogWiFiChangeStateException = DialogFactory.createDialogWiFiChangeStateException(thisActivity);
                if (mDialogWiFiChangeStateException.isShowing())
                    return;

                mDialogWiFiChangeStateException.show();

                // Records that the user has seen this warning.
                PreferencesHelper.setWasNotifyUserWiFiChangeStateException(true);
            }
        });
    }

    @Override
    public void notifyUserPermissionAddRemoveControllersNotGranted() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getResources().getString(R.string.permission_add_remove_controller_denied));
    }

    @Override
    public void notifyUserFailedMigrationToControllersIdentifiers(String message) {
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void notifyUserFailedMigrationToControllersUids(String message) {
        ToastUtils.showErrToast(App.getContext(), message);
    }

    @Override
    public void notifyUserFailedSentParamsToController_ControllerNotConnected() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_not_connected), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailedSentParamsToController_PermissionNotGranted() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_permission_not_granted), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserFailedSentParamsToController_CauseUndefined() {
        ToastUtils.showErrToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_sent_failed_controller_cause_undefined), Toast.LENGTH_LONG);
    }

    @Override
    public void notifyUserHardwareParamsOfControllerDisable_ControllerNotConnected() {
        ToastUtils.showToast(App.getContext(), App.getContext().getString(R.string.controllers_parameters_not_all_params_available_controller_not_connected), Toast.LENGTH_LONG);
    }

	@Override
	public void notifyUserHardwareParamsOfControllerDisable_PermissionNotGranted () {
		String msg = App.getContext().getString(R.string.controllers_parameters_not_all_params_available_permission_not_granted);
		ToastUtils.showToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserHardwareParamsOfControllerDisable_CauseUndefined () {
		String msg = App.getContext().getString(R.string.controllers_parameters_not_all_params_available_cause_undefined);
		ToastUtils.showToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserVoiceCommand(String msg) {
		ToastUtils.showSuccessToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserVoiceCommandError(String msg) {
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserDefaultLanguageNotAvailableForSpeech(String language) {
		String msg = App.getContext().getResources().getString(R.string.speech_language_not_available, language);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserLocatingFailed () {
		String msg = App.getContext().getResources().getString(R.string.need_location_enable_restriction_toast_system_settings);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserWiFiSecurityException () {
		String msg = App.getContext().getString(R.string.wifi_security_exception);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserNotAvailableActivateChannelByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_channel_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableDeactivateChannelByMqtt() {
		final String errorString = App.getContext().getString(R.string.deactivate_rf_ir_channel_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableActivateConsoleWithPrevParamsByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableActivateConsoleWithNewParamsByMqtt() {
		final String errorString = App.getContext().getString(R.string.activate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserNotAvailableDeactivateConsoleByMqtt() {
		final String errorString = App.getContext().getString(R.string.deactivate_rf_ir_console_banned_by_connection_type);
		ToastUtils.showErrToast(App.getContext(), errorString, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserPermissionControlDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_control_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserPermissionChangeParamsDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_change_controllers_param_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserPermissionMonitorDenied () {
		String msg = App.getContext().getResources().getString(R.string.permission_monitor_denied);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserCanNotSetAllowableChannelsValuesByMqtt(String errorString) {
		ToastUtils.showErrToast(App.getContext(), errorString);
	}

	@Override
	public void notifyUserWrongPassword (String ssid) {
		String msg = App.getContext().getResources().getString(R.string.controller_with_wrong_password, ssid);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserSsidNotFound (String ssid) {
		String msg = App.getContext().getResources().getString(R.string.controller_with_ssid_not_found, ssid);
		ToastUtils.showErrToast(App.getContext(), msg);
	}

	@Override
	public void notifyUserImportError (int errorCode, int errorType) {
		// The message is built from the error code and type by ImportErrorUtils.
		String message = ImportErrorUtils.createMessage(App.getContext(), errorCode, errorType);
		ToastUtils.showErrToast(App.getContext(), message);
	}

	@Override
	public void notifyUserVoiceCommandError (int errorCode) {
		String msg = VoiceErrorUtils.getErrorMessage(App.getContext(), errorCode);
		// Codes with no message show nothing.
		if (!msg.equals("")) {
			ToastUtils.showErrToast(App.getContext(), msg);
		}
	}

	@Override
	public void notifyUserFailGetCharts_NotConnectedHomeNetwork (String ssid) {
		final String title = getString(R.string.dialog_need_connect_home_network_title);
		final String text = getString(R.string.dialog_need_connect_home_network_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	@Override
	public void notifyUserDeaDriveRemoteConfigStartFail (final String details) {
		final String title = getString(R.string.dea_drive_remote_config_start_fail_dialog_title);
		final String text = getString(R.string.dea_drive_remote_config_start_fail_dialog_text, details);
		final String buttonText = getString(R.string.but_understand);
		// Shown on the UI thread because this callback may arrive from a worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
			}
		});
	}

	@Override
	public void onStartGetTimers() {
		// Posted variant, unlike the two below, which show the dialog on the calling thread and
		// must be called on the UI thread.
		showCircleDialog(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStartDeleteTimers(ControllerIdentifier controllerIdentifier) {
		showCircleDialogInCurrentThread(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStartUpdateTimer(ControllerIdentifier controllerIdentifier) {
		showCircleDialogInCurrentThread(r.getString(R.string.wait_done_task));
	}

	@Override
	public void onStopGetTimers(ControllerIdentifier controllerIdentifier) {
		// The identifier is not needed; the shared stop path closes the dialog and progress bar.
		onStopGetTimers();
	}

	@Override
	public void notifyUserTimersGotFailed(ControllerIdentifier controllerIdentifier, String error) {
		// The error text is passed where the controller name is expected by the older overload.
		notifyUserTimersGotFailed(error);
	}

	@Override
	public void notifyUserTimerChangeFailed(final ControllerIdentifier controllerIdentifier, final int timerId) {
        MivoLinLogWriter.getInstance().addLog("cMainActivity notifyUserTimerChangeFailed() controllerIdentifier = " + controllerIdentifier + ", timerId = " + timerId);

        stopDialog();

        String msg = getString(R.string.fail_update_controller_timer);
        ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);

		// A timerId of -1 means no specific timer, so the timer dialog is not told.
		if (timerId != -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mDialogControllerTimers != null && mDialogControllerTimers.isShowing()) {
						mDialogControllerTimers.onFailChangeTimerData(controllerIdentifier, timerId);
					}
				}
			});
		}
	}

	@Override
	public void onReceiveTimers(final ControllerIdentifier controllerIdentifier, final ArrayList<ControllerTimer> timers, final int maxCountTimers) {
	    MivoLinLogWriter.getInstance().addLog("cMainActivity onReceiveTimers() timers.size = " + timers);

	    stopDialog();

		// The copy goes to a newly created dialog; an update of an open dialog uses the list as
		// passed.
		final ArrayList<ControllerTimer> timersLocal = new ArrayList<ControllerTimer>(timers);

		runOnUiThread(new Runnable() {
			public void run() {
				if (mDialogControllerTimers != null && mDialogControllerTimers.isShowing()) {
					// The same controller updates the open dialog in place; another controller
					// replaces it.
					if (mDialogControllerTimers.getControllerIdentifier().equals(controllerIdentifier)) {
						mDialogControllerTimers.updateTimers(timers);
						return;
					} else {
						mDialogControllerTimers.dismiss();
					}
				}

				mDialogControllerTimers = DialogFactory.createDialogControllerTimers(thisActivity, controllerIdentifier, timersLocal, maxCountTimers, ControlTimers.getInstance());
				mDialogControllerTimers.show();
			}
		});
	}

	@Override
	public void showTimerSettings(ControllerTimer timer) {
		// Works only while the timer dialog is open.
		if (mDialogControllerTimers == null || !mDialogControllerTimers.isShowing()) {
			return;
		}
		mDialogControllerTimers.showTimerSettings(timer);
	}

	@Override
	public void notifyUserFailCreateTimer_OutChannelsAbsent(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_create_controller_timer_out_channels_absent);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserFailCreateTimer_DeviceTypeNotSupported(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_create_controller_timer_device_type_not_supported);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserAddTimerFailed(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_add_controller_timer);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void notifyUserDeleteTimerFailed(ControllerIdentifier controllerIdentifier) {
		stopDialog();
		String msg = getString(R.string.fail_delete_controller_timer);
		ToastUtils.showErrToast(App.getContext(), msg, Toast.LENGTH_LONG);
	}

	@Override
	public void showColorPickerDialog(ControllerIdentifier controllerIdentifier, ColorPickerListener checkedColorListener, int color, int brightness) {
		// Same flow as the other overload: the listener waits for request code 7.
		colorPickerListener = checkedColorListener;

        Intent intent = new Intent(this, ColorPickerDialog.class);
        intent.putExtra("init_color", color);
        intent.putExtra("color_brightness", brightness);
        // request code 7: color picker result
        openAnotherActivity(intent, 7);
	}

	@Override
    public void notifyPackStepFailed(String sEditedScenarioName, String sEditedStepName) {
        String msg = App.getContext().getString(R.string.pack_scenario_step_failed, sEditedStepName, sEditedScenarioName);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

    @Override
    public void notifyPackStepClauseFailed(String sEditedScenarioName, String sEditedStepName) {
        String msg = App.getContext().getString(R.string.pack_scenario_step_clause_failed, sEditedStepName, sEditedScenarioName);
        ToastUtils.showErrToast(App.getContext(), msg);
    }

	private synchronized void startThreadDisplayChannelsValuesNeedWork() {
		// Stops any running loop and waits up to 1 s for it to end, so that only one loop runs at
		// a time. Then a new loop starts.
		stopThreadDisplayChannelsValuesNeedWork();

		waitStopThreadDisplayChannelsValuesNeedWork();

		// Set before the thread starts, so the loop condition is true when it first runs.
		mThreadDiaplayChannelsValuesNeedWork = true;

		new DaemonThread (new Runnable() {

			// 0 makes the first check pass at once.
			private long timeLastDisplay = 0;

			@Override
			public void run() {
				MivoLinLogWriter.getInstance().addLog("cMainActivity ThreadDisplayChannelsValuesNeedWork() start");
				// Set inside the thread, so waitStopThreadDisplayChannelsValuesNeedWork sees a
				// running loop only after it has really started.
				mThreadDiaplayChannelsValuesWorking = true;

				while (mThreadDiaplayChannelsValuesNeedWork) {
					// The loop wakes every ThreadHelper.THREAD_WAIT ms but displays at most once
					// per 100 ms.
					if (isTimeDisplay()) {
						timeLastDisplay = System.currentTimeMillis();

						displayChannelsValues();
					}

					try {
						Thread.sleep(ThreadHelper.THREAD_WAIT);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Cleared after the loop ends, letting a waiting start continue.
				mThreadDiaplayChannelsValuesWorking = false;
				MivoLinLogWriter.getInstance().addLog("cMainActivity ThreadDisplayChannelsValuesNeedWork() finish");
			}

			private boolean isTimeDisplay() {
				// Example: a display at 1000 ms allows the next one once the clock passes 1100; at
				// exactly 1100 the check is false.
				final long TIME_INTERVAL = 100;

				long timeCurrent = System.currentTimeMillis();
				long timeAllowedForReadChannels = timeLastDisplay + TIME_INTERVAL;

				if (timeAllowedForReadChannels < timeCurrent) {
					return true;
				} else {
					return false;
				}
			}

			private void displayChannelsValues() {
				Map<OnChannelsAndParamsChangeListener, Map<ControllerIdentifier, ArrayList<Channel>>> readedChannelsValuesForDisplay = new HashMap<>();

				// The buffer is copied and cleared under its lock, so producers never wait for the
				// UI calls below.
				synchronized (CHANNELS_VALUES_FOR_DISPLAY) {
					readedChannelsValuesForDisplay.putAll(CHANNELS_VALUES_FOR_DISPLAY);
					CHANNELS_VALUES_FOR_DISPLAY.clear();
				}

				Set<OnChannelsAndParamsChangeListener> listeners = readedChannelsValuesForDisplay.keySet();

				for (OnChannelsAndParamsChangeListener listener : listeners) {
					Map<ControllerIdentifier, ArrayList<Channel>> changedChannels = readedChannelsValuesForDisplay.get(listener);

					if (changedChannels == null) {
						continue;
					}

					displayChannelsValuesOfListener(listener, changedChannels);
				}
			}

			private void displayChannelsValuesOfListener(final OnChannelsAndParamsChangeListener listener, final Map<ControllerIdentifier, ArrayList<Channel>> controllersAndChannelsForOneListener) {
				postOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runnables still queued after onStop find the flag false and drop their
						// values.
						if (!mThreadDiaplayChannelsValuesNeedWork) {
							return;
						}

						try {
							listener.onChannelStateChanged(controllersAndChannelsForOneListener);
						} catch (Exception e) {
							MivoLinLogWriter.getInstance().addLog("cMainActivity displayChannelsValuesOfListener() Exception = " + e);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Polls every 10 ms for up to 1000 ms; on timeout the new loop starts anyway.
	 */
	private void waitStopThreadDisplayChannelsValuesNeedWork() {
		long timeEnd = System.currentTimeMillis() + 1000;
		long timeCurrent = System.currentTimeMillis();

		while ((mThreadDiaplayChannelsValuesWorking) && (timeEnd > timeCurrent)) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeCurrent = System.currentTimeMillis();
		}
	}

	private void stopThreadDisplayChannelsValuesNeedWork() {
		// Only lowers the flag; the loop exits on its next check, and queued runnables skip their
		// work.
		mThreadDiaplayChannelsValuesNeedWork = false;
	}

	/**
	 * Channel sends do not show a wait dialog, unlike parameter sends.
	 */
	@Override
	public void onChannelValueSentAndWaitingAnswer() {

	}

	public void onClickIconScenariosDisabled() {
		final String title = getString(R.string.dialog_scenarios_disabled_title);
		final String text = getString(R.string.dialog_scenarios_disabled_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	public void onClickIconInternetControlDisabled() {
		final String title = getString(R.string.dialog_internet_control_disabled_title);
		final String text = getString(R.string.dialog_internet_control_disabled_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	public void onClickIconNotActivated() {
		final String title = getString(R.string.dialog_device_not_activated_title);
		final String text = getString(R.string.dialog_device_not_activated_text);
		final String buttonText = getString(R.string.but_understand);
		DialogFactory.showAlertDialogSingleButton(thisActivity, title, text, buttonText);
	}

	/**
	 * This callback and the ones below have empty bodies, so these events change nothing on this
	 * screen.
	 */
	@Override
	public void notifyUserControllerNotActive(ControllerIdentifier controllerIdentifier, String message) {

	}

	@Override
	public void notifyUserSetHomeNetworkInController() {

	}

	@Override
	public void onConfigClearFailed(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConfigUpdatingFinish(ControllerIdentifier controllerIdentifier, boolean success) {

	}

	@Override
	public void onConfigUpdatingStart(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConfigUploadFailed(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onConnectedToAnyControllerOfSystem() {

	}

	@Override
	public void onControllerAliasChanged(ControllerIdentifier controllerIdentifier, String alias) {

	}

	@Override
	public void onControllerChangedPassword(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onControllerConnectionInfoReceived(ControllerIdentifier controllerIdentifier, LinkedHashMap<String, Integer> connectionInfo, int value) {

	}

	@Override
	public void onScenarioCreated(Scenario scenario) {

	}

	@Override
	public void onScenarioStepCreated(ScenarioStep step) {

	}

	@Override
	public void onScenarioStepDataChanged(String stepCreationId) {

	}

	@Override
	public void onScenariosRemoved(Collection<String> collection) {

	}

	@Override
	public void onScenarioStepRemoved(String stepCreationId) {

	}

	@Override
	public void onFailedPackScenarios(LinkedHashMap<ControllerIdentifier, Integer> linkedHashMap) {

	}

	@Override
	public void onStartGetTimers(ControllerIdentifier controllerIdentifier) {

	}

	@Override
	public void onTryChangeAllowedChannelsValuesStrByUser(ControllerIdentifier controllerIdentifier, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {

	}

	@Override
	public void onTryChangeIpDataByUser(ControllerIdentifier controllerIdentifier, IpData ipData) {

	}

	@Override
	public void onTurnOnWiFiForWorkWithControllers() {

	}

	@Override
	public void onUiParametersChanged(Controller controller, Map<Integer, String> parameters) {

	}
}
