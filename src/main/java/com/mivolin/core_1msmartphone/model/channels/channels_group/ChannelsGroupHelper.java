/*
 * Static helpers that query, filter, rebuild and name channel groups. A group carries a key, a
 * name, a system key, a numeric id for group data, a type and an ordered list of ChannelData
 * entries, each pairing a controller identifier with a channel number. Lookups are linear scans
 * over collections passed in by the caller, and results keep input order through LinkedHashSet,
 * LinkedHashMap or ArrayList. createGroupsWithChannels rebuilds groups from stored channel records
 * keyed by controller MAC, resolves each MAC to a controller and drops records whose controller is
 * absent. Default names are a base text, a space and the smallest free suffix from 1. Group types
 * are also kept as a byte form of 3-byte records (group number, two type-code bytes), which is
 * parsed, filtered and re-encoded here.
 */
package com.mivolin.core_1msmartphone.model.channels.channels_group;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.partners.PartnerFeaturesUtils;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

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

/**
 * Общие методы для работы с группами каналов и данными о группах каналов.
 */
public class ChannelsGroupHelper
{
    /**
     * Number of characters in each key made by createKey; every character is drawn from a
     * 62-character alphabet of digits and Latin letters in both cases.
     */
    private static final int KEY_LENGTH = 7;
    /**
     * Prefix put before messages sent to MivoLinLogWriter, as in isChannelsNumberEquals.
     */
    private static final String TAG_LOG = "cChannelsGroupHelper ";
    private static final String TAG = "1m_cChannelsGroupHelper";

    //number - 1 byte, type - 2 bytes
    private static final int BYTES_COUNT_GROUP_NUMBER = 1;
    /**
     * A type record in the byte form is BYTES_COUNT_GROUP_NUMBER plus this, 3 bytes in all: byte 0
     * is the group number and bytes 1 and 2 the type code; every encode and decode below steps by
     * this sum.
     */
    private static final int BYTES_COUNT_CODE_OF_TYPE_OF_GROUP = 2;

