/*
 * Turns the values of two output channels into the command key the curtain currently shows. The
 * two channel numbers are fixed at construction. A value of 100 on the first output means open and
 * 200 means partial open, 100 on the second output means close, and 50 on both means stop. When
 * only one channel has a value, or the other one is 0, that channel alone decides the key. Any
 * other combination gives an empty string.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes;

import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;

import java.util.Map;

public class CurtainHelper {
    private int mChannelNumberOut1;
    private int mChannelNumberOut2;


    public static final String MODE_CURTAIN_KEY = "gate1";

    private static final int VALUE_CURTAIN_OFF      = 0;
    public static final int VALUE_CURTAIN_OPEN      = 100;
    /**
     * Close shares the value 100 with open; the two are told apart only by which output carries
     * it.
     */
    public static final int VALUE_CURTAIN_CLOSE     = VALUE_CURTAIN_OPEN;
    public static final int VALUE_CURTAIN_PART_OPEN = VALUE_CURTAIN_OPEN * 2;
    public static final int VALUE_CURTAIN_STOP      = VALUE_CURTAIN_OPEN / 2;



    public CurtainHelper(int channelNum_out1, int channelNum_out2)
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

        if(out1Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut2Only(out2Value);
        if(out2Value == null) return getCommandKeyOfControllerByChannelsValues_ByOut1Only(out1Value);

        // Both operands unbox to int here, so values are compared rather than Integer references.
        // For example, 50 and 50 give OutStop, while 50 and 0 fall through to the out1-only check
        // and give an empty string.
        if(out1Value == VALUE_CURTAIN_STOP && out2Value == VALUE_CURTAIN_STOP)
        {
            return ChannelCommandType.OutStop.toString();
        }

        if( (out1Value != VALUE_CURTAIN_OFF) && (out2Value == VALUE_CURTAIN_OFF) )
        {
            return getCommandKeyOfControllerByChannelsValues_ByOut1Only(out1Value);
        }

        if( (out1Value == VALUE_CURTAIN_OFF) && (out2Value != VALUE_CURTAIN_OFF) )
        {
            return getCommandKeyOfControllerByChannelsValues_ByOut2Only(out2Value);
        }

        return "";
    }

    private String getCommandKeyOfControllerByChannelsValues_ByOut1Only(int value)
    {
        switch (value)
        {
            case VALUE_CURTAIN_OPEN: return ChannelCommandType.OutOpen.toString();
            case VALUE_CURTAIN_PART_OPEN: return ChannelCommandType.OutPartOpen.toString();
            default: return "";

        }
    }

    private String getCommandKeyOfControllerByChannelsValues_ByOut2Only(int value)
    {
        switch (value)
        {
            case VALUE_CURTAIN_CLOSE: return ChannelCommandType.OutClose.toString();
            default: return "";
        }
    }

}
