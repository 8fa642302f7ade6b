/*
 * Delivers batches of received notifications in one of two ways: by broadcast to the messages
 * screen when it is on top, or by posting one status bar notification that gathers all unseen
 * messages in pendingNotifications. That list is shared state guarded by the instance lock.
 * showNotification adds to it, while clearNotifications and a swipe-away broadcast empty it. The
 * swipe-away receiver is registered lazily with the first posted notification and released by
 * stop.
 */
package com.mivolin.core_1msmartphone.model.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.Constants;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shows received notifications: straight to the open messages dialog when it is on top, otherwise
 * as one status bar notification that gathers every message not yet seen and opens the dialog
 * with all of them.
 */
public class MivoLinNotificationManager {

    private static final String TAG_LOG = "cMivoLinNotificationManager ";

    /**
     * A single fixed id means each notify call replaces the previous status bar notification
     * instead of adding another.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "1m_messages";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from
     * creating two instances.
     */
    private static MivoLinNotificationManager instance;

    // сообщения, ещё не открытые пользователем
    private final ArrayList<MivoLinNotification> pendingNotifications = new ArrayList<>();

    /**
     * Non-null only while registered, so registration happens at most once until stop clears it.
     */
    private BroadcastReceiver cancelReceiver;

    private MivoLinNotificationManager() {
    }

    public static synchronized MivoLinNotificationManager getInstance() {
        if (instance == null) instance = new MivoLinNotificationManager();
        return instance;
    }

    /**
     * @param count number of messages in this batch shown on the status bar notification
     */
    public synchronized void showNotification(Collection<MivoLinNotification> notifications, int count,
                                              int visualFlags, Class targetActivity) {
        Context context = AppCore.getContext();

        // When the messages screen is showing, the batch goes to it directly by an in-package
        // broadcast and is neither added to the pending list nor posted.
        if (PreferencesHelper.isMessagesActivityAtTop()) {
            Intent intent = new Intent(Constants.BROADCAST_ACTION_MESSAGES_NEW_MESSAGE);
            intent.setPackage(context.getPackageName());
            // Copied into an ArrayList so the extra is Serializable whatever collection type was
            // passed in.
            intent.putExtra(Constants.MESSAGES, new ArrayList<>(notifications));
            context.sendBroadcast(intent);
            return;
        }

        pendingNotifications.addAll(notifications);

        try {
            Intent intent = new Intent(context, targetActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The extra carries a copy of every pending message, not only this batch, so opening
            // the notification shows all unseen ones.
            intent.putExtra(Constants.MESSAGES, new ArrayList<>(pendingNotifications));
            // With the same request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent is
            // reused but receives the new extras. Android requires the mutability flag from API
            // 31.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Registered before the delete intent is built, so a swipe-away broadcast has a
            // receiver that clears the pending list.
            registerCancelReceiverIfNecessary(context);
            Intent cancelIntent = new Intent(Constants.NOTIFICATION_BROADCAST_CANCEL);
            cancelIntent.setPackage(context.getPackageName());
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Title, text and time come from the newest message. If both the batch and the pending
            // list are empty, get throws and the catch below only logs it.
            MivoLinNotification last = pendingNotifications.get(pendingNotifications.size() - 1);

            // The badge number is the larger of the pending size and count: 3 pending with count 5
            // shows 5, and 7 pending with count 2 shows 7.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(last.title)
                    .setContentText(last.body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(last.body))
                    .setNumber(pendingNotifications.size() > count ? pendingNotifications.size() : count)
                    .setWhen(last.receivedTime)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(deleteIntent);

            // Vibration needs both the newest message's flag and the device vibrate mode; the same
            // value later sets the channel's vibration.
            boolean needVibrate = last.needVibrate() && VibrateHelper.isVibrateMode();
            if (needVibrate) builder.setVibrate(VibrateHelper.getNotificationPatternStandard());

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Without the system service nothing is posted, but the messages stay pending for the
            // next call.
            if (manager == null) return;
            // Channels exist from Android O. Creating one with an id that already exists leaves
            // its importance and vibration unchanged, so enableVibration only counts when the
            // channel is first created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(needVibrate);
                manager.createNotificationChannel(channel);
            }
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showNotification() Exception = " + e);
        }
    }

    /**
     * Removes the status bar notification and forgets the messages it gathered (they are now seen).
     */
    public synchronized void clearNotifications() {
        // Emptying the list first makes the next showNotification start a fresh count instead of
        // listing again messages already opened.
        pendingNotifications.clear();
        NotificationManager manager = (NotificationManager) AppCore.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Releases the receiver of swiped-away notifications; the next shown notification registers it
     * again.
     */
    public synchronized void stop() {
        // Nothing to release if no notification was posted since the last stop.
        if (cancelReceiver == null) return;
        try {
            AppCore.getContext().unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stop() Exception = " + e);
        }
        // Cleared even when unregistering fails, so the next posted notification registers a fresh
        // receiver.
        cancelReceiver = null;
    }

    private void registerCancelReceiverIfNecessary(Context context) {
        if (cancelReceiver != null) return;
        cancelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // onReceive runs outside showNotification, so it takes the same instance lock
                // before touching the shared list.
                synchronized (MivoLinNotificationManager.this) {
                    pendingNotifications.clear();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(Constants.NOTIFICATION_BROADCAST_CANCEL);
        // From API 33 the receiver is registered as not exported, so only this app's own
        // broadcasts reach it, such as the package-bound delete intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(cancelReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(cancelReceiver, intentFilter);
        }
    }
}
