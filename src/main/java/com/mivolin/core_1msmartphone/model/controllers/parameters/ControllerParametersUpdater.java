/*
 * Brings each controller's stored parameter list up to the set the current application expects, by
 * finding missing parameters and appending default ones built for them. Detection and repair run
 * side by side: needUpdateParamsOfController ORs a chain of presence checks, and
 * updateParamsOfControllerByCurrentApplicationVersion runs the same checks one at a time, calling
 * the matching add method for each gap it finds. General checks (mode, speech, virtual channels,
 * ports, statistics, RF/IR visual type) apply to every controller. After them come per-device-type
 * checks, each keyed on one or more marker parameter numbers. Parameters are found by number
 * through ControllersParametersHelper, new ones come from ControllerParametersBuilder, and the
 * class keeps no mutable state between calls.
 */
package com.mivolin.core_1msmartphone.model.controllers.parameters;

import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelayTempHumHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffRfBridgeHttpHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.RfIrHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Only static members and constants, so it is used as a utility without instances; both entry
 * points take a collection of controllers.
 */
public class ControllerParametersUpdater {
    private static final String TAG = "1m_ControllerParametersUpdater";
    /**
     * Prefix for the message this class writes to MivoLinLogWriter when it finds a controller that
     * needs an update.
     */
    private static final String TAG_LOG = "ControllerParametersUpdater ";

