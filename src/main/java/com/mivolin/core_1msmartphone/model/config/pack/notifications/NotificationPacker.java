package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.model.config.pack.PackConfigException;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotificationManager;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepHelper;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStepManager;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Packs everything a controller needs to send its notifications: signature, notifications,
 * addresses, address groups and messages. Notifications refer to addresses, groups and messages by
 * their zero-based position in the matching LinkedHashMap. Those maps are built once and keep
 * their order until every pointer is written.
 */
public class NotificationPacker {

    private static final String TAG = "1m_csNotificationPacker";
    private static final String TAG_LOG = "csNotificationPacker ";

    // Количество полей в блоке уведомления Notification
    // должно соответствовать полям из метода packNotification()
    public static final int BYTES_COUNT_NOTIFICATION_TYPE_LENGTH = 2;
    public static final int BYTES_COUNT_NOTIFICATION_ADDRESS_POINTER = 2;
    public static final int BYTES_COUNT_NOTIFICATION_MESSAGE_POINTER = 2;

    // суммарное количество байт для хранения каждого уведомления
    public static final int BYTES_COUNT_NOTIFICATION_BLOCK_LENGTH =
            BYTES_COUNT_NOTIFICATION_TYPE_LENGTH +
                    BYTES_COUNT_NOTIFICATION_MESSAGE_POINTER +
                    BYTES_COUNT_NOTIFICATION_ADDRESS_POINTER;

    // Количество байт в которые можно записать максимальное количество нотификаций (Notification)
    public static final int BYTES_COUNT_NOTIFICATIONS_COUNT = 1;

    // метод для упаковки всех данных для передачи на контроллер
    public static NotificationPacketData packNotificationsForController(Collection<String> scenariosKeys,
                                                                        ControllerIdentifier controllerIdentifier)
            throws PackConfigException {

        // преобразуем массив сценариев в список всех шагов
        LinkedHashSet<ScenarioStep> scenariosSteps = ScenarioStepManager.getInstance().getAllStepsOfScenarios(scenariosKeys);

        // Keys of notification steps that belong to this controller, in step order. A key is added
        // once for every step that uses it.
        List<String> notificationsKeys = new ArrayList<>();

        // проходимся по списку всех шагов всех сценариев
        for (ScenarioStep scenarioStep : scenariosSteps) {

            // если шаг не является уведомлением, пропускаем дальнейшую обработку
            if (!ScenarioStepHelper.isNotification(scenarioStep)) continue;

            // получаем ключ на уведомление
            String notificationKey = scenarioStep.getDataKey();

            // получаем уведомление по ключу уведомления
            ScenarioNotification scenarioNotification =
                    ScenarioNotificationManager.getInstance().getNotificationByKey(notificationKey);

            // A step whose notification cannot be found is left out of both the packet and the
            // returned key list.
            if (scenarioNotification == null) continue;

            // Если конкретное Уведомление относится к тому контроллеру, для которого мы пакуем текущие данные,
            // получим упакованный блок даннных по Уведомлению
            if (UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(scenarioNotification.getControllerKey())
                    .equals(controllerIdentifier)) {
                // добавим ключ Уведомления в список всех Уведомлений для текущего контроллера
                notificationsKeys.add(notificationKey);
            }
        }

        // пакуем все данные с помощью вспомогательного метода
        String signatureAsString = ControllersManager.getInstance().getSignatureForNotificationOfController(controllerIdentifier);
        // The controller's notification signature becomes the first block of the packet.
        byte[] packedDataNotifications = packDataForController(controllerIdentifier, signatureAsString, notificationsKeys);

        NotificationPacketData notificationPacketData =
                new NotificationPacketData(controllerIdentifier, notificationsKeys, packedDataNotifications);

        return notificationPacketData;
    }

