/*
 * Supplies the command and state key sets for a trigger control group: on and off commands, and on
 * and off states from ChannelState. It differs from the impulse helper only in offering OutOff
 * instead of OutStop as the second command, and each call returns a new LinkedHashSet.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers;

import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupTriggerHelper {
    public static LinkedHashSet<String> getCommandsKeys()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOn.toString());
        commands.add(ChannelCommandType.OutOff.toString());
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
