package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.ActivityConfigWidgetStaticChannel;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.WidgetStaticChannel;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A home screen widget configured on the stand-in relay's first output: its on and off buttons
 * switch that output (the stand-in holds the value) and the widget then shows the state the relay
 * reports, the button of that state highlighted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class WidgetControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void widgetButtonsSwitchTheOutputAndShowItsState() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);

        // placed on the home screen, then configured on the screen the launcher opens
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        int id = widgets.createWidget(WidgetStaticChannel.class, R.layout.widget_static_channel);
        Activity config = Robolectric.buildActivity(ActivityConfigWidgetStaticChannel.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RecyclerView channels = config.findViewById(R.id.widget_static_channel_config_items);
        assertTrue(AsUser.until(() -> channels.getChildCount() > 0, 5000));
        String out1 = activity.getString(R.string.controllers_relay_out_default_channelName) + " 1";
        AsUser.withText(channels, out1 + "\n(Relay 1)").performClick();
        assertTrue(config.isFinishing());

        widgets.getViewFor(id).findViewById(R.id.widget_static_entity_but_on).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && highlighted(widgets.getViewFor(id)) == R.id.widget_static_entity_but_on, 20000));
        widgets.getViewFor(id).findViewById(R.id.widget_static_entity_but_off).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0 && highlighted(widgets.getViewFor(id)) == R.id.widget_static_entity_but_off, 20000));
        assertEquals(0, (int) relay.getChannels().get(1));
    }

    /** The widget's button drawn in the accent colour (the channel's state), or 0. */
    private static int highlighted(View widget) {
        for (int button : new int[]{R.id.widget_static_entity_but_on, R.id.widget_static_entity_but_off}) {
            if (shadowOf(widget.findViewById(button).getBackground()).getCreatedFromResId() == R.drawable.button_clickable_accent) {
                return button;
            }
        }
        return 0;
    }
}
