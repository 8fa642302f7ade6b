/*
 * Speaks queued text aloud through Android's TextToSpeech engine, one text at a time.
 * speakAfterPrevTexts adds text to a list and starts a polling daemon thread if none is running.
 * That thread re-creates the engine when it is not ready, and every 50 ms takes the oldest text
 * whenever mSpeaking is clear. Each text is then spoken on its own short daemon thread, after the
 * default locale is checked and the media stream unmuted. The utterance listener clears mSpeaking
 * and tells Control that speaking stopped, after an error or once the list is empty. One shared
 * instance lives until destroy, which ends the loop, shuts the engine down and drops the instance.
 */
package com.mivolin.core_1msmartphone.model.controllers.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Speaker implements TextToSpeech.OnInitListener {
    private static final String TAG = "1m_cSpeaker";
    private static final String TAG_LOG = "cSpeaker ";

    /**
     * Lazily created shared instance; destroy clears it, so the next getInstance builds a new
     * engine.
     */
    private static Speaker mSpeaker;

    private TextToSpeech mTts;
    /**
     * Set by onInit whatever status the engine reports, unless setLanguage throws; cleared by
     * destroyTTS.
     */
    private boolean mInited;
    /**
     * True from init until onInit runs; checkInit uses it to wait for a pending engine instead of
     * creating a second one.
     */
    private boolean mInitializing;

    /**
     * Pending texts, oldest at index 0; filled by speakAfterPrevTexts and drained by the speaker
     * thread.
     */
    private final CopyOnWriteArrayList<String> TEXTS_FOR_SPEAK_ALOUD = new CopyOnWriteArrayList<>();
    /**
     * Loop condition of the speaker thread; clearing it ends the thread after its current pass.
     */
    private AtomicBoolean mNeedWorkSpeakerThread = new AtomicBoolean(false);
    /**
     * True while a speaker thread exists; getAndSet in startSpeakerThread lets only one caller
     * start a thread.
     */
    private AtomicBoolean mWorkingSpeakerThread = new AtomicBoolean(false);

    /**
     * True from just before a speak call until the listener reports done or error or the call
     * fails; while set, the loop takes no new text.
     */
    private AtomicBoolean mSpeaking = new AtomicBoolean(false);

    /**
     * Synchronized on the class so concurrent first calls build only one engine.
     */
    public static synchronized Speaker getInstance() {
        if (mSpeaker == null)
            mSpeaker = new Speaker();

        return mSpeaker;
    }

    private Speaker() { init(); }

    /**
     * Engine creation is asynchronous: the constructor returns at once and the engine calls onInit
     * later on. A constructor failure is only logged.
     */
    private void init() {
        mInitializing = true;

        try {
            mTts = new TextToSpeech(AppCore.getContext(), this);
            mTts.setOnUtteranceProgressListener(createListener());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init() Exception = " + e);
        }
    }

    /**
     * Both finishing callbacks clear mSpeaking, which lets the polling loop hand over the next
     * text.
     */
    private UtteranceProgressListener createListener() {
        return new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                mSpeaking.set(false);

                // While texts are still queued, Control is not told, so it sees one stop after the
                // whole list has been spoken rather than one per utterance.
                if (TEXTS_FOR_SPEAK_ALOUD.size() > 0) {
                    return;
                }

                Control.getInstance().onStopSpeaking();
            }

            @Override
            public void onError(String utteranceId) {
                mSpeaking.set(false);

                // Unlike onDone, an error notifies Control even when more texts are queued.
                Control.getInstance().onStopSpeaking();
            }
        };
    }

    /**
     * Stops the loop, stops and shuts down the engine, then drops the shared instance so the next
     * getInstance starts fresh.
     */
    public void destroy() {
        stopSpeakerThread();
        destroyTTS();
        mSpeaker = null;
    }

    private void stopSpeakerThread() {
        // Only clears the flag; the thread notices on its next check, within about 50 ms, and is
        // not joined.
        mNeedWorkSpeakerThread.set(false);
    }

    private void destroyTTS() {
        // Cleared first so checkInit treats the engine as unusable. Even if stop or shutdown
        // throws, the failure is logged and mTts is still nulled.
        mInited = false;
        if (mTts != null) {
            try {
                mTts.stop();
                mTts.shutdown();
            } catch (Exception e) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "destroyTTS() Exception = " + e);
            }
        }
        mTts = null;
    }

    /**
     * Empty text is ignored, and a null text throws at the equals call. Text added here is picked
     * up on a later pass of the speaker thread.
     */
    public synchronized void speakAfterPrevTexts(String text) {
        if (text.equals("")) {
            return;
        }

        if (!mWorkingSpeakerThread.get())
            startSpeakerThread();

        // Holds the same lock as getNextTextForSpeakAloud, so an add cannot land between its
        // get(0) and remove(0).
        synchronized (TEXTS_FOR_SPEAK_ALOUD) {
            TEXTS_FOR_SPEAK_ALOUD.add(text);
        }
    }

    private synchronized void startSpeakerThread() {
        // Set before the check, so a thread that is still running keeps looping instead of
        // exiting.
        mNeedWorkSpeakerThread.set(true);
        if (!mWorkingSpeakerThread.getAndSet(true))
            new SpeakerThread().start();
    }

    private class SpeakerThread extends DaemonThread {

        @Override
        public void run() {
            // Already true from startSpeakerThread; setting it again keeps it true while the loop
            // runs.
            mWorkingSpeakerThread.set(true);
            while (mNeedWorkSpeakerThread.get()) {

                // Runs on every pass, so an engine lost through a failed onInit or destroyTTS is
                // rebuilt before the next text.
                checkInit();

                if (TEXTS_FOR_SPEAK_ALOUD.size() > 0 && !mSpeaking.get())
                    speakAloudNextText();

                // Sleep is skipped once a stop is requested, so the thread exits right away.
                if (mNeedWorkSpeakerThread.get()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) { e.printStackTrace(); }
                }
            }
            // Cleared on exit so the next speakAfterPrevTexts starts a new thread.
            mWorkingSpeakerThread.set(false);
        }

        private void checkInit() {
            // If no engine is pending, it creates one; otherwise it blocks this thread for up to 5
            // s waiting for onInit.
            if ((mTts == null) || !mInited) {
                if (!mInitializing) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkInit() call init()");
                    init();
                } else {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkInit() call waitInitializing()");
                    waitInitializing();
                }
            }
        }

        /**
         * Polls every 50 ms until onInit runs, a stop is requested or 5000 ms pass. For example,
         * if onInit arrives after 120 ms, it returns after about three sleeps.
         */
        private void waitInitializing() {
            long currentDate = System.currentTimeMillis();
            long endDate = currentDate + 5000L;
            while (mNeedWorkSpeakerThread.get() && (endDate > currentDate) && !mInited && mInitializing) {
                try { Thread.sleep(50); } catch (InterruptedException e) { }
                currentDate = System.currentTimeMillis();
            }
        }

        private void speakAloudNextText() {
            String text = getNextTextForSpeakAloud();
            // An empty result means the list was empty when taken.
            if (!(text.equals("")))
                speakImmediately(text);
        }

        private String getNextTextForSpeakAloud() {
            String text = "";
            synchronized (TEXTS_FOR_SPEAK_ALOUD) {
                if (TEXTS_FOR_SPEAK_ALOUD.size() > 0) {
                    text = TEXTS_FOR_SPEAK_ALOUD.get(0);
                    TEXTS_FOR_SPEAK_ALOUD.remove(0);
                }
            }
            return text;
        }
    }

    /**
     * mInited becomes true even on a failed status, and the language is only set on SUCCESS. If
     * setLanguage throws, mInited stays false but mInitializing is still cleared, so the next
     * checkInit creates a new engine.
     */
    @Override
    public void onInit(int status) {

        try {
            if (status == TextToSpeech.SUCCESS)
                mTts.setLanguage(Locale.getDefault());

            mInited = true;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onInit() Exception = " + e);
        }

        mInitializing = false;
    }

    /**
     * The language check runs on the speaker thread. If the default locale is unavailable, Control
     * is told and the text is dropped without touching mSpeaking, so the next text is tried on the
     * next pass.
     */
    private void speakImmediately(String text) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "speakImmediately() text = " + text);

        if (text.equals("")) {
            return;
        }

        if (!checkLanguage(Locale.getDefault())) {
            Control.getInstance().defaultLanguageNotAvailableForSpeech();
            return;
        }

        // setText hands the text into the anonymous Runnable before start.
        new DaemonThread(new Runnable() {
            private String text;

            public Runnable setText(String text) {
                this.text = text;
                return this;
            }

            @Override
            public void run() {

                // Returns before mSpeaking is set, so the loop is not held up when there is no
                // engine.
                if (mTts == null) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "speakImmediately() RETURN, mTts = NULL");
                    return;
                }

                try {
                    speakAloud(text);
                } catch (Exception e) {
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "speakImmediately() Exception = " + e);
                }
            }

            private void speakAloud(String speechText) {

                // Set before speak so the polling loop does not start the next text. The listener
                // callbacks clear it, or a failed speak call does.
                mSpeaking.set(true);

                turnOnAudioStream();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The utterance id is this runnable's hash code; the listener does not look at
                    // ids.
                    String utteranceId = hashCode() + "";
                    try {
                        // QUEUE_FLUSH drops anything the engine still holds. A speak call that
                        // returns ERROR gets no callback, so mSpeaking is cleared here.
                        if (mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, utteranceId) == TextToSpeech.ERROR)
                            mSpeaking.set(false);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "speakAloudSdkAfter20() Exception = " + e);
                        mSpeaking.set(false);
                    }
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    // On this older overload, the utterance id goes in params; it is what makes
                    // the engine call the progress listener.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    try {
                        if (mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH, params) == TextToSpeech.ERROR)
                            mSpeaking.set(false);
                    } catch (Exception e) {
                        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "speakAloudSdkBefore20() Exception = " + e);
                        mSpeaking.set(false);
                    }
                }
            }
        }.setText(text)).start();
    }

    // Unmutes the media stream so that the speech is audible
    private void turnOnAudioStream() {
        // Without an audio service, the stream is left as it is and speech still proceeds.
        AudioManager audioManager = (AudioManager) AppCore.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        try {
            // ADJUST_UNMUTE exists from API 23; older versions use setStreamMute instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOnAudioStream() Exception = " + e);
        }
    }

    private boolean checkLanguage(Locale locale) {
        boolean result = true;
        try {
            // Gives true only for the three available levels; any other code, or an exception such
            // as one from a null mTts, gives false. resultNumber is used only in the log.
            int resultNumber = mTts.isLanguageAvailable(locale);
            if (!((mTts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
                    || (mTts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
                    || (mTts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE))) {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkLanguage() locale = " + locale
                        + ", mTts.isLanguageAvailable(locale) = " + resultNumber);
                result = false;
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "checkLanguage() Exception = " + e);
            result = false;
        }
        return result;
    }
}
