/*
 * Builds the parameter screen for a controller with four relay outputs, four inputs and an ADC
 * channel, fills it from controller.getParameters(), the controller's channels and stored channel
 * commands, and reads it back into numbered maps. The constructor loads adapters, strings and
 * drawables first, then inflates the layout and binds each field, so every init step can use them.
 * While the user edits, watchers filter the delay fields and rewrite speech-tag fields when a
 * channel name or the controller alias changes. getAllControllerParameters, getAllUiParameters and
 * getAllCommandsTitles use the same parameter numbers that the init methods read from. When
 * hardwareParamsDisable is set, hardware widgets are hidden and never bound.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parameter view for the four-output, four-input relay controller. Output channels use indices
 * 0–3, inputs 4–7 and the ADC channel 11. Hardware parameter numbers run in blocks of four per
 * output (type, delay on, delay off, initial value: 1–4, 5–8, 9–12, 13–16) and 17–20 for input
 * inversion. UI parameters use negative keys: -1 to -8 and -20 for names, -17 to -19 for sensor
 * names, and -101 to -116 for per-channel speech tags. The write-back methods must use the same
 * numbers as the init methods.
 */
public class Relay4ChParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cRelayQuartetParametersView";
    /**
     * Prefix for every MivoLinLogWriter entry written by this view, so its log lines can be told
     * apart from other parameter views.
     */
    private static final String TAG_LOG = "cRelayQuartetParametersView ";

    /**
     * Resources from the view's context, set first in initObjects because every later string,
     * string-array and adapter setup reads through it.
     */
    private Resources r;

    /**
     * Spinner positions in the inverse adapter: the init methods select POSITION_INVERSE_TRUE when
     * ChannelsHelper.isInverseByType says the stored type is inverted, and the getIn*TypeValue
     * methods compare the selected position against POSITION_INVERSE_TRUE to rebuild the type
     * value.
     */
    private static final int POSITION_INVERSE_FALSE = 0;
    private static final int POSITION_INVERSE_TRUE = 1;
    /**
     * Per-output widgets. Name fields are always bound. The delay, type and initial-value widgets
     * are only bound when hardwareParamsDisable is false, so they stay null otherwise, and every
     * read of them sits behind the early return in getAllControllerParameters.
     */
    private EditText chOut1Name;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1Type;
    private Spinner chOut1InitValue;
    private EditText chOut2Name;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2Type;
    private Spinner chOut2InitValue;
    private EditText chOut3Name;
    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private Spinner chOut3Type;
    private Spinner chOut3InitValue;
    private EditText chOut4Name;
    private EditText chOut4DelayOn;
    private EditText chOut4DelayOff;
    private Spinner chOut4Type;
    private Spinner chOut4InitValue;

    /**
     * Input and ADC name fields, always bound in initViews. Their text also seeds the default
     * input speech tags, which is why initChIn/initEditTextSpeechTagIn* run after these are set.
     */
    private EditText chIn1Name;
    private EditText chIn2Name;
    private EditText chIn3Name;
    private EditText chIn4Name;
    private EditText chAdcName;
    /**
     * Inversion spinners for inputs 1–4; null when hardwareParamsDisable is set. Otherwise they
     * feed parameters 17–20 through getIn*TypeValue.
     */
    private Spinner spIn1ChannelInverse;
    private Spinner spIn2ChannelInverse;
    private Spinner spIn3ChannelInverse;
    private Spinner spIn4ChannelInverse;
    /**
     * One adapter shared by all four output type spinners. Position 0 means impulse and position 1
     * means trigger; both the init methods and getTypeValueBySpinnerValue rely on that order.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Four separate adapters built over the same list of inverse titles, one per input spinner.
     */
    private ArrayAdapter<String> spinnerArrayAdapterIn1Inverse;
    private ArrayAdapter<String> spinnerArrayAdapterIn2Inverse;
    private ArrayAdapter<String> spinnerArrayAdapterIn3Inverse;
    private ArrayAdapter<String> spinnerArrayAdapterIn4Inverse;

    /**
     * Scenarios checkbox, bound only when hardware parameters are enabled; its inverted state
     * becomes the scenarios-disable flag in getFlagsByte.
     */
    private CheckBox chbScenarios;
    private Spinner spSensorType;
    // -128 means the sensor type has not been read from the mode parameter yet
    private byte prevSelectedSensorType = -128;

    /**
     * Adapter shared by the four initial-value spinners; positions are translated to and from
     * stored values by ControllersParametersHelper.getPositionByInitValue and
     * getInitValueByPosition.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * On/off command title fields for the outputs. They stay null when initCommandsViews returns
     * early or a channel is missing, and the getChOut*CommandsTitlesUsualMode methods catch the
     * resulting exception and return an empty list.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;
    private EditText chOut4CommandOn;
    private EditText chOut4CommandOff;

    /**
     * Active/inactive command title fields for inputs 1–4, with the same null handling as the
     * output command fields.
     */
    private EditText chIn1CommandOn;
    private EditText chIn1CommandOff;
    private EditText chIn2CommandOn;
    private EditText chIn2CommandOff;
    private EditText chIn3CommandOn;
    private EditText chIn3CommandOff;
    private EditText chIn4CommandOn;
    private EditText chIn4CommandOff;

    /**
     * Per-channel speech-tag fields saved under -101 to -116. They are rewritten by the
     * channel-name watchers and by onControllerAliasChanged.
     */
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;
    private EditText etSpeechTagOut4On;
    private EditText etSpeechTagOut4Off;
    private EditText etSpeechTagIn1On;
    private EditText etSpeechTagIn1Off;
    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    private EditText etSpeechTagIn3On;
    private EditText etSpeechTagIn3Off;
    private EditText etSpeechTagIn4On;
    private EditText etSpeechTagIn4Off;

    /**
     * Speech checkbox; its state decides the visibility of every speech container and the value
     * stored under PARAM_NUMBER_SPEECH_STATUS.
     */
    private CheckBox chbSpeechStatus;

    /**
     * Speech phrases for connect and disconnect events, saved under
     * PARAM_NUMBER_SPEECH_TAG_CONNECTED and PARAM_NUMBER_SPEECH_TAG_DISCONNECTED.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    /**
     * Internet-control checkbox, bound only when hardware parameters are enabled; its inverted
     * state becomes the internet-control-disable flag.
     */
    private CheckBox chbInternetControl;
    /**
     * Current controller alias, read by the channel-name watchers to find where to insert a new
     * channel name. It is kept current by onControllerAliasChanged.
     */
    private String controllerAlias;

    /**
     * Root of the inflated layout; most lookups go through it, while the collapse handlers use the
     * view's own findViewById on the same tree.
     */
    private View mainView;
    /**
     * Clickable section headers; each carries a chevron on its right that flips between arrowDown
     * and arrowUp as its section collapses or expands.
     */
    private TextView tvChOut1;
    private TextView tvChOut2;
    private TextView tvChOut3;
    private TextView tvChOut4;
    private TextView tvChIn1;
    private TextView tvChIn2;
    private TextView tvChIn3;
    private TextView tvChIn4;
    private TextView tvChAdc;

    /**
     * Chevron drawables shared by every section header, created once in initArrowsDrawables.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Delay titles swapped in by the type spinners: impulse titles for position 0 and trigger
     * titles for position 1.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;
    private CheckBox chbEnergyMonitor;
    private CheckBox chbModBusControl;
    /**
     * Sensor-type adapter whose titles come from Relay4ChHelper.SENSOR_TYPES;
     * getSelectedSensorTypeFromSpinner maps the selected title back through the same map.
     */
    private ArrayAdapter<String> spArrayAdapterSensorType;
    /**
     * Localized on/off words appended when a default channel speech tag is built.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * Runs initObjects before initViews because the view setup reads the adapters, drawables,
     * title strings and speech words that initObjects prepares.
     */
    public Relay4ChParametersView(Context context, LayoutInflater layoutInflater, ViewGroup parentViewGroup, Controller controller, Activity mainActivity) {
        super(context, layoutInflater, parentViewGroup, controller, mainActivity);
        initObjects();
        initViews();
    }

    /**
     * Prepares non-view state. r must be assigned before the helper calls below, since they all
     * read resources through it.
     */
    private void initObjects() {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInInverseMode();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Records the alias at construction time; later changes arrive through
        // onControllerAliasChanged.
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * The two entries of controllers_channel_type_impulse give spinner positions 0 and 1, which
     * the type init and read-back code treat as impulse and trigger.
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> spinnerList = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        ArrayList<String> spinnerList = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Each inverse spinner gets its own adapter instance, all four built over the same string
     * list.
     */
    private void initSpinnerAdapterInInverseMode() {
        ArrayList<String> spinnerList = new ArrayList<String>(Arrays.asList(r.getStringArray(R.array.inverse)));
        spinnerArrayAdapterIn1Inverse = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterIn1Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerArrayAdapterIn2Inverse = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterIn2Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerArrayAdapterIn3Inverse = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterIn3Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinnerArrayAdapterIn4Inverse = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spinnerArrayAdapterIn4Inverse.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Titles come from ModeSensorHelper for the sensor types in Relay4ChHelper.SENSOR_TYPES; the
     * count of titles later decides whether the spinner is enabled.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> spinnerList = ModeSensorHelper.getTitlesOfSensors(Relay4ChHelper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, spinnerList);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Vector drawables are created through VectorDrawableCompat, so the chevrons load on platform
     * versions without native vector support.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    /**
     * Inflates with attachToRoot false and then adds the view to this container. The order of the
     * steps below matters: names must be set before speech tags because default tags read the name
     * fields, and name watchers are attached only after the initial names are written.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_four_in_four_out, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the internet, scenarios and sensor-type controls are
        // hidden and their fields stay null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(GONE);

            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(GONE);

        } else {
            initCheckBoxInternetControl();
            initCheckBoxScenarios();

            initSpinnerSensorType();
            initButSensorTypeInfo();
        }

        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();

        initEditTextIn1Name();
        initEditTextIn2Name();
        initEditTextIn3Name();
        initEditTextIn4Name();
        initEditTextAdcName();

        // Applies the stored speech setting to visibility before the tag fields are filled;
        // setVisibilityForAllSpeechElements works on container ids, so the tag EditTexts do not
        // need to be bound yet.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initSpinnerTypeChOut1();
        initSpinnerInitValueChOut1();

        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();
        initSpinnerTypeChOut2();
        initSpinnerInitValueChOut2();

        initEditTextDelayOnChOut3();
        initEditTextDelayOffChOut3();
        initSpinnerTypeChOut3();
        initSpinnerInitValueChOut3();

        initEditTextDelayOnChOut4();
        initEditTextDelayOffChOut4();
        initSpinnerTypeChOut4();
        initSpinnerInitValueChOut4();

        // Command title fields are bound here. If there is no active system key, none of them are
        // assigned.
        initCommandsViews();

        initSpinnerInverseIn1ChannelRelayMode();
        initSpinnerInverseIn2ChannelRelayMode();
        initSpinnerInverseIn3ChannelRelayMode();
        initSpinnerInverseIn4ChannelRelayMode();

        // Each output's collapsible header is wired just before that output's speech-tag fields
        // are filled.
        initLlChOut1UsualMode();

        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut1Off();

        initLlChOut2UsualMode();

        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut2Off();

        initLlChOut3UsualMode();

        initEditTextSpeechTagOut3On();
        initEditTextSpeechTagOut3Off();

        initLlChOut4UsualMode();

        initEditTextSpeechTagOut4On();
        initEditTextSpeechTagOut4Off();

        // Headers for inputs and the ADC, then the input speech tags, which read chIn*Name set
        // earlier.
        initChIn1();
        initChIn2();
        initChIn3();
        initChIn4();
        initChAdc();

        initEditTextSpeechTagIn1On();
        initEditTextSpeechTagIn1Off();

        initEditTextSpeechTagIn2On();
        initEditTextSpeechTagIn2Off();

        initEditTextSpeechTagIn3On();
        initEditTextSpeechTagIn3Off();

        initEditTextSpeechTagIn4On();
        initEditTextSpeechTagIn4Off();

        // Runs last so font replacement walks the fully inflated and populated tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Each header click toggles the section between VISIBLE and GONE and sets the chevron to
     * match: arrowUp when expanded, arrowDown when collapsed. The chevron starts as arrowDown
     * whatever visibility the layout gives the section.
     */
    private void initChIn1() {
        tvChIn1 = (TextView)findViewById(R.id.tv_relay_param_in1_container_usual_mode);
        tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Same collapse toggle as input 1, for input 2's section.
     */
    private void initChIn2() {
        tvChIn2 = (TextView)findViewById(R.id.tv_relay_param_in2_container_usual_mode);
        tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle as input 1, for input 3's section.
     */
    private void initChIn3() {
        tvChIn3 = (TextView)findViewById(R.id.tv_relay_param_in3_container_usual_mode);
        tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in3_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in3_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in3_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle as input 1, for input 4's section.
     */
    private void initChIn4() {
        tvChIn4 = (TextView)findViewById(R.id.tv_relay_param_in4_container_usual_mode);
        tvChIn4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChIn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_in4_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChIn4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_in4_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChIn4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_in4_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle as the inputs, for the ADC channel's section.
     */
    private void initChAdc() {
        tvChAdc = (TextView)findViewById(R.id.tv_relay_param_adc_container_usual_mode);
        tvChAdc.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChAdc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_relay_param_adc_container_usual_mode).getVisibility() == View.VISIBLE) {
                    tvChAdc.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_param_adc_container_usual_mode).setVisibility(View.GONE);
                } else {
                    tvChAdc.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_param_adc_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Collapse toggle for output 1's section, same pattern as the input headers.
     */
    private void initLlChOut1UsualMode() {

        tvChOut1 = (TextView)findViewById(R.id.tv_param_relay_quartet_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_param_relay_quartet_out1_container).getVisibility() == View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out1_container).setVisibility(View.GONE);
                } else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds output 1's type spinner to parameter 1. If the parameter is missing, the method
     * returns before an adapter is set, so getSelectedItemPosition later yields -1, which
     * getTypeValueBySpinnerValue treats as non-impulse.
     */
    private void initSpinnerTypeChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_type_container).setVisibility(GONE);
        } else {

            chOut1Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out1_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(1, params);
            if (paramChannelType == null) return;

            int spinnerPosition;

            int channelType = paramChannelType.getValue();
            // Maps the stored type to a spinner position: impulse types select 0 and everything
            // else selects 1 (trigger).
            if (ChannelsHelper.isImpulseByType(channelType)) {
                spinnerPosition = 0;
            } else {
                spinnerPosition = 1;
            }

            initSpinnerType(chOut1Type, spinnerPosition);

            // Switching type shows the off-command field and trigger delay titles for trigger
            // (position 1), or hides it and uses impulse titles otherwise. Android may report the
            // initial selection here once the spinner is laid out, which applies the titles for
            // the loaded type.
            chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();
                    // position 1 is the trigger type
                    if (position == 1) {
                        showCommandOffTitleOut1();
                        setDelayOnOffTitlesForTriggerModeOut1();
                    } else {
                        hideCommandOffTitleOut1();
                        setDelayOnOffTitlesForImpulseModeOut1();
                    }

                    // Moves focus to the spinner after a selection, taking it away from any
                    // EditText being edited.
                    chOut1Type.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Impulse outputs have no separate off command, so the off-command container is removed from
     * layout with GONE.
     */
    private void hideCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(GONE);
    }

    private void showCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Same delay fields, relabelled to trigger wording; the stored delay values themselves are not
     * touched.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut1() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Binds output 1's initial-state spinner to parameter 4. A missing parameter leaves the
     * spinner without an adapter.
     */
    private void initSpinnerInitValueChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_relay_initial_state_container).setVisibility(GONE);
        } else {

            chOut1InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out1_relay_initial_state);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelInitValue = ControllersParametersHelper.getParamByNumber(4, params);
            if (paramChannelInitValue == null) return;

            // ControllersParametersHelper.getPositionByInitValue converts the stored value to a
            // position; initSpinner resets it to 0 when it is past the end of the adapter.
            int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(paramChannelInitValue.getValue());

            initSpinnerInitValues(chOut1InitValue, spinnerPosition);
        }
    }

    /**
     * Collapse toggle for output 2's section.
     */
    private void initLlChOut2UsualMode() {

        tvChOut2 = (TextView)findViewById(R.id.tv_param_relay_quartet_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_param_relay_quartet_out2_container).getVisibility() == View.VISIBLE) {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out2_container).setVisibility(View.GONE);
                } else {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 2's type spinner, bound to parameter 5, with the same position mapping and listener
     * as output 1.
     */
    private void initSpinnerTypeChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_type_container).setVisibility(GONE);
        } else {

            chOut2Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out2_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(5, params);
            if (paramChannelType == null) return;

            int spinnerPosition;

            int channelType = paramChannelType.getValue();
            if (ChannelsHelper.isImpulseByType(channelType)) {
                spinnerPosition = 0;
            } else {
                spinnerPosition = 1;
            }

            initSpinnerType(chOut2Type, spinnerPosition);

            chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();
                    if (position == 1) {
                        showCommandOffTitleOut2();
                        setDelayOnOffTitlesForTriggerModeOut2();
                    } else {
                        hideCommandOffTitleOut2();
                        setDelayOnOffTitlesForImpulseModeOut2();
                    }

                    chOut2Type.requestFocus();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    private void hideCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(GONE);
    }

    private void showCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut2() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut2() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 2's initial state, read from parameter 8.
     */
    private void initSpinnerInitValueChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_relay_initial_state_container).setVisibility(GONE);
        } else {

            chOut2InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out2_relay_initial_state);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelInitValue = ControllersParametersHelper.getParamByNumber(8, params);
            if (paramChannelInitValue == null) return;

            int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(paramChannelInitValue.getValue());

            initSpinnerInitValues(chOut2InitValue, spinnerPosition);
        }
    }

    /**
     * Collapse toggle for output 3's section.
     */
    private void initLlChOut3UsualMode() {

        tvChOut3 = (TextView)findViewById(R.id.tv_param_relay_quartet_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_param_relay_quartet_out3_container).getVisibility() == View.VISIBLE) {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out3_container).setVisibility(View.GONE);
                } else {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 3's type spinner, bound to parameter 9.
     */
    private void initSpinnerTypeChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_type_container).setVisibility(GONE);
        } else {

            chOut3Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out3_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(9, params);
            if (paramChannelType == null) return;

            int spinnerPosition;

            int channelType = paramChannelType.getValue();
            if (ChannelsHelper.isImpulseByType(channelType)) {
                spinnerPosition = 0;
            } else {
                spinnerPosition = 1;
            }

            initSpinnerType(chOut3Type, spinnerPosition);

            chOut3Type.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VibrateHelper.vibrateIfNecessary();
                            if (position == 1) {
                                showCommandOffTitleOut3();
                                setDelayOnOffTitlesForTriggerModeOut3();
                            } else {
                                hideCommandOffTitleOut3();
                                setDelayOnOffTitlesForImpulseModeOut3();
                            }

                            chOut3Type.requestFocus();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
        }
    }

    private void hideCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(GONE);
    }

    private void showCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut3() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut3() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 3's initial state, read from parameter 12.
     */
    private void initSpinnerInitValueChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_relay_initial_state_container).setVisibility(GONE);
        } else {
            chOut3InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out3_relay_initial_state);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelInitValue = ControllersParametersHelper.getParamByNumber(12, params);
            if (paramChannelInitValue == null) return;

            int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(paramChannelInitValue.getValue());

            initSpinnerInitValues(chOut3InitValue, spinnerPosition);
        }
    }

    /**
     * Collapse toggle for output 4's section.
     */
    private void initLlChOut4UsualMode() {
        tvChOut4 = (TextView)findViewById(R.id.tv_param_relay_quartet_out4_container);
        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( findViewById(R.id.ll_param_relay_quartet_out4_container).getVisibility() == View.VISIBLE) {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out4_container).setVisibility(View.GONE);
                } else {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out4_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 4's type spinner, bound to parameter 13.
     */
    private void initSpinnerTypeChOut4() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_type_container).setVisibility(GONE);
        } else {

            chOut4Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out4_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(13, params);
            if (paramChannelType == null) return;

            int spinnerPosition;

            int channelType = paramChannelType.getValue();
            if (ChannelsHelper.isImpulseByType(channelType)) {
                spinnerPosition = 0;
            } else {
                spinnerPosition = 1;
            }

            initSpinnerType(chOut4Type, spinnerPosition);

            chOut4Type.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VibrateHelper.vibrateIfNecessary();

                            if (position == 1) {
                                showCommandOffTitleOut4();
                                setDelayOnOffTitlesForTriggerModeOut4();
                            } else {
                                hideCommandOffTitleOut4();
                                setDelayOnOffTitlesForImpulseModeOut4();
                            }

                            chOut4Type.requestFocus();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
        }
    }

    private void hideCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(GONE);
    }

    private void showCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut4() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut4() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 4's initial state, read from parameter 16.
     */
    private void initSpinnerInitValueChOut4() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_relay_initial_state_container).setVisibility(GONE);
        } else {
            chOut4InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_quartet_out4_relay_initial_state);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelInitValue = ControllersParametersHelper.getParamByNumber(16, params);
            if (paramChannelInitValue == null) return;

            int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(paramChannelInitValue.getValue());

            initSpinnerInitValues(chOut4InitValue, spinnerPosition);
        }
    }

    /**
     * Type spinners all share spinnerArrayAdapterTypes.
     */
    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Sets the adapter and then a selection. A position at or beyond the adapter size falls back
     * to 0; for example, position 1 with a one-item adapter selects 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        int count = adapter.getCount();
        if (position >= count) {
            position = 0;
        }
        spinner.setSelection(position);
    }

    /**
     * Checks the box from the internet-control bit of the mode parameter's value; getFlagsByte
     * writes it back as a disable flag.
     */
    private void initCheckBoxInternetControl() {

        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        int modeInt = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(modeInt);

        chbInternetControl.setChecked(enableInternetControl);
    }

    /**
     * Checks the box from the scenarios bit of the mode parameter's value.
     */
    private void initCheckBoxScenarios() {

        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modeInt = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(modeInt);

        chbScenarios.setChecked(enableScenarios);
    }

    /**
     * Sets the checkbox and the speech visibility from the stored setting before attaching the
     * listener, so loading the value does not trigger the voice-notifications prompt.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean enableSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enableSpeech);

        int visibilityOfSpeechElements = enableSpeech ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibilityOfSpeechElements);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int visibilityOfSpeechElements;

                if (isChecked) {
                    visibilityOfSpeechElements = View.VISIBLE;
                } else {
                    visibilityOfSpeechElements = View.GONE;
                }

                setVisibilityForAllSpeechElements(visibilityOfSpeechElements);

                // Enabling speech here while app-wide voice notifications are off prompts the
                // user, because the tags would otherwise never be spoken.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * Shows the stored connect phrase, or builds the default "<alias> <connected word>" when the
     * parameter is missing.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, params);

        String controllerAlias = controller.getAlias();
        String speechTagConnected = controllerAlias
                + " " + AppCore.getContext().getString(R.string.speech_tag_connected);

        String speechTagFromParam;
        // A stored title of exactly five spaces is treated as unset and replaced with the default
        // phrase.
        if (paramSpeechTagConnected == null || paramSpeechTagConnected.getTitle().equals("     ")) {
            speechTagFromParam = speechTagConnected;
        } else {
            speechTagFromParam = paramSpeechTagConnected.getTitle();
        }

        etSpeechTagConnected.setText(speechTagFromParam);
    }

    /**
     * Same as the connect phrase, using the disconnect parameter and the disconnected word.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, params);

        String controllerAlias = controller.getAlias();
        String speechTagDisconnected = controllerAlias
                + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);

        String speechTagFromParam;
        if (paramSpeechTagDisconnected == null || paramSpeechTagDisconnected.getTitle().equals("     ")) {
            speechTagFromParam = speechTagDisconnected;
        } else {
            speechTagFromParam = paramSpeechTagDisconnected.getTitle();
        }

        etSpeechTagDisconnected.setText(speechTagFromParam);
    }

    /**
     * Applies one visibility to the two connection phrase containers, the explanation text and all
     * sixteen per-channel tag containers. It works by id lookups, so it can run before the tag
     * EditTexts are bound.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        //out1 speech
        findViewById(R.id.ll_params_relay_quartet_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out1_speech_tag_off_container).setVisibility(visibility);
        //out2 speech
        findViewById(R.id.ll_params_relay_quartet_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out2_speech_tag_off_container).setVisibility(visibility);
        //out3 speech
        findViewById(R.id.ll_params_relay_quartet_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out3_speech_tag_off_container).setVisibility(visibility);
        //out4 speech
        findViewById(R.id.ll_params_relay_quartet_out4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out4_speech_tag_off_container).setVisibility(visibility);

        //in1 speech
        findViewById(R.id.params_input_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_input_ch1_speech_tag_off_container).setVisibility(visibility);
        //in2 speech
        findViewById(R.id.params_input_ch2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_input_ch2_speech_tag_off_container).setVisibility(visibility);
        //in3 speech
        findViewById(R.id.params_input_ch3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_input_ch3_speech_tag_off_container).setVisibility(visibility);
        //in4 speech
        findViewById(R.id.params_input_ch4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_input_ch4_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Returns a new watcher per field, so each delay field keeps its own fallback text. An edit
     * that passes both checks (allowed delay, at most one digit after the point) becomes the new
     * fallback; any other edit is replaced with the last accepted text.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            // Last accepted text for this field. It starts empty, and the loaded value is set
            // before the watcher is attached.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field is allowed and clears the fallback, so deleting everything is
                // never reverted.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // For exactly "0" the fallback is cleared first, so if "0" fails the checks the
                // field reverts to empty rather than to an older value.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }
                if (ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString())) {
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    // Replacing the Editable re-runs this watcher on the restored text; that text
                    // was accepted earlier or is empty, so the nested pass leaves it in place.
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Output 1's delay-on field, parameter 2. It is loaded in tenths, accepts decimal number input
     * and is filtered by the delay watcher.
     */
    private void initEditTextDelayOnChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_delay_on_container).setVisibility(GONE);
        } else {
            chOut1DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_on);

            byte PARAM_NUMBER_DELAY_ON_CH1 = 2;
            initEditTextOfParamWithNotZeroValue(chOut1DelayOn, PARAM_NUMBER_DELAY_ON_CH1);
            // Number input with the decimal flag allows values such as 2.5; the watcher still
            // enforces the range and the single decimal digit.
            chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 1's delay-off field, parameter 3, set up the same way as delay-on.
     */
    private void initEditTextDelayOffChOut1() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_delay_off_container).setVisibility(GONE);
        } else {
            chOut1DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_off);

            byte PARAM_NUMBER_DELAY_OFF_CH1 = 3;
            initEditTextOfParamWithNotZeroValue(chOut1DelayOff, PARAM_NUMBER_DELAY_OFF_CH1);
            chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 2's delay-on field, parameter 6.
     */
    private void initEditTextDelayOnChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_delay_on_container).setVisibility(GONE);
        } else {
            chOut2DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_on);

            byte PARAM_NUMBER_DELAY_ON_CH2 = 6;
            initEditTextOfParamWithNotZeroValue(chOut2DelayOn, PARAM_NUMBER_DELAY_ON_CH2);
            chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 2's delay-off field, parameter 7.
     */
    private void initEditTextDelayOffChOut2() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_delay_off_container).setVisibility(GONE);
        } else {
            chOut2DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_off);

            byte PARAM_NUMBER_DELAY_OFF_CH2 = 7;
            initEditTextOfParamWithNotZeroValue(chOut2DelayOff, PARAM_NUMBER_DELAY_OFF_CH2);
            chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 3's delay-on field, parameter 10.
     */
    private void initEditTextDelayOnChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_delay_on_container).setVisibility(GONE);
        } else {
            chOut3DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_on);

            byte PARAM_NUMBER_DELAY_ON_CH3 = 10;
            initEditTextOfParamWithNotZeroValue(chOut3DelayOn, PARAM_NUMBER_DELAY_ON_CH3);
            chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 3's delay-off field, parameter 11.
     */
    private void initEditTextDelayOffChOut3() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_delay_off_container).setVisibility(GONE);
        } else {
            chOut3DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_off);

            byte PARAM_NUMBER_DELAY_OFF_CH3 = 11;
            initEditTextOfParamWithNotZeroValue(chOut3DelayOff, PARAM_NUMBER_DELAY_OFF_CH3);
            chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 4's delay-on field, parameter 14.
     */
    private void initEditTextDelayOnChOut4() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_delay_on_container).setVisibility(GONE);
        } else {
            chOut4DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_on);

            byte PARAM_NUMBER_DELAY_ON_CH4 = 14;
            initEditTextOfParamWithNotZeroValue(chOut4DelayOn, PARAM_NUMBER_DELAY_ON_CH4);
            chOut4DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut4DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Output 4's delay-off field, parameter 15.
     */
    private void initEditTextDelayOffChOut4() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_delay_off_container).setVisibility(GONE);
        } else {
            chOut4DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_off);

            byte PARAM_NUMBER_DELAY_OFF_CH4 = 15;
            initEditTextOfParamWithNotZeroValue(chOut4DelayOff, PARAM_NUMBER_DELAY_OFF_CH4);
            chOut4DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut4DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Loads a delay stored in tenths into the field. If the parameter is missing, it returns
     * before setting text or the focus listener, leaving the layout's own text.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramDelaySpeedValue = ControllersParametersHelper.getParamByNumber(paramNumber, params);
        if (paramDelaySpeedValue == null) {
            return;
        }

        int timeValue = paramDelaySpeedValue.getValue();

        // Divides by 10 as a double, so a stored 25 is shown as "2.5" and 0 as "0.0";
        // getValueOfTimeEditTextItem reverses this.
        double doubleValue = timeValue / 10d;
        editText.setText(String.valueOf(doubleValue));

        // The focus listener comes from the base class and is shared by the other editable fields.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1's name is read from channel 0. A null or empty name shows the generic output
     * string, and any exception from the channel lookup is logged and leaves the field empty.
     */
    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out1_name);

        try {
            String channelNameStr = controller.getChannel(0).getName();

            String outNameStr;
            if (channelNameStr != null && !channelNameStr.equals(""))
                outNameStr = controller.getChannel(0).getName();
            else
                outNameStr = r.getString(R.string.controllers_channel_out);

            chOut1Name.setText(outNameStr);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + ex);
            chOut1Name.setText("");
        }

        // The name watcher is attached after setText, so writing the loaded name does not trigger
        // speech-tag rewriting. At this point the speech-tag fields are not yet bound.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Output 2's name, from channel 1, with the same fallback and watcher as output 1.
     */
    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out2_name);

        try {
            String channelNameStr = controller.getChannel(1).getName();

            String outNameStr;
            if (channelNameStr != null && !channelNameStr.equals(""))
                outNameStr = controller.getChannel(1).getName();
            else
                outNameStr = r.getString(R.string.controllers_channel_out);

            chOut2Name.setText(outNameStr);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + ex);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Output 3's name, from channel 2.
     */
    private void initEditTextOut3Name() {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out3_name);

        try {
            String channelNameStr = controller.getChannel(2).getName();

            String outNameStr;
            if (channelNameStr != null && !channelNameStr.equals(""))
                outNameStr = controller.getChannel(2).getName();
            else
                outNameStr = r.getString(R.string.controllers_channel_out);

            chOut3Name.setText(outNameStr);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + ex);
            chOut3Name.setText("");
        }

        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Output 4's name, from channel 3.
     */
    private void initEditTextOut4Name() {
        chOut4Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out4_name);

        try {
            String channelNameStr = controller.getChannel(3).getName();

            String outNameStr;
            if (channelNameStr != null && !channelNameStr.equals(""))
                outNameStr = controller.getChannel(3).getName();
            else
                outNameStr = r.getString(R.string.controllers_channel_out);

            chOut4Name.setText(outNameStr);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + ex);
            chOut4Name.setText("");
        }

        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut4Name.addTextChangedListener(createTextWatcherForNameOfChOut(3));
    }

    /**
     * Input 1's name, from channel 4. Unlike the outputs, a null name is not checked here: it
     * throws, the exception is caught and logged, and the field is left empty.
     */
    private void initEditTextIn1Name() {
        chIn1Name = (EditText) mainView.findViewById(R.id.params_input_ch1_name);

        try {
            String displayName = controller.getChannel(4).getName().equals("") ? r.getString(R.string.controllers_channel_in1) : controller.getChannel(4).getName();
            chIn1Name.setText(displayName);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn1Name() Exception = " + ex);
            chIn1Name.setText("");
        }

        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn1Name.addTextChangedListener(createTextWatcherForNameOfChIn(4));
    }

    /**
     * Input 2's name, from channel 5.
     */
    private void initEditTextIn2Name() {
        chIn2Name = (EditText) mainView.findViewById(R.id.params_input_ch2_name);

        try {
            String displayName = controller.getChannel(5).getName().equals("") ? r.getString(R.string.controllers_channel_in2) : controller.getChannel(5).getName();
            chIn2Name.setText(displayName);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn2Name() Exception = " + ex);
            chIn2Name.setText("");
        }

        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn2Name.addTextChangedListener(createTextWatcherForNameOfChIn(5));
    }

    /**
     * Input 3's name, from channel 6.
     */
    private void initEditTextIn3Name() {
        chIn3Name = (EditText) mainView.findViewById(R.id.params_input_ch3_name);

        try {
            String displayName = controller.getChannel(6).getName().equals("") ? r.getString(R.string.controllers_channel_in3) : controller.getChannel(6).getName();
            chIn3Name.setText(displayName);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn3Name() Exception = " + ex);
            chIn3Name.setText("");
        }

        chIn3Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn3Name.addTextChangedListener(createTextWatcherForNameOfChIn(6));
    }

    /**
     * Input 4's name, from channel 7.
     */
    private void initEditTextIn4Name() {
        chIn4Name = (EditText) mainView.findViewById(R.id.params_input_ch4_name);

        try {
            String displayName = controller.getChannel(7).getName().equals("") ? r.getString(R.string.controllers_channel_in4) : controller.getChannel(7).getName();
            chIn4Name.setText(displayName);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextIn4Name() Exception = " + ex);
            chIn4Name.setText("");
        }

        chIn4Name.setOnFocusChangeListener(etFocusChangeListener);
        chIn4Name.addTextChangedListener(createTextWatcherForNameOfChIn(7));
    }

    /**
     * The ADC name comes from channel 11. Its watcher is created with channel 11, which
     * getEditTextsForChannel does not list, so renaming the ADC changes no speech tags.
     */
    private void initEditTextAdcName() {
        chAdcName = (EditText) mainView.findViewById(R.id.params_input_adc_name);

        try {
            String displayName = controller.getChannel(11).getName().equals("") ? r.getString(R.string.controllers_channel_adc) : controller.getChannel(11).getName();
            chAdcName.setText(displayName);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextAdcName() Exception = " + ex);
            chAdcName.setText("");
        }

        chAdcName.setOnFocusChangeListener(etFocusChangeListener);
        chAdcName.addTextChangedListener(createTextWatcherForNameOfChIn(11));
    }

    /**
     * Keeps an output's on/off speech tags in step with its name. Each keystroke is a rename from
     * the text before the change to the text after it; an empty previous name means the new name
     * is inserted instead of replaced.
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int channelNumber) {
        return new TextWatcher() {
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole text before the edit; afterTextChanged compares against it to
                // find the old name to replace.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // Worked case: clearing "Lamp" replaces " Lamp " with a lone space, which trims
                // away. Typing "L" next has an empty previous name, so "L" is inserted after the
                // controller alias again.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Resolves the tag fields at event time rather than when the watcher is created, since
            // these fields are bound later in initViews.
            private Collection<EditText> getEditTextsForChannel() {
                switch (channelNumber) {
                    case 0:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut1On, etSpeechTagOut1Off));
                    case 1:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut2On, etSpeechTagOut2Off));
                    case 2:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut3On, etSpeechTagOut3Off));
                    case 3:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut4On, etSpeechTagOut4Off));
                }
                // Unknown channel numbers get an empty set, so their renames change nothing.
                return new HashSet<>();
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for (EditText editText : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
                }
            }

            // Pads the text with spaces so the alias can be found as a whole word. With text "Home
            // on" and alias "Home", the padded " Home on " has " Home " at index 0, so insertAt is
            // 0 + 4 + 2 = 6, just past " Home ". Without the alias, the name goes at index 0.
            private void addNewAliasToSpeechTagsOfOut1(EditText editText, String newAlias) {
                String text = " " + editText.getText() + " ";

                // if the controller alias is present, insert right after it instead of at position 0
                int insertAt = 0;
                if (text.contains(" " + controllerAlias + " ")) {
                    insertAt = text.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                text = StringHelper.insertSubstring(text, " " + newAlias + " ", insertAt);

                // trim removes the padding added above before writing back; the speech fields have
                // no name watcher, so this setText does not recurse.
                editText.setText(text.trim());
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                for (EditText editText : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
                }
            }

            // Whole-word replacement of every occurrence. For example, renaming "Lamp " to "Lamp
            // B" trims to " Lamp " and " Lamp B ", turning "Home Lamp on" into "Home Lamp B on",
            // while a word like "Lampshade" is left alone.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText, String prevAlias, String newAlias) {
                String newPhrase = " " + prevAlias.trim() + " ";
                String newValue = " " + newAlias.trim() + " ";

                String textFromEt = editText.getText().toString();
                textFromEt = " " + textFromEt + " ";
                textFromEt = textFromEt.replace(newPhrase, newValue);
                editText.setText(textFromEt.trim());
            }
        };
    }

    /**
     * Same rename logic as the output watcher, mapping channels 4–7 to the input speech tags.
     */
    private TextWatcher createTextWatcherForNameOfChIn(final int channelNumber) {
        return new TextWatcher() {
            private String prevAlias = "";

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

                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfIn(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfIn(prevAlias, newAlias);
                }
            }

            // Only inputs 4–7 are mapped; the ADC (11) falls through to the empty set.
            private Collection<EditText> getEditTextsForChannel() {
                switch (channelNumber) {
                    case 4:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagIn1On, etSpeechTagIn1Off));
                    case 5:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagIn2On, etSpeechTagIn2Off));
                    case 6:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagIn3On, etSpeechTagIn3Off));
                    case 7:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagIn4On, etSpeechTagIn4Off));
                }
                return new HashSet<>();
            }

            private void addNewAliasToSpeechTagsOfIn(String newAlias) {
                for (EditText editText : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfIn(editText, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfIn(EditText editText, String newAlias) {
                String text = " " + editText.getText() + " ";

                // if the controller alias is present, insert right after it instead of at position 0
                int insertAt = 0;
                if (text.contains(" " + controllerAlias + " ")) {
                    insertAt = text.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }
                text = StringHelper.insertSubstring(text, " " + newAlias + " ", insertAt);

                editText.setText(text.trim());
            }


            private void replacePrevAliasByNewAliasInSpeechTagsOfIn(String prevAlias, String newAlias) {
                for (EditText editText : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfIn(editText, prevAlias, newAlias);
                }
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfIn(EditText editText, String prevAlias, String newAlias) {
                String newPhrase = " " + prevAlias.trim() + " ";
                String newValue = " " + newAlias.trim() + " ";

                String textFromEt = editText.getText().toString();
                textFromEt = " " + textFromEt + " ";
                textFromEt = textFromEt.replace(newPhrase, newValue);
                editText.setText(textFromEt.trim());
            }
        };
    }

    /**
     * Binds input 1's inversion spinner to parameter 17. Unlike the output spinners, a missing
     * parameter still gets an adapter, with position 0 (not inverted).
     */
    private void initSpinnerInverseIn1ChannelRelayMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_input_ch1_inverse_container).setVisibility(GONE);
        } else {
            mainView.findViewById(R.id.params_input_ch1_inverse_container).setVisibility(VISIBLE);
            spIn1ChannelInverse = (Spinner) mainView.findViewById(R.id.params_input_ch1_inverse);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(17, params);

            int spinnerPosition = 0;
            if (paramChannelType != null) {

                int channelType = paramChannelType.getValue();
                // Only an inverted stored type moves the spinner off position 0.
                if (ChannelsHelper.isInverseByType(channelType)) {
                    spinnerPosition = POSITION_INVERSE_TRUE;
                }
            }
            initSpinner(spIn1ChannelInverse, spinnerArrayAdapterIn1Inverse, spinnerPosition);
        }
    }

    /**
     * Input 2's inversion spinner, parameter 18.
     */
    private void initSpinnerInverseIn2ChannelRelayMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_input_ch2_inverse_container).setVisibility(GONE);
        } else {
            mainView.findViewById(R.id.params_input_ch2_inverse_container).setVisibility(VISIBLE);
            spIn2ChannelInverse = (Spinner) mainView.findViewById(R.id.params_input_ch2_inverse);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(18, params);

            int spinnerPosition = 0;
            if (paramChannelType != null) {

                int channelType = paramChannelType.getValue();
                if (ChannelsHelper.isInverseByType(channelType)) {
                    spinnerPosition = POSITION_INVERSE_TRUE;
                }
            }

            initSpinner(spIn2ChannelInverse, spinnerArrayAdapterIn2Inverse, spinnerPosition);
        }
    }

    /**
     * Input 3's inversion spinner, parameter 19.
     */
    private void initSpinnerInverseIn3ChannelRelayMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_input_ch3_inverse_container).setVisibility(GONE);
        } else {
            mainView.findViewById(R.id.params_input_ch3_inverse_container).setVisibility(VISIBLE);
            spIn3ChannelInverse = (Spinner) mainView.findViewById(R.id.params_input_ch3_inverse);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(19, params);

            int spinnerPosition = 0;
            if (paramChannelType != null) {

                int channelType = paramChannelType.getValue();
                if (ChannelsHelper.isInverseByType(channelType)) {
                    spinnerPosition = POSITION_INVERSE_TRUE;
                }
            }

            initSpinner(spIn3ChannelInverse, spinnerArrayAdapterIn3Inverse, spinnerPosition);
        }
    }

    /**
     * Input 4's inversion spinner, parameter 20.
     */
    private void initSpinnerInverseIn4ChannelRelayMode() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_input_ch4_inverse_container).setVisibility(GONE);
        } else {
            mainView.findViewById(R.id.params_input_ch4_inverse_container).setVisibility(VISIBLE);
            spIn4ChannelInverse = (Spinner) mainView.findViewById(R.id.params_input_ch4_inverse);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramChannelType = ControllersParametersHelper.getParamByNumber(20, params);

            int spinnerPosition = 0;
            if (paramChannelType != null) {

                int channelType = paramChannelType.getValue();
                if (ChannelsHelper.isInverseByType(channelType)) {
                    spinnerPosition = POSITION_INVERSE_TRUE;
                }
            }

            initSpinner(spIn4ChannelInverse, spinnerArrayAdapterIn4Inverse, spinnerPosition);
        }
    }

    /**
     * Selects the sensor type encoded in the mode parameter. If the mode parameter is missing, the
     * method returns before setting an adapter, and getSelectedSensorTypeFromSpinner then falls
     * back to its default.
     */
    private void initSpinnerSensorType() {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramControllerMode = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (paramControllerMode == null) {
            return;
        }

        // Decodes the mode value only the first time, so if this method runs again it reuses the
        // last selection instead of the stored value.
        if (prevSelectedSensorType == -128) {
            int modeInt = paramControllerMode.getValue();
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeInt);
        }

        int selectedPosition;

        // A checked energy-monitor box forces position 0; otherwise the position is looked up from
        // the sensor type.
        if (chbEnergyMonitor != null && chbEnergyMonitor.isChecked()) {
            selectedPosition = 0;
        } else {
            selectedPosition = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        }

        // Guards against an index past the end of the list, sending it to 0.
        if (selectedPosition >= spArrayAdapterSensorType.getCount()) {
            selectedPosition = 0;
        }

        initSpinner(spSensorType, spArrayAdapterSensorType, selectedPosition);
        // With only one sensor option there is nothing to choose, so the spinner is disabled.
        boolean enable = spArrayAdapterSensorType.getCount() > 1;
        spSensorType.setEnabled(enable);

        spSensorType.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        VibrateHelper.vibrateIfNecessary();
                        spSensorType.requestFocus();

                        // Remembers the choice so a later run of this method reselects it.
                        prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                        // Choosing any sensor other than position 0 clears the energy-monitor box
                        // and tells the user that the two cannot be used together.
                        if (chbEnergyMonitor != null && chbEnergyMonitor.isChecked() && position != 0) {
                            chbEnergyMonitor.setChecked(false);
                            notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Finds the spinner index for a sensor type through the same SENSOR_TYPES map used to build
     * the adapter.
     */
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> arrayAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, Relay4ChHelper.SENSOR_TYPES, arrayAdapter);
    }

    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpInfoOfSensorType();
                    }
                });
    }

    /**
     * Help text depends on the currently selected sensor type and the controller type, so it is
     * computed at click time.
     */
    private void showHelpInfoOfSensorType() {

        ControllerType controllerType = controller.getType();
        HelpInfo helpInfoStr = ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(), controllerType);

        showHelpInfo(helpInfoStr);
    }

    /**
     * Maps the selected title back to its sensor byte. If the spinner is null, has no adapter or
     * holds a title missing from the map, the exception is swallowed or the lookup misses, and 15
     * is returned.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        byte selectedSensorType = 15;
        try {
            String typeStr = spSensorType.getSelectedItem().toString();
            Byte typeByte = Relay4ChHelper.SENSOR_TYPES.get(typeStr);

            if (typeByte != null) {
                selectedSensorType = typeByte;
            }
        } catch (Exception ignored) {
        }
        return selectedSensorType;
    }

    /**
     * Command aliases are stored per system key. With no active system key (empty string) the
     * method returns, leaving every command field null.
     */
    private void initCommandsViews() {
        String controllerAddress = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (controllerAddress.equals("")) {
            return;
        }

        initCommandsViewsOfChOut1(controllerAddress);
        initCommandsViewsOfChOut2(controllerAddress);
        initCommandsViewsOfChOut3(controllerAddress);
        initCommandsViewsOfChOut4(controllerAddress);

        initCommandsViewsOfChIn1(controllerAddress);
        initCommandsViewsOfChIn2(controllerAddress);
        initCommandsViewsOfChIn3(controllerAddress);
        initCommandsViewsOfChIn4(controllerAddress);
    }

    /**
     * Fills input 1's active/inactive command titles from the commands stored for channel 4. If
     * the channel is missing, both fields stay unbound.
     */
    private void initCommandsViewsOfChIn1(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelIn1 = ChannelsHelper.getChannelByNumb(channels, 4);
        if (channelIn1 == null) return;

        //InCommandOnView usual mode
        {
            chIn1CommandOn = (EditText) mainView.findViewById(R.id.et_params_input_ch1_command_active_usual_mode);
            // The key built from the controller and channel identifies this channel's commands
            // within the active system.
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn1);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InActive);
            // A missing command or an empty alias falls back to the localized "active" word; the
            // inactive block below does the same with the "inactive" word.
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_active);

            chIn1CommandOn.setText(title);
        }
        //InCommandOffView usual mode
        {
            chIn1CommandOff = (EditText) mainView.findViewById(R.id.et_params_input_ch1_command_inactive_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn1);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InInactive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_inactive);

            chIn1CommandOff.setText(title);
        }
    }

    /**
     * Input 2's command titles, from channel 5.
     */
    private void initCommandsViewsOfChIn2(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelIn2 = ChannelsHelper.getChannelByNumb(channels, 5);
        if (channelIn2 == null) return;

        //InCommandOnView usual mode
        {
            chIn2CommandOn = (EditText) mainView.findViewById(R.id.et_params_input_ch2_command_active_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn2);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InActive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_active);

            chIn2CommandOn.setText(title);
        }
        //InCommandOffView usual mode
        {
            chIn2CommandOff = (EditText) mainView.findViewById(R.id.et_params_input_ch2_command_inactive_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn2);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InInactive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_inactive);

            chIn2CommandOff.setText(title);
        }
    }

    /**
     * Input 3's command titles, from channel 6.
     */
    private void initCommandsViewsOfChIn3(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelIn3 = ChannelsHelper.getChannelByNumb(channels, 6);
        if (channelIn3 == null) return;

        //InCommandOnView usual mode
        {
            chIn3CommandOn = (EditText) mainView.findViewById(R.id.et_params_input_ch3_command_active_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn3);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InActive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_active);

            chIn3CommandOn.setText(title);
        }
        //InCommandOffView usual mode
        {
            chIn3CommandOff = (EditText) mainView.findViewById(R.id.et_params_input_ch3_command_inactive_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn3);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InInactive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_inactive);

            chIn3CommandOff.setText(title);
        }
    }

    /**
     * Input 4's command titles, from channel 7.
     */
    private void initCommandsViewsOfChIn4(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelIn4 = ChannelsHelper.getChannelByNumb(channels, 7);
        if (channelIn4 == null) return;

        //InCommandOnView usual mode
        {
            chIn4CommandOn = (EditText) mainView.findViewById(R.id.et_params_input_ch4_command_active_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn4);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InActive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_active);

            chIn4CommandOn.setText(title);
        }
        //InCommandOffView usual mode
        {
            chIn4CommandOff = (EditText) mainView.findViewById(R.id.et_params_input_ch4_command_inactive_usual_mode);
            String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelIn4);

            Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.InInactive);
            String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_state_inactive);

            chIn4CommandOff.setText(title);
        }
    }

    /**
     * Output 1's command titles come from channel 0, looked up by number; a missing channel leaves
     * both fields null.
     */
    private void initCommandsViewsOfChOut1(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(channels, 0);
        if (channelOut1 == null) return;

        initEditTextChOut1CommandOn(controllerAddress, channelOut1);
        initEditTextChOut1CommandOff(controllerAddress, channelOut1);
    }

    /**
     * Shows the stored OutOn alias, or the localized "on" button text when no alias exists.
     */
    private void initEditTextChOut1CommandOn(String controllerAddress, Channel channelOut1) {
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_command_on);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_on);

        chOut1CommandOn.setText(title);
    }

    /**
     * Shows the stored OutOff alias, or the localized "off" text. The field is filled even while
     * impulse mode hides its container.
     */
    private void initEditTextChOut1CommandOff(String controllerAddress, Channel channelOut1) {
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_command_off);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_off);

        chOut1CommandOff.setText(title);
    }

    /**
     * Output 1's speech-on tag, parameter -101. The default is "<alias> <output name> <on word>";
     * for alias "Home" and name "Lamp" it starts with "Home Lamp". getOut1Name reads the name
     * field, so the name must already be set.
     */
    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut1On = ControllersParametersHelper.getParamByNumber(-101, params);
        // create default speech tag
        String speechTagForOut1On = getOut1Name()
                + " " + speechTagOn;
        speechTagForOut1On = controller.getAlias() + " " + speechTagForOut1On;

        String speechTagFromParam;
        // A missing parameter, or one whose title is exactly five spaces, uses the default built
        // above.
        if (paramSpeechTagOut1On == null || paramSpeechTagOut1On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut1On;
        } else {
            speechTagFromParam = paramSpeechTagOut1On.getTitle();
        }
        // An empty stored tag is shown as a single space.
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut1On.setText(speechTagFromParam);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1's speech-off tag, parameter -102, built like the on tag with the off word.
     */
    private void initEditTextSpeechTagOut1Off() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut1Off = ControllersParametersHelper.getParamByNumber(-102, params);
        // create default speech tag
        String speechTagForOut1Off = getOut1Name()
                + " " + speechTagOff;
        speechTagForOut1Off = controller.getAlias() + " " + speechTagForOut1Off;

        String speechTagFromParam;
        if (paramSpeechTagOut1Off == null || paramSpeechTagOut1Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut1Off;
        } else {
            speechTagFromParam = paramSpeechTagOut1Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut1Off.setText(speechTagFromParam);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2's command titles, from channel 1.
     */
    private void initCommandsViewsOfChOut2(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelOut2 = ChannelsHelper.getChannelByNumb(channels, 1);
        if (channelOut2 == null) return;

        initEditTextChOut2CommandOn(controllerAddress, channelOut2);
        initEditTextChOut2CommandOff(controllerAddress, channelOut2);
    }

    private void initEditTextChOut2CommandOn(String controllerAddress, Channel channelOut2) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_command_on);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut2);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_on);

        chOut2CommandOn.setText(title);
    }

    private void initEditTextChOut2CommandOff(String controllerAddress, Channel channelOut2) {
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_command_off);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut2);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_off);

        chOut2CommandOff.setText(title);
    }

    /**
     * Output 2's speech tags, parameters -103 (on) and -104 (off).
     */
    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut2On = ControllersParametersHelper.getParamByNumber(-103, params);
        // create default speech tag
        String speechTagForOut2On = getOut2Name()
                + " " + speechTagOn;
        speechTagForOut2On = controller.getAlias() + " " + speechTagForOut2On;

        String speechTagFromParam;
        if (paramSpeechTagOut2On == null || paramSpeechTagOut2On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut2On;
        } else {
            speechTagFromParam = paramSpeechTagOut2On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut2On.setText(speechTagFromParam);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut2Off() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut2Off = ControllersParametersHelper.getParamByNumber(-104, params);
        // create default speech tag
        String speechTagForOut2Off = getOut2Name()
                + " " + speechTagOff;
        speechTagForOut2Off = controller.getAlias() + " " + speechTagForOut2Off;

        String speechTagFromParam;
        if (paramSpeechTagOut2Off == null || paramSpeechTagOut2Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut2Off;
        } else {
            speechTagFromParam = paramSpeechTagOut2Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut2Off.setText(speechTagFromParam);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3's command titles, from channel 2.
     */
    private void initCommandsViewsOfChOut3(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelOut3 = ChannelsHelper.getChannelByNumb(channels, 2);
        if (channelOut3 == null) return;

        initEditTextChOut3CommandOn(controllerAddress, channelOut3);
        initEditTextChOut3CommandOff(controllerAddress, channelOut3);
    }

    private void initEditTextChOut3CommandOn(String controllerAddress, Channel channelOut3) {
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_command_on);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut3);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_on);

        chOut3CommandOn.setText(title);
    }

    private void initEditTextChOut3CommandOff(String controllerAddress, Channel channelOut3) {
        chOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_command_off);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut3);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_off);

        chOut3CommandOff.setText(title);
    }

    /**
     * Output 3's speech tags, parameters -105 and -106.
     */
    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut3On = ControllersParametersHelper.getParamByNumber(-105, params);
        // create default speech tag
        String speechTagForOut3On = getOut3Name()
                + " " + speechTagOn;
        speechTagForOut3On = controller.getAlias() + " " + speechTagForOut3On;

        String speechTagFromParam;
        if (paramSpeechTagOut3On == null || paramSpeechTagOut3On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut3On;
        } else {
            speechTagFromParam = paramSpeechTagOut3On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut3On.setText(speechTagFromParam);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut3Off() {
        etSpeechTagOut3Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut3Off = ControllersParametersHelper.getParamByNumber(-106, params);
        // create default speech tag
        String speechTagForOut3Off = getOut3Name()
                + " " + speechTagOff;
        speechTagForOut3Off = controller.getAlias() + " " + speechTagForOut3Off;

        String speechTagFromParam;
        if (paramSpeechTagOut3Off == null || paramSpeechTagOut3Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut3Off;
        } else {
            speechTagFromParam = paramSpeechTagOut3Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut3Off.setText(speechTagFromParam);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4's command titles, from channel 3.
     */
    private void initCommandsViewsOfChOut4(String controllerAddress) {
        ArrayList<Channel> channels = controller.getChannels();
        Channel channelOut4 = ChannelsHelper.getChannelByNumb(channels, 3);
        if (channelOut4 == null) return;

        initEditTextChOut4CommandOn(controllerAddress, channelOut4);
        initEditTextChOut4CommandOff(controllerAddress, channelOut4);
    }

    private void initEditTextChOut4CommandOn(String controllerAddress, Channel channelOut4) {
        chOut4CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_command_on);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut4);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_on);

        chOut4CommandOn.setText(title);
    }

    private void initEditTextChOut4CommandOff(String controllerAddress, Channel channelOut4) {
        chOut4CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_command_off);
        String tag = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut4);

        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().getCommandsOfChannel(controllerAddress, tag);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String title = (command != null && !command.getAlias().equals("")) ? command.getAlias() : r.getString(R.string.controllers_but_off);

        chOut4CommandOff.setText(title);
    }

    /**
     * Output 4's speech tags, parameters -107 and -108.
     */
    private void initEditTextSpeechTagOut4On() {
        etSpeechTagOut4On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut4On = ControllersParametersHelper.getParamByNumber(-107, params);
        // create default speech tag
        String speechTagForOut4On = getOut4Name()
                + " " + speechTagOn;
        speechTagForOut4On = controller.getAlias() + " " + speechTagForOut4On;

        String speechTagFromParam;
        if (paramSpeechTagOut4On == null || paramSpeechTagOut4On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut4On;
        } else {
            speechTagFromParam = paramSpeechTagOut4On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut4On.setText(speechTagFromParam);
        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut4Off() {
        etSpeechTagOut4Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagOut4Off = ControllersParametersHelper.getParamByNumber(-108, params);
        // create default speech tag
        String speechTagForOut4Off = getOut4Name()
                + " " + speechTagOff;
        speechTagForOut4Off = controller.getAlias() + " " + speechTagForOut4Off;

        String speechTagFromParam;
        if (paramSpeechTagOut4Off == null || paramSpeechTagOut4Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForOut4Off;
        } else {
            speechTagFromParam = paramSpeechTagOut4Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagOut4Off.setText(speechTagFromParam);
        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Input 1's speech-on tag, parameter -109, defaulting from chIn1Name's current text. Unlike
     * the output tags, no focus listener is attached.
     */
    private void initEditTextSpeechTagIn1On() {
        etSpeechTagIn1On = (EditText) mainView.findViewById(R.id.et_params_input_ch1_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn1On = ControllersParametersHelper.getParamByNumber(-109, params);
        // create default speech tag
        String speechTagForIn1On = chIn1Name.getText().toString()
                + " " + speechTagOn;
        speechTagForIn1On = controller.getAlias() + " " + speechTagForIn1On;

        String speechTagFromParam;
        if (paramSpeechTagIn1On == null || paramSpeechTagIn1On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn1On;
        } else {
            speechTagFromParam = paramSpeechTagIn1On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn1On.setText(speechTagFromParam);
    }

    /**
     * Input 1's speech-off tag, parameter -110.
     */
    private void initEditTextSpeechTagIn1Off() {
        etSpeechTagIn1Off = (EditText) mainView.findViewById(R.id.et_params_input_ch1_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn1Off = ControllersParametersHelper.getParamByNumber(-110, params);
        // create default speech tag
        String speechTagForIn1Off = chIn1Name.getText().toString()
                + " " + speechTagOff;
        speechTagForIn1Off = controller.getAlias() + " " + speechTagForIn1Off;

        String speechTagFromParam;
        if (paramSpeechTagIn1Off == null || paramSpeechTagIn1Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn1Off;
        } else {
            speechTagFromParam = paramSpeechTagIn1Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn1Off.setText(speechTagFromParam);
    }

    /**
     * Input 2's speech tags, parameters -111 and -112.
     */
    private void initEditTextSpeechTagIn2On() {
        etSpeechTagIn2On = (EditText) mainView.findViewById(R.id.et_params_input_ch2_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn2On = ControllersParametersHelper.getParamByNumber(-111, params);
        // create default speech tag
        String speechTagForIn2On = chIn2Name.getText().toString()
                + " " + speechTagOn;
        speechTagForIn2On = controller.getAlias() + " " + speechTagForIn2On;

        String speechTagFromParam;
        if (paramSpeechTagIn2On == null || paramSpeechTagIn2On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn2On;
        } else {
            speechTagFromParam = paramSpeechTagIn2On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn2On.setText(speechTagFromParam);
    }

    private void initEditTextSpeechTagIn2Off() {
        etSpeechTagIn2Off = (EditText) mainView.findViewById(R.id.et_params_input_ch2_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn2Off = ControllersParametersHelper.getParamByNumber(-112, params);
        // create default speech tag
        String speechTagForIn2Off = chIn2Name.getText().toString()
                + " " + speechTagOff;
        speechTagForIn2Off = controller.getAlias() + " " + speechTagForIn2Off;

        String speechTagFromParam;
        if (paramSpeechTagIn2Off == null || paramSpeechTagIn2Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn2Off;
        } else {
            speechTagFromParam = paramSpeechTagIn2Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn2Off.setText(speechTagFromParam);
    }

    /**
     * Input 3's speech tags, parameters -113 and -114.
     */
    private void initEditTextSpeechTagIn3On() {
        etSpeechTagIn3On = (EditText) mainView.findViewById(R.id.et_params_input_ch3_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn3On = ControllersParametersHelper.getParamByNumber(-113, params);
        // create default speech tag
        String speechTagForIn3On = chIn3Name.getText().toString()
                + " " + speechTagOn;
        speechTagForIn3On = controller.getAlias() + " " + speechTagForIn3On;

        String speechTagFromParam;
        if (paramSpeechTagIn3On == null || paramSpeechTagIn3On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn3On;
        } else {
            speechTagFromParam = paramSpeechTagIn3On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn3On.setText(speechTagFromParam);
    }

    private void initEditTextSpeechTagIn3Off() {
        etSpeechTagIn3Off = (EditText) mainView.findViewById(R.id.et_params_input_ch3_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn3Off = ControllersParametersHelper.getParamByNumber(-114, params);
        // create default speech tag
        String speechTagForIn3Off = chIn3Name.getText().toString()
                + " " + speechTagOff;
        speechTagForIn3Off = controller.getAlias() + " " + speechTagForIn3Off;

        String speechTagFromParam;
        if (paramSpeechTagIn3Off == null || paramSpeechTagIn3Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn3Off;
        } else {
            speechTagFromParam = paramSpeechTagIn3Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn3Off.setText(speechTagFromParam);
    }

    /**
     * Input 4's speech tags, parameters -115 and -116.
     */
    private void initEditTextSpeechTagIn4On() {
        etSpeechTagIn4On = (EditText) mainView.findViewById(R.id.et_params_input_ch4_speech_tag_on);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn4On = ControllersParametersHelper.getParamByNumber(-115, params);
        // create default speech tag
        String speechTagForIn4On = chIn4Name.getText().toString()
                + " " + speechTagOn;
        speechTagForIn4On = controller.getAlias() + " " + speechTagForIn4On;

        String speechTagFromParam;
        if (paramSpeechTagIn4On == null || paramSpeechTagIn4On.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn4On;
        } else {
            speechTagFromParam = paramSpeechTagIn4On.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn4On.setText(speechTagFromParam);
    }

    private void initEditTextSpeechTagIn4Off() {
        etSpeechTagIn4Off = (EditText) mainView.findViewById(R.id.et_params_input_ch4_speech_tag_off);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter paramSpeechTagIn4Off = ControllersParametersHelper.getParamByNumber(-116, params);
        // create default speech tag
        String speechTagForIn4Off = chIn4Name.getText().toString()
                + " " + speechTagOff;
        speechTagForIn4Off = controller.getAlias() + " " + speechTagForIn4Off;

        String speechTagFromParam;
        if (paramSpeechTagIn4Off == null || paramSpeechTagIn4Off.getTitle().equals("     ")) {
            speechTagFromParam = speechTagForIn4Off;
        } else {
            speechTagFromParam = paramSpeechTagIn4Off.getTitle();
        }
        if (speechTagFromParam.equals("")) {
            speechTagFromParam = " ";
        }

        etSpeechTagIn4Off.setText(speechTagFromParam);
    }

    // get methods
    private int getIn1TypeValue() {
        // Inputs pass 0 as the type spinner value, so getTypeValueBySpinnerValue also sets the
        // 0x04 bit for them; only the inversion varies.
        int spinnerValue = getValueOfSpinnerItem(spIn1ChannelInverse);
        boolean isInverse = (spinnerValue == POSITION_INVERSE_TRUE);
        return getTypeValueBySpinnerValue(true, 0, isInverse);
    }

    private int getIn2TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(spIn2ChannelInverse);
        boolean isInverse = (spinnerValue == POSITION_INVERSE_TRUE);
        return getTypeValueBySpinnerValue(true, 0, isInverse);
    }

    private int getIn3TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(spIn3ChannelInverse);
        boolean isInverse = (spinnerValue == POSITION_INVERSE_TRUE);
        return getTypeValueBySpinnerValue(true, 0, isInverse);
    }

    private int getIn4TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(spIn4ChannelInverse);
        boolean isInverse = (spinnerValue == POSITION_INVERSE_TRUE);
        return getTypeValueBySpinnerValue(true, 0, isInverse);
    }

    /**
     * Collects hardware parameters for saving. The early return is needed because with
     * hardwareParamsDisable the spinners and checkboxes were never bound, and reading them would
     * throw.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if (hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> parameters = new HashMap<>();

        // Parameter PARAM_NUMBER_MODE_OF_CONTROLLER carries the mode byte with sensor-type bits
        // plus the flags byte.
        int modeAndFlags = getModeAndFlags(0);
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        // Keys match the numbers the init methods read, so values round-trip: 1–4 for output 1
        // (type, delay on, delay off, initial value) and so on up to 16.
        parameters.put(1, getOut1TypeValue());
        parameters.put(2, getOut1DelayOnValue());
        parameters.put(3, getOut1DelayOffValue());
        parameters.put(4, getOut1InitValue());

        parameters.put(5, getOut2TypeValue());
        parameters.put(6, getOut2DelayOnValue());
        parameters.put(7, getOut2DelayOffValue());
        parameters.put(8, getOut2InitValue());

        parameters.put(9, getOut3TypeValue());
        parameters.put(10, getOut3DelayOnValue());
        parameters.put(11, getOut3DelayOffValue());
        parameters.put(12, getOut3InitValue());

        parameters.put(13, getOut4TypeValue());
        parameters.put(14, getOut4DelayOnValue());
        parameters.put(15, getOut4DelayOffValue());
        parameters.put(16, getOut4InitValue());

        // Input inversion settings go back to parameters 17–20.
        parameters.put(17, getIn1TypeValue());
        parameters.put(18, getIn2TypeValue());
        parameters.put(19, getIn3TypeValue());
        parameters.put(20, getIn4TypeValue());

        return parameters;
    }

    /**
     * Builds the combined mode value: starts from getModeByte for the given id, ORs in sensor-type
     * bits from the spinner, and packs it with the flags byte through Converter.byteArrayToInt,
     * passing false as its second argument.
     */
    private int getModeAndFlags(int controllerId) {
        byte modeByte = ControllersParametersHelper.getModeByte(controllerId);

        byte sensorType = getSelectedSensorTypeFromSpinner();
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, sensorType);

        byte flagsByte = getFlagsByte();

        byte[] bytes = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(bytes, false);
    }

    /**
     * Both checkboxes are stored as disable flags, so each checked state is negated: an unchecked
     * internet-control box sets the internet-control-disable flag.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0x00;

        boolean internetControlEnable = chbInternetControl.isChecked();
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !internetControlEnable);

        boolean scenariosEnable = chbScenarios.isChecked();
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !scenariosEnable);

        return flagsByte;
    }

    /**
     * Outputs are never inverted here; only the impulse/trigger choice from the spinner varies.
     */
    private int getOut1TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut1Type);
        boolean isInverse = false;
        return getTypeValueBySpinnerValue(false, spinnerValue, isInverse);
    }

    private int getOut2TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut2Type);
        boolean isInverse = false;
        return getTypeValueBySpinnerValue(false, spinnerValue, isInverse);
    }

    private int getOut3TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut3Type);
        boolean isInverse = false;
        return getTypeValueBySpinnerValue(false, spinnerValue, isInverse);
    }

    private int getOut4TypeValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut4Type);
        boolean isInverse = false;
        return getTypeValueBySpinnerValue(false, spinnerValue, isInverse);
    }

    /**
     * Builds a channel type value. Example: an output in impulse mode gets 0x01 | 0x04 = 0x05, and
     * a trigger output gets 0x01. The inversion bit is then applied by
     * ChannelsHelper.addInverseToType.
     */
    private int getTypeValueBySpinnerValue(boolean isChInput, int typeSpinnerValue, boolean isInverse) {
        int typeInt = 0x00;

        // bit 0x01 marks a relay (output) channel
        if (!isChInput) {
            typeInt = typeInt | 0x01;
        }

        // spinner position 0 is the impulse type, marked by bit 0x04
        boolean isImpulse = (typeSpinnerValue == 0);
        if (isImpulse) {
            typeInt = typeInt | 0x04;
        }

        typeInt = ChannelsHelper.addInverseToType(typeInt, isInverse);

        return typeInt;
    }

    /**
     * Delay values are read back in tenths by getValueOfTimeEditTextItem.
     */
    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Converts the spinner position back to the stored initial value, mirroring
     * getPositionByInitValue used when loading.
     */
    private int getOut1InitValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut1InitValue);

        return ControllersParametersHelper.getInitValueByPosition(spinnerValue);
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut2InitValue);

        return (ControllersParametersHelper.getInitValueByPosition(spinnerValue));
    }

    private int getOut3DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    private int getOut3InitValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut3InitValue);

        return (ControllersParametersHelper.getInitValueByPosition(spinnerValue));
    }

    private int getOut4DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    private int getOut4DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    private int getOut4InitValue() {
        int spinnerValue = getValueOfSpinnerItem(chOut4InitValue);

        return (ControllersParametersHelper.getInitValueByPosition(spinnerValue));
    }

    /**
     * Returns the position, not the item text, so reordering an adapter's strings would change
     * stored values. A spinner without an adapter returns AdapterView.INVALID_POSITION (-1).
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses the field as a double and stores tenths: "2.5" becomes 25 and "0" becomes 0. The cast
     * to int drops any fraction that remains after multiplying by 10.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        int valueInt;
        String valueStr = editText.getText().toString();
        try {
            double valueDouble = Double.valueOf(valueStr);
            valueInt = (int) (valueDouble * 10d);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            valueInt = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }
        return valueInt;
    }

    /**
     * Collects name and speech values, which are saved even when hardware parameters are disabled.
     * Keys here must match those the init methods read.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> parameters = new HashMap<>();

        parameters.put(-1, getOut1Name());
        parameters.put(-2, getOut2Name());
        parameters.put(-3, getOut3Name());
        parameters.put(-4, getOut4Name());

        parameters.put(-5, getIn1Name());
        parameters.put(-6, getIn2Name());
        parameters.put(-7, getIn3Name());
        parameters.put(-8, getIn4Name());
        // The ADC name is stored under -20, apart from the -1 to -8 name block.
        parameters.put(-20, getAdcName());

        // Sensor channel names (-17 to -19) are only written when the selected sensor type reports
        // a sensor present; they use ModeSensorHelper defaults, not user text.
        byte modeSensorType = getSelectedSensorTypeFromSpinner();
        if (ModeSensorHelper.isSensorPresent(modeSensorType)) {
            parameters.put(-17, getSensor1Name(modeSensorType));
            parameters.put(-18, getSensor2Name(modeSensorType));
            parameters.put(-19, getSensor3Name(modeSensorType));
        }

        // The speech status is saved as the string "speech_enable" or "speech_disable".
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        // Connection tags and channel tags use keys distinct from the names above, so putAll adds
        // entries without overwriting them.
        parameters.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        parameters.putAll(speechTagsOfChannels);

        return parameters;
    }

    /**
     * Keys -101 to -116 match those read by the initEditTextSpeechTag* methods: odd keys hold "on"
     * tags and even keys hold "off" tags, paired per channel, outputs first.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTags = new HashMap<>();

        speechTags.put(-101, getSpeechTagOut1On());
        speechTags.put(-102, getSpeechTagOut1Off());

        speechTags.put(-103, getSpeechTagOut2On());
        speechTags.put(-104, getSpeechTagOut2Off());

        speechTags.put(-105, getSpeechTagOut3On());
        speechTags.put(-106, getSpeechTagOut3Off());

        speechTags.put(-107, getSpeechTagOut4On());
        speechTags.put(-108, getSpeechTagOut4Off());

        speechTags.put(-109, getSpeechTagIn1On());
        speechTags.put(-110, getSpeechTagIn1Off());

        speechTags.put(-111, getSpeechTagIn2On());
        speechTags.put(-112, getSpeechTagIn2Off());

        speechTags.put(-113, getSpeechTagIn3On());
        speechTags.put(-114, getSpeechTagIn3Off());

        speechTags.put(-115, getSpeechTagIn4On());
        speechTags.put(-116, getSpeechTagIn4Off());

        return speechTags;
    }

    /**
     * The tag text is returned exactly as shown, including the single space used for an empty
     * stored tag.
     */
    private String getSpeechTagOut1On() {
        String tag = etSpeechTagOut1On.getText().toString();
        return tag;
    }

    private String getSpeechTagOut1Off() {
        String tag = etSpeechTagOut1Off.getText().toString();
        return tag;
    }

    private String getSpeechTagOut2On() {
        String tag = etSpeechTagOut2On.getText().toString();
        return tag;
    }

    private String getSpeechTagOut2Off() {
        String tag = etSpeechTagOut2Off.getText().toString();
        return tag;
    }

    private String getSpeechTagOut3On() {
        String tag = etSpeechTagOut3On.getText().toString();
        return tag;
    }

    private String getSpeechTagOut3Off() {
        String tag = etSpeechTagOut3Off.getText().toString();
        return tag;
    }

    private String getSpeechTagOut4On() {
        String tag = etSpeechTagOut4On.getText().toString();
        return tag;
    }

    private String getSpeechTagOut4Off() {
        String tag = etSpeechTagOut4Off.getText().toString();
        return tag;
    }

    private String getSpeechTagIn1On() {
        String tag = etSpeechTagIn1On.getText().toString();
        return tag;
    }

    private String getSpeechTagIn1Off() {
        String tag = etSpeechTagIn1Off.getText().toString();
        return tag;
    }

    private String getSpeechTagIn2On() {
        String tag = etSpeechTagIn2On.getText().toString();
        return tag;
    }

    private String getSpeechTagIn2Off() {
        String tag = etSpeechTagIn2Off.getText().toString();
        return tag;
    }

    private String getSpeechTagIn3On() {
        String tag = etSpeechTagIn3On.getText().toString();
        return tag;
    }

    private String getSpeechTagIn3Off() {
        String tag = etSpeechTagIn3Off.getText().toString();
        return tag;
    }

    private String getSpeechTagIn4On() {
        String tag = etSpeechTagIn4On.getText().toString();
        return tag;
    }

    private String getSpeechTagIn4Off() {
        String tag = etSpeechTagIn4Off.getText().toString();
        return tag;
    }

    /**
     * Encodes the checkbox as the string "speech_enable" or "speech_disable".
     */
    private String getParamValueSpeechEnable() {
        String paramValueEnableSpeech = "speech_disable";
        if (chbSpeechStatus.isChecked()) {
            paramValueEnableSpeech = "speech_enable";
        }
        return paramValueEnableSpeech;
    }

    /**
     * Pairs the connect and disconnect phrases with their parameter numbers.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();

        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return speechTagsOfConnection;
    }

    private String getSpeechTagConnected() {
        String tag = etSpeechTagConnected.getText().toString();
        return tag;
    }

    private String getSpeechTagDisconnected() {
        String tag = etSpeechTagDisconnected.getText().toString();
        return tag;
    }

    /**
     * Also used while building the default output speech tags, so it must not be called before
     * chOut1Name is bound.
     */
    private String getOut1Name() {
        String outNameStr = chOut1Name.getText().toString();
        return outNameStr;
    }

    private String getOut2Name() {
        String outNameStr = chOut2Name.getText().toString();
        return outNameStr;
    }

    private String getOut3Name() {
        String outNameStr = chOut3Name.getText().toString();
        return outNameStr;
    }

    private String getOut4Name() {
        String outNameStr = chOut4Name.getText().toString();
        return outNameStr;
    }

    private String getIn1Name() {
        String inNameStr = chIn1Name.getText().toString();
        return inNameStr;
    }

    private String getIn2Name() {
        String inNameStr = chIn2Name.getText().toString();
        return inNameStr;
    }

    private String getIn3Name() {
        String inNameStr = chIn3Name.getText().toString();
        return inNameStr;
    }

    private String getIn4Name() {
        String inNameStr = chIn4Name.getText().toString();
        return inNameStr;
    }

    private String getAdcName() {
        String inNameStr = chAdcName.getText().toString();
        return inNameStr;
    }

    /**
     * Sensor names are the ModeSensorHelper default for sensor channel 1, 2 or 3 of the given
     * type.
     */
    private String getSensor1Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
    }

    private String getSensor2Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
    }

    private String getSensor3Name(byte sensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
    }

    /**
     * Only the usual-mode titles exist on this screen.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    /**
     * Maps channel numbers 0–7 to [on/active, off/inactive] title lists. A channel whose fields
     * were never bound maps to an empty list.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> titles = new HashMap<>();

        titles.put(0, getChOut1CommandsTitlesUsualMode());
        titles.put(1, getChOut2CommandsTitlesUsualMode());
        titles.put(2, getChOut3CommandsTitlesUsualMode());
        titles.put(3, getChOut4CommandsTitlesUsualMode());

        titles.put(4, getChIn1CommandsTitlesUsualMode());
        titles.put(5, getChIn2CommandsTitlesUsualMode());
        titles.put(6, getChIn3CommandsTitlesUsualMode());
        titles.put(7, getChIn4CommandsTitlesUsualMode());
        return titles;
    }

    /**
     * Missing command fields cause a NullPointerException inside the try; it is logged and
     * whatever titles were already added are returned.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut1CommandOn.getText().toString());
            titles.add(chOut1CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut2CommandOn.getText().toString());
            titles.add(chOut2CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChOut3CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut3CommandOn.getText().toString());
            titles.add(chOut3CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChOut4CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut4CommandOn.getText().toString());
            titles.add(chOut4CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChIn1CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chIn1CommandOn.getText().toString());
            titles.add(chIn1CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn1CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChIn2CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chIn2CommandOn.getText().toString());
            titles.add(chIn2CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn2CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChIn3CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chIn3CommandOn.getText().toString());
            titles.add(chIn3CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn3CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    private ArrayList<String> getChIn4CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chIn4CommandOn.getText().toString());
            titles.add(chIn4CommandOff.getText().toString());
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChIn4CommandsTitlesUsualMode() Exception = " + ex);
        }
        return titles;
    }

    /**
     * Reports that no parameter read is pending, so the view is always ready.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * An empty string means nothing blocks applying the parameters.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * No allowable channel values are offered; the map is always empty.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Live updates of parameters, controller time and channel state are ignored; fields keep what
     * was loaded at construction.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimesMap) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> allChannelsMap) {
    }

    /**
     * Updates controllerAlias first, so the channel-name watchers insert names after the new alias
     * from now on, and then rewrites every speech tag.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        controllerAlias = newAlias;

        // An empty previous alias has nothing to replace, so the new alias is prepended instead.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
    }

    /**
     * Prepends the alias to the connection tags and all sixteen channel tags. One try covers all
     * of them, so an exception stops the remaining fields and is only logged.
     */
    private void addNewAliasToSpeechTags(String newAlias) {
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn3On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn3Off, newAlias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn4On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn4Off, newAlias);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + ex);
        }
    }

    /**
     * Plain prepend with one space: "Lamp on" with alias "Home" becomes "Home Lamp on". No check
     * is made for an alias already present.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String newAlias) {
        String text = editText.getText().toString();
        text = newAlias + " " + text;
        editText.setText(text);
    }

    /**
     * Trims both aliases before matching so that surrounding spaces do not defeat the whole-word
     * search; the catch behaves as in addNewAliasToSpeechTags.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias, newAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4Off, prevAlias, newAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn3On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn4On, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn1Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn2Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn3Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagIn4Off, prevAlias, newAlias);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + ex);
        }
    }

    /**
     * Pads with spaces and replaces every whole-word occurrence: with "Home" to "Flat", "Home
     * connected" becomes "Flat connected", while "Homeland" stays unchanged.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText, String prevAlias, String newAlias) {
        String newPhrase = " " + prevAlias + " ";
        String newValue = " " + newAlias + " ";

        String textFromEt = editText.getText().toString();
        textFromEt = " " + textFromEt + " ";
        textFromEt = textFromEt.replace(newPhrase, newValue);
        editText.setText(textFromEt.trim());
    }

    /**
     * Always reports mode code 0 for this controller view.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }
}
