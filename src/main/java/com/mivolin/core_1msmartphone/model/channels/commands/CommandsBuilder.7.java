package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the command lists offered for each controller model. Channels are looked up by number and
 * absent ones are skipped, so a controller with fewer channels yields a shorter list. It never
 * throws for a missing channel.
 */
public class CommandsBuilder {

    /**
     * Builds On, Off and Stop for output channels 0 and 1. The walk stops at the first missing
     * channel. Without channel 0 the result is empty even when channel 1 exists. With both
     * channels present it holds 6 commands: channel 0's three, then channel 1's three.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForDigooNXSP202(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        // All commands for a channel share this one key, so they differ only by command type.
        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        // Stop is the only command here given an alias, and the alias is the command type's own
        // name. On and Off keep whatever CommandsFactory assigns.
        ChannelCommand_v2 outStopCmdForChn0 = CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutStop, false);
        outStopCmdForChn0.setAlias(ChannelCommandType.OutStop.getName());

        result.add(outStopCmdForChn0);


        Channel chnOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chnOut1 == null) return result;

        String cmdKeyChn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut1);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 outStopCmdForChn1 = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.OutStop, false);
        outStopCmdForChn1.setAlias(ChannelCommandType.OutStop.getName());

        result.add(outStopCmdForChn1);

        return result;
    }

    /**
     * Input channels 2 to 6 each give one InValue command, in channel order. The walk halts at the
     * first gap. For example, if channels 2, 3 and 5 exist, only 2 commands are returned and
     * channel 5 is never reached.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForDigooNXSP202(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chnIn2 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn2), ChannelCommandType.InValue, false));


        Channel chnIn3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chnIn3 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn3), ChannelCommandType.InValue, false));


        Channel chnIn4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chnIn4 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn4), ChannelCommandType.InValue, false));


        Channel chnIn5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (chnIn5 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn5), ChannelCommandType.InValue, false));


        Channel chnIn6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (chnIn6 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn6), ChannelCommandType.InValue, false));

        return result;
    }

    /**
     * Merges the output and input lists into a HashSet. Insertion order is lost, and commands that
     * compare equal are kept once.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSP10(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForSP10(commandSource, controller));
        result.addAll(buildInCommandsForSP10(commandSource, controller));

        return result;
    }

    /**
     * Unlike the DigooNXSP202 builder, channels 0 and 7 are checked independently. A missing
     * channel 0 does not suppress channel 7.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSP10(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 != null) {

            String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

            result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

            ChannelCommand_v2 outStopCmdForChn0 = CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutStop, false);
            outStopCmdForChn0.setAlias(ChannelCommandType.OutStop.getName());

            result.add(outStopCmdForChn0);
        }

        // Channel 7 gets only OutSetValue, not the On/Off/Stop trio.
        Channel chnOut7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chnOut7 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut7), ChannelCommandType.OutSetValue, false));
        }

        return result;
    }

    /**
     * Channel 1 gates the whole input list. Without it, channels 2 to 6 are not examined. Channels
     * 2 to 6 then follow the stop-at-first-gap rule.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSP10(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel keyButtonChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (keyButtonChannel == null) return result;

        String cmdKeyChn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, keyButtonChannel);
        // Channel 1 yields two commands on one key: InActive for pressed and InInactive for
        // unpressed.
        ChannelCommand_v2 keyPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InActive, false);
        result.add(keyPressedCmd);
        // Setting the alias after the add still affects the listed command, because the list holds
        // this same object. The text is read from app resources when the list is built, so it is
        // in the locale current at that moment.
        keyPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

        ChannelCommand_v2 keyUnPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InInactive, false);
        keyUnPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));

        result.add(keyUnPressedCmd);

        Channel chnIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chnIn2 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn2), ChannelCommandType.InValue, false));

        Channel chnIn3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chnIn3 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn3), ChannelCommandType.InValue, false));

        Channel chnIn4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chnIn4 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn4), ChannelCommandType.InValue, false));

        Channel chnIn5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (chnIn5 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn5), ChannelCommandType.InValue, false));

        Channel chnIn6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (chnIn6 == null) return result;

        result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn6), ChannelCommandType.InValue, false));

        return result;
    }

    /**
     * Merges output and input commands into a HashSet, so the order of the two lists is not kept.
     */
    private static Set<ChannelCommand_v2> buildCommandsForMeterDDS238_4W(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForMeterDDS238_4W(commandSource, controller));
        result.addAll(buildInCommandsForMeterDDS238_4W(commandSource, controller));
        return result;
    }

    /**
     * Only channel 0 is an output here. It gets On, Off and the aliased Stop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForMeterDDS238_4W(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 outStopCmdForChn0 = CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutStop, false);
        outStopCmdForChn0.setAlias(ChannelCommandType.OutStop.getName());

        result.add(outStopCmdForChn0);

        return result;
    }

    /**
     * Input channels 1 to 5 are checked independently. A gap skips only that channel. For example,
     * channels 1, 2 and 4 give 3 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForMeterDDS238_4W(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnIn1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (chnIn1 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn1), ChannelCommandType.InValue, false));
        }

        Channel chnIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chnIn2 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn2), ChannelCommandType.InValue, false));
        }

        Channel chnIn3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chnIn3 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn3), ChannelCommandType.InValue, false));
        }

        Channel chnIn4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chnIn4 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn4), ChannelCommandType.InValue, false));
        }

        Channel chnIn5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (chnIn5 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn5), ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Same merge pattern as the other models. Set semantics drop order and equal duplicates.
     */
    private static Set<ChannelCommand_v2> buildCommandsForPower100(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForPower100(commandSource, controller));
        result.addAll(buildInCommandsForPower100(commandSource, controller));
        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForPower100(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 outStopCmdForChn0 = CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutStop, false);
        outStopCmdForChn0.setAlias(ChannelCommandType.OutStop.getName());

        result.add(outStopCmdForChn0);
        return result;
    }

    /**
     * Channel 1 must exist or nothing is returned, so channels 2 to 7 are not examined at all.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForPower100(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel keyButtonChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (keyButtonChannel == null) {
            return result;
        }

        String cmdKeyChn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, keyButtonChannel);
        ChannelCommand_v2 keyPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InActive, false);
        result.add(keyPressedCmd);
        keyPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

        ChannelCommand_v2 keyUnPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InInactive, false);
        keyUnPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));

        result.add(keyUnPressedCmd);

        // After the button channel, channels 2 to 7 are checked independently. Unlike the SP10
        // builder, a gap does not end the list.
        Channel chnIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chnIn2 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn2), ChannelCommandType.InValue, false));
        }

        Channel chnIn3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (chnIn3 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn3), ChannelCommandType.InValue, false));
        }

        Channel chnIn4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (chnIn4 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn4), ChannelCommandType.InValue, false));
        }

        Channel chnIn5 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
        if (chnIn5 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn5), ChannelCommandType.InValue, false));
        }

        Channel chnIn6 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 6);
        if (chnIn6 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn6), ChannelCommandType.InValue, false));
        }

        Channel chnIn7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chnIn7 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn7), ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Combines four sublists: the relay output, the button channel and the two sensor channels.
     * Each sublist may be empty on its own.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRelayTempHum(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInButChannelCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInTempChannelCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInHumChannelCommandsForRelayTempHum(commandSource, controller));
        return result;
    }

    /**
     * This relay gets only On and Off, with no Stop command.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelayTempHum(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        return result;
    }

    /**
     * The button on channel 1 is exposed as a single InValue command, not the pressed/unpressed
     * pair used by the SP10 and Power100 builders.
     */
    private static ArrayList<ChannelCommand_v2> buildInButChannelCommandsForRelayTempHum(String commandSource,
                                                                                         Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        Channel butChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (butChannel == null) return result;

        result.add(CommandsFactory.createCommand(commandSource,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, butChannel),
                ChannelCommandType.InValue, false));

        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForRelayTempHum(String commandSource,
                                                                                          Controller controller) {

        // Channel 2 carries the temperature reading.
        return buildInCommandsForRelayTempHum(2, commandSource, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForRelayTempHum(String commandSource,
                                                                                         Controller controller) {
        // Channel 3 carries the humidity reading.
        return buildInCommandsForRelayTempHum(3, commandSource, controller);
    }

    /**
     * Shared by the temperature and humidity builders. It returns at most one InValue command, or
     * an empty list when the numbered channel is absent.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelayTempHum(int channelNumber, String commandSource,
                                                                                          Controller controller) {

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (chnIn == null) return result;

        result.add(CommandsFactory.createCommand(commandSource,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnIn),
                ChannelCommandType.InValue, false));

        return result;
    }

    //region PZEM3_1M
    private static Set<ChannelCommand_v2> buildCommandsForPZEM3_1M(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForPZEM3_1M(commandSource, controller));
        result.addAll(buildSensorsChannelsCommandsForPZEM3_1M(commandSource, controller));
        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForPZEM3_1M(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        // Channels here come from controller.getChannel rather than
        // ChannelsHelper.getChannelByNumb. A null result is turned into an empty list by
        // buildRelayCommands.
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(0)));
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(1)));
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(2)));

        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildSensorsChannelsCommandsForPZEM3_1M(String commandSource,
                                                                                        Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        // Sensor channels 3 to 5 each give one InValue command. A null channel contributes
        // nothing.
        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(3)));
        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(4)));
        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(5)));
        return result;
    }

    /**
     * Returns On, Off and Stop for one channel, or an empty list for a null channel. Unlike the
     * per-model builders above, Stop gets no alias here.
     */
    private static ArrayList<ChannelCommand_v2> buildRelayCommands(String commandSource,
                                                                   Controller controller,
                                                                   Channel channel) {
        if (channel == null) return new ArrayList<>();

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        String cmdKeyChn = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutOff, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutStop, false));

        return result;
    }

    /**
     * Returns a single InValue command for the channel, or an empty list when the channel is null.
     */
    private static ArrayList<ChannelCommand_v2> buildSensorsCommands(String commandSource,
                                                                     Controller controller,
                                                                     Channel channel) {
        if (channel == null) return new ArrayList<>();

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        result.add(CommandsFactory.createCommand(commandSource,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel),
                ChannelCommandType.InValue, false));

        return result;
    }
    //endregion

    private static Set<ChannelCommand_v2> buildCommandsForCondSonoff4Ch(String commandSource, Controller controller) {

        // Each sublist is built independently and merged into a HashSet, so the final collection
        // has no defined order.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInColdChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInWarmChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInTurboChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInTempChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInHumChannelCommandsForCondSonoff4Ch(commandSource, controller));

        return result;
    }

    /**
     * Only channel 0 is an output. It gets On and Off and no Stop command.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForCondSonoff4Ch(String commandSource, Controller controller) {

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForCondSonoff4Ch(String commandSource,
                                                                                           Controller controller) {
        // Channel 4 carries the temperature reading for this model.
        int channelNumber = 4;
        return buildInCommandsForCondSonoff4Ch_InValue(channelNumber, commandSource, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForCondSonoff4Ch(String commandSource,
                                                                                          Controller controller) {
        // Channel 5 carries the humidity reading for this model.
        int channelNumber = 5;
        return buildInCommandsForCondSonoff4Ch_InValue(channelNumber, commandSource, controller);
    }

}
