/*
 * Builds a system named "Flat" with one controller through the singleton managers, then waits a
 * bounded time for the controller to reach the database. The main test saves the system to a
 * password backup, removes it, and then parses and imports the backup. It then checks that the
 * name, the controller's MAC and alias, a list preference, a week day's time zones and a
 * still-empty control group came back. Two smaller tests check that a wrong password and a damaged
 * file raise different exceptions, and that BackupParser can tell a backup saved with the default
 * password.
 */
package com.mivolin.core_1msmartphone.model.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ImportHelper;
import com.mivolin.core_1msmartphone.model.migration.import_migration.ImportMigrateUtils;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDay;
import com.mivolin.core_1msmartphone.model.scheduler.day.SchedulerDayManager;
import com.mivolin.core_1msmartphone.model.tariff.TariffManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A system with a controller saved to a password backup and loaded back, as the backup save and
 * load presenters chain BackupBuilder, BackupParser, BackupHelper and ImportHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Links the controller, the system's MAC list and the checks after restore.
     */
    private static final String MAC = "AA:BB:CC:0A:0B:0C";

    private String systemKey;
    private LinkedHashSet<String> keys;

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // Each setUp creates a new system, so every test works on a key of its own.
        systemKey = ControllersSystemsManager.getInstance().createNewSystemAndReturnKey("Flat");
        NetworkDevice device = new NetworkDevice();
        device.setMAC(MAC);
        device.setAlias("Kitchen");
        ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForControllerOfSystem(systemKey);
        Controller controller = new Controller(device, identifier, "-", "-", new HomeNetworkData("HomeWiFi", "wifi-secret"), PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
        ControllersManager.getInstance().addOrUpdateController(controller);
        ControllersSystemsManager.getInstance().addControllerMacToSystemBySystemKey(systemKey, MAC);
        // The same key set chooses what is saved and, on load, which parsed systems are kept.
        keys = new LinkedHashSet<>(Collections.singleton(systemKey));
        // The manager writes the controller on a thread of its own: wait, bounded, for the row.
        long end = System.currentTimeMillis() + 5000;
        // On timeout the loop just ends without failing and the test goes on; Thread.yield lets
        // other threads run meanwhile.
        while (!ControllersDbManager.getInstance().getControllersIds().contains(identifier.idInDb) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
    }

    /**
     * Saves the systems in keys with the given password, together with the scenario keys
     * ScenarioManager returns for them.
     */
    private byte[] save(String password) throws Exception {
        // As BackupSavePresenter.createAndSaveBackupData builds the data.
        return BackupBuilder.buildBackup(keys, password,
                ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(keys), null);
    }

    @Test
    public void systemWithControllerSavedWithPasswordIsRestored() throws Exception {
        // These values are read before saving, to compare with what the restore brings back.
        String name = ControllersSystemsManager.getInstance().getSystemName(systemKey);
        boolean showTime = PreferencesHelper.needShowTimeAtControllersList(systemKey, false);
        // As the tariff scheduler screen (SchedulerView) adds a time zone to the first week day.
        SchedulerDay firstDay = SchedulerDayManager.getInstance().getWeekDaysOfSystem(systemKey).get(0);
        // The zone numbers are captured after adding one zone and before saving, so the restore
        // must bring back the added zone too.
        List<Integer> zones = SchedulerDayManager.getInstance().addNewTimeZone(firstDay,
                TariffManager.getInstance().getDefaultTariff(systemKey)).getTimeZoneNumbers_IntList();
        // a control group the user has not filled yet
        ControlGroupManager.getInstance().updateOrAddControlGroup(new ControlGroup_v2("group-not-filled", ControlGroupType.RelayTrigger, systemKey));
        // Saved after the zone and the group were added, so both are inside the backup.
        byte[] backup = save("s3cret-pass");
        // Removing the system first, and asserting it is gone, makes the checks below see restored
        // data and not the original.
        ControllersSystemsManager.getInstance().removeSystem(systemKey);
        assertNull(ControllersSystemsManager.getInstance().getSystemByKey(systemKey));

        // As BackupLoadPresenter.onEncryptKeyInputted and restoreSystems load it.
        assertFalse(BackupParser.isDefaultPassword(backup));
        BackupParsedData parsed = BackupParser.parseBackupWithoutConfigs(backup, "s3cret-pass");
        ImportHelper.importDataWithoutConfigs(BackupHelper.mapBackupDataToImportedData(
                BackupHelper.leftDataOfNeedfulSystemsOnly(parsed, ImportMigrateUtils.addTempKeysOfSystem(parsed, keys))), null);

        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(systemKey);
        assertNotNull(system);
        assertEquals(name, system.getName());
        assertTrue(system.getControllersMac().contains(MAC));
        // iterator().next() throws if no controller came back, failing the test here.
        Controller restored = ControllersManager.getInstance().getControllersOfSystem(systemKey).iterator().next();
        assertEquals(MAC, restored.getMAC());
        assertEquals("Kitchen", restored.getAlias());
        assertEquals("show time on the list, as saved", showTime, PreferencesHelper.needShowTimeAtControllersList(systemKey, false));
        assertEquals("time zones of the first week day, as saved", zones,
                SchedulerDayManager.getInstance().getWeekDaysOfSystem(systemKey).get(0).getTimeZoneNumbers_IntList());
        boolean groupRestored = false;
        for (ControlGroup_v2 group : ControllersDbManager.getInstance().getAllControlGroupsOfSystem(systemKey)) {
            // Any group of the system with this key sets the flag, and |= keeps it set once found.
            groupRestored |= group.getKey().equals("group-not-filled");
        }
        assertTrue("the control group not filled yet, restored", groupRestored);
    }

    @Test
    public void wrongPasswordAndDamagedFileAreRefused() throws Exception {
        byte[] backup = save("s3cret-pass");
        // The intact backup is tried with a wrong password first, before its bytes are altered.
        assertThrows(BackupEncryptDecryptException.class, () -> BackupParser.parseBackupWithoutConfigs(backup, "wrong-pass"));
        // XOR with 0x55 flips four bits, so the middle byte always changes, e.g. index 500 of a
        // 1000-byte backup.
        backup[backup.length / 2] ^= 0x55;
        // The lambda holds the same array, so it parses the altered bytes; with the right password
        // the damage raises a different exception than a wrong password.
        assertThrows(BackupFileException.class, () -> BackupParser.parseBackupWithoutConfigs(backup, "s3cret-pass"));
    }

    @Test
    public void defaultPasswordIsRecognised() throws Exception {
        // A backup saved with BackupHelper's default password must be recognised from its bytes
        // alone.
        assertTrue(BackupParser.isDefaultPassword(save(BackupHelper.getDefaultPassword())));
    }
}
