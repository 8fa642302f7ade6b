/*
 * Builds the settings screen for a controller with one output channel, filling its widgets from
 * the controller's stored parameters, channels and saved commands, and later reading those widgets
 * back into the maps the caller saves. The constructor calls initObjects and then initViews.
 * initObjects prepares resources, spinner adapters, titles, arrow icons, the default speech words
 * and the alias snapshot that the view setup depends on. When the inherited hardwareParamsDisable
 * flag is set, the hardware rows are hidden, their widget fields stay null, and
 * getAllControllerParameters returns an empty map without touching them. Text watchers keep the
 * voice tags in step with edits to the output name. onControllerAliasChanged updates them when the
 * controller alias changes, and it also updates the shared controllerAlias field that the
 * output-name watcher uses.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings view for this controller model; every callback that reports live controller data is
 * left empty, so the screen only shows stored values and reports what the user entered.
 */
public class JingvooSMAW713ParametersView extends ControllerParametersViewBase {

    /**
     * initObjects must run before initViews, because the view setup reads the adapters, the delay
     * titles, the default speech words and controllerAlias that initObjects prepares.
     */
    public JingvooSMAW713ParametersView(Context i_context, LayoutInflater i_layoutInflater,
                                        ViewGroup i_parentViewGroup, Controller i_controller, Activity i_parentActivity) {
        super(i_context, i_layoutInflater, i_parentViewGroup, i_controller, i_parentActivity);

        initObjects();
        initViews();
    }

    private static final String TAG = "1m_cJingvooSMAW713ParametersView";
    /**
     * Prefix put before each message this class writes to the log, so entries can be traced back
     * to this view.
     */
    private static final String TAG_LOG = "cJingvooSMAW713ParametersView ";

    private View mainView;
    /**
     * Header of the output block; tapping it shows or hides the block and flips its arrow icon.
     */
    private TextView tvChOutUsualMode;

    /**
     * The three mode checkboxes are assigned only when hardware parameters are enabled; otherwise
     * they stay null and must not be read.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbDiode;
    private CheckBox chbScenarios;
    /**
     * The delay fields, type spinner and initial-value spinner are also left null when hardware
     * parameters are disabled.
     */
    private EditText chOutDelayOn;
    private EditText chOutDelayOff;
    private Spinner chOutType;
    private Spinner chOutInitValue;
    /**
     * Output name field, assigned in every case; the default speech tags of the output are built
     * from its text.
     */
    private EditText chOutName;
    /**
     * The command fields stay null when no system is active or the controller has no channel 0;
     * getChOutCommandsTitlesUsualMode checks for that.
     */
    private EditText chOutCommandOn;
    private EditText chOutCommandOff;

    // заголовки задержек вкл./выкл. для импульсного и триггерного режимов
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Both adapters are built once and handed to the spinners. In the type adapter, position 0 is
     * the impulse entry and position 1 is the trigger entry, matching the mapping used when
     * reading and writing parameter 1.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Arrow icons for the collapsible output header: arrowDown while the block is hidden, arrowUp
     * while it is shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private Resources resources;


