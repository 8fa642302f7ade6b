/*
 * Keeps an insertion-ordered in-memory cache of channel groups loaded through ControllersDbManager
 * and answers lookups by group key, by channel or by controller. Creations and renames update the
 * cache directly and save all of it; removals, key replacements and bulk additions write to the
 * database and then reload the cache. The GateRf methods compare groups with RF/IR controller
 * data: they create groups for ungrouped channels, encode per-channel UI info and group types as
 * bytes, find groups contradicting device-reported ids or flags, and move groups onto free channel
 * numbers. Access to the set is guarded by locking GROUPS.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystem_v2;
import com.mivolin.core_1msmartphone.model.voice.VoiceData;
import com.mivolin.core_1msmartphone.utils.IDGenerator;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Singleton created lazily by getInstance, so all callers share one group cache; the private
 * constructor fills that cache from the database on the first call.
 */
public class ChannelsGroupsManager {


    private static final String TAG = "1m_ChannelsGroupsManager";
    /**
     * Prefix of every message this class writes to MivoLinLogWriter.
     */
    private static final String TAG_LOG = "ChannelsGroupsManager ";

    /**
     * Assigned once, under the class lock, inside getInstance.
     */
    private static ChannelsGroupsManager mInstance = null;


    /**
     * In-memory copy of every stored channel group, in the order the database returns them. The
     * set is also the lock for every read or write of it. Lookup methods hand out the live group
     * objects, so changing a returned group's fields changes the cache until the next reload.
     */
    private final LinkedHashSet<ChannelsGroup> GROUPS = new LinkedHashSet<ChannelsGroup>();



    private ChannelsGroupsManager() {

        // Loading here means the first getInstance call performs a database read on whichever
        // thread makes that call.
        updateGroupsFromDb();
    }

