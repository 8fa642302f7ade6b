/*
 * Keeps an in-memory cache of all visual groups, loaded from ControllersDbManager. Each change is
 * written to the database first and then followed by a full reload of the cache. Reads lock the
 * cache and copy matching groups into new collections, so callers never iterate the shared set
 * directly. The single instance is created lazily and fills the cache from the database as it is
 * built. Controller identifiers for the "All" group come from the active system's sorted
 * controllers, not from stored items.
 */
package com.mivolin.core_1msmartphone.model.visual_group;

import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSequenceHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItem;
import com.mivolin.core_1msmartphone.model.visual_group.visual_group_item.VisualGroupItemHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class VisualGroupManager {

    private static final String         TAG     = "1m_c" + VisualGroupManager.class.getSimpleName();
    private static final String         TAG_LOG = "c" + VisualGroupManager.class.getSimpleName() + " ";

    /**
     * Cache of every stored group across all systems. Code touches it only while synchronized on
     * it, and each reload clears and refills it.
     */
    private final LinkedHashSet<VisualGroup>      GROUPS  = new LinkedHashSet<>();

    private static VisualGroupManager mInstance;

    private VisualGroupManager() {
        updateVisualGroupsFromDb();
    }

    /**
     * Synchronized so concurrent first calls build one instance, and the database load in the
     * constructor runs once.
     */
    public static synchronized VisualGroupManager getInstance() {
        if (mInstance == null) {
            mInstance = new VisualGroupManager();
        }
        return mInstance;
    }

    public String createVisualGroupAndReturnItsKey(final String systemKey) {

        // Rejects a missing or empty system key, and also the placeholder system key that
        // VisualGroup.createGroupAll uses. Callers get "" instead of a group key.
        if (systemKey == null || systemKey.equals("") || systemKey.equals("UNDEFINED0SYSTEM0KEY")) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createVisualGroup() RETURN, systemKey = " + systemKey);
            return "";
        }

        String              groupKey        = VisualGroupHelper.createKeyForVisualGroup();
        // The name and number are derived only from this system's groups, so each system counts
        // independently: existing numbers 0 and 2 give the new group 3.
        Set<VisualGroup>    groups          = getVisualGroupsOfSystem_Set(systemKey);
        String              name            = VisualGroupHelper.createNextDefaultName(groups);
        int                 numberForDisplay= VisualGroupHelper.getNextNumberForDisplay(groups);
        ArrayList<VisualGroupItem> items          = new ArrayList<>();

        VisualGroup group
                = new VisualGroup(VisualGroupType.Common, groupKey, systemKey, name, numberForDisplay, items);

        // The reload after saving puts the new group into the cache, so getGroupByKey can find the
        // returned key.
        saveVisualGroup(group);
        updateVisualGroupsFromDb();

        return groupKey;
    }

    /**
     * Preferences must be cleared first, because the lookup uses getGroupByKey. After the database
     * delete and reload, the removed groups would no longer be in the cache.
     */
    public void removeVisualGroups(Collection<String> groupsKeys) {
        clearPreferencesOfVisualGroup(groupsKeys);
        ControllersDbManager.getInstance().removeVisualGroups(groupsKeys);
        updateVisualGroupsFromDb();
    }

    private void clearPreferencesOfVisualGroup(Collection<String> groupsKeys) {
        clearPreferencesLastVisualGroupIfNecessary(groupsKeys);
    }

    /**
     * Resets a system's remembered last group to "" only when that group is being removed. Keys
     * not in the cache are skipped.
     */
    private void clearPreferencesLastVisualGroupIfNecessary(Collection<String> groupsKeys) {
        for (String groupKey : groupsKeys) {
            VisualGroup group   = getGroupByKey(groupKey);
            if (group == null) continue;

            String  lastVisualGroupKey = PreferencesHelper.getLastVisualGroupKey(group.systemKey);
            if (group.key.equals(lastVisualGroupKey)) PreferencesHelper.setLastVisualGroupKey(group.systemKey, "");
        }
    }

    /**
     * The result is sorted ascending by numberForDisplay through VisualGroup.compareTo.
     */
    public ArrayList<VisualGroup> getVisualGroupsOfSystemSortedForDisplay(String systemKey) {
        ArrayList<VisualGroup> systemGroups = new ArrayList<>();

        synchronized (GROUPS) {
            for (VisualGroup group : GROUPS) {
                if (!group.systemKey.equals(systemKey)) continue;
                systemGroups.add(group);
            }
        }

        Collections.sort(systemGroups);

        return systemGroups;
    }

    /**
     * An unordered HashSet is enough here, since the result only feeds name generation and the
     * maximum display number.
     */
    private Set<VisualGroup> getVisualGroupsOfSystem_Set(String systemKey) {
        Set<VisualGroup> systemGroups = new HashSet<>();

        synchronized (GROUPS) {
            for (VisualGroup group : GROUPS) {
                if (!group.systemKey.equals(systemKey)) continue;
                systemGroups.add(group);
            }
        }

        return systemGroups;

    }

    /**
     * Clear and refill happen under one lock, so readers that also lock on GROUPS never see the
     * cache empty mid-reload.
     */
    public void updateVisualGroupsFromDb() {

        synchronized (GROUPS) {
            GROUPS.clear();
            GROUPS.addAll(ControllersDbManager.getInstance().getVisualGroups());
        }
    }

    public void saveVisualGroup(VisualGroup visualGroup) {
        ControllersDbManager.getInstance().saveVisualGroup(visualGroup);
    }

    /**
     * Linear scan of the cache; returns null when no group has that key.
     */
    public VisualGroup getGroupByKey(String groupKey) {

        synchronized (GROUPS) {

            for (VisualGroup group : GROUPS) {
                if (!group.key.equals(groupKey)) continue;
                return group;
            }
        }

        return null;
    }

    /**
     * Changes the cached object in place, then persists it and reloads. The cache then holds what
     * the database returns, not the edited object.
     */
    public void updateNameAnItemsOfVisualGroup(String groupKey, String name, ArrayList<VisualGroupItem> items) {

        VisualGroup group   = getGroupByKey(groupKey);
        if (group == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateNameAnItemsOfVisualGroup() RETURN, group == NULL, groupKey = " + groupKey);
            return;
        }

        group.name  = name;
        group.items = items;

        saveVisualGroup(group);

        updateVisualGroupsFromDb();
    }

    public ArrayList<VisualGroup> getVisualGroupsOfSystem_ArrayList(String systemKey) {

        ArrayList<VisualGroup> systemGroups = new ArrayList<>();

        synchronized (GROUPS) {
            for (VisualGroup group : GROUPS) {
                if (!group.systemKey.equals(systemKey)) continue;
                systemGroups.add(group);
            }
        }

        Collections.sort(systemGroups);

        return systemGroups;
    }

    /**
     * The "All" key returns every controller of the active system in sorted order. Any other key
     * returns the identifiers stored in that group's items, or an empty list if the group is
     * unknown.
     */
    public ArrayList<ControllerIdentifier> getControllerIdentifiersOfVisualGroup(String groupKey)  {
        return (VisualGroup.isGroupAll(groupKey)) ? getSortedControllersIdentifiersOfActiveSystem()
                                                  : getControllerIdentifiersOfVisualGroup_Common(groupKey);
    }

    private ArrayList<ControllerIdentifier> getSortedControllersIdentifiersOfActiveSystem() {
        return ControllersHelper.getControllersIdentifiersAsArrayList(
                ControllersSequenceHelper.getSortedControllersOfSystem(ControllersSystemsManager.getInstance().getActiveSystemKey()));
    }

    private ArrayList<ControllerIdentifier> getControllerIdentifiersOfVisualGroup_Common(String groupKey) {

        VisualGroup  group   = getGroupByKey(groupKey);
        if (group == null) return new ArrayList<>();

        return VisualGroupItemHelper.getControllersIdentifiersOfItems(group.items);
    }

    /**
     * Maps each system key to its groups, with keys in first-seen order. The lock is released
     * after collecting keys, and each per-system lookup takes it again on its own.
     */
    public LinkedHashMap<String, Collection<VisualGroup>> getVisualGroupsBySystemsKeys() {

        LinkedHashMap<String, Collection<VisualGroup>>  systemsVisualGroups = new LinkedHashMap<>();

        LinkedHashSet<String>   systemsKeys = null;
        synchronized (GROUPS) {
            systemsKeys = VisualGroupHelper.getKeysOfSystemsOfGroups(GROUPS);
        }

        for (String systemKey : systemsKeys) {
            Collection<VisualGroup> systemGroups    = getGroupsOfSystem(systemKey);
            systemsVisualGroups.put(systemKey, systemGroups);
        }

        return systemsVisualGroups;
    }

    private ArrayList<VisualGroup> getGroupsOfSystem(String systemKey) {

        ArrayList<VisualGroup>  groups  = new ArrayList<>();

        synchronized (GROUPS) {
            for (VisualGroup group : GROUPS) {
                if (!group.systemKey.equals(systemKey)) continue;
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Does nothing for an unknown key. It also logs and returns when the identifier is already in
     * the group, so an item is never added twice.
     */
    public void addItemToEnd(String groupKey, ControllerIdentifier controllerIdentifier) {
        VisualGroup group   = getGroupByKey(groupKey);
        if (group == null) return;

        Collection<ControllerIdentifier> controllerIdentifiers   = getControllerIdentifiersOfVisualGroup(groupKey);
        if (controllerIdentifiers.contains(controllerIdentifier)) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addItemToEnd() RETURN, this group already contains controllerIdentifier = " + controllerIdentifier);
            return;
        }

        group.items     = VisualGroupItemHelper.addItemToEnd(group.items, controllerIdentifier);
        saveVisualGroup(group);
        updateVisualGroupsFromDb();
    }

    public LinkedHashSet<String> getKeysOfVisualGroupsOfSystem(String systemKey) {
        synchronized (GROUPS) {
            return VisualGroupHelper.getKeysOfGroupsOfSystem(systemKey, GROUPS);
        }
    }

    /**
     * Rewrites identifiers in every cached group while holding the lock, saving each changed
     * group. It reloads after releasing the lock, because the reload takes the same lock itself.
     */
    public void replaceControllerIdentifier(ControllerIdentifier oldControllerIdentifier, ControllerIdentifier newControllerIdentifier) {

        synchronized (GROUPS) {
            for (VisualGroup group : GROUPS) {
                replaceKeysOfAllEntitiesByNewControllerIdentifierOfVisualGroup(group, oldControllerIdentifier, newControllerIdentifier);
            }
        }
        updateVisualGroupsFromDb();
    }

    /**
     * Saves only when at least one item matched, so groups without the old identifier cause no
     * database write.
     */
    private void replaceKeysOfAllEntitiesByNewControllerIdentifierOfVisualGroup(VisualGroup group, ControllerIdentifier oldControllerIdentifier, ControllerIdentifier newControllerIdentifier) {

        boolean entitiesWasChanged  = false;

        for (VisualGroupItem visualGroupItem : group.items) {
            if (visualGroupItem.controllerIdentifier.equals(oldControllerIdentifier)) {
                visualGroupItem.controllerIdentifier = newControllerIdentifier;
                entitiesWasChanged = true;
            }
        }

        if (entitiesWasChanged) {
            saveVisualGroup(group);
        }
    }

    /**
     * Saves the whole batch in one database call, then reloads once rather than once per group.
     */
    public void updateOrAddVisualGroups(Collection<VisualGroup> updatedVisualGroups) {

        ControllersDbManager.getInstance().saveVisualGroups(updatedVisualGroups);

        updateVisualGroupsFromDb();

    }
}
