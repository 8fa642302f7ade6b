package com.mivolin.imcontrollers.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.export_import.ExportHelper;
import com.mivolin.imcontrollers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drawer › import opens the camera screen (its native library loads), which reads the QR code of two
 * systems from a preview frame; each keeps its home Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportFromCameraTest {

    @Test
    public void systemsAreImportedFromQrFrameOfCameraScreen() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // Two systems, each given its home Wi-Fi as system settings › apply stores it, and their QR
        // code as ExportActivity shows it; then they are removed (as clear data leaves the app), to
        // be imported back.
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Dacha");
        String garage = systems.createNewSystemAndReturnKey("Garage");
        Control.getInstance().onUserInputHomeNetworkData(key, "Dacha-wifi", "dacha-password");
        waitFor(() -> "Dacha-wifi".equals(storedSsid(key)));
        Control.getInstance().onUserInputHomeNetworkData(garage, "Garage-wifi", "garage-password");
        waitFor(() -> "Garage-wifi".equals(storedSsid(garage)));
        String qrData = ExportHelper.createExportData_Lite(new ArrayList<>(List.of(key, garage)));
        systems.removeSystem(key);
        systems.removeSystem(garage);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_import, 0);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        // With no system on the phone, the import screen opens the camera at once.
        Activity importScreen = Robolectric.buildActivity(ImportActivity.class, started[0]).setup().get();
        ShadowActivity shadowImport = shadowOf(importScreen);
        Intent scanIntent = shadowImport.getNextStartedActivityForResult().intent;
        CameraScanQrActivity camera = Robolectric.buildActivity(CameraScanQrActivity.class, scanIntent).setup().get();

        // Preview frames of the camera's preview size, their luminance plane showing the code turned
        // a quarter more each time, as the user turns the phone, until the screen reads one (zxing,
        // the scanner's stand-in, misses a few codes of this size the right way up).
        Camera device = Camera.open();
        Camera.Size size = device.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix matrix = new MultiFormatWriter().encode(qrData, BarcodeFormat.QR_CODE, side, side, null);
        for (int turn = 0; turn < 4 && !camera.isFinishing(); turn++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, 0, size.width * size.height, (byte) 0xFF);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    int codeX = x;
                    int codeY = y;
                    for (int quarter = 0; quarter < turn; quarter++) {
                        int previousX = codeX;
                        codeX = codeY;
                        codeY = side - 1 - previousX;
                    }
                    int at = ((size.height - side) / 2 + y) * size.width + (size.width - side) / 2 + x;
                    frame[at] = matrix.get(codeX, codeY) ? 0 : (byte) 0xFF;
                }
            }
            camera.previewCb.onPreviewFrame(frame, device);
        }
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertNull(systems.getSystemByKey(key));

        shadowImport.receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor(importScreen::isFinishing);
        assertNotNull(systems.getSystemByKey(key));
        assertEquals("Dacha", systems.getSystemByKey(key).getName());
        assertEquals("Dacha-wifi", systems.getSystemByKey(key).getHomeNetworkSsid());
        assertEquals("dacha-password", systems.getSystemByKey(key).getHomeNetworkPassword());
        assertEquals("Garage", systems.getSystemByKey(garage).getName());
        assertEquals("Garage-wifi", systems.getSystemByKey(garage).getHomeNetworkSsid());
        assertEquals("garage-password", systems.getSystemByKey(garage).getHomeNetworkPassword());
    }

    /** The home Wi-Fi the database holds for the system with this key. */
    private static String storedSsid(String key) {
        for (ControllersSystem_v2 system : ControllersDbManager.getInstance().getSystems()) {
            if (system.getKey().equals(key)) {
                return system.getHomeNetworkSsid();
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(met);
    }
}
