package com.mivolin.imcontrollers.model.channels.channels_group;

/**
 * Коды для существующих типов групп контроллеров
 */
public class ChannelsGroupCodes {

    /**
     * Codes must stay distinct: ChannelsGroupType.getTypeByCode returns the first type whose code
     * matches, and the commands factory switches on these values.
     */
    static final int UNDEFINED = 0;
    /**
     * Группа для любого стандартного контроллера, который не имеет расширения
     */
    static final int STANDARD = 1;
    /**
     * Группа для контроллеров Sunny T25D
     */
    static final int SUNNY_T25D = 2;
    /**
     * Группа для контроллеров Sunny_new
     */
    static final int SUNNY_NEW = 3;
    /**
     * Группа для контроллеров Sunny_besta
     */
    static final int SUNNY_BESTA = 4;
}
