package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/**
 * The app's network receivers as Android broadcasts to them, with the stand-in's relay added: the
 * home Wi-Fi lost and found again while the app is open, and boot completed after the app was
 * closed away from home, each handshake the relay (it takes an 0xE0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class NetworkEventsHandshakeTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void networkChangeAndBootCompletedHandshakeTheRelay() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);
        ControllerIdentifier id = ControllersManager.getInstance().getIdentifierOfActiveController();

        // the app open: the home Wi-Fi lost (the relay goes inactive, nothing is sent), then found again
        wifiLost();
        assertTrue(AsUser.until(() -> !ControllersManager.getInstance().isControllerActive(id), 5000));
        int handshakes = relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE);
        AsUser.idle(2000);
        assertEquals(handshakes, relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE));
        PhoneHost.join(PhoneHost.HOME_SSID, PhoneHost.HOME_BSSID);
        assertTrue(AsUser.until(() -> relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE) > handshakes && ControllersManager.getInstance().isControllerActive(id), 10000));

        // away from home the user closes the app (back, then Android destroys the activity)
        wifiLost();
        AsUser.idle(1000);
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            AsUser.idle(300);
        }
        assertTrue(activity.isFinishing());
        AsUser.close();
        // closed: the app hands its network checks to the job scheduler
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(AsUser.until(() -> !ControllersManager.getInstance().isNeedWork() && !jobs.getAllPendingJobs().isEmpty(), 15000));

        // the phone restarted at home: its Wi-Fi is up before the app's process runs, then boot completed
        homeWifiUnheard();
        int beforeBoot = relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE);
        AsUser.idle(2000);
        assertEquals(beforeBoot, relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(AsUser.until(() -> relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE) > beforeBoot, 10000));
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone drops off Wi-Fi (no network at all), and Android tells the apps that listen. */
    private static void wifiLost() {
        Application application = RuntimeEnvironment.getApplication();
        WifiInfo none = ShadowWifiInfo.newInstance();
        shadowOf(none).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi()).setConnectionInfo(none);
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        application.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone on its home Wi-Fi (as PhoneHost.join), with no app listening when Android broadcast it. */
    private static void homeWifiUnheard() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(PhoneHost.HOME_SSID);
        shadowOf(info).setBSSID(PhoneHost.HOME_BSSID);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setInetAddress(InetAddress.getByName(PhoneHost.PHONE_IP));
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }
}
