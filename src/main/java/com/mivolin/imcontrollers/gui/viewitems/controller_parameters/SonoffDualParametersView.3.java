package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;

/**
 * Parameter screen for this controller type. Each init method binds one view to a controller
 * parameter looked up by number. When hardwareParamsDisable is set, the hardware rows are hidden
 * and their EditText or CheckBox fields stay null, so any code reading them must allow for that.
 */
public class SonoffDualParametersView extends ControllerParametersViewBase {
    private View mainView;
    private Resources r;
    /**
     * Switches the timeout fields between whole numbers and tenths with zero allowed. It must hold
     * its final value before the timeout init methods run, because each one reads it once for the
     * displayed text, the input type and the choice of watcher.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    private CheckBox chbEnergyMonitor;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private CheckBox chbSecurityModeRollet;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText chOut1Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private EditText impulseTime;
    private EditText blockTimeout;
    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private void initCheckBoxEnergyMonitor() {
        // This relay type never shows the energy monitor option, whatever its firmware.
        if(ControllersHelper.isRelaySonoffDual(controller)) {
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
            return;
        }

        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_dual_energy_monitor_contaner).setVisibility(View.GONE);
            return;
        }

        chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_dual_energy_monitor);
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first helper is consulted. When there is none, the box stays unchecked.
        EnergyMonitorHelper helper = energyMonitorHelpers.size()==0 ? null : energyMonitorHelpers.get(0);
        boolean isEnergyMonitorOn  = helper == null ? false : helper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor.setChecked(isEnergyMonitorOn);
    }

    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosIsOn  = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(scenariosIsOn);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable  = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);

        // The box is checked and visibility applied before the listener is attached, so this
        // initial state never triggers the voice notification warning.
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // The warning appears only when speech is turned on while app-wide voice
                // notifications are off. Turning speech off is silent.
                if(isChecked && PreferencesHelper.isVoiceNotificationsEnable()==false) notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-99, controller.getParameters());
        // a title of five spaces marks an unset tag
        if(param==null || param.getTitle().equals("     ") ) {
            etSpeechTagConnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_connected));
        }
        else etSpeechTagConnected.setText(param.getTitle());
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-98, controller.getParameters());
        // Same five-space marker and alias-based fallback as the connected tag.
        if(param==null || param.getTitle().equals("     ") ) {
            etSpeechTagDisconnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_disconnected));
        }
        else etSpeechTagDisconnected.setText(param.getTitle());
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch2_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_speech_tag_open_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_close_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_off_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container_rollet).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container_rollet).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_speech_tag_lift_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_lower_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_turn_up_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_turn_down_container).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_speech_tag_comfort_container).setVisibility(visibility);

        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_on_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch3_speech_tag_off_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_on_container_jalousie).setVisibility(visibility);
        findViewById(R.id.params_sonoff_dual_ch4_speech_tag_off_container_jalousie).setVisibility(visibility);
    }

    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_on_container).setVisibility(View.GONE);
        }
        else {
            chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);
            // Adding the two InputType constants equals OR-ing them, because their bits do not
            // overlap. The text is set before the watcher is attached, so the loaded value is
            // never checked by it.
            chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut1DelayOn.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                // A lone "0" drops the fallback, so if the check below rejects it the field is
                // cleared rather than restored to older text.
                if(s.toString().equals("0")) previousText = "";

                // Rejected text is replaced by the last accepted value. That replace re-enters
                // this watcher either with text that already passed or with an empty string that
                // returns early, so it settles after one round. previousText starts empty and the
                // value loaded before the listener was attached is never recorded, so the first
                // rejected edit empties the field.
                if(ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                // Same reset as in the whole-number watcher: if a lone "0" is rejected, the field
                // is cleared.
                if(s.toString().equals("0")) previousText = "";

                // Decimal mode also requires at most one digit after the point. A second decimal
                // digit is rejected and the text reverts to the last accepted value.
                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) &&
                    StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    private TextWatcher createIntegerTextWatcher(final int minValue, final int maxValue) {
        return new TextWatcher() {
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()==0) {
                    previousText = "";
                    return;
                }
                if(s.toString().equals("")) previousText = String.valueOf(minValue);


                boolean isCorrected = false;
                // Parsing as double accepts any number inside minValue..maxValue inclusive. Text
                // that does not parse is logged and reverted. With the range (0, 100), typing
                // "101" reverts to the previous text.
                try {
                    double  value = Double.valueOf(s.toString());
                    isCorrected = value>=minValue && value<=maxValue;
                }
                catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView afterTextChanged() Exception = "+e);
                    isCorrected = false;
                }

                if(isCorrected) {
                    // "00" passes the range check as zero and is collapsed to "0". The replace
                    // re-enters the watcher with "0", which passes unchanged.
                    if(s.toString().equals("00") || s.toString().equals("")) {
                        previousText = "0";
                        s.replace(0, s.length(), previousText);
                    }
                    else previousText = s.toString().substring(0, s.length());
                } else s.replace(0, s.length(), previousText);
            }
        };
    }

    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_off_container).setVisibility(View.GONE);
        }
        else {
            chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);
            chOut1DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut1DelayOff.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
        }
    }

    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_on_container).setVisibility(View.GONE);
        }
        else {
            chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);
            chOut2DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut2DelayOn.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_off_container).setVisibility(View.GONE);
        }
        else {
            chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch2_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);
            chOut2DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            chOut2DelayOff.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff() );
        }
    }

    private void initEditTextImpulseTime() {
        impulseTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_impulse_time);

        // Unlike the other hardware fields, this one is always looked up, and only the field
        // itself is hidden rather than a container.
        if(hardwareParamsDisable) {
            impulseTime.setVisibility(View.GONE);
        }
        else {
            initEditTextOfParamWithNotZeroValue(impulseTime, 2);
        }
    }

    private void initEditTextBlockTimeout() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_block_timeout_container).setVisibility(View.GONE);
        }
        else {
            blockTimeout = (EditText) mainView.findViewById(R.id.params_sonoff_dual_block_timeout);
            initEditTextOfParamWithNotZeroValue(blockTimeout, 3);
        }
    }

    private void initChbSecurityRollet() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_security_rollet_container).setVisibility(View.GONE);
        }
        else {
            chbSecurityModeRollet = (CheckBox) mainView.findViewById(R.id.params_sonoff_dual_security_rollet);
            boolean isSecurityOn  = ControllersParametersHelper.isSecurityMode(controller.getParameters());

            chbSecurityModeRollet.setChecked(isSecurityOn);
        }
    }

    private void initViewHelpInfoSecurityRollet() {
        View view = mainView.findViewById(R.id.but_params_rollet_help_info);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    private void initEditTextLiftMaxTime() {
        if(hardwareParamsDisable) {
            findViewById(R.id.params_sonoff_dual_lift_time_container).setVisibility(View.GONE);
        }
        else {
            etLiftMaxTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_lift_time);
            initEditTextOfParamWithNotZeroValue(etLiftMaxTime, 2);
            etLiftMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etLiftMaxTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    private void initEditTextLiftBlockTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_lift_block_time_container).setVisibility(View.GONE);
        }
        else {
            etLiftBlockTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_lift_block_time);
            initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);
            etLiftBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etLiftBlockTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    private void initEditTextRotationMaxTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_rotation_timeout_container).setVisibility(View.GONE);
        }
        else {
            etRotationMaxTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_rotation_timeout);
            initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);
            etRotationMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationMaxTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    private void initEditTextRotationBlockTime() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_rotation_block_timeout_container).setVisibility(View.GONE);
        }
        else {
            etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_sonoff_dual_rotation_block_timeout);
            // Uses initEditTextOfParam, so a missing parameter still gets a default value instead
            // of the layout text.
            initEditTextOfParam(etRotationBlockTime, 7);
            etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationBlockTime.addTextChangedListener( canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff()  );
        }
    }

    private void initEditTextComfortLowerPercentage() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_comfort_lower_percentage_container).setVisibility(View.GONE);
        }
        else {
            etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_sonoff_dual_comfort_lower_percentage);
            initEditTextOfIntegerParam(etComfortLowerPercentage, 13);
            // Accepted range is 0 to 100 inclusive. Out-of-range edits revert to the last accepted
            // text.
            etComfortLowerPercentage.addTextChangedListener( createIntegerTextWatcher(0, 100));
        }
    }

    private void initEditTextComfortRotationStepsCount() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_dual_comfort_rotation_count_container).setVisibility(View.GONE);
        }
        else {
            etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_sonoff_dual_comfort_rotation_count);
            initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);
            // Accepted range is 0 to 10 inclusive.
            etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
        }
    }

    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        // Without the parameter, the field keeps its layout text and gets no focus listener.
        if(param==null) {
            return;
        }

        int value = param.getValue();
        // In whole-number mode a stored zero is shown as 1.
        value = value==0 ? 1 : value;

        String strValue = "";
        if(!canUseDecimalTimeoutAndZeroTimeout){
            strValue = String.valueOf(value);
        }
        else {
            // Decimal mode shows the stored value in tenths and keeps a stored zero. For example,
            // 25 shows as "2.5" and 0 shows as "0.0".
            strValue = String.valueOf((double)param.getValue()/10);
        }

        et.setText(strValue);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfParam(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        // A missing parameter shows the same default as a stored zero, and no focus listener is
        // attached.
        if(param==null) {
            et.setText(!canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0");
            return;
        }

        String value = "";
        if(!canUseDecimalTimeoutAndZeroTimeout){
            value = String.valueOf(param.getValue());
        }
        else {
            value = String.valueOf((double)param.getValue()/10);
        }


        // In whole-number mode a stored zero shows as "1". In decimal mode String.valueOf yields
        // "0.0", which matches neither test and is kept.
        value = (value.equals("") || value.equals("0")) ? (!canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0") : value;
        et.setText(value);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOfIntegerParam(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        // A missing parameter shows "0", and no focus listener is attached.
        if(param==null) {
            et.setText("0");
            return;
        }

        String strValue = String.valueOf(param.getValue());
        strValue = !strValue.equals("") ? strValue : "0";

        et.setText(strValue);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_sonoff_dual_ch1_name);

        try {
            // An empty channel name falls back to the default output label. Any failure getting
            // channel 0 leaves the field empty.
            String str = controller.getChannel(0).getName().equals("") ? r.getString(R.string.controllers_channel_out1) : controller.getChannel(0).getName();
            chOut1Name.setText(str);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cSonoffDualParametersView initEditTextOut1Name() Exception = "+e);
            chOut1Name.setText("");
        }

        // Listeners are attached even when loading the name failed.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

}
