package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
 * network the app then finds both at their own addresses.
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

        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        AsUser.addController(activity, standIn, PhoneHost.DIMMER_MAC);

        assertNotNull(AsUser.withText(activity.getWindow().getDecorView(), "Relay 1"));
        assertNotNull(AsUser.withText(activity.getWindow().getDecorView(), "RgbDimmer 1"));
        Set<String> rows = new HashSet<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("controllers.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT mac FROM direct_control_controllers", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        assertEquals(Set.of("0c:53:71:55:25:3b", "0c:53:71:55:2a:10"), rows);
        Controller relay = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:25:3b");
        Controller dimmer = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:2a:10");
        assertEquals(standIn.get(PhoneHost.RELAY_MAC).getKey(), standIn.get(PhoneHost.DIMMER_MAC).getKey());
        assertTrue(AsUser.until(() -> "192.0.2.10".equals(ControllersManager.getInstance().getControllerIpInHomeNetwork(relay.getIdentifier()))
                && "192.0.2.11".equals(ControllersManager.getInstance().getControllerIpInHomeNetwork(dimmer.getIdentifier())), 30000));
    }
}
