/*
 * Connects the phone to one access point, given by SSID and MAC, and reports the outcome to a
 * WiFiConnectionListener. connect stores the timeout and asks ImWiFiManager to disable every
 * network except this MAC. It then runs startConnection on a daemon thread, so listener callbacks
 * arrive off the caller's thread. startConnection checks two gates, requests the SSID connection
 * through NetworkManager, polls in waitConnection, and classifies the result by the connected
 * BSSID. stop and removeListener change fields that the background thread reads, to end the wait
 * or to suppress callbacks.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;

/**
 * Connects the phone to a WiFi network by SSID and waits until the connection is established.
 */
public class WiFiConnector {

    private final static String TAG = "1m_cWiFiConnector";
    private final static String    TAG_LOG                                 = "cWiFiConnector ";
    /**
     * 30 * 1000 ms is 30 seconds.
     */
    private final static int       CONNECTION_CONTROLLER_NETWORK_TIMEOUT   = 30 * 1000;
    /**
     * Codes passed to onFailedConnection; code 0 is sent both when Connector forbids trying and
     * when the MAC is in NetworkManager's failed set.
     */
    private final static int       CODE_FAILED_CONNECTION_FAILED_MAC       = 0;
    private final static int       CODE_FAILED_CONNECTION_WIFI_MANAGER     = 1;
    private final static int       CODE_FAILED_CONNECTION_CONFIGURED_WIFI_ABSENT = 2;
    private final static int       CODE_FAILED_CONNECTION_SECURITY_EXCEPTION     = 3;
    private final static int       CODE_FAILED_CONNECTION_CONNECTED_OTHER_NETWORK = 4;
    private final static int       CODE_FAILED_CONNECTION_TIMEOUT                 = 5;
    private final static int       CODE_UNDEFINED_EXCEPTION                       = 6;

    /**
     * Set true by startConnection just before connecting and cleared by stop; the background
     * thread reads it to end the attempt without any callback. A stop that runs before
     * startConnection sets it is overwritten.
     */
    private boolean             mNeedConnect;
    /**
     * Null after removeListener; every callback site checks it and also catches
     * NullPointerException, because it can become null between the check and the call.
     */
    private WiFiConnectionListener mListener;
    private String              mSsid;
    private String              mMac;
    private String              mPassword;
    /**
     * Milliseconds to wait in waitConnection, replaced by each connect call.
     */
    private long                mConnectionTimeout;

    /**
     * Normalizes the SSID and MAC once, so later comparisons with NetworkManager's readings use
     * one format; an SSID containing the hidden marker becomes empty, which
     * createWiFiConfiguration treats as a hidden network.
     */
    WiFiConnector(String ssid, String mac, String password, WiFiConnectionListener listener) {
        mSsid = NetworkManager.formatSsid(ssid);
        if(mSsid.contains("--hidden ssid--"))
            mSsid = "";
        mMac = ControllersHelper.formatMac(mac);
        mPassword = password;
        mListener = listener;
    }

