/*
 * Supplies the command and state key sets for a rollet control group: open, close and stop
 * commands, and opening, closing and waiting states. State keys are taken from ControllerState,
 * not ChannelState as in the RF sunny helper. Each call returns a new LinkedHashSet in that
 * insertion order.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;

import java.util.LinkedHashSet;

public class ControlGroupRolletHelper {
    public static LinkedHashSet<String> getCommandsKeys()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOpen.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        commands.add(ChannelCommandType.OutStop.toString());
        return commands;
    }

    public static LinkedHashSet<String> getStates()
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());
        states.add(ControllerState.Waiting.getKey());
        return states;
    }
}
