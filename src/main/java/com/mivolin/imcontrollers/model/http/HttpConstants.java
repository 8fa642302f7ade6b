package com.mivolin.imcontrollers.model.http;

/**
 * Константы для HTTP запросов
 */
public class HttpConstants {
    /**********	КОНСТАНТЫ	************************************************************************/

    // отступ номеров каналов
    public static int OFFSET_CHANNELS_NUMBERS = 1000;

}
