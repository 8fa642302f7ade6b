package com.mivolin.imcontrollers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.IndividualControlTabsFragment;
import com.mivolin.imcontrollers.gui.fragments.StartFragment;
import com.mivolin.standin.ControllerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A user's steps through the app's screens, from the start (PhoneHost) on: start the app, tap drawer
 * items, answer dialogs, go into the screens MainActivity starts and come back with their result.
 * The app does much of its work on its own threads and posts it back, so each step waits (bounded)
 * for what the user would see next; the main looper's clock follows the real time waited, so the
 * app's delayed posts run when they would on a phone.
 */
public class AsUser {

    private static ActivityController<MainActivity> launched;
    /** The screen gone into over MainActivity (enter), until returnFrom leaves it. */
    private static ActivityController<? extends Activity> entered;
    /** Whether that screen covers MainActivity (MainActivity stopped under it), or only pauses it. */
    private static boolean enteredCovers;
    /** The real time (System.currentTimeMillis) up to which the main looper's clock has been moved on; 0: not yet. */
    private static long looperStepped;

    /** The start: the stand-in and the phone as PhoneHost sets them, then the launcher MainActivity. */
    public static MainActivity start() throws Exception {
        androidId();
        PhoneHost.start();
        MainActivity activity = startApp();
        idle(300);
        return activity;
    }

    /** App.onCreate has run (Robolectric); MainActivity is started as the launcher starts it. */
    public static MainActivity startApp() {
        looperStepped = 0; // a new test: its clock starts here, not at the last test's last step
        // A spinner tells its listener of a new selection once laid out, as on a device (by default
        // Robolectric calls the listener on every setSelection, which the scenarios screen's
        // listener, calling setSelection itself, turns into endless recursion).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        androidId();
        launched = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = launched.get();
        if (Boolean.getBoolean("appLog")) { // -DappLog=true: the app's log on stdout
            MivoLinLogWriter.getInstance().setNeedDebugLogs(true);
            ShadowLog.stream = System.out;
        }
        idle();
        return activity;
    }

