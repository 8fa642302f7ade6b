package com.mivolin.imcontrollers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.StartFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What a user does in the tests that run a job from MainActivity: start the app, tap drawer items,
 * answer dialogs, go into the screens MainActivity starts and come back with their result. The app
 * does much of its work on its own threads and posts it back, so each step waits (bounded) for
 * what the user would see next.
 */
public final class UserSteps {

    private UserSteps() {
    }

    /** App.onCreate has run (Robolectric); MainActivity is started as the launcher starts it. */
    public static MainActivity startApp() {
        // A spinner tells its listener of a new selection once laid out, as on a device (by default
        // Robolectric calls the listener on every setSelection, which the scenarios screen's
        // listener, calling setSelection itself, turns into endless recursion).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A device always has an ANDROID_ID (the app hashes it into its own id); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Makes a system from the start screen and puts controllers of a relay type with these aliases
     * in it, as the adding screen leaves them (found on the network, stored through
     * ControllersManager.addOrUpdateController); adding itself is the controller stand-in's job.
     */
    public static void systemWithControllers(MainActivity activity, String... aliases) {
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

    /** Runs what is due on the main looper, frames (layout, drawing) and short delays included. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the drawer and taps the item: the action runs once the drawer has closed. */
    public static void tapDrawerItem(MainActivity activity, int itemId) {
        openDrawer(activity);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull("drawer has no item " + activity.getResources().getResourceEntryName(itemId), nav.getMenu().findItem(itemId));
        assertTrue(nav.getMenu().performIdentifierAction(itemId, 0));
        idle();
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
        assertTrue(dialog.getButton(which).performClick());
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

    /** Goes into the screen MainActivity started for a result, as Android would. */
    public static <T extends Activity> T enter(Class<T> type, Intent intent) {
        // Android finds the screen in the manifest, or refuses to start it.
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(type.getName() + " is not in the manifest", e);
        }
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /** The finished screen's result reaches MainActivity, as Android hands it back. */
    public static void returnFrom(Activity screen, MainActivity activity, Intent startedIntent) {
        assertTrue(screen.isFinishing());
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(activity).receiveResult(startedIntent, shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    /** Sets the text of an EditText (found by id in root) as typing would leave it. */
    public static void type(View root, int id, String text) {
        TextView field = root.findViewById(id);
        assertNotNull(field);
        field.requestFocus();
        field.setText(text);
    }

    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        assertTrue(root.getResources().getResourceEntryName(id) + " is not shown or not enabled", view.isShown() && view.isEnabled());
        // A CheckBox toggles without a click listener, so performClick's answer is not asked for.
        view.performClick();
        idle();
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
}
