/*
 * Decodes the values of two output channels into the jalousie command key currently in effect. The
 * first output carries lift (100), slat turn up (1) or comfort (200); the second carries lower
 * (100) or turn down (1). A nonzero value on one output with 0 on the other picks the key from
 * that output. A single present channel is decoded on its own, and every remaining pair reports
 * OutStop.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.Map;

public class JalousieHelper {
    private int mChannelNumberOut1;
    private int mChannelNumberOut2;

    public static final String MODE_JALOUSIE_KEY = "jalousie";

    private static final int CHANNEL_VALUE_STOP = 0;
    public static final int VALUE_LIFT     = 100;
    public static final int VALUE_LOWER    = 100;
    public static final int VALUE_TURN_UP   = 1;
    public static final int VALUE_TURN_DOWN = 1;
    public static final int VALUE_COMFORT   = VALUE_LIFT * 2;


    public JalousieHelper(int channelNum_out1, int channelNum_out2)
    {
        mChannelNumberOut1 = channelNum_out1;
        mChannelNumberOut2 = channelNum_out2;
    }


    public String getCommandKeyOfControllerByChannelsValues(Map<Integer, Integer> dataOfChannels)
    {
        Integer out1Value = dataOfChannels.get(mChannelNumberOut1);
        Integer out2Value = dataOfChannels.get(mChannelNumberOut2);

        if(out1Value == null && out2Value == null)
        {
            return "";
        }

        // The null checks above make unboxing into the int parameters safe. A lone channel whose
        // value matches no case, such as 0, gives an empty string rather than OutStop.
        if(out1Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut2Only(out2Value);
        if(out2Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut1Only(out1Value);


        if( (out1Value != CHANNEL_VALUE_STOP) && (out2Value == CHANNEL_VALUE_STOP) )
        {
            return getCommandKeyOfControllerByChannelsValues_ByOut1Only(out1Value);
        }

        if( (out1Value == CHANNEL_VALUE_STOP) && (out2Value != CHANNEL_VALUE_STOP) )
        {
            return getCommandKeyOfControllerByChannelsValues_ByOut2Only(out2Value);
        }

        // Reached when both outputs are 0 or both are nonzero, so 100 and 100 also report OutStop.
        return ChannelCommandType.OutStop.toString();
    }

    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int value)
    {
        switch (value)
        {
            case VALUE_LIFT:    return ChannelCommandType.OutLift.toString();
            case VALUE_TURN_UP: return ChannelCommandType.OutTurnUp.toString();
            case VALUE_COMFORT: return ChannelCommandType.OutComfort.toString();
            default: return "";
        }
    }

    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int value)
    {
        switch (value)
        {
            case VALUE_LOWER:    return ChannelCommandType.OutLower.toString();
            case VALUE_TURN_DOWN: return ChannelCommandType.OutTurnDown.toString();
            default: return "";
        }
    }

}
