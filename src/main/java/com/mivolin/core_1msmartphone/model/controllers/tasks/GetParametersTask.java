/*
 * Builds an encrypted type-4 UDPPacket_v1 under command code -28, whose only parameter is the
 * destination MAC bytes. It requires confirmation and sets canBeFailedByCreatingTime to true. The
 * constructor stores the identity and key, and createCommandDataAfterSetPacketId copies the
 * current udpPacketId into the packet.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class GetParametersTask extends ControllerTask {

    private SecretKey mSecretKey;

    public GetParametersTask(ControllerIdentifier aControllerIdentifier,
                                         String aControllerMac,
                                         SecretKey secretKey) {

        super();

        this.canBeFailedByCreatingTime = true;
        this.needConfirm.set(true);

        this.setCommandCode((byte) -28);

        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;

    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // This parameter list is identical to GetChannelsTask's. Only the command code set in the
        // constructor tells the two packets apart.
        Object[] par = new Object[] {createDataOfDestinationMac(this.controllerMac)};

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }

}
