/*
 * One test walks MainActivity through a sequence where each step rests on the one before: two
 * stored systems before the spinner choice, the first system active before its settings are
 * edited, and its home network stored before it is removed. The app changes the database and the
 * active system outside the test's own flow. So every step is followed by a bounded waitFor on
 * ControllersDbManager or the ControllersSystemsManager singleton, not by an immediate assertion.
 * The two system keys are captured once and compared against in every later check.
 */
package com.mivolin.imcontrollers.gui.activities;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.fragments.StartFragment;
import com.mivolin.imcontrollers.gui.fragments.SystemParametersFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Systems as a new user handles them from MainActivity: one made from the start screen, one from
 * the drawer header, one chosen in the drawer's spinner, its home network set in the system
 * settings, the active one removed, then all data cleared. Each step is checked in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemsTest {

    @Test
    public void createTwoChooseOneSetHomeNetworkRemoveOneClearData() {
        MainActivity activity = startApp();
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();

        tap(waitForFragment(activity, StartFragment.class).getView(), R.id.but_start_new_system);
        waitFor("a system in the database", () -> storedSystems().size() == 1);
        openDrawer(activity);
        tap(drawerHeader(activity), R.id.iv_add_system);
        tapButton(waitForAlert(activity.getString(R.string.adding_system_dialog_text)), DialogInterface.BUTTON_POSITIVE);
        waitFor("two systems in the database", () -> storedSystems().size() == 2);
        // Keys are read by their place in the stored list once both exist. Later checks compare
        // against these two values because the list shrinks after the removal.
        String first = storedSystems().get(0).getKey();
        String second = storedSystems().get(1).getKey();
        // The new one is entered; the drawer's spinner lists both.
        waitFor("second system active", () -> second.equals(systems.getActiveSystemKey()));
        Spinner spinner = drawerHeader(activity).findViewById(R.id.sp_systems);
        waitFor("both in the spinner", () -> spinner.getCount() == 2);

        openDrawer(activity);
        // Spinner position 0 must be the system stored first, which the wait below requires.
        spinner.setSelection(0);
        waitFor("first system active", () -> first.equals(systems.getActiveSystemKey()));

        tapDrawerItem(activity, R.id.nav_system_settings);
        SystemParametersFragment settings = waitForFragment(activity, SystemParametersFragment.class);
        Spinner ssids = settings.getView().findViewById(R.id.system_params_home_network_ssid);
        // Entry 1 is "enter the network's name".
        ssids.setSelection(1);
        // Lets the selection's pending work run so the SSID input dialog is attached before it is
        // looked up by its tag.
        idle();
        DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment_InputSSID");
        type(input.getView(), R.id.et_home_network_ssid, "HomeWiFi");
        tap(input.getView(), R.id.but_positive_input_home_network_ssid);
        assertEquals("HomeWiFi", ssids.getSelectedItem());
        // A Wi-Fi scan that lands now keeps the typed network chosen.
        settings.onAllWiFiNetworksScanned(new java.util.ArrayList<>());
        idle();
        assertEquals("HomeWiFi", ssids.getSelectedItem());
        type(settings.getView(), R.id.system_parameter_home_network_password, "secret123");
        EditText password = settings.getView().findViewById(R.id.system_parameter_home_network_password);
        assertTrue("the password is masked", password.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(settings.getView(), R.id.but_system_param_apply);
        waitFor("settings closed", () -> !(shownFragment(activity) instanceof SystemParametersFragment));
        // the app stores the home network on its own thread, after the screen has closed
        waitFor("the home network stored", () -> !storedSystems().get(0).getHomeNetworkSsid().equals(""));
        ControllersSystem_v2 stored = storedSystems().get(0);
        assertEquals(first, stored.getKey());
        assertEquals("HomeWiFi", stored.getHomeNetworkSsid());
        assertEquals("secret123", stored.getHomeNetworkPassword());
        assertEquals("", storedSystems().get(1).getHomeNetworkSsid());

        tapDrawerItem(activity, R.id.nav_system_remove);
        // Removal is confirmed in a separate activity: its intent is captured, the activity is
        // built from that intent, its confirm button is tapped and its result is handed back to
        // MainActivity.
        Intent confirm = waitForStarted(activity, ConfirmDeleteSystemDialog.class);
        ConfirmDeleteSystemDialog dialog = enter(ConfirmDeleteSystemDialog.class, confirm);
        tap(dialog.getWindow().getDecorView(), R.id.but_positive_confirm_delete_system);
        returnFrom(dialog, activity, confirm);
        waitFor("first system removed", () -> storedSystems().size() == 1);
        // Only the second system remains, and it must become the active one without the user
        // choosing it.
        assertEquals(second, storedSystems().get(0).getKey());
        waitFor("the other one active", () -> second.equals(systems.getActiveSystemKey()));

        tapDrawerItem(activity, R.id.nav_clear_data);
        tapButton(waitForAlert(activity.getString(R.string.clear_data_dialog_text)), DialogInterface.BUTTON_POSITIVE);
        waitFor("no systems left", () -> storedSystems().isEmpty());
        // With no systems left the start screen comes back; the manager's list is checked as well
        // as the database.
        waitForFragment(activity, StartFragment.class);
        assertTrue(systems.getAllSystems().isEmpty());
    }

    /**
     * A new list on each call, so every poll reads the database afresh and callers can index the
     * copy freely.
     */
    private static List<ControllersSystem_v2> storedSystems() {
        return new ArrayList<>(ControllersDbManager.getInstance().getSystems());
    }
}
