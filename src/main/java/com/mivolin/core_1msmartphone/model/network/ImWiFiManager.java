/*
 * Keeps the app's WiFi state in one lazily created shared instance: it remembers the router the
 * phone used, connects to controller networks and the home network of the active system, and keeps
 * a map of scanned networks with signal level and freshness. Controller connections run on a
 * daemon thread through a WiFiConnector that reports back via the WiFiConnectionListener
 * callbacks, which clear the shared connecting state. The flags connectionTaskCanceled and
 * isConnectingRunning, together with connectingSsid and connectingMac, coordinate the caller
 * threads and the worker threads. storeCurrentWiFi must run before connectToStoredWiFiConf, and
 * updateWiFiNetworkData fills the cached ip, ssid and bssid that later lookups read.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllingType;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ModeType;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * We use this class for control WiFi (i.e. for connect to router, disconnect, for switching between
 * WiFi networks, checking the state (is enabled or not), obtaining WiFi quality/params, etc)
 * */
public class ImWiFiManager implements WiFiConnector.WiFiConnectionListener {

    /**
     * Single instance returned by getInstance; it is also passed as the listener to each
     * WiFiConnector.
     */
    private static ImWiFiManager imWiFiManager;

    /**
     * Shared cancel flag polled by every waiting loop here: stopPrevConnection sets it, and each
     * new connection task clears it before it starts waiting.
     */
    private AtomicBoolean connectionTaskCanceled = new AtomicBoolean(false);

    /**
     * Connector of the latest controller connection; stopWiFiConnection detaches and stops it
     * before a new one replaces it.
     */
    private WiFiConnector mWiFiConnector;

    /* available networks with controllers and routers */
    private final ConcurrentHashMap<String, NetInfo> NETS_INFO = new ConcurrentHashMap<>();

    /* ssid of network to which we connect */
    private String connectingSsid;
    /* mac of network to which we connect */
    private String connectingMac;
    /* true while a connection task is running */
    private AtomicBoolean isConnectingTaskRunning;
    /**
     * True while a connection attempt is active; it is set when a task starts and cleared by
     * onStopConnecting or by the end of the home-network thread, and waitingConnectionFinish polls
     * it.
     */
    private AtomicBoolean isConnectingRunning;
    /* we set this flag, when we run turnOffWiFi/turnOnWiFi */
    private boolean ownAppTurnOffWiFi;

    /**
     * Formatted mac of the controller the failure times belong to; switching to another mac resets
     * TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.
     */
    private String macOfNetworkForConnectionToController = "";
    /**
     * Epoch millis of each controller connection attempt for the current controller mac; the first
     * and last entries decide whether the user is notified.
     */
    private final CopyOnWriteArrayList<Long> TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK = new CopyOnWriteArrayList<>();
    /**
     * Minimum number of recorded attempts before the one-minute spread check can notify the user.
     */
    private static final int CONNECTION_CONTROLLER_NETWORK_ATTEMPTS_BEFORE_NOTIFY_USER = 3;

    /* status of connecting to controller network */
    private ConnectionState conState;

    /* object for fast scan network */
    private WifiManager.WifiLock wifiLock;

    /**
     * Passed to WiFiConnector.connect as the overall wait for a controller network, and used by
     * prolongWaitingConnection to push the deadline.
     */
    public static final long CONNECTION_CONTROLLER_NETWORK_TIMEOUT = 40000; // 40 sec
    /**
     * Deadline pushed forward by prolongWaitingConnection each time a connecting-stage state
     * arrives for the connecting ssid.
     */
    private long endTimeOfWaitingConnectionToControllerNetwork;
    /**
     * Longest time a single enableNetwork or disableNetwork call may take before the loop raises
     * WiFiChangeStateException.
     */
    public static final long CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT = 2000; // 2 sec
    public static final long CONNECTION_CONTROLLER_WIFI_OFF_TIMEOUT = 1500; // 1,5 sec
    public static final long CONNECTION_CONTROLLER_ATTEMPTS_COUNT = 3;
    public static final long WIFI_CHANGE_STATE_TIMEOUT = 2000; // 2 sec

    /* WiFi parameters of the current connection */
    private String mOwnIp;
    private String mSsid;
    private String mBssid;

    private boolean mIsGrantedPermissionChangeWiFiState;

    /**
     * Decides in connectToStoredWiFiConf whether to reconnect to storedWiFiConf or only to leave a
     * controller network.
     */
    private boolean needConnectToStoredWiFi;

    /**
     * Holds only SSID and BSSID of the router to return to; it stays null until storeCurrentWiFi
     * runs.
     */
    private WifiConfiguration storedWiFiConf;

    /* prefix of the key for networks without ssid - the key is followed by mac of the network */
    static final String HIDDEN_SSID = "--hidden ssid--";
    /**
     * Tag for console debug output, unlike TAG_LOG, which prefixes entries in the app log.
     */
    private static final String TAG = "1m_cWiFiManager";

    private long mStartTimeVerifyPermissionChangeWiFiState;

    /**
     * Strings start as "" rather than null so the many equals calls on them need no null checks.
     */
    private ImWiFiManager() {
        isConnectingRunning = new AtomicBoolean(false);
        isConnectingTaskRunning = new AtomicBoolean(false);
        connectingMac = "";
        connectingSsid = "";
        macOfNetworkForConnectionToController = "";
        mOwnIp = "";
        mSsid = "";
        mBssid = "";
        mIsGrantedPermissionChangeWiFiState = false;
        storedWiFiConf = null;
    }


    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static ImWiFiManager getInstance() {
        if (imWiFiManager == null) {
            imWiFiManager = new ImWiFiManager();
        }
        return imWiFiManager;
    }

    /**
     * Prefix of every entry written to MivoLinLogWriter by this class.
     */
    private static final String TAG_LOG = "cWiFiManager ";

    /**
     * Stores current connection as default - i.e. we will connect to this connection later.
     * If WiFi is not available, the connection previously stored in shared prefs is used as default.
     * */
    public void storeCurrentWiFi() {
        // With WiFi available the live connection becomes the default and is persisted, so a later
        // session can restore it through getPrevStoredWifiConfAsDefault.
        if (NetworkManager.isWiFiAvailable(AppCore.getContext().getApplicationContext())) {
            // store current WiFi connection
            getCurrentWiFiAsDefault();
            // store current SSID to shared prefs
            storeDefaultWiFiConfToPref();
            needConnectToStoredWiFi = true;
        } else {
            // Without WiFi the last persisted router is reused; an empty persisted SSID, the
            // default when nothing was stored, turns reconnection off.
            getPrevStoredWifiConfAsDefault();
            // if prevly stored wifi not specified
            if (storedWiFiConf.SSID.equals(""))
                needConnectToStoredWiFi = false;
            else
                needConnectToStoredWiFi = true;
        }
    }

