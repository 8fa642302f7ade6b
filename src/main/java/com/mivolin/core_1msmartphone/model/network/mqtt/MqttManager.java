/*
 * Wraps one synchronous Paho MQTT client for this device. The constructor builds a client id from
 * brand, model and Android ID, and prepares file persistence in the app cache directory. connect()
 * then builds the client and opens a clean session, and subscribe, unsubscribe and publish use
 * that client. Failures are logged and passed to the shared MqttCallback as connectionLost(null)
 * instead of being thrown. A null client during messaging triggers disconnectForcibly, which drops
 * both the client and the callback.
 */
package com.mivolin.core_1msmartphone.model.network.mqtt;

import android.provider.Settings;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

public class MqttManager {
    private static final String TAG = "1m_c" + MqttManager.class.getSimpleName();
    private static final String TAG_LOG = "c" + MqttManager.class.getSimpleName() + " ";

    private static final String MQTT_URL_FORMAT = "tcp://%s:%d";
    private static final String DEVICE_ID_FORMAT = "android_%s";

    /**
     * Set true only after connect() completes the broker handshake. It is cleared at the start of
     * each connect and by both disconnectForcibly overloads, and nothing in this class clears it
     * when the library reports a lost connection.
     */
    private AtomicBoolean mConnected = new AtomicBoolean(false);

    private String mDeviceId;
    private MqttCallback mMqttCallback;
    private MqttClient mClient;
    private MemoryPersistence mMemStore;
    private MqttDefaultFilePersistence mDataStore;

    public MqttManager(MqttCallback callback) {
        mMqttCallback = callback;
        initInnerObjects();
    }

    private void initInnerObjects() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initInnerObjects() ");

        // Spaces are replaced only in brand and model, before the Android ID is appended. Brand
        // "Brand" and model "Model 5" with Android ID "abc" become "android_Brand_Model_5_abc".
        String model_brand = DeviceHelper.getBrand() + "_" + DeviceHelper.getModel();
        model_brand = model_brand.replace(" ", "_");

        String android_id = "_" + Settings.Secure.getString(AppCore.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mDeviceId = String.format(DEVICE_ID_FORMAT, model_brand + android_id);

        initDataStore();

    }

