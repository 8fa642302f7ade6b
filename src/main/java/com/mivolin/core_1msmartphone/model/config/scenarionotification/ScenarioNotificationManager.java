/*
 * Keeps one shared, insertion-ordered in-memory copy of scenario notifications that mirrors the
 * configuration database, and sends every change through it. Mutating methods change a
 * notification, write it via ConfigDbManager, and most then reload the whole set from the database
 * with updateNotificationsFromDb so the cache matches what was stored. Message text lives
 * separately in ScenarioNotificationMessagesManager and is referenced by key. Creating, copying
 * and deleting notifications also create, copy or delete those messages. Reads and writes of the
 * cached set are guarded by locking on the set itself.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification;

import com.mivolin.core_1msmartphone.model.config.db.ConfigDbManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_messages.ScenarioNotificationMessagesManager;
import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.model.config.scenariostep.ScenarioStep;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;

public class ScenarioNotificationManager {
    /**
     * Lazily created singleton. getInstance is synchronized, so only one instance is built even
     * when the first calls arrive at the same time.
     */
    private static ScenarioNotificationManager  mInstance = null;

    private final static String TAG = "1m_cScenarioNotificationManager";
    private final static String TAG_LOG = "cScenarioNotificationManager ";

    /**
     * Cache of the notifications loaded from the database, also used as the lock object for access
     * to it. LinkedHashSet keeps the order in which the database returned them.
     */
    private final LinkedHashSet<ScenarioNotification> NOTIFICATIONS = new LinkedHashSet<>();

    /**
     * The cache is filled at construction, so the first getInstance call performs a database read.
     */
    private ScenarioNotificationManager(){
        updateNotificationsFromDb();
    }

    public synchronized static ScenarioNotificationManager getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ScenarioNotificationManager();
        }
        return mInstance;
    }

    //*************** CREATING AND SAVING METHODS ***************//
    public ScenarioNotification createNewNotificationWithNewEmptyMessage()
    {
        ScenarioNotification notification = new ScenarioNotification();
        // The message is created first, so the notification is stored already pointing at an
        // existing message key.
        notification.setKeyOfMessage(ScenarioNotificationMessagesManager.getInstance().createNewEmptyMessageAndReturnItsKey());
        saveNotificationInDb(notification);
        // Reload so the newly saved notification appears in the cache.
        updateNotificationsFromDb();
        return notification;
    }

    private void saveNotificationInDb(ScenarioNotification notification){
        ConfigDbManager.getInstance().saveNotification(notification);
    }

    private void saveNotificationsInDb(Collection<ScenarioNotification> notifications){
        ConfigDbManager.getInstance().saveNotifications(notifications);
    }

    //*************** BASIC OPERATIONS WITH COLLECTION ***************//
    public void updateNotificationsFromDb(){
        synchronized (NOTIFICATIONS) {
            // Clear and refill happen inside one lock, so readers never see an empty or
            // half-filled set.
            NOTIFICATIONS.clear();
            NOTIFICATIONS.addAll(ConfigDbManager.getInstance().getAllNotifications());
        }
    }

    public ScenarioNotification getNotificationByKey(String key){
        synchronized (NOTIFICATIONS) {
            // Lookup runs under the lock, so a concurrent reload cannot change the set during the
            // search.
            return ScenarioNotificationHelper.getNotificationByKey(NOTIFICATIONS, key);
        }
    }

    public LinkedHashSet<ScenarioNotification> getNotificationsByKeys(Collection<String> keys){
        LinkedHashSet<ScenarioNotification> notifications = new LinkedHashSet<>();
        // Each key is looked up separately, taking and releasing the lock per key. Duplicate keys
        // collapse in the result, and order follows the iteration order of keys.
        for(String keyOfNotification: keys){
            notifications.add(getNotificationByKey(keyOfNotification));
        }
        return notifications;
    }

    public void updateMessageOfNotification(String notificationKey, String message) {
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateMessageOfNotification() RETURN, notification == NULL, notificationKey = " + notificationKey);
            return;
        }
        // Only the message record changes; the notification keeps its message key, so the
        // notification itself is not saved here.
        ScenarioNotificationMessagesManager.getInstance().updateTextOfMessage(notification.getKeyOfMessage(), message);
    }

    public void toggleFlagOfNotification(String notificationKey, int flag) {
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "toggleFlagOfNotification() RETURN, notification == NULL, notificationKey = " + notificationKey);
            return;
        }
        // The flag is changed on the cached object itself and then persisted. No reload follows,
        // because the cache already holds the new state.
        ScenarioNotificationHelper.toggleFlagOfNotification(notification, flag);
        saveNotificationInDb(notification);
    }

    public void updateDataOfNotification(String notificationKey, String controllerKey, NotificationProviderType provider, ArrayList<String> addresses, String newMessageText){
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateDataOfNotification() RETURN, notification == NULL, notificationKey = " + notificationKey);
            return;
        }
        // All four fields are set on the cached object before a single save and reload.
        notification.setControllerKey(controllerKey);
        notification.setProvider(provider);
        notification.setKeysOfAddresses(addresses);
        notification.setKeyOfMessage(newMessageText);
        saveNotificationInDb(notification);
        updateNotificationsFromDb();
    }

    public boolean isMessageOfNotificationCorrect(String notificationKey, String messageText) {
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "isMessageOfNotificationCorrect() RETURN, notification == NULL, notificationKey = " + notificationKey);
            return false;
        }
        // The check depends on the notification's provider, so the same text can pass for one
        // notification and fail for another.
        return ScenarioNotificationHelper.isMessageCorrect(notification.getProvider(), messageText);
    }

    public ScenarioNotification copyNotification(String notificationKeyOrigin){
        ScenarioNotification notificationOrigin = getNotificationByKey(notificationKeyOrigin);
        if(notificationOrigin == null){
            return null;
        }
        //create new notification and fill it with data from origin
        ScenarioNotification notificationCopy = new ScenarioNotification();
        // The message is duplicated under a new key rather than shared, so editing or deleting the
        // copy's message leaves the origin's message alone.
        notificationCopy.setKeyOfMessage(ScenarioNotificationMessagesManager.getInstance().createCopyOfMessageAndReturnItsKey(notificationOrigin.getKeyOfMessage()));
        notificationCopy.setKeysOfAddresses(notificationOrigin.getKeysOfAddresses());
        notificationCopy.setProvider(notificationOrigin.getProvider());
        notificationCopy.setControllerKey(notificationOrigin.getControllerKey());
        saveNotificationInDb(notificationCopy);
        //save and update all data
        updateNotificationsFromDb();
        return notificationCopy;
    }

    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfNotificationByNotificationKey(String notificationKey){
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            // An unknown key yields an empty set rather than null.
            return new LinkedHashSet<>();
        }
        // The stored controller key is parsed into an identifier, and the result holds just that
        // one identifier.
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(notification.getControllerKey());
        return new LinkedHashSet<>(Collections.singletonList(controllerIdentifier));
    }

    //*************** DELETING OF NOTIFICATIONS ***************//
    public synchronized void removeNotification(String notificationKey) {
        // The message check runs before removal from the cache, so a message used only by this
        // notification counts 1 and is deleted.
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification != null) {
            removeMessageOfNotificationIfItNotUsedInOtherNotification(notification);
            synchronized (NOTIFICATIONS){
                NOTIFICATIONS.remove(notification);
            }
        }
        // The database delete runs even when the key was not found in the cache.
        ConfigDbManager.getInstance().removeNotifications(new HashSet<>(Collections.singletonList(notificationKey)));
    }

    private void removeMessageOfNotificationIfItNotUsedInOtherNotification(ScenarioNotification notification){
        if(notification == null){
            return;
        }
        // A count of 1 means only this notification references the message, so it is removed;
        // messages shared with other notifications stay.
        if(getNotificationsCountOfMessage(notification.getKeyOfMessage()) == 1){
                ScenarioNotificationMessagesManager.getInstance().removeMessage(notification.getKeyOfMessage());
        }
    }

    /**
     * Linear scan over the cache that counts notifications whose message key equals the given one.
     */
    private int getNotificationsCountOfMessage(String messageKey){
        int count = 0;
        synchronized (NOTIFICATIONS){
            for(ScenarioNotification notification: NOTIFICATIONS){
                if(notification.getKeyOfMessage().equals(messageKey)){
                    count++;
                }
            }
        }
        return count;
    }

    //Removes all notifications, but saves notifications with keys that are contained in this collection.
    public synchronized void removeNotificationsExceptThis(Collection<String> notificationKeysExclusions) {
        // Collects every cached key, drops the exclusions and deletes the rest. For example,
        // cached {a, b, c} with exclusions {b} deletes a and c.
        Collection<String> notificationKeysToDelete;
        synchronized (NOTIFICATIONS) {
            notificationKeysToDelete = ScenarioNotificationHelper.getKeysOfNotifications(NOTIFICATIONS);
        }
        notificationKeysToDelete.removeAll(notificationKeysExclusions);
        removeNotifications(notificationKeysToDelete);
    }

    public synchronized void removeNotifications(Collection<String> notificationKeys) {
        // Messages are checked against the cache while the notifications to delete are still in
        // it.
        Collection<ScenarioNotification> notificationsToDelete = getNotificationsByKeys(notificationKeys);
        removeMessagesOfNotificationsIfItNotUsedInOtherNotification(notificationsToDelete);
        if (notificationsToDelete.size() != 0) {
                synchronized (NOTIFICATIONS){
                    NOTIFICATIONS.removeAll(notificationsToDelete);
                }
        }
        // All given keys are passed to the database, including ones not found in the cache.
        ConfigDbManager.getInstance().removeNotifications(notificationKeys);
    }

    private void removeMessagesOfNotificationsIfItNotUsedInOtherNotification(Collection<ScenarioNotification> notifications){
        for(ScenarioNotification notification: notifications){
            removeMessageOfNotificationIfItNotUsedInOtherNotification(notification);
        }
    }

    public LinkedHashSet<ControllerIdentifier> getControllersIdentifiersOfNotification(String notificationKey){
        // Same lookup and result as getControllersIdentifiersOfNotificationByNotificationKey: an
        // empty set for an unknown key, else a set with the one parsed identifier.
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            return new LinkedHashSet<>();
        }
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(notification.getControllerKey());
        return new LinkedHashSet<>(Collections.singleton(controllerIdentifier));
    }

