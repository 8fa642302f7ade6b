/*
 * Pairs a display title with a numeric command code for one group command. It does not override
 * equals or hashCode, so each instance counts as distinct in a set.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

/**
 * Очень простой класс для команд управления и активации каналов
 */
public class ChannelsGroupCommand {
    private String defaultTitle;
    private int commandCode;

    public ChannelsGroupCommand (String defaultTitle, int commandCode){
        this.defaultTitle = defaultTitle;
        this.commandCode = commandCode;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public int getCommandCode() {
        return commandCode;
    }
}
