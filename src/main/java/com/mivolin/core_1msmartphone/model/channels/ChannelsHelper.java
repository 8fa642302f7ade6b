/*
 * Static helpers for a controller's channels. They decode bit-packed channel type, state and value
 * words, and build and read countdown-timer values. They find channels in lists by number, ID or
 * universal key, and convert values between model integers and UI strings. They split and join
 * 16-bit words, map selectable state keys to command keys, and shift channel numbers between
 * model, UI and HTTP numbering. Key-based lookups go through
 * UniversalKeyHelper_ControllerIdentifier and then getChannelByNumb or getChannelById.
 */
package com.mivolin.core_1msmartphone.model.channels;

import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelData;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.http.HttpConstants;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Holds no instance state; every field and method is static, so callers use the class name
 * directly.
 */
public class ChannelsHelper {

    public static int ID_UNDEFINED = -1;
    public static int CHANNEL_NUMBER_CONTROLLER_MODE = -777777;
    public static int CHANNEL_NUMBER_UNDEFINED = -1;

    public static int VALUE_IMPULSE_STOP = 0;
    public static int VALUE_IMPULSE_INVERSE = 1;
    public static int VALUE_IMPULSE_START = 2;

    /**
     * Returned by getChannelValueByNumberFromMap when the number is absent; it has the same value
     * as the Integer.MIN_VALUE returned by convertChannelValueFromStringForAnalogChannel on a
     * parse failure.
     */
    public static int VALUE_UNDEFINED = Integer.MIN_VALUE;


    /**
     * Channel values are 16-bit words; the 2-byte count below is the copy length when joining two
     * channel values or splitting a long into words.
     */
    public static final int BITS_COUNT_IN_CHANNEL_VALUE = 16;
    private static final int BYTES_COUNT_IN_CHANNEL_VALUE = 2;

    /**
     * Type codes combine bit 0 for direction (0 in, 1 out) with bit 2 for impulse, so 4 is 0b100
     * (in, impulse) and 5 is 0b101 (out, impulse).
     */
    public static final int TYPE_IN_STATIC = 0;
    public static final int TYPE_OUT_STATIC = 1;
    public static final int TYPE_IN_IMPULSE = 4;
    public static final int TYPE_OUT_IMPULSE = 5;

    /**
     * MASK_IN is ANDed to clear bit 0 (input) and MASK_OUT is ORed to set it (output), leaving all
     * other type bits untouched.
     */
    private static final int MASK_IN = 0xFFFFFFFE;
    private static final int MASK_OUT = 0x00000001;

    /**
     * Bit 2 of the channel type; read by isImpulseByType and written by setChannelImpulse.
     */
    private static final int MASK_IMPULSE = 0x00000004;

    private static final int MASK_DISCRET = 0x00000002;

    public static int STATE_DISABLE = 0;
    public static int STATE_ENABLE_INACTIVE = 1;
    public static int STATE_ENABLE_ACTIVE = 2;

    /**
     * Four hours is 14400 seconds, which fits in the 14-bit seconds field of a countdown value
     * (maximum 16383).
     */
    public static final int COUNTDOWN_MAX_HOUR = 4;

    /**
     * UI channel numbers are model numbers shifted up by this amount, so model channel 0 shows as
     * 32.
     */
    public static int NUMBER_OF_FIRST_UI_CHANNEL = 32;

    public static int NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS = 96;

    public static int NUMBER_OF_FIRST_HTTP_CHANNEL_RFIR = 1000;

    /**
     * Bit 6 of a channel number marks the bit type: 0 there means a bit channel, 1 means not,
     * which is what getChannelNumberForNotBitChannel sets.
     */
    private static final int BIT_NUMBER_CHANNEL_BIT_TYPE = 6;
    private static final int BIT_VALUE_CHANNEL_BIT_TYPE_TRUE = 0;
    private static final int BIT_VALUE_CHANNEL_BIT_TYPE_FALSE = 1;

    /**
     * Bit 15 of a channel value flags a countdown timer, and the low 14 bits then hold the
     * seconds.
     */
    private static final int BIT_NUMBER_COUNTDOWN = 15;
    private static final int BIT_VALUE_COUNTDOWN_TRUE = 1;
    private static final int BIT_VALUE_COUNTDOWN_FALSE = 0;

    /**
     * Bit 3 of the channel type is the inverse flag.
     */
    private static final int BIT_NUMBER_INVERSE = 3;

    private static final String TAG = "1m_ChannelsHelper";

