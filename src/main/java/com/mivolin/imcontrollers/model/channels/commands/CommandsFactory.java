/*
 * Builds a ChannelCommand_v2 through its key-less constructor, so its command key stays null and
 * null arguments get the constructor's defaults.
 */
package com.mivolin.imcontrollers.model.channels.commands;

class CommandsFactory {

    static ChannelCommand_v2 createCommand(
            String systemKey,
            String channelKey,
            ChannelCommandType commandType,
            boolean isLocaleCommand) {
        return new ChannelCommand_v2(commandType, systemKey, channelKey, isLocaleCommand);
    }
}
