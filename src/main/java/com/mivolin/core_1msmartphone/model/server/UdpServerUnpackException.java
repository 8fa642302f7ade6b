/*
 * Thrown by UDPPacket_Server when a received packet fails unpacking.
 */
package com.mivolin.core_1msmartphone.model.server;

public class UdpServerUnpackException extends Exception {
}
