/*
 * Builds the parameters screen for a controller with two output and two input channels, and turns
 * what the user edits back into numbered controller parameters, UI strings and command titles. The
 * main layout is inflated once, and one of four mode sections (usual, rollet, jalousie, curtain)
 * is inflated into paramsByModeContainer, chosen from the stored mode parameter or from the relay
 * mode spinner. Each section's views are then bound and filled from controller parameters, channel
 * names and the active system's channel commands, with resource strings as fallbacks. The field
 * mMode is the shared state: the spinner listener writes it before showing a section, and the
 * name, speech tag, command title and parameter getters branch on its mode bits so they read only
 * that section's views. Text watchers keep time and count fields within their rules, and they
 * rewrite speech tags when a channel name or the controller alias changes.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay22Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.dialogs.DialogWizardDelayOnRollet;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import android.widget.AdapterView;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import android.text.InputType;
import android.widget.CompoundButton;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import android.text.Editable;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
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
import java.util.LinkedHashMap;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.NumberHelper;
import java.util.Collection;

/**
 * Parameters screen for the two-output, two-input relay controllers: spinner adapters,
 * drawables, speech tags, and the toggles for the usual-mode sections.
 */
public class TwoOutTwoInParametersView extends ControllerParametersViewBase implements DialogWizardDelayOnRollet.IDialogWizardDelayOnRollet {

    private static final String TAG = "1m_c" + TwoOutTwoInParametersView.class.getSimpleName();
    private static final String TAG_LOG = "cTwoOutTwoInParametersView ";

    private static final int INDEX_LINK_MODE_ROLLET_UNLINKED = 0;
    private static final int INDEX_LINK_MODE_ROLLET_LINKED_TWO_BUTTONS = 1;
    private static final int INDEX_LINK_MODE_ROLLET_LINKED_SINGLE_BUTTON = 2;

    /**
     * Header of output 1's block in the usual-mode section. It is rebound by initLlChOut1UsualMode
     * each time that section is inflated, because the previous header is discarded along with the
     * old section.
     */
    private TextView tvChOut1UsualMode;
    /**
     * Text fields of the main layout and of all four mode sections. A field stays null until the
     * init method for its section runs. After a mode switch it keeps pointing at the view of the
     * section that was removed, so getters must read only the fields of the section that mMode
     * selects.
     */
    private EditText chOut1Name, chOut2Name,
            chOut1DelayOn, chOut1DelayOff,
            chOut2DelayOn, chOut2DelayOff,
            chOut1CommandOn, chOut1CommandOff, chOut1CommandOpenRollet, chOut1CommandOpenCurtain, chOut1CommandPartOpenCurtain,
            chOut1CommandComfort,
            chOut2CommandOn, chOut2CommandOff, chOut2CommandCloseRollet, chOut2CommandCloseCurtain,
            chIn1Name, chIn2Name,
            chIn1NameCurtainMode, chIn1CommandActiveCurtainMode, chIn1CommandInactiveCurtainMode,
            chIn2NameCurtainMode, chIn2CommandActiveCurtainMode, chIn2CommandInactiveCurtainMode,
            chIn1NameJalousieMode, chIn1CommandActiveJalousieMode, chIn1CommandInactiveJalousieMode,
            chIn2NameJalousieMode, chIn2CommandActiveJalousieMode, chIn2CommandInactiveJalousieMode,
            chIn1NameRolletMode, chIn1CommandActiveRolletMode, chIn1CommandInactiveRolletMode,
            chIn2NameRolletMode, chIn2CommandActiveRolletMode, chIn2CommandInactiveRolletMode,
            chIn1CommandActiveUsualMode, chIn1CommandInactiveUsualMode,
            chIn2CommandActiveUsualMode, chIn2CommandInactiveUsualMode,
            etImpulseTime_Rollet, etBlockTimeout_Rollet, etSpeechTagOpenRollet, etSpeechTagCloseRollet,
            etCommandImpulseTime_Curtain, etPartOpenTime_Curtain,
            etComfortRotationStepsCount, etComfortLowerPercentage,
            etLiftMaxTime, etLiftBlockTime, etRotationMaxTime, etRotationBlockTime,
            etSpeechTagIn1OffUsual, etSpeechTagIn2OffUsual, etSpeechTagIn1OnUsual, etSpeechTagIn2OnUsual,
            etSpeechTagOut1OffUsual, etSpeechTagOut1OnUsual, etSpeechTagOut2OffUsual, etSpeechTagOut2OnUsual,
            etSpeechTagConnected, etSpeechTagDisconnected,
            etSpeechTagIn1OffRollet, etSpeechTagIn1OffCurtain, etSpeechTagIn2OffRollet, etSpeechTagIn2OffCurtain,
            etSpeechTagIn1OnRollet, etSpeechTagIn1OnCurtain, etSpeechTagIn2OnRollet, etSpeechTagIn2OnCurtain,
            etSpeechTagOpenCurtain, etSpeechTagPartOpenCurtain, etSpeechTagCloseCurtain, etSpeechTagComfort,
            etSpeechTagIn1OffJalousie, etSpeechTagIn1OnJalousie, etSpeechTagIn2OffJalousie, etSpeechTagIn2OnJalousie,
            etSpeechTagLower, etSpeechTagLift, etSpeechTagTurnDown, etSpeechTagTurnUp;
    /**
     * relayMode and spDisplayMode are looked up right after the main layout is inflated; the other
     * spinners are looked up only when their mode section is shown. The type, initial value and
     * usual link spinners stay null while hardware params are hidden, because their init methods
     * return before the lookup.
     */
    private Spinner chOut1Type, chOut1InitValue,
            chOut2Type, chOut2InitValue,
            chIn1Type, chIn2Type,
            relayMode, spDisplayMode,
            chIn1Link, chInLinkRolletMode, chIn2Link, chInLinkJalousieMode;


    /**
     * Flag checkboxes read by getFlagsByte. They are bound only when hardware params are shown,
     * and getAllControllerParameters returns before reaching getFlagsByte otherwise, so they are
     * never read while null.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * One visibility checkbox per input and per mode, because each section layout carries its own
     * copy; the outputs have one only in the usual section. All copies for an input start from the
     * same stored channel visibility, and getVisibilityIn1 and getVisibilityIn2 read the copy for
     * the current mode.
     */
    private CheckBox chbVisibilityIn1_Usual, chbVisibilityIn2_Usual,
            chbVisibilityOut1_Usual, chbVisibilityOut2_Usual,
            chbVisibilityIn1_Rollet, chbVisibilityIn2_Rollet,
            chbVisibilityIn1_Jalousie, chbVisibilityIn2_Jalousie,
            chbVisibilityIn1_Curtain, chbVisibilityIn2_Curtain;

    /**
     * Speech on/off checkbox in the main layout. initCheckBoxSpeech rebinds it, resets it to the
     * stored setting and attaches a new listener each time it runs.
     */
    private CheckBox chbSpeechStatus;
    /**
     * Header text views of the collapsible blocks, one per block and mode. Each one is looked up
     * again whenever its section is inflated, since the old header goes away with the old section.
     */
    private TextView tvRolletParams, tvCurtainParams, tvJalousieParams,
            tvChOut2UsualMode,
            tvChIn1UsualMode,
            tvChIn2UsualMode,
            tvChIn1RolletMode,
            tvChIn2RolletMode,
            tvChIn1CurtainMode,
            tvChIn2CurtainMode,
            tvChIn1JalousieMode,
            tvChIn2JalousieMode;
    /**
     * Security checkbox of the rollet section. getFlagsByte reads it only when the mode bits are
     * 1, so in other modes it may be null without harm.
     */
    private CheckBox chbSecurityModeRollet;
    /**
     * Root of the main layout. Most lookups go through it, which also reaches views inside the
     * mode section container because that container is one of its descendants.
     */
    private View mainView;
    /**
     * Holder of the current mode section. Every show method empties it before inflating its own
     * layout, so the views of only one section are attached at a time.
     */
    private ViewGroup paramsByModeContainer;


    /**
     * Adapters built once in initObjects and reused on every mode switch. The type adapter is
     * shared by four spinners and the link and initial value adapters by two each, so each list
     * must suit every spinner that uses it.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes, spinnerArrayAdapterInitValues,
            spinnerArrayAdapterInLink, spinnerArrayAdapterRelayMode,
            spinnerArrayAdapterDisplayMode,
            spinnerArrayAdapterInLinkRolletMode, spinnerArrayAdapterInLinkJalousieMode;
    /**
     * Resources of the view's context. They are set first in initObjects because nearly every
     * later init step reads strings from them.
     */
    private Resources r;
    /**
     * Delay titles shown when an output is of trigger type; the type spinner listeners swap
     * between this pair and the impulse pair.
     */
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    /**
     * Delay titles shown when an output is of impulse type.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    /**
     * Set from the firmware version before any view is filled. When true, time fields show seconds
     * with one decimal, values are stored as tenths of a second and zero is allowed; when false,
     * fields take whole numbers and empty or zero input is stored as 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;
    /**
     * Controller alias that speech tags are built around. Channel-name watchers insert a new name
     * right after it, and onControllerAliasChanged swaps it for the new alias.
     */
    private String controllerAlias;
    /**
     * Chevron icons: the down arrow marks a collapsed block and the up arrow an expanded one. Both
     * are created once and set on every header.
     */
    private Drawable arrowDown;
    // Иконки-стрелки раскрытия/скрытия блоков параметров
    private Drawable arrowUp;
    /**
     * Default words used to build a speech tag when the stored one is missing or blank. Channel
     * tags are built as alias, channel name and word; the open, close, lift and similar tags as
     * alias and word.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagOpen;
    private String speechTagClose;
    /**
     * Last wizard dialog opened, kept so that another tap on the wizard button does not open a
     * second one while the first is showing.
     */
    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;
    private String speechTagPartOpen;
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;
    /**
     * Replaced in initObjects with the stored mode code, or with -1 when the controller has no
     * mode parameter. Branches on the current section go through getModeBits(mMode) rather than
     * the raw value.
     */
    private int mMode = 0; // Usual mode as default value

