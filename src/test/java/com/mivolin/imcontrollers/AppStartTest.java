/*
 * Starts MainActivity under Robolectric with native graphics and shadowed Wi-Fi and connectivity
 * managers, after PhoneHost and RelayServerStandIn are running. The test asserts that the drawer,
 * its menu and a first fragment exist, then prints the fragment's texts and the drawer items.
 * Finally it draws the whole window into target/main-screen.png. PhoneHost.start must come before
 * the activity, and tearDown stops it after each test.
 */
package com.mivolin.imcontrollers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.model.server.RelayServerStandIn;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app starts as Android starts it: App.onCreate, then the launcher MainActivity. Prints what the
 * main screen shows and writes it to target/main-screen.png (the README's start command). Beside it
 * runs the controller stand-in with a relay and a dimmer on their access points, the phone on its
 * home Wi-Fi (PhoneHost, the host's part).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class AppStartTest {

    @After
    public void tearDown() {
        // Runs after the test even when it fails, so the hosts started in the test do not outlive
        // it.
        PhoneHost.stop();
    }

    @Test
    public void appStartsOnMainScreenWithDrawerAndFirstFragment() throws Exception {
        // A device always has an ANDROID_ID (the app hashes it into its own id); Robolectric has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // The returned ControllerStandIn is both handed to the relay server and listed below.
        ControllerStandIn standIn = PhoneHost.start();
        RelayServerStandIn.start(standIn); // the relay server at server_host, relaying to these controllers
        for (StandInController controller : standIn.getControllers()) {
            System.out.println("Controller stand-in: " + controller.getType() + " on its access point " + controller.getAccessPointSsid());
        }
        System.out.println("Phone on Wi-Fi " + PhoneHost.HOME_SSID + " at " + PhoneHost.PHONE_IP);
        // setup() drives create, start and resume; the idle that follows runs the posts they left.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertNotNull(drawer);
        Menu menu = nav.getMenu();
        assertTrue(menu.size() > 0);
        // The first fragment is whatever MainActivity put in fragmentContainer during start-up;
        // null fails here.
        Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertNotNull(first);

        System.out.println("Main screen: " + activity.getTitle() + " — fragment " + first.getClass().getSimpleName());
        printTexts(first.getView(), "  ");
        // false opens the drawer without animation, so one idle is enough for it to show.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Drawer:");
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("  " + menu.getItem(i).getTitle());
        }
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window never laid out still
        // gives a 1×1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Real pixels come only from @GraphicsMode(NATIVE) on the class.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; if target does not exist, FileOutputStream throws
        // FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view, String indent) {
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The same indent is passed down, so nested texts print as one flat list in layout
                // order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
