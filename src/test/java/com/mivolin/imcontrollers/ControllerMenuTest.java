package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.controllers_list.ControllersListFragment;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * With the phone in a zone west of UTC with half hours: the controllers list's Set time gives the
 * relay the phone's local time, which its row shows with the zone's offset; the controller menu of
 * the relay's tab: reboot and remove reach the stand-in and are answered; removing it frees it
 * (unkeyed, back on its access point) and takes it out of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ControllerMenuTest {

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns")); // UTC-03:30, -02:30 in summer
    }

    @After
    public void tearDown() {
        PhoneHost.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void setTimeRebootAndRemoveAreAnsweredAndRemoveFreesTheRelay() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        View screen = activity.getWindow().getDecorView();
        AsUser.tapDrawerItem(activity, R.id.nav_system_settings);
        AsUser.tap(screen, R.id.chb_show_time_at_controllers_list);
        AsUser.tap(screen, R.id.but_system_param_apply);
        AsUser.tab(activity, "Relay 1");
        menu(activity, R.id.action_list);
        RecyclerView list = AsUser.waitForFragment(activity, ControllersListFragment.class).getView().findViewById(R.id.rv_controllers_list_container);
        AsUser.waitFor("the relay's row", () -> list.getChildCount() == 1 && list.getChildAt(0).isShown());
        AsUser.tap(list.getChildAt(0), R.id.iv_controllers_direct_control_controllers_list_item);
        long localNow = System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis());
        assertTrue(Math.abs(relay.getClock() - localNow) > 3600_000L); // from 0 at power-on
        menu(activity, R.id.action_set_time);
        boolean set = AsUser.until(() -> Math.abs(relay.getClock() - localNow) < 60_000L, 20000);
        assertTrue("the relay's clock is " + (relay.getClock() - localNow) / 60_000 + " min off the phone's local time", set);
        SimpleDateFormat local = new SimpleDateFormat("HH:mm:");
        TextView[] time = new TextView[1];
        String offset = TimeZone.getDefault().inDaylightTime(new Date()) ? "(GMT -02:30)" : "(GMT -03:30)";
        // the time comes in every answer, the offset only in the system info the app asks for after Set time
        AsUser.until(() -> (time[0] = list.getChildAt(0).findViewById(R.id.tv_controllers_list_item_time)).isShown()
                && time[0].getText().toString().contains(local.format(new Date())) && time[0].getText().toString().endsWith(offset), 20000);
        String row = time[0].getText().toString();
        assertTrue("the row shows " + row + " at " + local.format(new Date()), row.contains(local.format(new Date())));
        assertEquals(offset, row.substring(row.indexOf('(')));
        AsUser.touch(list.getChildAt(0));
        AsUser.tab(activity, "Relay 1");

        AsUser.controllerMenu(activity, R.string.controller_reboot_but);
        AsUser.confirm();
        assertTrue(AsUser.until(() -> relay.getReboots() == 1, 20000));

        AsUser.controllerMenu(activity, R.string.action_remove);
        AsUser.confirm();
        assertTrue(AsUser.until(() -> !relay.isKeyed() && relay.isOnAccessPoint(), 20000));
        assertTrue(AsUser.until(() -> ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(PhoneHost.RELAY_MAC)) == null, 20000));
        assertNull(AsUser.withText(activity.getWindow().getDecorView(), "Relay 1"));
    }

    /** The toolbar's menu item, once the toolbar shows it. */
    private static void menu(MainActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        AsUser.waitFor("menu item", () -> toolbar.getMenu().findItem(itemId).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        AsUser.idle();
    }
}
