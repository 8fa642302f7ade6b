package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone changes networks: back on its home Wi-Fi the running app handshakes the relay again.
 * The app is closed elsewhere, and the phone boots at home: on boot-completed the app, still
 * closed, handshakes the relay of the system whose home network it is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class HandshakeOnNetworkChangeAndBootTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void networkChangeAndBootCompletedHandshakeTheRelay() throws Exception {
        MainActivity activity = AsUser.start();
        ControllerStandIn standIn = PhoneHost.standIn();
        AsUser.newSystemWithHomeNetwork(activity);
        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        PhoneHost.join("Cafe", "02:00:5e:00:63:01");
        AsUser.idle(3000);
        int handshakes = relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE);
        PhoneHost.join(PhoneHost.HOME_SSID, PhoneHost.HOME_BSSID);
        assertTrue("handshake after the network change", AsUser.until(() -> relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE) > handshakes, 20000));

        // closed while on another network
        PhoneHost.join("Cafe", "02:00:5e:00:63:01");
        AsUser.idle(2000);
        AsUser.close();
        assertTrue("app closed", AsUser.until(() -> !ControllersManager.getInstance().isNeedWork(), 20000));
        AsUser.idle(12000);
        // the phone boots at home
        PhoneHost.join(PhoneHost.HOME_SSID, PhoneHost.HOME_BSSID);
        int beforeBoot = relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue("handshake after boot-completed", AsUser.until(() -> relay.getRequestCount(UDPPacket.COMMAND_CODE_HANDSHAKE) > beforeBoot, 20000));
    }
}
