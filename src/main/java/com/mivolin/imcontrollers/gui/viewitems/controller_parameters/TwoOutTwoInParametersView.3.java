package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

/**
 * Parameter form for a controller with two outputs and two inputs. Each init method binds one
 * widget to a numbered controller parameter. When hardwareParamsDisable is set, the
 * hardware-related containers are hidden and their widget fields stay null.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;

    /**
     * One adapter instance is shared by every type spinner, and the same holds for the init-value
     * and link adapters, so changing an adapter's items changes all spinners that use it.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;
    private Spinner chOut2Type;
    private Spinner chIn1Type;
    private Spinner chIn2Type;
    private Spinner chIn1Link;
    private Spinner chIn2Link;
    private EditText chOut1DelayOn;
    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private Spinner chInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;
    private Spinner chInLinkJalousieMode;
    private CheckBox chbSecurityModeRollet;
    /**
     * These four titles are swapped onto the delay labels whenever a channel switches between
     * impulse and trigger mode.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    /**
     * When true, the output delay field accepts decimals and zero. When false, it takes integers
     * only and rejects zero.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;
    private CheckBox chbSpeechStatus;
    private CheckBox chbScenarios;
    private CheckBox chbModBusControl;
    private CheckBox chbInternetControl;


    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        // Returning early leaves chOut2Type null and its listener unset, so any later code reading
        // this field must handle null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch2_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        // With no parameter 5 the spinner is found but gets no adapter or listener.
        if (p == null) return;

        int itemIndex;

        // Adapter order is impulse at 0 and trigger at 1. Any value that isImpulseByType rejects
        // is shown as trigger.
        if (ChannelsHelper.isImpulseByType(p.getValue())) {
            itemIndex = 0;
        } else { //trigger
            itemIndex = 1;
        }

        initSpinnerType(chOut2Type, itemIndex);

        // The listener is attached only after the initial selection has been made.
        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                // Only position 1 counts as trigger. Every other position shows the impulse layout
                // and hides the off-command row.
                if (position == 1) { //trigger type
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);
                } else {
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(2);
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 1 selects the channel 1 labels. Any other value updates the channel 2 labels.
     */
    private void setDelayOnOffTitlesForTriggerMode(int i) {
        if (i == 1) {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title)).setText(delayOnTitleTriggerTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title)).setText(delayOffTitleTriggerTitle);
        } else {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title)).setText(delayOnTitleTriggerTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title)).setText(delayOffTitleTriggerTitle);
        }
    }

    private void setDelayOnOffTitlesForImpulseMode(int i) {
        if (i == 1) {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title)).setText(delayOnTitleImpulseTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title)).setText(delayOffTitleImpulseTitle);
        } else {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title)).setText(delayOnTitleImpulseTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title)).setText(delayOffTitleImpulseTitle);
        }
    }

    private void initSpinnerTypeChIn1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn1Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch3_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if (p == null) return;

        int itemIndex;

        if (ChannelsHelper.isImpulseByType(p.getValue())) {
            itemIndex = 0;
        } else { //trigger
            itemIndex = 1;
        }

        initSpinnerType(chIn1Type, itemIndex);
    }

    private void initSpinnerTypeChIn2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch4_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn2Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch4_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(11, controller.getParameters());
        if (p == null) return;

        int itemIndex;

        if (ChannelsHelper.isImpulseByType(p.getValue())) {
            itemIndex = 0;
        } else { //trigger
            itemIndex = 1;
        }

        initSpinnerType(chIn2Type, itemIndex);
    }

    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (p == null) return;

        // The stored value is mapped to a spinner position, not used directly. initSpinner still
        // falls back to 0 if the mapped position is past the end.
        int itemIndex = ControllersParametersHelper.getPositionByInitValue(p.getValue());

        initSpinnerInitValues(chOut1InitValue, itemIndex);
    }

    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }
        chOut2InitValue = (Spinner) mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (p == null) return;

        int itemIndex = ControllersParametersHelper.getPositionByInitValue(p.getValue());

        initSpinnerInitValues(chOut2InitValue, itemIndex);
    }

    private void initSpinnerType(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterTypes, id);
    }


    private void initSpinnerLinkChIn1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch3_link_container).setVisibility(View.GONE);
            return;
        }

        chIn1Link = (Spinner) mainView.findViewById(R.id.params_relay122_ch3_link);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        // The link value is used directly as the spinner position, so items 0..2 of the link
        // adapter must match stored values 0..2.
        int linkId = p.getValue();

        // out-of-range values fall back to the first item
        if ((linkId > 2) || (linkId < 0)) {
            linkId = 0;
        }

        initSpinnerLink(chIn1Link, linkId);
    }


    private void initSpinnerLinkChIn2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch4_link_container).setVisibility(View.GONE);
            return;
        }

        chIn2Link = (Spinner) mainView.findViewById(R.id.params_relay122_ch4_link);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if (p == null) return;

        int linkId = p.getValue();

        // out-of-range values fall back to the first item
        if ((linkId > 2) || (linkId < 0)) {
            linkId = 0;
        }

        initSpinnerLink(chIn2Link, linkId);
    }

    private void initSpinnerLinkInChannelsRolletMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = (Spinner) mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        // Parameter 10 is also read by the input 1 link spinner and the jalousie spinner, so three
        // widgets reflect the same stored value.
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        // For Roller100_1M the spinner is hidden but still gets its adapter and selection, so the
        // field is non-null and readable.
        if ((controller.getType() == ControllerType.Roller100_1M)) {
            chInLinkRolletMode.setVisibility(View.GONE);
        }

        int linkId = p.getValue();

        int itemIndex = getSelectedIndexInChannelsLinkedRolletMode(linkId);

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, itemIndex);
    }


    /**
     * Relay122, Roller100_1M and Roller110_1M use the _Relay22 value-to-index mapping. Every other
     * controller type uses the other mapping.
     */
    private int getSelectedIndexInChannelsLinkedRolletMode(int value) {
        if ((controller.getType() == ControllerType.Relay122) ||
                (controller.getType() == ControllerType.Roller100_1M) ||
                (controller.getType() == ControllerType.Roller110_1M)) {
            return getSelectedIndexInChannelsLinkedRolletMode_Relay22(value);
        } else {
            return getSelectedIndexInChannelsLinkedRolletMode_NotRelay22(value);
        }
    }


    private void initChbSecurityRollet() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay22_security_rollet_container).setVisibility(View.GONE);
            return;
        }

        chbSecurityModeRollet = (CheckBox) mainView.findViewById(R.id.params_relay22_security_rollet);

        // Unlike the mode checkboxes below, security mode is derived from the whole parameter list
        // rather than from the mode value.
        boolean isSecOn = ControllersParametersHelper.isSecurityMode(controller.getParameters());

        chbSecurityModeRollet.setChecked(isSecOn);
    }

    private void initViewHelpInfoSecurityRollet() {
        // This runs with no hardwareParamsDisable check, so the help button is wired even when the
        // security checkbox container is hidden.
        mainView.findViewById(R.id.but_params_rollet_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    private void initSpinnerLinkInChannelsJalousieMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkJalousieMode = (Spinner) mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        if ((controller.getType() == ControllerType.Roller100_1M)) {
            chInLinkJalousieMode.setVisibility(View.GONE);
        }

        int linkId = p.getValue();

        // Any positive value selects item 1 and zero or negative selects item 0, e.g. a stored 2
        // shows item 1.
        int itemIndex = (linkId > 0) ? 1 : 0;

        initSpinner(chInLinkJalousieMode, spinnerArrayAdapterInLinkJalousieMode, itemIndex);
    }

    private void initSpinnerLink(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterInLink, id);
    }

    private void initSpinnerInitValues(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, id);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int id) {
        spinner.setAdapter(adapter);
        // An index at or past the adapter's count selects the first item, e.g. id 3 with three
        // items gives position 0.
        spinner.setSelection((id >= adapter.getCount()) ? 0 : id);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_relay122_internet_control);

        // Internet control, Modbus control and scenarios are all decoded from the same mode
        // parameter value.
        boolean enable = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(enable);
    }

    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_relay122_modbus_control);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(enable);
    }


    private void initTextViewIp() {
        String controllerIpInHomeNetwork = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        // String concatenation turns a null IP into the text "IP null".
        String info = "IP " + controllerIpInHomeNetwork;

        TextView tvIpView = (TextView) mainView.findViewById(R.id.params_relay122_ip);

        tvIpView.setText(info);
    }

    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean enable = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(enable);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean enableSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        // The checked state and visibility are set before the listener is attached, so the initial
        // state never triggers the voice-notification warning.
        chbSpeechStatus.setChecked(enableSpeech);

        int visibilityVal = enableSpeech ? View.VISIBLE : View.GONE;

        setVisibilityForAllSpeechElements(visibilityVal);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int vis = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(vis);
                // Only turning speech on warns about disabled app-level voice notifications.
                // Turning it off only hides the fields.
                if (isChecked) { //speech true
                    if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        // Parameters -99 and -98 keep the connect and disconnect speech tags in their titles
        // rather than their values.
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        String tag;
        // A missing parameter or a title of exactly five spaces counts as unset. Any other title,
        // including other blank strings, is shown as is.
        if ((p != null) && !p.getTitle().equals("     ")) {
            tag = p.getTitle();
        } else {
            String params = AppCore.getContext().getString(R.string.speech_tag_connected);
            // The default tag is the controller alias, a space, then the localized suffix.
            tag = controller.getAlias() + " " + params;
        }

        etSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        String tag;
        if ((p != null) && !p.getTitle().equals("     ")) {
            tag = p.getTitle();
        } else {
            String params = AppCore.getContext().getString(R.string.speech_tag_disconnected);
            tag = controller.getAlias() + " " + params;
        }

        etSpeechTagDisconnected.setText(tag);
    }

    private void setVisibilityForAllSpeechElements(int visibilityVal) {
        // These three are outside any try block, so their ids must exist in every layout this view
        // inflates.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibilityVal);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibilityVal);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibilityVal);

        // Each try block covers the ids of one layout variant. findViewById returns null for ids
        // not in the inflated layout, and the resulting NullPointerException ends that group. A
        // missing id skips every id after it in the same group, so order within a group matters.
        try {
            findViewById(R.id.params_relay122_ch1_speech_tag_on_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch1_speech_tag_off_container).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch2_speech_tag_on_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch2_speech_tag_off_container).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch4_speech_tag_on_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }

        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_rollet).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_rollet).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }


        try {
            findViewById(R.id.params_relay122_speech_tag_lift_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_lower_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_turn_up_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_turn_down_container).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_comfort_container).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_jalousie).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_jalousie).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_jalousie).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_jalousie).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }

        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_gate1).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_close_container_gate1).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_step_container_gate1).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }
    }

    private void initEditTextTimeOfCommandImpulse_Curtain() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_impulse_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        etCommandImpulseTime_Curtain = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time_gate1);

        // Filled from parameter 2, the same parameter initEditTextDelayOnChOut1 uses.
        initEditTextOfParamWithNotZeroValue(etCommandImpulseTime_Curtain, 2);

        // Curtain timing always accepts decimals and zero, whatever
        // canUseDecimalTimeoutAndZeroTimeout says.
        etCommandImpulseTime_Curtain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etCommandImpulseTime_Curtain.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }


    private void initEditTextTimeOfPartOpen_Curtain() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_part_open_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        etPartOpenTime_Curtain = (EditText) mainView.findViewById(R.id.params_relay122_part_open_time_gate1);

        initEditTextOfParamWithNotZeroValue(etPartOpenTime_Curtain, 6);

        etPartOpenTime_Curtain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etPartOpenTime_Curtain.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);

        // The keyboard type and the text watcher must follow the same flag. A decimal keyboard
        // with the integer-only watcher, or the reverse, would let input through that the other
        // side rejects.
        chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        chOut1DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

}
