/*
 * Maps single virtual channels, numbered -1 to -16, onto eight flags (-1 to -8) and eight buttons
 * (-9 to -16), and each of those onto a bit position 0 to 7 in a controller parameter's value.
 * Public lookups first find the parameter by number through ControllersParametersHelper, then test
 * that position's bit to decide whether a channel is used. Default display names join a string
 * resource from the AppCore context with the one-based position. All members are static and no
 * state is kept between calls.
 */
package com.mivolin.core_1msmartphone.model.channels.virtual;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;

public class VirtualChannelsHelper {
    private final static String TAG_LOG = "cVirtualChannelsHelper ";
    private final static String TAG = "1m_cVirtualChannelsHelper";

    public static final int BIT_VALUE_USED = 1;
    public static final int BIT_VALUE_NOT_USED = 0;

    /**
     * The single channels form one contiguous run from -1 down to -16, and this run holds
     * SINGLE_VIRTUAL_CHANNELS_COUNT numbers.
     */
    private static final int SINGLE_VIRTUAL_CHANNEL_NUMBER_FIRST = -1;
    private static final int SINGLE_VIRTUAL_CHANNEL_NUMBER_LAST = -16;
    private static final int SINGLE_VIRTUAL_CHANNELS_COUNT = 16;

    /**
     * The flag range and the button range do not overlap, so any number in -16 to -1 is either a
     * flag or a button, never both.
     */
    public static final int SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST = -1;
    private static final int SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_LAST = -8;
    private static final int SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST = -9;
    private static final int SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_LAST = -16;

    private static final int SINGLE_VIRTUAL_CHANNEL_FLAGS_COUNT = 8;
    private static final int SINGLE_VIRTUAL_CHANNEL_BUTTONS_COUNT = 8;

    private static final int SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST = 0;
    private static final int SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_LAST = 7;
    private static final int SINGLE_VIRTUAL_CHANNEL_BUTTON_INDEX_FIRST = 8;
    private static final int SINGLE_VIRTUAL_CHANNEL_BUTTON_INDEX_LAST = 15;


    /**
     * The complex channel number is compared directly, while single channels are checked against a
     * 16-element list built fresh on each call.
     */
    public static boolean isVirtualComplexOrSingleChannel(int channelNumber, int numberOfVirtualComplexChannel) {
        return channelNumber == numberOfVirtualComplexChannel || getNumbersOfAllSingleVirtualChannels().contains(channelNumber);
    }

    public static ArrayList<Integer> getNumbersOfAllSingleVirtualChannels() {
        ArrayList<Integer> numbers = new ArrayList<>();

        int currNumber = SINGLE_VIRTUAL_CHANNEL_NUMBER_FIRST;

        // Counting down from -1 gives the list [-1, -2, ..., -16].
        while (currNumber >= SINGLE_VIRTUAL_CHANNEL_NUMBER_LAST) {
            numbers.add(currNumber);
            currNumber--;
        }

        return numbers;
    }

    public static boolean isFlagByNumber(int number) {
        return (number <= SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST) && (number >= SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_LAST);
    }

    public static boolean isButtonByNumber(int number) {
        return (number <= SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST) && (number >= SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_LAST);
    }

    /**
     * A missing parameter yields an empty list rather than null.
     */
    public static ArrayList<Integer> getNumbersOfUsedChannels_Flags(Collection<ControllersParameter> parameters, int parameterNumber) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(parameterNumber, parameters);

        if (parameter == null) {
            return new ArrayList<>();
        }

