/*
 * Builds the command that writes parameter values to one controller from a map of parameter number
 * to value. The map is copied at construction. The MAC bytes, a one-byte entry count and the map
 * then go into a UDPPacket_v1 keyed with the given SecretKey.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

public class SetParameterTask extends ControllerTask {

	private Map<Integer, Integer> mParamsValues;

	private SecretKey mSecretKey;

	public SetParameterTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, Map<Integer, Integer> paramsValues,
			SecretKey key) {
		super();

		canBeFailedByCreatingTime = true;
		needConfirm.set(true);
		
		setCommandCode((byte) -27);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;

		// The copy keeps the caller's order and ignores the caller's later edits.
		this.mParamsValues = new LinkedHashMap<>(paramsValues);
	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		// The count is cast to a byte, so 300 entries would be written as 44.
		udpPacket_v1.setParameters(new Object[] {
				createDataOfDestinationMac(controllerMac),
				(byte) mParamsValues.size(), mParamsValues });
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}

}
