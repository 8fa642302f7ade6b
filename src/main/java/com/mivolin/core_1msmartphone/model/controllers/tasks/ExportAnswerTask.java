/*
 * Builds an unconfirmed direct-control answer, command code -19, that reports an answer code for a
 * given packet number.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class ExportAnswerTask extends ControllerTask {

    private Integer mPacketNumber;
    private byte mAnswer;
    private SecretKey mSecretKey;

    public ExportAnswerTask(Integer packetNumber, Byte answerCode, SecretKey secretKey) {
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(false);
        // -19 is one of the codes ControllerTaskHelper.needHandleThisTaskBeforeHandleNextTask
        // lists.
        setCommandCode((byte) -19);

        // No identifier is set, so the task keeps the base class's undefined ControllerIdentifier;
        // this MAC string does not go into the packet.
        this.controllerMac = "00:00:00:00:00:00";
        mPacketNumber = packetNumber;
        mAnswer = answerCode;
        mSecretKey = secretKey;
    }

    @Override
    void createCommandDataAfterSetPacketId() {
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(commandCode);
        // Built only once setUdpPacketId is called; before that, commandDataForSending is null.
        Object[] paramsOfPackets = new Object[]{false,mPacketNumber,mAnswer};
        packet.setParameters(paramsOfPackets);
        packet.setUdpPacketID(udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = packet.getDataLength();
    }
}