    private void initDataStore() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initDataStore() ");
        // The clear-and-close branch runs only when a store already exists. Failures there are
        // logged, and a new store is created anyway.
        if (mDataStore != null) {
            try {
                mDataStore.clear();
                mDataStore.close();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initDataStore() Exception = " + e);
            }
        }
        mDataStore = new MqttDefaultFilePersistence(AppCore.getContext().getCacheDir().getAbsolutePath());
    }

    public void connect(String user_name, String user_password, String host, int port) {

        MqttConnectOptions connectOptions = new MqttConnectOptions();


        // With a clean session the broker keeps no subscriptions between connections, so callers
        // must subscribe again after every connect.
        connectOptions.setCleanSession(true);

        mConnected.set(false);

        // A new client is built on every call. If creation fails, mClient keeps its previous
        // value, possibly null, and the null check below tries creation once more.
        createClient(host, port);

        try {
            connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
            connectOptions.setUserName(user_name);
            connectOptions.setPassword(user_password.toCharArray());
            connectOptions.setConnectionTimeout(10 * 1000);

            if (mClient == null)
                createClient(host, port);

            // Paho's wait time is in milliseconds, so each blocking client action waits up to 10
            // seconds.
            mClient.setTimeToWait(10 * 1000);
            mClient.connect(connectOptions);
            // The callback is attached and the flag set only after connect returns, so a throwing
            // connect leaves mConnected false.
            mClient.setCallback(mMqttCallback);
            mConnected.set(true);
        } catch (MqttException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() MqttException = " + e);
            try {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() MqttException call connectionLost()");
                mMqttCallback.connectionLost(null);
            } catch (Exception e1) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Exception e1 = " + e1);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Exception = " + e);
        }
    }

    private void createClient(String host, int port) {
        String url = String.format(Locale.US, MQTT_URL_FORMAT, host, port);

        // File persistence is tried first. Only a persistence error falls back to in-memory
        // storage. Any other failure, or a failed fallback, is reported through connectionLost.
        try {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() create with mDataStore");
            mClient = new MqttClient(url, mDeviceId, mDataStore);
        } catch (MqttPersistenceException mqttPersistenceException) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() mDataStore " +
                    "mqttPersistenceException = " + mqttPersistenceException);
            try {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() create with mMemStore");
                mMemStore = new MemoryPersistence();
                mClient = new MqttClient(url, mDeviceId, mMemStore);
            } catch (MqttPersistenceException memStorePersistenceException) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() mMemStore " +
                        "MqttPersistenceException = " + memStorePersistenceException);

                onMqttException_CreateClient();
            } catch (MqttException mqttException1) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() mMemStore" +
                        " MqttException = " + mqttException1);

                onMqttException_CreateClient();
            }
        } catch (MqttException mqttException2) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient() mDataStore " +
                    "MqttException = " + mqttException2);
            onMqttException_CreateClient();
        }
    }

    /**
     * No notification is sent when the callback was cleared by disconnectForcibly.
     */
    private void onMqttException_CreateClient() {
        if (mMqttCallback != null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createClient()" +
                    " onMqttException_CreateClient call connectionLost()");
            try {
                mMqttCallback.connectionLost(null);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onMqttException_CreateClient() Exception e = " + e);
            }
        }
    }

    public boolean isConnected() {
        return mConnected.get();
    }

    /**
     * Client errors are only logged, and the state is reset in every case. Clearing the callback
     * means later failures notify no one until setCallBack is called.
     */
    public void disconnectForcibly(long quiesceTimeout, long disconnectTimeout) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() start, quiesceTimeout = "
                + quiesceTimeout + ", disconnectTimeout = " + disconnectTimeout);

        if (mClient != null) {
            try {
                mClient.disconnectForcibly(quiesceTimeout, disconnectTimeout);
            } catch (MqttException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() MqttException = " + e);
            }
        }

        mMqttCallback = null;
        mClient = null;
        mConnected.set(false);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() finish");
    }

    /**
     * Same reset as the overload above, with a fixed quiesce of 500 ms and a disconnect timeout of
     * 250 ms.
     */
    public void disconnectForcibly() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() start");
        if (mClient != null) {
            try {
                mClient.disconnectForcibly(500, 250);
            } catch (MqttException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() MqttException = " + e);
            }
        }

        mMqttCallback = null;
        mClient = null;
        mConnected.set(false);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnectForcibly() finish");
    }

    /**
     * Subscribes at the client's default QoS. A null client throws NullPointerException, which
     * leads to a full forced disconnect. A client error is reported as a lost connection instead.
     */
    public void subscribe(String topic) {
        try {
            mClient.subscribe(topic);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribe() subscribed topic = " + topic);
        } catch (MqttException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribe() MqttException = " + e);
            if (mMqttCallback != null)
                mMqttCallback.connectionLost(null);
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribe() call disconnectForcibly, " +
                    "NullPointerException = " + e);

            disconnectForcibly();
        }
    }

    /**
     * Unlike subscribe and publish, a client error here is only logged and does not notify the
     * callback.
     */
    public void unsubscribe(String topic) {
        try {
            mClient.unsubscribe(topic);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unsubscribe() unsubscribed topic = " + topic);
        } catch (MqttException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unsubscribe() MqttException = " + e);
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unsubscribe() call disconnectForcibly, " +
                    "NullPointerException = " + e);
            disconnectForcibly();
        }
    }

    public void publish(String topic, String message) {

        try {
            // A null mClient or a null message both throw NullPointerException and end in
            // disconnectForcibly. The payload uses the platform default charset.
            MqttTopic mqttTopic = mClient.getTopic(topic);
            // QoS 0 and not retained: the message is sent at most once and not stored by the
            // broker for later subscribers.
            mqttTopic.publish(message.getBytes(), 0, false);
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publish() published topic = " + mqttTopic);

        } catch (MqttException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publish() MqttException = " + e);

            if (mMqttCallback != null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publish()" +
                        " MqttException call connectionLost()");
                mMqttCallback.connectionLost(null);
            }
        } catch (NullPointerException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publish() call disconnectForcibly, " +
                    "NullPointerException = " + e);

            disconnectForcibly();
        }
    }

    /**
     * Only the field is replaced. The library's callback is set in connect, so a callback set here
     * receives library events only after the next connect. Call this after disconnectForcibly so
     * that failures are reported again.
     */
    public void setCallBack(MqttCallback callBack) {
        this.mMqttCallback = callBack;
    }
}
