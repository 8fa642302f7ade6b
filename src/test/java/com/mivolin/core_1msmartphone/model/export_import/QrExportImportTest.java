package com.mivolin.core_1msmartphone.model.export_import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersPermissionsHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.partners.PartnerIdUtils;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagFormatter;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.PhoneHost;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.CameraScanQrActivity;
import com.mivolin.imcontrollers.gui.activities.ExportActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A system exported as a QR code (ExportHelper's lite data, drawn by zxing as ExportActivity does),
 * read back by the camera scanner path and imported through ImportActivity; and ExportActivity's
 * full export, started by touch.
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
        // The user tries again: start import opens the camera once more.
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_start_import);
        Intent scanAgain = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraScanQrActivity.class.getName(), scanAgain.getComponent().getClassName());
        // The user backs out of the camera: the import screen stays, ready to start again.
        shadowOf(activity).receiveResult(scanAgain, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.but_start_import).isShown());
    }

    /**
     * A system whose channels group answers to a voice tag of the user's, sent whole to another
     * phone (ExportHelper.getDataForExport, as the sending phone builds it) and saved there as one
     * JSON (ImportHelper.saveImportedData, as handleImportPacket_SingleJson does): the group still
     * answers to that tag.
     */
    @Test
    public void fullImportKeepsTheVoiceTagsOfChannelsGroups() throws Exception {
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Dacha");
        NetworkDevice device = new NetworkDevice();
        device.setMAC("5C:CF:7F:00:00:01");
        device.setType(ControllerType.Relay122);
        device.setAlias("Relay 1");
        ControllerIdentifier identifier = systems.createControllerIdentifierForControllerOfSystem(key);
        ControllersManager.getInstance().addOrUpdateController(new Controller(device, identifier, "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00"));
        systems.addControllerMacToSystemBySystemKey(key, "5C:CF:7F:00:00:01");
        String group = ChannelsGroupsManager.getInstance().createNewGroup(new ChannelData(identifier, 0), "Lamp", 1, key, ChannelsGroupType.Standard).key;
        AsUser.waitFor("the group's voice entry", () -> VoiceData.getChannelsGroupByKey(group) != null);
        String tag = VoiceTagFormatter.formatVoiceTag("night light");
        VoiceData.addNewVoiceTagsForChannelsGroupIfNecessary(group, Collections.singleton("night light"));
        AsUser.waitFor("the user's tag", () -> VoiceData.getVoiceTagsOfChannelsGroup(group).contains(tag));

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (byte[] block : ExportHelper.getDataForExport(1024, Collections.singletonMap(key, ControllersPermissionsHelper.getAdminPermissions()), null)) {
            sent.write(block);
        }
        // The receiving phone has no such tag.
        VoiceDBManager.getInstance().removeChannelsGroupsAndTheirTags(Collections.singleton(group));
        VoiceData.init();
        assertFalse(VoiceData.getVoiceTagsOfChannelsGroup(group).contains(tag));
        ImportHelper.saveImportedData((byte) 0, sent.toByteArray(), false, null);
        AsUser.waitFor("the imported group's tag", () -> VoiceData.getVoiceTagsOfChannelsGroup(group).contains(tag));
    }

    /**
     * A separate-JSON export file of exactly one 1024-byte block (as ExportHelper saves and
     * startExportDataToMobile pulls it): the block, then the end-of-file marker, and no empty
     * block (the failed packet, which would end the export) between them.
     */
    @Test
    public void exportFileOfWholeBlocksEndsWithItsEndOfFileMarker() throws Exception {
        char[] padding = new char[1024 - "{\"k\":\"\"}\n".length()]; // the file is read back line by line, each ending in \n
        java.util.Arrays.fill(padding, 'a');
        ExportHelper.saveTmpExportFile(new org.json.JSONObject().put("k", new String(padding)), 0);
        assertEquals(2, ExportHelper.getPacketsCountForSend(1024));
        assertEquals(1024, ExportHelper.getInstance().getNextPacketForSend().length);
        assertTrue(ExportHelper.isPacketEndOfFile(ExportHelper.getInstance().getNextPacketForSend()));
        ExportHelper.getInstance().onFinishExport();
    }

    /**
     * Export › full with the phone's Wi-Fi off: the user stops waiting (Back) and is told Wi-Fi is
     * absent; once it is on, the screen stays as it is until the user starts the export, then shows
     * the QR code; an unticked system shows no permissions or devices; the user ticks the system,
     * opens its devices by their title and unticks them all (ticked at first) with one touch.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
    public void fullExportWaitsForWifiAndItsDevicesAreUntickedAtOnce() throws Exception {
        PhoneHost.start();
        ControllersSystemsManager systems = ControllersSystemsManager.getInstance();
        String key = systems.createNewSystemAndReturnKey("Dacha");
        for (int i = 1; i <= 2; i++) {
            NetworkDevice device = new NetworkDevice();
            device.setMAC("5C:CF:7F:00:00:0" + i);
            device.setType(ControllerType.Relay122);
            device.setAlias("Relay " + i);
            ControllersManager.getInstance().addOrUpdateController(new Controller(device,
                    systems.createControllerIdentifierForControllerOfSystem(key), "-", "-", null, PartnerIdUtils.createDefault(), "00:00:00:00:00:00"));
        }
        wifi(false);
        Activity export = Robolectric.buildActivity(ExportActivity.class).setup().get();
        View root = export.getWindow().getDecorView();
        AsUser.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.but_export_type_full);
        ShadowDialog.getLatestDialog().onBackPressed(); // "Wi-Fi turning on": the user does not wait
        // The dialog's cancel, then the ended wait, each tell the user Wi-Fi is absent.
        AsUser.waitFor("the wait for Wi-Fi to end", () -> ShadowToast.shownToastCount() == 2);
        wifi(true);
        assertFalse("the QR code shows after Back", AsUser.until(() -> root.findViewById(R.id.iv_qr_export).isShown(), 1000));
        assertTrue(ShadowToast.showedToast(export.getString(R.string.export_wifi_absent)));
        AsUser.tap(root, R.id.but_start_export);
        AsUser.waitFor("the QR code", () -> root.findViewById(R.id.iv_qr_export).isShown());
        assertFalse("a full export offers Lite export", root.findViewById(R.id.but_export_start_lite_mode).isShown());
        View system = (View) AsUser.withText(root, systems.getSystemByKey(key).getName()).getParent();
        assertFalse("an unticked system shows its permissions", system.findViewById(R.id.permissions_container).isShown());
        AsUser.tap(system, R.id.chb_system_permissions_list_system_name);
        ViewGroup devices = system.findViewById(R.id.export_system_controllers_list_container);
        assertFalse("the devices show under a closed arrow", devices.isShown());
        AsUser.tap(system, R.id.export_system_controllers_list_title_container);
        assertEquals(2, devices.getChildCount());
        AsUser.tap(system, R.id.export_system_controllers_list_check_uncheck_all);
        for (int i = 0; i < devices.getChildCount(); i++) {
            assertFalse(((CheckBox) devices.getChildAt(i).findViewById(R.id.chb_export_system_controllers_list_item)).isChecked());
        }
        export.onBackPressed(); // ends the wait for an importing phone
        PhoneHost.stop();
    }

    /** The user turns the phone's Wi-Fi off, or on (it joins the home network); Android tells the apps that listen. */
    private static void wifi(boolean on) {
        Application application = RuntimeEnvironment.getApplication();
        ((WifiManager) application.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
        if (on) {
            PhoneHost.join(PhoneHost.HOME_SSID, PhoneHost.HOME_BSSID);
        } else {
            shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        AsUser.idle();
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
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_start_import);
        ShadowActivity shadow = shadowOf(activity);
        Intent scanIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CameraScanQrActivity.class.getName(), scanIntent.getComponent().getClassName());
        shadow.receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra("scan_result", scanned));
        return activity;
    }
}
