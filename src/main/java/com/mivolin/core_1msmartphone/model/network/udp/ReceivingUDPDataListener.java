/*
 * Callback receiving each UDP datagram taken off a socket.
 */
package com.mivolin.core_1msmartphone.model.network.udp;

import java.net.DatagramPacket;

public interface ReceivingUDPDataListener{
	void onUDPDataReceived(DatagramPacket receivePacket);
}
