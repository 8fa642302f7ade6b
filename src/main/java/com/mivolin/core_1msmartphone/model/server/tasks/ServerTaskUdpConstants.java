package com.mivolin.core_1msmartphone.model.server.tasks;

/**
 * константы для задач
 */

public class ServerTaskUdpConstants {
    // коды Команд, которые принимаются с Сервера
    public static final byte COMMAND_CODE_MOBILE_SERVER_UNDEFINED                   = (byte)-1;      // неизвестная Команда
    /**
     * Shares -1 with the server value, so the two cannot be told apart by code alone.
     */
    public static final byte COMMAND_CODE_MOBILE_CONTROLLER_UNDEFINED               = (byte)-1;      // неизвестная Команда

    // коды Команд, которые принимаются с Сервера
    public static final byte COMMAND_CODE_MOBILE_SERVER_PING                        = (byte)0;      // PING от сервера
    /**
     * Tasks built from this code or from TASK_CODE_MOBILE_INFO_VER0 both report this value from
     * getCommandCode, so this is the code that goes into the packet.
     */
    public static final byte COMMAND_CODE_MOBILE_SERVER_SMARTPHONES_INFO            = (byte)1;      // Комманда отсылки информации о смартафоне

    // коды Задач, с которыми клиент посылает информацию на сервер
    // задачи Информация о мобильном устройстве, по сути - команда отсылки информации на сервер
    public static final byte TASK_CODE_MOBILE_INFO_VER0                             = (byte)-126;      // код для пакета отсылки информации о смартфоне, закдючает в себе версию команды
}
