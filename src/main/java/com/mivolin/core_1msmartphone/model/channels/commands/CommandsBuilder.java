/*
 * Builds the sets of ChannelCommand_v2 objects that a controller's channels offer, each one tied
 * to a channel key from UniversalKeyHelper_ControllerIdentifier and created through
 * CommandsFactory. buildCommandsOfPhysicalChannels runs at most one type-specific builder, chosen
 * by a long if-else chain of ControllersHelper predicates, and then appends guard and GSM channel
 * commands whatever the type. Separate entry points serve virtual flag and button channels and
 * control groups, and a few package-visible helpers build single commands or small jalousie and
 * gate sets for other classes. Every type builder looks channels up by number in
 * controller.getChannels() and either skips or stops at a missing channel, so the output depends
 * on which channels the Controller object holds. All members are static, nothing is cached between
 * calls, and each call returns newly built collections.
 */
package com.mivolin.core_1msmartphone.model.channels.commands;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GuardGsmRf1mHelper;
import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RfBridgeAlarm1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;

/**
 * Class for build commands for controllers of different types.
 * Can create commands for controller only!
 * */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "unused", "MismatchedReadAndWriteOfArray", "WeakerAccess"})
public class CommandsBuilder {

    private final static String TAG = "1m_cCommandsBuilder";

