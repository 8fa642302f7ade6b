/*
 * Brings each stored controller's channel list up to the layout the app now expects for its type.
 * It adds missing channels, fixes some channel names, moves some gate and bridge types to the UI
 * channel layout, and creates commands for what it adds. Callers can first ask
 * needUpdateChannelsOfAnyController, which only reads, and then run
 * updateChannelsOfControllersByCurrentApplicationVersion, which changes the controllers and
 * returns those it touched. Each controller gets two tests: a per-type rule chosen by a switch on
 * ControllerType, and a comparison of its channel numbers with the default template from
 * ControllersChannelsBuilder. Per-type fixes share one set of channel IDs, drawn from all
 * controllers, from which IDGenerator picks new IDs.
 */
package com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIrFeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.migration.ui_channels.ChannelsUiMigrater;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds only static checks and fixes. The two log tags are its only state, and every change goes
 * into the Controller and Channel objects the caller passes in.
 */
public class ControllersHelpers_Utils_Updater {

    /**
     * Console tag for printDebugLogToConsole. Only the DeaDrive virtual channel check uses it.
     */
    private final static String TAG = "1m_cControllersHelpers_Utils_Updater";
    /**
     * Prefix for messages sent through addLog. The trailing space keeps it apart from the method
     * name that follows in each message.
     */
    private final static String TAG_LOG = "ControllersHelpers_Utils_Updater ";

