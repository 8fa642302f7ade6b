/*
 * Receives server UDP datagrams, queues them and routes each one through decryption to command
 * handling. onUDPDataReceived appends to RECEIVED_UDP_PACKETS. One dispatcher thread drains that
 * queue in order and hands each packet to the least loaded ServerUdpPacketHandler worker, which
 * decrypts it and calls back handleDecryptedData on the singleton. handleDecryptedData checks
 * protocol version, packet type and sender type, and for server packets also CRC, destination and
 * packet id, before forwarding the command to ServerFacade. The dispatcher runs from construction,
 * but packets are forwarded only between start() and stop(), and the expected packet id comes from
 * setPacketId_MobileServer.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocol;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocolFactory;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.DatagramPacket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class ServerTaskHandler implements ReceivingUDPDataListener {

    private static final String TAG = "1m_c" + ServerTaskHandler.class.getSimpleName();
    private static final String TAG_LOG = "c" + ServerTaskHandler.class.getSimpleName() + " ";

    /**
     * Created lazily by getInstance; the workers reach it through getInstance too, so they share
     * its packet id state.
     */
    private static ServerTaskHandler mInstance;

    /**
     * Incoming packets wait here until the dispatcher handles them; the list is also the monitor
     * that onUDPDataReceived and stopHandlerUdpPackets notify to wake the dispatcher.
     */
    private final CopyOnWriteArrayList<DatagramPacket> RECEIVED_UDP_PACKETS = new CopyOnWriteArrayList<>();

    private static final int UDP_HANDLERS_COUNT = 2;

    private final CopyOnWriteArrayList<ServerUdpPacketHandler> UDP_HANDLERS = new CopyOnWriteArrayList<>();

    /**
     * Set by start() and cleared by stop(); while it is false, handleUDPPacket drops packets
     * instead of passing them to a worker.
     */
    private boolean mNeedWork;
    /**
     * Keeps the dispatcher loop running; cleared by stopHandlerUdpPackets, which also wakes the
     * loop so it sees the change.
     */
    private boolean mNeedWorkHandlerOfReceivedUdpPackets;
    /**
     * True while a dispatcher loop runs; it is checked and set under the instance lock, so a
     * second dispatcher thread exits at once.
     */
    private boolean mWorkingHandlerOfReceivedUdpPackets;

    /**
     * Expected server packet id, set through setPacketId_MobileServer; received ids must stay
     * within ServerProtocol.UDP_PACKET_ID_ALLOWED_RANGE of it.
     */
    private AtomicInteger mPacketId_MobileServer = new AtomicInteger(0);
    /**
     * Id of the last single-packet server message, used to drop an immediate repeat;
     * handleDecryptedData runs on each worker thread, so both counters are read and updated from
     * several threads.
     */
    private AtomicInteger mPacketId_MobileServer_LastReceive = new AtomicInteger(0);

    /**
     * Synchronized so that concurrent first calls create one instance, and with it one starting
     * dispatcher thread.
     */
    public static synchronized ServerTaskHandler getInstance(){

        if (mInstance == null){
            mInstance = new ServerTaskHandler();
        }

        return mInstance;
    }

    /**
     * The dispatcher starts here, before start(), so packets already queue up; until start() sets
     * mNeedWork, handleUDPPacket drops each one it takes.
     */
    private ServerTaskHandler(){
        startHandlerUdpPackets();
    }

    // == start ==
    public void start(){
        // Set before the threads start, so the first packet the dispatcher takes after this point
        // is forwarded rather than dropped.
        mNeedWork = true;

        // Each call adds UDP_HANDLERS_COUNT new workers without stopping earlier ones; only stop()
        // removes them.
        startUdpCommandsHandlers();
        // If the constructor's dispatcher is still running, this new thread exits at once on the
        // mWorkingHandlerOfReceivedUdpPackets check.
        startHandlerUdpPackets();
    }

    // == stop ==
    public void stop(){
        // Cleared first, so packets the dispatcher takes while the threads shut down are dropped
        // by handleUDPPacket.
        mNeedWork = false;

        stopPrevUdpCommandsHandlers();
        stopHandlerUdpPackets();
    }

    // == inner handler ==
    private void stopHandlerUdpPackets(){
        mNeedWorkHandlerOfReceivedUdpPackets = false;

        // notify handler thread
        synchronized (RECEIVED_UDP_PACKETS) {
            // notifyAll must run while holding the list's monitor; it wakes a dispatcher blocked
            // in wait so it rechecks the flag and leaves the loop.
            RECEIVED_UDP_PACKETS.notifyAll();
        }
    }

    private void startHandlerUdpPackets(){

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startHandlerUdpPackets() ");

        // Set before the thread starts; if an earlier loop is still ending, it reads this flag
        // when resetting and runs again, so the restart is not lost.
        mNeedWorkHandlerOfReceivedUdpPackets = true;

        HandlerReceivedUdpPackets thread = new HandlerReceivedUdpPackets();
        thread.setName("HandlerReceivedServerUdpPackets");
        thread.start();
    }

    // == inner handler ==
    private void stopPrevUdpCommandsHandlers() {
        // Uses the same lock as startUdpCommandsHandlers, so a stop and a start cannot interleave
        // on the list.
        synchronized (UDP_HANDLERS) {
            for (ServerUdpPacketHandler handler : UDP_HANDLERS) {
                handler.stop();
            }
            UDP_HANDLERS.clear();
        }
    }

    private void startUdpCommandsHandlers(){
        synchronized (UDP_HANDLERS) {
            for (int i = 0; i < UDP_HANDLERS_COUNT; i++) {
                ServerUdpPacketHandler handler = new ServerUdpPacketHandler();
                handler.start();
                UDP_HANDLERS.add(handler);
            }
        }
    }

    /**
     * Picks the worker with the fewest queued packets: with counts 3 and 1 it returns the second.
     * On a tie it keeps the earlier one, because only a strictly smaller count replaces the
     * choice. With no workers, as after stop(), it returns null.
     */
    private ServerUdpPacketHandler getUdpHandler(){
        ServerUdpPacketHandler resultHandler = null;
        int min = Integer.MAX_VALUE;

        // Iterates without the UDP_HANDLERS lock; the copy-on-write list iterates over a snapshot,
        // so a concurrent start or stop cannot make this loop throw.
        for (ServerUdpPacketHandler handler: UDP_HANDLERS){
            int count = handler.getCommandsCount();
            if (count < min){
                min = count;
                resultHandler = handler;
            }
        }

        return resultHandler;
    }

    @Override
    public void onUDPDataReceived(DatagramPacket receivePacket) {
        // Adding and notifying under the monitor the dispatcher waits on means a packet added
        // between its empty check and its wait still wakes it.
        synchronized (RECEIVED_UDP_PACKETS) {
            RECEIVED_UDP_PACKETS.add(receivePacket);
            RECEIVED_UDP_PACKETS.notifyAll();
        }
    }

    /**
     * Runs on the dispatcher thread and only enqueues on a worker, so decryption and handling do
     * not hold up the dispatcher.
     */
    private void handleUDPPacket(final DatagramPacket receivePacket){

        if (!mNeedWork){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() RETURN, needWork = false");
            return;
        }

        if (receivePacket == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleUDPPacket() receivePacket == null");
            return;
        }

        ServerUdpPacketHandler handler = getUdpHandler();

        // A null handler means no workers exist, and the packet is dropped.
        if (handler != null) {
            handler.handleCommand(receivePacket);
        }
    }

    // == general ==

    void handleDecryptedData(byte[] decryptedData){
        // Runs on a worker thread. The version is read with the static ServerProtocol helper
        // before any protocol object exists, and only an accepted version gets one from the
        // factory.
        byte protocolVersion = ServerProtocol.getProtocolVersion(decryptedData);

        if (!ServerProtocol.isAvailableProtocol(protocolVersion)){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData() RETURN, FAILED protocol version = "
                    + protocolVersion);
            return;
        }

        ServerProtocol protocol = ServerProtocolFactory.createProtocol(protocolVersion);

        byte packetType = protocol.getPacketType(decryptedData);

        // Only packet type 4 is handled; any other type is logged and ignored.
        switch (packetType){
            // : data
            case 4:{
                handleDecryptedData_TypeData(decryptedData, protocol);
                break;
            }
            default:{
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData() DO NOTHING, packetType = "
                        + packetType);
                break;
            }
        }
    }

    // == PACKET_TYPE_DATA ==

    private void handleDecryptedData_TypeData(byte[] decryptedData, ServerProtocol protocol){

        byte senderType = protocol.getSenderType(decryptedData);

        // Server packets go on to CRC, destination and packet id checks, while controller packets
        // are forwarded directly.
        switch (senderType){
            // : server
            case -16:{
                handleDecryptedData_MobileServer(decryptedData, protocol);
                break;
            }

            // : mobile controller
            case 3:{
                handleDecryptedData_MobileController(decryptedData, protocol);
                break;
            }
            default:{
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData() DO NOTHING, senderType = "
                        + senderType);
                break;
            }
        }
    }

    // == PACKET_TYPE_DATA : SenderType  ==

    private void handleDecryptedData_MobileServer(byte[] decryptedData, ServerProtocol protocol){
        // CRC, packet id and packet count are read from the extracted command data, while
        // destination and sender UID come from the full decrypted data.
        byte[] commandData = protocol.getCommandData(decryptedData);

        // 1. check crc
        boolean verifyCRC = protocol.verifyCrc_MobileServer(commandData);

        if (!verifyCRC){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer() , RETURN, FAILED CRC");
            return;
        }

        // 2. check destination
        boolean packageForMe = protocol.isPacketForThisMobile(decryptedData);

        if (!packageForMe){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer() RETURN, FAILED DESTINATION");
            return;
        }

        // 3. check mobile server packet id

        int receivedPacketId = protocol.getPacketId_MobileServer(commandData);

        // With an expected id of 100 and allowed range R, any id from 100 - R to 100 + R passes;
        // an id further away is dropped.
        if (isFailedPacketId_MobileServer(receivedPacketId)){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer() RETURN, FAILED PACKET_ID" +
                    ", receivedPacketId = " + receivedPacketId + ", mPacketId_MobileServer = " + mPacketId_MobileServer.get());
            return;
        }

        // 3.1 check repeated mobile server packet id. The parts of a multi-part reply share one
        // id, and a repeated part is refused by its packet number, so only single packets count.

        if (protocol.getPacketsCount_MobileServer(commandData) <= 1 && isRepeatedPacketId_MobileServer(receivedPacketId)){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer() RETURN, REPEATED PACKET_ID" +
                    ", receivedPacketId = " + receivedPacketId + ", mPacketId_MobileServer_LastReceive = " + mPacketId_MobileServer_LastReceive.get());
            return;
        }

        // 4. get sender UID

        byte[] senderUid = protocol.getSenderUid(decryptedData);

        // 5. onReceiveCommand

        int packetsCount_MobileServer = protocol.getPacketsCount_MobileServer(commandData);

        // Multi-part messages reach ServerFacade one part at a time, with the part number and
        // count. Only the single-packet path passes the sender UID.
        if (packetsCount_MobileServer > 1){

            handleDecryptedData_MobileServer_MultiplePackets(commandData, protocol, packetsCount_MobileServer);

        } else {

            // single packet
            handleDecryptedData_MobileServer_SinglePacket(commandData, senderUid, protocol);
        }
    }

    private void handleDecryptedData_MobileServer_MultiplePackets(byte[] commandData, ServerProtocol protocol,
                                                                  int packetsCount_MobileServer){
        // Each part carries its own number, command code, data and id; the facade gets them all
        // along with the fixed value 7 that single server packets also pass.
        int packetNumber_MobileServer = protocol.getPacketNumber_MobileServer(commandData);
        byte commandCode_MobileServer = protocol.getCommandCode_MobileServer(commandData);
        byte[] commandData_MobileServer = protocol.getCommandData_MobileServer(commandData);
        int packetId_MobileServer = protocol.getPacketId_MobileServer(commandData);

        ServerFacade.getInstance().onReceiveCommandData_MultiplePackets(protocol, (byte) 7,
                packetNumber_MobileServer, packetsCount_MobileServer, commandCode_MobileServer, commandData_MobileServer, packetId_MobileServer);
    }

    private void handleDecryptedData_MobileServer_SinglePacket(byte[] commandData, byte[] senderUid, ServerProtocol protocol){

        // Any exception while extracting fields or inside the facade is caught and logged with the
        // command data in hex, so it does not reach the worker loop.
        try {
            byte commandCode_MobileServer = protocol.getCommandCode_MobileServer(commandData);
            byte[] commandData_MobileServer = protocol.getCommandData_MobileServer(commandData);
            int packetId_MobileServer = protocol.getPacketId_MobileServer(commandData);

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer_SinglePacket() "
                    + "commandCode = " + String.format("%02X ", commandCode_MobileServer)
                    + ", commandData.length = " + commandData_MobileServer.length
                    + ", packetId = " + Converter.bytesToHex(Converter.intToByteArray_2(packetId_MobileServer, true)));


            ServerFacade.getInstance().onReceiveCommandData_SinglePacket(protocol,
                    (byte) 7, commandCode_MobileServer,
                    commandData_MobileServer, packetId_MobileServer, senderUid);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleDecryptedData_MobileServer_SinglePacket() "
                    + "Exception = " + e
                    + ", decryptedData = " + Converter.bytesToHex(commandData));
        }
    }

    /**
     * Controller packets skip the CRC and packet id checks; the facade gets 8, command code 0xFF
     * and packet id -1 in place of the server fields.
     */
    private void handleDecryptedData_MobileController(byte[] decryptedData, ServerProtocol protocol){

        byte[] commandData_MobileController = protocol.getCommandData_MobileController(decryptedData);
        byte[] senderUid = protocol.getSenderUid(decryptedData);

        ServerFacade.getInstance().onReceiveCommandData_SinglePacket(protocol,
                (byte) 8, (byte) 0xFF,
                commandData_MobileController, -1, senderUid);
    }

    // == STATISTIC ==
    void setPacketId_MobileServer(int packetId_MobileServer){
        // Logs the new id in hex before storing it; isFailedPacketId_MobileServer compares every
        // later server packet against this value.
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setPacketId_MobileServer() packetId = "
                + Converter.bytesToHex(Converter.intToByteArray_2(packetId_MobileServer, true)));
        mPacketId_MobileServer.set(packetId_MobileServer);
    }

    private boolean isFailedPacketId_MobileServer(int receivedPacketId_MobileServer){
        // Uses the absolute difference, so ids on either side of the expected one are treated
        // alike: with expected 50 and range R, 50 - R and 50 + R pass but 51 + R fails.
        return Math.abs(receivedPacketId_MobileServer - mPacketId_MobileServer.get()) > ServerProtocol.UDP_PACKET_ID_ALLOWED_RANGE;
    }

    private boolean isRepeatedPacketId_MobileServer(int receivedPacketId_MobileServer){
        // getAndSet stores the received id and returns the previous one in one atomic step: after
        // 5, another 5 is repeated, while 6 is stored and passes. As the counter starts at 0, a
        // first single packet with id 0 counts as repeated.
        return receivedPacketId_MobileServer == mPacketId_MobileServer_LastReceive.getAndSet(receivedPacketId_MobileServer);
    }

    // == inner classes ==
    private class HandlerReceivedUdpPackets extends DaemonThread {

        @Override
        public void run() {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "HandlerReceivedUdpPackets() start");

            // The check and the set share the instance lock, so of several dispatcher threads only
            // one runs the loop and the others return at once.
            synchronized (ServerTaskHandler.this) {
                if (mWorkingHandlerOfReceivedUdpPackets){
                    return;
                }

                mWorkingHandlerOfReceivedUdpPackets = true;
            }

            while (mNeedWorkHandlerOfReceivedUdpPackets){
                DatagramPacket receivePacket = null;

                // size and get need no lock because the list is copy-on-write, and only the
                // running loop removes elements, so the head stays in place while it is handled.
                if (RECEIVED_UDP_PACKETS.size() > 0){
                    try{
                        // take the first packet, it is removed below
                        receivePacket = RECEIVED_UDP_PACKETS.get(0);

                        handleUDPPacket(receivePacket);

                    } catch (Exception e){
                        // Catching here lets the packet still be removed below, so the loop goes
                        // on to the next packet.
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "HandlerReceivedUdpPackets() Exception = " + e);
                    }
                }

                // Size is taken before removal. Three queued means two remain, so sleep 5 ms and
                // continue. The wait below checks for an empty queue under the lock, after removal.
                boolean sleep = RECEIVED_UDP_PACKETS.size() > 1;

                // remove handled item
                synchronized (RECEIVED_UDP_PACKETS) {
                    if (receivePacket != null) {
                        // Removes by equality, which for DatagramPacket is identity, so the
                        // handled object is removed even if more packets were appended meanwhile.
                        RECEIVED_UDP_PACKETS.remove(receivePacket);
                    }

                    // wait
                    if (RECEIVED_UDP_PACKETS.isEmpty() && mNeedWorkHandlerOfReceivedUdpPackets) {
                        try {
                            // Both a notify and an interrupt return here; the loop then rechecks
                            // the flag and the queue.
                            RECEIVED_UDP_PACKETS.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }

                if (sleep && mNeedWorkHandlerOfReceivedUdpPackets){
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Reset so that a later start() can run a new loop. Packets still queued are
            // discarded.
            // If start() ran again meanwhile, this thread runs the loop again.
            boolean restart;
            synchronized (ServerTaskHandler.this) {
                mWorkingHandlerOfReceivedUdpPackets = false;

                RECEIVED_UDP_PACKETS.clear();
                restart = mNeedWorkHandlerOfReceivedUdpPackets;
            }

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "HandlerReceivedUdpPackets() finish");

            if (restart) {
                // Reruns the loop on this same thread through a recursive call, which passes
                // through the guard at the top of run again.
                run();
            }
        }
    }

}
