package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.channels.virtual.VirtualChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddDataHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.HomeNetworkData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUidUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ControllersHelper {

    //====================================================================
    // Create the identifiers for the controllers that have none
    public static void createIdentifiersForControllersWithoutIdentifiers(
            LinkedHashSet<Controller> controllers,
            Map<String, Collection<String>> devicesMacsBySystemKey,
            Map<String, Collection<Integer>> occupiedControllersIdsInSystemsBySystemKey)
    {
        //====================
        // Prevent controllers ID = 0
        for (String curSystemKey : occupiedControllersIdsInSystemsBySystemKey.keySet())
        {
            Collection<Integer> occupiedControllersIdsBySystemKeyOfCurrentSystem =
                    occupiedControllersIdsInSystemsBySystemKey.get(curSystemKey);
            if (occupiedControllersIdsBySystemKeyOfCurrentSystem != null)
            {
                // Seeds 0 into every occupied-ID set already in the map so the generator never
                // hands out 0. The caller's collections are changed in place, so they must be
                // mutable.
                occupiedControllersIdsBySystemKeyOfCurrentSystem.add(0);
            }
        }
        //====================

        for (Controller curController : controllers)
        {
            // Skip the controllers that already have a defined identifier
            if (curController.getIdentifier() != null && !curController.getIdentifier().isUndefined())
            {
                // A controller that has a defined identifier keeps it, and its ID is not added to
                // the occupied sets here. The caller's sets must already hold such IDs.
                continue;
            }

            // The lookup below compares this formatted string with the entries of
            // devicesMacsBySystemKey, so those entries must be stored in the same format.
            String macHex = formatMac(curController.getMAC());

            //====================
            // Get the system key of this MAC
            String macInSystemKey = "";
            // The first system key whose MAC collection holds this MAC wins. If a MAC is listed
            // under several systems, the map's iteration order decides which one is used.
            Iterator<String> devicesMacsBySystemKeyIt = devicesMacsBySystemKey.keySet().iterator();
            while (devicesMacsBySystemKeyIt.hasNext())
            {
                String curSystemKey = devicesMacsBySystemKeyIt.next();
                Collection<String> devicesMacsBySystemKeyVal = devicesMacsBySystemKey.get(curSystemKey);
                if (devicesMacsBySystemKeyVal != null)
                {
                    if (devicesMacsBySystemKeyVal.contains(macHex))
                    {
                        macInSystemKey = curSystemKey;
                        break;
                    }
                }
            }
            //====================

            if (macInSystemKey.length() == 0)
            {
                // Invalid controller
                continue;
            }

            // Add the list, if it absent
            if (occupiedControllersIdsInSystemsBySystemKey.get(macInSystemKey) == null)
            {
                // This is the first controller seen for this system. The set is wrapped in a
                // HashSet because the singleton list cannot be modified, and the chosen ID is
                // added to it later.
                occupiedControllersIdsInSystemsBySystemKey.put(macInSystemKey, new HashSet<Integer>(Collections.singletonList(0)));
            }

            // Get the new free ID in system for this controller
            int idInSystem = getFreeIdInSystem(macInSystemKey, occupiedControllersIdsInSystemsBySystemKey);

            // The ID of creator is the current device's MAC
            byte[] idOfCreator = DeviceHelper.getDeviceMacAsByteArray(AppCore.getContext());

            // Logging only; the creator MAC is written out as hex.
            MivoLinLogWriter.getInstance().addLog("ControllersHelper createIdentifiersForControllersWithoutIdentifiers()" +
                    " new ControllerUid(), idInSystem = " + idInSystem +
                    ", idOfCreator = " + Converter.bytesToHex(idOfCreator));

            // Each new uid gets the generated number, this device's MAC as creator, and a fresh
            // creation time.
            ControllerUid uid = new ControllerUid(idInSystem, idOfCreator, ControllerUidUtils.createCreationTime());
            //====================

            // Create the identifier of the controller
            // and set it to the related controller
            ControllerIdentifier controllerIdentifier = new ControllerIdentifier(macInSystemKey, uid, false, false, -2);

            MivoLinLogWriter.getInstance().addLog("ControllersHelper createIdentifiersForControllersWithoutIdentifiers()" +
                    " controllerIdentifier = " +
                    controllerIdentifier);

            // The ID is recorded as occupied right after this, so the next controller in the same
            // system gets a different number. Without that step, two controllers in one pass could
            // share an ID.
            curController.setIdentifier(controllerIdentifier);

            // This number must be add to the list for new ID generation
            occupiedControllersIdsInSystemsBySystemKey.get(macInSystemKey).add(idInSystem);
        }
    }


    //========================================
    // Free ID
    private static int getFreeIdInSystem(String systemKey, Map<String, Collection<Integer>> occupiedControllersIdsInSystemsBySystemKey) {
        Collection<Integer> occupiedControllersIdsInSystemsBySystemKeyRes =
                occupiedControllersIdsInSystemsBySystemKey.get(systemKey);

        // Prevent controllers ID = 0
        if (occupiedControllersIdsInSystemsBySystemKeyRes != null) {
            // Adds 0 again so the rule also holds when the caller did not seed the set. Adding to
            // a set that already holds 0 changes nothing.
            occupiedControllersIdsInSystemsBySystemKeyRes.add(0);
        }

        // Returns a number not in the occupied collection. This collection is never null when
        // called from createIdentifiersForControllersWithoutIdentifiers, because the key is added
        // just before.
        return IDGenerator.createNewId(occupiedControllersIdsInSystemsBySystemKeyRes);
    }


    //====================================================================
    // Identifier
    public static Map<String, Collection<Integer>> getOccupiedControllersIdsInSystemBySystemKeys(Collection<ControllerAddData> controllerAddData)
    {
        // Builds one occupied-ID set per system key. The sets are mutable HashSets because
        // createIdentifiersForControllersWithoutIdentifiers adds 0 and new IDs to them.
        Map<String, Collection<Integer>> controllersIdsInSystemBySystemKeyRes = new HashMap<>();

        for (ControllerAddData controllerAddDataItem : controllerAddData)
        {
            // Entries with no identifier, or an undefined one, take no ID. Empty input gives an
            // empty map.
            if (controllerAddDataItem.controllerIdentifier == null ||
                    controllerAddDataItem.controllerIdentifier.isUndefined())
            {
                continue;
            }

            String systemKey = controllerAddDataItem.controllerIdentifier.systemKey;
            if (controllersIdsInSystemBySystemKeyRes.get(systemKey) == null)
            {
                controllersIdsInSystemBySystemKeyRes.put(systemKey, new HashSet<Integer>());
            }
            // Duplicate numbers in one system collapse in the set.
            controllersIdsInSystemBySystemKeyRes.get(systemKey).add(controllerAddDataItem.controllerIdentifier.uid.getNumberInSystemAsInt());
        }

        // Prevent controllers ID = 0
        for (String systemKey : controllersIdsInSystemBySystemKeyRes.keySet())
        {
            // 0 is marked occupied only for systems that appear here. Other systems get it when
            // createIdentifiersForControllersWithoutIdentifiers creates their set.
            controllersIdsInSystemBySystemKeyRes.get(systemKey).add(0);
        }


        return controllersIdsInSystemBySystemKeyRes;
    }
    //====================================================================


    //====================================================================
    // Home network
    static boolean isHomeNetworkDataEquals(Controller controller, String ssid, String pass)
    {
        // Both the SSID and the password must match. A null controller, SSID, password or stored
        // hash gives false.
        return (controller != null) &&
                isHomeNetworkSsidEquals(controller, ssid) &&
                isHomeNetworkPasswordEquals(controller, pass);
    }

    private static boolean isHomeNetworkSsidEquals(Controller controller, String ssid)
    {
        if ((controller == null) || (ssid == null))
        {
            return false;
        }

        String homeNetworkSsidHash = controller.getHomeNetworkSsidHash();
        if (homeNetworkSsidHash == null)
        {
            return false;
        }

        // The stored hash is compared as a string with encryptData of the candidate. This works
        // only while encryptData gives the same output for the same input.
        String newSsidHash = ControllerAddDataHelper.encryptData(ssid);
        return homeNetworkSsidHash.equals(newSsidHash);
    }

    private static boolean isHomeNetworkPasswordEquals(Controller controller, String pass)
    {
        if ((controller == null) || (pass == null))
        {
            return false;
        }

        String homeNetworkPasswordHash = controller.getHomeNetworkPasswordHash();
        if (homeNetworkPasswordHash == null)
        {
            return false;
        }

        String newPasswordHash = ControllerAddDataHelper.encryptData(pass);
        return homeNetworkPasswordHash.equals(newPasswordHash);
    }


    // Set the home network data and its hashes for existing controller
    static void setHomeNetworkForController(Controller controller, String ssid, String pass)
    {
        // The hashes and the plain data are set together, so isHomeNetworkDataEquals matches what
        // is stored here. The controller must be non-null.
        String ssidHash = ControllerAddDataHelper.encryptData(ssid);
        String passHash = ControllerAddDataHelper.encryptData(pass);
        HomeNetworkData homeNetworkData =
                new HomeNetworkData(ssid, pass);

        controller.setHomeNetworkSsidHash(ssidHash);
        controller.setHomeNetworkPasswordHash(passHash);
        controller.setHomeNetworkData(homeNetworkData);
    }
    //====================================================================


    //====================================================================
    // Identifier
    static void setIdentifierData(Controller controller, int numberInSystem,
                                  byte[] creatorId,
                                  boolean confirmed)
    {
        if (controller == null)
        {
            return;
        }

        // The controller must already have an identifier with a uid. Only a null controller is
        // tolerated.
        controller.getIdentifier().uid.setNumberInSystem(numberInSystem);
        controller.getIdentifier().uid.setCreator(creatorId);
        controller.getIdentifier().confirmed = confirmed;
    }

    static void setIdentifierDataWithTime(Controller controller, int numberInSystem,
                                  byte[] creatorId,
                                  boolean confirmed,
                                  long creationTime, boolean confirmedCreationTime)
    {
        if (controller == null)
        {
            return;
        }

        // Same as setIdentifierData, but also sets the uid creation time and whether that time is
        // confirmed.
        controller.getIdentifier().uid.setNumberInSystem(numberInSystem);
        controller.getIdentifier().uid.setCreator(creatorId);
        controller.getIdentifier().confirmed = confirmed;

        // The creation time of the uid
        controller.getIdentifier().uid.setCreationTime(creationTime);
        // Confirmation of the creation time
        controller.getIdentifier().confirmedUidCreationTime = confirmedCreationTime;
    }
    //====================================================================


    //====================================================================
    // Independence output
    public static LinkedHashSet<String> getKeysOfIndependenceOutImpulseChannels(Controller controller)
    {
        // A controller with no type or no mode parameter (parameter number 0) gives an empty set.
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new LinkedHashSet<>();
        }

        Collection<Channel> channels = controller.getChannels();

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getKeysOfIndependenceOutImpulseChannels() RETURN false, paramMode == NULL");
            return new LinkedHashSet<>();
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        // The helper for the controller type picks the physical impulse outputs for the current
        // mode.
        LinkedHashSet<String> keys = helper.getKeysOfIndependenceOutImpulseChannels(curModeParVal, channels, controller.getParameters(), controller);

        //==========
        // Virtual channels
        LinkedHashSet<String> keysVirtual = getKeysOfIndependenceOutImpulseVirtualChannels(controller);
        // Virtual button keys are appended after the physical ones. The LinkedHashSet keeps that
        // order and drops duplicate keys. The set returned by the helper is modified.
        keys.addAll(keysVirtual);
        //==========

        return keys;
    }

    private static LinkedHashSet<String> getKeysOfIndependenceOutImpulseVirtualChannels(Controller controller)
    {
        if (controller == null)
        {
            return new LinkedHashSet<>();
        }


        LinkedHashSet<String> res = new LinkedHashSet<>();


        // The number of virtual-channel parameters in use bounds which parameters isChannelUsed
        // checks. The controller must have a helper.
        int maxParamVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
        // If virtual channel is a button
        // and it is used,
        // then we add the channel to the list
        Collection<Channel> channels = controller.getChannels();
        for (Channel curChannel : channels)
        {
            // Button
            if (VirtualChannelsHelper.isButtonByNumber(curChannel.getNumber()))
            {
                // It is used
                if (VirtualChannelsHelper.isChannelUsed(curChannel.getNumber(), controller.getParameters(), maxParamVirtualChannelIndex)
                )
                {
                    // Add it
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                    // Only virtual buttons that are in use give a key. Flags are handled by the
                    // trigger variant.
                    res.add(channelKey);
                }
            }
        }


        return res;
    }


    public static LinkedHashSet<String> getKeysOfIndependenceOutTriggerChannels(Controller controller)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new LinkedHashSet<>();
        }

        Collection<Channel> channels = controller.getChannels();

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getKeysOfIndependenceOutTriggerChannels() RETURN false, paramMode == NULL");
            return new LinkedHashSet<>();
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        // Unlike the impulse variant, the helper is not given the parameter list here.
        LinkedHashSet<String> keys = helper.getKeysOfIndependenceOutTriggerChannels(curModeParVal, channels, controller);

        //==========
        // Virtual channels
        LinkedHashSet<String> keysVirtual = getKeysOfIndependenceOutTriggerVirtualChannels(controller);
        // Virtual flag keys are appended after the physical trigger keys, with duplicates dropped.
        keys.addAll(keysVirtual);
        //==========


        return keys;
    }

    private static LinkedHashSet<String> getKeysOfIndependenceOutTriggerVirtualChannels(Controller controller)
    {
        if (controller == null)
        {
            return new LinkedHashSet<>();
        }


        LinkedHashSet<String> res = new LinkedHashSet<>();


        int maxParamVirtualChannelIndex = controller.getHelper().getNumberOfParamVirtualChannelsUsed();
        // If virtual channel is a flag
        // and it is used,
        // then we add the channel to the list
        Collection<Channel> channels = controller.getChannels();
        for (Channel curChannel : channels)
        {
            // Flag
            if (VirtualChannelsHelper.isFlagByNumber(curChannel.getNumber()))
            {
                // It is used
                if (VirtualChannelsHelper.isChannelUsed(curChannel.getNumber(), controller.getParameters(), maxParamVirtualChannelIndex)
                )
                {
                    // Add it
                    String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
                    // Only virtual flags that are in use give a key.
                    res.add(channelKey);
                }
            }
        }


        return res;
    }
    //====================================================================


    //====================================================================
    // Scripts
    public static Map<String, String> getTitlesByCommandsKeysOfCurChannel(String language, Controller controller, int channelNum,
                                                                          int paramIndex, Map<Integer, ArrayList<String>> commandsOfChannelByChannelNumber)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new HashMap<>();
        }

        ArrayList<String> commandsKeysOfCurChannel =
                commandsOfChannelByChannelNumber.get(channelNum);
        // A channel number with no command list, or a channel missing from the controller, gives
        // an empty map.
        if (commandsKeysOfCurChannel == null)
        {
            return new HashMap<>();
        }

        Channel curChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelNum);
        if (curChannel == null)
        {
            return new HashMap<>();
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Titles are keyed by command key and built by the helper for the controller type.
        Map<String, String> resMap = helper.getCommandTitles(language, channelKey, commandsKeysOfCurChannel, paramIndex);
        return resMap;
    }
    //====================================================================


    //====================================================================
    // Values management
    public static Channel getChannelByKey(Controller controller, String channelKey)
    {
        if (controller == null)
        {
            return null;
        }

        return ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
    }

    public static int convertChannelValueFromUiToModel(Controller controller, int channelNum, String channelValueAtUI, int paramMode)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            // Integer.MIN_VALUE signals failure, so callers must check for it before using the
            // result as a value.
            return Integer.MIN_VALUE;
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            // The classic path uses the paramMode passed in by the caller, not the controller's
            // stored mode.
            return helper.convertChannelValueFromUiToModel(paramMode, channelNum, channelValueAtUI);
        }
        // For energy monitor if IT exists
        else {
            // The channel belongs to an energy monitor that is in use, so the monitor converts it
            // and paramMode is ignored.
            return usedEnergyMonitorHelper.convertChannelValueFromUiToModel(channelNum, channelValueAtUI);
        }
    }

    public static int convertParamValueFromUiToModel(Controller controller, int paramNum, String paramValueAtUI)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return Integer.MIN_VALUE;
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper convertParamValueFromUiToModel() RETURN, paramMode == NULL");
            // A missing mode parameter also returns the Integer.MIN_VALUE failure value.
            return Integer.MIN_VALUE;
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.convertParamValueFromUiToModel(curModeParVal, paramNum, paramValueAtUI);
    }

    public static String convertChannelValueFromModelToUi(Controller controller, int channelNum, int channelValue, int paramMode)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            return helper.convertChannelValueFromModelToUi(paramMode, channelNum, channelValue);
        }
        // For energy monitor if IT exists
        else {
            return usedEnergyMonitorHelper.convertChannelValueFromModelToUi(channelNum, channelValue);
        }
    }

    public static String convertParamValueFromModelToUi(Controller controller, int paramNum, int paramValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper convertParamValueFromModelToUi() RETURN, paramMode == NULL");
            return "";
        }
        int curModeParVal = paramMode.getValue();

        // Reads the mode from parameter 0, then delegates to the overload. A missing mode gives
        // "".
        return convertParamValueFromModelToUi(controller, paramNum, paramValue, curModeParVal);
    }

    public static String convertParamValueFromModelToUi(Controller controller, int paramNum, int paramValue, int curModeParVal)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // The caller supplies the mode value, so the controller's parameter 0 is not read here.
        return helper.convertParamValueFromModelToUi(curModeParVal, paramNum, paramValue);
    }

    //====================================================================
    // Vocabulary
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfControllersOfNeedfulControllersOnly(LinkedHashMap<String, LinkedHashSet<String>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        // The voice-tag maps are keyed by controller MAC. Only entries for the MACs of
        // needfulControllers are kept.
        return CollectionHelper.getLinkedHashSetOfNeedfulKeysOnly(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> getVoiceTagsOfChannelsOrParamsOfNeedfulControllersOnly(LinkedHashMap<String, Map<Integer, LinkedHashSet<String>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_Integer(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<String, LinkedHashSet<String>>> getVoiceTagsOfControllerCommandsOfNeedfulControllersOnly(LinkedHashMap<String, Map<String, LinkedHashSet<String>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_String(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }

    public static LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> getVoiceTagsOfCommandsOfChannelsOrParamsOfNeedfulControllersOnly(LinkedHashMap<String, Map<Integer, Map<String, LinkedHashSet<String>>>> allControllersVoiceTags, Collection<Controller> needfulControllers)
    {
        return CollectionHelper.getMapsOfNeedfulKeysOnly_IntegerMapString(allControllersVoiceTags, ControllersHelper.getControllersMacs(needfulControllers));
    }
    //====================================================================


    //====================================================================
    // Scenarios structures converting
    //====================================================================
    public static String getCommandKeyOfControllerByChannelsValues(Controller controller, Map<Integer, Integer> channelsValues)
    {
        // A null controller, or a null or empty channel map, gives "".
        if (
                (controller == null) ||
                        (channelsValues == null) ||
                        (channelsValues.size() == 0)
        )
        {
            return "";
        }

        // Mode
        int paramMode = ControllersParametersHelper.getValueOfModeParam(controller);

        // This uses the controller's own helper and not the factory. The controller type is not
        // checked here.
        ControllerHelperBase helper = controller.getHelper();
        return helper.getCommandKeyOfControllerByChannelsValues(paramMode, channelsValues);
    }

    // Command title by channel value
    public static String getCommandTitleByChannelValue(Controller controller, int channelNum, int channelValue)
    {
        // This needs a non-null controller, because getChannel is called on it below. The command
        // key may be "", and it is then passed on as is.
        String commandKey = ControllersHelper.getCommandKeyByChannelValue(
                controller,
                channelNum, channelValue);

        Channel curChannel = controller.getChannel(channelNum);
        if (curChannel == null)
        {
            return "";
        }

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, curChannel);
        String commandAliasAtChannel = ChannelCommandsManager.getInstance().getAliasOfCommandOfChannel(
                controller.getSystemKey(),
                channelKey,
                commandKey);

        return commandAliasAtChannel;
    }

    public static String getCommandKeyByChannelValue(Controller controller, int channelNum, int channelValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Virtual channels have the UNIVERSAL commands types
        if (controller.getHelper().isVirtualChannel(channelNum))
        {
            // Virtual channels are decided before the mode is read, so they get a key even when
            // parameter 0 is missing.
            return ControllersHelper.getCommandKeyByChannelValueOfVirtualChannel(channelValue);
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getCommandKeyByChannelValue() RETURN, paramMode == NULL");
            return "";
        }
        int modeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Separate - for energy monitor
        EnergyMonitorHelper usedEnergyMonitorHelper = getUsedEnergyMonitorHelperOfChannel(helper, controller.getParameters(), channelNum);
        // For the classic controller
        if (usedEnergyMonitorHelper == null) {
            // Classic channels are mapped by the helper for the current mode and the controller's
            // channel list.
            return helper.getCommandKeyByChannelValue(modeParVal, channelNum, channelValue, controller.getChannels());
        }
        // For energy monitor if IT exists
        else {
            // The key for an energy monitor channel does not depend on channelNum or channelValue.
            return usedEnergyMonitorHelper.getCommandKeyByChannelValue();
        }
    }
    /**
     * 0 gives OutOff, any positive value gives OutOn, and a negative value gives "". For example,
     * 5 gives OutOn and -1 gives "".
     */
    private static String getCommandKeyByChannelValueOfVirtualChannel(int channelValue)
    {
        String res = "";

        if (channelValue == 0)
        {
            res = ChannelCommandType.OutOff.toString();
        }

        else if (channelValue > 0)
        {
            res = ChannelCommandType.OutOn.toString();
        }

        return res;
    }

    public static String getCommandKeyByParamValue(Controller controller, int paramNum, int paramValue)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return "";
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getCommandKeyByParamValue() RETURN, paramMode == NULL");
            return "";
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        // Uses the mode from parameter 0. A missing mode gives "".
        return helper.getCommandKeyByParamValue(curModeParVal, paramNum, paramValue);
    }

    public static int getControllerCommandValueByCommandKeyAndChannelsValues(Controller controller, String commandKey, Map<Integer, Integer> channelsValues)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return Integer.MIN_VALUE;
        }

        // Mode
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if (paramMode == null)
        {
            MivoLinLogWriter.getInstance().addLog("" +
                    "ControllersHelper getControllerCommandValueByCommandKeyAndChannelsValues() RETURN, paramMode == NULL");
            // Integer.MIN_VALUE signals a null controller, a missing type or a missing mode.
            return Integer.MIN_VALUE;
        }
        int curModeParVal = paramMode.getValue();

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        return helper.getControllerCommandValueByCommandKeyAndChannelsValues(curModeParVal, commandKey, channelsValues);
    }
    //====================================================================


    //====================================================================
    // Statistics
    @SuppressWarnings("unchecked")
    public static ArrayList<Integer> getChannelsNumbersOfStatistics(Controller controller)
    {
        if ((controller == null) ||
                (controller.getType() == null))
        {
            return new ArrayList<>();
        }

        //====================
        // The firmware version for statistics
        int currentFirmwareVersion = controller.getFirmwareVersion();

        // Statistics channels depend on the firmware version reported by the controller.
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());

        // Physical statistics channels of the controller
        LinkedHashSet resLHS = new LinkedHashSet<>(helper.getChannelsNumbersOfStatistics(currentFirmwareVersion));
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                "getChannelsNumbersOfStatistics() 0 res.size = " + resLHS.size());
        //====================

        //==========
        // Energy monitor
        for (EnergyMonitorHelper curEnergyMonitorHelper : helper.getEnergyMonitorHelpers())
        {
            // Null entries and monitors that the parameters mark as unused add no channels.
            if (
                    (curEnergyMonitorHelper != null) &&
                            (curEnergyMonitorHelper.isEnergyMonitorUsed(controller.getParameters()))
            )
            {
                // The set is a raw LinkedHashSet, hence the unchecked warning. It drops channel
                // numbers already added by the physical list.
                resLHS.addAll(curEnergyMonitorHelper.getChannelsNumbersOfStatistics());
            }

            MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                    "getChannelsNumbersOfStatistics() res.size = " + resLHS.size());
        }
        //==========

        // Mode-specific channels
        // Guard
        resLHS.addAll(getChannelsNumbersOfStatisticsByControllerMode_Guard(controller));

        // GSM
        resLHS.addAll(getChannelsNumbersOfStatisticsByControllerMode_Gsm(controller));


        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_ControllersHelper",
                "getChannelsNumbersOfStatistics() finish res.size = " + resLHS.size());


        // The list keeps insertion order: physical channels, then energy monitor, guard mode and
        // GSM mode channels, each number once.
        return new ArrayList<>(resLHS);
    }
    //====================================================================

}
