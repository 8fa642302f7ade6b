package com.mivolin.imcontrollers.gui.activities;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.backup.BackupView;
import com.mivolin.imcontrollers.gui.fragments.ControllersAddingFragment;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;
import com.mivolin.imcontrollers.gui.notifications.NotificationsActivityView;
import com.mivolin.imcontrollers.gui.scenarios.ScenarioActivityView;
import com.mivolin.imcontrollers.gui.smartphones.SmartphonesSettingsActivityView;
import com.mivolin.imcontrollers.gui.tariff.TariffZonesActivity;
import com.mivolin.imcontrollers.gui.visual_groups.VisualGroupsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every item of the drawer of a system, tapped in turn, opens its screen (a fragment of MainActivity
 * or a screen of its own, which is then gone into and left) or its dialog. The backup screen needs
 * its manifest entry.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void everyDrawerItemOpensItsScreenOrDialog() {
        // The microphone allowed to the app, as voice settings need it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = startApp();
        systemWithControllers(activity, "Kitchen");

        Map<Integer, Class<?>> opens = new LinkedHashMap<>();
        opens.put(R.id.nav_system_settings, SystemParametersFragment.class);
        opens.put(R.id.nav_add_controller, ControllersAddingFragment.class);
        opens.put(R.id.nav_visual_groups, VisualGroupsListFragment.class);
        opens.put(R.id.nav_scenarios, ScenarioActivityView.class);
        opens.put(R.id.nav_notifications, NotificationsActivityView.class);
        opens.put(R.id.nav_smartphones_settings, SmartphonesSettingsActivityView.class);
        opens.put(R.id.nav_voice_tags, VoiceCommandsSettingsActivity.class);
        opens.put(R.id.nav_tariffs, TariffZonesActivity.class);
        opens.put(R.id.nav_export, ExportActivity.class);
        opens.put(R.id.nav_import, ImportActivity.class);
        opens.put(R.id.nav_system_remove, ConfirmDeleteSystemDialog.class);
        opens.put(R.id.nav_app_settings, PreferencesApp.class);
        opens.put(R.id.nav_backup, BackupView.class);
        opens.put(R.id.nav_clear_data, AlertDialog.class);
        opens.put(R.id.nav_send_logs, Intent.class);
        opens.put(R.id.nav_about, AboutActivity.class);
        // The drawer holds these and no other items (the app group's title is a header, not an item).
        NavigationView nav = activity.findViewById(R.id.nav_view);
        List<Integer> items = new ArrayList<>();
        collectItems(nav.getMenu(), items);
        items.remove(Integer.valueOf(R.id.nav_group_app_title));
        assertEquals(new ArrayList<>(opens.keySet()), items);

        for (Map.Entry<Integer, Class<?>> item : opens.entrySet()) {
            tapDrawerItem(activity, item.getKey());
            Class<?> screen = item.getValue();
            if (screen == AlertDialog.class) {
                // Clear data asks first; here the user says no.
                tapButton(waitForAlert(activity.getString(R.string.clear_data_dialog_text)), DialogInterface.BUTTON_NEGATIVE);
            } else if (screen == Intent.class) {
                // Send logs hands the zipped log to a mail app the user chooses; here the user backs out.
                waitForChooser(activity);
                leaveChooser();
            } else if (Activity.class.isAssignableFrom(screen)) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) screen;
                Intent intent = waitForStarted(activity, type);
                Activity opened = enter(type, intent);
                assertFalse(type.getSimpleName() + " closed at once", opened.isFinishing());
                // Left by back; MainActivity gets its result as from Android.
                opened.onBackPressed();
                returnFrom(opened, activity, intent);
            } else {
                waitFor(screen.getSimpleName(), () -> screen.isInstance(shownFragment(activity)) && shownFragment(activity).getView() != null);
            }
        }
    }

    private static void collectItems(Menu menu, List<Integer> items) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(item.getItemId());
            if (item.hasSubMenu()) {
                collectItems(item.getSubMenu(), items);
            }
        }
    }
}
