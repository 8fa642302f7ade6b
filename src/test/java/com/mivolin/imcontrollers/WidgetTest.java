package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.ActivityConfigWidgetStaticChannel;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.WidgetStaticChannel;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A channel widget placed on the home screen and set to the relay's first output (its configure
 * activity, as the launcher opens it): its On button switches that output at the stand-in, and the
 * widget then shows it on; after the app was closed, reopened and closed again, its Off button
 * still switches the output and the widget shows it off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class, PhoneHost.PartiallyUpdatingAppWidgetManager.class})
public class WidgetTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void widgetButtonSwitchesTheOutputAndShowsItsState() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        ControllerStandIn standIn = PhoneHost.standIn();
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);

        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(widgets).createWidget(WidgetStaticChannel.class, R.layout.widget_static_channel);
        ActivityConfigWidgetStaticChannel config = Robolectric.buildActivity(ActivityConfigWidgetStaticChannel.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        AsUser.idle(1000);
        TextView output1 = withTextContaining(config.getWindow().getDecorView(), "channel name 1");
        assertNotNull(output1);
        AsUser.tap(output1);
        AsUser.idle(1000);

        // no state known to the widget yet: both buttons grey
        assertEquals(R.drawable.button_clickable_grey, background(widgets, widgetId, R.id.widget_static_entity_but_on));
        // the home screen's widget is in no window of the app's: its buttons are pressed as the launcher passes a touch on
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_static_entity_but_on).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1, 20000));
        assertTrue("the widget shows the output on", AsUser.until(() -> background(widgets, widgetId, R.id.widget_static_entity_but_on) == R.drawable.button_clickable_accent
                && background(widgets, widgetId, R.id.widget_static_entity_but_off) == R.drawable.button_clickable, 20000));

        // the app closed, reopened and closed again (its UDP listener goes each time); a while later
        // (past the 20 s of silence after which the app's UDP receiver ends too) the user presses Off
        AsUser.close();
        AsUser.idle(5000);
        ActivityController<MainActivity> reopened = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AsUser.until(() -> ControllersManager.getInstance().isNeedWork(), 15000));
        AsUser.idle(3000);
        reopened.pause().stop().destroy();
        AsUser.idle(25000);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.widget_static_entity_but_off).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0, 20000));
        assertTrue("the widget shows the output off", AsUser.until(() -> background(widgets, widgetId, R.id.widget_static_entity_but_off) == R.drawable.button_clickable_accent
                && background(widgets, widgetId, R.id.widget_static_entity_but_on) == R.drawable.button_clickable, 20000));
        // the widget's task ends (both buttons back to grey) with no failure told
        assertTrue(AsUser.until(() -> background(widgets, widgetId, R.id.widget_static_entity_but_on) == R.drawable.button_clickable_grey, 20000));
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.widget_fail_send_task)));
    }

    /** The drawable the widget's button is drawn with: the accent one marks the state it is in. */
    private static int background(AppWidgetManager widgets, int widgetId, int buttonId) {
        return shadowOf(shadowOf(widgets).getViewFor(widgetId).findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    private static TextView withTextContaining(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withTextContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