    /**
     * The maps are built in the order messages, addresses, groups. The blocks are written in the
     * order signature, notifications, addresses, groups, messages, which is the packet layout.
     */
    private static byte[] packDataForController(ControllerIdentifier controllerIdentifier,
                                                String signaturePassword,
                                                List<String> notificationsKeys) throws PackConfigException {

        // создаем список с полными объектами уведомлений по их ключам
        LinkedHashSet<ScenarioNotification> notifications = ScenarioNotificationManager.getInstance().getNotificationsByKeys(notificationsKeys);

        // ------------------------
        // --- СООБЩЕНИЯ ---
        // ------------------------
        LinkedHashMap<String, byte[]> messagesDataByMessagesKeys = MessagesPacker.packMessagesByMessagesKeys(notifications);

        // ------------------------
        // --- АДРЕСА ---
        // ------------------------
        LinkedHashMap<String, byte[]> addressesDataByAddressesKeys = AddressesPacker.packAddressesByAddressKeys(notifications);

        // ------------------------
        // --- ГРУППЫ АДРЕСОВ ---
        // ------------------------
        LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys =
                AddressesGroupsPacker.packAddressesGroupsByNotificationsKeys(notifications, addressesDataByAddressesKeys);

        // ------------------------
        // --- ПАКУЕМ БЛОКИ ИНТЕРПРОГРАММЫ ---
        // ------------------------

        // создаем массив, куда упакуем все данные
        byte[] packedDataForController;

        // --- ПОДПИСЬ ЭЛЕМЕНТОВ КОНФИГУРАЦИИ ---

        byte[] packedDataSignature = SignaturePacker.packSignature(signaturePassword);

        // --- СООБЩЕНИЯ ---

        byte[] packedDataMessagesBlock = MessagesPacker.packBlockMessages(messagesDataByMessagesKeys);

        // --- АДРЕСА ---

        byte[] packedDataAddresses = AddressesPacker.packBlockAddresses(addressesDataByAddressesKeys);

        // --- ГРУППЫ АДРЕСОВ ---

        byte[] packedDataGroupsAddresses = AddressesGroupsPacker.packBlockAddressesGroups(addressesGroupsDataByNotificationsKeys);

        // --- УВЕДОМЛЕНИЯ ---

        byte[] packedDataNotificationsBlock = packBlockNotifications(controllerIdentifier, notifications, messagesDataByMessagesKeys,
                addressesDataByAddressesKeys, addressesGroupsDataByNotificationsKeys);

        // пакуем все данные
        packedDataForController = new byte[
                packedDataSignature.length +
                        packedDataNotificationsBlock.length +
                        packedDataAddresses.length +
                        packedDataGroupsAddresses.length +
                        packedDataMessagesBlock.length
                ];

        // Each block starts with its own length or count, so the blocks are placed end to end with
        // no separators.
        int offset = 0;
        System.arraycopy(packedDataSignature, 0, packedDataForController, offset, packedDataSignature.length);
        offset += packedDataSignature.length;
        System.arraycopy(packedDataNotificationsBlock, 0, packedDataForController, offset, packedDataNotificationsBlock.length);
        offset += packedDataNotificationsBlock.length;
        System.arraycopy(packedDataAddresses, 0, packedDataForController, offset, packedDataAddresses.length);
        offset += packedDataAddresses.length;
        System.arraycopy(packedDataGroupsAddresses, 0, packedDataForController, offset, packedDataGroupsAddresses.length);
        offset += packedDataGroupsAddresses.length;
        System.arraycopy(packedDataMessagesBlock, 0, packedDataForController, offset, packedDataMessagesBlock.length);
        offset += packedDataMessagesBlock.length;

        return packedDataForController;
    }

    /**
     * Notification block: one count byte, then six bytes per notification. For example, 3
     * notifications give 1 + 18 = 19 bytes. The cast to byte keeps only the low eight bits of the
     * count.
     */
    private static byte[] packBlockNotifications(ControllerIdentifier controllerIdentifier,
                                                 LinkedHashSet<ScenarioNotification> notifications,
                                                 LinkedHashMap<String, byte[]> messagesDataByMessagesKeys,
                                                 LinkedHashMap<String, byte[]> addressesDataByAddressesKeys,
                                                 LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys)
            throws PackConfigException {

        // --- уведомления
        byte[] packedDataNotifications =
                packNotifications(controllerIdentifier, notifications, messagesDataByMessagesKeys,
                        addressesDataByAddressesKeys, addressesGroupsDataByNotificationsKeys);

        // количество уведомлений
        byte notificationsCount = (byte) notifications.size();
        byte[] packedDataNotificationsBlock = new byte[1 + packedDataNotifications.length];
        packedDataNotificationsBlock[0] = notificationsCount;

        System.arraycopy(packedDataNotifications, 0, packedDataNotificationsBlock, 1, packedDataNotifications.length);

        return packedDataNotificationsBlock;
    }

