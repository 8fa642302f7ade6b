/*
 * Holds one control-protocol message taken from UDP: a command code, the UDP packet object and an
 * IP address as raw bytes, all stored as given.
 */
package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

//данные полученные от UDP сервак, только управляющего протокола
public class UdpCommandData {

    public byte commandCode;
    public UDPPacket_v1 udpPacket;
    public byte[] ip;

    public UdpCommandData(byte commandCode, UDPPacket_v1 udpPacket, byte[] ip) {
        this.commandCode = commandCode;
        this.udpPacket = udpPacket;
        this.ip = ip;
    }
}
