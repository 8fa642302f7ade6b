package com.mivolin.imcontrollers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.activities.VoiceCommandsSettingsActivity;
import com.mivolin.standin.StandInController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * With the stand-in's relay added: the microphone on, a recognized phrase naming the relay's first
 * output (its name is its default voice tag) switches that output; the stand-in holds the new value
 * and the relay's screen shows it. Then drawer › voice tags › the first command's Set: its tags
 * show; a tag's test opens the test dialog for it, its Remove takes it off (Back: the command's
 * row no longer lists it); Set › Add: the dialog listens, with no "variant absent" message yet.
 * Before that, a Sonoff Mini added too: its output, named alone, gets its one command, a toggle,
 * and switches on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhoneHost.ScanningWifiManager.class, PhoneHost.JoiningConnectivityManager.class})
public class VoiceCommandTest {

    @After
    public void tearDown() {
        PhoneHost.stop();
    }

    private static String out1(MainActivity activity) {
        return activity.getString(R.string.controllers_relay_out_default_channelName) + " 1";
    }

    @Test
    public void spokenCommandSwitchesTheOutputItNames() throws Exception {
        MainActivity activity = AsUser.startWithRelay();
        StandInController relay = PhoneHost.standIn().get(PhoneHost.RELAY_MAC);

        // toolbar › microphone (audio permission granted), then the recognizer hears the phrase
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).clickMenuItem(R.id.action_voice);
        assertTrue("listening", AsUser.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null
                && shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent() != null, 10000));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("turn on " + out1(activity))));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);

        View out1On = activity.findViewById(R.id.direct_control_relay122_ch_out1_on);
        assertTrue(AsUser.until(() -> relay.getChannels().get(0) == 1 && out1On.isActivated(), 20000));
        assertTrue(relay.getChannels().get(1) == 0);

        // a Sonoff Mini added too; the recognizer hears only its output's name (the default voice
        // tag): the output's one command, a toggle, switches it on
        StandInController mini = PhoneHost.standIn().add("0C5371553C02", ControllerType.SonoffMini, "0.9.6.10");
        AsUser.addController(activity, PhoneHost.standIn(), "0C5371553C02");
        shadowOf(activity).clickMenuItem(R.id.action_voice);
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(activity.getString(R.string.controllers_relay_out_default_channelName))));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertTrue("the Mini's output switched on", AsUser.until(() -> mini.getChannels().get(0) == 1, 20000));

        AsUser.tapDrawerItem(activity, R.id.nav_voice_tags);
        VoiceCommandsSettingsActivity tags = AsUser.enter(VoiceCommandsSettingsActivity.class, AsUser.waitForStarted(activity, VoiceCommandsSettingsActivity.class));
        View screen = tags.getWindow().getDecorView();
        AsUser.tap(screen, R.id.voice_tag_item_list_butSetTag);
        AsUser.waitFor("the command's tags", () -> tags.findViewById(R.id.voice_tags_but_add) != null);
        AsUser.tap(screen, R.id.voice_tag_item_but_test);
        Dialog testing = ShadowDialog.getLatestDialog();
        assertEquals("turn on", ((TextView) testing.findViewById(R.id.voice_tag_test_title)).getText().toString());
        testing.onBackPressed();
        AsUser.tap(screen, R.id.voice_tag_item_but_remove);
        tags.onBackPressed();
        AsUser.idle();
        assertEquals("switch on", ((TextView) screen.findViewById(R.id.voice_tag_item_list_summary)).getText().toString());
        AsUser.tap(screen, R.id.voice_tag_item_list_butSetTag);
        AsUser.waitFor("the command's tags", () -> tags.findViewById(R.id.voice_tags_but_add) != null);
        AsUser.tap(screen, R.id.voice_tags_but_add);
        Dialog listening = ShadowDialog.getLatestDialog();
        assertTrue(listening.isShowing());
        assertFalse("variant absent while listening", listening.findViewById(R.id.voice_variants_absent).isShown());
    }
}
