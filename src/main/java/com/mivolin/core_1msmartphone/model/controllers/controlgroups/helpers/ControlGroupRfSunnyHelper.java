/*
 * Supplies the command and state key sets for an RF sunny control group: open, stop and close
 * commands, and opening, closing and stopped states from ChannelState. Each call returns a new
 * LinkedHashSet in that insertion order.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers;

import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupRfSunnyHelper {
    public static LinkedHashSet<String> getCommandsKeys()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutOpen.toString());
        // Stop sits between open and close here, unlike the rollet set, where it comes last.
        commands.add(ChannelCommandType.OutStop.toString());
        commands.add(ChannelCommandType.OutClose.toString());
        return commands;
    }

    public static LinkedHashSet<String> getStates()
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOpening.getKey());
        states.add(ChannelState.OutClosing.getKey());
        states.add(ChannelState.OutStopped.getKey());
        return states;
    }
}
