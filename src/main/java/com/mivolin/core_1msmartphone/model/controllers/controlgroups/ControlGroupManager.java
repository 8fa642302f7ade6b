/*
 * Keeps an in-memory list of the control groups of all controller systems, filled from the
 * database when the lazily created singleton is built and reloaded from the database after
 * removals and replacements. Lookups filter that list by system key and group key while holding
 * the list's own lock, and several of them reload it first when it is empty. Edits, additions and
 * removals write to the database, rebuild or drop channel commands, and notify Control. A newly
 * created group stays pending until confirmCreatingGroup, so removeUnconfirmedCreatedGroup can
 * undo it. The class also derives command keys that are unique across a system's groups, and
 * display titles built from group items.
 */
package com.mivolin.core_1msmartphone.model.controllers.controlgroups;

import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItemHelper;
import com.mivolin.core_1msmartphone.model.controllers.controlgroups.items.ControlGroupItem_v2;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersLabelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ControlGroupManager {

    private static final String TAG = "1m_ControlGroupManager";

    /**
     * Shared cache of groups from every system. Lookups and edits here synchronize on this list
     * object, and getAllGroups returns this same instance rather than a copy.
     */
    private final ArrayList<ControlGroup_v2> ALL_GROUPS = new ArrayList<>();

    private ControlGroupUiListener uiListener;

    private static ControlGroupManager controlGroupManager;

    /**
     * The class-level lock ensures only one instance is created. The first call also performs the
     * database read in the constructor, on the calling thread.
     */
    public static synchronized ControlGroupManager getInstance(){

        if (controlGroupManager == null){
            controlGroupManager = new ControlGroupManager();
        }
        return controlGroupManager;
    }

    private ControlGroupManager() {
        updateGroupsFromDb();
    }

    /**
     * The database read happens outside the lock, and only the clear-and-refill is locked, so a
     * locked reader never sees the list half refilled.
     */
    private void getAllControlGroupsFromDb(){
        ArrayList<ControlGroup_v2> groupsFromDb = ControllersDbManager.getInstance().getAllControlGroupsOfAllSystems();
        synchronized (ALL_GROUPS){
            ALL_GROUPS.clear();
            ALL_GROUPS.addAll(groupsFromDb);
        }
    }

    /**
     * A group matches only if both the system key and the group key match. Returns null when
     * nothing matches. Iterates under the ALL_GROUPS lock.
     */
    public ControlGroup_v2 getGroupByKey(String controllerSystemKey, String key){

        synchronized (ALL_GROUPS){

            for (ControlGroup_v2 controlGroup : ALL_GROUPS){

                if (controlGroup.getSystemKey().equals(controllerSystemKey) && controlGroup.getKey().equals(key)){
                    return controlGroup;
                }
            }
        }

        return null;
    }

    /**
     * Returns a new list in ALL_GROUPS order. Keys with no matching group in this system are
     * skipped, and a key repeated in the argument does not add its group twice.
     */
    public synchronized ArrayList<ControlGroup_v2> getGroupsByKeys(String controllerSystemKey, Collection<String> keys) {

        ArrayList<ControlGroup_v2> groups = new ArrayList<>();

        synchronized (ALL_GROUPS) {

            for (ControlGroup_v2 controlGroup_v2 : ALL_GROUPS) {

                if (keys.contains(controlGroup_v2.getKey()) && controlGroup_v2.getSystemKey().equals(controllerSystemKey)) {
                    groups.add(controlGroup_v2);
                }
            }

        }

        return groups;
    }

    /**
     * Maps each created but not yet confirmed group key to its system key. confirmCreatingGroup
     * empties it and removeUnconfirmedCreatedGroup takes entries from it.
     */
    private Map<String, String> unconfirmedCreatedGroupKeyAndSystemKey = new HashMap<>();

    /**
     * The new group is added only to memory here, not written to the database, and is recorded as
     * pending. If the helper returns null, nothing is added, shown or notified.
     */
    public void createNewEmptyUndefinedTypeGroup(String systemKey){

        ControlGroup_v2 controlGroup = ControlGroupHelper.createNewEmptyGroupUndefinedType(systemKey);

        if (controlGroup == null){
            return;
        }

        synchronized (ALL_GROUPS){
            ALL_GROUPS.add(controlGroup);
        }

        if (uiListener != null){
            uiListener.showControlGroupSettings(controlGroup);
        }

        unconfirmedCreatedGroupKeyAndSystemKey.put(controlGroup.getKey(), controlGroup.getSystemKey());

        Control.getInstance().onControlGroupCreated(controlGroup.getKey());
    }

    /**
     * Swapping in an empty map keeps every pending group, because nothing is removed from
     * ALL_GROUPS or the database.
     */
    public void confirmCreatingGroup(){

        unconfirmedCreatedGroupKeyAndSystemKey = new HashMap<>();
    }

    /**
     * Undoes one pending group per call. removeControlGroups does not touch ALL_GROUPS directly;
     * its final reload from the database is what drops the group from memory.
     */
    public void removeUnconfirmedCreatedGroup(){

        if (unconfirmedCreatedGroupKeyAndSystemKey.size() == 0){
            return;
        }

        String unconfirmedCreatedGroupKey = unconfirmedCreatedGroupKeyAndSystemKey.keySet().iterator().next();
        String unconfirmedCreatedGroupSystemKey = unconfirmedCreatedGroupKeyAndSystemKey.values().iterator().next();

        Set<String> keysForRemove = new HashSet<>();
        keysForRemove.add(unconfirmedCreatedGroupKey);
        unconfirmedCreatedGroupKeyAndSystemKey.remove(unconfirmedCreatedGroupKey);

        removeControlGroups(unconfirmedCreatedGroupSystemKey, keysForRemove);
    }

    public void setUiListener(ControlGroupUiListener uiListener){

        this.uiListener = uiListener;
    }

    public void removeUiListener(){
        this.uiListener = null;
    }

    /**
     * An unknown system/key pair is ignored. After the data is applied, the whole ALL_GROUPS list
     * is written to the database, not just this group.
     */
    public void updateGroupParameters(String systemKey, String key, ControlGroupData_v2 controlGroupData) {

        ControlGroup_v2 controlGroup = getGroupByKey(systemKey, key);

        if (controlGroup == null){
            return;
        }

        updateGroupData(systemKey, controlGroup, controlGroupData);
        saveAllGroupsInDb();
    }

    /**
     * The old type is compared before setType overwrites it. Only a type change rebuilds the
     * channel commands, because the command set depends on the type.
     */
    private void updateGroupData(String systemKey, ControlGroup_v2 group, ControlGroupData_v2 data){

        boolean isGroupTypeChanged = false;
        if (group.type != data.getType()){
            isGroupTypeChanged = true;
        }

        group.setName(data.getGroupName());
        group.setPermissions(data.getPermission());
        group.setType(data.getType());
        group.setItems(data.getItems());

        if (isGroupTypeChanged){

            // The old commands are removed before the new ones are created, and creation reads the
            // group after setType, so the commands follow the new type.
            ChannelCommandsManager.getInstance().removeControlGroupCommands(group.getKey());
            ChannelCommandsManager.getInstance().createControlGroupCommands(systemKey, group);
        }

        // The voice tag is added on a daemon thread, so this method returns before that work
        // finishes. The thread reads the group key and the name from the captured objects.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {

                VoiceData.addNewVoiceTagForControlGroupIfNecessary(group.getKey(), data.getGroupName());
            }
        }).start();
    }

    private void saveAllGroupsInDb(){
        // Passes the live list to the database manager without taking its lock.
        ControllersDbManager.getInstance().saveControlGroups(ALL_GROUPS);
    }

    /**
     * The order of steps is: delete from the database (which also notifies Control), drop the
     * commands for all given keys, clear the remembered last group if it is among them, then
     * rebuild ALL_GROUPS from the database. Commands are removed for every key passed, even a key
     * that matched no group of this system.
     */
    public void removeControlGroups(String systemKey, Collection<String> keys){

        ArrayList<ControlGroup_v2> groups = getGroupsByKeys(systemKey, keys);

        removeControlGroupsFromDb(groups);

        ChannelCommandsManager.getInstance().removeControlGroupsCommands(keys);

        // The remembered last group is cleared only when one of the removed keys matches it, and
        // it is set to an empty string rather than deleted.
        String lastControlGroupKey = PreferencesHelper.getLastControlGroupKey(systemKey);
        if (keys.contains(lastControlGroupKey)){

            PreferencesHelper.setLastControlGroupKey(systemKey, "");
        }

        updateGroupsFromDb();
    }

    /**
     * The keys come from the cache and are filtered again by system in getGroupsByKeys. Unlike
     * removeControlGroups, the remembered last group of the system is always cleared.
     */
    public void removeAllControlGroupsOfSystem(String systemKey){

        ArrayList<ControlGroup_v2> groupsForRemove = getGroupsByKeys(systemKey, ControlGroupHelper.getControlGroupsKeysOfSystem(systemKey, ALL_GROUPS));

        removeControlGroupsFromDb(groupsForRemove);

        Set<String> keys = ControlGroupHelper.getGroupsKeys(groupsForRemove);

        ChannelCommandsManager.getInstance().removeControlGroupsCommands(keys);

        PreferencesHelper.setLastControlGroupKey(systemKey, "");

        updateGroupsFromDb();
    }

    private void removeControlGroupsFromDb(Collection<ControlGroup_v2> groupsForRemove){
        ControllersDbManager.getInstance().removeControlGroups(groupsForRemove);
        // Control receives the keys of the groups actually deleted, not the keys the caller asked
        // for.
        Control.getInstance().onControlGroupsRemoved(getGroupsKeys(groupsForRemove));
    }


    public ArrayList<ControlGroup_v2> getAllGroups(){
        return ALL_GROUPS;
    }

    /**
     * Clears without taking the lock. The next call to getAllGroupsKeys, getGroupByKey(key) or
     * getGroupsOfSystem sees an empty list and reloads from the database.
     */
    public void resetControlGroups(){

        ALL_GROUPS.clear();
    }

    public void updateGroupsFromDb(){
        getAllControlGroupsFromDb();
    }

    /**
     * The lookup here matches by group key alone, across all systems, but updateGroup matches by
     * system key and key. A new key is saved individually through addGroup, while an existing key
     * causes the whole list to be saved.
     */
    public void updateOrAddControlGroup(ControlGroup_v2 controlGroup){

        ControlGroup_v2 groupFromDb = getGroupByKey(controlGroup.key);

        if (groupFromDb == null){
            addGroup(controlGroup);
        } else {
            updateGroup(controlGroup);
        }
    }

    private void addGroup(ControlGroup_v2 controlGroup){

        ControllersDbManager.getInstance().saveControlGroups(Collections.singleton(controlGroup));

        synchronized (ALL_GROUPS){
            ALL_GROUPS.add(controlGroup);
        }
    }

    /**
     * Replaces the first group with the same system key and key, or simply appends when none
     * matches. The replacement goes to the end, so list order changes, and the whole list is saved
     * while the lock is still held.
     */
    public void updateGroup(ControlGroup_v2 controlGroup){

        synchronized (ALL_GROUPS){

            ControlGroup_v2 groupForRemove = null;

            for (ControlGroup_v2 controlGroupFromAllGroups : ALL_GROUPS){

                if (controlGroupFromAllGroups.getSystemKey().equals(controlGroup.getSystemKey()) && controlGroupFromAllGroups.getKey().equals(controlGroup.getKey())){

                    groupForRemove = controlGroupFromAllGroups;
                    break;
                }
            }

            if (groupForRemove != null){

                ALL_GROUPS.remove(groupForRemove);
            }

            ALL_GROUPS.add(controlGroup);

            saveAllGroupsInDb();
        }

    }

    public Set<String> getAllGroupsKeysOfSystem(String systemKey){

        Set<String> keys = new HashSet<>();

        for (ControlGroup_v2 controlGroup : getGroupsOfSystem(systemKey)){

            keys.add(controlGroup.getKey());
        }

        return keys;
    }

    private Set<String> getGroupsKeys(Collection<ControlGroup_v2> groups){
        return ControlGroupHelper.getGroupsKeys(groups);
    }

    /**
     * If the database holds no groups, every call repeats the database read, because the list
     * stays empty.
     */
    public Set<String> getAllGroupsKeys(){

        if (ALL_GROUPS.size() == 0){

            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS){

            return getGroupsKeys(ALL_GROUPS);
        }
    }

    public ControlGroup_v2 getGroupByKey(String key){

        if (ALL_GROUPS.size() == 0){

            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS){

            return ControlGroupHelper.getGroupByKey(ALL_GROUPS, key);
        }
    }

    /**
     * Returns a set built by the helper from the cache, in cache order.
     */
    public LinkedHashSet<ControlGroup_v2> getGroupsOfSystem(String systemKey){

        if (ALL_GROUPS.size() == 0){

            updateGroupsFromDb();
        }

        synchronized (ALL_GROUPS){

            return ControlGroupHelper.getGroupsOfSystem(ALL_GROUPS, systemKey);
        }
    }

    /**
     * One identifier per item, with equal identifiers collapsed and item order kept. An unknown
     * group key gives an empty set.
     */
    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfGroupItems(String key) {

        ControlGroup_v2 group = getGroupByKey(key);

        if (group == null) {
            return new LinkedHashSet<>();
        }

        LinkedHashSet<ControllerIdentifier> identifiers = new LinkedHashSet<>();

        for (ControlGroupItem_v2 item : group.getItems()) {

            identifiers.add(ControlGroupItemHelper.getControllerIdentifierOfItem(item));
        }

        return identifiers;
    }

    /**
     * Each group contributes the command keys of its type, and CollectionHelper sorts them into
     * the unique and not-unique sets, which persist across groups. Only the unique set is
     * returned.
     */
    public LinkedHashSet<String> getKeysOfUniqueCommandsOfGroupsOfSystem(String systemKey){

        LinkedHashSet<ControlGroup_v2> groups = getGroupsOfSystem(systemKey);
        if (groups.size() == 0){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<String> uniqueKeys = new LinkedHashSet<>();
        LinkedHashSet<String> notUniqueKeys = new LinkedHashSet<>();

        for (ControlGroup_v2 controlGroup_v2 : groups){

            CollectionHelper.sortStringsToUniqueAndNotUnique(uniqueKeys, notUniqueKeys, ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup_v2.getType()));
        }

        return uniqueKeys;
    }

    /**
     * Maps each command key that occurs once among the system's groups to the universal key of its
     * group. Example: group A's type has keys {x, y} and group B's has {x, z}. x is stored for A,
     * then B's x moves it to notUniqueKeys, giving {y→A, z→B}. Two groups of the same type
     * therefore cancel all of their keys.
     */
    public LinkedHashMap<String, String> getKeysOfUniqueCommandsOfGroupsOfSystemWithItsUniversalKeys(String systemKey){

        LinkedHashSet<ControlGroup_v2> groups = getGroupsOfSystem(systemKey);

        if (groups.size() == 0){
            return new LinkedHashMap<>();
        }

        LinkedHashMap<String, String> uniqueKeys = new LinkedHashMap<>();

        LinkedHashSet<String> uniqueKeysSet = new LinkedHashSet<>();
        LinkedHashSet<String> notUniqueKeys = new LinkedHashSet<>();

        for (ControlGroup_v2 controlGroup_v2 : groups){

            for (String commandKeyOfControlGroup : ControlGroupHelper.getAllCommandsKeysByControlGroupType(controlGroup_v2.getType())){

                // A key already seen in either set becomes not unique for good, so a third
                // occurrence does not restore it.
                if (!uniqueKeysSet.contains(commandKeyOfControlGroup) && !notUniqueKeys.contains(commandKeyOfControlGroup)){

                    uniqueKeys.put(commandKeyOfControlGroup, UniversalKeyHelper_ControllerIdentifier.createKeyForControlGroup(controlGroup_v2));

                    uniqueKeysSet.add(commandKeyOfControlGroup);

                } else {

                    uniqueKeys.remove(commandKeyOfControlGroup);

                    uniqueKeysSet.remove(commandKeyOfControlGroup);

                    notUniqueKeys.add(commandKeyOfControlGroup);
                }
            }
        }

        return uniqueKeys;
    }

    /**
     * Null or empty input skips both the database write and the reload. Otherwise the cache is
     * rebuilt from the database after the replacement.
     */
    public void replaceControlGroups(Map<String, ControlGroup_v2> keysAndNewControlGroups){

        if (keysAndNewControlGroups == null || keysAndNewControlGroups.size() == 0){
            return;
        }

        ControllersDbManager.getInstance().replaceControlGroups(keysAndNewControlGroups);
        updateGroupsFromDb();
    }

    /**
     * Items are rewritten in place on the cached groups while the lock is held. Only the groups
     * that had an item of the old controller are collected, keyed by group key, and persisted
     * after the lock is released.
     */
    public void replaceKeysOfCommandsItemsByNewControllerIdentifier(ControllerIdentifier oldIdentifier, ControllerIdentifier newIdentifier){

        Map<String, ControlGroup_v2> keysAndNewControlGroup = new HashMap<>();

        synchronized (ALL_GROUPS){

            for (ControlGroup_v2 controlGroup : ALL_GROUPS){

                if (ControlGroupItemHelper.isAnyItemOfController(controlGroup.items, oldIdentifier)){

                    ControlGroupItemHelper.replaceKeysByNewControllerIdentifier(controlGroup.items, oldIdentifier, newIdentifier);
                    keysAndNewControlGroup.put(controlGroup.key, controlGroup);

                }
            }

        }
        replaceControlGroups(keysAndNewControlGroup);
    }

    /**
     * Trigger and impulse groups list each channel as a controller alias with a channel name.
     * Rollet, jalousie and sunny groups list controller aliases only. An Undefined type or an
     * unknown key gives an empty string.
     */
    public String getEntitiesTitles(String groupKey){

        ControlGroup_v2 group = getGroupByKey(groupKey);
        if (group == null){
            return "";
        }

        switch (group.type){
            case Undefined:
                return "";
            case RelayTrigger:
            case RelayImpulse:
                return getChannelsNamesWithControllersAliasesOfGroupItems(group);
            case RelayRollet:
                return getControllersAliasesOfGroupItems(group);
            case RelayJalousie:
                return getControllersAliasesOfGroupItems(group);
            case RfSunny:
                return getControllersAliasesOfGroupItems(group);
        }

        return "";
    }

    private String getControllersAliasesOfGroupItems(ControlGroup_v2 controlGroup) {

        return StringHelper.createStringByWordsWithDivider(ControllersHelper.getAliasesOfControllers(getControllersOfGroup(controlGroup)), ", ");
    }

    /**
     * Each channel key is resolved to a controller, and keys whose controller is not found are
     * skipped. Controllers are collected in item order into a LinkedHashSet.
     */
    private LinkedHashSet<Controller> getControllersOfGroup(ControlGroup_v2 controlGroup) {

        if (controlGroup == null || controlGroup.getItems() == null){
            return new LinkedHashSet<>();
        }

        LinkedHashSet<Controller> controllers = new LinkedHashSet<>();

        for (ControlGroupItem_v2 groupItem : controlGroup.getItems()) {

            for (String controlGroupItemChannelKey : groupItem.getChannelsKeys()) {

                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controlGroupItemChannelKey);

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if (controller == null) {
                    continue;
                }

                controllers.add(controller);
            }
        }

        return controllers;
    }

    /**
     * Builds one label per channel found, joined by ", ". For example, two resolvable channels
     * give "label1, label2". Channels whose controller or channel number cannot be resolved are
     * left out.
     */
    private String getChannelsNamesWithControllersAliasesOfGroupItems(ControlGroup_v2 controlGroup){

        if (controlGroup == null || controlGroup.getItems() == null){
            return "";
        }

        String channelsTitle = "";

        for (ControlGroupItem_v2 groupItem : controlGroup.getItems()) {

            for (String controlGroupItemChannelKey : groupItem.getChannelsKeys()) {

                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controlGroupItemChannelKey);

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifier);
                if (controller == null) {
                    continue;
                }

                Channel channel = controller.getChannel(UniversalKeyHelper_ControllerIdentifier.getChannelNumberFromKey(controlGroupItemChannelKey));
                if (channel == null) {
                    continue;
                }

                String channelFullTitle = ControllersLabelsHelper.createChannelLabelWithControllerAlias_SingleLine(controller.getAlias(), channel.getName());
                // A divider goes in only before the second and later labels, so the string never
                // starts with ", ".
                if (!channelsTitle.equals("")) {
                    channelsTitle = channelsTitle.concat(", ");
                }
                channelsTitle = channelsTitle.concat(channelFullTitle);
            }
        }

        return channelsTitle;
    }
}
