/*
 * Maps the sixteen single virtual channels, numbered -1 down to -16, onto flags (-1..-8) and
 * buttons (-9..-16), and reads which of them are marked used from a controller parameter's integer
 * value. A channel number becomes a zero-based bit or name index by subtracting it from the first
 * number of its range, and index-to-number does the reverse for flags. Used-state checks first
 * look up a ControllersParameter by number, then test one bit of its value through
 * HexHelper.getBit. Default display names come from string resources plus a one-based index.
 */
package com.mivolin.imcontrollers.model.channels.virtual;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParameter;
import com.mivolin.imcontrollers.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class VirtualChannelsHelper
{
    private static final String     TAG                 = "1m_cVirtualChannelsHelper";
    private static final String     TAG_LOG             = "cVirtualChannelsHelper ";    
    public static final int         BIT_VALUE_NOT_USED                                          = 0;
    public static final int         BIT_VALUE_USED                                              = 1;
    /**
     * Single virtual channel numbers are negative and run downward, so "first" is the largest
     * value (-1) and "last" the smallest (-16). Range checks therefore use <= FIRST and >= LAST.
     */
    private static final int        SINGLE_VIRTUAL_CHANNEL_NUMBER_FIRST                         = -1;
    private static final int        SINGLE_VIRTUAL_CHANNEL_NUMBER_LAST                          = -16;    
    private static final int        SINGLE_VIRTUAL_CHANNEL_FLAGS_COUNT                          = 8;
    public static final int         SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST                    = SINGLE_VIRTUAL_CHANNEL_NUMBER_FIRST;
    private static final int        SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_LAST                     = -8;
    private static final int        SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST                     = 0;
    /**
     * Evaluates to 7, which gives flag indices 0..7 for the eight flags.
     */
    private static final int        SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_LAST                      = SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST + SINGLE_VIRTUAL_CHANNEL_FLAGS_COUNT - 1;
    private static final int        SINGLE_VIRTUAL_CHANNEL_BUTTONS_COUNT                        = 8;
    private static final int        SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST                  = -9;
    private static final int        SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_LAST                   = -16;
    private static final int        SINGLE_VIRTUAL_CHANNEL_BUTTON_INDEX_FIRST                   = SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST + SINGLE_VIRTUAL_CHANNEL_FLAGS_COUNT;
    private static final int        SINGLE_VIRTUAL_CHANNEL_BUTTON_INDEX_LAST                    = SINGLE_VIRTUAL_CHANNEL_BUTTON_INDEX_FIRST + SINGLE_VIRTUAL_CHANNEL_BUTTONS_COUNT - 1;
    
    

    
    
    /**
     * Always 16: eight flags plus eight buttons, the same count that
     * getNumbersOfAllSingleVirtualChannels lists.
     */
    public static int getCountOfVirtualChannels_FlagsAndButtons()
    {
        return SINGLE_VIRTUAL_CHANNEL_FLAGS_COUNT + SINGLE_VIRTUAL_CHANNEL_BUTTONS_COUNT;
    }
    
    
    
    /**
     * True when channelNumber equals the caller-supplied number of the complex virtual channel, or
     * when it lies in -1..-16. A new list is built on every call just for the membership test.
     */
    public static boolean isVirtualComplexOrSingleChannel(
        int channelNumber,
        int channelsNumbersOfChannelsComplexVirtualChannel)
    {
        return ((channelNumber == channelsNumbersOfChannelsComplexVirtualChannel) ||
            (getNumbersOfAllSingleVirtualChannels().contains(channelNumber)));
    }
    /**
     * Builds a fresh list in descending order, -1, -2, ... -16, so callers may change it freely.
     */
    public static ArrayList<Integer> getNumbersOfAllSingleVirtualChannels()
    {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = SINGLE_VIRTUAL_CHANNEL_NUMBER_FIRST; i >= SINGLE_VIRTUAL_CHANNEL_NUMBER_LAST; i--)
        {
            list.add(i);
        }
        return list;
    }
    
    
    
    public static ArrayList<Integer> getNumbersOfUsedChannels_Flags(
        Collection<ControllersParameter> parameters,
        int parameterNumberChannels_Flags)
    {
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(parameterNumberChannels_Flags, parameters);
        // A missing parameter yields an empty list rather than null, so callers can iterate the
        // result directly.
        if (p == null)
            return new ArrayList<>();
        
        return getNumbersOfUsedChannels_Flags(p.getValue());
    }
    /**
     * Only bit indices 0..7 are tested, so only flag numbers can appear. Each used index i is
     * reported as channel number -1 - i, in ascending index order. Example: if bits 0 and 2 read
     * as used, the result is [-1, -3].
     */
    private static ArrayList<Integer> getNumbersOfUsedChannels_Flags(int param_Flags_Value)
    {
        ArrayList<Integer> channelsNumbers = new ArrayList<>();
        for (int channelIndex = SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST; channelIndex <= SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_LAST; channelIndex++)
        {
            if (VirtualChannelsHelper.isChannelUsed(param_Flags_Value, channelIndex))
                channelsNumbers.add(getChannelNumberByChannelIndex(channelIndex));
        }
        return channelsNumbers;
    }
    
    
    
    public static boolean isChannelUsed(
        int channelNumber,
        Collection<ControllersParameter> parameters,
        int parameterNumber)
    {
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(parameterNumber, parameters);
        // A missing parameter returns false before any bit index is computed.
        if (p == null)
            return false;
        // A flag number turns into its bit index here, for example -3 gives bit 2.
        int bitIndex = getIndexOfFlagOrButton(channelNumber);
        return isChannelUsed(p.getValue(), bitIndex);
    }
    private static boolean isChannelUsed(int value, int bitIndex)
    {
        // A channel counts as used only when the bit equals BIT_VALUE_USED (1).
        return HexHelper.getBit(bitIndex, value) == VirtualChannelsHelper.BIT_VALUE_USED;
    }
    
    
    
    public static boolean isFlagByNumber(int channelNumber)
    {
        // Inclusive range -8..-1; zero and positive numbers are never flags.
        return ((channelNumber <= SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST) && (channelNumber >= SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_LAST));
    }
    public static boolean isButtonByNumber(int channelNumber)
    {
        // Inclusive range -16..-9.
        return ((channelNumber <= SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST) && (channelNumber >= SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_LAST));
    }
    
    
    
    /**
     * Returns an empty string for numbers outside both ranges, so the resource lookups run only
     * for real flags or buttons.
     */
    public static String getDefaultNameOfSingleVirtualChannel(int channelNumber)
    {
        String result = "";
        if (isFlagByNumber(channelNumber))
            result = createDefaultNameOfFlag(channelNumber);
        else
        if (isButtonByNumber(channelNumber))
            result = createDefaultNameOfButton(channelNumber);
        return result;
    }
    private static String createDefaultNameOfFlag(int channelNumber)
    {
        String nameBase = App.getContext().getString(R.string.virtual_channel_default_name_flag);
        return createDefaultName(nameBase, channelNumber);
    }
    private static String createDefaultNameOfButton(int channelNumber)
    {
        String nameBase = App.getContext().getString(R.string.virtual_channel_default_name_button);
        return createDefaultName(nameBase, channelNumber);
    }
    private static String createDefaultName(String nameBase, int channelNumber)
    {
        // The suffix is one-based: flag -3 has index 2 and becomes "base 3", and button -9 has
        // index 0 and becomes "base 1".
        return nameBase + " " + (getIndexOfFlagOrButton(channelNumber) + 1);
    }
    /**
     * Returns -1 for numbers that are neither flag nor button, and callers pass that value on
     * unchanged.
     */
    private static int getIndexOfFlagOrButton(int channelNumber)
    {
        if (isFlagByNumber(channelNumber))
            return getIndexOfFlag(channelNumber);
        else
        if (isButtonByNumber(channelNumber))
            return getIndexOfButton(channelNumber);
        else
            return -1;
    }
    /**
     * The index is -1 minus the number, so -1 maps to 0 and -8 maps to 7.
     */
    private static int getIndexOfFlag(int channelNumber)
    {
        if (isFlagByNumber(channelNumber))
            return SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST - channelNumber;
        else
            return -1;
    }
    /**
     * Buttons start again at index 0: -9 maps to 0 and -16 maps to 7, which gives name suffixes
     * 1..8.
     */
    private static int getIndexOfButton(int channelNumber)
    {
        if (isButtonByNumber(channelNumber))
            return SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST - channelNumber;
        else
            return -1;
    }
    
    
    
    /**
     * Flags and numbers outside both ranges both yield 1; only buttons yield 5.
     */
    public static int getChannelTypeOfSingleVirtualChannel(int channelNumber)
    {
        if (isFlagByNumber(channelNumber))
            return getChannelTypeOfFlag();
        else
        if (isButtonByNumber(channelNumber))
            return getChannelTypeOfButton();
        else
            return 1;
    }
    private static int getChannelTypeOfFlag()
    {
        return 1;
    }
    private static int getChannelTypeOfButton()
    {
        return 5; 
    }
    
    
    
    /**
     * Inverse of getIndexOfFlag for indices 0..7, so index 2 gives -3. There is no range check,
     * and only indices 0..7 give flag numbers.
     */
    private static int getChannelNumberByChannelIndex(int channelIndex)
    {
        return SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST - channelIndex;
    }
}