    /**
     * Loads the shared objects the views need. Besides the adapters and titles, it loads the
     * on/off speech words used in the default output tags.
     */
    private void initObjects() {

        resources = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        // Snapshot of the alias currently built into the speech tags. The output-name watcher
        // searches for it to find where to insert a new name, and onControllerAliasChanged
        // replaces it.
        this.controllerAlias = this.controller.getAlias();
    }


    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {

        // The string array is copied into a fresh ArrayList, which is then handed to the adapter.
        ArrayList<String> types = new ArrayList<String>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, types);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {

        ArrayList<String> initValuesTypes = new ArrayList<String>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, initValuesTypes);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Vector icons are created through the compat loader from the application resources and only
     * set as compound drawables on the header.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Words appended to the default output tags, such as alias, output name and then this word.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }


    /**
     * Inflates the layout without attaching it, adds it to this view, and then fills each group of
     * controls. The order of the init calls matters; see below.
     */
    private void initViews() {

        // attachToRoot is false because addView attaches the layout on the next line.
        mainView = inflater.inflate(R.layout.controller_parameters_view_jingvoo_sm_aw713, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the internet, modbus and scenarios containers are
        // hidden and the checkboxes are never looked up, so their fields remain null.
        if (hardwareParamsDisable) {

            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

        } else {
            initCheckBoxInternetControl();
            initCheckBoxDoide();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        // The speech checkbox sets the visibility of all five speech rows, including the output
        // tag rows, which are filled in later in this method.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();
        // The output name must be filled before the output speech tags, because their default text
        // includes getOutName(). Its watcher writes to etSpeechTagOutOn, which is assigned a few
        // calls later; the watcher is attached only after the name's initial setText, so that
        // first text never reaches it.
        initEditTextOutName();
        initCommandsViews();

        initLlChOutUsualMode();

        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        // Fonts are replaced last, so every view inflated and filled above gets the app font.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    // сворачивание/разворачивание блока параметров выхода
    private void initLlChOutUsualMode() {
        // Each tap checks the container's current visibility and switches both the container and
        // the arrow to the opposite state.
        tvChOutUsualMode = (TextView) findViewById(R.id.tv_jingvoo_sm_aw713_param_out_container);
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_jingvoo_sm_aw713_out_container).getVisibility() == View.VISIBLE) {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_jingvoo_sm_aw713_out_container).setVisibility(View.GONE);
                } else {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_jingvoo_sm_aw713_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads parameter 1 (output type) to preselect the spinner. If that parameter is missing, the
     * spinner is left without an adapter or listener, and getOutTypeValue then reads a position
     * other than 0, which maps to the trigger value.
     */
    private void initSpinnerTypeChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOutType = (Spinner) mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_relay_type);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(1, this.controller.getParameters());
        if (curParam == null) {
            return;
        }

        // Example: a stored type that the helper classes as impulse selects position 0, and any
        // other type selects position 1, trigger.
        int spinnerPosition = ChannelsHelper.isImpulseByType(curParam.getValue()) ? 0 : 1;

        initSpinnerType(chOutType, spinnerPosition);

        // Switching type changes which delay titles are shown and whether the off-command row is
        // visible; the spinner's selection is the only value written back.
        chOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                // Position 1 is trigger, which shows the off-command row and the trigger delay
                // titles; position 0, impulse, hides the off-command row.
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }

                // Moves focus to the spinner, so any edit text that was being edited loses focus
                // and its focus listener runs.
                chOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Hides the whole off-command container, not just its title.
     */
    private void hideOffTitleOut() {
        mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut() {
        mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerType(Spinner spinner, int spinnerPosition) {
        initSpinner(spinner, spinnerArrayAdapterTypes, spinnerPosition);
    }

    /**
     * Delay-on edit text, bound to parameter 2; hidden and left null when hardware parameters are
     * disabled.
     */
    private void initEditTextDelayOnChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOn = (EditText) mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_delay_on);
        initEditTextOfParamDelayOnOff(chOutDelayOn, 2);
        // Numeric keyboard with a decimal point; the watcher added next enforces the one-decimal
        // format.
        chOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Delay-off edit text, bound to parameter 3, set up the same way as the delay-on field.
     */
    private void initEditTextDelayOffChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOutDelayOff = (EditText) mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_delay_off);
        initEditTextOfParamDelayOnOff(chOutDelayOff, 3);
        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * The stored integer is ten times the displayed delay. Example: 25 is shown as "2.5", and
     * getValueOfTimeEditTextItem turns "2.5" back into 25. If the parameter is missing, the field
     * keeps its layout text and gets no focus listener.
     */
    private void initEditTextOfParamDelayOnOff(EditText editText, int paramNum) {
        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(paramNum, this.controller.getParameters());
        if (curParam == null) {
            return;
        }
        double dispValue = curParam.getValue() / 10.0;
        editText.setText(String.valueOf(dispValue));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Keeps a delay field limited to values the helpers accept. Each edit the helpers reject is
     * rolled back to the last accepted text, held in previousText. Replacing the Editable inside
     * afterTextChanged calls the watcher again with the restored text, which is accepted, so the
     * rollback ends after one extra pass.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {

        TextWatcher textWatcher = new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field is allowed and clears the remembered text, so a later bad edit
                // rolls back to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" forgets the earlier accepted text. If the helpers reject "0", it
                // becomes empty instead of returning to the old value; if they accept it, the next
                // branch records "0".
                if (s.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks must pass before the text is remembered. Example: with "1.5"
                // remembered, typing a second decimal digit gives text the one-decimal check
                // rejects, so the field reverts to "1.5".
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())) {

                    if (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                        // запоминаем текст, он корректный
                        previousText = s.toString().substring(0, s.length());
                    } else {
                        s.replace(0, s.length(), previousText);
                    }

                } else {
                    s.replace(0, s.length(), previousText);
                }
            }
        };

        return textWatcher;
    }

    /**
     * Trigger mode labels the two delay rows with the trigger titles; the impulse variant below
     * uses the impulse titles for the same two views.
     */
    private void setDelayOnOffTitlesForTriggerMode() {
        TextView delayOnTitleTextView = (TextView) mainView.findViewById(R.id.tv_params_jingvoo_sm_aw713_out_delay_on_title);
        delayOnTitleTextView.setText(delayOnTitleTriggerTitle);

        TextView delayOffTitleTextView = (TextView) mainView.findViewById(R.id.tv_params_jingvoo_sm_aw713_out_delay_off_title);
        delayOffTitleTextView.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode() {
        TextView delayOnTitleTextView = (TextView) mainView.findViewById(R.id.tv_params_jingvoo_sm_aw713_out_delay_on_title);
        delayOnTitleTextView.setText(delayOnTitleImpulseTitle);

        TextView delayOffTitleTextView = (TextView) mainView.findViewById(R.id.tv_params_jingvoo_sm_aw713_out_delay_off_title);
        delayOffTitleTextView.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Reads parameter 4 (initial state) and converts it to a spinner position through the helper.
     * If the parameter is missing, the spinner gets no adapter.
     */
    private void initSpinnerInitValueChOut() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOutInitValue = (Spinner) mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_initial_state);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(4, this.controller.getParameters());
        if (curParam == null) {
            return;
        }

        int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(curParam.getValue());

        initSpinnerInitValues(chOutInitValue, spinnerPosition);
    }

    private void initSpinnerInitValues(Spinner spinner, int spinnerPosition) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, spinnerPosition);
    }

    /**
     * Attaches the adapter and selects the given position, falling back to item 0 when the
     * position is past the end. Example: position 3 with a two-item adapter selects item 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int spinnerPosition) {
        spinner.setAdapter(arrayAdapter);
        spinner.setSelection(spinnerPosition >= arrayAdapter.getCount() ? 0 : spinnerPosition);
    }

    /**
     * Each of the three mode checkboxes is preset from the same mode parameter value through its
     * own helper check; getFlagsByte later turns their states back into flag bits.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(
                        this.controller.getParameters()));

        chbInternetControl.setChecked(enableInternetControl);
    }

    private void initCheckBoxDoide() {
        chbDiode = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean enableModbus = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(
                        this.controller.getParameters()));

        chbDiode.setChecked(enableModbus);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(
                        this.controller.getParameters()));

        chbScenarios.setChecked(enableScenarios);
    }

    /**
     * Shows the address the controllers manager reports for this controller on the home network,
     * with "IP " in front.
     */
    private void initTextViewIp() {

        ControllersManager controllersManager = ControllersManager.getInstance();
        ControllerIdentifier controllerIdentifier = this.controller.getIdentifier();

        String ipText = "IP " + controllersManager.getControllerIpInHomeNetwork(controllerIdentifier);

        TextView tvIp = (TextView) mainView.findViewById(R.id.params_ip);
        tvIp.setText(ipText);
    }

    /**
     * The checkbox's stored state sets the initial visibility of every speech row. After that,
     * each toggle shows or hides the rows; when the app-level voice setting is off, checking it
     * also alerts the user.
     */
    private void initCheckBoxSpeech() {

        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(this.controller.getParameters());

        chbSpeechStatus.setChecked(speechEnable);

        int visibility = speechEnable ? View.VISIBLE : View.GONE;

        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // голосовые уведомления выключены в настройках приложения - сообщаем об этом пользователю
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * The default text starts with the controller alias, so a later alias change can find it as a
     * whole word and replace it.
     */
    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, this.controller.getParameters());

        // title "     " означает, что тэг не задан, - тогда используем значение по умолчанию
        String speechTagConnected = (curParam != null && !curParam.getTitle().equals("     ")) ? curParam.getTitle() :
                this.controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);

        etSpeechTagConnected.setText(speechTagConnected);
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, this.controller.getParameters());

        // title "     " означает, что тэг не задан, - тогда используем значение по умолчанию
        String speechTagDisconnect = (curParam != null && !curParam.getTitle().equals("     ")) ? curParam.getTitle() :
                this.controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);

        etSpeechTagDisconnected.setText(speechTagDisconnect);
    }

    // видимость всех элементов голосовых тэгов
    private void setVisibilityForAllSpeechElements(int visibility){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.params_jingvoo_sm_aw713_out_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_jingvoo_sm_aw713_out_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Uses channel 0's name, or the default output title when that name is null or empty. Any
     * exception during the lookup is logged and leaves the field empty. The watcher is attached
     * after this text is set, so the initial name does not alter the speech tags.
     */
    private void initEditTextOutName(){

        chOutName = (EditText) mainView.findViewById(R.id.params_jingvoo_sm_aw713_out_name);

        try {
            String chOutNameValue = this.controller.getChannel(0).getName();

            String nameText = ((chOutNameValue != null) && !chOutNameValue.equals("")) ? this.controller.getChannel(0).getName() :
                    resources.getString(R.string.controllers_channel_out);

            chOutName.setText(nameText);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + ex);

            chOutName.setText("");
        }

        chOutName.setOnFocusChangeListener(etFocusChangeListener);
        chOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    /**
     * Keeps the output name inside both output speech tags while the user types. beforeTextChanged
     * records the whole text before each edit, and afterTextChanged either inserts the new name or
     * swaps the old name for it. Because this runs on every keystroke, the tags follow the name
     * one character at a time.
     */
    private TextWatcher createTextWatcherForOutName(){

        TextWatcher textWatcher = new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String newAlias = editable.toString();

                // An empty previous name means there is nothing to replace yet, so the new name is
                // inserted instead.
                if(prevAlias.equals("")){
                    addNewAliasToSpeechTagsOfOut(newAlias);
                }else{
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            // Pads each tag with spaces and looks for the alias as a whole word. If it is found,
            // the insert point is just past the alias and its trailing space; otherwise it is the
            // start. Example: for alias "Hall" in " Hall on ", the index is 0 + 4 + 2 = 6.
            private void addNewAliasToSpeechTagsOfOut(String newAlias){

                String oldTagOnValue = " " + etSpeechTagOutOn.getText() + " ";
                int indexForInsert = 0;

                if(oldTagOnValue.contains(" " + controllerAlias + " ")){
                    indexForInsert = oldTagOnValue.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                String newTagOnValue = StringHelper.insertSubstring(oldTagOnValue, " " + newAlias + " ", indexForInsert).trim();

                etSpeechTagOutOn.setText(newTagOnValue);


                String oldTagOffValue = " " + etSpeechTagOutOff.getText() + " ";
                 indexForInsert = 0;

                if(oldTagOffValue.contains(" " + controllerAlias + " ")){
                    indexForInsert = oldTagOffValue.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                String newTagOffValue = StringHelper.insertSubstring(oldTagOffValue, " " + newAlias + " ", indexForInsert).trim();

                etSpeechTagOutOff.setText(newTagOffValue);
            }

            // Both names are trimmed, and each tag is padded with a space on each side, so only
            // whole-word matches are replaced, including one at either end of the tag. Example:
            // prev "Out", new "Out2" turns "Hall Out on" into "Hall Out2 on". If the user has
            // edited the tag so the name no longer appears as a separate word, the tag is left
            // unchanged.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias){

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String oldTagOnValue = " " + etSpeechTagOutOn.getText().toString() + " ";

                String newTagOnValue  = oldTagOnValue.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();

                etSpeechTagOutOn.setText(newTagOnValue);


                String oldTagOffValue = " " + etSpeechTagOutOff.getText().toString() + " ";

                String newTagOffValue  = oldTagOffValue.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();

                etSpeechTagOutOff.setText(newTagOffValue);
            }
        };
        return textWatcher;
    }


    /**
     * With no active system (empty key), the command fields are never assigned and stay null, and
     * the command titles are then reported as an empty list.
     */
    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) {
            return;
        }

        initCommandsViewsOfChOut(systemKey);
    }


    /**
     * Commands are looked up for channel 0 only. If the controller has no such channel, both
     * command fields stay null.
     */
    private void initCommandsViewsOfChOut(String systemKey) {

        Channel channelOut_v2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channelOut_v2 == null) {
            return;
        }

        initEditTextChOutCommandOn(systemKey, channelOut_v2);
        initEditTextChOutCommandOff(systemKey, channelOut_v2);
    }

    /**
     * Finds the saved OutOn command for this channel in the active system and shows its alias, or
     * the default "on" button title when there is no command or its alias is empty.
     */
    private void initEditTextChOutCommandOn(String systemKey, Channel channel) {

        chOutCommandOn = (EditText) mainView.findViewById(R.id.et_params_jingvoo_sm_aw713_out_command_on);

        String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);


        ChannelCommand_v2 channelOutCommandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelUniversalKey), ChannelCommandType.OutOn);

        String commandTitle = ((channelOutCommandOn != null) && !channelOutCommandOn.getAlias().equals("")) ? channelOutCommandOn.getAlias() :
                resources.getString(R.string.controllers_but_on);

        chOutCommandOn.setText(commandTitle);
    }

    /**
     * Same lookup for the OutOff command, falling back to the default "off" button title.
     */
    private void initEditTextChOutCommandOff(String systemKey, Channel channel) {

        chOutCommandOff = (EditText) mainView.findViewById(R.id.et_params_jingvoo_sm_aw713_out_command_off);

        String channelUniversalKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 channelOutCommandOff = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelUniversalKey), ChannelCommandType.OutOff);

        String commandTitle = ((channelOutCommandOff != null) && !channelOutCommandOff.getAlias().equals("")) ? channelOutCommandOff.getAlias() :
                resources.getString(R.string.controllers_but_off);

        chOutCommandOff.setText(commandTitle);
    }

    /**
     * Output-on tag stored as parameter -101. The default combines the alias, the current output
     * name and the "on" word, which is why the output name and speechTagOn must be set first. An
     * empty stored title is shown as a single space.
     */
    private void initEditTextSpeechTagOutOn(){
        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_jingvoo_sm_aw713_out_speech_tag_on);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(-101, this.controller.getParameters());

        // title "     " означает, что тэг не задан, - тогда используем значение по умолчанию
        String tagTitle = (curParam != null && !curParam.getTitle().equals("     ")) ?  curParam.getTitle() :
                this.controller.getAlias() + " " + getOutName() + " " + speechTagOn;

        if(tagTitle.equals("")){
            tagTitle = " ";
        }

        etSpeechTagOutOn.setText(tagTitle);

        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output-off tag stored as parameter -102, built the same way as the on tag but with the "off"
     * word.
     */
    private void initEditTextSpeechTagOutOff(){
        etSpeechTagOutOff = (EditText) mainView.findViewById(R.id.et_params_jingvoo_sm_aw713_out_speech_tag_off);

        ControllersParameter curParam = ControllersParametersHelper.getParamByNumber(-102, this.controller.getParameters());

        // title "     " означает, что тэг не задан, - тогда используем значение по умолчанию
        String tagTitle = (curParam != null && !curParam.getTitle().equals("     ")) ?  curParam.getTitle() :
                this.controller.getAlias() + " " + getOutName() + " " + speechTagOff;

        if(tagTitle.equals("")){
            tagTitle = " ";
        }

        etSpeechTagOutOff.setText(tagTitle);

        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }


    /**
     * Alias currently expected inside the speech tags. It is set in initObjects and replaced in
     * onControllerAliasChanged before the tags are rewritten.
     */
    private String controllerAlias;

    private String speechTagOn;
    private String speechTagOff;

    /**
     * Speech widgets, assigned during initViews; the getters below read them without null checks.
     */
    private CheckBox chbSpeechStatus;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    /**
     * This view has no channel groups, so both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsUniversalKeys) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsUniversalKeys) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> states) {
        // здесь ничего не делаем
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {
        // здесь ничего не делаем
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTime) {
        // здесь ничего не делаем
    }

    /**
     * Stores the new alias first, so later output-name edits insert after the new alias. With no
     * previous alias, the new one is put at the front of all four tags. Otherwise the replacement
     * changes only the connected and disconnected tags.
     */
    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias) {

        this.controllerAlias = newAlias;

        if(previousAlias.equals("")){
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        }else{
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, newAlias);
        }
    }


    /**
     * Puts the alias and a space in front of each tag, for example "connected" becomes "Hall
     * connected". An exception is logged, and any tags not yet updated stay as they were.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){

        String newText = "";

        try{
            newText = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newText);

            newText = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newText);

            newText = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(newText);

            newText = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(newText);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    /**
     * Replaces whole-word occurrences using the same space padding as the output-name watcher.
     * Example: prev "Hall", new "Kitchen" turns "Hall connected" into "Kitchen connected".
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias){

        String newCTagText = "";

        try{

            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();


            String oldCTagText = " " + etSpeechTagConnected.getText().toString() + " ";

            newCTagText = oldCTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();

            etSpeechTagConnected.setText(newCTagText);


            String oldDTagText = " " + etSpeechTagDisconnected.getText().toString() + " ";

            String newDTagText = oldDTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();

            etSpeechTagDisconnected.setText(newDTagText);

        }catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }


    /**
     * Returns one entry, keyed by channel number 0, holding the on and off command titles in that
     * order, or an empty list when the command fields were never set up.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> titlesOfChannels = new HashMap<Integer, ArrayList<String>>();
        titlesOfChannels.put(0, getChOutCommandsTitlesUsualMode());

        return titlesOfChannels;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<String>();

        if (chOutCommandOn == null || chOutCommandOff == null) {
            return titles;
        }

        titles.add(chOutCommandOn.getText().toString());
        titles.add(chOutCommandOff.getText().toString());

        return titles;
    }


    /**
     * With hardware parameters disabled, returns an empty map before any null widget is read.
     * Otherwise it returns the combined mode-and-flags value and parameters 1 to 4: type, delay on
     * and delay off (ten times the shown value), and initial state.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        if (hardwareParamsDisable) {
            return new HashMap<Integer, Integer>();
        }

        Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();

        int modeAndFlags = getModeAndFlags(0);
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        parameters.put(1, getOutTypeValue());
        parameters.put(2, getOutDelayOnValue());
        parameters.put(3, getOutDelayOffValue());
        parameters.put(4, getOutInitValue());

        return parameters;
    }


    /**
     * Gets the mode byte for the given position from the helper, builds a two-byte array of mode
     * byte then flags byte, and converts it to one int with Converter.byteArrayToInt using its
     * false option.
     */
    private int getModeAndFlags(int modePosition) {

        byte modeByte = ControllersParametersHelper.getModeByte(modePosition);
        byte flagsByte = getFlagsByte();

        return Converter.byteArrayToInt(new byte[]{modeByte, flagsByte}, false);
    }

    /**
     * Starts from zero and adds one flag per checkbox. Internet control and scenarios are stored
     * as disable flags, so an unchecked box sets the flag, while the diode box is stored as an
     * enable flag.
     */
    private byte getFlagsByte() {

        byte result = 0;

        boolean disableInternetControl = !this.chbInternetControl.isChecked();

        result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, disableInternetControl);


        boolean enableModbusControl = this.chbDiode.isChecked();

        result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, enableModbusControl);

        boolean disableScenarios = !this.chbScenarios.isChecked();

        result = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, disableScenarios);

        return result;
    }

    /**
     * Passes false as firstItem, so the base value is 1; the impulse position then adds 4.
     */
    private int getOutTypeValue() {
        boolean firstItem = false;
        int valueOfSpinner = getValueOfSpinnerItem(this.chOutType);
        return getTypeValueBySpinnerValue( firstItem, valueOfSpinner);
    }


    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(this.chOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(this.chOutDelayOff);
    }

    /**
     * Turns the selected position back into a stored value with the helper, the reverse of the
     * lookup used when the spinner was preset.
     */
    private int getOutInitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(this.chOutInitValue));
    }


    private int getValueOfSpinnerItem(Spinner spinner){
        return spinner.getSelectedItemPosition();
    }


    /**
     * Parses the shown delay and multiplies by ten, truncating to int; for example "2.5" gives 25.
     * Text that does not parse, including an empty field, is logged and reported as 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {

        String valueString = editText.getText().toString();
        int value = 0;

        try {
            value = (int)(Double.valueOf(valueString) * 10);
        } catch (NumberFormatException ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getValueOfTimeEditTextItem() NumberFormatException valueStr = " + valueString + ", exception = " + ex);
        }

        return value;
    }


    /**
     * Fixed answers: no allowable values, no reason to block applying (empty string), mode code 0,
     * and never waiting for parameters.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    @Override
    public String whyBanApplyParams() {
		return "";
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Collects the UI-only values under their parameter numbers: -1 for the output name, the
     * speech on/off status as a string, the two connection tags, and -101/-102 for the output
     * tags. Hidden speech rows are read as well.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> uiParams = new HashMap<Integer, String>();
        uiParams.put(-1, getOutName());

        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        uiParams.putAll(getSpeechTagsOfConnection());
        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    private Map<Integer, String> getSpeechTagsOfChannels(){
        Map<Integer, String> speechTagsOfChannels = new HashMap<Integer, String>();

        speechTagsOfChannels.put(-101, getSpeechTagOutOn());
        speechTagsOfChannels.put(-102, getSpeechTagOutOff());

        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOn(){
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff(){
        return etSpeechTagOutOff.getText().toString();
    }

    /**
     * The speech status is reported as one of two fixed strings rather than a boolean.
     */
    private String getParamValueSpeechEnable(){
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> speechTagsOfConnection = new HashMap<Integer, String>();

        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return speechTagsOfConnection;
    }

    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }


    private String getOutName() {
       return this.chOutName.getText().toString();
    }


    /**
     * Builds the type value as bits: firstItem picks a base of 0 or 1, and position 0 (impulse)
     * adds 4. Example: with firstItem false, impulse gives 1 | 4 = 5 and trigger gives 1.
     */
    private int getTypeValueBySpinnerValue(boolean firstItem, int spinnerValue){
        int typeValue = firstItem ? 0 : 1;

        if(spinnerValue == 0){
            // Импульс
            typeValue |= 4;
        }

        return typeValue;
    }
}
