/*
 * Receives Firebase Cloud Messaging pushes and new tokens on the device. A message with a data
 * payload is read by key into title, body, time, device uid and display flags; otherwise the
 * notification payload's title and body are used with empty time and uid and flags of -1. Both
 * paths end in handleReceivedNotification, which builds one notification, records it with
 * FcmNotificationsManager, shows it when a messages activity is set and passes it to the speech
 * check. A new token is stored and reported to Control.
 */
package com.mivolin.core_1msmartphone.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotification;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotificationManager;
import com.mivolin.core_1msmartphone.model.notifications.fcm.FcmNotificationsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "1m_cMyFirebaseMessagingService";
    private static final String TAG_LOG = "cMyFirebaseMessagingService ";

    /**
     * Keys read from the data payload; a missing key yields an empty string, or -1 for the display
     * type.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_TIME = "time";
    private static final String KEY_DEVICE_ID = "deviceid";
    private static final String KEY_VISUAL_TYPE = "visualtype";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onMessageReceived() start");

        if (remoteMessage == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onMessageReceived() RETURN remoteMessage == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onMessageReceived() from: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            handleDataMessage(remoteMessage.getData());
        } else {
            // Check if message contains a notification payload.
            handleNotificationMessage(remoteMessage.getNotification());
        }
    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The token is persisted before Control is told of it.
        FirebaseUtils.saveDeviceIdForFCM(s);
        Control.getInstance().onRefreshedDeviceIdForFCM(s);
    }


    private void handleDataMessage(Map<String, String> data) {
        //получили данные - вывести push-уведомление и запомнить
        String title = data.get(KEY_TITLE);
        if (title == null) title = "";

        String body = data.get(KEY_BODY);
        if (body == null) body = "";

        String time = data.get(KEY_TIME);
        if (time == null) time = "";

        String deviceUid = data.get(KEY_DEVICE_ID);
        if (deviceUid == null) deviceUid = "";

        String visualTypeStr = data.get(KEY_VISUAL_TYPE);
        int visualType = getVisualFlags(visualTypeStr);

        handleReceivedNotification(title, body, time, deviceUid, visualType);
    }


    /**
     * Разбирает тип отображения; при отсутствии или ошибке возвращает -1.
     */
    private int getVisualFlags(String visualTypeStr) {
        // Example: "3" gives 3, "abc" is logged and gives -1, and a missing value gives -1 without
        // a log entry.
        int visualTypeInt = -1;
        if (visualTypeStr == null) return  visualTypeInt;

        try {
            visualTypeInt = Integer.parseInt(visualTypeStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getVisualFlags() visualTypeStr = " + visualTypeStr + ", Exception = " + e);
        }
        return visualTypeInt;
    }



    private void handleNotificationMessage(RemoteMessage.Notification notification) {

        if (notification == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleNotificationMessage() RETURN remoteMessage.getNotification() == NULL");
            return;
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleNotificationMessage() title: " + notification.getTitle() + "; body: " + notification.getBody());
        // Title and body are passed as the notification returns them, so either may be null here,
        // unlike the data path.
        handleReceivedNotification(notification.getTitle(), notification.getBody(), "", "", -1);
    }



    /**
     @param title заголовок, из которого вместе с названием контроллера строится заголовок уведомления
     @param body тело уведомления
     @param strUnixUTCSecondsTime время уведомления или ""
     @param deviceUid deviceUID контроллера
     */
    private void handleReceivedNotification(final String title, final String body, final String strUnixUTCSecondsTime, final String deviceUid,
                                            int visualFlags) {

        // Receipt time is taken once so the notification object and the FCM record carry the same
        // value.
        long curTime = System.currentTimeMillis();

        // The controller is found by device uid and turned into a key without mode and MAC, used
        // to tie notifications to that controller.
        ControllerIdentifier controllerIdentifier = ControllersManager.getInstance().getControllerIdentifierByDeviceUid(deviceUid);
        String ukForControllerForUniqueUidNotifications = UniversalKeyHelper_ControllerIdentifier.createKeyForControllerWithoutModeAndMac(
                controllerIdentifier);

        String notificationTitle = ControllersManager.getInstance().createNotificationTitleByActualAliasOfControllerAndSystemName_ControllerUid(
                deviceUid, title);

        MivoLinNotification mivoLinNotification = new MivoLinNotification(notificationTitle, body, strUnixUTCSecondsTime, curTime, visualFlags,
                ukForControllerForUniqueUidNotifications);
        // FcmNotificationsManager gets the raw title, not the alias-based one, along with the
        // notification object's time field.
        FcmNotificationsManager.getInstance().onReceiveFcmNotification(title, body, mivoLinNotification.time, curTime, deviceUid, visualFlags);
        ArrayList<MivoLinNotification> notifications = new ArrayList<>();
        notifications.add(mivoLinNotification);

        // Without a messages activity class no system notification is shown, but the message is
        // still recorded and offered for speech.
        Class targetActivity = Control.getInstance().getMessagesActivity();
        if (targetActivity != null) {
            // A single-item list is shown with a count of 1.
            MivoLinNotificationManager.getInstance().showNotification(notifications, 1, visualFlags, targetActivity);
        }

        Control.getInstance().speakAloudNotificationsIfNecessary(notifications);
    }
}
