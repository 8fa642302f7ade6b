package com.mivolin.core_1msmartphone.model.channels.commands;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GuardGsmRf1mHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the command sets offered for each controller model. Every command is keyed by the
 * controller and one of its channels, looked up by channel number. Missing channels quietly
 * shorten the result and never raise an error.
 */
public class CommandsBuilder {
    /**
     * Input commands for the Sonoff Mini relay. Channels 1 to 3 each get an active/inactive pair,
     * and the Temp-Hum commands follow. If all three channels exist, that is 6 commands plus
     * Temp-Hum. If channel 2 is missing, only the 2 commands for channel 1 come back.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffMini(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //In:
        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // A missing channel ends the build right here. Later channel numbers are never looked up,
        // even if they exist, so channel numbers are expected to be contiguous from 1.
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //2
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //3
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 3);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));


        //каналы Temp-Hum:
        list.addAll(buildInTempChannelCommandsForRelayTempHum(uid, originController));
        // The humidity commands, like the temperature ones just above, are reached only when
        // channels 1, 2 and 3 all exist. Any early return skips both.
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }



//Sonoff R3

    private static Set<ChannelCommand_v2> buildCommandsForSonoffR3(String uid, Controller originController) {
        // Out and In are built separately, so a missing output channel 0 does not stop the input
        // commands. Merging into a HashSet collapses commands that are equal, and it keeps no
        // order from the two lists.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForSonoffR3(uid, originController));
        set.addAll(buildInCommandsForSonoffR3(uid, originController));
        return set;
    }

    /**
     * Sonoff R3 has a single output on channel 0, offered as on, off and stop.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffR3(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();
        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOff, false));
        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(uid, key, ChannelCommandType.OutStop, false);
        // Only the stop command is given an alias, taken from the type's own name. On and off are
        // left as the factory builds them.
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());
        list.add(stopCommand);

        return list;
    }

    /**
     * Same contiguous rule as the Sonoff Mini inputs. A gap at 1, 2 or 3 drops every later channel
     * and all Temp-Hum commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoffR3(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //2
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //3
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 3);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));



        //каналы Temp-Hum:
        list.addAll(buildInTempChannelCommandsForRelayTempHum(uid, originController));
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }


    //Yewelink Relay

    private static Set<ChannelCommand_v2> buildCommandsForYewelinkRelay(String uid, Controller originController) {
        // Same layout as Sonoff R3: output channel 0 plus inputs 1 to 3 and Temp-Hum.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForYewelinkRelay(uid, originController));
        set.addAll(buildInCommandsForYewelinkRelay(uid, originController));
        return set;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForYewelinkRelay(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();
        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOff, false));
        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(uid, key, ChannelCommandType.OutStop, false);
        // As for Sonoff R3, only the stop command carries an alias.
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());
        list.add(stopCommand);

        return list;
    }

    private static ArrayList<ChannelCommand_v2> buildInCommandsForYewelinkRelay(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // Returns at the first missing input channel, so Temp-Hum is reached only with channels 1
        // to 3 all present.
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //2
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //3
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 3);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));



        //каналы Temp-Hum:
        list.addAll(buildInTempChannelCommandsForRelayTempHum(uid, originController));
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }



    //Sonoff CISL

    private static Set<ChannelCommand_v2> buildCommandsForSonoffCisl(String uid, Controller originController) {
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForSonoffCisl(uid, originController));
        set.addAll(buildInCommandsForSonoffCisl(uid, originController));
        return set;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffCisl(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();
        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOff, false));
        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(uid, key, ChannelCommandType.OutStop, false);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());
        list.add(stopCommand);

        return list;
    }

    /**
     * CISL has only two inputs. Temp-Hum is reached when channels 1 and 2 exist, and channel 3 is
     * never looked up.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoffCisl(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //2
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));




        //каналы Temp-Hum:
        list.addAll(buildInTempChannelCommandsForRelayTempHum(uid, originController));
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }

    //Leakage

    private static Set<ChannelCommand_v2> buildCommandsForLeakage(String uid, Controller originController) {
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForLeakage(uid, originController));
        set.addAll(buildInCommandsForLeakage(uid, originController));
        return set;
    }

    /**
     * Leakage has two outputs, channels 0 and 1. Each gets the five states open, close, opening,
     * closing and interstitial, so both channels present gives 10 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForLeakage(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();
        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpen, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClose, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpening, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClosing, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutInterstitial, false));

        //1
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // Channel 1 is only reached when channel 0 exists. A missing channel 0 yields an empty
        // output list even if channel 1 is there.
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpen, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClose, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpening, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClosing, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutInterstitial, false));

        return list;
    }

    /**
     * Leakage inputs: channels 2 and 3 give active/inactive pairs, and channels 4 to 7 give one
     * value command each. All present gives 2+2+4 = 8 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForLeakage(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //2
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        //3
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 3);
        if (chan == null) {
            return list;
        }
        key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));


        //4
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 4);
        // Stops at the first gap in 2 to 7. For example, a missing channel 4 also drops the value
        // commands for 5, 6 and 7.
        if (chan == null) {
            return list;
        }
        // The key is built inline here because a value channel needs it only once.
        list.add(CommandsFactory.createCommand(uid,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                ChannelCommandType.InValue, false));
        //5
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 5);
        if (chan == null) {
            return list;
        }
        list.add(CommandsFactory.createCommand(uid,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                ChannelCommandType.InValue, false));

        //6
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 6);
        if (chan == null) {
            return list;
        }
        list.add(CommandsFactory.createCommand(uid,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                ChannelCommandType.InValue, false));
        //7
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 7);
        if (chan == null) {
            return list;
        }
        list.add(CommandsFactory.createCommand(uid,
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                ChannelCommandType.InValue, false));

        return list;
    }

    //Leakage-100

    private static Set<ChannelCommand_v2> buildCommandsForLeakage100(String uid, Controller originController) {
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForLeakage100(uid, originController));
        set.addAll(buildInCommandsForLeakage100(uid, originController));
        return set;
    }

    /**
     * Leakage-100 has a single output on channel 0 with the same five states as Leakage.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForLeakage100(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpen, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClose, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpening, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClosing, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutInterstitial, false));

        return list;
    }

    /**
     * Unlike the other builders, each channel here is checked on its own, so a missing channel is
     * skipped and the later ones are still built. With only channels 1 and 3 present, the result
     * is 2 + 1 = 3 commands.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForLeakage100(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        if (chan != null) {
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        }

        //2
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 2);
        if (chan != null) {
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));
        }
        //3
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 3);
        // Channels 3 and 4 are value channels and get a single command each, not an
        // active/inactive pair.
        if (chan != null) {
            list.add(CommandsFactory.createCommand(uid,
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                    ChannelCommandType.InValue, false));
        }
        //4
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 4);
        if (chan != null) {
            list.add(CommandsFactory.createCommand(uid,
                    UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan),
                    ChannelCommandType.InValue, false));
        }




        return list;
    }












    //GateIr1m

    private static Set<ChannelCommand_v2> buildCommandsForGateIr1m(String uid, Controller originController) {
        // Each channel in the IR range gets OutOn together with InActive and InInactive. No OutOff
        // is built for these channels.
        Set<ChannelCommand_v2> set = new HashSet<>();
        // Both ends of the range are inclusive. The loop returns at the first missing channel, so
        // the channels after a gap are not built.
        for (int i = GateIr1mHelper.CHANNEL_NUMBER_IR_FIRST; i <= GateIr1mHelper.CHANNEL_NUMBER_IR_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }

        return set;
    }


    //GateRf1m

    private static Set<ChannelCommand_v2> buildCommandsForGateRf1m(String uid, Controller originController) {
        // RF channels first, then IR channels, using the ranges from GateRfIr1mHelper.
        Set<ChannelCommand_v2> set = new HashSet<>();
        for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= GateRfIr1mHelper.CHANNEL_NUMBER_RF_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                // This returns from the whole method, not just the RF loop. A gap anywhere in the
                // RF range means the IR loop below never runs.
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }
        // Reached only when every RF channel from first to last exists.
        for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_IR_FIRST; i <= GateRfIr1mHelper.CHANNEL_NUMBER_IR_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }

        return set;
    }


    //GateRfGsm1m

    private static Set<ChannelCommand_v2> buildCommandsForGateRfGsm1m(String uid, Controller originController) {
        // Uses the RF range from GuardGsmRf1mHelper. Each channel gets the same three commands as
        // the other gate builders, and the build stops at the first missing channel.
        Set<ChannelCommand_v2> set = new HashSet<>();
        for (int i = GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= GuardGsmRf1mHelper.CHANNEL_NUMBER_RF_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }

        return set;
    }

}