    /**
     * Returns true at the first controller that needs an update, so later controllers are not
     * checked and only that first one is logged, with its type and alias. An empty collection
     * gives false. It uses the same per-controller test as
     * updateParamsOfControllersByCurrentApplicationVersion, so a true here means that call will
     * change at least one controller.
     */
    public static boolean needUpdateParamsOfAnyController(Collection<Controller> controllers) {
        for (Controller currController : controllers) {
            if (needUpdateParamsOfController(currController)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "needUpdateParamsOfAnyController() " + "NEED UPDATE curController type = " + currController.getType() + ", alias = " + currController.getAlias());
                return true;
            }
        }
        return false;
    }

    /**
     * ORs every check the updater knows, in the same order the update step applies them. The null
     * test must come first: the short-circuit of || keeps size() and the later helpers from ever
     * receiving a null list. A missing mode parameter counts as needing an update, and in the
     * update path that case leads to a full rebuild of the list rather than an additive fix.
     */
    private static boolean needUpdateParamsOfController(Controller controller) {
        return controller.getParameters() == null ||
                controller.getParameters().size() == 0 ||
                ControllersParametersHelper.getModeParam(controller.getParameters()) == null ||
                !isParamsOfSpeech(controller.getParameters()) ||
                needAddParamVirtualChannelsUsed(controller) ||
                needAddParamsPorts(controller) ||
                needAddParamStatistics(controller) ||
                needParamVisualTypeRfIr(controller) ||
                needUpdateParamsOfControllerByType(controller);
    }

    /**
     * The speech group is judged present by one parameter only, PARAM_NUMBER_SPEECH_STATUS; the
     * other members of that group are not looked at, so a list holding that one number counts as
     * complete.
     */
    private static boolean isParamsOfSpeech(Collection<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, params) != null;
    }

    /**
     * Asks the type's helper from ControllersHelpersFactory which parameter number holds the
     * virtual-channels-used value, then reports true when the controller lacks it. A null
     * controller or a null type gives false, so such controllers never trigger this addition.
     */
    private static boolean needAddParamVirtualChannelsUsed(Controller controller) {
        return (controller != null) &&
                (controller.getType() != null) &&
                (controller.getParam(ControllersHelpersFactory.getHelper(controller.getType()).getNumberOfParamVirtualChannelsUsed()) == null);
    }
    /**
     * Walks the port helper's list of parameter numbers that must exist and returns true at the
     * first one the controller lacks. Controllers whose helper has no port helper give false; null
     * entries in the list are skipped instead of being looked up.
     */
    private static boolean needAddParamsPorts(Controller controller) {
        if (controller == null) return false;
        PortHelper portHelper = controller.getHelper().getPortHelper();
        if (portHelper == null) return false;
        for (Integer numberOfParam : portHelper.getNumbersOfParamsNotAbsent()) {
            if (numberOfParam == null) continue;
            if (controller.getParam(numberOfParam) == null) return true;
        }
        return false;
    }

    /**
     * Leaves the decision to the type's statistic helper, which inspects the current parameter
     * list; a null controller gives false before the helper is reached.
     */
    private static boolean needAddParamStatistics(Controller controller) {
        if (controller == null) return false;
        return controller.getHelper().getStatisticHelper().isAbsentParamStatistics(controller.getParameters());
    }

    /**
     * Only types that ControllersHelpersFactory maps to an RF/IR helper can qualify. The
     * visual-type parameter is required only when the inner RfIrHelper exists and is not
     * undefined; in every other case false is returned, which matches the guards in
     * addParamVisualTypeRfIr.
     */
    private static boolean needParamVisualTypeRfIr(Controller controller) {
        if (controller == null) return false;
        ControllerHelperRfIrBase helperRfIr = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        if (helperRfIr == null) return false;
        RfIrHelper rfIrHelper = helperRfIr.getRfIrHelper();
        if (rfIrHelper == null) return false;
        return (!rfIrHelper.isUndefined() && rfIrHelper.getParamVisualType(controller.getParameters()) == null);
    }

    /**
     * Tests the controller against each device-type predicate in turn and returns true at the
     * first matching type whose own check reports a gap. A predicate that does not match, or
     * matches with nothing missing, falls through to the next, so false means no type-specific
     * addition is pending for any type the controller matches.
     */
    private static boolean needUpdateParamsOfControllerByType(Controller controller) {
        if (ControllersHelper.isRelay22(controller)) {
            if (needUpdateParamsOfRelay22(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelay220(controller)) {
            if (needUpdateParamsOfRelay220(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelay22E(controller)) {
            if (needUpdateParamsOfRelay22E(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRgbDimmer130(controller)) {
            if (needUpdateParamsOfRgbDimmer(controller.getParameters())) return true;
        }
        if (ControllersHelper.isThermo111(controller)) {
            if (needUpdateParamsOfThermo111(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelaySonoffLed(controller)) {
            if (needUpdateParamsOfRelaySonoffLed(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelaySonoffTouch(controller)) {
            if (needUpdateParamsOfRelaySonoffTouch(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelaySonoff100(controller)) {
            if (needUpdateParamsOfRelaySonoff100(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelaySonoffDualR2(controller)) {
            if (needUpdateParamsOfRelaySonoffDualR2(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelayTempHum(controller)) {
            if (needUpdateParamsOfRelayTempHum(controller.getParameters())) return true;
        }
        if (ControllersHelper.isRelaySonoff4Ch(controller)) {
            if (needUpdateParamsOfSonoff4Ch(controller.getParameters())) return true;
        }
        if (ControllersHelper.isSonoffCisl(controller)) {
            if (needUpdateParamsOfSonoffCisl(controller.getParameters())) return true;
        }
        if (ControllersHelper.isSonoffSlampher(controller)) {
            if (needUpdateParamsOfSonoffSlampher(controller.getParameters())) return true;
        }
        if (ControllersHelper.isSonoffRfBridge(controller)) {
            if (needUpdateParamsOfSonoffRfBridge(controller.getParameters())) return true;
        }
        if (ControllersHelper.isSonoffRfBridgeHttp(controller)) {
            if (needUpdateParamsOfSonoffRfBridgeHttp(controller.getParameters())) return true;
        }
        if (ControllersHelper.isGateIr1m(controller)) {
            if (needUpdateParamsOfGateIr1m(controller.getParameters())) return true;
        }
        if (ControllersHelper.isGateRfIr1m(controller)) {
            if (needUpdateParamsOfGateRfIr1m(controller.getParameters())) return true;
        }
        if (ControllersHelper.isGateway100(controller)) {
            if (needUpdateParamsOfGateway100(controller.getParameters())) return true;
        }
        if (ControllersHelper.isDeaDrive1M(controller)) {
            if (needUpdateParamsOfDeaDrive1m(controller.getParameters())) return true;
        }
        if (ControllersHelper.isLeakage(controller)) {
            if (needUpdateParamsOfLeakage(controller.getParameters())) return true;
        }
        if (ControllersHelper.isLeakage100(controller)) {
            if (needUpdateParamsOfLeakage100(controller.getParameters())) return true;
        }
        if (ControllersHelper.isMagicLed(controller)) {
            if (needUpdateParamsOfMagicLed(controller.getParameters())) return true;
        }
        if (ControllersHelper.isEsp01(controller)) {
            if (needUpdateParamsOfEsp01(controller.getParameters())) return true;
        }
        if (ControllersHelper.isGateway120(controller)) {
            if (needUpdateParamsOfGateway120(controller.getParameters())) return true;
        }
        if (ControllersHelper.isPZEM3_1M(controller)) {
            if (needUpdateParamsOfPZEM3_1M(controller.getParameters())) return true;
        }
        if (ControllersHelper.isLighter120_1M(controller)) {
            if (needUpdateParamsOfLighter120_1M(controller.getParameters())) return true;
        }
        if (ControllersHelper.isJingvooSMAW713(controller)) {
            if (needUpdateParamsOfJingvooSMAW713(controller.getParameters())) return true;
        }

        return false;
    }

    /**
     * For the LED relay, the absence of parameter number 2 is the only trigger; the update then
     * appends two batches at once.
     */
    private static boolean needUpdateParamsOfRelaySonoffLed(ArrayList<ControllersParameter> params) {
        return !isOutDelayOnParamOfRelaySonoffLed(params);
    }

    /**
     * Presence test for parameter 2, reused by the update step so the same marker governs both
     * detection and repair.
     */
    private static boolean isOutDelayOnParamOfRelaySonoffLed(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(2, params) != null;
    }

    /**
     * For the touch relay, parameter 5 is the single marker; when it is absent the whole
     * thermo-mode batch is appended.
     */
    private static boolean needUpdateParamsOfRelaySonoffTouch(ArrayList<ControllersParameter> params) {
        return !isDeviationPlusOnParamOfRelaySonoffTouch(params);
    }

    private static boolean isDeviationPlusOnParamOfRelaySonoffTouch(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(5, params) != null;
    }

    /**
     * Three independent gaps, any of which triggers an update: marker -31 for the min/max batch,
     * marker 9 for the energy monitor and -8 for visibility. The first two helpers are presence
     * tests negated here, the third is already an absence test, so every operand reads as
     * something missing.
     */
    private static boolean needUpdateParamsOfRelaySonoff100(ArrayList<ControllersParameter> params) {
        return !isMinMaxValueParamsOfRelaySonoff100_TempHumMode(params) || !isParamsOfEnergyMonitorOfSonoff100(params) || absentParams_Sonoff100_Visibility(params);
    }

    /**
     * Marker -31 is also used for RelayTempHum and Thermo111; lookups only search this
     * controller's own list, so the shared number does not mix types.
     */
    private static boolean isMinMaxValueParamsOfRelaySonoff100_TempHumMode(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-31, params) != null;
    }

    private static boolean isParamsOfEnergyMonitorOfSonoff100(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(9, params) != null;
    }

    /**
     * Unlike its neighbours this helper returns true on absence, so callers use it without
     * negation.
     */
    private static boolean absentParams_Sonoff100_Visibility(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-8, params) == null;
    }

    /**
     * Needs an update when energy marker 9 is missing, when either -8 or -10 is missing, or when
     * -15 is missing; each gap maps to its own batch in updateParamsOfSonoffCisl.
     */
    private static boolean needUpdateParamsOfSonoffCisl(ArrayList<ControllersParameter> params) {
        return !isParamsOfEnergyMonitorOfSonoffCisl(params) || !isParamsOfVisibilityOutIn1OfSonoffCisl(params) || !isParamsOfVisibilityIn2OfSonoffCisl(params);
    }

    /**
     * Two separate markers: -4 for visibility and -107 for the door/motion speech tags; either one
     * missing is enough.
     */
    private static boolean needUpdateParamsOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        return !isParamsVisibilityOfSonoffSlampher(params) || !isParamsSpeechTagsDoorMotionOfSonoffSlampher(params);
    }

    private static boolean isParamsVisibilityOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        // Presence of -4 alone stands for the whole visibility batch appended by
        // addParamsOfVisibilityOfSonoffSlampher.
        return ControllersParametersHelper.getParamByNumber(-4, params) != null;

    }

    private static boolean isParamsSpeechTagsDoorMotionOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-107, params) != null;
    }

    /**
     * The bridge has only one type-specific check, on the speech tags of its commands.
     */
    private static boolean needUpdateParamsOfSonoffRfBridge(ArrayList<ControllersParameter> params) {
        return !isParamsSpeechTagsOfCommandsOfSonoffRfBridge(params);
    }

    /**
     * The marker number is not fixed here: SonoffRfBridgeHelper computes the speech-tag number of
     * the command-on parameter for the first channel, and only that one parameter is looked up as
     * evidence for the whole batch.
     */
    private static boolean isParamsSpeechTagsOfCommandsOfSonoffRfBridge(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(SonoffRfBridgeHelper.getInstance().getNumberSpeechTagParamCommandOn(SonoffRfBridgeHelper.CHANNEL_NUMBER_FIRST), params) != null;
    }

    private static boolean needUpdateParamsOfSonoffRfBridgeHttp(ArrayList<ControllersParameter> params) {
        return !isParamsSpeechTagsOfCommandsOfSonoffRfBridgeHttp(params);
    }

    /**
     * Uses SonoffRfBridgeHelper's number calculation together with
     * SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_FIRST, so both bridge variants go through the same
     * numbering routine.
     */
    private static boolean isParamsSpeechTagsOfCommandsOfSonoffRfBridgeHttp(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(SonoffRfBridgeHelper.getInstance().getNumberSpeechTagParamCommandOn(SonoffRfBridgeHttpHelper.CHANNEL_NUMBER_FIRST), params) != null;
    }

    /**
     * True when either the temperature visibility marker -4 or the temperature active marker -6 is
     * missing.
     */
    private static boolean needUpdateParamsOfGateIr1m(ArrayList<ControllersParameter> params) {
        return !isParamTemperatureVisibilityOfGateIr1m(params) || !isParamTemperatureActiveOfGateIr1m(params);
    }

    private static boolean isParamTemperatureVisibilityOfGateIr1m(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-4, params) != null;
    }

    private static boolean isParamTemperatureActiveOfGateIr1m(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-6, params) != null;
    }

    /**
     * The same two roles sit at other numbers than on GateIr1m (-6 and -8 instead of -4 and -6),
     * so the helpers are kept separate per type.
     */
    private static boolean needUpdateParamsOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        return !isParamTemperatureVisibilityOfGateRfIr1m(params) || !isParamTemperatureActiveOfGateRfIr1m(params);
    }

    private static boolean isParamTemperatureVisibilityOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-6, params) != null;
    }

    private static boolean isParamTemperatureActiveOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-8, params) != null;
    }

    /**
     * The only check for this type is the display mode parameter, number -7.
     */
    private static boolean needUpdateParamsOfDeaDrive1m(ArrayList<ControllersParameter> params) {
        return isAbsentParamDisplayMode_DeaDrive1m(params);
    }

    private static boolean isAbsentParamDisplayMode_DeaDrive1m(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-7, params) == null;
    }

    /**
     * The only check for this type is parameter 4, which the update fills with a single type
     * parameter.
     */
    private static boolean needUpdateParamsOfMagicLed(ArrayList<ControllersParameter> params) {
        return isAbsentParamType_MagicLed(params);
    }

    private static boolean isAbsentParamType_MagicLed(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(4, params) == null;
    }

    /**
     * Delegates to one absence test covering both output-settings parameters.
     */
    private static boolean needUpdateParamsOfGateway120(ArrayList<ControllersParameter> params) {
        return isAbsentParamOut2SettingsOrOut3Settings_Gateway120(params);
    }

    private static boolean isAbsentParamOut2SettingsOrOut3Settings_Gateway120(ArrayList<ControllersParameter> params) {
        // True when either 5 or 6 is missing; the add step then checks them again one by one so
        // only the absent one is built.
        return (ControllersParametersHelper.getParamByNumber(5, params) == null) ||
                (ControllersParametersHelper.getParamByNumber(6, params) == null);
    }

    /**
     * Only -7 is tested to decide, while the add step goes over -7 and -9 through -24; a list that
     * already holds -7 is not passed on to that step.
     */
    private static boolean needUpdateParamsOfPZEM3_1M(ArrayList<ControllersParameter> params) {
        return isAbsentParamsVisibility_PZEM3_1M(params);
    }

    private static boolean isAbsentParamsVisibility_PZEM3_1M(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-7, params) == null;
    }

    /**
     * Three independent gaps: in-channel parameters (12), their speech tags (-105) and visibility
     * (-10); any one missing triggers the update.
     */
    private static boolean needUpdateParamsOfLighter120_1M(ArrayList<ControllersParameter> params) {
        return (isAbsentParamsInChannelsLighter120_1M(params) ||
                isAbsentParamsSpeechTagsInChannelsLighter120_1M(params) ||
                isAbsentParamsVisibilityLighter120_1M(params));
    }

    private static boolean isAbsentParamsInChannelsLighter120_1M(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(12, params) == null;
    }

    private static boolean isAbsentParamsSpeechTagsInChannelsLighter120_1M(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-105, params) == null;
    }

    private static boolean isAbsentParamsVisibilityLighter120_1M(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-10, params) == null;
    }

    private static boolean needUpdateParamsOfJingvooSMAW713(ArrayList<ControllersParameter> params) {
        // Worked example: a list with parameters 1 and 3 but without 2 and 4 makes both operands
        // true; the update then adds only 2 from the first group and 4 from the second.
        return (isAbsentParamsOutTypeDelayOnDelayOff_JingvooSMAW713(params) ||
                isAbsentParamsOutInitValue_JingvooSMAW713(params));
    }

    private static boolean isAbsentParamsOutTypeDelayOnDelayOff_JingvooSMAW713(ArrayList<ControllersParameter> params) {
        // True if any of 1, 2 or 3 is missing; the add step re-checks each number so present ones
        // are not appended again.
        return (ControllersParametersHelper.getParamByNumber(1, params) == null) ||
                (ControllersParametersHelper.getParamByNumber(2, params) == null) ||
                (ControllersParametersHelper.getParamByNumber(3, params) == null);
    }

    private static boolean isAbsentParamsOutInitValue_JingvooSMAW713(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(4, params) == null;
    }

    /**
     * The only check for this type is the in2 visibility parameter, number -16.
     */
    private static boolean needUpdateParamsOfEsp01(ArrayList<ControllersParameter> params) {
        return isAbsentParamIn2Visibility_Esp01(params);
    }

    private static boolean isAbsentParamIn2Visibility_Esp01(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-16, params) == null;
    }

    private static boolean needUpdateParamsOfLeakage(ArrayList<ControllersParameter> params) {
        // True when either speech-tag number -116 or -117 is missing, or when visibility marker -7
        // is missing.
        return (isAbsentParamsSpeechTagOpening1AndClosing2_Leakage(params) || isAbsentParamsVisibility_Leakage(params));
    }

    private static boolean isAbsentParamsSpeechTagOpening1AndClosing2_Leakage(ArrayList<ControllersParameter> params) {
        return (ControllersParametersHelper.getParamByNumber(-116, params) == null) ||
                (ControllersParametersHelper.getParamByNumber(-117, params) == null);
    }

    private static boolean isAbsentParamsVisibility_Leakage(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-7, params) == null;
    }

    /**
     * The only check for this type is visibility marker -5.
     */
    private static boolean needUpdateParamsOfLeakage100(ArrayList<ControllersParameter> params) {
        return isAbsentParamsVisibility_Leakage100(params);
    }

    private static boolean isAbsentParamsVisibility_Leakage100(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-5, params) == null;
    }

    /**
     * True when the in-channels settings parameter 3 or the display mode parameter -4 is missing;
     * each is added as a single parameter.
     */
    private static boolean needUpdateParamsOfGateway100(ArrayList<ControllersParameter> params) {
        return isAbsentParamInChannelsSettings_Gateway100(params) || isAbsentParamDisplayMode_Gateway100(params);
    }

    private static boolean isAbsentParamInChannelsSettings_Gateway100(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(3, params) == null;
    }

    private static boolean isAbsentParamDisplayMode_Gateway100(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-4, params) == null;
    }

    /**
     * Energy monitor presence is judged by parameter 9 alone.
     */
    private static boolean isParamsOfEnergyMonitorOfSonoffCisl(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(9, params) != null;
    }

    private static boolean isParamsOfVisibilityOutIn1OfSonoffCisl(ArrayList<ControllersParameter> params) {
        // Both numbers must exist for the out/in1 visibility group to count as present; if either
        // is missing the whole batch is appended.
        ControllersParameter paramVisibilityOutNumberMinus8 = ControllersParametersHelper.getParamByNumber(-8, params);
        ControllersParameter paramVisibilityIn1Minus10 = ControllersParametersHelper.getParamByNumber(-10, params);
        // Equivalent to both lookups being non-null; written as a negated OR of the two null
        // tests.
        return !((paramVisibilityOutNumberMinus8 == null) || (paramVisibilityIn1Minus10 == null));
    }

    private static boolean isParamsOfVisibilityIn2OfSonoffCisl(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-15, params) != null;
    }

    /**
     * The only check for this type is energy marker 17.
     */
    private static boolean needUpdateParamsOfSonoff4Ch(ArrayList<ControllersParameter> params) {
        return !isParamsOfEnergyMonitorOfSonoff4Ch(params);
    }

    private static boolean isParamsOfEnergyMonitorOfSonoff4Ch(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(17, params) != null;
    }

    /**
     * Two markers: 9 for the in-channels group (which also carries visibility) and 15 for the
     * energy monitor.
     */
    private static boolean needUpdateParamsOfRelaySonoffDualR2(ArrayList<ControllersParameter> params) {
        return !isParamsOfInChannelsOfSonoffDualR2(params) || !isParamsOfEnergyMonitorOfSonoffDualR2(params);
    }

    private static boolean isParamsOfInChannelsOfSonoffDualR2(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(9, params) != null;
    }

    private static boolean isParamsOfEnergyMonitorOfSonoffDualR2(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(15, params) != null;
    }

    /**
     * Two independent gaps: min/max marker -31 and energy marker 9.
     */
    private static boolean needUpdateParamsOfRelayTempHum(ArrayList<ControllersParameter> params) {
        return !isMinMaxValueParamsOfRelayTempHum(params) || !isParamsOfEnergyMonitorOfRelayTempHum(params);
    }

    private static boolean isMinMaxValueParamsOfRelayTempHum(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-31, params) != null;
    }

    private static boolean isParamsOfEnergyMonitorOfRelayTempHum(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(9, params) != null;
    }

    /**
     * The only check for this type is min/max marker -31.
     */
    private static boolean needUpdateParamsOfThermo111(ArrayList<ControllersParameter> params) {
        return !isMinMaxValueParamsOfThermo111(params);
    }

    private static boolean isMinMaxValueParamsOfThermo111(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-31, params) != null;
    }

    private static boolean needUpdateParamsOfRelay22(ArrayList<ControllersParameter> params) {
        // Three gaps: visibility marker -5, display mode -9 and curtain speech tag -116; the first
        // helper is a presence test, the others absence tests.
        return !isVisibilityParamsRelay22(params) || isAbsentParamDisplayMode_Relay22(params) || isAbsentParamSpeechTagCurtain_Relay22(params);
    }

    private static boolean isVisibilityParamsRelay22(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-5, params) != null;
    }

    private static boolean isAbsentParamDisplayMode_Relay22(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-9, params) == null;
    }

    private static boolean isAbsentParamSpeechTagCurtain_Relay22(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-116, params) == null;
    }

    private static boolean needUpdateParamsOfRelay220(ArrayList<ControllersParameter> params) {
        // Same -5 and -9 markers as Relay22, without the curtain speech-tag check.
        return !isVisibilityParamsRelay220(params)|| isAbsentParamDisplayMode_Relay220(params);
    }

    private static boolean isVisibilityParamsRelay220(ArrayList<ControllersParameter> params) {
        return  ControllersParametersHelper.getParamByNumber(-5, params) != null;
    }

    private static boolean isAbsentParamDisplayMode_Relay220(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-9, params) == null;
    }


    private static boolean needUpdateParamsOfRelay22E(ArrayList<ControllersParameter> params) {
        // Three gaps: energy marker 15, display mode -13 and curtain speech tag -116; the display
        // mode number differs from Relay22's -9.
        return !isEnergyMonitorParamsRelay22E(params) || isAbsentParamDisplayMode_Relay22E(params) || isAbsentParamSpeechTagCurtain_Relay22E(params);
    }

    private static boolean isEnergyMonitorParamsRelay22E(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(15, params) != null;
    }

    private static boolean isAbsentParamDisplayMode_Relay22E(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-13, params) == null;
    }

    private static boolean isAbsentParamSpeechTagCurtain_Relay22E(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-116, params) == null;
    }

    /**
     * The only check for this type is visibility marker -11.
     */
    private static boolean needUpdateParamsOfRgbDimmer(ArrayList<ControllersParameter> params) {
        return !isVisibilityParamsRgbDimmer(params);
    }

    private static boolean isVisibilityParamsRgbDimmer(ArrayList<ControllersParameter> params) {
        return ControllersParametersHelper.getParamByNumber(-11, params) != null;
    }

    /**
     * Mutates each controller that needs it in place and returns exactly those controllers in the
     * order met, as a LinkedHashSet, so a controller that equals an earlier one appears once.
     * Controllers with nothing missing are left untouched and are not returned. An empty input
     * gives an empty set.
     */
    public static LinkedHashSet<Controller> updateParamsOfControllersByCurrentApplicationVersion(Collection<Controller> controllers) {
        LinkedHashSet<Controller> result = new LinkedHashSet<>();
        for (Controller currController : controllers) {
            if (needUpdateParamsOfController(currController)) {
                updateParamsOfControllerByCurrentApplicationVersion(currController);
                result.add(currController);
            }
        }
        return result;
    }
    /**
     * Runs the same checks as needUpdateParamsOfController, each followed by its fix, and reads
     * getParameters() again before each step so later checks see what earlier steps added or
     * replaced.
     */
    private static void updateParamsOfControllerByCurrentApplicationVersion(Controller controller) {

        // A list without a mode parameter is discarded: it is replaced by an empty list so the
        // next step rebuilds the full default set for the type. Values held in the old list are
        // not carried over.
        if (ControllersParametersHelper.getModeParam(controller.getParameters()) == null) {
            controller.setParameters(new ArrayList<ControllersParameter>());
        }
        // Handles both a list just cleared above and a controller whose list was empty or null
        // from the start. Example: a controller lacking the mode parameter reaches this point with
        // size 0 and receives ControllerParametersBuilder.build for its type.
        if (controller.getParameters() == null ||
                controller.getParameters().size() == 0) {
            controller.setParameters(ControllerParametersBuilder.build(controller.getType()));
        }

        // From here on every step only adds; each re-checks against the current list, so a freshly
        // built default list only receives what the builder left out.
        if (!isParamsOfSpeech(controller.getParameters())) {
            addParamsForSpeech(controller);
        }
        // The parameter number used here comes from the type's helper, the same one the need check
        // consulted.
        if (needAddParamVirtualChannelsUsed(controller)) {
            addParamVirtualChannelsUsed(controller);
       }
        // Fills every missing port parameter, not just the first gap the need check stopped at.
        if (needAddParamsPorts(controller)) {
            addParamsPorts(controller);
        }
        if (needAddParamStatistics(controller)) {
            addParamStatistics(controller);
        }
        if (needParamVisualTypeRfIr(controller)) {
            addParamVisualTypeRfIr(controller);
        }
        // Type-specific additions run last, after the general ones; updateParamsOfControllerByType
        // re-tests each type's need before changing anything.
        if (needUpdateParamsOfControllerByType(controller)) {
            updateParamsOfControllerByType(controller);
        }
    }

    /**
     * Passes the whole speech group built for the type to ControllersParametersHelper together
     * with the controller, rather than appending to the list directly.
     */
    private static void addParamsForSpeech(Controller controller) {
        ControllersParametersHelper.addParamsToController(controller, ControllerParametersBuilder.buildParamsOfSpeech(controller.getType()));
    }

    /**
     * Adds the one virtual-channels-used parameter built for the type through
     * ControllersParametersHelper.
     */
    private static void addParamVirtualChannelsUsed(Controller controller) {
        ControllersParametersHelper.addParamToController(controller, ControllerParametersBuilder.buildParamVirtualChannelsUsed(controller.getType()));
    }

    /**
     * Mirrors needAddParamsPorts but does not stop at the first gap: every listed number the
     * controller lacks gets its own parameter. Null entries are skipped the same way.
     */
    private static void addParamsPorts(Controller controller) {
        if (controller == null) return;
        PortHelper portHelper = controller.getHelper().getPortHelper();
        if (portHelper == null) return;
        for (Integer numberOfParam : portHelper.getNumbersOfParamsNotAbsent()) {
            if (numberOfParam == null) continue;
            if (controller.getParam(numberOfParam) == null)
                addParamPorts(controller, numberOfParam, portHelper);
        }
    }

    /**
     * Converts the parameter number into the port helper's index and uses that index both in the
     * new parameter and to fetch its default, so number, index and default refer to the same port
     * entry.
     */
    private static void addParamPorts(Controller controller, int numberParam, PortHelper portHelper) {
        int numberInfoParamPorts = portHelper.getParamIndexByParamNumber(numberParam);
        ControllersParametersHelper.addParamToController(
                controller,
                ControllerParametersBuilder.buildParamPorts(numberParam, numberInfoParamPorts, portHelper.getDefaultValueOfParam(numberInfoParamPorts)));
    }
    /**
     * The builder may return null for a type with no statistics parameter; then nothing is added.
     */
    private static void addParamStatistics(Controller controller) {
        if (controller == null) return;
        ControllersParameter param = ControllerParametersBuilder.buildParamStatistics(controller.getType());
        if (param != null)
            ControllersParametersHelper.addParamToController(controller, param);
    }

    /**
     * Repeats the guards of needParamVisualTypeRfIr, so a call for a type without a defined RF/IR
     * helper adds nothing; the parameter number comes from the RfIrHelper, not from a constant
     * here.
     */
    private static void addParamVisualTypeRfIr(Controller controller) {
        if (controller == null) return;
        ControllerHelperRfIrBase helperRfIr = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        if (helperRfIr == null) return;
        RfIrHelper rfIrHelper = helperRfIr.getRfIrHelper();
        if (rfIrHelper == null) return;
        if (rfIrHelper.isUndefined()) return;
        ControllersParametersHelper.addParamToController(controller, ControllerParametersBuilder.buildParamVisualTypeRfIr(rfIrHelper.getNumberParamVisualType()));
    }

    /**
     * Dispatches to each per-type update, re-running that type's need check first so a matching
     * type with nothing missing is left as is. Unlike needUpdateParamsOfControllerByType it never
     * returns early, so every predicate the controller matches is processed.
     */
    private static void updateParamsOfControllerByType(Controller controller) {
        if (ControllersHelper.isRelay22(controller)) {
            if (needUpdateParamsOfRelay22(controller.getParameters()))
                updateParamsOfRelay22(controller.getParameters());
        }
        if (ControllersHelper.isRelay220(controller)) {
            if (needUpdateParamsOfRelay220(controller.getParameters()))
                updateParamsOfRelay220(controller.getParameters());
        }
        if (ControllersHelper.isRelay22E(controller)) {
            if (needUpdateParamsOfRelay22E(controller.getParameters()))
                updateParamsOfRelay22E(controller.getParameters());
        }
        if (ControllersHelper.isRgbDimmer130(controller)) {
            if (needUpdateParamsOfRgbDimmer(controller.getParameters()))
                updateParamsOfRgbDimmer(controller.getParameters());
        }
        if (ControllersHelper.isRelayTempHum(controller)) {
            if (needUpdateParamsOfRelayTempHum(controller.getParameters()))
                updateParamsOfRelayTempHum(controller.getParameters());
        }
        if (ControllersHelper.isThermo111(controller)) {
            if (needUpdateParamsOfThermo111(controller.getParameters()))
                updateParamsOfThermo111(controller.getParameters());
        }
        if (ControllersHelper.isRelaySonoffLed(controller)) {
            if (needUpdateParamsOfRelaySonoffLed(controller.getParameters()))
                updateParamsOfRelaySonoffLed(controller.getParameters());
        }
        if (ControllersHelper.isRelaySonoffTouch(controller)) {
            if (needUpdateParamsOfRelaySonoffTouch(controller.getParameters()))
                updateParamsOfRelaySonoffTouch(controller.getParameters());
        }
        if (ControllersHelper.isRelaySonoff100(controller)) {
            if (needUpdateParamsOfRelaySonoff100(controller.getParameters()))
                updateParamsOfSonoff100(controller.getParameters());
        }
        if (ControllersHelper.isRelaySonoff4Ch(controller)) {
            if (needUpdateParamsOfSonoff4Ch(controller.getParameters()))
                updateParamsOfSonoff4Ch(controller.getParameters());
        }
        if (ControllersHelper.isSonoffCisl(controller)) {
            if (needUpdateParamsOfSonoffCisl(controller.getParameters()))
                updateParamsOfSonoffCisl(controller.getParameters());
        }
        if (ControllersHelper.isRelaySonoffDualR2(controller)) {
            if (needUpdateParamsOfRelaySonoffDualR2(controller.getParameters()))
                updateParamsOfSonoffDualR2(controller.getParameters());
        }
        if (ControllersHelper.isSonoffSlampher(controller)) {
            if (needUpdateParamsOfSonoffSlampher(controller.getParameters()))
                updateParamsOfSonoffSlampher(controller.getParameters());
        }
        if (ControllersHelper.isSonoffRfBridge(controller)) {
            if (needUpdateParamsOfSonoffRfBridge(controller.getParameters()))
                updateParamsOfSonoffRfBridge(controller.getParameters());
       }
        if (ControllersHelper.isSonoffRfBridgeHttp(controller)) {
            if (needUpdateParamsOfSonoffRfBridgeHttp(controller.getParameters()))
                updateParamsOfSonoffRfBridgeHttp(controller.getParameters());
        }
        if (ControllersHelper.isGateIr1m(controller)) {
            if (needUpdateParamsOfGateIr1m(controller.getParameters()))
                updateParamsOfGateIr1m(controller.getParameters());
        }
        if (ControllersHelper.isGateRfIr1m(controller)) {
            if (needUpdateParamsOfGateRfIr1m(controller.getParameters()))
                updateParamsOfGateRfIr1m(controller.getParameters());
        }
        if (ControllersHelper.isGateway100(controller)) {
            if (needUpdateParamsOfGateway100(controller.getParameters()))
                updateParamsOfGateway100(controller.getParameters());
        }
        if (ControllersHelper.isDeaDrive1M(controller)) {
            if (needUpdateParamsOfDeaDrive1m(controller.getParameters()))
                updateParamsOfDeaDrive1m(controller.getParameters());
       }
        if (ControllersHelper.isLeakage(controller)) {
            if (needUpdateParamsOfLeakage(controller.getParameters()))
                updateParamsOfLeakage(controller.getParameters());
        }
        if (ControllersHelper.isLeakage100(controller)) {
            if (needUpdateParamsOfLeakage100(controller.getParameters()))
                updateParamsOfLeakage100(controller.getParameters());
        }
        if (ControllersHelper.isMagicLed(controller)) {
            if (needUpdateParamsOfMagicLed(controller.getParameters()))
                updateParamsOfMagicLed(controller.getParameters());
        }
        if (ControllersHelper.isEsp01(controller)) {
            if (needUpdateParamsOfEsp01(controller.getParameters()))
                updateParamsOfEsp01(controller.getParameters());
        }
        if (ControllersHelper.isGateway120(controller)) {
            if (needUpdateParamsOfGateway120(controller.getParameters()))
                updateParamsOfGateway120(controller.getParameters());
        }
        if (ControllersHelper.isPZEM3_1M(controller)) {
            if (needUpdateParamsOfPZEM3_1M(controller.getParameters()))
                updateParamsOfPZEM3_1M(controller.getParameters());
        }
        if (ControllersHelper.isJingvooSMAW713(controller)) {
            if (needUpdateParamsOfJingvooSMAW713(controller.getParameters()))
                updateParamsOfJingvooSMAW713(controller.getParameters());
        }
        if (ControllersHelper.isLighter120_1M(controller)) {
            if (needUpdateParamsOfLighter120_1M(controller.getParameters()))
                updateParamsOfLighter120_1M(controller.getParameters());
        }
    }

    /**
     * Each gap is filled on its own, so a list missing only energy marker 9 receives only the
     * energy batch.
     */
    private static void updateParamsOfRelayTempHum(ArrayList<ControllersParameter> params) {
        if (!isMinMaxValueParamsOfRelayTempHum(params)) {
            addMinMaxParamsRelayTempHum(params);
        }
        if (!isParamsOfEnergyMonitorOfRelayTempHum(params)) {
            addParamsOfEnergyMonitor_RelayTempHum(params);
        }
    }

    private static void addMinMaxParamsRelayTempHum(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelayTempHumMinMaxParams());
    }

    private static void addParamsOfEnergyMonitor_RelayTempHum(ArrayList<ControllersParameter> params) {
        // The energy monitor parameters are built from the helpers that RelayTempHumHelper
        // reports, so how many are added follows that helper's list.
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(RelayTempHumHelper.getInstance().getEnergyMonitorHelpers()));
    }

    /**
     * The only fix for this type: append the min/max batch when -31 is absent.
     */
    private static void updateParamsOfThermo111(ArrayList<ControllersParameter> params) {
        if (!isMinMaxValueParamsOfThermo111(params)) {
            addMinMaxParamsRelayThermo111(params);
        }
    }

    private static void addMinMaxParamsRelayThermo111(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelayThermo111MinMaxParams());
    }

    private static void updateParamsOfRelaySonoffLed(ArrayList<ControllersParameter> params) {
        if (!isOutDelayOnParamOfRelaySonoffLed(params)) {
            addOutDelayOnParamSonoffLed(params);
        }
    }

    /**
     * Both batches are appended behind the single check on parameter 2; the motion speech tags
     * have no marker of their own.
     */
    private static void addOutDelayOnParamSonoffLed(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelaySonoffLedOutDelayOnParam());
        params.addAll(ControllerParametersBuilder.buildRelaySonoffLedSpeechTagMotionParams());
    }

    /**
     * Appends the thermo-mode batch when parameter 5 is absent; there is no other fix for this
     * type.
     */
    private static void updateParamsOfRelaySonoffTouch(ArrayList<ControllersParameter> params) {
        if (!isDeviationPlusOnParamOfRelaySonoffTouch(params)) {
            addParamsOfThermoModeSonoffTouch(params);
        }
    }

    private static void addParamsOfThermoModeSonoffTouch(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelaySonoffTouchParamsOfThermoMode());
    }

    /**
     * Three independent fixes, each guarded by its own marker, matching the three operands of
     * needUpdateParamsOfRelaySonoff100.
     */
    private static void updateParamsOfSonoff100(ArrayList<ControllersParameter> params) {
        if (!isMinMaxValueParamsOfRelaySonoff100_TempHumMode(params)) {
            addMinMaxParamsSonoff100_TempHumMode(params);
        }
        if (!isParamsOfEnergyMonitorOfSonoff100(params)) {
            addEnergyMonitorParamsSonoff100(params);
        }
        if (absentParams_Sonoff100_Visibility(params)) {
            addParams_Sonoff100_Visibility(params);
        }
    }

    private static void addMinMaxParamsSonoff100_TempHumMode(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelaySonoff100MinMaxParams());
    }

    private static void addEnergyMonitorParamsSonoff100(ArrayList<ControllersParameter> params) {
        // Energy monitor parameters are built from RelaySonoff100Helper's energy monitor helpers.
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(RelaySonoff100Helper.getInstance().getEnergyMonitorHelpers()));
    }

    private static void addParams_Sonoff100_Visibility(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParams_Sonoff100_Visibility());
    }


    /**
     * Each of the three groups is added only if its marker is absent; they do not depend on one
     * another.
     */
    private static void updateParamsOfRelay22(ArrayList<ControllersParameter> params) {
        if (!isVisibilityParamsRelay22(params)) {
            addVisibilityParamsRelay22(params);
        }
        if (isAbsentParamDisplayMode_Relay22(params)) {
            addParamDisplayMode_Relay22(params);
        }
        if (isAbsentParamSpeechTagCurtain_Relay22(params)) {
            addParamSpeechTagCurtain_Relay22(params);
        }
    }

    private static void addVisibilityParamsRelay22(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelay22VisibilityParams());
    }

    private static void addParamDisplayMode_Relay22(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelay22ParamDisplayMode());
   }

    private static void addParamSpeechTagCurtain_Relay22(ArrayList<ControllersParameter> params) {
       params.addAll(ControllerParametersBuilder.buildRelay22ParamsSpeechTagsCurtain());
    }

    /**
     * Same structure as the Relay22 update, minus the curtain speech tags.
     */
    private static void updateParamsOfRelay220(ArrayList<ControllersParameter> params) {
        if (!isVisibilityParamsRelay220(params)) {
            addVisibilityParamsRelay220(params);
        }
        if (isAbsentParamDisplayMode_Relay220(params)) {
            addParamDisplayMode_Relay220(params);
        }
    }

    private static void addVisibilityParamsRelay220(ArrayList<ControllersParameter> params) {
        // Relay220 reuses the Relay22 builders for visibility and display mode, consistent with
        // both types checking -5 and -9.
        params.addAll(ControllerParametersBuilder.buildRelay22VisibilityParams());
    }

    private static void addParamDisplayMode_Relay220(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelay22ParamDisplayMode());
    }



    /**
     * Uses Relay22E-specific builders for display mode and curtain tags, and energy monitors from
     * Relay22EHelper.
     */
    private static void updateParamsOfRelay22E(ArrayList<ControllersParameter> params) {
        if (!isEnergyMonitorParamsRelay22E(params)) {
            addEnergyMonitorParamsRelay22E(params);
        }
        if (isAbsentParamDisplayMode_Relay22E(params)) {
            addParamDisplayMode_Relay22E(params);
        }
        if (isAbsentParamSpeechTagCurtain_Relay22E(params)) {
            addParamSpeechTagCurtain_Relay22E(params);
        }
    }

    private static void addEnergyMonitorParamsRelay22E(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(Relay22EHelper.getInstance().getEnergyMonitorHelpers()));
    }

    private static void addParamDisplayMode_Relay22E(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelay22EParamDisplayMode());
    }

    private static void addParamSpeechTagCurtain_Relay22E(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRelay22EParamsSpeechTagsCurtain());
    }

    /**
     * The only fix for this type: append the visibility batch when -11 is absent.
     */
    private static void updateParamsOfRgbDimmer(ArrayList<ControllersParameter> params) {
        if (!isVisibilityParamsRgbDimmer(params)) {
            addVisibilityParamsRgbDimmer(params);
        }
    }

    private static void addVisibilityParamsRgbDimmer(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildRgbDimmerVisibilityParams());
    }

    /**
     * The only fix for this type: append energy monitor parameters from RelaySonoff4ChHelper when
     * 17 is absent.
     */
    private static void updateParamsOfSonoff4Ch(ArrayList<ControllersParameter> params) {
        if (!isParamsOfEnergyMonitorOfSonoff4Ch(params)) {
            addParamsOfEnergyMonitor_Sonoff4Ch(params);
        }
    }

    private static void addParamsOfEnergyMonitor_Sonoff4Ch(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(RelaySonoff4ChHelper.getInstance().getEnergyMonitorHelpers()));
    }

    /**
     * Three independent fixes: energy monitor, out/in1 visibility (when -8 or -10 is missing) and
     * in2 visibility (-15).
     */
    private static void updateParamsOfSonoffCisl(ArrayList<ControllersParameter> params) {
        if (!isParamsOfEnergyMonitorOfSonoffCisl(params)) {
            addParamsOfEnergyMonitor_SonoffCisl(params);
        }
        if (!isParamsOfVisibilityOutIn1OfSonoffCisl(params)) {
            addParamsOfVisibilityOutIn1_SonoffCisl(params);
        }
        if (!isParamsOfVisibilityIn2OfSonoffCisl(params)) {
            addParamsOfVisibilityIn2_SonoffCisl(params);
        }
    }

    private static void addParamsOfEnergyMonitor_SonoffCisl(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(SonoffCislHelper.getInstance().getEnergyMonitorHelpers()));
    }

    private static void addParamsOfVisibilityOutIn1_SonoffCisl(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParams_SonoffCisl_out_in1_visibility());
    }

    private static void addParamsOfVisibilityIn2_SonoffCisl(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParams_SonoffCisl_in2_visibility());
    }

    /**
     * A list without marker 9 receives the in-channels batch together with the visibility params
     * in one call; the energy batch depends only on marker 15.
     */
    private static void updateParamsOfSonoffDualR2(ArrayList<ControllersParameter> params) {
        if (!isParamsOfInChannelsOfSonoffDualR2(params)) {
            addParamsOfInChannelsAndVisibilityOfSonoffDualR2(params);
        }
        if (!isParamsOfEnergyMonitorOfSonoffDualR2(params)) {
            addParamsOfEnergyMonitor_SonoffDualR2(params);
        }
    }

    private static void addParamsOfInChannelsAndVisibilityOfSonoffDualR2(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildSonoffDualR2InChannelsAndVisibilityParams());
    }

    private static void addParamsOfEnergyMonitor_SonoffDualR2(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsForEnergyMonitors(RelaySonoffDualR2Helper.getInstance().getEnergyMonitorHelpers()));
    }

    /**
     * Visibility (-4) and door/motion speech tags (-107) are added independently of each other.
     */
    private static void updateParamsOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        if (!isParamsVisibilityOfSonoffSlampher(params)) {
            addParamsOfVisibilityOfSonoffSlampher(params);
        }
        if (!isParamsSpeechTagsDoorMotionOfSonoffSlampher(params)) {
            addParamsOfSpeechTagsDoorMotionOfSonoffSlampher(params);
        }
    }

    private static void addParamsOfVisibilityOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParams_Slampher_Visibility());
    }

    private static void addParamsOfSpeechTagsDoorMotionOfSonoffSlampher(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParams_Slampher_SpeechTagsDoorMotion());
    }

    /**
     * Appends the bridge's speech-tag batch when the computed first-channel command-on number is
     * absent.
     */
    private static void updateParamsOfSonoffRfBridge(ArrayList<ControllersParameter> params) {
        if (!isParamsSpeechTagsOfCommandsOfSonoffRfBridge(params)) {
            addParamsOfSpeechTagsOfCommandsOfSonoffRfBridge(params);
        }
    }

    private static void addParamsOfSpeechTagsOfCommandsOfSonoffRfBridge(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsOfSpeechSonoffRfBridge());
    }

    /**
     * Same as the plain bridge but built with the Http builder.
     */
    private static void updateParamsOfSonoffRfBridgeHttp(ArrayList<ControllersParameter> params) {
        if (!isParamsSpeechTagsOfCommandsOfSonoffRfBridgeHttp(params)) {
            addParamsOfSpeechTagsOfCommandsOfSonoffRfBridgeHttp(params);
        }
    }

    private static void addParamsOfSpeechTagsOfCommandsOfSonoffRfBridgeHttp(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsOfSpeechSonoffRfBridgeHttp());
  }

    /**
     * Both additions use add rather than addAll because each builder returns a single parameter.
     */
    private static void updateParamsOfGateIr1m(ArrayList<ControllersParameter> params) {
        if (!isParamTemperatureVisibilityOfGateIr1m(params)) {
            addParamTemperatureVisibilityOfGateIr1m(params);
        }
        if (!isParamTemperatureActiveOfGateIr1m(params)) {
            addParamTemperatureActiveOfGateIr1m(params);
        }
    }

    private static void addParamTemperatureVisibilityOfGateIr1m(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamTemperatureVisibility_GateIr1m());
    }

    private static void addParamTemperatureActiveOfGateIr1m(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamTemperatureActive_GateIr1m());
    }

    /**
     * Same shape as the GateIr1m update, with this type's markers -6 and -8 and its own builders.
     */
    private static void updateParamsOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        if (!isParamTemperatureVisibilityOfGateRfIr1m(params)) {
            addParamTemperatureVisibilityOfGateRfIr1m(params);
        }
        if (!isParamTemperatureActiveOfGateRfIr1m(params)) {
            addParamTemperatureActiveOfGateRfIr1m(params);
        }
    }

    private static void addParamTemperatureVisibilityOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamTemperatureVisibility_GateRfIr1m());
    }

    private static void addParamTemperatureActiveOfGateRfIr1m(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamTemperatureActive_GateRfIr1m());
    }

    /**
     * In-channels settings and display mode are separate single parameters, each added only if
     * absent.
     */
    private static void updateParamsOfGateway100(ArrayList<ControllersParameter> params) {
        if (isAbsentParamInChannelsSettings_Gateway100(params)) {
            addParamInChannelsSettings_Gateway100(params);
        }
        if (isAbsentParamDisplayMode_Gateway100(params)) {
            addParamDisplayMode_Gateway100(params);
        }
    }

    private static void addParamInChannelsSettings_Gateway100(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamInChannelsSettings_Gateway100());
    }

    private static void addParamDisplayMode_Gateway100(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamDisplayMode_Gateway100());
    }

    /**
     * Adds the single display mode parameter when -7 is absent.
     */
    private static void updateParamsOfDeaDrive1m(ArrayList<ControllersParameter> params) {
        if (isAbsentParamDisplayMode_DeaDrive1m(params)) {
            addParamDisplayMode_DeaDrive1m(params);
        }
    }

    private static void addParamDisplayMode_DeaDrive1m(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamDisplayMode_DeaDrive1M());
    }

    /**
     * The opening/closing speech tags are added as one batch when either -116 or -117 is missing;
     * visibility is handled separately.
     */
    private static void updateParamsOfLeakage(ArrayList<ControllersParameter> params) {
        if (isAbsentParamsSpeechTagOpening1AndClosing2_Leakage(params)) {
            addParamsSpeechTagOpening1AndClosing2_Leakage(params);
         }
        if (isAbsentParamsVisibility_Leakage(params)) {
            addParamsVisibility_Leakage(params);
        }
    }

    private static void addParamsSpeechTagOpening1AndClosing2_Leakage(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsSpeechTagOpening1AndClosing2_Leakage());
        }

    private static void addParamsVisibility_Leakage(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildLeakageVisibilityParams());
    }

    private static void updateParamsOfLeakage100(ArrayList<ControllersParameter> params) {
        if (isAbsentParamsVisibility_Leakage100(params)) {
            addParamsVisibility_Leakage100(params);
        }
    }

    private static void addParamsVisibility_Leakage100(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildLeakage100VisibilityParams());
    }

    /**
     * Adds the single type parameter when 4 is absent.
     */
    private static void updateParamsOfMagicLed(ArrayList<ControllersParameter> params) {
        if (isAbsentParamType_MagicLed(params)) {
            addParamType_MagicLed(params);
        }
    }

    private static void addParamType_MagicLed(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParamType_MagicLed());
    }

    /**
     * Adds the single in2 visibility parameter when -16 is absent.
     */
    private static void updateParamsOfEsp01(ArrayList<ControllersParameter> params) {
        if (isAbsentParamIn2Visibility_Esp01(params)) {
            addParamIn2Visibility_Esp01(params);
        }
    }

    private static void addParamIn2Visibility_Esp01(ArrayList<ControllersParameter> params) {
        params.add(ControllerParametersBuilder.buildParam_Esp01_In2Visibility());
    }

    /**
     * Guarded by the combined test, then the add step decides per number.
     */
    private static void updateParamsOfGateway120(ArrayList<ControllersParameter> params) {
        if (isAbsentParamOut2SettingsOrOut3Settings_Gateway120(params)) {
            addParamsOut2SettingsOrOut3Settings_Gateway120(params);
        }
    }

    /**
     * Re-checks 5 and 6 one by one so only missing ones are built. Example: 5 present and 6
     * missing gives one added parameter, from buildParamsGateway120Out3Settings.
     */
    private static void addParamsOut2SettingsOrOut3Settings_Gateway120(ArrayList<ControllersParameter> params) {
        if (ControllersParametersHelper.getParamByNumber(5, params) == null)
            params.add(ControllerParametersBuilder.buildParamsGateway120Out2Settings());
        if (ControllersParametersHelper.getParamByNumber(6, params) == null)
            params.add(ControllerParametersBuilder.buildParamsGateway120Out3Settings());
    }

    private static void updateParamsOfPZEM3_1M(ArrayList<ControllersParameter> params) {
        if (isAbsentParamsVisibility_PZEM3_1M(params)) {
            addParamsVisibility_PZEM3_1M(params);
        }
    }

    /**
     * Each number from -7 and from -9 through -24 is checked on its own and built with
     * buildParamVisibility, so numbers already present are kept and not duplicated; -8 is not part
     * of this set.
     */
    private static void addParamsVisibility_PZEM3_1M(ArrayList<ControllersParameter> params) {
        if (ControllersParametersHelper.getParamByNumber(-7, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-7));
        }
        if (ControllersParametersHelper.getParamByNumber(-9, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-9));
        }
        if (ControllersParametersHelper.getParamByNumber(-10, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-10));
        }
        if (ControllersParametersHelper.getParamByNumber(-11, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-11));
        }
        if (ControllersParametersHelper.getParamByNumber(-12, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-12));
        }
        if (ControllersParametersHelper.getParamByNumber(-13, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-13));
        }
        if (ControllersParametersHelper.getParamByNumber(-14, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-14));
        }
        if (ControllersParametersHelper.getParamByNumber(-15, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-15));
        }
        if (ControllersParametersHelper.getParamByNumber(-16, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-16));
        }
        if (ControllersParametersHelper.getParamByNumber(-17, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-17));
        }
        if (ControllersParametersHelper.getParamByNumber(-18, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-18));
        }
        if (ControllersParametersHelper.getParamByNumber(-19, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-19));
        }
        if (ControllersParametersHelper.getParamByNumber(-20, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-20));
        }
        if (ControllersParametersHelper.getParamByNumber(-21, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-21));
        }
        if (ControllersParametersHelper.getParamByNumber(-22, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-22));
        }
        if (ControllersParametersHelper.getParamByNumber(-23, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-23));
        }
        if (ControllersParametersHelper.getParamByNumber(-24, params) == null) {
            params.add(ControllerParametersBuilder.buildParamVisibility(-24));
        }
    }

    /**
     * Two guarded groups: out type with delays (1, 2, 3) and initial value (4).
     */
    private static void updateParamsOfJingvooSMAW713(ArrayList<ControllersParameter> params) {
        if (isAbsentParamsOutTypeDelayOnDelayOff_JingvooSMAW713(params)) {
            addParamsOutTypeDelayOnDelayOff_JingvooSMAW713(params);
        }
        if (isAbsentParamsOutInitValue_JingvooSMAW713(params)) {
            addParamsOutTInitValue_JingvooSMAW713(params);
        }
    }

    /**
     * Adds only the numbers among 1, 2 and 3 that are absent, each from its own builder.
     */
    private static void addParamsOutTypeDelayOnDelayOff_JingvooSMAW713(ArrayList<ControllersParameter> params) {
        if (ControllersParametersHelper.getParamByNumber(1, params) == null) {
            params.add(ControllerParametersBuilder.buildJingvooSMAW713Params_Type());
        }
        if (ControllersParametersHelper.getParamByNumber(2, params) == null) {
            params.add(ControllerParametersBuilder.buildJingvooSMAW713Params_DelayOn());
        }
        if (ControllersParametersHelper.getParamByNumber(3, params) == null) {
            params.add(ControllerParametersBuilder.buildJingvooSMAW713Params_DelayOff());
        }
    }

    /**
     * Re-checks 4 even though the caller already did, so a direct call never adds a second copy.
     */
    private static void addParamsOutTInitValue_JingvooSMAW713(ArrayList<ControllersParameter> params) {
        if (ControllersParametersHelper.getParamByNumber(4, params) == null) {
            params.add(ControllerParametersBuilder.buildJingvooSMAW713Params_InitValue());
        }
    }

    /**
     * Three independent batches, each guarded by its own marker: 12, -105 and -10.
     */
    private static void updateParamsOfLighter120_1M(ArrayList<ControllersParameter> params) {
        if (isAbsentParamsInChannelsLighter120_1M(params)) {
            addParamsInChannelsLighter120_1M(params);
        }
        if (isAbsentParamsSpeechTagsInChannelsLighter120_1M(params)) {
            addParamsSpeechTagsInChannelsLighter120_1M(params);
        }
        if (isAbsentParamsVisibilityLighter120_1M(params)) {
            addParamsVisibility_Lighter120_1M(params);
        }
    }

    private static void addParamsInChannelsLighter120_1M(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsInChannels_Lighter120_1m());
    }

    private static void addParamsSpeechTagsInChannelsLighter120_1M(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsOfSpeechLighter120_1m_InChannels());
    }

    private static void addParamsVisibility_Lighter120_1M(ArrayList<ControllersParameter> params) {
        params.addAll(ControllerParametersBuilder.buildParamsVisibilityLighter120_1m());
    }
}
