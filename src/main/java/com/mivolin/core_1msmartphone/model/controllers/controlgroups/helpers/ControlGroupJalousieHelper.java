/*
 * Supplies the command and state key sets for a jalousie control group. Command keys come from
 * ChannelCommandType and state keys from ControllerState rather than ChannelState. Each call
 * builds a new LinkedHashSet whose iteration order is the insertion order shown.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.controllers.ControllerState;

import java.util.LinkedHashSet;

public class ControlGroupJalousieHelper {
    public static LinkedHashSet<String> getCommandsKeys()
    {
        LinkedHashSet<String> commands = new LinkedHashSet<>();
        commands.add(ChannelCommandType.OutLift.toString());
        commands.add(ChannelCommandType.OutLower.toString());
        commands.add(ChannelCommandType.OutTurnUp.toString());
        commands.add(ChannelCommandType.OutTurnDown.toString());
        commands.add(ChannelCommandType.OutComfort.toString());
        // Stop is inserted last, so it follows the five movement commands when the set is
        // iterated; the five states have no stop entry.
        commands.add(ChannelCommandType.OutStop.toString());
        return commands;
    }

    public static LinkedHashSet<String> getStates()
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Lifting.getKey());
        states.add(ControllerState.Lowering.getKey());
        states.add(ControllerState.TurningUp.getKey());
        states.add(ControllerState.TurningDown.getKey());
        states.add(ControllerState.Comfort.getKey());
        return states;
    }
}
