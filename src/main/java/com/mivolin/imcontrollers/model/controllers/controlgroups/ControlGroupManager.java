/*
 * Keeps a process-wide, in-memory list of the control groups of all systems. The list is loaded
 * from ControllersDbManager when the singleton is first created and reloaded on demand. Lookups
 * match a group either by group key alone or by system key plus group key, and several of them
 * refill the list from the database when it is empty. Adding a group saves just that group, an
 * update saves the whole list, and a replacement is written to the database and then reloaded from
 * it. Access to the list is guarded by locking the list object itself.
 */
package com.mivolin.imcontrollers.model.controllers.controlgroups;

import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.imcontrollers.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.model.controllers.db.ControllersDbManager;
import com.mivolin.imcontrollers.utils.CollectionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroupManager {

    private final static String TAG = "1m_ControlGroupManager";
    /**
     * Lazily created single instance; getInstance is synchronized, so concurrent first calls build
     * only one.
     */
    private static ControlGroupManager controlGroupManager;

    private ControlGroupUiListener uiListener;

    /**
     * Cached groups of every system, where a group is identified by its system key plus group key;
     * the list object itself is the lock used by the reads and writes below.
     */
    private final ArrayList<ControlGroup_v2> ALL_GROUPS = new ArrayList<>();

    /**
     * Maps the key of a newly created, not yet confirmed group to its system key;
     * confirmCreatingGroup discards the map and removeUnconfirmedCreatedGroup consumes its first
     * entry.
     */
    private Map<String, String> unconfirmedCreatedGroupKeyAndSystemKey = new HashMap<>();

    /**
     * Fills the cache during construction, so the first getInstance call reads the database.
     */
    private ControlGroupManager() {
        updateGroupsFromDb();
    }

    public static synchronized ControlGroupManager getInstance() {
        if (controlGroupManager == null) {
            controlGroupManager = new ControlGroupManager();
        }
        return controlGroupManager;
    }

    /**
     * Reads from the database outside the lock, then swaps the contents under the lock, so readers
     * never see a half-filled list.
     */
    private void getAllControlGroupsFromDb() {
        ArrayList<ControlGroup_v2> groups = ControllersDbManager.getInstance().getAllControlGroupsOfAllSystems();
        synchronized (ALL_GROUPS) {
            ALL_GROUPS.clear();
            ALL_GROUPS.addAll(groups);
        }
    }

    /**
     * Must match both system key and group key, and returns null if nothing matches. This loop
     * locks ALL_GROUPS.
     */
    public ControlGroup_v2 getGroupByKey(String systemKey, String groupKey) {
        synchronized (ALL_GROUPS) {
            for (ControlGroup_v2 group : ALL_GROUPS) {
                if (group.getSystemKey().equals(systemKey) && group.getKey().equals(groupKey)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Holds the manager's monitor as well as the list lock; the result keeps the list order, and
     * an empty keys collection yields an empty list.
     */
    public synchronized ArrayList<ControlGroup_v2> getGroupsByKeys(String systemKey, Collection<String> keys) {
        ArrayList<ControlGroup_v2> result = new ArrayList<>();
        synchronized (ALL_GROUPS) {

            for (ControlGroup_v2 group : ALL_GROUPS) {
                if (keys.contains(group.getKey()) && group.getSystemKey().equals(systemKey)) {
                    result.add(group);
                }
            }

        }
        return result;
    }

    /**
     * Swapping in a fresh empty map means a later removeUnconfirmedCreatedGroup returns at once.
     */
    public void confirmCreatingGroup() {
        unconfirmedCreatedGroupKeyAndSystemKey = new HashMap<>();
    }

    public void removeUnconfirmedCreatedGroup() {
        if (unconfirmedCreatedGroupKeyAndSystemKey.size() == 0) {
            return;
        }
        // A HashMap's keySet and values iterate in the same order, so the first key and the first
        // value come from one entry.
        String groupKey = unconfirmedCreatedGroupKeyAndSystemKey.keySet().iterator().next();
        String systemKey = unconfirmedCreatedGroupKeyAndSystemKey.values().iterator().next();
        Set<String> groupsKeys = new HashSet<>();
        groupsKeys.add(groupKey);
        removeControlGroups(systemKey, groupsKeys);
    }

    public void setUiListener(ControlGroupUiListener uiListener) {
        this.uiListener = uiListener;
    }

    public void removeUiListener() {
        uiListener = null;
    }

    /**
     * Returns quietly when no group has both keys; otherwise it applies the data and writes the
     * whole cached list to the database.
     */
    public void updateGroupParameters(String systemKey, String groupKey, ControlGroupData_v2 controlGroupData) {
        ControlGroup_v2 group = getGroupByKey(systemKey, groupKey);
        if (group == null) {
            return;
        }

        updateGroupData(systemKey, group, controlGroupData);

        saveAllGroupsInDb();
    }

    private void updateGroupData(String systemKey, ControlGroup_v2 group, ControlGroupData_v2 groupData) {
    }

    /**
     * Saves the live list itself; updateGroup calls this while it holds the list lock.
     */
    private void saveAllGroupsInDb() {
        ControllersDbManager.getInstance().saveControlGroups(ALL_GROUPS);
    }

    /**
     * Returns the cached list itself rather than a copy, so callers see and can change the same
     * contents.
     */
    public ArrayList<ControlGroup_v2> getAllGroups() {
        return ALL_GROUPS;
    }


    /**
     * Empties only the cache; the next getAllGroupsKeys, getGroupByKey(String) or
     * getGroupsOfSystem call reloads it from the database.
     */
    public void resetControlGroups() {
        ALL_GROUPS.clear();
    }

    public void updateGroupsFromDb() {
        getAllControlGroupsFromDb();
    }

    /**
     * Existence is checked by group key alone, across all systems, while updateGroup replaces only
     * the entry that matches both keys and otherwise appends. For example, a group "g1" already
     * stored under system "s1" and passed in with system "s2" ends up as a second entry.
     */
    public void updateOrAddControlGroup(ControlGroup_v2 controlGroup) {
        ControlGroup_v2 group = getGroupByKey(controlGroup.key);
        if (group == null) {
            addGroup(controlGroup);
        } else {
            updateGroup(controlGroup);
        }
    }

    /**
     * The database write comes before the cache add, so if saving throws, the cache is left
     * unchanged.
     */
    private void addGroup(ControlGroup_v2 group) {
        ControllersDbManager.getInstance().saveControlGroups(Collections.singleton(group));
        synchronized (ALL_GROUPS) {
            ALL_GROUPS.add(group);
        }
    }

    /**
     * The old entry is removed and the new object appended, so an updated group moves to the end
     * of the list; the full list is then saved while the lock is still held.
     */
    public void updateGroup(ControlGroup_v2 controlGroup) {
        synchronized (ALL_GROUPS) {
            ControlGroup_v2 existingGroup = null;
            for (ControlGroup_v2 group : ALL_GROUPS) {
                if (group.getSystemKey().equals(controlGroup.getSystemKey()) && group.getKey().equals(controlGroup.getKey())) {
                    existingGroup = group;
                    break;
                }
            }
            if (existingGroup != null) {
                ALL_GROUPS.remove(existingGroup);
            }
            ALL_GROUPS.add(controlGroup);
            saveAllGroupsInDb();
        }
    }

    public void removeControlGroups(String systemKey, Collection<String> groupsKeys) {
    }

    /**
     * The HashSet drops the group order that getGroupsOfSystem keeps.
     */
    public Set<String> getAllGroupsKeysOfSystem(String systemKey) {
        Set<String> result = new HashSet<>();

        for (ControlGroup_v2 group : getGroupsOfSystem(systemKey)) {
            result.add(group.getKey());
        }

        return result;
    }

    private Set<String> getGroupsKeys(Collection<ControlGroup_v2> groups) {
        return ControlGroupHelper.getGroupsKeys(groups);
    }

    /**
     * An empty cache is treated as not loaded and is refilled from the database first; if the
     * database holds no groups, the reload runs again on every call.
     */
    public Set<String> getAllGroupsKeys() {
        if (ALL_GROUPS.size() == 0) {
            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS) {
            return getGroupsKeys(ALL_GROUPS);
        }
    }

    /**
     * Matches on group key only, so when two systems use the same key,
     * ControlGroupHelper.getGroupByKey decides which group is returned.
     */
    public ControlGroup_v2 getGroupByKey(String groupKey) {
        if (ALL_GROUPS.size() == 0) {
            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS) {
            return ControlGroupHelper.getGroupByKey(ALL_GROUPS, groupKey);
        }
    }

    public LinkedHashSet<ControlGroup_v2> getGroupsOfSystem(String systemKey) {
        if (ALL_GROUPS.size() == 0) {
            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS) {
            return ControlGroupHelper.getGroupsOfSystem(ALL_GROUPS, systemKey);
        }
    }

    /**
     * The LinkedHashSet keeps item order and drops items that resolve to an identifier already
     * present; an unknown group key gives an empty set.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfGroupItems(String groupKey) {
        ControlGroup_v2 group = getGroupByKey(groupKey);

        if (group == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ControllerIdentifier> result = new LinkedHashSet<>();

        for (ControlGroupItem_v2 item : group.getItems()) {
            result.add(ControlGroupItemHelper.getControllerIdentifierOfItem(item));
        }

        return result;
    }

    /**
     * Each group contributes the command keys of its type,
     * CollectionHelper.sortStringsToUniqueAndNotUnique splits them across the two sets, and only
     * the unique set is returned. A system with no groups returns an empty set without calling the
     * helper.
     */
    public LinkedHashSet<String> getKeysOfUniqueCommandsOfGroupsOfSystem(String systemKey) {
        LinkedHashSet<ControlGroup_v2> groupsOfSystem = getGroupsOfSystem(systemKey);
        if (groupsOfSystem.size() == 0) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> uniqueKeys = new LinkedHashSet<>();
        LinkedHashSet<String> notUniqueKeys = new LinkedHashSet<>();

        for (ControlGroup_v2 group : groupsOfSystem) {
            Set<String> newKeys = ControlGroupHelper.getAllCommandsKeysByControlGroupType(group.getType());
            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueKeys, notUniqueKeys, newKeys);
        }

        return uniqueKeys;
    }

    /**
     * A null or empty map is ignored and triggers no reload. Otherwise the database is updated and
     * the whole cache is reloaded, which replaces any in-memory changes that were not saved.
     */
    public void replaceControlGroups(Map<String, ControlGroup_v2> newgroups) {
        if (newgroups == null || newgroups.size() == 0) {
            return;
        }

        ControllersDbManager.getInstance().replaceControlGroups(newgroups);
        updateGroupsFromDb();
    }

    /**
     * Items of the affected groups are rewritten in place while the list is locked. The map is
     * keyed by group key alone, so of several groups sharing a key in different systems only the
     * last one visited is kept. The database replacement runs after the lock is released.
     */
    public void replaceKeysOfCommandsItemsByNewControllerIdentifier(ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier) {
        Map<String, ControlGroup_v2> groupsToReplace = new HashMap<>();

        synchronized (ALL_GROUPS) {
            for (ControlGroup_v2 group : ALL_GROUPS) {

                if (!ControlGroupItemHelper.isAnyItemOfController(group.items, oldIdentifier)) {
                    continue;
                }

                ControlGroupItemHelper.replaceKeysByNewControllerIdentifier(group.items, oldIdentifier, newIdentifier);

                groupsToReplace.put(group.key, group);
            }
        }

        replaceControlGroups(groupsToReplace);
    }

    private String getChannelsNamesWithControllersAliasesOfGroupItems(ControlGroup_v2 group) {
        if (group == null) {
            return "";
        }

        return "";
    }

}
