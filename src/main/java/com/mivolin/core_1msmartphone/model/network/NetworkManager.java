/*
 * Reports which network the device uses, reads its Wi-Fi identity and addresses, runs Wi-Fi scans,
 * and connects to, rewrites or removes stored Wi-Fi configurations, all through static methods.
 * The connection type is found by API level: per-type NetworkInfo before 21, all networks on
 * 21-28, and the active network's capabilities from 29. Scanning shares static state: a busy flag
 * with its start time, one listener, and one receiver that clears the flag, delivers results and
 * unregisters itself; a daemon thread restarts the scan after 20 s if no result has arrived.
 * Before Q, connecting builds WifiConfiguration objects, with reflection setting static addresses
 * on old APIs, then disconnects, enables the network with the others disabled, and reconnects;
 * from Q, connectWiFi_SSID sends a NetworkRequest instead and binds the process to the network it
 * gets. Most paths report failure through values rather than exceptions: -1 network ids, empty
 * strings, an all-255 broadcast address or an all-zero MAC.
 */
package com.mivolin.core_1msmartphone.model.network;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class NetworkManager {

    private static final String TAG = "1m_cNetworkManager";
    private static final String TAG_LOG = "cNetworkManager ";
    /**
     * Busy flag for scanning. A scan start sets it. The scan receiver clears it, and so does the
     * delayed restart. getAllAvailableWiFiSSID also clears it once it is more than 10 s old. It is
     * read and written from the caller's thread, the receiver callback and the restart thread.
     */
    private static boolean isScanningWiFi = false;
    /**
     * Wall-clock time in ms of the last scan start. With the 10 s rule, a flag set at t=1000 is
     * treated as stale by any call after t=11000.
     */
    private static long lastTimeOfStartScanningWiFi = 0;
    /**
     * Listener from the latest getAllAvailableWiFiSSID call that got past the busy check. The
     * receiver delivers only to this one, so a newer call replaces the listener for a scan that is
     * still pending.
     */
    private static WiFiScanListener wiFiScanListener;
    /**
     * RSSI threshold in dBm. Readings at or below -80 count as weak in getWiFiBSSID, isWeakWifi
     * and getScanResultsWithNormalRssiOnly.
     */
    public static final int WIFI_RSSI_WEAK_LEVEL = -80;
    public static final int WIFI_RSSI_MAX_CONNECTION_LEVEL = -20;
    public static final int WIFI_RSSI_MIN_CONNECTION_LEVEL = -80;
    /**
     * Error value of the broadcast methods. They return this array itself, so a caller that writes
     * into a returned result changes it for every later caller.
     */
    public static final byte[] ERROR_BROADCAST_IP = {(byte) 255, (byte) 255, (byte) 255, (byte) 255};
    public static final byte[] UNDEFINED_NET_MASK = {0, 0, 0, (byte) 255};


    //timeout for the network request on Android Q and later
    private static final int CONNECTION_NETWORK_TIMEOUT = 30000;





    /**
     * True when a mobile network is connected, or when the Wi-Fi radio is enabled or enabling and
     * the current SSID is not one that ControllersSsidHelper recognises as a controller's. The
     * Wi-Fi half checks the radio state, not a live connection. When Wi-Fi is not connected,
     * getWiFiSSID gives "" and the outcome depends on how the helper treats "".
     */
    public static boolean isAnyInternetAvailable(Context ctx) {
        return isGprsConnected(ctx) || (isWiFiAvailable(ctx) && !ControllersSsidHelper.isSsidOfControllerWithAnyStatus(getWiFiSSID(ctx)));
    }


    /**
     * Without ACCESS_NETWORK_STATE it returns GPRS without querying anything; the permission is
     * checked on the AppCore application context, not on the given one. An exception from any
     * framework call gives Disabled. When nothing connected is found, the initial Disabled is
     * returned.
     */
    public static NetState checkNetwork(Context context) {
        NetState net = NetState.Disabled;
        boolean networkStateAccessPermission;
        if (ActivityCompat.checkSelfPermission(AppCore.getContext().getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            networkStateAccessPermission = true;
        } else {
            networkStateAccessPermission = false;
        }

        if (!networkStateAccessPermission) {
            return NetState.GPRS;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetwork" + "RETURN NetState.Disable, connectivityManager == NULL");
            return NetState.Disabled;
        }
        // Mobile is checked first and Wi-Fi second, so when both are connected or connecting the
        // result is WiFi.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//before 5.0 API 21
            try {
                NetworkInfo info2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info2 != null && (info2.isConnectedOrConnecting())) {
                    net = NetState.GPRS;
                }
                NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null && (info.isConnectedOrConnecting()))
                    net = NetState.WiFi;
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkByNetworksInfo_beforeLollipop()" + " Exception = " + exc);
                return NetState.Disabled;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { //on 21-28 APIs check all networks
            try {
                Network[] networks = connectivityManager.getAllNetworks();
                for (Network netForLoop : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netForLoop); //status for each network

                    if (networkInfo != null && networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            net = NetState.WiFi;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            net = NetState.GPRS;
                        }
                    }
                }
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkByNetworksInfo_Lollipop()" + " Exception = " + exc);
                return NetState.Disabled;
            }
        } else { //Api > 28, check capabilities of the active network
            try {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            net = NetState.GPRS;
                        } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            net = NetState.WiFi;
                        }
                    }
                }
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkByNetworksInfo" + " Exception = " + exc);
                return NetState.Disabled;
            }
        }

        return net;
    }

    /**
     * Checks only the radio state: ENABLED or ENABLING gives true even with no access point
     * joined. A null WifiManager gives false.
     */
    public static boolean isWiFiAvailable(Context ctx) {
        WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING);
    }

    /**
     * Uses the same API split as checkNetwork but answers only whether mobile data is up. Every
     * failure path, including a missing ConnectivityManager, gives false.
     */
    public static boolean isGprsConnected(Context context) {
        // Only the active network is examined, so a cellular network that is connected but not the
        // default gives false. A null active network or null capabilities falls through to the
        // final false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //Api > 28, check capabilities of the active network
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkNetworkByNetworksInfo()" + " RETURN NetState.Disable, connectivityManager == NULL");
                return false;
            }
            Network network = connectivityManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                if (nc != null) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {//before 5.0 API 21
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isGprsConnected_beforeLollipop() RETURN NetState.Disable, connectivityManager == NULL");
                        return false;
                    }
                    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    return info != null && info.isConnected();
                } catch (Exception exc) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isGprsConnected_beforeLollipop()" + " Exception = " + exc);
                    return false;
                }
            } else {
                try {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isGprsConnected_Lollipop() RETURN NetState.Disable, connectivityManager == NULL");
                        return false;
                    }

                    // Any connected mobile network among all networks gives true, even when Wi-Fi
                    // is the default.
                    Network[] networks = connectivityManager.getAllNetworks();
                    for (Network netForLoop : networks) {
                        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(netForLoop); //status for each network

                        if (networkInfo != null && networkInfo.isConnected() && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                            return true;
                        }
                    }
                } catch (Exception exc) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isGprsConnected_Lollipop()" + " Exception = " + exc);
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * Never returns null. A missing WifiManager, no ACCESS_FINE_LOCATION on the given context, a
     * null list or any exception all give a new empty list. The results are those cached by the
     * last completed scan; no scan is started here.
     */
    public static List<ScanResult> getScanResult(Context context) {
        final List<ScanResult> emptyArray = new ArrayList<>();

        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager == null) {
                return emptyArray;
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return emptyArray;
            }

            List<ScanResult> scanResult = manager.getScanResults();
            if (scanResult == null) {
                return emptyArray;
            }
            return scanResult;
        } catch (Exception exc) {
            return emptyArray;//return empty array
        }
    }

    /**
     * Surrounding quotes are stripped on both sides before comparing, so a scan SSID written in
     * quotes matches the bare name. Null entries are skipped.
     */
    public static boolean isSsidInLastScanResults(Context context, String ssid) {
        List<ScanResult> scanResultList = getScanResult(context);
        if (scanResultList == null) {
            return false;
        }
        String ssidFormatted = formatSsid(ssid);
        for (ScanResult scanResult : scanResultList) {
            if (scanResult != null && ssidFormatted.equals(formatSsid(scanResult.SSID))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the connected SSID without surrounding quotes. It returns "" when Wi-Fi is disabled,
     * the SSID is null, no IPv4 address is found, or anything throws. The SSID is not passed
     * through isFailedSsid, so a value such as <unknown ssid> is returned as it is.
     */
    public static String getWiFiSSID(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if ((manager == null) || (!manager.isWifiEnabled()))
                return "";

            WifiInfo info;
            info = manager.getConnectionInfo();

            if (info.getSSID() == null)
                return "";
            // getOwnIPAddress(true) returns "" only when no interface has a non-loopback IPv4
            // address, so an SSID reported while no such address exists yields "".
            if (getOwnIPAddress(true).equals("")) {
                return "";
            }
            return formatSsid(info.getSSID());
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWiFiSSID()" + " Exception = " + exc);
            return "";
        }
    }


    //return empty string if WiFi not connected
    public static String getWiFiBSSID(Context context) {
        // Same checks as getWiFiSSID, plus a signal test. An RSSI of -80 or lower gives "", so -80
        // returns "" while -79 returns the BSSID. The BSSID is returned as WifiManager reports it,
        // with no formatting.
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if ((manager == null) || (!manager.isWifiEnabled()))
                return "";

            WifiInfo info;
            info = manager.getConnectionInfo();

            if (info.getRssi() <= NetworkManager.WIFI_RSSI_WEAK_LEVEL) {
                return "";
            }

            if (info.getBSSID() == null)
                return "";
            if (getOwnIPAddress(true).equals("")) {
                return "";
            }
            return info.getBSSID();
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getWiFiBSSID()" + " Exception = " + exc);
            return "";
        }
    }


    /**
     * Failures, including a missing WifiManager, are only logged and the caller learns nothing.
     * turnOnWiFiIfNecessary therefore polls isWiFiAvailable afterwards.
     */
    public static void turnOnWiFi(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }

            // From Q apps cannot switch Wi-Fi on themselves, so the settings panel is opened for
            // the user while Wi-Fi is off, and Wi-Fi may stay off.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiManager.setWifiEnabled(true);
            } else if (!wifiManager.isWifiEnabled()) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the panel is started from the
                // application context, not from an activity.
                Intent panelIntent = new Intent(android.provider.Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(panelIntent);
            }
            return;

        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOnWiFi()" + " Exception = " + exc);
            return;
        }
    }



    //change state of WiFi
    static void reconnectWiFi(Context context) throws WiFiSecurityException {
        // Drops the current association and asks to reconnect after 500 ms. An interrupt during
        // the pause is printed and the reconnect still runs. Only SecurityException is converted,
        // into WiFiSecurityException; other runtime exceptions reach the caller.
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }

            wifiManager.disconnect();

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            wifiManager.reconnect();
            return;

        } catch (SecurityException exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOnWiFi()" + " SecurityException = " + exc);
            throw new WiFiSecurityException();
        }
    }

    //return all IPs of the own /24 network
    static LinkedHashSet<byte[]> getAllIpsConnectedNetwork_GPRS() {
        //generate IPs
        String ownIpSTR = getOwnIPAddress(true);
        byte[] byteArrIP_own = Converter.getIpByteArrayFromString(ownIpSTR);

        byte[] first3bytesOwnIP = new byte[3];
        System.arraycopy(byteArrIP_own, 0, first3bytesOwnIP, 0, 3);

        LinkedHashSet<byte[]> ipsLinkedHashSet = new LinkedHashSet<>();
        for (int i = 0; i < 255; i++) {
            byte[] byteArr_IP = new byte[4];
            System.arraycopy(first3bytesOwnIP, 0, byteArr_IP, 0, 3);
            byte wFour_byte = (byte) i;
            byteArr_IP[3] = wFour_byte;
            ipsLinkedHashSet.add(byteArr_IP);
        }
        return ipsLinkedHashSet;
    }


    /**
     * Checks the transport and passes to the matching helper. Disabled, and any error inside a
     * helper, gives ERROR_BROADCAST_IP. Both helpers assume a /24 network and only set the last
     * byte to 255.
     */
    public static byte[] getBroadcastIpForCurNetwork(Context context) {
        //check current network
        NetState netState = NetworkManager.checkNetwork(context);

        if (netState == NetState.WiFi) {
            return getBroadcastIpForCurNetwork_WiFi(context);
        } else if (netState == NetState.GPRS) {
            return getBroadcastIpForCurNetwork_GPRS(context);
        } else {
            return ERROR_BROADCAST_IP;
        }
    }


    //broadcast IP for the mobile network
    public static byte[] getBroadcastIpForCurNetwork_GPRS(Context context) {

        String ownIpSTR = getMobileIPAddress(context);
        if (ownIpSTR.equals("") || ownIpSTR.equals("0.0.0.0")) {
            return ERROR_BROADCAST_IP;
        }
        return byteArrFromStringIP_Broadcast255(ownIpSTR);
    }

    private static String getMobileIPAddress(Context context) {
        if (checkNetwork(context) == NetState.WiFi) {
            return "0.0.0.0";
        }
        return NetworkManager.getOwnIPAddress(true);
    }

    //broadcast IP for the WiFi network
    private static byte[] getBroadcastIpForCurNetwork_WiFi(Context context) {
        // Needs an active network that is connected and a non-null SSID. A null active NetworkInfo
        // throws inside the try and yields the error value. The address comes from WifiInfo, not
        // from the network interfaces.
        try {
            //ConnectivityManager used only for check status of WiFi
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return ERROR_BROADCAST_IP;
            }

            //check state of WiFi interface
            NetworkInfo wifiNetInfo = connectivityManager.getActiveNetworkInfo();

            if (!wifiNetInfo.isConnected()) {
                return ERROR_BROADCAST_IP;
            }

            //get IP address of WiFi network
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return ERROR_BROADCAST_IP;
            }
            WifiInfo netInfo = wifiManager.getConnectionInfo();
            if (netInfo.getSSID() != null) {
                String wifiIP = intToStr_IP(netInfo.getIpAddress());

                return byteArrFromStringIP_Broadcast255(wifiIP);
            }

        } catch (Exception ex) {
            return ERROR_BROADCAST_IP;
        }

        return ERROR_BROADCAST_IP;
    }

    private static String intToStr_IP(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    //return byte array for IP with last value for broadcast translation (ip = XXX.XXX.XXX.255)
    private static byte[] byteArrFromStringIP_Broadcast255(String ipStr) {
        String strWorking = ipStr;
        try {
            int pos = strWorking.indexOf(".");
            String fourth = strWorking.substring(0, pos);

            strWorking = strWorking.substring(pos + 1);
            pos = strWorking.indexOf(".");
            String third = strWorking.substring(0, pos);

            strWorking = strWorking.substring(pos + 1);
            pos = strWorking.indexOf(".");
            String second = strWorking.substring(0, pos);

            byte[] byteArr_IP = new byte[4];
            byteArr_IP[0] = (byte) Integer.parseInt(fourth);
            byteArr_IP[1] = (byte) Integer.parseInt(third);
            byteArr_IP[2] = (byte) Integer.parseInt(second);
            byteArr_IP[3] = (byte) 255;
            return byteArr_IP;
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "byteArrFromStringIP_Broadcast255()" + " Exception = " + exc + ", ipStr = " + strWorking);
        }

        byte[] byteArr_IP = new byte[4];
        byteArr_IP[3] = (byte) 255;
        return byteArr_IP;
    }

    public static boolean isConnectedMoreThanOneNetwork(Context context) {
        return false;
    }

     /**
      * Starts an asynchronous Wi-Fi scan, one at a time. The method is synchronized on the class,
      * so it is also serialised with the delayed restart thread. The listener can be called twice
      * for one scan: at once with the cached results of the previous scan, and again from the
      * receiver when fresh results arrive.
      */
     public static synchronized void getAllAvailableWiFiSSID(Context context, WiFiScanListener listener) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID() ");

        // When scanning is impossible it returns before the busy flag or the listener is touched.
        boolean canScanWifi = canScanWifi(context);
        if (!canScanWifi) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID() can not scan WiFi, RETURN");
            return;
        }

        // A busy flag older than 10 s is treated as stale, so a broadcast that never arrives
        // cannot block scanning forever. For example, a scan started at t=0 lets a call at t=10001
        // ms proceed.
        if (isScanningWiFi && lastTimeOfStartScanningWiFi + 10000L < System.currentTimeMillis()) {
            isScanningWiFi = false;
        }
        if (isScanningWiFi) {
            return;
        }
        isScanningWiFi = true;//prevent overlap scanning
        lastTimeOfStartScanningWiFi = System.currentTimeMillis();

        // Stored before the receiver is registered, so a broadcast that arrives right after
        // registration finds this listener.
        wiFiScanListener = listener;

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        // Registered on the given context before startScan, so the result broadcast cannot arrive
        // before the receiver exists. The receiver unregisters itself after the first matching
        // broadcast.
        context.registerReceiver(mWifiScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        boolean callScan = false;
        byte attemptNumber = 0;
        // Makes up to five startScan attempts with 200 ms pauses, about 1 s of waiting at most; an
        // exception counts as a failed attempt. If all five fail, nothing is delivered and the
        // busy flag stays set, so calls within the next 10 s return early.
        while ((!callScan) && (attemptNumber < 5)) {
            try {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID()" + " call wifiManager.startScan()" + " attempt = " + attemptNumber);
                callScan = wifiManager.startScan();
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID()" + " Exception = " + exc);
                callScan = false;
            }
            if (!callScan) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                attemptNumber++;
            }
        }

        //scan started: report the last results now, and restart the scan if no results come in time
        if (callScan) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID()" + " call listener.onAllWiFiNetworksScanned(wifiManager.getScanResults())");
            // getScanResult returns the cache from the previous scan, which may be empty or old.
            // Fresh results come later through mWifiScanReceiver.
            listener.onAllWiFiNetworksScanned(getScanResult(context));
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAllAvailableWiFiSSID()" + " call restartWiFiScanAfterDelayIfNecessary()");
            restartWiFiScanAfterDelayIfNecessary(context, listener);
        }
    }

    /**
     * Schedules one check 20 s later on a separate thread. If the receiver has not cleared the
     * busy flag by then, the flag is cleared and the scan is started again, which may schedule
     * another check. The cycle repeats every 20 s until results arrive or a restart does not get a
     * scan started.
     */
    private static void restartWiFiScanAfterDelayIfNecessary(Context context, final WiFiScanListener listener) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restartWiFiScanAfterDelayIfNecessary() start");
        DaemonThread thread = new DaemonThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(20000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isScanningWiFi) {
                    isScanningWiFi = false;
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "restartWiFiScanAfterDelayIfNecessary() call getAllAvailableWiFiSSID()");
                    // This call waits for the class lock while another scan request is running.
                    getAllAvailableWiFiSSID(context, listener);
                }
            }
        });
        thread.start();
    }

    // connect via WiFi to the network with given SSID and pass
    // on Android Q and later a network request is made and 0 is returned
    static int connectWiFi_SSID(Context context, String ssid, String password) {
        // Quotes are removed here so that the SSID is quoted exactly once before Q, or passed bare
        // to the specifier from Q on. Before Q the result is the network id, or -1 when
        // WifiManager is missing, fine location is not granted, or anything throws.
        ssid = ssid.replace("\"", "");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_SSID() ssid = " + ssid);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager == null) {
                    return -1;
                }
                List<WifiConfiguration> wifiConfigurationList;
                try {
                    // The permission is checked on the AppCore application context, not on the
                    // given one.
                    if (ActivityCompat.checkSelfPermission(AppCore.getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return -1;
                    }
                    wifiConfigurationList = wifiManager.getConfiguredNetworks();
                } catch (Exception exc) {
                    // When the stored list cannot be read it falls back to an empty list, so the
                    // SSID is treated as new and added.
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_SSID() Exception = " + exc);
                    wifiConfigurationList = new ArrayList<>();
                }
                WifiConfiguration wifiConfiguration = getWiFiConfWithSsid(wifiConfigurationList, ssid);
                if (wifiConfiguration == null) {
                    //not found in configured list, so, add it
                    wifiConfiguration = new WifiConfiguration();
                    wifiConfiguration.SSID = "\"" + ssid + "\"";
                    if (password.equals("")) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    } else {
                        wifiConfiguration.preSharedKey = "\"" + password + "\"";
                    }
                    wifiConfiguration.hiddenSSID = false;
                    wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
                } else {
                    // An existing entry keeps its other settings; only the key-management bit or
                    // the pre-shared key is changed before updateNetwork.
                    if (password.equals("")) {
                        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    } else {
                        wifiConfiguration.preSharedKey = "\"" + password + "\"";
                    }
                    wifiManager.updateNetwork(wifiConfiguration);
                }

                // enableNetwork with true leaves this as the only enabled network, so the
                // reconnect that follows goes to it.
                wifiManager.disconnect();
                wifiManager.enableNetwork(wifiConfiguration.networkId, true);//true=disable all other networks
                wifiManager.reconnect();
                return wifiConfiguration.networkId;
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_SSID() Exception = " + exc);
                return -1;
            }
        }
        else {
            // From Q the method returns 0 at once, while the connection completes later in the
            // callback, so 0 does not mean the network was joined.
            NetworkSpecifier specifier;

            // An empty password is an open network, as before Q: no passphrase is set.
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid);
            if (!password.equals("")) {
                specifierBuilder.setWpa2Passphrase(password);
            }
            specifier = specifierBuilder.build();

            // With INTERNET removed from the request, a Wi-Fi network without internet access
            // still matches.
            NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

            ConnectivityManager connectivityManager = (ConnectivityManager)AppCore.getContext().getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            // Uses the AppCore application context. When the network becomes available, the whole
            // process is bound to it, so later sockets opened without an explicit network go over
            // this Wi-Fi. If no match appears within 30000 ms, onUnavailable runs and nothing is
            // bound. The other callbacks only call their super methods.
            connectivityManager.requestNetwork(request,
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            connectivityManager.bindProcessToNetwork(network);
                        }

                        @Override
                        public void onLosing(@NonNull Network network, int maxMsToLive) {
                            super.onLosing(network, maxMsToLive);
                        }

                        @Override
                        public void onLost(@NonNull Network network) {
                            super.onLost(network);
                        }

                        @Override
                        public void onUnavailable() {
                            super.onUnavailable();
                        }
                    }, CONNECTION_NETWORK_TIMEOUT);
            return 0;
        }
    }

    /**
     * Returns the new network id or -1. It turns Wi-Fi on, waiting up to 5 s, and reads the
     * highest stored priority before stale entries are removed. The new configuration gets that
     * priority plus one, and it is added and connected only after the prefix removals. Every
     * exception is caught below and turned into -1, the declared one included.
     */
    static int connectWiFi_PSK_toControllerNetwork(Context context, String ssid, String password, String mac, boolean removeUnusedWiFiNetworksBefore) throws WiFiChangeStateException {
        try {
            ssid = ssid.replace("\"", "");

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return -1;
            }

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return -1;
            }

            turnOnWiFiIfNecessary(context);

            // Stored priorities 3 and 7 give the new entry 8. With none stored, or none above 0,
            // it gets 1.
            int maxPriority = getMaxPriorityOfStoredWiFiConfs(wifiManager);

            WifiConfiguration wifiConfiguration = createWiFiConfigurationForControllerNetwork(ssid, password, mac, maxPriority + 1);

            // Removal runs before addNetwork, so the entry added next is never among those
            // checked, even when its SSID starts with one of these prefixes.
            removeNetworksWithPrefixFromWiFiStoredAtDevice("STATION1M");
            removeNetworksWithPrefixFromWiFiStoredAtDevice("DEVICE1M");
            // When addNetwork returns -1, nothing is connected and -1 is returned.
            int netId = wifiManager.addNetwork(wifiConfiguration);
            if (netId != -1) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);//true=disable all other networks
                wifiManager.reconnect();
            }
            return netId;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_toControllerNetwork()" + " Exception = " + ex);
        }

        return -1;
    }

    /**
     * Calls turnOnWiFi only when the radio is neither enabled nor enabling. It then polls every 50
     * ms for up to 5 s and returns when the time runs out, whether or not Wi-Fi came on. From Q,
     * turnOnWiFi only opens a settings panel, so the wait can end that way unless the user acts.
     */
    static void turnOnWiFiIfNecessary(Context context) throws WiFiSecurityException, WiFiChangeStateException {
        if (!isWiFiAvailable(context)) {
            turnOnWiFi(context);

            //wait up to 5 seconds for WiFi to turn on
            long maxExec = System.currentTimeMillis() + 5000L;
            long curr = System.currentTimeMillis();
            while ((!isWiFiAvailable(context)) && (maxExec > curr)) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curr = System.currentTimeMillis();
            }
        }
    }

    /**
     * Starts from 0, so negative stored priorities never lower the result. No permission (a null
     * list) or an exception while reading gives 0.
     */
    private static int getMaxPriorityOfStoredWiFiConfs(WifiManager wifiManager) {
        int maxPriority = 0;
        List<WifiConfiguration> wifiConfList = getWiFiConfs(wifiManager);
        if (wifiConfList == null) {
            return maxPriority;
        }

        try {
            for (WifiConfiguration wifiConf : wifiConfList) {
                if ((wifiConf != null) && (wifiConf.priority > maxPriority)) {
                    maxPriority = wifiConf.priority;
                }
            }
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxPriorityOfStoredWiFiConfs()" + " Exception = " + exc);
            return 0;
        }
        return maxPriority;
    }

    /**
     * The priority argument is applied only when positive, so 0 or less leaves the default. A
     * BSSID is pinned unless mac is empty or all zeros, and then only that access point matches.
     * hiddenSSID true makes the device probe for the SSID by name. An empty password gives an open
     * network; otherwise it is a quoted pre-shared key with CCMP over RSN.
     */
    private static WifiConfiguration createWiFiConfigurationForControllerNetwork(String ssid, String password, String mac, int maxPriority) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        if(!mac.equals("") && !mac.equals("00:00:00:00:00:00")) {
            wifiConfiguration.BSSID = mac;
        }
        wifiConfiguration.hiddenSSID = true;
        if (password.equals("")) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
        }
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        if (maxPriority > 0) {
            wifiConfiguration.priority = maxPriority;
        }

        return wifiConfiguration;
    }

    /**
     * Looks in the stored configurations first, comparing the unquoted stored SSID with the
     * argument as given. It then looks in the cached scan results, where the SSIDs are compared
     * raw. Without location permission the stored list is null, and false is returned without
     * checking scan results. The only caller passes the SSID with quotes already removed.
     */
    private static boolean isNetworkExistAlready(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> wifiConfList = getWiFiConfs(wifiManager);
        if (wifiConfList == null) {
            return false;
        }

        //try to search in configured networks
        for (WifiConfiguration wifiConf : wifiConfList) {
            if (wifiConf != null) {
                if ((formatSsid(wifiConf.SSID).equals(ssid))) {
                    return true;
                }
            }
        }
        //after that try to search in WiFi networks broadcasts

        try {
            List<ScanResult> scanResultList = getScanResult(AppCore.getContext());
            int n = scanResultList.size();
            for (int i = 0; i < n; i++) {
                if (ssid.equals(scanResultList.get(i).SSID)) {
                    return true;
                }
            }
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isNetworkExistAlready()" + " Exception = " + exc);
        }

        return false;
    }


    //return netId on success, else return -1
    static int connectWiFi_PSK_toRouter(Context context, String ssid, String password, String mac, boolean removeUnusedWiFiNetworksBefore) {
        // With removeUnusedWiFiNetworksBefore true, a new configuration is always built and added.
        // Otherwise a stored entry with the same SSID is reused as it is, ignoring the password
        // and mac arguments, and only a missing one is created. Any exception gives -1, including
        // WiFiChangeStateException from connectToConfiguredWiFi.
        try {
            ssid = ssid.replace("\"", "");

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_toRouter()" + " ssid = " + ssid + ", mac = " + mac + ", removeBeforeConnection = " + removeUnusedWiFiNetworksBefore);

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return -1;
            }

            if (removeUnusedWiFiNetworksBefore) {
                return createWiFiConfAndConnectToIt(context, wifiManager, ssid, password, mac, removeUnusedWiFiNetworksBefore);
            } else {
                List<WifiConfiguration> wifiConfigurationList = getWiFiConfs(wifiManager);

                WifiConfiguration wifiConfiguration = getWiFiConfWithSsid(wifiConfigurationList, ssid);
                if (wifiConfiguration == null) {
                    return createWiFiConfAndConnectToIt(context, wifiManager, ssid, password, mac, removeUnusedWiFiNetworksBefore);
                } else {
                    return connectToConfiguredWiFi(context, wifiManager, wifiConfiguration);
                }
            }
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_toRouter()" + " Exception = " + ex);
            return -1;
        }
    }

    private static int createWiFiConfAndConnectToIt(Context context, WifiManager wifiManager, String ssid, String password, String mac, boolean removeUnusedWiFiNetworksBefore)
            throws WiFiSecurityException, WiFiChangeStateException {
        turnOnWiFiIfNecessary(context.getApplicationContext());

        // The disconnect happens before any id is known; if netId stays -1 below, reconnect is
        // never called.
        wifiManager.disconnect();

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        if (!mac.equals("") && !mac.equals("00:00:00:00:00:00")) {
            wifiConfiguration.BSSID = mac;
        }
        if (password.equals("")) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
        }
        wifiConfiguration.hiddenSSID = false;
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int netId = -1;
        // When removeUnusedWiFiNetworksBefore is false and the SSID is stored or seen in a scan,
        // the configuration is updated. It is added otherwise, or when the update fails.
        if (!removeUnusedWiFiNetworksBefore) {
            if (isNetworkExistAlready(wifiManager, ssid)) {
                netId = wifiManager.updateNetwork(wifiConfiguration);
            } else {
                netId = wifiManager.addNetwork(wifiConfiguration);
            }
        }
        if (netId == -1) {
            netId = wifiManager.addNetwork(wifiConfiguration);
        }
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);//true=disable all other networks
            wifiManager.reconnect();
        }
        // saveConfiguration runs whatever netId ended up as.
        wifiManager.saveConfiguration();
        return netId;
    }

    /**
     * Returns -1 for a null configuration, a null SSID or one that isFailedSsid rejects. When the
     * device is already on this SSID, it returns the id without touching the connection. Otherwise
     * it switches and measures how long the four WifiManager calls took. More than 2000 ms throws
     * WiFiChangeStateException, so 2500 ms throws while exactly 2000 ms returns the id.
     */
    private static int connectToConfiguredWiFi(Context context, WifiManager wifiManager, WifiConfiguration wifiConfiguration) throws WiFiSecurityException, WiFiChangeStateException {
        if (wifiConfiguration == null || wifiConfiguration.SSID == null || isFailedSsid(wifiConfiguration.SSID)) {
            return -1;
        }
        turnOnWiFiIfNecessary(context.getApplicationContext());
        // When not connected, getWiFiSSID gives "", which cannot equal a stored SSID that passed
        // isFailedSsid, so this shortcut is never taken while offline.
        if (formatSsid(wifiConfiguration.SSID).equals(formatSsid(getWiFiSSID(context)))) {
            return wifiConfiguration.networkId;
        }

        long startTime = System.currentTimeMillis();

        wifiManager.disconnect();
        wifiManager.enableNetwork(wifiConfiguration.networkId, true);//true=disable all other networks
        wifiManager.reconnect();
        wifiManager.saveConfiguration();
        long timeout = System.currentTimeMillis() - startTime;
        if (timeout > 2000L) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectToConfiguredWiFi() throw new WiFiChangeStateException()" + ", timeout = " + timeout);
            throw new WiFiChangeStateException();
        }

        return wifiConfiguration.networkId;
    }

    /**
     * Returns the first entry whose SSID equals the argument once both have surrounding quotes
     * stripped. A null collection or no match gives null.
     */
    private static WifiConfiguration getWiFiConfWithSsid(Collection<WifiConfiguration> wifiConfigurationCollection, String ssid) {
        if(wifiConfigurationCollection == null) {
            return null;
        }
        String ssidForTest = formatSsid(ssid);
        for (WifiConfiguration wifiConf : wifiConfigurationCollection) {
            if (wifiConf != null && (wifiConf.SSID != null) && (ssidForTest.equals(formatSsid(wifiConf.SSID)))) {
                return wifiConf;
            }
        }

        return null;
    }

    /**
     * Unregisters from the AppCore application context. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, which is only logged here, so repeated calls
     * only add log lines.
     */
    public static void unregisterWiFiScanReceiver() {
        try {
            AppCore.getContext().getApplicationContext().unregisterReceiver(mWifiScanReceiver);
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unregisterWiFiScanReceiver()" + " Exception = " + exc);
        }
    }


    //return empty string in case of errors
    static String getOwnIPAddress(boolean only_IPv4) {
        // If any interface whose name contains "wlan" has a non-loopback address of the requested
        // family, only those interfaces are searched, so a Wi-Fi address wins over a mobile one.
        // The first non-loopback address of the requested family
        // is returned. IPv6 addresses lose their zone suffix and are upper-cased, e.g.
        // "fe80::1a2b%wlan0" becomes "FE80::1A2B". When nothing matches, or on error, the result
        // is "".
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            // First pass: decides whether any wlan interface has a non-loopback address of the
            // requested family. An address counts as IPv4 when its text has no colon.
            boolean existWLANInterface = false;
            for (NetworkInterface iIntf : interfaces) {
                String name = iIntf.getName().toLowerCase();
                if (name.contains("wlan")) {
                    for (InetAddress wAddr : Collections.list(iIntf.getInetAddresses())) {
                        if (!wAddr.isLoopbackAddress() && ((wAddr.getHostAddress().indexOf(':') < 0) == only_IPv4)) {
                            existWLANInterface = true;
                        }
                    }
                }
            }

            for (NetworkInterface intf : interfaces) {
                if (existWLANInterface && !intf.getName().toLowerCase().contains("wlan")) {
                    continue;
                }
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (only_IPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOwnIPAddress()" + " Exception = " + exc);
        }
        return "";
    }


    public static boolean isScanningWiFi() {
        return isScanningWiFi;
    }

    /**
     * Clears the busy flag first, so the delayed restart sees no pending scan. It then reads the
     * fresh results, passes them to the last stored listener and unregisters itself, so each new
     * scan must register it again. Intents with another action are ignored and leave the receiver
     * registered.
     */
    private static final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if ((intent != null) && (intent.getAction() != null) && intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                isScanningWiFi = false;
                List<ScanResult> scanResultList = getScanResult(c);
                if (wiFiScanListener != null) {
                    wiFiScanListener.onAllWiFiNetworksScanned(scanResultList);
                }

                unregisterWiFiScanReceiver();
            }
        }
    };


    //return null if location permission is not granted
    static List<WifiConfiguration> getWiFiConfs(WifiManager wiFiManager) {
        // Has three outcomes: null without fine location permission (checked on the AppCore
        // context), an empty list when reading throws, and otherwise the list from WifiManager.
        // Callers treat null as a reason to stop and empty as nothing stored.
        if (ActivityCompat.checkSelfPermission(AppCore.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        List<WifiConfiguration> wifiConfigurationList;
        try {
            wifiConfigurationList = wiFiManager.getConfiguredNetworks();
        } catch (Exception exc) {
            wifiConfigurationList = new ArrayList<>();
        }
        return wifiConfigurationList;
    }

    /**
     * An SSID matches when the prefix sits at index 0 or 1, which covers a quoted SSID. For
     * example, STATION1M matches a stored SSID written in quotes as STATION1M_01 because the
     * prefix sits at index 1. Empty and empty-quoted SSIDs match too. A matching entry is removed
     * only when ControllersManager agrees. An exception stops the loop and is logged.
     */
    static void removeNetworksWithPrefixFromWiFiStoredAtDevice(String prefix) {
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        List<WifiConfiguration> wifiConfigurationList = getWiFiConfs(wifiManager);
        if (wifiConfigurationList == null) {
            return;
        }

        try {
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                if (wifiConfiguration == null || wifiConfiguration.SSID == null) {
                    continue;
                }
                if ((wifiConfiguration.SSID.indexOf(prefix) == 0) || (wifiConfiguration.SSID.indexOf(prefix) == 1) || wifiConfiguration.SSID.equals("") || wifiConfiguration.SSID.equals("\"\"")) {
                    if (ControllersManager.getInstance().needRemoveWifiOfController(wifiConfiguration.SSID)) {
                        wifiManager.removeNetwork(wifiConfiguration.networkId);
                    }
                }
            }
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeNetworksWithPrefixFromWiFiStoredAtDevice()" + " Exception = " + exc);
        }
    }

    /**
     * Removes every stored entry whose unquoted SSID equals the unquoted argument, not just the
     * first. Without permission nothing is removed.
     */
    static void removeNetworksWithSsidFromWiFiStoredAtDevice(String ssid) {
        WifiManager wifiManager = (WifiManager) AppCore.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }

        List<WifiConfiguration> wifiConfigurationList = getWiFiConfs(wifiManager);
        if (wifiConfigurationList == null) {
            return;
        }

        String ssidForTest = formatSsid(ssid);

        try {
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                if ((wifiConfiguration != null) && (wifiConfiguration.SSID != null) && (ssidForTest.equals(formatSsid(wifiConfiguration.SSID)))) {
                    wifiManager.removeNetwork(wifiConfiguration.networkId);
                }
            }
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeNetworksWithSsidFromWiFiStoredAtDevice()" + " Exception = " + exc);
        }
    }


    /**
     * Updates the key and priority of stored entries whose SSID equals the argument exactly or the
     * argument wrapped in quotes, so a bare argument matches both a bare and a quoted stored form.
     * The stripped copy is used only for logging. saveConfiguration runs after the loop even when
     * nothing matched.
     */
    static void updatePasswordAndPriorityOfWiFiNetwork(Context context, String ssid, String password, int priority) {
        String ssid2 = ssid.replace("\"", "");
        String ssid3 = "\"" + ssid + "\"";
        try {
            ssid2 = ssid2.replace("\"", "");

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePasswordAndPriorityOfWiFiNetwork()" + " ssid = " + ssid2);

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> wifiConfigurationList = getWiFiConfs(wifiManager);

            if (wifiConfigurationList == null) {
                return;
            }

            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                if ((wifiConfiguration != null) && (wifiConfiguration.SSID != null)) {
                    if ((wifiConfiguration.SSID.equals(ssid)) || (wifiConfiguration.SSID.equals(ssid3))) {
                        wifiConfiguration.preSharedKey = "\"" + password + "\"";
                        wifiConfiguration.priority = priority;
                        int netId = wifiManager.updateNetwork(wifiConfiguration);
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePasswordAndPriorityOfWiFiNetwork()" + " ssid = " + ssid + ", netId = " + netId);
                    }
                }
            }
            wifiManager.saveConfiguration();
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updatePasswordAndPriorityOfWiFiNetwork()" + " Exception = " + ex);
        }

    }





    /**
     * Builds a hidden WPA/WPA2 PSK configuration with priority 100, adds it, and switches to it. A
     * static address is set by reflection on API 11-20 and on API 21-22; on API 23 and later no
     * static settings are applied. Returns the id, or -1 for a null ip, any exception, or a switch
     * that took over 2000 ms.
     */
    static int connectWiFi_PSK_staticIp(Context context, String ssid, String password, String mac, boolean removeUnusedWiFiNetworksBefore,
                                        InetAddress ip, int prefix, InetAddress gateway, InetAddress[] dns) {
        if (ip == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " ipAddress==NULL");
            return -1;
        }
        try {
            ssid = ssid.replace("\"", "");

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " ssid = " + ssid);

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.priority = 100;
            wifiConfiguration.SSID = "\"" + ssid + "\"";
            if(!mac.equals("") && !mac.equals("00:00:00:00:00:00")) {
                wifiConfiguration.BSSID = mac;
            }
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            wifiConfiguration.hiddenSSID = true;
            wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            int netId = wifiManager.addNetwork(wifiConfiguration);

            // The static-IP helpers call updateNetwork and saveConfiguration themselves.
            // Reflection failures are logged, and the connection still goes ahead without the
            // static settings. On API 11-20 only the first DNS server is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    setStaticIpConfiguration_android3_4(wifiManager, wifiConfiguration,
                            ip, prefix, gateway, dns == null ? null : dns[0]);
                } catch (Exception exc) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " Exception = " + exc);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                try {
                    setStaticIpConfiguration_android5(wifiManager, wifiConfiguration,
                            ip, prefix, gateway, dns);
                } catch (Exception exc) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " Exception = " + exc);
                }
            }

            // With the flag set, the entry just added is removed, the change is saved and a
            // reconnect is requested. The same configuration object, now carrying any static
            // settings, is then added again, and its new id is used.
            if (removeUnusedWiFiNetworksBefore) {
                if (netId != -1) {
                    boolean removed = wifiManager.removeNetwork(netId);
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " ssid = " + wifiConfiguration.SSID + "removed = " + removed);
                    wifiManager.saveConfiguration();
                    wifiManager.reconnect();
                }
                netId = wifiManager.addNetwork(wifiConfiguration);
            }

            if (netId != -1) {
                // The timing covers everything from disconnect to reconnect, turnOnWiFi included.
                // The WiFiChangeStateException thrown below is caught by this method's own catch
                // and becomes -1.
                long startTime = System.currentTimeMillis();
                wifiManager.disconnect();
                turnOnWiFi(context);
                wifiManager.enableNetwork(netId, true);//true=disable all other networks
                wifiManager.saveConfiguration();
                wifiManager.reconnect();
                long timeout = System.currentTimeMillis() - startTime;
                if (timeout > 2000L) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp() throw new WiFiChangeStateException()" + ", timeout = " + timeout);
                    throw new WiFiChangeStateException();
                }
            }
            return netId;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectWiFi_PSK_staticIp()" + " Exception = " + ex);
            return -1;
        }
    }

    /**
     * Sets the ipAssignment enum field to STATIC by name and replaces the address list. Gateway
     * and DNS are set only when given, then the configuration is saved. Exceptions from the
     * address and DNS steps reach the caller, while gateway failures are only logged inside
     * setGateway.
     */
    private static void setStaticIpConfiguration_android3_4(WifiManager manager, WifiConfiguration config, InetAddress ipAddress, int prefix, InetAddress gateway, InetAddress dns)
            throws NoSuchFieldException, IllegalAccessException, UnknownHostException, ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
        if (config == null) return;

        setIpAssignment("STATIC", config);
        setIpAddress(ipAddress, prefix, config);
        if (gateway != null) {
            setGateway(gateway, config);
        }
        if (dns != null) {
            setDNS(dns, config);
        }
        manager.updateNetwork(config); // apply the setting
        manager.saveConfiguration(); // Save it
    }

    /**
     * Passes on to setEnumField. The name must match a constant of the field's enum type, or
     * Enum.valueOf throws IllegalArgumentException.
     */
    private static void setIpAssignment(String assign, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {

        if (wifiConf == null) return;

        setEnumField(wifiConf, assign, "ipAssignment");
    }

    private static void setIpAddress(InetAddress addr, int prefixLength, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
            NoSuchMethodException, ClassNotFoundException, InstantiationException, InvocationTargetException {
        if (addr == null || wifiConf == null) return;

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) return;
        Class laClass = Class.forName("android.net.LinkAddress");
        Constructor laConstructor = laClass.getConstructor(new Class[]{InetAddress.class, int.class});
        Object linkAddress = laConstructor.newInstance(addr, prefixLength);

        @SuppressWarnings("unchecked")
        ArrayList<Object> mLinkAddresses = (ArrayList<Object>) getDeclaredField(linkProperties, "mLinkAddresses");

        mLinkAddresses.clear();
        mLinkAddresses.add(linkAddress);
    }

    /**
     * Chooses the field layout by API level: 11-13 keep gateways as plain addresses in mGateways,
     * and 14-20 keep RouteInfo objects in mRoutes. Other levels do nothing. Any reflection failure
     * is logged rather than thrown.
     */
    private static void setGateway(InetAddress gateway, WifiConfiguration wifiConf) {
        if (gateway == null || wifiConf == null) return;

        int sdk = Build.VERSION.SDK_INT;
        try {
            if (sdk >= Build.VERSION_CODES.HONEYCOMB && sdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                setGateway_Android3(gateway, wifiConf);
            else if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && sdk < Build.VERSION_CODES.LOLLIPOP)
                setGateway_Android4(gateway, wifiConf);
        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setGateway()" + " Exception = " + exc);
        }
    }

    /**
     * Builds a RouteInfo through its public single-InetAddress constructor and makes it the only
     * route.
     */
    private static void setGateway_Android4(InetAddress gateway, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
            ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
        if (gateway == null || wifiConf == null) return;

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        Class routeInfoClass = Class.forName("android.net.RouteInfo");
        Constructor routeInfoConstructor = routeInfoClass.getConstructor(new Class[]{InetAddress.class});
        Object routeInfo = routeInfoConstructor.newInstance(gateway);

        @SuppressWarnings("unchecked")
        ArrayList<Object> mRoutes = (ArrayList<Object>) getDeclaredField(linkProperties, "mRoutes");

        mRoutes.clear();
        mRoutes.add(routeInfo);
    }

    /**
     * Makes the gateway the only entry of the private mGateways list.
     */
    private static void setGateway_Android3(InetAddress gateway, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
            ClassNotFoundException, NoSuchMethodException, InstantiationException, InvocationTargetException {
        if (gateway == null || wifiConf == null) return;

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        @SuppressWarnings("unchecked")
        ArrayList<InetAddress> mGateways = (ArrayList<InetAddress>) getDeclaredField(linkProperties, "mGateways");

        mGateways.clear();
        mGateways.add(gateway);
    }

    private static void setDNS(InetAddress dns, WifiConfiguration wifiConf)
            throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
        if (dns == null || wifiConf == null) return;

        Object linkProperties = getField(wifiConf, "linkProperties");
        if (linkProperties == null) return;

        @SuppressWarnings("unchecked")
        ArrayList<InetAddress> mDnses = (ArrayList<InetAddress>) getDeclaredField(linkProperties, "mDnses");

        mDnses.clear(); //replace the DNS list with the given address
        mDnses.add(dns);
    }

    /**
     * Looks up a public field, inherited ones included. A missing or non-public field throws
     * NoSuchFieldException.
     */
    private static Object getField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getField(name);
        return f.get(obj);
    }

    /**
     * Looks only at fields declared on the object's runtime class, not its superclasses. It makes
     * the field accessible, so private fields can be read.
     */
    private static Object getDeclaredField(Object obj, String name)
            throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }

    /**
     * The enum type comes from the field's declared type, and value must be one of its constant
     * names.
     */
    private static void setEnumField(Object obj, String value, String name)
            throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field f = obj.getClass().getField(name);
        f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
    }

    /**
     * Uses the API 21-22 layout. setIpAssignment and setStaticIpConfiguration are looked up as
     * declared methods of the configuration's runtime class. StaticIpConfiguration is created with
     * its public no-argument constructor. Gateway and DNS are skipped when null; otherwise every
     * given DNS server is added.
     */
    private static void setStaticIpConfiguration_android5(WifiManager manager, WifiConfiguration config, InetAddress ipAddress, int prefixLength, InetAddress gateway, InetAddress[] dns)
            throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException, InstantiationException {
        if (config == null) return;

        // First set up IpAssignment to STATIC.
        Object ipAssignment = getEnumValue("android.net.IpConfiguration$IpAssignment", "STATIC");
        callMethod(config, "setIpAssignment", new String[]{"android.net.IpConfiguration$IpAssignment"}, new Object[]{ipAssignment});

        // Then set properties in StaticIpConfiguration.
        Object staticIpConfig = newInstance("android.net.StaticIpConfiguration");
        Object linkAddress = newInstance("android.net.LinkAddress", new Class<?>[]{InetAddress.class, int.class}, new Object[]{ipAddress, prefixLength});

        setField(staticIpConfig, "ipAddress", linkAddress);
        if (gateway != null) {
            setField(staticIpConfig, "gateway", gateway);
        }
        if (dns != null) {
            // The three-argument getField reads a declared field without setAccessible, so
            // dnsServers must already be accessible. Clearing first means only the given servers
            // remain.
            getField(staticIpConfig, "dnsServers", ArrayList.class).clear();
            for (int i = 0; i < dns.length; i++) {
                getField(staticIpConfig, "dnsServers", ArrayList.class).add(dns[i]);
            }
        }
        callMethod(config, "setStaticIpConfiguration", new String[]{"android.net.StaticIpConfiguration"}, new Object[]{staticIpConfig});

        // Save configuration
        manager.updateNetwork(config); // apply the setting
        manager.saveConfiguration(); // Save it
    }

    private static Object newInstance(String className)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {
        return newInstance(className, new Class<?>[0], new Object[0]);
    }

    /**
     * Only public constructors are found, and the parameter classes must match exactly.
     */
    private static Object newInstance(String className, Class<?>[] parameterClasses, Object[] parameterValues)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, ClassNotFoundException {
        Class<?> clz = Class.forName(className);
        Constructor<?> constructor = clz.getConstructor(parameterClasses);
        return constructor.newInstance(parameterValues);
    }

    /**
     * Class.forName needs the binary name, so a nested enum is written with $, as in
     * IpConfiguration$IpAssignment.
     */
    private static Object getEnumValue(String enumClassName, String enumValue) throws ClassNotFoundException {
        Class<Enum> enumClz = (Class<Enum>) Class.forName(enumClassName);
        return Enum.valueOf(enumClz, enumValue);
    }

    /**
     * Looks up a declared field only, without setAccessible, so the field must already be
     * accessible.
     */
    private static void setField(Object object, String fieldName, Object value) throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        Field field = object.getClass().getDeclaredField(fieldName);
        field.set(object, value);
    }

    private static <T> T getField(Object object, String fieldName, Class<T> type)
            throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        Field field = object.getClass().getDeclaredField(fieldName);
        Object out = field.get(object);
        return type.cast(out);
    }

    /**
     * Parameter types are given as class names and resolved with Class.forName, so primitive types
     * cannot be named. getDeclaredMethod searches only the runtime class, not its superclasses. An
     * exception thrown by the target arrives wrapped in InvocationTargetException.
     */
    private static void callMethod(Object object, String methodName, String[] parameterTypes, Object[] parameterValues)
            throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        Class<?>[] parameterClasses = new Class<?>[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            parameterClasses[i] = Class.forName(parameterTypes[i]);
        }

        Method method = object.getClass().getDeclaredMethod(methodName, parameterClasses);
        method.invoke(object, parameterValues);
    }

    /**
     * Strips quotes from the argument only. Each NetInfo's ssid and mac must equal the stripped
     * SSID and the given mac exactly, case included.
     */
    public static boolean isNetworkPresentInScanResults(String ssid, String mac, Collection<NetInfo> availableNetworks)
    {
        String ssidPrepared = formatSsid(ssid);
        for(NetInfo netInfo : availableNetworks) {
            if(netInfo.ssid.equals(ssidPrepared) && netInfo.mac.equals(mac)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps entries whose level is above -80 dBm and not 0: -79 is kept, while -80 and 0 are
     * dropped. A null list gives an empty one. A null entry throws inside the try, is logged and
     * skipped.
     */
    static List<ScanResult> getScanResultsWithNormalRssiOnly(List<ScanResult> scanResultList) {
        if (scanResultList == null) {
            return new ArrayList<>();
        }

        List<ScanResult> scanResultListNormalRssiOnly = new ArrayList<>();
        for (ScanResult scanResult : scanResultList) {
            try {
                if ((scanResult.level != 0) && (scanResult.level > NetworkManager.WIFI_RSSI_WEAK_LEVEL)) {
                    scanResultListNormalRssiOnly.add(scanResult);
                }
            } catch (Exception exc) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getScanResultsWithNormalRssiOnly()" + " Exception = " + exc);
            }
        }
        return scanResultListNormalRssiOnly;
    }

    public static boolean isFailedMac(String mac) {
        return (mac == null) || mac.equals("") || mac.equals("00:00:00:00:00:00");
    }

    /**
     * A null argument throws NullPointerException, so callers check for null first, as
     * connectToConfiguredWiFi does.
     */
    public static boolean isFailedSsid(String ssid) {
        return (ssid.equals("") || ssid.equals("\"\"") || ssid.equals("0x") || ssid.equals("<unknown ssid>"));
    }

    /**
     * Null becomes "". Otherwise at most one pair of surrounding quotes is removed.
     */
    public static String formatSsid(String ssid) {
        if ((ssid == null)) {
            return "";
        }

        return removeStartAndEndQuotesIfNecessary(ssid);
    }

    private static String removeStartAndEndQuotesIfNecessary(String ssid) {
        int len = ssid.length();
        // Strips only when the string is longer than 2, starts with a quote and has its last quote
        // as the final character. A quoted a, three characters long, becomes a, while two quote
        // marks alone stay as they are, and isFailedSsid treats that as failed.
        if (len > 2 && ssid.indexOf("\"") == 0 && ssid.lastIndexOf("\"") == len - 1) {
            return ssid.substring(1, len - 1);
        }
        return ssid;
    }


    /**
     * When OsHelper.isSettingOfScanWiFiAlways() is true, a scan is possible with Wi-Fi on or
     * enabling, or with scan-always available even while Wi-Fi is off. Otherwise only Wi-Fi on or
     * enabling counts. Any exception gives false.
     */
    public static boolean canScanWifi(Context context) {
        boolean can = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (OsHelper.isSettingOfScanWiFiAlways()) {
                if (isWiFiAvailable(context) || ((wifiManager != null) && wifiManager.isScanAlwaysAvailable())) {
                    can = true;
                }
            } else {
                can = isWiFiAvailable(context);
            }

        } catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "canScanWifi()" + " Exception = " + exc);
            can = false;
        }
        return can;
    }

    //return "00:00:00:00:00:00" if the IP is not found in the ARP table
    public static String findMacForIP(final byte[] ipByteArr) {
        // Each line is split on runs of whitespace, and its first column is compared with the text
        // form of the address from StringHelper; the header line never matches an address. Only
        // IOException is caught here.
        try {
            String ipStr = StringHelper.getIpFromByteArray(ipByteArr);
            BufferedReader bufferedReader = new BufferedReader(new FileReader(new File("/proc/net/arp")));
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                // The first ARP line whose address column equals the address text is used. A read
                // error gives the all-zero MAC.
                if (line.trim().split("\\s+")[0].equals(ipStr)) {
                    return getMacFromLineArpTable(line);
                }
            }
        } catch (IOException e) {
        }
        return "00:00:00:00:00:00";
    }

    private static String getMacFromLineArpTable(@NonNull String tableLine) {
        try {
            int start = tableLine.indexOf(":") - 2;

            if (start < 0) {
                return "00:00:00:00:00:00";
            }

            return tableLine.substring(start, start + 17);
        } catch (Exception ex) {
        }
        return "00:00:00:00:00:00";
    }

    /**
     * Uses the same byte order as intToStr_IP: the low byte becomes the first element.
     */
    private static byte[] intToByteArr_IP(int i) {
        return new byte[]{
                (byte) (i & 0xFF),
                (byte) ((i >> 8) & 0xFF),
                (byte) ((i >> 16) & 0xFF),
                (byte) ((i >> 24) & 0xFF)};
    }

    /**
     * -80 counts as weak and -79 does not, the same threshold that getWiFiBSSID uses.
     */
    public static boolean isWeakWifi(int rssi) {
        return rssi <= WIFI_RSSI_WEAK_LEVEL;
    }

    static void turnOffWiFi(Context context) {}
}
