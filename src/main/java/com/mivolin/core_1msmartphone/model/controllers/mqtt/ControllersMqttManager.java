/*
 * Keeps one MQTT session to the broker for the controllers of the active system and translates
 * between their encrypted topic payloads and ControllersManager calls. start() launches connect
 * threads, and once connected setControllers runs again so each controller's channel, parameter
 * and info topics are subscribed and the controller joins a ping loop. Outgoing values are packed
 * into a 30-byte block made of value bytes, a fixed two-byte marker, six time bytes and random
 * filler, then encrypted with the active system's secret key and published as hex text. Incoming
 * payloads go the reverse way, and one-based topic numbers become zero-based before
 * ControllersManager sees them. Atomic flags, the undefined-channel and undefined-parameter maps,
 * ping tasks and next-ping times are shared by the MQTT callback methods, the ping thread and the
 * connect and stop threads.
 */
package com.mivolin.core_1msmartphone.model.controllers.mqtt;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllingType;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.mqtt.MqttManager;
import com.mivolin.core_1msmartphone.model.security.Security;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Singleton, reached through getInstance(). It is handed to MqttManager as its callback target and
 * to ControllersMqttConnection as its listener, so connection, message and connection-state events
 * all arrive in this one object.
 */
public class ControllersMqttManager implements IControllersMqttManagerUi, MqttCallback, ControllersMqttConnectionListener {

    //region CONST

    private static final String TAG_LOG = "ControllersMqttManager ";

    /**
     * Tag for console-only output through printDebugLogToConsole; TAG_LOG is the prefix used for
     * lines written with addLog.
     */
    private static final String TAG = "1m_ControllersMqttManager";

    /**
     * Channel-0 reply value that reports a failed ping; handlePing treats 1 as a live answer and
     * ignores any other value.
     */
    private static final int PING_FAILED_INT = 0;

    /**
     * How long a sent ping may go unanswered before PingTask.isFailed reports it: 8 s off Wi-Fi
     * and 5 s on Wi-Fi. onPingFromController also adds the Wi-Fi value to the delay before the
     * next ping.
     */
    public static final long PING_TASK_LIVING_TIMEOUT_GPRS = 8000;
    public static final long PING_TASK_LIVING_TIMEOUT_WIFI = 5000;

    /**
     * Interval between two pings to one controller, and also the back-off after a failed ping.
     * PING_TIMEOUT_BETWEEN_DIFFERENT_CONTROLLERS is the pause in milliseconds after each publish
     * while walking several controllers, so their requests go out 20 ms apart.
     */
    private static final long PING_TIMEOUT = 10 * 1000;
    public static final long PING_TIMEOUT_BETWEEN_DIFFERENT_CONTROLLERS = 20;

    /**
     * Layout sizes of a decrypted block. The first two bytes hold the value count of a group, or
     * the value itself for a single entity, and six time bytes follow the marker.
     */
    public static final int BYTES_COUNT_FOR_CHANNELS_COUNT = 2;
    public static final int BYTES_COUNT_FOR_TIME = 6;

    /**
     * Room for payload bytes in one packet. Adding the 2 marker bytes and 6 time bytes gives a 22
     * + 2 + 6 = 30 byte block. Data passed to encryptData must not exceed 22 bytes or
     * System.arraycopy throws. A group of ten values fills it exactly: 2 header bytes plus 10 × 2
     * value bytes.
     */
    public static final int DECRYPTED_DATA_LENGTH = 22;


    /**
     * Fixed marker written right after the data of every outgoing block. verifyCrc and
     * verifyCrc_SingleEntity require it at the matching offset of incoming blocks, and a mismatch
     * makes the decoder throw so the message is dropped.
     */
    public static final byte[] CRC_IMITATION = {(byte) 0xAA, (byte)0xBB};
    public static final int BYTES_COUNT_FOR_CRC = CRC_IMITATION.length;

    public static final int DECRYPTED_PACKET_DATA_LENGTH = DECRYPTED_DATA_LENGTH + BYTES_COUNT_FOR_CRC + BYTES_COUNT_FOR_TIME;

    //endregion

    //region FIELDS

    private static ControllersMqttManager mInstance;

    /**
     * Created lazily by start() or by a connect attempt, and set back to null by innerStop. That
     * is why each use checks it for null first.
     */
    private MqttManager mMqttManager;

    //Каналы, значения которых контроллер еще не передал в приложение
    private final Map<String, Set<String>> UNDEFINED_CHANNELS = new HashMap<>();

    //Параметры, значения которых контроллер еще не передал в приложение
    private final Map<String, Set<String>> UNDEFINED_PARAMS = new HashMap<>();

    /**
     * Keyed by the upper-case MAC without colons. The value is the System.currentTimeMillis()
     * after which the ping loop pings that controller again: 0 means due now, and a missing key
     * makes the loop skip the controller.
     */
    private final ConcurrentHashMap<String, Long> NEXT_PING_TIME_OF_CONTROLLER = new ConcurrentHashMap<>();

    /**
     * Pings still waiting for a reply, one entry per publish. Because it is a copy-on-write set,
     * the loop in checkFailedPingTasks iterates a snapshot, and onPingFailed can remove entries
     * while that loop is running.
     */
    private final CopyOnWriteArraySet<PingTask> PING_TASKS = new CopyOnWriteArraySet<>();

    /**
     * Controllers of the current set. setControllers replaces its contents as a whole, and blocks
     * that need a consistent view synchronize on it.
     */
    private final CopyOnWriteArraySet<Controller> CONTROLLERS = new CopyOnWriteArraySet<>();
    /**
     * MACs whose hardware/firmware/identifier reply has already been handled, stored both in
     * upper-case colon-free form and in ControllersHelper.formatMac form. It is cleared whenever
     * the controller set changes, so the info is accepted again.
     */
    private final Set<String> CONTROLLERS_MACS_RECEIVED_INFO = new HashSet<>();

    /**
     * Controller IDs that the ping loop walks. stopPingPrevControllers puts a new empty set here
     * instead of clearing this one, so a loop already iterating the old set finishes on it
     * undisturbed.
     */
    private CopyOnWriteArraySet<String> mPingControllersMacs = new CopyOnWriteArraySet<>();

    /**
     * mPingThreadNeedWork asks the ping loop to keep running. mPingThreadWorking is set by the
     * loop itself and makes a second PingThread exit instead of running a parallel loop.
     */
    private AtomicBoolean mPingThreadNeedWork = new AtomicBoolean(false);
    private AtomicBoolean mPingThreadWorking = new AtomicBoolean(false);

    /**
     * mWork is true from start() until the stop thread clears it, and mNeedWork holds the last
     * start()/stop() request. mConnecting is held by the outer connect loop, mAttemptConnecting by
     * the one attempt thread in flight, and innerStop clears mNeedConnecting to end the connect
     * loop.
     */
    private AtomicBoolean mWork = new AtomicBoolean(false);
    private AtomicBoolean mNeedWork = new AtomicBoolean(false);
    private AtomicBoolean mConnecting = new AtomicBoolean(false);
    private AtomicBoolean mAttemptConnecting = new AtomicBoolean(false);
    private AtomicBoolean mNeedConnecting = new AtomicBoolean(false);

    /**
     * Holds the connected flag that the rest of the class reads. This manager is passed to it as
     * its listener.
     */
    private ControllersMqttConnection mConnection = new ControllersMqttConnection(this);

    private Security mSecurity = new Security();

    /**
     * Plain booleans written from several threads. mStopping lasts for the background stop
     * sequence: it makes messageArrived drop messages and makes start() wait. mStarted lets
     * startWorkWithControllers run once per session.
     */
    private boolean mStopping = false;
    private boolean mStarted = false;

    //endregion


    private class PingTask {

        /**
         * Stored upper-case and without colons, so it compares equal to the MACs parsed from
         * topics in removeAllPingTaskOfController and isPingTaskForControllerInQueue.
         */
        private String controllerMac;
        private long sentTime;

        private PingTask(String controllerMac, long sentTime) {
            this.controllerMac = controllerMac.toUpperCase().replace(":", "");
            this.sentTime = sentTime;
        }

        private String getControllerMac() {
            return controllerMac;
        }

        /**
         * The network type is read when the task is checked, not when the ping was sent. For
         * example, a ping sent at t = 0 counts as failed after t = 5000 ms on Wi-Fi and after t =
         * 8000 ms on any other network.
         */
        private boolean isFailed() {
            long timeout;
            if (NetworkManager.checkNetwork(AppCore.getContext()) == NetState.WiFi) {
                timeout = PING_TASK_LIVING_TIMEOUT_WIFI;
            } else {
                timeout = PING_TASK_LIVING_TIMEOUT_GPRS;
            }
            return sentTime + timeout < System.currentTimeMillis();
        }

    }

    private ControllersMqttManager() {

    }

    /**
     * Creates the single instance on first use. The method is synchronized so two first callers
     * cannot create two managers.
     */
    public static synchronized ControllersMqttManager getInstance() {
        if (mInstance == null) {
            mInstance = new ControllersMqttManager();
        }
        return mInstance;
    }

