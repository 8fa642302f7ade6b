/*
 * Builds a service command for one controller, where a sub-command byte picks reboot, system info,
 * IP settings, home-network connect, time and timezone, or statistics clearing. The constructor
 * fixes the command code, turns on confirmation and stores the inputs.
 * createCommandDataAfterSetPacketId later wraps them in a UDPPacket_v1 keyed with the given
 * SecretKey, and createParams chooses its parameters by sub-command. It reads udpPacketId, so it
 * must run once that field holds the packet's ID. createTimeData is a static helper that builds
 * the byte payload for the time sub-command.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.ip_data.IpData;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class ServiceTask extends ControllerTask {

	public static final byte REBOOT = 0;

	public static final byte GET_SYSTEM_INFO = 1;

	public static final byte SEND_IP_DATA = 2;

	public static final byte SMARTPHONE_CONNECT_HOME_NETWORK = 3;

	public static final byte TIME_AND_TIMEZONE = 4;
	
	public static final byte CLEAR_STATISTICS = 5;

	/**
	 * Sub-command that picks the parameter layout in createParams; a null value fails there when
	 * the switch unboxes it.
	 */
	private Byte mCommandType;
	
	private IpData mIpData;
	
	private byte[] mTimeData;

	private SecretKey mSecretKey;

	public ServiceTask(ControllerIdentifier controllerIdentifier,
			String controllerMac, Byte commandType, SecretKey key,
			IpData ipData, byte[] timeData) {
		super();

		// Turns off age-based failure, as the firmware and config upload tasks also do.
		canBeFailedByCreatingTime = false;
		needConfirm.set(true);
		
		setCommandCode((byte) -18);

		this.controllerIdentifier = controllerIdentifier;
		this.controllerMac = controllerMac;

		this.mSecretKey = key;
		this.mCommandType = commandType;
		this.mIpData = ipData;
		// Copies timeData so later changes by the caller don't alter the payload; timeData must be
		// non-null even for sub-commands that ignore it, because its length is read here.
		this.mTimeData = Arrays.copyOf(timeData, timeData.length);
	}

	private Object[] createParams_MacAndCommandTypeOnly(final byte[] macBytes,
			Byte commandType) {
		Object[] parameters = new Object[] { macBytes, commandType };
		return parameters;
	}
	
	private Object[] createParams_IpData(final byte[] macBytes,
			final Byte commandType, IpData ipData) {
		Object[] params = new Object[] { macBytes, commandType,
				ipData.getIp(), ipData.getNetMask(), ipData.getRouterIp() };

		return params;
	}
	
	private Object[] createParams_TimeAndTimeZone(final byte[] macBytes,
			final Byte commandType, final byte[] timeAndTimeZone) {
		Object[] params = new Object[] { macBytes, commandType,
				timeAndTimeZone };

		return params;
	}

	/**
	 * Puts the packed time first and the packed UTC offset after it; if the time packs to n bytes,
	 * the offset bytes start at index n.
	 */
	public static byte[] createTimeData(int timeZoneUtcOffset, long time) {
		byte[] timeZone = packTimeZoneUtcOffset(timeZoneUtcOffset);
		byte[] timeSinceEpoch = packTime(time);

		byte[] timeAndTimeZone = new byte[timeSinceEpoch.length
				+ timeZone.length];

		System.arraycopy(timeSinceEpoch, 0, timeAndTimeZone, 0,
				timeSinceEpoch.length);
		System.arraycopy(timeZone, 0, timeAndTimeZone,
				0 + timeSinceEpoch.length, timeZone.length);

		return timeAndTimeZone;
	}

	private static byte[] packTimeZoneUtcOffset(int timeZoneUtcOffset) {
		byte[] data = Converter.intToByteArray_2(timeZoneUtcOffset, true);

		return data;
	}

	private static byte[] packTime(long time) {
		byte[] data = Converter.longToByteArray_8(time, true);

		return data;
	}

	@Override
	void createCommandDataAfterSetPacketId() {
		// creating packet
		UDPPacket_v1 udpPacket_v1 = new UDPPacket_v1();
		udpPacket_v1.setPacketType((byte) 4);
		udpPacket_v1.setCommandCode(commandCode);
		// The MAC is converted to bytes on each build, and the IP and time fields are passed in
		// even when the sub-command ignores them.
		udpPacket_v1.setParameters(createParams(
				createDataOfDestinationMac(controllerMac), mCommandType, mIpData, mTimeData));
		udpPacket_v1.setUdpPacketID(udpPacketId);

		udpPacket_v1.setDirectControlSecretKey(mSecretKey);

		commandDataForSending = udpPacket_v1.makePacket(true, true);
		dataLength = udpPacket_v1.getDataLength();
	}
	
	private Object[] createParams(final byte[] byteMac, Byte commandType,
			IpData ipData, byte[] timeData) {
		
		// Only SEND_IP_DATA and TIME_AND_TIMEZONE add fields beyond MAC and sub-command; an
		// unlisted code such as 9 falls to default and gets the same two-field layout as REBOOT.
		switch (commandType) {
		case ServiceTask.REBOOT:
		case ServiceTask.SMARTPHONE_CONNECT_HOME_NETWORK:
		case ServiceTask.GET_SYSTEM_INFO:
		case ServiceTask.CLEAR_STATISTICS:
			return createParams_MacAndCommandTypeOnly(byteMac, commandType);
		case ServiceTask.SEND_IP_DATA:
			// ipData must be non-null for this sub-command, since its getters are called.
			return createParams_IpData(byteMac, commandType, ipData);
		case ServiceTask.TIME_AND_TIMEZONE:
			return createParams_TimeAndTimeZone(byteMac, commandType, timeData);
		default:
			return createParams_MacAndCommandTypeOnly(byteMac, commandType);
		}

	}

}
