/*
 * Feeds RemoteMessage objects straight to onMessageReceived of a service that Robolectric builds,
 * then reads the results through Robolectric shadows. These are the notifications posted to the
 * system NotificationManager, the intent saved in a notification's content PendingIntent, and the
 * rows shown by MessageActivity or by the drawer notifications screen. setUp clears the
 * MivoLinNotificationManager singleton before each test, since messages it gathered would
 * otherwise carry into the next test. The drawer test changes the JVM-wide default time zone and
 * puts it back in finally.
 */
package com.mivolin.core_1msmartphone.firebase;

import static com.mivolin.imcontrollers.AsUser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotification;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotificationManager;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.activities.MessageActivity;
import com.mivolin.imcontrollers.gui.notifications.NotificationsActivityView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** A pushed message reaches the status bar notification and the messages dialog, as FCM hands it over. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private Context context;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID before the service is built.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6a7b");
        // the manager is a process-wide singleton: forget what an earlier test left in it
        MivoLinNotificationManager.getInstance().stop();
        MivoLinNotificationManager.getInstance().clearNotifications();
        // create() runs the service's onCreate, so each test gets a newly created service.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Builds a data-only message: the third argument, the notification part, is null, unlike the
     * notification-only message in the gathering test.
     */
    private static RemoteMessage data(String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        data.put("visualtype", "abc");
        return new RemoteMessage("fcm", data, null);
    }

    private Notification shown() {
        // Runs the work posted to the main looper so the notification is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one: each test expects its messages to gather in a single notification instead
        // of one per push.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<MivoLinNotification> messagesOf(Notification n) {
        // The PendingIntent's saved intent is the one the notification would launch.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        return (ArrayList<MivoLinNotification>) intent.getSerializableExtra("messages");
    }

    @Test
    public void dataMessageShowsNotificationThatOpensMessageActivityWithIt() {
        service.onMessageReceived(data("Door", "Front door opened"));

        Notification n = shown();
        assertEquals("Front door opened", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contains, not equals, so the title may carry more than the message title.
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Door"));
        ArrayList<MivoLinNotification> messages = messagesOf(n);
        assertEquals(1, messages.size());

        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Opening MessageActivity with that same intent checks that the list it carries is shown,
        // one row per message.
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        LinearLayout container = activity.findViewById(R.id.notifications_container);
        assertEquals(1, container.getChildCount());
        assertEquals("Front door opened", ((TextView) container.getChildAt(0).findViewById(R.id.tv_notification_item_text)).getText().toString());
    }

    @Test
    public void notificationOnlyMessagesGatherUntilTheNotificationIsSwipedAway() throws Exception {
        service.onMessageReceived(new RemoteMessage("fcm", null, new RemoteMessage.Notification("Alarm", "Smoke in kitchen")));
        service.onMessageReceived(data("Door", "Front door opened"));

        Notification n = shown();
        // The notification-only message and the data message share one notification counting 2,
        // listed oldest first.
        assertEquals(2, n.number);
        assertEquals("Smoke in kitchen", messagesOf(n).get(0).body);
        assertEquals("Front door opened", messagesOf(n).get(1).body);

        // Sending the delete intent acts as a swipe; idling lets its handling run before the next
        // push.
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        service.onMessageReceived(data("Door", "Front door closed"));
        // Only the new message remains, so the swipe emptied the gathered list.
        assertEquals(1, messagesOf(shown()).size());
    }

    @Test
    public void messageGoesStraightIntoOpenMessageActivityWithoutNotification() {
        // setup() takes the activity to resumed, the state in which the push is expected to go to
        // it.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();

        service.onMessageReceived(data("Door", "Front door opened"));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        LinearLayout container = controller.get().findViewById(R.id.notifications_container);
        assertEquals(1, container.getChildCount());
        assertEquals("Front door opened", ((TextView) container.getChildAt(0).findViewById(R.id.tv_notification_item_text)).getText().toString());
        // Takes the activity through pause, stop and destroy so it does not stay open past this
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void pushesAreListedInDrawerNotificationsWithTheirTime() {
        TimeZone zone = TimeZone.getDefault();
        // A zone of its own (UTC+5:30), so the times read the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity activity = startApp();
            systemWithControllers(activity);
            RemoteMessage timed = data("Door", "Front door opened");
            // Only this push carries a time; the next one has none.
            timed.getData().put("time", "1700000000");
            service.onMessageReceived(timed);
            // This and after bracket the moment the second push is received.
            long before = System.currentTimeMillis();
            service.onMessageReceived(data("Door", "Front door closed"));
            long after = System.currentTimeMillis();

            tapDrawerItem(activity, R.id.nav_notifications);
            View list = enter(NotificationsActivityView.class, waitForStarted(activity, NotificationsActivityView.class)).getWindow().getDecorView();
            waitFor("both rows", () -> withText(list, "Front door opened") != null && withText(list, "Front door closed") != null);
            // 1700000000 s is 2023-11-14 22:13:20 UTC; a push without a time shows when it came.
            assertEquals("03:43:20 11/15/23", rowTime(list, "Front door opened"));
            // Same pattern as the rows, in the zone now set: 22:13:20 UTC plus 5:30 gives 03:43:20
            // on 11/15/23 for the first row.
            SimpleDateFormat shown = new SimpleDateFormat("HH:mm:ss M/d/yy");
            String received = rowTime(list, "Front door closed");
            // Either bound is accepted, so a second ticking over during receipt still passes; on
            // failure the shown value is the message.
            assertTrue(received, received.equals(shown.format(before)) || received.equals(shown.format(after)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String rowTime(View list, String body) {
        // The row is the parent of the view showing the body, and the row's time view is read from
        // it.
        View row = (View) withText(list, body).getParent();
        return ((TextView) row.findViewById(R.id.tv_notification_item_list_time)).getText().toString();
    }
}
