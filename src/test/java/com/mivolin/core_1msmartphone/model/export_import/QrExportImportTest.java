package com.mivolin.core_1msmartphone.model.export_import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.CameraScanQrActivity;
import com.mivolin.imcontrollers.gui.activities.ImportActivity;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A system exported as a QR code (ExportHelper's lite data, drawn by zxing as ExportActivity does),
 * read back by the camera scanner path and imported through ImportActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class QrExportImportTest {

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void exportedQrIsScannedAndImported() throws Exception {
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        systems.createNewSystemAndReturnKey("Stays");
        String key = systems.createNewSystemAndReturnKey("Dacha");
        ControllersSystem_v2 exported = systems.getSystemByKey(key);
        String name = exported.getName();
        String password = exported.getPassword();

        String qrData = ExportHelper.createExportData_Lite(new ArrayList<>(Collections.singletonList(key)));
        String scanned = scan(qrData);
        assertEquals(qrData, scanned);

        systems.removeSystem(key);
        assertNull(systems.getSystemByKey(key));
        Activity activity = importScanned(scanned);
        long end = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        ControllersSystem_v2 imported = systems.getSystemByKey(key);
        assertNotNull(imported);
        assertEquals(name, imported.getName());
        assertEquals(password, imported.getPassword());
    }

    @Test
    public void scannedTextThatIsNoExportIsNotImported() {
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        systems.createNewSystemAndReturnKey("Stays");
        int before = systems.getAllSystemsKeys().size();
        Activity activity = importScanned(scan("https://example.org/not-an-export"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(before, systems.getAllSystemsKeys().size());
    }

    /** Draws the code as ExportActivity.encodeAsBitmap does and reads it as CameraScanQrActivity's preview callback does. */
    private static String scan(String text) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        byte[] y800 = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                y800[y * width + x] = matrix.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        ImageScanner scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(y800);
        assertEquals(1, scanner.scanImage(barcode));
        String data = null;
        for (Symbol sym : scanner.getResults()) {
            data = sym.getData();
        }
        return data;
    }

    /** Opens the import screen, starts the scan and hands back the scanner's result as the camera activity does. */
    private static Activity importScanned(String scanned) {
        Activity activity = Robolectric.buildActivity(ImportActivity.class).setup().get();
        activity.findViewById(R.id.but_start_import).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent scanIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CameraScanQrActivity.class.getName(), scanIntent.getComponent().getClassName());
        shadow.receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("scan_result", scanned));
        return activity;
    }
}
