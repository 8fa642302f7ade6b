/*
 * Builds the settings form for a relay controller with three outputs and three inputs, and
 * converts it back into data. It inflates one layout and fills the fields from three sources: the
 * controller's numbered parameters, its channel names, and the channel commands of the active
 * system. Later it reads the fields back into maps keyed by parameter number or channel index. The
 * field mMode chooses which of four mode panels is shown (usual, rollet, jalousie, gate) and which
 * branch each save method takes; it comes from the stored mode parameter at construction and from
 * the relay-mode spinner after a selection. Several parameter numbers are shared across modes, so
 * one stored value appears in a different field depending on the panel shown. Name fields and
 * controller-alias changes drive text watchers that rewrite the speech-tag fields as the user
 * types.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import android.widget.AdapterView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import android.view.inputmethod.EditorInfo;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import java.util.List;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay33Helper;
import java.util.HashMap;
import java.util.Map;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Set;

// Parameter screen for a three-output, three-input relay controller.
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cTwoOutTwoInParametersView";
    private static final String TAG_LOG = "cTwoOutTwoInParametersView ";

    /**
     * Mode code. It is -1 when the controller has no mode parameter. Otherwise it holds the
     * Relay33Helper code read at load, or 0..3 from the relay-mode spinner once an item is
     * selected. ControllersParametersHelper.getModeBits(mMode) picks the panel and the save branch
     * in showParamsByMode, getAllControllerParameters, getSpeechTagsOfChannelsByMode,
     * getAllCommandsTitles and getFlagsByte.
     */
    private int mMode = 0;
    /**
     * Resources of the view's context. initObjects sets it first because every adapter, title and
     * suffix string below is read through it.
     */
    private Resources r;

    /**
     * Current controller alias. The channel-name watchers use it as the anchor after which a new
     * channel name is inserted into a speech tag. onControllerAliasChanged overwrites it, so later
     * inserts anchor on the new alias rather than the one read at construction.
     */
    private String controllerAlias;

    /**
     * Header rows of the collapsible sections. Each one is wired in an initLl… method to toggle
     * its matching ll_… body and swap between arrowDown and arrowUp.
     */
    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChOut3UsualMode;
    private TextView tvRolletParams;
    private TextView tvJalousieParams;
    private TextView tvGate1Params;
    /**
     * Input section headers, toggled like the output headers. hideParamsOfAllModes hides them
     * together with their bodies when the mode is unknown.
     */
    private TextView tvChIn1;
    private TextView tvChIn2;
    private TextView tvChIn3;

    /**
     * Root of the inflated layout. Most lookups go through it, though some methods call the
     * inherited findViewById on this view instead; both reach the same children because mainView
     * is added to this view.
     */
    private View mainView;

    /**
     * Four items from controllers_relay_mode. The selected position is used directly as the mode
     * code by getModeCodeBySpinnerMode and as the panel index in the spinner's listener.
     */
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    /**
     * Shared by all six type spinners. Positions 0 and 1 become stored type values through
     * getTypeValueBySpinnerValue, and on load ChannelsHelper.isImpulseByType picks position 0 for
     * an impulse type and 1 otherwise.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Initial-state choices for outputs 1–3. ControllersParametersHelper converts the stored value
     * to a position with getPositionByInitValue and back with getInitValueByPosition.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    //In3 - separate spinner LINK
    private ArrayAdapter<String> spinnerArrayAdapterIn1In2LinkUsual;
    /**
     * Two entries for input 3: position 0 is the no-link text and position 1 is channel 2's name.
     * A stored link of 2 or 3 therefore has no entry, and initSpinner falls back to position 0.
     */
    private ArrayAdapter<String> spinnerArrayAdapterIn3Link;
    //rollet and jalousie data
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    /**
     * The jalousie and gate link adapters are built from the same string array as the rollet one,
     * so position 0 and 1 mean the same in each of them.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkGate1Mode;

    //enable control from Internet
    private CheckBox chbInternetControl;
    //use ModBUS control
    private CheckBox chbModBusControl;
    //enable/disable speech status
    private CheckBox chbSpeechStatus;
    //security mode rollet mode
    private CheckBox chbSecurityModeRollet;
    //use scenarios
    private CheckBox chbScenarios;

    /**
     * Labels for the two delay fields of each output. The impulse pair is used when that output's
     * type spinner is at position 0 and the trigger pair at position 1, as switched by the type
     * spinners' listeners.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Relay-mode spinner. It is left without an adapter when the controller has no mode parameter,
     * because initSpinnerRelayMode returns before setting one.
     */
    private Spinner relayMode;

    /**
     * Output type spinners and time fields. Each is assigned in its init method only when
     * hardwareParamsDisable is false; under that flag it stays null, and the save methods that
     * read these fields are not reached.
     */
    private Spinner chOut1Type;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    /**
     * Rollet-mode pulse length and block time. They are stored in parameters 2 and 3, the same
     * numbers that hold output 1's delay on and delay off in usual mode.
     */
    private EditText impulseTime;
    private EditText blockTimeout;
    /**
     * Command-title fields filled by initCommandsViews from the active system's channel commands.
     * They stay null if there is no active system key or the channel is missing; the
     * getCh…CommandsTitles methods catch the resulting exception and return an empty list.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut1CommandComfort;
    private EditText chOut1Name;

    /**
     * Type spinners of outputs 2 and 3, bound to parameters 5 and 9.
     */
    private Spinner chOut2Type;
    private Spinner chOut3Type;

    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    private EditText chOut2Name;

    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;
    private EditText chOut3Name;

    /**
     * Rollet command titles: open on channel 0 and close on channel 1. They are read back by
     * getChOut1CommandsTitlesRolletMode and getChOut2CommandsTitlesRolletMode.
     */
    private EditText chOut1CommandOpenRollet;
    private EditText chOut2CommandCloseRollet;
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;

    /**
     * Gate command titles. Open and part-open belong to channel 0 and close to channel 1. The open
     * field loads the same OutOpen command as the rollet open field.
     */
    private EditText chOut1CommandOpenGate1;
    private EditText chOut1CommandPartOpenGate1;
    private EditText chOut2CommandCloseGate1;
    /**
     * Gate timing fields, stored in parameters 6 and 2. showGate1Mode is the only place that
     * assigns them, so a save in mode 3 needs that method to have run first.
     */
    private EditText etPartOpenTime_Gate1;
    private EditText etCommandImpulseTime_Gate1;
    private EditText etSpeechTagOpenGate1;
    private EditText etSpeechTagPartOpenGate1;
    private EditText etSpeechTagCloseGate1;

    /**
     * Input 1 type and link spinners, bound to parameters 13 and 14. Rollet, jalousie and gate
     * modes hide them and write fixed values in their place.
     */
    private Spinner chIn1Type;
    /**
     * Holds the three-entry link list. The selected position is saved unchanged into parameter 14.
     */
    private Spinner chIn1Link;
    private EditText chIn1CommandInactiveUsualMode;
    private EditText chIn1CommandActive;
    private EditText chIn1Name;

    private Spinner chIn2Type;
    private Spinner chIn2Link;
    private EditText chIn2CommandInactiveUsualMode;
    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2Name;

    private Spinner chIn3Type;
    private Spinner chIn3Link;
    private EditText chIn3CommandInactiveUsualMode;
    private EditText chIn3CommandActiveUsualMode;
    private EditText chIn3Name;

    /**
     * Two-position link spinners for rollet and jalousie modes, both loaded from parameter 14. In
     * both, position 0 writes link 0 for inputs 1 and 2, and position 1 writes 1 and 2.
     */
    private Spinner chInLinkRolletMode;
    private Spinner chInLinkJalousieMode;

    /**
     * Initial-state spinners, bound to parameters 4, 8 and 12 for outputs 1, 2 and 3.
     */
    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;
    //out3 initial state
    private Spinner chOut3InitValue;

    /**
     * Chevron icons: down marks a collapsed section body and up an expanded one.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    // все чекбоксы по видимости для всех режимов
    private CheckBox chbVisibilityOut1_Usual;
    /**
     * Visibility check boxes for the inputs. Relay33Helper.isChannelVisible reads them with
     * indexes 3..5; they are returned as "visible" or "gone" under keys -10..-12.
     */
    private CheckBox chbVisibilityIn1;
    private CheckBox chbVisibilityOut2_Usual;
    private CheckBox chbVisibilityIn2;
    private CheckBox chbVisibilityOut3_Usual;
    private CheckBox chbVisibilityIn3;

    /**
     * Jalousie comfort settings, stored as plain integers rather than tenths. Parameter 19 holds
     * the step count and parameter 18 the percentage; while typing they are limited to 0..10 and
     * 0..100.
     */
    private EditText etComfortRotationStepsCount;
    /**
     * Bound to parameter 18 and read back by getComfortLowerTime, which parses it as a whole
     * number.
     */
    private EditText etComfortLowerPercentage;

    //max time of lift gate
    private EditText etLiftMaxTime;
    /**
     * Jalousie rotation and block times, all in tenths. Rotation max time is parameter 6, lift
     * block time parameter 3, rotation block time parameter 7.
     */
    private EditText etRotationMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationBlockTime;

    //edit text for speech tags
    private EditText etSpeechTagConnected;
    /**
     * Connection speech-tag fields. Their text is saved under PARAM_NUMBER_SPEECH_TAG_CONNECTED
     * and PARAM_NUMBER_SPEECH_TAG_DISCONNECTED by getSpeechTagsOfConnection.
     */
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagOut3OnUsual;
    private EditText etSpeechTagOut3OffUsual;

    // свойства общие для всех режимов работы
    private EditText etSpeechTagIn1On;
    /**
     * Input speech-tag fields, loaded from parameters -107..-112 and saved back under the same
     * numbers. Each input name watcher rewrites its own pair.
     */
    private EditText etSpeechTagIn1Off;
    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    private EditText etSpeechTagIn3On;
    private EditText etSpeechTagIn3Off;

    /**
     * Jalousie speech tags, loaded from and saved under -115..-119.
     */
    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

    /**
     * Localized suffix words appended when a speech-tag parameter is missing. For example, alias
     * "Hall" + " " + output name "Lamp" + " " + speechTagOn gives the default on-tag of output 1.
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
     * The construction order matters. initObjects loads the strings, adapters, icons and mMode
     * that initViews uses, while mainView does not exist yet; initViews then inflates and fills
     * the form.
     */
    public ThreeOutThreeInParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                         Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Loads what initViews needs before any view exists: resources, delay titles, spinner
     * adapters, arrow icons, speech suffix words, the alias and the mode.
     * getModeCodeByControllerParam runs last. Because mainView is still null here, it cannot hide
     * panels, so initViews repeats that step when mMode is -1.
     */
    private void initObjects() {
        r = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterIn1In2LinkUsual();
        initSpinnerAdapterIn3Link();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initSpinnerAdapterInLinkGate1Mode();
        initArrowsDrawables();

        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagOpen = r.getString(R.string.speech_tag_opening);
        speechTagClose = r.getString(R.string.speech_tag_closing);
        speechTagPartOpen = r.getString(R.string.speech_tag_part_opening);
        speechTagLift = r.getString(R.string.speech_tag_lift);
        speechTagLower = r.getString(R.string.speech_tag_lower);
        speechTagTurnUp = r.getString(R.string.speech_tag_turn_up);
        speechTagTurnDown = r.getString(R.string.speech_tag_turn_down);
        speechTagComfort = r.getString(R.string.speech_tag_comfort);
        // Read once here. Later renames arrive through onControllerAliasChanged, which overwrites
        // this field.
        controllerAlias = controller.getAlias();

        // -1 when the mode parameter is missing; initViews checks for this value after building
        // the panels.
        mMode = getModeCodeByControllerParam();
    }

    private void initDelayOnOffTitleStrings(){
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Builds an adapter over a copy of the string array so the list is an ArrayList, which
     * ArrayAdapter can also modify. Every adapter below uses the same simple item and dropdown
     * layouts.
     */
    private void initSpinnerAdapterRelayMode(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));

        // Adapters here are built with AppCore's context rather than the view's own context.
        spinnerArrayAdapterRelayMode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The impulse/trigger choices shared by all six type spinners.
     */
    private void initSpinnerAdapterType(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The initial-state choices shared by the three initial-state spinners.
     */
    private void initSpinnerAdapterInitValue(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Its items come from controller channels 0 and 1. The channel names must therefore be
     * available when initObjects runs, before any view is built.
     */
    private void initSpinnerAdapterIn1In2LinkUsual(){
        ArrayList<String> spinnerArray = createLinksForIn1In2ChannelsUsual();

        spinnerArrayAdapterIn1In2LinkUsual =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterIn1In2LinkUsual.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Built from channel 2's name. It is used only by the input 3 link spinner, which
     * initSpinnerLink tells apart by identity.
     */
    private void initSpinnerAdapterIn3Link(){
        ArrayList<String> spinnerArray = createLinksForIn3Channel();

        spinnerArrayAdapterIn3Link =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterIn3Link.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The rollet, jalousie and gate link adapters each get their own ArrayAdapter over the same
     * array, so one spinner's adapter is never shared with another.
     */
    private void initSpinnerAdapterInLinkRolletMode(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        spinnerArrayAdapterInLinkRolletMode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkJalousieMode(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        spinnerArrayAdapterInLinkJalousieMode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInLinkJalousieMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkGate1Mode(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        spinnerArrayAdapterInLinkGate1Mode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInLinkGate1Mode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Link list for inputs 1 and 2. Position 0 is "no link", 1 is channel 0's name and 2 is
     * channel 1's name. The selected position is saved unchanged as parameter 14 or 16, so link 1
     * points at output 1 and link 2 at output 2, the values rollet and jalousie modes write.
     */
    private ArrayList<String> createLinksForIn1In2ChannelsUsual(){
        ArrayList<String> result = new ArrayList<String>();
        result.add(r.getString(R.string.controllers_channel_no_link));
        result.add(controller.getChannel(0).getName());
        result.add(controller.getChannel(1).getName());
        return  result;
    }

    /**
     * Link list for input 3. Position 1 is channel 2, output 3, so input 3 can link only to output
     * 3 or to nothing.
     */
    private ArrayList<String> createLinksForIn3Channel(){
        ArrayList<String> result = new ArrayList<String>();
        result.add(r.getString(R.string.controllers_channel_no_link));
        result.add(controller.getChannel(2).getName());
        return  result;
    }

    /**
     * Both icons are vector drawables loaded with a null theme. They are reused across all section
     * headers by setting them as the right-hand compound drawable.
     */
    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Inflates and attaches the layout, then fills the sections in a fixed order. The relay-mode
     * spinner comes first. Name fields come before command and speech-tag fields, because the
     * speech-tag defaults read getOut1Name() and the others. Each name field gets its text before
     * its watcher is attached, so that first setText does not touch speech-tag fields that are
     * still null.
     */
    private void initViews() {
        //  Параметры контроллера
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_three_in_three_out, parentViewGroup, false);
        addView(mainView);

        initSpinnerRelayMode();
        // Under this flag the internet, ModBUS, scenario and relay-mode rows are hidden, and their
        // check boxes stay null. getFlagsByte is not reached then, because
        // getAllControllerParameters returns early.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            // With the relay-mode row hidden the user cannot change the mode, so panel visibility
            // follows the stored mode through showParamsByMode further down.
            findViewById(R.id.params_relay133_relay_mode_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }
        // The speech check box is set up regardless of the flag. It decides whether the speech-tag
        // rows are shown from the start.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        // Delay fields are filled here for all three outputs. showUsualMode refills outputs 1 and
        // 2 again whenever usual mode is chosen.
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initEditTextDelayOnChOut3();
        initEditTextDelayOffChOut3();
        // The rollet impulse time and block timeout are filled here as well as in showRolletMode.
        // This gives their fields a value even when another mode is active.
        initEditTextImpulseTime();
        initEditTextBlockTimeout();

        // Type spinners are loaded before the link and name sections. Their listeners also set the
        // output delay titles for the current type.
        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerTypeChOut3();
        initSpinnerTypeChIn1();
        initSpinnerTypeChIn2();
        initSpinnerTypeChIn3();

        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();
        initSpinnerInitValueChOut3();

        // Link spinners are loaded from parameters 14, 16 and 17. Rollet and jalousie use their
        // own spinners over parameter 14, filled when their panels are shown.
        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();
        initSpinnerLinkChIn3();
        initSpinnerLinkInChannelsRolletMode();

        // Names must be filled before the speech-tag sections below, whose defaults read the name
        // fields.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();

        initEditTextIn1Name();
        initEditTextIn2Name();
        initEditTextIn3Name();

        // Command titles depend on the active controller system. They are read once here and are
        // not refreshed when the panel changes.
        initCommandsViews();
        // Wires the collapse toggles for every section header after the bodies exist in the
        // inflated layout.
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChOut3UsualMode();
        initLlParamsRolletMode();
        initLlParamsJalousieMode();
        initLlParamsGate1Mode();
        initLlChIn1();
        initLlChIn2();
        initLlChIn3();

        // With hardware params disabled the relay-mode spinner is hidden, so the panel is chosen
        // here straight from the stored mode. Otherwise panel switching is left to the relay-mode
        // spinner's selection listener.
        if(hardwareParamsDisable) showParamsByMode();
        // A missing mode parameter hides all mode panels and the three input sections. Running
        // after the block above, it overrides anything shown there.
        if(mMode == -1) hideParamsOfAllModes();

        // Speech-tag defaults are built from the controller alias and the name fields filled
        // above.
        initEditTextOfSpeechTagsUsual();
        initEditTextOfSpeechTagsRollet();
        initEditTextOfSpeechTagsJalousie();
        initEditTextOfSpeechTagsGate1();
        initEditTextOfSpeechTagsInChannels();

        // Sets each visibility box from Relay33Helper, channel indexes 0..5.
        initChbVisibility();

        //  применяем шрифты
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Maps the mode bits of mMode to a panel: 0 usual, 1 rollet, 2 jalousie, 3 gate. Any other
     * result hides all mode panels and the input sections.
     */
    private void showParamsByMode(){
        switch (ControllersParametersHelper.getModeBits(mMode)) {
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
                showGate1Mode();
                break;
            default: hideParamsOfAllModes();
        }
    }

    /**
     * Used when the mode is unknown. It hides the headers and bodies of each mode panel, the
     * output 3 section and the three input sections; the setVisibility… helpers hide bodies as
     * well when passed GONE.
     */
    private void hideParamsOfAllModes(){
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in1_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in1_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in2_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in2_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in3_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.GONE);
    }

    /**
     * Makes the output 1 header a collapse toggle. The arrow starts pointing down. Each click
     * reads the body's current visibility, flips it between GONE and VISIBLE and swaps the arrow
     * to match, so no separate expanded flag is kept.
     */
    private void initLlChOut1UsualMode() {
        tvChOut1UsualMode = (TextView)findViewById(R.id.tv_relay_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_out1_container_usual_mode).getVisibility()==View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle as the output 1 header, for output 2's body.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = (TextView)findViewById(R.id.tv_relay_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_out2_container_usual_mode).getVisibility()==View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle, for output 3's body. setVisibilityParamsOut3 shows or hides this header in
     * every mode switch.
     */
    private void initLlChOut3UsualMode() {
        tvChOut3UsualMode = (TextView)findViewById(R.id.tv_relay_param_out3_container_usual_mode);
        tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut3UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_out3_container_usual_mode).getVisibility()==View.VISIBLE) {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_out3_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_out3_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle, for input 1's body. hideParamsOfAllModes also hides this header and body
     * directly.
     */
    private void initLlChIn1(){
        tvChIn1 = (TextView)findViewById(R.id.tv_relay_param_in1_container);
        tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in1_container).getVisibility() == View.VISIBLE) {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container).setVisibility(View.GONE);
                } else {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle, for input 2's body.
     */
    private void initLlChIn2() {
        tvChIn2 = (TextView)findViewById(R.id.tv_relay_param_in2_container);
        tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in2_container).getVisibility() == View.VISIBLE) {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container).setVisibility(View.GONE);
                } else {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Same toggle, for input 3's body.
     */
    private void initLlChIn3() {
        tvChIn3 = (TextView)findViewById(R.id.tv_relay_param_in3_container);
        tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in3_container).getVisibility() == View.VISIBLE) {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.GONE);
                } else {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle, for the rollet parameters body. setVisibilityParamsRollet controls whether the
     * header is present at all.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView)findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Same toggle, for the jalousie parameters body.
     */
    private void initLlParamsJalousieMode() {
        tvJalousieParams = (TextView)findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
        tvJalousieParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvJalousieParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Same toggle, for the gate parameters body.
     */
    private void initLlParamsGate1Mode() {
        tvGate1Params = (TextView)findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvGate1Params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_params_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvGate1Params.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Selects the stored mode in the relay-mode spinner and installs the listener that updates
     * mMode and switches panels. If the controller has no mode parameter, it returns before
     * setAdapter and the listener, so the spinner stays empty and mMode keeps -1.
     */
    private void initSpinnerRelayMode() {
        relayMode = (Spinner)mainView.findViewById(R.id.params_relay133_relay_mode);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param == null) {
            return;
        }

        // getModeByte pulls the mode out of the stored mode-and-flags value, and the result is
        // used as the spinner position. initSpinner falls back to 0 when the position is at or
        // beyond the four entries.
        byte _mode = ControllersParametersHelper.getModeByte(param.getValue());
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, _mode);

        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // mMode is updated before the panel switch, so a save right after a selection uses
                // the newly chosen mode.
                mMode = getModeCodeBySpinnerMode();

                // Positions 0..3 open the same panels that showParamsByMode opens for mode bits
                // 0..3.
                switch (position) {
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
                        showGate1Mode();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Shows or hides the output 3 header. On GONE it also hides the body; on VISIBLE the body
     * keeps its collapsed or expanded state, which the header toggle manages. Each of the four
     * modes passes VISIBLE here.
     */
    private void setVisibilityParamsOut3(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_out3_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out3_container_usual_mode).setVisibility(visibility);
        }
    }

    /**
     * Same rule for the output 1 and 2 headers: a GONE call also hides their bodies, a VISIBLE
     * call leaves the bodies as the user left them.
     */
    private void setVisibilityParamsUsual(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_out1_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(visibility);
        }

        mainView.findViewById(R.id.tv_relay_param_out2_container_usual_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(visibility);
        }
    }

    /**
     * Same header/body rule for the rollet panel.
     */
    private void setVisibilityParamsRollet(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_rollet_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_rollet_mode).setVisibility(visibility);
        }
    }

    /**
     * Same header/body rule for the jalousie panel.
     */
    private void setVisibilityParamsJalousie(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_jalousie_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_jalousie_mode).setVisibility(visibility);
        }
    }

    /**
     * Same header/body rule for the gate panel.
     */
    private void setVisibilityParamsGate1(int visibility) {
        mainView.findViewById(R.id.tv_relay_param_params_container_gate1_mode).setVisibility(visibility);

        if (visibility == View.GONE) {
            mainView.findViewById(R.id.ll_relay_param_params_container_gate1_mode).setVisibility(visibility);
        }
    }

    /**
     * Shows outputs 1–3 as separate relays and hides the other mode panels. It then refills output
     * 1 and 2 delays (parameters 2, 3, 6, 7) and the three input links from the stored parameters,
     * replacing whatever was typed into those fields. Input 1 and 2 type and link rows are shown
     * again because the other modes hide them.
     */
    private void showUsualMode() {
        setVisibilityParamsUsual(View.VISIBLE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.VISIBLE);

        // These parameter numbers are shared across modes. Parameter 2 is output 1's delay on
        // here, the impulse time in rollet, the lift max time in jalousie and the command impulse
        // in gate, so each mode re-reads it into its own field.
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();

        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();

        // Links are reloaded from the stored parameters, so a rollet or jalousie link choice is
        // not carried over into these spinners until it has been saved.
        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();
        initSpinnerLinkChIn3();

        showSpinnerTypeChIn1();
        showSpinnerTypeChIn2();

        showSpinnerLinkChIn1();
        showSpinnerLinkChIn2();
    }

    /**
     * Shows the rollet panel with output 3. It refills the impulse time (parameter 2), block
     * timeout (parameter 3) and the link spinner (parameter 14) and assigns the security check
     * box. It hides input 1 and 2 type and link rows, because rollet saving writes fixed values
     * for them.
     */
    private void showRolletMode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.VISIBLE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextImpulseTime();

        initEditTextBlockTimeout();

        initSpinnerLinkInChannelsRolletMode();

        // Must run before a save in rollet mode. chbSecurityModeRollet is assigned only here, and
        // getFlagsByte reads it whenever the mode bits equal 1.
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    /**
     * Assigns and fills the jalousie fields: parameters 2, 3, 6 and 7, the comfort values 18 and
     * 19, and link parameter 14. These fields are assigned nowhere else, so
     * setParamsForJalousieMode relies on this method having run.
     */
    private void showJalousieMode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.VISIBLE);
        setVisibilityParamsGate1(View.GONE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextLiftMaxTime();
        initEditTextLiftBlockTime();

        initEditTextRotationMaxTime();
        initEditTextRotationBlockTime();

        initEditTextComfortLowerPercentage();
        initEditTextComfortRotationStepsCount();

        initSpinnerLinkInChannelsJalousieMode();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    /**
     * Fills the gate command impulse time (parameter 2) and part-open time (parameter 6).
     * setParamsForGate1Mode reads these fields, so this must have run before a save in mode 3.
     */
    private void showGate1Mode() {
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.VISIBLE);
        setVisibilityParamsOut3(View.VISIBLE);

        initEditTextTimeOfCommandImpulse_Gate1();
        initEditTextTimeOfPartOpen_Gate1();

        hideSpinnerTypeChIn1();
        hideSpinnerTypeChIn2();

        hideSpinnerLinkChIn1();
        hideSpinnerLinkChIn2();
    }

    /**
     * Loads output 1's type from parameter 1: position 0 when ChannelsHelper reports an impulse
     * type, 1 otherwise. The listener toggles the "off" command row and the delay titles. The
     * value 1 passed to the title setters is this same parameter number, used as the key.
     */
    private void initSpinnerTypeChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = (Spinner)mainView.findViewById(R.id.params_relay133_out1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        // The stored type value is passed to isImpulseByType whole here; for input 3 only the
        // first byte of its packed parameter is passed.
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut1Type, typeMode);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Gives haptic feedback on each selection, subject to VibrateHelper's own check.
                VibrateHelper.vibrateIfNecessary();

                if (position == 1) { // show "off" title
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                } else { // hide "off" title
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                // Moves focus onto the spinner, taking it away from any text field still being
                // edited.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Position 1 of output 1's type spinner shows this row and position 0 hides it. The output 2
     * and 3 pairs below work the same way.
     */
    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_relay133_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_relay133_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_relay133_out2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_relay133_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut3() {
        mainView.findViewById(R.id.params_relay133_out3_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut3() {
        mainView.findViewById(R.id.params_relay133_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Same as output 1, but reading parameter 5. Key 5 is passed to the title setters.
     */
    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = (Spinner)mainView.findViewById(R.id.params_relay133_out2_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut2Type, typeMode);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                if (position == 1) { // show "off" title
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(5);
                } else { // hide "off" title
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(5);
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Same as output 1, but reading parameter 9. Key 9 is passed to the title setters.
     */
    private void initSpinnerTypeChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = (Spinner)mainView.findViewById(R.id.params_relay133_out3_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chOut3Type, typeMode);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                if (position == 1) { // show "off" title
                    showOffTitleOut3();
                    setDelayOnOffTitlesForTriggerMode(9);
                } else { // hide "off" title
                    hideOffTitleOut3();
                    setDelayOnOffTitlesForImpulseMode(9);
                }

                chOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * The argument is the output's type parameter number (1, 5 or 9), not a channel index. Any
     * other value changes nothing.
     */
    private void setDelayOnOffTitlesForTriggerMode(int channel) {
        switch (channel) {
            case 1:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            case 5:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            case 9:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_on_title)).setText(delayOnTitleTriggerTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_off_title)).setText(delayOffTitleTriggerTitle);
                break;
            default:
                break;
        }

    }

    /**
     * Mirror of the trigger variant, using the impulse titles. It takes the same 1/5/9 keys.
     */
    private void setDelayOnOffTitlesForImpulseMode(int channel) {
        switch (channel) {
            case 1:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out1_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            case 5:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out2_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            case 9:
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_on_title)).setText(delayOnTitleImpulseTitle);
                ((TextView)mainView.findViewById(R.id.tv_params_relay133_out3_delay_off_title)).setText(delayOffTitleImpulseTitle);
                break;
            default:
                break;
        }
    }

    /**
     * Loads input 1's type from parameter 13 and sets no listener, so changing it does not affect
     * other rows.
     */
    private void initSpinnerTypeChIn1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn1Type = (Spinner) mainView.findViewById(R.id.params_relay133_in1_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(13, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn1Type, typeMode);
    }

    /**
     * Loads input 2's type from parameter 15, with no listener.
     */
    private void initSpinnerTypeChIn2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn2Type = (Spinner) mainView.findViewById(R.id.params_relay133_in2_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(15, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(param.getValue()) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn2Type, typeMode);
    }

    /**
     * Parameter 17 packs input 3's type and link. Element 0 of the converted array is the type.
     * Element 1, read by initSpinnerLinkChIn3, is the link, matching the order
     * getIn3TypeAndLinkValue packs on save.
     */
    private void initSpinnerTypeChIn3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_in3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chIn3Type = (Spinner)mainView.findViewById(R.id.params_relay133_in3_relay_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(17, controller.getParameters());
        if (param == null) {
            return;
        }

        byte[] _v = Converter.intToByteArray_2(param.getValue(), true);

        int typeMode = 0;
        if (ChannelsHelper.isImpulseByType(_v[0]) == false) {
            typeMode = 1;
        }

        initSpinnerType(chIn3Type, typeMode);
    }

    /**
     * Output 1's initial state is parameter 4. getOut1InitValue reverses the position mapping on
     * save.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner)mainView.findViewById(R.id.params_relay133_out1_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (param == null) {
            return;
        }

        // Turns the stored value into a spinner index. initSpinner resets an index past the list
        // to 0.
        int typeMode = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut1InitValue, typeMode);
    }

    /**
     * Output 2's initial state, parameter 8.
     */
    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay133_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = (Spinner)mainView.findViewById(R.id.params_relay133_out2_relay_initial_state);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }

        int typeMode = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut2InitValue, typeMode);
    }

    /**
     * Output 3's initial state, parameter 12.
     */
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

        if(param == null)
            return;

        int selectedPosition = ControllersParametersHelper.getPositionByInitValue( param.getValue());

        initSpinnerInitValues(chOut3InitValue, selectedPosition);
    }

    //Spinner
    private void initSpinnerType(Spinner spinner, int selectedItemPosition)
    {
        initSpinner(spinner, spinnerArrayAdapterTypes, selectedItemPosition);
    }

    /**
     * showUsualMode shows the input 1 and 2 type and link rows, and the other three show methods
     * hide them. Input 3's rows are not touched by the mode switches.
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

    /**
     * Selects input 1's link from parameter 14. Values outside 0..3 become 0, and initSpinner then
     * resets 3 to 0 because the list has three entries. For example, a stored 3 passes this range
     * check and still ends at position 0.
     */
    private void initSpinnerLinkChIn1()
    {
        if(hardwareParamsDisable)
        {
            View hideView = mainView.findViewById(R.id.params_relay133_in1_link_container);
            hideView.setVisibility(View.GONE);
            return;
        }

        chIn1Link = (Spinner)mainView.findViewById(R.id.params_relay133_in1_link);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(14, controller.getParameters());

        if(param == null)
            return;

        // The stored number is used directly as the list position. This matches the save side,
        // which writes the selected position back unchanged.
        int selectedPosition = param.getValue();

        if(selectedPosition > 3 || selectedPosition < 0)
            selectedPosition = 0;

        initSpinnerLink(chIn1Link, selectedPosition);

    }

    /**
     * Same as input 1, using parameter 16.
     */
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

    /**
     * Selects input 3's link from element 1 of parameter 17. On the two-entry input 3 list, only 0
     * and 1 survive; 2 and 3 pass the range check but initSpinner resets them to 0.
     */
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

        byte[] bytesOfIntegerValue = Converter.intToByteArray_2(param.getValue(), true);

        // The byte is widened to int with its sign, so a negative byte fails the range check below
        // and becomes 0.
        int selectedPosition = bytesOfIntegerValue[1];

        if(selectedPosition > 3 || selectedPosition < 0)
            selectedPosition = 0;

        initSpinnerLink(chIn3Link, selectedPosition);

    }

    /**
     * Loads the rollet link spinner from parameter 14. Any positive stored link selects position
     * 1, and 0 or a negative value selects position 0.
     */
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

        // Collapses the stored link to yes or no. A stored 1 or 2 both select position 1, and
        // saving then writes 1 and 2 back.
        int selectedPosition = param.getValue() > 0 ? 1 : 0;

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, selectedPosition);
    }

    /**
     * Sets the rollet security box from the stored parameters. It is the only assignment of
     * chbSecurityModeRollet.
     */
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

    /**
     * Shows RolletHelper's security-mode help when the help button is tapped. It is wired each
     * time rollet mode is shown.
     */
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

    /**
     * Same as the rollet link spinner, for jalousie. Position 1 is selected when parameter 14 is
     * positive.
     */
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

        int selectedPosition = param.getValue() > 0 ? 1 : 0;

        initSpinner(chInLinkJalousieMode, spinnerArrayAdapterInLinkJalousieMode, selectedPosition);
    }

    /**
     * Picks the adapter by identity. Only chIn3Link gets the two-entry input 3 list; any other
     * spinner gets the three-entry list. The field must already hold the spinner, which
     * initSpinnerLinkChIn3 ensures by assigning it first.
     */
    private void initSpinnerLink(Spinner spinner, int selectedItemPosition)
    {
        ArrayAdapter<String> adapter;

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
     * Attaches the adapter and selects the position, falling back to 0 when it is at or past the
     * item count. For example, position 3 on the three-item link list becomes 0.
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
        // Only reached when hardware params are enabled. The box and its flag live in the mode
        // parameter's value.
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_internet_control);

        // The stored bit means enabled here. getFlagsByte writes the inverse of the box as a
        // "disable" flag.
        boolean checked = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(checked);
    }

    //use ModBUS mode
    private void initCheckBoxModbusControl() {
        // The ModBUS box is the view with id params_diode. It is written back through
        // addDiodeOnOffFlagToFlagsByte without inversion.
        chbModBusControl = (CheckBox)mainView.findViewById(R.id.params_diode);

        boolean checked = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(checked);
    }

    private void initTextViewIp() {
        TextView tvIp = (TextView)mainView.findViewById(R.id.params_ip);

        // Shows "IP " followed by whatever ControllersManager returns for this controller in the
        // home network.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        tvIp.setText(ip);
    }

    private void initChbScenarios()
    {
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);

        // Like internet control, it is stored as a "disable" flag, so getFlagsByte inverts the box
        // on save.
        boolean checked = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(checked);
    }

    /**
     * Sets the box from the stored speech status and shows or hides the speech-tag rows to match.
     * The listener is installed afterwards, so the initial setChecked does not trigger the
     * voice-notification warning.
     */
    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);
        boolean checked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(checked);

        setVisibilityForAllSpeechElements(checked ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                int visibilityStatus = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibilityStatus);

                // Warns only when speech is being turned on while voice notifications are off in
                // the app preferences.
                if(isChecked == true && PreferencesHelper.isVoiceNotificationsEnable() == false)
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    /**
     * The connected tag is the title of parameter -99. A missing parameter, or a title of exactly
     * five spaces, counts as unset, and the default alias + " " + the localized "connected" word
     * is used.
     */
    private void initEditTextSpeechTagConnected()
    {
        final int INDEX_OF_SPEECH_TAG_CONNECTED = -99;

        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(INDEX_OF_SPEECH_TAG_CONNECTED, controller.getParameters());

        String tagConnected;
        if(param == null || param.getTitle().equals("     "))
            tagConnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        else
            tagConnected = param.getTitle();

        etSpeechTagConnected.setText(tagConnected);
    }

    /**
     * Same rule for the disconnected tag in parameter -98. It uses controller.getAlias(), not the
     * controllerAlias field.
     */
    private void initEditTextSpeechTagDisconnected()
    {
        final int INDEX_OF_SPEECH_TAG_DISCONNECTED = -98;

        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(INDEX_OF_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String tagDisconnected;
        if(param == null || param.getTitle().equals("     "))
            tagDisconnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        else
            tagDisconnected = param.getTitle();
        etSpeechTagDisconnected.setText(tagDisconnected);
    }

    /**
     * Toggles the speech rows of all modes at once, including rows inside panels that are
     * currently hidden. A row inside a hidden panel stays off screen whatever its own visibility.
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

    /**
     * Gate command impulse time, stored in parameter 2 like the other mode fields that share that
     * number. The allow-zero watcher limits the text as it is typed.
     */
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

        initEditTextOfParamWithNotZeroValue(etCommandImpulseTime_Gate1, PARAM_NUMBER_RELAY_IMPULSE_TIME);

        // Numeric keyboard with a decimal point, because values are shown in units of ten stored
        // steps.
        etCommandImpulseTime_Gate1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etCommandImpulseTime_Gate1.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Gate part-open time, stored in parameter 6, the number output 2's delay on uses in usual
     * mode.
     */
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

    /**
     * Output 1's delay on, parameter 2. The field is hidden instead when hardware params are
     * disabled.
     */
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

    /**
     * Returns a watcher that remembers the last accepted text. Any edit that fails either
     * ControllersParametersHelper.isDelayOnOffCorrect or
     * StringHelper.isDoubleWithOnlyOneDecimalAfterPoint is reverted to it. An emptied field is
     * accepted and clears the memory, so a later rejected edit restores an empty field.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new TextWatcher() {
            // Each returned watcher has its own memory, so two fields never restore each other's
            // text.
            private String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {if(editable.length() == 0){ previousText = ""; return;}


                // A lone "0" clears the memory before validation, so the 0 itself only becomes the
                // remembered text if the checks below accept it.
                if( editable.toString().equals("0") )
                    previousText = "";


                // Both checks must pass for an edit to be accepted; otherwise the whole text is
                // replaced by the remembered value. That replace edits the Editable inside
                // afterTextChanged, which calls this watcher again with the restored text. The
                // restored text was accepted earlier or is empty, so the second pass stops.
                if(ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) == true
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString()) == true)
                {
                    int lengthValue = editable.length();
                    // substring(0, length) yields the full text, so this stores the entire
                    // accepted value.
                    previousText = editable.toString().substring(0, lengthValue);//save current value in buffer
                }
                else
                    editable.replace(0, editable.length(), previousText);//replace current value by previous
            }
        };
    }

    /**
     * Returns a watcher that accepts any number in the closed range [minValue, maxValue] and
     * reverts anything else to the last accepted text. With (0, 100): "4" and then "45" are kept,
     * "450" is out of range and reverts to "45", and "abc" fails parsing, is logged and reverts.
     */
    private TextWatcher createIntegerTextWatcher(int minValue, int maxValue)//[minValue, maxValue]
    {
        return new TextWatcher() {

            // Per-watcher memory of the last accepted text. It starts empty, so the first rejected
            // edit empties the field.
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
                    // Parsed as a double, so the range test compares fractional text too.
                    double value = Double.valueOf( editable.toString() );

                    isInInterval = (value >= minValue && value <= maxValue) ? true : false;
                }
                catch(Exception e)
                {
                    isInInterval = false;
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView afterTextChanged() Exception = ");
                }

                if(isInInterval == true)
                {
                    // "00" parses to 0 and is in range; it is rewritten to "0" and that becomes
                    // the remembered text.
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

    /**
     * Output 1's delay off, parameter 3. It is set up like the delay-on field.
     */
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

    /**
     * Output 2's delay on, parameter 6.
     */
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

    /**
     * Output 2's delay off, parameter 7.
     */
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

    /**
     * Output 3's delay on, parameter 10. No mode method reloads it, because output 3 keeps its own
     * parameters in all four modes.
     */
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

    /**
     * Output 3's delay off, parameter 11.
     */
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
     * Rollet impulse time, parameter 2. Outputs 1 and 2 both receive this value on save in rollet
     * mode.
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

    /**
     * Rollet block timeout, parameter 3. It is written to both parameters 3 and 7 on save in
     * rollet mode.
     */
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

    /**
     * Jalousie lift max time, parameter 2, saved as output 1's timing.
     */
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

	/**
	 * Jalousie lift block time, parameter 3.
	 */
	private void initEditTextLiftBlockTime() {
		
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_lift_block_time_container).setVisibility(View.GONE);
			return;
		}
		
		etLiftBlockTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_lift_block_time);
		
		initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);
		
		etLiftBlockTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		 etLiftBlockTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		 
	}

	/**
	 * Jalousie rotation max time, parameter 6, saved as output 2's timing.
	 */
	private void initEditTextRotationMaxTime() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_rotation_timeout_container).setVisibility(View.GONE);
			return;
		}
		
		etRotationMaxTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_rotation_timeout);
		
		
		initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);
		
		etRotationMaxTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		
		etRotationMaxTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		
	}

	/**
	 * Jalousie rotation block time, parameter 7. It is loaded with initEditTextOfParam, so a
	 * missing parameter shows "0.0" instead of leaving the field as laid out.
	 */
	private void initEditTextRotationBlockTime() {

		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_rotation_block_timeout_container).setVisibility(View.GONE);
			return;
		}
		
		etRotationBlockTime = (EditText) 
				mainView.findViewById(R.id.params_relay133_rotation_block_timeout);
		
		initEditTextOfParam(etRotationBlockTime, 7);
		
		etRotationBlockTime.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
		
		etRotationBlockTime.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
		
	}

	/**
	 * Comfort lowering percentage, parameter 18, loaded as a whole number and limited to 0..100
	 * while typing.
	 */
	private void initEditTextComfortLowerPercentage() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_comfort_lower_percentage_container).setVisibility(View.GONE);
			return;
		}
		
		etComfortLowerPercentage = (EditText) 
				mainView.findViewById(R.id.params_relay133_comfort_lower_percentage);
		
		initEditTextOfIntegerParam(etComfortLowerPercentage, 18);
		
		etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
		
	}

	/**
	 * Comfort rotation step count, parameter 19, limited to 0..10 while typing.
	 */
	private void initEditTextComfortRotationStepsCount() {
		
		if (hardwareParamsDisable) {
			mainView.findViewById(R.id.params_relay133_comfort_rotation_count_container).setVisibility(View.GONE);
			return;
		}
		
		etComfortRotationStepsCount = (EditText) 
				mainView.findViewById(R.id.params_relay133_comfort_rotation_count);
		
		initEditTextOfIntegerParam(etComfortRotationStepsCount, 19);
		
		etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));
		
	}	

	/**
	 * Заполняет editText для параметра, значение которого должно быть ненулевым
	 */
	private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
		
		// Looks the parameter up by number in the controller's current parameter list.
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		// A missing parameter leaves the field's text unchanged and attaches no focus listener.
		if (param == null) return;
		
		// Stored values are tenths, so 25 is shown as "2.5". getValueOfTimeEditTextItem multiplies
		// by 10 again on save.
		et.setText(String.valueOf(((double)param.getValue())/10));		
		et.setOnFocusChangeListener(etFocusChangeListener);
		
	}	

	/**
	 * Заполняет editText для параметра
	 */
	private void initEditTextOfParam(EditText et, int paramNumber) {
		
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		// Unlike the method above, a missing parameter shows "0.0" here.
		if (param == null) {
			et.setText("0.0");
			return;
		}
		
		// Same tenths conversion: a stored 7 becomes "0.7".
		String paramValue = String.valueOf(((double)param.getValue())/10);		
		
		et.setText((paramValue.equals("") || paramValue.equals("0"))? "0.0" : paramValue);		
		et.setOnFocusChangeListener(etFocusChangeListener);		
	}

	/**
	 * Заполняет editText для параметра, который имеет целочисленный тип
	 */
	private void initEditTextOfIntegerParam(EditText et, int paramNumber) {
		
		ControllersParameter param = 
				ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
		
		// A missing integer parameter shows "0".
		if (param == null) {
			et.setText("0");
			return;
		}
		
		// Shown as stored, with no scaling; getValueOfEditTextItem parses it back unchanged.
		String paramValue = String.valueOf(param.getValue());
		
		et.setText((paramValue.equals("") || paramValue.equals("0"))? "0" : paramValue);
		et.setOnFocusChangeListener(etFocusChangeListener);
		
	}	

	/**
	 * Shows channel 0's name, or the localized default when the channel is missing. An exception
	 * while reading it is logged and leaves the field empty. The watcher is attached after
	 * setText, so this first fill does not rewrite speech tags whose fields are not assigned yet.
	 */
	private void initEditTextOut1Name() {
		
		chOut1Name = (EditText) mainView.findViewById(R.id.params_relay133_out1_name);
		
		try {
			
			Channel ch0 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
			String channelName = (ch0 == null)? 
					r.getString(R.string.controllers_channel_out1) :
						ch0.getName();		
			
			chOut1Name.setText(channelName);
										
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut1Name() Exception = " + e);			
			chOut1Name.setText("");	
			
		}
		
		chOut1Name.setOnFocusChangeListener(etFocusChangeListener);	
		 
		chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
		
	}

	/**
	 * Keeps output 1's on/off speech tags in step with its name. beforeTextChanged stores the
	 * whole old name. afterTextChanged inserts the new name when the old one was empty; otherwise
	 * it replaces the old name with the new one wherever it stands as a space-separated word.
	 */
	private TextWatcher createTextWatcherForOut1Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Captured before each edit, so each keystroke is handled as a rename from the
				// previous text to the new text.
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				// Runs per keystroke. Typing "Lam" → "Lamp" replaces " Lam " with " Lamp " in both
				// tags.
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 1
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut1OnUsual.getText() + " ";
				// Insertion point just past the controller alias. For tag "Hall on" padded to "
				// Hall on " with alias "Hall", indexOf(" Hall ") is 0, plus 4 letters plus 2
				// spaces gives 6, the start of "on". Without the alias the name goes in at index
				// 0.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				// Padding with spaces lets the space-bounded search match at the ends of the tag.
				// trim removes the padding again before the text is stored.
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut1OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut1OffUsual.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut1OffUsual.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 1
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				// The old name must be surrounded by spaces to match, so it is not replaced inside
				// a longer word. For example, " Hall Lamp on " with "Lamp" → "Light" gives "Hall
				// Light on", while "Lamps" would stay. String.replace changes every such
				// occurrence.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut1OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut1OffUsual.setText(offUsualSpeech);
				
			}
			
		};
		
	}

	/**
	 * Same as output 1, reading channel 1 and driving output 2's speech tags.
	 */
	private void initEditTextOut2Name() {
		
		chOut2Name = (EditText) mainView.findViewById(R.id.params_relay133_out2_name);
		
		try {
			
			Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
			String channelName = (ch1 == null)? 
					r.getString(R.string.controllers_channel_out2) :
						ch1.getName();		
			
			chOut2Name.setText(channelName);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut2Name() Exception = " + e);			
			chOut2Name.setText("");	
			
		}
		
		
		chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
		
	}

	/**
	 * Output 2 version of the name watcher. It edits etSpeechTagOut2OnUsual and
	 * etSpeechTagOut2OffUsual.
	 */
	private TextWatcher createTextWatcherForOut2Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut2(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 2
			 */
			private void addNewAliasToSpeechTagsOfOut2(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut2OnUsual.getText() + " ";
				
				
				// Same insertion index as for output 1: alias position + alias length + 2 spaces,
				// or 0 when the alias is absent.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut2OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut2OffUsual.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut2OffUsual.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 2
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias) {
				
				// Trimming both names keeps stray spaces out of the space-bounded match.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut2OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut2OffUsual.setText(offUsualSpeech);
				
			}
			
		};
		
	}	

	/**
	 * Same as output 1, reading channel 2 for output 3's name.
	 */
	private void initEditTextOut3Name() {
		
		chOut3Name = (EditText) mainView.findViewById(R.id.params_relay133_out3_name);
		
		try {
			
			Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
			String channelName = (ch1 == null)? 
					r.getString(R.string.controllers_channel_out3) :
						ch1.getName();		
			
			chOut3Name.setText(channelName);
			
			
		} catch (Exception e) {
			
			e.printStackTrace();
			MivoLinLogWriter.getInstance().addLog
			("cTwoOutTwoInParametersView initEditTextOut3Name() Exception = " + e);			
			chOut3Name.setText("");	
			
		}
		
		
		chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chOut3Name.addTextChangedListener(createTextWatcherForOut3Name());
		
	}	

	/**
	 * Output 3 version of the name watcher. It edits etSpeechTagOut3OnUsual and
	 * etSpeechTagOut3OffUsual.
	 */
	private TextWatcher createTextWatcherForOut3Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut3(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut3(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений выхода 3
			 */
			private void addNewAliasToSpeechTagsOfOut3(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии выхода
				String onUsualSpeech = " " + etSpeechTagOut3OnUsual.getText() + " ";
				// Same insertion index rule as for outputs 1 and 2.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagOut3OnUsual.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии выхода
				String offUsualSpeech = " " + etSpeechTagOut3OffUsual.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
							0;
						offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
						
						etSpeechTagOut3OffUsual.setText(offUsualSpeech);				
			}
			
			
						
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений выхода 3
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut3(String prevAlias, String newAlias) {
				
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagOut3OnUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagOut3OnUsual.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagOut3OffUsual.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagOut3OffUsual.setText(offUsualSpeech);				
			}
			
		};
		
	}	

	/**
	 * Shows channel 3's name or the localized input 1 default. There is no try/catch here, so an
	 * exception from the lookup reaches the caller.
	 */
	private void initEditTextIn1Name() {
		
		chIn1Name = (EditText) mainView.findViewById(R.id.params_relay133_in1_name);
		
		Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);		
		
		String channelName = (ch1 == null)? 
				r.getString(R.string.controllers_channel_in1) :
					ch1.getName();		
		
		chIn1Name.setText(channelName);
		chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chIn1Name.addTextChangedListener(createTextWatcherForIn1Name());
		
		
	}

	/**
	 * Name watcher for input 1. Its helper methods keep their Out1 names but rewrite
	 * etSpeechTagIn1On and etSpeechTagIn1Off.
	 */
	private TextWatcher createTextWatcherForIn1Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений входа 1
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии входа
				String onUsualSpeech = " " + etSpeechTagIn1On.getText() + " ";
				// Same insertion index rule, applied to input 1's on tag.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn1On.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии входа
				String offUsualSpeech = " " + etSpeechTagIn1Off.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
								0;
				offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn1Off.setText(offUsualSpeech);				
			}

			
			
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений входа 1
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				// Same word-bounded replacement as for the outputs.
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagIn1On.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagIn1On.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagIn1Off.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagIn1Off.setText(offUsualSpeech);
				
			}			
		};
		
	}

	/**
	 * Shows channel 4's name or the localized input 2 default, then attaches the input 2 watcher.
	 */
	private void initEditTextIn2Name() {
		
		chIn2Name = (EditText) mainView.findViewById(R.id.params_relay133_in2_name);
		
		Channel ch1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);		
		
		String channelName = (ch1 == null)? 
				r.getString(R.string.controllers_channel_in2) :
					ch1.getName();		
		
		chIn2Name.setText(channelName);
		chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
		
		chIn2Name.addTextChangedListener(createTextWatcherForIn2Name());
		
	}

	/**
	 * Name watcher for input 3, attached by initEditTextIn3Name. Its helpers rewrite
	 * etSpeechTagIn3On and etSpeechTagIn3Off.
	 */
	private TextWatcher createTextWatcherForIn3Name() {
		
		return new TextWatcher() {
			
			String prevAlias = "";
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				prevAlias = s.toString();
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				String newAlias = s.toString();
				
				if (prevAlias.equals("")) {
					addNewAliasToSpeechTagsOfOut1(newAlias);					
				} else {
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);					
				}
			}
			
			
			/**
			 * добавляет новый алиас в строки вкл/выкл для речевых сообщений входа 3
			 */
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				
				
				// вставляем новый алиас после наименования контроллера во включенном состоянии входа
				String onUsualSpeech = " " + etSpeechTagIn3On.getText() + " ";
				// Same insertion index rule, applied to input 3's on tag.
				int startPosition = (onUsualSpeech.contains(" " + controllerAlias + " "))? 
										(onUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
											0; // вставка в начало списка
				onUsualSpeech = StringHelper.insertSubstring(onUsualSpeech, " " + newAlias + " ", startPosition).trim();								
				
				etSpeechTagIn3On.setText(onUsualSpeech);

				
				
				// вставляем новый алиас после наименования контроллера в выключенном состоянии входа
				String offUsualSpeech = " " + etSpeechTagIn3Off.getText() + " ";
				startPosition = offUsualSpeech.contains(" " + controllerAlias + " ")? 
						(offUsualSpeech.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2) : 
							0;
						offUsualSpeech = StringHelper.insertSubstring(offUsualSpeech, " " + newAlias + " ", startPosition).trim();								
						
						etSpeechTagIn3Off.setText(offUsualSpeech);				
			}
			
			
						
			
			/**
			 * заменяет предыдущий на новый алиас в строках вкл/выкл для речевых сообщений входа 3
			 */
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				
				String trimPrevAlias = prevAlias.trim();
				String trimNewAlias = newAlias.trim();
				
				String onUsualSpeech = " " + etSpeechTagIn3On.getText().toString() + " ";
				
				// меняем старый алиас на новый
				onUsualSpeech = onUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();								
				etSpeechTagIn3On.setText(onUsualSpeech);
				
				
				String offUsualSpeech = " " + etSpeechTagIn3Off.getText().toString() + " ";
				
				// меняем старый алиас на новый
				offUsualSpeech = offUsualSpeech.replace(" " + trimPrevAlias + " ", " " + trimNewAlias +" ").trim();
				etSpeechTagIn3Off.setText(offUsualSpeech);				
			}
			
		};
		
	}	

  /**
   * Shows channel 5's name or the localized input 3 default, then attaches the input 3 watcher
   * after the text is set.
   */
  private void initEditTextIn3Name(){
    chIn3Name = (EditText) mainView.findViewById(R.id.params_relay133_in3_name);
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);

    String name;
    if(c3 == null){
        name = r.getString(R.string.controllers_channel_in3);
    }else{
        name = c3.getName();
    }

    chIn3Name.setText(name);
    chIn3Name.setOnFocusChangeListener(etFocusChangeListener);
    chIn3Name.addTextChangedListener(createTextWatcherForIn3Name());
}

