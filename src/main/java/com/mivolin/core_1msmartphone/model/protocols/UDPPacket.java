/*
 * Abstract base for UDP protocol packets. It fixes the wire constants all subclasses share:
 * command codes, packet types, ports, client types, field lengths and the packet id range. It also
 * holds a few public buffers. Building, parsing, sending and every decoded getter are left
 * abstract, so each concrete subclass must supply makePacket, readPacket and all accessors. Only
 * the direct-control secret key has concrete accessors here. The public fields can be read and
 * written by any caller, so a packet instance carries mutable state from building or parsing to
 * later reads.
 */
package com.mivolin.core_1msmartphone.model.protocols;

import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.SecretKey;

abstract public class UDPPacket
{
	/**
	 * Command codes are signed Java bytes, so a wire value above 0x7f is written as that value
	 * minus 256. For example, 0xeb is 235, and 235 - 256 = -21.
	 */
	public static final byte		COMMAND_CODE_GET_CONFIG = -21; // 0xeb
	public static final byte		COMMAND_CODE_UPLOAD_CONFIG = -22; // 0xea
	public static final byte		COMMAND_CODE_UPDATE_FIRMWARE = -23; // 0xe9
	public static final byte		COMMAND_CODE_PARAMS_FROM_CONTROLLER = -24; // 0xe8
	public static final byte		COMMAND_CODE_CHANNELS_FROM_CONTROLLER = -26; // 0xe6
	public static final byte		COMMAND_CODE_GET_PARAMETERS = -28; // 0xe4
	public static final byte		COMMAND_CODE_SET_PARAMETER_VALUE = -27; // 0xe5
	public static final byte		COMMAND_CODE_GET_CHANNELS_VALUES = -30; // 0xe2	
	public static final byte		COMMAND_CODE_SET_CHANNEL_VALUE = -29; // 0xe3
	public static final byte		COMMAND_CODE_HANDSHAKE = -32; // 0xe0
	public static final byte		COMMAND_CODE_DATA_REQUEST_FROM_CONTROLLER = -6; // 0xfa
	public static final byte		COMMAND_CODE_MODE = -7; // 0xf9
	public static final byte		COMMAND_CODE_SET_SECRET_KEY = -31; // 0xe1
	public static final byte		COMMAND_CODE_BLOCK_ENTITIES = -8; // 0xf8
	public static final byte		COMMAND_CODE_SET_HOME_NETWORK = -25; // 0xe7
	public static final byte		COMMAND_CODE_STATISTICS = -17; // 0xef
	public static final byte		COMMAND_CODE_SERVICE = -18; // 0xee
	
	public static final byte		COMMAND_CODE_CHANNELS_ALLOWABLE_VALUES = -13; // 0xf3
	public static final byte		COMMAND_CODE_CHANNELS_SETTINGS = -14; // 0xf2
	
	/**
	 * These two have no hex note; by the same rule -20 is 0xec and -19 is 0xed.
	 */
	public static final byte		COMMAND_CODE_EXPORT_TO_ANOTHER_MOBILE_REQUEST = -20;
	public static final byte		COMMAND_CODE_EXPORT_TO_ANOTHER_MOBILE = -19;
	
	/**
	 * The gate codes below run from -128 to -123, that is 0x80 to 0x85 on the wire.
	 */
	public static final byte		COMMAND_CODE_GATE_SERVICE = -128;	
	public static final byte		COMMAND_CODE_GATE_SERVICE_FIRST_BYTE_PING = 6;	
	public static final byte		COMMAND_CODE_GATE_SERVICE_FIRST_BYTE_DISCONNECT = 0;	
	public static final byte		COMMAND_CODE_GATE_SET_GATE_STATE = -127;	
	public static final byte		COMMAND_CODE_GATE_GET_CHANNELS_VALUES = -126;
	public static final byte		COMMAND_CODE_GATE_SET_CHANNELS_VALUES = -125;
	public static final byte		COMMAND_CODE_GATE_SET_SCENARIOS_STATES = -124;
	public static final byte		COMMAND_CODE_GATE_REQUEST_CHANNELS_VALUES = -123;

	/**
	 * Packet types are the consecutive values 1 to 4.
	 */
	public static final byte		PACKET_TYPE_JOIN_REQUEST = 1;
	public static final byte		PACKET_TYPE_SESSION_KEY = 2;
	public static final byte		PACKET_TYPE_ACTIVATION = 3;
	public static final byte		PACKET_TYPE_DATA_SENDING = 4;

	public static final int			PORT_DESTINATION_MOBILE_TO_CONTROLLER = 7780; // 0x1e64
	public static final int			PORT_MOBILE_TO_MOBILE = 7890;

	/**
	 * Evaluates to -1, which is the signed-byte form of 0xff.
	 */
	public static final byte		CLIENT_TYPE_ALL = 0xff - 0x100;
	public static final byte		CLIENT_TYPE_GATE = 1;
	public static final byte		CLIENT_TYPE_ANDROID = 2;

	public static final byte		UID_LENGTH = 20;
	/**
	 * Same value of 20 as UID_LENGTH, typed as int.
	 */
	public static final int			SENDER_UID_LENGTH = UID_LENGTH;
	public static final byte		START_BYTE = -2; // 0xfe
	/**
	 * Two bytes hold the full 0 to 0xffff range of a CRC16 value, matching the size of the crc_16
	 * array below.
	 */
	public static final int			CRC_LENGTH = 2;
	public static final int 		MAX_SENDING_DATA_LENGTH = 1024;
	/**
	 * Twice MAX_SENDING_DATA_LENGTH.
	 */
	public static final int 		All_DATA_LENGTH = 2048;

