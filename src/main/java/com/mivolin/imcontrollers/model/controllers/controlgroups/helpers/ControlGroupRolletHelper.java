/*
 * Gives the open, close and stop command keys and the opening, closing and waiting state keys for
 * one control group kind, each as a new ordered set.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.helpers;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.controllers.ControllerState;

import java.util.LinkedHashSet;

public class ControlGroupRolletHelper {

    public static LinkedHashSet<String> getCommandsKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutClose.toString());
        result.add(ChannelCommandType.OutStop.toString());
        return result;
    }

    /**
     * State keys come from ControllerState.getKey() rather than from ChannelState as in the
     * RfSunny helper.
     */
    public static LinkedHashSet<String> getStates() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ControllerState.Opening.getKey());
        states.add(ControllerState.Closing.getKey());
        states.add(ControllerState.Waiting.getKey());
        return states;
    }

}
