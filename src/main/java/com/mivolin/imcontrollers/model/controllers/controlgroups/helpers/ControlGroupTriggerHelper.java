/*
 * Gives the on and off command keys and the on and off channel state keys for one control group
 * kind, each in a new insertion-ordered set.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.helpers;

import com.mivolin.imcontrollers.model.channels.ChannelState;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupTriggerHelper {

    public static LinkedHashSet<String> getCommandsKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Differs from the impulse helper only in offering OutOff instead of OutStop.
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutOff.toString());
        return result;
    }

    public static LinkedHashSet<String> getStates() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOn.getKey());
        states.add(ChannelState.OutOff.getKey());
        return states;
    }
}
