/*
 * Builds the settings screen for a controller with one output channel and voltage, current and
 * shunt limits, fills its widgets from the controller's numbered parameters, and reads them back
 * as maps when the host asks. Construction first loads resources, spinner adapters, arrow
 * drawables and a list built from cloneControllerParameter results, then inflates the layout and
 * binds each widget in a fixed order. When hardwareParamsDisable is set, hardware widgets are
 * hidden and left unbound, and getAllControllerParameters returns an empty map so they are never
 * read. Numeric fields keep integers scaled by 10 or 100 and show decimals, with text watchers
 * that revert rejected input to the last accepted text. Speech tag fields follow renames of the
 * controller alias and the output channel name by swapping space-delimited words.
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

public class MeterDC100ParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cMeterDC100ParametersView";
    private static final String TAG_LOG = "cMeterDC100ParametersView ";
    /**
     * Scale between the stored integers of parameters 2 and 3 and the decimals shown in their
     * fields: a stored 25 is shown as "2.5", and "2.5" is read back as 25.
     */
    private static final int CHANNEL_VALUE_RATIO = 10;

    private View mainView;
    /**
     * Bound only when hardwareParamsDisable is false; otherwise they stay null, and only paths
     * guarded by that flag may read them.
     */
    private EditText etChOutDelayOn, etChOutDelayOff;
    private EditText etRelayChOutName;
    /**
     * Bound only when an active system key exists and channel 0 is found; otherwise they stay null
     * and getOutChannelCommandsTitlesModeRelay falls into its catch branch.
     */
    private EditText etOutChannelCommandOnModeRelay, etOutChannelCommandOffModeRelay;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn, etSpeechTagOutOff;
    /**
     * Always bound, but text, focus listener and watcher are set only when the matching parameter
     * (7, 6, 5 or 8) exists.
     */
    private EditText mEtMinVoltage, mEtMaxVoltage, mEtMaxAmperage, mEtShunt;

    private Spinner spChOutType;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private Spinner spChOutInitValue;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private TextView tvChOut;
    private Drawable arrowDown, arrowUp;
    /**
     * Used for the output type, delays, initial value and mode flags; speech tags and analog
     * limits are read from controller.getParameters() directly instead.
     */
    private ArrayList<ControllersParameter> controllerParams;
    private Resources r;
    /**
     * chbSpeechStatus is always bound; the other two are bound only when hardware settings are
     * enabled, like chbScenarios.
     */
    private CheckBox chbInternetControl, chbSpeechStatus, chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Localized suffixes appended to the default on and off speech tags of the output channel.
     */
    private String speechTagOn, speechTagOff;
    /**
     * The alias that the output-name watcher searches for in the speech tags;
     * onControllerAliasChanged updates it so later searches look for the current alias.
     */
    private String controllerAlias;


    //строки delayOnTitle и delayOffTitle для режима импульсного управления
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle;
    //строки delayOnTitle и delayOffTitle для режима управления триггером
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle;

    public MeterDC100ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller,
                                    Activity activity) {
        // initObjects must run before initViews, because binding the widgets reads r,
        // controllerParams, the adapters, the arrows and the speech suffixes.
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    private void initObjects() {
        // Set first because the title, adapter and speech-suffix loaders below read their strings
        // through r.
        r = getContext().getResources();
        initControlParams();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLinkMode();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();
    }

    /**
     * Builds one cloneControllerParameter result per entry of controller.getParameters(), in the
     * same order, so lookups by parameter number work on this list.
     */
    private void initControlParams() {
        controllerParams = new ArrayList<>();
        ArrayList<ControllersParameter> controllerParamsCache = controller.getParameters();
        for (ControllersParameter param : controllerParamsCache) {
            ControllersParameter clonedParam = ControllersParametersHelper.cloneControllerParameter(param);
            controllerParams.add(clonedParam);
        }
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        // The listener in initSpinnerTypeChOut treats position 1 of this array as trigger mode and
        // any other position as impulse mode.
        String[] spinnerItems = r.getStringArray(R.array.controllers_channel_type_impulse);
        ArrayList<String> itemsList = new ArrayList<>(Arrays.asList(spinnerItems));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, itemsList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // Positions of this adapter are mapped to stored values by getPositionByInitValue when
        // loading and getInitValueByPosition when saving.
        String[] spinnerItems = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> itemsList = new ArrayList<>(Arrays.asList(spinnerItems));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, itemsList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkMode() {

        String[] spinnerItems = r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode);
        ArrayList<String> itemsList = new ArrayList<>(Arrays.asList(spinnerItems));
        ArrayAdapter<String> spinnerArrayAdapterInLinkMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, itemsList);
        spinnerArrayAdapterInLinkMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // arrowDown marks the collapsed output section and arrowUp the expanded one; both are used
        // by initLlChOut.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_meter_dds238_4w, parentViewGroup, false);
        addView(mainView);

        // Hiding these containers without binding the checkboxes and the IP text is why
        // getAllControllerParameters must return early in the same case.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();

        // The spinners, delays and initial value return early when hardware settings are disabled,
        // leaving their fields null.
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();
        // The name field must be bound before the output speech tags, because
        // initEditTextSpeechTagOutOn builds its default from getOutChannelName; the name watcher
        // touches the speech tag fields only when the user later edits the name.
        initEditTextRelayChOutName();
        initCommandsViews();
        initLlChOut();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        initTitle_MinVoltage();
        initValue_MinVoltage();
        initTitle_MaxVoltage();
        initValue_MaxVoltage();
        initTitle_MaxAmperage();
        initValue_MaxAmperage();
        initTitle_Shunt();
        initValue_Shunt();

        // Runs last, after every field has been filled.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes the output section title act as an expand and collapse toggle for its container.
     */
    private void initLlChOut() {
        tvChOut = (TextView) findViewById(R.id.tv_meter_dds238_4w_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The container's visibility is the only state: if visible it is collapsed with
                // the down arrow, in any other state it is expanded with the up arrow.
                if (findViewById(R.id.ll_meter_dds238_4w_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_meter_dds238_4w_param_out_container).setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_meter_dds238_4w_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // выбор при нажатиии импульсное управление или управление триггером
    private void initSpinnerTypeChOut() {
        // With hardware settings disabled the type row is hidden and spChOutType stays null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }
        spChOutType = (Spinner) mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_type);
        // Parameter 1 holds the channel type; if it is missing the spinner keeps no adapter and no
        // listener.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controllerParams);
        if (param == null) {
            return;
        }
        boolean isImpulseMode = ChannelsHelper.isImpulseByType(param.getValue());
        // Impulse type selects position 0 and any other type position 1, matching the listener's
        // position == 1 test for trigger mode.
        final int type = !isImpulseMode ? 1 : 0;
        initSpinnerType(spChOutType, type);
        // The listener is the only place that sets the delay titles and the off-command
        // visibility, so both follow the selected type only after a selection event.
        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                // Example: position 1 shows the off-command row and the trigger titles; position 0
                // hides that row and sets the impulse titles.
                final boolean triggerModeItem = position == 1;

                if (triggerModeItem) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }
                spChOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //Скрываем команду Выкл канала
    private void hideOffTitleOut() {
        mainView.findViewById(R.id.params_meter_dds238_4w_ch1_command_off_container).setVisibility(View.GONE);
    }

    //Видимость команды Выкл канала
    private void showOffTitleOut() {
        mainView.findViewById(R.id.params_meter_dds238_4w_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    //установка названий для режима управления триггером
    private void setDelayOnOffTitlesForTriggerMode() {
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    //установка названий для режима импульсного управления
    private void setDelayOnOffTitlesForImpulseMode() {
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_ch1_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    //Select Init State Out
    private void initSpinnerInitValueChOut() {
        // With hardware settings disabled the initial-state row is hidden and spChOutInitValue
        // stays null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }
        spChOutInitValue = (Spinner) mainView.findViewById(R.id.params_meter_dds238_4w_ch1_relay_initial_state);
        // Parameter 4 holds the initial state; if it is missing the spinner keeps no adapter.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controllerParams);
        if (param == null) {
            return;
        }
        int type = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(spChOutInitValue, type);
    }

    private void initSpinnerType(Spinner spinner, int selectValue) {
        initSpinner(spinner, spinnerArrayAdapterTypes, selectValue);
    }

    private void initSpinnerInitValues(Spinner spinner, int selectValue) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, selectValue);
    }

    /**
     * Shared by both spinners: attaches the adapter and selects the given position.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int selectValue) {
        spinner.setAdapter(spinnerArrayAdapter);
        // Positions past the end fall back to 0: a value of 2 with two items selects position 0;
        // negative values are passed through unchanged.
        int finalValueMode = selectValue >= spinnerArrayAdapter.getCount() ? 0 : selectValue;
        spinner.setSelection(finalValueMode);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // The internet, ModBus and scenarios checkboxes each derive their state from this same
        // mode parameter value.
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(modeValue);
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus checkbox is bound to the params_diode view and its state is saved through the
        // diode flag in getFlagsByteOfControl.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(modeValue);

        chbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initTextViewIp() {
        // The result of getControllerIpInHomeNetwork is joined to the "IP " prefix by string
        // concatenation.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tvIp = (TextView) mainView.findViewById(R.id.params_ip);
        tvIp.setText(ip);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        int modeValue = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(modeValue);
        chbScenarios.setChecked(isEnableScenarios);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        // Reads controller.getParameters(), not the cloned list, to decide whether speech is
        // enabled.
        boolean isChecked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isChecked);
        // Initial visibility of all speech rows follows the loaded state before the listener is
        // attached, so loading does not trigger the notification.
        int visible = isChecked ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visible);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visible = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visible);
                // Only turning speech on can notify the user, and only when voice notifications
                // are disabled in preferences.
                if (isChecked) {
                    if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String title;
        // A title of exactly five spaces is treated the same as a missing parameter, and the
        // alias-based default is used.
        if (speechTagParam != null && !speechTagParam.getTitle().equals("     ")) {
            title = speechTagParam.getTitle();
        } else {
            // Default is the controller alias, a space and the localized connected suffix.
            title = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        etSpeechTagConnected.setText(title);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String title;
        if (speechTagParam != null && !speechTagParam.getTitle().equals("     ")) {
            title = speechTagParam.getTitle();
        } else {
            // Default is the controller alias, a space and the localized disconnected suffix.
            title = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        etSpeechTagDisconnected.setText(title);
    }

    /**
     * Both connection tags, the explanation text and both output tag rows are shown or hidden
     * together by the speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visible) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visible);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visible);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visible);
        findViewById(R.id.params_meter_dds238_4w_ch1_speech_tag_on_container).setVisibility(visible);
        findViewById(R.id.params_meter_dds238_4w_ch1_speech_tag_off_container).setVisibility(visible);
    }

    //Delay On Out
    private void initEditTextDelayOnChOut() {
        // With hardware settings disabled the row is hidden and etChOutDelayOn stays null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }
        etChOutDelayOn = (EditText) mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_on);
        // Parameter 2 is loaded scaled down by CHANNEL_VALUE_RATIO.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn, 2);

        etChOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Attached after the text is set, so the loaded value is not checked by the watcher.
        TextWatcher textWatcher = createAllowZeroTextWatcherForDelayOnOff();
        etChOutDelayOn.addTextChangedListener(textWatcher);
    }

    /**
     * Shared by the delay, voltage and shunt fields: it keeps the last accepted text and puts it
     * back whenever the helpers reject the current text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {

            // Fallback text for rejected edits; it starts empty, so rejecting the first edit
            // empties the field.
            private String previousText = "";  // предыдущее состояние текста


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is allowed and clears the fallback; this check also ends the nested
                // call that happens when a rejected edit is replaced by an empty fallback.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                } else if (editable.toString().equals("0")) {
                    previousText = "";
                }
                // Text must pass both ControllersParametersHelper.isDelayOnOffCorrect and the
                // one-decimal StringHelper check to become the new fallback.
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    // Replacing the text runs this watcher again with the fallback, which was
                    // accepted earlier or is empty.
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    //Delay Off Out
    private void initEditTextDelayOffChOut() {
        // With hardware settings disabled the row is hidden and etChOutDelayOff stays null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }
        etChOutDelayOff = (EditText) mainView.findViewById(R.id.params_meter_dds238_4w_ch1_delay_off);
        // Parameter 3 is loaded the same way as the on delay.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOff, 3);

        etChOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextWatcher textWatcher = createAllowZeroTextWatcherForDelayOnOff();
        etChOutDelayOff.addTextChangedListener(textWatcher);
    }

    /**
     * Shows the parameter as a decimal; if the parameter is missing the field stays empty and gets
     * no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controllerParams);
        if (param == null) {
            return;
        }
        int value = param.getValue();
        // Floating division by the ratio: a stored 15 gives 1.5 and is shown as "1.5"; a stored 0
        // is shown as "0.0".
        double doubleValue = (double) value / (double) CHANNEL_VALUE_RATIO;
        editText.setText(String.valueOf(doubleValue));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    //Name of Channel Out
    private void initEditTextRelayChOutName() {
        etRelayChOutName = (EditText) mainView.findViewById(R.id.params_meter_dds238_4w_ch1_name);
        String name;
        try {
            // The output is channel number 0 of this controller.
            Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            name = channelOut == null ? "" : channelOut.getName();
            boolean isNotEmpty = name != null && !name.equals("");
            // A non-empty name is taken from a second lookup via controller.getChannel(0); a null
            // or empty name falls back to the localized default output name.
            name = isNotEmpty ? controller.getChannel(0).getName() : r.getString(R.string.controllers_channel_out);
            etRelayChOutName.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextRelayChOutName() Exception = " + e);
            etRelayChOutName.setText("");
        }

        etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
        // Attached after the name is set, so loading the name does not rewrite the speech tags,
        // whose fields are bound later in initViews.
        TextWatcher textWatcher = createTextWatcherForOutName();
        etRelayChOutName.addTextChangedListener(textWatcher);
    }

    /**
     * Keeps the output speech tags in step with the channel name, one edit at a time.
     */
    private TextWatcher createTextWatcherForOutName() {
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Captures the whole text before each edit so afterTextChanged knows which word to
                // replace.
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();
                // When the name was empty the new name is inserted into both tags; otherwise the
                // old word is swapped, for example typing "p" after "Pum" replaces " Pum " with "
                // Pump ".
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            // Wraps each tag in spaces, finds the controller alias as a whole word and inserts the
            // name right after it, or at the front when the alias is not found.
            private void addNewAliasToSpeechTagsOfOut(String alias) {
                String spaceMarker = " ";
                String stringSpeechTagOn = spaceMarker + etSpeechTagOutOn.getText() + spaceMarker;
                // Example: tag "Home Out on" with alias "Home" is padded to " Home Out on ";
                // indexOf gives 0, plus 4 for the alias and 2 for its spaces gives 6, the start of
                // "Out".
                int indexOfAliasInSpeechTag = !stringSpeechTagOn.contains(spaceMarker + controllerAlias + spaceMarker) ? 0 :
                        stringSpeechTagOn.indexOf(spaceMarker + controllerAlias + spaceMarker) + controllerAlias.length() + 2;
                stringSpeechTagOn = StringHelper.insertSubstring(stringSpeechTagOn, spaceMarker + alias + spaceMarker, indexOfAliasInSpeechTag).trim();
                etSpeechTagOutOn.setText(stringSpeechTagOn);

                String stringSpeechTagOff = spaceMarker + etSpeechTagOutOff.getText() + spaceMarker;
                indexOfAliasInSpeechTag = !stringSpeechTagOff.contains(spaceMarker + controllerAlias + spaceMarker) ? 0 :
                        stringSpeechTagOff.indexOf(spaceMarker + controllerAlias + spaceMarker) + controllerAlias.length() + 2;
                stringSpeechTagOff = StringHelper.insertSubstring(stringSpeechTagOff, spaceMarker + alias + spaceMarker, indexOfAliasInSpeechTag).trim();
                etSpeechTagOutOff.setText(stringSpeechTagOff);
            }

            // Pads each tag with spaces so words at either end also match, then replaces every
            // space-delimited occurrence of the trimmed old name and trims the result.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                String spaceMarker = " ";
                String prevAliasWithout = prevAlias.trim();
                String newAliasWithout = newAlias.trim();
                String originStringSpeechTagOn = spaceMarker + etSpeechTagOutOn.getText().toString() + spaceMarker;
                // Example: " Hall Lamp on " with "Lamp" renamed to "Light" becomes " Hall Light on
                // ", trimmed to "Hall Light on".
                String newStringSpeechTagOn = originStringSpeechTagOn.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
                etSpeechTagOutOn.setText(newStringSpeechTagOn);

                String originStringSpeechTagOff = spaceMarker + etSpeechTagOutOff.getText().toString() + spaceMarker;
                String newStringSpeechTagOff = originStringSpeechTagOff.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
                etSpeechTagOutOff.setText(newStringSpeechTagOff);
            }
        };
    }

    //region commands
    private void initCommandsViews() {
        // With no active system key the command fields are never bound, and getAllCommandsTitles
        // falls back to an empty list for channel 0.
        ControllersSystemsManager mgr = ControllersSystemsManager.getInstance();
        String activeSysKey = mgr.getActiveSystemKey();
        if (activeSysKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOut(activeSysKey);
    }

    private void initCommandsViewsOfChOut(String activeSysKey) {
        // Without channel 0 the command fields are likewise left unbound.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) {
            return;
        }
        initEditTextChOutCommandOn(activeSysKey, channel);
        initEditTextChOutCommandOff(activeSysKey, channel);
    }

    private void initEditTextChOutCommandOn(String activeSysKey, Channel channel) {
        etOutChannelCommandOnModeRelay = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_command_on);
        // The channel key built from this controller and channel selects its commands within the
        // active system.
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSysKey, chKey),
                ChannelCommandType.OutOn);

        // A missing command or one with an empty alias shows the localized "on" label instead.
        String title = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : command.getAlias();
        etOutChannelCommandOnModeRelay.setText(title);
    }

    private void initEditTextChOutCommandOff(String activeSysKey, Channel channel) {
        etOutChannelCommandOffModeRelay = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_command_off);
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSysKey, chKey),
                ChannelCommandType.OutOff);

        // A missing command or one with an empty alias shows the localized "off" label instead.
        String title = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : command.getAlias();
        etOutChannelCommandOffModeRelay.setText(title);
    }
    //endregion

    //region speech
    /*
     * сначала проверяем, есть ли параметр номер -(100 + номер канала)
     * если нет, то ставим свое дефолтное значение
     */
    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_speech_tag_on);
        // The on tag is stored under -101 and the off tag under -102, the same keys
        // getSpeechTagsOfChannels writes back.
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-(100 + 1), controller.getParameters());
        String title;
        if (speechTagParam != null && !speechTagParam.getTitle().equals("     ")) {
            title = speechTagParam.getTitle();
        } else {
            // Default is alias, channel name and the "on" suffix separated by spaces, so the name
            // field must already be bound.
            title = controller.getAlias() + " " + getOutChannelName() + " " + speechTagOn;
        }
        // An empty title is replaced by a single space before display.
        title = title.equals("") ? " " : title;
        etSpeechTagOutOn.setText(title);

        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_ch1_speech_tag_off);
        // The off tag uses key -102 and the same five-space rule as the on tag.
        ControllersParameter speechTagParam = ControllersParametersHelper.getParamByNumber(-(100 + 2), controller.getParameters());
        String title;
        if (speechTagParam != null && !speechTagParam.getTitle().equals("     ")) {
            title = speechTagParam.getTitle();
        } else {
            // Default is alias, channel name and the "off" suffix separated by spaces.
            title = controller.getAlias() + " " + getOutChannelName() + " " + speechTagOff;
        }

        title = title.equals("") ? " " : title;
        etSpeechTagOutOff.setText(title);

        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }
    //endregion

    //region MinVoltage

    private void initTitle_MinVoltage() {
        // Title is the localized name followed by a comma, a space and the unit label.
        String title = AppCore.getContext().getString(R.string.param_title_min_voltage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_min_voltage_title)).setText(title);
    }

    private void initValue_MinVoltage() {
        mEtMinVoltage = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_min_voltage);
        // Parameter 7 is shown with scale 10 and one digit, the same scale getMinVoltage uses to
        // read it back.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(7, controller.getParameters());
        if (param == null) {
            return;
        }
        String valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(param.getValue(), 10.0f, 1);
        mEtMinVoltage.setText(valueStr);
        mEtMinVoltage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMinVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Reuses the delay watcher, so the same one-decimal and range checks apply to this field.
        TextWatcher textWatcher = createAllowZeroTextWatcherForDelayOnOff();
        mEtMinVoltage.addTextChangedListener(textWatcher);
    }

    //endregion

    //region MaxVoltage

    private void initTitle_MaxVoltage() {
        String title = AppCore.getContext().getString(R.string.param_title_max_voltage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_max_voltage_title)).setText(title);
    }

    private void initValue_MaxVoltage() {
        mEtMaxVoltage = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_max_voltage);
        // Parameter 6 is shown with scale 10 and one digit, matching getMaxVoltage.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(6, controller.getParameters());
        if (param == null) {
            return;
        }
        final String valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(param.getValue(), 10.0f, 1);
        mEtMaxVoltage.setText(valueStr);
        mEtMaxVoltage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMaxVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextWatcher textWatcher = createAllowZeroTextWatcherForDelayOnOff();
        mEtMaxVoltage.addTextChangedListener(textWatcher);
    }

    //endregion

    //region MaxAmperage

    private void initTitle_MaxAmperage() {
        String title = AppCore.getContext().getString(R.string.param_title_max_amperage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_amper);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_max_amperage_title)).setText(title);
    }

    private void initValue_MaxAmperage() {
        mEtMaxAmperage = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_max_amperage);
        // Parameter 5 uses scale 100 and two digits, matching getMaxCurrent, and a watcher that
        // allows two decimals.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }
        final String valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(param.getValue(), 100.0f, 2);
        mEtMaxAmperage.setText(valueStr);
        mEtMaxAmperage.setOnFocusChangeListener(etFocusChangeListener);
        mEtMaxAmperage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextWatcher textWatcher = createTextWatcherNumberWithOnlyTwoDecimalAfterPoint();
        mEtMaxAmperage.addTextChangedListener(textWatcher);
    }

    //endregion

    //region Shunt

    private void initTitle_Shunt() {
        String title = AppCore.getContext().getString(R.string.param_title_shunt)
                + ", " + AppCore.getContext().getString(R.string.unit_label_mOm);
        ((TextView) mainView.findViewById(R.id.tv_params_meter_dds238_4w_shunt_title)).setText(title);
    }

    private void initValue_Shunt() {
        // The shunt row is forced visible regardless of hardwareParamsDisable.
        mainView.findViewById(R.id.params_meter_dds238_4w_shunt_container).setVisibility(View.VISIBLE);
        mEtShunt = (EditText) mainView.findViewById(R.id.et_params_meter_dds238_4w_shunt);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }
        // Parameter 8 uses scale 1 with no decimals, and the input type allows digits only.
        final String valueStr = ChannelsHelper.convertChannelValueToStringForAnalogChannel(param.getValue(), 1.0f, 0);
        mEtShunt.setText(valueStr);
        mEtShunt.setOnFocusChangeListener(etFocusChangeListener);
        mEtShunt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Reuses the one-decimal delay watcher, whose range check also applies here.
        TextWatcher textWatcher = createAllowZeroTextWatcherForDelayOnOff();
        mEtShunt.addTextChangedListener(textWatcher);
    }

    //endregion

    private TextWatcher createTextWatcherNumberWithOnlyTwoDecimalAfterPoint() {
        return new LoadedValueTextWatcher() {

            private String previousText = "";  // предыдущее состояние текста


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                } else if (editable.toString().equals("0")) {
                    previousText = "";
                }
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Parses the field with scale 10; on any exception it logs and returns the controller's stored
     * parameter 7, or 0 when that is missing.
     */
    private int getMinVoltage() {
        try {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(mEtMinVoltage.getText().toString(), 10.0f);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinVoltage() Exception = " + ex);
            ControllersParameter param = controller.getParam(7);
            return param == null ? 0 : param.getValue();
        }
    }

    /**
     * Same as getMinVoltage for parameter 6, with a fixed fallback of 29 when the parameter is
     * missing.
     */
    private int getMaxVoltage() {
        try {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(mEtMaxVoltage.getText().toString(), 10.0f);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxVoltage() Exception = " + ex);
            ControllersParameter param = controller.getParam(6);
            return param == null ? 29 : param.getValue();
        }
    }

    /**
     * Parses with scale 100 for parameter 5; the fixed fallback is 320 and the log line names
     * getMaxAmperage.
     */
    private int getMaxCurrent() {
        try {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(mEtMaxAmperage.getText().toString(), 100.0f);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxAmperage() Exception = " + ex);
            ControllersParameter param = controller.getParam(5);
            return param == null ? 320 : param.getValue();
        }
    }

    /**
     * Parses with scale 1 for parameter 8; the fixed fallback is 100.
     */
    private int getShunt() {
        try {
            return ChannelsHelper.convertChannelValueFromStringForAnalogChannel(mEtShunt.getText().toString(), 1.0f);

        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getShunt() Exception = " + ex);
            ControllersParameter param = controller.getParam(8);
            return param == null ? 100 : param.getValue();
        }
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // The empty map keeps the unbound hardware widgets from being read when hardware settings
        // are disabled.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();
        // The combined mode and flags value goes under the mode key, followed by the eight
        // numbered parameters.
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags());
        params.putAll(getParameters());
        return params;
    }

    /**
     * Keys 1 to 4 are output type, on delay, off delay and initial state; 7, 6, 5 and 8 are min
     * voltage, max voltage, max current and shunt.
     */
    private Map<Integer, Integer> getParameters() {
        Map<Integer, Integer> result = new HashMap<>();
        result.put(1, getOutTypeValue());
        result.put(2, getOutDelayOnValue());
        result.put(3, getOutDelayOffValue());
        result.put(4, getOutInitValue());
        result.put(7, getMinVoltage());
        result.put(6, getMaxVoltage());
        result.put(5, getMaxCurrent());
        result.put(8, getShunt());
        return result;
    }

    private int getModeAndFlags() {
        // The mode byte for mode 0 comes first and the flags byte second; Converter.byteArrayToInt
        // joins them into one int.
        byte[] modeBytes = {ControllersParametersHelper.getModeByte(0), getFlagsByteOfControl()};
        return Converter.byteArrayToInt(modeBytes, false);
    }

    private byte getFlagsByteOfControl() {
        byte flagsByte = 0;
        // The internet and scenarios flags are set when their boxes are unchecked, while the diode
        // flag is set when the ModBus box is checked.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());
        return flagsByte;
    }

    //Out
    private int getOutTypeValue() {
        // impulseMode is fixed to false, so the result depends only on the selected position.
        int spinnerType = getValueOfSpinnerItem(spChOutType);
        final boolean impulseMode = false;
        return getTypeValueBySpinnerValue(impulseMode, spinnerType);
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(etChOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(etChOutDelayOff);
    }

    private int getOutInitValue() {
        int spinnerValue = getValueOfSpinnerItem(spChOutInitValue);
        // Converts the spinner position back to the stored initial value.
        return ControllersParametersHelper.getInitValueByPosition(spinnerValue);
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Reverses the delay scaling: "2.5" becomes 25.0 and then 25; text that fails to parse,
     * including "", is logged and stored as 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();
        double valueDbl = 0;
        try {
            valueDbl = Double.valueOf(valueStr);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutDelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + nfe);
        }
        valueDbl = valueDbl * CHANNEL_VALUE_RATIO;
        // The cast truncates toward zero, so any digits beyond one decimal are dropped.
        return (int) valueDbl;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-1, getOutChannelName());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        result.putAll(getSpeechTagsOfChannels());
        return result;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> result = new HashMap<>();
        result.put(-(100 + 1), getSpeechTagOutOn());
        result.put(-(100 + 2), getSpeechTagOutOff());
        return result;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        String result;
        boolean isChecked;
        isChecked = chbSpeechStatus.isChecked();
        // The checkbox state is sent as one of these two literal strings.
        result = isChecked ? "speech_enable" : "speech_disable";
        return result;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOutChannelName() {
        return etRelayChOutName.getText().toString();
    }

    @Override
    public void addChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsNames) {
    }

    @Override
    public int getControllerModeCode() {
        // This view always reports mode code 0.
        return 0;
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Key 0 is the output channel; its list holds the on title first and the off title second.
        final Map<Integer, ArrayList<String>> commands = new HashMap<>();
        commands.put(0, getOutChannelCommandsTitlesModeRelay());
        return commands;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByController) {
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // Updated before the tags are rewritten, so later edits of the output name search for the
        // new alias.
        controllerAlias = newAlias;
        // An empty previous alias means the new alias is prepended to every tag; otherwise the old
        // word is swapped.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No allowable channel values are supplied; the map is always empty.
        return new LinkedHashMap<>();
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllers) {

    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByController) {
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Prepends the alias and a space to all four speech tags, for example "connected" becomes
     * "Home connected"; any exception is logged and the remaining tags are left as they are.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String stringSpeechTagConnected;
            stringSpeechTagConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(stringSpeechTagConnected);

            String stringSpeechTagDisconnected;
            stringSpeechTagDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(stringSpeechTagDisconnected);

            String stringSpeechTagChannelOn;
            stringSpeechTagChannelOn = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(stringSpeechTagChannelOn);

            String stringSpeechTagChannelOff;
            stringSpeechTagChannelOff = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(stringSpeechTagChannelOff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Applies the same padded whole-word replacement as the output-name watcher to all four speech
     * tags.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        String spaceMarker = " ";
        String prevAliasWithout = prevAlias.trim();
        String newAliasWithout = newAlias.trim();
        String originStringSpeechTagConnected = spaceMarker + etSpeechTagConnected.getText().toString() + spaceMarker;
        String newStringSpeechTagConnected = originStringSpeechTagConnected.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
        etSpeechTagConnected.setText(newStringSpeechTagConnected);

        String originStringSpeechTagDisconnected = spaceMarker + etSpeechTagDisconnected.getText().toString() + spaceMarker;
        String newStringSpeechTagDisconnected = originStringSpeechTagDisconnected.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
        etSpeechTagDisconnected.setText(newStringSpeechTagDisconnected);

        String originStringSpeechTagChannelOn = spaceMarker + etSpeechTagOutOn.getText().toString() + spaceMarker;
        String newStringSpeechTagChannelOn = originStringSpeechTagChannelOn.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
        etSpeechTagOutOn.setText(newStringSpeechTagChannelOn);

        String originStringSpeechTagChannelOff = spaceMarker + etSpeechTagOutOff.getText().toString() + spaceMarker;
        String newStringSpeechTagChannelOff = originStringSpeechTagChannelOff.replace(spaceMarker + prevAliasWithout + spaceMarker, spaceMarker + newAliasWithout + spaceMarker).trim();
        etSpeechTagOutOff.setText(newStringSpeechTagChannelOff);
    }

    /**
     * Returns the on and off titles in that order; if either field is unbound the exception is
     * logged and an empty list is returned.
     */
    private ArrayList<String> getOutChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> result = new ArrayList<>();
            result.add(etOutChannelCommandOnModeRelay.getText().toString());
            result.add(etOutChannelCommandOffModeRelay.getText().toString());
            return result;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOutChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    //Impulse triger
    private int getTypeValueBySpinnerValue(boolean isImpulseMode, int spinnerValue) {
        // Trigger mode sets bit value 1 and spinner position 0 adds 4: with impulse false,
        // position 0 gives 1 | 4 = 5 and position 1 gives 1.
        int type = !isImpulseMode ? 1 : 0; //isImpulseMode == false - управление триггером
        type |= spinnerValue == 0 ? 4 : 0;
        return type;
    }
}
