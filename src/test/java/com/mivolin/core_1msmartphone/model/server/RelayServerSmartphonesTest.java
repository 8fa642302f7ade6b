package com.mivolin.core_1msmartphone.model.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocol_v2;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTaskMobileInfo;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.smartphones.SmartphonesSettingsActivityView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Away from home (on mobile data) the app tells the relay server stand-in about this phone and gets
 * back the phones of its systems: drawer › smartphones settings lists this phone and two others
 * that sent the server their info (one described in more than 127 bytes of UTF-8); a description renamed and saved reaches the server's list; a
 * third phone's info with a wrong CRC is refused by the app's check (ServerProtocol.getDecryptedData).
 */
@RunWith(RobolectricTestRunner.class)
public class RelayServerSmartphonesTest {

    /** 72 characters, 131 bytes of UTF-8. */
    private static final String LONG_DESCRIPTION = "Планшет на стене в прихожей у входной двери, второй этаж, возле лестницы";

    @Test
    public void smartphonesOfTheSystemComeFromTheServerAndARenamedDescriptionReachesIt() throws Exception {
        RelayServerStandIn server = RelayServerStandIn.start(null);
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the phone is on mobile data, as the system tells a receiver at once
        onMobileData(context);
        // the start screen's "new system"
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_start_new_system);
        shadowOf(Looper.getMainLooper()).idle();
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        sendInfoOfAnotherPhone("0B0B0B0B0B0B", "Tablet in the hall", systemKey, false);
        sendInfoOfAnotherPhone("0C0C0C0C0C0C", "Stranger", systemKey, true);
        sendInfoOfAnotherPhone("0D0D0D0D0D0D", LONG_DESCRIPTION, systemKey, false);

        // the app tells the server about itself when its network changes: signal lost and back
        offline(context);
        onMobileData(context);
        waitFor(() -> listed(server, systemKey) == 3, "this phone's info at the server");

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(R.id.nav_smartphones_settings);
        activity.onNavigationItemSelected(item); // the item tapped
        Intent[] started = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return (started[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }, "smartphones settings started");
        assertEquals(SmartphonesSettingsActivityView.class.getName(), started[0].getComponent().getClassName());
        SmartphonesSettingsActivityView screen = Robolectric.buildActivity(SmartphonesSettingsActivityView.class, started[0]).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_smartphones_container);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return list.getAdapter() != null && list.getChildCount() == 3;
        }, "three phones listed");
        List<String> texts = texts(list);
        System.out.println("Smartphones: " + texts);
        assertTrue(texts.toString(), texts.contains("Tablet in the hall"));
        assertTrue(texts.toString(), texts.contains(LONG_DESCRIPTION));
        assertTrue(texts.toString(), !texts.contains("Stranger"));

        EditText own = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.item_smartphone_this_smartphone).getVisibility() == View.VISIBLE) {
                own = list.getChildAt(i).findViewById(R.id.item_smartphone_description);
            }
        }
        own.setText("Kitchen phone");
        // back asks whether to save the changes: Save
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AsUser.tapButton(dialog, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();

        // at the next network change the app's info carries the new description
        offline(context);
        onMobileData(context);
        waitFor(() -> {
            for (RelayServerStandIn.Phone phone : server.getPhones()) {
                if (phone.description.equals("Kitchen phone")) return true;
            }
            return false;
        }, "the renamed description at the server");
    }

    private static int listed(RelayServerStandIn server, String systemKey) {
        int count = 0;
        for (RelayServerStandIn.Phone phone : server.getPhones()) {
            if (phone.systemsKeys.contains(systemKey)) count++;
        }
        return count;
    }

    /** A second phone of the system as its app would send its info: ServerTaskMobileInfo, ServerProtocol_v2, UDPPacket_Server. */
    private static void sendInfoOfAnotherPhone(String mac, String description, String systemKey, boolean wrongCrc) throws Exception {
        Object[] params = new Object[8];
        params[0] = "";
        params[1] = mac;
        params[2] = new byte[]{14, 0, 0, 0, 0};
        params[3] = "Tablet";
        params[4] = description;
        params[5] = "en_GB";
        params[6] = new ArrayList<>(Collections.singletonList(systemKey));
        params[7] = "";
        byte[] info = new ServerTaskMobileInfo(params).getTaskData();
        byte[] task = new ServerProtocol_v2().createPacketData_MobileServer((byte) 1, 0, 1, info, 500);
        byte[] id = new byte[20];
        id[0] = (byte) mac.hashCode();
        byte[] packet = UDPPacket_Server.createPacket_Transport((byte) 2, UDPPacket_Server.PACKET_TYPE_DATA,
                UDPPacket_Server.TYPE_SERVER, ServerConstants.SERVER_UID, UDPPacket_Server.TYPE_MOBILE, id, task);
        if (wrongCrc) {
            packet[packet.length - 1]++;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(ServerConstants.HOST), ServerConstants.UDP_PORT_PROTOCOL_V1));
        }
    }

    private static void onMobileData(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void offline(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition, String what) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (condition.holds()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + what);
    }
}
