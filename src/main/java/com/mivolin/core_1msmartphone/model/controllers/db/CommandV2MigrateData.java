/*
 * Holds a ChannelCommand_v2 together with an integer v1 command id as one mutable pair whose
 * public fields the constructor sets.
 */
package com.mivolin.core_1msmartphone.model.controllers.db;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;

public class CommandV2MigrateData {
    public ChannelCommand_v2 command_v2;
    public int commandId_v1;

    public CommandV2MigrateData(ChannelCommand_v2 command_v2, int commandId_v1) {
        this.command_v2 = command_v2;
        this.commandId_v1 = commandId_v1;
    }
}
