package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.ControllerModesHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static entry points that read a controller's mode parameter, resolve its type to a
 * ControllerHelperBase through ControllersHelpersFactory and delegate to it. Failures are reported
 * through return values rather than thrown: an empty collection or map, "", -1, Integer.MIN_VALUE
 * or VALUE_UNDEFINED, usually with a log line. Most methods dereference the controller without a
 * null check, so callers must pass a non-null controller.
 */
public class ControllersHelper {

    /**
     * An empty string means the controller has no mode parameter or its type could not be read.
     */
    public static String getControllerModeKey(Controller controller)
    {
        String modeKey = getModeKey(controller);
        if(modeKey.equals(""))
            return "";

        return modeKey;
    }

    /**
     * channelNumber is looked up as a parameter number. The raw mode parameter value is passed as
     * the helper mode.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParam(Controller controller, int channelNumber) {
        if(controller == null)
            return new LinkedHashSet<>();

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(channelNumber, controller.getParameters());
        if(param == null)
            return new LinkedHashSet<>();

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParam() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        byte helperMode = modeParam.getValue();

        ControllerType controllerType;
        // getType() may throw. Such a controller is treated as having no type, and an empty set is
        // returned.
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getCommandsKeysOfParameter(param, helperMode);
    }

    /**
     * helperMode and paramMode come from the caller here. Unlike getAllCommandsKeysOfParam, this
     * method does not read the controller's mode parameter.
     */
    public static LinkedHashSet<String> getAllCommandsKeysOfParamByParamMode(Controller controller, int helperMode, int paramNumber, byte paramMode) {
        if (controller == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParamByParamMode() RETURN new LinkedHashMap<>(), controller == NULL");
            return new LinkedHashSet<>();
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (param == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllCommandsKeysOfParamByParamMode() RETURN new LinkedHashMap<>(), param == NULL, paramNumber = " + paramNumber);
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getCommandsKeysOfParameterByParamMode(param, helperMode, paramMode);
    }

    /**
     * There is no null check on the controller. A null controller makes getType() throw inside the
     * try, so it yields an empty set.
     */
    public static Set<Byte> getAllModesOfController(Controller controller)
    {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModes();
    }

    /**
     * Returns -1 when the controller has no mode parameter. Otherwise returns only the mode byte
     * extracted from the raw parameter value.
     */
    public static byte getModeByte(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeByte() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        byte modeByte = ControllersParametersHelper.getModeByte(modeParam.getValue());
        return modeByte;
    }

    /**
     * Same fallback as getModeByte, but returns the mode bits part of the raw parameter value.
     */
    public static byte getModeBits(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeBits() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        byte modeBits = ControllersParametersHelper.getModeBits(modeParam.getValue());
        return modeBits;
    }

    /**
     * The raw mode parameter value is passed to the type helper to build the key. Any failure
     * gives "".
     */
    private static String getModeKey(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeKey() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return "";
        }

        byte mode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return "";
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeKey(mode);
    }

    private static String getModeTitleForStatistics(ControllerType controllerType, int mode)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeTitleForStatistics(mode);
    }

    /**
     * Returns -1 when there is no mode parameter or the type cannot be read. The helper receives
     * the raw mode value, not the split byte or bits.
     */
    public static byte getModeCode(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getModeCode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return -1;
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getModeCode(modeParam.getValue());
    }

    /**
     * Any exception from the lookup is logged and turned into "". getModeTitleByControllerModeKey
     * below lets it propagate.
     */
    public static String getControllerModeNameByKey(String key)
    {
        try {
            String title = ControllerModesHelper.getModeTitleByModeKey(key);
            return title;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getControllerModeNameWithControllerTitleByKey() Exception = " + e);
            return "";
        }
    }

    public static String getModeTitleByControllerModeKey(String key)
    {
        String title = ControllerModesHelper.getModeTitleByModeKey(key);
        return title;
    }