    /**
     * A device always has an ANDROID_ID (the app hashes it into its own id); Robolectric has none.
     * A thread App.onCreate starts reads it, so it is put before anything else.
     */
    private static void androidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
    }

    /**
     * Makes a system from the start screen and puts controllers of a relay type with these aliases
     * in it, as the adding screen leaves them (found on the network, stored through
     * ControllersManager.addOrUpdateController); adding itself is the controller stand-in's job.
     * The adding screen scans only with the location permission, so the user has allowed it: else
     * the app asks for it (a system screen over the app, which drops a touch on its way) whenever
     * a later step starts a Wi-Fi scan.
     */
    public static void systemWithControllers(MainActivity activity, String... aliases) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tap(waitForFragment(activity, StartFragment.class).getView(), R.id.but_start_new_system);
        waitFor("an active system", () -> !ControllersSystemsManager.getInstance().getActiveSystemKey().equals(""));
        for (int i = 0; i < aliases.length; i++) {
            NetworkDevice device = new NetworkDevice();
            device.setMAC(String.format("5C:CF:7F:00:00:%02X", i + 1));
            device.setState(NetworkDevice.State.Disable);
            device.setType(ControllerType.Relay122);
            device.setAlias(aliases[i]);
            ControllerIdentifier identifier = ControllersSystemsManager.getInstance().createControllerIdentifierForNewControllerOfActiveSystem();
            Controller controller = new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00");
            ControllersManager.getInstance().addOrUpdateController(controller);
        }
    }

    /** The user leaves the app: its MainActivity is paused, stopped and destroyed. */
    public static void close() {
        launched.pause().stop().destroy();
    }

    /** Runs what is due on the main looper, frames (layout, drawing) and short delays included. */
    public static void idle() {
        try {
            idle(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run (the app's threads post to it) for this long. */
    public static void idle(long ms) throws InterruptedException {
        until(() -> false, ms);
    }

    /** Lets the main looper run until the condition holds or the time is up. */
    public static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            looperFollowsRealTime();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        try {
            assertTrue("timed out waiting for " + what, until(condition, 10000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Moves the main looper's clock on by the real time passed since its last step and runs what is
     * due by then, so a post delayed by the app runs when it would on a phone.
     */
    private static void looperFollowsRealTime() {
        long now = System.currentTimeMillis();
        long passed = looperStepped == 0 ? 0 : Math.max(0, now - looperStepped);
        looperStepped = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
    }

    /**
     * Opens the drawer and taps the item: the action runs once the drawer has closed, which it does
     * while its window is drawn frame by frame, as a screen draws it.
     */
    public static void tapDrawerItem(MainActivity activity, int itemId) {
        openDrawer(activity);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull("drawer has no item " + activity.getResources().getResourceEntryName(itemId), nav.getMenu().findItem(itemId));
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        framesUntil(drawer.getRootView(), "the drawer closed", () -> !drawer.isDrawerOpen(GravityCompat.START));
        try {
            idle(800);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, as waitFor does, drawing root's window frame by frame as a screen draws it, until the condition holds:
     * for up to a minute, as a screen's first frames in the JVM (its views built, measured and drawn for the first time) can
     * take over 10 s on a loaded machine, and the user waits for them.
     */
    private static void framesUntil(View root, String what, BooleanSupplier condition) {
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            assertTrue("timed out waiting for " + what, until(() -> {
                root.draw(new Canvas(frame));
                return condition.getAsBoolean();
            }, 60000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void openDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
    }

    /** The drawer's header, where the systems spinner and the add-system button are. */
    public static View drawerHeader(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        return nav.getHeaderView(nav.getHeaderCount() - 1);
    }

    public static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Waits until MainActivity shows a fragment of the given class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T waitForFragment(MainActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shownFragment(activity)) && shownFragment(activity).getView() != null);
        return (T) shownFragment(activity);
    }

    /** Start screen › new system, then drawer › system settings: the home Wi-Fi and its password, apply. */
    public static void newSystemWithHomeNetwork(MainActivity activity) throws InterruptedException {
        tap(activity.getWindow().getDecorView(), R.id.but_start_new_system);
        idle(1000);
        tapDrawerItem(activity, R.id.nav_system_settings);
        Spinner ssids = activity.findViewById(R.id.system_params_home_network_ssid);
        assertTrue(until(() -> position(ssids, PhoneHost.HOME_SSID) >= 0, 10000));
        ssids.setSelection(position(ssids, PhoneHost.HOME_SSID));
        idle(200);
        ((EditText) activity.findViewById(R.id.system_parameter_home_network_password)).setText(PhoneHost.HOME_PASSWORD);
        tap(activity.getWindow().getDecorView(), R.id.but_system_param_apply);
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
        tapDrawerItem(activity, R.id.nav_add_controller);
        ViewGroup list = activity.findViewById(R.id.controllers_direct_control_list_checking_container);
        View single = activity.findViewById(R.id.controllers_direct_control_controllers_list_checking_but_action);
        // several found: the list, tap the one; one found: the add button names it. The app takes
        // no second scan within a second of the last: the user taps scan again
        boolean found = false;
        for (int attempt = 0; attempt < 3 && !found; attempt++) {
            idle(1500);
            tap(activity.getWindow().getDecorView(), R.id.but_scan_controllers);
            found = until(() -> item(list, mac) != null || single.isShown()
                    && withText(single, ControllersHelper.formatMac(mac)) != null, 8000);
        }
        assertTrue("scan shows " + mac, found);
        if (item(list, mac) != null) {
            touch(item(list, mac));
        } else {
            tap(single);
        }
        boolean keyedAndShown = until(() -> standIn.get(mac).isKeyed() && shownFragment(activity) instanceof IndividualControlTabsFragment, 40000);
        assertTrue("added " + mac + " (keyed " + standIn.get(mac).isKeyed() + ", showing " + shownFragment(activity) + ")", keyedAndShown);
        // then it leaves its access point for the home network, where the app finds it
        Controller added = ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(mac));
        assertTrue("found on the home network " + mac, until(() -> !ControllersManager.getInstance().getControllerIpInHomeNetwork(added.getIdentifier()).isEmpty(), 30000));
        idle(1000);
    }

    /** The controller tab with this title, once the app has settled on it. */
    public static void tab(MainActivity activity, String title) throws InterruptedException {
        // the pager scrolls to the tab's page while its window is drawn frame by frame
        int[] scrolling = {ViewPager.SCROLL_STATE_IDLE};
        ViewPager.OnPageChangeListener settles = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrolling[0] = state;
            }
        };
        assertTrue("tab " + title, until(() -> {
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                View custom = tabs.getTabAt(i).getCustomView();
                if (custom != null && title.equals(((TextView) custom.findViewById(R.id.tv_tab)).getText().toString())) {
                    if (tabs.getSelectedTabPosition() == i) {
                        return true;
                    }
                    ViewPager pager = activity.findViewById(R.id.viewPager);
                    pager.removeOnPageChangeListener(settles);
                    pager.addOnPageChangeListener(settles);
                    tabs.getTabAt(i).select();
                }
            }
            return false;
        }, 10000));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        framesUntil(pager.getRootView(), "the tab's page in the window",
                () -> scrolling[0] == ViewPager.SCROLL_STATE_IDLE && !pager.isLayoutRequested());
        pager.removeOnPageChangeListener(settles);
        // the screen is live once the app has the controller's handshake and channels; a controller
        // whose request was lost is found again by the app's IP-range handshake sweep, ~18 s on 8 cores
        assertTrue("connected " + title, until(() -> {
            ControllersManager controllers = ControllersManager.getInstance();
            ControllerIdentifier active = controllers.getIdentifierOfActiveController();
            return controllers.isControllerGotHandshake(active) && controllers.isControllerActiveAndGotChannels(active);
        }, 40000));
        idle(500);
    }

    /** The selected tab's menu icon, then the menu item with this title. */
    public static void controllerMenu(MainActivity activity, int titleId) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tap(tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView(), R.id.iv_tab_settings);
        String title = activity.getString(titleId);
        assertTrue("menu item " + title, until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title) != null, 5000));
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        tap(item);
        idle(1000);
    }

    /** The positive button of the dialog on screen. */
    public static void confirm() throws InterruptedException {
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000));
        tapButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        idle(1000);
    }

    /** Waits for the showing AlertDialog with the given message, as MainActivity's dialogs are built. */
    public static AlertDialog waitForAlert(String message) {
        AlertDialog[] found = new AlertDialog[1];
        waitFor("dialog \"" + message + "\"", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && message.contentEquals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    found[0] = (AlertDialog) dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps a button of an AlertDialog (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void tapButton(AlertDialog dialog, int which) {
        tap(dialog.getButton(which));
        idle();
    }

    /** Waits until the activity has started the given screen, and returns its intent (other intents it started are passed over). */
    public static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " started", () -> {
            for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    /**
     * Goes into the screen MainActivity started for a result, as Android would: MainActivity pauses,
     * the screen is created, started and resumed, then MainActivity stops, unless the screen's
     * manifest theme floats it or lets MainActivity show through.
     */
    public static <T extends Activity> T enter(Class<T> type, Intent intent) {
        // Android finds the screen in the manifest, or refuses to start it.
        ActivityInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(type.getName() + " is not in the manifest", e);
        }
        Resources.Theme theme = RuntimeEnvironment.getApplication().getResources().newTheme();
        theme.applyStyle(info.getThemeResource(), true);
        TypedArray window = theme.obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        enteredCovers = !window.getBoolean(0, false) && !window.getBoolean(1, false);
        window.recycle();
        launched.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        entered = screen;
        if (enteredCovers) {
            launched.stop();
        }
        idle();
        return screen.get();
    }

    /**
     * The finished screen's result reaches MainActivity, as Android hands it back: the screen
     * pauses, MainActivity restarts and starts (if it was stopped), gets the result and resumes,
     * then the screen stops and is destroyed.
     */
    public static void returnFrom(Activity screen, MainActivity activity, Intent startedIntent) {
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        entered.pause();
        if (enteredCovers) {
            launched.restart();
        }
        shadowOf(activity).receiveResult(startedIntent, shadow.getResultCode(), shadow.getResultIntent());
        launched.resume();
        entered.stop().destroy();
        idle();
    }

    /**
     * Waits until MainActivity has started the system's chooser (the choice of an app to send
     * with), and returns its intent; the chooser shows over MainActivity, which pauses.
     */
    public static Intent waitForChooser(MainActivity activity) {
        Intent[] chooser = new Intent[1];
        waitFor("the choice of an app", () -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            return started != null && Intent.ACTION_CHOOSER.equals((chooser[0] = started).getAction());
        });
        launched.pause();
        idle();
        return chooser[0];
    }

    /** The user leaves the chooser by back: MainActivity resumes. */
    public static void leaveChooser() {
        launched.resume();
        idle();
    }

    /** Sets the text of an EditText (found by id in root) as typing would leave it. */
    public static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        assertNotNull(field);
        field.requestFocus();
        field.setText(text);
    }

    /**
     * A finger's tap on the view (found by id in root) where it shows, once a scrolling screen has
     * brought it into the window as a user scrolls to it; fails when the touch did not reach the
     * view's click (a view drawn 0 px high, or under another).
     */
    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        tap(view, root.getResources().getResourceEntryName(id));
    }

    /** A finger's tap on a view found by its text or place (see tap(View, int)). */
    public static void tap(View view) {
        tap(view, view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) : texts(view).toString());
    }

    private static void tap(View view, String name) {
        assertTrue(name + " is not shown or not enabled", view.isShown() && view.isEnabled());
        // A screen the app scrolls smoothly moves only while frames are drawn, and takes a touch
        // as a finger stopping its scroll: the user waits until it stands still.
        int[] was = {Integer.MIN_VALUE, 0}, at = new int[2];
        framesUntil(view.getRootView(), name + " standing still", () -> {
            view.getLocationInWindow(at);
            boolean still = at[0] == was[0] && at[1] == was[1];
            was[0] = at[0];
            was[1] = at[1];
            return still;
        });
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        // performClick reports each click to the accessibility delegate, listener or not (a CheckBox).
        View.AccessibilityDelegate before = view.getAccessibilityDelegate();
        boolean[] clicked = {false};
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                clicked[0] |= eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;
                if (before != null) {
                    before.sendAccessibilityEvent(host, eventType);
                } else {
                    super.sendAccessibilityEvent(host, eventType);
                }
            }
        });
        touch(view);
        view.setAccessibilityDelegate(before);
        assertTrue(name + " (" + view.getWidth() + "x" + view.getHeight() + " px) took no click from a touch where it shows", clicked[0]);
    }

    /**
     * A finger's tap at this point of the view (fractions of its width and height) as it shows in
     * its window: the touch goes to the window's root, so it reaches whatever is drawn there, and
     * misses a view laid out 0 px high, hidden under another or scrolled out of the window.
     */
    public static void touch(View view, float xFraction, float yFraction) {
        assertTrue(view + " is not shown", view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * xFraction;
        float y = at[1] + view.getHeight() * yFraction;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** A finger's tap at the middle of the view as it shows (see touch(View, float, float)). */
    public static void touch(View view) {
        touch(view, 0.5f, 0.5f);
    }

    /**
     * The colours of the view as its window draws it: [0] the surface at its top-left corner, [1]
     * what is drawn on it, its pixel that stands out most from that surface (an icon's fill, a text's
     * colour).
     */
    public static int[] drawnColours(View view) {
        Bitmap window = draw(view.getRootView());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int surface = window.getPixel(at[0], at[1]);
        int ink = surface;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                if (ColorUtils.calculateContrast(window.getPixel(x, y), surface) > ColorUtils.calculateContrast(ink, surface)) {
                    ink = window.getPixel(x, y);
                }
            }
        }
        return new int[] {surface, ink};
    }

    /** How far the text's or image's pixels stand from the colour beneath them (see drawnContrast(View, View, Bitmap)). */
    public static double drawnContrast(View view) {
        return drawnContrast(view, view.getRootView(), draw(view.getRootView()));
    }

    /**
     * How far the text's or image's pixels, in the window drawn from root, stand from the colour
     * beneath them (the window drawn again with that text or image hidden), its most (1: drawn in
     * that very colour); infinite for any other view or one not wholly shown in the window.
     */
    public static double drawnContrast(View view, View root, Bitmap drawn) {
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        boolean image = view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        Rect shown = new Rect();
        if (!text && !image || !view.getGlobalVisibleRect(shown) || shown.width() < view.getWidth() || shown.height() < view.getHeight()) {
            return Double.POSITIVE_INFINITY;
        }
        ColorStateList colors = text ? ((TextView) view).getTextColors() : null;
        int alpha = image ? ((ImageView) view).getImageAlpha() : 0;
        if (text) {
            ((TextView) view).setTextColor(Color.TRANSPARENT);
        } else {
            ((ImageView) view).setImageAlpha(0);
        }
        Bitmap beneath = draw(root);
        if (text) {
            ((TextView) view).setTextColor(colors);
        } else {
            ((ImageView) view).setImageAlpha(alpha);
        }
        int[] ink = new int[shown.width() * shown.height()];
        int[] under = new int[ink.length];
        drawn.getPixels(ink, 0, shown.width(), shown.left, shown.top, shown.width(), shown.height());
        beneath.getPixels(under, 0, shown.width(), shown.left, shown.top, shown.width(), shown.height());
        double most = 1;
        for (int i = 0; i < ink.length; i++) {
            most = Math.max(most, ColorUtils.calculateContrast(ink[i] | 0xFF000000, under[i] | 0xFF000000));
        }
        return most;
    }

    /** The window drawn from root (the test needs @GraphicsMode(NATIVE)). */
    public static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Taps the item of a wheel picker this many places below (negative: above) the middle one; the
     * wheel settles on it while its window is drawn frame by frame, as a screen draws it.
     */
    public static void tapWheel(View wheel, int places) {
        // A wheel shows five items.
        float y = wheel.getHeight() / 2f + places * wheel.getHeight() / 5f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, y, 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
        View root = wheel.getRootView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(frame));
            idle();
        }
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
        Fragment screen = shownFragment(activity);
        assertNotNull(screen);
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
        printTexts(screen.getView(), "  ");
    }

    public static void printTexts(View view, String indent) {
        for (String text : texts(view)) {
            System.out.println(indent + text);
        }
    }

    /** The texts a user sees in a view tree (visible TextViews, in layout order). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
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