    private static byte[] packNotifications(ControllerIdentifier controllerIdentifier,
                                            LinkedHashSet<ScenarioNotification> notifications,
                                            LinkedHashMap<String, byte[]> messagesDataByMessagesKeys,
                                            LinkedHashMap<String, byte[]> addressesDataByAddressesKeys,
                                            LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys)
            throws PackConfigException {
        // создаем список для массивов, в которых будем хранить данные по каждому уведомлению
        ArrayList<byte[]> arrayListPackedNotificationsData = new ArrayList<>();

        byte[] packedNotificationData = null;

        // проходимся по всему набору данных
        // ВАЖНО, всегда должны быть согласованы между собой размеры блоков в выгружаемом контроллере и число которое указываем при размере блока
        for (ScenarioNotification scenarioNotification : notifications) {

            // пакуем текущее уведомление
            packedNotificationData = packNotification(controllerIdentifier, scenarioNotification, messagesDataByMessagesKeys,
                    addressesDataByAddressesKeys, addressesGroupsDataByNotificationsKeys);

            // добавляем упакованный блок для конкретного уведомления в массив
            arrayListPackedNotificationsData.add(packedNotificationData);
        }

        // Every entry is exactly six bytes, so this length is six times the number of
        // notifications.
        byte[] packedDataNotifications = new byte[getLengthOfAllNotifications(arrayListPackedNotificationsData)];

        // проходимся по массиву с данными по всем уведомлениям, и копируем их в результирующий массив
        int offset = 0;
        for (byte[] packedNotification : arrayListPackedNotificationsData) {
            System.arraycopy(packedNotification, 0, packedDataNotifications, offset, packedNotification.length);
            offset += packedNotification.length;
        }

        return packedDataNotifications;
    }

    /**
     * Entry layout, six bytes: provider code (two), address or group pointer (two), message
     * pointer (two). A new field here also needs the length constants changed to match.
     */
    private static byte[] packNotification(ControllerIdentifier controllerIdentifier,
                                           ScenarioNotification scenarioNotification,
                                           LinkedHashMap<String, byte[]> messagesDataByMessagesKeys,
                                           LinkedHashMap<String, byte[]> addressesDataByAddressesKeys,
                                           LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys)
            throws PackConfigException {

        // 0. ПРОВАЙДЕР УВЕДОМЛЕНИЯ
        int notificationProviderIntegerValue = scenarioNotification.getProvider().getCode();
        byte[] providerToByteArray = Converter.intToByteArray_2(notificationProviderIntegerValue, true);

        // 1. Поинтер на адрес / группу адресов

        // получаем указатель на адрес/группу адресов
        byte[] addressPointer = getAddressPointer(controllerIdentifier, scenarioNotification,
                addressesDataByAddressesKeys, addressesGroupsDataByNotificationsKeys);

        // 2. Поинтер на Сообщение

        // получаем указатель на сообщение
        byte[] addressMessage = getAddressMessage(scenarioNotification, messagesDataByMessagesKeys);


        // ------------------------
        // УПАКОВКА В ОБЩИЙ БЛОК
        // ------------------------
        byte[] packedDataOfCurrentNotification = new byte[
                BYTES_COUNT_NOTIFICATION_TYPE_LENGTH
                        + BYTES_COUNT_NOTIFICATION_ADDRESS_POINTER
                        + BYTES_COUNT_NOTIFICATION_MESSAGE_POINTER
                ];

        int offset = 0;
        // пишем тип провайдера
        System.arraycopy(providerToByteArray, 0, packedDataOfCurrentNotification, offset, BYTES_COUNT_NOTIFICATION_TYPE_LENGTH);
        offset += BYTES_COUNT_NOTIFICATION_TYPE_LENGTH;

        // пишем поинтер на адрес/группу адресов
        System.arraycopy(addressPointer, 0, packedDataOfCurrentNotification, offset, BYTES_COUNT_NOTIFICATION_ADDRESS_POINTER);
        offset += BYTES_COUNT_NOTIFICATION_ADDRESS_POINTER;

        // добавляем поинтер на сообщение
        System.arraycopy(addressMessage, 0, packedDataOfCurrentNotification, offset, BYTES_COUNT_NOTIFICATION_MESSAGE_POINTER);

        return packedDataOfCurrentNotification;
    }


    private static int getLengthOfAllNotifications(Collection<byte[]> notifications) {
        return CollectionHelper.getSumLengthOfByteArrays(notifications);
    }


    private static byte[] getAddressPointer(ControllerIdentifier controllerIdentifier,
                                            ScenarioNotification scenarioNotification,
                                            LinkedHashMap<String, byte[]> addressesDataByAddressesKeys,
                                            LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys)
            throws PackConfigException {

        // если ключей адресов нет - нельзя пакать такое уведомление, нужно кинуть исключение

        int countOfAddressesKeys = scenarioNotification.getCountOfAddresses();

        // With one address, the pointer is that address's index. With more, it is the index of the
        // group holding this notification's key. The entry stores no flag saying which kind was
        // written.
        boolean notificationHasNoAddresses = countOfAddressesKeys == 0;
        if (notificationHasNoAddresses) {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressPointer() THROW EXCEPTION, " +
                    "notification.getCountOfAddresses() == 0");
            // Code 1 is also thrown when a single address key is missing from the address map.
            throw new PackConfigException(controllerIdentifier, 1);
        }