    /**
     * Takes the current WiFi connection (ssid/bssid) as default
     * */
    private void getCurrentWiFiAsDefault() {
        // Builds storedWiFiConf from the live connection; when the WifiManager service is missing,
        // the previous storedWiFiConf is left untouched.
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        // A fresh WifiConfiguration is used just as a holder of SSID and BSSID.
        storedWiFiConf = new WifiConfiguration();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            storedWiFiConf.SSID = "";
            storedWiFiConf.BSSID = "";
            return;
        }
        String ssid = "";
        // The system reports SSIDs wrapped in quotes, e.g. "\"Home\"" becomes "Home"; values
        // without both quotes are kept as they are, and an exception leaves ssid as "".
        try {
            // strip surrounding quotes
            ssid = (wifiInfo.getSSID().indexOf("\"") == 0 && wifiInfo.getSSID().lastIndexOf("\"") == wifiInfo.getSSID().length() - 1) ?
                    wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1) : wifiInfo.getSSID();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCurrentWiFiAsDefault() Exception " + e);
        }
        storedWiFiConf.SSID = ssid;
        // set bssid
        storedWiFiConf.BSSID = wifiInfo.getBSSID();
    }

    // stores default WiFi to shared prefs to be able to restore it in a later session
    private void storeDefaultWiFiConfToPref() {
        // Must run after getCurrentWiFiAsDefault, because it reads storedWiFiConf.SSID;
        // storeCurrentWiFi calls the two in that order.
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null)
            return;
        try {
            // The SSID is stored formatted under "local_ssid" and read back as-is by
            // getPrevStoredWifiConfAsDefault.
            String formattedSsid = NetworkManager.formatSsid( storedWiFiConf.SSID);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext()).edit();
            editor.putString("local_ssid", formattedSsid);
            // The BSSID is read again from the live connection rather than from storedWiFiConf.
            editor.putString("local_bssid", wifiInfo.getBSSID());
            // apply writes the preferences asynchronously, so this method doesn't block on disk.
            editor.apply();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "storeDefaultWiFiConfToPref() Exception = " + e);
        }
    }

    /**
     * Takes the WiFi connection stored in shared prefs as default
     */
    private void getPrevStoredWifiConfAsDefault() {
        // Both keys default to "", so with nothing persisted storedWiFiConf ends up with empty
        // SSID and BSSID.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext());
        storedWiFiConf = new WifiConfiguration();
        storedWiFiConf.SSID = prefs.getString("local_ssid", "");
        // set bssid
        storedWiFiConf.BSSID = prefs.getString("local_bssid", "");
    }

    /**
     * @return "" if not set stored current
     * */
    public String getStoredWiFiSsid() {
        // Returns "" both before storeCurrentWiFi has run and when the stored SSID is null.
        if (storedWiFiConf == null || storedWiFiConf.SSID == null)
            return "";
        return storedWiFiConf.SSID;
    }

    /**
     * @return "" if not set stored current
     * */
    public String getStoredWiFiBssid() {
        if (storedWiFiConf == null || storedWiFiConf.BSSID == null)
            return "";
        return storedWiFiConf.BSSID;
    }

    /**
     * Leaves controller networks and returns to the router saved by storeCurrentWiFi; it blocks
     * while the previous connection finishes, so it belongs on a worker thread.
     */
    public void connectToStoredWiFiConf() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToStoredWiFiConf() " +
                "needConnectToStoredWiFi = " + needConnectToStoredWiFi + ", storedSSID = " +
                (storedWiFiConf == null ? "null" : storedWiFiConf.SSID));
        // Cancels and waits up to 10 s for any running controller connection, so it doesn't fight
        // the switch back to the router.
        stopPrevConnection();
        // remove controller networks stored at device
        removeControllersNetworksFromWiFiStoredAtDevice();
        try {
            // enable all exclude device networks
            enableAllNetworksExceptNetworkDevices();
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToStoredWiFiConf() WiFiChangeStateException = " + e);
            // If re-enabling networks took too long, Control is told and the default-connection
            // flag is left unset.
            handleWiFiChangeStateException(e);
            return;
        }

        // Without a stored router only a controller SSID is left, by reconnecting so the system
        // picks another saved network.
        if (!needConnectToStoredWiFi) {
            // if we are still in a controller network - reconnect WiFi
            String router_ssid = NetworkManager.getWiFiSSID(AppCore.getContext());
            if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(router_ssid)) {
                reconnectWiFi();
            }
        }
        else {
            // connect to stored network if not connected to it already
            if (storedWiFiConf != null && !isConnectedToWiFiWithMAC(storedWiFiConf.BSSID) ) {
                // stopPrevConnection left the flag set, so it is cleared before the new router
                // connection.
                connectionTaskCanceled.set(false);
                // The stored SSID and BSSID are passed with an empty password.
                NetworkManager.connectWiFi_PSK_toRouter(AppCore.getContext(), storedWiFiConf.SSID, "", storedWiFiConf.BSSID, false);
                waitingForConnectionToDefaultWiFiConf();
            }
        }
        // Reached on every path except the exception path, including when already connected to the
        // stored BSSID.
        ControllersManager.getInstance().setConnectedToDefaultWiFiConf(true);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToStoredWiFiConf() finish");
    }

    /**
     * Blocks until the phone sits on any saved non-controller network, or gives up after three
     * wait rounds of up to 60 s each, about 180 s in total.
     */
    public void connectToNotControllerWifi() {
        stopPrevConnection();
        // remove controller networks stored at device
        removeControllersNetworksFromWiFiStoredAtDevice();
        try {
            // enable all exclude device networks
            enableAllNetworksExceptNetworkDevices();
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToNotControllerWifi() WiFiChangeStateException = " + e);
            handleWiFiChangeStateException(e);
            return;
        }
        // stopPrevConnection left the cancel flag set, so it is cleared before waiting.
        connectionTaskCanceled.set(false);
        // A byte counter is enough because CONNECTION_CONTROLLER_ATTEMPTS_COUNT is 3.
        byte repeatConnectionCount = 0;
        while (!isConnectedToNotControllerWiFi() && repeatConnectionCount < CONNECTION_CONTROLLER_ATTEMPTS_COUNT) {
            // if connection task was canceled
            if (connectionTaskCanceled.get()) {
                return;
            }
            waitingWiFiConnection();
            // try connect again
            repeatConnectionCount++;
        }
    }

    /**
     * An empty SSID means no WiFi connection, so it counts as not connected rather than as a
     * router.
     */
    private boolean isConnectedToNotControllerWiFi() {
        String curWiFiSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        return !curWiFiSsid.equals("") && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curWiFiSsid);
    }

    private void waitingWiFiConnection() {
        // Polls every 50 ms for up to 60 s; curTime is read before the sleep, so the last round
        // can run about 50 ms past the deadline.
        long endTime = System.currentTimeMillis() + 60000;
        long curTime = System.currentTimeMillis();
        while (!isConnectedToNotControllerWiFi() && endTime > curTime && !connectionTaskCanceled.get()) {
            curTime = System.currentTimeMillis();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Configured SSIDs carry quotes, so e.g. "Home" is compared as "\"Home\""; with disableOthers
     * true the system is asked to use only that network.
     */
    private void enableNetworkWithSsid(String ssid, boolean disableOthers) throws WiFiChangeStateException {
        String ssidWithQuotesFormat = "\"" + ssid + "\"";
        try {
            WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return;
            // saveConfiguration is called before and after the loop so the enable changes are
            // written to the system store.
            wifiManager.saveConfiguration();
            List<WifiConfiguration> configuredNets;
            try {
                configuredNets = wifiManager.getConfiguredNetworks();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableNetworkWithSsid() Exception = " + e);
                configuredNets = new ArrayList<>();
            }
            for (WifiConfiguration curConfNet : configuredNets) {
                if (curConfNet == null || curConfNet.SSID == null)
                    continue;
                if (curConfNet.SSID.equals(ssidWithQuotesFormat)) {
                    long timeStart = System.currentTimeMillis();
                    wifiManager.enableNetwork(curConfNet.networkId, disableOthers);
                    long elapsedTime = System.currentTimeMillis() - timeStart;
                    // A slow enableNetwork raises WiFiChangeStateException, which the enclosing
                    // catch logs, ending the loop without saving.
                    if (elapsedTime > CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableNetworkWithSsid() throw new WiFiChangeStateException(), timeout = " + elapsedTime);
                        throw new WiFiChangeStateException();
                    }
                }
            }
            wifiManager.saveConfiguration();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableOthers() Exception = " + e);
        }
    }

    /**
     * Disables every saved network with a non-empty SSID other than exceptSsid, compared in quoted
     * form; used before connecting to the home network.
     */
    private void disableAllNetworksExceptThisSSID(String exceptSsid) throws WiFiChangeStateException {
        String exceptSsidWithQuotesFormat = "\"" +  exceptSsid + "\"";
        try {
            WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return;
            wifiManager.saveConfiguration();
            List<WifiConfiguration> configuredNets;
            try {
                configuredNets = wifiManager.getConfiguredNetworks();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisSSID() Exception = " + e);
                configuredNets = new ArrayList<>();
            }
            // getConfiguredNetworks can return null, and then nothing is changed.
            if (configuredNets == null) return;
            for (WifiConfiguration curConfNet : configuredNets) {
                // Entries with null or empty SSID are left as they are.
                if (curConfNet != null && (curConfNet.SSID != null && !curConfNet.SSID.equals(""))) {
                    if (!curConfNet.SSID.equals(exceptSsidWithQuotesFormat)) {
                        long timeStart = System.currentTimeMillis();
                        wifiManager.disableNetwork(curConfNet.networkId);
                        long timeUsed = System.currentTimeMillis() - timeStart;
                        if (timeUsed > CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisSSID() throw new WiFiChangeStateException(), timeout = " + timeUsed);
                            throw new WiFiChangeStateException();
                        }
                    }
                }
            }
            wifiManager.saveConfiguration();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisSSID() Exception = " + e);
        }
    }

    /**
     * Matches both the raw and the quoted SSID, so callers may pass either form.
     */
    private static void disableNetwork(String ssid) throws WiFiChangeStateException {
        String ssidWithQuotesFormat = "\"" +  ssid + "\"";
        try {
            WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return;
            wifiManager.saveConfiguration();
            List<WifiConfiguration> configuredNets;
            try {
                configuredNets = wifiManager.getConfiguredNetworks();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableNetwork() Exception = " + e);
                configuredNets = new ArrayList<>();
            }
            for (WifiConfiguration curConfNet : configuredNets) {
                if (curConfNet.SSID == null)
                    continue;
                // Every saved network with this SSID is disabled, not only the first one.
                if (curConfNet.SSID.equals(ssid) || curConfNet.SSID.equals(ssidWithQuotesFormat)) {
                    long timeStart = System.currentTimeMillis();
                    wifiManager.disableNetwork(curConfNet.networkId);
                    long elapsedTime = System.currentTimeMillis() - timeStart;
                    if (elapsedTime > CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableNetwork() throw new WiFiChangeStateException(), timeout = " + elapsedTime);
                        throw new WiFiChangeStateException();
                    }
                }
            }
            wifiManager.saveConfiguration();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableNetwork() Exception = " + e);
        }
    }

    /**
     * Disables every saved network except those whose BSSID equals exceptMac or the all-zero
     * BSSID; entries with a null BSSID are disabled too.
     */
    void disableAllNetworksExceptThisMac(String exceptMac) throws WiFiChangeStateException {
        try {
            WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null)
                return;
            List<WifiConfiguration> configuredNets;
            try {
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "disableAllNetworksExceptThisMac() call getConfiguredNetworks()");
                configuredNets = wifiManager.getConfiguredNetworks();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisMac() Exception = " + e);
                configuredNets = new ArrayList<>();
            }
            for (WifiConfiguration curConfNet : configuredNets) {
                // Compares exceptMac as passed, without formatting, so the caller must use the
                // stored BSSID format.
                if (curConfNet == null || (curConfNet.BSSID != null && (curConfNet.BSSID.equals("00:00:00:00:00:00") || curConfNet.BSSID.equals(exceptMac))))
                    continue;
                long timeStart = System.currentTimeMillis();
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "disableAllNetworksExceptThisMac() call disableNetwork()");
                wifiManager.disableNetwork(curConfNet.networkId);
                long elapsedTime = System.currentTimeMillis() - timeStart;
                if (elapsedTime > CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisMac() throw new WiFiChangeStateException(), timeout = " + elapsedTime);
                    throw new WiFiChangeStateException();
                }
            }
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisMac() catch and throw WiFiChangeStateException()");
            // Rethrown, unlike the catch-all below, so tryConnectToControllerNetwork can report it
            // through handleWiFiChangeStateException.
            throw e;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disableAllNetworksExceptThisMac() Exception = " + e);
        }
    }

    /**
     * Re-enables saved router networks after a controller session; failed and controller SSIDs
     * stay disabled, and a slow call propagates WiFiChangeStateException to the caller.
     */
    public static void enableAllNetworksExceptNetworkDevices() throws WiFiChangeStateException {
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        List<WifiConfiguration> configuredNets;
        try {
            configuredNets = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableAllNetworksExceptNetworkDevices() Exception = " + e);
            configuredNets = new ArrayList<>();
        }
        if (configuredNets == null)
            return;
        for (WifiConfiguration curConfNet : configuredNets) {
            if (curConfNet == null)
                continue;
            String curConfNetSsid = curConfNet.SSID == null ? "" : NetworkManager.formatSsid(curConfNet.SSID);
            // SSIDs are formatted before the checks, so quoted configured names match the helper's
            // unquoted rules.
            if (NetworkManager.isFailedSsid(curConfNetSsid) || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(curConfNetSsid))
                continue;
            long timeStart = System.currentTimeMillis();
            // disableOthers is false, so the system may choose among all re-enabled networks.
            wifiManager.enableNetwork(curConfNet.networkId, false);
            long elapsedTime = System.currentTimeMillis() - timeStart;
            if (elapsedTime > CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableAllNetworksExceptNetworkDevices() " +
                        "throw new WiFiChangeStateException(), timeout = " + elapsedTime);
                throw new WiFiChangeStateException();
            }
        }
        wifiManager.saveConfiguration();
    }

    /**
     * Same as enableAllNetworksExceptNetworkDevices but also re-enables controller SSIDs; only
     * failed SSIDs are skipped.
     */
    public static void enableAllNetworks() throws WiFiChangeStateException {
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        List<WifiConfiguration> configuredNets;
        try {
            configuredNets = wifiManager.getConfiguredNetworks();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableAllNetworks() Exception = " + e);
            configuredNets = new ArrayList<>();
        }
        if (configuredNets == null)
            return;
        for (WifiConfiguration curConfNet : configuredNets) {
            if (curConfNet == null)
                continue;
            String curConfNetSsid = curConfNet.SSID == null ? "" : NetworkManager.formatSsid(curConfNet.SSID);
            if (NetworkManager.isFailedSsid(curConfNetSsid))
                continue;
            long timeStart = System.currentTimeMillis();
            wifiManager.enableNetwork(curConfNet.networkId, false);
            long elapsedTime = System.currentTimeMillis() - timeStart;
            // The 2000 ms limit equals CONNECTION_CONTROLLER_ATTEMPT_TIMEOUT.
            if (elapsedTime > 2000) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "enableAllNetworks() throw new WiFiChangeStateException(), timeout = " + elapsedTime);
                throw new WiFiChangeStateException();
            }
        }
        wifiManager.saveConfiguration();
    }

    /**
     * Compares with the cached mBssid, so the result is false until updateWiFiNetworkData has
     * filled it.
     */
    public boolean isConnectedToWiFiWithMAC(String exactMac) {
        exactMac = ControllersHelper.formatMac(exactMac);
        return getBssid().equals(exactMac);
    }

    /**
     * Removes controller networks from networks stored at device; turns WiFi on for this time if it's off
     */
    public void removeControllersNetworksFromWiFiStoredAtDevice() {
        // True when NetworkManager reports WiFi unavailable; then WiFi is switched on for the
        // removal and off again after it.
        boolean wifiStartAtAvailable = !NetworkManager.isWiFiAvailable(AppCore.getContext());
        if (wifiStartAtAvailable) {
            NetworkManager.turnOnWiFi(AppCore.getContext());
            try {Thread.sleep(100);} catch (InterruptedException ignored) {}
        }
        // Saved networks are removed by three SSID prefixes: "0x", "STATION1M" and "DEVICE1M".
        NetworkManager.removeNetworksWithPrefixFromWiFiStoredAtDevice("0x");
        NetworkManager.removeNetworksWithPrefixFromWiFiStoredAtDevice("STATION1M");
        NetworkManager.removeNetworksWithPrefixFromWiFiStoredAtDevice("DEVICE1M");
        // Restores the off state only if this method turned WiFi on.
        if (wifiStartAtAvailable) {
            NetworkManager.turnOffWiFi(AppCore.getContext());
        }
    }

    /**
     * Connects to controller network asynchronously.
     * */
    public void connectToControllerNetwork(final String password, String controllerMac) {
        // if current mode is EncryptExportImport - we need skip operations in this mode
        if (ControllersManager.getInstance().getMode().getType() == ModeType.EncryptExportImport) {
            return;
        }
        // The SSID comes from ControllersManager by mac, so controllers with several SSID variants
        // are resolved there.
        String ssid = ControllersManager.getInstance().getControllerSsidForConnection(controllerMac);
        final String formattedControllerMac = ControllersHelper.formatMac(controllerMac);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() " +
                "ssid = " + ssid + ", mac = " + formattedControllerMac + ", isConnectingRunning = " + isConnectingRunning.get() +
                ", connectingMac = " + connectingMac);
        // when we connect to another controller - clear times of failed connections
        if (!macOfNetworkForConnectionToController.equals(formattedControllerMac)) {
            // The failure times are reset only here, so repeated calls for the same mac keep
            // adding to the same list.
            macOfNetworkForConnectionToController = formattedControllerMac;
            TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.clear();
        }
        // if connected to network already
        if (NetworkManager.getWiFiBSSID(AppCore.getContext()).equals(formattedControllerMac) && !controllerMac.equals("")) {
            // The check also needs a non-empty mac, so an empty mac never counts as already
            // connected.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() RETURN, already connected, return");
            return;
        }
        // Fills an empty connectingMac so the duplicate check below has a value to compare.
        if (connectingMac.equals("")) {
            connectingMac = formattedControllerMac;
        }
        // if another thread connecting to this controller network
        if (isConnectingRunning.get() && connectingMac.equals(formattedControllerMac)) {
            // A second request for the mac being connected is dropped, so one connector per target
            // runs.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() RETURN isConnectingRunning = " + isConnectingRunning.get() +
                    ", connectingMac = " + connectingMac + ", formattedMac = " + formattedControllerMac);
            return;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() isConnectingRunning = " + isConnectingRunning.get());
        // if in another thread active connection to controller network (but for another mac)
        if (isConnectingRunning.get()) {
            // cancel previous connection and wait a little for it to finish
            stopPrevConnection();
            // After stopPrevConnection a second wait of up to 1 s, polling every 50 ms, lets the
            // old task drop isConnectingRunning.
            long endTime = System.currentTimeMillis() + 1000;
            long curTime = System.currentTimeMillis();
            while (isConnectingRunning.get() && endTime > curTime) {
                curTime = System.currentTimeMillis();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // State is set on the caller thread before the worker starts, so isConnectingToMac answers
        // true at once.
        isConnectingRunning.set(true);
        isConnectingTaskRunning.set(true);
        connectingMac = formattedControllerMac;
        connectingSsid = ssid;
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() set connectingSsid = " + connectingSsid);
        // Control learns of the start before the worker thread begins.
        Control.getInstance().onConnectionStart();
        // The connection runs on a daemon thread because WiFiConnector.connect waits up to
        // CONNECTION_CONTROLLER_NETWORK_TIMEOUT.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // stop prev connection
               stopWiFiConnection();
                // The new connector reads connectingSsid and connectingMac when the thread runs;
                // this instance gets its callbacks, and onSuccessConnection or onFailedConnection
                // clears the state.
                mWiFiConnector = new WiFiConnector(connectingSsid, connectingMac, password, imWiFiManager);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToControllerNetwork() call " +
                        "mWiFiConnector.connect() connectingMac = " + connectingMac);
                // The 40 s limit is passed to the connector, which owns the waiting.
                mWiFiConnector.connect(CONNECTION_CONTROLLER_NETWORK_TIMEOUT);
            }
        }).start();
    }

    /**
     * True when the recorded attempts span at least 60 s, e.g. times 0, 20 000 and 61 000 ms give
     * 61 000 ≥ 60 000; an empty list throws on index -1 and gives false.
     */
    private boolean isAllAttemptsOfConnectionInTimeout() {
        try {
            return TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.get(TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.size() - 1) -
                    TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.get(0) >= 60000;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sets the cancel flag first so waiting loops stop, then blocks until isConnectingRunning
     * drops or 10 s pass.
     */
    private void stopPrevConnection() {
        // to finish prev connection
        connectionTaskCanceled.set(true);
        // waiting for stop prev connection
        waitingConnectionFinish();
    }

    /**
     * Polls every 10 ms; after 10 s it returns even if the other task is still running.
     */
    private void waitingConnectionFinish() {
        long waitFinishTime = System.currentTimeMillis() + 10000;
        long curTime = System.currentTimeMillis();
        while (isConnectingRunning.get() && waitFinishTime > curTime) {
            curTime = System.currentTimeMillis();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks other networks, records the attempt, connects by DHCP or by static address, and
     * stores the outcome in conState.
     */
    private void tryConnectToControllerNetwork(String password, String mac, boolean needSupportAndroid5orBelow, boolean isPskSecurity) {
        if (connectionTaskCanceled.get())
            return;
        String formattedMac = ControllersHelper.formatMac(mac);
        try {
            // Other saved networks are disabled first so the system doesn't switch back to one of
            // them during the connection.
            disableAllNetworksExceptThisMac(mac);
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "tryConnectToControllerNetwork() Exception = " + e);
            handleWiFiChangeStateException(e);
            return;
        }
        // isConnectingRunning is set again here in case the caller's task was cleared in between.
        isConnectingRunning.set(true);
        Control.getInstance().onConnectionStart();
        // Each attempt is recorded; with three or more spanning at least a minute, Control reports
        // failure for connectingSsid.
        TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.add(System.currentTimeMillis());
        // if at n times, where n >= CONNECTION_CONTROLLER_NETWORK_ATTEMPTS_BEFORE_NOTIFY_USER, we failed to
        // connect to controller network during 1 min, we notify user about failed to connect to controller
        if (TIMES_OF_FAILED_CONNECTION_TO_CONTROLLER_NETWORK.size() >= CONNECTION_CONTROLLER_NETWORK_ATTEMPTS_BEFORE_NOTIFY_USER && isAllAttemptsOfConnectionInTimeout()) {
            Control.getInstance().onFailedAllAttemptsToConnectToControllerNetwork(connectingSsid);
        }
        // to determine connection success or failed
        int res;
        // static ip is used only below Lollipop and if requested
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !needSupportAndroid5orBelow) {
            // Lollipop and newer, or any call without needSupportAndroid5orBelow, use DHCP.
            res = connectByDHCP(connectingSsid, password, formattedMac, isPskSecurity);
        }
        else {
            res = connectByStaticIp_randomIp(connectingSsid, password, formattedMac, isPskSecurity);
        }
        // -1 from either connection path means failure; any other result is judged by the live
        // BSSID.
        if (res == -1) {
            conState = ConnectionState.Failed;
        }
        else {
           // Connected only if the phone is already on the controller BSSID; otherwise still
           // Connecting.
           conState = NetworkManager.getWiFiBSSID(AppCore.getContext()).equals(formattedMac) ? ConnectionState.Connected : ConnectionState.Connecting;
        }
    }

    /**
     * Returns NetworkManager's result, or -1 after reporting a WiFiChangeStateException to
     * Control.
     */
    private int connectByDHCP(String exactSsid, String password, String controllerMac, boolean isPskSecurity) {
        // Hidden-network keys aren't real SSIDs, so an empty SSID is passed and the mac selects
        // the network.
        if (exactSsid.contains(HIDDEN_SSID)) exactSsid = "";
        try {
            return NetworkManager.connectWiFi_PSK_toControllerNetwork(AppCore.getContext(), exactSsid, password, controllerMac, isPskSecurity);
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectByDHCP() WiFiChangeStateException = " + e);
            handleWiFiChangeStateException(e);
        }
        return -1;
    }

    private int connectByStaticIp_randomIp(String ssid, String password, String controllerMac, boolean isPskSecurity) {
        InetAddress ownIp = null;
        InetAddress ownGateway = null;
        InetAddress[] dnsAddresses = null;
        try {
                String lastOctetOfIp = String.valueOf(NumberHelper.getRandomIntFromRange(2, 254));
                // substring(0, 12) gives "192.168.254.", and NumberHelper picks the last octet for
                // the range 2 to 254, e.g. 37 gives 192.168.254.37.
                ownIp = InetAddress.getByName("192.168.254.1".substring(0, 12) + lastOctetOfIp);
            ownGateway = InetAddress.getByName("192.168.254.1");
            dnsAddresses = new InetAddress[]{InetAddress.getByName("8.8.8.8")};
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // 24 is the prefix length, i.e. netmask 255.255.255.0.
        return NetworkManager.connectWiFi_PSK_staticIp(AppCore.getContext(), ssid, password, controllerMac, isPskSecurity, ownIp,
                24, ownGateway, dnsAddresses);
    }

    /**
     * A WiFiSecurityException from the reconnect goes to Control instead of propagating.
     */
    private void reconnectWiFi() {
        try {
            NetworkManager.reconnectWiFi(AppCore.getContext());
        } catch (WiFiSecurityException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "reconnectWiFi() WiFiSecurityException = " + e);
            handleWiFiSecurityException(e);
        }
    }


    /**
     * Turn off WiFi and turns on after some delay
     * @param offDelay time in milliseconds to wait while WiFi is turn off
     * */
    public void wifiOffOn(long offDelay) {
        // Blocks the calling thread for up to offDelay ms, e.g. 1500 keeps WiFi off about 1.5 s;
        // the cancel flag cuts the pause short.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "wifiOffOn() offDelay = " + offDelay + ", connectionTaskCanceled = " + connectionTaskCanceled.get());
        // ownAppTurnOffWiFi marks the app's own off/on cycle, so a second call during one returns
        // at once.
        if (ownAppTurnOffWiFi) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "wifiOffOn() RETURN, already running wifiOffOn(), ownAppTurnOffWiFi = TRUE");
            return;
        }
        ownAppTurnOffWiFi = true;
        NetworkManager.turnOffWiFi(AppCore.getContext());
        long endTime = System.currentTimeMillis() + offDelay;
        long curTime = System.currentTimeMillis();
        // Polls every 50 ms; if the cancel flag is already set, WiFi is switched back on right
        // away.
        while (endTime > curTime && !connectionTaskCanceled.get()) {
            curTime = System.currentTimeMillis();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // WiFi is always turned back on, then the flag is cleared.
        NetworkManager.turnOnWiFi(AppCore.getContext());
        ownAppTurnOffWiFi = false;
    }

    /**
     * Lets outside code stop the waiting loops that poll connectionTaskCanceled.
     */
    public void setConnectionTaskCanceled(boolean connectionTaskCanceled) {
        this.connectionTaskCanceled.set(connectionTaskCanceled);
    }

    public boolean isConnectingTaskRunning() {
        return isConnectingTaskRunning.get();
    }

    /**
     * The mac is formatted so callers may pass any format; false whenever no connection task runs.
     */
    public boolean isConnectingToMac(String exactMac) {
        exactMac = ControllersHelper.formatMac(exactMac);
        return isConnectingTaskRunning.get() && exactMac.equals(connectingMac);
    }

    /**
     * The ssid is compared as given, with no formatting.
     */
    public boolean isConnectingToSsid(String ssid) {
        return isConnectingTaskRunning.get() && ssid.equals(connectingSsid);
    }

    public String getConnectingSsid() {
        return connectingSsid;
    }

    public String getConnectingMac() {
        return connectingMac;
    }

    /**
     * Keeps networks whose mac is contained in exactMacs; macs are compared without formatting.
     */
    private static List<NetInfo> getNetInfoWithMacsOnly(List<NetInfo> systemNetworks, Collection<String> exactMacs) {
        List<NetInfo> netsWithExactMacs = new ArrayList<>();
        for (NetInfo systemNetwork : systemNetworks) {
            if (exactMacs.contains(systemNetwork.mac)) {
                netsWithExactMacs.add(systemNetwork);
            }
        }
        return netsWithExactMacs;
    }

    /**
     * @return macs of the networks sorted by signal level, strongest first
     * */
    private static ArrayList<String> sortNetInfoListByRssi(List<NetInfo> unsortedSsids) {
        // A selection sort by signal level 0–100: e.g. RSSI -70, -50, -90 give macs in the order
        // -50, -70, -90; the input list is reordered in place.
        ArrayList<String> sortedMacs = new ArrayList<>();
        for (int start = 0; start < unsortedSsids.size(); start++) {
            int maxValue = Integer.MIN_VALUE;
            NetInfo maxInfo = null;
            int maxIndex = start;
            for (int i = start; i < unsortedSsids.size(); i++) {
                NetInfo curInfo = unsortedSsids.get(i);
                // calculateSignalLevel maps RSSI to 101 steps, so very strong signals can share
                // level 100.
                int currentLevel = WifiManager.calculateSignalLevel(curInfo.rssi, 101);
                // The comparison is strict, so among equal levels the one found first is picked.
                if (currentLevel > maxValue) {
                    maxValue = currentLevel;
                    maxInfo = curInfo;
                    maxIndex = i;
                }
            }
            if (maxInfo != null) {
                sortedMacs.add(maxInfo.mac);
                // move the picked network out of the unsorted part
                Collections.swap(unsortedSsids, start, maxIndex);
            }
        }
        return sortedMacs;
    }

    /**
     * The filter builds a new list, so the sort swaps only that copy and the caller's list keeps
     * its order.
     */
    public static ArrayList<String> getControllersMacsSortedByRssi(List<NetInfo> netsInfo, Collection<String> exactMacs) {
        List<NetInfo> filteredNetsInfo =  getNetInfoWithMacsOnly(netsInfo, exactMacs);
        return sortNetInfoListByRssi(filteredNetsInfo);
    }

    /**
     * This method does not check if we have permission to change state of WiFi or not
     * */
    public void connectToHomeNetworkOfSystem(final String exactHomeNetworkSsid, final String password) {
        // Connects to the home network on a daemon thread; the caller returns right after the
        // saved networks are switched.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToHomeNetworkOfSystem() ssid = " + exactHomeNetworkSsid);
        // Nothing happens for an empty SSID or when the phone is already on it.
        if (exactHomeNetworkSsid.equals("") || NetworkManager.getWiFiSSID(AppCore.getContext()).equals(exactHomeNetworkSsid)) {
            return;
        }
        // Fills an empty connectingSsid so the duplicate check below has a value to compare.
        if (connectingSsid.equals("")) {
            connectingSsid = NetworkManager.formatSsid(exactHomeNetworkSsid);
        }
        // if another thread connecting to this ssid network
        if (isConnectingRunning.get() && connectingSsid.equals(exactHomeNetworkSsid) && connectingMac.equals("")) {
            // A connection already running to this SSID with no mac, i.e. a home-network
            // connection, is left alone.
            return;
        }
        // WiFi is switched on first, so the saved networks can then be disabled and enabled.
        NetworkManager.turnOnWiFi(AppCore.getContext());
        try {
            // Other saved networks are disabled and this one enabled with disableOthers, so the
            // system has only one choice.
            disableAllNetworksExceptThisSSID(exactHomeNetworkSsid);
            enableNetworkWithSsid(exactHomeNetworkSsid, true);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToHomeNetworkOfSystem() WiFiChangeStateException = " + e);
            // Any exception here goes to Control, and the method still goes on to connect.
            Control.getInstance().handleWiFiChangeStateException(e);
        }
        // A running connection is cancelled and waited for before the state below is taken over.
        if (isConnectingRunning.get()) {
            stopPrevConnection();
        }
        // connectingMac is left as is, and isConnectingToSsid reads the formatted SSID stored
        // here.
        connectingSsid = NetworkManager.formatSsid(exactHomeNetworkSsid);
        isConnectingRunning.set(true);
        isConnectingTaskRunning.set(true);
        connectionTaskCanceled.set(false);
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // Controllers are told of a connection start unless control goes through the
                // cloud.
                if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
                    ControllersManager.getInstance().onConnectionStart(true);
                }
                if (!NetworkManager.isWiFiAvailable(AppCore.getContext())) {
                    NetworkManager.turnOnWiFi(AppCore.getContext());
                }
                long beginTime = System.currentTimeMillis();
                // If connectWiFi_SSID itself takes over 10 s, the task gives up and resets all
                // state.
                NetworkManager.connectWiFi_SSID(AppCore.getContext().getApplicationContext(), exactHomeNetworkSsid, password);
                if (beginTime + 10000 < System.currentTimeMillis()) {
                    connectingSsid = "";
                    connectingMac = "";
                    isConnectingRunning.set(false);
                    isConnectingTaskRunning.set(false);
                    Control.getInstance().onConnectionStop();
                    return;
                }
                // A cancel during the connect call ends the task with the same reset.
                if (connectionTaskCanceled.get()) {
                    connectingSsid = "";
                    connectingMac = "";
                    isConnectingRunning.set(false);
                    isConnectingTaskRunning.set(false);
                    Control.getInstance().onConnectionStop();
                    return;
                }
                // we wait connection to exact ssid
                long endTimeOfSearching = System.currentTimeMillis() + 10000;
                // Polls every 5 ms for up to 10 s until the live SSID equals the requested one or
                // the task is cancelled.
                long curTime = System.currentTimeMillis();
                String wifiNowInternetSsid = "";
                connectionTaskCanceled.set(false);
                while (!wifiNowInternetSsid.equals(exactHomeNetworkSsid) && endTimeOfSearching > curTime && !connectionTaskCanceled.get()) {
                    try {
                        curTime = System.currentTimeMillis();
                        Thread.sleep(5);
                        wifiNowInternetSsid = NetworkManager.getWiFiSSID(AppCore.getContext().getApplicationContext());
                    } catch (InterruptedException e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToHomeNetworkOfSystem() while InterruptedException = " + e);
                        e.printStackTrace();
                    }
                }
                // Only connectingSsid and both flags are reset here, whether or not the SSID
                // matched.
                connectingSsid = "";
                isConnectingRunning.set(false);
                isConnectingTaskRunning.set(false);

                if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
                    ControllersManager.getInstance().onConnectionStop();
                }
            }
        }).start();
    }

    /**
     * Called with connection state updates; the deadline moves only for the SSID being connected,
     * and never for an empty SSID.
     */
    void onReceiveDetailStateOfConnection(String ssid, NetworkInfo.DetailedState detailedState) {
        // prolong waiting only while the connecting network is at a connecting stage
        if (!ssid.equals("") && ssid.equals(connectingSsid)
                && ImWiFiManager.isDetailedStateOfConnectingStage(detailedState)) {
            prolongWaitingConnection();
        }
    }

    /**
     * True for AUTHENTICATING, CONNECTING and OBTAINING_IPADDR; states such as CONNECTED or FAILED
     * don't extend the wait.
     */
    private static boolean isDetailedStateOfConnectingStage(NetworkInfo.DetailedState detailedState) {
        return detailedState == NetworkInfo.DetailedState.AUTHENTICATING ||
                detailedState == NetworkInfo.DetailedState.CONNECTING ||
                detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR;
    }

    /**
     * Each call restarts the 40 s window from now, so a connection that keeps making progress
     * isn't timed out.
     */
    private void prolongWaitingConnection() {
        endTimeOfWaitingConnectionToControllerNetwork = System.currentTimeMillis() +
                ImWiFiManager.CONNECTION_CONTROLLER_NETWORK_TIMEOUT;
    }

    /**
     * Acquires WiFi lock if it's not held
     */
    public void acquireWiFiLock() {
        // A held lock is reused, so repeated calls don't stack locks.
        if (wifiLock != null && wifiLock.isHeld()) {
            return;
        }
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;
        // The lock is created with the tag "1mDevices_WiFi_lock" only when none is held.
        wifiLock = wifiManager.createWifiLock("1mDevices_WiFi_lock");
        wifiLock.acquire();
    }

    /**
     * Releases WiFi lock if it's held
     * */
    public void releaseWiFiLock() {
        // Releases only a held lock, so calling it twice is harmless.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * True only during wifiOffOn's off/on cycle.
     */
    public boolean isOwnAppTurnOffWiFi() {
        return ownAppTurnOffWiFi;
    }

    /**
     * @return always non-null, can be empty.
     * */
    public Set<NetInfo> getAvailableNetsInfo() {
        // Returns copies of entries whose RSSI passes isRssiOk, so callers can't change the stored
        // NetInfo objects.
        Set<NetInfo> allAvailableNetsInfo = new HashSet<>();
        try {
            // Locks the map object for the scan; per-entry exceptions are logged and skipped so
            // one bad entry doesn't empty the result.
            synchronized (NETS_INFO) {
                for (String ssid : NETS_INFO.keySet()) {
                    try {
                        NetInfo currentNetInfo = NETS_INFO.get(ssid);
                        // only networks with good enough signal
                        if (currentNetInfo != null && isRssiOk(currentNetInfo.rssi))
                            allAvailableNetsInfo.add(cloneNetInfo(NETS_INFO.get(ssid)));
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAvailableNetsInfo() 1 Exception e " + e);
                    }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAvailableNetsInfo() 2 Exception = " + e);
        }
        return allAvailableNetsInfo;
    }

    /**
     * The threshold is -65 dBm when WiFi is unavailable and the app turned it off itself,
     * otherwise -80; e.g. -70 passes normally but not in that state.
     */
    private boolean isRssiOk(int rssi) {
        // if WiFi not connected to router and app turn off WiFi
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) && PreferencesHelper.isOwnAppTurnOffWiFi()) {
            return rssi > -65;
        }
        return rssi > -80;
    }

    /**
     * Updates nets info by the scan results stored at device
     */
    public void updateNetsInfoByLastStoredScanResultsAtDevice() {
        // Merges the scan results the system already holds, without RSSI filtering.
        List<ScanResult> scanResults = NetworkManager.getScanResult(AppCore.getContext());
        updateOnlyFreshNetInfo(scanResults);
    }

    /**
     * @return networksInfo by the scanResults from WifiManager
     * */
    public static Set<NetInfo> getNetsInfoByLastStoredScanResultsAtDevice() {
        // Builds NetInfo for each stored scan result without touching NETS_INFO and without RSSI
        // filtering.
        Set<NetInfo> availableNetworksInfo = new HashSet<>();
        List<ScanResult> scanResults = NetworkManager.getScanResult(AppCore.getContext());
        for (ScanResult curScanRes : scanResults) {
            availableNetworksInfo.add(createNetInfoByScanRes(curScanRes));
        }
        return availableNetworksInfo;
    }

    /**
     * Set by onWiFiScanned for a non-null list and reset by clearNetsInfo.
     */
    private boolean receivedScanResults;

    /** Flag will be set if we will receive {@link #onWiFiScanned(List)} callback */
    public boolean wasReceivedScanResults() {
        return receivedScanResults;
    }

    /**
     * Resets both the map and the scan flag, so wasReceivedScanResults is false until the next
     * scan callback.
     */
    public void clearNetsInfo() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "clearNetsInfo() ");
        this.receivedScanResults = false;
        this.NETS_INFO.clear();
    }

    /**
     * Marks the network as having very low signal, turns WiFi off if necessary and lets
     * Connector change connection if necessary
     * */
    public void onNetworkBecameNotAvailable(String failedSsid) {
        // The SSID is formatted first, so quoted and unquoted names find the same key.
        failedSsid = NetworkManager.formatSsid(failedSsid);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onNetworkBecameNotAvailable() ssid = " + failedSsid);
        if (failedSsid.equals(""))
            return;
        // find real key of network by formatted networkSsid
        String allowedNetworkSsid = "";
        // Only a key equal to the formatted SSID counts; hidden-network keys never match here.
        for (String curNetInfoSsid : NETS_INFO.keySet()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onNetworkBecameNotAvailable() curNetInfoSsid = " + curNetInfoSsid);
            if (curNetInfoSsid.equals(failedSsid)) {
                allowedNetworkSsid = curNetInfoSsid;
                break;
            }
        }
        // we don't remove failed network, but set very low rssi = -100
        if (!allowedNetworkSsid.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onNetworkBecameNotAvailable() set failed RSSI for network with SSID = " + allowedNetworkSsid);
            NetInfo netInfo = NETS_INFO.get(allowedNetworkSsid);
            // At -100 the entry fails isRssiOk and stays out of getAvailableNetsInfo until a fresh
            // scan updates it.
            if (netInfo != null)
                netInfo.rssi = -100;
        }
        if (!allowedNetworkSsid.equals("")) {
            // getWiFiRssiBySsid now gives -100, below -80, so turnOffWiFiIfNecessary turns WiFi
            // off when its other conditions hold.
            turnOffWiFiIfNecessary(allowedNetworkSsid);
        }
        // Called even when the SSID isn't in the map, so Connector can choose another connection.
        Connector.getInstance().changeConnectionIfNecessary();
    }

    /**
     * Weak-signal reports use the same rules as a lost network.
     */
    public void onWeakWiFi(String ssid) {
        turnOffWiFiIfNecessary(ssid);
    }

    /**
     * Acts only when the system scans always and the user allows turning WiFi off for weak signal.
     */
    private void turnOffWiFiIfNecessary(String ssid) {
        if (OsHelper.isSettingOfScanWiFiAlways() && PreferencesHelper.isNeedTurnOffWifiWeakSignal()) {
            // The network being connected is never a reason to turn WiFi off.
            if (this.connectingSsid.equals(ssid)) {
                return;
            }
            ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
            // Without an active system with a home network there is nothing to fall back to.
            if (activeSystem == null || activeSystem.getHomeNetworkSsid().equals("")) {
                return;
            }
            // Controller networks are skipped, so only a weak router turns WiFi off.
            if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
                return;
            }
            // Networks missing from the map give -100 and so turn WiFi off too.
            if (ImWiFiManager.getInstance().getWiFiRssiBySsid(ssid) < -80) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOffWiFiIfNecessary() call turnOffWiFi()");
                // The flag is stored before turning off, so isRssiOk uses the stricter -65
                // threshold while WiFi is down.
                PreferencesHelper.setOwnAppTurnOffWiFi(true);
                NetworkManager.turnOffWiFi(AppCore.getContext());
            }
        }
    }

    /**
     * @param ssid may be formatted - empty for hidden networks
     * */
    void updateNetInfo(String ssid, String mac, int rssi) {
        // Writes one network's ssid, mac, RSSI and current time into NETS_INFO, and turns WiFi on
        // when a strong home network appears while scanning always.
        boolean needScanBySearchHomeNetworkAlways = OsHelper.isSettingOfScanWiFiAlways();
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        String homeNetworkSsid = activeSystem == null ? "" : NetworkManager.formatSsid(activeSystem.getHomeNetworkSsid());
        NetInfo netInfo;
        String formattedSsid = NetworkManager.formatSsid(ssid);
        // The existing entry is looked up by formatted SSID and updated in place; a new NetInfo is
        // made when none exists.
        if ((netInfo = NETS_INFO.get(formattedSsid)) == null) {
            netInfo = new NetInfo();
        }
        netInfo.ssid = formattedSsid;
        netInfo.mac = mac == null ? "" : mac;
        netInfo.rssi = rssi;
        netInfo.timeOfLastUpdate = System.currentTimeMillis();
        // An empty SSID with a valid mac is keyed as HIDDEN_SSID + mac, e.g. "--hidden ssid--"
        // followed by the mac, while netInfo.ssid stays "".
        if (!NetworkManager.isFailedMac(mac) && formattedSsid.equals("")) {
            formattedSsid = HIDDEN_SSID + mac;
        }
        // Failed SSIDs are never stored.
        if (!NetworkManager.isFailedSsid(formattedSsid)) {
            NETS_INFO.put(formattedSsid, netInfo);
            // When the home network is seen with a good RSSI and WiFi is unavailable, WiFi is
            // turned on so the phone can join it.
            if (needScanBySearchHomeNetworkAlways && formattedSsid.equals(homeNetworkSsid)) {
                if (isRssiOk(rssi) && !NetworkManager.isWiFiAvailable(AppCore.getContext())) {
                    NetworkManager.turnOnWiFi(AppCore.getContext());
                }
            }
        }
    }

    /**
     * @return "" if rssi < -100
     * */
    public String getWiFiRssiForDisplay(String mac) {
        // Returns "" for RSSI below -100, e.g. the -180 default, and the number as text otherwise.
        int rssi = getWiFiRssiByMac(mac);
        return rssi < -100 ? "" : String.valueOf(rssi);
    }
    /**
     * @param formattedSsid formatted ssid
     * @return -100 if network not found
     * */
    public int getWiFiRssiBySsid(String formattedSsid) {
        // Formats both sides and returns the RSSI of the first match; lookup failures give -100
        // too.
        try {
            formattedSsid = NetworkManager.formatSsid(formattedSsid);
            synchronized (NETS_INFO) {
                for (NetInfo curNetInfo : NETS_INFO.values()) {
                    String curFormatSsid = NetworkManager.formatSsid(curNetInfo.ssid);
                    if (curFormatSsid.equals(formattedSsid)) {
                        return curNetInfo.rssi;
                    }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWiFiRssiBySsid() Exception = " + e);
        }
        return -100;
    }

    /**
     * @return -100 if network not found
     * */
    public int getWiFiRssiByMac(String mac) {
        // Matches the formatted mac against stored macs, which are kept in scan-result form.
        try {
            String formattedMac = ControllersHelper.formatMac(mac);
            synchronized (NETS_INFO) {
                for (NetInfo curNetInfo : NETS_INFO.values()) {
                    if (curNetInfo.mac.equals(formattedMac)) {
                        return curNetInfo.rssi;
                    }
                }
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWiFiRssiByMac() Exception = " + e);
        }
        return -100;
    }

    /**
     * Logs the raw results, keeps those with usable RSSI, and merges them into NETS_INFO according
     * to whether scan results carry timestamps.
     */
    public void onWiFiScanned(List<ScanResult> scanResults) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() scanResults.size = " +
                (scanResults == null ? "NULL" : scanResults.size()));
        // A null list changes nothing, and receivedScanResults stays as it was.
        if (scanResults == null)
            return;
        // Set before filtering, so the flag holds even if every result is filtered out.
        receivedScanResults = true;
        try {
            for (ScanResult curScanRes : scanResults) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() curScanRes = " + curScanRes.SSID + ", mac = " + curScanRes.BSSID + ", rssi = " + curScanRes.level);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() Exception = " + e);
        }
        List<ScanResult> filteredScanResults;
        // only scan results with normal rssi are used for network info
        filteredScanResults = NetworkManager.getScanResultsWithNormalRssiOnly(scanResults);
        // With timestamps, fresher stored entries survive; without them, the scan replaces the
        // whole map.
        if (isTimestampInScanResult()) {
            updateOnlyFreshNetInfo(filteredScanResults);
        }
        else {
            updateAllNetInfo(filteredScanResults);
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() ------------------ finish -------------------");
        try {
            // Dumps the final map; a failure here is sent to Crashlytics as well as the log.
            for (NetInfo curNetInfo : NETS_INFO.values()) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() finish curNetInfo = " + curNetInfo.ssid + ", mac = " + curNetInfo.mac + ", rssi = " + curNetInfo.rssi);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onWiFiScanned() finish Exception = " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Replaces all network info by the scan results
     * */
    private void updateAllNetInfo(List<ScanResult> filteredScanResults) {
        // Clears the map first, so networks missing from this scan disappear.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateAllNetInfo() call clearNetsInfo()");
        clearNetsInfo(); // removes outdated network
        NetInfo curNetInfo;
        for (ScanResult curScanRes : filteredScanResults) {
            curNetInfo = createNetInfoByScanRes(curScanRes);
            String ssid;
            ssid = NetworkManager.formatSsid(curNetInfo.ssid);
            // Hidden networks get HIDDEN_SSID + BSSID keys, so several hidden access points can be
            // stored side by side.
            if (!NetworkManager.isFailedMac(curScanRes.BSSID) && ssid.equals("")) {
                ssid = HIDDEN_SSID + curScanRes.BSSID;
            }
            // Failed SSIDs, including keys from failed macs with empty SSID, are never stored.
            if (!NetworkManager.isFailedSsid(ssid)) {
                NETS_INFO.put(ssid, curNetInfo);
            }
        }
    }

    /**
     * Keeps in NETS_INFO only the freshest info: new scan results plus previously stored info
     * which is newer than the scan results
     * */
    private void updateOnlyFreshNetInfo(List<ScanResult> filteredScanResults) {

        /* this map will be result map */
        Map<String, NetInfo> resultMap = new HashMap<>();

        /* 1) info from scan results which is newer than stored one */
        Map<String, NetInfo> unformattedMapFromLastScan = getInfoOfOnlyNewScanRes(NETS_INFO, filteredScanResults);
        // Scan entries newer than or as new as stored ones come first; stored entries newer than
        // their scan results are added after.
        resultMap.putAll(unformattedMapFromLastScan);

        /* 2) previously stored info which is newer than scan results */
        resultMap.putAll(getPrevStoredInfoWhichNewerThanScanRes(NETS_INFO, filteredScanResults));
        // Every key not in the merged result is removed, so a stored network absent from the scan
        // and older than the newest scan result disappears.
        Set<String> actualKeys = resultMap.keySet();
        Set<String> keysToRemove = new HashSet<>();
        for (String netInfo : NETS_INFO.keySet()) {
            if (!actualKeys.contains(netInfo)) {
                keysToRemove.add(netInfo);
            }
        }
        // Removal uses a separate key set, so the map isn't changed while its keys are iterated.
        for (String key : keysToRemove) {
            NETS_INFO.remove(key);
        }
        // Entries are replaced one by one rather than by clearing, so readers never see an empty
        // map in between.
        for (String key : actualKeys) {
            NETS_INFO.put(key, resultMap.get(key));
        }
    }

    /**
     * @return info from scan results which is not older than previously stored info
     * */
    private static Map<String, NetInfo> getInfoOfOnlyNewScanRes(Map<String, NetInfo> prevStoredNetsInfo,
                                                                List<ScanResult> scanResults) {


        // Returns scan entries that are not older than the stored entry under the same key; e.g.
        // stored at 1000 and scanned at 1500 is taken, scanned at 900 is not.
        Map<String, NetInfo> newActualMap = new HashMap<>();
        NetInfo storedOldNetInfoAboutCurrentNetwork;
        String formatted;
        // without timestamps all scan results are taken
        if (!isTimestampInScanResult()) {
            // Without timestamps freshness can't be compared, so every valid scan result is taken.
            for (ScanResult curScanRes : scanResults) {
                formatted = NetworkManager.formatSsid(curScanRes.SSID);
                if (!NetworkManager.isFailedMac(curScanRes.BSSID) && formatted.equals("")) {
                    formatted = ImWiFiManager.HIDDEN_SSID + curScanRes.BSSID;
                }
                if (NetworkManager.isFailedSsid(formatted))
                    continue;
                // For duplicate keys the later scan result replaces the earlier one.
                if (newActualMap.get(formatted) != null) {
                    newActualMap.remove(formatted);
                }
                newActualMap.put(formatted, ImWiFiManager.createNetInfoByScanRes(curScanRes));
            }
            return newActualMap;
        }
        long timestampNetwork;
        for (ScanResult curScanRes : scanResults) {
            formatted = NetworkManager.formatSsid(curScanRes.SSID);
            if (!NetworkManager.isFailedMac(curScanRes.BSSID) && formatted.equals("")) {
                formatted = ImWiFiManager.HIDDEN_SSID + curScanRes.BSSID;
            }
            storedOldNetInfoAboutCurrentNetwork = prevStoredNetsInfo.get(formatted);
            try {
                // Scan timestamps count from boot, so they are converted to epoch time before
                // comparing with timeOfLastUpdate.
                timestampNetwork = DateHelper.convertElapsedTimeToEpochTime(curScanRes.timestamp);
                // if not outdated
                if (storedOldNetInfoAboutCurrentNetwork == null || timestampNetwork >= storedOldNetInfoAboutCurrentNetwork.timeOfLastUpdate) {
                    // Equal times count as fresh, so a rescan at the same moment still refreshes
                    // the entry.
                    if (NetworkManager.isFailedSsid(formatted))
                        continue;
                    if (newActualMap.get(formatted) != null) {
                        newActualMap.remove(formatted);
                    }
                    newActualMap.put(formatted, ImWiFiManager.createNetInfoByScanRes(curScanRes));
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getInfoOfOnlyNewScanRes() Exception = " + e);
                // If the time can't be converted, the scan result is taken.
                if (NetworkManager.isFailedSsid(formatted))
                    continue;
                // if freshness can't be determined - take the scan result
                if (newActualMap.get(formatted) != null) {
                    newActualMap.remove(formatted);
                }
                newActualMap.put(formatted, ImWiFiManager.createNetInfoByScanRes(curScanRes));
            }
        }
        return newActualMap;
    }

    /**
     * @return previously stored info which is newer than scan results
     * */
    private static Map<String, NetInfo> getPrevStoredInfoWhichNewerThanScanRes(Map<String, NetInfo> prevStoredNetsInfo,
                                                                               List<ScanResult> scanResults) {
        // Without timestamps nothing stored is kept, so updateOnlyFreshNetInfo then keeps only the
        // scan.
        if (!isTimestampInScanResult())
            return new HashMap<>();
        Map<String, NetInfo> previousActualMap = new HashMap<>();
        ScanResult scanResult;
        String formattedSsid;
        // The newest scan time judges stored networks that don't appear in the scan; an empty scan
        // list gives 0.
        long startScanTime = getNewestScanResTime(scanResults);
        long curScanTimeNet;
        for (NetInfo prevNetInfo : prevStoredNetsInfo.values()) {
            // Matching is by formatted SSID, so several hidden networks all match the first scan
            // result with an empty SSID.
            scanResult = getScanResBySsid(prevNetInfo.ssid, scanResults);
            if (scanResult == null) {
                // A stored network missing from the scan is kept only if updated after the newest
                // scan result, e.g. stored at 2000 against a newest scan at 1800.
                if (prevNetInfo.timeOfLastUpdate > startScanTime) {
                    formattedSsid = NetworkManager.formatSsid(prevNetInfo.ssid);
                    if (!NetworkManager.isFailedMac(prevNetInfo.mac) && formattedSsid.equals("")) {
                        formattedSsid = ImWiFiManager.HIDDEN_SSID + prevNetInfo.mac;
                    }
                    if (NetworkManager.isFailedSsid(formattedSsid))
                        continue;
                    if (previousActualMap.get(formattedSsid) != null) {
                        previousActualMap.remove(formattedSsid);
                    }
                    previousActualMap.put(prevNetInfo.ssid, prevNetInfo);
                }
                continue;
            }
            try {
                curScanTimeNet = DateHelper.convertElapsedTimeToEpochTime(scanResult.timestamp);
                // Strictly newer only: equal times belong to getInfoOfOnlyNewScanRes, so a key
                // never comes from both maps.
                if (prevNetInfo.timeOfLastUpdate > curScanTimeNet) {
                    formattedSsid = NetworkManager.formatSsid(prevNetInfo.ssid);
                    if (!NetworkManager.isFailedMac(prevNetInfo.mac) && formattedSsid.equals("")) {
                        formattedSsid = ImWiFiManager.HIDDEN_SSID + prevNetInfo.mac;
                    }
                    if (NetworkManager.isFailedSsid(formattedSsid))
                        continue;
                    if (previousActualMap.get(formattedSsid) != null) {
                        previousActualMap.remove(formattedSsid);
                    }
                    previousActualMap.put(formattedSsid, prevNetInfo);
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPrevStoredInfoWhichNewerThanScanRes() Exception = " + e);
                // If the time can't be compared, the stored entry is kept.
                formattedSsid = NetworkManager.formatSsid(prevNetInfo.ssid);
                if (NetworkManager.isFailedSsid(formattedSsid))
                    continue;
                if (previousActualMap.get(formattedSsid) != null) {
                    previousActualMap.remove(formattedSsid);
                }
                previousActualMap.put(formattedSsid, prevNetInfo);
            }
        }
        return previousActualMap;
    }

    /**
     * Returns the latest scan time in epoch millis, or 0 when timestamps are unsupported or the
     * list is empty.
     */
    private static long getNewestScanResTime(List<ScanResult> scanResults) {
        if (!isTimestampInScanResult())
            return 0;
        long newestScanResTime = 0;
        long timestamp;
        for (ScanResult scanResult : scanResults) {
            timestamp = DateHelper.convertElapsedTimeToEpochTime(scanResult.timestamp);
            if (timestamp > newestScanResTime) {
                newestScanResTime = timestamp;
            }
        }
        return newestScanResTime;
    }

    /**
     * Returns the first scan result whose formatted SSID equals the formatted input, or null.
     */
    private static ScanResult getScanResBySsid(String netInfoSsid, List<ScanResult> scanResults) {
        String formattedNetInfoSsid = NetworkManager.formatSsid(netInfoSsid);
        for (ScanResult curScanRes : scanResults) {
            if (curScanRes != null && curScanRes.SSID != null && NetworkManager.formatSsid(curScanRes.SSID).equals(formattedNetInfoSsid)) {
                return curScanRes;
            }
        }
        return null;
    }

    /**
     * A null scan result gives an entry with empty ssid and mac and RSSI -180.
     */
    private static NetInfo createNetInfoByScanRes(ScanResult scanResult) {
        NetInfo netInfo = new NetInfo();
        netInfo.ssid = scanResult != null && scanResult.SSID != null ? NetworkManager.formatSsid(scanResult.SSID) : "";
        netInfo.mac = scanResult != null && scanResult.BSSID != null ? scanResult.BSSID : "";
        // -180 is below the -100 display limit and below both isRssiOk thresholds.
        netInfo.rssi = scanResult == null ? -180 : scanResult.level;
        try {
            // Uses the scan's own time when available and falls back to the current time
            // otherwise.
            netInfo.timeOfLastUpdate = isTimestampInScanResult() ?
                    scanResult == null ? System.currentTimeMillis() : DateHelper.convertElapsedTimeToEpochTime(scanResult.timestamp)
                            : System.currentTimeMillis();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNetInfoByScanRes() Exception = " + e);
            netInfo.timeOfLastUpdate = System.currentTimeMillis();
        }
        return netInfo;
    }

    /**
     * ScanResult.timestamp exists from Jelly Bean MR1, API 17, on.
     */
    private static boolean isTimestampInScanResult() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }


    /**
     * Copies the four fields with defaults for null: "", "", -180 and 0.
     */
    private static NetInfo cloneNetInfo(NetInfo netInfo) {
        NetInfo copy = new NetInfo();
        copy.ssid = netInfo == null || netInfo.ssid == null ? "" : netInfo.ssid;
        copy.mac = netInfo == null || netInfo.mac == null ? "" : netInfo.mac;
        copy.rssi = netInfo == null ? -180 : netInfo.rssi;
        copy.timeOfLastUpdate = netInfo == null ? 0 : netInfo.timeOfLastUpdate;
        return copy;
    }

    /**
     * Returns map keys, so hidden networks appear as HIDDEN_SSID keys; RSSI isn't checked.
     */
    public ArrayList<String> getLastScannedNotControllerNetworkSsids() {
        ArrayList<String> notControllerNetSsids = new ArrayList<>();
        for (String netInfoSsid : NETS_INFO.keySet()) {
            if (!netInfoSsid.equals("") && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(netInfoSsid)) {
                notControllerNetSsids.add(netInfoSsid);
            }
        }
        return notControllerNetSsids;
    }

    /**
     * Removes the two saved SSID variants for one controller mac: the not-activated one and the
     * activated DEVICE1M one built from its hardware.
     */
    public static void removeControllersNetworksFromStoredAtDevice(String controllerMac) {
        NetworkManager.removeNetworksWithSsidFromWiFiStoredAtDevice(ControllersSsidHelper.getSsidOfNotActivatedController_WithoutHardware(controllerMac));
        NetworkManager.removeNetworksWithSsidFromWiFiStoredAtDevice(ControllersSsidHelper.getControllerSsidForActivatedControllerByMac_DEVICE1M(
                controllerMac, ControllersManager.getInstance().getHardwareOfControllerForSsidByMac(controllerMac)));
    }

    /**
     * @return ssid of the available network with the mac, hidden ssid key if network has no ssid,
     * "" if not found
     * */
    public String getSsidByMacOfAvailableNetworks(String mac) {
        // Reads the map without locking; for a network without SSID the unformatted input mac is
        // appended to HIDDEN_SSID.
        String formattedMac = ControllersHelper.formatMac(mac);
        for (NetInfo curNetInfo : NETS_INFO.values()) {
            if (curNetInfo.mac.equals(formattedMac)) {
                String ssid = NetworkManager.formatSsid(curNetInfo.ssid);
                return ssid.equals("") ? HIDDEN_SSID + mac : ssid;
            }
        }
        return "";
    }

    /**
     * Forwards to Control, which handles security errors for the app.
     */
    private void handleWiFiSecurityException(WiFiSecurityException e) {
       Control control = Control.getInstance();
        control.handleWiFiSecurityException(e);
    }

    /**
     * Public so other classes in the package can report WiFi change failures the same way.
     */
    public void handleWiFiChangeStateException(WiFiChangeStateException e) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleWiFiChangeStateException() ");
        Control.getInstance().handleWiFiChangeStateException(e);
    }

    /**
     * Clears the cache, so isWiFiNetworkDataDetermined is false until updateWiFiNetworkData runs.
     */
    void resetWiFiNetworkData() {
        mOwnIp = "";
        mSsid = "";
        mBssid = "";
    }

    /**
     * Caches the current ip, SSID and BSSID, which getOwnIp, getBssid and isConnectedToWiFiWithMAC
     * read later.
     */
    public void updateWiFiNetworkData() {
        this.mOwnIp= NetworkManager.getOwnIPAddress(true);
        this.mSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        this.mBssid = NetworkManager.getWiFiBSSID(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateWiFiNetworkData() ssid = " + mSsid + ", mac = " + mBssid + ", ip = " + mOwnIp);
    }

    /**
     * True only when ip, SSID and BSSID are all non-empty.
     */
    boolean isWiFiNetworkDataDetermined() {
        return !this.mOwnIp.equals("") && !this.mSsid.equals("") && !this.mBssid.equals("");
    }

    public String getOwnIp() {
        return mOwnIp;
    }

    /**
     * Converts the cached ip, so getAllIpsInHomeNetwork depends on an earlier
     * updateWiFiNetworkData.
     */
    public byte[] getOwnIp_ByteArray() {
        return Converter.getIpByteArrayFromString(mOwnIp);
    }

    public int[] getOwnIp_IntArray() {
        return Converter.getIpIntArrayFromString(mOwnIp);
    }

    public boolean isOwnIpCorrect() {
        if (this.mOwnIp != null && !this.mOwnIp.equals("") && !this.mOwnIp.contains("0.0.0"))
            return true;
        return false;
    }

    public String getSsid() {
        return mSsid;
    }

    /**
     * Cached value, "" until updateWiFiNetworkData runs or after resetWiFiNetworkData.
     */
    public String getBssid() {
        return mBssid;
    }

    /**
     * Only logs; the connecting state is already set by connectToControllerNetwork.
     */
    @Override
    public void onStartConnection(String ssid, String mac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStartConnection() ssid = " + ssid + ", mac = " + mac +
                ", connectingSsid = " + connectingSsid + ", connectingMac = " + connectingMac);
    }

    @Override
    public void onSuccessConnection(String ssid, String mac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onSuccessConnection() ssid = " + ssid + ", mac = " + mac +
                ", connectingSsid = " + connectingSsid + ", connectingMac = " + connectingMac);
        // Callbacks for another mac come from a replaced connector and are ignored.
        if (!connectingMac.equals(mac)) {
            return;
        }
        // State is cleared before ControllersManager reacts, so a new connection started there
        // isn't blocked.
        onStopConnecting();
        ControllersManager.getInstance().onConnectedToSomeControllerNetwork();
    }

    /**
     * Like success, only the connector for connectingMac counts; a failure clears state and
     * notifies Control only for controller SSIDs.
     */
    @Override
    public void onFailedConnection(
            String ssid,
            String mac,
            int codeFailedConnection) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailedConnection() ssid = " + ssid + ", mac = " + mac +
                ", connectingSsid = " + connectingSsid + ", connectingMac = " + connectingMac +
                ", codeFailedConnection = " + codeFailedConnection);
        if (!connectingMac.equals(mac)) {
            return;
        }
        onStopConnecting();
        // Failures on non-controller SSIDs only clear the state.
        if (ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailedConnection() call onAttemptConnectToControllerNetworkFailed() ssid = " + ssid);
            Control.getInstance().onAttemptConnectToControllerNetworkFailed(ssid);
        }
    }

    /**
     * Resets both flags and the target, then tells Control the connection ended.
     */
    private void onStopConnecting() {
        isConnectingRunning.set(false);
        isConnectingTaskRunning.set(false);
        connectingMac = "";
        connectingSsid = "";
        Control.getInstance().onConnectionStop();
    }

    /**
     * Does nothing before the first controller connection.
     */
    private void stopWiFiConnection() {
        if (mWiFiConnector != null) {
            // The listener is removed before stop, so callbacks from the old connector don't clear
            // the new task's state; then a 100 ms pause follows.
            mWiFiConnector.removeListener();
            mWiFiConnector.stop();
            try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
        }
    }

    /**
     * @return count of available networks with the ssids
     * */
    public int getCountOfAvailableNetworks(Collection<String> exactSsids) {
        // Counts map keys in the formatted input set; duplicates collapse, e.g. {"Home", "Home",
        // "Cafe"} with only Home scanned gives 1.
        int res = 0;
        Set<String> formattedSsids = new HashSet<>();
        for (String ssid : exactSsids) {
            formattedSsids.add(NetworkManager.formatSsid(ssid));
        }
        synchronized (NETS_INFO) {
            for (String curNetInfoSsid : NETS_INFO.keySet()) {
                // Hidden-network keys match only if the input holds the full HIDDEN_SSID key.
                if (formattedSsids.contains(curNetInfoSsid))
                    res++;
            }
        }
        return res;
    }

    /**
     * @param ssid ssid unformatted
     * @return true if ssid exists in available networks
     * */
    public boolean isSsidAvailable(String ssid) {
        // Null or empty input gives false; RSSI isn't checked, so networks marked -100 still
        // count.
        if (ssid != null && !ssid.equals("")) {
            ssid = NetworkManager.formatSsid(ssid);
            synchronized (NETS_INFO) {
                for (NetInfo curNetInfo : NETS_INFO.values()) {
                    if (NetworkManager.formatSsid(curNetInfo.ssid).equals(ssid))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * @param mac non-formatted mac
     * @return formatted ssid
     * */
    public String getAvailableSsidByMac(String mac) {
        // Unlike getSsidByMacOfAvailableNetworks, this locks the map and builds hidden keys from
        // the formatted mac.
        mac = ControllersHelper.formatMac(mac);
        synchronized (NETS_INFO) {
            for (NetInfo curNetInfo : NETS_INFO.values()) {
                if (curNetInfo.mac.equals(mac)) {
                    String ssid = NetworkManager.formatSsid(curNetInfo.ssid);
                    if (ssid.equals("")) {
                        ssid = HIDDEN_SSID + mac;
                    }
                    return ssid;
                }
            }
        }
        return "";
    }

    private String getRouterIp() {
        try {
            String ownIp = NetworkManager.getOwnIPAddress(true);
            String routerIp = ownIp.substring(0, ownIp.lastIndexOf(".") + 1) + "1";
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRouterIp() ownIp = " + ownIp + ", routerIp = " + routerIp);
            return routerIp;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRouterIp() RETURN, Exception = " + e);
            return "";
        }
    }

    /**
     * @return LinkedHashSet of maximal length = 255
     * */
    public LinkedHashSet<byte[]> getAllIpsInHomeNetwork() {
        // Keeps the first three bytes of the cached own ip and sets host bytes 0 to 254.
        byte[] ownIp = getOwnIp_ByteArray();
        byte[] ownIpSegment = new byte[3];
        System.arraycopy(ownIp, 0, ownIpSegment, 0, 3);
        LinkedHashSet<byte[]> allIps = new LinkedHashSet<>();
        for (int byteIp = 0; byteIp < 255; byteIp++) {
            byte[] curIp = new byte[4];
            System.arraycopy(ownIpSegment, 0, curIp, 0, 3);
            // Values above 127 wrap to negative bytes, e.g. 200 becomes -56, which has the same
            // bits.
            curIp[3] = (byte) byteIp;
            allIps.add(curIp);
        }
        return allIps;
    }

    /**
     * @return LinkedHashSet of maximal length = 255
     * */
    public LinkedHashSet<byte[]> getAllIps(byte[] ip) {
        // Copies the whole given ip, so it needs at most four bytes; byte 3 is then set from 0 to
        // 254.
        LinkedHashSet<byte[]> allIps = new LinkedHashSet<>();
        for (int byteIp = 0; byteIp < 255; byteIp++) {
            byte[] curIp = new byte[4];
            System.arraycopy(ip, 0, curIp, 0, ip.length);
            curIp[3] = (byte) byteIp;
            allIps.add(curIp);
        }
        return allIps;
    }

    /**
     * Verifies permission to change WiFi state by setting WiFi to its current state
     * */
    public void verifyPermissionChangeWiFiState() {
        // Sets WiFi to the state it already has on a daemon thread, so the change-state call is
        // tried without switching WiFi.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyPermissionChangeWiFiState() start");
                if (NetworkManager.isWiFiAvailable(AppCore.getContext())) {
                    NetworkManager.turnOnWiFi(AppCore.getContext());
                }
                else {
                    NetworkManager.turnOffWiFi(AppCore.getContext());
                }
            }
        }).start();

    }

    private void waitingForConnectionToDefaultWiFiConf() {
    }

    public void pingRouter() {
    }
}
