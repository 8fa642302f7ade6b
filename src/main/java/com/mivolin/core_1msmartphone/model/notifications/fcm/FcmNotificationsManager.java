/*
 * Keeps an in-memory copy of every stored FCM notification and routes changes through
 * NotificationsDbManager. The copy is loaded from the database when the singleton is first
 * created. Receiving or removing notifications writes to the database first, then clears the copy
 * and reloads it, so the cache always matches the table after those calls. Readers get new lists
 * built under the NOTIFICATIONS lock. replaceControllerIdentifier instead edits cached objects in
 * place and saves each one it changes.
 */
package com.mivolin.core_1msmartphone.model.notifications.fcm;

import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.notifications.db.NotificationsDbManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

public class FcmNotificationsManager {

    private static FcmNotificationsManager mInstance;

    /**
     * Also used as the lock around every read and rebuild of the cache.
     */
    private final LinkedHashSet<FcmNotification> NOTIFICATIONS = new LinkedHashSet<>();

    /**
     * The first getInstance call therefore reads the whole table.
     */
    private FcmNotificationsManager(){
        updateNotificationsFromDb();
    }

    public static synchronized FcmNotificationsManager getInstance(){

        if (mInstance == null){
            mInstance = new FcmNotificationsManager();
        }

        return mInstance;
    }

    public void onReceiveFcmNotification(String title, String body, String time, long receivedTime, String deviceUid, int visualType){

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveFcmNotification() " + "title = " + title + ", body = " + body + ", time = " + time + ", deviceIdStr = " + deviceUid + ", visualType = " + visualType);

        try {

            // Each received notification gets a new random key, so saving it normally inserts a
            // new row.
            String key = FcmNotificationHelper.createKey();
            ControllerIdentifier controllerIdentifier = ControllersManager.getInstance().getControllerIdentifierByDeviceUid(deviceUid);
            String controllerKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifier);

            String systemKey = controllerIdentifier.systemKey;

            FcmNotification fcmNotification = new FcmNotification(key, systemKey, controllerKey, title, body, time, receivedTime, visualType);
            saveReceivedNotification(fcmNotification);

        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceiveFcmNotification() Exception = " + e);
        }

    }

    /**
     * The reload replaces the cache with what the table now holds, including the new row.
     */
    private void saveReceivedNotification(FcmNotification fcmNotification) {
        saveNotificationInDb(fcmNotification);
        updateNotificationsFromDb();
    }

    private void saveNotificationInDb(FcmNotification fcmNotification) {
        NotificationsDbManager.getInstance().saveFcmNotifications(Collections.singleton(fcmNotification));
    }

    /**
     * Holds the lock for the whole pass; the cache is not reloaded, because the matching objects
     * are already changed in place.
     */
    public void replaceControllerIdentifier(ControllerIdentifier controllerIdentifierOld, ControllerIdentifier newControllerIdentifier) {

        synchronized (NOTIFICATIONS) {

            for (FcmNotification fcmNotification : NOTIFICATIONS) {
                replaceControllerIdentifierOfNotification(fcmNotification, controllerIdentifierOld, newControllerIdentifier);
            }

        }

    }

    private void replaceControllerIdentifierOfNotification(FcmNotification fcmNotification, ControllerIdentifier controllerIdentifierOld, ControllerIdentifier newControllerIdentifier) {

        String controllerIdKeyOld = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(controllerIdentifierOld);

        // Uses a substring test, so a stored controller key containing the old key anywhere is
        // rewritten.
        if (fcmNotification.getControllerKey().contains(controllerIdKeyOld)) {

            String newControllerIdKey = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(newControllerIdentifier);

            fcmNotification.setControllerKey(newControllerIdKey);

            saveNotificationInDb(fcmNotification);

        }

    }

    public ArrayList<FcmNotification> getAllNotifications() {

        ArrayList<FcmNotification> fcmNotifications = new ArrayList<>();

        synchronized (NOTIFICATIONS) {

            // The list is new, but its elements are the same objects as the cache, so setters on
            // them change the cache.
            fcmNotifications.addAll(NOTIFICATIONS);

            return fcmNotifications;
        }
    }

    public ArrayList<FcmNotification> getNotificationsOfControllers(Collection<ControllerIdentifier> controllerIdentifiers) {

        ArrayList<FcmNotification> notifications = new ArrayList<>();

        synchronized (NOTIFICATIONS) {

            for (FcmNotification notification : NOTIFICATIONS) {

                ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(notification.getControllerKey());

                // Notifications whose controller key gives an undefined identifier are returned
                // for any requested controllers.
                if (controllerIdentifiers.contains(controllerIdentifier) || controllerIdentifier.isUndefined()) {
                    notifications.add(notification);
                }

            }

            return notifications;
        }

    }

    public void removeNotifications(Collection<String> notificationsKeys) {

        // Null or empty input touches neither the database nor the cache.
        if (notificationsKeys == null || notificationsKeys.size() == 0){
            return;
        }

        NotificationsDbManager.getInstance().removeFcmNotifications(notificationsKeys);

        updateNotificationsFromDb();

    }

    private void updateNotificationsFromDb() {

        // The database read runs while the lock is held, so readers wait for the rebuild. A failed
        // read returns a partial or empty set, which then becomes the cache.
        synchronized (NOTIFICATIONS) {

            NOTIFICATIONS.clear();

            NOTIFICATIONS.addAll(NotificationsDbManager.getInstance().getFcmNotification());

        }

    }

    /************************
     *
     * Logcat
     *
     */

    private static final String TAG_LOG = "cFcmNotificationsManager ";
    private static final String TAG = "1m_cFcmNotificationsManager";
	
}