    /**
     * Returns true at the first controller that fails either the per-type rule or the template
     * comparison, and logs that controller's alias, MAC and type. It changes nothing. An empty
     * collection returns false, as does a collection where every controller passes both tests. It
     * is the cheap test to run before the update pass.
     */
    public static boolean needUpdateChannelsOfAnyController(Collection<Controller> controllers) {
        for (Controller curController : controllers) {
            // The || stops after the per-type rule when that rule already reports a need, so the
            // template is built only for controllers that pass the rule. A null entry gives false
            // from both tests and is passed over.
            boolean needUpdate = (needUpdateChannelsOfController(curController) || isAbsentAnyChannel(curController));
            if (needUpdate) {
                // Only the first controller found is logged, because the method returns right
                // after.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "needUpdateChannelsOfAnyController() return TRUE, curController = " + curController.getAlias()
                        + ", mac = " + curController.getMAC() + ", type = " + curController.getType());
                return true;
            }
        }
        return false;
    }

    /**
     * Generic completeness test. It builds the default channel template for the controller's type
     * and returns true if any template channel number is missing from the controller. Example: a
     * template holding numbers 1, 2 and 3 against a controller with 1 and 3 makes the lookup for 2
     * return null, so the method returns true.
     */
    private static boolean isAbsentAnyChannel(Controller controller) {
        // A null controller or a null type cannot be compared with a template, so it counts as
        // complete and is never flagged here.
        if ((controller == null) || (controller.getType() == null)) {
            return false;
        }
        // A null channel list counts as missing every template channel. addDefaultChannels first
        // replaces such a list with an empty one.
        if (controller.getChannels() == null) {
            return true;
        }
        // Only channel numbers are compared. Names, IDs and extra channels beyond the template do
        // not affect the result.
        ArrayList<Channel> templateChannels = ControllersChannelsBuilder.buildDefaultChannels(controller.getType());
        for(Channel curChannel : templateChannels) {
            Channel controllerChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), curChannel.getNumber());
            if (controllerChannel == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Per-type staleness test. A null or empty channel list always needs an update. Otherwise the
     * switch picks the rule for the type, and any type without a case returns false.
     * updateChannelsOfControllersByCurrentApplicationVersion calls it again before fixing, so its
     * answer decides which per-type fix runs.
     */
    private static boolean needUpdateChannelsOfController(Controller controller) {
        ControllerType needUpdateType = null;
        // getType is read inside a try. A null controller throws here and counts as not needing an
        // update instead of stopping the scan.
        try {
            needUpdateType = controller.getType();
        } catch (Exception someException) {
            return false;
        }
        // A controller with no type has no rule and no template, so it is left alone.
        if (needUpdateType == null) {
            return false;
        }
        // Empty lists are caught before the switch because their fix replaces the whole list with
        // the type's defaults instead of patching it.
        if ((controller.getChannels() == null) || (controller.getChannels().size() == 0)) {
            return true;
        }
        if (isVirtualChannelsAbsent(controller)) {
            return true;
        }
        // Any exception thrown by a per-type rule is logged and treated as no update needed, so
        // one controller whose channels break a rule does not stop the check of the others.
        try {
            switch (needUpdateType) {
                case Relay22E: return needUpdateChannels_Relay22E(controller.getChannels());
                // A Touch relay counts as current once channel 2 exists. The fix adds temperature
                // and humidity channels.
                case RelaySonoffTouch: return controller.getChannel(2) == null;
                // A Led relay counts as current once channel 1 exists. The fix adds one input
                // channel and gives it active and inactive commands.
                case RelaySonoffLed: return controller.getChannel(1) == null;
                case RelaySonoff100:
                case RelaySonoff100Http:
                case RelaySonoffR2Power:
                case QiachipRelay:
                case BW_SS1: {
                    // These relays are stale if counter channel 4 is missing, if any energy
                    // monitor pair is incomplete, or if channel 1 lacks the localized button name.
                    // The third test means a user rename of channel 1 also triggers the update.
                    return ((controller.getChannel(4) == null) ||
                            (!isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers()) ||
                            !isRightNameOfButton_Sonoff100(controller.getChannels())));
                }
                // Sonoff Power uses channels 5 and 6 for total power, 7 and 8 for sensors 1 and 2,
                // and 9 for sensor 3. Any single gap triggers the update.
                case RelaySonoffPower: {
                    return isAbsentChannelTotalPower_SonoffPower(controller) || isAbsentChannelsSensors1And2_SonoffPower(controller) ||
                            isAbsentChannelsSensors3_SonoffPower(controller);
                }
                case SonoffS55:
                case RelaySonoff300:
                case OittmSmartPlug: {
                    // Channels 2 and 3 hold sensors 1 and 2, and channel 4 holds sensor 3.
                    return (isAbsentChannelsSensors1And2_Sonoff300(controller) || isAbsentChannelsSensor3_Sonoff300(controller));
                }
                case RelayTemperatureHumidity:
                case RelayTemperatureHumidityHttp: {
                    // Stale if energy monitor channels are incomplete or if sensor 3 on channel 4
                    // is missing.
                    return (!isChannelsOfEnergyMonitors(controller.getChannels(), RelayTempHumHelper.getInstance().getEnergyMonitorHelpers()))
                            || isAbsentChannelSensor3_RelayTempHum(controller.getChannels());
                }
                case RelaySonoff4Ch:
                case RelaySonoff4ChHttp:
                    // These relay families are checked only on their energy monitor channels.
                    // isChannelsOfEnergyMonitors returns false for an empty helper list, and that
                    // false is negated here into a need to update.
                    return !isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers());
                case RelaySonoffDualR2:
                case RelaySonoffDualR2Http:
                case AlbohesSh08:
                    return !isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers());
                case SonoffCisl:
                    return !isChannelsOfEnergyMonitors(controller.getChannels(), SonoffCislHelper.getInstance().getEnergyMonitorHelpers());
                case GateIr_1M:
                case Gate111:
                    // The gate rules look up the channel whose number is the helper constant. If
                    // it is missing, the matching update migrates the list to UI channels and
                    // recreates value channels.
                    return isAbsentChannelTemperature_GateIr1M(controller.getChannels());
                case GateRf_1M:
                case Gate101:
                    return isAbsentChannelTemperature_GateRf1M(controller.getChannels());
                case GateRf_FE:
                    // GateRf_FE, the RF bridges and DeaDrive use the same absence test as the
                    // gates above, each with its own helper constant.
                    return needMigrateToUiChannels_GateRfFe(controller.getChannels());
                case SonoffRfBridge:
                case SonoffRfBridgeHttp:
                    return needMigrateToUiChannels_SonoffRfBridge(controller.getChannels());
                case DeaDrive1M: {
                    // DeaDrive is stale if it has not been migrated, or if channel 3 or channel 4
                    // is missing.
                    return needMigrateToUiChannels_DeaDrive1M(controller.getChannels()) || isAbsentChannelRemoteConfig_DeaDrive1M(controller.getChannels());
                }
                case RgbDimmer130:
                case RgbDimmer130_FE:
                case MagicLed:
                case MagicLed3A:
                case GosundSL2:
                    // The three dimmer groups use the same rule and differ in where their effect
                    // channels sit: 3 to 6 here, 4 to 8 for the next group, 5 to 10 for the group
                    // after.
                    return needUpdateChannels_RgbDimmer130(controller.getChannels());
                case RgbDimmer4:
                case RgbDimmer140:
                case Lamp20:
                case MagicLed4A:
                    return needUpdateChannels_RgbDimmer4(controller.getChannels());
                case DownLightFKDL101RGBWC:
                case H801Dimmer5:
                case SonoffB1:
                case MagicLed5A:
                case FL50W:
                    return needUpdateChannels_H801Dimmer5(controller.getChannels());
                case Gateway100:
                    // Gateway100 needs its second input on channel 2.
                    return needUpdateChannels_Gateway100(controller.getChannels());
                case RelaySonoffT1_1:
                case RelaySonoffT1_1_HTTP:
                    // The one-, two- and three-gang T1 switches each need three sensor channels
                    // and a button channel. Their numbers start at the gang count: T1_1 uses 1 to
                    // 4, T1_2 uses 2 to 5, T1_3 uses 3 to 6.
                    return needUpdateChannels_SonoffT1_1(controller.getChannels());
                case RelaySonoffT1_2:
                case RelaySonoffT1_2_HTTP:
                    return needUpdateChannels_SonoffT1_2(controller.getChannels());
                case RelaySonoffT1_3:
                case RelaySonoffT1_3_HTTP:
                    return needUpdateChannels_SonoffT1_3(controller.getChannels());
                case Lighter200_1M: {
                    // Lighter200 needs a button on channel 2.
                    return needUpdateChannels_Lighter200(controller.getChannels());
                }
                case Lighter120_1M:
                case SC500W_1M:
                case BWSS4_1M:
                    // These types need button channel 4 and at least six channels in all.
                    return needUpdateChannels_Lighter120(controller.getChannels());
                case EnergyFilter1M:
                case EnergyFilter110:
                    // Energy filters need sensor channels 6, 7 and 8. GateSys1M, below, needs
                    // channels 1 to 4.
                    return needUpdateChannels_EnergyFilter1M(controller.getChannels());
                case GateSys_1M:
                    return needUpdateChannels_GateSys1M(controller.getChannels());
                case Boiler100_1M:
                    // Boilers are tested only on the name of channel 3. Boiler100 expects the
                    // controllers_channel_temperature_boiler_out string and Boiler110 the
                    // controllers_channel_temperature_boiler_in string.
                    return !isRightNameOfChannelTempOut_Boiler100_1m(controller.getChannels());
                case Boiler110_1M:
                    return !isRightNameOfChannelTempOut_Boiler110_1m(controller.getChannels());
            }
        } catch (Exception someException) {
            // The message names needUpdateChannelsOfAnyController as its source, so a log search
            // should use that name.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needUpdateChannelsOfAnyController() Exception = " + someException);
            return false;
        }
        return false;
    }

    private static boolean isVirtualChannelsAbsent(Controller controller) {
        return false;
    }

    /**
     * Total power for Sonoff Power takes two channels, 5 and 6, built separately as small-word and
     * big-word parts. Either one missing counts.
     */
    private static boolean isAbsentChannelTotalPower_SonoffPower(Controller controller) {
        return ((controller.getChannel(5) == null) || (controller.getChannel(6) == null));
    }

    /**
     * Sensors 1 and 2 of Sonoff Power sit on channels 7 and 8.
     */
    private static boolean isAbsentChannelsSensors1And2_SonoffPower(Controller controller) {
        return ((controller.getChannel(7) == null)
                || (controller.getChannel(8) == null));
    }

    /**
     * Sensor 3 of Sonoff Power sits on channel 9.
     */
    private static boolean isAbsentChannelsSensors3_SonoffPower(Controller controller) {
        return (controller.getChannel(9) == null);
    }

    /**
     * Sonoff300 sensors 1 and 2 sit on channels 2 and 3.
     */
    private static boolean isAbsentChannelsSensors1And2_Sonoff300(Controller controller) {
        return ((controller.getChannel(2) == null)
                || (controller.getChannel(3) == null));
    }

    /**
     * Sonoff300 sensor 3 sits on channel 4.
     */
    private static boolean isAbsentChannelsSensor3_Sonoff300(Controller controller) {
        return (controller.getChannel(4) == null);
    }

    /**
     * True only when channel 1 exists, has a name, and that name equals the
     * controllers_channel_button string. A missing channel, a null name and a user rename all
     * return false. The expected text comes from the app resources, so it follows the current
     * configuration's language.
     */
    private static boolean isRightNameOfButton_Sonoff100(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 1);
        String rightNameButton = AppCore.getContext().getResources().getString(R.string.controllers_channel_button);
        return ((chButton != null) && (chButton.getName() != null) && (chButton.getName().equals(rightNameButton)));
    }

    /**
     * Compares channel 3 with controllers_channel_temperature_boiler_out. The matching fix also
     * renames channel 2, but channel 2 is never tested.
     */
    private static boolean isRightNameOfChannelTempOut_Boiler100_1m(Collection<Channel> allChannels) {
        Channel chTemp = ChannelsHelper.getChannelByNumb(allChannels, 3);
        String rightNameTemp = AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_out);
        return ((chTemp != null) && (chTemp.getName() != null) && (chTemp.getName().equals(rightNameTemp)));
    }

    /**
     * Same test as for Boiler100, except that the expected name of channel 3 is
     * controllers_channel_temperature_boiler_in.
     */
    private static boolean isRightNameOfChannelTempOut_Boiler110_1m(Collection<Channel> allChannels) {
        Channel chTemp = ChannelsHelper.getChannelByNumb(allChannels, 3);
        String rightNameTemp = AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_in);
        return ((chTemp != null) && (chTemp.getName() != null) && (chTemp.getName().equals(rightNameTemp)));
    }

    /**
     * True only when every helper has both its power channel number and its total big-word channel
     * number present. Other channels a helper may describe are not looked at. An empty helper list
     * returns false. Example: helpers with power and big-word numbers 5/6 and 7/8, against a
     * controller missing 8, make the second helper's big-word lookup null, so the result is false.
     */
    private static boolean isChannelsOfEnergyMonitors(Collection<Channel> allChannels, ArrayList<EnergyMonitorHelper> energyMonitorHelpers) {
        if (energyMonitorHelpers.size() == 0) {
            return false;
        }
        for(EnergyMonitorHelper curHelper : energyMonitorHelpers) {
            Channel chPower = ChannelsHelper.getChannelByNumb(allChannels, curHelper.getChannelNumberPower());
            Channel chTotalBigWord = ChannelsHelper.getChannelByNumb(allChannels, curHelper.getChannelNumberTotalBigWord());
            if ((chPower == null) || (chTotalBigWord == null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Single-helper form of the test above. addChannelsEnergyMonitor uses it to pick which helpers
     * get their channels rebuilt. A null helper counts as incomplete.
     */
    private static boolean isChannelsOfEnergyMonitor(Collection<Channel> allChannels, EnergyMonitorHelper energyMonitorHelper) {
        if (energyMonitorHelper == null) {
            return false;
        }
        Channel chPower = ChannelsHelper.getChannelByNumb(allChannels, energyMonitorHelper.getChannelNumberPower());
        Channel chTotalBigWord = ChannelsHelper.getChannelByNumb(allChannels, energyMonitorHelper.getChannelNumberTotalBigWord());
        if ((chPower == null) || (chTotalBigWord == null)) {
            return false;
        }
        return true;
    }

    /**
     * Looks up the channel at GateIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST. A null result sends
     * GateIr_1M and Gate111 through migration and recreation.
     */
    private static boolean isAbsentChannelTemperature_GateIr1M(Collection<Channel> allChannels) {
        Channel chTemp = ChannelsHelper.getChannelByNumb(allChannels, GateIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST);
        return (chTemp == null);
    }

    /**
     * Same test with the GateRfIr1mHelper constant, used by GateRf_1M and Gate101.
     */
    private static boolean isAbsentChannelTemperature_GateRf1M(Collection<Channel> allChannels) {
        Channel chTemp = ChannelsHelper.getChannelByNumb(allChannels, GateRfIr1mHelper.CHANNEL_NUMBER_IR_IN_LAST);
        return (chTemp == null);
    }

    /**
     * GateRf_FE is tested at GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_LAST.
     */
    private static boolean needMigrateToUiChannels_GateRfFe(Collection<Channel> allChannels) {
        Channel chTest = ChannelsHelper.getChannelByNumb(allChannels, GateRfIrFeHelper.UI_CHANNEL_NUMBER_IR_IN_LAST);
        return chTest == null;
    }

    /**
     * Both RF bridge types are tested at SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST.
     */
    private static boolean needMigrateToUiChannels_SonoffRfBridge(Collection<Channel> allChannels) {
        Channel chTest = ChannelsHelper.getChannelByNumb(allChannels, SonoffRfBridgeHelper.CHANNEL_NUMBER_RF_LAST);
        return chTest == null;
    }

    /**
     * DeaDrive is tested at DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST.
     */
    private static boolean needMigrateToUiChannels_DeaDrive1M(Collection<Channel> allChannels) {
        Channel chTest = ChannelsHelper.getChannelByNumb(allChannels, DeaDrive1mHelper.CH_NUMB_IN_UI_VARIABLE_LAST);
        return chTest == null;
    }

    /**
     * Returns true if channel 3 or channel 4 is missing, so it also fires when only channel 4 is
     * absent. createChannelRemoteConfig_DeaDrive therefore guards on channel 3 itself.
     */
    private static boolean isAbsentChannelRemoteConfig_DeaDrive1M(Collection<Channel> allChannels) {
        Channel chTest = ChannelsHelper.getChannelByNumb(allChannels, 3);
        if (chTest == null) {
            return true;
        }
        chTest = ChannelsHelper.getChannelByNumb(allChannels, 4);
        return chTest == null;
    }

    /**
     * Return true if channel virtual is absent
     */
    private static boolean isAbsentChannelVirtual_DeaDrive1M(Collection<Channel> allChannels) {
        // Only channel 4 is tested. The lookup result is printed to the console under TAG before
        // the method returns.
        Channel chTest = ChannelsHelper.getChannelByNumb(allChannels, 4);
        MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "isAbsentChannelVirtual_DeaDrive1M() chVirtual == " + chTest);
        return chTest == null;
    }

    /**
     * Relay22E needs complete energy monitor pairs and all three sensor channels.
     */
    private static boolean needUpdateChannels_Relay22E(Collection<Channel> allChannels) {
        return (!isChannelsOfEnergyMonitors(allChannels, Relay22EHelper.getInstance().getEnergyMonitorHelpers()) || isAbsentChannelsSensors_Relay22E(allChannels));
    }

    /**
     * All three lookups run first. Any null among channels 9, 10 and 11 means at least one sensor
     * has to be added.
     */
    private static boolean isAbsentChannelsSensors_Relay22E(Collection<Channel> allChannels) {
        Channel chSensor1 = ChannelsHelper.getChannelByNumb(allChannels, 9);
        Channel chSensor2 = ChannelsHelper.getChannelByNumb(allChannels, 10);
        Channel chSensor3 = ChannelsHelper.getChannelByNumb(allChannels, 11);
        return ((chSensor1 == null) || (chSensor2 == null) || (chSensor3 == null));
    }

    /**
     * Sensor 3 of the temperature-humidity relay sits on channel 4.
     */
    private static boolean isAbsentChannelSensor3_RelayTempHum(Collection<Channel> allChannels) {
        Channel chSensor3 = ChannelsHelper.getChannelByNumb(allChannels, 4);
        return (chSensor3 == null);
    }

    /**
     * Stale if any effect channel is missing, if the RGB effect channel is misnamed, or if any
     * per-channel effect is misnamed.
     */
    private static boolean needUpdateChannels_RgbDimmer130(Collection<Channel> allChannels) {
        return (isAbsentChannelsEffect_RgbDimmer130(allChannels)
                || !isCorrectNameEffectRgb_RgbDimmer130(allChannels)
                || !isCorrectNameEffectChannel_RgbDimmer130(allChannels));
    }

    /**
     * Channel 6 carries the RGB effect for this dimmer group.
     */
    private static boolean isCorrectNameEffectRgb_RgbDimmer130(Collection<Channel> allChannels) {
        return isCorrectNameEffectRgb(ChannelsHelper.getChannelByNumb(allChannels, 6));
    }

    /**
     * Channels 3, 4 and 5 must carry suffixes 1, 2 and 3. Example: channel 4 must read the
     * effect-of-channel resource text followed by " 2". The && stops at the first wrong name.
     */
    private static boolean isCorrectNameEffectChannel_RgbDimmer130(Collection<Channel> allChannels) {
        return (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 3),
                1)) &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 4),
                        2))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 5),
                        3));
    }

    /**
     * Any of channels 3 to 6 missing counts. createChannelsEffect_RgbDimmer130 then adds only the
     * absent ones.
     */
    private static boolean isAbsentChannelsEffect_RgbDimmer130(Collection<Channel> allChannels) {
        return ((ChannelsHelper.getChannelByNumb(allChannels, 3) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 4) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 5) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 6) == null)
        );
    }

    /**
     * Same three-part rule as the RgbDimmer130 group, on channels 4 to 8.
     */
    private static boolean needUpdateChannels_RgbDimmer4(Collection<Channel> allChannels) {
        return (isAbsentChannelsEffect_RgbDimmer4(allChannels) ||
                !isCorrectNameEffectRgb_RgbDimmer4(allChannels) ||
                !isCorrectNameEffectChannel_RgbDimmer4(allChannels)
        );
    }

    /**
     * Any of channels 4 to 8 missing counts.
     */
    private static boolean isAbsentChannelsEffect_RgbDimmer4(Collection<Channel> allChannels) {
        return ((ChannelsHelper.getChannelByNumb(allChannels, 4) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 5) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 6) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 7) == null) ||
                (ChannelsHelper.getChannelByNumb(allChannels, 8) == null)
        );
    }

    /**
     * Channel 8 carries the RGB effect for this group.
     */
    private static boolean isCorrectNameEffectRgb_RgbDimmer4(Collection<Channel> allChannels) {
        return isCorrectNameEffectRgb(ChannelsHelper.getChannelByNumb(allChannels, 8));
    }

    /**
     * Channels 4 to 7 must carry suffixes 1 to 4. Example: channel 7 must end with " 4".
     */
    private static boolean isCorrectNameEffectChannel_RgbDimmer4(Collection<Channel> allChannels) {
        return (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 4),
                1)) &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 5),
                        2))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 6),
                        3))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 7),
                        4));
    }

    /**
     * T1_1 needs sensors on 1, 2 and 3 and a button on 4.
     */
    private static boolean needUpdateChannels_SonoffT1_1(Collection<Channel> allChannels) {
        return ((isAbsentSensorsChannels_SonoffT1_1(allChannels)) || (isAbsentButtonChannel_SonoffT1_1(allChannels)));
    }

    /**
     * The third sensor sits on channel 3. Any null means the sensor set is incomplete.
     */
    private static boolean isAbsentSensorsChannels_SonoffT1_1(Collection<Channel> allChannels) {
        Channel chSensor_1 = ChannelsHelper.getChannelByNumb(allChannels, 1);
        Channel chSensor_2 = ChannelsHelper.getChannelByNumb(allChannels, 2);
        Channel chSensor_ = ChannelsHelper.getChannelByNumb(allChannels, 3);
        return ((chSensor_1 == null) || (chSensor_2 == null) || (chSensor_ == null));
    }

    /**
     * The T1_1 button sits on channel 4.
     */
    private static boolean isAbsentButtonChannel_SonoffT1_1(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 4);
        return (chButton == null);
    }

    /**
     * T1_2 shifts the layout up by one: sensors on 2, 3 and 4, button on 5.
     */
    private static boolean needUpdateChannels_SonoffT1_2(Collection<Channel> allChannels) {
        return ((isAbsentSensorsChannels_SonoffT1_2(allChannels)) || (isAbsentButtonChannel_SonoffT1_2(allChannels)));
    }

    /**
     * Any of sensors 2, 3 and 4 missing counts.
     */
    private static boolean isAbsentSensorsChannels_SonoffT1_2(Collection<Channel> allChannels) {
        Channel chSensor_1 = ChannelsHelper.getChannelByNumb(allChannels, 2);
        Channel chSensor_2 = ChannelsHelper.getChannelByNumb(allChannels, 3);
        Channel chSensor_ = ChannelsHelper.getChannelByNumb(allChannels, 4);
        return ((chSensor_1 == null) || (chSensor_2 == null) || (chSensor_ == null));
    }

    /**
     * The T1_2 button sits on channel 5.
     */
    private static boolean isAbsentButtonChannel_SonoffT1_2(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 5);
        return (chButton == null);
    }

    /**
     * T1_3 shifts up by two: sensors on 3, 4 and 5, button on 6.
     */
    private static boolean needUpdateChannels_SonoffT1_3(Collection<Channel> allChannels) {
        return ((isAbsentSensorsChannels_SonoffT1_3(allChannels)) || (isAbsentButtonChannel_SonoffT1_3(allChannels)));
    }

    /**
     * Any of sensors 3, 4 and 5 missing counts.
     */
    private static boolean isAbsentSensorsChannels_SonoffT1_3(Collection<Channel> allChannels) {
        Channel chSensor_1 = ChannelsHelper.getChannelByNumb(allChannels, 3);
        Channel chSensor_2 = ChannelsHelper.getChannelByNumb(allChannels, 4);
        Channel chSensor_ = ChannelsHelper.getChannelByNumb(allChannels, 5);
        return ((chSensor_1 == null) || (chSensor_2 == null) || (chSensor_ == null));
    }

    /**
     * The T1_3 button sits on channel 6.
     */
    private static boolean isAbsentButtonChannel_SonoffT1_3(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 6);
        return (chButton == null);
    }

    /**
     * Lighter200 has one rule: the button channel.
     */
    private static boolean needUpdateChannels_Lighter200(Collection<Channel> allChannels) {
        return isAbsentButtonChannel_Lighter200(allChannels);
    }

    /**
     * The Lighter200 button sits on channel 2.
     */
    private static boolean isAbsentButtonChannel_Lighter200(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 2);
        return (chButton == null);
    }

    /**
     * Stale if button 4 is missing or the list holds fewer than six channels.
     */
    private static boolean needUpdateChannels_Lighter120(Collection<Channel> allChannels) {
        return (isAbsentButtonChannel_Lighter120(allChannels) || isAbsentInChannels_Lighter120(allChannels));
    }

    /**
     * The button for Lighter120, SC500W_1M and BWSS4_1M sits on channel 4.
     */
    private static boolean isAbsentButtonChannel_Lighter120(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 4);
        return (chButton == null);
    }

    /**
     * Counts channels of any number and does not look up the inputs. A five-channel list returns
     * true even when channels 2 and 3 exist, and createInChannels_Lighter120 then renames those
     * instead of adding copies.
     */
    private static boolean isAbsentInChannels_Lighter120(Collection<Channel> allChannels) {
        return (allChannels.size() < 6);
    }

    /**
     * Energy filters have one rule: the sensor channels.
     */
    private static boolean needUpdateChannels_EnergyFilter1M(Collection<Channel> allChannels) {
        return isAbsentSensorsChannels_EnergyFilter1M(allChannels);
    }

    /**
     * Any of sensors 6, 7 and 8 missing counts.
     */
    private static boolean isAbsentSensorsChannels_EnergyFilter1M(Collection<Channel> allChannels) {
        Channel chSensor_1 = ChannelsHelper.getChannelByNumb(allChannels, 6);
        Channel chSensor_2 = ChannelsHelper.getChannelByNumb(allChannels, 7);
        Channel chSensor_3 = ChannelsHelper.getChannelByNumb(allChannels, 8);
        return ((chSensor_1 == null) || (chSensor_2 == null) || (chSensor_3 == null));
    }

    /**
     * GateSys1M has one rule: the sensor channels.
     */
    private static boolean needUpdateChannels_GateSys1M(Collection<Channel> allChannels) {
        return isAbsentSensorsChannels_GateSys1M(allChannels);
    }

    /**
     * All four lookups run before the test. Any of channels 1 to 4 missing counts.
     */
    private static boolean isAbsentSensorsChannels_GateSys1M(Collection<Channel> allChannels) {
        Channel chSensor_4 = ChannelsHelper.getChannelByNumb(allChannels, 4);
        Channel chSensor_1 = ChannelsHelper.getChannelByNumb(allChannels, 1);
        Channel chSensor_2 = ChannelsHelper.getChannelByNumb(allChannels, 2);
        Channel chSensor_3 = ChannelsHelper.getChannelByNumb(allChannels, 3);
        return ((chSensor_4 == null) || (chSensor_1 == null) || (chSensor_2 == null) || (chSensor_3 == null));
    }

    /**
     * Gateway100 has one rule: the second input channel.
     */
    private static boolean needUpdateChannels_Gateway100(Collection<Channel> allChannels) {
        return isAbsentChannelIn2_Gateway100(allChannels);
    }

    /**
     * The second input sits on channel 2.
     */
    private static boolean isAbsentChannelIn2_Gateway100(Collection<Channel> allChannels) {
        Channel chIn2 = ChannelsHelper.getChannelByNumb(allChannels, 2);
        return (chIn2 == null);
    }

    /**
     * Same three-part rule as the other dimmers, on channels 5 to 10.
     */
    private static boolean needUpdateChannels_H801Dimmer5(Collection<Channel> allChannels) {
        return (isAbsentChannelsEffect_H801Dimmer5(allChannels)
                || !isCorrectNameEffectRgb_H801Dimmer5(allChannels)
                || !isCorrectNameEffectChannel_H801Dimmer5(allChannels));
    }

    /**
     * Any of channels 5 to 10 missing counts.
     */
    private static boolean isAbsentChannelsEffect_H801Dimmer5(Collection<Channel> allChannels) {
        return (
                (ChannelsHelper.getChannelByNumb(allChannels, 5) == null) ||
                        (ChannelsHelper.getChannelByNumb(allChannels, 6) == null) ||
                        (ChannelsHelper.getChannelByNumb(allChannels, 7) == null) ||
                        (ChannelsHelper.getChannelByNumb(allChannels, 8) == null) ||
                        (ChannelsHelper.getChannelByNumb(allChannels, 9) == null) ||
                        (ChannelsHelper.getChannelByNumb(allChannels, 10) == null)
        );
    }

    /**
     * Channel 10 carries the RGB effect for this group.
     */
    private static boolean isCorrectNameEffectRgb_H801Dimmer5(Collection<Channel> allChannels) {
        return isCorrectNameEffectRgb(ChannelsHelper.getChannelByNumb(allChannels, 10));
    }

    /**
     * Channels 5 to 9 must carry suffixes 1 to 5. Example: channel 9 must end with " 5".
     */
    private static boolean isCorrectNameEffectChannel_H801Dimmer5(Collection<Channel> allChannels) {
        return (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 5),
                1)) &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 6),
                        2))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 7),
                        3))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 8),
                        4))
                &&
                (isCorrectNameEffectChannel(ChannelsHelper.getChannelByNumb(allChannels, 9),
                        5));
    }

    /**
     * A missing channel counts as correctly named, so only the isAbsent checks report absence. The
     * expected name is the rgb_dimmer_default_channelName_effect_of_rgb string.
     */
    private static boolean isCorrectNameEffectRgb(Channel chRGB) {
        if (chRGB == null) {
            return true;
        }
        String nameRGB = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
        return  chRGB.getName().equals(nameRGB);
    }

    /**
     * Same rule for per-channel effects. A missing channel passes. The expected text comes from
     * createCorrectNameEffectChannel, so checks and fixes build identical names.
     */
    private static boolean isCorrectNameEffectChannel(Channel channel, int numbChannel) {
        if (channel == null) {
            return true;
        }
        String rightChannelName = createCorrectNameEffectChannel(numbChannel);
        return channel.getName().equals(rightChannelName);
    }

    /**
     * Changes controllers. Each controller first gets its per-type fix, then is topped up from the
     * default template, so the template step sees channels the fix has just added. Changed
     * controllers go into a LinkedHashSet, which keeps input order and holds a controller once
     * even if both steps changed it. If nothing changed, the set is empty.
     */
    public static LinkedHashSet<Controller> updateChannelsOfControllersByCurrentApplicationVersion(Collection<Controller> controllers) {
        LinkedHashSet<Controller> result = new LinkedHashSet<>();
        for(Controller curController : controllers) {
            // The whole collection is passed on so the fix can gather channel IDs used by every
            // controller, not just this one.
            if (needUpdateChannelsOfController(curController)) {
                updateChannelsOfControllerByCurrentApplicationVersion(curController, controllers);
                result.add(curController);
            }
            // Evaluated after the per-type fix, so a number the fix has just filled is not added a
            // second time from the template.
            if (isAbsentAnyChannel(curController)) {
                addDefaultChannels(curController);
                result.add(curController);
            }
        }
        return result;
    }

    /**
     * Appends each template channel whose number the controller lacks, then has
     * ChannelCommandsManager create default commands for it. Channels already present by number
     * keep their names and IDs. A null controller or null type returns without changes.
     */
    private static void addDefaultChannels(Controller controller) {
        if ((controller == null) || (controller.getType() == null)) {
            return;
        }
        // A null list becomes an empty list so the loop can append to it.
        if (controller.getChannels() == null) {
            controller.setChannels(new ArrayList<>());
        }
        ArrayList<Channel> templateChannels = ControllersChannelsBuilder.buildDefaultChannels(controller.getType());
        for(Channel curChannel : templateChannels) {
            ArrayList<Channel> channels = controller.getChannels();
            Channel controllerChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), curChannel.getNumber());
            // Logged for every template channel, including those already present, so the log shows
            // every number that was examined.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addDefaultChannels() controller = " + controller.getAlias()
                    + ", identifier = " +controller.getIdentifier() + ", channelNumber = " + curChannel.getNumber());
            // Only a number that is missing adds a channel and commands, so a second run over the
            // same controller adds nothing.
            if (controllerChannel == null) {
                channels.add(curChannel);
                buildDefaultCommands(controller, curChannel);
            }
        }
    }

    /**
     * Routes every default-command request for template channels through one call.
     */
    private static void buildDefaultCommands(Controller controller, Channel missedChannel) {
        ChannelCommandsManager.getInstance().createDefaultCommandsOfChannel(controller, missedChannel);
    }

    /**
     * Chooses the repair. A null or empty list is replaced by the type's defaults. Otherwise the
     * IDs in use across all controllers are gathered and the per-type update runs with them.
     */
    private static void updateChannelsOfControllerByCurrentApplicationVersion(Controller controller, Collection<Controller> controllers) {
        ControllerType needUpdateType = null;
        try {
            // Uses the same guard as needUpdateChannelsOfController, so a controller whose type
            // cannot be read is left unchanged.
            needUpdateType = controller.getType();
        } catch (Exception someException) {
            return;
        }
        if (needUpdateType == null) {
            return;
        }
        if ((controller.getChannels() == null) || (controller.getChannels().size() == 0)) {
            // With fresh defaults, no per-type step runs for this controller in this call. Any
            // numbers still missing are filled by the caller's template step.
            controller.setChannels(ControllersChannelsBuilder.buildDefaultChannels(needUpdateType));
        } else {
            // The ID set is gathered again for each controller that is updated, from the same
            // collection the caller loops over.
            Set<Integer> occupiedNumbersOfChannels = ControllersHelper.getControllersChannelsIDs(controllers);
            if (isVirtualChannelsAbsent(controller)) {
                occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
            }
            updateChannelsOfControllerByCurrentApplicationVersionByControllerType(needUpdateType, controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Builds the virtual channels for the controller's type, gives each a new ID and appends it.
     * When a controllers system is found by MAC, it also creates the channel's commands and saves
     * them to the database. It returns a new set holding the input IDs plus the new ones, and
     * leaves the input set as it was.
     */
    private static Set<Integer> addVirtualChannelsAndReturnOccupiedIds(Controller controller, Set<Integer> occupiedIds) {
        // A raw HashSet copy, so the caller's set keeps what it was passed with.
        Set result = new HashSet(occupiedIds);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        ArrayList<Channel> virtualChannels = ControllersChannelsBuilder.buildVirtualChannels(controller.getType());
        for(Channel curVirtualChannel : virtualChannels) {
            curVirtualChannel.setID(IDGenerator.createNewId(occupiedIds));
            controller.getChannels().add(curVirtualChannel);
            result.add(curVirtualChannel.getID());
            // Commands are created only when a system with this MAC exists. Without one, the
            // channels are added with no commands.
            if (controllersSystem != null) {
                ChannelCommandsManager.getInstance().createCommandsOfVirtualChannelAndSaveIntoDb(controllersSystem.getKey(), controller, curVirtualChannel);
            }
        }
        return result;
    }

    /**
     * Second switch on the same type. Every type that needUpdateChannelsOfController can flag has
     * a case here, so when a type is added, both switches have to change together or a flagged
     * controller is left unchanged.
     */
    private static void updateChannelsOfControllerByCurrentApplicationVersionByControllerType(ControllerType controllerType, Controller needUpdateController, Set<Integer> occupiedNumbersOfChannels) {
        switch (controllerType) {
            // The boiler fixes only rename channels, so the ID set they receive is not used.
            case Boiler110_1M: updateChannelsOfBoiler110ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case Boiler100_1M: updateChannelsOfBoiler100ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffDual: updateChannelsOfSonoffDualByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case Relay22E: updateChannelsOfRelay22EByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffTouch: updateChannelsOfRelaySonoffTouchByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffLed: updateChannelsOfRelaySonoffLedByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoff100:
            case RelaySonoff100Http:
            case RelaySonoffR2Power:
            case QiachipRelay:
            case BW_SS1:
                updateChannelsOfRelaySonoff100ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffPower: updateChannelsOfRelaySonoffPowerByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoff300:
            case SonoffS55:
            case OittmSmartPlug:
                updateChannelsOfRelaySonoff300ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelayTemperatureHumidity:
            case RelayTemperatureHumidityHttp:
                updateChannelsOfRelayTempHumByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoff4Ch:
            case RelaySonoff4ChHttp:
                updateChannelsOfSonoff4ChByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffDualR2:
            case RelaySonoffDualR2Http:
            case AlbohesSh08:
                updateChannelsOfSonoffDualR2ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case SonoffCisl:
                updateChannelsOfSonoffCislByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case GateIr_1M:
            case Gate111:
                updateChannelsOfGateIr1MByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case GateRf_1M:
            case Gate101:
                updateChannelsOfGateRf1MByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case GateRf_FE:
                updateChannelsOfGateRfFeByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case SonoffRfBridge:
            case SonoffRfBridgeHttp:
                updateChannelsOfSonoffRfBridgeByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case DeaDrive1M:
                updateChannelsOfDeaDrive1MByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RgbDimmer130:
            case RgbDimmer130_FE:
            case MagicLed:
            case MagicLed3A:
            case GosundSL2:
                updateChannelsOfRgbDimmer130ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RgbDimmer4:
            case RgbDimmer140:
            case Lamp20:
            case MagicLed4A:
                updateChannelsOfRgbDimmer4ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case H801Dimmer5:
            case DownLightFKDL101RGBWC:
            case SonoffB1:
            case MagicLed5A:
            case FL50W:
                updateChannelsOfH801Dimmer5ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case Gateway100:
                updateChannelsOfGateway100ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffT1_1:
            case RelaySonoffT1_1_HTTP:
                updateChannelsOfSonoffT1_1ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffT1_2:
            case RelaySonoffT1_2_HTTP:
                updateChannelsOfSonoffT1_2ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case RelaySonoffT1_3:
            case RelaySonoffT1_3_HTTP:
                updateChannelsOfSonoffT1_3ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case Lighter200_1M:
                updateChannelsOfLighter200ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case Lighter120_1M:
            case SC500W_1M:
            case BWSS4_1M:
                updateChannelsOfLighter120ByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case EnergyFilter1M:
            case EnergyFilter110:
                updateChannelsOfEnergyFilter1MByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
            case GateSys_1M:
                updateChannelsOfGateSys1MByCurrentApplicationVersion(needUpdateController, occupiedNumbersOfChannels); break;
        }
    }

    /**
     * Adds each of channels 5 to 9 that is missing, checking each number separately, so present
     * channels are kept and only the gaps are filled.
     */
    private static void updateChannelsOfRelaySonoffPowerByCurrentApplicationVersion(Controller needUpdateController, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(needUpdateController)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(needUpdateController, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(needUpdateController.getChannels(), 5) == null) {
            addChannelTotalSmallWordPowerForSonoffPower(needUpdateController, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(needUpdateController.getChannels(), 6) == null) {
            addChannelTotalBigWordPowerForSonoffPower(needUpdateController, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(needUpdateController.getChannels(), 7) == null) {
            addChannelSensor1ForSonoffPower(needUpdateController, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(needUpdateController.getChannels(), 8) == null) {
            addChannelSensor2ForSonoffPower(needUpdateController, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(needUpdateController.getChannels(), 9) == null) {
            addChannelSensor3ForSonoffPower(needUpdateController, occupiedNumbersOfChannels);
        }
    }

    /**
     * Of the Sonoff Power channels added here, only the small-word total power channel gets a
     * command. It is an InValue command, created only when a system is found by MAC.
     */
    private static void addChannelTotalSmallWordPowerForSonoffPower(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoffPowerTotalPowerSmallWord();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * The big-word part is added with a new ID and no command.
     */
    private static void addChannelTotalBigWordPowerForSonoffPower(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoffPowerTotalPowerBigWord();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Sensor channels of Sonoff Power get a new ID and no command.
     */
    private static void addChannelSensor1ForSonoffPower(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoffPowerSensor1();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Same as sensor 1, for sensor 2.
     */
    private static void addChannelSensor2ForSonoffPower(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoffPowerSensor2();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Same as sensor 1, for sensor 3.
     */
    private static void addChannelSensor3ForSonoffPower(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoffPowerSensor3();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Adds whichever of sensor channels 9, 10 and 11 are missing. Each gets a new ID, recorded in
     * the shared set so the next sensor gets a different one. Each also gets an InValue command
     * when the controller's system key resolves to a system.
     */
    private static void addChannelsSensors_Relay22E(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        // The system is looked up once, by key, and not by MAC as in the energy monitor path.
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(controller.getSystemKey());
        if (controller.getChannel(9) == null) {
            Channel curChannel = ControllersChannelsBuilder.buildChannelSensor1_Relay22E();
            curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
            occupiedNumbersOfChannels.add(curChannel.getID());
            controller.getChannels().add(curChannel);
            if (system != null) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                ChannelCommandsManager.getInstance().createCommandOfChannel(system.getKey(), channelKey, ChannelCommandType.InValue);
            }
        }
        if (controller.getChannel(10) == null) {
            Channel curChannel = ControllersChannelsBuilder.buildChannelSensor2_Relay22E();
            curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
            occupiedNumbersOfChannels.add(curChannel.getID());
            controller.getChannels().add(curChannel);
            if (system != null) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                ChannelCommandsManager.getInstance().createCommandOfChannel(system.getKey(), channelKey, ChannelCommandType.InValue);
            }
        }
        if (controller.getChannel(11) == null) {
            Channel curChannel = ControllersChannelsBuilder.buildChannelSensor3_Relay22E();
            curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
            occupiedNumbersOfChannels.add(curChannel.getID());
            controller.getChannels().add(curChannel);
            if (system != null) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                ChannelCommandsManager.getInstance().createCommandOfChannel(system.getKey(), channelKey, ChannelCommandType.InValue);
            }
        }
    }

    /**
     * Same pattern for the single sensor 3 on channel 4 of the temperature-humidity relay.
     */
    private static void addChannelSensor3ForRelayTempHum(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        ControllersSystem_v2 system = ControllersSystemsManager.getInstance().getSystemByKey(controller.getSystemKey());
        if (controller.getChannel(4) == null) {
            Channel curChannel = ControllersChannelsBuilder.buildChannelSensor3_RelayTempHum();
            curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
            occupiedNumbersOfChannels.add(curChannel.getID());
            controller.getChannels().add(curChannel);
            if (system != null) {
                String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                ChannelCommandsManager.getInstance().createCommandOfChannel(system.getKey(), channelKey, ChannelCommandType.InValue);
            }
        }
    }

    /**
     * Adds each missing Sonoff300 sensor among channels 2, 3 and 4 in turn.
     */
    private static void updateChannelsOfRelaySonoff300ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(controller.getChannels(), 2) == null) {
            addChannelSensor1ForSonoff300(controller, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(controller.getChannels(), 3) == null) {
            addChannelSensor2ForSonoff300(controller, occupiedNumbersOfChannels);
        }
        if (ChannelsHelper.getChannelByNumb(controller.getChannels(), 4) == null) {
            addChannelSensor3ForSonoff300(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Sonoff300 sensor channels get a new ID and no command.
     */
    private static void addChannelSensor1ForSonoff300(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoff300Sensor1();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Same as sensor 1, for sensor 2.
     */
    private static void addChannelSensor2ForSonoff300(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoff300Sensor2();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Same as sensor 1, for sensor 3.
     */
    private static void addChannelSensor3ForSonoff300(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoff300Sensor3();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
    }

    /**
     * Three separate fixes, in order: counter channel 4, missing energy monitor channels, then the
     * button name on channel 1. Each uses the same test as the check, so parts that are already
     * right are skipped.
     */
    private static void updateChannelsOfRelaySonoff100ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add mode COUNTER channel
        if (controller.getChannel(4) == null) {
            // The counter channel gets an InValue command when a system is found by MAC.
            addChannelCurrentConsumptionForSonoff100ModeCounter(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers());
        }
        // The rename comes last and replaces whatever name channel 1 had, including a user's own.
        if (!isRightNameOfButton_Sonoff100(controller.getChannels())) {
            setRightNameOfButton_Sonoff100(controller.getChannels());
        }
    }

    /**
     * Renames only. Nothing is added, so the ID set goes unused.
     */
    private static void updateChannelsOfBoiler100ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (!isRightNameOfChannelTempOut_Boiler100_1m(controller.getChannels())) {
            setRightNameOfChannelsTemp_Boiler100_1m(controller.getChannels());
        }
    }

    /**
     * Same as Boiler100, with the inlet resource for channel 3.
     */
    private static void updateChannelsOfBoiler110ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (!isRightNameOfChannelTempOut_Boiler110_1m(controller.getChannels())) {
            setRightNameOfChannelsTemp_Boiler110_1m(controller.getChannels());
        }
    }

    /**
     * Builds the counter channel for current consumption, gives it a new ID and appends it.
     */
    private static void addChannelCurrentConsumptionForSonoff100ModeCounter(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelRelaySonoff100CounterCurConsumption();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * With no channel 1 there is nothing to rename. The check keeps reporting the controller as
     * stale.
     */
    private static void setRightNameOfButton_Sonoff100(Collection<Channel> allChannels) {
        Channel chButton = ChannelsHelper.getChannelByNumb(allChannels, 1);
        if (chButton == null) {
            return;
        }
        chButton.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_button));
    }

    /**
     * Channel 3 gets controllers_channel_temperature_boiler_out and channel 2 gets
     * controllers_channel_temperature_boiler_inner. Each is renamed only if present.
     */
    private static void setRightNameOfChannelsTemp_Boiler100_1m(Collection<Channel> allChannels) {
        Channel chTempOut = ChannelsHelper.getChannelByNumb(allChannels, 3);
        if (chTempOut != null) {
            chTempOut.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_out));
        }
        Channel chTempInner = ChannelsHelper.getChannelByNumb(allChannels, 2);
        if (chTempInner != null) {
            chTempInner.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_inner));
        }
    }

    /**
     * Channel 3 gets controllers_channel_temperature_boiler_in and channel 2 gets
     * controllers_channel_temperature_boiler_inner.
     */
    private static void setRightNameOfChannelsTemp_Boiler110_1m(Collection<Channel> allChannels) {
        Channel chTempIn = ChannelsHelper.getChannelByNumb(allChannels, 3);
        if (chTempIn != null) {
            chTempIn.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_in));
        }
        Channel chTempInner = ChannelsHelper.getChannelByNumb(allChannels, 2);
        if (chTempInner != null) {
            chTempInner.setName(AppCore.getContext().getResources().getString(R.string.controllers_channel_temperature_boiler_inner));
        }
    }

    /**
     * Adds the channel without a guard of its own. It relies on the check having found channel 1
     * missing before this runs.
     */
    private static void updateChannelsOfRelaySonoffLedByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        //add in channel mode MOTION
        addChannelInForSonoffLedModeMotion(controller, occupiedNumbersOfChannels);
    }

    /**
     * The input channel gets both an InActive and an InInactive command when a system is found by
     * MAC.
     */
    private static void addChannelInForSonoffLedModeMotion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildInChannelRelaySonoffLed();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InActive);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InInactive);
        }
    }

    /**
     * Energy monitor channels come first, then the sensors. Both steps add their new IDs to the
     * shared set, so the second step does not reuse the first step's IDs.
     */
    private static void updateChannelsOfRelay22EByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), Relay22EHelper.getInstance().getEnergyMonitorHelpers())) {
            // addChannelsEnergyMonitor works out which helpers are incomplete, so a partly filled
            // set is completed without duplicates.
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, Relay22EHelper.getInstance().getEnergyMonitorHelpers());
        }
        if (isAbsentChannelsSensors_Relay22E(controller.getChannels())) {
            addChannelsSensors_Relay22E(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Sonoff 4Ch relays are fixed only on energy monitor channels.
     */
    private static void updateChannelsOfSonoff4ChByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers());
        }
    }

    /**
     * The Dual relay is fixed only on energy monitor channels.
     */
    private static void updateChannelsOfSonoffDualByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoffDualHelper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, RelaySonoffDualHelper.getInstance().getEnergyMonitorHelpers());
        }
    }

    /**
     * DualR2 and its related types get the energy monitor fix and no virtual channel step.
     */
    private static void updateChannelsOfSonoffDualR2ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers());
        }
    }

    /**
     * Cisl relays are fixed only on energy monitor channels.
     */
    private static void updateChannelsOfSonoffCislByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), SonoffCislHelper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, SonoffCislHelper.getInstance().getEnergyMonitorHelpers());
        }
    }

    /**
     * Energy monitor channels come first, then sensor 3. Both steps share the ID set.
     */
    private static void updateChannelsOfRelayTempHumByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add energy monitor channels
        if (!isChannelsOfEnergyMonitors(controller.getChannels(), RelayTempHumHelper.getInstance().getEnergyMonitorHelpers())) {
            addChannelsEnergyMonitor(controller, occupiedNumbersOfChannels, RelayTempHumHelper.getInstance().getEnergyMonitorHelpers());
        }
        if (isAbsentChannelSensor3_RelayTempHum(controller.getChannels())) {
            addChannelSensor3ForRelayTempHum(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Every helper that lacks its power or big-word channel has its full channel set built. The
     * combined list is filtered by number against existing channels, so only gaps are filled. Each
     * remaining channel gets a new ID recorded in the set, then all are appended and given InValue
     * commands. Example: if a helper's power channel exists but its big-word channel does not,
     * only the rebuilt channels other than power are added.
     */
    private static void addChannelsEnergyMonitor(Controller controller, Set<Integer> occupiedNumbersOfChannels, ArrayList<EnergyMonitorHelper> energyMonitorHelpers) {
        ArrayList<Channel> tempChannels = new ArrayList<>();
        for(EnergyMonitorHelper curEnergyMonitorHelper : energyMonitorHelpers) {
            if (!isChannelsOfEnergyMonitor(controller.getChannels(), curEnergyMonitorHelper)) {
                tempChannels.addAll(ControllersChannelsBuilder.buildChannelsOfEnergyMonitor(curEnergyMonitorHelper));
            }
        }
        // Without this filter, a partly present helper would get a second channel with a number
        // already in use.
        ArrayList<Channel> channelsWithoutExist = ChannelsHelper.removeExistChannels_ByNumbers(tempChannels, controller.getChannels());
        for(Channel curChannel : channelsWithoutExist) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        // IDs are assigned before the channels are appended, so each added channel already has its
        // ID when commands are created.
        controller.getChannels().addAll(channelsWithoutExist);
        createCommandsOfChannelsOfEnergyMonitor_Relay22E(controller, channelsWithoutExist);
    }

    /**
     * addChannelsEnergyMonitor uses this for every relay type. Each channel gets one InValue
     * command. If no system is found by MAC, no commands are created at all.
     */
    private static void createCommandsOfChannelsOfEnergyMonitor_Relay22E(Controller controller, Collection<Channel> channels) {
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem == null) {
            return;
        }
        for(Channel curChannel : channels) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * Touch relays get temperature and humidity channels when channel 2 is missing.
     */
    private static void updateChannelsOfRelaySonoffTouchByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        // The same channel 2 test the check used decides whether both channels are added.
        if (controller.getChannel(2) == null) {
            //add temperature and humidity channels
            addChannelsTemperatureAndHumidityForSonoffTouchModeThermo(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Temperature and humidity channels are added one after the other. Each gets an InValue
     * command when a system is found by MAC.
     */
    private static void addChannelsTemperatureAndHumidityForSonoffTouchModeThermo(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildTemperatureChannelRelaySonoffTouch();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curChannel);
        Channel curHumidityChannel = ControllersChannelsBuilder.buildHumidityChannelRelaySonoffTouch();
        curHumidityChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        controller.getChannels().add(curHumidityChannel);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem != null) {
            String temperatureChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            String humidityChannelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curHumidityChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), temperatureChannelKey, ChannelCommandType.InValue);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), humidityChannelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * For GateIr_1M and Gate111, if the channel at the helper constant is missing, the list is
     * migrated to UI channels and then the value and temperature channels are appended.
     */
    private static void updateChannelsOfGateIr1MByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentChannelTemperature_GateIr1M(controller.getChannels())) {
            //migrate all channels to UI
            migrateToNumbersUiChannels(controller);
            //recreate all channels & add temperature channel
            recreateChannelsIrValuesAndCreateTemperatureChannel_GateIr1M(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Hands the controller's channel list to ChannelsUiMigrater. The recreate steps that follow it
     * in the callers append to the list it leaves.
     */
    private static void migrateToNumbersUiChannels(Controller controller) {
        ChannelsUiMigrater.migrateToUiChannels(controller);
    }

    /**
     * Appends the two IR value channels built by the 0_15 and 16_31 builders, then a temperature
     * channel. Each gets a new ID recorded in the set. Only the temperature channel gets an
     * InValue command, and only when a system is found by MAC.
     */
    private static void recreateChannelsIrValuesAndCreateTemperatureChannel_GateIr1M(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannelIrValues_0_15 = ControllersChannelsBuilder.buildChannelIrValues_0_15_GateIr1M();
        curChannelIrValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_0_15.getID());
        controller.getChannels().add(curChannelIrValues_0_15);
        Channel curChannelIrValues_16_31 = ControllersChannelsBuilder.buildChannelIrValues_16_31_GateIr1M();
        curChannelIrValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_16_31.getID());
        controller.getChannels().add(curChannelIrValues_16_31);
        Channel curChannelTemperature = ControllersChannelsBuilder.buildTemperatureChannel_GateIr1M();
        curChannelTemperature.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelTemperature.getID());
        controller.getChannels().add(curChannelTemperature);
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        if (controllersSystem != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannelTemperature);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * Same flow as GateIr_1M, for GateRf_1M and Gate101, using the GateRfIr1mHelper constant.
     */
    private static void updateChannelsOfGateRf1MByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentChannelTemperature_GateRf1M(controller.getChannels())) {
            //migrate all channels to UI
            migrateToNumbersUiChannels(controller);
            //recreate all channels & add temperature channel
            recreateChannelsRfIrValuesAndCreateChannelTemperature_GateRf1M(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Appends two RF value channels, two IR value channels and a temperature channel, each with a
     * new ID recorded in the set.
     */
    private static void recreateChannelsRfIrValuesAndCreateChannelTemperature_GateRf1M(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannelRfValues_0_15 = ControllersChannelsBuilder.buildChannelRfValues_0_15_GateRfIr1M();
        curChannelRfValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_0_15.getID());
        controller.getChannels().add(curChannelRfValues_0_15);
        Channel curChannelRfValues_16_31 = ControllersChannelsBuilder.buildChannelRfValues_16_31_GateRfIr1M();
        curChannelRfValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_16_31.getID());
        controller.getChannels().add(curChannelRfValues_16_31);
        Channel curChannelIrValues_0_15 = ControllersChannelsBuilder.buildChannelIrValues_0_15_GateRfIr1M();
        curChannelIrValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_0_15.getID());
        controller.getChannels().add(curChannelIrValues_0_15);
        Channel curChannelIrValues_16_31 = ControllersChannelsBuilder.buildChannelIrValues_16_31_GateRfIr1M();
        curChannelIrValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_16_31.getID());
        controller.getChannels().add(curChannelIrValues_16_31);
        Channel curChannelTemperature = ControllersChannelsBuilder.buildTemperatureChannel_GateRfIr1M();
        curChannelTemperature.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelTemperature.getID());
        controller.getChannels().add(curChannelTemperature);
        //create temperature command
        ControllersSystem_v2 controllersSystem = ControllersSystemsManager.getInstance().getSystemByControllerMac(controller.getMAC());
        // Only the temperature channel gets an InValue command. The four value channels are added
        // without commands.
        if (controllersSystem != null) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannelTemperature);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controllersSystem.getKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * GateRf_FE is migrated and its value channels recreated, with no temperature channel.
     */
    private static void updateChannelsOfGateRfFeByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (needMigrateToUiChannels_GateRfFe(controller.getChannels())) {
            //migrate all channels to UI
            migrateToNumbersUiChannels(controller);
            //recreate all channels
            recreateChannelsRfIrValues_GateRfFe(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Appends the four RF and IR value channels for this type, each with a new ID and no command.
     */
    private static void recreateChannelsRfIrValues_GateRfFe(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannelRfValues_0_15 = ControllersChannelsBuilder.buildChannelRfValues_0_15_GateRfIrFe();
        curChannelRfValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_0_15.getID());
        controller.getChannels().add(curChannelRfValues_0_15);
        Channel curChannelRfValues_16_31 = ControllersChannelsBuilder.buildChannelRfValues_16_31_GateRfIrFe();
        curChannelRfValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_16_31.getID());
        controller.getChannels().add(curChannelRfValues_16_31);
        Channel curChannelIrValues_0_15 = ControllersChannelsBuilder.buildChannelIrValues_0_15_GateRfIrFe();
        curChannelIrValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_0_15.getID());
        controller.getChannels().add(curChannelIrValues_0_15);
        Channel curChannelIrValues_16_31 = ControllersChannelsBuilder.buildChannelIrValues_16_31_GateRfIrFe();
        curChannelIrValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelIrValues_16_31.getID());
        controller.getChannels().add(curChannelIrValues_16_31);
    }

    /**
     * RF bridges are migrated and get two RF value channels back.
     */
    private static void updateChannelsOfSonoffRfBridgeByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (needMigrateToUiChannels_SonoffRfBridge(controller.getChannels())) {
            //migrate all channels to UI
            migrateToNumbersUiChannels(controller);
            //recreate all channels
            recreateChannelsRfIrValues_SonoffRfBridge(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Appends the two RF value channels, each with a new ID and no command.
     */
    private static void recreateChannelsRfIrValues_SonoffRfBridge(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannelRfValues_0_15 = ControllersChannelsBuilder.buildChannelRfValues_0_15_SonoffRfBridge();
        curChannelRfValues_0_15.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_0_15.getID());
        controller.getChannels().add(curChannelRfValues_0_15);
        Channel curChannelRfValues_16_31 = ControllersChannelsBuilder.buildChannelRfValues_16_31_SonoffRfBridge();
        curChannelRfValues_16_31.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannelRfValues_16_31.getID());
        controller.getChannels().add(curChannelRfValues_16_31);
    }

    /**
     * Three steps, in order: migrate and recreate the in-values channel, add remote config channel
     * 3, add the virtual channel at 4. Each step tests the current list, so what an earlier step
     * adds is taken into account.
     */
    private static void updateChannelsOfDeaDrive1MByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (needMigrateToUiChannels_DeaDrive1M(controller.getChannels())) {
            //migrate all channels to UI
            migrateToNumbersUiChannels(controller);
            //recreate all channels
            recreateChannelInValues_DeaDrive1M(controller, occupiedNumbersOfChannels);
        }
        // Also fires when only channel 4 is missing. createChannelRemoteConfig_DeaDrive then
        // returns because channel 3 exists.
        if (isAbsentChannelRemoteConfig_DeaDrive1M(controller.getChannels())) {
            createChannelRemoteConfig_DeaDrive(controller, occupiedNumbersOfChannels);
        }
        // Tested after the remote config step, so only the state of channel 4 decides whether
        // virtual channels are added.
        if (isAbsentChannelVirtual_DeaDrive1M(controller.getChannels())) {
            createChannelVirtual_DeaDrive(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Appends the single in-values channel with a new ID and no command.
     */
    private static void recreateChannelInValues_DeaDrive1M(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelInValues_DeaDrive1M();
        curChannel.setID(IDGenerator.createNewId(occupiedNumbersOfChannels));
        occupiedNumbersOfChannels.add(curChannel.getID());
        controller.getChannels().add(curChannel);
    }

    /**
     * Returns early if channel 3 already exists, because the preceding test also passes when only
     * channel 4 is missing.
     */
    private static void createChannelRemoteConfig_DeaDrive(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = controller.getChannel(3);
        if (curChannel != null) {
            return;
        }
        curChannel = ControllersChannelsBuilder.buildChannelDeaDriveRemoteConfig();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        // The command is created under controller.getSystemKey directly, with no system lookup.
        createCommandsOfChannelRemoteConfig_DeaDrive(controller, curChannel);
    }

    /**
     * Returns early when channel 4 exists. Otherwise every virtual channel the builder returns for
     * this type is appended with a new ID and no command.
     */
    private static void createChannelVirtual_DeaDrive(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (controller.getChannel(4) != null) {
            return;
        }
        // The loop runs over a new ArrayList holding the builder's channels.
        ArrayList<Channel> virtualChannels = new ArrayList<>(ControllersChannelsBuilder.buildVirtualChannels(controller.getType()));
        for(Channel curVirtualChannel : virtualChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curVirtualChannel.setID(curId);
            controller.getChannels().add(curVirtualChannel);
        }
    }

    /**
     * One InValue command for the remote config channel.
     */
    private static void createCommandsOfChannelRemoteConfig_DeaDrive(Controller controller, Channel curChannel) {
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
        ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InValue);
    }

    /**
     * Missing effect channels are added first, then both name fixes run. Because naming comes
     * after creation, newly built channels are checked too, and user renames of effect channels
     * are overwritten.
     */
    private static void updateChannelsOfRgbDimmer130ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentChannelsEffect_RgbDimmer130(controller.getChannels())) {
            createChannelsEffect_RgbDimmer130(controller, occupiedNumbersOfChannels);
        }
        if (!isCorrectNameEffectRgb_RgbDimmer130(controller.getChannels())) {
            setCorrectNameEffectRgb_RgbDimmer130(controller.getChannels());
        }
        if (!isCorrectNameEffectChannel_RgbDimmer130(controller.getChannels())) {
            setCorrectNameEffectChannel_RgbDimmer130(controller.getChannels());
        }
    }

    /**
     * The builder's effect channels are filtered by number against existing ones. The remaining
     * channels get new IDs recorded in the set, are appended, and get OutSetVariant commands.
     */
    private static void createChannelsEffect_RgbDimmer130(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsEffect_RgbDimmer(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsEffect_RgbDimmer130(controller, absentChannels);
    }

    /**
     * One OutSetVariant command per added effect channel, under controller.getSystemKey.
     */
    private static void createCommandsOfChannelsEffect_RgbDimmer130(Controller controller, Collection<Channel> absentChannels) {
        for(Channel curChannel : absentChannels) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * The RGB effect sits on channel 6 in this group.
     */
    private static void setCorrectNameEffectRgb_RgbDimmer130(Collection<Channel> allChannels) {
        setCorrectNameEffectRgb(allChannels, 6);
    }

    /**
     * Channels 3, 4 and 5 get suffixes 1, 2 and 3. A missing channel is skipped.
     */
    private static void setCorrectNameEffectChannel_RgbDimmer130(Collection<Channel> allChannels) {
        setCorrectNameEffectChannel(allChannels, 3, 1);
        setCorrectNameEffectChannel(allChannels, 4, 2);
        setCorrectNameEffectChannel(allChannels, 5, 3);
    }

    /**
     * Same order as the RgbDimmer130 update, on channels 4 to 8.
     */
    private static void updateChannelsOfRgbDimmer4ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentChannelsEffect_RgbDimmer4(controller.getChannels())) {
            createChannelsEffect_RgbDimmer4(controller, occupiedNumbersOfChannels);
        }
        if (!isCorrectNameEffectRgb_RgbDimmer4(controller.getChannels())) {
            setCorrectNameEffectRgb_RgbDimmer4(controller.getChannels());
        }
        if (!isCorrectNameEffectChannel_RgbDimmer4(controller.getChannels())) {
            setCorrectNameEffectChannel_RgbDimmer4(controller.getChannels());
        }
    }

    /**
     * Same as the RgbDimmer130 version, with the four-channel effect builder.
     */
    private static void createChannelsEffect_RgbDimmer4(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsEffect_RgbDimmer4Channels(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsEffect_RgbDimmer4(controller, absentChannels);
    }

    /**
     * One OutSetVariant command per added channel.
     */
    private static void createCommandsOfChannelsEffect_RgbDimmer4(Controller controller, Collection<Channel> absentChannels) {
        for(Channel curChannel : absentChannels) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * The RGB effect sits on channel 8 in this group.
     */
    private static void setCorrectNameEffectRgb_RgbDimmer4(Collection<Channel> allChannels) {
        setCorrectNameEffectRgb(allChannels, 8);
    }

    /**
     * Channels 4 to 7 get suffixes 1 to 4.
     */
    private static void setCorrectNameEffectChannel_RgbDimmer4(Collection<Channel> allChannels) {
        setCorrectNameEffectChannel(allChannels, 4, 1);
        setCorrectNameEffectChannel(allChannels, 5, 2);
        setCorrectNameEffectChannel(allChannels, 6, 3);
        setCorrectNameEffectChannel(allChannels, 7, 4);
    }

    /**
     * Gateway100 gets its second input channel when channel 2 is missing.
     */
    private static void updateChannelsOfGateway100ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        //add channel InChannel2
        if (isAbsentChannelIn2_Gateway100(controller.getChannels())) {
            // Adds the input with a new ID and gives it active and inactive commands.
            createChannelIn2_Gateway100(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Same order as the other dimmer updates, on channels 5 to 10.
     */
    private static void updateChannelsOfH801Dimmer5ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentChannelsEffect_H801Dimmer5(controller.getChannels())) {
            createChannelsEffect_H801Dimmer5(controller, occupiedNumbersOfChannels);
        }
        if (!isCorrectNameEffectRgb_H801Dimmer5(controller.getChannels())) {
            setCorrectNameEffectRgb_H801Dimmer5(controller.getChannels());
        }
        if (!isCorrectNameEffectChannel_H801Dimmer5(controller.getChannels())) {
            setCorrectNameEffectChannel_H801Dimmer5(controller.getChannels());
        }
    }

    /**
     * Same as the other dimmers, with the H801 five-channel effect builder.
     */
    private static void createChannelsEffect_H801Dimmer5(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsEffect_H801Dimmer5Channels(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsEffect_H801Dimmer5(controller, absentChannels);
    }

    /**
     * One OutSetVariant command per added channel.
     */
    private static void createCommandsOfChannelsEffect_H801Dimmer5(Controller controller, Collection<Channel> absentChannels) {
        for(Channel curChannel : absentChannels) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.OutSetVariant);
        }
    }

    /**
     * The RGB effect sits on channel 10 in this group.
     */
    private static void setCorrectNameEffectRgb_H801Dimmer5(Collection<Channel> allChannels) {
        setCorrectNameEffectRgb(allChannels, 10);
    }

    /**
     * Shared by all three dimmer groups. A missing channel is skipped. Otherwise its name becomes
     * the rgb_dimmer_default_channelName_effect_of_rgb string.
     */
    private static void setCorrectNameEffectRgb(Collection<Channel> allChannels, int numbChannelRgb) {
        Channel chEffectOfChannel = ChannelsHelper.getChannelByNumb(allChannels, numbChannelRgb);
        if (chEffectOfChannel == null) {
            return;
        }
        String nameRGB = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_rgb);
        chEffectOfChannel.setName(nameRGB);
    }

    /**
     * Channels 5 to 9 get suffixes 1 to 5.
     */
    private static void setCorrectNameEffectChannel_H801Dimmer5(Collection<Channel> allChannels) {
        setCorrectNameEffectChannel(allChannels, 5, 1);
        setCorrectNameEffectChannel(allChannels, 6, 2);
        setCorrectNameEffectChannel(allChannels, 7, 3);
        setCorrectNameEffectChannel(allChannels, 8, 4);
        setCorrectNameEffectChannel(allChannels, 9, 5);
    }

    /**
     * numbChannel is where the channel sits and numbChannelInName is the suffix. Example:
     * (allChannels, 7, 3) gives channel 7 the effect-of-channel text followed by " 3".
     */
    private static void setCorrectNameEffectChannel(Collection<Channel> allChannels, int numbChannel, int numbChannelInName) {
        Channel chEffectOfChannel = ChannelsHelper.getChannelByNumb(allChannels, numbChannel);
        if (chEffectOfChannel == null) {
            return;
        }
        String nameChannel = createCorrectNameEffectChannel(numbChannelInName);
        chEffectOfChannel.setName(nameChannel);
    }

    /**
     * Joins the rgb_dimmer_default_channelName_effect_of_channel string, a space and the number.
     * Example: 2 gives that text followed by " 2". Checks and fixes both call this, so they agree
     * on the name.
     */
    private static String createCorrectNameEffectChannel(int numbChannel) {
        String strReplace = AppCore.getContext().getString(R.string.rgb_dimmer_default_channelName_effect_of_channel);
        return (strReplace + " " + numbChannel);
    }

    /**
     * Builds the second input, gives it a new ID recorded in the set, appends it and creates its
     * commands.
     */
    private static void createChannelIn2_Gateway100(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelIn2_Gateway100();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelIn2_Gateway100(controller, curChannel);
    }

    /**
     * Both InActive and InInactive commands are created under controller.getSystemKey.
     */
    private static void createCommandsOfChannelIn2_Gateway100(Controller controller, Channel curChannel) {
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
        ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InActive);
        ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InInactive);
    }

    /**
     * For T1_1, missing sensors come first, then the button. Both steps record their IDs in the
     * shared set.
     */
    private static void updateChannelsOfSonoffT1_1ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentSensorsChannels_SonoffT1_1(controller.getChannels())) {
            createSensorsChannels_SonoffT1_1(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentButtonChannel_SonoffT1_1(controller.getChannels())) {
            createButtonChannel_SonoffT1_1(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Adds only the T1_1 sensor channels whose numbers are absent, each with a new ID and an
     * InValue command.
     */
    private static void createSensorsChannels_SonoffT1_1(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsSensors_SonoffT1_1(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsSensors(controller, absentChannels);
    }

    /**
     * Adds the T1_1 button with a new ID and an InValue command.
     */
    private static void createButtonChannel_SonoffT1_1(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelButton_SonoffT1_1();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelButton(controller, curChannel);
    }

    /**
     * Same flow for T1_2.
     */
    private static void updateChannelsOfSonoffT1_2ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentSensorsChannels_SonoffT1_2(controller.getChannels())) {
            createSensorsChannels_SonoffT1_2(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentButtonChannel_SonoffT1_2(controller.getChannels())) {
            createButtonChannel_SonoffT1_2(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Adds only the absent T1_2 sensor channels, each with an InValue command.
     */
    private static void createSensorsChannels_SonoffT1_2(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsSensors_SonoffT1_2(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsSensors(controller, absentChannels);
    }

    /**
     * Adds the T1_2 button with a new ID and an InValue command.
     */
    private static void createButtonChannel_SonoffT1_2(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelButton_SonoffT1_2();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelButton(controller, curChannel);
    }

    /**
     * Same flow for T1_3.
     */
    private static void updateChannelsOfSonoffT1_3ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentSensorsChannels_SonoffT1_3(controller.getChannels())) {
            createSensorsChannels_SonoffT1_3(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentButtonChannel_SonoffT1_3(controller.getChannels())) {
            createButtonChannel_SonoffT1_3(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Adds only the absent T1_3 sensor channels, each with an InValue command.
     */
    private static void createSensorsChannels_SonoffT1_3(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsSensors_SonoffT1_3(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsSensors(controller, absentChannels);
    }

    /**
     * Adds the T1_3 button with a new ID and an InValue command.
     */
    private static void createButtonChannel_SonoffT1_3(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelButton_SonoffT1_3();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelButton(controller, curChannel);
    }

    /**
     * Lighter200 gets a button on channel 2 when it is missing.
     */
    private static void updateChannelsOfLighter200ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentButtonChannel_Lighter200(controller.getChannels())) {
            createButtonChannel_Lighter200(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * The button gets a new ID recorded in the set and an InValue command.
     */
    private static void createButtonChannel_Lighter200(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelButton_Lighter200();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelButton(controller, curChannel);
    }

    /**
     * Inputs come first, then the button, then the virtual step. The input test counts channels
     * before any button is added. Example: a five-channel list that has button 4 goes through
     * createInChannels_Lighter120 and then skips the button.
     */
    private static void updateChannelsOfLighter120ByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isAbsentInChannels_Lighter120(controller.getChannels())) {
            createInChannels_Lighter120(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentButtonChannel_Lighter120(controller.getChannels())) {
            createButtonChannel_Lighter120(controller, occupiedNumbersOfChannels);
        }
        if (isVirtualChannelsAbsent(controller)) {
            addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Channels 2 and 3 are renamed to controllers_channel_in1 and controllers_channel_in2 when
     * present. When absent they are built with new IDs. Only the newly built channels are appended
     * and given InActive and InInactive commands. Renamed channels get no new commands.
     */
    private static void createInChannels_Lighter120(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        ArrayList<Channel> channels = new ArrayList<>();
        Channel chIn1 = controller.getChannel(2);
        if (chIn1 != null) {
            chIn1.setName(AppCore.getContext().getString(R.string.controllers_channel_in1));
        } else {
            chIn1 = ControllersChannelsBuilder.buildChannelIn1_Lighter120();
            channels.add(chIn1);
            int chIn1Id = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(chIn1Id);
            chIn1.setID(chIn1Id);
        }
        Channel chIn2 = controller.getChannel(3);
        if (chIn2 != null) {
            chIn2.setName(AppCore.getContext().getString(R.string.controllers_channel_in2));
        } else {
            chIn2 = ControllersChannelsBuilder.buildChannelIn2_Lighter120();
            channels.add(chIn2);
            int chIn2Id = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(chIn2Id);
            chIn2.setID(chIn2Id);
        }
        // Appending after both branches keeps the lookups of channels 2 and 3 on the list as it
        // was before this call.
        controller.getChannels().addAll(channels);
        createCommandsOfChannelInChannels_Lighter120(controller, channels);
    }

    /**
     * Adds the Lighter120 button with a new ID and an InValue command.
     */
    private static void createButtonChannel_Lighter120(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Channel curChannel = ControllersChannelsBuilder.buildChannelButton_Lighter120();
        int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
        occupiedNumbersOfChannels.add(curId);
        curChannel.setID(curId);
        controller.getChannels().add(curChannel);
        createCommandsOfChannelButton(controller, curChannel);
    }

    /**
     * Energy filters get any missing sensor channels among 6, 7 and 8.
     */
    private static void updateChannelsOfEnergyFilter1MByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentSensorsChannels_EnergyFilter1M(controller.getChannels())) {
            createSensorsChannels_EnergyFilter1M(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Adds only the absent energy filter sensor channels, each with a new ID and an InValue
     * command.
     */
    private static void createSensorsChannels_EnergyFilter1M(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsSensors_EnergyFilter1M(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsSensors(controller, absentChannels);
    }

    /**
     * GateSys1M gets its sensor channels through createSensorsChannels_GateSys1M.
     */
    private static void updateChannelsOfGateSys1MByCurrentApplicationVersion(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        if (isVirtualChannelsAbsent(controller)) {
            occupiedNumbersOfChannels = addVirtualChannelsAndReturnOccupiedIds(controller, occupiedNumbersOfChannels);
        }
        if (isAbsentSensorsChannels_EnergyFilter1M(controller.getChannels())) {
            createSensorsChannels_GateSys1M(controller, occupiedNumbersOfChannels);
        }
    }

    /**
     * Adds only the absent GateSys1M sensor channels, each with a new ID and an InValue command.
     */
    private static void createSensorsChannels_GateSys1M(Controller controller, Set<Integer> occupiedNumbersOfChannels) {
        Collection<Channel> absentChannels = ChannelsHelper.removeExistChannels_ByNumbers(ControllersChannelsBuilder.buildChannelsSensors_GateSys1M(), controller.getChannels());
        for(Channel curChannel : absentChannels) {
            int curId = IDGenerator.createNewId(occupiedNumbersOfChannels);
            occupiedNumbersOfChannels.add(curId);
            curChannel.setID(curId);
        }
        controller.getChannels().addAll(absentChannels);
        createCommandsOfChannelsSensors(controller, absentChannels);
    }

    /**
     * Shared by the T1, energy filter and GateSys sensor steps. Each channel gets one InValue
     * command under controller.getSystemKey.
     */
    private static void createCommandsOfChannelsSensors(Controller controller, Collection<Channel> absentChannels) {
        for(Channel curChannel : absentChannels) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InValue);
        }
    }

    /**
     * Shared by every button step. The button gets an InValue command, not the active and inactive
     * pair that inputs get.
     */
    private static void createCommandsOfChannelButton(Controller controller, Channel curChannel) {
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
        ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InValue);
    }

    /**
     * Each newly built Lighter120 input gets an InActive and an InInactive command. An empty list
     * creates none.
     */
    private static void createCommandsOfChannelInChannels_Lighter120(Controller controller, ArrayList<Channel> channelIn120s) {
        for(Channel curChannel : channelIn120s) {
            String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InActive);
            ChannelCommandsManager.getInstance().createCommandOfChannel(controller.getSystemKey(), channelKey, ChannelCommandType.InInactive);
        }
    }
}
