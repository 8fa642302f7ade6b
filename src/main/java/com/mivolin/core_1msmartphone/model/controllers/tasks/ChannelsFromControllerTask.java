/*
 * Builds a confirmed direct-control request, command code -26, for a controller's channels. A
 * single request packet id serves both as the packet's own id and as its parameter. Setting that
 * id at the end of the constructor builds the packet at once, so the task is ready to send as soon
 * as it exists.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class ChannelsFromControllerTask extends ControllerTask {

    private SecretKey mSecretKey;
    private int mRequestPacketId;

    public ChannelsFromControllerTask(ControllerIdentifier controllerIdentifier, String controllerMac,
                                      SecretKey secretKey, int requestPacketId){
        // With this flag, isFailed reports failure once 4500 ms (three answer timeouts) pass after
        // construction, however many resends remain.
        this.canBeFailedByCreatingTime = true;
        this.needConfirm.set(true);
        setCommandCode((byte) -26);

        this.controllerIdentifier = controllerIdentifier;
        this.controllerMac = controllerMac;
        mSecretKey = secretKey;
        mRequestPacketId = requestPacketId;
        // Called last, after the MAC and key are stored, because it builds the packet from them at
        // once; a later setUdpPacketId changes the header id while the parameter stays
        // mRequestPacketId.
        setUdpPacketId(requestPacketId);
    }

    @Override
    void createCommandDataAfterSetPacketId() {
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(commandCode);
        Object[] paramsOfPackets = new Object[2];
        paramsOfPackets[0] = createDataOfDestinationMac(controllerMac);
        paramsOfPackets[1] = mRequestPacketId;
        packet.setParameters(paramsOfPackets);
        packet.setUdpPacketID(udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = packet.getDataLength();
    }
}
