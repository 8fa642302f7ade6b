package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;

import java.util.ArrayList;

/**
 * Parameters screen for two-output, two-input controllers, with an optional energy monitor. It
 * receives results from the rollet delay-on wizard.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private View mainView;

    private EditText chOut1DelayOn;
    private EditText chOut2DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOff;
    private EditText etImpulseTime_Rollet;
    private EditText etBlockTimeout_Rollet;

    private EditText etLiftMaxTime;

    private EditText etLiftBlockTime;

    private EditText etRotationMaxTime;

    private Spinner spSensorType;

    private CheckBox chbEnergyMonitor;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private CheckBox chbScenarios;

    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;

    private void initCheckBoxEnergyMonitor(){

        // With unsupported firmware or one of these models, the container is hidden and
        // chbEnergyMonitor stays null.
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion()) ||
                ControllersHelper.isDigooNXSP202(controller) ||
                ControllersHelper.isBW_SHP5(controller) ||
                ControllersHelper.isBW_SHP7(controller) ||
                ControllersHelper.isKOOGEEK_KLSP2(controller)
                ){

            mainView.findViewById(R.id.params_relay22_energy_monitor_contaner).setVisibility(View.GONE);

        }
        else{

            chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_relay22_energy_monitor);
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
            // An empty helper list means no energy monitor, so the checkbox starts unchecked.
            EnergyMonitorHelper first = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
            boolean isEnergyMonitorUsed = first != null && first.isEnergyMonitorUsed(controller.getParameters());
            chbEnergyMonitor.setChecked(isEnergyMonitorUsed);
            chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                        // Turning the energy monitor on while any sensor type other than position
                        // 0 is selected resets the sensor type to position 0, unless the current
                        // type is compatible. Turning it off never touches the sensor type.
                        if(
                                (ControllersHelper.isRelaySonoffDualR2(controller) ||
                                        ControllersHelper.isRelaySonoffDualR2Http(controller) ||
                                        ControllersHelper.isAlbohesSh08(controller)) &&
                                checked &&
                                spSensorType != null &&
                                spSensorType.getSelectedItemPosition() != 0){

                            // This return leaves the whole listener, so the Relay22E and Link2Ch
                            // checks below are skipped too.
                            if(isCurrentSensorTypeCompatibleEnergyMonitor())
                                return;

                            /*
                            Энергомониторинг и использование сенсоров взаимоисключающие
                            */
                            spSensorType.setSelection(0);

                            // For these models the sensor type is reset even on firmware without
                            // sensor support, but the user is told only when the firmware supports
                            // the sensor.
                            if(FirmwareHelper.isFirmwareWithSensor_SonoffDualR2(controller.getFirmwareVersion()))
                                notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                        }

                        /*
                        !!! Для контроллеров Relay_22E и Link_2ch подключение простых гидроконтактов возможно
                            только если не задействован энергомониторинг.
                        */

                        if(
                                (ControllersHelper.isRelay22E(controller)) &&
                                        checked &&
                                        spSensorType != null &&
                                        spSensorType.getSelectedItemPosition() != 0  &&
                                        FirmwareHelper.isFirmwareWithSensor_Relay22E(controller.getFirmwareVersion())){

                            if(isCurrentSensorTypeCompatibleEnergyMonitor())
                                return;

                            spSensorType.setSelection(0);
                            notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                        }

                        // Unlike the Relay22E check above, this one does not look at the firmware
                        // version.
                        if(
                                ControllersHelper.isLink2Ch(controller) &&
                                        checked &&
                                        spSensorType != null &&
                                        spSensorType.getSelectedItemPosition() != 0 ){

                            if(isCurrentSensorTypeCompatibleEnergyMonitor())
                                return;


                            spSensorType.setSelection(0);
                            notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                        }
                    }
                }
            );
        }

    }

    private void initChbScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        // The scenarios flag is derived from the mode parameter's value. No listener is attached,
        // so toggling has no immediate effect here.
        int modeVal = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());

        boolean enable = ControllersParametersHelper.isEnableScenarios(modeVal);

        chbScenarios.setChecked(enable);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);
        // Speech tag visibility follows the stored state before the listener is attached, so the
        // first layout matches the checkbox.
        setVisibilityForAllSpeechElements(enable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        setVisibilityForAllSpeechElements(checked ? View.VISIBLE : View.GONE);

                        // The warning is shown only when enabling and only if voice notifications
                        // are off app-wide. Disabling never warns.
                        if(checked && !PreferencesHelper.isVoiceNotificationsEnable())
                            notifyUserVoiceNotificationsAreDisabled();

                    }
                }
        );
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        // Parameter number -99 holds the connected tag, and -98 holds the disconnected tag below.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());

        // A missing parameter, or a title of exactly five spaces, counts as no tag set. The
        // default then is the controller alias plus the localized suffix.
        String text = (param == null || param.getTitle().equals("     ")) ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) : param.getTitle();

        etSpeechTagConnected.setText(text);
    }
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());

        String text = (param == null || param.getTitle().equals("     ")) ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) : param.getTitle();

        etSpeechTagDisconnected.setText(text);
    }

    /**
     * Each group of views sits in its own try, because findViewById gives null for ids missing
     * from the current layout. The NPE skips only the rest of that group, so views listed after a
     * missing one in the same group are left unchanged. The three calls before the first try are
     * not guarded, so those views must exist in every layout.
     */
    private void setVisibilityForAllSpeechElements(int visibility){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        try {
            //  -- Channels --------------
            findViewById(R.id.params_relay122_ch1_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch1_speech_tag_off_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch2_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch2_speech_tag_off_container).setVisibility(visibility);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container).setVisibility(visibility);
        }
        catch (NullPointerException npe){
            //     do nothing
        }


        try {
            //  -- Rollet --------------
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibility);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_rollet).setVisibility(visibility);
        }
        catch (NullPointerException npe){
            //     do nothing
        }


        try {
            //  -- Jalousie --------------
            findViewById(R.id.params_relay122_speech_tag_lift_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_lower_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_turn_up_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_turn_down_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_comfort_container).setVisibility(visibility);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_jalousie).setVisibility(visibility);
        }
        catch (NullPointerException npe){
            //     do nothing
        }

        try {
            //  -- Gate_1 --------------
            findViewById(R.id.params_relay122_speech_tag_open_container_gate1).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_gate1).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_step_container_gate1).setVisibility(visibility);
        }
        catch (NullPointerException npe){
            //     do nothing
        }


    }

    private void initEditTextTimeOfCommandImpulse_Curtain() {

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_impulse_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time_gate1);
        etCommandImpulseTime_Curtain = et;
        // Uses parameter number 2, the same number read by the channel 1 on-delay, the lift max
        // time and the rollet impulse time.
        initEditTextOfParamWithNotZeroValue(et, 2);

        // The curtain fields always take decimal input and allow zero, whatever
        // canUseDecimalTimeoutAndZeroTimeout says.
        etCommandImpulseTime_Curtain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etCommandImpulseTime_Curtain.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextTimeOfPartOpen_Curtain() {

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_part_open_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_part_open_time_gate1);
        etPartOpenTime_Curtain = et;
        // Uses parameter number 6, the same number read by the channel 2 on-delay and the rotation
        // max time.
        initEditTextOfParamWithNotZeroValue(et, 6);

        etPartOpenTime_Curtain.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        etPartOpenTime_Curtain.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }


    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {

            private String previousText = "";


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // An invalid edit reverts the field to the last accepted text. The replace re-enters
            // this method with that text, and since it was accepted before, the second pass keeps
            // it.
            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is always allowed and becomes the text to revert to.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the remembered text. If the check below rejects "0", the field
                // reverts to empty rather than to an earlier value.
                if(editable.toString().equals("0"))
                    previousText = "";

                if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString()))
                        previousText = editable.toString().substring(0, editable.length());
                else
                    editable.replace(0, editable.length(), previousText);
            }
        };
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {

            private String previousText = "";


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if(editable.toString().equals("0"))
                    previousText = "";

                // Text is kept only if it passes both the delay check and the single-decimal
                // check. Otherwise the field falls back to the previous accepted text, or to empty
                // after a lone "0".
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString()))
                    previousText = editable.toString().substring(0, editable.length());
                else
                    editable.replace(0, editable.length(), previousText);

            }
        };
    }

    /**
     * Accepts text that parses as a number within minVal..maxVal, inclusive. The comparison is
     * done on a double, so a fractional value inside the range also passes.
     */
    private TextWatcher createIntegerTextWatcher(final int minVal, final int maxVal) {
        return new TextWatcher() {

            private String previousText = "";


            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0){
                    previousText = "";
                    return;
                }

                if(editable.toString().equals(""))
                    previousText = String.valueOf(minVal);

                boolean correctText = false;
                try{
                    double value = Double.valueOf(String.valueOf(editable.toString()));

                    correctText = (value >= minVal && value <= maxVal);
                }
                catch (Exception e){
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView afterTextChanged() Exception = " + e);
                }

                if(correctText) {
                    // "00" is within range for minVal <= 0 and is collapsed to "0", which also
                    // becomes the text to revert to.
                    if(editable.toString().equals("00") || editable.toString().equals(""))
                        editable.replace(0, editable.length(), previousText = "0");
                    else
                        previousText = editable.toString().substring(0, editable.length());

                }
                else
                    editable.replace(0, editable.length(), previousText);
            }
        };
    }


    private void initEditTextDelayOnChOut1(){

        // When hardware parameters are disabled, the container is hidden and chOut1DelayOn stays
        // null. The same holds for every field set up after such a check.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_on);
        chOut1DelayOn = et;
        initEditTextOfParamWithNotZeroValue(et, 2);

        // canUseDecimalTimeoutAndZeroTimeout picks both the input type and the watcher, and it is
        // read only here. It must be set before these init methods run, or the field keeps the
        // integer-only, non-zero rules.
        chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        chOut1DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }
    private void initEditTextDelayOffChOut1(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_off);
        chOut1DelayOff = et;
        initEditTextOfParamWithNotZeroValue(et, 3);

        chOut1DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        chOut1DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }
    private void initEditTextDelayOnChOut2(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_on);
        chOut2DelayOn = et;
        initEditTextOfParamWithNotZeroValue(et, 6);

        chOut2DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }
    private void initEditTextDelayOffChOut2(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_off);
        chOut2DelayOff = et;
        initEditTextOfParamWithNotZeroValue(et, 7);

        chOut2DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initButWizardDelayOn(){
        mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWizardDelayOnRollet();
            }
        });
    }

    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;

    private void showDialogWizardDelayOnRollet(){

        // Stops a second wizard from opening while one is already on screen.
        if(mDialogWizardDelayOnRollet != null && mDialogWizardDelayOnRollet.isShowing()) return;


        // The impulse time and block timeout are taken when the dialog opens. Later edits do not
        // reach an open wizard.
        mDialogWizardDelayOnRollet = DialogFactory.showDialogWizardDelayOnRollet(
                activity,
                controller.getIdentifier(),
                getImpulseTime(),
                getBlockTimeout(),
                this
        );

        mDialogWizardDelayOnRollet.show();
    }

    /**
     * Read once by the init methods to choose between decimal input that allows zero and integer
     * input that does not.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;




    /**
     * The field is assigned before the disable check, so unlike the other fields it is never null.
     * Here only the EditText itself is hidden, not a container.
     */
    private void initEditTextImpulseTimeRollet(){

        etImpulseTime_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time);

        if(hardwareParamsDisable){
            etImpulseTime_Rollet.setVisibility(View.GONE);
            return;
        }

        // Gets no input type and no text watcher, so its content is not filtered while typing.
        initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 2);
    }
    private void initEditTextBlockTimeoutRollet(){

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_block_timeout);
        etBlockTimeout_Rollet = et;
        // Like the rollet impulse time, no input type or watcher is set here.
        initEditTextOfParamWithNotZeroValue(et, 3);
    }

    private void initEditTextLiftMaxTime() {

        if(hardwareParamsDisable){
            findViewById(R.id.params_relay122_lift_time_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_lift_time);
        etLiftMaxTime = et;
        initEditTextOfParamWithNotZeroValue(et, 2);
        etLiftMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER );


        etLiftMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }


    private void initEditTextLiftBlockTime() {

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_lift_block_time_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_lift_block_time);
        etLiftBlockTime = et;
        initEditTextOfParamWithNotZeroValue(et, 3);

        etLiftBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);


        etLiftBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextRotationMaxTime() {

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_rotation_timeout_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_rotation_timeout);
        etRotationMaxTime = et;
        initEditTextOfParamWithNotZeroValue(et, 6);

        etRotationMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        etRotationMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

}
