/*
 * Runs a worker thread with its own FIFO queue of UDP packets. handleCommand appends a packet and
 * wakes the thread, which takes packets in arrival order, copies each datagram's received bytes,
 * decrypts them with ServerProtocol and passes the result to the ServerTaskHandler singleton.
 * getCommandsCount reports the queue length for load balancing, and stop() clears the queue and
 * wakes the thread so its loop can end. Every access to the queue is synchronized on it. Packets
 * are processed only after start() runs, and each call to it starts a further thread.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.server.protocol.ServerProtocol;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.DatagramPacket;
import java.util.ArrayList;

public class ServerUdpPacketHandler {

    private static final String TAG = "1m_c" + ServerUdpPacketHandler.class.getSimpleName();
    private static final String TAG_LOG = "c" + ServerUdpPacketHandler.class.getSimpleName() + " ";

    /**
     * Read by the worker loop after each packet and each wake-up; cleared by stop().
     */
    private boolean needWork;

    /**
     * A plain list, so every access locks it; it is also the monitor the worker waits on.
     */
    private final ArrayList<DatagramPacket> COMMANDS = new ArrayList<>();

    // == start ==
    public void start(){
        needWork = true;

        startHandlerThread();
    }

    // == inner handler ==
    private void startHandlerThread(){
        DaemonThread handler = new DaemonThread(new Runnable() {
            @Override
            public void run() {

                // The first wait happens before the loop, so a thread started with an empty queue
                // sleeps until the first packet arrives or stop() is called.
                synchronized (COMMANDS) {
                    if (COMMANDS.size() == 0) {
                        try {
                            COMMANDS.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                while (needWork) {

                    DatagramPacket receivePacket = getNextCommand();

                    // null after a spurious wakeup, an interrupt or a stop() that emptied the queue:
                    // nothing to handle, so the thread goes on to wait.
                    if (receivePacket != null) {
                        // getData returns the whole backing buffer, which can be longer than the
                        // datagram; copying getLength bytes from index 0 passes only the received
                        // data.
                        byte[] receiveData = new byte[receivePacket.getLength()];
                        System.arraycopy(receivePacket.getData(), 0, receiveData, 0, receiveData.length);

                        // 1.1 Extract & Decrypt data
                        byte[] decryptedData = null;

                        try {
                            // On UdpServerUnpackException the data stays null, so the packet is
                            // logged and skipped.
                            decryptedData = ServerProtocol.getDecryptedData(receiveData);
                        } catch (UdpServerUnpackException e) {
                            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "HandlerThread() Exception = " + e);
                        }

                        // 2. handle decrypted data
                        if (decryptedData != null) {
                            ServerTaskHandler.getInstance().handleDecryptedData(decryptedData);
                        }
                    }

                    if (needWork) {

                        // wait
                        synchronized (COMMANDS) {
                            // Waits only on an empty queue; with packets left, the thread goes
                            // straight on after the 5 ms pause.
                            if (COMMANDS.size() == 0) {
                                try {
                                    COMMANDS.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (needWork){
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        handler.setName("UdpCommandHandler " + handler.getId());
        handler.start();
    }

    /**
     * Removes and returns the oldest packet, or null when the queue is empty.
     */
    private DatagramPacket getNextCommand(){
        synchronized (COMMANDS) {

            if (COMMANDS.size() == 0){
                return null;
            }

            DatagramPacket command = COMMANDS.get(0);
            COMMANDS.remove(0);

            return command;
        }
    }

    // == stop ==
    public void stop() {
        // Cleared before the notify, so the woken thread reads false and its loop ends; packets
        // still queued are discarded by clear().
        needWork = false;

        synchronized (COMMANDS) {
            COMMANDS.clear();
            COMMANDS.notify();
        }
    }

    // == handling command ==
    public void handleCommand(DatagramPacket receivePacket){
        synchronized (COMMANDS) {
            COMMANDS.add(receivePacket);
            COMMANDS.notify();
        }
    }

    // == for ServerTaskHandler ==
    public int getCommandsCount(){
        // Locked so the count reflects completed adds and removals; ServerTaskHandler uses it to
        // pick the least loaded worker.
        synchronized (COMMANDS) {
            return COMMANDS.size();
        }
    }
}
