/*
 * Runs a short MQTT session that reads and writes channel and parameter values of controllers for
 * widgets, then shuts itself down. The package-level entry points record each controller's system
 * and listener, start or reuse the broker connection, and queue a task per request. After
 * connecting, subscriptions are made for every known controller and a TasksThread drains the
 * queues and publishes encrypted payloads. Incoming messages are decrypted with the system's
 * secret key, and the values go to the listeners. Sent tasks stay pending until a channel reply
 * for that controller arrives or a timeout marks them failed. The session ends itself once no task
 * has been added for the thread's lifetime window.
 */
package com.mivolin.core_1msmartphone.model.widget.widget_executor;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.IUserNotificator;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttConnection;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttConnectionListener;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttHelper;
import com.mivolin.core_1msmartphone.model.controllers.mqtt.ControllersMqttManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.mqtt.MqttManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A single shared instance acts both as the broker's callback (messageArrived, connectionLost) and
 * as the connection-state listener of mConnection, so connection events and data events arrive at
 * the same object.
 */
class WidgetMqttSender implements MqttCallback, ControllersMqttConnectionListener {

    private final static String TAG = "1m_cWidgetMqttSender";
    private final static String TAG_LOG = "cWidgetMqttSender ";

    /**
     * Created lazily by getInstance. The inner connect thread also passes it to a new MqttManager
     * when the field is null at that moment.
     */
    private static WidgetMqttSender mInstance;
    /**
     * The notifier handed to listeners in onFailTask. It is set when a session starts and cleared
     * by stopWork.
     */
    private IUserNotificator mUserNotificator;

    /**
     * Created on start or inside a connect attempt, and set to null by innerStop. Every use checks
     * for null first, because another thread may clear it at any time.
     */
    private MqttManager mMqttManager;

    /**
     * Maps each controller MAC (as given by formatMacForMqtt) to its system. This map is the
     * source of secret keys and controller lookups, and it lists the controllers to subscribe on
     * connect and to unsubscribe on stop. Entries are never removed here.
     */
    private final LinkedHashMap<String, ControllersSystem_v2> SYSTEMS_BY_CONTROLLERS_MACS = new LinkedHashMap<>();
    /**
     * Listeners per controller MAC, in insertion order. Each set is replaced or refilled only
     * while the map's own lock is held.
     */
    private final LinkedHashMap<String, Set<IWidgetMqttListener>> LISTENERS_BY_CONTROLLERS_MACS = new LinkedHashMap<>();
    /**
     * The MACs whose topics were subscribed on the current connection. onReceiveTask checks it so
     * a controller is not subscribed twice.
     */
    private final Set<String> SUBSCRIBED_MACS = new HashSet<>();

    /**
     * Queued channel requests per MAC, one map per request. An empty map means a read request (a
     * ping is sent), and a non-empty map means the channel values to write. sendChannelsTasks
     * takes and clears the whole map in one step.
     */
    private final LinkedHashMap<String, List<LinkedHashMap<Integer, Integer>>> TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS
            = new LinkedHashMap<>();
    /**
     * Queued parameter requests per MAC, with the same empty-map-means-read rule as the channel
     * queue.
     */
    private final LinkedHashMap<String, List<LinkedHashMap<Integer, Integer>>> TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS
            = new LinkedHashMap<>();
    /**
     * Requests already published and waiting for a reply. A channel reply removes the channel
     * entries for that controller, and checkFailedTasksAndRemoveThem removes expired ones after
     * notifying the listeners.
     */
    private final Set<MqttTask> TASKS = new HashSet<>();

    /**
     * True while a TasksThread is looping. A second thread started during that time returns at
     * once.
     */
    private AtomicBoolean mTasksThreadWorking = new AtomicBoolean(false);

    /**
     * mWork means a session is active. mNeedWork records whether one is wanted, and stopWork
     * clears it before anything else. mConnecting is true while the outer connect loop runs, and
     * mAttemptConnecting while one broker attempt is in flight. Clearing mNeedConnecting makes the
     * connect loop exit.
     */
    private AtomicBoolean mWork = new AtomicBoolean(false);
    private AtomicBoolean mNeedWork = new AtomicBoolean(false);
    private AtomicBoolean mConnecting = new AtomicBoolean(false);
    private AtomicBoolean mAttemptConnecting = new AtomicBoolean(false);
    private AtomicBoolean mNeedConnecting = new AtomicBoolean(false);
    private ControllersMqttConnection mConnection = new ControllersMqttConnection(this);
    private Security mSecurity = new Security();
    /**
     * Deadline for the task thread. It is pushed forward by
     * TIMEOUT_TASK_THREAD_WORK_AFTER_GET_TASK whenever a task is queued or the thread starts.
     */
    private long mTasksThreadFinishTime;
    /**
     * True only between the start and the end of the background stop thread. messageArrived drops
     * messages and start waits while it is set.
     */
    private boolean mStopping = false;
    /**
     * Milliseconds the task thread keeps running after the last queued task. For example, a task
     * added at time T keeps the loop alive until T + 15000, unless a newer task moves the
     * deadline.
     */
    private final static int TIMEOUT_TASK_THREAD_WORK_AFTER_GET_TASK = 15000;

    private WidgetMqttSender() {}

    /**
     * Synchronized, so concurrent first callers all get the same instance.
     */
    static synchronized WidgetMqttSender getInstance() {
        if (mInstance == null) {
            mInstance = new WidgetMqttSender();
        }
        return mInstance;
    }

    /**
     * Removes the listener by reference and leaves an empty set in place when it was the last one
     * for that MAC. The MAC is normalised first, so it must match the form used when the listener
     * was added.
     */
    void removeListener(String mac, IWidgetMqttListener listener) {
        mac = ControllersHelper.formatMacForMqtt(mac);

        synchronized (LISTENERS_BY_CONTROLLERS_MACS) {
            Set<IWidgetMqttListener> listeners = LISTENERS_BY_CONTROLLERS_MACS.get(mac);
            if (listeners == null) {
                return;
            }

            // Builds a new set rather than removing in place, so any code still iterating the old
            // set (outside this lock) is not disturbed.
            Set<IWidgetMqttListener> newListeners = new LinkedHashSet<>();
            for (IWidgetMqttListener l : listeners) {
                if (l != listener) {
                    newListeners.add(l);
                }
            }

            LISTENERS_BY_CONTROLLERS_MACS.put(mac, newListeners);

            // The notifier is cleared only when the map has no keys at all. Removing the last
            // listener of a MAC still leaves that key behind.
            if (LISTENERS_BY_CONTROLLERS_MACS.size() == 0) {
                mUserNotificator = null;
            }
        }
    }

    /**
     * Read request: it registers the controller and listener, makes sure a session exists, and
     * queues an empty map. The task thread turns that empty map into a ping on channel 0 rather
     * than into value writes.
     */
    void getChannelsValues(String controllerMac, ControllersSystem_v2 system, IWidgetMqttListener listener,
                           IUserNotificator userNotificator) {
        //Вставить задачу.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsValues() controllerMac = " + controllerMac);

        controllerMac = ControllersHelper.formatMacForMqtt(controllerMac);
        onReceiveTask(controllerMac, system, listener, userNotificator);

        // The empty map is the read marker tested by sendChannelsTasks (channelsData.size() == 0).
        LinkedHashMap<Integer, Integer> channelsData = new LinkedHashMap<>();
        addChannelsTask(controllerMac, channelsData);
    }

    /**
     * Parameter read request. It queues an empty map in the parameter queue, which sendParamsTasks
     * also answers with a ping on channel 0.
     */
    void getParamsValues(String controllerMac, ControllersSystem_v2 system, IWidgetMqttListener listener,
                         IUserNotificator userNotificator) {
        //Вставить задачу.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getParamsValues() controllerMac = " + controllerMac);

        controllerMac = ControllersHelper.formatMacForMqtt(controllerMac);
        onReceiveTask(controllerMac, system, listener, userNotificator);

        LinkedHashMap<Integer, Integer> paramsData = new LinkedHashMap<>();
        addParamsTask(controllerMac, paramsData);
    }

    /**
     * Write request: converts UI channel values into model values for this controller and queues
     * them for publishing. It returns without starting a session or queuing anything when the
     * controller is not found in the given system.
     */
    void sendChannelsValues(String controllerMac, ControllersSystem_v2 system, LinkedHashMap<Integer, Integer> channelsValuesByNumbers,
                            IWidgetMqttListener listener, IUserNotificator userNotificator) {

        Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(controllerMac, system.getKey());
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendChannelsValues() RETURN, controller == NULL, controllerMac = " + controllerMac);
            return;
        }