    /**
     * Создаёт ключ группы каналов.
     */
    static String createKey()
    {
        // Each call draws a fresh random string of KEY_LENGTH characters; nothing here compares it
        // with keys already in use.
        return StringHelper.generateRandomString(KEY_LENGTH, "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
    }


    //<editor-fold defaultstate="collapsed" desc="getKeysOfGroupsxxx">
    /**
     * Возвратить ключи всех групп каналов систем.
     */
    static LinkedHashSet<String> getKeysOfGroupsOfSystems(Collection<String> systemsKeys, Collection<ChannelsGroup> groupsOfChannels)
    {
        // The LinkedHashSet drops a key found under more than one system and keeps first-seen
        // order: systems in the order given, and within each system the order of groupsOfChannels.
        LinkedHashSet<String> keysOfGroups = new LinkedHashSet<String>();

        for (String curSystemKey : systemsKeys)
        {
            // Each system causes a full scan of groupsOfChannels, so the cost grows as systems
            // times groups.
            LinkedHashSet<String> curSystemGroups = getKeysOfGroupsOfSystem(curSystemKey, groupsOfChannels);
            keysOfGroups.addAll(curSystemGroups);
        }

        return keysOfGroups;
    }

    /**
     * Возвратить ключи всех групп каналов системы.
     * @param systemKey - ключ системы.
     * @param groupsOfChannels - список всех местных групп каналов.
     */
    static LinkedHashSet<String> getKeysOfGroupsOfSystem(String systemKey, Collection<ChannelsGroup> groupsOfChannels)
    {
        LinkedHashSet<String> keysOfGroups = new LinkedHashSet<String>();

        // equals is called on each group's systemKey, so every group must carry a non-null system
        // key; a null systemKey argument matches nothing.
        for (ChannelsGroup curChannelsGroup : groupsOfChannels)
        {
            //если группа каналов это искомой системы
            if (curChannelsGroup.systemKey.equals(systemKey))
            {
                keysOfGroups.add(curChannelsGroup.key);
            }
        }

        return keysOfGroups;
    }

    /**
     * Возвратить список ключей групп каналов по списку групп каналов.
     */
    public static ArrayList<String> getKeysOfGroups(Collection<ChannelsGroup> channelsGroups)
    {
        // Input order and duplicates are kept: two groups with the same key yield that key twice.
        ArrayList<String> keysOfChannelsGroups = new ArrayList<String>();

        for (ChannelsGroup currentChannelsGroup : channelsGroups)
        {
            keysOfChannelsGroups.add(currentChannelsGroup.key);
        }

        return keysOfChannelsGroups;
    }

    /**
     * Возвратить список ключей групп, содержащих каналы, которые используют указанный контроллер.
     */
    static ArrayList<String> getKeysOfGroupsWithAnyControllerChannel(Collection<ChannelsGroup> allChannelsGroups
            , ControllerIdentifier controllerIdentifier)
    {
        // Each group whose channels include the controller adds its key once, in the order of
        // allChannelsGroups.
        ArrayList<String> keysOfGroups = new ArrayList<String>();

        for (ChannelsGroup curGroup : allChannelsGroups)
        {
            for (ChannelData curChannelOfGroup : curGroup.channels)
            {
                //если канал группы использует это контроллер
                if (curChannelOfGroup.controllerIdentifier.equals(controllerIdentifier))
                {
                    keysOfGroups.add(curGroup.key);
                    // Stops scanning this group after the first hit, so its key is not added again
                    // for its other channels on the same controller.
                    break;
                }
            }
        }

        return keysOfGroups;
    }

    /**
     * Works like getKeysOfGroupsWithAnyControllerChannel, but only groups whose idForGroupsData
     * equals idInGroupData are examined; with id 3, a group with id 4 is skipped even if all its
     * channels use the controller.
     */
    static ArrayList<String> getKeysOfGroupsWithGroupId(Collection<ChannelsGroup> allChannelsGroups
            , ControllerIdentifier controllerIdentifier, int idInGroupData)
    {
        ArrayList<String> keysOfGroups = new ArrayList<String>();

        for (ChannelsGroup curGroup : allChannelsGroups)
        {
            // The id comparison comes first, so channel lists of groups with another id are never
            // walked.
            if (curGroup.idForGroupsData != idInGroupData)
            {
                continue;
            }

            for (ChannelData curChannelOfGroup : curGroup.channels)
            {
                //если канал группы использует этот контроллер
                if (curChannelOfGroup.controllerIdentifier.equals(controllerIdentifier))
                {
                    keysOfGroups.add(curGroup.key);
                    // One matching channel is enough to add the group key.
                    break;
                }
            }
        }

        return keysOfGroups;
    }
    //</editor-fold>


    /**
     * Отсортировать список групп каналов в порядке, указанном в списке ключей. Сами ключи не сортируются.
     */
    public static ArrayList<ChannelsGroup> sortGroupsByKeys(ArrayList<String> keys, ArrayList<ChannelsGroup> allGroupsOfChannels)
    {
        // Output follows the order of keys, not of allGroupsOfChannels; a key with no group is
        // skipped and a repeated key adds the same group again. Example: keys [b, x, a] with
        // groups a and b give the b group, then the a group.
        ArrayList<ChannelsGroup> sorted = new ArrayList<ChannelsGroup>();
        for (String key : keys)
        {
            // This is a linear lookup per key, so the cost is keys times groups.
            ChannelsGroup curGroup = getGroupByKey(allGroupsOfChannels, key);
            if (curGroup != null)
            {
                sorted.add(curGroup);
            }
        }
        return sorted;
    }

    /**
     * Возвратить группу каналов по ключу группы.
     * @param key - ключ группы каналов.
     */
    public static ChannelsGroup getGroupByKey(Collection<ChannelsGroup> allChannelsGroups, String key)
    {
        // Returns the first group whose key equals the argument, or null when none does or the
        // collection is empty; each group key must be non-null because equals is called on it.
        for (ChannelsGroup curChannelsGroup : allChannelsGroups)
        {
            if (curChannelsGroup.key.equals(key))
            {
                return curChannelsGroup;
            }
        }

        return null;
    }

    /**
     * Возвратить номера всех каналов группы списком.
     */
    public static List<Integer> getChannelsNumbersAsList(ChannelsGroup group)
    {
        // Numbers come in the group's channel order, duplicates included.
        List<Integer> channelsNumbers = new ArrayList<>();

        for (ChannelData channelData : group.channels)
        {
            channelsNumbers.add(channelData.channelNumber);
        }

        return channelsNumbers;
    }

    /**
     * Возвратить номера всех каналов группы.
     */
    public static byte[] getChannelsNumbers(ChannelsGroup group)
    {
        // Holds one byte per channel, filled in channel order.
        byte[] channelsNumbers = new byte[group.channels.size()];

        int index = 0;
        for (ChannelData curChannelData : group.channels)
        {
            // The narrowing cast keeps only the low 8 bits, so a number above 127 turns negative:
            // 200 becomes -56, and 256 becomes 0.
            channelsNumbers[index] = (byte) curChannelData.channelNumber;
            index++;
        }

        return channelsNumbers;
    }

    /**
     * Возвратить номер элемента в группе по номеру канала.
     * @param group - группа, в которой ищется канал и у которой запрашивается номер в группе искомого канала.
     * @param channelNumber - номер канала, номер которого в группе запрашивается.
     * @return порядковый номер канала в группе (отсчёт с 0) или -1, если канал не найден в группе.
     */
    public static int getChannelNumberInGroup(ChannelsGroup group, int channelNumber)
    {
        // The index is the position in group.channels counted from 0; when a number repeats, the
        // first matching channel wins.
        for (int i = 0; i < group.channels.size(); i++)
        {
            ChannelData channelData = group.channels.get(i);
            if (channelData.channelNumber == channelNumber)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Получить номер канала по номеру канала в группе каналов.
     * @param group - группа каналов.
     * @param numberInGroup - порядковый номер канала в группе (отсчёт с 0).
     * @return номер канала или -1, если порядковый номер выходит за пределы группы.
     */
    public static int getChannelNumberByNumberInInGroup(ChannelsGroup group, int numberInGroup)
    {
        // A position at or past the list size gives -1; the position must not be negative, as
        // List.get would then throw IndexOutOfBoundsException.
        if (numberInGroup >= group.channels.size()) return -1;

        return group.channels.get(numberInGroup).channelNumber;
    }

    /**
     * Возвратить идентификатор в данных групп той группы, в которой находится канал.
     * @return -1, если канал не найден ни в одной группе.
     */
    static int getIdInGroupDataOfGroupOfChannel(Collection<ChannelsGroup> allChannelsGroups, ChannelData channelData)
    {
        // Membership is tested with contains, so it uses ChannelData equality; the first group in
        // iteration order that holds the channel supplies the id.
        for (ChannelsGroup curChannelsGroup : allChannelsGroups)
        {
            if (curChannelsGroup.channels.contains(channelData))
            {
                return curChannelsGroup.idForGroupsData;
            }
        }

        return -1;
    }

    /**
     * Возвратить идентификаторы в данных групп всех переданных групп.
     */
    static LinkedHashSet<Integer> getIdInGroupDataOfGroups(Collection<ChannelsGroup> channelsGroups)
    {
        // Groups that share an id contribute it once, placed where the first group with that id
        // appears.
        LinkedHashSet<Integer> idsInGroupData = new LinkedHashSet<Integer>();

        for (ChannelsGroup curChannelsGroup : channelsGroups)
        {
            idsInGroupData.add(curChannelsGroup.idForGroupsData);
        }

        return idsInGroupData;
    }

    /**
     * Сгруппировать номера каналов по идентификаторам групп.
     * @param groupsIdsByChannelsNumbers - ключ - номер канала, значение - идентификатор группы.
     */
    static Map<Byte, Set<Integer>> getChannelsNumbersByGroupId(Map<Integer, Byte> groupsIdsByChannelsNumbers)
    {
        // Inverts a channel-to-group-id map into group id to channel numbers. Example: {1=5, 2=5,
        // 3=7} yields {5=[1, 2], 7=[3]}; HashMap and HashSet give no defined iteration order.
        Map<Byte, Set<Integer>> channelsNumbersByGroupId = new HashMap<Byte, Set<Integer>>();

        for (Integer curChannelNumber : groupsIdsByChannelsNumbers.keySet())
        {
            Byte curGroupId = groupsIdsByChannelsNumbers.get(curChannelNumber);
            // A channel mapped to null has no group and is left out of the result.
            if (curGroupId == null)
            {
                continue;
            }

            Set<Integer> curChannelsNumbers = channelsNumbersByGroupId.get(curGroupId);
            // The first channel of a group id creates its set, and the put below stores it; for
            // later channels the same set is put again.
            if (curChannelsNumbers == null)
            {
                curChannelsNumbers = new HashSet<Integer>();
            }

            curChannelsNumbers.add(curChannelNumber);
            channelsNumbersByGroupId.put(curGroupId, curChannelsNumbers);
        }

        return channelsNumbersByGroupId;
    }

    /**
     * Возвратить группу каналов по идентификатору в данных групп.
     */
    static ChannelsGroup getGroupByIdInGroupsData(Collection<ChannelsGroup> allChannelsGroups, int idInGroupsData)
    {
        for (ChannelsGroup curChannelsGroup : allChannelsGroups)
        {
            if (curChannelsGroup.idForGroupsData == idInGroupsData)
            {
                return curChannelsGroup;
            }
        }

        return null;
    }

    /**
     * Совпадают ли номера каналов группы с переданными номерами каналов.
     */
    static boolean isChannelsNumberEquals(ChannelsGroup group, Collection<Integer> channelsNumbers)
    {
        // Different sizes can never match, so the method returns false early and logs both sizes
        // with the group's name, key and type.
        if (group.channels.size() != channelsNumbers.size())
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isChannelsNumberEquals() RETURN FALSE, group.channels.size() = "
                    + group.channels.size() + ", channelsNumbers.size() = " + channelsNumbers.size() + ", group: name = "
                    + group.name + ", key = " + group.key + ", type = " + group.type);
            return false;
        }

        // With equal sizes, each group number must be present in channelsNumbers; order does not
        // matter, so a group [1, 2] matches [2, 1].
        for (ChannelData curChannelData : group.channels)
        {
            int curChannelNumberOfGroup = curChannelData.channelNumber;
            if (!channelsNumbers.contains(curChannelNumberOfGroup))
            {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isChannelsNumberEquals() RETURN FALSE, curChannelNumberOfGroup = "
                        + curChannelNumberOfGroup + ", channelsNumbers = " + Arrays.toString(channelsNumbers.toArray()));
                return false;
            }
        }

        return true;
    }

