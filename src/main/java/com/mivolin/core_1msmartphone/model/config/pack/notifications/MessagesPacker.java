package com.mivolin.core_1msmartphone.model.config.pack.notifications;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessage;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.utils.CollectionHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Collects the messages that notifications refer to and packs them into the message block. A
 * message's position in the map is the message pointer that notifications store.
 */
public class MessagesPacker {

    private static final String TAG = "1m_csMessagesPacker";
    private static final String TAG_LOG = "csMessagesPacker ";

    // Количество байт в которые можно записать длину блока с сообщениями
    public static int BYTES_COUNT_MESSAGES_COUNT = 2;

    // количество байт для стоения длины каждого сообщения
    // сообщение может быть строкой или набором байт
    public static int BYTES_COUNT_MESSAGE_LENGTH = 2;


    /**
     * Makes one entry per distinct message key, in order of first use. Notifications sharing a key
     * share one entry and one index.
     */
    static LinkedHashMap<String, byte[]> packMessagesByMessagesKeys(LinkedHashSet<ScenarioNotification> notifications) {
        // создаем общий мап вида key = ключ к сообщению, value = упакованные данные по конкретному сообщению
        LinkedHashMap<String, byte[]> messagesDataByMessagesKeys = new LinkedHashMap<>();

        // проходимся по массиву всех уведомлений
        for (ScenarioNotification scenarioNotification : notifications) {
            // получаем ключ к сообщению
            String keyOfMessage = scenarioNotification.getKeyOfMessage();

            // останавливаем добавление в блок сообщений, если уже добавили сообщение с таким же ключом
            if (messagesDataByMessagesKeys.keySet().contains(keyOfMessage)) continue;

            byte[] packedMessage = packMessageByKey(keyOfMessage);
            messagesDataByMessagesKeys.put(keyOfMessage, packedMessage);
        }
        return messagesDataByMessagesKeys;
    }

    /**
     * An unknown key yields an entry holding only a zero length field, so it still takes its
     * place in the block and counts toward the block's count.
     */
    private static byte[] packMessageByKey(String keyOfMessage) {
        ScenarioNotificationMessage scenarioNotificationMessage = ScenarioNotificationMessagesManager.getInstance()
                .getMessageByKey(keyOfMessage);
        if (scenarioNotificationMessage == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "packMessageByKey() RETURN, message == NULL, keyOfMessage = " + keyOfMessage);
            return new byte[BYTES_COUNT_MESSAGE_LENGTH];
        }
        return packMessage(scenarioNotificationMessage);
    }

    /**
     * Entry layout: the UTF-8 byte length in two bytes, then the text. For example, "Hi" is 2
     * bytes and gives a 4-byte entry.
     */
    private static byte[] packMessage(ScenarioNotificationMessage scenarioNotificationMessage) {

        // преобразовываем строку сообщения в формат UTF-8
        byte[] messageDataInBytes = Converter.stringUtf8ToByteArray(scenarioNotificationMessage.getMessage());

        int lengthOfMessage = messageDataInBytes.length;
        byte[] lengthToByteArray = Converter.intToByteArray_2(lengthOfMessage, true);

        // создаем общий массив для данных по сообщению
        byte[] packedDataToAdd = new byte[lengthOfMessage + BYTES_COUNT_MESSAGE_LENGTH];

        // записываем длину сообщения и само значение сообщения в нем к кастомному формате 1м
        System.arraycopy(lengthToByteArray, 0, packedDataToAdd, 0, BYTES_COUNT_MESSAGE_LENGTH);
        System.arraycopy(messageDataInBytes, 0, packedDataToAdd, BYTES_COUNT_MESSAGE_LENGTH, lengthOfMessage);

        return packedDataToAdd;
    }

    /**
     * Block layout: a two-byte count of map entries, then the entries in map order. For example,
     * entries of 4 and 6 bytes give 2 + 10 = 12 bytes.
     */
    static byte[] packBlockMessages(LinkedHashMap<String, byte[]> messagesDataByMessagesKeys) {

        // суммарная длина всех сообщений
        int summaryLengthOfMessages = getLengthOfAllMessages(messagesDataByMessagesKeys.values());

        byte[] messagesCountBytes = Converter.intToByteArray_2(messagesDataByMessagesKeys.size(), true);

        byte[] packedDataMessagesBlock =
                new byte[summaryLengthOfMessages + MessagesPacker.BYTES_COUNT_MESSAGES_COUNT];

        // пишем количество сообщений в первые 2 байта
        System.arraycopy(messagesCountBytes, 0, packedDataMessagesBlock, 0, BYTES_COUNT_MESSAGES_COUNT);

        // указатель на текущую позицию куда писать сообщения
        int offsetForMessages = 0;
        offsetForMessages += MessagesPacker.BYTES_COUNT_MESSAGES_COUNT;

        // добавляем все сообщения
        for (String keyOfMessage : messagesDataByMessagesKeys.keySet()) {
            byte[] packedMessage = messagesDataByMessagesKeys.get(keyOfMessage);

            // пишем информацию в общий блок
            // копируем упакованный элемент сообщения
            System.arraycopy(packedMessage, 0, packedDataMessagesBlock, offsetForMessages, packedMessage.length);

            // обновляем значение для следующей итерации
            offsetForMessages += packedMessage.length;
        }

        return packedDataMessagesBlock;
    }


    private static int getLengthOfAllMessages(Collection<byte[]> data) {
        return CollectionHelper.getSumLengthOfByteArrays(data);
    }


}
