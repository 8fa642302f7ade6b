/*
 * Builds a direct-control packet with command code -13 that either asks a controller for its
 * channels' allowable values or sends a new set of them, depending on the command type byte. The
 * constructor takes a filtered copy of the caller's map, and createCommandDataAfterSetPacketId,
 * run when a packet id is set, packs the destination MAC, the type and that map into a
 * UDPPacket_v1.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.crypto.SecretKey;

public class ChannelsAllowableValuesCommand extends ControllerTask {

    public static final byte COMMAND_TYPE_GET_VALUES_FROM_CONTROLLER = 0;
    public static final byte COMMAND_TYPE_SET_VALUES_TO_CONTROLLER = 1;
    private SecretKey mSecretKey;

    private LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> mAllowableValues;

    private Byte mCommandType;

    public ChannelsAllowableValuesCommand(ControllerIdentifier controllerIdentifier, String controllerMac, SecretKey secretKey,
                                          Byte commandType, LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues) {
        this.canBeFailedByCreatingTime = false;
        // Without confirmation, isDone becomes true right after the first hasBeenSent, so the task
        // is sent once.
        this.needConfirm.set(false);
        setCommandCode((byte) -13);

        this.controllerIdentifier = controllerIdentifier;
        this.controllerMac = controllerMac;
        mSecretKey = secretKey;

        mCommandType = commandType;

        mAllowableValues = new LinkedHashMap<>();
        // Entries with a null key or a null list are dropped, and each list is copied so the
        // caller may change its own lists afterwards, though the ChannelAllowableValue objects
        // inside are shared. A null map throws NullPointerException.
        for(Integer key : allowableValues.keySet()){
            if(key == null) continue;
            ArrayList<ChannelAllowableValue> channelAllowableValues = allowableValues.get(key);
            if(channelAllowableValues == null) continue;
            ArrayList<ChannelAllowableValue> newChannelAllowableValues = new ArrayList<>(channelAllowableValues);
            mAllowableValues.put(key,newChannelAllowableValues);
        }
    }

    @Override
    void createCommandDataAfterSetPacketId() {
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(commandCode);
        // The LinkedHashMap keeps the caller's key order, minus any dropped entries.
        Object[] parameters = new Object[]{createDataOfDestinationMac(controllerMac),mCommandType,mAllowableValues};
        packet.setParameters(parameters);
        packet.setUdpPacketID(udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = packet.getDataLength();
    }
}
