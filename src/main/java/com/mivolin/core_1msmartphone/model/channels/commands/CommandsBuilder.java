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

/**
 * Class for build commands for controllers of different types.
 * Can create commands for controller only!
 * */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "unused", "MismatchedReadAndWriteOfArray", "WeakerAccess"})
public class CommandsBuilder {

    private final static String TAG = "1m_cCommandsBuilder";

    /** Object must have pair (Controller, Channel). */
    static Set<ChannelCommand_v2> buildCommandsOfVirtualChannels(String apiVersion, Controller controller, Channel channel) {

        // Flag is tested before button, so a number that satisfies both predicates is built as a
        // flag. A number that is neither yields an empty set, not null.
        if (VirtualChannelsHelper.isFlagByNumber(channel.getNumber())) {
            return buildCommandsOfVirtualChannel_Flag(apiVersion, controller, channel);
        }
        else if (VirtualChannelsHelper.isButtonByNumber(channel.getNumber())) {
            return buildCommandsOfVirtualChannel_Button(apiVersion, controller, channel);
        }
        else {
            return new HashSet<>();
        }
    }

    // Flag channels get exactly two commands, OutOn then OutOff. The LinkedHashSet keeps that
    // insertion order for callers.
    private static LinkedHashSet<ChannelCommand_v2> buildCommandsOfVirtualChannel_Flag(String apiVersion, Controller controller, Channel channel) {

        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 onCmd, offCmd;

        onCmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(onCmd);

        offCmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
        result.add(offCmd);

        return result;
    }

    // Button channels get only OutOn; no OutOff is built for them.
    private static LinkedHashSet<ChannelCommand_v2> buildCommandsOfVirtualChannel_Button(String apiVersion, Controller controller, Channel channel) {

        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);


        ChannelCommand_v2 outOn = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(outOn);

