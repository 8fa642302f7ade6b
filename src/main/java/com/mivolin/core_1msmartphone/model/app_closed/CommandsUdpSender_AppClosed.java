/*
 * Runs, on a background daemon thread, a one-off UDP exchange that finds out the current IP
 * address of each controller in the given systems and sends each responding controller a service
 * command. For each system in turn, a CommandsSender broadcasts a handshake, falls back to a
 * handshake sent to every subnet address if not all controllers answered, then sends service tasks
 * in two attempts before unregistering itself. Answers arrive asynchronously through UDPReceiver
 * on the ReceivingUDPDataListener callback and fill maps that the sending thread reads after fixed
 * sleeps. The outer singleton owns the single DatagramSocket and the packet id that every sender
 * shares, and reports start and finish through the callback.
 */
package com.mivolin.core_1msmartphone.model.app_closed;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ControllerTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.HandshakeTask;
import com.mivolin.core_1msmartphone.model.controllers.tasks.ServiceTask;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UDPReceiver;
import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.model.protocols.CRC16;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// класс осуществляет отправку udp команд в случае когда приложение полностью закрыто
// но нужно выяснить актуальность конфигураций контроллеров системы в плане их ip адресов
// класс приинимает список систем в на основании их данных создает экземпляры CommandsSender, которые конфигурируют контроллеры системы
public class CommandsUdpSender_AppClosed {

    /**
     * Prefixed tag; TAG_LOG strips the first three characters, so
     * "1m_cCommandsUdpSender_AppClosed" becomes "cCommandsUdpSender_AppClosed ".
     */
    private static final String TAG = "1m_c"+CommandsUdpSender_AppClosed.class.getSimpleName();
    private static CommandsUdpSender_AppClosed mInstance;
    private ICommandsUdpSender_AppClosed_Callback mCallback;
    private DatagramSocket mSocket;
    /**
     * Taken once in the constructor, so because the class is a singleton every handshake in every
     * run reuses this same id, and service tasks use the id derived from it.
     */
    private final int mFirstPacketId;

    /**
     * Pauses between consecutive unicast sends, and the waits after unicast handshakes, service
     * tasks and the broadcast handshake, in milliseconds.
     */
    private static final long TIMEOUT_BETWEEN_TASKS_MILLISECOND = 5;
    private static final long TIMEOUT_WAIT_ANSWERS_TASKS_MILLISECOND = 2000;
    private static final long TIMEOUT_WAIT_ANSWERS_TASK_BROADCAST_MILLISECOND = 1000;
    private static final String TAG_LOG = TAG.substring(3)+" ";

    /**
     * Senders still working; insertion-ordered, guarded by its own monitor, and emptied as each
     * sender finishes, which is what the finish notifier polls.
     */
    private final Set<CommandsSender> SENDERS = new LinkedHashSet<>();

    private CommandsUdpSender_AppClosed(){
        mFirstPacketId = ControllersManager.createNewPacketID();
    }

    /**
     * Lazily created under the class lock, so concurrent first calls get one instance and one
     * packet id.
     */
    synchronized static CommandsUdpSender_AppClosed getInstance() {
        if (mInstance == null) {
            mInstance = new CommandsUdpSender_AppClosed();
        }
        return mInstance;
    }

    /**
     * Returns without any callback when there is nothing to send; otherwise replaces the stored
     * callback, so a later call redirects notifications of an earlier run still in progress.
     */
    void sendCommand_WiFiConnected(final Collection<ControllersSystem_v2> systems, ICommandsUdpSender_AppClosed_Callback callback){
        if(systems==null || systems.size()==0) {
            return;
        }

        mCallback = callback;

        // All work runs on this thread, and each system's sender runs its whole send sequence here
        // before the next system starts.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                if(mCallback!=null) {
                    mCallback.onStartSendUdpCommands_AppClosed();
                }

                // Proceeds even if the phone has no valid own IP after the wait; the outcome then
                // depends on sends failing or getting no answers.
                waitWifiConnection();

                MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "sendCommand_WiFiConnected() "+"ownIp = "+ ImWiFiManager.getInstance().getOwnIp());


                for(ControllersSystem_v2 system: systems){
                    sendCommand_WiFiConnected(system);
                }

                // The finish callback is fired only from a separate watcher thread, after the
                // senders set drains or a time limit passes.
                if(mCallback!=null) {
                    notifyListenerCommandsSend();
                }
            }
        }).start();
    }

    /**
     * Polls every 50 ms until no sender is registered or 60 seconds (1000 * 60 ms) elapse,
     * whichever comes first, then reports finish.
     */
    private void notifyListenerCommandsSend(){
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                // wait timeout or all CommandsSenders finished
                long curTime = System.currentTimeMillis();
                long waitingTime = 1000 * 60;
                long timeout = curTime + waitingTime;

                while (getSendersCount()>0 && timeout>curTime){
                    curTime = System.currentTimeMillis();

                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {e.printStackTrace();}
                }

                if(mCallback!=null) {
                    mCallback.onFinishSendUdpCommands_AppClosed();
                }
            }
        }).start();
    }

    /**
     * Reads the size under the same lock used by add and remove so the watcher thread sees current
     * membership.
     */
    private int getSendersCount(){
        synchronized (SENDERS){
            return SENDERS.size();
        }
    }

    /**
     * Polls every 50 ms for at most 2000 ms until the Wi-Fi manager reports a correct own IP; the
     * result is not returned, it only delays.
     */
    private void waitWifiConnection(){
        boolean isConnected;
        long curTime = System.currentTimeMillis();
        long waitingTime = TIMEOUT_WAIT_ANSWERS_TASKS_MILLISECOND;
        long timeout = curTime+waitingTime;

        isConnected = ImWiFiManager.getInstance().isOwnIpCorrect();
        while (!isConnected && timeout>curTime){
            curTime = System.currentTimeMillis();
            isConnected = ImWiFiManager.getInstance().isOwnIpCorrect();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {e.printStackTrace();}
        }
    }

    /**
     * Registers the sender before starting it so the watcher counts it; send() blocks this thread
     * through all of the sender's sleeps.
     */
    private void sendCommand_WiFiConnected(ControllersSystem_v2 system){
        if(system == null) {
            return;
        }

        CommandsSender sender = new CommandsSender(system);
        synchronized (SENDERS){
            SENDERS.add(sender);
        }
        sender.send();
    }

    /**
     * Recreates the socket, restarts the shared receiving thread, then gives it a short pause and
     * up to one second to finish restarting before sending continues.
     */
    private void udpInit(){
        createSocket();

        UDPReceiver.getInstance().restartReceivingThread();// start receiving

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {e.printStackTrace();}

        waitingUdpReceiverRestarting();
    }

    /**
     * Waits in 50 ms steps while the receiver still reports restarting, bounded to 1000 ms.
     */
    private void waitingUdpReceiverRestarting(){
        long curTime = System.currentTimeMillis();
        long waitingTime = 1000;
        long timeout = curTime+waitingTime;

        curTime = System.currentTimeMillis();
        while (timeout>curTime && UDPReceiver.getInstance().isRestarting()){
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {e.printStackTrace();}
            curTime = System.currentTimeMillis();
        }
    }

    /**
     * Tries up to ten times; each attempt first closes any previous socket so the port can be
     * bound again.
     */
    private void createSocket(){
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"createSocket() start");
        boolean socketCreated = false;
        int attemptCounter = 0;

        while (!socketCreated && attemptCounter<10) {
            attemptCounter++;

            closeSocket();

            try {
                // Created unbound so address reuse and broadcast can be set before binding to the
                // device port; broadcast is needed for the handshake sent to the subnet broadcast
                // address.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setBroadcast(true);
                mSocket.bind(new InetSocketAddress(UdpUtils.getMyPort_Device()));
                socketCreated = true;
            } catch (SocketException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"createSocket() "+"SocketException  = " + e);
                // A socket error is treated as the port being unavailable, so a new device port is
                // chosen for the next attempt; other exceptions retry on the same port.
                UdpUtils.recreateMyPort_Device();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"createSocket() "+"Exception = " + e);
            }
        }
    }

    /**
     * Synchronized on the outer instance and nulls the field, so sendCommand sees null and calls
     * udpInit to build a fresh socket.
     */
    private synchronized void closeSocket(){
        if(mSocket==null) {
            return;
        }
        try {
            mSocket.close();
        }catch (Exception e) {}
        mSocket = null;
    }

    // есть 2-ое задачи:1) HandshakeTask 2) ServiceTask, в пакете они имеют разные packetsId
    private int getPacketId_Handshake(){
        // Used for every task whose command code is -32, the code handled as a handshake reply.
        return mFirstPacketId;
    }

    /**
     * Every other task, here the service task, is sent with the next id after the handshake id.
     */
    private int getPacketId_SecondTask(){
        return ControllersManager.getNextUdpPacketId(mFirstPacketId);
    }


    /**
     * One instance per system; it both sends tasks and, as a UDP listener, collects replies for
     * its own system's secret key and controllers.
     */
    private class CommandsSender implements ReceivingUDPDataListener {

        /**
         * Controller identifier to the IP it answered the handshake from; written by the receiving
         * thread, read by the sending thread, always under its own lock.
         */
        private final Map<ControllerIdentifier, byte[]> IP_CONNECTED = new HashMap<>();
        /**
         * Controllers still awaiting a service reply; filled from IP_CONNECTED before the first
         * attempt and shrunk as service replies arrive.
         */
        private final Map<ControllerIdentifier, byte[]> IP_RESEND_SERVICE_TASK = new HashMap<>();

        private ControllersSystem_v2 mSystem;
        private boolean mNeedWork;
        /**
         * Number of controllers registered for the system; the broadcast step counts as complete
         * when at least this many have answered.
         */
        private int mCountControllers;
        private CommandsSender mThisSender;

        CommandsSender(ControllersSystem_v2 system){
            mSystem = system;
            initObjects();
        }

        private void initObjects(){
            mThisSender = this;
            // The controller count is fixed here at construction, so controllers added later are
            // not counted.
            mCountControllers = ControllersManager.getInstance().getControllersOfSystem(mSystem).size();
        }

        /**
         * A sender with no system or no secret key logs and returns before any packet is sent or
         * any state changes.
         */
        void send(){
            String debugTitle;
            if(mSystem==null ||  mSystem.getSecretKey()==null) {

                String errorDetail = "";
                if(mSystem==null) {
                    errorDetail = "system == NULL";
                }else if(mSystem.getSecretKey()==null) {
                    errorDetail = "secretKey == NULL";
                }

                debugTitle = TAG_LOG+ "send() RETURN, "+errorDetail;
                MivoLinLogWriter.getInstance().addLog(debugTitle);
                return;
            }

            // Enables reply handling; onFinishWorkWithUdpPackets clears it at the end of the
            // sequence.
            mNeedWork = true;
            sendBroadcastUdpHandshakeToBroadcastIp();
        }


        private void sendTask(ControllerTask task, byte[] ip){
            // Handshake tasks get the shared first packet id; any other command code gets the
            // following id.
            int packetId = task.getCommandCode()==-32 ?
                    getPacketId_Handshake() : getPacketId_SecondTask();

            task.setUdpPacketId(packetId);

            byte [] sendingData = task.getCommandDataForSending();
            int dataLength = task.getDataLength();
            UDPPacket_v1 udpPacket = new UDPPacket_v1();
            udpPacket.setDataLength(dataLength);

            // Sent through the outer socket, which is created on demand inside sendCommand if it
            // is null.
            boolean sentSuccess = sendCommand(ip, UDPPacket.PACKET_TYPE_DATA_SENDING, sendingData, udpPacket);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendTask() "+
                    "controllerIdentifier = "+task.getControllerIdentifier()+
                    ", commandCode = "+String.format("%02X ",task.getCommandCode())+", ip = " + Arrays.toString(ip)+", packetId = "+ Converter.bytesToHex(Converter.intToByteArray_2(task.getUdpPacketId(),true))+
                    "sentSuccess = " + sentSuccess);

            if(sentSuccess) {
                task.hasBeenSent();
            }else {
                closeSocket();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendTask() "+"1 call udpInit()");
                udpInit();
                boolean sentSuccess2 = sendCommand(ip, UDPPacket.PACKET_TYPE_DATA_SENDING, sendingData, udpPacket);
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"sendTask() "+"sentSuccess2 = " + sentSuccess2);
                task.hasBeenSent();

                // After a second failure the socket is rebuilt again so the next task in the loop
                // starts on a fresh socket.
                if(!sentSuccess2) {
                    closeSocket();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendTask() "+"2 call udpInit()");
                    udpInit();
                }
            }
        }

        /**
         * Returns true for null payload so the caller treats it as sent; returns false only for a
         * null packet or the packet's own send result.
         */
        private boolean sendCommand(byte [] dstIpAddress, byte packetType, byte [] sendingData, UDPPacket_v1 udpPacket){
            boolean sentSuccess = true;

            if(sendingData==null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendCommand() sendingData == NULL, return");
                return true;
            }

            // Registers the listener on every send, before any early return below, so replies can
            // arrive even for the first packet.
            UDPReceiver.getInstance().addReceivingDataListener(this);// !!!

            if(udpPacket==null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendCommand() udpPacket = NULL");
                return false;
            }

            if(mSocket==null){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +"sendCommand() call udpInit()");
                udpInit();
            }
            udpPacket.setSocket(mSocket);
            udpPacket.setPacketType(packetType);
            sentSuccess = udpPacket.sendData(dstIpAddress, sendingData, UDPPacket.PORT_DESTINATION_MOBILE_TO_CONTROLLER);

            return sentSuccess;
        }

        @Override
        public void onUDPDataReceived(DatagramPacket receivedPacket) {
            handleUDPPacket(receivedPacket);
        }

        /**
         * Validates a raw datagram and passes it on only if its CRC matches; index errors from
         * malformed lengths are caught and logged.
         */
        private void handleUDPPacket(DatagramPacket receivePacket){

            // Replies that arrive after this sender finished, or before it started, are ignored.
            if(!mNeedWork){
                return;
            }

            if(receivePacket==null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() receivePacket == null");
                return;
            }
            // The check uses the buffer length, not the received length, and requires room for at
            // least a 25-byte header plus the two length bytes.
            if(receivePacket.getData().length<27) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() wrong receivePacket length");
                return;
            }

            try {
                byte[] dataBufferTemp;
                byte[] crcOfFixHeader;
                byte[] crcOfLastPacket_byteArray;
                byte[] dataWithoutCRC_byteArray;

                // A fixed 2048-byte copy; the copy throws if the packet buffer is shorter, which
                // the outer catch logs.
                dataBufferTemp = new byte[2048];
                System.arraycopy(receivePacket.getData(), 0, dataBufferTemp, 0, 2048);

                // байты 23-24 содержат длину данных
                crcOfFixHeader = new byte[2];
                System.arraycopy(dataBufferTemp, 23, crcOfFixHeader,0,2);

                // Length of the CRC-covered region: 25 header bytes plus the length field; a field
                // value of 10 covers bytes 0 to 34 and the CRC is read from bytes 35 and 36.
                int dataLength = 25 + Converter.byteArrayToInt(crcOfFixHeader, false);

                dataWithoutCRC_byteArray = new byte[dataLength];
                System.arraycopy(dataBufferTemp, 0, dataWithoutCRC_byteArray,0,dataLength);

                crcOfLastPacket_byteArray = new byte[2];

                // When the CRC position falls past the buffer end, the last two bytes before that
                // position are read instead.
                try {
                    System.arraycopy(dataBufferTemp, dataLength, crcOfLastPacket_byteArray,0,2);
                } catch (ArrayIndexOutOfBoundsException e) {// если в пакете нет данных второй части
                    System.arraycopy(dataBufferTemp, dataLength - 2, crcOfLastPacket_byteArray,0,2);
                }

                int receivedCRCofData = Converter.byteArrayToInt(crcOfLastPacket_byteArray, false);

                CRC16 crc16 = new CRC16();
                crc16.update(dataWithoutCRC_byteArray, 0, dataWithoutCRC_byteArray.length);
                long calculatedCRCOfData = crc16.getValue();

                boolean isPacketCrcCorrect = calculatedCRCOfData == receivedCRCofData;

                if (!isPacketCrcCorrect) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "handleUDPPacket() CRC failed from ip = " + receivePacket.getAddress());
                    return;
                }

                // The second byte holds the packet type; only type 4 is processed and every other
                // type is silently dropped.
                byte packetType = dataBufferTemp[1];

                switch (packetType){
                    case 4:
                        handlePacketSendingData(receivePacket);
                        break;
                }

            } catch (ArrayIndexOutOfBoundsException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() ArrayIndexOutOfBoundsException = " + receivePacket.getAddress());
            } catch (IndexOutOfBoundsException e) {

                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() IndexOutOfBoundsException = " + receivePacket.getAddress());
            }
        }

        // controller send response
        private void handlePacketSendingData(DatagramPacket receivePacket){
            // Builds a packet object from the raw bytes and lets it decode them with the system's
            // secret key; a decode IOException ends handling for this datagram.
            UDPPacket_v1 udpPacket = new UDPPacket_v1();
            udpPacket.setPacketType(UDPPacket.PACKET_TYPE_DATA_SENDING);

            byte[] dataBufferTemp = new byte[2048];
            System.arraycopy(receivePacket.getData(), 0, dataBufferTemp, 0, 2048);

            udpPacket.setDirectControlSecretKey(mSystem.getSecretKey());
            udpPacket.setReceivedData(dataBufferTemp);

            try {
                udpPacket.handleReceivedData(true, true);
            } catch (IOException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG +"handlePacketSendingData() RETURN, Exception = "+e);
                return;
            }

            byte receivedCommandCode = udpPacket.getCommandCodeOfDataSending();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +"handlePacketSendingData() receivedCommandCode = "+String.format("%02X ", receivedCommandCode) + ", mac = " + ControllersHelper.formatMac(udpPacket.getResponseMac()));

            // The sender address of the datagram, not a value from the payload, is what gets
            // recorded as the controller's IP.
            byte[] ip = receivePacket.getAddress().getAddress();
            handleCommandByCode(receivedCommandCode, udpPacket, ip);
        }

        /**
         * Looks the responding MAC up among this system's controllers; unknown MACs yield an
         * undefined identifier.
         */
        private ControllerIdentifier getControllerIdentifierOfUdpPacket(UDPPacket_v1 udpPacketResponse){
            ControllersManager contMan = ControllersManager.getInstance();
            Controller controller = contMan.getControllerOfSystemByMac(udpPacketResponse.getResponseMac(), mSystem.getKey());
            return controller==null ? ControllerIdentifierUtils.createUndefined() : controller.getIdentifier();
        }

        /**
         * Only the handshake (-32) and service (-18) reply codes change state; other codes are
         * ignored.
         */
        private void handleCommandByCode(byte commandCode, UDPPacket_v1 udpPacketResponse, byte[] ip){
            switch (commandCode){
                case -32:
                    handleCommandHandshake(udpPacketResponse, ip);
                    break;
                case -18:
                    handleCommandService(udpPacketResponse);
                    break;
            }
        }

        /**
         * Records the controller's IP keyed by identifier, so repeated answers from one controller
         * overwrite rather than add entries.
         */
        private void handleCommandHandshake(UDPPacket_v1 udpPacketResponse, byte[] ip){
            ControllerIdentifier controllerIdentifier = getControllerIdentifierOfUdpPacket(udpPacketResponse);

            if(controllerIdentifier.isUndefined()) {
                return;
            }

            setIpConnected(controllerIdentifier, ip);
        }

        /**
         * Removing the identifier marks the service command as acknowledged, so the second attempt
         * skips this controller.
         */
        private void handleCommandService(UDPPacket_v1 udpPacketResponse){
            ControllerIdentifier controllerIdentifier = getControllerIdentifierOfUdpPacket(udpPacketResponse);
            synchronized (IP_RESEND_SERVICE_TASK){
                IP_RESEND_SERVICE_TASK.remove(controllerIdentifier);
            }
        }

        /**
         * Broadcasts one handshake, waits one second for replies, then either goes straight to
         * service tasks or first probes every subnet address.
         */
        private void sendBroadcastUdpHandshakeToBroadcastIp(){
            sendTask(new HandshakeTask(ControllerIdentifierUtils.createBroadcast(),
                    "ff:ff:ff:ff:ff:ff", true, mSystem.getSecretKey()),
                    getBroadcastIpForCurNetwork());

            try {
                Thread.sleep(TIMEOUT_WAIT_ANSWERS_TASK_BROADCAST_MILLISECOND);
            } catch (InterruptedException e) {e.printStackTrace();}

            if(isGetAnswersFromAllControllers_Handshake()){
                sendServiceTasksConnectedIp_FirstAttempt();
            } else {
                sendBroadcastUdpHandshakeToAllIpExceptConnected();
            }
        }
        
        /**
         * Retries every 10 ms for up to 3000 ms while the network manager returns its error
         * address, and returns whatever it has after that.
         */
        private byte[] getBroadcastIpForCurNetwork(){
            byte[] ip = NetworkManager.getBroadcastIpForCurNetwork(AppCore.getContext());

            boolean ipWrong = Arrays.equals(ip, NetworkManager.ERROR_BROADCAST_IP);

            long curTime = System.currentTimeMillis();
            long waitingTime = 3000;
            long timeout = curTime+waitingTime;

            while (ipWrong && timeout>curTime){
                ip = NetworkManager.getBroadcastIpForCurNetwork(AppCore.getContext());
                ipWrong = Arrays.equals(ip, NetworkManager.ERROR_BROADCAST_IP);

                curTime = System.currentTimeMillis();

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {e.printStackTrace();}
            }

            return ip;
        }

        /**
         * Uses at least rather than equal, so extra answers never keep the step incomplete.
         */
        private boolean isGetAnswersFromAllControllers_Handshake() {
            synchronized (IP_CONNECTED){
                return IP_CONNECTED.size()>=mCountControllers;
            }
        }

        // handshake на каждый ip подсети, кроме уже ответивших
        private void sendBroadcastUdpHandshakeToAllIpExceptConnected(){
            // Expands the broadcast address into the list of subnet addresses, probes each, waits
            // two seconds for replies, then moves on to service tasks.
            LinkedHashSet<byte[]> ips = ImWiFiManager.getInstance().getAllIps(getBroadcastIpForCurNetwork());
            sendBroadcastUdpHandshakeToIpsExceptConnectedIps(ips);

            try {
                Thread.sleep(TIMEOUT_WAIT_ANSWERS_TASKS_MILLISECOND);
            } catch (InterruptedException e) {e.printStackTrace();}

            sendServiceTasksConnectedIp_FirstAttempt();
        }

        /**
         * One handshake task object is reused for every address in the loop.
         */
        private void sendBroadcastUdpHandshakeToIpsExceptConnectedIps(LinkedHashSet<byte[]> ips){
            HandshakeTask task = new HandshakeTask(ControllerIdentifierUtils.createBroadcast(),
                    "ff:ff:ff:ff:ff:ff", true, mSystem.getSecretKey());
            byte[] mMyIp = ImWiFiManager.getInstance().getOwnIp_ByteArray();

            for(byte[] ip: ips){

                // Skips the phone's own address and addresses of controllers that already
                // answered, so each probe round only reaches silent hosts.
                boolean isThisOwnIp = isIpConnected(ip, mMyIp);
                // Also skips addresses whose last octet is 0 or 1; this indexes the fourth byte,
                // so each address is expected to have four bytes.
                boolean isLastByteWrong = ip[3]==0 || ip[3]==1;

                if(isThisOwnIp || isLastByteWrong){
                    continue;
                }

                sendTask(task, ip);
                try {
                    Thread.sleep(TIMEOUT_BETWEEN_TASKS_MILLISECOND);
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        }


        /**
         * Seeds the pending set with every controller that answered, sends to each, waits two
         * seconds for service replies, then resends to those still pending.
         */
        private void sendServiceTasksConnectedIp_FirstAttempt(){
            // Cleared without its lock, while replies from the previous step may still be
            // arriving.
            IP_RESEND_SERVICE_TASK.clear();
            synchronized (IP_CONNECTED){
                IP_RESEND_SERVICE_TASK.putAll(IP_CONNECTED);
            }

            Map<ControllerIdentifier, byte[]> ips = new HashMap<>();
            synchronized (IP_CONNECTED){
                ips.putAll(IP_CONNECTED);
            }

            sendServiceTasks(ips);

            try {
                Thread.sleep(TIMEOUT_WAIT_ANSWERS_TASKS_MILLISECOND);
            } catch (InterruptedException e) {e.printStackTrace();}

            // The second attempt always follows, even if every controller already replied; it then
            // sends nothing and just finishes.
            sendServiceTasksConnectedIp_SecondAttempt();
        }

        /**
         * Sends to a snapshot of the pending set so replies arriving during the loop do not change
         * the iteration.
         */
        private void sendServiceTasksConnectedIp_SecondAttempt(){
            Map<ControllerIdentifier, byte[]> ips = new HashMap<>();
            synchronized (IP_RESEND_SERVICE_TASK){
                ips.putAll(IP_RESEND_SERVICE_TASK);
            }

            sendServiceTasks(ips);

            // Always ends the sequence here, whatever the replies were.
            onFinishWorkWithUdpPackets();
        }

        private void setIpConnected(ControllerIdentifier controllerIdentifier, byte[]ip){
            synchronized (IP_CONNECTED){
                IP_CONNECTED.put(controllerIdentifier, ip);
            }
        }

        // true, если ip совпадает со своим или с уже ответившим контроллером
        private boolean isIpConnected(byte[] ipTest, byte[] ownIp){
            // Own IP and known IPs are compared by content because byte arrays use identity
            // equality in sets and maps.
            if(Arrays.equals(ipTest, ownIp)) {
                return true;
            }

            Collection<byte[]> ips;
            synchronized (IP_CONNECTED) {
                // Copies the values under the lock so the comparison loop runs without holding it.
                ips = new HashSet<>(IP_CONNECTED.values());
            }

            for(byte[] ip: ips){
                if(Arrays.equals(ipTest, ip)){
                    return true;
                }
            }

            return false;
        }

        /**
         * Sends one service task per mapped controller with a short pause between sends.
         */
        private void sendServiceTasks(Map<ControllerIdentifier, byte[]> mappedIps){
            for(ControllerIdentifier identifier: mappedIps.keySet()){
                sendServiceTask(identifier, mappedIps.get(identifier));

                try {
                    Thread.sleep(TIMEOUT_BETWEEN_TASKS_MILLISECOND);
                } catch (InterruptedException e) {e.printStackTrace();}
            }
        }

        /**
         * Controllers no longer known are skipped with a log, so they stay in the pending set and
         * are skipped again on the second attempt.
         */
        private void sendServiceTask(ControllerIdentifier controllerIdentifier, byte[] ip){
            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
            if(controller==null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"sendServiceTask() controller == NULL, controllerIdentifier = " + controllerIdentifier);
                return;
            }

            String mac = controller.getMAC();
            sendTask(createTaskServiceConnectedHomeNetwork(mac), ip);
        }



        private ControllerTask createTaskServiceConnectedHomeNetwork(String destMAC){
            IpData ipData = IpData.createUndefined();
            byte[] commandData = new byte[0];

            // The mask, the undefined IP data and the empty command payload are passed unchanged
            // into the ServiceTask.
            byte settedValuesMask = 3;

            Controller controller = ControllersManager.getInstance().getControllerOfSystemByMac(destMAC,mSystem.getKey());
            // If the MAC is not found in this system, the task is addressed with a broadcast
            // identifier but still carries the given MAC.
            ControllerIdentifier destIdentifier = controller==null ?
                    ControllerIdentifierUtils.createBroadcast():
                    controller.getIdentifier();

            return new ServiceTask(destIdentifier, destMAC, settedValuesMask, mSystem.getSecretKey(), ipData, commandData);
        }

        /**
         * Stops reply handling, unregisters from the receiver and removes itself from the set the
         * watcher polls; the closed socket is the outer one, so a later sender gets a new socket
         * on its first send.
         */
        private void onFinishWorkWithUdpPackets(){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onFinishWorkWithUdpPackets() ");
            mNeedWork = false;
            UDPReceiver.getInstance().removeReceivingDataListener(mThisSender);
            closeSocket();
            synchronized (SENDERS){
                SENDERS.remove(this);
            }
        }
    }

    /**
     * Start is reported from the worker thread before any waiting; finish is reported from the
     * watcher thread after senders drain or the 60-second limit.
     */
    public interface ICommandsUdpSender_AppClosed_Callback {
        void onStartSendUdpCommands_AppClosed();
        void onFinishSendUdpCommands_AppClosed();
    }
}
