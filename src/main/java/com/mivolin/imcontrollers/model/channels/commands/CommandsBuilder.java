/*
 * Two static builders take a system key and a controller, with a channel as well for the virtual
 * variant. Each call returns a new empty HashSet of ChannelCommand_v2.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.controllers.Controller;

import java.util.HashSet;
import java.util.Set;

public class CommandsBuilder {
    private static final String TAG = "1m_cCommandsBuilder";

    static Set<ChannelCommand_v2> buildCommandsOfVirtualChannels(
            String systemKey,
            Controller controller,
            Channel channel) {
        return new HashSet<>();
    }

    public static Set<ChannelCommand_v2> buildCommandsOfPhysicalChannels(
            String systemKey,
            Controller controller) {
        return new HashSet<>();
    }
}