    /**
     * Synchronized on the class so two threads calling this first cannot build two instances with
     * separate caches.
     */
    public static synchronized ChannelsGroupsManager getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelsGroupsManager();
        }
        return mInstance;
    }


    /**
     * Linear scan in set order that returns the cached object itself, or null when no key matches;
     * a null argument never matches because equals is called on the stored key.
     */
    public ChannelsGroup getChannelsGroupByKey(String keyOfGroup) {
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                if (group.key.equals(keyOfGroup)) {
                    return group;
                }
            }
        }
        return null;
    }



    /**
     * Builds ChannelData entries for all of the controller's channels once, then stops at the
     * first cached group that ChannelsGroupHelper.isGroupContainsAnyChannel reports as sharing one
     * of them; an empty cache gives false.
     */
    public boolean isAnyChannelsGroupsOfController(Controller controller) {
        LinkedHashSet<ChannelData> channelsData = ControllersHelper.createChannelsDataOfAllChannelsOfController(controller);
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                if (ChannelsGroupHelper.isGroupContainsAnyChannel(group, channelsData)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Wraps the pair in a ChannelData and returns the first group in cache order holding it, or
     * null.
     */
    public ChannelsGroup getChannelsGroupOfChannel(ControllerIdentifier controllerIdentifier, int channelNumber) {
        ChannelData data = new ChannelData(controllerIdentifier, channelNumber);
        return getChannelsGroupByChannelsData(data);
    }

    /**
     * Returns one key per channel number that has a group, in the order of the given numbers, so
     * the list can hold the same key more than once: channels 1 and 2 both in group k give [k, k].
     * Null numbers and ungrouped channels add nothing.
     */
    public ArrayList<String> getKeysOfChannelsGroupsOfChannelsOfController(ControllerIdentifier controllerIdentifier, Collection<Integer> channelsNumbers) {
        ArrayList<String> keysOfGroups = new ArrayList<>();
        ChannelsGroup curGroup;
        for (Integer curNumberOfChannel : channelsNumbers) {
            if (curNumberOfChannel == null) {
                continue;
            }
            curGroup = getChannelsGroupOfChannel(controllerIdentifier, curNumberOfChannel);
            if (curGroup != null) {
                keysOfGroups.add(curGroup.key);
            }
        }
        return keysOfGroups;
    }


    public ArrayList<ChannelsGroup> getChannelsGroupsOfChannelsOfControllerWithMinChannelsCount(Controller controller,
                                                                                                 int minChannelsCount) {
        LinkedHashSet<ChannelData> channelsData = ControllersHelper.createChannelsDataOfAllChannelsOfController(controller);
        return getChannelsGroupsByChannelsDataWithMinChannelsCount(channelsData, minChannelsCount);
    }

    /**
     * Size filter first, then the same containment test as getChannelsGroupsByChannelsData.
     * Example: with minChannelsCount 2, a one-channel group is skipped even if it holds one of the
     * given channels, while a three-channel group sharing any of them is returned. A minimum of 0
     * or 1 accepts every matching non-empty group, and 0 also accepts empty ones.
     */
    public ArrayList<ChannelsGroup> getChannelsGroupsByChannelsDataWithMinChannelsCount(Collection<ChannelData> channelsData,
                                                                                        int minChannelsCount) {
        ArrayList<ChannelsGroup> groupsOfChannels = new ArrayList<>();
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                if (group.channels.size() < minChannelsCount) {
                    continue;
                }
                if (ChannelsGroupHelper.isGroupContainsAnyChannel(group, channelsData)) {
                    groupsOfChannels.add(group);
                }
            }
        }
        return groupsOfChannels;
    }

    public ArrayList<ChannelsGroup> getChannelsGroupsOfChannelsOfController(Controller controller) {
        LinkedHashSet<ChannelData> channelsData = ControllersHelper.createChannelsDataOfAllChannelsOfController(controller);
        return getChannelsGroupsByChannelsData(channelsData);
    }

    /**
     * Collects, in cache order, every group that ChannelsGroupHelper.isGroupContainsAnyChannel
     * reports as sharing at least one channel with channelsData; an empty list means none does.
     * Most controller-based lookups here go through this method.
     */
    public ArrayList<ChannelsGroup> getChannelsGroupsByChannelsData(Collection<ChannelData> channelsData) {
        ArrayList<ChannelsGroup> groupsOfChannels = new ArrayList<>();
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                if (ChannelsGroupHelper.isGroupContainsAnyChannel(group, channelsData)) {
                    groupsOfChannels.add(group);
                }
            }
        }
        return groupsOfChannels;
    }


    /**
     * Uses a one-element collection so the same helper test as the multi-channel lookups applies;
     * if several groups held the channel, only the first in cache order is returned.
     */
    public ChannelsGroup getChannelsGroupByChannelsData(ChannelData channelData) {
        Collection<ChannelData> channelsData = Collections.singleton(channelData);
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                if (ChannelsGroupHelper.isGroupContainsAnyChannel(group, channelsData)) {
                    return group;
                }
            }
        }
        return null;
    }



    /**
     * Builds a group around one channel with a freshly created key, adds it to the cache and saves
     * the whole cache while holding the lock, then registers voice tags on a separate thread. The
     * returned object is the one stored in the cache.
     */
    public ChannelsGroup createNewGroup(ChannelData channelData, String groupName, int idInGroupsData,
                                        String systemKey, ChannelsGroupType groupType) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewGroup() start one channel"
                + " groupName = " + groupName + ", groupType = " + groupType
                + ", idInGroupsData = " + idInGroupsData + ", systemKey = " + systemKey);

        ChannelsGroup channelsGroup = new ChannelsGroup(ChannelsGroupHelper.createKey(), groupType);
        channelsGroup.name = groupName;
        channelsGroup.channels.add(channelData);
        channelsGroup.idForGroupsData = idInGroupsData;
        channelsGroup.systemKey = systemKey;
        synchronized (GROUPS) {
            GROUPS.add(channelsGroup);
            // Saving inside the lock means the set passed to the database is not changed by
            // another thread during the write; the full set is passed, not just the new group.
            saveChannelsGroups(GROUPS);
        }
        // Started only after the save, so the voice step runs once the group is already stored and
        // visible in the cache; the caller does not wait for it.
        addVoiceTagsOfGroupInNewThread(channelsGroup);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewGroup() finish one channel"
                + " groupName = " + channelsGroup.name + ", channels.size = " + channelsGroup.channels.size());
        return channelsGroup;
    }

    /**
     * Same sequence as the single-channel overload. The group's list receives the same ChannelData
     * objects as the passed collection, so later edits to those objects reach the group. An empty
     * collection still produces and stores a group with no channels.
     */
    public ChannelsGroup createNewGroup(Collection<ChannelData> channelsData, String groupName, int idInGroupsData,
                                        String systemKey, ChannelsGroupType groupType) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewGroup() start several channels"
                + " groupName = " + groupName + ", groupType = " + groupType
                + ", idInGroupsData = " + idInGroupsData + ", systemKey = " + systemKey
                + ", channelsData.size = " + channelsData.size());

        ChannelsGroup channelsGroup = new ChannelsGroup(ChannelsGroupHelper.createKey(), groupType);
        channelsGroup.name = groupName;
        channelsGroup.channels.addAll(channelsData);
        channelsGroup.idForGroupsData = idInGroupsData;
        channelsGroup.systemKey = systemKey;
        synchronized (GROUPS) {
            GROUPS.add(channelsGroup);
            saveChannelsGroups(GROUPS);
        }
        addVoiceTagsOfGroupInNewThread(channelsGroup);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewGroup() finish several channels"
                + " groupName = " + channelsGroup.name + ", channels.size = " + channelsGroup.channels.size());
        return channelsGroup;
    }

    private void addVoiceTagsOfGroupInNewThread(final ChannelsGroup channelsGroup) {

        // Key and name are read now, on the calling thread, so a rename that happens before the
        // thread runs does not change what is passed to VoiceData.
        final String keyOfChannelsGroup = channelsGroup.key;
        final String nameOfChannelsGroup = channelsGroup.name;

        Runnable addVoiceTagsOfGroupRunnable = new Runnable() {
            @Override
            public void run() {
                VoiceData.addNewChannelsGroupAndItTag(keyOfChannelsGroup, nameOfChannelsGroup);
            }
        };
        // Nothing waits for this thread or sees its outcome.
        new DaemonThread(addVoiceTagsOfGroupRunnable).start();
    }

    /**
     * Creates one group per entry of groupsTypesByIdsOfNewGroups, in map order, using the
     * channel-to-group-id map reported for the controller, and returns the new keys in creation
     * order. Entries with a null id or a null type are skipped.
     */
    public LinkedHashSet<String> createNewGroups(LinkedHashMap<Byte, ChannelsGroupType> groupsTypesByIdsOfNewGroups,
                                                 Controller controller, Map<Integer, Byte> groupsIdsByChannelsNumbers,
                                                 String systemKey) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createNewGroups() groupsTypesByIdsOfNewGroups = "
                + groupsTypesByIdsOfNewGroups);

        LinkedHashSet<String> keysOfNewGroups = new LinkedHashSet<>();

        for (Byte curGroupIdInGroupsData : groupsTypesByIdsOfNewGroups.keySet()) {
            if (curGroupIdInGroupsData == null) {
                continue;
            }
            ArrayList<ChannelData> channelsDataOfCurrentGroup = createChannelsDataByGroupIdInGroupsData(controller,
                    groupsIdsByChannelsNumbers, curGroupIdInGroupsData);
            ChannelsGroupType groupType = groupsTypesByIdsOfNewGroups.get(curGroupIdInGroupsData);
            if (groupType == null) {
                continue;
            }
            String typeTitle;
            // Standard and Undefined groups share a title taken from the app's string resources;
            // every other type supplies its own title.
            if (groupType == ChannelsGroupType.Standard || groupType == ChannelsGroupType.Undefined) {
                typeTitle = AppCore.getContext().getString(R.string.default_group_title_console);
            }
            else {
                typeTitle = groupType.getTitle();
            }
            // The default name comes from the controller's groups already in the cache, which by
            // now include the groups made in earlier rounds of this loop, so each new name is
            // computed with the previously created ones taken into account.
            String defaultNameForNewGroup = createDefaultNameForNewGroup(controller, (channelsDataOfCurrentGroup.size() == 1),
                    typeTitle);
            ChannelsGroup newGroup = createNewGroup(channelsDataOfCurrentGroup,
                    defaultNameForNewGroup, curGroupIdInGroupsData, systemKey, groupType);
            keysOfNewGroups.add(newGroup.key);
        }

        return keysOfNewGroups;
    }

    /**
     * Gathers the controller's channels whose reported group id equals groupIdInGroupsData, in the
     * iteration order of the given map. Example: with {1→3, 2→5, 4→3} and id 3, channels 1 and 4
     * are returned if the controller has both; a number the controller lacks is logged and left
     * out.
     */
    private ArrayList<ChannelData> createChannelsDataByGroupIdInGroupsData(Controller controller, Map<Integer, Byte> groupIdsByChannelsNumbers,
                                                                                       byte groupIdInGroupsData) {
        ArrayList<ChannelData> channelsDataOfCurrentGroup = new ArrayList<>();
        Byte groupIdByCurChannelNumber;
        for (Integer curChannelNumber : groupIdsByChannelsNumbers.keySet()) {
            groupIdByCurChannelNumber = groupIdsByChannelsNumbers.get(curChannelNumber);
            // The null check comes first because comparing a null Byte with the primitive would
            // unbox it and throw; with a value present the comparison is numeric.
            if (groupIdByCurChannelNumber != null && groupIdByCurChannelNumber == groupIdInGroupsData) {
                Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), curChannelNumber);
                if (channel == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelsDataByGroupIdInGroupsData()"
                            + " CONTINUE, curChannelNumber = " + curChannelNumber
                            + ", groupIdInGroupsData = " + groupIdInGroupsData
                            + ", groupsIdsByChannelsNumbers = " + groupIdsByChannelsNumbers
                            + ", controller = " + controller.getAlias() + " " + controller.getIdentifier());
                    continue;
                }
                channelsDataOfCurrentGroup.add(new ChannelData(controller.getIdentifier(), curChannelNumber));
            }
        }
        return channelsDataOfCurrentGroup;
    }

    /**
     * Finds every cached group touching this controller and lets
     * ChannelsGroupHelper.getNextDefaultGroupName derive the name from the title, those groups and
     * the single-channel flag.
     */
    public String createDefaultNameForNewGroup(Controller controller, boolean groupContainSingleChannel,
                                               String groupTypeTitle) {
        Collection<ChannelData> channelsData = ControllersHelper.createChannelsDataOfAllChannelsOfController(controller);
        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsByChannelsData(channelsData);
        return ChannelsGroupHelper.getNextDefaultGroupName(groupTypeTitle, channelsGroupsOfController,
                groupContainSingleChannel);
    }


    /**
     * Deletes in the database and then reloads the whole cache rather than editing the set in
     * place, so the cache ends up matching what is stored. The method lock orders it with the
     * other synchronized remove methods; the set itself is still guarded by GROUPS inside
     * updateGroupsFromDb.
     */
    public synchronized void removeGroup(String keyOfGroup) {
        ControllersDbManager.getInstance().removeChannelsGroups(Collections.singleton(keyOfGroup));
        updateGroupsFromDb();
    }

    /**
     * Keys are chosen from a snapshot of the cache, so the helper scans without holding the GROUPS
     * lock. The nested removeGroups call re-enters the same instance lock, which Java monitors
     * allow.
     */
    public synchronized void removeGroupsOfController(ControllerIdentifier controllerIdentifier, Byte idInGroupsDta) {
        Collection<String> keysOfGroups = ChannelsGroupHelper.getKeysOfGroupsWithGroupId(cloneGroups(), controllerIdentifier, idInGroupsDta);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeGroupsOfController() keysOfGroups.size = " + keysOfGroups.size());
        removeGroups(keysOfGroups);
    }

    /**
     * One database call for all keys, then one reload; an empty collection still triggers the
     * reload.
     */
    public synchronized void removeGroups(Collection<String> keysOfGroups) {
        ControllersDbManager.getInstance().removeChannelsGroups(keysOfGroups);
        updateGroupsFromDb();
    }


    /**
     * Same snapshot-then-remove pattern as removeGroupsOfController, selecting every group the
     * helper finds with at least one channel on the controller.
     */
    public synchronized void removeGroupsWithAnyChannelOfController(ControllerIdentifier controllerIdentifier) {
        Collection<String> keysOfGroups = ChannelsGroupHelper.getKeysOfGroupsWithAnyControllerChannel(cloneGroups(), controllerIdentifier);
        removeGroups(keysOfGroups);
    }


    /**
     * Clearing and refilling happen under one lock, so lookups never see the set half-loaded; if
     * the database read throws, the cache is left empty.
     */
    public void updateGroupsFromDb() {
        synchronized (GROUPS) {
            GROUPS.clear();
            GROUPS.addAll(ControllersDbManager.getInstance().getChannelsGroups());
        }
    }

    /**
     * The cached group is renamed in place, outside the lock, and the whole cache is then saved;
     * an unknown key does nothing and writes nothing.
     */
    public void updateGroupName(String keyOfGroup, String newName) {
        ChannelsGroup group = getChannelsGroupByKey(keyOfGroup);
        if (group == null) { return; }
        group.name = newName;
        synchronized (GROUPS) {
            saveChannelsGroups(GROUPS);
        }
    }

    /**
     * Renames every known group first and saves once at the end, so one database write covers all
     * changes; unknown keys and null names are skipped, and the save still runs even when nothing
     * was renamed.
     */
    public void updateGroupsNames(Map<String, String> namesByKeys) {
        if (namesByKeys == null) { return; }
        String curKey;
        ChannelsGroup group;
        String newName;
        for (String key : namesByKeys.keySet()) {
            curKey = key;
            group = getChannelsGroupByKey(curKey);
            if (group == null) {
                continue;
            }
            newName = namesByKeys.get(curKey);
            if (newName == null) {
                continue;
            }
            group.name = newName;
        }
        synchronized (GROUPS) {
            saveChannelsGroups(GROUPS);
        }
    }

    /**
     * Every write to storage in this class passes through here; the database manager receives
     * whatever collection is given, from a single group to the full cache.
     */
    private void saveChannelsGroups(Collection<ChannelsGroup> groups) {
        ControllersDbManager.getInstance().saveChannelsGroups(groups);
    }


    /**
     * Takes the controller's groups, asks the RF/IR helper for their keys in the order stored in
     * the controller parameters, and rearranges the groups to that key order with
     * ChannelsGroupHelper.sortGroupsByKeys.
     */
    public ArrayList<ChannelsGroup> getChannelsGroupsSortedForDisplay(Controller controller) {
        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsOfChannelsOfController(controller);
        ArrayList<String> sortedKeysOfGroups = sortGroupsByStoredOrder(controller, ChannelsGroupHelper.getKeysOfGroups(channelsGroupsOfController));
        return ChannelsGroupHelper.sortGroupsByKeys(sortedKeysOfGroups, channelsGroupsOfController);
    }

    private ArrayList<String> sortGroupsByStoredOrder(Controller controller, ArrayList<String> keysOfGroups) {
        // A null controller gives an empty key order.
        if (controller == null) { return new ArrayList<>(); }
        return ControllersHelpersFactory.getRfIrHelper(controller.getType())
                .sortGroupsByStoredOrder(controller.getParameters(), keysOfGroups);
    }


    public boolean isAnyChannelOfGroupActivated(String keyOfGroup) {
        return isAnyChannelOfGroupActivated(getChannelsGroupByKey(keyOfGroup));
    }

    /**
     * A group counts as activated when, for any of its channels, the controller is known to
     * ControllersManager and its RF/IR helper reports that channel as activated in the controller
     * parameters. A null or empty group returns true, which makes
     * tryRecreateGroupWithNotActivatedChannels_GateRf refuse it.
     */
    private boolean isAnyChannelOfGroupActivated(ChannelsGroup group) {
        if (group == null || group.channels.size() == 0) {
            return true;
        }
        Controller controller;
        for (ChannelData channelData : group.channels) {
            controller = ControllersManager.getInstance().
                    getControllerByIdentifier(channelData.controllerIdentifier);

            // A channel whose controller is not found counts as not activated, and the scan moves
            // on.
            if (controller != null &&
                    ControllersHelpersFactory.getRfIrHelper(controller.getType())
                            .isChannelActivated(controller.getParameters(), channelData.channelNumber)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Creates a Standard single-channel group for each RF or IR channel that has no group yet but
     * is marked as added in the controller parameters, renaming the channel first, and returns the
     * new keys. A controller without an RF/IR helper gives an empty set.
     */
    public LinkedHashSet<String> verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf(String systemKey,
                                                                                                     Controller controller) {
        if (controller.getRfIrHelper() == null) {
            return  new LinkedHashSet<>();
        }
        LinkedHashSet<String> keysOfNewChannelsGroups = new LinkedHashSet<>();

        ChannelsGroupsManager instance = ChannelsGroupsManager.getInstance();
        ArrayList<ChannelsGroup> channelsGroupsOfController = instance
                .getChannelsGroupsOfChannelsOfController(controller);
        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        // Ids already used by this controller's groups; IDGenerator picks new ids outside this
        // collection, and each new id is added to it so two channels in the same pass do not get
        // the same id.
        Collection<Integer> occupiedIdsInGroupsData = getOccupiedIdInGroupsData(controller);


        ChannelData channelData;

        for (Channel curChannel : controller.getChannels()) {
            if (controller.getRfIrHelper().isRfChannel(curChannel.getNumber())
                    || controller.getRfIrHelper().isIrChannel(curChannel.getNumber())) {

                channelData = new ChannelData(controller.getIdentifier(), curChannel.getNumber());

                // A channel is treated as ungrouped when the helper's id, narrowed to a byte,
                // equals -1. The group list is read once before the loop, and each channel is
                // checked only once.
                if ((byte) ChannelsGroupHelper.getIdInGroupDataOfGroupOfChannel(channelsGroupsOfController, channelData)
                        == -1) {
                    // Channels not marked as added in the parameters stay without a group.
                    if (!helper.isChannelAdded(controller.getParameters(), curChannel.getNumber())) {
                        continue;
                    }
                    boolean controllerIsInChannel = ControllersHelper.isInChannel(controller, curChannel.getNumber());
                    // The channel is renamed before its group is created because
                    // createChannelsGroupForChannel names the group after the channel's current
                    // name.
                    String defaultNameForChannelWithGroup = createDefaultNameForChannelOfGroupSingleChannel(controller, curChannel.getNumber(), controllerIsInChannel);
                    curChannel.setName(defaultNameForChannelWithGroup);

                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "verifyChannelsGroupsForAddedChannelsAndReturnKeysOfNewGroups_GateRf()"
                            + " call createChannelsGroupForChannel()");
                    ChannelsGroup newChannelsGroup = createChannelsGroupForChannel(systemKey, controller, curChannel,
                            occupiedIdsInGroupsData, ChannelsGroupType.Standard.getCode());

                    // Keeps the id reserved for later channels; createChannelsGroupForChannel has
                    // already added the same id.
                    occupiedIdsInGroupsData.add(newChannelsGroup.idForGroupsData);

                    keysOfNewChannelsGroups.add(newChannelsGroup.key);
                }
            }
        }
        return keysOfNewChannelsGroups;
    }


    /**
     * Produces one UI-info byte per RF or IR channel, in controller channel order, by passing each
     * channel's group id (narrowed to a byte), the controller and the channel number to the
     * helper's createUiInfoOfChannel. Other channels contribute nothing, and a missing helper
     * gives an empty array.
     */
    public byte[] getGroupsDataWithAnotherUiInfo_GateRf(Controller controller) {

        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        if (helper == null) {
            return new byte[0];
        }

        ChannelsGroupsManager instance = ChannelsGroupsManager.getInstance();

        // Sized for every channel because the number of RF/IR channels is known only after the
        // loop.
        byte[] outData = new byte[controller.getChannels().size()];

        int index = 0;
        byte curUiInfo;

        ArrayList<ChannelsGroup> channelsGroupsOfController = instance.getChannelsGroupsOfChannelsOfController(controller);

        for (Channel curChannel : controller.getChannels()) {

            if (helper.isRfChannel(curChannel.getNumber())
                    || helper.isIrChannel(curChannel.getNumber())) {

                curUiInfo = helper.createUiInfoOfChannel(
                        (byte) ChannelsGroupHelper.getIdInGroupDataOfGroupOfChannel(channelsGroupsOfController,
                                new ChannelData(controller.getIdentifier(), curChannel.getNumber())),
                        controller, curChannel.getNumber());
                outData[index] = curUiInfo;
                ++index;
            }
        }

        // Trims to the bytes actually written: with 6 channels of which 4 are RF or IR, index ends
        // at 4 and a 4-byte array is returned.
        byte[] newOutData = new byte[index];
        System.arraycopy(outData, 0, newOutData, 0, newOutData.length);

        return newOutData;
    }


    /**
     * Maps each group id found on the controller's RF/IR channels to that group's type, then lets
     * ChannelsGroupHelper encode the map as bytes. Ungrouped channels are skipped; several
     * channels of one group put the same id again, which keeps one entry at its first position.
     */
    public byte[] getDataOfGroupsTypes_GateRf(Controller controller) {

        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        if (helper == null) {
            return new byte[0];
        }

        LinkedHashMap<Byte, ChannelsGroupType> groupsTypesByIdsInGroupsData = new LinkedHashMap<>();
        ChannelsGroupsManager instance = ChannelsGroupsManager.getInstance();
        ArrayList<ChannelsGroup> channelsGroupsOfController = instance.getChannelsGroupsOfChannelsOfController(controller);
        for (Channel curChannel : controller.getChannels()) {
            if (helper.isRfChannel(curChannel.getNumber())
                    || helper.isIrChannel(curChannel.getNumber())) {
                ChannelData channelData = new ChannelData(controller.getIdentifier(), curChannel.getNumber());
                byte groupIdInGroupsDataByChannel = (byte)ChannelsGroupHelper.getIdInGroupDataOfGroupOfChannel(channelsGroupsOfController,
                        channelData);
                // The group object is looked up in the whole cache, while the id above comes from
                // the controller's group list; both refer to the same channel.
                ChannelsGroup group = getChannelsGroupByChannelsData(channelData);

                if (group == null) {
                    continue;
                }
                groupsTypesByIdsInGroupsData.put(groupIdInGroupsDataByChannel, group.type);
            }
        }
        return ChannelsGroupHelper.getDataOfTypesOfGroupsAsByteArray(groupsTypesByIdsInGroupsData);
    }


    /**
     * Collects the ids the helper extracts from every group touching this controller.
     */
    private Collection<Integer> getOccupiedIdInGroupsData(Controller controller) {
        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsOfChannelsOfController(controller);
        return ChannelsGroupHelper.getIdInGroupDataOfGroups(channelsGroupsOfController);
    }


    /**
     * Creates a group for one channel, named after the channel's current name, with a fresh id
     * chosen outside occupiedIdsInGroupsData. The caller's collection is modified: the new id is
     * added to it before the group is created.
     */
    private ChannelsGroup createChannelsGroupForChannel(String systemKey, Controller controller, Channel channel,
                                                        Collection<Integer> occupiedIdsInGroupsData, int groupCode) {
        ChannelsGroupsManager instance = ChannelsGroupsManager.getInstance();

        String groupName = channel.getName();
        ChannelData channelData = new ChannelData(controller.getIdentifier(), channel.getNumber());

        int newGroupId = IDGenerator.createNewId(occupiedIdsInGroupsData);

        ChannelsGroupType groupType = ChannelsGroupType.getTypeByCode(groupCode);

        occupiedIdsInGroupsData.add(newGroupId);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelsGroupForChannel()"
                + " call createNewGroup(), groupName = " + groupName
                + ", groupType = " + groupType + ", controllerIdInDb = " + controller.getIdInDb()
                + ", channelNumber = " + channel.getNumber()
                + ", idInGroupsData = " + newGroupId);
        return instance.createNewGroup(channelData, groupName, newGroupId, systemKey, groupType);
    }

    /**
     * Multi-channel counterpart: the group's name is a default name built from the type's default
     * name with the single-channel flag false, instead of a channel name. Like the single variant,
     * it adds the new id to the caller's collection.
     */
    private ChannelsGroup createChannelsGroupForChannels(String systemKey, Controller controller, ArrayList<Channel> channels,
                                                         Collection<Integer> occupiedIdsInGroupsData, int groupCode) {
        ChannelsGroupsManager instance = ChannelsGroupsManager.getInstance();
        ArrayList<ChannelData> channelsData = new ArrayList<>();
        for (Channel channel : channels) {
            channelsData.add(new ChannelData(controller.getIdentifier(), channel.getNumber()));
        }

        int newGroupId = IDGenerator.createNewId(occupiedIdsInGroupsData);

        ChannelsGroupType groupType = ChannelsGroupType.getTypeByCode(groupCode);

        occupiedIdsInGroupsData.add(newGroupId);

        String groupTypeTitle = ChannelsGroupType.getTypeByCode(groupCode).getDefaultName();

        // Computed before the group exists, so only the controller's earlier groups affect the
        // name.
        String defaultNameForNewGroup = createDefaultNameForNewGroup(controller, false,
                groupTypeTitle);

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "createChannelsGroupForChannels()"
                + " call createNewGroup(), groupName = " + defaultNameForNewGroup
                + ", groupType = " + groupType + ", controllerIdInDb = " + controller.getIdInDb());
        return instance.createNewGroup(channelsData, defaultNameForNewGroup, newGroupId, systemKey, groupType);
    }


    /**
     * Returns the keys of the controller's groups that disagree with data reported for its
     * channels, as the union of three checks: reported group ids, reported in-channel flags and
     * reported added flags. A group failing more than one check is listed once because the result
     * is a set.
     */
    public Set<String> getKeysOfFailedGroups_GateRfIf(Controller controller,
                                                      Map<Integer, Byte> groupsIdsByChannelsNumbers,
                                                      Map<Integer, Boolean> channelsTypesFlags, Map<Integer, Boolean> channelsAddedFlags) {
        Set<String> keysOfFailedGroups = new HashSet<>();

        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsOfChannelsOfController(controller);

        keysOfFailedGroups.addAll(getKeysOfFailedGroupsByGroupsIds(channelsGroupsOfController,
                groupsIdsByChannelsNumbers));
        keysOfFailedGroups.addAll(getKeysOfFailedGroupsByChannelsTypes_GateRfIr(controller, channelsGroupsOfController,
                channelsTypesFlags));
        keysOfFailedGroups.addAll(getKeysOfFailedGroupsByChannelsAdded_GateRfIr(controller, channelsGroupsOfController,
                channelsAddedFlags));

        return keysOfFailedGroups;
    }

    /**
     * A group fails when ChannelsGroupHelper.isGroupIdInGroupsDataFailed rejects it against the
     * reported channel-to-id map.
     */
    private Set<String> getKeysOfFailedGroupsByGroupsIds(ArrayList<ChannelsGroup> channelsGroupsOfController,
                                                         Map<Integer, Byte> groupsIdsByChannelsNumbers) {
        Set<String> failedGroups = new HashSet<>();
        for (ChannelsGroup curGroup : channelsGroupsOfController) {

            if (ChannelsGroupHelper.isGroupIdInGroupsDataFailed(curGroup, groupsIdsByChannelsNumbers)) {
                failedGroups.add(curGroup.key);
            }
        }
        return failedGroups;
    }

    /**
     * For each RF or IR channel, compares the reported flag with ControllersHelper.isInChannel; a
     * mismatch marks the channel's group as failed. Example: a reported true while isInChannel
     * gives false adds the group's key. A missing flag means no check, and a channel without a
     * group adds nothing.
     */
    private Set<String> getKeysOfFailedGroupsByChannelsTypes_GateRfIr(Controller controller,
                                                                      ArrayList<ChannelsGroup> channelsGroupsOfController,
                                                                      Map<Integer, Boolean> channelsTypesFlags) {
        ControllerHelperRfIrBase helper = controller.getRfIrHelper();
        if (helper == null) {
            return new HashSet<>();
        }
        Set<String> keysOfFailedGroups = new HashSet<>();
        ChannelsGroup groupOfChannel;
        Boolean channelTypeFlag;
        for (Channel curChannel : controller.getChannels()) {
            if (!helper.isRfChannel(curChannel.getNumber())
                    && !helper.isIrChannel(curChannel.getNumber())) {
                continue;
            }
            boolean controllerIsInChannel = ControllersHelper.isInChannel(controller, curChannel.getNumber());
            channelTypeFlag = channelsTypesFlags.get(curChannel.getNumber());

            // Comparing a Boolean with a boolean unboxes it, which is why null is tested first.
            if (channelTypeFlag != null && channelTypeFlag != controllerIsInChannel) {
                groupOfChannel = ChannelsGroupHelper.getGroupByChannelData(channelsGroupsOfController,
                        new ChannelData(controller.getIdentifier(), curChannel.getNumber()));
                if (groupOfChannel != null) {
                    keysOfFailedGroups.add(groupOfChannel.key);
                }
            }
        }
        return keysOfFailedGroups;
    }

    /**
     * For each RF or IR channel, a reported added flag of false marks the channel's group as
     * failed; true or missing flags pass.
     */
    private Set<String> getKeysOfFailedGroupsByChannelsAdded_GateRfIr(Controller controller,
                                                                      ArrayList<ChannelsGroup> channelsGroupsOfController,
                                                                      Map<Integer, Boolean> channelsAddedFlags) {
        ControllerHelperRfIrBase helper = controller.getRfIrHelper();
        if (helper == null) {
            return new HashSet<>();
        }
        Set<String> keysOfFailedGroups = new HashSet<>();
        ChannelsGroup groupOfChannel;
        Boolean channelAddedFlag;
        for (Channel curChannel : controller.getChannels()) {
            if (!helper.isRfChannel(curChannel.getNumber())
                    && !helper.isIrChannel(curChannel.getNumber())) {
                continue;
            }
            channelAddedFlag = channelsAddedFlags.get(curChannel.getNumber());

            if (channelAddedFlag != null && !channelAddedFlag) {
                groupOfChannel = ChannelsGroupHelper.getGroupByChannelData(channelsGroupsOfController,
                        new ChannelData(controller.getIdentifier(), curChannel.getNumber()));
                if (groupOfChannel != null) {
                    keysOfFailedGroups.add(groupOfChannel.key);
                }
            }
        }
        return keysOfFailedGroups;
    }


    /**
     * Decides which reported group ids need a new local group. An id is skipped when a cached
     * group of this controller has that id and, per isChannelsNumberEquals, the reported channel
     * numbers; otherwise it is returned with its reported type, or Standard when none was
     * reported. Example: id 2 reported for channels {3,4} while local group 2 holds only 3 yields
     * an entry for id 2.
     */
    public LinkedHashMap<Byte, ChannelsGroupType> getGroupsTypesByIdsOfNewGroups(Controller controller,
                                                                                 Map<Integer, Byte> groupsIdsByChannelsNumbers,
                                                                                 Map<Byte, ChannelsGroupType> groupsTypesByIds) {
        LinkedHashMap<Byte, ChannelsGroupType> foundGroupsTypesByIds = new LinkedHashMap<>();
        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsOfChannelsOfController(controller);

        Map<Byte, Set<Integer>> channelsNumbersByGroupId = ChannelsGroupHelper.getChannelsNumbersByGroupId(groupsIdsByChannelsNumbers);

        ChannelsGroup groupOfChannels;
        ChannelsGroupType groupType;
        for (Byte groupId : channelsNumbersByGroupId.keySet()) {
            groupOfChannels = ChannelsGroupHelper.getGroupByIdInGroupsData(channelsGroupsOfController, groupId);
            if (groupOfChannels != null && ChannelsGroupHelper.isChannelsNumberEquals(groupOfChannels,
                    channelsNumbersByGroupId.get(groupId))) {
                continue;
            }
            groupType = groupsTypesByIds.get(groupId);
            if (groupType == null) {
                groupType = ChannelsGroupType.Standard;
            }
            foundGroupsTypesByIds.put(groupId, groupType);
        }
        return foundGroupsTypesByIds;
    }


    /**
     * Gives the channel's group the channel's name and saves the whole cache; an ungrouped channel
     * changes nothing.
     */
    public void updateNameOfChannelsGroupOfChannel(ControllerIdentifier controllerIdentifier,
                                                   int channelNumber, String channelName) {
        ChannelsGroup group = getChannelsGroupOfChannel(controllerIdentifier, channelNumber);
        if (group == null) {
            return;
        }
        group.name = channelName;
        synchronized (GROUPS) {
            saveChannelsGroups(GROUPS);
        }
    }


    /**
     * Builds, for every controller of every given system, a map from RF/IR channel number to the
     * channel's group key and position. Results are merged with putAll, so a controller appearing
     * in two systems keeps the data of the last one processed.
     */
    public Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> getChannelsGroupData(Collection<ControllersSystem_v2> systems) {
        Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupDataOfSystems = new HashMap<>();
        for (ControllersSystem_v2 system : systems) {
            channelsGroupDataOfSystems.putAll(getChannelsGroupDataOfSystem(system));
        }
        return channelsGroupDataOfSystems;
    }

    private Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> getChannelsGroupDataOfSystem(ControllersSystem_v2 system) {
        Map<ControllerIdentifier, Map<Integer, ChannelsGroupDataOfChannel>> channelsGroupsDataOfController = new HashMap<>();
        for (Controller controller : ControllersManager.getInstance().getControllersOfSystem(system)) {
            channelsGroupsDataOfController.put(controller.getIdentifier(), getChannelsGroupDataOfController_GateRfIr(controller));
        }
        return channelsGroupsDataOfController;
    }

    /**
     * Only RF and IR channels get an entry; a controller without an RF/IR helper gives an empty
     * map.
     */
    private Map<Integer, ChannelsGroupDataOfChannel> getChannelsGroupDataOfController_GateRfIr(Controller controller) {

        ControllerHelperRfIrBase helper = controller.getRfIrHelper();
        if (helper == null) {
            return new HashMap<>();
        }

        Map<Integer, ChannelsGroupDataOfChannel> channelsGroupDataOfChannels = new HashMap<>();
        for (Channel channel : controller.getChannels()) {
            if (!helper.isRfChannel(channel.getNumber()) && !helper.isIrChannel(channel.getNumber())) {
                continue;
            }
            channelsGroupDataOfChannels.put(channel.getNumber(), getChannelsGroupDataOfChannel(controller.getIdentifier(), channel.getNumber()));
        }
        return channelsGroupDataOfChannels;
    }

    /**
     * An ungrouped channel gets a ChannelsGroupDataOfChannel built without arguments; otherwise
     * the key plus the channel's position as computed by
     * ChannelsGroupHelper.getChannelNumberInGroup.
     */
    private ChannelsGroupDataOfChannel getChannelsGroupDataOfChannel(ControllerIdentifier controllerIdentifier, int channelNumber) {
        ChannelsGroup group = getChannelsGroupOfChannel(controllerIdentifier, channelNumber);
        if (group == null) {
            return new ChannelsGroupDataOfChannel();
        }
        int numberOfChannelInGroup = ChannelsGroupHelper.getChannelNumberInGroup(group, channelNumber);
        return new ChannelsGroupDataOfChannel(group.key, numberOfChannelInGroup);
    }


    /**
     * Unions the groups of all controllers of the given systems; the HashSet merges repeats and
     * gives no defined order.
     */
    public Collection<ChannelsGroup> getChannelsGroupOfSystems(Collection<ControllersSystem_v2> systems) {
        Collection<ChannelsGroup> channelsGroupOfSystems = new HashSet<>();
        for (ControllersSystem_v2 system : systems) {
            channelsGroupOfSystems.addAll(getChannelsGroupOfSystem(system));
        }
        return channelsGroupOfSystems;
    }


    /**
     * The LinkedHashSet keeps first-seen order and merges a group shared by several controllers of
     * the system.
     */
    private LinkedHashSet<ChannelsGroup> getChannelsGroupOfSystem(ControllersSystem_v2 system) {
        LinkedHashSet<ChannelsGroup> groups = new LinkedHashSet<>();
        for (Controller controller : ControllersManager.getInstance().getControllersOfSystem(system)) {
            groups.addAll(getChannelsGroupsOfChannelsOfController(controller));
        }
        return groups;
    }

    /**
     * Works on a snapshot so ChannelsGroupHelper can scan without holding the lock.
     */
    public LinkedHashSet<String> getKeysOfChannelsGroupsOfSystems(Collection<String> keysOfSystems) {
        LinkedHashSet<ChannelsGroup> groups = cloneGroups();
        return ChannelsGroupHelper.getKeysOfGroupsOfSystems(keysOfSystems, groups);
    }

    /**
     * Selects the groups of the given systems from a snapshot, deletes them in the database and
     * reloads the cache.
     */
    public void removeGroupsOfSystems(Collection<String> keysOfSystems) {
        LinkedHashSet<ChannelsGroup> groups = cloneGroups();
        LinkedHashSet<String> keysOfGroups = ChannelsGroupHelper.getKeysOfGroupsOfSystems(keysOfSystems, groups);
        ControllersDbManager.getInstance().removeChannelsGroups(keysOfGroups);
        updateGroupsFromDb();
    }

    /**
     * Shallow copy: a new set holding the same group objects, taken under the lock so it reflects
     * one consistent state.
     */
    private LinkedHashSet<ChannelsGroup> cloneGroups() {
        LinkedHashSet<ChannelsGroup> cloneOfGroups = new LinkedHashSet<>();
        synchronized (GROUPS) {
            cloneOfGroups.addAll(GROUPS);
        }
        return cloneOfGroups;
    }

    /**
     * The given groups reach the cache only through the reload after saving, so the cache content
     * comes from the database read rather than from the passed collection directly.
     */
    public void addChannelsGroups(Collection<ChannelsGroup> groups) {
        saveChannelsGroups(groups);
        updateGroupsFromDb();
    }


    /**
     * Returns the controller of the group's first channel; an unknown key or a group with no
     * channels gives the identifier from ControllerIdentifierUtils.createUndefined.
     */
    public ControllerIdentifier getControllerIdOfFirstChannelOfGroup(String keyOfGroup) {

        ChannelsGroup channelsGroup = getChannelsGroupByKey(keyOfGroup);
        if (channelsGroup == null) {
            return ControllerIdentifierUtils.createUndefined();
        }

        // get(0) on an empty channel list throws, and the catch turns that into the undefined
        // identifier after logging.
        try {
            return channelsGroup.channels.get(0).controllerIdentifier;
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showChannelsVoiceTags()"
                    + " RETURN -2, Exception = " + e);
            return ControllerIdentifierUtils.createUndefined();
        }
    }

    /**
     * Filters the given channels down to those the helper matches against the group's channels; an
     * unknown key is logged and gives an empty list.
     */
    public ArrayList<Channel> getChannelsByChannelsNumbers(Collection<Channel> channels, String keyOfGroup) {
        ChannelsGroup channelsGroup = getChannelsGroupByKey(keyOfGroup);
        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelsByChannelsNumbers()"
                    + " RETURN, group == NULL, keyOfGroup = " + keyOfGroup);
            return new ArrayList<>();
        }
        return ChannelsGroupHelper.getChannelsByChannelsNumbers(channels, channelsGroup.channels);
    }

    /**
     * An unknown key gives an empty string rather than null, after logging.
     */
    public String getNameOfGroup(String keyOfGroup) {
        ChannelsGroup channelsGroup = getChannelsGroupByKey(keyOfGroup);
        if (channelsGroup == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getNameOfGroup() RETURN, group = NULL"
                    + ", keyOfGroup = " + keyOfGroup);
            return "";
        }
        return channelsGroup.name;
    }


    /**
     * For each key, tries to move a group whose channels are all not activated onto free channel
     * numbers, and returns the keys that could not be moved, unknown keys included.
     */
    public LinkedHashSet<String> tryRecreateGroupsWithNotAddedChannelsAndReturnKeysOfNotRecreatedGroups_GateRf(
            Collection<String> keysOfGroups, Collection<Integer> freeChannelsNumbers) {
        LinkedHashSet<String> keysOfNotRecreatedGroups = new LinkedHashSet<>();
        ChannelsGroup channelsGroup;

        for (String keyOfGroup : keysOfGroups) {
            channelsGroup = getChannelsGroupByKey(keyOfGroup);
            if (channelsGroup == null) {
                keysOfNotRecreatedGroups.add(keyOfGroup);
                continue;
            }
            if (!tryRecreateGroupWithNotActivatedChannels_GateRf(channelsGroup, freeChannelsNumbers)) {
                keysOfNotRecreatedGroups.add(keyOfGroup);
            }
        }
        return keysOfNotRecreatedGroups;
    }


    /**
     * Refuses empty groups, groups with any activated channel, and cases with fewer free numbers
     * than channels. Otherwise it picks free numbers, rewrites the stored record with them,
     * reloads the cache and hands the group to ControllersManager.addChannelsGroup_GateRf for the
     * first channel's controller.
     */
    private boolean tryRecreateGroupWithNotActivatedChannels_GateRf(ChannelsGroup channelsGroup, Collection<Integer> freeChannelsNumbers) {
        if (channelsGroup.channels.size() == 0 || isAnyChannelOfGroupActivated(channelsGroup)) {
            return false;
        }
        if (freeChannelsNumbers.size() < channelsGroup.channels.size()) {
            return false;
        }

        // take as many free channel numbers as the group has channels
        Set<Integer> clonedSetOfChannelsNumbers = new HashSet<>(freeChannelsNumbers);
        ArrayList<Integer> releasedChannelsNumbers = new ArrayList<>();
        Integer curChannelNumber;
        int numbersCount = 0;

        while (numbersCount < channelsGroup.channels.size()) {
            // Each pass takes whichever number the HashSet iterator yields first and removes it,
            // so the picked numbers follow hash iteration order, not ascending order; the caller's
            // collection is not changed.
            curChannelNumber = clonedSetOfChannelsNumbers.iterator().next();
            releasedChannelsNumbers.add(curChannelNumber);
            clonedSetOfChannelsNumbers.remove(curChannelNumber);
            ++numbersCount;
        }

        // The stored record is removed before the channel numbers change and is then written again
        // under the same key.
        ControllersDbManager.getInstance().removeChannelsGroups(Collections.singleton(channelsGroup.key));
        int index = 0;
        // The ChannelData objects are the ones inside the cached group, so they change in place;
        // numbers are assigned by position. Example: channels 3 and 5 with picked numbers 9 and 12
        // become 9 and 12 in that order.
        for (ChannelData channelData : channelsGroup.channels) {
            channelData.channelNumber = releasedChannelsNumbers.get(index);
            ++index;
        }

        // Read before the reload; the controller is taken from the first channel only.
        ControllerIdentifier targetIdentifier = channelsGroup.channels.iterator().next().controllerIdentifier;

        saveChannelsGroups(Collections.singleton(channelsGroup));
        updateGroupsFromDb();

        // Called after the cache reload, with the group object edited above.
        ControllersManager.getInstance().addChannelsGroup_GateRf(targetIdentifier, channelsGroup);

        return true;
    }


    /**
     * Finds this channel's group among the controller's groups (null when it has none) and lets
     * ChannelsGroupHelper build the channel's default name from the other single-channel groups,
     * the controller's channels and the in-channel flag.
     */
    public String createDefaultNameForChannelOfGroupSingleChannel(Controller controller, int channelNumber,
                                                                  boolean controllerIsInChannel) {
        ArrayList<ChannelsGroup> channelsGroupsOfController = getChannelsGroupsOfChannelsOfController(controller);

        ChannelsGroup groupOfChannel = ChannelsGroupHelper.getGroupByChannelData(channelsGroupsOfController,
                new ChannelData(controller.getIdentifier(), channelNumber));

        return ChannelsGroupHelper.createDefaultNameForChannelOfGroupByChannelsNamesOfAnotherSingleChannelsGroups(
                channelsGroupsOfController, groupOfChannel, controller.getChannels(), controllerIsInChannel);
    }


    /**
     * For each activated channel without a group, buckets it by the group id reported in
     * groupsIdsOfChannels; per bucket it renames the channels, marks RF channels as out through
     * the helper and creates one group with the reported type code. Returns the new keys in bucket
     * order.
     */
    public LinkedHashSet<String> addChannelsGroupsIfNecessaryAndReturnKeysOfNewGroups_GateRf(Controller controller,
                                                                                             String systemKey,
                                                                                             LinkedHashMap<Byte,
                                                                                                     Integer> groupsTypesByGroupsIdsOfChannels,
                                                                                             LinkedHashMap<Integer,
                                                                                                     Byte> groupsIdsOfChannels) {

        LinkedHashSet<String> keysOfNewGroups = new LinkedHashSet<>();

        ControllerHelperRfIrBase helper = ControllersHelpersFactory.getRfIrHelper(controller.getType());
        LinkedHashSet<Integer> channelsNumbersOfControllerFromPhone = helper.getNumbersOfActivatedChannels(controller.getParameters());
        Collection<Integer> occupiedIdsInGroupsData = getOccupiedIdInGroupsData(controller);

        ArrayList<Integer> channelsNumbersWithoutGroup = new ArrayList<>();
        ChannelsGroup groupOfChannel;
        // Channel numbers come from the controller parameters via the helper; those already in a
        // cached group are left alone.
        for (Integer curNumberOfChannel : channelsNumbersOfControllerFromPhone) {
            if (curNumberOfChannel == null) {
                continue;
            }
            groupOfChannel = getChannelsGroupOfChannel(controller.getIdentifier(), curNumberOfChannel);
            if (groupOfChannel == null) {
                channelsNumbersWithoutGroup.add(curNumberOfChannel);
            }
        }
        // Buckets keep the order in which channels were first seen. A channel with no reported id
        // lands under the null key, which LinkedHashMap allows and which the next loop skips
        // because no type code is looked up for it.
        LinkedHashMap<Byte, ArrayList<Integer>> channelsNumbersByGroupsOfChannels = new LinkedHashMap<>();
        Byte curNumberOfNewGroup;
        ArrayList<Integer> channelsNumbers;
        for (Integer curNumberOfChannel : channelsNumbersWithoutGroup) {
            if (curNumberOfChannel == null) {
                continue;
            }
            curNumberOfNewGroup = groupsIdsOfChannels.get(curNumberOfChannel);
            // Get then put back works for a new bucket and for an existing one; put on an existing
            // key keeps its position.
            channelsNumbers = channelsNumbersByGroupsOfChannels.get(curNumberOfNewGroup);
            if (channelsNumbers == null) {
                channelsNumbers = new ArrayList<>();
            }
            channelsNumbers.add(curNumberOfChannel);
            channelsNumbersByGroupsOfChannels.put(curNumberOfNewGroup, channelsNumbers);
        }
        Integer codeOfGroupType;
        boolean groupContainsSingleChannel;
        ChannelsGroup newGroup;
        Channel curChannel;
        boolean controllerIsInChannel;
        String defaultNameForChannelWithoutNumber;

        for (Byte curNumberOfNewGroup_: channelsNumbersByGroupsOfChannels.keySet()) {

            curNumberOfNewGroup = curNumberOfNewGroup_;
            if (curNumberOfNewGroup == null) {
                codeOfGroupType = null;
            }
            else {
                codeOfGroupType = groupsTypesByGroupsIdsOfChannels.get(curNumberOfNewGroup);
            }
            // A bucket whose id has no reported type code produces no group, and its channels stay
            // ungrouped and keep their names.
            if (codeOfGroupType == null) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addChannelsGroupsIfNecessaryAndReturnKeysOfNewGroups_GateRf()"
                        + " CONTINUE, codeOfGroupType == NULL, curNumberOfNewGroup = " + curNumberOfNewGroup
                        + ", groupsTypesByNumbers.keySet() = "
                        + Arrays.toString(groupsTypesByGroupsIdsOfChannels.keySet().toArray()));
                continue;
            }
            // Decided from the bucket size, before checking whether each channel exists on the
            // controller.
            groupContainsSingleChannel = channelsNumbersByGroupsOfChannels.get(curNumberOfNewGroup).size()
                    == 1;
            ArrayList<Channel> channelsOfCurrentGroup = new ArrayList<>();
            for (Integer numberOfChannel : channelsNumbersByGroupsOfChannels.get(curNumberOfNewGroup)) {
                curChannel = controller.getChannel(numberOfChannel);
                if (curChannel == null) {
                    continue;
                } else {
                    if (helper.isRfChannel(numberOfChannel)) {
                        helper.setChannelAsOut(controller, numberOfChannel);
                    }
                }
                channelsOfCurrentGroup.add(curChannel);
                controllerIsInChannel = ControllersHelper.isInChannel(controller, numberOfChannel);
                String channelName = "";
                // Single-channel groups get a name derived from other single-channel groups;
                // channels in larger groups get a generic base name plus their 1-based position,
                // taken from the list size after the add. Example: three channels get the base
                // followed by 1, 2 and 3.
                if (groupContainsSingleChannel) {
                    defaultNameForChannelWithoutNumber = createDefaultNameForChannelOfGroupSingleChannel(controller,
                            numberOfChannel, controllerIsInChannel);
                    channelName = defaultNameForChannelWithoutNumber;
                }
                else {
                    defaultNameForChannelWithoutNumber = ChannelsGroupHelper.getDefaultNameOfChannelWithoutNumber(controllerIsInChannel);
                    channelName = defaultNameForChannelWithoutNumber + " " + channelsOfCurrentGroup.size();
                }
                // Names are set before the group is created because createChannelsGroupForChannel
                // uses the channel's name as the group name.
                curChannel.setName(channelName);
            }
            // The choice uses the channels actually found, which can be fewer than the bucket
            // held.
            if (channelsOfCurrentGroup.size() == 1) {
                newGroup = createChannelsGroupForChannel(systemKey, controller, channelsOfCurrentGroup.get(0),
                        occupiedIdsInGroupsData, codeOfGroupType);
            }
            else {
                newGroup = createChannelsGroupForChannels(systemKey, controller, channelsOfCurrentGroup,
                        occupiedIdsInGroupsData, codeOfGroupType);
            }
            // Keeps the new id reserved for the remaining buckets.
            occupiedIdsInGroupsData.add(newGroup.idForGroupsData);

            keysOfNewGroups.add(newGroup.key);
        }
        return keysOfNewGroups;
    }


    /**
     * Filters the system's groups by type; the next two methods do the same for their own types.
     */
    public LinkedHashSet<ChannelsGroup> getChannelsGroupOfSystems_SunnyT25D(ControllersSystem_v2 system) {
        return ChannelsGroupHelper.getGroupsByType(getChannelsGroupOfSystem(system), ChannelsGroupType.SunnyT25D);
    }

    public LinkedHashSet<ChannelsGroup> getChannelsGroupOfSystems_SunnyNew(ControllersSystem_v2 system) {
        return ChannelsGroupHelper.getGroupsByType(getChannelsGroupOfSystem(system), ChannelsGroupType.SunnyNew);
    }

    public LinkedHashSet<ChannelsGroup> getChannelsGroupOfSystems_SunnyBesta(ControllersSystem_v2 system) {
        return ChannelsGroupHelper.getGroupsByType(getChannelsGroupOfSystem(system), ChannelsGroupType.SunnyBesta);
    }

    /**
     * Rewrites controller identifiers inside the cached groups while holding the lock, and saves
     * each changed group on its own.
     */
    public void replaceControllerIdentifier(ControllerIdentifier oldControllerIdentifier,
                                            ControllerIdentifier newControllerIdentifier) {
        synchronized (GROUPS) {
            for (ChannelsGroup group : GROUPS) {
                replaceControllerIdentifierOfGroup(group, oldControllerIdentifier, newControllerIdentifier);
            }
        }
    }

    private void replaceControllerIdentifierOfGroup(ChannelsGroup group, ControllerIdentifier oldControllerIdentifier,
                                                    ControllerIdentifier newControllerIdentifier) {

        boolean isReplaced = false;
        for (ChannelData channelData : group.channels) {
            // Uses equals, so any identifier equal in value to the old one is replaced, not only
            // the same object.
            if (channelData.controllerIdentifier.equals(oldControllerIdentifier)) {
                channelData.controllerIdentifier = newControllerIdentifier;
                isReplaced = true;
            }
        }
        // Groups without the old identifier are not written.
        if (isReplaced) {
            saveChannelsGroups(Collections.singleton(group));
        }
    }


    /**
     * The replacement happens in storage, and the cache sees it only through the reload that
     * follows.
     */
    public void replaceChannelsKeys(Map<String, String> newChannelsKeysByOldChannelsKeys) {
        ControllersDbManager.getInstance().replaceChannelsKeysOfChannelsOfGroups(newChannelsKeysByOldChannelsKeys);
        updateGroupsFromDb();
    }

    /**
     * Same shallow snapshot as cloneGroups, returned to outside callers; changes to the groups
     * inside it still affect the cache.
     */
    public LinkedHashSet<ChannelsGroup> getAllChannelsGroup() {
        LinkedHashSet<ChannelsGroup> cloneOfGroups = new LinkedHashSet<>();
        synchronized (GROUPS) {
            cloneOfGroups.addAll(GROUPS);
        }
        return cloneOfGroups;
    }
}
