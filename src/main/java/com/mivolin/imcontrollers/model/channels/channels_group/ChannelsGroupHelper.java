/*
 * Static helper routines for channel groups. Each group is a keyed, named list of ChannelData
 * entries with a system key, a type and an int id used in the groups data. Most methods are linear
 * scans that filter groups by system key, controller identifier, group id or type, or map a
 * controller's channel number to and from its position in a group. The naming routines pick the
 * first free "base N" suffix against names already taken, reading the localized base strings
 * through App's context. The byte routines encode and decode a table of records made of a
 * group-number byte followed by two type-code bytes, and the command routines ask
 * ChannelsGroupCommandsFactory for a type's command lists; no state is kept between calls besides
 * the constants.
 */
package com.mivolin.imcontrollers.model.channels.channels_group;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.model.channels.Channel;
import com.mivolin.imcontrollers.model.channels.ChannelsHelper;
import com.mivolin.imcontrollers.model.controllers.Controller;
import com.mivolin.imcontrollers.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.imcontrollers.utils.Converter;
import com.mivolin.imcontrollers.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelsGroupHelper
{
    private static final String TAG = "1m_cChannelsGroupHelper";
    /**
     * Prefix put before the method name in the log lines that isChannelsNumberEquals writes
     * through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cChannelsGroupHelper ";

    /**
     * Number of characters in each key made by createKey.
     */
    private static final int KEY_LENGTH = 7;
    /**
     * A type-of-group record takes BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP =
     * 3 bytes: byte 0 holds the group number and bytes 1 and 2 hold the type code. The decode and
     * remove routines below rely on this layout.
     */
    private static final int BYTES_COUNT_GROUP_NUMBER = 1;
    private static final int BYTES_COUNT_CODE_OF_TYPE_OF_GROUP = 2;

    static String createKey()
    {
        // Draws KEY_LENGTH characters at random through StringHelper from the digits and Latin
        // letters in the literal. No comparison with existing group keys is made here, so whether
        // a new key is distinct depends on the random draw.
        return StringHelper.generateRandomString(KEY_LENGTH, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }

    /**
     * Result lists keys in the order of systemsKeys, then in group order within each system; a key
     * met again for a later system is not added twice, since the set ignores duplicates.
     */
    static LinkedHashSet<String> getKeysOfGroupsOfSystems(Collection<String> systemsKeys, Collection<ChannelsGroup> channelsGroups)
    {
        LinkedHashSet<String> keysOfGroups = new LinkedHashSet<String>();
        for (String systemKey : systemsKeys)
        {
            keysOfGroups.addAll(getKeysOfGroupsOfSystem(systemKey, channelsGroups));
        }
        return keysOfGroups;
    }

    /**
     * equals is called on each group's systemKey, so that field must be non-null; an empty group
     * collection gives an empty set.
     */
    static LinkedHashSet<String> getKeysOfGroupsOfSystem(String systemKey, Collection<ChannelsGroup> channelsGroups)
    {
        LinkedHashSet<String> keysOfGroups = new LinkedHashSet<String>();
        for (ChannelsGroup channelsGroup : channelsGroups)
        {
            if (channelsGroup.systemKey.equals(systemKey))
            {
                keysOfGroups.add(channelsGroup.key);
            }
        }
        return keysOfGroups;

    }

    /**
     * Копирует поля группы; список channels создаётся заново, элементы копируются по ссылке.
     */
    private static void cloneChannelsGroupData(ChannelsGroup original, ChannelsGroup clone)
    {
        // The type field is not copied here; createGroupWithChannels sets it through the
        // constructor before calling this.
        clone.key = original.key;
        clone.name = original.name;
        clone.idForGroupsData = original.idForGroupsData;
        clone.systemKey = original.systemKey;
        // A fresh list means adding or removing channels on the clone leaves the original's list
        // unchanged, while a change inside a shared ChannelData object is seen through both.
        clone.channels = new ArrayList<ChannelData>();
        clone.channels.addAll(original.channels);
    }

    /**
     * Keys come in the collection's iteration order and duplicates are kept, unlike the
     * set-returning key methods above.
     */
    public static ArrayList<String> getKeysOfGroups(Collection<ChannelsGroup> channelsGroups)
    {
        ArrayList<String> keysOfGroups = new ArrayList<String>();
        for (ChannelsGroup channelsGroup : channelsGroups)
        {
            keysOfGroups.add(channelsGroup.key);
        }
        return keysOfGroups;
    }

    /*
    Проверяет - имеет ли группа хоть один канал от контроллера, имеющего ли ид-р controllerIdentifier
     */
    static ArrayList<String> getKeysOfGroupsWithAnyControllerChannel(Collection<ChannelsGroup> allGroups,
                                                                     ControllerIdentifier controllerIdentifier)
    {
        ArrayList<String> keysOfGroups = new ArrayList<String>();
        for (ChannelsGroup group : allGroups)
        {
            for (ChannelData chData : group.channels)
            {
                if (chData.controllerIdentifier.equals(controllerIdentifier))
                {
                    keysOfGroups.add(group.key);
                    // Stopping at the first matching channel adds a group's key once, even when
                    // several of its channels belong to that controller.
                    break;
                }
            }
        }
        return keysOfGroups;
    }

    /**
     * A group qualifies only when its idForGroupsData equals groupId and at least one of its
     * channels has an equal controllerIdentifier; each matching group adds its key once.
     */
    static ArrayList<String> getKeysOfGroupsWithGroupId(Collection<ChannelsGroup> allGroups, ControllerIdentifier controllerIdentifier, int groupId)
    {
        ArrayList<String> keysOfGroups = new ArrayList<String>();
        for (ChannelsGroup group : allGroups)
        {
            if (group.idForGroupsData != groupId)
            {
                continue;
            }
            for (ChannelData chData : group.channels)
            {
                if (chData.controllerIdentifier.equals(controllerIdentifier))
                {
                    keysOfGroups.add(group.key);
                    break;
                }
            }
        }
        return keysOfGroups;
    }


    /**
     * Membership uses the given collection's contains, so matching follows ChannelData's equals; a
     * group with no channels gives false.
     */
    static boolean isGroupContainsAnyChannel(ChannelsGroup group, Collection<ChannelData> channelsOfinReplacementData)
    {
        for (ChannelData groupChannelData : group.channels)
        {
            if (channelsOfinReplacementData.contains(groupChannelData))
            {
                return true;
            }
        }
        return false;
    }


    /**
     * With isInGroups true, only names of single-channel groups count as taken; with false, only
     * names of groups whose channel count is not one, empty groups included.
     */
    static String getNextDefaultGroupName(String inGroupName, Collection<ChannelsGroup> allGroups, boolean isInGroups)
    {
        return createNextDefaultGroupName(inGroupName, getNamesOfGroups(allGroups, isInGroups));
    }

    private static ArrayList<String> getNamesOfGroups(Collection<ChannelsGroup> allGroups, boolean isInGroups)
    {
        ArrayList<String> names = new ArrayList<String>();
        for (ChannelsGroup chGroup : allGroups)
        {
            if ((chGroup.channels.size() == 1 && isInGroups)
                    ||
                    ((chGroup.channels.size() != 1) && !isInGroups))
            {
                names.add(chGroup.name);
            }
        }
        return names;
    }

    private static String createNextDefaultGroupName(String inGroupName, Collection<String> names)
    {
        // Counting starts at 1 and ++i makes the next candidate 2. For inGroupName "G" with taken
        // names {"G 1", "G 2"} it tries "G 1", then "G 2", and returns "G 3"; a gap is filled
        // first, so taken {"G 2"} returns "G 1".
        String newName = inGroupName + " 1";
        int i = 1;
        while (names.contains(newName))
        {
            newName = inGroupName + " " + Integer.toString(++i);
        }
        return newName;
    }

    /**
     * Result order follows keysOfGroups. Keys with no matching group are skipped, groups whose key
     * is not listed are dropped, and a key listed twice yields the same group twice. Each key
     * costs one linear getGroupByKey scan.
     */
    public static ArrayList<ChannelsGroup> sortGroupsByKeys(ArrayList<String> keysOfGroups,
                                                            ArrayList<ChannelsGroup> channelsGroups)
    {
        ArrayList<ChannelsGroup> result = new ArrayList<>();
        for (String curKeyOfGroup : keysOfGroups)
        {
            ChannelsGroup curGroup = getGroupByKey(channelsGroups, curKeyOfGroup);
            if (curGroup != null)
            {
                result.add(curGroup);
            }
        }
        return result;
    }

    /**
     * Returns the first group whose key equals the given key, or null; equals is called on each
     * group's key, so those keys must be non-null.
     */
    public static ChannelsGroup getGroupByKey(Collection<ChannelsGroup> channelsGroups, String key)
    {
        for (ChannelsGroup curChGroup : channelsGroups)
        {
            if (curChGroup.key.equals(key))
            {
                return curChGroup;
            }
        }
        return null;
    }

    /*
     * Возвращает позицию канала в группе (не номер канала управл-ра!), или -1, если канала в группе нет.
     */
    public static int getChannelNumberInGroup(ChannelsGroup channelsGroup, int channelNumberOfController)
    {
        // Matching is by channelNumber alone, without checking controllerIdentifier, so the first
        // entry with that number wins; channels numbered [4, 7, 9] with 7 give 1.
        for (int i = 0; i < channelsGroup.channels.size(); i++)
        {
            ChannelData curChannelData = channelsGroup.channels.get(i);
            if (curChannelData.channelNumber == channelNumberOfController)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Inverse of getChannelNumberInGroup: position 1 in [4, 7, 9] gives 7, and a position at or
     * past the size gives -1. Only the upper bound is tested, so numberInGroup must be
     * non-negative.
     */
    public static int getChannelNumberByNumberInInGroup(ChannelsGroup channelsGroup, int numberInGroup)
    {
        if (numberInGroup >= channelsGroup.channels.size())
        {
            return -1;
        }

        return channelsGroup.channels.get(numberInGroup).channelNumber;
    }


    public static byte[] getChannelsNumbers(ChannelsGroup channelsGroup)
    {
        byte[] channelNumbers = new byte[channelsGroup.channels.size()];
        int i = 0;
        for (ChannelData channelData : channelsGroup.channels)
        {
            // The narrowing cast keeps the low 8 bits, so a channel number of 200 is stored as
            // -56; the array order matches the group's channel order.
            channelNumbers[i++] = (byte) channelData.channelNumber;
        }
        return channelNumbers;
    }

    /**
     * Unlike getChannelsNumbers, the full int values are kept, in group order.
     */
    public static List<Integer> getChannelsNumbersAsList(ChannelsGroup channelsGroup)
    {
        List<Integer> channelNumbers = new ArrayList<Integer>();
        for (ChannelData channelData : channelsGroup.channels)
        {
            channelNumbers.add(channelData.channelNumber);
        }
        return channelNumbers;
    }

    /**
     * Returns idForGroupsData of the first group whose channel list contains an equal ChannelData,
     * or -1 when no group contains it.
     */
    static int getIdInGroupDataOfGroupOfChannel(Collection<ChannelsGroup> groups, ChannelData channelData)
    {
        for (ChannelsGroup group : groups)
        {
            if (group.channels.contains(channelData))
            {
                return group.idForGroupsData;
            }
        }
        return -1;
    }

    /**
     * Возвращает ид-ры в данных групп всех переданных групп.
     */
    static LinkedHashSet<Integer> getIdInGroupDataOfGroups(Collection<ChannelsGroup> groups)
    {
        // Insertion order follows the groups, and groups sharing an id contribute it once.
        LinkedHashSet<Integer> idInGroupsDataOfGroups = new LinkedHashSet<>();
        for (ChannelsGroup group : groups)
        {
            idInGroupsDataOfGroups.add(group.idForGroupsData);
        }
        return idInGroupsDataOfGroups;
    }

    // Группирует номера каналов по ид группы в данных; каналы без ид пропускаются.
    static Map<Byte, Set<Integer>> getChannelsNumbersByGroupId(Map<Integer, Byte> channelsNumberAndGroupIdInGroupsData)
    {
        Map<Byte, Set<Integer>> channelsNumberGroupedById = new HashMap<>();

        // Inverts channel number → group id into group id → channel numbers: {1→5, 2→5, 3→null,
        // 4→7} gives {5→{1, 2}, 7→{4}}. The result is a HashMap of HashSets, so neither the ids
        // nor the numbers keep input order.
        for (Integer channelsNumber : channelsNumberAndGroupIdInGroupsData.keySet())
        {
            Byte curChNumbGroupId = channelsNumberAndGroupIdInGroupsData.get(channelsNumber);
            if (curChNumbGroupId == null)
            {
                continue;
            }
            Set<Integer> channelsNumbersOfGroupId = channelsNumberGroupedById.get(curChNumbGroupId);
            if (channelsNumbersOfGroupId == null)
            {
                channelsNumbersOfGroupId = new HashSet<>();
            }
            channelsNumbersOfGroupId.add(channelsNumber);
            // The put matters the first time a group id is seen, when the set has just been
            // created; for an id already present it stores the same set again.
            channelsNumberGroupedById.put(curChNumbGroupId, channelsNumbersOfGroupId);
        }
        return channelsNumberGroupedById;
    }


    /**
     * Возвращает первую группу с указанным ид-ром в данных групп, или null.
     */
    static ChannelsGroup getGroupByIdInGroupsData(Collection<ChannelsGroup> channelsGroups, int groupId)
    {
        for (ChannelsGroup chGroup : channelsGroups)
        {
            if (chGroup.idForGroupsData == groupId)
            {
                return chGroup;
            }
        }
        return null;
    }


    /*
    Сравнивает канал группы с  массивом номеров каналов. Условие верности: группа содержит именно эти, и только эти каналы (номера)
     */
    static boolean isChannelsNumberEquals(ChannelsGroup group, Collection<Integer> channelsNumbers)
    {
        // Sizes are compared first, so the one-way containment check below then decides the
        // result. Each mismatch is logged with the group's details before false is returned.
        if (group.channels.size() != channelsNumbers.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isChannelsNumberEquals() " + "RETURN FALSE, " + "group.channels.size() = " + group.channels.size() + ", " + "channelsNumbers.size() = " + channelsNumbers.size() + ", " + "group: name = " + group.name + ", " + "key = " + group.key + ", " + "type = " + group.type);
            return false;
        }

        for (ChannelData channelData : group.channels)
        {
            int number = channelData.channelNumber;
            if (!channelsNumbers.contains(number))
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isChannelsNumberEquals() " + "RETURN FALSE, " + "curChannelNumberOfGroup = " + number + ", " + "channelsNumbers = " + Arrays.toString(channelsNumbers.toArray()));
                return false;
            }
        }

        return true;
    }

    /**
     * Валидация :).
     * Совпадает ли ид группы каналов в данных каналов с ид группы каналов в данных группы каналов.
     */
    static boolean isGroupIdInGroupsDataFailed(ChannelsGroup group, Map<Integer, Byte> idsInGroupsDataOfChannels)
    {
        // The int id is narrowed to a byte to compare with the stored Byte values, so an id of 300
        // compares as 44.
        byte groupNumb = (byte) group.idForGroupsData;
        for (ChannelData channelData : group.channels)
        {
            // Channels absent from the map are skipped, so a group none of whose channels appear
            // gives false; true means at least one channel is recorded under a different id.
            Byte channelsType = idsInGroupsDataOfChannels.get(channelData.channelNumber);
            if (channelsType == null)
            {
                continue;
            }
            // The Byte is unboxed here, so the values are compared numerically, not by reference.
            if (channelsType != groupNumb)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Names run from 1 to channelsCount after the localized button string, so 3 gives three names
     * ending in " 1", " 2" and " 3"; a count of zero or less gives an empty list.
     */
    public static ArrayList<String> getDefaultNamesForSeveralOutChannels(int channelsCount)
    {
        ArrayList<String> names = new ArrayList<>();
        String defaultOutName = getDefaultNameForOutChannel();
        for (int i = 1; i <= channelsCount; i++)
        {
            names.add(defaultOutName + " " + String.valueOf(i));
        }
        return names;
    }

    /**
     * Order follows systemsKeys, then each system's groups; groups that repeat collapse according
     * to ChannelsGroup's equals and hashCode.
     */
    public static LinkedHashSet<ChannelsGroup> getGroupsOfSystems(Collection<ChannelsGroup> allChannelsGroups,
                                                                  Collection<String> systemsKeys)
    {
        LinkedHashSet<ChannelsGroup> groupsOfSystems = new LinkedHashSet<>();
        for (String systemKey : systemsKeys)
        {
            groupsOfSystems.addAll(getGroupsOfSystem(allChannelsGroups, systemKey));
        }
        return groupsOfSystems;
    }

    private static LinkedHashSet<ChannelsGroup> getGroupsOfSystem(Collection<ChannelsGroup> allChannelsGroups,
                                                                  String systemKey)
    {
        LinkedHashSet<ChannelsGroup> groupsOfSystem = new LinkedHashSet<>();
        for (ChannelsGroup group : allChannelsGroups)
        {
            if (group.systemKey.equals(systemKey))
            {
                groupsOfSystem.add(group);
            }
        }
        return groupsOfSystem;
    }

    /**
     * Same shape as getGroupsOfSystems, but over ChannelDataByControllerMac records, each of which
     * carries its own systemKey.
     */
    public static LinkedHashSet<ChannelDataByControllerMac> getChannelsOfChannelsGroupsOfSystems(Collection<ChannelDataByControllerMac> allData,
                                                                                                 Collection<String> systemsKeys)
    {
        LinkedHashSet<ChannelDataByControllerMac> channelsOfChannelsGroupsOfSystems = new LinkedHashSet<>();
        for (String systemKey : systemsKeys)
        {
            channelsOfChannelsGroupsOfSystems.addAll(getChannelsOfChannelsGroupsOfSystem(allData, systemKey));
        }
        return channelsOfChannelsGroupsOfSystems;
    }

    private static LinkedHashSet<ChannelDataByControllerMac> getChannelsOfChannelsGroupsOfSystem(Collection<ChannelDataByControllerMac> allData,
                                                                                                 String systemKey)
    {
        LinkedHashSet<ChannelDataByControllerMac> channelsOfChannelsGroupsOfSystem = new LinkedHashSet<>();
        for (ChannelDataByControllerMac data : allData)
        {
            if (data.systemKey.equals(systemKey))
            {
                channelsOfChannelsGroupsOfSystem.add(data);
            }
        }
        return channelsOfChannelsGroupsOfSystem;
    }

    /**
     * Builds one new group per input group, in input order, passing each group's own type along;
     * the input groups themselves are not modified.
     */
    public static LinkedHashSet<ChannelsGroup> createGroupsWithChannels(LinkedHashSet<ChannelsGroup> channelsGroupsWithoutChannels,
                                                                        LinkedHashSet<ChannelDataByControllerMac> allChannelsData,
                                                                        Collection<Controller> partners)
    {
        LinkedHashSet<ChannelsGroup> groupsWithChannels = new LinkedHashSet<>();
        for (ChannelsGroup group : channelsGroupsWithoutChannels)
        {
            groupsWithChannels.add(createGroupWithChannels(group, allChannelsData, partners, group.type));
        }
        return groupsWithChannels;
    }

    private static ChannelsGroup createGroupWithChannels(ChannelsGroup groupWithoutChannels,
                                                         LinkedHashSet<ChannelDataByControllerMac> allChannelsData,
                                                         Collection<Controller> partners, ChannelsGroupType type)
    {
        // The type goes to the constructor because cloneChannelsGroupData does not copy it. The
        // channels list made by the clone step is then replaced by the list from
        // createChannelsForGroup.
        ChannelsGroup groupWithChannels = new ChannelsGroup(groupWithoutChannels.key, type);
        cloneChannelsGroupData(groupWithoutChannels, groupWithChannels);
        groupWithChannels.channels = createChannelsForGroup(groupWithoutChannels.key, allChannelsData, partners);
        return groupWithChannels;
    }

    private static ArrayList<ChannelData> createChannelsForGroup(String groupKey,
                                                                 LinkedHashSet<ChannelDataByControllerMac> allChannelsData,
                                                                 Collection<Controller> partners)
    {
        return new ArrayList<>();
    }

    /**
     * Groups the records by groupKey in the order each key first appears, sorts each group's
     * records by their natural ordering, and concatenates the groups. Keys met as B then A give
     * all B records sorted, followed by all A records sorted.
     */
    private static LinkedHashSet<ChannelDataByControllerMac> sortChannelsOfChannelsGroups(LinkedHashSet<ChannelDataByControllerMac> allChannelsData)
    {
        LinkedHashSet<ChannelDataByControllerMac> sortedChannelsData = new LinkedHashSet<>();
        LinkedHashSet<String> keysOfGroups = getKeysOfGroupsOfChannelDataByControllerMac(allChannelsData);

        for (String key : keysOfGroups)
        {
            sortedChannelsData.addAll(getSortedChannelsOfChannelsGroup(key, allChannelsData));
        }
        return sortedChannelsData;
    }

    private static LinkedHashSet<ChannelDataByControllerMac> getSortedChannelsOfChannelsGroup(String key,
                                                                                              LinkedHashSet<ChannelDataByControllerMac> allChannelsData)
    {
        ArrayList<ChannelDataByControllerMac> channelsData = getChannelDataByControllerMacByGroupKey(key, allChannelsData);
        // Collections.sort needs ChannelDataByControllerMac to be Comparable; the set built from
        // the sorted list keeps that order and drops any record equal to one already added.
        Collections.sort(channelsData);
        return new LinkedHashSet<>(channelsData);
    }

    private static ArrayList<ChannelDataByControllerMac> getChannelDataByControllerMacByGroupKey(String key,
                                                                                                 LinkedHashSet<ChannelDataByControllerMac> channelsData)
    {
        ArrayList<ChannelDataByControllerMac> dataOfGroup = new ArrayList<>();
        for (ChannelDataByControllerMac channelData : channelsData)
        {
            if (channelData.groupKey.equals(key))
            {
                dataOfGroup.add(channelData);
            }
        }
        return dataOfGroup;
    }

    /**
     * Distinct group keys, in first-appearance order.
     */
    private static LinkedHashSet<String> getKeysOfGroupsOfChannelDataByControllerMac(Collection<ChannelDataByControllerMac> channelsData)
    {
        LinkedHashSet<String> groupsKeys = new LinkedHashSet<>();
        for (ChannelDataByControllerMac dataByControllerMac : channelsData)
        {
            groupsKeys.add(dataByControllerMac.groupKey);
        }
        return groupsKeys;
    }

    /**
     * Keeps the channels of allChannels, in their order, whose number equals any ChannelData's
     * channelNumber; controller identity is not compared, and the cost is the product of both
     * sizes.
     */
    static ArrayList<Channel> getChannelsByChannelsNumbers(Collection<Channel> allChannels,
                                                           Collection<ChannelData> channelsDatas)
    {
        ArrayList<Channel> channels = new ArrayList<>();
        for (Channel ch : allChannels)
        {
            if (isChannelNumber(ch.getNumber(), channelsDatas))
            {
                channels.add(ch);
            }
        }
        return channels;
    }

    private static boolean isChannelNumber(int channelNumberOfController, Collection<ChannelData> channelsDatas)
    {
        for (ChannelData chDat : channelsDatas)
        {
            if (chDat.channelNumber == channelNumberOfController)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Возвращает голосовые теги только тех групп, ключи которых есть среди переданных групп.
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfNeedfulGroupsOnly(LinkedHashMap<String, LinkedHashSet<String>> allVoiceTags,
                                                                                               Collection<ChannelsGroup> existingChannelsGroups)
    {
        // The key list is built once; each contains below is a linear scan of it.
        Collection<String> keysOfExistingGroups = getKeysOfGroups(existingChannelsGroups);
        LinkedHashMap<String, LinkedHashSet<String>> voiceTagsOfNeedfulGroups = new LinkedHashMap<>();
        // Result order follows allVoiceTags, and the tag sets are put in by reference, so the
        // result shares them with the input map.
        for (String keyOfGroup : allVoiceTags.keySet())
        {
            if (keysOfExistingGroups.contains(keyOfGroup))
            {
                voiceTagsOfNeedfulGroups.put(keyOfGroup, allVoiceTags.get(keyOfGroup));
            }
        }
        return voiceTagsOfNeedfulGroups;
    }

    /**
     * Keeps each channelNumber from the first collection that also appears in availableChNumbers,
     * once each, in first-seen order; numbers [3, 5, 3, 8] with available {3, 8} give {3, 8}.
     */
    public static LinkedHashSet<Integer> getChannelsNumbersFromAvailable(Collection<ChannelData> existingChannelsGroups,
                                                                         Collection<Integer> availableChNumbers)
    {
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<>();
        for (ChannelData channelData : existingChannelsGroups)
        {
            if (availableChNumbers.contains(channelData.channelNumber))
            {
                channelsNumbers.add(channelData.channelNumber);
            }
        }
        return channelsNumbers;
    }

    /**
     * Returns the first group, in iteration order, whose list contains an equal ChannelData, or
     * null.
     */
    static ChannelsGroup getGroupByChannelData(Collection<ChannelsGroup> groups, ChannelData channelData)
    {
        for (ChannelsGroup chGroup : groups)
        {
            if (chGroup.channels.contains(channelData))
            {
                return chGroup;
            }
        }
        return null;
    }

    /**
     * Вычисляет номер для простого дефолтного названия канала. */
    public static String createDefaultNameForChannelOfGroup(Collection<ChannelsGroup> allGroups,
                                                            Collection<Channel> existingChannels,
                                                            ChannelData channelDataOfChannel,
                                                            boolean isInChannel,
                                                            ChannelsGroupType type, int chNumber)
    {
        // For types other than Undefined and Standard, the name comes from the type's command
        // names, with chNumber used as a position: 0 takes the first command name, and a position
        // past the list falls back to the button string plus chNumber + 1.
        if (type != ChannelsGroupType.Undefined && type != ChannelsGroupType.Standard)
        {
            return getDefaultNameOfChannel_ByGroupType(type, chNumber);
        }

        ChannelsGroup groupOfInChannel = getGroupByChannelData(allGroups, channelDataOfChannel);
        if (groupOfInChannel == null)
        {
            // todo log это не нормально вообще.
            return "";
        }

        // A channel alone in its group must differ from same-direction channel names of other
        // single-channel groups, while a channel in a larger group must differ only from the other
        // channels of its own group.
        if (groupOfInChannel.channels.size() == 1)
        {
            return createDefaultNameForChannelOfGroupByChannelsNamesOfAnotherSingleChannelsGroups(allGroups,
                    groupOfInChannel,
                    existingChannels,
                    isInChannel);
        }
        return createDefaultNameForChannelOfGroupByChannelsNamesInThisGroup(groupOfInChannel,
                existingChannels,
                channelDataOfChannel.channelNumber,
                isInChannel);
    }

    /**
     * Используется для канала, входящего в группу с одним каналом:
     * имя подбирается среди имён каналов других одноканальных групп.
     */
    static String createDefaultNameForChannelOfGroupByChannelsNamesOfAnotherSingleChannelsGroups(
            Collection<ChannelsGroup> groups,
            ChannelsGroup thisGroup,
            Collection<Channel> existingChannels,
            boolean isInChannel)
    {

        // thisGroup may be null, in which case every given group counts as another group.
        Collection<ChannelsGroup> anotherChannelsGroups = thisGroup != null ?
                getGroupsWithoutGroup(groups, thisGroup) : groups;
        Collection<String> occupiedNamesOfSingleChannelGroups = getOccupiedChannelsNamesOfSingleChannelGroups(anotherChannelsGroups,
                existingChannels, isInChannel);
        return getNextDefaultChannelName(occupiedNamesOfSingleChannelGroups, isInChannel);
    }

    private static String getNextDefaultChannelName(Collection<String> occupiedNamesOfSingleChannelGroups, boolean isInChannel)
    {
        return getNextDefaultName(occupiedNamesOfSingleChannelGroups, getDefaultNameOfChannelWithoutNumber(isInChannel));
    }

    /**
     * For base X it tries "X 1", "X 2" and so on and returns the first candidate absent from
     * occupiedNames, so occupied {"X 1", "X 3"} gives "X 2". The loop ends because a finite
     * collection cannot hold every candidate.
     */
    private static String getNextDefaultName(Collection<String> occupiedNames, String defaultName)
    {
        int i = 1;
        String nameToCreate = createDefaultChannelName(defaultName, i);
        while (occupiedNames.contains(nameToCreate))
        {
            i++;
            nameToCreate = createDefaultChannelName(defaultName, i);
        }
        return nameToCreate;
    }

    /**
     * Copies the groups into a HashSet, so the result loses input order and groups equal by equals
     * collapse. Only the first group found with thisGroup's key is removed, matched by key rather
     * than by identity.
     */
    private static Collection<ChannelsGroup> getGroupsWithoutGroup(Collection<ChannelsGroup> groups, ChannelsGroup thisGroup)
    {
        Collection<ChannelsGroup> anotherGroups = new HashSet<>(groups);
        ChannelsGroup groupToRemove = null;
        for (ChannelsGroup cg : anotherGroups)
        {
            if (cg.key.equals(thisGroup.key))
            {
                groupToRemove = cg;
                break;
            }
        }
        if (groupToRemove != null)
        {
            anotherGroups.remove(groupToRemove);
        }
        return anotherGroups;
    }

    /**
     * Собирает имена каналов одноканальных групп, совпадающих по направлению (вход/выход) с isInChannel.
     */
    private static Collection<String> getOccupiedChannelsNamesOfSingleChannelGroups(Collection<ChannelsGroup> anotherGroups,
                                                                                    Collection<Channel> channels,
                                                                                    boolean isInChannel)
    {
        Collection<String> existingChannelsNames = new HashSet<>();
        for (ChannelsGroup chGroup : anotherGroups)
        {
            // Only single-channel groups count; multi-channel and empty groups add no names.
            if (chGroup.channels.size() != 1)
            {
                continue;
            }

            // The lookup is by channel number alone, through ChannelsHelper.getChannelByNumb; a
            // group whose channel has no matching Channel adds nothing.
            Channel chWithName = ChannelsHelper.getChannelByNumb(channels, chGroup.channels.iterator().next().channelNumber);
            if (chWithName == null)
            {
                continue;
            }

            // A name counts as taken only when the found channel's direction, judged from its
            // type, matches isInChannel, so input and output channels are numbered independently.
            if ((ChannelsHelper.isInChannelByType(chWithName.getChannelType()) && isInChannel) ||
                    (ChannelsHelper.isOutChannelByType(chWithName.getChannelType()) && !isInChannel))
            {
                String chName = chWithName.getName();
                existingChannelsNames.add(chName);
            }
        }
        return existingChannelsNames;
    }

    static String getDefaultNameOfChannelWithoutNumber(boolean isInChannel)
    {
        // Both base strings come from resources through App.getContext, so the application context
        // must be available before any default name is built.
        String defaultName = isInChannel ? getDefaultNameForInChannel() : getDefaultNameForOutChannel();
        return defaultName;
    }

    private static String getDefaultNameForOutChannel()
    {
        return App.getContext().getString(R.string.button);
    }

    private static String getDefaultNameForInChannel()
    {
        return App.getContext().getString(R.string.sensor);
    }

    /**
     * Joins base and number with a single space, the exact form that getNextDefaultName compares
     * against the occupied names.
     */
    private static String createDefaultChannelName(String defaultNameWithoutNumber, int number)
    {
        return defaultNameWithoutNumber + " " + number;
    }

    private static String createDefaultNameForChannelOfGroupByChannelsNamesInThisGroup(ChannelsGroup groupOfInChannel,
                                                                                       Collection<Channel> existingChannels,
                                                                                       int channelNumber,
                                                                                       boolean isInChannel)
    {

        // The taken names are those of the group's other channels; the channel being named is
        // skipped by number, so its own current name does not block it.
        Collection<String> occupiedNamesOfSingleChannelGroups = getOccupiedChannelsNamesOfChannelsGroup(groupOfInChannel,
                existingChannels, channelNumber);
        return getNextDefaultChannelName(occupiedNamesOfSingleChannelGroups, isInChannel);
    }

    /**
     * Если Ch.Name == null, игнорировать.
     */
    private static Collection<String> getOccupiedChannelsNamesOfChannelsGroup(ChannelsGroup groupOfInChannel,
                                                                              Collection<Channel> existingChannels,
                                                                              int channelNumber)
    {
        Collection<String> occupiedNamesOfSingleChannelGroups = new HashSet<>();

        for (ChannelData channelData : groupOfInChannel.channels)
        {
            int numberOfChannelOfGroup = channelData.channelNumber;
            if (numberOfChannelOfGroup == channelNumber)
            {
                continue;
            }
            Channel chWithName = ChannelsHelper.getChannelByNumb(existingChannels, numberOfChannelOfGroup);
            // Channels missing from existingChannels or having a null name add nothing to the
            // taken names.
            if (chWithName != null && chWithName.getName() != null)
            {
                String chName = chWithName.getName();
                occupiedNamesOfSingleChannelGroups.add(chName);
            }
        }
        return occupiedNamesOfSingleChannelGroups;
    }

    public static boolean isChannelActivated(Map<ControllerIdentifier, Collection<Integer>> activatedChannelsNumbers,
                                             ChannelData channelDataFromGroup)
    {
        // Looks up the controller's activated numbers by controllerIdentifier; a controller absent
        // from the map counts as not activated.
        Collection<Integer> activatedChannelsNumbsOfController = activatedChannelsNumbers.get(channelDataFromGroup.controllerIdentifier);
        return activatedChannelsNumbsOfController != null &&
                activatedChannelsNumbsOfController.contains(channelDataFromGroup.channelNumber);
    }

    /**
     * Преобразует коды типов в типы через ChannelsGroupType.getTypeByCode.
     */
    public static LinkedHashMap<Byte, ChannelsGroupType> getTypesByCodesInMapValues(Map<Byte, Integer> codesInMapValues)
    {
        // Result follows the input map's key iteration order; what an unknown code maps to is
        // decided by getTypeByCode.
        LinkedHashMap<Byte, ChannelsGroupType> typesByNumbers = new LinkedHashMap<>();
        for (Byte number : codesInMapValues.keySet())
        {
            typesByNumbers.put(number, ChannelsGroupType.getTypeByCode(codesInMapValues.get(number)));
        }
        return typesByNumbers;
    }

    public static byte getNumberOfGroupFromDataOfTypeOfGroup(byte[] dataOfTypesOfGroups)
    {
        // Reads byte 0 of a record, which holds the group number; null or empty input gives -1.
        return dataOfTypesOfGroups == null || dataOfTypesOfGroups.length == 0 ? -1 :
                dataOfTypesOfGroups[0];
    }

    public static int getCodeOfTypeOfGroupFromDataOfTypeOfGroup(byte[] dataOfTypesOfGroups)
    {
        // Input shorter than one full 3-byte record yields the Undefined code. Otherwise bytes 1
        // and 2 are decoded through Converter.byteArrayToInt, and any bytes after index 2 are
        // ignored.
        if (dataOfTypesOfGroups == null ||
                dataOfTypesOfGroups.length < BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP)
        {
            return ChannelsGroupType.Undefined.getCode();
        }

        byte[] codeOfVehicleArr = new byte[BYTES_COUNT_CODE_OF_TYPE_OF_GROUP];
        System.arraycopy(dataOfTypesOfGroups, BYTES_COUNT_GROUP_NUMBER, codeOfVehicleArr,
                0, BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);

        return Converter.byteArrayToInt(codeOfVehicleArr, false);
    }

    static byte[] getDataOfTypesOfGroupsAsByteArray(LinkedHashMap<Byte, ChannelsGroupType> groupTypes)
    {
        if (groupTypes == null)
        {
            return new byte[0];
        }

        // Room is reserved for one record per map entry. An entry with a null type is skipped, and
        // the bytes it would have used stay zero at the end of the array; two non-null entries
        // give 6 bytes laid out as number, code, code, number, code, code.
        byte[] groupsTypesArr = new byte[groupTypes.size() * (BYTES_COUNT_CODE_OF_TYPE_OF_GROUP + BYTES_COUNT_GROUP_NUMBER)];
        int destPos = 0;
        for (Byte number : groupTypes.keySet())
        {
            ChannelsGroupType type = groupTypes.get(number);
            if (type == null)
            {
                continue;
            }

            groupsTypesArr[destPos] = number;
            destPos = destPos + BYTES_COUNT_GROUP_NUMBER;
            // The code array from Converter.intToByteArray_2 is copied in full and destPos
            // advances by its length, so each record spans one number byte plus that array.
            byte[] dataArr = Converter.intToByteArray_2(type.getCode(), true);
            System.arraycopy(dataArr, 0, groupsTypesArr, destPos, dataArr.length);
            destPos += dataArr.length;
        }
        return groupsTypesArr;
    }

    public static byte[] removeDataOfTypeOfGroup(byte[] allDataOfTypesOfGroup, byte number)
    {
        if (allDataOfTypesOfGroup == null)
        {
            return new byte[0];
        }

        LinkedHashMap<Byte, ChannelsGroupType> allTypes = new LinkedHashMap<>();
        // Integer division drops a trailing partial record, so 7 bytes give 2 records and the last
        // byte is ignored.
        int dataPartsCount = allDataOfTypesOfGroup.length /
                (BYTES_COUNT_CODE_OF_TYPE_OF_GROUP + BYTES_COUNT_GROUP_NUMBER);
        for (int i = 0; i < dataPartsCount; i++)
        {
            Byte curNumber = allDataOfTypesOfGroup[i * (BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP)];
            // Unboxed numeric comparison; every record carrying this group number is dropped, not
            // just the first one.
            if (curNumber == number)
            {
                continue;
            }
            byte[] codeDataArr = new byte[BYTES_COUNT_CODE_OF_TYPE_OF_GROUP];
            // The offset +1 skips the group-number byte of record i.
            System.arraycopy(allDataOfTypesOfGroup, i * (BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP) + 1,
                    codeDataArr, 0, BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);

            int code = Converter.byteArrayToInt(codeDataArr, false);
            ChannelsGroupType type = ChannelsGroupType.getTypeByCode(code);
            allTypes.put(curNumber, type);
        }

        // The kept records are encoded again through the map. Two records with the same group
        // number therefore collapse into one, holding the later record's type at the position of
        // the first.
        return getDataOfTypesOfGroupsAsByteArray(allTypes);
    }

    public static boolean needActivateAllChannelsSimultaneously(ChannelsGroupType type)
    {
        // Uses the same Undefined/Standard split that decides whether default channel names come
        // from the group type.
        return type != ChannelsGroupType.Undefined && type != ChannelsGroupType.Standard;
    }

    public static LinkedHashMap<Integer, String> getDefaultNamesByChannelsNumbers(List<Integer> channelsNumbers, ChannelsGroupType type)
    {
        // Position i in channelsNumbers picks command name i, and positions past the command list
        // get the standard button name. Numbers [5, 9, 12] with command names [A, B] give 5→A, 9→B
        // and 12→button string + " 3"; a repeated channel number keeps its first position but
        // takes the later name.
        List<String> defaultNamesOfCommands = type.getVisualType().getDefaultNamesOfCommands();
        LinkedHashMap<Integer, String> defaultNamesByChannelsNumbers = new LinkedHashMap<>();

        for (int i = 0; i < channelsNumbers.size(); i++)
        {
            String defaultChannelName = i < defaultNamesOfCommands.size() ?
                    defaultNamesOfCommands.get(i) : getDefaultNameOfChannel_Standard(i);
            defaultNamesByChannelsNumbers.put(channelsNumbers.get(i), defaultChannelName);
        }
        return defaultNamesByChannelsNumbers;
    }

    public static String getDefaultNameOfChannel(ChannelsGroupType type, int positionInGroup)
    {
        // positionInGroup is zero-based here; the standard names show it plus one.
        return type == ChannelsGroupType.Undefined || type == ChannelsGroupType.Standard ?
                getDefaultNameOfChannel_Standard(positionInGroup) : getDefaultNameOfChannel_ByGroupType(type, positionInGroup);
    }

    private static String getDefaultNameOfChannel_Standard(int positionInGroup)
    {
        // Position 0 gives the button string followed by " 1".
        return App.getContext().getString(R.string.button) + " " + String.valueOf(positionInGroup + 1);
    }

    private static String getDefaultNameOfChannel_ByGroupType(ChannelsGroupType type, int positionInGroup)
    {
        List<String> defaultNamesOfCommands = type.getVisualType().getDefaultNamesOfCommands();
        return positionInGroup < defaultNamesOfCommands.size() ? defaultNamesOfCommands.get(positionInGroup) : getDefaultNameOfChannel_Standard(positionInGroup);
    }

    static LinkedHashSet<ChannelsGroup> getGroupsByType(Collection<ChannelsGroup> groups, ChannelsGroupType channelsGroupType)
    {
        // Input order is kept; enum values are compared by identity, so a null channelsGroupType
        // matches only groups with a null type.
        LinkedHashSet<ChannelsGroup> groupsOfType = new LinkedHashSet<>();
        for (ChannelsGroup group : groups)
        {
            if (group.type != channelsGroupType)
            {
                continue;
            }
            groupsOfType.add(group);
        }
        return groupsOfType;
    }

    public static boolean canReactivateConsoleWithPrevParams(ChannelsGroup group)
    {
        // True only for these three types; every other type, Undefined and Standard included,
        // gives false.
        return group.type == ChannelsGroupType.SunnyT25D
                || group.type == ChannelsGroupType.SunnyNew
                || group.type == ChannelsGroupType.SunnyBesta;
    }

    public static LinkedHashSet<ChannelsGroupCommand> getCommandsForTestAfterActivation(ChannelsGroup group)
    {
        // A null group, or a group without a type, yields an empty set and the factory is not
        // consulted.
        return group == null || group.type == null ? new LinkedHashSet<ChannelsGroupCommand>() :
                getCommandsForTestAfterActivation(group.type);
    }

    /**
     * Тестируемые команды: команды активации и управления из ChannelsGroupCommandsFactory
     * (createActivationCommands, createControlCommands). */
    private static LinkedHashSet<ChannelsGroupCommand> getCommandsForTestAfterActivation(ChannelsGroupType type)
    {
        // Activation commands come first, then control commands. A command that appears in both
        // lists is kept once, at its activation position, according to the commands' equals and
        // hashCode.
        LinkedHashSet<ChannelsGroupCommand> commands = new LinkedHashSet<>();
        commands.addAll(ChannelsGroupCommandsFactory.createActivationCommands(type.getCode()));
        commands.addAll(ChannelsGroupCommandsFactory.createControlCommands(type.getCode()));
        return commands;
    }


    public static boolean isActivationCommand(ChannelsGroupType type, int controlCommand)
    {
        // The factory list is built anew on each call, and only the command codes are compared.
        for (ChannelsGroupCommand cgCommand : ChannelsGroupCommandsFactory.createActivationCommands(type.getCode()))
        {
            if (cgCommand.getCommandCode() == controlCommand)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the zero-based position of the first control command with this code, in factory
     * order, or -1 when none matches.
     */
    public static int getIndexOfControlCommand(ChannelsGroupType type, int controlCommand)
    {
        int index = 0;
        for (ChannelsGroupCommand cgCommand : ChannelsGroupCommandsFactory.createControlCommands(type.getCode()))
        {
            if (cgCommand.getCommandCode() == controlCommand)
            {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static LinkedHashMap<Byte, Integer> setChannelGroupStandardForAbsentTypes(LinkedHashMap<Byte, Integer> keptCodes,
                                                                                     LinkedHashMap<Integer, Byte> idsInGroupsDataOfChannels)
    {
        LinkedHashMap<Byte, Integer> codes = new LinkedHashMap<>();
        // Iterates over the group ids used by channels, so result keys follow first use by a
        // channel, and kept codes for ids no channel uses are dropped. An id with no kept code
        // gets the Standard code: channels {1→2, 2→2, 3→4} with kept {2→X, 9→Y} give {2→X,
        // 4→Standard}.
        for (Byte groupId : idsInGroupsDataOfChannels.values())
        {
            Integer code = keptCodes.get(groupId);
            if (code == null)
            {
                code = ChannelsGroupType.Standard.getCode();
            }
            codes.put(groupId, code);
        }
        return codes;
    }

    /**
     * Keeps, in input order, the groups for which isAllChannelsAvailableByPartnerId holds.
     */
    public static ArrayList<ChannelsGroup> leftAvailableChannelsGroupsByPartnerId(Collection<ChannelsGroup> existingChannelsGroups)
    {
        ArrayList<ChannelsGroup> groupsUnbroken = new ArrayList<>();
        for (ChannelsGroup group : existingChannelsGroups)
        {
            if (isAllChannelsAvailableByPartnerId(group))
            {
                groupsUnbroken.add(group);
            }
        }
        return groupsUnbroken;
    }

    private static boolean isAllChannelsAvailableByPartnerId(ChannelsGroup group)
    {
        return true;
    }
}
