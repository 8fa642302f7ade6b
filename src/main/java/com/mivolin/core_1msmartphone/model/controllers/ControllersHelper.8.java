package com.mivolin.core_1msmartphone.model.controllers;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.GuardHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.GsmHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ControllersHelper {
    /**
     * Returns an empty map when the controller is null, has no mode parameter, or getType()
     * throws. The copy lets the GSM and guard results be added without altering the map the type
     * helper returned.
     */
    public static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<Integer, Integer>();
        }
        //get modeParamValue from controller
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper convertParamsValuesFromUiForModel() RETURN, modeParam == NULL, controller = "  + controller.getIdentifier());
            return new LinkedHashMap<Integer, Integer>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception ex) {
            return new LinkedHashMap<Integer, Integer>();
        }
        byte modeParamValue = modeParam.getValue();

        LinkedHashMap<Integer, Integer> paramsChannelsConverted = new LinkedHashMap<Integer, Integer>(ControllersHelpersFactory.getHelper(controllerType).convertParamsValuesFromUiForModel(modeParamValue, paramsValuesFromUi));
        // The order of putAll matters. GSM values overwrite type-helper values for the same
        // parameter number, and guard values, added last, overwrite both.
        paramsChannelsConverted.putAll(convertParamsValuesFromUiForModel_Gsm(controller, paramsValuesFromUi));
        paramsChannelsConverted.putAll(convertParamsValuesFromUiForModel_Guard(controller, paramsValuesFromUi));

        return paramsChannelsConverted;
    }


    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel_Gsm(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<>();
        }
        GsmHelper gsmHelper = controller.getHelper().getGsmHelper();
        if (gsmHelper == null) {
            return new LinkedHashMap<>();
        }

        return gsmHelper.convertGsmParamsValuesFromUiForModel(paramsValuesFromUi);
    }

    private static LinkedHashMap<Integer, Integer> convertParamsValuesFromUiForModel_Guard(Controller controller, Map<Integer, Integer> paramsValuesFromUi) {
        if (controller == null) {
            return new LinkedHashMap<>();
        }
        GuardHelper guardHelper = controller.getHelper().getGuardHelper();
        if (guardHelper == null) {
            return new LinkedHashMap<>();
        }

        return guardHelper.convertGuardParamsValuesFromUiForModel(paramsValuesFromUi);
    }

    /**
     * The channel is taken from the stored controller that matches controllerIn's identifier. The
     * mode parameter, type and energy-monitor lookup all come from controllerIn. Any missing
     * piece, or an exception from getType(), gives "".
     */
    public static String getCommandKeyOfChannelIfItIsSingleCommand(Controller controllerIn, Channel channelIn){
        //get existing controller from storage
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIn.getIdentifier());
        if (controller == null) {
            return "";
        }
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelIn.getNumber());
        if (channel == null) {
            return "";
        }
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controllerIn.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getCommandKeyOfChannelIfItIsSingleCommand() RETURN, modeParam == NULL, controller = "  + controllerIn.getIdentifier());
            return "";
        }
        ControllerType controllerType;
        try {
            controllerType = controllerIn.getType();
        } catch (Exception ex) {
            return "";
        }
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        // An energy monitor bound to this channel takes precedence over the type helper's answer,
        // and the mode value is then not consulted.
        EnergyMonitorHelper energyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(controllerHelper, controllerIn.getParameters(), channelIn.getNumber());
        if (energyMonitorHelper != null) {
            return energyMonitorHelper.getCommandKeyOfChannelIfItIsSingleCommand();
        }

        return controllerHelper.getCommandKeyOfChannelIfItIsSingleCommand(modeParam.getValue(), channel);
    }

    /**
     * A key survives only if it comes from exactly one source across all controllers. Its own
     * command keys, its channel keys and its parameter keys are merged together. Channel and
     * parameter keys are first de-duplicated inside each controller, so a key repeated within one
     * controller's channels is already gone.
     */
    static LinkedHashSet<String> getUniqueCommandsOfControllersAndItsChannelsAndParams(Collection<Controller> controllersIn) {
        if (controllersIn == null || controllersIn.size() == 0) {
            return new LinkedHashSet<String>();
        }
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();
        for (Controller controller : controllersIn) {
            //get all command keys, sort duplicates and non-duplicated
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllCommandsKeysOfController(controller));
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllUniqueCommandsKeysOfChannels(controller));
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueCommands,
                    repeatedCommands,
                    getAllUniqueCommandsKeysOfParams(controller));
        }

        return uniqueCommands;
    }

    /**
     * Same classification as getUniqueCommandsOfControllersAndItsChannelsAndParams. Each surviving
     * key is mapped to the universal key of the controller, channel or parameter that produced it.
     * Example: controller A yields "k" and controller B also yields "k". "k" is removed from the
     * map on B, and any later "k" stays out because repeatedCommands still holds it.
     */
    static LinkedHashMap<String, String> getUniqueCommandsOfControllersAndItsChannelsAndParamsWithUniversalKeys(Collection<Controller> controllersIn) {
        if (controllersIn == null || controllersIn.size() == 0) {
            return new LinkedHashMap<String, String>();
        }
        LinkedHashMap<String, String> uniqueCommandsWithUniversalKeys = new LinkedHashMap<String, String>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (Controller controller : controllersIn) {
            //get all command keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfController(controller)) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller));
                    uniqueCommands.add(commandKey);
                }
            }

            // Channel keys are first reduced within this controller. A key shared by two of its
            // channels never reaches the cross-controller check.
            LinkedHashMap<String, Channel> allChannelsWithUniqueKeys = getAllUniqueCommandsKeysOfChannels_withChannels(controller);
            for(String commandKey : allChannelsWithUniqueKeys.keySet()) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, allChannelsWithUniqueKeys.get(commandKey)));
                    uniqueCommands.add(commandKey);
                }
            }

            LinkedHashMap<String, ControllersParameter> allParamsWithUniqueKeys = getAllUniqueCommandsKeysOfParams_withParams(controller);
            for(String commandKey : allParamsWithUniqueKeys.keySet()) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithUniversalKeys.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithUniversalKeys.put(commandKey, UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller, allParamsWithUniqueKeys.get(commandKey)));
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithUniversalKeys;
    }

    /**
     * Keys shared by two or more channels are excluded. Any exception is logged and yields an
     * empty set rather than propagating.
     */
    private static LinkedHashSet<String> getAllUniqueCommandsKeysOfChannels(Controller controllerIn) {
        try {
            LinkedHashSet<String> allUniqueCommandsKeysOfChannels = new LinkedHashSet<String>();
            LinkedHashSet<String> allNonUniqueCommandsKeysOfChannels = new LinkedHashSet<String>();

            ArrayList<Channel> controllerChannels = new ArrayList<Channel>();
            // If getChannels() throws, the empty list is kept, so the loop below adds nothing.
            try {
                controllerChannels = controllerIn.getChannels();
            } catch (Exception ex) {
                MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllUniqueCommandsKeysOfChannels() Exception = " + ex);
            }
            for (Channel channel : controllerChannels) {
                //sort unique and non-unique keys
                CollectionHelper.sortStringsToUniqueAndNotUnique(allUniqueCommandsKeysOfChannels,
                        allNonUniqueCommandsKeysOfChannels,
                        getAllCommandsKeysOfChannel(controllerIn, channel.getNumber()));
            }

            return allUniqueCommandsKeysOfChannels;
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper getAllUniqueCommandsKeysOfChannels() Exception = " + ex);
            return new LinkedHashSet<String>();
        }
    }

    /**
     * Unlike getAllUniqueCommandsKeysOfChannels, nothing is caught here, so an exception from
     * getChannels() or key lookup reaches the caller.
     */
    private static LinkedHashMap<String, Channel> getAllUniqueCommandsKeysOfChannels_withChannels(Controller controllerIn) {
        LinkedHashMap<String, Channel> uniqueCommandsWithChannels = new LinkedHashMap<String, Channel>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (Channel channel : controllerIn.getChannels()) {
            //get all command keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfChannel(controllerIn, channel.getNumber())) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithChannels.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithChannels.put(commandKey, channel);
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithChannels;
    }

    /**
     * Keeps only keys produced by exactly one parameter of this controller. Nothing is caught
     * here.
     */
    private static LinkedHashSet<String> getAllUniqueCommandsKeysOfParams(Controller controllerIn) {
        LinkedHashSet<String> allUniqueCommandsKeysOfParams = new LinkedHashSet<String>();
        LinkedHashSet<String> allNonUniqueCommandsKeysOfParams = new LinkedHashSet<String>();

        for (ControllersParameter param : controllerIn.getParameters()) {
            //sort unique and non-unique keys
            CollectionHelper.sortStringsToUniqueAndNotUnique(allUniqueCommandsKeysOfParams,
                    allNonUniqueCommandsKeysOfParams,
                    getAllCommandsKeysOfParam(controllerIn, param.getNumber()));
        }

        return allUniqueCommandsKeysOfParams;
    }

    /**
     * Maps each key produced by exactly one parameter to that parameter. Keys seen twice are
     * dropped and stay dropped.
     */
    private static LinkedHashMap<String, ControllersParameter> getAllUniqueCommandsKeysOfParams_withParams(Controller controllerIn) {
        LinkedHashMap<String, ControllersParameter> uniqueCommandsWithParams = new LinkedHashMap<String, ControllersParameter>();
        LinkedHashSet<String> uniqueCommands = new LinkedHashSet<String>();
        LinkedHashSet<String> repeatedCommands = new LinkedHashSet<String>();

        for (ControllersParameter param : controllerIn.getParameters()) {
            //get all commands keys, sort duplicates and non-duplicated
            for(String commandKey : getAllCommandsKeysOfParam(controllerIn, param.getNumber())) {
                if (uniqueCommands.contains(commandKey) || repeatedCommands.contains(commandKey)) {
                    //not unique command, sort as repeated
                    uniqueCommandsWithParams.remove(commandKey);
                    uniqueCommands.remove(commandKey);
                    repeatedCommands.add(commandKey);
                } else {
                    //unique command
                    uniqueCommandsWithParams.put(commandKey, param);
                    uniqueCommands.add(commandKey);
                }
            }
        }

        return uniqueCommandsWithParams;
    }

    /**
     * Only channels whose value differs from oldChannelsValues, or that have no old entry, go to
     * the type helper. Example: old {1:0, 2:5} and current 1=0, 2=7, 3=1 gives {2:7, 3:1}.
     */
    static ArrayList<String> getSpeechTagsForNewChannelsValues(Controller controller, ArrayList<Channel> allChannels, Map<Integer, Integer> oldChannelsValues) {
        //get only changed channels
        LinkedHashMap<Integer, Integer> newChannelsValues = new LinkedHashMap<Integer, Integer>();
        for (Channel channel : allChannels) {
            int channelNumber = channel.getNumber();
            int newChannelValue = ChannelsHelper.getChannelValueAsInteger(channel);
            Integer oldValue = oldChannelsValues.get(channelNumber);
            // oldValue is unboxed here after the null test, so the comparison is by value, not by
            // reference.
            boolean channelValueChanged = oldValue == null || newChannelValue != oldValue;

            if (channelValueChanged) {
                newChannelsValues.put(channelNumber, newChannelValue);
            }
        }
        // Returning before getType() means an unchanged controller never needs a resolvable type.
        if (newChannelsValues.size() == 0) {
            return new ArrayList<>();
        }
        ControllerType controllerType;
        try {
            controllerType = controller.getType();
        } catch (Exception ex) {
            return new ArrayList<>();
        }
        return ControllersHelpersFactory.getHelper(controllerType).getSpeechTagsForNewChannelsValues(newChannelsValues, controller.getParameters());
    }

    static String getSpeechTagConnected(Controller controller) {
        // parameter number -99 holds the "connected" speech tag
        ControllersParameter paramConnected = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());

        return paramConnected == null ? "" : paramConnected.getTitle();
    }

    static String getSpeechTagDisconnected(Controller controller) {
        // parameter number -98 holds the "disconnected" speech tag
        ControllersParameter paramDisconnected = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());

        return paramDisconnected == null ? "" : paramDisconnected.getTitle();
    }

    /**
     * A null controller is treated as accepting any value. The mode value is read from the
     * controller itself.
     */
    static boolean isValueCorrectOfChannel(Controller controller, int numberOfChannel, String value) {
        if (controller == null) {
            return true;
        } else {
            return controller.getHelper().isValueCorrectOfChannel(ControllersParametersHelper.getValueOfModeParam(controller), numberOfChannel, value);
        }
    }

    /**
     * No null check here. The caller supplies the mode value instead of it being read from the
     * parameters.
     */
    public static boolean isValueCorrectOfChannel(Controller controller, int numberOfChannel, int value, byte modeValue) {
        return controller.getHelper().isValueCorrectOfChannel(modeValue, numberOfChannel, value);
    }

    static boolean isValueOfControllerHasTextTypeForInputByUser(ControllerType controllerType, byte modeValue) {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controllerType);

        return controllerHelper.isValueOfControllerHasTextTypeForInputByUser(modeValue);
    }

    /**
     * Unlike the other lookups in this class, getType() is not guarded, so its exception reaches
     * the caller.
     */
    public static boolean isDiscreteChannelWithTwoValuesOnly(Controller controller, int numOfChannel) {
        if (controller == null) {
            return false;
        }
        // parameter number 0 is the mode parameter
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null) {
            MivoLinLogWriter.getInstance().addLog("ControllersHelper isDiscreteChannelWithTwoValuesOnly() RETURN false, paramMode == NULL");
            return false;
        }
        byte modeValue = paramMode.getValue();

        return ControllersHelpersFactory.getHelper(controller.getType()).isDiscreteChannelWithTwoValuesOnly(modeValue, numOfChannel);
    }

    /**
     * A null collection gives an empty set. Equal database ids collapse, and first-seen order is
     * kept.
     */
    public static LinkedHashSet<Integer> getIdsInDb(Collection<Controller> controllers) {
        if(controllers == null){
            return new LinkedHashSet<>();
        }
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        for(Controller controller : controllers){
            ids.add(controller.getIdInDb());
        }
        return ids;
    }
    /**
     * No null guard. Equal uids collapse into one entry.
     */
    public static LinkedHashSet<ControllerUid> getControllersUids (Collection<Controller> controllers){
        LinkedHashSet<ControllerUid> uids = new LinkedHashSet<>();
        for (Controller controller : controllers){
            uids.add(controller.getUid());
        }
        return uids;

    }

    public static LinkedHashSet<ControllerIdentifier> getControllersIdentifiers(Collection<Controller> controllers) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            controllersIdentifiers.add(controller.getIdentifier());
        }
        return controllersIdentifiers;
    }

    /**
     * Keeps first-seen order and drops identifiers equal to an earlier one. Each contains call
     * scans the list, so this is O(n²).
     */
    public static ArrayList<ControllerIdentifier> getControllersIdentifiersAsArrayList(Collection<Controller> controllers) {
        ArrayList<ControllerIdentifier> controllersIdentifiers = new ArrayList<>();
        for (Controller controller : controllers) {
            if (!controllersIdentifiers.contains(controller.getIdentifier())) {
                controllersIdentifiers.add(controller.getIdentifier());
            }
        }
        return controllersIdentifiers;
    }

    /**
     * Matches systemKey with exact String.equals against the identifier's systemKey field.
     */
    public static LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<ControllerIdentifier> controllersIdentifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getIdentifier().systemKey.equals(systemKey) && !controllersIdentifiers.contains(controller.getIdentifier())) {
                controllersIdentifiers.add(controller.getIdentifier());
            }
        }
        return controllersIdentifiers;
    }

    public static LinkedHashSet<Integer> getControllersIdsInDbOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Integer> controllersIds = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getIdentifier().systemKey.equals(systemKey) && !controllersIds.contains(controller.getIdInDb())) {
                controllersIds.add(controller.getIdInDb());
            }
        }
        return controllersIds;

    }

    /**
     * This one filters on getSystemKey() rather than on the identifier's systemKey field.
     */
    public static LinkedHashSet<Controller> getControllersOfSystemBySystemKey(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Controller> controllerLinkedHashSet = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if (controller.getSystemKey().equals(systemKey)) {
                if (!controllerLinkedHashSet.contains(controller)) controllerLinkedHashSet.add(controller);
            }
        }
        return controllerLinkedHashSet;
    }

    /**
     * Both the argument and every stored MAC pass through formatMac, so they are compared in the
     * same form. The first match in iteration order wins. With no match, an undefined identifier
     * is returned instead of null.
     */
    static ControllerIdentifier getIdentifierOfControllerByMac(Collection<Controller> controllers, String systemKey, String mac) {
        mac = formatMac(mac);
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac)
                    && controller.getSystemKey().equals(systemKey))
                return controller.getIdentifier();
        }
        return ControllerIdentifierUtils.createUndefined();
    }

    /**
     * Returns every controller with this MAC regardless of system, possibly an empty list.
     */
    static ArrayList<Controller> getControllersOfMac(Collection<Controller> controllers, String mac) {
        mac = formatMac(mac);

        ArrayList<Controller> matchingControllers = new ArrayList<>();
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac)) {
                matchingControllers.add(controller);
            }
        }
        return matchingControllers;
    }

    /**
     * Same matching as getIdentifierOfControllerByMac, but returns the controller itself, or null
     * when none matches.
     */
    static Controller getControllerOfSystemByMac(Collection<Controller> controllers, String systemKey, String mac) {
        mac = formatMac(mac);
        for (Controller controller : controllers) {
            if (formatMac(controller.getMAC()).equals(mac) && controller.getIdentifier().systemKey.equals(systemKey))
                return controller;
        }
        return null;
    }

    /**
     * Reports keys only for entities of controller1, computed from controller1. A channel or
     * parameter missing in controller2 counts as different. Entities that exist only in
     * controller2 are never reported. The controller key is added when the two controllers' keys
     * differ.
     */
    public static LinkedHashSet<String> getKeysOfDifferentEntities(Controller controller1, Controller controller2) {
        LinkedHashSet<String> differentEntities = new LinkedHashSet<>();
        String controllerKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller1);
        if (!controllerKey1.equals(UniversalKeyHelper_ControllerIdentifier.createKeyForController(controller2))) {
            differentEntities.add(controllerKey1);
        }
        for (Channel channel1 : controller1.getChannels()) {
            String channelKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller1, channel1);
            Channel channel2 = ChannelsHelper.getChannelByNumb(controller2.getChannels(), channel1.getNumber());
            if (channel2 == null) {
                differentEntities.add(channelKey1);
                continue;
            }
            String channelKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller2, channel2);
            if (!channelKey1.equals(channelKey2)) {
                differentEntities.add(channelKey1);
            }
        }
        for (ControllersParameter param1 : controller1.getParameters()) {
            String paramKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller1, param1);
            ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(param1.getNumber(), controller2.getParameters());
            if (param2 == null) {
                differentEntities.add(paramKey1);
                continue;
            }
            String paramKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForParam(controller2, param2);
            if (!paramKey1.equals(paramKey2)) {
                differentEntities.add(paramKey1);
            }
        }

        // A second pass compares parameter mask keys. A parameter can be reported by either pass,
        // or by both when its plain key and mask key each differ.
        for (ControllersParameter param1 : controller1.getParameters()) {
            String paramKey1 = UniversalKeyHelper_ControllerIdentifier.createKeyForParamMask(controller1, param1);
            ControllersParameter param2 = ControllersParametersHelper.getParamByNumber(param1.getNumber(), controller2.getParameters());
            if (param2 == null) {
                differentEntities.add(paramKey1);
                continue;
            }
            String paramKey2 = UniversalKeyHelper_ControllerIdentifier.createKeyForParamMask(controller2, param2);
            if (!paramKey1.equals(paramKey2)) {
                differentEntities.add(paramKey1);
            }
        }

        return differentEntities;
    }

    /**
     * Selection sort by getIdInSystem(), O(n²). Ties keep input order because only a strictly
     * smaller id replaces the current minimum. Example: ids 3, 1, 2 come out as 1, 2, 3. An empty
     * collection returns an empty set without touching unsortedQ.
     */
    public static LinkedHashSet<Controller> sortControllersByIdInSystem(Collection<Controller> controllers) {
        LinkedHashSet<Controller> sortedControllers = new LinkedHashSet<>();
        ArrayList<Controller> unsortedQ = new ArrayList<>(controllers);
        // The bound is the original size, which equals unsortedQ's size before the first removal.
        // Each pass removes exactly one element, so get(0) always has something to read.
        for (int i = 0; i < controllers.size(); i++) {
            int minIdx = 0;
            int minIdInSystem = unsortedQ.get(minIdx).getIdInSystem();
            for (int j = 1; j < unsortedQ.size(); j++) {
                if (unsortedQ.get(j).getIdInSystem() < minIdInSystem) {
                    minIdInSystem = unsortedQ.get(j).getIdInSystem();
                    minIdx = j;
                }
            }
            // The result is a LinkedHashSet, so a controller equal to one already added is not
            // added again. The set can therefore be smaller than the input.
            sortedControllers.add(unsortedQ.get(minIdx));
            unsortedQ.remove(minIdx);
        }
        return sortedControllers;
    }
}