    /**
     * Prefix for every line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "ChannelsHelper ";

    /**
     * Returns only 1 or 0. With bit 15 set, the result is 0 if bit 14 is also set, else 1. Without
     * bit 15, the result is 1 only for a zero value. Examples: 0x8000 gives 1, 0xC000 gives 0, 0
     * gives 1, 5 gives 0.
     */
    public static int resetChannelValueCountDown(int channelValue) {
        int val = 1;

        if( (channelValue & 0x8000) != 0 ) {
            if( (channelValue & 0x4000) != 0 ) val = 0;
        }
        else if (channelValue != 0) val = 0;


        return val;
    }


    /**
     * The total from ImTimeHelper.convertToSecond is cut to its low 14 bits, which also forces bit
     * 14 to 0, and then bit 15 is set. A total of 90 gives 0x805A; a total of 18000 wraps to 1616
     * because 16384 is dropped.
     */
    public static int createChannelValueCountDown(int hours, int minutes, int seconds) {
        int val = (int) ImTimeHelper.convertToSecond(hours, minutes, seconds);
        val = val & 0x3FFF; // 0b0011111111111111
        val = HexHelper.setBitValue(val, BIT_NUMBER_COUNTDOWN, BIT_VALUE_COUNTDOWN_TRUE);

        return val;
    }

    /**
     * Only bit 15 is tested, so any value from 0x8000 to 0xFFFF counts as a timer whatever its low
     * bits hold.
     */
    public static boolean isChannelValueCountdownTimer(int channelValue) {
        boolean result = false;

        int bitValue = HexHelper.getBit(BIT_NUMBER_COUNTDOWN, channelValue);
        if( bitValue == BIT_VALUE_COUNTDOWN_TRUE ) {
            result = true;
        }

        return result;
    }


    /**
     * Masks off bits 14 and 15 before formatting, so 0x805A is formatted as 90 seconds.
     */
    public static String convertChannelValueCountdownTimerFromModelToUi(int channelValue) {
        int channelValue_secondsOnly = channelValue & 0x3FFF;

        return ImTimeHelper.convertSecondToHourMinSec(channelValue_secondsOnly);
    }


    /**
     * Forces bit 6 of the number to 1: 5 becomes 69, while 69 stays 69.
     */
    public static int getChannelNumberForNotBitChannel(int channelNumber) {
        channelNumber = HexHelper.setBitValue(channelNumber, BIT_NUMBER_CHANNEL_BIT_TYPE, BIT_VALUE_CHANNEL_BIT_TYPE_FALSE);
        return channelNumber;
    }


    /**
     * Any non-zero value, including negatives, maps to "1".
     */
    public static String convertChannelValueToStringForDiscreteChannel(int channelValue) {
        String sResult = "";

        if( channelValue == 0 ) sResult = "0";
        else sResult = "1";

        return sResult;
    }


    /**
     * State byte layout used by these checks: 0x80 activated, 0x40 value reliable, 0x20 switched
     * on by the user, 0x10 online.
     */
    public static boolean isChannelActivated(byte channelState) {
        if ((channelState & 0x80) == 0x80) return true;

        return false;
    }

    private static boolean isChannelOnByUser(byte channelState) {
        if ((channelState & 0x20) == 0x20) return true;

        return false;
    }

    private static boolean isChannelOnline (byte channelState) {
        if ((channelState & 0x10) == 0x10) return true;

        return false;
    }

    public static boolean isChannelValueReliable (byte channelState) {

        if ((channelState & 0x40) == 0x40) return true;

        return false;
    }

    /**
     * Needs bits 7, 5 and 4 all set: 0xB0 is enabled, while 0x90 is not because the user bit is
     * missing. The reliability bit 6 plays no part.
     */
    public static boolean isChannelEnable (byte channelState) {
        return isChannelActivated(channelState) && isChannelOnline(channelState) && isChannelOnByUser(channelState);
    }

    public static boolean isBooleanChannelValue(Channel channel) {
        if (channel.getValue() instanceof Boolean) return true;

        return false;
    }

    /**
     * Returns -1 for a null channel. Otherwise it first tries the value as an int; if that cast
     * throws, it tries a Boolean and maps true/false to 1/0. If both throw, as for a null value,
     * it logs and leaves -1.
     */
    public static int getChannelValueAsInteger(Channel channel) {
        if (channel == null) return -1;

        int iValue = -1;

        try {
            iValue = (int) channel.getValue();
        }
        catch (Exception e) {
            try {
                boolean boolValue = (boolean) channel.getValue();
                if (boolValue) iValue = 1;
                else iValue = 0;
            }
            catch (Exception e2) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelValueAsInteger() Exception = " + e2);
            }
        }

