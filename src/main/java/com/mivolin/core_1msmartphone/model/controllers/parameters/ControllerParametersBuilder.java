/*
 * Assembles the default parameters a controller starts with, using static methods and no shared
 * state; each parameter gets a number and, except for speech tags, an initial value. build is the
 * entry point for a type. It adds the mode parameter, then the speech, virtual-channels-used,
 * settings (UI), port, zero-filled device, statistics and RF/IR visual-type parameters. All of
 * these go through addParamIfAbsent, so the first parameter with a given number wins and later
 * groups only fill gaps. The other public methods return fixed groups for single controller kinds,
 * each made from the private factories at the end of the class (buildParam, buildParamSpeechTag
 * and their list forms).
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import android.graphics.Color;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Barrier100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Barrier120Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Boiler100_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.CondSonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DeaDrive1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DownLightFKDL101RGBWHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateRfIr1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Gateway100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Gateway110Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Gateway120Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Gateway140Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.H801Dimmer5Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.JingvooSMAW713Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Leakage100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.LeakageHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Lighter120_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.MagicLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayThermo111Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmer4Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RolletTwoInHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffMiniHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffR3Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ThermoLimiter2Sensors1MHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.StatisticHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Default parameters of controllers. Numeric parameters carry their value, visibility parameters
 * start visible (1), and speech-tag parameters keep their tag in the title, empty at first.
 */
public class ControllerParametersBuilder {
    private static final String TAG_LOG = "ControllerParametersBuilder ";

    /**
     * Value every visibility parameter starts with; buildParamVisibility writes it, so each
     * visibility group in this class begins shown.
     */
    private static final int VALUE_VISIBLE = 1;
    /**
     * Initial value of the speech status parameter in buildParamsOfSpeech, so speech starts off
     * for a new controller.
     */
    private static final int VALUE_SPEECH_DISABLED = 0;

    /**
     * Returns a new mutable list on every call, so callers may fill it freely. It holds the mode
     * parameter, the device parameters up to the statistics parameter, and the parameters every
     * type gets from its helper: speech, virtual channels used, ports, statistics and the RF/IR
     * visual type, and the UI parameters of a type's settings (buildParamsOfUi). The groups of
     * single types the updater knows are added by ControllerParametersUpdater.
     */
    public static ArrayList<ControllersParameter> build(ControllerType controllerType) {
        // A fresh list is made on each call; for a null type the check below returns it empty,
        // without even the mode parameter.
        ArrayList<ControllersParameter> controllersParameters = new ArrayList<>();
        if (controllerType == null) return controllersParameters;

        // The list is still empty here, so the mode parameter is added directly with value 0.
        // Being first, it can't be displaced by a later group that uses the same number.
        controllersParameters.add(buildParam(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, 0));
        // From here on every group goes through the if-absent helpers, so order is priority.
        // Speech parameters beat the virtual-channel, settings, port and statistics parameters
        // when numbers clash, and repeated numbers inside a group collapse to the first.
        addParamsIfAbsent(controllersParameters, buildParamsOfSpeech(controllerType));
        // Starts at 0; if the helper's number for it is already taken by a speech parameter, this
        // one is dropped.
        addParamIfAbsent(controllersParameters, buildParamVirtualChannelsUsed(controllerType));

        // The helper is dereferenced without a null check here and in the methods called below.
        // The factory therefore has to return a helper for every non-null type passed in.
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        // Settings parameters go in before ports and statistics, so their initial values (white,
        // visible, console, scale limits) survive a number clash with those later groups.
        addParamsIfAbsent(controllersParameters, buildParamsOfUi(controllerType, helper));
        // Types without ports give a null port helper and skip this block.
        PortHelper portHelper = helper.getPortHelper();
        if (portHelper != null) {
            // Each listed number is turned into the port helper's own index, and the default
            // stored at that index is used. The parameter thus gets the port helper's default
            // rather than 0; null entries in the list are skipped.
            for (Integer numberOfParam : portHelper.getNumbersOfParamsNotAbsent()) {
                if (numberOfParam == null) continue;
                int indexOfParam = portHelper.getParamIndexByParamNumber(numberOfParam);
                addParamIfAbsent(controllersParameters,
                        buildParamPorts(numberOfParam, indexOfParam, portHelper.getDefaultValueOfParam(indexOfParam)));
            }
        }

        // The statistics parameter follows the device parameters of a type, which are numbered
        // from the mode parameter (0) on without gaps; those not built above start at 0 until the
        // device reports its values.
        ControllersParameter paramStatistics = buildParamStatistics(controllerType);
        // Only types whose statistic helper has a defined number get the zero fill; the others got
        // null above and skip it.
        if (paramStatistics != null) {
            // Fills every number strictly between the mode parameter and the statistics parameter.
            // For example, with the mode at 0 and statistics at 6 it tries 1 through 5, keeping
            // any already added (a port parameter, say) and creating the rest with 0. A statistics
            // number at or below mode + 1 adds nothing.
            for (int number = ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER + 1; number < paramStatistics.getNumber(); number++) {
                addParamIfAbsent(controllersParameters, buildParam(number, 0));
            }
        }
        // addParamIfAbsent ignores null, so types without statistics pass through here unchanged.
        addParamIfAbsent(controllersParameters, paramStatistics);

        // The RF/IR helper may be null for types without one, and an undefined RfIrHelper counts
        // as none. Only types with a defined RF/IR helper get the visual-type parameter.
        ControllerHelperRfIrBase helperRfIr = ControllersHelpersFactory.getRfIrHelper(controllerType);
        RfIrHelper rfIrHelper = (helperRfIr == null) ? null : helperRfIr.getRfIrHelper();
        if (rfIrHelper != null && !rfIrHelper.isUndefined()) {
            addParamIfAbsent(controllersParameters, buildParamVisualTypeRfIr(rfIrHelper.getNumberParamVisualType()));
        }

        return controllersParameters;
    }

