/*
 * Runs one voice-command session with the platform SpeechRecognizer, then either forwards the best
 * phrase to AppCore's model or lists all recognized phrases as tappable items. On resume,
 * startSpeechRecognition first secures the RECORD_AUDIO permission, through the system request, a
 * rationale dialog or the app settings screen, then recreates the recognizer and starts a daemon
 * checker thread. Partial results collect in voicePartialResult; listening stops once they stop
 * changing for VOICE_WAITING_TIMEOUT ms, and stopSpeechRecognition hands them to
 * sendResultOrShowVariants on the UI thread, while onResults does the same for final results. The
 * flags, the partial-result list and its timestamps are shared between the UI thread, the
 * recognizer callbacks and the checker thread.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagFormatter;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.PermissionsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class VoiceActivity extends Activity implements RecognitionListener {


    private final static String TAG = "1m_cVoiceActivity";
    private final static String TAG_LOG = "cVoiceActivity ";
    /**
     * Milliseconds without change in partial results after which listening stops, used both by the
     * checker thread and by onPartialResults.
     */
    public final static int VOICE_WAITING_TIMEOUT = 1500;
    private final static int MAX_RESULTS_VARIANTS = 3;

    /**
     * Recreated on every start and set to null by destroySpeechRecognizer, so every use checks it
     * for null first.
     */
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;

    /**
     * True from startSpeechRecognition until a stop, result or pause; the voice button uses it to
     * toggle between starting and stopping.
     */
    private boolean isListening = false;
    /**
     * When false, onPartialResults never stops listening on its own, leaving only the checker
     * thread to do so.
     */
    private boolean needStopListeningAfterWaitingTimeout;

    private TextView tvVariantsAbsent;
    private CheckBox cbFirstVariant;
    private Button butVoice;
    private LinearLayout mainLL;
    private LinearLayout variantsContainer;
    /**
     * One shared params instance applied to every variant item, with small side and bottom margins
     * and no top margin.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Newest non-empty set of formatted partial phrases; replaced, not appended to, once a
     * differing set arrives, and emptied after it is delivered so it is never sent twice.
     */
    private ArrayList<String> voicePartialResult = new ArrayList<>();
    /**
     * Time the current phrase set was first stored or last replaced; used to see that the text has
     * stayed the same.
     */
    private long lastNewPartialResultsTime = 0;
    /**
     * Time of any partial-results callback, even an empty or unchanged one; the checker thread
     * compares against it.
     */
    private long lastPartialResultsTime = 0;
    /**
     * Loop flag for the checker thread; clearing it lets the thread end within one 10 ms sleep.
     */
    private boolean waitingTimeoutCheckerNeedWork;

    /**
     * Request codes that tell a first permission request from the repeat made after the rationale
     * dialog, so a second denial only shows a toast.
     */
    private static final int PERMISSIONS_RECORD_AUDIO = 0;
    private static final int PERMISSIONS_RECORD_AUDIO_AFTER_RATIONAL = 1;

    /**
     * Request code for the app settings screen, checked in onActivityResult.
     */
    private static final int APP_SETTINGS_FOR_PERMISSION = 2;
    /**
     * True while the rationale dialog is on screen; it blocks recognition starts and a second
     * dialog until a dialog button clears it.
     */
    private boolean adPermissionRationaleShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // layout uses it.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);

        // Order matters: the views must be found before setObjectsListeners attaches listeners to
        // the button and checkbox.
        initInnerObjects();
        initViewObjects();
        setObjectsListeners();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) this.findViewById(android.R.id.content));
    }

    private void initInnerObjects() {
        // Registers this activity as listener, so every recognizer callback below arrives here.
        speechRecognizer =  createSpeechRecognizer();
        // The language extra may be absent; it is logged and passed on to the intent builder as it
        // is.
        String language = getIntent().getStringExtra("voice_lang");
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initInnerObjects() language = " + language);

        recognizerIntent = createRecognizerIntent(language);
        needStopListeningAfterWaitingTimeout = true;
        // Defaults to true when the preference was never written, which keeps the partial-result
        // stop enabled.
        boolean isWifiWithInternetAtStart = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext()).getBoolean("is_wifi_with_internet_at_start", true);
        // Example: Wi-Fi is available and the stored flag is false, so the partial-result stop in
        // onPartialResults is switched off for this session.
        boolean isWiFiOnWithoutInternet = NetworkManager.isWiFiAvailable(AppCore.getContext()) && !isWifiWithInternetAtStart;
        if (isWiFiOnWithoutInternet) needStopListeningAfterWaitingTimeout = false;
    }

    private SpeechRecognizer createSpeechRecognizer(){
        SpeechRecognizer speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
        return speechRecognizer;
    }

    /**
     * Static so the same recognizer intent can be built without an activity instance; it delegates
     * to VoiceCommandsListener.
     */
    public static Intent createRecognizerIntent(String language) {
        return VoiceCommandsListener.createRecognizerIntent(language);
    }

    private void initViewObjects() {
        createLayoutParamsForItem();
        initMainLL();
        initCheckBoxFirstVariant();
        initVariantContainer();
        initTextViewVariantsAbsentVoice();
    }

    private void createLayoutParamsForItem() {
        Resources res = AppCore.getContext().getResources();
        int marginDefaultS = (int) res.getDimension(R.dimen.layout_margin_s);
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(marginDefaultS, 0, marginDefaultS, marginDefaultS);
    }

    private void initMainLL() {
        mainLL = (LinearLayout) findViewById(R.id.voice_main_ll);
    }

    private void initCheckBoxFirstVariant() {
        cbFirstVariant = (CheckBox) findViewById(R.id.chbox_voice_first_variant);
        cbFirstVariant.setChecked(PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand());
    }

    private void initVariantContainer() {
        variantsContainer = (LinearLayout) findViewById(R.id.voice_variants_container);
        // The list of phrases is shown only when the first phrase is not sent automatically.
        int variantsVisibility = !PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand() ? View.VISIBLE : View.GONE;
        variantsContainer.setVisibility(variantsVisibility);
    }

    private void initTextViewVariantsAbsentVoice() {
        tvVariantsAbsent = (TextView) findViewById(R.id.voice_variants_absent);
    }

    private void setObjectsListeners() {
        setButVoiceListeners();
        setCheckBoxFirstVariantOnClickListener();
    }

    private void setButVoiceListeners() {
        try {
            butVoice = (Button) findViewById(R.id.but_voice);
            // The compat loader builds the vector microphone icon, which is set as the button's
            // top drawable; any failure is logged and the activity still opens.
            VectorDrawableCompat vDrawableCompat = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.microphone, null);
            butVoice.setCompoundDrawablesWithIntrinsicBounds(null, vDrawableCompat, null, null);

            setButVoiceOnTouchListener();
            setButVoiceOnClickListener();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButStartListener() Exception e = " + e);
        }
    }

    private void setButVoiceOnTouchListener() {
        try {
            butVoice.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Changes the label as soon as the finger goes down; returning false lets the
                    // click still reach the click listener.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        setFocusToVoiceButton();
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButVoiceOnTouchListener() Exception = " + e);
        }
    }

    private void setButVoiceOnClickListener() {
        try {
            butVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same button toggles: a tap while listening stops and delivers what was
                    // heard, otherwise it clears the old phrases and starts over.
                    if (isListening) {
                        stopSpeechRecognition();
                    } else {
                        removeOldVariantsFromContainer();
                        startSpeechRecognition();
                    }
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButStartListener() Exception e = " + e);
        }
    }

    private void startSpeechRecognition() {
        // Without the permission nothing is started; the request or rationale flow restarts
        // recognition once the permission is granted.
        boolean permissionDontGranted = !PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.RECORD_AUDIO);
        if (permissionDontGranted){
            // While the rationale dialog is up, a start from onResume or the button does nothing,
            // so the permission request is not repeated over the dialog.
            if (adPermissionRationaleShown)
                return;
            requestRecordAudioPermission();
            return;
        }

        try{
            AudioManager am = (AudioManager) AppCore.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // Opens the Bluetooth SCO audio link so a paired headset microphone can feed the
                // recognizer; destroySpeechRecognizer stops it.
                am.startBluetoothSco();
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() Exception e = " + e);
        }

        setFocusToVoiceButton();
        // A fresh recognizer is made for each session, which drops any callbacks still bound to
        // the previous one.
        if (speechRecognizer != null) speechRecognizer.destroy();
        speechRecognizer = createSpeechRecognizer();
        try{
            // A failure here only logs and shows an error toast; the code below still runs and
            // marks the session as listening.
            speechRecognizer.startListening(recognizerIntent);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() Exception = " + e);
            String message = AppCore.getContext().getResources().getString(R.string.voice_listening_error);
            ToastUtils.showErrToast(AppCore.getContext(), message);
        }
        isListening = true;

        // Clearing the list means the checker thread cannot stop at once on phrases left from the
        // previous session.
        voicePartialResult = new ArrayList<>();
        lastPartialResultsTime = System.currentTimeMillis();

        startWaitingTimeoutChecker();
    }

    /**
     * Polls every 10 ms on a daemon thread. Example: a non-empty partial set with the last
     * callback at t=1000 ms makes it call stopSpeechRecognition at the first check after t=2500 ms
     * and exit. It also ends when a stop, onResults or onPause clears
     * waitingTimeoutCheckerNeedWork.
     */
    private void startWaitingTimeoutChecker(){
        waitingTimeoutCheckerNeedWork = true;
        Thread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                while (waitingTimeoutCheckerNeedWork) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    boolean hasPartialResultsOld = System.currentTimeMillis() > lastPartialResultsTime + VOICE_WAITING_TIMEOUT;
                    // Needs at least one non-empty phrase set, so silence alone never ends the
                    // session here; the recognizer's own timeouts and errors handle that case.
                    if (voicePartialResult.size() > 0 && hasPartialResultsOld){
                        stopSpeechRecognition();
                        break;
                    }
                }

            }
        });
        thread.start();
    }

    private void stopSpeechRecognition() {
        // Posted to the UI thread because the checker thread calls it; the view, recognizer and
        // delivery steps all have to run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeFocusFromVoiceButton();
                if (speechRecognizer != null){
                    speechRecognizer.stopListening();
                }
                // Cancels and releases the recognizer, so onResults may never arrive after this;
                // the collected partial phrases take its place.
                destroySpeechRecognizer();
                isListening = false;
                waitingTimeoutCheckerNeedWork = false;

                // Both a partial-result stop and the checker can queue this runnable; the list is
                // replaced after delivery, so the later run finds it empty and sends nothing.
                if (voicePartialResult.size() > 0) {
                    sendResultOrShowVariants(voicePartialResult);
                    voicePartialResult = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Shows the speak prompt on the button and moves focus to it while listening.
     */
    private void setFocusToVoiceButton() {
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_speak));
        mainLL.clearFocus();
        butVoice.requestFocus();
    }

    /**
     * Restores the start label and moves focus back to the main layout.
     */
    private void removeFocusFromVoiceButton() {
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_start));
        butVoice.clearFocus();
        mainLL.requestFocus();
    }

    private void setCheckBoxFirstVariantOnClickListener() {
        try {
            cbFirstVariant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Saves the choice so later sessions and sendResultOrShowVariants follow it.
                    PreferencesHelper.setUseFirstVariantAtHandlingByVoiceCommand(isChecked);

                    int newVariantsState = isChecked ? View.GONE : View.VISIBLE;
                    variantsContainer.setVisibility(newVariantsState);

                    // Turning the option on sends the first phrase already listed, if any, and
                    // closes the activity.
                    if (isChecked) {
                        sendFirstVariantIfItExist();
                    }
                }
            });
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setCheckBoxFirstVariantOnClickListener() Exception e = " + e);
        }
    }

    private void sendFirstVariantIfItExist(){
        String variant = getFirstVariant();
        // An empty string means there is no listed phrase, so nothing is sent and the activity
        // stays open.
        if (!variant.equals("")) {
            sendResult(variant);
            finish();
        }
    }

    /**
     * Reads the text of the first item in the container; with an empty container getChildAt
     * returns null, and the caught exception yields the empty string.
     */
    private String getFirstVariant(){
        try{
            View variantView = variantsContainer.getChildAt(0);
            TextView firstVariant = (TextView) variantView.findViewById(R.id.voice_variant_text);
            return firstVariant.getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first launch only the help dialog appears and recognition waits for a tap; on
        // every later resume listening starts automatically.
        if (isFirstVoiceActivityLaunch()) {
            showHelpForFirstLaunch();
            setVoiceActivityWasLaunched();
        } else {
            startSpeechRecognition();
        }
    }

    @Override
    protected void onPause() {
        // Ends the checker thread and releases the recognizer and SCO link; onResume starts a new
        // session.
        waitingTimeoutCheckerNeedWork = false;
        isListening = false;
        destroySpeechRecognizer();
        super.onPause();
    }

    private boolean isFirstVoiceActivityLaunch() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the help counts as unseen until setVoiceActivityWasLaunched stores
        // false.
        boolean needShowTagsOfSettingVoiceTags = sp.getBoolean("voice_need_show_tags_of_setting_voice_tags", true);
        return needShowTagsOfSettingVoiceTags;
    }

    private void showHelpForFirstLaunch() {
        showVoiceTagsHelpDialog();
    }

    private void showVoiceTagsHelpDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, ThemeHelper.getIdInResourceAlertDialogTheme());
        alertDialogBuilder.setView(createViewForVoiceTagsHelpDialog());
        alertDialogBuilder.setCancelable(true);

        DialogInterface.OnClickListener payListener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };

        String butText = getResources().getString(R.string.but_close_title);
        alertDialogBuilder.setPositiveButton(butText, payListener);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Called before show so the dialog window gets no title bar, leaving only the custom text
        // view.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Button colors are applied in onShow because the dialog buttons are only
                // reachable once the dialog is shown.
                ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), alertDialog);
            }
        });
        alertDialog.show();

    }

    private View createViewForVoiceTagsHelpDialog() {
        TextView textView = new TextView(this);

        String text = getTextForVoiceTagsHelpDialog();
        textView.setText(text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(ThemeHelper.getMainTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_big));
        textView.setLayoutParams(createLayoutParamsForTextInHelpDialog());

        return textView;
    }

    /**
     * Builds a leading line break, the help prefix, then the voice-tag action name in quotes on
     * its own line, ending with a line break.
     */
    private String getTextForVoiceTagsHelpDialog() {
        String result = "\n";
        String prefix = this.getResources().getString(R.string.voice_tags_help_dialog_text);
        result += prefix + "\n\"" + this.getResources().getString(R.string.action_voice_tags) + "\"\n";
        return result;
    }

    private LinearLayout.LayoutParams createLayoutParamsForTextInHelpDialog() {
        Resources res = AppCore.getContext().getResources();
        // With COMPLEX_UNIT_PX applyDimension returns the value unchanged, so the margin is the
        // large layout margin in pixels, truncated to int.
        int marginDefaultL = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.layout_margin_l), res.getDisplayMetrics());
        LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LLParams.setMargins(marginDefaultL, 0, marginDefaultL, marginDefaultL);
        return LLParams;
    }

    private void setVoiceActivityWasLaunched() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        // Stores the flag asynchronously via apply; isFirstVoiceActivityLaunch reads false from
        // then on.
        editor.putBoolean("voice_need_show_tags_of_setting_voice_tags", false);
        editor.apply();
    }

    @Override
    public void onError(int errorCode) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onError() errorCode = " + errorCode);
        // Stopping first still delivers any partial phrases collected before the error, then the
        // toast explains the error.
        stopSpeechRecognition();
        showErrorToast(errorCode);
    }

    private void showErrorToast(final int errorCode) {
        Resources res = getResources();
        String message = res.getString(R.string.voice_tags_listening_error_try_again);

        // The message starts as the generic try-again text; only the cases below replace it, so
        // audio and busy errors keep it.
        switch (errorCode) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            case SpeechRecognizer.ERROR_NETWORK:
                // A network error adds either the try-again text or an offline-recognition hint,
                // chosen by getVocabularyError.
                message = res.getString(R.string.voice_tags_listening_error_network_error) + ". " + getVocabularyError();
                break;

            case SpeechRecognizer.ERROR_SERVER:
            case SpeechRecognizer.ERROR_CLIENT:
                boolean isConnected = (NetworkManager.isWiFiAvailable(VoiceActivity.this) || NetworkManager.isGprsConnected(VoiceActivity.this));
                // A server or client error is treated as the offline case only when neither Wi-Fi
                // nor mobile data is available.
                if (!isConnected) message = getVocabularyError();
                break;

            case SpeechRecognizer.ERROR_AUDIO:
                break;

            case SpeechRecognizer.ERROR_NO_MATCH:
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = res.getString(R.string.voice_tags_listening_error_try_again);
                break;

            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = res.getString(R.string.voice_tags_listening_error_permission);
                break;

            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
        }

        ToastUtils.showToast(VoiceActivity.this, message);
    }

    /**
     * Offers the offline hint only when neither Wi-Fi nor mobile data is available; otherwise it
     * gives the generic try-again text.
     */
    private String getVocabularyError(){
        boolean connected = NetworkManager.isWiFiAvailable(VoiceActivity.this) || NetworkManager.isGprsConnected(VoiceActivity.this);
        return connected ? AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_again) : getVocabularyErrorByOSVersion();
    }

    private String getVocabularyErrorByOSVersion(){
        String message;
        // Below Jelly Bean the message says offline recognition is unavailable; from Jelly Bean on
        // it suggests downloading it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            message = AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_offline_disable);
        } else {
            message = AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_download_offline);
        }
        return message;
    }

    @Override
    public void onResults(Bundle results) {
        // Clearing the partial list before delivery means a stop runnable still queued finds
        // nothing to send a second time.
        voicePartialResult = new ArrayList<>();
        isListening = false;
        waitingTimeoutCheckerNeedWork = false;

        ArrayList<String> variants = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Final phrases get the same formatting as the partial ones, so both paths deliver strings
        // in one form.
        variants = VoiceTagFormatter.formatVoiceTags(variants);

        String cmdsInStr = Arrays.toString(variants.toArray());
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onResults() variants = " + cmdsInStr);

        stopListeningAndSendResults(variants);
    }

    /**
     * Shows the phrase with its first letter upper-cased as a short toast, then passes the
     * unchanged phrase to the model.
     */
    private void sendResult(String command) {
        showResultForUser(command);
        AppCore.getModel().onVoiceCommand(command);
    }

    private void showResultForUser(String command) {
        command = Converter.upperFirst(command);
        ToastUtils.showToast(this, command, Toast.LENGTH_SHORT);
    }

    private void showVariants(ArrayList<String> variants) {
        // An empty list shows the no-variants text instead of items.
        if (variants.size() == 0) {
            showTextViewAbsentVariants();
        } else {
            hideTextViewAbsentVariants();
            addVariantsToContainer(variants);
        }
    }

    private void showTextViewAbsentVariants() {
        tvVariantsAbsent.setVisibility(View.VISIBLE);
    }

    private void hideTextViewAbsentVariants() {
        tvVariantsAbsent.setVisibility(View.GONE);
    }

    private void removeOldVariantsFromContainer() {
        try {
            variantsContainer.removeAllViews();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeOldVariantsFromContainer() Exception = " + e);
        }
    }

    private void addVariantsToContainer(ArrayList<String> variants) {
        for (final String voiceTag : variants) {
            addVoiceTagVariantToContainer(voiceTag);
        }
    }

    private void addVoiceTagVariantToContainer(final String voiceTag) {
        try {
            // Inflated without a parent; the shared params set next give its width and margins.
            final View variantItem = getLayoutInflater().inflate(R.layout.voice_variant_item, null, false);
            TextView variantItemText = (TextView) variantItem.findViewById(R.id.voice_variant_text);
            variantItemText.setText(voiceTag);
            variantItem.setLayoutParams(itemLayoutParams);
            // Tapping an item sends that exact phrase and closes the activity.
            variantItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendResult(voiceTag);
                    finish();
                }
            });
            variantsContainer.addView(variantItem);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addVoiceTagVariantToContainer() Exception = " + e);
        }
    }


    /**
     * Stops the SCO link even when no recognizer exists, then cancels and destroys the recognizer;
     * nulling the field lets repeated calls from stop, results and pause skip the second part.
     */
    private void destroySpeechRecognizer() {
        try{
            AudioManager am = (AudioManager) AppCore.getContext().getSystemService(Context.AUDIO_SERVICE);
            am.stopBluetoothSco();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "destroySpeechRecognizer() Exception = " + e);
        }

        if (speechRecognizer == null) return;

        try{
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "destroySpeechRecognizer() Exception = " + e);
        }
        speechRecognizer = null;
    }


    /**
     * Required by RecognitionListener; these speech events are not used, as stopping is driven by
     * partial results and the checker thread.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {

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

    @Override
    public void onEndOfSpeech() {

    }


    /**
     * Stops listening once the text holds still. Example: ["open door"] first at t=0 is stored;
     * ["open"] at t=800 is contained but 0+1500 is not before 800; ["open door"] at t=1600 is
     * contained and 1500 is before 1600, so listening stops. ["open the door"] at t=900 instead
     * replaces the set and restarts its clock at 900.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
        // Set before any early return, so even empty callbacks keep the checker thread from
        // firing.
        lastPartialResultsTime = System.currentTimeMillis();
        ArrayList<String> results = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        results = VoiceTagFormatter.formatVoiceTags(results);

        // A single empty phrase after formatting counts as no result.
        if (results.size() == 1 && results.get(0).equals(""))
            results = new ArrayList<>();

        boolean voicePartialResultEmpty = voicePartialResult.size() == 0;
        boolean newPartialResultEmpty = results.size() == 0;
        boolean bothResultsEmpty = voicePartialResultEmpty && newPartialResultEmpty;
        if (bothResultsEmpty)
            return;

        boolean isFirstNotEmptyResult = voicePartialResult.size() == 0 && results.size() > 0;
        if (isFirstNotEmptyResult) {
            lastNewPartialResultsTime = System.currentTimeMillis();
            voicePartialResult.addAll(results);

        } else {

            // An empty new set counts as contained, so silence after a phrase can also meet the
            // stop condition.
            boolean haveSuchVariants = isPrevResultsContainsAllNewResult(voicePartialResult, results);

            boolean stopListening = needStopListeningAfterWaitingTimeout && lastNewPartialResultsTime + VOICE_WAITING_TIMEOUT < System.currentTimeMillis() && haveSuchVariants;
            if (stopListening)
                stopSpeechRecognition();

            if (!haveSuchVariants) {
                lastNewPartialResultsTime = System.currentTimeMillis();
                voicePartialResult = new ArrayList<>();
                voicePartialResult.addAll(results);
            }
        }
    }

    /**
     * Releases the recognizer and restores the button before delivery, because delivery may finish
     * the activity.
     */
    private void stopListeningAndSendResults(final ArrayList<String> variants) {
        destroySpeechRecognizer();
        removeFocusFromVoiceButton();
        sendResultOrShowVariants(variants);
    }

    private void sendResultOrShowVariants(ArrayList<String> variants) {
        // With the first-phrase option on, the activity closes even when nothing was recognized;
        // otherwise the phrases or the empty-list text are shown.
        if (PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand()) {
            if (variants.size() > 0)
                sendResult(variants.get(0));
            finish();
        } else {
            showVariants(variants);
        }
    }

    /**
     * True when each new phrase is a substring of at least one previous phrase, and true for an
     * empty new list. Example: prev ["turn on light"] with new ["turn on"] gives true, with new
     * ["turn on lights"] gives false.
     */
    public static boolean isPrevResultsContainsAllNewResult(ArrayList<String> prevResults, ArrayList<String> newResults){
        for (String newResult : newResults){
            boolean haveSuchResults = false;
            for (String prevResult : prevResults) {
                if (prevResult.contains(newResult)) {
                    haveSuchResults = true;
                    break;
                }
            }
            if (!haveSuchResults) return false;
        }
        return true;
    }

    @Override
    public void onEvent(int eventType, Bundle params) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from app settings without the permission only shows the denial toast; onResume
        // then runs the usual start path.
        if (requestCode == APP_SETTINGS_FOR_PERMISSION) {
            if (!PermissionsHelper.isPermissionGranted(AppCore.getContext(), Manifest.permission.RECORD_AUDIO)) {
                showToastLocationDeniedRestricts();
            }
        }
    }

    private void openApplicationSettings(){
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, APP_SETTINGS_FOR_PERMISSION);
    }

    private void requestRecordAudioPermission(){
        requestPermissionWithRationaleIfNecessary(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * When the system advises a rationale, the app's explanation dialog comes first; otherwise the
     * permission is requested directly.
     */
    public void requestPermissionWithRationaleIfNecessary(String permission) {
        boolean permissionRationaleShown = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        if (permissionRationaleShown) {
            showPermissionRationaleDialog(permission, false);
        } else {
            requestPermissionByLabel(permission, false);
        }
    }

    private void showPermissionRationaleDialog(final String permission, final boolean deniedWithNeverAskAgain){

        String permissionRationale = PermissionsHelper.getPermissionRationale(AppCore.getContext(), permission);
        // With no rationale text the permission is requested directly under the first-request
        // code.
        if (permissionRationale.equals("")){
            requestPermissionByLabel(permission, false);
        } else {
            if (adPermissionRationaleShown)
                return;

            final Resources res = AppCore.getContext().getResources();

            AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeHelper.getIdInResourceAlertDialogTheme());
            String dialogTitle = res.getString(R.string.permission_rationale_dialog_title);
            builder.setTitle(dialogTitle);
            builder.setMessage(permissionRationale);

            String butPositive = res.getString(R.string.permission_rationale_dialog_but_positive);
            DialogInterface.OnClickListener listenerPositive = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int arg1){
                    VibrateHelper.vibrateIfNecessary();
                    // Denied with never ask again means the system will not prompt, so the user is
                    // sent to the app settings screen with a toast naming the permission group.
                    if (deniedWithNeverAskAgain){
                        String title = PermissionsHelper.getPermissionGroupTitle(AppCore.getContext(), permission);
                        String message = AppCore.getContext().getString(R.string.permission_rationale_app_settings, title);
                        ToastUtils.showToast(AppCore.getContext(), message);
                        openApplicationSettings();
                    } else {
                        // The repeat request uses the after-rationale code, so a second denial
                        // ends in a toast instead of this dialog again.
                        requestPermissionByLabel(permission, true);
                    }
                    adPermissionRationaleShown = false;
                    dialog.dismiss();
                }
            };
            builder.setPositiveButton(butPositive, listenerPositive);

            String butNegative = res.getString(R.string.permission_rationale_dialog_but_negative);
            DialogInterface.OnClickListener listenerNegative = new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int arg1){
                    VibrateHelper.vibrateIfNecessary();
                    showToastLocationDeniedRestricts();
                    adPermissionRationaleShown = false;
                    dialog.dismiss();
                }
            };
            builder.setNegativeButton(butNegative, listenerNegative);

            // Not cancelable, so only the two buttons close it and clear
            // adPermissionRationaleShown.
            builder.setCancelable(false);

            adPermissionRationaleShown = true;
            final AlertDialog d = builder.create();
            d.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ViewHelper.decorButtonsOfAlertDialogByCurrentTheme(AppCore.getContext(), d);
                }
            });
            d.show();
        }
    }

    /**
     * Only RECORD_AUDIO is mapped to a request; any other permission name does nothing.
     */
    private void requestPermissionByLabel(String permission, boolean afterRationale){
        if (permission.equals(Manifest.permission.RECORD_AUDIO))
            requestPermissionRecordAudio(afterRationale);
    }

    private void requestPermissionRecordAudio(boolean afterRationale) {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                afterRationale ? PERMISSIONS_RECORD_AUDIO_AFTER_RATIONAL : PERMISSIONS_RECORD_AUDIO );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, // The request code passed in requestPermissions
                                           String permissions[], int[] grantResults) {
        if (requestCode == PERMISSIONS_RECORD_AUDIO) {
            // Only one permission is requested, so exactly one grant result is expected; an empty
            // array, as on a cancelled request, is ignored.
            if (grantResults.length == 1) handlePermissionLocationResponse(grantResults[0]);

        } else if (requestCode ==  PERMISSIONS_RECORD_AUDIO_AFTER_RATIONAL) {
            if (grantResults.length == 1) handlePermissionRecordAudioResponseAfterRational(grantResults[0]);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void handlePermissionLocationResponse(int grantResult){
        if (grantResult == PackageManager.PERMISSION_DENIED){
            // After a denial, a false rationale flag from the system means never ask again was
            // chosen, which sends the dialog to the settings route.
            showPermissionRationaleDialog(Manifest.permission.RECORD_AUDIO, !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO));
        } else {
            startSpeechRecognition();
        }
    }

    private void handlePermissionRecordAudioResponseAfterRational(int grantResult) {
        // A denial after the rationale only shows the restrictions toast; no further dialog is
        // opened.
        if (grantResult == PackageManager.PERMISSION_DENIED) {
            showToastLocationDeniedRestricts();
        } else {
            startSpeechRecognition();
        }
    }

    /**
     * Uses the helper's text describing what is lost without recording audio.
     */
    private void showToastLocationDeniedRestricts() {
        String message = PermissionsHelper.getPermissionDeniedRestrictions(this, Manifest.permission.RECORD_AUDIO);
        ToastUtils.showErrToast(this, message);
    }

}
