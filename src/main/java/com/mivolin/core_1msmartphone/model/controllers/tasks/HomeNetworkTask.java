/*
 * Builds an encrypted type-4 UDPPacket_v1 under command code -25 that sends an SSID and password
 * to the controller at the destination MAC, without confirmation. The constructor keeps both
 * strings, which the getters expose. createCommandDataAfterSetPacketId encodes each string as
 * UTF-8 and appends it after the MAC, preceded by a one-byte length. The packet is built under the
 * task's key.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

public class HomeNetworkTask extends ControllerTask {

    private static final String TAG_LOG = "cHomeNetworkTask ";

    private static final String TAG = "1m_cHomeNetworkTask";

    private String mSsid;
    private String mPassword;


    private SecretKey mSecretKey;


    public HomeNetworkTask(ControllerIdentifier aControllerIdentifier,
                           String aControllerMac,
                           String aSsid, String aPassword,
                           SecretKey aKey){

        super();
        this.canBeFailedByCreatingTime = false;
        this.mSsid = aSsid;
        this.mPassword = aPassword;
        this.needConfirm.set(false);
        this.setCommandCode((byte) -25);

        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = aKey;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getPassword() {
        return mPassword;
    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // Starting from an empty array means an encoding failure is logged and sent as a
        // zero-length field instead of stopping the build.
        byte[] aSsidBytes = new byte[0];
        try {
            aSsidBytes = mSsid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "createCommandDataAfterSetPacketId() ssid Exception = "+e);
        }

        // The length is narrowed to a byte, which keeps only the low 8 bits. So 20 bytes stays 20,
        // but 200 bytes becomes -56, and the prefix matches the data only up to 127 bytes.
        Byte ssidLength = (byte)aSsidBytes.length;

        byte[] aPasswordBytes = new byte[0];
        try {
            aPasswordBytes = mPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG +
                    "createCommandDataAfterSetPacketId() password Exception = "+e);
        }

        // This uses the same narrowing as the SSID length; for example, an 8-character ASCII
        // password gives 8.
        Byte passwordLength = (byte)aPasswordBytes.length;

        Object[] par = new Object[] {

                createDataOfDestinationMac(this.controllerMac),

                ssidLength,//length of ssid
                aSsidBytes,//ssid text

                passwordLength,//length of password
                aPasswordBytes//password text

        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();


    }
}