    /**
     * Speech status (-100, off), the connected/disconnected tags (-99, -98) and an on/off tag pair
     * for each device channel of the type: -101/-102 for channel 0, -103/-104 for channel 1 and
     * so on.
     */
    public static ArrayList<ControllersParameter> buildParamsOfSpeech(ControllerType controllerType) {
        // This list is not deduplicated itself; build drops repeated numbers when it merges the
        // list in.
        ArrayList<ControllersParameter> params = new ArrayList<>();
        // Status and the two connection tags come first and are added for every type, even one
        // without device channels.
        params.add(buildParam(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, VALUE_SPEECH_DISABLED));
        params.add(buildParamSpeechTag(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED));
        params.add(buildParamSpeechTag(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED));

        // Only device channels get tags; GSM, guard and virtual channels are numbered above them.
        int numberOfVirtualChannel = ControllersHelpersFactory.getHelper(controllerType).getNumberOfComplexVirtualChannel();
        // The type's default channel list decides which tags exist, so a type with no default
        // channels gets only the three leading parameters.
        for (Channel channel : ControllersChannelsBuilder.buildDefaultChannels(controllerType)) {
            int number = channel.getNumber();
            if (number < 0 || number >= ChannelsHelper.NUMBER_OF_FIRST_UI_CHANNEL) continue;
            // A virtual-channel number of 0 or below disables this cut, leaving
            // NUMBER_OF_FIRST_UI_CHANNEL as the only upper bound. Otherwise that channel and every
            // higher one get no tags.
            if (numberOfVirtualChannel > 0 && number >= numberOfVirtualChannel) continue;
            // Each channel takes two consecutive numbers counting down: channel 3 gets -107 and
            // -108, channel 4 gets -109 and -110. Pairs of distinct channels therefore never share
            // a number.
            params.add(buildParamSpeechTag(-101 - 2 * number));
            params.add(buildParamSpeechTag(-102 - 2 * number));
        }
        return params;
    }

    /**
     * Virtual-channels-used parameter at the number the type's helper gives, starting at 0.
     */
    public static ControllersParameter buildParamVirtualChannelsUsed(ControllerType controllerType) {
        return buildParam(ControllersHelpersFactory.getHelper(controllerType).getNumberOfParamVirtualChannelsUsed(), 0);
    }

    /**
     * @param numberInfoParamPorts index (1..4) of the parameter in the port helper; only the value
     *                             passed goes into the parameter
     */
    public static ControllersParameter buildParamPorts(int numberParam, int numberInfoParamPorts, int defaultValue) {
        return buildParam(numberParam, defaultValue);
    }

    /**
     * Returns null for types whose statistic helper has no parameter.
     */
    public static ControllersParameter buildParamStatistics(ControllerType controllerType) {
        // The statistic helper is used without a null check. A type must supply one even when it
        // has no statistics, signalling that case by PARAM_NUMBER_UNDEFINED.
        int numberParam = ControllersHelpersFactory.getHelper(controllerType).getStatisticHelper().getParamNumber();
        if (numberParam == StatisticHelper.PARAM_NUMBER_UNDEFINED) return null;
        // The initial value is the statistic helper's integer type constant, not a count.
        return buildParam(numberParam, StatisticHelper.TYPE_STAT_INT);
    }

    /**
     * The visual type of an RF/IR type starts as the list view constant; build passes the number
     * from the type's RfIrHelper.
     */
    public static ControllersParameter buildParamVisualTypeRfIr(int numberParam) {
        return buildParam(numberParam, RfIrHelper.VISUAL_TYPE_LIST);
    }

