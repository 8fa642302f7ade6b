/*
 * Keeps one shared UDP receiver that binds a broadcast-enabled socket on the server port from
 * UdpUtils and passes each received datagram to every registered listener. A ReceivingThread runs
 * the receive loop. restartReceivingThread, stop and removeReceivingDataListener end that loop by
 * closing the shared socket, which makes the blocked receive call fail. Two flags coordinate this:
 * receivingDataWorking is true while a loop runs, and restarting is true while a restart is in
 * progress. Adding a listener starts nothing; a loop starts only through restartReceivingThread.
 */
package com.mivolin.core_1msmartphone.model.server;

import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.udp.ReceivingUDPDataListener;
import com.mivolin.core_1msmartphone.model.network.udp.UdpUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerUdpReceiver {
	private static final String TAG = "1m_cServerUdpReceiver";
	private static final String TAG_LOG = "cServerUdpReceiver ";

	private static ServerUdpReceiver udpReceiver;

	private ConcurrentHashMap<ReceivingUDPDataListener, Boolean> listenersMap = new ConcurrentHashMap<ReceivingUDPDataListener, Boolean>();
	private Set<ReceivingUDPDataListener> listeners;
	private AtomicBoolean receivingDataWorking;
	private AtomicBoolean restarting;
	private DatagramSocket socket;
	
	private ServerUdpReceiver() {
		init();
	}
	
	/**
	 * Creates the instance on the first call; the private constructor runs init, so the listener
	 * set and both flags exist before any caller gets the object.
	 */
	public static ServerUdpReceiver getInstance() {
		if(udpReceiver == null) {
			udpReceiver = new ServerUdpReceiver();
		}
		return udpReceiver;
	}

	private void init() {
		// The set is a view over the ConcurrentHashMap, so the receive thread can iterate it while
		// other threads add or remove listeners without a ConcurrentModificationException; adding
		// a listener twice leaves one entry.
		listeners = Collections.newSetFromMap(listenersMap);
		receivingDataWorking = new AtomicBoolean(false);
		restarting = new AtomicBoolean(false);
	}

	/**
	 * Добавляет слушателя для получения UDP данных
	 * @param listener Слушатель для получения UDP данных. Не может быть null
	 */
	public void addReceivingDataListener(ReceivingUDPDataListener listener) {
		// A null listener is rejected with NullPointerException by the backing ConcurrentHashMap.
		listeners.add(listener);
	}
	private void startReceivingThread() {
		MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startReceivingThread()");

		ReceivingThread thread = new ReceivingThread();
		thread.setName("UDP_ServerReceivingThread");
		thread.start();
	}
	
	private class ReceivingThread extends DaemonThread implements Runnable {
		/**
		 * Cleared only by stopThisThread when a receive fails, so closing the socket is how this
		 * loop is made to end.
		 */
		private boolean work;

		@Override
		public void run() {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() start");
			
			// Set before the socket is created so that the wait in restartReceivingThread sees
			// this thread as running from its start; both exit paths clear it again.
			receivingDataWorking.set(true);
			
			createSocket();
			// If all ten tries in createSocket failed, the socket is null or unbound, so the
			// thread closes it and ends without entering the loop.
			if(isSocketNullOrNotBound()) {
				closeSocket();
				receivingDataWorking.set(false);
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() finish, socket is not bound");
				return;
			}
			
			work = true;
			while(work) {
				DatagramPacket packet;

				packet = receivePacketData();

				// Checked again because a failed receive clears work and returns a packet with no
				// received data, and that packet must not reach listeners.
				if(work) {
					handlePacketData(packet);
					try {
						Thread.sleep(5L);
					} catch (InterruptedException e) {
					}
				}
			}
			
			receivingDataWorking.set(false);
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "ReceivingThread() finish");
		}
		
		private boolean isSocketNullOrNotBound() {
			boolean res = true;
			try {
				if(socket != null) {
					res = !socket.isBound() || socket == null; 
				}
			} catch (Exception e) {
			}
			return res;
		}

		private DatagramPacket receivePacketData() {
			// A new 2048-byte buffer for each packet means a listener that keeps a packet does not
			// see it overwritten by the next receive; DatagramSocket.receive cuts longer datagrams
			// to 2048 bytes.
			byte[] buffer = new byte[2048];
			
			// Создаем прием ответа
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

			try {
				// Closing the socket from another thread makes this throw a SocketException, which
				// is an IOException; a socket already set to null takes the NullPointerException
				// branch.
				socket.receive(packet);
			} catch (IOException e) {
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "receivePacketData() receivePacketData() IOException = " + e);
			} catch (NullPointerException e) {
				stopThisThread();
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "receivePacketData() receivePacketData() NullPointerException = " + e);
			}
			
			return packet;
		}
		
		private void stopThisThread() {
			work = false;
		}

		/**
		 * A listener exception is logged and swallowed so the loop keeps running, but listeners
		 * after the one that threw miss that packet.
		 */
		private void handlePacketData(DatagramPacket packet) {
			try {
				sendDataToListeners(packet);
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handlePacketData() Exception = " + e);
			}
		}

		private void sendDataToListeners(DatagramPacket packet) {
			Iterator<ReceivingUDPDataListener> iterator = listeners.iterator();
			while(iterator.hasNext()) {
				ReceivingUDPDataListener listener = iterator.next();
				listener.onUDPDataReceived(packet);
			}
		}
	}
	
	/**
	 * Удаляет слушателя. Если слушателей больше не остается, то завершается процесс получения UDP данных 
	 * @param listener Слушатель для получений UDP данных. Не может быть null
	 */
	public void removeReceivingDataListener(ReceivingUDPDataListener listener) {
		// Removing the last listener closes the socket and so ends the loop; receiving again needs
		// restartReceivingThread.
		listeners.remove(listener);
		if(listeners.size() == 0) {
			stopReceivingThread();
		}
	}

	private void stopReceivingThread() {
		closeSocket();
	}

	private void createSocket() {
		if(socket != null && socket.isBound()) {
			MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket() socket is created and bound already");
			return;
		}
		closeSocket();
		
		// Несколько попыток создать сокет
		int maxCount = 10;
		boolean success = false;
		int count = 0;
		// Up to ten tries, calling UdpUtils.recreateMyPort_Server after each failure before the
		// port is read again.
		while(!success && count < maxCount) {
			count++;
			try {
				socket = new DatagramSocket(null);
				// Reuse has to be set before bind; the socket is created unbound with the null
				// address so that this is possible.
				socket.setReuseAddress(true);
				socket.setBroadcast(true);
				int port = UdpUtils.getMyPort_Server();
				socket.bind(new InetSocketAddress(port));
				success = true;
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket() success");
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createSocket() Exception  = " + e);
				UdpUtils.recreateMyPort_Server();
			}

		}
	}
	
	/**
	 * Synchronized on the instance so concurrent closes from stop, restart and the receive thread
	 * do not overlap; the finally block nulls the field even when close throws.
	 */
	private synchronized void closeSocket() {
		if(socket != null) {
			try {
				socket.close();
				MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "closeSocket() closed");
			} catch (Exception e) {
				MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "closeSocket() Exception = " + e);
			} finally {
				socket = null;
			}
		}
	}
	
	public boolean isRestarting() {
		return restarting.get();
	}

	boolean isWorking() {
		return receivingDataWorking.get();
	}

	public void stop() {
		// Waits up to one second for a running restart to clear its flag before closing.
		if(restarting.get()) {
			waitRestarting();
		}
		stopReceivingThread();
	}

	private void waitRestarting() {
		long maxIntervalWaitUdpRestarting = 1000L; // миллисекунды
		long finishWaiting = System.currentTimeMillis() + maxIntervalWaitUdpRestarting;
		long now = System.currentTimeMillis();
		// Polls every 50 ms; for example, a restart that ends 120 ms in is noticed at the third
		// check, about 150 ms in.
		while(restarting.get() && now < finishWaiting) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			now = System.currentTimeMillis();
		}
	}

	public void restartReceivingThread() {
		// A call made while the flag is set returns at once without starting another restart.
		if(restarting.get()) {
			return;
		}
		restarting.set(true);
		
		// Closing first makes the old loop's blocked receive fail so it can finish while the new
		// thread waits.
		stopReceivingThread();
		DaemonThread thread = new DaemonThread(new Runnable() {
			@Override
			public void run() {
				socket = null;
				
				// ждем завершения предыдущего потока получения данных, но не дольше интервала
				long interval = 500L;
				long startTime = System.currentTimeMillis();
				long finishWait = startTime + interval;
				long tnow = System.currentTimeMillis();
				// Waits up to 500 ms, polling every 5 ms, for the old loop to end; after that the
				// new loop starts anyway.
				while(receivingDataWorking.get() && finishWait > tnow) { 
					try {
						Thread.sleep(5L);
					} catch (InterruptedException e) {
					}
					tnow = System.currentTimeMillis();
				}
				startReceivingThread();
				// Cleared once the new thread has been started, which may be before that thread
				// has bound its socket.
				restarting.set(false);
			}
		});
		thread.setName("ServerUdpReceiver");
		thread.start();
	}
}
