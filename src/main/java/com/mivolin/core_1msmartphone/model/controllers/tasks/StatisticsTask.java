/*
 * Requests one statistics packet, by number, from a controller, and replaces the base retry rules
 * with its own. The first send always goes out, at most 10 sends are made 1000 ms apart, and the
 * task fails once the last send's wait runs out or 11 seconds pass after creation. A task that is
 * done is never reported as failed.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class StatisticsTask extends ControllerTask {

	private static final int RESEND_ATTEMPTS_MAX_COUNT = 10;
	private static final int TASK_RESEND_TIMEOUT = 1000;

	/**
	 * Requested packet number, passed as an int parameter after the MAC bytes.
	 */
	private int mPacketNumber = 0;

	private SecretKey mSecretKey;

	public StatisticsTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, int packetNumber, SecretKey key) {
		super();

		canBeFailedByCreatingTime = true;
		needConfirm.set(true);

		setCommandCode((byte) -17);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;
		this.mPacketNumber = packetNumber;

	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		udpPacket_v1.setParameters(new Object[] {
				createDataOfDestinationMac(controllerMac), mPacketNumber });
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}

	@Override
	public boolean isNeedBeSent() {
		// The first send happens even if the task is already done; later sends stop once it is
		// done or after 10 sends.
		return (sentTimesCount.get() == 0)
				|| (!isDone() && sentTimesCount.get() < RESEND_ATTEMPTS_MAX_COUNT);
	}

	@Override
	public boolean isFailed() {
		// With the 10th send at 5000 ms, the task fails once the clock passes 6000 unless it was
		// done by then.
		return ((sentTimesCount.get() > RESEND_ATTEMPTS_MAX_COUNT)
				|| (sentTimesCount.get() == RESEND_ATTEMPTS_MAX_COUNT && (lastSentTime
						+ TASK_RESEND_TIMEOUT < System.currentTimeMillis()))
				|| isFailedByCreatingTime()) && !isDone();
	}

	@Override
	int getResendTimeout() {
		return TASK_RESEND_TIMEOUT;
	}

	/**
	 * Created at 0 ms, the task counts as failed from 11001 ms on because the comparison is
	 * strict; the constructor sets the flag true, so the check is active.
	 */
	private boolean isFailedByCreatingTime() {
		if (!canBeFailedByCreatingTime) {
			return false;
		}

		// one resend timeout per attempt plus one more for the last answer
		return timeOfCreatingThisTask + 11000L < System.currentTimeMillis();
	}

}
