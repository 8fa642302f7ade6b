package com.mivolin.imcontrollers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.StringBuilderPrinter;
import android.view.View;
import android.view.ViewGroup;

import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupParametersFragment;
import com.mivolin.imcontrollers.gui.fragments.ControlGroupsListFragment;
import com.mivolin.imcontrollers.gui.fragments.group_control.GroupControlTabsFragment;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With the stand-in's relay added: a control group holding the relay's first output switches that
 * output from the group control screen (the stand-in holds the new value).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class GroupControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    /** Whether the main thread still holds a post of this screen (Looper.dump names each post's runnable). */
    private static boolean posted(Class<?> screen) {
        StringBuilder queue = new StringBuilder();
        Looper.getMainLooper().dump(new StringBuilderPrinter(queue), "");
        return queue.indexOf("callback=" + screen.getName() + "$") >= 0;
    }

    private static String out1(MainActivity activity) {
        return activity.getString(R.string.controllers_relay_out_default_channelName) + " 1";
    }

    @Test
    public void groupControlSwitchesTheRelayOutputOfItsGroup() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);

        // toolbar › group control: with no group yet, the groups list; + › touch the relay's first output's row › Apply
        shadowOf(activity).clickMenuItem(R.id.action_group_control);
        assertTrue(AsUser.until(() -> AsUser.shownFragment(activity) instanceof ControlGroupsListFragment, 5000));
        AsUser.tap(activity.getWindow().getDecorView(), R.id.fab_groups_list);
        assertTrue(AsUser.until(() -> AsUser.shownFragment(activity) instanceof ControlGroupParametersFragment, 5000));
        ViewGroup items = activity.findViewById(R.id.ll_control_group_params_items_container);
        View row = AsUser.withText(items, out1(activity));
        assertNotNull("the relay's first output is offered", row);
        AsUser.tap((View) row.getParent(), R.id.ll_mainLayout_control_group_param_item);
        AsUser.tap(items.getRootView(), R.id.but_control_group_params_apply);

        // back on the groups list: a touch on the new group's row opens its group control
        assertTrue(AsUser.until(() -> AsUser.shownFragment(activity) instanceof ControlGroupsListFragment, 5000));
        AsUser.tap(((ViewGroup) activity.findViewById(R.id.ll_groups_list_container)).getChildAt(0), R.id.ll_mainLayout_control_group_list);
        assertTrue(AsUser.until(() -> AsUser.shownFragment(activity) instanceof GroupControlTabsFragment, 5000));
        // the screen selects its tab again just after its layout and 100 ms later (two posts to the main
        // thread), each time building its buttons anew: the user touches On once the second has run
        AsUser.waitFor("the group's tab selected again", () -> !posted(GroupControlTabsFragment.class));
        View on = activity.findViewById(R.id.but_group_control_two_buttons_on);
        assertTrue(AsUser.until(on::isEnabled, 20000));
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_group_control_two_buttons_on);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1, 20000));
        AsUser.tap(activity.getWindow().getDecorView(), R.id.but_group_control_two_buttons_off);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0, 20000));
    }
}
