/*
 * Receives UDP datagrams on two independent paths and fans them out to registered listeners. The
 * device path binds a port from UdpUtils, moving to a new port after each failed bind; the mobile
 * path binds the fixed UDPPacket.PORT_MOBILE_TO_MOBILE. On each path, a restart method closes the
 * socket, briefly waits for the old thread to clear its working flag, then starts a daemon thread
 * that binds the socket and loops on receive. Closing a socket makes its blocked receive throw,
 * which ends that loop. Device packets reach listeners on the receiving thread; mobile packets go
 * out on a new thread each, and packets from the device's own IP are dropped.
 */
package com.mivolin.core_1msmartphone.model.network.udp;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDPReceiver {

	private final static String TAG              = "1m_UDPReceiver";
	private final static String TAG_LOG          = "UDPReceiver ";

	/**
	 * Nulled on close, so createSocket builds a fresh socket.
	 */
	private DatagramSocket socket;
	private DatagramSocket socketMobile;

	private static UDPReceiver udpReceiver;

	private Set<ReceivingUDPDataListener> listeners;
	private Set<ReceivingUDPDataListener> listenersMobile;

	/**
	 * Backs listeners; a concurrent map lets the receiving thread iterate while other threads add
	 * or remove listeners, without ConcurrentModificationException.
	 */
	private ConcurrentHashMap<ReceivingUDPDataListener, Boolean> listenersMap = new ConcurrentHashMap<>();

	/**
	 * True from the start of ReceivingThread until its loop ends; restartReceivingThread waits on
	 * it so the old thread can finish.
	 */
	private AtomicBoolean receivingDataWorking;
	/**
	 * Set during a restart, so a second restart call returns at once.
	 */
	private AtomicBoolean restarting;

	private AtomicBoolean receivingDataWorkingMobile;
	private AtomicBoolean restartingMobile;

	/**
	 * Captured at each restart; the mobile thread drops packets whose sender address equals it.
	 */
	private String ownIp                   = "";

	/**
	 * Created on first call and then returned on every later call.
	 */
	public static UDPReceiver getInstance() {
		if (udpReceiver == null) {
			udpReceiver = new UDPReceiver();
		}
		return udpReceiver;
	}

	private UDPReceiver() {
		init();
	}

	private void init() {
		listeners = Collections.newSetFromMap(listenersMap);
		listenersMobile = Collections.newSetFromMap(new ConcurrentHashMap<ReceivingUDPDataListener, Boolean>());
		receivingDataWorking = new AtomicBoolean(false);
		restarting = new AtomicBoolean(false);

		receivingDataWorkingMobile = new AtomicBoolean(false);
		restartingMobile = new AtomicBoolean(false);
	}

	/**
	 * Adding a listener does not start reception; only the restart methods start receiving
	 * threads.
	 */
	public void addReceivingDataListener(ReceivingUDPDataListener listener){
		listeners.add(listener);
	}

	public void addReceivingDataListenerMobile(ReceivingUDPDataListener listener) {
		listenersMobile.add(listener);
	}

	private void startReceivingThread(){
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startReceivingThread()");
		ReceivingThread thread = new ReceivingThread();
		thread.setName("UDP_ReceivingThread");
		thread.start();
	}

	private void startReceivingThreadMobile(){
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startReceivingThreadMobile()");
		ReceivingThreadMobile thread = new ReceivingThreadMobile();
		thread.setName("UDP_ReceivingThreadMobile");
		thread.start();
	}

	/**
	 * Removing the last listener closes the socket, which ends the receiving thread; a restart is
	 * needed to receive again.
	 */
	public void removeReceivingDataListener(ReceivingUDPDataListener listener){
		listeners.remove(listener);
		if(listeners.size() == 0) {
			stopReceivingThread();
		}
	}

	public void removeReceivingDataListenerMobile(ReceivingUDPDataListener listener) {
		listenersMobile.remove(listener);
		if (listenersMobile.size() == 0) {
			stopReceivingThreadMobile();
		}
	}

	private void stopReceivingThread() {
		closeSocket();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopReceivingThread closeSocket() ");
	}

	private void stopReceivingThreadMobile() {
		closeSocketMobile();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopReceivingThreadMobile closeSocket() ");
	}

	private void createSocket() {
		// A bound socket is kept as is.
		if(socket!=null && socket.isBound()){
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket() socket is created and bound already");
			return;
		}
		closeSocket();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket closeSocket() ");
		boolean work = false;
		int counter = 0;
		// Up to 10 attempts; each failure switches to a new port
		while (!work && counter < 10){
			counter++;
			try{
				// Created unbound so setReuseAddress is applied before bind, which it must
				// precede.
				socket = new DatagramSocket(null);
				// With a 20 s timeout, receive throws after 20 s without packets, which ends
				// ReceivingThread.
				socket.setSoTimeout(20000);
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				socket.bind(new InetSocketAddress(UdpUtils.getMyPort_Device()));
				work = true;
			} catch (Exception e){
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket()port="+UdpUtils.getMyPort_Device()+" Exception  = " + e);
				// UdpUtils picks a different device port for the next attempt.
				UdpUtils.recreateMyPort_Device();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket() new port  = " + UdpUtils.getMyPort_Device());
				e.printStackTrace();
			}
		}
	}

	private void createSocketMobile(){
		if(socketMobile!=null && socketMobile.isBound()){
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocketMobile() socketMobile is created and bound already");
			return;
		}
		closeSocketMobile();
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocketMobile closeSocketMobile() ");
		boolean work = false;
		int counter = 0;
		// Retries the same fixed port up to 10 times. There is no receive timeout here, so receive
		// blocks until a packet arrives or the socket is closed.
		while (!work && counter < 10){
			counter++;
			try{
				socketMobile = new DatagramSocket(null);
				socketMobile.setReuseAddress(true);
				socketMobile.setBroadcast(true);
				socketMobile.bind(new InetSocketAddress(UDPPacket.PORT_MOBILE_TO_MOBILE));
				work = true;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closing makes a receive blocked on this socket throw an IOException, which is how the stop
	 * methods end the receiving thread.
	 */
	private synchronized void closeSocket() {
		if(socket != null){
			try {
				socket.close();
			} catch (Exception e){
			}
			socket = null;
		}
	}

	private synchronized void closeSocketMobile(){
		if(socketMobile != null){
			try {
				socketMobile.close();
			} catch (Exception e){
				e.printStackTrace();
			}
			socketMobile = null;
		}
	}

	public void restartReceivingThread() {
		// A restart still in progress makes this call a no-op.
		if (restarting.get()) return;
		restarting.set(true);
		ownIp = ImWiFiManager.getInstance().getOwnIp();
		stopReceivingThread();
		DaemonThread thread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				socket = null;
				long started = System.currentTimeMillis();
				long currentTime = System.currentTimeMillis();
				long timeout = 500;
				// Example: if the old thread clears receivingDataWorking 120 ms after the close,
				// the new thread starts after about 120 ms; if it never clears, the new one starts
				// after 500 ms anyway.
				long deadline = started + timeout;
				// Give the old receiving thread a short time to finish
				while (receivingDataWorking.get() && deadline > currentTime) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentTime = System.currentTimeMillis();
				}
				startReceivingThread();
				// Cleared only after the new thread has started, so isRestarting stays true
				// through the whole switch.
				restarting.set(false);
			}
		});
		thread.setName("UdpReceiver");
		thread.start();
	}

	/**
	 * Same sequence for the mobile socket, with a 1000 ms wait and socketMobile nulled after the
	 * wait.
	 */
	public void restartReceivingThreadMobile() {
		if (restartingMobile.get()) return;
		ownIp = ImWiFiManager.getInstance().getOwnIp();
		restartingMobile.set(true);
		stopReceivingThreadMobile();
		DaemonThread thread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				long started = System.currentTimeMillis();
				long currentTime = System.currentTimeMillis();
				long timeout = 1000;
				long deadline = started + timeout;
				while (receivingDataWorkingMobile.get() && deadline > currentTime) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currentTime = System.currentTimeMillis();
				}
				socketMobile = null;
				startReceivingThreadMobile();
				restartingMobile.set(false);
			}
		});
		thread.setName("UdpReceiverMobile");
		thread.start();
	}

	public boolean isRestarting() {
		return restarting.get();
	}

	/**
	 * True while the receiving thread runs on an open, bound socket: false until the new thread has
	 * bound it, once the socket is closed (the last listener removed) or the thread has ended (a
	 * receive timeout).
	 */
	public boolean isReceiving() {
		return receivingDataWorking.get() && socket != null && socket.isBound() && !socket.isClosed();
	}

	/**
	 * Receives on socketMobile, skips packets from ownIp, and hands each other packet to
	 * listenersMobile.
	 */
	private class ReceivingThreadMobile extends DaemonThread implements Runnable {

		private boolean work;

		@Override
		public void run() {
			receivingDataWorkingMobile.set(true);
			createSocketMobile();
			// Polls every 50 ms until createSocketMobile's socket is bound.
			while (isSocketNullOrNotBound()){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			work = true;

			while(work){
				DatagramPacket receivePacket = receivePacketData();
				String receiveIp = "-";
				// receiveIp stays "-" when the sender address is unavailable, so such packets
				// never match ownIp.
				if (receivePacket != null && receivePacket.getAddress() != null && receivePacket.getAddress().getHostAddress() != null) {
                    receiveIp = receivePacket.getAddress().getHostAddress();
                }

				// Packets sent from this device are ignored
				if(work) {
					if (!receiveIp.equals(ownIp)) {
                        handlePacketData(receivePacket);
                    }
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			receivingDataWorkingMobile.set(false);
		}

		private boolean isSocketNullOrNotBound() {
			boolean nullOrNotBound = true;
			try {
				nullOrNotBound = socketMobile == null || !socketMobile.isBound() || socketMobile.isClosed();
			} catch (Exception e){
			}
			return nullOrNotBound;
		}

		private DatagramPacket receivePacketData() {
			// A fresh 2048-byte buffer for each receive means a packet handed to listeners is not
			// overwritten by the next one; longer datagrams are cut to 2048 bytes.
			byte[] receiveData = new byte[2048];

			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					2048);
			try {
				if (!isSocketNullOrNotBound()) {
					socketMobile.receive(receivePacket);
				} else {
					// Socket closed or nulled by a stop: end the loop.
					stopThisThread();
				}
			} catch (IOException e) {
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThreadMobile receivePacketData() IOException = " + e);
			} catch (NullPointerException e){
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThreadMobile receivePacketData() NullPointerException = " + e);
			}
			return receivePacket;
		}

		private void stopThisThread(){
			work = false;
		}

		private void handlePacketData(DatagramPacket receivePacket) {
			sendDataToListeners(receivePacket);
		}

		private void sendDataToListeners(final DatagramPacket receivePacket){
			// One new thread per packet keeps slow listeners from delaying the next receive, so
			// packets may reach listeners out of order.
			DaemonThread thread = new DaemonThread(new Runnable() {
				@Override
				public void run() {
					for(ReceivingUDPDataListener l : listenersMobile){
						l.onUDPDataReceived(receivePacket);
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Receives on the device socket and calls the listeners directly on this thread.
	 */
	private class ReceivingThread extends DaemonThread implements Runnable {

		private boolean work;

		@Override
		public void run() {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() start");
			receivingDataWorking.set(true);
			createSocket();
			while (isSocketNullOrNotBound()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			work = true;

			while(work){
				DatagramPacket receivePacket = receivePacketData();

				// Skips the packet when the receive failed and cleared work.
				if(work) {
						handlePacketData(receivePacket);
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Cleared last, so a pending restart's wait loop sees that this thread has finished.
			receivingDataWorking.set(false);
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() finish");
		}

		private boolean isSocketNullOrNotBound(){
			boolean nullOrNotBound = true;
			try {
				nullOrNotBound = socket == null || !socket.isBound() || socket.isClosed();
			} catch (Exception e){
			}
			return nullOrNotBound;
		}

		private DatagramPacket receivePacketData() {
             byte[] receiveData = new byte[2048];

			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					2048);
			try {
				if (!isSocketNullOrNotBound()) {
					// Blocks for up to the 20 s socket timeout; the timeout or a close throws
					// IOException and ends the loop.
					socket.receive(receivePacket);
				} else {
					stopThisThread();
				}
			} catch (IOException e) {
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() receivePacketData() IOException = " + e);
			} catch (NullPointerException e){
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() receivePacketData() NullPointerException = " + e);
			}
			return receivePacket;
		}

		private void stopThisThread(){
			work = false;
		}

		private void handlePacketData(DatagramPacket receivePacket) {
			// An exception from a listener is logged and skips the remaining listeners for this
			// packet, but the receiving loop keeps running.
			try {
				sendDataToListeners(receivePacket);
			} catch (Exception e){
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePacketData() Exception = " + e);
			}
		}

		private void sendDataToListeners(DatagramPacket receivePacket){
			for (ReceivingUDPDataListener l : listeners) {
				l.onUDPDataReceived(receivePacket);
			}
		}

	}
}
