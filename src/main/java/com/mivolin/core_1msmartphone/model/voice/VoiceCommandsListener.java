/*
 * Runs one lazily created Android SpeechRecognizer in a loop and passes each recognized phrase to
 * Control as a voice command. Callers switch it on and off with startListening and stopListening,
 * and the inner State passes these calls on only when the requested state actually changes. After
 * every result or error, onStopListening starts a new recognition unless the stop came from
 * stopListening. setSuspendNextStartListening pauses the loop by destroying the recognizer and
 * blocking restarts, and later resumes it. Around restarts the music stream is muted and then
 * unmuted two seconds later, and a Bluetooth SCO link is opened on each start and closed on each
 * cancel.
 */
package com.mivolin.core_1msmartphone.model.voice;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.Control;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.controllershelper_utils.ControllersSsidHelper;
import com.mivolin.core_1msmartphone.model.network.ImWiFiManager;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

import java.util.ArrayList;

/**
 * Слушатель голосовых команд
 */
public class VoiceCommandsListener implements RecognitionListener {
    private static final String TAG = "1m_cVoiceCommandsListener";
    private static final String TAG_LOG = "cVoiceCommandsListener ";

    public static final int ATTEMPT_LISTENING_TIMEOUT = 0;
    /**
     * Only one recognition variant is requested, and onResults uses the first formatted entry.
     */
    private static final int MAX_RESULTS_VARIANTS = 1;

    private static VoiceCommandsListener voiceCommandsListener;
    private SpeechRecognizer speechRecognizer;
    /**
     * Guards startListening and stopListening so that repeating the current state does nothing.
     */
    private State mState = new State();
    private IVoiceCommandsListenerCallback mCallback;

    private final Handler HANDLER_OF_UI_THREAD = new Handler(Looper.getMainLooper());
    private boolean startedAndNotStopFromUi; // запущен из UI и не остановлен
    private boolean startListeningFromUi;   // вызов start() из UI
    private boolean stopListeningFromUi;    // вызов stop() из UI
    private String prevPartialResult = ""; //частичное распознавание
    /**
     * While this is true, startSpeechRecognition returns at once, the delayed unmute is skipped,
     * and tryStopListening does not report the stop to Control.
     */
    private boolean suspendNextStartListening = false;
    /**
     * True when this class has not muted the music stream. It flips only after an AudioManager
     * call succeeds, so repeated mute or unmute calls do nothing.
     */
    private boolean beepOn = true;

    private AudioManager am = (AudioManager) AppCore.getContext().getSystemService(Context.AUDIO_SERVICE);

    // текущий язык
    private String language = VoiceData.getCurrentVoiceLanguage();

    /**
     * Creates the single instance on the first call.
     */
    public static VoiceCommandsListener getInstance() {
        if (voiceCommandsListener == null) {
            voiceCommandsListener = new VoiceCommandsListener();
        }
        return voiceCommandsListener;
    }

    private VoiceCommandsListener() {
    }

    public void resetPartialResults() {
        prevPartialResult = "";
    }

    /**
     * Начать слушать голосовые команды
     */
    public void startListening(IVoiceCommandsListenerCallback callback) {
        // If listening has already started, this call is ignored and the earlier callback is kept.
        mState.setListening(true, callback);
    }

    /**
     * Остановить слушать голосовые команды
     */
    public void stopListening() {
        mState.setListening(false, null);
        // Clearing the suspend flag lets a later startListening reach the recognizer.
        // onStopListening also calls this method when State already matches, and then only this
        // line has any effect.
        suspendNextStartListening = false;
    }

    /**
     * Попытаться начать слушать голосовые команды
     */
    private void tryStartListening() {
        // сбрасываем флаг пользовательской остановки
        VoicePreferencesHelper.setWasStopByUser(false);

        // Marks this start as coming from the user, so startSpeechRecognition does not mute the
        // stream for it.
        startListeningFromUi = true;
        stopListeningFromUi = false;
        startSpeechRecognition(language, false);
    }

