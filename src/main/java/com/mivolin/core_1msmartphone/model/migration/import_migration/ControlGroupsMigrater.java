/*
 * Converts control groups from the v1 model, which names its system and its channels by numeric
 * id, into v2 groups keyed by system key and channel key, and rewrites v2 groups from an import
 * that still carry temp keys. On the v1 path, each group's system id is resolved through the
 * id-to-key map and each channel id through ChannelsHelper against the given controllers. On the
 * import path, groups whose first channel key is still in temp form are selected. Their temp
 * system key and each temp channel key are then resolved through ChannelsMigrater, and the group
 * objects are changed in place. Selecting the groups of given systems relies on the same temp-key
 * resolution.
 */
package com.mivolin.core_1msmartphone.model.migration.import_migration;

import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.ControlGroup_v2;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class ControlGroupsMigrater {

    private static final String TAG_LOG = "cControlGroupsMigrater ";

    private static final String SYSTEM_KEY = "systemKey";
    private static final String GROUP_ID = "groupId";
    private static final String DIVIDER = "_";

    @SuppressWarnings("unused")
    private static final String TAG = "1m_cControlGroupsMigrater";

    public static Map<Integer, Collection<ControlGroup_v2>> migrateFromV1ToV2(Map<String, ControlGroup> controlGroupsV1,
                                                                              Map<Integer, String> systemsKeysByIds, Collection<Controller> controllers) {
        // A LinkedHashMap, and a LinkedHashSet for each system, keep the groups in the iteration
        // order of the v1 map.
        Map<Integer, Collection<ControlGroup_v2>> controlGroupsV2BySystemsIds = new LinkedHashMap<>();

        for (String curKey : controlGroupsV1.keySet()) {
            ControlGroup curControlGroupV1 = controlGroupsV1.get(curKey);
            ControlGroup_v2 curControlGroupV2 = createGroupV2ByGroupV1(curKey, curControlGroupV1, systemsKeysByIds,
                    controllers);
            // Groups whose system id has no usable key are dropped here, so the result can hold
            // fewer groups than the input.
            if (curControlGroupV2 == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "migrateFromV1ToV2() CONTINUE, curGroup_v2 == NULL");
                continue;
            }

            // Buckets by the v1 system id, not by the resolved key, and creates a set the first
            // time an id is seen.
            if (controlGroupsV2BySystemsIds.get(curControlGroupV1.getSystemId()) == null) {
                controlGroupsV2BySystemsIds.put(curControlGroupV1.getSystemId(), new LinkedHashSet<>());
            }
            controlGroupsV2BySystemsIds.get(curControlGroupV1.getSystemId()).add(curControlGroupV2);
        }

        return controlGroupsV2BySystemsIds;
    }

    private static ControlGroup_v2 createGroupV2ByGroupV1(String curKey, ControlGroup curControlGroupV1,
                                                          Map<Integer, String> systemsKeysByIds, Collection<Controller> controllers) {
        String systemKey = systemsKeysByIds.get(curControlGroupV1.getSystemId());
        // A missing or empty system key means the group can't be placed in v2, and this is
        // signalled to the caller by returning null.
        if (systemKey == null || systemKey.equals("")) return null;

        // The v1 map key is reused as the v2 group key, so the v2 group carries the same key the
        // v1 group was stored under.
        ControlGroup_v2 group_v2 = new ControlGroup_v2(curKey, curControlGroupV1.getType(), systemKey);
        group_v2.setName(curControlGroupV1.getName());
        group_v2.setPermissions(curControlGroupV1.getPermissions());
        // Items are converted against the group's resolved system key, and each item stores that
        // key too.
        group_v2.setItems(createItemsV2ByItemsV1(curControlGroupV1.getItems(), controllers, systemKey));
        return group_v2;
    }

    private static ArrayList<ControlGroupItem_v2> createItemsV2ByItemsV1(ArrayList<ControlGroupItem> controlGroupItem,
                                                                         Collection<Controller> controllers, String systemKey) {
        ArrayList<ControlGroupItem_v2> items_v2 = new ArrayList<>();
        for (ControlGroupItem curItem : controlGroupItem) {
            ControlGroupItem_v2 curItem_v2 = createItemV2ByItemV1(curItem, controllers, systemKey);
            if (curItem_v2 == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "createItemsV2ByItemsV1() CONTINUE, curItem_v2 == NULL");
                continue;
            }
            items_v2.add(curItem_v2);
        }
        return items_v2;
    }

    private static ControlGroupItem_v2 createItemV2ByItemV1(ControlGroupItem curItem, Collection<Controller> controllers,
                                                             String systemKey) {
        // Unresolvable channel ids are left out, so an item can end up with fewer channel keys, or
        // none, but it is still created.
        ArrayList<String> channelsKeys = createChannelsKeysByChannelsIds(curItem.getChannelsIds(),
                controllers, systemKey);
        ControlGroupItem_v2 curItem_v2 = new ControlGroupItem_v2(curItem.getId(), channelsKeys, systemKey);
        curItem_v2.setName(curItem.getName());
        curItem_v2.setPermissions(curItem.getPermissions());
        return curItem_v2;
    }

    private static ArrayList<String> createChannelsKeysByChannelsIds(ArrayList<Integer> channelsIds,
                                                                     Collection<Controller> controllers, String systemKey) {
        ArrayList<String> channelsKeys = new ArrayList<>();
        for (Integer curChannelId : channelsIds) {
            // Null ids in the list are skipped instead of being unboxed.
            if (curChannelId == null) continue;
            String curChannelKey = ChannelsHelper.createChannelKeyByChannelId(systemKey, controllers, curChannelId);
            // An empty key from ChannelsHelper is treated as an unresolved id, and that id is
            // dropped.
            if (curChannelKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "createTempChannelsKeys() CONTINUE, curChannelKey is EMPTY");
                continue;
            }
            channelsKeys.add(curChannelKey);
        }
        return channelsKeys;
    }

    public static String createTempKeyOfControlGroupBySystemKeyAndGroupId(String systemKey, int groupId) {
        // Uses the same layout as temp channel keys, with groupId in place of channelId, so
        // systemKey abc and group 3 give systemKey_abc_groupId_3_.
        return SYSTEM_KEY + DIVIDER + systemKey + DIVIDER + GROUP_ID + DIVIDER + groupId + DIVIDER;
    }

    static LinkedHashMap<String, ControlGroup_v2> migrateAfterImportDataIfNecessary(LinkedHashSet<ControlGroup_v2> controlGroups,
                                                                                    Map<String, Collection<Controller>> controllersBySystemsKeys, Map<Integer, String> systemsKeysByIds) {
        LinkedHashMap<String, ControlGroup_v2> migratedGroups = new LinkedHashMap<>();
        for (ControlGroup_v2 curControlGroup : controlGroups) {
            // Groups that already use final channel keys are left out, so the returned map holds
            // only the groups changed here.
            if (needMigrateGroupWhileImport(curControlGroup)) {
                // The group is changed in place and the same object is put under its key, so
                // anyone holding the group sees the new keys too.
                String key = curControlGroup.getKey();
                migrateGroupAfterImport(curControlGroup, controllersBySystemsKeys, systemsKeysByIds);
                migratedGroups.put(key, curControlGroup);
            }
        }
        return migratedGroups;
    }

    private static boolean needMigrateGroupWhileImport(ControlGroup_v2 curControlGroup) {
        return isChannelKeyOfItemContainsChannelId(curControlGroup);
    }

    // Only the first channel key of the first item is checked
    private static boolean isChannelKeyOfItemContainsChannelId(ControlGroup_v2 curControlGroup) {
        boolean iSChannelKeyOfItemContainsChannelId = false;
        // A group with no items gives false, as does a first item with no channel keys, so such
        // groups are never migrated.
        if (curControlGroup.getItems().size() == 0) return false;
        ControlGroupItem_v2 curItem = curControlGroup.getItems().iterator().next();
        if (curItem.getChannelsKeys().size() > 0) {
            String firstChannelKeyOfItem = curItem.getChannelsKeys().iterator().next();
            // For example, a first key systemKey_systemId7_channelId_5_ contains channelId_ and
            // marks the whole group for migration.
            iSChannelKeyOfItemContainsChannelId = ChannelsMigrater.isChannelKeyContainsChannelId(firstChannelKeyOfItem);
        }
        return iSChannelKeyOfItemContainsChannelId;
    }

    private static void migrateGroupAfterImport(ControlGroup_v2 curControlGroup,
                                                Map<String, Collection<Controller>> controllersBySystemsKeys, Map<Integer, String> systemsKeysByIds) {
        // A temp system key such as systemId7 becomes the key stored for id 7; if the id can't be
        // parsed or isn't in the map, the group's system key becomes an empty string.
        curControlGroup.setSystemKey(ChannelsMigrater.getSystemKeyFromTempSystemKey(curControlGroup.getSystemKey(),
                systemsKeysByIds));
        updateChannelsKeysFromChannelsIdsToUniversalChannelsKeys(curControlGroup, controllersBySystemsKeys,
                systemsKeysByIds);
    }

    private static void updateChannelsKeysFromChannelsIdsToUniversalChannelsKeys(ControlGroup_v2 curControlGroup,
                                                                                 Map<String, Collection<Controller>> controllersBySystemsKeys, Map<Integer, String> systemsKeysByIds) {
        for (ControlGroupItem_v2 curItem : curControlGroup.getItems()) {
            // Each item's key list is replaced wholesale, so an item whose keys fail to resolve
            // loses all of them.
            curItem.setChannelsKeys(createUniversalChannelKeysByKeysWithChannelId(curItem.getChannelsKeys(),
                    controllersBySystemsKeys, systemsKeysByIds));
        }
    }

    private static ArrayList<String> createUniversalChannelKeysByKeysWithChannelId(ArrayList<String> channelsKeysWithChannelId,
                                                                                   Map<String, Collection<Controller>> controllersBySystemsKeys, Map<Integer, String> systemsKeysByIds) {
        ArrayList<String> universalChannelKeys = new ArrayList<>();
        for (String curChannelKeyWithChannelId : channelsKeysWithChannelId) {

            // The system is read from each channel key rather than from the group. For
            // systemKey_systemId7_channelId_5_ this yields the key for id 7 and channel id 5,
            // which ChannelsHelper then turns into a final key using that system's controllers.
            String systemKey = ChannelsMigrater.getSystemKeyFromTempKey(curChannelKeyWithChannelId, systemsKeysByIds);
            int curChannelId = ChannelsMigrater.getChannelIdFromTempKey(curChannelKeyWithChannelId);
            Collection<Controller> controllersOfSystem = controllersBySystemsKeys.get(systemKey);
            if (controllersOfSystem == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "createUniversalChannelKeysByKeysWithChannelId() RETURN, controllersOfSystem == NULL, "
                        + "systemKey = " + systemKey);
                // A single channel whose system has no controllers empties the whole list,
                // discarding the keys already converted for this item.
                return new ArrayList<>();
            }
            String curUniversalChannelKey = ChannelsHelper.createChannelKeyByChannelId(systemKey,
                    controllersOfSystem, curChannelId);
            if (curUniversalChannelKey.equals("")) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG
                        + "createUniversalChannelKeysByKeysWithChannelId() RETURN, universalKeyOfChannel is EMPTY, "
                        + "systemKey = " + systemKey + ", controllersOfSystem.size = " + controllersOfSystem.size()
                        + ", channelId = " + curChannelId);
                // Likewise, a single channel that can't be matched gives an empty list rather than
                // a partial one.
                return new ArrayList<>();
            }
            universalChannelKeys.add(curUniversalChannelKey);
        }
        return universalChannelKeys;
    }

    static  LinkedHashSet<ControlGroup_v2> getControlGroupsOfSystems(Collection<ControlGroup_v2> allControlGroups,
                                                                     Collection<String> systemsKeys, Map<Integer, String> systemsKeysByIds) {
        LinkedHashSet<ControlGroup_v2> controlGroups = new LinkedHashSet<>();
        for (ControlGroup_v2 curGroup : allControlGroups) {
            // Keeps the groups whose system key, read as a temp key, resolves to one of
            // systemsKeys.
            if (isKeysOfNeedfulSystem(curGroup.getSystemKey(), systemsKeys, systemsKeysByIds)) {
                controlGroups.add(curGroup);
            }
        }
        return controlGroups;
    }

    private static boolean isKeysOfNeedfulSystem(String oldSystemKey, Collection<String> systemsKeys, Map<Integer, String> systemsKeysByIds) {
        // A key whose remainder after the prefix length can't be resolved gives an empty string,
        // so such a group matches only if systemsKeys contains an empty string.
        return systemsKeys.contains(ChannelsMigrater.getSystemKeyFromTempSystemKey(oldSystemKey, systemsKeysByIds));
    }
}
