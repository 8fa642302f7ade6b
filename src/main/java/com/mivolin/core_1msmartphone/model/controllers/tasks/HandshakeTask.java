/*
 * Builds the handshake packet, command code -32, whose only parameter is the destination MAC, and
 * lets the caller rebuild it in place. Encryption is optional: needEncryptCommandOfDirectControl
 * decides both whether the key is attached and which flag makePacket receives. updateUdpPacketId
 * and updateControllerIdentifierAndMac change the state that createCommandDataAfterSetPacketId
 * reads and then rebuild commandDataForSending straight away. After either call, the stored bytes
 * reflect the new values.
 */
package com.mivolin.core_1msmartphone.model.controllers.tasks;

import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.protocols.UDPPacket_v1;

import javax.crypto.SecretKey;

public class HandshakeTask extends ControllerTask {



    private boolean needEncryptCommandOfDirectControl;

    //ключ для данной задачи, а не ключ к которому контроллер перейдет
    private SecretKey key;



    /**
     * This field hides the inherited commandCode inside this class. The constructor sets it to the
     * same value it passes to setCommandCode, and createCommandDataAfterSetPacketId reads this
     * copy.
     */
    private byte commandCode;

    public HandshakeTask(ControllerIdentifier aControllerIdentifier,
                         String aControllerMac,
                         boolean aNeedEncryptCommandOfDirectControl,
                         SecretKey aKey) {

        super();
        this.canBeFailedByCreatingTime = false;
        this.needConfirm.set(true);
        this.needEncryptCommandOfDirectControl = aNeedEncryptCommandOfDirectControl;

        this.key = aKey;

        this.commandCode = (byte) -32;
        this.setCommandCode(this.commandCode);


        this.controllerIdentifier = aControllerIdentifier;

        // A null or empty MAC becomes the all-zero MAC, so createDataOfDestinationMac always gets
        // a non-empty string. updateControllerIdentifierAndMac applies the same rule.
        if( aControllerMac == null || aControllerMac.equals("")) {

            aControllerMac = "00:00:00:00:00:00";

        }

        this.controllerMac = aControllerMac;


    }


    public void updateUdpPacketId(int newUdpPacketId) {

        this.udpPacketId = newUdpPacketId;

        this.createCommandDataAfterSetPacketId();

    }

    public void updateControllerIdentifierAndMac(ControllerIdentifier aControllerIdentifier,
                                                 String aControllerMac) {

        this.controllerIdentifier = aControllerIdentifier;

        if( aControllerMac == null || aControllerMac.equals("")) {

            aControllerMac = "00:00:00:00:00:00";

        }

        this.controllerMac = aControllerMac;

        this.createCommandDataAfterSetPacketId();

    }

    @Override
    void createCommandDataAfterSetPacketId() {

        UDPPacket_v1 packet = new UDPPacket_v1();
        packet.setPacketType((byte) 4);
        packet.setCommandCode(this.commandCode);

        Object[] par = new Object[] {
                createDataOfDestinationMac(this.controllerMac)
        };

        packet.setParameters(par);
        packet.setUdpPacketID(this.udpPacketId);
        if (this.needEncryptCommandOfDirectControl){

            packet.setDirectControlSecretKey(this.key);

        }

        this.commandDataForSending = packet.makePacket(true,
                this.needEncryptCommandOfDirectControl);

        this.dataLength = packet.getDataLength();

    }

}
