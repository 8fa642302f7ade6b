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

// Parameter screen for a three-output, three-input relay controller.
public class ThreeOutThreeInParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cTwoOutTwoInParametersView";
    private static final String TAG_LOG = "cTwoOutTwoInParametersView ";

    private int mMode = 0;
    private Resources r;

    private String controllerAlias;

    private TextView tvChOut1UsualMode;
    private TextView tvChOut2UsualMode;
    private TextView tvChOut3UsualMode;
    private TextView tvRolletParams;
    private TextView tvJalousieParams;
    private TextView tvGate1Params;
    private TextView tvChIn1;
    private TextView tvChIn2;
    private TextView tvChIn3;

    private View mainView;

    private ArrayAdapter<String> spinnerArrayAdapterRelayMode;
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterIn1In2LinkUsual;
    private ArrayAdapter<String> spinnerArrayAdapterIn3Link;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkRolletMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkJalousieMode;
    private ArrayAdapter<String> spinnerArrayAdapterInLinkGate1Mode;

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbSpeechStatus;
    private CheckBox chbSecurityModeRollet;
    private CheckBox chbScenarios;

    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    private Spinner relayMode;

    private Spinner chOut1Type;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText impulseTime;
    private EditText blockTimeout;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut1CommandComfort;
    private EditText chOut1Name;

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

    private EditText chOut1CommandOpenRollet;
    private EditText chOut2CommandCloseRollet;
    private EditText etSpeechTagOpenRollet;
    private EditText etSpeechTagCloseRollet;

    private EditText chOut1CommandOpenGate1;
    private EditText chOut1CommandPartOpenGate1;
    private EditText chOut2CommandCloseGate1;
    private EditText etPartOpenTime_Gate1;
    private EditText etCommandImpulseTime_Gate1;
    private EditText etSpeechTagOpenGate1;
    private EditText etSpeechTagPartOpenGate1;
    private EditText etSpeechTagCloseGate1;

    private Spinner chIn1Type;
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

    private Spinner chInLinkRolletMode;
    private Spinner chInLinkJalousieMode;

    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;
    private Spinner chOut3InitValue;

    private Drawable arrowDown;
    private Drawable arrowUp;

    // все чекбоксы по видимости для всех режимов
    private CheckBox chbVisibilityOut1_Usual;
    private CheckBox chbVisibilityIn1;
    private CheckBox chbVisibilityOut2_Usual;
    private CheckBox chbVisibilityIn2;
    private CheckBox chbVisibilityOut3_Usual;
    private CheckBox chbVisibilityIn3;

    private EditText etComfortRotationStepsCount;
    private EditText etComfortLowerPercentage;

    private EditText etLiftMaxTime;
    private EditText etRotationMaxTime;
    private EditText etLiftBlockTime;
    private EditText etRotationBlockTime;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOut1OnUsual;
    private EditText etSpeechTagOut1OffUsual;
    private EditText etSpeechTagOut2OnUsual;
    private EditText etSpeechTagOut2OffUsual;
    private EditText etSpeechTagOut3OnUsual;
    private EditText etSpeechTagOut3OffUsual;

    private EditText etSpeechTagIn1On;
    private EditText etSpeechTagIn1Off;
    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    private EditText etSpeechTagIn3On;
    private EditText etSpeechTagIn3Off;

    private EditText etSpeechTagLift;
    private EditText etSpeechTagLower;
    private EditText etSpeechTagTurnUp;
    private EditText etSpeechTagTurnDown;
    private EditText etSpeechTagComfort;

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
     * Builds the whole screen at construction time. initObjects must run before initViews, because
     * the views use the adapters, arrow drawables, speech-tag strings and mMode that it prepares.
     */
    public ThreeOutThreeInParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                         Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    private void initObjects() {
        // Must be set first, because every init helper below reads its strings and arrays through
        // r.
        r = getContext().getResources();

        // The impulse and trigger titles are loaded up front so the delay fields can switch labels
        // without reloading resources.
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
        // The alias is read once here and is not refreshed if the controller changes later.
        controllerAlias = controller.getAlias();

        // mMode stays 0 until this line. It is computed last, once resources and the controller
        // fields above are in place.
        mMode = getModeCodeByControllerParam();
    }

    private void initDelayOnOffTitleStrings(){
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterRelayMode(){
        // Copying into an ArrayList gives the adapter a resizable list. A bare Arrays.asList list
        // is fixed-size, and adding to or removing from the adapter would throw.
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_mode)));

        spinnerArrayAdapterRelayMode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterRelayMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterType(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Unlike the other adapters, this one and the in 3 adapter are built from controller channel
     * names rather than a string array, so they depend on the controller passed to the
     * constructor.
     */
    private void initSpinnerAdapterIn1In2LinkUsual(){
        ArrayList<String> spinnerArray = createLinksForIn1In2ChannelsUsual();

        spinnerArrayAdapterIn1In2LinkUsual =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterIn1In2LinkUsual.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterIn3Link(){
        ArrayList<String> spinnerArray = createLinksForIn3Channel();

        spinnerArrayAdapterIn3Link =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterIn3Link.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkRolletMode(){
        ArrayList<String> spinnerArray = new ArrayList<String>(
                Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        spinnerArrayAdapterInLinkRolletMode =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerArray);

        spinnerArrayAdapterInLinkRolletMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkJalousieMode(){
        // Jalousie and gate reuse the rollet link array, but each spinner gets its own adapter. A
        // change to one list therefore cannot affect the others.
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
     * Spinner positions map to links as 0 = no link, 1 = channel 0, 2 = channel 1. The controller
     * must expose channels 0 and 1. Names are captured once here, so a later rename does not show
     * up in this list.
     */
    private ArrayList<String> createLinksForIn1In2ChannelsUsual(){
        ArrayList<String> result = new ArrayList<String>();
        result.add(r.getString(R.string.controllers_channel_no_link));
        result.add(controller.getChannel(0).getName());
        result.add(controller.getChannel(1).getName());
        return  result;
    }

    /**
     * Positions map as 0 = no link and 1 = channel 2, so the third input can only be linked to the
     * third output. Requires a channel at index 2.
     */
    private ArrayList<String> createLinksForIn3Channel(){
        ArrayList<String> result = new ArrayList<String>();
        result.add(r.getString(R.string.controllers_channel_no_link));
        result.add(controller.getChannel(2).getName());
        return  result;
    }

    /**
     * Both arrows are created once and shared by every collapsible header on this screen.
     */
    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        //  Параметры контроллера
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_three_in_three_out, parentViewGroup, false);
        addView(mainView);

        // Runs in both branches, even though its container is hidden when hardware params are
        // disabled.
        initSpinnerRelayMode();
        // With hardware params disabled, these four containers are hidden and their init methods
        // are skipped. chbInternetControl, chbModBusControl and chbScenarios then stay null, so
        // any code that reads them must allow for that.
        if(hardwareParamsDisable) {
            findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            // mainView.findViewById and this view's findViewById resolve the same ids, since
            // mainView is a child of this view.
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            findViewById(R.id.params_relay133_relay_mode_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }
        // Speech, delays and channel settings are set up whether or not hardware params are
        // disabled. Only the four containers in the branch above depend on that flag.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initEditTextDelayOnChOut3();
        initEditTextDelayOffChOut3();
        initEditTextImpulseTime();
        initEditTextBlockTimeout();

        // Type spinners are initialised before the init-value and link spinners, following the
        // order in which the sections appear.
        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerTypeChOut3();
        initSpinnerTypeChIn1();
        initSpinnerTypeChIn2();
        initSpinnerTypeChIn3();

        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();
        initSpinnerInitValueChOut3();

        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();
        initSpinnerLinkChIn3();
        // One shared link spinner for rollet mode. It uses the rollet adapter, not the per-input
        // usual-mode adapters.
        initSpinnerLinkInChannelsRolletMode();

        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();

        initEditTextIn1Name();
        initEditTextIn2Name();
        initEditTextIn3Name();

        // Command fields are set up before the collapsible headers, so their contents exist before
        // any section is shown or hidden.
        initCommandsViews();
        initLlChOut1UsualMode();
        initLlChOut2UsualMode();
        initLlChOut3UsualMode();
        initLlParamsRolletMode();
        initLlParamsJalousieMode();
        initLlParamsGate1Mode();
        initLlChIn1();
        initLlChIn2();
        initLlChIn3();

        // The constructor applies the mode layout only in the hardware-params-disabled case. It
        // has to follow the header and container setup above, because it changes the visibility of
        // those same sections.
        if(hardwareParamsDisable) showParamsByMode();

        initEditTextOfSpeechTagsUsual();
        initEditTextOfSpeechTagsRollet();
        initEditTextOfSpeechTagsJalousie();
        initEditTextOfSpeechTagsGate1();
        initEditTextOfSpeechTagsInChannels();

        // The visibility checkboxes are initialised after all sections, so every container they
        // relate to is already set up.
        initChbVisibility();

        //  применяем шрифты
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void showParamsByMode(){
        // Mode bits 0 to 3 select the usual, rollet, jalousie and gate sections. Any other value
        // hides every mode section and all three input sections rather than showing a mismatched
        // layout.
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
     * Hides the input headers as well as their bodies, so no input section can be expanded while
     * the mode is not one of the four known ones.
     */
    private void hideParamsOfAllModes(){
        setVisibilityParamsUsual(View.GONE);
        setVisibilityParamsRollet(View.GONE);
        setVisibilityParamsJalousie(View.GONE);
        setVisibilityParamsGate1(View.GONE);
        // The out 3 section has its own visibility switch apart from the usual-mode group, so it
        // is hidden separately here.
        setVisibilityParamsOut3(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in1_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in1_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in2_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in2_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.tv_relay_param_in3_container).setVisibility(View.GONE);
        mainView.findViewById(R.id.ll_relay_param_in3_container).setVisibility(View.GONE);
    }

    private void initLlChOut1UsualMode() {
        tvChOut1UsualMode = (TextView)findViewById(R.id.tv_relay_param_out1_container_usual_mode);
        tvChOut1UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        // Tapping the header toggles the body. If the body is VISIBLE it becomes GONE with a down
        // arrow. Any other state, GONE or INVISIBLE, expands it with an up arrow. The arrow starts
        // as down whatever visibility the body has in the layout.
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

    private void initLlChOut2UsualMode() {
        tvChOut2UsualMode = (TextView)findViewById(R.id.tv_relay_param_out2_container_usual_mode);
        tvChOut2UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        // Same collapse toggle as the out 1 header, applied to the out 2 body.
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

    private void initLlChOut3UsualMode() {
        tvChOut3UsualMode = (TextView)findViewById(R.id.tv_relay_param_out3_container_usual_mode);
        tvChOut3UsualMode.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        // Same collapse toggle as the out 1 header, applied to the out 3 body.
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

    private void initLlChIn1(){
        tvChIn1 = (TextView)findViewById(R.id.tv_relay_param_in1_container);
        tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        // Same collapse toggle as the output headers, applied to the in 1 body. The in 1 header
        // and body are also hidden together when the mode is unknown.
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

    private void initLlChIn2() {
        tvChIn2 = (TextView)findViewById(R.id.tv_relay_param_in2_container);
        tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        // Same collapse toggle as the output headers, applied to the in 2 body.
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


}
