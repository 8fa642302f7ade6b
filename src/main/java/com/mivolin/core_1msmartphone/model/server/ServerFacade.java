/*
 * Keeps one process-wide link to the server over UDP, built as a lazily created singleton.
 * Outgoing server tasks wait in TASKS_QUEUE; a sender thread moves at most one task per command
 * code into TASKS_FOR_SENDING, sends those that ask to be sent, and drops them once they are
 * confirmed or failed, reporting failures to the listener. A ping thread queues a ping when
 * nothing has been sent for over 20 seconds. Replies come in through the package-private onReceive
 * methods, which confirm the matching in-flight task by packet id, reassemble multi-packet data
 * per command code and pass parsed results to the listener. Controller commands skip the queue and
 * are sent at once.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.network.NetState;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocol;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocolFactory;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTaskMobileInfo;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTaskParamsBuilder;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTaskUdpBase;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTaskUdpUtils;
import com.mivolin.core_1msmartphone.model.server.tasks.ServerTasksBuilder;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerFacade {

    /**
     * Callbacks from both sides of the link: failure callbacks run on the sender thread, data
     * callbacks on whatever thread calls the package-private onReceive methods. Most calls here
     * are wrapped so a listener exception is only logged.
     */
    public interface IServerFacadeListener {

        void onReceiveSmartphonesData(ArrayList<Smartphone> smartphones);
        void onFailGetSmartphonesInfoFromServer();

        void onReceiveServerState(byte serverState);
        void onFailPingServer();

        void onReceiveControllerTask(byte[] controllerId, byte[] packetData);

        void onReceiveMultiplePacketsTask(byte packetType, byte commandCode,
                                          int packetNumber, int packetsCount);

        void onFailReceiveMultiplePacketsTask(byte packetType, byte commandCode);
    }

    /**
     * Used both as the version fields of each transport header and to pick the protocol object and
     * server port.
     */
    private static final byte PROTOCOL_VERSION = 2;

    private static final String TAG = "1m_cServerFacade";
    private static final String TAG_LOG = "cServerFacade ";

    /**
     * Computed once when the class loads, so the AppCore context must already exist the first time
     * ServerFacade is touched.
     */
    private static final byte[] OWN_ID_20_BYTES =
            DeviceHelper.getUidForServer_20Bytes(AppCore.getContext()); //Mobile UID 20 байт



    /**
     * The ping thread queues a ping only once more than this many milliseconds have passed since
     * the last send attempt.
     */
    private static final int PING_TIMEOUT_MILLISECOND = 20000;

    /**
     * Set by start() even when no internet is available, so later start() calls return early and
     * threads are then started only by onNetworkStateChanged().
     */
    private boolean mStarted;

    private IServerFacadeListener mListener;

    /**
     * Current UDP packet id. -1 is also the value a task reports when it has no id yet, and the
     * value that makes getTaskByPacketId fall back to the first in-flight task.
     */
    private AtomicInteger mUdpPacketId;

    /**
     * The need flag is the request to run, the working flag is set and cleared by the thread
     * itself; startSend() uses the pair to let an old loop finish before a new thread starts.
     */
    private boolean mNeedWorkTaskSender;
    private boolean mWorkingTaskSender;

    /**
     * Same need/working pair as the sender, used by startPing() and PingThread.
     */
    private boolean mNeedPing;
    private boolean mWorkingPing;

    /**
     * Time of the last send attempt; 0 means nothing has been sent yet, and then the ping thread
     * never adds a ping.
     */
    private long mTimePrevSentCommand;



    private static ServerFacade mInstance;

    /**
     * The first call runs the constructor, which calls start() and may start the worker threads.
     */
    public static synchronized ServerFacade getInstance() {
        if (mInstance == null) {
            mInstance = new ServerFacade();
        }
        return mInstance;
    }

    /**
     * The packet id starts at -1 until sendMobileInfoToServer() sets a fresh one through
     * initPacketId().
     */
    private ServerFacade() {

        mUdpPacketId = new AtomicInteger(-1);
        mTimePrevSentCommand = 0;

        start();
    }

    /**
     * Idempotent while started. With no internet it only marks itself started and creates no
     * threads.
     */
    public void start() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "start() ");

        if (mStarted) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "start() RETURN, already started");
            return;
        }

        mStarted = true;

        if (NetworkManager.isAnyInternetAvailable(AppCore.getContext())) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "start() call init ServerUdpSender");

            ServerUdpSender.getInstance().init();
            startThreads();
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Clears the listener and both task lists and asks the threads to stop; the threads end at
     * their next loop check rather than at once. A listener must be set again after a later start.
     */
    public void stop() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() ");

        mStarted = false;
        mListener = null;

        clearTasks();

        stopThreads();
    }



    /**
     * Each list is locked on its own monitor, the same ones the sender and ping threads use.
     */
    private void clearTasks() {

        synchronized (TASKS_QUEUE) {
            TASKS_QUEUE.clear();
        }

        synchronized (TASKS_FOR_SENDING) {
            TASKS_FOR_SENDING.clear();
        }
    }



    /**
     * The receiver is started and given up to a second to report it is working before the sender
     * and ping threads start, so it is normally listening before the first task goes out.
     */
    private void startThreads() {

        startReceive();
        waitStartReceive();

        startSend();
        startPing();
    }

    /**
     * Polls every 10 ms for up to 1000 ms and returns silently on timeout; interrupted sleeps are
     * ignored and the loop continues.
     */
    private void waitStartReceive() {

        final long TIMEOUT = 1000;
        final long WAIT = 10;
        long version = System.currentTimeMillis() + TIMEOUT;
        long current = System.currentTimeMillis();
        while (version > current && !ServerUdpReceiver.getInstance().isWorking()) {
            try {
                Thread.sleep(WAIT);
            } catch (InterruptedException e) { }
            current = System.currentTimeMillis();
        }
    }

    /**
     * Only the receiver is stopped directly; sender and ping are stopped by clearing their need
     * flags.
     */
    private void stopThreads() {

        stopReceive();
        stopPing();
        stopSend();
    }

    /**
     * Any state other than GPRS or WiFi, or a WiFi SSID that belongs to a controller, stops the
     * UDP sender and all threads. Otherwise the sender is re-initialised, the threads restarted
     * and mobile info queued. mStarted is not consulted here.
     */
    public void onNetworkStateChanged(NetState newState, String ssid) {

        if ((newState != NetState.GPRS && newState != NetState.WiFi)
                || ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ssid)) {
            ServerUdpSender.getInstance().stop();
            stopThreads();
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onNetworkStateChanged() call init ServerUdpSender()");

        ServerUdpSender.getInstance().init();
        startThreads();
        sendMobileInfoToServer();
    }



    /**
     * Synchronized so two restarts cannot interleave. If the old loop has not finished within the
     * 1 s wait, the new thread's run() sees mWorkingTaskSender still true and returns, while the
     * old loop keeps running because the need flag is true again.
     */
    private synchronized void startSend() {

        stopSend();
        waitStoppingSend();

        mNeedWorkTaskSender = true;
        new TaskSenderThread().start();
    }

    private void stopSend() {

        mNeedWorkTaskSender = false;
    }

    /**
     * Same 10 ms polling with a 1000 ms limit as waitStartReceive(), here waiting for the sender
     * loop to clear its working flag.
     */
    private void waitStoppingSend() {

        final long TIMEOUT = 1000;
        final long WAIT = 10;
        long version = System.currentTimeMillis() + TIMEOUT;
        long current = System.currentTimeMillis();
        while (mWorkingTaskSender && version > current) {
            try {
                Thread.sleep(WAIT);
            } catch (InterruptedException e) { }
            current = System.currentTimeMillis();
        }
    }

    /**
     * Same restart pattern as startSend(): stop, wait up to 1 s, then start a new PingThread that
     * bails out if the old one is still working.
     */
    private synchronized void startPing() {

        stopPing();
        waitStoppingPing();

        mNeedPing = true;
        new PingThread().start();
    }

    private void stopPing() {

        mNeedPing = false;
    }

    private void waitStoppingPing() {

        final long TIMEOUT = 1000;
        final long WAIT = 10;
        long version = System.currentTimeMillis() + TIMEOUT;
        long current = System.currentTimeMillis();
        while (mWorkingPing && version > current) {
            try {
                Thread.sleep(WAIT);
            } catch (InterruptedException e) { }
            current = System.currentTimeMillis();
        }
    }

    /**
     * The handler is stopped before the receiver and then unregistered, so it receives nothing
     * further.
     */
    private void stopReceive() {

        ServerTaskHandler.getInstance().stop();

        ServerUdpReceiver.getInstance().stop();
        ServerUdpReceiver.getInstance().removeReceivingDataListener(ServerTaskHandler.getInstance());
    }

    /**
     * The handler is registered before the receiving thread restarts so the first datagrams reach
     * it.
     */
    private void startReceive() {

        ServerTaskHandler.getInstance().start();

        ServerUdpReceiver.getInstance().addReceivingDataListener(ServerTaskHandler.getInstance());
        ServerUdpReceiver.getInstance().restartReceivingThread();
    }

    // Private

    private class TaskSenderThread extends DaemonThread {

        /**
         * Each pass, about every 5 ms: drop finished tasks, move new tasks into flight, then send.
         * The loop ends once mNeedWorkTaskSender is cleared.
         */
        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "TaskSenderThread start()");

            // Refuses to run if a stop was requested before it started or another sender loop
            // still holds the working flag.
            if (!mNeedWorkTaskSender || mWorkingTaskSender) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                        "TaskSenderThread() RETURN, mNeedWorkTaskSender = " + mNeedWorkTaskSender +
                        ", mWorkingTaskSender = " + mWorkingTaskSender);
                return;
            }

            mWorkingTaskSender = true;

            while (mNeedWorkTaskSender) {

                this.checkTasksState();
                this.getTasksForSending();
                this.sendTasks();

                try { Thread.sleep(5); } catch (InterruptedException e) { }
            }

            mWorkingTaskSender = false;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "TaskSenderThread() finish");
        }

        /**
         * Failed and confirmed tasks are collected and removed under the lock, but failure
         * callbacks run after it is released, so listener code never holds TASKS_FOR_SENDING. A
         * task that is both failed and confirmed is removed and still reported as failed.
         */
        private void checkTasksState() {

            LinkedHashSet<ServerTaskUdpBase> failTasks = new LinkedHashSet<>();
            LinkedHashSet<ServerTaskUdpBase> confirmedTasks = new LinkedHashSet<>();

            synchronized (TASKS_FOR_SENDING) {

                for (Iterator<ServerTaskUdpBase> iteratorTasks = TASKS_FOR_SENDING.iterator();
                     iteratorTasks.hasNext();)
                {
                    ServerTaskUdpBase task = iteratorTasks.next();

                    if (task.isFailed()) {
                        failTasks.add(task);
                    }

                    if (task.isConfirmed()) {
                        confirmedTasks.add(task);
                    }
                }

                TASKS_FOR_SENDING.removeAll(failTasks);
                TASKS_FOR_SENDING.removeAll(confirmedTasks);
            }

            for (Iterator<ServerTaskUdpBase> iteratorTasks = failTasks.iterator();
                 iteratorTasks.hasNext();)
            {
                ServerTaskUdpBase task = iteratorTasks.next();

                onFailTask(task);
            }
        }

        /**
         * Two stages with separate, never nested locks: first choose from the queue, in order, the
         * first task of each command code; then move only those whose code is not already in
         * flight. Example: queue [A code 1, B code 1, P code 0] with a code 1 task in flight gives
         * candidates A and P, moves only P, and leaves A and B queued.
         */
        private void getTasksForSending() {

            LinkedHashSet<ServerTaskUdpBase> tasks = new LinkedHashSet<>();

            synchronized (TASKS_QUEUE) {

                for (ServerTaskUdpBase task : TASKS_QUEUE) {

                    byte commandCode = task.getCommandCode();

                    if (!ServerTaskUdpUtils.isTaskSameCommandCode(commandCode, tasks)) {
                        tasks.add(task);
                    }
                }
            }

            LinkedHashSet<ServerTaskUdpBase> tasksMoved = new LinkedHashSet<>();

            synchronized (TASKS_FOR_SENDING) {

                for (ServerTaskUdpBase task : tasks) {

                    byte commandCode = task.getCommandCode();

                    if (!ServerTaskUdpUtils.isTaskSameCommandCode(commandCode, TASKS_FOR_SENDING)) {
                        TASKS_FOR_SENDING.add(task);
                        tasksMoved.add(task);
                    }
                }
            }

            // Only moved tasks are removed; tasks appended to the queue meanwhile stay for the
            // next pass.
            synchronized (TASKS_QUEUE) {
                TASKS_QUEUE.removeAll(tasksMoved);
            }
        }

        /**
         * The lock is held for the whole pass, including the 5 ms pauses and any 200 ms sender
         * re-initialisation, so getTaskByPacketId on the receive side waits until the pass ends.
         */
        private void sendTasks() {

            synchronized (TASKS_FOR_SENDING) {

                for (Iterator<ServerTaskUdpBase> iteratorTasks = TASKS_FOR_SENDING.iterator();
                     iteratorTasks.hasNext();)
                {
                    ServerTaskUdpBase task = iteratorTasks.next();

                    // Whether a task is due is decided by the task itself; tasks not due are left
                    // untouched.
                    if (!task.needSend()) {
                        continue;
                    }

                    // Set before sending and also on failure, so every attempt restarts the ping
                    // interval.
                    mTimePrevSentCommand = System.currentTimeMillis();

                    if (sendTask(task)) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendTasks() sent SUCCESS");
                    }
                    else {
                        // On failure the sender is re-created and the receiving thread restarted;
                        // task.onSent() is not called, so the task's own state stays as it was
                        // before the attempt. sendPacketData fails only on empty packet data.
                        reinitUdpSender();
                        ServerUdpReceiver.getInstance().restartReceivingThread();
                    }

                    try { Thread.sleep(5); } catch (InterruptedException e) { }
                }
            }
        }
    }

    /**
     * Polls every 50 ms and queues a ping when needAddNewPing() allows, using the same start guard
     * as TaskSenderThread.
     */
    private class PingThread extends DaemonThread {

        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "PingThread start()");

            if (!mNeedPing || mWorkingPing) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "PingThread() RETURN, mNeedPing = " + mNeedPing + ", mWorkingPing = " + mWorkingPing);
                return;
            }

            mWorkingPing = true;

            while (mNeedPing) {

                if (needAddNewPing()) {
                    addNewPing();
                }

                try { Thread.sleep(50); } catch (InterruptedException e) { }
            }

            mWorkingPing = false;

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "PingThread() finish");
        }

        /**
         * Needs all three: something was sent before, more than 20000 ms have passed, and no ping
         * is queued. Example: last send at 100000, now 120001 gives 20001 > 20000, so a ping is
         * added; at exactly 120000 it is not. Only TASKS_QUEUE is checked, not tasks in flight.
         */
        private boolean needAddNewPing() {

            boolean isPrevSendingPingExist = mTimePrevSentCommand != 0;
            if (!isPrevSendingPingExist) {
                return false;
            }

            boolean isIntervalOverflow = (System.currentTimeMillis() - mTimePrevSentCommand) > PING_TIMEOUT_MILLISECOND;
            if (!isIntervalOverflow) {
                return false;
            }

            boolean pingExist = isPingInQueue();
            if (pingExist) {
                return false;
            }

            return true;
        }

        /**
         * Re-checks the queue before adding. Command code 0 is the value isPingInQueue,
         * handleCommandData_MobileServer and onFailTask all treat as ping.
         */
        private void addNewPing() {

            Object [] paramsCommandData_Ping = ServerTaskParamsBuilder.buildParams_Ping();

            boolean pingExist = isPingInQueue();
            if (pingExist) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewPing() RETURN, ping is exist already");
                return;
            }

            ArrayList<ServerTaskUdpBase> tasks = ServerTasksBuilder.buildTasks((byte) 7,
                    (byte) 0, paramsCommandData_Ping);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewPing() " +
                "call addTasksToQueue() tasks.size = " + tasks.size());
            addTasksToQueue(tasks);
        }

        private boolean isPingInQueue() {

            synchronized (TASKS_QUEUE) {
                return ServerTaskUdpUtils.isTaskSameCommandCode((byte) 0, TASKS_QUEUE);
            }
        }
    }

    /**
     * Chunks received so far per command code, in arrival order; a list's size is the packet
     * number accepted next.
     */
    private final Map<Byte, ArrayList<byte[]>> DATA_MULTIPLY_PACKETS_MOBILE_SERVER = new HashMap<>();

    /**
     * Tasks in flight, at most one per command code as enforced by getTasksForSending. Guarded by
     * its own monitor.
     */
    private final ArrayList<ServerTaskUdpBase> TASKS_FOR_SENDING = new ArrayList<>();
    /**
     * Tasks waiting to be moved into flight, in the order they were added.
     */
    private final ArrayList<ServerTaskUdpBase> TASKS_QUEUE = new ArrayList<>();



    /**
     * Resets the packet id sequence before queuing, so each call starts new ids. Returns without
     * queuing when the parameters cannot be built. The command code is read from a
     * ServerTaskMobileInfo made from the same parameters.
     */
    public void sendMobileInfoToServer() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendMobileInfoToServer() ");

        this.initPacketId();

        Object [] paramsCommandData = ServerTaskParamsBuilder.buildParams_MobileInfo();
        if (paramsCommandData == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendMobileInfoToServer() RETURN, params == NULL");
            return;
        }

        byte commandCode = new ServerTaskMobileInfo(paramsCommandData).getCommandCode();

        ArrayList<ServerTaskUdpBase> tasks = ServerTasksBuilder.buildTasks((byte) 7,
                commandCode, paramsCommandData);

        this.addTasksToQueue(tasks);
    }

    private void addTasksToQueue(Collection<ServerTaskUdpBase> tasks) {

        synchronized (TASKS_QUEUE) {
            TASKS_QUEUE.addAll(tasks);
        }
    }

    /**
     * Static synchronized, so it locks the class, not the instance used by sendTask and the packet
     * id methods.
     */
    public static synchronized boolean sendControllerCommand(String systemKey, ControllerIdentifier controllerIdentifier,
                                                             byte[] commandData) {

        if (controllerIdentifier.isBroadcast()) { // весь посылаем на каждый контроллер по отдельности
            return sendControllerCommand_Broadcast(systemKey, commandData);
        }
        else {
            return sendControllerCommand_Single(controllerIdentifier, commandData);
        }
    }

    /**
     * Sends to each controller of the system one by one. Returns true if at least one send
     * succeeded; a system with no controllers gives false.
     */
    private static boolean sendControllerCommand_Broadcast(String systemKey, byte[] commandData) {

        Collection<ControllerIdentifier> controllersIdentifiers =
                ControllersManager.getInstance().getIdentifiersOfControllersOfSystem(systemKey);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendControllerCommand_Broadcast() " +
                "systemKey = " + systemKey +
                ", controllersIdentifiers.size = " + controllersIdentifiers.size());

        boolean anySuccess = false;
        for (ControllerIdentifier controllerIdentifier : controllersIdentifiers) {
            boolean sent = sendControllerCommand_Single(controllerIdentifier, commandData);

            if (sent) {
                anySuccess = true;
            }
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendControllerCommand_Broadcast() " +
                "success = " + anySuccess + ", systemKey = " + systemKey);

        return anySuccess;
    }

    /**
     * Builds the transport packet and sends it at once, with no task, packet id, confirmation or
     * resend. Fails only when the controller has no server id; true means the packet was handed to
     * ServerUdpSender.
     */
    private static boolean sendControllerCommand_Single(ControllerIdentifier controllerIdentifier, byte[] commandData) {

        byte[] destinationId = ControllersHelper.getControllerIdForServer(controllerIdentifier); //Destination ID 20 байт

        if (ControllersHelper.isEmptyControllerIdForServer(destinationId)) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "sendControllerCommand_Single() FAILED, destinationId is EMPTY, controllerIdentifier = " + controllerIdentifier);
            return false;
        }

        byte[] packetData = UDPPacket_Server.createPacket_Transport(PROTOCOL_VERSION,
                UDPPacket_Server.PACKET_TYPE_DATA, UDPPacket_Server.TYPE_CONTROLLER,
                destinationId, PROTOCOL_VERSION, OWN_ID_20_BYTES, commandData);

        int serverPort = ServerUtils.getServerPort(PROTOCOL_VERSION);

        return sendPacketData(packetData, serverPort);
    }

    /**
     * A task gets a packet id only on its first send; later resends keep the same id so a reply to
     * any attempt matches it in getTaskByPacketId. The task is marked sent only when
     * sendPacketData returns true.
     */
    private synchronized boolean sendTask(ServerTaskUdpBase task) {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendTask() taskCode = " +
            String.format("%02X ", task.getCommandCode()));

        ServerProtocol protocol = ServerProtocolFactory.createProtocol(PROTOCOL_VERSION);

        if (task.getPacketId() == -1) {
            task.setPacketId(getNextUdpPacketId());
        }

        byte[] packetData = protocol.createPacketData_MobileServer(task.getCommandCode(),
                task.getPacketNumber(), task.getPacketsCount(), task.getTaskData(), task.getPacketId());

        byte[] udpPacketData = UDPPacket_Server.createPacket_Transport(PROTOCOL_VERSION,
                UDPPacket_Server.PACKET_TYPE_DATA, UDPPacket_Server.TYPE_SERVER,
                ServerConstants.SERVER_UID,
                PROTOCOL_VERSION, OWN_ID_20_BYTES, packetData);

        int serverPort = protocol.getServerPort();

        boolean isSent = sendPacketData(udpPacketData, serverPort);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendTask() " +
            "commandCode = " + String.format("%02X ", task.getCommandCode()) +
            ", success = " + isSent);

        if (isSent) {
            task.onSent();
        }

        return isSent;
    }

    /**
     * True means only that non-empty data was passed to ServerUdpSender.send; nothing from that
     * call is checked.
     */
    private static boolean sendPacketData(byte[] packetData, int serverPort) {

        if (packetData.length == 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendPacketData() FAILED, packetData is EMPTY");
            return false;
        }

        ServerUdpSender.getInstance().send(packetData, serverPort);

        return true;
    }

    /**
     * For packet type 7 the reply must match an in-flight task, otherwise it is dropped unhandled;
     * the matched task is only marked confirmed here and leaves the list on the sender's next
     * pass. Type 8 skips matching and goes to the listener as controller data; other types are
     * ignored.
     */
    void onReceiveCommandData_SinglePacket(ServerProtocol protocol, byte packetType, byte commandCode,
                                                   byte[] commandData, int packetID, byte[] controllerID)
    {
        if (packetType == 7) {

            ServerTaskUdpBase task = getTaskByPacketId(packetID);

            if (task == null) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveCommandData_SinglePacket() " +
                    "RETURN, task == NULL, " +
                    "packetId = " + Converter.bytesToHex(Converter.intToByteArray_2(packetID, true)) +
                    ", packetType = " + packetType +
                    ", commandCode = " + String.format("%02X ", commandCode) +
                    ", commandData = " + Converter.bytesToHex(commandData));
                return;
            }

            task.setConfirmed();
        }

        if (packetType == 7) {
            handleCommandData_MobileServer(protocol, commandCode, commandData);
        }
        else if (packetType == 8) {
            handleCommandData_MobileController(controllerID, commandData);
        }
    }

    /**
     * Every chunk, whatever its type, must match an in-flight task by packet id or it is dropped
     * before reassembly; only type 7 chunks are reassembled.
     */
    void onReceiveCommandData_MultiplePackets(ServerProtocol protocol, byte packetType,
                                                      int packetNumber, int packetsCount,
                                                      byte commandCode, byte[] data, int packetID)
    {
        ServerTaskUdpBase task = getTaskByPacketId(packetID);

        if (task == null) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveCommandData_MultiplePackets() " +
                "RETURN, task == NULL, " +
                "packetId = " + Converter.bytesToHex(Converter.intToByteArray_2(packetID, true)));
            return;
        }

        task.setConfirmed();

        if (packetType == 7) {

            onReceiveCommandData_MultiplePackets_MobileServer(protocol, packetNumber, packetsCount,
                    commandCode, data);
        }
    }

    /**
     * Id -1 selects the first in-flight task, the one moved earliest; any other id is looked up
     * among the in-flight tasks.
     */
    private ServerTaskUdpBase getTaskByPacketId(int packetId) {

        synchronized (TASKS_FOR_SENDING) {

            if (packetId == -1) {
                if (TASKS_FOR_SENDING.size() == 0) {
                    return null;
                }
                else {
                    return TASKS_FOR_SENDING.get(0);
                }
            }
            else {
                return ServerTaskUdpUtils.getTaskByPacketId(TASKS_FOR_SENDING, packetId);
            }
        }
    }

    /**
     * Chunk 0 starts a new buffer; any other chunk is accepted only if its number equals the count
     * already stored, and the chunk numbered packetsCount - 1 completes it. Example with
     * packetsCount 3: 0 stores [d0], 1 appends, 2 joins d0+d1+d2 and handles it. A chunk 2
     * arriving right after 0 finds size 1, is logged and dropped, and the buffer is kept.
     */
    private void onReceiveCommandData_MultiplePackets_MobileServer(ServerProtocol protocol, int packetNumber,
                                                                   int packetsCount, byte commandCode, byte[] data)
    {
        if (packetNumber == 0) {

            if (mListener != null) {
                mListener.onReceiveMultiplePacketsTask((byte) 7, commandCode, packetNumber, packetsCount);
            }

            onReceiveCommandData_MultiplePackets_MobileServer_FirstPacket(commandCode, data);
        }
        else if (isCorrectPacketNumber(commandCode, packetNumber)) {

            if (mListener != null) {
                mListener.onReceiveMultiplePacketsTask((byte) 7, commandCode, packetNumber, packetsCount);
            }

            if (packetNumber == packetsCount - 1) { // Last Packet
                onReceiveCommandData_MultiplePackets_MobileServer_LastPacket(protocol, commandCode, data);
            }
            else { // Intermediate
                onReceiveCommandData_MultiplePackets_MobileServer_IntermediatePacket(commandCode, data);
            }
        }
        else {

            ArrayList<byte[]> prevReceivedPackets;
            synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
                prevReceivedPackets = DATA_MULTIPLY_PACKETS_MOBILE_SERVER.get(commandCode);
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                "onReceiveCommandData_MultiplePackets_MobileServer() RETURN, INCORRECT packetNumber = " + packetNumber +
                ", prevPackets.size = " + (prevReceivedPackets == null ? "NULL" : prevReceivedPackets.size()));
        }
    }

    /**
     * An existing buffer for this code means an earlier transfer never finished; the listener is
     * told it failed before the buffer is replaced.
     */
    private void onReceiveCommandData_MultiplePackets_MobileServer_FirstPacket(byte commandCode, byte[] data) {

        ArrayList<byte[]> prevReceivedPackets;

        synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
            prevReceivedPackets = DATA_MULTIPLY_PACKETS_MOBILE_SERVER.get(commandCode);
        }

        IServerFacadeListener listener = mListener;
        if (prevReceivedPackets != null && listener != null) { // Fail
            listener.onFailReceiveMultiplePacketsTask((byte) 7, commandCode);
        }

        ArrayList<byte[]> packetsData = new ArrayList<>();
        packetsData.add(data);

        synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
            DATA_MULTIPLY_PACKETS_MOBILE_SERVER.put(commandCode, packetsData);
        }
    }

    /**
     * The number of stored chunks is the only check; packetsCount is not considered.
     */
    private boolean isCorrectPacketNumber(byte commandCode, int packetNumber) {

        ArrayList<byte[]> prevPackets;
        synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
            prevPackets = DATA_MULTIPLY_PACKETS_MOBILE_SERVER.get(commandCode);
        }

        int prevSize = prevPackets == null ? 0 : prevPackets.size();
        return prevSize == packetNumber;
    }

    /**
     * The buffer is read and removed under one lock, so a repeated last chunk for the same code
     * finds no buffer.
     */
    private void onReceiveCommandData_MultiplePackets_MobileServer_LastPacket(ServerProtocol protocol,
            byte commandCode, byte[] data)
    {
        ArrayList<byte[]> prevPacketsData;
        synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
            prevPacketsData = DATA_MULTIPLY_PACKETS_MOBILE_SERVER.get(commandCode);
            DATA_MULTIPLY_PACKETS_MOBILE_SERVER.remove(Byte.valueOf(commandCode));
        }

        if (prevPacketsData == null) {
            prevPacketsData = new ArrayList<>();
        }

        prevPacketsData.add(data);

        byte[] commandsData = createCommandsDataOfMultiplePackets(prevPacketsData);
        handleCommandData_MobileServer(protocol, commandCode, commandsData);
    }

    /**
     * Joins chunks in list order. Example: chunks of 3 and 2 bytes give 5 bytes, the second chunk
     * starting at offset 3.
     */
    private static byte[] createCommandsDataOfMultiplePackets(ArrayList<byte[]> packetsData) {

        int wholeLength = getLengthWholeData(packetsData);

        byte[] wholeData = new byte[wholeLength];

        int index = 0;
        for (byte[] packetData : packetsData) {
            System.arraycopy(packetData, 0, wholeData, index, packetData.length);
            index += packetData.length;
        }

        return wholeData;
    }

    private static int getLengthWholeData(ArrayList<byte[]> packetsData) {

        int length = 0;

        for (byte[] packetData : packetsData) {
            length += packetData.length;
        }

        return length;
    }

    /**
     * Appends to the list held in the map, so the stored buffer grows in place.
     */
    private void onReceiveCommandData_MultiplePackets_MobileServer_IntermediatePacket(byte commandCode, byte[] data) {

        ArrayList<byte[]> prevPacketsData;

        synchronized (DATA_MULTIPLY_PACKETS_MOBILE_SERVER) {
            prevPacketsData = DATA_MULTIPLY_PACKETS_MOBILE_SERVER.get(commandCode);

            if (prevPacketsData == null) {
                prevPacketsData = new ArrayList<>();
            }

            prevPacketsData.add(data);
        }
    }

    /**
     * Codes 1 and -126 both go to the smartphones parser; any other code is only logged.
     */
    private void handleCommandData_MobileServer(ServerProtocol protocol, byte commandCode, byte[] commandData) {

        switch (commandCode) {

            case 0: {
                handleCommandData_MobileServer_Ping(protocol, commandData);
                break;
            }
            case -126:
            case 1: {
                handleCommandData_MobileServer_SmartphonesInfo(protocol, commandData);
                break;
            }
            default: {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleCommandData_MobileServer() " +
                    "UNDEFINED commandCode = " + String.format("%02X ", commandCode));
            }
        }
    }

    /**
     * Listener exceptions are caught and logged so they do not propagate back into the receive
     * path.
     */
    private void handleCommandData_MobileServer_Ping(ServerProtocol protocol, byte[] commandData) {

        byte serverState = protocol.parseServerStateFromPing(commandData);

        try {
            if (mListener != null) {
                mListener.onReceiveServerState(serverState);
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleCommandData_MobileServer_Ping() Exception = " + e);
        }
    }

    /**
     * SmartphonesManager is updated first and outside the try, so only listener exceptions are
     * caught here.
     */
    private void handleCommandData_MobileServer_SmartphonesInfo(ServerProtocol protocol, byte[] commandData) {

        ArrayList<Smartphone> smartphones = protocol.parseSmartphonesData(commandData);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleCommandData_MobileServer_SmartphonesInfo() " +
            "smartphones.size = " + smartphones.size());

        SmartphonesManager.getInstance().onReceiveSmartphonesData(smartphones);

        try {
            if (mListener != null) {
                mListener.onReceiveSmartphonesData(smartphones);
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleCommandData_MobileServer_SmartphonesInfo() Exception = " + e);
        }
    }

    /**
     * The controller data is passed on unparsed, together with the sending controller's id.
     */
    private void handleCommandData_MobileController(byte[] controllerID, byte[] commandData) {

        try {
            if (mListener != null) {
                mListener.onReceiveControllerTask(controllerID, commandData);
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleCommandData_MobileController() Exception = " + e);
        }
    }

    // private

    private synchronized int getNextUdpPacketId() {

        // The next id is derived by ServerProtocol from the current one, then stored and mirrored
        // through updatePacketId.
        int packetId = mUdpPacketId.get();
        packetId = ServerProtocol.getNextUdpPacketId(packetId);
        updatePacketId(packetId);
        return mUdpPacketId.get();
    }

    /**
     * Starts a new id sequence from ServerProtocol.createNewPacketID().
     */
    private synchronized void initPacketId() {

        int packetId = ServerProtocol.createNewPacketID();
        updatePacketId(packetId);
    }

    /**
     * Every new id is also pushed to ServerTaskHandler so both sides share the current id.
     */
    private synchronized void updatePacketId(int packetId) {

        mUdpPacketId.set(packetId);
        ServerTaskHandler.getInstance().setPacketId_MobileServer(packetId);
    }

    /**
     * Replaces any earlier listener; stop() clears it.
     */
    public void setListener(IServerFacadeListener listener) {

        mListener = listener;
    }

    // onFail

    private void onFailTask(ServerTaskUdpBase task) {

        // Only command codes 0 and 1 have failure callbacks; failures of any other code are
        // dropped silently.
        byte commandCode = task.getCommandCode();

        switch (commandCode) {

            case 0: {
                onFailTask_MobileServer_Ping();
                break;
            }
            case 1: {
                onFailTask_MobileServer_SmartphonesInfo();
                break;
            }
            default: { }
        }
    }

    private void onFailTask_MobileServer_SmartphonesInfo() {

        try {
            if (mListener != null) {
                mListener.onFailGetSmartphonesInfoFromServer();
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailTask_MobileServer_SmartphonesInfo() Exception = " + e);
        }
    }

    private void onFailTask_MobileServer_Ping() {

        try {
            if (mListener != null) {
                mListener.onFailPingServer();
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onFailTask_MobileServer_Ping() Exception = " + e);
        }
    }

    /**
     * Runs on the sender thread while TASKS_FOR_SENDING is held; the 200 ms pause separates
     * stopping the sender from initialising it again.
     */
    private void reinitUdpSender() {

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "reinitUdpSender() ");

        ServerUdpSender.getInstance().stop();

        try { Thread.sleep(200); } catch (InterruptedException e) { }

        ServerUdpSender.getInstance().init();
    }
}
