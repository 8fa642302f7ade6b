package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay220Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.RolletHelper;
import com.mivolin.core_1msmartphone.model.controllers.features.FeaturesVisual;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Works on context, inflater, parentViewGroup, controller, hardwareParamsDisable,
 * etFocusChangeListener, showHelpInfo and notifyUserVoiceNotificationsAreDisabled, which this
 * class uses but does not declare. The overridden getters at the end are how the outside collects
 * the edited state, and they expect the constructor to have run initObjects and then initViews.
 */
public class Relay220ParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cRelay220ParametersView";
    
    /**
     * Prefix for every entry this class writes through MivoLinLogWriter, so that logged exceptions
     * can be traced to this screen.
     */
    private static final String TAG_LOG = "cRelay220ParametersView ";

    /**
     * Set once in the constructor from the firmware version, before any view is built. When true,
     * delay, impulse and timeout values are shown and saved in tenths: a stored 25 shows as 2.5,
     * and a typed 2.5 saves as 25. Zero is then allowed. When false, the values are whole numbers
     * and an empty field or 0 is saved as 1.
     */
    private boolean canUseDecimalTimeoutAndZeroTimeout;

    /**
     * Root of the inflated main layout. The mode sections are inflated into a container inside it,
     * so mainView.findViewById also finds widgets of whichever mode section is currently attached.
     */
    private View mainView;

    /**
     * Position 0 builds the usual section and position 1 builds the rollet section. The value is
     * read through getModeCodeBySpinnerMode only when hardwareParamsDisable is false, because its
     * container is hidden otherwise.
     */
    private Spinner relayMode;
    /**
     * The four type spinners share spinnerArrayAdapterTypes. Their positions are turned into type
     * bytes by getTypeValueBySpinnerValue, and only the two output spinners carry a listener that
     * switches titles and command rows.
     */
    private Spinner chOut1Type;
    private Spinner chOut2Type;
    private Spinner chIn1Type;
    private Spinner chIn2Type;

    /**
     * Both initial-value spinners share spinnerArrayAdapterInitValues. Positions are translated to
     * and from stored values by ControllersParametersHelper.getPositionByInitValue and
     * getInitValueByPosition.
     */
    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;
    /**
     * Usual-mode link spinners for the inputs. Their position is saved unchanged as parameter 10
     * or 12: 0 means no link, 1 is the entry named after channel 0, and 2 is the entry named after
     * channel 1.
     */
    private Spinner chIn1Link;
    private Spinner chIn2Link;
    /**
     * Rollet-mode link choice for both inputs at once. Position 0 means unlinked, and any other
     * position saves the fixed pair of links built in setParamsForRolletMode.
     */
    private Spinner chInLinkRolletMode;

    /**
     * Usual-mode delay fields saved as parameters 2, 3, 6 and 7. In rollet mode, impulseTime and
     * blockTimeout are written into parameters 2/6 and 3/7 instead.
     */
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private EditText impulseTime;
    private EditText blockTimeout;

    private Spinner spDisplayMode;


    /**
     * Resources cached at the start of initObjects. Every later string, array and adapter lookup
     * in the init chain depends on it being set first.
     */
    private Resources r;

    /**
     * Name fields for channels 0–3 in the usual section. The input names also have rollet copies
     * below, filled from the same channel names, and only the copy of the current mode is
     * attached.
     */
    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chIn1Name;
    private EditText chIn2Name;

    private EditText chIn1NameRolletMode;
    private EditText chIn2NameRolletMode;

    /**
     * Found again on every call to initCheckBoxSpeech, which runs after each mode rebuild, so it
     * always refers to the checkbox in the main layout.
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * These are found only when hardwareParamsDisable is false, and stay null otherwise.
     * getFlagsByte reads them without checks, which is only reached through
     * getAllControllerParameters after its hardwareParamsDisable early return.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Assigned only when the rollet section is built. isSecurityModeChecked reads it only when the
     * relay mode is 1, because of the short-circuit.
     */
    private CheckBox chbSecurityModeRollet;

    /**
     * Emptied and re-inflated on every mode switch. This is why view fields set for one mode may
     * still point at views that are no longer attached.
     */
    private ViewGroup paramsByModeContainer;

    /**
     * Usual mode has visibility checkboxes for all four channels, while rollet mode has them only
     * for the two inputs. Outputs always report "visible" outside mode 0.
     */
    private CheckBox chbVisibilityOut1_Usual;
    private CheckBox chbVisibilityOut2_Usual;

    private CheckBox chbVisibilityIn1_Usual;
    private CheckBox chbVisibilityIn2_Usual;

    private CheckBox chbVisibilityIn1_Rollet;
    private CheckBox chbVisibilityIn2_Rollet;


    /**
     * Usual-mode speech tags, saved under keys -101 to -108 in channel order: output 1 on/off,
     * output 2 on/off, input 1 on/off, input 2 on/off.
     */
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagIn1OnUsual;
    private EditText etSpeechTagIn1OffUsual;
    private EditText etSpeechTagIn2OnUsual;
    private EditText etSpeechTagIn2OffUsual;

    /**
     * Rollet-mode speech tags. Open and close use keys -109 and -110, while the input tags reuse
     * keys -105 to -108 from usual mode, so the two modes share the stored input texts.
     */
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;
    private EditText etSpeechTagIn1OnRollet;
    private EditText etSpeechTagIn1OffRollet;
    private EditText etSpeechTagIn2OnRollet;
    private EditText etSpeechTagIn2OffRollet;

    /**
     * Command title fields. They stay null, or keep a detached view from an earlier section, when
     * there is no active system key or the current layout lacks the view.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    private EditText chOut1CommandOpenRollet;
    private EditText chOut2CommandCloseRollet;

    private EditText chIn1CommandActiveUsualMode;
    private EditText chIn1CommandInactiveUsualMode;
    private EditText chIn1CommandActiveRolletMode;
    private EditText chIn1CommandInactiveRolletMode;

    private EditText chIn2CommandActiveUsualMode;
    private EditText chIn2CommandInactiveUsualMode;
    private EditText chIn2CommandActiveRolletMode;
    private EditText chIn2CommandInactiveRolletMode;


    /**
     * Title strings swapped into the delay labels whenever an output's type spinner changes
     * between impulse and trigger.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Adapters built once in initObjects and shared by every spinner of the same kind.
     * spinnerArrayAdapterInLink holds channel names as they were at construction, so later edits
     * of the name fields do not change its entries.
     */
    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterDisplayMode;

    /**
     * Header TextViews of the collapsible blocks. Each one toggles the visibility of its body and
     * swaps its right-hand arrow between arrowDown and arrowUp.
     */
    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChIn1UsualMode;
    private TextView tvChIn2UsualMode;
    private TextView tvRolletParams;
    private TextView tvChIn1RolletMode;
    private TextView tvChIn2RolletMode;

    /**
     * Right-hand icons of the collapsible headers: arrowDown while a body is hidden, arrowUp while
     * it is shown. The same two instances are used by all seven headers.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Current controller alias. The channel-name watchers use it to find where to insert a new
     * name inside a speech tag, and onControllerAliasChanged replaces it so that later inserts
     * follow the new alias.
     */
    private String controllerAlias;

    /**
     * Localized words appended after the alias and channel name when a speech tag has no stored
     * value, for example alias + " " + name + " " + speechTagOn.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagOpen;
    private String speechTagClose;


    /**
     * Order matters here. canUseDecimalTimeoutAndZeroTimeout must be known before initViews fills
     * the delay fields, and initObjects must run before initViews because the views use r, the
     * adapters, the arrows and the default strings.
     */
    public Relay220ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        canUseDecimalTimeoutAndZeroTimeout = Relay220Helper.canUseDecimalTimeout(controller.getFirmwareVersion());

        initObjects();
        initViews();
    }

    /**
     * Sets r first, since every call below reads resources through it. It also takes a snapshot of
     * the controller alias, which later changes only through onControllerAliasChanged.
     */
    private void initObjects(){
        r = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterDisplayMode();

        initArrowsDrawables();

        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagOpen = r.getString(R.string.speech_tag_opening);
        speechTagClose = r.getString(R.string.speech_tag_closing);

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings(){
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Entries come from the controllers_relay220_mode array. Their order must match the mode
     * codes, because getModeCodeBySpinnerMode maps position 0 to mode 0 and position 1 to mode 1.
     */
    private void initSpinnerAdapterRelayMode(){
        ArrayList<String> spinnerArrayTypes = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay220_mode)));

        spinnerArrayAdapterRelayMode = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, spinnerArrayTypes);

        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);


    }

    /**
     * One adapter for all four type spinners. Its entry order must keep position 0 as impulse,
     * since getTypeValueBySpinnerValue sets the impulse bit only for position 0.
     */
    private void initSpinnerAdapterType(){
        ArrayList<String> spinnerArrayTypes = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, spinnerArrayTypes);

        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue(){
        ArrayList<String> spinnerArrayInitValues = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, spinnerArrayInitValues);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Built from createLinksForInChannels rather than a resource array, so that the link choices
     * show the actual output channel names.
     */
    private void initSpinnerAdapterInLink(){

        ArrayList<String> inChannelsLinks = createLinksForInChannels();

        spinnerArrayAdapterInLink = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, inChannelsLinks);

        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    private void initSpinnerAdapterInLinkRolletMode(){
        ArrayList<String> spinnerArrayLinksRolletMode = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, spinnerArrayLinksRolletMode);

        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    private void initSpinnerAdapterDisplayMode(){
        ArrayList<String> spinnerArrayModes = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.display_modes_console_animation)));

        spinnerArrayAdapterDisplayMode = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, spinnerArrayModes);

        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    /**
     * Returns three entries whose positions equal the stored link values: 0 no link, 1 the name of
     * channel 0, 2 the name of channel 1. It calls controller.getChannel(0) and getChannel(1)
     * directly, so the controller must already have both channels when the view is constructed.
     */
    private ArrayList<String> createLinksForInChannels(){
        ArrayList<String> inChannelsLinks = new ArrayList<>();

        inChannelsLinks.add(r.getString(R.string.controllers_channel_no_link));
        inChannelsLinks.add(controller.getChannel(0).getName());
        inChannelsLinks.add(controller.getChannel(1).getName());

        return inChannelsLinks;
    }

    /**
     * Creates both chevrons once and shares them among every collapsible header. The null theme
     * argument means no theme attributes are resolved.
     */
    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);

    }

    /**
     * Inflates with attachToRoot false and then adds the view by hand, so this view is the parent
     * of mainView. The inherited findViewById calls used throughout the class search the same
     * tree.
     */
    private void initViews(){
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out, parentViewGroup, false);
        addView(mainView);

        paramsByModeContainer = (ViewGroup) mainView.findViewById(R.id.params_relay122_mode_params_container);

        // Enabling the CHANGING transition type needs API 16, so older platforms skip it. On newer
        // ones, expanding or collapsing blocks animates the resizing of the main container.
        if (Build.VERSION.SDK_INT >= 16) {
            ViewGroup container = (ViewGroup) findViewById(R.id.params_relay122_main_container);
            LayoutTransition layoutTransition = container.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }


        initSpinnerRelayMode();

        initSpinnerDisplayMode();

        // With hardware parameters disabled, the internet, Modbus, scenario and mode controls are
        // hidden and their fields stay null. Every reader of those fields is reached only when
        // this flag is false.
        if(hardwareParamsDisable){
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();

            initChbScenarios();
        }


        // The connection speech tags live in the main layout rather than in a mode section, so
        // they are filled once here and survive every mode switch.
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();


        // With the mode spinner hidden, nothing else builds the mode section, so it is built here
        // from the stored mode parameter. Otherwise the relay-mode spinner's selection listener
        // builds it.
        if(hardwareParamsDisable){
            showParamsByMode();
        }

        // Runs after the mode section may have been built, so that the speech elements inside it
        // get the right visibility.
        initCheckBoxSpeech();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);


    }

    /**
     * Builds the section for the stored or selected mode. Mode -1 (no stored mode parameter) hides
     * both the section and the visual-mode row. Afterwards the speech checkbox is set up again,
     * because the new section's speech rows start with their layout default visibility.
     */
    private void showParamsByMode(){
        int relayMode = getRelayMode();

        switch (relayMode){
            case 0:
                showUsualMode();
                break;

            case 1:
                showRolletMode();
                break;

            default:
                hideParamsOfAllModes();
        }

        initCheckBoxSpeech();
    }

    /**
     * Used when no mode can be resolved. Hiding the container keeps half-initialised widgets of
     * either mode off screen.
     */
    private void hideParamsOfAllModes(){
        paramsByModeContainer.setVisibility(View.GONE);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);

    }

    /**
     * Sets up a collapsible block: the header starts with the down arrow, and each click reads the
     * body's current visibility, flips it and swaps the arrow. The body's first state comes from
     * the layout, not from this code.
     */
    private void initLlChOut1UsualMode(){
        tvChOut1UsualMode = (TextView) findViewById(R.id.tv_relay_param_out1_container_usual_mode);

        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_out1_container_usual_mode).getVisibility() == View.VISIBLE){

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
     * Same collapsible toggle as for output 1, applied to the output 2 block of the usual section.
     */
    private void initLlChOut2UsualMode(){
        tvChOut2UsualMode = (TextView) findViewById(R.id.tv_relay_param_out2_container_usual_mode);

        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_out2_container_usual_mode).getVisibility() == View.VISIBLE){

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
     * Same collapsible toggle, for the input 1 block of the usual section.
     */
    private void initLlChIn1UsualMode(){
        tvChIn1UsualMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_usual_mode);

        tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_in1_container_usual_mode).getVisibility() == View.VISIBLE){

                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.GONE);

                } else {

                    tvChIn1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapsible toggle, for the input 2 block of the usual section.
     */
    private void initLlChIn2UsualMode(){
        tvChIn2UsualMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_usual_mode);

        tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_in2_container_usual_mode).getVisibility() == View.VISIBLE){

                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.GONE);

                } else {

                    tvChIn2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Same collapsible toggle, for the general parameters block of the rollet section.
     */
    private void initLlParamsRolletMode(){
        tvRolletParams = (TextView) findViewById(R.id.tv_relay_param_params_container_rollet_mode);

        tvRolletParams.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvRolletParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_params_container_rollet_mode).getVisibility() == View.VISIBLE){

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
     * Same collapsible toggle, for the input 1 block of the rollet section.
     */
    private void initLlChIn1RolletMode(){
        tvChIn1RolletMode = (TextView) findViewById(R.id.tv_relay_param_in1_container_rollet_mode);

        tvChIn1RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn1RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_in1_container_rollet_mode).getVisibility() == View.VISIBLE){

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
     * Same collapsible toggle, for the input 2 block of the rollet section.
     */
    private void initLlChIn2RolletMode(){
        tvChIn2RolletMode = (TextView) findViewById(R.id.tv_relay_param_in2_container_rollet_mode);

        tvChIn2RolletMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChIn2RolletMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(R.id.ll_relay_param_in2_container_rollet_mode).getVisibility() == View.VISIBLE){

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
     * If param -9 is missing, the spinner shows the first mode.
     */
    private void initSpinnerDisplayMode(){
        // Parameter -9 is the same key that getAllUiParameters writes the display mode to. Its
        // value passes through getModeByte, and initSpinner sends any value at or past the adapter
        // size back to position 0.
        spDisplayMode = (Spinner) mainView.findViewById(R.id.params_relay122_display_mode);


        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(-9, controller.getParameters());
        if(modeParam == null){
            initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, 0);
            return;
        }

        byte value = ControllersParametersHelper.getModeByte(modeParam.getValue());

        initSpinner(spDisplayMode, spinnerArrayAdapterDisplayMode, value);
    }

    private void initSpinnerRelayMode(){
        // Without a stored mode parameter this returns before any adapter or listener is set. In
        // that case no mode section is built along this path, and getModeCodeBySpinnerMode later
        // reads position -1 as mode 0.
        relayMode = (Spinner) mainView.findViewById(R.id.params_relay122_relay_mode);

        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(modeParam == null){
            return;
        }

        byte value = ControllersParametersHelper.getModeByte(modeParam.getValue());

        initSpinner(relayMode, spinnerArrayAdapterRelayMode, value);

        // Android delivers the initial selection set by initSpinner to this listener once the
        // spinner is laid out, which is how the mode section first appears. Each later selection
        // rebuilds the section from controller.getParameters(), so unsaved edits made inside it
        // are lost. Positions other than 0 and 1 build nothing.
        relayMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position){
                    case 0:
                        showUsualMode();
                        break;

                    case 1:
                        showRolletMode();
                        break;
                }

                initCheckBoxSpeech();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
         });
    }

    /**
     * Replaces the mode section with the usual layout. Names are filled before the speech tags
     * because the default tag texts embed getOut1Name and the other name getters. The tag fields
     * are set after the name watchers are attached, so those watchers can find them on the user's
     * first edit.
     */
    private void showUsualMode(){
        paramsByModeContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps only one mode layout in the container. Views inflated here get new
        // ids bound to the fields below, and the old ones become detached.
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_standard, paramsByModeContainer, true);

        // Fonts are replaced again because the freshly inflated children did not exist when
        // initViews ran replaceFonts on the whole tree.
        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);


        // The visual-mode row applies only to rollet mode, so it is always hidden here.
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);

        // The four type containers are hidden here, while their spinners are still filled below
        // and read by setParamsForUsualMode. Both output delay rows start with trigger titles, and
        // the output type listeners may then switch them to impulse titles when they report their
        // selection.
        mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE);
        setDelayOnOffTitlesForTriggerMode(1);

        mainView.findViewById(R.id.params_relay122_ch2_relay_type_container).setVisibility(View.GONE);
        setDelayOnOffTitlesForTriggerMode(2);

        mainView.findViewById(R.id.params_relay122_ch3_relay_type_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.params_relay122_ch4_relay_type_container).setVisibility(View.GONE);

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

        // Looks up the command views of both modes. Views that are not part of the usual layout
        // come back null and are skipped.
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
     * Replaces the mode section with the rollet layout. The visual-mode row is shown only when
     * FeaturesVisual reports animation support for this controller. Input names are filled before
     * the rollet speech tags, whose default texts embed them.
     */
    private void showRolletMode(){
        paramsByModeContainer.setVisibility(View.VISIBLE);
        paramsByModeContainer.removeAllViews();
        inflater.inflate(R.layout.params_relay22_rollet, paramsByModeContainer, true);

        FontHelper.replaceFonts(AppCore.getContext(), paramsByModeContainer);


        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(FeaturesVisual.isAnimation_RolletMode(controller) ? View.VISIBLE : View.GONE);

        initLlParamsRolletMode();
        initLlChIn1RolletMode();
        initLlChIn2RolletMode();

        initEditTextIn1Name_Rollet();
        initEditTextIn2Name_Rollet();

        initCommandsViews();

        initEditTextOfSpeechTagsRollet();

        // Impulse time and block timeout share parameter numbers 2 and 3 with the usual-mode delay
        // fields of output 1, so both sections read the same stored values.
        initEditTextImpulseTime();
        initEditTextBlockTimeout();

        initSpinnerLinkInChannelsRolletMode();
        initChbSecurityRollet();
        initViewHelpInfoSecurityRollet();


        initChbVisibilityIn1_Rollet();
        initChbVisibilityIn2_Rollet();
    }

    /**
     * Hides the row when hardware parameters are disabled. If parameter 1 is missing, the spinner
     * gets no adapter and no listener, and its position reads as -1 when the parameters are
     * collected.
     */
    private void initSpinnerTypeChOut1(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(p == null){
            return;
        }

        // 0 - imp, 1 - trig
        int typeSpinnerValue = ChannelsHelper.isImpulseByType(p.getValue()) ? 0 : 1;

        initSpinnerType(chOut1Type, typeSpinnerValue);

        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 1 (trigger) shows the output's off-command row and the trigger delay
                // titles. Position 0 (impulse) hides that row and uses the impulse titles.
                VibrateHelper.vibrateIfNecessary();

                if(position == 1){
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);

                } else {
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Hiding the off-command row matches impulse type, where only the on command is offered.
     */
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

    /**
     * Same as the output 1 type spinner, but for parameter 5 and the output 2 rows.
     */
    private void initSpinnerTypeChOut2(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch2_relay_type_container).setVisibility(View.GONE);
            return;
        }


        chOut2Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch2_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if(p == null){
            return;
        }

        // 0 - imp, 1 - trig
        int typeSpinnerValue = ChannelsHelper.isImpulseByType(p.getValue()) ? 0 : 1;

        initSpinnerType(chOut2Type, typeSpinnerValue);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                if(position == 1){
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);

                } else {
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(2);
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Any numChannel other than 1 updates the output 2 labels, so callers pass only 1 or 2.
     */
    private void setDelayOnOffTitlesForTriggerMode(int numChannel){

        if(numChannel == 1){
            final TextView out1DelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title);
            out1DelayOnTitle.setText(delayOnTitleTriggerTitle);

            final TextView out1DelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title);
            out1DelayOffTitle.setText(delayOffTitleTriggerTitle);
        } else {

            final TextView out2DelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title);
            out2DelayOnTitle.setText(delayOnTitleTriggerTitle);

            final TextView out2DelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title);
            out2DelayOffTitle.setText(delayOffTitleTriggerTitle);

        }
    }

    /**
     * Mirror of setDelayOnOffTitlesForTriggerMode with the impulse titles, and the same rule that
     * any value other than 1 means output 2.
     */
    private void setDelayOnOffTitlesForImpulseMode(int numChannel){

        if(numChannel == 1){
            TextView out1DelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_on_title);
            out1DelayOnTitle.setText(delayOnTitleImpulseTitle);

            TextView out1DelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch1_delay_off_title);
            out1DelayOffTitle.setText(delayOffTitleImpulseTitle);
        } else {

            final TextView out2DelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_on_title);
            out2DelayOnTitle.setText(delayOnTitleImpulseTitle);

            final TextView out2DelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay122_ch2_delay_off_title);
            out2DelayOffTitle.setText(delayOffTitleImpulseTitle);

        }
    }

    /**
     * Input type spinners have no listener. They only carry the stored type of parameter 9 or 11
     * back into setParamsForUsualMode.
     */
    private void initSpinnerTypeChIn1(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch3_relay_type_container).setVisibility(View.GONE);
            return;
        }


        chIn1Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch3_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if(p == null){
            return;
        }

        // 0 - imp, 1 - trig
        int typeSpinnerValue = ChannelsHelper.isImpulseByType(p.getValue()) ? 0 : 1;

        initSpinnerType(chIn1Type, typeSpinnerValue);
    }

    private void initSpinnerTypeChIn2(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch4_relay_type_container).setVisibility(View.GONE);
            return;
        }


        chIn2Type = (Spinner) mainView.findViewById(R.id.params_relay122_ch4_relay_type);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(11, controller.getParameters());
        if(p == null){
            return;
        }

        // 0 - imp, 1 - trig
        int typeSpinnerValue = ChannelsHelper.isImpulseByType(p.getValue()) ? 0 : 1;

        initSpinnerType(chIn2Type, typeSpinnerValue);

    }

    /**
     * Stored parameter 4 is converted to a spinner position by getPositionByInitValue.
     * getOut1InitValue applies the reverse conversion when saving.
     */
    private void initSpinnerInitValueChOut1(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }


        chOut1InitValue = (Spinner) mainView.findViewById(R.id.params_relay122_ch1_relay_initial_state);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if(p == null){
            return;
        }

        int value = ControllersParametersHelper.getPositionByInitValue(p.getValue());

        initSpinnerInitValues(chOut1InitValue, value);
    }

    private void initSpinnerInitValueChOut2(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }


        chOut2InitValue = (Spinner) mainView.findViewById(R.id.params_relay122_ch2_relay_initial_state);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if(p == null){
            return;
        }

        int value = ControllersParametersHelper.getPositionByInitValue(p.getValue());

        initSpinnerInitValues(chOut2InitValue, value);
    }

    /**
     * These wrappers bind a spinner to the shared adapter of its kind, so every spinner of a group
     * shows the same list.
     */
    private void initSpinnerType(Spinner spinnerType, int value){
        initSpinner(spinnerType, spinnerArrayAdapterTypes, value);
    }

    /**
     * Stored values outside 0–2 fall back to 0 (no link). For example, a stored 7 shows "no link"
     * and is saved back as 0 unless the user picks another entry.
     */
    private void initSpinnerLinkChIn1(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch3_link_container).setVisibility(View.GONE);
            return;
        }

        chIn1Link = (Spinner) mainView.findViewById(R.id.params_relay122_ch3_link);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(p == null){
            return;
        }

        int value = p.getValue();
        if(value > 2 || value < 0){
            value = 0;
        }

        initSpinnerLink(chIn1Link, value);
    }

    private void initSpinnerLinkChIn2(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch4_link_container).setVisibility(View.GONE);
            return;
        }

        chIn2Link = (Spinner) mainView.findViewById(R.id.params_relay122_ch4_link);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if(p == null){
            return;
        }

        int value = p.getValue();
        if(value > 2 || value < 0){
            value = 0;
        }

        initSpinnerLink(chIn2Link, value);
    }

    /**
     * Reads parameter 10 only. Any positive value (1 or 2, say) selects position 1 (linked), and 0
     * or a negative value selects position 0.
     */
    private void initSpinnerLinkInChannelsRolletMode(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode_container).setVisibility(View.GONE);
            return;
        }

        chInLinkRolletMode = (Spinner) mainView.findViewById(R.id.params_relay122_in_channels_link_rollet_mode);

        ControllersParameter p = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(p == null){
            return;
        }

        int value = (p.getValue() > 0) ? 1 : 0;

        initSpinner(chInLinkRolletMode, spinnerArrayAdapterInLinkRolletMode, value);
    }

    /**
     * The checkbox state comes from ControllersParametersHelper.isSecurityMode on the whole
     * parameter list. getFlagsByte writes it back as the security flag only in mode 1.
     */
    private void initChbSecurityRollet(){
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay22_security_rollet_container).setVisibility(View.GONE);
            return;
        }


        chbSecurityModeRollet = (CheckBox) mainView.findViewById(R.id.params_relay22_security_rollet);
        boolean securityMode = ControllersParametersHelper.isSecurityMode(controller.getParameters());
        chbSecurityModeRollet.setChecked(securityMode);
    }

    /**
     * The help button builds its content on each click from RolletHelper and hands it to the
     * inherited showHelpInfo.
     */
    private void initViewHelpInfoSecurityRollet(){
        mainView.findViewById(R.id.but_params_rollet_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpInfo helpInfo = RolletHelper.createHelpInfo_SecurityMode();
                showHelpInfo(helpInfo);
            }
        });
    }

    private void initSpinnerLink(Spinner spinnerInLink, int inLink){
        initSpinner(spinnerInLink, spinnerArrayAdapterInLink, inLink);
    }

    private void initSpinnerInitValues(Spinner spinnerInitVal, int initVal){
        initSpinner(spinnerInitVal, spinnerArrayAdapterInitValues, initVal);
    }

    /**
     * Only the upper bound is checked: a value at or past the adapter size, such as 3 for a
     * two-entry list, selects position 0. Other values are passed through unchanged.
     */
    private void initSpinner(final Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter, int currentValue){

        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection((currentValue >= spinnerArrayAdapter.getCount()) ? 0 : currentValue);
    }

    /**
     * Both the internet and Modbus checkboxes decode the same mode-parameter value through
     * ControllersParametersHelper. getFlagsByte re-encodes them when saving.
     */
    private void initCheckBoxInternetControl(){
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_relay122_internet_control);

        boolean isInternetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isInternetControlEnable);
    }

    private void initCheckBoxModbusControl(){
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_relay122_modbus_control);

        boolean isModbusControlEnable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(isModbusControlEnable);
    }
    
    /**
     * Shows "IP " followed by whatever address ControllersManager knows for this controller in the
     * home network.
     */
    private void initTextViewIp() {
        final String PREFIX_IP = "IP ";

        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        String ipText = PREFIX_IP + ip;
        final TextView textViewIp = (TextView) mainView.findViewById(R.id.params_relay122_ip);
        textViewIp.setText(ipText);
    }

    /**
     * Scenario state is decoded from the mode-parameter value, and getFlagsByte encodes it back as
     * the inverse "disable" flag.
     */
    private void initChbScenarios(){
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isScenariosEnable);
    }

    /**
     * setChecked runs before the listener is attached, so restoring the stored state neither
     * re-applies visibility through the listener nor triggers the voice-notification warning. Each
     * call attaches a new listener that replaces the previous one.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);

        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Warns only when speech is being switched on while voice notifications are off in
                // the app preferences. Turning speech off never warns.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A missing parameter, or a title of exactly five spaces, counts as "no stored tag". The
     * default is then the controller alias, a space and the localized "connected" word.
     */
    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            alias = param_den.getTitle();
        }

        etSpeechTagConnected.setText(alias);
    }

    /**
     * Same rule as the connected tag, using the disconnected parameter number and the localized
     * "disconnected" word.
     */
    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        String alias;
        ControllersParameter param_speed = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        if(param_speed == null || param_speed.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            alias = param_speed.getTitle();
        }

        etSpeechTagDisconnected.setText(alias);
    }

    /**
     * The connection rows always exist. The channel rows exist only for whichever mode layout is
     * attached, and setVisibility on a missing view throws NullPointerException. Each group is in
     * its own try block so that a missing group does not stop the later groups.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {

        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        try {
            findViewById(R.id.params_relay122_ch1_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch1_speech_tag_off_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch2_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch2_speech_tag_off_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container).setVisibility(visibility);
        } catch (NullPointerException e){

        }


        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_rollet).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_rollet).setVisibility(visibility);
        } catch (NullPointerException e){

        }

        try {
            findViewById(R.id.params_relay122_speech_tag_lift_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_lower_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_turn_up_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_turn_down_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_comfort_container).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_on_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch3_speech_tag_off_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_on_container_jalousie).setVisibility(visibility);
            findViewById(R.id.params_relay122_ch4_speech_tag_off_container_jalousie).setVisibility(visibility);
        } catch (NullPointerException e){

        }

        try {
            findViewById(R.id.params_relay122_speech_tag_open_container_gate1).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_close_container_gate1).setVisibility(visibility);
            findViewById(R.id.params_relay122_speech_tag_step_container_gate1).setVisibility(visibility);
        } catch (NullPointerException e){

        }
    }

    /**
     * Parameter 2 fills the field. The keyboard allows a decimal point only when tenths are
     * supported, and the matching watcher is attached after the text is set, so the initial value
     * is not checked by it.
     */
    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }


        chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);

        chOut1DelayOn.setInputType((canUseDecimalTimeoutAndZeroTimeout) ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut1DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());
    }

    /**
     * Validates whole-number delays as the user types. An accepted text is remembered, and a
     * rejected one is replaced by the last accepted text.
     */
    private TextWatcher createIntegerNotZeroTextWatcherForDelayOnOff(){
        return  new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field is always allowed and forgets the previous text.
                // getValueOfTimeEditTextItem later saves an empty field as 1.
                if(editable.length() == 0){
                    previousText = "";
                    return;
                }
                // A lone "0" resets the remembered text. If the disallow-zero check then rejects
                // it, the field is replaced with an empty string instead of the earlier value.
                if((editable.toString()).equals("0") ){
                    previousText = "";
                }

                // editable.replace runs this watcher again with the restored text. That text was
                // accepted before, or is empty, so the second pass stops there.
                if(ControllersParametersHelper.isDelayOnOffCorrect_DisallowZero(editable.toString())){
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Validates tenth-second delays: the text must pass isDelayOnOffCorrect and have at most one
     * digit after the point. For example, typing "2.55" after "2.5" is rejected and the field goes
     * back to "2.5".
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff(){
        return  new LoadedValueTextWatcher() {

            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == 0){
                    previousText = "";
                    return;
                }
                if((editable.toString()).equals("0") ){
                    previousText = "";
                }

                if(ControllersParametersHelper.isDelayOnOffCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())){

                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Same as the output 1 on-delay, but for parameter 3 and the off-delay field.
     */
    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }


        chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch1_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);

        chOut1DelayOff.setInputType((canUseDecimalTimeoutAndZeroTimeout) ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut1DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    /**
     * Same as the output 1 on-delay, but for parameter 6 and the output 2 field.
     */
    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch2_delay_on_container).setVisibility(View.GONE);
            return;
        }


        chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);

        chOut2DelayOn.setInputType((canUseDecimalTimeoutAndZeroTimeout) ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOn.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }

    /**
     * Same as the output 1 on-delay, but for parameter 7 and the output 2 off-delay field.
     */
    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_ch2_delay_off_container).setVisibility(View.GONE);
            return;
        }


        chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_relay122_ch2_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);

        chOut2DelayOff.setInputType((canUseDecimalTimeoutAndZeroTimeout) ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL) : InputType.TYPE_CLASS_NUMBER);

        chOut2DelayOff.addTextChangedListener(canUseDecimalTimeoutAndZeroTimeout ? createAllowZeroTextWatcherForDelayOnOff() : createIntegerNotZeroTextWatcherForDelayOnOff());

    }
    
    /**
     * Unlike the other delay fields, this one is looked up before the hardware check and only the
     * field itself is hidden, not a container. No input type or watcher is set, so the layout's
     * own settings apply.
     */
    private void initEditTextImpulseTime() {

        impulseTime = (EditText) mainView.findViewById(R.id.params_relay122_impulse_time);

        if(hardwareParamsDisable){
            impulseTime.setVisibility(View.GONE);
            return;
        }

        initEditTextOfParamWithNotZeroValue(impulseTime, 2);
    }

    /**
     * Uses parameter 3, the same stored value that usual mode shows as the output 1 off-delay. No
     * watcher is attached.
     */
    private void initEditTextBlockTimeout() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_relay122_block_timeout_container).setVisibility(View.GONE);
            return;
        }


        blockTimeout = (EditText) mainView.findViewById(R.id.params_relay122_block_timeout);

        initEditTextOfParamWithNotZeroValue(blockTimeout, 3);
    }

    /**
     * Missing parameter: the field keeps its layout text and gets no focus listener. Whole-number
     * mode shows 0 as 1, so a stored 0 reads "1" and a stored 4 reads "4". Tenths mode divides the
     * raw value by ten, so 25 reads "2.5" and 0 reads "0.0".
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramKey){
        ControllersParameter p = ControllersParametersHelper.getParamByNumber(paramKey, controller.getParameters());
        if(p == null){
            return;
        }

        int value = (p.getValue() != 0) ? p.getValue() : 1;
        String text;
        if(!canUseDecimalTimeoutAndZeroTimeout) {
            text = String.valueOf(value);
        } else {
            text = String.valueOf(((double)p.getValue()) / 10.0);
        }
        et.setText(text);

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * An empty channel 0 name falls back to the localized "output 1" label. Any exception, such as
     * a missing channel, is logged and leaves the field empty. The watcher is attached after
     * setText, so filling the field does not edit the speech tags.
     */
    private void initEditTextOut1Name(){
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch1_name);

        try {
            String name = controller.getChannel(0).getName().equals("")
                            ? r.getString(R.string.controllers_channel_out1)
                            : controller.getChannel(0).getName();

            chOut1Name.setText(name);

        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);

            chOut1Name.setText("");
        }

        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);

        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    /**
     * Keeps both output 1 speech tags in step with the name field. beforeTextChanged keeps the
     * whole old text, and afterTextChanged either inserts the new name, when the old text was
     * empty, or swaps the old name for the new one.
     */
    private TextWatcher createTextWatcherForOut1Name(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut1(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Pads the tag with spaces and looks for " alias " in it. Example with alias "Hall"
            // and tag "Hall on": the padded text " Hall on " contains " Hall " at 0, so indexIn is
            // 0 + 4 + 2 = 6, just past it. If the alias is absent, the new name goes at 0. The
            // result is trimmed before it is written back.
            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagOut1OnUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagOut1OnUsual.setText(newTagText);

                initText = " " + etSpeechTagOut1OffUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagOut1OffUsual.setText(newTagText);

            }

            // Replaces only whole space-delimited words, because both the tag and the names are
            // padded with spaces. Example: renaming "Lamp" to "Light" turns "Hall Lamp on" into
            // "Hall Light on", while "Lamps" would be left alone. Each keystroke repeats this, so
            // "L" becomes "Li" in the tag as the user types.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagOut1OnUsual.setText(originalString);


                originalString = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagOut1OffUsual.setText(originalString);
            }
        };
    }

    /**
     * Same as the output 1 name, using channel 1 and the localized "output 2" fallback.
     */
    private void initEditTextOut2Name(){
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch2_name);

        try {
            String name = controller.getChannel(1).getName().equals("")
                    ? r.getString(R.string.controllers_channel_out2)
                    : controller.getChannel(1).getName();

            chOut2Name.setText(name);

        } catch (Exception e){
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);

            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    /**
     * Same insert and replace logic as the output 1 watcher, applied to the two output 2 speech
     * tags.
     */
    private TextWatcher createTextWatcherForOut2Name(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut2(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newAlias);
                }

            }

            private void addNewAliasToSpeechTagsOfOut2(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagOut2OnUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagOut2OnUsual.setText(newTagText);

                initText = " " + etSpeechTagOut2OffUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagOut2OffUsual.setText(newTagText);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagOut2OnUsual.setText(originalString);


                originalString = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagOut2OffUsual.setText(originalString);
            }
        };
    }

    /**
     * Usual-mode copy of the input 1 name, filled from channel 2. Unlike the output fields,
     * failures are only logged, with no stack trace.
     */
    private void initEditTextIn1Name_Usual(){
        chIn1Name = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name);

        try {
            String name = controller.getChannel(2).getName().equals("")
                            ? r.getString(R.string.controllers_channel_in1)
                            : controller.getChannel(2).getName();

            chIn1Name.setText(name);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn1Name_Usual() Exception = " + e);

            chIn1Name.setText("");
        }

        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);

        chIn1Name.addTextChangedListener(createTextWatcherForIn1NameUsual());
    }

    /**
     * Rollet-mode copy of the input 1 name, filled from the same channel 2 name as the usual copy.
     * getIn1Name reads this copy only in mode 1.
     */
    private void initEditTextIn1Name_Rollet(){
        chIn1NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch3_name_rollet_mode);

        try {
            String name = controller.getChannel(2).getName().equals("")
                            ? r.getString(R.string.controllers_channel_in1)
                            : controller.getChannel(2).getName();

            chIn1NameRolletMode.setText(name);

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn1Name_Rollet() Exception = " + e);

            chIn1NameRolletMode.setText("");
        }

        chIn1NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn1NameRolletMode.addTextChangedListener(createTextWatcherForIn1NameRollet());
    }

    /**
     * Despite the Out1 in their names, these helpers edit etSpeechTagIn1OnUsual and
     * etSpeechTagIn1OffUsual, using the same insert and replace rules as the output watchers.
     */
    private TextWatcher createTextWatcherForIn1NameUsual(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut1(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagIn1OnUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn1OnUsual.setText(newTagText);

                initText = " " + etSpeechTagIn1OffUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn1OffUsual.setText(newTagText);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn1OnUsual.setText(originalString);


                originalString = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn1OffUsual.setText(originalString);
            }
        };
    }

    /**
     * Same logic as the usual input 1 watcher, but it edits the rollet input 1 tags, which exist
     * only after initEditTextOfSpeechTagsRollet has run.
     */
    private TextWatcher createTextWatcherForIn1NameRollet(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut1(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagIn1OnRollet.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn1OnRollet.setText(newTagText);

                initText = " " + etSpeechTagIn1OffRollet.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn1OffRollet.setText(newTagText);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn1OnRollet.setText(originalString);


                originalString = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn1OffRollet.setText(originalString);
            }
        };
    }

    /**
     * Usual-mode copy of the input 2 name, filled from channel 3 with the localized "input 2"
     * fallback.
     */
    private void initEditTextIn2Name_Usual(){
        chIn2Name = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name);

        try {
            String name = controller.getChannel(3).getName().equals("")
                            ? r.getString(R.string.controllers_channel_in2)
                            : controller.getChannel(3).getName();

            chIn2Name.setText(name);

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn2Name_Usual() Exception = " + e);

            chIn2Name.setText("");
        }

        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);

        chIn2Name.addTextChangedListener(createTextWatcherForIn2NameUsual());
    }

    /**
     * Rollet-mode copy of the input 2 name, filled from channel 3. getIn2Name reads it only in
     * mode 1.
     */
    private void initEditTextIn2Name_Rollet(){
        chIn2NameRolletMode = (EditText) mainView.findViewById(R.id.params_relay122_ch4_name_rollet_mode);

        try {
            String name = controller.getChannel(3).getName().equals("")
                            ? r.getString(R.string.controllers_channel_in2)
                            : controller.getChannel(3).getName();

            chIn2NameRolletMode.setText(name);
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn2Name_Rollet() Exception = " + e);

            chIn2NameRolletMode.setText("");
        }

        chIn2NameRolletMode.setOnFocusChangeListener(etFocusChangeListener);

        chIn2NameRolletMode.addTextChangedListener(createTextWatcherForIn2NameRollet());
    }

    /**
     * Despite the Out1 in the helper names, this watcher updates the usual input 2 speech tags.
     */
    private TextWatcher createTextWatcherForIn2NameUsual(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut1(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagIn2OnUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn2OnUsual.setText(newTagText);

                initText = " " + etSpeechTagIn2OffUsual.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn2OffUsual.setText(newTagText);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn2OnUsual.setText(originalString);


                originalString = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn2OffUsual.setText(originalString);
            }
        };
    }

    /**
     * Despite the Out1 in the helper names, this watcher updates the rollet input 2 speech tags.
     */
    private TextWatcher createTextWatcherForIn2NameRollet(){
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                if(prevAlias.equals("")){

                    addNewAliasToSpeechTagsOfOut1(newAlias);

                } else {

                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String initText, supText, newTagText;
                int indexIn;


                initText = " " + etSpeechTagIn2OnRollet.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn2OnRollet.setText(newTagText);

                initText = " " + etSpeechTagIn2OffRollet.getText() + " ";

                supText = " " + controllerAlias + " ";

                if(!initText.contains(supText)){
                    indexIn = 0;
                } else {
                    indexIn = initText.indexOf(supText) + controllerAlias.length() + 2;
                }

                newTagText = " " + newAlias + " ";
                newTagText = StringHelper.insertSubstring(initText, newTagText, indexIn);

                newTagText = newTagText.trim();
                etSpeechTagIn2OffRollet.setText(newTagText);

            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                String originalString = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn2OnRollet.setText(originalString);


                originalString = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";

                originalString = originalString.replace(
                        " " + prevAlias.trim() + " ",
                        " " + newAlias.trim() + " ");

                originalString = originalString.trim();
                etSpeechTagIn2OffRollet.setText(originalString);
            }
        };
    }

    /**
     * Command titles are stored per system, so with no active system key nothing is looked up. The
     * command fields then keep their earlier value or stay null, and the title getters return
     * empty lists for them.
     */
    private void initCommandsViews(){
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(activeSystemKey.equals("")){
            return;
        }


        initCommandsViewsOfChOut1(activeSystemKey);
        initCommandsViewsOfChOut2(activeSystemKey);

        initCommandsViewsOfChIn1(activeSystemKey);
        initCommandsViewsOfChIn2(activeSystemKey);
    }

    /**
     * Channels are looked up by number in controller.getChannels(). A missing channel leaves all
     * of its command fields untouched.
     */
    private void initCommandsViewsOfChOut1(String activeSystemKey){

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(ch == null){
            return;
        }


        initEditTextChOut1CommandOn(activeSystemKey, ch);
        initEditTextChOut1CommandOff(activeSystemKey, ch);

        initEditTextChOut1CommandOpenRollet(activeSystemKey, ch);
    }

    /**
     * Command aliases are found through the channel key of this controller and the active system.
     * When there is no OutOn command, or its alias is empty, the field shows the localized "on"
     * label.
     */
    private void initEditTextChOut1CommandOn(String activeSystemKey, Channel ch){
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_on);
        if(chOut1CommandOn == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOn);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_on);
        } else {
            title = chCommand.getAlias();
        }

        chOut1CommandOn.setText(title);
    }
    
    /**
     * Same lookup as the on-command, for type OutOff with the localized "off" fallback.
     */
    private void initEditTextChOut1CommandOff(String activeSystemKey, Channel ch){
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_off);
        if(chOut1CommandOff == null){
            return;
        }
        
        
        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOff);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_off);
        } else {
            title = chCommand.getAlias();
        }

        chOut1CommandOff.setText(title);
    }
    
    /**
     * Rollet-mode open command of output 1, type OutOpen. The null check skips it when the usual
     * layout is attached.
     */
    private void initEditTextChOut1CommandOpenRollet(String activeSystemKey, Channel ch){
        chOut1CommandOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_command_open_rollet);
        if(chOut1CommandOpenRollet == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOpen);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_open);
        } else {
            title = chCommand.getAlias();
        }

        chOut1CommandOpenRollet.setText(title);
    }


    /**
     * Output 2 is channel number 1. Its rollet command is close, where output 1's is open.
     */
    private void initCommandsViewsOfChOut2(String activeSystemKey){

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(ch == null){
            return;
        }


        initEditTextChOut2CommandOn(activeSystemKey, ch);
        initEditTextChOut2CommandOff(activeSystemKey, ch);

        initEditTextChOut2CommandCloseRollet(activeSystemKey, ch);
    }

    /**
     * Same lookup as the output 1 on-command, for channel 1.
     */
    private void initEditTextChOut2CommandOn(String activeSystemKey, Channel ch){
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_on);
        if(chOut2CommandOn == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOn);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_on);
        } else {
            title = chCommand.getAlias();
        }

        chOut2CommandOn.setText(title);
    }

    /**
     * Same lookup as the output 1 off-command, for channel 1.
     */
    private void initEditTextChOut2CommandOff(String activeSystemKey, Channel ch){
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_off);
        if(chOut2CommandOff == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOff);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_off);
        } else {
            title = chCommand.getAlias();
        }

        chOut2CommandOff.setText(title);
    }

    /**
     * Rollet-mode close command of output 2, type OutClose, falling back to the localized "close"
     * label.
     */
    private void initEditTextChOut2CommandCloseRollet(String activeSystemKey, Channel ch){
        chOut2CommandCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_command_close_rollet);
        if(chOut2CommandCloseRollet == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutClose);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_but_close);
        } else {
            title = chCommand.getAlias();
        }

        chOut2CommandCloseRollet.setText(title);
    }


    /**
     * Input 1 is channel number 2, and it has active and inactive titles in both modes.
     */
    private void initCommandsViewsOfChIn1(String activeSystemKey){

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(ch == null){
            return;
        }

        initEditTextChIn1CommandOnActiveUsualMode(activeSystemKey, ch);
        initEditTextChIn1CommandOnInactiveUsualMode(activeSystemKey, ch);

        initEditTextChIn1CommandOnActiveRolletMode(activeSystemKey, ch);
        initEditTextChIn1CommandOnInactiveRolletMode(activeSystemKey, ch);
    }

    /**
     * The InActive command alias labels the active state, with the localized "active" fallback.
     */
    private void initEditTextChIn1CommandOnActiveUsualMode(String activeSystemKey, Channel ch){
        chIn1CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_usual_mode);
        if(chIn1CommandActiveUsualMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InActive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_active);
        } else {
            title = chCommand.getAlias();
        }

        chIn1CommandActiveUsualMode.setText(title);
    }

    /**
     * The InInactive command alias labels the inactive state, with the localized "inactive"
     * fallback.
     */
    private void initEditTextChIn1CommandOnInactiveUsualMode(String activeSystemKey, Channel ch){
        chIn1CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_usual_mode);
        if(chIn1CommandInactiveUsualMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InInactive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_inactive);
        } else {
            title = chCommand.getAlias();
        }

        chIn1CommandInactiveUsualMode.setText(title);
    }

    // active in rollet mode is equal to active in usual mode. It use "InActive" type

    private void initEditTextChIn1CommandOnActiveRolletMode(String activeSystemKey, Channel ch){
        chIn1CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_active_rollet_mode);
        if(chIn1CommandActiveRolletMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InActive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_active);
        } else {
            title = chCommand.getAlias();
        }

        chIn1CommandActiveRolletMode.setText(title);
    }

    private void initEditTextChIn1CommandOnInactiveRolletMode(String activeSystemKey, Channel ch){
        // Rollet copy of the inactive title. It reads the same InInactive command as the usual
        // copy, so both modes show the same stored alias.
        chIn1CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_command_inactive_rollet_mode);
        if(chIn1CommandInactiveRolletMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InInactive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_inactive);
        } else {
            title = chCommand.getAlias();
        }

        chIn1CommandInactiveRolletMode.setText(title);
    }


    /**
     * Input 2 is channel number 3, set up the same way as input 1.
     */
    private void initCommandsViewsOfChIn2(String activeSystemKey){

        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(ch == null){
            return;
        }

        initEditTextChIn2CommandOnActiveUsualMode(activeSystemKey, ch);
        initEditTextChIn2CommandOnInactiveUsualMode(activeSystemKey, ch);

        initEditTextChIn2CommandOnActiveRolletMode(activeSystemKey, ch);
        initEditTextChIn2CommandOnInactiveRolletMode(activeSystemKey, ch);
    }

    /**
     * Same as the input 1 active title, for channel 3.
     */
    private void initEditTextChIn2CommandOnActiveUsualMode(String activeSystemKey, Channel ch){
        chIn2CommandActiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_usual_mode);
        if(chIn2CommandActiveUsualMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InActive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_active);
        } else {
            title = chCommand.getAlias();
        }

        chIn2CommandActiveUsualMode.setText(title);
    }

    /**
     * Same as the input 1 inactive title, for channel 3.
     */
    private void initEditTextChIn2CommandOnInactiveUsualMode(String activeSystemKey, Channel ch){
        chIn2CommandInactiveUsualMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_usual_mode);
        if(chIn2CommandInactiveUsualMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InInactive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_inactive);
        } else {
            title = chCommand.getAlias();
        }

        chIn2CommandInactiveUsualMode.setText(title);
    }

    // active in rollet mode is equal to active in usual mode. It use "InActive" type

    private void initEditTextChIn2CommandOnActiveRolletMode(String activeSystemKey, Channel ch){
        chIn2CommandActiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_active_rollet_mode);
        if(chIn2CommandActiveRolletMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InActive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_active);
        } else {
            title = chCommand.getAlias();
        }

        chIn2CommandActiveRolletMode.setText(title);
    }

    private void initEditTextChIn2CommandOnInactiveRolletMode(String activeSystemKey, Channel ch){
        // Rollet copy of the input 2 inactive title, reading the same InInactive command as its
        // usual copy.
        chIn2CommandInactiveRolletMode = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_command_inactive_rollet_mode);
        if(chIn2CommandInactiveRolletMode == null){
            return;
        }


        String chKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> chCommands = channelCommandsManager.getCommandsOfChannel(activeSystemKey, chKey);

        ChannelCommand_v2 chCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.InInactive);

        String title;
        if(chCommand == null || chCommand.getAlias().equals("")){
            title = r.getString(R.string.controllers_state_inactive);
        } else {
            title = chCommand.getAlias();
        }

        chIn2CommandInactiveRolletMode.setText(title);
    }



    /**
     * Runs after the name fields are filled, because the default tag texts call getOut1Name,
     * getOut2Name, getIn1Name and getIn2Name.
     */
    private void initEditTextOfSpeechTagsUsual(){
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
     * Missing parameter -101 or a five-space title gives the default alias + " " + output 1 name +
     * " " + on word, such as "Hall Lamp on". A stored empty title becomes a single space, so the
     * field is never empty.
     */
    private void initEditTextSpeechTagOut1OnUsual(){
        etSpeechTagOut1OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_on);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagOut1OnUsual.setText(alias);
    }

    /**
     * Same rule as the on-tag, with key -102 and the off word.
     */
    private void initEditTextSpeechTagOut1OffUsual(){
        etSpeechTagOut1OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch1_speech_tag_off);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagOut1OffUsual.setText(alias);
    }

    /**
     * Output 2 on-tag under key -103, built from getOut2Name.
     */
    private void initEditTextSpeechTagOut2OnUsual(){
        etSpeechTagOut2OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_on);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagOut2OnUsual.setText(alias);
    }

    /**
     * Output 2 off-tag under key -104.
     */
    private void initEditTextSpeechTagOut2OffUsual(){
        etSpeechTagOut2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch2_speech_tag_off);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagOut2OffUsual.setText(alias);
    }

    /**
     * Input 1 on-tag under key -105. getIn1Name reads the usual name field here, since the mode is
     * 0 while this section is being built.
     */
    private void initEditTextSpeechTagIn1OnUsual(){
        etSpeechTagIn1OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn1OnUsual.setText(alias);
    }

    private void initEditTextSpeechTagIn1OffUsual(){
        etSpeechTagIn1OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn1OffUsual.setText(alias);
    }

    private void initEditTextSpeechTagIn2OnUsual(){
        etSpeechTagIn2OnUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn2OnUsual.setText(alias);
    }

    private void initEditTextSpeechTagIn2OffUsual(){
        etSpeechTagIn2OffUsual = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn2OffUsual.setText(alias);
    }

    /**
     * Rollet mode has open and close tags instead of the output tags, plus the same four input
     * tags as usual mode.
     */
    private void initEditTextOfSpeechTagsRollet(){
        initEditTextSpeechTagOpenRollet();
        initEditTextSpeechTagCloseRollet();

        initEditTextSpeechTagIn1OnRollet();
        initEditTextSpeechTagIn1OffRollet();
        initEditTextSpeechTagIn2OnRollet();
        initEditTextSpeechTagIn2OffRollet();
    }

    /**
     * The default open tag has no channel name, only alias + " " + open word, because the open and
     * close tags are not tied to a single channel.
     */
    private void initEditTextSpeechTagOpenRollet(){
        etSpeechTagOpenRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_open_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + speechTagOpen;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagOpenRollet.setText(alias);
    }

    /**
     * Close tag under key -110, with alias + " " + close word as its default.
     */
    private void initEditTextSpeechTagCloseRollet(){
        etSpeechTagCloseRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_speech_tag_close_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + speechTagClose;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagCloseRollet.setText(alias);
    }

    /**
     * Uses key -105, the same key as the usual input 1 on-tag, so both modes load and save one
     * shared value.
     */
    private void initEditTextSpeechTagIn1OnRollet(){
        etSpeechTagIn1OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_on_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn1Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn1OnRollet.setText(alias);
    }

    private void initEditTextSpeechTagIn1OffRollet(){
        etSpeechTagIn1OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch3_speech_tag_off_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn1Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn1OffRollet.setText(alias);
    }

    private void initEditTextSpeechTagIn2OnRollet(){
        etSpeechTagIn2OnRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_on_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn2Name() + " " + speechTagOn;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn2OnRollet.setText(alias);
    }

    private void initEditTextSpeechTagIn2OffRollet(){
        etSpeechTagIn2OffRollet = (EditText) mainView.findViewById(R.id.et_params_relay122_ch4_speech_tag_off_rollet);

        String alias;
        ControllersParameter param_den = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if(param_den == null || param_den.getTitle().equals("     ")) {
            alias = controller.getAlias() + " " + getIn2Name() + " " + speechTagOff;
        } else {
            alias = param_den.getTitle();
        }

        if(alias.equals("")){
            alias = " ";
        }

        etSpeechTagIn2OffRollet.setText(alias);
    }

    /**
     * Visibility comes from Relay220Helper.isChannelVisible on the parameter list, using the
     * channel index (0 here).
     */
    private void initChbVisibilityOut1_Usual(){
        chbVisibilityOut1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch1_visibility_usual);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityOut1_Usual.setChecked(visible);
    }

    private void initChbVisibilityOut2_Usual(){
        chbVisibilityOut2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch2_visibility_usual);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityOut2_Usual.setChecked(visible);
    }

    private void initChbVisibilityIn1_Usual(){
        chbVisibilityIn1_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_usual);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Usual.setChecked(visible);
    }

    private void initChbVisibilityIn2_Usual(){
        chbVisibilityIn2_Usual = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_usual);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Usual.setChecked(visible);
    }

    /**
     * Rollet copy of input 1 visibility, read from the same channel index 2 as the usual copy.
     */
    private void initChbVisibilityIn1_Rollet(){
        chbVisibilityIn1_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch3_visibility_rollet);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1_Rollet.setChecked(visible);
    }

    private void initChbVisibilityIn2_Rollet(){
        chbVisibilityIn2_Rollet = (CheckBox) findViewById(R.id.chb_params_relay122_ch4_visibility_rollet);

        boolean visible = Relay220Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2_Rollet.setChecked(visible);
    }


    /**
     * This view has everything it needs at construction, so it never asks the caller to wait for
     * parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Produces numeric hardware parameters keyed by parameter number: the mode-and-flags word,
     * plus the channel settings of the current mode.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // The internet, Modbus and scenario checkboxes were never found in this case, so returning
        // an empty map also keeps getFlagsByte from reading null fields.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }


        Map<Integer, Integer> params = new HashMap<>();

        int relayModeCode = getRelayMode();
        int modeAndFlags = getModeAndFlags(relayModeCode);

        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        // Past the early return, the mode comes from the spinner, which always yields 0 or 1, so
        // one of these cases always runs.
        switch (relayModeCode){
            case 0:
                setParamsForUsualMode(params);
                break;

            case 1:
                setParamsForRolletMode(params);
                break;
        }

        return params;
    }

    /**
     * Uses the stored mode when the spinner is hidden, and the spinner otherwise. Name,
     * visibility, tag and title readers all call this to pick the current mode's fields.
     */
    private int getRelayMode(){
        return (hardwareParamsDisable) ? getModeCodeByControllerParam() : getModeCodeBySpinnerMode();
    }

    /**
     * Any position other than 1, including -1 when nothing is selected, gives mode 0.
     */
    private int getModeCodeBySpinnerMode(){
        int modeCode = 0;

        int spinnerValue = getValueOfSpinnerItem(relayMode);

        switch (spinnerValue){
            case 0:
                modeCode = 0;
                break;

            case 1:
                modeCode = 1;
                break;
        }

        return modeCode;
    }

    /**
     * Returns -1 when the mode parameter is missing, and also hides both mode sections each time.
     * Every getRelayMode call in that state repeats the hiding.
     */
    private int getModeCodeByControllerParam(){
        int modeCode = -1;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param == null) {
            hideParamsOfAllModes();

            return modeCode;
        }

        modeCode = Relay220Helper.getInstance().getModeCode(param.getValue());

        return modeCode;
    }

    /**
     * The low-level mode byte and the flags byte are joined into one int by
     * Converter.byteArrayToInt. The false argument selects that helper's byte order.
     */
    private int getModeAndFlags(int _modeCode){
        byte[] modeAndFlagsBytes = new byte[2];

        modeAndFlagsBytes[0] = ControllersParametersHelper.getModeByte(_modeCode);
        modeAndFlagsBytes[1] = getFlagsByte();

        return Converter.byteArrayToInt(modeAndFlagsBytes, false);
    }

    /**
     * Internet control and scenarios are stored as "disable" flags, so an unchecked box sets the
     * flag. The Modbus box is passed as it is to addDiodeOnOffFlagToFlagsByte, and the security
     * flag needs both mode 1 and a checked box.
     */
    private byte getFlagsByte(){
        boolean flagEnableInternetControl = !chbInternetControl.isChecked();
        boolean flagEnableModbusControl = chbModBusControl.isChecked();
        boolean flagEnableScenarios = !chbScenarios.isChecked();
        boolean flagSecurityMode = isSecurityModeChecked();

        byte flagsByte = (byte) 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, flagEnableInternetControl);
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, flagEnableModbusControl);
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, flagEnableScenarios);
        flagsByte = ControllersParametersHelper.addSecurityFlagToFlagsByte(flagsByte, flagSecurityMode);

        return flagsByte;
    }

    /**
     * The && stops before touching chbSecurityModeRollet in mode 0, where that field may still be
     * null because the rollet section was never built.
     */
    private boolean isSecurityModeChecked(){
        boolean securityMode = getRelayMode() == 1
                && chbSecurityModeRollet.isChecked();

        return securityMode;
    }

    /**
     * Reads every usual-mode widget. The type spinners, delays, init values and links all go under
     * their fixed parameter numbers, 1 to 12.
     */
    private void setParamsForUsualMode(Map<Integer, Integer> params){
        params.put(1, getOut1TypeValue());
        params.put(5, getOut2TypeValue());

        params.put(9, getIn1TypeValue());
        params.put(11, getIn2TypeValue());

        params.put(2, getOut1DelayOnValue());
        params.put(3, getOut1DelayOffValue());

        params.put(4, getOut1InitValue());

        params.put(6, getOut2DelayOnValue());
        params.put(7, getOut2DelayOffValue());

        params.put(8, getOut2InitValue());

        params.put(10, getIn1Link());
        params.put(12, getIn2Link());
    }


    /**
     * Rollet mode forces fixed values. Outputs get type 5 (output bit 1 plus impulse bit 4),
     * inputs get type 4 (impulse only), and both init values get 0. Both outputs share the impulse
     * time and block timeout, and the inputs link to 1 and 2, or both to 0 when unlinked.
     */
    private void setParamsForRolletMode(Map<Integer, Integer> params){
        int timeImpulse = getImpulseTime();
        int blockTimeout = getBlockTimeout();
        boolean isInLinksDisable = isInChannelsUnlinkedInRolletMode();

        params.put(1, 5);
        params.put(5, 5);

        params.put(9, 4);
        params.put(11, 4);

        params.put(2, timeImpulse);
        params.put(3, blockTimeout);

        params.put(4, 0);

        params.put(6, timeImpulse);
        params.put(7, blockTimeout);

        params.put(8, 0);

        params.put(10, isInLinksDisable ? 0 : 1);
        params.put(12, (isInLinksDisable) ? 0 : 2);

    }

    /**
     * Output spinners pass isInChannel false, so their type byte always has bit 0 set.
     */
    private int getOut1TypeValue(){
        int spValue = getValueOfSpinnerItem(chOut1Type);

        return getTypeValueBySpinnerValue(false, spValue);
    }

    private int getOut2TypeValue(){
        int spValue = getValueOfSpinnerItem(chOut2Type);

        return getTypeValueBySpinnerValue(false, spValue);
    }

    private int getIn1TypeValue(){
        int spValue = getValueOfSpinnerItem(chIn1Type);

        return getTypeValueBySpinnerValue(true, spValue);
    }

    private int getIn2TypeValue(){
        int spValue = getValueOfSpinnerItem(chIn2Type);

        return getTypeValueBySpinnerValue(true, spValue);
    }

    private int getOut1DelayOnValue(){

        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue(){

        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Converts the spinner position back to the stored init value, the reverse of
     * initSpinnerInitValueChOut1.
     */
    private int getOut1InitValue(){
        int initValueByte = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));

        return initValueByte;
    }

    private int getOut2DelayOnValue(){

        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue(){

        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue(){
        int initValueByte = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));

        return initValueByte;
    }

    /**
     * Returns -1 when the spinner has no selection, which the callers pass on or treat as the
     * default case.
     */
    private int getValueOfSpinnerItem(Spinner s){
        return s.getSelectedItemPosition();
    }

    /**
     * Turns a time field into the stored integer. Whole-number mode: "" or "0" gives 1, "5" gives
     * 5, unparsable text gives 1, and "00" parses to 0 and becomes 1. Tenths mode: "2.5" gives 25
     * after truncation to int, and "" or unparsable text gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText et){
        String valueStr = et.getText().toString();
        int value = 1;

        if(!canUseDecimalTimeoutAndZeroTimeout) {
            if (!(valueStr.equals("")) && !(valueStr.equals("0"))) {
                try {
                    value = Integer.valueOf(valueStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr
                            + ", exception = " + e);

                    value = 1;
                }
                if (value == 0) {
                    value = 1;
                }
            }
        }
        else {
            // Multiplying by 10 and casting truncates any excess precision, so the text is limited
            // to one decimal place by the allow-zero watcher.
            try {
                Double valueDouble = Double.valueOf(valueStr);
                value= (int) (valueDouble * 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr
                        + ", exception = " + e);

                value = 0;
            }

        }
        return value;
    }

    /**
     * The saved value is the spinner position itself, because the link list's order matches the
     * stored link codes 0, 1 and 2.
     */
    private int getIn1Link(){
        int link = getValueOfSpinnerItem(chIn1Link);

        return link;
    }

    private int getIn2Link(){
        int link = getValueOfSpinnerItem(chIn2Link);

        return link;
    }

    private int getImpulseTime(){

        return getValueOfTimeEditTextItem(impulseTime);
    }

    private int getBlockTimeout(){

        return getValueOfTimeEditTextItem(blockTimeout);
    }

    /**
     * Position 0 of the rollet link spinner means the inputs are not linked.
     * setParamsForRolletMode turns that into 0 for both link parameters.
     */
    private boolean isInChannelsUnlinkedInRolletMode(){

        return (chInLinkRolletMode.getSelectedItemPosition() == 0);
    }

    // bit 0 - out channel, bit 2 - impulse type
    private int getTypeValueBySpinnerValue(boolean isInChannel, int spinnerValue){
        // Worked values: an output with impulse gives 1 | 4 = 5, an output with trigger gives 1,
        // an input with impulse gives 4, and an input with trigger gives 0.
        byte typeByte = (byte) 0;

        if(!isInChannel){
            typeByte |= 1;
        }

        if(spinnerValue == 0){
            typeByte |= 4;
        }

        return typeByte;
    }

    /**
     * Unlike getAllControllerParameters, this runs even when hardwareParamsDisable is set. It
     * returns names (-1 to -4), visibility strings (-5 to -8), display mode (-9), speech status,
     * connection tags and the current mode's channel tags.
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
     * A null field, meaning the usual section was never built, gives the localized default name
     * instead.
     */
    private String getOut1Name(){
        return (chOut1Name == null) ? AppCore.getContext().getString(R.string.controllers_channel_out1) : chOut1Name.getText().toString();
    }

    private String getOut2Name(){
        return (chOut2Name == null) ? AppCore.getContext().getString(R.string.controllers_channel_out2) : chOut2Name.getText().toString();
    }

    /**
     * Picks the name field of the current mode, because the other mode's field may be null or
     * detached. Mode -1 returns the localized "input 1" label.
     */
    private String getIn1Name(){
        int modeCode = getRelayMode();

        switch (modeCode){
            case 0:
                return chIn1Name.getText().toString();

            case 1:
                return chIn1NameRolletMode.getText().toString();
        }

        return r.getString(R.string.controllers_channel_in1);
    }

    /**
     * Same choice as getIn1Name, for input 2, with the localized "input 2" fallback.
     */
    private String getIn2Name(){
        int modeCode = getRelayMode();

        switch (modeCode){
            case 0:
                return chIn2Name.getText().toString();

            case 1:
                return chIn2NameRolletMode.getText().toString();
        }

        return r.getString(R.string.controllers_channel_in2);
    }

    /**
     * Speech status is saved as one of two fixed strings rather than a number.
     */
    private String getParamValueSpeechEnable(){
        return (chbSpeechStatus.isChecked()) ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> params = new HashMap<>();

        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return params;
    }

    private String getSpeechTagConnected(){

        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){

        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Only the current mode's tags are returned. Mode -1 returns an empty map, so no channel tags
     * are saved.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsByMode(){
        int modeCode = getRelayMode();

        switch (modeCode){
            case 0:
                return getSpeechTagsOfChannelsUsual();

            case 1:
                return getSpeechTagsOfChannelsRollet();
        }

        return new HashMap<>();
    }

    /**
     * Keys -101 to -108, in the same order as the loaders in initEditTextOfSpeechTagsUsual.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsUsual(){
        Map<Integer, String> params = new HashMap<>();

        params.put(-101, getSpeechTagOut1OnUsual());
        params.put(-102, getSpeechTagOut1OffUsual());
        params.put(-103, getSpeechTagOut2OnUsual());
        params.put(-104, getSpeechTagOut2OffUsual());
        params.put(-105, getSpeechTagIn1OnUsual());
        params.put(-106, getSpeechTagIn1OffUsual());
        params.put(-107, getSpeechTagIn2OnUsual());
        params.put(-108, getSpeechTagIn2OffUsual());

        return params;
    }

    private String getSpeechTagOut1OnUsual(){

        return etSpeechTagOut1OnUsual.getText().toString();
    }

    private String getSpeechTagOut1OffUsual(){

        return etSpeechTagOut1OffUsual.getText().toString();
    }

    private String getSpeechTagOut2OnUsual(){

        return etSpeechTagOut2OnUsual.getText().toString();
    }

    private String getSpeechTagOut2OffUsual(){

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


    /**
     * Keys -105 to -108 are also used in usual mode, so saving in rollet mode overwrites the input
     * tags that usual mode would show.
     */
    private Map<Integer, String> getSpeechTagsOfChannelsRollet(){
        Map<Integer, String> params = new HashMap<>();

        params.put(-109, getSpeechTagOpenRollet());
        params.put(-110, getSpeechTagCloseRollet());
        params.put(-105, getSpeechTagIn1OnRollet());
        params.put(-106, getSpeechTagIn1OffRollet());
        params.put(-107, getSpeechTagIn2OnRollet());
        params.put(-108, getSpeechTagIn2OffRollet());

        return params;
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

    /**
     * Returns command titles keyed by channel index 0–3. Mode -1 gives an empty map.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        int modeCode = getRelayMode();
        switch (modeCode){
            case 0:
                return getAllCommandsTitlesForUsualMode();

            case 1:
                return getAllCommandsTitlesForRolletMode();

            default:
                return new HashMap<>();
        }
    }

    /**
     * May return -1 when hardware parameters are disabled and no mode parameter is stored.
     */
    @Override
    public int getControllerModeCode() {
        return getRelayMode();
    }

    /**
     * The field is updated first so that later channel-name edits insert new names after the new
     * alias. An empty previous alias means the tags have none to replace, so the new alias is
     * prepended instead.
     */
    @Override
    public void onControllerAliasChanged(String prevControllerAlias, String newControllerAlias) {
        controllerAlias = newControllerAlias;

        if(prevControllerAlias.equals("")){

            addNewAliasToSpeechTags(newControllerAlias);

        } else {

            replacePrevAliasByNewAliasInSpeechTags(prevControllerAlias, newControllerAlias);
        }
    }

    /**
     * This view offers no allowable-value lists for its channels, so the map is always empty.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Prepends the alias and a space, so "connected" becomes "Hall connected". A failure on any
     * field is logged, and the remaining fields of the block are left unchanged.
     */
    private void addNewAliasToSpeechTags(String newAlias){
        try {
            String text =  etSpeechTagConnected.getText().toString();
            text = newAlias + " " + text;
            etSpeechTagConnected.setText(text);


            text = etSpeechTagDisconnected.getText().toString();
            text = newAlias + " " + text;
            etSpeechTagDisconnected.setText(text);


            addNewAliasToSpeechTagsByRelayMode(newAlias);

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /**
     * Only the current mode's tag fields are edited. Mode -1 changes no channel tags.
     */
    private void addNewAliasToSpeechTagsByRelayMode(String newAlias){
        int relayMode = getRelayMode();

        switch (relayMode){
            case 0:
                addNewAliasToSpeechTagsByRelayMode_Usual(newAlias);
                break;

            case 1:
                addNewAliasToSpeechTagsByRelayMode_Rollet(newAlias);
                break;
        }
    }

    /**
     * All eight usual tags share one try block, so a null field stops the edit at that point and
     * the tags after it keep the old text.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Usual(String newAlias){
            try {
                String text =  etSpeechTagOut1OnUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagOut1OnUsual.setText(text);


                text = etSpeechTagOut1OffUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagOut1OffUsual.setText(text);


                text =  etSpeechTagOut2OnUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagOut2OnUsual.setText(text);


                text = etSpeechTagOut2OffUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagOut2OffUsual.setText(text);


                text =  etSpeechTagIn1OnUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn1OnUsual.setText(text);


                text = etSpeechTagIn1OffUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn1OffUsual.setText(text);


                text =  etSpeechTagIn2OnUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn2OnUsual.setText(text);


                text = etSpeechTagIn2OffUsual.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn2OffUsual.setText(text);

            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsByRelayMode_Usual() Exceptin = "
                        + e);
            }
    }

    /**
     * Same prepend as the usual mode, applied to the six rollet tag fields, with the same
     * stop-at-first-failure behaviour.
     */
    private void addNewAliasToSpeechTagsByRelayMode_Rollet(String newAlias){
            try {
                String text =  etSpeechTagOpenRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagOpenRollet.setText(text);


                text = etSpeechTagCloseRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagCloseRollet.setText(text);


                text =  etSpeechTagIn1OnRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn1OnRollet.setText(text);

                text = etSpeechTagIn1OffRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn1OffRollet.setText(text);


                text =  etSpeechTagIn2OnRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn2OnRollet.setText(text);


                text = etSpeechTagIn2OffRollet.getText().toString();
                text = newAlias + " " + text;
                etSpeechTagIn2OffRollet.setText(text);

            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsByRelayMode_Rollet() Exception = " + e);
            }

    }

    /**
     * Connection tags are padded and matched as whole words, with both aliases trimmed, so "Hall
     * connected" renamed from "Hall" to "Kitchen" becomes "Kitchen connected".
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias){
        try {
            String originalString = " " + etSpeechTagConnected.getText().toString() + " ";
            originalString = originalString.replace(
                    " " + prevAlias.trim() + " ",
                    " " + newAlias.trim() + " ");
            originalString = originalString.trim();
            etSpeechTagConnected.setText(originalString);


            originalString = " " + etSpeechTagDisconnected.getText().toString() + " ";
            originalString = originalString.replace(
                    " " + prevAlias.trim() + " ",
                    " " + newAlias.trim() + " ");
            originalString = originalString.trim();
            etSpeechTagDisconnected.setText(originalString);


            replacePrevAliasByNewAliasInSpeechTagsByRelayMode(prevAlias, newAlias);

        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }

    }

    /**
     * Dispatches the rename to the current mode's tag fields. Mode -1 leaves the channel tags as
     * they are.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode(String prevAlias, String newAlias){
        int relayMode = getRelayMode();

        switch (relayMode){
            case 0:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(prevAlias, newAlias);
                break;

            case 1:
                replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(prevAlias, newAlias);
                break;
        }
    }

    /**
     * Same padded whole-word replacement as for the connection tags, but the aliases are passed as
     * given, without trim.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual(String prevAlias, String newAlias){
            try {
                String originalString = " " + etSpeechTagOut1OnUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagOut1OnUsual.setText(originalString);


                originalString = " " + etSpeechTagOut1OffUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagOut1OffUsual.setText(originalString);


                originalString = " " + etSpeechTagOut2OnUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagOut2OnUsual.setText(originalString);


                originalString = " " + etSpeechTagOut2OffUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagOut2OffUsual.setText(originalString);


                originalString = " " + etSpeechTagIn1OnUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn1OnUsual.setText(originalString);


                originalString = " " + etSpeechTagIn1OffUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn1OffUsual.setText(originalString);

                originalString = " " + etSpeechTagIn2OnUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn2OnUsual.setText(originalString);

                originalString = " " + etSpeechTagIn2OffUsual.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn2OffUsual.setText(originalString);

            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Usual() " +
                        "Exception = " + e);
            }

    }

    /**
     * Rollet counterpart of the usual replacement, covering the open, close and four input tags.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet(String prevAlias, String newAlias){
            try {
                String originalString = " " + etSpeechTagOpenRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagOpenRollet.setText(originalString);


                originalString = " " + etSpeechTagCloseRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagCloseRollet.setText(originalString);


                originalString = " " + etSpeechTagIn1OnRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn1OnRollet.setText(originalString);


                originalString = " " + etSpeechTagIn1OffRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn1OffRollet.setText(originalString);


                originalString = " " + etSpeechTagIn2OnRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn2OnRollet.setText(originalString);


                originalString = " " + etSpeechTagIn2OffRollet.getText().toString() + " ";
                originalString = originalString.replace(
                        " " + prevAlias + " ",
                        " " + newAlias + " ");
                originalString = originalString.trim();
                etSpeechTagIn2OffRollet.setText(originalString);

            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsByRelayMode_Rollet() " +
                        "Exception = " + e);
            }
    }

    /**
     * Each usual-mode channel contributes an on/off or active/inactive pair under its index. A
     * channel whose fields could not be read gets an empty list.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> allChannelsCommandsTitles = new HashMap<>();

        ArrayList<String> chCommandsTitles;

        // ch 1
        chCommandsTitles = getChOut1CommandsTitlesUsualMode();
        allChannelsCommandsTitles.put(0, chCommandsTitles);

        // ch 2
        chCommandsTitles = getChOut2CommandsTitlesUsualMode();
        allChannelsCommandsTitles.put(1, chCommandsTitles);

        // ch 3
        chCommandsTitles = getChIn1CommandsTitlesUsualMode();
        allChannelsCommandsTitles.put(2, chCommandsTitles);

        // ch 4
        chCommandsTitles = getChIn2CommandsTitlesUsualMode();
        allChannelsCommandsTitles.put(3, chCommandsTitles);


        return allChannelsCommandsTitles;
    }

    /**
     * Any exception, typically a null command field when there was no active system key, clears
     * the list, so the caller never gets a half-filled pair.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chOut1CommandOn.getText().toString());
                commandsTitles.add(chOut1CommandOff.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chOut2CommandOn.getText().toString());
                commandsTitles.add(chOut2CommandOff.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChIn1CommandsTitlesUsualMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chIn1CommandActiveUsualMode.getText().toString());
                commandsTitles.add(chIn1CommandInactiveUsualMode.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn1CommandsTitlesUsualMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitlesUsualMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chIn2CommandActiveUsualMode.getText().toString());
                commandsTitles.add(chIn2CommandInactiveUsualMode.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn2CommandsTitlesUsualMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    /**
     * In rollet mode each output has a single title (open for index 0, close for index 1), while
     * the inputs keep their active/inactive pairs.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForRolletMode(){
        Map<Integer, ArrayList<String>> allChannelsCommandsTitles = new HashMap<>();

        ArrayList<String> chCommandsTitles;

        // ch 1
        chCommandsTitles = getChOut1CommandsTitlesRolletMode();
        allChannelsCommandsTitles.put(0, chCommandsTitles);

        // ch 2
        chCommandsTitles = getChOut2CommandsTitlesRolletMode();
        allChannelsCommandsTitles.put(1, chCommandsTitles);

        // ch 3
        chCommandsTitles = getChIn1CommandsTitlesRolletMode();
        allChannelsCommandsTitles.put(2, chCommandsTitles);

        // ch 4
        chCommandsTitles = getChIn2CommandsTitlesRolletMode();
        allChannelsCommandsTitles.put(3, chCommandsTitles);


        return allChannelsCommandsTitles;
    }

    /**
     * A null open-command field is caught and gives an empty list for channel 0.
     */
    private ArrayList<String> getChOut1CommandsTitlesRolletMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chOut1CommandOpenRollet.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesRolletMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChOut2CommandsTitlesRolletMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chOut2CommandCloseRollet.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesRolletMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChIn1CommandsTitlesRolletMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chIn1CommandActiveRolletMode.getText().toString());
                commandsTitles.add(chIn1CommandInactiveRolletMode.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn1CommandsTitlesRolletMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    private ArrayList<String> getChIn2CommandsTitlesRolletMode(){
        ArrayList<String> commandsTitles = new ArrayList<>();

            try {
                commandsTitles.add(chIn2CommandActiveRolletMode.getText().toString());
                commandsTitles.add(chIn2CommandInactiveRolletMode.getText().toString());
            } catch (Exception e){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn2CommandsTitlesRolletMode() Exception = " + e);
                commandsTitles.clear();
            }

        return commandsTitles;
    }

    /**
     * Output visibility is read from the usual-mode checkboxes, which getVisibilityOfOutChannel
     * ignores outside mode 0.
     */
    private String getVisibilityOut1(){

        return getVisibilityOfOutChannel(chbVisibilityOut1_Usual);
    }

    private String getVisibilityOut2(){
        return getVisibilityOfOutChannel(chbVisibilityOut2_Usual);
    }

    /**
     * Chooses the checkbox of the current mode. Mode -1 leaves it null, which reports "visible".
     */
    private String getVisibilityIn1(){
        int modeCode = getRelayMode();

        CheckBox checkBox = null;
        switch (modeCode){
            case 0:
                checkBox = chbVisibilityIn1_Usual;
                break;

            case 1:
                checkBox = chbVisibilityIn1_Rollet;
                break;
        }

        return (checkBox == null) ? "visible" : getVisibilityOfInChannel(checkBox);
    }

    private String getVisibilityIn2(){
        int modeCode = getRelayMode();

        CheckBox checkBox = null;
        switch (modeCode){
            case 0:
                checkBox = chbVisibilityIn2_Usual;
                break;

            case 1:
                checkBox = chbVisibilityIn2_Rollet;
                break;
        }

        return (checkBox == null) ? "visible" : getVisibilityOfInChannel(checkBox);
    }

    /**
     * A null checkbox, or any mode other than 0, reports "visible". In rollet mode the field may
     * still hold an unchecked box from an earlier usual section, and the mode check keeps that
     * from hiding the output.
     */
    private String getVisibilityOfOutChannel(CheckBox checkBox){
        if(checkBox == null){
            return "visible";
        }

        int mode = getRelayMode();

        boolean isVisible = true;

        if(mode == 0 && !checkBox.isChecked()){
            isVisible = false;
        }

        return isVisible ? "visible" : "gone";

    }

    /**
     * Reports "gone" only for an unchecked box. Null reports "visible".
     */
    private String getVisibilityOfInChannel(CheckBox checkBox){
        if(checkBox == null){
            return "visible";
        }

        boolean isVisible = true;

        if(checkBox != null && !checkBox.isChecked()){
            isVisible = false;
        }

        return isVisible ? "visible" : "gone";

    }

    /**
     * Without rollet animation support the display mode is always "0". Otherwise it is the spinner
     * position as text, and a failure falls back to "0".
     */
    private String getDisplayMode(){
        if(!FeaturesVisual.isAnimation_RolletMode(controller)){
            return createDisplayModeButtons();
        }


        String displayMode;
        try {
            displayMode = String.valueOf(spDisplayMode.getSelectedItemPosition());
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDisplayMode() Exception = " + e);
            displayMode = createDisplayModeButtons();
        }

        return displayMode;
    }

    /**
     * Always returns "0", the first display mode.
     */
    private String createDisplayModeButtons(){
        int mode = 0;

        return String.valueOf(mode);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByControllers) {
        // not used in relay
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> allControllersTime) {
        // not used in relay
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {
        // not used in relay
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
        // not used in relay
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
        // not used in relay
    }

    @Override
    public String whyBanApplyParams() {
        // not used in relay

        return "";
    }

}
