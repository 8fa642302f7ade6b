/*
 * Checks whether any of the given controllers lacks channel commands that its controller type
 * requires, and adds the missing commands where it can. A switch on ControllerType maps each
 * supported type to one rule: a channel number and the command types that must exist on it. Each
 * rule has two halves, a check (isAbsentCommands_*) and a fix (updateCommands_* with add/remove
 * helpers), and both read the same map of channel key to command set from the
 * ChannelCommandsManager singleton. needUpdateCommandsOfAnyController only answers the question,
 * while updateCommandsOfControllersByCurrentApplicationVersion also writes through the manager and
 * reports which controllers it changed. The class keeps no state of its own; all reads and writes
 * go through ChannelCommandsManager.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static-only helper whose only fields are the two log constants, so calls need no setup and no
 * set order beyond what ChannelCommandsManager itself requires.
 */
public class CommandsUpdater {
    private static final String TAG = "1m_cCommandsUpdater";

    /**
     * Prefix for MivoLinLogWriter messages. The trailing space separates it from the method name
     * that follows.
     */
    private static final String TAG_LOG = "cCommandsUpdater ";

    /**
     * Read-only check, typically used to decide whether an update pass is worth running. It stops
     * at the first controller that needs an update. An empty collection gives false, and a null
     * collection throws NullPointerException in the for-each.
     */
    public static boolean needUpdateCommandsOfAnyController(Collection<Controller> controllers) {
        for (Controller curController : controllers) {
            if (needUpdateCommandsOfController(curController)) {
                // Only the first matching controller is logged, because the method returns right
                // after; later controllers are not examined.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needUpdateCommandsOfAnyController() NEED UPDATE curController type = " + curController.getType() + ", alias = " + curController.getAlias());
                return true;
            }
        }
        // Reached when the collection is empty or when no controller matched a rule, including
        // controllers whose type is null or has no rule.
        return false;
    }

    /**
     * Single hook between the per-controller question and the per-type rules; both the read-only
     * check and the update loop go through it.
     */
    private static boolean needUpdateCommandsOfController(Controller controller) {
        return needUpdateCommandsOfControllerByType(controller);
    }

    /**
     * Picks the rule for the controller's type. Types that share a case label share one rule, so,
     * for example, SonoffS55 and OittmSmartPlug are checked exactly like RelaySonoff300 on
     * channels 2 and 3.
     */
    private static boolean needUpdateCommandsOfControllerByType(Controller controller) {
        ControllerType type = controller.getType();

        // A switch on a null enum throws NullPointerException, so a controller without a type is
        // treated as needing nothing rather than failing the whole scan.
        if (type == null) {
            return false;
        }

        // These groupings must stay identical to the ones in updateCommandsOfControllerByType. If
        // a type is added here but not there, it is reported as needing an update that never gets
        // applied. Added only there, it never reaches the update.
        switch (type) {
            case RelaySonoffPower: return needUpdateCommands_SonoffPower(controller);
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                return needUpdateCommands_Sonoff300(controller);
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                return needUpdateCommands_Sonoff100(controller);
            case DeaDrive1M: return needUpdateCommands_DeaDrive1M(controller);
            case RgbDimmer130:
            case RgbDimmer130_FE:
            case MagicLed:
            case GosundSL2:
            case MagicLed3A:
                return needUpdateCommands_RgbDimmer130(controller);
            case RgbDimmer4:
            case RgbDimmer140:
            case Lamp20:
            case MagicLed4A:
                return needUpdateCommands_RgbDimmer4(controller);
            case H801Dimmer5:
            case DownLightFKDL101RGBWC:
            case SonoffB1:
            case MagicLed5A:
            case FL50W:
                return needUpdateCommands_H801Dimmer5(controller);
            case Gateway120: return needUpdateCommands_Gateway120(controller);
        }

        // Every type without a case label ends here, so it never counts as needing an update and
        // is never modified.
        return false;
    }

