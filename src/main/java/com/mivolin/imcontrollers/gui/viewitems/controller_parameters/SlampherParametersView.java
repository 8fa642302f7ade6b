/*
 * Builds the editable settings screen for a controller whose three channels (numbered 0, 1 and 2)
 * run in a relay, motion or door mode, and turns the edited widgets back into numeric parameters,
 * text UI parameters and command titles. The constructor prepares adapters, strings, drawables and
 * a working list of parameters, then inflates the main layout and puts one mode-specific
 * sub-layout into containerOfParamsByMode. Choosing a mode in spMode swaps that sub-layout and
 * re-binds its widgets; every choice after the first also writes that mode's default values into
 * the working list beforehand. When hardwareParamsDisable is set, hardware widgets are hidden, the
 * mode comes from the stored mode parameter, and getAllControllerParameters returns an empty map.
 * Speech tag fields start from stored titles or from alias-based defaults, and are rewritten in
 * place when the controller alias or a channel name changes.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SonoffSlampherHelper;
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
 * Fills in the ControllerParametersViewBase getters and callbacks; controller, inflater,
 * parentViewGroup, hardwareParamsDisable and etFocusChangeListener are not declared here and come
 * from that base, and views are looked up both through mainView.findViewById and through this
 * view's own findViewById after mainView is added as a child.
 */
public class SlampherParametersView extends ControllerParametersViewBase
{
    /**
     * Prefix for every message this class passes to MivoLinLogWriter.addLog, so log lines can be
     * traced back to the method named after it.
     */
    private static final String TAG_LOG=""+"cSlampherParametersView ";
    private static final String TAG="1m_"+"cSlampherParametersView";

    /**
     * Item positions in the mode spinner; getIndexForSpinnerMode and getModePositionByModeCode map
     * stored mode codes 0, 1 and 2 onto them, and every switch on the current mode compares
     * against these three values.
     */
    private static final int POSITION_MODE_RELAY=0;
    private static final int POSITION_MODE_MOTION=1;
    private static final int POSITION_MODE_DOOR=2;

    /**
     * Item positions of the inverse spinner; initSpinnerInverseInChannelRelayMode selects position
     * 1 for an inverse input type, and getInChannelType reads position 1 back as inverse.
     */
    private static final int POSITION_INVERSE_FALSE=0;
    private static final int POSITION_INVERSE_TRUE=1;

    /**
     * Kept in its own final field and used to inflate each mode sub-layout with no parent, so the
     * fresh view can be added to containerOfParamsByMode afterwards.
     */
    private final LayoutInflater layoutInflater;

    /**
     * Root of the main layout created in initViews; most widget lookups go through it, so it must
     * be set before any init method that calls mainView.findViewById.
     */
    private View mainView;
    /**
     * Holds at most one mode sub-layout at a time, because showContainerOfMode always empties it
     * before adding the next one.
     */
    private ViewGroup containerOfParamsByMode;

    //region Variables of objects
    private Resources resources;

    /**
     * Working list of parameters copied one by one in initControlParams; spinners and delay fields
     * take their starting values from it, and setDefaultValuesOfParamsByMode writes mode defaults
     * into it, while speech tags and channel visibility read controller.getParameters() instead.
     */
    private ArrayList<ControllersParameter> controllerParams;

    /**
     * Bound only when hardware parameters are enabled; when hardwareParamsDisable is set this
     * stays null and getModePosition never touches it.
     */
    private Spinner spMode;
    private ArrayAdapter<String> spinnerArrayAdapterModes;

    private Spinner spChOutType;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;

    /**
     * Starting position comes from parameter 4 through getPositionByInitValue, and getOutInitValue
     * converts the chosen position back with getInitValueByPosition.
     */
    private Spinner spChOutInitValue;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Both link spinners share spinnerArrayAdapterInLink, so they always offer the same two items.
     */
    private Spinner spInButtonLink;
    private Spinner spInChannelLink;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;

    /**
     * Position 1 means the input type gets the inverse flag when parameters are collected in
     * getInChannelType.
     */
    private Spinner spInChannelInverse;
    private ArrayAdapter<String> spinnerArrayAdapterInInverse;

    /**
     * Uses the same type adapter as spChOutType through initSpinnerType, so position 0 means
     * impulse for the input channel too.
     */
    private Spinner spChInType;

    /**
     * Each checkbox mirrors one flag packed into the mode parameter; getFlagsByteOfControl packs
     * them back when parameters are collected.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * These fields show seconds with one decimal place, while the stored parameters count tenths
     * of a second.
     */
    private EditText etChOutDelayOn;
    private EditText etChOutDelayOff;

    /**
     * Tappable headers whose end drawable shows whether their collapsible container below is open.
     */
    private TextView tvChOutUsualMode;
    private TextView tvChInButtonUsualMode;
    private TextView tvChInUsualMode;

    /**
     * Read only in relay mode; getVisibilityChannel reports every channel as visible in other
     * modes.
     */
    private CheckBox chbVisibilityOut;
    private CheckBox chbVisibilityInButton;
    private CheckBox chbVisibilityIn;

    /**
     * Bound in initViews after the first mode sub-layout is built, which is why initViewsByMode
     * checks it for null before using it.
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * The out and button name fields carry text watchers that rewrite the relay speech tags
     * whenever the name is edited.
     */
    private EditText etRelayChOutName;
    private EditText etRelayChInButtonName;
    private EditText etRelayChInName;

    /**
     * The relay speech tag fields below are the ones rewritten by the name watchers and by
     * onControllerAliasChanged while the relay mode is shown.
     */
    private EditText etSpeechTagOutOnRelay;
    private EditText etSpeechTagOutOffRelay;

    private EditText etSpeechTagInButtonOnRelay;
    private EditText etSpeechTagInButtonOffRelay;

    /**
     * Command title fields are bound only in relay mode and only when an active system key exists;
     * otherwise they stay null and the title getters take their catch path.
     */
    private EditText etRelayChOutCommandOnModeRelay;
    private EditText etRelayChOutCommandOffModeRelay;

    private EditText etRelayChInButtonCommandActiveModeRelay;
    private EditText etRelayChInButtonCommandInactiveModeRelay;

    private EditText etRelayChInCommandActiveModeRelay;
    private EditText etRelayChInCommandInactiveModeRelay;

    /**
     * Motion and door headers and delay fields are bound only when hardware parameters are
     * enabled.
     */
    private TextView tvMotionParams;
    private EditText etMotionDelay;

    private EditText etSpeechTagOutOnMotion;
    private EditText etSpeechTagOutOffMotion;
    private EditText etSpeechTagInOnMotion;
    private EditText etSpeechTagInOffMotion;

    private EditText etSpeechTagOutOnDoor;
    private EditText etSpeechTagOutOffDoor;
    private EditText etSpeechTagInOnDoor;
    private EditText etSpeechTagInOffDoor;

    private TextView tvDoorParams;
    private EditText etDoorDelay;

    /**
     * Swapped into the delay title views by the output type listener: impulse titles for position
     * 0, trigger titles for position 1.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Down marks a collapsed container and up an expanded one; each header starts with the down
     * arrow.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Starts as controller.getAlias() and is updated by onControllerAliasChanged, so the name
     * watchers always look for the latest alias when placing a channel name in a speech tag.
     */
    private String controllerAlias;

    /**
     * Default words appended after the alias and channel name when a channel has no stored speech
     * tag.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagPressed;
    private String speechTagUnpressed;
    
    /**
     * Default words for the motion and door input channels, used only in those two modes.
     */
    private String speechTagMotionOn;
    private String speechTagMotionOff;
    private String speechTagDoorOn;
    private String speechTagDoorOff;
    //endregion

    private boolean startOnItemSelectedOfSpMode=true;

    /**
     * initObjects must run before initViews because the views read the adapters, strings,
     * drawables and the working parameter list it creates.
     */
    public SlampherParametersView(Context context,LayoutInflater layoutInflater, ViewGroup parentViewGroup, Controller controller, Activity activity)
    {
        super(context,layoutInflater,parentViewGroup,controller,activity);

        // Stored after super() returns since the field is final; getViewOfParamsByPositionOfMode
        // needs it for every mode switch.
        this.layoutInflater=layoutInflater;

        initObjects();

        initViews();
    }

    //region init objects

    private void initObjects()
    {
        // Must be set first: every string, array and adapter initializer below reads through
        // resources.
        resources=getContext().getResources();

        // The working list has to exist before initViews, because the spinner and delay
        // initializers look their parameters up in it.
        initControlParams();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterModes();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLinkMode();
        initSpinnerAdapterInInverseMode();
        initArrowsDrawables();
        // These words are needed before initViews, since the speech tag initializers build their
        // default texts from them.
        initSpeechTagsDefaultValues();

        // Snapshot of the alias used as the anchor when a channel name is inserted into a speech
        // tag.
        controllerAlias=controller.getAlias();
    }

    /**
     * Builds controllerParams by passing each stored parameter through cloneControllerParameter,
     * keeping the original order; an empty stored list gives an empty working list.
     */
    private void initControlParams()
    {
        controllerParams=new ArrayList<>();

        // Reads controller.getParameters() once, at construction; later changes to the
        // controller's list are not seen by this working list.
        for(ControllersParameter param : controller.getParameters())
        {
            controllerParams.add(ControllersParametersHelper.cloneControllerParameter(param));
        }
    }

    private void initDelayOnOffTitleStrings()
    {
        delayOnTitleImpulseTitle=resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle=resources.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle=resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle=resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }
    
