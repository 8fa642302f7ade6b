/*
 * Sends byte arrays as UDP datagrams to ServerConstants.HOST on a port the caller chooses. It uses
 * one shared socket bound to the same local server port from UdpUtils that the receiver binds.
 * init and stop close the socket, and init opens a new one; send opens the socket on demand when
 * it is null.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

class ServerUdpSender {
	private static final String TAG = "1m_cServerUdpSender";
	private static final String TAG_LOG = "cServerUdpSender ";

	private static ServerUdpSender mInstance;
	private DatagramSocket mSocket;
	
	private ServerUdpSender() {}

	/**
	 * Synchronized so concurrent first calls end up with a single instance.
	 */
	public synchronized static ServerUdpSender getInstance() {
		if(mInstance == null) {
			mInstance = new ServerUdpSender();
		}
		return mInstance;
	}

	public void init() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() ");
		closeSocket();
		createUDPSocket();
	}
	
	public void stop() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() ");
		closeSocket();
	}

	/**
	 * Synchronized on the instance so that two sends never use or re-create the socket at once;
	 * returns false when no socket exists after creation or when sending throws.
	 */
	public synchronized boolean send(byte[] dataToSend, int destinationPort) {
		boolean result = false;
		
		if(mSocket == null) {
			createUDPSocket();
		}
		if(mSocket == null) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "send() RETURN FALSE, socket == NULL");
			return result;
		}

		// The host name is resolved again on every send.
		try {
			// из строкового в массив байт
			InetAddress addr = InetAddress.getByName(ServerConstants.HOST);
			
			//Создаем пакет на отсылку
			byte[] largeBuffer = new byte[2048];
			// An array longer than 2048 bytes throws here, and the catch turns that into false;
			// only dataToSend.length bytes are sent.
			System.arraycopy(dataToSend, 0, largeBuffer, 0, dataToSend.length);
			DatagramPacket packet = new DatagramPacket(largeBuffer, dataToSend.length, addr, destinationPort);
			
			mSocket.send(packet);
			result = true;
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "send() sent FAIL, port = " + destinationPort + ", Exception = " + e);
		}
		
		return result;
	}
	
	private void createUDPSocket() {
		mSocket = null;
		
		// Несколько попыток создать сокет
		boolean success = false;
		int FAIL_COUNT_MAX = 10;
		int failCount = 0;
		// Up to ten tries; each one closes the socket left by the previous try, and each failure
		// calls recreateMyPort_Server before the port is read again; after ten failures the field
		// may still hold an unbound socket.
		while(!success && failCount < FAIL_COUNT_MAX) {
			failCount += 1;
		
			closeSocket();
			
			try {
				mSocket = new DatagramSocket(null);
				// Set before bind as the option requires; the receiver sets the same option on its
				// socket for the same port.
				mSocket.setReuseAddress(true);
				mSocket.setBroadcast(true);
				int portSCUdp = UdpUtils.getMyPort_Server();
				mSocket.bind(new InetSocketAddress(portSCUdp));
				success = true;
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() success, socket has been created, port = " + portSCUdp);
			} catch (SocketException e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() SocketException  = " + e);
				UdpUtils.recreateMyPort_Server();
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createUDPSocket() Exception = " + e);
				UdpUtils.recreateMyPort_Server();
			}
		}
	}

	private void closeSocket() {
		if(mSocket != null) {
			try {
				mSocket.close();
			} catch (Exception e) {
			} finally {
				mSocket = null;
			}
		}
	}
}
