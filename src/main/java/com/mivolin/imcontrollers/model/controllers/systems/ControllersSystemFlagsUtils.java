package com.mivolin.imcontrollers.model.controllers.systems;

import com.mivolin.imcontrollers.utils.HexHelper;

/**
 * Здесь определяются битовые масски для флагов системы и статические методы установки/чтения
 * значений.
 */
public class ControllersSystemFlagsUtils {
    public static final int DEFAULT_VALUE_FLAGS = 0x00000000; //hexadecimal => 32 бита(битовые значения по умолчанию "0"!)
    //Установка бита летнего времени
    private static final int BIT_NUMBER_DAY_LIGHT_TIME = 0;
    /**
     * A flag is one bit whose stored value is 0 or 1. The constants say which value means true for
     * each flag.
     */
    private static final int BIT_VALUE_DAY_LIGHT_TIME_FALSE = 0;
    private static final int BIT_VALUE_DAY_LIGHT_TIME_TRUE = 1;
    //Использовать местоположение для домашней зоны
    private static final int BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA = 1;
    private static final int BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_FALSE = 0;
    private static final int BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE = 1;
    //Отображать ли время устройств в списке устройств
    private static final int BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST = 2;
    private static final int BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_FALSE = 0;
    private static final int BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE = 1;
    //Автоматически определять маску домашней сети (значение бита инвертировано: 0 - автоматически)
    private static final int BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK = 3;
    /**
     * Here TRUE maps to 0, so the all-zero default reads as automatic while the other three flags
     * read false.
     */
    private static final int BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE = 0;
    private static final int BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_FALSE = 1;

    //Методы установки значений для битовых масок
    //Установка бита летнего времени
    static int setDayLightTime(int flags, boolean is_day_light_time){
        // These methods return the new flags and leave the argument untouched, so callers must
        // keep the result.
        int bit_number = BIT_NUMBER_DAY_LIGHT_TIME;
        int day_light_time = is_day_light_time ? BIT_VALUE_DAY_LIGHT_TIME_TRUE : BIT_VALUE_DAY_LIGHT_TIME_FALSE;
        // setBitValue takes (flags, bit, value) but getBit takes (bit, flags), so keep both orders
        // in mind when adding a flag.
        flags = HexHelper.setBitValue(flags, bit_number, day_light_time);
        return flags;
    }
    //Чтение бита летнего времени
    static boolean isDayLightTime(int flags){
        int bit_number = BIT_NUMBER_DAY_LIGHT_TIME;
        int isDayLightTime = HexHelper.getBit(bit_number, flags);
        // Only the value 1 counts as set for this flag.
        return (isDayLightTime == BIT_VALUE_DAY_LIGHT_TIME_TRUE);
    }
    //Использовать местоположение для домашней зоны
    static int setUseLocationForHomeArea(int flags, boolean is_day_light_time){
        int bit_number = BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA;
        int day_light_time = is_day_light_time ? BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE : BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_FALSE;
        flags = HexHelper.setBitValue(flags, bit_number, day_light_time);
        return flags;
    }
    //Использовать местоположение для домашней зоны
    static boolean isUseLocationForHomeArea(int flags){
        int bit_number = BIT_NUMBER_USE_LOCATION_FOR_HOME_AREA;
        int isDayLightTime = HexHelper.getBit(bit_number, flags);
        return (isDayLightTime == BIT_VALUE_USE_LOCATION_FOR_HOME_AREA_TRUE);
    }
    //Отображать ли время устройств в списке устройств
    static int setShowDevicesTimeAtDevicesList(int flags, boolean is_day_light_time){
        int bit_number = BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST;
        int day_light_time = is_day_light_time ? BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE : BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_FALSE;
        flags = HexHelper.setBitValue(flags, bit_number, day_light_time);
        return flags;
    }
    //Отображать ли время устройств в списке устройств
    static boolean isShowDevicesTimeAtDevicesList(int flags){
        int bit_number = BIT_NUMBER_SHOW_DEVICES_TIME_AT_DEVICES_LIST;
        int isDayLightTime = HexHelper.getBit(bit_number, flags);
        return (isDayLightTime == BIT_VALUE_SHOW_DEVICES_TIME_AT_DEVICES_LIST_TRUE);
    }
    //Автоматически определять маску домашней сети
    static int setAutoNetMaskConnectionTypeHomeNetwork(int flags, boolean is_auto_net_mask_connection){
        int bit_number = BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK;
        // The mapping is inverted: true writes 0 and false writes 1 into bit 3.
        int auto_net_mask_connection_home_network = is_auto_net_mask_connection ? BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE : BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_FALSE;
        flags = HexHelper.setBitValue(flags, bit_number, auto_net_mask_connection_home_network);
        return flags;
    }
    //Автоматически определять маску домашней сети
    static boolean isAutoNetMaskConnectionTypeHomeNetwork(int flags){
        int bit_number = BIT_NUMBER_AUTO_NET_MASK_CONNECTION_HOME_NETWORK;
        int isAutoNetMaskConnectionHomeNetwork = HexHelper.getBit(bit_number, flags);
        // The result is compared with TRUE, which is 0, so a cleared bit reports automatic mode.
        return (isAutoNetMaskConnectionHomeNetwork == BIT_VALUE_AUTO_NET_MASK_CONNECTION_HOME_NETWORK_TRUE);
    }
}
