/*
 * Records one spoken phrase with Android's SpeechRecognizer and hands the chosen text to the
 * target fragment through VoiceTagInputDialogListener. onCreateDialog inflates the layout, wires
 * the button and checkbox, and starts listening at once. Recognition ends in one of three ways:
 * final results arrive in onResults, the user taps the button, or onPartialResults and a
 * background watchdog thread decide the phrase is complete. Every ending then applies the same
 * choice: with the first-variant preference on, the top formatted result is sent and the dialog
 * closes; otherwise each result becomes a tappable row. The partial result list and two boolean
 * flags are shared between the recognizer callbacks, the watchdog thread and the UI thread.
 */
package com.mivolin.imcontrollers.gui.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.network.NetworkManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagFormatter;
import com.mivolin.core_1msmartphone.model.voice.VoiceTagInputDialogListener;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.VoiceActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Dialog fragment that also acts as its own RecognitionListener, so each SpeechRecognizer it
 * creates reports straight back into this instance.
 */
public class VoiceTagInputDialog  extends DialogFragment implements RecognitionListener{

    private static final String TAG = "1m_" + VoiceTagInputDialog.class.getSimpleName();
    /**
     * Prefix for log lines written through MivoLinLogWriter; some methods below build their log
     * text inline instead.
     */
    private static final String TAG_LOG = VoiceTagInputDialog.class.getSimpleName() + " ";
    /**
     * Taken from the target fragment in onCreateDialog; if no target was set it stays null, and
     * sendResult then only logs instead of delivering the tag.
     */
    private VoiceTagInputDialogListener dialogResultListener;

    private Button butVoice;
    private CheckBox cbFirstVariant;
    private LinearLayout variantsContainer;
    private TextView tvVariantsAbsent;
    /**
     * One shared LayoutParams object, built once in createLayoutParamsForItem and reused for every
     * variant row added to the container.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private LinearLayout mainLL;
    /**
     * Recreated on every start and set back to null by destroySpeechRecognizer, so a null value
     * means no session is active or the last one has been torn down.
     */
    private SpeechRecognizer speechRecognizer;
    private Intent recognizerIntent;
    /**
     * Decides what the voice button does on click: stop the current session when true, or clear
     * old rows and start a new one when false.
     */
    private boolean isListening = false;
    /**
     * Collected partial hypotheses of the current session, already formatted. The code replaces
     * this list with a fresh one instead of clearing it, and stopSpeechRecognition treats a
     * non-empty list as the final result.
     */
    private ArrayList<String> voicePartialResult = new ArrayList<>();
    /**
     * Time of the last partial callback that brought content not already held in
     * voicePartialResult; onPartialResults measures its 1500 ms quiet window from here.
     */
    private long lastNewPartialResultsTime = 0;
    /**
     * Time of the last partial callback of any kind; the watchdog thread stops listening once 1500
     * ms pass after it while partial results are held.
     */
    private long lastPartialResultsTime = 0;
    /**
     * Loop condition for the watchdog thread; set true when listening starts and false on stop,
     * final results or view destruction, which lets the thread exit.
     */
    private boolean waitingTimeoutCheckerNeedWork;
    /**
     * Static, so it is shared by every instance and is overwritten by each call to newInstance; it
     * gates only the early stop inside onPartialResults, not the watchdog thread.
     */
    private static boolean needStopListeningAfterWaitingTimeout;
    /**************************************************************************************************/


    public static VoiceTagInputDialog newInstance(String lang){
        // Factory that stores the recognition language in the arguments and, as a side effect,
        // resets the static early-stop flag for the session about to open.
        VoiceTagInputDialog fragment = new VoiceTagInputDialog();
        needStopListeningAfterWaitingTimeout = true;
        // Reads a stored flag that defaults to true when it was never written.
        boolean isWifiWithInternetAtStart = PreferenceManager.getDefaultSharedPreferences(AppCore.getContext()).getBoolean("is_wifi_with_internet_at_start", true);
        // The early stop in onPartialResults is disabled only when Wi-Fi is available now and the
        // stored flag is false; in every other combination it stays enabled.
        if(NetworkManager.isWiFiAvailable(AppCore.getContext()) && !isWifiWithInternetAtStart){
            needStopListeningAfterWaitingTimeout = false;
        }

        Bundle args = new Bundle();
        args.putString("voice_lang", lang);
        fragment.setArguments(args);
        return fragment;
    }
    /**************************************************************************************************/


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if a target fragment is set but does not implement
        // VoiceTagInputDialogListener.
        dialogResultListener = (VoiceTagInputDialogListener) getTargetFragment();

