/*
 * Identifies one channel of one controller and carries its current state, which starts disabled.
 * Equality and hashing use only the controller identifier and channel number, so updating state
 * never changes a channel's identity in sets or maps.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;

public class ChannelData {
    public int channelNumber;
    public int state;
    public ControllerIdentifier controllerIdentifier;

    public ChannelData (ControllerIdentifier controllerId, int channelNumber){
        this.state = ChannelsHelper.STATE_DISABLE;

        this.controllerIdentifier = controllerId;
        this.channelNumber = channelNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }
        if (obj == this){
            return true;
        }
        if (!(obj instanceof ChannelData)){
            return false;
        }
        ChannelData objData = (ChannelData)obj;
        // A null controllerIdentifier on this object throws here and in hashCode.
        return this.controllerIdentifier.equals(objData.controllerIdentifier) &&
                this.channelNumber == objData.channelNumber;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + controllerIdentifier.hashCode();
        result = 31 * result + channelNumber;
        return result;
    }
}
