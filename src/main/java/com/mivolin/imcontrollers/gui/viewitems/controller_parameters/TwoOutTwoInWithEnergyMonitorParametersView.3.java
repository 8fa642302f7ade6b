package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

/**
 * Parameter editor for the controller, switching among usual, rollet, jalousie and curtain layouts
 * inside paramsByModeContainer.
 */
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet{
    private View mainView;
    private Spinner chOut1Type, chOut2Type, chOut1InitValue, chOut2InitValue, chIn1Type, chIn2Type, chIn1Link, chIn2Link;
    private Spinner chInLinkRolletMode, chInLinkJalousieMode;
    private CheckBox chbSecurityModeRollet;
    private CheckBox chbInternetControl, chbModBusControl;
    private ArrayAdapter<String> spinnerArrayAdapterTypes, spinnerArrayAdapterInitValues, spinnerArrayAdapterInLink;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode, spinnerArrayAdapterInLinkJalousieMode;
    private ViewGroup paramsByModeContainer;
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle;


    /**
     * Builds the usual-mode parameter layout. Each show*Mode method follows the same order: show
     * the container, clear it, inflate the mode layout, replace fonts, then initialise that mode's
     * views.
     */
    private void showUsualMode() {
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_cTwoOutTwoInWithEnergyMonitorParametersView", "showUsualMode() ");

        paramsByModeContainer.setVisibility(View.VISIBLE);
        // The old mode's views are removed before inflating, so the container holds only one mode
        // layout at a time.
        paramsByModeContainer.removeAllViews();

        inflater.inflate(R.layout.params_relay22_standard, paramsByModeContainer, true);

        // Fonts are replaced after inflation and before the init calls, so every newly inflated
        // view gets the replaced font.
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChIn1UsualMode();
        initLlChIn2UsualMode();

        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerTypeChIn1();
        initSpinnerTypeChIn2();

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();

        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();

        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextIn1Name_Usual();
        initEditTextIn2Name_Usual();

        initCommandsViews();
        initEditTextOfSpeechTagsUsual();

        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();

        initChbVisibilityOut1_Usual();
        initChbVisibilityOut2_Usual();
        initChbVisibilityIn1_Usual();
        initChbVisibilityIn2_Usual();
    }

    /**
     * Builds the rollet-mode layout. It has no per-output type, delay or initial-state controls;
     * instead it adds impulse time, block timeout, one shared input link spinner and the security
     * checkbox.
     */
    private void showRolletMode(){
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();

        inflater.inflate(R.layout.params_relay22_rollet, paramsByModeContainer, true);


        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);


        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();
        initEditTextIn1Name_Rollet();
        initEditTextIn2Name_Rollet();

        initCommandsViews();
        initEditTextOfSpeechTagsRollet();

        initButWizardDelayOn();

        initEditTextImpulseTimeRollet();
        initEditTextBlockTimeoutRollet();

        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();

        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }

    /**
     * Builds the jalousie-mode layout, with lift and rotation times, comfort settings and one
     * shared input link spinner.
     */
    private void showJalousieMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();

        inflater.inflate(R.layout.params_relay22_jalousie, paramsByModeContainer, true);


        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);

        initLlParamsJalousieMode();
        initLlChIn1JalousieMode();
        initLlChIn2JalousieMode();
        initEditTextIn1Name_Jalousie();
        initEditTextIn2Name_Jalousie();

        initCommandsViews();
        initEditTextOfSpeechTagsJalousie();

        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();
        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();
        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();

        initSpinnerLinkInChannelsJalousieMode();
        initChbVisibilityIn1_Jalousie();
        initChbVisibilityIn2_Jalousie();
    }

    private void showCurtainMode(){
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();

        // Curtain mode uses the gate1 layout.
        inflater.inflate(R.layout.params_relay22_gate1, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);

        initLlParamsCurtainMode();
        initLlChIn1CurtainMode();
        initLlChIn2CurtainMode();
        initEditTextIn1Name_Curtain();
        initEditTextIn2Name_Curtain();

        initCommandsViews();
        initEditTextOfSpeechTagsCurtain();

        initEditTextTimeOfCommandImpulse_Curtain();
        initEditTextTimeOfPartOpen_Curtain();

        initChbVisibilityIn1_Curtain();
        initChbVisibilityIn2_Curtain();
    }

    private void initSpinnerTypeChOut1() {
        // With hardware parameters disabled, the container is hidden and the spinner field is not
        // assigned on this path.
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = mainView.findViewById(R.id.params_relay122_ch1_relay_type);

        // Parameter numbers used here: output 1 type is 1 and initial state is 4; output 2 type is
        // 5 and initial state is 8; input 1 type is 9 and link is 10; input 2 type is 11 and link
        // is 12.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        // If the parameter is missing, the spinner is found but gets no adapter, selection or
        // listener.
        if(param == null){
            return;
        }

        // Position 1 is the default and means trigger. Position 0 is chosen only when the stored
        // type counts as impulse.
        int pos = 1;
        if(ChannelsHelper.isImpulseByType(param.getValue()))
        {
            pos = 0;
        }

        initSpinnerType(chOut1Type, pos);

        // The listener is attached only after the initial selection has been set.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                VibrateHelper.vibrateIfNecessary();

                // Trigger (position 1) shows the off-command block and the trigger delay titles.
                // Impulse hides the off-command block and uses the impulse titles.
                if(pos == 1) {
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                }
                else {
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void hideOffTitleOut1(){
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut1(){
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2(){
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2(){
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = mainView.findViewById(R.id.params_relay122_ch2_relay_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if(param == null){
            return;
        }

        int pos = 1;
        if(ChannelsHelper.isImpulseByType(param.getValue()))
        {
            pos = 0;
        }

        initSpinnerType(chOut2Type, pos);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                VibrateHelper.vibrateIfNecessary();

                if(pos == 1) {
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);
                }
                else {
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
     * Only chNumber 1 addresses channel 1; any other value updates channel 2's titles.
     */
    private void setDelayOnOffTitlesForTriggerMode(int chNumber){
        if(chNumber == 1){
            TextView tv = mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title);
            tv.setText(delayOnTitleTriggerTitle);

            tv = mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title);
            tv.setText(delayOffTitleTriggerTitle);
        }
        else{
            TextView tv = mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title);
            tv.setText(delayOnTitleTriggerTitle);

            tv = mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title);
            tv.setText(delayOffTitleTriggerTitle);
        }
    }

    /**
     * Only chNumber 1 addresses channel 1; any other value updates channel 2's titles.
     */
    private void setDelayOnOffTitlesForImpulseMode(int chNumber){
        if(chNumber == 1){
            TextView tv = mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title);
            tv.setText(delayOnTitleImpulseTitle);

            tv = mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title);
            tv.setText(delayOffTitleImpulseTitle);
        }
        else{
            TextView tv = mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title);
            tv.setText(delayOnTitleImpulseTitle);

            tv = mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title);
            tv.setText(delayOffTitleImpulseTitle);
        }
    }

    /**
     * Input channels get only an initial type position; unlike the outputs, no selection listener
     * is attached.
     */
    private void initSpinnerTypeChIn1() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn1Type = mainView.findViewById(R.id.params_relay122_ch3_relay_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if(param == null){
            return;
        }

        int pos = 1;
        if(ChannelsHelper.isImpulseByType(param.getValue()))
        {
            pos = 0;
        }

        initSpinnerType(chIn1Type, pos);
    }

    private void initSpinnerTypeChIn2() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch4_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn2Type = mainView.findViewById(R.id.params_relay122_ch4_relay_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(11, controller.getParameters());
        if(param == null){
            return;
        }

        int pos = 1;
        if(ChannelsHelper.isImpulseByType(param.getValue()))
        {
            pos = 0;
        }

        initSpinnerType(chIn2Type, pos);
    }

    private void initSpinnerInitValueChOut1() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if(param == null){
            return;
        }

        // The helper maps the stored initial value to a spinner position. Out-of-range positions
        // are clamped to 0 later in initSpinner.
        int pos = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut1InitValue, pos);
    }

    private void initSpinnerInitValueChOut2() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if(param == null){
            return;
        }

        int pos = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut2InitValue, pos);
    }

    private void initSpinnerType(Spinner spinner, int pos) {
        initSpinner(spinner, spinnerArrayAdapterTypes, pos);
    }

    private void initSpinnerLinkChIn1() {
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch3_link_container).setVisibility(View.GONE);
            return;
        }

        chIn1Link = mainView.findViewById(R.id.params_relay122_ch3_link);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(param == null){
            return;
        }

        int val = param.getValue();
        // A stored link value outside 0..2 is shown as 0. For example, 5 or -1 both select the
        // first link entry.
        if(val > 2 || val < 0){
            val = 0;
        }

        initSpinnerLink(chIn1Link, val);
    }

    private void initSpinnerLinkChIn2() {

        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch4_link_container).setVisibility(View.GONE);
            return;
        }

        chIn2Link = mainView.findViewById(R.id.params_relay122_ch4_link);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if(param == null){
            return;
        }

        int val = param.getValue();
        if(val > 2 || val < 0){
            val = 0;
        }
        initSpinnerLink(chIn2Link, val);

    }

    private void initSpinnerLinkInChannelsRolletMode(){
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        // This reads parameter 10, the same parameter the usual-mode input 1 link spinner reads.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(param == null){
            return;
        }

        // In rollet mode the link is reduced to two positions: 0 or below selects entry 0, and any
        // positive value selects entry 1. For example, a stored 2 shows as 1.
        int val = param.getValue();
        int pos = 0;
        if(val > 0){
            pos = 1;
        }

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, pos);
    }

    private void initChbSecurityRollet(){

        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay22_security_rollet_container).setVisibility(View.GONE);
            return;
        }

        chbSecurityModeRollet = mainView.findViewById(R.id.params_relay22_security_rollet);

        // The security state comes from the whole parameter list rather than from a single
        // parameter number.
        boolean security = ControllersParametersHelper.isSecurityMode(controller.getParameters());
        chbSecurityModeRollet.setChecked(security);
    }

    private void initViewHelpInfoSecurityRollet(){
        View v = mainView.findViewById(R.id.but_params_rollet_help_info);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    private void initSpinnerLinkInChannelsJalousieMode(){
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkJalousieMode = mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode);

        // This reads parameter 10 and collapses it to 0 or 1 in the same way as rollet mode.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(param == null){
            return;
        }

        int val = param.getValue();
        int pos = 0;
        if(val > 0){
            pos = 1;
        }

        initSpinner(chInLinkJalousieMode, spinnerArrayAdapterInLinkJalousieMode, pos);
    }

    private void initSpinnerLink(Spinner spinner, int pos) {
        initSpinner(spinner, spinnerArrayAdapterInLink, pos);
    }
   
    private void initSpinnerInitValues(Spinner spinner, int pos) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, pos);
    }
    
    /**
     * Shared by every spinner setup. A null spinner is skipped, and a position at or past the
     * adapter's item count falls back to 0, so a stored value outside the list still selects the
     * first entry.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int pos) {
        if(spinner == null){
            return;
        }

        spinner.setAdapter(arrayAdapter);
        if(pos >= arrayAdapter.getCount()){
            pos = 0;
        }
        
        spinner.setSelection(pos);
    }

    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_relay122_internet_control);

        // Both the internet and Modbus checkboxes are derived from the value of the mode
        // parameter.
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(enableInternetControl);
    }

    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_relay122_modbus_control);

        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(enableModBusControl);
    }

    private void initTextViewIp(){
        String ip =ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        // String concatenation turns a null address into the text "IP null".
        String t = "IP " + ip;
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay122_ip);
        tv.setText(t);
    }
}