    /**
     * Each adapter wraps a string array in a new ArrayList and uses the shared spinner item
     * layouts, and is created once and reused whenever a mode sub-layout is rebuilt.
     */
    private void initSpinnerAdapterModes()
    {
        // The POSITION_MODE_* constants are used as indices into this array's items, so its order
        // decides which mode each position means.
        ArrayList<String> items=new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.slampher_modes)));
        spinnerArrayAdapterModes=new ArrayAdapter<>(AppCore.getContext()
                ,R.layout.spinner_simple_item,items);
        spinnerArrayAdapterModes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterType()
    {
        // Position 0 is treated as impulse and position 1 as trigger by initSpinnerTypeChOut and
        // getTypeValueBySpinnerValue.
        ArrayList<String> items=new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes=new ArrayAdapter<>(AppCore.getContext()
                ,R.layout.spinner_simple_item,items);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue()
    {
        // Positions of this array are translated to and from stored values only through
        // getPositionByInitValue and getInitValueByPosition.
        ArrayList<String> items=new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues=new ArrayAdapter<>(AppCore.getContext()
                ,R.layout.spinner_simple_item,items);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkMode()
    {
        // The link spinners use only positions 0 and 1: a stored value of 0 selects position 0 and
        // any positive value selects position 1.
        ArrayList<String> items=new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLink=new ArrayAdapter<>(AppCore.getContext()
                ,R.layout.spinner_simple_item,items);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInInverseMode()
    {
        // Position 1 of this array stands for the inverse input type in both directions of the
        // conversion.
        ArrayList<String> items=new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.inverse)));
        spinnerArrayAdapterInInverse=new ArrayAdapter<>(AppCore.getContext()
                ,R.layout.spinner_simple_item,items);
        spinnerArrayAdapterInInverse.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables()
    {
        // Created once and shared by every collapsible header, including the ones inside rebuilt
        // mode sub-layouts.
        arrowDown= VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp= VectorDrawableCompat.create(AppCore.getContext().getResources(),R.drawable.chevron_up,null);
    }

    private void initSpeechTagsDefaultValues()
    {
        // Loaded once; the speech tag initializers join them with the alias and channel names
        // using single spaces.
        speechTagOn=resources.getString(R.string.speech_tag_on);
        speechTagOff=resources.getString(R.string.speech_tag_off);

        speechTagPressed=resources.getString(R.string.speech_tag_but_pressed);
        speechTagUnpressed=resources.getString(R.string.speech_tag_but_unpressed);

        speechTagMotionOn=resources.getString(R.string.speech_tag_motion_on);
        speechTagMotionOff=resources.getString(R.string.speech_tag_motion_off);

        speechTagDoorOn=resources.getString(R.string.speech_tag_door_on);
        speechTagDoorOff=resources.getString(R.string.speech_tag_door_off);
    }
    //endregion

    //region init views

    private void initViews()
    {
        // Inflated against parentViewGroup for layout parameters but not attached, then added to
        // this view; this layout is shared with other controllers, so its energy monitor section
        // is hidden for every mode.
        mainView=inflater.inflate(R.layout.controller_parameters_view_relay_sensor,parentViewGroup,false);
        addView(mainView);
        // Hidden unconditionally, whatever mode is selected and whether or not hardware parameters
        // are enabled.
        mainView.findViewById(R.id.params_relay_with_sensor_energy_monitor_container).setVisibility(View.GONE);
        // The mode container must be found before showParamsByMode puts the first sub-layout into
        // it.
        initContainersOfModes();
        // With hardware parameters disabled, spMode and the control checkboxes are never bound, so
        // every later reader of the mode goes through the stored mode parameter instead.
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_sensor_mode_container).setVisibility(View.GONE);
        }
        else
        {
            // initSpinnerMode must run before showParamsByMode, because getModePosition reads
            // spMode's selected position when hardware parameters are enabled.
            initSpinnerMode();
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }
        // Builds the first sub-layout right away; the spinner's first onItemSelected call, marked
        // by startOnItemSelectedOfSpMode, rebuilds it again without overwriting any parameter
        // values.
        showParamsByMode();
        // Runs after the first sub-layout exists, so its call to setVisibilityForAllSpeechElements
        // can reach the mode-specific speech containers.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initRtcViews();
        // Applies fonts once to the whole tree; sub-layouts inflated later get their fonts in
        // initViewsByMode.
        FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup)mainView);
    }

    /**
     * Reads the current mode once and uses the same position both to pick the sub-layout and to
     * bind its widgets, so the two steps always agree.
     */
    private void showParamsByMode()
    {
        // A position outside 0 to 2 matches no case in either step below, which leaves the
        // container empty and binds nothing.
        int positionOfMode=getModePosition();
        showContainerOfMode(positionOfMode);
        initViewsByMode(positionOfMode);
    }
    
    /**
     * Called after showContainerOfMode has placed the sub-layout for this position, since each
     * branch looks up views that exist only in that sub-layout.
     */
    private void initViewsByMode(int positionOfMode)
    {
        switch (positionOfMode)
        {
            case POSITION_MODE_RELAY:
                initViewsForRelay();
            break;
            case POSITION_MODE_MOTION:
                initViewsForMotion();
            break;
            case POSITION_MODE_DOOR:
                initViewsForDoor();
            break;
        }
        // Fonts must be reapplied here because the sub-layout was just inflated and missed the
        // replaceFonts pass in initViews.
        FontHelper.replaceFonts(AppCore.getContext(),containerOfParamsByMode);
        // On the first pass from initViews the speech checkbox is still null; on later mode
        // switches this re-applies its state to the speech fields of the new sub-layout.
        if(chbSpeechStatus!=null)
        {
            setVisibilityForAllSpeechElements(chbSpeechStatus.isChecked() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Name fields are bound before the speech tag fields because the default speech tags call
     * getOutChannelName and getInButtonName, which return an empty string while their fields are
     * null.
     */
    private void initViewsForRelay()
    {
        // The name watchers added here reference the speech tag fields bound a few steps later;
        // they fire only on later edits, after those fields exist.
        initEditTextRelayChOutName();
        initEditTextRelayChInButtonName();
        initEditTextRelayChInName();
        initEditTextSpeechTagOutOnUsual();
        initEditTextSpeechTagOutOffUsual();
        initEditTextSpeechTagInButtonOnUsual();
        initEditTextSpeechTagInButtonOffUsual();
        // The delay, type, initial value and link initializers each hide their own container and
        // return early when hardware parameters are disabled.
        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();
        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();
        initSpinnerTypeChIn();
        initSpinnerLinkInButtonChannelRelayMode();
        initSpinnerLinkInChannelRelayMode();
        initSpinnerInverseInChannelRelayMode();
        // Command title fields belong to the relay sub-layout only, so they are bound only in this
        // mode.
        initCommandsViews();
        initLlChOutUsualMode();
        initLlChInButtonUsualMode();
        initLlChInUsualMode();
        initChbVisibilityRelayMode();

    }

    /**
     * Motion mode hides the port 1 container of the main layout and binds only the four speech
     * tags, plus the delay when hardware parameters are enabled.
     */
    private void initViewsForMotion()
    {
        // Not restored when switching back to relay mode, since initViewsForRelay never changes
        // this container's visibility.
        mainView.findViewById(R.id.params_port1_container).setVisibility(View.GONE);
        initEditTextSpeechTagOutOnMotion();
        initEditTextSpeechTagOutOffMotion();
        initEditTextSpeechTagInOnMotion();
        initEditTextSpeechTagInOffMotion();
        // The speech tags above stay editable even with hardware parameters disabled; only the
        // motion parameter block is hidden.
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_motion_params_container).setVisibility(View.GONE);
            return;
        }
        // The header has to be bound before the delay field, since the header toggles the
        // container that holds it.
        initLlMotionParams();
        initEditTextMotionDelay();

    }
    /**
     * Mirrors the motion branch for door mode with the door-specific views and speech tags.
     */
    private void initViewsForDoor()
    {
        mainView.findViewById(R.id.params_port1_container).setVisibility(View.GONE);
        initEditTextSpeechTagOutOnDoor();
        initEditTextSpeechTagOutOffDoor();
        initEditTextSpeechTagInOnDoor();
        initEditTextSpeechTagInOffDoor();
        // As in motion mode, the door parameter block is hidden and left unbound when hardware
        // parameters are disabled.
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_door_params_container).setVisibility(View.GONE);
            return;
        }
        initLlDoorParams();
        initEditTextDoorDelay();

    }

    /**
     * Starts with the down arrow whatever the layout's initial visibility of the container; each
     * tap flips the container between GONE and VISIBLE and swaps the arrow to match.
     */
    private void initLlChOutUsualMode()
    {
        tvChOutUsualMode=(TextView)findViewById(R.id.tv_relay_sonoff_param_out_container_usual_mode);
        // Drawables are placed at the end position, leaving start, top and bottom empty.
        tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
        tvChOutUsualMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Looks the container up again on each tap instead of caching it, so it always
                // finds the view in the sub-layout that is currently attached.
                if(findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).getVisibility()==View.VISIBLE)
                {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.GONE);
                }
                else
                {
                    tvChOutUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
                    findViewById(R.id.ll_relay_sonoff_param_out_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle behaviour as the output header, applied to the first input container.
     */
    private void initLlChInButtonUsualMode()
    {
        tvChInButtonUsualMode=(TextView)findViewById(R.id.tv_relay_sonoff_param_in1_container_usual_mode);
        tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
        tvChInButtonUsualMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_relay_sonoff_param_in1_container_usual_mode).getVisibility()==View.VISIBLE)
                {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
                    findViewById(R.id.ll_relay_sonoff_param_in1_container_usual_mode).setVisibility(View.GONE);
                }
                else
                {
                    tvChInButtonUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
                    findViewById(R.id.ll_relay_sonoff_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle behaviour again, applied to the second input container.
     */
    private void initLlChInUsualMode()
    {
        tvChInUsualMode=(TextView)findViewById(R.id.tv_relay_sonoff_param_in2_container_usual_mode);
        tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
        tvChInUsualMode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_relay_sonoff_param_in2_container_usual_mode).getVisibility()==View.VISIBLE)
                {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
                    findViewById(R.id.ll_relay_sonoff_param_in2_container_usual_mode).setVisibility(View.GONE);
                }
                else
                {
                    tvChInUsualMode.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
                    findViewById(R.id.ll_relay_sonoff_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Parameter 6 holds the input channel type; the spinner shows position 0 when that type is
     * impulse and 1 otherwise, and a missing parameter leaves the spinner without an adapter.
     */
    private void initSpinnerTypeChIn()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_sonoff_in2_type_container).setVisibility(View.GONE);
            return;
        }
        // Looked up in mainView, so it must be called only after the relay sub-layout has been
        // added to the container.
        spChInType=(Spinner)mainView.findViewById(R.id.params_sonoff_in2_type);
        ControllersParameter paramOuTypeValue=
                ControllersParametersHelper.getParamByNumber(6,controllerParams);
        if(paramOuTypeValue==null)
        {
            return;
        }
        int type=paramOuTypeValue.getValue();
        // Position 0 is chosen for an impulse type, matching getTypeValueBySpinnerValue, which
        // sets the 4 bit when it reads position 0 back.
        int paramValue=ChannelsHelper.isImpulseByType(type) ? 0 : 1;
        initSpinnerType(spChInType,paramValue);
    }
    
    /**
     * Parameter 1 holds the output type; besides setting the start position, the listener shows or
     * hides the off command row and switches the two delay titles between trigger and impulse
     * wording.
     */
    private void initSpinnerTypeChOut()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }
        // Bound only when hardware parameters are enabled; getOutTypeValue reads this field when
        // parameters are collected.
        spChOutType=(Spinner)mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_type);
        ControllersParameter paramOuTypeValue=
                ControllersParametersHelper.getParamByNumber(1,controllerParams);
        if(paramOuTypeValue==null)
        {
            return;
        }
        int type=paramOuTypeValue.getValue();
        int paramValue=ChannelsHelper.isImpulseByType(type) ? 0 : 1;
        initSpinnerType(spChOutType,paramValue);
        // The listener is attached after initSpinnerType so that setting the start position
        // happens before it is registered.
        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Runs on every selection, including the one the spinner reports after its first
                // layout.
                VibrateHelper.vibrateIfNecessary();
                // position 1 is the trigger type
                if(position==1)
                {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                }
                else
                {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }
                // Pulls focus onto the spinner so that any text field that had it loses it.
                spChOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Hides the off command row, which is only relevant to the trigger type.
     */
    private void hideOffTitleOut()
    {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut()
    {
        mainView.findViewById(R.id.params_relay_sonoff_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger wording for the two delay titles; setDelayOnOffTitlesForImpulseMode writes the other
     * pair into the same two views.
     */
    private void setDelayOnOffTitlesForTriggerMode()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse wording; both title setters look the views up in mainView on each call, so they act
     * on the sub-layout that is currently shown.
     */
    private void setDelayOnOffTitlesForImpulseMode()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_sonoff_ch1_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Parameter 4 holds the output's initial state; getPositionByInitValue turns it into a spinner
     * position, and initSpinner falls back to 0 when that position is past the last item.
     */
    private void initSpinnerInitValueChOut()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }
        spChOutInitValue=(Spinner)mainView.findViewById(R.id.params_relay_sonoff_ch1_relay_initial_state);
        ControllersParameter paramOuTypeValue=
                ControllersParametersHelper.getParamByNumber(4,controllerParams);
        if(paramOuTypeValue==null)
        {
            return;
        }
        int initValue=paramOuTypeValue.getValue();
        // getOutInitValue performs the reverse mapping with getInitValueByPosition when parameters
        // are collected.
        int positionInSpinner=ControllersParametersHelper.getPositionByInitValue(initValue);
        initSpinnerInitValues(spChOutInitValue,positionInSpinner);
    }

    /**
     * Parameter 5 holds the button link; any positive stored value collapses to position 1, so a
     * stored 3 is shown as position 1 and saved back as 1 by getInButtonLink.
     */
    private void initSpinnerLinkInButtonChannelRelayMode()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_sonoff_in1_link_container).setVisibility(View.GONE);
            return;
        }
        spInButtonLink=(Spinner)mainView.findViewById(R.id.params_sonoff_in1_link);
        ControllersParameter paramOuTypeValue=
                ControllersParametersHelper.getParamByNumber(5,controllerParams);
        if(paramOuTypeValue==null)
        {
            return;
        }
        int value=paramOuTypeValue.getValue();
        // Only 0 and positive values are distinguished; a negative value also maps to position 0.
        int paramValue=value>0 ? 1 : 0;
        initSpinner(spInButtonLink,spinnerArrayAdapterInLink,paramValue);
    }

    /**
     * Parameter 7 holds the input channel link and is handled exactly like parameter 5.
     */
    private void initSpinnerLinkInChannelRelayMode()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_sonoff_in2_link_container).setVisibility(View.GONE);
            return;
        }
        spInChannelLink=(Spinner)mainView.findViewById(R.id.params_sonoff_in2_link);
        ControllersParameter paramOuTypeValue=
                ControllersParametersHelper.getParamByNumber(7,controllerParams);
        if(paramOuTypeValue==null)
        {
            return;
        }
        int value=paramOuTypeValue.getValue();
        // The same 0-or-positive collapse applies, and getInChannelLink saves the position itself
        // as the value.
        int paramValue=value>0 ? 1 : 0;
        initSpinner(spInChannelLink,spinnerArrayAdapterInLink,paramValue);
    }

    /**
     * Reads parameter 6, the same parameter as spChInType, so type and inverse flag are shown from
     * one stored value and recombined in getInChannelType.
     */
    private void initSpinnerInverseInChannelRelayMode()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_sonoff_in2_inverse_container).setVisibility(View.GONE);
            return;
        }
        spInChannelInverse=(Spinner)mainView.findViewById(R.id.params_sonoff_in2_inverse);
        ControllersParameter paramControlChannelType=
                ControllersParametersHelper.getParamByNumber(6,controllerParams);
        // no early return on a missing parameter: the spinner still needs its position
        int paramValue=paramControlChannelType!=null
                && ChannelsHelper.isInverseByType(paramControlChannelType.getValue()) ? 1 : 0;
        // A missing parameter 6 gives position 0, which is saved back as not inverse.
        initSpinner(spInChannelInverse,spinnerArrayAdapterInInverse,paramValue);
    }

    /**
     * Type spinners always share spinnerArrayAdapterTypes, so output and input use the same item
     * order.
     */
    private void initSpinnerType(Spinner spinner,int position)
    {
        initSpinner(spinner,spinnerArrayAdapterTypes,position);
    }

    private void initSpinnerInitValues(Spinner spinner,int position)
    {
        initSpinner(spinner,spinnerArrayAdapterInitValues,position);
    }

    /**
     * Sets the adapter before the selection, because setSelection needs the item count the adapter
     * provides.
     */
    private void initSpinner(Spinner spinner,ArrayAdapter<String> adapter,int position)
    {
        spinner.setAdapter(adapter);
        // Only the upper bound is checked: position 3 on a two-item adapter selects 0, while a
        // negative position is passed through unchanged.
        spinner.setSelection(position>=adapter.getCount() ? 0 :  position);
    }

    /**
     * Channel indices 0, 1 and 2 match the numbering used for channel names and command titles
     * elsewhere in this class.
     */
    private void initChbVisibilityRelayMode()
    {
        initChbVisibilityOut();
        initChbVisibilityInButton();
        initChbVisibilityIn();
    }

    /**
     * Visibility is read from controller.getParameters() rather than from the working list, so a
     * mode switch does not reset these checkboxes.
     */
    private void initChbVisibilityOut()
    {
        chbVisibilityOut=(CheckBox)findViewById(R.id.chb_params_relay_sonoff_ch1_visibility);
        // SonoffSlampherHelper decides visibility from the stored parameters for channel 0; the
        // same call is made with 1 and 2 below.
        boolean visibility=SonoffSlampherHelper.getInstance().isChannelVisible(controller.getParameters(),0);
        chbVisibilityOut.setChecked(visibility);
    }

    private void initChbVisibilityInButton()
    {
        chbVisibilityInButton=(CheckBox)findViewById(R.id.chb_params_relay_sonoff_ch2_visibility);
        boolean visibility=SonoffSlampherHelper.getInstance().isChannelVisible(controller.getParameters(),1);
        chbVisibilityInButton.setChecked(visibility);
    }

    private void initChbVisibilityIn()
    {
        chbVisibilityIn=(CheckBox)findViewById(R.id.chb_params_relay_sonoff_ch3_visibility);
        boolean visibility=SonoffSlampherHelper.getInstance().isChannelVisible(controller.getParameters(),2);
        chbVisibilityIn.setChecked(visibility);
    }

    /**
     * Must run before showParamsByMode, which empties and fills this container.
     */
    private void initContainersOfModes()
    {
        containerOfParamsByMode=(ViewGroup)mainView.findViewById(R.id.params_relay_with_sensor_param_by_mode_container);
    }

    /**
     * The stored mode parameter is passed through getModeCode and then mapped to a spinner
     * position; a missing parameter leaves spMode with no adapter and no listener.
     */
    private void initSpinnerMode()
    {
        spMode=(Spinner)mainView.findViewById(R.id.sp_params_relay_sensor_mode);
        ControllersParameter modeParam=ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controllerParams);
        if(modeParam==null)
        {
            return;
        }
        // The stored value packs the mode with control flags, so getModeCode is needed to separate
        // the mode code before mapping it.
        int modeCode=SonoffSlampherHelper.getInstance().getModeCode(modeParam.getValue());
        // Codes other than 0, 1 and 2 fall back to the relay position.
        int indexForSpinnerMode=getIndexForSpinnerMode(modeCode);
        // The initial selection is set before the listener exists, but the spinner still reports
        // it once after layout, which the flag below absorbs.
        initSpinner(spMode,spinnerArrayAdapterModes,indexForSpinnerMode);
        // Each later selection rebuilds the sub-layout, so text typed into the previous mode's
        // fields is dropped.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();
                // the first call comes from the initial selection, keep the stored values then
                if(!startOnItemSelectedOfSpMode)
                {
                    // For a real user choice, the defaults land in controllerParams before the
                    // views are rebuilt, so the new mode's spinners and delay fields start from
                    // those defaults.
                    setDefaultValuesOfParamsByMode(position);
                }
                showContainerOfMode(position);
                initViewsByMode(position);
                // Cleared only after the first call, so every later selection resets parameters to
                // the chosen mode's defaults.
                startOnItemSelectedOfSpMode=false;
                // Pulls focus onto the mode spinner so that a text field in the discarded
                // sub-layout does not keep it.
                spMode.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Picks the default list for the mode and writes entry N into the working parameter numbered
     * N; an unknown position changes nothing.
     */
    private void setDefaultValuesOfParamsByMode(int position)
    {
        // Stays null for a position outside 0 to 2, which makes the method return without touching
        // any parameter.
        ArrayList<Integer> defValues=null;
        switch (position)
        {
            case POSITION_MODE_RELAY:
                defValues= SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY;
                break;
            case POSITION_MODE_MOTION:
                defValues= SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION;
                break;
            case POSITION_MODE_DOOR:
                defValues= SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR;
                break;
        }
        if(defValues==null)
        {
            return;
        }
        // Starts at 1, so entry 0 of a defaults list is never written; a list of size 8 updates
        // parameters 1 to 7.
        for(int index=1;index<defValues.size();index++)
        {
            // Parameters missing from the working list are skipped rather than added.
            ControllersParameter param=ControllersParametersHelper.getParamByNumber(index,controllerParams);
            if(param==null)
            {
                continue;
            }
            // Only the value is changed; the parameter's other fields stay as they were.
            param.setValue(defValues.get(index));
        }
    }

    /**
     * Removes whatever sub-layout was shown and adds a freshly inflated one; for an unknown
     * position the container is simply left empty.
     */
    private void showContainerOfMode(int position)
    {
        View view=getViewOfParamsByPositionOfMode(position);
        // Removal happens even when the new view is null, so the container never holds two
        // sub-layouts.
        containerOfParamsByMode.removeAllViews();
        if(view!=null)
        {
            containerOfParamsByMode.addView(view);
        }
    }

    /**
     * Inflates a new view on every call, so widget fields must be rebound by initViewsByMode after
     * each swap.
     */
    private View getViewOfParamsByPositionOfMode(int position)
    {
        View view=null;
        switch (position)
        {
            case POSITION_MODE_RELAY:
                // Inflated without a parent, so the sub-layout's root layout parameters are not
                // applied until it is added to the container.
                view=layoutInflater.inflate(R.layout.params_relay_one_in_one_out,null);
            break;
            case POSITION_MODE_MOTION:
                view=layoutInflater.inflate(R.layout.params_relay_motion,null);
            break;
            case POSITION_MODE_DOOR:
                view=layoutInflater.inflate(R.layout.params_relay_door,null);
            break;
        }
        return view;
    }

    /**
     * The three control checkboxes read flags packed into the mode parameter of the working list;
     * internet control and scenarios are stored as disable flags and are negated when written back
     * in getFlagsByteOfControl.
     */
    private void initCheckBoxInternetControl()
    {
        chbInternetControl= (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // getValueOfModeParam extracts the stored mode value first, and the helper tests its flag.
        boolean enable=ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));
        chbInternetControl.setChecked(enable);
    }

    private void initCheckBoxModbusControl()
    {
        // Despite its name this field is bound to the diode view, and its state is written back
        // through addDiodeOnOffFlagToFlagsByte.
        chbModBusControl= (CheckBox) mainView.findViewById(R.id.params_diode);
        boolean enableDiode=ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));
        chbModBusControl.setChecked(enableDiode);
    }

    /**
     * Shows the text "IP " followed by whatever the controllers manager returns for this
     * controller in the home network.
     */
    private void initTextViewIp()
    {
        String ip="IP "+ControllersManager.getInstance()
                .getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView)mainView.findViewById(R.id.params_ip)).setText(ip);
    }

    /**
     * Same pattern as the internet control checkbox, using the scenarios flag of the mode
     * parameter.
     */
    private void initChbScenarios()
    {
        chbScenarios=(CheckBox)mainView.findViewById(R.id.chb_params_scenarios);
        boolean enable=ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controllerParams));
        chbScenarios.setChecked(enable);
    }

    /**
     * Sets the checkbox from the stored speech status before the listener is attached, so the
     * initial state does not trigger the warning about disabled voice notifications.
     */
    private void initCheckBoxSpeech()
    {
        chbSpeechStatus=(CheckBox)mainView.findViewById(R.id.chb_params_speech);
        // Read from controller.getParameters(), not the working list, so the stored speech status
        // is not touched by mode defaults.
        boolean speechEnable=ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        // Applied directly here because the listener below is registered only after setChecked.
        setVisibilityForAllSpeechElements(speechEnable ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // The warning appears only when the user turns speech on while voice notifications
                // are off app-wide; turning it off never warns.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * The connected tag shows the stored title or, failing that, the alias, a space and the
     * connected word.
     */
    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected=(EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        // Reads the stored parameter list, so this tag keeps its stored value when the mode
        // changes.
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,controller.getParameters());
        String speechTagConnected;
        // a title of five spaces means no stored tag
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagConnected=param.getTitle();
        }
        else
        {
            // The alias is read from the controller here, not from controllerAlias, though both
            // hold the same value at construction.
            speechTagConnected=controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        etSpeechTagConnected.setText(speechTagConnected);
    }

    /**
     * Same pattern as the connected tag, using the disconnected parameter and word.
     */
    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected=(EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,controller.getParameters());
        String speechTagDisconnected;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagDisconnected=param.getTitle();
        }
        else
        {
            speechTagDisconnected=controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        etSpeechTagDisconnected.setText(speechTagDisconnected);
    }

    /**
     * The connect and disconnect containers are always toggled; the four mode-specific containers
     * come from the current sub-layout, picked by getModePosition.
     */
    private void setVisibilityForAllSpeechElements(int visibility)
    {
        // Looked up through this view rather than mainView, which works because mainView was added
        // as a child in initViews.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);

        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        // If a container is not in the current tree, findViewById returns null and the resulting
        // exception is caught here, after the connect and disconnect containers have already
        // changed.
        try
        {
            // A mode position outside 0 to 2 touches only the three common views above.
            switch (getModePosition())
            {
                case POSITION_MODE_RELAY:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
                    break;

                case POSITION_MODE_MOTION:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_motion).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_motion).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_motion).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_motion).setVisibility(visibility);
                    break;

                case POSITION_MODE_DOOR:
                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_door).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_door).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_on_container_door).setVisibility(visibility);

                    findViewById(R.id.params_relay_sonoff_in_speech_tag_off_container_door).setVisibility(visibility);
                    break;
            }
        }
        catch (Exception e)
        {
            // The failure is only logged; the caller gets no signal and the remaining containers
            // keep their old visibility.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setVisibilityForAllSpeechElements() Exception = "+e);
        }

    }

    /**
     * Parameter 2 holds the output's delay-on in tenths of a second; the field shows it in seconds
     * and the watcher rejects text that fails the delay checks.
     */
    private void initEditTextDelayOnChOut()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }
        etChOutDelayOn =(EditText)mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_on);
        // Shows the stored value divided by 10 and attaches the shared focus listener; if
        // parameter 2 is missing the field keeps its layout text.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn,2);
        // Number input with a decimal point allowed, so the keyboard offers digits and a point.
        etChOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Each delay field gets its own watcher instance, so each remembers its own last valid
        // text.
        etChOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Each call returns a watcher with its own previousText; an edit that fails either check is
     * replaced with the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new LoadedValueTextWatcher()
        {
            // Starts empty, so an invalid first edit clears the field.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field is accepted and resets the fallback, so
                // getValueOfTimeEditTextItem later reads it as 0 through its parse failure path.
                if (s.length() == 0)
                {
                    previousText = "";
                    return;
                }
                // Typing exactly "0" clears the fallback first, so if "0" fails the checks the
                // field becomes empty rather than returning to an older value.
                if(s.toString().equals("0"))
                {
                    previousText = "";
                }
                // an invalid input is reverted to the last valid text
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                {
                    // Copies the whole accepted text as the new fallback.
                    previousText = s.toString().substring(0, s.length());
                } else
                {
                    // Replacing text inside afterTextChanged calls this watcher again; the
                    // restored text was already accepted, or is empty, so that second pass ends
                    // without another change.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Parameter 3 holds the output's delay-off and is treated exactly like parameter 2.
     */
    private void initEditTextDelayOffChOut()
    {
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }
        etChOutDelayOff=(EditText)mainView.findViewById(R.id.params_relay_sonoff_ch1_delay_off);
        initEditTextOfParamWithNotZeroValue(etChOutDelayOff,3);
        etChOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etChOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Converts a stored value in tenths to seconds for display; a missing parameter leaves the
     * field unchanged and without the focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText,int paramNumber)
    {
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(paramNumber,controllerParams);
        if(param==null)
        {
            return;
        }
        // stored in tenths of a second
        double value=param.getValue();
        // Dividing as a double keeps the tenth: a stored 25 shows as 2.5 and a stored 0 shows as
        // 0.0.
        value=value/(double)10;
        // String.valueOf of a double always includes a decimal point, so whole values appear as
        // 3.0 rather than 3.
        editText.setText(String.valueOf(value));
        // The focus listener is attached only when the parameter exists, because the early return
        // above skips this line.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills the output name from channel 0, or from a default string when there is no channel or
     * its name is empty; any exception leaves the field empty and is logged.
     */
    private void initEditTextRelayChOutName()
    {
        etRelayChOutName=(EditText)mainView.findViewById(R.id.params_relay_sonoff_ch1_name);
        try
        {
            // getChannelByNumb can return null when the controller has no channel 0, which leads
            // to the default name.
            Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),0);

            String nameStr;

            if (ch != null)
            {
                nameStr = ch.getName();
            } else
            {
                nameStr = resources.getString(R.string.controllers_channel_out);
            }

            // A null or empty channel name also falls back to the default out string.
            if (nameStr == null || nameStr.equals(""))
            {
                nameStr = resources.getString(R.string.controllers_channel_out);
            }
            else
            {
                nameStr = controller.getChannel(0).getName();
            }

            // Text is set before the watcher is attached below, so filling the field does not
            // rewrite any speech tag.
            etRelayChOutName.setText(nameStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initEditTextRelayChOutName() Exception = "+e);
            etRelayChOutName.setText("");
        }
        // Listener and watcher are attached even when the try block failed, so a blank field still
        // updates the speech tags on edit.
        etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
        // Each edit of the output name updates the relay output speech tags.
        etRelayChOutName.addTextChangedListener(createTextWatcherForOutNameRelay());
    }

    /**
     * Keeps the two relay output speech tags in step with the output name: every keystroke
     * replaces the previous full name with the new one as a space-bounded word, or inserts it
     * after the alias when the previous name was empty.
     */
    private TextWatcher createTextWatcherForOutNameRelay()
    {
        return new TextWatcher()
        {
            // Holds the whole field text from just before the current edit, captured in
            // beforeTextChanged.
            String prevAlias="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Captured for every edit, so each replacement is between two consecutive versions
                // of the name, such as Lamp to Lamps.
                prevAlias=s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String newAlias=s.toString();
                // After the field has been cleared, the next character starts a fresh insertion
                // instead of a replacement.
                if(prevAlias.equals(""))
                {
                    addNewAliasToSpeechTags(newAlias);
                }
                else
                {
                    // Clearing the name replaces it with an empty word, leaving a double space
                    // inside the tag until a new name is inserted.
                    replacePrevAliasByNewAliasInSpeechTags(prevAlias,newAlias);
                }

            }


            // startIndex is the index just past " alias " in the padded tag: for " Hall on " with
            // alias Hall it is 0 + 4 + 2 = 6, and it is 0 when the alias is absent.
            private void addNewAliasToSpeechTags(String newAlias)
            {
                // the channel name goes right after the controller alias, or at the start
                //speechTagOutOn
                String speechTagOutOnRelay=" "+etSpeechTagOutOnRelay.getText()+" ";
                // The tag is padded with spaces on both sides so that an alias at the very start
                // or end still matches as a whole word.
                int startIndex=speechTagOutOnRelay.contains(" "+controllerAlias+" ") ?
                    speechTagOutOnRelay.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2 : 0;
                // The result is trimmed so the padding added above does not remain in the field.
                speechTagOutOnRelay=StringHelper.insertSubstring(speechTagOutOnRelay," "+newAlias+" ",startIndex).trim();
                   etSpeechTagOutOnRelay.setText(speechTagOutOnRelay);
                //speechTagOutOff
                String speechTagOutOffRelay=" "+etSpeechTagOutOffRelay.getText()+" ";
                startIndex=speechTagOutOffRelay.contains(" "+controllerAlias+" ") ?
                    speechTagOutOffRelay.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2 : 0;
                speechTagOutOffRelay=StringHelper.insertSubstring(speechTagOutOffRelay," "+newAlias+" ",startIndex).trim();
                etSpeechTagOutOffRelay.setText(speechTagOutOffRelay);
            }

            // Trims both names and replaces every space-bounded occurrence: " Hall Lamp on " with
            // Lamp to Light becomes " Hall Light on ", then is trimmed.
            private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias,String newAlias)
            {
                // Trimming means a name typed with surrounding spaces still matches the word
                // inside the tag.
                prevAlias=prevAlias.trim();
                newAlias=newAlias.trim();
                //speechTagOutOn
                String speechTagOutOnRelay=" "+etSpeechTagOutOnRelay.getText().toString()+" ";
                // String.replace changes all occurrences, so a name that appears twice in a tag is
                // replaced in both places.
                speechTagOutOnRelay=speechTagOutOnRelay.replace(" "+prevAlias+" "," "+newAlias+" ");
                speechTagOutOnRelay=speechTagOutOnRelay.trim();
                etSpeechTagOutOnRelay.setText(speechTagOutOnRelay);
                //speechTagOutOff
                String speechTagOutOffRelay=" "+etSpeechTagOutOffRelay.getText().toString()+" ";
                speechTagOutOffRelay=speechTagOutOffRelay.replace(" "+prevAlias+" "," "+newAlias+" ");
                speechTagOutOffRelay=speechTagOutOffRelay.trim();
                etSpeechTagOutOffRelay.setText(speechTagOutOffRelay);
            }
        };
    }

    /**
     * Fills the button name from channel 1, with the same fallbacks as the output name but no
     * second lookup.
     */
    private void initEditTextRelayChInButtonName()
    {
        etRelayChInButtonName=(EditText)mainView.findViewById(R.id.params_relay_sonoff_in1_name);
        try
        {
            Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),1);

            String nameStr;

            if (ch != null)
            {
                nameStr = ch.getName();
            } else
            {
                nameStr = AppCore.getContext().getString(R.string.controllers_channel_button);
            }

            // A null or empty stored name falls back to the default button string.
            if (nameStr == null || nameStr.equals(""))
            {
                nameStr = resources.getString(R.string.controllers_channel_button);
            }

            etRelayChInButtonName.setText(nameStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initEditTextRelayChInButtonName() Exception = "+e);
            etRelayChInButtonName.setText("");
        }
        etRelayChInButtonName.setOnFocusChangeListener(etFocusChangeListener);
        // Edits of the button name update the two relay button speech tags.
        etRelayChInButtonName.addTextChangedListener(createTextWatcherForInButtonNameRelay());
    }

    /**
     * Same logic as the output name watcher, applied to the pressed and unpressed button speech
     * tags.
     */
    private TextWatcher createTextWatcherForInButtonNameRelay()
    {
        return new TextWatcher()
        {
            String prevAlias="";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                prevAlias=s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String newAlias=s.toString();
                // An empty previous text means the name is inserted after the alias rather than
                // substituted.
                if(prevAlias.equals(""))
                {
                    addNewAliasToSpeechTags(newAlias);
                }
                else
                {
                    replacePrevAliasByNewAliasInSpeechTags(prevAlias,newAlias);
                }

            }


            // Inserts the button name right after the alias in the pressed and unpressed tags, or
            // at the start when the alias is not found.
            private void addNewAliasToSpeechTags(String newAlias)
            {
                String speechTagOutOnRelay=" "+etSpeechTagInButtonOnRelay.getText()+" ";
                int startIndex=speechTagOutOnRelay.contains(" "+controllerAlias+" ") ?
                        speechTagOutOnRelay.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2 : 0;
                speechTagOutOnRelay=StringHelper.insertSubstring(speechTagOutOnRelay," "+newAlias+" ",startIndex).trim();
                etSpeechTagInButtonOnRelay.setText(speechTagOutOnRelay);
                String speechTagOutOffRelay=" "+etSpeechTagInButtonOffRelay.getText()+" ";
                startIndex=speechTagOutOffRelay.contains(" "+controllerAlias+" ") ?
                        speechTagOutOffRelay.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2 : 0;
                speechTagOutOffRelay=StringHelper.insertSubstring(speechTagOutOffRelay," "+newAlias+" ",startIndex).trim();
                etSpeechTagInButtonOffRelay.setText(speechTagOutOffRelay);
            }

            // Replaces the old button name with the new one as a space-bounded word in both button
            // tags.
            private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias,String newAlias)
            {
                prevAlias=prevAlias.trim();
                newAlias=newAlias.trim();
                String speechTagOutOnRelay=" "+etSpeechTagInButtonOnRelay.getText().toString()+" ";
                speechTagOutOnRelay=speechTagOutOnRelay.replace(" "+prevAlias+" "," "+newAlias+" ");
                speechTagOutOnRelay=speechTagOutOnRelay.trim();
                etSpeechTagInButtonOnRelay.setText(speechTagOutOnRelay);
                String speechTagOutOffRelay=" "+etSpeechTagInButtonOffRelay.getText().toString()+" ";
                speechTagOutOffRelay=speechTagOutOffRelay.replace(" "+prevAlias+" "," "+newAlias+" ");
                speechTagOutOffRelay=speechTagOutOffRelay.trim();
                etSpeechTagInButtonOffRelay.setText(speechTagOutOffRelay);
            }

        };
    }



    /**
     * Fills the input name from channel 2; this field gets no text watcher, so renaming it leaves
     * every speech tag unchanged.
     */
    private void initEditTextRelayChInName()
    {
        etRelayChInName=(EditText)mainView.findViewById(R.id.params_relay_sonoff_in2_name);
        try
        {
            Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(),2);

            String nameStr;

            if (ch != null)
            {
                nameStr = ch.getName();
            } else
            {
                nameStr = AppCore.getContext().getString(R.string.controllers_channel_in);
            }

            if (nameStr == null || nameStr.equals(""))
            {
                nameStr = resources.getString(R.string.controllers_channel_in);
            }

            etRelayChInName.setText(nameStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initEditTextRelayChInName() Exception = "+e);
            etRelayChInName.setText("");
        }
        // Only the focus listener is attached here.
        etRelayChInName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Makes the motion block visible, then binds its header as a collapsible toggle that starts
     * with the down arrow.
     */
    private void initLlMotionParams()
    {
        // Looked up through this view, which reaches the motion sub-layout once it has been added
        // to the container.
        findViewById(R.id.params_relay_motion_params_container).setVisibility(View.VISIBLE);
        tvMotionParams=(TextView)findViewById(R.id.tv_params_relay_motion_params_container);
        tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
        tvMotionParams.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_params_relay_motion_params_container).getVisibility()==View.VISIBLE)
                {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.GONE);
                }
                else
                {
                    tvMotionParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
                    findViewById(R.id.ll_params_relay_motion_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * In motion mode parameter 2 holds the motion delay, the same parameter number as the relay
     * output delay-on; getParametersOfMotion writes it back under key 2.
     */
    private void initEditTextMotionDelay()
    {
        etMotionDelay=(EditText)mainView.findViewById(R.id.et_params_relay_motion_delay);
        // Shows the stored tenths in seconds, as with the relay delays.
        initEditTextOfParamWithNotZeroValue(etMotionDelay,2);
        etMotionDelay.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etMotionDelay.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());

    }

    /**
     * Binds the door header as a collapsible toggle; unlike the motion branch, the outer
     * container's visibility is left as the layout sets it.
     */
    private void initLlDoorParams()
    {
        tvDoorParams=(TextView)findViewById(R.id.tv_params_relay_door_params_container);
        tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
        tvDoorParams.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(findViewById(R.id.ll_params_relay_door_params_container).getVisibility()==View.VISIBLE)
                {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.GONE);
                }
                else
                {
                    tvDoorParams.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
                    findViewById(R.id.ll_params_relay_door_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * In door mode parameter 2 holds the door delay, stored and parsed in tenths like the other
     * delays.
     */
    private void initEditTextDoorDelay()
    {
        etDoorDelay=(EditText)mainView.findViewById(R.id.et_params_relay_door_delay);
        initEditTextOfParamWithNotZeroValue(etDoorDelay,2);
        etDoorDelay.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etDoorDelay.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());

    }

    /**
     * Shows the clock help section only when a helper exists for this controller type and it
     * returns non-empty help info; in every other case the section is hidden.
     */
    private void initRtcViews()
    {
        // The factory may return null for a type it does not know, which hides the section.
        ControllerHelperBase helper=ControllersHelpersFactory.getHelper(controller.getType());
        if(helper==null)
        {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        // Declared final so the click listener below can capture it.
        final HelpInfo rtcHelpInfo=helper.getHelpInfoOfRtc();
        // Both a null and an empty help info hide the container.
        if(rtcHelpInfo==null || rtcHelpInfo.isEmpty())
        {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // showHelpInfo receives the same info that was checked above, so it is never null
                // here.
                showHelpInfo(rtcHelpInfo);
            }
        });

    }

    /**
     * Commands are looked up per active system; with no active key the command fields stay null,
     * and the title getters then return empty lists through their catch path.
     */
    private void initCommandsViews()
    {
        // The key is compared with equals, so a null key would throw here.
        String systemKey=ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(systemKey.equals(""))
        {
            return;
        }
        // Each channel is handled separately and skipped on its own when that channel does not
        // exist.
        initCommandsViewsOfChOut(systemKey);
        initCommandsViewsOfChInButton(systemKey);
        initCommandsViewsOfInChannel(systemKey);
    }

    /**
     * Channel 0 must exist; otherwise neither output command field is bound.
     */
    private void initCommandsViewsOfChOut(String systemKey)
    {
        // The same channel object is passed to both initializers, so both build the same channel
        // key.
        Channel channel=ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
        if(channel==null)
        {
            return;
        }
        initEditTextChOutCommandOn(systemKey,channel);
        initEditTextChOutCommandOff(systemKey,channel);
    }

    /**
     * Shows the alias of the channel's OutOn command, or a default string when there is no such
     * command or its alias is empty.
     */
    private void initEditTextChOutCommandOn(String systemKey,Channel channel)
    {
        etRelayChOutCommandOnModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_on);
        // The channel key combines the controller with this channel and selects its commands
        // within the active system.
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        // Returns the commands of one channel; getCommandByType_v2 then picks the one of the
        // wanted type.
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOn=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.OutOn);
        String title;

        // An empty alias counts as missing, so the field never starts blank.
        if(commandOn==null || commandOn.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_but_on);
        }
        else
        {
            title=commandOn.getAlias();
        }
        etRelayChOutCommandOnModeRelay.setText(title);
    }

    /**
     * Same pattern as the on command, picking the OutOff command with the off default.
     */
    private void initEditTextChOutCommandOff(String systemKey,Channel channel)
    {
        etRelayChOutCommandOffModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_command_off);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOff=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.OutOff);
        String title;

        if(commandOff==null || commandOff.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_but_off);
        }
        else
        {
            title=commandOff.getAlias();
        }
        etRelayChOutCommandOffModeRelay.setText(title);
    }

    /**
     * Channel 1 must exist; otherwise neither button command field is bound.
     */
    private void initCommandsViewsOfChInButton(String systemKey)
    {
        Channel channel=ChannelsHelper.getChannelByNumb(controller.getChannels(),1);
        if(channel==null)
        {
            return;
        }
        // Binds the active and inactive titles, taken from the InActive and InInactive commands.
        initEditTextChInButtonCommandOnActiveUsualMode(systemKey,channel);
        initEditTextChInButtonCommandOnInactiveUsualMode(systemKey,channel);
    }

    /**
     * Falls back to the pressed string when the InActive command is missing or has an empty alias.
     */
    private void initEditTextChInButtonCommandOnActiveUsualMode(String systemKey,Channel channel)
    {
        etRelayChInButtonCommandActiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_active_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOn=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InActive);
        String title;

        // The same missing-or-empty test as the output commands.
        if(commandOn==null || commandOn.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_button_pressed);
        }
        else
        {
            title=commandOn.getAlias();
        }
        etRelayChInButtonCommandActiveModeRelay.setText(title);
    }

    /**
     * Falls back to the unpressed string for the InInactive command.
     */
    private void initEditTextChInButtonCommandOnInactiveUsualMode(String systemKey,Channel channel)
    {
        etRelayChInButtonCommandInactiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_inactive_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOff=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InInactive);
        String title;

        if(commandOff==null || commandOff.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_button_unpressed);
        }
        else
        {
            title=commandOff.getAlias();
        }
        etRelayChInButtonCommandInactiveModeRelay.setText(title);
    }

    private void initEditTextInButtonCommandOnActiveModeRelay(String systemKey,Channel channel)
    {
        etRelayChInButtonCommandActiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_active_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOn=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InActive);
        String title;

        if(commandOn==null || commandOn.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_button_pressed);
        }
        else
        {
            title=commandOn.getAlias();
        }
        etRelayChInButtonCommandActiveModeRelay.setText(title);
    }

    private void initEditTextInButtonCommandOnInactiveModeRelay(String systemKey,Channel channel)
    {
        etRelayChInButtonCommandInactiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in1_command_inactive_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOff=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InInactive);
        String title;

        if(commandOff==null || commandOff.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_button_unpressed);
        }
        else
        {
            title=commandOff.getAlias();
        }
        etRelayChInButtonCommandInactiveModeRelay.setText(title);
    }

    /**
     * Channel 2 must exist; otherwise neither input command field is bound.
     */
    private void initCommandsViewsOfInChannel(String systemKey)
    {
        Channel channel=ChannelsHelper.getChannelByNumb(controller.getChannels(),2);
        if(channel==null)
        {
            return;
        }
        // Uses the same command types as the button but different default strings.
        initEditTextInChannelCommandOnActiveModeRelay(systemKey,channel);
        initEditTextInChannelCommandOnInactiveModeRelay(systemKey,channel);
    }

    /**
     * Falls back to the active string when the InActive command is missing or has an empty alias.
     */
    private void initEditTextInChannelCommandOnActiveModeRelay(String systemKey,Channel channel)
    {
        etRelayChInCommandActiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_active_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOn=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InActive);
        String title;

        if(commandOn==null || commandOn.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_active);
        }
        else
        {
            title=commandOn.getAlias();
        }
        etRelayChInCommandActiveModeRelay.setText(title);
    }

    /**
     * Falls back to the inactive string for the InInactive command.
     */
    private void initEditTextInChannelCommandOnInactiveModeRelay(String systemKey,Channel channel)
    {
        etRelayChInCommandInactiveModeRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in2_command_inactive_usual_mode);
        String channelKey=UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller,channel);
        Set<ChannelCommand_v2> allCommands=ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey,channelKey);
        ChannelCommand_v2 commandOff=ChannelCommandsHelper.getCommandByType_v2(allCommands, ChannelCommandType.InInactive);
        String title;

        if(commandOff==null || commandOff.getAlias().equals(""))
        {
            title=resources.getString(R.string.controllers_state_inactive);
        }
        else
        {
            title=commandOff.getAlias();
        }
        etRelayChInCommandInactiveModeRelay.setText(title);
    }

    /**
     * Stored title -101, else alias, out channel name and the on word joined by single spaces; an
     * empty result becomes a single space.
     */
    private void initEditTextSpeechTagOutOnUsual()
    {
        etSpeechTagOutOnRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_usual);
        // Motion and door modes read the same parameter number for their output on tag, so all
        // three modes share one stored title.
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-101,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            // getOutChannelName reads the output name field, which initViewsForRelay binds before
            // this method runs.
            speechTagOn=controller.getAlias()+" "+getOutChannelName()+" "+this.speechTagOn;
        }
        // An empty result becomes one space, so the field is never set to an empty string.
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagOutOnRelay.setText(speechTagOn);
        etSpeechTagOutOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -102, else alias, out channel name and the off word.
     */
    private void initEditTextSpeechTagOutOffUsual()
    {
        etSpeechTagOutOffRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_usual);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-102,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+getOutChannelName()+" "+this.speechTagOff;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagOutOffRelay.setText(speechTagOff);
        etSpeechTagOutOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -103, else alias, button name and the pressed word.
     */
    private void initEditTextSpeechTagInButtonOnUsual()
    {
        etSpeechTagInButtonOnRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on_usual);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-103,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            // getInButtonName reads the button name field bound earlier in initViewsForRelay.
            speechTagOn=controller.getAlias()+" "+getInButtonName()+" "+speechTagPressed;
        }
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagInButtonOnRelay.setText(speechTagOn);
        etSpeechTagInButtonOnRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -104, else alias, button name and the unpressed word.
     */
    private void initEditTextSpeechTagInButtonOffUsual()
    {
        etSpeechTagInButtonOffRelay=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off_usual);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-104,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+getInButtonName()+" "+speechTagUnpressed;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagInButtonOffRelay.setText(speechTagOff);
        etSpeechTagInButtonOffRelay.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -101 as in relay mode, but the default has no channel name: just alias and the
     * on word.
     */
    private void initEditTextSpeechTagOutOnMotion()
    {
        etSpeechTagOutOnMotion=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_motion);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-101,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            // An alias Hall and on word on give the default "Hall on".
            speechTagOn=controller.getAlias()+" "+this.speechTagOn;
        }
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagOutOnMotion.setText(speechTagOn);
        etSpeechTagOutOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -102, else alias and the off word.
     */
    private void initEditTextSpeechTagOutOffMotion()
    {
        etSpeechTagOutOffMotion=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_motion);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-102,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+this.speechTagOff;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagOutOffMotion.setText(speechTagOff);
        etSpeechTagOutOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -107 for the motion input, else alias and the motion-on word.
     */
    private void initEditTextSpeechTagInOnMotion()
    {
        etSpeechTagInOnMotion=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_motion);
        // This number is collected only in motion mode, by getSpeechTagsOfChannelsMotion.
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-107,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            speechTagOn=controller.getAlias()+" "+speechTagMotionOn;
        }
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagInOnMotion.setText(speechTagOn);
        etSpeechTagInOnMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -108 for the motion input, else alias and the motion-off word.
     */
    private void initEditTextSpeechTagInOffMotion()
    {
        etSpeechTagInOffMotion=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_motion);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-108,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+speechTagMotionOff;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagInOffMotion.setText(speechTagOff);
        etSpeechTagInOffMotion.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Door output tags reuse -101 and -102 with the same defaults as motion mode.
     */
    private void initEditTextSpeechTagOutOnDoor()
    {
        etSpeechTagOutOnDoor=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_door);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-101,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            speechTagOn=controller.getAlias()+" "+this.speechTagOn;
        }
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagOutOnDoor.setText(speechTagOn);
        etSpeechTagOutOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOffDoor()
    {
        etSpeechTagOutOffDoor=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_door);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-102,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+this.speechTagOff;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagOutOffDoor.setText(speechTagOff);
        etSpeechTagOutOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -109 for the door input, else alias and the door-on word.
     */
    private void initEditTextSpeechTagInOnDoor()
    {
        etSpeechTagInOnDoor=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_on_door);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-109,controller.getParameters());
        String speechTagOn;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOn=param.getTitle();
        }
        else
        {
            speechTagOn=controller.getAlias()+" "+speechTagDoorOn;
        }
        if(speechTagOn.equals(""))
        {
            speechTagOn=" ";
        }
        etSpeechTagInOnDoor.setText(speechTagOn);
        etSpeechTagInOnDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Stored title -110 for the door input, else alias and the door-off word.
     */
    private void initEditTextSpeechTagInOffDoor()
    {
        etSpeechTagInOffDoor=(EditText)mainView.findViewById(R.id.et_params_relay_sonoff_in_speech_tag_off_door);
        ControllersParameter param=ControllersParametersHelper.getParamByNumber(-110,controller.getParameters());
        String speechTagOff;
        if(param!=null && !param.getTitle().equals("     "))
        {
            speechTagOff=param.getTitle();
        }
        else
        {
            speechTagOff=controller.getAlias()+" "+speechTagDoorOff;
        }
        if(speechTagOff.equals(""))
        {
            speechTagOff=" ";
        }
        etSpeechTagInOffDoor.setText(speechTagOff);
        etSpeechTagInOffDoor.setOnFocusChangeListener(etFocusChangeListener);
    }

    //endregion

    //region interface ControllerParametersViewBase implementation

    @Override
    public Map<Integer,Integer> getAllControllerParameters()
    {
        // With hardware parameters disabled no numeric parameter is reported, which also keeps the
        // unbound spinners and checkboxes from being read.
        if(hardwareParamsDisable)
        {
            return new HashMap<>();
        }
        Map<Integer,Integer> parameters=new HashMap<>();
        // The same position picks both the mode byte and the per-mode values, so they always
        // describe the same mode.
        int modePosition=getModePosition();
        // The mode parameter carries both the mode and the control flags from the checkboxes.
        int modeAndFlags=getModeAndFlags(modePosition);
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,modeAndFlags);
        // Per-mode values are added after the mode parameter, so a per-mode entry with the same
        // key would replace it.
        Map<Integer,Integer> paramsByMode=getParametersByMode(modePosition);
        parameters.putAll(paramsByMode);
        return parameters;
    }

    /**
     * Returns the spinner position when spMode is bound; otherwise it derives the position from
     * the stored mode parameter.
     */
    private int getModePosition()
    {
        int modePosition;
        // spMode is null in this branch, so reading it would throw.
        if(hardwareParamsDisable)
        {
            int modeCode=getModeCodeByControllerParam();
            modePosition=getModePositionByModeCode(modeCode);
        }
        else
        {
            // A spinner without an adapter returns an invalid position, which the mode switches
            // treat as no mode.
            modePosition=spMode.getSelectedItemPosition();
        }
        return modePosition;
    }

    /**
     * Returns -1 when the stored parameter list has no mode parameter, which
     * getModePositionByModeCode turns into the relay position.
     */
    private int getModeCodeByControllerParam()
    {
        ControllersParameter modeParam= ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,controller.getParameters());
        if(modeParam==null)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getModeCodeByControllerParam() RETURN -1, modeParam == NULL");
            // The -1 is logged so a missing mode parameter is visible in the log.
            return -1;
        }
        // Reads controller.getParameters(), so mode defaults written into controllerParams do not
        // affect this result.
        int modeCode= SonoffSlampherHelper.getInstance().getModeCode(modeParam.getValue());
        return modeCode;
    }

    /**
     * A position outside 0 to 2 yields an empty map, so no per-mode value is sent.
     */
    private Map<Integer,Integer> getParametersByMode(int position)
    {
        Map<Integer,Integer> parameters;
        switch (position)
        {
            case POSITION_MODE_RELAY:
                parameters=getParametersOfRelay();
                break;
            case POSITION_MODE_MOTION:
                parameters=getParametersOfMotion();
                break;
            case POSITION_MODE_DOOR:
                parameters=getParametersOfDoor();
                break;
            // Default keeps the result non-null for every position.
            default:
                parameters=new HashMap<>();
                break;
        }
        return parameters;
    }

    /**
     * Starts from the relay defaults of every parameter flagged by isDefaultParamForModeRelay,
     * then overwrites 1 to 7 with the current widget values.
     */
    private Map<Integer,Integer> getParametersOfRelay()
    {
        Map<Integer,Integer> parameters=new HashMap<>();
        // Index 0 of the defaults list is skipped, matching setDefaultValuesOfParamsByMode.
        for(int numberParam=1;numberParam<SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.size();numberParam++)
        {
            // Only flagged parameters take a default; unflagged ones are left out unless set
            // below.
            if(SonoffSlampherHelper.isDefaultParamForModeRelay(numberParam))
            {
                int value=SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_RELAY.get(numberParam);
                parameters.put(numberParam,value);
            }
        }
        // These seven puts run after the defaults, so a widget value always wins over a default
        // with the same number.
        parameters.put(1,getOutTypeValue());
        parameters.put(2,getOutDelayOnValue());
        parameters.put(3,getOutDelayOffValue());
        parameters.put(4,getOutInitValue());
        parameters.put(5,getInButtonLink());
        parameters.put(6,getInChannelType());
        parameters.put(7,getInChannelLink());
        return parameters;
    }

    /**
     * Motion defaults first, then parameter 2 from the motion delay field.
     */
    private Map<Integer,Integer> getParametersOfMotion()
    {
        Map<Integer,Integer> parameters=new HashMap<>();
        for(int numberParam=1;numberParam<SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.size();numberParam++)
        {
            if(SonoffSlampherHelper.isDefaultParamForModeMotion(numberParam))
            {
                int value=SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_MOTION.get(numberParam);
                parameters.put(numberParam,value);
            }
        }
        // Key 2 from the field replaces any default for 2.
        parameters.put(2,getMotionDelay());
        return parameters;
    }

    /**
     * Door defaults first, then parameter 2 from the door delay field.
     */
    private Map<Integer,Integer> getParametersOfDoor()
    {
        Map<Integer,Integer> parameters=new HashMap<>();
        for(int numberParam=1;numberParam<SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.size();numberParam++)
        {
            if(SonoffSlampherHelper.isDefaultParamForModeDoor(numberParam))
            {
                int value=SonoffSlampherHelper.DEFAULT_VALUES_OF_PARAMS_MODE_DOOR.get(numberParam);
                parameters.put(numberParam,value);
            }
        }
        // Key 2 from the door field replaces any default for 2.
        parameters.put(2,getDoorDelay());
        return parameters;
    }

    /**
     * Maps the mode position to the packed mode and flags value; an unknown position yields 0.
     */
    private int getModeAndFlags(int position)
    {
        int modeAndFlags;
        switch (position)
        {
            case POSITION_MODE_RELAY:
                modeAndFlags=getModeAndFlagsOfRelay();
            break;
            case POSITION_MODE_MOTION:
                modeAndFlags=getModeAndFlagsOfMotion();
            break;
            case POSITION_MODE_DOOR:
                modeAndFlags=getModeAndFlagsOfDoor();
            break;
            default:
                // A value of 0 is still written as the mode parameter by
                // getAllControllerParameters.
                modeAndFlags=0;
        }
        return modeAndFlags;
    }

    /**
     * getModeByte receives the mode code 0 here, 1 for motion and 2 for door; the flags byte is
     * the same in all three.
     */
    private int getModeAndFlagsOfRelay()
    {
        byte byteMode= ControllersParametersHelper.getModeByte(0);
        byte byteFlags=getFlagsByteOfControl();
        // The mode byte comes first and the flags byte second in the array handed to
        // byteArrayToInt.
        int modeAndFlags=Converter.byteArrayToInt(new byte[]{byteMode,byteFlags},false);
        return modeAndFlags;
    }

    /**
     * Same packing as the relay version with mode code 1.
     */
    private int getModeAndFlagsOfMotion()
    {
        byte byteMode= ControllersParametersHelper.getModeByte(1);
        byte byteFlags=getFlagsByteOfControl();
        int modeAndFlags=Converter.byteArrayToInt(new byte[]{byteMode,byteFlags},false);
        return modeAndFlags;
    }

    /**
     * Same packing with mode code 2.
     */
    private int getModeAndFlagsOfDoor()
    {
        byte byteMode= ControllersParametersHelper.getModeByte(2);
        byte byteFlags=getFlagsByteOfControl();
        int modeAndFlags=Converter.byteArrayToInt(new byte[]{byteMode,byteFlags},false);
        return modeAndFlags;
    }

    /**
     * Starts from a zero byte and adds three flags in turn: internet control disabled, diode on
     * and scenarios disabled.
     */
    private byte getFlagsByteOfControl()
    {
        // The two disable flags take the negated checkbox state, so a checked internet box sets no
        // flag.
        return ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(
                        ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                                (byte)0,!chbInternetControl.isChecked()),
                                    chbModBusControl.isChecked())
                                        ,!chbScenarios.isChecked());
    }

    /**
     * Output channel with no inverse; only the type spinner position varies.
     */
    private int getOutTypeValue()
    {
        boolean input=false;
        // The spinner position is used directly: 0 means impulse and 1 means trigger.
        int positionInSpinner=getValueOfSpinnerItem(spChOutType);
        boolean inverse=false;
        return getTypeValueBySpinnerValue(input,positionInSpinner,inverse);
    }

    /**
     * Builds a channel type from bits: output impulse gives 1|4 = 5, output trigger gives 1, input
     * impulse gives 4 and input trigger gives 0, before the inverse flag is added.
     */
    private int getTypeValueBySpinnerValue(boolean input,int positionInSpinner,boolean inverse)
    {
        int type=0;
        // output channel flag
        if(!input)
        {
            type=type|1;
        }
        // impulse type flag, position 0 of the type spinner
        if(positionInSpinner==0)
        {
            type=type|4;
        }
        // The inverse flag is added last by ChannelsHelper, on top of the bits set above.
        type=ChannelsHelper.addInverseToType(type,inverse);
        return type;
    }

    /**
     * Delay-on in tenths, read from its field.
     */
    private int getOutDelayOnValue()
    {
        return getValueOfTimeEditTextItem(etChOutDelayOn);
    }

    private int getOutDelayOffValue()
    {
        return getValueOfTimeEditTextItem(etChOutDelayOff);
    }

    /**
     * Converts the initial value spinner position back to the stored value, reversing
     * getPositionByInitValue.
     */
    private int getOutInitValue()
    {
        int positionInSpinner=getValueOfSpinnerItem(spChOutInitValue);
        // Takes the position as read, without a range check.
        return ControllersParametersHelper.getInitValueByPosition(positionInSpinner);
    }

    /**
     * Saves the position itself, so a stored value above 1 comes back as 1.
     */
    private int getInButtonLink()
    {
        return getValueOfSpinnerItem(spInButtonLink);
    }

    private int getInChannelLink()
    {
        return getValueOfSpinnerItem(spInChannelLink);
    }

    /**
     * Input channel type; the inverse spinner at position 1 adds the inverse flag.
     */
    private int getInChannelType()
    {
        boolean input=true;
        int positionInSpinner=getValueOfSpinnerItem(spChInType);
        // Only position 1 counts as inverse, so any other position gives false.
        boolean inverse=getValueOfSpinnerItem(spInChannelInverse)==1;
        return getTypeValueBySpinnerValue(input,positionInSpinner,inverse);
    }

    /**
     * Returns the raw selected position, used directly as a value by the link getters.
     */
    private int getValueOfSpinnerItem(Spinner spinner)
    {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses seconds and returns tenths, truncated; text that does not parse, including an empty
     * field, gives 0 and a log entry.
     */
    private int getValueOfTimeEditTextItem(EditText editText)
    {
        String valueStr=editText.getText().toString();
        double value;
        try
        {
            // Double.valueOf accepts surrounding whitespace and exponent notation as well as plain
            // decimals.
            value = Double.valueOf(valueStr);

        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutDelayOnValue() NumberFormatException valueStr = "
                    +valueStr+", exception = "+e);
            // Returning 0 turns an unparsable field into a zero delay.
            return 0;
        }
        // The cast truncates toward zero, so "2.57" becomes 25.7 and then 25.
        value=value*10;
        return (int)value;
    }

    /**
     * Motion delay in tenths, using the same parse as the relay delays.
     */
    private int getMotionDelay()
    {
        return getValueOfEditTextMultiplyTen(etMotionDelay);
    }

    private int getDoorDelay()
    {
        return getValueOfEditTextMultiplyTen(etDoorDelay);
    }

    /**
     * Fixes the factor at 10 so motion and door delays use tenths like the relay delays.
     */
    private int getValueOfEditTextMultiplyTen(EditText editText)
    {
        return getValueOfEditTextMultiplyFactor(editText,10);
    }

    /**
     * Same parse as getValueOfTimeEditTextItem with a chosen factor; its log text names
     * getOutDelayOnValue whichever field is being read.
     */
    private int getValueOfEditTextMultiplyFactor(EditText editText,int factor)
    {
        String valueStr=editText.getText().toString();
        double value;
        try
        {
            value = Double.valueOf(valueStr);

        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutDelayOnValue() NumberFormatException valueStr = "
                    +valueStr+", exception = "+e);
            return 0;
        }
        value=value*factor;
        return (int)value;
    }

    /**
     * Collects names, visibility and speech tags for the current mode, then always adds the speech
     * status and the connect and disconnect tags.
     */
    @Override
    public Map<Integer,String> getAllUiParameters()
    {
        Map<Integer,String> uiParameters=new HashMap<>();
        int position=getModePosition();
        // A position outside 0 to 2 adds no mode-specific entry; the common entries are still
        // added.
        switch (position)
        {
            case POSITION_MODE_RELAY:
                uiParameters.putAll(getAllUiParametersOfRelay());
            break;

            case POSITION_MODE_MOTION:
                uiParameters.putAll(getAllUiParametersOfMotion());
                break;

            case POSITION_MODE_DOOR:
                uiParameters.putAll(getAllUiParametersOfDoor());
                break;
        }
        // Added after the mode-specific map, so these keys replace any mode entry with the same
        // number.
        uiParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,getParamValueSpeechEnable());
        uiParameters.putAll(getSpeechTagsOfConnection());
        return uiParameters;
    }

    /**
     * The two strings below are the only values written for the speech status parameter.
     */
    private String getParamValueSpeechEnable()
    {
        return chbSpeechStatus.isChecked()? "speech_enable" : "speech_disable";
    }

    /**
     * Tags use the connected and disconnected parameter numbers; an unbound field gives an empty
     * string.
     */
    private Map<Integer,String> getSpeechTagsOfConnection()
    {
        Map<Integer,String> speechTagsOfConnection=new HashMap<>();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,getSpeechTagConnected());
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,getSpeechTagDisconnected());
        return speechTagsOfConnection;
    }

    /**
     * An empty string is returned if the field was never bound.
     */
    private String getSpeechTagConnected()
    {
        return etSpeechTagConnected==null ? "" : etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return etSpeechTagDisconnected==null ? "" : etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Keys -1 to -3 hold channel names, -4 to -6 visibility strings and -101 to -104 the relay
     * speech tags.
     */
    private Map<Integer,String> getAllUiParametersOfRelay()
    {
        Map<Integer,String> uiParameters=new HashMap<>();
        // Each name comes from its field, or an empty string when the field is null.
        uiParameters.put(-1,getOutChannelName());
        uiParameters.put(-2,getInButtonName());
        uiParameters.put(-3,getInChannelName());
        // Visibility checkboxes are read through getVisibilityChannel, which consults the current
        // mode again.
        uiParameters.put(-4,getVisibilityOut_Relay());
        uiParameters.put(-5,getVisibilityInButton_Relay());
        uiParameters.put(-6,getVisibilityIn_Relay());
        // Added last among the relay entries; the speech tag keys differ from the name and
        // visibility keys.
        uiParameters.putAll(getSpeechTagsOfChannelsRelay());
        return uiParameters;
    }

    /**
     * An empty string is returned while the field is unbound.
     */
    private String getOutChannelName()
    {
        return etRelayChOutName==null ? "" : etRelayChOutName.getText().toString();
    }

    private String getInButtonName()
    {
        return etRelayChInButtonName==null ? "" : etRelayChInButtonName.getText().toString();
    }

    private String getInChannelName()
    {
        return etRelayChInName==null ? "" : etRelayChInName.getText().toString();
    }

    private String getVisibilityOut_Relay()
    {
        return getVisibilityChannel(chbVisibilityOut);
    }

    private String getVisibilityInButton_Relay()
    {
        return getVisibilityChannel(chbVisibilityInButton);
    }

    private String getVisibilityIn_Relay()
    {
        return getVisibilityChannel(chbVisibilityIn);
    }

    /**
     * Returns "visible" for a null checkbox, and "gone" only in relay mode with the box unchecked.
     */
    private String getVisibilityChannel(CheckBox checkBox)
    {
        if(checkBox==null)
        {
            return "visible";
        }
        // Outside relay mode every channel reports "visible", whatever the checkbox says.
        return getModePosition()==POSITION_MODE_RELAY && !checkBox.isChecked() ?
                "gone" : "visible";
    }

    /**
     * Keys -101 to -104 carry the output on and off tags and the button pressed and unpressed
     * tags.
     */
    private Map<Integer,String> getSpeechTagsOfChannelsRelay()
    {
        Map<Integer,String> speechTagsOfChannels=new HashMap<>();
        speechTagsOfChannels.put(-101,getSpeechTagOutOnRelay());
        speechTagsOfChannels.put(-102,getSpeechTagOutOffRelay());
        speechTagsOfChannels.put(-103,getSpeechTagInButtonOnRelay());
        speechTagsOfChannels.put(-104,getSpeechTagInButtonOffRelay());
        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOnRelay()
    {
        return etSpeechTagOutOnRelay==null ? "" : etSpeechTagOutOnRelay.getText().toString();
    }

    private String getSpeechTagOutOffRelay()
    {
        return etSpeechTagOutOffRelay==null ? "" : etSpeechTagOutOffRelay.getText().toString();
    }

    private String getSpeechTagInButtonOnRelay()
    {
        return etSpeechTagInButtonOnRelay==null ? "" : etSpeechTagInButtonOnRelay.getText().toString();
    }

    private String getSpeechTagInButtonOffRelay()
    {
        return etSpeechTagInButtonOffRelay==null ? "" : etSpeechTagInButtonOffRelay.getText().toString();
    }

    /**
     * Starts from the stored channel names for -1 to -3, then replaces -3 with the motion input
     * title.
     */
    private Map<Integer,String> getAllUiParametersOfMotion()
    {
        // Copying into a new HashMap lets this method overwrite -3 without changing the helper's
        // map.
        Map<Integer,String> uiParameters=new HashMap<>(getAllPrevStoredCommandsTitles());
        String inChannelTitle=resources.getString(R.string.controllers_channel_in_motion);
        // Replaces the stored input name, so in motion mode the input is always reported under the
        // fixed motion title.
        uiParameters.put(-3,inChannelTitle);
        uiParameters.putAll(getSpeechTagsOfChannelsMotion());
        return uiParameters;
    }

    /**
     * Same as the motion version, with the door input title in -3.
     */
    private Map<Integer,String> getAllUiParametersOfDoor()
    {
        Map<Integer,String> uiParameters=new HashMap<>(getAllPrevStoredCommandsTitles());
        String inChannelTitle=resources.getString(R.string.controllers_channel_in_door);
        uiParameters.put(-3,inChannelTitle);
        uiParameters.putAll(getSpeechTagsOfChannelsDoor());
        return uiParameters;
    }

    /**
     * Motion keys: -101 and -102 for the output, -107 and -108 for the input.
     */
    private Map<Integer,String> getSpeechTagsOfChannelsMotion()
    {
        Map<Integer,String> speechTagsOfChannels=new HashMap<>();
        speechTagsOfChannels.put(-101,getSpeechTagOutOnMotion());
        speechTagsOfChannels.put(-102,getSpeechTagOutOffMotion());
        speechTagsOfChannels.put(-107,getSpeechTagInOnMotion());
        speechTagsOfChannels.put(-108,getSpeechTagInOffMotion());
        return speechTagsOfChannels;
    }

    /**
     * Door keys: -101 and -102 for the output, -109 and -110 for the input.
     */
    private Map<Integer,String> getSpeechTagsOfChannelsDoor()
    {
        Map<Integer,String> speechTagsOfChannels=new HashMap<>();
        speechTagsOfChannels.put(-101,getSpeechTagOutOnDoor());
        speechTagsOfChannels.put(-102,getSpeechTagOutOffDoor());
        speechTagsOfChannels.put(-109,getSpeechTagInOnDoor());
        speechTagsOfChannels.put(-110,getSpeechTagInOffDoor());
        return speechTagsOfChannels;
    }

    /**
     * Keeps the stored channel names, since motion and door modes have no name fields; a missing
     * channel gets its default string.
     */
    private Map<Integer,String> getAllPrevStoredCommandsTitles()
    {
        Map<Integer,String> uiParameters=new HashMap<>();
        Channel outChannel= ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
        // A channel that exists is used as is, even when its name is empty.
        String outChannelTitle=outChannel==null ? resources.getString(R.string.controllers_channel_out) : outChannel.getName();
        uiParameters.put(-1,outChannelTitle);
        Channel inChannel=ChannelsHelper.getChannelByNumb(controller.getChannels(),2);
        String inChannelTitle=inChannel==null ? resources.getString(R.string.controllers_channel_in) : inChannel.getName();
        uiParameters.put(-3,inChannelTitle);
        Channel buttonChannel=ChannelsHelper.getChannelByNumb(controller.getChannels(),1);
        String buttonChannelTitle=buttonChannel==null ? resources.getString(R.string.controllers_channel_button) : buttonChannel.getName();
        uiParameters.put(-2,buttonChannelTitle);
        return uiParameters;
    }

    private String getSpeechTagOutOnMotion()
    {
        return etSpeechTagOutOnMotion==null ? "" : etSpeechTagOutOnMotion.getText().toString();
    }

    private String getSpeechTagOutOffMotion()
    {
        return etSpeechTagOutOffMotion==null ? "" : etSpeechTagOutOffMotion.getText().toString();
    }

    private String getSpeechTagInOnMotion()
    {
        return etSpeechTagInOnMotion==null ? "" : etSpeechTagInOnMotion.getText().toString();
    }

    private String getSpeechTagInOffMotion()
    {
        return etSpeechTagInOffMotion==null ? "" : etSpeechTagInOffMotion.getText().toString();
    }

    private String getSpeechTagOutOnDoor()
    {
        return etSpeechTagOutOnDoor==null ? "" : etSpeechTagOutOnDoor.getText().toString();
    }

    private String getSpeechTagOutOffDoor()
    {
        return etSpeechTagOutOffDoor==null ? "" : etSpeechTagOutOffDoor.getText().toString();
    }

    private String getSpeechTagInOnDoor()
    {
        return etSpeechTagInOnDoor==null ? "" : etSpeechTagInOnDoor.getText().toString();
    }

    private String getSpeechTagInOffDoor()
    {
        return etSpeechTagInOffDoor==null ? "" : etSpeechTagInOffDoor.getText().toString();
    }

    /**
     * Only relay mode reports command titles; motion, door and unknown positions return empty
     * maps.
     */
    @Override
    public Map<Integer,ArrayList<String>> getAllCommandsTitles()
    {
        switch (getModePosition())
        {
            case POSITION_MODE_RELAY:
                return getAllCommandsTitlesForModeRelay();
            case POSITION_MODE_MOTION:
            // Motion and door share the empty result with the default branch.
            case POSITION_MODE_DOOR:
                return new HashMap<>();
            default:
                return new HashMap<>();
        }
    }

    /**
     * No action is taken on parameter updates; the view keeps what it loaded at construction.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> updatedParams)
    {

    }

    /**
     * Channel state changes are ignored by this view.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannelsStates)
    {
    }

    /**
     * Returns a new empty map on every call.
     */
    @Override
    public LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> allowableChannelsValues=new LinkedHashMap<>();
        return allowableChannelsValues;
    }


    /**
     * Returns false in every case.
     */
    @Override
    public boolean isWaitingForReceiveParams()
    {
        return false;
    }

    /**
     * Controller times are not shown here, so this callback does nothing.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier,Long> times)
    {

    }

    /**
     * Returns 0 in every case, whatever mode is selected.
     */
    @Override
    public int getControllerModeCode()
    {
        return 0;
    }

    /**
     * Updates controllerAlias before rewriting, so later edits of a channel name look for the new
     * alias; an empty old alias prepends the new one instead of replacing it.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias,String newAlias)
    {
        // Set first so the name watchers, which run on later edits, anchor channel names to the
        // new alias.
        this.controllerAlias=newAlias;
        // oldAlias is compared with equals, so it must not be null.
        if(oldAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else
        {
            replacePrevAliasByNewAliasInSpeechTags(oldAlias,newAlias);
        }

    }

    /**
     * Prepends the new alias and a space to the connect and disconnect tags and to the four tags
     * of the current mode.
     */
    private void addNewAliasToSpeechTags(String newAlias)
    {

        try
        {
            // A tag "connected" with alias Hall becomes "Hall connected".
            String speechTagConnected=newAlias+" "+etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected=newAlias+" "+etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTagDisconnected);
            // Only the current mode's tags are changed; tag fields of other modes keep their text.
            switch (getModePosition())
            {
                case POSITION_MODE_RELAY:
                    String speechTagOutOnRelay=newAlias+" "+etSpeechTagOutOnRelay.getText().toString();
                    etSpeechTagOutOnRelay.setText(speechTagOutOnRelay);

                    String speechTagOutOffRelay=newAlias+" "+etSpeechTagOutOffRelay.getText().toString();
                    etSpeechTagOutOffRelay.setText(speechTagOutOffRelay);

                    String speechTagInButtonOnRelay=newAlias+" "+etSpeechTagInButtonOnRelay.getText().toString();
                    etSpeechTagInButtonOnRelay.setText(speechTagInButtonOnRelay);

                    String speechTagInButtonOffRelay=newAlias+" "+etSpeechTagInButtonOffRelay.getText().toString();
                    etSpeechTagInButtonOffRelay.setText(speechTagInButtonOffRelay);
                    break;

                case POSITION_MODE_MOTION:
                    String speechTagOutOnMotion=newAlias+" "+etSpeechTagOutOnMotion.getText().toString();
                    etSpeechTagOutOnMotion.setText(speechTagOutOnMotion);

                    String speechTagOutOffMotion=newAlias+" "+etSpeechTagOutOffMotion.getText().toString();
                    etSpeechTagOutOffMotion.setText(speechTagOutOffMotion);

                    String speechTagInOnMotion=newAlias+" "+etSpeechTagInOnMotion.getText().toString();
                    etSpeechTagInOnMotion.setText(speechTagInOnMotion);

                    String speechTagInOffMotion=newAlias+" "+etSpeechTagInOffMotion.getText().toString();
                    etSpeechTagInOffMotion.setText(speechTagInOffMotion);
                    break;

                case POSITION_MODE_DOOR:
                    String speechTagOutOnDoor=newAlias+" "+etSpeechTagOutOnDoor.getText().toString();
                    etSpeechTagOutOnDoor.setText(speechTagOutOnDoor);

                    String speechTagOutOffDoor=newAlias+" "+etSpeechTagOutOffDoor.getText().toString();
                    etSpeechTagOutOffDoor.setText(speechTagOutOffDoor);

                    String speechTagInOnDoor=newAlias+" "+etSpeechTagInOnDoor.getText().toString();
                    etSpeechTagInOnDoor.setText(speechTagInOnDoor);

                    String speechTagInOffDoor=newAlias+" "+etSpeechTagInOffDoor.getText().toString();
                    etSpeechTagInOffDoor.setText(speechTagInOffDoor);
                    break;
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"addNewAliasToSpeechTags() Exception = "+e);
        }
    }

    /**
     * Replaces the old alias as a space-bounded word in each tag and trims the result; any
     * exception is logged, and changes made before it stay applied.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias,String newAlias)
    {
        try
        {
            // Both aliases are trimmed, so surrounding spaces never stop a match.
            prevAlias=prevAlias.trim();
            newAlias=newAlias.trim();
            // " Hall connected " with Hall to Kitchen becomes " Kitchen connected ", then "Kitchen
            // connected".
            String speechTagConnected=" "+etSpeechTagConnected.getText().toString()+" ";
            speechTagConnected=speechTagConnected.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected=" "+etSpeechTagDisconnected.getText().toString()+" ";
            speechTagDisconnected=speechTagDisconnected.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
            etSpeechTagDisconnected.setText(speechTagDisconnected);
            // The mode is read after the common tags are updated, so those two always change even
            // when a mode field is null.
            switch (getModePosition())
            {
                case POSITION_MODE_RELAY:
                    String speechTagOutOnRelay=" "+etSpeechTagOutOnRelay.getText().toString()+" ";
                    speechTagOutOnRelay=speechTagOutOnRelay.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOnRelay.setText(speechTagOutOnRelay);

                    String speechTagOutOffRelay=" "+etSpeechTagOutOffRelay.getText().toString()+" ";
                    speechTagOutOffRelay=speechTagOutOffRelay.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOffRelay.setText(speechTagOutOffRelay);

                    String speechTagInButtonOnRelay=" "+etSpeechTagInButtonOnRelay.getText().toString()+" ";
                    speechTagInButtonOnRelay=speechTagInButtonOnRelay.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInButtonOnRelay.setText(speechTagInButtonOnRelay);

                    String speechTagInButtonOffRelay=" "+etSpeechTagInButtonOffRelay.getText().toString()+" ";
                    speechTagInButtonOffRelay=speechTagInButtonOffRelay.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInButtonOffRelay.setText(speechTagInButtonOffRelay);
                    break;

                case POSITION_MODE_MOTION:
                    String speechTagOutOnMotion=" "+etSpeechTagOutOnMotion.getText().toString()+" ";
                    speechTagOutOnMotion=speechTagOutOnMotion.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOnMotion.setText(speechTagOutOnMotion);

                    String speechTagOutOffMotion=" "+etSpeechTagOutOffMotion.getText().toString()+" ";
                    speechTagOutOffMotion=speechTagOutOffMotion.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOffMotion.setText(speechTagOutOffMotion);

                    String speechTagInOnMotion=" "+etSpeechTagInOnMotion.getText().toString()+" ";
                    speechTagInOnMotion=speechTagInOnMotion.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInOnMotion.setText(speechTagInOnMotion);

                    String speechTagInOffMotion=" "+etSpeechTagInOffMotion.getText().toString()+" ";
                    speechTagInOffMotion=speechTagInOffMotion.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInOffMotion.setText(speechTagInOffMotion);
                    break;

                case POSITION_MODE_DOOR:
                    String speechTagOutOnDoor=" "+etSpeechTagOutOnDoor.getText().toString()+" ";
                    speechTagOutOnDoor=speechTagOutOnDoor.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOnDoor.setText(speechTagOutOnDoor);

                    String speechTagOutOffDoor=" "+etSpeechTagOutOffDoor.getText().toString()+" ";
                    speechTagOutOffDoor=speechTagOutOffDoor.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagOutOffDoor.setText(speechTagOutOffDoor);

                    String speechTagInOnDoor=" "+etSpeechTagInOnDoor.getText().toString()+" ";
                    speechTagInOnDoor=speechTagInOnDoor.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInOnDoor.setText(speechTagInOnDoor);

                    String speechTagInOffDoor=" "+etSpeechTagInOffDoor.getText().toString()+" ";
                    speechTagInOffDoor=speechTagInOffDoor.replace(" "+prevAlias+" "," "+newAlias+" ").trim();
                    etSpeechTagInOffDoor.setText(speechTagInOffDoor);
                    break;
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replacePrevAliasByNewAliasInSpeechTags() Exception = "+e);
        }

    }

    /**
     * Keys 0, 1 and 2 are channel numbers; each list holds the on or active title first and the
     * off or inactive title second.
     */
    private Map<Integer,ArrayList<String>> getAllCommandsTitlesForModeRelay()
    {
        Map<Integer,ArrayList<String>> commandsTitles=new HashMap<>();
        // Each getter returns an empty list instead of throwing when its fields are unbound.
        commandsTitles.put(0,getOutChannelCommandsTitlesModeRelay());
        commandsTitles.put(1,getInButtonCommandsTitlesModeRelay());
        commandsTitles.put(2,getInChannelCommandsTitlesModeRelay());
        return commandsTitles;
    }

    /**
     * If a command field is null the exception is caught and an empty list is returned.
     */
    private ArrayList<String> getOutChannelCommandsTitlesModeRelay()
    {
        try
        {
            ArrayList<String> titles=new ArrayList<>();
            titles.add(etRelayChOutCommandOnModeRelay.getText().toString());
            titles.add(etRelayChOutCommandOffModeRelay.getText().toString());
            return titles;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getOutChannelCommandsTitlesModeRelay() Exception = "+e);
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern for the button's active and inactive titles.
     */
    private ArrayList<String> getInButtonCommandsTitlesModeRelay()
    {
        try
        {
            ArrayList<String> titles=new ArrayList<>();
            titles.add(etRelayChInButtonCommandActiveModeRelay.getText().toString());
            titles.add(etRelayChInButtonCommandInactiveModeRelay.getText().toString());
            return titles;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getInButtonCommandsTitlesModeRelay() Exception = "+e);
            return new ArrayList<>();
        }
    }

    /**
     * Same pattern for the input channel's active and inactive titles.
     */
    private ArrayList<String> getInChannelCommandsTitlesModeRelay()
    {
        try
        {
            ArrayList<String> titles=new ArrayList<>();
            titles.add(etRelayChInCommandActiveModeRelay.getText().toString());
            titles.add(etRelayChInCommandInactiveModeRelay.getText().toString());
            return titles;
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getInChannelCommandsTitlesModeRelay() Exception = "+e);
            return new ArrayList<>();
        }
    }

    //endregion

    //region private methods

    private int getIndexForSpinnerMode(int modeCode)
    {
        // Codes 0, 1 and 2 map to relay, motion and door; any other code, -1 included, falls
        // through to 0.
        switch (modeCode)
        {
            case 0:
                return POSITION_MODE_RELAY;
            case 1:
                return POSITION_MODE_MOTION;
            case 2:
                return POSITION_MODE_DOOR;
        }
        return 0;
    }

    /**
     * Gives the same mapping as getIndexForSpinnerMode, written with a default branch.
     */
    private int getModePositionByModeCode(int modeCode)
    {
        int position;
        switch (modeCode)
        {
            case 1:
                position=POSITION_MODE_MOTION;
                break;
            case 2:
                position=POSITION_MODE_DOOR;
                break;
            // Unknown codes, including the -1 from getModeCodeByControllerParam, are shown as
            // relay mode.
            default:
                position=POSITION_MODE_RELAY;
        }
        return position;
    }

    /**
     * Returns an empty string in every case.
     */
    @Override
    public String whyBanApplyParams()
    {
        return "";
    }

    /**
     * Channel groups are not handled by this view; both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsKeys)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsKeys)
    {

    }

    //endregion

}
