package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the address-group block of the notification packet: a two-byte group count, then each
 * group's packed bytes in map order.
 */
public class AddressesGroupsPacker {

    private static final String TAG = "1m_cAddressesGroupsPacker";
    private static final String TAG_LOG = "cAddressesGroupsPacker ";

    // количество байт для стоения длины блока с группами адресов
    public static final int BYTES_COUNT_GROUPS_COUNT = 2;

    // количество байт для стоения длины каждой группы адресов
    public static final int BYTES_COUNT_GROUPS_LENGTH = 2;

    /**
     * This always returns an empty map. The group block is then only its count of zero, and no
     * group index exists for any notification.
     */
    static LinkedHashMap<Set<String>,
            byte[]> packAddressesGroupsByNotificationsKeys(LinkedHashSet<ScenarioNotification> notifications,
                                                           LinkedHashMap<String, byte[]> addressesDataByAddressesKeys) {

        // создать мап с конечным результатом (группы адресов пока не формируются)
        LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys = new LinkedHashMap<>();

        return addressesGroupsDataByNotificationsKeys;
    }

    /**
     * The output size is the sum of the group arrays plus two count bytes. For example, groups of
     * 5 and 7 bytes give 14 bytes.
     */
    static byte[] packBlockAddressesGroups(LinkedHashMap<Set<String>,
            byte[]> addressesGroupsDataByNotificationsKeys) {

        // создаем результирующий массив
        byte[] packedDataGroupsAddresses = new byte[getLengthOfDataOfAllGroups(addressesGroupsDataByNotificationsKeys.values()) +
                BYTES_COUNT_GROUPS_COUNT];

        // пишем количество групп адресов в данными выделенные на формирование блока
        byte[] groupsCount = Converter.intToByteArray_2(addressesGroupsDataByNotificationsKeys.size(), true);
        System.arraycopy(groupsCount, 0, packedDataGroupsAddresses, 0, BYTES_COUNT_GROUPS_COUNT);

        // счетчик общего количества байт в блоке групп адресов
        int offset = BYTES_COUNT_GROUPS_COUNT;

        // Keys are walked in insertion order. getAddressPointer_Group numbers groups in this same
        // order, so that order must not change.
        for(Set<String> keyOfGroupNotifications : addressesGroupsDataByNotificationsKeys.keySet()) {
            byte[] dataCurrentGroup = addressesGroupsDataByNotificationsKeys.get(keyOfGroupNotifications);

            // пишем текущий пакет с данными по группе
            System.arraycopy(dataCurrentGroup, 0, packedDataGroupsAddresses, offset, dataCurrentGroup.length);
            offset = offset + dataCurrentGroup.length;
        }

        return packedDataGroupsAddresses;
    }

    private static int getLengthOfDataOfAllGroups(Collection<byte[]> groupsData) {
        return CollectionHelper.getSumLengthOfByteArrays(groupsData);
    }

}
