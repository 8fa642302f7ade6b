package com.mivolin.imcontrollers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start, as Android does it, beside the controller stand-in: the phone on its
 * home Wi-Fi at 192.0.2.2 (the address lo has in the test JVM's namespace), the permissions a user
 * grants, location on, Wi-Fi scans that show the stand-in's access points (STATION1M_MAC_hardware)
 * while their controllers are unkeyed, and requestNetwork with a WifiNetworkSpecifier joining the
 * phone to the network it names (BSSID: the controller's MAC). Test classes using it name the two
 * shadows in @Config.
 */
public class PhoneHost {

    public static final String HOME_SSID = "Home";
    public static final String HOME_PASSWORD = "home-wifi-password";
    public static final String PHONE_IP = "192.0.2.2";
    public static final String HOME_BSSID = "02:00:5e:00:02:01";
    private static final String ACCESS_POINT_PASSWORD = "station1m";

    public static final String RELAY_MAC = "0C537155253B";
    public static final String DIMMER_MAC = "0C5371552A10";

    private static ControllerStandIn standIn;
    private static volatile String joinedMac;

    /** The stand-in with a relay and a dimmer on their access points, and the phone on its home Wi-Fi. */
    public static ControllerStandIn start() throws Exception {
        standIn = new ControllerStandIn(HOME_SSID, HOME_PASSWORD, "192.0.2.");
        standIn.add(RELAY_MAC, ControllerType.Relay122, "0.9.6.10");
        standIn.add(DIMMER_MAC, ControllerType.RgbDimmer140, "0.9.6.10");
        standIn.start();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE);
        LocationManager location = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        wifi().setWifiEnabled(true);
        join(HOME_SSID, HOME_BSSID);
        // when the controller whose access point the phone is on leaves it, Android falls back to the saved home Wi-Fi
        ControllerStandIn watched = standIn;
        Thread link = new Thread(() -> {
            while (standIn == watched) {
                String mac = joinedMac;
                if (mac != null && !watched.get(mac).isOnAccessPoint()) {
                    joinedMac = null;
                    // it finds that network by a scan, whose results go to the apps that listen
                    new Handler(Looper.getMainLooper()).post(() -> {
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                        join(HOME_SSID, HOME_BSSID);
                    });
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "wifi-link");
        link.setDaemon(true);
        link.start();
        return standIn;
    }

    public static ControllerStandIn standIn() {
        return standIn;
    }

    public static void stop() {
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    /** The phone's Wi-Fi is now on this network, and Android tells the apps that listen. */
    public static void join(String ssid, String bssid) {
        Application application = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager connectivity = connectivity();
        NetworkInfo networkInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(networkInfo);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        String mac = bssid.replace(":", "").toUpperCase();
        joinedMac = standIn.get(mac) != null ? mac : null;
        standIn.setJoinedAccessPoint(joinedMac);
        new Handler(Looper.getMainLooper()).post(() -> {
            application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo));
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        });
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** What a scan finds now: the home network and the access points of unkeyed controllers. */
    @Implements(WifiManager.class)
    public static class ScanningWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected List<ScanResult> getScanResults() {
            List<ScanResult> results = new ArrayList<>();
            if (standIn == null) {
                return results;
            }
            results.add(ShadowScanResult.newInstance(HOME_SSID, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -55, 2437));
            for (StandInController controller : standIn.getControllers()) {
                if (controller.isOnAccessPoint()) {
                    results.add(ShadowScanResult.newInstance(controller.getAccessPointSsid(),
                            ControllersHelper.formatMac(controller.getMac()), "[WPA2-PSK-CCMP][ESS]", -45, 2412));
                }
            }
            for (ScanResult result : results) { // seen now (µs since boot), as Android stamps them
                result.timestamp = SystemClock.elapsedRealtime() * 1000;
            }
            return results;
        }
    }

    /** requestNetwork with a WifiNetworkSpecifier joins the network it names, if in range and the passphrase fits. */
    @Implements(ConnectivityManager.class)
    public static class JoiningConnectivityManager extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
            WifiNetworkSpecifier specifier = (WifiNetworkSpecifier) request.getNetworkSpecifier();
            String ssid = specifier.ssidPatternMatcher.getPath();
            String passphrase = specifier.wifiConfiguration.preSharedKey.replace("\"", "");
            String bssid = null;
            if (standIn != null && ssid.equals(HOME_SSID) && passphrase.equals(HOME_PASSWORD)) {
                bssid = HOME_BSSID;
            }
            for (StandInController controller : standIn == null ? new ArrayList<StandInController>() : standIn.getControllers()) {
                if (controller.isOnAccessPoint() && ssid.equals(controller.getAccessPointSsid()) && passphrase.equals(ACCESS_POINT_PASSWORD)) {
                    bssid = ControllersHelper.formatMac(controller.getMac());
                }
            }
            Handler main = new Handler(Looper.getMainLooper());
            if (Boolean.getBoolean("standInLog")) {
                System.out.println("Host: requestNetwork " + ssid + " -> " + bssid);
            }
            if (bssid == null) {
                main.postDelayed(callback::onUnavailable, timeoutMs);
                return;
            }
            String joined = bssid;
            main.post(() -> {
                join(ssid, joined);
                callback.onAvailable(connectivity().getActiveNetwork());
            });
        }

        @Implementation
        @Override
        protected boolean bindProcessToNetwork(Network network) {
            return true;
        }
    }

    /** The launcher: a partial update is applied over what the widget shows, as a full one is. */
    @Implements(AppWidgetManager.class)
    public static class PartiallyUpdatingAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }
}
