/*
 * Sends one chunk of a firmware image, given its index and the total chunk count, in a
 * UDPPacket_v1 keyed with the given SecretKey. Unlike the other tasks here, its parameters carry
 * no destination MAC. It uses the same 10-send, 1000 ms retry rules as StatisticsTask. Age-based
 * failure is turned off in the constructor, so only the send count and the last send's timeout can
 * fail it.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class UpdateFirmwareTask extends ControllerTask {

	private static final int RESEND_ATTEMPTS_MAX_COUNT = 10;
	private static final int TASK_RESEND_TIMEOUT = 1000;

	private int mPacketNum;
	private int mPacketsCount;

	private byte[] mFirmwarePacket;

	private SecretKey mSecretKey;

	public UpdateFirmwareTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, int packetNum, int packetsCount,
			byte[] firmwarePacket, SecretKey key) {
		super();

		// With this false, isFailedByCreatingTime always returns false, so a slow upload is never
		// failed for its age.
		canBeFailedByCreatingTime = false;
		needConfirm.set(true);

		setCommandCode((byte) -23);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;
		this.mPacketNum = packetNum;
		this.mPacketsCount = packetsCount;

		// The copy keeps this chunk fixed even if the caller later changes its array.
		this.mFirmwarePacket = Arrays.copyOf(firmwarePacket,
				firmwarePacket.length);

	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		// The parameters go in order: chunk index, chunk count, then the chunk bytes.
		udpPacket_v1.setParameters(new Object[] { mPacketNum, mPacketsCount,
				mFirmwarePacket });
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}

	@Override
	public boolean isNeedBeSent() {
		return (sentTimesCount.get() == 0)
				|| (!isDone() && sentTimesCount.get() < RESEND_ATTEMPTS_MAX_COUNT);
	}

	@Override
	public boolean isFailed() {
		// If the 10th send was at 20000 ms, the task fails only once the clock passes 21000 and
		// only if it is not done by then.
		return ((sentTimesCount.get() > RESEND_ATTEMPTS_MAX_COUNT)
				|| (sentTimesCount.get() == RESEND_ATTEMPTS_MAX_COUNT && (lastSentTime
						+ TASK_RESEND_TIMEOUT < System.currentTimeMillis()))
				|| isFailedByCreatingTime()) && !isDone();
	}

	@Override
	int getResendTimeout() {
		return TASK_RESEND_TIMEOUT;
	}

	private boolean isFailedByCreatingTime() {
		if (!canBeFailedByCreatingTime) {
			return false;
		}

		// one resend timeout per attempt plus one more for the last answer
		return timeOfCreatingThisTask + 11000L < System.currentTimeMillis();
	}

}
