/*
 * MainActivity is started under Robolectric with the database singletons cleared, a Relay122 is
 * created in a new default system, and ControllersMqttManager is marked as working without any
 * broker connection. The test then calls the manager's messageArrived directly with a payload
 * encrypted under the active system's secret key and compares channel values before and after.
 * Only the channel named by the topic may change.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceDBManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

/**
 * A message the broker delivers on a controller's topic sets that controller's channel value, as
 * paho hands it to the MqttCallback the manager registers.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersMqttManagerTest {

    private static final String MAC = "0c:53:71:55:25:3b";
    /**
     * The topic prefix holds the MAC in upper case without colons: "0c:53:71:55:25:3b" gives
     * "0C537155253B". The channel part is appended per message.
     */
    private static final String TOPIC = "1MDEVICE/0C537155253B/";

    private Controller controller;
    private MqttCallback callback;

    @Before
    public void setUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // the database singletons keep the handles opened in an earlier test's sandbox: open this one's
        forget(ControllersDbHelper.class, "controllersDbHelper");
        forget(ControllersDbManager.class, "controllersDbManager");
        forget(VoiceDBHelper.class, "voiceDBHelper");
        forget(VoiceDBManager.class, "voiceDBManager");
        // Starting MainActivity and then idling the main looper runs the tasks the started screen
        // posts.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the started screen loads controllers from this test's database on the "Worker" thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Each "Worker" thread is joined for up to ten seconds, so loading ends before the
            // test adds its own controller.
            if ("Worker".equals(thread.getName())) thread.join(10000);
        }
        String systemKey = ControllersSystemsManager.getInstance().createNewDefaultSystemAndReturnKey();
        // Entering the new system makes it active, which getActiveSystem and
        // getControllerOfActiveSystemByMac below rely on.
        ControllersSystemsManager.getInstance().onEnteredInSystem(systemKey);
        controller = ControllersManager.getInstance().createNewEmptyControllerForAddingToActiveSystem(MAC, "DEVICE1M_0C537155253B");
        controller.setType(ControllerType.Relay122);
        ControllersManager.getInstance().addOrUpdateController(controller);

        // The manager itself is the MqttCallback, so messages go straight to its messageArrived.
        callback = ControllersMqttManager.getInstance();
        // start() would set this and then dial the broker; the test stands in for the connected broker
        Field work = ControllersMqttManager.class.getDeclaredField("mWork");
        work.setAccessible(true);
        ((AtomicBoolean) work.get(callback)).set(true);
    }

    /**
     * Sets a private static field to null through reflection; the null target passed to set works
     * only for static fields.
     */
    private static void forget(Class<?> singletonClass, String field) throws Exception {
        Field instance = singletonClass.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Payload as a controller sends it: value, CRC imitation, time, padding; encrypted with the system key. */
    private static MqttMessage message(int value, SecretKey key) throws Exception {
        // Bytes after the first four stay zero, covering time and padding.
        byte[] plain = new byte[ControllersMqttManager.DECRYPTED_PACKET_DATA_LENGTH];
        // The value fills bytes 0 and 1, and the CRC imitation fills bytes 2 and 3.
        System.arraycopy(Converter.intToByteArray_2(value, true), 0, plain, 0, 2);
        System.arraycopy(ControllersMqttManager.CRC_IMITATION, 0, plain, 2, 2);
        return encrypted(plain, key);
    }

    private static MqttMessage encrypted(byte[] plain, SecretKey key) throws Exception {
        // The ciphertext is sent as hex text with any spaces removed, encoded as UTF-8 bytes.
        return new MqttMessage(Converter.bytesToHex(new Security().synch_encrypt(plain, key)).replace(" ", "").getBytes("UTF-8"));
    }

    private Map<Integer, Integer> values() {
        // A map from channel number to value, read from the stored controller found by MAC in the
        // active system.
        return ChannelsHelper.getChannelsValuesAsMap(ControllersManager.getInstance().getControllerOfActiveSystemByMac(MAC).getChannels());
    }

    private static SecretKey systemKey() {
        return ControllersSystemsManager.getInstance().getActiveSystem().getSecretKey();
    }

    @Test
    public void channelTopicSetsThatChannelsValue() throws Exception {
        Map<Integer, Integer> before = values();
        // The topic suffix "2" is expected to set the entry at key 1 to the value 1.
        callback.messageArrived(TOPIC + "2", message(1, systemKey()));
        Map<Integer, Integer> after = values();
        assertEquals(Integer.valueOf(1), after.get(1));
        // With key 1 removed from both maps, every other channel must be unchanged.
        after.remove(1);
        before.remove(1);
        assertEquals(before, after);
    }

}
