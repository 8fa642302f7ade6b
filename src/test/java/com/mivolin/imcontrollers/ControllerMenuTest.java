package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

/**
 * The controller menu of the relay's tab: set time, reboot and remove reach the stand-in and are
 * answered; removing it frees it (unkeyed, back on its access point) and takes it out of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ControllerMenuTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void setTimeRebootAndRemoveAreAnsweredAndRemoveFreesTheRelay() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        long localNow = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        assertTrue(Math.abs(relay.getClock() - localNow) > 3600_000L); // from 0 at power-on
        AsUser.controllerMenu(activity, R.string.but_set_time);
        assertTrue(AsUser.until(() -> Math.abs(relay.getClock() - localNow) < 60_000L, 20000));

        AsUser.controllerMenu(activity, R.string.controller_reboot_but);
        AsUser.confirm();
        assertTrue(AsUser.until(() -> relay.getReboots() == 1, 20000));

        AsUser.controllerMenu(activity, R.string.action_remove);
        AsUser.confirm();
        assertTrue(AsUser.until(() -> !relay.isKeyed() && relay.isOnAccessPoint(), 20000));
        assertTrue(AsUser.until(() -> ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(PhoneHost.RELAY_MAC)) == null, 20000));
        assertNull(AsUser.withText(activity.getWindow().getDecorView(), "Relay 1"));
    }
}
