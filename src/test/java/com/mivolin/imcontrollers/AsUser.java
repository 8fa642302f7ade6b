package com.mivolin.imcontrollers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.standin.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A user's steps through the app's screens, from the start (PhoneHost) on. */
public class AsUser {

    private static ActivityController<MainActivity> launched;

    /** The start: the stand-in and the phone as PhoneHost sets them, then the launcher MainActivity. */
    public static MainActivity start() throws Exception {
        // A device always has an ANDROID_ID (the app hashes it into its own id); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        PhoneHost.start();
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        if (Boolean.getBoolean("appLog")) { // -DappLog=true: the app's log on stdout
            MivoLinLogWriter.getInstance().setNeedDebugLogs(true);
            ShadowLog.stream = System.out;
        }
        idle(300);
        return activity;
    }

    /** The user leaves the app: its MainActivity is paused, stopped and destroyed. */
    public static void close() {
        launched.pause().stop().destroy();
    }

    /** Lets the main looper run (the app's threads post to it) for this long. */
    public static void idle(long ms) throws InterruptedException {
        until(() -> false, ms);
    }

    /** Lets the main looper run until the condition holds or the time is up. */
    public static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void drawer(MainActivity activity, int itemId) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        idle(800);
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Start screen › new system, then drawer › system settings: the home Wi-Fi and its password, apply. */
    public static void newSystemWithHomeNetwork(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.but_start_new_system).performClick();
        idle(1000);
        drawer(activity, R.id.nav_system_settings);
        Spinner ssids = activity.findViewById(R.id.system_params_home_network_ssid);
        assertTrue(until(() -> position(ssids, PhoneHost.HOME_SSID) >= 0, 10000));
        ssids.setSelection(position(ssids, PhoneHost.HOME_SSID));
        idle(200);
        ((EditText) activity.findViewById(R.id.system_parameter_home_network_password)).setText(PhoneHost.HOME_PASSWORD);
        activity.findViewById(R.id.but_system_param_apply).performClick();
        idle(2000);
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Drawer › add controller › scan › the controller with this MAC: until its tabs show. */
    public static void addController(MainActivity activity, ControllerStandIn standIn, String mac) throws InterruptedException {
        drawer(activity, R.id.nav_add_controller);
        ViewGroup list = activity.findViewById(R.id.controllers_direct_control_list_checking_container);
        View single = activity.findViewById(R.id.controllers_direct_control_controllers_list_checking_but_action);
        // several found: the list, tap the one; one found: the add button names it. The app takes
        // no second scan within a second of the last: the user taps scan again
        boolean found = false;
        for (int attempt = 0; attempt < 3 && !found; attempt++) {
            idle(1500);
            activity.findViewById(R.id.but_scan_controllers).performClick();
            found = until(() -> item(list, mac) != null || single.isShown()
                    && withText(single, ControllersHelper.formatMac(mac)) != null, 8000);
        }
        assertTrue("scan shows " + mac, found);
        if (item(list, mac) != null) {
            item(list, mac).findViewById(R.id.ll_controllers_direct_control_controllers_list_mainLayout).performClick();
        } else {
            single.performClick();
        }
        assertTrue("added " + mac, until(() -> standIn.get(mac).isKeyed() && screen(activity) instanceof IndividualControlTabsFragment, 40000));
        // then it leaves its access point for the home network, where the app finds it
        Controller added = ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(mac));
        assertTrue("found on the home network " + mac, until(() -> !ControllersManager.getInstance().getControllerIpInHomeNetwork(added.getIdentifier()).isEmpty(), 30000));
        idle(1000);
    }

    /** The controller tab with this title, once the app has settled on it. */
    public static void tab(MainActivity activity, String title) throws InterruptedException {
        assertTrue("tab " + title, until(() -> {
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                View custom = tabs.getTabAt(i).getCustomView();
                if (custom != null && title.equals(((TextView) custom.findViewById(R.id.tv_tab)).getText().toString())) {
                    if (tabs.getSelectedTabPosition() == i) {
                        return true;
                    }
                    tabs.getTabAt(i).select();
                }
            }
            return false;
        }, 10000));
        // the screen is live once the app has the controller's handshake and channels
        assertTrue("connected " + title, until(() -> {
            ControllersManager controllers = ControllersManager.getInstance();
            ControllerIdentifier active = controllers.getIdentifierOfActiveController();
            return controllers.isControllerGotHandshake(active) && controllers.isControllerActiveAndGotChannels(active);
        }, 20000));
        idle(500);
    }

    /** The selected tab's menu icon, then the menu item with this title. */
    public static void controllerMenu(MainActivity activity, int titleId) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.iv_tab_settings).performClick();
        String title = activity.getString(titleId);
        assertTrue("menu item " + title, until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null, 5000));
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle(1000);
    }

    /** The positive button of the dialog on screen. */
    public static void confirm() throws InterruptedException {
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    private static View item(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first visible view at or under this one showing exactly this text. */
    public static TextView withText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void printScreen(MainActivity activity) {
        Fragment screen = screen(activity);
        assertNotNull(screen);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
        printTexts(screen.getView(), "  ");
    }

    public static void printTexts(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /** The start, a new system on the home Wi-Fi, the stand-in's relay added and its tab live. */
    public static MainActivity startWithRelay() throws Exception {
        MainActivity activity = start();
        newSystemWithHomeNetwork(activity);
        addController(activity, PhoneHost.standIn(), PhoneHost.RELAY_MAC);
        tab(activity, "Relay 1");
        return activity;
    }
}