        // если уведомление относится сразу на несколько адресов - оно будет принадлежать группе адресов
        // иначе оно будет ссылаться на один конкретный адрес

        return countOfAddressesKeys > 1 ? getAddressPointer_Group(controllerIdentifier,
                scenarioNotification.getKey(), addressesGroupsDataByNotificationsKeys)
                : getAddressPointer_Address(controllerIdentifier,
                scenarioNotification.getKeysOfAddresses().get(0), addressesDataByAddressesKeys);
    }

    /**
     * The group index is the number of key sets before the first one that contains the
     * notification key, in map order. With an empty group map, every notification with more than
     * one address ends in code 2.
     */
    private static byte[] getAddressPointer_Group(ControllerIdentifier controllerIdentifier,
                                                  String notificationKey,
                                                  LinkedHashMap<Set<String>, byte[]> addressesGroupsDataByNotificationsKeys)
            throws PackConfigException {

        // проходимся по всем ключам группировки & проверяем, какой группе принадлежит текущее уведомление
        // и определяем номер этой группы
        int addressGroupNumber = 0;
        byte[] pointerToAddressGroup = null;

        // Важно чтобы для одного и того же списка данных порядок очередности полей был один и тот же
        // получаемые данные преобразовываем в LinkedHashMap & не трогаем очередность

        for (Set<String> keysOfNotifications : addressesGroupsDataByNotificationsKeys.keySet()) {

            // если текущий ключ на уведомление находится в списке ключей, он принадлежит текущей группировке адресов
            if (keysOfNotifications.contains(notificationKey)) {
                pointerToAddressGroup = Converter.intToByteArray_2(addressGroupNumber, true);
                return pointerToAddressGroup;
            }

            addressGroupNumber++;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressPointer_Group() THROW EXCEPTION "
                + "notification.key = " + notificationKey + ", addressesGroupsDataByNotificationsKeys.size = "
                + addressesGroupsDataByNotificationsKeys);

        // Logs each group's key set before throwing, to show which groups were available.
        for (Set<String> curKeysOfNotifications : addressesGroupsDataByNotificationsKeys.keySet()) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressPointer_Group() curKeysOfNotifications = "
                    + Arrays.toString(curKeysOfNotifications.toArray()));
        }

        // уведомление не привязано ни к одной существующей группе, нужно выбросить экзепшен
        throw new PackConfigException(controllerIdentifier, 2);
    }

    /**
     * The index comes from the address map's insertion order, the same order packBlockAddresses
     * writes entries in. So pointer n selects the n-th packed address.
     */
    private static byte[] getAddressPointer_Address(ControllerIdentifier controllerIdentifier, String addressKeyOfNotification,
                                                    LinkedHashMap<String, byte[]> addressesDataByAddressesKeys)
            throws PackConfigException {

        // проходимся по мапу с данными по всем адресам
        // причем перебираем согласно текущей очередности добавления в хешмап & определяем номер данного адреса

        // Важно чтобы для одного и того же списка данных порядок очередности полей был один и тот же
        // получаемые данные преобразовываем в LinkedHashMap & не трогаем очередность

        // определяем номер данного адреса в списке адресов (нумерация с нуля!)
        int addressNumber = CollectionHelper.getIndexOfElementInKeyOfMap_String_ByteArr(addressesDataByAddressesKeys, addressKeyOfNotification);

        // если адрес не найден - выбрасываем exception
        if (addressNumber < 0) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getAddressPointer_Address() THROW EXCEPTION, "
                    + "addressNumber = " + addressNumber
                    + ", addressKeyOfNotification = " + addressKeyOfNotification
                    + ", addressesDataByAddressesKeys = " + addressesDataByAddressesKeys
            );

            throw new PackConfigException(controllerIdentifier, 1);
        }

        // упаковываем полученный номер адреса в соответствии с правилами 1м
        byte[] pointerToAddressGroup = Converter.intToByteArray_2(addressNumber, true);

        return pointerToAddressGroup;
    }


    // метод для получения указателя на сообщение в рамках одного уведомления
    private static byte[] getAddressMessage(ScenarioNotification scenarioNotification,
                                            LinkedHashMap<String, byte[]> messagesDataByMessagesKeys) {

        String keyOfMessage = scenarioNotification.getKeyOfMessage();

        // The message index follows the messages map's insertion order, which matches the order of
        // entries in the message block.
        int numberOfMessageForCurrentNotification = CollectionHelper.getIndexOfElementInKeyOfMap_String_ByteArr(
                messagesDataByMessagesKeys, keyOfMessage);

        // преобразовываем номер сообщения
        byte[] pointerToMessage = Converter.intToByteArray_2(numberOfMessageForCurrentNotification, true);

        return pointerToMessage;
    }


}
