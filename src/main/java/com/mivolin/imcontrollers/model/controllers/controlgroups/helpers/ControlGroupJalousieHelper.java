/*
 * Lists, in a fixed order, six command keys and five controller state keys for one control group
 * kind, building a fresh set on each call.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.helpers;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.controllers.ControllerState;

import java.util.LinkedHashSet;

public class ControlGroupJalousieHelper {

    /**
     * Keys are the command constants' toString() text, and LinkedHashSet keeps the order of the
     * add calls, so OutLift comes first and OutStop last.
     */
    public static LinkedHashSet<String> getCommandsKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutLift.toString());
        result.add(ChannelCommandType.OutLower.toString());
        result.add(ChannelCommandType.OutTurnUp.toString());
        result.add(ChannelCommandType.OutTurnDown.toString());
        result.add(ChannelCommandType.OutComfort.toString());
        result.add(ChannelCommandType.OutStop.toString());
        return result;
    }

    /**
     * State keys come from ControllerState.getKey(), a different source from the command keys, so
     * the two sets need not share any strings.
     */
    public static LinkedHashSet<String> getStates() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Lifting.getKey());
        states.add(ControllerState.Lowering.getKey());
        states.add(ControllerState.TurningUp.getKey());
        states.add(ControllerState.TurningDown.getKey());
        states.add(ControllerState.Comfort.getKey());
        return states;
    }

}
