/*
 * Static helpers for control groups, which bundle channels of one or more controllers under one
 * group type. It works out which type a set of controller channels fits by checking per-controller
 * channel counts, channel kinds, controller modes and shared Sunny channel groups, and it drops
 * group items that no longer fit or whose channels are gone. It also creates new groups with a
 * random 18-character key and a free default name, turns a group command into per-channel values,
 * and gathers command and state keys from the per-type helpers. It keeps no state of its own and
 * reads the ControllersManager, ControllersDbManager and ChannelsGroupsManager singletons.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupType;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.config.db.ConstantActionData;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers.ControlGroupImpulseHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers.ControlGroupJalousieHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers.ControlGroupRfSunnyHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers.ControlGroupRolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.helpers.ControlGroupTriggerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemData_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroupHelper {

    /**
     * Counts groups whose system key equals systemKey; every group in the collection must have a
     * non-null system key, since equals is called on it.
     */
    public static int getCountOfControlGroupsKeysOfSystem(String systemKey, Collection<ControlGroup_v2> groups){
        int count = 0;
        for (ControlGroup_v2 group_v2 : groups){
            if (group_v2.getSystemKey().equals(systemKey)){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the keys of the matching groups in the collection's iteration order; an empty
     * collection gives an empty list.
     */
    public static ArrayList<String> getControlGroupsKeysOfSystem(String systemKey, Collection<ControlGroup_v2> groups){
        ArrayList<String> arrayList = new ArrayList<>();
        for (ControlGroup_v2 group_v2 : groups){
            if (group_v2.getSystemKey().equals(systemKey)){
                arrayList.add(group_v2.getKey());
            }
        }
        return arrayList;
    }

    static ControlGroupType getGroupTypeByChannels(ArrayList<Channel> channels, int controllerType) {
        return ControlGroupType.Undefined;
    }

    static boolean isChannelsOfControlGroupItemMatchGroupType(ControlGroupType groupType, ArrayList<Channel> channels, int controllerType) {
        return false;
    }

    /**
     * Tried in a fixed order, and the first match wins. Impulse and trigger both need one channel,
     * so the channel type separates them. RelayJalousie is tried after RelayRollet, and each
     * depends on the mode of the controllers.
     */
    static ControlGroupType getGroupTypeByChannels(Map<Controller, ArrayList<Channel>> controllersChannels){
        // 1) channels ANY
        if (ChannelsHelper.isAnyChannelIn(controllersChannels)){
            return ControlGroupType.Undefined;
        }

        // 2) RelayImpulse
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayImpulse, controllersChannels)){
            return ControlGroupType.RelayImpulse;
        }
        // 3) RelayTrigger
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayTrigger, controllersChannels)){
            return ControlGroupType.RelayTrigger;
        }
        // 4) RelayRollet
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayRollet, controllersChannels)){
            return ControlGroupType.RelayRollet;
        }
        // 5) RelayJalousie
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayJalousie, controllersChannels)){
            return ControlGroupType.RelayJalousie;
        }
        // 6) RfSunny
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RfSunny, controllersChannels)){
            return ControlGroupType.RfSunny;
        }
        // Reached when none of the five checks above matched, so channels that fit no known layout
        // give Undefined rather than a guess.
        return ControlGroupType.Undefined;
    }

    static boolean isChannelsOfControlGroupItemMatchGroupType(ControlGroupType groupType, Map<Controller, ArrayList<Channel>> controllersChannels) {

        // 1) check that all Controllers have appropriate channels count for group type
        if (!matchChannelsCountOfControlGroupItemMatchGroupType(groupType, controllersChannels)) return false;

        // 2) collect one collection of all channels
        Collection<Channel> channels = new HashSet<>();
        // The lists of all controllers are merged into one set for the per-channel kind checks of
        // the impulse and trigger branches.
        for (ArrayList<Channel> channelsArrayList : controllersChannels.values()){
            channels.addAll(channelsArrayList);
        }

        // 3) special check of control channels of RfSunny group - several different channels of RfSunny FF are at same group. FF1 FF2 FF3
        if (groupType == ControlGroupType.RfSunny){
            // For RfSunny, passing any one of the three Sunny variants is enough; if none passes,
            // control falls through to the final false.
            if (isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyT25D(controllersChannels)
                    || isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyNew(controllersChannels)
                    || isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyBesta(controllersChannels)){
                return true;
            }
        }
        // 4) relay groups depend on the mode of their controllers
        else if (groupType == ControlGroupType.RelayRollet){
            // Rollet and jalousie look only at controller mode; the channel count of exactly two
            // per controller was already required above.
            return isControllersOfChannelsInRolletMode(controllersChannels.keySet());
        }
        else if (groupType == ControlGroupType.RelayImpulse){
            // Impulse needs both conditions: every merged channel is of impulse kind, and every
            // controller runs in a mode whose channels work independently.
            return ChannelsHelper.isAllChannelsImpulseByType(channels) && isControllersOfChannelsInModeWithIndependenceChannels(controllersChannels.keySet());
        }
        else if (groupType == ControlGroupType.RelayTrigger){
            return ChannelsHelper.isAllChannelsTriggerByType(channels) && isControllersOfChannelsInModeWithIndependenceChannels(controllersChannels.keySet());
        }
        else if (groupType == ControlGroupType.RelayJalousie){
            return isControllersOfChannelsInJalousieMode(controllersChannels.keySet());
        }

        return false;
    }

    /**
     * Returns false on a null controller. A Relay22 or Relay220 passes only in its usual mode, any
     * controller of the listed roller models always fails, and other models pass. An empty
     * collection gives true.
     */
    private static boolean isControllersOfChannelsInModeWithIndependenceChannels(Collection<Controller> controllers) {
        for (Controller controller : controllers){
            if (controller == null) return false;
            if (ControllersHelper.isRelay22(controller) || ControllersHelper.isRelay220(controller)){
                if (!ControllersParametersHelper.isRelayInUsualMode(controller)) return false;
            }
            if (ControllersHelper.isRoller100(controller) || ControllersHelper.isSonoffT1Roll(controller) || ControllersHelper.isRoller220_1M(controller) || ControllersHelper.isRoller221_1M(controller) || ControllersHelper.isRollerSwitch1M(controller) || ControllersHelper.isRoller110(controller)){
                return false;
            }
        } // for
        return true;
    }

    /**
     * Every controller must be non-null and in rollet mode; one failure ends the loop with false,
     * and an empty collection gives true.
     */
    private static boolean isControllersOfChannelsInRolletMode(Collection<Controller> controllers) {
        for (Controller controller : controllers){
            if (controller == null) return false;
            if (ControllersParametersHelper.isRelayInRolletMode(controller)) continue;
            return false;
        } // for
        return true;
    }

    /**
     * Same rule as the rollet check, but each controller must be in jalousie mode.
     */
    private static boolean isControllersOfChannelsInJalousieMode(Collection<Controller> controllers) {
        for (Controller controller : controllers){
            if (controller == null) return false;
            if (ControllersParametersHelper.isRelayInJalousieMode(controller)) continue;
            return false;
        } // for
        return true;
    }

    /**
     * True only if, for each controller, every channel belongs to a SunnyT25D channels group and
     * all of that controller's channels share one group key. Different controllers may use
     * different groups. An empty map gives false, and null controllers or null channel lists are
     * skipped.
     */
    private static boolean isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyT25D(Map<Controller, ArrayList<Channel>> controllerChannels) {

        if (controllerChannels.size() == 0) return false;

        for (Controller controller : controllerChannels.keySet()){
            if (controller == null) continue;
            ArrayList<Channel> channels = controllerChannels.get(controller);
            if (channels == null) continue;

            // The key is reset for each controller and taken from its first channel; each later
            // channel of the same controller must carry the same key. Example: channels 1, 2 and 3
            // all in group g1 pass, but if channel 3 is in g2 the result is false.
            String channelsGroupKey = "";
            for (Channel channel : channels){
                // The channels group is looked up by the controller's identifier and the channel
                // number, so a channel with no group makes the whole check false.
                ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(controller.getIdentifier(), channel.getNumber());
                if (channelsGroup == null) return false;
                if (channelsGroup.type != ChannelsGroupType.SunnyT25D){
                    return false;
                }
                if (!channelsGroupKey.equals("") && !channelsGroupKey.equals(channelsGroup.key)){
                    return false;
                }
                channelsGroupKey = channelsGroup.key;
            }
        }
        return true;
    }

    /**
     * Same check as the SunnyT25D variant, but every channel's channels group must be of type
     * SunnyNew.
     */
    private static boolean isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyNew(Map<Controller, ArrayList<Channel>> controllerChannels) {

        if (controllerChannels.size() == 0) return false;

        for (Controller controller : controllerChannels.keySet()){
            if (controller == null) continue;
            ArrayList<Channel> channels = controllerChannels.get(controller);
            if (channels == null) continue;

            String channelsGroupKey = "";
            for (Channel channel : channels){
                ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(controller.getIdentifier(), channel.getNumber());
                if (channelsGroup == null) return false;
                if (channelsGroup.type != ChannelsGroupType.SunnyNew){
                    return false;
                }
                if (!channelsGroupKey.equals("") && !channelsGroupKey.equals(channelsGroup.key)){
                    return false;
                }
                channelsGroupKey = channelsGroup.key;
            }
        }
        return true;
    }

    /**
     * Same check as the SunnyT25D variant, but every channel's channels group must be of type
     * SunnyBesta.
     */
    private static boolean isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyBesta(Map<Controller, ArrayList<Channel>> controllerChannels) {

        if (controllerChannels.size() == 0) return false;

        for (Controller controller : controllerChannels.keySet()){
            if (controller == null) continue;
            ArrayList<Channel> channels = controllerChannels.get(controller);
            if (channels == null) continue;

            String channelsGroupKey = "";
            for (Channel channel : channels){
                ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupOfChannel(controller.getIdentifier(), channel.getNumber());
                if (channelsGroup == null) return false;
                if (channelsGroup.type != ChannelsGroupType.SunnyBesta){
                    return false;
                }
                if (!channelsGroupKey.equals("") && !channelsGroupKey.equals(channelsGroup.key)){
                    return false;
                }
                channelsGroupKey = channelsGroup.key;
            }
        }
        return true;
    }

    /**
     * Every controller's list must pass the count rule for the type. An empty map passes, because
     * the loop never runs.
     */
    private static boolean matchChannelsCountOfControlGroupItemMatchGroupType(ControlGroupType groupType, Map<Controller, ArrayList<Channel>> controllersChannels) {
        for (ArrayList<Channel> channels : controllersChannels.values()){
            int channelsCount = channels.size();
            if (!matchChannelsCountOfControlGroupItemMatchGroupType(groupType, channelsCount)) return false;
        }
        return true;
    }

    private static boolean matchChannelsCountOfControlGroupItemMatchGroupType(ControlGroupType groupType, int channelsCount) {
        // A controller with no channels never matches any type. Impulse and trigger need exactly 1
        // channel, rollet and jalousie exactly 2, and RfSunny exactly 3; any other type falls out
        // of the switch to false.
        if (channelsCount == 0) return false;
        switch (groupType){
            case RelayImpulse:
            case RelayTrigger:
                return channelsCount == 1;
            case RelayRollet:
            case RelayJalousie:
                return channelsCount == 2;
            case RfSunny:
                return channelsCount == 3;
        }
        return false;
    }

    /**
     * Applies the per-group pruning to each group, using only the channels that belong to the
     * given controller.
     */
    public static void removeItemsIfNecessaryFromControlGroups(Collection<ControlGroup_v2> controlGroups, Controller controller){
        for (ControlGroup_v2 controlGroup : controlGroups){
            removeItemsIfNecessaryFromControlGroup(controlGroup, controller);
        }
    }
    private static void removeItemsIfNecessaryFromControlGroup(ControlGroup_v2 controlGroup, Controller controller){
        ControlGroupType groupType = controlGroup.getType();
        Set<Integer> itemsIdsToRemove = new HashSet<>();
        for (ControlGroupItem_v2 item_v2 : controlGroup.getItems()){
            // Only the item's channels that belong to this controller are taken. Items with none
            // of them are left alone, while items with some are checked against the group type as
            // a one-controller map. Example: a RelayRollet item holding both channels of a
            // controller that is no longer in rollet mode is marked for removal.
            ArrayList<Channel> channels = ChannelsHelper.getChannelsOfControllerByKeys(controller, item_v2.getChannelsKeys());
            if (channels.size() > 0){
                Map<Controller, ArrayList<Channel>> map = new HashMap<>();
                map.put(controller, channels);
                if (!isChannelsOfControlGroupItemMatchGroupType(groupType, map)){
                    itemsIdsToRemove.add(item_v2.getId());
                }
            }
        }
        // Ids are gathered first and removed after the loop, so the group's item collection is not
        // changed while it is being iterated.
        controlGroup.removeItems(itemsIdsToRemove);
    }

    static ControlGroup_v2 createNewEmptyGroupUndefinedType(String systemKey) {
        // The new group gets an 18-character key drawn at random from digits and upper- and
        // lower-case letters, plus a default name that is free within the same system.
        ControlGroup_v2 group = ControlGroupBuilder.buildEmptyGroupUndefinedType(StringHelper.generateRandomString(18, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"), systemKey);
        group.setName(getNextDefaultControlGroupName(ControlGroupHelper.getSystemGroups(systemKey)));
        return group;
    }

    /**
     * Reads every stored group of all systems from the database manager and keeps those whose
     * system key equals systemKey.
     */
    private static ArrayList<ControlGroup_v2> getSystemGroups(String systemKey) {
        ControllersDbManager controllersDbManager = ControllersDbManager.getInstance();
        Collection<ControlGroup_v2> controlGroups = controllersDbManager.getAllControlGroupsOfAllSystems();
        ArrayList<ControlGroup_v2> systemGroups = new ArrayList<>();
        for (ControlGroup_v2 group : controlGroups){
            if (group.getSystemKey().equals(systemKey)){
                systemGroups.add(group);
            }
        }
        return systemGroups;
    }

    /**
     * Appends an increasing counter to the localized group label until the name is unused among
     * the given groups. Example: if the label plus " 1" and plus " 2" exist, the label plus " 3"
     * is returned; if only " 2" exists, " 1" is returned.
     */
    private static String getNextDefaultControlGroupName(Collection<ControlGroup_v2> systemGroups) {
        String beforeCounterPartName = AppCore.getContext().getResources().getString(R.string.group);
        int counter = 1;
        String nextName = beforeCounterPartName + " " + counter;
        while (isNameExist(systemGroups, nextName)){
            counter++;
            nextName = beforeCounterPartName + " " + counter;
        }
        return nextName;
    }

    /**
     * Exact, case-sensitive comparison; it stops at the first group with an equal name.
     */
    private static boolean isNameExist(Collection<ControlGroup_v2> systemGroups, String groupName) {
        boolean nameExist = false;
        for (ControlGroup_v2 group_v2 : systemGroups){
            if (group_v2.getName().equals(groupName)){
                nameExist = true;
                break;
            }
        }
        return nameExist;
    }

    /**
     * Ids are the list positions, so three data entries become items 0, 1 and 2, whatever ids the
     * data may have had before.
     */
    public static ArrayList<ControlGroupItem_v2> createControlGroupItemsWithNewIds(ArrayList<ControlGroupItemData_v2> itemsData) {
        ArrayList<ControlGroupItem_v2> items = new ArrayList<>();
        for (int i = 0; i < itemsData.size(); i++){
            items.add(new ControlGroupItem_v2(i, itemsData.get(i).getChannelsKeys(), itemsData.get(i).getSystemKey()));
        }
        return items;
    }

    /**
     * A null group gives an empty list. Every entry gets the group's system key, not a per-item
     * one.
     */
    public static ArrayList<ControlGroupItemData_v2> getGroupItemsAsControlGroupItemData(ControlGroup_v2 controlGroup) {
        if (controlGroup == null) return new ArrayList<>();
        ArrayList<ControlGroupItemData_v2> itemsData = new ArrayList<>();
        for (ControlGroupItem_v2 item : controlGroup.getItems()){
            itemsData.add(new ControlGroupItemData_v2(controlGroup.getSystemKey(), item.getChannelsKeys()));
        }
        return itemsData;
    }

    /**
     * Removes every item whose channels are not all among the given keys or no longer fit the
     * group type, and returns true only when at least one item was removed.
     */
    public static boolean verifyControlGroupAndReturnWasChanged(ControlGroup_v2 group, Set<String> allChannelsKeysOfAllControllers) {
        boolean wasChanged = false;
        Set<Integer> itemsIdsTReRemove = new HashSet<>();
        for (ControlGroupItem_v2 item : group.getItems()){
            // The debug line runs both checks itself; the decision on the next line runs them
            // again.
            MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "verifyControlGroupAndReturnWasChanged() isAllChannelsAvailable = "+isAllChannelsAvailable(item.getChannelsKeys(), allChannelsKeysOfAllControllers)+", isAllChannelsOfItemTypeCorresponded = "+isAllChannelsOfItemTypeCorresponded(group.getType(), item.getChannelsKeys()));
            if (!isAllChannelsAvailable(item.getChannelsKeys(), allChannelsKeysOfAllControllers) || !isAllChannelsOfItemTypeCorresponded(group.getType(), item.getChannelsKeys())){
                itemsIdsTReRemove.add(item.getId());
            }
        }
        if (itemsIdsTReRemove.size() > 0) {
            wasChanged = true;
        }
        if (wasChanged){
            group.removeItems(itemsIdsTReRemove);
        }
        return wasChanged;
    }

    /**
     * A null key list counts as available, while a null full set is treated as empty, so any key
     * then fails. Each key is matched by parsing the controller identifier and channel number from
     * both sides, not by comparing the strings, and one missing key gives false.
     */
    private static boolean isAllChannelsAvailable(Collection<String> channelsKeys, Collection<String> allChannelsKeysOfAllControllers) {
        if (channelsKeys == null) return true;
        if (allChannelsKeysOfAllControllers == null) allChannelsKeysOfAllControllers = new HashSet<>();
        for (String channelKey : channelsKeys){
            ControllerIdentifier channelControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(channelKey);
            int channelNumberOfKey = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(channelKey);
            boolean isChannelExist = false;
            for (String anotherChannelKey : allChannelsKeysOfAllControllers){
                ControllerIdentifier anotherChannelControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(anotherChannelKey);
                int anotherChannelNumberOfKey = UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(anotherChannelKey);
                if (channelControllerIdentifier.equals(anotherChannelControllerIdentifier) && channelNumberOfKey == anotherChannelNumberOfKey){
                    isChannelExist = true;
                    break;
                }
            }
            if (!isChannelExist) return false;
        }
        return true;
    }

    /**
     * An item with no channel keys always fits. Impulse and trigger check only the first key in
     * iteration order. Rollet and jalousie need one controller that owns all keys and is in the
     * matching mode, and RfSunny passes on any of the three Sunny variants. Undefined gives false.
     */
    private static boolean isAllChannelsOfItemTypeCorresponded(ControlGroupType groupType, Collection<String> channelsKeys) {

        if (channelsKeys.size() == 0) return true;

        switch (groupType){
            case RelayImpulse:
                return isChannelRelayImpulse(channelsKeys.iterator().next());

            case RelayTrigger:
                return isChannelRelayTrigger(channelsKeys.iterator().next());

            case RelayRollet:
                return isChannelRelayRollet(channelsKeys);

            case RelayJalousie:
                return isChannelRelayJalousie(channelsKeys);

            case RfSunny:
                return isChannelRfSunnyT25D(channelsKeys) || isChannelRfSunnyNew(channelsKeys) || isChannelRfSunnyBesta(channelsKeys);
        }
        return false;
    }

    private static boolean isChannelRelayTrigger(String channelKey) {
        // The owning controller is searched among all controllers in ControllersManager. The key
        // must also be one of that controller's independent out trigger channel keys.
        Controller controller = ControllersHelper.getControllerByChannelKey(ControllersManager.getInstance().getAllControllers(), channelKey);
        if (controller == null) return false;
        return ControllersHelper.getKeysOfIndependenceOutTriggerChannels(controller).contains(channelKey);
    }

    private static boolean isChannelRelayImpulse(String channelKey) {
        // Like the trigger check, but the key must be among the controller's independent out
        // impulse channel keys.
        Controller controller = ControllersHelper.getControllerByChannelKey(ControllersManager.getInstance().getAllControllers(), channelKey);
        if (controller == null) return false;
        return ControllersHelper.getKeysOfIndependenceOutImpulseChannels(controller).contains(channelKey);
    }

    private static boolean isChannelRelayRollet(Collection<String> channelsKeys) {
        // Needs a single controller that holds every key. Only its mode is checked, not the number
        // of keys.
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        return controller != null && ControllersParametersHelper.isRelayInRolletMode(controller);
    }

    private static boolean isChannelRelayJalousie(Collection<String> channelsKeys) {
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        return controller != null && ControllersParametersHelper.isRelayInJalousieMode(controller);
    }

    private static boolean isChannelRfSunnyT25D(Collection<String> channelsKeys) {
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        // The keys are resolved to Channel objects of the owning controller, and any key that does
        // not resolve gives false. The result is then wrapped as a one-controller map for the
        // shared SunnyT25D group check.
        if (controller == null) return false;
        ArrayList<Channel> channels = new ArrayList<>();
        for (String channelKey : channelsKeys){
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            if (channel == null) return false;
            channels.add(channel);
        }
        Map<Controller, ArrayList<Channel>> controllerChannels = new HashMap<>();
        controllerChannels.put(controller, channels);

        return isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyT25D(controllerChannels);
    }

    private static boolean isChannelRfSunnyNew(Collection<String> channelsKeys) {
        // Same resolution as the SunnyT25D variant, then delegates to the SunnyNew group check.
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        if (controller == null) return false;
        ArrayList<Channel> channels = new ArrayList<>();
        for (String channelKey : channelsKeys){
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            if (channel == null) return false;
            channels.add(channel);
        }
        Map<Controller, ArrayList<Channel>> controllerChannels = new HashMap<>();
        controllerChannels.put(controller, channels);

        return isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyNew(controllerChannels);
    }

    private static boolean isChannelRfSunnyBesta(Collection<String> channelsKeys) {
        // Same resolution as the SunnyT25D variant, then delegates to the SunnyBesta group check.
        Controller controller = ControllersHelper.getControllerByAllChannelsKeys(ControllersManager.getInstance().getAllControllers(), channelsKeys);
        if (controller == null) return false;
        ArrayList<Channel> channels = new ArrayList<>();
        for (String channelKey : channelsKeys){
            Channel channel = ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
            if (channel == null) return false;
            channels.add(channel);
        }
        Map<Controller, ArrayList<Channel>> controllerChannels = new HashMap<>();
        controllerChannels.put(controller, channels);

        return isAllChannelsOfEachControllerAreAtTheSameChannelsGroupWithTypeSunnyBesta(controllerChannels);
    }

    /**
     * Matches the key against each enum constant's toString text; an unknown or null key gives
     * Undefined.
     */
    public static ControlGroupType getControlGroupTypeByKey(String controlGroupTypeKey) {
        for (ControlGroupType controlGroupType : ControlGroupType.values()){
            if (controlGroupType.toString().equals(controlGroupTypeKey)){
                return controlGroupType;
            }
        }
        return ControlGroupType.Undefined;
    }

    static void createGroupsKeysForEmptyGroupsKeys(Collection<ControlGroup_v2> groups) {
        for (ControlGroup_v2 group : groups){
            // Any key shorter than 18 characters, an empty one included, is replaced with a new
            // random 18-character key, so keys that are already full length are kept. Keys must be
            // non-null.
            if (group.getKey().length() < 18){
                group.setKey(StringHelper.generateRandomString(18, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM"));
            }
        }
    }

    /**
     * Keys come from the groups' getKey, and equal keys collapse into one entry of the set.
     */
    static Set<String> getGroupsKeys(Collection<ControlGroup_v2> groups) {
        Set<String> keys = new HashSet<>();
        for (ControlGroup_v2 group : groups){
            keys.add(group.getKey());
        }
        return keys;
    }

    public static Set<ConstantActionData> getAllCommandsKeysOfAllControlGroupTypes_ConstantActionData(){
        // The LinkedHashSet keeps the command order impulse, trigger, rollet, jalousie; RfSunny
        // commands are not added here.
        Set<ConstantActionData> allCommands = new LinkedHashSet<>();
        allCommands.addAll(createConstantActionData(ControlGroupImpulseHelper.getCommandsKeys()));
        allCommands.addAll(createConstantActionData(ControlGroupTriggerHelper.getCommandsKeys()));
        allCommands.addAll(createConstantActionData(ControlGroupRolletHelper.getCommandsKeys()));
        allCommands.addAll(createConstantActionData(ControlGroupJalousieHelper.getCommandsKeys()));
        return allCommands;
    }

    public static LinkedHashSet<String> getAllCommandsKeysByControlGroupType(ControlGroupType controlGroupType){
        // Returns the command keys of the type's own helper; Undefined or any unlisted type gives
        // a new empty set.
        switch (controlGroupType){
            case RelayImpulse:
                return ControlGroupImpulseHelper.getCommandsKeys();
            case RelayTrigger:
                return ControlGroupTriggerHelper.getCommandsKeys();
            case RelayRollet:
                return ControlGroupRolletHelper.getCommandsKeys();
            case RelayJalousie:
                return ControlGroupJalousieHelper.getCommandsKeys();
            case RfSunny:
                return ControlGroupRfSunnyHelper.getCommandsKeys();
        }
        return new LinkedHashSet<>();
    }

    /**
     * Only rollet and jalousie groups have a mode key; every other type gives an empty string.
     */
    public static String getControllerModeKey(ControlGroup_v2 group){
        switch (group.getType()){
            case RelayRollet:
                return "rollet";
            case RelayJalousie:
                return "jalousie";
        }
        return "";
    }

    public static boolean canUserSetValueOfThisCommand(ControlGroupType groupType, String commandKey){
        // no group type lets the user set a command value
        return false;
    }

    /**
     * Dispatches on the group type; each branch maps a channel key to the value to send. An
     * unknown command, or the Undefined type, gives an empty map.
     */
    public static Map<Integer, Integer> getChannelsValues(ControlGroup_v2 group, String commandKey, int value){
        switch (group.getType()){
            case RelayImpulse:
                return getChannelsValues_Impulse(commandKey);
            case RelayTrigger:
                return getChannelsValues_Trigger(commandKey);
            case RelayRollet:
                return getChannelsValues_Rollet(commandKey);
            case RelayJalousie:
                return getChannelsValues_Jalousie(commandKey);
            case RfSunny:
                return getChannelsValues_RfSunny();
        }
        return new HashMap<>();
    }

    private static Map<Integer, Integer> getChannelsValues_Impulse(String commandKey){
        Map<Integer, Integer> channelsValues = new HashMap<>();
        // Single-channel types use CHANNEL_NUMBER_UNDEFINED as the map key. OutOn maps to 1 and
        // OutStop to 0, and any other command leaves the map empty.
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            channelsValues.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelsValues.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 0);
        }
        return channelsValues;
    }
    private static Map<Integer, Integer> getChannelsValues_Trigger(String commandKey){
        Map<Integer, Integer> channelsValues = new HashMap<>();
        // OutOn maps to 1 and OutOff to 0 under CHANNEL_NUMBER_UNDEFINED; OutStop is not handled
        // here, unlike the impulse case.
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            channelsValues.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        }
        else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            channelsValues.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 0);
        }
        return channelsValues;
    }
    private static Map<Integer, Integer> getChannelsValues_Rollet(String commandKey){
        Map<Integer, Integer> channelsValues = new HashMap<>();
        // Keys 0 and 1 are the two channels of a rollet item. Open gives {0:1, 1:0}, close gives
        // {0:0, 1:1} and stop gives {0:0, 1:0}, so the two are never set to 1 together.
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            channelsValues.put(0, 1);
            channelsValues.put(1, 0);
        }
        else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            channelsValues.put(0, 0);
            channelsValues.put(1, 1);
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelsValues.put(0, 0);
            channelsValues.put(1, 0);
        }
        return channelsValues;
    }
    private static Map<Integer, Integer> getChannelsValues_Jalousie(String commandKey){
        Map<Integer, Integer> channelsValues = new HashMap<>();

        // Lift and lower send 100 on key 0 or key 1, turn up and turn down send 1, and comfort
        // sends 200 on key 0; stop sets both keys to 0. An unlisted command gives an empty map.
        if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
            channelsValues.put(0, 100);
            channelsValues.put(1, 0);
        }
        else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
            channelsValues.put(0, 0);
            channelsValues.put(1, 100);
        }
        else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            channelsValues.put(0, 1);
            channelsValues.put(1, 0);
        }
        else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            channelsValues.put(0, 0);
            channelsValues.put(1, 1);
        }
        else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
            channelsValues.put(0, 200);
            channelsValues.put(1, 0);
        }
        else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            channelsValues.put(0, 0);
            channelsValues.put(1, 0);
        }
        return channelsValues;
    }
    /**
     * The command key is not read, so every RfSunny command gives {CHANNEL_NUMBER_UNDEFINED: 1}.
     */
    private static Map<Integer, Integer> getChannelsValues_RfSunny(){
        Map<Integer, Integer> channelsValues = new HashMap<>();
        channelsValues.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        return channelsValues;
    }

    /**
     * Unlike the command list, this one includes RfSunny states. The order is impulse, trigger,
     * rollet, jalousie, then RfSunny, and an entry equal to an earlier one keeps the earlier
     * position.
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllGroupsTypes(){
        LinkedHashSet<String> impulseStates = ControlGroupImpulseHelper.getStates();
        LinkedHashSet<String> triggerStates = ControlGroupTriggerHelper.getStates();
        LinkedHashSet<String> rolletStates = ControlGroupRolletHelper.getStates();
        LinkedHashSet<String> jalousieStates = ControlGroupJalousieHelper.getStates();
        LinkedHashSet<String> rfSunnyStates = ControlGroupRfSunnyHelper.getStates();
        LinkedHashSet<ConstantActionData> impulseStatesCAD = createConstantActionData(impulseStates);
        LinkedHashSet<ConstantActionData> triggerStatesCAD = createConstantActionData(triggerStates);
        LinkedHashSet<ConstantActionData> rolletStatesCAD = createConstantActionData(rolletStates);
        LinkedHashSet<ConstantActionData> jalousieStatesCAD = createConstantActionData(jalousieStates);
        LinkedHashSet<ConstantActionData> rfSunnyStatesCAD = createConstantActionData(rfSunnyStates);

        LinkedHashSet<ConstantActionData> allStates = new LinkedHashSet<>();
        allStates.addAll(impulseStatesCAD);
        allStates.addAll(triggerStatesCAD);
        allStates.addAll(rolletStatesCAD);
        allStates.addAll(jalousieStatesCAD);
        allStates.addAll(rfSunnyStatesCAD);

        return allStates;
    }
    /**
     * Wraps each key in a ConstantActionData with 0 as its first argument, keeping the input
     * order.
     */
    private static LinkedHashSet<ConstantActionData> createConstantActionData(LinkedHashSet<String> linkedHashSetOfStates) {
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();
        for (String key : linkedHashSetOfStates){
            result.add(new ConstantActionData(0, key));
        }
        return result;
    }
    public static String getCommandTitle(String commandKey) {
        // A key that maps to no ChannelCommandType gives an empty title instead of null.
        ChannelCommandType channelCommandType = ChannelCommandType.getTypeByKey(commandKey);
        return channelCommandType == null ? "" : channelCommandType.getName();
    }
    /**
     * Null groups are skipped. A group is kept when its system key is in systemsKeys, in the order
     * the input set iterates.
     */
    public static LinkedHashSet<ControlGroup_v2> getControlGroupsOfSystems(Set<ControlGroup_v2> groups, Collection<String> systemsKeys) {
        LinkedHashSet<ControlGroup_v2> systemGroups = new LinkedHashSet<>();
        for (ControlGroup_v2 group : groups){
            if (group == null) continue;
            if (systemsKeys.contains(group.getSystemKey())){
                systemGroups.add(group);
            }
        }
        return systemGroups;
    }
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfNeedfulControlGroupOnly_Groups(LinkedHashMap<String, LinkedHashSet<String>> allGroupsVoiceTags, Collection<ControlGroup_v2> needfulGroups) {
        // Keeps only the voice-tag entries whose group key belongs to one of the needful groups;
        // the filtering is done by CollectionHelper.
        Set<String> groupsKeys = getGroupsKeys(needfulGroups);
        LinkedHashMap<String, LinkedHashSet<String>> voiceTags = CollectionHelper.getLinkedHashSetOfNeedfulKeysOnly(allGroupsVoiceTags, groupsKeys);
        return voiceTags;
    }
    /**
     * Each item maps to its controller's identifier, and the HashSet keeps each identifier once
     * even when several items share a controller.
     */
    public static Collection<ControllerIdentifier> getControllersIdentifiersOfGroup(ControlGroup_v2 group) {
        Collection<ControllerIdentifier> controllerIdentifiers = new HashSet<>();
        for (ControlGroupItem_v2 item : group.getItems()){
            controllerIdentifiers.add(ControlGroupItemHelper.getControllerIdentifierOfItem(item));
        }
        return controllerIdentifiers;
    }

    /**
     * Returns the first group with an exactly equal key, or null when none matches; callers must
     * handle null.
     */
    static ControlGroup_v2 getGroupByKey(Collection<ControlGroup_v2> groups, String needfulGroupKey){
        for (ControlGroup_v2 group : groups){
            if (group.getKey().equals(needfulGroupKey)){
                return group;
            }
        }
        return null;
    }
    /**
     * Keeps groups of the one system in input order; every group must have a non-null system key.
     */
    static LinkedHashSet<ControlGroup_v2> getGroupsOfSystem(Collection<ControlGroup_v2> groups, String systemKey) {
        LinkedHashSet<ControlGroup_v2> groupsOfSystem = new LinkedHashSet<>();
        for (ControlGroup_v2 group : groups){
            if (group.getSystemKey().equals(systemKey)){
                groupsOfSystem.add(group);
            }
        }
        return groupsOfSystem;
    }

    /**
     * Matches on the enum's toString text, the same rule as getControlGroupTypeByKey, and falls
     * back to Undefined.
     */
    public static ControlGroupType getType(String typeOrdinal) {
        for (ControlGroupType type : ControlGroupType.values()){
            if (type.toString().equals(typeOrdinal)){
                return type;
            }
        }
        return ControlGroupType.Undefined;
    }

    /**
     * True for the single-channel relay types and RfSunny; rollet and jalousie give false.
     */
    public static boolean canChannelsOfControllerOfItemOfThisGroupBeAtAnotherGroup(ControlGroupType groupType){
        return (groupType == ControlGroupType.RelayTrigger) || (groupType == ControlGroupType.RelayImpulse)
                || (groupType == ControlGroupType.RfSunny);
    }
    public static LinkedHashSet<ControlGroup_v2> getGroupsOfControllers(Collection<ControlGroup_v2> controlGroups, Collection<ControllerIdentifier> needfulControllersIdentifiers){
        // A null group collection or identifier collection gives an empty set. Otherwise a group
        // is kept when any of its items belongs to one of the listed controllers.
        if (controlGroups == null || needfulControllersIdentifiers == null) return new LinkedHashSet<>();
        LinkedHashSet<ControlGroup_v2> groupsOfNeedfulControllersIdentifiers = new LinkedHashSet<>();
        for (ControlGroup_v2 group : controlGroups){
            if (ControlGroupItemHelper.isAnyItemOfControllers(group.getItems(), needfulControllersIdentifiers)){
                groupsOfNeedfulControllersIdentifiers.add(group);
            }
        }
        return groupsOfNeedfulControllersIdentifiers;
    }

    private static final int KEY_LENGTH = 18;
    /**
     * Tag passed to the debug log writer in verifyControlGroupAndReturnWasChanged.
     */
    private static final String TAG = "1m_ControlGroupHelper";
    private static final String TAG_LOG = "ControlGroupHelper ";
}
