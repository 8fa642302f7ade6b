/*
 * Works out the current curtain command from the values of two output channels. Output 1 carries
 * open or part-open, output 2 carries close, and both outputs at the stop value mean stop. Any
 * combination that is not recognized gives an empty string.
 */
package com.mivolin.imcontrollers.model.controllers.controllershelpers.modes;

import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;

import java.util.Map;

public class CurtainHelper {

    /**
     * Open and close share the value 100; which output carries it decides the command.
     */
    public static final int VALUE_CURTAIN_OPEN = 100;
    public static final int VALUE_CURTAIN_CLOSE = 100;
    public static final int VALUE_CURTAIN_PART_OPEN = 200;

    /**
     * An output at 0 is taken as idle.
     */
    private static final int VALUE_CURTAIN_OFF = 0;
    public static final int VALUE_CURTAIN_STOP = 50;
    public static final String MODE_CURTAIN_KEY = "gate1";

    private int mChannelNumberOut1;
    private int mChannelNumberOut2;


    public CurtainHelper(int channelNumberOut1, int channelNumberOut2) {
        mChannelNumberOut1 = channelNumberOut1;
        mChannelNumberOut2 = channelNumberOut2;
    }

    /**
     * If both values are missing the result is empty, and if one is missing the other is decoded
     * alone. If both are present: both at 50 gives OutStop, out1 non-zero with out2 zero decodes
     * out1, and the reverse decodes out2. Any other pair gives an empty string, for example
     * out1=200 with out2=0 gives OutPartOpen, out1=0 with out2=100 gives OutClose, and 100/100
     * gives "".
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

        // The Integer values are unboxed against int constants, so == compares numbers, not
        // references.
        if (valueOut1 == VALUE_CURTAIN_STOP && valueOut2 == VALUE_CURTAIN_STOP) {
            return ChannelCommandType.OutStop.toString();

        } else if (valueOut1 != VALUE_CURTAIN_OFF && valueOut2 == VALUE_CURTAIN_OFF) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut1Only(valueOut1);

        } else if (valueOut1 == VALUE_CURTAIN_OFF && valueOut2 != VALUE_CURTAIN_OFF) {
            return this.getCommandKeyOfControllerByChannelsValues_ByOut2Only(valueOut2);
        }

        return "";
    }

    /**
     * A value of 50 alone, or any value other than 100 or 200, gives an empty string.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int valueOut1) {

        switch (valueOut1) {
            case VALUE_CURTAIN_OPEN:
                return ChannelCommandType.OutOpen.toString();

            case VALUE_CURTAIN_PART_OPEN:
                return ChannelCommandType.OutPartOpen.toString();

            default:
                return "";
        }
    }

    /**
     * Output 2 recognizes only 100 (close); 200 on this output gives an empty string.
     */
    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int valueOut2) {

        switch (valueOut2) {
            case VALUE_CURTAIN_CLOSE:
                return ChannelCommandType.OutClose.toString();

            default:
                return "";
        }
    }
}