/**
 * Name watcher for input 2, written as separate steps but with the same insert and replace rules
 * as the others.
 */
private TextWatcher createTextWatcherForIn2Name() {
    return new TextWatcher() {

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

            if(prevAlias.equals("")){
                addNewAliasToSpeechTagsOfOut1(newAlias);
            }else{
                replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

        }

        private void addNewAliasToSpeechTagsOfOut1(String newAlias){

            String speechTagOn = " " + etSpeechTagIn2On.getText() + " ";

            // The index stays 0, the start of the padded tag, unless the alias is found.
            int totalInsertIndex = 0;
            int controllerNamePartInsertIndex = 0;

            // Example: " Hall Door on " with alias "Hall" gives 0 + 4 + 2 = 6, just past " Hall ".
            if(speechTagOn.contains(" " + controllerAlias + " ")) {
                controllerNamePartInsertIndex = speechTagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                totalInsertIndex = controllerNamePartInsertIndex;
            }

            String newAliasForInsertion = " " + newAlias + " ";
            String newSpeechTagOn = StringHelper.insertSubstring(speechTagOn, newAliasForInsertion, totalInsertIndex).trim();
            etSpeechTagIn2On.setText(newSpeechTagOn);


            String speechTagOff = " " + etSpeechTagIn2Off.getText() + " ";

            // Reset before the off tag, whose alias position is found independently of the on
            // tag's.
            controllerNamePartInsertIndex = 0;
            totalInsertIndex = controllerNamePartInsertIndex;

            if(speechTagOff.contains(" " + controllerAlias + " ")) {
                controllerNamePartInsertIndex = speechTagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                totalInsertIndex = controllerNamePartInsertIndex;
            }

            String newSpeechTagOff = StringHelper.insertSubstring(speechTagOff, newAliasForInsertion, totalInsertIndex).trim();
            etSpeechTagIn2Off.setText(newSpeechTagOff);
        }

        // Replaces the old name with the new one in both input 2 tags, word-bounded by the padding
        // spaces.
        private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
            String prevAliasTrimmed = prevAlias.trim();
            String newAliasTrimmed = newAlias.trim();

            String speechTagOn = " " + etSpeechTagIn2On.getText().toString() + " ";
            String newSpeechTagOn = speechTagOn.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagIn2On.setText(newSpeechTagOn);

            String speechTagOff = " " + etSpeechTagIn2Off.getText().toString() + " ";
            String newSpeechTagOff = speechTagOff.replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim();
            etSpeechTagIn2Off.setText(newSpeechTagOff);
        }

    };
}

  /**
   * Reads command titles for the active system. With an empty system key it returns at once and
   * the command fields stay null. getAllCommandsTitles then returns empty lists for them through
   * the caught exceptions.
   */
  private void initCommandsViews(){
    String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

    if(systemKey.equals(""))return;

    initCommandsViewsOfChOut1(systemKey);
    initCommandsViewsOfChOut2(systemKey);
    initCommandsViewsOfChOut3(systemKey);

    initCommandsViewsOfChIn1(systemKey);
    initCommandsViewsOfChIn2(systemKey);
    initCommandsViewsOfChIn3(systemKey);
  }

  /**
   * Channel 0 carries the on, off, rollet open, comfort, gate open and gate part-open commands. A
   * missing channel skips all six fields.
   */
  private void initCommandsViewsOfChOut1(String systemKey){
    Channel c1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
    if(c1 == null)return;

    initEditTextChOut1CommandOn(systemKey, c1);
    initEditTextChOut1CommandOff(systemKey, c1);
    initEditTextChOut1CommandOpenRollet(systemKey, c1);
    initEditTextChOut1CommandComfort(systemKey, c1);
    initEditTextChOut1CommandOpenGate1(systemKey, c1);
    initEditTextChOut1CommandPartOpenGate1(systemKey, c1);
  }

  /**
   * Builds the channel's key from controller and channel and gets that channel's command set for
   * this system. It takes the OutOn command and shows its alias, or the localized default when the
   * command is missing or its alias is empty.
   */
  private void initEditTextChOut1CommandOn(String systemKey, Channel channel){
    chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOn.setText(value);
  }

  /**
   * Same lookup for OutOff, with the localized "off" text as the default.
   */
  private void initEditTextChOut1CommandOff(String systemKey, Channel channel){
    chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOff.setText(value);
  }

  /**
   * Same lookup for OutOpen on channel 0, used in rollet mode.
   */
  private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel channel){
    chOut1CommandOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_open_rollet);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOpenRollet.setText(value);
  }

  /**
   * Same lookup for OutComfort. getChOut1CommandsTitlesJalousieMode returns it as the third
   * jalousie title.
   */
  private void initEditTextChOut1CommandComfort(String systemKey, Channel channel){
    chOut1CommandComfort = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_comfort);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutComfort);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_comfort);
    }else{
      value = c.getAlias();
    }

    chOut1CommandComfort.setText(value);
  }

  /**
   * Reads the same OutOpen command as the rollet open field, so both fields start with the same
   * alias.
   */
  private void initEditTextChOut1CommandOpenGate1(String systemKey, Channel channel){
    chOut1CommandOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_command_open_gate1_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandOpenGate1.setText(value);
  }

  /**
   * Same lookup for OutPartOpen, with the localized part-open text as the default.
   */
  private void initEditTextChOut1CommandPartOpenGate1(String systemKey, Channel channel){
    chOut1CommandPartOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_command_part_open_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutPartOpen);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_part_open);
    }else{
      value = c.getAlias();
    }

    chOut1CommandPartOpenGate1.setText(value);
  }

  // OUT 2
  private void initCommandsViewsOfChOut2(String systemKey){
    // Channel 1 carries output 2's on, off, rollet close and gate close commands.
    Channel c2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
    if(c2 == null)return;

    initEditTextChOut2CommandOn(systemKey, c2);
    initEditTextChOut2CommandOff(systemKey, c2);
    initEditTextChOut2CommandCloseRollet(systemKey, c2);
    initEditTextChOut2CommandCloseGate1(systemKey, c2);
  }

  // OUT 3
  private void initCommandsViewsOfChOut3(String systemKey){
    // Output 3 has only on and off titles, and they are used in all four modes.
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
    if(c3 == null)return;

    initEditTextChOut3CommandOn(systemKey, c3);
    initEditTextChOut3CommandOff(systemKey, c3);
  }

  /**
   * OutOn on channel 1, with the localized "on" text as the default.
   */
  private void initEditTextChOut2CommandOn(String systemKey, Channel channel){
    chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut2CommandOn.setText(value);
  }

  /**
   * OutOff on channel 1.
   */
  private void initEditTextChOut2CommandOff(String systemKey, Channel channel){
    chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut2CommandOff.setText(value);
  }

  /**
   * OutOn on channel 2.
   */
  private void initEditTextChOut3CommandOn(String systemKey, Channel channel){
    chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_command_on);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOn);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_on);
    }else{
      value = c.getAlias();
    }

    chOut3CommandOn.setText(value);
  }

  /**
   * OutOff on channel 2.
   */
  private void initEditTextChOut3CommandOff(String systemKey, Channel channel){
    chOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_command_off);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutOff);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_off);
    }else{
      value = c.getAlias();
    }

    chOut3CommandOff.setText(value);
  }

  /**
   * OutClose on channel 1, used in rollet mode.
   */
  private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel channel){
    chOut2CommandCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_command_close_rollet);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutClose);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_close);
    }else{
      value = c.getAlias();
    }

    chOut2CommandCloseRollet.setText(value);
  }

  /**
   * Also reads OutClose on channel 1, so it starts with the same alias as the rollet close field.
   */
  private void initEditTextChOut2CommandCloseGate1(String systemKey, Channel channel){
    chOut2CommandCloseGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_command_close_gate1);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.OutClose);

    String value;
    if(c == null || c.getAlias().equals("")){
      value = r.getString(R.string.controllers_but_close);
    }else{
      value = c.getAlias();
    }

    chOut2CommandCloseGate1.setText(value);
  }

  /**
   * Inputs use channel 3 and the InActive and InInactive command types.
   */
  private void initCommandsViewsOfChIn1(String systemKey){
      Channel c1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
      if(c1 == null)return;

      initEditTextChIn1CommandOnActive(systemKey, c1);
      initEditTextChIn1CommandOnInactive(systemKey, c1);
  }

  /**
   * Shows the InActive alias or the localized "active" text.
   */
  private void initEditTextChIn1CommandOnActive(String systemKey, Channel channel){
    chIn1CommandActive = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_command_active);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn1CommandActive.setText(value);
  }

  /**
   * Shows the InInactive alias or the localized "inactive" text.
   */
  private void initEditTextChIn1CommandOnInactive(String systemKey, Channel channel){
    chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_command_inactive);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn1CommandInactiveUsualMode.setText(value);
  }

  /**
   * Input 2's commands come from channel 4.
   */
  private void initCommandsViewsOfChIn2(String systemKey){
    Channel c2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
    if(c2 == null)return;

    initEditTextChIn2CommandOnActive(systemKey, c2);
    initEditTextChIn2CommandOnInactive(systemKey, c2);
  }

  private void initEditTextChIn2CommandOnActive(String systemKey, Channel channel){
    chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_command_active_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn2CommandActiveUsualMode.setText(value);
  }

  private void initEditTextChIn2CommandOnInactive(String systemKey, Channel channel){
    chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_command_inactive_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn2CommandInactiveUsualMode.setText(value);
  }

  /**
   * Input 3's commands come from channel 5.
   */
  private void initCommandsViewsOfChIn3(String systemKey){
    Channel c3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 5);
    if(c3 == null)return;

    initEditTextChIn3CommandOnActive(systemKey, c3);
    initEditTextChIn3CommandOnInactive(systemKey, c3);
  }

  private void initEditTextChIn3CommandOnActive(String systemKey, Channel channel){
    chIn3CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_command_active_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InActive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_active);
    }else{
      value = c.getAlias();
    }

    chIn3CommandActiveUsualMode.setText(value);
  }

  private void initEditTextChIn3CommandOnInactive(String systemKey, Channel channel){
    chIn3CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_command_inactive_usual_mode);

    // установка значения поля
    String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

    Set<ChannelCommand_v2> channelCommands_v2 = ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, chKey);
    ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(channelCommands_v2, ChannelCommandType.InInactive);

    String value;

    if(c == null || c.getAlias().equals("")) {
      value = r.getString(R.string.controllers_state_inactive);
    }else{
      value = c.getAlias();
    }

    chIn3CommandInactiveUsualMode.setText(value);
  }

  /**
   * Runs after the name fields are filled, because each default tag includes the input's current
   * name.
   */
  private void initEditTextOfSpeechTagsInChannels(){
    initEditTextSpeechTagIn1On();
    initEditTextSpeechTagIn1Off();
    initEditTextSpeechTagIn2On();
    initEditTextSpeechTagIn2Off();
    initEditTextSpeechTagIn3On();
    initEditTextSpeechTagIn3Off();
  }

	// Получаем ссылку на вью с настраиваемыми параметрами
	private void initEditTextSpeechTagIn1On() {
		etSpeechTagIn1On = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_speech_tag_on);
		// The saved tag is the title of parameter -107. A missing parameter, or a title of exactly
		// five spaces, counts as unset, and the default alias + input 1 name + on-word is built,
		// such as "Hall Door on".
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
		}
		// An empty result becomes a single space, so the field is never set to empty text here.
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn1On.setText(speechTag);		
	}

	private void initEditTextSpeechTagIn1Off() {
		etSpeechTagIn1Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in1_speech_tag_off);
		// Input 1 off tag, parameter -108, with the off-word default.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn1Off.setText(speechTag);	
	}

	private void initEditTextSpeechTagIn2On() {
		etSpeechTagIn2On = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_speech_tag_on);
		// Input 2 on tag, parameter -109.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn2On.setText(speechTag);		
	}

	private void initEditTextSpeechTagIn2Off() {
		etSpeechTagIn2Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in2_speech_tag_off);
		// Input 2 off tag, parameter -110.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn2Off.setText(speechTag);		
	}

	private void initEditTextSpeechTagIn3On() {
		etSpeechTagIn3On = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_speech_tag_on);
		// Input 3 on tag, parameter -111.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn3Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn3On.setText(speechTag);		
	}

	private void initEditTextSpeechTagIn3Off() {
		etSpeechTagIn3Off = (EditText) mainView.findViewById(R.id.et_params_relay133_in3_speech_tag_off);
		// Input 3 off tag, parameter -112.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getIn3Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagIn3Off.setText(speechTag);		
	}

	/**
	 * Usual-mode output tags, -101..-106. getSpeechTagsOfChannelsUsual saves all six, while the
	 * other modes save only -105 and -106.
	 */
	private void initEditTextOfSpeechTagsUsual() {
		initEditTextSpeechTagOut1OnUsual();
		initEditTextSpeechTagOut1OffUsual();
		initEditTextSpeechTagOut2OnUsual();
		initEditTextSpeechTagOut2OffUsual();
		initEditTextSpeechTagOut3OnUsual();
		initEditTextSpeechTagOut3OffUsual();
	}

	private void initEditTextSpeechTagOut1OnUsual() {
		etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_speech_tag_on);
		// Output 1 on tag, parameter -101. The default combines the alias, output 1's name and the
		// on-word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut1OnUsual.setText(speechTag);		
	}

	private void initEditTextSpeechTagOut1OffUsual() {
		etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out1_speech_tag_off);
		// Output 1 off tag, parameter -102.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut1OffUsual.setText(speechTag);
	}

	private void initEditTextSpeechTagOut2OnUsual() {
		etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_speech_tag_on);
		// Output 2 on tag, parameter -103.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut2OnUsual.setText(speechTag);		
	}

	private void initEditTextSpeechTagOut2OffUsual() {
		etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out2_speech_tag_off);
		// Output 2 off tag, parameter -104.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());		
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut2OffUsual.setText(speechTag);		
	}

	private void initEditTextSpeechTagOut3OnUsual() {
		etSpeechTagOut3OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_speech_tag_on);
		// Output 3 on tag, parameter -105.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut3Name() + " " + speechTagOn;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut3OnUsual.setText(speechTag);		
	}

	private void initEditTextSpeechTagOut3OffUsual() {
		etSpeechTagOut3OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay133_out3_speech_tag_off);
		// Output 3 off tag, parameter -106.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + getOut3Name() + " " + speechTagOff;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOut3OffUsual.setText(speechTag);		
	}

	// для роллет
	private void initEditTextOfSpeechTagsRollet() {
		// Rollet tags have no channel name in their defaults, only the alias and the action word.
		initEditTextSpeechTagOpenRollet();
		initEditTextSpeechTagCloseRollet();
	}

	private void initEditTextSpeechTagOpenRollet() {
		etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_open_rollet);
		// Rollet open tag, parameter -113. The default is alias + " " + the opening word.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOpenRollet.setText(speechTag);		
	}

	private void initEditTextSpeechTagCloseRollet() {
		etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_close_rollet);
		// Rollet close tag, parameter -114.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagClose;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagCloseRollet.setText(speechTag);		
	}

	// для шлагбаома
	private void initEditTextOfSpeechTagsGate1() {
		// Gate tags are -120..-122, loaded here and saved by getSpeechTagsOfChannelsGate1.
		initEditTextSpeechTagOpenGate1();
		initEditTextSpeechTagCloseGate1();
		initEditTextSpeechTagPartOpenGate1();
	}

	private void initEditTextSpeechTagOpenGate1() {
		etSpeechTagOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_open_gate1);
		// Gate open tag, parameter -120. It uses the same opening word as the rollet default.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-120, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagOpenGate1.setText(speechTag);		
	}

	private void initEditTextSpeechTagCloseGate1() {
		etSpeechTagCloseGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_close_gate1);
		// Gate close tag, parameter -121.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-121, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagClose;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagCloseGate1.setText(speechTag);		
	}

	private void initEditTextSpeechTagPartOpenGate1() {
		etSpeechTagPartOpenGate1 = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_part_open_gate1);
		// Gate part-open tag, parameter -122.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-122, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagPartOpen;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagPartOpenGate1.setText(speechTag);		
	}

	// для жалюзи
	private void initEditTextOfSpeechTagsJalousie() {
		// Jalousie tags are -115..-119, in the order lift, lower, turn up, turn down, comfort.
		initEditTextSpeechTagLift();
		initEditTextSpeechTagLower();
		initEditTextSpeechTagTurnUp();
		initEditTextSpeechTagTurnDown();	
		initEditTextSpeechTagComfort();
	}

	private void initEditTextSpeechTagLift() {
		etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_lift);
		// Jalousie lift tag, parameter -115.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagLift;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagLift.setText(speechTag);		
	}

	private void initEditTextSpeechTagLower() {
		etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_lower);
		// Jalousie lower tag, parameter -116.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagLower;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagLower.setText(speechTag);		
	}

	private void initEditTextSpeechTagTurnUp() {
		etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_turn_up);
		// Jalousie turn-up tag, parameter -117.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagTurnUp;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagTurnUp.setText(speechTag);		
	}

	private void initEditTextSpeechTagTurnDown() {
		etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_turn_down);
		// Jalousie turn-down tag, parameter -118.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagTurnDown;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagTurnDown.setText(speechTag);		
	}

	private void initEditTextSpeechTagComfort() {
		etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_relay133_speech_tag_comfort);
		// Jalousie comfort tag, parameter -119.
		ControllersParameter param = ControllersParametersHelper.getParamByNumber(-119, controller.getParameters());
		String speechTag = "";
		if (param != null && !param.getTitle().equals(
				"     ")) {
			speechTag = param.getTitle();			
		} else {
			speechTag = controller.getAlias() + " " + speechTagComfort;
		}
		if (speechTag.equals("")) speechTag = " ";
		if (speechTag.equals("")) speechTag = " ";
		etSpeechTagComfort.setText(speechTag);		
	}

	/**
	 * Channel indexes passed to Relay33Helper follow the numbering given in the comment below.
	 */
	private void initChbVisibility() {
		initChbVisibilityOut1_Usual();
		initChbVisibilityOut2_Usual();
		initChbVisibilityOut3_Usual();
		initChbVisibilityIn1();
		initChbVisibilityIn2();
		initChbVisibilityIn3();
	}

	// номера каналов: 0..2 - выходы 1..3, 3..5 - входы 1..3
	private void initChbVisibilityOut1_Usual() {
		// These boxes are found through this view's findViewById and are assigned regardless of
		// hardwareParamsDisable.
		chbVisibilityOut1_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out1_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 0);
		chbVisibilityOut1_Usual.setChecked(visible);	
	}

	private void initChbVisibilityOut2_Usual() {
		chbVisibilityOut2_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out2_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 1);
		chbVisibilityOut2_Usual.setChecked(visible);
	}	

	private void initChbVisibilityOut3_Usual() {
		chbVisibilityOut3_Usual = (CheckBox) findViewById(R.id.chb_params_relay133_out3_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 2);
		chbVisibilityOut3_Usual.setChecked(visible);
	}

	private void initChbVisibilityIn1() {
		chbVisibilityIn1 = (CheckBox) findViewById(R.id.chb_params_relay133_in1_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 3);
		chbVisibilityIn1.setChecked(visible);
	}

	private void initChbVisibilityIn2() {
		chbVisibilityIn2 = (CheckBox) findViewById(R.id.chb_params_relay133_in2_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 4);
		chbVisibilityIn2.setChecked(visible);
	}	

	private void initChbVisibilityIn3() {
		chbVisibilityIn3 = (CheckBox) findViewById(R.id.chb_params_relay133_in3_visibility_usual);
		boolean visible = Relay33Helper
				.getInstance()
				.isChannelVisible(controller.getParameters(), 5);
		chbVisibilityIn3.setChecked(visible);
	}

	/**
	 * Builds the hardware parameters to send. The combined mode-and-flags value goes under
	 * PARAM_NUMBER_MODE_OF_CONTROLLER, then parameters 1..17 (plus 18 and 19 in jalousie) come
	 * from the branch for the current mode bits. With hardware params disabled it returns an empty
	 * map before touching any field. Mode bits outside 0..3 leave only the mode entry.
	 */
	@Override
	public Map<Integer, Integer> getAllControllerParameters() {
		if (hardwareParamsDisable)
			return new HashMap<Integer, Integer>();
		
		Map<Integer, Integer> data = new HashMap<>();
		
		// получение настроечных параметров в зависимости от режима работы контроллера
		// (Стандарт, Роллета, Жалюзи, Шлагбаум)
		int modeAndFlags = getModeAndFlags(mMode);
		// Written for each mode, so the flags byte is always saved together with the mode.
		data.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
		byte modeBits = ControllersParametersHelper.getModeBits(mMode);
		switch (modeBits) {
		case 0:
			setParamsForUsualMode(data);
			break;
		case 1:
			setParamsForRolletMode(data);
			break;
		case 2:
			setParamsForJalousieMode(data);
			break;
		case 3:
			setParamsForGate1Mode(data);	
			break;
		}	
		
		return data;
	}

	// код типа режима работы, соответственно, значению в спиннере
	private int getModeCodeBySpinnerMode() {
		// Positions 1..3 map to the same codes. Anything else, including -1 when nothing is
		// selected, gives 0, the usual mode.
		int spinnerPosition = getValueOfSpinnerItem(relayMode);
		switch (spinnerPosition) {
		case 1:
			return 1;
		case 2: 
			return 2;
		case 3: 
			return 3;			
		default:
			return 0;
		}
	}

    /**
     * Returns -1 when the mode parameter is missing. It hides the mode panels only if mainView
     * already exists, which it does not when called from initObjects. Otherwise Relay33Helper
     * turns the stored value into the mode code.
     */
    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        if(null == modeParam) {
            if (mainView != null) hideParamsOfAllModes();
            return -1;
        }

        int mode = Relay33Helper.getInstance().getModeCode(modeParam.getValue());

        return mode;
    }

    /**
     * Packs two bytes: element 0 is the mode byte from getModeByte(mode) and element 1 the flags
     * from the check boxes. Converter.byteArrayToInt with false joins them into the stored int.
     * initSpinnerRelayMode later pulls the mode back out with getModeByte.
     */
    private int getModeAndFlags(int mode) {
        byte[] modeAndFlagsArray = new byte[2];
        modeAndFlagsArray[0] = ControllersParametersHelper.getModeByte(mode);
        modeAndFlagsArray[1] = getFlagsByte();

        return Converter.byteArrayToInt(modeAndFlagsArray, false);
    }

    /**
     * Starts from 0 and adds each flag through ControllersParametersHelper. Internet control and
     * scenarios are written as "disable" flags, so they take the inverse of their boxes. The diode
     * flag takes the ModBUS box directly.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        boolean securityByRolletModeStatus = false;

        // The security flag is the rollet security box in mode bits 1 and false otherwise. This
        // also keeps the box from being read in other modes, where it may never have been
        // assigned.
        if(ControllersParametersHelper.getModeBits(mMode) == 1) {
            securityByRolletModeStatus = chbSecurityModeRollet.isChecked();
        }

        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, securityByRolletModeStatus);

        return flagsByte;
    }

    /**
     * Writes each output as four consecutive numbers (type, delay on, delay off, initial state):
     * output 1 → 1..4, output 2 → 5..8, output 3 → 9..12. Inputs 1 and 2 write type and link as
     * 13/14 and 15/16. Input 3 packs both into 17.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> map) {
        map.put(1, getOut1TypeValue());
        map.put(2, getOut1DelayOnValue());
        map.put(3, getOut1DelayOffValue());
        map.put(4, getOut1InitValue());

        map.put(5, getOut2TypeValue());
        map.put(6, getOut2DelayOnValue());
        map.put(7, getOut2DelayOffValue());
        map.put(8, getOut2InitValue());

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, getIn1TypeValue());
        map.put(14, getIn1Link());

        map.put(15, getIn2TypeValue());
        map.put(16, getIn2Link());

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Outputs 1 and 2 get fixed type 5 and initial state 0, and share the impulse time and block
     * timeout. Inputs 1 and 2 get fixed type 4. Type 5 is what getTypeValueBySpinnerValue gives an
     * output at position 0 (1 | 4), and 4 what it gives an input at position 0 (0 | 4). Output 3
     * and input 3 keep their own values.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> map) {
        int impulseTime = getImpulseTime();
        int blockTimeout = getBlockTimeout();
        // Position 0 of the rollet link spinner is treated as unlinked. The values 1 and 2 written
        // otherwise are the positions of channels 0 and 1 in the usual-mode link list.
        boolean isInChannelsUnlinkedInRolletMode = isInChannelsUnlinkedInRolletMode();
        // In1 -> link 1, In2 -> link 2, or 0 when the inputs are unlinked
        int linkIn1 = (!isInChannelsUnlinkedInRolletMode) ? 1 : 0;
        int linkIn2 = (!isInChannelsUnlinkedInRolletMode) ? 2 : 0;

        map.put(1, 5);
        map.put(2, impulseTime);
        map.put(3, blockTimeout);
        map.put(4, 0);

        map.put(5, 5);
        map.put(6, impulseTime);
        map.put(7, blockTimeout);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, 4);
        map.put(14, linkIn1);

        map.put(15, 4);
        map.put(16, linkIn2);

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Output 1 is the lift channel (parameters 2 and 3 hold the lift times) and output 2 the
     * rotation channel (6 and 7). Parameters 18 and 19 hold the comfort percentage and step count
     * as plain integers, not tenths.
     */
    private void setParamsForJalousieMode(Map<Integer, Integer> map) {
        int liftMaxTime = getLiftMaxTime();
        int liftBlockTime = getLiftBlockTime();
        int rotationMaxTime = getRotationMaxTime();
        int rotationBlockTime = getRotationBlockTime();
        int comfortLowerTime = getComfortLowerTime();
        int comfortRotationStepsCount = getComfortRotationStepsCount();

        // True at spinner position 0, so position 0 writes link 0 and position 1 writes 1 and 2.
        // This matches rollet mode and the load side, where a stored 0 selects position 0.
        boolean isInChannelsLinkedInJalousieMode = isInChannelsLinkedInJalousieMode();
        // In1 -> link 1, In2 -> link 2, or 0 when the first spinner item is selected
        int linkIn1 = (!isInChannelsLinkedInJalousieMode) ? 1 : 0;
        int linkIn2 = (!isInChannelsLinkedInJalousieMode) ? 2 : 0;

        map.put(1, 5);
        map.put(2, liftMaxTime);
        map.put(3, liftBlockTime);
        map.put(4, 0);

        map.put(5, 5);
        map.put(6, rotationMaxTime);
        map.put(7, rotationBlockTime);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(18, comfortLowerTime);
        map.put(19, comfortRotationStepsCount);

        map.put(13, 4);
        map.put(14, linkIn1);

        map.put(15, 4);
        map.put(16, linkIn2);

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Block times (3 and 7) and input links (14 and 16) are written as 0. Output 1 holds the
     * command impulse time in 2 and output 2 the part-open time in 6.
     */
    private void setParamsForGate1Mode(Map<Integer, Integer> map) {
        int commandImpulseTime = getCommandImpulseTime_Gate1();
        int partOpenTime = getPartOpenTime_Gate1();

        map.put(1, 5);
        map.put(2, commandImpulseTime);
        map.put(3, 0);
        map.put(4, 0);

        map.put(5, 5);
        // Output 2's delay-on slot carries the part-open time in this mode.
        map.put(6, partOpenTime);        // gate 1 part open time
        map.put(7, 0);
        map.put(8, 0);

        map.put(9, getOut3TypeValue());
        map.put(10, getOut3DelayOnValue());
        map.put(11, getOut3DelayOffValue());
        map.put(12, getOut3InitValue());

        map.put(13, 4);
        map.put(14, 0);

        map.put(15, 4);
        map.put(16, 0);

        map.put(17, getIn3TypeAndLinkValue());
    }

    /**
     * Outputs pass false as the first argument, which sets bit 1 in the stored type.
     */
    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut3TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut3Type));
    }

    /**
     * Inputs pass true, leaving bit 1 clear.
     */
    private int getIn1TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn1Type));
    }

    private int getIn2TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn2Type));
    }

    /**
     * Packs input 3's type into element 0 and its link into element 1. initSpinnerTypeChIn3 and
     * initSpinnerLinkChIn3 read parameter 17 back in this layout.
     */
    private int getIn3TypeAndLinkValue() {
        byte[] typeAndLinkArr = new byte[2];
        typeAndLinkArr[0] = (byte) getIn3TypeValue();
        typeAndLinkArr[1] = (byte) getIn3Link();

        return Converter.byteArrayToInt(typeAndLinkArr, false);
    }

    private int getIn3TypeValue() {
        return getTypeValueBySpinnerValue(true, getValueOfSpinnerItem(chIn3Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Converts the initial-state position back to the stored value, the reverse of
     * getPositionByInitValue used on load.
     */
    private int getOut1InitValue() {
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

    private int getOut3DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    private int getOut3InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
    }

    /**
     * The selected index, or -1 when nothing is selected.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Converts the shown value to tenths: "2.5" → 2.5 × 10 = 25, and intValue drops any fraction
     * that remains. Text that does not parse, including an empty field, is logged and saved as 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();
        int valueDelayTime = 0;
        try {
            Double delayTime = Double.valueOf(valueStr);
            delayTime *= 10;
            valueDelayTime = delayTime.intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }

        return valueDelayTime;
    }

    /**
     * The link position is saved unchanged, so 1 and 2 mean the first and second outputs in the
     * usual link list.
     */
    private int getIn1Link() {
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }

    /**
     * Position 1 on the two-entry list means output 3.
     */
    private int getIn3Link() {
        return getValueOfSpinnerItem(chIn3Link);
    }

    private int getImpulseTime() {
        return getValueOfTimeEditTextItem(impulseTime);
    }

    private int getBlockTimeout() {
        return getValueOfTimeEditTextItem(blockTimeout);
    }

    private int getLiftMaxTime() {
        return getValueOfTimeEditTextItem(etLiftMaxTime);
    }

    private int getLiftBlockTime() {
        return getValueOfTimeEditTextItem(etLiftBlockTime);
    }

    private int getRotationMaxTime() { return getValueOfTimeEditTextItem(etRotationMaxTime); }

    private int getRotationBlockTime() {
        return getValueOfTimeEditTextItem(etRotationBlockTime);
    }

    /**
     * Reads the comfort percentage as a whole number for parameter 18.
     */
    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    private int getCommandImpulseTime_Gate1() {     return getValueOfTimeEditTextItem(etCommandImpulseTime_Gate1); }

    private int getPartOpenTime_Gate1() {     return getValueOfTimeEditTextItem(etPartOpenTime_Gate1); }

    /**
     * Parses a whole number. Empty text or "0" returns 0 without parsing. Other text that
     * Integer.valueOf rejects, such as "4.5", is logged and also returns 0.
     */
    private int getValueOfEditTextItem(EditText editText) {
        int retValue = 0;

        String valueStr = editText.getText().toString();
        if(!valueStr.equals("") && !valueStr.equals("0")) {
            try {
                retValue = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }

        return retValue;
    }

    /**
     * True at position 0 of the rollet link spinner.
     */
    private boolean isInChannelsUnlinkedInRolletMode() {
        boolean isUnlinked = false;

        int valueLinked = chInLinkRolletMode.getSelectedItemPosition();
        if(valueLinked == 0) {
            isUnlinked = true;
        }

        return isUnlinked;
    }

    /**
     * True at position 0 of the jalousie link spinner; setParamsForJalousieMode writes link 0 in
     * that case.
     */
    private boolean isInChannelsLinkedInJalousieMode() {
        boolean isLinked = false;

        int linkValue = chInLinkJalousieMode.getSelectedItemPosition();
        if(linkValue == 0) {
            isLinked = true;
        }

        return isLinked;
    }

    /**
     * Collects app-side settings keyed by negative numbers: -1..-6 the names, -7..-12 the
     * visibility strings, the speech status, the two connection tags and the current mode's
     * channel tags. The tag keys match the numbers the init methods read, so saved tags come back
     * on the next load.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-1, getOut1Name());
        map.put(-2, getOut2Name());
        map.put(-3, getOut3Name());

        map.put(-4, getIn1Name());
        map.put(-5, getIn2Name());
        map.put(-6, getIn3Name());

        map.put(-7, getVisibilityOut1());
        map.put(-8, getVisibilityOut2());
        map.put(-9, getVisibilityOut3());

        map.put(-10, getVisibilityIn1());
        map.put(-11, getVisibilityIn2());
        map.put(-12, getVisibilityIn3());

        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        map.putAll(getSpeechTagsOfConnection());
        map.putAll(getSpeechTagsOfChannelsByMode());

        return map;
    }

    private String getOut1Name() {
        String out1Name = chOut1Name.getText().toString();
        return out1Name;
    }

    private String getOut2Name() {
        String out2Name = chOut2Name.getText().toString();
        return out2Name;
    }

    private String getOut3Name() {
        String out3Name = chOut3Name.getText().toString();
        return out3Name;
    }

    private String getIn1Name() {
        String in1Name = chIn1Name.getText().toString();
        return in1Name;
    }

    private String getIn2Name() {
        String in2Name = chIn2Name.getText().toString();
        return in2Name;
    }

    private String getIn3Name() {
        String in3Name = chIn3Name.getText().toString();
        return in3Name;
    }

    /**
     * Saved as the literal strings "speech_enable" or "speech_disable", depending on the speech
     * box.
     */
    private String getParamValueSpeechEnable() {
        String valueStr = "speech_disable";

        if(chbSpeechStatus.isChecked()) {
            valueStr = "speech_enable";
        }

        return valueStr;
    }

    /**
     * Both connection tags are saved in all modes, whatever the mode panel shown.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return map;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Only the current mode's channel tags are returned. In rollet mode, for example, -101..-104
     * are absent, so output 1 and 2's usual tags are left out of the save. Mode bits outside 0..3
     * give an empty map.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        int modeBits = ControllersParametersHelper.getModeBits(mMode);

        switch (modeBits) {
            case 0: {
                return getSpeechTagsOfChannelsUsual();
            }
            case 1: {
                return getSpeechTagsOfChannelsRollet();
            }
            case 2: {
                return getSpeechTagsOfChannelsJalousie();
            }
            case 3: {
                return getSpeechTagsOfChannelsGate1();
            }

        }
        return new HashMap<Integer, String>();
    }

    /**
     * All twelve usual tags: outputs -101..-106 and inputs -107..-112.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-101, getSpeechTagOut1OnUsual());
        map.put(-102, getSpeechTagOut1OffUsual());

        map.put(-103, getSpeechTagOut2OnUsual());
        map.put(-104, getSpeechTagOut2OffUsual());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());

        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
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

    private String getSpeechTagOut3OnUsual() {
        return etSpeechTagOut3OnUsual.getText().toString();
    }

    private String getSpeechTagOut3OffUsual() {
        return etSpeechTagOut3OffUsual.getText().toString();
    }

    private String getSpeechTagIn1On() { return etSpeechTagIn1On.getText().toString(); }

    private String getSpeechTagIn1Off() { return etSpeechTagIn1Off.getText().toString(); }

    private String getSpeechTagIn2On() { return etSpeechTagIn2On.getText().toString(); }

    private String getSpeechTagIn2Off() { return etSpeechTagIn2Off.getText().toString(); }

    private String getSpeechTagIn3On() { return etSpeechTagIn3On.getText().toString(); }

    private String getSpeechTagIn3Off() { return etSpeechTagIn3Off.getText().toString(); }

    /**
     * Rollet open and close (-113, -114), plus output 3 and the input tags, which are shared with
     * the usual mode.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-113, getSpeechTagOpenRollet());
        map.put(-114, getSpeechTagCloseRollet());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());

        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    /**
     * Gate tags -120..-122, plus the same output 3 and input tags as the other non-usual modes.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsGate1() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-120, getSpeechTagOpenGate1());
        map.put(-121, getSpeechTagCloseGate1());
        map.put(-122, getSpeechTagPartOpenGate1());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());
        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagOpenGate1() {
        return etSpeechTagOpenGate1.getText().toString();
    }

    private String getSpeechTagCloseGate1() {
        return etSpeechTagCloseGate1.getText().toString();
    }

    private String getSpeechTagPartOpenGate1() {
        return etSpeechTagPartOpenGate1.getText().toString();
    }

    /**
     * Jalousie tags -115..-119, plus output 3 and the input tags.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie() {
        Map<Integer, String> map = new HashMap<Integer, String >();

        map.put(-115, getSpeechTagLift());
        map.put(-116, getSpeechTagLower());
        map.put(-117, getSpeechTagTurnUp());
        map.put(-118, getSpeechTagTurnDown());
        map.put(-119, getSpeechTagComfort());

        map.put(-105, getSpeechTagOut3OnUsual());
        map.put(-106, getSpeechTagOut3OffUsual());
        map.put(-107, getSpeechTagIn1On());
        map.put(-108, getSpeechTagIn1Off());

        map.put(-109, getSpeechTagIn2On());
        map.put(-110, getSpeechTagIn2Off());

        map.put(-111, getSpeechTagIn3On());
        map.put(-112, getSpeechTagIn3Off());

        return map;
    }

    private String getSpeechTagLift() {
        return etSpeechTagLift.getText().toString();
    }

    private String getSpeechTagLower() {
        return etSpeechTagLower.getText().toString();
    }

    private String getSpeechTagTurnUp() {
        return etSpeechTagTurnUp.getText().toString();
    }

    private String getSpeechTagTurnDown() {
        return etSpeechTagTurnDown.getText().toString();
    }

    private String getSpeechTagComfort() {
        return etSpeechTagComfort.getText().toString();
    }

    /**
     * Returns title lists keyed by channel index 0..5 for the current mode. Mode bits outside 0..3
     * give an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        int modeBits = ControllersParametersHelper.getModeBits(mMode);

        switch (modeBits) {
            case 0: {
                return getAllCommandsTitlesForUsualMode();
            }
            case 1: {
                return getAllCommandsTitlesForRolletMode();
            }
            case 2: {
                return getAllCommandsTitlesForJalousieMode();
            }
            case 3: {
                return getAllCommandsTitlesForGate1Mode();
            }
        }

        return new HashMap<Integer, ArrayList<String>>();
    }

    /**
     * Reports mMode as is, including -1 when the stored mode parameter was missing.
     */
    @Override
    public int getControllerModeCode() {
        return mMode;
    }

    /**
     * This view does nothing with channel groups, controller time, live channel states or
     * parameter updates, so the form is not refreshed by these callbacks.
     */
    @Override
    public void addChannelsGroups(Collection<String> scannedChGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> selectedChannelGroupsToRemove) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> hashMapIdControllerAndTicksLast) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> hashMapIdControllerAndChannelsList) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> hashMapIdControllerAndParametersList) {

    }

    /**
     * This view never reports that it is waiting for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Stores the new alias first, so later channel-name edits anchor on it. Then it either
     * prepends the alias, when there was no previous one, or swaps it word for word in the speech
     * tags.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String controllerAlias) {
        this.controllerAlias = controllerAlias;
        if (prevAlias.equals("")) { // no previous alias: prepend the new one
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        } else { // replace the previous alias with the new one
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, controllerAlias);
        }
    }

    /**
     * No allowable values are offered for this controller's channels.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    /**
     * Prepends "alias " to the connection, output 1 and 2, input, rollet, jalousie and gate tags.
     * An exception is logged and skips the remaining fields, leaving the ones already updated
     * changed.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String controllerAlias) {
        try {
            String strSpeechTagOfConnected = controllerAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(strSpeechTagOfConnected);

            String strSpeechTagOfDisonnected = controllerAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(strSpeechTagOfDisonnected);

            ////////////////////////// add controllerAlias to TagSpeech of commands ///////////////////////////////

            String strSpeechTagOfCommandAsOut1On = controllerAlias + " " + etSpeechTagOut1OnUsual.getText().toString();
            etSpeechTagOut1OnUsual.setText(strSpeechTagOfCommandAsOut1On);

            String strSpeechTagOfCommandAsOut1Off = controllerAlias + " " + etSpeechTagOut1OffUsual.getText().toString();
            etSpeechTagOut1OffUsual.setText(strSpeechTagOfCommandAsOut1Off);

            String strSpeechTagOfCommandAsOut2On = controllerAlias + " " + etSpeechTagOut2OnUsual.getText().toString();
            etSpeechTagOut2OnUsual.setText(strSpeechTagOfCommandAsOut2On);

            String strSpeechTagOfCommandAsOut2Off = controllerAlias + " " + etSpeechTagOut2OffUsual.getText().toString();
            etSpeechTagOut2OffUsual.setText(strSpeechTagOfCommandAsOut2Off);

            String strSpeechTagOfCommandAsIn1On = controllerAlias + " " + etSpeechTagIn1On.getText().toString();
            etSpeechTagIn1On.setText(strSpeechTagOfCommandAsIn1On);

            String strSpeechTagOfCommandAsIn1Off = controllerAlias + " " + etSpeechTagIn1Off.getText().toString();
            etSpeechTagIn1Off.setText(strSpeechTagOfCommandAsIn1Off);

            String strSpeechTagOfCommandAsIn2On = controllerAlias + " " + etSpeechTagIn2On.getText().toString();
            etSpeechTagIn2On.setText(strSpeechTagOfCommandAsIn2On);

            String strSpeechTagOfCommandAsIn2Off = controllerAlias + " " + etSpeechTagIn2Off.getText().toString();
            etSpeechTagIn2Off.setText(strSpeechTagOfCommandAsIn2Off);

            String strSpeechTagOfCommandAsIn3On = controllerAlias + " " + etSpeechTagIn3On.getText().toString();
            etSpeechTagIn3On.setText(strSpeechTagOfCommandAsIn3On);

            String strSpeechTagOfCommandAsIn3Off = controllerAlias + " " + etSpeechTagIn3Off.getText().toString();
            etSpeechTagIn3Off.setText(strSpeechTagOfCommandAsIn3Off);

            String strSpeechTagOfCommandOpenRollet = controllerAlias + " " + etSpeechTagOpenRollet.getText().toString();
            etSpeechTagOpenRollet.setText(strSpeechTagOfCommandOpenRollet);

            String strSpeechTagOfCommandCloseRollet = controllerAlias + " " + etSpeechTagCloseRollet.getText().toString();
            etSpeechTagCloseRollet.setText(strSpeechTagOfCommandCloseRollet);

            ////////////////////////// add controllerAlias to TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandLift = controllerAlias + " " + etSpeechTagLift.getText().toString();
            etSpeechTagLift.setText(strSpeechTagOfCommandLift);

            String strSpeechTagOfCommandLower = controllerAlias + " " + etSpeechTagLower.getText().toString();
            etSpeechTagLower.setText(strSpeechTagOfCommandLower);

            String strSpeechTagOfCommandTurnUp = controllerAlias + " " + etSpeechTagTurnUp.getText().toString();
            etSpeechTagTurnUp.setText(strSpeechTagOfCommandTurnUp);

            String strSpeechTagOfCommandTurnDown = controllerAlias + " " + etSpeechTagTurnDown.getText().toString();
            etSpeechTagTurnDown.setText(strSpeechTagOfCommandTurnDown);

            String strSpeechTagOfCommandComfort = controllerAlias + " " + etSpeechTagComfort.getText().toString();
            etSpeechTagComfort.setText(strSpeechTagOfCommandComfort);

            ////////////////////////// add controllerAlias to TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandOpenGate1 = controllerAlias + " " + etSpeechTagOpenGate1.getText().toString();
            etSpeechTagOpenGate1.setText(strSpeechTagOfCommandOpenGate1);

            String strSpeechTagOfCommandCloseGate1 = controllerAlias + " " + etSpeechTagCloseGate1.getText().toString();
            etSpeechTagCloseGate1.setText(strSpeechTagOfCommandCloseGate1);

            String strSpeechTagOfCommandPartOpenGate1 = controllerAlias + " " + etSpeechTagPartOpenGate1.getText().toString();
            etSpeechTagPartOpenGate1.setText(strSpeechTagOfCommandPartOpenGate1);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Trims both aliases, pads each tag with spaces and replaces " old " with " new ". For
     * example, "Hall connected" with "Hall" → "Home" becomes "Home connected", while "Hallway
     * connected" is left alone. It covers the same tags as the prepend method.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevControllerAlias, String controllerAlias) {
        try {
            // Trimming keeps stray spaces in the aliases from breaking the space-bounded match.
            prevControllerAlias = prevControllerAlias.trim();
            controllerAlias = controllerAlias.trim();

            String strSpeechTagOfConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            strSpeechTagOfConnected = strSpeechTagOfConnected.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagConnected.setText(strSpeechTagOfConnected);

            String strSpeechTagOfDisonnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            strSpeechTagOfDisonnected = strSpeechTagOfDisonnected.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagDisconnected.setText(strSpeechTagOfDisonnected);

            ////////////////////////// replace controllerAlias in TagSpeech of commands ///////////////////////////////

            String strSpeechTagOfCommandAsOut1On = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut1On = strSpeechTagOfCommandAsOut1On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut1OnUsual.setText(strSpeechTagOfCommandAsOut1On);

            String strSpeechTagOfCommandAsOut1Off = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut1Off = strSpeechTagOfCommandAsOut1Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut1OffUsual.setText(strSpeechTagOfCommandAsOut1Off);

            String strSpeechTagOfCommandAsOut2On = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut2On = strSpeechTagOfCommandAsOut2On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut2OnUsual.setText(strSpeechTagOfCommandAsOut2On);

            String strSpeechTagOfCommandAsOut2Off = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
            strSpeechTagOfCommandAsOut2Off = strSpeechTagOfCommandAsOut2Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOut2OffUsual.setText(strSpeechTagOfCommandAsOut2Off);

            String strSpeechTagOfCommandAsIn1On = " " + etSpeechTagIn1On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn1On = strSpeechTagOfCommandAsIn1On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn1On.setText(strSpeechTagOfCommandAsIn1On);

            String strSpeechTagOfCommandAsIn1Off = " " + etSpeechTagIn1Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn1Off = strSpeechTagOfCommandAsIn1Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn1Off.setText(strSpeechTagOfCommandAsIn1Off);

            String strSpeechTagOfCommandAsIn2On = " " + etSpeechTagIn2On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn2On = strSpeechTagOfCommandAsIn2On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn2On.setText(strSpeechTagOfCommandAsIn2On);

            String strSpeechTagOfCommandAsIn2Off = " " + etSpeechTagIn2Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn2Off = strSpeechTagOfCommandAsIn2Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn2Off.setText(strSpeechTagOfCommandAsIn2Off);

            String strSpeechTagOfCommandAsIn3On = " " + etSpeechTagIn3On.getText().toString() + " ";
            strSpeechTagOfCommandAsIn3On = strSpeechTagOfCommandAsIn3On.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn3On.setText(strSpeechTagOfCommandAsIn3On);

            String strSpeechTagOfCommandAsIn3Off = " " + etSpeechTagIn3Off.getText().toString() + " ";
            strSpeechTagOfCommandAsIn3Off = strSpeechTagOfCommandAsIn3Off.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagIn3Off.setText(strSpeechTagOfCommandAsIn3Off);

            String strSpeechTagOfCommandOpenRollet = " " + etSpeechTagOpenRollet.getText().toString() + " ";
            strSpeechTagOfCommandOpenRollet = strSpeechTagOfCommandOpenRollet.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOpenRollet.setText(strSpeechTagOfCommandOpenRollet);

            String strSpeechTagOfCommandCloseRollet = " " + etSpeechTagCloseRollet.getText().toString() + " ";
            strSpeechTagOfCommandCloseRollet = strSpeechTagOfCommandCloseRollet.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagCloseRollet.setText(strSpeechTagOfCommandCloseRollet);

            ////////////////////////// replace controllerAlias in TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommandLift = " " + etSpeechTagLift.getText().toString() + " ";
            strSpeechTagOfCommandLift = strSpeechTagOfCommandLift.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagLift.setText(strSpeechTagOfCommandLift);

            String strSpeechTagOfCommandLower = " " + etSpeechTagLower.getText().toString() + " ";
            strSpeechTagOfCommandLower = strSpeechTagOfCommandLower.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagLower.setText(strSpeechTagOfCommandLower);

            String strSpeechTagOfCommandTurnUp = " " + etSpeechTagTurnUp.getText().toString() + " ";
            strSpeechTagOfCommandTurnUp = strSpeechTagOfCommandTurnUp.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagTurnUp.setText(strSpeechTagOfCommandTurnUp);

            String strSpeechTagOfCommandTurnDown = " " + etSpeechTagTurnDown.getText().toString() + " ";
            strSpeechTagOfCommandTurnDown = strSpeechTagOfCommandTurnDown.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagTurnDown.setText(strSpeechTagOfCommandTurnDown);

            String strSpeechTagOfCommandComfort = " " + etSpeechTagComfort.getText().toString() + " ";
            strSpeechTagOfCommandComfort = strSpeechTagOfCommandComfort.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagComfort.setText(strSpeechTagOfCommandComfort);

            ////////////////////////// replace controllerAlias in TagSpeech of COMMAND ///////////////////////////////

            String strSpeechTagOfCommand_OpenGate1 = " " + etSpeechTagOpenGate1.getText().toString() + " ";
            strSpeechTagOfCommand_OpenGate1 = strSpeechTagOfCommand_OpenGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagOpenGate1.setText(strSpeechTagOfCommand_OpenGate1);

            String strSpeechTagOfCommand_CloseGate1 = " " + etSpeechTagCloseGate1.getText().toString() + " ";
            strSpeechTagOfCommand_CloseGate1 = strSpeechTagOfCommand_CloseGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagCloseGate1.setText(strSpeechTagOfCommand_CloseGate1);

            String strSpeechTagOfCommand_PartOpenGate1 = " " + etSpeechTagPartOpenGate1.getText().toString() + " ";
            strSpeechTagOfCommand_PartOpenGate1 = strSpeechTagOfCommand_PartOpenGate1.replace(" " + prevControllerAlias + " ", " " + controllerAlias + " ").trim();
            etSpeechTagPartOpenGate1.setText(strSpeechTagOfCommand_PartOpenGate1);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    // keys 0-2 are the outputs, keys 3-5 the inputs
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // Output 3 and the inputs use the same title lists in all four modes; only outputs 1 and 2
        // change with the mode.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
        commandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    /**
     * The list order is on, off. A null field, for example when no commands were loaded, throws
     * inside the try, and the list is cleared so callers get an empty list rather than a partial
     * one.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOn.getText().toString());
            out_1_commandsTitles.add(chOut1CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesUsualMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandOn.getText().toString());
            out_2_commandsTitles.add(chOut2CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesUsualMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    /**
     * Output 3's on and off titles, shared by all mode maps.
     */
    private ArrayList<String> getChOut3CommandsTitles() {
        ArrayList<String> out_3_commandsTitles = new ArrayList<>();
        try {
            out_3_commandsTitles.add(chOut3CommandOn.getText().toString());
            out_3_commandsTitles.add(chOut3CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut3CommandsTitlesUsualMode() Exception = " + e);
            out_3_commandsTitles.clear();
        }
        return out_3_commandsTitles;
    }

    /**
     * The input order is active then inactive.
     */
    private ArrayList<String> getChIn1CommandsTitles() {
        ArrayList<String> in_1_commandsTitles = new ArrayList<>();
        try {
            in_1_commandsTitles.add(chIn1CommandActive.getText().toString());
            in_1_commandsTitles.add(chIn1CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitles() Exception = " + e);
            in_1_commandsTitles.clear();
        }
        return in_1_commandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitles() {
        ArrayList<String> in_2_commandsTitles = new ArrayList<>();
        try {
            in_2_commandsTitles.add(chIn2CommandActiveUsualMode.getText().toString());
            in_2_commandsTitles.add(chIn2CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitles() Exception = " + e);
            in_2_commandsTitles.clear();
        }
        return in_2_commandsTitles;
    }

    private ArrayList<String> getChIn3CommandsTitles() {
        ArrayList<String> in_3_commandsTitles = new ArrayList<>();
        try {
            in_3_commandsTitles.add(chIn3CommandActiveUsualMode.getText().toString());
            in_3_commandsTitles.add(chIn3CommandInactiveUsualMode.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn3CommandsTitles() Exception = " + e);
            in_3_commandsTitles.clear();
        }
        return in_3_commandsTitles;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesRolletMode());
        commandsTitles.put(1, getChOut2CommandsTitlesRolletMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    /**
     * In rollet mode output 1 has a single title, open; output 2 below has a single close.
     */
    private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOpenRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesRolletMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandCloseRollet.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesRolletMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesJalousieMode());
        commandsTitles.put(1, getChOut2CommandsTitlesJalousieMode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    /**
     * The lift and turn-up titles are fixed localized strings, and only the comfort title comes
     * from an editable field.
     */
    private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(r.getString(R.string.controllers_but_lift));
            out_1_commandsTitles.add(r.getString(R.string.controllers_but_turn_up));
            out_1_commandsTitles.add(chOut1CommandComfort.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesJalousieMode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    /**
     * Both titles are fixed localized strings, so there is no editable field to read here.
     */
    private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(r.getString(R.string.controllers_but_lower));
            out_2_commandsTitles.add(r.getString(R.string.controllers_but_turn_down));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesJalousieMode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForGate1Mode(){
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();
        commandsTitles.put(0, getChOut1CommandsTitlesGate1Mode());
        commandsTitles.put(1, getChOut2CommandsTitlesGate1Mode());
        commandsTitles.put(2, getChOut3CommandsTitles());
        commandsTitles.put(3, getChIn1CommandsTitles());
        commandsTitles.put(4, getChIn2CommandsTitles());
        commandsTitles.put(5, getChIn3CommandsTitles());
        return commandsTitles;
    }

    /**
     * The gate titles are open then part-open for output 1; output 2 has close only.
     */
    private ArrayList<String> getChOut1CommandsTitlesGate1Mode(){
        ArrayList<String> out_1_commandsTitles = new ArrayList<>();
        try {
            out_1_commandsTitles.add(chOut1CommandOpenGate1.getText().toString());
            out_1_commandsTitles.add(chOut1CommandPartOpenGate1.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesGate1Mode() Exception = " + e);
            out_1_commandsTitles.clear();
        }
        return out_1_commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesGate1Mode(){
        ArrayList<String> out_2_commandsTitles = new ArrayList<>();
        try {
            out_2_commandsTitles.add(chOut2CommandCloseGate1.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesGate1Mode() Exception = " + e);
            out_2_commandsTitles.clear();
        }
        return out_2_commandsTitles;
    }

    private String getVisibilityOut1() {
        return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
    }

    private String getVisibilityOut2() {
        return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
    }

    /**
     * Output 3's visibility follows its box in all modes, unlike outputs 1 and 2. A missing box
     * counts as "visible".
     */
    private String getVisibilityOut3() {
        if (chbVisibilityOut3_Usual == null)
            return "visible";
        return (chbVisibilityOut3_Usual.isChecked())? "visible":"gone";
    }

    /**
     * Inputs follow their boxes whatever the mode, and a missing box counts as "visible".
     */
    private String getVisibilityIn1() {
        if (chbVisibilityIn1 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn1);
    }

    private String getVisibilityIn2() {
        if (chbVisibilityIn2 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn2);
    }

    private String getVisibilityIn3() {
        if (chbVisibilityIn3 == null)
            return "visible";
        return getVisibilityOfInChannel(chbVisibilityIn3);
    }

    // an output is hidden only in mode 0 and when its check box is unchecked
    private String getVisibilityOfOutChannel(CheckBox chbVisibilityOutChannel){
        // Outputs 1 and 2 are reported "visible" in every mode other than usual, whatever the box
        // says. In rollet mode, for example, an unchecked box still yields "visible".
        if (chbVisibilityOutChannel == null)
            return "visible";
        return (ControllersParametersHelper.getModeBits(mMode) != 0
                || chbVisibilityOutChannel.isChecked())? "visible":"gone";
    }

    private String getVisibilityOfInChannel(CheckBox chbVisibilityInChannel){
        if (chbVisibilityInChannel == null)
            return "visible";
        return (chbVisibilityInChannel.isChecked())? "visible":"gone";
    }

    /**
     * Builds the stored type as bit flags: 1 when the channel is an output (first argument false),
     * plus 4 when the spinner is at position 0. Outputs give 5 or 1 and inputs 4 or 0. The fixed 5
     * and 4 written in the non-usual modes are the position-0 results.
     */
    private int getTypeValueBySpinnerValue(boolean isOutsideClicked, int inOutByUDSpinner) {
        int typeValue = 0;

        typeValue |= (isOutsideClicked ? 0 : 1);
        typeValue |= (inOutByUDSpinner == 0 ? 4 : 0);

        return typeValue;
    }
}
