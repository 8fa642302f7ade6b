package com.mivolin.core_1msmartphone.model.controllers.adding;

import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

class RouterWifiSnifferUdpSender {

    private final static String TAG = "1m_c" +RouterWifiSnifferUdpSender.class.getSimpleName();
    private final static String TAG_LOG = "c" + RouterWifiSnifferUdpSender.class.getSimpleName() + " ";

    //порт udp подключения
    private final static int UDP_PORT = 7001;
    //хост (широковещательный адрес)
    private final static String HOST = "255.255.255.255";

    //UDP сокет, используемый в подключении
    private DatagramSocket mSocket;

    private static RouterWifiSnifferUdpSender mInstance;

    public synchronized static RouterWifiSnifferUdpSender getInstance() {
        if(mInstance == null) {
            mInstance = new RouterWifiSnifferUdpSender();
        }
        return mInstance;
    }

    private RouterWifiSnifferUdpSender(){

    }

    //иницализация отправщика данных
    public void init() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() ");
        closeSocket();
        createUDPSocket();
    }

    //прекратить отправку
    public void stop() {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() ");
        closeSocket();
    }

    //отправить пакет широковещательно по UDP
    public synchronized boolean send(byte[] packetData) {

        // A socket closed by stop() is rebuilt here, so a send after stop reopens it.
        if(mSocket == null) {
            createUDPSocket();
        }

        // Returning false lets SendThread restart the sender instead of ending.
        if(mSocket == null) {
            //сокет не создан
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "send() RETURN FALSE, socket == NULL");
            return false;
        }

        boolean sendSuccess;

        try {
            // Failures in address lookup or sending are caught and become false, so the caller
            // only has to check the result.
            InetAddress address = InetAddress.getByName(HOST);
            DatagramPacket packet = new DatagramPacket(packetData, packetData.length, address, UDP_PORT);
            mSocket.send(packet);
            sendSuccess = true;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "send() Exception = " + e);
            sendSuccess = false;
        }

        return sendSuccess;
    }

    //создать и инициализировать UDP socket
    private void createUDPSocket() {
        int attemptsCount = 0;
        mSocket = null;
        boolean success = false;

        // Each attempt begins by closing whatever a failed earlier attempt left, and each failure
        // asks UdpUtils for a new port before the next try.
        while(!success && attemptsCount < 10) {

            attemptsCount++;

            closeSocket();

            try {
                //Инициализируем сокет для приема и посылки данных
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.setBroadcast(true);
                int myPort = UdpUtils.getMyPort_RouterWifiSniffer();
                mSocket.bind(new InetSocketAddress(myPort));
                success = true;
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() success, socket has been created, port = " + myPort);
            } catch (SocketException e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() SocketException  = " + e);

                //пересоздать порт, если что не так
                UdpUtils.recreateMyPort_RouterWifiSniffer();

                success = false;
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() Exception = " + e);

                //пересоздать порт, если что не так
                UdpUtils.recreateMyPort_RouterWifiSniffer();

                success = false;
            }
        }
    }

    //убить сокет, если он еще жив
    private void closeSocket() {
        if(mSocket != null) {
            try {
                mSocket.close();
            }catch (Exception ignored){}
            finally {
                // Set to null in finally, so even a close that throws leaves mSocket null and the
                // next send or init makes a new socket.
                mSocket = null;
            }
        }
    }
}
