package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Esp01Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff100Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffCislHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.YewelinkRelayHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.port.ControllerPort;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Parameters view for a relay that also has a sensor input. The five modes (relay, regulator,
 * motion, door, watering) each have their own container and views, and only the current mode's
 * views are set up.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cRelayWithSensorParametersView";
    private static final String TAG_LOG = "cRelayWithSensorParametersView ";

    //positions of modes in spinner
    private static final int POSITION_MODE_RELAY= 0 ;
    /**
     * These values are spinner positions and also mode codes. They only line up with the spinner
     * if R.array.relay_sensor_types lists the modes in this order.
     */
    private static final int POSITION_MODE_REGULATOR = 1 ;
    private static final int POSITION_MODE_MOTION = 2 ;
    private static final int POSITION_MODE_DOOR = 3 ;
    /**
     * Door and watering must stay the last two positions. When they are removed for older
     * firmware, relay, regulator and motion then keep positions 0 to 2.
     */
    private static final int POSITION_MODE_WATERING = 4 ;

    //positions of inverse values in spinner
    private static final int POSITION_INVERSE_FALSE= 0 ;
    /**
     * R.array.inverse must list "false" first and "true" second to match these positions.
     */
    private static final int POSITION_INVERSE_TRUE = 1 ;

    //controller data
    private String controllerAlias;                         //Alias of controller

    //resources
    private Resources r;

    //list of controller params - clones of real params of controller
    private ArrayList<ControllersParameter> controllerParams;

    //sensor types available for current controller type
    private LinkedHashMap<String, Byte> sensorsTypesByTitles;

    //view
    private View mainView;

    //helpers
    private LayoutInflater layoutInflater;

    //settings and titles
    private boolean canUseDecimalTimeoutAndZeroTimeout;
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle ;
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle ;

    //spinner adapters
    private ArrayAdapter<String> spinnerArrayAdapterModes;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    private ArrayAdapter<String> spinnerArrayAdapterInInverse, spinnerArrayAdapterIn2Inverse;
    private ArrayAdapter<String> spArrayAdapterPorts;
    private ArrayAdapter<String> spArrayAdapterRegulatorMode;

    //other objects
    private Drawable arrowDown, arrowUp;

    //media tags
    private String speechTagOn, speechTagOff, speechTagPressed, speechTagUnpressed ;
    private String speechTagMotionOn, speechTagMotionOff ;
    private String speechTagDoorOn, speechTagDoorOff ;
    private String speechTagWateringOn, speechTagWateringOff ;

    //containers
    private ViewGroup containerOfParamsByMode;

    //views
    private TextView tvRegulatorChOut;
    private TextView tvMotionParams, tvDoorParams, tvWateringParams;
    private TextView tvChOutUsualMode, tvChInButtonUsualMode, tvChInUsualMode, tvChIn2UsualMode;
    private CheckBox chbSpeechStatus, chbInternetControl, chbModBusControl, chbEnergyMonitor, chbScenarios;
    private CheckBox chbVisibilityOut_Usual, chbVisibilityIn1_Usual, chbVisibilityIn2_Usual;
    private Spinner spMode;
    private Spinner spChOutType, spChOutInitValue, spChInType;
    private Spinner spInChannelLink, spInChannelInverse, spIn2ChannelInverse;
    private Spinner spPortIn1, spPortIn2;
    private Spinner spRegulatorMode, spRegulatorInitValue, spRegulatorSensorType;
    private EditText etWateringDelayOn, etWateringDelayOff;
    private EditText etDoorDelay;
    private EditText etMotionDelay;
    private EditText etRegulatorMaxValue, etRegulatorMinValue;
    private EditText etRegulatorLevelComfort, etRegulatorDeviationNegative, etRegulatorDeviationPositive;
    private EditText etRegulatorChOutName, etRegulatorChOutDelayOff;
    private EditText etChOutDelayOn, etChOutDelayOff;
    private EditText etRelayChOutName, etRelayChInButtonName, etRelayChInName, etRelayChIn2Name;
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;

    private EditText etSpeechTagOutOnRelay, etSpeechTagOutOffRelay;
    private EditText etSpeechTagInButtonOnRelay, etSpeechTagInButtonOffRelay;

    private EditText etSpeechTagOutOnRegulator, etSpeechTagOutOffRegulator;

    private EditText etSpeechTagInOnMotion, etSpeechTagInOffMotion;
    private EditText etSpeechTagOutOnMotion, etSpeechTagOutOffMotion;

    private EditText etSpeechTagInOnDoor, etSpeechTagInOffDoor;
    private EditText etSpeechTagOutOnDoor, etSpeechTagOutOffDoor;

    private EditText etSpeechTagInOnWatering, etSpeechTagInOffWatering;
    private EditText etSpeechTagOutOnWatering, etSpeechTagOutOffWatering;

    //commands views
    private EditText etOutChannelCommandOnModeRelay, etOutChannelCommandOffModeRelay;
    private EditText etInButtonCommandActiveModeRelay, etInButtonCommandInactiveModeRelay;
    private EditText etInChannelCommandActiveModeRelay, etInChannelCommandInactiveModeRelay;
    private EditText etIn2ChannelCommandActiveModeRelay, etIn2ChannelCommandInactiveModeRelay;

    //control params
    private ControllerPort mPortIn1, mPortIn2;

    /**
     * Starts true before the mode spinner is set up.
     */
    private boolean startOnItemSelectedOfSpMode = true ;

    //cache
    private byte prevSelectedSensorType = Byte.MIN_VALUE ;

    private int prevVisualMode = Integer.MIN_VALUE ;

    //control mode
    private int mMode = POSITION_MODE_RELAY ;

    /**
     * Objects are set up before views because the views read the adapters, titles and mMode
     * prepared in initObjects.
     */
    public RelayWithSensorParametersView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroupParams,
                                         Controller controller, Activity parentActivity){
        super(context, layoutInflater, viewGroupParams, controller, parentActivity);

        this.layoutInflater = layoutInflater;

        initObjects();
        initViews();
    }

    /**
     * The checks run in this order, and any controller that is not Yewelink, Sonoff CISL or ESP-01
     * gets the RelaySonoff100 sensor types. The helper's map is returned as is, not copied, so
     * changing it here would change the helper's map too.
     */
    private LinkedHashMap<String, Byte> getSensorTypesByControllerType() {
        if (ControllersHelper.isYewelinkRelay(controller)) {
            return YewelinkRelayHelper.SENSOR_TYPES;
        }

        if (ControllersHelper.isSonoffCisl(controller)) {
            return SonoffCislHelper.SENSOR_TYPES;
        }

        if (ControllersHelper.isEsp01(controller)) {
            return Esp01Helper.SENSOR_TYPES;
        }

        return RelaySonoff100Helper.SENSOR_TYPES;
    }

    /**
     * Edits go to clones, so the controller's own parameter objects are not touched while the user
     * changes values in this view.
     */
    private void initControlParams() {
        //first initialisations
        controllerParams = new ArrayList<>();

        for (ControllersParameter cp : controller.getParameters()) {
            controllerParams.add(ControllersParametersHelper.cloneControllerParameter(cp));
        }
    }

    /**
     * Order matters here. r must be set before any resource lookup, and sensorsTypesByTitles must
     * be set before the regulator mode adapter is built from it. mMode is read last, after the
     * params are cloned.
     */
    private void initObjects() {
        r = getContext().getResources();

        // The decimal and zero timeout check always uses the RelaySonoff100 rule on the firmware
        // version, whatever the controller type.
        canUseDecimalTimeoutAndZeroTimeout = RelaySonoff100Helper.canUseDecimalTimeout(controller.getFirmwareVersion());

        sensorsTypesByTitles = getSensorTypesByControllerType();

        initControlParams();

        initDelayOnOffTitleStrings() ;

        initSpinnerAdapterModes();
        initSpinnerAdapterType() ;
        initSpinnerAdapterInitValue() ;
        initSpinnerAdapterInLinkMode() ;
        initSpinnerAdapterInInverseMode() ;
        initSpinnerAdapterPorts() ;
        initSpinnerAdapterRegulatorMode() ;

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        //others
        controllerAlias = controller.getAlias();

        mMode = getModeCodeByControllerParam();

    }

    private void initDelayOnOffTitleStrings(){
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse) ;
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse) ;

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger) ;
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger) ;
    }

    //init spinner's adapter
    private void initSpinnerAdapterModes(){
        //get modes
        String[] modes = r.getStringArray(R.array.relay_sensor_types);

        ArrayList<String> modesList = new ArrayList<>(Arrays.asList(modes)) ;

        //checking current firmware
        if(!FirmwareHelper.isFirmwareSonoffWithModesDoorAndWatering(controller.getFirmwareVersion())){

            //need to remove door and watering modes
            modesList = removeModesDoorAndWatering(modesList);

        }

        spinnerArrayAdapterModes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modesList);

        spinnerArrayAdapterModes.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    /**
     * Entries are matched by their exact title text. An array entry that differs at all from
     * R.string.mode_door or R.string.mode_watering is kept, and every entry that matches is
     * dropped. The list passed in is not modified; a new list is returned.
     */
    private ArrayList<String> removeModesDoorAndWatering(ArrayList<String> modesList) {
        //need to remove door and watering modes
        String titleDoor = r.getString(R.string.mode_door);
        String titleWatering = r.getString(R.string.mode_watering);

        ArrayList<String> resultList = new ArrayList<String>();

        for(String mode : modesList){
            if( !mode.equals(titleDoor) && !mode.equals(titleWatering)){
                //ok - no door, no watering
                resultList.add(mode);
            }
        }

        return resultList;
    }

    private void initSpinnerAdapterType(){
       //get types of channels
        String[] types = r.getStringArray(R.array.controllers_channel_type_impulse);
        ArrayList<String> typesList = new ArrayList<>(Arrays.asList(types)) ;

        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, typesList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue(){
        //init title strings from resources
        String[] initValuesStrings = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> initValuesStringsList = new ArrayList<>(Arrays.asList(initValuesStrings)) ;

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, initValuesStringsList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkMode(){
        //init title strings from resources
        String[] inLinkStrings = r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode);
        ArrayList<String> inLinkStringsList = new ArrayList<>(Arrays.asList(inLinkStrings)) ;

        spinnerArrayAdapterInLink = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, inLinkStringsList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInInverseMode(){
        //init title strings from resources
        String[] inInverseFalseTrue = r.getStringArray(R.array.inverse) ;
        ArrayList<String> valuesList = new ArrayList<>(Arrays.asList(inInverseFalseTrue)) ;

        spinnerArrayAdapterInInverse = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, valuesList);
        spinnerArrayAdapterInInverse.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // Both inverse adapters are built on the same valuesList object. A change made through one
        // adapter's list also shows in the other.
        spinnerArrayAdapterIn2Inverse = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, valuesList);
        spinnerArrayAdapterIn2Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPorts(){
        //get all
        PortHelper portHelper = controller.getHelper().getPortHelper();
        // With the energy monitor in use, only ports compatible with it are offered. Otherwise
        // every port is listed.
        ArrayList portsTitles = !isEnergyMonitorUsed() ?
                portHelper.getPortsTitles_AllPorts() : portHelper.getPortsTitles_CompatEnergyMonitor() ;

        spArrayAdapterPorts = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portsTitles);
        spArrayAdapterPorts.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterRegulatorMode(){
        //titles of modes by available sensor types
        ArrayList<String> modeTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(sensorsTypesByTitles.values());

        spArrayAdapterRegulatorMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modeTitles);
        spArrayAdapterRegulatorMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables(){
        //down
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        //up
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

    }

    /**
     * Default speech tags are read once here, one on/off pair per mode plus the button
     * pressed/unpressed pair.
     */
    private void initSpeechTagsDefaultValues(){
        speechTagOn = r.getString(R.string.speech_tag_on) ;
        speechTagOff = r.getString(R.string.speech_tag_off) ;
        speechTagPressed = r.getString(R.string.speech_tag_but_pressed) ;
        speechTagUnpressed = r.getString(R.string.speech_tag_but_unpressed) ;

        speechTagMotionOn = r.getString(R.string.speech_tag_motion_on) ;
        speechTagMotionOff = r.getString(R.string.speech_tag_motion_off) ;

        speechTagDoorOn = r.getString(R.string.speech_tag_door_on) ;
        speechTagDoorOff = r.getString(R.string.speech_tag_door_off) ;

        speechTagWateringOn = r.getString(R.string.speech_tag_watering_on) ;
        speechTagWateringOff = r.getString(R.string.speech_tag_watering_off) ;

    }

    private void initViews() {
        //create main view
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_sensor, parentViewGroup, false);
        addView(mainView);

        initContainersOfModes();

        // With hardware params disabled, the control containers are hidden and the mode spinner,
        // control check boxes and IP text are never set up. Those fields then stay unset.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_sensor_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_with_sensor_energy_monitor_container).setVisibility(View.GONE);
        } else {
            initSpinnerMode();

            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios() ;
        }
        // The energy monitor check box is set up in both branches, even when its container has
        // just been hidden.
        initCheckBoxEnergyMonitor();

        //init all views for parameters of each mode of work
        showParamsByMode();

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initRtcViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void showParamsByMode(){
        // The mode code is used directly as the index of the container to show.
        int viewId = mMode ;

        showContainerOfMode(viewId);

        initViewsByMode(viewId);
    }

    /**
     * A mode outside 0 to 4 matches no case. Nothing is set up for it, but fonts and speech
     * visibility are still applied.
     */
    private void initViewsByMode(int mode){
        switch (mode){

            case POSITION_MODE_RELAY:{
                initViewsForRelay() ;
            }break;

            case POSITION_MODE_REGULATOR:{
                initViewsForRegulator() ;
            }break;

            case POSITION_MODE_MOTION:{
                initViewsForMotion() ;
            }break;

            case POSITION_MODE_DOOR:{
                initViewsForDoor() ;
            }break;

            case POSITION_MODE_WATERING:{
                initViewsForWatering() ;
            }break;
        }

        // Fonts are applied to the mode container on every call, so views set up for the current
        // mode get them and not only those handled in initViews.
        FontHelper.replaceFonts(AppCore.getContext(), containerOfParamsByMode);

        // The null check covers the first call from initViews, which comes before the speech check
        // box is set up. Speech field visibility then follows the check box state.
        if(chbSpeechStatus!=null) {
            setVisibilityForAllSpeechElements(chbSpeechStatus.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    //relay

    private void initViewsForRelay(){
        initEditTextRelayChOutName() ;
        initEditTextRelayChInButtonName() ;
        initEditTextRelayChInName() ;
        initEditTextRelayChIn2Name() ;

        initEditTextSpeechTagOutOnUsual() ;
        initEditTextSpeechTagOutOffUsual() ;
        initEditTextSpeechTagInButtonOnUsual() ;
        initEditTextSpeechTagInButtonOffUsual() ;

        initEditTextDelayOnChOut() ;
        initEditTextDelayOffChOut() ;

        initSpinnerTypeChOut() ;
        initSpinnerInitValueChOut() ;
        initSpinnerTypeChIn() ;

        initSpinnerLinkInButtonChannelRelayMode() ;
        initSpinnerLinkInChannelRelayMode() ;

        // Relay mode sets up both input ports. Motion, door and watering use only port 1.
        initSpinnerPortIn1ChannelRelayMode() ;
        initSpinnerPortIn2ChannelRelayMode() ;
        initSpinnerInverseInChannelRelayMode() ;
        initSpinnerInverseIn2ChannelRelayMode() ;

        //commands views
        initCommandsViews();

        //container titles
        initContainerTitleChOutUsualMode() ;
        initContainerTitleChInButtonUsualMode() ;

        initContainerTitleChIn1UsualMode() ;
        initContainerTitleChIn2UsualMode() ;

        //visibility check boxes
        initChbVisibilityUsualMode() ;
    }

    //regulator

    private void initViewsForRegulator(){
        initEditTextSpeechTagOutOnRegulator() ;
        initEditTextSpeechTagOutOffRegulator() ;

        initEditTextMinValueChOut() ;
        initEditTextMaxValueChOut() ;

        initEditTextChOutName_Regulator() ;

        // The speech tags, limits and name above are set up even with hardware params disabled.
        // The rest of the regulator settings are hidden and skipped.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_container).setVisibility(View.GONE);
            return;
        }

        initLlRegulatorChOut() ;
        initSpinnerRegulatorMode() ;
        initEditTextRegulatorLevelComfortChOut() ;
        initEditTextRegulatorDeviationNegativeChOut() ;
        initEditTextRegulatorDeviationPositiveChOut() ;
        initEditTextRegulatorDelayOffChOut() ;
        initSpinnerInitValueChOut_Regulator() ;
    }

    //motion

    private void initViewsForMotion(){
        initEditTextSpeechTagOutOnMotion() ;
        initEditTextSpeechTagOutOffMotion() ;
        initEditTextSpeechTagInOnMotion() ;
        initEditTextSpeechTagInOffMotion() ;

        // As with the regulator, speech tags stay editable and the hardware settings for this mode
        // are hidden and skipped.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_motion_params_container).setVisibility(View.GONE);
            return;
        }

        initLlMotionParams() ;
        initEditTextMotionDelay() ;
        initSpinnerPortIn1ChannelRelayMode() ;
    }

    //door

    private void initViewsForDoor(){
        initEditTextSpeechTagOutOnDoor() ;
        initEditTextSpeechTagOutOffDoor() ;
        initEditTextSpeechTagInOnDoor() ;
        initEditTextSpeechTagInOffDoor() ;

        // Same rule for door mode: speech tags always, delay and port only when hardware params
        // are enabled.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_door_params_container).setVisibility(View.GONE);
            return;
        }

        initLlDoorParams() ;
        initEditTextDoorDelay() ;
        initSpinnerPortIn1ChannelRelayMode() ;
    }

    //watering

    private void initViewsForWatering(){
        initEditTextSpeechTagOutOnWatering() ;
        initEditTextSpeechTagOutOffWatering() ;
        initEditTextSpeechTagInOnWatering() ;
        initEditTextSpeechTagInOffWatering() ;

        // Same rule for watering mode: speech tags always, the on and off delays and the port only
        // when hardware params are enabled.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_watering_params_container).setVisibility(View.GONE);
            return;
        }

        initLlWateringParams() ;
        initEditTextWateringDelayOn() ;
        initEditTextWateringDelayOff() ;
        initSpinnerPortIn1ChannelRelayMode() ;
    }

    private void initContainerTitleChOutUsualMode(){
        initButInfoContainerTitleChOutUsualMode() ;
        initTextViewContainerTitleChOutUsualMode() ;
    }

    //implements special help for channel of controller(if available)
    private void initButInfoContainerTitleChOutUsualMode() {
        View vBtnInfo = findViewById(R.id.iv_one_out_two_in_ch_out_info_usual_mode);

        // Channel 0 is the output channel shown in the relay mode's output container.
        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, 0) ;

        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift when
        // there is no help.
        vBtnInfo.setVisibility(channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // A click listener is attached only when there is help to show.
        if(!channelHelpInfo.isEmpty()) {
            //not empty
            //set listener
            vBtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showHelpInfo(channelHelpInfo); }
            });
        }
    }

}
