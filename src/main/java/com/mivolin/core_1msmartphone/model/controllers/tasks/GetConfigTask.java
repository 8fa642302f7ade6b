/*
 * Builds an encrypted type-4 UDPPacket_v1 under command code -21 that carries a single block
 * number. Unlike the channel and parameter tasks, no destination MAC is sent, although the
 * identifier and MAC are still stored on the task. Confirmation is required, and
 * canBeFailedByCreatingTime is false.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class GetConfigTask extends ControllerTask  {


    private SecretKey mSecretKey;

    private byte mBlockNumber;


    public GetConfigTask(ControllerIdentifier aControllerIdentifier,
                                           String aControllerMac,
                                           byte aBlockNumber,
                                           SecretKey secretKey) {

        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(true);
        this.setCommandCode((byte) -21);


        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;

        this.mBlockNumber = aBlockNumber;


    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // The primitive byte is boxed to Byte inside the array, so makePacket receives a Byte
        // parameter rather than an Integer.
        Object[] par = new Object[] {mBlockNumber};




        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }
}
