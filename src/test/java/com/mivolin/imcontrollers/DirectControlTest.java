package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.tabs.TabLayout;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Direct control from the relay's tab: its first output switched on and off and its second output
 * switched on reach the stand-in, and the screen shows the state the relay reports back (the 0xE6
 * it pushes after each 0xE3; the screen does not change on the button alone). The connection bar's
 * and the selected tab's text reads on the colours the app paints them with, and the bar's line of
 * the relay's Wi-Fi level is as high as its text; an input's name shows above its state. On the
 * dimmer's tab a channel's seek bar and On button, in its channel's block below the page's end until
 * the page is scrolled, are reached by a touch where they show; in RGB mode the colour picked on its
 * wheel reaches it with red on channel 0 and blue on channel 2. A Thermo6's pressure and light show
 * in their own scale, not as a temperature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class DirectControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void relayAndDimmerOutputsShowTheStateTheyReport() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);
        // text reads on the colours the app paints the connection bar and the selected tab with
        TextView connection = activity.findViewById(R.id.tv_cur_wifi);
        assertTrue("connection bar text", ColorUtils.calculateContrast(connection.getCurrentTextColor(), ((ColorDrawable) activity.findViewById(R.id.ll_connection_info).getBackground()).getColor()) >= 3);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        View tab = tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView();
        assertTrue("selected tab text", ColorUtils.calculateContrast(((TextView) tab.findViewById(R.id.tv_tab)).getCurrentTextColor(), ((ColorDrawable) tab.getBackground()).getColor()) >= 3);

        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        View out1Off = activity.findViewById(R.id.direct_control_relay122_ch_out1_off);
        AsUser.touch(out1On);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && out1On.isActivated() && !out1Off.isActivated(), 20000));
        AsUser.touch(out1Off);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0 && out1Off.isActivated() && !out1On.isActivated(), 20000));
        View out2On = activity.findViewById(R.id.direct_control_relay122_ch_out2_on);
        AsUser.touch(out2On);
        assertTrue(AsUser.until(() -> relay.getChannels().get(1) == 1 && out2On.isActivated(), 20000));
        assertTrue(relay.getChannels().get(0) == 0 && out1Off.isActivated());
        assertTrue("input's name above its state", top(activity.findViewById(R.id.direct_control_relay122_ch1_in_title)) < top(activity.findViewById(R.id.direct_control_relay122_ch1_in_state)));
        TextView relayLevel = activity.findViewById(R.id.tv_cur_wifi_device);
        assertTrue(AsUser.until(relayLevel::isShown, 30000));
        assertEquals("relay's Wi-Fi level line height", relayLevel.getLayout().getHeight() + relayLevel.getCompoundPaddingTop() + relayLevel.getCompoundPaddingBottom(), relayLevel.getHeight());

        AsUser.addController(activity, standIn, PhoneHost.DIMMER_MAC);
        AsUser.tab(activity, "RgbDimmer 1");
        StandInController dimmer = standIn.get(PhoneHost.DIMMER_MAC);
        SeekBar blue = activity.findViewById(R.id.sb_rgb4_three_ch_blue);
        TextView blueValue = activity.findViewById(R.id.direct_control_rgb4_ch3_value_percentage);
        // the page scrolled as a finger's swipe scrolls it, until the seek bar shows whole; a touch
        // at three quarters of its track sets about 75 % (the dimmer holds 0-255)
        blue.requestRectangleOnScreen(new Rect(0, 0, blue.getWidth(), blue.getHeight()), true);
        AsUser.touch(blue, 0.75f, 0.5f);
        assertTrue("blue's seek bar", AsUser.until(() -> dimmer.getChannels().get(2) > 153 && dimmer.getChannels().get(2) < 230
                && Math.abs(blue.getProgress() * 255 / 100 - dimmer.getChannels().get(2)) <= 3 && blueValue.getText().toString().equals(blue.getProgress() + "%"), 20000));
        View blueOn = activity.findViewById(R.id.rgb4_three_ch_out3_but_on);
        blueOn.requestRectangleOnScreen(new Rect(0, 0, blueOn.getWidth(), blueOn.getHeight()), true);
        AsUser.touch(blueOn);
        assertTrue("blue's On", AsUser.until(() -> dimmer.getChannels().get(2) == 255 && blueOn.isActivated() && blue.getProgress() == 100, 20000));
        // each channel's seek bar and On show in its block: green's above blue's name, blue's below
        View blueName = activity.findViewById(R.id.direct_control_rgb4_ch3_title);
        assertTrue("controls under their channel's name", top(activity.findViewById(R.id.sb_rgb4_three_ch_green)) < top(blueName)
                && top(activity.findViewById(R.id.rgb4_three_ch_out2_but_on)) < top(blueName) && top(blueName) < top(blue));

        // set to RGB mode in its settings, its light On, then a touch at the colour wheel's right
        // edge (red): full red (255 with the light full) reaches it on channel 0, and channel 2
        // (blue, brightness above) gets none
        AsUser.controllerMenu(activity, R.string.action_settings);
        ((Spinner) activity.findViewById(R.id.sp_params_rgb_dimmer_mode)).setSelection(1);
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_controller_param_apply);
        assertTrue("RGB mode", AsUser.until(() -> activity.findViewById(R.id.color_picker_top) != null && activity.findViewById(R.id.color_picker_top).isShown()
                && activity.findViewById(R.id.color_picker_top).isEnabled(), 20000));
        View lightOn = activity.findViewById(R.id.color_picker_but_on);
        lightOn.requestRectangleOnScreen(new Rect(0, 0, lightOn.getWidth(), lightOn.getHeight()), true);
        AsUser.touch(lightOn);
        assertTrue("light On " + dimmer.getChannels(), AsUser.until(() -> dimmer.getChannels().get(2) >> 8 == 100, 20000));
        // the light bar shows the light the dimmer reports, full, before the wheel is touched
        AsUser.idle(1000);
        SeekBar light = activity.findViewById(R.id.color_picker_sb);
        assertTrue("light bar full", AsUser.until(() -> light.getProgress() == 100, 20000));
        View wheel = activity.findViewById(R.id.color_picker_top);
        wheel.requestRectangleOnScreen(new Rect(0, 0, wheel.getWidth(), wheel.getHeight()), true);
        AsUser.touch(wheel, 0.99f, 0.5f);
        assertTrue("red " + dimmer.getChannels(), AsUser.until(() -> dimmer.getChannels().get(0) == 255 && (dimmer.getChannels().get(2) & 0xFF) == 0, 20000));

        // a Thermo6 added: the pressure and the light it reports on channels 7 and 9 show in their
        // own scale (10133 is 760 mmHg; 320 is 320 lx), not as a temperature
        StandInController thermo = standIn.add("0C5371557606", ControllerType.Thermo6, "0.9.6.10");
        AsUser.addController(activity, standIn, "0C5371557606");
        AsUser.tab(activity, ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac("0C5371557606")).getAlias());
        thermo.switchByHand(7, 10133);
        thermo.switchByHand(9, 320);
        TextView pressure = activity.findViewById(R.id.direct_control_thermo6_press_value);
        TextView lightLevel = activity.findViewById(R.id.direct_control_thermo6_lum_value);
        AsUser.until(() -> pressure.getText().toString().equals("760") && lightLevel.getText().toString().equals("320"), 20000);
        assertEquals("pressure", "760", pressure.getText().toString());
        assertEquals("light", "320", lightLevel.getText().toString());
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }
}
