/*
 * Checks, under Robolectric, that VoiceAssistant turns spoken text into commands for one Relay122
 * controller, and that the Relay32R helper picks the speech tag of a changed output. setUp runs in
 * a fixed order: it resets the database singletons, starts MainActivity, and waits for its Worker
 * thread. It then creates and enters a system, adds the controller to it, waits for the
 * controller's channels in VoiceData, and names channels 0 and 1. The controller goes into the
 * active system, so the system must be entered before the controller is created.
 */
package com.mivolin.core_1msmartphone.model.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Recognized text becomes control commands for the channels whose voice tags it names, as
 * Control.onVoiceCommand asks VoiceAssistant for them. A changed output is spoken with its own
 * speech tag.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest {

    private String systemKey;
    private Controller controller;

    @Before
    public void setUp() throws Exception {
        // Robolectric has no ANDROID_ID, so one is put in before MainActivity starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // the database singletons keep the handles opened in an earlier test's sandbox: open this one's
        forget(ControllersDbHelper.class, "controllersDbHelper");
        // Each field is nulled by reflection; a misspelt or renamed field makes setUp fail with
        // NoSuchFieldException.
        forget(ControllersDbManager.class, "controllersDbManager");
        forget(VoiceDBHelper.class, "voiceDBHelper");
        forget(VoiceDBManager.class, "voiceDBManager");
        // setup() runs create, start and resume, and idle() then runs what the activity posted to
        // the main looper.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the started screen loads controllers from this test's database on the "Worker" thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each join is bounded by 10 s; if no thread is named Worker, nothing is waited for.
            if ("Worker".equals(thread.getName())) thread.join(10000);
        }
        VoiceData.init();
        // The key is kept, because heard() parses text against this system.
        systemKey = ControllersSystemsManager.getInstance().createNewDefaultSystemAndReturnKey();
        ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey);
        // Only valid once the system above is entered, since the controller is made for the active
        // system.
        controller = ControllersManager.getInstance().createNewEmptyControllerForAddingToActiveSystem("0c:53:71:55:25:3b", "DEVICE1M_0C537155253B");
        // The type is set before addOrUpdateController, so the stored controller is a Relay122.
        controller.setType(ControllerType.Relay122);
        ControllersManager.getInstance().addOrUpdateController(controller);
        Control.getInstance().onControllerAdded(controller);
        // Polls at most 100 × 50 ms = 5 s for channel 1 to appear in VoiceData; if it never does,
        // the loop just ends and the tags below are added anyway.
        for (int i = 0; i < 100 && VoiceData.getChannelByNumber(controller.getIdentifier(), 1) == null; i++) {
            Thread.sleep(50);
        }
        // the user names the relays "fan" and "lamp"
        VoiceData.addNewVoiceTagsForChannelIfNecessary(controller.getIdentifier(), 0, "fan");
        // The channel index here is what assertCommand later expects: "lamp" is channel 1.
        VoiceData.addNewVoiceTagsForChannelIfNecessary(controller.getIdentifier(), 1, "lamp");
    }

    /**
     * Clears a static field by reflection (the null target means a static field), so the singleton
     * holds no handle from an earlier sandbox.
     */
    private static void forget(Class<?> singletonClass, String field) throws Exception {
        Field instance = singletonClass.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private List<VoiceControlCommand> heard(String text) {
        return VoiceAssistant.getVoiceControlCommandByFullVoiceData(systemKey, text);
    }

    /**
     * A command counts only if it did not fail and carries this key, this channel and setUp's
     * controller.
     */
    private void assertCommand(VoiceControlCommand command, String commandKey, int channelNumber) {
        assertFalse(VoiceAssistant.isControlCommandFailed(command));
        assertEquals(commandKey, command.getCommandData().getCommandKey());
        assertEquals(channelNumber, command.getCommandData().getChannelNumber());
        assertEquals(controller.getIdentifier(), command.getCommandData().getControllerIdentifier());
    }

    @Test
    public void commandWordAndChannelTagGiveThatCommandForThatChannel() {
        // The command word comes before the tag here and after it in "lamp switch on", so word
        // order must not matter; each phrase gives exactly one command.
        List<VoiceControlCommand> off = heard("turn off lamp");
        assertEquals(1, off.size());
        assertCommand(off.get(0), "OutOff", 1);

        List<VoiceControlCommand> on = heard("lamp switch on");
        assertEquals(1, on.size());
        assertCommand(on.get(0), "OutOn", 1);
    }

    /** A Relay32R's output 27 switched off: its own speech tag (-102 - 2 * 26) is spoken, not the temperature sensor's name (-50). */
    @Test
    public void relay32RHighOutputSpeaksItsOwnTag() {
        // The -50 entry is a distractor whose tag must not be chosen.
        ArrayList<ControllersParameter> params = new ArrayList<>(Arrays.asList(new ControllersParameter(-50, "temperature"), new ControllersParameter(-154, "relay 27 off")));
        LinkedHashMap<Integer, Integer> values = new LinkedHashMap<>();
        // Channel index 26 (output 27) gets value 0, which is off.
        values.put(26, 0);
        assertEquals(Arrays.asList("relay 27 off"), ControllersHelpersFactory.getHelper(ControllerType.Relay32R).getSpeechTagsForNewChannelsValues(values, params));
    }

}
