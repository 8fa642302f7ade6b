/*
 * Sends one chunk of a configuration file, with the chunk index, total count and bytes but no
 * destination MAC, in a UDPPacket_v1 keyed with the given SecretKey. It overrides no retry
 * methods, so resending and failure follow the base task's rules. Age-based failure is turned off.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class UploadConfigTask extends ControllerTask {

	private int mPacketNum;
	private int mPacketsCount;

	private byte[] mConfigPacket;

	private SecretKey mSecretKey;

	public UploadConfigTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, int packetNum, int packetsCount,
			byte[] configPacket, SecretKey key) {
		super();

		canBeFailedByCreatingTime = false;
		needConfirm.set(true);

		setCommandCode((byte) -22);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;
		this.mPacketNum = packetNum;
		this.mPacketsCount = packetsCount;

		// The copy keeps this chunk fixed even if the caller later changes its array.
		this.mConfigPacket = Arrays.copyOf(configPacket, configPacket.length);

	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		// The parameters go in order: chunk index, chunk count, then the chunk bytes.
		udpPacket_v1.setParameters(new Object[] { mPacketNum, mPacketsCount,
				mConfigPacket });
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}

}
