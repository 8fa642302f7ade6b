package com.mivolin.imcontrollers.model.channels.channels_group;

/**
 * Коды для визуального расположения кнопок упраления (управления контроллером)
 */
public class ChannelsGroupVisualTypesCodes {

    /**
     * Button layout codes; each value must stay distinct.
     */
    public static final int UNDEFINED = 0;
    public static final int STANDARD = 1;
    public static final int UP_STOP_DOWN = 2;
}
