package com.mivolin.core_1msmartphone.model.channels.commands;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroupHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the sets of channel commands a controller offers, one builder per device model. Every
 * per-channel helper looks its channel up by number and returns an empty list when the controller
 * has no such channel. So a controller with fewer channels simply yields fewer commands, and no
 * exception is thrown. Device builders pass override=false; only the control-group builder passes
 * true.
 */
public class CommandsBuilder {
	
    /**
     * Yields at most one InValue command for the given channel number, or an empty list if the
     * controller has no channel with that number.
     */
    private static ArrayList<ChannelCommand_v2> buildInCommandsForCondSonoff4Ch_InValue(int channelNumber, String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNumber);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inOn = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.InValue, false);
        result.add(inOn);
        return result;
    }
    /**
     * Channel 1 is read as a discrete input and yields an InActive/InInactive pair.
     */
    private static ArrayList<ChannelCommand_v2> buildInColdChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(1, parentUniversalKey, controller);
    }
    /**
     * Channel 2 is read as a discrete input, the same way as channel 1.
     */
    private static ArrayList<ChannelCommand_v2> buildInWarmChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(2, parentUniversalKey, controller);
    }
    /**
     * Channel 3 is read as a discrete input, the same way as channels 1 and 2.
     */
    private static ArrayList<ChannelCommand_v2> buildInTurboChannelCommandsForCondSonoff4Ch(String parentUniversalKey, Controller controller){
        return buildInCommandsForCondSonoff4Ch_InDiscrete(3,parentUniversalKey, controller);
    }
    /**
     * Returns two commands for one channel, InActive first and then InInactive, or an empty list
     * if the channel is absent. Both share the same parent and channel key and differ only in
     * type.
     */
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
        // A HashSet keeps no insertion order, so the order of the addAll calls below does not
        // shape the result. Entries the set treats as equal are kept once. With all five channels
        // present the result holds 2 + 1 + 1 + 1 + 1 = 6 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        // Channel 0 is the switched output.
        result.addAll(buildOutCommandsForBoiler100_1M(parentUniversalKey, controller));
        // Channel 1 is read as a value input.
        result.addAll(buildInButChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTempInnerChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTempOutChannelCommandsForBoiler100_1M(parentUniversalKey, controller));
        result.addAll(buildInTemPreheatingChannelCommandsForBoiler100_1M(parentUniversalKey, controller));

        return result;
    }
    /**
     * Channel 0 gets an OutOn/OutOff pair; no OutSetValue is offered for it.
     */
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
    private static ArrayList<ChannelCommand_v2> buildInButChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }
    /**
     * Channel numbers here are not in the order of the method names: inner temperature is channel
     * 3, outer is 2, preheating is 4.
     */
    private static ArrayList<ChannelCommand_v2> buildInTempInnerChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(3, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTempOutChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(2, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTemPreheatingChannelCommandsForBoiler100_1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForBoiler100_1M(4, parentUniversalKey, controller);
    }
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
        // A HashSet, so the result has no defined order.
        Set<ChannelCommand_v2> result = new HashSet<>();

        Channel gateChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        // If channel 0 is missing, this returns at once and the sensor channels 1 to 3 are never
        // looked at, even when they exist. With all four channels present the result holds 1 + 3 =
        // 4 InValue commands.
        if (gateChannel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, gateChannel);
        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        result.addAll(buildSensorsCommandsForGateSys1M(parentUniversalKey, controller));

        return result;
    }
    /**
     * Channels 1, 2 and 3 are checked independently, so any missing one is skipped and the rest
     * are still added. The result holds 0 to 3 commands.
     */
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
        // Channels 0 to 10, eleven in total, each give at most one InValue command, so the result
        // holds up to 11 commands.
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
    /**
     * Yields at most one InValue command for the given channel number, or an empty list if the
     * channel is absent.
     */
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
        // Covers channels 0 to 7 and gives up to 8 InValue commands.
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
        // Covers channels 0 to 9 and gives up to 10 InValue commands. This range differs from
        // buildCommandsForThermo8, which stops at channel 7.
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
    /**
     * Shared by the Thermo8 and Thermo6 builders. Yields at most one InValue command for the
     * channel, or nothing if it is absent.
     */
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
        // Covers channels 0 to 7 and gives up to 8 InValue commands.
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
        // With all five channels present the result holds 2 + 1 + 1 + 1 + 1 = 6 commands. The
        // HashSet keeps no insertion order.
        Set<ChannelCommand_v2> result = new HashSet<>();

        result.addAll(buildOutCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInButChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInTempChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInHumChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));
        result.addAll(buildInTempCoolantChannelCommandsForThermoLimiter2Sensors1M(parentUniversalKey, controller));

        return result;
    }
    /**
     * Channel 0 gets an OutOn/OutOff pair only.
     */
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
    private static ArrayList<ChannelCommand_v2> buildInButChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        ArrayList<ChannelCommand_v2> result = new ArrayList<>();

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return result;
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 inValue = CommandsFactory.createCommand(parentUniversalKey, channelKey,ChannelCommandType.InValue,false);
        result.add(inValue);

        return result;
    }
    /**
     * Temperature is channel 2, humidity channel 3 and coolant temperature channel 4.
     */
    private static ArrayList<ChannelCommand_v2> buildInTempChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(2, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInHumChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(3, parentUniversalKey, controller);
    }
    private static ArrayList<ChannelCommand_v2> buildInTempCoolantChannelCommandsForThermoLimiter2Sensors1M(String parentUniversalKey, Controller controller){
        return buildInCommandsForThermoLimiter2Sensors1M(4, parentUniversalKey, controller);
    }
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
        // Channels 0 to 2 are outputs with three commands each, and channels 3 to 5 take
        // OutSetVariant only. That gives up to 3 × 3 + 3 = 12 commands.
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
        // Channels 0 to 3 are outputs and channels 4 to 7 take OutSetVariant. That gives up to 4 ×
        // 3 + 4 = 16 commands.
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
        // Builds the same channel layout as buildCommandsForRgbDimmer4, up to 16 commands. A
        // change to one of the two is not carried over to the other.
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
        // Channels 0 to 4 are outputs and channels 5 to 9 take OutSetVariant. That gives up to 5 ×
        // 3 + 5 = 20 commands.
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

    /**
     * Returns OutOn, OutOff and OutSetValue for one channel, in that order, or an empty list if
     * the channel is absent.
     */
    private static ArrayList<ChannelCommand_v2> buildOutCommandsForRgbDimmer(int channelNumber, String parentUniversalKey, Controller controller){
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
    /**
     * Yields a single OutSetVariant command for the channel; no on/off commands are made for it.
     */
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
        // Only channel 0 is used, giving up to 3 commands.
        Set<ChannelCommand_v2> result = new HashSet<>();

        ArrayList<ChannelCommand_v2> dimmerChannelCommands = buildOutCommandsForDimmer(0, parentUniversalKey, controller);
        result.addAll(dimmerChannelCommands);

        return result;
    }
    //ewelink light dimmer
    private static Set<ChannelCommand_v2> buildCommandsForEwelinkLightDimmer(String parentUniversalKey, Controller controller){
        // Builds the same commands as buildCommandsForDimmer, using channel 0 only.
        Set<ChannelCommand_v2> result = new HashSet<>();

        ArrayList<ChannelCommand_v2> dimmerChannelCommands = buildOutCommandsForDimmer(0, parentUniversalKey, controller);
        result.addAll(dimmerChannelCommands);

        return result;
    }

    /**
     * Has the same body as buildOutCommandsForRgbDimmer, but is a separate method, so editing one
     * does not change the other.
     */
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

	
	/**
	 * Unlike the device builders above, this sets the alias to the type's name. It always uses
	 * override=false.
	 */
	static ChannelCommand_v2 buildStopCommand(String parentUniversalKey, String channelKey){
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(parentUniversalKey, channelKey, ChannelCommandType.OutStop,false);
        cmd.setAlias(ChannelCommandType.OutStop.getName());
        return cmd;
	}
	
	
	/**
	 * Sets the alias to the type's name, as buildStopCommand does, and passes the override flag
	 * through unchanged.
	 */
	static ChannelCommand_v2 buildCommand(String parentUniversalKey, String channelKey, ChannelCommandType type, boolean override){
        ChannelCommand_v2 cmd = CommandsFactory.createCommand(parentUniversalKey, channelKey, type, override);
        cmd.setAlias(type.getName());
        return cmd;
    }
    /**
     * Builds one command per key in the order ControlGroupHelper returns them. The LinkedHashSet
     * keeps that order, where the device builders' HashSets keep none.
     */
    static LinkedHashSet<ChannelCommand_v2> buildCommandsOfControlGroup(String parentUniversalKey, ControlGroup_v2 controlGroup){
        // The control group's own key serves as the channel key here, rather than a key made by
        // createKeyForChannel.
        String controlGroupChannelUniversalKey = controlGroup.getKey();
        LinkedHashSet<String> supportedCommandsIdsByItsControlGroupType = ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup.getType());
        LinkedHashSet<ChannelCommand_v2> result = new LinkedHashSet<>();
        for (String supportedCommandIdByItsControlGroupType : supportedCommandsIdsByItsControlGroupType) {
            // override is always true for control-group commands, whereas every device builder
            // passes false.
            ChannelCommand_v2 commandV2 = CommandsBuilder.buildCommand(parentUniversalKey, controlGroupChannelUniversalKey, ChannelCommandType.getTypeByKey(supportedCommandIdByItsControlGroupType), true);
            result.add(commandV2);
        }
        return result;
    }
}
