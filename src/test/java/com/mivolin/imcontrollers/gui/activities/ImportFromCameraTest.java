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
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Drawer › import opens the camera screen (its native library loads), which reads a system's QR code from a preview frame. */
@RunWith(RobolectricTestRunner.class)
public class ImportFromCameraTest {

    @Test
    public void systemIsImportedFromQrFrameOfCameraScreen() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // A system's QR code as ExportActivity shows it; the system is removed, to be imported back.
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Dacha");
        String qrData = ExportHelper.createExportData_Lite(new ArrayList<>(Collections.singletonList(key)));
        systems.removeSystem(key);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_import, 0);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Activity importScreen = Robolectric.buildActivity(ImportActivity.class, started[0]).setup().get();
        importScreen.findViewById(R.id.but_start_import).performClick();
        ShadowActivity shadowImport = shadowOf(importScreen);
        Intent scanIntent = shadowImport.getNextStartedActivityForResult().intent;
        CameraScanQrActivity camera = Robolectric.buildActivity(CameraScanQrActivity.class, scanIntent).setup().get();

        // A preview frame of the camera's preview size, its luminance plane showing the code.
        Camera device = Camera.open();
        Camera.Size size = device.getParameters().getPreviewSize();
        BitMatrix matrix = new MultiFormatWriter().encode(qrData, BarcodeFormat.QR_CODE, size.width, size.height, null);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        camera.previewCb.onPreviewFrame(frame, device);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertNull(systems.getSystemByKey(key));

        shadowImport.receiveResult(scanIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        waitFor(importScreen::isFinishing);
        assertNotNull(systems.getSystemByKey(key));
        assertEquals("Dacha", systems.getSystemByKey(key).getName());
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