//*************** RETURN INFORMATION METHODS ***************//
    public LinkedHashSet<ScenarioNotification> getNotificationsOfSystems(Collection<String> systemsKeys) {
        LinkedHashSet<ScenarioNotification> notifications;
        synchronized (NOTIFICATIONS) {
            // A copy is taken under the lock so that filtering runs without holding it.
            notifications = new LinkedHashSet<>(NOTIFICATIONS);
        }
        return ScenarioNotificationHelper.getNotificationsOfSystems(notifications,systemsKeys);
    }

    public LinkedHashSet<ScenarioNotification> getNotificationsOfController(String controllerIdentityKey) {
        synchronized (NOTIFICATIONS){
            // Unlike getNotificationsOfSystems, filtering here runs while the lock is held.
            return ScenarioNotificationHelper.getNotificationsOfController(NOTIFICATIONS, controllerIdentityKey);
        }
    }

    public void replaceKeysOfControllerAndItsEntitiesByNewControllerIdentifier(ControllerIdentifier oldControllerIdentifier, ControllerIdentifier newControllerIdentifier){
        // Both identifiers are turned into keys without mode and MAC. That key text is then
        // replaced inside each notification's controller key, so other parts of the key are kept.
        String keyForOldControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(oldControllerIdentifier);
        String keyForNewControllerIdentifier = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(newControllerIdentifier);
        LinkedHashSet<ScenarioNotification> notifications = getNotificationsOfController(keyForOldControllerIdentifier);
        for(ScenarioNotification notification: notifications){
            replaceControllerIdentifier(notification, keyForOldControllerIdentifier, keyForNewControllerIdentifier);
        }
        // The changed notifications are saved together, then the cache is reloaded.
        saveNotificationsInDb(notifications);
        updateNotificationsFromDb();
    }

    private void replaceControllerIdentifier(ScenarioNotification notification, String keyForOldControllerIdentifier, String keyForNewControllerIdentifier){
        // String.replace swaps every occurrence of the old key text, not only a leading one.
        String newControllerKeyOfNotification = notification.getControllerKey().replace(keyForOldControllerIdentifier, keyForNewControllerIdentifier);
        notification.setControllerKey(newControllerKeyOfNotification);
    }

    //*************** OTHER METHODS ***************//
    public NotificationProviderType getProviderTypeByNotificationKey(String notificationKey){
        ScenarioNotification notification = getNotificationByKey(notificationKey);
        if(notification == null){
            // An unknown key maps to Undefined instead of null.
            return  NotificationProviderType.Undefined;
        } else {
            return notification.getProvider();
        }
    }

    public void saveNotificationsOfSteps(Collection<ScenarioStep> scenarioSteps, Collection<ScenarioNotification> editingNotifications) {
        // The helper picks which notifications to save from the steps and the edited set. Only
        // those are written, then the cache is reloaded.
        saveNotificationsInDb(ScenarioNotificationHelper.getNotificationsOfSteps(scenarioSteps, editingNotifications));
        updateNotificationsFromDb();
    }

    //*************** Methods for scenario change system and its params ***************//
    public void updateSystemKeyInControllerKeyOfNotification(ScenarioNotification notification, String newSystemKey) {
        // The system key parsed from the old controller key is swapped for the new one. The passed
        // notification is changed in place, saved, and the cache is reloaded.
        String oldControllerKey = notification.getControllerKey();
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(oldControllerKey);
        String newControllerKey = UniversalKeyHelper_ControllerIdentifier.replaceSystemKeyInKey(oldControllerKey, controllerIdentifier.systemKey, newSystemKey);
        notification.setControllerKey(newControllerKey);
        saveNotificationInDb(notification);
        updateNotificationsFromDb();
    }
}