        return getNumbersOfUsedChannels_Flags(parameter.getValue());
    }

    private static ArrayList<Integer> getNumbersOfUsedChannels_Flags(int value) {
        ArrayList<Integer> numbers = new ArrayList<>();

        // Only bit positions 0 to 7 are scanned, and each set bit becomes a flag number. For
        // example, a value with bits 0 and 2 set gives [-1, -3].
        for (int i = SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_FIRST; i <= SINGLE_VIRTUAL_CHANNEL_FLAG_INDEX_LAST; i++) {
            if (isChannelUsed(value, i)) {
                int channelNumber = getChannelNumberByChannelIndex(i);
                numbers.add(channelNumber);
            }
        }

        return numbers;
    }

    /**
     * Returns false when the parameter is not found. Flags and buttons both map to positions 0 to
     * 7, so flag -1 and button -9 test the same bit, each in the parameter passed in.
     */
    public static boolean isChannelUsed(int numberOfChannel, Collection<ControllersParameter> parameters, int numberOfParameter) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(numberOfParameter, parameters);

        if (parameter == null) {
            return false;
        }

        int channelIndexInParameter = getIndexOfFlagOrButton(numberOfChannel);

        return isChannelUsed(parameter.getValue(), channelIndexInParameter);
    }

    /**
     * A channel counts as used when HexHelper.getBit for its position equals BIT_VALUE_USED.
     */
    private static boolean isChannelUsed(int value, int channelIndexInParameter) {
        return HexHelper.getBit(channelIndexInParameter, value) == BIT_VALUE_USED;
    }

    /**
     * Numbers outside -16 to -1 get an empty name.
     */
    public static String getDefaultNameOfSingleVirtualChannel(int channelNumber) {
        if (isFlagByNumber(channelNumber)) {
            return createDefaultNameOfFlag(channelNumber);
        } else if (isButtonByNumber(channelNumber)) {
            return createDefaultNameOfButton(channelNumber);
        } else {
            return "";
        }
    }

    private static String createDefaultNameOfFlag(int channelNumber) {
        return createDefaultName(AppCore.getContext().getString(R.string.virtual_channel_default_name_flag), channelNumber);
    }

    private static String createDefaultNameOfButton(int channelNumber) {
        return createDefaultName(AppCore.getContext().getString(R.string.virtual_channel_default_name_button), channelNumber);
    }

    /**
     * The suffix is one-based: flag -3 has position 2, giving "<flag text> 3", and button -10 has
     * position 1, giving "<button text> 2".
     */
    private static String createDefaultName(String nameText, int channelNumber) {
        int channelIndexInParameter = getIndexOfFlagOrButton(channelNumber);

        return nameText + " " + (channelIndexInParameter + 1);
    }

    /**
     * Returns -1 for any number that is neither a flag nor a button.
     */
    private static int getIndexOfFlagOrButton(int channelNumber) {
        if (isFlagByNumber(channelNumber)) {
            return getIndexOfFlag(channelNumber);
        } else if (isButtonByNumber(channelNumber)) {
            return getIndexOfButton(channelNumber);
        } else {
            return -1;
        }
    }

    private static int getIndexOfFlag(int channelNumber) {
        if (!isFlagByNumber(channelNumber)) {
            return -1;
        }

        // Flag -1 maps to 0 and flag -8 maps to 7.
        return SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST - channelNumber;
    }

    private static int getIndexOfButton(int channelNumber) {
        if (!isButtonByNumber(channelNumber)) {
            return -1;
        }

        // Button -9 maps to 0 and button -16 maps to 7.
        return SINGLE_VIRTUAL_CHANNEL_BUTTON_NUMBER_FIRST - channelNumber;
    }

    /**
     * This is the inverse of getIndexOfFlag, so position 0 gives -1 and position 7 gives -8. It
     * only ever produces flag numbers.
     */
    private static int getChannelNumberByChannelIndex(int channelIndex) {
        return SINGLE_VIRTUAL_CHANNEL_FLAG_NUMBER_FIRST - channelIndex;
    }

    /**
     * Flags give 1 and buttons give 5. Any other number falls through and also gets 1, the same
     * value as a flag.
     */
    public static int getChannelTypeOfSingleVirtualChannel(int number) {
        if (isFlagByNumber(number)) {
            return getChannelTypeOfFlag();
        } else if (isButtonByNumber(number)) {
            return getChannelTypeOfButton();
        }

        return 1;
    }

    private static int getChannelTypeOfFlag() {
        return 1;
    }

    private static int getChannelTypeOfButton() {
        return 5;
    }

    /**
     * This matches the length of the list from getNumbersOfAllSingleVirtualChannels.
     */
    public static int getCountOfVirtualChannels_FlagsAndButtons() {
        return SINGLE_VIRTUAL_CHANNELS_COUNT;
    }

}
