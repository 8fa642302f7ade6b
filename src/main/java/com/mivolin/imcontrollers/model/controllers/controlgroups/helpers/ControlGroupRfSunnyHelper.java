/*
 * Gives the open, stop and close command keys and the opening, closing and stopped channel state
 * keys for one control group kind, as new ordered sets per call.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups.helpers;

import com.mivolin.imcontrollers.model.channels.ChannelState;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.LinkedHashSet;

public class ControlGroupRfSunnyHelper {
    public static LinkedHashSet<String> getCommandsKeys() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        // Order here is open, stop, close, unlike the rollet helper's open, close, stop;
        // LinkedHashSet keeps it for callers.
        result.add(ChannelCommandType.OutOpen.toString());
        result.add(ChannelCommandType.OutStop.toString());
        result.add(ChannelCommandType.OutClose.toString());
        return result;
    }

    public static LinkedHashSet<String> getStates() {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOpening.getKey());
        states.add(ChannelState.OutClosing.getKey());
        states.add(ChannelState.OutStopped.getKey());
        return states;
    }

}
