/*
 * Builds an encrypted type-4 UDPPacket_v1 under command code -30, whose only parameter is the
 * destination MAC in byte form. The constructor records the controller identifier, MAC and key,
 * and requires confirmation. Unlike the export tasks, canBeFailedByCreatingTime is true here.
 * createCommandDataAfterSetPacketId reads udpPacketId when it is called, so it has to run after
 * the id is set.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class GetChannelsTask extends ControllerTask {

    private SecretKey mSecretKey;

    public GetChannelsTask(ControllerIdentifier aControllerIdentifier,
                                      String aControllerMac,
                                      SecretKey secretKey) {

        super();
        this.canBeFailedByCreatingTime = true;
        this.needConfirm.set(true);
        this.setCommandCode((byte) -30);

        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;

    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);
        Object[] par = new Object[] {createDataOfDestinationMac(this.controllerMac)};

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        // The key is set before makePacket is called with true for encryption, so the packet is
        // built under this task's key.
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }
}
