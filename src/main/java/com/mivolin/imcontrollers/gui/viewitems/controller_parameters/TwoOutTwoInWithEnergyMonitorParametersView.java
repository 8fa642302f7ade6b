/*
 * Builds and reads back the parameter editor for a controller with two output channels, two input
 * channels, an optional sensor and an optional energy monitor. The constructor reads the stored
 * parameters once: initObjects creates the spinner adapters and localized strings, then initViews
 * inflates the main layout and binds its rows. The relay-mode spinner swaps one of four mode
 * layouts (usual, rollet, jalousie, curtain) into a shared container and re-binds that layout's
 * views, recording the chosen code in mMode. From mMode, getAllControllerParameters packs numbered
 * hardware parameters, getAllUiParameters gathers names, visibilities and speech tags under
 * negative keys, and getAllCommandsTitles collects command labels per channel. Text watchers keep
 * timeout fields within accepted values and keep speech tags in step with channel and controller
 * renames, while the energy-monitor checkbox and sensor spinner listeners stop both being active
 * unless the sensor type is compatible.
 */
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
import android.widget.AdapterView;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.widget.CompoundButton;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.imcontrollers.gui.dialogs.DialogFactory;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import java.util.HashMap;
import java.util.Map;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import java.util.Collection;

// Parameter view for a two-output, two-input relay controller with an energy monitor.
public class TwoOutTwoInWithEnergyMonitorParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private static final String TAG = "1m_cTwoOutTwoInWithEnergyMonitorParametersView";
    private final static String TAG_LOG = "cTwoOutTwoInWithEnergyMonitorParametersView ";

    /**
     * Root of the main layout. Mode layouts are inflated into paramsByModeContainer, which is
     * found through mainView, so mainView.findViewById also reaches the views of whichever mode
     * layout is currently inflated; lookups for rows of other mode layouts return null.
     */
    private View mainView;

    /**
     * Header of the usual-mode output 1 section. It is bound when the usual layout is shown and
     * toggles its body section and arrow on each tap; the rollet, jalousie and curtain headers
     * below follow the same pattern in their own layouts.
     */
    private TextView tvChOut1UsualMode;
    // Rollet
    private TextView tvRolletParams;
    // Jalousie
    private TextView tvJalousieParams;
    // Curtain
    private TextView tvCurtainParams;

    // Usual
    private TextView tvChOut2UsualMode;

    // Expand / collapse indicators of the section headers
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Adapter of sensor titles built from sensorTypes; getSelectedSensorTypeFromSpinner turns a
     * selected title back into a type code through the same map, so the adapter titles and the map
     * keys must stay in step.
     */
    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * Stays null for controller types that initSpinnerSensorType skips and when hardware params
     * are disabled. Every reader checks for null first, and getSelectedSensorTypeFromSpinner then
     * falls back to type 15.
     */
    private Spinner spSensorType;

    /**
     * Input section headers of each mode layout. The usual, rollet and curtain headers are hidden
     * when mNeedInChannels is false; the jalousie headers are shown in every case.
     */
    private TextView tvChIn1UsualMode;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn1JalousieMode;
    private TextView tvChIn1CurtainMode;

    private TextView tvChIn2UsualMode;
    private TextView tvChIn2RolletMode;
    private TextView tvChIn2JalousieMode;
    private TextView tvChIn2CurtainMode;

    /**
     * Maps each sensor title to its type code for this controller type. Insertion order is kept by
     * LinkedHashMap, so the spinner lists titles in table order; a type with no table gets an
     * empty map and the spinner has no entries.
     */
    private LinkedHashMap<String, Byte> sensorTypes;

    /**
     * False for the four controller types tested in isNeedMode. Then getModeCodeByControllerParam
     * returns 0 without reading the mode parameter, and initSpinnerRelayMode hides the mode row
     * and shows the usual layout.
     */
    private boolean mNeedMode;
    /**
     * Computed by the same four-type test as mNeedMode, so the two flags always hold the same
     * value; when false, the input section headers are hidden.
     */
    private boolean mNeedInChannels;

    /**
     * Usual-mode views of output 1. They are assigned only while the usual layout is being bound,
     * and the references stay set after a mode switch detaches that layout; the save path reads
     * them only when the mode bits are 0.
     */
    private EditText chOut1Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1InitValue;
    private Spinner chOut1Type;
    /**
     * Command label fields. initCommandsViews reassigns every one of them on each mode change and
     * stores null when the current layout lacks the id, so after a switch only the current
     * layout's label fields are non-null.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut1CommandOpenRollet;
    private EditText chOut1CommandOpenCurtain;
    private EditText chOut1CommandPartOpenCurtain;
    //переменные для режима жалюзи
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

    /**
     * Input 1 name fields, one per mode layout. getIn1Name picks among chIn1Name,
     * chIn1NameRolletMode, chIn1NameJalousieMode and chIn1NameCurtainMode by the mode bits of
     * mMode, so the field for the current mode must have been bound.
     */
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
    // for CURTAIN mode
    private EditText chIn1NameCurtainMode;

    /**
     * Input 2 views, mirroring the input 1 set; getIn2Name chooses the name field by mode bits,
     * and chIn2Type and chIn2Link are read back in usual mode as parameters 11 and 12.
     */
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

    /*	Usual mode params */
    private CheckBox chbVisibilityOut1_Usual;
    private CheckBox chbVisibilityOut2_Usual;
    /**
     * One visibility checkbox per input and mode layout. getVisibilityIn1 and getVisibilityIn2
     * read the one matching the mode bits, while output visibility always comes from the two
     * usual-mode boxes above.
     */
    private CheckBox chbVisibilityIn1_Usual;
    private CheckBox chbVisibilityIn1_Rollet;
    private CheckBox chbVisibilityIn1_Jalousie;
    private CheckBox chbVisibilityIn1_Curtain;
    private CheckBox chbVisibilityIn2_Usual;
    private CheckBox chbVisibilityIn2_Rollet;
    private CheckBox chbVisibilityIn2_Jalousie;
    private CheckBox chbVisibilityIn2_Curtain;

    /**
     * Relay-mode titles. The spinner position is used directly as the mode code 0 to 3, both in
     * the selection listener and in getModeCodeBySpinnerMode.
     */
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    /**
     * Channel type titles. Position 0 is chosen when ChannelsHelper reports the stored type as
     * impulse and position 1 otherwise; getTypeValueBySpinnerValue turns the position back into a
     * stored type value.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Initial-value titles; positions are converted from and to stored values by
     * getPositionByInitValue and getInitValueByPosition in ControllersParametersHelper.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * Link choices for usual-mode inputs: position 0 is the no-link title and positions 1 and 2
     * are the names of channels 0 and 1. The chosen position is saved as parameter 10 or 12
     * without conversion.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    /**
     * Link titles of the rollet, jalousie and curtain layouts. All three adapters are filled from
     * the same string array, each as its own adapter instance.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkCurtainMode;

    /**
     * Input speech tag fields. Whatever the mode, input 1 on and off are saved under keys -105 and
     * -106 and input 2 under -107 and -108, so each mode's field starts from the same stored
     * title.
     */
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
    /**
     * Output speech tags exist only in the usual layout and are saved under keys -101 to -104,
     * output 1 before output 2 and on before off.
     */
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    /* Curtain params */
    private EditText etSpeechTagOpenCurtain;
    private EditText etSpeechTagPartOpenCurtain;
    private EditText etSpeechTagCloseCurtain;
    /*	Rollet params */
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    /* Jalousie params */
    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    /**
     * Resources of this view's context. initObjects sets it first because every later setup step,
     * including the adapter builders, reads strings and arrays through it.
     */
    private Resources r;

    /**
     * Label texts for the delay rows of each output. The type spinner listeners put the impulse
     * pair in place for position 0 and the trigger pair for position 1.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Network and scenario checkboxes, found only when hardware params are enabled. getFlagsByte
     * reads them directly, and getAllControllerParameters returns before building flags when
     * hardware params are disabled, so they are never read while null.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Null unless initCheckBoxEnergyMonitor found firmware support and a qualifying controller
     * type. Each reader checks for null, and a null box counts as the monitor not being used.
     */
    private CheckBox chbEnergyMonitor;
    /**
     * Found only by the rollet layout with hardware params enabled. getFlagsByte reads it only
     * when the mode bits equal 1, so it is not touched in other modes where it stays null or
     * points at a detached view.
     */
    private CheckBox chbSecurityModeRollet;
    /**
     * Re-found and reset from the stored parameters each time initCheckBoxSpeech runs. Its state
     * sets the visibility of every speech tag row and is saved as "speech_enable" or
     * "speech_disable".
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Mode spinner of the main layout; its selected position becomes mMode in the selection
     * listener.
     */
    private Spinner relayMode;
    /**
     * Rollet impulse time, saved to parameters 2 and 6. The calibration wizard receives its value
     * in stored units and onCalibratedRollet overwrites it after calibration.
     */
    private EditText etImpulseTime_Rollet;
    /**
     * Rollet block timeout, saved to parameters 3 and 7. It is assigned before the disabled check
     * in its init method, so it is found whenever the rollet layout is shown.
     */
    private EditText etBlockTimeout_Rollet;
    /**
     * Curtain timings: command impulse time goes to parameter 2 and part-open time to parameter 6.
     */
    private EditText etCommandImpulseTime_Curtain;
    private EditText etPartOpenTime_Curtain;

    /**
     * Jalousie timings go to parameters 2, 3, 6 and 7; the comfort percentage goes to 13 (0 to
     * 100) and the rotation step count to 14 (0 to 10).
     */
    private EditText etLiftMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationMaxTime;
    private EditText etRotationBlockTime;
    private EditText etComfortLowerPercentage;
    private EditText etComfortRotationStepsCount;

    /**
     * Name field for channel 12, set up for every controller type; getAllUiParameters saves its
     * text under key -17 for only one type.
     */
    private EditText etNameADC;
    /**
     * Holds one mode layout at a time. Each show*Mode method makes it visible, removes everything
     * and inflates its own layout into it; hideParamsOfAllModes only hides it and keeps the
     * content.
     */
    private ViewGroup paramsByModeContainer;

    /**
     * Localized words appended to default speech tags, loaded once in initObjects. A default tag
     * is "<alias> <channel name> <word>" for channels and "<alias> <word>" for mode actions.
     */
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

    /**
     * Alias used by the channel name watchers to place a new channel name right after the
     * controller alias in a tag. onControllerAliasChanged keeps it current, while the tag defaults
     * read controller.getAlias() when the tags are built.
     */
    private String controllerAlias;

    /**
     * Link spinners of the rollet and jalousie layouts. Both start from parameter 10 and show any
     * positive value as position 1.
     */
    private Spinner chInLinkRolletMode;
    /**
     * Input type spinners of the usual layout, read back through getTypeValueBySpinnerValue with
     * primary set to true. Unlike the output spinners they get no selection listener.
     */
    private Spinner chIn1Type;
    private Spinner chInLinkJalousieMode;

    // -128 means the sensor type has not been read from the mode parameter yet
    private byte prevSelectedSensorType=Byte.MIN_VALUE;

    /**
     * Set once in the constructor from the firmware version. When true, timeouts are edited in
     * seconds with one decimal and stored in tenths, so 2.5 is stored as 25 and zero is allowed;
     * when false they are whole numbers and a 0 is stored as 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    /**
     * Last wizard dialog shown; a tap on the wizard button does nothing while this dialog is still
     * showing.
     */
    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;
    /**
     * Mode code read from the mode parameter at construction, or set from the spinner on each
     * selection; -1 when the mode parameter is missing. getModeBits(mMode) decides which layout is
     * bound, which parameters and tags are saved and which command titles are returned, so it must
     * match the inflated layout.
     */
    private int mMode=0;

    //region Public
    public TwoOutTwoInWithEnergyMonitorParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        // The base class provides controller, inflater, parentViewGroup, activity and
        // hardwareParamsDisable. The decimal flag is set before initViews because each timing
        // field picks its input type and watcher from it, and initObjects must run before
        // initViews because the spinners need its adapters and initViews needs mMode.
        super(context, inflater, parentViewGroup, controller, activity);
        canUseDecimalTimeoutAndZeroTimeout = Relay22EHelper.canUseDecimalTimeout(controller.getFirmwareVersion());
        initObjects();
        initViews();
    }
    //endregion


    //region Init
    private void initObjects() {
        // Runs before any view exists. It loads resources, builds every spinner adapter, reads the
        // fixed speech words and alias, then computes mNeedMode before mMode because
        // getModeCodeByControllerParam reads that flag.
        r = getContext().getResources();
        // Must precede initSpinnerAdaptersSensorType, which builds its titles from this map.
        sensorTypes=getSensorsTypesByControllerType();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        // The usual-mode link adapter reads the names of channels 0 and 1 now, so its titles do
        // not follow later edits of those names in this view.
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
        // Starting value for controllerAlias; onControllerAliasChanged replaces it when the user
        // renames the controller.
        controllerAlias=controller.getAlias();
        // mNeedMode has to be set before the next two lines, since getModeCodeByControllerParam
        // returns 0 without reading the mode parameter when it is false.
        mNeedMode=isNeedMode();
        mNeedInChannels=isInChannels();
        // paramsByModeContainer is still null at this point, so a missing mode parameter only
        // produces -1 here; initViews hides the container afterwards when it sees -1.
        mMode=getModeCodeByControllerParam();
    }

    /**
     * Returns false for any of the four controller types tested here and true for every other
     * type.
     */
    private boolean isNeedMode(){
        return (!ControllersHelper.isDigooNXSP202(controller)&&
                !ControllersHelper.isBW_SHP5(controller)&&
                !ControllersHelper.isBW_SHP7(controller)&&
                !ControllersHelper.isKOOGEEK_KLSP2(controller));
    }

    /**
     * Same four-type test as isNeedMode, so mNeedInChannels always equals mNeedMode.
     */
    private boolean isInChannels(){
        return (!ControllersHelper.isDigooNXSP202(controller)&&
                !ControllersHelper.isBW_SHP5(controller)&&
                !ControllersHelper.isBW_SHP7(controller)&&
                !ControllersHelper.isKOOGEEK_KLSP2(controller));
    }

    /**
     * Picks the sensor table by controller type: the first three type checks share one table, and
     * the next two checks each have their own. Any other type gets a new empty map, which gives
     * the sensor spinner no entries.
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

    /**
     * Loads both title pairs once so the type spinner listeners can swap them without reading
     * resources on each selection.
     */
    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * The string array is copied into an ArrayList so the adapter holds a list that can grow or
     * shrink; the adapter is created on the application context from AppCore rather than on this
     * view's context.
     */
    private void initSpinnerAdapterRelayMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));
        spinnerArrayAdapterRelayMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Type titles shared by all four type spinners through initSpinnerType.
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Initial-value titles shared by both output initial-value spinners.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Built from createLinksForInChannels instead of a resource array, so its titles depend on the
     * channel names at construction time.
     */
    private void initSpinnerAdapterInLink() {
        ArrayList<String> arrayList = createLinksForInChannels();
        spinnerArrayAdapterInLink = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Rollet link titles, read by initSpinnerLinkInChannelsRolletMode.
     */
    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Jalousie link titles, from the same array as the rollet ones.
     */
    private void initSpinnerAdapterInLinkJalousieMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkJalousieMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkJalousieMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Curtain link titles, from the same array as the rollet ones.
     */
    private void initSpinnerAdapterInLinkCurtainMode() {
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkCurtainMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spinnerArrayAdapterInLinkCurtainMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Position 0 is the no-link title and positions 1 and 2 are the names of channels 0 and 1, so
     * a saved link value of 1 shows channel 0's name and 2 shows channel 1's name.
     */
    private ArrayList<String> createLinksForInChannels() {

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(r.getString(R.string.controllers_channel_no_link));
        arrayList.add(controller.getChannel(0).getName());
        arrayList.add(controller.getChannel(1).getName());
        return arrayList;
    }

    /**
     * Titles come from ModeSensorHelper for the map chosen in getSensorsTypesByControllerType.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> arrayList = ModeSensorHelper.getTitlesOfSensors(sensorTypes);
        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, arrayList);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Loaded once and shared by every section header: the down arrow shows while a section is
     * collapsed and the up arrow while it is expanded.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Inflates the main layout without attaching it, adds it to this view and binds the rows in
     * order. The mode spinner comes first. With hardware params disabled, the mode, network,
     * sensor, scenario and energy monitor rows are hidden and their views never looked up, and the
     * mode layout is built here through showParamsByMode; otherwise it is built by the mode
     * spinner's selection listener, or by initSpinnerRelayMode for types without a mode.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out_with_energy_monitor, parentViewGroup, false);
        addView(mainView);
        paramsByModeContainer=(ViewGroup) mainView.findViewById(R.id.params_relay122_mode_params_container);

        // LayoutTransition.enableTransitionType exists from API 16, so older versions keep the
        // default transitions; getLayoutTransition() is used without a null check, so the main
        // container must declare a layout transition.
        if (Build.VERSION.SDK_INT >=16) {
            LayoutTransition layoutTransition = ((ViewGroup) findViewById(R.id.params_relay122_main_container)).getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }
        initSpinnerRelayMode();
        // In this branch the hardware checkboxes stay null, which getAllControllerParameters
        // allows for by returning early when hardware params are disabled.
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
            // Must come before initSpinnerSensorType, which forces the sensor spinner to position
            // 0 when the energy monitor box is already checked.
            initCheckBoxEnergyMonitor();
            initSpinnerSensorType();
            initButSensorTypeInfo();
        }
        // The channel 12 name and the connection speech tags are bound whether or not hardware
        // params are disabled.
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
        // Only the disabled case builds the mode layout here; the enabled case relies on the mode
        // spinner listener attached in initSpinnerRelayMode.
        if (hardwareParamsDisable){
            showParamsByMode();
        }
        // A missing mode parameter (mMode -1) hides the mode container, covering a layout that may
        // have been built just above.
        if (mMode == -1) hideParamsOfAllModes();
        // Runs after the mode layout so the speech checkbox applies its visibility to the tag rows
        // that now exist.
        initCheckBoxSpeech();

        initRtcViews();

        // Fonts are replaced over the whole main view; each show*Mode method repeats this for the
        // views it inflates later.
        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup)mainView);
    }

    /**
     * The clock section is hidden when no helper exists for the controller type, for one excluded
     * type, or when the helper's help info is null or empty; otherwise it is shown and its help
     * button opens that info.
     */
    private void initRtcViews(){
        ControllerHelperBase helper= ControllersHelpersFactory.getHelper(controller.getType());
        if (helper==null||ControllersHelper.isAlbohesSh08(controller)){
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        }else {
            final HelpInfo rtcHelpInfo=helper.getHelpInfoOfRtc();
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

    /**
     * Chooses the layout from the mode bits of mMode: 0 usual, 1 rollet, 2 jalousie, 3 curtain,
     * and any other value hides the container. initCheckBoxSpeech runs afterwards because the
     * speech rows of a freshly inflated layout do not yet follow the speech checkbox.
     */
    private void showParamsByMode(){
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
        initCheckBoxSpeech();
    }

    /**
     * Only hides the container; its current mode layout stays inside until the next show*Mode call
     * clears it.
     */
    private void hideParamsOfAllModes(){
        paramsByModeContainer.setVisibility(View.GONE);
    }

    private void initLlChOut1UsualMode() {
        // Looked up through this view, which contains the usual layout inflated into the mode
        // container. The header starts with the down arrow; each tap reads the body's current
        // visibility, so the toggle keeps no state of its own.
        tvChOut1UsualMode = (TextView) findViewById(R.id.tv_relay_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void initLlChOut2UsualMode() {
        // Same toggle as the output 1 header, for output 2's section.
        tvChOut2UsualMode = (TextView) findViewById(R.id.tv_relay_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1UsualMode() {
        // Same toggle for input 1's usual section; only the header is hidden when mNeedInChannels
        // is false.
        tvChIn1UsualMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_usual_mode);
        tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });

        if (!mNeedInChannels) tvChIn1UsualMode.setVisibility(View.GONE);
    }

    private void initLlChIn2UsualMode() {
        // Same toggle for input 2's usual section, with the same hiding rule for the header.
        tvChIn2UsualMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_usual_mode);
        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2UsualMode.setVisibility(View.GONE);
    }

    private void initLlParamsRolletMode() {
        // Toggle for the rollet timing section; it is shown for every controller type.
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_params_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1RolletMode() {
        // Same toggle for input 1 in the rollet layout; the header is hidden when mNeedInChannels
        // is false.
        tvChIn1RolletMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn1RolletMode.setVisibility(View.GONE);
    }

    private void initLlChIn2RolletMode() {
        // Same toggle for input 2 in the rollet layout, with the same hiding rule.
        tvChIn2RolletMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2RolletMode.setVisibility(View.GONE);
    }

    private void initLlChIn1JalousieMode() {
        // Same toggle for input 1 in the jalousie layout; this header is not hidden when
        // mNeedInChannels is false.
        tvChIn1JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn2JalousieMode() {
        // Same toggle for input 2 in the jalousie layout, also never hidden.
        tvChIn2JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChIn1CurtainMode() {
        // Same toggle for input 1 in the curtain layout, whose ids carry the gate1 suffix; hidden
        // when mNeedInChannels is false.
        tvChIn1CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_gate1_mode);
        tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in1_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn1CurtainMode.setVisibility(View.GONE);
    }

    private void initLlChIn2CurtainMode() {
        // Same toggle for input 2 in the curtain layout, with the same hiding rule.
        tvChIn2CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_gate1_mode);
        tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_in2_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
        if (!mNeedInChannels) tvChIn2CurtainMode.setVisibility(View.GONE);
    }

    // Jalousie-specific initializations
    private void initLlParamsJalousieMode() {
        // Toggle for the jalousie timing section, which holds the lift, rotation and comfort
        // fields.
        tvJalousieParams = (TextView) findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_params_container_jalousie_mode).getVisibility() == View.VISIBLE) {
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(View.GONE);
                } else {
                    tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Curtain or gate mode-specific initializations
    private void initLlParamsCurtainMode() {
        // Toggle for the curtain timing section, which holds the command impulse and part-open
        // times.
        tvCurtainParams = (TextView) findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvCurtainParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_param_params_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerRelayMode() {
        // The spinner is filled and positioned from the stored mode bits before its listener is
        // attached. If the mode parameter is missing the method returns at once, so neither the
        // listener nor the no-mode handling at its end runs.
        relayMode = (Spinner) mainView.findViewById(R.id.params_relay122_relay_mode);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (parameter == null) return;
        byte value = ControllersParametersHelper.getModeBits(parameter.getValue());
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, value);
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // mMode is set before the layout is rebuilt because the name and speech tag setup
                // called by show*Mode reads getIn1Name and getIn2Name, which switch on mMode. The
                // stored code is replaced by a plain value from 0 to 3.
                mMode = getModeCodeBySpinnerMode();

                // Switches on the position directly; a position outside 0 to 3 keeps the current
                // layout while mMode becomes 0.
                switch (position) {
                    case 0: // Usual mode
                        showUsualMode();
                        break;
                    case 1: // Rollet mode
                        showRolletMode();
                        break;
                    case 2: // Jalousie mode
                        showJalousieMode();
                        break;
                    case 3: // Curtain mode
                        showCurtainMode();
                        break;
                }
                // Reapplies the speech checkbox to the rows of the layout just inflated.
                initCheckBoxSpeech();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Types without a mode hide the mode row and always get the usual layout; mMode is already
        // 0 for them.
        if (!mNeedMode) {
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
            showUsualMode();
        }
    }

    private void showUsualMode() {
        // Prints a debug line to the console through the shared log writer each time the usual
        // layout is built.
        MivoLinLogWriter.getInstance().printDebugLogToConsole("1m_cTwoOutTwoInWithEnergyMonitorParametersView", "showUsualMode() ");

        paramsByModeContainer.setVisibility(View.VISIBLE);
        // Removing all views keeps one mode layout in the container; fields still referring to
        // views of the previous layout keep those detached views.
        paramsByModeContainer.removeAllViews();

        // attachToRoot is true, so the usual layout is added directly into the container.
        inflater.inflate(R.layout.params_relay22_standard, paramsByModeContainer, true);

        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChIn1UsualMode();
        initLlChIn2UsualMode();

        // Type spinners are positioned before the delay fields; their listeners later swap the
        // delay titles and hide the off-command row for impulse type.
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

        // Names are bound before initEditTextOfSpeechTagsUsual because the default tags call
        // getOut1Name, getIn1Name and so on, which read these fields. Each name's watcher edits
        // the speech tag fields bound a few lines below, so only user edits made after this method
        // returns reach them.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextIn1Name_Usual();
        initEditTextIn2Name_Usual();

        // Command labels for all channels are looked up; only ids present in the usual layout are
        // bound, the others are set to null.
        initCommandsViews();
        initEditTextOfSpeechTagsUsual();

        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();

        // Visibility boxes come last; they read the same visibility helper for channel indexes 0
        // to 3.
        initChbVisibilityOut1_Usual();
        initChbVisibilityOut2_Usual();
        initChbVisibilityIn1_Usual();
        initChbVisibilityIn2_Usual();
    }

    private void showRolletMode(){
        // Builds the rollet layout: section toggles, input names, command labels and tags, the
        // calibration button, the two timing fields, the link spinner, the security option and the
        // input visibility boxes. Input names come before the rollet tags for the same reason as
        // in the usual layout.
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

        // The wizard button needs no field; its dialog reads etImpulseTime_Rollet and
        // etBlockTimeout_Rollet, which are bound just below, when it is tapped.
        initButWizardDelayOn();

        // Both timing fields are found even with hardware params disabled, which lets
        // getImpulseTime and getBlockTimeout read them in rollet mode.
        initEditTextImpulseTimeRollet();
        initEditTextBlockTimeoutRollet();

        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();

        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }

    private void showJalousieMode() {
        // Builds the jalousie layout: section toggles, input names, command labels and tags, the
        // four timing fields and two comfort fields, the link spinner and the input visibility
        // boxes. Input names again come before the tags that default to them.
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
        // Builds the curtain layout from the gate1 layout: section toggles, input names, command
        // labels and tags, the two timing fields and the input visibility boxes. It binds no link
        // spinner; setParamsForCurtainMode writes link values of 0.
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();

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
        // With hardware params disabled the type row is hidden and chOut1Type stays unbound, which
        // is fine because nothing is saved in that case.
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        // Assigned before the parameter check, so a missing parameter 1 leaves a found spinner
        // with no adapter and no listener.
        chOut1Type = mainView.findViewById(R.id.params_relay122_ch1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(param == null){
            return;
        }

        // Position 0 when ChannelsHelper reports the stored type of parameter 1 as impulse,
        // position 1 otherwise.
        int pos = 1;
        if(ChannelsHelper.isImpulseByType(param.getValue()))
        {
            pos = 0;
        }

        initSpinnerType(chOut1Type, pos);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Position 1 shows the off-command row and the trigger delay titles; any other
                // position hides the row and uses the impulse titles.
                VibrateHelper.vibrateIfNecessary();

                if(pos == 1) {
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                }
                else {
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                // Moving focus onto the spinner takes it from whichever field had it, so that
                // field's focus listener runs.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void hideOffTitleOut1(){
        // Hides the whole off-command container of output 1; it is hidden for position 0 of the
        // type spinner.
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut1(){
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2(){
        // Same as hideOffTitleOut1, for output 2's off-command container.
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2(){
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        // Same setup as output 1, reading parameter 5.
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

                // Same swap as output 1: position 1 shows the off command and trigger titles,
                // others hide it and use impulse titles.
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

    private void setDelayOnOffTitlesForTriggerMode(int chNumber){
        // Any channel number other than 1 updates output 2's labels.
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

    private void setDelayOnOffTitlesForImpulseMode(int chNumber){
        // Same lookup as the trigger variant, writing the impulse pair; any number other than 1
        // updates output 2.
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

    private void initSpinnerTypeChIn1() {
        // Same positioning as the output spinners, from parameter 9; no listener is attached, so a
        // change only affects the value saved later.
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
        // Same as input 1, from parameter 11.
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
        // Hidden with hardware params disabled; otherwise positioned from parameter 4 through
        // getPositionByInitValue.
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if(param == null){
            return;
        }

        int pos = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(chOut1InitValue, pos);
    }

    private void initSpinnerInitValueChOut2() {
        // Same as output 1, from parameter 8.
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
        // Type spinners share the type adapter, so all four list the same titles.
        initSpinner(spinner, spinnerArrayAdapterTypes, pos);
    }

    private void initSpinnerLinkChIn1() {
        // Hidden with hardware params disabled; otherwise positioned from parameter 10.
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
        // Values 0 to 2 are used as positions; anything else, such as 5 or -1, shows position 0,
        // the no-link title.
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
        // Hidden with hardware params disabled, leaving chInLinkRolletMode null; otherwise
        // positioned from parameter 10.
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(param == null){
            return;
        }

        int val = param.getValue();
        int pos = 0;
        // Any positive value selects position 1, so stored values 1 and 2 show the same; zero and
        // negatives show position 0.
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

        boolean security = ControllersParametersHelper.isSecurityMode(controller.getParameters());
        chbSecurityModeRollet.setChecked(security);
    }

    private void initViewHelpInfoSecurityRollet(){
        // Help button of the rollet security option; it shows the fixed help built by
        // RolletHelper.
        View v = mainView.findViewById(R.id.but_params_rollet_help_info);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    private void initSpinnerLinkInChannelsJalousieMode(){
        // Same as the rollet link spinner: parameter 10, any positive value shown as position 1.
        if(hardwareParamsDisable == true){
            mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkJalousieMode = mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode);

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

    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int pos) {
        // A null spinner is ignored so a layout without the view does not fail. A position past
        // the adapter end falls back to 0; for example 3 on a two-item adapter selects item 0.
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
        // Checked when the mode parameter's value has internet control enabled. getFlagsByte saves
        // the inverse as a disable flag, so a checked box writes that flag as false.
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_relay122_internet_control);

        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(enableInternetControl);
    }

    private void initCheckBoxModbusControl(){
        // Checked from the mode parameter's value; getFlagsByte saves the state through
        // addDiodeOnOffFlagToFlagsByte without inverting it.
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_relay122_modbus_control);

        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(enableModBusControl);
    }

    private void initTextViewIp(){
        // Shows "IP " followed by the manager's answer as is; string concatenation turns a null
        // answer into "IP null".
        String ip =ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String t = "IP " + ip;
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay122_ip);
        tv.setText(t);
    }

    private void initCheckBoxEnergyMonitor(){

        // The row is hidden when the firmware lacks the energy monitor or for the four types
        // excluded from modes, leaving chbEnergyMonitor null. Otherwise the box starts checked
        // from the first energy monitor helper, and its listener keeps a sensor and the monitor
        // from both being active unless the sensor type is compatible.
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
            // Only the first helper is used; an empty list counts as the monitor not being used.
            EnergyMonitorHelper first = energyMonitorHelpers.size() == 0 ? null : energyMonitorHelpers.get(0);
            boolean isEnergyMonitorUsed = first != null && first.isEnergyMonitorUsed(controller.getParameters());
            chbEnergyMonitor.setChecked(isEnergyMonitorUsed);
            chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                        // For the first group of three types: turning the monitor on while a
                        // sensor other than position 0 is selected keeps both when the type is
                        // compatible, otherwise resets the sensor to position 0. The user is told
                        // only when the firmware supports a sensor on these types.
                        if(
                                (ControllersHelper.isRelaySonoffDualR2(controller) ||
                                        ControllersHelper.isRelaySonoffDualR2Http(controller) ||
                                        ControllersHelper.isAlbohesSh08(controller)) &&
                                checked &&
                                spSensorType != null &&
                                spSensorType.getSelectedItemPosition() != 0){

                            // Returning here leaves the monitor and the sensor both active and
                            // skips the checks below.
                            if(isCurrentSensorTypeCompatibleEnergyMonitor())
                                return;

                            /*
                            Энергомониторинг и использование сенсоров взаимоисключающие
                            */
                            spSensorType.setSelection(0);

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

                            // For the second type the check runs only with firmware that supports
                            // a sensor; an incompatible type is reset to position 0 and the notice
                            // is always shown.
                            if(isCurrentSensorTypeCompatibleEnergyMonitor())
                                return;

                            // setSelection(0) runs the sensor spinner listener with position 0,
                            // which never unchecks this box, so the two listeners do not call each
                            // other back and forth.
                            spSensorType.setSelection(0);
                            notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                        }

                        if(
                                ControllersHelper.isLink2Ch(controller) &&
                                        checked &&
                                        spSensorType != null &&
                                        spSensorType.getSelectedItemPosition() != 0 ){

                            // For the third type the same reset and notice apply with no firmware
                            // condition.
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
        // Checked when the mode parameter has scenarios enabled; getFlagsByte saves the inverse as
        // a disable flag.
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modeVal = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());

        boolean enable = ControllersParametersHelper.isEnableScenarios(modeVal);

        chbScenarios.setChecked(enable);
    }

    private void initCheckBoxSpeech() {
        // Re-found and reset from the stored parameters on every call, then applied to every
        // speech row that exists. setChecked runs before the new listener is set, and
        // setOnCheckedChangeListener replaces the one from an earlier call. Checking the box while
        // voice notifications are off in preferences shows a notice.
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);
        setVisibilityForAllSpeechElements(enable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        setVisibilityForAllSpeechElements(checked ? View.VISIBLE : View.GONE);

                        if(checked && !PreferencesHelper.isVoiceNotificationsEnable())
                            notifyUserVoiceNotificationsAreDisabled();

                    }
                }
        );
    }

    private void initEditTextSpeechTagConnected() {
        // A missing parameter or a title of exactly five spaces counts as unset and is replaced by
        // "<alias> <connected word>"; any other title, including an empty one, is shown as stored.
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String text = (param == null || param.getTitle().equals("     ")) ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) : param.getTitle();

        etSpeechTagConnected.setText(text);
    }

    private void initEditTextSpeechTagDisconnected() {
        // Same rule as the connected tag, with the disconnected word as the fallback.
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String text = (param == null || param.getTitle().equals("     ")) ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) : param.getTitle();

        etSpeechTagDisconnected.setText(text);
    }

    private void setVisibilityForAllSpeechElements(int visibility){
        // These three rows are in the main layout, so they are always found. The rows in the try
        // blocks below belong to mode layouts; findViewById returns null for rows not inflated,
        // the NullPointerException ends that block, and any rows after the first missing one in a
        // block are left as they are.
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

        // Hidden with hardware params disabled, leaving the field null; curtain mode then saves
        // nothing because getAllControllerParameters returns early.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_impulse_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time_gate1);
        etCommandImpulseTime_Curtain = et;
        // Shows parameter 2. The input type and watcher follow the decimal flag: decimal input
        // with the zero-allowing watcher, or digits only with the non-zero integer watcher. The
        // watcher is added after the text is set, so the loaded value is not checked by it.
        initEditTextOfParamWithNotZeroValue(et, 2);

        // The curtain fields take decimal input and allow zero only when
        // canUseDecimalTimeoutAndZeroTimeout says so.
        etCommandImpulseTime_Curtain.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etCommandImpulseTime_Curtain.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextTimeOfPartOpen_Curtain() {

        // Same as the command impulse field, for parameter 6.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_part_open_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_part_open_time_gate1);
        etPartOpenTime_Curtain = et;
        initEditTextOfParamWithNotZeroValue(et, 6);

        etPartOpenTime_Curtain.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etPartOpenTime_Curtain.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff() {
        // Keeps the last accepted text and restores it for any edit that
        // isDelayOnOffCorrect_DisallowZero rejects. An empty field is allowed and clears the
        // remembered text; typing "0" also clears it first, so if "0" is rejected the field
        // becomes empty instead of showing the earlier value. editable.replace runs this method
        // again with the restored text.
        return new LoadedValueTextWatcher() {

            // Last text this watcher accepted; each watcher instance keeps its own.
            private String previousText = "";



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

                // substring(0, length) copies the whole text.
                if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString()))
                        previousText = editable.toString().substring(0, editable.length());
                else
                    editable.replace(0, editable.length(), previousText);
            }
        };
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // Same restore scheme, but a text is accepted only when both isDelayOnOffCorrect and
        // StringHelper.isDoubleWithOnlyOneDecimalAfterPoint pass; otherwise the last accepted text
        // is put back.
        return new LoadedValueTextWatcher() {

            private String previousText = "";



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

                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString()))
                    previousText = editable.toString().substring(0, editable.length());
                else
                    editable.replace(0, editable.length(), previousText);

            }
        };
    }

    private TextWatcher createIntegerTextWatcher(final int minVal, final int maxVal) {
        // Accepts any text that parses as a number from minVal to maxVal inclusive and restores
        // the last accepted text otherwise. With (0, 100), typing "150" after "15" restores "15",
        // non-numeric text is logged and restored, and "00" is rewritten to "0" and remembered. An
        // empty field is allowed.
        return new LoadedValueTextWatcher() {

            private String previousText = "";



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
                    // Only the exact text "00" is rewritten; "000" also parses to 0 and stays as
                    // typed.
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

        // Output 1 delay on, parameter 2; the row is hidden with hardware params disabled. Input
        // type and watcher follow the decimal flag as in the curtain fields.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_on);
        chOut1DelayOn = et;
        initEditTextOfParamWithNotZeroValue(et, 2);

        chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);

        chOut1DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut1(){
        // Output 1 delay off, parameter 3, set up the same way.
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
        // Output 2 delay on, parameter 6, set up the same way.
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
        // Output 2 delay off, parameter 7, set up the same way.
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
        // Wizard button of the rollet layout; each tap tries to open the calibration dialog.
        mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWizardDelayOnRollet();
            }
        });
    }

    private void showDialogWizardDelayOnRollet(){

        // A tap while an earlier dialog is still showing is ignored.
        if(mDialogWizardDelayOnRollet != null && mDialogWizardDelayOnRollet.isShowing()) return;


        // The dialog gets the current impulse time and block timeout in stored units (tenths when
        // decimal timeouts are on) and this view as callback, which then receives
        // onCalibratedRollet or onCancelCalibrateRollet.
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
     * The field is assigned before the disable check, so unlike most other fields it is never null.
     * Here only the EditText itself is hidden, not a container.
     */
    private void initEditTextImpulseTimeRollet(){

        etImpulseTime_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time);

        if(hardwareParamsDisable){
            etImpulseTime_Rollet.setVisibility(View.GONE);
            return;
        }

        // Loads parameter 2; this field gets no input type or watcher here, unlike the other
        // timing fields.
        initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 2);
    }

    private void initEditTextBlockTimeoutRollet(){

        EditText et = (EditText) mainView.findViewById(R.id.params_relay122_block_timeout);
        // Assigned before the disabled check, so getBlockTimeout can read the field in rollet mode
        // even when its row is hidden.
        etBlockTimeout_Rollet = et;

        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        // Loads parameter 3, again without an input type or watcher.
        initEditTextOfParamWithNotZeroValue(et, 3);
    }

    private void initEditTextLiftMaxTime() {

        // Lift time, parameter 2; hidden with hardware params disabled, otherwise set up like the
        // delay fields.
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

        // Lift block time, parameter 3, set up like the delay fields.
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

        // Rotation time, parameter 6, set up like the delay fields.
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

    private void initEditTextRotationBlockTime() {
        // Rotation block time, parameter 7. It uses initEditTextOfParam, so a missing parameter
        // still shows a default and a stored 0 shows "1" or "0.0".
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_block_timeout_container).setVisibility(View.GONE);
        } else {
            etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_block_timeout);
            initEditTextOfParam(etRotationBlockTime, 7);
            etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_NUMBER);
            etRotationBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
        }
    }

    private void initEditTextComfortLowerPercentage() {
        // Comfort percentage, parameter 13, kept by its watcher within 0 to 100 and saved through
        // the plain integer reader.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_lower_percentage_container).setVisibility(View.GONE);
        } else {
            etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_relay122_comfort_lower_percentage);
            initEditTextOfIntegerParam(etComfortLowerPercentage, 13);
            etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
        }
    }

    private void initEditTextComfortRotationStepsCount() {
        // Comfort rotation step count, parameter 14, kept within 0 to 10.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_rotation_count_container).setVisibility(View.GONE);
        } else {
            etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_relay122_comfort_rotation_count);
            initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);
            etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
        }
    }

    private void initEditTextOfParamWithNotZeroValue(EditText et, int number) {
        // A missing parameter leaves the field as inflated and without the focus listener. In
        // whole-number mode a stored 0 shows as "1" and other values as is, so 7 shows "7"; in
        // decimal mode the raw value is divided by 10 without the zero replacement, so 25 shows
        // "2.5" and 0 shows "0.0".
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            return;
        } else {
            int value = param.getValue() == 0 ? 1 : param.getValue();
            String sValue;
            if (!canUseDecimalTimeoutAndZeroTimeout) { sValue = String.valueOf(value); } else { sValue = String.valueOf((double) param.getValue() / 10d); }
            et.setText(sValue);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }

    private void initEditTextOfParam(EditText et, int number) {
        // A missing parameter gets a default text: "1" in whole-number mode, "0.0" in decimal
        // mode. A stored 0 becomes "1" in whole-number mode and prints as "0.0" in decimal mode.
        // The focus listener is attached only when the parameter exists.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            et.setText( !canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0");
        } else {
            String sVal;
            if (!canUseDecimalTimeoutAndZeroTimeout) { sVal = String.valueOf(param.getValue()); } else { sVal = String.valueOf((double) param.getValue() / 10d); }
            if (sVal.equals("") || sVal.equals("0")) { sVal = !canUseDecimalTimeoutAndZeroTimeout ? "1" : "0.0"; }
            et.setText(sVal);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }

    private void initEditTextOfIntegerParam(EditText et, int number) {
        // Shows the raw integer, or "0" when the parameter is missing; the focus listener is
        // attached only when it exists.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        if (param == null) {
            et.setText("0");
        } else {
            String sVal = String.valueOf(param.getValue());
            if (sVal.equals("")) { sVal = "0"; }

            et.setText(sVal);
            et.setOnFocusChangeListener(etFocusChangeListener);
        }
    }

    private void initEditTextOut1Name() {
        // Shows the name of channel 0, or the default output 1 title when the name is empty; any
        // exception from the lookup is logged and leaves the field empty. The text is set before
        // the watcher is added, so loading the name does not touch the speech tags.
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch1_name);
        try {
            String sOut1Name = controller.getChannel(0).getName().equals("") ? r.getString(R.string.controllers_channel_out1) : controller.getChannel(0).getName();
            chOut1Name.setText(sOut1Name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    private TextWatcher createTextWatcherForOut1Name() {
        // Keeps output 1's on and off tags in step with its name. beforeTextChanged captures the
        // whole text before each edit; afterTextChanged inserts the new name when the field was
        // empty, otherwise swaps the old full name for the new one, so typing "p" after "Lam"
        // turns " Lam " into " Lamp " in both tags.
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Pads the tag with spaces and looks for the controller alias as a whole word. If
            // found, the name goes right after it: for " Hall on " and alias "Hall", insertPos is
            // 0 + 4 + 2 = 6, where "on" starts. Otherwise the name goes at position 0, and the
            // result is trimmed.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagOut1OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut1OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagOut1OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut1OffUsual.setText(sSpeechOff);
            }

            // Both names are trimmed and the tag is padded so the match also works on its first
            // and last word: "Hall Lam on" becomes " Hall Lam on ", where " Lam " is replaced by "
            // Lamp ". String.replace changes every occurrence, and a tag without the old name is
            // left unchanged.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagOut1OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut1OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagOut1OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut1OffUsual.setText(sSpeechOff);
            }
        };
    }

    private void initEditTextOut2Name() {
        // Same as output 1, for channel 1 and the default output 2 title.
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch2_name);
        try {
            String sOut2Name = controller.getChannel(1).getName().equals("") ? r.getString(R.string.controllers_channel_out2) : controller.getChannel(1).getName();
            chOut2Name.setText(sOut2Name);
        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    private TextWatcher createTextWatcherForOut2Name() {
        // Same logic as the output 1 watcher, applied to output 2's on and off tags.
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut2(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut2(String newAlias) {
                String sSpeechOn = " " + etSpeechTagOut2OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut2OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagOut2OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagOut2OffUsual.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagOut2OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut2OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagOut2OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagOut2OffUsual.setText(sSpeechOff);
            }
        };
    }

    private void initEditTextIn1Name_Usual() {
        // Channel 2 name for the usual layout, or the default input 1 title when empty; exceptions
        // are logged without a stack trace and leave the field empty.
        chIn1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name);
        try {
            String sIn1Name = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1Name.setText(sIn1Name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Usual() Exception = " + e);
            chIn1Name.setText("");
        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());
    }

    private void initEditTextIn1Name_Rollet() {
        // Same channel 2 name for the rollet layout, whose watcher edits the rollet input 1 tags.
        chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);
        try {
            String sIn1NameRollet = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameRolletMode.setText(sIn1NameRollet);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Rollet() Exception = " + e);
            chIn1NameRolletMode.setText("");
        }
        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());

    }

    private void initEditTextIn1Name_Jalousie() {
        // Same channel 2 name for the jalousie layout.
        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_jalousie_mode);
        try {
            String sIn1NameJalousie = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(sIn1NameJalousie);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Jalousie() Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());

    }

    private void initEditTextIn1Name_Curtain() {
        // Same channel 2 name for the curtain layout.
        chIn1NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_gate1_mode);
        try {
            String sIn1NameCurtain = controller.getChannel(2).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(2).getName();
            chIn1NameCurtainMode.setText(sIn1NameCurtain);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn1Name_Curtain() Exception = " + e);
            chIn1NameCurtainMode.setText("");
        }
        chIn1NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameCurtainMode.addTextChangedListener(createTextWatcherForIn1NameCurtain());
    }

    private TextWatcher createTextWatcherForIn1NameUsual() {
        // Same insert-or-replace logic as the output 1 watcher; its helper methods edit input 1's
        // usual on and off tags.
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { prevAlias = s.toString(); }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            // Uses controllerAlias as the anchor, so after a controller rename the new name is
            // placed after the new alias.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagIn1OnUsual.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OnUsual.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagIn1OffUsual.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OffUsual.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagIn1OnUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnUsual.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagIn1OffUsual.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffUsual.setText(sSpeechOff);
            }
        };
    }

    private TextWatcher createTextWatcherForIn1NameRollet() {
        // Same logic; its helpers edit input 1's rollet on and off tags.
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { prevAlias = s.toString(); }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String alias = s.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(alias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, alias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String sSpeechOn = " " + etSpeechTagIn1OnRollet.getText() + " ";
                int insertPos = 0;
                if (sSpeechOn.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOn = StringHelper.insertSubstring(sSpeechOn, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OnRollet.setText(sSpeechOn);

                String sSpeechOff =" " +  etSpeechTagIn1OffRollet.getText() + " ";
                insertPos = 0;
                if (sSpeechOff.contains(" " + controllerAlias + " ")) {
                    insertPos = sSpeechOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                sSpeechOff = StringHelper.insertSubstring(sSpeechOff, (" " + newAlias + " "), insertPos).trim();
                etSpeechTagIn1OffRollet.setText(sSpeechOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String sSpeechOn = (" " + etSpeechTagIn1OnRollet.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnRollet.setText(sSpeechOn);
                String sSpeechOff = (" " + etSpeechTagIn1OffRollet.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffRollet.setText(sSpeechOff);
            }
        };
    }

    private TextWatcher createTextWatcherForIn1NameJalousie() {
        // Same logic; its helpers edit input 1's jalousie on and off tags.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn1OnJalousie.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);

                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffJalousie.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffJalousie.setText(strSpeechTag);
            }

            // A field that was not empty before the edit always takes this path, even when the old
            // text no longer appears in the tags.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffJalousie.setText(strSpeechTag);
            }
        };
    }

    private TextWatcher createTextWatcherForIn1NameCurtain() {
        // Same logic; its helpers edit input 1's curtain on and off tags.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn1OnCurtain.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnCurtain.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffCurtain.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffCurtain.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OnCurtain.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn1OffCurtain.setText(strSpeechTag);
            }
        };
    }

    private void initEditTextIn2Name_Usual() {
        // Channel 3 name for the usual layout, or the default input 2 title when empty; exceptions
        // are logged and leave the field empty.
        chIn2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2Name.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Usual() Exception = " + ex);

            chIn2Name.setText("");
        }

        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);

        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());
    }

    private void initEditTextIn2Name_Rollet() {
        // Same channel 3 name for the rollet layout.
        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Rollet() Exception = " + ex);

            chIn2NameRolletMode.setText("");
        }

        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    private void initEditTextIn2Name_Jalousie() {
        // Same channel 3 name for the jalousie layout.
        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_jalousie_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Jalousie() Exception = " + ex);

            chIn2NameJalousieMode.setText("");
        }

        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    private void initEditTextIn2Name_Curtain() {
        // Same channel 3 name for the curtain layout.
        chIn2NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_gate1_mode);

        try {
            String chName = controller.getChannel(3).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(3).getName();
            chIn2NameCurtainMode.setText(chName);
        }
        catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEditTextIn2Name_Curtain() Exception = " + ex);

            chIn2NameCurtainMode.setText("");
        }

        chIn2NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameCurtainMode.addTextChangedListener(createTextWatcherForIn2NameCurtain());
    }

    private TextWatcher createTextWatcherForIn2NameUsual() {
        // Same logic; its helpers edit input 2's usual on and off tags.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnUsual.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnUsual.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffUsual.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffUsual.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnUsual.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffUsual.setText(strSpeechTag);
            }
        };
    }

    private TextWatcher createTextWatcherForIn2NameRollet() {
        // Same logic; its helpers edit input 2's rollet on and off tags.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnRollet.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnRollet.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffRollet.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffRollet.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnRollet.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffRollet.setText(strSpeechTag);
            }
        };
    }

    private TextWatcher createTextWatcherForIn2NameJalousie() {
        // Same logic; its helpers edit input 2's jalousie on and off tags.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                prevAlias = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Inserts the new alias right after the controller alias, or at the start if it is absent
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTag = " " + etSpeechTagIn2OnJalousie.getText() + " ";

                int start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffJalousie.getText() + " ";

                start = 0;
                if (strSpeechTag.contains(" " + controllerAlias + " ")) {
                    start = strSpeechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                strSpeechTag = StringHelper.insertSubstring(strSpeechTag, " " + newAlias + " ", start);
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffJalousie.setText(strSpeechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTag = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OnJalousie.setText(strSpeechTag);

                strSpeechTag = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
                strSpeechTag = strSpeechTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                strSpeechTag = strSpeechTag.trim();
                etSpeechTagIn2OffJalousie.setText(strSpeechTag);
            }
        };
    }

    private TextWatcher createTextWatcherForIn2NameCurtain() {
        // Same logic written with ternaries; its helpers edit input 2's curtain on and off tags.
        TextWatcher watcher = new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                if(prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String strSpeechTagsOn = " " + etSpeechTagIn2OnCurtain.getText() + " ";
                // Same position rule: just after " <alias> " when present, else 0.
                int indexOfNewAlias = strSpeechTagsOn.contains(" " + controllerAlias + " ") ? strSpeechTagsOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                strSpeechTagsOn = StringHelper.insertSubstring(strSpeechTagsOn, " " + newAlias + " ", indexOfNewAlias).trim();
                etSpeechTagIn2OnCurtain.setText(strSpeechTagsOn);

                String strSpeechTagsOff = " " + etSpeechTagIn2OffCurtain.getText() + " ";
                indexOfNewAlias = strSpeechTagsOff.contains(" " + controllerAlias + " ") ? strSpeechTagsOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                strSpeechTagsOff = StringHelper.insertSubstring(strSpeechTagsOff, " " + newAlias + " ", indexOfNewAlias).trim();
                etSpeechTagIn2OffCurtain.setText(strSpeechTagsOff);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String strSpeechTagsOn = (" " + etSpeechTagIn2OnCurtain.getText().toString() + " ")
                        .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OnCurtain.setText(strSpeechTagsOn);

                String strSpeechTagsOff = (" " + etSpeechTagIn2OffCurtain.getText().toString() + " ")
                        .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn2OffCurtain.setText(strSpeechTagsOff);
            }
        };
        return watcher;
    }

    private void initNameADC() {

        // Channel 12 name field and its label; the label text is set in initEtChannelName.
        etNameADC = (EditText)mainView.findViewById(R.id.params_anavi_name_adc);

        TextView lblADC = (TextView)mainView.findViewById(R.id.params_anavi_name_adc_label);

        // 12 is the number of the ADC channel
        initEtChannelName(12, etNameADC, lblADC);

    }

    private void initEtChannelName(int numbChannel, EditText etChannelName, TextView lblChannelName) {
        // A null controller, channel or name falls back to the generic label string. Channel 12
        // gets the label "<name label> <ADC word>", any other number the generic label. Exceptions
        // are logged and leave the field empty, and the focus listener is attached in every case.
        try {

            Channel channel = controller == null
                    ? null
                    : controller.getChannel(numbChannel);

            String name = channel == null
                    ? AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel)
                    : channel.getName();
            if(name == null)
                name = AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel);
            etChannelName.setText(name);

            if(numbChannel == 12)
                lblChannelName.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label) + " " + AppCore.getContext().getString(R.string.controllers_channel_adc));
            else
                lblChannelName.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel));

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView initEtChannelName() Exception = " + e);
            etChannelName.setText("");
        }

        etChannelName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initSpinnerSensorType() {
        // Only five controller types get a sensor spinner; for all others spSensorType stays null
        // and the sensor type reads as 15.
        if(!(ControllersHelper.isRelaySonoffDualR2(controller)
                || ControllersHelper.isRelaySonoffDualR2Http(controller)
                || ControllersHelper.isRelay22E(controller)
                || ControllersHelper.isAlbohesSh08(controller)
                || ControllersHelper.isLink2Ch(controller)))
            return;

        spSensorType = (Spinner)mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> controllerParameters = controller.getParameters();
        ControllersParameter paramMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerParameters);
        // Without a mode parameter the spinner is found but gets no adapter or listener.
        if(paramMode == null)
            return;

        // The stored type is read only while the field still holds its -128 starting value; from
        // then on the listener keeps it current.
        if(prevSelectedSensorType == -128)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());

        // An active energy monitor forces position 0, and an index past the adapter end also
        // becomes 0.
        int selectedIndex = (chbEnergyMonitor != null && chbEnergyMonitor.isChecked())
                ? 0
                : getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);

        selectedIndex = selectedIndex >= spArrayAdapterSensorType.getCount() ? 0 : selectedIndex;
        
        initSpinner(spSensorType, spArrayAdapterSensorType, selectedIndex);

        // With one entry or none there is nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();

                // Records the new type. If the monitor is on while a type other than position 0
                // that is not compatible is picked, the monitor is unchecked and the user told;
                // that uncheck runs the checkbox listener with checked false, which does nothing,
                // so the two listeners do not loop.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                boolean isCompatible = isCurrentSensorTypeCompatibleEnergyMonitor();

                if(chbEnergyMonitor != null && chbEnergyMonitor.isChecked() && position != 0 && !isCompatible){
                    chbEnergyMonitor.setChecked(false);
                    notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private boolean isCurrentSensorTypeCompatibleEnergyMonitor() {
        // Returns true only for the controller type of the second branch, and only when
        // ModeSensorHelper accepts the selected type; every other type yields false, so for them
        // any sensor other than position 0 rules out the monitor.
        if(ControllersHelper.isRelaySonoffDualR2(controller)
                || ControllersHelper.isRelaySonoffDualR2Http(controller))
            return false;
        else if(ControllersHelper.isRelay22E(controller))
            return ModeSensorHelper.isSensorTypeCompatibleEnergyMonitor(getSelectedSensorTypeFromSpinner());
        else if(ControllersHelper.isLink2Ch(controller))
            return false;
        else if(ControllersHelper.isAlbohesSh08(controller))
            return false;
        else
            return false;
    }

    private int getIndexOfSensorType(byte selectedSensorType, ArrayAdapter<String> adapter) {
        // Maps a type code to its adapter position through ModeSensorHelper, using the same
        // sensorTypes map that built the titles.
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(selectedSensorType, sensorTypes, adapter);
    }

    private void initButSensorTypeInfo() {
        // Help button next to the sensor spinner.
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {
        // Help reflects the type selected now, or type 15 when there is no spinner.
        byte selectedType = getSelectedSensorTypeFromSpinner();
        HelpInfo strModeSensor = ModeSensorHelper.getHelpInfoOfSensorType(selectedType, controller.getType());
        showHelpInfo(strModeSensor);
    }

    // 15 is the sensor type used when nothing is selected
    private byte getSelectedSensorTypeFromSpinner() {
        // No spinner, no selection (getSelectedItem returns null and the try catches the failure)
        // or a title missing from sensorTypes all give 15.
        if(spSensorType == null)
            return 15;

        byte selectedSensorType = 15;
        try {
            Byte val = sensorTypes.get(spSensorType.getSelectedItem().toString());
            selectedSensorType = (val == null) ? 15 : val.byteValue();
        } catch (Exception e){
        }

        return selectedSensorType;
    }

    private void initCommandsViews() {
        // Command labels are stored per system, so with no active system nothing is bound and the
        // label fields keep what they held; the title getters then fall back to empty lists
        // through their catch blocks if those fields are null.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(systemKey.equals(""))
            return;

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {

        // Looks up channel number 0 in the controller's channel list; without it none of output
        // 1's labels are bound. Each init below binds one label and skips ids the current layout
        // lacks.
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channelOut1 == null)
            return;

        initEditTextChOut1CommandOn(systemKey, channelOut1);
        initEditTextChOut1CommandOff(systemKey, channelOut1);
        initEditTextChOut1CommandOpenRollet(systemKey, channelOut1);
        initEditTextChOut1CommandComfort(systemKey, channelOut1);
        initEditTextChOut1CommandOpenCurtain(systemKey, channelOut1);
        initEditTextChOut1CommandPartOpenCurtain(systemKey, channelOut1);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel ch) {
        // Builds the channel's universal key, fetches that channel's commands for the system and
        // takes the OutOn one; a missing command or empty alias shows the default on title.
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_on);
        if(chOut1CommandOn == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut1CommandOn.setText(strCommand);

    }

    private void initEditTextChOut1CommandOff(String systemKey, Channel ch) {
        // Same lookup for the OutOff command, with the default off title.
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_off);
        if(chOut1CommandOff == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut1CommandOff.setText(strCommand);
    }

    private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel ch) {
        // Rollet open label from the OutOpen command, defaulting to the open title.
        chOut1CommandOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_open_rollet);
        if(chOut1CommandOpenRollet == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_open) : command.getAlias();
        chOut1CommandOpenRollet.setText(strCommand);
    }

    private void initEditTextChOut1CommandComfort(String systemKey, Channel ch) {
        // Jalousie comfort label from the OutComfort command, defaulting to the comfort title.
        chOut1CommandComfort = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_comfort);
        if(chOut1CommandComfort == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutComfort);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_comfort) : command.getAlias();
        chOut1CommandComfort.setText(strCommand);
    }

    private void initEditTextChOut1CommandOpenCurtain(String systemKey, Channel ch) {
        // The curtain open label reads the same OutOpen command as the rollet open label.
        chOut1CommandOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_open_gate1);
        if(chOut1CommandOpenCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_open) : command.getAlias();
        chOut1CommandOpenCurtain.setText(strCommand);
    }

    private void initEditTextChOut1CommandPartOpenCurtain(String systemKey, Channel ch) {
        // Curtain part-open label from the OutPartOpen command, defaulting to the part-open title.
        chOut1CommandPartOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_part_open_gate1);
        if(chOut1CommandPartOpenCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutPartOpen);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_part_open) : command.getAlias();
        chOut1CommandPartOpenCurtain.setText(strCommand);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {

        // Channel number 1; without it output 2's labels are not bound.
        Channel channelOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channelOut2 == null)
            return;

        initEditTextChOut2CommandOn(systemKey, channelOut2);
        initEditTextChOut2CommandOff(systemKey, channelOut2);
        initEditTextChOut2CommandCloseRollet(systemKey, channelOut2);
        initEditTextChOut2CommandCloseCurtain(systemKey, channelOut2);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel ch) {
        // Output 2 on label from its OutOn command, defaulting to the on title.
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_on);
        if(chOut2CommandOn == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOn);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_on) : command.getAlias();
        chOut2CommandOn.setText(strCommand);
    }

    private void initEditTextChOut2CommandOff(String systemKey, Channel ch) {
        // Output 2 off label from its OutOff command, defaulting to the off title.
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_off);
        if(chOut2CommandOff == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutOff);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_off) : command.getAlias();
        chOut2CommandOff.setText(strCommand);
    }

    private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel ch) {
        // Rollet close label from output 2's OutClose command.
        chOut2CommandCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_close_rollet);
        if(chOut2CommandCloseRollet == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutClose);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandCloseRollet.setText(strCommand);
    }

    private void initEditTextChOut2CommandCloseCurtain(String systemKey, Channel ch) {
        // The curtain close label reads the same OutClose command as the rollet close label.
        chOut2CommandCloseCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_close_gate1);
        if(chOut2CommandCloseCurtain == null)
            return;

        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey), ChannelCommandType.OutClose);

        String strCommand = command == null || command.getAlias().equals("") ? r.getString(R.string.controllers_but_close) : command.getAlias();
        chOut2CommandCloseCurtain.setText(strCommand);
    }

    private void initCommandsViewsOfChIn1(String systemKey) {

        // Channel number 2. All eight input 1 labels are tried; each mode's active and inactive
        // pair reads the same InActive and InInactive commands, and only the current layout's pair
        // is found.
        Channel channelIn1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channelIn1 == null)
            return;

        initEditTextChIn1CommandOnActiveUsualMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveUsualMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveRolletMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveRolletMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveJalousieMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveJalousieMode(systemKey, channelIn1);

        initEditTextChIn1CommandOnActiveCurtainMode(systemKey, channelIn1);
        initEditTextChIn1CommandOnInactiveCurtainMode(systemKey, channelIn1);
    }

    private void initEditTextChIn1CommandOnActiveUsualMode(String channelSpecialId, Channel channel) {
        // channelSpecialId is the active system key passed down from initCommandsViews; a missing
        // command or empty alias shows the default active title.
        chIn1CommandActiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_usual_mode);
        if(chIn1CommandActiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveUsualMode.setText(alias);
    }

    private void initEditTextChIn1CommandOnInactiveUsualMode(String channelSpecialId, Channel channel) {
        // Same lookup for InInactive, defaulting to the inactive title.
        chIn1CommandInactiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_usual_mode);
        if(chIn1CommandInactiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveUsualMode.setText(alias);

    }

    private void initEditTextChIn1CommandOnActiveRolletMode(String channelSpecialId, Channel channel) {
        // Rollet copy of the active label; it reads the same InActive command as the usual one.
        chIn1CommandActiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_rollet_mode);
        if(chIn1CommandActiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveRolletMode.setText(alias);

    }

    private void initEditTextChIn1CommandOnInactiveRolletMode(String channelSpecialId, Channel channel) {
        // Rollet copy of the inactive label.
        chIn1CommandInactiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_rollet_mode);
        if(chIn1CommandInactiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);


        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveRolletMode.setText(alias);

    }

    private void initEditTextChIn1CommandOnActiveJalousieMode(String channelSpecialId, Channel channel) {
        // Jalousie copy of the active label.
        chIn1CommandActiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_jalousie_mode);
        if(chIn1CommandActiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);


        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveJalousieMode.setText(alias);


    }

    private void initEditTextChIn1CommandOnInactiveJalousieMode(String channelSpecialId, Channel channel) {
        // Jalousie copy of the inactive label.
        chIn1CommandInactiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_jalousie_mode);
        if(chIn1CommandInactiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveJalousieMode.setText(alias);

    }

    private void initEditTextChIn1CommandOnActiveCurtainMode(String channelSpecialId, Channel channel) {
        // Curtain copy of the active label, found by its gate1 id.
        chIn1CommandActiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_gate1_mode);
        if(chIn1CommandActiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn1CommandActiveCurtainMode.setText(alias);

    }

    private void initEditTextChIn1CommandOnInactiveCurtainMode(String channelSpecialId, Channel channel) {
        // Curtain copy of the inactive label.
        chIn1CommandInactiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_gate1_mode);
        if(chIn1CommandInactiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn1CommandInactiveCurtainMode.setText(alias);

    }

    private void initCommandsViewsOfChIn2(String channelSpecialId) {

        // Channel number 3; the eight input 2 labels follow the same scheme as input 1.
        Channel channel =
                ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(channel == null)
            return;

        initEditTextChIn2CommandOnActiveUsualMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveRolletMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveJalousieMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(channelSpecialId, channel);

        initEditTextChIn2CommandOnActiveCurtainMode(channelSpecialId, channel);
        initEditTextChIn2CommandOnInactiveCurtainMode(channelSpecialId, channel);

    }

    private void initEditTextChIn2CommandOnActiveUsualMode(String channelSpecialId, Channel channel) {
        // Input 2 active label of the usual layout from the InActive command.
        chIn2CommandActiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_usual_mode);
        if(chIn2CommandActiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveUsualMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveUsualMode(String channelSpecialId, Channel channel) {
        // Input 2 inactive label of the usual layout from the InInactive command.
        chIn2CommandInactiveUsualMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_usual_mode);
        if(chIn2CommandInactiveUsualMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveUsualMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnActiveRolletMode(String channelSpecialId, Channel channel) {
        // Input 2 rollet active label.
        chIn2CommandActiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_rollet_mode);
        if(chIn2CommandActiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveRolletMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String channelSpecialId, Channel channel) {
        // Input 2 rollet inactive label.
        chIn2CommandInactiveRolletMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_rollet_mode);
        if(chIn2CommandInactiveRolletMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveRolletMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnActiveJalousieMode(String channelSpecialId, Channel channel) {
        // Input 2 jalousie active label.
        chIn2CommandActiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_jalousie_mode);
        if(chIn2CommandActiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveJalousieMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveJalousieMode(String channelSpecialId, Channel channel) {
        // Input 2 jalousie inactive label.
        chIn2CommandInactiveJalousieMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_jalousie_mode);
        if(chIn2CommandInactiveJalousieMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveJalousieMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnActiveCurtainMode(String channelSpecialId, Channel channel) {
        // Input 2 curtain active label.
        chIn2CommandActiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_gate1_mode);
        if(chIn2CommandActiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InActive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_active);

        chIn2CommandActiveCurtainMode.setText(alias);

    }

    private void initEditTextChIn2CommandOnInactiveCurtainMode(String channelSpecialId, Channel channel) {
        // Input 2 curtain inactive label.
        chIn2CommandInactiveCurtainMode =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_gate1_mode);
        if(chIn2CommandInactiveCurtainMode == null)
            return;

        String channelUKey =
                UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command =
                ChannelCommandsHelper.getCommandByType_v2(
                        ChannelCommandsManager.getInstance().getCommandsOfChannel(channelSpecialId, channelUKey),
                        ChannelCommandType.InInactive);

        String alias;

        if(command != null && !command.getAlias().equals(""))
            alias = command.getAlias();
        else
            alias = r.getString(R.string.controllers_state_inactive);

        chIn2CommandInactiveCurtainMode.setText(alias);

    }

    //a missing parameter or a title of five spaces falls back to "<alias> <name> <on/off tag>"
    private void initEditTextOfSpeechTagsUsual() {
        // The defaults of these eight tags use the channel name fields, which showUsualMode binds
        // before calling this.
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();
        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();

        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();
        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();

    }

    private void initEditTextSpeechTagOut1OnUsual() {
        // Key -101. The fallback joins controller.getAlias(), the output 1 field text and the on
        // word, so alias "Hall" and name "Lamp" give "Hall Lamp " plus the on word; an empty
        // stored title is shown as a single space.
        etSpeechTagOut1OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_on);
        ControllersParameter cp =
                ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();

        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut1OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut1OffUsual() {
        // Key -102, with the off word in the fallback.
        etSpeechTagOut1OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_off);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut1OffUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut2OnUsual() {
        // Key -103, built from the output 2 name and the on word.
        etSpeechTagOut2OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_on);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut2OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagOut2OffUsual() {
        // Key -104, built from the output 2 name and the off word.
        etSpeechTagOut2OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_off);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagOut2OffUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn1OnUsual() {
        // Key -105, built from the input 1 name and the on word.
        etSpeechTagIn1OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();

        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn1OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn1OffUsual() {
        // Key -106, built from the input 1 name and the off word.
        etSpeechTagIn1OffUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn1OffUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn2OnUsual() {
        // Key -107, built from the input 2 name and the on word.
        etSpeechTagIn2OnUsual =
                (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on);
        ControllersParameter cp = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

        String speech;
        if((cp == null) || (cp.getTitle().equals("     ")))
            speech = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
        else
            speech = cp.getTitle();
        speech = speech.equals("") ? " ":speech;

        etSpeechTagIn2OnUsual.setText(speech);

    }

    private void initEditTextSpeechTagIn2OffUsual()
    {
        // Key -108, same rule written with nested branches: fallback from the alias, the input 2
        // name and the off word, and an empty stored title shown as a single space.
        etSpeechTagIn2OffUsual			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str				= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str		= " ";
                }
            }
            else
            {
                Str				= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str		= " ";
                }
            }
        }
        else
        {
            Str					= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str				= " ";
            }
        }
        etSpeechTagIn2OffUsual.setText(Str);
    }

    private void initEditTextOfSpeechTagsRollet()
    {
        // Rollet tags: open and close under -109 and -110, and the four input tags under the same
        // keys as in usual mode.
        initEditTextSpeechTagOpenRollet();
        initEditTextSpeechTagCloseRollet();
        initEditTextSpeechTagIn1OnRollet();
        initEditTextSpeechTagIn1OffRollet();
        initEditTextSpeechTagIn2OnRollet();
        initEditTextSpeechTagIn2OffRollet();
    }

    private void initEditTextSpeechTagOpenRollet()
    {
        // Key -109; the fallback is the alias and the open word, with no channel name.
        etSpeechTagOpenRollet				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagOpenRollet.setText(Str);
    }

    private void initEditTextSpeechTagCloseRollet()
    {
        // Key -110; the fallback is the alias and the close word.
        etSpeechTagCloseRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagClose;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagClose;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagCloseRollet.setText(Str);
    }

    private void initEditTextSpeechTagIn1OnRollet()
    {
        // Key -105 again, so this field starts from the same stored title as the usual-mode input
        // 1 on tag.
        etSpeechTagIn1OnRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn1OnRollet.setText(Str);
    }

    private void initEditTextSpeechTagIn1OffRollet()
    {
        // Key -106, the same stored title as the usual input 1 off tag.
        etSpeechTagIn1OffRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn1OffRollet.setText(Str);
    }

    private void initEditTextSpeechTagIn2OnRollet()
    {
        // Key -107, the same stored title as the usual input 2 on tag.
        etSpeechTagIn2OnRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn2OnRollet.setText(Str);
    }

    private void initEditTextSpeechTagIn2OffRollet()
    {
        // Key -108, the same stored title as the usual input 2 off tag.
        etSpeechTagIn2OffRollet			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagIn2OffRollet.setText(Str);
    }

    private void initEditTextOfSpeechTagsCurtain()
    {
        // Curtain tags: open, close and part open under -116 to -118, then the four input tags.
        initEditTextSpeechTagOpenCurtain();
        initEditTextSpeechTagCloseCurtain();
        initEditTextSpeechTagPartOpenCurtain();
        initEditTextSpeechTagIn1OnCurtain();
        initEditTextSpeechTagIn1OffCurtain();
        initEditTextSpeechTagIn2OnCurtain();
        initEditTextSpeechTagIn2OffCurtain();
    }

    private void initEditTextSpeechTagOpenCurtain()
    {
        // Key -116; the fallback is the alias and the open word.
        etSpeechTagOpenCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagOpenCurtain.setText(Str);
    }

    private void initEditTextSpeechTagCloseCurtain()
    {
        // Key -117; the fallback is the alias and the close word.
        etSpeechTagCloseCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_gate1);
        String Str						= " ";
        ControllersParameter param		= ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str					= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
            else
            {
                Str					= controller.getAlias() + " " +
                    speechTagClose;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str				= " ";
                }
            }
        }
        else
        {
            Str						= controller.getAlias() + " " +
                speechTagClose;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str					= " ";
            }
        }
        etSpeechTagCloseCurtain.setText(Str);
    }

    private void initEditTextSpeechTagPartOpenCurtain()
    {
        // Key -118; the fallback is the alias and the part-open word.
        etSpeechTagPartOpenCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_part_open_gate1);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagPartOpen;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagPartOpen;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagPartOpenCurtain.setText(Str);
    }

    private void initEditTextSpeechTagIn1OnCurtain()
    {
        // Key -105 for the curtain layout's input 1 on tag.
        etSpeechTagIn1OnCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " + getIn1Name() +
                " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OnCurtain.setText(Str);
    }

    private void initEditTextSpeechTagIn1OffCurtain()
    {
        // Key -106 for the curtain layout's input 1 off tag.
        etSpeechTagIn1OffCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OffCurtain.setText(Str);
    }

    private void initEditTextSpeechTagIn2OnCurtain()
    {
        // Key -107 for the curtain layout's input 2 on tag.
        etSpeechTagIn2OnCurtain				= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OnCurtain.setText(Str);
    }

    private void initEditTextSpeechTagIn2OffCurtain()
    {
        // Key -108 for the curtain layout's input 2 off tag.
        etSpeechTagIn2OffCurtain			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_gate1);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OffCurtain.setText(Str);
    }

    private void initEditTextOfSpeechTagsJalousie()
    {
        // Jalousie tags: the five action tags under -111 to -115, then the four input tags.
        initEditTextSpeechTagLift();
        initEditTextSpeechTagLower();
        initEditTextSpeechTagTurnUp();
        initEditTextSpeechTagTurnDown();
        initEditTextSpeechTagComfort();
        initEditTextSpeechTagIn1OnJalousie();
        initEditTextSpeechTagIn1OffJalousie();
        initEditTextSpeechTagIn2OnJalousie();
        initEditTextSpeechTagIn2OffJalousie();
    }

    private void initEditTextSpeechTagLift()
    {
        // Key -111; the fallback is the alias and the lift word.
        etSpeechTagLift						= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lift);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagLift;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagLift;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagLift.setText(Str);
    }

    private void initEditTextSpeechTagLower()
    {
        // Key -112; the fallback is the alias and the lower word.
        etSpeechTagLower					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lower);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagLower;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagLower;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagLower.setText(Str);
    }

    private void initEditTextSpeechTagTurnUp()
    {
        // Key -113; the fallback is the alias and the turn-up word.
        etSpeechTagTurnUp					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_up);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagTurnUp;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagTurnUp;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagTurnUp.setText(Str);
    }

    private void initEditTextSpeechTagTurnDown()
    {
        // Key -114; the fallback is the alias and the turn-down word.
        etSpeechTagTurnDown					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_down);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagTurnDown;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagTurnDown;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagTurnDown.setText(Str);
    }

    private void initEditTextSpeechTagComfort()
    {
        // Key -115; the fallback is the alias and the comfort word.
        etSpeechTagComfort					= (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_comfort);
        String Str								= " ";
        ControllersParameter param				= ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());

        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    speechTagComfort;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                speechTagComfort;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagComfort.setText(Str);
    }

    private void initEditTextSpeechTagIn1OnJalousie()
    {
        // Key -105 for the jalousie layout's input 1 on tag.
        etSpeechTagIn1OnJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn1Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OnJalousie.setText(Str);
    }

    private void initEditTextSpeechTagIn1OffJalousie()
    {
        // Key -106 for the jalousie layout's input 1 off tag.
        etSpeechTagIn1OffJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn1Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " + getIn1Name() +
                " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn1OffJalousie.setText(Str);
    }

    private void initEditTextSpeechTagIn2OnJalousie()
    {
        // Key -107 for the jalousie layout's input 2 on tag.
        etSpeechTagIn2OnJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOn;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOn;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OnJalousie.setText(Str);
    }

    private void initEditTextSpeechTagIn2OffJalousie()
    {
        // Key -108 for the jalousie layout's input 2 off tag.
        etSpeechTagIn2OffJalousie			= (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_jalousie);
        String Str							= " ";
        ControllersParameter param			= ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null)
        {
            if (!param.getTitle().equals("     "))
            {
                Str							= param.getTitle();

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
            else
            {
                Str							= controller.getAlias() + " " +
                    getIn2Name() + " " + speechTagOff;

                if (!Str.equals(""))
                {
                }
                else
                {
                    Str						= " ";
                }
            }
        }
        else
        {
            Str								= controller.getAlias() + " " +
                getIn2Name() + " " + speechTagOff;

            if (!Str.equals(""))
            {
            }
            else
            {
                Str							= " ";
            }
        }
        etSpeechTagIn2OffJalousie.setText(Str);
    }

    private void initChbVisibilityOut1_Usual()
    {
        // Channel index 0. The same visibility helper reads the stored parameters whatever the
        // controller type.
        chbVisibilityOut1_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch1_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityOut1_Usual.setChecked(Visibility);
    }

    private void initChbVisibilityOut2_Usual()
    {
        // Channel index 1.
        chbVisibilityOut2_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch2_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityOut2_Usual.setChecked(Visibility);
    }

    private void initChbVisibilityIn1_Usual()
    {
        // Channel index 2 for the usual layout; the other input 1 boxes read the same index.
        chbVisibilityIn1_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Usual.setChecked(Visibility);
    }

    private void initChbVisibilityIn2_Usual()
    {
        // Channel index 3 for the usual layout; the other input 2 boxes read the same index.
        chbVisibilityIn2_Usual				= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_usual);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Usual.setChecked(Visibility);
    }

    private void initChbVisibilityIn1_Rollet()
    {
        // Channel index 2 again, in the rollet layout.
        chbVisibilityIn1_Rollet				= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Rollet.setChecked(Visibility);
    }

    private void initChbVisibilityIn2_Rollet()
    {
        // Channel index 3 in the rollet layout.
        chbVisibilityIn2_Rollet				= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Rollet.setChecked(Visibility);
    }

    private void initChbVisibilityIn1_Jalousie()
    {
        // Channel index 2 in the jalousie layout.
        chbVisibilityIn1_Jalousie			= (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_jalousie);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Jalousie.setChecked(Visibility);
    }

    private void initChbVisibilityIn2_Jalousie()
    {
        // Channel index 3 in the jalousie layout.
        chbVisibilityIn2_Jalousie			= (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_jalousie);
        boolean Visibility					= Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Jalousie.setChecked(Visibility);
    }

    private void initChbVisibilityIn1_Curtain() {
        // Channel index 2 in the curtain layout.
        chbVisibilityIn1_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_gate1);
        boolean visibility = Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Curtain.setChecked(visibility);
    }

    private void initChbVisibilityIn2_Curtain() {
        // Channel index 3 in the curtain layout.
        chbVisibilityIn2_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_gate1);
        boolean visibility = Relay22EHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Curtain.setChecked(visibility);
    }

    /**
     * Возвращает полный список значений всех параметров контроллера.
     * В этот список должны попасть все абсолютно значения параметров.
     * @return полный список значений параметров контроллера
     * Ключ элемента этой коллекции - это номер параметра контроллера.
     */
    @Override
    public Map<Integer,Integer> getAllControllerParameters() {
        // With hardware params disabled nothing is saved, which also keeps getFlagsByte from
        // reading checkboxes that were never found.
        if(hardwareParamsDisable) {
            return new HashMap<Integer, Integer>();
        }
        Map<Integer,Integer> result = new HashMap<Integer, Integer>();
        // получить код mMode и установить ее параметры в коллекцию
        int mode = getModeAndFlags(mMode);
        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        // Установить остальные параметры, в зависимости от кода mMode
        byte modeCode = ControllersParametersHelper.getModeBits(mMode);
        // Mode bits outside 0 to 3 add no channel parameters, only the mode parameter and possibly
        // the energy monitor one.
        switch (modeCode) {
            case 0:
                setParamsForUsualMode(result);
                break;
            case 1:
                setParamsForRolletMode(result);
                break;
            case 2:
                setParamsForJalousieMode(result);
                break;
            case 3:
                setParamsForCurtainMode(result);
                break;
        }

        // The energy monitor value is added only when a helper exists and the firmware supports
        // it; its parameter number comes from the helper.
        ArrayList<EnergyMonitorHelper> modulesHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper moduleHelper = modulesHelpers.size() == 0 ? null : modulesHelpers.get(0);
        if (moduleHelper != null && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            result.put(moduleHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }
        return result;
    }

    private int getParamEnergyMonitorUsed() {
        // Returns 0 without a helper, without a controller registered under this identifier, or
        // without firmware support. The local controller fetched from ControllersManager hides the
        // field of the same name. With hardware params disabled the stored value is returned
        // unchanged; otherwise the helper merges the checkbox state into it, and a missing stored
        // parameter gives 0.
        ArrayList<EnergyMonitorHelper> modulesHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper moduleHelper = modulesHelpers.size() == 0 ? null : modulesHelpers.get(0);
        if (moduleHelper == null) {
            return 0;
        }
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
        if (controller == null) {
            return 0;
        }
        if (!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            return 0;
        }
        if (hardwareParamsDisable) { // если значения из контроллера
            ControllersParameter parameter = moduleHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return parameter != null ? parameter.getValue() : 0;
        } else { // если возвращаем знечения пользователя из интерфейса
            ControllersParameter parameter = moduleHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return parameter != null ? moduleHelper.getValueForParamOfEnergyMonitorUsed(parameter.getValue(), isEnergyMonitorUsed()) : 0;
        }
    }

    private boolean isEnergyMonitorUsed() {
        // A null checkbox counts as not used.
        return chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
    }

    /**
     * Возвращает код режима по позиции, выбранной в спинере режимов
     * @return код режима, для неизвестной позиции - 0
     */
    private int getModeCodeBySpinnerMode() {
        // An empty spinner reports -1, which falls through to 0 like any position outside 0 to 3.
        int position = getValueOfSpinnerItem(relayMode);
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
        }
        return 0;
    }

    /**
     * Возвращает режим для вывода в спинер на форме параметров
     * по коду режима из контроллера
     * @return если хоть значение из контроллера отсутствует, возвращает -1
     */
    private int getModeCodeByControllerParam() {
        // Types without a mode always get 0. When the parameter is missing and the container
        // already exists it is hidden here too. Otherwise the stored value goes through the mode
        // helper, and callers apply getModeBits before using the result as a mode.
        if (!mNeedMode) {
            return 0;
        }
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (parameter == null) {
            if (paramsByModeContainer != null) hideParamsOfAllModes();
            return -1;
        }
        return Relay22EHelper.getInstance().getModeCode(parameter.getValue());
    }

    private int getModeAndFlags(int modeFromSpinner) {
        // The mode byte for the code gets the selected sensor type bits added, 15 when there is no
        // sensor spinner; Converter.byteArrayToInt then joins {modeByte, flagsByte}, with false as
        // its second argument, into the saved value.
        byte modeByte = ControllersParametersHelper.getModeByte(modeFromSpinner);
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, getSelectedSensorTypeFromSpinner());
        byte flagsByte = getFlagsByte();
        // then put into int
        byte[] addedBytes = {modeByte, flagsByte};
        return Converter.byteArrayToInt(addedBytes, false);
    }

    private byte getFlagsByte() {
        // Starts from 0 and adds four flags. Internet control and scenarios are saved as disable
        // flags, the inverse of their boxes; the modbus box goes through the diode helper as is;
        // the security flag is set only in rollet mode (mode bits 1) and only if checked, so
        // chbSecurityModeRollet is never read in other modes.
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());
        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, ControllersParametersHelper.getModeBits(mMode) != 1 ? false : chbSecurityModeRollet.isChecked());
        return flagsByte;
    }

    private void setParamsForUsualMode(Map<Integer,Integer> result) {
        // Writes parameters 1 to 12 from the usual layout: types 1, 5, 9 and 11, output delays 2,
        // 3, 6 and 7, initial values 4 and 8, and input links 10 and 12.
        result.put(1, getOut1TypeValue());
        result.put(5, getOut2TypeValue());
        result.put(9, getIn1TypeValue());
        result.put(11, getIn2TypeValue());


        result.put(2, getOut1DelayOnValue());
        result.put(3, getOut1DelayOffValue());
        result.put(4, getOut1InitValue());


        result.put(6, getOut2DelayOnValue());
        result.put(7, getOut2DelayOffValue());
        result.put(8, getOut2InitValue());

        result.put(10, getIn1Link());
        result.put(12, getIn2Link());

    }

    private int getOut1TypeValue() {
        // Outputs pass primary false, so position 0 gives 5 and position 1 gives 1.
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getIn1TypeValue() {
        // Inputs pass primary true, so position 0 gives 4 and position 1 gives 0.
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn1Type));
    }

    private int getIn2TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn2Type));
    }

    private int getOut1DelayOnValue() {
        // Delay values are in stored units: whole numbers, or tenths when decimal timeouts are on.
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    private int getOut1InitValue() {
        // Converts the spinner position back to a stored value with ControllersParametersHelper,
        // the counterpart of getPositionByInitValue.
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        // A spinner with nothing selected reports -1 (AdapterView.INVALID_POSITION); a null
        // spinner throws.
        return spinner.getSelectedItemPosition();
    }

    private int getValueOfTimeEditTextItem(EditText editText) {
        // Converts a timing field to its stored integer. Whole-number mode: "" or "0" give 1, "12"
        // gives 12, and unparsable text is logged and gives 1. Decimal mode: the text is parsed as
        // a double, multiplied by 10 and truncated by intValue, so "2.5" gives 25 and "0" gives 0;
        // "" or unparsable text is logged and gives 0.
        String valueStr = editText.getText().toString();
        int result = 1; // значение по умолчанию
        if (!canUseDecimalTimeoutAndZeroTimeout) {
            if (!valueStr.equals("") && !valueStr.equals("0")) {
                Integer resultInt = null;
                try {
                    resultInt = Integer.valueOf(valueStr);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
                }
                // нулевое значение заменяется значением по умолчанию
                result = resultInt != null && resultInt != 0 ? resultInt : result;
            }
        } else { // вернуть значение с учетом того, что может введена десятичная дробь
            result = 0; // значение по умолчанию
            try {
                Double d = Double.valueOf(valueStr);
                Double dd = d * 10;
                result = dd.intValue();
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
            }
        }
        return result;
    }

    private int getIn1Link() {
        // Link values are the positions 0 to 2 of the link spinner.
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }

    private void setParamsForRolletMode(Map<Integer,Integer> result) {
        // Both outputs get the same timings: impulse time in 2 and 6, block timeout in 3 and 7,
        // and 0 in 4 and 8. Types are fixed at 5 for outputs (1, 5) and 4 for inputs (9, 11), the
        // values getTypeValueBySpinnerValue gives for position 0. Link position 0 writes 0 to 10
        // and 12; position 1 writes 1 to 10 and 2 to 12.
        Integer impulseTime = getImpulseTime();
        Integer secBlockTime = getBlockTimeout();
        Integer outChannelLink = isInChannelsUnlinkedInRolletMode() ? 0 : 1; // если каналы не связаны, то 0
        Integer inChannelLink = isInChannelsUnlinkedInRolletMode() ? 0 : 2; // если каналы связаны, то 2

        // type out
        result.put(1, 5);
        result.put(5, 5);

        // type in
        result.put(9, 4);
        result.put(11, 4);

        result.put(2, impulseTime);
        result.put(3, secBlockTime);
        result.put(4, 0);

        result.put(6, impulseTime);
        result.put(7, secBlockTime);
        result.put(8, 0);

        result.put(10, outChannelLink);
        result.put(12, inChannelLink);
    }

    private int getImpulseTime() {
        // Stored units, the same value the calibration wizard receives.
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout() {
        // Stored units, the same value the calibration wizard receives.
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
    }

    private boolean isInChannelsUnlinkedInRolletMode() {
        // Position 0 counts as unlinked. chInLinkRolletMode is only found in rollet mode with
        // hardware params enabled, which is the only case in which it is read.
        return chInLinkRolletMode.getSelectedItemPosition() == 0 ? true : false;
    }

    private void setParamsForJalousieMode(Map<Integer,Integer> result) {
        // Lift timings go to output 1's slots 2 and 3 and rotation timings to output 2's slots 6
        // and 7; comfort percentage to 13 and step count to 14. Position 0 of the link spinner
        // writes 0 to 10 and 12, and position 1 writes 1 and 2, the same result per position as in
        // rollet mode.
        Integer liftMaxTime = getLiftMaxTime();
        Integer liftBlockTime = getLiftBlockTime();
        Integer rotationMaxTime = getRotationMaxTime();
        Integer rotationBlockTime = getRotationBlockTime();
        Integer comfortLowerTime = getComfortLowerTime();
        Integer comfortRotationStepsCount = getComfortRotationStepsCount();
        Integer outChannelLink = isInChannelsLinkedInJalousieMode() ? 0 : 1;
        Integer inChannelLink = isInChannelsLinkedInJalousieMode() ? 0 : 2;

        // type out
        result.put(1, 5);
        result.put(5, 5);

        // type in
        result.put(9, 4);
        result.put(11, 4);

        result.put(2, liftMaxTime);
        result.put(3, liftBlockTime);
        result.put(4, 0); // Время воздействия на выход 0

        result.put(6, rotationMaxTime);
        result.put(7, rotationBlockTime);
        result.put(8, 0); // Время воздействия на выход 0

        result.put(10, outChannelLink);
        result.put(12, inChannelLink);

        // non mode
        result.put(13, comfortLowerTime);
        result.put(14, comfortRotationStepsCount);
    }

    private int getLiftMaxTime() {
        return getValueOfTimeEditTextItem(etLiftMaxTime);
    }

    private int getLiftBlockTime() {
        return getValueOfTimeEditTextItem(etLiftBlockTime);
    }

    private int getRotationMaxTime() {
        return getValueOfTimeEditTextItem(etRotationMaxTime);
    }

    private int getRotationBlockTime() {
        return getValueOfTimeEditTextItem(etRotationBlockTime);
    }

    private int getComfortLowerTime() {
        // Comfort fields use the plain integer reader, so "" or "0" give 0 rather than 1.
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    // for curtain mode
    private int getCommandImpulseTime_Curtain() {
        // Stored units: whole numbers, or tenths when decimal timeouts are on.
        return getValueOfTimeEditTextItem(etCommandImpulseTime_Curtain);
    }

    private int getPartOpenTime_Curtain() {
        return getValueOfTimeEditTextItem(etPartOpenTime_Curtain);
    }

    private void setParamsForCurtainMode(Map<Integer,Integer> result) {
        // Command impulse time goes to 2 and part-open time to 6; the off delays (3, 7), initial
        // values (4, 8) and links (10, 12) are all 0, and types are fixed as in the other shutter
        // modes.
        Integer commandImpulseTime = getCommandImpulseTime_Curtain();
        Integer partOpenTime = getPartOpenTime_Curtain();

        // type out
        result.put(1, 5);
        result.put(5, 5);
        // type in
        result.put(9, 4);
        result.put(11, 4);
        result.put(2, commandImpulseTime);
        result.put(3, 0);
        result.put(4, 0); // Время воздействия на выход 0
        // out channel 2 - part open. Use channel 2 parameters
        result.put(6, partOpenTime);
        result.put(7, 0);
        result.put(8, 0);
        // link is not used
        result.put(10, 0);
        result.put(12, 0);
    }

    private int getValueOfEditTextItem(EditText editText) {
        // Default 0: "" and "0" give 0, "7" gives 7, and text Integer.valueOf cannot parse, such
        // as "7.5", is logged and gives 0.
        int result = 0; // значение по умолчанию
        String valueStr = editText.getText().toString();
        if (!valueStr.equals("") && !valueStr.equals("0")) {
            Integer resultInt = null;
            try {
                resultInt = Integer.valueOf(valueStr);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + ex);
            }
            result = resultInt != null ? resultInt : result; // если что-то пошло не так, значение по умолчанию
        }
        return result;
    }

    private boolean isInChannelsLinkedInJalousieMode() {
        // True for position 0, for which setParamsForJalousieMode writes link values of 0.
        return chInLinkJalousieMode.getSelectedItemPosition() == 0 ? true : false;
    }

    /**
     * Возвращает полный список значений всех параметров пользовательского интерфейса,
     * относящихся к контроллеру.
     * В этот список должны попасть все параметры, значения которых отображаются
     * на пользовательском интерфейсе, предназначенном для редактирования параметров контроллера:
     * - названия входов/выходрв, видимость каналов, звуковые тэги, которые озвучивают
     * значения каналов и любые другие изменения.
     * @return полный список значений параметров
     * Ключ элемента этой коллекции - это номер параметра пользовательского интерфейса.
     * Номера параметров пользовательского интерфейса начинаются с -1
     */
    @Override
    public Map<Integer,String> getAllUiParameters() {
        // Channel names 0 to 3 go under -1 to -4 and visibilities under -5 to -8. Sensor names
        // take three keys counting down from -13, or from -14 for the type whose ADC name takes
        // -17, which then uses -14, -15 and -16. With no sensor but the energy monitor checked,
        // -13 to -15 get the power, voltage and amperage names. Speech status, connection tags and
        // the current mode's channel tags complete the map.
        Map<Integer,String> result = new HashMap<>();
        result.put(-1, getOut1Name());
        result.put(-2, getOut2Name());
        result.put(-3, getIn1Name());
        result.put(-4, getIn2Name());
        if (ControllersHelper.isRelay22E(controller)) {
            result.put(-17, getADCName());
        }
        byte oldSensorType = getSelectedSensorTypeFromSpinner();
        if (ModeSensorHelper.isSensorPresent(oldSensorType)) { // если датчики стоят, добавим их названия
            int indexAdd = ControllersHelper.isRelay22E(controller) ? 1 : 0; // для 22 номера начинаются с -14, для остальных - с -13
            result.put(-13 - indexAdd, getSensor1Name(oldSensorType));
            result.put(-14 - indexAdd, getSensor2Name(oldSensorType));
            result.put(-15 - indexAdd, getSensor3Name(oldSensorType));
        } else if (isEnergyMonitorUsed()) { // если используется энергоконтроль
            result.put(-13, getPowerDefaultName());
            result.put(-14, getVoltagerDefaultName());
            result.put(-15, getAmperageDefaultName());
        }
        result.put(-5, getVisibilityOut1()); // -5
        result.put(-6, getVisibilityOut2()); // -6
        result.put(-7, getVisibilityIn1()); // -7
        result.put(-8, getVisibilityIn2()); // -8
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable()); // -100
        result.putAll(getSpeechTagsOfConnection());
        result.putAll(getSpeechTagsOfChannelsByMode());
        return result;
    }

    private String getOut1Name() {
        // Falls back to the default output 1 title while the usual layout has never been bound.
        return chOut1Name  == null ? AppCore.getContext().getString(R.string.controllers_channel_out1) : chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        // Falls back to the default output 2 title while the usual layout has never been bound.
        return chOut2Name == null ? AppCore.getContext().getString(R.string.controllers_channel_out2) : chOut2Name.getText().toString();
    }

    private String getIn1Name() {
        // Reads the name field of the layout matching the mode bits; that field must have been
        // bound, since a null field throws. Other mode bits give the default input 1 title.
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return chIn1Name.getText().toString();
            case 1:
                return chIn1NameRolletMode.getText().toString();
            case 2:
                return chIn1NameJalousieMode.getText().toString();
            case 3:
                return chIn1NameCurtainMode.getText().toString();
        }
        return r.getString(R.string.controllers_channel_in1);
    }

    private String getIn2Name() {
        // Same choice as getIn1Name, for input 2's name fields and default title.
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return chIn2Name.getText().toString();
            case 1:
                return chIn2NameRolletMode.getText().toString();
            case 2:
                return chIn2NameJalousieMode.getText().toString();
            case 3:
                return chIn2NameCurtainMode.getText().toString();
        }
        return r.getString(R.string.controllers_channel_in2);
    }

    private String getParamValueSpeechEnable() {
        // These two strings are what gets saved under the speech status key.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer,String> getSpeechTagsOfConnection() {
        // Connection tags go under the two fixed keys from ControllersParametersHelper in every
        // mode.
        Map<Integer,String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected()); // -99
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected()); // -98
        return result;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer,String> getSpeechTagsOfChannelsByMode() {
        // Only the current mode's channel tags are returned; mode bits outside 0 to 3 give an
        // empty map.
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                return getSpeechTagsOfChannelsUsual();
            case 1:
                return getSpeechTagsOfChannelsRollet();
            case 2:
                return getSpeechTagsOfChannelsJalousie();
            case 3:
                return getSpeechTagsOfChannelsCurtain();
        }
        return new HashMap<>();
    }

    private Map<Integer,String> getSpeechTagsOfChannelsUsual() {
        // Keys -101 to -108 in output 1, output 2, input 1, input 2 order, on before off.
        Map<Integer,String> result = new HashMap<>();
        result.put(-101, getSpeechTagOut1OnUsual()); // -101
        result.put(-102, getSpeechTagOut1OffUsual()); // -102
        result.put(-103,  getSpeechTagOut2OnUsual()); // -103
        result.put(-104,  getSpeechTagOut2OffUsual()); // -104
        result.put(-105, getSpeechTagIn1OnUsual()); // -105
        result.put(-106, getSpeechTagIn1OffUsual()); // -106
        result.put(-107, getSpeechTagIn2OnUsual()); // -107
        result.put(-108, getSpeechTagIn2OffUsual()); // -108
        return result;
    }

    private String getSpeechTagOut1OnUsual() {
        return etSpeechTagOut1OnUsual.getText().toString();
    }

    private String getSpeechTagOut1OffUsual() {
        return etSpeechTagOut1OffUsual.getText().toString();
    }

    private String getSpeechTagOut2OnUsual() {
        return etSpeechTagOut2OnUsual.getText().toString();
    }

    private String getSpeechTagOut2OffUsual() {
        return etSpeechTagOut2OffUsual.getText().toString();
    }

	private String getSpeechTagIn1OnUsual(){
		return etSpeechTagIn1OnUsual.getText().toString();
	}

	private String getSpeechTagIn1OffUsual(){
		return etSpeechTagIn1OffUsual.getText().toString();
	}

	private String getSpeechTagIn2OnUsual(){
		return etSpeechTagIn2OnUsual.getText().toString();
	}

	private String getSpeechTagIn2OffUsual(){
		return etSpeechTagIn2OffUsual.getText().toString();
	}

	private Map<Integer, String> getSpeechTagsOfChannelsRollet(){
		// Open and close under -109 and -110, and the input tags under -105 to -108 like the usual
		// mode.
		Map<Integer, String> result = new  HashMap<Integer, String>();

		result.put(-109, getSpeechTagOpenRollet());
		result.put(-110, getSpeechTagCloseRollet());

		result.put(-105, getSpeechTagIn1OnRollet());
		result.put(-106, getSpeechTagIn1OffRollet());
		result.put(-107, getSpeechTagIn2OnRollet());
		result.put(-108, getSpeechTagIn2OffRollet());

		return result;

	}

	private String getSpeechTagOpenRollet(){
		return etSpeechTagOpenRollet.getText().toString();
	}

	private String getSpeechTagCloseRollet(){
		return etSpeechTagCloseRollet.getText().toString();
	}

	private String getSpeechTagIn1OnRollet(){
		return etSpeechTagIn1OnRollet.getText().toString();
	}

	private String getSpeechTagIn1OffRollet(){
		return etSpeechTagIn1OffRollet.getText().toString();
	}

	private String getSpeechTagIn2OnRollet(){
		return etSpeechTagIn2OnRollet.getText().toString();
	}

	private String getSpeechTagIn2OffRollet(){
		return etSpeechTagIn2OffRollet.getText().toString();
	}

	private Map<Integer, String> getSpeechTagsOfChannelsCurtain(){
		// Open, close and part open under -116 to -118, and the input tags under -105 to -108.
		Map<Integer, String> result = new  HashMap<Integer, String>();

		result.put(-116, getSpeechTagOpenCurtain());
		result.put(-117, getSpeechTagCloseCurtain());
		result.put(-118, getSpeechTagPartOpenCurtain());

		result.put(-105, getSpeechTagIn1OnCurtain());
		result.put(-106, getSpeechTagIn1OffCurtain());
		result.put(-107, getSpeechTagIn2OnCurtain());
		result.put(-108, getSpeechTagIn2OffCurtain());

		return result;

	}

	private String getSpeechTagOpenCurtain(){
		return etSpeechTagOpenCurtain.getText().toString();
	}

	private String getSpeechTagCloseCurtain(){
		return etSpeechTagCloseCurtain.getText().toString();
	}

	private String getSpeechTagPartOpenCurtain(){
		return etSpeechTagPartOpenCurtain.getText().toString();
	}

	private String getSpeechTagIn1OnCurtain(){
		return etSpeechTagIn1OnCurtain.getText().toString();
	}

	private String getSpeechTagIn1OffCurtain(){
		return etSpeechTagIn1OffCurtain.getText().toString();
	}

	private String getSpeechTagIn2OnCurtain(){
		return etSpeechTagIn2OnCurtain.getText().toString();
	}

	private String getSpeechTagIn2OffCurtain(){
		return etSpeechTagIn2OffCurtain.getText().toString();
	}

	private Map<Integer, String> getSpeechTagsOfChannelsJalousie(){
		// Lift, lower, turn up, turn down and comfort under -111 to -115, and the input tags under
		// -105 to -108.
		Map<Integer, String> result = new  HashMap<Integer, String>();

		result.put(-111, getSpeechTagLift());
		result.put(-112, getSpeechTagLower());
		result.put(-113, getSpeechTagTurnUp());
		result.put(-114, getSpeechTagTurnDown());
		result.put(-115, getSpeechTagComfort());

		result.put(-105, getSpeechTagIn1OnJalousie());
		result.put(-106, getSpeechTagIn1OffJalousie());
		result.put(-107, getSpeechTagIn2OnJalousie());
		result.put(-108, getSpeechTagIn2OffJalousie());

		return result;

	}

	private String getSpeechTagLift(){
		return etSpeechTagLift.getText().toString();
	}

	private String getSpeechTagLower(){
		return etSpeechTagLower.getText().toString();
	}

	private String getSpeechTagTurnUp(){
		return etSpeechTagTurnUp.getText().toString();
	}

	private String getSpeechTagTurnDown(){
		return etSpeechTagTurnDown.getText().toString();
	}

	private String getSpeechTagComfort(){
		return etSpeechTagComfort.getText().toString();
	}

	private String getSpeechTagIn1OnJalousie(){
		return etSpeechTagIn1OnJalousie.getText().toString();
	}

	private String getSpeechTagIn1OffJalousie(){
		return etSpeechTagIn1OffJalousie.getText().toString();
	}

	private String getSpeechTagIn2OnJalousie(){
		return etSpeechTagIn2OnJalousie.getText().toString();
	}

	private String getSpeechTagIn2OffJalousie(){
		return etSpeechTagIn2OffJalousie.getText().toString();
	}

	private String getSensor1Name(byte channel){
		// Default name of sensor channel 1 from ModeSensorHelper; the argument passed in by
		// getAllUiParameters is the selected sensor type.
		return ModeSensorHelper.getDefaultChannelName((byte)1, channel);
	}

	private String getSensor2Name(byte channel){
		// Default name of sensor channel 2 for the given sensor type.
		return ModeSensorHelper.getDefaultChannelName((byte)2, channel);
	}

	private String getSensor3Name(byte channel){
		// Default name of sensor channel 3 for the given sensor type.
		return ModeSensorHelper.getDefaultChannelName((byte)3, channel);
	}

	private String getPowerDefaultName(){
		// Used under key -13 when the energy monitor replaces the sensor names.
		return AppCore.getContext().getString(R.string.controllers_channel_power);
	}

	private String getVoltagerDefaultName(){
		return AppCore.getContext().getString(R.string.controllers_channel_voltage);
	}

	private String getAmperageDefaultName(){
		return AppCore.getContext().getString(R.string.controllers_channel_amperage);
	}

	@Override
	public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
		byte mode;
		// Titles of the current mode's command labels keyed by channel index 0 to 3; other mode
		// bits give an empty map.
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			return getAllCommandsTitlesForUsualMode();

		case 1: // rollet

			return getAllCommandsTitlesForRolletMode();

		case 2: // jalousie

			return getAllCommandsTitlesForJalousieMode();
			
			
		case 3: // curtain

			return getAllCommandsTitlesForCurtainMode();
			
			
		default:
			return new HashMap<Integer, ArrayList<String>>();
			
		}
	}

	@Override
	public int getControllerModeCode() {
		// Returns mMode as is, including -1 when the mode parameter was missing and no mode has
		// been selected since.
		return mMode;
	}

	@Override
	public void onControllerAliasChanged(String oldAlias, String newAlias){
		// controllerAlias is updated first so later channel name edits anchor on the new alias. An
		// empty old alias means the tags hold no alias yet, so the new one is prepended; otherwise
		// it is swapped in place.
		controllerAlias=newAlias;
		if(oldAlias.equals(""))
			addNewAliasToSpeechTags(newAlias);
		else
			replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);		
	}

	@Override
	public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
		// No allowable values are defined for this controller's channels, so the map is always
		// empty.
		LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> result = new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();

		return result;

	}

	private void addNewAliasToSpeechTags(String newAlias){
		// Prepends "<alias> " to both connection tags and then to the current mode's tags, so "on"
		// becomes "Hall on". An exception here is logged and stops the remaining steps of this
		// method.
		try{
			
			String strResult = newAlias+" "+etSpeechTagConnected.getText().toString();
			etSpeechTagConnected.setText(strResult);
			strResult = newAlias+" "+etSpeechTagDisconnected.getText().toString();
			etSpeechTagDisconnected.setText(strResult);
			
			addNewAliasToSpeechTagsByRelayMode(newAlias);
			
		}catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTags() Exception = "+e);
		}
	}

	private void addNewAliasToSpeechTagsByRelayMode(String newAlias){
		byte mode;
		// Dispatches on the mode bits; other values change no channel tags.
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			addNewAliasToSpeechTagsByRelayMode_Usual(newAlias);
			break;

		case 1: // rollet

			addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
			break;

		case 2: // jalousie

			addNewAliasToSpeechTagsByRelayMode_Jalousie(newAlias);
			break;
			
		case 3: // curtain

			addNewAliasToSpeechTagsByRelayMode_Curtain(newAlias);
			break;
		default:
			break;
		}
	}

	private void addNewAliasToSpeechTagsByRelayMode_Usual(String newAlias){
		// Prepends the alias to the eight usual tags; a null field throws and the catch logs it,
		// leaving the later fields unchanged.
		try{

			String strResult = newAlias+" "+etSpeechTagOut1OnUsual.getText().toString();
			etSpeechTagOut1OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut1OffUsual.getText().toString();
			etSpeechTagOut1OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut2OnUsual.getText().toString();
			etSpeechTagOut2OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagOut2OffUsual.getText().toString();
			etSpeechTagOut2OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnUsual.getText().toString();
			etSpeechTagIn1OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffUsual.getText().toString();
			etSpeechTagIn1OffUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnUsual.getText().toString();
			etSpeechTagIn2OnUsual.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffUsual.getText().toString();
			etSpeechTagIn2OffUsual.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Usual() Exceptin = "+e);

		}
	}

	private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias){
		// Prepends the alias to the six rollet tags, with the same catch behaviour.
		try{

			String strResult = newAlias+" "+etSpeechTagOpenRollet.getText().toString();
			etSpeechTagOpenRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagCloseRollet.getText().toString();
			etSpeechTagCloseRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnRollet.getText().toString();
			etSpeechTagIn1OnRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffRollet.getText().toString();
			etSpeechTagIn1OffRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnRollet.getText().toString();
			etSpeechTagIn2OnRollet.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffRollet.getText().toString();
			etSpeechTagIn2OffRollet.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = "+e);

		}
	}

	private void addNewAliasToSpeechTagsByRelayMode_Jalousie(String newAlias){
		// Prepends the alias to the nine jalousie tags, with the same catch behaviour.
		try{

			String strResult = newAlias+" "+etSpeechTagLift.getText().toString();
			etSpeechTagLift.setText(strResult);
			strResult = newAlias+" "+etSpeechTagLower.getText().toString();
			etSpeechTagLower.setText(strResult);
			strResult = newAlias+" "+etSpeechTagTurnUp.getText().toString();
			etSpeechTagTurnUp.setText(strResult);
			strResult = newAlias+" "+etSpeechTagTurnDown.getText().toString();
			etSpeechTagTurnDown.setText(strResult);
			strResult = newAlias+" "+etSpeechTagComfort.getText().toString();
			etSpeechTagComfort.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnJalousie.getText().toString();
			etSpeechTagIn1OnJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffJalousie.getText().toString();
			etSpeechTagIn1OffJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnJalousie.getText().toString();
			etSpeechTagIn2OnJalousie.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffJalousie.getText().toString();
			etSpeechTagIn2OffJalousie.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Jalousie() Exception ="+e);

		}
	}

	private void addNewAliasToSpeechTagsByRelayMode_Curtain(String newAlias){
		// Prepends the alias to the seven curtain tags, with the same catch behaviour.
		try{

			String strResult = newAlias+" "+etSpeechTagOpenCurtain.getText().toString();
			etSpeechTagOpenCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagCloseCurtain.getText().toString();
			etSpeechTagCloseCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagPartOpenCurtain.getText().toString();
			etSpeechTagPartOpenCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OnCurtain.getText().toString();
			etSpeechTagIn1OnCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn1OffCurtain.getText().toString();
			etSpeechTagIn1OffCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OnCurtain.getText().toString();
			etSpeechTagIn2OnCurtain.setText(strResult);
			strResult = newAlias+" "+etSpeechTagIn2OffCurtain.getText().toString();
			etSpeechTagIn2OffCurtain.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView addNewAliasToSpeechTagsByRelayMode_Curtain() Exception = "+e);

		}
	}

	private void replacePrevAliasByNewAliasInSpeechTags(String oldAlias, String newAlias){
		// Pads each connection tag and swaps the trimmed old alias for the trimmed new one as a
		// whole word, so " Hall on " with new alias "Porch" becomes "Porch on" after trimming;
		// then it updates the current mode's tags.
		try{
			
			String trimmedOldAlias=oldAlias.trim();
			String trimmedNewAlias=newAlias.trim();
			String strResult = (" "+etSpeechTagConnected.getText().toString()+" ").replace(" "+trimmedOldAlias+" ", " "+trimmedNewAlias+" ").trim();
			etSpeechTagConnected.setText(strResult);
			strResult = (" "+etSpeechTagDisconnected.getText().toString()+" ").replace(" "+trimmedOldAlias+" ", " "+trimmedNewAlias+" ").trim();
			etSpeechTagDisconnected.setText(strResult);
			
			// The mode-specific methods receive the aliases as given, without the trimming applied
			// above.
			replacePrevAliasByNewAliasInSpeechTagsByRelayMode(oldAlias, newAlias);
			
		}catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = "+e);
		}
	}

	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String oldAlias, String newAlias){
		byte mode;
		// Dispatches on the mode bits; other values change no channel tags.
		mode = ControllersParametersHelper.getModeBits(mMode);
		switch(mode){
		case 0: // usual

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(oldAlias, newAlias);
			break;

		case 1: // rollet

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(oldAlias, newAlias);
			break;

		case 2: // jalousie

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(oldAlias, newAlias);
			break;
			
		case 3: // curtain

			replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(oldAlias, newAlias);
			break;
		default:
			break;
		}
	}

	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(String oldAlias, String newAlias){
		// Whole-word swap over the eight usual tags; a null field ends the swap at that tag and is
		// logged.
		try{

			String strResult = (" "+etSpeechTagOut1OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut1OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut1OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut1OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut2OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut2OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagOut2OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOut2OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn1OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn1OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OffUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn2OnUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OnUsual.setText(strResult);
			strResult = (" "+etSpeechTagIn2OffUsual.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OffUsual.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual() Exception = "+e);

		}
	}

	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String oldAlias, String newAlias){
		// Whole-word swap over the six rollet tags.
		try{

			String strResult = (" "+etSpeechTagOpenRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagOpenRollet.setText(strResult);
			strResult = (" "+etSpeechTagCloseRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagCloseRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn1OnRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OnRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn1OffRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn1OffRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn2OnRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OnRollet.setText(strResult);
			strResult = (" "+etSpeechTagIn2OffRollet.getText().toString()+" ").replace(" "+oldAlias+" ", " "+newAlias+" ").trim();
			etSpeechTagIn2OffRollet.setText(strResult);

		}catch (Exception e){
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = "+e);

		}
	}

	//метод заменяет все найденные префиксы старого имени канала в речевых тэгах, на новое имя канала по данным из $relayMode_Jalousie
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(String Prev, String New) {
		// Each tag is padded, every whole-word match of Prev is replaced by New, and the result is
		// trimmed before it is written back.
		try {
			String str = " " + etSpeechTagLift.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagLift.setText(str);

			str = " " + etSpeechTagLower.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagLower.setText(str);

			str = " " + etSpeechTagTurnUp.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagTurnUp.setText(str);

			str = " " + etSpeechTagTurnDown.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagTurnDown.setText(str);

			str = " " + etSpeechTagComfort.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagComfort.setText(str);

			str = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OnJalousie.setText(str);

			str = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OffJalousie.setText(str);

			str = " " + etSpeechTagIn2OnJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OnJalousie.setText(str);

			str = " " + etSpeechTagIn2OffJalousie.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OffJalousie.setText(str);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie() "
					+ "Exception = " + e);
		}
	}

	//метод заменяет все найденные префиксы старого имени канала в речевых тэгах, на новое имя канала по данным из $relayMode_Curtain
	private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(String Prev, String New) {
		// Same padded whole-word swap over the seven curtain tags.
		try {
			String str = " " + etSpeechTagOpenCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagOpenCurtain.setText(str);

			str = " " + etSpeechTagCloseCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagCloseCurtain.setText(str);

			str = " " + etSpeechTagPartOpenCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagPartOpenCurtain.setText(str);

			str = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OnCurtain.setText(str);

			str = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn1OffCurtain.setText(str);

			str = " " + etSpeechTagIn2OnCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OnCurtain.setText(str);

			str = " " + etSpeechTagIn2OffCurtain.getText().toString() + " ";
			str = str.replace(" " + Prev + " ", " " + New + " ").trim();
			etSpeechTagIn2OffCurtain.setText(str);
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain() "
					+ "Exception = " + e);
		}
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ОБЫЧНЫЙ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
		// Two titles per channel: on then off for outputs, active then inactive for inputs. A null
		// label field empties that channel's list through its catch block.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesUsualMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesUsualMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
		// Reads output 1's on and off labels; a null field leaves an empty list.
		ArrayList<String> chOut1CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesUsualMode.add(chOut1CommandOn.getText().toString());
			chOut1CommandsTitlesUsualMode.add(chOut1CommandOff.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesUsualMode() Exception = " + e);
			chOut1CommandsTitlesUsualMode.clear();
		}

		return chOut1CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
		// Reads output 2's on and off labels; a null field leaves an empty list.
		ArrayList<String> chOut2CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesUsualMode.add(chOut2CommandOn.getText().toString());
			chOut2CommandsTitlesUsualMode.add(chOut2CommandOff.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesUsualMode() Exception = " + e);
			chOut2CommandsTitlesUsualMode.clear();
		}

		return chOut2CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
		// Reads input 1's active and inactive labels of the usual layout.
		ArrayList<String> chIn1CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesUsualMode.add(chIn1CommandActiveUsualMode.getText().toString());
			chIn1CommandsTitlesUsualMode.add(chIn1CommandInactiveUsualMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesUsualMode() Exception = " + e);
			chIn1CommandsTitlesUsualMode.clear();
		}

		return chIn1CommandsTitlesUsualMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
		// Reads input 2's active and inactive labels of the usual layout.
		ArrayList<String> chIn2CommandsTitlesUsualMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesUsualMode.add(chIn2CommandActiveUsualMode.getText().toString());
			chIn2CommandsTitlesUsualMode.add(chIn2CommandInactiveUsualMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesUsualMode() Exception = " + e);
			chIn2CommandsTitlesUsualMode.clear();
		}

		return chIn2CommandsTitlesUsualMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "РОЛЕТ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
		// Rollet outputs carry one title each; inputs carry two.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesRolletMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesRolletMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
		// Rollet output 1 has only the open label.
		ArrayList<String> chOut1CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesRolletMode.add(chOut1CommandOpenRollet.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesRolletMode() Exception = " + e);
			chOut1CommandsTitlesRolletMode.clear();
		}

		return chOut1CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
		// Rollet output 2 has only the close label.
		ArrayList<String> chOut2CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesRolletMode.add(chOut2CommandCloseRollet.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesRolletMode() Exception = " + e);
			chOut2CommandsTitlesRolletMode.clear();
		}

		return chOut2CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
		// Input 1's rollet active and inactive labels.
		ArrayList<String> chIn1CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesRolletMode.add(chIn1CommandActiveRolletMode.getText().toString());
			chIn1CommandsTitlesRolletMode.add(chIn1CommandInactiveRolletMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesRolletMode() Exception = " + e);
			chIn1CommandsTitlesRolletMode.clear();
		}

		return chIn1CommandsTitlesRolletMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
		// Input 2's rollet active and inactive labels.
		ArrayList<String> chIn2CommandsTitlesRolletMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesRolletMode.add(chIn2CommandActiveRolletMode.getText().toString());
			chIn2CommandsTitlesRolletMode.add(chIn2CommandInactiveRolletMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesRolletMode() Exception = " + e);
			chIn2CommandsTitlesRolletMode.clear();
		}

		return chIn2CommandsTitlesRolletMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ЖАЛЮЗИ"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
		// Jalousie outputs mix fixed resource titles with the comfort label; inputs carry their
		// two labels.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesJalousieMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesJalousieMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
		// Output 1 lists the fixed lift and turn-up titles, then the comfort label; a null comfort
		// field empties the whole list, fixed titles included.
		ArrayList<String> chOut1CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_lift));
			chOut1CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_turn_up));
			chOut1CommandsTitlesJalousieMode.add(chOut1CommandComfort.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesJalousieMode() Exception = " + e);
			chOut1CommandsTitlesJalousieMode.clear();
		}

		return chOut1CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
		// Output 2 lists the fixed lower and turn-down titles and no editable label.
		ArrayList<String> chOut2CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_lower));
			chOut2CommandsTitlesJalousieMode.add(r.getString(R.string.controllers_but_turn_down));
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesJalousieMode() Exception = " + e);
			chOut2CommandsTitlesJalousieMode.clear();
		}

		return chOut2CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
		// Input 1's jalousie active and inactive labels.
		ArrayList<String> chIn1CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesJalousieMode.add(chIn1CommandActiveJalousieMode.getText().toString());
			chIn1CommandsTitlesJalousieMode.add(chIn1CommandInactiveJalousieMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesJalousieMode() Exception = " + e);
			chIn1CommandsTitlesJalousieMode.clear();
		}

		return chIn1CommandsTitlesJalousieMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
		// Input 2's jalousie active and inactive labels.
		ArrayList<String> chIn2CommandsTitlesJalousieMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesJalousieMode.add(chIn2CommandActiveJalousieMode.getText().toString());
			chIn2CommandsTitlesJalousieMode.add(chIn2CommandInactiveJalousieMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesJalousieMode() Exception = " + e);
			chIn2CommandsTitlesJalousieMode.clear();
		}

		return chIn2CommandsTitlesJalousieMode;
	}

	//получить сопоставление всех названий команд всех каналов для РЕЖИМА РАБОТЫ "ШТОРА"
	private Map<Integer, ArrayList<String>> getAllCommandsTitlesForCurtainMode() {

		// Curtain output 1 carries two titles, output 2 one, and each input two.
		Map<Integer, ArrayList<String>> mapChannelCommandsTitles = new HashMap<>();

		mapChannelCommandsTitles.put(0, getChOut1CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(1, getChOut2CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(2, getChIn1CommandsTitlesCurtainMode());
		mapChannelCommandsTitles.put(3, getChIn2CommandsTitlesCurtainMode());

		return mapChannelCommandsTitles;
	}

	private ArrayList<String> getChOut1CommandsTitlesCurtainMode() {
		// Output 1 lists open, then part open.
		ArrayList<String> chOut1CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chOut1CommandsTitlesCurtainMode.add(chOut1CommandOpenCurtain.getText().toString());
			chOut1CommandsTitlesCurtainMode.add(chOut1CommandPartOpenCurtain.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut1CommandsTitlesCurtainMode() Exception = " + e);
			chOut1CommandsTitlesCurtainMode.clear();
		}

		return chOut1CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChOut2CommandsTitlesCurtainMode() {
		// Output 2 lists only close.
		ArrayList<String> chOut2CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chOut2CommandsTitlesCurtainMode.add(chOut2CommandCloseCurtain.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChOut2CommandsTitlesCurtainMode() Exception = " + e);
			chOut2CommandsTitlesCurtainMode.clear();
		}

		return chOut2CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChIn1CommandsTitlesCurtainMode() {
		// Input 1's curtain active and inactive labels.
		ArrayList<String> chIn1CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chIn1CommandsTitlesCurtainMode.add(chIn1CommandActiveCurtainMode.getText().toString());
			chIn1CommandsTitlesCurtainMode.add(chIn1CommandInactiveCurtainMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn1CommandsTitlesCurtainMode() Exception = " + e);
			chIn1CommandsTitlesCurtainMode.clear();
		}

		return chIn1CommandsTitlesCurtainMode;
	}

	private ArrayList<String> getChIn2CommandsTitlesCurtainMode() {
		// Input 2's curtain active and inactive labels.
		ArrayList<String> chIn2CommandsTitlesCurtainMode = new ArrayList<>();

		try {
			chIn2CommandsTitlesCurtainMode.add(chIn2CommandActiveCurtainMode.getText().toString());
			chIn2CommandsTitlesCurtainMode.add(chIn2CommandInactiveCurtainMode.getText().toString());
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChIn2CommandsTitlesCurtainMode() Exception = " + e);
			chIn2CommandsTitlesCurtainMode.clear();
		}

		return chIn2CommandsTitlesCurtainMode;
	}

	// Получить - Visibility для каждого канала
	private String getVisibilityOut1() {
		// Output visibility always comes from the usual-mode checkboxes, whatever the current
		// mode.
		return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
	}

	private String getVisibilityOut2() {
		// Same as output 1, from output 2's usual-mode box.
		return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
	}

	//режимы: 0 - обычный, 1 - ролет, 2 - жалюзи, 3 - штора
	private String getVisibilityIn1() {
		// An unbound checkbox or mode bits outside 0 to 3 give "visible".
		CheckBox cb = null;

		switch (ControllersParametersHelper.getModeBits(mMode)) {
			case 0:
				cb = chbVisibilityIn1_Usual;
				break;

			case 2:
				cb = chbVisibilityIn1_Jalousie;
				break;

			case 3:
				cb = chbVisibilityIn1_Curtain;
				break;
			case 1:
				cb = chbVisibilityIn1_Rollet;
				break;
		}

		//если не нашли компоненту - по умолчанию выставим
		return (cb == null ? "visible" : getVisibilityOfInChannel(cb));
	}

	//режимы: 0 - обычный, 1 - ролет, 2 - жалюзи, 3 - штора
	private String getVisibilityIn2() {
		// Same choice as input 1, from the input 2 boxes.
		CheckBox cb = null;

		switch (ControllersParametersHelper.getModeBits(mMode)) {
			case 0:
				cb = chbVisibilityIn2_Usual;
				break;

			case 2:
				cb = chbVisibilityIn2_Jalousie;
				break;

			case 3:
				cb = chbVisibilityIn2_Curtain;
				break;
			case 1:
				cb = chbVisibilityIn2_Rollet;
				break;
		}

		//если не нашли компоненту чб - по умолчанию выставим
		return (cb == null ? "visible" : getVisibilityOfInChannel(cb));
	}

	//Получить NamesChanel
	private String getADCName() {
		// An unbound or failing field gives an empty string through the catch in the reader.
		return getChannelNameFromEditText(12, etNameADC);
	}

	private String getChannelNameFromEditText(int channelId, EditText et) {
		String res = "";

		try {
			res = et.getText().toString();
		}
		catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView getChannelNameFromEditText() Exception = " + e);
		}

		return res;
	}

	private String getVisibilityOfOutChannel(CheckBox cb) {
		// A null checkbox also gives "visible".
		String result = "visible";

		if (cb == null)
			return result;

		//если это не обычный режим - то все выходные каналы всегда видимы
		//в обычном же режиме, тот канал который помечен невидмым - таким и будет
		if (ControllersParametersHelper.getModeBits(mMode) == 0 && !cb.isChecked())
			result = "gone";

		return result;
	}

	private String getVisibilityOfInChannel(CheckBox cb) {
		// Unlike outputs, inputs follow their checkbox in every mode: unchecked gives "gone".
		String result = "visible";

		if (cb == null)
			return result;

		if (!cb.isChecked())
			result = "gone";

		return result;
	}

	/**
	 * Controller time updates are not shown in this view.
	 */
	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeMap) {

	}

	/**
	 * Channel state changes are not shown in this view.
	 */
	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers) {

	}

	@Override
	public boolean isWaitingForReceiveParams() {
		// Always false: this view never waits for parameters before it can be read.
		return false;
	}

	/**
	 * Parameter updates from the controller do not refresh this view.
	 */
	@Override
	public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

	}

	@Override
	public String whyBanApplyParams() {
		// Always returns an empty reason.
		return "";
	}

	@Override
	public void onCalibratedRollet(int newImpulseTime) {
		MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView onCalibratedRollet() "
				+ "deciSec = " + newImpulseTime);
		// newImpulseTime comes in deciseconds and the field holds seconds, so it is divided by
		// 10.0 before display. For example, 37 becomes 3.7. Without decimal timeouts the field
		// takes whole seconds only, so the value is rounded.
		etImpulseTime_Rollet.setText(canUseDecimalTimeoutAndZeroTimeout
				? String.valueOf(NumberHelper.round(((double)newImpulseTime) / 10.0, 1))
				: String.valueOf(Math.round(newImpulseTime / 10.0)));
	}

	@Override
	public void onCancelCalibrateRollet() {
		// Only logs; the impulse time field keeps its current text.
		MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInWithEnergyMonitorParametersView onCancelCalibrateRollet() ");
	}

	/**
	 * Channel groups are not handled by this view.
	 */
	@Override
	public void addChannelsGroups(Collection<String> addedItems) {

	}

	@Override
	public void removeChannelsGroups(Collection<String> deletedItems) {

	}

	//бит 1 - не основной вход, бит 4 - значение спиннера равно 0
	private int getTypeValueBySpinnerValue(boolean primary, int valueSpinner)
	{
		// Outputs pass primary false: position 0 gives 1 | 4 = 5 and position 1 gives 1. Inputs
		// pass true: position 0 gives 4 and position 1 gives 0. A spinner reporting -1 counts as a
		// non-zero position.
		int res = 0;

		if (!primary)
			res |= 1;

		if (valueSpinner == 0)
			res |= 4;

		return res;
	}
}
