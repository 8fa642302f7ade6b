/*
 * Describes the Barrier 120 controller to the rest of the app as a lazily created singleton with
 * five real channels (three outputs, two inputs), a virtual channel number, and the parameter
 * numbers for its settings, names and speech tags. The channel number drives most answers. OUT1
 * maps to the OutOn command, OUT2 and OUT3 to OutSetValue, and IN1 and IN2 to InActive and
 * InInactive. The same split decides states, modes, command keys derived from values, and
 * statistics rows. Whether an input or OUT2/OUT3 is in use is read from, and written to, bit 0 of
 * one byte of a settings parameter chosen by channel. Most other overridden methods return empty
 * collections, empty strings, false or Integer.MIN_VALUE, and the value converters return copies
 * of the maps they are given.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelpers;

import android.util.SparseIntArray;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelState;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.NetworkDevice;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.BarrierHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.controllers.statistics.StatisticsEntityDataUi;
import com.mivolin.core_1msmartphone.model.controllers.statistics.parsing.StatisticsParsedData;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helper of the Barrier 120 controller.
 *
 */
public class Barrier120Helper extends ControllerHelperBase {

    /**
     * Channel numbers used as keys throughout. 0 to 2 are the outputs, 3 and 4 the inputs, and 5
     * is the number returned by getNumberOfComplexVirtualChannel. The static isOutChannel and
     * isInChannel tests accept only 0-2 and 3-4, so channel 5 is neither an input nor an output.
     */
    public static final int                     CH_NUMB_OUT1                            = 0;
    public static final int                     CH_NUMB_OUT2                            = 1;
    public static final int                     CH_NUMB_OUT3                            = 2;
    public static final int                     CH_NUMB_IN1                             = 3;
    public static final int                     CH_NUMB_IN2                             = 4;
    /**
     * The virtual channel gets no commands, states, mode list or signed flag from the methods
     * here; it only reaches their empty or default branches.
     */
    public static final int                     CH_NUMB_VIRTUAL                         = 5;

    /**
     * Value produced for the OutOn command by both getChannelValueBy... methods.
     * getCommandKeyByChannelValue reads any positive OUT1 value back as OutOn, so 1 round-trips to
     * OutOn.
     */
    public static final int                     VALUE_OUT_ON                            = 1;

    /**
     * Parameter numbers of the device settings. IN_SETTINGS and OUT2_OUT3_SETTINGS each pack
     * per-channel flags into separate bytes, read and written by the IN and OUT2/OUT3 helpers
     * below. RELAY_MODE_TYPE's value 0 is also the number the statistics parameter lists return.
     */
    public static final int                     PARAM_NUMB_RELAY_MODE_TYPE              = 0;
    public static final int                     PARAM_NUMB_OUT_DELAY_ON                 = 1;
    public static final int                     PARAM_NUMB_OUT_DELAY_OFF                = 2;
    public static final int                     PARAM_NUMB_IN_SETTINGS                  = 3;
    public static final int                     PARAM_NUMB_OUT2_OUT3_SETTINGS           = 4;
    /**
     * Private, and used only to build the StatisticHelper below.
     */
    private static final int PARAM_NUMB_STATISTICS = 5;

    // Channels names
    public static final int                     PARAM_NUMB_OUT1_CHANNEL_NAME            = -1;
    /**
     * Negative numbers keep these apart from the device parameter numbers 0 to 5. The name numbers
     * -1 to -5 follow channel order: OUT1, OUT2, OUT3, IN1, IN2.
     */
    public static final int                     PARAM_NUMB_OUT2_CHANNEL_NAME            = -2;
    public static final int                     PARAM_NUMB_OUT3_CHANNEL_NAME            = -3;
    public static final int                     PARAM_NUMB_IN1_NAME                     = -4;
    public static final int                     PARAM_NUMB_IN2_NAME                     = -5;
    /**
     * Looked up by getParamDisplayMode, and passed to the BarrierHelper together with the two
     * settings parameter numbers.
     */
    public static final int                     PARAM_NUMB_DISPLAY_MODE                 = -6;

    // Messages texts
    // Output 1
    public static final int                     PARAM_NUMB_OUT1_SPEECH_TAG_ON           = -101;
    /**
     * Each channel has an ON/OFF pair of speech tag numbers, ON first, running from -101/-102 for
     * OUT1 to -109/-110 for IN2. getSpeechTagsForNewChannelsValues picks OFF when a channel's new
     * value is 0 and ON otherwise.
     */
    public static final int                     PARAM_NUMB_OUT1_SPEECH_TAG_OFF          = -102;

    // Output 2
    public static final int                     PARAM_NUMB_OUT2_SPEECH_TAG_ON           = -103;
    public static final int                     PARAM_NUMB_OUT2_SPEECH_TAG_OFF          = -104;

    // Output 3
    public static final int                     PARAM_NUMB_OUT3_SPEECH_TAG_ON           = -105;
    public static final int                     PARAM_NUMB_OUT3_SPEECH_TAG_OFF          = -106;

    // Input 1
    public static final int                     PARAM_NUMB_IN1_SPEECH_TAG_ON            = -107;
    public static final int                     PARAM_NUMB_IN1_SPEECH_TAG_OFF           = -108;

    // Input 2
    public static final int                     PARAM_NUMB_IN2_SPEECH_TAG_ON            = -109;
    public static final int                     PARAM_NUMB_IN2_SPEECH_TAG_OFF           = -110;

    // Channel mode byte values
    public static final byte                    MODE_CH_IN_LINKED_TO_OUT                = 1;
    public static final byte                    MODE_CH_IN_UNLINKED                     = 0;

    /**
     * Both flags sit at bit 0. What separates the two channels of a pair is the byte index chosen
     * by getByteNumberOfParam...ByChannelNumber.
     */
    private static final int                    BIT_POSITION_IN_BYTE_IN_CHANNEL_USED    = 0;
    private static final int                    BIT_POSITION_IN_BYTE_OUT2_OUT3_USED     = 0;

    /**
     * Compared against the result of HexHelper.getBit, and written through HexHelper.setBitValue.
     */
    private static final int                    BIT_VALUE_USED_TRUE                     = 1;
    private static final int                    BIT_VALUE_USED_FALSE                    = 0;

    // ////////////////////////////////////////////////////////////////////////////////////////////////

    private static Barrier120Helper             instance                                = null;

