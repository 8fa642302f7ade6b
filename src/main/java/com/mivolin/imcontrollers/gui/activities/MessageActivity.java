/*
 * Shows notification messages in a window that spans the screen width. The first batch comes from
 * the launching intent's "messages" extra and is shown silently; later batches arrive through a
 * broadcast receiver, are appended below and play the default notification sound. onStart and
 * onStop keep a preference flag saying whether this screen is visible, and onStop also ends the
 * task that onCreate starts through ControlAppClosed. Tapping a message saves its system key and
 * controller identifier, then either opens MainActivity or asks the model to show that
 * controller's control screen.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Insets;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.IModel;
import com.mivolin.core_1msmartphone.control.app_closed.ControlAppClosed;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotification;
import com.mivolin.core_1msmartphone.model.notifications.MivoLinNotificationManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.DateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;

public class MessageActivity extends AppCompatActivity {

    private static final String TAG = "1m_c" + "MessageActivity";
    private static final String TAG_LOG = "c" + "MessageActivity ";

    /**
     * Kept so that code inside anonymous Runnables and listeners can pass the activity as a
     * Context, where `this` would be the inner object.
     */
    private MessageActivity mThisActivity;
    /**
     * Taken once in onCreate and used by the mute button and by notification clicks.
     */
    private IModel mModel;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so new messages are
     * appended only while the activity exists.
     */
    private BroadcastReceiver mBroadcastReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_messages);

        // Matched by onFinishTask_AppClosed in onStop.
        ControlAppClosed.getInstance().onStartTask_AppClosed();
        mThisActivity = this;
        mModel = AppCore.getModel();
        registerBroadcastReceiver();
        MivoLinNotificationManager.getInstance().clearNotifications();

        initWindowSize();
        // A failure while setting up the title or buttons is only logged, so the messages are
        // still listed.
        try {
            initViews();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onCreate() initViews Exception = " + e);
        }
        showNotificationsFromIntent(getIntent());
    }

    /**
     * Pins the window at x=0, y=0 and sets its width. On API 30+ the width is the window bounds
     * minus the left and right system-bar insets, e.g. 2400 minus a 126 px right inset gives 2274.
     * Older versions use the display width minus 20 dp.
     */
    private void initWindowSize() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = 0;
        params.y = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int widthPixels;
            WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
            // Ignoring visibility means hidden system bars still reduce the width.
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            widthPixels = windowMetrics.getBounds().width() - insets.left - insets.right;
            params.width = widthPixels;
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            float scaleFactor = dm.density;
            // The cast truncates, e.g. density 2.625 gives 52.5, which becomes a 52 px margin, so
            // a 1080 px display yields a 1028 px window.
            int margin = (int) (20 * scaleFactor);
            widthPixels -= margin;
            params.width = widthPixels;
        }
        getWindow().setAttributes(params);
    }

    private void registerBroadcastReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Messages delivered while the screen is open are appended with sound; if reading
                // the extra throws, nothing is added.
                ArrayList<MivoLinNotification> messages = null;
                try {
                    messages = (ArrayList<MivoLinNotification>) intent.getSerializableExtra("messages");
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onReceive() RETURN, Exception = " + e);
                    return;
                }
                if (messages != null) {
                    for ( MivoLinNotification message : messages) {
                        addViewOfNotification(message, true);
                    }
                }
            }
        };
        // Only broadcasts with exactly this action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter("1m_smartphone_broadcast_actions_messages_new_message");
        // RECEIVER_NOT_EXPORTED exists only from API 33, where it keeps broadcasts from other apps
        // out; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    private void initViews() {
        setTitle();
        initButVolumeMute();
        initButClose();
        initButGoToApp();
    }

    /**
     * The short "1M" title is shown when the dialog can open the main screen; otherwise the
     * localized dialog title is used.
     */
    private void setTitle() {
        String title = "1M";
        if(!PreferencesHelper.canOpenMainActivityFromNotificationDialog()) {
            title = AppCore.getContext().getString(R.string.notifications_dialog_title);
        }

        TextView textTitle = (TextView) findViewById(R.id.tv_message_title);
        textTitle.setText(title);
    }

    private void initButVolumeMute() {
        View view;
        view = findViewById(R.id.but_notifications_volume_mute);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mModel.onCommandStopSpeakAloudFromUser();
            }
        });
    }

    private void initButClose() {
        View view;
        view = findViewById(R.id.but_message_close);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initButGoToApp() {
        View view;

        view = findViewById(R.id.but_message_go_to_app);
        // The go-to-app button is shown only when the same preference allows opening MainActivity.
        view.setVisibility(PreferencesHelper.canOpenMainActivityFromNotificationDialog() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openMainActivity();
            }
        });
    }

    /**
     * Rechecks the preference because onClickNotification also calls this method. The activity
     * finishes right away in either case; MainActivity is started from a DaemonThread, using
     * mThisActivity as the context.
     */
    private void openMainActivity() {
        if(PreferencesHelper.canOpenMainActivityFromNotificationDialog()) {
            new DaemonThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mThisActivity, MainActivity.class);
                    startActivity(intent);
                }
            }).start();
        }
        finish();
    }

    /**
     * A missing extra yields null, and nothing is shown. An extra that fails to read is logged and
     * treated as an empty list. The initial batch never plays a sound.
     */
    private void showNotificationsFromIntent(Intent intent) {
        ArrayList<MivoLinNotification> messages = null;
        try {
            messages = (ArrayList<MivoLinNotification>) intent.getSerializableExtra("messages");
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "onCreate() Exception = " + e);
            messages = new ArrayList<MivoLinNotification>();
        }
        if (messages != null) {
            for ( MivoLinNotification message : messages) {
                addViewOfNotification(message, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared again in onStop, so the flag is true only between onStart and onStop.
        PreferencesHelper.setMessagesActivityAtTop(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferencesHelper.setMessagesActivityAtTop(false);
        ControlAppClosed.getInstance().onFinishTask_AppClosed();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterBroadcastReceiver();
    }

    /**
     * Inflates one item for the message and appends it to the bottom of the container, so items
     * keep their arrival order. The time text is produced by DateHelper from message.time. When
     * makeSound is true, it plays the default notification sound on the alarm stream.
     */
    private void addViewOfNotification(MivoLinNotification message, boolean makeSound) {
        int margin;
        View viewItem;

        LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.notifications_container);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same pixel margin is used on all four sides of the item.
        margin = AppCore.getContext().getResources().getDimensionPixelSize(R.dimen.layout_margin_m);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.LEFT;

        // Inflated without a parent, so the item's layout parameters are set explicitly on the
        // next line.
        viewItem = inflater.inflate(R.layout.item_activity_messages,null,false);
        viewItem.setLayoutParams(layoutParams);

        TextView textTitle = (TextView) viewItem.findViewById(R.id.tv_notification_item_title);
        textTitle.setText(message.title);

        TextView textText = (TextView) viewItem.findViewById(R.id.tv_notification_item_text);
        textText.setText(message.body);

        String time = DateHelper.convertYyyyMmDdToLocaleFormat_Short_TimeFirst(AppCore.getContext(),message.time);
        TextView textTime = (TextView) viewItem.findViewById(R.id.tv_notification_item_time);
        textTime.setText(time);

        layoutContainer.addView(viewItem);

        // Each listener captures its own message, so a tap acts on the item that was tapped.
        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNotification(message);
            }
        });

        if(makeSound) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                final MediaPlayer mMediaPlayer = new MediaPlayer();

                mMediaPlayer.setDataSource(AppCore.getContext(), notification);
                final AudioManager audioManager = (AudioManager) AppCore.getContext().getSystemService(Context.AUDIO_SERVICE);

                if (audioManager != null) {
                    // Sound plays only when the alarm stream volume is above zero. The
                    // stop-and-release thread below starts whenever an AudioManager is available,
                    // whether or not playback started.
                    if (audioManager.getStreamVolume(android.media.AudioManager.STREAM_ALARM) != 0) {
                        mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_ALARM);
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.setLooping(false);
                            }
                        });
                        mMediaPlayer.setLooping(false);
                        // prepare() is synchronous and runs on the calling thread before start().
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(MediaPlayer mediaPlayer) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                            }
                        });
                    }

                    // Stops the sound and releases the player after its duration, or after 3 seconds if the duration is unknown
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            long time;
                            // getDuration() returns -1 when the length is unknown; then 3000 ms is
                            // used. For example, a 1200 ms sound is stopped 1200 ms after the
                            // thread starts.
                            if (mMediaPlayer.getDuration() > -1) {
                                time = mMediaPlayer.getDuration();
                            } else {
                                time = 3000;
                            }
                            try {
                                // The wait runs on its own thread so the UI thread is not blocked.
                                // An interrupt only shortens the wait.
                                Thread.sleep(time);
                            } catch (InterruptedException inter) {
                            }
                            if (mMediaPlayer != null) {
                                try {
                                    mMediaPlayer.stop();
                                } finally {
                                    // Release happens in finally, so the player is released even
                                    // if stop() throws.
                                    mMediaPlayer.release();
                                }
                            }
                        }
                    };
                    new Thread(runnable).start();
                }
            } catch (Exception e) {
                // Sound errors are only logged; the item was already added, so it stays visible.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+ "addViewOfNotification() Exception = " + e);
            }
        }
    }

    /**
     * Splits the message's controllerKey into a system key and a controller identifier with the
     * key helper and saves both as the last active pair. Then, depending on the preference, it
     * opens MainActivity or has the model navigate to that controller before finishing.
     */
    private void onClickNotification(MivoLinNotification message) {
        String controllerKey = message.controllerKey;
        String systemKey = UniversalKeyHelper_ControllerIdentifier.getSystemKeyFromKey(controllerKey);
        PreferencesHelper.setLastActiveSystemKey(systemKey);
        ControllerIdentifier controllerIdentifier = UniversalKeyHelper_ControllerIdentifier.getControllerIdentifierFromKey(controllerKey);
        PreferencesHelper.setIdentifierOfLastActiveController(systemKey,controllerIdentifier);
        MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onClickNotification() controllerKey = "+controllerKey+", systemKey = "+
                systemKey+", controllerIdentifier = "+controllerIdentifier);
        if(PreferencesHelper.canOpenMainActivityFromNotificationDialog()) {
            openMainActivity();
        } else {
            mModel.goToIndividualControlFragment(systemKey, controllerIdentifier);
            finish();
        }
    }

    /**
     * Failures, such as unregistering a receiver that is not registered, are logged and not
     * rethrown, so onDestroy completes.
     */
    private void unregisterBroadcastReceiver() {
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+" unregisterBroadcastReceiver() Exception e = "+e);
        }
    }
}