	public static final int 		UDP_PACKET_ID_ALLOWED_RANGE = 500;
	/**
	 * Ids span 0 to 0xffff, the values of an unsigned 16-bit number, so an id fits in two bytes.
	 */
	public static final int 		UDP_PACKET_ID_MIN_VALUE = 0;
	public static final int 		UDP_PACKET_ID_MAX_VALUE = 0xffff;
	
	private static final String		TAG = "1m_UDPPacket";
	private static final String		TAG_LOG = "UDPPacket ";

	/**
	 * Starts null, as do data and parameters, so code reading these buffers must handle the unset
	 * case.
	 */
	public byte[]					packetDataBytes = null;
	protected DatagramSocket		socket;
	/**
	 * Always allocated with CRC_LENGTH bytes, unlike the null-initialised buffers.
	 */
	public byte[]					crc_16 = new byte[CRC_LENGTH];
	public byte[]					data = null;
	public int						dataLength = 0;
	public Object[]					parameters = null;
	/**
	 * Starts null and changes here only through setDirectControlSecretKey; the getter returns the
	 * same reference.
	 */
	protected SecretKey 			directControlSecretKey;
	/**
	 * Zero until set; zero is not one of the command codes above, which are all negative.
	 */
	public byte						commandCode = 0;




	/**
	 * The wire layout, and what the setCrc and setPacketId flags change, are defined by each
	 * subclass.
	 */
	abstract public byte[]			makePacket(boolean setCrc, boolean setPacketId);

	protected abstract byte[] 		makePacketWithoutPacketIdAndCRC();

	/**
	 * An int return can hold any 16-bit CRC value from 0 to 0xffff.
	 */
	abstract public int 			getCRC16(byte[] content);

	/**
	 * Declared to throw IOException, so code parsing received bytes must handle a failed read.
	 */
	abstract public void			readPacket(byte content[]) throws IOException;

	/**
	 * Reports the outcome as a boolean instead of throwing; the address is passed as raw bytes,
	 * not an InetAddress.
	 */
	abstract public boolean			sendData(byte[] data, byte[] startAddress, int port);
	
	abstract public byte			getCommandCode();
	
	abstract public void			setCommandCode(byte value);
	
	abstract public long			getTimeInController();

	abstract public long 			getTimeInController_Mesh();
	
	abstract public byte[]			getData();
	
	abstract public void			setData(byte[] data);

	abstract public String			getMobileDeviceData();

	abstract public byte 			getFirmwareAnswer();

	abstract public byte 			getExportAnswer();
	abstract public boolean			isExportAnswer();
	abstract public byte 			getExportRequestAnswer();

	abstract public byte 			getExportSendingDataType();
	abstract public byte[] 			getExportSendingData();

	abstract public int 			getExportProtocolVersion();
	
	abstract public byte[] 			getConfigBlock();
	
	abstract public byte			getPacketType();
	
	abstract public void			setPacketType(byte packetType);

	abstract public String			getResponseMac();

	abstract public byte 			getTypeOfActivationChannelCommand();

	abstract public byte 			getControllerStatus();

	abstract public String			getName();
	
	abstract public DatagramSocket	getSocket();
	
	abstract public void			setSocket(DatagramSocket value);

	abstract public int 			getRequestPacketId();

	abstract public int 			getCountPacketsNumber();	

	abstract public int 			getCountPacketsStatistics();	

	abstract public byte[] 			getDataOfStatistics();	
	
	abstract public LinkedHashMap<String, Integer> getMeshPath();
	
	/**
	 * Takes existing maps as arguments; what is done with them is up to each subclass.
	 */
	abstract public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowedChannelsValues(LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> controllerChannelsValues, LinkedHashMap<Integer, String> channelSensorTypesNames);
	
	/**
	 * This and the next three take a ControllerHelperRfIrBase and return maps keyed by channel or
	 * group number.
	 */
	abstract public LinkedHashMap<Integer, Byte> getGroupsIdsByChannelsNumbers(ControllerHelperRfIrBase crh);
	abstract public LinkedHashMap<Integer, Boolean> getIsChannelAddedByChannelsNumbers(ControllerHelperRfIrBase crh);
	abstract public LinkedHashMap<Integer, Boolean> getIsInChannelTypeByChannelsNumbers(ControllerHelperRfIrBase crh);
	abstract public LinkedHashMap<Byte, Integer> getCodesOfGroupsTypesByGroupsNumbers(ControllerHelperRfIrBase crh);
	abstract public int getControllerHardwareVersion();

	abstract public int 			getControllerFirmwareVersionForHandshake();
	abstract public int 			getControllerFirmwareVersionForGetChannelsValues();

	
	abstract public Object[] 		getParameters();
	
	abstract public void 			setParameters(Object[] value);

	/**
	 * The only concrete accessors in this class; they read and write the protected field directly.
	 */
	public SecretKey getDirectControlSecretKey() {
		return directControlSecretKey;
	}

	public void setDirectControlSecretKey(SecretKey directControlSecretKey) {
		this.directControlSecretKey = directControlSecretKey;
	}

	abstract public LinkedHashMap<Integer, Integer> getParamsValuesDirectControl(Map<Integer, Boolean> getters);

	abstract public LinkedHashMap<Integer, Integer> getChannelsValuesDirectControl(Map<Integer, Boolean> getters);

	abstract public int getDeviceRouterWiFiLevel();
	abstract public int getWiFiLevelInController();

	/**
	 * A long, the same type as Partner ids, so the result can be passed to Partner.getPartnerById
	 * or PartnerFeaturesUtils.
	 */
	abstract public long getPartnerId();
}
