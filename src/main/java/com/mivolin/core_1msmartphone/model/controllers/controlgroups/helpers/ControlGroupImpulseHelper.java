/*
 * Supplies the fixed command and state key sets for an impulse control group: stop follows on
 * among the commands, and off follows on among the states. Each call builds a new LinkedHashSet,
 * so iteration follows insertion order and callers can change the result without affecting later
 * calls.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers;

import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupImpulseHelper {
    public static LinkedHashSet<String> getCommandsKeys()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        return commands;
    }

    public static LinkedHashSet<String> getStates()
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOn.getKey());
        states.add(ChannelState.OutOff.getKey());
        return states;
    }
}
