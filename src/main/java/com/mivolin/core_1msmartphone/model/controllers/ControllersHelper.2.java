package com.mivolin.core_1msmartphone.model.controllers;

import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.adddata.ControllerAddData;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.controller_uid.ControllerUid;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHelpers_Utils_Updater;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersHomeNetworkStatusHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffTouchHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffLedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.mode.ControllersChannelsBuilder;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControllersHelper {

    public static final String VISIBILITY_TRUE_STR = "visible";
    public static final String VISIBILITY_FALSE_STR = "gone";
    public static final int VISIBILITY_TRUE_INT = 1;
    public static final int VISIBILITY_FALSE_INT = 0;

    /**
     * Sentinels for "not known" sit at the minimum of their type and are detected with ==.
     * NUMBER_UNDEFINED and MODE_UNDEFINED use -1 instead.
     */
    public static final int WIFI_LEVEL_UNDEFINED = Integer.MIN_VALUE;
    public static final int NUMBER_UNDEFINED = -1;
    public static final byte VALUE_UNDEFINED_BYTE = Byte.MIN_VALUE;
    public static final int VALUE_UNDEFINED = Integer.MIN_VALUE;
    public static final long TIME_UNDEFINED = Long.MIN_VALUE;
    /**
     * All-zero MAC in the colon form that formatMac produces from a 12-character input.
     */
    public static final String NULL_MAC = "00:00:00:00:00:00";

    private static final String TAG = "1m_ControllersHelper";
    private static final String TAG_LOG = "ControllersHelper ";

    public static final byte MODE_UNDEFINED = -1;

    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_1 = 15;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_2 = 16;
    public static final int CONTROLLER_VISUAL_TYPE_SWITCH_3 = 17;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE = 24;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_RF_BRIDGE_HTTP = 38;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_4CH_COND = 41;
    public static final int CONTROLLER_VISUAL_TYPE_SMART_STRIP5CH = 65;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER4 = 27;
    public static final int CONTROLLER_VISUAL_TYPE_RGB_DIMMER = 4;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_TWO_IN = 36;
    public static final int CONTROLLER_VISUAL_TYPE_ROLLET_WITHOUT_IN = 37;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_1M = 23;
    public static final int CONTROLLER_VISUAL_TYPE_RF_GATE_FE = 26;
    public static final int CONTROLLER_VISUAL_TYPE_RF_BRIDGE_ALARM_1M = 48;
    public static final int CONTROLLER_VISUAL_TYPE_SONOFF_B1 = 46;
    public static final int CONTROLLER_VISUAL_TYPE_THERMO6 = 76;
    public static final int CONTROLLER_VISUAL_TYPE_TWO_SOCKETS_WITH_ENERGY_MONITOR = 62;

    public static final int CONTROLLER_VISUAL_TYPE_SP10 = 61;

    public static final int CONTROLLER_VISUAL_TYPE_THERMO_LIMITER_2SENSORS_1M = 34;
    public static final int CONTROLLER_VISUAL_TYPE_THERMO8 = 70;

    public static final int CONTROLLER_VISUAL_TYPE_SOCKET_WITH_USB_WITH_ENERGY_MONITOR = 63;

    public static final int CONTROLLER_VISUAL_TYPE_UNDEFINED = 0;
    static final int CONTROLLER_VISUAL_TYPE_YEWELINK_RELAY = 30;
    private static final long TIMEOUT_WITHOUT_DATA = 13100;

    static boolean needUpdateChannelsOfAnyController(Collection<Controller> controllers) {
        return ControllersHelpers_Utils_Updater.needUpdateChannelsOfAnyController(controllers);
    }
    static LinkedHashSet<Controller> updateChannelsOfControllersByCurrentApplicationVersion(
            Collection<Controller> controllerCollection) {
        return ControllersHelpers_Utils_Updater.updateChannelsOfControllersByCurrentApplicationVersion(controllerCollection);
    }
    public static boolean isControllerInCollection(Collection<Controller> controllerCollection, ControllerIdentifier controller_addDatum) {
        for(Controller controller : controllerCollection) {
            if(controller.getIdentifier().equals(controller_addDatum)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Both sides go through formatMac. So "AABBCCDDEEFF" finds a controller stored as
     * "aa:bb:cc:dd:ee:ff", but not one stored as "AA:BB:CC:DD:EE:FF".
     */
    static boolean isControllerInCollection(Collection<Controller> controllers, String mac) {
        boolean inlist = false;
        String formatedMac = formatMac(mac);
        for(Controller controller : controllers) {
            if(formatMac(controller.getMAC()).equals(formatedMac)) {
                inlist = true;
                break;
            }
        }
        return inlist;
    }

    /**
     * Checks that the sizes match, then that every formatted MAC of the first collection is found
     * in the second. Controllers are compared by MAC only, not by identifier or any other field.
     */
    public static boolean isControllersCollectionsEquals(Collection<Controller> controllers1, Collection<Controller> controllers2) {
        if(controllers1.size() != controllers2.size()) {
            return false;
        }
        Set<String> macs1 = getControllersMacs(controllers1);
        Set<String> macs2 = getControllersMacs(controllers2);
        for (String mac1 : macs1) {
            if(!ControllersHelper.isMacInCollection(mac1, macs2)) {
                return false;
            }
        }
        return true;
    }

    static boolean isAnyIdentifierInSourceCollection(Collection<ControllerIdentifier> controllersIdentifiers1, Collection<ControllerIdentifier> controllersIdentifiers2) {
        for(ControllerIdentifier controllersIdentifier1 : controllersIdentifiers1) {
            if(controllersIdentifiers2.contains(controllersIdentifier1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the elements of macs are passed through formatMac; mac itself is compared as given, so
     * callers must pass it already formatted.
     */
    public static boolean isMacInCollection(String mac, Collection<String> macs) {
        for (String mac1 : macs) {
            if(mac.equals(formatMac(mac1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * macOrUid is not formatted. The first pass needs an exact, case-sensitive match with the
     * stored MAC. The second accepts the colon-less upper-case form, e.g. "AABBCCDDEEFF" for
     * "aa:bb:cc:dd:ee:ff".
     */
    public static Controller getControllerByMac(Collection<Controller> controllers, String macOrUid) {
        for(Controller controller : controllers) {
            if(controller.getMAC().equals(macOrUid)) {
                return controller;
            }
        }
        // second pass: match the MAC written without colons in upper case
        for(Controller controller : controllers) {
            if(controller.getMAC().toUpperCase().replace(":", "").equals(macOrUid)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Raw string comparison with no MAC formatting: macsList must use the same form as the
     * controllers' own MACs.
     */
    public static Set<Controller> getControllersWithMacs(Set<Controller> controllers, Collection<String> macsList) {
        Set<Controller> controllersFromMacs = new HashSet<>();
        for (Controller controller : controllers) {
            if(macsList.contains(controller.getMAC())) {
                controllersFromMacs.add(controller);
            }
        }
        return controllersFromMacs;
    }

    private static Controller getController(Collection<Controller> controllers, ControllerIdentifier controller_addDatum) {
        if(controller_addDatum == null || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().equals(controller_addDatum)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * A negative id is treated as not stored and returns null without searching.
     */
    public static Controller getControllerByIdInDb(Collection<Controller> controllers, int idInDb) {
        if(idInDb < 0 || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().idInDb == idInDb) {
                return controller;
            }
        }
        return null;
    }

    public static Controller getControllerByUid(Collection<Controller> controllers, ControllerUid controllerUid) {
        if(controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getUid().equals(controllerUid)) {
                return controller;
            }
        }
        return null;
    }

    public static Controller getControllerByIdentifier(Collection<Controller> controllers, ControllerIdentifier id) {
        if(id == null || controllers == null) {
            return null;
        }
        for(Controller controller : controllers) {
            if(controller.getIdentifier().equals(id)) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Result order follows controllersIds. Identifiers with no controller are dropped, and
     * repeated identifiers give one entry.
     */
    public static LinkedHashSet<Controller> getControllersByIdentifiers(Set<Controller> controllers, Collection<ControllerIdentifier> controllersIds) {
        LinkedHashSet<Controller> controllersFromMacs = new LinkedHashSet<>();
        Controller controller;
        for (ControllerIdentifier controllerIdentifier : controllersIds) {
            controller = getControllerByIdentifier(controllers, controllerIdentifier);
            if(controller != null) {
                controllersFromMacs.add(controller);
            }
        }
        return controllersFromMacs;
    }

    /**
     * A null collection gives an empty set, not null.
     */
    public static LinkedHashSet<ControllerIdentifier> getIdentifiersOfControllers(Collection<Controller> controllers) {
        if(controllers == null) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            identifiers.add(controller.getIdentifier());
        }
        return identifiers;
    }

    /**
     * Ids in use are pooled from both collections, so a new id is unique across cloud and local
     * channels. Each new id is added to the pool at once, so two channels fixed in the same pass
     * never get the same id. A null or -1 id counts as missing. Only cloud controllers are
     * changed, and only the ones that got at least one new id are returned.
     */
    static LinkedHashSet<Controller> setIdForChannelsWithoutId(Collection<Controller> controllersCloud, Collection<Controller> controllerCollection) {
        LinkedHashSet<Controller> updatedControllers = new LinkedHashSet<>();
        Set<Integer> channelsIDs = getControllersChannelsIDs(controllersCloud);
        channelsIDs.addAll(getControllersChannelsIDs(controllerCollection));
        for (Controller controller : controllersCloud) {
            boolean controllerUpdated = false;
            for (Channel channel : controller.getChannels()) {
                if(channel.getID() == null || channel.getID() == -1) {
                    int newChannelId = IDGenerator.createNewId(channelsIDs);
                    channel.setID(newChannelId);
                    channelsIDs.add(newChannelId);
                    controllerUpdated = true;
                }
            }
            if(controllerUpdated) {
                updatedControllers.add(controller);
            }
        }
        return updatedControllers;
    }

    /**
     * A scanned controller with no stored match by identifier is passed through unchanged. The
     * result keeps the order of controllerCollection_new.
     */
    static LinkedHashSet<Controller> setStoredDataToScannedControllers(Collection<Controller> controllerCollection,
            LinkedHashSet<Controller> controllerCollection_new) {
        LinkedHashSet<Controller> scannedControllersWithStoredData = new LinkedHashSet<>();
        for (Controller controller_scanned : controllerCollection_new) {
            Controller controllerStored = getController(controllerCollection, controller_scanned.getIdentifier());
            if (controllerStored != null) {
                controller_scanned = setStoredDataToScannedController(controllerStored, controller_scanned);
            }
            scannedControllersWithStoredData.add(controller_scanned);
        }
        return scannedControllersWithStoredData;
    }
    /**
     * The scanned controller keeps its own channels and values but takes the stored alias, system
     * id and parameters. It takes the stored type only when that type is defined, so an Undefined
     * stored type never overwrites a scanned one. Channel ids are copied by position, not by
     * channel number.
     */
    private static Controller setStoredDataToScannedController(Controller controllerStored, Controller controllerScanned) {
        controllerScanned.setAlias(controllerStored.getAlias());
        controllerScanned.setSystemId(controllerStored.getSystemId());
        if (controllerStored.getType() != ControllerType.Undefined) {
            controllerScanned.setType(controllerStored.getType());
        }
        for (int iCh = 0; iCh < controllerScanned.getChannels().size(); iCh++) {
            try {
                controllerScanned.getChannel(iCh).setID(controllerStored.getChannel(iCh).getID());
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStoredDataToScannedController() Exception = " + e);
            }
        }
        controllerScanned.setParameters(controllerStored.getParameters());
        return controllerScanned;
    }

    /**
     * Old entries whose identifier appears among the new ones are removed before the new ones are
     * added, so each identifier ends up with the new instance. Old controllers with no counterpart
     * stay in the collection.
     */
    static void replaceControllers(Collection<Controller> controllerCollection, LinkedHashSet<Controller> controllerCollection_new) {
        Set<Controller> controllersToRemove = new HashSet<>();
        for (Controller controller_original : controllerCollection) {
            if(getController(controllerCollection_new, controller_original.getIdentifier()) != null) {
                controllersToRemove.add((controller_original));
            }
        }
        controllerCollection.removeAll(controllersToRemove);
        controllerCollection.addAll(controllerCollection_new);
    }

    /**
     * Undefined, NotConnected and NotActivated all count as not activated here.
     */
    public static LinkedHashSet<Controller> getNotActivatedControllers(Collection<Controller> controllers) {
        LinkedHashSet<Controller> controllers_notActivated = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(controller.getStatus() == NetworkDevice.Status.Undefined
                    || controller.getStatus() == NetworkDevice.Status.NotConnected
                    || controller.getStatus() == NetworkDevice.Status.NotActivated) {
                controllers_notActivated.add(controller);
            }
        }
        return controllers_notActivated;
    }

    /**
     * Same output as formatMacForMqtt: "aa:bb:cc:dd:ee:ff" is shown as "AABBCCDDEEFF".
     */
    public static String getNetworkDeviceTitleForShowing(NetworkDevice networkDevice) {
        return networkDevice.getMAC().replace(":", "").toUpperCase();
    }

    public static Set<Integer> getControllersChannelsIDs(Collection<Controller> controllers) {
        Set<Integer> ids = new HashSet<>();
        for (Controller controller : controllers) {
            for (Channel channel : controller.getChannels()) {
                ids.add(channel.getID());
            }
        }
        return ids;
    }

    /**
     * Only the system-password flag of the status byte is read here. It decides between the two
     * possible results.
     */
    static NetworkDevice.Status getStatusOfController(byte statusControllers) {
        return isSystemPasswordSet(statusControllers)? NetworkDevice.Status.DirectControlWithPassword : NetworkDevice.Status.NotActivated;
    }
    /**
     * The order of checks sets priority: an unset home network wins over everything, and a
     * connected flag wins over the availability and password flags. ConnectFailed is the result
     * only when the network is set, visible and the password is not flagged wrong.
     */
    static NetworkDevice.Status getHomeNetworkStatus(byte statusOfController) {
        if(!ControllersHomeNetworkStatusHelper.isHomeNetworkSet(statusOfController)) {
            return NetworkDevice.Status.HomeNetworkUndefined;
        }
        boolean connectedToHomeNetwork = ControllersHomeNetworkStatusHelper.isConnectedToHomeNetwork(statusOfController);
        if(connectedToHomeNetwork) {
            return NetworkDevice.Status.Connected;
        }
        boolean homeNetworkAvailable = ControllersHomeNetworkStatusHelper.isHomeNetworkAvailable(statusOfController);
        if(!homeNetworkAvailable) {
            return NetworkDevice.Status.APNotFound;
        }
        boolean rightPasswordOfNetwork = ControllersHomeNetworkStatusHelper.isRightPasswordOfNetwork(statusOfController);
        return !rightPasswordOfNetwork?NetworkDevice.Status.WrongPassword:NetworkDevice.Status.ConnectFailed;
    }
    static boolean isIpInHomeNetworkDynamic(byte statusOfController) {
        return ControllersHomeNetworkStatusHelper.isIpDynamicOfHomeNetwork(statusOfController);
    }

    /**
     * Loads every controller from the database and sets all of them to Disable, including those
     * not in this system. The result follows the order of the system's MAC list and takes the
     * first controller matching each formatted MAC. A null system returns an empty set without
     * touching the database.
     */
    public static LinkedHashSet<Controller> getControllersOfSystem(ControllersSystem system) {
        final LinkedHashSet<Controller> controllers = new LinkedHashSet<>();
        if(system == null) {
            return controllers;
        }
        LinkedHashSet<Controller> allControllers = getAllControllersFromDbAndSetDisableState();
        String macFromList;
        for (String mac : system.getControllersMac()) {
            mac = formatMac(mac);
            for (Controller controllerFromList : allControllers) {
                macFromList = formatMac(controllerFromList.getMAC());
                if(mac.equals(macFromList)) {
                    controllers.add(controllerFromList);
                    break;
                }
            }
        }
        return controllers;
    }
    /**
     * Same matching as the database variant, but over the given collection and without changing
     * any state.
     */
    public static LinkedHashSet<Controller> getControllersOfSystem(Collection<Controller> controllers, ControllersSystem system) {
        final LinkedHashSet<Controller> controllers2 = new LinkedHashSet<>();
        if(system == null) {
            return controllers2;
        }
        String macFromList;
        for (String mac : system.getControllersMac()) {
            mac = formatMac(mac);
            for (Controller controllerFromList : controllers) {
                macFromList = formatMac(controllerFromList.getMAC());
                if(mac.equals(macFromList)) {
                    controllers2.add(controllerFromList);
                    break;
                }
            }
        }
        return controllers2;
    }

    public static LinkedHashSet<Controller> getControllersOfSystem(Collection<Controller> controllers, String systemKey) {
        LinkedHashSet<Controller> controllersOfSystem = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(controller.getSystemKey().equals(systemKey)) {
                controllersOfSystem.add(controller);
            }
        }
        return controllersOfSystem;
    }

    public static LinkedHashSet<Controller> getControllersOfSystems(Collection<Controller> controllers, Collection<String> systemsKeys) {
        LinkedHashSet<Controller> controllersOfSystems = new LinkedHashSet<>();
        for (Controller controller : controllers) {
            if(systemsKeys.contains(controller.getSystemKey())) {
                controllersOfSystems.add(controller);
            }
        }
        return controllersOfSystems;
    }
    /**
     * Matches on the system key inside each entry's identifier. Entries keep their input order.
     */
    public static LinkedHashSet<ControllerAddData> getControllersAddDatasOfSystems(Collection<ControllerAddData> controller_addDatas, Collection<String> systemsKeys) {
        LinkedHashSet<ControllerAddData> controllersOfSystems = new LinkedHashSet<>();
        for (ControllerAddData controller_addData : controller_addDatas) {
            if(systemsKeys.contains(controller_addData.controllerIdentifier.systemKey)) {
                controllersOfSystems.add(controller_addData);
            }
        }
        return controllersOfSystems;
    }

    /**
     * MACs are formatted and deduplicated, in insertion order. A null collection gives an empty
     * set.
     */
    public static LinkedHashSet<String> getControllersMacs(Collection<Controller> controllerCollectionNew) {
        LinkedHashSet<String> systems_macs = new LinkedHashSet<>();
        if(controllerCollectionNew == null) {
            return systems_macs;
        }
        for (NetworkDevice controller : controllerCollectionNew) {
            systems_macs.add(formatMac(controller.getMAC()));
        }
        return systems_macs;
    }

    static void setStateToControllers(Collection<Controller> controllers, NetworkDevice.State state) {
        for (Controller controller : controllers) {
            controller.setState(state);
        }
    }

    /**
     * When the device has no channels yet, default channels for its type are built first, so the
     * values have somewhere to land. Keys with no channel of that number, and null values, are
     * skipped.
     */
    static void setChannelsValuesToController(NetworkDevice networkDevice, Map<Integer, Integer> formatedParams) {
        if (networkDevice.getChannels().size() == 0) {
            networkDevice.setChannels(ControllersChannelsBuilder.buildDefaultChannels(networkDevice.getType()));
        }
        Channel channel;
        Integer channelValue;
        for (Integer channelNumber : formatedParams.keySet()) {
            channel = getChannelByNumb(networkDevice, channelNumber);
            if(channel != null) {
                channelValue = formatedParams.get(channelNumber);
                if(channelValue == null) {
                    continue;
                }
                if(ChannelsHelper.isBooleanChannelValue(channel)) {
                    // Boolean channels treat any positive value as on: 2 gives true, 0 or -1 gives
                    // false.
                    channel.setValue(channelValue > 0);
                } else {
                    channel.setValue(channelValue);
                }
            }
        }
    }

    /**
     * Null channels and channels without a number are skipped. The first channel with a matching
     * number wins.
     */
    public static Channel getChannelByNumb(NetworkDevice networkDevice, int channelNumber) {
        for (Channel channel : networkDevice.getChannels()) {
            if(channel != null && channel.getNumber() != null && channel.getNumber() == channelNumber) {
                return channel;
            }
        }
        return null;
    }

    static LinkedHashSet<Controller> getAllControllersFromDbAndSetDisableState() {
        LinkedHashSet<Controller> allControllers = ControllersDbManager.getInstance().getControllers();
        for (Controller controller : allControllers) {
            controller.setState(NetworkDevice.State.Disable);
        }
        return allControllers;
    }

    /**
     * Same replace-by-identifier rule as replaceControllers, for a single controller. It is added
     * even if no old entry matched.
     */
    static void updateController(Collection<Controller> controllers, Controller controller) {
        Controller controller_old = getController(controllers, controller.getIdentifier());
        if (controller_old != null) {
            controllers.remove(controller_old);
        }
        controllers.add(controller);
    }

    /**
     * Only a 12-character string without colons is rewritten: it is lower-cased and split into
     * pairs, so "AABBCCDDEEFF" becomes "aa:bb:cc:dd:ee:ff". Anything that already has a colon is
     * returned untouched, including its case, so "AA:BB:CC:DD:EE:FF" stays upper case and will not
     * equal the lower-case form. Any other length is also returned as is. A null input throws
     * inside the try, is logged, and null is returned.
     */
    public static String formatMac(String mac) {
        try {
            if(mac.contains(":")) {
                return mac;
            } else if(mac.length() != 12) {
                return mac;
            } else {
                mac = mac.toLowerCase();
                return mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) + ":" +
                        mac.substring(6, 8) + ":" + mac.substring(8, 10) + ":" + mac.substring(10, 12);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "formatMac() Exception = " + e);
            return mac;
        }
    }

    public static String formatMacForMqtt(String mac) {
        return mac.replace(":", "").toUpperCase();
    }

    /**
     * Checks run in this order and the first matching device check decides the result. A
     * controller matching several checks gets the earlier one's visual type. Only controllers
     * matching none fall back to the visual type of their ControllerType.
     */
    public static int getVisualTypeOfController(Controller controller) {
        int visualType = 0;
        if(isYewelinkRelay(controller)) {
            visualType = getVisualTypeOfYewelinkRelay(controller);
        } else if(isRelaySonoff100(controller)) {
            visualType = getVisualTypeOfSonoff100(controller);
        } else if(isRelaySonoffMini(controller)) {
            visualType = getVisualTypeOfSonoffMini(controller);
        } else if(isSonoffR3(controller)) {
            visualType = getVisualTypeOfSonoffR3(controller);
        } else if(isSonoffCisl(controller)) {
            visualType = getVisualTypeOfSonoffCisl(controller);
        } else if(isRelaySonoffLed(controller)) {
            visualType = getVisualTypeOfSonoffLed(controller);
        } else if(isSonoffSlampher(controller)) {
            visualType = getVisualTypeOfSonoffSlampher(controller);
        } else if(isRelaySonoffTouch(controller)) {
            visualType = getVisualTypeOfSonoffTouch(controller);
        } else if(isEsp01(controller)) {
            visualType = getVisualTypeOfEsp01(controller);
        } else if(isRelaySonoffDualR2(controller) || isRelaySonoffDualR2Http(controller) || isLink2Ch(controller) || isAlbohesSh08(controller)) {
            // two-channel relays share one visual type
            visualType = 25;
        } else {
            visualType = controller.getType().getVisualType();
        }
        return visualType;
    }

    /**
     * True for every device check that getVisualTypeOfController resolves one by one, plus
     * isBW_SS1. The fixed-value two-channel group is not included. Keep this list in step when a
     * parameter-dependent device is added there.
     */
    public static boolean needRecreateControllingViewAfterParamChanging(Controller controller) {
        return isYewelinkRelay(controller) ||
                isRelaySonoff100(controller) ||
                isRelaySonoffMini(controller) ||
                isSonoffR3(controller) ||
                isSonoffCisl(controller) ||
                isRelaySonoffLed(controller) ||
                isSonoffSlampher(controller) ||
                isEsp01(controller) ||
                isRelaySonoffTouch(controller) ||
                isBW_SS1(controller);
    }

    /**
     * Parameter number 0 is read as the mode. Without it the result is 0, the same value as
     * CONTROLLER_VISUAL_TYPE_UNDEFINED.
     */
    private static int getVisualTypeOfSonoffLed(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return SonoffLedHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * Unlike the other helpers, the mode is found through getModeParam rather than parameter
     * number 0. A missing parameter gives 0.
     */
    private static int getVisualTypeOfSonoffSlampher(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
        if(param == null) {
            return 0;
        }
        return SonoffSlampherHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * The firmware check must come first: only firmware with the thermo mode reads parameter 0,
     * and a missing parameter then gives 0.
     */
    private static int getVisualTypeOfSonoffTouch(Controller controller) {
        // firmware without the thermo mode has a single fixed visual type
        if(!FirmwareHelper.isFirmwareSonoffTouchWithModeThermo(controller.getFirmwareVersion())) {
            return 20;
        }
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return RelaySonoffTouchHelper.getInstance().getVisualTypeByMode(param.getValue());
    }
    /**
     * Parameter number 0 selects the mode. A missing parameter gives 0.
     */
    private static int getVisualTypeOfYewelinkRelay(Controller controller) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(0, controller.getParameters());
        if(param == null) {
            return 0;
        }
        return YewelinkRelayHelper.getInstance().getVisualTypeByMode(param.getValue());
    }

}