    /** Object must have pair (Controller, Channel). */
    static Set<ChannelCommand_v2> buildCommandsOfVirtualChannels(String apiVersion, Controller controller, Channel channel) {

        // Flags are tested before buttons, so a channel number that both VirtualChannelsHelper
        // predicates accept is treated as a flag. The result comes back typed as Set, but the flag
        // and button builders hand back a LinkedHashSet, so a caller that iterates sees their
        // insertion order. Only the channel number decides the branch; the controller is used only
        // later, to build the key.
        if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            // A flag channel yields two commands, OutOn then OutOff, sharing one key.
            return buildCommandsOfVirtualChannel_Flag(apiVersion, controller, channel);
        }
        else if (VirtualChannelsHelper.isButtonByNumber(channel.getNumber())) {
            // A button channel yields a single OutOn command and nothing else.
            return buildCommandsOfVirtualChannel_Button(apiVersion, controller, channel);
        }
        else {
            // Any other virtual channel number gives a new empty HashSet rather than null, so
            // callers can iterate or addAll the result without a null check.
            return new HashSet<>();
        }
    }

    // Gives a virtual flag channel exactly two commands on one key, OutOn first and OutOff second.
    // No alias is set on either, unlike the guard, alarm and many relay builders below, which copy
    // the type's name into the alias. apiVersion is passed through unchanged as the first
    // createCommand argument.
    private static LinkedHashSet<ChannelCommand_v2> buildCommandsOfVirtualChannel_Flag(String apiVersion, Controller controller, Channel channel) {

        // LinkedHashSet keeps insertion order, so OutOn is listed before OutOff for callers that
        // display the commands.
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // Both commands are built from this single key, so they differ only by their command type.
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 onCmd, offCmd;

        // The last createCommand argument, which buildCommand near the end of this class calls
        // override, is false on every direct createCommand call in this class; only
        // buildCommandsOfControlGroup reaches createCommand with true.
        onCmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(onCmd);

        // Added second, so it follows OutOn when the set is iterated.
        offCmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
        result.add(offCmd);

        // The set is new on each call; a caller may add to it without affecting later calls.
        return result;
    }

    // A virtual button exposes only an on command, so unlike the flag builder there is no OutOff
    // entry. The result holds one element, again unaliased.
    private static LinkedHashSet<ChannelCommand_v2> buildCommandsOfVirtualChannel_Button(String apiVersion, Controller controller, Channel channel) {

        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // Same key construction as for flags: controller plus this channel.
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);


        // The only command a button channel gets; the local name outOn mirrors the type.
        ChannelCommand_v2 outOn = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(outOn);

        // Returned as a LinkedHashSet so the caller's Set keeps a stable single-element order.
        return result;
    }

    /** Creates commands for regular controllers(not virtual). Creates only commands, excludes channel object(value, type)! */
    static public Set<ChannelCommand_v2> buildCommandsOfPhysicalChannels(String apiVersion, Controller controller) {

        // LinkedHashSet keeps the blocks in call order: the type-specific commands first, then
        // guard commands, then GSM commands. Inside a block the order is whatever the builder's
        // collection yields, and most type builders return a HashSet, so that inner order follows
        // hashing rather than channel number. Whether two equal-looking commands from different
        // blocks collapse into one depends on how ChannelCommand_v2 defines equality.
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // Only the first predicate that matches runs its builder, so the order of these branches
        // decides which builder a controller gets when more than one predicate accepts it. This
        // branch leads to a superset of the plain two-output layout below: the same outputs and
        // inputs plus value commands for channels 9, 10 and 11.
        if(ControllersHelper.isRelay22E(controller)) {
            result.addAll(buildCommandsForRelay22E(apiVersion, controller));
        }

        else if(ControllersHelper.isRoller100(controller) || ControllersHelper.isRoller110(controller) || ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) {
            // Four predicates share the two-output builder. Channels 0 and 1 get five commands
            // each and inputs 2 and 3 get InActive and InInactive, so a controller holding all
            // four channels receives 14 commands, counted before any collapsing by the set.
            result.addAll(buildCommandsForRelay22(apiVersion, controller));
        }

        else if(ControllersHelper.isRelay220(controller)) {
            result.addAll(buildCommandsForRelay22(apiVersion, controller));
        }

        else if(ControllersHelper.isSonoffT1Roll(controller) || ControllersHelper.isRoller220_1M(controller) || ControllersHelper.isRollerSwitch1M(controller) || ControllersHelper.isRoller221_1M(controller)) {
            // These four predicates share the roller builder: outputs 0 and 1 get OutStop plus
            // OutOpen or OutClose, and channels 2 and 3 get the InActive and InInactive pair, up
            // to 8 commands.
            result.addAll(buildCommandsForRolletWithoutIn(apiVersion, controller));
        }

        else if(ControllersHelper.isRoller120_1M(controller) || ControllersHelper.isRoller140_1M(controller)) {
            // Same channel layout and the same commands as the previous branch, produced by a
            // separate set of helpers.
            result.addAll(buildCommandsForRolletTwoIn(apiVersion, controller));
        }

        else if(ControllersHelper.isRelay133(controller)) {
            // Three outputs on channels 0–2 and three inputs on channels 3–5; the first output
            // gets the widest set, eight commands, as traced in buildOutCommandsForRelay133.
            result.addAll(buildCommandsForRelay133(apiVersion, controller));
        }

        else if(ControllersHelper.isLeakage(controller)) {
            // Two outputs carrying five open and close state commands each, then discrete inputs 2
            // and 3 and value inputs 4–7, built as one chain that stops at the first missing
            // channel.
            result.addAll(buildCommandsForLeakage(apiVersion, controller));
        }

        else if(ControllersHelper.isLeakage100(controller)) {
            // One output with the same five state commands, then inputs 1–4, each checked on its
            // own so a gap does not hide later inputs.
            result.addAll(buildCommandsForLeakage100(apiVersion, controller));
        }

        else if(ControllersHelper.isGateIr1m(controller)) {
            // The IR, RF and bridge builders from here walk inclusive channel ranges whose bounds
            // are constants on their helper classes; the first missing channel in a range ends
            // that builder.
            result.addAll(buildCommandsForGateIr1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGateRfIr1m(controller)) {
            // The RF range is walked before the IR range, and a gap in the RF range returns before
            // any IR channel is built.
            result.addAll(buildCommandsForGateRf1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGuardGsmRf1m(controller)) {
            // Only the RF range is built in this branch; this controller's guard and GSM channels
            // come from the two builders that run after the chain, when its helper supplies a
            // guard or GSM helper.
            result.addAll(buildCommandsForGateRfGsm1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGateRfIrFe(controller)) {
            // RF range then IR range, with the range bounds named UI_CHANNEL_NUMBER_* on the
            // helper class.
            result.addAll(buildCommandsForGateRfFe(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridge(controller)) {
            // A single range from CHANNEL_NUMBER_FIRST to CHANNEL_NUMBER_LAST, three commands per
            // channel.
            result.addAll(buildCommandsForSonoffRfBridge(apiVersion, controller));
        }
        else if(ControllersHelper.isRfBridgeAlarm1m(controller)) {
            // Besides its RF range, channel 2 also receives OutOn and OutOff, added after the
            // loop.
            result.addAll(buildCommandsForRfBridgeAlarm1m(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridgeHttp(controller)) {
            // Same three-commands-per-channel range walk as the plain bridge branch, with bounds
            // from its own helper.
            result.addAll(buildCommandsForSonoffRfBridgeHttp(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridgeIr(controller)) {
            // RF range and then IR range, like the branch for the RF/IR gate.
            result.addAll(buildCommandsForSonoffRfBridgeIr(apiVersion, controller));
        }
        else if(ControllersHelper.isYewelinkRelay(controller)) {
            // From here down to the power group, most relay branches give output 0 the triple
            // OutOn, OutOff and an aliased OutStop, and they differ mainly in their input
            // channels.
            result.addAll(buildCommandsForYewelinkRelay(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffMini(controller)) {
            // Output 0 triple, discrete inputs 1–3, then value commands on channels 2 and 3 from
            // the temperature and humidity helpers.
            result.addAll(buildCommandsForRelaySonoffMini(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoff100(controller)) {
            // Same layout as the previous branch: output 0 triple, inputs 1–3 and the two value
            // commands on channels 2 and 3.
            result.addAll(buildCommandsForRelaySonoff100(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffR3(controller)) {
            // Same output and input layout again, built by its own pair of helpers.
            result.addAll(buildCommandsForSonoffR3(apiVersion, controller));
        }
        else if(ControllersHelper.isEsp01(controller)) {
            // Output 0 triple and inputs 1 and 2; channel 2 later also receives an InValue, so it
            // ends up with three commands.
            result.addAll(buildCommandsForEsp01(apiVersion, controller));
        }
        else if(ControllersHelper.isEnergyFilter1M(controller)) {
            // One switchable output on channel 0 plus a value command for each of channels 6, 7
            // and 8.
            result.addAll(buildCommandsForRelayEnergyFilter(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffSlampher(controller)) {
            // Output 0 triple with only OutStop aliased, then inputs on channels 1 and 2.
            result.addAll(buildCommandsForSonoffSlampher(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffCisl(controller)) {
            // Output 0 triple, discrete inputs 1 and 2, then InValue on channels 2 and 3.
            result.addAll(buildCommandsForSonoffCisl(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoff300(controller)) {
            // Output 0 triple, a button input on channel 1 with localized pressed and unpressed
            // labels, and value inputs 2 and 3.
            result.addAll(buildCommandsForRelaySonoff300(apiVersion, controller));
        }
        else if (ControllersHelper.isJingvooSMAW713(controller)) {
            // A single channel 0 whose OutOn and OutOff commands are labelled with the open and
            // close names.
            result.addAll(buildCommandsForJingvooSMAW713(apiVersion, controller));
        }

        else if(ControllersHelper.isBarrier100(controller)) {
            // Barrier and gateway inputs take their labels from Android string resources through
            // AppCore.getContext(), so the application context must be reachable when commands are
            // built and the labels follow the device language at that moment.
            result.addAll(buildCommandsForBarrier100(apiVersion, controller));
        }

        else if(ControllersHelper.isBarrier120(controller)) {
            // Output 0 takes OutOn, outputs 1 and 2 take OutSetValue, and inputs move to channels
            // 3 and 4.
            result.addAll(buildCommandsForBarrier120(apiVersion, controller));
        }

        else if(ControllersHelper.isGateway100(controller)) {
            // Same channels and labels as the single-output barrier branch above.
            result.addAll(buildCommandsForGateway100(apiVersion, controller));
        }
        else if(ControllersHelper.isGateway110(controller)) {
            // Two OutOn-only outputs on channels 0 and 1 and inputs on channels 2 and 3.
            result.addAll(buildCommandsForGateway110(apiVersion, controller));
        }
        else if(ControllersHelper.isGateway120(controller)) {
            // Output 0 with OutOn only, outputs 1 and 2 with OutOn and OutOff, inputs on channels
            // 3 and 4.
            result.addAll(buildCommandsForGateway120(apiVersion, controller));
        }
        else if (ControllersHelper.isGateway140(controller)) {
            // Four outputs with three commands each and inputs on channels 4 and 5, up to 16
            // commands.
            result.addAll(buildCommandsForGateway140(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffTouch(controller)) {
            // Output 0 triple, button input 1 with localized labels and value inputs 2 and 3, in a
            // chain that stops at the first gap.
            result.addAll(buildCommandsForRelaySonoffTouch(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffPower(controller) ||
                ControllersHelper.isRelaySonoffPowerR2(controller) ||
                ControllersHelper.isRelaySonoffPowerHttp(controller) ||
                ControllersHelper.isRelaySonoffPowerR2Http(controller) ||
                ControllersHelper.isKS621(controller) ||
                ControllersHelper.isDE2(controller) ||
                ControllersHelper.isBW_SHP2(controller)) {
            // Seven predicates share one builder: output 0 triple, button channel 1, then value
            // channels 2–9, the chain stopping at the first missing channel. With all ten channels
            // present that is 3 + 2 + 8 = 13 commands.
            result.addAll(buildCommandsForRelaySonoffPower(apiVersion, controller));
        }

        else if(ControllersHelper.isSocket100_1m(controller)) {
            // Same channel layout and commands as the shared power builder above, produced by its
            // own helpers.
            result.addAll(buildCommandsForSocket100_1m(apiVersion, controller));
        }

        else if(
                ControllersHelper.isSP10(controller)) {
            // Unlike the next group, channel 7 here is an output that takes OutSetValue, and
            // channel 1 is a button whose absence drops every input command.
            result.addAll(buildCommandsForSP10(apiVersion, controller));
        }

        else if(
                ControllersHelper.isDigooNXSP202(controller) ||
                ControllersHelper.isBW_SHP5(controller) ||
                ControllersHelper.isBW_SHP7(controller) ||
                ControllersHelper.isKOOGEEK_KLSP2(controller)) {
            // Four predicates share this builder: two outputs with the aliased triple each and
            // value channels 2–6, every channel required for the ones after it.
            result.addAll(buildCommandsForDigooNXSP202(apiVersion, controller));
        }

        else if(ControllersHelper.isMeterDDS238_4W(controller)) {
            // Output 0 triple and value inputs 1–5, each input checked independently, up to 8
            // commands.
            result.addAll(buildCommandsForMeterDDS238_4W(apiVersion, controller));
        }

        else if(ControllersHelper.isPower100(controller)) {
            // Output 0 triple, button channel 1, then value channels 2–7 checked independently
            // once the button exists.
            result.addAll(buildCommandsForPower100(apiVersion, controller));
        }

        else if(ControllersHelper.isRelayTempHum(controller) || ControllersHelper.isThermo111(controller)) {
            // Two predicates share this builder: output 0 with OutOn and OutOff and InValue on
            // channels 1, 2 and 3.
            result.addAll(buildCommandsForRelayTempHum(apiVersion, controller));
        }

        else if(ControllersHelper.isThermoLimiter2Sensors1M(controller)) {
            // Output 0 with OutOn and OutOff, then InValue on channels 1 through 4.
            result.addAll(buildCommandsForThermoLimiter2Sensors1M(apiVersion, controller));
        }

        else if(ControllersHelper.isBoiler100_1M(controller)) {
            // Output 0 with OutOn and OutOff, then InValue on channels 1, 2, 3 and 4.
            result.addAll(buildCommandsForBoiler100_1M(apiVersion, controller));
        }
        else if(ControllersHelper.isMeteo100_1M(controller)) {
            // Only value inputs: channels 0 through 7 each get one InValue.
            result.addAll(buildCommandsForMeteo100_1M(apiVersion, controller));
        }
        else if(ControllersHelper.isAnaviThermo(controller)) {
            // Only value inputs: channels 0 through 10, eleven in all, each get one InValue.
            result.addAll(buildCommandsForAnaviThermo(apiVersion, controller));
        }

        else if(ControllersHelper.isGateSys_1M(controller)) {
            // Channel 0 here is an input taking InValue, not an output; if it is missing, no
            // sensor commands are built either.
            result.addAll(buildCommandsForGateSys1m(apiVersion, controller));
        }

        else if(ControllersHelper.isRgbDimmer130(controller)) {
            // Three dimmable outputs on channels 0–2 and three effect channels on 3–5, up to 12
            // commands.
            result.addAll(buildCommandsForRgbDimmer130(apiVersion, controller));
        }

        else if(ControllersHelper.isRgbDimmer4(controller)) {
            // Four dimmable outputs on channels 0–3 and four effect channels on 4–7, up to 16
            // commands.
            result.addAll(buildCommandsForRgbDimmer4(apiVersion, controller));
        }

        else if(ControllersHelper.isDownLightFKDL101RGBW(controller)) {
            // Same channel numbers and commands as the four-output dimmer branch above.
            result.addAll(buildCommandsForDownLightFKDL101RGBW(apiVersion, controller));
        }

        else if(ControllersHelper.isH801Dimmer5(controller) ||
                ControllersHelper.isSonoffB1(controller) ||
                ControllersHelper.isDownLightFKDL101RGBWC(controller)) {
            // Three predicates share this builder: five dimmable outputs on channels 0–4 and five
            // effect channels on 5–9, up to 20 commands.
            result.addAll(buildCommandsForH801Dimmer5(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffLed(controller)) {
            // A single dimmable output 0 with OutOn, OutOff and OutSetValue.
            result.addAll(buildCommandsForDimmer(apiVersion, controller));
        }

        else if(ControllersHelper.isEwelinkLightDimmer(controller) || ControllersHelper.isSonoffD1(controller)) {
            // Two predicates share this builder, which produces the same three commands on channel
            // 0 as the branch above.
            result.addAll(buildCommandsForEwelinkLightDimmer(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffDual(controller)) {
            // Outputs 0 and 1 are built by different helpers, giving channel 0 five commands and
            // channel 1 six; inputs are channels 2, 3 and 4.
            result.addAll(buildCommandsForSonoffDual(apiVersion, controller));
        }

        else if(ControllersHelper.isDualPS1606(controller)) {
            // Two outputs with OutOn, OutOff and an unaliased OutStop each, and no input channels.
            result.addAll(buildCommandsForDualPs106(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoff4Ch(controller) ||
                ControllersHelper.isRelay4ChEsp8266(controller) ||
                ControllersHelper.isRelay4ChEsp8266Http(controller)) {
            // Three predicates share this builder: four outputs and five value inputs, with every
            // command aliased with its type's name.
            result.addAll(buildCommandsForSonoff4Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isSocket5Ch(controller)) {
            // Five outputs on channels 0–4 and one value input on channel 5, up to 16 commands.
            result.addAll(buildCommandsForSocket5Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isLighter200_1M(controller)) {
            // Two outputs on channels 0 and 1, each with the aliased triple, and no inputs.
            result.addAll(buildCommandsForLighter200_1M(apiVersion, controller));
        }

        else if(ControllersHelper.isLighter120_1M(controller)) {
            // The same two outputs plus discrete inputs on channels 2 and 3 with aliased InActive
            // and InInactive.
            result.addAll(buildCommandsForLighter120_1M(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_1(controller)) {
            // A single output on channel 0 with the aliased triple.
            result.addAll(buildCommandsForSonoffT1_1(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_2(controller)) {
            // Two outputs on channels 0 and 1, built by the same helper as the two lighter
            // branches.
            result.addAll(buildCommandsForSonoffT1_2(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_3(controller)) {
            // Three outputs on channels 0–2 with the aliased triple, built in a loop.
            result.addAll(buildCommandsForSonoffT1_3(apiVersion, controller));
        }

        else if(ControllersHelper.isDeaDrive1M(controller)) {
            // A drive with two outputs and many input channels whose numbers come from
            // CH_NUMB_IN_UI_* constants on its helper class.
            result.addAll(buildCommandsForDeaDrive1m(apiVersion, controller));
        }

        else if(ControllersHelper.isCondSonoff4Ch(controller)) {
            // Output 0 with OutOn and OutOff, discrete inputs 1–3 and value inputs 4 and 5.
            result.addAll(buildCommandsForCondSonoff4Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isPZEM3_1M(controller)) {
            // Three outputs on channels 0–2 and three value inputs on channels 3–5, fetched with
            // controller.getChannel.
            result.addAll(buildCommandsForPZEM3_1M(apiVersion, controller));
        }
        else if (ControllersHelper.isThermo8(controller)) {
            // Value inputs only: channels 0 to 7.
            result.addAll(buildCommandsForThermo8(apiVersion, controller));
        }

        else if (ControllersHelper.isThermo6(controller)) {
            // Value inputs only: channels 0 to 9, through the same helper as the previous branch.
            result.addAll(buildCommandsForThermo6(apiVersion, controller));
        }

        /** Commands for the guard and alarm channels, if the controller has a guard */
        result.addAll(buildCommands_Guard(apiVersion, controller));

        /** Commands for the call and sms channels, if the controller has a gsm module */
        result.addAll(buildCommands_Gsm(apiVersion, controller));

        // The guard and GSM builders run after the chain for every controller, including one that
        // matched no predicate, so such a controller can still get commands. If no predicate
        // matched and it has neither a guard nor a GSM helper, the set is empty, never null.
        return result;
    }

    /** Method for build commands for channels, which was added to guard for track condition */
    private static LinkedHashSet<ChannelCommand_v2> buildCommands_Guard(String apiVersion, Controller controller) {

        // controller.getHelper() is dereferenced directly, so the controller must carry a helper
        // object; only the guard helper it returns may be null.
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();

        // No guard helper means no guard or alarm commands; a new empty set is returned instead of
        // null.
        if(guardHelper == null) return new LinkedHashSet<>();

        // LinkedHashSet keeps guard commands ahead of alarm commands and OutOn ahead of OutOff.
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // The guard helper gives only a channel number; the matching Channel object is still found
        // in the controller's own channel list.
        int guardNumber = guardHelper.getChannelNumberGuard();

        // A number that matches no channel leaves this part out but does not stop the alarm part
        // below.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), guardNumber);

        // Only a channel that exists gets a key and commands.
        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            // Both the guard and alarm channels get OutOn and OutOff, each aliased with the name
            // of its own type, so the shown label equals the type name.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
            cmd.setAlias(ChannelCommandType.OutOn.getName());
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
            cmd.setAlias(ChannelCommandType.OutOff.getName());
            result.add(cmd);
        }

        // The alarm channel is handled apart from the guard channel, so a missing guard channel
        // does not block the alarm commands.
        int alarmNumber = guardHelper.getChannelNumberAlarm();

        // The same channel variable is reused; the guard channel is no longer needed at this
        // point.
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), alarmNumber);

        // As with the guard channel, a missing alarm channel just leaves its two commands out.
        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            // Same OutOn and OutOff pair with aliases as for the guard channel.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
            cmd.setAlias(ChannelCommandType.OutOn.getName());
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
            cmd.setAlias(ChannelCommandType.OutOff.getName());
            result.add(cmd);
        }

        // Holds between zero and four commands, depending on which of the two channels exist.
        return result;
    }

    /** Method for build commands for channels, which was added to GSM module for track condition */
    private static LinkedHashSet<ChannelCommand_v2> buildCommands_Gsm(String apiVersion, Controller controller) {

        // Same precondition as the guard builder: getHelper() must return a non-null helper, while
        // the GSM helper itself may be null.
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();

        // Without a GSM helper the call and SMS channels add nothing.
        if(gsmHelper == null) return new LinkedHashSet<>();

        // LinkedHashSet keeps the call-channel command before the SMS-channel command.
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // Both channel numbers are read before either lookup; the two channels are then checked
        // independently.
        int numberInGsm = gsmHelper.getChannelNumberInCall();
        int numberInSms = gsmHelper.getChannelNumberInSms();

        // The call channel is looked up first; its absence does not affect the SMS part.
        Channel channelInGsm = ChannelsHelper.getChannelByNumb(controller.getChannels(), numberInGsm);

        // Only an existing channel gets a command.
        if(channelInGsm != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelInGsm);

            ChannelCommand_v2 cmd;

            // The command type is InValue, while its alias is the name of InActive, so the label
            // shown for it is InActive's name rather than InValue's.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InValue, false);
            cmd.setAlias(ChannelCommandType.InActive.getName());
            result.add(cmd);
        }

        // The SMS channel is looked up separately, so it is built even when the call channel is
        // missing.
        Channel channelInSms = ChannelsHelper.getChannelByNumb(controller.getChannels(), numberInSms);

        // A missing SMS channel just leaves its command out.
        if(channelInSms != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelInSms);

            ChannelCommand_v2 cmd;

            // Same pairing as for the call channel: an InValue type labelled with InActive's name.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InValue, false);
            cmd.setAlias(ChannelCommandType.InActive.getName());
            result.add(cmd);
        }

        // Holds zero, one or two commands depending on which channels exist.
        return result;
    }

    // With all six channels present this collects 8 commands for output 0, 6 for output 1, 3 for
    // output 2 and 2 for each of inputs 3, 4 and 5, 23 in all, counted before any collapsing by
    // the HashSet.
    private static Set<ChannelCommand_v2> buildCommandsForRelay133(String apiVersion, Controller controller) {

        // A HashSet drops the per-channel list order; only membership matters to the caller.
        Set<ChannelCommand_v2> result = new HashSet<>();

        // The three output wrappers pass channels 0, 1 and 2 to the shared output builder.
        result.addAll(buildOut1CommandsForRelay133(apiVersion, controller));
        result.addAll(buildOut2CommandsForRelay133(apiVersion, controller));
        result.addAll(buildOut3CommandsForRelay133(apiVersion, controller));

        // The three input wrappers pass channels 3, 4 and 5 to the shared input builder.
        result.addAll(buildIn1CommandsForRelay133(apiVersion, controller));
        result.addAll(buildIn2CommandsForRelay133(apiVersion, controller));
        result.addAll(buildIn3CommandsForRelay133(apiVersion, controller));

        // Each wrapper returns an empty list for a missing channel, so a gap adds nothing without
        // stopping the later calls.
        return result;
    }


    // The wrappers below only fix the channel number: output 1 is channel 0, output 2 channel 1
    // and output 3 channel 2. Note that the shared builder takes the channel number as its first
    // parameter, before apiVersion.
    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRelay133(String apiVersion, Controller controller) {

        int outNumber = 0;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    // Output 2 maps to channel 1, which gets OutClose and the lowering jalousie commands.
    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRelay133(String apiVersion, Controller controller) {

        int outNumber = 1;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    // Output 3 maps to channel 2, which returns after the first three commands.
    private static ArrayList<ChannelCommand_v2> buildOut3CommandsForRelay133(String apiVersion, Controller controller) {

        int outNumber = 2;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    /** Build out commands for input proper number (out 1, out 2, out 3) */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelay133(int channelNumber, String apiVersion, Controller controller) {

        // Assigned from the lookup below; declared first to match the layout of the other
        // builders.
        Channel channel;

        // A list keeps the build order, though the caller later copies it into a HashSet.
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        // A missing channel yields an empty list, so the caller's addAll adds nothing for this
        // output.
        if(channel == null) return result;

        /** Create for key for channel in channels bucket */
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // One variable is reused for every command because each is added to the list before the
        // next is created.
        ChannelCommand_v2 cmd;

        // Every output begins with the same three commands; only OutStop gets an explicit alias.
        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(cmd);

        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
        result.add(cmd);

        // The stop alias is set before the add, so the stored command already carries it.
        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutStop, false);
        cmd.setAlias(ChannelCommandType.OutStop.getName());
        result.add(cmd);

        /** Out 3 gets no open/close and jalousie commands */
        if(channelNumber == 2) return result;

        // Past the early return only channels 0 and 1 arrive, so the ternary gives channel 0
        // OutOpen and channel 1 OutClose.
        cmd = CommandsFactory.createCommand(apiVersion, key, ((channelNumber == 0) ? (ChannelCommandType.OutOpen) : (ChannelCommandType.OutClose)), false);
        result.add(cmd);

        // Channel 0 adds OutLift, OutTurnUp and OutComfort; channel 1 adds OutLower and
        // OutTurnDown. The helper returns a HashSet, so these commands come in hash order at the
        // end of the list.
        Set<ChannelCommand_v2> jalousieResult = buildJalousieCommandsForOutChannel(apiVersion, channelNumber, key);
        result.addAll(jalousieResult);

        // OutPartOpen is only for channel 0. Trace: channel 0 gets on, off, stop, open, three
        // jalousie commands and part-open, eight in all; channel 1 gets on, off, stop, close and
        // two jalousie commands, six in all.
        if(channelNumber == 0) {

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutPartOpen, false);
            result.add(cmd);
        }

        // The list is returned as is; the caller merges it into its HashSet.
        return result;
    }


    // Input 1 is channel 3; inputs 2 and 3 below are channels 4 and 5.
    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRelay133(String apiVersion, Controller controller) {

        int inNumber = 3;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    // Input 2 is channel 4.
    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRelay133(String apiVersion, Controller controller) {

        int inNumber = 4;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    // Input 3 is channel 5.
    private static ArrayList<ChannelCommand_v2> buildIn3CommandsForRelay133(String apiVersion, Controller controller) {

        int inNumber = 5;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    /** Build in commands for input proper number (in 1, in 2, in 3) */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelay133(int channelNumber, String apiVersion, Controller controller) {

        // Assigned from the lookup below.
        Channel channel;

        // An empty list is the result for a missing channel.
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        // Only an existing channel contributes; otherwise the empty list is returned.
        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            // Each input gets the pair InActive and InInactive, neither aliased.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InActive, false);
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InInactive, false);
            result.add(cmd);
        }

        // Zero or two commands, depending on whether the channel exists.
        return result;
    }

    // With channels 0–3 present this gives 8 commands: OutStop plus OutOpen on channel 0, OutStop
    // plus OutClose on channel 1, and InActive and InInactive on each of channels 2 and 3.
    private static Set<ChannelCommand_v2> buildCommandsForRolletTwoIn(String apiVersion, Controller controller) {

        // HashSet membership is all the caller uses; list order inside each part is lost here.
        Set<ChannelCommand_v2> result = new HashSet<>();

        // Outputs use buildOutCommandsForRolletTwoIn, which has no OutOn or OutOff.
        result.addAll(buildOut1CommandsForRolletTwoIn(apiVersion, controller));
        result.addAll(buildOut2CommandsForRolletTwoIn(apiVersion, controller));

        // Inputs reuse buildInCommandsForRollet, shared with the other roller builder.
        result.addAll(buildIn1CommandsForRolletTwoIn(apiVersion, controller));
        result.addAll(buildIn2CommandsForRolletTwoIn(apiVersion, controller));

        return result;
    }

    // Output 1 is channel 0, which receives OutOpen.
    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int outNumber = 0;

        return buildOutCommandsForRolletTwoIn(outNumber, apiVersion, controller);
    }

    // Output 2 is channel 1, which receives OutClose.
    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int outNumber = 1;

        return buildOutCommandsForRolletTwoIn(outNumber, apiVersion, controller);
    }

    // The first input is channel 2.
    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int inNumber = 2;

        return buildInCommandsForRollet(inNumber, apiVersion, controller);
    }

    // The second input is channel 3.
    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int inNumber = 3;

        return buildInCommandsForRollet(inNumber, apiVersion, controller);
    }

    /** Build out commands for input proper number (out 1, out 2) */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRolletTwoIn(int channelNumber, String apiVersion, Controller controller) {

        // Assigned from the lookup below.
        Channel channel;

        // Stays empty when the channel is missing.
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        // Outputs here get only OutStop and one of OutOpen or OutClose, no OutOn or OutOff.
        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            // OutStop is built first and aliased with its type name before it is added.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutStop, false);
            cmd.setAlias(ChannelCommandType.OutStop.getName());
            result.add(cmd);

            // Any channel number other than 0 gets OutClose; in this class only channels 0 and 1
            // reach this builder.
            cmd = CommandsFactory.createCommand(apiVersion, key, ((channelNumber == 0) ? (ChannelCommandType.OutOpen) : (ChannelCommandType.OutClose)), false);
            result.add(cmd);
        }
        else return result;

        // Two commands for an existing channel, otherwise none.
        return result;
    }

    // Shared by both roller builders. Whatever a method calls its String parameter, it is passed
    // unchanged as the first createCommand argument, so here ownerId simply carries the caller's
    // apiVersion.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRollet(int channelNumb, String ownerId, Controller controller) {

        // Returned empty for a missing channel.
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        // Looked up from the controller's own channel list by number.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        // Key built only once the channel is known to exist.
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // Discrete inputs get InActive and InInactive without aliases.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InActive, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InInactive, false));

        return commands;
    }

    // Produces the same set as buildCommandsForRolletTwoIn: OutStop plus OutOpen or OutClose on
    // channels 0 and 1 and the input pair on channels 2 and 3.
    private static Set<ChannelCommand_v2> buildCommandsForRolletWithoutIn(String ownerId, Controller controller) {

        // A HashSet again; list order within each part is not kept.
        Set<ChannelCommand_v2> allCommands = new HashSet<>();

        allCommands.addAll(buildOut1CommandsForRolletWithoutIn(ownerId, controller));
        allCommands.addAll(buildOut2CommandsForRolletWithoutIn(ownerId, controller));
        // Input channels 2 and 3 are passed directly instead of through wrappers.
        allCommands.addAll(buildInCommandsForRollet(2, ownerId, controller));
        allCommands.addAll(buildInCommandsForRollet(3, ownerId, controller));

        return allCommands;
    }

    // Channel 0 receives OutOpen.
    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRolletWithoutIn(String ownerId, Controller controller) {
        return buildOutCommandsForRolletWithoutIn(0, ownerId, controller);
    }

    // Channel 1 receives OutClose.
    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRolletWithoutIn(String ownerId, Controller controller) {
        return buildOutCommandsForRolletWithoutIn(1, ownerId, controller);
    }

    // Same two commands per channel as buildOutCommandsForRolletTwoIn.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRolletWithoutIn(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // The stop command is aliased before it goes into the list.
        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        commands.add(stopCommand);
        // Channel 0 gets OutOpen; any other number gets OutClose.
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        return commands;
    }

    // The two-output layout of buildCommandsForRelay22 plus one InValue command each for channels
    // 9, 10 and 11; with all seven channels present that is 17 commands.
    private static Set<ChannelCommand_v2> buildCommandsForRelay22E(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildOut2CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn2CommandsForRelay22(ownerId, controller));
        // The three sensor channels are added last.
        commands.addAll(buildInSensorsCommandsForRelay22E(ownerId, controller));
        return commands;
    }

    // Collects one InValue per sensor channel.
    private static Set<ChannelCommand_v2> buildInSensorsCommandsForRelay22E(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        // These three calls go through buildCommandsOfSensorChannel_Relay22E, which fetches the
        // channel with controller.getChannel rather than ChannelsHelper.getChannelByNumb.
        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 9));
        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 10));
        commands.addAll(buildCommandsOfSensorChannel_Relay22E(ownerId, controller, 11));

        return commands;
    }

    // Package-visible, so it can also serve other classes in this package. It has no branch for an
    // absent channel: it passes the looked-up channel straight to key creation and returns a new
    // set holding one InValue command.
    static Set<ChannelCommand_v2> buildCommandsOfSensorChannel_Relay22E(String ownerId, Controller controller, int channelNumb) {

        // The channel comes from controller.getChannel, not from the ChannelsHelper lookup the
        // other builders use.
        Channel channel = controller.getChannel(channelNumb);
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        Set<ChannelCommand_v2> commands = new HashSet<>();
        // A single InValue command; no alias is set.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InValue, false));

        return commands;
    }

    // Up to 14 commands: five for each of outputs 0 and 1 and the InActive/InInactive pair for
    // inputs 2 and 3.
    private static Set<ChannelCommand_v2> buildCommandsForRelay22(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildOut2CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn1CommandsForRelay22(ownerId, controller));
        commands.addAll(buildIn2CommandsForRelay22(ownerId, controller));
        return commands;
    }

    // Output 1 is channel 0, which gets OutOpen.
    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRelay22(String ownerId, Controller controller) {
        return buildOutCommandsForRelay22(0, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRelay22(String ownerId, Controller controller) {
        return buildOutCommandsForRelay22(1, ownerId, controller);
    }

    // Also reused by the dual-output builder for its channel 0, so a change here affects that
    // builder too.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelay22(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // Every output starts with OutOn and OutOff, unaliased.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));

        // Only the stop command is aliased with its type name.
        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());

        commands.add(stopCommand);
        // Channel 0 gets OutOpen and channel 1 gets OutClose.
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        // Unlike the three-output builder, OutPartOpen is added for both outputs, so each has five
        // commands.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutPartOpen, false));
        return commands;
    }

    // Package-visible. Channel 0 gets OutLift, OutTurnUp and OutComfort, channel 1 gets OutLower
    // and OutTurnDown, and any other number gets an empty set. The key is passed in, so the caller
    // must already have resolved the channel.
    static Set<ChannelCommand_v2> buildJalousieCommandsForOutChannel(String ownerId, int channelNumb, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        // The channel number here is only used to pick the branch; the key already names the
        // channel.
        if (channelNumb == 0) {
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLift, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnUp, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        }
        else if (channelNumb == 1) {
            // Channel 1 gets two commands and no comfort command.
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutLower, false));
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutTurnDown, false));
        }
        return commands;
    }

    // Package-visible. Only channel 0 gets a command, OutPartOpen; every other number gets an
    // empty set.
    static Set<ChannelCommand_v2> buildGate1CommandsForOutChannel(String ownerId, int channelNumb, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();

        // The number only selects the branch; the key already identifies the channel.
        if (channelNumb == 0) {

            // The one command this helper can produce.
            commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutPartOpen, false));
        }
        return commands;
    }

    // Package-visible. Returns a set with a single OutComfort command for the given key, whatever
    // the channel.
    static Set<ChannelCommand_v2> buildJalousieCommandComfort(String ownerId, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        return commands;
    }

    // Input 1 is channel 2.
    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRelay22(String ownerId, Controller controller) {
        return buildInCommandsForRelay22(2, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRelay22(String ownerId, Controller controller) {
        return buildInCommandsForRelay22(3, ownerId, controller);
    }

    // Same pair of unaliased InActive and InInactive commands as the roller inputs.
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

    // Two outputs on channels 0 and 1 with three commands each, up to 6; this layout has no
    // inputs.
    private static Set<ChannelCommand_v2> buildCommandsForDualPs106(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForDualPS1606(0, ownerId, controller));
        commands.addAll(buildOutCommandsForDualPS1606(1, ownerId, controller));
        return commands;
    }

    // The channel number comes first, before the String that becomes the first createCommand
    // argument.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForDualPS1606(int channelNumber, String ownerId
            , Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));
        // OutStop here is not aliased, unlike most stop commands in this class.
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false));

        return commands;
    }

    // Outputs 0 and 1 are built by different helpers: channel 0 by buildOutCommandsForRelay22
    // (five commands) and channel 1 by buildOutCommandsForSonoffDual (six commands). Inputs are
    // channels 3 and 4 plus channel 2 through the wrapper named for a button.
    private static Set<ChannelCommand_v2> buildCommandsForSonoffDual(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOut1CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildOut2CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildIn1CommandsForSonoffDual(ownerId, controller));
        commands.addAll(buildIn2CommandsForSonoffDual(ownerId, controller));
        // The button wrapper passes channel 2 and is added after the two inputs; in a HashSet that
        // order has no effect.
        commands.addAll(buildInButtonCommandsForSonoffDual(ownerId, controller));
        return commands;
    }

    // Channel 0 gets the five commands of the two-output relay builder, including OutStop and
    // OutPartOpen.
    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildOutCommandsForRelay22(0, ownerId, controller);
    }

    // Channel 1 uses the builder below, which has no OutStop.
    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildOutCommandsForSonoffDual(1, ownerId, controller);
    }

    // Called here only for channel 1. Trace for channel 1: OutOn, OutOff, OutClose, then OutLower
    // and OutTurnDown from the jalousie helper, then OutComfort, six commands.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffDual(int channelNumber, String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false));
        // Channel 0 would get OutOpen; channel 1, the only number passed here, gets OutClose.
        commands.add(CommandsFactory.createCommand(ownerId, key, (channelNumber == 0) ?
                ChannelCommandType.OutOpen : ChannelCommandType.OutClose, false));
        // Delegates to a private copy of the jalousie branches.
        commands.addAll(buildJalousieCommandsForOutChannelSonoffDual(ownerId, channelNumber, key));
        // Adds OutComfort regardless of the channel number.
        commands.addAll(buildJalousieCommandComfortSonoffDual(ownerId, key));
        return commands;
    }

    // Produces the same commands as the package-visible buildJalousieCommandsForOutChannel for
    // channels 0 and 1, and an empty set for other numbers.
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

    // Same single OutComfort command as buildJalousieCommandComfort.
    private static Set<ChannelCommand_v2> buildJalousieCommandComfortSonoffDual(String ownerId, String key) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.add(CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutComfort, false));
        return commands;
    }

    // Input 1 is channel 3.
    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(3, ownerId, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(4, ownerId, controller);
    }

    // Channel 2 is the input named for a button.
    private static ArrayList<ChannelCommand_v2> buildInButtonCommandsForSonoffDual(String ownerId, Controller controller) {
        return buildInCommandsForSonoffDual(2, ownerId, controller);
    }

    // Each input gets the unaliased InActive and InInactive pair.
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

    // Channels 0–3 are outputs and 4–8 value inputs; with all nine present that is 4 × 3 + 5 = 17
    // commands, each aliased with its type name.
    private static Set<ChannelCommand_v2> buildCommandsForSonoff4Ch(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoff4Ch(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(1, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(2, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoff4Ch(3, ownerId, controller));
        // Inputs are passed channel numbers 4 through 8 directly.
        commands.addAll(buildInCommandsForSonoff4Ch(4, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(5, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(6, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(7, ownerId, controller));
        commands.addAll(buildInCommandsForSonoff4Ch(8, ownerId, controller));
        return commands;
    }

    // Each output gets OutOn, OutOff and OutStop, all aliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoff4Ch(int channelNumber,
                        String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // Added before its alias is set; the list keeps the same object, so the later setAlias
        // still reaches the stored command.
        ChannelCommand_v2 onCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOn, false);
        commands.add(onCommand);
        // The command enters a HashSet only later, through the caller's addAll, after its alias is
        // set.
        onCommand.setAlias(ChannelCommandType.OutOn.getName());

        ChannelCommand_v2 offCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutOff, false);
        commands.add(offCommand);
        offCommand.setAlias(ChannelCommandType.OutOff.getName());

        ChannelCommand_v2 stopCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.OutStop, false);
        commands.add(stopCommand);
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());


        return commands;
    }

    // One aliased InValue per existing input channel.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoff4Ch(int channelNumb, String ownerId,
                                                                            Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // As with outputs, the alias is set right after the add on the same object.
        ChannelCommand_v2 valueCommand = CommandsFactory.createCommand(ownerId, key, ChannelCommandType.InValue, false);
        commands.add(valueCommand);
        valueCommand.setAlias(ChannelCommandType.InValue.getName());

        return commands;
    }

    // Five outputs on channels 0–4 and one value input on channel 5; with all six channels present
    // that is 5 × 3 + 1 = 16 commands.
    private static Set<ChannelCommand_v2> buildCommandsForSocket5Ch(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSocket5Ch(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(1, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(2, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(3, ownerId, controller));
        commands.addAll(buildOutCommandsForSocket5Ch(4, ownerId, controller));
        // Channel 5 is the only input.
        commands.addAll(buildInCommandsForSocket5Ch(5, ownerId, controller));
        return commands;
    }

    // Same three aliased commands per output as the four-output builder above.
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

    // One aliased InValue for the single input channel.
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

    // Only channel 0 is built, so the set holds three commands at most.
    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_1(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_1(0, ownerId, controller));
        return commands;
    }

    // The aliased triple OutOn, OutOff and OutStop, same shape as the multi-output builders.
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

    // Two outputs on channels 0 and 1, three aliased commands each.
    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_2(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        return commands;
    }

    // Built from the same per-channel helper as the builder just above, so its commands match it
    // channel for channel.
    private static Set<ChannelCommand_v2> buildCommandsForLighter200_1M(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        return commands;
    }

    // The same two outputs plus discrete inputs 2 and 3; with all four channels present that is 6
    // + 4 = 10 commands.
    private static Set<ChannelCommand_v2> buildCommandsForLighter120_1M(String ownerId, Controller controller) {

        Set<ChannelCommand_v2> commands = new HashSet<>();
        commands.addAll(buildOutCommandsForSonoffT1_2(0, ownerId, controller));
        commands.addAll(buildOutCommandsForSonoffT1_2(1, ownerId, controller));
        // The inputs go through buildInCommandsForLighter120, which aliases each command, unlike
        // the roller and relay input builders.
        commands.addAll(buildInCommandsForLighter120(2, ownerId, controller));
        commands.addAll(buildInCommandsForLighter120(3, ownerId, controller));
        return commands;
    }

    // Gives an existing channel InActive and InInactive, both aliased with their type names.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForLighter120(int channelNumb,
                                        String ownerId, Controller controller) {

        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumb);
        if (channel == null)
            return commands;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        // The alias is set after the add, on the same stored object.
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

    // Shared by the two-output builder and both lighter builders. Each existing channel gets
    // OutOn, OutOff and OutStop, every one aliased with its type name.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffT1_2(int channelId, String applicationSourceSerial, Controller c){
        ArrayList<ChannelCommand_v2> commandsList = new ArrayList<>();
        //получаем канал по номеру
        Channel ch = ChannelsHelper.getChannelByNumb(c.getChannels(), channelId);
        if (ch == null)
            return commandsList;
        // Key built only once the channel is known to exist.
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(c, ch);
        //включить канал
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commandsList.add(cmd);
        String alias = ChannelCommandType.OutOn.getName();
        cmd.setAlias(alias);
        //выключить канал
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutOff.getName();
        cmd.setAlias(alias);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commandsList;
    }

    //DeaDrive
    private static Set<ChannelCommand_v2> buildCommandsForDeaDrive1m(String applicationSourceSerial, Controller controller){

        // Collects the drive's commands from several channel groups: output 0, output 1, named
        // input channels whose numbers are CH_NUMB_IN_UI_* constants on its helper, and a numeric
        // range of ordinary inputs.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        // Output 0 and output 1 are fixed at channel numbers 0 and 1 inside their builders.
        commandsForController.addAll( buildCommandsForDeaDrive1m_OutDrive(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_OutLock(applicationSourceSerial, controller) );

        // Several named inputs reuse the ordinary InActive/InInactive builder; only the lock and
        // the two drive-state inputs have their own command sets.
        commandsForController.addAll( buildCommandsForDeaDrive1m_InAttention(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InLock(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InSignalLamp(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InOut24Vst(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InDrive1(applicationSourceSerial, controller) );
        commandsForController.addAll( buildCommandsForDeaDrive1m_InDrive2(applicationSourceSerial, controller) );

        // Every channel number from CH_NUMB_IN_UI_VARIABLE_FIRST to CH_NUMB_IN_UI_VARIABLE_LAST
        // inclusive gets the InActive and InInactive pair. A missing channel inside the range adds
        // nothing and the loop goes on, unlike the RF range loops further down, which return at
        // the first gap. If FIRST were greater than LAST, the loop would add nothing.
        for (int usualChNumb=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_FIRST; usualChNumb<=DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST; usualChNumb++){
            commandsForController.addAll( buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, usualChNumb) );
        }

        return commandsForController;
    }

    // Channel 0 gets OutOpen, OutPartOpen, OutClose and OutStop, each aliased with its own type
    // name, and no OutOn or OutOff.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_OutDrive(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), 0 );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыть
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOpen, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutOpen.getName();
        cmd.setAlias(alias);

        //Част. открыть
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutPartOpen, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutPartOpen.getName();
        cmd.setAlias(alias);

        //Закрыть
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutClose, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutClose.getName();
        cmd.setAlias(alias);

        //Стоп
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;

    }
    // Channel 1 gets only two commands.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_OutLock(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), 1 );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыть->Вкл
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        // The command type is OutOn but its label is the name of OutOpen, so the stored type and
        // the shown label differ.
        String alias = ChannelCommandType.OutOpen.getName();
        cmd.setAlias(alias);

        //Закрыть->Выкл
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        // Likewise OutOff is labelled with OutClose's name.
        alias = ChannelCommandType.OutClose.getName();
        cmd.setAlias(alias);

        return commands;

    }
    // The attention input uses the ordinary InActive/InInactive pair.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InAttention(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_ATTENTION);
    }
    // The lock input gets InOpen and InClose, each aliased with its type name.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InLock(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), DeaDrive1mHelper.CH_NUMB_IN_UI_LOCK );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открыто
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InOpen, false);
        // Added before the alias is set, on the same object held by the list.
        commands.add(cmd);
        String alias = ChannelCommandType.InOpen.getName();
        cmd.setAlias(alias);

        //Закрыто
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InClose, false);
        commands.add(cmd);
        alias = ChannelCommandType.InClose.getName();
        cmd.setAlias(alias);

        return commands;

    }
    // The signal-lamp input also uses the ordinary pair.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InSignalLamp(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_SIGNAL_LAMP);
    }
    // Same ordinary pair for this input.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InOut24Vst(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InUsual(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_OUT_24VST);
    }
    // The two drive-state inputs share buildCommandsForDeaDrive1m_InDrive with different channel
    // numbers.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive1(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InDrive(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE1);
    }
    // Second drive-state input, same three commands.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive2(String applicationSourceSerial, Controller controller){
        return buildCommandsForDeaDrive1m_InDrive(applicationSourceSerial, controller, DeaDrive1mHelper.CH_NUMB_IN_UI_DRIVE2);
    }

    // Each drive-state input gets InOpening, InClosing and InStop, all aliased with their type
    // names.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InDrive(String applicationSourceSerial, Controller controller, int chNumb){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), chNumb );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Открывается
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InOpening, false);
        commands.add(cmd);
        String alias = ChannelCommandType.InOpening.getName();
        cmd.setAlias(alias);

        //Закрывается
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InClosing, false);
        commands.add(cmd);
        alias = ChannelCommandType.InClosing.getName();
        cmd.setAlias(alias);

        //Остановлено
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InStop, false);
        commands.add(cmd);
        alias = ChannelCommandType.InStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    // The ordinary input builder: InActive and InInactive, both aliased, or an empty list for a
    // missing channel.
    private static ArrayList<ChannelCommand_v2> buildCommandsForDeaDrive1m_InUsual(String applicationSourceSerial, Controller controller, int chNumb){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb( controller.getChannels(), chNumb );
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Включено
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);
        String alias = ChannelCommandType.InActive.getName();
        cmd.setAlias(alias);

        //Выключено
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);
        alias = ChannelCommandType.InInactive.getName();
        cmd.setAlias(alias);

        return commands;
    }

    //SonoffT1_3
    private static Set<ChannelCommand_v2> buildCommandsForSonoffT1_3(String applicationSourceSerial, Controller controller){

        // Channels 0, 1 and 2 each get the aliased triple, up to 9 commands.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        // A missing channel is skipped rather than ending the loop, because each call returns its
        // own, possibly empty, list.
        for (int ch=0; ch<3; ch++) {
            commandsForController.addAll(buildOutCommandsForSonoffT1_3(ch, applicationSourceSerial, controller));
        }

        return commandsForController;
    }
    // Same commands as the two-output per-channel helper: OutOn, OutOff and OutStop, all aliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffT1_3(int channelId, String applicationSourceSerial, Controller c){
        ArrayList<ChannelCommand_v2> commandsList = new ArrayList<>();
        //получаем канал по номеру
        Channel ch = ChannelsHelper.getChannelByNumb(c.getChannels(), channelId);
        if (ch == null)
            return commandsList;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(c, ch);
        //включить канал
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commandsList.add(cmd);
        String alias = ChannelCommandType.OutOn.getName();
        cmd.setAlias(alias);
        //выключить канал
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutOff.getName();
        cmd.setAlias(alias);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commandsList.add(cmd);
        alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commandsList;
    }

    //SonoffSlampher
    private static Set<ChannelCommand_v2> buildCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        // Output 0 plus inputs on channels 1 and 2, up to 7 commands.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForSonoffSlampher(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForSonoffSlampher(applicationSourceSerial, controller) );

        return commandsForController;
    }
    // Only channel 0 is an output here.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        // OutOn and OutOff get no alias here; only OutStop below is aliased.
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        // The stop command gets its alias after being added, on the same object.
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    // Channel 1 then channel 2, each with the unaliased InActive and InInactive pair.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSonoffSlampher(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Channel 2 is looked up only after channel 1 succeeded, so a missing channel 1 returns an
        // empty list even if channel 2 exists.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // A missing channel 2 keeps channel 1's two commands and returns them.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        return commands;
    }

    //RelayEnergyFilter
    private static Set<ChannelCommand_v2> buildCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller){

        // Output 0 with OutOn and OutOff plus value commands for channels 6, 7 and 8, up to 5
        // commands.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelayEnergyFilter(applicationSourceSerial, controller) );
        commandsForController.addAll( buildSensorsCommandsForRelayEnergyFilter(applicationSourceSerial, controller) );

        return commandsForController;
    }
    // No OutStop on this output: just OutOn and OutOff, unaliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);

        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);

        return commands;
    }
    // Each sensor channel is checked on its own.
    private static ArrayList<ChannelCommand_v2> buildSensorsCommandsForRelayEnergyFilter(String applicationSourceSerial, Controller controller)
    {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Channels 6, 7 and 8 each get one unaliased InValue.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),6);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        // A gap at channel 6 still lets channels 7 and 8 through.
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),7);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),8);
        if (ch != null) {
            String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
            ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InValue, false);
            commands.add(cmd);
        }

        return commands;
    }

    //Esp01
    private static Set<ChannelCommand_v2> buildCommandsForEsp01(String applicationSourceSerial, Controller controller){

        // Output 0 plus discrete inputs 1 and 2 and value commands on channels 2 and 3.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForEsp01(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForEsp01(applicationSourceSerial, controller) );

        return commandsForController;
    }
    // Output 0 triple with only OutStop aliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForEsp01(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    // Discrete inputs first, then the value helpers, all in one chain.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForEsp01(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        // Without channel 1 the method returns an empty list, skipping channel 2 and both value
        // commands.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        // Without channel 2 the method returns before the value helpers run.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        // The value helpers target channels 2 and 3, so channel 2 ends up with InActive,
        // InInactive and InValue, while channel 3 gets InValue only. Trace with channels 0–3
        // present: 3 output commands + 4 discrete + 2 values = 9.
        commands.addAll(buildInTempChannelCommandsForRelayTempHum(applicationSourceSerial, controller));
        commands.addAll(buildInHumChannelCommandsForRelayTempHum(applicationSourceSerial, controller));

        return commands;
    }

    //SonoffRelay100
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){

        // Output 0 triple plus inputs 1–3 and value commands on channels 2 and 3.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelaySonoff100(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForRelaySonoff100(applicationSourceSerial, controller) );

        return commandsForController;
    }
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    // A chain of three discrete inputs followed by the two value helpers; the first missing input
    // ends the method.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoff100(String applicationSourceSerial, Controller controller){

        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 2
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);

        //Вход 3
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        // A missing channel 3 returns before the value helpers, so channels 2 and 3 then get no
        // InValue.
        if (ch == null)
            return commands;
        commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //Прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InActive, false);
        commands.add(cmd);

        //Не прижата
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.InInactive, false);
        commands.add(cmd);


        // Reached only when channels 1, 2 and 3 all exist; it then adds InValue for channels 2 and
        // 3, so each of those carries three commands. Trace with channels 0–3 present: 3 + 6 + 2 =
        // 11 commands.
        commands.addAll(buildInTempChannelCommandsForRelayTempHum(applicationSourceSerial, controller));
        commands.addAll(buildInHumChannelCommandsForRelayTempHum(applicationSourceSerial, controller));

        return commands;
    }

    //SonoffMini
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffMini(String applicationSourceSerial, Controller controller){

        // Same layout as the builder above: output 0 triple, inputs 1–3, then InValue on channels
        // 2 and 3.
        Set<ChannelCommand_v2> commandsForController = new HashSet<>();

        commandsForController.addAll( buildOutCommandsForRelaySonoffMini(applicationSourceSerial, controller) );
        commandsForController.addAll( buildInCommandsForRelaySonoffMini(applicationSourceSerial, controller) );

        return commandsForController;
    }
    // Output 0 triple with only OutStop aliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoffMini(String applicationSourceSerial, Controller controller){
        ArrayList<ChannelCommand_v2> commands = new ArrayList<ChannelCommand_v2>();

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (ch == null)
            return commands;
        String commandsKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        //включить канал 0
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOn, false);
        commands.add(cmd);
        //выключить канал 0
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutOff, false);
        commands.add(cmd);
        //остановить
        cmd = CommandsFactory.createCommand(applicationSourceSerial, commandsKey, ChannelCommandType.OutStop, false);
        commands.add(cmd);
        String alias = ChannelCommandType.OutStop.getName();
        cmd.setAlias(alias);

        return commands;
    }
    // The String parameter, here named uid, is the same value every builder passes as the first
    // createCommand argument. Inputs 1, 2 and 3 form a chain in which a missing channel returns at
    // once.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffMini(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //In:
        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // A missing channel 1 gives an empty list and skips the value commands too.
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
        // Channel 3's InValue comes after channel 3's InActive and InInactive pair, so channel 3
        // carries three commands when all exist.
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }

