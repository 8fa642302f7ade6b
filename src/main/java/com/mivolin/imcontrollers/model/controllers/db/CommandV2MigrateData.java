/*
 * Pairs a ChannelCommand_v2 object with the int commandId_v1 in a holder whose two public fields
 * are set by the constructor and stay writable afterwards.
 */
package com.mivolin.imcontrollers.model.controllers.db;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommand_v2;

public class CommandV2MigrateData {
    public ChannelCommand_v2 command_v2;
    public int commandId_v1;

    public CommandV2MigrateData(ChannelCommand_v2 command_v2, int commandId_v1) {
        this.command_v2 = command_v2;
        this.commandId_v1 = commandId_v1;
    }
}