    /**
     * Built once per instance from this class's channel and parameter numbers; getBarrierHelper
     * returns it unchanged.
     */
    private BarrierHelper mBarrierHelper = new BarrierHelper(CH_NUMB_OUT1, CH_NUMB_OUT2,
            CH_NUMB_OUT3, CH_NUMB_IN1, CH_NUMB_IN2, PARAM_NUMB_IN_SETTINGS, PARAM_NUMB_DISPLAY_MODE,
            PARAM_NUMB_OUT2_OUT3_SETTINGS);


    /**
     * Built during field initialisation, so getPorts() runs while the object is still being
     * constructed. It returns a new empty list here, so the helper starts with no ports.
     * getPortHelper returns this object.
     */
    private PortHelper                          mPortHelper                         =
                                                                                            new PortHelper(
                                                                                                    getPorts(),
                                                                                                    Integer.MIN_VALUE,
                                                                                                    Integer.MIN_VALUE,
                                                                                                    Integer.MIN_VALUE,
                                                                                                    Integer.MIN_VALUE,
                                                                                                    0,
                                                                                                    0,
                                                                                                    0,
                                                                                                    0);


    /**
     * Tied to the private statistics parameter number 5; getStatisticHelper returns it.
     */
    private StatisticHelper mStatisticHelper = new StatisticHelper(PARAM_NUMB_STATISTICS);


    // ////////////////////////////////////////////////////////////////////////////////////////////////


    private Barrier120Helper() {
    }


    /**
     * Lazy singleton. Synchronized so that two concurrent first calls cannot create two instances;
     * every later call returns the same object together with its helpers.
     */
    public static synchronized Barrier120Helper getInstance() {

        if (instance == null) {
            instance = new Barrier120Helper();
        }

        return instance;
    }



    ///////////////////////////////////////////////////////////////////////


    ////////////////
    //    IN   //
    ////////////////

    public static boolean isInChannelUsed(Collection<ControllersParameter> params, int chNumb) {

        // Only IN1 and IN2 carry a flag. Any other channel, including the outputs and the virtual
        // one, counts as used.
        if (chNumb != Barrier120Helper.CH_NUMB_IN1 && chNumb != Barrier120Helper.CH_NUMB_IN2) {
            return true;
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            Barrier120Helper.PARAM_NUMB_IN_SETTINGS, params);

        // With no IN settings parameter, both inputs count as unused.
        // getAllChannelsNumbersByControllerModeForScenarioClause then lists the outputs only.
        if (param == null) {
            return false;
        }

        int value = param.getValue();

        byte[] bytes = Converter.intToByteArray_2(value, true);

        // IN1 reads byte 0 and IN2 reads byte 1. For example, if the array starts {0x03, 0x00},
        // IN1 sees 0x03 and IN2 sees 0x00.
        byte byteVal = bytes[getByteNumberOfParamInSettingsByChannelNumber(chNumb)];

        // Continuing the example: bit 0 of 0x03 is 1, so IN1 is used; bit 0 of 0x00 is 0, so IN2
        // is not. All other bits of the byte are ignored.
        return HexHelper.getBit(BIT_POSITION_IN_BYTE_IN_CHANNEL_USED, byteVal) == BIT_VALUE_USED_TRUE;
    }


    /**
     * Sets or clears one input's flag inside a given IN settings value and returns the new int.
     * valueOfParam is a primitive, so nothing changes in place; the caller must keep the returned
     * value.
     */
    public static int addFlagInChannelUsed(int valueOfParam, boolean isInChannelUsed, int chNumb) {

        byte[] bytes = Converter.intToByteArray_2(valueOfParam, true);

        // There is no channel check here. Every chNumb other than IN1, including outputs, edits
        // byte 1, which is the IN2 byte.
        int byteNumber = getByteNumberOfParamInSettingsByChannelNumber(chNumb);

        // Only bit 0 of the selected byte changes; the other bits and the other bytes of the array
        // keep what valueOfParam had. For example, passing true with CH_NUMB_IN2 turns a byte 1 of
        // 0x04 into 0x05.
        bytes[byteNumber] = (byte) HexHelper.setBitValue(bytes[byteNumber],
            Barrier120Helper.BIT_POSITION_IN_BYTE_IN_CHANNEL_USED,
            isInChannelUsed ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);

        return Converter.byteArrayToInt(bytes, false);
    }


    ////////////////////////////////
    //    OUT2 and OUT3     //
    ////////////////////////////////

    public static boolean isOut2Out3Used(Collection<ControllersParameter> params, int chNumb) {

        // Only OUT2 and OUT3 carry a flag. OUT1, the inputs and any other number count as used.
        if (chNumb != Barrier120Helper.CH_NUMB_OUT2 && chNumb != Barrier120Helper.CH_NUMB_OUT3) {
            return true;
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            Barrier120Helper.PARAM_NUMB_OUT2_OUT3_SETTINGS, params);

        // With no OUT2/OUT3 settings parameter, both optional outputs count as unused.
        if (param == null) {
            return false;
        }

        int value = param.getValue();

        byte[] bytes = Converter.intToByteArray_2(value, true);

        // OUT2 reads byte 0 and OUT3 reads byte 1, the same layout as the IN settings.
        byte byteVal = bytes[getByteNumberOfParamOut2Out3SettingsByChannelNumber(chNumb)];

        // Only bit 0 counts. For example, a byte of 0x02 gives 0, so the output counts as unused
        // even though another bit of that byte is set.
        return HexHelper.getBit(BIT_POSITION_IN_BYTE_OUT2_OUT3_USED, byteVal) == BIT_VALUE_USED_TRUE;
    }


    /**
     * Counterpart of addFlagInChannelUsed for the OUT2/OUT3 settings; it returns the edited int
     * and leaves valueOfParam untouched.
     */
    public static int addFlagOut2Out3Used(int valueOfParam, boolean isOut2Out3Used, int chNumb) {

        byte[] bytes = Converter.intToByteArray_2(valueOfParam, true);

        // There is no channel check here. Any chNumb other than OUT2 edits byte 1, which is the
        // OUT3 byte.
        int byteNumber = getByteNumberOfParamOut2Out3SettingsByChannelNumber(chNumb);

        // For example, passing false with CH_NUMB_OUT2 clears bit 0 of byte 0 and leaves byte 1 of
        // the array as it was.
        bytes[byteNumber] = (byte) HexHelper.setBitValue(bytes[byteNumber],
            Barrier120Helper.BIT_POSITION_IN_BYTE_OUT2_OUT3_USED,
            isOut2Out3Used ? BIT_VALUE_USED_TRUE : BIT_VALUE_USED_FALSE);

        return Converter.byteArrayToInt(bytes, false);
    }


