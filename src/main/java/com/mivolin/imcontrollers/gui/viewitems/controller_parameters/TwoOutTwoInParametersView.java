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

    private TextView tvChOut1UsualMode;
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
    private Spinner chOut1Type, chOut1InitValue,
            chOut2Type, chOut2InitValue,
            chIn1Type, chIn2Type,
            relayMode, spDisplayMode,
            chIn1Link, chInLinkRolletMode, chIn2Link, chInLinkJalousieMode;


    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbVisibilityIn1_Usual, chbVisibilityIn2_Usual,
            chbVisibilityOut1_Usual, chbVisibilityOut2_Usual,
            chbVisibilityIn1_Rollet, chbVisibilityIn2_Rollet,
            chbVisibilityIn1_Jalousie, chbVisibilityIn2_Jalousie,
            chbVisibilityIn1_Curtain, chbVisibilityIn2_Curtain;

    private CheckBox chbSpeechStatus;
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
    private CheckBox chbSecurityModeRollet;
    private View mainView;
    private ViewGroup paramsByModeContainer;


    private ArrayAdapter<String> spinnerArrayAdapterTypes, spinnerArrayAdapterInitValues,
            spinnerArrayAdapterInLink, spinnerArrayAdapterRelayMode,
            spinnerArrayAdapterDisplayMode,
            spinnerArrayAdapterInLinkRolletMode, spinnerArrayAdapterInLinkJalousieMode;
    private Resources r;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private boolean canUseDecimalTimeoutAndZeroTimeout;
    private String controllerAlias;
    private Drawable arrowDown;
    private Drawable arrowUp;
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagOpen;
    private String speechTagClose;
    private DialogWizardDelayOnRollet mDialogWizardDelayOnRollet;
    private String speechTagPartOpen;
    private String speechTagLift;
    private String speechTagLower;
    private String speechTagTurnUp;
    private String speechTagTurnDown;
    private String speechTagComfort;
    /**
     * Replaced in initObjects by the mode read from the controller parameters; 0 only holds until
     * then.
     */
    private int mMode = 0; // Usual mode as default value

    public TwoOutTwoInParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity parent) {
        super(context, inflater, parentViewGroup, controller, parent);
        // Read from the firmware version before either init step runs, so anything they call sees
        // the final value.
        canUseDecimalTimeoutAndZeroTimeout = Relay22Helper.canUseDecimalTimeout(controller.getFirmwareVersion());
        // initObjects must come first: initViews reads the adapters, the arrow drawables and mMode
        // that it prepares.
        initObjects();
        initViews();
    }

    /**
     * Loads resources, builds every spinner adapter and the arrows, caches the speech tag strings
     * and the alias, then reads the current mode. Needs controller to be non-null.
     */
    private void initObjects() {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();

        initSpinnerAdapterRelayMode();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initSpinnerAdapterInLinkRolletMode();
        initSpinnerAdapterInLinkJalousieMode();
        initSpinnerAdapterDisplayMode();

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

        controllerAlias = controller.getAlias();

        // Kept in its encoded form; showParamsByMode extracts the mode bits from it with
        // ControllersParametersHelper.getModeBits.
        mMode = getModeCodeByControllerParam();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);

    }

    private void initSpinnerAdapterRelayMode() {

        ArrayList<String> titlesArrayList ;

                // Roller100_1M and Roller110_1M get the roller mode titles; every other type gets
                // the relay mode titles. The meaning of each spinner position therefore depends on
                // the controller type.
                if( (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M) ){
                    titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_roller_mode)));
                }else{
                    titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));

                }

        // Built on the application context from AppCore rather than this view's context, with the
        // same item and dropdown layouts as the other spinners.
        spinnerArrayAdapterRelayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    private void initSpinnerAdapterType() {
        // The type spinner offers only the impulse-type channel titles.
        ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLink() {
        ArrayList<String> titlesArrayList = createLinksForInChannels();
        spinnerArrayAdapterInLink = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, titlesArrayList);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkRolletMode() {
        ArrayList<String> rolletModeLinks;

        // Relay122 and both roller types share the relay22 link list. Other types, and the
        // jalousie spinner below, use the general rollet-mode list.
        if(controller.getType() == ControllerType.Relay122 || (controller.getType() == ControllerType.Roller100_1M) || (controller.getType() == ControllerType.Roller110_1M) ){
            rolletModeLinks = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode_relay22)));
        }else{
            rolletModeLinks = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        }
        spinnerArrayAdapterInLinkRolletMode = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, rolletModeLinks); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkJalousieMode() {
        ArrayList<String> jalousieModeLinks = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));
        spinnerArrayAdapterInLinkJalousieMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, jalousieModeLinks); //selected item will look like a spinner set from XML
        spinnerArrayAdapterInLinkJalousieMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterDisplayMode() {
      final  ArrayList<String> titlesArrayList = new ArrayList<>(Arrays.asList( r.getStringArray(R.array.display_modes_console_animation)));
        spinnerArrayAdapterDisplayMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item,titlesArrayList);
        spinnerArrayAdapterDisplayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }


    /**
     * Position in the returned list is the link target: 0 is "no link", 1 is the name of channel
     * 0, 2 is the name of channel 1. The controller must expose at least two channels. The names
     * are read once, so a later rename does not reach this list.
     */
    private ArrayList<String> createLinksForInChannels() {
        ArrayList<String> inChannelsLinks = new ArrayList<>();
        inChannelsLinks.add(r.getString(R.string.controllers_channel_no_link));
        inChannelsLinks.add(controller.getChannel(0).getName());
        inChannelsLinks.add(controller.getChannel(1).getName());
        return inChannelsLinks;
    }

    private void initArrowsDrawables() {
        // The same two Drawable instances are shared by all four section headers. Each header sets
        // them with intrinsic bounds, so they all draw at the same size.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        // Inflated with attachToRoot false, so parentViewGroup only supplies layout params. The
        // tree is then added to this view itself.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_two_in_two_out, parentViewGroup, false);

        addView(mainView);


        paramsByModeContainer = mainView.findViewById(R.id.params_relay122_mode_params_container);

        // CHANGING lets the main container animate size changes caused by sections inside it
        // collapsing or expanding. The layout must give this container a LayoutTransition,
        // otherwise getLayoutTransition returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {    // automate use of transitions api
            ViewGroup mainContainer = findViewById(R.id.params_relay122_main_container);
            LayoutTransition layoutTransition = mainContainer.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        initSpinnerRelayMode();
        initSpinnerDisplayMode();
        // With hardware parameters disabled, the internet, Modbus, scenarios and relay mode rows
        // are hidden and their controls are never initialised. Fields such as chbInternetControl
        // stay null in that case.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_relay122_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay122_relay_mode_container).setVisibility(View.GONE);
        }else{
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }



        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The per-mode sections are shown from here only in the disabled case. In the other branch
        // this method leaves them as the layout and the spinner setup left them.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }
        initCheckBoxSpeech();
        // Runs last so the font pass walks the whole inflated tree, including sections that are
        // currently GONE.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

    }

    private void showParamsByMode() {
        // Only the mode bits of mMode matter here. Values 0 to 3 pick a section; any other value
        // hides both the per-mode container and the visual mode container.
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

        // When hardwareParamsDisable is set, initViews reaches this through showParamsByMode and
        // then calls initCheckBoxSpeech again. It must therefore tolerate being called twice in a
        // row.
        initCheckBoxSpeech();
    }

    /**
     * Hides both the per-mode parameters and the visual mode block. It is used when the mode bits
     * match none of the four known modes.
     */
    private void hideParamsOfAllModes(){
        paramsByModeContainer.setVisibility(View.GONE);
        mainView.findViewById(R.id.params_relay122_visual_mode_container).setVisibility(View.GONE);
    }

    /**
     * Makes the Out1 header a collapse toggle: arrowDown means collapsed and arrowUp means
     * expanded. The initial arrowDown assumes the container starts GONE in the layout. Visibility
     * is read from the view on every click rather than cached, so any code that shows or hides the
     * container directly leaves the arrow stale until the next click.
     */
    private void initLlChOut1UsualMode() {
        tvChOut1UsualMode = findViewById(R.id.tv_relay_param_out1_container_usual_mode);

        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Same toggle as Out1, for the Out2 usual-mode container.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = findViewById(R.id.tv_relay_param_out2_container_usual_mode);

        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2UsualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Same toggle as Out1, for the In1 usual-mode container.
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
     * Same toggle as Out1, for the In2 usual-mode container.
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

}
