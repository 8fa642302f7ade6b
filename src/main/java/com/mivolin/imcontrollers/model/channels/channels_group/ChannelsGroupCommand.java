package com.mivolin.imcontrollers.model.channels.channels_group;

/**
 * Класс, представляющий одну команду внутри множества команд
 */
public class ChannelsGroupCommand {

    /**
     * Название по умолчанию
     */
    private String defaultTitle;
    /**
     * Код для отправки контроллеру
     */
    private int commandCode;

    /**
     * Fields are set once here and have no setters. There is no equals or hashCode, so two
     * commands with the same code stay separate entries in a set.
     */
    public ChannelsGroupCommand(String defaultTitle, int commandCode) {
        this.defaultTitle = defaultTitle;
        this.commandCode = commandCode;
    }

    public String getDefaultTitle() {
        return this.defaultTitle;
    }

    public int getCommandCode() {
        return this.commandCode;
    }
}
