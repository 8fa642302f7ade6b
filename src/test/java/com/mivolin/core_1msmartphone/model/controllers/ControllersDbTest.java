/*
 * Systems, controllers and channel groups are stored through the managers and
 * ControllersDbManager, then reloaded from the database and checked. addController builds a
 * controller with a home network, adds its MAC to the system and polls until its row is written.
 * The tests then check three things: a reload gives new objects with the stored fields, a removed
 * system does not come back, and saving a group again drops a channel taken out of it.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A system and its controller, stored through the managers, come back after both managers reload
 * from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersDbTest {

    @Before
    public void setUp() {
        // A device always has an ANDROID_ID (the app hashes it into its own id); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
    }

    private static Controller addController(String systemKey, String mac) {
        // Built as ControllersManager.createNewEmptyControllerForActiveSystem builds a new controller.
        NetworkDevice device = new NetworkDevice();
        device.setMAC(mac);
        // SSID and alias are set so that the reloaded alias can be compared.
        device.setSsid("DEVICE1M");
        device.setAlias("Hall");
        // The system allocates the identifier, and its idInDb is the id the wait below looks for.
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForControllerOfSystem(systemKey);
        Controller controller = new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
        // As createControllerByHandshake does before it stores the controller.
        ControllersHelper.setHomeNetworkForController(controller, "HomeWiFi", "wifi-secret");
        ControllersManager.getInstance().addOrUpdateController(controller);
        // The MAC is added to the system separately; the reloaded system's MAC list is checked
        // against it.
        ControllersSystemsManager.getInstance().addControllerMacToSystemBySystemKey(systemKey, controller.getMAC());
        // The manager writes the controller on a thread of its own: wait, bounded, for the row.
        long end = System.currentTimeMillis() + 5000;
        while (!ControllersDbManager.getInstance().getControllersIds().contains(identifier.idInDb) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Returned even when the five seconds run out, so a timeout shows up as a failed assertion
        // in the test.
        return controller;
    }

    @Test
    public void systemAndControllerComeBackAfterReloadFromDb() {
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Country house");
        // The name is read back from the manager rather than assumed to equal the text passed in.
        String name = systems.getSystemName(key);
        Controller stored = addController(key, "AA:BB:CC:01:02:03");

        systems.updateSystemsFromDb();
        ControllersManager.getInstance().updateControllersFromDb();

        ControllersSystem_v2 system = systems.getSystemByKey(key);
        assertNotNull(system);
        assertEquals(name, system.getName());
        assertTrue(system.getControllersMac().contains(stored.getMAC()));
        Controller loaded = ControllersManager.getInstance().getControllerByIdentifier(stored.getIdentifier());
        assertNotNull(loaded);
        // A different object shows that the controller was rebuilt on reload and is not the
        // instance the test stored.
        assertNotSame(stored, loaded);
        assertEquals(stored.getMAC(), loaded.getMAC());
        assertEquals("Hall", loaded.getAlias());
        // Only the home network SSID is checked; the password passed in is not compared.
        assertEquals("HomeWiFi", loaded.getHomeNetworkData().mSsid);
        assertEquals(key, loaded.getSystemKey());
        // The fresh system holds exactly the one controller added.
        assertEquals(1, ControllersManager.getInstance().getControllersOfSystem(key).size());
    }

    @Test
    public void removedSystemStaysGoneAfterReload() {
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Garage");
        // Removed straight after creation, with no controllers attached.
        systems.removeSystem(key);

        systems.updateSystemsFromDb();
        assertNull(systems.getSystemByKey(key));
    }

    @Test
    public void channelTakenOutOfAGroupStaysOutAfterReload() {
        String key = ControllersSystemsManager.getInstance().createNewSystemAndReturnKey("Gate");
        // Only an identifier is allocated; no controller is stored for it, and the group refers to
        // its channels 100 and 101.
        ControllerIdentifier bridge = ControllersSystemsManager.getInstance().createControllerIdentifierForControllerOfSystem(key);
        ChannelsGroup group = new ChannelsGroup("group-of-two", ChannelsGroupType.Standard);
        group.systemKey = key;
        group.channels.add(new ChannelData(bridge, 100));
        group.channels.add(new ChannelData(bridge, 101));
        ControllersDbManager.getInstance().saveChannelsGroups(Collections.singleton(group));
        // the second channel taken out, the group saved again
        group.channels.remove(1);
        // The second save must drop the row of the channel no longer in the group; if saving only
        // added, two channels would load back.
        ControllersDbManager.getInstance().saveChannelsGroups(Collections.singleton(group));

        ChannelsGroup loaded = null;
        // Groups are matched by key; if several matched, the last one would win.
        for (ChannelsGroup stored : ControllersDbManager.getInstance().getChannelsGroups()) {
            if (stored.key.equals(group.key)) {
                loaded = stored;
            }
        }
        assertNotNull(loaded);
        assertEquals(1, loaded.channels.size());
        assertEquals(100, loaded.channels.get(0).channelNumber);
    }
}