        // The conversion needs the Controller found from the raw MAC and system key, which is why
        // this lookup runs before the MAC is normalised for MQTT.
        LinkedHashMap<Integer, Integer> convertedChannelsValues = ControllersHelper.convertChannelsValuesFromUiForModel(controller,
                channelsValuesByNumbers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendChannelsValues() controllerMac = " + controllerMac
                + ", channelsValuesByNumbers = " + channelsValuesByNumbers + ", convertedChannelsValues = " + convertedChannelsValues);

        // From here on the MQTT form of the MAC is the key for the systems, listeners and task
        // maps.
        controllerMac = ControllersHelper.formatMacForMqtt(controllerMac);
        onReceiveTask(controllerMac, system, listener, userNotificator);

        addChannelsTask(controllerMac, convertedChannelsValues);
    }


    /**
     * Parameter write request. It mirrors sendChannelsValues but uses the parameter conversion and
     * the parameter queue.
     */
    void sendParamsValues(String controllerMac, ControllersSystem_v2 system, LinkedHashMap<Integer, Integer> paramsValuesByNumbers,
                          IWidgetMqttListener listener, IUserNotificator userNotificator) {

        Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(controllerMac, system.getKey());
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendParamsValues() RETURN, controller == NULL, controllerMac = " + controllerMac);
            return;
        }

        // A null controller has already returned above, so the conversion always gets a
        // controller.
        LinkedHashMap<Integer, Integer> convertedParamsValues = ControllersHelper.convertParamsValuesFromUiForModel(controller,
                paramsValuesByNumbers);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendParamsValues() controllerMac = " + controllerMac
                + ", paramsValuesByNumbers = " + paramsValuesByNumbers + ", convertedParamsValues = " + convertedParamsValues);

        controllerMac = ControllersHelper.formatMacForMqtt(controllerMac);
        onReceiveTask(controllerMac, system, listener, userNotificator);

        addParamsTask(controllerMac, convertedParamsValues);
    }

    /**
     * Synchronized so that two requests cannot both see "not connecting and not connected" and
     * start two sessions. The system and listener are stored before any connect, so
     * subscribeControllers and decryption can find them once the broker is reached.
     */
    private synchronized void onReceiveTask(String controllerMac, ControllersSystem_v2 system, IWidgetMqttListener listener,
                                            IUserNotificator userNotificator) {

        setSystemOfController(controllerMac, system);
        addListenerForController(controllerMac, listener);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveTask() mConnecting.get() = "
                + mConnecting.get() + ", mConnection.isConnected() = " + mConnection.isConnected());

        // There is no session yet, so start one. Subscription then happens for every stored
        // controller in onMqttConnected.
        if (!mConnecting.get() && !mConnection.isConnected()) {
            start(userNotificator);
        }

        else if (!subscribedController(controllerMac)) {
            // Reached while already connecting or connected. If the manager is not connected yet,
            // subscribeController returns early, and onMqttConnected covers that controller later.
            subscribeController(controllerMac);
        }
    }

    /**
     * Overwrites any earlier system for the MAC, so the latest request decides which key is used.
     */
    private void setSystemOfController(String mac, ControllersSystem_v2 system) {
        synchronized (SYSTEMS_BY_CONTROLLERS_MACS) {
            SYSTEMS_BY_CONTROLLERS_MACS.put(mac, system);
        }
    }

    /**
     * Reuses the existing set or creates one. The set ignores a listener that is already
     * registered.
     */
    private void addListenerForController(String controllerMac, IWidgetMqttListener listener) {
        synchronized (LISTENERS_BY_CONTROLLERS_MACS) {
            Set<IWidgetMqttListener> listeners = LISTENERS_BY_CONTROLLERS_MACS.get(controllerMac);

            if (listeners == null) {
                listeners = new LinkedHashSet<>();
            }

            listeners.add(listener);
            LISTENERS_BY_CONTROLLERS_MACS.put(controllerMac, listeners);
        }
    }

    /**
     * Lock on the set itself, matching subscribeController and unsubscribeController.
     */
    private boolean subscribedController(String controllerMac) {
        synchronized (SUBSCRIBED_MACS) {
            return SUBSCRIBED_MACS.contains(controllerMac);
        }
    }

    /**
     * Appends one request to the MAC's list, so several requests for a controller are published in
     * order on the next pass of the task thread.
     */
    private void addChannelsTask(String controllerMac, LinkedHashMap<Integer, Integer> channelsData) {
        synchronized (TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS) {
            List<LinkedHashMap<Integer, Integer>> list = TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS.get(controllerMac);
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(channelsData);
            // Putting the list back is needed when it was just created, and harmless otherwise.
            TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS.put(controllerMac, list);
        }

        // Pushes the task thread's deadline so a running thread stays alive long enough to send
        // this task.
        onAddedTask();
    }

    private void addParamsTask(String controllerMac, LinkedHashMap<Integer, Integer> paramsData) {
        synchronized (TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS) {
            List<LinkedHashMap<Integer, Integer>> list = TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS.get(controllerMac);
            if (list == null) {
                list = new ArrayList<>();
            }

            list.add(paramsData);
            TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS.put(controllerMac, list);
        }

        onAddedTask();
    }

    /**
     * The deadline is now plus 15000 ms. If no TasksThread is running, this only matters to the
     * next one, which resets the deadline when it starts.
     */
    private void onAddedTask() {
        mTasksThreadFinishTime = System.currentTimeMillis() + TIMEOUT_TASK_THREAD_WORK_AFTER_GET_TASK;
    }

    /**
     * Marks the session as wanted, waits out any stop still in progress, and then begins
     * connecting if no session is active. Calling it during an active session only sets mNeedWork.
     */
    private void start(IUserNotificator userNotificator) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "start() mWork = " + mWork.get());

        mNeedWork.set(true);
        // Without this wait, a stop thread still running could clear mWork and drop the manager
        // right after this start set them.
        waitingPrevConnectionStop();

        // mNeedWork is checked again because stopWork may have cleared it during the wait.
        if (!mWork.get() && mNeedWork.get()) {

            mWork.set(true);
            // The notifier is stored only for a new session. Later requests keep the first one.
            mUserNotificator = userNotificator;

            // The manager is created here with this as its callback, so messages and connection
            // loss are routed back to this class.
            if (mMqttManager == null) {
                mMqttManager = new MqttManager(this);
            }

            connect();
        }
    }

    /**
     * Polls every 10 ms while a stop is in progress, for at most 5500 ms, and then continues even
     * if the stop has not finished.
     */
    private void waitingPrevConnectionStop() {
        long finishWaitTimeMs = System.currentTimeMillis() + 5500L;
        long curTime = System.currentTimeMillis();
        while (mStopping && finishWaitTimeMs > curTime) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Subscribes both the channel and the parameter wildcard topics of a controller and records
     * the MAC as subscribed. When the manager is missing or not connected, nothing is recorded, so
     * a later call can retry.
     */
    private synchronized void subscribeController(String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeController() controllerMac = " + controllerMac);

        // This early return is the normal path while a connection is still being set up.
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeController() RETURN mMqttManager.isConnected() = "
                    + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()));

            return;
        }

        subscribeControllerChannels(controllerMac);
        subscribeControllerParams(controllerMac);

        // The MAC is added only after both subscribe calls have been issued.
        synchronized (SUBSCRIBED_MACS) {
            SUBSCRIBED_MACS.add(controllerMac);
        }
    }

    /**
     * Topic is the prefix, then the MAC in upper case without colons, then the single-level
     * wildcard "+". This covers every channel topic of the controller, including the multi-value
     * topics 200..255.
     */
    private void subscribeControllerChannels(String cmac) {
        String topic = "1MDEVICE/" + cmac.toUpperCase().replace(":", "") + "/+";

        if (mMqttManager != null && mMqttManager.isConnected()) {
            mMqttManager.subscribe(topic);
        }
    }

    /**
     * Same pattern with the extra "prm" level, so parameter replies arrive on topics that
     * ControllersMqttHelper.isParamTopic recognises.
     */
    private void subscribeControllerParams(String cmac) {
        String topic = "1MDEVICE/" + cmac.toUpperCase().replace(":", "") + "/prm/+";

        if (mMqttManager != null && mMqttManager.isConnected()) {
            mMqttManager.subscribe(topic);
        }
    }

    /**
     * Starts a background loop that keeps launching broker connection attempts, one at a time,
     * until connected, until the session ends, or until innerStop clears mNeedConnecting.
     * Synchronized together with the mConnecting flag, so only one loop runs at a time.
     */
    private synchronized void connect() {

        // A second caller (for example connectionLost during startup) returns here and relies on
        // the loop already running.
        if (mConnecting.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() RETURN, already mConnecting");
            return;
        }

        // Both flags are set before the thread starts. That way isConnecting is already true when
        // this method returns, and onReceiveTask does not start a second session.
        mNeedConnecting.set(true);
        mConnecting.set(true);

        // The outer thread only supervises. Each actual attempt runs in its own thread, so a
        // blocking connect call does not stop the loop from noticing that mNeedConnecting or mWork
        // was cleared.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                long finishWaitTimeMs = System.currentTimeMillis();
                final String user = AppCore.getContext().getResources().getString(R.string.mqtt_user);
                final String password = AppCore.getContext().getResources().getString(R.string.mqtt_password);

                // Checked every 50 ms. Any one of the three conditions failing ends the loop, and
                // mConnecting is then cleared.
                while (mWork.get() && !mConnection.isConnected() && mNeedConnecting.get()) {

                    // Guards against overlapping attempts. A new attempt starts only after the
                    // previous attempt thread has cleared this flag in its last step.
                    if (!mAttemptConnecting.get()) {

                        mAttemptConnecting.set(true);

                        new DaemonThread(new Runnable() {
                            @Override
                            public void run() {
                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread start ");

                                // On a GPRS network this delays the attempt by up to one second.
                                // On other networks it returns at once.
                                waitingInternetGprs();

                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread mMqttManager = " + mMqttManager);
                                // innerStop may have dropped the manager between attempts, so a
                                // fresh one is created with the shared instance as callback.
                                if (mMqttManager == null) {
                                    mMqttManager = new MqttManager(mInstance);
                                }

                                try {
                                    mMqttManager.connect(user, password, "mqtt-broker.example", 1883);
                                    // The connection state comes from the manager after connect
                                    // returns. Setting it on mConnection is what the rest of the
                                    // class reads through isConnected.
                                    mConnection.setConnected(mMqttManager.isConnected());

                                } catch (Exception e) {
                                    MivoLinLogWriter.getInstance().addLog(TAG_LOG
                                            + "connect() Thread " + hashCode() + " Exception = " + e);
                                    // Any failure counts as not connected, and the outer loop
                                    // starts another attempt on its next pass.
                                    mConnection.setConnected(false);
                                }

                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread "
                                        + "finish, connected = " + mConnection.isConnected());

                                // Cleared last, after the state has been recorded, so the outer
                                // loop sees the result before it decides on a new attempt.
                                mAttemptConnecting.set(false);
                            }
                        }).start();
                    }

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    finishWaitTimeMs = System.currentTimeMillis();
                }

                // Reached when connected, when the session stopped, or when a stop was requested.
                // waitingConnectionStop in innerStop polls for this flag.
                mConnecting.set(false);
            }
        }).start();
    }

    /**
     * Waits only when the current network is GPRS. It polls every 10 ms for up to 1000 ms and
     * stops early if the session ends or a connection appears.
     */
    private void waitingInternetGprs() {
        NetState netState = NetworkManager.checkNetwork(AppCore.getContext());

        // On every other network state the method returns without waiting.
        if (netState != NetState.GPRS) {
            return; //Waiting only for 2G, GPRS network.
        }

        final long waitPeriod = 1000L;
        long finishWaitTimeMs = System.currentTimeMillis() + waitPeriod;
        long curTime = System.currentTimeMillis();

        // All four conditions are checked on each pass, so stopWork ends the wait within about 10
        // ms.
        while (mWork.get() && mNeedWork.get() && finishWaitTimeMs > curTime && !mConnection.isConnected()) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * A read request is sent as a ping on channel 0, carrying the value from getPingData.
     */
    private void publishTopicGetChannelsAndParams(String controllerMac) {
        int pingData = getPingData();
        publishControllerTopicWithChannelValue(controllerMac, 0, pingData);
    }

    /**
     * Writes many parameter values by splitting them over numbered multi-value topics under
     * "ctrlp", starting at 255 and counting down. It stops when
     * ControllersMqttHelper.getParamsForTopic returns an empty map for the next topic number.
     */
    private void publishTopicsWithSeveralParamsValuesOfController(String controllerMac, Map<Integer, Integer> allParamsValuesByNumbers) {

        // A disconnected manager sends nothing. Instead it runs connectionLost, which tears down
        // and reconnects if the session is still active. The values in this request are not sent.
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralParamsValuesOfController() mMqttManager.isConnectedAndNotStopping() = "
                    + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()) + ", call connectionLost()");

            connectionLost(null);
            return;
        }

        String controllerId = controllerMac.toUpperCase().replace(":", "");

        int TOPIC_WITH_SEVERAL_PARAMS_VALUES_NUMBER_START = 255; // Начальный номер топика, на который посылаем несколько значений параметров.

        int currentTopicWithSeveralParamsNumber = TOPIC_WITH_SEVERAL_PARAMS_VALUES_NUMBER_START;
        // The smallest number in the request is the base that getParamsForTopic uses to pick each
        // topic's slice. The request must not be empty, because the task thread sends empty maps
        // as pings instead.
        int firstValueNumberInTopic = CollectionHelper.getMinValue(allParamsValuesByNumbers.keySet());

        Map<Integer, Integer> valuesByNumbersForCurrentTopic = ControllersMqttHelper.getParamsForTopic(
                currentTopicWithSeveralParamsNumber, allParamsValuesByNumbers, firstValueNumberInTopic);

        // Each slice is encrypted on its own, with fresh random padding and the current time.
        while (valuesByNumbersForCurrentTopic.size() > 0) {

            String payload = encryptSeveralParamsOrChannelsValues(controllerMac, valuesByNumbersForCurrentTopic);

            if (mMqttManager != null) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralParamsValuesOfController() controllerId = "
                        + controllerId + ", allParamsValuesByNumbers = " + allParamsValuesByNumbers);

                String pushTopic = "1MDEVICE/" + controllerId + "/ctrlp/" + currentTopicWithSeveralParamsNumber;

                mMqttManager.publish(pushTopic, payload);
            }

            // The next slice goes to the topic one lower, for example 255 and then 254. This
            // matches the receive side, where topic 254 carries numbers starting after 10.
            currentTopicWithSeveralParamsNumber--;
            valuesByNumbersForCurrentTopic = ControllersMqttHelper.getParamsForTopic(currentTopicWithSeveralParamsNumber,
                    allParamsValuesByNumbers, firstValueNumberInTopic);
        }
    }

    /**
     * Channel version of the multi-value write. Slices come from
     * ControllersMqttHelper.getChannelsForTopic and are published under "ctrl" on topics 255, 254
     * and so on, until a slice is empty.
     */
    private void publishTopicsWithSeveralChannelsValuesOfController(String controllerMac, Map<Integer, Integer> allChannelsValuesByNumbers) {

        // As with parameters, no connection means this request is dropped and a reconnect is
        // started through connectionLost.
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralChannelsValuesOfController() call connectionLost(), return");
            connectionLost(null);
            return;
        }

        String controllerId = controllerMac.toUpperCase().replace(":", "");

        int TOPIC_WITH_SEVERAL_CHANNELS_VALUES_NUMBER_START = 255; // Начальный номер топика, на который посылаем несколько значений каналов.

        int currentTopicWithSeveralChannelsNumber = TOPIC_WITH_SEVERAL_CHANNELS_VALUES_NUMBER_START;
        int firstValueNumberInTopic = CollectionHelper.getMinValue(allChannelsValuesByNumbers.keySet());

        Map<Integer, Integer> valuesByNumbersForCurrentTopic = ControllersMqttHelper.getChannelsForTopic(
                currentTopicWithSeveralChannelsNumber, allChannelsValuesByNumbers, firstValueNumberInTopic);

        while (valuesByNumbersForCurrentTopic.size() > 0) {

            String payload = encryptSeveralParamsOrChannelsValues(controllerMac, valuesByNumbersForCurrentTopic);

            if (mMqttManager != null) {

                String pushTopic = "1MDEVICE/" + controllerId + "/ctrl/" + currentTopicWithSeveralChannelsNumber;

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralChannelsValuesOfController() controllerId = "
                        + controllerId + ", allChannelsValuesByNumbers = " + allChannelsValuesByNumbers + ", topic = " + pushTopic);

                mMqttManager.publish(pushTopic, payload);
            }

            currentTopicWithSeveralChannelsNumber--;
            valuesByNumbersForCurrentTopic = ControllersMqttHelper.getChannelsForTopic(currentTopicWithSeveralChannelsNumber,
                    allChannelsValuesByNumbers, firstValueNumberInTopic);
        }
    }

    /**
     * Publishes one value to the channel's own topic. With channelNumber 0 this is the ping used
     * for read requests.
     */
    private void publishControllerTopicWithChannelValue(String controllerMac, int channelNumber, int channelValue) {

        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishControllerTopicWithChannelValue() mMqttManager.isConnectedAndNotStopping() = "
                    + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()) + ", call connectionLost()");
            connectionLost(null);
            return;
        }

        // The payload is encrypted with the key of the controller's system. If there is no key, an
        // empty payload is still published.
        String payload = encryptChannelValue(controllerMac, channelValue);
        String controllerId = controllerMac.toUpperCase().replace(":", "");

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishControllerTopicWithChannelValue() controllerId = "
                + controllerId + ", channelNumber = " + channelNumber + ", channelValue = " + channelValue);

        String pushTopic = "1MDEVICE/" + controllerId + "/ctrl/" + channelNumber;

        if (mMqttManager != null) {
            mMqttManager.publish(pushTopic, payload);
        }
    }

    /**
     * Builds a fixed-length packet: two value bytes, then ControllersMqttManager.CRC_IMITATION,
     * then six time bytes from getTimeForTopic. The remaining bytes keep random filler. The result
     * is encrypted with the system key and returned as hex without spaces, or as an empty string
     * when there is no key or encryption fails.
     */
    private String encryptChannelValue(String controllerMac, int channelValue) {
        //Ключ получаем из систем, где храним:
        SecretKey key = getSecretKeyOfSystem(controllerMac);
        byte[] channelsData = Converter.intToByteArray_2(channelValue, true);

        // The buffer is filled with random bytes first, so every byte after the written fields is
        // random.
        byte[] randomData = new byte[ControllersMqttManager.DECRYPTED_PACKET_DATA_LENGTH];
        Random r = new Random();
        r.nextBytes(randomData);
        int offset = 0;

        // The value goes in as two bytes from Converter.intToByteArray_2, and only those two bytes
        // are copied.
        System.arraycopy(channelsData, 0, randomData, offset, 2);
        offset += 2;

        // This marker sits right after the value. decryptValue_SingleEntity expects the same
        // marker at offset 2 of a reply.
        System.arraycopy(ControllersMqttManager.CRC_IMITATION, 0, randomData, offset, ControllersMqttManager.CRC_IMITATION.length);
        offset += ControllersMqttManager.CRC_IMITATION.length;

        // Six bytes of device time follow the marker.
        byte[] byteTimeBytes = getTimeForTopic();
        byte[] timesData = byteTimeBytes;

        System.arraycopy(timesData, 0, randomData, offset, timesData.length);
        offset += timesData.length;

        byte[] encrypted = null;
        if (key != null) {
            try {
                encrypted = mSecurity.synch_encrypt(randomData, key);

            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt() Exception = " + e);
            }
        }

        // Converter.bytesToHex output has its spaces removed, giving a continuous hex string as
        // the payload text.
        return (encrypted != null ? Converter.bytesToHex(encrypted).replace(" ", "") : "");
    }

    /**
     * Packet for several numbered values: a count byte, then the smallest number as a byte, then
     * one two-byte slot per number from min to max, then CRC_IMITATION, then six time bytes, and
     * random filler after that. For example, {3:10, 4:20} gives the bytes 2 and 3, then four value
     * bytes, and the marker starts at offset 6.
     */
    private String encryptSeveralParamsOrChannelsValues(String controllerMac, Map<Integer, Integer> valuesByNumbers) {
        SecretKey key = getSecretKeyOfSystem(controllerMac);
        byte[] data = new byte[ControllersMqttManager.DECRYPTED_PACKET_DATA_LENGTH];

        Random r = new Random();
        r.nextBytes(data);

        int offset = 0;

        // Both fields are cast to a byte, so a count or a starting number above 255 would not fit.
        byte[] numbersData = new byte[] {(byte) valuesByNumbers.size(), (byte) CollectionHelper.getMinValue(valuesByNumbers.keySet())};
        System.arraycopy(numbersData, 0, data, offset, numbersData.length);
        offset += numbersData.length;

        int minNumber = CollectionHelper.getMinValue(valuesByNumbers.keySet());

        int maxNumber = CollectionHelper.getMaxValue(valuesByNumbers.keySet());
        // Numbers are walked in order from min to max, so the slot order follows the numbers, not
        // the map's insertion order. Numbers missing from the map still get a slot, filled with
        // whatever ChannelsHelper.getChannelValueByNumberFromMap returns.
        for (int number = minNumber; number <= maxNumber; number++) {
            int value = ChannelsHelper.getChannelValueByNumberFromMap(valuesByNumbers, number);

            byte[] valuesData = Converter.intToByteArray_2(value, true);
            System.arraycopy(valuesData, 0, data, offset, 2);

            offset += 2;
        }

        // The offset here is 2 + 2 × (max − min + 1), so the marker follows the last value slot.
        System.arraycopy(ControllersMqttManager.CRC_IMITATION, 0, data, offset, ControllersMqttManager.CRC_IMITATION.length);
        offset += ControllersMqttManager.CRC_IMITATION.length;

        byte[] byteTimeBytes = getTimeForTopic();
        byte[] timesData = byteTimeBytes;

        System.arraycopy(timesData, 0, data, offset, timesData.length);
        offset += timesData.length;

        byte[] encrypted = null;
        if (key != null) {
            try {
                encrypted = mSecurity.synch_encrypt(data, key);

            } catch (Exception e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt() Exception = " + e);
            }
        }

        // Returns an empty string when there is no key or encryption failed, and the caller
        // publishes that unchanged.
        return (encrypted != null ? Converter.bytesToHex(encrypted).replace(" ", "") : "");
    }

    /**
     * Turns the device time bytes from ImTimeHelper into a long, divides it by 1000, writes it as
     * eight bytes with Converter.longToByteArray_8, and keeps the first six.
     */
    private byte[] getTimeForTopic() {
        byte[] currentTime = ImTimeHelper.getCurrentTimeForDevice();
        // Integer division drops the remainder: a long of 1234567 becomes 1234.
        long currentLongTime = Converter.byteArrayToLong(currentTime, false) / 1000L;

        byte[] ITimes = Converter.longToByteArray_8(currentLongTime, true);
        // Only bytes 0..5 of the eight-byte array are kept. Which end of the number they hold
        // depends on the byte order chosen by the converter's flag.
        byte[] result = new byte[6];
        System.arraycopy(ITimes, 0, result, 0, 6);

        return result;
    }

    /**
     * Ends the session in the background: unsubscribe, forced disconnect, mark disconnected,
     * cancel connecting, drop the manager. mNeedWork is cleared first, so a start that is waiting
     * on mStopping does not reconnect.
     */
    void stopWork() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWork() mStopping = " + mStopping + ", mWork = " + mWork.get());

        mNeedWork.set(false);

        // A second call while a stop is running, or a call with no active session, does nothing
        // further.
        if (mStopping || !mWork.get()) {
            return;
        }

        // Set before the thread starts, so messageArrived drops messages and start waits from this
        // point on.
        mStopping = true;
        mUserNotificator = null;

        // The stop thread clears mWork before disconnecting. This keeps connectionLost, which may
        // fire during the disconnect, from starting a new connect.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWork() THREAD start");

                mWork.set(false);
                disconnect();

                // The connected flag is cleared on yet another thread, so this stop thread does
                // not wait for that call.
                new DaemonThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnection.setConnected(false);
                    }
                }).start();

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWork() THREAD call innerStop()");
                // innerStop cancels any running connect loop and drops the manager, so the next
                // start builds a new one.
                innerStop();

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopWork() THREAD set mStopping = false");
                mStopping = false;
            }
        }).start();
    }

    /**
     * Cancels the connect loop, waits up to 200 ms for it to finish, then detaches the callback
     * and drops the manager. Both stopWork and connectionLost use it.
     */
    private void innerStop() {
        stopPrevConnection();
        // The wait gives a running connect loop a chance to see mNeedConnecting cleared before the
        // manager is removed.
        waitingConnectionStop();

        // Removing the callback first stops the old manager from calling back into this instance
        // after it is abandoned.
        if (mMqttManager != null) {
            mMqttManager.setCallBack(null);
            mMqttManager = null;
        }
    }

    /**
     * Only clears the flag. The connect loop sees it within its 50 ms poll.
     */
    private void stopPrevConnection() {
        mNeedConnecting.set(false);
    }

    /**
     * Polls every 50 ms while mConnecting is set, for at most 200 ms, so shutdown is never held up
     * for long.
     */
    private void waitingConnectionStop() {
        long finishWaitTimeMs = System.currentTimeMillis() + 200L; //200 мс.
        long curTime = System.currentTimeMillis();

        while (mConnecting.get() && finishWaitTimeMs > curTime) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Topics are unsubscribed while the manager is still connected, because unsubscribeController
     * returns without doing anything on a manager that is not connected.
     */
    private void disconnect() {
        unsubscribeAllControllersTopics();

        if (mMqttManager != null) {
            mMqttManager.disconnectForcibly();
        }
    }

    /**
     * Walks every known controller, so controllers whose subscription never completed are also
     * visited. For those, the remove from SUBSCRIBED_MACS does nothing.
     */
    private void unsubscribeAllControllersTopics() {
        synchronized (SYSTEMS_BY_CONTROLLERS_MACS) {
            for (String controllerMac : SYSTEMS_BY_CONTROLLERS_MACS.keySet()) {
                unsubscribeController(controllerMac);
            }
        }
    }

    /**
     * Unsubscribes the channel wildcard topic and forgets the MAC as subscribed. An exception is
     * logged, and the MAC is still removed.
     */
    private void unsubscribeController(String controllerMac) {

        if (mMqttManager == null || !mMqttManager.isConnected()) {
            return;
        }

        // Builds the MAC part of the topic the same way subscribeControllerChannels does, so the
        // topic strings match.
        String cmac = controllerMac.toUpperCase().replace(":", "");
        String topic = "1MDEVICE/" + cmac + "/+";

        try {
            mMqttManager.unsubscribe(topic);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unsubscribeController() Exception = " + e);
        }

        // Removing the MAC lets onReceiveTask subscribe again on the next connection.
        synchronized (SUBSCRIBED_MACS) {
            SUBSCRIBED_MACS.remove(controllerMac);
        }
    }

    /**
     * False during a stop, even when the broker link is still up.
     */
    boolean isConnectedAndNotStopping() {
        return mConnection.isConnected() && !mStopping;
    }

    boolean isConnecting() {
        return mConnecting.get();
    }

    boolean isConnected() {
        return mConnection.isConnected();
    }

    boolean isWork() {
        return mWork.get();
    }

    //MqttCallback:
    @Override
    public synchronized void connectionLost(Throwable throwable) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() throwable = " + throwable);

        // A throwable whose text contains this marker returns right away: the manager is not torn
        // down and no reconnect is made.
        if (throwable != null && throwable.toString().contains("(32109) - java.io.EOFException")) {
            //По этой ошибке не переподключаемся.
            return;
        }

        // Forced disconnect with the two timeout values given here, so the old client is closed
        // before the manager is dropped.
        if (mMqttManager != null) {
            mMqttManager.disconnectForcibly(1000L, 500L);
        }

        mConnection.setConnected(false);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() call innerStop()");
        // This is the same teardown stopWork uses, but mWork is left as it is.
        innerStop();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() mWork = " + mWork.get());

        // Reconnects only while the session is still active. Publishing methods call
        // connectionLost(null) for this reason, to recover a link that dropped silently.
        if (mWork.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() call connect()");
            connect();
        }
    }

    /**
     * Sorts incoming messages by topic kind: info topics, parameter topics, and everything else as
     * channel topics. Messages are dropped while stopping or when no session is active.
     */
    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() topic = " + topic
                + ", mStopping = " + mStopping + ", mWork = " + mWork.get());

        // Messages that arrive during teardown could otherwise reach listeners or decryption code
        // after the system state has changed.
        if (mStopping || !mWork.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() mStopping = "
                    + mStopping + ", mWork = " + mWork.get() + ", return");
            return;
        }

        // handleInfoTopic has an empty body, so info topics are accepted and ignored.
        if (ControllersMqttHelper.isInfoTopic(topic)) {
            handleInfoTopic(topic, mqttMessage);
        }

        else if (ControllersMqttHelper.isParamTopic(topic)) {
            handleParamTopic(topic, mqttMessage);
        }

        else {
            handleChannelTopic(topic, mqttMessage);
        }
    }

    /**
     * Decodes a parameter reply from the topic number. Topics 200..255 hold several values, and
     * other numbers hold one. Decoding errors are logged and the message is dropped.
     */
    private void handleParamTopic(String topic, MqttMessage mqttMessage) {

        String controllerMac = getControllerMacFromTopic(topic);
        int paramNumber = ControllersMqttHelper.getParamNumberFromTopic(topic);
        int paramValue = 0;
        LinkedHashMap<Integer, Integer> severalParamsValues = new LinkedHashMap<>();

        try {

            //Топики 200..255 несут значения нескольких параметров.
            if (paramNumber >= 200 && paramNumber <= 255) {

                // Each multi-value topic covers ten numbers counted down from 255. Topic 255 gives
                // a start of 0, and topic 253 gives (255 − 253) × 10 = 20, so its values are
                // numbered from 21.
                int startNumber = (255 - paramNumber) * 10;
                severalParamsValues = getSeveralChannelsOrParamsValuesFromMqttMessage(startNumber, mqttMessage, controllerMac, true);
            }

            else {
                paramValue = getValueFromMqttMessage(mqttMessage, controllerMac, (byte) paramNumber, true);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() Exception = " + e);
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() topic = " + topic
                + ", controllerMac = " + controllerMac + ", paramNumber = " + paramNumber + ", paramValue = " + paramValue
                + ", severalParamsValues = " + severalParamsValues);

        // A number of −128 from the topic parser, or a value of Integer.MIN_VALUE, is treated as
        // unusable and dropped.
        if (paramNumber == -128 || paramValue == Integer.MIN_VALUE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() paramNumber = "
                    + paramNumber + ", paramValue = " + paramValue);
            return;
        }

        // Both branches end in handleSeveralParamsValues, which only logs. Parameter replies do
        // not reach listeners and do not clear parameter tasks.
        if (paramNumber >= 200 && paramNumber <= 255) {

            handleSeveralParamsValues(controllerMac, severalParamsValues);
        }

        else {
            handleParamValue(controllerMac, (byte) paramNumber, paramValue);
        }
    }

    /**
     * Decodes a channel reply the same way as handleParamTopic. After the invalid-value checks,
     * number 0 goes to handlePing, 200..255 to the multi-value handler, and any other number to
     * the single-value handler.
     */
    private void handleChannelTopic(String topic, MqttMessage mqttMessage) {

        String controllerMac = getControllerMacFromTopic(topic);
        int chNumber = ControllersMqttHelper.getChannelNumberFromTopic(topic);
        int chValue = 0;
        LinkedHashMap<Integer, Integer> allChannelsValues = new LinkedHashMap<>();

        try {

            //Топики 200..255 несут значения нескольких каналов.
            if (chNumber >= 200 && chNumber <= 255) {

                // Same numbering rule as for parameters: topic 254 gives a start of 10, so its
                // first value is channel 11.
                int startNumber = (255 - chNumber) * 10;
                allChannelsValues = getSeveralChannelsOrParamsValuesFromMqttMessage(startNumber, mqttMessage, controllerMac, false);
            }

            else {
                chValue = getValueFromMqttMessage(mqttMessage, controllerMac, (byte) chNumber, false);
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleChannelTopic() Exception = " + e);
            return;
        }


        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() topic = " + topic
                + ", controllerMac = " + controllerMac + ", chNumber = " + chNumber + ", chValue = " + chValue
                + ", allChannelsValues = " + allChannelsValues);

        // The same sentinel checks as for parameters. A failed decode has already returned in the
        // catch block.
        if (chNumber == -128 || chValue == Integer.MIN_VALUE) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() chNumber = "
                    + chNumber + ", chValue = " + chValue);
            return;
        }

        // Channel 0 is the ping channel: the reply is logged but not delivered, and it does not
        // clear pending tasks.
        if (chNumber == 0) {
            handlePing(controllerMac, chValue);
        }

        else if (chNumber >= 200 && chNumber <= 255) {

            handleSeveralChannelsValues(controllerMac, allChannelsValues);
        }

        else {
            handleChannelValue(controllerMac, (byte) chNumber, chValue);
        }
    }

    /**
     * Logs the ping value and takes no other action.
     */
    private void handlePing(String controllerMac, int chValue) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePing() controllerMac = " + controllerMac + ", value = " + chValue);
    }

    /**
     * Tells every listener of the task's controller that the request timed out, passing the
     * session's current notifier (which may already be null after a stop).
     */
    private void onTaskFailed(MqttTask task) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onTaskFailed() task mac = " + task.getControllerMac()
                + ", channelsTask = " + task.isChannelsTask());

        Set<IWidgetMqttListener> listeners;
        synchronized (LISTENERS_BY_CONTROLLERS_MACS) {
            listeners = LISTENERS_BY_CONTROLLERS_MACS.get(task.controllerMac);
        }
        // The task's MAC is upper case without colons, so listeners registered under a different
        // form of the MAC are not found.
        if (listeners == null) {
            return;
        }

        for (IWidgetMqttListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            // Listeners are called while checkFailedTasksAndRemoveThem holds the TASKS lock, so a
            // listener must not block on that lock.
            listener.onFailTask(task.controllerMac, mUserNotificator);
        }
    }

    /**
     * Only logs the decoded parameter values. No listener is called here.
     */
    private void handleSeveralParamsValues(String controllerMac, LinkedHashMap<Integer, Integer> valuesByNumbers) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSeveralParamsValues() controllerMac = "
                + controllerMac + ", valuesByNumbers = " + valuesByNumbers);
    }

    /**
     * Wraps one value in a map so single and multi-value parameter replies share one path.
     */
    private void handleParamValue(String controllerMac, byte paramNumber, int paramValue) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamValue() controllerMac = " + controllerMac
                + ", paramNumber = " + paramNumber + ", paramValue = " + paramValue);

        LinkedHashMap<Integer, Integer> valuesByNumbers = new LinkedHashMap<>();
        valuesByNumbers.put((int) paramNumber, paramValue);
        handleSeveralParamsValues(controllerMac, valuesByNumbers);
    }

    /**
     * Delivers decoded channel values to the controller's listeners. It first drops the pending
     * channel tasks for that controller, so they do not later time out as failed.
     */
    private void handleSeveralChannelsValues(String controllerMac, LinkedHashMap<Integer, Integer> valuesByNumbers) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSeveralChannelsValues() controllerMac = "
                + controllerMac + ", valuesByNumbers = " + valuesByNumbers);

        // An empty MAC is what getControllerMacFromTopic returns for a topic it could not split.
        if (controllerMac.equals("")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSeveralChannelsValues() RETURN, controllerMac is empty");
            return;
        }

        // Every pending channel task of this controller is cleared by any channel reply, not only
        // by the reply to the matching request.
        removeChannelsTasksOfController(controllerMac);

        Set<IWidgetMqttListener> listeners;
        synchronized (LISTENERS_BY_CONTROLLERS_MACS) {
            listeners = LISTENERS_BY_CONTROLLERS_MACS.get(controllerMac);
        }

        if (listeners == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleSeveralChannelsValues() RETURN, listeners == NULL, controllerMac = " + controllerMac);
            return;
        }

        for (IWidgetMqttListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            listener.onReceiveChannels(controllerMac, valuesByNumbers);
        }
    }

    /**
     * Wraps one channel value in a map so single and multi-value replies reach listeners the same
     * way.
     */
    private void handleChannelValue(String controllerMac, byte chNumber, int chValue) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleChannelValue() controllerMac = " + controllerMac
                + ", channelNumber = " + chNumber + ", channelValue = " + chValue);

        LinkedHashMap<Integer, Integer> valuesByNumbers = new LinkedHashMap<>();
        valuesByNumbers.put((int) chNumber, chValue);
        handleSeveralChannelsValues(controllerMac, valuesByNumbers);
    }

    /**
     * Info topics are routed here and ignored.
     */
    private void handleInfoTopic(String topic, MqttMessage mqttMessage) {}

    /**
     * Publish confirmations are not tracked. A request counts as done only when a reply message
     * arrives.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {}

    private void removeChannelsTasksOfController(String mac) {
        removeTasksOfController(mac, true);
    }

    private void removeParamsTasksOfController(String mac) {
        removeTasksOfController(mac, false);
    }

    /**
     * Collects the matching tasks first and removes them afterwards, because removing inside the
     * for-each loop over the set would throw ConcurrentModificationException.
     */
    private void removeTasksOfController(String mac, boolean channelsTask) {
        Set<MqttTask> toRemove = new HashSet<>();
        synchronized (TASKS) {
            for (MqttTask task : TASKS) {
                // Matches on the task kind and on the exact MAC string, which the MqttTask
                // constructor stored in upper case without colons.
                if (task.isChannelsTask() != channelsTask || !task.getControllerMac().equals(mac)) {
                    continue;
                }
                toRemove.add(task);
            }
            TASKS.removeAll(toRemove);
        }
    }

    /**
     * Returns the path segment between the first and second slash, for example "ABC123" from
     * "1MDEVICE/ABC123/ctrl/5". It returns an empty string when there is no second slash.
     */
    private String getControllerMacFromTopic(String topic) {
        try {
            // When there is no second slash, indexOf returns −1, the next substring call throws,
            // and the catch returns the empty string.
            String rest = topic.substring(topic.indexOf("/") + 1); //удаляем часть топика "1MDEVICE/"
            return rest.substring(0, rest.indexOf("/"));

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerMacFromTopic() topic = "
                    + topic + ", Exception = " + e);
            return "";
        }
    }

    /**
     * Decodes a single-value payload. The bytes are read as UTF-8 text, passed through
     * StringHelper.getStartHex, and then decrypted. Exceptions are logged with the raw payload and
     * rethrown unchanged.
     */
    private int getValueFromMqttMessage(MqttMessage mqttMessage, String controllerMac, byte chNumber, boolean params) throws Exception {
        int chValue = 0;

        try {
            byte[] payloadBytes = mqttMessage.getPayload();

            // The payload holds text, not binary data, which is why it is converted to a string
            // before the hex is parsed.
            final String fullFakeHexString = Converter.byteArrayToStringUtf8(payloadBytes);
            String hex = StringHelper.getStartHex(fullFakeHexString);
            chValue = decryptValue_SingleEntity(hex, controllerMac, chNumber, params);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromMqttMessage() payload = "
                    + Arrays.toString(mqttMessage.getPayload()) + ", Exception = " + e);
            throw e;
        }

        return chValue;
    }

    /**
     * Multi-value counterpart of getValueFromMqttMessage. Any failure is logged and rethrown
     * wrapped in a new Exception.
     */
    private LinkedHashMap<Integer, Integer> getSeveralChannelsOrParamsValuesFromMqttMessage(int startNumber,
                            MqttMessage mqttMessage, String controllerMac, boolean params) throws Exception {
        LinkedHashMap<Integer, Integer> allChannelsValues = new LinkedHashMap<>();

        try {
            byte[] payloadBytes = mqttMessage.getPayload();

            final String fullFakeHexString = Converter.byteArrayToStringUtf8(payloadBytes);
            String hex = StringHelper.getStartHex(fullFakeHexString);
            allChannelsValues = decryptSeveralChannelsOrParamsValues(startNumber, hex, controllerMac, params);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSeveralChannelsOrParamsValuesFromMqttMessage() payload = "
                    + Arrays.toString(mqttMessage.getPayload()) + ", Exception = " + e);

            // Wrapping keeps the original exception as the cause, and handleChannelTopic and
            // handleParamTopic log only the wrapper.
            throw new Exception(e);
        }

        return allChannelsValues;
    }

    /**
     * Decrypts a multi-value reply. The first two bytes are an unsigned count, then come count
     * two-byte values, then the CRC_IMITATION marker. A missing controller, missing key, failed
     * decryption or wrong marker throws an exception.
     */
    private LinkedHashMap<Integer, Integer> decryptSeveralChannelsOrParamsValues(int startNumber, String hex, String controllerMac,
                                                                                 boolean params) throws Exception {
        ControllersSystem_v2 system = SYSTEMS_BY_CONTROLLERS_MACS.get(controllerMac);
        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptSeveralChannelsOrParamsValues() RETURN, " +
                    "system == NULL, controllerMac = " + controllerMac);
            // An unknown MAC yields an empty map instead of an exception. The channel handler then
            // passes an empty map on to the listeners.
            return new LinkedHashMap<>();
        }

        Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(controllerMac, system.getKey());

        if (controller == null) {
            throw new Exception("controller == null");
        }

        SecretKey key = getSecretKeyOfSystem(controllerMac);

        if (key == null) {
            throw new Exception("key == null");
        }

        byte[] encryptedData = Converter.getByteArrayFromHexString(hex);
        byte[] decryptedData = null;

        try {
            decryptedData = mSecurity.synch_decrypt(encryptedData, key);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptSeveralChannelsOrParamsValues() Exception = " + e);
            throw e;
        }

        if (decryptedData == null) {
            throw new Exception("decryptedData == null");
        }

        // The count is read from two bytes with the unsigned flag, so it is never negative.
        final byte[] channelsCountBytes = new byte[2];
        System.arraycopy(decryptedData, 0, channelsCountBytes, 0, channelsCountBytes.length);
        int channelsCount = Converter.byteArrayToInt(channelsCountBytes, false);

        // With a count of 3, the values take bytes 2..7 and the marker is checked at offset 2 + 3
        // × 2 = 8.
        int packetCrcOffset = 2 + channelsCount * 2;
        if (!verifyCrc(decryptedData, packetCrcOffset)) {
            throw new Exception("CRC failed");
        }

        LinkedHashMap<Integer, Integer> allChannelsValues = new LinkedHashMap<>();
        Map<Integer, Boolean> isSignedByChannelsNumbers;
        // Signedness comes from the controller's parameter or channel definitions, whichever
        // matches this reply.
        if (params) {
            isSignedByChannelsNumbers = ControllersHelper.getSignedByParamsNumbers(controller);
        }

        else {
            isSignedByChannelsNumbers = ControllersHelper.getSignedByChannelsNumbers(controller);
        }

        int byteArrayOffset = 2;
        byte channelNumber = 0;
        for (int i = 0; i < channelsCount; i++) {

            byte[] channelValueBytes = new byte[2];
            System.arraycopy(decryptedData, byteArrayOffset, channelValueBytes, 0, channelValueBytes.length);
            byteArrayOffset += channelValueBytes.length;

            int chValue;

            if (params) {
                // The signedness is looked up at start + index, while the value is stored under
                // start + index + 1. For topic 254 the first value looks up key 10 and is stored
                // as number 11. Parameters without an entry are read as signed.
                Boolean isSigned = isSignedByChannelsNumbers.get(startNumber + channelNumber);
                if (isSigned == null) {
                    isSigned = true;
                }

                chValue = Converter.byteArrayToInt(channelValueBytes, isSigned);
                // Numbering starts at 1, so topic 255 fills numbers 1, 2 and so on.
                int chNumber = startNumber + channelNumber + 1;

                allChannelsValues.put(chNumber, chValue);
            }

            else {
                // Channels use the same index scheme, but a channel with no entry is read as
                // unsigned.
                Boolean isSigned = isSignedByChannelsNumbers.get(startNumber + channelNumber);
                if (isSigned == null) {
                    isSigned = false;
                }

                chValue = Converter.byteArrayToInt(channelValueBytes, isSigned);
                int chNumber = startNumber + channelNumber + 1;

                allChannelsValues.put(chNumber, chValue);
            }

            channelNumber++;
        }

        return  allChannelsValues;
    }

    /**
     * Decrypts a single-value reply: two value bytes followed by the CRC_IMITATION marker at
     * offset 2. Unlike the multi-value path, an unknown MAC throws an exception here.
     */
    private int decryptValue_SingleEntity(String hex, String controllerMac, byte chNumber, boolean params) throws Exception {
        ControllersSystem_v2 system = SYSTEMS_BY_CONTROLLERS_MACS.get(controllerMac);
        if (system == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptSeveralChannelsOrParamsValues() RETURN, " +
                    "system == NULL, controllerMac = " + controllerMac);
            throw new Exception("system == null");
        }

        Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(controllerMac, system.getKey());

        if (controller == null) {
            throw new Exception("controller == null");
        }

        SecretKey key = getSecretKeyOfSystem(controllerMac);

        if (key == null) {
            throw new Exception("key == null");
        }

        byte[] encryptedData = Converter.getByteArrayFromHexString(hex);
        byte[] decryptedData;

        try {
            decryptedData = mSecurity.synch_decrypt(encryptedData, key);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptValue_SingleEntity() Exception = " + e);
            throw e;
        }

        if (decryptedData == null) {
            throw new Exception("decryptedData == null");
        }

        // A reply whose marker does not match is rejected before the value is read.
        if (!verifyCrc_SingleEntity(decryptedData)) {
            throw new Exception("CRC failed");
        }

        byte[] chValueBytes = new byte[2];
        System.arraycopy(decryptedData, 0, chValueBytes, 0, 2);

        Map<Integer, Boolean> isSignedByChannelsNumbers = ControllersHelper.getSignedByChannelsNumbers(controller);
        Boolean isSigned;

        // Parameter values are always read as signed. Channel values use the controller's channel
        // map, with unsigned as the default.
        if (params) {
            isSigned = true;
        } else {
            // The channel map key is the channel number minus 1, for example channel 5 looks up
            // key 4, the same offset as in the multi-value path.
            isSigned = isSignedByChannelsNumbers.get((int) chNumber - 1);
            if (isSigned == null) {
                isSigned = false;
            }
        }
        return Converter.byteArrayToInt(chValueBytes, isSigned);
    }

    /**
     * Compares the bytes right after the two value bytes with CRC_IMITATION. A packet too short to
     * hold the marker throws inside the copy and yields false.
     */
    private boolean verifyCrc_SingleEntity(byte[] data) {
        try {
            byte[] crc = new byte[ControllersMqttManager.CRC_IMITATION.length];
            System.arraycopy(data, 2, crc, 0, crc.length);
            return Arrays.equals(crc, ControllersMqttManager.CRC_IMITATION); //пока верификация по заготовке!
        }

        catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() data Exception = " + e);
            return false;
        }
    }

    /**
     * Same marker check at a given offset. An offset taken from a large count that runs past the
     * end of the array returns false instead of throwing.
     */
    private boolean verifyCrc(byte[] data, int startOffset) {
        try {
            byte[] crc = new byte[ControllersMqttManager.CRC_IMITATION.length];
            System.arraycopy(data, startOffset, crc, 0, crc.length);
            return Arrays.equals(crc, ControllersMqttManager.CRC_IMITATION); //пока верификация по заготовке!
        }

        catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() data offsetException = " + e);
            return false;
        }
    }
    //...MqttCallback

    //ControllersMqttConnectionListener:
    @Override
    public void onMqttStartConnecting() {}

    /**
     * Called when the connection listener reports a live connection. If the session is still
     * active, it subscribes every known controller and starts the task thread that publishes the
     * queued requests.
     */
    @Override
    public void onMqttConnected() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onMqttConnected() mWork.get() = "
                + mWork.get());

        // A connection that completes after stopWork has cleared mWork is not used.
        if (!mWork.get()) {
            return;
        }

        subscribeControllers();
        startTasksThread();
    }

    /**
     * Holds the systems lock while subscribing, so new controllers are not added to the map during
     * the walk.
     */
    private void subscribeControllers() {
        synchronized (SYSTEMS_BY_CONTROLLERS_MACS) {
            for (String controllerMac : SYSTEMS_BY_CONTROLLERS_MACS.keySet()) {
                subscribeController(controllerMac);
            }
        }
    }

    /**
     * Resets the deadline to now plus 15000 ms before starting. If a TasksThread is already
     * looping, the new thread exits right away and the old one continues with the new deadline.
     */
    private void startTasksThread() {
        mTasksThreadFinishTime = System.currentTimeMillis() + TIMEOUT_TASK_THREAD_WORK_AFTER_GET_TASK;
        new TasksThread().start();
    }

    /**
     * Disconnects are handled through connectionLost and stopWork, not through this listener
     * callback.
     */
    @Override
    public void onMqttDisconnected() {}
    //...ControllersMqttConnectionListener

    private void sendPingController(String controllerMac) {
        int pingData = getPingData();
        publishControllerTopicWithChannelValue(controllerMac, 0, pingData);
    }

    /**
     * Normalises the MAC to upper case without colons and returns the secret key of its system, or
     * null when the MAC is not in the systems map.
     */
    private SecretKey getSecretKeyOfSystem(String macLabelToLabelsWidgets) {
        macLabelToLabelsWidgets = macLabelToLabelsWidgets.replace(":", "").toUpperCase();
        ControllersSystem_v2 system;
        synchronized (SYSTEMS_BY_CONTROLLERS_MACS) {
            system = SYSTEMS_BY_CONTROLLERS_MACS.get(macLabelToLabelsWidgets);
        }

        return (system == null ? null : system.getSecretKey());
    }

    /**
     * The fixed value sent as the payload of every ping on channel 0.
     */
    private int getPingData() {
        return 2;
    }

    /**
     * Worker loop: every 50 ms it expires failed tasks and sends the queued requests while
     * connected. When the deadline passes it ends the whole session with stopWork.
     */
    private class TasksThread extends DaemonThread {

        @Override
        public void run() {
            // A second TasksThread leaves at once, so only one thread drains the queues.
            if (mTasksThreadWorking.get()) {
                return;
            }

            mTasksThreadWorking.set(true);

            long currentTime = System.currentTimeMillis();
            // The deadline is read again on each pass, so tasks queued later keep the loop
            // running.
            while (currentTime < mTasksThreadFinishTime) {
                checkFailedTasksAndRemoveThem();
                sendTasks();

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                currentTime = System.currentTimeMillis();
            }

            // The flag is cleared before stopWork, so a later onMqttConnected can start a new
            // thread.
            mTasksThreadWorking.set(false);
            stopWork();
        }

        /**
         * Expired tasks are reported to their listeners and removed, all under the TASKS lock, so
         * the same task is never reported twice.
         */
        private void checkFailedTasksAndRemoveThem() {
            Set<MqttTask> toRemove = new HashSet<>();
            synchronized (TASKS) {
                for (MqttTask task : TASKS) {
                    if (!task.isFailed()) {
                        continue;
                    }

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkFailedTasksAndRemoveThem() call onTaskFailed() controllerMac = " + task.getControllerMac());

                    onTaskFailed(task);
                    toRemove.add(task);
                }

                TASKS.removeAll(toRemove);
            }
        }

        /**
         * Nothing is sent while disconnected, and the queued requests stay in their maps until the
         * connection is back.
         */
        private void sendTasks() {
            if (!mConnection.isConnected()) {
                return;
            }

            sendChannelsTasks();
            sendParamsTasks();

            return;
        }

        /**
         * Takes the whole channel queue and clears it under its lock, so requests added during
         * sending wait for the next pass. It then publishes each request, records it as pending,
         * and waits 20 ms before the next one.
         */
        private void sendChannelsTasks() {

            LinkedHashMap<String, List<LinkedHashMap<Integer, Integer>>> tasks = new LinkedHashMap<>();
            // Only the copy and the clear are locked, so requesters are never blocked behind the
            // network calls.
            synchronized (TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS) {
                tasks.putAll(TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS);
                TASKS_CHANNELS_VALUES_BY_CONTROLLERS_MACS.clear();
            }

            long currentTime = System.currentTimeMillis();
            for (String controllerMac : tasks.keySet()) {

                // Stops sending once the deadline has passed or the link is down.
                if (currentTime > mTasksThreadFinishTime || !mConnection.isConnected()) {
                    break;
                }

                List<LinkedHashMap<Integer, Integer>> channelsValuesDatas = tasks.get(controllerMac);
                if (channelsValuesDatas == null) {
                    continue;
                }

                for (LinkedHashMap<Integer, Integer> channelsData : channelsValuesDatas) {

                    if (currentTime > mTasksThreadFinishTime || !mConnection.isConnected()) {
                        return;
                    }

                    if (channelsData == null) {
                        continue;
                    }

                    // The empty map from a read request becomes a ping. A non-empty map is written
                    // as multi-value topics.
                    if (channelsData.size() == 0) {
                        publishTopicGetChannelsAndParams(controllerMac);
                    }

                    else {
                        publishTopicsWithSeveralChannelsValuesOfController(controllerMac, channelsData);
                    }

                    // Each published request is recorded with its send time, so it can later be
                    // cleared by a reply or expire as failed.
                    onSentTask(controllerMac, true);
                    sleepTimeoutBetweenTasks();
                    currentTime = System.currentTimeMillis();
                }
            }
        }

        /**
         * Parameter counterpart of sendChannelsTasks. A parameter read request also sends the
         * channel-0 ping, and the task is recorded as a parameter task.
         */
        private void sendParamsTasks() {

            LinkedHashMap<String, List<LinkedHashMap<Integer, Integer>>> tasks = new LinkedHashMap<>();
            synchronized (TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS) {
                tasks.putAll(TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS);
                TASKS_PARAMS_VALUES_BY_CONTROLLERS_MACS.clear();
            }

            long currentTime = System.currentTimeMillis();
            for (String controllerMac : tasks.keySet()) {

                if (currentTime > mTasksThreadFinishTime || !mConnection.isConnected()) {
                    break;
                }

                List<LinkedHashMap<Integer, Integer>> paramsValuesDatas = tasks.get(controllerMac);
                if (paramsValuesDatas == null) {
                    continue;
                }

                for (LinkedHashMap<Integer, Integer> paramsData : paramsValuesDatas) {

                    if (currentTime > mTasksThreadFinishTime || !mConnection.isConnected()) {
                        return;
                    }

                    if (paramsData == null) {
                        continue;
                    }

                    if (paramsData.size() == 0) {
                        publishTopicGetChannelsAndParams(controllerMac);
                    }

                    else {
                        publishTopicsWithSeveralParamsValuesOfController(controllerMac, paramsData);
                    }

                    onSentTask(controllerMac, false);
                    sleepTimeoutBetweenTasks();
                    currentTime = System.currentTimeMillis();
                }
            }
        }

        /**
         * Records a pending task. Each call creates a new object, so tasks with the same MAC and
         * kind are kept as separate entries in the set.
         */
        private void onSentTask(String controllerMac, boolean channelsTask) {
            MqttTask task = new MqttTask(controllerMac, System.currentTimeMillis(), channelsTask);
            synchronized (TASKS) {
                TASKS.add(task);
            }
        }

        /**
         * A 20 ms gap between published requests.
         */
        private void sleepTimeoutBetweenTasks() {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A pending request: the controller, the send time and the kind (channel or parameter). It is
     * used only for timeout and clear-on-reply bookkeeping.
     */
    private class MqttTask {
        private String controllerMac;
        private long sentTime;
        private boolean channelsTask;

        private MqttTask(String controllerMac, long sentTime, boolean channelsTask) {
            // Stored in upper case without colons, which is the form getControllerMacFromTopic
            // returns, so a reply's MAC can match it in removeTasksOfController.
            this.controllerMac = controllerMac.toUpperCase().replace(":", "");
            this.sentTime = sentTime;
            this.channelsTask = channelsTask;
        }

        private String getControllerMac() {
            return controllerMac;
        }

        /**
         * The timeout depends on the network at the moment of checking: 5000 ms on WiFi, 8000 ms
         * otherwise. A task sent at time T on WiFi counts as failed once the clock passes T +
         * 5000.
         */
        private boolean isFailed() {
            long timeout;
            NetState netState = NetworkManager.checkNetwork(AppCore.getContext());
            if (netState == NetState.WiFi) {
                timeout = 5000L;
            } else {
                timeout = 8000L;
            }
            return (sentTime + timeout < System.currentTimeMillis());
        }

        private boolean isChannelsTask() {
            return channelsTask;
        }
    }

    /**
     * Callbacks for widgets. onFailTask is called when a request times out, and onReceiveChannels
     * receives decoded channel values keyed by channel number starting at 1.
     */
    interface IWidgetMqttListener {
        void onFailTask(String controllerMac, IUserNotificator userNotificator);
        void onReceiveChannels(String controllerMac, LinkedHashMap<Integer, Integer> channelsValuesByNumbers);
        void onReceiveParams(String controllerMac, LinkedHashMap<Integer, Integer> paramsValuesByNumbers);
    }
}
