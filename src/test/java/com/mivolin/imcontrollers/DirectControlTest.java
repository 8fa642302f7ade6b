package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Direct control from the relay's tab: its first output switched on and off and its second output
 * switched on reach the stand-in, and the screen shows the state the relay reports back (the 0xE6
 * it pushes after each 0xE3; the screen does not change on the button alone). The connection bar's
 * and the selected tab's text reads on the colours the app paints them with, and the bar's line of
 * the relay's Wi-Fi level is as high as its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class DirectControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void relayOutputsShowTheStateTheRelayReports() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);
        // text reads on the colours the app paints the connection bar and the selected tab with
        TextView connection = activity.findViewById(R.id.tv_cur_wifi);
        assertTrue("connection bar text", ColorUtils.calculateContrast(connection.getCurrentTextColor(), ((ColorDrawable) activity.findViewById(R.id.ll_connection_info).getBackground()).getColor()) >= 3);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        View tab = tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView();
        assertTrue("selected tab text", ColorUtils.calculateContrast(((TextView) tab.findViewById(R.id.tv_tab)).getCurrentTextColor(), ((ColorDrawable) tab.getBackground()).getColor()) >= 3);

        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        View out1Off = activity.findViewById(R.id.direct_control_relay122_ch_out1_off);
        out1On.performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && out1On.isActivated() && !out1Off.isActivated(), 20000));
        out1Off.performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0 && out1Off.isActivated() && !out1On.isActivated(), 20000));
        View out2On = activity.findViewById(R.id.direct_control_relay122_ch_out2_on);
        out2On.performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(1) == 1 && out2On.isActivated(), 20000));
        assertTrue(relay.getChannels().get(0) == 0 && out1Off.isActivated());
        TextView relayLevel = activity.findViewById(R.id.tv_cur_wifi_device);
        assertTrue(AsUser.until(relayLevel::isShown, 30000));
        assertEquals("relay's Wi-Fi level line height", relayLevel.getLayout().getHeight() + relayLevel.getCompoundPaddingTop() + relayLevel.getCompoundPaddingBottom(), relayLevel.getHeight());
    }
}
