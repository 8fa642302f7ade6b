/*
 * Builds command -7 with confirmation from a command type, a secret code string and a period in
 * seconds. createCommandDataAfterSetPacketId goes through createParams, which handles only
 * DEA_DRIVE_REMOTE_CONFIG. That type yields the MAC, type, code and period. Any other type yields
 * an empty parameter array, but the packet is still built and encrypted.
 * isFailedAnswer_DeaDriveRemoteConfig is a separate static check that inspects the first byte of a
 * reply.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class ModeTask extends ControllerTask {

    /**
     * remote config command type
     */
    public static final byte DEA_DRIVE_REMOTE_CONFIG = 0;



    /**
     * good answer on remote config
     */
    private static final byte DEA_DRIVE_REMOTE_CONFIG_ANSWER_SUCCESS = 0;


    /**
     * stop code length is stop code absent
     */
    public static final byte DEA_DRIVE_REMOTE_CONFIG_STOP_CODE_LENGTH = 0;

    /**
     * stop code value is absent
     */
    public static final String DEA_DRIVE_REMOTE_CONFIG_STOP_CODE_VALUE = "";

    /**
     * stop period is absent
     */
    public static final byte DEA_DRIVE_REMOTE_CONFIG_STOP_PERIOD_VALUE = 0;



    /**
     * stop period length is absent
     */
    public static final byte DEA_DRIVE_REMOTE_CONFIG_STOP_PERIOD_LENGTH = 0;

    private SecretKey mSecretKey;

    /**
     * The command type is held as an int but received as a Byte, which is unboxed on assignment. A
     * null aCommandType therefore throws NullPointerException in the constructor.
     */
    private int mCommandType;
    private String mModeSecretCode;
    private int mModePeriodSec;


    public ModeTask(ControllerIdentifier aControllerIdentifier,
                    String aControllerMac,
                    Byte aCommandType,
                    SecretKey secretKey,
                    String aModeSecretCode,
                    int aModePeriodSec) {

        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(true);

        this.setCommandCode((byte) -7);


        this.controllerIdentifier = aControllerIdentifier;
        this.controllerMac = aControllerMac;

        this.mSecretKey = secretKey;

        this.mCommandType = aCommandType;

        this.mModeSecretCode = aModeSecretCode;

        this.mModePeriodSec = aModePeriodSec;

    }

    public int getCommandType() {
        return mCommandType;
    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        // The int is cast back to byte for createParams. Since it started as a Byte, the cast
        // loses nothing.
        packet.setParameters(

                createParams(createDataOfDestinationMac(this.controllerMac),
                        (byte)mCommandType,
                        mModeSecretCode,
                        mModePeriodSec)

        );
        packet.setUdpPacketID(this.udpPacketId);
        packet.setDirectControlSecretKey(mSecretKey);
        this.commandDataForSending = packet.makePacket(true, true);
        this.dataLength = packet.getDataLength();
    }

    private Object[] createParams(byte[] bDestinationMac, Byte aCommandType,
                                  String aModeSecretCode,
                                  int aModePeriodSec) {

        // The Byte is unboxed for this comparison, so type 0 selects the remote-config layout and
        // type 1 falls through.
        if (aCommandType == DEA_DRIVE_REMOTE_CONFIG){

            return createParams_DeaDriveRemoteConfig(bDestinationMac,
                    aCommandType,
                    aModeSecretCode,
                    aModePeriodSec);

        }

        // The empty array is still passed to setParameters and makePacket, so the packet carries
        // the command code with no parameters.
        return new Object[0];
    }

    /**
     * return true if answer is null, empty or its first byte != DEA_DRIVE_REMOTE_CONFIG_ANSWER_SUCCESS
     */
    public static boolean isFailedAnswer_DeaDriveRemoteConfig(byte[] aAnswer) {


        // The null and length checks come first, so aAnswer[0] is read only when it exists. For
        // example, {0} passes, while {1}, {} and null all fail.
        if (aAnswer == null || aAnswer.length == 0 ||
                aAnswer[0] != DEA_DRIVE_REMOTE_CONFIG_ANSWER_SUCCESS) {

            return true;

        }
        else{

            return false;

        }
    }


    //parameter aModeSecretCode - string
    private Object[] createParams_DeaDriveRemoteConfig(byte[] bDestinationMac,
                                                       Byte aCommandType,
                                                       String aModeSecretCode,
                                                       Integer aModePeriodSec) {

        // The period arrives boxed as Integer, so it goes out as an Integer parameter while the
        // type stays a Byte.
        return new Object[] {bDestinationMac,
                aCommandType,
                aModeSecretCode,
                aModePeriodSec
        };
    }

}
