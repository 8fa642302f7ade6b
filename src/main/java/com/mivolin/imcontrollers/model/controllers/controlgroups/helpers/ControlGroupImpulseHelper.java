/*
 * Supplies two ordered key sets for one control group kind: the command keys it accepts (on and
 * stop) and the channel state keys it reports (on and off), each rebuilt on every call.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.helpers;

import com.mivolin.imcontrollers.model.channels.ChannelState;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupImpulseHelper {
    public static LinkedHashSet<String> getCommandsKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOn.toString());
        result.add(ChannelCommandType.OutStop.toString());
        return result;
    }

    public static LinkedHashSet<String> getStates() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOn.getKey());
        states.add(ChannelState.OutOff.getKey());
        return states;
    }
}
