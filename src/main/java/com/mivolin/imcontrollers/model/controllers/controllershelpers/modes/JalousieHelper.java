/*
 * Works out the current jalousie command from the values of two output channels. Output 1 carries
 * lift, turn-up or comfort, and output 2 carries lower or turn-down. The same value means opposite
 * actions depending on which output carries it.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.modes;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.Map;

public class JalousieHelper {

    /**
     * Lift and lower share 100 and turn up and turn down share 1; the output that carries the
     * value decides the direction.
     */
    public static final int VALUE_LIFT = 100;
    public static final int VALUE_LOWER = 100;
    public static final int VALUE_TURN_UP = 1;
    public static final int VALUE_TURN_DOWN = 1;
    public static final int VALUE_COMFORT = 200;
    public static final String MODE_JALOUSIE_KEY = "jalousie";

    /**
     * An output at 0 is taken as stopped.
     */
    private static final int CHANNEL_VALUE_STOP = 0;

    private int mChannelNumberOut1;
    private int mChannelNumberOut2;


    public JalousieHelper(int channelNumberOut1, int channelNumberOut2) {
        mChannelNumberOut1 = channelNumberOut1;
        mChannelNumberOut2 = channelNumberOut2;
    }

    /**
     * If both values are missing the result is empty, and if one is missing the other is decoded
     * alone. Unlike the curtain logic, when both are present and both are zero or both are
     * non-zero, the result is OutStop rather than "". Examples: out1=1 with out2=0 gives
     * OutTurnUp, out1=0 with out2=1 gives OutTurnDown, and 100/100 gives OutStop.
     */
    public String getCommandKeyOfControllerByChannelsValues(Map<Integer, Integer> channelsValues) {

        Integer valueOut1 = channelsValues.get(mChannelNumberOut1);
        Integer valueOut2 = channelsValues.get(mChannelNumberOut2);

        if (valueOut1 == null && valueOut2 == null) {
            return "";

        } else if (valueOut1 == null) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut2Only(valueOut2);

        } else if (valueOut2 == null) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut1Only(valueOut1);
        }

        // The values are unboxed Integers, so these comparisons are numeric.
        if (valueOut1 != CHANNEL_VALUE_STOP && valueOut2 == CHANNEL_VALUE_STOP) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut1Only(valueOut1);

        } else if (valueOut1 == CHANNEL_VALUE_STOP && valueOut2 != CHANNEL_VALUE_STOP) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut2Only(valueOut2);
        }

        return ChannelCommandType.OutStop.toString();
    }

    /**
     * Comfort (200) is recognized only on output 1; other values give an empty string.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int valueOut1) {

        switch (valueOut1) {
            case VALUE_LIFT:
                return ChannelCommandType.OutLift.toString();

            case VALUE_TURN_UP:
                return ChannelCommandType.OutTurnUp.toString();

            case VALUE_COMFORT:
                return ChannelCommandType.OutComfort.toString();

            default:
                return "";
        }
    }

    /**
     * Output 2 has no comfort case, so 200 here gives an empty string.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int valueOut2) {

        switch (valueOut2) {
            case VALUE_LOWER:
                return ChannelCommandType.OutLower.toString();

            case VALUE_TURN_DOWN:
                return ChannelCommandType.OutTurnDown.toString();

            default:
                return "";
        }
    }
}
