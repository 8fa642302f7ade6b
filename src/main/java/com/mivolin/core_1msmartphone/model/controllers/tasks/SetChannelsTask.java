/*
 * Builds the command that sets channel values on one controller from a map of channel number to
 * value. The constructor copies the map. createCommandDataAfterSetPacketId then packs the MAC
 * bytes, the entry count and the map into a UDPPacket_v1 keyed with the given SecretKey.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class SetChannelsTask extends ControllerTask {

	private Map<Integer, Integer> mChannelsValues;

	/**
	 * Only read back through isGroupControlling; no packet field depends on it.
	 */
	private boolean isGroupControlling = false;

	private SecretKey mSecretKey;

	public SetChannelsTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, Map<Integer, Integer> channelsValues,
			SecretKey key, boolean isGroupControlling) {
		super();

		this.isGroupControlling = isGroupControlling;
		canBeFailedByCreatingTime = true;
		needConfirm.set(true);
		
		setCommandCode((byte) -29);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;

		// The LinkedHashMap copy keeps the caller's iteration order and is not affected by later
		// changes to the caller's map.
		this.mChannelsValues = new LinkedHashMap<>(channelsValues);
	}

	public boolean isGroupControlling() {
		return isGroupControlling;
	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		// The entry count is cast to a byte, so 300 entries would be written as 44.
		udpPacket_v1.setParameters(new Object[] {
				createDataOfDestinationMac(controllerMac),
				(byte) mChannelsValues.size(), mChannelsValues });
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}

}
