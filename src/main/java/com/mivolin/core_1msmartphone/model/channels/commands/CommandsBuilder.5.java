package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds, per controller model, the set of commands each channel of a controller can take, keyed
 * by the channel key from UniversalKeyHelper_ControllerIdentifier and stamped with the given
 * sender id. Every command here is created with the last factory argument false.
 */
public class CommandsBuilder {

    /**
     * RF channels come first, then IR channels, each numbered by the ranges in GateRfIrFeHelper.
     * Each found channel gets OutOn, InActive and InInactive.
     */
    private static Set<ChannelCommand_v2> buildCommandsForGateRfFe(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; i <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            // The first missing number ends the whole build, not just this loop. A gap anywhere in
            // the RF range drops the rest of the RF channels and every IR channel.
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        // Reached only when every RF number from first to last resolved to a channel.
        for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_FIRST; i <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            // A gap here keeps all RF commands but drops this and every later IR channel.
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        return commands;
    }

    /**
     * Single range of channels, each taking OutOn, InActive and InInactive. The build stops at the
     * first number with no channel, so only the contiguous run from CHANNEL_NUMBER_FIRST is
     * covered.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoffRfBridge(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = SonoffRfBridgeHelper.CHANNEL_NUMBER_FIRST; i <= SonoffRfBridgeHelper.CHANNEL_NUMBER_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        return commands;
    }

    /**
     * RF channels get the same three commands as the other bridges. Channel 2 then also gets OutOn
     * and OutOff.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRfBridgeAlarm1m(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            // Returning here also skips the channel 2 on/off step below. That step runs only when
            // the full RF range resolved.
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        // channel 2 gets on/off commands
        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // The channel 2 lookup has no null check of its own. It relies on reaching this point only
        // after the loop found every RF channel.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOff, false));

        return commands;
    }

    /**
     * Same shape as the plain RF bridge, but the range comes from SonoffRfBridgeHttpHelper. The
     * two ranges can differ, so keep them separate.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoffRfBridgeHttp(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_FIRST; i <= SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        return commands;
    }

    /**
     * Same RF-then-IR layout as the gate builder, with ranges from SonoffRfBridgeIrHelper. A
     * missing RF number also suppresses all IR commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSonoffRfBridgeIr(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_FIRST; i <= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_RF_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        for (int i = SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_FIRST; i <= SonoffRfBridgeIrHelper.UI_CHANNEL_NUMBER_IR_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        return commands;
    }

    /**
     * Merges output and input commands into one HashSet. Iteration order of the result is not the
     * order the sub-builders produced.
     */
    private static Set<ChannelCommand_v2> buildCommandsForBarrier100(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForBarrier100(senderId, controller));
        commands.addAll(buildInCommandsForBarrier100(senderId, controller));

        return commands;
    }

    /**
     * Only channel 0 is an output, and it only takes OutOn. No channel 0 means an empty list,
     * which leaves the inputs unaffected.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForBarrier100(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel == null) {
            return commands;
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));

        return commands;
    }

    /**
     * Channel 1 and channel 2 are looked up independently, so either can be absent without
     * dropping the other. Channel 1 reports the opened state and channel 2 the closed state.
     * InActive and InInactive are labelled with the matching and negated state.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForBarrier100(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            // Aliases are resolved through the application context when the command is built. The
            // text follows the locale at build time and needs AppCore's context to be available.
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel2);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_closed));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_closed));
            commands.add(command2);
        }

        return commands;
    }

    /**
     * Layout: channel 0 is an output with OutOn, channels 1 and 2 are outputs taking a value, and
     * channels 3 and 4 are the opened and closed inputs.
     */
    private static Set<ChannelCommand_v2> buildCommandsForBarrier120(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForBarrier120(senderId, controller));
        commands.addAll(buildInCommandsForBarrier120(senderId, controller));

        return commands;
    }

    /**
     * Unlike the Barrier100 output builder, each output is checked on its own. A missing channel 0
     * does not drop channels 1 and 2.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForBarrier120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        }

        // Channels 1 and 2 take OutSetValue rather than OutOn. They are the only outputs in this
        // class that do.
        Channel outChannel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (outChannel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel2);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutSetValue, false));
        }

        Channel outChannel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (outChannel3 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel3);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutSetValue, false));
        }

        return commands;
    }

    /**
     * Same opened/closed labelling as Barrier100, shifted to channels 3 and 4 because channels 0
     * to 2 are outputs here.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForBarrier120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel2);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_closed));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_closed));
            commands.add(command2);
        }

        return commands;
    }

    /**
     * Same channel layout as Barrier100: channel 0 takes OutOn, channel 1 is the opened input, and
     * channel 2 is the closed input.
     */
    private static Set<ChannelCommand_v2> buildCommandsForGateway100(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway100(senderId, controller));
        commands.addAll(buildInCommandsForGateway100(senderId, controller));

        return commands;
    }

    /**
     * One output only, so returning early on a missing channel 0 drops nothing else.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway100(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel == null) {
            return commands;
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));

        return commands;
    }

    /**
     * Channels 1 and 2 are handled independently. Each found one contributes two aliased commands,
     * so this returns zero, two or four commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForGateway100(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel2);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_closed));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_closed));
            commands.add(command2);
        }

        return commands;
    }

    /**
     * Two OutOn outputs on channels 0 and 1. The opened and closed inputs move to channels 2 and
     * 3.
     */
    private static Set<ChannelCommand_v2> buildCommandsForGateway110(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway110(senderId, controller));
        commands.addAll(buildInCommandsForGateway110(senderId, controller));

        return commands;
    }

    /**
     * Both outputs take only OutOn, with no OutOff.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway110(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        }

        Channel outChannel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (outChannel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel2);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        }

        return commands;
    }

    /**
     * Input numbers start at 2 here because channels 0 and 1 are outputs. Keep these numbers in
     * step with the output builder if the layout changes.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForGateway110(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }
        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel2);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_closed));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_closed));
            commands.add(command2);
        }

        return commands;
    }

    /**
     * Channel 0 takes OutOn. Channels 1 and 2 take both OutOn and OutOff. Channels 3 and 4 are the
     * opened and closed inputs.
     */
    private static Set<ChannelCommand_v2> buildCommandsForGateway120(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway120(senderId, controller));
        commands.addAll(buildInCommandsForGateway120(senderId, controller));

        return commands;
    }

    /**
     * Up to five commands in all: one for channel 0 and two each for channels 1 and 2, each added
     * only if its channel exists.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        }

        // Channels 1 and 2 are switchable both ways. Channel 0 only gets OutOn.
        Channel outChannel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (outChannel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel2);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOff, false));
        }

        Channel outChannel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (outChannel3 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel3);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOff, false));
        }

        return commands;
    }

    /**
     * Same input numbering as Barrier120, on channels 3 and 4.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForGateway120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }

        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel2);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            command.setAlias(AppCore.getContext().getString(R.string.state_closed));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_closed));
            commands.add(command2);
        }

        return commands;
    }

    /**
     * Follows the same pattern as the other gateway builders: output commands first, then input
     * commands, merged into one HashSet.
     */
    private static Set<ChannelCommand_v2> buildCommandsForGateway140(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway140(senderId, controller));
        commands.addAll(buildInCommandsForGateway140(senderId, controller));

        return commands;
    }

}
