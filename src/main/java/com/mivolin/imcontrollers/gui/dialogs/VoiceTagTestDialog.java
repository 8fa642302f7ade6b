/*
 * Runs a speech-recognition test of one voice tag inside a dialog and reports by toast whether the
 * top recognized phrase matches the tag. onCreateDialog reads the language and tag from the
 * arguments, builds the views, wires the button and starts listening at once. A session ends in
 * one of four ways: final results, an error, a button press, or silence detected either in
 * onPartialResults or by a daemon thread that polls every 100 ms. Recognizer callbacks and that
 * thread share voicePartialResult and the flags below, so any stop goes through
 * stopSpeechRecognition, which posts its work to the UI thread.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.voice.VoiceAssistant;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagFormatter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.VoiceActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Implements RecognitionListener itself, so each recognizer built in createSpeechRecognizer
 * reports straight back into this fragment.
 */
public class VoiceTagTestDialog extends DialogFragment implements RecognitionListener {
    private final static String TAG = "1m_VoiceTagTestDialog";
    private final static String TAG_LOG = "VoiceTagTestDialog ";

    /**
     * A new recognizer is created on every start, and destroySpeechRecognizer sets this field back
     * to null.
     */
    private SpeechRecognizer speechRecognizer;

    /**
     * Built once per dialog from the language argument and reused for every listening session.
     */
    private Intent recognizerIntent;

    // use this to start and trigger a speech recognition
    private Button butVoice;

    private LinearLayout mainLL;

    /**
     * Expected phrase, shown as the dialog heading and compared by checkVariants against the first
     * recognized variant.
     */
    private String testingTag;

    /**
     * Decides whether a button click stops the current session or starts a new one.
     */
    private boolean isListening = false;
    //последняя версия partial-результата
    private ArrayList<String> voicePartialResult = new ArrayList<>();
    //время последнего нового partial-результата
    private long lastNewPartialResultsTime = 0;

    /**
     * Set on every partial-result callback, even an empty one; the checker thread stops listening
     * 1500 ms after the last such callback.
     */
    private long lastPartialResultsTime = 0;
    //для фонового потока, который ждёт когда нужно завершить распознавание при отсутствии новых результатов
    private boolean waitingTimeoutCheckerNeedWork;

    /**
     * Static, so the value set by the latest newInstance call applies to every instance; it gates
     * only the early stop in onPartialResults, not the checker thread.
     */
    private static boolean needStopListeningAfterWaitingTimeout;

    /**
     * The flag becomes false only when Wi-Fi is available and the preference
     * "is_wifi_with_internet_at_start" is explicitly false (it defaults to true); in every other
     * case listening may stop early on repeated partial results.
     */
    public static VoiceTagTestDialog newInstance( String voiceLangIso, String voiceTag) {
        VoiceTagTestDialog fragment = new VoiceTagTestDialog();
        needStopListeningAfterWaitingTimeout = true;

        boolean isWiFiNeedRemindAboutWaitInternet= PreferenceManager.getDefaultSharedPreferences(AppCore.getContext()).
                getBoolean("is_wifi_with_internet_at_start", true);

        if (NetworkManager.isWiFiAvailable(AppCore.getContext()) && !isWiFiNeedRemindAboutWaitInternet)
            needStopListeningAfterWaitingTimeout=false;
        Bundle args = new Bundle();
        args.putString("voice_lang", voiceLangIso);
        args.putString("voice_testing_tag", voiceTag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * testingTag must be read before initViewObjects, which displays it. The views must exist
     * before startSpeechRecognition, because it changes the button text and focus.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String voiceLangIso;

        voiceLangIso = getArguments().getString("voice_lang");
        testingTag = getArguments().getString("voice_testing_tag");

        recognizerIntent = VoiceActivity.createRecognizerIntent(voiceLangIso);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.voice_test_dialog, new LinearLayout(getActivity()), false);

        Dialog dialog = buildDialog(contentView);
        initViewObjects(contentView);

        setViewListeners();

        startSpeechRecognition();

        return dialog;

    }

