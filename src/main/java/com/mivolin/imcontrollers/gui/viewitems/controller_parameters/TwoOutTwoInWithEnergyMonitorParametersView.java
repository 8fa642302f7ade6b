package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Link2ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22EHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffDualR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

// Parameter view for a two-output, two-input relay controller with an energy monitor.
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private static final String TAG = "1m_cTwoOutTwoInWithEnergyMonitorParametersView";
    private final static String TAG_LOG = "cTwoOutTwoInWithEnergyMonitorParametersView ";

    private View mainView;

    private TextView tvChOut1UsualMode;
    private TextView tvRolletParams;
    private TextView tvJalousieParams;
    private TextView tvCurtainParams;

    private TextView tvChOut2UsualMode;

    private Drawable arrowDown;
    private Drawable arrowUp;

    private ArrayAdapter<String> spArrayAdapterSensorType;

    private Spinner spSensorType;

    private TextView tvChIn1UsualMode;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn1CurtainMode;

    private TextView tvChIn2UsualMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChIn2CurtainMode;

    private LinkedHashMap<String, Byte> sensorTypes;

    private boolean mNeedMode;
    private boolean mNeedInChannels;

    private EditText chOut1Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1InitValue;
    private Spinner chOut1Type;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut1CommandOpenRollet;
    private EditText chOut1CommandOpenCurtain;
    private EditText chOut1CommandPartOpenCurtain;
    private EditText chOut1CommandComfort;

    private EditText chOut2Name;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2InitValue;
    private Spinner chOut2Type;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    private EditText chOut2CommandCloseRollet;
    private EditText chOut2CommandCloseCurtain;

    private EditText chIn1Name;
    private Spinner chIn1Link;
    private EditText chIn1CommandActiveUsualMode;
    private EditText chIn1CommandInactiveUsualMode;
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;
    private EditText chIn1CommandActiveJalousieMode;
    private EditText chIn1CommandInactiveJalousieMode;
    private EditText chIn1CommandActiveCurtainMode;
    private EditText chIn1CommandInactiveCurtainMode;
    private EditText chIn1NameRolletMode;
    private EditText chIn1NameJalousieMode;
    private EditText chIn1NameCurtainMode;

    private Spinner chIn2Type;
    private EditText chIn2Name;
    private Spinner chIn2Link;
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;
    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;
    private EditText chIn2CommandActiveJalousieMode;
    private EditText chIn2CommandInactiveJalousieMode;
    private EditText chIn2CommandActiveCurtainMode;
    private EditText chIn2CommandInactiveCurtainMode;
    private EditText chIn2NameRolletMode;
    private EditText chIn2NameJalousieMode;
    private EditText chIn2NameCurtainMode;

    private CheckBox chbVisibilityOut1_Usual;
    private CheckBox chbVisibilityOut2_Usual;
    private CheckBox chbVisibilityIn1_Usual;
    private CheckBox chbVisibilityIn1_Rollet;
    private CheckBox chbVisibilityIn1_Jalousie;
    private CheckBox chbVisibilityIn1_Curtain;
    private CheckBox chbVisibilityIn2_Usual;
    private CheckBox chbVisibilityIn2_Rollet;
    private CheckBox chbVisibilityIn2_Jalousie;
    private CheckBox chbVisibilityIn2_Curtain;

    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkCurtainMode;

    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn1OnJalousie;
    private EditText etSpeechTagIn1OffJalousie;
    private EditText etSpeechTagIn1OnCurtain;
    private EditText etSpeechTagIn1OffCurtain;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;
    private EditText etSpeechTagIn2OnJalousie;
    private EditText etSpeechTagIn2OffJalousie;
    private EditText etSpeechTagIn2OnCurtain;
    private EditText etSpeechTagIn2OffCurtain;
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagOpenCurtain;
    private EditText etSpeechTagPartOpenCurtain;
    private EditText etSpeechTagCloseCurtain;
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    private Resources r;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbEnergyMonitor;
    private CheckBox chbSecurityModeRollet;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private Spinner relayMode;
    private EditText etImpulseTime_Rollet;
    private EditText etBlockTimeout_Rollet;
    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;

    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    private EditText etNameADC;
    private ViewGroup paramsByModeContainer;

    private String speechTagOn;
    private String speechTagOff;
    private String speechTagOpen;
    private String speechTagClose;
    private String speechTagPartOpen;
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;

    private String controllerAlias;

    private Spinner chInLinkRolletMode;
    private Spinner chIn1Type;
    private Spinner chInLinkJalousieMode;

    private byte prevSelectedSensorType=Byte.MIN_VALUE;

    private boolean canUseDecimalTimeoutAndZeroTimeout;

    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;
    private int mMode=0;

    //region Public
    public TwoOutTwoInWithEnergyMonitorParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // Derived from the firmware version only, and set before initObjects and initViews so it
        // already holds its value when they run.
        canUseDecimalTimeoutAndZeroTimeout = Relay22EHelper.canUseDecimalTimeout(controller.getFirmwareVersion());
        // Must run before initViews: it fills mMode, the adapters and the arrow drawables that the
        // view setup reads.
        initObjects();
        initViews();
    }
    //endregion


    //region Init
    private void initObjects() {
        r = getContext().getResources();
        // Must be set before initSpinnerAdaptersSensorType, which builds the spinner titles from
        // this map.
        sensorTypes=getSensorsTypesByControllerType();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initSpinnerAdapterInLinkCurtainMode();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        speechTagOn =r.getString(R.string.speech_tag_on);
        speechTagOff =r.getString(R.string.speech_tag_off);
        speechTagOpen =r.getString(R.string.speech_tag_opening);
        speechTagClose =r.getString(R.string.speech_tag_closing);
        speechTagPartOpen =r.getString(R.string.speech_tag_part_opening);
        speechTagLift =r.getString(R.string.speech_tag_lift);
        speechTagLower =r.getString(R.string.speech_tag_lower);
        speechTagTurnUp =r.getString(R.string.speech_tag_turn_up);
        speechTagTurnDown =r.getString(R.string.speech_tag_turn_down);
        speechTagComfort=r.getString(R.string.speech_tag_comfort);
        controllerAlias=controller.getAlias();
        mNeedMode=isNeedMode();
        mNeedInChannels=isInChannels();
        // Replaces the default 0; showParamsByMode reads only the mode bits of this value.
        mMode=getModeCodeByControllerParam();
    }

    /**
     * False for the four listed models and true for every other controller.
     */
    private boolean isNeedMode(){
        return (!ControllersHelper.isDigooNXSP202(controller)&&
                !ControllersHelper.isBW_SHP5(controller)&&
                !ControllersHelper.isBW_SHP7(controller)&&
                !ControllersHelper.isKOOGEEK_KLSP2(controller));
    }

    /**
     * Same model list as isNeedMode; the two checks give the same result for any controller.
     */
    private boolean isInChannels(){
        return (!ControllersHelper.isDigooNXSP202(controller)&&
                !ControllersHelper.isBW_SHP5(controller)&&
                !ControllersHelper.isBW_SHP7(controller)&&
                !ControllersHelper.isKOOGEEK_KLSP2(controller));
    }

    /**
     * Checks run in this order and the first match wins. The helper's static table is returned as
     * is, not a copy, so changes to sensorTypes would also change it. LinkedHashMap keeps
     * insertion order, so spinner positions follow the table order. Other controllers get an empty
     * map and the sensor spinner has no items.
     */
    private LinkedHashMap<String,Byte> getSensorsTypesByControllerType() {
        if (ControllersHelper.isRelaySonoffDualR2(controller)||
                ControllersHelper.isRelaySonoffDualR2Http(controller)||
                ControllersHelper.isAlbohesSh08(controller)){
            return RelaySonoffDualR2Helper.SENSOR_TYPES;
        }else if ((ControllersHelper.isRelay22E(controller))){
            return Relay22EHelper.SENSOR_TYPES;
        }else if (ControllersHelper.isLink2Ch(controller)){
            return Link2ChHelper.SENSOR_TYPES;
        }
        return new LinkedHashMap<>();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterRelayMode() {
        // Wrapped in a new ArrayList because the list from Arrays.asList has a fixed size, and
        // ArrayAdapter add or remove on it would throw UnsupportedOperationException.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));
        spinnerArrayAdapterRelayMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterType() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLink() {
        ArrayList<String> arrayList = createLinksForInChannels();
        spinnerArrayAdapterInLink = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkJalousieMode() {
        // Same item array as rollet mode, but each mode gets its own adapter instance, so the
        // spinners do not share one adapter.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkJalousieMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkJalousieMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkCurtainMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkCurtainMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkCurtainMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Position 0 means no link, 1 is channel 0 and 2 is channel 1. The controller must have at
     * least two channels, or getChannel(1) has nothing to return.
     */
    private ArrayList<String> createLinksForInChannels() {

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(r.getString(R.string.controllers_channel_no_link));
        arrayList.add(controller.getChannel(0).getName());
        arrayList.add(controller.getChannel(1).getName());
        return arrayList;
    }

    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> arrayList = ModeSensorHelper.getTitlesOfSensors(sensorTypes);
        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // VectorDrawableCompat.create can return null. The compound-drawable calls accept null and
        // then just draw no arrow.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        // attachToRoot is false, so parentViewGroup only supplies layout params and the view is
        // attached once, by addView below.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out_with_energy_monitor, parentViewGroup, false);
        addView(mainView);
        // Looked up before showParamsByMode can run, because hideParamsOfAllModes uses this
        // container.
        paramsByModeContainer=(ViewGroup) mainView.findViewById(R.id.params_relay122_mode_params_container);

        // enableTransitionType exists from API 16. getLayoutTransition returns null unless the
        // layout gives this container a LayoutTransition, so the layout must keep it. CHANGING
        // animates the container when child sections expand or collapse.
        if (Build.VERSION.SDK_INT >=16) {
            LayoutTransition layoutTransition = ((ViewGroup) findViewById(R.id.params_relay122_main_container)).getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }
        initSpinnerRelayMode();
        // With hardware params disabled these sections are hidden and their init methods never
        // run, so their widget fields stay unassigned.
        if (hardwareParamsDisable) {
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay22_energy_monitor_contaner).setVisibility(View.GONE);
        }else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initCheckBoxEnergyMonitor();
            initSpinnerSensorType();
            initButSensorTypeInfo();
        }
        initNameADC();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The sensor type section is shown only for controllers whose firmware supports a sensor
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility((hardwareParamsDisable||
                ((!ControllersHelper.isRelaySonoffDualR2(controller) &&
                        !ControllersHelper.isRelaySonoffDualR2Http(controller)) ||
                        !FirmwareHelper.isFirmwareWithSensor_SonoffDualR2(controller.getFirmwareVersion()))
                &&((!ControllersHelper.isRelay22E(controller))||
                !FirmwareHelper.isFirmwareWithSensor_Relay22E(controller.getFirmwareVersion()))&&
                !ControllersHelper.isAlbohesSh08(controller)&&
                !ControllersHelper.isLink2Ch(controller)
        )
                ?View.GONE:View.VISIBLE);
        // With hardware params disabled the relay-mode container is hidden, so the mode sections
        // are shown straight from the stored mode.
        if (hardwareParamsDisable){
            showParamsByMode();
        }
        // Runs after the mode sections are set, so it sees the sections that are currently
        // visible.
        initCheckBoxSpeech();

        initRtcViews();

        // Runs last so the font change covers every view under mainView. Views added to it later
        // are not covered.
        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup)mainView);
    }

    private void initRtcViews(){
        // No helper for this controller type, or an AlbohesSh08 device, means no RTC section at
        // all.
        ControllerHelperBase helper= ControllersHelpersFactory.getHelper(controller.getType());
        if (helper==null||ControllersHelper.isAlbohesSh08(controller)){
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        }else {
            // Final so the click listener below can capture it.
            final HelpInfo rtcHelpInfo=helper.getHelpInfoOfRtc();
            // An empty help entry is treated like a missing one, and the section stays hidden.
            if (rtcHelpInfo==null||rtcHelpInfo.isEmpty()){
                mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            }else {
                mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
                mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpInfo(rtcHelpInfo);
                    }
                });
            }
        }
    }

    private void showParamsByMode(){
        // Only the mode bits choose the section: 0 usual, 1 rollet, 2 jalousie, 3 curtain. Any
        // other value hides the whole mode container.
        byte mode=ControllersParametersHelper.getModeBits(mMode);
        switch (mode){
            case 0:
                showUsualMode();
                break;
            case 1:
                showRolletMode();
                break;
            case 2:
                showJalousieMode();
                break;
            case 3:
                showCurtainMode();
                break;
            default:
                hideParamsOfAllModes();
                break;
        }
        // Runs again after each mode switch, so the speech setup matches the section now shown.
        initCheckBoxSpeech();
    }

    private void hideParamsOfAllModes(){
        paramsByModeContainer.setVisibility(View.GONE);
    }

    private void initLlChOut1UsualMode() {
        tvChOut1UsualMode = (TextView) findViewById(R.id.tv_relay_param_out1_container_usual_mode);
        // Starts with the down arrow. The layout must start the section hidden so the arrow
        // matches its state.
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow follows the section's visibility: up while expanded, down while
                // collapsed.
                if (findViewById(R.id.ll_relay_param_out1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }
    //endregion
}
