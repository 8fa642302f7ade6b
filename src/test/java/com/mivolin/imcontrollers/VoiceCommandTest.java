package com.mivolin.imcontrollers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.standin.ControllerStandIn;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The relay's first output named "lamp"; with the microphone on, "turn on lamp" heard by the
 * speech recognizer switches that output on at the stand-in and on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class VoiceCommandTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    @Test
    public void heardCommandSwitchesTheNamedOutput() throws Exception {
        MainActivity activity = AsUser.start();
        ControllerStandIn standIn = PhoneHost.standIn();
        AsUser.newSystemWithHomeNetwork(activity);
        AsUser.addController(activity, standIn, PhoneHost.RELAY_MAC);
        StandInController relay = standIn.get(PhoneHost.RELAY_MAC);
        AsUser.tab(activity, "Relay 1");
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(ControllersHelper.formatMac(PhoneHost.RELAY_MAC));
        VoiceData.addNewVoiceTagsForChannelIfNecessary(controller.getIdentifier(), 0, "lamp");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_voice));
        assertTrue("listening", AsUser.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null, 10000));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Collections.singletonList("turn on lamp")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);

        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && out1On.isActivated(), 20000));
    }
}