    public static LinkedHashSet<Channel> getAllChannelsOfControllerByModeForScenarioClause(Controller controller){
        LinkedHashSet<Integer> allChannelsNumbers = getAllChannelsNumbersByControllerModeForScenarioClause(controller);
        LinkedHashSet<Channel> allChannels = ChannelsHelper.getChannelsByNumbers(controller.getChannels(), allChannelsNumbers);
        return allChannels;
    }

    public static LinkedHashSet<Integer> getAllChannelsNumbersByControllerModeForScenarioClause(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllChannelsNumbersByControllerModeForScenarioClause() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        // The helper's own channel numbers come first. Energy monitor and GSM channels are
        // appended after them in that order, and the set drops numbers already present.
        LinkedHashSet<Integer> controllerChannelNumbers = helper.getAllChannelsNumbersByControllerModeForScenarioClause(modeParam.getValue(), controller.getParameters());

        // Null monitor entries are skipped. A monitor adds channels only when the controller's
        // parameters mark it as used.
        for(EnergyMonitorHelper energyMonitorHelper : helper.getEnergyMonitorHelpers()) {
            if (energyMonitorHelper != null) {
                if (energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
                    LinkedHashSet<Integer> monitorChannelNumbers = energyMonitorHelper.getAllChannelsNumbersByControllerModeForScenarioClause();
                    controllerChannelNumbers.addAll(monitorChannelNumbers);
                }
            }
        }

        GsmHelper gsmHelper = helper.getGsmHelper();
        if (gsmHelper != null) {
            // GSM channel numbers are derived from the controller's allowable channel values, not
            // from the mode.
            LinkedHashSet<Integer> gsmChannelNumbers = gsmHelper.getAllChannelsNumbersByControllerModeForScenarioClause(controller.getAllowableValuesOfChannels_Str());
            controllerChannelNumbers.addAll(gsmChannelNumbers);
        }

        return controllerChannelNumbers;
    }

    public static LinkedHashSet<Channel> getControlChannelsOfControllerByMode(Controller controller)
    {
        LinkedHashSet<Integer> channelsNumbers = getOutChannelsNumbersByControllerMode(controller);
        LinkedHashSet<Channel> allChannels = ChannelsHelper.getChannelsByNumbers(controller.getChannels(), channelsNumbers);
        return allChannels;
    }

    public static LinkedHashSet<Integer> getOutChannelsNumbersByControllerMode(Controller controller)
    {
        // This outer catch turns any remaining failure into an empty set and a log line, including
        // a second ConcurrentModificationException from a retry below.
        try {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            if(modeParam == null){
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
                return new LinkedHashSet<>();
            }

            ControllerType controllerType;
            try {
                controllerType = controller.getType();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() RETURN Exception ControllerType, e = " + e);
                return new LinkedHashSet<>();
            }
            ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

            // copies are retried once if the source collections change while being copied
            ArrayList<Channel> channels;
            try {
                channels = new ArrayList<Channel>(controller.getChannels());
            } catch (ConcurrentModificationException e) {
                channels = new ArrayList<Channel>(controller.getChannels());
            }

            ArrayList<ControllersParameter> params;
            try {
                params = new ArrayList<ControllersParameter>(controller.getParameters());
            } catch (ConcurrentModificationException e) {
                params = new ArrayList<ControllersParameter>(controller.getParameters());
            }

            // The helper receives the copied lists, not the controller's own collections, so it
            // works on the snapshot taken above.
            return helper.getOutChannelsNumbersByMode(modeParam.getValue(), channels, params);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutChannelsNumbersByControllerMode() Exception = " + e);
            return new LinkedHashSet<>();
        }
    }

