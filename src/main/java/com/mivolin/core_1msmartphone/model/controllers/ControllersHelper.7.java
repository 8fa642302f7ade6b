package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static entry points that find the controller's mode parameter and type, then hand the work to
 * the type's helper from ControllersHelpersFactory. Nothing here throws for a missing mode or an
 * unresolvable type. Each method instead returns a neutral value: Integer.MIN_VALUE, -1, "", false
 * or an empty map. Only a missing mode parameter is logged; a failing getType() is silent.
 */
public class ControllersHelper {

    /**
     * Each control channel is mapped from the one controllerValue. The first non-zero channel is
     * moved to the front, except for the listed RGB and downlight types, whose channel order is
     * kept as built. The mode-specific helper then picks which channels remain.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_SignificantFirst(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();

        // get map channel number -> value by channels numbers

        for (int channelNumber : getControlChannelsNumbers(controller)) {
            int value = getChannelValueByCommandKeyAndControllerValue(controller, channelNumber, commandKey, controllerValue);
            // Integer.MIN_VALUE from the channel lookup means this command gives no value for the
            // channel, so it is left out of the map.
            if (value == Integer.MIN_VALUE)
                continue;
            channelsValuesMap.put(channelNumber, value);
        }

        // set significant value to first position
        if (!isRgbDimmer130ByType(controller.getType()) && !isRgbDimmer4(controller) && !isDownLightFKDL101RGBW(controller) && !isH801Dimmer5(controller) && !isSonoffB1(controller) && !isDownLightFKDL101RGBWC(controller))
            channelsValuesMap = setSignificantValueToFirstPosition(channelsValuesMap);

        // left channels with significant values if switch on multiply channels by controller mode

        ControllersParameter controllersParameterMode = controller.getParam(0);
        // Without getParam(0) the map is returned with no mode-based channel filtering.
        if (controllersParameterMode != null) {
            int controllerMode = controllersParameterMode.getValue();
            channelsValuesMap = controller.getHelper().leftChannelsOfControllerByControllerMode(controllerMode, channelsValuesMap);
        }

        return channelsValuesMap;
    }

    /**
     * Values are taken by position: the i-th control channel reads controllerValues[i]. For
     * channels [1,2,3] and values [10,20], channel 1 uses 10 and channel 2 uses 20. Channel 3 is
     * dropped by the size check, unless it is a summed channel. Unlike the single-value overload,
     * no mode-based channel filtering runs after the reordering.
     */
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_SignificantFirst(Controller controller, String commandKey, ArrayList<Integer> controllerValues) {
        LinkedHashMap<Integer, Integer> channelsValuesMap = new LinkedHashMap<>();

        // get map channel number -> value by channels numbers

        int i = 0;
        for (int channelNumber : getControlChannelsNumbers(controller)) {
            int controllerValue;

            // Summed channels never index the list, so they are still produced after the list runs
            // out, as long as no earlier plain channel hit the break.
            if (needSumChannelValue(controller, commandKey, channelNumber))
                controllerValue = getSumChannelValue(controller, commandKey, controllerValues);
            else {
                if (i >= controllerValues.size())
                    break;
                controllerValue = controllerValues.get(i);
            }

            int value = getChannelValueByCommandKeyAndControllerValue(controller, channelNumber, commandKey, controllerValue);
            if (value != Integer.MIN_VALUE)
                channelsValuesMap.put(channelNumber, value);

            // The index advances for summed and skipped channels too, so it always counts channels
            // rather than consumed values. A summed channel in slot 1 leaves controllerValues[1]
            // unread.
            ++i;
        }

        // set significant value to first position
        if (!isRgbDimmer130(controller) && !isRgbDimmer4(controller) && !isDownLightFKDL101RGBW(controller) && !isH801Dimmer5(controller) && !isSonoffB1(controller) && !isDownLightFKDL101RGBWC(controller))
            channelsValuesMap = setSignificantValueToFirstPosition(channelsValuesMap);

        return channelsValuesMap;
    }

    /**
     * false is returned when the mode parameter is missing or the type cannot be resolved, so the
     * channel falls back to its positional value.
     */
    private static boolean needSumChannelValue(Controller controller, String commandKey, int channelNumber) {
        ControllersParameter controllerParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllerParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper needSumChannelValue() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }

        ControllerType controllerType;
        // getType() may throw, and any exception is treated as an unusable controller, as in every
        // method below.
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        return ControllersHelpersFactory.getHelper(controllerType).needSumChannelValue(controllerParameterMode.getValue(), commandKey, channelNumber);
    }

    /**
     * Integer.MIN_VALUE is returned when the mode parameter is missing or the type cannot be
     * resolved.
     */
    private static int getSumChannelValue(Controller controller, String commandKey, ArrayList<Integer> controllerValues) {
        ControllersParameter controllerParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllerParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getSumChannelValue() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getSumChannelValue(controllerParameterMode.getValue(), commandKey, controllerValues);
    }

    /**
     * Moves the first entry, in iteration order, whose value is non-null and non-zero to the
     * front. All other entries keep their relative order. For example, {1:0, 2:0, 3:128, 4:50}
     * becomes {3:128, 1:0, 2:0, 4:50}. The result is a new map without null keys or null values.
     * When no value is non-zero, the input instance itself is returned unchanged.
     */
    private static LinkedHashMap<Integer, Integer> setSignificantValueToFirstPosition(LinkedHashMap<Integer, Integer> channelsValuesMap) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // get significant number

        int significantNumber = -1;
        for (Integer i : channelsValuesMap.keySet()) {
            if (i == null)
                continue;
            Integer value = channelsValuesMap.get(i);
            if (value == null || value == 0)
                continue;
            significantNumber = i;
            break;
        }

        // -1 doubles as "none found". A nonzero value on a channel numbered -1 therefore gives the
        // same unchanged map as all-zero input.
        if (significantNumber == -1)
            return channelsValuesMap;

        // set significant to first position

        result.put(significantNumber, channelsValuesMap.get(significantNumber));

        // set all others channels values to other positions
        for (Integer key : channelsValuesMap.keySet()) {
            if (key == null)
                continue;

            // key unboxes to int here, so this compares channel numbers by value, not by
            // reference.
            if (key == significantNumber)
                continue;

            Integer value = channelsValuesMap.get(key);
            if (value == null)
                continue;

            result.put(key, value);
        }

        return result;
    }

    /**
     * Integer.MIN_VALUE signals that no value exists when the mode parameter is missing or the
     * type cannot be resolved. The helper may return it for its own cases as well.
     */
    public static int getParamValueByCommandKey(Controller controller, int paramNumber, String commandKey, int controllerValue) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameter == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamValueByCommandKey() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int modeValue = controllersParameter.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getParamValueByCommandKey(modeValue, paramNumber, commandKey, controllerValue);
    }

    public static int getParamMaskValueByCommandKey(Controller controller, int paramNumber, String commandKey, int controllerValue) {
        ControllersParameter controllersParameter = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameter == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamMaskValueByCommandKey() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int modeValue = controllersParameter.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getParamMaskValueByCommandKey(modeValue, paramNumber, commandKey, controllerValue);
    }

    /**
     * Parameter numbers for which the lookup yields Integer.MIN_VALUE are left out, so the map can
     * be empty.
     */
    public static LinkedHashMap<Integer, Integer> getParamsValuesByCommandKey(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer paramNumber : getControlParametersNumbers(controller)) {
            int value = getParamValueByCommandKey(controller, paramNumber, commandKey, controllerValue);
            if (value == Integer.MIN_VALUE)
                continue;
            result.put(paramNumber, value);
        }

        return result;
    }

    /**
     * Same rule as for parameter values: an Integer.MIN_VALUE mask leaves that parameter out.
     */
    public static LinkedHashMap<Integer, Integer> getParamsMaskValuesByCommandKey(Controller controller, String commandKey, int controllerValue) {
        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        for (Integer paramNumber : getControlParametersMaskNumbers(controller)) {
            int value = getParamMaskValueByCommandKey(controller, paramNumber, commandKey, controllerValue);
            if (value == Integer.MIN_VALUE)
                continue;
            result.put(paramNumber, value);
        }

        return result;
    }

    /**
     * -1 means no channel could be found because the controller type is unknown. The mode is taken
     * as given and not read from the controller.
     */
    public static byte getChannelNumberWithSignificantValueByControllerMode(String commandKey, Controller controller, int mode) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getChannelNumberWithSignificantValueByControllerMode(commandKey, mode);
    }

    /**
     * -1 is returned when the controller has no mode parameter.
     */
    public static byte getChannelNumberWithSignificantValueByCurrentControllerMode(String commandKey, Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelNumberWithSignificantValueByCurrentControllerMode() RETURN, modeParam == NULL, controller = " +
                    controller.getMAC());
            return -1;
        }
        int controllerMode = controllersParameterMode.getValue();

        return getChannelNumberWithSignificantValueByControllerMode(commandKey, controller, controllerMode);
    }

    /**
     * Integer.MIN_VALUE is returned when the mode parameter is missing or the type cannot be
     * resolved.
     */
    public static int getChannelValueWithSignificantValueByControllerMode(String commandKey, Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueWithSignificantValueByControllerMode() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return Integer.MIN_VALUE;
        }
        int controllerMode = controllersParameterMode.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }

        return ControllersHelpersFactory.getHelper(controllerType).getChannelValueWithSignificantValueByControllerMode(commandKey, controllerMode);
    }

    /**
     * An empty string means the controller type could not be resolved.
     */
    public static String getCommandKeyByControllerStateKey(Controller controller, String stateKey) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }

        return ControllersHelpersFactory.getHelper(controllerType).getCommandKeyByControllerStateKey(stateKey);
    }

    /**
     * An empty string means the controller type could not be resolved.
     */
    public static String getStateKeyByControllerCommandKey(Controller controller, String commandKey) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }

        return ControllersHelpersFactory.getHelper(controllerType).getStateKeyByControllerCommandKey(commandKey);
    }

    /**
     * false is returned both when the mode parameter is missing and when the type cannot be
     * resolved.
     */
    public static boolean isControllerModeWithSeveralStates(Controller controller) {
        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isControllerModeWithSeveralStates() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }
        int controllerMode = controllersParameterMode.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        return ControllersHelpersFactory.getHelper(controllerType).isControllerModeWithSeveralStates(controllerMode);
    }

    /**
     * Later sources overwrite earlier ones for the same channel number: energy monitor, then the
     * mode helper, then guard, then GSM. Guard and GSM channels therefore always end up unsigned
     * (false). LinkedHashMap keeps the position of a key's first insertion even when its value is
     * overwritten. Every energy monitor helper contributes here, whether or not it is in use.
     */
    public static Map<Integer, Boolean> getSignedByChannelsNumbers(Controller controller) {
        if (controller == null)
            return new HashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getSignedByChannelsNumbers() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new HashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new HashMap<>();
        }

        // get result map

        Map<Integer, Boolean> result = new LinkedHashMap<>();

        // - energy monitor

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = helper.getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;

            Map<Integer, Boolean> energyMonitorResult = energyMonitorHelper.getSignedByChannelsNumbers();
            result.putAll(energyMonitorResult);
        }

        // - controller mode

        Map<Integer, Boolean> helperResult = helper.getSignedByChannelsNumbers(controllerMode);
        result.putAll(helperResult);

        // - guard

        LinkedHashMap<Integer, Boolean> guardModeResult = getSignedByChannelsNumbers_Guard(controller);
        result.putAll(guardModeResult);

        // - gsm

        LinkedHashMap<Integer, Boolean> gsmModeResult = getSignedByChannelsNumbers_Gsm(controller);
        result.putAll(gsmModeResult);

        return result;
    }

    /**
     * Both guard channels are reported as unsigned. If the guard and alarm numbers are equal, the
     * map has a single entry.
     */
    private static LinkedHashMap<Integer, Boolean> getSignedByChannelsNumbers_Guard(Controller controller) {
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Boolean> result_Guard = new LinkedHashMap<>();
        result_Guard.put(guardHelper.getChannelNumberGuard(), false);
        result_Guard.put(guardHelper.getChannelNumberAlarm(), false);
        return result_Guard;
    }

    private static LinkedHashMap<Integer, Boolean> getSignedByChannelsNumbers_Gsm(Controller controller) {
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Boolean> result_Gsm = new LinkedHashMap<>();
        result_Gsm.put(gsmHelper.getChannelNumberInCall(), false);
        result_Gsm.put(gsmHelper.getChannelNumberInSms(), false);
        return result_Gsm;
    }

    /**
     * Parameters with the same number collapse to one entry, and the last one wins. isParamSigned
     * looks up the mode and type again for each parameter.
     */
    public static Map<Integer, Boolean> getSignedByParamsNumbers(Controller controller) {
        if (controller == null)
            return new HashMap<>();

        LinkedHashMap<Integer, Boolean> paramsNumbers = new LinkedHashMap<>();

        for (ControllersParameter controllersParameter : controller.getParameters()) {
            boolean signed = isParamSigned(controller, controllersParameter.getNumber());
            paramsNumbers.put(controllersParameter.getNumber(), signed);
        }

        return paramsNumbers;
    }

    /**
     * false is returned for a null controller, a missing mode parameter or an unresolvable type,
     * so those parameters count as unsigned.
     */
    public static boolean isParamSigned(Controller controller, int paramNumber) {
        if (controller == null)
            return false;

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isParamSigned() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return false;
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return false;
        }

        // get result

        return ControllersHelpersFactory.getHelper(controllerType).isParamSigned(controllerMode, paramNumber);
    }

    /**
     * The helpers get a copy, so the caller's map is not changed through them. All four share the
     * same copy, though, so any change one helper makes is seen by the ones after it. Merge order
     * is mode helper, energy monitor, GSM, guard, and the later value wins for a shared channel
     * number. Input channels that no helper returns are missing from the result.
     */
    public static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertChannelsValuesFromModelForUi() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        Map<Integer, Integer> mapCopy = new LinkedHashMap<>();
        mapCopy.putAll(map);

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertChannelsValuesFromModelForUi(controllerMode, mapCopy);
        result.putAll(helperResult);

        // - energy monitor

        LinkedHashMap<Integer, Integer> energyMonitorResult = convertChannelsValuesFromModelForUi_EnergyMonitor(controller, mapCopy);
        result.putAll(energyMonitorResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertChannelsValuesFromModelForUi_Gsm(controller, mapCopy);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertChannelsValuesFromModelForUi_Guard(controller, mapCopy);
        result.putAll(guardResult);

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_EnergyMonitor(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Only monitors for which isEnergyMonitorUsed holds on the controller's parameters convert
        // values in this direction.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = controller.getHelper().getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;

            if (!energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()))
                continue;

            Map<Integer, Integer> energyMonitorResult = energyMonitorHelper.convertChannelsValuesFromModelForUi(map);
            result.putAll(energyMonitorResult);
        }

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmChannelsValuesFromModelForUi(map);
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromModelForUi_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardChannelsValuesFromModelForUi(map);
    }

    /**
     * Here the caller's map goes straight to the helpers without a copy, and energy monitors take
     * no part. Merge order is mode helper, GSM, guard, and the later value wins on a shared key.
     */
    public static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamsValuesFromModelForUi() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertParamsValuesFromModelForUi(controllerMode, map);
        result.putAll(helperResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertParamsValuesFromModelForUi_Gsm(controller, map);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertParamsValuesFromModelForUi_Guard(controller, map);
        result.putAll(guardResult);

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmParamsValuesFromModelForUi(map);
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromModelForUi_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardParamsValuesFromModelForUi(map);
    }

    /**
     * The caller's map goes to the helpers directly. Merge order is mode helper, energy monitor,
     * GSM, guard.
     */
    public static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        // get controller mode param

        ControllersParameter controllersParameterMode = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (controllersParameterMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertChannelsValuesFromUiForModel() RETURN, modeParam == NULL, controller = " +
                    controller.getIdentifier());
            return new LinkedHashMap<>();
        }
        int controllerMode = controllersParameterMode.getValue();

        // get controller type

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }

        // get result

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // - controller mode

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        Map<Integer, Integer> helperResult = helper.convertChannelsValuesFromUiForModel(controllerMode, map);
        result.putAll(helperResult);

        // - energy monitor

        LinkedHashMap<Integer, Integer> energyMonitorResult = convertChannelsValuesFromUiForModel_EnergyMonitor(controller, map);
        result.putAll(energyMonitorResult);

        // - gsm

        LinkedHashMap<Integer, Integer> gsmResult = convertChannelsValuesFromUiForModel_Gsm(controller, map);
        result.putAll(gsmResult);

        // - guard

        LinkedHashMap<Integer, Integer> guardResult = convertChannelsValuesFromUiForModel_Guard(controller, map);
        result.putAll(guardResult);

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_EnergyMonitor(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        LinkedHashMap<Integer, Integer> result = new LinkedHashMap<>();

        // Unlike the model-to-UI direction, every non-null energy monitor helper converts values
        // here, whether or not isEnergyMonitorUsed holds.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = controller.getHelper().getEnergyMonitorHelpers();
        for (EnergyMonitorHelper energyMonitorHelper : energyMonitorHelpers) {
            if (energyMonitorHelper == null)
                continue;
            Map<Integer, Integer> energyMonitorResult = energyMonitorHelper.convertChannelsValuesFromUiForModel(map);
            result.putAll(energyMonitorResult);
        }

        return result;
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_Gsm(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null)
            return new LinkedHashMap<>();

        return gsmHelper.convertGsmChannelsValuesFromUiForModel(map);
    }

    private static LinkedHashMap<Integer, Integer> convertChannelsValuesFromUiForModel_Guard(Controller controller, Map<Integer, Integer> map) {
        if (controller == null)
            return new LinkedHashMap<>();

        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null)
            return new LinkedHashMap<>();

        return guardHelper.convertGuardChannelsValuesFromUiForModel(map);
    }

}
