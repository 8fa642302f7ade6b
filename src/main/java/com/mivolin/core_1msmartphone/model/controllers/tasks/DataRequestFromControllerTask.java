/*
 * Builds an unconfirmed direct-control request, command code -6, carrying a request type byte and
 * a system id string. The packet is built at the end of the constructor from the packet id given.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class DataRequestFromControllerTask extends ControllerTask {

    public static final byte SYSTEM_ID = 0;
    private byte mCommandType;
    private String mSystemId;
    private SecretKey mSecretKey;

    public DataRequestFromControllerTask(ControllerIdentifier controllerIdentifier, String controllerMac, SecretKey secretKey,
                                         int udpPacketId, byte commandType, String systemId) {
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(false);
        setCommandCode((byte) -6);

        this.controllerIdentifier = controllerIdentifier;
        this.controllerMac = controllerMac;
        mSecretKey = secretKey;
        mCommandType = commandType;
        mSystemId = systemId;

        // Called last, so the type, system id and key are already stored when the packet is built.
        setUdpPacketId(udpPacketId);
    }

    @Override
    void createCommandDataAfterSetPacketId(){
        UDPPacket_v1 v1Packet = new UDPPacket_v1();
        v1Packet.setPacketType((byte) 4);
        v1Packet.setCommandCode(commandCode);
        // The parameters hold only the type and the system id, with no destination MAC, unlike the
        // other tasks here.
        Object[] paramsOfPackets = new Object[]{mCommandType, mSystemId};
        v1Packet.setParameters(paramsOfPackets);
        v1Packet.setUdpPacketID(udpPacketId);
        v1Packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = v1Packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = v1Packet.getDataLength();
    }
}