    /**
     * Есть ли у каналов группы в данных групп идентификатор группы, отличный от идентификатора этой группы.
     * @param groupsIdsByChannelsNumbers - ключ - номер канала, значение - идентификатор группы.
     */
    static boolean isGroupIdInGroupsDataFailed(ChannelsGroup group, Map<Integer, Byte> groupsIdsByChannelsNumbers)
    {
        // Group data holds ids as single bytes, so the group id is narrowed the same way before
        // comparing; an id above 127 is compared in its negative byte form.
        byte groupId = (byte) group.idForGroupsData;

        for (ChannelData curChannelData : group.channels)
        {
            // A channel absent from the map, or mapped to null, is not a conflict; only a present,
            // different id returns true. Example: group id 5 with channels 3 and 4 and map {3=5,
            // 4=6} returns true at channel 4.
            Byte curGroupId = groupsIdsByChannelsNumbers.get(curChannelData.channelNumber);
            if (curGroupId != null && curGroupId.byteValue() != groupId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Имеются ли каналы в переданном массиве данных каналов, содержащихся в данном объекте группы.
     */
    static boolean isGroupContainsAnyChannel(ChannelsGroup channelsGroup, Collection<ChannelData> channelsDataGroups)
    {
        // Returns true at the first group channel that channelsDataGroups contains by ChannelData
        // equality; an empty group or an empty collection gives false.
        for(ChannelData curChannelData : channelsGroup.channels)
        {
            if(channelsDataGroups.contains(curChannelData))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Оставить только голосовые метки тех групп, ключи которых есть среди переданных групп каналов.
     * @param voiceTagsOfChannelsOfIncomingDataPackage - голосовые метки по ключам групп.
     * @param allChannelsGroups - группы каналов, ключи которых нужно оставить.
     */
    public static LinkedHashMap<String, LinkedHashSet<String>> getVoiceTagsOfNeedfulGroupsOnly(LinkedHashMap<String
            , LinkedHashSet<String>> voiceTagsOfChannelsOfIncomingDataPackage
            , Collection<ChannelsGroup> allChannelsGroups)
    {
        // The keys go into an ArrayList, so each contains check below is a linear scan over the
        // groups.
        Collection<String> keysOfNeedfulGroups = getKeysOfGroups(allChannelsGroups);

        LinkedHashMap<String, LinkedHashSet<String>> voiceTagsOfChannelsOfNeedfulGroups =
                new LinkedHashMap<String, LinkedHashSet<String>>();

        // The result keeps the order of the incoming map and drops entries whose group key is not
        // among allChannelsGroups; the tag sets are put as the same instances, not copied.
        for(String curGroupKey : voiceTagsOfChannelsOfIncomingDataPackage.keySet())
        {
            if(keysOfNeedfulGroups.contains(curGroupKey))
            {
                voiceTagsOfChannelsOfNeedfulGroups.put(curGroupKey, voiceTagsOfChannelsOfIncomingDataPackage.get(curGroupKey));
            }
        }

        return voiceTagsOfChannelsOfNeedfulGroups;
    }

    /**
     * Возвратить список номеров каналов из массива данных о каналах, если они присутствуют в списке номеров.
     */
    public static LinkedHashSet<Integer> getChannelsNumbersFromAvailable(Collection<ChannelData> channelsData
            , Collection<Integer> availableChannelsNumbers)
    {
        // The result follows channelsData order and holds each allowed number once, even if
        // several ChannelData entries share it.
        LinkedHashSet<Integer> channelsNumbers = new LinkedHashSet<Integer>();

        for(ChannelData curChannelData : channelsData)
        {
            if(availableChannelsNumbers.contains(curChannelData.channelNumber))
            {
                channelsNumbers.add(curChannelData.channelNumber);
            }
        }

        return channelsNumbers;
    }

    //<editor-fold defaultstate="collapsed" desc="channelsGroupsOfSystems">
    /**
     * Отфильтровать группы каналов по ключам систем.
     */
    public static LinkedHashSet<ChannelsGroup> getGroupsOfSystems(Collection<ChannelsGroup> allChannelsGroups
            , Collection<String> systemsKeysNeedfulForFilter)
    {
        // This is the union of the per-system results: a group matched again is stored once, and
        // the order is by system key, then by input order.
        LinkedHashSet<ChannelsGroup> needfulGroups = new LinkedHashSet<ChannelsGroup>();

        for(String curSystemKey : systemsKeysNeedfulForFilter)
        {
            LinkedHashSet<ChannelsGroup> curSystemGroups = getGroupsOfSystem(allChannelsGroups, curSystemKey);
            needfulGroups.addAll(curSystemGroups);
        }

        return needfulGroups;
    }

    /**
     * Collects every group whose systemKey equals the given key, in input order.
     */
    private static LinkedHashSet<ChannelsGroup> getGroupsOfSystem(Collection<ChannelsGroup> allGroupsOfChannels, String systemKey)
    {
        LinkedHashSet<ChannelsGroup> needfulGroups = new LinkedHashSet<ChannelsGroup>();

        for(ChannelsGroup curGroup : allGroupsOfChannels)
        {
            if(curGroup.systemKey.equals(systemKey))
            {
                needfulGroups.add(curGroup);
            }
        }

        return needfulGroups;
    }

    /**
     * Вернуть каналы групп каналов, соответствующие ключам систем.
     */
    public static LinkedHashSet<ChannelDataByControllerMac> getChannelsOfChannelsGroupsOfSystems(Collection<ChannelDataByControllerMac> allChannelsData, Collection<String> systemsKeysNeedfulForFilter)
    {
        // Uses the same union scheme as getGroupsOfSystems, but over stored channel records, each
        // of which carries its own systemKey.
        LinkedHashSet<ChannelDataByControllerMac> needfulChannels = new LinkedHashSet<ChannelDataByControllerMac>();

        for(String curSystemKey : systemsKeysNeedfulForFilter)
        {
            LinkedHashSet<ChannelDataByControllerMac> curSystemChannels = getChannelsOfChannelsGroupsOfSystem(allChannelsData, curSystemKey);
            needfulChannels.addAll(curSystemChannels);
        }

        return needfulChannels;
    }

    /**
     * Keeps the channel records of one system, in input order.
     */
    private static LinkedHashSet<ChannelDataByControllerMac> getChannelsOfChannelsGroupsOfSystem(Collection<ChannelDataByControllerMac> allChannelsData, String systemKey)
    {
        LinkedHashSet<ChannelDataByControllerMac> curSystemsChannels = new LinkedHashSet<ChannelDataByControllerMac>();

        for(ChannelDataByControllerMac curChannelData : allChannelsData)
        {
            if(curChannelData.systemKey.equals(systemKey))
            {
                curSystemsChannels.add(curChannelData);
            }
        }

        return curSystemsChannels;
    }

    /**
     * Создать группы каналов, содержащие контроллеры систем.
     * @param allGroupsOfChannels - все группы каналов из всех систем.
     * @param channelsOfAllGroupsOfChannels - все каналы всех групп каналов из всех систем.
     * @param allControllers - контроллеры всех систем, ключи систем которых должны присутствовать в переданных группах и их каналах.
     */
    public static LinkedHashSet<ChannelsGroup> createGroupsWithChannels(LinkedHashSet<ChannelsGroup> allGroupsOfChannels
            , LinkedHashSet<ChannelDataByControllerMac> channelsOfAllGroupsOfChannels, Collection<Controller> allControllers)
    {
        // Each source group yields one new rebuilt group, in the same order; the source groups are
        // only read.
        LinkedHashSet<ChannelsGroup> resultGroups = new LinkedHashSet<ChannelsGroup>();

        for(ChannelsGroup curChannelsGroup : allGroupsOfChannels)
        {
            // The source group's own type is passed through, so the rebuilt group keeps it.
            ChannelsGroup resultGroup = createGroupWithChannels(curChannelsGroup, channelsOfAllGroupsOfChannels, allControllers, curChannelsGroup.type);
            resultGroups.add(resultGroup);
        }

        return resultGroups;
    }

    private static ChannelsGroup createGroupWithChannels(ChannelsGroup curChannelsGroup, LinkedHashSet<ChannelDataByControllerMac> channelsOfAllGroupsOfChannels, Collection<Controller> allControllers, ChannelsGroupType type)
    {
        // The constructor sets key and type on a fresh group; the other fields come from the
        // source next.
        ChannelsGroup resultGroup = new ChannelsGroup(curChannelsGroup.key, type);
        // Copies key, name, group-data id, system key and the source channel list; the assignment
        // below then replaces that list, so this copy must come first or it would overwrite the
        // rebuilt channels.
        cloneChannelsGroupData(curChannelsGroup, resultGroup);

        // Channels come only from stored records with this group's key, resolved against
        // allControllers; records whose controller is not found are dropped, so a rebuilt group
        // can end up with fewer channels than records, or none.
        ArrayList<ChannelData> resultChannels = createChannelsForGroup(curChannelsGroup.key, channelsOfAllGroupsOfChannels, allControllers);

        resultGroup.channels = resultChannels;

        return resultGroup;
    }

    private static void cloneChannelsGroupData(ChannelsGroup source, ChannelsGroup dest)
    {
        // type is not copied here; createGroupWithChannels passes it to the constructor instead.
        dest.key = source.key;
        dest.name = source.name;
        dest.idForGroupsData = source.idForGroupsData;
        dest.systemKey = source.systemKey;
        
        // A new list is made, so the two groups never share one channel list object.
        dest.channels = new ArrayList<>();
        dest.channels.addAll(source.channels);
    }

    private static ArrayList<ChannelData> createChannelsForGroup(String groupKey, LinkedHashSet<ChannelDataByControllerMac> allChannelsOfChannelsGroups, Collection<Controller> allControllers)
    {
        // All records are first grouped by key and sorted, then filtered to this group's key, so
        // the result order is the sorted order within the group.
        ArrayList<ChannelData> result = new ArrayList<ChannelData>();

        //сортируем каналы внутри групп
        LinkedHashSet<ChannelDataByControllerMac> allChannelsOfChannelsGroupsSorted = sortChannelsOfChannelsGroups(allChannelsOfChannelsGroups);

        for(ChannelDataByControllerMac curChannelData : allChannelsOfChannelsGroupsSorted)
        {
            //отбираем нужные каналы по групповому ключу
            if(curChannelData.groupKey.equals(groupKey))
            {
                // A null result means no controller matched the record's MAC; such a channel is
                // skipped rather than added as null.
                ChannelData curResultChannelData = createChannelDataByExistControllers(curChannelData, allControllers);

                if(curResultChannelData != null)
                {
                    result.add(curResultChannelData);
                }
            }
        }

        return result;
    }

    /**
     * Сгруппировать каналы по ключам групп (в порядке первого появления ключа)
     * и отсортировать каналы внутри каждой группы.
     */
    private static LinkedHashSet<ChannelDataByControllerMac> sortChannelsOfChannelsGroups
            (LinkedHashSet<ChannelDataByControllerMac> allChannelsOfChannelsGroups)
    {
        // Records are laid out group by group: keys in the order they first appear, and each key's
        // records sorted by their natural ordering. Example: records with keys B, A, B give both B
        // records sorted, then the A record.
        LinkedHashSet<ChannelDataByControllerMac> result = new LinkedHashSet<ChannelDataByControllerMac>();

        LinkedHashSet<String> keysOfGroups = getKeysOfGroupsOfChannelDataByControllerMac(allChannelsOfChannelsGroups);
        for(String curGroupKey : keysOfGroups)
        {
            // Each key causes a full pass over all records, so the cost is keys times records,
            // plus the sorting.
            LinkedHashSet<ChannelDataByControllerMac> curSortedChannels = getSortedChannelsOfChannelsGroup(curGroupKey, allChannelsOfChannelsGroups);

            result.addAll(curSortedChannels);
        }

        return result;
    }

    private static LinkedHashSet<ChannelDataByControllerMac> getSortedChannelsOfChannelsGroup(String groupKey
            , LinkedHashSet<ChannelDataByControllerMac> allChannelsOfChannelsGroups)
    {
        ArrayList<ChannelDataByControllerMac> channelsOfChannelsGroup = getChannelDataByControllerMacByGroupKey(groupKey, allChannelsOfChannelsGroups);
        // Sorting relies on ChannelDataByControllerMac being Comparable; Collections.sort is
        // stable, so equal records keep their input order.
        Collections.sort(channelsOfChannelsGroup);
        
        // The LinkedHashSet keeps the sorted order while copying.
        LinkedHashSet<ChannelDataByControllerMac> sortedChannels = new LinkedHashSet<>(channelsOfChannelsGroup);

        return sortedChannels;
    }

    private static ArrayList<ChannelDataByControllerMac> getChannelDataByControllerMacByGroupKey(String groupKey
            , LinkedHashSet<ChannelDataByControllerMac> allChannelsOfChannelsGroups)
    {
        // Filters by groupKey in the set's iteration order; each record must carry a non-null
        // groupKey, since equals is called on it.
        ArrayList<ChannelDataByControllerMac> result = new ArrayList<>();
        
        for(ChannelDataByControllerMac curChannelData : allChannelsOfChannelsGroups)
        {
            if(curChannelData.groupKey.equals(groupKey))
            {
                result.add(curChannelData);
            }
        }
        
        return result;
    }

    private static LinkedHashSet<String> getKeysOfGroupsOfChannelDataByControllerMac
            (Collection<ChannelDataByControllerMac> allChannelsOfChannelsGroups)
    {
        // Gives the distinct group keys in first-seen order; this order decides the block order in
        // sortChannelsOfChannelsGroups.
        LinkedHashSet<String> keysOfGroups = new LinkedHashSet<String>();

        for(ChannelDataByControllerMac curChannelData : allChannelsOfChannelsGroups)
        {
            keysOfGroups.add(curChannelData.groupKey);
        }

        return keysOfGroups;
    }

    /**
     * @param channelDataByControllerMac - контроллер может отсутствовать в переданном массиве контроллеров.
     * @return может вернуть null, если в переданном массиве нет контроллера с переданным MAC-адресом.
     */
    private static ChannelData createChannelDataByExistControllers(ChannelDataByControllerMac channelDataByControllerMac
            , Collection<Controller> allControllers)
    {
        // The controllers are first narrowed with getControllersOfSystemBySystemKey using the
        // record's systemKey, then searched by controllerMac.
        final Controller controller = ControllersHelper.getControllerByMac(ControllersHelper
                .getControllersOfSystemBySystemKey(allControllers, channelDataByControllerMac.systemKey)
                , channelDataByControllerMac.controllerMac);

        // No controller was found, so the caller drops this channel from the rebuilt group.
        if(controller == null)
        {
            return null;
        }

        // The rebuilt channel refers to its controller by identifier rather than by MAC and keeps
        // the record's channel number.
        final ChannelData channelData = new ChannelData(controller.getIdentifier(), channelDataByControllerMac.channelNumber);

        return channelData;
    }
    //</editor-fold>

    static ArrayList<Channel> getChannelsByChannelsNumbers(final Collection<Channel> allControllerChannels
            , Collection<ChannelData> groupsOfChannels)
    {
        // Keeps each channel whose number appears in any ChannelData of the second collection; the
        // ChannelData controller identifier is not compared, so numbers alone decide. Order
        // follows allControllerChannels.
        ArrayList<Channel> channelsOfGroup = new ArrayList<Channel>();

        //выборка каналов из списка каналов, использующих данные о каналах
        for (Channel currentChannel : allControllerChannels)
        {
            //если канал входит в группу каналов
            if (isChannelNumber(currentChannel.getNumber(), groupsOfChannels))
            {
                channelsOfGroup.add(currentChannel);
            }
        }

        return channelsOfGroup;
    }

    /**
     * Searches linearly and returns true at the first ChannelData with an equal number; an empty
     * collection gives false.
     */
    private static boolean isChannelNumber(int channelNumber, Collection<ChannelData> channelsData)
    {
        for (ChannelData currentChannelData : channelsData)
        {
            //если номер канала равен номеру текущего канала данных
            if (currentChannelData.channelNumber == channelNumber)
            {
                return true;
            }
        }

        return false;
    }

    //<editor-fold defaultstate="collapsed" desc="nextDefaultChannelsGroupName">
    /**
     * Возвратить имя следующей группы каналов, созданной по умолчанию.
     */
    static String getNextDefaultGroupName(String groupNamePrefix, final Collection<ChannelsGroup> channelsGroups, boolean isInNettypeGroup)
    {
        // Names are taken only from groups of the same kind, single-channel when isInNettypeGroup
        // is true and all others when false, so the two kinds are numbered independently.
        ArrayList<String> channelsGroupNames = getNamesOfGroups(channelsGroups, isInNettypeGroup);

        return createNextDefaultGroupName(groupNamePrefix, channelsGroupNames);
    }

    /**
     * Получить список имён групп каналов, которые могут использоваться при автосоздании.
     * @param channelsGroups - все группы каналов данного сайта.
     * @param isInNettypeGroup - выбирается ли следующее имя для группы каналов с входящим сетевым типом.
     */
    private static ArrayList<String> getNamesOfGroups(Collection<ChannelsGroup> channelsGroups, boolean isInNettypeGroup)
    {
        final ArrayList<String> namesOfGroups = new ArrayList<String>();

        for(ChannelsGroup curChannelsGroup : channelsGroups)
        {
            // With isInNettypeGroup true, only groups of exactly one channel count; with false,
            // every other group counts, including empty ones.
            if((curChannelsGroup.channels.size() == 1 && isInNettypeGroup)
                    || (curChannelsGroup.channels.size() != 1 && !isInNettypeGroup))
            {
                namesOfGroups.add(curChannelsGroup.name);
            }
        }

        return namesOfGroups;
    }

    /**
     * Возвратить имя следующей группы каналов, созданной по умолчанию.
     * @param channelsGroupNames - имена уже существующих групп каналов, допустимых к присваиванию по умолчанию.
     */
    private static String createNextDefaultGroupName(String groupNamePrefix, Collection<String> channelsGroupNames)
    {
        // Picks the smallest suffix from 1 whose prefix, space and number is not taken, so gaps
        // are filled. Example: prefix P with names {P 1, P 2} gives P 3, and with {P 2} it gives P
        // 1.
        int groupNameSuffix = 1;
        String curGroupName = groupNamePrefix + " " + groupNameSuffix;

        // Matching is exact and case-sensitive, since contains uses String equals.
        while (channelsGroupNames.contains(curGroupName))
        {
            groupNameSuffix++;

            curGroupName = groupNamePrefix + " " + groupNameSuffix;
        }

        return curGroupName;
    }
    //</editor-fold>

    /**
     * Возвратить имя канала группы по умолчанию.
     */
    public static String createDefaultNameForChannelOfGroup(final Collection<ChannelsGroup> allChannelsGroups
            , Collection<Channel> channels, ChannelData channelData, boolean isInNettypeGroup, ChannelsGroupType type, int channelNumber)
    {
        //если тип группы не стандартный или не нейтральный
        if (type != ChannelsGroupType.Undefined && type != ChannelsGroupType.Standard)
        {
            // Any type other than Undefined and Standard takes its name from the type's
            // command-name list, using channelNumber as the index; past the end of the list, the
            // button base with channelNumber + 1 is used.
            return getDefaultNameOfChannel_ByGroupType(type, channelNumber);
        }

        // Otherwise the group that holds channelData decides; if no group holds it, the result is
        // an empty string.
        final ChannelsGroup channelsGroup = getGroupByChannelData(allChannelsGroups, channelData);
        if (channelsGroup == null) return "";

        // A one-channel group is numbered against the channel names of other single-channel groups
        // of the same direction; larger groups are numbered only against their own other channels.
        if (channelsGroup.channels.size() == 1)
        {
            return createDefaultNameForChannelOfGroupByChannelsNamesOfAnotherSingleChannelsGroups(allChannelsGroups, channelsGroup, channels, isInNettypeGroup);
        }

        // channelData.channelNumber, not the channelNumber argument, selects the channel whose own
        // name is ignored.
        return createDefaultNameForChannelOfGroupByChannelsNamesInThisGroup(channelsGroup, channels, channelData.channelNumber, isInNettypeGroup);
    }

    /**
     * Возвратить имя канала по умолчанию, не совпадающее с именами других каналов этой группы.
     */
    private static String createDefaultNameForChannelOfGroupByChannelsNamesInThisGroup(final ChannelsGroup channelsGroup
            , Collection<Channel> channels, int curChannelNumber, boolean isInNettypeGroup)
    {
        // The channel being named is excluded, so its current name never blocks itself.
        Collection<String> occupiedChannelsNames = getOccupiedChannelsNamesOfChannelsGroup(channelsGroup, channels, curChannelNumber);

        return getNextDefaultChannelName(occupiedChannelsNames, isInNettypeGroup);
    }

    static String createDefaultNameForChannelOfGroupByChannelsNamesOfAnotherSingleChannelsGroups(final Collection<ChannelsGroup> allChannelsGroups
            , final ChannelsGroup curChannelsGroup, Collection<Channel> channels, boolean isInNettypeGroup)
    {
        // With a null curChannelsGroup every group is checked; otherwise a copy without the group
        // of the same key is used, so that group's own channel name is not counted as taken.
        Collection<ChannelsGroup> channelsGroupsForChecking = allChannelsGroups;
        //исключаем текущую группу из проверки
        if (curChannelsGroup != null)
        {
            channelsGroupsForChecking = getGroupsWithoutGroup(allChannelsGroups, curChannelsGroup);
        }

        Collection<String> occupiedChannelsNamesOfSingleChannelGroups = getOccupiedChannelsNamesOfSingleChannelGroups(channelsGroupsForChecking, channels, isInNettypeGroup);

        return getNextDefaultChannelName(occupiedChannelsNamesOfSingleChannelGroups, isInNettypeGroup);
    }

    static ChannelsGroup getGroupByChannelData(final Collection<ChannelsGroup> allChannelsGroups, ChannelData channelData)
    {
        // Returns the first group whose channel list contains channelData by equality, or null.
        for (ChannelsGroup channelsGroup : allChannelsGroups)
        {
            if (channelsGroup.channels.contains(channelData))
            {
                return channelsGroup;
            }
        }

        return null;
    }

    /**
     * Возвратить имя следующего канала, созданное по умолчанию.
     */
    private static String getNextDefaultChannelName(Collection<String> channelsNames, boolean isInChannelWithoutNumber)
    {
        // The base is the sensor string for incoming channels and the button string otherwise.
        String channelWithoutNumberDefaultName = getDefaultNameOfChannelWithoutNumber(isInChannelWithoutNumber);

        String defaultName = getNextDefaultName(channelsNames, channelWithoutNumberDefaultName);

        return defaultName;
    }

    private static String getNextDefaultName(Collection<String> channelsNames, String channelWithoutNumberDefaultName)
    {
        // Uses the same free-suffix search as createNextDefaultGroupName: the smallest N from 1
        // for which base, space and N is not taken. Example: base X with taken {X 1, X 3} gives X
        // 2.
        int suffix = 1;
        String curDefaultName = createDefaultChannelName(channelWithoutNumberDefaultName, suffix);

        while (channelsNames.contains(curDefaultName))
        {
            suffix++;

            curDefaultName = createDefaultChannelName(channelWithoutNumberDefaultName, suffix);
        }

        return curDefaultName;
    }

    private static Collection<ChannelsGroup> getGroupsWithoutGroup(Collection<ChannelsGroup> allChannelsGroups, ChannelsGroup channelsGroupForRemoving)
    {
        // This is a HashSet copy, so removing from it never changes the caller's collection;
        // groups equal by ChannelsGroup equality collapse, and the order is not defined.
        Collection<ChannelsGroup> curChannelsGroups = new HashSet<ChannelsGroup>(allChannelsGroups);

        //ищем в копии группу с таким же ключом
        ChannelsGroup channelsGroupForRemoving_FromCopy = null;
        // Matching is by key rather than by object, so a different instance describing the same
        // group is still removed; only the first group found with that key is removed.
        for (ChannelsGroup curChannelsGroup : curChannelsGroups)
        {
            if (curChannelsGroup.key.equals(channelsGroupForRemoving.key))
            {
                channelsGroupForRemoving_FromCopy = curChannelsGroup;
                break;
            }
        }

        //удаляем группу из копии
        if (channelsGroupForRemoving_FromCopy != null)
        {
            curChannelsGroups.remove(channelsGroupForRemoving_FromCopy);
        }

        return curChannelsGroups;
    }

    private static Collection<String> getOccupiedChannelsNamesOfSingleChannelGroups(Collection<ChannelsGroup> channelsGroups, Collection<Channel> channels, boolean isInNettypeGroup)
    {
        // Collects the name of the only channel of each single-channel group whose direction
        // matches isInNettypeGroup.
        final Collection<String> occupiedChannelsNamesOfSingleChannelGroups = new HashSet<String>();

        for (ChannelsGroup curChannelsGroup : channelsGroups)
        {
            //учитываем только группы с одним каналом
            if (curChannelsGroup.channels.size() != 1)
            {
                continue;
            }

            //получаем единственный канал группы для идентификации
            ChannelData channelDataForIdentifying = curChannelsGroup.channels.iterator().next();

            // The lone ChannelData is resolved to a Channel by number only; a number with no
            // Channel in channels is skipped.
            final Channel channelForIdentifying = ChannelsHelper.getChannelByNumb(channels, channelDataForIdentifying.channelNumber);
            if (channelForIdentifying == null)
            {
                continue;
            }

            //если каналы совпадают по сетевому типу
            if ((ChannelsHelper.isInChannelByType(channelForIdentifying.getChannelType()) && isInNettypeGroup) || (ChannelsHelper.isOutChannelByType(channelForIdentifying.getChannelType()) && !isInNettypeGroup))
            {
                // Only channels of the same direction block a name: incoming ones when
                // isInNettypeGroup is true, outgoing ones when false; a channel that is neither
                // adds nothing.
                occupiedChannelsNamesOfSingleChannelGroups.add(channelForIdentifying.getName());
            }
        }

        return occupiedChannelsNamesOfSingleChannelGroups;
    }

    private static Collection<String> getOccupiedChannelsNamesOfChannelsGroup(final ChannelsGroup channelsGroup, Collection<Channel> channels, int curChannelNumber)
    {
        final Collection<String> occupiedChannelsNames = new HashSet<String>();

        // Collects the names of every other channel in this group; channels missing from channels,
        // or without a name, are ignored.
        for(ChannelData curChannelData : channelsGroup.channels)
        {
            if(curChannelData.channelNumber == curChannelNumber)
            {
                continue;
            }

            final Channel curChannel = ChannelsHelper.getChannelByNumb(channels, curChannelData.channelNumber);
            if(curChannel != null && curChannel.getName() != null)
            {
                occupiedChannelsNames.add(curChannel.getName());
            }
        }

        return occupiedChannelsNames;
    }

    /**
     * Возвратить имя канала по умолчанию, если его номер неизвестен.
     * @param isInNettypeChannel - канал относится к входящему сетевому типу или нет.
     */
    static String getDefaultNameOfChannelWithoutNumber(boolean isInNettypeChannel)
    {
        return isInNettypeChannel ? getDefaultNameForInChannel() : getDefaultNameForOutChannel();
    }

    /**
     * Возвратить имена по умолчанию для нескольких исходящих каналов с номерами от 1.
     */
    public static ArrayList<String> getDefaultNamesForSeveralOutChannels(int channelsCount)
    {
        // Builds count names of the button base, a space and 1 to channelsCount. Example: 3 gives
        // base 1, base 2, base 3; a zero or negative count gives an empty list.
        ArrayList<String> defaultNames = new ArrayList<String>();

        // The resource text is read once, before the loop, rather than per name.
        String defaultNameForOutChannel = getDefaultNameForOutChannel();
        for (int i = 1; i <= channelsCount; i++)
        {
            defaultNames.add(defaultNameForOutChannel + " " + String.valueOf(i));
        }

        return defaultNames;
    }

    private static String getDefaultNameForOutChannel()
    {
        // The text comes from the app context's string resources, so it follows the current
        // locale.
        return AppCore.getContext().getString(R.string.button);
    }

    private static String getDefaultNameForInChannel()
    {
        return AppCore.getContext().getString(R.string.sensor);
    }

    /**
     * Способ формирования имени канала по умолчанию.
     */
    private static String createDefaultChannelName(String channelWithoutNumberDefaultName, int suffix)
    {
        return channelWithoutNumberDefaultName + " " + suffix;
    }

    //<editor-fold defaultstate="collapsed" desc="getChannelsStates">
    /**
     * Активирован ли канал.
     * @param activationDataOfControllers - о каналах контроллеров и их активации.
     * Если в map как ключ присутствует контроллер, то, соответственно, он активирован.
     * @param channelData - данные текущего канала.
     */
    public static boolean isChannelActivated(Map<ControllerIdentifier, Collection<Integer>> activationDataOfControllers
            , ChannelData channelData)
    {
        // A controller absent from the map means none of its channels is active; if it is present,
        // the channel number must be in its collection. Example: map {C=[1, 3]} makes channel 3 of
        // C active and channel 2 not.
        final Collection<Integer> activatedChannelsNumbersOfController = activationDataOfControllers.get(channelData.controllerIdentifier);
        return activatedChannelsNumbersOfController != null && activatedChannelsNumbersOfController.contains(channelData.channelNumber);
    }
    //</editor-fold>

    /**
     * Вернуть RF/IR-хелпер по контроллеру первого канала группы.
     */
    public static ControllerHelperRfIrBase getRfIrControllerHelperByControllerOfFirstChannel(ChannelsGroup channelsGroup)
    {
        // A null group or a group without channels falls back to the helper for a null controller
        // type, as does an identifier that ControllersManager does not know.
        if(channelsGroup != null && channelsGroup.channels.size() >= 1)
        {
            // Only the first channel's controller is consulted; channels on other controllers do
            // not affect the choice.
            final ControllerIdentifier controllerIdentifierOfFirstChannel = channelsGroup.channels.iterator().next().controllerIdentifier;
            final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(controllerIdentifierOfFirstChannel);
            return controller == null
                    ? ControllersHelpersFactory.getRfIrHelper(null)
                    : ControllersHelpersFactory.getRfIrHelper(controller.getType());
        }

        return ControllersHelpersFactory.getRfIrHelper(null);
    }

    /**
     * Преобразовать коды типов групп в значениях map в типы групп.
     */
    public static LinkedHashMap<Byte, ChannelsGroupType> getTypesByCodesInMapValues(Map<Byte, Integer> valuesAsInt)
    {
        // The result keeps the input map's key order, if it has one; every value is converted
        // through ChannelsGroupType.getTypeByCode.
        LinkedHashMap<Byte, ChannelsGroupType> rfPalletsNumberAndChannelsTypes = new LinkedHashMap<Byte, ChannelsGroupType>();

        for(Byte rfPalletNumbers : valuesAsInt.keySet())
        {
            // Auto-unboxing the Integer throws NullPointerException when a key maps to null, so
            // all values must be non-null.
            int channelGroupTypeCode = valuesAsInt.get(rfPalletNumbers);
            rfPalletsNumberAndChannelsTypes.put(rfPalletNumbers, ChannelsGroupType.getTypeByCode(channelGroupTypeCode));
        }

        return rfPalletsNumberAndChannelsTypes;
    }

    public static byte getNumberOfGroupFromDataOfTypeOfGroup(byte[] typeConfigurations)
    {
        // Byte 0 of a type record holds the group number; null or empty input returns -1.
        if(typeConfigurations == null || typeConfigurations.length == 0)
        {
            return -1; //возвращаем максимально неподходящее значение
        }

        return typeConfigurations[0];
    }

    /**
     * Получить код вида группы каналов из массива "номер - код вида канала".
     */
    public static int getCodeOfTypeOfGroupFromDataOfTypeOfGroup(byte[] typeConfigurations)
    {
        // One group-number byte and two type-code bytes, 3 in all, are needed; shorter or null
        // input reads as Undefined's code.
        if(typeConfigurations == null || typeConfigurations.length < BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP)
        {
            return ChannelsGroupType.Undefined.getCode();
        }

        final byte[] typeGroupCodeBytes = new byte[BYTES_COUNT_CODE_OF_TYPE_OF_GROUP];
        // Copies bytes 1 and 2 only; any bytes after the first record are ignored.
        System.arraycopy(typeConfigurations, BYTES_COUNT_GROUP_NUMBER, typeGroupCodeBytes, 0, BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);

        // Converter.byteArrayToInt turns the two bytes into the type code with its flag set to
        // false, as removeDataOfTypeOfGroup does.
        return Converter.byteArrayToInt(typeGroupCodeBytes, false);
    }

    static byte[] getDataOfTypesOfGroupsAsByteArray(LinkedHashMap<Byte, ChannelsGroupType> groupAndTypesMap)
    {
        // A null map yields an empty array rather than null.
        if(groupAndTypesMap == null)
        {
            return new byte[0];
        }

        // The size is 3 bytes per map entry. Example: two entries give 6 bytes laid out as [n1,
        // c1, c1, n2, c2, c2].
        final byte[] result = new byte[groupAndTypesMap.size() * (BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP)];
        int index = 0;

        for(Byte curGroupNumber : groupAndTypesMap.keySet())
        {
            final ChannelsGroupType curType = groupAndTypesMap.get(curGroupNumber);
            // An entry with a null type writes no record, and the index does not advance.
            if(curType == null)
            {
                continue;
            }

            //ключ
            result[index] = curGroupNumber;
            index++;

            //значение
            final byte[] valueBytes = Converter.intToByteArray_2(curType.getCode(), true);
            // intToByteArray_2 produces the two code bytes; advancing by valueBytes.length keeps
            // the index in step with what was written.
            System.arraycopy(valueBytes, 0, result, index, valueBytes.length);

            index += valueBytes.length;
        }

        return result;
    }

    public static byte[] removeDataOfTypeOfGroup(byte[] typeConfigurations, byte currentNumberOfGroup)
    {
        if(typeConfigurations == null)
        {
            return new byte[0];
        }

        final LinkedHashMap<Byte, ChannelsGroupType> groupAndTypesMap = new LinkedHashMap<>();

        // Only whole records are read: integer division drops a trailing partial record. Example:
        // 7 bytes give 2 records, and the 7th byte is discarded.
        final int countOfGroupsTypes = typeConfigurations.length / (BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);
        //просматриваем все настройки
        for(int i = 0; i < countOfGroupsTypes; i++)
        {
            // Record i starts at byte 3 times i: 0, 3, 6 and so on.
            final int indexOfTypeOfGroup = i * (BYTES_COUNT_GROUP_NUMBER + BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);

            //получаем текущие настройки
            final byte curGroupNumber = typeConfigurations[indexOfTypeOfGroup];
            //если это искомая группа каналов
            if(curGroupNumber == currentNumberOfGroup)
            {
                // Every record with the removed number is skipped, not just the first.
                continue;
            }

            int curIndex = indexOfTypeOfGroup + BYTES_COUNT_GROUP_NUMBER;
            final byte[] typeGroupCodeBytes = new byte[BYTES_COUNT_CODE_OF_TYPE_OF_GROUP];
            System.arraycopy(typeConfigurations, curIndex, typeGroupCodeBytes, 0, BYTES_COUNT_CODE_OF_TYPE_OF_GROUP);

            // Each code is decoded to a type here and re-encoded through getCode by
            // getDataOfTypesOfGroupsAsByteArray.
            final ChannelsGroupType type = ChannelsGroupType.getTypeByCode(Converter.byteArrayToInt(typeGroupCodeBytes, false));

            // A repeated group number keeps its first position but takes the last type seen, since
            // LinkedHashMap.put replaces the value without reordering.
            groupAndTypesMap.put(curGroupNumber, type);
        }

        // The remaining records are written back in their original order.
        return getDataOfTypesOfGroupsAsByteArray(groupAndTypesMap);
    }

    /**
     * Нужно ли активировать все каналы группы одновременно (для нестандартных типов групп).
     */
    public static boolean needActivateAllChannelsSimultaneously(ChannelsGroupType type)
    {
        // Every type other than Undefined and Standard returns true, including a null type.
        return type != ChannelsGroupType.Undefined && type != ChannelsGroupType.Standard;
    }

    /**
     * Возвратить ключ - номер канала, значение - имя канала по умолчанию.
     * @param channelsNumbers - номера всех нужных каналов.
     */
    public static LinkedHashMap<Integer, String> getDefaultNamesByChannelsNumbers(List<Integer> channelsNumbers, ChannelsGroupType channelsGroupType)
    {
        // Keys are the channel numbers in list order; a repeated number keeps its first position
        // and takes the name for its last position.
        LinkedHashMap<Integer, String> defaultValuesByChannelsNumbers = new LinkedHashMap<>();

        // Names come from the type's visual type and are used by position in the list, not by
        // channel number.
        List<String> defaultNamesOfCommands = channelsGroupType.getVisualType().getDefaultNamesOfCommands();

        for(int i = 0; i < channelsNumbers.size(); i++)
        {
            final String channelDefaultName;

            //если есть имя в перечне имён
            if(i < defaultNamesOfCommands.size())
            {
                channelDefaultName = defaultNamesOfCommands.get(i);
            }
            //иначе стандартное имя
            else
            {
                // Positions past the name list fall back to the button base with position + 1.
                // Example: two command names and channels [10, 11, 12] give 10 the first name, 11
                // the second, and 12 the button base with 3.
                channelDefaultName = getDefaultNameOfChannel_Standard(i);
            }

            defaultValuesByChannelsNumbers.put(channelsNumbers.get(i), channelDefaultName);
        }

        return defaultValuesByChannelsNumbers;
    }

    /**
     * Возвратить имя по умолчанию для канала, принимая во внимание возможное имя по умолчанию для вида
     * канала.
     * @param type - вид канала.
     * @param positionInGroup - 0-based позиция канала в группе.
     */
    public static String getDefaultNameOfChannel(ChannelsGroupType type, int positionInGroup)
    {
        //если тип группы не стандартный
        if (type != ChannelsGroupType.Undefined && type != ChannelsGroupType.Standard)
        {
            return getDefaultNameOfChannel_ByGroupType(type, positionInGroup);
        }

        // Undefined, Standard, and positions past the type's list use the button base with
        // position + 1, so position 0 reads as 1.
        return getDefaultNameOfChannel_Standard(positionInGroup);
    }

    private static String getDefaultNameOfChannel_Standard(int channelNumber)
    {
        // Adds 1, so a 0-based position becomes a 1-based label.
        return AppCore.getContext().getString(R.string.button) + " " + String.valueOf(channelNumber + 1);
    }

    private static String getDefaultNameOfChannel_ByGroupType(ChannelsGroupType channelsGroupType, int channelNumber)
    {
        // Uses the type-specific name when the index lies within the visual type's command list,
        // and otherwise the standard name for the same index.
        List<String> defaultNamesOfCommands = channelsGroupType.getVisualType().getDefaultNamesOfCommands();
        return channelNumber < defaultNamesOfCommands.size()
                ? defaultNamesOfCommands.get(channelNumber)
                : getDefaultNameOfChannel_Standard(channelNumber);
    }

    static LinkedHashSet<ChannelsGroup> getGroupsByType(Collection<ChannelsGroup> groups, ChannelsGroupType type)
    {
        LinkedHashSet<ChannelsGroup> result = new LinkedHashSet<>();

        for(ChannelsGroup curGroup : groups)
        {
            // Enum constants are compared by reference; a null type selects groups whose type is
            // null.
            if(curGroup.type == type)
            {
                result.add(curGroup);
            }
        }

        return result;
    }

    /**
     * Можно ли переподключиться к консоли с последними параметрами подключения.
     */
    public static boolean canReactivateConsoleWithPrevParams(ChannelsGroup group)
    {
        // Returns true only for SunnyT25D, SunnyNew and SunnyBesta; every other type, and a null
        // type, gives false, while a null group throws on group.type.
        return group.type == ChannelsGroupType.SunnyT25D || group.type == ChannelsGroupType.SunnyNew || group.type == ChannelsGroupType.SunnyBesta;
    }

    /**
     * Получить команды для тестирования после активации группы каналов.
     * @param group - группа каналов, для которой нужны команды для тестирования.
     */
    public static LinkedHashSet<ChannelsGroupCommand> getCommandsForTestAfterActivation(ChannelsGroup group)
    {
        // A null group or a null type gives an empty set without reaching the factory.
        if(group == null || group.type == null)
        {
            return new LinkedHashSet<>();
        }

        return getCommandsForTestAfterActivation(group.type);
    }

    private static LinkedHashSet<ChannelsGroupCommand> getCommandsForTestAfterActivation(ChannelsGroupType groupType)
    {
        final LinkedHashSet<ChannelsGroupCommand> allCommands = new LinkedHashSet<>();
        // Activation commands come first, then control commands; a control command equal to an
        // activation command appears once, at the activation position.
        allCommands.addAll(ChannelsGroupCommandsFactory.createActivationCommands(groupType.getCode()));
        allCommands.addAll(ChannelsGroupCommandsFactory.createControlCommands(groupType.getCode()));
        return allCommands;
    }

    /**
     * Имеется ли данная команда активации у переданного типа группы каналов.
     */
    public static boolean isActivationCommand(ChannelsGroupType channelsGroupType, int commandCode)
    {
        // The factory is asked for a fresh activation list on each call, which is searched
        // linearly by command code.
        for(ChannelsGroupCommand currentCommand : ChannelsGroupCommandsFactory.createActivationCommands(channelsGroupType.getCode()))
        {
            if(currentCommand.getCommandCode() == commandCode)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the position among control commands, in the order the factory returns them, counted
     * from 0, or -1 when no command has this code.
     */
    public static int getIndexOfControlCommand(ChannelsGroupType channelsGroupType, int commandCode)
    {
        int index = 0;
        for(ChannelsGroupCommand currentCommand : ChannelsGroupCommandsFactory.createControlCommands(channelsGroupType.getCode()))
        {
            if(currentCommand.getCommandCode() == commandCode)
            {
                return index;
            }

            index++;
        }

        return -1;
    }

    /**
     * Если не задан тип ПДУ, то поставить стандартный тип.
     * @param allProtocolsGroupsTypes - все типы всех пультов.
     * @param pulletWires - провода подключения к контроллеру. Ключ - номер провода, значение - идентификатор пульта.
     */
    public static LinkedHashMap<Byte, Integer> setChannelGroupStandardForAbsentTypes(LinkedHashMap<Byte, Integer> allProtocolsGroupsTypes, LinkedHashMap<Integer, Byte> pulletWires)
    {
        // The result is keyed by remote id from pulletWires' values, in wire order. Example: types
        // {1=7} and wires {0=1, 1=2} give {1=7, 2=Standard code}; ids found only in
        // allProtocolsGroupsTypes are dropped, and an id on several wires appears once.
        final LinkedHashMap<Byte, Integer> newTypes = new LinkedHashMap<>();

        for(Byte curPultId : pulletWires.values())
        {
            final Integer curType = allProtocolsGroupsTypes.get(curPultId);
            // A missing or null type code becomes Standard's code.
            final Integer newCurType = curType == null ? ChannelsGroupType.Standard.getCode() : curType;
            newTypes.put(curPultId, newCurType);
        }

        return newTypes;
    }

    //<editor-fold defaultstate="collapsed" desc="leftAvailableChannelsGroupsByPartnerId">
    /**
     * Оставить только группы каналов, все каналы которых можно использовать с учётом партнёра их контроллеров.
     */
    public static ArrayList<ChannelsGroup> leftAvailableChannelsGroupsByPartnerId(Collection<ChannelsGroup> allChannelsGroups)
    {
        // Keeps, in input order, the groups that pass isAllChannelsAvailableByPartnerId.
        ArrayList<ChannelsGroup> result = new ArrayList<>();

        for(ChannelsGroup curChannelsGroup : allChannelsGroups)
        {
            if(isAllChannelsAvailableByPartnerId(curChannelsGroup))
            {
                result.add(curChannelsGroup);
            }
        }

        return result;
    }

    /**
     * A group passes only when each channel's controller is known to ControllersManager and
     * PartnerFeaturesUtils allows that controller's partner id with the group type; a group
     * without channels passes, a null group does not.
     */
    private static boolean isAllChannelsAvailableByPartnerId(ChannelsGroup channelsGroup)
    {
        if(channelsGroup == null)
        {
            return false;
        }

        //проверяем все каналы
        for(ChannelData currentChannelData : channelsGroup.channels)
        {
            //если контроллер отсутствует, то это невалидное состояние
            final Controller controller = ControllersManager.getInstance().getControllerByIdentifier(currentChannelData.controllerIdentifier);
            // One unknown controller excludes the whole group.
            if(controller == null)
            {
                return false;
            }

            //если текущий ПДУ не может использовать каналы переданного контроллера
            if(!PartnerFeaturesUtils.canUseRfPallet(controller.getPartnerId(), channelsGroup.type))
            {
                return false;
            }
        }

        return true;
    }
    //</editor-fold>
}
