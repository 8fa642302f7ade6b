/*
 * Maps a controller type to the numbers of its socket parameters: delay before switching on (2),
 * delay before switching off (3) and initial value (4). It also gives 0 as the output channel
 * number, with 0 and 1 as its off and on values. Only ten controller types have these parameters,
 * and every other type gets Integer.MIN_VALUE from each lookup.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types;

import com.mivolin.core_1msmartphone.model.controllers.ControllerType;

public class SocketHelper {
    public static final int OUT_CHANNEL_VALUE_OFF = 0;
    public static final int OUT_CHANNEL_VALUE_ON = 1;

    /**
     * A null type throws NullPointerException from the switch rather than reaching the
     * Integer.MIN_VALUE fallback.
     */
    public static int getNumberOfParamDelayOn(ControllerType controllerType){
        switch (controllerType){
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
            case Socket100_1M:
            case SmartWallSocket_KS621:
            case SmartSocket_DE2:
            case SmartSocket_SP10:
                return 2;
        }
        return Integer.MIN_VALUE;
    }

    public static int getNumberOfParamDelayOff(ControllerType controllerType){
        switch (controllerType){
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
            case Socket100_1M:
            case SmartWallSocket_KS621:
            case SmartSocket_DE2:
            case SmartSocket_SP10:
                return 3;
        }
        return Integer.MIN_VALUE;
    }

    public static int getNumberOfParamInitValue(ControllerType controllerType){
        switch (controllerType){
            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP8:
            case BW_SHP6_15:
            case Socket100_1M:
            case SmartWallSocket_KS621:
            case SmartSocket_DE2:
            case SmartSocket_SP10:
                return 4;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Socket controllers here use channel 0 as their output channel, whatever their type.
     */
    public static int getNumberOfOutChannel(){return 0;}
}
