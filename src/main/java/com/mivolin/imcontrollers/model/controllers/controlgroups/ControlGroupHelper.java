/*
 * Static helpers over ControlGroup_v2 collections: they filter groups by system key, controller or
 * key, name and key new groups, prune items, and turn a group type plus a command key into
 * per-channel output values. Callers pass the groups in, except in
 * createNewEmptyGroupUndefinedType, which reads every group of every system from the
 * ControllersDbManager singleton to pick a free default name. Per-type command and state keys come
 * from the impulse, trigger, rollet, jalousie and RfSunny helper classes and are wrapped into
 * ConstantActionData with id 0. The class holds no mutable state. KEY_LENGTH is the one value
 * shared between generating new group keys and deciding which stored keys are too short.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import android.content.res.Resources;

import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.channels.commands.ChannelCommandType;
import com.mivolin.imcontrollers.model.config.db.ConstantActionData;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controlgroups.helpers.ControlGroupImpulseHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.helpers.ControlGroupJalousieHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.helpers.ControlGroupRfSunnyHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.helpers.ControlGroupRolletHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.helpers.ControlGroupTriggerHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItemData_v2;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.db.ControllersDbManager;
import com.mivolin.imcontrollers.utils.CollectionHelper;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroupHelper {
    private static final String TAG_LOG = "ControlGroupHelper ";
    private static final String TAG = "1m_" + "ControlGroupHelper";

    /**
     * Length of every generated group key. createGroupsKeysForEmptyGroupsKeys also uses it as the
     * threshold below which a stored key is replaced.
     */
    private static final int KEY_LENGTH = 18;

    /**
     * Keys come back in the iteration order of groups. Matching calls equals on each group's own
     * system key, so the comparison is exact and case-sensitive. A systemKey with no groups yields
     * an empty list.
     */
    public static ArrayList<String> getControlGroupsKeysOfSystem(String systemKey, Collection<ControlGroup_v2> groups) {
        ArrayList<String> keys = new ArrayList<>();
        for (ControlGroup_v2 g : groups) {
            String systemKeyOfGroup = g.getSystemKey();
            if (systemKeyOfGroup.equals(systemKey)) {
                keys.add(g.getKey());
            }
        }
        return keys;
    }

    /**
     * Uses the same matching rule as getControlGroupsKeysOfSystem but only counts, so the result
     * always equals the size of the list that method would build.
     */
    public static int getCountOfControlGroupsKeysOfSystem(String systemKey, Collection<ControlGroup_v2> groups) {
        int count = 0;
        for (ControlGroup_v2 g : groups) {
            String systemKeyOfGroup = g.getSystemKey();
            if (systemKeyOfGroup.equals(systemKey)) {
                count++;
            }
        }
        return count;
    }

    /**
     * When no channel is present, the later checks are tried in a fixed order and the first type
     * that matches wins. RelayImpulse therefore takes precedence over RelayTrigger, RelayRollet
     * and RfSunny whenever several would match. If none matches, the result is Undefined.
     */
    static ControlGroupType getGroupTypeByChannels(Map<Controller, ArrayList<Channel>> channels) {
        ControlGroupType type = ControlGroupType.Undefined;
        boolean isAnyChannelsIn = ChannelsHelper.isAnyChannelIn(channels);
        if (isAnyChannelsIn) {
            return type;
        }
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayImpulse, channels)) {
            return ControlGroupType.RelayImpulse;
        }
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayTrigger, channels)) {
            return ControlGroupType.RelayTrigger;
        }
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RelayRollet, channels)) {
            return ControlGroupType.RelayRollet;
        }
        if (isChannelsOfControlGroupItemMatchGroupType(ControlGroupType.RfSunny, channels)) {
            return ControlGroupType.RfSunny;
        }
        return type;
    }

    /**
     * Returns Undefined whatever list and count are passed.
     */
    static ControlGroupType getGroupTypeByChannels(ArrayList<Channel> channels, int countThisChannelAtAll) {
        ControlGroupType type = ControlGroupType.Undefined;
        return type;
    }

    /**
     * Checks that the channels of every controller have the count required by the group type.
     */
    private static boolean matchChannelsCountOfControlGroupItemMatchGroupType(ControlGroupType groupType,
                                                                              Map<Controller, ArrayList<Channel>> channels) {
        // Every controller's channel list must pass on its own. An empty map has no lists to
        // reject, so it yields true.
        for (ArrayList<Channel> controllerChannels : channels.values()) {
            if (!matchChannelsCountOfControlGroupItemMatchGroupType(groupType, controllerChannels.size())) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchChannelsCountOfControlGroupItemMatchGroupType(ControlGroupType groupType,
                                                                              int channelsCount) {
        // A controller with no channels never fits any group type, so zero is rejected before the
        // switch.
        if (channelsCount == 0) {
            return false;
        }
        // Required channel counts: one for impulse and trigger, two for rollet and jalousie, three
        // for RfSunny. Undefined and any other type reject every count. For example, RelayRollet
        // with 3 channels gives false.
        switch (groupType) {
            case RelayImpulse:
            case RelayTrigger:
                return channelsCount == 1;
            case RelayRollet:
            case RelayJalousie:
                return channelsCount == 2;
            case RfSunny:
                return channelsCount == 3;
            default:
                return false;
        }
    }

    /**
     * Returns false whatever type, list or count is passed.
     */
    static boolean isChannelsOfControlGroupItemMatchGroupType(ControlGroupType groupType,
                                                              ArrayList<Channel> channels,
                                                              int countThisChannelAtAll) {
        return false;
    }

    // Currently accepts every set of channels for every group type.
    static boolean isChannelsOfControlGroupItemMatchGroupType(ControlGroupType groupType,
                                                              Map<Controller, ArrayList<Channel>> channels) {
        return true;
    }

    /**
     * Each group is pruned in place, one after another, against the same controller.
     */
    public static void removeItemsIfNecessaryFromControlGroups(Collection<ControlGroup_v2> controlGroups,
                                                               Controller controller) {
        for (ControlGroup_v2 group : controlGroups) {
            removeItemsIfNecessaryFromControlGroup(group, controller);
        }
    }

    /**
     * This method remove item from control group only if channels of this item of this controller
     * do NOT correspond to type of this group.
     */
    private static void removeItemsIfNecessaryFromControlGroup(ControlGroup_v2 group, Controller controller) {
        // Only items that reference at least one channel of this controller are tested. Items that
        // belong only to other controllers are left as they are.
        ControlGroupType g1roupType = group.getType();
        ArrayList<ControlGroupItem_v2> items = group.getItems();
        Set<Integer> removedItemsIds = new HashSet<>();
        for (ControlGroupItem_v2 item : items) {
            ArrayList<Channel> cChannelsOfController =
                    ChannelsHelper.getChannelsOfControllerByKeys(controller, item.getChannelsKeys());
            if (cChannelsOfController.size() > 0) {
                // The check takes a controller-to-channels map, so this controller's channels for
                // the single item are wrapped in a one-entry map.
                Map<Controller, ArrayList<Channel>> cItem = new HashMap<>();
                cItem.put(controller, cChannelsOfController);
                boolean isChannelsCorrespondType = ControlGroupHelper.isChannelsOfControlGroupItemMatchGroupType(g1roupType, cItem);
                if (isChannelsCorrespondType == false) {
                    removedItemsIds.add(item.getId());
                }
            }
        }
        // Ids are gathered during the loop and removed in one call afterwards, so the loop never
        // changes the item list it is iterating.
        group.removeItems(removedItemsIds);
    }

    static ControlGroup_v2 createNewEmptyGroupUndefinedType(String systemKey) {
        // The key is KEY_LENGTH (18) random characters drawn from digits and Latin letters of both
        // cases. No check against existing keys is made here.
        String key = StringHelper.generateRandomString(KEY_LENGTH,
                "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        ControlGroup_v2 controlGroup = ControlGroupBuilder.buildEmptyGroupUndefinedType(key, systemKey);
        // Names are only required to be unique within the same system, so only that system's
        // groups are searched.
        ArrayList<ControlGroup_v2> systemControlGroups = getSystemGroups(systemKey);
        String name = getNextDefaultControlGroupName(systemControlGroups);
        controlGroup.setName(name);
        return controlGroup;
    }

    private static ArrayList<ControlGroup_v2> getSystemGroups(String systemKey) {
        ArrayList<ControlGroup_v2> systemControlGroups = new ArrayList<>();
        // Loads the groups of every system from the database manager singleton and keeps those
        // whose system key equals systemKey exactly.
        Collection<ControlGroup_v2> allControlGroups = ControllersDbManager.getInstance().getAllControlGroupsOfAllSystems();
        for (ControlGroup_v2 cGroup : allControlGroups) {
            if (cGroup.getSystemKey().equals(systemKey)) {
                systemControlGroups.add(cGroup);
            }
        }
        return systemControlGroups;
    }

    private static String getNextDefaultControlGroupName(Collection<ControlGroup_v2> systemControlGroups) {
        // Builds candidates as the localized group string, a space and a counter starting at 1,
        // and returns the first one no group uses. With D as that string and existing names "D 1"
        // and "D 3", the loop tries "D 1", then "D 2", and returns "D 2", so gaps are filled
        // first. The loop ends because the collection is finite.
        Resources resources = App.getContext().getResources();
        String defaultName = resources.getString(R.string.group);
        int i = 1;
        String result = defaultName + " " + i;
        while (isNameExist(systemControlGroups, result) == true) {
            i++;
            result = defaultName + " " + i;
        }
        return result;
    }

    private static boolean isNameExist(Collection<ControlGroup_v2> controlGroups, String name) {
        // Exact, case-sensitive comparison, stopping at the first match.
        for (ControlGroup_v2 g : controlGroups) {
            String cName = g.getName();
            if (cName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ids are positions in itemsData, so the items get ids 0, 1, 2 and so on, and any ids from
     * earlier items are not carried over. Channel keys and system key are copied from each data
     * entry. Empty input gives an empty list.
     */
    public static ArrayList<ControlGroupItem_v2> createControlGroupItemsWithNewIds(ArrayList<ControlGroupItemData_v2> itemsData) {
        ArrayList<ControlGroupItem_v2> items = new ArrayList<>();
        int i = 0;
        while (i < itemsData.size()) {
            ControlGroupItem_v2 item = new ControlGroupItem_v2(i, itemsData.get(i).getChannelsKeys(),
                    itemsData.get(i).getSystemKey());
            items.add(item);
            i++;
        }
        return items;
    }

    public static ArrayList<ControlGroupItemData_v2> getGroupItemsAsControlGroupItemData(ControlGroup_v2 activeGroup) {
        // A null group is treated as a group without items.
        if (activeGroup == null) {
            return new ArrayList<>();
        }
        ArrayList<ControlGroupItemData_v2> itemsData = new ArrayList<>();
        ArrayList<ControlGroupItem_v2> items = activeGroup.getItems();
        for (ControlGroupItem_v2 item : items) {
            // Each data entry takes the group's system key, not a key read from the item, together
            // with the item's channel keys.
            itemsData.add(new ControlGroupItemData_v2(activeGroup.getSystemKey(), item.getChannelsKeys()));
        }
        return itemsData;
    }

    /**
     * Method REMOVE from group all items that has keys of any channel, missed in availableKeys
     *
     * @param availableKeys - ALL keys of available to user channels
     * @return true -> was changed, false -> was NOT changed.
     */
    public static boolean verifyControlGroupAndReturnWasChanged(ControlGroup_v2 group,
                                                                Set<String> availableKeys) {
        // An item is dropped if either check fails for its channel keys. Ids are collected first
        // and removed after the loop.
        ControlGroupType groupType = group.getType();
        Set<Integer> removedItems = new HashSet<>();
        ArrayList<ControlGroupItem_v2> items = group.getItems();
        for (ControlGroupItem_v2 item : items) {
            boolean isAllChannelsAvailable = isAllChannelsAvailable(item.getChannelsKeys(), availableKeys);
            boolean isAllChannelsOfItemTypeCorresponded = isAllChannelsOfItemTypeCorresponded(groupType, item.getChannelsKeys());
            if (isAllChannelsAvailable == false || isAllChannelsOfItemTypeCorresponded == false) {
                removedItems.add(item.getId());
            }
        }
        // The group is touched only when at least one item was marked. The same condition is
        // returned, so the caller can tell whether the group needs saving.
        boolean wasChanged = removedItems.size() > 0;
        if (wasChanged) {
            group.removeItems(removedItems);
        }
        return wasChanged;
    }

    // Currently treats the channels of every item as matching the group type.
    private static boolean isAllChannelsOfItemTypeCorresponded(ControlGroupType groupType, Collection<String> channelKeys) {
        return true;
    }

    // Currently treats every channel as available.
    private static boolean isAllChannelsAvailable(Collection<String> channelsKeys, Collection<String> availableKeys) {
        return true;
    }


    /**
     * Matches key against each type's toString exactly and case-sensitively. An unknown key,
     * including null, falls through to Undefined.
     */
    public static ControlGroupType getControlGroupTypeByKey(String key) {
        ControlGroupType type = ControlGroupType.Undefined;
        for (ControlGroupType t : ControlGroupType.values()) {
            String tKey = t.toString();
            if (tKey.equals(key)) {
                return t;
            }
        }
        return type;
    }

    /**
     * Any group whose key is shorter than KEY_LENGTH, the empty key included, gets a fresh random
     * key of that length. Keys of 18 or more characters are kept unchanged.
     */
    static void createGroupsKeysForEmptyGroupsKeys(Collection<ControlGroup_v2> groups) {
        for (ControlGroup_v2 g : groups) {
            String key = g.getKey();
            if (key.length() < KEY_LENGTH) {
                String newKey = StringHelper.generateRandomString(KEY_LENGTH,
                        "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
                g.setKey(newKey);
            }
        }
    }

    /**
     * Duplicate keys collapse into one entry, and no order is kept.
     */
    static Set<String> getGroupsKeys(Collection<ControlGroup_v2> groups) {
        Set<String> result = new HashSet<>();
        for (ControlGroup_v2 g : groups) {
            result.add(g.getKey());
        }
        return result;
    }

    /***
     * Returns the command keys of impulse, trigger, rollet and jalousie groups in
     * ConstantActionData format.
     */
    public static Set<ConstantActionData> getAllCommandsKeysOfAllControlGroupTypes_ConstantActionData() {
        // The LinkedHashSet keeps the impulse, trigger, rollet, jalousie order of insertion.
        // RfSunny commands are not added here, unlike in getAllCommandsKeysByControlGroupType.
        Set<ConstantActionData> result = new LinkedHashSet<>();

        LinkedHashSet<String> cStates = ControlGroupImpulseHelper.getCommandsKeys();
        result.addAll(createConstantActionData(cStates));

        cStates = ControlGroupTriggerHelper.getCommandsKeys();
        result.addAll(createConstantActionData(cStates));

        cStates = ControlGroupRolletHelper.getCommandsKeys();
        result.addAll(createConstantActionData(cStates));

        cStates = ControlGroupJalousieHelper.getCommandsKeys();
        result.addAll(createConstantActionData(cStates));
        return result;
    }

    public static LinkedHashSet<String> getAllCommandsKeysByControlGroupType(ControlGroupType type) {
        // Types without a case here, such as Undefined, fall through to a new empty set.
        switch (type) {
            case RelayImpulse: {
                return ControlGroupImpulseHelper.getCommandsKeys();
            }
            case RelayTrigger: {
                return ControlGroupTriggerHelper.getCommandsKeys();
            }
            case RelayRollet: {
                return ControlGroupRolletHelper.getCommandsKeys();
            }
            case RelayJalousie: {
                return ControlGroupJalousieHelper.getCommandsKeys();
            }
            case RfSunny: {
                return ControlGroupRfSunnyHelper.getCommandsKeys();
            }
        }
        return new LinkedHashSet<>();
    }

    public static String getControllerModeKey(ControlGroup_v2 parentGroup) {
        ControlGroupType type = parentGroup.getType();
        // Only rollet and jalousie groups have a mode key. Every other type yields an empty
        // string.
        switch (type) {
            case RelayRollet:
                return "rollet";
            case RelayJalousie:
                return "jalousie";
        }
        return "";
    }

    public static boolean canUserSetValueOfThisCommand(ControlGroupType groupType, String commandKey) {
        // Each branch and the fall-through return false, so no type allows a user-set value and
        // commandKey is not read.
        switch (groupType) {
            case RelayRollet: {
                return false;
            }
            case RelayJalousie: {
                return false;
            }
        }
        return false;
    }

    /**
     * @return map of channel numbers to the values to send for this command. For ex.: <br>
     * <channelNumber -> 0, value -> 1> -- this mean  that we have to send value=1 to channel=0 <br>
     */
    public static Map<Integer, Integer> getChannelsValues(ControlGroup_v2 controlGroup, String commandKey, int value) {
        // Dispatches on the group type. Undefined and any type without a case get an empty map,
        // and so does a command key the chosen type does not recognise.
        switch (controlGroup.getType()) {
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

    private static Map<Integer, Integer> getChannelsValues_Impulse(String commandKey) {
        // Impulse groups use one channel, so the value is stored under CHANNEL_NUMBER_UNDEFINED
        // instead of a channel index: OutOn sends 1 and OutStop sends 0. Any other key, including
        // OutOff, leaves the map empty.
        Map<Integer, Integer> map = new HashMap<>();
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            map.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            map.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 0);
        }
        return map;
    }

    private static Map<Integer, Integer> getChannelsValues_Trigger(String commandKey) {
        // Same single-channel layout as impulse, except that the off command here is OutOff, not
        // OutStop. OutStop therefore yields an empty map for trigger groups.
        Map<Integer, Integer> map = new HashMap<>();
        if (commandKey.equals(ChannelCommandType.OutOn.toString())) {
            map.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        } else if (commandKey.equals(ChannelCommandType.OutOff.toString())) {
            map.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 0);
        }
        return map;
    }

    private static Map<Integer, Integer> getChannelsValues_Rollet(String commandKey) {
        // Rollet groups drive channels 0 and 1. Open gives 0→1, 1→0. Close gives 0→0, 1→1. Stop
        // sets both to 0. None of these commands sets both channels to 1.
        Map<Integer, Integer> map = new HashMap<>();
        if (commandKey.equals(ChannelCommandType.OutOpen.toString())) {
            map.put(0, 1);
            map.put(1, 0);
        } else if (commandKey.equals(ChannelCommandType.OutClose.toString())) {
            map.put(0, 0);
            map.put(1, 1);
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            map.put(0, 0);
            map.put(1, 0);
        }
        return map;
    }

    private static Map<Integer, Integer> getChannelsValues_Jalousie(String commandKey) {
        // Jalousie groups also drive channels 0 and 1, and each command sets both. Lift gives
        // 100/0, lower 0/100, turn up 1/0, turn down 0/1, comfort 200/0 and stop 0/0. At most one
        // channel is non-zero for each command.
        Map<Integer, Integer> map = new HashMap<>();
        if (commandKey.equals(ChannelCommandType.OutLift.toString())) {
            map.put(0, 100);
            map.put(1, 0);
        } else if (commandKey.equals(ChannelCommandType.OutLower.toString())) {
            map.put(0, 0);
            map.put(1, 100);
        } else if (commandKey.equals(ChannelCommandType.OutTurnUp.toString())) {
            map.put(0, 1);
            map.put(1, 0);
        } else if (commandKey.equals(ChannelCommandType.OutTurnDown.toString())) {
            map.put(0, 0);
            map.put(1, 1);
        } else if (commandKey.equals(ChannelCommandType.OutComfort.toString())) {
            map.put(0, 200);
            map.put(1, 0);
        } else if (commandKey.equals(ChannelCommandType.OutStop.toString())) {
            map.put(0, 0);
            map.put(1, 0);
        }
        return map;
    }

    private static Map<Integer, Integer> getChannelsValues_RfSunny() {
        // RfSunny ignores the command key and always sends 1 under CHANNEL_NUMBER_UNDEFINED.
        Map<Integer, Integer> map = new HashMap<>();
        map.put(ChannelsHelper.CHANNEL_NUMBER_UNDEFINED, 1);
        return map;
    }

    /***
     * This return States of ALL groups types
     */
    public static LinkedHashSet<ConstantActionData> getStatesOfAllGroupsTypes() {
        // Unlike the commands-key method, this one also includes RfSunny. States are appended in
        // impulse, trigger, rollet, jalousie, RfSunny order.
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();

        LinkedHashSet<String> cStatesStrings = ControlGroupImpulseHelper.getStates();
        LinkedHashSet<ConstantActionData> cStates = createConstantActionData(cStatesStrings);
        result.addAll(cStates);

        cStatesStrings = ControlGroupTriggerHelper.getStates();
        cStates = createConstantActionData(cStatesStrings);
        result.addAll(cStates);

        cStatesStrings = ControlGroupRolletHelper.getStates();
        cStates = createConstantActionData(cStatesStrings);
        result.addAll(cStates);

        cStatesStrings = ControlGroupJalousieHelper.getStates();
        cStates = createConstantActionData(cStatesStrings);
        result.addAll(cStates);

        cStatesStrings = ControlGroupRfSunnyHelper.getStates();
        cStates = createConstantActionData(cStatesStrings);
        result.addAll(cStates);
        return result;
    }

    private static LinkedHashSet<ConstantActionData> createConstantActionData(LinkedHashSet<String> cStatesStrings) {
        // Each key becomes a ConstantActionData with id 0 and keeps the input order. Whether two
        // equal keys stay distinct depends on ConstantActionData's equality.
        LinkedHashSet<ConstantActionData> result = new LinkedHashSet<>();
        for (String stateKey : cStatesStrings) {
            ConstantActionData state = new ConstantActionData(0, stateKey);
            result.add(state);
        }
        return result;
    }

    public static String getCommandTitle(String commandKey) {
        String result = "";
        // An unknown key makes getTypeByKey return null here, and the title stays the empty
        // string.
        ChannelCommandType type = ChannelCommandType.getTypeByKey(commandKey);
        if (type != null) {
            result = type.getName();
        }
        return result;
    }

    public static LinkedHashSet<ControlGroup_v2> getControlGroupsOfSystems
            (Set<ControlGroup_v2> allGroups, Collection<String> systemsKeys) {
        LinkedHashSet<ControlGroup_v2> result = new LinkedHashSet<>();
        // Null entries in allGroups are skipped. Matching groups keep the iteration order of
        // allGroups.
        for (ControlGroup_v2 g : allGroups) {
            if (null != g) {
                if (systemsKeys.contains(g.getSystemKey())) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfNeedfulControlGroupOnly_Groups(LinkedHashMap<String, LinkedHashSet<String>> tags, Collection<ControlGroup_v2> groups) {
        // Passes the tag map and the set of the groups' own keys to CollectionHelper and returns
        // its result directly.
        Set<String> keys = getGroupsKeys(groups);
        LinkedHashMap<String, LinkedHashSet<String>> needfulKeysOnly = CollectionHelper.getLinkedHashSetOfNeedfulKeysOnly(tags, keys);
        return needfulKeysOnly;
    }

    public static Collection<ControllerIdentifier> getControllersIdentifiersOfGroup(ControlGroup_v2 group) {
        // Identifiers go into a HashSet, so several items on the same controller yield one entry
        // wherever ControllerIdentifier's equality treats them as equal.
        Collection<ControllerIdentifier> identifiers = new HashSet<>();
        Collection<ControlGroupItem_v2> items = group.getItems();
        for (ControlGroupItem_v2 item : items) {
            ControllerIdentifier identity = ControlGroupItemHelper.getControllerIdentifierOfItem(item);
            identifiers.add(identity);
        }
        return identifiers;
    }

    static ControlGroup_v2 getGroupByKey(Collection<ControlGroup_v2> groups, String groupKey) {
        // Returns the first group whose key equals groupKey exactly. It returns null when there is
        // none, so callers must check for null.
        for (ControlGroup_v2 g : groups) {
            if (g.getKey().equals(groupKey)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Same filter as getControlGroupsKeysOfSystem but keeps the group objects in iteration order.
     * Unlike getControlGroupsOfSystems, it does not skip null entries.
     */
    static LinkedHashSet<ControlGroup_v2> getGroupsOfSystem(Collection<ControlGroup_v2> groups, String systemKey) {
        LinkedHashSet<ControlGroup_v2> result = new LinkedHashSet<>();
        for (ControlGroup_v2 g : groups) {
            if (g.getSystemKey().equals(systemKey)) {
                result.add(g);
            }
        }
        return result;
    }

    public static boolean canChannelsOfControllerOfItemOfThisGroupBeAtAnotherGroup(ControlGroupType groupType) {
        // Single-channel types (trigger, impulse) and RfSunny allow shared channels. Rollet,
        // jalousie, Undefined and any other type return false.
        if (groupType == ControlGroupType.RelayTrigger ||
                groupType == ControlGroupType.RelayImpulse ||
                groupType == ControlGroupType.RfSunny) {
            return true;
        }
        return false;
    }

    /**
     * @return all groups that have on minimum one item that match with any item of one of
     * presented in second argument controllers
     */
    public static LinkedHashSet<ControlGroup_v2> getGroupsOfControllers
    (Collection<ControlGroup_v2> allGroups, Collection<ControllerIdentifier> controllersIdentifiers) {
        // A null for either argument gives an empty result instead of throwing.
        if (null == allGroups || null == controllersIdentifiers) {
            return new LinkedHashSet<>();
        }
        LinkedHashSet<ControlGroup_v2> result = new LinkedHashSet<>();
        for (ControlGroup_v2 group : allGroups) {
            ArrayList<ControlGroupItem_v2> items = group.getItems();
            // A group is kept as soon as any of its items belongs to one of the given controllers.
            // Groups keep the iteration order of allGroups.
            if (ControlGroupItemHelper.isAnyItemOfControllers(items, controllersIdentifiers)) {
                result.add(group);
            }
        }
        return result;
    }


}
