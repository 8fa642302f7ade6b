/*
 * Builds the settings screen for a controller with three switchable outputs, a sensor-type choice
 * and three energy-monitor slots. The constructor first loads resources, adapters and drawables,
 * then inflates the layout and fills each widget from the controller's numbered parameters, its
 * channel names and the commands stored for the active system. The overridden getters read the
 * widgets back into maps keyed by parameter number: integers for hardware settings, strings for
 * names, speech tags and visibility, and lists of command titles per channel. When
 * hardwareParamsDisable is set, the hardware widgets are hidden and left unbound, and the hardware
 * map comes back empty. Text watchers and onControllerAliasChanged keep the speech-tag fields in
 * step with edits to channel names and to the controller alias.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on state inherited from ControllerParametersViewBase: controller, inflater,
 * parentViewGroup, hardwareParamsDisable, etFocusChangeListener, showHelpInfo and the view-group
 * methods addView and findViewById.
 */
public class Pzem3_1mParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cPzem3_1mParametersView";
    private static final String TAG_LOG = "cPzem3_1mParametersView ";

    /**
     * Root of the inflated layout. Most lookups go through it. The collapsible sections and speech
     * containers use this view's own findViewById, which reaches the same children because
     * mainView is added as a child.
     */
    private View mainView;

    private Resources resources;

    /**
     * Loaded once in initObjects and written into the two Out1 delay titles by
     * setDelayOnOffTitlesForTriggerModeOut1.
     */
    private String delayOnTitleTriggerTitle, delayOffTitleTriggerTitle;

    private ArrayAdapter<String> spArrayAdapterSensorType;
    /**
     * Each of these two adapters is shared by all three output spinners of its kind, so the three
     * spinners show the same item list.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Chevrons on the section headers: down while a section is collapsed, up while it is expanded.
     */
    private Drawable arrowDown, arrowUp;
    private TextView tvChOut1, tvChOut2, tvChOut3;

    /**
     * Words appended after the alias and channel name when a channel's speech tag has no stored
     * title.
     */
    private String speechTagOn;
    private String speechTagOff;
    /**
     * Current controller alias. The channel-name watchers use it to find where to insert a new
     * name, and onControllerAliasChanged updates it so later insertions use the new alias.
     */
    private String controllerAlias;

    private EditText chOut1CommandOn, chOut1CommandOff;
    private EditText chOut2CommandOn, chOut2CommandOff;
    private EditText chOut3CommandOn, chOut3CommandOff;

    private EditText chOut1Name, chOut2Name, chOut3Name;

    private Spinner chOut1Type, chOut2Type, chOut3Type;
    private Spinner chOut1InitValue, chOut2InitValue, chOut3InitValue;

    private Spinner spSensorType;

    private EditText chOut1DelayOn, chOut1DelayOff;

    private CheckBox chbInternetControl;

    private CheckBox chbModBusControl;

    private CheckBox chbScenarios;

    private CheckBox chbEnergyMonitor1, chbEnergyMonitor2, chbEnergyMonitor3;

    private CheckBox chbVisibilityOut1, chbVisibilityOut2, chbVisibilityOut3;

    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;

    /**
     * Byte.MIN_VALUE marks "not read yet". initSpinnerSensorType replaces it with the type decoded
     * from the mode parameter, and each spinner selection overwrites it afterwards.
     */
    private byte prevSelectedSensorType = Byte.MIN_VALUE;

    public Pzem3_1mParametersView(Context context, LayoutInflater inflater,
                                 ViewGroup parentViewGroup, Controller controller,
                                 Activity activity) {
        // The two init steps must run in this order, because the widgets built in initViews use
        // the adapters, drawables and strings that initObjects prepares.
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Prepares everything the widgets need that does not depend on the inflated layout.
     */
    private void initObjects() {

        resources = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();

        initSpinnerAdaptersSensorType();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        // Snapshot of the alias taken at construction. From here on only onControllerAliasChanged
        // changes it.
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleTriggerTitle = resources.
                getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.
                getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        // Copied into an ArrayList so the adapter holds its own list. Position 0 is the one chosen
        // for impulse channel types, position 1 for all other types; see initSpinnerTypeChOut1.
        List<String> list = new ArrayList<>(
                Arrays.asList(resources.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // Positions in this list are converted to and from parameter values by
        // ControllersParametersHelper.getPositionByInitValue and getInitValueByPosition.
        List<String> list = new ArrayList<>(Arrays.asList(resources.
                getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdaptersSensorType() {
        // The titles come from Pzem3_1mHelper.SENSOR_TYPES. getSelectedSensorTypeFromSpinner later
        // looks the selected title up as a key in that same map to get the type byte back.
        List<String> list = ModeSensorHelper.getTitlesOfSensors(Pzem3_1mHelper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Vector chevrons built through the compat loader with no theme. Both are reused by all
        // three collapsible headers.
        arrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_down,
                null);
        arrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(),
                R.drawable.chevron_up,
                null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    private void initViews() {

        // Inflated with attachToRoot false and then added explicitly, so the layout becomes a
        // direct child of this view.
        mainView = inflater.inflate(
                R.layout.controller_parameters_view_pzem3_1m, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters enabled, the mode-related widgets are bound and filled.
        // Otherwise their containers are hidden, and the fields for those widgets stay null.
        if (!hardwareParamsDisable) {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initCheckBoxEnergyMonitor1();
            initCheckBoxEnergyMonitor2();
            initCheckBoxEnergyMonitor3();
            initSpinnerSensorType();
            initButSensorTypeInfo();
        } else {
            mainView.findViewById(R.id.params_pzem3_1m_out1_delay_on_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_pzem3_1m_out1_delay_off_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_internet_control_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).
                    setVisibility(View.GONE);
            mainView.findViewById(R.id.params_pzem3_1m_energy_monitors_container).
                    setVisibility(View.GONE);
        }

        // Applies the sensor-type container's visibility again from the same flag, so the
        // container ends up visible exactly when hardware parameters are enabled.
        boolean enableSensorType = !hardwareParamsDisable;
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).
                setVisibility(enableSensorType ? View.VISIBLE : View.GONE);

        setDelayOnOffTitlesForTriggerModeOut1();

        // The name fields must be filled before the per-channel speech tags, because each tag's
        // default text reads getOut1Name, getOut2Name or getOut3Name. Each name watcher is
        // attached after its field's initial text is set, so loading a name does not change any
        // tag.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();

        // The speech checkbox's visibility switch covers containers from the whole layout, so the
        // checkbox can be set up before the tag fields are bound.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();

        initSpinnerTypeChOut1();
        initSpinnerInitValueChOut1();

        initSpinnerTypeChOut2();
        initSpinnerInitValueChOut2();

        initSpinnerTypeChOut3();
        initSpinnerInitValueChOut3();

        // Fills the on/off command titles of all three outputs. If there is no active system, this
        // returns early and the command fields stay null.
        initCommandsViews();

        initLlChOut1UsualMode();
        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut1Off();
        initChbVisibilityOut1();

        initLlChOut2UsualMode();
        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut2Off();
        initChbVisibilityOut2();

        initLlChOut3UsualMode();
        initEditTextSpeechTagOut3On();
        initEditTextSpeechTagOut3Off();
        initChbVisibilityOut3();

        // Runs last among the widget setups. It either hides the RTC block or wires its help
        // button.
        initRtcViews();

        // Runs after every child exists, so the font replacement reaches the whole inflated tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Shows the RTC block only when the controller type has a helper and that helper offers
     * non-empty RTC help. Otherwise the block is hidden.
     */
    private void initRtcViews() {

        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(
                controller.getType());
        if (helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();
        if (rtcHelpInfo == null || rtcHelpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
        View butHelpInfo = mainView.findViewById(R.id.but_rtc_help_info);
        butHelpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfo(rtcHelpInfo);
            }
        });
    }

    /**
     * Makes the Out1 header a collapse toggle. The container's current visibility is the only
     * state: if visible, it is hidden and the down arrow shown; if not, it is shown with the up
     * arrow.
     */
    private void initLlChOut1UsualMode() {

        tvChOut1 = findViewById(R.id.tv_param_pzem3_1m_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_pzem3_1m_out1_container).
                        getVisibility() == View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_pzem3_1m_out1_container).
                            setVisibility(View.GONE);
                } else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_pzem3_1m_out1_container).
                            setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds the Out1 type spinner to parameter 1. When the parameter is missing, the spinner is
     * bound but gets no adapter or listener.
     */
    private void initSpinnerTypeChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out1_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = mainView.findViewById(R.id.sp_params_pzem3_1m_out1_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(1, params);

        if (param == null) {
            return;
        }

        // Impulse types map to position 0 and all others to position 1. getTypeValueBySpinnerValue
        // turns the position back into a parameter value when saving.
        int spinnerValue = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;

        initSpinnerType(chOut1Type, spinnerValue);

        // Position 1 shows the off-command container and position 0 hides it. A channel at
        // position 0 therefore shows only its on-command title.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {

                VibrateHelper.vibrateIfNecessary();

                if (position == 1) {
                    showCommandOffTitleOut1();
                }
                else {
                    hideCommandOffTitleOut1();
                }

                // Moves focus onto the spinner, away from any edit text that held it.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void hideCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_pzem3_1m_out1_command_off_container).
                setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_pzem3_1m_out1_command_off_container).
                setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut1() {

        ((TextView) mainView.findViewById(R.id.tv_params_pzem3_1m_out1_delay_on_title)).
                setText(delayOnTitleTriggerTitle);

        ((TextView) mainView.findViewById(R.id.tv_params_pzem3_1m_out1_delay_off_title)).
                setText(delayOffTitleTriggerTitle);
    }

    /**
     * Binds the Out1 initial-state spinner to parameter 2. The helper converts the stored value
     * into a list position, and initSpinner falls back to position 0 when that position is past
     * the list's end.
     */
    private void initSpinnerInitValueChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out1_relay_initial_state_container).
                    setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = mainView.findViewById(R.id.sp_params_pzem3_1m_out1_relay_initial_state);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(2, params);

        if (param == null) {
            return;
        }

        int value = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut1InitValue, value);
    }

    /**
     * Same collapse toggle as Out1, for the Out2 header and container.
     */
    private void initLlChOut2UsualMode() {

        tvChOut2 = findViewById(R.id.tv_param_pzem3_1m_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_pzem3_1m_out2_container).
                        getVisibility() == View.VISIBLE) {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_pzem3_1m_out2_container).
                            setVisibility(View.GONE);
                } else {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_pzem3_1m_out2_container).
                            setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds the Out2 type spinner to parameter 5, with the same impulse-to-position mapping and
     * off-command toggling as Out1.
     */
    private void initSpinnerTypeChOut2() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out2_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = mainView.findViewById(R.id.sp_params_pzem3_1m_out2_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(5, params);

        if (param == null) {
            return;
        }

        int spinnerValue = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;

        initSpinnerType(chOut2Type, spinnerValue);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {

                VibrateHelper.vibrateIfNecessary();

                if (position == 1) {
                    showCommandOffTitleOut2();
                }
                else {
                    hideCommandOffTitleOut2();
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void hideCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_pzem3_1m_out2_command_off_container).
                setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_pzem3_1m_out2_command_off_container).
                setVisibility(View.VISIBLE);
    }

    /**
     * Binds the Out2 initial-state spinner to parameter 6.
     */
    private void initSpinnerInitValueChOut2() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out2_relay_initial_state_container).
                    setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = mainView.findViewById(R.id.sp_params_pzem3_1m_out2_relay_initial_state);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(6, params);

        if (param == null) {
            return;
        }

        int value = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut2InitValue, value);
    }

    /**
     * Same collapse toggle as Out1, for the Out3 header and container.
     */
    private void initLlChOut3UsualMode() {

        tvChOut3 = findViewById(R.id.tv_param_pzem3_1m_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_pzem3_1m_out3_container).
                        getVisibility() == View.VISIBLE) {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_pzem3_1m_out3_container).
                            setVisibility(View.GONE);
                } else {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_pzem3_1m_out3_container).
                            setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds the Out3 type spinner to parameter 7, with the same mapping as the other outputs.
     */
    private void initSpinnerTypeChOut3() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out3_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = mainView.findViewById(R.id.sp_params_pzem3_1m_out3_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(7, params);

        if (param == null) {
            return;
        }

        int spinnerValue = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;

        initSpinnerType(chOut3Type, spinnerValue);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position,
                                       long id) {

                VibrateHelper.vibrateIfNecessary();

                if (position == 1) {
                    showCommandOffTitleOut3();
                }
                else {
                    hideCommandOffTitleOut3();
                }

                chOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void hideCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_pzem3_1m_out3_command_off_container).
                setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_pzem3_1m_out3_command_off_container).
                setVisibility(View.VISIBLE);
    }

    /**
     * Binds the Out3 initial-state spinner to parameter 8.
     */
    private void initSpinnerInitValueChOut3() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out3_relay_initial_state_container).
                    setVisibility(View.GONE);
            return;
        }

        chOut3InitValue = mainView.findViewById(R.id.sp_params_pzem3_1m_out3_relay_initial_state);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(8, params);

        if (param == null) {
            return;
        }

        int value = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(chOut3InitValue, value);
    }

    private void initSpinnerType(Spinner sp, int value) {
        initSpinner(sp, spinnerArrayAdapterTypes, value);
    }

    private void initSpinnerInitValues(Spinner sp, int value) {
        initSpinner(sp, spinnerArrayAdapterInitValues, value);
    }

    /**
     * Sets the adapter, then the selection. Any value at or past the adapter's count falls back to
     * 0: for example, value 3 with 2 items selects position 0.
     */
    private void initSpinner(Spinner sp, ArrayAdapter<String> arrayAdapter, int value) {
        sp.setAdapter(arrayAdapter);
        sp.setSelection((value >= arrayAdapter.getCount()) ? 0 : value);
    }

    /**
     * The internet-control, ModBus and scenarios checkboxes all decode the same mode parameter,
     * each through its own helper test. getFlagsByte writes them back into one flags byte.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        boolean enable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(enable);
    }

    private void initCheckBoxModbusControl() {
        // This checkbox is read through isEnableModBusControl but written back through
        // addDiodeOnOffFlagToFlagsByte; the two must stay consistent.
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        boolean enable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(enable);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        boolean enable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(enable);
    }

    /**
     * Shows the controller's home-network IP from ControllersManager with an "IP " prefix. The
     * result is concatenated as is, whatever the manager returns.
     */
    private void initTextViewIp() {
        String ip = "IP "
                + ControllersManager.getInstance().
                getControllerIpInHomeNetwork(controller.getIdentifier());

        ((TextView) mainView.findViewById(R.id.params_ip)).
                setText(ip);
    }

    /**
     * Monitor 1 uses the first helper from getEnergyMonitorHelpers. When that list is empty, the
     * helper is null and the box starts unchecked.
     */
    private void initCheckBoxEnergyMonitor1() {
        chbEnergyMonitor1 = mainView.findViewById(R.id.chb_params_pzem3_1m_energy_monitor1);

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(0);

        boolean isUsed = helper != null && helper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor1.setChecked(isUsed);
    }

    private void initCheckBoxEnergyMonitor2() {
        chbEnergyMonitor2 = mainView.findViewById(R.id.chb_params_pzem3_1m_energy_monitor2);

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        // Monitor 2 takes the helper at index 1 whenever the list is non-empty.
        EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(1);

        boolean isUsed = helper != null && helper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor2.setChecked(isUsed);
    }

    private void initCheckBoxEnergyMonitor3() {
        chbEnergyMonitor3 = mainView.findViewById(R.id.chb_params_pzem3_1m_energy_monitor3);

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        // Monitor 3 takes the helper at index 2 whenever the list is non-empty.
        EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(2);

        boolean isUsed = helper != null && helper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor3.setChecked(isUsed);
    }

    /**
     * The checkbox's state decides whether all speech-tag containers are visible. That rule is
     * applied once at load and again on every toggle.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        boolean isEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(isEnable);
        setVisibilityForAllSpeechElements((isEnable) ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isEnable) {

                setVisibilityForAllSpeechElements((isEnable) ? View.VISIBLE : View.GONE);

                // Turning speech on while voice notifications are off in the app preferences also
                // shows a notice to the user. Turning speech off only hides the fields.
                if (isEnable && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * Loads the "connected" tag. A missing parameter, or a title of exactly five spaces, is
     * treated as unset, and the tag defaults to the alias followed by the connected word.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     "))
                ? (controller.getAlias() + " " + AppCore.getContext().
                getString(R.string.speech_tag_connected))
                : param.getTitle();

        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected() {

        // Same rule as the connected tag: a missing parameter or a five-space title gives the
        // alias followed by the disconnected word.
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     "))
                ? controller.getAlias() + " " + AppCore.getContext().
                getString(R.string.speech_tag_disconnected)
                : param.getTitle();

        etSpeechTagDisconnected.setText(speechTag);
    }

    /**
     * Applies one visibility value to the two connection-tag rows, the explanation text and all
     * six per-channel tag rows.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out2_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_pzem3_1m_out3_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Builds the watcher for the two delay fields. It keeps the last accepted text and puts it
     * back whenever an edit fails either the delay-range check or the one-decimal check.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {

            private String previousText = "";

            public void afterTextChanged(Editable s) {
                // An emptied field is allowed and clears the remembered value, so a later rejected
                // edit reverts to empty.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                // A lone "0" also clears the remembered value. If "0" then passes the checks, it
                // becomes the remembered value; if it fails, the field reverts to empty.
                if (s.toString().equals("0")) {
                    previousText = "";
                }
                // For example, with "1.2" accepted, typing a 5 gives "1.25". That fails the
                // one-decimal check, so the whole text is replaced by "1.2".
                if (!ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) ||
                        !StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    s.replace(0, s.length(), previousText);
                } else {
                    previousText = s.toString().substring(0, s.length());
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    /**
     * Binds the Out1 delay-on field to parameter 3, shown in units of the stored value divided by
     * 10. Decimal input is enabled so a single decimal can be typed.
     */
    private void initEditTextDelayOnChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out1_delay_on_container).
                    setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = mainView.findViewById(R.id.et_params_pzem3_1m_out1_delay_on);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 3);
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Binds the Out1 delay-off field to parameter 4, with the same scaling and watcher as
     * delay-on.
     */
    private void initEditTextDelayOffChOut1() {

        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_pzem3_1m_out1_delay_off_container).
                    setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = mainView.findViewById(R.id.et_params_pzem3_1m_out1_delay_off);

        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 4);
        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * When the parameter is missing, the field keeps its layout text and gets no focus listener.
     * getValueOfTimeEditTextItem still reads whatever text it holds.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumb) {
        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param =
                ControllersParametersHelper.getParamByNumber(paramNumb, params);

        if (param == null) {
            return;
        }

        // The parameter keeps the value multiplied by 10
        et.setText(String.valueOf(param.getValue() / 10.0));
        // For example, a stored value of 25 shows "2.5", and saving "2.5" gives 25 again.
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills the Out1 name from channel 0. A null or empty name becomes the generic "out" string.
     * Any exception while reading the channel is logged and leaves the field empty.
     */
    private void initEditTextOut1Name() {
        chOut1Name = mainView.findViewById(R.id.params_pzem3_1m_out1_name);
        try {
            String alias = controller.getChannel(0).getName();
            alias = ((alias == null) || alias.equals(""))
                    ? resources.getString(R.string.controllers_channel_out)
                    : controller.getChannel(0).getName();
            chOut1Name.setText(alias);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Same as Out1, reading channel 1.
     */
    private void initEditTextOut2Name() {
        chOut2Name = mainView.findViewById(R.id.params_pzem3_1m_out2_name);
        try {
            String alias = controller.getChannel(1).getName();
            alias = ((alias == null) || alias.equals(""))
                    ? resources.getString(R.string.controllers_channel_out)
                    : controller.getChannel(1).getName();
            chOut2Name.setText(alias);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Same as Out1, reading channel 2.
     */
    private void initEditTextOut3Name() {
        chOut3Name = mainView.findViewById(R.id.params_pzem3_1m_out3_name);
        try {
            String alias = controller.getChannel(2).getName();
            alias = ((alias == null) || alias.equals(""))
                    ? resources.getString(R.string.controllers_channel_out)
                    : controller.getChannel(2).getName();
            chOut3Name.setText(alias);
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Builds the watcher that mirrors edits to a channel name into that channel's on and off
     * speech tags. Each keystroke replaces the whole previous name in the tags with the whole new
     * one.
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int channelNumb) {

        return new TextWatcher() {

            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the full name before every change, so afterTextChanged knows which text
                // to look for in the tags.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String newAlias = s.toString();

                // An empty previous name has nothing to replace, so the new name is inserted
                // instead. For example, clearing "Pump" and typing "F" inserts "F"; the next
                // keystroke then replaces "F" with "Fa".
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // Chooses the tag fields by the channel index captured when the watcher was built: 0,
            // 1 and 2 map to Out1, Out2 and Out3. Any other index yields an empty set, so nothing
            // changes.
            private Collection<EditText> getEditTextsForChannel() {
                Set<EditText> ets;

                switch (channelNumb) {
                    case 0 : {
                        ets = new HashSet<>(Arrays.asList(etSpeechTagOut1On, etSpeechTagOut1Off));
                        break;
                    }

                    case 1 : {
                        ets = new HashSet<>(Arrays.asList(etSpeechTagOut2On, etSpeechTagOut2Off));
                        break;
                    }

                    case 2 : {
                        ets = new HashSet<>(Arrays.asList(etSpeechTagOut3On, etSpeechTagOut3Off));
                        break;
                    }

                    default: {
                        ets = new HashSet<>();
                    }
                }

                return ets;
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for (EditText et : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfOut1(et, newAlias);
                }
            }
            // Pads the tag with spaces so that whole-word matches work at both ends.
            private void addNewAliasToSpeechTagsOfOut1(EditText et, String newAlias) {

                // The channel name goes right after the controller alias, or first if there is none
                String s = " " + et.getText() + " ";
                // If the alias appears as a whole word, the insert point is just past the space
                // after it; otherwise it is the start. For example, with alias "Home" and tag
                // "Home on", s is " Home on ", the alias is found at index 0, and the insert point
                // is 0+4+2 = 6.
                int position = !s.contains(" " + controllerAlias + " ") ?
                        0 :
                        s.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;

                String result = StringHelper.insertSubstring(s,
                        " " + newAlias + " ", position).trim();

                et.setText(result);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String oldAlias, String newAlias) {
                for (EditText et : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(et, oldAlias, newAlias);
                }
            }
            // Both names are trimmed and matched only as whole space-delimited words. With tag
            // "Home Pump on", renaming "Pump" to "Fan" yields "Home Fan on". String.replace
            // rewrites every non-overlapping match, not just the first.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText et,
                                                                      String prevAlias,
                                                                      String newAlias) {

                String trimAlias = prevAlias.trim();
                String trimNewAlias = newAlias.trim();

                String s = " " + et.getText().toString() + " ";
                s = s.replace(" " + trimAlias + " ",
                        " " + trimNewAlias + " ").trim();

                et.setText(s);
            }
        };
    }

    /**
     * Binds the sensor-type spinner to the mode parameter. When that parameter is missing, the
     * spinner stays without an adapter, and reads from it fall back to type 15.
     */
    private void initSpinnerSensorType() {

        spSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.
                getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (param == null) {
            return;
        }

        // The mode parameter is decoded only while the sentinel is still in place. Once a type has
        // been recorded, it takes precedence over the stored parameter.
        if (prevSelectedSensorType == Byte.MIN_VALUE) {
            byte sensorTypeByte = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());
            prevSelectedSensorType = sensorTypeByte;
        }

        // Maps the type byte to its adapter position. Any position at or past the item count is
        // clamped to 0 here, before initSpinner checks again.
        int position = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        position = (position >= spArrayAdapterSensorType.getCount()) ? 0 : position;

        initSpinner(spSensorType, spArrayAdapterSensorType, position);

        // With only one sensor title available, the spinner is shown but disabled.
        boolean enableSpinner = spArrayAdapterSensorType.getCount() > 1;
        spSensorType.setEnabled(enableSpinner);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();
                // Records the type byte of the new selection, looked up by its title, as the
                // remembered type.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> arrayAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, Pzem3_1mHelper.SENSOR_TYPES, arrayAdapter);
    }

    private void initButSensorTypeInfo() {

        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showHelpInfoOfSensorType();
                    }
                });
    }

    /**
     * Shows help for the type currently selected in the spinner, not the stored one, together with
     * the controller's type.
     */
    private void showHelpInfoOfSensorType() {
        showHelpInfo(ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(),
                                                              controller.getType()));
    }

    /**
     * Reverse lookup from the selected title to its SENSOR_TYPES byte. A null spinner, an empty
     * selection or an unknown title all give 15: the first two are caught as exceptions, and the
     * third finds no key.
     */
    private byte getSelectedSensorTypeFromSpinner() {

        // 15 is returned when no sensor type can be read from the spinner
        byte sensorType = 15;

        try {
            String spValue = spSensorType.getSelectedItem().toString();
            Byte tmp = Pzem3_1mHelper.SENSOR_TYPES.get(spValue);

            if (tmp != null) {
                sensorType = tmp;
            }
        }
        catch (Exception ignored) {}

        return sensorType;
    }

    /**
     * Command titles are stored per system. An empty active-system key skips all three outputs.
     */
    private void initCommandsViews() {

        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if (systemKey.equals("")) {
            return;
        }

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
    }

    /**
     * Commands are looked up only when the controller has a channel numbered 0. Without it, both
     * command fields stay null.
     */
    private void initCommandsViewsOfChOut1(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) {
            return;
        }

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
    }

    /**
     * Looks up the channel's OutOn command using a key built from the controller and channel. A
     * missing command, or one with an empty alias, shows the default "on" button string.
     */
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {

        chOut1CommandOn = mainView.findViewById(R.id.et_params_pzem3_1m_out1_command_on);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_on) :
                command.getAlias();

        chOut1CommandOn.setText(title);
    }

    /**
     * Same lookup as the on title, for the OutOff command, with the default "off" button string.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel) {

        chOut1CommandOff = mainView.findViewById(R.id.et_params_pzem3_1m_out1_command_off);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_off) :
                command.getAlias();

        chOut1CommandOff.setText(title);
    }

    /**
     * Parameter -101 holds the Out1 "on" tag. When it is missing or a five-space title, the tag
     * becomes alias, Out1 name and the on word, each separated by a space.
     */
    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = mainView.findViewById(R.id.et_params_pzem3_1m_out1_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-101,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut1Name() + " " + speechTagOn) :
                param.getTitle();

        // An empty stored title is replaced by one space, so the field is never loaded empty.
        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut1On.setText(speechTag);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut1Off() {

        etSpeechTagOut1Off = mainView.findViewById(R.id.et_params_pzem3_1m_out1_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-102,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut1Name() + " " + speechTagOff) :
                param.getTitle();

        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut1Off.setText(speechTag);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * The checkbox starts from the controller helper's visibility test for channel 0.
     */
    private void initChbVisibilityOut1() {
        chbVisibilityOut1 = mainView.findViewById(R.id.params_pzem3_1m_out1_visibility);

        boolean isVisible = controller.getHelper().
                isChannelVisible(controller.getParameters(), 0);

        chbVisibilityOut1.setChecked(isVisible);
    }

    /**
     * Same as Out1, for the channel numbered 1.
     */
    private void initCommandsViewsOfChOut2(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) {
            return;
        }

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
    }

    /**
     * OutOn title for Out2; same fallback as Out1.
     */
    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {

        chOut2CommandOn = mainView.findViewById(R.id.et_params_pzem3_1m_out2_command_on);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_on) :
                command.getAlias();

        chOut2CommandOn.setText(title);
    }

    /**
     * OutOff title for Out2; same fallback as Out1.
     */
    private void initEditTextChOut2CommandOff(String systemKey, Channel channel) {

        chOut2CommandOff = mainView.findViewById(R.id.et_params_pzem3_1m_out2_command_off);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_off) :
                command.getAlias();

        chOut2CommandOff.setText(title);
    }

    /**
     * Parameter -103 holds the Out2 "on" tag; the fallback uses the Out2 name.
     */
    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = mainView.findViewById(R.id.et_params_pzem3_1m_out2_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-103,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut2Name() + " " + speechTagOn) :
                param.getTitle();

        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut2On.setText(speechTag);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Parameter -104 holds the Out2 "off" tag.
     */
    private void initEditTextSpeechTagOut2Off() {

        etSpeechTagOut2Off = mainView.findViewById(R.id.et_params_pzem3_1m_out2_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-104,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut2Name() + " " + speechTagOff) :
                param.getTitle();

        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut2Off.setText(speechTag);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Same as Out1, for the channel numbered 2.
     */
    private void initCommandsViewsOfChOut3(String systemKey) {

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel == null) {
            return;
        }

        initEditTextChOut3CommandOn(systemKey, channel);
        initEditTextChOut3CommandOff(systemKey, channel);
    }

    /**
     * Starts from the helper's visibility test for channel 1.
     */
    private void initChbVisibilityOut2() {
        chbVisibilityOut2 = mainView.findViewById(R.id.params_pzem3_1m_out2_visibility);

        boolean isVisible = controller.getHelper().
                isChannelVisible(controller.getParameters(), 1);

        chbVisibilityOut2.setChecked(isVisible);
    }

    /**
     * OutOn title for Out3; same fallback as Out1.
     */
    private void initEditTextChOut3CommandOn(String systemKey, Channel channel) {

        chOut3CommandOn = mainView.findViewById(R.id.et_params_pzem3_1m_out3_command_on);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOn);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_on) :
                command.getAlias();

        chOut3CommandOn.setText(title);
    }

    /**
     * OutOff title for Out3; same fallback as Out1.
     */
    private void initEditTextChOut3CommandOff(String systemKey, Channel channel) {

        chOut3CommandOff = mainView.findViewById(R.id.et_params_pzem3_1m_out3_command_off);

        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        String channelKey = UniversalKeyHelper_ControllerIdentifier.
                createKeyForChannel(controller, channel);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(
                commandsManager.getCommandsOfChannel(systemKey, channelKey),
                ChannelCommandType.OutOff);

        String title = (command == null || command.getAlias().equals("")) ?
                resources.getString(R.string.controllers_but_off) :
                command.getAlias();

        chOut3CommandOff.setText(title);
    }

    /**
     * Parameter -105 holds the Out3 "on" tag.
     */
    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = mainView.findViewById(R.id.et_params_pzem3_1m_out3_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-105,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut3Name() + " " + speechTagOn) :
                param.getTitle();

        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut3On.setText(speechTag);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Parameter -106 holds the Out3 "off" tag.
     */
    private void initEditTextSpeechTagOut3Off() {

        etSpeechTagOut3Off = mainView.findViewById(R.id.et_params_pzem3_1m_out3_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper
                .getParamByNumber(-106,
                        controller.getParameters());

        String speechTag = (param == null || param.getTitle().equals("     ")) ?
                (controller.getAlias() + " " + getOut3Name() + " " + speechTagOff) :
                param.getTitle();

        speechTag = (speechTag.equals("")) ? " " : speechTag;

        etSpeechTagOut3Off.setText(speechTag);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Starts from the helper's visibility test for channel 2.
     */
    private void initChbVisibilityOut3() {
        chbVisibilityOut3 = mainView.findViewById(R.id.params_pzem3_1m_out3_visibility);

        boolean isVisible = controller.getHelper().
                isChannelVisible(controller.getParameters(), 2);

        chbVisibilityOut3.setChecked(isVisible);
    }

    /**
     * Collects the hardware parameters as number-to-integer pairs: the mode word, the type, delay
     * and initial-state values for the outputs, and one mode value per energy monitor that has a
     * helper.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // The widgets read below are bound only when the flag is off, so this early return keeps
        // every unbound field from being read.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }

        Map<Integer, Integer> params = new HashMap<>();

        // The mode parameter combines the mode byte, the selected sensor bits and the checkbox
        // flags; see getModeAndFlags.
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));

        params.put(1, getOut1TypeValue());

        // Delays are saved as ten times the shown number; see getValueOfTimeEditTextItem.
        params.put(3, getOut1DelayOnValue());

        params.put(4, getOut1DelayOffValue());

        params.put(2, getOut1InitValue());

        params.put(5, getOut2TypeValue());

        params.put(6, getOut2InitValue());

        params.put(7, getOut3TypeValue());

        params.put(8, getOut3InitValue());

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);

        // Each monitor with a helper contributes its value under the parameter number that helper
        // reports. Monitors without a helper add no entry.
        for (int i = 0; i < 3; i++) {

            EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(i);
            if (helper != null) {
                params.put(helper.getNumberParamOfModeEnergyMonitor(),
                        getParamEnergyMonitorUsed(i));
            }
        }

        return params;
    }

    /**
     * Computes one monitor's mode value. Index 0, 1 or 2 selects the helper and the matching
     * checkbox. If there is no helper or no registered controller, the result is 0.
     */
    private int getParamEnergyMonitorUsed(int numbMonitor) {

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(numbMonitor);
        if (helper == null) {
            return 0;
        }

        // Reads the parameters from the controller registered in ControllersManager under this
        // identifier, not from the copy held by this view.
        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(this.controller.getIdentifier());
        if (controller == null) {
            return 0;
        }

        // With hardware parameters disabled, the stored value is returned unchanged, or 0 when the
        // parameter is missing.
        if (hardwareParamsDisable) {
            ControllersParameter param = helper.
                    getParamOfModeEnergyMonitor(controller.getParameters());
            return param == null ? 0 : param.getValue();
        }

        ControllersParameter param = helper.
                getParamOfModeEnergyMonitor(controller.getParameters());

        boolean isUsed = isEnergyMonitorUsed(numbMonitor);

        // Otherwise the helper merges the checkbox state into the stored value. A missing
        // parameter gives 0.
        return (param == null) ? 0 : helper.getValueForParamOfEnergyMonitorUsed(param.getValue(), isUsed);
    }

    /**
     * Builds the mode byte for mode number 0, adds the selected sensor-type bits to it, and packs
     * it with the flags byte into an int through Converter.
     */
    private int getModeAndFlags(int numbParam) {
        byte flags = getFlagsByte();
        byte sensorType = getSelectedSensorTypeFromSpinner();

        byte mode = ControllersParametersHelper.getModeByte(numbParam);
        mode = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode, sensorType);

        byte[] bytes = {mode, flags};

        return Converter.byteArrayToInt(bytes, false);
    }

    /**
     * Starts from 0 and adds one flag per checkbox. The internet-control and scenarios flags are
     * set when their boxes are unchecked; the ModBus box sets its flag when checked.
     */
    private byte getFlagsByte() {
        byte b = 0;
        b = ControllersParametersHelper.
                addInternetControlDisableFlagToFlagsByte(b, !chbInternetControl.isChecked());
        b = ControllersParametersHelper.
                addDiodeOnOffFlagToFlagsByte(b, chbModBusControl.isChecked());
        b = ControllersParametersHelper.
                addScenariosDisableFlagToFlagsByte(b, !chbScenarios.isChecked());

        return b;
    }

    /**
     * Types are always encoded with isStepper false. For example, position 0 gives 5 and position
     * 1 gives 1.
     */
    private int getOut1TypeValue() {
        return getTypeValueBySpinnerValue(false,
                getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false,
                getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut3TypeValue() {
        return getTypeValueBySpinnerValue(false,
                getValueOfSpinnerItem(chOut3Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    private int getOut1InitValue() {
        return ControllersParametersHelper.
                getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
    }

    private int getOut2InitValue() {
        return ControllersParametersHelper.
                getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
    }

    private int getOut3InitValue() {
        return ControllersParametersHelper.
                getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
    }

    /**
     * Returns the raw position. A spinner with no selection reports AdapterView.INVALID_POSITION,
     * which is -1.
     */
    private int getValueOfSpinnerItem(Spinner sp) {
        return sp.getSelectedItemPosition();
    }

    /**
     * Parses the text as a double and multiplies by 10, truncating toward zero. For example, "2.5"
     * gives 25 and "0" gives 0. Text that does not parse, such as "" or ".", is logged and saved
     * as 0.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        String valueStr = et.getText().toString();

        int value;
        try {
            value = (int) (Double.valueOf(valueStr) * 10);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException " +
                            "valueStr = " + valueStr + ", exception = " + e);
            value = 0;
        }

        return value;
    }

    /**
     * Collects string-valued settings: negative keys -1 to -3 for output names, -4 to -6 for
     * sensor names, speech status and tags, -7 to -9 for output visibility, and per-channel
     * visibility for used energy monitors.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> params = new HashMap<>();

        params.put(-1, getOut1Name());
        params.put(-2, getOut2Name());
        params.put(-3, getOut3Name());

        byte sensorTypeByte = getSelectedSensorTypeFromSpinner();
        // Sensor channel names are added only when the selected type counts as a present sensor.
        // They are generated from the type rather than typed by the user.
        if (ModeSensorHelper.isSensorPresent(sensorTypeByte)) {
            params.put(-4, getSensor1Name(sensorTypeByte));
            params.put(-5, getSensor2Name(sensorTypeByte));
            params.put(-6, getSensor3Name(sensorTypeByte));
        }

        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());
        params.putAll(getSpeechTagsOfChannels());

        params.put(-7, getParamValueVisibilityOut1());
        params.put(-8, getParamValueVisibilityOut2());
        params.put(-9, getParamValueVisibilityOut3());

        // Added last, so any key this map shares with the earlier entries takes its value from
        // here.
        params.putAll(getVisibilityOfChannels());

        return params;
    }

    /**
     * Keys -101 to -106 pair with the keys read in the initEditTextSpeechTagOut*On and Off
     * methods, so loading and saving use the same numbers.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-101, getSpeechTagOut1On());
        params.put(-102, getSpeechTagOut1Off());

        params.put(-103, getSpeechTagOut2On());
        params.put(-104, getSpeechTagOut2Off());

        params.put(-105, getSpeechTagOut3On());
        params.put(-106, getSpeechTagOut3Off());

        return params;
    }

    private String getSpeechTagOut1On() {
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOut1Off() {
        return etSpeechTagOut1Off.getText().toString();
    }

    private String getSpeechTagOut2On() {
        return etSpeechTagOut2On.getText().toString();
    }

    private String getSpeechTagOut2Off() {
        return etSpeechTagOut2Off.getText().toString();
    }

    private String getSpeechTagOut3On() {
        return etSpeechTagOut3On.getText().toString();
    }

    private String getSpeechTagOut3Off() {
        return etSpeechTagOut3Off.getText().toString();
    }

    /**
     * Speech status is saved as the string "speech_enable" or "speech_disable", not as an integer
     * flag.
     */
    private String getParamValueSpeechEnable() {
        return (chbSpeechStatus.isChecked()) ?
                "speech_enable" :
                "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();

        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return params;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getOut1Name() {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return chOut2Name.getText().toString();
    }

    private String getOut3Name() {
        return chOut3Name.getText().toString();
    }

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
     * A checkbox that was never bound counts as unchecked and gives "gone".
     */
    private String getParamValueVisibilityOut1() {
        return (chbVisibilityOut1 != null && chbVisibilityOut1.isChecked()) ? "visible" : "gone";
    }

    private String getParamValueVisibilityOut2() {
        return (chbVisibilityOut2 != null && chbVisibilityOut2.isChecked()) ? "visible" : "gone";
    }

    private String getParamValueVisibilityOut3() {
        return (chbVisibilityOut3 != null && chbVisibilityOut3.isChecked()) ? "visible" : "gone";
    }

    /**
     * Only energy-monitor channel visibility is gathered here. The insertion order of monitors 0
     * to 2 is kept.
     */
    private Map<Integer, String> getVisibilityOfChannels() {

        Map<Integer, String> params = new LinkedHashMap<>();
        params.putAll(getVisibilityOfChannels_EnergyMonitors());

        return params;
    }

    private Map<Integer, String> getVisibilityOfChannels_EnergyMonitors() {
        Map<Integer, String> params = new LinkedHashMap<>();

        ArrayList<EnergyMonitorHelper> helpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);

        for (int i = 0; i < 3; i++) {
            EnergyMonitorHelper helper = helpers.size() == 0 ? null : helpers.get(i);
            if (helper != null) {
                params.putAll(getParamsEnergyMonitorChannelsVisibility(i));
            }
        }

        return params;
    }

    /**
     * Gives every visibility parameter of one monitor the same value: "visible" when its checkbox
     * is checked, "gone" otherwise.
     */
    private Map<Integer, String> getParamsEnergyMonitorChannelsVisibility(int numbMonitor) {
        String value = isEnergyMonitorUsed(numbMonitor) ? "visible" : "gone";
        LinkedHashSet<Integer> paramsNumb = getParamsNumbersEnergyMonitorChannelsVisibility(numbMonitor);

        Map<Integer, String> params = new LinkedHashMap<>();
        for (Integer numb : paramsNumb) {
            params.put(numb, value);
        }

        return params;
    }

    /**
     * Maps monitor index 0, 1 or 2 to its checkbox. Any other index reads as not used.
     */
    private boolean isEnergyMonitorUsed(int numbMonitor) {

        switch (numbMonitor) {

            case 0 : {
                return isEnergyMonitor1Used();
            }

            case 1 : {
                return isEnergyMonitor2Used();
            }

            case 2 : {
                return isEnergyMonitor3Used();
            }

            default: {
                return false;
            }
        }
    }

    private boolean isEnergyMonitor1Used() {
        return chbEnergyMonitor1 != null && chbEnergyMonitor1.isChecked();
    }

    private boolean isEnergyMonitor2Used() {
        return chbEnergyMonitor2 != null && chbEnergyMonitor2.isChecked();
    }

    private boolean isEnergyMonitor3Used() {
        return chbEnergyMonitor3 != null && chbEnergyMonitor3.isChecked();
    }

    /**
     * Maps monitor index 0, 1 or 2 to the parameter-number set the Pzem3_1mHelper provides for it.
     * Any other index gives an empty set.
     */
    private LinkedHashSet<Integer> getParamsNumbersEnergyMonitorChannelsVisibility(int numbMonitor) {

        switch (numbMonitor) {

            case 0 : {
                return Pzem3_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor1();
            }

            case 1 : {
                return Pzem3_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor2();
            }

            case 2 : {
                return Pzem3_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor3();
            }

            default: {
                return new LinkedHashSet<>();
            }
        }
    }

    /**
     * Returns the titles from the on/off command fields, keyed by output index 0 to 2.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> titles = new HashMap<>();

        titles.put(0, getChOut1CommandsTitlesUsualMode());
        titles.put(1, getChOut2CommandsTitlesUsualMode());
        titles.put(2, getChOut3CommandsTitlesUsualMode());

        return titles;
    }

    /**
     * Reads the Out1 on and off titles in that order. If the fields were never bound because there
     * was no active system or no channel, the exception is logged and an empty list is returned.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {

        ArrayList<String> names = new ArrayList<>();

        try {
            names.add(chOut1CommandOn.getText().toString());
            names.add(chOut1CommandOff.getText().toString());
        }
        catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + exc);
        }

        return names;
    }

    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {

        ArrayList<String> names = new ArrayList<>();

        try {
            names.add(chOut2CommandOn.getText().toString());
            names.add(chOut2CommandOff.getText().toString());
        }
        catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + exc);
        }

        return names;
    }

    private ArrayList<String> getChOut3CommandsTitlesUsualMode() {

        ArrayList<String> names = new ArrayList<>();

        try {
            names.add(chOut3CommandOn.getText().toString());
            names.add(chOut3CommandOff.getText().toString());
        }
        catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + exc);
        }

        return names;
    }

    /**
     * Both channel-group callbacks, the parameter, channel-state and time callbacks below all do
     * nothing here.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    /**
     * The alias is stored first, so the channel-name watchers place names after the new alias from
     * now on. The eight speech-tag fields are then updated: prefixed when the old alias was empty,
     * rewritten in place otherwise.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {

        controllerAlias = newAlias;

        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        }
        else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    /**
     * Always reports mode code 0, no allowable channel values, not waiting for parameters, and an
     * empty ban reason.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersIdentifiersAndChannels) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersIdentifiersAndTimes) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }


    /**
     * Prepends the alias to all eight tag fields. The first exception, for example from a field
     * that is still null, is logged and stops the remaining updates.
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
        }
        catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "addNewAliasToSpeechTags() Exception = " + exc);
        }
    }
    /**
     * For example, alias "Home" and tag "on" give "Home on".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText et, String newAlias) {
        et.setText(newAlias + " " + et.getText().toString());
    }

    /**
     * Trims both aliases once and rewrites all eight tags. As with adding, an exception stops the
     * remaining fields and is logged.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {

        try {
            String trimAlias = prevAlias.trim();
            String trimNewAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, trimAlias, trimNewAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, trimAlias, trimNewAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1On, trimAlias, trimNewAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2On, trimAlias, trimNewAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3On, trimAlias, trimNewAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Off, trimAlias, trimNewAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Off, trimAlias, trimNewAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3Off, trimAlias, trimNewAlias);
        }
        catch (Exception exc) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + exc);
        }
    }
    /**
     * Same whole-word replacement as for channel names. For example, tag "Home connected" with
     * "Home" renamed to "Flat" gives "Flat connected", while a tag containing "Homes" is left as
     * is.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText et,
                                                                                  String prevAlias,
                                                                                  String newAlias) {
        String s = " " + et.getText().toString() + " ";
        s = s.replace(" " + prevAlias + " ",
                " " + newAlias + " ").trim();

        et.setText(s);
    }

    /**
     * Sets bit value 1 when isStepper is false and adds 4 when the position is 0. For example,
     * false with position 0 gives 5, false with position 1 gives 1, and true with position 1 gives
     * 0.
     */
    private int getTypeValueBySpinnerValue(boolean isStepper, int value) {
        return ((!isStepper) ? 1 : 0) | ((value == 0) ? 4 : 0);
    }
}
