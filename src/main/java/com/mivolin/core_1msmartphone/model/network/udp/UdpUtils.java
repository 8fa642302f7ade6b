package com.mivolin.core_1msmartphone.model.network.udp;

import java.util.Random;

/**
 * Local UDP ports of the app: one for talking to the devices, one for the server and one for the
 * router Wi-Fi sniffer. Each port is picked at random from the dynamic range on first use and
 * picked again when binding to it fails.
 */
public class UdpUtils {

	private static final int PORT_MIN = 49152;
	private static final int PORT_MAX = 65535;

	private static final Random random = new Random();

	private static int myPort_Device = 0;
	private static int myPort_Server = 0;
	private static int myPort_RouterWifiSniffer = 0;

	public static synchronized int getMyPort_Device() {
		if (myPort_Device == 0) myPort_Device = createPort();
		return myPort_Device;
	}

	public static synchronized void recreateMyPort_Device() {
		myPort_Device = createPort();
	}

	public static synchronized int getMyPort_Server() {
		if (myPort_Server == 0) myPort_Server = createPort();
		return myPort_Server;
	}

	public static synchronized void recreateMyPort_Server() {
		myPort_Server = createPort();
	}

	public static synchronized int getMyPort_RouterWifiSniffer() {
		if (myPort_RouterWifiSniffer == 0) myPort_RouterWifiSniffer = createPort();
		return myPort_RouterWifiSniffer;
	}

	public static synchronized void recreateMyPort_RouterWifiSniffer() {
		myPort_RouterWifiSniffer = createPort();
	}

	// новый порт не совпадает ни с одним из занятых приложением
	private static int createPort() {
		int port;
		do {
			port = PORT_MIN + random.nextInt(PORT_MAX - PORT_MIN + 1);
		} while (port == myPort_Device || port == myPort_Server || port == myPort_RouterWifiSniffer);
		return port;
	}
}
