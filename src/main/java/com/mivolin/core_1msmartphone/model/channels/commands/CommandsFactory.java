/*
 * Builds a `ChannelCommand_v2` by passing the type, system key, channel key and private flag
 * straight to its constructor.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

class CommandsFactory {

    static ChannelCommand_v2 createCommand(String systemKey, String channelKey,
                                                      ChannelCommandType type,
                                                      boolean isPrivate) {
        return new ChannelCommand_v2(type, systemKey, channelKey, isPrivate);
    }
}
