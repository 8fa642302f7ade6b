/*
 * Receives Android network broadcasts and keeps process-wide static memory of the last network
 * kind, SSID and BSSID, so that switches between WiFi, GPRS and different access points can be
 * detected. onReceive seeds that memory from ImWiFiManager and NetworkManager, then picks one of
 * two paths. The app-opened path informs ControllersManager, Control and Connector. The app-closed
 * path reports only connected or disconnected to ControlAppClosed, and checkNetworkState_AppClosed
 * runs the same steps without an intent. Each path reads the current WifiInfo, flags unreliable
 * readings as transition mode, stops early on unreadable or weak WiFi, and replaces the remembered
 * SSID and BSSID with failure markers whenever the result is not stable WiFi.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.connector.Connector;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.List;

/**
 * Tracks changes of the network state (WiFi / GPRS, SSID, BSSID) and notifies
 * the controllers, depending on whether the app is active or closed.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "1m_c" + NetworkStateReceiver.class.getSimpleName();
    private static final String TAG_LOG = "c" + NetworkStateReceiver.class.getSimpleName() + " ";

    /**
     * Marker values for the remembered SSID and BSSID. The UNDEFINED pair means nothing has been
     * loaded from storage yet. The FAILED pair means no usable network is known, and it never
     * equals a real reading, so the next WiFi comparison sees a change.
     */
    private static final String UNDEFINED_SSID = "undefinedSSID_1=--90-8phd6-080-=knbJH";
    private static final String UNDEFINED_MAC = "undefinedMac_1=--90-8phd6-080-=knbJH";
    private static final String FAILED_SSID = "failedSsid_043tungsd';lai0ewf";
    private static final String FAILED_MAC = "failedMac_043tungsd';lai0ewf";
    /**
     * Last DetailedState taken from a broadcast's EXTRA_NETWORK_INFO in the app-opened path. It is
     * null until such a broadcast arrives and is kept unchanged by broadcasts without that extra.
     */
    private static NetworkInfo.DetailedState detailedState;
    /**
     * Network kind seen on the last pass that detected a change. It starts as Undefined and is
     * seeded by NetworkManager.checkNetwork on the first onReceive.
     */
    private static NetState prevNetworkState = NetState.Undefined;
    /**
     * True when the latest WifiInfo had an unreadable SSID, an RSSI at or below -100, or an
     * all-zero BSSID. When it is still true at the end of a pass, the remembered SSID and BSSID
     * are replaced with the failure markers.
     */
    private static boolean transitionModeOfWiFi;
    private static String prevSsid = UNDEFINED_SSID;
    private static String prevMac = UNDEFINED_MAC;

    public static NetworkInfo.DetailedState getDetailedState() {
        return detailedState;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null intent or action returns before any static state is seeded.
            if (intent == null) return;
            if (intent.getAction() == null) return;


            /*
             * При первом вызове берем сохраненные параметры сети из ImWiFiManager
             */
            if (prevSsid.equals(UNDEFINED_SSID)) {
                prevSsid = ImWiFiManager.getInstance().getStoredWiFiSsid();
            }
            // This runs on every broadcast, so an empty SSID from storage or from any earlier pass
            // becomes FAILED_SSID and cannot match a later empty reading.
            if (prevSsid.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive() set FAILED SSID");
                prevSsid = FAILED_SSID;
            }
            if (prevMac.equals(UNDEFINED_MAC)) {
                prevMac = ImWiFiManager.getInstance().getStoredWiFiBssid();
            }
            if (prevMac.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive() set FAILED MAC");
                prevMac = FAILED_MAC;
            }
            // Seeding the kind here means the first broadcast only reports a change if the kind
            // differs from the current one.
            if (prevNetworkState == NetState.Undefined) {
                prevNetworkState = NetworkManager.checkNetwork(context);
            }


            // isNeedWork selects the full app-opened handling; otherwise only the reduced
            // closed-app handling runs.
            if (ControllersManager.getInstance().isNeedWork()) {
                onReceive_AppOpened(context, intent);
            } else {
                onReceive_AppClosed(context, intent);

            }

        } catch (SecurityException e) {
            // SecurityException from the seeding calls is logged and handed to Control; other
            // exceptions here propagate.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive() SecurityException = " + e);
            Control.getInstance().handleWiFiSecurityException(e);
        }
    }

    /**
     * After this, the next pass that sees WiFi treats it as a different network, because the
     * failure markers never equal a real SSID or BSSID.
     */
    public static void reset() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "reset() set FAILED SSID and MAC");
        prevSsid = FAILED_SSID;
        prevMac = FAILED_MAC;
    }



    /**
     * Only the remembered kind changes, so a later pass on WiFi with the same SSID and BSSID
     * reports no change.
     */
    public static void onNetworkBecameWiFi() {
        prevNetworkState = NetState.WiFi;
    }

    public static boolean isTransitionModeOfWiFi() {
        return transitionModeOfWiFi;
    }

    /**
     * Four stages in order: forward scan results, report the current WifiInfo, forward the
     * detailed connection state, then compare kind, SSID and BSSID with the remembered values and
     * notify on a difference.
     */
    private void onReceive_AppOpened(Context context, Intent intent) {

        if (intent == null) return;
        if (intent.getAction() == null) return;

        // Cleared first so that when WiFi is off and no info is read, a flag left over from an
        // earlier broadcast cannot force the failure markers at the end.
        transitionModeOfWiFi = false;

        try {

            // Captured before this pass changes prevSsid. When true, WiFi changes still update the
            // remembered values below, but Connector, Control and ControllersManager are not told.
            boolean undefinedSsid = prevSsid.equals(UNDEFINED_SSID);

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {    // определились все настройки wifi сетей

                // Scan results are read only with fine location permission; otherwise the scan
                // broadcast falls through to the later stages like any other action.
                if (wifiManager != null && PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    List<ScanResult> scanResults = wifiManager.getScanResults();
                    ControllersManager.getInstance().onAllWiFiNetworksScanned(scanResults);
                }

            }


            // current WiFi connection info
            WifiInfo info = null;
            // Without an enabled WifiManager and the permission, info stays null, and the later
            // RSSI checks are skipped.
            if (wifiManager != null && PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && wifiManager.isWifiEnabled()) {
                try {
                    info = wifiManager.getConnectionInfo();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() RETURN, Exception = " + e);
                    return;
                }
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() info action = " + intent.getAction() + ", isGprsEnable = " + NetworkManager.isGprsConnected(AppCore.getContext()) + ", ssid = " + info.getSSID() + ", bssid = " + info.getBSSID() + ", hidden = " + info.getHiddenSSID() + ", rssi = " + info.getRssi() + ", supplicantState = " + info.getSupplicantState() + ", networkId = " + info.getNetworkId() + ", linkSpeed = " + info.getLinkSpeed() + ", ip = " + Arrays.toString(Converter.intToByteArray_4(info.getIpAddress(), true)) + ", timestamp = " + System.currentTimeMillis());
                try {
                    boolean failedSsid = NetworkManager.isFailedSsid(info.getSSID());

                    // Example: an RSSI of -100 or a BSSID of 00:00:00:00:00:00 sets the flag even
                    // when the SSID is readable.
                    transitionModeOfWiFi = failedSsid || info.getRssi() <= -100 || info.getBSSID().equals("00:00:00:00:00:00");

                    String curSsid;
                    // With an unreadable SSID the remembered one stands in; if that is
                    // FAILED_SSID, the updates and notifications below are skipped.
                    if (failedSsid) {
                        curSsid = prevSsid;
                    } else {
                        curSsid = info.getSSID();
                    }
                    if (!curSsid.equals(FAILED_SSID)) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() call ImWiFiManager.getInstance().updateNetInfo()");


                        ImWiFiManager.getInstance().updateNetInfo(curSsid, info.getBSSID(), info.getRssi());
                        ControllersManager.getInstance().onReceiveWiFiInfo(curSsid, info.getBSSID(), info.getRssi());
                        // Below -80, for example -85, controllers are told the network is
                        // disconnected right after receiving its info.
                        if (info.getRssi() < -80) {
                            ControllersManager.getInstance().onNetworkBecameDisconnected(curSsid);
                        }
                    }

                    // Control is updated whether or not the SSID was known. Any exception inside
                    // this block, such as a null BSSID, silently skips the rest of it.
                    Control.getInstance().onConnectionChanged(NetworkManager.checkNetwork(context), NetworkManager.getWiFiSSID(AppCore.getContext()), ControllersManager.getInstance().getMode().getType(), ImWiFiManager.getInstance().getConnectingSsid());
                } catch (Exception e) {
                }
            }


            // detailed state of the connection being established
            try {
                // Intents without EXTRA_NETWORK_INFO give null here; the resulting exception is
                // swallowed and detailedState keeps its old value. The state is stored before the
                // type check, so non-WiFi networks update it too.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                detailedState = networkInfo.getDetailedState();
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    String ssidFromWifiManager = ImWiFiManager.getInstance().getConnectingSsid();
                    // Extra info shorter than two characters counts as no SSID; longer values go
                    // through formatSsid so they can be compared with the connecting SSID.
                    String ssid = networkInfo.getExtraInfo().length() < 2 ? "" : NetworkManager.formatSsid(networkInfo.getExtraInfo());
                    // Forwarded only while ImWiFiManager has a non-empty connecting SSID that
                    // matches this broadcast's network.
                    if (!ssidFromWifiManager.equals("") && ssidFromWifiManager.equals(ssid)) {
                        Control.getInstance().onWiFiDetailStateReceive(detailedState);
                        ImWiFiManager.getInstance().onReceiveDetailStateOfConnection(networkInfo.getExtraInfo(), detailedState);
                    }
                }
            } catch (Exception e) {
            }


            String curSsid = "";
            String curMac = "";
            // Kinds other than WiFi leave curSsid and curMac empty.
            NetState curNetworkState = NetworkManager.checkNetwork(context);

            if (curNetworkState == NetState.WiFi) {
                curSsid = NetworkManager.getWiFiSSID(context);
                curMac = NetworkManager.getWiFiBSSID(context);

                // An unreadable SSID or an RSSI below -80 ends the pass here. No change is
                // reported, and the remembered values, including any failure markers, stay as they
                // were.
                if (NetworkManager.isFailedSsid(curSsid)) {
                    return;
                }

                if (info != null) {
                    if (info.getRssi() < -80) {
                        return;
                    }
                }

            }

            // An empty current SSID, meaning any non-WiFi kind, clears the stored WiFi network
            // data.
            if (curSsid.equals("")) {
                ImWiFiManager.getInstance().resetWiFiNetworkData();
            }

            // A change is a different kind, or WiFi with a different SSID or BSSID. Example: WiFi
            // "A" on one BSSID, then "A" on another, counts as a change.
            if (prevNetworkState != curNetworkState || (curNetworkState == NetState.WiFi && (!prevSsid.equals(curSsid) || !prevMac.equals(curMac)))) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() prevNetworkState = " + prevNetworkState + ", curNetworkState = " + curNetworkState + ", prevSsid = " + prevSsid + ", curSsid = " + curSsid + ", prevMac = " + prevMac + ", curMac = " + curMac);

                prevNetworkState = curNetworkState;
                if (curNetworkState == NetState.GPRS) {
                    transitionModeOfWiFi = false;
                }


                // GPRS changes are always reported; WiFi changes are reported only when
                // undefinedSsid was false at the start.
                if (curNetworkState == NetState.GPRS || !undefinedSsid) {
                    Connector.getInstance().changeConnectionIfNecessary();
                    Control.getInstance().onConnectionChanged(curNetworkState, curSsid, ControllersManager.getInstance().getMode().getType(), ImWiFiManager.getInstance().getConnectingSsid());

                    ControllersManager.getInstance().onNetworkStateChanged(curNetworkState, curSsid);
                }



                // update network info
                if (prevSsid.equals(curSsid) && prevMac.equals(curMac)) {     // same network but different state

                    // Same network: stored data is refreshed only if it was never determined.
                    if (!ImWiFiManager.getInstance().isWiFiNetworkDataDetermined()) {
                        ImWiFiManager.getInstance().updateWiFiNetworkData();
                    }
                } else {                                                        // другая сеть
                    // The remembered values are updated before onConnectedNetworkChanged runs.
                    prevSsid = curSsid;
                    prevMac = curMac;

                    ControllersManager.getInstance().onConnectedNetworkChanged(curNetworkState, curSsid);
                    ImWiFiManager.getInstance().updateWiFiNetworkData();
                }

            }

            // Failure markers after any non-WiFi or transition pass make the next stable WiFi
            // reading compare unequal and be treated as a new network.
            if (curNetworkState != NetState.WiFi || transitionModeOfWiFi) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() set FAILED SSID and MAC, curNetworkState = " + curNetworkState + ", trainsitionModeOfWiFi = " + transitionModeOfWiFi);
                prevSsid = FAILED_SSID;
                prevMac = FAILED_MAC;
            }

        } catch (SecurityException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() onReceive_AppOpened = " + e);
            // SecurityException goes to Control; any other exception is only logged and ends the
            // pass wherever it occurred.
            Control.getInstance().handleWiFiSecurityException(e);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppOpened() Exception = " + e);
        }

    }

    /**
     * Same comparison logic as the app-opened path, but the only notices go to ControlAppClosed,
     * and scan results and detailed state are ignored.
     */
    private void onReceive_AppClosed(Context context, Intent intent) {

        transitionModeOfWiFi = false;

        if (intent == null) return;

        try {
            if (intent.getAction() == null) return;

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // current WiFi connection info
            WifiInfo info = null;
            // WifiInfo is read only for these five actions; any other action goes straight to the
            // comparison with info null.
            if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    || intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    || intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                    ) {

                if (wifiManager != null && PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && wifiManager.isWifiEnabled()) {
                    try {
                        info = wifiManager.getConnectionInfo();
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppClosed() RETURN, Exception = " + e);
                        return;
                    }
                    // Any supplicant state other than COMPLETED counts as disconnected and ends
                    // the pass before the comparison, leaving the remembered values unchanged.
                    if (info.getSupplicantState() != SupplicantState.COMPLETED) {
                        ControlAppClosed.getInstance().onWiFiDisconnected();
                        return;
                    }
                    if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppClosed() info action = " + intent.getAction() + ", isGprsEnable = " + NetworkManager.isGprsConnected(AppCore.getContext()) + ", ssid = " + info.getSSID() + ", bssid = " + info.getBSSID() + ", hidden = " + info.getHiddenSSID() + ", rssi = " + info.getRssi() + ", supplicantState = " + info.getSupplicantState() + ", networkId = " + info.getNetworkId() + ", linkSpeed = " + info.getLinkSpeed() + ", ip = " + Arrays.toString(Converter.intToByteArray_4(info.getIpAddress(), true)) + ", timestamp = " + System.currentTimeMillis());
                    }
                    try {
                        boolean failedSsid = NetworkManager.isFailedSsid(info.getSSID());

                        transitionModeOfWiFi = failedSsid || info.getRssi() <= -100 || info.getBSSID().equals("00:00:00:00:00:00");

                        String ssid;
                        if (failedSsid) {
                            ssid = prevSsid;
                        } else {
                            ssid = info.getSSID();
                        }

                        // A remembered FAILED_SSID or an RSSI that isWeakWifi rejects is reported
                        // as disconnected. Otherwise the SSID is reported as connected and stored.
                        if (ssid.equals(FAILED_SSID) || NetworkManager.isWeakWifi(info.getRssi())) {
                            ControlAppClosed.getInstance().onWiFiDisconnected();
                        } else {
                            ControlAppClosed.getInstance().onWiFiConnected(ssid);

                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppClosed() call ImWiFiManager.getInstance().updateNetInfo()");
                            ImWiFiManager.getInstance().updateNetInfo(ssid, info.getBSSID(), info.getRssi());
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // WiFi off or permission missing counts as disconnected, but the comparison
                    // below still runs.
                    ControlAppClosed.getInstance().onWiFiDisconnected();
                }
            }

            NetState curNetworkState = NetworkManager.checkNetwork(context);

            String curSsid = "";
            String curMac = "";

            if (curNetworkState == NetState.WiFi) {
                curSsid = NetworkManager.getWiFiSSID(context);
                curMac = NetworkManager.getWiFiBSSID(context);

                if (NetworkManager.isFailedSsid(curSsid)) {
                    return;
                }
                if (info != null) {
                    if (info.getRssi() < -80) {
                        return;
                    }
                }
            }

            if (curSsid.equals("")) {
                ImWiFiManager.getInstance().resetWiFiNetworkData();
            }

            // Same change test as the app-opened path, updating only the remembered values and
            // ImWiFiManager data.
            if (prevNetworkState != curNetworkState || (curNetworkState == NetState.WiFi && (!prevSsid.equals(curSsid) || !prevMac.equals(curMac)))) {
                prevNetworkState = curNetworkState;
                if (curNetworkState == NetState.GPRS) {
                    transitionModeOfWiFi = false;
                }


                // update network info
                if (prevSsid.equals(curSsid) && prevMac.equals(curMac)) {     // same network but different state
                    if (!ImWiFiManager.getInstance().isWiFiNetworkDataDetermined()) {
                        ImWiFiManager.getInstance().updateWiFiNetworkData();
                    }
                } else {                                                        // другая сеть
                    prevSsid = curSsid;
                    prevMac = curMac;

                    ImWiFiManager.getInstance().updateWiFiNetworkData();

                }

            }

            // Failure markers again ensure the next stable WiFi reading counts as a new network.
            if (curNetworkState != NetState.WiFi || transitionModeOfWiFi) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppClosed() set FAILED SSID and MAC, curNetworkState = " + curNetworkState + ", trainsitionModeOfWiFi = " + transitionModeOfWiFi);
                prevSsid = FAILED_SSID;
                prevMac = FAILED_MAC;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive_AppClosed() Exception = " + e);
        }


    }


    /**
     * Polls the network state without a broadcast, repeating the closed-app steps. It is
     * synchronized on the class, which serializes only calls of this method, since onReceive does
     * not lock. It does not clear transitionModeOfWiFi first, so when no WifiInfo is read, the
     * value from the previous pass decides the final marker reset.
     */
    synchronized public static void checkNetworkState_AppClosed() {

        try {

            // While the app is working, the broadcast path owns the state and this poll does
            // nothing.
            if (ControllersManager.getInstance().isNeedWork()) {
                return;
            }
            Context context = AppCore.getContext();
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // current WiFi connection info
            WifiInfo info = null;
            if (wifiManager != null && PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) && wifiManager.isWifiEnabled()) {
                try {
                    info = wifiManager.getConnectionInfo();
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkState_AppClosed() RETURN, Exception = " + e);
                    return;
                }
                // Non-COMPLETED supplicant state reports disconnected and skips the comparison.
                if (info.getSupplicantState() != SupplicantState.COMPLETED) {
                    ControlAppClosed.getInstance().onWiFiDisconnected();
                    return;
                }
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkState_AppClosed() isGprsEnable = " + NetworkManager.isGprsConnected(AppCore.getContext()) + ", ssid = " + info.getSSID() + ", bssid = " + info.getBSSID() + ", hidden = " + info.getHiddenSSID() + ", rssi = " + info.getRssi() + ", supplicantState = " + info.getSupplicantState() + ", networkId = " + info.getNetworkId() + ", linkSpeed = " + info.getLinkSpeed() + ", ip = " + Arrays.toString(Converter.intToByteArray_4(info.getIpAddress(), true)) + ", timestamp = " + System.currentTimeMillis());


                try {
                    boolean failedSsid = NetworkManager.isFailedSsid(info.getSSID());

                    transitionModeOfWiFi = failedSsid || info.getRssi() <= -100 || info.getBSSID().equals("00:00:00:00:00:00");

                    String ssid;
                    if (failedSsid) {
                        ssid = prevSsid;
                    } else {
                        ssid = info.getSSID();
                    }

                    // The FAILED_SSID and isWeakWifi tests decide disconnected versus connected,
                    // as in the broadcast path.
                    if (ssid.equals(FAILED_SSID) || NetworkManager.isWeakWifi(info.getRssi())) {
                        ControlAppClosed.getInstance().onWiFiDisconnected();
                    } else {
                        ControlAppClosed.getInstance().onWiFiConnected(ssid);
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkState_AppClosed() call ImWiFiManager.getInstance().updateNetInfo()");
                        ImWiFiManager.getInstance().updateNetInfo(ssid, info.getBSSID(), info.getRssi());
                    }
                } catch (Exception e) {
                }
            } else {
                ControlAppClosed.getInstance().onWiFiDisconnected();
            }

            String curSsid = "";
            String curMac = "";
            NetState curNetworkState = NetworkManager.checkNetwork(context);

            if (curNetworkState == NetState.WiFi) {
                curSsid = NetworkManager.getWiFiSSID(context);
                curMac = NetworkManager.getWiFiBSSID(context);

                if (NetworkManager.isFailedSsid(curSsid)) {

                    return;
                }
                // The same -80 threshold as the broadcast paths stops the pass without touching
                // the remembered values.
                if (info != null && info.getRssi() < -80) {
                    return;
                }
            }

            if (curSsid.equals("")) {
                ImWiFiManager.getInstance().resetWiFiNetworkData();
            }

            // On a change, the remembered kind and network are updated and ImWiFiManager data is
            // refreshed; no other component is notified here.
            if (prevNetworkState != curNetworkState || (curNetworkState == NetState.WiFi && (!prevSsid.equals(curSsid) || !prevMac.equals(curMac)))) {
                prevNetworkState = curNetworkState;
                if (curNetworkState == NetState.GPRS) {
                    transitionModeOfWiFi = false;
                }
                // update network info
                if (prevSsid.equals(curSsid) && prevMac.equals(curMac)) {     // same network but different state
                    if (!ImWiFiManager.getInstance().isWiFiNetworkDataDetermined()) {
                        ImWiFiManager.getInstance().updateWiFiNetworkData();
                    }
                } else {                                                        // другая сеть
                    prevSsid = curSsid;
                    prevMac = curMac;
                    ImWiFiManager.getInstance().updateWiFiNetworkData();

                }
            }
            // Non-WiFi or transition results reset the remembered SSID and BSSID to the failure
            // markers.
            if (curNetworkState != NetState.WiFi || transitionModeOfWiFi) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkState_AppClosed() set FAILED SSID and MAC, curNetworkState = " + curNetworkState + ", trainsitionModeOfWiFi = " + transitionModeOfWiFi);
                prevSsid = FAILED_SSID;
                prevMac = FAILED_MAC;
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkState_AppClosed() Exception = " + e);
        }

    }

}