//Sonoff R3

    private static Set<ChannelCommand_v2> buildCommandsForSonoffR3(String uid, Controller originController) {
        // Output 0 triple, inputs 1–3 and the two value commands, same as the builder above.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForSonoffR3(uid, originController));
        set.addAll(buildInCommandsForSonoffR3(uid, originController));
        return set;
    }

    // Only OutStop is aliased, set before it joins the list.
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
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());
        list.add(stopCommand);

        return list;
    }

    // Same chain as the input builder above: channels 1, 2, 3, then InValue on channels 2 and 3.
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
        // Reached only when inputs 1, 2 and 3 all exist.
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }

    //Yewelink Relay

    private static Set<ChannelCommand_v2> buildCommandsForYewelinkRelay(String uid, Controller originController) {
        // Same layout once more: output 0 triple, discrete inputs 1–3, values on channels 2 and 3.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForYewelinkRelay(uid, originController));
        set.addAll(buildInCommandsForYewelinkRelay(uid, originController));
        return set;
    }

    // Output 0 triple with an aliased stop command.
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
        stopCommand.setAlias(ChannelCommandType.OutStop.getName());
        list.add(stopCommand);

        return list;
    }

    // The three discrete inputs form a chain that stops at the first missing channel.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForYewelinkRelay(String uid, Controller originController) {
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
        // Channels 2 and 3 end up with three commands each when every channel exists.
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }

    //Sonoff CISL

    private static Set<ChannelCommand_v2> buildCommandsForSonoffCisl(String uid, Controller originController) {
        // Output 0 triple, discrete inputs 1 and 2, then InValue on channels 2 and 3.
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

    // Only two discrete inputs here, so channel 3 receives just the InValue from the value helper,
    // while channel 2 has three commands.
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
        // Reached only when channels 1 and 2 both exist. Trace with channels 0–3 present: 3 + 4 +
        // 2 = 9 commands.
        list.addAll(buildInHumChannelCommandsForRelayTempHum(uid, originController));

        return list;
    }

    //Leakage

    private static Set<ChannelCommand_v2> buildCommandsForLeakage(String uid, Controller originController) {
        // Two outputs, two discrete inputs and four value inputs; with channels 0–7 present that
        // is 5 + 5 + 2 + 2 + 4 = 18 commands.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForLeakage(uid, originController));
        set.addAll(buildInCommandsForLeakage(uid, originController));
        return set;
    }

    // Output 1 is looked up only after output 0 exists.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForLeakage(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();
        //0
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 0);
        if (chan == null) {
            return list;
        }
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
        // No OutOn or OutOff here: each output carries OutOpen, OutClose, OutOpening, OutClosing
        // and OutInterstitial, none aliased.
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpen, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClose, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOpening, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutClosing, false));
        list.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutInterstitial, false));

        //1
        chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // A missing channel 1 keeps channel 0's five commands and returns them.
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

    // Discrete inputs 2 and 3 come first, then value inputs 4–7, all in one chain.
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
        // The value channels continue the same chain: any missing channel ends the method and
        // drops every later channel.
        if (chan == null) {
            return list;
        }
        // The key is built inline for each value channel; only existing channels reach this point.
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
        // One output with five commands, discrete inputs 1 and 2, value inputs 3 and 4; with all
        // five channels present that is 5 + 2 + 2 + 1 + 1 = 11 commands.
        Set<ChannelCommand_v2> set = new HashSet<>();
        set.addAll(buildOutCommandsForLeakage100(uid, originController));
        set.addAll(buildInCommandsForLeakage100(uid, originController));
        return set;
    }

    // Only channel 0 is an output here.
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

    // Each channel here is tested on its own, so a gap does not drop later channels, unlike the
    // two-output variant above.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForLeakage100(String uid, Controller originController) {
        ArrayList<ChannelCommand_v2> list = new ArrayList<>();

        //1
        Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), 1);
        // Channel 1 gets the InActive and InInactive pair if present.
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
        // Channels 3 and 4 each get one InValue if present.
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
        // Each channel in the inclusive IR range gets OutOn, InActive and InInactive, so a range
        // of n channels, all present, yields 3n commands.
        Set<ChannelCommand_v2> set = new HashSet<>();
        // Both bounds are inclusive, taken from constants on the helper class.
        for (int i = GateIr1mHelper.CHANNEL_NUMBER_IR_FIRST; i <= GateIr1mHelper.CHANNEL_NUMBER_IR_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                // Return, not continue: the first missing channel ends the method, so channels
                // after a gap get nothing.
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            // The set is filled directly; there is no per-channel list step here.
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }

        return set;
    }

    //GateRf1m

    private static Set<ChannelCommand_v2> buildCommandsForGateRf1m(String uid, Controller originController) {
        // RF channels first, then IR channels, three commands per channel in both ranges.
        Set<ChannelCommand_v2> set = new HashSet<>();
        for (int i = GateRfIr1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= GateRfIr1mHelper.CHANNEL_NUMBER_RF_LAST; i++) {
            Channel chan = ChannelsHelper.getChannelByNumb(originController.getChannels(), i);
            if (chan == null) {
                return set;
            }
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(originController, chan);
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.OutOn, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InActive, false));
            set.add(CommandsFactory.createCommand(uid, key, ChannelCommandType.InInactive, false));

        }
        // Runs only if the RF loop found every channel in its range, since a gap there returns
        // before this loop.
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
        // Only the RF range with three commands per channel; the first gap ends the method.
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

    // RF range then IR range with the UI_CHANNEL_NUMBER_* bounds from the helper class; senderId
    // is passed as the first createCommand argument.
    private static Set<ChannelCommand_v2> buildCommandsForGateRfFe(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        // A missing RF channel returns at once, so no IR channel is built.
        for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_FIRST; i <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_RF_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
            if (channel == null) {
                return commands;
            }

            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false));
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false));
        }

        // Reached only when the whole RF range exists.
        for (int i = GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_FIRST; i <= GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_LAST; i++) {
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

    // One inclusive range with OutOn, InActive and InInactive per channel.
    private static Set<ChannelCommand_v2> buildCommandsForSonoffRfBridge(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        // The first missing channel returns what has been collected so far.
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

    // The RF range with three commands per channel, then OutOn and OutOff for channel 2.
    private static Set<ChannelCommand_v2> buildCommandsForRfBridgeAlarm1m(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        for (int i = RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_FIRST; i <= RfBridgeAlarm1mHelper.CHANNEL_NUMBER_RF_LAST; i++) {
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), i);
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
        // Reached only when the loop found every channel in its range, since a gap returns before
        // this point.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOff, false));

        return commands;
    }

    // Same single-range walk as the plain bridge builder, with its own helper's bounds.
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

    // RF range then IR range, three commands per channel.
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

        // Runs only if every RF channel was found.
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

    // Output 0 with OutOn only, plus inputs 1 and 2 with localized labels, up to 5 commands.
    private static Set<ChannelCommand_v2> buildCommandsForBarrier100(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForBarrier100(senderId, controller));
        commands.addAll(buildInCommandsForBarrier100(senderId, controller));

        return commands;
    }

    // The single output gets only OutOn, no OutOff or OutStop.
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

    // Channels 1 and 2 are checked separately, so either can be present alone.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForBarrier100(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        // Channel 1's pair uses the opened and not-opened labels.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel1 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel1);
            ChannelCommand_v2 command = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InActive, false);
            // Labels come from Android string resources through AppCore.getContext().getString, so
            // they are localized text fixed at the moment the command is built.
            command.setAlias(AppCore.getContext().getString(R.string.state_opened));
            commands.add(command);
            ChannelCommand_v2 command2 = CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.InInactive, false);
            command2.setAlias(AppCore.getContext().getString(R.string.state_not_opened));
            commands.add(command2);
        }

        // Channel 2's pair uses the closed and not-closed labels.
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

    // Three outputs and two labelled inputs, up to 7 commands.
    private static Set<ChannelCommand_v2> buildCommandsForBarrier120(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForBarrier120(senderId, controller));
        commands.addAll(buildInCommandsForBarrier120(senderId, controller));

        return commands;
    }

    // Each output is checked on its own.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForBarrier120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        Channel outChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (outChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutOn, false));
        }

        Channel outChannel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (outChannel2 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel2);
            // Channels 1 and 2 take only OutSetValue, with no on or off command.
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutSetValue, false));
        }

        Channel outChannel3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (outChannel3 != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, outChannel3);
            commands.add(CommandsFactory.createCommand(senderId, channelKey, ChannelCommandType.OutSetValue, false));
        }

        return commands;
    }

    // Inputs move to channels 3 and 4 because this layout has three outputs; the label pairs match
    // the single-output barrier.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForBarrier120(String senderId, Controller controller) {
        ArrayList<ChannelCommand_v2> commands = new ArrayList<>();

        // The local is named channel1 but holds channel number 3.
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

    // Same channels, commands and labels as the single-output barrier builder.
    private static Set<ChannelCommand_v2> buildCommandsForGateway100(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway100(senderId, controller));
        commands.addAll(buildInCommandsForGateway100(senderId, controller));

        return commands;
    }

    // Output 0 with OutOn only; a missing channel gives an empty list.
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

    // Channel 1 gets the opened labels and channel 2 the closed labels.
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

    // Two outputs and two labelled inputs, up to 6 commands.
    private static Set<ChannelCommand_v2> buildCommandsForGateway110(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway110(senderId, controller));
        commands.addAll(buildInCommandsForGateway110(senderId, controller));

        return commands;
    }

    // Channels 0 and 1 each get only OutOn and are checked independently.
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

    // Inputs sit at channels 2 and 3 here, with the opened labels on channel 2 and the closed
    // labels on channel 3.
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

    // Three outputs and two labelled inputs; with channels 0–4 present that is 1 + 2 + 2 + 4 = 9
    // commands.
    private static Set<ChannelCommand_v2> buildCommandsForGateway120(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway120(senderId, controller));
        commands.addAll(buildInCommandsForGateway120(senderId, controller));

        return commands;
    }

    // Output 0 gets only OutOn while outputs 1 and 2 also get OutOff.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway120(String senderId, Controller controller) {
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
            // OutOff is added for channel 1 but not channel 0.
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

    // Inputs at channels 3 and 4 with the opened and closed label pairs.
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

    // Four outputs with three commands each and two labelled inputs; with channels 0–5 present
    // that is 16 commands.
    private static Set<ChannelCommand_v2> buildCommandsForGateway140(String senderId, Controller controller) {
        Set<ChannelCommand_v2> commands = new HashSet<>();

        commands.addAll(buildOutCommandsForGateway140(senderId, controller));
        commands.addAll(buildInCommandsForGateway140(senderId, controller));

        return commands;
    }

    // Each of the four outputs is checked on its own.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForGateway140(String controllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        // key is reassigned for each channel; the null start value is never passed on, because
        // every use follows an assignment.
        String key = null;
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            // Output 0 pairs OutOn with OutOpen, output 1 pairs it with OutClose, outputs 2 and 3
            // with OutOff; every output also gets an unaliased OutStop.
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOpen, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            // Channel 1 receives OutClose where channel 0 received OutOpen.
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutOn, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutClose, false));
            result.add(CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.OutStop, false));
        }

        lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 2);
        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            // Channels 2 and 3 get the plain OutOn, OutOff and OutStop set.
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

    // Inputs at channels 4 and 5, each checked on its own.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForGateway140(String controllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lchannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 4);
        String key = null;

        if (lchannel != null) {

            key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lchannel);

            ChannelCommand_v2 cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InActive, false);
            // The alias is set before the add here, on the opened label.
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_opened));

            result.add(cmdIn);

            cmdIn = CommandsFactory.createCommand(controllerMacId, key, ChannelCommandType.InInactive, false);
            cmdIn.setAlias(AppCore.getContext().getString(R.string.state_not_opened));

            result.add(cmdIn);
        }

        // Channel 5 carries the closed and not-closed labels.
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

    // A single channel 0 whose OutOn and OutOff commands carry the names of OutOpen and OutClose
    // as labels; a missing channel 0 yields an empty set.
    private static Set<ChannelCommand_v2> buildCommandsForJingvooSMAW713(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        ChannelCommand_v2 lChannelCommand_v2 = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false);
        // The stored type is OutOn while the shown label is OutOpen's name.
        lChannelCommand_v2.setAlias(ChannelCommandType.OutOpen.getName());
        result.add(lChannelCommand_v2);

        lChannelCommand_v2 = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false);
        lChannelCommand_v2.setAlias(ChannelCommandType.OutClose.getName());
        result.add(lChannelCommand_v2);

        return result;
    }

    // Output 0 triple plus a labelled button on channel 1 and value inputs 2 and 3, up to 7
    // commands.
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelaySonoff300(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoff300(pControllerMacId, pController));

        return  result;
    }

    // OutOn and OutOff stay unaliased; only OutStop is aliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 0);
        if (lChannel == null) return result;

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutOff, false));

        // The stop alias is set before the add.
        ChannelCommand_v2 command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.OutStop, false);
        command.setAlias(ChannelCommandType.OutStop.getName());
        result.add(command);

        return result;
    }

    // Each braced block scopes its own channel and key. An early return in any block skips every
    // later block, so channel 3's value command needs channels 1 and 2 to exist as well.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoff300(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        // Shared across the first block, where it holds the pressed and then the unpressed
        // command.
        ChannelCommand_v2 command;

        {  // ButtonPressed
            // Without channel 1 no input commands are built.
            Channel lChannel = ChannelsHelper.getChannelByNumb(pController.getChannels(), 1);
            if (lChannel == null) return result;

            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(pController, lChannel);

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InActive, false);
            result.add(command);
            // The label is localized text from Android resources, set after the add on the same
            // object.
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

            command = CommandsFactory.createCommand(pControllerMacId, key, ChannelCommandType.InInactive, false);
            result.add(command);
            command.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));
        }

        {
            // Channel 2 gets a single InValue if channel 1 existed.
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

        return result;
    }

    // Same layout and commands as the previous builder: output 0 triple, labelled button on
    // channel 1, values on 2 and 3.
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffTouch(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelaySonoffTouch(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoffTouch(pControllerMacId, pController));

        return  result;
    }

    // Output 0 triple with only OutStop aliased.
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

    // The button block must succeed before the value blocks run.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffTouch(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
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
            // The first value block; a missing channel 2 also drops channel 3.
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

        return result;
    }

    // Output 0 triple, the labelled button on channel 1 and value channels 2–9, up to 13 commands;
    // shared by seven dispatcher predicates.
    private static Set<ChannelCommand_v2> buildCommandsForRelaySonoffPower(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelaySonoffPower(pControllerMacId, pController));
        result.addAll(buildInCommandsForRelaySonoffPower(pControllerMacId, pController));

        return  result;
    }

    // Output 0 triple with only OutStop aliased.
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

    // Eight value blocks follow the button block, each one reached only if every earlier channel
    // existed.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelaySonoffPower(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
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
            // Each value block adds a single unaliased InValue.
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
            // A gap at any channel from 2 to 9 returns the commands gathered so far.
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
            // Channel 8; reached only when channels 1–7 all exist.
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

    // Same layout as the shared power builder: output 0 triple, button on channel 1, value
    // channels 2–9 in a chain.
    private static Set<ChannelCommand_v2> buildCommandsForSocket100_1m(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForSocket100_1m(pControllerMacId, pController));
        result.addAll(buildInCommandsForSocket100_1m(pControllerMacId, pController));

        return  result;
    }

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

    // Button block then eight chained value blocks, exactly as in the power builder.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSocket100_1m(String pControllerMacId, Controller pController) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();
        ChannelCommand_v2 command;

        {  // ButtonPressed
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

    // Two outputs with the aliased-stop triple each and value channels 2–6; with channels 0–6
    // present that is 6 + 5 = 11 commands.
    private static Set<ChannelCommand_v2> buildCommandsForDigooNXSP202(String pControllerMacId, Controller pController) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForDigooNXSP202(pControllerMacId, pController));
        result.addAll(buildInCommandsForDigooNXSP202(pControllerMacId, pController));

        return result;
    }

    // The String named commandSource is the first createCommand argument, as in every builder.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForDigooNXSP202(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        ChannelCommand_v2 outStopCmdForChn0 = CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutStop, false);
        outStopCmdForChn0.setAlias(ChannelCommandType.OutStop.getName());

        result.add(outStopCmdForChn0);


        // Output 1 is looked up only after output 0 exists.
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

    // Value channels 2–6 in a chain that stops at the first missing channel.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForDigooNXSP202(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnIn2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (chnIn2 == null) return result;

        // The key is built inline; no alias is set on value commands.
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

    // Output 0 triple, an OutSetValue output on channel 7, the labelled button on channel 1 and
    // value inputs 2–6.
    private static Set<ChannelCommand_v2> buildCommandsForSP10(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForSP10(commandSource, controller));
        result.addAll(buildInCommandsForSP10(commandSource, controller));

        return result;
    }

    // Channel 0 and channel 7 are checked independently.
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

        // Channel 7 is an output handled apart from channel 0: it is checked on its own and gets
        // only OutSetValue.
        Channel chnOut7 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 7);
        if (chnOut7 != null) {
            result.add(CommandsFactory.createCommand(commandSource, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut7), ChannelCommandType.OutSetValue, false));
        }

        return result;
    }

    // The button channel gates every input command.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForSP10(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel keyButtonChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        // Without button channel 1 no input commands are built, even if channels 2–6 exist.
        if (keyButtonChannel == null) return result;

        String cmdKeyChn1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, keyButtonChannel);
        ChannelCommand_v2 keyPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InActive, false);
        result.add(keyPressedCmd);
        keyPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_pressed));

        ChannelCommand_v2 keyUnPressedCmd = CommandsFactory.createCommand(commandSource, cmdKeyChn1, ChannelCommandType.InInactive, false);
        keyUnPressedCmd.setAlias(AppCore.getContext().getString(R.string.controllers_state_button_unpressed));

        result.add(keyUnPressedCmd);

        // After the button, value channels 2–6 form a chain that stops at the first gap.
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

    // Output 0 triple and value inputs 1–5, up to 8 commands.
    private static Set<ChannelCommand_v2> buildCommandsForMeterDDS238_4W(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForMeterDDS238_4W(commandSource, controller));
        result.addAll(buildInCommandsForMeterDDS238_4W(commandSource, controller));
        return result;
    }

    // Output 0 triple with only OutStop aliased.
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

    // Each value channel is checked on its own, so a gap does not hide later channels.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForMeterDDS238_4W(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        // Channels 1 through 5 each add one unaliased InValue when present.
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

    // Output 0 triple, labelled button on channel 1, value channels 2–7; with channels 0–7 present
    // that is 3 + 2 + 6 = 11 commands.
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

    // The button channel must exist before any value channel is considered.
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

        // After the button, channels 2–7 are checked independently rather than in a chain.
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

    // Output 0 with OutOn and OutOff, then InValue on channels 1, 2 and 3; with all four channels
    // present, five commands.
    private static Set<ChannelCommand_v2> buildCommandsForRelayTempHum(String commandSource, Controller controller) {
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInButChannelCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInTempChannelCommandsForRelayTempHum(commandSource, controller));
        result.addAll(buildInHumChannelCommandsForRelayTempHum(commandSource, controller));
        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelayTempHum(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        return result;
    }

    // The channel named for a button gets InValue rather than the InActive and InInactive pair
    // used for discrete inputs elsewhere.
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

    // These two value helpers always target channels 2 and 3. They are also reused by the
    // single-relay builders, which call them after their own discrete inputs.
    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForRelayTempHum(String commandSource,
                                                                                          Controller controller) {

        return buildInCommandsForRelayTempHum(2, commandSource, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForRelayTempHum(String commandSource,
                                                                                         Controller controller) {
        return buildInCommandsForRelayTempHum(3, commandSource, controller);
    }

    // One InValue for the given channel, or an empty list when it is missing.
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
        // Three relay outputs and three value inputs, up to 12 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForPZEM3_1M(commandSource, controller));
        result.addAll(buildSensorsChannelsCommandsForPZEM3_1M(commandSource, controller));
        return result;
    }

    // Channels 0, 1 and 2 each get OutOn, OutOff and OutStop.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForPZEM3_1M(String commandSource, Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        // Channels are fetched with controller.getChannel and handed to buildRelayCommands, which
        // treats a null channel as absent and returns an empty list.
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(0)));
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(1)));
        result.addAll(buildRelayCommands(commandSource, controller, controller.getChannel(2)));

        return result;
    }

    // Channels 3, 4 and 5 each get one InValue.
    private static ArrayList<ChannelCommand_v2> buildSensorsChannelsCommandsForPZEM3_1M(String commandSource,
                                                                                        Controller controller) {
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(3)));
        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(4)));
        result.addAll(buildSensorsCommands(commandSource, controller, controller.getChannel(5)));
        return result;
    }

    // Takes the Channel object itself rather than a number, so the caller chooses how to look it
    // up.
    private static ArrayList<ChannelCommand_v2> buildRelayCommands(String commandSource,
                                                                   Controller controller,
                                                                   Channel channel) {
        // A null channel gives a new empty list.
        if (channel == null) return new ArrayList<>();

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        String cmdKeyChn = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutOff, false));
        // OutStop here has no alias.
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn, ChannelCommandType.OutStop, false));

        return result;
    }

    // Same null handling as buildRelayCommands; an existing channel gets one InValue.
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

        // Output 0 with OutOn and OutOff, discrete inputs 1–3 with InActive and InInactive, value
        // inputs 4 and 5; up to 2 + 6 + 2 = 10 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInColdChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInWarmChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInTurboChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInTempChannelCommandsForCondSonoff4Ch(commandSource, controller));
        result.addAll(buildInHumChannelCommandsForCondSonoff4Ch(commandSource, controller));

        return result;
    }

    // No OutStop on this output.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForCondSonoff4Ch(String commandSource, Controller controller) {

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel chnOut0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (chnOut0 == null) return result;

        String cmdKeyChn0 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, chnOut0);

        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOn, false));
        result.add(CommandsFactory.createCommand(commandSource, cmdKeyChn0, ChannelCommandType.OutOff, false));

        return result;
    }

    // Channel 4 gets one InValue.
    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForCondSonoff4Ch(String commandSource,
                                                                                           Controller controller) {
        int channelNumber = 4;
        return buildInCommandsForCondSonoff4Ch_InValue(channelNumber, commandSource, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForCondSonoff4Ch(String commandSource,
                                                                                          Controller controller) {
        int channelNumber = 5;
        return buildInCommandsForCondSonoff4Ch_InValue(channelNumber, commandSource, controller);
    }

    // The String parameter, here named parentUniversalKey, is passed as the first createCommand
    // argument like the other builders' source strings.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForCondSonoff4Ch_InValue(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.InValue, false);
        result.add(inOn);
        return result;
    }
    // Channels 1, 2 and 3 go through the discrete-input helper.
    private static ArrayList<ChannelCommand_v2> buildInColdChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(1, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInWarmChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(2, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTurboChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(3,parentUniversalKey, controller);
    }
    // Each existing channel gets the unaliased InActive and InInactive pair.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForCondSonoff4Ch_InDiscrete(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.InActive, false);
        result.add(inOn);

        ChannelCommand_v2 inOff = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.InInactive, false);
        result.add(inOff);

        return result;
    }

    //Boiler100_1M
    private static Set<ChannelCommand_v2> buildCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        // Output 0 with OutOn and OutOff, then InValue for channels 1, 3, 2 and 4; the call order
        // does not matter because everything lands in a HashSet. Up to six commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInButChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTempInnerChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTempOutChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTemPreheatingChannelCommandsForBoiler100_1M(parentUniversalKey, controller));

        return result;
    }
    // Only OutOn and OutOff on channel 0.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 outOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOn,false);
        result.add(outOn);

        ChannelCommand_v2 outOff = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOff,false);
        result.add(outOff);

        return result;
    }
    // Channel 1 gets one InValue.
    private static ArrayList<ChannelCommand_v2> buildInButChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }
    // Channel 3 is used here, channel 2 by the next wrapper.
    private static ArrayList<ChannelCommand_v2> buildInTempInnerChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(3, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTempOutChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(2, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTemPreheatingChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(4, parentUniversalKey, controller);
    }
    // One InValue for the given channel, or an empty list if it is missing.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForBoiler100_1M(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }

    //Gate1M
    private static Set<ChannelCommand_v2> buildCommandsForGateSys1m(String parentUniversalKey, Controller controller){
        // Channel 0 is an input with InValue; if it is missing the method returns an empty set and
        // skips the sensors.
        Set<ChannelCommand_v2> result = new HashSet<>();

        Channel gateChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // Early return before any sensor channel is looked up.
        if (gateChannel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, gateChannel);
        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        // Sensors are added only after channel 0 was found.
        result.addAll(buildSensorsCommandsForGateSys1M(parentUniversalKey, controller));

        return result;
    }
    // Channels 1, 2 and 3 each add one InValue and are checked independently.
    private static ArrayList<ChannelCommand_v2> buildSensorsCommandsForGateSys1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel tempSensorChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (tempSensorChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, tempSensorChannel);
            ChannelCommand_v2 inTemp = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
            result.add(inTemp);
        }

        Channel humiditySensorChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (humiditySensorChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, humiditySensorChannel);
            ChannelCommand_v2 inHumidity = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
            result.add(inHumidity);
        }

        Channel washingMachineSensorChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (washingMachineSensorChannel != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, washingMachineSensorChannel);
            ChannelCommand_v2 inAcCurrent = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
            result.add(inAcCurrent);
        }

        return result;
    }

    //Anavi thermostat
    private static Set<ChannelCommand_v2> buildCommandsForAnaviThermo(String parentUniversalKey, Controller controller){
        // Channels 0 through 10, eleven in all, each with one InValue; each channel is checked on
        // its own, so up to 11 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildInCommandsForAnaviThermo(0, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(1, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(2, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(3, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(4, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(5, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(6, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(7, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(8, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(9, parentUniversalKey, controller));
        result.addAll(buildInCommandsForAnaviThermo(10, parentUniversalKey, controller));

        return result;
    }
    // One unaliased InValue per existing channel.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForAnaviThermo(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }

    //Thermo8
    private static Set<ChannelCommand_v2> buildCommandsForThermo8(String parentUniversalKey, Controller controller){
        // Channels 0–7, eight InValue commands at most.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildInCommandsForThermo(0, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(1, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(2, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(3, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(4, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(5, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(6, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(7, parentUniversalKey, controller));

        return result;
    }

    //Thermo6
    private static Set<ChannelCommand_v2> buildCommandsForThermo6(String parentUniversalKey, Controller controller){
        // Channels 0–9, ten InValue commands at most, through the same helper as the eight-channel
        // builder.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildInCommandsForThermo(0, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(1, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(2, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(3, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(4, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(5, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(6, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(7, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(8, parentUniversalKey, controller));
        result.addAll(buildInCommandsForThermo(9, parentUniversalKey, controller));

        return result;
    }
    // One InValue for the given channel, or an empty list for a missing one.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForThermo(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }

    //Meteo100
    private static Set<ChannelCommand_v2> buildCommandsForMeteo100_1M(String parentUniversalKey, Controller controller){
        // Channels 0–7, each checked separately, up to eight InValue commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildInCommandsForMeteo100_1M(0, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(1, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(2, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(3, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(4, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(5, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(6, parentUniversalKey, controller));
        result.addAll(buildInCommandsForMeteo100_1M(7, parentUniversalKey, controller));

        return result;
    }
    // Same single-InValue shape as the other sensor helpers.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForMeteo100_1M(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }

    //ThermoLimiter2Sensors
    private static Set<ChannelCommand_v2> buildCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        // Output 0 with OutOn and OutOff, then InValue on channels 1 to 4; up to six commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInButChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInTempChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInHumChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInTempCoolantChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));

        return result;
    }
    // Only OutOn and OutOff on channel 0, unaliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 outOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOn,false);
        result.add(outOn);

        ChannelCommand_v2 outOff = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOff,false);
        result.add(outOff);

        return result;
    }
    // Channel 1 gets one InValue.
    private static ArrayList<ChannelCommand_v2> buildInButChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }
    // Channels 2, 3 and 4 go through the shared value helper below.
    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(2, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(3, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTempCoolantChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(4, parentUniversalKey, controller);
    }
    // One InValue for the given channel, or an empty list.
    private static ArrayList<ChannelCommand_v2> buildInCommandsForThermoLimiter2Sensors1M(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }

    //RgbDimmer130
    private static Set<ChannelCommand_v2> buildCommandsForRgbDimmer130(String parentUniversalKey, Controller controller){
        // Channels 0–2 are dimmable outputs with three commands each and channels 3–5 take
        // OutSetVariant; up to 3 × 3 + 3 = 12 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRgbDimmer(0, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(1, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(2, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(3, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(4, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(5, parentUniversalKey, controller));

        return result;
    }

    //RgbDimmer4
    private static Set<ChannelCommand_v2> buildCommandsForRgbDimmer4(String parentUniversalKey, Controller controller){
        // Channels 0–3 are outputs and 4–7 effect channels; up to 4 × 3 + 4 = 16 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRgbDimmer(0, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(1, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(2, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(3, parentUniversalKey, controller));

        result.addAll(buildEffectCommandsForRgbDimmer(4, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(5, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(6, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(7, parentUniversalKey, controller));

        return result;
    }
    //DownLightFKDL101RGBW - same as RGBDimmer4
    private static Set<ChannelCommand_v2> buildCommandsForDownLightFKDL101RGBW(String parentUniversalKey, Controller controller){
        // Built channel for channel like the four-output dimmer, so both produce the same commands
        // for the same channels.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRgbDimmer(0, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(1, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(2, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(3, parentUniversalKey, controller));

        result.addAll(buildEffectCommandsForRgbDimmer(4, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(5, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(6, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(7, parentUniversalKey, controller));

        return result;
    }

    //H801Dimmer, Dimmer5
    private static Set<ChannelCommand_v2> buildCommandsForH801Dimmer5(String parentUniversalKey, Controller controller){
        // Shared by three dispatcher predicates: outputs 0–4 and effect channels 5–9, up to 5 × 3
        // + 5 = 20 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForRgbDimmer(0, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(1, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(2, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(3, parentUniversalKey, controller));
        result.addAll(buildOutCommandsForRgbDimmer(4, parentUniversalKey, controller));

        result.addAll(buildEffectCommandsForRgbDimmer(5, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(6, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(7, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(8, parentUniversalKey, controller));
        result.addAll(buildEffectCommandsForRgbDimmer(9, parentUniversalKey, controller));

        return result;
    }

    // Each existing output gets OutOn, OutOff and OutSetValue, all unaliased.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRgbDimmer(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 outOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOn,false);
        result.add(outOn);

        ChannelCommand_v2 outOff = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOff,false);
        result.add(outOff);

        // OutSetValue sits beside on and off, so the output can also be sent a value.
        ChannelCommand_v2 outSetValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.OutSetValue,false);
        result.add(outSetValue);

        return result;
    }
    // Effect channels get only OutSetVariant, with no on or off command.
    private static ArrayList<ChannelCommand_v2> buildEffectCommandsForRgbDimmer(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 outSetVariant = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.OutSetVariant,false);
        result.add(outSetVariant);

        return result;
    }

    //Dimmer
    private static Set<ChannelCommand_v2> buildCommandsForDimmer(String parentUniversalKey, Controller controller){
        // A single output on channel 0 with OutOn, OutOff and OutSetValue.
        Set<ChannelCommand_v2> result = new HashSet<>();

        ArrayList<ChannelCommand_v2> dimmerChannelCommands = buildOutCommandsForDimmer(0, parentUniversalKey, controller);
        result.addAll(dimmerChannelCommands);

        return result;
    }
    //ewelink light dimmer
    private static Set<ChannelCommand_v2> buildCommandsForEwelinkLightDimmer(String parentUniversalKey, Controller controller){
        // Same three commands on channel 0 as the builder above, through the same helper.
        Set<ChannelCommand_v2> result = new HashSet<>();

        ArrayList<ChannelCommand_v2> dimmerChannelCommands = buildOutCommandsForDimmer(0, parentUniversalKey, controller);
        result.addAll(dimmerChannelCommands);

        return result;
    }

    // Returns an empty list when the channel is missing.
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForDimmer(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 outOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOn,false);
        result.add(outOn);

        ChannelCommand_v2 outOff = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutOff,false);
        result.add(outOff);

        ChannelCommand_v2 outSetValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.OutSetValue,false);
        result.add(outSetValue);

        return result;
    }

	// Package-visible shortcut for a non-overriding OutStop command aliased with its type name,
	// matching the stop commands built inline above.
	static ChannelCommand_v2 buildStopCommand(String parentUniversalKey, String channelKey){
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutStop,false);
        cmd.setAlias(ChannelCommandType.OutStop.getName());
        return cmd;
	}

	// Sets the alias to the type's own name, so type must not be null, since getName is called on
	// it. The override flag goes to CommandsFactory unchanged.
	static ChannelCommand_v2 buildCommand(String parentUniversalKey, String channelKey, ChannelCommandType type, boolean override){
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(parentUniversalKey, channelKey, type, override);
        cmd.setAlias(type.getName());
        return cmd;
    }
    // Builds commands for a control group rather than a controller channel: every command shares
    // the group's key and is created with override true. The command keys come from
    // ControlGroupHelper for the group's type, and the result keeps their order. An empty key set
    // gives an empty result.
    static LinkedHashSet<ChannelCommand_v2> buildCommandsOfControlGroup(String parentUniversalKey, ControlGroup_v2 controlGroup){
        String controlGroupChannelUniversalKey = controlGroup.getKey();
        // A LinkedHashSet of keys, so the loop below visits them in the helper's order.
        LinkedHashSet<String> supportedCommandsIdsByItsControlGroupType = ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType());
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();
        for (String supportedCommandIdByItsControlGroupType : supportedCommandsIdsByItsControlGroupType) {
            // Each key is turned back into a ChannelCommandType with getTypeByKey; buildCommand
            // then reads its name for the alias, so every key listed for the type must map to a
            // type.
            ChannelCommand_v2 commandV2 = CommandsBuilder.buildCommand(parentUniversalKey, controlGroupChannelUniversalKey, ChannelCommandType.getTypeByKey(supportedCommandIdByItsControlGroupType), true);
            result.add(commandV2);
        }
        // Returned as a LinkedHashSet, keeping the helper's key order for callers.
        return result;
    }
}
