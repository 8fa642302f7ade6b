/*
 * Five tests share the LockManager singleton, which is reset to no pattern before each one, and
 * drive the lock screens with real touch events. A pattern is stored as the string of its dot
 * indices. So drawing dots 0, 1, 2 and 5 matches "0125", as the change test confirms by saving 0,
 * 3, 6, 7 and then checking "0367". draw sends one down event, then moves, then an up through
 * touch, which aims at the centre of each 3x3 cell. Since the views refuse touches while showing a
 * result, draw retries its first touch for up to five seconds before failing.
 */
package com.mivolin.imcontrollers.gui.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.mivolin.core_1msmartphone.model.lock.LockManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.imcontrollers.AsUser;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.lock.lock_input.LockInputActivity;
import com.mivolin.imcontrollers.gui.lock.lock_settings.LockSettingsActivity;
import com.mivolin.imcontrollers.gui.widget.widget_static_channel.ActivityConfigWidgetStaticChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The pattern lock as the program joins it: drawn on the settings screen, stored by LockManager,
 * checked on the input screen. Patterns are drawn by touch on the 3x3 PatternLockView.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Before
    public void setUp() {
        // A fixed Android ID is set before any screen or LockManager call.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // "" is what LockManager takes for "no pattern stored".
        LockManager.getInstance().savePatternLock("");
    }

    @Test
    public void patternSetInSettingsOpensInputAndWrongOneIsRefused() {
        Activity settings = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        PatternLockView settingsView = settings.findViewById(R.id.lock_settings_pattern_lock_view);
        // A new pattern is drawn and then repeated; the matching repeat lets the save button
        // finish the screen with RESULT_OK.
        draw(settingsView, 0, 1, 2, 5);
        draw(settingsView, 0, 1, 2, 5);
        AsUser.tap(settings.getWindow().getDecorView(), R.id.but_lock_settings_save);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        Activity input = Robolectric.buildActivity(LockInputActivity.class).setup().get();
        PatternLockView inputView = input.findViewById(R.id.lock_pattern_input_lock_view);
        // A wrong pattern leaves the input screen open; the next draw waits until the view accepts
        // touches again.
        draw(inputView, 0, 3, 6, 7);
        assertFalse(input.isFinishing());
        draw(inputView, 0, 1, 2, 5);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
    }

    @Test
    public void differentRepeatLeavesSaveOffUntilDrawnAnew() {
        Activity settings = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        PatternLockView view = settings.findViewById(R.id.lock_settings_pattern_lock_view);
        View save = settings.findViewById(R.id.but_lock_settings_save);
        draw(view, 0, 1, 2, 5);
        // The repeat differs from the first drawing, so save stays disabled.
        draw(view, 0, 3, 6, 7);
        assertFalse(save.isEnabled());
        // The result is shown from a delay thread; then "create new" starts over.
        View result = settings.findViewById(R.id.tv_lock_settings_result);
        // Bounded wait, as in draw, for the delayed result to appear before "create new" is
        // tapped.
        long end = System.currentTimeMillis() + 5000;
        while (result.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        AsUser.tap(settings.getWindow().getDecorView(), R.id.but_lock_settings_create_new);
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        assertTrue(save.isEnabled());
    }

    @Test
    public void changingTheLockNeedsTheOldOne() {
        LockManager.getInstance().savePatternLock("0125");
        Activity settings = Robolectric.buildActivity(LockSettingsActivity.class).setup().get();
        PatternLockView view = settings.findViewById(R.id.lock_settings_pattern_lock_view);
        // A wrong old pattern is refused, and later drawings are still checked as the old one.
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        assertFalse(settings.findViewById(R.id.but_lock_settings_save).isEnabled());
        // The right old pattern, then the new one and its repeat.
        draw(view, 0, 1, 2, 5);
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        AsUser.tap(settings.getWindow().getDecorView(), R.id.but_lock_settings_save);
        assertTrue(LockManager.getInstance().isCorrectPatternLock("0367"));
        assertFalse(LockManager.getInstance().isCorrectPatternLock("0125"));
    }

    @Test
    public void emptyPatternNeverMatches() {
        // With "" stored by setUp no pattern needs checking, and "" itself is not accepted as a
        // match.
        assertFalse(LockManager.getInstance().isCorrectPatternLock(""));
        assertFalse(LockManager.getInstance().needVerifiedPatternLock());
    }

    @Test
    public void widgetSettingsAskForTheLockOnce() {
        LockManager.getInstance().savePatternLock("0125");
        PreferencesHelper.setLockAtStart(true);
        // Widget ID 1 is passed in EXTRA_APPWIDGET_ID, as a widget's configuration screen receives
        // it.
        ActivityController<ActivityConfigWidgetStaticChannel> config = Robolectric.buildActivity(ActivityConfigWidgetStaticChannel.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
        Intent asked = shadowOf(config.get()).getNextStartedActivity();
        assertEquals(LockInputActivity.class.getName(), asked.getComponent().getClassName());
        // As Android does: the lock screen covers the widget's settings, the right pattern closes
        // it, and the settings restart and start before its result reaches them.
        config.pause();
        Activity input = Robolectric.buildActivity(LockInputActivity.class, asked).setup().get();
        config.stop();
        draw(input.findViewById(R.id.lock_pattern_input_lock_view), 0, 1, 2, 5);
        assertTrue(input.isFinishing());
        config.restart();
        shadowOf(config.get()).receiveResult(asked, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        config.resume();
        // A null here means resuming with the result did not start the lock screen a second time.
        assertNull("the lock screen comes once", shadowOf(config.get()).getNextStartedActivity());
    }

    /**
     * Touches the dots (row * 3 + column) in order. Waits, bounded, until the view takes input
     * again: after a shown result the presenter re-enables it from a delay thread.
     */
    private static void draw(PatternLockView view, int... dots) {
        // The first ACTION_DOWN is retried until the view handles it; the assertion fails the test
        // once five seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (!touch(view, MotionEvent.ACTION_DOWN, dots[0])) {
            assertTrue("pattern view takes no input", System.currentTimeMillis() < end);
            Thread.yield();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 1; i < dots.length; i++) {
            touch(view, MotionEvent.ACTION_MOVE, dots[i]);
        }
        touch(view, MotionEvent.ACTION_UP, dots[dots.length - 1]);
        // Runs work the gesture posted to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean touch(PatternLockView view, int action, int dot) {
        // Cell size is the padded inner area split three ways: a width of 300 with 15 padding on
        // each side gives 90. Dot 5 is column 2, row 1, so x = 15 + 2.5 * 90 = 240.
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        float x = view.getPaddingLeft() + (dot % 3 + 0.5f) * cellWidth;
        float y = view.getPaddingTop() + (dot / 3 + 0.5f) * cellHeight;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the last argument is a metaState of 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        // false means the view refused the event, which draw uses to tell when input is on again.
        return handled;
    }
}