    // Byte of the IN settings param holding the flag of the given IN channel
    private static int getByteNumberOfParamInSettingsByChannelNumber(int chNumb) {

        // Every number other than IN1 maps to byte 1, so only IN1 and IN2 should reach here if the
        // intended byte is to be hit.
        return chNumb == CH_NUMB_IN1 ? 0 : 1;
    }


    // Byte of the OUT2/OUT3 settings param holding the flag of the given OUT channel
    private static int getByteNumberOfParamOut2Out3SettingsByChannelNumber(int chNumb) {

        // Every number other than OUT2 maps to byte 1, so only OUT2 and OUT3 should reach here if
        // the intended byte is to be hit.
        return chNumb == CH_NUMB_OUT2 ? 0 : 1;
    }


    ///////////////////////////////////////////////////////////////////////


    @Override
    public StatisticHelper getStatisticHelper() {

        return mStatisticHelper;
    }


    @Override
    public boolean isParamSigned(int controllerMode, int paramNumber) {

        // No parameter of this controller is treated as signed, whatever the mode or number.
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForController(String commandKey) {

        // Users never enter values for controller-level or parameter commands here. Only the
        // OutSetValue channel command allows it.
        return false;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerParam(String commandKey) {

        return false;
    }


    @Override
    public boolean isControllerModeWithSeveralStates(int controllerMode) {
        return false;
    }


    @Override
    public Map<String, String> getCommandTitles(String modeKey, String controllerStateKey,
                                                ArrayList<String> titlesFromBase, int controllerMode) {

        // Maps each command key of the channel to a display title. OutStop and DiscreteInverse
        // always take their own type name and ignore titlesFromBase. An OutOff or InInactive
        // command takes titlesFromBase index 1 when two or more titles are given, and is left out
        // of the map when fewer are. Every other command takes index 0.
        Map<String, String> commandsTitlesMap = new HashMap<String, String>();

        // The command set comes from the ChannelCommandsManager singleton, keyed by the mode key
        // and the state key.
        Set<ChannelCommand_v2> cmds = ChannelCommandsManager.getInstance().getCommandsOfChannel(
            modeKey, controllerStateKey);

        for (ChannelCommand_v2 cmd : cmds) {

            if (cmd.getType() == ChannelCommandType.OutStop) {

                commandsTitlesMap.put(cmd.getKey(), ChannelCommandType.OutStop.getName());
            } else if (cmd.getType() == ChannelCommandType.DiscreteInverse) {

                commandsTitlesMap.put(cmd.getKey(), ChannelCommandType.DiscreteInverse.getName());
            } else {

                // Example: titles ["Open", "Close"] give the OutOn command "Open" and OutOff
                // "Close". Titles ["Open"] give OutOn "Open" and no entry for OutOff.
                if (titlesFromBase.size() < 2
                    && (cmd.getType() == ChannelCommandType.OutOff || cmd.getType() == ChannelCommandType.InInactive)) {

                    // No title for the 'off' commands while only one title is given

                } else {

                    if (titlesFromBase.size() > 1
                        && (cmd.getType() == ChannelCommandType.OutOff || cmd.getType() == ChannelCommandType.InInactive)) {
                        commandsTitlesMap.put(cmd.getKey(), titlesFromBase.get(1));
                    } else {
                        // Needs at least one title. An empty titlesFromBase makes get(0) throw
                        // IndexOutOfBoundsException for any command reaching this branch.
                        commandsTitlesMap.put(cmd.getKey(), titlesFromBase.get(0));
                    }
                }
            }
        }

        return commandsTitlesMap;
    }


    //////////////////////
    //      Commands        //
    //////////////////////

    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannels() {

        // Every channel command this controller offers, in insertion order: OutOn and OutSetValue
        // for the outputs, then InActive and InInactive for the inputs.
        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();

        commandKeys.add(ChannelCommandType.OutOn.toString());
        commandKeys.add(ChannelCommandType.OutSetValue.toString());
        commandKeys.add(ChannelCommandType.InActive.toString());
        commandKeys.add(ChannelCommandType.InInactive.toString());

        return commandKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannelByChannelMode(Channel selectedChannel,
                                                                       int controllerMode, byte channelMode) {

        // A null channel yields an empty set rather than an exception. The result depends only on
        // the channel number, so it matches getCommandsKeysOfChannel.
        if (selectedChannel == null) {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();

        // Mapping by channel number: inputs get both InActive and InInactive, OUT1 gets only
        // OutOn, OUT2 and OUT3 get only OutSetValue, and the virtual channel or any other number
        // gets nothing.
        if (isInChannel(selectedChannel.getNumber())) {

            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else if (selectedChannel.getNumber() == CH_NUMB_OUT1) {

            commandKeys.add(ChannelCommandType.OutOn.toString());
        } else if (selectedChannel.getNumber() == CH_NUMB_OUT2 || selectedChannel.getNumber() == CH_NUMB_OUT3) {

            commandKeys.add(ChannelCommandType.OutSetValue.toString());
        }

        return commandKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfChannel(Channel channel, int controllerMode) {

        // Same mapping as getCommandsKeysOfChannelByChannelMode. A null channel again gives an
        // empty set.
        if (channel == null) {
            return new LinkedHashSet<String>();
        }

        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();

        if (isInChannel(channel.getNumber())) {

            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else if (channel.getNumber() == CH_NUMB_OUT1) {

            commandKeys.add(ChannelCommandType.OutOn.toString());
        } else if (channel.getNumber() == CH_NUMB_OUT2 || channel.getNumber() == CH_NUMB_OUT3) {

            commandKeys.add(ChannelCommandType.OutSetValue.toString());
        }

        return commandKeys;
    }


    @Override
    public Set<String> getCommandsKeysOfParameters() {

        return new HashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameterByParamMode(
        ControllersParameter param, int controllerMode, byte paramMode) {

        // The parameter mode is ignored, and getCommandsKeysOfParameter returns an empty set, so
        // no parameter has commands.
        return getCommandsKeysOfParameter(param, controllerMode);
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParameter(ControllersParameter param,
                                                            int controllerMode) {

        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfController() {

        return new LinkedHashSet<String>();
    }


    @Override
    public Set<Integer> getControlChannelsNumbers(Collection<Channel> channels) {

        // Only OUT1 is a control channel, whatever channels are passed in.
        Set<Integer> controlChannelsNumbers = new LinkedHashSet<Integer>();

        controlChannelsNumbers.add(CH_NUMB_OUT1);

        return controlChannelsNumbers;
    }


    @Override
    public Set<Integer> getControlParametersNumbers(int controllerMode) {

        // No control parameters or parameter masks exist in any mode.
        return new HashSet<Integer>();
    }


    @Override
    public Set<Integer> getControlParametersMaskNumbers(int controllerMode) {

        return new HashSet<Integer>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByModeKey(
        String controllerModeKey) {

        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerByMode(int controllerMode) {

        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerChannelByControllerTypeAndMode(
        int controllerMode, Channel channel, Collection<ControllersParameter> params) {

        LinkedHashSet<String> commandKeys = new LinkedHashSet<String>();

        // Same channel-number mapping as getCommandsKeysOfChannel, but with no null check. channel
        // must not be null, or getNumber() throws NullPointerException.
        if (isInChannel(channel.getNumber())) {

            commandKeys.add(ChannelCommandType.InActive.toString());
            commandKeys.add(ChannelCommandType.InInactive.toString());
        } else if (channel.getNumber() == CH_NUMB_OUT1) {

            commandKeys.add(ChannelCommandType.OutOn.toString());
        } else if (channel.getNumber() == CH_NUMB_OUT2 || channel.getNumber() == CH_NUMB_OUT3) {

            commandKeys.add(ChannelCommandType.OutSetValue.toString());
        }

        return commandKeys;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamByControllerTypeAndMode(
        int controllerMode, ControllersParameter controllerParam) {

        return new LinkedHashSet<String>();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////


    @Override
    public LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(
        int controllerMode, Collection<ControllersParameter> params) {

        // The three outputs are always offered to scenario clauses. Each input is added only when
        // its flag in the IN settings parameter is set, so a missing parameter leaves just 0, 1
        // and 2. Outputs come first in the set, then IN1, then IN2.
        LinkedHashSet<Integer> allChannelsNumbers = new LinkedHashSet<Integer>();

        allChannelsNumbers.add(CH_NUMB_OUT1);
        allChannelsNumbers.add(CH_NUMB_OUT2);
        allChannelsNumbers.add(CH_NUMB_OUT3);

        // Example: with IN1's flag set and IN2's flag clear, the result is {0, 1, 2, 3}.
        if (isInChannelUsed(params, CH_NUMB_IN1)) {
            allChannelsNumbers.add(CH_NUMB_IN1);
        }

        if (isInChannelUsed(params, CH_NUMB_IN2)) {
            allChannelsNumbers.add(CH_NUMB_IN2);
        }

        return allChannelsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getOutChannelsNumbersByMode(int controllerMode,
                                                              Collection<Channel> channels, Collection<ControllersParameter> params) {

        // A fixed list of the three outputs, regardless of mode, channels or params.
        LinkedHashSet<Integer> outChannelsNumbers = new LinkedHashSet<Integer>();

        outChannelsNumbers.add(CH_NUMB_OUT1);
        outChannelsNumbers.add(CH_NUMB_OUT2);
        outChannelsNumbers.add(CH_NUMB_OUT3);

        return outChannelsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getOutControlParamsNumbersByMode(int controllerMode) {

        return new LinkedHashSet<Integer>();
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, int channelValue) {

        // Only a negative channel number is rejected. The value itself is not range-checked, so
        // channel 0 with value 500 passes.
        if (channelNumber < 0) {
            return false;
        }

        return true;
    }


    @Override
    public boolean isValueCorrectOfChannel(int controllerMode, int channelNumber, String channelValueString) {

        // String values are always accepted here. Turning them into numbers happens in
        // convertChannelValueFromUiToModel.
        return true;
    }


    @Override
    public boolean isValueOfControllerHasTextTypeForInputByUser(byte controllerMode) {

        return true;
    }


    @Override
    public String convertParamMaskValueFromModelToUi(int controllerMode, int paramNumber,
                                                     int paramMaskValue) {

        // This controller has no parameter masks: the UI gets an empty string, and the model gets
        // Integer.MIN_VALUE.
        return "";
    }


    @Override
    public int convertParamMaskValueFromUiToModel(int controllerMode, int paramNumber,
                                                  String paramMaskValue) {

        return Integer.MIN_VALUE;
    }


    @Override
    public boolean canUserSetValueOfThisCommandForControllerChannel(String commandKey) {

        // commandKey must not be null. Only OutSetValue lets the user enter a channel value.
        return commandKey.equals(ChannelCommandType.OutSetValue.toString());
    }


    @Override
    public Map<Integer, Integer> getChannelsValuesOfController(int controllerMode, String commandKey,
                                                               int commandValue) {

        return new HashMap<Integer, Integer>();
    }


    @Override
    public byte getChannelIndexOfSensorByChannelNumber(int channelNumber) {


        // Every channel number yields Byte.MIN_VALUE.
        return Byte.MIN_VALUE;
    }


    @Override
    public int getParamValueOfController(int controllerMode, int paramNumber, String commandKey,
                                         int controlChanelValue) {

        return ControllersParametersHelper.VALUE_UNDEFINED;
    }


    @Override
    public LinkedHashSet<String> getStatesOfAllModes() {

        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getStatesByMode(int controllerMode) {

        return new LinkedHashSet<String>();
    }


    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerModeAndChannelMode(
        int controllerMode, int channelNumber, byte channelMode,
        Collection<Channel> channels, Collection<ControllersParameter> params) {

        // The channel mode is ignored; the states depend only on the channel number.
        return getStatesKeysOfChannelByControllerMode(controllerMode, channelNumber, channels, params);
    }


    @Override
    public LinkedHashSet<String> getStatesKeysOfChannelByControllerMode(int controllerMode,
                                                                        int channelNumber, Collection<Channel> channels,
                                                                        Collection<ControllersParameter> params) {

        LinkedHashSet<String> states = new LinkedHashSet<String>();

        // OUT1 offers the OutOn state, OUT2 and OUT3 the OutSetValue state, and inputs both
        // InActive and InInactive. This mirrors the command-key mapping above; other numbers get
        // an empty set.
        if (channelNumber == CH_NUMB_OUT1) {

            states.add(ChannelState.OutOn.getKey());
        } else if (channelNumber == CH_NUMB_OUT2 || channelNumber == CH_NUMB_OUT3) {

            states.add(ChannelState.OutSetValue.getKey());
        } else if (isInChannel(channelNumber)) {

            states.add(ChannelState.InActive.toString());
            states.add(ChannelState.InInactive.toString());
        }

        return states;
    }


    @Override
    public boolean isChannelIndependent(int controllerMode, int channelNumber) {

        return true;
    }


    @Override
    public String getStateKeyByControllerCommandKey(String controllerCommandKey) {

        return "";
    }


    @Override
    public String getCommandKeyByControllerStateKey(String stateKey) {

        return "";
    }


    @Override
    public Set<Byte> getModes() {

        return new HashSet<Byte>();
    }


    @Override
    public LinkedHashSet<Byte> getAllChannelModes(int controllerMode, int channelNumber) {

        // Outputs get getOutChannelsModes(), which is empty, so only inputs expose modes. The
        // virtual channel and unknown numbers also get an empty set.
        if (isOutChannel(channelNumber)) {
            return getOutChannelsModes();
        }

        if (isInChannel(channelNumber)) {
            return getInChannelsModes();
        }

        return new LinkedHashSet<Byte>();
    }


    public static LinkedHashSet<Byte> getOutChannelsModes() {

        return new LinkedHashSet<Byte>();
    }


    public static LinkedHashSet<Byte> getInChannelsModes() {

        // Insertion order keeps UNLINKED (0) before LINKED_TO_OUT (1).
        LinkedHashSet<Byte> channelModes = new LinkedHashSet<Byte>();

        channelModes.add(MODE_CH_IN_UNLINKED);
        channelModes.add(MODE_CH_IN_LINKED_TO_OUT);

        return channelModes;
    }


    @Override
    public byte getChannelMode(NetworkDevice controller, Channel channel) {

        // Inputs always report MODE_CH_IN_UNLINKED and every other channel reports -1. controller
        // is not consulted, and channel must not be null.
        return isInChannel(channel.getNumber()) ? getModeOfInChannel() : getModeOfOutChannel();
    }


    @Override
    public LinkedHashSet<Byte> getAllParamModes(int controllerMode, int paramNumber) {

        return new LinkedHashSet<Byte>();
    }


    private static byte getModeOfInChannel() {

        return MODE_CH_IN_UNLINKED;
    }


    private static byte getModeOfOutChannel() {

        // -1 is the mode reported for every non-input channel; it is not one of the input mode
        // values 0 and 1.
        return -1;
    }


    @Override
    public String getCommandKeyByParamValue(int controllerMode, int paramNumber, int paramValue) {

        return "";
    }


    @Override
    public int getParamValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                         int controlChannelValue) {

        return Integer.MIN_VALUE;
    }


    @Override
    public String getCommandKeyByParamMaskValue(int controllerMode, int paramNumber, int paramValue) {

        return "";
    }


    @Override
    public boolean isParamMaskAnd(int controllerMode, int paramNumber, String commandKey) {

        return false;
    }


    @Override
    public int getParamMaskValueByCommandKey(int controllerMode, int paramNumber, String commandKey,
                                             int commandValue) {

        return Integer.MIN_VALUE;
    }


    @Override
    public int getChannelValueByCommandKeyAndControllerValue(int controllerMode, int channelNumber,
                                                             String commandKey, int channelValue) {

        // Maps a command to a channel value: OutSetValue passes channelValue through, OutOn gives
        // VALUE_OUT_ON (1), OutOff and OutStop give 0, and any other key gives Integer.MIN_VALUE.
        // commandKey must not be null. Example: the OutOn key with channelValue 37 gives 1.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) { return channelValue; }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) { return VALUE_OUT_ON; }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) { return 0; }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) { return 0; }

        return Integer.MIN_VALUE;
    }


    @Override
    public int getChannelValueByCommandKeyAndChannelValue(int controllerMode, int channelNumber,
                                                          String commandKey,
                                                          int channelValue) {

        // Same mapping as getChannelValueByCommandKeyAndControllerValue; neither the mode nor the
        // channel number plays a part.
        if (commandKey.equals(ChannelCommandType.OutSetValue.toString())) { return channelValue; }

        if (commandKey.equals(ChannelCommandType.OutOn.toString())) { return VALUE_OUT_ON; }

        if (commandKey.equals(ChannelCommandType.OutOff.toString())) { return 0; }

        if (commandKey.equals(ChannelCommandType.OutStop.toString())) { return 0; }

        return Integer.MIN_VALUE;
    }


    @Override
    public String getCommandKeyByChannelValue(int controllerMode, int channelNumber, int channelValue,
                                              Collection<Channel> channels) {

        // Reverse of the command-to-value mapping. For OUT1, 0 gives OutOff and any positive value
        // gives OutOn. A negative value matches neither branch and falls through to the empty
        // string.
        if (channelNumber == CH_NUMB_OUT1) {

            if (channelValue == 0) {

                return ChannelCommandType.OutOff.toString();
            } else if (channelValue > 0) {
                return ChannelCommandType.OutOn.toString();
            }
        } else if (channelNumber == CH_NUMB_OUT2 || channelNumber == CH_NUMB_OUT3) {

            // OUT2 and OUT3 map every value, 0 included, to OutSetValue.
            return ChannelCommandType.OutSetValue.toString();
        } else if (isInChannel(channelNumber)) {

            // For inputs, a positive value gives InActive, while 0 and negatives give InInactive.
            // Example: IN1 with 1 gives InActive; with 0 it gives InInactive.
            return channelValue > 0 ? ChannelCommandType.InActive.toString()
                               : ChannelCommandType.InInactive.toString();
        }

        // Reached by the virtual channel, by unknown numbers, and by negative OUT1 values.
        return "";
    }


    @Override
    public String getCommandKeyOfControllerByChannelsValues(int controllerMode,
                                                            Map<Integer, Integer> channelsValues) {

        return "";
    }


    @Override
    public boolean isChannelsGroupsData() {

        return false;
    }


    ////////////////////////////////////////////////

    @Override
    public boolean needSetCommandsTitles(Controller controller) {

        return true;
    }


    @Override
    public String getCommandTitle(int controllerMode, String commandKey) {

        return "";
    }


    @Override
    public String getCommandsTitleOfControllerParam(int controllerType, ControllersParameter param,
                                                    String commandKey) {

        return "";
    }


    @Override
    public String getParamMea(byte paramMode, int paramNumber) {

        return "";
    }


    @Override
    public byte getParamMode(NetworkDevice controller, ControllersParameter param) {

        return -1;
    }


    @Override
    public Map<Integer, Boolean> getSignedByChannelsNumbers(int controllerMode) {

        // Every real channel is marked signed. The virtual channel number has no entry in the map.
        Map<Integer, Boolean> hasSignedByChannelsNumbers = new HashMap<Integer, Boolean>();

        hasSignedByChannelsNumbers.put(CH_NUMB_OUT1, true);
        hasSignedByChannelsNumbers.put(CH_NUMB_OUT2, true);
        hasSignedByChannelsNumbers.put(CH_NUMB_OUT3, true);
        hasSignedByChannelsNumbers.put(CH_NUMB_IN1, true);
        hasSignedByChannelsNumbers.put(CH_NUMB_IN2, true);

        return hasSignedByChannelsNumbers;
    }



    @Override
    public LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(int controllerMode,
                                                                               Map<Integer, Integer> channelsValues) {

        // Each converter returns a new map holding the same entries, with values not converted.
        // Callers can change the result without touching the input. The LinkedHashMap results keep
        // the input map's iteration order.
        return new LinkedHashMap<>(channelsValues);
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(int controllerMode,
                                                                             Map<Integer, Integer> paramsValues) {

        return new LinkedHashMap<>(paramsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesFromUiForModel(int controllerMode,
                                                                     Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }


    @Override
    public Map<Integer, Integer> convertParamsValuesFromUiForModel(int controllerMode,
                                                                   Map<Integer, Integer> paramsValues) {

        return new HashMap<>(paramsValues);
    }


    @Override
    public LinkedHashMap<Integer, Integer> convertReceivedChannelsValues(int controllerMode,
                                                                         Map<Integer, Integer> channelsValues) {

        return new LinkedHashMap<>(channelsValues);
    }


    @Override
    public Map<Integer, Integer> convertChannelsValuesForSending(int controllerMode,
                                                                 Map<Integer, Integer> channelsValues) {

        return new HashMap<>(channelsValues);
    }


    @Override
    public boolean isValueOfOutChannelWithDailyAverage(int controllerMode, int channelNumber) {

        return false;
    }


    @Override
    public int getSumChannelValue(int controllerMode, String commandKey,
                                  ArrayList<Integer> channelsValues) {

        return Integer.MIN_VALUE;
    }


    @Override
    public boolean needSumChannelValue(int controllerMode, String commandKey, int channelNumber) {

        return false;
    }


    @Override
    public int getControllerCommandValueByCommandKeyAndChannelsValues(int controllerMode,
                                                                      String commandKey, Map<Integer, Integer> channelsValues) {

        return Integer.MIN_VALUE;
    }


    @Override
    public HelpInfo getHelpInfoOfChannel(int channelNumber,
                                         Collection<Channel> channels,
                                         Collection<ControllersParameter> params) {

        // Help info is empty for every channel and for the clock.
        return HelpInfo.createEmpty();
    }


    @Override
    public HelpInfo getHelpInfoOfRtc() {

        return HelpInfo.createEmpty();
    }


    @Override
    public boolean updateChannelsNamesByParams(Collection<Channel> channels,
                                               Map<Integer, Integer> paramsValues) {

        return false;
    }


    @Override
    public void updateChannelsTypeByParameters(Controller controller) {

    }


    @Override
    public void setChannelTypeByChannelsOfGroup(Collection<Channel> channels, int viKontrollerNumber, boolean isMaster) {

    }


    @Override
    public boolean verifyChannelsGroupsOfControllersAndReturnWasChanged(Controller controller,
                                                                        Collection<ChannelsGroup> groups) {
        return false;
    }


    @Override
    public ControllersParameter getParamDisplayMode(Collection<ControllersParameter> params) {

        // The display mode is parameter -6. This returns whatever getParamByNumber yields for that
        // number in params.
        return ControllersParametersHelper.getParamByNumber(
            PARAM_NUMB_DISPLAY_MODE, params);
    }


    @Override
    public ArrayList<EnergyMonitorHelper> getEnergyMonitorHelpers() {

        return new ArrayList<EnergyMonitorHelper>();
    }


    @Override
    public ArrayList<ControllerPort> getPorts() {

        // Returns a new empty list on every call; mPortHelper was also built from such a list.
        return new ArrayList<ControllerPort>();
    }


    @Override
    public PortHelper getPortHelper() {

        return mPortHelper;
    }


    @Override
    public int getNumberOfComplexVirtualChannel() {

        // Channel 5, which has no entry in the command, state or signed maps above.
        return CH_NUMB_VIRTUAL;
    }


    @Override
    public BarrierHelper getBarrierHelper() {

        return mBarrierHelper;
    }


    @Override
    public String convertParamValueFromModelToUi(int controllerMode, int paramNumber, int paramValue) {

        // Parameter values convert through the shared helper with 1 as the second argument.
        // convertParamValueFromUiToModel passes the same 1 in the other direction.
        return ControllersParametersHelper.convertParamValueToString(paramValue, 1);
    }


    @Override
    public byte getChannelNumberWithSignificantValueByControllerMode(String commandKey,
                                                                     int controllerMode) {

        return -1;
    }


    @Override
    public int getChannelValueWithSignificantValueByControllerMode(String commandKey,
                                                                   int controllerMode) {

        return Integer.MIN_VALUE;
    }


    @Override
    public boolean isOutChannel(int controllerMode, int channelNumber) {

        // Both overloads ignore the mode and the channels and defer to the static number test, so
        // the result depends only on channelNumber.
        return isOutChannel(channelNumber);
    }


    @Override
    public boolean isOutChannel(Collection<Channel> channels, int channelNumber) {

        return isOutChannel(channelNumber);
    }


    public static boolean isOutChannel(int chNumb) {

        // True only for 0, 1 and 2.
        return (chNumb == CH_NUMB_OUT1) || (chNumb == CH_NUMB_OUT2)
               || (chNumb == CH_NUMB_OUT3);
    }


    @Override
    public boolean isInChannel(Collection<Channel> channels, int channelNumber) {

        return isInChannel(channelNumber);
    }


    public static boolean isInChannel(int chNumb) {

        // True only for 3 and 4, so the virtual channel 5 is neither an input nor an output.
        return (chNumb == CH_NUMB_IN1) || (chNumb == CH_NUMB_IN2);
    }


    @Override
    public String getModeKey(int controllerMode) {

        return "";
    }


    @Override
    public byte getModeCode(int controllerMode) {
        return 0;
    }


    @Override
    public String getModeTitleByModeKey(String modeKey) {

        return "";
    }


    @Override
    public ArrayList<String> getSpeechTagsForNewChannelsValues(LinkedHashMap<Integer, Integer> channelsValues,
                                                               Collection<ControllersParameter> params) {

        // One tag is added per channel, in the iteration order of channelsValues. The tag text
        // is the title of the matching speech tag parameter.
        ArrayList<String> tags = new ArrayList<String>();

        // A tag is added only when the chosen speech tag parameter is found in params. A channel
        // without one adds nothing, so the list can be shorter than channelsValues.
        ControllersParameter paramOfTag;

        int paramNumberOfTag;

        for(int chNumb : channelsValues.keySet()) {

            switch(chNumb) {
                case Barrier120Helper.CH_NUMB_OUT1 :

                    // Value 0 picks the OFF tag; any other value, negatives included, picks the ON
                    // tag. Each value must be non-null, because the comparison unboxes it.
                    // Example: {0: 1, 3: 0} looks up -101, then -108.
                    paramNumberOfTag = channelsValues.get(chNumb) == 0 ?
                            Barrier120Helper.PARAM_NUMB_OUT1_SPEECH_TAG_OFF :
                            Barrier120Helper.PARAM_NUMB_OUT1_SPEECH_TAG_ON;

                    break;

                case Barrier120Helper.CH_NUMB_OUT2 :

                    paramNumberOfTag = channelsValues.get(chNumb) == 0 ?
                            Barrier120Helper.PARAM_NUMB_OUT2_SPEECH_TAG_OFF :
                            Barrier120Helper.PARAM_NUMB_OUT2_SPEECH_TAG_ON;

                    break;

                case Barrier120Helper.CH_NUMB_OUT3 :

                    paramNumberOfTag = channelsValues.get(chNumb) == 0 ?
                            Barrier120Helper.PARAM_NUMB_OUT3_SPEECH_TAG_OFF :
                            Barrier120Helper.PARAM_NUMB_OUT3_SPEECH_TAG_ON;

                    break;

                case Barrier120Helper.CH_NUMB_IN1 :

                    paramNumberOfTag = channelsValues.get(chNumb) == 0 ?
                            Barrier120Helper.PARAM_NUMB_IN1_SPEECH_TAG_OFF :
                            Barrier120Helper.PARAM_NUMB_IN1_SPEECH_TAG_ON;

                    break;

                case Barrier120Helper.CH_NUMB_IN2 :

                    paramNumberOfTag = channelsValues.get(chNumb) == 0 ?
                            Barrier120Helper.PARAM_NUMB_IN2_SPEECH_TAG_OFF :
                            Barrier120Helper.PARAM_NUMB_IN2_SPEECH_TAG_ON;

                    break;

                default:

                    // Unknown channels, the virtual one included, look up Integer.MIN_VALUE, which
                    // matches none of the speech tag numbers defined here.
                    paramNumberOfTag = Integer.MIN_VALUE;
            }

            paramOfTag = ControllersParametersHelper.getParamByNumber(paramNumberOfTag, params);

            if(paramOfTag != null) {

                tags.add(paramOfTag.getTitle());
            }

        }

        return tags;
    }


    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Collection<ControllersParameter> params,
                                                                         Controller controller) {

        LinkedHashSet<String> keys = new LinkedHashSet<String>();

        for(Channel channel : channels) {

            // Only OUT1 is an impulse channel. Its key is built from the controller and the
            // channel, without the mode argument used for the statistics keys below.
            if(channel.getNumber() == CH_NUMB_OUT1) {

                keys.add(UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel));
            }
        }

        return keys;
    }


    @Override
    public LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(int controllerMode,
                                                                         Collection<Channel> channels,
                                                                         Controller controller) {
        // No channel of this controller is a trigger channel.
        return new LinkedHashSet<>();
    }


    @Override
    public int convertChannelValueFromUiToModel(int controllerMode, int channelNumber, String channelValue) {

        // Every channel, OUT2 and OUT3 included, converts as a discrete channel, consistent with
        // isDiscreteChannelWithTwoValuesOnly returning true.
        return ChannelsHelper.convertChannelValueFromStringForDiscreteChannel(channelValue);
    }


    @Override
    public String convertChannelValueFromModelToUi(int controllerMode, int channelNumber, int channelValue) {

        return ChannelsHelper.convertChannelValueToStringForDiscreteChannel(channelValue);
    }


    @Override
    public int convertParamValueFromUiToModel(int controllerMode, int paramNumber, String paramValue) {

        return ControllersParametersHelper.convertParamValueFromString(paramValue, 1);
    }


    @Override
    public StatisticsParsedData convertStatisticsChannelsValuesIfNecessary(StatisticsParsedData data) {

        return data;
    }


    @Override
    public ArrayList<Integer> getChannelsNumbersOfStatistics(int firmwareVersion) {

        // All five real channels take part in statistics whatever firmwareVersion is; the
        // mode-specific variant below narrows this to the outputs.
        ArrayList<Integer> chNumbs = new ArrayList<>();

        chNumbs.add(CH_NUMB_OUT1);
        chNumbs.add(CH_NUMB_OUT2);
        chNumbs.add(CH_NUMB_OUT3);
        chNumbs.add(CH_NUMB_IN1);
        chNumbs.add(CH_NUMB_IN2);

        return chNumbs;
    }


    @Override
    public LinkedHashSet<Integer> getChannelsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                                 int firmwareVersion,
                                                                                 Collection<ControllersParameter> params) {
        LinkedHashSet<Integer> channelNumbers = new LinkedHashSet<>();

        // Outputs only, in channel order.
        channelNumbers.add(CH_NUMB_OUT1);
        channelNumbers.add(CH_NUMB_OUT2);
        channelNumbers.add(CH_NUMB_OUT3);

        return channelNumbers;
    }


    @Override
    public ArrayList<Integer> getParamsNumbersOfStatistics(int firmwareVersion) {

        ArrayList<Integer> paramsNumbers = new ArrayList<>();

        // Parameter 0, the same number as PARAM_NUMB_RELAY_MODE_TYPE, is the only statistics
        // parameter, whatever the firmware version.
        paramsNumbers.add(0);

        return paramsNumbers;
    }


    @Override
    public LinkedHashSet<Integer> getParamsNumbersOfStatisticsByControllerMode(int controllerMode,
                                                                               int firmwareVersion,
                                                                               Collection<ControllersParameter> params) {

        LinkedHashSet<Integer> paramNumbers = new LinkedHashSet<>();

        paramNumbers.add(0);

        return paramNumbers;
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_OutChannels(String controllerKey,
                                                                                                             byte mode,
                                                                                                             Collection<Channel> channels,
                                                                                                             Map<Integer, Integer> channelsValues,
                                                                                                             Controller controller,
                                                                                                             Map<String, Set<ChannelCommand_v2>> commandsOfControllerChannelsByChannelsKeys) {

        String chKey;

        String chTitle;

        String commandName;

        // Every row built here carries this empty unit.
        String measurementUnit = "";

        int chNumb;

        int chValue;

        Channel channel;

        Set<ChannelCommand_v2> commands;

        ChannelCommand_v2 command;

        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        // One row per non-input entry, in channelsValues order. Null keys, input channels, null
        // values and numbers missing from channels are skipped. Other non-input numbers, such as
        // the virtual channel, are not filtered out here.
        for (Integer chNumbObj : channelsValues.keySet()) {

            if (chNumbObj == null) {
                continue;
            }

            chNumb = chNumbObj;

            if (isInChannel(chNumb)) {
                continue;
            }

            Integer chValueObj = channelsValues.get(chNumb);

            if (chValueObj == null) {
                continue;
            }

            chValue = chValueObj;

            channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            if (channel == null) {
                continue;
            }

            // The channel key includes the statistics mode, so
            // commandsOfControllerChannelsByChannelsKeys must be keyed the same way for a command
            // to be found.
            chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,
                    channel, mode);

            commands = commandsOfControllerChannelsByChannelsKeys.get(chKey);

            // The stored value is turned back into a command key (for example, OUT1 with value 0
            // becomes OutOff). The matching command's alias becomes the row text, and a null
            // command leaves the name empty.
            command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands,
                    getCommandKeyByChannelValue(mode, chNumb, chValue, channels));

            commandName = command == null ? "" : command.getAlias();

            chTitle = channel.getName();

            statisticsEntityDataUis.add(new StatisticsEntityDataUi(chTitle, commandName,
                    measurementUnit, chNumb));
        }

        return statisticsEntityDataUis;
    }


    @Override
    public ArrayList<StatisticsEntityDataUi> getCommandsOfChannelsOrControllerStateForStatistics_InChannels(String controllerKey,
                                                                                                            byte mode,
                                                                                                            Collection<Channel> channels,
                                                                                                            SparseIntArray channelsValues, Controller controller,
                                                                                                            Map<String, Set<ChannelCommand_v2>> commandsOfControllerChannelsByChannelsKeys) {

        ArrayList<StatisticsEntityDataUi> statisticsEntityDataUis = new ArrayList<>();

        // Walks the SparseIntArray by index; only IN1 and IN2 produce rows, each with an empty
        // unit.
        for (int i = 0; i < channelsValues.size(); ++i) {

            int chNumb = channelsValues.keyAt(i);

            if (!isInChannel(chNumb)) {
                continue;
            }

            // get(chNumb) uses a key just read with keyAt, so it returns the stored value rather
            // than SparseIntArray's default of 0.
            int chValue = channelsValues.get(chNumb);

            Channel channel = ChannelsHelper.getChannelByNumb(channels, chNumb);

            if (channel == null) {
                continue;
            }

            String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(
                    controller, channel, mode);

            Set<ChannelCommand_v2> commands = commandsOfControllerChannelsByChannelsKeys.get(chKey);

            // Input values map to InActive when positive and to InInactive otherwise, before the
            // alias lookup.
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByKeyOfType_v2(commands,
                    getCommandKeyByChannelValue(mode, chNumb, chValue, channels));

            String commandName = command == null ? "" : command.getAlias();

            String chTitle = channel.getName();

            statisticsEntityDataUis.add(new StatisticsEntityDataUi(chTitle, commandName,
                    "", chNumb));
        }

        return statisticsEntityDataUis;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfControllerParamMaskByControllerTypeAndMode(int controllerMode, int paramMaskNumber) {

        return new LinkedHashSet<>();
    }


    @Override
    public boolean isSmoothChangingValueOfChannel(int controllerType, int chNumb) {

        return false;
    }


    @Override
    public boolean isDiscreteChannelWithTwoValuesOnly(int controllerMode, int channelNumber) {

        // Every channel, OUT2 and OUT3 included, is reported as discrete with two values.
        return true;
    }


    @Override
    public LinkedHashSet<String> getCommandsKeysOfParametersMasks() {

        return new LinkedHashSet<>();
    }


    @Override
    public String getCommandKeyOfChannelIfItIsSingleCommand(int controllerMode, Channel channel) {

        // OUT1 has only OutOn and OUT2/OUT3 have only OutSetValue, so each has a single command.
        // Inputs have two commands, so they, like the virtual channel, get an empty string.
        // channel must not be null.
        if(channel.getNumber() == CH_NUMB_OUT1) {

            return ChannelCommandType.OutOn.toString();
        }

        if(channel.getNumber() == CH_NUMB_OUT2 || channel.getNumber() == CH_NUMB_OUT3) {

            return ChannelCommandType.OutSetValue.toString();
        }

        return "";
    }


    @Override
    public String getTitleOfParamMask(int controllerMode, int paramNumber) {

        return "";
    }


    @Override
    public String getModeTitleForStatistics(int controllerMode) {

        return "";
    }


    @Override
    public boolean hasAllowableValuesOfChannels_Str() {

        return false;
    }
}