    /**
     * The parameters a type's settings store under the numbers its helper gives them, for those
     * nothing else here or in ControllerParametersUpdater creates; without one the settings drop
     * the value chosen. Each starts as a type without it is shown: its channels visible (1), a
     * dimmer channel's display colour white (its page draws a channel without one in white), the
     * display mode console, the min/max of a shown scale the helper's defaults.
     */
    public static ArrayList<ControllersParameter> buildParamsOfUi(ControllerType controllerType, ControllerHelperBase helper) {
        // Branches are tested in order and only the first instanceof match adds parameters. A
        // helper matching two listed classes gets only the earlier group, and one matching none
        // yields an empty list; controllerType is read only for the FL50W check.
        ArrayList<ControllersParameter> params = new ArrayList<>();
        if (helper instanceof RgbDimmer4Helper) {
            // Colours of four dimmer outputs start white, then the same four outputs start
            // visible.
            params.addAll(buildParamsDisplayColor(RgbDimmer4Helper.PARAM_NUMB_RED_DISPLAY_COLOR, RgbDimmer4Helper.PARAM_NUMB_GREEN_DISPLAY_COLOR,
                    RgbDimmer4Helper.PARAM_NUMB_BLUE_DISPLAY_COLOR, RgbDimmer4Helper.PARAM_NUMB_OUT4_DISPLAY_COLOR));
            params.addAll(buildParamsVisibility(RgbDimmer4Helper.PARAM_NUMB_RED_VISIBILITY, RgbDimmer4Helper.PARAM_NUMB_GREEN_VISIBILITY,
                    RgbDimmer4Helper.PARAM_NUMB_BLUE_VISIBILITY, RgbDimmer4Helper.PARAM_NUMB_OUT4_VISIBILITY));
        } else if (helper instanceof DownLightFKDL101RGBWHelper) {
            params.addAll(buildParamsDisplayColor(DownLightFKDL101RGBWHelper.PARAM_NUMB_RED_DISPLAY_COLOR, DownLightFKDL101RGBWHelper.PARAM_NUMB_GREEN_DISPLAY_COLOR,
                    DownLightFKDL101RGBWHelper.PARAM_NUMB_BLUE_DISPLAY_COLOR, DownLightFKDL101RGBWHelper.PARAM_NUMB_OUT4_DISPLAY_COLOR));
            params.addAll(buildParamsVisibility(DownLightFKDL101RGBWHelper.PARAM_NUMB_RED_VISIBILITY, DownLightFKDL101RGBWHelper.PARAM_NUMB_GREEN_VISIBILITY,
                    DownLightFKDL101RGBWHelper.PARAM_NUMB_BLUE_VISIBILITY, DownLightFKDL101RGBWHelper.PARAM_NUMB_OUT4_VISIBILITY));
        } else if (helper instanceof H801Dimmer5Helper) {
            // The settings store no colour of an FL50W.
            if (controllerType != ControllerType.FL50W) {
                // Five colour parameters, including the fifth output, each starting white.
                params.addAll(buildParamsDisplayColor(H801Dimmer5Helper.PARAM_NUMB_RED_DISPLAY_COLOR, H801Dimmer5Helper.PARAM_NUMB_GREEN_DISPLAY_COLOR,
                        H801Dimmer5Helper.PARAM_NUMB_BLUE_DISPLAY_COLOR, H801Dimmer5Helper.PARAM_NUMB_OUT4_DISPLAY_COLOR, H801Dimmer5Helper.PARAM_NUMB_OUT5_DISPLAY_COLOR));
            }
            // Visibility is added for every H801 type, FL50W included.
            params.addAll(buildParamsVisibility(H801Dimmer5Helper.PARAM_NUMB_RED_VISIBILITY, H801Dimmer5Helper.PARAM_NUMB_GREEN_VISIBILITY,
                    H801Dimmer5Helper.PARAM_NUMB_BLUE_VISIBILITY, H801Dimmer5Helper.PARAM_NUMB_OUT4_VISIBILITY, H801Dimmer5Helper.PARAM_NUMB_OUT5_VISIBILITY));
        } else if (helper instanceof RgbDimmerHelper || helper instanceof MagicLedHelper) {
            // MagicLed shares the RgbDimmer parameter numbers, so both get the same three colour
            // parameters; neither gets visibility parameters in this method.
            params.addAll(buildParamsDisplayColor(RgbDimmerHelper.PARAM_NUMB_RED_DISPLAY_COLOR, RgbDimmerHelper.PARAM_NUMB_GREEN_DISPLAY_COLOR,
                    RgbDimmerHelper.PARAM_NUMB_BLUE_DISPLAY_COLOR));
        } else if (helper instanceof SonoffLedHelper) {
            // A single output colour, starting white.
            params.addAll(buildParamsDisplayColor(SonoffLedHelper.PARAM_NUMB_OUT_DISPLAY_COLOR));
        } else if (helper instanceof Relay22Helper) {
            // Reuses the public Relay22 group methods, so this list and direct callers of those
            // methods get the same numbers and values.
            params.addAll(buildRelay22VisibilityParams());
            params.addAll(buildRelay22ParamDisplayMode());
        } else if (helper instanceof Relay33Helper) {
            // Three outputs and three inputs, all visible.
            params.addAll(buildParamsVisibility(Relay33Helper.PARAM_NUMB_OUT1_VISIBITY, Relay33Helper.PARAM_NUMB_OUT2_VISIBITY, Relay33Helper.PARAM_NUMB_OUT3_VISIBITY,
                    Relay33Helper.PARAM_NUMB_IN1_VISIBITY, Relay33Helper.PARAM_NUMB_IN2_VISIBITY, Relay33Helper.PARAM_NUMB_IN3_VISIBITY));
        } else if (helper instanceof RelaySonoffDualR2Helper) {
            params.addAll(buildParamsVisibility(RelaySonoffDualR2Helper.PARAM_NUMB_OUT1_VISIBILITY, RelaySonoffDualR2Helper.PARAM_NUMB_OUT2_VISIBILITY,
                    RelaySonoffDualR2Helper.PARAM_NUMB_IN1_VISIBILITY, RelaySonoffDualR2Helper.PARAM_NUMB_IN2_VISIBILITY));
        } else if (helper instanceof SonoffMiniHelper) {
            // Sonoff Mini, R3, Yewelink and Esp01 follow one pattern: channel visibility plus the
            // min and max of the temperature/humidity scale, taken from each helper's defaults.
            params.addAll(buildParamsVisibility(SonoffMiniHelper.PARAM_NUMB_OUT_VISIBILITY, SonoffMiniHelper.PARAM_NUMB_IN1_VISIBILITY, SonoffMiniHelper.PARAM_NUMB_IN2_VISIBILITY));
            params.addAll(buildParams(buildParam(SonoffMiniHelper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, SonoffMiniHelper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                    buildParam(SonoffMiniHelper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, SonoffMiniHelper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE)));
        } else if (helper instanceof SonoffR3Helper) {
            params.addAll(buildParamsVisibility(SonoffR3Helper.PARAM_NUMB_OUT_VISIBILITY, SonoffR3Helper.PARAM_NUMB_IN1_VISIBILITY, SonoffR3Helper.PARAM_NUMB_IN2_VISIBILITY));
            params.addAll(buildParams(buildParam(SonoffR3Helper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, SonoffR3Helper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                    buildParam(SonoffR3Helper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, SonoffR3Helper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE)));
        } else if (helper instanceof YewelinkRelayHelper) {
            params.addAll(buildParamsVisibility(YewelinkRelayHelper.PARAM_NUMB_OUT_VISIBILITY, YewelinkRelayHelper.PARAM_NUMB_IN1_VISIBILITY, YewelinkRelayHelper.PARAM_NUMB_IN2_VISIBILITY));
            params.addAll(buildParams(buildParam(YewelinkRelayHelper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, YewelinkRelayHelper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                    buildParam(YewelinkRelayHelper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, YewelinkRelayHelper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE)));
        } else if (helper instanceof Esp01Helper) {
            // Esp01 gets only its first input here; buildParam_Esp01_In2Visibility provides the
            // second.
            params.addAll(buildParamsVisibility(Esp01Helper.PARAM_NUMB_OUT_VISIBILITY, Esp01Helper.PARAM_NUMB_IN1_VISIBILITY));
            params.addAll(buildParams(buildParam(Esp01Helper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, Esp01Helper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                    buildParam(Esp01Helper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, Esp01Helper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE)));
        } else if (helper instanceof SonoffCislHelper) {
            // CISL gets only the scale limits here; its visibility parameters come from the two
            // SonoffCisl methods below.
            params.addAll(buildParams(buildParam(SonoffCislHelper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, SonoffCislHelper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                    buildParam(SonoffCislHelper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, SonoffCislHelper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE)));
        } else if (helper instanceof RolletTwoInHelper) {
            // Only the two inputs of this type get visibility parameters here.
            params.addAll(buildParamsVisibility(RolletTwoInHelper.PARAM_NUMB_IN1_VISIBILITY, RolletTwoInHelper.PARAM_NUMB_IN2_VISIBILITY));
        } else if (helper instanceof Pzem3_1mHelper) {
            // Only the second output is given a visibility parameter.
            params.addAll(buildParamsVisibility(Pzem3_1mHelper.PARAM_NUMB_OUT2_VISIBILITY));
        } else if (helper instanceof Pzem3Ch4_1mHelper) {
            // Four outputs plus power, voltage, amperage and total of three energy monitors:
            // sixteen parameters, all visible.
            params.addAll(buildParamsVisibility(Pzem3Ch4_1mHelper.PARAM_NUMB_OUT1_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_OUT2_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_OUT3_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_OUT4_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_POWER1_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_VOLTAGE1_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_AMPERAGE1_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_TOTAL1_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_POWER2_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_VOLTAGE2_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_AMPERAGE2_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_TOTAL2_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_POWER3_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_VOLTAGE3_VISIBILITY,
                    Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_AMPERAGE3_VISIBILITY, Pzem3Ch4_1mHelper.PARAM_NUMB_ENERGY_MONITOR_TOTAL3_VISIBILITY));
        } else if (helper instanceof Gateway110Helper) {
            // Gateways 110, 120 and 140 and both barriers each get just a display-mode parameter
            // starting at the console mode.
            params.add(buildParam(Gateway110Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
        } else if (helper instanceof Gateway120Helper) {
            params.add(buildParam(Gateway120Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
        } else if (helper instanceof Gateway140Helper) {
            params.add(buildParam(Gateway140Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
        } else if (helper instanceof Barrier100Helper) {
            params.add(buildParam(Barrier100Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
        } else if (helper instanceof Barrier120Helper) {
            params.add(buildParam(Barrier120Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
        } else if (helper instanceof ThermoLimiter2Sensors1MHelper) {
            // Thermo limiter, conditioner and boiler get the min and max of the shown scale at
            // their helpers' defaults.
            params.addAll(buildParams(buildParam(ThermoLimiter2Sensors1MHelper.PARAM_NUMB_MIN_VALUE, ThermoLimiter2Sensors1MHelper.DEFAULT_VALUE_MIN_VALUE),
                    buildParam(ThermoLimiter2Sensors1MHelper.PARAM_NUMB_MAX_VALUE, ThermoLimiter2Sensors1MHelper.DEFAULT_VALUE_MAX_VALUE)));
        } else if (helper instanceof CondSonoff4ChHelper) {
            params.addAll(buildParams(buildParam(CondSonoff4ChHelper.PARAM_NUMB_MIN_VALUE, CondSonoff4ChHelper.DEFAULT_VALUE_MIN_VALUE),
                    buildParam(CondSonoff4ChHelper.PARAM_NUMB_MAX_VALUE, CondSonoff4ChHelper.DEFAULT_VALUE_MAX_VALUE)));
        } else if (helper instanceof Boiler100_1mHelper) {
            params.addAll(buildParams(buildParam(Boiler100_1mHelper.PARAM_NUMB_MIN_VALUE, Boiler100_1mHelper.DEFAULT_VALUE_MIN_VALUE),
                    buildParam(Boiler100_1mHelper.PARAM_NUMB_MAX_VALUE, Boiler100_1mHelper.DEFAULT_VALUE_MAX_VALUE)));
        }
        return params;
    }

    /**
     * Shared by every visibility group, the energy-monitor ones included, so changing
     * VALUE_VISIBLE changes them all.
     */
    public static ControllersParameter buildParamVisibility(int numberParam) {
        return buildParam(numberParam, VALUE_VISIBLE);
    }

    /**
     * Initial values of the totals start at 0 with the monitor unused (bit 15 of the big word),
     * its channels visible and their speech tags empty.
     */
    public static ArrayList<ControllersParameter> buildParamsForEnergyMonitors(Collection<EnergyMonitorHelper> energyMonitorHelpers) {
        ArrayList<ControllersParameter> params = new ArrayList<>();
        // A null collection yields an empty list rather than an exception.
        if (energyMonitorHelpers == null) return params;
        // Monitors are handled one after another, each adding its init values, then visibility,
        // then speech tags. Numbers repeated across monitors stay repeated, since nothing here
        // deduplicates.
        for (EnergyMonitorHelper monitor : energyMonitorHelpers) {
            for (int number : monitor.getNumbersOfInitValueParams()) {
                params.add(buildParam(number, EnergyMonitorHelper.DEFAULT_VALUE_ENERGY_MONITOR_PARAM_INIT_VALUE));
            }
            for (int number : monitor.getNumbersOfParamsForVisibility()) {
                params.add(buildParamVisibility(number));
            }
            for (int number : monitor.getNumbersOfParamsForSpeechTags()) {
                params.add(buildParamSpeechTag(number));
            }
        }
        return params;
    }

    // ---------------- Relay22, Relay220, Relay22E

    public static ArrayList<ControllersParameter> buildRelay22VisibilityParams() {
        // The four visibility parameters of Relay22 (two outputs, two inputs), also used by
        // buildParamsOfUi.
        return buildParamsVisibility(Relay22Helper.PARAM_NUMB_OUT1_VISIBITY, Relay22Helper.PARAM_NUMB_OUT2_VISIBITY,
                Relay22Helper.PARAM_NUMB_IN1_VISIBITY, Relay22Helper.PARAM_NUMB_IN2_VISIBITY);
    }

    public static ArrayList<ControllersParameter> buildRelay22ParamDisplayMode() {
        // Wrapped in a list so callers can addAll it like the other groups.
        return buildParams(buildParam(Relay22Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
    }

    public static ArrayList<ControllersParameter> buildRelay22ParamsSpeechTagsCurtain() {
        // Curtain open, close and step tags are created through buildParamSpeechTag with their
        // number only, so no value is set on them.
        return buildParamsSpeechTags(Relay22Helper.PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN, Relay22Helper.PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN,
                Relay22Helper.PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN);
    }

    public static ArrayList<ControllersParameter> buildRelay22JalousieComfortParams() {
        // Comfort lowering time and rotation step count of the jalousie both start at 0.
        return buildParams(buildParam(Relay22Helper.PARAM_NUMB_OUT_COMFORT_LOWER_TIME, 0),
                buildParam(Relay22Helper.PARAM_NUMB_OUT_COMFORT_ROTATION_STEPS_COUNT, 0));
    }

    /**
     * Relay22E keeps its own numbers in Relay22EHelper; this and the next method mirror the
     * Relay22 display-mode and curtain groups.
     */
    public static ArrayList<ControllersParameter> buildRelay22EParamDisplayMode() {
        return buildParams(buildParam(Relay22EHelper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE));
    }

    public static ArrayList<ControllersParameter> buildRelay22EParamsSpeechTagsCurtain() {
        return buildParamsSpeechTags(Relay22EHelper.PARAM_NUMB_SPEECH_TAG_OPEN_CURTAIN, Relay22EHelper.PARAM_NUMB_SPEECH_TAG_CLOSE_CURTAIN,
                Relay22EHelper.PARAM_NUMB_SPEECH_TAG_STEP_CURTAIN);
    }

    // ---------------- RGB dimmers

    public static ArrayList<ControllersParameter> buildRgbDimmerVisibilityParams() {
        // Visibility of the three colour channels of the RGB dimmer; buildParamsOfUi does not add
        // these.
        return buildParamsVisibility(RgbDimmerHelper.PARAM_NUMB_RED_VISIBILITY, RgbDimmerHelper.PARAM_NUMB_GREEN_VISIBILITY,
                RgbDimmerHelper.PARAM_NUMB_BLUE_VISIBILITY);
    }

    public static ControllersParameter buildParamType_MagicLed() {
        // Type parameter of MagicLed, starting at 0.
        return buildParam(MagicLedHelper.PARAM_NUMB_TYPE, 0);
    }

    // ---------------- temperature and humidity

    public static ArrayList<ControllersParameter> buildRelayTempHumMinMaxParams() {
        return buildParams(buildParam(RelayTempHumHelper.PARAM_NUMB_MIN_VALUE, RelayTempHumHelper.DEFAULT_VALUE_MIN_VALUE),
                buildParam(RelayTempHumHelper.PARAM_NUMB_MAX_VALUE, RelayTempHumHelper.DEFAULT_VALUE_MAX_VALUE));
    }

    public static ArrayList<ControllersParameter> buildRelayThermo111MinMaxParams() {
        // Thermo111 uses its helper's MIN_VALUE and MAX_VALUE constants as starting scale limits,
        // where the other types use DEFAULT_VALUE_ constants.
        return buildParams(buildParam(RelayThermo111Helper.PARAM_NUMB_MIN_VALUE, RelayThermo111Helper.MIN_VALUE),
                buildParam(RelayThermo111Helper.PARAM_NUMB_MAX_VALUE, RelayThermo111Helper.MAX_VALUE));
    }

    public static ArrayList<ControllersParameter> buildRelaySonoff100MinMaxParams() {
        return buildParams(buildParam(RelaySonoff100Helper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, RelaySonoff100Helper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                buildParam(RelaySonoff100Helper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, RelaySonoff100Helper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE));
    }

    /**
     * Deviations up and down, comfort level and the min/max of the shown scale.
     */
    public static ArrayList<ControllersParameter> buildRelaySonoffTouchParamsOfThermoMode() {
        // Both deviations start at the same default, so the band above and below the comfort level
        // begins symmetric.
        return buildParams(
                buildParam(RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_DEVIATION_PLUS, RelaySonoffTouchHelper.DEFAULT_VALUE_TEMP_HUM_DEVIATION),
                buildParam(RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_DEVIATION_MINUS, RelaySonoffTouchHelper.DEFAULT_VALUE_TEMP_HUM_DEVIATION),
                buildParam(RelaySonoffTouchHelper.PARAM_NUMB_LEVEL_COMFORT, RelaySonoffTouchHelper.DEFAULT_VALUE_TEMP_HUM_COMFORT),
                buildParam(RelaySonoffTouchHelper.PARAM_NUMB_TEMP_HUM_MIN_VALUE, RelaySonoffTouchHelper.DEFAULT_VALUE_TEMP_HUM_MIN_VALUE),
                buildParam(RelaySonoffTouchHelper.PARAM_NUMB_TEMP_HUM_MAX_VALUE, RelaySonoffTouchHelper.DEFAULT_VALUE_TEMP_HUM_MAX_VALUE));
    }

    // ---------------- Sonoff relays

    public static ArrayList<ControllersParameter> buildRelaySonoffLedOutDelayOnParam() {
        // Delay before the output turns on, starting at the helper's standard default.
        return buildParams(buildParam(SonoffLedHelper.PARAM_NUMB_OUT_DELAY_ON, SonoffLedHelper.DEFAULT_VALUE_OUT_DELAY_ON_STANDART));
    }

    public static ArrayList<ControllersParameter> buildRelaySonoffLedSpeechTagMotionParams() {
        // On and off tags of the motion input.
        return buildParamsSpeechTags(SonoffLedHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON, SonoffLedHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF);
    }

    public static ArrayList<ControllersParameter> buildParams_Sonoff100_Visibility() {
        // Output, button and two inputs, all visible.
        return buildParamsVisibility(RelaySonoff100Helper.PARAM_NUMB_OUT_VISIBILITY, RelaySonoff100Helper.PARAM_NUMB_IN_BUTTON_VISIBILITY,
                RelaySonoff100Helper.PARAM_NUMB_IN1_VISIBILITY, RelaySonoff100Helper.PARAM_NUMB_IN2_VISIBILITY);
    }

    /**
     * Out (-8), button (-9) and first in channel (-10).
     */
    public static ArrayList<ControllersParameter> buildParams_SonoffCisl_out_in1_visibility() {
        return buildParamsVisibility(SonoffCislHelper.PARAM_NUMB_OUT_VISIBILITY, -9, SonoffCislHelper.PARAM_NUMB_IN1_VISIBILITY);
    }

    public static ArrayList<ControllersParameter> buildParams_SonoffCisl_in2_visibility() {
        // Second input of CISL, kept apart from the first group so it can be added by itself.
        return buildParamsVisibility(SonoffCislHelper.PARAM_NUMB_IN2_VISIBILITY);
    }

    /**
     * Types and links of both in channels (9..12, unlinked) and visibility of all four channels.
     */
    public static ArrayList<ControllersParameter> buildSonoffDualR2InChannelsAndVisibilityParams() {
        // buildParams returns an ArrayList, so the visibility parameters can be appended to it:
        // types and links first, then the four visibility parameters.
        ArrayList<ControllersParameter> params = buildParams(
                buildParam(RelaySonoffDualR2Helper.PARAM_NUMB_IN1_TYPE, 0),
                buildParam(RelaySonoffDualR2Helper.PARAM_NUMB_IN1_LINK, 0),
                buildParam(RelaySonoffDualR2Helper.PARAM_NUMB_IN2_TYPE, 0),
                buildParam(RelaySonoffDualR2Helper.PARAM_NUMB_IN2_LINK, 0));
        params.addAll(buildParamsVisibility(RelaySonoffDualR2Helper.PARAM_NUMB_OUT1_VISIBILITY, RelaySonoffDualR2Helper.PARAM_NUMB_OUT2_VISIBILITY,
                RelaySonoffDualR2Helper.PARAM_NUMB_IN1_VISIBILITY, RelaySonoffDualR2Helper.PARAM_NUMB_IN2_VISIBILITY));
        return params;
    }

    public static ArrayList<ControllersParameter> buildParams_Slampher_Visibility() {
        return buildParamsVisibility(SonoffSlampherHelper.PARAM_NUMB_OUT_VISIBILITY, SonoffSlampherHelper.PARAM_NUMB_IN_BUTTON_VISIBILITY,
                SonoffSlampherHelper.PARAM_NUMB_IN_VISIBILITY);
    }

    public static ArrayList<ControllersParameter> buildParams_Slampher_SpeechTagsDoorMotion() {
        // Motion on/off tags, then door on/off tags.
        return buildParamsSpeechTags(SonoffSlampherHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_ON, SonoffSlampherHelper.PARAM_NUMB_IN_MOTION_SPEECH_TAG_OFF,
                SonoffSlampherHelper.PARAM_NUMB_IN_DOOR_SPEECH_TAG_ON, SonoffSlampherHelper.PARAM_NUMB_IN_DOOR_SPEECH_TAG_OFF);
    }

    public static ArrayList<ControllersParameter> buildParamsOfSpeechSonoffRfBridge() {
        // The plain and HTTP bridges differ only in the channel range passed; the tag numbers for
        // both come from SonoffRfBridgeHelper.
        return buildParamsSpeechTagsOfRfBridgeChannels(SonoffRfBridgeHelper.CHANNEL_NUMBER_FIRST, SonoffRfBridgeHelper.CHANNEL_NUMBER_LAST);
    }

    public static ArrayList<ControllersParameter> buildParamsOfSpeechSonoffRfBridgeHttp() {
        return buildParamsSpeechTagsOfRfBridgeChannels(SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_FIRST, SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_LAST);
    }

    private static ArrayList<ControllersParameter> buildParamsSpeechTagsOfRfBridgeChannels(int firstChannel, int lastChannel) {
        ArrayList<ControllersParameter> params = new ArrayList<>();
        // The plain bridge helper's instance maps channels to tag numbers for both bridge kinds.
        // An HTTP channel thus gets the same tag numbers as a plain bridge channel with that
        // number.
        SonoffRfBridgeHelper helper = SonoffRfBridgeHelper.getInstance();
        // Inclusive range with two tags per channel, command on then off; a first channel above
        // the last gives an empty list.
        for (int channel = firstChannel; channel <= lastChannel; channel++) {
            params.add(buildParamSpeechTag(helper.getNumberSpeechTagParamCommandOn(channel)));
            params.add(buildParamSpeechTag(helper.getNumberSpeechTagParamCommandOff(channel)));
        }
        return params;
    }

    public static ControllersParameter buildParam_Esp01_In2Visibility() {
        return buildParamVisibility(Esp01Helper.PARAM_NUMB_IN2_VISIBILITY);
    }

    public static ControllersParameter buildJingvooSMAW713Params_Type() {
        // The output type of this device starts at 1, unlike the delay and init-value parameters
        // below, which start at 0.
        return buildParam(JingvooSMAW713Helper.PARAM_NUMB_OUT_TYPE, 1);
    }

    public static ControllersParameter buildJingvooSMAW713Params_DelayOn() {
        return buildParam(JingvooSMAW713Helper.PARAM_NUMB_OUT_DELAY_ON, 0);
    }

    public static ControllersParameter buildJingvooSMAW713Params_DelayOff() {
        return buildParam(JingvooSMAW713Helper.PARAM_NUMB_OUT_DELAY_OFF, 0);
    }

    public static ControllersParameter buildJingvooSMAW713Params_InitValue() {
        return buildParam(JingvooSMAW713Helper.PARAM_NUMB_INIT_VALUE, 0);
    }

    // ---------------- gates and gateways

    public static ControllersParameter buildParamTemperatureVisibility_GateIr1m() {
        // The IR gate's temperature starts shown but inactive (0); the RF/IR gate has the same
        // pair below.
        return buildParamVisibility(GateIr1mHelper.PARAM_NUMB_TEMPERATURE_VISIBILITY);
    }

    public static ControllersParameter buildParamTemperatureActive_GateIr1m() {
        return buildParam(GateIr1mHelper.PARAM_NUMB_TEMPERATURE_ACTIVE, 0);
    }

    public static ControllersParameter buildParamTemperatureVisibility_GateRfIr1m() {
        return buildParamVisibility(GateRfIr1mHelper.PARAM_NUMB_TEMPERATURE_VISIBILITY);
    }

    public static ControllersParameter buildParamTemperatureActive_GateRfIr1m() {
        return buildParam(GateRfIr1mHelper.PARAM_NUMB_TEMPERATURE_ACTIVE, 0);
    }

    public static ControllersParameter buildParamInChannelsSettings_Gateway100() {
        // In-channel settings of Gateway100 start at 0.
        return buildParam(Gateway100Helper.PARAM_NUMB_IN_SETTINGS, 0);
    }

    /**
     * Gateway100's display mode is built here, since buildParamsOfUi has no Gateway100 branch.
     */
    public static ControllersParameter buildParamDisplayMode_Gateway100() {
        return buildParam(Gateway100Helper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_CONSOLE);
    }

    /**
     * Second and third output settings of Gateway120 start at 0.
     */
    public static ControllersParameter buildParamsGateway120Out2Settings() {
        return buildParam(Gateway120Helper.PARAM_NUMB_OUT2_SETTINGS, 0);
    }

    public static ControllersParameter buildParamsGateway120Out3Settings() {
        return buildParam(Gateway120Helper.PARAM_NUMB_OUT3_SETTINGS, 0);
    }

    public static ControllersParameter buildParamDisplayMode_DeaDrive1M() {
        // DeaDrive starts at the sliding-left display mode instead of the console mode the other
        // types use.
        return buildParam(DeaDrive1mHelper.PARAM_NUMB_DISPLAY_MODE, ControllersParametersHelper.DISPLAY_MODE_DEA_SLIDING_LEFT);
    }

    // ---------------- leakage

    public static ArrayList<ControllersParameter> buildParamsSpeechTagOpening1AndClosing2_Leakage() {
        // Opening tag of the first output and closing tag of the second.
        return buildParamsSpeechTags(LeakageHelper.PARAM_NUMB_OUT1_SPEECH_TAG_OPENING, LeakageHelper.PARAM_NUMB_OUT2_SPEECH_TAG_CLOSING);
    }

    public static ArrayList<ControllersParameter> buildLeakageVisibilityParams() {
        // Two taps and two inputs, all visible.
        return buildParamsVisibility(LeakageHelper.PARAM_NUMB_TAP1_VISIBILITY, LeakageHelper.PARAM_NUMB_TAP2_VISIBILITY,
                LeakageHelper.PARAM_NUMB_IN1_VISIBILITY, LeakageHelper.PARAM_NUMB_IN2_VISIBILITY);
    }

    public static ArrayList<ControllersParameter> buildLeakage100VisibilityParams() {
        // Tap, wired and RF leakage, and counter, all visible.
        return buildParamsVisibility(Leakage100Helper.PARAM_NUMB_TAP_VISIBILITY, Leakage100Helper.PARAM_NUMB_LEAKAGE_WIRE_VISIBILITY,
                Leakage100Helper.PARAM_NUMB_LEAKAGE_RF_VISIBILITY, Leakage100Helper.PARAM_NUMB_COUNTER_VISIBILITY);
    }

    // ---------------- Lighter120_1m

    /**
     * Types and links of both in channels (9..12), unlinked.
     */
    public static ArrayList<ControllersParameter> buildParamsInChannels_Lighter120_1m() {
        // All four start at 0, so neither input has a type or link until the settings change them.
        return buildParams(buildParam(Lighter120_1mHelper.PARAM_NUMB_IN1_TYPE, 0),
                buildParam(Lighter120_1mHelper.PARAM_NUMB_IN1_LINK, 0),
                buildParam(Lighter120_1mHelper.PARAM_NUMB_IN2_TYPE, 0),
                buildParam(Lighter120_1mHelper.PARAM_NUMB_IN2_LINK, 0));
    }

    public static ArrayList<ControllersParameter> buildParamsOfSpeechLighter120_1m_InChannels() {
        return buildParamsSpeechTags(Lighter120_1mHelper.PARAM_NUMB_IN1_SPEECH_TAG_ON, Lighter120_1mHelper.PARAM_NUMB_IN1_SPEECH_TAG_OFF,
                Lighter120_1mHelper.PARAM_NUMB_IN2_SPEECH_TAG_ON, Lighter120_1mHelper.PARAM_NUMB_IN2_SPEECH_TAG_OFF);
    }

    public static ArrayList<ControllersParameter> buildParamsVisibilityLighter120_1m() {
        return buildParamsVisibility(Lighter120_1mHelper.PARAM_NUMB_OUT1_VISIBILITY, Lighter120_1mHelper.PARAM_NUMB_OUT2_VISIBILITY,
                Lighter120_1mHelper.PARAM_NUMB_IN1_VISIBILITY, Lighter120_1mHelper.PARAM_NUMB_IN2_VISIBILITY);
    }

    // ---------------- common

    private static ControllersParameter buildParam(int number, int value) {
        // Every numeric default goes through here: the parameter is made with its number and an
        // empty string, then given its value.
        ControllersParameter param = new ControllersParameter(number, "");
        param.setValue(value);
        return param;
    }

    private static ControllersParameter buildParamSpeechTag(int number) {
        // Unlike buildParam, no value is set, so a speech tag keeps whatever value the
        // ControllersParameter constructor leaves.
        return new ControllersParameter(number, "");
    }

    private static ArrayList<ControllersParameter> buildParams(ControllersParameter... params) {
        // Copies the arguments into a new ArrayList so the caller can extend it; a null argument
        // would be copied in as is.
        ArrayList<ControllersParameter> result = new ArrayList<>();
        for (ControllersParameter param : params) {
            result.add(param);
        }
        return result;
    }

    private static ArrayList<ControllersParameter> buildParamsVisibility(int... numbers) {
        ArrayList<ControllersParameter> result = new ArrayList<>();
        for (int number : numbers) {
            result.add(buildParamVisibility(number));
        }
        return result;
    }

    private static ArrayList<ControllersParameter> buildParamsDisplayColor(int... numbers) {
        ArrayList<ControllersParameter> result = new ArrayList<>();
        for (int number : numbers) {
            // Color.WHITE is opaque white, 0xFFFFFFFF, which as a Java int is -1; the colour is
            // kept in the parameter's int value.
            result.add(buildParam(number, Color.WHITE));
        }
        return result;
    }

    private static ArrayList<ControllersParameter> buildParamsSpeechTags(int... numbers) {
        ArrayList<ControllersParameter> result = new ArrayList<>();
        for (int number : numbers) {
            result.add(buildParamSpeechTag(number));
        }
        return result;
    }

    private static void addParamIfAbsent(ArrayList<ControllersParameter> params, ControllersParameter param) {
        // Null is ignored, which is how build skips a missing statistics parameter.
        if (param == null) return;
        // An existing parameter with the same number is kept and the new one discarded, so earlier
        // additions take priority over later ones.
        if (ControllersParametersHelper.getParamByNumber(param.getNumber(), params) != null) return;
        params.add(param);
    }

    private static void addParamsIfAbsent(ArrayList<ControllersParameter> params, Collection<ControllersParameter> newParams) {
        // The collection must not be null, or the for-each throws; each list-returning builder in
        // this class returns a list, never null.
        for (ControllersParameter param : newParams) {
            addParamIfAbsent(params, param);
        }
    }
}