        String lang = getArguments().getString("voice_lang");
        recognizerIntent = createRecognizerIntent(lang);
        // The throwaway LinearLayout only supplies layout parameters for inflation; with
        // attachToRoot false the view is not added to it, and the AlertDialog becomes its parent.
        View viewInVA = getActivity().getLayoutInflater().inflate(R.layout.activity_voice, new LinearLayout(getActivity()), false);
        Dialog dialog = buildDialog(viewInVA);
        // Views must be looked up before listeners are set and before listening starts, because
        // startSpeechRecognition immediately changes butVoice and mainLL through
        // setFocusToVoiceButton.
        initViewObjects(viewInVA);
        // Listeners are attached after initViewObjects has set the checkbox from the preference,
        // so that initial setChecked call does not fire the change listener and send a result.
        setViewListeners();
        // Listening begins as soon as the dialog is built, so the user does not have to press the
        // button for the first attempt.
        startSpeechRecognition();

        return dialog;
    }
    /**************************************************************************************************/


    private SpeechRecognizer createSpeechRecognizer(){
        // Uses the application context, so the recognizer does not hold onto the activity, and it
        // registers this dialog for all recognition callbacks.
        SpeechRecognizer speechRecognizer = SpeechRecognizer.createSpeechRecognizer(AppCore.getContext());
        speechRecognizer.setRecognitionListener(this);
        return speechRecognizer;
    }
    /**************************************************************************************************/


    private Intent createRecognizerIntent(String lang){
        // Intent building is delegated to VoiceActivity, so this dialog and that activity use the
        // same recognition settings.
        return VoiceActivity.createRecognizerIntent(lang);
    }
    /**************************************************************************************************/


    private Dialog buildDialog(View viewInVA){
        // The AlertDialog theme is looked up at runtime from ThemeHelper, so the dialog follows
        // the app's current theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeHelper.getIdInResourceAlertDialogTheme());
        builder.setView(viewInVA);
        String title = AppCore.getContext().getResources().getString(R.string.voice_input_dialog_title);
        builder.setCustomTitle(createDialogTitle(title));
        return builder.create();
    }
    /**************************************************************************************************/


    private View createDialogTitle(String titleText){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent because the builder attaches it as the custom title; the root of
        // dialog_title is cast directly to TextView, so that layout's root must be a TextView.
        View titleView = inflater.inflate(R.layout.dialog_title, null);
        ((TextView)titleView).setText(titleText);

        return titleView;
    }
    /**************************************************************************************************/


    private void initViewObjects(View viewInVA){
        // Row parameters are built first so they are ready before any variant row can be added.
        createLayoutParamsForItem();
        initMainLL(viewInVA);
        initButVoice(viewInVA);
        initCheckBoxFirstVariant(viewInVA);
        initVariantContainer(viewInVA);
        initTextViewVariantsAbsentVoice(viewInVA);
    }
    /**************************************************************************************************/


    private void createLayoutParamsForItem(){
        // getDimension returns a float pixel value, which the cast truncates, for example 12.75
        // becomes 12.
        int marginInPixels = (int)AppCore.getContext().getResources().getDimension(R.dimen.layout_margin_s);
        itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins go on the left, right and bottom of each row and none on top, so consecutive
        // rows are spaced by the bottom margin alone.
        itemLayoutParams.setMargins(marginInPixels, 0, marginInPixels, marginInPixels);
    }
    /**************************************************************************************************/


    private void initMainLL(View viewInVA){
        mainLL = (LinearLayout)viewInVA.findViewById(R.id.voice_main_ll);
    }
    /**************************************************************************************************/


    private void initButVoice(View view){
        butVoice = (Button)view.findViewById(R.id.but_voice);
        Resources resources = AppCore.getContext().getResources();
        // The microphone vector is loaded through VectorDrawableCompat so it also loads on API
        // levels without native vector drawables, and it is placed above the button text.
        Drawable iconVoice = VectorDrawableCompat.create(resources, R.drawable.microphone, null);
        butVoice.setCompoundDrawablesWithIntrinsicBounds(null, iconVoice, null, null);
    }
    /**************************************************************************************************/


    private void initCheckBoxFirstVariant(View view){
        cbFirstVariant = (CheckBox) view.findViewById(R.id.chbox_voice_first_variant);
        // The checkbox mirrors the stored preference each time the dialog is created.
        cbFirstVariant.setChecked(PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand());
    }
    /**************************************************************************************************/


    private void initVariantContainer(View view){
        variantsContainer = (LinearLayout)view.findViewById(R.id.voice_variants_container);
        // In first-variant mode the container stays hidden, because results are sent straight away
        // and no rows need to be shown.
        int variantsContainerVisibility = PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand() ? View.GONE : View.VISIBLE;
        variantsContainer.setVisibility(variantsContainerVisibility);
    }
    /**************************************************************************************************/


    private void initTextViewVariantsAbsentVoice(View view){
        tvVariantsAbsent = (TextView)view.findViewById(R.id.voice_variants_absent);
    }
    /**************************************************************************************************/


    private void setViewListeners(){
        setButVoiceOnTouchListener();
        setButVoiceOnClickListener();
        setCheckBoxFirstVariantOnClickListener();
    }
    /**************************************************************************************************/


    private void setButVoiceOnTouchListener(){
        try{
            // Touch is handled separately from click so that the label switches to the speaking
            // state as soon as the finger goes down.
            butVoice.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        setFocusToVoiceButton();
                    }
                    // Returning false leaves the touch unconsumed, so the click listener below
                    // still receives the tap.
                    return false;
                }
            });
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setButVoiceOnTouchListener() Exception = " + e);
        }
    }
    /**************************************************************************************************/


    private void setButVoiceOnClickListener(){
        try{
            butVoice.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The same button toggles the session: while listening, a tap ends it and
                    // delivers any partial results collected so far.
                    if(isListening){
                        stopSpeechRecognition();
                    }else{
                        // Rows from the previous attempt are removed only here, before a restart;
                        // showVariants itself only appends rows.
                        removeOldVariantsFromContainer();
                        startSpeechRecognition();
                    }
                }
            });
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog setButStartListener() Exception e = " + e);
        }
    }
    /**************************************************************************************************/


    private void startSpeechRecognition(){
        // Sets the button label to the speaking text and moves focus to the button before the
        // recognizer exists.
        setFocusToVoiceButton();
        // A fresh recognizer is made for every session because destroySpeechRecognizer discards
        // the previous one after each stop or result.
        speechRecognizer = createSpeechRecognizer();
        try{
            speechRecognizer.startListening(recognizerIntent);
        }catch (Exception e){
            // A failure to start is reported to the user as a toast in addition to the log entry.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "startSpeechRecognition() Exception = " + e);
            String text = AppCore.getContext().getResources().getString(R.string.voice_listening_error);
            ToastUtils.showErrToast(AppCore.getContext(), text);
        }
        isListening = true;
        // The watchdog runs next to the recognizer for this session, so silence after some partial
        // results ends listening even if no final result ever arrives.
        startWaitingTimeoutChecker();
    }
    /**************************************************************************************************/


    private void startWaitingTimeoutChecker(){
        waitingTimeoutCheckerNeedWork = true;
        // Runs on a DaemonThread, so this polling loop runs off the UI thread.
        Thread thread = new DaemonThread(new Runnable() {
            @Override
            public void run() {
                while (waitingTimeoutCheckerNeedWork){
                    try {
                        // Polls every 100 ms; an interrupt simply ends that sleep early, and the
                        // loop checks again.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {}
                    // Nothing is stopped until at least one partial hypothesis is held, so the
                    // recognizer is not cut off while the user has not started speaking.
                    if(voicePartialResult.size() > 0){
                        // Example: if the last partial callback came at 10000 ms, the poll at
                        // 11600 ms sees 11600 > 11500 and stops; the poll at 11400 ms keeps
                        // waiting.
                        if(System.currentTimeMillis() > lastPartialResultsTime + 1500){
                            stopSpeechRecognition();
                            // Leaves the loop immediately, since stopSpeechRecognition also clears
                            // the loop flag, but that clearing happens later on the UI thread.
                            break;
                        }
                    }
                }
            }
        });
        thread.start();
    }
    /**************************************************************************************************/


    private void stopSpeechRecognition(){
        try{
            // Posted to the UI thread because this is also called from the watchdog thread and
            // touches views; if the fragment is detached, getActivity() is null and the exception
            // is caught and logged below.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeFocusFromVoiceButton();
                    if(speechRecognizer != null){
                        // stopListening is followed at once by destroySpeechRecognizer, which
                        // cancels and destroys the recognizer and sets the field to null.
                        speechRecognizer.stopListening();
                    }
                    destroySpeechRecognizer();
                    isListening = false;
                    waitingTimeoutCheckerNeedWork = false;
                    // Collected partial results are treated as the final answer here, because the
                    // session was ended early and the recognizer has just been destroyed.
                    if(voicePartialResult.size() > 0){
                        sendResultOrShowVariants(voicePartialResult);
                        // A new empty list replaces the old one after it is handed on, so the next
                        // session starts with no partial results.
                        voicePartialResult = new ArrayList<>();
                    }
                }
            });
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "stopSpeechRecognition() Exception = " + e);
        }
    }
    /**************************************************************************************************/


    private void setFocusToVoiceButton(){
        // Sets the label that indicates speech is being taken, and moves focus from the main
        // layout to the button.
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_speak));
        mainLL.clearFocus();
        butVoice.requestFocus();
    }
    /**************************************************************************************************/


    private void removeFocusFromVoiceButton(){
        // The reverse of setFocusToVoiceButton: the label returns to the start text and focus goes
        // back to the main layout.
        butVoice.setText(AppCore.getContext().getResources().getString(R.string.voice_tags_but_start));
        butVoice.clearFocus();
        mainLL.requestFocus();
    }
    /**************************************************************************************************/


    private void setCheckBoxFirstVariantOnClickListener(){
        try{
            cbFirstVariant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The choice is saved immediately, so it also applies to later dialogs and to
                    // results that arrive while this dialog is open.
                    PreferencesHelper.setUseFirstVariantAtHandlingByVoiceCommand(isChecked);
                    int visibility = isChecked ? View.GONE : View.VISIBLE;
                    variantsContainer.setVisibility(visibility);
                    if(isChecked){
                        // Turning the option on after variants are already shown sends the top row
                        // and closes the dialog, the same outcome as if it had been on from the
                        // start.
                        sendFirstVariantIfItExist();
                    }
                }
            });
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog setCheckBoxFirstVariantOnClickListener() Exception e = " + e);
        }
    }
    /**************************************************************************************************/


    private void sendFirstVariantIfItExist(){
        String firstVariant = getFirstVariant();
        // An empty string means there is no row to send, so the dialog stays open.
        if(!firstVariant.equals("")){
            sendResult(firstVariant);
            dismiss();
        }
    }
    /**************************************************************************************************/


    private String getFirstVariant(){
        // Reads the first row of the container rather than a stored list, so it returns the first
        // variant currently on screen.
        View itemVoiceVariant = variantsContainer.getChildAt(0);
        // getChildAt returns null for an empty container, and that case is mapped to the empty
        // string that callers check for.
        if(itemVoiceVariant == null){
            return "";
        }
        TextView tvVoiceVariantText = (TextView)itemVoiceVariant.findViewById(R.id.voice_variant_text);
        try{
            return tvVoiceVariantText.getText().toString();
        }catch (Exception e){
            return "";
        }
    }
    /**************************************************************************************************/


    @Override
    public void onError(int errorCode) {
        String errorMessage = "VoiceTagInputDialog onError() errorCode = " + errorCode;
        MivoLinLogWriter.getInstance().addLog(errorMessage);
        // Stopping first delivers any partial results already held, then the error toast is shown
        // on top.
        stopSpeechRecognition();
        showErrorToast(errorCode);
    }
    /**************************************************************************************************/


    private void showErrorToast(int errorCode){
        try {
            Resources resources = AppCore.getContext().getResources();
            String text;
            // Network timeouts and network errors get the network message followed by the message
            // getVocabularyError picks, joined by ". ".
            if(errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT || errorCode == SpeechRecognizer.ERROR_NETWORK){
                text = resources.getString(R.string.voice_tags_listening_error_network_error) + ". " + getVocabularyError();
            }else if(errorCode == SpeechRecognizer.ERROR_SERVER || errorCode == SpeechRecognizer.ERROR_CLIENT){
                // Server and client errors count as an offline problem only when neither Wi-Fi nor
                // a mobile data connection is available; otherwise the user is just asked to try
                // again.
                if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) && !NetworkManager.isGprsConnected(AppCore.getContext())) {
                    text = getVocabularyError();
                } else{
                    // Uses the fragment's getString, which throws when the fragment is not
                    // attached; the catch below logs that case instead of showing a toast.
                    text = getString(R.string.voice_tags_listening_error_try_again);
                }
            }else if(errorCode == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS){
                text = resources.getString(R.string.voice_tags_listening_error_permission);
            }else{
                text = resources.getString(R.string.voice_tags_listening_error_try_again);
            }
            ToastUtils.showToast(AppCore.getContext(), text);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog showErrorToast() Exception = " + e);
        }
    }
    /**************************************************************************************************/


    private String getVocabularyError(){
        // Chooses the wording by connectivity: offline devices get advice about offline
        // recognition, and online devices get the generic try-again text.
        if (!NetworkManager.isWiFiAvailable(AppCore.getContext()) && !NetworkManager.isGprsConnected(AppCore.getContext())) {
            // On API levels below 16 the offline message is the offline_disable text; from 16 up
            // it is the try_download_offline text.
            if (Build.VERSION.SDK_INT < 16) {
                return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_offline_disable);
            } else {
                return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_download_offline);
            }
        } else {
            return AppCore.getContext().getResources().getString(R.string.voice_tags_listening_error_try_again);
        }
    }
    /**************************************************************************************************/


    @Override
    public void onResults(Bundle results) {
        // Final results replace anything gathered from partial callbacks, so the partial list is
        // dropped before these results are processed.
        voicePartialResult = new ArrayList<>();
        isListening = false;
        // Clearing the loop flag lets the watchdog thread exit on its next poll, within about 100
        // ms.
        waitingTimeoutCheckerNeedWork = false;
        ArrayList<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A missing results list is treated as an empty one, so the empty-result path below shows
        // the no-variants text instead of crashing.
        if(resultList == null){
            resultList = new ArrayList<>();
        }
        // Results go through the same formatter as partial results, so both paths offer the user
        // text in the same form.
        resultList = VoiceTagFormatter.formatVoiceTags(resultList);
        destroySpeechRecognizer();
        removeFocusFromVoiceButton();
        // Same branch as sendResultOrShowVariants: in first-variant mode the dialog closes even
        // with no results, and nothing is sent.
        if(PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand()){
            if(resultList.size() > 0){
                sendResult(resultList.get(0));
            }
            dismiss();
        }else{
            showVariants(resultList);
        }
    }
    /**************************************************************************************************/


    private void destroySpeechRecognizer(){
        // Safe to call repeatedly: after the first call the field is null and later calls return
        // at once.
        if(speechRecognizer == null){
            return;
        }
        try{
            // cancel then destroy; a failure in either is only logged, and the field is set to
            // null regardless so a new recognizer is created on the next start.
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog destroySpeechRecognizer() Exception = " + e);
        }
        speechRecognizer = null;
    }
    /**************************************************************************************************/


    private void sendResult(String voiceTag){
        // A missing listener is only logged, so the dialog still dismisses normally after this
        // call.
        if(dialogResultListener != null){
            dialogResultListener.onVoiceTagInputted(voiceTag);
        }else{
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog sendResult() dialogResultListener");
        }
    }
    /**************************************************************************************************/


    private void showVariants(ArrayList<String> voiceVariants){
        // An empty list shows the no-variants text; a non-empty one hides that text and appends
        // one row per entry, in the given order.
        if(voiceVariants.size() == 0){
            showTextViewAbsentVariants();
        }else{
            hideTextViewAbsentVariants();
            addVariantsToContainer( voiceVariants);
        }
    }
    /**************************************************************************************************/


    private void showTextViewAbsentVariants(){
        tvVariantsAbsent.setVisibility(View.VISIBLE);
    }
    /**************************************************************************************************/


    private void hideTextViewAbsentVariants(){
        tvVariantsAbsent.setVisibility(View.GONE);
    }
    /**************************************************************************************************/


    private void removeOldVariantsFromContainer(){
        try{
            variantsContainer.removeAllViews();
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog removeOldVariantsFromContainer() Exception = " + e);
        }
    }
    /**************************************************************************************************/


    private void addVariantsToContainer(ArrayList<String> voiceVariants){
        // Rows are appended in list order, so the first entry becomes child 0, which
        // getFirstVariant later reads.
        for(String voiceTag: voiceVariants){
            addVoiceTagVariantToContainer(voiceTag);
        }
    }
    /**************************************************************************************************/


    private void addVoiceTagVariantToContainer(final String voiceTag){
        // A failure while building one row is logged and skipped, so the remaining rows are still
        // added.
        try{
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated without a parent; the shared itemLayoutParams set below supply its width
            // and margins.
            View viewItem = inflater.inflate(R.layout.voice_variant_item, null, false);
            TextView tvVoiceVariantText = (TextView)viewItem.findViewById(R.id.voice_variant_text);
            tvVoiceVariantText.setText(voiceTag);
            viewItem.setLayoutParams(itemLayoutParams);
            // Tapping any row sends that row's text, captured in the final parameter, and closes
            // the dialog.
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendResult(voiceTag);
                    dismiss();
                }
            });
            variantsContainer.addView(viewItem);
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("VoiceTagInputDialog addVoiceTagVariantToContainer() Exception = " + e);
        }
    }
    /**************************************************************************************************/


    @Override
    public void onPartialResults(Bundle partialResults) {
        // Every partial callback, including empty or repeated ones, resets the watchdog's 1500 ms
        // silence timer.
        lastPartialResultsTime = System.currentTimeMillis();
        ArrayList<String> newVoicePartialResult = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if(newVoicePartialResult == null){
            newVoicePartialResult = new ArrayList<>();
        }
        newVoicePartialResult = VoiceTagFormatter.formatVoiceTags(newVoicePartialResult);
        // A list holding a single empty string after formatting counts as no result at all.
        if(newVoicePartialResult.size() == 1 && newVoicePartialResult.get(0).equals("")){
            newVoicePartialResult = new ArrayList<>();
        }
        // Three cases: nothing held and nothing new is ignored; the first non-empty set is stored
        // and starts the quiet window; after that, new sets are compared against the held ones.
        if(voicePartialResult.size() == 0 && newVoicePartialResult.size() == 0){
            return;
        }else if(voicePartialResult.size() == 0 && newVoicePartialResult.size() > 0){
            lastNewPartialResultsTime = System.currentTimeMillis();
            voicePartialResult.addAll(newVoicePartialResult);
        }else{
            // Whether the new set adds anything is judged by
            // VoiceActivity.isPrevResultsContainsAllNewResult, the same check VoiceActivity uses.
            boolean prevResultsContainsAllNewResult = VoiceActivity.isPrevResultsContainsAllNewResult(voicePartialResult, newVoicePartialResult);
            // Example: the first content arrives at 0 ms; a callback at 1600 ms that adds nothing
            // stops listening, because 0 + 1500 < 1600, as long as the static flag is true.
            if(needStopListeningAfterWaitingTimeout &&
                    lastNewPartialResultsTime + 1500 < System.currentTimeMillis() &&
                    prevResultsContainsAllNewResult){
                stopSpeechRecognition();
            }
            // New content replaces the held set and restarts the quiet window, so the 1500 ms
            // count starts again after the last change.
            if(!prevResultsContainsAllNewResult){
                lastNewPartialResultsTime = System.currentTimeMillis();
                voicePartialResult = new ArrayList<>();
                voicePartialResult.addAll(newVoicePartialResult);
            }
        }
    }
    /**************************************************************************************************/


    private void sendResultOrShowVariants(ArrayList<String> resultList){
        // Shared by the early-stop path. In first-variant mode it sends the top entry and closes,
        // or just closes when the list is empty; otherwise it shows the rows.
        if(PreferencesHelper.useFirstVariantAtHandlingByVoiceCommand()){
            if(resultList.size() > 0){
                sendResult(resultList.get(0));
            }
            dismiss();
        }else{
            showVariants(resultList);
        }
    }
    /**************************************************************************************************/


    @Override
    public void onDestroyView() {
        // The session ends together with the dialog, so no watchdog or recognizer outlives it.
        waitingTimeoutCheckerNeedWork = false;
        isListening = false;
        // The recognizer is cancelled and destroyed here too, because the dialog can be dismissed
        // while a session is still running.
        destroySpeechRecognizer();
        super.onDestroyView();
    }
    /**************************************************************************************************/


    @Override
    public void onReadyForSpeech(Bundle params) {
    }
    /**************************************************************************************************/


    @Override
    public void onBeginningOfSpeech() {
    }
    /**************************************************************************************************/


    @Override
    public void onRmsChanged(float rmsdB) {
    }
    /**************************************************************************************************/


    @Override
    public void onBufferReceived(byte[] buffer) {
    }
    /**************************************************************************************************/


    @Override
    public void onEndOfSpeech() {
    }
    /**************************************************************************************************/


    @Override
    public void onEvent(int eventType, Bundle params) {
    }
    /**************************************************************************************************/

}
