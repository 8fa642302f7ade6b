/*
 * Builds command -24 with confirmation, carrying the destination MAC and an earlier packet id,
 * encrypted under the task's key. The constructor stores the id for the parameter list and also
 * passes it to setUdpPacketId before any build takes place. createCommandDataAfterSetPacketId then
 * reads both the stored id and the current udpPacketId.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class ParamsFromControllerTask extends ControllerTask {

    private SecretKey mSecretKey;

    private int     mRequestPacketId;

    public ParamsFromControllerTask(ControllerIdentifier aControllerIdentifier,
                                    String aControllerMac,
                                    SecretKey secretKey,
                                    int aRequestPacketId) {

        super();
        this.canBeFailedByCreatingTime = true;
        this.needConfirm.set(true);
        this.setCommandCode((byte) -24);

        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;

        this.mRequestPacketId = aRequestPacketId;

        this.setUdpPacketId(aRequestPacketId);

    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // mRequestPacketId comes from the stored field, not from udpPacketId. It keeps the
        // constructor's value even if the packet id is set again before building.
        Object[] par = new Object[] {
                createDataOfDestinationMac(this.controllerMac),
                mRequestPacketId
        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();
    }
}
