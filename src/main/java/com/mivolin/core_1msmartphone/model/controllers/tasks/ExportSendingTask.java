/*
 * Builds one piece of an export transfer as an encrypted type-4 UDPPacket_v1 under command code
 * -19, with confirmation required. The caller supplies the piece number, the total count, a data
 * type and the bytes. The constructor copies the bytes, and createCommandDataAfterSetPacketId
 * packs them after a TRUE flag, together with their length.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.util.Arrays;

import javax.crypto.SecretKey;

public class ExportSendingTask extends ControllerTask {

    public static final byte ANSWER_OK = (byte)-1;
    public static final byte ANSWER_NEED_REPEAT = 0;
    public static final byte ANSWER_FAILED = 1;
    public static final byte ANSWER_UNSUPPORTED_PROTOCOL_VERSION_MIN = 2;
    public static final byte ANSWER_UNSUPPORTED_PROTOCOL_VERSION_MAX = 3;

    public static final byte DATA_TYPE_SYSTEMS_SINGLE_JSON = 0;
    public static final byte DATA_TYPE_SYSTEMS_SEPARATE_JSON = 1;

    private SecretKey mSecretKey;

    private Integer mPacketNumber;

    private Integer mPacketsCount;

    private Byte mDataType;

    private byte[] mExportData;


    public ExportSendingTask(Integer aPacketNumber, Integer aPacketsCount, Byte aDataType, byte[] aExportData, SecretKey secretKey ) {
        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(true);
        this.setCommandCode((byte) -19);

        this.controllerMac = "00:00:00:00:00:00";
        this.mSecretKey = secretKey;

        this.mPacketNumber = aPacketNumber;

        this.mPacketsCount = aPacketsCount;

        this.mDataType = aDataType;

        // Because the array is copied, later changes to the caller's array do not change what is
        // sent. A null array throws NullPointerException here, during construction.
        this.mExportData = Arrays.copyOf(aExportData, aExportData.length);


    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);


        // The length is read from the copied array and boxed to Integer, so it always matches the
        // data field that follows it.
        Object[] par = new Object[] {
                Boolean.TRUE,
                this.mPacketNumber,
                this.mPacketsCount,
                this.mDataType,
                mExportData.length,
                mExportData

        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }
}
