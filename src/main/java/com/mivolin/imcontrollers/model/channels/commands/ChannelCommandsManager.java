/*
 * Provides one lazily created instance whose getCommandsOfChannel returns a new empty HashSet on
 * every call and holds no commands or state.
 */
package com.mivolin.imcontrollers.model.channels.commands;

import java.util.HashSet;
import java.util.Set;

public class ChannelCommandsManager {
    private static ChannelCommandsManager channelCommandsManager;

    private ChannelCommandsManager() {
    }

    public static ChannelCommandsManager getInstance() {
        if (channelCommandsManager == null) {
            channelCommandsManager = new ChannelCommandsManager();
        }
        return channelCommandsManager;
    }

    public Set<ChannelCommand_v2> getCommandsOfChannel(String systemKey, String channelKey) {
        return new HashSet<>();
    }
}
