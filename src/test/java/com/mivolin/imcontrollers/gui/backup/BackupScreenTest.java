/*
 * Two tests, each on a fresh MainActivity built in the @Before method with a fixed Android ID and
 * storage read granted. The until helper polls a condition while running main-looper work for up
 * to five seconds and never fails by itself, so callers assert afterwards. nextStarted builds on
 * it to take the next activity intent that MainActivity started. One test follows both ways into
 * BackupView. The other writes a corrupted backup archive to app storage and hands its path to the
 * load fragment, expecting a failure toast, hidden restore controls and no uncaught exception from
 * other threads.
 */
package com.mivolin.imcontrollers.gui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.model.backup.BackupBuilder;
import com.mivolin.core_1msmartphone.model.backup.BackupHelper;
import com.mivolin.core_1msmartphone.model.config.scenario.ScenarioManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.ZipUtils;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.backup.load_backup.BackupLoadView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The backup screen as a new user reaches it: from the start screen and the drawer, then loading a file. */
@RunWith(RobolectricTestRunner.class)
public class BackupScreenTest {

    /**
     * Set anew before each test; the tests read the intents it started.
     */
    private MainActivity activity;

    @Before
    public void startApp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // Storage read is granted before MainActivity is built, so the backup screens start with
        // it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Android refuses to start an activity the manifest doesn't declare.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The condition is tested before each round, so one already true costs no looper work; on
     * timeout the method just returns and leaves the failing to the caller.
     */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A one-element array lets the lambda hand the intent out. Robolectric removes an intent from
     * its queue once it is returned, so successive calls give successive starts.
     */
    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    @Test
    public void backupScreenOpensFromStartScreenAndDrawer() {
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_start_backup_from_file);
        // Taking this intent here leaves the drawer's intent as the next one read below.
        assertEquals(BackupView.class.getName(), nextStarted().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so one idle settles it.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_backup, 0);
        Intent intent = nextStarted();
        assertEquals(BackupView.class.getName(), intent.getComponent().getClassName());
        // Building BackupView from the captured intent checks that the screen actually sets up,
        // not only that it was asked for.
        BackupView backup = Robolectric.buildActivity(BackupView.class, intent).setup().get();
        assertNotNull(backup.findViewById(R.id.but_backup_load));
    }

    @Test
    public void damagedBackupFileShowsItsMessage() throws Exception {
        // A backup under the default password with a byte flipped, zipped as the app saves it.
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        // The system exists only so the backup has content; it is removed before the file is
        // loaded.
        String key = systems.createNewSystemAndReturnKey("Flat");
        LinkedHashSet<String> keys = new LinkedHashSet<>(Collections.singleton(key));
        byte[] data = BackupBuilder.buildBackup(keys, BackupHelper.getDefaultPassword(),
                ScenarioManager.getInstance().getSortedKeysOfNotFailedScenariosBySystemsKeys(keys), null);
        systems.removeSystem(key);
        // XOR with 0x55 flips four bits of the middle byte; for a 1000-byte backup that is
        // data[500].
        data[data.length / 2] ^= 0x55;
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The raw bytes go into a file with the unzipped extension, which is then zipped into the
        // file the user picks.
        File inner = new File(dir, "flat." + BackupHelper.FILE_EXT_UNZIP);
        try (FileOutputStream out = new FileOutputStream(inner)) {
            out.write(data);
        }
        File file = new File(dir, "flat." + BackupHelper.FILE_EXT_ZIP);
        ZipUtils.zip(new String[]{inner.getPath()}, file.getPath());

        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // Uncaught exceptions from threads without their own handler are collected here rather
        // than lost, and the last assertion fails if one was caught.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_start_backup_from_file);
        BackupView backup = Robolectric.buildActivity(BackupView.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The load fragment is taken as the first fragment BackupView holds.
        BackupLoadView load = (BackupLoadView) backup.getSupportFragmentManager().getFragments().get(0);
        // As the file chooser hands over the file the user picked.
        load.onSelect(file.getPath());
        String message = backup.getString(R.string.backup_file_failed);
        // The toast and the hidden info panel can arrive at different times, so the wait needs
        // both.
        until(() -> message.equals(ShadowToast.getTextOfLatestToast()) && !load.getView().findViewById(R.id.backup_backup_info_container).isShown());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, load.getView().findViewById(R.id.but_backup_restore_systems).getVisibility());
        assertEquals(View.GONE, load.getView().findViewById(R.id.backup_backup_info_container).getVisibility());
        // Any caught exceptions are listed in the failure message.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }
}
