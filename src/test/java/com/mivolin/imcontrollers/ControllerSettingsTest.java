package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.imcontrollers.gui.activities.ColorPickerDialog;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The relay's settings and timers from its controller menu: a 2.5 s switch-on delay applied and a
 * timer saved are held by the stand-in afterwards; the timer's row shows its tick box, switch and
 * number on the colour the row is painted with. In the dimmer's settings a touch on a channel's
 * colour swatch opens the colour picker, and the colour applied there paints the swatch, is stored
 * with the dimmer and shows again in its settings; a channel unticked under "Show channel" leaves
 * the dimmer's page. A Gateway110's settings show each output's own channel name, and applying
 * keeps both names. A Sonoff Mini put in door mode shows its door voice tag, applied, again in
 * its settings. A Boiler110's settings applied keep its coolant control in manual mode off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class ControllerSettingsTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void appliedParameterAndSavedTimerReachTheRelay() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        AsUser.controllerMenu(activity, R.string.action_settings);
        ((EditText) activity.findViewById(R.id.params_relay122_ch1_delay_on)).setText("2.5");
        activity.findViewById(R.id.but_controller_param_apply).performClick();
        assertTrue(AsUser.until(() -> Integer.valueOf(25).equals(relay.getParams().get(2)), 20000));
        // Reopened, a second decimal typed into the loaded 2.5 is refused and 2.5 shows again.
        AsUser.tab(activity, "Relay 1");
        AsUser.controllerMenu(activity, R.string.action_settings);
        AsUser.type(activity.getWindow().getDecorView(), R.id.params_relay122_ch1_delay_on, "2.55");
        assertEquals("2.5", ((EditText) activity.findViewById(R.id.params_relay122_ch1_delay_on)).getText().toString());
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_controller_param_apply);
        assertTrue(AsUser.until(() -> activity.findViewById(R.id.params_relay122_ch1_delay_on) == null, 10000));
        AsUser.idle(2000);

        // The dimmer's settings: its first channel's colour swatch, touched, opens the colour picker.
        AsUser.addController(activity, standIn, PhoneHost.DIMMER_MAC);
        AsUser.tab(activity, "RgbDimmer 1");
        AsUser.controllerMenu(activity, R.string.action_settings);
        View root = activity.getWindow().getDecorView();
        AsUser.tap(root, R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display);
        Intent pick = AsUser.waitForStarted(activity, ColorPickerDialog.class);
        ColorPickerDialog picker = AsUser.enter(ColorPickerDialog.class, pick);
        // red, at the wheel's right edge, applied: the swatch shows it
        AsUser.touch(picker.findViewById(R.id.color_picker_top), 0.99f, 0.5f);
        AsUser.tap(picker.getWindow().getDecorView(), R.id.but_positive_dialog_color_picker);
        AsUser.returnFrom(picker, activity, pick);
        float[] shown = new float[3];
        int picked = ((ColorDrawable) root.findViewById(R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display).getBackground()).getColor();
        Color.colorToHSV(picked, shown);
        assertTrue("swatch hue " + shown[0], shown[0] < 10 && shown[1] > 0.9f);
        AsUser.tap(root, R.id.but_controller_param_apply);
        // applied: the dimmer as the app loads it from its db holds the colour, and its settings show it again
        assertTrue("colour stored", AsUser.until(() -> {
            for (Controller stored : ControllersDbManager.getInstance().getControllers()) {
                if (stored.getMAC().equals(ControllersHelper.formatMac(PhoneHost.DIMMER_MAC))) {
                    return stored.getParam(-10) != null && stored.getParam(-10).getValue() == picked;
                }
            }
            return false;
        }, 10000));
        AsUser.controllerMenu(activity, R.string.action_settings);
        Drawable reopened = root.findViewById(R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display).getBackground();
        assertTrue("reopened swatch " + reopened, reopened instanceof ColorDrawable && ((ColorDrawable) reopened).getColor() == picked);
        // "Show channel 4" unticked and applied: channel 4 is gone from the dimmer's page
        AsUser.tap(root, R.id.chb_params_rgb_dimmer_visibility_ch4);
        AsUser.tap(root, R.id.but_controller_param_apply);
        assertTrue("channel 4 hidden", AsUser.until(() -> {
            View channel1 = activity.findViewById(R.id.direct_control_rgb4_ch1_container);
            return channel1 != null && channel1.isShown() && !activity.findViewById(R.id.direct_control_rgb4_ch4_container).isShown();
        }, 10000));

        // A Gateway110's settings: each output's name field shows that output's own channel name,
        // and applying keeps both names.
        String gatewayMac = "0C537155A110";
        standIn.add(gatewayMac, ControllerType.Gateway110, "0.9.6.10");
        AsUser.addController(activity, standIn, gatewayMac);
        Controller gateway = ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(gatewayMac));
        String out1 = gateway.getChannel(0).getName(), out2 = gateway.getChannel(1).getName();
        AsUser.tab(activity, gateway.getAlias());
        AsUser.controllerMenu(activity, R.string.action_settings);
        assertEquals(out1, ((EditText) root.findViewById(R.id.params_gateway110_out1_name)).getText().toString());
        assertEquals(out2, ((EditText) root.findViewById(R.id.params_gateway110_out2_name)).getText().toString());
        AsUser.tap(root, R.id.but_controller_param_apply);
        assertTrue("gateway names kept", AsUser.until(() -> root.findViewById(R.id.params_gateway110_out1_name) == null, 10000)
                && out1.equals(gateway.getChannel(0).getName()) && out2.equals(gateway.getChannel(1).getName()));

        // A Sonoff Mini put in door mode: the door's voice tag applied shows again in its settings.
        StandInController mini = standIn.add("0C5371553C02", ControllerType.SonoffMini, "0.9.6.10");
        AsUser.addController(activity, standIn, "0C5371553C02");
        AsUser.tab(activity, "RelaySonoffMini 1");
        AsUser.controllerMenu(activity, R.string.action_settings);
        ((Spinner) root.findViewById(R.id.sp_params_relay_sensor_mode)).setSelection(3);
        AsUser.idle(500);
        if (!((CheckBox) root.findViewById(R.id.chb_params_speech)).isChecked()) {
            AsUser.tap(root, R.id.chb_params_speech);
        }
        AsUser.type(root, R.id.et_params_relay_sonoff_in_speech_tag_on_door, "garage open");
        AsUser.tap(root, R.id.but_controller_param_apply);
        assertTrue("door mode", AsUser.until(() -> (mini.getParams().get(0) & 0xFF) == 2, 20000));
        AsUser.idle(2000);
        AsUser.controllerMenu(activity, R.string.action_settings);
        assertEquals("garage open", ((EditText) root.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_door)).getText().toString());
        AsUser.tap(root, R.id.but_controller_param_apply);

        // A Boiler110 whose control of the coolant in manual mode was set off on the device (bit 0 of
        // its mode parameter) keeps it off when its settings are applied.
        StandInController boiler = standIn.add("0C537155B110", ControllerType.Boiler110_1M, "0.9.6.10");
        boiler.setParamByHand(0, boiler.getParams().get(0) | 1);
        AsUser.addController(activity, standIn, "0C537155B110");
        Controller boilerInApp = ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac("0C537155B110"));
        assertTrue("coolant control read as off", AsUser.until(() -> (boilerInApp.getParam(0).getValue() & 1) == 1, 20000));
        AsUser.tab(activity, boilerInApp.getAlias());
        AsUser.controllerMenu(activity, R.string.action_settings);
        int writes = boiler.getRequestCount(UDPPacket.COMMAND_CODE_SET_PARAMETER_VALUE);
        AsUser.tap(root, R.id.but_controller_param_apply);
        assertTrue("settings applied", AsUser.until(() -> boiler.getRequestCount(UDPPacket.COMMAND_CODE_SET_PARAMETER_VALUE) > writes, 20000));
        assertEquals("coolant control stays off", 1, boiler.getParams().get(0) & 1);
        AsUser.idle(2000);

        AsUser.tab(activity, "Relay 1");
        AsUser.controllerMenu(activity, R.string.action_timers);
        Dialog timers = ShadowDialog.getLatestDialog();
        timers.findViewById(R.id.controller_timers_but_add).performClick();
        AsUser.idle(1000);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.dialog_controller_timer_but_save).performClick();
        assertTrue(AsUser.until(() -> relay.getTimers().size() == 1, 20000));
        byte[] saved = relay.getTimers().values().iterator().next();
        // flags, data (8), then its first entity: channel 0 set to 1 (on)
        assertEquals(0, saved[10]);
        assertEquals(1, saved[11]);

        // The timer's row, once drawn in its colour: its tick box and switch show on it, its number reads on it.
        RecyclerView list = timers.findViewById(R.id.rv_controller_timers);
        assertTrue(AsUser.until(() -> list.getChildCount() == 1, 10000));
        View row = list.getChildAt(0);
        int rowColour = ((ColorDrawable) row.getBackground()).getColor();
        View tick = row.findViewById(R.id.item_controller_timers_list_checkbox);
        assertTrue(AsUser.until(() -> AsUser.drawnColours(tick)[0] == rowColour, 10000));
        TextView number = row.findViewById(R.id.item_controller_timers_number_of_timer);
        assertTrue("timer number", ColorUtils.calculateContrast(number.getCurrentTextColor(), rowColour) >= 3);
        assertTrue("tick box", AsUser.drawnContrast(tick) >= 2);
        assertTrue("switch", AsUser.drawnContrast(row.findViewById(R.id.item_controller_timers_list_state)) >= 2);
    }
}
