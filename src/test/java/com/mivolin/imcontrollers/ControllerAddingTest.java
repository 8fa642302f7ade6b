package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

/**
 * Drawer › add controller › scan › the controller, for the stand-in's relay and dimmer on their
 * access points: each is keyed in plain mode, saved in controllers.db and gets a tab; on the home
 * network the app then finds both at their own addresses. With the phone's Wi-Fi off, search opens
 * the Wi-Fi panel, where the user turns it on; with Wi-Fi on, no panel opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ControllerAddingTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void addControllerAddsBothAndFindsThemOnHomeNetwork() throws Exception {
        MainActivity activity = AsUser.start();
        ControllerStandIn standIn = PhoneHost.standIn();
        AsUser.newSystemWithHomeNetwork(activity);
        Application application = RuntimeEnvironment.getApplication();
        ((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Clearing the active network on the connectivity shadow and broadcasting the change lets
        // the app see that the phone has no connection before the scan is tapped.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AsUser.tapDrawerItem(activity, R.id.nav_add_controller);
        // Empties the started-activity queue so that the wait below sees only what the scan tap
        // starts, not activities from app start or the drawer.
        shadowOf(application).clearNextStartedActivities();
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_scan_controllers);
        // getNextStartedActivity removes each intent it returns, so this poll consumes activities
        // until the Wi-Fi panel appears.
        AsUser.waitFor("the Wi-Fi panel", () -> {
            Intent started = shadowOf(application).getNextStartedActivity();
            return started != null && Settings.Panel.ACTION_WIFI.equals(started.getAction());
        });
        ((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Joining the home network after Wi-Fi is back on lets the scan, now run with Wi-Fi on,
        // find the controllers.
        PhoneHost.join(PhoneHost.HOME_SSID, PhoneHost.HOME_BSSID);

        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        AsUser.addController(activity, standIn, PhoneHost.DIMMER_MAC);
        // Drains every activity started since the panel was consumed and fails if any of them is
        // the Wi-Fi panel, since with Wi-Fi on none should open.
        for (Intent started = shadowOf(application).getNextStartedActivity(); started != null; started = shadowOf(application).getNextStartedActivity()) {
            assertNotEquals("the Wi-Fi panel, with Wi-Fi on", Settings.Panel.ACTION_WIFI, started.getAction());
        }

        assertNotNull(AsUser.withText(activity.getWindow().getDecorView(), "Relay 1"));
        assertNotNull(AsUser.withText(activity.getWindow().getDecorView(), "RgbDimmer 1"));
        Set<String> rows = new HashSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("controllers.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT mac FROM direct_control_controllers", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        // The app stores MACs in lower-case, colon-separated form, so the rows are compared in
        // that form.
        assertEquals(Set.of("0c:53:71:55:25:3b", "0c:53:71:55:2a:10"), rows);
        Controller relay = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:25:3b");
        Controller dimmer = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:2a:10");
        // Both controllers must end up holding the same key for this to pass.
        assertEquals(standIn.get(PhoneHost.RELAY_MAC).getKey(), standIn.get(PhoneHost.DIMMER_MAC).getKey());
        // Polls with a limit of 30000 until each controller's home-network address matches its own
        // expected value; a swapped or missing address keeps the check false.
        assertTrue(AsUser.until(() -> "192.0.2.10".equals(ControllersManager.getInstance().getControllerIpInHomeNetwork(relay.getIdentifier()))
                && "192.0.2.11".equals(ControllersManager.getInstance().getControllerIpInHomeNetwork(dimmer.getIdentifier())), 30000));
    }
}