    /**
     * Clearing the flag makes the checker thread leave its loop within one 100 ms sleep, so it
     * cannot call stopSpeechRecognition on a destroyed fragment afterwards.
     */
    @Override
    public void onDestroy() {
        waitingTimeoutCheckerNeedWork = false;
        isListening = false;
        if (speechRecognizer != null)
            destroySpeechRecognizer();
        super.onDestroy();
    }

    /**
     * Uses the application context from AppCore rather than the activity, and registers this
     * fragment for the callbacks.
     */
    private SpeechRecognizer createSpeechRecognizer(){
        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(AppCore.getContext());
        recognizer.setRecognitionListener(this);
        return recognizer;
    }

    private Dialog buildDialog(View contentView) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
                ThemeHelper.getIdInResourceAlertDialogTheme());
        alertDialogBuilder.setView(contentView);

        String title = AppCore.getContext().getResources().
                getString(R.string.voice_test_dialog_title);
        alertDialogBuilder.setCustomTitle(createDialogTitle(title));

        return alertDialogBuilder.create();
    }

    /**
     * The dialog_title layout is cast directly to TextView, so its root view must be a TextView.
     */
    private View createDialogTitle(String title){
        LayoutInflater titleInflater = getActivity().getLayoutInflater();
        View newTitleView = titleInflater.inflate(R.layout.dialog_title, null);
        TextView textTitle = (TextView) newTitleView;
        textTitle.setText(title);
        return  newTitleView;
    }

    private void initViewObjects(View contentView) {
        initMainLL(contentView);
        initTextViewVoiceTagTitle(contentView);
        initButVoice(contentView);
    }

    /**
     * FontHelper walks this layout to apply the app fonts. mainLL is kept because it takes the
     * focus whenever the button gives it up.
     */
    private void initMainLL(View contentView) {
        mainLL = contentView.findViewById(R.id.voice_test_main_ll);

        ViewGroup mainViewGroup = mainLL;
        FontHelper.replaceFonts(AppCore.getContext(), mainViewGroup);
    }

    private void initTextViewVoiceTagTitle(View contentView) {
        TextView voiceTagTitle = contentView.findViewById(R.id.voice_tag_test_title);
        voiceTagTitle.setText(testingTag);
    }

    /**
     * The button is kept in a field because its label and focus change with each start and stop.
     */
    private void initButVoice(View contentView) {
        butVoice= contentView.findViewById(R.id.but_test_voice);


        //изображение микрофона над текстом кнопки задаётся через VectorDrawableCompat
        VectorDrawableCompat microphone = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.microphone, null);
        butVoice.setCompoundDrawablesWithIntrinsicBounds(null, microphone, null, null);
    }

    private void setViewListeners() {
        setButVoiceOnTouchListener();
        setButVoiceOnClickListener();
    }

    /**
     * Returning false leaves the touch unconsumed, so the click listener still fires; on
     * ACTION_DOWN the button already shows its speaking state before the click starts a session.
     */
    private void setButVoiceOnTouchListener() {
        try {
            butVoice.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        setFocusToVoiceButton();
                    return false;
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButVoiceOnTouchListener() Exception = " + e);
        }
    }


    /**
     * Toggles between sessions: while listening, a click ends the session and checks whatever
     * partial result is held.
     */
    private void setButVoiceOnClickListener() {
        try {
            butVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isListening) {
                        stopSpeechRecognition();
                    } else {//пред этим работает setOnTouchListener
                        startSpeechRecognition();
                    }
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButStartListener() Exception e = " + e);
        }
    }


    /**
     * Posted to the UI thread because the checker thread also calls this. The held partial result
     * is checked and then replaced with an empty list, so if a second stop arrives it finds
     * nothing and shows no second toast.
     */
    private void stopSpeechRecognition() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    removeFocusFromVoiceButton();

                    if (speechRecognizer != null)
                        speechRecognizer.stopListening();

                    destroySpeechRecognizer();

                    isListening = false;

                    waitingTimeoutCheckerNeedWork = false;

                    if (voicePartialResult.size() > 0) {
                        checkVariants(voicePartialResult);
                        voicePartialResult = new ArrayList<>();
                    }

                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "stopSpeechRecognition() " + "Exception = " + e);
        }
    }

    /**
     * Each start uses a fresh recognizer, because every stop destroys the previous one. The
     * listening flag and the silence checker are set after startListening.
     */
    private void startSpeechRecognition(){
        setFocusToVoiceButton();

        speechRecognizer=createSpeechRecognizer();
        try {
            speechRecognizer.startListening(recognizerIntent);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() " +
                    "Exception = " + e);
            ToastUtils.showErrToast(AppCore.getContext(),
                    AppCore.getContext().getResources().getString(R.string.voice_listening_error));

        }

        isListening = true;
        startWaitingTimeoutChecker();
    }

    /**
     * Each pass sleeps 100 ms and then stops only if a partial result is held. Example: last
     * partial callback at t=10000, a check at 11600 exceeds 11500 and stops; the loop then breaks,
     * or ends sooner once the flag is cleared elsewhere.
     */
    private void startWaitingTimeoutChecker() {
        waitingTimeoutCheckerNeedWork = true;
        Thread daemonThread=new DaemonThread(new Runnable() {
            @Override
            public void run() {
                while (waitingTimeoutCheckerNeedWork) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //попытка остановить только при наличии partial-результата в partialResult
                    if ((voicePartialResult.size() > 0) &&
                            (System.currentTimeMillis() > (lastPartialResultsTime + 1500))) {
                        stopSpeechRecognition();

                        break;
                    }
                }
            }
        });
        daemonThread.start();
    }



    /**
     * Puts the button into its listening look; the main layout is cleared first so that focus
     * moves to the button.
     */
    private void setFocusToVoiceButton() {
        //сделать кнопку активной
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_speak));
        mainLL.clearFocus();
        butVoice.requestFocus();

    }

    /**
     * Restores the start label and hands focus back to the main layout, the reverse of
     * setFocusToVoiceButton.
     */
    private void removeFocusFromVoiceButton() {
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_start));

        //передать фокус главному лайауту
        butVoice.clearFocus();
        mainLL.requestFocus();
    }

    /**
     * Stops first so that any partial result already heard is still checked, then explains the
     * error.
     */
    @Override
    public void onError(int error) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onError() errorCode = " + error);
        stopSpeechRecognition();
        showErrorToast(error);
    }

    /**
     * With neither Wi-Fi nor mobile data, the advice depends on SDK level: below 16 one offline
     * message, otherwise the other. When any connection exists, the user is just asked to try
     * again.
     */
    private String getVocabularyError() {
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) &&
                !NetworkManager.isGprsConnected(AppCore.getContext())) {
            if (Build.VERSION.SDK_INT < 16)
                return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_offline_disable);
            else
                return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_download_offline);
        } else {
            return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_again);
        }
    }

    /**
     * Maps the recognizer error code to a message. Network errors get the network text, ". ", and
     * the connectivity advice. Server and client errors get that advice only when offline. A
     * permission error gets its own text, and any other code gets try-again. Exceptions, such as
     * resources being unavailable on a detached fragment, are only logged.
     */
    private void showErrorToast(int errorCode) {
        try {
            Resources res = getResources();

            String errorMessage;

            switch (errorCode) {
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                case SpeechRecognizer.ERROR_NETWORK: {
                    errorMessage = res.getString(R.string.voice_tags_listening_error_network_error) + ". ";

                    errorMessage += getVocabularyError();
                    break;
                }
                case SpeechRecognizer.ERROR_SERVER:
                case SpeechRecognizer.ERROR_CLIENT: {
                    if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) &&
                            !NetworkManager.isGprsConnected(AppCore.getContext())) {
                        errorMessage = getVocabularyError();
                    } else {
                        errorMessage = getString(R.string.voice_tags_listening_error_try_again);
                    }
                    break;
                }
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: {
                    errorMessage =
                            res.getString(R.string.voice_tags_listening_error_permission);
                    break;
                }
                default: {
                    errorMessage =
                            res.getString(R.string.voice_tags_listening_error_try_again);
                    break;
                }
            }

            ToastUtils.showToast(AppCore.getContext(), errorMessage);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "showErrorToast() Exception = " + e);
        }
    }

    /**
     * The partial list is replaced first, so a stop posted by the checker finds nothing to check
     * again. Clearing the flag ends the checker, and a missing result list counts as empty, which
     * shows the failure toast.
     */
    @Override
    public void onResults(Bundle results) {
        voicePartialResult = new ArrayList<>();
        isListening = false;
        waitingTimeoutCheckerNeedWork = false;
        ArrayList<String> voiceExpr = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (voiceExpr == null) voiceExpr = new ArrayList<>();

        removeFocusFromVoiceButton();
        destroySpeechRecognizer();

        checkVariants(voiceExpr);
    }

    /**
     * Only the first, top-ranked variant is compared with the tag; an empty list always counts as
     * a failure.
     */
    private void checkVariants(ArrayList<String> voiceExpr) {
        if (!voiceExpr.isEmpty() && VoiceAssistant.isRightEntity(testingTag, voiceExpr.get(0))) {
            ToastUtils.showSuccessToast(AppCore.getContext(),
                    AppCore.getContext().getResources().getString(R.string.voice_test_success));
        }else {
            ToastUtils.showErrToast(AppCore.getContext(),
                    AppCore.getContext().getResources().getString(R.string.voice_test_failed));
        }
    }

    /**
     * finally nulls the field even when cancel or destroy throws, so later null checks see no
     * recognizer.
     */
    private void destroySpeechRecognizer() {
        try{
        speechRecognizer.cancel();
        speechRecognizer.destroy();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "destroySpeechRecognizer() Exception = " + e);
        }
        finally {
            speechRecognizer=null;
        }
    }

    /**
     * The timestamp is taken before any filtering, so even empty callbacks postpone the checker
     * thread's stop.
     */
    @Override
    public void onPartialResults(Bundle bundle) {
        lastPartialResultsTime = System.currentTimeMillis();
        ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (data == null) data = new ArrayList<>();
        // After formatting, a lone empty string is treated as no result, and nothing happens while
        // both the held and new lists are empty.
        data = VoiceTagFormatter.formatVoiceTags(data);

        if (data.size() == 1 && data.get(0).equals("")) {
            data = new ArrayList<>();
        }
        if (voicePartialResult.size() == 0 && data.size() == 0){
                return;
        }

        // The first non-empty partial is stored and starts the 1500 ms window measured by
        // lastNewPartialResultsTime.
        if (voicePartialResult.size() == 0 && data.size() > 0) {
            lastNewPartialResultsTime = System.currentTimeMillis();
            voicePartialResult.addAll(data);
        } else {
            // Example: a partial first stored at t=1000, then a callback at t=2600 for which
            // isPrevResultsContainsAllNewResult returns true. 1000+1500 < 2600, so listening stops
            // if the static flag allows it. A false result instead replaces the held list and
            // restarts the window.
            boolean prevSliceContainedEntirelyNew = VoiceActivity.isPrevResultsContainsAllNewResult(voicePartialResult, data);
            if (needStopListeningAfterWaitingTimeout &&
                    ((lastNewPartialResultsTime + 1500) < System.currentTimeMillis()) && prevSliceContainedEntirelyNew) {
                stopSpeechRecognition();
            }

            if (!prevSliceContainedEntirelyNew) {
                lastNewPartialResultsTime = System.currentTimeMillis();
                voicePartialResult = new ArrayList<>();
                voicePartialResult.addAll(data);
            }
        }


    }

    /**
     * Not used; this dialog reacts only to partial results, final results and errors.
     */
    @Override
    public void onReadyForSpeech(Bundle bundle) {

    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }


    /**
     * The end of speech is not handled here; the session ends through onResults, an error or one
     * of the two silence checks.
     */
    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onEvent(int events, Bundle bundle) {
    }


}