        return iValue;
    }


    // в 0 бите хранится напрвление работы канала (вход/выход)
    // 0 - вход
    // 1 - выход
    public static boolean isInChannelByType(int channelType) {
        // Only bit 0 is read, so an impulse input type such as 4 also counts as input.
        if (HexHelper.getBit(0, channelType) == 0) return true;

        return false;
    }


    public static boolean isOutChannelByType(int channelType) {
        if (HexHelper.getBit(0, channelType) == 1) return true;

        return false;
    }


    /**
     * Returns true for an empty collection; a null element or any non-impulse type returns false
     * at once.
     */
    public static boolean isAllChannelsImpulseByType(Collection<Channel> channels) {
        for(Channel ch : channels) {
            if( (ch == null) || (!ChannelsHelper.isImpulseByType(ch.getChannelType()) ) ) {
                return false;
            }
        }

        return true;
    }


    /**
     * "Trigger" here means "not impulse" by bit 2; an empty collection gives true and a null
     * element gives false.
     */
    public static boolean isAllChannelsTriggerByType(Collection<Channel> channels) {
        for(Channel ch : channels) {
            if( (ch == null) || (ChannelsHelper.isImpulseByType(ch.getChannelType()) ) ) {
                return false;
            }
        }

        return true;
    }


    /**
     * Tests bit 2 only: type 5 is impulse, type 1 is not.
     */
    public static boolean isImpulseByType(int channelType) {
        if((channelType & MASK_IMPULSE) == MASK_IMPULSE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInverseByType(int channelType) {
        if ((HexHelper.getBit(BIT_NUMBER_INVERSE, channelType) == 1) ) return true;

        return false;
    }

    /**
     * Returns the type with bit 3 set or cleared and does not touch any channel; for example, 1
     * with inverse true gives 9.
     */
    public static int addInverseToType(int channelType, boolean inverse) {
       int bitValue = 0;
       if (inverse) bitValue = 1;
       int newType = HexHelper.setBitValue(channelType, BIT_NUMBER_INVERSE, bitValue);

       return newType;
    }


    /**
     * IDs come out in list order, one per channel, with duplicates kept.
     */
    public static ArrayList<Integer> getChannelsIds(ArrayList<Channel> channels) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Channel curChannel : channels) {
            ids.add(curChannel.getID());
        }

        return ids;
    }


    /**
     * Builds one universal key per channel, in list order, all using the same controller.
     */
    public static ArrayList<String> getChannelsKeys(Controller controller, ArrayList<Channel> channels) {
        ArrayList<String> list = new ArrayList<String>();
        for (Channel ch : channels) {
            list.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch));
        }

        return list;
    }


    /**
     * Only the channel number is taken from the key; its controller part is not checked against
     * the list. Returns null for a null or empty list or when no number matches.
     */
    public static Channel getChannelByKey(ArrayList<Channel> channels, String key) {
        if (channels == null || channels.size() == 0) return null;

        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(key);

        return getChannelByNumb(channels, channelNumber);
    }


    /**
     * Keys that belong to another controller are skipped, and numbers the controller has no
     * channel for are dropped. A key listed twice yields the channel twice.
     */
    public static ArrayList<Channel> getChannelsOfControllerByKeys(Controller controller, Collection<String> keysList) {
        ArrayList<Channel> resultChannels = new ArrayList<Channel>();

        for (String curKey : keysList) {
            ControllerIdentifier key_controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(curKey);
            if (!key_controllerIdentifier.equals(controller.getIdentifier())) continue;

            int curChannelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(curKey);

            Channel ch = controller.getChannel(curChannelNumber);
            if (ch != null) resultChannels.add(ch);
        }

        return resultChannels;
    }


    /**
     * Linear search that returns the first channel with the ID, or null if there is none or the
     * list is null.
     */
    private static Channel getChannelById(ArrayList<Channel> channels, int channelId) {
        if (channels == null) return null;

        Channel ch = null;
        for (Channel curChannel : channels) {
            if (curChannel.getID() == channelId) {
                ch = curChannel;
                break;
            }
        }

        return ch;
    }

    /**
     * Returns the first channel whose number matches, or null. Null channels and channels with a
     * null number are logged and skipped rather than stopping the search.
     */
    public static Channel getChannelByNumb(Collection<Channel> channels, int channelNumber ) {
        if (channels == null) return null;

        Channel ch = null;

        for (Channel curChannel : channels) {
            if (curChannel == null || curChannel.getNumber() == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelByNumb() curChannel == NULL or curChannel.getNumber() == NULL");
                continue;
            }

            if (curChannel.getNumber() == channelNumber) {
                ch = curChannel;
                break;
            }
        }

        return ch;
    }


    /**
     * Asks ControllersHelper, per controller, whether each listed channel number is an input, and
     * stops at the first yes. Null controller keys are skipped, and an empty map gives false.
     */
    public static boolean isAnyChannelIn(Map<Controller, ArrayList<Channel>> controllerChannels) {
        for(Controller controller : controllerChannels.keySet()) {
            if (controller == null) continue;
            ArrayList<Channel> controllerChannels_List = controllerChannels.get(controller);

            for (Channel curChannel : controllerChannels_List) {
                if (ControllersHelper.isInChannel(controller, curChannel.getNumber())) return true;
            }
        }

        return false;
    }


    /**
     * Unlike the map overload, this decides from the channel's own type bit 0 rather than through
     * its controller.
     */
    public static boolean isAnyChannelIn(Collection<Channel> channels_List) {
        for(Channel ch : channels_List) {
            if (ChannelsHelper.isInChannelByType(ch.getChannelType())) return true;
        }

        return false;
    }


    /**
     * Scans the keys instead of calling get; the == compares values because the Integer key is
     * unboxed against an int. Returns VALUE_UNDEFINED when no key matches.
     */
    public static int getChannelValueByNumberFromMap(Map<Integer, Integer> channel_number_value, int channelNumber) {
        int value = VALUE_UNDEFINED;

        for( Integer curNumber : channel_number_value.keySet() ) {
            if( curNumber == channelNumber ) {
                return channel_number_value.get(curNumber);
            }
        }

        return value;
    }


    /**
     * Keeps the impulse flag and type bit 2 in step: with isImpulse true, type 1 becomes 5; with
     * false, 5 becomes 1.
     */
    public static void setChannelImpulse(Channel ch, boolean isImpulse) {
        ch.setIsImpulse(isImpulse);

        int type = ch.getChannelType();
        if(isImpulse) {
            ch.setChannelType(type | MASK_IMPULSE);
        } else {
            ch.setChannelType(type & (~MASK_IMPULSE));
        }
    }


    /**
     * Copies ID, impulse flag, active state, permissions, name and number, but not the channel
     * type. The value must be a Boolean: true becomes 1 and false becomes 0, and any other value
     * makes the cast throw.
     */
    public static AnalogIn createAnalogInChannelByBooleanChannel(Channel boolChannel) {
        AnalogIn analogIn = new AnalogIn();
        analogIn.setID(boolChannel.getID());
        analogIn.setIsImpulse(boolChannel.getIsImpulse());
        analogIn.setActive(boolChannel.getActive());
        analogIn.setPermissions(boolChannel.getPermissions());
        analogIn.setName(boolChannel.getName());
        analogIn.setNumber(boolChannel.getNumber());

        int iValue = 0;
        boolean isChecked = (boolean) boolChannel.getValue();
        if (isChecked) iValue = 1;

        analogIn.setValue(iValue);
        return analogIn;
    }


    /**
     * Same copy as the analog-input version, producing an AnalogOut; a non-Boolean value makes the
     * cast throw here too.
     */
    public static AnalogOut createAnalogOutChannelByBooleanChannel(Channel boolChannel) {
        AnalogOut analogOut = new AnalogOut();
        analogOut.setID(boolChannel.getID());
        analogOut.setIsImpulse(boolChannel.getIsImpulse());
        analogOut.setActive(boolChannel.getActive());
        analogOut.setPermissions(boolChannel.getPermissions());
        analogOut.setName(boolChannel.getName());
        analogOut.setNumber(boolChannel.getNumber());

        int iValue = 0;
        boolean isChecked = (boolean) boolChannel.getValue();
        if (isChecked) iValue = 1;

        analogOut.setValue(iValue);
        return analogOut;
    }


    /**
     * The result keeps the base order and length, and each base channel is swapped for the first
     * replacement with the same ID. Replacements whose IDs are not in the base list are not added,
     * and a null replacement list leaves every channel unchanged.
     */
    public static ArrayList<Channel> replaceChannels(ArrayList<Channel> baseChannels, ArrayList<Channel> replaceChannels) {
        ArrayList<Channel> replacedChannels = new ArrayList<Channel>();

        for (Channel curChannel : baseChannels) {
            Channel newChannel = getChannelById(replaceChannels, curChannel.getID());
            if (newChannel != null) curChannel = newChannel;
            replacedChannels.add(curChannel);
        }

        return replacedChannels;
    }


    /**
     * Keeps only channels whose type has bit 0 set, in source order.
     */
    public static ArrayList<Channel> getOutChannelsOnly(ArrayList<Channel> sourceChannels) {
        ArrayList<Channel> outChannels = new ArrayList<Channel>();

        for (Channel curChannel : sourceChannels) {
            if (ChannelsHelper.isOutChannelByType(curChannel.getChannelType())) outChannels.add(curChannel);
        }

        return outChannels;
    }


    /**
     * Entries are added in this order: out trigger, out analog, in trigger, in analog, gate
     * states, then OutSetVariant. Each is wrapped with 0 as its first constructor argument, and
     * the LinkedHashSet keeps that order.
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllChannelsTypes() {
        LinkedHashSet<ConstantActionData> statesConstantActionData = new LinkedHashSet<>();

        statesConstantActionData.addAll( createConstantActionData(getStatesOfOutTriggerChannel()) );
        statesConstantActionData.addAll( createConstantActionData(getStatesOfOutAnalogChannel()) );

        statesConstantActionData.addAll( createConstantActionData(getStatesOfInTriggerChannel()) );
        statesConstantActionData.addAll( createConstantActionData(getStatesOfInAnalogChannel()) );

        statesConstantActionData.addAll( createConstantActionData(getStatesOfGateChannel()) );

        statesConstantActionData.add(new ConstantActionData(0, ChannelState.OutSetVariant.getKey()));

        return statesConstantActionData;
    }


    /**
     * Wraps each key in a ConstantActionData with 0 as the first argument, keeping the key order.
     */
    private static LinkedHashSet<ConstantActionData> createConstantActionData(LinkedHashSet<String> stateKeys) {
        LinkedHashSet<ConstantActionData> statesConstantActionData = new LinkedHashSet<>();

        for (String curKey : stateKeys) {
            statesConstantActionData.add(new ConstantActionData(0, curKey));
        }

        return statesConstantActionData;
    }


    private static LinkedHashSet<String> getStatesOfOutTriggerChannel() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ChannelState.OutOn.getKey());
        states.add(ChannelState.OutOff.getKey());
        states.add(ChannelState.OutStop.getKey());

        return states;
    }


    private static LinkedHashSet<String> getStatesOfOutAnalogChannel() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ChannelState.OutSetValue.getKey());

        return states;
    }


    private static LinkedHashSet<String> getStatesOfInTriggerChannel() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ChannelState.InActive.getKey());
        states.add(ChannelState.InInactive.getKey());

        return states;
    }


    private static LinkedHashSet<String> getStatesOfInAnalogChannel() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ChannelState.InValue.getKey());

        return states;
    }


    /**
     * Gate states offered for selection: open, opening, close, closing and stopped.
     */
    private static LinkedHashSet<String> getStatesOfGateChannel() {
        LinkedHashSet<String> states = new LinkedHashSet<>();

        states.add(ChannelState.OutOpen.getKey());
        states.add(ChannelState.OutOpening.getKey());
        states.add(ChannelState.OutClose.getKey());
        states.add(ChannelState.OutClosing.getKey());
        states.add(ChannelState.OutStopped.getKey());

        return states;
    }


    /**
     * The result follows the source order and holds each source channel at most once, because the
     * inner loop breaks on the first matching number.
     */
    public static LinkedHashSet<Channel> getChannelsByNumbers(Collection<Channel> sourceChannels, Collection<Integer> channelsNumbers_scenario) {
        LinkedHashSet<Channel> resultChannels = new LinkedHashSet<>();
        for(Channel ch : sourceChannels) {
            for( Integer i : channelsNumbers_scenario ) {
                if( ch.getNumber().intValue() == i.intValue() ) {
                    resultChannels.add(ch);
                    break;
                }
            }
        }

        return resultChannels;
    }


    /**
     * Returns "" when the controller is null. Otherwise it builds the channel's full key, fetches
     * that channel's commands under systemKey from ChannelCommandsManager, and returns the alias
     * registered for commandTypeKey.
     */
    public static String getCommandTitleOfChannel(String systemKey, Controller controller, Channel channel, String commandTypeKey) {
        if (controller == null) return "";

        String controller_channelFullKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        return ChannelCommandsHelper.getCommandAliasByKeyOfType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, controller_channelFullKey), commandTypeKey);
    }


    /**
     * The ChannelState found for the key is used directly, with no check on the lookup result.
     */
    public static String getStateTitle(String selfKey) {
        ChannelState channelState = ChannelState.getTypeByKey(selfKey);
        return channelState.getTitle();
    }


    /**
     * Maps each state key to the command key that reaches it. Several names differ: OutStopped
     * gives OutStop, InStopped gives InStop, InOpened gives InOpen and InClosed gives InClose.
     * Unknown keys give ""; stateKey must not be null because equals is called on it.
     */
    public static String getCommandKeyByStateKey(String stateKey) {
        if( stateKey.equals(ChannelState.OutOn.getKey()) ) return ChannelCommandType.OutOn.toString();
        if( stateKey.equals(ChannelState.OutOff.getKey()) ) return ChannelCommandType.OutOff.toString();
        if( stateKey.equals(ChannelState.OutStop.getKey()) ) return ChannelCommandType.OutStop.toString();

        if( stateKey.equals(ChannelState.OutSetValue.getKey()) ) return ChannelCommandType.OutSetValue.toString();
        if( stateKey.equals(ChannelState.OutSetVariant.getKey()) ) return ChannelCommandType.OutSetVariant.toString();

        if( stateKey.equals(ChannelState.OutOpen.getKey()) ) return ChannelCommandType.OutOpen.toString();
        if( stateKey.equals(ChannelState.OutClose.getKey()) ) return ChannelCommandType.OutClose.toString();
        if( stateKey.equals(ChannelState.OutOpening.getKey()) ) return ChannelCommandType.OutOpening.toString();
        if( stateKey.equals(ChannelState.OutClosing.getKey()) ) return ChannelCommandType.OutClosing.toString();
        if( stateKey.equals(ChannelState.OutInterstitial.getKey()) ) return ChannelCommandType.OutInterstitial.toString();
        if( stateKey.equals(ChannelState.OutStopped.getKey()) ) return ChannelCommandType.OutStop.toString();

        if( stateKey.equals(ChannelState.InActive.getKey()) ) return ChannelCommandType.InActive.toString();
        if( stateKey.equals(ChannelState.InInactive.getKey()) ) return ChannelCommandType.InInactive.toString();
        if( stateKey.equals(ChannelState.InValue.getKey()) ) return ChannelCommandType.InValue.toString();

        if( stateKey.equals(ChannelState.InStopped.getKey()) ) return ChannelCommandType.InStop.toString();
        if( stateKey.equals(ChannelState.InOpened.getKey()) ) return ChannelCommandType.InOpen.toString();
        if( stateKey.equals(ChannelState.InOpening.getKey()) ) return ChannelCommandType.InOpening.toString();
        if( stateKey.equals(ChannelState.InClosed.getKey()) ) return ChannelCommandType.InClose.toString();
        if( stateKey.equals(ChannelState.InClosing.getKey()) ) return ChannelCommandType.InClosing.toString();

        return "";
    }


    /**
     * Each value is turned into two bytes; the first value fills bytes 0-1 and the second fills
     * bytes 2-3 of a 4-byte array. That array is then read as one int in the byte order chosen by
     * endian_big.
     */
    public static int convertValuesOfTwoChannelsToOneValue(int value_1, int value_2, boolean endian_big) {
        byte[] bytesOfFirstValue = Converter.intToByteArray_2(value_1, true);
        byte[] bytesOfSecondValue = Converter.intToByteArray_2(value_2, true);

        byte[] newBytes = new byte[4];
        System.arraycopy(bytesOfFirstValue, 0, newBytes, 0, BYTES_COUNT_IN_CHANNEL_VALUE);
        System.arraycopy(bytesOfSecondValue, 0, newBytes, BYTES_COUNT_IN_CHANNEL_VALUE, BYTES_COUNT_IN_CHANNEL_VALUE);

        int resultValue = Converter.byteArrayToInt(newBytes, endian_big);
        return resultValue;
    }


    /**
     * Takes bytes 0-1 of the 8-byte form of value and reads them with endian_big false;
     * getBigWordOfValue reads bytes 2-3 the same way.
     */
    public static int getSmallWordOfValue(long value) {
        byte[] newBytes_fromOneNumber = Converter.longToByteArray_8(value, true);

        byte[] newBytes = new byte[2];
        System.arraycopy(newBytes_fromOneNumber, 0, newBytes, 0, BYTES_COUNT_IN_CHANNEL_VALUE);

        int smallWord_value = Converter.byteArrayToInt(newBytes, false);
        return smallWord_value;
    }


    /**
     * Same as getSmallWordOfValue but copies from offset 2, so the two methods together cover the
     * first four bytes of the array.
     */
    public static int getBigWordOfValue(long value) {
        byte[] newBytes_fromOneNumber = Converter.longToByteArray_8(value, true);

        byte[] newBytes = new byte[2];
        System.arraycopy(newBytes_fromOneNumber, BYTES_COUNT_IN_CHANNEL_VALUE, newBytes, 0, BYTES_COUNT_IN_CHANNEL_VALUE);

        int bigWord_value = Converter.byteArrayToInt(newBytes, false);
        return bigWord_value;
    }


    /**
     * Keys are channel numbers and values come from getChannelValueAsInteger, so unreadable values
     * appear as -1. A repeated number overwrites the earlier value but keeps its first position.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesAsMap(Collection<Channel> channels) {
        LinkedHashMap<Integer, Integer> values = new LinkedHashMap<>();

        for (Channel curChannel : channels) {
            values.put(curChannel.getNumber(), ChannelsHelper.getChannelValueAsInteger(curChannel));
        }

        return values;
    }


    /**
     * The product is computed in float and Math.round rounds half up: factor 0.1 with 25 gives 3,
     * and with -25 gives -2.
     */
    public static int convertValueWithFactor(float factor, int value_base) {
        float result_float = value_base * factor;

        int result = Math.round(result_float);
        return result;
    }


    /**
     * Clears only bit 0, so type 5 becomes 4 and keeps its impulse bit.
     */
    public static void setChannelAsIn(Channel channel) {
        int oldType = channel.getChannelType();

        int newType = oldType & MASK_IN;
        channel.setChannelType(newType);
    }


    /**
     * Sets only bit 0, so type 4 becomes 5.
     */
    public static void setChannelAsOut(Channel channel) {
        int oldType = channel.getChannelType();

        int newType = oldType | MASK_OUT;
        channel.setChannelType(newType);
    }


    /**
     * Any number parsing to zero ("0", "0.0", "-0") gives 0, and any other number gives 1. Text
     * that fails to parse, including null, falls into the catch and leaves -1.
     */
    public static int convertChannelValueFromStringForDiscreteChannel(String uiValue) {
        int modelValue = -1;

        try {
            double value = Double.parseDouble(uiValue);
            if( value == 0 ) modelValue = 0;
            else modelValue = 1;
        }
        catch (Exception e) {}

        return modelValue;
    }


    /**
     * The factor goes through Float.toString into BigDecimal so that the product is exact in
     * decimal, and the cast to int then truncates toward zero. "2.5" with factor 10 gives 25;
     * unparsable text returns Integer.MIN_VALUE.
     */
    public static int convertChannelValueFromStringForAnalogChannel(String uiValue, float digitKoeff) {
        double value = VALUE_UNDEFINED;

        try {
            value = Double.parseDouble(uiValue);
        }
        catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return (int) BigDecimal.valueOf(value).multiply(new BigDecimal(Float.toString(digitKoeff))).doubleValue();
    }


    /**
     * A factor of exactly 1.0 prints the raw integer. Otherwise the value is divided by the factor
     * and StringHelper formats it to countDigitsAfterDot places; 25 with factor 10 is divided to
     * 2.5.
     */
    public static String convertChannelValueToStringForAnalogChannel(int modelValue, float digitKoeff, int countDigitsAfterDot) {
        String sValue = "";

        if(digitKoeff == 1.0f) {
            sValue = String.valueOf(modelValue);
        } else {
            double dModelValue = modelValue;
            double value = dModelValue / digitKoeff;
            sValue = StringHelper.formatDigitalString(String.valueOf(value), countDigitsAfterDot);
        }

        return sValue;
    }


    /**
     * Picks byte numberFromRight from the 4-byte form of the value. An index of 4 or more returns
     * 0x80 (byte -128), and a negative index makes the array access throw.
     */
    public static byte getByteOfChannelValue(int value, byte numberFromRight) {

        byte[] bytesValue = Converter.intToByteArray_4(value, true);
        return numberFromRight >= bytesValue.length ? (byte) 0x80 : bytesValue[numberFromRight];
    }


    /**
     * Every channel whose number appears in channelNumbersAndNames receives the same adcName;
     * numbers with no channel are skipped.
     */
    public static void setNameForChannels(Collection<Channel> allChannelsOfController,
                                          Collection<ChannelData> channelNumbersAndNames, String adcName) {

        for (ChannelData curChannelData : channelNumbersAndNames) {
            Channel ch = getChannelByNumb(allChannelsOfController, curChannelData.channelNumber);
            if( ch != null) {
                ch.setName(adcName);
            }
        }
    }


    /**
     * Resolves the controller from the channel ID through ControllersHelper, then the channel by
     * ID among its channels, then builds the universal key. Each failed step logs and returns "".
     */
    public static String createChannelKeyByChannelId(String systemKey, Collection<Controller> controllers, int channelId) {
        String channelKey = "";

        Controller controller = ControllersHelper.getControllerByChannelId(systemKey, channelId, controllers);
        if(controller == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelKeyByChannelId() RETURN, controller == NULL, channelId = " + channelId
                    + ", systemKey = " + systemKey + ", controllers.size = " + controllers.size());
            return channelKey;
        }

        Channel channel = ChannelsHelper.getChannelById(controller.getChannels(), channelId);
        if(channel == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelKeyByChannelId() RETURN, channel == NULL, channelId = " + channelId);
            return channelKey;
        }

        channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        return channelKey;
    }


    /**
     * Concatenates the lists in the map's key iteration order without removing duplicates.
     */
    public static ArrayList<Channel> getChannelsFromMap(Map<ControllerIdentifier, ArrayList<Channel>> controllerChannels) {
        ArrayList<Channel> channels = new ArrayList<>();

        ArrayList<Channel> curChannels = null;
        for( ControllerIdentifier curCI : controllerChannels.keySet() ) {
            curChannels = controllerChannels.get(curCI);
            channels.addAll(curChannels);
        }

        return channels;
    }


    /**
     * Keeps source channels whose number matches no channel in existChannels, in source order.
     */
    public static ArrayList<Channel> removeExistChannels_ByNumbers(Collection<Channel> source_channels, Collection<Channel> existChannels) {
        ArrayList<Channel> resultChannels = new ArrayList<>();

        for(Channel newCh : source_channels) {
            Channel existCh = getChannelByNumb(existChannels, newCh.getNumber());
            if(existCh == null) resultChannels.add(newCh);
        }

        return resultChannels;
    }


    /**
     * Null keys and numbers with no matching channel are skipped, and a null name is stored as "".
     */
    public static void setChannelsNames(Collection<Channel> channels, Map<Integer, String> channelNumbers_names) {
        Channel channel = null;

        for( Integer channelNumber : channelNumbers_names.keySet() ) {
            if(channelNumber == null) continue;
            channel = getChannelByNumb(channels, channelNumber);
            if(channel == null) continue;
            String newName = channelNumbers_names.get(channelNumber);
            if(newName == null) newName = "";
            channel.setName(newName);
        }
    }


    /**
     * Model 0 becomes UI 32; convertUiChannelNumberToModelChannelNumber reverses this.
     */
    public static int convertModelChannelNumberToUiChannelNumber(int modelChannelNumber) {
        int uiChannelNumber = modelChannelNumber + ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
        return uiChannelNumber;
    }


    public static int convertUiChannelNumberToModelChannelNumber(int uiChannelNumber) {
        int modelChannelNumber = uiChannelNumber - ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL;
        return modelChannelNumber;
    }


    /**
     * Subtracts 96, so model 100 becomes UI 4; the method below adds 96 back.
     */
    public static int convertModelChannelNumberToUiChannelNumber_NotBitChannelInDeviceWithBitChannels(int modelChannelNumber) {
        int uiChannelNumber = modelChannelNumber - ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS;
        return uiChannelNumber;
    }


    public static int convertUiChannelNumberToModelChannelNumber_NotBitChannelInDeviceWithBitChannels(int uiChannelNumber) {
        int modelChannelNumber = uiChannelNumber + ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS;
        return modelChannelNumber;
    }

    /**
     * True for any number at or above 32, the first UI channel number.
     */
    public static boolean isUiChannelNumber(int channelNumber) {
        if(channelNumber >= ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL) return true;
        return false;
    }


    /**
     * Adds HttpConstants.OFFSET_CHANNELS_NUMBERS to the channel number; there is no method here
     * that reverses it.
     */
    public static int convertChannelNumberForHttp(int channelNumber) {
        int channelNumberForHttp = channelNumber + HttpConstants.OFFSET_CHANNELS_NUMBERS;
        return channelNumberForHttp;
    }


}
