/*
 * Builds command -31 with confirmation, and with canBeFailedByCreatingTime set to true. One packet
 * carries the raw bytes of a key, the uid fields of a second controller identifier, the home
 * network SSID and password, a system id and a reset flag. Two keys are held: mSecretKey only
 * travels as payload bytes, while mOldKey is the key the packet is built under when encryption is
 * on. createCommandDataAfterSetPacketId replaces null optional values with empty ones, encodes the
 * strings as UTF-8 and fills the twelve parameters in the numbered order.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

public class KeySettingTask extends ControllerTask {





    private boolean mNeedEncryptCommandOfDirectControl;

    /**
     * This key is sent as raw bytes and never used to encrypt. Null is allowed and produces an
     * empty key field.
     */
    private SecretKey mSecretKey;

    /**
     * This key is used only when mNeedEncryptCommandOfDirectControl is true. Otherwise the packet
     * is built unencrypted and this key is ignored.
     */
    private SecretKey mOldKey;

    private ControllerIdentifier mNewControllerIdentifier;

    private boolean mIsIdentifier16Bytes;

    private String mHomeNetworkSsid;
    private String mHomeNetworkPassword;

    private String mSystemId;

    private boolean mResetController;



    public KeySettingTask(ControllerIdentifier aControllerIdentifier,
                          String aControllerMac,
                          ControllerIdentifier aNewControllerIdentifier,
                          SecretKey secretKey,
                          boolean aNeedEncryptCommandOfDirectControl,
                          SecretKey aOldKey,
                          String aHomeNetworkSsid,
                          String aHomeNetworkPassword,
                          boolean aIsIdentifier16Bytes,
                          String aSystemId,
                          boolean aResetController
    ) {

        super();

        this.canBeFailedByCreatingTime = true;
        this.needConfirm.set(true);

        this.setCommandCode((byte) -31);

        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;
        mOldKey = aOldKey;

        // This must not be null, because createCommandDataAfterSetPacketId reads its uid for
        // parameters 2 to 4.
        this.mNewControllerIdentifier = aNewControllerIdentifier;

        this.mNeedEncryptCommandOfDirectControl = aNeedEncryptCommandOfDirectControl;
        mIsIdentifier16Bytes = aIsIdentifier16Bytes;

        mResetController = aResetController;

        this.mHomeNetworkSsid = aHomeNetworkSsid;
        this.mHomeNetworkPassword = aHomeNetworkPassword;

        this.mSystemId = aSystemId;

    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        byte[] aNewSecretKeyBytes;
        if (mSecretKey == null) {

            aNewSecretKeyBytes = new byte[0];

        }
        else{

            aNewSecretKeyBytes = mSecretKey.getEncoded();

        }

        byte[] aControllerMacBytes = createDataOfDestinationMac(this.controllerMac);

        String usedSsid = null;
        String usedPassword = null;

        // A null SSID, password or system id becomes an empty string, so the encoding below never
        // sees null and the field is sent with length 0.
        if (mHomeNetworkSsid == null){
            usedSsid = "";
        }
        else{
            usedSsid = mHomeNetworkSsid;
        }

        if (mHomeNetworkPassword == null){
            usedPassword = "";
        }
        else{
            usedPassword = mHomeNetworkPassword;
        }

        byte[] aSsidBytes = new byte[0];
        try {
            aSsidBytes = usedSsid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This length is narrowed to one byte like the password length: 32 bytes stays 32, but 200
        // becomes -56.
        Byte ssidLength = (byte)aSsidBytes.length;

        byte[] aPasswordBytes = new byte[0];
        try {
            aPasswordBytes = usedPassword.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Byte passwordLength = (byte)aPasswordBytes.length;


        String usedSystemId = null;

        if (mSystemId != null){
            usedSystemId = mSystemId;
        }
        else{
            usedSystemId = "";
        }

        Object[] par = new Object[] {
                aControllerMacBytes,//destination controller mac - 0
                aNewSecretKeyBytes,// 1
                mNewControllerIdentifier.uid.getNumberInSystemAsInt(), //2
                mNewControllerIdentifier.uid.getCreator(),//3
                mNewControllerIdentifier.uid.getCreationTimeAsByteArray(),//4
                mIsIdentifier16Bytes,//5
                ssidLength,//length of ssid //6
                aSsidBytes,//ssid text //7
                passwordLength,//length of password //8
                aPasswordBytes,//password text //9
                mResetController,//10
                usedSystemId//11
        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        // One flag controls both steps, as in HandshakeTask: the old key is attached only when
        // makePacket is also told to encrypt.
        if (this.mNeedEncryptCommandOfDirectControl){

            packet.setDirectControlSecretKey(this.mOldKey);

        }
        this.commandDataForSending = packet.makePacket(true,
                this.mNeedEncryptCommandOfDirectControl);
        this.dataLength = packet.getDataLength();
    }



}