    /**
     * Попытаться остановить прослушку
     */
    private void tryStopListening() {
        // This must be set before stopSpeechRecognition, because onStopListening restarts
        // recognition whenever the flag is false.
        stopListeningFromUi = true;

        prevPartialResult = "";

        turnOnBeep();

        stopSpeechRecognition();

        // A stop that happens during a suspension is not reported to Control.
        if (!suspendNextStartListening) {
            Control.getInstance().onVoiceListeningStop();
        }
    }

    /**
     * Returns the existing recognizer if there is one. A new recognizer gets this instance as its
     * listener, so the callbacks below fire.
     */
    private SpeechRecognizer createSpeechRecognizer() {
        if (speechRecognizer != null) {
            return speechRecognizer;
        }

        SpeechRecognizer retval = SpeechRecognizer.createSpeechRecognizer(AppCore.getContext());

        retval.setRecognitionListener(this);

        return retval;
    }

    public static Intent createRecognizerIntent(String language) {
        String action;

        // API 16 and later use the hands-free voice search action; older versions use the general
        // speech recognition action.
        action = Build.VERSION.SDK_INT >= 16 ? RecognizerIntent.ACTION_VOICE_SEARCH_HANDS_FREE : RecognizerIntent.ACTION_RECOGNIZE_SPEECH;
        Intent recognizer_intent = new Intent(action);

        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, true);
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, AppCore.getContext().getPackageName());

        recognizer_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        recognizer_intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS_VARIANTS);
        // Partial results are off, so onPartialResults does nothing and prevPartialResult is
        // filled only from final results.
        recognizer_intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false);

        // Both silence-length extras are passed as Long values of 10000 ms.
        recognizer_intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(10000));
        recognizer_intent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", new Long(10000));

        if (Build.VERSION.SDK_INT >= 16) {
            recognizer_intent.putExtra(RecognizerIntent.EXTRA_SECURE, true);
        }

        recognizer_intent.putExtra("android.speech.extra.DICTATION_MODE", true);

        if (NetworkManager.isWiFiAvailable(AppCore.getContext()) && ControllersSsidHelper.isSsidOfControllerWithAnyStatus(ImWiFiManager.getInstance().getSsid())) {
            // в сети контроллера предпочитаем офлайн-распознавание
            recognizer_intent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE,true);
        }

        return recognizer_intent;
    }

    /**
     * turnOnBeepPending is true only for automatic restarts from onStopListening, where the stream
     * gets muted. Starts from the user and from unsuspending pass false.
     */
    private void startSpeechRecognition(String language, boolean turnOnBeepPending) {
        // сбрасываем возможно установленный флаг
        stopListeningFromUi = false;

        // A suspended listener never opens the SCO link and never creates a recognizer.
        if (suspendNextStartListening) {
            return;
        }

        try {
            // подключаем блютуз sco канал
            am.startBluetoothSco();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() Exception = " + e);
        }

        // устанавливаем громкость в 0, но только не вызывая старт из UI
        if (!startListeningFromUi && turnOnBeepPending) {
            turnOffBeep();
        }

        // сбрасываем возможно установленный флаг
        startListeningFromUi = false;

        // запоминаем текущий язык
        this.language = language;

        // интент для слушателя
        Intent recognizer_intent = createRecognizerIntent(language);

        // текущий экземпляр слушателя
        if (speechRecognizer == null) {
            // After cancelListening the field is null, so each restart builds a new recognizer.
            speechRecognizer = createSpeechRecognizer();
        }

        try {
            // вызываем слушатель
            speechRecognizer.startListening(recognizer_intent);

            // A background thread unmutes the stream after 2000 ms unless a suspension began in
            // the meantime, so the mute from an automatic restart lasts about two seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // если был вызов не с UI и не была suspend остановка
                    if (!startListeningFromUi && !suspendNextStartListening) {
                        // включаем звук
                        turnOnBeep();
                    }
                }
            }).start();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() Exception = " + e);
            // tryStopListening sets stopListeningFromUi, so a failed start ends in stopListening
            // instead of another restart, and State goes back to not listening.
            tryStopListening();
        }
    }

    /**
     * Выключить звук бипов слушателя
     */
    private void turnOffBeep() {
        // Mutes STREAM_MUSIC with ADJUST_MUTE on API 23 and later, and with setStreamMute before
        // that. If the call fails, beepOn stays true so a later call tries again.
        if (!beepOn) {
            return;
        }

        try {
            // выключаем звук
            if (Build.VERSION.SDK_INT >= 23) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
            } else {
                am.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }

            beepOn = false;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOffBeep() Exception = " + e);
        }
    }

    /**
     * Включить звук бипов слушателя
     */
    private void turnOnBeep() {
        // Mirrors turnOffBeep and does nothing unless this class muted the stream.
        if (beepOn) {
            return;
        }

        try {
            // включаем звук
            if (Build.VERSION.SDK_INT >= 23) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
            } else {
                am.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }

            beepOn = true;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "turnOnBeep() Exception = " + e);
        }
    }

    /**
     * Each cancel is followed by onStopListening, which either restarts recognition or finishes
     * the stop.
     */
    private void stopSpeechRecognition() {
        // остановить слушать
        cancelListening();
        onStopListening();
    }

    /**
     * Отменить прослушку
     */
    private void cancelListening() {
        // завершить слушать
        try {
            // отключаем блютуз sco канал
            am.stopBluetoothSco();

            // а также вызываем стоп распознавателя
            if (speechRecognizer != null) {
                // Stopping comes before destroySpeechRecognizer cancels and destroys the
                // recognizer. cancelListening never restarts recognition itself, which is why
                // suspendListening uses it directly.
                speechRecognizer.stopListening();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "cancelListening() Exception = " + e);
        }

        // destroy
        destroySpeechRecognizer();
    }

    /**
     * Завершить слушатель
     */
    private void destroySpeechRecognizer() {
        // The field is cleared even when cancel or destroy throws, so isListening reports false
        // afterwards.
        if (speechRecognizer == null) {
            return;
        }

        try {
            // отменить текущий слушатель
            speechRecognizer.cancel();

            speechRecognizer.destroy();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "destroySpeechRecognizer() Exception = " + e);
        }

        // чистим его
        speechRecognizer = null;
    }

    // вызывается когда начинается слушать
    @Override
    public void onReadyForSpeech(Bundle bundle) {
        Control.getInstance().onVoiceListeningStart();
    }

    @Override
    public void onError(int error_code) {
        // Every stopSpeechRecognition call ends in onStopListening. Unless the stop came from
        // stopListening, both calls in this method restart recognition, and the second replaces
        // the first.
        stopSpeechRecognition();
        showErrorToast(error_code);

        // передаем в обработчик распознавание которое не успело вернуть колбек
        handleResult(prevPartialResult);

        // Control is told about the error after the accumulated text, even an empty string, has
        // been handed to handleResult.
        Control.getInstance().onErrorVoiceListening();

        // останавливаем прослушку
        stopSpeechRecognition();
    }

    /**
     * Automatic restarts pass turnOnBeepPending as true, so the stream is muted while they run.
     */
    private void onStopListening() {
        // если принудительно не просили остановить, то опять слушать
        if (!stopListeningFromUi) {
            startSpeechRecognition(language, true);
            return;
        }

        // включаем динамик
        am.setSpeakerphoneOn(true);

        // When stopListening started this path, State already reads not listening, so this call
        // only clears the suspend flag. After a failed start it also resets State.
        stopListening();
    }

    /**
     * Only logs the error code and passes it to the callback from the last startListening.
     * Exceptions thrown by the callback are logged, not rethrown.
     */
    private void showErrorToast(int error_code) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showErrorToast() errorCode = " + error_code);

        try {
            if (mCallback != null) {
                mCallback.notifyUserVoiceCommandError(error_code);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showErrorToast() Exception = " + e);
        }
    }

    @Override
    public void onResults(Bundle bundle) {
        ArrayList<String> listeningResults = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the first formatted variant is used, which matches the single result requested.
        String listeningResultTag = VoiceTagFormatter.formatVoiceTags(listeningResults).get(0);

        if (prevPartialResult.equals("")) {
            prevPartialResult = listeningResultTag;
        }

        // Fragments build up across restarts. With prevPartialResult "turn on" and a new result
        // "light", the text becomes "turn on light". A later "turn on light now" already contains
        // it and is used as it is.
        if (!listeningResultTag.contains(prevPartialResult)) {
            listeningResultTag = prevPartialResult + " " + listeningResultTag;
        }

        prevPartialResult = listeningResultTag;

        handleResult(listeningResultTag);

        // слушаем дальше, если было получено распознавание в итоге от слушателя
        onStopListening();
    }

    /**
     * Обработать результат распознавания
     *
     */
    private void handleResult(String listeningResult) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "handleResult() listeningResult = " + listeningResult);

        // Control.onVoiceCommand runs on a separately started DaemonThread, so this callback does
        // not wait for the command to be handled.
        new DaemonThread(new Runnable() {
            @Override
            public void run() {
                Control.getInstance().onVoiceCommand(listeningResult);
            }
        }).start();
    }

    @Override
    public void onPartialResults(Bundle bundle) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float v) {
    }

    @Override
    public void onBufferReceived(byte[] bytes) {

    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * The callback is replaced only when the listening state actually changes. A stop passes null,
     * so errors after it reach no callback.
     */
    private class State {

        private boolean mListening;

        void setListening(boolean listening, IVoiceCommandsListenerCallback callback) {

            if (mListening == listening) {
                return;
            }

            // The fields are updated before tryStartListening or tryStopListening runs, so a
            // nested stopListening from onStopListening sees the new state and returns early.
            mCallback = callback;
            startedAndNotStopFromUi = listening;
            mListening = listening;

            if (listening) {
                tryStartListening();
            } else {
                tryStopListening();
            }
        }
    }

    /**
     * Включен ли или приостановлен слушатель
     */
    public boolean isListeningOrSuspended() {
        // During a suspension the recognizer is null, so only this method, not isListening, still
        // reports true.
        return (speechRecognizer != null || suspendNextStartListening);
    }

    /**
     * Включен ли слушатель
     */
    public boolean isListening() {
        return (speechRecognizer != null);
    }

    /**
     * Suspending unmutes the stream, turns the speakerphone on, destroys the recognizer without
     * restarting it and tells Control. Resuming mutes the stream, turns the speakerphone on and
     * starts recognition again, and the delayed thread unmutes two seconds later.
     */
    public void setSuspendNextStartListening(boolean state) {
        // состояние не изменилось
        if (suspendNextStartListening == state) {
            return;
        }

        // Set before suspendListening or unsuspendListening runs, so startSpeechRecognition sees
        // the new value.
        suspendNextStartListening = state;

        if (state) {
            // включаем звук
            turnOnBeep();

            // включаем динамик
            am.setSpeakerphoneOn(true);

            suspendListening();
            Control.getInstance().onVoiceListeningSuspend();
        } else {
            // выключаем звук
            turnOffBeep();

            // включаем динамик
            am.setSpeakerphoneOn(true);

            unsuspendListening();
        }
    }

    /**
     * Поставить досрочно на паузу слушатель
     */
    private void suspendListening() {
        // останавливаем слушатель
        cancelListening();
    }

    /**
     * Снять с паузы слушатель
     */
    private void unsuspendListening() {
        startSpeechRecognition(language, false);
    }

    /**
     * Запущена ли прослушка из UI и не остановлена
     */
    public boolean isStartedAndNotStoppedFromUi() {
        return startedAndNotStopFromUi;
    }

    /**
     * Receives the recognizer error codes passed on from onError.
     */
    public interface IVoiceCommandsListenerCallback {

        void notifyUserVoiceCommandError(int errorCode);
    }

    /**
     * Runs r later on the main thread through a handler bound to the main looper.
     */
    public void postOnUiThread(Runnable r) {
        HANDLER_OF_UI_THREAD.post(r);
    }
}
