/*
 * Builds and reads back the settings form of a relay controller that runs in one of up to five
 * modes: plain relay, sensor regulator, motion, door and watering. The constructor clones the
 * stored parameters and prepares adapters, titles and drawables. It then inflates the main layout
 * and puts only the current mode's sub-layout into a shared container; picking another mode in
 * spMode writes that mode's defaults into the clones, swaps the sub-layout and refills its fields.
 * The field mMode holds the spinner position and decides which views are built and which values
 * are collected. getAllControllerParameters turns the fields back into numbered hardware
 * parameters (mode and control flags, delays, types, ports, energy monitor), while
 * getAllUiParameters and getAllCommandsTitles return names, visibility strings, speech tags and
 * command titles. When hardwareParamsDisable is set, the hardware-only rows are hidden and
 * getAllControllerParameters returns an empty map.
 */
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
import android.widget.AdapterView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.sensors.SensorParamsHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.Toast;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.gui.utils.ToastUtils;
import android.text.Editable;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.imcontrollers.gui.sensors.ModeSensorUiHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import java.util.HashMap;
import java.util.Map;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import java.util.Collection;

/**
 * Members not declared here, such as inflater, parentViewGroup, controller, hardwareParamsDisable,
 * etFocusChangeListener, findViewById, addView and showHelpInfo, come from
 * ControllerParametersViewBase. Fields fall into three groups: values prepared once in initObjects
 * (adapters, titles, drawables, speech defaults); view references filled by whichever mode's init
 * methods ran last; and selection state (mMode, mPortIn1, mPortIn2, prevSelectedSensorType,
 * prevVisualMode) that outlives each rebuild of the mode container.
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cRelayWithSensorParametersView";
    private static final String TAG_LOG = "cRelayWithSensorParametersView ";

    //positions of modes in spinner
    private static final int POSITION_MODE_RELAY= 0 ;
    /**
     * The constants name spinner positions, and those positions are also the mMode values.
     * initViewsByMode uses these names, while most other switches in the class use the literal
     * numbers 0 to 4, so both must follow the order of R.array.relay_sensor_types.
     */
    private static final int POSITION_MODE_REGULATOR = 1 ;
    private static final int POSITION_MODE_MOTION = 2 ;
    /**
     * Door and watering sit at positions 3 and 4 only when
     * FirmwareHelper.isFirmwareSonoffWithModesDoorAndWatering accepts the firmware; otherwise
     * removeModesDoorAndWatering drops both titles and the spinner offers positions 0 to 2.
     */
    private static final int POSITION_MODE_DOOR = 3 ;
    private static final int POSITION_MODE_WATERING = 4 ;

    //positions of inverse values in spinner
    private static final int POSITION_INVERSE_FALSE= 0 ;
    /**
     * Position 1 of either inverse spinner means inverted. The init methods select it when
     * ChannelsHelper.isInverseByType reports the flag, and getInChannelType and getIn2ChannelType
     * pass "position == 1" back as the inverse argument.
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
    /**
     * Delay titles for the relay output. The output type spinner swaps between the impulse pair
     * and the trigger pair through setDelayOnOffTitlesForImpulseMode and
     * setDelayOnOffTitlesForTriggerMode.
     */
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle ;
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle ;

    //spinner adapters
    private ArrayAdapter<String> spinnerArrayAdapterModes;
    /**
     * Items from R.array.controllers_channel_type_impulse. The init code selects position 0 for a
     * type that ChannelsHelper.isImpulseByType reports as impulse and position 1 for any other;
     * the same adapter object backs both spChOutType and spChInType.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Shared by the relay and regulator initial-state spinners.
     * ControllersParametersHelper.getPositionByInitValue turns a stored value into a position, and
     * getInitValueByPosition turns it back when saving.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * Shared by the button-link and input-link spinners. Only the position matters: position 1 is
     * selected when the stored value is above 0, and for the input link that position is written
     * back as parameter 7.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    /**
     * Two adapter objects built over the same title list, so each inverse spinner gets an adapter
     * of its own while both show identical entries.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInInverse, spinnerArrayAdapterIn2Inverse;
    // adapter for spinners with ports
    private ArrayAdapter<String> spArrayAdapterPorts;
    /**
     * One title per regulator mode that the available sensor types allow. getVisualModeOfRegulator
     * and getModeOfRegulator turn a position of this list into a visual mode code through
     * ModeSensorHelper.
     */
    private ArrayAdapter<String> spArrayAdapterRegulatorMode;

    //other objects
    private Drawable arrowDown, arrowUp;

    //media tags
    private String speechTagOn, speechTagOff, speechTagPressed, speechTagUnpressed ;
    /**
     * Localized defaults joined to the controller alias when a stored speech tag is missing or
     * equals five spaces. The plain on/off pair also serves the output tags of the regulator,
     * motion, door and watering modes.
     */
    private String speechTagMotionOn, speechTagMotionOff ;
    private String speechTagDoorOn, speechTagDoorOff ;
    private String speechTagWateringOn, speechTagWateringOff ;

    //containers
    private ViewGroup containerOfParamsByMode;

    //views
    private TextView tvRegulatorChOut;
    /**
     * Collapsible section headers. Each click handler toggles its body container between VISIBLE
     * and GONE and swaps the shared arrowDown and arrowUp drawables.
     */
    private TextView tvMotionParams, tvDoorParams, tvWateringParams;
    /**
     * Headers of the relay-mode sections for the output, the button, input 1 and input 2.
     */
    private TextView tvChOutUsualMode, tvChInButtonUsualMode, tvChInUsualMode, tvChIn2UsualMode;
    /**
     * chbInternetControl, chbModBusControl and chbScenarios are looked up only when
     * hardwareParamsDisable is false. getFlagsByteOfControl reads them, which happens only after
     * getAllControllerParameters has passed its own hardwareParamsDisable guard.
     */
    private CheckBox chbSpeechStatus, chbInternetControl, chbModBusControl, chbEnergyMonitor, chbScenarios;
    /**
     * Relay-mode visibility checkboxes; getVisibilityChannel turns their state into the strings
     * visible or gone for getAllUiParametersOfRelay.
     */
    private CheckBox chbVisibilityOut_Usual, chbVisibilityIn1_Usual, chbVisibilityIn2_Usual;
    /**
     * Present only while hardware parameters are editable; its listener is the single place where
     * mMode changes after construction.
     */
    private Spinner spMode;
    private Spinner spChOutType, spChOutInitValue, spChInType;
    /**
     * Relay-mode input spinners. The link position goes back as parameter 7, and the inverse
     * positions feed the inverse bit of parameters 6 and 5.
     */
    private Spinner spInChannelLink, spInChannelInverse, spIn2ChannelInverse;
    /**
     * Bound to the params_port1 and params_port2 views of whichever mode sub-layout was built
     * last. getParamsOfPorts and getSelectedPorts read their positions, and a null spinner is
     * skipped when saving.
     */
    private Spinner spPortIn1, spPortIn2;
    /**
     * Regulator-mode spinners. spRegulatorSensorType is filled from the regulator mode spinner's
     * listener, so it can still be null or empty just after the layout is built.
     */
    private Spinner spRegulatorMode, spRegulatorInitValue, spRegulatorSensorType;
    /**
     * Watering delays, shown divided by 600 and saved multiplied by 600, so a stored 900 appears
     * as 1.5.
     */
    private EditText etWateringDelayOn, etWateringDelayOff;
    //door
    private EditText etDoorDelay;
    //motion
    private EditText etMotionDelay;
    /**
     * Lower and upper display bounds of the regulator's main channel. They are typed in display
     * units and converted with prevVisualMode by getMinValue and getMaxValue, which store them
     * under -31 and -32.
     */
    private EditText etRegulatorMaxValue, etRegulatorMinValue;
    /**
     * Comfort level and the two deviations, stored as parameters 7, 6 and 5 after conversion by
     * ModeSensorHelper.convertValueOfMainChannelForModel with prevVisualMode.
     */
    private EditText etRegulatorLevelComfort, etRegulatorDeviationNegative, etRegulatorDeviationPositive;
    /**
     * Regulator output name (key -1 in the UI map) and off delay (parameter 3, held in tenths).
     */
    private EditText etRegulatorChOutName, etRegulatorChOutDelayOff;
    /**
     * Relay output delays, parameters 2 and 3. Their input type and text watcher depend on
     * canUseDecimalTimeoutAndZeroTimeout.
     */
    private EditText etChOutDelayOn, etChOutDelayOff;
    /**
     * Relay-mode channel names. The output and button names also feed the speech tag defaults, and
     * watchers carry any rename into those tags.
     */
    private EditText etRelayChOutName, etRelayChInButtonName, etRelayChInName, etRelayChIn2Name;
    /**
     * Tags spoken when the controller connects or disconnects. They are kept under
     * ControllersParametersHelper's connection tag numbers in every mode.
     */
    private EditText etSpeechTagConnected, etSpeechTagDisconnected;

    /**
     * Relay output on/off speech tags, stored under -101 and -102.
     */
    private EditText etSpeechTagOutOnRelay, etSpeechTagOutOffRelay;
    /**
     * Relay button pressed/released speech tags, stored under -103 and -104.
     */
    private EditText etSpeechTagInButtonOnRelay, etSpeechTagInButtonOffRelay;

    /**
     * Regulator output on/off tags. They use the same keys -101 and -102 as the relay output tags.
     */
    private EditText etSpeechTagOutOnRegulator, etSpeechTagOutOffRegulator;

    /**
     * Motion input tags, keys -105 and -106.
     */
    private EditText etSpeechTagInOnMotion, etSpeechTagInOffMotion;
    /**
     * Motion output tags, keys -101 and -102.
     */
    private EditText etSpeechTagOutOnMotion, etSpeechTagOutOffMotion;

    /**
     * Door input tags, keys -107 and -108; the output pair below again uses -101 and -102.
     */
    private EditText etSpeechTagInOnDoor, etSpeechTagInOffDoor;
    private EditText etSpeechTagOutOnDoor, etSpeechTagOutOffDoor;

    /**
     * Watering input tags, keys -109 and -110; the output pair below uses -101 and -102.
     */
    private EditText etSpeechTagInOnWatering, etSpeechTagInOffWatering;
    private EditText etSpeechTagOutOnWatering, etSpeechTagOutOffWatering;

    //commands views
    private EditText etOutChannelCommandOnModeRelay, etOutChannelCommandOffModeRelay;
    /**
     * Command alias fields of the relay inputs. They are filled by initCommandsViews only when an
     * active system key exists, and read back by getAllCommandsTitlesForModeRelay.
     */
    private EditText etInButtonCommandActiveModeRelay, etInButtonCommandInactiveModeRelay;
    private EditText etInChannelCommandActiveModeRelay, etInChannelCommandInactiveModeRelay;
    private EditText etIn2ChannelCommandActiveModeRelay, etIn2ChannelCommandInactiveModeRelay;

    //control params
    private ControllerPort mPortIn1, mPortIn2;

    /**
     * True until spMode's listener has run once. That first callback follows the initial
     * setSelection and must not overwrite the loaded parameters with mode defaults.
     */
    private boolean startOnItemSelectedOfSpMode = true ;

    //cache
    private byte prevSelectedSensorType = Byte.MIN_VALUE ;

    /**
     * Regulator visual mode as last applied, Integer.MIN_VALUE until the regulator mode spinner
     * first reports a selection. The regulator text watchers and the converters used when saving
     * read it, so it decides how those fields are checked and converted.
     */
    private int prevVisualMode = Integer.MIN_VALUE ;

    //control mode
    private int mMode = POSITION_MODE_RELAY ;

    /**
     * initObjects must run before initViews, because the views read the cloned parameters,
     * adapters, arrows and speech defaults it prepares. mMode is also settled there from the
     * stored mode parameter, so the first sub-layout shown matches the controller.
     */
    public RelayWithSensorParametersView(Context context, LayoutInflater layoutInflater, ViewGroup viewGroupParams,
                                         Controller controller, Activity parentActivity){
        super(context, layoutInflater, viewGroupParams, controller, parentActivity);

        // Kept in a field of its own for getViewOfParamsByPositionOfMode, which inflates the mode
        // sub-layouts with it.
        this.layoutInflater = layoutInflater;

        initObjects();
        initViews();
    }

    /**
     * Checks run in the order Yewelink, SonoffCisl, ESP-01 helpers; any other controller falls
     * back to RelaySonoff100Helper's table. The map keys are the titles shown in the sensor type
     * spinner, and the values are the sensor type codes that getSelectedSensorTypeFromSpinner
     * returns for the mode byte.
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
     * Fills controllerParams with one entry per stored parameter, each passed through
     * ControllersParametersHelper.cloneControllerParameter, in stored order. Spinner and delay
     * fields read their starting values from this list, and setDefaultValuesOfParamsByMode writes
     * mode defaults into it rather than into controller.getParameters().
     */
    private void initControlParams() {
        //first initialisations
        controllerParams = new ArrayList<>();

        for (ControllersParameter cp : controller.getParameters()) {
            controllerParams.add(ControllersParametersHelper.cloneControllerParameter(cp));
        }
    }

    /**
     * Order matters here. r must be set first because the title, adapter and speech methods read
     * it, and sensorsTypesByTitles must exist before initSpinnerAdapterRegulatorMode reads its
     * values. initSpinnerAdapterPorts runs before any checkbox exists, so isEnergyMonitorUsed
     * falls back to the stored parameters at that point.
     */
    private void initObjects() {
        r = getContext().getResources();

        // One switch for every delay field: true gives decimal input stored in tenths, where 0 is
        // allowed; false gives whole-number input, where 0 is refused.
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

        // getModeCodeByControllerParam returns -1 when the mode parameter is missing, and that -1
        // is kept as it is; with it, the mode container stays empty and no mode fields are built.
        // Any other code is mapped to a spinner position, e.g. stored code 2 gives position 3
        // (door).
        int modeCode = getModeCodeByControllerParam();
        mMode = modeCode == -1 ? modeCode : getIndexForSpinnerMode(modeCode);

    }

    /**
     * Both title pairs are read once from resources, so the spinner listener only swaps strings.
     */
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

        // A mutable copy of the resource array. For firmware without door and watering modes, it
        // is replaced below by the filtered list.
        ArrayList<String> modesList = new ArrayList<>(Arrays.asList(modes)) ;

        //checking current firmware
        if(!FirmwareHelper.isFirmwareSonoffWithModesDoorAndWatering(controller.getFirmwareVersion())){

            //need to remove door and watering modes
            modesList = removeModesDoorAndWatering(modesList);

        }

        // The final list order defines the positions that mMode, getIndexForSpinnerMode and the
        // mode switches rely on.
        spinnerArrayAdapterModes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modesList);

        spinnerArrayAdapterModes.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    /**
     * Compares each title with the localized mode_door and mode_watering strings by exact
     * equality, so only entries identical to those strings are dropped. The remaining titles keep
     * their order in a new list; the input list is left unchanged.
     */
    private ArrayList<String> removeModesDoorAndWatering(ArrayList<String> modesList) {
        //need to remove door and watering modes
        String titleDoor = r.getString(R.string.mode_door);
        String titleWatering = r.getString(R.string.mode_watering);

        ArrayList<String> resultList = new ArrayList<String>();

        // A title equal to neither string is kept, e.g. a list of relay, regulator, motion, door
        // and watering comes out as relay, regulator and motion.
        for(String mode : modesList){
            if( !mode.equals(titleDoor) && !mode.equals(titleWatering)){
                //ok - no door, no watering
                resultList.add(mode);
            }
        }

        return resultList;
    }

    /**
     * Builds the output/input type list. The same adapter object is later handed to spChOutType
     * and spChInType through initSpinnerType.
     */
    private void initSpinnerAdapterType(){
       //get types of channels
        String[] types = r.getStringArray(R.array.controllers_channel_type_impulse);
        ArrayList<String> typesList = new ArrayList<>(Arrays.asList(types)) ;

        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, typesList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Titles for the relay and regulator initial-state spinners; the stored value and the position
     * are translated by ControllersParametersHelper on load and on save.
     */
    private void initSpinnerAdapterInitValue(){
        //init title strings from resources
        String[] initValuesStrings = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> initValuesStringsList = new ArrayList<>(Arrays.asList(initValuesStrings)) ;

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, initValuesStringsList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Titles for the two link spinners; only positions 0 and 1 are chosen by the init code.
     */
    private void initSpinnerAdapterInLinkMode(){
        //init title strings from resources
        String[] inLinkStrings = r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode);
        ArrayList<String> inLinkStringsList = new ArrayList<>(Arrays.asList(inLinkStrings)) ;

        spinnerArrayAdapterInLink = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, inLinkStringsList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The inverse titles are read once; their position 1 stands for inverted in both spinners.
     */
    private void initSpinnerAdapterInInverseMode(){
        //init title strings from resources
        String[] inInverseFalseTrue = r.getStringArray(R.array.inverse) ;
        ArrayList<String> valuesList = new ArrayList<>(Arrays.asList(inInverseFalseTrue)) ;

        spinnerArrayAdapterInInverse = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, valuesList);
        spinnerArrayAdapterInInverse.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // A second adapter over the same valuesList, used by the input 2 inverse spinner.
        spinnerArrayAdapterIn2Inverse = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, valuesList);
        spinnerArrayAdapterIn2Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Chooses the port title list from energy monitor use. With the monitor on, only ports
     * compatible with it are listed, so a position in one list need not match the same port in the
     * other. The energy monitor checkbox listener calls this again and then rebinds the port
     * spinners to the new adapter.
     */
    private void initSpinnerAdapterPorts(){
        //get all
        PortHelper portHelper = controller.getHelper().getPortHelper();
        // At construction time chbEnergyMonitor is still null, so isEnergyMonitorUsed decides from
        // the stored parameters here.
        ArrayList portsTitles = !isEnergyMonitorUsed() ?
                portHelper.getPortsTitles_AllPorts() : portHelper.getPortsTitles_CompatEnergyMonitor() ;

        spArrayAdapterPorts = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, portsTitles);
        spArrayAdapterPorts.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * One title per mode derived from the values of sensorsTypesByTitles, so a controller with
     * fewer sensor types gets a shorter regulator mode list.
     */
    private void initSpinnerAdapterRegulatorMode(){
        //titles of modes by available sensor types
        ArrayList<String> modeTitles = ModeSensorHelper.getTitlesOfModesBySensorsTypes(sensorsTypesByTitles.values());

        spArrayAdapterRegulatorMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, modeTitles);
        spArrayAdapterRegulatorMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Both drawables are created once and shared by every collapsible header in the form.
     */
    private void initArrowsDrawables(){
        //down
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);

        //up
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

    }

    /**
     * Resource suffixes used when a stored speech tag is missing; the connect/disconnect defaults
     * are read separately inside their own init methods.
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

    /**
     * Hands mainView to the base view, then sets up the mode container, the control checkboxes
     * (unless hardware parameters are disabled), the energy monitor checkbox, the current mode's
     * sub-layout, the speech controls and the RTC help, in that order. initCheckBoxEnergyMonitor
     * runs before showParamsByMode so the mode init code sees the checkbox through
     * isEnergyMonitorUsed. initCheckBoxSpeech runs after it so the speech rows of the freshly
     * inflated sub-layout get their visibility.
     */
    private void initViews() {
        //create main view
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_sensor, parentViewGroup, false);
        addView(mainView);

        // Must precede showParamsByMode, which inflates the mode sub-layout into
        // containerOfParamsByMode.
        initContainersOfModes();

        // With hardware parameters disabled, the mode spinner and the control, scenario and energy
        // monitor rows are hidden, so mMode keeps the stored mode for the whole lifetime of the
        // view.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_sensor_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_with_sensor_energy_monitor_container).setVisibility(View.GONE);
        } else {
            // The only place where spMode gets an adapter and a listener; the listener rebuilds
            // the sub-layout on each later selection.
            initSpinnerMode();

            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios() ;
        }
        // Called in both branches, so chbEnergyMonitor is non-null after initViews even when its
        // row is hidden.
        initCheckBoxEnergyMonitor();

        //init all views for parameters of each mode of work
        showParamsByMode();

        // Must follow showParamsByMode: setVisibilityForAllSpeechElements looks up speech rows
        // inside the current sub-layout.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The RTC row is shown or hidden from the controller type's helper, independent of the
        // mode.
        initRtcViews();

        // Applied to the whole tree as it stands now; sub-layouts inflated later get the same call
        // in initViewsByMode.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Builds the form for mMode without changing any parameter values. It is used once during
     * construction, while later mode changes go through spMode's listener, which may reset
     * defaults first.
     */
    private void showParamsByMode(){
        // mMode holds the spinner position, which is used as the index of the container to show.
        int viewId = mMode ;

        // The container must be filled before initViewsByMode looks up views inside it.
        showContainerOfMode(viewId);

        initViewsByMode(viewId);
    }

    /**
     * Fills the freshly inflated sub-layout for the given position. A position outside 0 to 4
     * builds no fields but still gets fonts and speech visibility applied.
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

        // Fonts must be applied again because the sub-layout was just inflated; earlier FontHelper
        // calls only reached the views that existed then.
        FontHelper.replaceFonts(AppCore.getContext(), containerOfParamsByMode);

        // chbSpeechStatus is still null during the first build, since initCheckBoxSpeech runs
        // later in initViews and then sets the speech visibility itself.
        if(chbSpeechStatus!=null) {
            setVisibilityForAllSpeechElements(chbSpeechStatus.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    //relay

    private void initViewsForRelay(){
        // The names come first because the speech tag defaults below call getOutChannelName and
        // getInButtonName. Those read these fields and fall back to resource titles only while the
        // fields are null.
        initEditTextRelayChOutName() ;
        initEditTextRelayChInButtonName() ;
        initEditTextRelayChInName() ;
        initEditTextRelayChIn2Name() ;

        // The tag fields must exist before any name edit, since the name watchers write straight
        // into etSpeechTagOutOnRelay and the button tag fields.
        initEditTextSpeechTagOutOnUsual() ;
        initEditTextSpeechTagOutOffUsual() ;
        initEditTextSpeechTagInButtonOnUsual() ;
        initEditTextSpeechTagInButtonOffUsual() ;

        // Parameters 2 and 3 of controllerParams; after a mode switch they show the relay defaults
        // written by setDefaultValuesOfParamsByMode.
        initEditTextDelayOnChOut() ;
        initEditTextDelayOffChOut() ;

        // The type and initial-state spinners read parameters 1, 4 and 6 from controllerParams, so
        // they too reflect any defaults just written.
        initSpinnerTypeChOut() ;
        initSpinnerInitValueChOut() ;
        initSpinnerTypeChIn() ;

        initSpinnerLinkInButtonChannelRelayMode() ;
        initSpinnerLinkInChannelRelayMode() ;

        // The port spinners keep a port already chosen in this session through mPortIn1 and
        // mPortIn2, so rebuilding the relay layout keeps the choice.
        initSpinnerPortIn1ChannelRelayMode() ;
        initSpinnerPortIn2ChannelRelayMode() ;
        initSpinnerInverseInChannelRelayMode() ;
        initSpinnerInverseIn2ChannelRelayMode() ;

        //commands views
        initCommandsViews();

        //container titles
        initContainerTitleChOutUsualMode() ;
        // Header wiring runs after the fields so the collapsible bodies already hold their values
        // when first opened.
        initContainerTitleChInButtonUsualMode() ;

        initContainerTitleChIn1UsualMode() ;
        initContainerTitleChIn2UsualMode() ;

        //visibility check boxes
        initChbVisibilityUsualMode() ;
    }

    //regulator

    private void initViewsForRegulator(){
        // Speech tags, the min/max bounds and the output name are built even with hardware
        // parameters disabled; everything after the guard edits hardware parameters.
        initEditTextSpeechTagOutOnRegulator() ;
        initEditTextSpeechTagOutOffRegulator() ;

        // Min and max read -31 and -32 from controller.getParameters() and convert them with the
        // stored mode's visual mode, because prevVisualMode is not yet set by the spinner at this
        // point.
        initEditTextMinValueChOut() ;
        initEditTextMaxValueChOut() ;

        initEditTextChOutName_Regulator() ;

        // Hides the whole regulator hardware block, so the regulator mode and sensor type spinners
        // stay unbound in this case.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_temp_hum_container).setVisibility(View.GONE);
            return;
        }

        // The header toggles the regulator output container.
        initLlRegulatorChOut() ;
        // The sensor type spinner and the regulator port rows are filled from this spinner's
        // listener when it reports its first selection, not here.
        initSpinnerRegulatorMode() ;
        initEditTextRegulatorLevelComfortChOut() ;
        initEditTextRegulatorDeviationNegativeChOut() ;
        initEditTextRegulatorDeviationPositiveChOut() ;
        initEditTextRegulatorDelayOffChOut() ;
        initSpinnerInitValueChOut_Regulator() ;
    }

    //motion

    private void initViewsForMotion(){
        // Motion speech tags are built first because they remain available with hardware
        // parameters disabled.
        initEditTextSpeechTagOutOnMotion() ;
        initEditTextSpeechTagOutOffMotion() ;
        initEditTextSpeechTagInOnMotion() ;
        initEditTextSpeechTagInOffMotion() ;

        // The delay and port rows of motion mode are hidden together through their common
        // container.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_motion_params_container).setVisibility(View.GONE);
            return;
        }

        // The container is set VISIBLE explicitly before the header is wired.
        initLlMotionParams() ;
        initEditTextMotionDelay() ;
        // Only the first port spinner belongs to this layout; getParamsOfPorts skips spPortIn2
        // while it is null.
        initSpinnerPortIn1ChannelRelayMode() ;
    }

    //door

    private void initViewsForDoor(){
        // Door mode follows the same pattern as motion: tags first, then the hardware block
        // guarded by hardwareParamsDisable.
        initEditTextSpeechTagOutOnDoor() ;
        initEditTextSpeechTagOutOffDoor() ;
        initEditTextSpeechTagInOnDoor() ;
        initEditTextSpeechTagInOffDoor() ;

        // Hides the door delay and port rows together.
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
        // Watering mode follows the same pattern, with separate on and off delays.
        initEditTextSpeechTagOutOnWatering() ;
        initEditTextSpeechTagOutOffWatering() ;
        initEditTextSpeechTagInOnWatering() ;
        initEditTextSpeechTagInOffWatering() ;

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_watering_params_container).setVisibility(View.GONE);
            return;
        }

        // The header toggles the watering delay container.
        initLlWateringParams() ;
        // Both watering delays load through the divide-by-600 helper, so stored values in that
        // scale appear as decimals.
        initEditTextWateringDelayOn() ;
        initEditTextWateringDelayOff() ;
        initSpinnerPortIn1ChannelRelayMode() ;
    }

    /**
     * The info button and the collapsible title of the output section.
     */
    private void initContainerTitleChOutUsualMode(){
        initButInfoContainerTitleChOutUsualMode() ;
        initTextViewContainerTitleChOutUsualMode() ;
    }

    //implements special help for channel of controller(if available)
    private void initButInfoContainerTitleChOutUsualMode() {
        // Help for channel 0. When there is no help the icon becomes INVISIBLE rather than GONE,
        // so the title keeps its place, and no click listener is attached.
        View vBtnInfo = findViewById(R.id.iv_one_out_two_in_ch_out_info_usual_mode);

        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, 0) ;

        // INVISIBLE keeps the icon's space, so the titles of all sections line up whether or not
        // help exists.
        vBtnInfo.setVisibility(channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        if(!channelHelpInfo.isEmpty()) {
            //not empty
            //set listener
            vBtnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showHelpInfo(channelHelpInfo); }
            });
        }
    }

    /**
     * Starts with the down arrow; the click handler flips between the two states.
     */
    private void initTextViewContainerTitleChOutUsualMode() {

        tvChOutUsualMode = (TextView) findViewById(R.id.tv_relay_sonoff_param_out_container_usual_mode);

        // The arrow is set before the listener so the header looks collapsed at first draw.
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode);
                // A visible body is hidden and the arrow points down; otherwise the body is shown
                // and the arrow points up.
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collapsible header of the button section, wired the same way as the output section.
     */
    private void initContainerTitleChInButtonUsualMode() {
        tvChInButtonUsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in1_container_usual_mode);

        tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInButtonUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The body is looked up on each click, so it is the body of the sub-layout current
                // at click time.
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in1_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE){
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Input 1 uses channel number 2 for its help info.
     */
    private void initContainerTitleChIn1UsualMode() {
        initButInfoContainerTitleChIn1UsualMode();
        initTextViewContainerTitleChIn1UsualMode();
    }

    /**
     * Help for channel 2, with the same INVISIBLE rule as the output section.
     */
    private void initButInfoContainerTitleChIn1UsualMode() {
        View button = findViewById(R.id.iv_one_out_two_in_ch_in2_info_usual_mode);
        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, 2);
        int buttonVisibility = channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        button.setVisibility(buttonVisibility);
        if (channelHelpInfo.isEmpty() == false) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(channelHelpInfo);
                }
            });
        }
    }

    /**
     * ESP-01 controllers label this section with the generic input title, while others use the
     * input 1 title.
     */
    private void initTextViewContainerTitleChIn1UsualMode() {
        tvChInUsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in2_container_usual_mode);

        // Only the label differs; the container ids and channel 2 are the same for every
        // controller.
        String text = ControllersHelper.isEsp01(controller) ?
                AppCore.getContext().getString(R.string.controllers_channel_in) :
                AppCore.getContext().getString(R.string.controllers_channel_in1);
        tvChInUsualMode.setText(text);
        tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChInUsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in2_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });

        // Run last so the input 1 container matches the energy monitor state at build time; the
        // checkbox listener calls it again on change.
        setVisibilityContainerIn1UsualModeByEnergyMonitorUsed();
    }

    /**
     * Visibility is decided before the help button and the header are wired; both are wired even
     * when the container ends up hidden.
     */
    private void initContainerTitleChIn2UsualMode() {
        setVisibilityContainerIn2UsualMode();
        initButInfoContainerTitleChIn2UsualMode();
        initTextViewContainerTitleChIn2UsualMode();
    }

    /**
     * isRelaySonoffR2Power controllers never show input 2; all others follow the energy monitor
     * rule.
     */
    private void setVisibilityContainerIn2UsualMode() {
        if (ControllersHelper.isRelaySonoffR2Power(controller)) {
            hideContainerIn2UsualMode();
        } else {
            setVisibilityContainerIn2UsualModeByEnergyMonitorUsed();
        }
    }

    /**
     * Help for the channel from getNumberOfChannelIn2, which is 3.
     */
    private void initButInfoContainerTitleChIn2UsualMode() {
        View button = findViewById(R.id.iv_one_out_two_in_ch_in3_info_usual_mode);
        final HelpInfo channelHelpInfo = ControllersHelper.getHelpInfoOfChannel(controller, getNumberOfChannelIn2());
        int buttonVisibility = channelHelpInfo.isEmpty() ? View.INVISIBLE : View.VISIBLE;
        button.setVisibility(buttonVisibility);
        if (channelHelpInfo.isEmpty() == false) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(channelHelpInfo);
                }
            });
        }
    }

    /**
     * Hides the input 2 container from relay mode's sub-layout.
     */
    private void hideContainerIn2UsualMode() {
        findViewById(R.id.relay_sonoff_param_in3_container_usual_mode).setVisibility(View.GONE);
    }

    /**
     * ESP-01 controllers show input 2 whether or not the monitor is used; others show it only
     * while the energy monitor is off. For example, another relay with the monitor ticked hides
     * input 2, and getVisibilityIn2_Usual then reports gone.
     */
    private void setVisibilityContainerIn2UsualModeByEnergyMonitorUsed() {
        boolean visibility = ControllersHelper.isEsp01(controller) || isEnergyMonitorUsed() == false;
        findViewById(R.id.relay_sonoff_param_in3_container_usual_mode).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Only ESP-01 controllers hide input 1 when the monitor is used; for other controllers this
     * leaves input 1 as the layout set it.
     */
    private void setVisibilityContainerIn1UsualModeByEnergyMonitorUsed() {
        if (ControllersHelper.isEsp01(controller)) {
            boolean visibility = isEnergyMonitorUsed();
            findViewById(R.id.relay_sonoff_param_in2_container_usual_mode).setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Collapsible header of the input 2 section.
     */
    private void initTextViewContainerTitleChIn2UsualMode() {
        tvChIn2UsualMode = (TextView)findViewById(R.id.tv_relay_sonoff_param_in3_container_usual_mode);
        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View contWithParameters = findViewById(R.id.ll_relay_sonoff_param_in3_container_usual_mode);
                if (contWithParameters.getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    contWithParameters.setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    contWithParameters.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * set init value for second channel button type.
     */
    private void initSpinnerTypeChIn() {

        // With hardware parameters disabled the type row is hidden and spChInType stays unbound.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in2_type_container);
            cont.setVisibility(View.GONE);
            return;
        }

        // The spinner is bound before the parameter check, so a missing parameter still leaves a
        // bound but empty spinner.
        spChInType = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_type);

        // Parameter 6 holds the input 1 channel type; its inverse bit is read separately by
        // initSpinnerInverseInChannelRelayMode.
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(6, controllerParams);

        if (currentParameter == null) return;

        // A type that is not impulse selects position 1, an impulse type position 0.
        boolean isNormallyOpenedButton = !ChannelsHelper.isImpulseByType(currentParameter.getValue());

        initSpinnerType(spChInType, isNormallyOpenedButton ? 1 : 0);
    }

    /**
     * set init value for channel type.
     */
    private void initSpinnerTypeChOut() {

        // With hardware parameters disabled the output type row is hidden and no listener is set.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spChOutType = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type);

        // Parameter 1 holds the output channel type that getOutTypeValue rebuilds when saving.
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(1, controllerParams);

        if (currentParameter == null) return;

        // Position 1 for a type that is not impulse, 0 for an impulse type, matching
        // getTypeValueBySpinnerValue on save.
        boolean isTrigger = !ChannelsHelper.isImpulseByType(currentParameter.getValue());

        initSpinnerType(spChOutType, isTrigger ? 1 : 0);

        // Runs on each selection, including the first one after setSelection. Position 1 shows the
        // off-command row and the trigger delay titles, while position 0 hides that row and uses
        // the impulse titles.
        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                // Only the command-off container and the two delay titles change; the delay values
                // stay as typed.
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }
                spChOutType.requestFocus();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Hides the output's off-command row.
     */
    private void hideOffTitleOut() {
        View containerCommandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        containerCommandOff.setVisibility(View.GONE);
    }

    /**
     * Shows the output's off-command row.
     */
    private void showOffTitleOut() {
        View containerCommandOff = mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container);
        containerCommandOff.setVisibility(View.VISIBLE);
    }

    /**
     * Sets both delay titles to the trigger texts.
     */
    private void setDelayOnOffTitlesForTriggerMode() {
        TextView tvDelayOnTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title));
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);

        TextView tvDelayOffTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title));
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Sets both delay titles to the impulse texts.
     */
    private void setDelayOnOffTitlesForImpulseMode() {
        TextView tvDelayOnTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title));
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);

        TextView tvDelayOffTitle = ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title));
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * set initial values.
     */
    private void initSpinnerInitValueChOut() {

        // With hardware parameters disabled the initial-state row is hidden.
        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spChOutInitValue = (Spinner) mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state);

        // Parameter 4 holds the output's initial state.
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(4, controllerParams);

        if (currentParameter == null) return;

        // The stored value is turned into a spinner position by ControllersParametersHelper.
        int currentPosition = ControllersParametersHelper.getPositionByInitValue(currentParameter.getValue());

        initSpinnerInitValues(spChOutInitValue, currentPosition);
    }

    /**
     * Reads parameter 5; any value above 0 selects position 1, e.g. 3 gives 1 and 0 gives 0.
     */
    private void initSpinnerLinkInButtonChannelRelayMode() {

        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in1_link_container);
            cont.setVisibility(View.GONE);
            return;
        }

        final Spinner spInButtonLink = (Spinner) mainView.findViewById(R.id.params_sonoff_in1_link);
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(5, controllerParams);

        if (currentParameter == null) return;
        // Only 0 versus non-zero matters, so a negative stored value also selects position 0.
        int currentPosition = currentParameter.getValue() > 0 ? 1 : 0;
        initSpinner(spInButtonLink, spinnerArrayAdapterInLink, currentPosition);
    }

    /**
     * Parameter 7 links input 1. A stored value above 0 selects position 1, and getInChannelLink
     * writes that position back, so a stored 5 is saved as 1.
     */
    private void initSpinnerLinkInChannelRelayMode() {

        if (hardwareParamsDisable) {
            View cont = mainView.findViewById(R.id.params_sonoff_in2_link_container);
            cont.setVisibility(View.GONE);
            return;
        }

        spInChannelLink = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_link);
        ControllersParameter currentParameter = ControllersParametersHelper.getParamByNumber(7, controllerParams);

        if (currentParameter == null) return;

        // A negative stored value selects position 0, the same as 0.
        int currentPosition = currentParameter.getValue() > 0 ? 1 : 0;

        initSpinner(spInChannelLink, spinnerArrayAdapterInLink, currentPosition);
    }

    /**
     * set ports that connected with input channels.
     */
    private void initSpinnerPortIn1ChannelRelayMode() {
        // Binds whichever params_port1 view the current sub-layout has; relay, motion, door and
        // watering modes all call this method.
        spPortIn1 = (Spinner) mainView.findViewById(R.id.params_port1);

        // Can be null; then position 0 is used and the listener stores null.
        final PortHelper portHelper = controller.getHelper().getPortHelper();

        int currentPortPosition;

        // With no port chosen in this session, the position comes from the stored parameters (port
        // index 0). After a choice, the chosen port's code is looked up in the current list, so
        // the choice survives a switch between all ports and monitor-compatible ports.
        if (mPortIn1 == null) {

            // The stored position is looked up in the list that matches the current energy monitor
            // state.
            currentPortPosition =
            portHelper == null ? 0 :
            isEnergyMonitorUsed() ?  portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 0) :
            portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);

        } else {

            // Finds where the chosen port sits in the current list, e.g. after the monitor is
            // switched on its position may differ from the one in the full list.
            currentPortPosition =
            portHelper == null ? 0 :
            isEnergyMonitorUsed() ? portHelper.getPortPositionByPortCode_CompatEnergyMonitor(mPortIn1.getCode()) :
            portHelper.getPortPositionByPortCode_AllPorts(mPortIn1.getCode());
        }

        // initSpinner falls back to 0 when the position is at or past the end of the list.
        initSpinner(spPortIn1, spArrayAdapterPorts, currentPortPosition);

        // Every selection stores the port object, including the first callback after setSelection,
        // which sets mPortIn1 to the port at the restored position.
        spPortIn1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPortIn1 =
                portHelper == null ? null :
                isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(position) :
                portHelper.getPortByPosition_AllPorts(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // The row is hidden unless hardware parameters are editable, ports are enabled by firmware
        // and adapter, and the helper reports ports.
        boolean visibility = !hardwareParamsDisable && isPortsEnable() && portHelper != null && portHelper.isPortsPresent();
        if (!visibility) {
            mainView.findViewById(R.id.params_port1_container).setVisibility(View.GONE);
        }
    }

    /**
     * Same as the input 1 version, for port index 1 and mPortIn2.
     */
    private void initSpinnerPortIn2ChannelRelayMode() {

        spPortIn2 = (Spinner) mainView.findViewById(R.id.params_port2);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        int currentPortPosition;

        // With no choice yet, the position comes from the stored parameters for port index 1.
        if (mPortIn2 == null) {
            currentPortPosition = portHelper == null ? 0 :
                    isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 1) :
                            portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        } else {

            currentPortPosition = portHelper == null ? 0 :
                    isEnergyMonitorUsed() ? portHelper.getPortPositionByPortCode_CompatEnergyMonitor(mPortIn2.getCode()) :
                            portHelper.getPortPositionByPortCode_AllPorts(mPortIn2.getCode());
        }

        initSpinner(spPortIn2, spArrayAdapterPorts, currentPortPosition);

        spPortIn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPortIn2 = portHelper == null ? null :
                        isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(position) :
                                portHelper.getPortByPosition_AllPorts(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Same visibility rule as for the first port row.
        boolean visibility = !hardwareParamsDisable && isPortsEnable() && portHelper != null && portHelper.isPortsPresent();
        if (!visibility) {
            mainView.findViewById(R.id.params_port2_container).setVisibility(View.GONE);
        }
    }

    /**
     * @return true if controller has ports.
     */
    private boolean isPortsEnable() {
        // An empty port title list counts as no ports, even when the firmware supports them.
        return isPortsEnableByFirmwareVersion() && spArrayAdapterPorts.getCount() > 0;
    }

    /**
     * Regulator mode always starts from the stored port, ignores mPortIn1 and sets no listener;
     * getSelectedPorts and getParamsOfPorts read the position directly. The caption and the
     * visibility follow the selected sensor type, and unlike the relay version this also sets
     * VISIBLE, so changing the sensor type can bring the row back.
     */
    private void initSpinnerPortIn1ChannelRegulatorMode() {

        spPortIn1 = (Spinner) mainView.findViewById(R.id.params_port1);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        // The stored port position is looked up in the list that matches energy monitor use.
        int currentPortPosition = portHelper == null ? 0 :
                isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 0) :
                        portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 0);
        initSpinner(spPortIn1, spArrayAdapterPorts, currentPortPosition);

        // Read from the sensor type spinner; before that spinner has an item this falls back to 15
        // (see getSelectedSensorTypeFromSpinner).
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String portCaption = SensorParamsHelper.getLabelConnectionIn1(sensorType);

        TextView titlePortView = (TextView) mainView.findViewById(R.id.params_port1_title);
        titlePortView.setText(portCaption);

        // Besides ports being available, the sensor type must need input 1, e.g. a type for which
        // SensorParamsHelper.needPortOfIn1 is false hides this row.
        boolean visibility = !hardwareParamsDisable && isPortsEnableByFirmwareVersion() && portHelper != null &&
                portHelper.isPortsPresent() && SensorParamsHelper.needPortOfIn1(sensorType);
        mainView.findViewById(R.id.params_port1_container).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * The input 2 counterpart, using port index 1 and the input 2 label and needs check.
     */
    private void initSpinnerPortIn2ChannelRegulatorMode() {

        spPortIn2 = (Spinner) mainView.findViewById(R.id.params_port2);

        final PortHelper portHelper = controller.getHelper().getPortHelper();
        int currentPortPosition = portHelper == null ? 0 :
                isEnergyMonitorUsed() ? portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(controller.getParameters(), 1) :
                        portHelper.getPositionOfCurrentPort_AllPorts(controller.getParameters(), 1);
        initSpinner(spPortIn2, spArrayAdapterPorts, currentPortPosition);

        // Re-read here so the caption and visibility follow a sensor type chosen just now.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String portCaption = SensorParamsHelper.getLabelConnectionIn2(sensorType);
        TextView titlePortView = (TextView) mainView.findViewById(R.id.params_port2_title);
        titlePortView.setText(portCaption);

        // Visible only when the selected sensor type needs a second port.
        boolean visibility = !hardwareParamsDisable && isPortsEnableByFirmwareVersion() && portHelper != null &&
                portHelper.isPortsPresent() && SensorParamsHelper.needPortOfIn2(sensorType);
        mainView.findViewById(R.id.params_port2_container).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Controllers matched by isRelaySonoff100 depend on
     * FirmwareHelper.isFirmwareWithPorts_Sonoff100, those matched by isSonoffR3 always have ports,
     * and all others never do.
     */
    private boolean isPortsEnableByFirmwareVersion() {
        if (ControllersHelper.isRelaySonoff100(controller)) {
            return FirmwareHelper.isFirmwareWithPorts_Sonoff100(controller.getFirmwareVersion());
        }else if (ControllersHelper.isSonoffR3(controller)) {
            return true;
        }
        return false;
    }

    /**
     * Parameter 6 also supplies this inverse flag; position 1 when ChannelsHelper.isInverseByType
     * reports it, else 0, including when the parameter is missing.
     */
    private void initSpinnerInverseInChannelRelayMode(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_in2_inverse_container).setVisibility(View.GONE);
            return;
        }
        else{
            mainView.findViewById(R.id.params_sonoff_in2_inverse_container).setVisibility(View.VISIBLE);
        }


        spInChannelInverse = (Spinner) mainView.findViewById(R.id.params_sonoff_in2_inverse);

        // Unlike the type spinner, a missing parameter still binds the adapter here, with position
        // 0.
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(6, controllerParams);
        int val = 0;
        if (p != null) {
            // Only the inverse flag of the type value matters; e.g. a type value that
            // isInverseByType accepts selects inverted.
            val = ChannelsHelper.isInverseByType(p.getValue()) ? 1 : 0;
        }

        initSpinner(spInChannelInverse, spinnerArrayAdapterInInverse, val);
    }

    /**
     * The input 2 inverse flag comes from parameter 5, which getIn2ChannelType writes back when
     * saving.
     */
    private void initSpinnerInverseIn2ChannelRelayMode(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_sonoff_in3_inverse_container).setVisibility(View.GONE);
            return;
        }
        else{
            mainView.findViewById(R.id.params_sonoff_in3_inverse_container).setVisibility(View.VISIBLE);
        }

        spIn2ChannelInverse = (Spinner) mainView.findViewById(R.id.params_sonoff_in3_inverse);

        // A missing parameter selects position 0, not inverted.
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(5, controllerParams);
        int val = 0;
        if (p != null) {
            val = ChannelsHelper.isInverseByType(p.getValue()) ? 1 : 0;
        }

        initSpinner(spIn2ChannelInverse, spinnerArrayAdapterIn2Inverse, val);
    }

    /**
     * Инициализация списка типов реле
     */
    private void initSpinnerType(Spinner s, int selectedId){
        // Always the shared types adapter, whichever spinner is passed in.
        ArrayAdapter<String> adapter = spinnerArrayAdapterTypes;

        initSpinner(s, adapter, selectedId);
    }

    /**
     * Инициализация списка выбора начального состояния реле
     */
    private void initSpinnerInitValues(Spinner s, int selectedId){
        // Always the shared initial-values adapter.
        ArrayAdapter<String> adapter = spinnerArrayAdapterInitValues;

        initSpinner(s, adapter, selectedId);
    }

    /**
     * Attaches the adapter and selects selectedId, falling back to 0 when it is at or past the
     * item count; e.g. index 4 with 3 items selects 0.
     */
    private void initSpinner(Spinner s, ArrayAdapter<String> adapter, int selectedId) {
        s.setAdapter(adapter);
        // Negative indices pass through this check unchanged.
        if(selectedId >= adapter.getCount()){
            selectedId = 0;
        }

        s.setSelection(selectedId);
    }

    /**
     * Sets the three visibility checkboxes of relay mode from the stored parameters.
     */
    private void initChbVisibilityUsualMode(){
        initChbVisibilityOut1_Usual();
        initChbVisibilityIn1_Usual();
        initChbVisibilityIn2_Usual();


    }

    /**
     * инициализация состояния чекбокса Видимости Выхода1
     */
    private void initChbVisibilityOut1_Usual() {
        // Channel 0's visibility comes from the helper of the controller family; anything that is
        // neither SonoffCisl nor Yewelink uses RelaySonoff100Helper.
        chbVisibilityOut_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_out_visibility_usual);

        boolean visibility;

        // Uses controller.getParameters(), so a mode switch does not change these checkboxes.
        if (ControllersHelper.isSonoffCisl(controller)) {
            visibility = SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }else if (ControllersHelper.isYewelinkRelay(controller)) {
            visibility = YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }else {
            visibility = RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        }

        chbVisibilityOut_Usual.setChecked(visibility);
    }

    /**
     * инициализация состояния чекбокса Видимости Входа1
     */
    private void initChbVisibilityIn1_Usual() {
        // Channel 2's visibility, chosen with the same family checks as the output.
        chbVisibilityIn1_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_in2_visibility_usual);

        boolean visibility;

        if (ControllersHelper.isSonoffCisl(controller)) {
            visibility = SonoffCislHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }else if (ControllersHelper.isYewelinkRelay(controller)) {
            visibility = YewelinkRelayHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }else {
            visibility = RelaySonoff100Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        }

        chbVisibilityIn1_Usual.setChecked(visibility);
    }

    /**
     * инициализация состояния чекбокса Видимости Входа2
     */
    private void initChbVisibilityIn2_Usual() {
        // Uses the controller's own helper and channel 3 from getNumberOfChannelIn2, rather than
        // the family checks of the two checkboxes above.
        chbVisibilityIn2_Usual = (CheckBox) findViewById(R.id.chb_params_sonoff100_in3_visibility_usual);

        boolean visibility;

        // The helper comes from controller.getHelper() here, not from the family helpers.
        visibility = controller.getHelper().isChannelVisible(controller.getParameters(), getNumberOfChannelIn2());

        chbVisibilityIn2_Usual.setChecked(visibility);
    }

    /**
     * The parent that showContainerOfMode empties and refills on each mode change.
     */
    private void initContainersOfModes(){
        containerOfParamsByMode = (ViewGroup) mainView.findViewById(R.id.params_relay_with_sensor_param_by_mode_container);
    }

    /**
     * Reads the mode code from the cloned mode parameter and selects its spinner position. A
     * missing parameter leaves spMode without an adapter or listener, so the mode cannot be
     * changed.
     */
    private void initSpinnerMode(){
        spMode = (Spinner) mainView.findViewById(R.id.sp_params_relay_sensor_mode);

        // Read from the clones, which setDefaultValuesOfParamsByMode can overwrite, though only
        // after this first selection.
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerParams);
        if(p == null){
            return;
        }

        // Example: stored code 3 maps to position 4 (watering), while a code that isModeWithSensor
        // accepts maps to 1 whatever its value.
        int modeCode = RelaySonoff100Helper.getInstance().getModeCode(p.getValue());
        int selectedIndex = getIndexForSpinnerMode(modeCode);

        // When door and watering were removed from the list, positions 3 and 4 fall back to 0
        // inside initSpinner.
        initSpinner(spMode, spinnerArrayAdapterModes, selectedIndex);


        // Runs for the initial selection too, so the sub-layout that showParamsByMode built is
        // inflated and filled a second time.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                // Set first because setVisibilityForAllSpeechElements, reached through
                // initViewsByMode, reads mMode to find the new mode's speech rows.
                mMode = spMode.getSelectedItemPosition();
                // при первом вызове (инициализации) значения параметров не сбрасываются
                if (!startOnItemSelectedOfSpMode) {
                    setDefaultValuesOfParamsByMode(position);
                }
                // Defaults go into controllerParams before the new sub-layout is built, so its
                // fields read them.
                showContainerOfMode(position);
                // Fills the new sub-layout, whose fields read the clones, including any defaults
                // just written.
                initViewsByMode(position);
                // Cleared only after the first full rebuild, so every later selection resets
                // defaults.
                startOnItemSelectedOfSpMode = false;

                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Writes a mode's default list into controllerParams, treating each list index as a parameter
     * number: index 0 is skipped and index i sets parameter i when it exists. Example: a list of
     * length 8 updates parameters 1 to 7. Fields that read controller.getParameters() instead,
     * such as speech tags and the regulator comfort and limit fields, keep their stored values.
     */
    private void setDefaultValuesOfParamsByMode(int nPos) {
        ArrayList<Integer> list = new ArrayList<>(); ;

        switch(nPos){
            case 0:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY;
                break;
            case 1:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM;
                break;
            case 2:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION;
                break;
            case 3:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR;
                break;
            case 4:
                list = RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING;
                break;
        }

        // Positions outside 0 to 4 leave the list empty, so nothing changes.
        for (int i = 1; i < list.size(); i++) {
            ControllersParameter p = ControllersParametersHelper.getParamByNumber(i, controllerParams);
            if (p != null) {
                p.setValue(list.get(i));
            }
        }

    }

    /**
     * Maps a stored mode code to a spinner position: 0 to 0, any code that isModeWithSensor
     * accepts to 1, then 1 to 2, 2 to 3, 3 to 4, and anything else to 0. The sensor check comes
     * before the plain codes, so a code it accepts never reaches them.
     */
    private int getIndexForSpinnerMode(int modeCode) {
        int selectedIndex;
        if (modeCode == 0) {
            selectedIndex  = 0;
        }else if (RelaySonoff100Helper.getInstance().isModeWithSensor(modeCode)) {
            selectedIndex  = 1;
        } else if (modeCode == 1) {
            selectedIndex  = 2;
        }else if (modeCode == 2) {
            selectedIndex  = 3;
        }else if (modeCode == 3) {
            selectedIndex  = 4;
        }else {
            selectedIndex = 0;
        }

        return selectedIndex;
    }

    /**
     * Each call inflates a new copy, so values typed into the previous sub-layout are not carried
     * over; the init methods fill the new one.
     */
    private void showContainerOfMode(int nPos) {
        View vChild = getViewOfParamsByPositionOfMode(nPos);

        // The container holds one mode's views at a time.
        containerOfParamsByMode.removeAllViews();
        if(vChild != null) {
            containerOfParamsByMode.addView(vChild);
        }

        return;
    }

    /**
     * Inflated without a parent, one layout per position; unknown positions give null and leave
     * the container empty.
     */
    private View getViewOfParamsByPositionOfMode(int nPos) {

        View result = null;

        switch(nPos){
            case 0:
                result = layoutInflater.inflate(R.layout.params_relay_two_in_one_out, null);
                break;
            case 1:
                result = layoutInflater.inflate(R.layout.params_relay_temp_hum, null);
                break;
            case 2:
                result = layoutInflater.inflate(R.layout.params_relay_motion, null);
                break;
            case 3:
                result = layoutInflater.inflate(R.layout.params_relay_door, null);
                break;
            case 4:
                result = layoutInflater.inflate(R.layout.params_relay_watering, null);
                break;
        }

        return result;
    }

    /**
     * The checked state comes from the cloned mode parameter; getFlagsByteOfControl turns an
     * unticked box into the internet-control-disable flag.
     */
    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        // Read from the clones, which still hold the stored mode value at this point.
        boolean enable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbInternetControl.setChecked(enable);
    }

    /**
     * Bound to R.id.params_diode; getFlagsByteOfControl turns a ticked box into the diode flag.
     */
    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbModBusControl.setChecked(enable);
    }

    /**
     * Shows the address the ControllersManager knows for this controller in the home network,
     * prefixed with "IP ".
     */
    private void initTextViewIp(){

        String ipInHome = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        // Plain string concatenation, so whatever getControllerIpInHomeNetwork returns is shown
        // after the prefix.
        String ipAddress = "IP " + ipInHome;
        TextView ta = (TextView) mainView.findViewById((R.id.params_ip));
        ta.setText(ipAddress);
    }

    /**
     * ИНИЦИАЛИЗАЦИЯ ЧЕКБОКСА ИСПОЛЬЗОВАНИЕ ЭНЕРГОМОНИТОРА
     */
    private void initCheckBoxEnergyMonitor(){
        // Created even when hardware parameters are disabled, so chbEnergyMonitor is non-null
        // after initViews; isEnergyMonitorUsed still ignores it in that case.
        chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_relay_with_sensor_energy_monitor);

        // Only the first energy monitor helper is consulted; with none, the box starts unticked.
        ArrayList<EnergyMonitorHelper> listMonitors = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = listMonitors.size() == 0 ? null : listMonitors.get(0);
        boolean isUsed = energyMonitorHelper != null && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor.setChecked(isUsed);


        // Without monitor firmware, or with hardware parameters disabled, the row is hidden and no
        // listener is attached.
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion()) || hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_with_sensor_energy_monitor_container).setVisibility(View.GONE);
        } else {
            chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only relay and regulator modes rebuild views; in other modes a toggle
                    // changes just the checkbox state, which getParamEnergyMonitorUsed still
                    // saves.
                    switch (mMode) {
                        case 0: {
                            // Relay mode rechecks both input containers, since monitor use can
                            // hide input 1 or input 2.
                            setVisibilityContainerIn2UsualMode();
                            setVisibilityContainerIn1UsualModeByEnergyMonitorUsed();
                            // The port adapter is rebuilt before the port spinners are rebound, so
                            // they take the new list and relocate any chosen ports by code.
                            initSpinnerAdapterPorts();
                            initSpinnerPortIn1ChannelRelayMode();
                            initSpinnerPortIn2ChannelRelayMode();
                            break;
                        }
                        case 1: {
                            // Warns, without unticking the box, when the current sensor type does
                            // not fit the monitor; the sensor list is then rebuilt for the new
                            // state and may select another type.
                            if (isChecked && !isCurSensorTypeCompatibleEnergyMonitor()) {
                                notifyUserCurSensorTypeUncompatibleEnergyMonitor();
                            }
                            // The sensor list depends on monitor use, so it is rebuilt before the
                            // port rows that depend on the selected type.
                            initSpinnerRegulatorSensorType(getVisualModeOfRegulator());
                            initButSensorTypeInfo();
                            initSpinnerAdapterPorts();
                            initSpinnerPortIn1ChannelRegulatorMode();
                            initSpinnerPortIn2ChannelRegulatorMode();
                            break;
                        }
                    }
                }
            });
        }


    }

    /**
     * Проверка текущего Типа Сенсора на совместимость с энергомониторингом по инициализации
     * @return true, если текущий Тип сенсора совместим с использванием модуля энергомониторинга, иначе false
     */
    private boolean isCurSensorTypeCompatibleEnergyMonitor() {
        // Before the regulator sensor spinner exists, any type counts as compatible.
        if (spRegulatorSensorType == null) {
            return true;
        }
        // Compatibility is judged by ModeSensorHelper from the ports the sensor type needs.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        return ModeSensorHelper.isSensorTypeCompatibleEnergyMonitorByPorts(sensorType);
    }

    /**
     * Уведомление пользователя о том, что выбранный Тип сенсора несовместим
     * с измерением энергопотребления
     */
    private void notifyUserCurSensorTypeUncompatibleEnergyMonitor() {
        // Reads the same spinner the compatibility check used, so the message names the rejected
        // type.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String sensorTitle = ModeSensorHelper.getSensorTitleBySensorType(sensorType);

        // The sensor title is inserted into the formatted resource string.
        String err = AppCore.getContext().getString(
                R.string.sensor_type_uncompatible_energy_monitor, sensorTitle);

        ToastUtils.showErrToast(AppCore.getContext(), err, Toast.LENGTH_LONG);
    }

    /**
     * The checked state comes from the mode value; an unticked box sets the scenarios-disable flag
     * when saving.
     */
    private void initChbScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean enable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));

        chbScenarios.setChecked(enable);
    }

    /**
     * The starting state comes from controller.getParameters(), not the clones. Ticking the box
     * while voice notifications are off in the preferences also shows a notice.
     */
    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        // Any speech rows already built get the matching visibility straight away below.
        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);

        int visibility = enable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        // Toggling hides or shows every speech row of the current mode together with the
        // connection rows.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // Only the ticking direction checks the global preference.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A missing parameter, or a title of five spaces, counts as unset and gives the alias followed
     * by the localized connected suffix.
     */
    private void initEditTextSpeechTagConnected(){

        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String tag = "";
        // Five spaces is the value treated as an empty stored tag here and in every other speech
        // tag loader.
        if(p != null && !p.getTitle().equals("     ")){
            tag = p.getTitle();
        }else{
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }

        etSpeechTagConnected.setText(tag);
    }

    /**
     * Same rule as the connected tag, with the disconnected suffix.
     */
    private void initEditTextSpeechTagDisconnected(){

        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String tag = "";
        if(p != null && !p.getTitle().equals("     ")){
            tag = p.getTitle();
        }else{
            tag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }

        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * The connection rows and the explanation are handled in every mode, and then only the speech
     * rows of the sub-layout for mMode.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        // A view missing from the current layout throws inside the try; the exception is logged,
        // and rows after the failing one keep their earlier visibility.
        try {

            // Each case lists the speech row ids of one mode's sub-layout.
            switch (mMode) {
                case 0:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
                    break;
                case 1:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);
                    break;
                case 2:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_motion).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_motion).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_motion).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_motion).setVisibility(visibility);
                    break;
                case 3:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_door).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_door).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_door).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_door).setVisibility(visibility);
                    break;
                case 4:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_watering).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_watering).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_watering).setVisibility(visibility);
                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_watering).setVisibility(visibility);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView setVisibilityForAllSpeechElements() Exception = " + e);
        }

    }

    /**
     * задержка на включение выхода
     */
    private void initEditTextDelayOnChOut() {
        // With hardware parameters disabled the delay row is hidden and etChOutDelayOn stays
        // unbound.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOn = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on);
        // Parameter 2; in whole-number mode a stored 0 is shown as 1.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn, 2);
        // Decimal input is allowed only when the firmware supports decimal timeouts.
        etChOutDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                : InputType.TYPE_CLASS_NUMBER);

        // The watcher matches the input type: decimal mode accepts 0 and decimals, while
        // whole-number mode refuses 0.
        etChOutDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout
                ? createAllowZeroTextWatcherForDelayOnOff()
                : createNewDelayOnOffTextWatcher());
    }

    /**
     * Sets the temperature unit on the regulator titles.
     */
    private void decorViewsTemperature() {
        setMeasureForParamTitles(ModeSensorHelper.MEA_TEMPERATURE);
    }

	/**
	 * Shows channel 0's name, or the localized output title when the channel is missing or has a
	 * null or empty name; any exception leaves an empty field and is logged. The rename watcher is
	 * added after setText, so the initial text does not rewrite the speech tags.
	 */
	private void initEditTextRelayChOutName() {
		etRelayChOutName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_name);

		// The try covers lookups that can fail, e.g. a controller without a channel list.
		try {
			Channel chOut = controller.getChannel(0);
			String tempName = "";
			if (chOut != null)
				tempName = chOut.getName();
			// A non-empty name is read again through controller.getChannel(0), giving the same
			// value as chOut.
			if (tempName == null || tempName.equals(""))
				tempName = r.getString(R.string.controllers_channel_out);
			else
				tempName = controller.getChannel(0).getName();
			etRelayChOutName.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChOutName() Exception = " + e);
			etRelayChOutName.setText("");
		}

		// The base class's focus listener is shared by all editable fields in this form.
		etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
		// Every later edit of the name rewrites the output speech tags.
		etRelayChOutName.addTextChangedListener(createTextWatcherForOutNameRelay());
	}

	/**
	 * Keeps the output speech tags in step with the output name. beforeTextChanged records the
	 * whole text before each edit; afterTextChanged then inserts the new name when the field was
	 * empty, or else replaces the old name with the new one as a space-bounded word.
	 */
	private TextWatcher createTextWatcherForOutNameRelay() {
		return new TextWatcher() {
			// Holds the full text as it was before the current edit.
			String prevAlias = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captured before the edit is applied, so afterTextChanged can compare old and new
				// text.
				prevAlias = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newAlias = s.toString();
				// An empty previous text means there is no old name to replace, so the new name is
				// inserted instead.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTags(newAlias);
				} else {
					replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
				}
			}

			// Inserts the name just after the controller alias when the tag contains it as a word,
			// or else at the start. Example: tag "Home on" with alias Home is padded to " Home on
			// ", the alias is found at 0, and the insert point is 0 + 4 + 2 = 6, just past the
			// space after the alias.
			private void addNewAliasToSpeechTags(String alias) {
				String speechText = " " + etSpeechTagOutOnRelay.getText() + " ";
				int position = 0;
				// The alias is matched with a space on each side, so an alias that only appears
				// inside a longer word is not found.
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				// The name is inserted with a space on each side so it stays a separate word.
				String seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				// trim removes the padding added for the word match.
				seechTextNew = seechTextNew.trim();
				etSpeechTagOutOnRelay.setText(seechTextNew);

				speechText = " " + etSpeechTagOutOffRelay.getText() + " ";
				position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagOutOffRelay.setText(seechTextNew);
			}

			// Replaces every space-bounded occurrence of the old name, e.g. renaming Lamp to Lamps
			// turns " Home Lamp on " into " Home Lamps on ". The watcher runs on every keystroke,
			// so the tags follow the name one edit at a time.
			private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String speechText = " " + etSpeechTagOutOnRelay.getText().toString() + " ";
				// The padding lets a name at the very start or end of the tag match as a word.
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagOutOnRelay.setText(speechText);

				speechText = " " + etSpeechTagOutOffRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagOutOffRelay.setText(speechText);
			}
		};
	}

	/**
	 * Shows channel 1's name, or the localized button title when the channel is missing or its
	 * name is null or empty.
	 */
	private void initEditTextRelayChInButtonName() {
		etRelayChInButtonName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in1_name);

		try {
			Channel chInButton = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
			String tempName = "";
			if (chInButton != null)
				tempName = chInButton.getName();
			// No check against sensor titles here, unlike the input names below.
			if (tempName == null || tempName.equals(""))
				tempName = r.getString(R.string.controllers_channel_button);
			etRelayChInButtonName.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInButtonName() Exception = " + e);
			etRelayChInButtonName.setText("");
		}

		etRelayChInButtonName.setOnFocusChangeListener(etFocusChangeListener);
		etRelayChInButtonName.addTextChangedListener(createTextWatcherForInButtonNameRelay());
	}

	/**
	 * The same rename logic as the output watcher, applied to the button's pressed and released
	 * tags.
	 */
	private TextWatcher createTextWatcherForInButtonNameRelay() {
		return new TextWatcher() {
			String prevAlias = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String newAlias = s.toString();
				// Insertion when there was no previous name, replacement otherwise.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTags(newAlias);
				} else {
					replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
				}
			}

			// The insertion point is found the same way as for the output tags: just past " alias
			// " when present, else 0.
			private void addNewAliasToSpeechTags(String alias) {
				String speechText = " " + etSpeechTagInButtonOnRelay.getText() + " ";
				int position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				String seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagInButtonOnRelay.setText(seechTextNew);

				speechText = " " + etSpeechTagInButtonOffRelay.getText() + " ";
				position = 0;
				if (speechText.contains(" " + controllerAlias + " ")) {
					position = speechText.indexOf(" " + controllerAlias + " ");
					position = position + controllerAlias.length() + 2;
				}
				seechTextNew = StringHelper.insertSubstring(speechText, " " + alias + " ", position);
				seechTextNew = seechTextNew.trim();
				etSpeechTagInButtonOffRelay.setText(seechTextNew);
			}

			// Space-bounded replacement of the old button name in both button tags.
			private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String speechText = " " + etSpeechTagInButtonOnRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagInButtonOnRelay.setText(speechText);

				speechText = " " + etSpeechTagInButtonOffRelay.getText().toString() + " ";
				speechText = speechText.replace(" " + prevAlias + " ", " " + newAlias + " ");
				speechText = speechText.trim();
				etSpeechTagInButtonOffRelay.setText(speechText);
			}
		};
	}

	/**
	 * Shows channel 2's name. A missing, empty or temperature-titled name is replaced by the input
	 * 1 title; no rename watcher is attached.
	 */
	private void initEditTextRelayChInName() {
		etRelayChInName = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in2_name);

		try {
			Channel chIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);

			String tempName = "";
			if (chIn != null) {
				tempName = chIn.getName();
			}
			// A name equal to the localized temperature channel title also falls back to the input
			// 1 title.
			if (tempName == null || tempName.equals("") || tempName.equals(r.getString(R.string.controllers_channel_temperature)))
				tempName = r.getString(R.string.controllers_channel_in1);
			etRelayChInName.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInName() Exception = " + e);
			etRelayChInName.setText("");
		}

		etRelayChInName.setOnFocusChangeListener(etFocusChangeListener);
	}

	/**
	 * Input 2 counterpart: a name equal to the localized humidity title also falls back to the
	 * input 2 title.
	 */
	private void initEditTextRelayChIn2Name() {
		etRelayChIn2Name = (EditText) mainView.findViewById(R.id.params_relay_sonoff_in3_name);

		try {
			Channel chIn = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());

			String tempName = "";
			if (chIn != null) {
				tempName = chIn.getName();
			}
			// The humidity title check mirrors the temperature check of input 1.
			if (tempName == null || tempName.equals("") || tempName.equals(r.getString(R.string.controllers_channel_humidity)))
				tempName = r.getString(R.string.controllers_channel_in2);
			etRelayChIn2Name.setText(tempName);
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView initEditTextRelayChInName() Exception = " + e);
			etRelayChIn2Name.setText("");
		}

		etRelayChIn2Name.setOnFocusChangeListener(etFocusChangeListener);
	}	

	/**
	 * Channel number of input 2, used for its name, visibility, help info, command titles and
	 * stored titles.
	 */
	private int getNumberOfChannelIn2() {
		// ESP-01 and other relays use the same channel number here
		ControllersHelper.isEsp01(controller);
		return 3;
	}

	/**
	 * Collapsible header of the regulator's output section.
	 */
	private void initLlRegulatorChOut() {
		tvRegulatorChOut = (TextView) findViewById(R.id.tv_relay_temp_hum_param_out_container);
		tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
		tvRegulatorChOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The body is looked up again on each click, so the toggle acts on the current
				// layout.
				if (findViewById(R.id.ll_relay_temp_hum_param_out_container).getVisibility() == View.VISIBLE) {
					tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
					findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.GONE);
				} else {
					tvRegulatorChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
					findViewById(R.id.ll_relay_temp_hum_param_out_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Selects the regulator mode from the cloned mode parameter through
	 * getIndexForSpinnerRegulatorMode, limited to the list size. With hardware parameters disabled
	 * the row is hidden and no listener is set.
	 */
	private void initSpinnerRegulatorMode() {
		if(hardwareParamsDisable) {
			mainView.findViewById( R.id.params_relay_temp_hum_relay_mode_container).setVisibility(View.GONE);
			return;
		}
		
		spRegulatorMode = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_relay_mode);

		// A missing mode parameter leaves the spinner bound but without adapter or listener.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerParams);

		if(param==null) {
			return;
		}
		// The index is a position among the modes that the available sensor types allow.
		int index = getIndexForSpinnerRegulatorMode(param.getValue());

		// Same upper bound as initSpinner applies, checked here against this adapter.
		if (index >= spArrayAdapterRegulatorMode.getCount()) {
			index = 0;
		}
		
		initSpinner(spRegulatorMode, spArrayAdapterRegulatorMode, index);
		// The listener also runs once for the initial selection; prevVisualMode is still
		// Integer.MIN_VALUE then, so no defaults are written.
		spRegulatorMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VibrateHelper.vibrateIfNecessary();

				// The visual mode of the new position, from the available sensor types.
				int mode = getVisualModeOfRegulator();

				initSpinnerRegulatorSensorType(mode);
				initButSensorTypeInfo();
				// prevVisualMode is set before the defaults are written because those setText
				// calls run the regulator text watchers, which check against prevVisualMode; this
				// way the new defaults are checked against the mode they belong to.
				if (needSetDefaultValuesOfParamsRegulator(mode)) {
					prevVisualMode = mode;
					initDefaultValuesOfParamsRegulator(mode);
				}

				// Titles are set from the spinner position, not from the visual mode code.
				decorRegulatorViewsByMode(position);
				// Recorded for the next change and for the converters that read the fields when
				// saving.
				prevVisualMode = mode;
				spRegulatorMode.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}	

	/**
	 * Turns the regulator spinner position into a visual mode code through ModeSensorHelper and
	 * the available sensor types.
	 */
	private int getVisualModeOfRegulator() {
		return ModeSensorHelper.getVisualModeCodeByNumber(spRegulatorMode.getSelectedItemPosition(), sensorsTypesByTitles.values());
	}

	/**
	 * Returns ModeSensorHelper's position of the stored mode value among the modes that the
	 * available sensor types allow.
	 */
	private int getIndexForSpinnerRegulatorMode(int param) {
		getCurrentSensorType(param);
		RelaySonoff100Helper.getInstance().getModeCode(param);
		int numbInModeSensor = ModeSensorHelper.getModeNumberFromModeParamValue(param, sensorsTypesByTitles.values());
		return numbInModeSensor;
	}

	/**
	 * Returns the cached sensor type, or one derived from the given mode value while the cache
	 * still holds the -128 marker.
	 */
	private byte getCurrentSensorType(int value) {
		return prevSelectedSensorType == -128 ? ModeSensorHelper.getSensorTypeByValueOfModeParam(value) : prevSelectedSensorType;
	}

	/**
	 * Sets the unit suffix of the regulator titles from the spinner position. The first four
	 * quantities take two positions each, and positions past 9 leave the titles as they are; a
	 * failure is logged.
	 */
	private void decorRegulatorViewsByMode(int viewPosition) {
		try {
			switch (viewPosition) {
			case 0:
			case 1:
				// Temperature
				decorViewsTemperature();
				break;
			case 2:
			case 3:
				// Humidity
				decorViewsHumidity();
				break;
			case 4:
			case 5:
				// Pressure
				decorViewsPressure();
				break;
			case 6:
			case 7:
				// Luminous_flux
				decorViewsLuminosity();
				break;
			case 8:
				// CO2
				decorViewsCO2Mode();
				break;
			case 9:
				// Dust
				decorViewsDustMode();
				break;
			}
		} catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView decorRegulatorViewsByMode() Exception = " + e);
		}
	}

	/**
	 * Check for whole-number delays where 0 is refused. After each edit, an empty field resets the
	 * remembered text; otherwise the text is kept and remembered if
	 * isDelayOnOffCorrect_DisallowZero accepts it, or replaced by the last accepted text.
	 */
	private TextWatcher createNewDelayOnOffTextWatcher() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed while typing; getValueOfTimeEditTextItem turns it into
                // 1 when saving.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // Typing 0 into an empty field first clears the remembered text, so if the check
                // rejects 0 the field falls back to empty rather than to 0.
                if (editable.toString().equals("0")) {
                    previousText = "";  // not allow 0
                }

                // editable.replace runs this watcher again with the restored text, which either
                // passes the check or is empty.
                if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString())) {
                    // The substring spans the whole text, so this is the full accepted value.
                    previousText = editable.toString().substring(0, editable.length());
                } else
                	editable.replace(0, editable.length(), previousText);
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    /**
     * Same scheme for decimal delays: a text is kept only if isDelayOnOffCorrect and
     * StringHelper.isDoubleWithOnlyOneDecimalAfterPoint both accept it; otherwise it is replaced
     * by the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0){
                    previousText = "";
                    return;
                }

                // 0 only clears the remembered text; if both checks accept 0, it is kept and
                // remembered.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks must pass; the format check limits the decimals that the tenths
                // scale can keep.
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    /**
     * Checked through ModeSensorHelper against prevVisualMode, so the accepted range and format
     * follow the regulator's current quantity.
     */
    private TextWatcher createTextWatcherForRegulatorDeviations() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // When prevVisualMode is still Integer.MIN_VALUE, ModeSensorHelper decides what
                // that value accepts.
                if (ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString()) &&
                        ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

    /**
     * Same check as for the deviations, used for the comfort level and the min/max fields.
     */
    private TextWatcher createTextWatcherForRegulatorMinMaxValue() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // Value range and number format are both judged for the current visual mode.
                if (ModeSensorHelper.isValueCorrect(prevVisualMode, editable.toString()) &&
                        ModeSensorHelper.isCorrectFormatOfValue(prevVisualMode, editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
	}

	/**
	 * Parameter 3, the relay output's off delay, with the same input type and watcher rules as the
	 * on delay.
	 */
	private void initEditTextDelayOffChOut() {
		if(hardwareParamsDisable) {
			mainView.findViewById( R.id.params_relay_sonoff_ch1_delay_off_container).setVisibility(View.GONE);			
			return;
		}
		
		etChOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off);
		// In whole-number mode a stored 0 is shown as 1.
		initEditTextOfParamWithNotZeroValue(etChOutDelayOff, 3);
		etChOutDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
				: InputType.TYPE_CLASS_NUMBER);
		etChOutDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createNewDelayOnOffTextWatcher());
	}

	/**
	 * Decimal mode shows the stored value divided by 10, so 25 becomes 2.5 and a stored 0 becomes
	 * 0.0. Whole-number mode shows the raw value with 0 replaced by 1. A missing parameter leaves
	 * the field and its focus listener untouched.
	 */
	private void initEditTextOfParamWithNotZeroValue(EditText et, int numberOfParam) {
		ControllersParameter paramDelayOnOffChOut = ControllersParametersHelper.getParamByNumber(numberOfParam, controllerParams);

		if(paramDelayOnOffChOut==null) {
			return;
		}
		int value = paramDelayOnOffChOut.getValue();
		// value only feeds the whole-number branch; the decimal branch divides the raw stored
		// value.
		if (value == 0){
			value = 1;
		}

		// decimal timeouts are stored in tenths of a second
		String resultValueOfParam = canUseDecimalTimeoutAndZeroTimeout ? String.valueOf(((double) paramDelayOnOffChOut.getValue() / 10)) : String
				.valueOf(value);
		// Setting the text here runs no delay watcher yet, because callers add it afterwards.
		et.setText(resultValueOfParam);

		et.setOnFocusChangeListener(etFocusChangeListener);
	}

    //
    private void decorViewsLuminosity(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_LUMINOSITY);
    }

    private void decorViewsHumidity(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_HUMIDITY);
    }

    private void decorViewsPressure(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_PRESSURE);
    }

    private void decorViewsCO2Mode(){
        setMeasureForParamTitles(ModeSensorHelper.MEA_CO2);
    }

    /**
     * No unit, so the dust titles appear without a suffix.
     */
    private void decorViewsDustMode(){
        setMeasureForParamTitles("");
    }

    /**
     * Reads the sensor type from the controller held by ControllersManager, not from this view's
     * copy. -128 (Byte.MIN_VALUE) means none could be found, matching the marker used in
     * prevSelectedSensorType.
     */
    private byte getSensorTypeByControllerParam(){
        ControllersManager controllersManager = ControllersManager.getInstance();

        Controller controllerWithActualParams = controllersManager.getControllerByIdentifier(this.controller.getIdentifier());
        // A controller unknown to the manager gives the marker.
        if(controllerWithActualParams == null) {
            return -128;
        }

        ControllersParameter mode_param = ControllersParametersHelper.getModeParam(controllerWithActualParams.getParameters());
        if(mode_param == null) {
            return -128;
        }
        // The sensor type is decoded from the mode value by ModeSensorHelper.
        return ModeSensorHelper.getSensorTypeByValueOfModeParam(mode_param.getValue());
    }

    /**
     * Appends ", " and the unit to five regulator titles, while an empty unit leaves the plain
     * titles. The titles are rebuilt from resources each time, so repeated calls never stack
     * suffixes.
     */
    private void setMeasureForParamTitles(String mea){
        String meaForDisplay = "";
        // e.g. a non-empty unit U turns "Comfort level" into "Comfort level, U".
        if(!mea.equals("")) {
            meaForDisplay = ", " + mea;
        }

        //Comfort_level
        String text_comfortLevel = AppCore.getContext().getString(R.string.param_title_comfort_level) + meaForDisplay;
        TextView tv_comfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_level_comfort_title);
        tv_comfortLevel.setText(text_comfortLevel);

        //Deviation negative
        String text_deviationMinus = AppCore.getContext().getString(R.string.param_title_deviation_minus) + meaForDisplay;
        TextView tv_deviationMinus = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_negative_title);
        tv_deviationMinus.setText(text_deviationMinus);

        //Deviation positive
        String text_deviationPlus = AppCore.getContext().getString(R.string.param_title_deviation_plus) + meaForDisplay;
        TextView tv_deviationPlus = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_deviation_positive_title);
        tv_deviationPlus.setText(text_deviationPlus);

        //Min value of comfort level
        String text_minValueOfComfortLevel = AppCore.getContext().getString(R.string.param_title_min_value) + meaForDisplay;
        TextView tv_minValueOfComfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_min_value_title);
        tv_minValueOfComfortLevel.setText(text_minValueOfComfortLevel);

        //Max value of comfort level
        String text_maxValueOfComfortLevel = AppCore.getContext().getString(R.string.param_title_max_value) + meaForDisplay;
        TextView tv_maxValueOfComfortLevel = (TextView) mainView.findViewById(R.id.tv_params_relay_temp_hum_max_value_title);
        tv_maxValueOfComfortLevel.setText(text_maxValueOfComfortLevel);
    }

    /**
     * Writes display-form defaults for the given visual mode into all five regulator fields. Each
     * setText runs that field's watcher, which checks against prevVisualMode.
     */
    private void initDefaultValuesOfParamsRegulator(int visualMode){
        setDefaultValue_Comfort(visualMode);
        setDefaultValue_DeviationNegative(visualMode);
        setDefaultValue_DeviationPositive(visualMode);
        setDefaultValue_MinComfortValueForDisplay(visualMode);
        setDefaultValue_MaxComfortValueForDisplay(visualMode);
    }

    /**
     * Decides whether a regulator mode change replaces the field values. The first change
     * (prevVisualMode still Integer.MIN_VALUE) keeps the loaded values, and so does staying within
     * temperature, humidity or pressure; any other pair returns true.
     */
    private boolean needSetDefaultValuesOfParamsRegulator(int visualMode){
        // The first callback after the layout is built must keep the values loaded from the
        // parameters.
        if(this.prevVisualMode == Integer.MIN_VALUE){
            return false;
        }
        // Two temperature modes share units, so the typed values stay valid.
        if(ModeSensorHelper.isVisualModeTemperature(this.prevVisualMode) && ModeSensorHelper.isVisualModeTemperature(visualMode)){
            return false;
        }else if(ModeSensorHelper.isVisualModeHumidity(this.prevVisualMode) && ModeSensorHelper.isVisualModeHumidity(visualMode)){
            return false;
        }else if(ModeSensorHelper.isVisualModePressure(this.prevVisualMode) && ModeSensorHelper.isVisualModePressure(visualMode)){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Raw defaults per visual mode, passed through the matching ModeSensorHelper converter into
     * display form; e.g. temperature modes use 220 and humidity modes 500. Visual modes outside 0
     * to 9 get the literal 0.0.
     */
    private void setDefaultValue_Comfort(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                // The converter gives the display text of the raw value for that quantity.
                value = ModeSensorHelper.convertTemperatureForUi(220);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(500);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(10133);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(500);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(900);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(50);
                break;
        }
        etRegulatorLevelComfort.setText(value);
    }

    /**
     * Raw defaults per visual mode: temperature 20, humidity 50, pressure 67, luminosity 100, CO2
     * 100, dust 10, each turned into display text by its converter.
     */
    private void setDefaultValue_DeviationNegative(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(10);
                break;
        }
        etRegulatorDeviationNegative.setText(value);
    }

    /**
     * Uses the same raw values as the negative deviation, so both sides start symmetric.
     */
    private void setDefaultValue_DeviationPositive(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(20);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(50);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(67);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(100);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(100);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(10);
                break;
        }
        etRegulatorDeviationPositive.setText(value);
    }

    /**
     * Lower display bound defaults: raw 0 for every quantity except pressure, which uses 9000.
     */
    private void setDefaultValue_MinComfortValueForDisplay(int visualMode) {
        String value = "0.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(0);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(0);
                break;
            case 4:
            case 5:
                // Pressure is the only quantity whose lower bound is not 0.
                value = ModeSensorHelper.convertPressureForUi(9000);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(0);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(0);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(0);
                break;
        }
        etRegulatorMinValue.setText(value);
    }

    /**
     * Upper display bound defaults per quantity, e.g. temperature and humidity use raw 1000 and
     * CO2 2000.
     */
    private void setDefaultValue_MaxComfortValueForDisplay(int visualMode) {
        // 100.0 is kept for visual modes outside 0 to 9.
        String value = "100.0";
        switch(visualMode){
            case 0:
            case 1:
                value = ModeSensorHelper.convertTemperatureForUi(1000);
                break;
            case 2:
            case 3:
                value = ModeSensorHelper.convertHumidityForUi(1000);
                break;
            case 4:
            case 5:
                value = ModeSensorHelper.convertPressureForUi(10800);
                break;
            case 6:
            case 7:
                value = ModeSensorHelper.convertLuminosityForUi(10000);
                break;
            case 8:
                value = ModeSensorHelper.convertCO2ForUi(2000);
                break;
            case 9:
                value = ModeSensorHelper.convertDustForUi(500);
                break;
        }
        etRegulatorMaxValue.setText(value);
    }

    /**
     * Chooses the sensor type list for the visual mode and selects the remembered type in it. The
     * first call takes the type from the stored mode parameter; later calls keep the remembered
     * type if it fits the mode, or else take the first type of the mode.
     */
    private void initSpinnerRegulatorSensorType(int visualMode){
        spRegulatorSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        //Get selected value of sensor type
        if(this.prevSelectedSensorType == -128){
            // Reads the stored parameters rather than the clones; a missing mode parameter returns
            // before the spinner gets an adapter.
            ControllersParameter mode_param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, this.controller.getParameters());
            if(mode_param == null){
                return;
            }
            // From here on, prevSelectedSensorType no longer holds the -128 marker.
            this.prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(mode_param.getValue());
        }else{
            if(!ModeSensorHelper.isSensorTypeCorrespondVisualMode(prevSelectedSensorType, visualMode)){
                //Previous sensor doesn't fit the visual mode: take the first sensor of the list for this mode
                this.prevSelectedSensorType = ModeSensorHelper.getFirstSensorTypeOfVisualMode(visualMode, this.sensorsTypesByTitles, chbEnergyMonitor.isChecked());
            }
        }

        // The list depends on energy monitor use, so toggling the monitor can shorten it.
        ArrayAdapter<String> adapter = getAdapterForSensorTypeByVisualMode(visualMode);
        // The remembered type's index in this adapter, found by ModeSensorHelper.
        int indexOfSensorTypeInAdapter = getIndexOfSensorType(this.prevSelectedSensorType, visualMode, adapter);
        // An index at or past the end falls back to the first entry.
        if(indexOfSensorTypeInAdapter >= adapter.getCount()) indexOfSensorTypeInAdapter = 0;
        initSpinner(this.spRegulatorSensorType, adapter, indexOfSensorTypeInAdapter);
        // Disabled when there is only one choice or none.
        this.spRegulatorSensorType.setEnabled(adapter.getCount() > 1);

        //Add listener
        this.spRegulatorSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                spRegulatorSensorType.requestFocus();
                byte currentSensorType = getSelectedSensorTypeFromSpinner();
                // Remembers the chosen type for later rebuilds, then refreshes both port rows,
                // whose captions and visibility depend on it.
                RelayWithSensorParametersView.this.prevSelectedSensorType = currentSensorType;
                initSpinnerPortIn1ChannelRegulatorMode();
                initSpinnerPortIn2ChannelRegulatorMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Index of the given type within the adapter built for the visual mode.
     */
    private int getIndexOfSensorType(byte sensorType, int visualMode, ArrayAdapter<String> adapter){
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, visualMode, this.sensorsTypesByTitles, adapter);
    }

    /**
     * ModeSensorUiHelper builds the list of types for the visual mode, taking energy monitor use
     * into account.
     */
    private ArrayAdapter<String> getAdapterForSensorTypeByVisualMode(int visualMode){
        return ModeSensorUiHelper.getAdapterForSensorTypeByVisualMode(visualMode, this.sensorsTypesByTitles, isEnergyMonitorUsed());
    }

    /**
     * The listener reads the selection at click time, so the help matches the current choice.
     */
    private void initButSensorTypeInfo(){
        View but = mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }

    /**
     * Help depends on the selected sensor type, the controller type and the selected ports.
     */
    private void showHelpInfoOfSensorType(){
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        ArrayList<ControllerPort> selectedPorts = getSelectedPorts();

        // With ports unavailable the list passed in is empty.
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, this.controller.getType(), selectedPorts);
        showHelpInfo(helpInfo);
    }

    /**
     * Empty when ports are unsupported or absent; otherwise exactly two entries, port 1 then port
     * 2, converted from spinner positions through the list that matches energy monitor use.
     */
    private ArrayList<ControllerPort> getSelectedPorts(){
        if(!isPortsEnableByFirmwareVersion()){
            return new ArrayList<>();
        }

        PortHelper portHelper = this.controller.getHelper().getPortHelper();
        if(portHelper == null || !portHelper.isPortsPresent()){
            return new ArrayList<>();
        }

        // Reads the positions directly, so in regulator mode, where no port listener is set, the
        // current choice is still used.
        int selectedIndex_port_1 = spPortIn1.getSelectedItemPosition();
        ControllerPort selected_port_1 = isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(selectedIndex_port_1) : portHelper.getPortByPosition_AllPorts(selectedIndex_port_1);

        int selectedIndex_port_2 = spPortIn2.getSelectedItemPosition();
        ControllerPort selected_port_2 = isEnergyMonitorUsed() ? portHelper.getPortByPosition_CompatEnergyMonitor(selectedIndex_port_2) : portHelper.getPortByPosition_AllPorts(selectedIndex_port_2);

        // An entry can be null if the helper returns null for a position.
        ArrayList<ControllerPort> ports = new ArrayList<>();
        ports.add(selected_port_1);
        ports.add(selected_port_2);

        return ports;
    }

    /**
     * While the checkbox is live its state wins, so an unsaved toggle already affects port lists
     * and sensor types. The fallback takes firmware and parameters from the manager's copy of the
     * controller but the helper list from this view's controller; it is false when the manager has
     * no such controller, there is no helper, or the firmware lacks monitor support.
     */
    private boolean isEnergyMonitorUsed(){
        //Without the checkbox, read the state from the stored controller parameters
        if(this.hardwareParamsDisable || this.chbEnergyMonitor == null){
            ControllersManager controllersManager = ControllersManager.getInstance();
            Controller controllerWithActualParams = controllersManager.getControllerByIdentifier(this.controller.getIdentifier());
            if(controllerWithActualParams == null) {
                return false;
            }

            // Only the first helper counts, as everywhere else in this class.
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(this.controller);
            EnergyMonitorHelper controllerEnergyMonitorHelper =energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);

            // All three conditions are needed for true.
            return controllerEnergyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controllerWithActualParams.getFirmwareVersion()) && controllerEnergyMonitorHelper.isEnergyMonitorUsed(controllerWithActualParams.getParameters());
        }
        // The checkbox state, saved or not.
        return this.chbEnergyMonitor.isChecked();
    }

    /**
     * Parameter 7, converted for display using the stored mode; the min/max watcher checks it as
     * the user types.
     */
    private void initEditTextRegulatorLevelComfortChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_level_comfort_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorLevelComfort = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_level_comfort);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorLevelComfort, 7);
        // The watcher is added after the initial text is set, so the loaded value is not checked.
        this.etRegulatorLevelComfort.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }

    /**
     * Parameter 6, converted the same way and checked by the deviation watcher.
     */
    private void initEditTextRegulatorDeviationNegativeChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorDeviationNegative = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_negative);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorDeviationNegative, 6);
        this.etRegulatorDeviationNegative.addTextChangedListener(this.createTextWatcherForRegulatorDeviations());
    }

    /**
     * Parameter 5, the positive deviation.
     */
    private void initEditTextRegulatorDeviationPositiveChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorDeviationPositive = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_deviation_positive);
        //Set value
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorDeviationPositive, 5);
        this.etRegulatorDeviationPositive.addTextChangedListener(this.createTextWatcherForRegulatorDeviations());
    }

    /**
     * Parameter -31 holds the lower display bound; getMinValue writes it back under the same key
     * in getAllUiParameters.
     */
    private void initEditTextMinValueChOut(){
        etRegulatorMinValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_min_value);
        //Set value (for UI)
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorMinValue, -31);
        // The same watcher as the comfort level, so the bounds follow the same range and format.
        this.etRegulatorMinValue.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }

    /**
     * Parameter -32, written back by getMaxValue.
     */
    private void initEditTextMaxValueChOut(){
        etRegulatorMaxValue = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_max_value);
        //Set value (for UI)
        initEditTextOfParamByVisualModeOfControllerRegulator(this.etRegulatorMaxValue, -32);
        this.etRegulatorMaxValue.addTextChangedListener(this.createTextWatcherForRegulatorMinMaxValue());
    }

    /**
     * Uses channel 0's stored name unless it is empty, in which case the localized output title is
     * shown.
     */
    private void initEditTextChOutName_Regulator(){
        this.etRegulatorChOutName = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_name_temp_hum);
        String channelName;
        Channel channel = this.controller.getChannel(0);
        // A missing channel also gives the default title.
        if((channel != null) && !channel.getName().equals(""))
            channelName = channel.getName();
        else
            channelName = AppCore.getContext().getString(R.string.controllers_channel_out);
        this.etRegulatorChOutName.setText(channelName);
        this.etRegulatorChOutName.setOnFocusChangeListener(this.etFocusChangeListener);
    }

    /**
     * Parameter 3 in tenths: a stored 35 shows 3.5, and getOutDelayOffValueOfRegulator multiplies
     * by 10 on save, giving 35 again. The decimal watcher that allows 0 is used whatever the
     * firmware.
     */
    private void initEditTextRegulatorDelayOffChOut(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_delay_off_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        etRegulatorChOutDelayOff = (EditText) mainView.findViewById(R.id.params_relay_temp_hum_delay_off);
        //Set value
        this.initEditTextOfParamWithDividedAtTenValue(this.etRegulatorChOutDelayOff, 3);
        // The watcher is attached after the value is shown, so the loaded value is not checked.
        this.etRegulatorChOutDelayOff.addTextChangedListener(this.createAllowZeroTextWatcherForDelayOnOff());
    }

    //
    private void initEditTextOfParamWithDividedAtTenValue(EditText et, int paramNumber){
        // Read from the clones, so a regulator mode switch shows the default written for parameter
        // 3.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controllerParams);
        if(param == null){
            return;
        }
        // Floating division, e.g. 7 becomes 0.7.
        double value = param.getValue() / 10.0;
        et.setText(String.valueOf(value));
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }

    /**
     * Converts using the visual mode of the stored mode parameter, which is available before
     * prevVisualMode is set by the regulator spinner's first callback. A missing parameter or mode
     * parameter leaves the field untouched.
     */
    private void initEditTextOfParamByVisualModeOfControllerRegulator(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controller.getParameters());
        if(param == null){
            return;
        }
        ControllersParameter general_param_mode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, this.controller.getParameters());
        if(general_param_mode == null){
            return;
        }
        // The visual mode is decoded from the stored mode value.
        int visualMode = ModeSensorHelper.getVisualModeByParamValue(general_param_mode.getValue());

        // Turns the stored value into display text for that quantity.
        String strValue = ModeSensorHelper.convertValueOfMainChannelForUi(visualMode, param.getValue());
        et.setText(strValue);
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }

    /**
     * Divides by 600.0, e.g. 900 shows 1.5; getValueOfEditTextMultiply600 reverses it when saving.
     */
    private void initEditTextOfParamWithDividedAt600Value(EditText et, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controllerParams);
        if(param == null){
            return;
        }
        // Floating division, so any stored value shows as a decimal.
        double value = param.getValue() / 600.0;
        et.setText(String.valueOf(value));
        et.setOnFocusChangeListener(this.etFocusChangeListener);
    }

    /**
     * Parameter 4, the same initial-state parameter as in relay mode.
     */
    private void initSpinnerInitValueChOut_Regulator(){
        if(hardwareParamsDisable) {
            View params_rel_container = mainView.findViewById(R.id.params_relay_temp_hum_init_value_container);
            params_rel_container.setVisibility(View.GONE);
            return;
        }
        this.spRegulatorInitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_temp_hum_init_value);

        // A missing parameter leaves the spinner without adapter, and spRegulatorInitValue then
        // reports no position when saving.
        ControllersParameter initValueParam = ControllersParametersHelper.getParamByNumber(4, this.controllerParams);
        if(initValueParam == null){
            return;
        }

        int positionByInitValue = ControllersParametersHelper.getPositionByInitValue(initValueParam.getValue());
        initSpinnerInitValues(this.spRegulatorInitValue, positionByInitValue);
    }

    /**
     * Makes the motion parameter block visible, then wires its collapsible header.
     */
    private void initLlMotionParams() {
        // Shown explicitly because this block is hidden when hardware parameters are disabled.
        findViewById(R.id.params_relay_motion_params_container).setVisibility(View.VISIBLE);
        tvMotionParams = findViewById(R.id.tv_params_relay_motion_params_container);
        tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvMotionParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_params_relay_motion_params_container).getVisibility() ==  View.VISIBLE) {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.GONE);
                }
                else {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameter 2, loaded like the relay delay: tenths in decimal mode, and 0 shown as 1
     * otherwise.
     */
    private void initEditTextMotionDelay() {

        etMotionDelay = this.mainView.findViewById(R.id.et_params_relay_motion_delay);
        // Read from the clones, so after a switch to motion mode the motion default appears.
        initEditTextOfParamWithNotZeroValue(etMotionDelay, 2);
        etMotionDelay.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etMotionDelay.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    /**
     * Collapsible header of the door parameter block.
     */
    private void initLlDoorParams() {
        tvDoorParams = findViewById(R.id.tv_params_relay_door_params_container);
        tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvDoorParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_params_relay_door_params_container).getVisibility() ==  View.VISIBLE) {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.GONE);
                }
                else {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameter 2, loaded the same way as the motion delay.
     */
    private void initEditTextDoorDelay() {

        etDoorDelay = this.mainView.findViewById(R.id.et_params_relay_door_delay);
        initEditTextOfParamWithNotZeroValue(etDoorDelay, 2);
        etDoorDelay.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etDoorDelay.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    /**
     * Collapsible header of the watering parameter block.
     */
    private void initLlWateringParams() {
        tvWateringParams = findViewById(R.id.tv_params_relay_watering_params_container);
        tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);

        tvWateringParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_params_relay_watering_params_container).getVisibility() ==  View.VISIBLE) {
                    tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowDown,null);
                    findViewById(R.id.ll_params_relay_watering_params_container).setVisibility(View.GONE);
                }
                else {
                    tvWateringParams.setCompoundDrawablesWithIntrinsicBounds(null,null, arrowUp,null);
                    findViewById(R.id.ll_params_relay_watering_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameter 2 in the scale of 600: a stored 900 appears as 1.5.
     */
    private void initEditTextWateringDelayOn() {

        etWateringDelayOn = this.mainView.findViewById(R.id.et_params_relay_watering_delay_on);
        // Read from the clones, so the watering defaults show after a mode switch.
        initEditTextOfParamWithDividedAt600Value(etWateringDelayOn, 2);
        etWateringDelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etWateringDelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    /**
     * Parameter 3 in the same scale.
     */
    private void initEditTextWateringDelayOff() {

        etWateringDelayOff = this.mainView.findViewById(R.id.et_params_relay_watering_delay_off);
        initEditTextOfParamWithDividedAt600Value(etWateringDelayOff, 3);
        etWateringDelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout?InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL:InputType.TYPE_CLASS_NUMBER);
        etWateringDelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout?createAllowZeroTextWatcherForDelayOnOff():createNewDelayOnOffTextWatcher());
    }

    /**
     * The RTC row and its help button appear only when the helper for the controller type supplies
     * non-empty help; a missing helper or help hides the row.
     */
    private void initRtcViews() {
        // The helper is chosen by controller type through the factory, not taken from
        // controller.getHelper().
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        if(helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();
        // Both null and empty help hide the row.
        if(rtcHelpInfo == null || rtcHelpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(rtcHelpInfo);
            }
        });
    }

    /**
     * Without an active system key no command fields are looked up. The getters in
     * getAllCommandsTitlesForModeRelay catch the failure on fields that were never filled and
     * return empty lists.
     */
    private void initCommandsViews() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // Commands are stored per system, so without a key there are none to show.
        if(activeSystemKey.equals("")) {
            return;
        }
        initCommandsViewsOfChOut(activeSystemKey);
        initCommandsViewsOfChInButton(activeSystemKey);
        initCommandsViewsOfInChannel(activeSystemKey);
    }

    /**
     * Output channel 0; a missing channel leaves both output command fields unfilled.
     */
    private void initCommandsViewsOfChOut(String activeSystemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel == null) {
            return;
        }

        initEditTextChOutCommandOn(activeSystemKey, channel);
        initEditTextChOutCommandOff(activeSystemKey, channel);
    }

    /**
     * Shows the alias of the channel's OutOn command under the active system, or the localized on
     * label when there is no command or its alias is empty.
     */
    private void initEditTextChOutCommandOn(String activeSystemKey, Channel channel) {
        etOutChannelCommandOnModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_on);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        // Commands are found by the active system key and the channel's universal key, then
        // filtered by type.
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.OutOn);

        String res = "";
        // An empty alias also falls back to the default label.
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
             res = r.getString(R.string.controllers_but_on);
        }
        etOutChannelCommandOnModeRelay.setText(res);
    }

    /**
     * The OutOff counterpart, with the localized off label as fallback.
     */
    private void initEditTextChOutCommandOff(String activeSystemKey, Channel channel) {
        etOutChannelCommandOffModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_off);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.OutOff);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_but_off);
        }
        etOutChannelCommandOffModeRelay.setText(res);
    }

    /**
     * Button channel 1; a missing channel leaves both button command fields unfilled.
     */
    private void initCommandsViewsOfChInButton(String activeSystemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel == null) {
            return;
        }

        initEditTextChInButtonCommandOnActiveUsualMode(activeSystemKey, channel);
        initEditTextChInButtonCommandOnInactiveUsualMode(activeSystemKey, channel);
    }

    /**
     * Shows the InActive command alias of the button, or the localized pressed label.
     */
    private void initEditTextChInButtonCommandOnActiveUsualMode(String activeSystemKey, Channel channel) {

        etInButtonCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_button_pressed);
        }
        etInButtonCommandActiveModeRelay.setText(res);
    }

    /**
     * Shows the InInactive command alias of the button, or the localized released label.
     */
    private void initEditTextChInButtonCommandOnInactiveUsualMode(String activeSystemKey, Channel channel) {
        etInButtonCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_button_unpressed);
        }
        etInButtonCommandInactiveModeRelay.setText(res);
    }

    /**
     * Inputs 1 and 2 are handled independently; a missing channel skips only its own pair of
     * fields.
     */
    private void initCommandsViewsOfInChannel(String activeSystemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channel != null) {
            initEditTextInChannelCommandOnActiveModeRelay(activeSystemKey, channel);
            initEditTextInChannelCommandOnInactiveModeRelay(activeSystemKey, channel);
        }

        // Input 2 uses channel number 3 from getNumberOfChannelIn2.
        Channel channel2;
        channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());
        if(channel2 != null) {
            initEditTextIn2ChannelCommandOnActiveModeRelay(activeSystemKey, channel2);
            initEditTextIn2ChannelCommandOnInactiveModeRelay(activeSystemKey, channel2);
        }

    }

    /**
     * Shows input 1's InActive command alias, or the localized active label.
     */
    private void initEditTextInChannelCommandOnActiveModeRelay(String activeSystemKey, Channel channel) {

        etInChannelCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_active);
        }
        etInChannelCommandActiveModeRelay.setText(res);
    }

    /**
     * Shows input 1's InInactive command alias, or the localized inactive label.
     */
    private void initEditTextInChannelCommandOnInactiveModeRelay(String activeSystemKey, Channel channel) {
        etInChannelCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_inactive);
        }
        etInChannelCommandInactiveModeRelay.setText(res);
    }

    /**
     * Same lookup for input 2's active command.
     */
    private void initEditTextIn2ChannelCommandOnActiveModeRelay(String activeSystemKey, Channel channel) {

        etIn2ChannelCommandActiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in3_command_active_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InActive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_active);
        }
        etIn2ChannelCommandActiveModeRelay.setText(res);
    }

    /**
     * Same lookup for input 2's inactive command.
     */
    private void initEditTextIn2ChannelCommandOnInactiveModeRelay(String activeSystemKey, Channel channel) {
        etIn2ChannelCommandInactiveModeRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in3_command_inactive_usual_mode);
        String universalKeyOfChannel = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(channelCommandsManager.getCommandsOfChannel(activeSystemKey, universalKeyOfChannel), ChannelCommandType.InInactive);

        String res = "";
        if(command != null && !command.getAlias().equals("")) {
            res = command.getAlias();
        }
        else {
            res = r.getString(R.string.controllers_state_inactive);
        }
        etIn2ChannelCommandInactiveModeRelay.setText(res);
    }

    /**
     * Key -101. A missing or five-space title gives the alias, the output name and the on tag
     * joined by spaces, e.g. alias Home and name Lamp give "Home Lamp" followed by the on tag.
     */
    private void initEditTextSpeechTagOutOnUsual() {
        etSpeechTagOutOnRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_usual);//for out1

        // Read from controller.getParameters(), so stored tags survive a mode switch.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String res = "";

        // Any other stored title, including an empty one, is used as is.
        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            // getOutChannelName reads etRelayChOutName, which initViewsForRelay fills before
            // calling this method.
            res = controller.getAlias() + " " + getOutChannelName() + " " + speechTagOn;
        }


        // Only an empty stored title can end up empty here, and it becomes a single space.
        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOnRelay.setText(res);
        etSpeechTagOutOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -102, the output off tag; the default ends with the off tag.
     */
    private void initEditTextSpeechTagOutOffUsual() {
        etSpeechTagOutOffRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_usual);//для out1

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res =  controller.getAlias() + " " + getOutChannelName() + " " + speechTagOff;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOffRelay.setText(res);
        etSpeechTagOutOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -103, the button pressed tag, with the button name in the default.
     */
    private void initEditTextSpeechTagInButtonOnUsual() {
        etSpeechTagInButtonOnRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on_usual);//для in button

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res = controller.getAlias() + " " + getInButtonName() + " " + speechTagPressed;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagInButtonOnRelay.setText(res);
        etSpeechTagInButtonOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -104, the button released tag.
     */
    private void initEditTextSpeechTagInButtonOffUsual() {
        etSpeechTagInButtonOffRelay = this.mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off_usual);//для in button

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            res =  controller.getAlias() + " " + getInButtonName() + " " + speechTagUnpressed;
        }

        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagInButtonOffRelay.setText(res);
        etSpeechTagInButtonOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * The same key -101 as relay mode, but the default leaves out the channel name.
     */
    private void initEditTextSpeechTagOutOnRegulator() {
        etSpeechTagOutOnRegulator = this.mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);//for out1

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String res = "";

        if(param != null && !param.getTitle().equals("     ")) {
            res = param.getTitle();
        }
        else {
            // e.g. alias Home gives "Home" followed by the on tag.
            res = controller.getAlias() + " " + speechTagOn;
        }


        if (res.equals("")) {
            res = " ";
        }

        etSpeechTagOutOnRegulator.setText(res);
        etSpeechTagOutOnRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -102, written with the reverse condition of the method above and the same outcome.
     */
    private void initEditTextSpeechTagOutOffRegulator() {
        etSpeechTagOutOffRegulator = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        // A missing parameter or a five-space title takes the default.
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffRegulator.setText(speechTagText);
        etSpeechTagOutOffRegulator.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Motion output on tag; the default is the alias and the on tag.
     */
    private void initEditTextSpeechTagOutOnMotion() {
        etSpeechTagOutOnMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_motion);
        // Parameter -101 is shared by all "out on" fields, and -105 and -106 hold the motion
        // "in on" and "in off" tags.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnMotion.setText(speechTagText);
        etSpeechTagOutOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Motion output off tag under -102.
     */
    private void initEditTextSpeechTagOutOffMotion() {
        etSpeechTagOutOffMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffMotion.setText(speechTagText);
        etSpeechTagOutOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -105, defaulting to the alias and the motion-on tag.
     */
    private void initEditTextSpeechTagInOnMotion() {
        etSpeechTagInOnMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagMotionOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnMotion.setText(speechTagText);
        etSpeechTagInOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -106, defaulting to the alias and the motion-off tag.
     */
    private void initEditTextSpeechTagInOffMotion() {
        etSpeechTagInOffMotion = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_motion);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagMotionOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffMotion.setText(speechTagText);
        etSpeechTagInOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Door output on tag under -101.
     */
    private void initEditTextSpeechTagOutOnDoor() {
        etSpeechTagOutOnDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnDoor.setText(speechTagText);
        etSpeechTagOutOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Door output off tag under -102.
     */
    private void initEditTextSpeechTagOutOffDoor() {
        etSpeechTagOutOffDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffDoor.setText(speechTagText);
        etSpeechTagOutOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -107, defaulting to the alias and the door-on tag.
     */
    private void initEditTextSpeechTagInOnDoor() {
        etSpeechTagInOnDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagDoorOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnDoor.setText(speechTagText);
        etSpeechTagInOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -108, defaulting to the alias and the door-off tag.
     */
    private void initEditTextSpeechTagInOffDoor() {
        etSpeechTagInOffDoor = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_door);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagDoorOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffDoor.setText(speechTagText);
        etSpeechTagInOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Watering output on tag under -101.
     */
    private void initEditTextSpeechTagOutOnWatering() {
        etSpeechTagOutOnWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOnWatering.setText(speechTagText);
        etSpeechTagOutOnWatering.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Watering output off tag under -102.
     */
    private void initEditTextSpeechTagOutOffWatering() {
        etSpeechTagOutOffWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagOutOffWatering.setText(speechTagText);
        etSpeechTagOutOffWatering.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -109, defaulting to the alias and the watering-on tag.
     */
    private void initEditTextSpeechTagInOnWatering() {
        etSpeechTagInOnWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagWateringOn;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOnWatering.setText(speechTagText);
        etSpeechTagInOnWatering.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Key -110, defaulting to the alias and the watering-off tag.
     */
    private void initEditTextSpeechTagInOffWatering() {
        etSpeechTagInOffWatering = (EditText) mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_watering);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        String speechTagText = " ";
        if (parameter == null || parameter.getTitle().equals("     ")) {
            speechTagText = controller.getAlias() + " " + speechTagWateringOff;
        } else {
            speechTagText = parameter.getTitle();
        }
        if (speechTagText.equals("")) {
            speechTagText = " ";
        }
        etSpeechTagInOffWatering.setText(speechTagText);
        etSpeechTagInOffWatering.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Collects the numbered hardware parameters to write. Later puts win on equal keys: the mode
     * parameter first, then the mode's own values, then the energy monitor parameter, and the
     * ports parameter last.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled nothing is written, which also keeps the hidden
        // control checkboxes, never looked up in that case, from being read.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> out = new HashMap<>();

        // The spinner position selects both the mode-and-flags builder and the parameter set.
        int modeByte = mMode;
        // The mode parameter combines a mode byte with the control flags byte.
        out.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(modeByte));

        // Holds defaults plus form values for the current mode.
        Map<Integer, Integer> params = getParametersByMode(modeByte);
        out.putAll(params);

        // Only the first monitor helper counts.
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
        // Written only when that helper exists and the firmware supports the monitor.
        if (energyMonitorHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            out.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }

        // Added in every mode, with both port choices packed into one parameter.
        out.putAll(getParamsOfPorts());

        return out;
    }

    /**
     * Returns 0 when there is no monitor helper, the manager does not know the controller, or its
     * firmware lacks monitor support. With hardware parameters disabled the stored value is
     * returned as is; otherwise the helper builds the new value from the stored one and the
     * checkbox.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
        if (energyMonitorHelper == null) return 0;

        // The manager's copy supplies the firmware version and the stored monitor parameter.
        Controller controllerFromManager = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if (controllerFromManager == null) return 0;

        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controllerFromManager.getFirmwareVersion())) return 0;

        // The form cannot change the monitor then, so the stored value is kept.
        if (hardwareParamsDisable) {
            ControllersParameter paramFromController = energyMonitorHelper.getParamOfModeEnergyMonitor(controllerFromManager.getParameters());
            return paramFromController != null ? paramFromController.getValue() : 0;
        }

        // The checkbox state, passed to the helper as the new on/off choice.
        boolean oldEnergyMonitorIsTurnedOn = chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
        // A missing stored parameter gives 0.
        ControllersParameter paramFromController = energyMonitorHelper.getParamOfModeEnergyMonitor(controllerFromManager.getParameters());
        return paramFromController != null ?
                energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(paramFromController.getValue(), oldEnergyMonitorIsTurnedOn) :
                0;
    }

    /**
     * Returns -1 when the mode parameter is missing, after logging, or else the mode code that
     * RelaySonoff100Helper decodes from its value.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getModeCodeByControllerParam() RETURN -1, modeParam == NULL");
            return -1;
        }
        return RelaySonoff100Helper.getInstance().getModeCode(modeParam.getValue());
    }

    /**
     * Picks the parameter set of the given position; unknown positions, such as -1, give an empty
     * map.
     */
    private Map<Integer, Integer> getParametersByMode(int modeCode) {
        switch (modeCode) {
            //типы ПОРТОВ будут добавлены отдельно в любом режиме!
            case 0: return getParametersOfRelay();
            case 1: return getParametersOfRegulator();
            case 2: return getParametersOfMotion();
            case 3: return getParametersOfDoor();
            case 4: return getParametersOfWatering();
            // An empty map means only the mode, energy monitor and ports parameters are written.
            default: return new HashMap<>();
        }
    }

    /**
     * Starts from RelaySonoff100Helper's relay defaults for the parameter numbers it marks as
     * defaults, with index equal to parameter number and index 0 skipped. Parameters 1 to 7 are
     * then overwritten with form values.
     */
    private Map<Integer, Integer> getParametersOfRelay() {
        Map<Integer, Integer> out = new HashMap<>();

        // Only the numbers accepted by isDefaultParamForModeRelay are taken from the list.
        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeRelay(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.get(i));
            }
        }

        // 1 output type, 2 and 3 delays, 4 initial state.
        out.put(1, getOutTypeValue());

        out.put(2, getOutDelayOnValue());

        out.put(3, getOutDelayOffValue());

        out.put(4, getOutInitValue());

        // Parameter 6 holds input 1's type, built from the type and inverse spinners.
        out.put(6, getInChannelType());

        // Parameter 5 holds input 2's type, built from its inverse spinner only.
        out.put(5, getIn2ChannelType());

        // Parameter 7 is the link spinner position, 0 or 1.
        out.put(7, getInChannelLink());

        return out;
    }

    /**
     * Starts from the regulator defaults marked by isDefaultParamForModeSensors, then writes
     * comfort (7), negative deviation (6), positive deviation (5), off delay (3, tenths) and
     * initial state (4) from the form.
     */
    private Map<Integer, Integer> getParametersOfRegulator() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeSensors(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_TEMP_HUM.get(i));
            }
        }

        // Converted with prevVisualMode, the mode the fields were last checked against.
        out.put(7, getOutLevelComfortValueOfRegulator());
        out.put(6, getOutDeviationNegativeValueOfRegulator());
        out.put(5, getOutDeviationPositiveValueOfRegulator());
        // e.g. "3.5" is saved as 35.
        out.put(3, getOutDelayOffValueOfRegulator());

        out.put(4, getOutInitValueOfRegulator());

        return out;
    }

    /**
     * Motion defaults, with parameter 2 taken from the delay field multiplied by 10.
     */
    private Map<Integer, Integer> getParametersOfMotion() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeMotion(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.get(i));
            }
        }

        // e.g. "1.5" is saved as 15.
        out.put(2, getMotionDelay());

        return out;
    }

    /**
     * Door defaults, with parameter 2 taken from the delay field multiplied by 10.
     */
    private Map<Integer, Integer> getParametersOfDoor() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeDoor(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.get(i));
            }
        }

        // Same scale as the motion delay.
        out.put(2, getDoorDelay());

        return out;
    }

    /**
     * Watering defaults, with parameters 2 and 3 taken from the delay fields multiplied by 600.
     */
    private Map<Integer, Integer> getParametersOfWatering() {
        Map<Integer, Integer> out = new HashMap<>();

        for (int i = 1; i < RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING.size(); i++) {
            if (RelaySonoff100Helper.isDefaultParamForModeWatering(i)) {
                out.put(i, RelaySonoff100Helper.DEFAULT_VALUES_OF_PARAMS_MODE_WATERING.get(i));
            }
        }

        // e.g. "1.5" is saved as 900.
        out.put(2, getWateringDelayOn());
        out.put(3, getWateringDelayOff());

        return out;
    }

    /**
     * Returns 0 for positions outside 0 to 4.
     */
    private int getModeAndFlags(int modeByte) {
        switch (modeByte) {
            case 0: return getModeAndFlagsOfRelay();
            case 1: return getModeAndFlagsOfRegulator();
            case 2: return getModeAndFlagsOfMotion();
            case 3: return getModeAndFlagsOfDoor();
            case 4: return getModeAndFlagsOfWatering();
            // 0 is returned without any flags byte.
            default: return 0;
        }
    }

    /**
     * Mode byte 0 followed by the control flags byte, combined by Converter.byteArrayToInt with
     * its false argument. The plain modes use mode bytes 0, 1, 2 and 3 for relay, motion, door and
     * watering, the same codes getIndexForSpinnerMode maps back to positions 0, 2, 3 and 4.
     */
    private int getModeAndFlagsOfRelay() {
        byte byteMode = ControllersParametersHelper.getModeByte(0);
        byte byteFlagsControl = getFlagsByteOfControl();
        // Mode byte first, flags byte second.
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

    /**
     * Combines the regulator mode (from visual mode and sensor type), the sensor type bits and the
     * flags byte, then carries bit 15 of the stored mode value into the result, or clears it when
     * the stored parameter is missing (old value 0).
     */
    private int getModeAndFlagsOfRegulator() {
        byte byteMode = ControllersParametersHelper.getModeByte(getModeOfRegulator());
        // 15 when no sensor type can be read from the spinner.
        byte byteSub = getSelectedSensorTypeFromSpinner();
        //добавляем биты типа датчика в байт режима
        byteMode = ControllersParametersHelper.addSensorTypeBitsToModeByte(byteMode, byteSub);

        byte byteFlagsControl = getFlagsByteOfControl();
        int out = Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);

        // The stored parameter, not the clone, supplies bit 15.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // A missing parameter counts as 0, so bit 15 becomes 0.
        int oldModeCode = modeParam != null ? modeParam.getValue() : 0;

        //добавляем старший бит (из старого кода) в старший разряд нового кода режима
        out = HexHelper.setBitValue(out, 15, HexHelper.getBit(15, oldModeCode));

        return out;
    }

    /**
     * Maps the selected title back through sensorsTypesByTitles; an unknown title, a missing
     * spinner or no selection all give 15.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        //значение, если датчик не выбран
        byte sensorTypeNoSensor = 15;
        try {
            // A null selection throws on toString and is caught below.
            Byte sensorTypeByteValue = sensorsTypesByTitles.get(spRegulatorSensorType.getSelectedItem().toString());
            return sensorTypeByteValue != null ? sensorTypeByteValue : sensorTypeNoSensor;
        } catch (Exception ex) {
            return sensorTypeNoSensor;
        }
    }

    /**
     * The mode code comes from the visual mode of the spinner position together with the selected
     * sensor type.
     */
    private int getModeOfRegulator() {
        int visualModeCode = ModeSensorHelper.getVisualModeCodeByNumber(spRegulatorMode.getSelectedItemPosition(), sensorsTypesByTitles.values());
        return ModeSensorHelper.getModeByVisualMode(visualModeCode, getSelectedSensorTypeFromSpinner());
    }

    /**
     * Mode byte 1 for motion.
     */
    private int getModeAndFlagsOfMotion() {
        byte byteMode = ControllersParametersHelper.getModeByte(1);
        byte byteFlagsControl = getFlagsByteOfControl();
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

    /**
     * Mode byte 2 for door.
     */
    private int getModeAndFlagsOfDoor() {
        byte byteMode = ControllersParametersHelper.getModeByte(2);
        byte byteFlagsControl = getFlagsByteOfControl();
        return Converter.byteArrayToInt(new byte[] {byteMode, byteFlagsControl}, false);
    }

	/**
	 * The same layout as the other modes built with an explicit array, using mode byte 3.
	 */
	private int getModeAndFlagsOfWatering(){
		byte[] modeAndFlags = new byte[2];
		modeAndFlags[0] = ControllersParametersHelper.getModeByte(3);
		modeAndFlags[1] = getFlagsByteOfControl();
		return Converter.byteArrayToInt(modeAndFlags, false);
	}

	/**
	 * Three flags, each added through ControllersParametersHelper: internet-control-disable when
	 * that box is unticked, diode when the ModBus box is ticked, and scenarios-disable when
	 * scenarios is unticked.
	 */
	private byte getFlagsByteOfControl(){
		byte result = 0;
		// The flag is a disable flag, so it is set for an unticked box.
		result = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(result, !chbInternetControl.isChecked());
		// chbModBusControl is bound to the params_diode view.
		result = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(result, chbModBusControl.isChecked());
		return ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(result, !chbScenarios.isChecked());
	}

	/**
	 * Output type from the type spinner, never inverted.
	 */
	private int getOutTypeValue(){
		return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(spChOutType), false);
	}

	/**
	 * Builds a channel type value: 1 for an output, 4 for spinner position 0, then the inverse
	 * flag through ChannelsHelper.addInverseToType. Examples: an output at position 0 gives 1 | 4
	 * = 5 before the inverse step, an output at position 1 gives 1, and an input at position 1
	 * gives 0.
	 */
	private int getTypeValueBySpinnerValue(boolean input, int spinnerValue, boolean diverse){
		int value = 0;
		// Set for outputs only.
		value |= !input ? 1 : 0;
		// Position 0 is what the init code selects for an impulse type.
		value |= spinnerValue == 0 ? 4 : 0;

		// The inverse bit is added by ChannelsHelper.
		value = ChannelsHelper.addInverseToType(value, diverse);

		return value;
	}

	private int getOutDelayOnValue(){
		return getValueOfTimeEditTextItem(etChOutDelayOn);
	}

	private int getOutDelayOffValue(){
		return getValueOfTimeEditTextItem(etChOutDelayOff);
	}

	/**
	 * The position is turned back into a stored value by ControllersParametersHelper.
	 */
	private int getOutInitValue(){
		return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spChOutInitValue));
	}

	private int getOutInitValueOfRegulator(){
		return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spRegulatorInitValue));
	}

	/**
	 * The position itself, 0 or 1, is the stored link value.
	 */
	private int getInChannelLink(){
		return getValueOfSpinnerItem(spInChannelLink);
	}

	/**
	 * Input 1 type: position from the type spinner and inverse from its inverse spinner.
	 */
	private int getInChannelType(){
		return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(spChInType), getValueOfSpinnerItem(spInChannelInverse) == 1);
	}

	/**
	 * Input 2 has no type spinner, so position 0 (adding 4) is used; only its inverse flag comes
	 * from the form.
	 */
	private int getIn2ChannelType(){
		return getTypeValueBySpinnerValue(true, 0, getValueOfSpinnerItem(spIn2ChannelInverse) == 1);
	}

	/**
	 * The value is the spinner position itself.
	 */
	private int getValueOfSpinnerItem(Spinner spinner){
		return spinner.getSelectedItemPosition();
	}

	/**
	 * Converts a delay field to its stored number. Whole-number mode gives 1 for empty text, 0 or
	 * unparsable text, e.g. "7" gives 7. Decimal mode gives the seconds times 10, truncated, e.g.
	 * "2.5" gives 25 and "0.25" gives 2, while empty or unparsable text gives 0.
	 */
	private int getValueOfTimeEditTextItem(EditText timeEdTxt){
		// Default for whole-number mode, also used for empty text.
		int timeResult = 1;
		String valueStr = timeEdTxt.getText().toString();
		if(!canUseDecimalTimeoutAndZeroTimeout){
			// Empty text and "0" skip parsing and keep 1.
			if(!valueStr.equals("") && !valueStr.equals("0")) {
				try {
					timeResult = Integer.valueOf(valueStr);
				} catch (NumberFormatException e) {
					MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
							"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
							", exception = " + e);
					timeResult = 1;
				}
				// нулевая задержка недопустима
				if(timeResult == 0)
					timeResult = 1;
			}
		}
		else{
			// Decimal mode reaches this with any text, including empty text, which throws and
			// gives 0.
			try {
				double timeValue = Double.valueOf(valueStr);
				// The cast truncates toward zero.
				timeResult = (int) (timeValue * 10);
			} catch (NumberFormatException e) {
				MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
						"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
						", exception = " + e);
				// The logged message names getOutDelayOnValue for both delays.
				timeResult = 0;
			}
		}

		return timeResult;
	}

	/**
	 * Converted with prevVisualMode into the stored scale.
	 */
	private int getOutLevelComfortValueOfRegulator(){
		String valueStr = etRegulatorLevelComfort.getText().toString();
		// The text is read from the field as typed.
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	private int getOutDeviationNegativeValueOfRegulator(){
		String valueStr = etRegulatorDeviationNegative.getText().toString();
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	private int getOutDeviationPositiveValueOfRegulator(){
		String valueStr = etRegulatorDeviationPositive.getText().toString();
		return ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
	}

	/**
	 * Saved with factor 10, e.g. "1.5" gives 15.
	 */
	private int getMotionDelay(){
		return getValueOfEditTextMultiplyTen(etMotionDelay);
	}

	private int getDoorDelay(){
		return getValueOfEditTextMultiplyTen(etDoorDelay);
	}

	/**
	 * Saved with factor 600, e.g. "1.5" gives 900.
	 */
	private int getWateringDelayOn(){
		return getValueOfEditTextMultiply600(etWateringDelayOn);
	}

	private int getWateringDelayOff(){
		return getValueOfEditTextMultiply600(etWateringDelayOff);
	}

	/**
	 * Factor 10 for tenth-based delays.
	 */
	private int getValueOfEditTextMultiplyTen(EditText timeEdTxt){
		return getValueOfEditTextMultiplyFactor(timeEdTxt, 10);
	}

	/**
	 * 60 * 10 = 600, the inverse of the divide-by-600 display.
	 */
	private int getValueOfEditTextMultiply600(EditText timeEdTxt){
		return getValueOfEditTextMultiplyFactor(timeEdTxt, 60*10);
	}

	/**
	 * Parses the text as a double and scales it, truncating toward zero: "1.5" with factor 600
	 * gives 900 and "0.05" with 10 gives 0. Empty or unparsable text gives 0 after logging.
	 */
	private int getValueOfEditTextMultiplyFactor(EditText timeEdTxt, int factor){
		int timeResult;
		double timeValue;
		String valueStr = timeEdTxt.getText().toString();

		try {
			// Double.valueOf throws NumberFormatException for empty text.
			timeValue = Double.valueOf(valueStr);
		} catch (NumberFormatException e) {
			MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
					"getOutDelayOnValue() NumberFormatException valueStr = " + valueStr +
					", exception = " + e);
			return 0;
		}

		// The cast drops any fractional part of the product.
		timeResult = (int) (timeValue * factor);

		return timeResult;
	}

	/**
	 * Factor 10, matching the divide-by-10 display of this field.
	 */
	private int getOutDelayOffValueOfRegulator(){
		return getValueOfEditTextMultiplyTen(etRegulatorChOutDelayOff);
	}

	/**
	 * Packs both port choices into one parameter whose number comes from
	 * portHelper.getNumberOfParam(1). Each non-null spinner adds its port code, for index 0 or 1,
	 * to the running value. Returns an empty map when there is no port helper.
	 */
	private Map<Integer, Integer> getParamsOfPorts(){
		PortHelper portHelper = controller.getHelper().getPortHelper();
		if(portHelper == null)
			return new HashMap<>();

		int portSettingValue = 0;
		// Parameter number reported by the port helper for the ports setting.
		int numPortsSettingParam = portHelper.getNumberOfParam(1);

		// Port 1 first, then port 2, each starting from the running value.
		portSettingValue = addCodeOfPortToParamValueByPortPosition(portHelper, portSettingValue, spPortIn1, 0);
		portSettingValue = addCodeOfPortToParamValueByPortPosition(portHelper, portSettingValue, spPortIn2, 1);

		// A map with just one entry.
		Map<Integer, Integer> paramsForWriting = new LinkedHashMap<>();
		paramsForWriting.put(numPortsSettingParam, portSettingValue);
		return paramsForWriting;
	}

	/**
	 * Adds the port at the spinner's position, read from the list that matches energy monitor use,
	 * to the value for port index portNumb; a null spinner leaves the value unchanged.
	 */
	private int addCodeOfPortToParamValueByPortPosition(PortHelper portHelper, int portSettingValue,
			Spinner spinner, int portNumb){
		if(spinner == null)
			return portSettingValue;

		// The same list choice must be used here as when the spinner was filled, or the position
		// would map to another port.
		return isEnergyMonitorUsed() ?
				portHelper.addCodeOfPortToParamValueByPortPosition_CompatEnergyMonitor(portSettingValue,
						spinner.getSelectedItemPosition(), portNumb) :
				portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(portSettingValue,
						spinner.getSelectedItemPosition(), portNumb);
	}

	// возвращает параметры контроллера, пользователь может программировать непосредственно
	@Override
	public Map<Integer, String> getAllUiParameters() {
		// Mode-specific entries first, then the speech status and the two connection tags, which
		// are added for every mode.
		Map<Integer, String> mapResult = new HashMap<>();

		// Unknown positions add no mode-specific entries.
		switch (mMode){
			case 0:
				mapResult.putAll(getAllUiParametersOfRelay());
				break;

			case 1:
				mapResult.putAll(getAllUiParametersOfRegulator());
				break;

			case 2:
				mapResult.putAll(getAllUiParametersOfMotion());
				break;

			case 3:
				mapResult.putAll(getAllUiParametersOfDoor());
				break;

			case 4:
				mapResult.putAll(getAllUiParametersOfWatering());
				break;
		}

		// Stored as the strings speech_enable or speech_disable.
		mapResult.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

		// Connection tags are the same in every mode.
		mapResult.putAll(getSpeechTagsOfConnection());

		return mapResult;
	}

	/**
	 * chbSpeechStatus is bound in initViews for every mode.
	 */
	private String getParamValueSpeechEnable(){
		return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
	}

	/**
	 * Both tags keyed by ControllersParametersHelper's connection tag numbers.
	 */
	private Map<Integer, String> getSpeechTagsOfConnection(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
		mapResult.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
		return mapResult;
	}

	/**
	 * Empty while the field does not exist.
	 */
	private String getSpeechTagConnected(){
		if(etSpeechTagConnected == null)
			return "";
		return etSpeechTagConnected.getText().toString();
	}

	private String getSpeechTagDisconnected(){
		if(etSpeechTagDisconnected == null)
			return "";
		return etSpeechTagDisconnected.getText().toString();
	}

	// получение параметров и значений элементов управления для режима реле с сенсором
	private Map<Integer, String> getAllUiParametersOfRelay(){

		// Relay keys: -1 output, -2 button, -3 input 1, and -16 or -17 for input 2's name; -8, -10
		// and -15 or -16 for visibility; -4 and -5 for the consumption and power names; then -101
		// to -104 for speech tags.
		Map<Integer, String> mapResult = new HashMap<>();

		// The getters fall back to resource titles when the name fields are null.
		mapResult.put(-1, getOutChannelName());
		mapResult.put(-2, getInButtonName());
		mapResult.put(-3, getInChannelName());
		// ESP-01 controllers put input 2's name under -17 and its visibility under -16; other
		// controllers use -16 for the name and -15 for visibility.
		mapResult.put(ControllersHelper.isEsp01(controller) ? -17 : -16, getIn2ChannelName());

		// Apart from the ESP-01 key, all branches write the same keys.
		if(ControllersHelper.isSonoffCisl(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}else if(ControllersHelper.isYewelinkRelay(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}else if(ControllersHelper.isEsp01(controller)){
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-16, getVisibilityIn2_Usual());
		}else{
			mapResult.put(-8, getVisibilityOut_Usual());
			mapResult.put(-10, getVisibilityIn1_Usual());
			mapResult.put(-15, getVisibilityIn2_Usual());
		}

		// Channel 3's stored name, or the kWh unit label when the channel is missing.
		Channel consumpChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
		String consumpTitle = consumpChannel == null ?
				r.getString(R.string.unit_label_kw_h) :
				consumpChannel.getName();
		// -4 holds the consumption channel title.
		mapResult.put(-4, consumpTitle);

		Channel powerChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		String powerTitle = powerChannel == null ?
				r.getString(R.string.unit_label_w) :
				powerChannel.getName();
		mapResult.put(-5, powerTitle);

		// Speech tags of the relay output and button.
		mapResult.putAll(getSpeechTagsOfChannelsRelay());

		return mapResult;
	}

	/**
	 * Also used while building speech tag defaults; before the relay name field exists it returns
	 * the localized output title.
	 */
	private String getOutChannelName(){
		if(etRelayChOutName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_out);
		return etRelayChOutName.getText().toString();
	}

	/**
	 * Localized button title while the field is null.
	 */
	private String getInButtonName(){
		if(etRelayChInButtonName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_button);
		return etRelayChInButtonName.getText().toString();
	}

	/**
	 * Localized input 1 title while the field is null.
	 */
	private String getInChannelName(){
		if(etRelayChInName == null)
			return AppCore.getContext().getString(R.string.controllers_channel_in1);
		return etRelayChInName.getText().toString();
	}

	/**
	 * Localized input 2 title while the field is null.
	 */
	private String getIn2ChannelName(){
		if(etRelayChIn2Name == null)
			return AppCore.getContext().getString(R.string.controllers_channel_in2);
		return etRelayChIn2Name.getText().toString();
	}

	/**
	 * Output visibility from its checkbox.
	 */
	private String getVisibilityOut_Usual() {
		return getVisibilityChannel(chbVisibilityOut_Usual);
	}

	private String getVisibilityIn1_Usual() {
		return getVisibilityChannel(chbVisibilityIn1_Usual);
	}

	/**
	 * With the monitor on, input 2 is reported gone for every controller except ESP-01, matching
	 * the hidden container.
	 */
	private String getVisibilityIn2_Usual() {
		// Uses the live checkbox state through isEnergyMonitorUsed.
		if(isEnergyMonitorUsed() && !ControllersHelper.isEsp01(controller)){
			return "gone";
		}
		return getVisibilityChannel(chbVisibilityIn2_Usual);
	}

	/**
	 * A null checkbox counts as visible; an unticked box gives gone only in relay mode, so other
	 * modes report visible.
	 */
	private String getVisibilityChannel(CheckBox chbView){
		if(chbView == null){
			return "visible";
		}
		// Both conditions are needed for gone.
		return mMode == 0 && !chbView.isChecked() ? "gone" :
				"visible";
	}

	/**
	 * Keys -101 to -104 for the relay output and button tags.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsRelay(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnRelay());
		mapResult.put(-102, getSpeechTagOutOffRelay());
		mapResult.put(-103, getSpeechTagInButtonOnRelay());
		mapResult.put(-104, getSpeechTagInButtonOffRelay());
		return mapResult;
	}

	/**
	 * Empty while the relay layout has not been built.
	 */
	private String getSpeechTagOutOnRelay(){
		if(etSpeechTagOutOnRelay == null)
			return "";
		return etSpeechTagOutOnRelay.getText().toString();
	}

	private String getSpeechTagOutOffRelay(){
		if(etSpeechTagOutOffRelay == null)
			return "";
		return etSpeechTagOutOffRelay.getText().toString();
	}

	private String getSpeechTagInButtonOnRelay(){
		if(etSpeechTagInButtonOnRelay == null)
			return "";
		return etSpeechTagInButtonOnRelay.getText().toString();
	}

	private String getSpeechTagInButtonOffRelay(){
		if(etSpeechTagInButtonOffRelay == null)
			return "";
		return etSpeechTagInButtonOffRelay.getText().toString();
	}

	// получение параметров и значений элементов управления для режима регулятора с сенсором
	private Map<Integer, String> getAllUiParametersOfRegulator(){

		// Regulator keys: -1 output name, -31 and -32 bounds, -2 button, -3, -16 and -17 sensor
		// channel names, -5 power, then -101 and -102 speech tags.
		Map<Integer, String> mapResult = new HashMap<>();

		// Falls back to the stored name if the field is missing.
		String outChannelName = getOutName_Regulator();
		mapResult.put(-1, outChannelName);

		// Both bounds are converted into the stored scale.
		mapResult.put(-31, getMinValue());
		mapResult.put(-32, getMaxValue());

		// The button name comes from the stored channel, since regulator mode has no field for it.
		Channel channelButton = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
		String buttonTitle = channelButton == null ?
				r.getString(R.string.controllers_channel_button) :
				channelButton.getName();
		mapResult.put(-2, buttonTitle);

		// Default names for the selected sensor type, not stored names.
		String firstChannelOfSensor = getNameOfFirstChannelOfSensor_Regulator();
		mapResult.put(-3, firstChannelOfSensor);

		String secondChannelOfSensor = getNameOfSecondChannelOfSensor_Regulator();
		mapResult.put(-16, secondChannelOfSensor);

		String thirdChannelOfSensor = getNameOfThirdChannelOfSensor_Regulator();
		mapResult.put(-17, thirdChannelOfSensor);

		// Channel 4's stored name, or the W unit label when the channel is missing.
		Channel channelPower = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
		String channelPowerTitle = channelPower == null ?
				r.getString(R.string.unit_label_w) :
				channelPower.getName();
		mapResult.put(-5, channelPowerTitle);

		mapResult.putAll(getSpeechTagsOfChannelsRegulator());

		return mapResult;
	}

	/**
	 * Returns the field's text. If the field is missing, the exception is logged and channel 0's
	 * stored name, or the localized output title, is returned.
	 */
	private String getOutName_Regulator(){
		try {
			return etRegulatorChOutName.getText().toString();
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView " +
					"getOutName_Regulator() Exception = " + e);
			// Fallback used when the field was never built.
			Channel channelOut = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
			return channelOut == null ? r.getString(R.string.controllers_channel_out) :
					channelOut.getName();
		}
	}

	// название канала
	private String getNameOfFirstChannelOfSensor_Regulator(){
		// Default names by index 1, 2 and 3 for the selected sensor type, stored under -3, -16 and
		// -17.
		return ModeSensorHelper.getDefaultChannelName((byte)1, getSelectedSensorTypeFromSpinner());
	}

	// название канала
	private String getNameOfSecondChannelOfSensor_Regulator(){
		// Index 2 for the second sensor channel.
		return ModeSensorHelper.getDefaultChannelName((byte)2, getSelectedSensorTypeFromSpinner());
	}

	// название канала
	private String getNameOfThirdChannelOfSensor_Regulator(){
		// Index 3 for the third sensor channel.
		return ModeSensorHelper.getDefaultChannelName((byte)3, getSelectedSensorTypeFromSpinner());
	}

	// получение минимального значения основного канала, приведенное к "стандартному"
	private String getMinValue(){
		// Without the field, the stored -31 value is passed through unchanged; with it, the text
		// is converted into the stored scale with prevVisualMode.
		if(etRegulatorMinValue == null){
			// controller.getParam supplies the stored value.
			return String.valueOf(controller.getParam(-31).getValue());
		}
		// Text in display units.
		String valueStr = etRegulatorMinValue.getText().toString();
		// The result is returned as a decimal string.
		int minValue = ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
		return String.valueOf(minValue);
	}

	// получение максимального значения основного канала, приведенное к "стандартному"
	private String getMaxValue(){
		// Same rule for the upper bound under -32.
		if(etRegulatorMaxValue == null){
			return String.valueOf(controller.getParam(-32).getValue());
		}
		String valueStr = etRegulatorMaxValue.getText().toString();
		int maxValue = ModeSensorHelper.convertValueOfMainChannelForModel(prevVisualMode, valueStr);
		return String.valueOf(maxValue);
	}

	/**
	 * Keys -101 and -102 for the regulator output tags.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsRegulator(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnRegulator());
		mapResult.put(-102, getSpeechTagOutOffRegulator());
		return mapResult;
	}

	/**
	 * Empty while the regulator layout has not been built.
	 */
	private String getSpeechTagOutOnRegulator(){
		if(etSpeechTagOutOnRegulator == null)
			return "";
		return etSpeechTagOutOnRegulator.getText().toString();
	}

	private String getSpeechTagOutOffRegulator(){
		if(etSpeechTagOutOffRegulator == null)
			return "";
		return etSpeechTagOutOffRegulator.getText().toString();
	}

	// получение параметров и значений элементов управления для режима движение
	private Map<Integer, String> getAllUiParametersOfMotion(){
		// Starts from the stored channel titles, then overwrites -3 with the motion input title
		// and adds the motion speech tags.
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		// The motion title replaces input 1's stored name in the map.
		String name = r.getString(R.string.controllers_channel_in_motion);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsMotion());

		return mapResult;
	}

	// получение параметров и значений элементов управления для режима дверь
	private Map<Integer, String> getAllUiParametersOfDoor(){
		// Same scheme with the door input title.
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		String name = r.getString(R.string.controllers_channel_in_door);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsDoor());

		return mapResult;
	}

	// получение параметров и значений элементов управления для режима полив
	private Map<Integer, String> getAllUiParametersOfWatering(){
		// Same scheme with the watering input title.
		Map<Integer, String> mapResult = new HashMap<>(getAllPrevStoredCommandsTitles());

		String name = r.getString(R.string.controllers_channel_in_watering);
		mapResult.put(-3, name);

		mapResult.putAll(getSpeechTagsOfChannelsWatering());

		return mapResult;
	}

	/**
	 * Keys -101, -102, -105 and -106 for motion.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsMotion(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnMotion());
		mapResult.put(-102, getSpeechTagOutOffMotion());
		mapResult.put(-105, getSpeechTagInOnMotion());
		mapResult.put(-106, getSpeechTagInOffMotion());
		return mapResult;
	}

	/**
	 * Keys -101, -102, -107 and -108 for door.
	 */
	private Map<Integer, String> getSpeechTagsOfChannelsDoor(){
		Map<Integer, String> mapResult = new HashMap<>();
		mapResult.put(-101, getSpeechTagOutOnDoor());
		mapResult.put(-102, getSpeechTagOutOffDoor());
		mapResult.put(-107, getSpeechTagInOnDoor());
		mapResult.put(-108, getSpeechTagInOffDoor());
		return mapResult;
	}

    //возвращает речевые теги режима Watering ( ключ <-> речевой тег )
    private Map<Integer, String> getSpeechTagsOfChannelsWatering() {
        // Keys -101, -102, -109 and -110 for watering.
        Map<Integer, String> mapResult = new HashMap<>();

        mapResult.put(-101, getSpeechTagOutOnWatering());
        mapResult.put(-102, getSpeechTagOutOffWatering());
        mapResult.put(-109, getSpeechTagInOnWatering());
        mapResult.put(-110, getSpeechTagInOffWatering());

        return mapResult;
    }

    // ( ключ <-> имя канала )
    private Map<Integer, String> getAllPrevStoredCommandsTitles() {
        // Collects stored channel names, using resource titles only when the channel is missing or
        // its name is null; an empty name is kept. Keys: -1 output (channel 0), -3 input 1
        // (channel 2), -16 input 2, -2 button (channel 1), -4 channel 3 and -5 channel 4.
        Map<Integer, String> lastStoredCommandTitles = new HashMap<>();

        //OUT CHANNEL
        String channelName = "";
        // Each lookup reassigns channelName in both branches, so no value carries over.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_out);
        }
        // -1 holds the output name.
        lastStoredCommandTitles.put(-1, channelName);

        //IN1 CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_in1);
        }
        // -3 holds input 1; callers then overwrite it with their mode title.
        lastStoredCommandTitles.put(-3, channelName);

        //IN2 CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_in2);
        }
        // -16 holds input 2.
        lastStoredCommandTitles.put(-16, channelName);

        //BUTTON CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_button);
        }
        // -2 holds the button.
        lastStoredCommandTitles.put(-2, channelName);

        //POWERSUM CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем единицу измерения из ресурсов
        else {
            channelName = r.getString(R.string.unit_label_kw_h);
        }
        // -4 falls back to the kWh label.
        lastStoredCommandTitles.put(-4, channelName);

        //POWER CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем единицу измерения из ресурсов
        else {
            channelName = r.getString(R.string.unit_label_w);
        }
        // -5 falls back to the W label.
        lastStoredCommandTitles.put(-5, channelName);


        // A fresh map that callers copy into their own.
        return lastStoredCommandTitles;
    }

    @Override
    public int getControllerModeCode() {
        // This view reports 0 whatever mode is chosen.
        return 0;
    }

    /**
     * Channel groups are not handled by this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> group_names) {

    }

    /**
     * Channel groups are not handled by this view.
     */
    @Override
    public void removeChannelsGroups(Collection<String> group_names) {

    }

    /**
     * Relay mode returns command titles per channel; every other position, known or not, gives a
     * new empty map.
     */
    @Override
    //получам названия всех текущих команд контроллера
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        //команды есть только в режиме Relay
        switch (mMode) {
            case 0: {
                return getAllCommandsTitlesForModeRelay();
            }
            case 1: {
                return new HashMap<>();
            }
            case 2: {
                return new HashMap<>();
            }
            case 3: {
                return new HashMap<>();
            }
            case 4: {
                return new HashMap<>();
            }
        }

        return new HashMap<>();
    }

    /**
     * Always a new empty map.
     */
    @Override
    //возвращает текущие допустимые значения каналов контроллера
    //( Id канала <-> список допустимых значений)
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Updates controllerAlias, which the channel name watchers use to find the alias, then
     * rewrites the connection tags and the current mode's tags.
     */
    @Override
    //Alias контроллера изменился
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // Set first, so later name edits insert after the new alias.
        this.controllerAlias = newAlias;

        //первая установка alias контроллера
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        }
        //переустановка нового alias контроллера
        else {
            replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);
        }
    }

    /**
     * This view never waits for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Always an empty string from this view.
     */
    @Override
    //причина запрета применения параметров (пустая строка - запрета нет)
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Time updates are ignored by this view.
     */
    @Override
    //обрабатывает получение времени контроллера
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimes) {
    }

    /**
     * Channel state changes are ignored by this view.
     */
    @Override
    //обрабатывает изменения значений каналов контроллера
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> data) {
    }

    /**
     * Parameter change events are ignored by this view.
     */
    @Override
    //обрабатывает изменения параметров контроллера
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> eventData) {

    }

    /*
     * Первая установка alias контроллера:
     * alias добавляется в начало речевых тегов текущего режима
     */
    private void addNewAliasToSpeechTags(String newAlias) {
        // Puts the alias and a space in front of each tag of the current mode and of both
        // connection tags; e.g. a tag "on" with alias Home becomes "Home on". Any exception, such
        // as a tag field missing in this mode, is logged, and the remaining tags stay as they
        // were.
        try {

            // The connection tags are prefixed in every mode.
            etSpeechTagConnected.setText(newAlias + " " + etSpeechTagConnected.getText().toString());
            etSpeechTagDisconnected.setText(newAlias + " " + etSpeechTagDisconnected.getText().toString());

            // Only the fields of the current mode are touched.
            switch (mMode) {
                case 0: {//Relay
                    etSpeechTagOutOnRelay.setText(newAlias + " " + etSpeechTagOutOnRelay.getText().toString());
                    etSpeechTagOutOffRelay.setText(newAlias + " " + etSpeechTagOutOffRelay.getText().toString());

                    etSpeechTagInButtonOnRelay.setText(newAlias + " " + etSpeechTagInButtonOnRelay.getText().toString());
                    etSpeechTagInButtonOffRelay.setText(newAlias + " " + etSpeechTagInButtonOffRelay.getText().toString());

                    break;
                }
                case 1: {//Regulator
                    etSpeechTagOutOnRegulator.setText(newAlias + " " + etSpeechTagOutOnRegulator.getText().toString());
                    etSpeechTagOutOffRegulator.setText(newAlias + " " + etSpeechTagOutOffRegulator.getText().toString());

                    break;
                }
                case 2: {//Motion
                    etSpeechTagOutOnMotion.setText(newAlias + " " + etSpeechTagOutOnMotion.getText().toString());
                    etSpeechTagOutOffMotion.setText(newAlias + " " + etSpeechTagOutOffMotion.getText().toString());

                    etSpeechTagInOnMotion.setText(newAlias + " " + etSpeechTagInOnMotion.getText().toString());
                    etSpeechTagInOffMotion.setText(newAlias + " " + etSpeechTagInOffMotion.getText().toString());
                    break;
                }
                case 3: {//Door
                    etSpeechTagOutOnDoor.setText(newAlias + " " + etSpeechTagOutOnDoor.getText().toString());
                    etSpeechTagOutOffDoor.setText(newAlias + " " + etSpeechTagOutOffDoor.getText().toString());

                    etSpeechTagInOnDoor.setText(newAlias + " " + etSpeechTagInOnDoor.getText().toString());
                    etSpeechTagInOffDoor.setText(newAlias + " " + etSpeechTagInOffDoor.getText().toString());
                    break;
                }
                case 4: {//Watering
                    etSpeechTagOutOnWatering.setText(newAlias + " " + etSpeechTagOutOnWatering.getText().toString());
                    etSpeechTagOutOffWatering.setText(newAlias + " " + etSpeechTagOutOffWatering.getText().toString());

                    etSpeechTagInOnWatering.setText(newAlias + " " + etSpeechTagInOnWatering.getText().toString());
                    etSpeechTagInOffWatering.setText(newAlias + " " + etSpeechTagInOffWatering.getText().toString());
                }
            }


        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /*
     * Смена alias контроллера:
     * прежний alias заменяется новым в речевых тегах текущего режима
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String oldAlias, String newAlias) {
        // Each tag is padded with spaces so only whole-word occurrences of the old alias match;
        // e.g. old Kitchen, new Hall turns " Kitchen relay on " into " Hall relay on " before
        // trimming. Repeated aliases right next to each other share one space, so in "Kitchen
        // Kitchen" only the first is replaced.
        try {
            // Trimmed so that spaces typed around an alias do not stop the padded match.
            oldAlias = oldAlias.trim();
            newAlias = newAlias.trim();

            String speech_tag = "";

            //connected Speech tag
            speech_tag = (" " + etSpeechTagConnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
            // Removes the padding added for the match.
            speech_tag = speech_tag.trim();
            etSpeechTagConnected.setText(speech_tag);

            //disconnected Speech tag
            speech_tag = (" " + etSpeechTagDisconnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
            speech_tag = speech_tag.trim();
            etSpeechTagDisconnected.setText(speech_tag);

            // Only the current mode's tag fields are rewritten.
            switch (mMode) {
                case 0: {//Relay
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnRelay.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffRelay.setText(speech_tag);


                    //speech tag of In Button On channel
                    speech_tag = (" " + etSpeechTagInButtonOnRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInButtonOnRelay.setText(speech_tag);

                    //speech tag of In Button Off channel
                    speech_tag = (" " + etSpeechTagInButtonOffRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInButtonOffRelay.setText(speech_tag);
                    break;
                }
                case 1: {//Regulator

                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnRegulator.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnRegulator.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffRegulator.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffRegulator.setText(speech_tag);
                    break;
                }
                case 2: {//Motion
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnMotion.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffMotion.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnMotion.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffMotion.setText(speech_tag);

                    break;
                }
                case 3: {//Door
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnDoor.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffDoor.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnDoor.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffDoor.setText(speech_tag);
                    break;
                }
                case 4: {//Watering
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnWatering.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffWatering.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnWatering.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffWatering.setText(speech_tag);
                }

            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /*
     * Возвращает названия команд каналов в режиме Relay
     * <channel id, command titles>
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForModeRelay() {
        //<channel id, command titles>
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        //команды над каналом OUT
        commandsTitles.put(0, getOutChannelCommandsTitlesModeRelay());

        //команды над каналом BUTTON
        commandsTitles.put(1, getInButtonCommandsTitlesModeRelay());

        //команды над каналом IN
        commandsTitles.put(2, getInChannelCommandsTitlesModeRelay());

        //команды над каналом IN2
        commandsTitles.put(getNumberOfChannelIn2(), getIn2ChannelCommandsTitlesModeRelay());

        // Keys are channel numbers 0, 1, 2 and 3 (input 2); each list holds the on/active title,
        // then the off/inactive title.
        return commandsTitles;
    }

    /**
     * A field that was never filled makes getText throw; the catch logs it and returns an empty
     * list for that channel.
     */
    private ArrayList<String> getOutChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            // On title first, off title second.
            list.add(etOutChannelCommandOnModeRelay.getText().toString());
            list.add(etOutChannelCommandOffModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            // Logs the failure and returns an empty list.
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getOutChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Pressed title first, released title second; an unfilled field gives an empty list.
     */
    private ArrayList<String> getInButtonCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etInButtonCommandActiveModeRelay.getText().toString());
            list.add(etInButtonCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getInButtonCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Input 1's active and inactive titles, or an empty list when unfilled.
     */
    private ArrayList<String> getInChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etInChannelCommandActiveModeRelay.getText().toString());
            list.add(etInChannelCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getInChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Input 2's active and inactive titles, or an empty list when unfilled.
     */
    private ArrayList<String> getIn2ChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etIn2ChannelCommandActiveModeRelay.getText().toString());
            list.add(etIn2ChannelCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getIn2ChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnMotion() {
        // Empty string while the motion layout has not been built.
        if (etSpeechTagOutOnMotion == null) {
            return "";
        }
        return etSpeechTagOutOnMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffMotion() {
        // Empty string while the motion layout has not been built.
        if (etSpeechTagOutOffMotion == null) {
            return "";
        }
        return etSpeechTagOutOffMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnMotion() {
        // Empty string while the motion layout has not been built.
        if (etSpeechTagInOnMotion == null) {
            return "";
        }
        return etSpeechTagInOnMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffMotion() {
        // Empty string while the motion layout has not been built.
        if (etSpeechTagInOffMotion == null) {
            return "";
        }
        return etSpeechTagInOffMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnDoor() {
        // Empty string while the door layout has not been built.
        if (etSpeechTagOutOnDoor == null) {
            return "";
        }
        return etSpeechTagOutOnDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffDoor() {
        // Empty string while the door layout has not been built.
        if (etSpeechTagOutOffDoor == null) {
            return "";
        }
        return etSpeechTagOutOffDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnDoor() {
        // Empty string while the door layout has not been built.
        if (etSpeechTagInOnDoor == null) {
            return "";
        }
        return etSpeechTagInOnDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffDoor() {
        // Empty string while the door layout has not been built.
        if (etSpeechTagInOffDoor == null) {
            return "";
        }
        return etSpeechTagInOffDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnWatering() {
        // Empty string while the watering layout has not been built.
        if (etSpeechTagOutOnWatering == null) {
            return "";
        }
        return etSpeechTagOutOnWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffWatering() {
        // Empty string while the watering layout has not been built.
        if (etSpeechTagOutOffWatering == null) {
            return "";
        }
        return etSpeechTagOutOffWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnWatering() {
        // Empty string while the watering layout has not been built.
        if (etSpeechTagInOnWatering == null) {
            return "";
        }
        return etSpeechTagInOnWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffWatering() {
        // Empty string while the watering layout has not been built.
        if (etSpeechTagInOffWatering == null) {
            return "";
        }
        return etSpeechTagInOffWatering.getText().toString();
    }
}