    /**
     * The order here matters: the decimal flag must be known before any field is filled, and
     * initObjects must build the adapters, icons, default strings and mMode before initViews
     * inflates and fills the views.
     */
    public TwoOutTwoInParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity parent) {
        super(context, inflater, parentViewGroup, controller, parent);
        canUseDecimalTimeoutAndZeroTimeout = Relay22Helper.canUseDecimalTimeout(controller.getFirmwareVersion());
        initObjects();
        initViews();
    }

    private void initObjects() {
        // Resources come from the view's context, while the adapters below are created with the
        // application context.
        r = getContext().getResources();
        initDelayOnOffTitleStrings();

        // Adapters are built before any spinner exists, so every later initSpinner call has its
        // adapter ready.
        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initSpinnerAdapterDisplayMode();

        // Icons must exist before any block header is bound, because each header sets the down
        // arrow as soon as it is looked up.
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

        // Snapshot of the alias at construction. The name watchers look for this alias in the tags
        // until onControllerAliasChanged replaces it.
        controllerAlias = controller.getAlias();

        // At this point mainView is still null, so when the mode parameter is missing,
        // getModeCodeByControllerParam skips hiding views and only returns -1. initViews hides the
        // sections later, once the views exist.
        mMode = getModeCodeByControllerParam();
    }

    /**
     * Loads both title pairs once, so a type change in a spinner only swaps texts already held in
     * fields.
     */
    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);

    }

    /**
     * The two Roller types get their own title list. initSpinnerRelayMode and its listener shift
     * positions by one for them, so position 0 of that list stands for mode code 1.
     */
    private void initSpinnerAdapterRelayMode() {

        ArrayList<String> titlesArrayList ;

                if( (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M) ){
                    titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_roller_mode)));
                }else{
                    titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));

                }

        // The adapter is created with the application context; the closed spinner uses the simple
        // item layout and the dropdown rows the layout set next.
        spinnerArrayAdapterRelayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    /**
     * Position 0 is read as impulse and position 1 as trigger, both by the type spinner code on
     * load and by getTypeValueBySpinnerValue when collecting.
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Positions are translated to and from stored initial values by getPositionByInitValue and
     * getInitValueByPosition, so the list order has to match those helpers.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Built from channel names so that the selected position is the link value itself, which
     * getIn1Link and getIn2Link return unchanged.
     */
    private void initSpinnerAdapterInLink() {
        ArrayList<String> titlesArrayList = createLinksForInChannels();
        spinnerArrayAdapterInLink = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The three controller types in the condition read this spinner with three positions through
     * getSelectedIndexInChannelsLinkedRolletMode_Relay22. Other types use it as two states,
     * position 0 for unlinked and any other position for linked.
     */
    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> rolletModeLinks;

        if(controller.getType() == ControllerType.Relay122 || (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M) ){
            rolletModeLinks = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode_relay22)));
        }else{
            rolletModeLinks = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        }
        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, rolletModeLinks); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Jalousie mode reuses the general rollet link list for every controller type, and
     * isInChannelsLinkedInJalousieMode tests for position 0.
     */
    private void initSpinnerAdapterInLinkJalousieMode() {
        ArrayList<String> jalousieModeLinks = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkJalousieMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, jalousieModeLinks); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInLinkJalousieMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * The selected position of this list is stored as text under UI key -9 by getDisplayMode.
     */
    private void initSpinnerAdapterDisplayMode() {
      final  ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList( r.getStringArray(R.array.display_modes_console_animation)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item,titlesArrayList);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    /**
     * Position 0 is the no-link entry and positions 1 and 2 carry the names of channels 0 and 1.
     * The names are read once at construction, so renaming an output in the form does not change
     * this list.
     */
    private ArrayList<String> createLinksForInChannels() {
        ArrayList<String> inChannelsLinks = new ArrayList<>();
        inChannelsLinks.add(r.getString(R.string.controllers_channel_no_link));
        inChannelsLinks.add(controller.getChannel(0).getName());
        inChannelsLinks.add(controller.getChannel(1).getName());
        return inChannelsLinks;
    }

    /**
     * Vector icons are loaded through the compat loader, which also works on platform versions
     * without built-in vector drawable support; no theme is passed.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Inflates without attaching and then adds the result to this view, so parentViewGroup only
     * supplies layout parameters and the main layout becomes this view's child.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out, parentViewGroup, false);

        addView(mainView);


        // Mode sections are inflated into this container, so it must be found before any show
        // method runs.
        paramsByModeContainer = mainView.findViewById(R.id.params_relay122_mode_params_container);

        // enableTransitionType is available from API 16 on. Enabling CHANGING animates size
        // changes inside the main container, such as a block being expanded or collapsed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {    // automate use of transitions api
            ViewGroup mainContainer = findViewById(R.id.params_relay122_main_container);
            LayoutTransition layoutTransition = mainContainer.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        // The relay mode spinner is set up even when hardware params are hidden. When they are
        // shown, this spinner's selection listener is what inflates the first mode section,
        // because showParamsByMode is not called below in that case.
        initSpinnerRelayMode();
        initSpinnerDisplayMode();
        // With hardware params hidden, the flag containers and the relay mode selector are removed
        // from the layout and their checkboxes are never bound.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
        }else{
            // Checkbox states come from the flag bits of the mode parameter value.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }



        // The connection tags are in the main layout and filled whether or not hardware params are
        // shown.
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The relay mode spinner is hidden here, so the section for the stored mode is shown
        // directly.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }
        // With no mode parameter, both the section container and the visual block are hidden;
        // because this runs after the call above, it also hides anything that call showed.
        if(mMode == -1) hideParamsOfAllModes();
        // Runs after the section is in place, so the speech rows inside it get the visibility that
        // matches the stored speech setting.
        initCheckBoxSpeech();
        // Replaces fonts across the whole main layout; sections inflated later get their own call
        // in each show method.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

    }

    /**
     * Shows the section matching the mode bits of mMode. For example, bits 2 inflate the jalousie
     * section; bits outside 0 to 3 hide every section.
     */
    private void showParamsByMode() {
        byte mode = ControllersParametersHelper.getModeBits(mMode);

        // 0 - usual, 1 - rollet, 2 - jalousie, 3 - curtain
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
        }

        // Applies the speech setting to the speech rows of the section just inflated.
        initCheckBoxSpeech();
    }

    /**
     * Hides both the section container and the visual block. The show methods make the container
     * visible again before inflating.
     */
    private void hideParamsOfAllModes(){
        paramsByModeContainer.setVisibility(View.GONE);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
    }

    /**
     * Binds output 1's header in the usual section and turns it into a toggle for its block: a
     * visible block is hidden and gets the down arrow, a hidden block is shown and gets the up
     * arrow. The header starts with the down arrow whatever visibility the block has in the
     * layout.
     */
    private void initLlChOut1UsualMode() {
        tvChOut1UsualMode = findViewById(R.id.tv_relay_param_out1_container_usual_mode);

        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The block is looked up on each click rather than kept in a field, so the handler
                // works on the copy in the section that is currently inflated.
                if (TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Same toggle as for output 1, applied to output 2's block in the usual section.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = findViewById(R.id.tv_relay_param_out2_container_usual_mode);

        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The block's current visibility decides the direction of the toggle, so repeated
                // clicks alternate between shown and hidden.
                if (TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });
    }


    /**
     * Same toggle for input 1's block in the usual section.
     */
    private void initLlChIn1UsualMode() {
        tvChIn1UsualMode = findViewById(R.id.tv_relay_param_in1_container_usual_mode);

        tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Same toggle for input 2's block in the usual section.
     */
    private void initLlChIn2UsualMode() {
        tvChIn2UsualMode = findViewById(R.id.tv_relay_param_in2_container_usual_mode);

        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    TwoOutTwoInParametersView.this.findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Toggle for the block that holds the rollet timing fields.
     */
    private void initLlParamsRolletMode() {
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);
        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up through this view on each click, like the other toggles, so it always
                // reaches the rollet block of the section that is currently inflated.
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
     * Toggle for input 1's block in the rollet section.
     */
    private void initLlChIn1RolletMode() {
        tvChIn1RolletMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_rollet_mode);
        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 2's block in the rollet section.
     */
    private void initLlChIn2RolletMode() {
        tvChIn2RolletMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_rollet_mode);
        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_rollet_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 1's block in the jalousie section.
     */
    private void initLlChIn1JalousieMode() {
        tvChIn1JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_jalousie_mode);
        tvChIn1JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Toggle for input 2's block in the jalousie section.
     */
    private void initLlChIn2JalousieMode() {
        tvChIn2JalousieMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_jalousie_mode);
        tvChIn2JalousieMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2JalousieMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Toggle for input 1's block in the curtain section, whose view ids use the gate1 suffix.
     */
    private void initLlChIn1CurtainMode() {
        tvChIn1CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_gate1_mode);
        tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in1_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for input 2's block in the curtain section, with gate1 ids.
     */
    private void initLlChIn2CurtainMode() {
        tvChIn2CurtainMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_gate1_mode);
        tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2CurtainMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_param_in2_container_gate1_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2CurtainMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_gate1_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Toggle for the block that holds the jalousie lift, rotation and comfort fields.
     */
    private void initLlParamsJalousieMode() {
        tvJalousieParams = (TextView) findViewById(R.id.tv_relay_param_params_container_jalousie_mode);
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
     * Toggle for the block that holds the curtain timing fields, with gate1 ids.
     */
    private void initLlParamsCurtainMode() {
        tvCurtainParams = (TextView) findViewById(R.id.tv_relay_param_params_container_gate1_mode);
        tvCurtainParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvCurtainParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Display mode spinner. Its position comes from the mode byte of UI parameter -9, which
     * getAllUiParameters writes back under the same key. Without that parameter the spinner is
     * left without an adapter.
     */
    private void initSpinnerDisplayMode() {
        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_relay122_display_mode);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-9, controller.getParameters());
        if(parameter == null)
            return;
        byte mode = ControllersParametersHelper.getModeByte(parameter.getValue());

        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, mode);
    }

    // Спиннер режима работы каналов
    private void initSpinnerRelayMode() {
        // The position comes from the mode byte of the mode parameter. Without that parameter the
        // spinner gets neither adapter nor listener, so no section is ever inflated from here.
        relayMode = (Spinner) mainView.findViewById(R.id.params_relay122_relay_mode);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(parameter == null)
            return;
        int mode = ControllersParametersHelper.getModeByte(parameter.getValue());

        // Для контроллеров Roller100_1M и Roller110_1M позиции спиннера сдвинуты на 1 относительно режима
        if((controller.getType() == ControllerType.Roller100_1M || controller.getType() == ControllerType.Roller110_1M)
                && mode > 0)
            mode--;
        // Example for a Roller type: stored mode 2 selects position 1, while mode 0 stays at
        // position 0 because of the mode > 0 test.
        initSpinner(relayMode, spinnerArrayAdapterRelayMode, mode);

        // Also runs when the spinner first reports its selection, which is how the stored mode's
        // section appears when hardware params are shown.
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Для контроллеров Roller100_1M и Roller110_1M позиции спиннера сдвинуты на 1 относительно режима
                if(controller.getType() == ControllerType.Roller100_1M || controller.getType() == ControllerType.Roller110_1M)
                    position++;

                switch (position) {
                    case 0: {   // обычный режим
                        // mMode is set before the section is shown, because the default speech
                        // tags built inside the show method call getIn1Name and getIn2Name, which
                        // pick the name field by mMode.
                        mMode = 0;
                        showUsualMode();
                        break;
                    }
                    case 1: {   // режим "Рольставни"
                        mMode = 1;
                        showRolletMode();
                        break;
                    }
                    case 2: {   // режим "Жалюзи"
                        mMode = 2;
                        showJalousieMode();
                        break;
                    }
                    case 3: {   // режим "Ворота"
                        mMode = 3;
                        showCurtainMode();
                        break;
                    }
                    // Positions beyond 3 fall back to the usual section and mode code 0.
                    default: {
                        mMode = 0;
                        showUsualMode();
                        break;
                    }
                }

                // Applies the speech checkbox state to the speech rows of the section just
                // inflated.
                initCheckBoxSpeech();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the section with the usual layout and binds its views. Every init call below looks
     * up views in the new layout, so they must follow the inflate. The name fields are filled
     * before the speech tags because the default tags read the names.
     */
    private void showUsualMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        // The old section's views are dropped first; inflating with attach set to true then adds
        // the new layout straight into the container.
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_standard, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        // The visual block is used only by the rollet section, so it is hidden here.
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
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
        // Command fields of all modes are looked up, and those missing from this layout are
        // skipped by their null checks.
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
     * Switches to the rollet section. The visual block is shown only when FeaturesVisual reports
     * rollet animation for this controller.
     */
    private void showRolletMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_rollet, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(FeaturesVisual.isAnimation_RolletMode(controller) ? View.VISIBLE : View.GONE);
        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();
        // Input names are filled before initEditTextOfSpeechTagsRollet, whose default input tags
        // read them through getIn1Name and getIn2Name.
        initEditTextIn1Name_Rollet();
        initEditTextIn2Name_Rollet();
        initCommandsViews();
        initEditTextOfSpeechTagsRollet();
        // The wizard reads the impulse and block fields when it is tapped; both are bound a few
        // lines further down, before any tap can happen.
        initButWizardDelayOn();
        initEditTextImpulseTimeRollet();
        initEditTextBlockTimeout_Rollet();
        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();
        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }

    /**
     * Switches to the jalousie section, which holds lift, rotation and comfort settings along with
     * the input names and tags.
     */
    private void showJalousieMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_jalousie, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
        initLlParamsJalousieMode();
        initLlChIn1JalousieMode();
        initLlChIn2JalousieMode();
        initEditTextIn1Name_Jalousie();
        initEditTextIn2Name_Jalousie();
        initCommandsViews();
        // Tags are filled after the input names, since the default input tags read them.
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

    /**
     * Switches to the curtain section, which is inflated from the gate1 layout.
     */
    private void showCurtainMode() {
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_gate1, paramsByModeContainer, true);
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
        initLlParamsCurtainMode();
        initLlChIn1CurtainMode();
        initLlChIn2CurtainMode();
        initEditTextIn1Name_Curtain();
        initEditTextIn2Name_Curtain();
        initCommandsViews();
        // Tags are filled after the input names, since the default input tags read them.
        initEditTextOfSpeechTagsCurtain();
        initEditTextTimeOfCommandImpulse_Curtain();
        initEditTextTimeOfPartOpen_Curtain();
        initChbVisibilityIn1_Curtain();
        initChbVisibilityIn2_Curtain();
    }

    /**
     * Output 1 type spinner, filled from parameter 1: an impulse type selects position 0 and
     * anything else position 1. Its listener keeps the off-command row and the delay titles in
     * step with the selection.
     */
    private void initSpinnerTypeChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE); // GONE - View не занимает на экране место
            return;
        }

        chOut1Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_type);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(parameter == null)
            return;
        int mode = ChannelsHelper.isImpulseByType(parameter.getValue()) ? 0 : 1;

        initSpinnerType(chOut1Type, mode);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {    // режим "Реле с фиксацией"
                    showOffTitleOut1();

                    // Trigger outputs get the trigger pair of titles on both delay fields of
                    // output 1.
                    setDelayOnOffTitlesForTriggerMode(1);
                } else {   // режим "Импульс"
                    hideOffTitleOut1();

                    // Impulse outputs get the impulse pair of titles on both delay fields of
                    // output 1.
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The off-command row applies to trigger outputs only, so the impulse type hides it.
     */
    private void hideOffTitleOut1() {
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.GONE);
    }

    /**
     * Brings the off-command row back when output 1 switches to trigger.
     */
    private void showOffTitleOut1() {
        mainView.findViewById(R.id.params_relay122_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 2's counterpart of hideOffTitleOut1.
     */
    private void hideOffTitleOut2() {
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.GONE);
    }

    /**
     * Output 2's counterpart of showOffTitleOut1.
     */
    private void showOffTitleOut2() {
        mainView.findViewById(R.id.params_relay122_ch2_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 2 type spinner, filled from parameter 5, with the same position rule and listener as
     * output 1.
     */
    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch2_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (p == null) return;

        int itemIndex;

        if (ChannelsHelper.isImpulseByType(p.getValue())) {
            itemIndex = 0;
        } else { //trigger
            itemIndex = 1;
        }

        initSpinnerType(chOut2Type, itemIndex);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                // Position 1 is the trigger entry of the shared type list.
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
     * Sets both delay titles of one output to the trigger texts; 1 selects output 1 and any other
     * value output 2.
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

    /**
     * Sets both delay titles of one output to the impulse texts, with the same choice of output as
     * the trigger version.
     */
    private void setDelayOnOffTitlesForImpulseMode(int i) {
        if (i == 1) {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title)).setText(delayOnTitleImpulseTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title)).setText(delayOffTitleImpulseTitle);
        } else {
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title)).setText(delayOnTitleImpulseTitle);
            ((TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title)).setText(delayOffTitleImpulseTitle);
        }
    }

    /**
     * Input 1 type spinner, filled from parameter 9. It has no listener, so changing it only
     * affects the value collected by getIn1TypeValue.
     */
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

    /**
     * Input 2 type spinner, filled from parameter 11 with the same impulse-or-trigger rule.
     */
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

    /**
     * Output 1 initial state, filled from parameter 4 and mapped to a position by the helper.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (p == null) return;

        int itemIndex = ControllersParametersHelper.getPositionByInitValue(p.getValue());

        initSpinnerInitValues(chOut1InitValue, itemIndex);
    }

    /**
     * Output 2 initial state, filled from parameter 8.
     */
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

    /**
     * All four type spinners go through here, so they share the impulse/trigger list.
     */
    private void initSpinnerType(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterTypes, id);
    }

    /**
     * Input 1 link spinner, filled from parameter 10.
     */
    private void initSpinnerLinkChIn1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch3_link_container).setVisibility(View.GONE);
            return;
        }

        chIn1Link = (Spinner) mainView.findViewById(R.id.params_relay122_ch3_link);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        int linkId = p.getValue();

        // out-of-range values fall back to the first item
        if ((linkId > 2) || (linkId < 0)) {
            // Example: a stored 5 selects position 0, the no-link entry.
            linkId = 0;
        }

        initSpinnerLink(chIn1Link, linkId);
    }

    /**
     * Input 2 link spinner, filled from parameter 12 with the same range rule.
     */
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

    /**
     * Rollet link spinner, filled from parameter 10, the same parameter that holds input 1's link
     * in usual mode.
     */
    private void initSpinnerLinkInChannelsRolletMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = (Spinner) mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        // For Roller100_1M only the spinner itself is hidden; it still gets its adapter and
        // selection below, so setParamsForRolletMode can read a position.
        if ((controller.getType() == ControllerType.Roller100_1M)) {
            chInLinkRolletMode.setVisibility(View.GONE);
        }

        int linkId = p.getValue();

        // The stored value becomes a position according to the controller type; the two mapping
        // methods near the end of the class hold the rules.
        int itemIndex = getSelectedIndexInChannelsLinkedRolletMode(linkId);

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, itemIndex);
    }

    /**
     * Chooses the three-position mapping for the types in the condition and the two-position
     * mapping for all others, matching the lists chosen in initSpinnerAdapterInLinkRolletMode.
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

    /**
     * Security checkbox of the rollet section, checked from the stored security flag.
     */
    private void initChbSecurityRollet() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay22_security_rollet_container).setVisibility(View.GONE);
            return;
        }

        chbSecurityModeRollet = (CheckBox) mainView.findViewById(R.id.params_relay22_security_rollet);

        boolean isSecOn = ControllersParametersHelper.isSecurityMode(controller.getParameters());

        chbSecurityModeRollet.setChecked(isSecOn);
    }

    /**
     * The help button shows the text built by RolletHelper for the security option.
     */
    private void initViewHelpInfoSecurityRollet() {
        mainView.findViewById(R.id.but_params_rollet_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(RolletHelper.createHelpInfo_SecurityMode());
            }
        });
    }

    /**
     * Jalousie link spinner, filled from parameter 10: any value above 0 selects position 1, zero
     * or below selects position 0.
     */
    private void initSpinnerLinkInChannelsJalousieMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkJalousieMode = (Spinner) mainView.findViewById(R.id.params_relay122_in_channels_link_jalousie_mode);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (p == null) return;

        // As in rollet mode, Roller100_1M hides only the spinner and still gives it a selection.
        if ((controller.getType() == ControllerType.Roller100_1M)) {
            chInLinkJalousieMode.setVisibility(View.GONE);
        }

        int linkId = p.getValue();

        int itemIndex = (linkId > 0) ? 1 : 0;

        initSpinner(chInLinkJalousieMode, spinnerArrayAdapterInLinkJalousieMode, itemIndex);
    }

    /**
     * Both input link spinners go through here, sharing the no-link-plus-output-names list.
     */
    private void initSpinnerLink(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterInLink, id);
    }

    private void initSpinnerInitValues(Spinner spinner, int id) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, id);
    }

    /**
     * Attaches the adapter and selects id, falling back to 0 when id is at or past the item count;
     * for example id 3 on a three-item list selects 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int id) {
        spinner.setAdapter(adapter);
        spinner.setSelection((id >= adapter.getCount()) ? 0 : id);
    }

    /**
     * Checked from the internet flag inside the mode parameter value. getFlagsByte writes this
     * back as a disable flag, which is set when the box is cleared.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_relay122_internet_control);

        boolean enable = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(enable);
    }

    /**
     * Checked from the ModBus flag of the mode parameter value.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_relay122_modbus_control);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(enable);
    }

    /**
     * Shows the controller's home-network IP as returned by ControllersManager, with an IP prefix.
     */
    private void initTextViewIp() {
        String controllerIpInHomeNetwork = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        String info = "IP " + controllerIpInHomeNetwork;

        TextView tvIpView = (TextView) mainView.findViewById(R.id.params_relay122_ip);

        tvIpView.setText(info);
    }

    /**
     * Scenarios checkbox; getFlagsByte stores it back as a disable flag, which is set when the box
     * is cleared.
     */
    private void initChbScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean enable = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(enable);
    }

    /**
     * Rebinds the speech checkbox, resets it to the stored setting and shows or hides all speech
     * rows to match. It runs once from initViews and again after each section change, so an
     * unsaved toggle is reset to the stored value at those points.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean enableSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(enableSpeech);

        int visibilityVal = enableSpeech ? View.VISIBLE : View.GONE;

        setVisibilityForAllSpeechElements(visibilityVal);

        // The listener only changes row visibility; the checked state itself is read later by
        // getParamValueSpeechEnable.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int vis = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(vis);
                // Turning speech on while voice notifications are switched off in the preferences
                // shows a notice to the user.
                if (isChecked) { //speech true
                    if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    /**
     * Connected tag: the stored title, unless the parameter is missing or its title is five
     * spaces, which is treated as no tag; then the alias followed by the default connected text.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tag;
        if ((p != null) && !p.getTitle().equals("     ")) {
            tag = p.getTitle();
        } else {
            String params = AppCore.getContext().getString(R.string.speech_tag_connected);
            tag = controller.getAlias() + " " + params;
        }

        etSpeechTagConnected.setText(tag);
    }

    /**
     * Disconnected tag, with the same five-space rule and a default of alias plus the disconnected
     * text.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tag;
        if ((p != null) && !p.getTitle().equals("     ")) {
            tag = p.getTitle();
        } else {
            String params = AppCore.getContext().getString(R.string.speech_tag_disconnected);
            tag = controller.getAlias() + " " + params;
        }

        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * Sets one visibility on every speech row. The three main-layout rows always exist; the other
     * rows are grouped by mode section, and only the current section's ids are found, so a lookup
     * from another section returns null and its NullPointerException ends that group only.
     */
    private void setVisibilityForAllSpeechElements(int visibilityVal) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibilityVal);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibilityVal);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibilityVal);

        // Usual-section rows, for both outputs and both inputs.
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

        // Rollet-section rows: open, close and both inputs.
        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_rollet).setVisibility(visibilityVal);

            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_rollet).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_rollet).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }


        // Jalousie-section rows: lift, lower, turn up, turn down, comfort and both inputs.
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

        // Curtain-section rows, with gate1 ids.
        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_gate1).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_close_container_gate1).setVisibility(visibilityVal);
            findViewById(R.id.params_relay122_speech_tag_step_container_gate1).setVisibility(visibilityVal);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Curtain command impulse time, filled from parameter 2.
     */
    private void initEditTextTimeOfCommandImpulse_Curtain() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_impulse_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        etCommandImpulseTime_Curtain = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time_gate1);

        initEditTextOfParamWithNotZeroValue(etCommandImpulseTime_Curtain, 2);

        // Curtain timing accepts decimals and zero only when
        // canUseDecimalTimeoutAndZeroTimeout says so.
        etCommandImpulseTime_Curtain.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        // The watcher matches the input type: decimals with zero allowed, or whole numbers without
        // zero.
        etCommandImpulseTime_Curtain.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    /**
     * Curtain part-open time, filled from parameter 6 with the same input rules as the impulse
     * time.
     */
    private void initEditTextTimeOfPartOpen_Curtain() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_part_open_time_gate1_container).setVisibility(View.GONE);
            return;
        }

        etPartOpenTime_Curtain = (EditText) mainView.findViewById(R.id.params_relay122_part_open_time_gate1);

        initEditTextOfParamWithNotZeroValue(etPartOpenTime_Curtain, 6);

        etPartOpenTime_Curtain.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etPartOpenTime_Curtain.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 1 delay on, filled from parameter 2.
     */
    private void initEditTextDelayOnChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);

        chOut1DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
        // The watcher choice follows the decimal flag, as it does for every time field in this
        // class.
        chOut1DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    /**
     * Watcher for whole-number times without zero. previousText holds the last accepted text; a
     * rejected edit is replaced by it, and that replacement runs this method again with text that
     * is either empty or was accepted before.
     */
    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff()
    {
        return new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is allowed and also resets the fallback to empty.
                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    // A lone 0 first clears the fallback, so if the check then rejects it, the
                    // field is emptied rather than set back to the earlier value.
                    if(s.toString().equals("0"))
                        previousText = "";

                    // substring(0, length) is the whole text, which becomes the new fallback.
                    if (ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(s.toString()))
                        previousText = s.toString().substring(0, s.length());
                    else {
                        // Example: with 12 accepted, an edit the check rejects turns the text back
                        // into 12.
                        s.replace(0, s.length(), previousText);
                    }
                }
            }
        };
    }

    /**
     * Watcher for decimal times where zero may be allowed: both the range check and the
     * single-decimal check must pass for an edit to be kept.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is kept, and the fallback becomes empty with it.
                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    // As in the whole-number watcher, a lone 0 clears the fallback first.
                    if(s.toString().equals("0"))
                        previousText = "";

                        // Example: with 1.2 accepted, typing 5 gives 1.25; if either check fails,
                        // 1.2 is put back.
                        if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                                && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                            previousText = s.toString().substring(0, s.length());
                        else {
                            s.replace(0, s.length(), previousText);
                        }
                }
            }
        };
    }

    /**
     * Watcher for whole counts between minValue and maxValue, used by the comfort fields. Example
     * with the range 0 to 10: after 7 is accepted, typing 2 gives 72, which is out of range, so
     * the field returns to 7.
     */
    private TextWatcher createIntegerTextWatcher(final int minValue, final int maxValue)
    {
        return new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field is allowed and resets the fallback to empty.
                if(s.length() == 0) {
                    previousText = "";
                }
                else {

                    if(s.toString().equals("")) {
                        previousText = String.valueOf(minValue);
                    }

                    boolean isIntegerInRange = true;
                    try {
                        // The text is parsed as a double for the range test; text that is not a
                        // number is logged and counts as out of range.
                        double value = Double.valueOf(s.toString());
                        isIntegerInRange = value >= minValue && value <= maxValue;
                    }
                    catch (Exception e) {
                        isIntegerInRange = false;
                        MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView afterTextChanged() Exception = " + e);
                    }

                    if (isIntegerInRange) {


                        // A double zero is collapsed to a single 0 and that becomes the fallback.
                        if( s.toString().equals("00")
                                || s.toString().equals("")) {
                            previousText = "0";
                            s.replace(0, s.length(), previousText);
                        }
                        else
                            previousText = s.toString().substring(0, s.length());
                    }
                    else {
                        // Out-of-range or unparsable text is replaced with the last accepted text;
                        // that replacement runs the watcher again with text that passes.
                        s.replace(0, s.length(), previousText);
                    }
                }
            }
        };
    }

    private void initEditTextDelayOffChOut1()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_off);
        // Output 1 delay off, filled from parameter 3.
        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);



        chOut1DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        // The watcher is added after initEditTextOfParamWithNotZeroValue has set the text, so the
        // initial value is not checked on load. The first edit takes it as previousText when it
        // passes the checks, so a rejected first edit restores it.
        chOut1DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_on);
        // Output 2 delay on, filled from parameter 6.
        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);


        chOut2DelayOn.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    private void initEditTextDelayOffChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_ch2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_off);
        // Output 2 delay off, filled from parameter 7.
        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);


        chOut2DelayOff.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);


        chOut2DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    /**
     * The wizard button opens the calibration dialog; its result comes back through
     * onCalibratedRollet.
     */
    private void initButWizardDelayOn()
    {
        mainView.findViewById(R.id.params_relay122_rollet_delay_on_wizard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogWizardDelayOnRollet();
            }
        });
    }

    /**
     * Opens the wizard with the current impulse and block values, converted as they would be
     * stored. A dialog that is already showing is left as it is.
     */
    private void showDialogWizardDelayOnRollet()
    {
        if(mDialogWizardDelayOnRollet != null && mDialogWizardDelayOnRollet.isShowing())
            return;

        // This view is passed in as the wizard's callback, since it implements the wizard
        // interface.
        mDialogWizardDelayOnRollet = DialogFactory.showDialogWizardDelayOnRollet(activity, controller.getIdentifier(), getImpulseTime_Rollet(), getBlockTimeout_Rollet(), this);
        mDialogWizardDelayOnRollet.show();
    }

    private void initEditTextImpulseTimeRollet()
    {
        etImpulseTime_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time);
        // Unlike most other fields, the EditText is looked up before the check and the field itself
        // is hidden, so etImpulseTime_Rollet is never null afterwards. No input watcher is
        // attached here.
        if(hardwareParamsDisable) {
            etImpulseTime_Rollet.setVisibility(View.GONE);
            return;
        }

        // Rollet impulse time, filled from parameter 2. No input type is set here, so the field
        // keeps the one from the layout.
        initEditTextOfParamWithNotZeroValue(etImpulseTime_Rollet, 2);
    }

    private void initEditTextBlockTimeout_Rollet()
    {
        // Rollet block timeout field, looked up before the check so it is non-null even when its
        // container is hidden.
        etBlockTimeout_Rollet = (EditText) mainView.findViewById(R.id.params_relay122_block_timeout);
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        // Filled from parameter 3, the block slot of output 1.
        initEditTextOfParamWithNotZeroValue(etBlockTimeout_Rollet, 3);
    }

    /**
     * Jalousie lift time, filled from parameter 2.
     */
    private void initEditTextLiftMaxTime()
    {
        if(hardwareParamsDisable) {
            findViewById(R.id.params_relay122_lift_time_container).setVisibility(View.GONE);
            return;
        }

        etLiftMaxTime = (EditText) mainView.findViewById(R.id.params_relay122_lift_time);
        initEditTextOfParamWithNotZeroValue(etLiftMaxTime, 2);

        etLiftMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etLiftMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    /**
     * Jalousie lift block time, filled from parameter 3.
     */
    private void initEditTextLiftBlockTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_lift_block_time_container).setVisibility(View.GONE);
            return;
        }

        etLiftBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_lift_block_time);
        initEditTextOfParamWithNotZeroValue(etLiftBlockTime, 3);

        etLiftBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etLiftBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());


    }

    /**
     * Jalousie rotation time, filled from parameter 6.
     */
    private void initEditTextRotationMaxTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_timeout_container).setVisibility(View.GONE);
            return;
        }

        etRotationMaxTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_timeout);
        initEditTextOfParamWithNotZeroValue(etRotationMaxTime, 6);

        etRotationMaxTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etRotationMaxTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());


    }

    /**
     * Jalousie rotation block time, filled from parameter 7.
     */
    private void initEditTextRotationBlockTime()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_rotation_block_timeout_container).setVisibility(View.GONE);
            return;
        }

        etRotationBlockTime = (EditText) mainView.findViewById(R.id.params_relay122_rotation_block_timeout);
        // Unlike the other time fields, this one gets a default text even when the parameter is
        // missing.
        initEditTextOfParam(etRotationBlockTime , 7);


        etRotationBlockTime.setInputType(canUseDecimalTimeoutAndZeroTimeout ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        etRotationBlockTime.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    /**
     * Comfort lowering percentage, filled from parameter 13 and kept between 0 and 100 by its
     * watcher.
     */
    private void initEditTextComfortLowerPercentage()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_lower_percentage_container).setVisibility(View.GONE);
            return;
        }

        etComfortLowerPercentage = (EditText) mainView.findViewById(R.id.params_relay122_comfort_lower_percentage);
        initEditTextOfIntegerParam(etComfortLowerPercentage, 13);

        etComfortLowerPercentage.addTextChangedListener(createIntegerTextWatcher(0, 100));
    }

    /**
     * Comfort rotation step count, filled from parameter 14 and kept between 0 and 10.
     */
    private void initEditTextComfortRotationStepsCount()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay122_comfort_rotation_count_container).setVisibility(View.GONE);
            return;
        }

        etComfortRotationStepsCount = (EditText) mainView.findViewById(R.id.params_relay122_comfort_rotation_count);
        initEditTextOfIntegerParam(etComfortRotationStepsCount, 14);

        etComfortRotationStepsCount.addTextChangedListener(createIntegerTextWatcher(0, 10));

    }

    /**
     * Fills a time field from a parameter. In whole-number mode the value is shown with 0 raised
     * to 1, so 0 shows 1 and 15 shows 15; in decimal mode it is shown in tenths, so 15 shows 1.5
     * and 0 shows 0.0. A missing parameter leaves the layout text and sets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
            return;

        int value = param.getValue() == 0 ? 1 : param.getValue();

        String valueStr = "";

        if(!canUseDecimalTimeoutAndZeroTimeout)
            valueStr = String.valueOf(value);
        else
            valueStr = String.valueOf(param.getValue()/10.0);

        et.setText(valueStr);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Like the method above, but a missing parameter shows 0.0 or 1 depending on mode. In
     * whole-number mode a stored 0 gives the string 0 and is shown as 1; in decimal mode it gives
     * 0.0 and is shown as it is.
     */
    private void initEditTextOfParam(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
        {
            et.setText(canUseDecimalTimeoutAndZeroTimeout ? "0.0" : "1");
            return;
        }

        String valueStr = "";

        if(!canUseDecimalTimeoutAndZeroTimeout)
            valueStr = String.valueOf(param.getValue());
        else
            valueStr = String.valueOf(param.getValue()/10.0);


        if(valueStr.equals("") || valueStr.equals("0"))
            et.setText(canUseDecimalTimeoutAndZeroTimeout ? "0.0" : "1");
        else
            et.setText(valueStr);


        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills a count field with the raw value, without the tenths scaling of time fields; a missing
     * parameter shows 0.
     */
    private void initEditTextOfIntegerParam(EditText et, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());

        if(param == null)
        {
            et.setText("0");
            return;
        }

        String valueStr = String.valueOf(param.getValue());
        if(valueStr.equals(""))
            valueStr = "0";

        et.setText(valueStr);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 name from channel 0, or the default out1 text when that name is empty. If reading
     * the channel throws, the error is logged and the field left empty.
     */
    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch1_name);
        try {
            String name;
            if(controller.getChannel(0).getName().equals(""))
                name = r.getString(R.string.controllers_channel_out1);
            else
                name = controller.getChannel(0).getName();

            chOut1Name.setText(name);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is added after the text is set, so loading the name does not rewrite any
        // speech tag.
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    /**
     * Keeps output 1's on and off speech tags in step with its name. beforeTextChanged saves the
     * text before each edit, so afterTextChanged sees one edit at a time: from an empty name it
     * inserts the new name, otherwise it swaps the old name for the new one.
     */
    private TextWatcher createTextWatcherForOut1Name()
    {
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

                // Example: typing p after Lam gives prevAlias Lam and newAlias Lamp, so the word
                // Lam becomes Lamp in both tags.
                if ( prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }


            // Inserts the name into each tag right after the controller alias, or at the start if
            // the alias is not a whole word of the tag. The tag is padded with spaces so the alias
            // also matches at either end.
            private void addNewAliasToSpeechTagsOfOut1(String alias)
            {
                String onTagOrig = " " + etSpeechTagOut1OnUsual.getText() + " ";

                // Example: the tag Home on is padded to ' Home on ', the alias Home is found at 0,
                // and the index is 0 + 4 + 2 = 6, just past 'Home '.
                int indexForIns = onTagOrig.contains(" " + controllerAlias + " ")
                        ? onTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String onTagNew = StringHelper.insertSubstring(onTagOrig, " " + alias + " ", indexForIns).trim();

                etSpeechTagOut1OnUsual.setText(onTagNew);



                String offTagOrig = " " + etSpeechTagOut1OffUsual.getText() + " ";

                int indexForIns2 = offTagOrig.contains(" " + controllerAlias + " ")
                        ? offTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String offTagNew = StringHelper.insertSubstring(offTagOrig, " " + alias + " ", indexForIns2).trim();

                etSpeechTagOut1OffUsual.setText(offTagNew);
            }

            // Swaps whole words only: padding with spaces and matching the old name surrounded by
            // spaces leaves a name inside a longer word untouched. Every whole-word occurrence in
            // a tag is replaced.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias)
            {
                String on = (" " + etSpeechTagOut1OnUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut1OnUsual.setText(on);

                String off = (" " + etSpeechTagOut1OffUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut1OffUsual.setText(off);
            }
        };
    }

    /**
     * Output 2 name from channel 1, with the same empty-name default and failure handling as
     * output 1.
     */
    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch2_name);
        try {
            String name;
            if(controller.getChannel(1).getName().equals(""))
                name = r.getString(R.string.controllers_channel_out2);
            else
                name = controller.getChannel(1).getName();

            chOut2Name.setText(name);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);

        // Added after the text is set, as for output 1, so loading the name leaves the tags alone.
        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    /**
     * Keeps output 2's on and off tags in step with its name, with the same add-or-replace rule as
     * output 1's watcher.
     */
    private TextWatcher createTextWatcherForOut2Name()
    {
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

                if ( prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut2(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut2(String alias)
            {
                String onTagOrig = " " + etSpeechTagOut2OnUsual.getText() + " ";

                // Same index rule as for output 1: right after the controller alias when it is a
                // whole word, otherwise 0.
                int indexForIns = onTagOrig.contains(" " + controllerAlias + " ")
                        ? onTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String onTagNew = StringHelper.insertSubstring(onTagOrig, " " + alias + " ", indexForIns).trim();

                etSpeechTagOut2OnUsual.setText(onTagNew);



                String offTagOrig = " " + etSpeechTagOut2OffUsual.getText() + " ";

                int indexForIns2 = offTagOrig.contains(" " + controllerAlias + " ")
                        ? offTagOrig.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2
                        : 0;

                String offTagNew = StringHelper.insertSubstring(offTagOrig, " " + alias + " ", indexForIns2).trim();

                etSpeechTagOut2OffUsual.setText(offTagNew);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias)
            {
                // Whole-word swap of the old name for the new one in output 2's tags.
                String on = (" " + etSpeechTagOut2OnUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut2OnUsual.setText(on);

                String off = (" " + etSpeechTagOut2OffUsual.getText().toString() + " ").replace(" " + prevAlias.trim() + " ", " " + newAlias.trim() + " ").trim();
                etSpeechTagOut2OffUsual.setText(off);
            }
        };
    }

    /**
     * Input 1 name for the usual section, from channel 2. Each mode section has its own input name
     * field and its own watcher.
     */
    private void initEditTextIn1Name_Usual() {
        chIn1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name);
        try {
            String name;
            if(controller.getChannel(2).getName().equals(""))
                name = r.getString(R.string.controllers_channel_in1);
            else
                name = controller.getChannel(2).getName();

            chIn1Name.setText(name);

        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView initEditTextIn1Name_Usual() Exception = " + e);
            chIn1Name.setText("");

        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher comes after setText, so the loaded name does not touch the tags.
        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());
    }

	/**
	 * Input 1 name for the rollet section, read from the same channel 2 as the usual field.
	 */
	private void initEditTextIn1Name_Rollet() {
		chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);
		try {
			String value = controller.getChannel(2).getName().equals("") ?
					r.getString(R.string.controllers_channel_in1) :
					controller.getChannel(2).getName();
			chIn1NameRolletMode.setText(value);
		} catch (Exception e) {
			MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Rollet()" + " Exception = " + e);
			chIn1NameRolletMode.setText("");
		}
		chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
		chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());
	}

    /**
     * Input 1 name for the jalousie section, from channel 2.
     */
    private void initEditTextIn1Name_Jalousie() {
        chIn1NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_jalousie_mode);
        try {
            String value = controller.getChannel(2).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in1) :
                    controller.getChannel(2).getName();
            chIn1NameJalousieMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Jalousie()" + " Exception = " + e);
            chIn1NameJalousieMode.setText("");
        }
        chIn1NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameJalousieMode.addTextChangedListener(createTextWatcherForIn1NameJalousie());
    }

    /**
     * Input 1 name for the curtain section, from channel 2.
     */
    private void initEditTextIn1Name_Curtain() {
        chIn1NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_gate1_mode);
        try {
            String value = controller.getChannel(2).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in1) :
                    controller.getChannel(2).getName();
            chIn1NameCurtainMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn1Name_Curtain()" + " Exception = " + e);
            chIn1NameCurtainMode.setText("");
        }
        chIn1NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn1NameCurtainMode.addTextChangedListener(createTextWatcherForIn1NameCurtain());
    }

	/**
	 * Watcher of input 1's usual name; its helpers edit input 1's usual on and off tags.
	 */
	private TextWatcher createTextWatcherForIn1NameUsual() {
		return new TextWatcher() {
			String _prevAlias = "";
			
			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			// Same insertion index as the output watchers: right after the controller alias, or 0
			// when the alias is not a whole word of the tag.
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				String curSpeechTagsText = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OnUsual.setText(newSpeechTagsText);
				
				curSpeechTagsText = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OffUsual.setText(newSpeechTagsText);
			}
			
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ". 
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();
				
				String curTagText = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OnUsual.setText(curTagText);
				
				curTagText = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OffUsual.setText(curTagText);
			}
		};
	}

	/**
	 * Watcher of input 1's rollet name; its helpers edit input 1's rollet on and off tags.
	 */
	private TextWatcher createTextWatcherForIn1NameRollet() {
		return new TextWatcher() {
			String _prevAlias = "";

			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			// Insertion after the controller alias, as in the usual-mode watcher.
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				String curSpeechTagsText = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OnRollet.setText(newSpeechTagsText);

				curSpeechTagsText = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn1OffRollet.setText(newSpeechTagsText);
			}

			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();

				String curTagText = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OnRollet.setText(curTagText);

				curTagText = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn1OffRollet.setText(curTagText);
			}
		};
	}

    /**
     * Watcher of input 1's jalousie name; its helpers edit input 1's jalousie on and off tags.
     */
    private TextWatcher createTextWatcherForIn1NameJalousie() {
        return new TextWatcher() {
            String _prevAlias = "";

            public void afterTextChanged(Editable arg0) {
                String newAlias = arg0.toString();
                if (_prevAlias.equals("")) {
                    // первоначальное назначение синоними
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    // переименование синонима
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _prevAlias = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String curSpeechTagsText = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OnJalousie.setText(newSpeechTagsText);

                curSpeechTagsText = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OffJalousie.setText(newSpeechTagsText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
                // И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
                // Тогда будет заменено только именно alias в теге, а не часть другого alias.
                // Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
                // замена внутри 1.Мой.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String curTagText = " " + etSpeechTagIn1OnJalousie.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnJalousie.setText(curTagText);

                curTagText = " " + etSpeechTagIn1OffJalousie.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffJalousie.setText(curTagText);
            }
        };
    }

    /**
     * Watcher of input 1's curtain name; its helpers edit input 1's curtain on and off tags.
     */
    private TextWatcher createTextWatcherForIn1NameCurtain() {
        return new TextWatcher() {
            String _prevAlias = "";

            public void afterTextChanged(Editable arg0) {
                String newAlias = arg0.toString();
                if (_prevAlias.equals("")) {
                    // первоначальное назначение синоними
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    // переименование синонима
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                _prevAlias = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                String curSpeechTagsText = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OnCurtain.setText(newSpeechTagsText);

                curSpeechTagsText = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
                        curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
                        " " + newAlias + " ", beginIndex).trim();
                etSpeechTagIn1OffCurtain.setText(newSpeechTagsText);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                // в SpeechTags текущий сосновимый alias представлен как " prevAlias ".
                // И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
                // Тогда будет заменено только именно alias в теге, а не часть другого alias.
                // Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
                // замена внутри 1.Мой.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String curTagText = " " + etSpeechTagIn1OnCurtain.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OnCurtain.setText(curTagText);

                curTagText = " " + etSpeechTagIn1OffCurtain.getText().toString() + " ";
                curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                etSpeechTagIn1OffCurtain.setText(curTagText);
            }
        };
    }

	/**
	 * Input 2 name for the usual section, from channel 3, defaulting to the in2 text when empty.
	 */
	private void initEditTextIn2Name_Usual() {
		chIn2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2Name.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Usual()" + " Exception = " + e);
            chIn2Name.setText("");
        }
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());
    }

    /**
     * Input 2 name for the rollet section, from channel 3.
     */
    private void initEditTextIn2Name_Rollet() {
        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameRolletMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Rollet()" + " Exception = " + e);
            chIn2NameRolletMode.setText("");
        }
        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    /**
     * Input 2 name for the jalousie section, from channel 3.
     */
    private void initEditTextIn2Name_Jalousie() {
        chIn2NameJalousieMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_jalousie_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameJalousieMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Jalousie()" + " Exception = " + e);
            chIn2NameJalousieMode.setText("");
        }
        chIn2NameJalousieMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameJalousieMode.addTextChangedListener(createTextWatcherForIn2NameJalousie());
    }

    /**
     * Input 2 name for the curtain section, from channel 3.
     */
    private void initEditTextIn2Name_Curtain() {
        chIn2NameCurtainMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_gate1_mode);
        try {
            String value = controller.getChannel(3).getName().equals("") ?
                    r.getString(R.string.controllers_channel_in2) :
                    controller.getChannel(3).getName();
            chIn2NameCurtainMode.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView " + "initEditTextIn2Name_Curtain()" + " Exception = " + e);
            chIn2NameCurtainMode.setText("");
        }
        chIn2NameCurtainMode.setOnFocusChangeListener(etFocusChangeListener);
        chIn2NameCurtainMode.addTextChangedListener(createTextWatcherForIn2NameCurtain());
    }

    /**
     * Watcher of input 2's usual name; its helpers edit input 2's usual on and off tags.
     */
    private TextWatcher createTextWatcherForIn2NameUsual() {
		return new TextWatcher() {
			String _prevAlias = "";
			
			public void afterTextChanged(Editable arg0) {
				String newAlias = arg0.toString();
				if (_prevAlias.equals("")) {
					// первоначальное назначение синоними
					addNewAliasToSpeechTagsOfOut1(newAlias);
				} else {
					// переименование синонима
					replacePrevAliasByNewAliasInSpeechTagsOfOut1(_prevAlias, newAlias);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				_prevAlias = s.toString();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
				String curSpeechTagsText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
				int beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				String newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn2OnUsual.setText(newSpeechTagsText);
				
				curSpeechTagsText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
				beginIndex = !curSpeechTagsText.contains(" " + controllerAlias + " ") ? 0 :
						curSpeechTagsText.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
				newSpeechTagsText = StringHelper.insertSubstring(curSpeechTagsText,
						" " + newAlias + " ", beginIndex).trim();
				etSpeechTagIn2OffUsual.setText(newSpeechTagsText);
			}
			
			private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
				// в SpeechTags текущий сосновимый alias представлен как " prevAlias ". 
				// И соответственно новыйй alias должен аналогично быть представлен как " newAlias ".
				// Тогда будет заменено только именно alias в теге, а не часть другого alias.
				// Например, если есть alias 1.Мой, то при замене alias Мой на alias Мой1.Мой не произойдет
				// замена внутри 1.Мой.
				prevAlias = prevAlias.trim();
				newAlias = newAlias.trim();
				
				String curTagText = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn2OnUsual.setText(curTagText);
				
				curTagText = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
				curTagText = curTagText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
				etSpeechTagIn2OffUsual.setText(curTagText);
			}
		};
	}

    /**
     * Watcher of input 2's rollet name, with the same add-or-replace rule as the other name
     * watchers.
     */
    private TextWatcher createTextWatcherForIn2NameRollet() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnRollet.getText() + " ";

                // currPos stays 0, the start of the tag, unless the alias is found as a whole
                // word.
                int currPos = 0;
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnRollet.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffRollet.getText() + " ";

                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffRollet.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                // Both names are trimmed so that the padded match looks for exactly one space on
                // each side.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnRollet.getText().toString() + " ";
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnRollet.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffRollet.getText().toString() + " ";
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffRollet.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Watcher of input 2's jalousie name, editing input 2's jalousie on and off tags.
     */
    private TextWatcher createTextWatcherForIn2NameJalousie() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnJalousie.getText() + " ";

                // Same default of 0 when the alias is not in the tag.
                int currPos = 0;
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnJalousie.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffJalousie.getText() + " ";

                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffJalousie.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnJalousie.getText().toString() + " ";
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnJalousie.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffJalousie.getText().toString() + " ";
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffJalousie.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Watcher of input 2's curtain name, editing input 2's curtain on and off tags.
     */
    private TextWatcher createTextWatcherForIn2NameCurtain() {

        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                if (prevAlias.equals("")) {

                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                            prevAlias, newAlias
                    );
                }
            }

            /**
             * Добавляет новый алиас в speech tag'и канала In2
             */
            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnCurtain.getText() + " ";

                // Same default of 0 when the alias is not in the tag.
                int currPos = 0;
                if (onTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            onTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOnTagsOfOut1 = StringHelper.insertSubstring(
                        onTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OnCurtain.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffCurtain.getText() + " ";

                currPos = 0;
                if (offTagsOfOut1.contains(" " + controllerAlias + " ")) {

                    int alias1Index =
                            offTagsOfOut1.indexOf(" " + controllerAlias + " ");
                    currPos = alias1Index +
                            controllerAlias.length() + 2;
                }

                String updOffTagsOfOut1 = StringHelper.insertSubstring(
                        offTagsOfOut1, " " + newAlias + " ", currPos).trim();

                etSpeechTagIn2OffCurtain.setText(updOffTagsOfOut1);
            }

            /**
             * Заменяет старый алиас на новый в speech tag'ах канала In2
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(
                    String prevAlias, String newAlias) {

                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                //работаем со строкой onTagsOfOut1

                String onTagsOfOut1 = " " +
                        etSpeechTagIn2OnCurtain.getText().toString() + " ";
                String updOnTagsOfOut1 = onTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOnTagsOfOut1 = updOnTagsOfOut1.trim();
                etSpeechTagIn2OnCurtain.setText(updOnTagsOfOut1);

                //работаем со строкой offTagsOfOut1

                String offTagsOfOut1 = " " +
                        etSpeechTagIn2OffCurtain.getText().toString() + " ";
                String updOffTagsOfOut1 = offTagsOfOut1.replace(
                        " " + prevAlias + " ", " " + newAlias + " ");
                updOffTagsOfOut1 = updOffTagsOfOut1.trim();
                etSpeechTagIn2OffCurtain.setText(updOffTagsOfOut1);
            }
        };
    }

    /**
     * Fills command title fields from the commands stored for the active system. Without an active
     * system key, none of the command fields is bound.
     */
    private void initCommandsViews() {

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) return;

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChIn1(systemKey);
        initCommandsViewsOfChIn2(systemKey);
    }

    /**
     * Commands of channel number 0; if the controller has no such channel, all of its fields are
     * skipped.
     */
    private void initCommandsViewsOfChOut1(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 0);
        if (channel == null) return;

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
        initEditTextChOut1CommandOpenRollet(systemKey, channel);
        initEditTextChOut1CommandComfort(systemKey, channel);
        initEditTextChOut1CommandOpenCurtain(systemKey, channel);
        initEditTextChOut1CommandPartOpenCurtain(systemKey, channel);
    }

    /**
     * Output 1 on-command title: the stored OutOn alias, or the default on text when there is no
     * command or its alias is empty. A null field means the current section has no such row.
     */
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {

        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_on);
        if (chOut1CommandOn == null) return;

        // Commands are looked up by the system key and a key built from the controller and the
        // channel.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_on);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOn.setText(alias);
    }

    /**
     * Output 1 off-command title from the OutOff command, with the default off text as fallback.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel) {

        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_off);
        if (chOut1CommandOff == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_off);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOff.setText(alias);
    }

    /**
     * Rollet open title, from the OutOpen command. The curtain open field reads the same command,
     * so both sections start with one alias.
     */
    private void initEditTextChOut1CommandOpenRollet(String systemKey, Channel channel) {

        chOut1CommandOpenRollet = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_open_rollet);
        if (chOut1CommandOpenRollet == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOpenRollet.setText(alias);
    }

    /**
     * Comfort title from the OutComfort command, read later by the jalousie command titles.
     */
    private void initEditTextChOut1CommandComfort(String systemKey, Channel channel) {

        chOut1CommandComfort = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_comfort);
        if (chOut1CommandComfort == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutComfort);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_comfort);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandComfort.setText(alias);
    }

    /**
     * Curtain open title, from the same OutOpen command as the rollet open field.
     */
    private void initEditTextChOut1CommandOpenCurtain(String systemKey, Channel channel) {

        chOut1CommandOpenCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_open_gate1);
        if (chOut1CommandOpenCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandOpenCurtain.setText(alias);
    }

    /**
     * Curtain part-open title, from the OutPartOpen command.
     */
    private void initEditTextChOut1CommandPartOpenCurtain(String systemKey, Channel channel) {

        chOut1CommandPartOpenCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch1_command_part_open_gate1);
        if (chOut1CommandPartOpenCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutPartOpen);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_part_open);
        } else {
            alias = command.getAlias();
        }

        chOut1CommandPartOpenCurtain.setText(alias);
    }

    /**
     * Commands of channel number 1, output 2.
     */
    private void initCommandsViewsOfChOut2(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 1);
        if (channel == null) return;

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
        initEditTextChOut2CommandCloseRollet(systemKey, channel);
        initEditTextChOut2CommandCloseCurtain(systemKey, channel);
    }

    /**
     * Output 2 on-command title from OutOn, with the default on text.
     */
    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {

        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_on);
        if (chOut2CommandOn == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_on);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandOn.setText(alias);
    }

    /**
     * Output 2 off-command title from OutOff, with the default off text.
     */
    private void initEditTextChOut2CommandOff(String systemKey, Channel channel) {

        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_off);
        if (chOut2CommandOff == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_off);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandOff.setText(alias);
    }

    /**
     * Rollet close title from OutClose, the same command the curtain close field reads.
     */
    private void initEditTextChOut2CommandCloseRollet(String systemKey, Channel channel) {

        chOut2CommandCloseRollet = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch2_command_close_rollet);
        if (chOut2CommandCloseRollet == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutClose);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_close);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandCloseRollet.setText(alias);
    }

    /**
     * Curtain close title from the same OutClose command as the rollet close field.
     */
    private void initEditTextChOut2CommandCloseCurtain(String systemKey, Channel channel) {

        chOut2CommandCloseCurtain = (EditText) mainView.findViewById(
                R.id.et_params_relay122_ch2_command_close_gate1);
        if (chOut2CommandCloseCurtain == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutClose);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_but_close);
        } else {
            alias = command.getAlias();
        }

        chOut2CommandCloseCurtain.setText(alias);
    }

    /**
     * Input 1 is channel 2. The active and inactive titles of all four sections read the same
     * InActive and InInactive commands, so they start with the same aliases.
     */
    private void initCommandsViewsOfChIn1(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 2);
        if (channel == null) return;

        initEditTextChIn1CommandOnActiveUsualMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveUsualMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveRolletMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveRolletMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveJalousieMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveJalousieMode(systemKey, channel);
        initEditTextChIn1CommandOnActiveCurtainMode(systemKey, channel);
        initEditTextChIn1CommandOnInactiveCurtainMode(systemKey, channel);
    }

    /**
     * Usual-mode active title of input 1, with the default active text as fallback.
     */
    private void initEditTextChIn1CommandOnActiveUsualMode(String systemKey, Channel channel) {

        chIn1CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_usual_mode);
        if (chIn1CommandActiveUsualMode == null) return;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.InActive);

        String alias = "";
        if (command == null || command.getAlias().equals("")) {
            alias = r.getString(R.string.controllers_state_active);
        } else {
            alias = command.getAlias();
        }

        chIn1CommandActiveUsualMode.setText(alias);
    }

    /**
     * The first argument is the active system key, as passed down from initCommandsViews.
     */
    private void initEditTextChIn1CommandOnInactiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveUsualModeId = R.id.et_params_relay122_ch3_command_inactive_usual_mode;
        chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveUsualModeId);

        if ( chIn1CommandInactiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveUsualMode.setText(defaultCommandText);
    }

    /**
     * Rollet-mode active title of input 1, from InActive.
     */
    private void initEditTextChIn1CommandOnActiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveRolletModeId = R.id.et_params_relay122_ch3_command_active_rollet_mode;
        chIn1CommandActiveRolletMode  = (EditText) mainView.findViewById(etChIn1CommandOnActiveRolletModeId);

        if ( chIn1CommandActiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Rollet-mode inactive title of input 1, from InInactive.
     */
    private void initEditTextChIn1CommandOnInactiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveRolletModeId = R.id.et_params_relay122_ch3_command_inactive_rollet_mode;
        chIn1CommandInactiveRolletMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveRolletModeId);

        if ( chIn1CommandInactiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Jalousie-mode active title of input 1, from InActive.
     */
    private void initEditTextChIn1CommandOnActiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveJalousieModeId = R.id.et_params_relay122_ch3_command_active_jalousie_mode;
        chIn1CommandActiveJalousieMode = (EditText) mainView.findViewById(etChIn1CommandOnActiveJalousieModeId);

        if ( chIn1CommandActiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Jalousie-mode inactive title of input 1, from InInactive.
     */
    private void initEditTextChIn1CommandOnInactiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveJalousieModeId = R.id.et_params_relay122_ch3_command_inactive_jalousie_mode;
        chIn1CommandInactiveJalousieMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveJalousieModeId);

        if ( chIn1CommandInactiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Curtain-mode active title of input 1, from InActive.
     */
    private void initEditTextChIn1CommandOnActiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnActiveCurtainModeId = R.id.et_params_relay122_ch3_command_active_gate1_mode;
        chIn1CommandActiveCurtainMode = (EditText) mainView.findViewById(etChIn1CommandOnActiveCurtainModeId);

        if ( chIn1CommandActiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn1CommandActiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Curtain-mode inactive title of input 1, from InInactive.
     */
    private void initEditTextChIn1CommandOnInactiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn1CommandOnInactiveCurtainModeId = R.id.et_params_relay122_ch3_command_inactive_gate1_mode;
        chIn1CommandInactiveCurtainMode = (EditText) mainView.findViewById(etChIn1CommandOnInactiveCurtainModeId);

        if ( chIn1CommandInactiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn1CommandInactiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Input 2 is channel 3, filled the same way as input 1.
     */
    private void initCommandsViewsOfChIn2(String controllerUniversalKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);

        if ( channel == null )
            return;

        initEditTextChIn2CommandOnActiveUsualMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveUsualMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveRolletMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveRolletMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveJalousieMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveJalousieMode(controllerUniversalKey, channel);

        initEditTextChIn2CommandOnActiveCurtainMode(controllerUniversalKey, channel);
        initEditTextChIn2CommandOnInactiveCurtainMode(controllerUniversalKey, channel);
    }

    /**
     * Usual-mode active title of input 2, from InActive.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveUsualModeId = R.id.et_params_relay122_ch4_command_active_usual_mode;
        chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveUsualModeId);

        if ( chIn2CommandActiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveUsualMode.setText(defaultCommandText);
    }

    /**
     * Usual-mode inactive title of input 2, from InInactive.
     */
    private void initEditTextChIn2CommandOnInactiveUsualMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveUsualModeId = R.id.et_params_relay122_ch4_command_inactive_usual_mode;
        chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveUsualModeId);

        if ( chIn2CommandInactiveUsualMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveUsualMode.setText(defaultCommandText);
    }

    /**
     * Rollet-mode active title of input 2.
     */
    private void initEditTextChIn2CommandOnActiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveRolletModeId = R.id.et_params_relay122_ch4_command_active_rollet_mode;
        chIn2CommandActiveRolletMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveRolletModeId);

        if ( chIn2CommandActiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Rollet-mode inactive title of input 2.
     */
    private void initEditTextChIn2CommandOnInactiveRolletMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveRolletModeId = R.id.et_params_relay122_ch4_command_inactive_rollet_mode;
        chIn2CommandInactiveRolletMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveRolletModeId);

        if ( chIn2CommandInactiveRolletMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveRolletMode.setText(defaultCommandText);
    }

    /**
     * Jalousie-mode active title of input 2.
     */
    private void initEditTextChIn2CommandOnActiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveJalousieModeId = R.id.et_params_relay122_ch4_command_active_jalousie_mode;
        chIn2CommandActiveJalousieMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveJalousieModeId);

        if ( chIn2CommandActiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Jalousie-mode inactive title of input 2.
     */
    private void initEditTextChIn2CommandOnInactiveJalousieMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveJalousieModeId = R.id.et_params_relay122_ch4_command_inactive_jalousie_mode;
        chIn2CommandInactiveJalousieMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveJalousieModeId);

        if ( chIn2CommandInactiveJalousieMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveJalousieMode.setText(defaultCommandText);
    }

    /**
     * Curtain-mode active title of input 2.
     */
    private void initEditTextChIn2CommandOnActiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnActiveCurtainModeId = R.id.et_params_relay122_ch4_command_active_gate1_mode;
        chIn2CommandActiveCurtainMode = (EditText) mainView.findViewById(etChIn2CommandOnActiveCurtainModeId);

        if ( chIn2CommandActiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InActive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_active);
        }


        chIn2CommandActiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Curtain-mode inactive title of input 2.
     */
    private void initEditTextChIn2CommandOnInactiveCurtainMode(String controllerUniversalKey, Channel channel)
    {
        final int etChIn2CommandOnInactiveCurtainModeId = R.id.et_params_relay122_ch4_command_inactive_gate1_mode;
        chIn2CommandInactiveCurtainMode = (EditText) mainView.findViewById(etChIn2CommandOnInactiveCurtainModeId);

        if ( chIn2CommandInactiveCurtainMode == null )
            return;

        //1. set channel default command text
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerUniversalKey, channelKey), ChannelCommandType.InInactive);

        String defaultCommandText = "";

        if ( command != null && !command.getAlias().equals("") )
        {
            defaultCommandText = command.getAlias();
        }
        else
        {
            //if command isn't loaded or has no alias - use default text for command
            defaultCommandText = r.getString(R.string.controllers_state_inactive);
        }


        chIn2CommandInactiveCurtainMode.setText(defaultCommandText);
    }

    /**
     * Binds and fills the eight usual-mode speech tags; the name fields they read by default must
     * already be filled.
     */
    private void initEditTextOfSpeechTagsUsual()
    {
        initEditTextSpeechTagOut1OnUsual();
        initEditTextSpeechTagOut1OffUsual();

        initEditTextSpeechTagOut2OnUsual();
        initEditTextSpeechTagOut2OffUsual();

        initEditTextSpeechTagIn1OnUsual();
        initEditTextSpeechTagIn1OffUsual();

        initEditTextSpeechTagIn2OnUsual();
        initEditTextSpeechTagIn2OffUsual();
    }

    /**
     * Output 1 on tag, from parameter -101: the stored title, or alias, output name and the on
     * word when the parameter is missing or holds five spaces. An empty result is shown as a
     * single space.
     */
    private void initEditTextSpeechTagOut1OnUsual()
    {
        final int etSpeechTagOut1OnUsualId = R.id.et_params_relay122_ch1_speech_tag_on;
        etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(etSpeechTagOut1OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     "))
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut1OnUsual.setText(text);
    }

    /**
     * Output 1 off tag, from parameter -102, with the off word in the default.
     */
    private void initEditTextSpeechTagOut1OffUsual()
    {
        final int etSpeechTagOut1OffUsualId = R.id.et_params_relay122_ch1_speech_tag_off;
        etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(etSpeechTagOut1OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     "))
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut1OffUsual.setText(text);
    }

    /**
     * Output 2 on tag, from parameter -103.
     */
    private void initEditTextSpeechTagOut2OnUsual()
    {
        final int etSpeechTagOut2OnUsualId = R.id.et_params_relay122_ch2_speech_tag_on;
        etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(etSpeechTagOut2OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut2OnUsual.setText(text);
    }

    /**
     * Output 2 off tag, from parameter -104.
     */
    private void initEditTextSpeechTagOut2OffUsual()
    {
        final int etSpeechTagOut2OffUsualId = R.id.et_params_relay122_ch2_speech_tag_off;
        etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(etSpeechTagOut2OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagOut2OffUsual.setText(text);
    }

    /**
     * Input 1 on tag, from parameter -105; the rollet, jalousie and curtain sections read the same
     * parameter for their copies.
     */
    private void initEditTextSpeechTagIn1OnUsual()
    {
        final int etSpeechTagIn1OnUsualId = R.id.et_params_relay122_ch3_speech_tag_on;
        etSpeechTagIn1OnUsual = (EditText) mainView.findViewById(etSpeechTagIn1OnUsualId);

        String text = " ";
        // getIn1Name in the default reads the usual name field, since mMode selects the usual
        // section when this runs.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn1OnUsual.setText(text);
    }

    /**
     * Input 1 off tag, from parameter -106.
     */
    private void initEditTextSpeechTagIn1OffUsual()
    {
        final int etSpeechTagIn1OffUsualId = R.id.et_params_relay122_ch3_speech_tag_off;
        etSpeechTagIn1OffUsual = (EditText) mainView.findViewById(etSpeechTagIn1OffUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn1OffUsual.setText(text);
    }

    /**
     * Input 2 on tag, from parameter -107.
     */
    private void initEditTextSpeechTagIn2OnUsual()
    {
        final int etSpeechTagIn2OnUsualId = R.id.et_params_relay122_ch4_speech_tag_on;
        etSpeechTagIn2OnUsual = (EditText) mainView.findViewById(etSpeechTagIn2OnUsualId);

        String text = " ";
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

        if ( parameter != null && !parameter.getTitle().equals("     ") )
            text = parameter.getTitle();
        else
            text = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;

        if ( text.equals("") )
            text = " ";

        etSpeechTagIn2OnUsual.setText(text);
    }

  /**
   * Input 2 off tag, from parameter -108.
   */
  private void initEditTextSpeechTagIn2OffUsual() {
    etSpeechTagIn2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramVal.equals(""))
      paramVal = " ";

    etSpeechTagIn2OffUsual.setText(paramVal);
  }

  /**
   * Binds the six rollet tags; the input tags share keys -105 to -108 with the other sections.
   */
  private void initEditTextOfSpeechTagsRollet() {
    initEditTextSpeechTagOpenRollet();
    initEditTextSpeechTagCloseRollet();
    initEditTextSpeechTagIn1OnRollet();
    initEditTextSpeechTagIn1OffRollet();
    initEditTextSpeechTagIn2OnRollet();
    initEditTextSpeechTagIn2OffRollet();
  }

  /**
   * Open tag, from -109; its default is the alias and the opening word, with no channel name.
   */
  private void initEditTextSpeechTagOpenRollet() {
    etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);

    ControllersParameter paramOpenRollet =
      ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());

    String paramValOpen = " ";
    if (paramOpenRollet != null && !paramOpenRollet.getTitle().equals("     ")) {
      paramValOpen = paramOpenRollet.getTitle();
    } else {
      paramValOpen = controller.getAlias() + " " + speechTagOpen;
    }

    // An empty title is shown as a single space
    if (paramValOpen.equals("")) {
      paramValOpen = " ";
    }

    etSpeechTagOpenRollet.setText(paramValOpen);
  }

  /**
   * Close tag, from -110, built the same way with the closing word.
   */
  private void initEditTextSpeechTagCloseRollet() {
    etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);

    ControllersParameter paramCloseRollet =
      ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());

    String paramValClose = " ";
    if (paramCloseRollet != null && !paramCloseRollet.getTitle().equals("     ")) {
      paramValClose = paramCloseRollet.getTitle();
    } else {
      paramValClose = controller.getAlias() + " " + speechTagClose;
    }

    // An empty title is shown as a single space
    if (paramValClose.equals("")) {
      paramValClose = " ";
    }

    etSpeechTagCloseRollet.setText(paramValClose);
  }

  /**
   * Input 1 on tag of the rollet section, from -105; getIn1Name reads the rollet name field here.
   */
  private void initEditTextSpeechTagIn1OnRollet() {
    etSpeechTagIn1OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnRollet.setText(paramValOn);
  }

  /**
   * Input 1 off tag of the rollet section, from -106.
   */
  private void initEditTextSpeechTagIn1OffRollet() {
    etSpeechTagIn1OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null  && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffRollet.setText(paramValOff);
  }

  /**
   * Input 2 on tag of the rollet section, from -107.
   */
  private void initEditTextSpeechTagIn2OnRollet() {
    etSpeechTagIn2OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnRollet.setText(paramValOn);
  }

  /**
   * Input 2 off tag of the rollet section, from -108.
   */
  private void initEditTextSpeechTagIn2OffRollet() {
    etSpeechTagIn2OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn2OffRollet.setText(paramValOff);
  }

  /**
   * Binds the seven curtain tags.
   */
  private void initEditTextOfSpeechTagsCurtain() {
    initEditTextSpeechTagOpenCurtain();
    initEditTextSpeechTagCloseCurtain();
    initEditTextSpeechTagPartOpenCurtain();
    initEditTextSpeechTagIn1OnCurtain();
    initEditTextSpeechTagIn1OffCurtain();
    initEditTextSpeechTagIn2OnCurtain();
    initEditTextSpeechTagIn2OffCurtain();
  }

  /**
   * Curtain open tag, from -116, defaulting to the alias and the opening word.
   */
  private void initEditTextSpeechTagOpenCurtain() {
    etSpeechTagOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-116, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagOpen;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagOpenCurtain.setText(paramVal);
  }

  /**
   * Curtain close tag, from -117.
   */
  private void initEditTextSpeechTagCloseCurtain() {
    etSpeechTagCloseCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-117, controller.getParameters());

    String paramVal = " ";
    if (param != null  && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagClose;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagCloseCurtain.setText(paramVal);
  }

  /**
   * Curtain part-open tag, from -118.
   */
  private void initEditTextSpeechTagPartOpenCurtain() {
    etSpeechTagPartOpenCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_part_open_gate1);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-118, controller.getParameters());

    String paramVal = " ";
    if (param != null  && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagPartOpen;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagPartOpenCurtain.setText(paramVal);
  }

  /**
   * Input 1 on tag of the curtain section, from -105.
   */
  private void initEditTextSpeechTagIn1OnCurtain() {
    etSpeechTagIn1OnCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_gate1);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnCurtain.setText(paramValOn);
  }

  /**
   * Input 1 off tag of the curtain section, from -106.
   */
  private void initEditTextSpeechTagIn1OffCurtain() {
    etSpeechTagIn1OffCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_gate1);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffCurtain.setText(paramValOff);
  }

  /**
   * Input 2 on tag of the curtain section, from -107.
   */
  private void initEditTextSpeechTagIn2OnCurtain() {
    etSpeechTagIn2OnCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_gate1);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnCurtain.setText(paramValOn);
  }

  /**
   * Input 2 off tag of the curtain section, from -108.
   */
  private void initEditTextSpeechTagIn2OffCurtain() {
    etSpeechTagIn2OffCurtain = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_gate1);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn2OffCurtain.setText(paramValOff);
  }

  /**
   * Binds the nine jalousie tags.
   */
  private void initEditTextOfSpeechTagsJalousie() {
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

  /**
   * Lift tag, from -111, defaulting to the alias and the lift word.
   */
  private void initEditTextSpeechTagLift() {
    etSpeechTagLift = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lift);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-111, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagLift;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagLift.setText(paramVal);
  }

  /**
   * Lower tag, from -112.
   */
  private void initEditTextSpeechTagLower() {
    etSpeechTagLower = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_lower);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-112, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagLower;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagLower.setText(paramVal);
  }

  /**
   * Turn-up tag, from -113.
   */
  private void initEditTextSpeechTagTurnUp() {
    etSpeechTagTurnUp = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_up);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-113, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagTurnUp;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagTurnUp.setText(paramVal);
  }

  /**
   * Turn-down tag, from -114.
   */
  private void initEditTextSpeechTagTurnDown() {
    etSpeechTagTurnDown = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_turn_down);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-114, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagTurnDown;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagTurnDown.setText(paramVal);
  }

  /**
   * Comfort tag, from -115.
   */
  private void initEditTextSpeechTagComfort() {
    etSpeechTagComfort = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_comfort);

    ControllersParameter param =
        ControllersParametersHelper.getParamByNumber(-115, controller.getParameters());

    String paramVal = " ";
    if (param != null && !param.getTitle().equals("     ")) {
      paramVal = param.getTitle();
    } else {
      paramVal = controller.getAlias() + " " + speechTagComfort;
    }

    // An empty title is shown as a single space
    if (paramVal.equals("")) {
      paramVal = " ";
    }

    etSpeechTagComfort.setText(paramVal);
  }

  /**
   * Input 1 on tag of the jalousie section, from -105.
   */
  private void initEditTextSpeechTagIn1OnJalousie() {
    etSpeechTagIn1OnJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_jalousie);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn1OnJalousie.setText(paramValOn);
  }

  /**
   * Input 1 off tag of the jalousie section, from -106.
   */
  private void initEditTextSpeechTagIn1OffJalousie() {
    etSpeechTagIn1OffJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_jalousie);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

    String paramValOff = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOff = paramOff.getTitle();
    } else {
      paramValOff = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOff.equals("")) {
      paramValOff = " ";
    }

    etSpeechTagIn1OffJalousie.setText(paramValOff);
  }

  /**
   * Input 2 on tag of the jalousie section, from -107.
   */
  private void initEditTextSpeechTagIn2OnJalousie() {
    etSpeechTagIn2OnJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_jalousie);

    ControllersParameter paramOn =
        ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

    String paramValOn = " ";
    if (paramOn != null && !paramOn.getTitle().equals("     ")) {
      paramValOn = paramOn.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OnJalousie.setText(paramValOn);
  }

  /**
   * Input 2 off tag of the jalousie section, from -108.
   */
  private void initEditTextSpeechTagIn2OffJalousie() {
    etSpeechTagIn2OffJalousie = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_jalousie);

    ControllersParameter paramOff =
        ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

    String paramValOn = " ";
    if (paramOff != null && !paramOff.getTitle().equals("     ")) {
      paramValOn = paramOff.getTitle();
    } else {
      paramValOn = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
    }

    // An empty title is shown as a single space
    if (paramValOn.equals("")) {
      paramValOn = " ";
    }

    etSpeechTagIn2OffJalousie.setText(paramValOn);
  }

  /**
   * Output 1 visibility, from channel index 0 of the stored visibility data.
   */
  private void initChbVisibilityOut1_Usual() {
    chbVisibilityOut1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch1_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 0);

    chbVisibilityOut1_Usual.setChecked(show);
  }

  /**
   * Output 2 visibility, from channel index 1.
   */
  private void initChbVisibilityOut2_Usual() {
    chbVisibilityOut2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch2_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 1);

    chbVisibilityOut2_Usual.setChecked(show);
  }

  /**
   * Input 1 visibility in the usual section, from channel index 2.
   */
  private void initChbVisibilityIn1_Usual() {
    chbVisibilityIn1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);

    chbVisibilityIn1_Usual.setChecked(show);
  }

  /**
   * Input 2 visibility in the usual section, from channel index 3.
   */
  private void initChbVisibilityIn2_Usual() {
    chbVisibilityIn2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_usual);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);

    chbVisibilityIn2_Usual.setChecked(show);
  }

  /**
   * Rollet copy of input 1's visibility, read from index 2 like the usual copy.
   */
  private void initChbVisibilityIn1_Rollet() {
    chbVisibilityIn1_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);

    chbVisibilityIn1_Rollet.setChecked(show);
  }

  /**
   * Rollet copy of input 2's visibility, from index 3.
   */
  private void initChbVisibilityIn2_Rollet() {
    chbVisibilityIn2_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);
    boolean show = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);

    chbVisibilityIn2_Rollet.setChecked(show);
  }

    /**
     * Jalousie copy of input 1's visibility, from index 2.
     */
    private void initChbVisibilityIn1_Jalousie() {
        chbVisibilityIn1_Jalousie = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_jalousie);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Jalousie.setChecked(isVisible);
    }

    /**
     * Jalousie copy of input 2's visibility, from index 3.
     */
    private void initChbVisibilityIn2_Jalousie() {
        chbVisibilityIn2_Jalousie = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_jalousie);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Jalousie.setChecked(isVisible);
    }

    /**
     * Curtain copy of input 1's visibility, from index 2.
     */
    private void initChbVisibilityIn1_Curtain() {
        chbVisibilityIn1_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_gate1);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Curtain.setChecked(isVisible);
    }

    /**
     * Curtain copy of input 2's visibility, from index 3.
     */
    private void initChbVisibilityIn2_Curtain() {
        chbVisibilityIn2_Curtain = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_gate1);

        final boolean isVisible = Relay22Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Curtain.setChecked(isVisible);
    }

    /**
     * Collects the numeric parameters to send. With hardware params hidden it returns an empty
     * map; otherwise the map holds the packed mode and flags plus the channel parameters of the
     * current section.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> params = new HashMap<>();

        if (hardwareParamsDisable) {
            return params;
        }

        // The mode byte and the flags byte are packed into one value stored under the mode
        // parameter.
        final int modeAndFlags = getModeAndFlags(mMode);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        // Mode bits outside 0 to 3 leave only the mode entry in the map.
        switch (modeBits) {
            case 0: {
                setParamsForUsualMode(params);
                break;
            }
            case 1: {
                setParamsForRolletMode(params);
                break;
            }
            case 2: {
                setParamsForJalousieMode(params);
                break;
            }
            case 3: {
                setParamsForCurtainMode(params);
                break;
            }
        }

        return params;
    }

    private int getModeCodeBySpinnerMode() {
        int modeCode;

        final int selectedItemPosition = getValueOfSpinnerItem(relayMode);
        switch (selectedItemPosition) {
            case 1: {
                modeCode = 1;
                break;
            }
            case 2: {
                modeCode = 2;
                break;
            }
            case 3: {
                modeCode = 3;
                break;
            }
            default: {
                modeCode = 0;
                break;
            }
        }

        return modeCode;
    }

    /**
     * Returns -1 when the controller has no parameter 0, after hiding every mode's section if
     * the views already exist. Callers must treat -1 as no mode.
     */
    private int getModeCodeByControllerParam() {
        final ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (modeParam == null) {
            if (paramsByModeContainer != null && mainView != null)
                hideParamsOfAllModes();
            return -1;
        }

        // The stored value is decoded by Relay22Helper, and callers reduce the result with
        // getModeBits before choosing a section.
        final int modeCode = Relay22Helper.getInstance().getModeCode(modeParam.getValue());
        return modeCode;
    }

    /**
     * Packs the mode byte of mode and the flags byte into an int through Converter, in the order
     * the array lists them; the false argument is passed through to Converter.
     */
    private int getModeAndFlags(final int mode) {
        final byte modeByte = ControllersParametersHelper.getModeByte(mode);

        byte flagsByte = getFlagsByte();

        final byte[] listForModeFlags = {modeByte, flagsByte};
        final int modeFlags = Converter.byteArrayToInt(listForModeFlags, false);

        return modeFlags;
    }

    /**
     * Builds the flags byte from the checkboxes. Internet and scenarios are stored as disable
     * flags, so a cleared box sets their bit, and ModBus goes through
     * addDiodeOnOffFlagToFlagsByte. The checkboxes are bound here because this is only reached
     * when hardware params are shown.
     */
    private byte getFlagsByte() {
        byte flags = 0;

        final boolean isInternetControlDisable = !chbInternetControl.isChecked();
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, isInternetControlDisable);

        final boolean isModBusControlEnable = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, isModBusControlEnable);

        final boolean isScenariosListDisable = !chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, isScenariosListDisable);

        // The security flag is only taken into account in rollet mode
        final boolean isRolletSecurityModeOn;
        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 1: {
                isRolletSecurityModeOn = chbSecurityModeRollet.isChecked();
                break;
            }
            default: {
                isRolletSecurityModeOn = false;
                break;
            }
        }
        flags = ControllersParametersHelper.addSecurityFlagToFlagsByte(flags, isRolletSecurityModeOn);

        return flags;
    }

    /**
     * Usual-mode parameters: 1, 5, 9 and 11 are channel types; 2 and 3 are output 1's delays and 4
     * its initial state; 6, 7 and 8 the same for output 2; 10 and 12 the input links. Every view
     * read here is bound by showUsualMode.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        paramIndex = 1;
        paramValue = getOut1TypeValue();
        params.put(paramIndex, paramValue);

        paramIndex = 5;
        paramValue = getOut2TypeValue();
        params.put(paramIndex, paramValue);


        paramIndex = 9;
        paramValue = getIn1TypeValue();
        params.put(paramIndex, paramValue);

        paramIndex = 11;
        paramValue = getIn2TypeValue();
        params.put(paramIndex, paramValue);


        paramIndex = 2;
        paramValue = getOut1DelayOnValue();
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = getOut1DelayOffValue();
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = getOut1InitValue();
        params.put(paramIndex, paramValue);


        paramIndex = 6;
        paramValue = getOut2DelayOnValue();
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = getOut2DelayOffValue();
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = getOut2InitValue();
        params.put(paramIndex, paramValue);


        paramIndex = 10;
        paramValue = getIn1Link();
        params.put(paramIndex, paramValue);

        paramIndex = 12;
        paramValue = getIn2Link();
        params.put(paramIndex, paramValue);
    }

    /**
     * Rollet parameters: both outputs get type 5 and both inputs type 4, the impulse and block
     * times go to each output's delay slots, the initial states are 0, and 10 and 12 get the input
     * link codes.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int impulseTimeMsec = getImpulseTime_Rollet();
        final int blockTimeoutMsec = getBlockTimeout_Rollet();

        final int initValueUp = 0;
        final int initValueDown = 0;


        int contactsInputValue1 = 0;
        int contactsInputValue2 = 0;

        // For the three types in the condition, spinner position 0 is written as 0 and 0, position
        // 1 as 1 and 2, and position 2 as 3 and 3;
        // getSelectedIndexInChannelsLinkedRolletMode_Relay22 turns these values back into the same
        // positions on load.
        if ((controller.getType() == ControllerType.Relay122) || (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M)) {
            final int modeIndex = getModeIndexInChannelsLinkedInRolletMode();
            switch (modeIndex) {
                case 1: {
                    contactsInputValue1 = 1;
                    contactsInputValue2 = 2;
                    break;
                }
                case 2: {
                    contactsInputValue1 = 3;
                    contactsInputValue2 = 3;
                    break;
                }
                default: {
                    contactsInputValue1 = 0;
                    contactsInputValue2 = 0;
                    break;
                }
            }

        } else {
            // Other types: position 0 writes 0 and 0 and any other position writes 1 and 2; on
            // load any value above 0 maps back to position 1.
            if (isInChannelsUnlinkedInRolletMode()) {
                contactsInputValue1 = 0;
                contactsInputValue2 = 0;
            } else {
                contactsInputValue1 = 1;
                contactsInputValue2 = 2;
            }
        }

        //OUT1
        paramIndex = 1;
        // The fixed 5 and 4 are the codes getTypeValueBySpinnerValue gives an output and an input
        // at position 0.
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);


        //OUT1
        paramIndex = 2;
        paramValue = impulseTimeMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = blockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = impulseTimeMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = blockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);


        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);
    }

    /**
     * Jalousie parameters: lift time and lift block time go to output 1's slots 2 and 3, rotation
     * time and rotation block time to output 2's slots 6 and 7, the comfort percentage to 13 and
     * the step count to 14.
     */
    private void setParamsForJalousieMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int timeUpMsec = getLiftMaxTime();
        final int timeUpOffsetMsec = getLiftBlockTime();

        final int timeDownMsec = getRotationMaxTime();
        final int timeDownOffsetMsec = getRotationBlockTime();
        final int timeOffsetMsec = getComfortLowerTime();
        final int steps = getComfortRotationStepsCount();

        final int initValueUp = 0;
        final int initValueDown = 0;


        // Position 0 of the jalousie link spinner writes 0 to both link parameters and any other
        // position writes 1 and 2. On load a value above 0 selects position 1, so a round trip
        // keeps the position.
        final boolean isInChannelsLinked = isInChannelsLinkedInJalousieMode();

        int contactsInputValue1 = isInChannelsLinked ? 0 : 1;
        int contactsInputValue2 = isInChannelsLinked ? 0 : 2;


        //OUT1
        paramIndex = 1;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);


        //OUT1
        paramIndex = 2;
        paramValue = timeUpMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = timeUpOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = timeDownMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = timeDownOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);

        //JALOUSIE
        paramIndex = 13;
        paramValue = timeOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 14;
        paramValue = steps;
        params.put(paramIndex, paramValue);
    }

    /**
     * Curtain parameters: the impulse time goes to slot 2 and the part-open time to slot 6, while
     * both block slots, 3 and 7, and both links are written as 0.
     */
    private void setParamsForCurtainMode(Map<Integer, Integer> params) {
        int paramIndex;
        int paramValue;

        final int commandImpulseMsec = getCommandImpulseTime_Curtain();

        final int stopBlockTimeoutMsec = 0;
        final int timeOffsetMsec = getPartOpenTime_Curtain();

        final int initValueUp = 0;
        final int initValueDown = 0;


        final int contactsInputValue1 = 0;
        final int contactsInputValue2 = 0;


        //OUT1
        paramIndex = 1;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //OUT2
        paramIndex = 5;
        paramValue = 5;
        params.put(paramIndex, paramValue);

        //IN1
        paramIndex = 9;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 11;
        paramValue = 4;
        params.put(paramIndex, paramValue);

        //OUT1
        paramIndex = 2;
        paramValue = commandImpulseMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 3;
        paramValue = stopBlockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 4;
        paramValue = initValueUp;
        params.put(paramIndex, paramValue);


        //OUT2
        paramIndex = 6;
        paramValue = timeOffsetMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 7;
        paramValue = stopBlockTimeoutMsec;
        params.put(paramIndex, paramValue);

        paramIndex = 8;
        paramValue = initValueDown;
        params.put(paramIndex, paramValue);


        //IN1
        paramIndex = 10;
        paramValue = contactsInputValue1;
        params.put(paramIndex, paramValue);

        //IN2
        paramIndex = 12;
        paramValue = contactsInputValue2;
        params.put(paramIndex, paramValue);
    }

    /**
     * Output type code: position 0, impulse, gives 1 | 4 = 5 and position 1 gives 1. isIn is
     * passed as the first argument of getTypeValueBySpinnerValue.
     */
    private int getOut1TypeValue() {
        final boolean isIn = false;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chOut1Type));
        return typeCodeBySpinnerTypeCode;
    }

    private int getOut2TypeValue() {
        final boolean isIn = false;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chOut2Type));
        return typeCodeBySpinnerTypeCode;
    }

    /**
     * Input type code: position 0 gives 4 and position 1 gives 0, because the first argument is
     * true.
     */
    private int getIn1TypeValue() {
        final boolean isIn = true;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chIn1Type));
        return typeCodeBySpinnerTypeCode;
    }

    private int getIn2TypeValue() {
        final boolean isIn = true;
        final int typeCodeBySpinnerTypeCode = getTypeValueBySpinnerValue(isIn, getValueOfSpinnerItem(chIn2Type));
        return typeCodeBySpinnerTypeCode;
    }

    /**
     * The delay getters go through the time parser, so they carry its units and fallbacks.
     */
    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * The spinner position is turned back into a stored initial value by the helper, the reverse
     * of the mapping used on load.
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

    /**
     * Selected position. The spinner must be bound, which for the usual-mode spinners holds only
     * when hardware params are shown.
     */
    private int getValueOfSpinnerItem(final Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    // Decimal input is stored multiplied by 10; otherwise empty, zero or invalid input gives 1
    private int getValueOfTimeEditTextItem(final EditText editText) {
        final String valueStr = editText.getText().toString();
        int value = 0;

        // Whole-number mode: for example 7 gives 7, while empty text, 0 or unparsable text give 1.
        if (!canUseDecimalTimeoutAndZeroTimeout) {
            if (!valueStr.equals("") && !valueStr.equals("0")) {
                try {
                    value = Integer.valueOf(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                    value = 1;
                }
                if (value == 0) {
                    value = 1;
                }
            } else {
                value = 1;
            }
        } else {
            // Decimal mode: the text is read as seconds and multiplied by 10, so 1.5 gives 15 and
            // 12 gives 120, and empty or unparsable text gives 0. The cast drops any fraction left
            // after the multiplication.
            try {
                value = (int) (Double.valueOf(valueStr) * 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
                value = 0;
            }
        }

        return value;
    }

    /**
     * The link position is stored as it is: 0 for none, 1 or 2 for a linked output.
     */
    private int getIn1Link() {
        return getValueOfSpinnerItem(chIn1Link);
    }

    private int getIn2Link() {
        return getValueOfSpinnerItem(chIn2Link);
    }

    /**
     * Also read by the wizard to supply its starting values.
     */
    private int getImpulseTime_Rollet() {
        return getValueOfTimeEditTextItem(etImpulseTime_Rollet);
    }

    private int getBlockTimeout_Rollet() {
        return getValueOfTimeEditTextItem(etBlockTimeout_Rollet);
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

    /**
     * Reads the comfort percentage field as a plain integer, without the tenths scaling used for
     * time fields.
     */
    private int getComfortLowerTime() {
        return getValueOfEditTextItem(etComfortLowerPercentage);
    }

    private int getComfortRotationStepsCount() {
        return getValueOfEditTextItem(etComfortRotationStepsCount);
    }

    private int getCommandImpulseTime_Curtain() {
        return getValueOfTimeEditTextItem(etCommandImpulseTime_Curtain);
    }

    private int getPartOpenTime_Curtain() {
        return getValueOfTimeEditTextItem(etPartOpenTime_Curtain);
    }

    /**
     * Integer parser for count fields: empty text and 0 give 0, and so does unparsable text after
     * it is logged.
     */
    private int getValueOfEditTextItem(final EditText editText) {
        final String valueStr = editText.getText().toString();
        int value = 0;

        if (!valueStr.equals("") && !valueStr.equals("0")) {
            try {
                value = Integer.valueOf(valueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getComfortRotationStepsCount() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            }
        }

        return value;
    }

    /**
     * Raw position of the rollet link spinner, encoded by setParamsForRolletMode.
     */
    private int getModeIndexInChannelsLinkedInRolletMode() {
        return chInLinkRolletMode.getSelectedItemPosition();
    }

    private boolean isInChannelsUnlinkedInRolletMode() {
        return chInLinkRolletMode.getSelectedItemPosition() == 0;
    }

    /**
     * True at position 0, the position that a stored link of 0 selects on load.
     */
    private boolean isInChannelsLinkedInJalousieMode() {
        return chInLinkJalousieMode.getSelectedItemPosition() == 0;
    }

    /**
     * Collects UI-side values as strings: -1 to -4 for channel names, -5 to -8 for visibilities,
     * -9 for the display mode, then the speech status, the connection tags and the channel tags of
     * the current section.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-1, getOut1Name());
        params.put(-2, getOut2Name());

        params.put(-3, getIn1Name());
        params.put(-4, getIn2Name());


        params.put(-5, getVisibilityOut1());
        params.put(-6, getVisibilityOut2());

        params.put(-7, getVisibilityIn1());
        params.put(-8, getVisibilityIn2());

        params.put(-9, getDisplayMode());


        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        params.putAll(getSpeechTagsOfConnection());

        params.putAll(getSpeechTagsOfChannelsByMode());

        return params;
    }

    /**
     * Before the usual section has been shown, the field is null and the default out1 text is
     * returned; after a switch to another mode, it still returns the last text typed in the usual
     * section.
     */
    private String getOut1Name() {
        String name;

        if (chOut1Name != null) {
            name = chOut1Name.getText().toString();
        } else {
            name = AppCore.getContext().getString(R.string.controllers_channel_out1);
        }

        return name;
    }

    /**
     * Output 2 name, with the same rules as output 1.
     */
    private String getOut2Name() {
        String name;

        if (chOut2Name != null) {
            name = chOut2Name.getText().toString();
        } else {
            name = AppCore.getContext().getString(R.string.controllers_channel_out2);
        }

        return name;
    }

    /**
     * Reads input 1's name field of the current section, which that section's show method must
     * have bound; mode bits outside 0 to 3 give the default in1 text.
     */
    private String getIn1Name() {
        String name;

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                name = chIn1Name.getText().toString();
                break;
            }
            case 1: {
                name = chIn1NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                name = chIn1NameJalousieMode.getText().toString();
                break;
            }
            case 3: {
                name = chIn1NameCurtainMode.getText().toString();
                break;
            }
            default: {
                name = r.getString(R.string.controllers_channel_in1);
                break;
            }
        }

        return name;
    }

    /**
     * Input 2's counterpart, reading the current section's field.
     */
    private String getIn2Name() {
        String name;

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                name = chIn2Name.getText().toString();
                break;
            }
            case 1: {
                name = chIn2NameRolletMode.getText().toString();
                break;
            }
            case 2: {
                name = chIn2NameJalousieMode.getText().toString();
                break;
            }
            case 3: {
                name = chIn2NameCurtainMode.getText().toString();
                break;
            }
            default: {
                name = r.getString(R.string.controllers_channel_in2);
                break;
            }
        }

        return name;
    }

    /**
     * The speech status is sent as one of two fixed strings.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    /**
     * The connection tags are sent whatever the mode, since they live in the main layout.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        final Map<Integer, String> tags =  new HashMap<>();

        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return tags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Picks the channel tags of the current section; other mode bits give an empty map.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode() {
        Map<Integer, String> tags = new HashMap<>();

        final int modeBits = ControllersParametersHelper.getModeBits(mMode);
        switch (modeBits) {
            case 0: {
                tags = getSpeechTagsOfChannelsUsual();
                break;
            }
            case 1: {
                tags = getSpeechTagsOfChannelsRollet();
                break;
            }
            case 2: {
                tags = getSpeechTagsOfChannelsJalousie();
                break;
            }
            case 3: {
                tags = getSpeechTagsOfChannelsCurtain();
                break;
            }
        }

        return tags;
    }

    /**
     * Usual keys -101 to -108 match the parameters these tags were loaded from.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsUsual() {
        final Map<Integer, String> tags = new HashMap<>();

        tags.put(-101, getSpeechTagOut1OnUsual());
        tags.put(-102, getSpeechTagOut1OffUsual());

        tags.put(-103, getSpeechTagOut2OnUsual());
        tags.put(-104, getSpeechTagOut2OffUsual());

        tags.put(-105, getSpeechTagIn1OnUsual());
        tags.put(-106, getSpeechTagIn1OffUsual());

        tags.put(-107, getSpeechTagIn2OnUsual());
        tags.put(-108, getSpeechTagIn2OffUsual());

        return tags;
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

    private String getSpeechTagIn1OnUsual() {
        return etSpeechTagIn1OnUsual.getText().toString();
    }

    private String getSpeechTagIn1OffUsual() {
        return etSpeechTagIn1OffUsual.getText().toString();
    }

    private String getSpeechTagIn2OnUsual() {
        return etSpeechTagIn2OnUsual.getText().toString();
    }

    private String getSpeechTagIn2OffUsual() {
        return etSpeechTagIn2OffUsual.getText().toString();
    }

    /**
     * Rollet keys: -109 and -110 for open and close, plus the shared input keys -105 to -108.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet() {
        final Map<Integer, String> tags = new HashMap<>();

        tags.put(-109, getSpeechTagOpenRollet());
        tags.put(-110, getSpeechTagCloseRollet());

        tags.put(-105, getSpeechTagIn1OnRollet());
        tags.put(-106, getSpeechTagIn1OffRollet());

        tags.put(-107, getSpeechTagIn2OnRollet());
        tags.put(-108, getSpeechTagIn2OffRollet());

        return tags;
    }

    private String getSpeechTagOpenRollet() {
        return etSpeechTagOpenRollet.getText().toString();
    }

    private String getSpeechTagCloseRollet() {
        return etSpeechTagCloseRollet.getText().toString();
    }

    private String getSpeechTagIn1OnRollet() {
        return etSpeechTagIn1OnRollet.getText().toString();
    }

    private String getSpeechTagIn1OffRollet() {
        return etSpeechTagIn1OffRollet.getText().toString();
    }

    private String getSpeechTagIn2OnRollet() {
        return etSpeechTagIn2OnRollet.getText().toString();
    }

    private String getSpeechTagIn2OffRollet() {
        return etSpeechTagIn2OffRollet.getText().toString();
    }

    // keys are channel ids
    private Map<Integer, String> getSpeechTagsOfChannelsCurtain(){
        Map<Integer, String> result = new HashMap<>();
        // Keys -116 to -118 are the same numbers the curtain tag fields were loaded from.
        result.put(-116, getSpeechTagOpenCurtain());
        result.put(-117, getSpeechTagCloseCurtain());
        result.put(-118, getSpeechTagPartOpenCurtain());

        result.put(-105, getSpeechTagIn1OnCurtain());
        result.put(-106, getSpeechTagIn1OffCurtain());
        result.put(-107, getSpeechTagIn2OnCurtain());
        result.put(-108, getSpeechTagIn2OffCurtain());

        return result;
    }

    private String getSpeechTagOpenCurtain() {
        return etSpeechTagOpenCurtain.getText().toString();
    }

    private String getSpeechTagCloseCurtain() {
        return etSpeechTagCloseCurtain.getText().toString();
    }

    private String getSpeechTagPartOpenCurtain() {
        return etSpeechTagPartOpenCurtain.getText().toString();
    }

    private String getSpeechTagIn1OnCurtain() {
        return etSpeechTagIn1OnCurtain.getText().toString();
    }

    private String getSpeechTagIn1OffCurtain() {
        return etSpeechTagIn1OffCurtain.getText().toString();
    }

    private String getSpeechTagIn2OnCurtain() {
        return etSpeechTagIn2OnCurtain.getText().toString();
    }

    private String getSpeechTagIn2OffCurtain() {
        return etSpeechTagIn2OffCurtain.getText().toString();
    }

    // keys are channel ids
    private Map<Integer, String> getSpeechTagsOfChannelsJalousie(){
        Map<Integer, String> result = new HashMap<>();
        // Keys -111 to -115 are the same numbers the jalousie tag fields were loaded from.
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

    private String getSpeechTagIn1OnJalousie() {
        return etSpeechTagIn1OnJalousie.getText().toString();
    }

    private String getSpeechTagIn1OffJalousie() {
        return etSpeechTagIn1OffJalousie.getText().toString();
    }

    private String getSpeechTagIn2OnJalousie() {
        return etSpeechTagIn2OnJalousie.getText().toString();
    }

    private String getSpeechTagIn2OffJalousie() {
        return etSpeechTagIn2OffJalousie.getText().toString();
    }

  @Override
  public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
     // mode bits: 0 usual, 1 rollet, 2 jalousie, 3 curtain
     switch(ControllersParametersHelper.getModeBits(mMode)){
         case 0:
        return getAllCommandsTitlesForUsualMode();
         case 1:
         return getAllCommandsTitlesForRolletMode();
         case 2:
             return getAllCommandsTitlesForJalousieMode();
         case 3:
             return getAllCommandsTitlesForCurtainMode();
         default:
             // Mode bits outside 0 to 3 give no command titles.
             return new HashMap<>();
     }
  }

    /**
     * Raw mode code: the stored code after construction, 0 to 3 after a spinner selection, or -1
     * when there is no mode parameter.
     */
    @Override
    public int getControllerModeCode() {
        return mMode;
    }

    /**
     * The alias is saved first, so later channel-name edits insert names after the new alias. An
     * empty previous alias means the alias was just set, so it is put in front of each tag;
     * otherwise the old alias is replaced as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String currentAlias) {
        controllerAlias = currentAlias;

        if(prevAlias.equals("")){
            addNewAliasToSpeechTags(controllerAlias);
            }
        else{
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, currentAlias);
        }
    }

    /**
     * This screen offers no channel allowable values; an empty ordered map is returned.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Prefixes the alias to the connection tags, then to the current section's tags. An exception
     * is logged, and tags already changed stay changed.
     */
    private void addNewAliasToSpeechTags(String newAlias){
        try {
            etSpeechTagConnected.setText( newAlias + " " + etSpeechTagConnected.getText().toString());
            etSpeechTagDisconnected.setText( newAlias + " " + etSpeechTagDisconnected.getText().toString());


            addNewAliasToSpeechTagsByRelayMode(newAlias);

        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTags() Exception = " + e);
        }

    }

    /**
     * Other mode bits leave the channel tags unchanged.
     */
    private void addNewAliasToSpeechTagsByRelayMode(String newAlias){
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                addNewAliasToSpeechTagsByRelayMode_Usual(newAlias);
                break;
            case 1:
                addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
                break;
            case 2:
                addNewAliasToSpeechTagsByRelayMode_Jalousie(newAlias);
                break;
            case 3:
                addNewAliasToSpeechTagsByRelayMode_Curtain(newAlias);
                break;
        }
    }

    /**
     * Example: with the alias Home, lamp on becomes Home lamp on. An exception midway leaves the
     * earlier tags of the group changed and the later ones as they were.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Usual(String newAlias){
        try {
            etSpeechTagOut1OnUsual.setText( newAlias + " " + etSpeechTagOut1OnUsual.getText().toString());
            etSpeechTagOut1OffUsual.setText( newAlias + " " + etSpeechTagOut1OffUsual.getText().toString());
            etSpeechTagOut2OnUsual.setText( newAlias + " " + etSpeechTagOut2OnUsual.getText().toString());
            etSpeechTagOut2OffUsual.setText( newAlias + " " + etSpeechTagOut2OffUsual.getText().toString());

            etSpeechTagIn1OnUsual.setText( newAlias + " " + etSpeechTagIn1OnUsual.getText().toString());
            etSpeechTagIn1OffUsual.setText( newAlias + " " + etSpeechTagIn1OffUsual.getText().toString());
            etSpeechTagIn2OnUsual.setText( newAlias + " " + etSpeechTagIn2OnUsual.getText().toString());
            etSpeechTagIn2OffUsual.setText( newAlias + " " + etSpeechTagIn2OffUsual.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Usual() Exceptin = " + e);
        }
    }

    /**
     * Rollet tags, including the open and close tags.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias){
        try {
            etSpeechTagOpenRollet.setText( newAlias + " " + etSpeechTagOpenRollet.getText().toString());
            etSpeechTagCloseRollet.setText( newAlias + " " + etSpeechTagCloseRollet.getText().toString());
            etSpeechTagIn1OnRollet.setText( newAlias + " " + etSpeechTagIn1OnRollet.getText().toString());
            etSpeechTagIn1OffRollet.setText( newAlias + " " + etSpeechTagIn1OffRollet.getText().toString());
            etSpeechTagIn2OnRollet.setText( newAlias + " " + etSpeechTagIn2OnRollet.getText().toString());
            etSpeechTagIn2OffRollet.setText( newAlias + " " + etSpeechTagIn2OffRollet.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    /**
     * Jalousie tags: lift, lower, turn up, turn down, comfort and both inputs.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Jalousie(String newAlias){
        try {
            etSpeechTagLift.setText( newAlias + " " + etSpeechTagLift.getText().toString());
            etSpeechTagLower.setText( newAlias + " " + etSpeechTagLower.getText().toString());
            etSpeechTagTurnUp.setText( newAlias + " " + etSpeechTagTurnUp.getText().toString());
            etSpeechTagTurnDown.setText( newAlias + " " + etSpeechTagTurnDown.getText().toString());
            etSpeechTagComfort.setText( newAlias + " " + etSpeechTagComfort.getText().toString());
            etSpeechTagIn1OnJalousie.setText( newAlias + " " + etSpeechTagIn1OnJalousie.getText().toString());
            etSpeechTagIn1OffJalousie.setText( newAlias + " " + etSpeechTagIn1OffJalousie.getText().toString());
            etSpeechTagIn2OnJalousie.setText( newAlias + " " + etSpeechTagIn2OnJalousie.getText().toString());
            etSpeechTagIn2OffJalousie.setText( newAlias + " " + etSpeechTagIn2OffJalousie.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Jalousie() Exception =" + e);
        }
    }

    /**
     * Curtain tags: open, close, part-open and both inputs.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Curtain(String newAlias){
        try {
            etSpeechTagOpenCurtain.setText( newAlias + " " + etSpeechTagOpenCurtain.getText().toString());
            etSpeechTagCloseCurtain.setText( newAlias + " " + etSpeechTagCloseCurtain.getText().toString());
            etSpeechTagPartOpenCurtain.setText( newAlias + " " + etSpeechTagPartOpenCurtain.getText().toString());
            etSpeechTagIn1OnCurtain.setText( newAlias + " " + etSpeechTagIn1OnCurtain.getText().toString());
            etSpeechTagIn1OffCurtain.setText( newAlias + " " + etSpeechTagIn1OffCurtain.getText().toString());
            etSpeechTagIn2OnCurtain.setText( newAlias + " " + etSpeechTagIn2OnCurtain.getText().toString());
            etSpeechTagIn2OffCurtain.setText( newAlias + " " + etSpeechTagIn2OffCurtain.getText().toString());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView addNewAliasToSpeechTagsByRelayMode_Curtain() Exception = " + e);
        }
    }

    /**
     * Replaces the old alias with the new one as a whole word in the connection tags, using the
     * trimmed aliases, and then in the section's tags. Example: Home connected, with Home renamed
     * to House, becomes House connected.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias){
        try {
            String prevAliasTrimmed = prevAlias.trim();
            String newAliasTrimmed = newAlias.trim();

            etSpeechTagConnected.setText( (" " + etSpeechTagConnected.getText().toString()  + " ").
                    replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim());
            etSpeechTagDisconnected.setText( (" " + etSpeechTagDisconnected.getText().toString()  + " ").
                    replace(" " + prevAliasTrimmed + " ", " " + newAliasTrimmed + " ").trim());

            // The per-mode step receives the aliases as given, without the trimming used for the
            // connection tags.
            replacePrevAliasByNewAliasInSpeechTagsByRelayMode(prevAlias, newAlias);
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /**
     * Other mode bits leave the channel tags unchanged.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String prevAlias, String newAlias){
        switch (ControllersParametersHelper.getModeBits(mMode)) {
            case 0:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(prevAlias, newAlias);
                break;
            case 1:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(prevAlias, newAlias);
                break;
            case 2:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(prevAlias, newAlias);
                break;
            case 3:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(prevAlias, newAlias);
                break;
        }
    }

    /**
     * Each tag is padded with spaces, the alias swapped as a whole word, and the result trimmed.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(String prevAlias, String newAlias){
        try {
            etSpeechTagOut1OnUsual.setText( (" " + etSpeechTagOut1OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut1OffUsual.setText( (" " + etSpeechTagOut1OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut2OnUsual.setText( (" " + etSpeechTagOut2OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagOut2OffUsual.setText( (" " + etSpeechTagOut2OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());

            etSpeechTagIn1OnUsual.setText( (" " + etSpeechTagIn1OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffUsual.setText( (" " + etSpeechTagIn1OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnUsual.setText( (" " + etSpeechTagIn2OnUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffUsual.setText( (" " + etSpeechTagIn2OffUsual.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual() Exception = " + e);
        }
    }

    /**
     * Same padded swap for the six rollet tags.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String prevAlias, String newAlias){
        try {
            etSpeechTagOpenRollet.setText( (" " + etSpeechTagOpenRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagCloseRollet.setText( (" " + etSpeechTagCloseRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OnRollet.setText( (" " + etSpeechTagIn1OnRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffRollet.setText( (" " + etSpeechTagIn1OffRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnRollet.setText( (" " + etSpeechTagIn2OnRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffRollet.setText( (" " + etSpeechTagIn2OffRollet.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() Exception = " + e);
        }
    }

    /**
     * Same padded swap for the nine jalousie tags.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie(String prevAlias, String newAlias){
        try {
            etSpeechTagLift.setText( (" " + etSpeechTagLift.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagLower.setText( (" " + etSpeechTagLower.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagTurnUp.setText( (" " + etSpeechTagTurnUp.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagTurnDown.setText( (" " + etSpeechTagTurnDown.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagComfort.setText( (" " + etSpeechTagComfort.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OnJalousie.setText( (" " + etSpeechTagIn1OnJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn1OffJalousie.setText( (" " + etSpeechTagIn1OffJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OnJalousie.setText( (" " + etSpeechTagIn2OnJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
            etSpeechTagIn2OffJalousie.setText( (" " + etSpeechTagIn2OffJalousie.getText().toString()  + " ").
                    replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Jalousie() Exception = " + e);
        }
    }

    /**
     * Same padded swap for the seven curtain tags, reusing one tag variable.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain(String prevAlias, String newAlias) {
        try {
            String tag = " "+etSpeechTagOpenCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagOpenCurtain.setText(tag.trim());

            tag = " "+etSpeechTagCloseCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagCloseCurtain.setText(tag.trim());

            tag = " "+etSpeechTagPartOpenCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagPartOpenCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn1OnCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn1OnCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn1OffCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn1OffCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn2OnCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn2OnCurtain.setText(tag.trim());

            tag = " "+etSpeechTagIn2OffCurtain.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            etSpeechTagIn2OffCurtain.setText(tag.trim());

        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Curtain() Exception = "+e);
        }
    }

        // keys: 0 = out 1, 1 = out 2, 2 = in 1, 3 = in 2
        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesUsualMode());
            commands.put(1, getChOut2CommandsTitlesUsualMode());
            commands.put(2, getChIn1CommandsTitlesUsualMode());
            commands.put(3, getChIn2CommandsTitlesUsualMode());

            return commands;
        }

            /**
             * Two titles, on then off. If either field is null, the exception is logged and the
             * list is emptied, so callers get all titles or none.
             */
            private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOn.getText().toString());
                    commandsTitles.add(chOut1CommandOff.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Output 2's usual titles, on then off, with the same all-or-nothing rule.
             */
            private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandOn.getText().toString());
                    commandsTitles.add(chOut2CommandOff.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 1's usual titles, active then inactive.
             */
            private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveUsualMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveUsualMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 2's usual titles, active then inactive.
             */
            private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveUsualMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveUsualMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesUsualMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesRolletMode());
            commands.put(1, getChOut2CommandsTitlesRolletMode());
            commands.put(2, getChIn1CommandsTitlesRolletMode());
            commands.put(3, getChIn2CommandsTitlesRolletMode());

            return commands;
        }

            /**
             * The only rollet title for output 1 is its open command.
             */
            private ArrayList<String> getChOut1CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOpenRollet.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * The only rollet title for output 2 is its close command.
             */
            private ArrayList<String> getChOut2CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandCloseRollet.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 1's rollet titles, active then inactive.
             */
            private ArrayList<String> getChIn1CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveRolletMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveRolletMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 2's rollet titles, active then inactive.
             */
            private ArrayList<String> getChIn2CommandsTitlesRolletMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveRolletMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveRolletMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesRolletMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForJalousieMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesJalousieMode());
            commands.put(1, getChOut2CommandsTitlesJalousieMode());
            commands.put(2, getChIn1CommandsTitlesJalousieMode());
            commands.put(3, getChIn2CommandsTitlesJalousieMode());

            return commands;
        }

            /**
             * The lift and turn-up titles come from resources and only the comfort title comes
             * from a field; a null comfort field empties the list.
             */
            private ArrayList<String> getChOut1CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(r.getString(R.string.controllers_but_lift));
                    commandsTitles.add(r.getString(R.string.controllers_but_turn_up));
                    commandsTitles.add(chOut1CommandComfort.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Both of output 2's jalousie titles come from resources; no field is read.
             */
            private ArrayList<String> getChOut2CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(r.getString(R.string.controllers_but_lower));
                    commandsTitles.add(r.getString(R.string.controllers_but_turn_down));

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 1's jalousie titles, active then inactive.
             */
            private ArrayList<String> getChIn1CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveJalousieMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveJalousieMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 2's jalousie titles, active then inactive.
             */
            private ArrayList<String> getChIn2CommandsTitlesJalousieMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveJalousieMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveJalousieMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesJalousieMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

        private Map<Integer, ArrayList<String>> getAllCommandsTitlesForCurtainMode() {
            Map<Integer, ArrayList<String>> commands = new HashMap<>();

            commands.put(0, getChOut1CommandsTitlesCurtainMode());
            commands.put(1, getChOut2CommandsTitlesCurtainMode());
            commands.put(2, getChIn1CommandsTitlesCurtainMode());
            commands.put(3, getChIn2CommandsTitlesCurtainMode());

            return commands;
        }

            /**
             * Output 1's curtain titles, open then part-open.
             */
            private ArrayList<String> getChOut1CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut1CommandOpenCurtain.getText().toString());
                    commandsTitles.add(chOut1CommandPartOpenCurtain.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut1CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Output 2's single curtain title, the close command.
             */
            private ArrayList<String> getChOut2CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chOut2CommandCloseCurtain.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChOut2CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 1's curtain titles, active then inactive.
             */
            private ArrayList<String> getChIn1CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn1CommandActiveCurtainMode.getText().toString());
                    commandsTitles.add(chIn1CommandInactiveCurtainMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn1CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

            /**
             * Input 2's curtain titles, active then inactive.
             */
            private ArrayList<String> getChIn2CommandsTitlesCurtainMode() {
                ArrayList<String> commandsTitles = new ArrayList<>();

                try {
                    commandsTitles.add(chIn2CommandActiveCurtainMode.getText().toString());
                    commandsTitles.add(chIn2CommandInactiveCurtainMode.getText().toString());

                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getChIn2CommandsTitlesCurtainMode() Exception = "+e);
                    commandsTitles.clear();
                }

                return commandsTitles;
            }

        /**
         * Output visibility is read from the usual-mode checkbox.
         */
        private String getVisibilityOut1() {
            return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
        }

        private String getVisibilityOut2() {
            return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
        }

        // mode bits: 0 = usual, 1 = rollet, 2 = jalousie, 3 = curtain
        private String getVisibilityIn1() {
            CheckBox visibilityChannel = null;

            int modeBits = ControllersParametersHelper.getModeBits(mMode);
            switch (modeBits) {
                case 0:
                    visibilityChannel = chbVisibilityIn1_Usual;
                    break;

                case 1:
                    visibilityChannel = chbVisibilityIn1_Rollet;
                    break;

                case 2:
                    visibilityChannel = chbVisibilityIn1_Jalousie;
                    break;

                case 3:
                    visibilityChannel = chbVisibilityIn1_Curtain;
                    break;
            }

            // A missing checkbox, as with mode bits outside 0 to 3 or a section not yet shown,
            // counts as visible.
            return visibilityChannel == null ? "visible" : getVisibilityOfInChannel(visibilityChannel);
        }

        private String getVisibilityIn2() {
            CheckBox visibilityChannel = null;

            int modeBits = ControllersParametersHelper.getModeBits(mMode);
            switch (modeBits) {
                case 0:
                    visibilityChannel = chbVisibilityIn2_Usual;
                    break;

                case 1:
                    visibilityChannel = chbVisibilityIn2_Rollet;
                    break;

                case 2:
                    visibilityChannel = chbVisibilityIn2_Jalousie;
                    break;

                case 3:
                    visibilityChannel = chbVisibilityIn2_Curtain;
                    break;
            }

            return visibilityChannel == null ? "visible" : getVisibilityOfInChannel(visibilityChannel);
        }

        /**
         * Outside usual mode the outputs are always reported visible; in usual mode the checkbox
         * decides between visible and gone.
         */
        private String getVisibilityOfOutChannel(CheckBox checkBox) {
            if (checkBox == null) {
                return "visible";
            }

            return ControllersParametersHelper.getModeBits(mMode) != 0 ? "visible" : (checkBox.isChecked() ? "visible" : "gone");
        }

        /**
         * For inputs the current section's checkbox always decides between visible and gone.
         */
        private String getVisibilityOfInChannel(CheckBox checkBox) {
            if (checkBox == null) {
                return "visible";
            }

            return checkBox.isChecked() ? "visible" : "gone";
        }

        /**
         * Without the rollet animation feature the display mode is 0; with it, the mode is the
         * spinner position as text, or 0 if reading the position throws.
         */
        private String getDisplayMode() {
            String mode;

            if (!FeaturesVisual.isAnimation_RolletMode(controller)) {
                mode = createDisplayModeButtons();
            } else {
                try {
                    mode = String.valueOf(spDisplayMode.getSelectedItemPosition());
                } catch(Exception e) {
                    MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView getDisplayMode() Exception = "+e);
                    mode = createDisplayModeButtons();
                }
            }

            return mode;
        }

            /**
             * Display mode string used when no spinner value applies: 0.
             */
            private String createDisplayModeButtons() {
                return String.valueOf(0);
            }

        @Override
        public void onCalibratedRollet(int deciseconds_UpMovement) {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView onCalibratedRollet() deciSec = "+deciseconds_UpMovement);

            // The dialog reports the up-movement time in deciseconds, and the field shows seconds.
            // For example, 125 deciseconds becomes 12.5 seconds and 7 becomes 0.7.
            // Without decimal timeouts the field takes whole seconds only, so the value is rounded.
            String impulseTimeStr = canUseDecimalTimeoutAndZeroTimeout
                    ? String.valueOf(NumberHelper.round((double) deciseconds_UpMovement / 10.0, 1))
                    : String.valueOf(Math.round(deciseconds_UpMovement / 10.0));
            // In whole-number mode 125 becomes 13 and 4 becomes 0, which getImpulseTime_Rollet
            // later stores as 1.
            etImpulseTime_Rollet.setText(impulseTimeStr);
        }

        /**
         * Cancelling leaves the impulse field unchanged and only writes a log line.
         */
        @Override
        public void onCancelCalibrateRollet() {
            MivoLinLogWriter.getInstance().addLog("cTwoOutTwoInParametersView onCancelCalibrateRollet() ");
        }

    /**
     * Two-position mapping: any value above 0 selects position 1, so 2 gives 1, while 0 and -1
     * give 0.
     */
    private int getSelectedIndexInChannelsLinkedRolletMode_NotRelay22(int typeValue) {
        int selectedIndex = (typeValue > 0) ? 1 : 0;

        return selectedIndex;
    }

    /**
     * Three-position mapping, the reverse of the encoding in setParamsForRolletMode: 3 selects
     * position 2, 1 or 2 select position 1, and anything else selects 0.
     */
    private int getSelectedIndexInChannelsLinkedRolletMode_Relay22(int typeValue) {
        int selectedIndex;

        switch (typeValue) {
            case 3:
                selectedIndex = 2;
                break;

            case 1:
            case 2:
                selectedIndex = 1;
                break;

            default:
                selectedIndex = 0;
                break;
        }

        return selectedIndex;
    }

    /**
     * Type code built from two bits: 1 when the first argument is false and 4 when the spinner is
     * at position 0. The four possible results are 5, 1, 4 and 0.
     */
    private int getTypeValueBySpinnerValue(boolean isRelay22, int spinnerValue) {
        int typeValue = 0;

        if (!isRelay22) {
            typeValue |= 1;
        }

        if (spinnerValue == 0) {
            typeValue |= 4;
        }

        return typeValue;
    }

    /**
     * Channel groups are not used by this screen, so adding and removing them does nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsList) {}

    @Override
    public void removeChannelsGroups(Collection<String> channelsList) {}

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * This screen never reports that it is waiting for parameters to arrive.
     */
    @Override
    public boolean isWaitingForReceiveParams() {return false;}

    /**
     * Live channel, parameter and time updates are ignored; views are filled from the controller
     * when each section is built.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {}

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {}

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeAndControllerList) {}
}
