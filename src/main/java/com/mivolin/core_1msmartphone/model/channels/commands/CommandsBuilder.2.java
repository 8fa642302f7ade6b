package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CommandsBuilder {

    private static ArrayList<ChannelCommand_v2> buildInCommandsForRollet(int channelNumb, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        // A missing channel yields an empty list rather than null, so callers can pass the result
        // to addAll without a check.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InActive, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InInactive, false));

        return commands;
    }

    /**
     * Outputs on channels 0 and 1 get stop plus open or close, and inputs on channels 2 and 3 get
     * active and inactive. The result is a HashSet, so callers must not rely on insertion order.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRolletWithoutIn(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> allCommands = new HashSet<>();

        allCommands.addAll(buildOut1CommandsForRolletWithoutIn(ownerId, controller));
        allCommands.addAll(buildOut2CommandsForRolletWithoutIn(ownerId, controller));
        allCommands.addAll(buildInCommandsForRollet(2, ownerId, controller));
        allCommands.addAll(buildInCommandsForRollet(3, ownerId, controller));

        return allCommands;
    }

    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRolletWithoutIn(String ownerId, Controller controller) {
        return buildOutCommandsForRolletWithoutIn(0, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRolletWithoutIn(String ownerId, Controller controller) {
        return buildOutCommandsForRolletWithoutIn(1, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRolletWithoutIn(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        // A channel number missing from the controller gives an empty list, so the combined set
        // simply has no commands for that channel.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        commands.add(stopCommand);
        // Channel 0 gets OutOpen and channel 1 gets OutClose. Only the stop command is given an
        // alias here.
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        return commands;
    }

    private static Set<ChannelCommand_v2> buildCommandsForRelay22E(String ownerId, Controller controller) {

        // Relay22E is the Relay22 set (outputs 0 and 1, inputs 2 and 3) plus the sensor channels 9
        // to 11. With every channel present this is 2×5 + 2×2 + 3×1 = 17 commands, unless the set
        // treats some of them as equal.
        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildOut2CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn2CommandsForRelay22(ownerId, controller));
        commands.addAll(buildInSensorsCommandsForRelay22E(ownerId, controller));
        return commands;
    }

    /**
     * The sensor channels are the fixed numbers 9, 10 and 11.
     */
    private static Set<ChannelCommand_v2> buildInSensorsCommandsForRelay22E(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 9));
        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 10));
        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 11));

        return commands;
    }

    /**
     * Looks the channel up with controller.getChannel, not ChannelsHelper.getChannelByNumb, and
     * has no early return, so the lookup result goes straight into the key. Returns a set of
     * exactly one InValue command.
     */
    static Set<ChannelCommand_v2> buildCommandsOfSensorChannel_Relay22E(String ownerId, Controller controller, int channelNumb) {

        Channel channel = controller.getChannel(channelNumb);
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InValue, false));

        return commands;
    }


    /**
     * Outputs on channels 0 and 1 get five commands each and inputs on channels 2 and 3 get two
     * each. With all four channels present that is 2×5 + 2×2 = 14 commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRelay22(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildOut2CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn2CommandsForRelay22(ownerId, controller));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRelay22(String ownerId, Controller controller) {
        return buildOutCommandsForRelay22(0, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRelay22(String ownerId, Controller controller) {
        return buildOutCommandsForRelay22(1, ownerId, controller);
    }

    /**
     * Each present output channel gets five commands: on, off, stop, open or close, and part-open.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelay22(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        commands.add(stopCommand);
        // Channel 0 gets OutOpen and every other channel number gets OutClose. Output 1 is channel
        // 0 and output 2 is channel 1.
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutPartOpen, false));
        return commands;
    }

    /**
     * Channel 0 gets lift, turn-up and comfort, and channel 1 gets lower and turn-down. Any other
     * channel number returns an empty set.
     */
    static Set<ChannelCommand_v2> buildJalousieCommandsForOutChannel(String ownerId, int channelNumb, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        if (channelNumb == 0) {
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLift, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnUp, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        }
        else if (channelNumb == 1) {
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLower, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnDown, false));
        }
        return commands;
    }

    /**
     * Only channel 0 gets a part-open command; every other channel number returns an empty set.
     */
    static Set<ChannelCommand_v2> buildGate1CommandsForOutChannel(String ownerId, int channelNumb, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        if (channelNumb == 0) {

            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutPartOpen, false));
        }
        return commands;
    }

    /**
     * Returns a set holding the single OutComfort command for the given key.
     */
    static Set<ChannelCommand_v2> buildJalousieCommandComfort(String ownerId, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRelay22(String ownerId, Controller controller) {
        return buildInCommandsForRelay22(2, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRelay22(String ownerId, Controller controller) {
        return buildInCommandsForRelay22(3, ownerId, controller);
    }

    /**
     * Each present input channel gets exactly two commands, active and inactive, with no alias.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelay22(int channelNumb, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InActive, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InInactive, false));

        return commands;
    }

    /**
     * Only output channels 0 and 1 are built, and each gets on, off and stop. That is at most 6
     * commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForDualPs106(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForDualPS1606(0, ownerId, controller));
        commands.addAll(buildOutCommandsForDualPS1606(1, ownerId, controller));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForDualPS1606(int channelNumber, String ownerId
            , Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));
        // Unlike the other stop commands in this class, this one is given no alias.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false));

        return commands;
    }

    /**
     * Outputs are on channels 0 and 1. Inputs are read from channels 3 and 4, and the button is on
     * channel 2.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoffDual(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildOut2CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildIn1CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildIn2CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildInButtonCommandsForSonoffDual(ownerId, controller));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForSonoffDual(String ownerId, Controller controller) {
        // Output 1 reuses the Relay22 builder (on, off, stop, open, part-open), while output 2
        // uses the Sonoff Dual builder with its jalousie commands. The two outputs therefore get
        // different command lists.
        return buildOutCommandsForRelay22(0, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildOutCommandsForSonoffDual(1, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffDual(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        // For channel 1 this adds OutLower and OutTurnDown, and the next line adds OutComfort,
        // giving six commands in all. For channel 0 the list would carry OutComfort twice, once
        // from each helper, because an ArrayList keeps duplicates.
        commands.addAll(buildJalousieCommandsForOutChannelSonoffDual(ownerId, channelNumber, key));
        commands.addAll(buildJalousieCommandComfortSonoffDual(ownerId, key));
        return commands;
    }

    /**
     * Has the same channel rules as buildJalousieCommandsForOutChannel: 0 gives lift, turn-up and
     * comfort, 1 gives lower and turn-down, and anything else gives nothing.
     */
    private static Set<ChannelCommand_v2> buildJalousieCommandsForOutChannelSonoffDual(String ownerId, int channelNumb, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        if (channelNumb == 0) {
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLift, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnUp, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        }
        else if (channelNumb == 1) {
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLower, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnDown, false));
        }
        return commands;
    }

    /**
     * Always returns exactly one OutComfort command, whatever the channel.
     */
    private static Set<ChannelCommand_v2> buildJalousieCommandComfortSonoffDual(String ownerId, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        return commands;
    }

    /**
     * Input 1 is channel 3, not 2, because channel 2 holds the button; see
     * buildInButtonCommandsForSonoffDual.
     */
    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(3, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(4, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInButtonCommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(2, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoffDual(int channelNumb, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InActive, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InInactive, false));

        return commands;
    }

    /**
     * Outputs are on channels 0 to 3 and each gets on, off and stop. Inputs are on channels 4 to 8
     * and each gets one value command. With every channel present that is 4×3 + 5×1 = 17 commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoff4Ch(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoff4Ch(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(1, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(2, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(3, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(4, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(5, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(6, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(7, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(8, ownerId, controller));
        return commands;
    }

    /**
     * Every command here gets its type name as its alias.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoff4Ch(int channelNumber,
                        String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 onCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false);
        commands.add(onCommand);
        // The alias is set after the add; this still reaches the listed command because the list
        // holds the same object, not a copy. The same holds for every add-then-setAlias pair
        // below.
        onCommand.setAlias(ChannelCommandType.OutOn.getName());

        ChannelCommand_v2 offCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false);
        commands.add(offCommand);
        offCommand.setAlias(ChannelCommandType.OutOff.getName());

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        commands.add(stopCommand);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());


        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoff4Ch(int channelNumb, String ownerId,
                                                                            Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 valueCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InValue, false);
        commands.add(valueCommand);
        valueCommand.setAlias(ChannelCommandType.InValue.getName());

        return commands;
    }

    /**
     * Outputs are on channels 0 to 4 and each gets on, off and stop, and channel 5 gets a value
     * command. With every channel present that is 5×3 + 1 = 16 commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSocket5Ch(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSocket5Ch(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(1, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(2, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(3, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(4, ownerId, controller));
        commands.addAll(buildInCommandsForSocket5Ch(5, ownerId, controller));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSocket5Ch(int channelNumber,
                                                                                String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 onCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false);
        commands.add(onCommand);
        onCommand.setAlias(ChannelCommandType.OutOn.getName());

        ChannelCommand_v2 offCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false);
        commands.add(offCommand);
        offCommand.setAlias(ChannelCommandType.OutOff.getName());

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        commands.add(stopCommand);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildInCommandsForSocket5Ch(int channelNumb,
                                                                              String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 valueCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InValue, false);
        commands.add(valueCommand);
        valueCommand.setAlias(ChannelCommandType.InValue.getName());

        return commands;
    }

    /**
     * Builds output channel 0 only, giving at most three commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_1(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_1(0, ownerId, controller));
        return commands;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffT1_1(int channelNumber,
                                                                            String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 onCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false);
        commands.add(onCommand);
        onCommand.setAlias(ChannelCommandType.OutOn.getName());

        ChannelCommand_v2 offCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false);
        commands.add(offCommand);
        offCommand.setAlias(ChannelCommandType.OutOff.getName());

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        commands.add(stopCommand);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        return commands;
    }

    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_2(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        return commands;
    }

    /**
     * Uses the same output builder as SonoffT1_2 for channels 0 and 1, so both controllers get
     * identical command sets.
     */
    private static Set<ChannelCommand_v2> buildCommandsForLighter200_1M(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        return commands;
    }

    /**
     * Builds the same outputs as Lighter200_1M, plus active and inactive inputs on channels 2 and
     * 3.
     */
    private static Set<ChannelCommand_v2> buildCommandsForLighter120_1M(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        commands.addAll(buildInCommandsForLighter120(2, ownerId, controller));
        commands.addAll(buildInCommandsForLighter120(3, ownerId, controller));
        return commands;
    }

    /**
     * Works like buildInCommandsForRelay22 but also sets each command's alias to its type name.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForLighter120(int channelNumb,
                                        String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 activeCommand = CommandsFactory.createCommand(ownerId, key,
                ChannelCommandType.InActive, false);
        commands.add(activeCommand);
        activeCommand.setAlias(ChannelCommandType.InActive.getName());

        ChannelCommand_v2 inactiveCommand = CommandsFactory.createCommand(ownerId, key,
                ChannelCommandType.InInactive, false);
        commands.add(inactiveCommand);
        inactiveCommand.setAlias(ChannelCommandType.InInactive.getName());

        return commands;
    }
}
