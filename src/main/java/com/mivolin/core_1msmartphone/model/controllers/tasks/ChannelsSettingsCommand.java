/*
 * Builds the unconfirmed direct-control packet, command code -14, that resets or activates
 * channels or sends group data, selected by one of four command type bytes. The constructor copies
 * every byte array it receives. Two static helpers let callers prepare the arguments: one chooses
 * the command type from two flags, the other yields group activation data or a one-byte
 * placeholder. The packet is assembled when a packet id is set.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class ChannelsSettingsCommand extends ControllerTask {

    public static final byte COMMAND_TYPE_RESET_CHANNELS = 0x00;
    public static final byte COMMAND_TYPE_ACTIVATE_CHANNELS_NEW_PARAMS = 0x01;
    public static final byte COMMAND_TYPE_GROUP_DATA = 0x02;
    public static final byte COMMAND_TYPE_ACTIVATE_CHANNELS_PREV_PARAMS = 0x03;

    public final static byte RES_FAILED = 0x00;
    public final static byte RES_OK = 0x01;
    /**
     * Kept private and handed out only as clones, so no caller can alter the shared constant.
     */
    private static final byte[] ACTIVATION_DATA_ABSENT = {(byte) 0xFF};

    private SecretKey mSecretKey;
    private byte[] mDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded;
    private byte[] mDataOfTypesOfGroups;
    private byte[] mChannelsNumbers;
    private byte[] mActivationData;

    private Byte mCommandType;

    public ChannelsSettingsCommand(ControllerIdentifier controllerIdentifier, String controllerMac, Byte commandType,
                                   byte[] dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded, byte[] dataOfTypesOfGroups,
                                   byte[] channelsNumbers, SecretKey secretKey, byte[] activationData) {
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(false);
        setCommandCode((byte) -14);

        this.controllerIdentifier = controllerIdentifier;
        this.controllerMac = controllerMac;
        mSecretKey = secretKey;

        mCommandType = commandType;
        // Each array is copied so later writes by the caller don't change the packet; any null
        // array throws NullPointerException.
        mDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded = Arrays.copyOf(dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded, dataOfGroupsNumbersAndChannelsTypeAndChannelsAdded.length);
        mDataOfTypesOfGroups = Arrays.copyOf(dataOfTypesOfGroups, dataOfTypesOfGroups.length);
        mChannelsNumbers = Arrays.copyOf(channelsNumbers, channelsNumbers.length);
        mActivationData = Arrays.copyOf(activationData, activationData.length);
    }

    public static byte[] createActivationData(boolean needCreateActivationData, ChannelsGroupType channelsGroupType){
        // When no activation data is wanted, channelsGroupType is not touched, so it may be null
        // in that case.
        return needCreateActivationData ? channelsGroupType.createActivationData() : ACTIVATION_DATA_ABSENT.clone();
    }

    @Override
    void createCommandDataAfterSetPacketId() {
        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(commandCode);
        // The parameter order differs from the constructor's: channel numbers come right after the
        // type, before the group data.
        Object[] params = new Object[]{createDataOfDestinationMac(controllerMac),
                mCommandType,mChannelsNumbers,mDataOfGroupsNumbersAndChannelsTypeAndChannelsAdded,
                mDataOfTypesOfGroups,mActivationData};
        packet.setParameters(params);
        packet.setUdpPacketID(udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        commandDataForSending = packet.makePacket(IS_DIRECT_CONTROL,true);
        dataLength = packet.getDataLength();
    }

    public static byte getCommandCodeOfActivationCommand(boolean activationChannels, boolean newParams){
        // Worked cases: (true, true) gives 0x01, (true, false) gives 0x03, and activationChannels
        // false gives 0x00 whatever newParams is; COMMAND_TYPE_GROUP_DATA is never returned here.
        return activationChannels ? (newParams ? COMMAND_TYPE_ACTIVATE_CHANNELS_NEW_PARAMS : COMMAND_TYPE_ACTIVATE_CHANNELS_PREV_PARAMS)
                : COMMAND_TYPE_RESET_CHANNELS;
    }
}
