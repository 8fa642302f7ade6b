package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Channels the relay pushes (switched on the device) show on its screen while it answers under the
 * system's key; once another system has keyed it, what it pushes under that key is refused: the
 * screen and the app's state keep the old value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class OtherSystemKeyTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void channelsPushedUnderAnotherSystemsKeyAreRefused() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac("0c:53:71:55:25:3b");
        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        View out1Off = activity.findViewById(R.id.direct_control_relay122_ch_out1_off);
        View out2On = activity.findViewById(R.id.direct_control_relay122_ch_out2_on);

        relay.switchByHand(1, 1);
        assertTrue(AsUser.until(out2On::isActivated, 10000));

        relay.setKey(Security.generateSecretKey());
        relay.switchByHand(0, 1);
        AsUser.idle(3000);
        assertFalse(out1On.isActivated());
        assertTrue(out1Off.isActivated());
        assertEquals(0, ChannelsHelper.getChannelByNumb(controller.getChannels(), 0).getValue());
    }
}