    /**
     * Clears mNeedConnect, so the polling loop exits within about one second and startConnection
     * returns without calling the listener.
     */
    public void stop() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "close() mac = " + mMac + ", ssid = " + mSsid);
          mNeedConnect = false;
    }
    /**
     * Callbacks after this are skipped by the null checks at each call site.
     */
    void removeListener() {
        mListener = null;
    }

    /**
     * In every call from this class, conId receives the target MAC.
     */
    public interface WiFiConnectionListener {
        void onStartConnection(String ssid, String conId);
        void onSuccessConnection(String ssid, String conId);
        void onFailedConnection( String ssid, String conId, int codeError);
    }

    /**
     * Returns at once. If changing WiFi state fails while other networks are disabled, the failure
     * goes to Control and the attempt still starts.
     */
    public void connect(long connectionTimeout) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() mac = " + mMac + ", ssid = " + mSsid);
        mConnectionTimeout = connectionTimeout;
        try {
            ImWiFiManager.getInstance().disableAllNetworksExceptThisMac(mMac);
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() WiFiChangeStateException = " + e);
            Control.getInstance().handleWiFiChangeStateException(e);
        }
        // The wait can last the full timeout, so it runs on a daemon thread instead of blocking
        // the caller.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                startConnection();
            }
        }).start();
    }

    private void startConnection() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() startConnection(), mac = " + mMac + ", ssid = " + mSsid);
        // First gate: when Connector does not allow tries, report code 0 and leave WiFi untouched.
        if (!Connector.getInstance().getNeedTryConnect()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() RETURN, Connector.getInstance().getNeedTryConnect() == FALSE");
            if (mListener != null) {
                try {
                    mListener.onFailedConnection(mSsid, mMac, CODE_FAILED_CONNECTION_FAILED_MAC);
                } catch (NullPointerException e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() 1 Exception = " + e);
                }
            }
            return;
        }
        // Second gate: a MAC that NetworkManager already marks as failed is not tried again.
        if (NetworkManager.isFailedMac(mMac)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() RETURN, failed MAC = " + mMac);
            if(mListener!=null){
                try {
                    mListener.onFailedConnection(mSsid, mMac, CODE_FAILED_CONNECTION_FAILED_MAC);
                } catch (NullPointerException e){
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() 2 Exception = " + e);
                }
            }
            return;
        }
        // Set only after both gates pass, so a stop before this point does not cancel the attempt.
        mNeedConnect = true;
        if(mListener!=null){
            try{
                mListener.onStartConnection(mSsid, mMac);
            } catch (NullPointerException e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() Exception = " + e);
            }
        }
        // Requests the connection by SSID and password, then blocks until the SSID matches, the
        // deadline passes or stop is called.
        NetworkManager.connectWiFi_SSID(AppCore.getContext(), mSsid, mPassword);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() call waitConnection()");
        waitConnection();
        // Stopped during the wait: return with no callback, so a cancelled attempt is never
        // reported.
        if(!mNeedConnect) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() RETURN after waitConnection(), mNeedConnect == FALSE");
            return;
        }
        // Read only for the log line; the checks below query the BSSID again.
        String connectedMac = NetworkManager.getWiFiBSSID(AppCore.getContext());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() after waitConnection() connectedMac = " + connectedMac + ", mListener = " + mListener);
        if(mListener != null) {
            try {
                // Success is judged by BSSID, while the wait ended on SSID. Example: target AA,
                // connected BB that is not failed gives code 4; if BB is in the failed set, the
                // check falls through to code 5.
                if (isConnectedToRightNetwork()) {
                    mListener.onSuccessConnection(mSsid, mMac);
                } else if (isConnectedToOtherNetwork()) {
                    mListener.onFailedConnection(mSsid, mMac, CODE_FAILED_CONNECTION_CONNECTED_OTHER_NETWORK);
                } else {
                    mListener.onFailedConnection(mSsid, mMac, CODE_FAILED_CONNECTION_TIMEOUT);
                }
            } catch (NullPointerException e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startConnection() Exception = " + e);
            }
        }
    }

    // Polls the connected SSID once a second until it matches, the timeout runs out or the connection is stopped.
    private void waitConnection() {
        // Example: a timeout of 30000 ms sets the deadline 30 s ahead, allowing about 30
        // one-second polls; a timeout of 0 or less means the loop body never runs.
        long deadline = System.currentTimeMillis() + mConnectionTimeout;
        String connectedSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        while (!connectedSsid.equals(mSsid) && deadline > System.currentTimeMillis() && mNeedConnect) {
            try {
                // An interrupt only cuts this sleep short; the loop conditions alone decide when
                // to stop.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            connectedSsid = NetworkManager.getWiFiSSID(AppCore.getContext());
        }
    }

    /**
     * True when the MAC is neither the target nor one NetworkManager marks as failed.
     */
    private boolean isMacOfOtherNetwork(String scannedMac) {
        return !scannedMac.equals(mMac) && !NetworkManager.isFailedMac(scannedMac);
    }

    private boolean isConnectedToRightNetwork() {
        String connectedMac = NetworkManager.getWiFiBSSID(AppCore.getContext());
        return mMac.equals(connectedMac);
    }

    private boolean isConnectedToOtherNetwork() {
        String connectedMac = NetworkManager.getWiFiBSSID(AppCore.getContext());
        return isMacOfOtherNetwork(connectedMac);
    }

    /**
     * For an empty SSID, the name is built by ControllersSsidHelper from the MAC and the network
     * is flagged hidden. WifiConfiguration expects text SSIDs and keys wrapped in double quotes,
     * hence the added quotes.
     */
    private WifiConfiguration createWiFiConfiguration() {
        WifiConfiguration wiFiConf = new WifiConfiguration();
        if(mSsid.equals(""))
        {
            wiFiConf.SSID = "\"" + ControllersSsidHelper.createSsidWithoutHardware("STATION1M", mMac) + "\"";
        } else {
            wiFiConf.SSID = "\"" + mSsid + "\"";
        }

        if (!mMac.equals("") && !mMac.equals("00:00:00:00:00:00"))
            wiFiConf.BSSID = mMac;
        if (!mPassword.equals("")) {
            wiFiConf.preSharedKey = "\"" + mPassword + "\"";
        }
        wiFiConf.hiddenSSID = mSsid.equals("");
        wiFiConf.status = WifiConfiguration.Status.ENABLED;
        // Allows both RSN and WPA, so the key is accepted under either protocol.
        wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wiFiConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        return wiFiConf;
    }

    /**
     * Turns WiFi on if needed, then switches to an already saved configuration, unless its BSSID
     * is the one already connected. If turning WiFi on fails, the failure goes to ImWiFiManager
     * and no switch is attempted.
     */
    private void connectToConfiguredWiFi(Context context, WifiManager wm, WifiConfiguration configuredWiFi) throws WiFiSecurityException {
        try {
            NetworkManager.turnOnWiFiIfNecessary(context.getApplicationContext());
        } catch (WiFiChangeStateException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToConfiguredWiFi() WiFiChangeStateException = " + e);
            ImWiFiManager.getInstance().handleWiFiChangeStateException(e);
            return;
        }

        String mac = configuredWiFi.BSSID;
        String connectedMac = NetworkManager.getWiFiBSSID(context);
        if (mac.equals(connectedMac)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToConfiguredWiFi() RETURN, already connected to mac = " + mac);
            return;
        }

        // enableNetwork with true also disables the other saved networks; reconnect then joins the
        // enabled one, and saveConfiguration persists that state.
        wm.disconnect();
        wm.enableNetwork(configuredWiFi.networkId, true);
        wm.reconnect();
        wm.saveConfiguration();
    }

    /**
     * Returns the first saved configuration whose BSSID equals findMac once both pass through
     * formatMac, so formatting differences don't block a match. Entries that are null or have a
     * null BSSID are skipped; a null collection or no match gives null.
     */
    private static WifiConfiguration getWiFiConfByMac(Collection<WifiConfiguration> configuredNetworks, String findMac) {
        if (configuredNetworks == null) {
            return null;
        }
        findMac = ControllersHelper.formatMac(findMac);

        for (WifiConfiguration currentWiFiConf : configuredNetworks) {
            if (currentWiFiConf != null && currentWiFiConf.BSSID != null && findMac.equals(ControllersHelper.formatMac(currentWiFiConf.BSSID))) {
                return currentWiFiConf;
            }
        }
        return null;
    }

}
