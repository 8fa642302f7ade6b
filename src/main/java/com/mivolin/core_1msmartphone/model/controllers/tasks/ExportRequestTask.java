/*
 * Builds an encrypted type-4 UDPPacket_v1 that carries a caller-supplied string under command code
 * -20. This is the same code ExportRequestAnswerTask uses, but here the parameters start with
 * FALSE. The constructor stores the string and key, turns confirmation off and fixes an all-zero
 * controller MAC. createCommandDataAfterSetPacketId later encodes the string and fills
 * commandDataForSending and dataLength.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

public class ExportRequestTask extends ControllerTask {


    private static final String TAG_LOG = "cExportRequestTask ";

    private static final String TAG = "1m_cExportRequestTask";

    private SecretKey mSecretKey;

    private String mDeviceData;


    public ExportRequestTask(String aDeviceData, SecretKey secretKey ) {
        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(false);
        this.setCommandCode((byte) -20);

        this.controllerMac = "00:00:00:00:00:00";

        this.mSecretKey = secretKey;
        this.mDeviceData = aDeviceData;
    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);



        byte[] aExportRequestBytes;
        try {
            aExportRequestBytes = mDeviceData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the error is logged and the packet is still built, with
            // zero-length data and a length of 0.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"createCommandDataAfterSetPacketId() Exception = "+e);
            aExportRequestBytes = new byte[0];
        }

        // The length counts UTF-8 bytes, not characters: "né" gives 3. It is sent as a full
        // Integer, so long strings are not narrowed.
        Integer length = Integer.valueOf(aExportRequestBytes.length);


        Object[] par = new Object[] {
                Boolean.FALSE,
                length, //length of export request data
                aExportRequestBytes,
                Integer.valueOf(4)
        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();

    }
}
