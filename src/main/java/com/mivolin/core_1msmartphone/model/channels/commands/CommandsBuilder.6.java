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
 * Builds the command lists for one controller model at a time. Each builder looks up channels by
 * number and keys every command with createKeyForChannel for that channel.
 */
public class CommandsBuilder {

    /**
     * Builds output commands for channels 0 to 3. controllerMacId is passed unchanged into every
     * command. If none of the four channels exists, the list is empty.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway140(String controllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        // Channel 0 gets OutOpen, channel 1 gets OutClose, and channels 2 and 3 get OutOff. Every
        // channel also gets OutOn and OutStop. With all four channels present the list holds 12
        // commands, in channel order.
        Channel lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        // key is reused across the blocks but is always reassigned before use, so no command
        // carries another channel's key.
        String key = null;
        // Unlike the relay builders, an absent channel here is only skipped, and the later
        // channels are still checked. A gap at channel 1 still leaves the commands for channels 0,
        // 2 and 3.
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOpen, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutClose, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOff, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 3);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOff, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        return result;
    }

    /**
     * Reads only channels 4 and 5. Each channel that exists yields an active and inactive pair, so
     * the list holds 0, 2 or 4 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForGateway140(String controllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 4);
        String key = null;

        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            // Channel 4 reports opened and not opened, and channel 5 below reports closed and not
            // closed. The aliases carry the wording, while the types stay InActive and InInactive.
            ChannelCommand_v2 cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InActive, false);
            // The alias text comes from the app's string resources, so AppCore.getContext() must
            // return a usable context before this runs.
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_opened));

            result.add(cmdIn);

            cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InInactive, false);
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_not_opened));

            result.add(cmdIn);
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 5);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            ChannelCommand_v2 cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InActive, false);
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_closed));

            result.add(cmdIn);

            cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InInactive, false);
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_not_closed));

            result.add(cmdIn);

        }

        return result;
    }

    /**
     * Uses only channel 0. Returns an empty set when that channel is absent, otherwise two
     * commands.
     */
    private static Set<ChannelCommand_v2> buildCommandsForJingvooSMAW713(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        // The commands sent stay OutOn and OutOff. Only their aliases take the OutOpen and
        // OutClose names, so what is shown reads as open and close while what is sent is on and
        // off.
        ChannelCommand_v2 lChannelCommand_v2 = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false);
        lChannelCommand_v2.setAlias(ChannelCommandType.OutOpen.getName());
        result.add(lChannelCommand_v2);

        lChannelCommand_v2 = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false);
        lChannelCommand_v2.setAlias(ChannelCommandType.OutClose.getName());
        result.add(lChannelCommand_v2);

        return result;
    }

    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        // Out commands are added before in commands, but a HashSet keeps no order. Commands that
        // are equal under ChannelCommand_v2's equals and hashCode are kept only once.
        result.addAll(buildOutCommandsForRelaySonoff300(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoff300(pControllerMacId, pController));

        return  result;
    }

    /**
     * Uses only channel 0. Returns an empty list when it is absent, otherwise OutOn, OutOff and
     * OutStop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false));

        // Only OutStop is given an alias, which is its own type name. OutOn and OutOff get no
        // alias here.
        ChannelCommand_v2 command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutStop, false);
        command.setAlias(ChannelCommandType.OutStop.getName());
        result.add(command);

        return result;
    }

    /**
     * Channel 1 is read as a button, and channels 2 and 3 as readings. That gives at most 2 + 1 +
     * 1 = 4 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
            // The early return here and in the blocks below means a missing channel 2 also skips
            // channel 3.
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InActive, false);
            // Setting the alias after add still reaches the listed command, because the list holds
            // the same object. The caller's set is filled only after this method returns, so the
            // alias is in place before hashing.
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InInactive, false);
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            // A reading channel gets a single InValue command with no alias.
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 3);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Joins the out and in commands into one set. The same ordering and equality rules apply as
     * for the other joined builders.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffTouch(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelaySonoffTouch(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoffTouch(pControllerMacId, pController));

        return  result;
    }

    /**
     * Uses only channel 0. Returns an empty list when it is absent, otherwise OutOn, OutOff and
     * OutStop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoffTouch(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutStop, false);
        command.setAlias(ChannelCommandType.OutStop.getName());
        result.add(command);

        return result;
    }

    /**
     * Channel 1 is read as a button. The blocks after it add InValue commands and stop at the
     * first absent channel.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffTouch(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
            // The early return here and in the blocks below stops the list at the first absent
            // channel.
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InActive, false);
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InInactive, false);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));
            result.add(command);
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Joins the out and in commands into one set. Order is not kept, and equal commands collapse
     * into one.
     */
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffPower(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelaySonoffPower(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoffPower(pControllerMacId, pController));

        return  result;
    }

    /**
     * Uses only channel 0. Returns an empty list when it is absent, otherwise OutOn, OutOff and
     * OutStop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoffPower(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutStop, false);
        command.setAlias(ChannelCommandType.OutStop.getName());
        result.add(command);

        return result;
    }

    /**
     * Channel 1 is read as a button, and channels 2 to 9 as readings. That gives at most 2 + 8 =
     * 10 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffPower(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
            // Each block returns as soon as its channel is absent, so channels must follow from 1
            // without a gap. A missing channel 2 drops the InValue commands for channels 3 to 9
            // even when they exist.
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InActive, false);
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InInactive, false);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));
            result.add(command);
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 3);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 4);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 5);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 6);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 7);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 8);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 9);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Joins the out and in commands into one set. Order is not kept, and equal commands collapse
     * into one.
     */
    private static Set<ChannelCommand_v2> buildCommandsForSocket100_1m(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForSocket100_1m(pControllerMacId, pController));
        result.addAll(buildInCommandsForSocket100_1m(pControllerMacId, pController));

        return  result;
    }

    /**
     * Uses only channel 0. Returns an empty list when it is absent, otherwise OutOn, OutOff and
     * OutStop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSocket100_1m(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutStop, false);
        command.setAlias(ChannelCommandType.OutStop.getName());
        result.add(command);

        return result;
    }

    /**
     * Channel 1 is read as a button, and channels 2 to 9 as readings. That gives at most 10
     * commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSocket100_1m(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
            // Each block returns as soon as its channel is absent, so channels must follow from 1
            // without a gap. Only the channels before the first absent one get commands.
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InActive, false);
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InInactive, false);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));
            result.add(command);
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 3);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 4);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 5);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 6);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 7);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 8);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        {
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 9);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);
            result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InValue, false));
        }

        return result;
    }

    /**
     * Joins the out and in commands into one set. Order is not kept, and equal commands collapse
     * into one.
     */
    private static Set<ChannelCommand_v2> buildCommandsForDigooNXSP202(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForDigooNXSP202(pControllerMacId, pController));
        result.addAll(buildInCommandsForDigooNXSP202(pControllerMacId, pController));

        return result;
    }

}