    public static LinkedHashSet<Integer> getOutControlParamsNumbersByControllerMode(Controller controller)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getOutControlParamsNumbersByControllerMode() RETURN, modeParam == NULL, controller = " + controller.getAlias() + " mac = " + controller.getMAC() + ", identifier = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getOutControlParamsNumbersByMode(modeParam.getValue());
    }

    public static boolean canUserSetValueOfThisCommandForController(ControllerType controllerType, String commandKey)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.canUserSetValueOfThisCommandForController(commandKey);
    }

    public static boolean canUserSetValueOfThisCommandForControllerChannel(ControllerType controllerType, String commandKey, int channelNumber)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        // A channel belonging to an energy monitor is always settable, whatever the command key.
        // This is checked before the type helper is asked.
        if (getEnergyMonitorHelperOfChannel(helper, channelNumber) != null) {
            return true;
        }

        return helper.canUserSetValueOfThisCommandForControllerChannel(commandKey);
    }

    public static boolean canUserSetValueOfThisCommandForControllerParam(ControllerType controllerType, String commandKey)
    {
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.canUserSetValueOfThisCommandForControllerParam(commandKey);
    }

    /**
     * Keys are channel numbers and values are channel values. The map is empty when the mode
     * parameter or type is unavailable.
     */
    public static Map<Integer/*channelNumber*/, Integer/*channelValue*/> getChannelsValuesOfController(Controller controller, String commandKey, int value)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new HashMap<>();
        }

        byte helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new HashMap<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelsValuesOfController(helperMode, commandKey, value);
    }

    /**
     * VALUE_UNDEFINED marks a missing mode parameter or unreadable type, so callers must check for
     * it before using the result as a value.
     */
    public static int getParamValueOfController(Controller controller, int paramNumber, String commandKey, int value)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getParamValueOfController() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }

        byte helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return ControllersParametersHelper.VALUE_UNDEFINED;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getParamValueOfController(helperMode, paramNumber, commandKey, value);
    }

    /**
     * Walks every ControllerType in declaration order and gathers each helper's states of all
     * modes. Insertion order is kept, type by type.
     */
    public static LinkedHashSet<ConstantActionData> getStateOfAllControllersTypesAndModes()
    {
        LinkedHashSet<ConstantActionData> mapOfControllerStates = new LinkedHashSet<>();

        ControllerType[] controllerTypes = ControllerType.values();
        for(ControllerType controllerType : controllerTypes){
            ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
            LinkedHashSet<String> controllerStates = helper.getStatesOfAllModes();

            mapOfControllerStates.addAll(createConstantActionData(controllerStates));
        }

        return mapOfControllerStates;
    }

    /**
     * Each state string is wrapped with 0 as the first constructor argument. The input's iteration
     * order is preserved.
     */
    private static LinkedHashSet<ConstantActionData> createConstantActionData(LinkedHashSet<String> stack)
    {
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();

        for(String item : stack){
            result.add(new ConstantActionData(0, item));
        }

        return result;
    }

    public static LinkedHashSet<String> getAllStatesKeysOfControllerByControllerMode(Controller controller, int mode) {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        // Reached when getType() returns null without throwing; an empty set is returned.
        if(controllerType == null){
            return new LinkedHashSet<>();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getStatesByMode(mode);
    }

    public static LinkedHashSet<String> getAllStatesKeysOfControllerChannelByChannelMode(Controller controller, int controllerMode, int channelNumber, byte channelMode)
    {
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        if(controllerType == null){
            return new LinkedHashSet<>();
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        LinkedHashSet<String> result = helper.getStatesKeysOfChannelByControllerModeAndChannelMode(controllerMode, channelNumber, channelMode, controller.getChannels(), controller.getParameters());

        // The monitor's state keys are appended only if the monitor is used according to the
        // controller's parameters. The channel's own states come first.
        EnergyMonitorHelper energyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNumber);
        if (energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters())) {
            result.addAll(energyMonitorHelper.getStatesKeysOfChannel());
        }

        return result;
    }

    public static LinkedHashSet<Byte> getAllChannelModes(Controller controller, int channelNumber){
        if(controller == null)
            return new LinkedHashSet<>();

        // Virtual channels are checked before the mode parameter, so they yield an empty set even
        // when the controller has no mode parameter.
        if(controller.getHelper().isVirtualChannel(channelNumber))
            return getAllChannelModesOfVirtualChannel();

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllChannelModes() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getAllChannelModes(modeParam.getValue(), channelNumber);
    }

    /**
     * Virtual channels have no modes; this always returns a new empty set.
     */
    private static LinkedHashSet<Byte> getAllChannelModesOfVirtualChannel() {
        return new LinkedHashSet<>();
    }

    /**
     * Returns -1 for a null controller or channel, for a virtual channel, and when the helper
     * throws.
     */
    public static byte getChannelMode(Controller controller, Channel channel){
        if(controller == null || channel == null)
            return -1;

        try{
            if(controller.getHelper().isVirtualChannel(channel.getNumber()))
                return -1;
            
            return controller.getHelper().getChannelMode(controller, channel);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelMode() Exception = " + e);
            return -1;
        }
    }

    /**
     * There is no null check on the controller, and the raw mode parameter value is passed to the
     * helper.
     */
    public static LinkedHashSet<Byte> getAllParamModes(Controller controller, int paramNumber){
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllParamModes() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return new LinkedHashSet<>();
        }

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return new LinkedHashSet<>();
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getAllParamModes(modeParam.getValue(), paramNumber);
    }

    /**
     * Unlike getAllParamModes, this method does not require a mode parameter. It returns -1 only
     * when the type cannot be read.
     */
    public static byte getParamMode(Controller controller, ControllersParameter param){
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return -1;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);
        return helper.getParamMode(controller, param);
    }

    /**
     * Integer.MIN_VALUE is the "no result" marker for both channel value lookups. It cannot be
     * confused with a value the helper returns only if the helper never returns it.
     */
    public static int getChannelValueByCommandKeyAndControllerValue(Controller controller, int channelNumber, String commandKey, int controllerValue)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueByCommandKeyAndControllerValue() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        byte helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelValueByCommandKeyAndControllerValue(helperMode, channelNumber, commandKey, controllerValue);
    }

    public static int getChannelValueByCommandKeyAndChannelValue(Controller controller, int channelNumber, String commandKey, int channelValue)
    {
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(modeParam == null){
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelValueByCommandKeyAndChannelValue() RETURN, modeParam == NULL, controller = " + controller.getIdentifier());
            return Integer.MIN_VALUE;
        }

        byte helperMode = modeParam.getValue();

        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controllerType);

        return helper.getChannelValueByCommandKeyAndChannelValue(helperMode, channelNumber, commandKey, channelValue);
    }

    //Sunny, Besta
    public static LinkedHashMap<Integer, Integer> getChannelsValuesByCommandKey_Sunny(Controller controller, String commandKey, ArrayList<String> mChannelKeys_Short) {
        // Indexes 0 to 2 are read below, so fewer than three keys would index out of range; this
        // check returns an empty map instead.
        if (mChannelKeys_Short == null || mChannelKeys_Short.size() < 3)
            return new LinkedHashMap<>();

        // The mapping only applies when the controller's partner may use at least one of these
        // three channel group types. Otherwise the result is an empty map.
        if (
                PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyT25D) ||
                        PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyNew) ||
                        PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), ChannelsGroupType.SunnyBesta)
        ) {
            // index into the channel keys: 0 = open, 1 = stop, 2 = close, -1 = unknown command
            int commandKeyToChannelValue = -1;

            if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
                commandKeyToChannelValue = 0;
            }
            else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
                commandKeyToChannelValue = 1;
            }
            else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
                commandKeyToChannelValue = 2;
            }

            if (commandKeyToChannelValue == -1) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesByCommandKey_Sunny() RETURN, commandKey = " + commandKey);
                return new LinkedHashMap<>();
            }

            // The command picks one key by position, e.g. OutStop with keys [k0, k1, k2] reads k1.
            String channelKey = mChannelKeys_Short.get(commandKeyToChannelValue);
            int channelNumber = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
            if (channelNumber == ChannelsHelper.CHANNEL_NUMBER_UNDEFINED) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getChannelsValuesByCommandKey_Sunny() RETURN, channelKey = " + channelKey);
                return new LinkedHashMap<>();
            }

            // The result always has exactly one entry: the channel parsed from the chosen key,
            // mapped to 1.
            LinkedHashMap<Integer, Integer> res = new LinkedHashMap<>();
            res.put(channelNumber, 1);
            return res;
        }
        else{
            return new LinkedHashMap<>();
        }
    }
}
