package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

/**
 * Binds the views of this parameter screen to the controller's parameter list, looking up each
 * value by parameter number in controller.getParameters(). When hardwareParamsDisable is set, most
 * init methods hide their container and return before assigning their field, so those fields stay
 * null.
 */
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

    private View mainView;


    //In1/In2 - one spinner LINK
    //In3 - separate spinner LINK
    private ArrayAdapter<String> spinnerArrayAdapterIn1In2LinkUsual;
    private ArrayAdapter<String> spinnerArrayAdapterIn3Link;

    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    //out3 initial state
    private Spinner chOut3InitValue;

    private Spinner chIn1Link;
    private Spinner chIn2Link;

    private Spinner chIn3Link;


    //security mode rollet mode
    private CheckBox chbSecurityModeRollet;
    //rollet and jalousie data
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;

    private Spinner chInLinkRolletMode;
    private Spinner chInLinkJalousieMode;

    //max time of lift gate
    private EditText etLiftMaxTime;
    private EditText etPartOpenTime_Gate1;

    private EditText etCommandImpulseTime_Gate1;

    private EditText impulseTime;
    private EditText blockTimeout;

    private EditText chOut1DelayOff;
    private EditText chOut1DelayOn;
    private EditText chOut2DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut3DelayOff;
    private EditText chOut3DelayOn;

    //parameters for internet control
    //enable control from Internet
    private CheckBox chbInternetControl;

    //use ModBUS control
    private CheckBox chbModBusControl;

    //use scenarios
    private CheckBox chbScenarios;

    //enable/disable speech status
    private CheckBox chbSpeechStatus;
    //edit text for speech tags
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private void initSpinnerInitValueChOut3()
    {
        final int INDEX_OF_INITIAL_STATE_OUT3 = 12;

        ControllersParameter param;

        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out3_relay_initial_state_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chOut3InitValue = (Spinner)mainView.findViewById(R.id.params_relay133_out3_relay_initial_state);

        param = ControllersParametersHelper.getParamByNumber(INDEX_OF_INITIAL_STATE_OUT3, controller.getParameters());

        // When the parameter is missing, the spinner is found but left without an adapter or
        // selection.
        if(param == null)
            return;

        // The raw value is mapped to a list position by getPositionByInitValue, and initSpinner
        // then resets it to 0 if it lies past the end of the list.
        int selectedPosition = ControllersParametersHelper.getPositionByInitValue( param.getValue());

        initSpinnerInitValues(chOut3InitValue, selectedPosition);
    }

    //init methods

    //Spinner
    private void initSpinnerType(Spinner spinner, int selectedItemPosition)
    {
        initSpinner(spinner, spinnerArrayAdapterTypes, selectedItemPosition);
    }

    /**
     * The hide and show helpers toggle the container view rather than the spinner itself.
     */
    private void hideSpinnerLinkChIn1()
    {
        View hideView = mainView.findViewById(R.id.params_relay133_in1_link_container);
        hideView.setVisibility(View.GONE);
    }

    private void hideSpinnerLinkChIn2()
    {
        View hideView = mainView.findViewById(R.id.params_relay133_in2_link_container);
        hideView.setVisibility(View.GONE);
    }

    private void hideSpinnerTypeChIn1()
    {
        View hideView = mainView.findViewById(R.id.params_relay133_in1_relay_type_container);
        hideView.setVisibility(View.GONE);
    }

    private void hideSpinnerTypeChIn2()
    {
        View hideView = mainView.findViewById(R.id.params_relay133_in2_relay_type_container);
        hideView.setVisibility(View.GONE);
    }

    private void showSpinnerLinkChIn1()
    {
        View showView = mainView.findViewById(R.id.params_relay133_in1_link_container);
        showView.setVisibility(View.VISIBLE);
    }

    private void showSpinnerLinkChIn2()
    {
        View showView = mainView.findViewById(R.id.params_relay133_in2_link_container);
        showView.setVisibility(View.VISIBLE);
    }

    private void showSpinnerTypeChIn1()
    {
        View showView = mainView.findViewById(R.id.params_relay133_in1_relay_type_container);
        showView.setVisibility(View.VISIBLE);
    }

    private void showSpinnerTypeChIn2()
    {
        View showView = mainView.findViewById(R.id.params_relay133_in2_relay_type_container);
        showView.setVisibility(View.VISIBLE);
    }

    private void initSpinnerLinkChIn1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in1_link_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chIn1Link = (Spinner)mainView.findViewById(R.id.params_relay133_in1_link);
        // Parameter 14 also drives the rollet and jalousie link spinners. If it is missing,
        // chIn1Link is found but gets no adapter.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(14, controller.getParameters());

        if(param == null)
            return;

        int selectedPosition = param.getValue();

        // Only link positions 0 to 3 are kept; anything else, e.g. 7 or -1, shows position 0.
        // initSpinner may still reset a kept value if the list is shorter.
        if(selectedPosition > 3 || selectedPosition < 0)
            selectedPosition = 0;

        initSpinnerLink(chIn1Link, selectedPosition);

    }

    private void initSpinnerLinkChIn2()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in2_link_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chIn2Link = (Spinner)mainView.findViewById(R.id.params_relay133_in2_link);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(16, controller.getParameters());

        if(param == null)
            return;

        int selectedPosition = param.getValue();

        if(selectedPosition > 3 || selectedPosition < 0)
            selectedPosition = 0;

        initSpinnerLink(chIn2Link, selectedPosition);

    }

    private void initSpinnerLinkChIn3()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in3_link_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chIn3Link = (Spinner)mainView.findViewById(R.id.params_relay133_in3_link);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(17, controller.getParameters());

        if(param == null)
            return;

        // The link position comes from the second byte of the converted value, not from the whole
        // value. A Java byte is signed, so a byte of 0x83 reads as -125 and falls to position 0
        // through the range check below.
        byte[] bytesOfIntegerValue = Converter.intToByteArray_2(param.getValue(), true);

        int selectedPosition = bytesOfIntegerValue[1];

        if(selectedPosition > 3 || selectedPosition < 0)
            selectedPosition = 0;

        initSpinnerLink(chIn3Link, selectedPosition);

    }

    private void initSpinnerLinkInChannelsRolletMode()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in_channels_link_rollet_mode_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = (Spinner)mainView.findViewById(R.id.params_relay133_in_channels_link_rollet_mode);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(14, controller.getParameters());

        if(param == null)
            return;

        // Reads the same parameter 14 as the In1 link spinner but collapses it to two positions.
        // Any positive value selects 1, and zero or a negative value selects 0, e.g. 3 gives 1.
        int selectedPosition = param.getValue() > 0 ? 1 : 0;

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, selectedPosition);
    }


    private void initChbSecurityRollet()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay33_security_rollet_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chbSecurityModeRollet = (CheckBox)mainView.findViewById(R.id.params_relay33_security_rollet);
        boolean checked = ControllersParametersHelper.isSecurityMode(controller.getParameters());

        chbSecurityModeRollet.setChecked(checked);
    }

    private void initViewHelpInfoSecurityRollet()
    {
        View viewHelp = mainView.findViewById(R.id.but_params_rollet_help_info);
        viewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View src) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }



    private void initSpinnerLinkInChannelsJalousieMode()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in_channels_link_jalousie_mode_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chInLinkJalousieMode = (Spinner)mainView.findViewById(R.id.params_relay133_in_channels_link_jalousie_mode);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(14, controller.getParameters());

        if(param == null)
            return;

        // Same two-position collapse of parameter 14 as the rollet mode spinner, applied to the
        // jalousie list.
        int selectedPosition = param.getValue() > 0 ? 1 : 0;

        initSpinner(chInLinkJalousieMode, spinnerArrayAdapterInLinkJalousieMode, selectedPosition);
    }



    private void initSpinnerLink(Spinner spinner, int selectedItemPosition)
    {
        ArrayAdapter<String> adapter;

        // The adapter is chosen by comparing the spinner object with the chIn3Link field.
        // initSpinnerLinkChIn3 must therefore assign chIn3Link before calling here; otherwise the
        // In3 spinner gets the In1/In2 list.
        if(spinner == chIn3Link)
            adapter = spinnerArrayAdapterIn3Link;
        else
            adapter = spinnerArrayAdapterIn1In2LinkUsual;

        initSpinner(spinner, adapter, selectedItemPosition);
    }

    private void initSpinnerInitValues(Spinner spinner, int selectedItemPosition)
    {
        initSpinner(spinner, spinnerArrayAdapterInitValues, selectedItemPosition);
    }

    /**
     * The adapter is set first so that getCount reflects the list this spinner shows. A position
     * at or past the end falls back to 0, e.g. position 3 with a two-item list becomes 0. Negative
     * positions are not caught here, so callers that read raw values clamp them first.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int selectedItemPosition)
    {
        spinner.setAdapter(adapter);
        if(selectedItemPosition >= adapter.getCount())
            selectedItemPosition = 0;

        spinner.setSelection(selectedItemPosition);
    }


    //enable/disable control from Internet
    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_internet_control);

        // The Internet control, ModBUS and scenarios checkboxes all read their flags from the same
        // mode parameter value.
        boolean checked = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(checked);
    }

    //use ModBUS mode
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_diode);

        boolean checked = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(checked);
    }


    private void initTextViewIp() {
        TextView tvIp = (TextView)mainView.findViewById(R.id.params_ip);

        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        tvIp.setText(ip);
    }

    private void initChbScenarios()
    {
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);

        boolean checked = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(checked);
    }

    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);
        boolean checked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // The state is set before the listener is attached, so loading it does not show the
        // voice-notification warning. For the same reason, visibility is applied directly on the
        // next line.
        chbSpeechStatus.setChecked(checked);

        setVisibilityForAllSpeechElements(checked ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                int visibilityStatus = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibilityStatus);

                // Warns only when the box is turned on while voice notifications are off in the
                // app preferences.
                if(isChecked == true && PreferencesHelper.isVoiceNotificationsEnable() == false)
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected()
    {
        final int INDEX_OF_SPEECH_TAG_CONNECTED = -99;

        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(INDEX_OF_SPEECH_TAG_CONNECTED, controller.getParameters());

        String tagConnected;
        // Only a title of exactly five spaces counts as unset and is replaced by the alias plus
        // the localized connected phrase. Any other title is shown as is.
        if(param == null || param.getTitle().equals("     "))
            tagConnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        else
            tagConnected = param.getTitle();

        etSpeechTagConnected.setText(tagConnected);
    }

    private void initEditTextSpeechTagDisconnected()
    {
        final int INDEX_OF_SPEECH_TAG_DISCONNECTED = -98;

        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(INDEX_OF_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String tagDisconnected;
        // Same rule as the connected tag, using the disconnected phrase.
        if(param == null || param.getTitle().equals("     "))
            tagDisconnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        else
            tagDisconnected = param.getTitle();
        etSpeechTagDisconnected.setText(tagDisconnected);
    }

    /**
     * Every speech-tag container, for outputs, roller shutters, gate and inputs, follows the
     * speech checkbox together. A new tag row needs its container listed here to be hidden with
     * the rest.
     */
    private void setVisibilityForAllSpeechElements(int visibilityStatus)
    {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibilityStatus);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibilityStatus);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibilityStatus);

        findViewById(R.id.params_relay133_out1_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_out1_speech_tag_off_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_out2_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_out2_speech_tag_off_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_out3_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_out3_speech_tag_off_container).setVisibility(visibilityStatus);
        /*roller shutters speech tags*/
        findViewById(R.id.params_relay133_speech_tag_open_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_close_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_lift_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_lower_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_turn_up_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_turn_down_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_comfort_container).setVisibility(visibilityStatus);
        /*Gate 1 speech tags*/
        findViewById(R.id.params_relay133_speech_tag_open_container_gate1).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_close_container_gate1).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_speech_tag_step_container).setVisibility(visibilityStatus);
        /*ch in 1-3*/
        findViewById(R.id.params_relay133_in1_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_in1_speech_tag_off_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_in2_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_in2_speech_tag_off_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_in3_speech_tag_on_container).setVisibility(visibilityStatus);
        findViewById(R.id.params_relay133_in3_speech_tag_off_container).setVisibility(visibilityStatus);
    }


    private void initEditTextTimeOfCommandImpulse_Gate1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_impulse_time_gate1_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of time of command impulse parameter is 2
        final int PARAM_NUMBER_RELAY_IMPULSE_TIME = 2;
        etCommandImpulseTime_Gate1 = (EditText)mainView.findViewById(R.id.params_relay133_impulse_time_gate1);

        // The field is filled before the watcher is attached below. The loaded value is therefore
        // not checked by the watcher and is not its starting buffer.
        initEditTextOfParamWithNotZeroValue(etCommandImpulseTime_Gate1, PARAM_NUMBER_RELAY_IMPULSE_TIME);

        // The decimal flag allows a decimal point; the number class without the signed flag allows
        // no minus sign.
        etCommandImpulseTime_Gate1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etCommandImpulseTime_Gate1.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextTimeOfPartOpen_Gate1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_part_open_time_gate1_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of time of open gate for part parameter is 6
        final int PARAM_NUMBER_RELAY_TIME_OF_PART_OPEN = 6;
        etPartOpenTime_Gate1 = (EditText)mainView.findViewById(R.id.params_relay133_part_open_time_gate1);

        initEditTextOfParamWithNotZeroValue(etPartOpenTime_Gate1, PARAM_NUMBER_RELAY_TIME_OF_PART_OPEN);

        etPartOpenTime_Gate1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etPartOpenTime_Gate1.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out1_delay_on_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out1 delay of on parameter is 2
        final int PARAM_NUMBER_OUT1_DELAY_ON = 2;
        chOut1DelayOn = (EditText)mainView.findViewById(R.id.params_relay133_out1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, PARAM_NUMBER_OUT1_DELAY_ON );

        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {if(editable.length() == 0){ previousText = ""; return;}


                // A lone "0" clears the buffer first. If the checks below reject "0", the field
                // reverts to empty; if they accept it, the buffer becomes "0".
                if( editable.toString().equals("0") )
                    previousText = "";


                if(ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) == true
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString()) == true)
                {
                    int lengthValue = editable.length();
                    previousText = editable.toString().substring(0, lengthValue);//save current value in buffer
                }
                else
                    editable.replace(0, editable.length(), previousText);//replace current value by previous
            }
        };
    }

    /**
     * Bounds are inclusive, and the text is parsed as a double. A parse failure or an out-of-range
     * value reverts to the last accepted text, e.g. with bounds 0 to 60, typing "75" restores the
     * previous value. An in-range "00" is normalized to "0".
     */
    private TextWatcher createIntegerTextWatcher(int minValue, int maxValue)//[minValue, maxValue]
    {
        return new TextWatcher() {

            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {if(editable.length() == 0){ previousText = ""; return;}

                if( editable.toString().equals("") )
                    previousText = String.valueOf(minValue);


                boolean isInInterval;
                try{
                    double value = Double.valueOf( editable.toString() );

                    isInInterval = (value >= minValue && value <= maxValue) ? true : false;
                }
                catch(Exception eee)
                {
                    isInInterval = false;
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView afterTextChanged() Exception = ");
                }

                if(isInInterval == true)
                {
                    if(     editable.toString().equals("00") ||
                            editable.toString().equals("") )
                    {
                        previousText = "0";
                        editable.replace(0, editable.length(), previousText );
                    }
                    else
                    {
                        int lengthValue = editable.length();
                        previousText = editable.toString().substring(0, lengthValue);//save current value in buffer
                    }
                }
                else
                    editable.replace(0, editable.length(), previousText);//replace current value by previous
            }
        };
    }

    private void initEditTextDelayOffChOut1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out1_delay_off_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out1 delay of off parameter is 3
        final int PARAM_NUMBER_OUT1_DELAY_OFF = 3;
        chOut1DelayOff = (EditText)mainView.findViewById(R.id.params_relay133_out1_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, PARAM_NUMBER_OUT1_DELAY_OFF );

        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut2()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out2_delay_on_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out2 delay of on parameter is 6
        final int PARAM_NUMBER_OUT2_DELAY_ON = 6;
        chOut2DelayOn = (EditText)mainView.findViewById(R.id.params_relay133_out2_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, PARAM_NUMBER_OUT2_DELAY_ON );

        chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut2()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out2_delay_off_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out2 delay of off parameter is 7
        final int PARAM_NUMBER_OUT2_DELAY_OFF = 7;
        chOut2DelayOff = (EditText)mainView.findViewById(R.id.params_relay133_out2_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, PARAM_NUMBER_OUT2_DELAY_OFF );

        chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut3()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out3_delay_on_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out3 delay of on parameter is 10
        final int PARAM_NUMBER_OUT3_DELAY_ON = 10;
        chOut3DelayOn = (EditText)mainView.findViewById(R.id.params_relay133_out3_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut3DelayOn, PARAM_NUMBER_OUT3_DELAY_ON );

        chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut3()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_out3_delay_off_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of out3 delay of off parameter is 11
        final int PARAM_NUMBER_OUT3_DELAY_OFF = 11;
        chOut3DelayOff = (EditText)mainView.findViewById(R.id.params_relay133_out3_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut3DelayOff, PARAM_NUMBER_OUT3_DELAY_OFF );

        chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Unlike the other init methods, this one looks up the field before the hardware check and
     * hides the EditText itself rather than a container. As a result, impulseTime is assigned even
     * when hardware parameters are disabled.
     */
    private void initEditTextImpulseTime()
    {
        //index of relay impulse time parameter is 2
        final int PARAM_NUMBER_RELAY_IMPULSE_TIME = 2;
        impulseTime = (EditText)mainView.findViewById(R.id.params_relay133_impulse_time);

        if(hardwareParamsDisable)
        {
            impulseTime.setVisibility(View.GONE);
            return;
        }

        initEditTextOfParamWithNotZeroValue(impulseTime, PARAM_NUMBER_RELAY_IMPULSE_TIME );
    }

    private void initEditTextBlockTimeout()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_block_timeout_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        //index of relay impulse block time parameter is 3
        final int PARAM_NUMBER_RELAY_BLOCK_TIME = 3;
        blockTimeout = (EditText)mainView.findViewById(R.id.params_relay133_block_timeout);

        initEditTextOfParamWithNotZeroValue(blockTimeout, PARAM_NUMBER_RELAY_BLOCK_TIME );
    }

    private void initEditTextLiftMaxTime()
    {
        if(hardwareParamsDisable)
        {
            View hideView = findViewById(R.id.params_relay133_lift_time_container);
            hideView.setVisibility(View.GONE);
            return;
        }
        //index of relay impulse max time of lift gate parameter is 2
        final int PARAM_NUMBER_RELAY_LIFT_GATE_MAX_TIME = 2;
        etLiftMaxTime = (EditText)mainView.findViewById(R.id.params_relay133_lift_time);

        initEditTextOfParamWithNotZeroValue(etLiftMaxTime, PARAM_NUMBER_RELAY_LIFT_GATE_MAX_TIME );

        etLiftMaxTime.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etLiftMaxTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

}
