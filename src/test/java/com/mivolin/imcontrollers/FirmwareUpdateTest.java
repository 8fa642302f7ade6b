package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the start, with the stand-in's relay added: controllers list › check it › action bar ›
 * update firmware sends the image's blocks; the relay takes them all, whole and in order, reboots
 * with the version the app offered, and the list's Info for it shows that version, with no update offered. The list (its time
 * shown, system settings) draws no text or image in the colour beneath it, and its add button's plus
 * stands 3:1 from the button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class FirmwareUpdateTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void updateFirmwareFromControllersListGivesTheOfferedVersion() throws Exception {
        MainActivity activity = AsUser.start();
        AsUser.newSystemWithHomeNetwork(activity);
        AsUser.tapDrawerItem(activity, R.id.nav_system_settings);
        AsUser.tap(activity.getWindow().getDecorView(), R.id.chb_show_time_at_controllers_list);
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_system_param_apply);
        AsUser.idle(2000);
        AsUser.addController(activity, PhoneHost.standIn(), PhoneHost.RELAY_MAC);
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:25:3b");
        String offered = FirmwareHelper.getAvailableFirmwareVersion(ControllerType.Relay122);
        assertTrue(FirmwareHelper.isAvailableNewFirmwareVersion(controller));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_list));
        AsUser.waitFor("the relay's row", () -> {
            RecyclerView list = activity.findViewById(R.id.rv_controllers_list_container);
            return list != null && list.getChildCount() > 0
                    && list.getChildAt(0).findViewById(R.id.iv_controllers_direct_control_controllers_list_item).isShown();
        });
        View row = ((RecyclerView) activity.findViewById(R.id.rv_controllers_list_container)).getChildAt(0);
        AsUser.tap(row, R.id.iv_controllers_direct_control_controllers_list_item);
        AsUser.idle(300);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_update_firmware));

        assertTrue(AsUser.until(() -> offered.equals(FirmwareHelper.getFirmwareVersionAsString(controller.getFirmwareVersion())), 30000));
        // the relay takes the version only after every block of the app's image came whole and in order
        assertEquals(offered, FirmwareHelper.getFirmwareVersionAsString(relay.getFirmware()));
        AsUser.tap(row, R.id.iv_controllers_direct_control_controllers_list_item_menu);
        AsUser.idle(300);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.ll_controller_menu_items_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AsUser.withText(items.getChildAt(i), activity.getString(R.string.but_info)) != null) {
                AsUser.tap(items.getChildAt(i));
            }
        }
        AsUser.idle(300);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(offered, ((TextView) info.findViewById(R.id.tv_controller_param_cur_firmware_version)).getText().toString());
        assertFalse("update offered for the version it runs", info.findViewById(R.id.but_controller_param_update_firmware).isShown());
        // the row's menu, no update left for it, and its clock's time-source icon show on the row
        View screen = activity.getWindow().getDecorView();
        assertTrue(row.findViewById(R.id.iv_controllers_list_item_time_source).isShown());
        assertEquals("", ScreensCarryWordsTest.faint(screen, screen, "controllers list"));
        assertTrue("add button's plus", AsUser.drawnContrast(activity.findViewById(R.id.fab_controllers_list)) >= 3);
    }
}
