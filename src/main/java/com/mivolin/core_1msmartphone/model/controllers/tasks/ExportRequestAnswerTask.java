/*
 * Builds an encrypted type-4 UDPPacket_v1 that carries one answer byte under command code -20,
 * with no confirmation and a fixed all-zero controller MAC. The constructor stores the answer and
 * key, and createCommandDataAfterSetPacketId packs them into commandDataForSending and dataLength.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class ExportRequestAnswerTask extends ControllerTask {



    private SecretKey mSecretKey;

    private Byte mAnswer;


    public ExportRequestAnswerTask(Byte answer, SecretKey secretKey ) {
        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(false);
        this.setCommandCode((byte) -20);

        this.controllerMac = "00:00:00:00:00:00";

        this.mSecretKey = secretKey;
        this.mAnswer = answer;
    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // The leading TRUE is the only part of the payload that differs in kind from
        // ExportRequestTask, which sends the same command code with FALSE first.
        Object[] par = new Object[] {
                Boolean.TRUE,
                this.mAnswer
        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }
}
