/*
 * Identifies one channel by the controller it sits on and its number there, and carries a mutable
 * state that starts as ChannelsHelper.STATE_DISABLE.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;

public class ChannelData {

    /**
     * Определяет, под адресом какого контроллера данный канал
     */
    public ControllerIdentifier controllerIdentifier;
    /**
     * Номер канала на это контроолере
     */
    public int channelNumber;
    /**
     * Состояние канала
     */
    public int state = ChannelsHelper.STATE_DISABLE;

    public ChannelData(ControllerIdentifier controllerIdentifier, int channelNumber) {
        this.controllerIdentifier = controllerIdentifier;
        this.channelNumber = channelNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }

        if (!(o instanceof ChannelData)) {
            return false;
        }

        // Identity is the controller plus the channel number only; state is ignored, so two copies
        // of one channel with different states are equal and hash alike.
        ChannelData another = (ChannelData) o;
        return this.controllerIdentifier.equals(another.controllerIdentifier) &&
                this.channelNumber == another.channelNumber;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields as equals using the 17/31 scheme. A null
        // controllerIdentifier throws NullPointerException here and in equals.
        int hash = 17;

        hash = hash * 31 + this.controllerIdentifier.hashCode();       // 31 - это какое-нибудь простое число; каждое следующее значение хеша вычисляется на основе предыдущего
        hash = hash * 31 + this.channelNumber;

        return hash;
    }
}
