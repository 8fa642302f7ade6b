/*
 * Sets up the application when its process starts. It loads the saved AppState from the default
 * shared preferences, starts the log writer, resets one-shot notification flags, installs a
 * crash-logging exception handler and registers a receiver for connectivity and Wi-Fi broadcasts.
 * The manager singletons are created on a separate DaemonThread, so onCreate carries on while they
 * load from the database. The application context, the current AppState and a single state
 * listener live in static fields, so the static accessors only give useful values after onCreate
 * has run initObjects.
 */
package com.mivolin.core_1msmartphone;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.app.AppStateListener;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.network.NetworkStateReceiver;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.server.ServerFacade;
import com.mivolin.core_1msmartphone.model.voice.VoicePreferencesHelper;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppCore extends MultiDexApplication
{
    private static Context context;

    private static AppState state;


    private static final String TAG = "1m_cApp";

    public static final boolean TEST_VERSION = false;


    private static AppStateListener appStateListener;

    private static final String TAG_LOG = "cApp ";


    /**
     * Falls back to the localized "undefined" string when the package manager cannot find this
     * package. It reads the static context, so it needs onCreate to have run first.
     */
    public static String getAppVersion()
    {
        try
        {
            PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            return getContext().getResources().getString(R.string.undefined);
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        MivoLinLogWriter.getInstance().setNeedDebugLogs(false);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // initObjects comes first because getModel, setDefaultStatesOfAppParams, the
        // permission-logging thread and registerNetworkStateReceiver all use the static context it
        // assigns.
        initObjects();
        startLogWriter();

        // Logged only after startLogWriter, so the writer has already been started when this first
        // entry arrives.
        String commonInfo = getModel().getCommonInfoForLog();

        MivoLinLogWriter.getInstance().addLog(commonInfo);

        FirebaseUtils.updateDeviceIdForFCM();

        // Returns at once; the managers are created on the background thread while onCreate
        // continues.
        initSingletons();

        setDefaultStatesOfAppParams();

        startUncaughtExceptionHandler();

        logAllPermissionsStatusIfNecessary();

        registerNetworkStateReceiver();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() call NetworkStateReceiver.checkNetworkState_AppClosed()");
        NetworkStateReceiver.checkNetworkState_AppClosed();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onCreate() finish");
    }

    /**
     * Logs the throwable and its full stack trace and commits the log writer. It then passes the
     * crash on to the handler that was the default before this one was installed, so the
     * platform's normal crash handling still follows.
     */
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "uncaughtException = " + e);

            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            // The trace is printed into a StringWriter so the whole stack can go into a single log
            // entry.
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stack trace: " + stacktrace);

            // Committed here because the process may end once the previous default handler runs.
            MivoLinLogWriter.getInstance().commit();
            defaultUEH.uncaughtException(t, e);
        }
    };

    private Thread.UncaughtExceptionHandler defaultUEH;

    private void startUncaughtExceptionHandler()
    {
        // The previous default must be saved before it is replaced, because
        // _unCaughtExceptionHandler calls defaultUEH after logging.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }

    private void initObjects()
    {
        context = getApplicationContext();
        // Runs after context is assigned, since reading preferences needs it.
        state = getStateFromPreferences();
    }

    private void initSingletons() {

        // Each getInstance call here only forces the manager to be created early. The model is
        // created first, and controllers and then systems are refreshed from the database before
        // the remaining managers are created.
        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                getModel();
                ControllersManager.getInstance().updateControllersFromDb();
                ControllersSystemsManager.getInstance().updateSystemsFromDb();

                ChannelCommandsManager.getInstance();

                ControlGroupManager.getInstance();

                LockManager.getInstance();

                ConfigDbManager.getInstance();
                ScenarioManager.getInstance();

                ServerFacade.getInstance();
            }
        });
        thread.start();

    }

    private void startLogWriter()
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startLogWriter() call logWriter.removeOldLogs()");
        // Old logs are removed before the writer is started.
        MivoLinLogWriter.getInstance().removeOldLogs();
        MivoLinLogWriter.getInstance().start();
    }


    public static Context getContext()
    {
        return context;
    }

    private AppState getStateFromPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When no "app_state" key is stored, the string of IndividualControlling is used, and
        // AppState.getState maps the text back to a state.
        String description = preferences.getString("app_state", AppState.IndividualControlling.toString());
        return AppState.getState(description);
    }

    public static AppState getState()
    {
        return state;
    }

    /**
     * Setting the current state again only logs and returns, so the listener never hears of a
     * state that has not changed. The new state is kept only in the static field; nothing here
     * writes it back to preferences.
     */
    public static void setState(AppState newState)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setState() state = " + state +", newState = " + newState);
        if (newState == state)
        {
            return;
        }

        state = newState;

        if (appStateListener != null)
        {
            appStateListener.onStateChanged(newState);
        }
    }

    /**
     * Called on every onCreate. It sets each of these remembered-notification and stopped-by-user
     * flags back to false, and each preference write is applied as its own edit.
     */
    public static void setDefaultStatesOfAppParams()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("was_notif_location_disable", false).apply();
        preferences.edit().putBoolean("was_notif_location_disable_sunset_sunrise", false).apply();

        PreferencesHelper.setWasNotifyUserAboutFailedConnectionToControllerNetwork(false);
        PreferencesHelper.setWasNotifyUserWiFiSecurityException(false);
        PreferencesHelper.setWasNotifyUserWiFiChangeStateException(false);
        PreferencesHelper.setWasNotifyUserAboutGprsDuringConnectedControllerNetwork(false);
        VoicePreferencesHelper.setWasStopByUser(false);
        PreferencesHelper.setOwnAppTurnOffWiFi(false);

        PreferencesHelper.setWasNotificationLocationPermissionDisableWhileControllersScanning(false);
        PreferencesHelper.setWasNotificationLocationDisableWhileControllersScanning(false);

    }

    /**
     * Holds only one listener, so a new registration replaces the previous one. A non-null
     * listener is told the current state at once, so it starts in step; passing null simply
     * removes the listener.
     */
    public static void setAppStateListener(AppStateListener listener)
    {
        appStateListener = listener;

        if (listener != null)
        {
            listener.onStateChanged(state);
        }
    }


    /**
     * Both wrappers are static synchronized, so they share the AppCore class lock and calls
     * through them never overlap one another.
     */
    public static synchronized void addLog(String logString) {
        MivoLinLogWriter.getInstance().addLog(logString);
    }

    public static synchronized void printDebugLogToConsole(String className, String logString) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(className, logString);
    }


    private void logAllPermissionsStatusIfNecessary()
    {
        // Permission status is logged only on API 23 and above, where runtime permissions exist.
        // The logging itself runs on a daemon thread.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
            return;

        DaemonThread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                PermissionsHelper.logAllPermissionsStatus(context);
            }
        });
        thread.start();
    }


    private static NetworkStateReceiver receiverNetworkState;

    /**
     * The receiver is kept in a static field. If registration throws, the exception is only logged
     * and startup goes on without network broadcasts.
     */
    private void registerNetworkStateReceiver()
    {
        try
        {
            receiverNetworkState = new NetworkStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

            context.registerReceiver(receiverNetworkState, filter);
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "registerNetworkStateReceiver() Exception = " + e);
        }

    }

    public static void unregisterNetworkStateReceiver()
    {
    }

    /**
     * Every call returns the Control singleton, exposed to callers only through the IModel
     * interface.
     */
    public static IModel getModel()
    {
        return Control.getInstance();
    }



}
