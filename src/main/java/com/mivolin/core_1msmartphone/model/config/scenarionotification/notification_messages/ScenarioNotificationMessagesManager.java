/*
 * Keeps a process-wide in-memory copy of all notification messages loaded from the config
 * database. Creating, copying, editing and bulk saving each write to the database and then reload
 * the whole cache with updateMessagesFromDb, so the cache reflects what the database returns.
 * Removal instead drops the entry from the cache and then deletes it in the database. The MESSAGES
 * set is guarded by locking on itself, and the singleton is created lazily and fills the cache in
 * its constructor.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.ScenarioNotification;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScenarioNotificationMessagesManager {

    private static ScenarioNotificationMessagesManager mInstance = null;

    /**
     * Cache of messages in the order the database returned them; each access to the set itself
     * happens inside synchronized (MESSAGES).
     */
    private final LinkedHashSet<ScenarioNotificationMessage> MESSAGES = new LinkedHashSet<>();

    private static final String TAG = "1m_cScenarioNotificationMessagesManager";
    private static final String TAG_LOG = "cScenarioNotificationMessagesManager ";

    private static final String EMPTY_MESSAGE_TEXT = "";


    private ScenarioNotificationMessagesManager() {
        updateMessagesFromDb();
    }

    /**
     * Synchronized so two threads cannot both build an instance; the first call also reads all
     * messages from the database.
     */
    public static synchronized ScenarioNotificationMessagesManager getInstance() {
        if (mInstance == null)
            mInstance = new ScenarioNotificationMessagesManager();

        return mInstance;
    }

    public String getTextOfMessageByKey(String key) {
        ScenarioNotificationMessage message = getMessageByKey(key);
        // An unknown or null key gives empty text rather than null.
        return message == null ? EMPTY_MESSAGE_TEXT : message.getMessage();
    }

    /**
     * Returns the cached instance itself, so changing its text changes the cache until the next
     * reload.
     */
    public ScenarioNotificationMessage getMessageByKey(String key) {
        if (key == null)
            return null;

        synchronized (MESSAGES) {
            for (ScenarioNotificationMessage message : MESSAGES) {
                if (message.getKey().equals(key))
                    return message;
            }
        }
        return null;
    }

    public String createNewEmptyMessageAndReturnItsKey() {
        return createNewMessageWithTextAndReturnItsKey("");
    }

    /**
     * An unknown source key falls back to a new empty message instead of failing, so a new key is
     * returned in every case.
     */
    public String createCopyOfMessageAndReturnItsKey(String messageKey) {
        ScenarioNotificationMessage message = getMessageByKey(messageKey);
        if (message == null)
            return createNewEmptyMessageAndReturnItsKey();

        return createNewMessageWithTextAndReturnItsKey(message.getMessage());
    }

    /**
     * Writes the message first, then reloads the whole cache, so the new message becomes visible
     * to getMessageByKey only once the database returns it.
     */
    private String createNewMessageWithTextAndReturnItsKey(String text) {
        // Генерим ключ
        String key = ScenarioNotificationMessageHelper.createNewKeyForMessage();
        // Создаем и сохраняем новое сообщений
        saveMessageInDb(new ScenarioNotificationMessage(key, text));
        // Перечитываем сообщения
        updateMessagesFromDb();

        return key;
    }

    private void saveMessageInDb(ScenarioNotificationMessage message) {
        ConfigDbManager.getInstance().saveNotificationMessage(message);
    }

    private void saveMessagesInDb(Collection<ScenarioNotificationMessage> messages) {
        ConfigDbManager.getInstance().saveNotificationMessages(messages);
    }

    public void updateMessagesFromDb() {
        synchronized (MESSAGES) {
            // Clearing and refilling happen under one lock, so readers never see a partly filled
            // set.
            MESSAGES.clear();
            MESSAGES.addAll(ConfigDbManager.getInstance().getAllNotificationsMessages());
        }
    }

    /**
     * The cache entry is removed first, then the database rows; the database delete is issued even
     * when no cached message has the key.
     */
    public synchronized void removeMessage(String key) {
        // Удалим из списка
        ScenarioNotificationMessage messageToRemove = getMessageByKey(key);
        if (messageToRemove != null) {
            synchronized (MESSAGES) {
                MESSAGES.remove(messageToRemove);
            }
        }

        // Удалим из БД
        ConfigDbManager.getInstance().removeNotificationsMessages(new HashSet<>(Collections.singletonList(key)));
    }

    /**
     * Changes the cached object in place, saves it, then reloads the whole cache so it matches the
     * database; an unknown key is only logged and nothing is written.
     */
    public void updateTextOfMessage(String key, String text) {
        // Получим сообщение и обновим текст
        ScenarioNotificationMessage message = getMessageByKey(key);
        if (message == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateTextOfMessage() RETURN, message == NULL, keyOfMessage = " + key);
            return;
        }
        // Обновим текст в сообщении
        message.setMessage(text);
        // Сохраним сообщения
        saveMessageInDb(message);
        // Перечитаем сообщения
        updateMessagesFromDb();
    }

    public LinkedHashSet<ScenarioNotificationMessage> getMessagesOfNotifications(Collection<ScenarioNotification> notifications) {
        LinkedHashSet<ScenarioNotificationMessage> messages;
        synchronized (MESSAGES) {
            // The copy is taken under the lock so the helper can scan it without holding MESSAGES.
            messages = new LinkedHashSet<>(MESSAGES);
        }
        return ScenarioNotificationMessageHelper.getMessagesOfNotifications(messages, notifications);
    }

    /**
     * Only messages from the given collection that some notification refers to are saved; messages
     * that no notification uses are skipped, not deleted. The cache is then reloaded.
     */
    public void saveNotificationsMessagesOfNotifications(Collection<ScenarioNotification> notifications, Collection<ScenarioNotificationMessage> messages) {
        // Соберем сообщения только тех уведомлений, которые есть в notifications, и сохраним их в БД
        saveMessagesInDb(ScenarioNotificationMessageHelper.getMessagesOfNotifications(messages, notifications));

        // Перечитаем сообщения
        updateMessagesFromDb();
    }
}
