/*
 * Turns the addresses used by a set of notifications into the binary address block sent to a
 * controller. packAddressesByAddressKeys packs each distinct address key once into a
 * length-prefixed entry, in the order keys are first met, and packBlockAddresses writes a two-byte
 * entry count followed by those entries in the same order. A key's position in that map is the
 * number a notification uses to point at its address, so the same map must feed both steps.
 */
package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.firebase.FirebaseUtils;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddress;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_address.ScenarioNotificationAddressesManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifierUtils;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class AddressesPacker {

    private static final String TAG = "1m_csAddressesPacker";
    private static final String TAG_LOG = "csAddressesPacker ";

    /**
     * Single marker byte written as the value of a Firebase address of type AllDevices, in place
     * of any text.
     */
    private static byte[] PACKED_VALUE_ALL_DEVICES = new byte[]{(byte) 0xFF};
    private static byte[] PACKED_VALUE_THIS_DEVICE = new byte[]{(byte) 0x00};

    // Количество байт в которые можно записать длину блока с адресами
    public static int BYTES_COUNT_ADDRESSES_COUNT = 2;

    // количество байт для стоения длины каждого адреса
    // адрес может быть строкой или набором байт
    public static final int BYTES_COUNT_ADDRESS_LENGTH = 2;

    /**
     * Keys are visited notification by notification, each in getKeysOfAddresses order, and a key
     * already in the map is skipped, so every address is packed once and keeps the index of its
     * first appearance. Example: notifications with keys [a, b] and [b, c] give entries a, b, c at
     * indices 0, 1, 2. An empty set gives an empty map.
     */
    static LinkedHashMap<String, byte[]> packAddressesByAddressKeys(LinkedHashSet<ScenarioNotification> notifications) {
        // создаем общий мап вида key = ключ к адресу, value = упакованные данные по конкретному адресу
        LinkedHashMap<String, byte[]> addressesDataByAddressesKeys = new LinkedHashMap<>();

        // проходимся по всему массиву уведомлений
        for (ScenarioNotification scenarioNotification : notifications) {
            // получаем список ключей к адресам текущего уведомления
            for (String addressKey : scenarioNotification.getKeysOfAddresses()) {
                // пропускаем адрес, если адрес с таким ключом уже добавлен
                if (addressesDataByAddressesKeys.keySet().contains(addressKey)) continue;

                byte[] packedAddress = packAddressByKey(addressKey);
                addressesDataByAddressesKeys.put(addressKey, packedAddress);
            }
        }
        return addressesDataByAddressesKeys;
    }

    /**
     * Returns a whole entry, length field plus value. A key known to the address manager is packed
     * from its stored address. Otherwise the key is read as a universal key naming a controller,
     * and the address value allowed by that controller's notification channels is used as plain
     * UTF-8. If neither applies, the entry is only a zero length field, so it still takes its
     * index in the block.
     */
    private static byte[] packAddressByKey(String addressKey) {

        ScenarioNotificationAddress scenarioNotificationAddress = ScenarioNotificationAddressesManager.getInstance()
                .getAddressByKey(addressKey);
        if (scenarioNotificationAddress != null) {
            return packAddress(scenarioNotificationAddress);
        } else {

            // проверим, не является ли адрес - универсальным ключом (ключом к справочнику адресов конкретного контроллера)
            ControllerIdentifier controllerIdentifierFromKey =
                    UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(addressKey);

            if (ControllerIdentifierUtils.isUndefinedIdentifier(controllerIdentifierFromKey)) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packAddressByKey() RETURN, address == NULL, keyOfAddress = " + addressKey);
                return createPacketDataWithAddressLength(new byte[0]);
            } else {
                // получаем адрес контроллера по универсальному ключу (согласно настройке контроллера активные каналы трансляции уведомлений)
                String addressValue = ScenarioNotificationAddressesManager.getInstance()
                        .getAddressValueByAllowableChannelValueOfController(controllerIdentifierFromKey, addressKey);
                return createPacketDataWithAddressLength(packAddressValueWithoutLength(addressValue));
            }

        }
    }

    private static byte[] packAddress(ScenarioNotificationAddress address) {
        byte[] data = packAddressValue(address);
        return createPacketDataWithAddressLength(data);
    }

    /**
     * Builds one entry: a BYTES_COUNT_ADDRESS_LENGTH-byte length from Converter.intToByteArray_2,
     * then the data. Example: 5 data bytes give a 7-byte array, with the length in bytes 0–1 and
     * the data in bytes 2–6. An empty array gives 2 bytes encoding length 0.
     */
    private static byte[] createPacketDataWithAddressLength(byte[] data) {

        int lengthOfAddress = data.length;
        byte[] lengthToByteArray = Converter.intToByteArray_2(lengthOfAddress, true);

        // создаем общий массив для данных по адресу
        byte[] packedDataToAdd = new byte[lengthOfAddress + BYTES_COUNT_ADDRESS_LENGTH];

        // записываем длину адреса и сам адрес в нем к кастомному формате 1м
        System.arraycopy(lengthToByteArray, 0, packedDataToAdd, 0, BYTES_COUNT_ADDRESS_LENGTH);
        System.arraycopy(data, 0, packedDataToAdd, BYTES_COUNT_ADDRESS_LENGTH, lengthOfAddress);

        return packedDataToAdd;
    }

    /**
     * Returns the value bytes only, without the length field, and an empty array for a null
     * address. Firebase addresses get their own encoding; Call, Sms and any other provider use the
     * UTF-8 bytes of getValue().
     */
    private static byte[] packAddressValue(ScenarioNotificationAddress scenarioNotificationAddress) {
        if (scenarioNotificationAddress == null) return new byte[0];

        byte[] packedValue;
        switch (scenarioNotificationAddress.getProvider()) {
            case Firebase:
                packedValue = packAddressValue_Firebase(scenarioNotificationAddress);
                break;
            case Call:
            case Sms:
                packedValue = packAddressValue_CallSms(scenarioNotificationAddress);
                break;
            default:
                packedValue = packAddressValueWithoutLength(scenarioNotificationAddress.getValue());
                break;
        }

        return packedValue;
    }

    private static byte[]  packAddressValueWithoutLength(String addressValueString) {
        // преобразовываем значение адреса из типа String в набор байт
        byte[] data = Converter.stringUtf8ToByteArray(addressValueString);

        return data;
    }

    /**
     * AllDevices becomes the one-byte marker, ThisDevice the current device's value, and any other
     * type the UTF-8 bytes of the stored value.
     */
    private static byte[] packAddressValue_Firebase(ScenarioNotificationAddress scenarioNotificationAddress) {
        byte[] valueTemp;
        switch (scenarioNotificationAddress.getType()) {
            case AllDevices:
                valueTemp = PACKED_VALUE_ALL_DEVICES;
                break;
            case ThisDevice:
                valueTemp = getPackedAddressValueOfThisDeviceByProvider(scenarioNotificationAddress);
                break;
            default:
                String value = scenarioNotificationAddress.getValue();
                MivoLinLogWriter.getInstance().printDebugLogToConsole(TAG, "packAddressValue_Firebase() text = " + value
                        + ", length = " + value.length()
                );
                valueTemp = Converter.stringUtf8ToByteArray(value);
                break;
        }
        return valueTemp;
    }

    /**
     * For Firebase the value of this device is its messaging token; for other providers it is the
     * stored value.
     */
    private static byte[] getPackedAddressValueOfThisDeviceByProvider(ScenarioNotificationAddress scenarioNotificationAddress) {
        byte[] valueTemp;
        switch (scenarioNotificationAddress.getProvider()) {
            case Firebase:
                valueTemp = getPackedAddressValueOfThisDeviceByProvider_Firebase();
                break;
            default:
                valueTemp = Converter.stringUtf8ToByteArray(scenarioNotificationAddress.getValue());
                break;
        }
        return valueTemp;
    }

    /**
     * The token is read each time an address is packed, so the data carries the identifier of the
     * phone doing the packing.
     */
    private static byte[] getPackedAddressValueOfThisDeviceByProvider_Firebase() {
        String firebaseToken = FirebaseUtils.getDeviceIdForFCM();
        byte[] packedAddressValue = Converter.stringUtf8ToByteArray(firebaseToken);
        return packedAddressValue;
    }

    private static byte[] packAddressValue_CallSms(ScenarioNotificationAddress scenarioNotificationAddress) {
        byte[] valueTemp;
        valueTemp = packAddressValueWithoutLength(scenarioNotificationAddress.getValue());
        return valueTemp;
    }

    /**
     * Writes the whole block: a BYTES_COUNT_ADDRESSES_COUNT-byte entry count, then the entries in
     * map iteration order, the order address pointers count in. Example: entries of 7 and 4 bytes
     * give 13 bytes, with count 2 in bytes 0–1, the first entry in 2–8 and the second in 9–12. An
     * empty map gives only the two count bytes.
     */
    static byte[] packBlockAddresses(LinkedHashMap<String, byte[]> addressesDataByAddressesKeys) {

        // суммарная длина всех адресов
        int summaryLengthOfAddresses = getLengthOfAllAddresses(addressesDataByAddressesKeys.values());

        byte[] addressesCountBytes = Converter.intToByteArray_2(addressesDataByAddressesKeys.size(), true);

        // Each map value already includes its own length field, so nothing is added per entry.
        byte[] packedDataAddresses = new byte[summaryLengthOfAddresses + AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT];

        // пишем количество адресов в первые 2 байта
        System.arraycopy(addressesCountBytes, 0, packedDataAddresses, 0, BYTES_COUNT_ADDRESSES_COUNT);

        // указатель на текущую позицию куда писать адреса
        int offsetForAddresses = 0;
        offsetForAddresses += AddressesPacker.BYTES_COUNT_ADDRESSES_COUNT;

        // записываем все адреса
        for (String keyOfAddress : addressesDataByAddressesKeys.keySet()) {
            byte[] packedAddress = addressesDataByAddressesKeys.get(keyOfAddress);
            // копируем упакованный элемент адреса
            System.arraycopy(packedAddress, 0, packedDataAddresses, offsetForAddresses, packedAddress.length);

            // обновляем значение для следующей итерации
            offsetForAddresses += packedAddress.length;
        }

        return packedDataAddresses;
    }

    private static int getLengthOfAllAddresses(Collection<byte[]> addressesDataByAddressesKeys) {
        return CollectionHelper.getSumLengthOfByteArrays(addressesDataByAddressesKeys);
    }


}
