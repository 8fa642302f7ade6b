/*
 * Decides whether the phone counts as silent from its ringer mode and three stream volumes.
 */
package com.mivolin.core_1msmartphone.utils;

import android.content.Context;
import android.media.AudioManager;

import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class AudioUtils {

    private static final String TAG = "1m_cAudioUtils";
    private static final String TAG_LOG = "c" + AudioUtils.class.getSimpleName() + " ";

    public static boolean isSilentMode(Context context) {

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (mAudioManager == null) {
            MivoLinLogWriter mivoLinLogWriter = MivoLinLogWriter.getInstance();
            mivoLinLogWriter.addLog(TAG_LOG + "isSilentMode() " + "RETURN FALSE, audioManager == NULL");
            return false;
        }

        int mRingerMode = mAudioManager.getRingerMode();

        int ring_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        int system_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int notification_volume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        // Any one condition is enough: ring 5, system 0 and notification 5 gives true. A missing
        // AudioManager gives false above.
        return (mRingerMode == AudioManager.RINGER_MODE_SILENT) || (ring_volume == 0) || (system_volume == 0) || (notification_volume == 0);
    }
}
