/*
 * Three tests, each of which starts the app with AsUser.startApp and taps drawer items. A screen
 * of its own is caught with waitForStarted, entered with enter, and then left by back and
 * returnFrom, so MainActivity gets its result. The logs test reads the attachment's name and size
 * through the content resolver, opens the same-named file in the cache dir, unzips every entry
 * into one string, and looks for MainActivity's start line in it.
 */
package com.mivolin.imcontrollers.gui.activities;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.WindowManager;

import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.imcontrollers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's own items of the drawer: a setting stored and applied on the way back, the About
 * screen's links, and the logs sent as a zip attached to a mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsAboutLogsTest {

    @Test
    public void keepScreenOnTurnedOffIsStoredAndAppliedOnReturn() {
        MainActivity activity = startApp();
        // Keeping the screen on is the first setting, on at first.
        assertTrue(PreferencesHelper.isKeepAwake());
        tapDrawerItem(activity, R.id.nav_app_settings);
        Intent intent = waitForStarted(activity, PreferencesApp.class);
        PreferencesApp settings = enter(PreferencesApp.class, intent);
        tap(settings.getWindow().getDecorView(), R.id.chb_keep_awake_mode);
        // The tap alone stores the new value, before the screen is left.
        assertFalse(PreferencesHelper.isKeepAwake());
        settings.onBackPressed();
        returnFrom(settings, activity, intent);
        // The keep-screen-on bit of the window flags is cleared once MainActivity is back in
        // front.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aboutLinksOpenTheProjectsPages() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, R.id.nav_about);
        AboutActivity about = enter(AboutActivity.class, waitForStarted(activity, AboutActivity.class));
        View screen = about.getWindow().getDecorView();
        // Parallel arrays: index i pairs each button with the string resource of the link it
        // should open.
        int[] buttons = {R.id.but_about_site, R.id.but_about_shop, R.id.but_about_support, R.id.but_about_knowledge_base};
        int[] pages = {R.string.reference_host, R.string.reference_shop, R.string.reference_support, R.string.reference_knowledge_base};
        for (int i = 0; i < buttons.length; i++) {
            tap(screen, buttons[i]);
            // Taking the next started activity removes it from the queue, so each round checks the
            // link its own tap started.
            Intent link = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(Uri.parse(about.getString(pages[i])), link.getData());
        }
    }

    @Test
    public void logsGoToAMailAsAZip() throws Exception {
        MainActivity activity = startApp();
        tapDrawerItem(activity, R.id.nav_send_logs);
        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = waitForChooser(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.email_support_android_app)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The attachment, as the app's file provider names it to the mail app: a zip of the log.
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(attachment);
        String name;
        long size;
        // The provider answers the query with the display name and size of the attached file.
        try (Cursor about = activity.getContentResolver().query(attachment, null, null, null, null)) {
            assertTrue(about.moveToFirst());
            name = about.getString(about.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
            size = about.getLong(about.getColumnIndexOrThrow(OpenableColumns.SIZE));
        }
        // (Opening it as a stream needs java.io opened to Robolectric on this JDK: the provider's file is read.)
        File zipped = new File(activity.getCacheDir(), name);
        // Equal lengths tie the cache file to the file the provider describes.
        assertEquals(zipped.length(), size);
        String logs = "";
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipped))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                // All entries are joined into one string, so the line can be in any of them.
                logs += read(zip);
            }
        }
        assertTrue(logs.contains("cMainActivity onCreate() start"));
    }

    /**
     * Reads in 8192-byte chunks until read returns -1 at the end of the current entry, then
     * decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