        return result;
    }

    /** Creates commands for regular controllers(not virtual). Creates only commands, excludes channel object(value, type)! */
    static public Set<ChannelCommand_v2> buildCommandsOfPhysicalChannels(String apiVersion, Controller controller) {

        // The type-specific commands go in first and the guard and GSM commands are appended after
        // them, so the result keeps that order. Branches that return a HashSet (Relay133,
        // RolletTwoIn) contribute their commands in no fixed order. A controller that matches no
        // type check still gets the guard and GSM commands, or an empty set if it has neither.
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        // The type checks are tried top to bottom and only the first match contributes. A
        // controller that satisfies several predicates gets only the commands of the earliest
        // branch, so reordering these branches changes the result.
        if(ControllersHelper.isRelay22E(controller)) {
            result.addAll(buildCommandsForRelay22E(apiVersion, controller));
        }

        else if(ControllersHelper.isRoller100(controller) || ControllersHelper.isRoller110(controller) || ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)) {
            result.addAll(buildCommandsForRelay22(apiVersion, controller));
        }

        else if(ControllersHelper.isRelay220(controller)) {
            result.addAll(buildCommandsForRelay22(apiVersion, controller));
        }

        else if(ControllersHelper.isSonoffT1Roll(controller) || ControllersHelper.isRoller220_1M(controller) || ControllersHelper.isRollerSwitch1M(controller) || ControllersHelper.isRoller221_1M(controller)) {
            result.addAll(buildCommandsForRolletWithoutIn(apiVersion, controller));
        }

        else if(ControllersHelper.isRoller120_1M(controller) || ControllersHelper.isRoller140_1M(controller)) {
            result.addAll(buildCommandsForRolletTwoIn(apiVersion, controller));
        }

        else if(ControllersHelper.isRelay133(controller)) {
            result.addAll(buildCommandsForRelay133(apiVersion, controller));
        }

        else if(ControllersHelper.isLeakage(controller)) {
            result.addAll(buildCommandsForLeakage(apiVersion, controller));
        }

        else if(ControllersHelper.isLeakage100(controller)) {
            result.addAll(buildCommandsForLeakage100(apiVersion, controller));
        }

        else if(ControllersHelper.isGateIr1m(controller)) {
            result.addAll(buildCommandsForGateIr1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGateRfIr1m(controller)) {
            result.addAll(buildCommandsForGateRf1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGuardGsmRf1m(controller)) {
            result.addAll(buildCommandsForGateRfGsm1m(apiVersion, controller));
        }
        else if(ControllersHelper.isGateRfIrFe(controller)) {
            result.addAll(buildCommandsForGateRfFe(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridge(controller)) {
            result.addAll(buildCommandsForSonoffRfBridge(apiVersion, controller));
        }
        else if(ControllersHelper.isRfBridgeAlarm1m(controller)) {
            result.addAll(buildCommandsForRfBridgeAlarm1m(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridgeHttp(controller)) {
            result.addAll(buildCommandsForSonoffRfBridgeHttp(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffRfBridgeIr(controller)) {
            result.addAll(buildCommandsForSonoffRfBridgeIr(apiVersion, controller));
        }
        else if(ControllersHelper.isYewelinkRelay(controller)) {
            result.addAll(buildCommandsForYewelinkRelay(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffMini(controller)) {
            result.addAll(buildCommandsForRelaySonoffMini(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoff100(controller)) {
            result.addAll(buildCommandsForRelaySonoff100(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffR3(controller)) {
            result.addAll(buildCommandsForSonoffR3(apiVersion, controller));
        }
        else if(ControllersHelper.isEsp01(controller)) {
            result.addAll(buildCommandsForEsp01(apiVersion, controller));
        }
        else if(ControllersHelper.isEnergyFilter1M(controller)) {
            result.addAll(buildCommandsForRelayEnergyFilter(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffSlampher(controller)) {
            result.addAll(buildCommandsForSonoffSlampher(apiVersion, controller));
        }
        else if(ControllersHelper.isSonoffCisl(controller)) {
            result.addAll(buildCommandsForSonoffCisl(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoff300(controller)) {
            result.addAll(buildCommandsForRelaySonoff300(apiVersion, controller));
        }
        else if (ControllersHelper.isJingvooSMAW713(controller)) {
            result.addAll(buildCommandsForJingvooSMAW713(apiVersion, controller));
        }

        else if(ControllersHelper.isBarrier100(controller)) {
            result.addAll(buildCommandsForBarrier100(apiVersion, controller));
        }

        else if(ControllersHelper.isBarrier120(controller)) {
            result.addAll(buildCommandsForBarrier120(apiVersion, controller));
        }

        else if(ControllersHelper.isGateway100(controller)) {
            result.addAll(buildCommandsForGateway100(apiVersion, controller));
        }
        else if(ControllersHelper.isGateway110(controller)) {
            result.addAll(buildCommandsForGateway110(apiVersion, controller));
        }
        else if(ControllersHelper.isGateway120(controller)) {
            result.addAll(buildCommandsForGateway120(apiVersion, controller));
        }
        else if (ControllersHelper.isGateway140(controller)) {
            result.addAll(buildCommandsForGateway140(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffTouch(controller)) {
            result.addAll(buildCommandsForRelaySonoffTouch(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffPower(controller) ||
                ControllersHelper.isRelaySonoffPowerR2(controller) ||
                ControllersHelper.isRelaySonoffPowerHttp(controller) ||
                ControllersHelper.isRelaySonoffPowerR2Http(controller) ||
                ControllersHelper.isKS621(controller) ||
                ControllersHelper.isDE2(controller) ||
                ControllersHelper.isBW_SHP2(controller)) {
            result.addAll(buildCommandsForRelaySonoffPower(apiVersion, controller));
        }

        else if(ControllersHelper.isSocket100_1m(controller)) {
            result.addAll(buildCommandsForSocket100_1m(apiVersion, controller));
        }

        else if(
                ControllersHelper.isSP10(controller)) {
            result.addAll(buildCommandsForSP10(apiVersion, controller));
        }

        else if(
                ControllersHelper.isDigooNXSP202(controller) ||
                ControllersHelper.isBW_SHP5(controller) ||
                ControllersHelper.isBW_SHP7(controller) ||
                ControllersHelper.isKOOGEEK_KLSP2(controller)) {
            result.addAll(buildCommandsForDigooNXSP202(apiVersion, controller));
        }

        else if(ControllersHelper.isMeterDDS238_4W(controller)) {
            result.addAll(buildCommandsForMeterDDS238_4W(apiVersion, controller));
        }

        else if(ControllersHelper.isPower100(controller)) {
            result.addAll(buildCommandsForPower100(apiVersion, controller));
        }

        else if(ControllersHelper.isRelayTempHum(controller) || ControllersHelper.isThermo111(controller)) {
            result.addAll(buildCommandsForRelayTempHum(apiVersion, controller));
        }

        else if(ControllersHelper.isThermoLimiter2Sensors1M(controller)) {
            result.addAll(buildCommandsForThermoLimiter2Sensors1M(apiVersion, controller));
        }

        else if(ControllersHelper.isBoiler100_1M(controller)) {
            result.addAll(buildCommandsForBoiler100_1M(apiVersion, controller));
        }
        else if(ControllersHelper.isMeteo100_1M(controller)) {
            result.addAll(buildCommandsForMeteo100_1M(apiVersion, controller));
        }
        else if(ControllersHelper.isAnaviThermo(controller)) {
            result.addAll(buildCommandsForAnaviThermo(apiVersion, controller));
        }

        else if(ControllersHelper.isGateSys_1M(controller)) {
            result.addAll(buildCommandsForGateSys1m(apiVersion, controller));
        }

        else if(ControllersHelper.isRgbDimmer130(controller)) {
            result.addAll(buildCommandsForRgbDimmer130(apiVersion, controller));
        }

        else if(ControllersHelper.isRgbDimmer4(controller)) {
            result.addAll(buildCommandsForRgbDimmer4(apiVersion, controller));
        }

        else if(ControllersHelper.isDownLightFKDL101RGBW(controller)) {
            result.addAll(buildCommandsForDownLightFKDL101RGBW(apiVersion, controller));
        }

        else if(ControllersHelper.isH801Dimmer5(controller) ||
                ControllersHelper.isSonoffB1(controller) ||
                ControllersHelper.isDownLightFKDL101RGBWC(controller)) {
            result.addAll(buildCommandsForH801Dimmer5(apiVersion, controller));
        }
        else if(ControllersHelper.isRelaySonoffLed(controller)) {
            result.addAll(buildCommandsForDimmer(apiVersion, controller));
        }

        else if(ControllersHelper.isEwelinkLightDimmer(controller) || ControllersHelper.isSonoffD1(controller)) {
            result.addAll(buildCommandsForEwelinkLightDimmer(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffDual(controller)) {
            result.addAll(buildCommandsForSonoffDual(apiVersion, controller));
        }

        else if(ControllersHelper.isDualPS1606(controller)) {
            result.addAll(buildCommandsForDualPs106(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoff4Ch(controller) ||
                ControllersHelper.isRelay4ChEsp8266(controller) ||
                ControllersHelper.isRelay4ChEsp8266Http(controller)) {
            result.addAll(buildCommandsForSonoff4Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isSocket5Ch(controller)) {
            result.addAll(buildCommandsForSocket5Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isLighter200_1M(controller)) {
            result.addAll(buildCommandsForLighter200_1M(apiVersion, controller));
        }

        else if(ControllersHelper.isLighter120_1M(controller)) {
            result.addAll(buildCommandsForLighter120_1M(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_1(controller)) {
            result.addAll(buildCommandsForSonoffT1_1(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_2(controller)) {
            result.addAll(buildCommandsForSonoffT1_2(apiVersion, controller));
        }

        else if(ControllersHelper.isRelaySonoffT1_3(controller)) {
            result.addAll(buildCommandsForSonoffT1_3(apiVersion, controller));
        }

        else if(ControllersHelper.isDeaDrive1M(controller)) {
            result.addAll(buildCommandsForDeaDrive1m(apiVersion, controller));
        }

        else if(ControllersHelper.isCondSonoff4Ch(controller)) {
            result.addAll(buildCommandsForCondSonoff4Ch(apiVersion, controller));
        }

        else if(ControllersHelper.isPZEM3_1M(controller)) {
            result.addAll(buildCommandsForPZEM3_1M(apiVersion, controller));
        }
        else if (ControllersHelper.isThermo8(controller)) {
            result.addAll(buildCommandsForThermo8(apiVersion, controller));
        }

        else if (ControllersHelper.isThermo6(controller)) {
            result.addAll(buildCommandsForThermo6(apiVersion, controller));
        }

        /** Commands for the guard and alarm channels, if the controller has a guard */
        result.addAll(buildCommands_Guard(apiVersion, controller));

        /** Commands for the call and sms channels, if the controller has a gsm module */
        result.addAll(buildCommands_Gsm(apiVersion, controller));

        return result;
    }

    /** Method for build commands for channels, which was added to guard for track condition */
    private static LinkedHashSet<ChannelCommand_v2> buildCommands_Guard(String apiVersion, Controller controller) {

        // getHelper() is dereferenced directly, so the controller must have a helper. A null
        // GuardHelper means the controller has no guard, and the method returns an empty set.
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();

        if(guardHelper == null) return new LinkedHashSet<>();

        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        int guardNumber = guardHelper.getChannelNumberGuard();

        // A guard channel number that does not exist on the controller is skipped silently, and
        // the alarm channel is still processed.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), guardNumber);

        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
            // Guard and alarm commands carry the command type name as alias, unlike the plain out
            // commands built for most other channels.
            cmd.setAlias(ChannelCommandType.OutOn.getName());
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
            cmd.setAlias(ChannelCommandType.OutOff.getName());
            result.add(cmd);
        }

        // The alarm channel gets the same OutOn/OutOff pair as the guard channel, each keyed by
        // its own channel.
        int alarmNumber = guardHelper.getChannelNumberAlarm();

        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), alarmNumber);

        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
            cmd.setAlias(ChannelCommandType.OutOn.getName());
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
            cmd.setAlias(ChannelCommandType.OutOff.getName());
            result.add(cmd);
        }

        return result;
    }

    /** Method for build commands for channels, which was added to GSM module for track condition */
    private static LinkedHashSet<ChannelCommand_v2> buildCommands_Gsm(String apiVersion, Controller controller) {

        // A null GsmHelper means the controller has no GSM module, and the method returns an empty
        // set.
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();

        if(gsmHelper == null) return new LinkedHashSet<>();

        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();

        int numberInGsm = gsmHelper.getChannelNumberInCall();
        int numberInSms = gsmHelper.getChannelNumberInSms();

        // The call and SMS channels are looked up independently; either one may be missing without
        // affecting the other.
        Channel channelInGsm = ChannelsHelper.getChannelByNumb(controller.getChannels(), numberInGsm);

        if(channelInGsm != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelInGsm);

            ChannelCommand_v2 cmd;

            // The command type is InValue, while the alias carries the InActive name. Callers that
            // match by alias see InActive, and callers that match by type see InValue.
            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InValue, false);
            cmd.setAlias(ChannelCommandType.InActive.getName());
            result.add(cmd);
        }

        Channel channelInSms = ChannelsHelper.getChannelByNumb(controller.getChannels(), numberInSms);

        if(channelInSms != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelInSms);

            ChannelCommand_v2 cmd;

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InValue, false);
            cmd.setAlias(ChannelCommandType.InActive.getName());
            result.add(cmd);
        }

        return result;
    }

    // Relay133 uses zero-based channel numbers 0..2 for outs 1..3 and 3..5 for ins 1..3. The
    // HashSet does not keep the per-channel order built by the helpers.
    private static Set<ChannelCommand_v2> buildCommandsForRelay133(String apiVersion, Controller controller) {

        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOut1CommandsForRelay133(apiVersion, controller));
        result.addAll(buildOut2CommandsForRelay133(apiVersion, controller));
        result.addAll(buildOut3CommandsForRelay133(apiVersion, controller));

        result.addAll(buildIn1CommandsForRelay133(apiVersion, controller));
        result.addAll(buildIn2CommandsForRelay133(apiVersion, controller));
        result.addAll(buildIn3CommandsForRelay133(apiVersion, controller));

        return result;
    }


    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRelay133(String apiVersion, Controller controller) {

        // Out 1 is channel number 0; the numbering is zero-based.
        int outNumber = 0;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRelay133(String apiVersion, Controller controller) {

        int outNumber = 1;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut3CommandsForRelay133(String apiVersion, Controller controller) {

        int outNumber = 2;

        return buildOutCommandsForRelay133(outNumber, apiVersion, controller);
    }

    /** Build out commands for input proper number (out 1, out 2, out 3) */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRelay133(int channelNumber, String apiVersion, Controller controller) {

        // For example, channel 0 yields OutOn, OutOff, OutStop, OutOpen, the jalousie commands and
        // OutPartOpen. Channel 1 yields OutOn, OutOff, OutStop, OutClose and the jalousie
        // commands. Channel 2 yields only OutOn, OutOff and OutStop.
        Channel channel;

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        // A channel number not present on the controller yields an empty list, never null.
        if(channel == null) return result;

        /** Create for key for channel in channels bucket */
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 cmd;

        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOn, false);
        result.add(cmd);

        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutOff, false);
        result.add(cmd);

        cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutStop, false);
        // Only OutStop gets an alias here; OutOn and OutOff are added without one.
        cmd.setAlias(ChannelCommandType.OutStop.getName());
        result.add(cmd);

        /** Out 3 gets no open/close and jalousie commands */
        if(channelNumber == 2) return result;

        // Callers only pass 0 or 1 at this point, since 2 has already returned. Any number other
        // than 0 would be treated as the closing out.
        cmd = CommandsFactory.createCommand(apiVersion, key, ((channelNumber == 0) ? (ChannelCommandType.OutOpen) : (ChannelCommandType.OutClose)), false);
        result.add(cmd);

        // The jalousie commands depend on the channel number as well as the key, so outs 1 and 2
        // can receive different sets.
        ArrayList<ChannelCommand_v2> jalousieResult = buildJalousieCommandsForOutChannel(apiVersion, channelNumber, key);
        result.addAll(jalousieResult);

        // OutPartOpen is built only for the opening out (channel 0).
        if(channelNumber == 0) {

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutPartOpen, false);
            result.add(cmd);
        }

        return result;
    }


    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRelay133(String apiVersion, Controller controller) {

        // In 1 is channel number 3, directly after the three outs 0..2.
        int inNumber = 3;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRelay133(String apiVersion, Controller controller) {

        int inNumber = 4;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn3CommandsForRelay133(String apiVersion, Controller controller) {

        int inNumber = 5;

        return buildInCommandsForRelay133(inNumber, apiVersion, controller);
    }

    /** Build in commands for input proper number (in 1, in 2, in 3) */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForRelay133(int channelNumber, String apiVersion, Controller controller) {

        // Each existing input channel gets exactly two commands, InActive then InInactive. A
        // missing channel gives an empty list.
        Channel channel;

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InActive, false);
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.InInactive, false);
            result.add(cmd);
        }

        return result;
    }

    // RolletTwoIn uses channels 0..1 for the outs and 2..3 for the inputs. The inputs reuse the
    // shared rollet input builder rather than the Relay133 one.
    private static Set<ChannelCommand_v2> buildCommandsForRolletTwoIn(String apiVersion, Controller controller) {

        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOut1CommandsForRolletTwoIn(apiVersion, controller));
        result.addAll(buildOut2CommandsForRolletTwoIn(apiVersion, controller));

        result.addAll(buildIn1CommandsForRolletTwoIn(apiVersion, controller));
        result.addAll(buildIn2CommandsForRolletTwoIn(apiVersion, controller));

        return result;
    }

    private static ArrayList<ChannelCommand_v2> buildOut1CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        // Out 1 is channel number 0; the numbering is zero-based.
        int outNumber = 0;

        return buildOutCommandsForRolletTwoIn(outNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildOut2CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int outNumber = 1;

        return buildOutCommandsForRolletTwoIn(outNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn1CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        // In 1 is channel number 2, directly after the two outs 0..1.
        int inNumber = 2;

        return buildInCommandsForRollet(inNumber, apiVersion, controller);
    }

    private static ArrayList<ChannelCommand_v2> buildIn2CommandsForRolletTwoIn(String apiVersion, Controller controller) {

        int inNumber = 3;

        return buildInCommandsForRollet(inNumber, apiVersion, controller);
    }

    /** Build out commands for input proper number (out 1, out 2) */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRolletTwoIn(int channelNumber, String apiVersion, Controller controller) {

        // Unlike Relay133, these outs get no OutOn/OutOff. Each existing out gets OutStop (with
        // alias) plus OutOpen for channel 0 or OutClose for channel 1. A missing channel yields an
        // empty list.
        Channel channel;

        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        /** Get channel by channel number */
        channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);

        if(channel != null) {

            /** Create for key for channel in channels bucket */
            String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

            ChannelCommand_v2 cmd;

            cmd = CommandsFactory.createCommand(apiVersion, key, ChannelCommandType.OutStop, false);
            cmd.setAlias(ChannelCommandType.OutStop.getName());
            result.add(cmd);

            cmd = CommandsFactory.createCommand(apiVersion, key, ((channelNumber == 0) ? (ChannelCommandType.OutOpen) : (ChannelCommandType.OutClose)), false);
            result.add(cmd);
        }
        else return result;

        return result;
    }
}
