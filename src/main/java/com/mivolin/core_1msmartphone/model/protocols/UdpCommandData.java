/*
 * Package-private holder of three int counters and a byte array, starting at zero or empty.
 */
package com.mivolin.core_1msmartphone.model.protocols;

class UdpCommandData {

    int packetNumber = 0;
    int packetsCount = 0;
    int dataLength = 0;
    byte[] commandData = {};
};
