package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import com.mivolin.core_1msmartphone.model.server.RelayServerStandIn;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Direct control through the relay server: a relay added at home, the phone then on another Wi-Fi;
 * its output switched on and off goes to the server stand-in (server_host, UDP 7760), which hands it
 * to the stand-in controller, and the screen shows the state the controller's answers report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class RelayServerControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void relayOutputSwitchedThroughTheServerShowsItsNewState() throws Exception {
        MainActivity activity = AsUser.start();
        ControllerStandIn standIn = PhoneHost.standIn();
        RelayServerStandIn.start(standIn);
        AsUser.newSystemWithHomeNetwork(activity);
        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        View out1Off = activity.findViewById(R.id.direct_control_relay122_ch_out1_off);
        // at home: the relay on the home network, the phone back on its home Wi-Fi, the relay's buttons on
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assertTrue(AsUser.until(() -> relay.isJoinedToHome() && wifi.getConnectionInfo().getSSID().contains(PhoneHost.HOME_SSID)
                && out1On.isEnabled(), 30000));

        // away from home: the phone joins another Wi-Fi
        PhoneHost.join("Cafe", "02:00:5e:00:03:01");
        AsUser.idle(5000);
        AsUser.tap(activity.getWindow().getDecorView(), R.id.direct_control_relay122_ch_out1_on);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && out1On.isActivated() && !out1Off.isActivated(), 20000));
        AsUser.tap(activity.getWindow().getDecorView(), R.id.direct_control_relay122_ch_out1_off);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0 && out1Off.isActivated() && !out1On.isActivated(), 20000));
    }
}
