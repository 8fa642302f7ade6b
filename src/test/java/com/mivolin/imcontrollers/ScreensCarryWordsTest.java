package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A new user adds a system from the drawer, then opens system settings, tariffs, scenarios,
 * smartphones, app settings, About and notifications from it: every control shown there carries a
 * word, no image shown there that takes a tap (the drawer's own among them) is 0 px high, and no text
 * or image shown there or in the drawer is drawn in the colour beneath it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensCarryWordsTest {

    @Test
    public void drawerScreensShowAWordOnEachControl() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        AsUser.tap(nav.getHeaderView(nav.getHeaderCount() - 1), R.id.iv_add_system);
        settle();
        AsUser.tapButton((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        settle();
        // Adding the system slides the drawer shut, a slide that moves on as frames are drawn: the
        // clock is moved past its end and a frame drawn, then the drawer is opened at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AsUser.draw(activity.getWindow().getDecorView());
        drawer.openDrawer(GravityCompat.START, false);
        settle();
        StringBuilder faint = new StringBuilder(faint(activity.getWindow().getDecorView(), nav, "drawer"));

        StringBuilder blank = new StringBuilder();
        StringBuilder flat = new StringBuilder();
        int[] items = {R.id.nav_system_settings, R.id.nav_tariffs, R.id.nav_scenarios, R.id.nav_smartphones_settings, R.id.nav_app_settings, R.id.nav_about, R.id.nav_notifications};
        for (int item : items) {
            activity.onNavigationItemSelected(nav.getMenu().findItem(item));
            // The drawer action runs on a thread that waits for the drawer to close, then on the UI thread.
            Intent next = null;
            for (int i = 0; i < 5 && next == null; i++) {
                settle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                root = Robolectric.buildActivity(screen, next).setup().get().getWindow().getDecorView();
                settle();
            }
            collectBlank(root, activity.getResources().getResourceEntryName(item), blank, flat);
            faint.append(faint(root, root, activity.getResources().getResourceEntryName(item)));
        }
        assertEquals("controls shown without a word", "", blank.toString());
        assertEquals("images to tap shown 0 px high", "", flat.toString());
        assertEquals("texts and images drawn in the colour beneath them", "", faint.toString());
    }

    /**
     * The shown texts and images in part whose pixels, in the window drawn from root, stand less
     * than 1.5:1 from the colour beneath them (the window drawn again with that text or image
     * hidden). Text here reads at about 4.5:1 and up, disabled text and light-grey art at about
     * 1.8:1 and up; a colour drawn on itself or a near twin (#FFFFFF on #FAFAFA) is 1.0 to 1.1:1.
     */
    static String faint(View root, View part, String screen) {
        StringBuilder out = new StringBuilder();
        collectFaint(part, root, AsUser.draw(root), screen, out);
        return out.toString();
    }

    private static void collectFaint(View view, View root, Bitmap drawn, String screen, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        double contrast = AsUser.drawnContrast(view, root, drawn);
        if (contrast < 1.5) {
            out.append(screen).append(": ").append(name(view)).append(String.format(" %.2f:1%n", contrast));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectFaint(((ViewGroup) view).getChildAt(i), root, drawn, screen, out);
            }
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void collectBlank(View view, String screen, StringBuilder out, StringBuilder flat) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof ActionMenuItemView)
                && ((TextView) view).getText().length() == 0) {
            out.append(screen).append(": ").append(name(view)).append('\n');
        }
        if (view instanceof ImageView && view.isClickable() && view.getHeight() == 0) {
            flat.append(screen).append(": ").append(name(view)).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBlank(((ViewGroup) view).getChildAt(i), screen, out, flat);
            }
        }
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