    /**
     * Synchronized, so concurrent start() calls run one after another. It first waits for a
     * running stop sequence, so the tail of the previous session cannot tear down the new one.
     * mNeedWork is checked again after the wait because stop() may have been called in the
     * meantime.
     */
    public synchronized void start() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "start() mWork = " + mWork.get());
        mNeedWork.set(true);
        waitingPrevConnectionStop();
        if (!mWork.get() && mNeedWork.get()) {
            mWork.set(true);
            if (mMqttManager == null) {
                mMqttManager = new MqttManager(this);
            }
            connect();
        }
    }

    /**
     * Waits in 10 ms steps while mStopping is set, for at most 5.5 s. After that start() goes on
     * even if the stop thread is still running. Interrupts are printed and the wait continues.
     */
    private void waitingPrevConnectionStop() {
        long timeout = 5500;
        long waitingStartTime = System.currentTimeMillis();
        long curDifference = System.currentTimeMillis();
        while (mStopping && waitingStartTime + timeout > curDifference) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curDifference = System.currentTimeMillis();
        }
    }

    /**
     * Replaces the controller set and rebuilds everything keyed on it. A set that
     * ControllersHelper.isControllersCollectionsEquals reports as equal returns early with no side
     * effects. Otherwise the old controllers are unsubscribed, every channel and param is marked
     * undefined so the next ping asks for values, and ping times are cleared. If the session is
     * already up, mStarted is reset so startWorkWithControllers subscribes and pings the new set.
     */
    public void setControllers(LinkedHashSet<Controller> controllers) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setControllers() controllers.size = " + controllers.size());

        Collection<Controller> prevControllers = new HashSet<>();
        synchronized (CONTROLLERS) {
            if (ControllersHelper.isControllersCollectionsEquals(controllers, CONTROLLERS)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setControllers() RETURN, controllers equal");
                return;
            }
            prevControllers.addAll(CONTROLLERS);
            // The old contents are copied out first, so their topics can be unsubscribed after the
            // lock is released.
            CONTROLLERS.clear();
            CONTROLLERS.addAll(controllers);
        }
        synchronized (CONTROLLERS_MACS_RECEIVED_INFO) {
            CONTROLLERS_MACS_RECEIVED_INFO.clear();
        }

        unsubscribeAllControllersTopics(prevControllers);
        initUndefinedChannels();
        initUndefinedParams();
        initPingTimeForAllControllers();

        if (mConnection.isConnected()) {
            mStarted = false;
            startWorkWithControllers();
        }
        // Pings only IDs in mPingControllersMacs whose next-ping time has passed, which after
        // startWorkWithControllers means the IDs just set to 0. When there is no connection it
        // returns at once.
        sendPingForAllControllers();
    }

    /**
     * Clears stale entries before filling the map again. A controller that ControllersManager
     * cannot resolve in the active system gets no entry, and isAnyChannelUndefined treats a
     * missing entry as undefined.
     */
    private void initUndefinedChannels() {
        UNDEFINED_CHANNELS.clear();
        setAllChannelsOfAllControllersAsUndefined();
    }

    private void setAllChannelsOfAllControllersAsUndefined() {
        synchronized (CONTROLLERS) {
            for (Controller controller : CONTROLLERS) {
                setAllChannelsOfControllerAsUndefined(controller.getMAC());
            }
        }
    }

    /**
     * Resets one controller's entry to every channel number its type exposes over MQTT, stored as
     * strings; setChannelAsDefined later removes numbers as their values arrive. A MAC that is not
     * in the active system is ignored.
     */
    private void setAllChannelsOfControllerAsUndefined(String controllerMac) {
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) {
            return;
        }

        Set<String> controllerChannelsNumbers = ControllersHelper.getChannelsNumbersByControllerTypeForMqtt(controller);

        // The key must match the MAC segment of incoming topics. That segment is the same
        // upper-case, colon-free ID used when subscribing, because MQTT matches topic levels
        // exactly.
        String controllerID = controller.getMAC().toUpperCase().replace(":", "");
        UNDEFINED_CHANNELS.put(controllerID, controllerChannelsNumbers);
    }

    private void initUndefinedParams() {
        UNDEFINED_PARAMS.clear();
        setAllParamsOfAllControllersAsUndefined();
    }

    private void setAllParamsOfAllControllersAsUndefined() {
        synchronized (CONTROLLERS) {
            for (Controller controller : CONTROLLERS) {
                setAllParamsOfControllerAsUndefined(controller.getMAC());
            }
        }
    }

    /**
     * Parameter counterpart of setAllChannelsOfControllerAsUndefined. setParamAsDefined removes
     * entries when grouped parameter values arrive.
     */
    private void setAllParamsOfControllerAsUndefined(String controllerMac) {
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) {
            return;
        }

        Set<String> controllerParamsNumbers = ControllersHelper.getParamsNumbersByControllerTypeForMqtt(controller);

        String controllerID = controller.getMAC().toUpperCase().replace(":", "");
        UNDEFINED_PARAMS.put(controllerID, controllerParamsNumbers);
    }

    /**
     * Once the map is cleared, the ping loop pings no one until startPingController, a ping reply
     * or a ping failure puts a time back.
     */
    private void initPingTimeForAllControllers() {
        synchronized (NEXT_PING_TIME_OF_CONTROLLER) {
            NEXT_PING_TIME_OF_CONTROLLER.clear();
        }
    }

    /**
     * Runs once per session because of mStarted, which setControllers and the stop paths reset.
     * The order matters: the ping loop starts first, then the old ping set and times are dropped,
     * then each controller is subscribed and given a next-ping time of 0 so the loop pings it at
     * once. Last, the info requests go out 100 ms later on their own thread.
     */
    private synchronized void startWorkWithControllers() {
        if (mStarted) {
            return;
        }
        mStarted = true;

        startPingThread();
        stopPingPrevControllers();
        subscriberAllControllersAndStartPingThem();
        getHardwareFirmwareIdentifierOfAllControllersWithDelay();
    }

    /**
     * Clears pending ping tasks, then subscribes and schedules each controller. The loop stops
     * early if the session drops or a stop begins, and the remaining controllers are then left
     * unsubscribed.
     */
    private void subscriberAllControllersAndStartPingThem() {
        synchronized (PING_TASKS) {
            PING_TASKS.clear();
        }
        Set<String> controllersMacs = ControllersHelper.getControllersMacs(CONTROLLERS);
        if (mConnection.isConnected()) {
            for (String controllerMac : controllersMacs) {
                subscribeControllerAndStartPingIt(controllerMac);
                if (!mConnection.isConnected() || mStopping || !mWork.get()) {
                    return;
                }
            }
        }
    }

    private void subscribeControllerAndStartPingIt(String controllerMac) {
        if (mConnection.isConnected()) {
            subscribeController(controllerMac);
            startPingController(controllerMac);
        }
    }

    private void subscriberAllControllers() {
        Set<String> controllersMacs = ControllersHelper.getControllersMacs(CONTROLLERS);
        if (mConnection.isConnected()) {
            for (String controllerMac : controllersMacs) {
                subscribeController(controllerMac);
            }
        }
    }

    /**
     * Subscribes the three topic families of one controller. It returns early when the client is
     * missing or disconnected, or when the MAC is not a controller of the active system. An
     * exception from isConnected is logged and also ends the call.
     */
    private void subscribeController(String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeController() controllerMac = " + controllerMac);

        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        try {
            if (mMqttManager == null || !mMqttManager.isConnected() || controller == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeController() RETURN mMqttManager.isConnected() = " + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()) + ", controller = " + (controller == null ? "NULL" : controller.getAlias()));
                return;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeController() Exception = " + e);
            return;
        }
        subscribeControllerChannels(controllerMac);
        subscribeControllerParams(controllerMac);
        subscribeControllerInfo(controllerMac);
    }

    /**
     * '+' matches exactly one topic level, so this pattern receives 1MDEVICE/<ID>/<n> channel
     * topics but not the prm or info ones, which need their own subscriptions. A failure is logged
     * and not retried.
     */
    private void subscribeControllerChannels(String controllerMac) {

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        String topic = "1MDEVICE/" + controllerID + "/+";
        if (mMqttManager != null && mMqttManager.isConnected()) {
            try {
                mMqttManager.subscribe(topic);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeControllerChannels() Exception = " + e);
            }
        }
    }

    private void subscribeControllerParams(String controllerMac) {

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        String topic = "1MDEVICE/" + controllerID + "/prm/+";
        if (mMqttManager != null && mMqttManager.isConnected()) {
            try {
                mMqttManager.subscribe(topic);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeControllerParams() Exception = " + e);
            }
        }
    }

    /**
     * Receives 1MDEVICE/<ID>/info/<n>, which messageArrived passes to handleInfoTopic.
     */
    private void subscribeControllerInfo(String controllerMac) {

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        String topic = "1MDEVICE/" + controllerID + "/info/+";
        if (mMqttManager != null && mMqttManager.isConnected()) {
            try {
                mMqttManager.subscribe(topic);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "subscribeControllerInfo() Exception = " + e);
            }
        }
    }

    /**
     * A new set is put in place instead of clearing the old one, so a ping loop that is iterating
     * the old set finishes without seeing it half cleared. Next-ping times are cleared as well.
     */
    private void stopPingPrevControllers() {
        mPingControllersMacs = new CopyOnWriteArraySet<>();
        initPingTimeForAllControllers();
    }

    private void startPingControllers() {
        synchronized (PING_TASKS) {
            PING_TASKS.clear();
        }
        Set<String> controllersMacs = ControllersHelper.getControllersMacs(CONTROLLERS);
        if (mConnection.isConnected()) {
            for (String controllerMac : controllersMacs) {
                startPingController(controllerMac);
            }
        }
    }

    /**
     * Adds the normalized ID to the ping set and makes it due at once, since a next-ping time of 0
     * is below the current time.
     */
    private void startPingController(String controllerMac) {
        String controllerID = controllerMac.toUpperCase().replace(":", "");
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startPingController() controllerId = " + controllerID);

        mPingControllersMacs.add(controllerID);
        synchronized (NEXT_PING_TIME_OF_CONTROLLER) {
            NEXT_PING_TIME_OF_CONTROLLER.put(controllerID, 0l);
        }
    }

    /**
     * Starts reconnecting unless a connect loop is already marked as running. The outer daemon
     * thread polls every 50 ms while the manager should work, is not connected and mNeedConnecting
     * is still set. On each pass it starts a new attempt thread only when none is in flight, so
     * attempts do not overlap within this loop. If the loop ends connected, the controller set is
     * applied again to subscribe and ping.
     */
    private void connect() {
        if (mConnecting.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() already mConnecting, return");
            return;
        }
        // Set before the thread starts, so innerStop can end this loop by clearing it.
        mNeedConnecting.set(true);

        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                mConnecting.set(true);
                ControllersManager.getInstance().onMqttStartConnecting();
                final String user = AppCore.getContext().getResources().getString(R.string.mqtt_user);
                final String password = AppCore.getContext().getResources().getString(R.string.mqtt_password);

                while (mWork.get() && !mConnection.isConnected() && mNeedConnecting.get()) {
                    if (!mAttemptConnecting.get()) {
                        mAttemptConnecting.set(true);
                        new DaemonThread(new Runnable() {
                            @Override
                            public void run() {
                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread start ");
                                // On mobile data the attempt first waits up to 1 s. The wait ends
                                // early if a connection appears or work is cancelled.
                                waitingInternetGprs();

                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread mMqttManager = " + mMqttManager);
                                if (mMqttManager == null) {
                                    mMqttManager = new MqttManager(mInstance);
                                }
                                try {
                                    final String broker = ControllersMqttHelper.getBroker();
                                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread call mMqttManager.connect(), broker = " + ((broker != null && broker.length() >= 3) ? (broker.substring(0, 2) + "...") : broker));
                                    // Credentials come from app string resources and the broker
                                    // address from ControllersMqttHelper; 1883 is the standard
                                    // MQTT port. Afterwards the connected flag mirrors the
                                    // client's state, and an exception leaves it false so the
                                    // outer loop tries again.
                                    mMqttManager.connect(user, password, broker, 1883);
                                    mConnection.setConnected(mMqttManager.isConnected());
                                } catch (Exception e) {
                                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread " + this.hashCode() + " Exception = " + e);
                                    mConnection.setConnected(false);
                                }
                                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connect() Thread finish, connected = " + mConnection.isConnected());
                                // Cleared on every path, so the outer loop may start the next
                                // attempt on its following pass.
                                mAttemptConnecting.set(false);
                            }
                        }).start();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mConnecting.set(false);
                if (mConnection.isConnected()) {
                    // Copying and then clearing CONTROLLERS makes the equality check in
                    // setControllers fail. That forces the full re-subscribe and ping path even
                    // though the set itself has not changed.
                    LinkedHashSet<Controller> controllers = new LinkedHashSet<Controller>(CONTROLLERS);
                    CONTROLLERS.clear();
                    setControllers(controllers);
                }
            }
        }).start();
    }

    /**
     * Waits only on GPRS; every other network state returns at once.
     */
    private void waitingInternetGprs() {
        if (NetworkManager.checkNetwork(AppCore.getContext()) == NetState.GPRS) {
            final long timeout = 1000;
            long waitingStartTime = System.currentTimeMillis();
            long curDifference = System.currentTimeMillis();
            while (mWork.get() && mNeedWork.get() && waitingStartTime + timeout > curDifference && !mConnection.isConnected()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curDifference = System.currentTimeMillis();
            }
        }
    }

    /**
     * Publishes parameter values in the groups chosen by ControllersMqttHelper.getParamsForTopic,
     * one encrypted message per group on 1MDEVICE/<ID>/ctrlp/<n>. n counts down from 255 until the
     * helper returns an empty group. With no live client it sends nothing and calls
     * connectionLost(null), which tears the session down and reconnects if work is still on.
     */
    public void publishTopicsWithSeveralParamsValuesOfController(String controllerMac, final Map<Integer, Integer> allParamsValuesByNumbers) {
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralParamsValuesOfController() mMqttManager.isConnectedAndNotStopping() = " + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()) + ", call connectionLost()");
            connectionLost(null);
            return;
        }
        ControllersManager.getInstance().onMqttParamValueSent();

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        // Topic numbers run down from 255, mirroring incoming grouped topics, where topic 255 − k
        // starts at number 10k.
        int baseTopicNumber = 255;
        int minParamNumberOfController = CollectionHelper.getMinValue(allParamsValuesByNumbers.keySet());
        Map<Integer, Integer> paramsForTopic = ControllersMqttHelper.getParamsForTopic(baseTopicNumber, allParamsValuesByNumbers, minParamNumberOfController);

        while (paramsForTopic.size() > 0) {
            String encryptedValue = encryptSeveralParamsOrChannelsValues(paramsForTopic);
            if (mMqttManager != null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralParamsValuesOfController() controllerId = " + controllerID + ", allParamsValuesByNumbers = " + allParamsValuesByNumbers);

                String fullTopic = "1MDEVICE/" + controllerID + "/ctrlp/" + baseTopicNumber;
                try {
                    mMqttManager.publish(fullTopic, encryptedValue);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralParamsValuesOfController() Exception = " + e);
                }
            }
            baseTopicNumber--;
            paramsForTopic = ControllersMqttHelper.getParamsForTopic(baseTopicNumber, allParamsValuesByNumbers, minParamNumberOfController);
        }
    }

    /**
     * Channel counterpart of publishTopicsWithSeveralParamsValuesOfController. It publishes groups
     * on 1MDEVICE/<ID>/ctrl/<n> for n = 255, 254, … until
     * ControllersMqttHelper.getChannelsForTopic returns an empty map.
     */
    public void publishTopicsWithSeveralChannelsValuesOfController(String controllerMac, final Map<Integer, Integer> allChannelsValuesByNumbers) {
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralChannelsValuesOfController() call connectionLost(), return");
            connectionLost(null);
            return;
        }
        ControllersManager.getInstance().onMqttChannelValueSent();

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        int baseTopicNumber = 255;
        int minChannelNumberOfController = CollectionHelper.getMinValue(allChannelsValuesByNumbers.keySet());

        Map<Integer, Integer> channelsForTopic = ControllersMqttHelper.getChannelsForTopic(baseTopicNumber, allChannelsValuesByNumbers, minChannelNumberOfController);

        while (channelsForTopic.size() > 0) {
            String encryptedValue = encryptSeveralParamsOrChannelsValues(channelsForTopic);
            if (mMqttManager != null) {
                String fullTopic = "1MDEVICE/" + controllerID + "/ctrl/" + baseTopicNumber;
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralChannelsValuesOfController() controllerId = " + controllerID + ", allChannelsValuesByNumbers = " + allChannelsValuesByNumbers + ", topic = " + fullTopic);

                try {
                    mMqttManager.publish(fullTopic, encryptedValue);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishTopicsWithSeveralChannelsValuesOfController() Exception = " + e);
                }
            }
            baseTopicNumber--;
            channelsForTopic = ControllersMqttHelper.getChannelsForTopic(baseTopicNumber, allChannelsValuesByNumbers, minChannelNumberOfController);
        }
    }

    /**
     * Publishes one value, or raw service data, to 1MDEVICE/<ID>/ctrl/<channel>. Non-empty data
     * takes precedence and the value is then only logged; otherwise only the value is encrypted. A
     * missing or disconnected client leads to connectionLost(null) instead of a send.
     */
    private void publishControllerTopicWithChannelValue(String controllerMac, int channelNumber, int value, byte[] data) {
        if (mMqttManager == null || !mMqttManager.isConnected()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishControllerTopicWithChannelValue() mMqttManager.isConnectedAndNotStopping() = " + (mMqttManager == null ? "NULL" : mMqttManager.isConnected()) + ", call connectionLost()");
            connectionLost(null);
            return;
        }

        // channel 0 is the service channel (ping, info, reset, time)
        if (channelNumber != 0) {
            ControllersManager.getInstance().onMqttChannelValueSent();
        }

        String encryptedValue;

        if (data != null && data.length != 0) {
            encryptedValue = encryptData(data);
        } else {
            encryptedValue = encryptChannelValue(value);
        }

        String controllerID = controllerMac.toUpperCase().replace(":", "");
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishControllerTopicWithChannelValue() controllerId = " + controllerID + ", channelNumber = " + channelNumber + ", channelValue = " + value + ", addData = " + (data != null ? Converter.bytesToHex(data) : "NULL"));

        String fullTopic = "1MDEVICE/" + controllerID + "/ctrl/" + channelNumber;

        if (mMqttManager != null) {
            try {
                mMqttManager.publish(fullTopic, encryptedValue);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "publishControllerTopicWithChannelValue() Exception = " + e);
            }
        }
    }

    /**
     * The value goes through Converter.intToByteArray_2 with its flag set to true. When that gives
     * two bytes, the marker lands at offsets 2–3 and the time at 4–9, where
     * decryptValue_SingleEntity reads them.
     */
    private String encryptChannelValue(int value) {
        byte[] valueBytes = Converter.intToByteArray_2(value, true);
        return encryptData(valueBytes);
    }

    /**
     * Builds the 30-byte block. The buffer is first filled with random bytes, then the data is
     * written from offset 0, the marker right after it and six time bytes after that; the rest
     * stays random. For example, 7 data bytes give data at 0–6, marker at 7–8, time at 9–14 and
     * filler at 15–29. With no active system there is no key, and the result is an empty string.
     */
    private String encryptData(byte[] data) {
        SecretKey key = getSecretKeyOfActiveSystem();

        byte[] resultData = new byte[DECRYPTED_PACKET_DATA_LENGTH];

        Random rand = new Random();
        rand.nextBytes(resultData);

        int pos = 0;
        System.arraycopy(data, 0, resultData, pos, data.length);

        pos += data.length;
        System.arraycopy(CRC_IMITATION, 0, resultData, pos, CRC_IMITATION.length);

        pos += CRC_IMITATION.length;
        byte[] timeTopic = getTimeForTopic();
        System.arraycopy(timeTopic, 0, resultData, pos, timeTopic.length);
        pos += timeTopic.length;

        byte[] encryptedData = null;
        if (key != null) {
            try {
                encryptedData = mSecurity.synch_encrypt(resultData, key);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt() Exception = " + e);
            }
        }

        // The ciphertext is sent as hex text, and any spaces bytesToHex puts between bytes are
        // removed.
        return encryptedData != null ? Converter.bytesToHex(encryptedData).replace(" ", "") : "";
    }

    /**
     * Group variant of encryptData. Header byte 0 holds the entry count and byte 1 the lowest
     * number, followed by each value's intToByteArray_2 encoding from the lowest number to the
     * highest, then the marker and time. For example, keys 3, 4 and 5 give header [3, 3], values
     * at 2–7, marker at 8–9 and time at 10–15. The numbers should span at most ten, because 2 + 10
     * × 2 + 2 + 6 already fills the 30 bytes.
     */
    private String encryptSeveralParamsOrChannelsValues(Map<Integer, Integer> data) {

        SecretKey key = getSecretKeyOfActiveSystem();

        byte[] resultData = new byte[DECRYPTED_PACKET_DATA_LENGTH];

        Random rand = new Random();
        rand.nextBytes(resultData);

        int pos = 0;
        byte[] dataCount = new byte[]{(byte) data.size(), (byte) CollectionHelper.getMinValue(data.keySet())};
        System.arraycopy(dataCount, 0, resultData, pos, dataCount.length);
        pos += dataCount.length;

        int minChannelNumber = CollectionHelper.getMinValue(data.keySet());
        int maxChannelNumber = CollectionHelper.getMaxValue(data.keySet());
        for (int i = minChannelNumber; i <= maxChannelNumber; i++) {

            // A number missing from the map between the lowest and highest still takes a slot, and
            // ChannelsHelper.getChannelValueByNumberFromMap decides what is written there.
            int value = ChannelsHelper.getChannelValueByNumberFromMap(data, i);
            byte[] valueBytes = Converter.intToByteArray_2(value, true);
            System.arraycopy(valueBytes, 0, resultData, pos, valueBytes.length);
            pos += valueBytes.length;
        }

        System.arraycopy(CRC_IMITATION, 0, resultData, pos, CRC_IMITATION.length);
        pos += CRC_IMITATION.length;

        byte[] timeTopic = getTimeForTopic();
        System.arraycopy(timeTopic, 0, resultData, pos, timeTopic.length);
        pos += timeTopic.length;

        byte[] encryptedData = null;
        if (key != null) {
            try {
                encryptedData = mSecurity.synch_encrypt(resultData, key);
            } catch (Exception e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "encrypt() Exception = " + e);
            }
        }

        return encryptedData != null ? Converter.bytesToHex(encryptedData).replace(" ", "") : "";
    }

    /**
     * Reads the device time from ImTimeHelper, divides it by 1000 and keeps the first six bytes of
     * its eight-byte form; handleTimeFromTopic multiplies by 1000 on the way back. For example, 12
     * 345 becomes 12 and comes back as 12 000, so the remainder is lost.
     */
    private byte[] getTimeForTopic() {
        long time = Converter.byteArrayToLong(ImTimeHelper.getCurrentTimeForDevice(), false);
        time /= 1000;
        byte[] timeBytes = Converter.longToByteArray_8(time, true);
        byte[] timeForTopic = new byte[BYTES_COUNT_FOR_TIME];
        System.arraycopy(timeBytes, 0, timeForTopic, 0, BYTES_COUNT_FOR_TIME);
        return timeForTopic;
    }

    /**
     * Returns at once and runs the teardown on a daemon thread. mNeedWork is cleared first, which
     * also ends a waitingInternetGprs wait.
     */
    public void stop() {
        mNeedWork.set(false);
        // Nothing happens if a stop is already running or work never started.
        if (!mStopping && mWork.get()) {
            mStopping = true;
            mStarted = false;
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() run start");
                    mWork.set(false);
                    disconnect();
                    // The connected flag is cleared on its own thread, so the stop sequence goes
                    // on without waiting for that call.
                    new DaemonThread(new Runnable() {
                        @Override
                        public void run() {
                            mConnection.setConnected(false);
                        }
                    }).start();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() call innerStop()");
                    // The thread clears mWork before disconnecting, so the connect loop, the GPRS
                    // wait and messageArrived stop acting on this session.
                    innerStop();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() set mStopping = false");
                    // Cleared last, so a start() waiting in waitingPrevConnectionStop keeps
                    // waiting until the client is gone and innerStop has finished.
                    mStopping = false;
                }
            }).start();
        }
    }

    /**
     * Shared by stop() and connectionLost(). It ends the connect loop, stops the ping loop and
     * clears ping tasks, and gives a running connect loop up to 200 ms to exit. Then it detaches
     * the callback and drops the client, so the next connect builds a new MqttManager.
     */
    private void innerStop() {
        mStarted = false;
        stopPrevConnection();
        stopPingThread();
        waitingConnectionStop();
        if (mMqttManager != null) {
            try {
                mMqttManager.setCallBack(null);
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "innerStop() Exception = " + e);
            }
            mMqttManager = null;
        }
    }

    private void stopPrevConnection() {
        mNeedConnecting.set(false);
    }

    /**
     * Polls every 50 ms for up to 200 ms. A connect loop still running after that exits on its
     * next pass, once it sees mNeedConnecting false.
     */
    private void waitingConnectionStop() {
        long timeout = 200;
        long waitingStartTime = System.currentTimeMillis();
        long curDifference = System.currentTimeMillis();
        while (mConnecting.get() && waitingStartTime + timeout > curDifference) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            curDifference = System.currentTimeMillis();
        }
    }

    /**
     * Unsubscribes first, while the client may still be connected, because unsubscribeController
     * skips everything once the client reports disconnected. Then it forces the client down.
     */
    private void disconnect() {

        synchronized (CONTROLLERS) {
            unsubscribeAllControllersTopics(CONTROLLERS);
        }
        try {
            if (mMqttManager != null) {
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "disconnect() call mMqttManager.disconnectForcibly()");
                mMqttManager.disconnectForcibly();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "disconnect() Exception = " + e);
        }
    }

    private void unsubscribeAllControllersTopics(Collection<Controller> controllers) {
        Set<String> controllersMacs = ControllersHelper.getControllersMacs(controllers);
        for (String controllerMac : controllersMacs) {
            unsubscribeController(controllerMac);
        }
    }

    /**
     * Removes the channel wildcard 1MDEVICE/<ID>/+, and does nothing without a connected client.
     */
    private void unsubscribeController(String controllerMac) {

        if (mMqttManager == null || !mMqttManager.isConnected()) {
            return;
        }
        String controllerShortId = controllerMac.toUpperCase().replace(":", "");
        String topic = "1MDEVICE/" + controllerShortId + "/+";
        try {
            mMqttManager.unsubscribe(topic);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "unsubscribeController() Exception = " + e);
        }
    }

    /**
     * Returns false during the background stop sequence even while the flag still reads connected.
     */
    @Override
    public boolean isConnectedAndNotStopping() {
        return mConnection.isConnected() && !mStopping;
    }

    @Override
    public boolean isConnecting() {
        return mConnecting.get();
    }

    public boolean isConnected() {
        return mConnection.isConnected();
    }

    @Override
    public boolean isWork() {
        return mWork.get();
    }

    /**
     * Forces a new value request for one controller, but only while working and when the MAC is in
     * the current set. After the channels are marked undefined, isAnyChannelUndefined returns
     * true, also when the controller could not be resolved and has no entry, so the ping carries
     * value 2. Old ping tasks are dropped first so only this ping's deadline counts.
     */
    @Override
    public void getChannelsValuesOfController(String controllerMac) {
        if (!mWork.get()) {
            return;
        }

        if (!ControllersHelper.getControllersMacs(CONTROLLERS).contains(controllerMac)) {
            return;
        }

        setAllChannelsOfControllerAsUndefined(controllerMac);
        removeAllPingTaskOfController(controllerMac);
        sendPingController(controllerMac);
    }

    /**
     * The teardown runs only for a null throwable, as passed by the publish methods; a non-null
     * cause is just logged. The teardown forces the client down, clears the connected flag, runs
     * innerStop and, if work is still on, connects again.
     */
    @Override
    public void connectionLost(Throwable throwable) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() throwable = " + throwable);
        if (throwable != null) {
            return;
        }

        if (mMqttManager != null) {
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "connectionLost() call mMqttManager.disconnectForcibly()");
            try {
                mMqttManager.disconnectForcibly();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() mMqttManager.disconnectForcibly() Exception = " + e);
            }
        }

        mConnection.setConnected(false);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() call innerStop()");
        innerStop();
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() mWork = " + mWork.get());
        // mWork stays true after a lost connection, so the manager reconnects. After stop() it is
        // false, and nothing reconnects.
        if (mWork.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "connectionLost() call connect()");
            connect();
        }
    }

    /**
     * Drops every message during a stop or when not working. The order of the checks matters: info
     * and parameter topics are tested first, and anything else is handled as a channel topic.
     */
    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() topic = " + topic + ", mStopping = " + mStopping + ", mWork = " + mWork.get());
        if (mStopping || !mWork.get()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() mStopping = " + mStopping + ", mWork = " + mWork.get() + ", return");
            return;
        }
        if (ControllersMqttHelper.isInfoTopic(topic)) {
            handleInfoTopic(topic, mqttMessage);
        } else if (ControllersMqttHelper.isParamTopic(topic)) {
            handleParamTopic(topic, mqttMessage);
        } else {
            handleChannelTopic(topic, mqttMessage);
        }
    }

    private void handleInfoTopic(String topic, MqttMessage mqttMessage) {
        String controllerMac = getControllerMacFromTopic(topic);

        int infoNumber = ControllersMqttHelper.getParamNumberFromTopic(topic);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleInfoTopic() topic = " + topic);

        switch (infoNumber) {
            case 0:
                handleInfoTopic_Hardware_Firmware_Identifier(controllerMac, mqttMessage);
                break;
        }
    }

    private void handleInfoTopic_Hardware_Firmware_Identifier(String controllerMac, MqttMessage mqttMessage) {
        // Each controller's info is handled once per controller set. Later replies return here
        // until setControllers clears the set.
        synchronized (CONTROLLERS_MACS_RECEIVED_INFO) {
            if (CONTROLLERS_MACS_RECEIVED_INFO.contains(controllerMac)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleInfoTopic_Hardware_Firmware_Identifier() RETURN, already handled hardware firmware identifier");
                return;
            }
        }

        byte[] rawData;
        try {
            rawData = getRawDataOfHardwareFirmwareIdentifierFromMqttMessage(mqttMessage);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleInfoTopic_Hardware_Firmware_Identifier() Exception = " + e + ", mqttMessage = " + mqttMessage);
            return;
        }
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleInfoTopic_Hardware_Firmware_Identifier() controllerMac = " + controllerMac + ", rawData = " + Converter.bytesToHex(rawData));

        // Both spellings are stored, so the contains check above matches whichever form the MAC
        // comes in.
        String controllerMacUpCaseWithoutColons = controllerMac.replace(":", "").toUpperCase();
        String controllerMacWithoutColons = ControllersHelper.formatMac(controllerMac);

        synchronized (CONTROLLERS_MACS_RECEIVED_INFO) {
            CONTROLLERS_MACS_RECEIVED_INFO.add(controllerMacUpCaseWithoutColons);
            CONTROLLERS_MACS_RECEIVED_INFO.add(controllerMacWithoutColons);
        }

        int hardware = ControllersMqttHelper.getHardwareFromRawData(rawData);

        int firmware = ControllersMqttHelper.getFirmwareFromRawData(rawData);

        ControllerUid uid = ControllersMqttHelper.getControllerUidFromRawData(rawData);
        // The MAC is already marked as received, so a reply without a usable UID is not processed
        // again until the set is cleared.
        if (uid == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleInfoTopic_Hardware_Firmware_Identifier() RETURN, uid == NULL");
            return;
        }

        ControllersManager.getInstance().onReceiveDataOfControllerByMqtt(controllerMac, hardware, firmware, uid);
    }

    /**
     * The payload is read as UTF-8 text and StringHelper.getStartHex takes the hex part, which is
     * then decrypted. Any failure is logged with the raw payload and rethrown wrapped in a new
     * Exception.
     */
    private byte[] getRawDataOfHardwareFirmwareIdentifierFromMqttMessage(MqttMessage mqttMessage) throws Exception {
        try {
            String hexInfoAsString = StringHelper.getStartHex(Converter.byteArrayToStringUtf8(mqttMessage.getPayload()));
            return decryptInfoTopic(hexInfoAsString);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getRawDataOfHardwareFirmwareIdentifierFromMqttMessage() payload = " + Arrays.toString(mqttMessage.getPayload()) + ", Exception = " + e);
            throw new Exception(e);
        }
    }

    /**
     * Unlike the value decoders, this checks neither the marker nor the time and returns the whole
     * decrypted block for ControllersMqttHelper to parse. A missing key or a null result throws.
     */
    private byte[] decryptInfoTopic(String encryptedDataAsHexString) throws Exception {

        SecretKey key = getSecretKeyOfActiveSystem();

        if (key == null) {
            throw new Exception("key == null");
        }

        byte[] encryptedData = Converter.getByteArrayFromHexString(encryptedDataAsHexString);

        byte[] decryptedData;
        try {
            decryptedData = mSecurity.synch_decrypt(encryptedData, key);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptSeveralChannelsOrParamsValues() Exception = " + e);
            throw e;
        }
        if (decryptedData == null) {
            throw new Exception("decryptedData == null");
        }

        return decryptedData;
    }

    /**
     * Numbers 200–255 carry a group of values and all others a single value; group topic n starts
     * at (255 − n) × 10. For example, prm/254 gives base 10 and decoded keys from 11. A decoding
     * error ends the call. After handling, a controller whose channels are still undefined is
     * pinged again, and that ping asks for values.
     */
    private void handleParamTopic(String topic, MqttMessage mqttMessage) {
        String controllerMac = getControllerMacFromTopic(topic);

        int paramNumber = ControllersMqttHelper.getParamNumberFromTopic(topic);

        int paramValue = 0;
        Map<Integer, Integer> severalParamsValues = new HashMap<>();

        try {
            if (paramNumber < 200 || paramNumber > 255) {
                paramValue = getValueFromMqttMessage(mqttMessage, controllerMac, (byte) paramNumber, true);
            } else {
                // topics 255..200 carry groups of 10 values each
                int baseChannelNumber = (255 - paramNumber) * 10;
                severalParamsValues = getSeveralChannelsOrParamsValuesFromMqttMessage(baseChannelNumber, mqttMessage, controllerMac, true);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() Exception = " + e);
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() topic = " + topic + ", controllerMac = " + controllerMac + ", paramNumber = " + paramNumber + ", paramValue = " + paramValue + ", severalParamsValues = " + severalParamsValues);

        // A number of −128 or a value of Integer.MIN_VALUE marks an unusable message, which is
        // only logged.
        if (paramNumber != -128 && paramValue != Integer.MIN_VALUE) {
            if (paramNumber >= 200 && paramNumber <= 255) {
                handleSeveralParamsValues(controllerMac, severalParamsValues);
            } else {
                handleParamValue(controllerMac, (byte) paramNumber, paramValue);
            }
            if (isAnyChannelUndefined(controllerMac)) {
                sendPingController(controllerMac);
            }
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleParamTopic() paramNumber = " + paramNumber + ", paramValue = " + paramValue);
        }
    }

    /**
     * Same split as handleParamTopic, plus channel 0, which carries ping replies. For example,
     * ctrl/253 gives base 20 and keys from 21.
     */
    private void handleChannelTopic(String topic, MqttMessage mqttMessage) {
        String controllerMac = getControllerMacFromTopic(topic);

        int channelNumber = ControllersMqttHelper.getChannelNumberFromTopic(topic);

        int channelValue = 0;
        Map<Integer, Integer> allChannelsValues = new HashMap<>();

        try {
            if (channelNumber < 200 || channelNumber > 255) {
                channelValue = getValueFromMqttMessage(mqttMessage, controllerMac, (byte) channelNumber, false);

            } else {
                // topics 255..200 carry groups of 10 values each
                int baseChannelNumber = (255 - channelNumber) * 10;
                allChannelsValues = getSeveralChannelsOrParamsValuesFromMqttMessage(baseChannelNumber, mqttMessage, controllerMac, false);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleChannelTopic() Exception = " + e);
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() topic = " + topic + ", controllerMac = " + controllerMac + ", chNumber = " + channelNumber + ", chValue = " + channelValue + ", allChannelsValues = " + allChannelsValues);

        if (channelNumber != -128 && channelValue != Integer.MIN_VALUE) {
            if (channelNumber == 0) {
                handlePing(controllerMac, channelValue);
            } else if (channelNumber >= 200 && channelNumber <= 255) {
                handleSeveralChannelsValues(controllerMac, allChannelsValues);
            } else {
                handleChannelValue(controllerMac, (byte) channelNumber, channelValue);
            }
        } else {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "messageArrived() chNumber = " + channelNumber + ", chValue = " + channelValue);
        }
    }

    /**
     * Value 0 reports a failed ping. Value 1 is a live reply, and it also adds a controller of the
     * current set that is missing from the ping set. Any other value is ignored.
     */
    private void handlePing(String controllerMac, int value) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePing() controllerMac = " + controllerMac + ", value = " + value);
        if (value == PING_FAILED_INT) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePing() call onPingFailed() controllerMac = " + controllerMac);
            onPingFailed(controllerMac);
        } else if (value == 1) {
            if (!mPingControllersMacs.contains(controllerMac)
                    && ControllersHelper.getControllersMacs(CONTROLLERS).contains(controllerMac)) {
                mPingControllersMacs.add(controllerMac);
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePing() call onPingFromController() controllerMac = " + controllerMac);
            onPingFromController(controllerMac);
        }
    }

    /**
     * Called for a reply of 0 and by the ping loop for an expired task. It drops the controller's
     * pending pings and marks its channels undefined, so the next ping asks for values. It then
     * sets the controller's state to Disable and schedules the next ping 10 s later.
     */
    private void onPingFailed(String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onPingFailed() controllerMac = " + controllerMac);
        removeAllPingTaskOfController(controllerMac);
        setAllChannelsOfControllerAsUndefined(controllerMac);
        ControllersManager.getInstance().setControllerState(ControllersManager.getInstance().getIdentifierOfControllerByMacOfActiveSystem(controllerMac), NetworkDevice.State.Disable);
        synchronized (NEXT_PING_TIME_OF_CONTROLLER) {
            NEXT_PING_TIME_OF_CONTROLLER.put(controllerMac.replace(":", "").toUpperCase(), System.currentTimeMillis() + PING_TIMEOUT);
        }
    }

    /**
     * Group keys arrive one-based (base + 1 onward). The undefined set is updated with those keys,
     * while ControllersManager receives them shifted down by one. An empty MAC, which comes from
     * an unparseable topic, is ignored. Receiving values switches the controlling type to Cloud.
     */
    private void handleSeveralParamsValues(String controllerMac, Map<Integer, Integer> severalParamsValuesWithOtherIndexes) {
        if (controllerMac.equals("")) {
            return;
        }

        Map<Integer, Integer> severalParamsValuesWithCorrectIndexes = new HashMap<>();
        for (Integer paramNumber : severalParamsValuesWithOtherIndexes.keySet()) {
            severalParamsValuesWithCorrectIndexes.put(paramNumber - 1, severalParamsValuesWithOtherIndexes.get(paramNumber));
        }

        for (Integer paramNumber : severalParamsValuesWithOtherIndexes.keySet()) {
            setParamAsDefined(controllerMac, paramNumber);
        }

        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }

        ControllersManager.getInstance().onMqttSeveralParamsValuesReceived(controllerMac, severalParamsValuesWithCorrectIndexes);
    }

    /**
     * Any parameter message switches the controlling type to Cloud, even one rejected right after.
     * Numbers of 0 or below are not forwarded, and that includes numbers 128–199, which turn
     * negative when cast to byte. For example, prm/5 reaches the manager as index 4.
     */
    private void handleParamValue(String controllerMac, byte paramNumber, int paramValue) {
        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }

        if (controllerMac.equals("") || paramNumber <= 0) {
            return;
        }

        ControllersManager.getInstance().onMqttParamValueReceived(controllerMac, (byte) (paramNumber - 1), paramValue);
    }

    /**
     * Marks the received channels defined before the empty-MAC check; an empty MAC has no entry,
     * so that step then does nothing. Keys are shifted from one-based to zero-based for
     * ControllersManager.
     */
    private void handleSeveralChannelsValues(String controllerMac, Map<Integer, Integer> severalChannelsValuesWithOtherIndexes) {
        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }

        for (Integer channelNumber : severalChannelsValuesWithOtherIndexes.keySet()) {
            setChannelAsDefined(controllerMac, channelNumber);
        }

        if (controllerMac.equals("")) {
            return;
        }

        Map<Integer, Integer> allChannelsValuesWithCorrectIndexes = new HashMap<>();
        for (Integer channelNumber : severalChannelsValuesWithOtherIndexes.keySet()) {
            allChannelsValuesWithCorrectIndexes.put(channelNumber - 1, severalChannelsValuesWithOtherIndexes.get(channelNumber));
        }
        ControllersManager.getInstance().onMqttAllChannelsValuesReceived(controllerMac, allChannelsValuesWithCorrectIndexes);
    }

    /**
     * For example, ctrl/5 marks channel "5" defined and reaches ControllersManager as index 4.
     * Channel numbers of 0 or below are not forwarded.
     */
    private void handleChannelValue(String controllerMac, byte channelNumber, int channelValue) {
        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }

        setChannelAsDefined(controllerMac, channelNumber);

        if (controllerMac.equals("") || channelNumber <= 0) {
            return;
        }

        ControllersManager.getInstance().onMqttChannelValueReceived(controllerMac, (byte) (channelNumber - 1), channelValue);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

    }

    /**
     * Returns the second topic level, so "1MDEVICE/ABC/prm/5" gives "ABC". A topic without a
     * second slash throws inside and gives an empty string, which the handlers reject.
     */
    private String getControllerMacFromTopic(String topic) {
        String controllerMac;
        try {
            String topicWithoutPrefix = topic.substring(topic.indexOf("/") + 1);
            controllerMac = topicWithoutPrefix.substring(0, topicWithoutPrefix.indexOf("/"));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getControllerMacFromTopic() topic = " + topic + ", Exception = " + e);
            controllerMac = "";
        }
        return controllerMac;
    }

    /**
     * Decodes a single-value payload. A failure is logged with the raw payload and rethrown
     * unchanged.
     */
    private int getValueFromMqttMessage(MqttMessage mqttMessage, String controllerMac, byte paramNumber, boolean isParam) throws Exception {

        try {
            String hexValueAsString = StringHelper.getStartHex(Converter.byteArrayToStringUtf8(mqttMessage.getPayload()));
            return decryptValue_SingleEntity(hexValueAsString, controllerMac, paramNumber, isParam);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueFromMqttMessage() payload = " + Arrays.toString(mqttMessage.getPayload()) + ", Exception = " + e);
            throw e;
        }
    }

    /**
     * Group-payload counterpart of getValueFromMqttMessage. A failure is logged and rethrown
     * wrapped in a new Exception.
     */
    private Map<Integer, Integer> getSeveralChannelsOrParamsValuesFromMqttMessage(int baseChannelNumber, MqttMessage mqttMessage, String controllerMac, boolean isParam) throws Exception {

        try {
            String hexValueAsString = StringHelper.getStartHex(Converter.byteArrayToStringUtf8(mqttMessage.getPayload()));
            return decryptSeveralChannelsOrParamsValues(baseChannelNumber, hexValueAsString, controllerMac, isParam);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSeveralChannelsOrParamsValuesFromMqttMessage() payload = " + Arrays.toString(mqttMessage.getPayload()) + ", Exception = " + e);
            throw new Exception(e);
        }
    }

    /**
     * Decrypts a group block: a two-byte count N, then N two-byte values, then the marker at 2 +
     * 2N and six time bytes. For example, N = 10 puts the marker at 22–23 and the time at 24–29.
     * The time is reported before the values are decoded. Value i maps to key base + i + 1, and
     * its sign is looked up under base + i; a missing entry means signed for params and unsigned
     * for channels.
     */
    private Map<Integer, Integer> decryptSeveralChannelsOrParamsValues(int baseChannelNumber, String encryptedDataAsHexString, String controllerMac, boolean isParam) throws Exception {
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) {
            throw new Exception("controller == null");
        }

        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {
            throw new Exception("key == null");
        }

        byte[] encryptedData = Converter.getByteArrayFromHexString(encryptedDataAsHexString);

        byte[] decryptedData;
        try {
            decryptedData = mSecurity.synch_decrypt(encryptedData, key);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "decryptSeveralChannelsOrParamsValues() Exception = " + e);
            throw e;
        }
        if (decryptedData == null) {
            throw new Exception("decryptedData == null");
        }

        int pos = 0;
        byte[] allChannelsCountBytes = new byte[BYTES_COUNT_FOR_CHANNELS_COUNT];
        System.arraycopy(decryptedData, pos, allChannelsCountBytes, 0, BYTES_COUNT_FOR_CHANNELS_COUNT);
        int allChannelsCount = Converter.byteArrayToInt(allChannelsCountBytes, false);
        // Jumps past the values to the marker; for example, N = 3 gives 3 × 2 + 2 = 8.
        pos += allChannelsCount * 2 + BYTES_COUNT_FOR_CHANNELS_COUNT;

        // A missing marker, or one whose offset falls past the end of the block, rejects the whole
        // message.
        if (!verifyCrc(decryptedData, pos)) {
            throw new Exception("CRC failed");
        }
        pos += BYTES_COUNT_FOR_CRC;

        byte[] timeBytes = new byte[BYTES_COUNT_FOR_TIME];
        System.arraycopy(decryptedData, pos, timeBytes, 0, BYTES_COUNT_FOR_TIME);

        handleTimeFromTopic(controllerMac, timeBytes);

        Map<Integer, Integer> allChannelsValues = new HashMap<>();

        Map<Integer, Boolean> channelsSignedMap = ControllersHelper.getSignedByChannelsNumbers(controller);
        Map<Integer, Boolean> paramsSignedMap = ControllersHelper.getSignedByParamsNumbers(controller);

        // Goes back to the first value after the count.
        pos = BYTES_COUNT_FOR_CHANNELS_COUNT;

        for (byte i = 0; i < allChannelsCount; i++) {
            byte[] valueBytes = new byte[2];
            System.arraycopy(decryptedData, pos, valueBytes, 0, 2);
            pos += 2;

            boolean isSigned;
            if (isParam) {
                isSigned = paramsSignedMap.get(i + baseChannelNumber) == null ? true : paramsSignedMap.get(i + baseChannelNumber);
            } else {
                isSigned = channelsSignedMap.get(i + baseChannelNumber) == null ? false : channelsSignedMap.get(i + baseChannelNumber);
            }
            allChannelsValues.put(i + baseChannelNumber + 1, Converter.byteArrayToInt(valueBytes, isSigned));
        }

        return allChannelsValues;
    }

    /**
     * Single-value block: the value at 0–1, the marker at 2–3 and the time at 4–9. Params are
     * always decoded as signed. Channels look up channelNumber − 1 in the controller's signed map
     * and are unsigned when there is no entry.
     */
    private int decryptValue_SingleEntity(String encryptedDataAsHexString, String controllerMac, byte channelNumber, boolean isParam) throws Exception {

        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        if (controller == null) {
            throw new Exception("controller == null");
        }

        SecretKey key = getSecretKeyOfActiveSystem();
        if (key == null) {
            throw new Exception("key == null");
        }

        byte[] encryptedData = Converter.getByteArrayFromHexString(encryptedDataAsHexString);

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

        if (!verifyCrc_SingleEntity(decryptedData)) {
            throw new Exception("CRC failed");
        }

        byte[] timeBytes = new byte[BYTES_COUNT_FOR_TIME];
        System.arraycopy(decryptedData, BYTES_COUNT_FOR_CHANNELS_COUNT + BYTES_COUNT_FOR_CRC, timeBytes, 0, BYTES_COUNT_FOR_TIME);

        handleTimeFromTopic(controllerMac, timeBytes);

        byte[] valueBytes = new byte[2];
        System.arraycopy(decryptedData, 0, valueBytes, 0, 2);

        Map<Integer, Boolean> channelsSignedMap = ControllersHelper.getSignedByChannelsNumbers(controller);

        boolean isSigned;
        if (isParam) {
            isSigned = true;
        } else {
            isSigned = channelsSignedMap.get(channelNumber - 1) == null ? false : channelsSignedMap.get(channelNumber - 1);
        }
        return Converter.byteArrayToInt(valueBytes, isSigned);
    }

    /**
     * Checks the marker at offset 2. A block shorter than 4 bytes returns false instead of
     * throwing.
     */
    private boolean verifyCrc_SingleEntity(byte[] data) {
        byte[] crcBytes;
        try {
            crcBytes = new byte[BYTES_COUNT_FOR_CRC];
            System.arraycopy(data, BYTES_COUNT_FOR_CHANNELS_COUNT, crcBytes, 0, BYTES_COUNT_FOR_CRC);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() data Exception = " + e);
            return false;
        }
        return Arrays.equals(crcBytes, CRC_IMITATION);
    }

    /**
     * Same marker check as verifyCrc_SingleEntity, but at an offset the caller gives.
     */
    private boolean verifyCrc(byte[] data, int pos) {
        byte[] crcBytes;
        try {
            crcBytes = new byte[BYTES_COUNT_FOR_CRC];
            System.arraycopy(data, pos, crcBytes, 0, BYTES_COUNT_FOR_CRC);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyCrc() data offsetException = " + e);
            return false;
        }
        return Arrays.equals(crcBytes, CRC_IMITATION);
    }

    /**
     * The six received bytes are put into the first six of eight, read as a long and multiplied by
     * 1000. The result is reported to ControllersManager for the controller found by the MAC.
     */
    private void handleTimeFromTopic(String controllerMac, byte[] timeBytes) {
        byte[] tmpTimeBytes = new byte[8];
        System.arraycopy(timeBytes, 0, tmpTimeBytes, 0, timeBytes.length);
        long curTime = Converter.byteArrayToLong(tmpTimeBytes, false);
        curTime *= 1000l;
        ControllersManager.getInstance().onReceiveTimeInController(ControllersManager.getInstance().getIdentifierOfControllerByMacOfActiveSystem(controllerMac), curTime);
    }

    /**
     * The key must be the colon-free upper-case ID, and an unknown MAC is ignored. Numbers are
     * stored as strings, so the int is converted before removal.
     */
    private void setChannelAsDefined(String controllerMac, int channelNumber) {
        Set<String> channelNumbers = UNDEFINED_CHANNELS.get(controllerMac);
        if (channelNumbers == null) {
            return;
        }
        channelNumbers.remove(String.valueOf(channelNumber));
    }

    private void setParamAsDefined(String controllerMac, int paramNumber) {
        Set<String> paramNumbers = UNDEFINED_PARAMS.get(controllerMac);
        if (paramNumbers == null) {
            return;
        }
        paramNumbers.remove(String.valueOf(paramNumber));
    }

    /**
     * Handles a live ping reply. It switches to Cloud and tells ControllersManager that data
     * arrived. If the controller is not yet active with channels and some channels or params are
     * still undefined, its state becomes EnableUnchecked. The next ping is usually PING_TIMEOUT
     * plus the Wi-Fi task lifetime away, 15 s. Since this MAC's tasks were just removed, the 10 s
     * delay applies only when another ping was queued in between.
     */
    private void onPingFromController(String controllerMac) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "onPingFromController() controllerMac = " + controllerMac);
        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }
        Controller controller = ControllersManager.getInstance().getControllerOfActiveSystemByMac(controllerMac);
        if (controller != null) {
            ControllersManager.getInstance().onReceiveDataFromController(controller.getIdentifier());
        }

        if (controller != null && (!ControllersManager.getInstance().isControllerActiveAndGotChannels(controller.getIdentifier()))) {
            if (!isAllChannelsAndParamsDefined(controllerMac)) {
                ControllersManager.getInstance().setControllerState(ControllersManager.getInstance().getIdentifierOfControllerByMacOfActiveSystem(controllerMac), NetworkDevice.State.EnableUnchecked);
            }
        }

        removeAllPingTaskOfController(controllerMac);
        synchronized (NEXT_PING_TIME_OF_CONTROLLER) {
            if (isPingTaskForControllerInQueue(controllerMac)) {
                NEXT_PING_TIME_OF_CONTROLLER.put(controllerMac.replace(":", "").toUpperCase(), System.currentTimeMillis() + PING_TIMEOUT);
            } else {
                NEXT_PING_TIME_OF_CONTROLLER.put(controllerMac.replace(":", "").toUpperCase(), System.currentTimeMillis() + PING_TIMEOUT + PING_TASK_LIVING_TIMEOUT_WIFI);
            }
        }
    }

    private boolean isAllChannelsAndParamsDefined(String controllerMac) {
        if (isAnyChannelUndefined(controllerMac)) {
            return false;
        }
        if (isAnyParamUndefined(controllerMac)) {
            return false;
        }
        return true;
    }

    /**
     * Compares against the normalized MAC each PingTask stores, so callers must pass the
     * colon-free upper-case form.
     */
    private boolean isPingTaskForControllerInQueue(String controllerMac) {
        synchronized (PING_TASKS) {
            for (PingTask pingTask : PING_TASKS) {
                if (pingTask.getControllerMac().equals(controllerMac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the matches first, then removes them in one call under the lock.
     */
    private void removeAllPingTaskOfController(String controllerMac) {
        Set<PingTask> tasksToRemove = new HashSet<>();
        synchronized (PING_TASKS) {
            for (PingTask pingTask : PING_TASKS) {
                if (pingTask.getControllerMac().equals(controllerMac)) {
                    tasksToRemove.add(pingTask);
                }
            }
            PING_TASKS.removeAll(tasksToRemove);
        }
    }

    @Override
    public void onMqttStartConnecting() {

    }

    /**
     * Ignored unless working. With an empty controller set nothing is subscribed here;
     * setControllers starts the work later, when a set arrives while connected.
     */
    @Override
    public void onMqttConnected() {
        if (!mWork.get()) {
            return;
        }
        ControllersManager.getInstance().onMqttConnected();
        if (ControllersManager.getInstance().getControllingType() != ControllingType.Cloud) {
            ControllersManager.getInstance().setControllingType(ControllingType.Cloud);
        }
        int controllersCount;
        synchronized (CONTROLLERS) {
            controllersCount = CONTROLLERS.size();
        }
        if (controllersCount > 0) {
            startWorkWithControllers();
        }
    }

    @Override
    public void onMqttDisconnected() {
        ControllersManager.getInstance().onMqttDisconnected();
    }

    /**
     * The flag is set before the thread starts. If an earlier loop is still running, the new
     * thread exits, and the earlier loop goes on because the flag is on again.
     */
    private void startPingThread() {
        mPingThreadNeedWork.set(true);
        new PingThread().start();
    }

    /**
     * Only clears the flag. The loop exits after its current pass, which takes about 50 ms plus
     * any pings being sent.
     */
    private void stopPingThread() {
        synchronized (PING_TASKS) {
            PING_TASKS.clear();
        }
        mPingThreadNeedWork.set(false);
    }

    /**
     * Daemon loop that, every 50 ms, expires overdue ping tasks and then sends the pings that are
     * due.
     */
    private class PingThread extends DaemonThread {

        @Override
        public void run() {
            // If a loop is already running, this thread returns instead of starting a second one.
            if (mPingThreadWorking.get()) {
                return;
            }
            mPingThreadWorking.set(true);

            while (mPingThreadNeedWork.get()) {
                checkFailedPingTasks();
                sendPingForAllControllers();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            mPingThreadWorking.set(false);
        }

        /**
         * Iterates a copy-on-write snapshot. Tasks that onPingFailed removes are gone from later
         * passes, but the current pass still visits them.
         */
        private void checkFailedPingTasks() {
            synchronized (PING_TASKS) {
                for (PingTask pingTask : PING_TASKS) {
                    if (pingTask.isFailed()) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkFailedPingTasks() call onPingFailed() controllerMac = " + pingTask.getControllerMac());
                        onPingFailed(pingTask.getControllerMac());
                    }
                }
            }
        }

    }

    /**
     * Pings each controller in the ping set whose next-ping time has passed. Before pinging, it
     * moves that time 10 s ahead so the next 50 ms pass does not ping the same controller again.
     * Controllers without a time are skipped. The walk stops if the ping loop is being shut down,
     * and an error for one controller is logged while the walk continues.
     */
    private void sendPingForAllControllers() {
        if (!mConnection.isConnected()) {
            return;
        }
        for (String controllerMac : mPingControllersMacs) {
            try {
                if (!mPingThreadNeedWork.get()) {
                    return;
                }
                if (NEXT_PING_TIME_OF_CONTROLLER.get(controllerMac.replace(":", "").toUpperCase()) != null && NEXT_PING_TIME_OF_CONTROLLER.get(controllerMac.replace(":", "").toUpperCase()) < System.currentTimeMillis()) {
                    NEXT_PING_TIME_OF_CONTROLLER.put(controllerMac.replace(":", "").toUpperCase(), System.currentTimeMillis() + PING_TIMEOUT);
                    sendPingController(controllerMac);
                    sleepPingTimeoutBetweenDifferentControllers();
                }
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendPingForAllControllers() Exception = " + e);
            }
        }
    }

    /**
     * The 100 ms delay runs on its own thread, so startWorkWithControllers returns at once.
     */
    private void getHardwareFirmwareIdentifierOfAllControllersWithDelay() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHardwareFirmwareIdentifierOfAllControllersWithDelay() ");
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getHardwareFirmwareIdentifierOfAllControllers();
            }
        }).start();
    }

    /**
     * Sends the info request to each controller in the ping set, 20 ms apart. Nothing is sent
     * without a connection.
     */
    private void getHardwareFirmwareIdentifierOfAllControllers() {
        if (!mConnection.isConnected()) {
            return;
        }
        for (String controllerMac : mPingControllersMacs) {
            try {
                getHardwareFirmwareIdentifierOfController(controllerMac.replace(":", "").toUpperCase());
                sleepPingTimeoutBetweenDifferentControllers();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getInfoOfAllControllers() Exception = " + e);
            }
        }
    }

    /**
     * Published as value 4 on service channel 0; a failure is only logged.
     */
    private void getHardwareFirmwareIdentifierOfController(String controllerMac) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHardwareFirmwareIdentifierOfController() controllerMac = " + controllerMac);
        try {
            publishControllerTopicWithChannelValue(controllerMac, 0, 4, null);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHardwareFirmwareIdentifierOfController() Exception = " + e);
        }
    }

    /**
     * Published as value 3 on service channel 0.
     */
    public void sendResetCommandController(String controllerMac) {
        try {
            publishControllerTopicWithChannelValue(controllerMac, 0, 3, null);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendResetCommandController() Exception = " + e);
        }
    }

    /**
     * Builds the service payload: the intToByteArray_2 encoding of 5, followed by ServiceTask time
     * data. It is sent raw through encryptData on channel 0, so VALUE_UNDEFINED is only logged.
     * The payload must fit in DECRYPTED_DATA_LENGTH bytes. Control is notified once
     * publishControllerTopicWithChannelValue returns, whether or not a message went out.
     */
    public void sendTimeDataToController(String controllerMac, int timeZone, long realDeviceTime) {
        try {
            byte[] dataWithLength = Converter.intToByteArray_2(5, true);
            byte[] timeData = ServiceTask.createTimeData(timeZone, realDeviceTime);
            byte[] data = new byte[dataWithLength.length + timeData.length];
            System.arraycopy(dataWithLength, 0, data, 0, dataWithLength.length);
            System.arraycopy(timeData, 0, data, 0 + dataWithLength.length, timeData.length);
            int lengthCorrection = timeData.length;
            publishControllerTopicWithChannelValue(controllerMac, 0, ChannelsHelper.VALUE_UNDEFINED, data);
            Control.getInstance().onSetTimeToController(controllerMac);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendTimeDataToController() Exception = " + e);
        }
    }

    /**
     * Publishes a ping and records a PingTask so the ping loop can time it out. The task is added
     * even when the publish was skipped because there was no connection.
     */
    public void sendPingController(String controllerMac) {
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "sendPingController() controllerMac = " + controllerMac);
        publishControllerTopicWithChannelValue(controllerMac, 0, getPingData(controllerMac), null);
        synchronized (PING_TASKS) {
            PING_TASKS.add(new PingTask(controllerMac, System.currentTimeMillis()));
        }
    }

    // 2 asks the controller to send its values too, 1 is a plain ping
    private int getPingData(String controllerMac) {
        // A missing map entry also counts as undefined, so a controller that was never set up is
        // asked for its values.
        if (isAnyChannelUndefined(controllerMac.replace(":", "").toUpperCase()) || isAnyParamUndefined(controllerMac)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The lookup normalizes the MAC, so either spelling of the same address finds the same entry.
     */
    private boolean isAnyChannelUndefined(String controllerMac) {
        String controllerId = controllerMac.toUpperCase().replace(":", "");
        return UNDEFINED_CHANNELS.get(controllerId) == null || UNDEFINED_CHANNELS.get(controllerId).size() > 0;
    }

    private boolean isAnyParamUndefined(String controllerMac) {
        String controllerId = controllerMac.toUpperCase().replace(":", "");
        return UNDEFINED_PARAMS.get(controllerId) == null || UNDEFINED_PARAMS.get(controllerId).size() > 0;
    }

    private void sleepPingTimeoutBetweenDifferentControllers() {
        try {
            Thread.sleep(PING_TIMEOUT_BETWEEN_DIFFERENT_CONTROLLERS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no active system. Encryption then produces an empty payload, and
     * decryption throws.
     */
    private SecretKey getSecretKeyOfActiveSystem() {
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        if (activeSystem == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getSecretKeyOfActiveSystem() activeSystem == NULL, return null");
        }
        return activeSystem == null ? null : activeSystem.getSecretKey();

    }

    /**
     * Returns an empty string when there is no active system.
     */
    private String getKeyOfActiveSystem() {
        ControllersSystem_v2 activeSystem = ControllersSystemsManager.getInstance().getActiveSystem();
        if (activeSystem == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getKeyOfActiveSystem() activeSystem == NULL, return null");
        }
        return activeSystem == null ? "" : activeSystem.getKey();

    }

}