    /**
     * Every needUpdateCommands_* method follows the same pattern: build the keys of the
     * controller's channels, ask the manager for the commands of those channels under the
     * controller's system key, then run the type's absence check on that map.
     */
    private static boolean needUpdateCommands_SonoffPower(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        // The result is looked up later by the key that UniversalKeyHelper_ControllerIdentifier
        // builds for a channel number. Keys produced by ChannelsHelper and by that helper must
        // therefore match, or every rule would see its channel as having no commands.
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_SonoffPower_SensorsChannels(allCommandsOfChannels, controller);
    }

    /**
     * Both channel keys are rebuilt from the controller and a fixed channel number, not taken from
     * the list passed to the manager.
     */
    private static boolean isAbsentCommands_SonoffPower_SensorsChannels(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //Sonoff Power: каналы 7 и 8, команда InValue.

        Collection<ChannelCommand_v2> commandsOfChannelPower = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 7));

        Collection<ChannelCommand_v2> commandsOfMeterPower = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 8));


        // When the map has no entry for a channel key, Map.get yields null, and that null is what
        // gets passed on to getCommandByType_v2.
        ChannelCommand_v2 command_InVal_A_of_channelPower = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelPower, ChannelCommandType.InValue);
        ChannelCommand_v2 command_InVal_B_of_channelVoltameter = ChannelCommandsHelper.getCommandByType_v2(commandsOfMeterPower, ChannelCommandType.InValue);

        // Both commands must be missing for an update. Example: channel 7 has InValue but channel
        // 8 does not, so the result is false. The missing InValue on channel 8 is then not
        // reported and not added.
        return command_InVal_A_of_channelPower == null && command_InVal_B_of_channelVoltameter == null;

    }

    /**
     * Shared by RelaySonoff300, SonoffS55 and OittmSmartPlug; the fetch is identical to the Sonoff
     * Power variant.
     */
    private static boolean needUpdateCommands_Sonoff300(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_Sonoff300_SensorsChannels(allCommandsOfChannels, controller);
    }

    /**
     * Same shape as the Sonoff Power check, but on channels 2 and 3.
     */
    private static boolean isAbsentCommands_Sonoff300_SensorsChannels(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //каналы 2 и 3, команда InValue

        Collection<ChannelCommand_v2> commandsOfChannel2 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 2));

        Collection<ChannelCommand_v2> commandsOfChannel3 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 3));


        ChannelCommand_v2 command_InVal_A_of_channel2 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel2, ChannelCommandType.InValue);
        ChannelCommand_v2 command_InVal_B_of_channel3 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel3, ChannelCommandType.InValue);

        // As with Sonoff Power, the result is true only when both channels lack InValue. With
        // InValue on channel 2 and none on channel 3, no update is reported.
        return command_InVal_A_of_channel2 == null && command_InVal_B_of_channel3 == null;
    }

    /**
     * Shared by the five relay types in the Sonoff 100 case group.
     */
    private static boolean needUpdateCommands_Sonoff100(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_Sonoff100_In2_ActiveInactive(allCommandsOfChannels, controller);
    }
    /**
     * Unlike the two sensor checks above, this rule concerns two command types on one channel.
     */
    private static boolean isAbsentCommands_Sonoff100_In2_ActiveInactive(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //Sonoff 100: канал In2 (номер 3) должен иметь команды InActive и InInactive.
        Collection<ChannelCommand_v2> commandsOfChannelIn2 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 3));

        ChannelCommand_v2 inActiveCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelIn2, ChannelCommandType.InActive);
        ChannelCommand_v2 inInactiveCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelIn2, ChannelCommandType.InInactive);

        // Here a single gap is enough. Example: InActive present and InInactive missing gives
        // false || true, which is true.
        return inActiveCommand == null || inInactiveCommand == null;
    }

    /**
     * The fetch matches the other types; only the absence check differs.
     */
    private static boolean needUpdateCommands_DeaDrive1M(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_DeaRive1M_OutDrive_Close(allCommandsOfChannels, controller);
    }

    /**
     * OutClose on channel 0 is the only thing checked, yet the update for this type also removes
     * other commands. Once OutClose exists, those removals are never attempted again.
     */
    private static boolean isAbsentCommands_DeaRive1M_OutDrive_Close(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //Dea Drive 1M: канал 0 (привод), команда OutClose.

        Collection<ChannelCommand_v2> commandsOfDriveChannel0 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 0));

        ChannelCommand_v2 closeCommandOfDriveChannel0 = ChannelCommandsHelper.getCommandByType_v2(commandsOfDriveChannel0, ChannelCommandType.OutClose);

        // True means channel 0 has no OutClose, either because its set lacks one or because the
        // map had no entry for that key.
        return closeCommandOfDriveChannel0 == null;
    }

    /**
     * Shared by RgbDimmer130, RgbDimmer130_FE, MagicLed, GosundSL2 and MagicLed3A.
     */
    private static boolean needUpdateCommands_RgbDimmer130(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_RgbDimmer130_RgbEffect_OutSetVariant(allCommandsOfChannels, controller);
    }

    /**
     * Only OutSetVariant on channel 6 is examined; other commands on that channel do not affect
     * the result.
     */
    private static boolean isAbsentCommands_RgbDimmer130_RgbEffect_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //RGBDimmer : 6-й канал, эффект rgb, команда OutSetVariant.
        Collection<ChannelCommand_v2> commandsOfChannel6 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 6));

        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel6, ChannelCommandType.OutSetVariant);

        return OutSetVariantCommand == null;
    }

    /**
     * Shared by RgbDimmer4, RgbDimmer140, Lamp20 and MagicLed4A.
     */
    private static boolean needUpdateCommands_RgbDimmer4(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_RgbDimmer4_RgbEffect_OutSetVariant(allCommandsOfChannels, controller);
    }

    /**
     * Same rule as the RgbDimmer 130 group, applied to channel 8 instead of 6.
     */
    private static boolean isAbsentCommands_RgbDimmer4_RgbEffect_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //RgbDimmer4: 8-й канал, эффект rgb, команда OutSetVariant.
        Collection<ChannelCommand_v2> commandsOfChannel8 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 8));

        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel8, ChannelCommandType.OutSetVariant);

        return OutSetVariantCommand == null;
    }

    /**
     * The Gateway 120 rule spans two channels, and a gap on either one is enough.
     */
    private static boolean needUpdateCommands_Gateway120(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        // The || short-circuits. If channel 1 lacks OutOff, channel 2 is not examined here. The
        // update examines both channels on its own.
        return isAbsentCommands_Gateway120_Out2_OutOff(allCommandsOfChannels, controller)
                || isAbsentCommands_Gateway120_Out3_OutOff(allCommandsOfChannels, controller);
    }

    /**
     * Delegates with channel number 1; the Out2/Out3 method names and the numbers passed differ,
     * and only the numbers are used.
     */
    private static boolean isAbsentCommands_Gateway120_Out2_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        return isAbsentCommands_Gateway120_OutOff(allCommandsOfChannels, controller, 1);
    }

    /**
     * Delegates with channel number 2.
     */
    private static boolean isAbsentCommands_Gateway120_Out3_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        return isAbsentCommands_Gateway120_OutOff(allCommandsOfChannels, controller, 2);
    }

    /**
     * Parameterised check used for both Gateway 120 outputs; the same channel number must also be
     * passed to addCommand_Gateway120_OutOff so the check and the fix agree.
     */
    private static boolean isAbsentCommands_Gateway120_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller, int channelNumber) {
        Collection<ChannelCommand_v2> commandsOfChannel = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNumber));

        ChannelCommand_v2 outOffCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        return outOffCommand == null;
    }

    /**
     * Shared by H801Dimmer5, DownLightFKDL101RGBWC, SonoffB1, MagicLed5A and FL50W.
     */
    private static boolean needUpdateCommands_H801Dimmer5(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        return isAbsentCommands_H801Dimmer5_RgbEffect_OutSetVariant(allCommandsOfChannels, controller);
    }

    /**
     * Same OutSetVariant rule as the dimmer groups above, on channel 10.
     */
    private static boolean isAbsentCommands_H801Dimmer5_RgbEffect_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //H801 Dimmer 5: канал 10, эффект rgb, команда OutSetVariant.
        Collection<ChannelCommand_v2> commandsOfChannel10 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 10));

        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel10, ChannelCommandType.OutSetVariant);

        return OutSetVariantCommand == null;
    }

    /**
     * Runs the check for each controller and applies the fix where needed. The returned set lists
     * the changed controllers in iteration order. A controller appearing twice in the input is
     * added once if its equals/hashCode treat the two as the same.
     */
    public static LinkedHashSet<Controller> updateCommandsOfControllersByCurrentApplicationVersion(Collection<Controller> curControllers) {
        LinkedHashSet<Controller> changedControllers = new LinkedHashSet<>();
        for (Controller curController : curControllers) {
            // The first check. The private method below repeats it before changing anything, so
            // the commands are fetched from the manager twice for each controller that needs work.
            if (needUpdateCommandsOfController(curController)) {
                updateCommandsOfControllerByCurrentApplicationVersion(curController);
                // The controller is recorded as changed once the update call returns; what was
                // actually created or removed is not checked here.
                changedControllers.add(curController);
            }
        }
        // Empty when no controller needed changes, including an empty input.
        return changedControllers;
    }

    /**
     * Repeats the check so this method stays correct even if it is called without the caller's
     * check first.
     */
    private static void updateCommandsOfControllerByCurrentApplicationVersion(Controller controller) {
        if (needUpdateCommandsOfControllerByType(controller)) {
            updateCommandsOfControllerByType(controller);
        }
    }

    /**
     * Fetches the command map once and hands it to the type's update method. Its check and
     * add/remove helpers then all read that same map, and the map is not re-read after any create
     * or remove.
     */
    private static void updateCommandsOfControllerByType(Controller controller) {
        String systemKey = controller.getSystemKey();
        ArrayList<String> controllerChannelsKeys = ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, controllerChannelsKeys);
        ControllerType type = controller.getType();

        // Unreachable from the current caller, because a null type already fails the need check.
        // The map has still been fetched above before this return.
        if (type == null) {
            return;
        }

        // Groupings must match needUpdateCommandsOfControllerByType. MagicLed4A is listed first
        // here but belongs to the same group as there.
        switch (type) {
            case RelaySonoffPower: updateCommands_SonoffPower(allCommandsOfChannels, controller); break;
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                updateCommands_Sonoff300(allCommandsOfChannels, controller);
                break;
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                updateCommands_Sonoff100(allCommandsOfChannels, controller);
                break;
            case DeaDrive1M: updateCommands_DeaDrive1M(allCommandsOfChannels, controller); break;
            case RgbDimmer130:
            case RgbDimmer130_FE:
            case MagicLed:
            case GosundSL2:
            case MagicLed3A:
                updateCommands_RgbDimmer130(allCommandsOfChannels, controller);
                break;
            case MagicLed4A:
            case RgbDimmer4:
            case RgbDimmer140:
            case Lamp20:
                updateCommands_RgbDimmer4(allCommandsOfChannels, controller);
                break;
            case H801Dimmer5:
            case DownLightFKDL101RGBWC:
            case SonoffB1:
            case MagicLed5A:
            case FL50W:
                updateCommands_H801Dimmer5(allCommandsOfChannels, controller);
                break;
            case Gateway120: updateCommands_Gateway120(allCommandsOfChannels, controller); break;
        }
    }

    /**
     * Checks again on the freshly fetched map, so if another path added the commands in between,
     * nothing is created.
     */
    private static void updateCommands_SonoffPower(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_SonoffPower_SensorsChannels(allCommandsOfChannels, controller)) {
            addCommands_SonoffPower_SensorsChannels(allCommandsOfChannels, controller);
        }
    }

    /**
     * Called only when both channels lack InValue, so in practice both commands are created. The
     * per-channel guards still keep each creation from duplicating a command already in the map.
     */
    private static void addCommands_SonoffPower_SensorsChannels(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //Sonoff Power: добавить команду InValue в каналы 7 и 8.

        String channelPowerKey7 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 7);
        Collection<ChannelCommand_v2> commandsOfChannelPower7 = allCommandsOfChannels.get(channelPowerKey7);
        ChannelCommand_v2 commandInVal_A_of_ChannelPower7 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelPower7, ChannelCommandType.InValue);
        // The new command is created under the controller's system key and the channel's own key,
        // the same pair used to read it.
        if (commandInVal_A_of_ChannelPower7 == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelPowerKey7, ChannelCommandType.InValue);
        }

        String channelPowerKey8 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 8);
        Collection<ChannelCommand_v2> commandsOfChannelPower8 = allCommandsOfChannels.get(channelPowerKey8);
        ChannelCommand_v2 commandInVal_B_of_ChannelPower8 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelPower8, ChannelCommandType.InValue);
        // Channel 8 is handled on its own, so a failure to find channel 7's entry does not stop
        // this creation.
        if (commandInVal_B_of_ChannelPower8 == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelPowerKey8, ChannelCommandType.InValue);
        }

    }

    /**
     * Same guard-then-add pattern as Sonoff Power, on channels 2 and 3.
     */
    private static void updateCommands_Sonoff300(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_Sonoff300_SensorsChannels(allCommandsOfChannels, controller)) {
            addCommands_Sonoff300_SensorsChannels(allCommandsOfChannels, controller);
        }
    }

    /**
     * Each channel is checked separately before creating, so a command present in the map is never
     * created a second time by this method.
     */
    private static void addCommands_Sonoff300_SensorsChannels(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //добавить команду InValue в каналы 2 и 3.

        String channelKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 2);
        Collection<ChannelCommand_v2> commandsOfChannel2 = allCommandsOfChannels.get(channelKey2);
        ChannelCommand_v2 commandInVal_A_of_Channel2 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel2, ChannelCommandType.InValue);
        if (commandInVal_A_of_Channel2 == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey2, ChannelCommandType.InValue);
        }

        String channelKey3 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 3);
        Collection<ChannelCommand_v2> commandsOfChannel3 = allCommandsOfChannels.get(channelKey3);
        ChannelCommand_v2 commandInVal_B_of_Channel3 = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel3, ChannelCommandType.InValue);
        if (commandInVal_B_of_Channel3 == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey3, ChannelCommandType.InValue);
        }
    }

    /**
     * Unlike the sensor rules, this branch can be entered with one command already present; the
     * add method then creates only the missing one.
     */
    private static void updateCommands_Sonoff100(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_Sonoff100_In2_ActiveInactive(allCommandsOfChannels, controller)) {
            addCommands_Sonoff100_ChannelIn2_ActiveInactive(allCommandsOfChannels, controller);
        }
    }

    /**
     * The channel's commands are read once and reused for both checks; the first creation is not
     * reflected in the second lookup.
     */
    private static void addCommands_Sonoff100_ChannelIn2_ActiveInactive(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //Sonoff 100: добавить в канал In2 (номер 3) недостающие команды InActive и InInactive.
        String channelKey3 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 3);
        Collection<ChannelCommand_v2> commandsOfChannelIn3 = allCommandsOfChannels.get(channelKey3);

        // Example: if InActive exists and InInactive is missing, this branch is skipped and only
        // the InInactive branch below creates a command.
        ChannelCommand_v2 inActiveCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelIn3, ChannelCommandType.InActive);
        if (inActiveCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey3, ChannelCommandType.InActive);
        }

        // Checked against the same collection as the previous step, independently of whether
        // InActive was just created.
        ChannelCommand_v2 inInactiveCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannelIn3, ChannelCommandType.InInactive);
        if (inInactiveCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey3, ChannelCommandType.InInactive);
        }
    }

    /**
     * A missing OutClose on channel 0 triggers a reshaping of channels 0 and 1, not just an
     * addition.
     */
    private static void updateCommands_DeaDrive1M(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_DeaRive1M_OutDrive_Close(allCommandsOfChannels, controller)) {
            // The three removals run before the addition, and all four steps read the map fetched
            // once in updateCommandsOfControllerByType. Each removal is skipped when its command
            // is absent, so re-running them is harmless.
            removeCommand_DeaDrive1M_ChannelOutDrive_Off(allCommandsOfChannels, controller);
            removeCommand_DeaDrive1M_ChannelOutLock_Stop(allCommandsOfChannels, controller);
            removeCommand_DeaDrive1M_ChannelOutLock_Off(allCommandsOfChannels, controller);
            // The map was just found lacking OutClose on channel 0 and is not re-read, so this
            // call creates it.
            addCommand_DeaDrive1M_ChannelOutDrive_Close(allCommandsOfChannels, controller);
        }
    }

    /**
     * Removes the OutOff command from channel 0, the drive channel, by its own key.
     */
    private static void removeCommand_DeaDrive1M_ChannelOutDrive_Off(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        Collection<ChannelCommand_v2> commandsOf0Channels = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 0));

        ChannelCommand_v2 offOutDriveChannel0Command = ChannelCommandsHelper.getCommandByType_v2(commandsOf0Channels, ChannelCommandType.OutOff);

        if (offOutDriveChannel0Command != null) {
            // removeCommands takes a collection of keys; a singleton is used to remove exactly one
            // command.
            ChannelCommandsManager.getInstance().removeCommands(Collections.singleton(offOutDriveChannel0Command.getKey()));
        }
    }

    /**
     * Removes OutStop from channel 1. The variable name contains a non-Latin letter and must be
     * typed exactly as it stands when edited.
     */
    private static void removeCommand_DeaDrive1M_ChannelOutLock_Stop(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        Collection<ChannelCommand_v2> commandsOfChannels1 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 1));

        ChannelCommand_v2 stopOutLoсkChannel1Command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannels1, ChannelCommandType.OutStop);

        if (stopOutLoсkChannel1Command != null) {
            ChannelCommandsManager.getInstance().removeCommands(Collections.singleton(stopOutLoсkChannel1Command.getKey()));
        }
    }

    /**
     * Separate lookup of channel 1 for OutOff. It reads the map entry again rather than sharing
     * the collection from the OutStop removal, but neither removal changes the map here.
     */
    private static void removeCommand_DeaDrive1M_ChannelOutLock_Off(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        Collection<ChannelCommand_v2> commandsOfChannels1 = allCommandsOfChannels.get(
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 1));

        ChannelCommand_v2 offOutLockChannel1Command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannels1, ChannelCommandType.OutOff);

        if (offOutLockChannel1Command != null) {
            ChannelCommandsManager.getInstance().removeCommands(Collections.singleton(offOutLockChannel1Command.getKey()));
        }
    }

    /**
     * Guarded creation of OutClose on channel 0; the variable name says Off, but the command
     * looked up and created is OutClose.
     */
    private static void addCommand_DeaDrive1M_ChannelOutDrive_Close(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        String channelKey0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 0);
        Collection<ChannelCommand_v2> commandsOfDriveChannel0 = allCommandsOfChannels.get(channelKey0);
        ChannelCommand_v2 offOutDriveChannel0Command = ChannelCommandsHelper.getCommandByType_v2(commandsOfDriveChannel0, ChannelCommandType.OutClose);
        if (offOutDriveChannel0Command == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey0, ChannelCommandType.OutClose);
        }
    }

    /**
     * Same guard-then-add shape as the other single-command rules.
     */
    private static void updateCommands_RgbDimmer130(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_RgbDimmer130_RgbEffect_OutSetVariant(allCommandsOfChannels, controller)) {
            addCommand_RgbDimmer130_ChannelEffectRgb_OutSetVariant(allCommandsOfChannels, controller);
        }
    }

    /**
     * Creates OutSetVariant on channel 6 only if the map still shows none there.
     */
    private static void addCommand_RgbDimmer130_ChannelEffectRgb_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //RgbDimmer 130: добавить в 6-й канал (эффект rgb) команду OutSetVariant.
        String channelKey6 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 6);
        Collection<ChannelCommand_v2> commandsOfChannel6 = allCommandsOfChannels.get(channelKey6);
        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel6, ChannelCommandType.OutSetVariant);
        if (OutSetVariantCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey6, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * Guard for the RgbDimmer 4 group on channel 8.
     */
    private static void updateCommands_RgbDimmer4(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_RgbDimmer4_RgbEffect_OutSetVariant(allCommandsOfChannels, controller)) {
            addCommand_RgbDimmer4_ChannelEffectRgb_OutSetVariant(allCommandsOfChannels, controller);
        }
    }

    /**
     * Creates OutSetVariant on channel 8 under the controller's system key.
     */
    private static void addCommand_RgbDimmer4_ChannelEffectRgb_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //RgbDimmer4: добавить в 8-й канал (эффект rgb) команду OutSetVariant.
        String channelKey8 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 8);
        Collection<ChannelCommand_v2> commandsOfChannel8 = allCommandsOfChannels.get(channelKey8);
        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel8, ChannelCommandType.OutSetVariant);
        if (OutSetVariantCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey8, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * Guard for the H801 group on channel 10.
     */
    private static void updateCommands_H801Dimmer5(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_H801Dimmer5_RgbEffect_OutSetVariant(allCommandsOfChannels, controller)) {
            addCommand_H801Dimmer5_ChannelEffectRgb_OutSetVariant(allCommandsOfChannels, controller);
        }
    }

    /**
     * Creates OutSetVariant on channel 10 only if it is absent.
     */
    private static void addCommand_H801Dimmer5_ChannelEffectRgb_OutSetVariant(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        //H801 Dimmer 5: добавить в канал 10 (эффект rgb) команду OutSetVariant.
        String channelKey10 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, 10);
        Collection<ChannelCommand_v2> commandsOfChannel10 = allCommandsOfChannels.get(channelKey10);
        ChannelCommand_v2 OutSetVariantCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel10, ChannelCommandType.OutSetVariant);
        if (OutSetVariantCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey10, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * Both outputs are checked without short-circuiting, so each missing OutOff is added. Example:
     * channel 1 has OutOff and channel 2 does not, so only channel 2 gets a new command.
     */
    private static void updateCommands_Gateway120(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        if (isAbsentCommands_Gateway120_Out2_OutOff(allCommandsOfChannels, controller)) {
            addCommand_Gateway120_Out2_OutOff(allCommandsOfChannels, controller);
        }
        // Runs even if the first block created a command, because it concerns a different channel
        // key.
        if (isAbsentCommands_Gateway120_Out3_OutOff(allCommandsOfChannels, controller)) {
            addCommand_Gateway120_Out3_OutOff(allCommandsOfChannels, controller);
        }
    }

    /**
     * Passes channel number 1, matching isAbsentCommands_Gateway120_Out2_OutOff.
     */
    private static void addCommand_Gateway120_Out2_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        addCommand_Gateway120_OutOff(allCommandsOfChannels, controller, 1);
    }

    /**
     * Passes channel number 2, matching isAbsentCommands_Gateway120_Out3_OutOff.
     */
    private static void addCommand_Gateway120_Out3_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller) {
        addCommand_Gateway120_OutOff(allCommandsOfChannels, controller, 2);
    }

    /**
     * Shared guarded creation of OutOff for a given channel number. The number must be the same
     * one used by the matching check, or the check and the fix look at different channels.
     */
    private static void addCommand_Gateway120_OutOff(Map<String, Set<ChannelCommand_v2>> allCommandsOfChannels, Controller controller, int channelNum) {
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannelByNumber(controller, channelNum);
        Collection<ChannelCommand_v2> commandsOfChannel = allCommandsOfChannels.get(channelKey);
        ChannelCommand_v2 OutOffCommand = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);
        if (OutOffCommand == null) {
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.OutOff);
        }
    }

}
