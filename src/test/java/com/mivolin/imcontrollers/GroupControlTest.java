package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Toolbar › group › new group of the relay's first output (trigger type), then the group's On and
 * Off: the relay's output follows at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class GroupControlTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void groupOnAndOffSwitchTheRelayOutput() throws Exception {
        MainActivity activity = AsUser.start();
        ControllerStandIn standIn = PhoneHost.standIn();
        AsUser.newSystemWithHomeNetwork(activity);
        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);
        AsUser.tab(activity, "Relay 1");

        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_group_control));
        AsUser.idle(1000);
        activity.findViewById(R.id.fab_groups_list).performClick();
        AsUser.idle(1000);
        ((Spinner) activity.findViewById(R.id.sp_control_group_params_type)).setSelection(1);
        AsUser.idle(500);
        ViewGroup channels = activity.findViewById(R.id.ll_control_group_params_items_container);
        ((CheckBox) channels.getChildAt(0).findViewById(R.id.chb_control_group_param_item)).performClick();
        activity.findViewById(R.id.but_control_group_params_apply).performClick();
        AsUser.idle(2000);
        activity.findViewById(R.id.ll_mainLayout_control_group_list).performClick();
        AsUser.idle(2000);

        activity.findViewById(R.id.but_group_control_two_buttons_on).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1, 20000));
        activity.findViewById(R.id.but_group_control_two_buttons_off).performClick();
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 0, 20000));
    }
}
