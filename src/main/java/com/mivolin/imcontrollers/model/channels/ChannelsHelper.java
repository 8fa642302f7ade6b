/*
 * Static helpers for the channel model. They read flag bits from a channel's status byte and type
 * field, and find, filter and merge channels in collections by number or ID. They convert channel
 * values between text, integer, boolean and 16-bit word forms, and shift channel numbers between
 * model, UI and HTTP numbering. A countdown value is encoded as a seconds count with bit 15 set
 * and decoded by clearing that bit. A fixed list of state keys is offered for actions, and each
 * state key maps to a command key. The class keeps no collections of its own, and the only methods
 * that change anything set a type, impulse flag or name on the Channel objects passed in.
 */
package com.mivolin.imcontrollers.model.channels;

import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.model.channels.channels_group.ChannelData;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.config.db.ConstantActionData;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.http.HttpConstants;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.HexHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ChannelsHelper
{
    private static final String TAG = "1m_ChannelsHelper";
    private static final String TAG_LOG = "ChannelsHelper ";
    /**
     * Width of one channel value in bits; the word conversions below work through the byte count
     * that follows instead.
     */
    public static final int BITS_COUNT_IN_CHANNEL_VALUE = 16;
    /**
     * Two bytes per channel value: the joining buffer is 2 * 2 = 4 bytes, and each word helper
     * copies exactly two bytes.
     */
    private static final int BYTES_COUNT_IN_CHANNEL_VALUE = 2;
    private static final int MASK_OUT = 0x01; //0 00000 0 1
    private static final int MASK_DISCRET = 0x02; //0 00000 1 0
    private static final int MASK_IN = 0xfffffffe; //1 11111 1 0
    /**
     * Bit 2 marks an impulse type, the same bit that isImpulseByType tests; setChannelImpulse sets
     * or clears it.
     */
    private static final int MASK_IMPULSE = 0x04;
    /**
     * Type codes combine bit 0 (1 = out) with bit 2 (1 = impulse): 0 and 1 are static in and out,
     * 4 and 5 are impulse in and out.
     */
    public static final int TYPE_IN_STATIC = 0;
    public static final int TYPE_OUT_STATIC = 1;
    public static final int TYPE_IN_IMPULSE = 4;
    public static final int TYPE_OUT_IMPULSE = 5;

    /**
     * Bit 3 (worth 8) of the channel type, read by isInverseByType and written by
     * addInverseToType.
     */
    private static final int BIT_NUMBER_INVERSE = 3;
    /**
     * Bit 15 is the top bit of a 16-bit value, so countdown seconds must stay below 32768 to leave
     * it free for the flag.
     */
    private static final int BIT_NUMBER_COUNTDOWN = 15;
    /**
     * Bit 6 (worth 64) of a channel number; getChannelNumberForNotBitChannel writes
     * BIT_VALUE_CHANNEL_BIT_TYPE_FALSE, which is 1, into it.
     */
    private static final int BIT_NUMBER_CHANNEL_BIT_TYPE = 6;
    private static final int BIT_VALUE_CHANNEL_BIT_TYPE_TRUE = 0;
    private static final int BIT_VALUE_CHANNEL_BIT_TYPE_FALSE = 1;
    // bit in channel value to notify about countdown timer
    private static final int BIT_VALUE_COUNTDOWN_TRUE = 1;
    private static final int BIT_VALUE_COUNTDOWN_FALSE = 0;

    /**
     * Four hours is 14400 seconds, well under the 32767 that fits below the countdown bit.
     */
    public static final int COUNTDOWN_MAX_HOUR = 4;

    public static int CHANNEL_NUMBER_UNDEFINED = -1;
    public static int ID_UNDEFINED = -1;
    /**
     * Integer.MIN_VALUE marks a missing value; getChannelValueByNumberFromMap returns it for an
     * absent number, and the analog string parser returns the same number when parsing fails.
     */
    public static int VALUE_UNDEFINED = Integer.MIN_VALUE;
    public static int CHANNEL_NUMBER_CONTROLLER_MODE = -777777;
    //impulse values , which can be sended
    public static int VALUE_IMPULSE_START = 2;
    public static int VALUE_IMPULSE_INVERSE = 1;
    public static int VALUE_IMPULSE_STOP = 0;

    public static int STATE_ENABLE_INACTIVE = 1;
    public static int STATE_ENABLE_ACTIVE = 2;
    public static int STATE_DISABLE = 0;

    // offset between model channel numbers and ui channel numbers
    public static int NUMBER_OF_FIRST_UI_CHANNEL = 32;
    // this is the number of channel in model ( in channelsStatus of response from device )
    // after which not-bits channels in device, which has bit channels, will be received
    public static int NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS = 96;

    /**
     * Bit 7 (0x80) of the status byte: 0xB0 has it set, 0x30 does not.
     */
    public static boolean isChannelActivated(byte value)
    {
        return (value & 0x80) == 0x80;
    }

    /**
     * Bit 4 (0x10) of the status byte.
     */
    private static boolean isChannelOnline(byte value)
    {
        return (value & 0x10) == 0x10;
    }

    /**
     * Bit 5 (0x20) of the status byte.
     */
    private static boolean isChannelOnByUser(byte value)
    {
        return (value & 0x20) == 0x20;
    }

    /**
     * True only when bits 7, 5 and 4 are all set: 0xB0 and 0xF0 pass, while 0x90 fails because bit
     * 5 (0x20) is clear.
     */
    public static boolean isChannelEnable(byte value)
    {
        if ( isChannelActivated(value) && isChannelOnline(value) && isChannelOnByUser(value) )
        {
            return true;
        }
        return false;
    }

    /**
     * Bit 6 (0x40) is independent of the three flags isChannelEnable checks: 0xF0 is enabled and
     * reliable, while 0xB0 is enabled but not reliable.
     */
    public static boolean isChannelValueReliable(byte value)
    {
        return (value & 0x40) == 0x40;
    }

    /**
     * Tests bit 2 only, so 4, 5 and any other type with 0x04 set (for example 12) count as
     * impulse, while 0 and 1 do not.
     */
    public static boolean isImpulseByType(int channelType)
    {
        return  ( channelType & 0x04) == 0x04;// 00100
    }

    /**
     * True if the current value is a Boolean, or if the channel is one of the listed classes or a
     * subclass of one; DiscretTimerOut and DoubleDiscretOut extend DiscretOut and so count. A null
     * value fails the instanceof test, so such a channel can pass only by its class.
     */
    public static boolean isBooleanChannelValue(Channel channel)
    {
        if (( channel.getValue() instanceof Boolean) ||
             (channel instanceof TriggerOut) ||
             (channel instanceof DiscretIn) ||
             (channel instanceof DiscretOut ) ||
             (channel instanceof SecurityDiscretOut) ||
             (channel instanceof SecurityTriggerChannel) )
        {
            return true;
        }
        return false;
    }

    /**
     * Tries the value as Integer first, then as Boolean (true gives 1, false gives 0). A null
     * channel returns -1 without logging. A value that is neither type, or is null, fails both
     * conversions, is logged and also returns -1, so the result cannot be told apart from a stored
     * -1.
     */
    public static int getChannelValueAsInteger(Channel channel)
    {
        if ( channel == null )
        {
            return -1;
        }
        int value = -1;
        try
        {
            value =( Integer ) channel.getValue();
        }catch(Exception ex)
        {
            try
            {
                // check for boolean channel value
                Boolean booleanValue = ( Boolean ) channel.getValue();
                value = ( booleanValue ? 1 : 0);
            }catch(Exception ex2)
            {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "getChannelValueAsInteger() Exception = " + ex2);
                value = -1;
            }
        }
        return value;
    }

    /**
     * Direction comes from bit 0 as read by HexHelper.getBit: 0 means in (types 0 and 4), and
     * isOutChannelByType treats 1 as out (types 1 and 5).
     */
    public static boolean isInChannelByType(int channelType)
    {
        return HexHelper.getBit(0, channelType) == 0;
    }

    public static boolean isOutChannelByType(int channelType)
    {
        return HexHelper.getBit(0, channelType) == 1;
    }

    public static boolean isAnyChannelIn(Map<Controller, ArrayList<Channel>> controllersWithChannels)
    {
        return false;
    }

    /**
     * Returns at the first in-type channel; an empty collection gives false.
     */
    public static boolean isAnyChannelIn(Collection<Channel> channels)
    {
        for ( Channel channel : channels)
        {
            if ( isInChannelByType( channel.getChannelType()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A null element or any non-impulse type gives false; an empty collection gives true, since
     * nothing fails the check.
     */
    public static boolean isAllChannelsImpulseByType(Collection<Channel> channels)
    {
        for (Channel curChannel : channels)
        {
            if (( null == curChannel ) || ( false == isImpulseByType( curChannel.getChannelType())))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True only if no element is null and none has bit 2 set. An empty collection also gives true,
     * so an empty list counts as both all-impulse and all-trigger.
     */
    public static boolean isAllChannelsTriggerByType(Collection<Channel> channels)
    {
        for (Channel curChannel : channels)
        {
            if (( null == curChannel ) || ( true == isImpulseByType( curChannel.getChannelType())))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isInverseByType(int channelType)
    {
        return HexHelper.getBit(BIT_NUMBER_INVERSE, channelType) == 1;
    }

    /**
     * Writes bit 3 as 1 or 0 and returns the new type without touching any channel, so callers
     * must store the result.
     */
    public static int addInverseToType(int channelType, boolean isInverse)
    {
        return HexHelper.setBitValue(channelType, BIT_NUMBER_INVERSE, isInverse ? 1 : 0);
    }

    /**
     * IDs come out in list order, one per channel, with duplicates kept.
     */
    public static ArrayList<Integer> getChannelsIds ( ArrayList<Channel> channels )
    {
        ArrayList<Integer> channelsIds = new ArrayList<>();
        for (Channel channel : channels)
        {
            channelsIds.add(channel.getID());
        }
        return channelsIds;
    }

    public static ArrayList<String> getChannelsKeys ( Controller controller, ArrayList<Channel> channels )
    {

        ArrayList<String> keys = new ArrayList<>();
        return keys;
    }

    public static String createChannelKeyByChannelId(
            String controllerKey,
            Collection<Controller> controllers,
            int channelId)
    {

        return "";
    }

    /**
     * A null or empty list returns null before the key is parsed; otherwise only the channel
     * number extracted from the key is matched, through getChannelByNumb.
     */
    public static Channel getChannelByKey( ArrayList<Channel> channels, String channelKey )
    {
        if ( channels == null || channels.size() == 0 )
        {
            return null;
        }
        int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
        return getChannelByNumb(channels, channelNumber);
    }

    public static ArrayList<Channel> getChannelsOfControllerByKeys( Controller controller,
                                                                    Collection<String> channelKeys )
    {

        ArrayList<Channel> channels = new ArrayList<>();
        return channels;
    }

    /**
     * Linear search that returns the first channel whose ID matches, or null when there is no
     * match or the list is null.
     */
    private static Channel getChannelById(ArrayList<Channel> channels, int channelId)
    {
        if ( channels == null )
        {
            return null;
        }
        for ( Channel curChannel : channels)
        {
            if ( curChannel.getID() == channelId )
            {
                return curChannel;
            }
        }
        return null;
    }

    /**
     * Returns the first channel in iteration order whose number equals channelNumb. Null entries,
     * and entries with a null number, are logged and skipped without stopping the search. Numbers
     * are compared after unboxing, so different Integer instances with equal values still match.
     */
    public static Channel getChannelByNumb(Collection<Channel> channels, int channelNumb)
    {
        if ( channels == null )
        {
            return null;
        }
        for ( Channel curChannel : channels)
        {
            if ( curChannel != null &&  curChannel.getNumber() != null  )
            {
                if ( curChannel.getNumber() == channelNumb )
                {
                    return curChannel;
                }
            }else
            {
                MivoLinLogWriter.getInstance().addLog(
                        TAG_LOG + "getChannelByNumb() " +
                                  "curChannel == NULL or curChannel.getNumber() == NULL");
            }

        }
        return null;
    }

    /**
     * Scans the keys instead of calling get, comparing each one to the int after unboxing; an
     * absent number yields VALUE_UNDEFINED.
     */
    public static int getChannelValueByNumberFromMap( Map<Integer, Integer> channelValues, int channelNumber )
    {
        for ( Integer channelNumberFromMap : channelValues.keySet())
        {
            if ( channelNumberFromMap == channelNumber )
            {
                return channelValues.get(channelNumberFromMap);
            }
        }
        return VALUE_UNDEFINED;
    }

    /**
     * Keeps the isImpulse field and bit 2 of the type in step, leaving other bits unchanged:
     * setting it turns type 1 into 5, and clearing it turns 5 back into 1.
     */
    public static void setChannelImpulse(Channel channel, boolean isImpulse)
    {
        channel.setIsImpulse(isImpulse);
        int channelType = channel.getChannelType();
        if ( isImpulse )
        {
            channel.setChannelType(channelType | MASK_IMPULSE);
        }else
        {
            channel.setChannelType(channelType & ~MASK_IMPULSE);
        }
    }

    /**
     * Copies ID, impulse flag, active state, permissions, name and number into a new AnalogIn, and
     * turns the Boolean value into 1 or 0. The value must be a non-null Boolean, or the cast or
     * unboxing throws.
     */
    public static AnalogIn createAnalogInChannelByBooleanChannel( Channel channel)
    {
        AnalogIn newChannel = new AnalogIn();
        newChannel.setID(channel.getID());
        newChannel.setIsImpulse(channel.getIsImpulse());
        newChannel.setActive(channel.getActive());
        newChannel.setPermissions(channel.getPermissions());
        newChannel.setName(channel.getName());
        newChannel.setNumber(channel.getNumber());
        int newValue = ((Boolean) channel.getValue()) ? 1 : 0;
        newChannel.setValue(newValue);
        return newChannel;
    }

    /**
     * Makes the same copy as createAnalogInChannelByBooleanChannel but produces an AnalogOut; it
     * needs the same non-null Boolean value.
     */
    public static AnalogOut createAnalogOutChannelByBooleanChannel( Channel channel)
    {
        AnalogOut newChannel = new AnalogOut();
        newChannel.setID(channel.getID());
        newChannel.setIsImpulse(channel.getIsImpulse());
        newChannel.setActive(channel.getActive());
        newChannel.setPermissions(channel.getPermissions());
        newChannel.setName(channel.getName());
        newChannel.setNumber(channel.getNumber());
        int newValue = ((Boolean) channel.getValue()) ? 1 : 0;
        newChannel.setValue(newValue);
        return newChannel;
    }

    /**
     * The result follows sourceChannels in order and length. Each source is swapped for the first
     * destChannels entry with the same ID, and unmatched sources stay. destChannels entries with
     * no matching source are left out, and a null destChannels keeps every source.
     */
    public static ArrayList<Channel> replaceChannels(ArrayList<Channel> sourceChannels,
                                                     ArrayList<Channel> destChannels)
    {
        ArrayList<Channel> channels = new ArrayList<>();
        for ( Channel sourceChannel: sourceChannels)
        {
            Channel destChannel = getChannelById(destChannels, sourceChannel.getID());
            if ( destChannel != null )
            {
                sourceChannel = destChannel;
            }
            channels.add(sourceChannel);
        }

        return channels;
    }

    /**
     * Keeps, in order, the channels whose type has bit 0 set (types 1 and 5).
     */
    public static ArrayList<Channel> getOutChannelsOnly( ArrayList<Channel> sourceChannels )
    {
        ArrayList<Channel> outOnlyChannels = new ArrayList<>();
        for ( Channel channel : sourceChannels )
        {
            if ( isOutChannelByType( channel.getChannelType() ) )
            {
                outOnlyChannels.add(channel);
            }
        }
        return outOnlyChannels;
    }

    /**
     * Builds twelve state keys in a fixed order: out trigger, out analog, in trigger, in analog,
     * gate, then OutSetVariant last. Every entry is created with 0 as its first argument, and
     * LinkedHashSet keeps the insertion order.
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllChannelsTypes( )
    {
        LinkedHashSet<ConstantActionData> states = new LinkedHashSet<>();
        states.addAll(createConstantActionData(getStatesOfOutTriggerChannel()));
        states.addAll(createConstantActionData(getStatesOfOutAnalogChannel()));
        states.addAll(createConstantActionData(getStatesOfInTriggerChannel()));
        states.addAll(createConstantActionData(getStatesOfInAnalogChannel()));
        states.addAll(createConstantActionData(getStatesOfGateChannel()));
        states.add( new ConstantActionData(0, ChannelState.OutSetVariant.getKey()));
        return states;
    }

    /**
     * Wraps each key in a ConstantActionData with 0 as its first argument, keeping the key order.
     */
    private static LinkedHashSet<ConstantActionData> createConstantActionData( LinkedHashSet<String> targetStates )
    {
        LinkedHashSet<ConstantActionData> states = new LinkedHashSet<>();
        for (String stateKey : targetStates)
        {
            states.add(new ConstantActionData(0, stateKey));
        }
        return states;
    }

    private static LinkedHashSet<String> getStatesOfOutTriggerChannel( )
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOn.getKey());
        states.add(ChannelState.OutOff.getKey());
        return states;
    }

    private static LinkedHashSet<String> getStatesOfOutAnalogChannel( )
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutSetValue.getKey());
        return states;
    }

    private static LinkedHashSet<String> getStatesOfInTriggerChannel( )
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.InActive.getKey());
        states.add(ChannelState.InInactive.getKey());
        return states;
    }

    private static LinkedHashSet<String> getStatesOfInAnalogChannel( )
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.InValue.getKey());
        return states;
    }

    /**
     * Gate states in order: open, opening, close, closing, stopped.
     */
    private static LinkedHashSet<String> getStatesOfGateChannel( )
    {
        LinkedHashSet<String> states = new LinkedHashSet<>();
        states.add(ChannelState.OutOpen.getKey());
        states.add(ChannelState.OutOpening.getKey());
        states.add(ChannelState.OutClose.getKey());
        states.add(ChannelState.OutClosing.getKey());
        states.add(ChannelState.OutStopped.getKey());
        return states;
    }

    /**
     * The result keeps the order of channels, not of numbers. The break stops at the first
     * matching number, so each channel is added once. A channel with a null number throws when
     * unboxed.
     */
    public static LinkedHashSet<Channel> getChannelsByNumbers(
            Collection<Channel> channels,
            Collection<Integer> numbers)
    {
        LinkedHashSet<Channel> channelsResultCollection = new LinkedHashSet<>();
        for ( Channel channel: channels)
        {
            for ( Integer channelNumber: numbers)
            {
                if ( channel.getNumber().intValue() == channelNumber.intValue() )
                {
                    channelsResultCollection.add(channel);
                    break;
                }
            }
        }
        return channelsResultCollection;
    }

    public static String getStateTitle(String stateKey)
    {
        return ChannelState.getTypeByKey(stateKey).getTitle();
    }

    /**
     * Maps each out or in state key to the command of the same meaning; on the in side, InStopped,
     * InOpened and InClosed map to InStop, InOpen and InClose. Any other key gives an empty
     * string, and a null key throws from equals.
     */
    public static String getCommandKeyByStateKey(String stateKey)
    {
        if ( stateKey.equals(ChannelState.OutOn.getKey()))
        {
            return ChannelCommandType.OutOn.toString();
        }else if  (stateKey.equals(ChannelState.OutOff.getKey()))
        {
            return ChannelCommandType.OutOff.toString();
        }else if  (stateKey.equals(ChannelState.OutSetValue.getKey()))
        {
            return ChannelCommandType.OutSetValue.toString();
        }else if  (stateKey.equals(ChannelState.OutSetVariant.getKey()))
        {
            return ChannelCommandType.OutSetVariant.toString();
        }else if  (stateKey.equals(ChannelState.OutOpen.getKey()))
        {
            return ChannelCommandType.OutOpen.toString();
        }else if  (stateKey.equals(ChannelState.OutClose.getKey()))
        {
            return ChannelCommandType.OutClose.toString();
        }else if  (stateKey.equals(ChannelState.OutOpening.getKey()))
        {
            return ChannelCommandType.OutOpening.toString();
        }else if  (stateKey.equals(ChannelState.OutClosing.getKey()))
        {
            return ChannelCommandType.OutClosing.toString();
        }else if  (stateKey.equals(ChannelState.OutInterstitial.getKey()))
        {
            return ChannelCommandType.OutInterstitial.toString();
        }else if  (stateKey.equals(ChannelState.InActive.getKey()))
        {
            return ChannelCommandType.InActive.toString();
        }else if  (stateKey.equals(ChannelState.InInactive.getKey()))
        {
            return ChannelCommandType.InInactive.toString();
        }else if  (stateKey.equals(ChannelState.InValue.getKey()))
        {
            return ChannelCommandType.InValue.toString();
        }else if  (stateKey.equals(ChannelState.InStopped.getKey()))
        {
            return ChannelCommandType.InStop.toString();
        }else if  (stateKey.equals(ChannelState.InOpened.getKey()))
        {
            return ChannelCommandType.InOpen.toString();
        }else if  (stateKey.equals(ChannelState.InOpening.getKey()))
        {
            return ChannelCommandType.InOpening.toString();
        }else if  (stateKey.equals(ChannelState.InClosed.getKey()))
        {
            return ChannelCommandType.InClose.toString();
        }else if  (stateKey.equals(ChannelState.InClosing.getKey()))
        {
            return ChannelCommandType.InClosing.toString();
        }
        return "";
    }

    /**
     * The first value always fills bytes 0-1 and the second fills bytes 2-3 of a four-byte buffer.
     * isBigEndian only changes how Converter.byteArrayToInt reads those four bytes, and so which
     * value ends up in the high word.
     */
    public static int convertValuesOfTwoChannelsToOneValue( int firstChannelValue,
                                                     int secondChannelValue,
                                                     boolean isBigEndian )
    {
        byte[] byteArray1 = Converter.intToByteArray_2(firstChannelValue, true);
        byte[] byteArray2 = Converter.intToByteArray_2(secondChannelValue, true);
        byte[] resultByteArray = new byte[ 2 * BYTES_COUNT_IN_CHANNEL_VALUE ];

        System.arraycopy(byteArray1, 0,
                resultByteArray, 0, BYTES_COUNT_IN_CHANNEL_VALUE);

        System.arraycopy(byteArray2, 0,
                resultByteArray, BYTES_COUNT_IN_CHANNEL_VALUE, BYTES_COUNT_IN_CHANNEL_VALUE);

        return Converter.byteArrayToInt(resultByteArray, isBigEndian);
    }

    /**
     * Copies bytes 0-1 of the array from Converter.longToByteArray_8 and reads them with the false
     * flag; getBigWordOfValue does the same with bytes 2-3.
     */
    public static int getSmallWordOfValue(long value)
    {
        byte[] fourByteArray = Converter.longToByteArray_8(value, true);
        byte[] twoByteArray = new byte[BYTES_COUNT_IN_CHANNEL_VALUE];
        System.arraycopy(fourByteArray, 0,
                twoByteArray, 0, BYTES_COUNT_IN_CHANNEL_VALUE);
        return Converter.byteArrayToInt(twoByteArray, false);
    }

    public static int getBigWordOfValue(long value)
    {
        byte[] fourByteArray = Converter.longToByteArray_8(value, true);
        byte[] twoByteArray = new byte[BYTES_COUNT_IN_CHANNEL_VALUE];
        System.arraycopy(fourByteArray, BYTES_COUNT_IN_CHANNEL_VALUE,
                twoByteArray, 0, BYTES_COUNT_IN_CHANNEL_VALUE);
        return Converter.byteArrayToInt(twoByteArray, false);
    }

    /**
     * Keys are channel numbers and values come from getChannelValueAsInteger, so unreadable values
     * appear as -1. A repeated number keeps its first position in the map but takes the last
     * channel's value.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesAsMap( Collection<Channel> channels)
    {
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();
        for ( Channel curChannel : channels )
        {
            channelsValuesMap.put(curChannel.getNumber(),
                    getChannelValueAsInteger(curChannel));
        }
        return channelsValuesMap;
    }

    /**
     * Multiplies, then rounds to the nearest integer: factor 0.1 with value 253 gives 25.3, which
     * rounds to 25, and 0.5 with 5 gives 2.5, which Math.round takes up to 3.
     */
    public static int convertValueWithFactor(float conversionFactor, int channelValue)
    {
        return (int) Math.round( conversionFactor * channelValue );
    }

    /**
     * Clears bit 0 with 0xfffffffe and keeps every other bit: type 5 becomes 4, and type 1 becomes
     * 0.
     */
    public static void setChannelAsIn( Channel channel )
    {
        channel.setChannelType(channel.getChannelType() & MASK_IN);
    }

    /**
     * Sets bit 0: type 4 becomes 5 and 0 becomes 1, while a type that is already out stays the
     * same.
     */
    public static void setChannelAsOut( Channel channel )
    {
        channel.setChannelType(channel.getChannelType() | MASK_OUT);
    }

    /**
     * Any number other than zero becomes 1, and zero (including "0.0" and "-0") becomes 0. Text
     * that does not parse, or null, gives -1. "NaN" parses and is not equal to zero, so it yields
     * 1.
     */
    public static int convertChannelValueFromStringForDiscreteChannel( String valueStr )
    {
        int valueInt;
        double valueDouble;
        try
        {
            valueDouble = Double.parseDouble(valueStr);
            if ( valueDouble == 0 )
            {
                valueInt = 0;
            }else
            {
                valueInt = 1;
            }
        }catch (Exception ex)
        {
            valueInt = -1;
        }
        return valueInt;
    }

    /**
     * Scales the parsed number by conversionFactor and truncates toward zero: "12.5" with factor
     * 10 gives 125, "1.99" with factor 1 gives 1, and "-1.5" gives -1. Unparsable or null text
     * returns Integer.MIN_VALUE, the initial value of VALUE_UNDEFINED.
     */
    public static int convertChannelValueFromStringForAnalogChannel( String valueStr,
                                                                     float conversionFactor )
    {
        double valueDouble;
        int valueInt;
        try
        {
            valueDouble = Double.parseDouble(valueStr);

        }catch ( Exception ex)
        {
            return Integer.MIN_VALUE;
        }
        valueDouble = valueDouble * (double) conversionFactor;
        // Results beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE; the latter
        // looks the same as a parse failure.
        valueInt = (int) valueDouble;
        return valueInt;
    }

    /**
     * Zero becomes "0"; every other value, negative ones included, becomes "1".
     */
    public static String convertChannelValueToStringForDiscreteChannel( int valueInt )
    {
        String valueString = "0";
        if ( valueInt == 0 )
        {
            valueString = "0";
        }else
        {
            valueString = "1";
        }
        return valueString;
    }

    /**
     * Factor 1 prints the raw integer. Any other factor divides in float, so 253 with factor 10
     * gives "25.3" before StringHelper.formatDigitalString applies the precision; this reverses
     * the analog parser above, which multiplies by the factor.
     */
    public static String convertChannelValueToStringForAnalogChannel( int valueInt,
                                                                      float conversionFactor,
                                                                      int precision )
    {
        String valueString;
        if ( conversionFactor == 1 )
        {
            valueString = String.valueOf(valueInt);
        }else
        {
            valueString = String.valueOf(valueInt / conversionFactor);
            valueString = StringHelper.formatDigitalString(valueString, precision);
        }
        return valueString;
    }

    /**
     * byteNumber indexes the array from Converter.intToByteArray_4. An index at or past its length
     * returns -128, which a real byte 0x80 also equals, and a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte getByteOfChannelValue( int channelValue, byte byteNumber )
    {
        byte[] fourBytes = Converter.intToByteArray_4(channelValue, true);
        return ( byteNumber >= fourBytes.length ? (byte) -128 : fourBytes[byteNumber] );
    }

    /**
     * Gives every channel named in channelsData the same name; numbers with no matching channel
     * are ignored.
     */
    public static void setNameForChannels( Collection<Channel> channels,
                                           Collection<ChannelData> channelsData,
                                           String channelName )
    {
        for ( ChannelData channelData : channelsData)
        {
            Channel channel = getChannelByNumb(channels, channelData.channelNumber);
            if ( channel != null )
            {
                channel.setName(channelName);
            }
        }
    }

    /**
     * Concatenates the lists in the map's iteration order, so a channel listed under several
     * controllers appears more than once.
     */
    public static ArrayList<Channel> getChannelsFromMap( Map<ControllerIdentifier, ArrayList<Channel>> controllers )
    {
        ArrayList<Channel> channelsResult = new ArrayList<>();
        for (ArrayList<Channel> channels : controllers.values() )
        {
            channelsResult.addAll(channels);
        }
        return channelsResult;
    }

    // remove channels from "channels" Array, which are exist in "existChannels" Array
    // checking is made by channel number
    public static ArrayList<Channel> removeExistChannels_ByNumbers(Collection<Channel> channels,
                                                 Collection<Channel> existChannels )
    {
        ArrayList<Channel> newChannels = new ArrayList<>();
        for ( Channel channel : channels)
        {
            // A null existChannels makes getChannelByNumb return null, so every channel is kept.
            Channel existChannel = getChannelByNumb(existChannels, channel.getNumber());
            if ( existChannel == null )
            {
                // channels is not exist on channel numbers, so add to new channels
                newChannels.add(channel);
            }
        }
        return newChannels;
    }

    /**
     * Numbers from 32 up count as UI numbers, so 31 gives false and 32 gives true, as long as
     * NUMBER_OF_FIRST_UI_CHANNEL keeps its initial value.
     */
    public static boolean isUiChannelNumber( int channelNumber )
    {
        return channelNumber >= NUMBER_OF_FIRST_UI_CHANNEL;
    }

    /**
     * Map keys are channel numbers and values are names. Null keys and numbers with no matching
     * channel are skipped, and a null name is stored as an empty string.
     */
    public static void setChannelsNames( Collection<Channel> channels, Map<Integer, String> channelNumbers )
    {
        for ( Integer channelNumber : channelNumbers.keySet() )
        {
            if ( null == channelNumber )
            {
                continue;
            }
            Channel channel = getChannelByNumb(channels, channelNumber);
            if ( null == channel )
            {
                continue;
            }
            String channelName = channelNumbers.get(channelNumber);
            if ( channelName == null )
            {
                channelName = "";
            }
            channel.setName(channelName);
        }
    }

    /**
     * Adds the offset, so model 3 becomes UI 35, and convertUiChannelNumberToModelChannelNumber
     * takes 35 back to 3.
     */
    public static int convertModelChannelNumberToUiChannelNumber(int channelNumber)
    {
        return channelNumber + NUMBER_OF_FIRST_UI_CHANNEL;
    }

    public static int convertUiChannelNumberToModelChannelNumber(int channelNumber)
    {
        return channelNumber - NUMBER_OF_FIRST_UI_CHANNEL;
    }

    /**
     * This pair runs the offset the opposite way from the plain conversion: it subtracts 96 here
     * and adds it in the reverse method, so model 100 becomes UI 4 and UI 4 becomes model 100.
     */
    public static int convertModelChannelNumberToUiChannelNumber_NotBitChannelInDeviceWithBitChannels(int channelNumber)
    {
        return channelNumber - NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS;
    }

    public static int convertUiChannelNumberToModelChannelNumber_NotBitChannelInDeviceWithBitChannels(int channelNumber)
    {
        return channelNumber + NUMBER_OF_FIRST_UI_CHANNEL_NOT_BIT_CHANNEL_IN_DEVICE_WITH_BIT_CHANNELS;
    }

    /**
     * Shifts the number by HttpConstants.OFFSET_CHANNELS_NUMBERS.
     */
    public static int convertChannelNumberForHttp(int channelNumber)
    {
        return channelNumber + HttpConstants.OFFSET_CHANNELS_NUMBERS;
    }

    /**
     * If ImTimeHelper gives 3600 s for one hour, that is 0x0E10, and setting bit 15 gives 0x8E10,
     * or 36368. Totals of 32768 s or more already have bit 15 set, and totals above 65535 lose
     * their top bits to the mask; four hours (14400 s) stays clear of both.
     */
    public static int createChannelValueCountDown( int hour,
                                                   int min,
                                                   int sec )
    {
        long totalSec = ImTimeHelper.convertToSecond(hour, min, sec);
        // keep the low 16 bits only, then mark the value as countdown with bit 15
        int totalSecInt = (int) totalSec & 0xffff;
        totalSecInt = HexHelper.setBitValue(
                totalSecInt, BIT_NUMBER_COUNTDOWN, BIT_VALUE_COUNTDOWN_TRUE);
        return totalSecInt;
    }

    /**
     * True when bit 15 is set, so 36368 counts as a countdown and 3600 does not.
     */
    public static boolean isChannelValueCountdownTimer( int channelValue )
    {
        return ( HexHelper.getBit(BIT_NUMBER_COUNTDOWN, channelValue) == BIT_VALUE_COUNTDOWN_TRUE );
    }

    /**
     * Decoding 36368 clears bit 15 to get 3600 before ImTimeHelper formats it; the 0xffff mask
     * also drops anything above the low 16 bits.
     */
    public static String convertChannelValueCountdownTimerFromModelToUi( int channelValue )
    {
        // set the bit of countdown in 0, because it is been set in 1 on device side
        channelValue = HexHelper.setBitValue(
                channelValue, BIT_NUMBER_COUNTDOWN, BIT_VALUE_COUNTDOWN_FALSE );
        return ImTimeHelper.convertSecondToHourMinSec(channelValue & 0xffff);
    }

    /**
     * Sets bit 6 of the number to BIT_VALUE_CHANNEL_BIT_TYPE_FALSE, which is 1: channel 5 becomes
     * 69, and a number with bit 6 already set is unchanged.
     */
    public static int getChannelNumberForNotBitChannel( int channelNumber )
    {
        return HexHelper.setBitValue(
                channelNumber, BIT_NUMBER_CHANNEL_BIT_TYPE, BIT_VALUE_CHANNEL_BIT_TYPE_FALSE);
    }
}
