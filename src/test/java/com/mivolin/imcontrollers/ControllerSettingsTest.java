package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The relay's settings and timers from its controller menu: a 2.5 s switch-on delay applied and a
 * timer saved are held by the stand-in afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ControllerSettingsTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void appliedParameterAndSavedTimerReachTheRelay() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        AsUser.controllerMenu(activity, R.string.action_settings);
        ((EditText) activity.findViewById(R.id.params_relay122_ch1_delay_on)).setText("2.5");
        activity.findViewById(R.id.but_controller_param_apply).performClick();
        assertTrue(AsUser.until(() -> Integer.valueOf(25).equals(relay.getParams().get(2)), 20000));

        AsUser.tab(activity, "Relay 1");
        AsUser.controllerMenu(activity, R.string.action_timers);
        Dialog timers = ShadowDialog.getLatestDialog();
        timers.findViewById(R.id.controller_timers_but_add).performClick();
        AsUser.idle(1000);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.dialog_controller_timer_but_save).performClick();
        assertTrue(AsUser.until(() -> relay.getTimers().size() == 1, 20000));
        byte[] saved = relay.getTimers().values().iterator().next();
        // flags, data (8), then its first entity: channel 0 set to 1 (on)
        assertEquals(0, saved[10]);
        assertEquals(1, saved[11]);
    }
}
