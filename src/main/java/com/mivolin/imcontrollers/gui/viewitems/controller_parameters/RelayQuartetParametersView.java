/*
 * Builds an Android settings panel for a controller with four relay outputs, and turns what the
 * user enters back into parameter maps. The constructor first prepares shared resources: delay
 * captions, spinner adapters, chevron drawables, default speech words and the controller alias. It
 * then inflates the layout and fills each widget from the controller's numbered parameters, its
 * channels and the channel commands stored for the active system. While the user edits, listeners
 * keep the panel consistent: they collapse and expand output sections, switch impulse and trigger
 * wording, validate delays, carry renamed outputs and aliases into the speech tags, and keep the
 * energy monitor apart from a non-zero sensor choice. The overridden getters read the widgets back
 * into numeric hardware parameters, string UI parameters and command titles. When
 * hardwareParamsDisable is set, the hardware widgets are hidden and left unbound, and the hardware
 * map comes back empty.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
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
 * Output k (1 to 4) maps to hardware parameters 4k-3 (type), 4k-2 (delay on), 4k-1 (delay off) and
 * 4k (initial state), so output 2 uses 5, 6, 7 and 8 and output 4 uses 13, 14, 15 and 16. The
 * fields controller, inflater, parentViewGroup and hardwareParamsDisable used throughout come from
 * the base class, as does etFocusChangeListener.
 */
public class RelayQuartetParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cRelayQuartetParametersView";
    /**
     * Prefix put in front of every entry this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRelayQuartetParametersView ";

    /**
     * Resources of the construction context, read in initObjects; most string lookups below go
     * through it.
     */
    private Resources r;

    private View mainView;

    /**
     * Delay captions for impulse and trigger mode. Each type spinner listener copies one pair or
     * the other into its output's two delay title views whenever the selection changes.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * The types adapter is shared by all four type spinners and the init-values adapter by all
     * four initial-state spinners, so every output offers the same list and positions mean the
     * same thing on each output.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * Output name fields. Their text feeds the default per-output speech tags and the UI
     * parameters -1 to -4, and edits to them are echoed into the matching output's speech tags by
     * a name watcher.
     */
    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chOut3Name;
    private EditText chOut4Name;

    /**
     * The per-output type, delay and initial-state widgets stay null when hardwareParamsDisable is
     * set. The command fields stay null when there is no active system key or no channel for that
     * output.
     */
    private Spinner chOut1Type;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1InitValue;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;

    private Spinner chOut2Type;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2InitValue;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    private Spinner chOut3Type;
    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private Spinner chOut3InitValue;
    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;

    private Spinner chOut4Type;
    private EditText chOut4DelayOn;
    private EditText chOut4DelayOff;
    private Spinner chOut4InitValue;
    private EditText chOut4CommandOn;
    private EditText chOut4CommandOff;

    /**
     * Its checked state decides whether all speech tag rows are visible, and it is saved as the
     * speech status UI parameter.
     */
    private CheckBox chbSpeechStatus;

    /**
     * Speech tags spoken on connect and disconnect, saved under the helper's connected and
     * disconnected parameter numbers.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * On and off speech tags per output, saved as UI parameters -101 to -108 in pairs: output 1
     * uses -101 and -102, output 2 -103 and -104, output 3 -105 and -106, output 4 -107 and -108.
     */
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;
    private EditText etSpeechTagOut4On;
    private EditText etSpeechTagOut4Off;

    /**
     * Current controller alias, replaced by onControllerAliasChanged. The name watcher uses it to
     * find where a newly typed output name goes in a speech tag.
     */
    private String controllerAlias;
    /**
     * Localized words appended to default per-output speech tags. The speech tag init methods
     * declare locals with the same names, so they reach these fields through this.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * Bound only when hardware parameters are enabled. getFlagsByte reads all three, so it must
     * run only on that path, which getAllControllerParameters guarantees by returning early.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    private Spinner spSensorType;
    /**
     * Byte.MIN_VALUE marks that no sensor type has been loaded yet. initSpinnerSensorType loads it
     * from the mode parameter only while it still holds that marker, and the spinner listener
     * overwrites it with each new choice.
     */
    private byte prevSelectedSensorType = Byte.MIN_VALUE;

    /**
     * Assigned only when hardware parameters are enabled and the firmware supports the energy
     * monitor, otherwise null. Each reader in this class checks it for null before use.
     */
    private CheckBox chbEnergyMonitor;

    /**
     * Chevrons shown at the end of each output header: down while the section is collapsed, up
     * while it is expanded.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Clickable headers; clicking one collapses or expands its output's settings container.
     */
    private TextView tvChOut1;
    private TextView tvChOut2;
    private TextView tvChOut3;
    private TextView tvChOut4;

    /**
     * initObjects must run before initViews. View setup reads the adapters, drawables, delay
     * captions, default speech words and controllerAlias that initObjects prepares.
     */
    public RelayQuartetParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                      Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();
        initViews();
    }

    private void initObjects() {
        // Assigned first because the caption, adapter and speech word helpers below read their
        // resources through it.
        r = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Alias as it is at construction. Later alias changes arrive through
        // onControllerAliasChanged, which overwrites this field.
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);

        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Type spinner choices come from a string array. Elsewhere position 0 is treated as impulse
     * (an impulse type value selects 0) and position 1 as trigger (the listener shows trigger
     * wording for 1).
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> listTypes;
        listTypes = new ArrayList<>(
                Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, listTypes);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Initial-state choices. ControllersParametersHelper converts a parameter value to a position
     * in this list when loading, and a position back to a value when saving.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> listInitValues;
        listInitValues = new ArrayList<>(Arrays.asList(
                        r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, listInitValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Sensor titles come from RelaySonoff4ChHelper.SENSOR_TYPES. getSelectedSensorTypeFromSpinner
     * maps a selected title back to its id through the same map, so titles must stay unique keys
     * there.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> arSensorType =
                ModeSensorHelper.getTitlesOfSensors(RelaySonoff4ChHelper.SENSOR_TYPES);

        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item, arSensorType);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Both chevrons are built from vector resources through VectorDrawableCompat with no theme.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Default words appended to generated per-output speech tags, such as an alias and an output
     * name followed by the on word.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    /**
     * Inflates the layout with attachToRoot set to false and then adds it with addView, so
     * mainView is the root of every later findViewById lookup on it.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_quartet,
                parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the hardware containers are hidden and their widgets
        // never bound. This leaves chbInternetControl, chbModBusControl, chbScenarios,
        // chbEnergyMonitor and spSensorType null.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_4ch_energy_monitor_container).setVisibility(View.GONE);
        }
        else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            // The energy monitor checkbox is set up before the sensor spinner because
            // initSpinnerSensorType forces position 0 when that checkbox is already checked.
            initCheckBoxEnergyMonitor();
            initSpinnerSensorType();
            initButSensorTypeInfo();
        }

        // Sensor container visibility is decided again here for both branches. It is shown only
        // with hardware parameters enabled and sensor-capable firmware, the same firmware check
        // the energy monitor listener makes before warning.
        boolean isSpSensorTypeVisible = !hardwareParamsDisable &&
                FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(controller.getFirmwareVersion());
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).
                setVisibility(isSpSensorTypeVisible ? View.VISIBLE : View.GONE);

        // Names are filled before the speech tags because the default per-output tags read the
        // name fields through getOut1Name to getOut4Name.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();

        // The speech checkbox toggles the tag rows by id through findViewById, not through the tag
        // fields, so it can run before those fields are looked up.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Each output is set up in the same order: delay on, delay off, type spinner,
        // initial-state spinner. Each of these returns early and leaves its field null when
        // hardware parameters are disabled.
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

        // Command titles are filled here. The visibility of the off-command row is changed only by
        // the type spinner listeners.
        initCommandsViews();

        // Each output's speech tag fields are created after its name field exists and after the
        // name watchers are attached. The watchers touch these fields only when a name is edited
        // later, by which time the fields are set.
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

        // Fonts are replaced last so every view inflated and filled above is covered.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Toggles output 1's settings container on each header click and swaps the chevron to match.
     * The header starts with the down chevron, whatever visibility the layout gives the container.
     */
    private void initLlChOut1UsualMode() {
        this.tvChOut1 = findViewById(R.id.tv_param_relay_quartet_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility decides the direction: a visible container is collapsed,
                // and any other state, gone or invisible, expands it.
                if (findViewById(R.id.ll_param_relay_quartet_out1_container).getVisibility() == View.VISIBLE) {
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
     * Reads parameter 1 and selects position 0 for an impulse type value, 1 otherwise. If the
     * parameter is missing, the spinner gets neither adapter nor listener.
     */
    private void initSpinnerTypeChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = mainView.findViewById(R.id.sp_params_relay_quartet_out1_type);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                1, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceType = ChannelsHelper.isImpulseByType(channelParam.getValue()) ? 0 : 1;
        initSpinnerType(chOut1Type, choiceType);

        // Position 1 (trigger) shows the off-command row and the trigger delay captions; any other
        // position hides that row and shows the impulse captions.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Haptic feedback, subject to VibrateHelper's own check.
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {
                    showCommandOffTitleOut1();
                    setDelayOnOffTitlesForTriggerModeOut1();
                } else {
                    hideCommandOffTitleOut1();
                    setDelayOnOffTitlesForImpulseModeOut1();
                }
                // Moves focus onto the spinner, away from any text field that was being edited.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Only the off-command row is toggled; the on-command row stays visible in both modes.
     */
    private void hideCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Switches output 1's two delay captions to the trigger wording prepared in
     * initDelayOnOffTitleStrings.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title)).
                setText(delayOnTitleTriggerTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title)).
                setText(delayOffTitleTriggerTitle);
    }

    /**
     * Switches output 1's delay captions back to the impulse wording.
     */
    private void setDelayOnOffTitlesForImpulseModeOut1() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title)).
                setText(delayOnTitleImpulseTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title)).
                setText(delayOffTitleImpulseTitle);
    }

    /**
     * Parameter 4 holds output 1's initial relay state. The helper turns its value into a spinner
     * position, and getOut1InitValue does the reverse when saving. A missing parameter leaves the
     * spinner without an adapter.
     */
    private void initSpinnerInitValueChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = mainView.findViewById(R.id.sp_params_relay_quartet_out1_relay_initial_state);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                4, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceInitValue = ControllersParametersHelper.getPositionByInitValue(channelParam.getValue());
        initSpinnerInitValues(chOut1InitValue, choiceInitValue);
    }

    /**
     * Same collapse and expand toggle as output 1, for output 2's container and header.
     */
    private void initLlChOut2UsualMode() {
        this.tvChOut2 = findViewById(R.id.tv_param_relay_quartet_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_relay_quartet_out2_container).getVisibility() == View.VISIBLE) {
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
     * Same as output 1's type spinner but reads parameter 5. Its listener drives output 2's
     * off-command row and delay captions.
     */
    private void initSpinnerTypeChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = mainView.findViewById(R.id.sp_params_relay_quartet_out2_type);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                5, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceType = ChannelsHelper.isImpulseByType(channelParam.getValue()) ? 0 : 1;
        initSpinnerType(chOut2Type, choiceType);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides output 2's off-command row for impulse mode.
     */
    private void hideCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(View.GONE);
    }

    /**
     * Shows output 2's off-command row for trigger mode.
     */
    private void showCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 2's delay captions in trigger wording.
     */
    private void setDelayOnOffTitlesForTriggerModeOut2() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title)).
                setText(delayOnTitleTriggerTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title)).
                setText(delayOffTitleTriggerTitle);
    }

    /**
     * Output 2's delay captions in impulse wording.
     */
    private void setDelayOnOffTitlesForImpulseModeOut2() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title)).
                setText(delayOnTitleImpulseTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title)).
                setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 2's initial state comes from parameter 8 and is saved back under the same number.
     */
    private void initSpinnerInitValueChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = mainView.findViewById(R.id.sp_params_relay_quartet_out2_relay_initial_state);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                8, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceInitValue = ControllersParametersHelper.getPositionByInitValue(channelParam.getValue());
        initSpinnerInitValues(chOut2InitValue, choiceInitValue);
    }

    /**
     * Same collapse and expand toggle, for output 3.
     */
    private void initLlChOut3UsualMode() {
        this.tvChOut3 = findViewById(R.id.tv_param_relay_quartet_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_relay_quartet_out3_container).getVisibility() == View.VISIBLE) {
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
     * Output 3's type spinner reads parameter 9. Position 1 shows the off-command row and trigger
     * captions; other positions hide the row and show impulse captions.
     */
    private void initSpinnerTypeChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = mainView.findViewById(R.id.sp_params_relay_quartet_out3_type);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                9, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceType = ChannelsHelper.isImpulseByType(channelParam.getValue()) ? 0 : 1;
        initSpinnerType(chOut3Type, choiceType);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides output 3's off-command row.
     */
    private void hideCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(View.GONE);
    }

    /**
     * Shows output 3's off-command row.
     */
    private void showCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 3's delay captions in trigger wording.
     */
    private void setDelayOnOffTitlesForTriggerModeOut3() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title)).
                setText(delayOnTitleTriggerTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title)).
                setText(delayOffTitleTriggerTitle);
    }

    /**
     * Output 3's delay captions in impulse wording.
     */
    private void setDelayOnOffTitlesForImpulseModeOut3() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title)).
                setText(delayOnTitleImpulseTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title)).
                setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 3's initial state comes from parameter 12.
     */
    private void initSpinnerInitValueChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut3InitValue = mainView.findViewById(R.id.sp_params_relay_quartet_out3_relay_initial_state);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                12, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceInitValue = ControllersParametersHelper.getPositionByInitValue(channelParam.getValue());
        initSpinnerInitValues(chOut3InitValue, choiceInitValue);
    }

    /**
     * Same collapse and expand toggle, for output 4.
     */
    private void initLlChOut4UsualMode() {
        this.tvChOut4 = findViewById(R.id.tv_param_relay_quartet_out4_container);
        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_param_relay_quartet_out4_container).getVisibility() == View.VISIBLE) {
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
     * Output 4's type spinner reads parameter 13, with the same listener behaviour as the other
     * outputs.
     */
    private void initSpinnerTypeChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_type_container).setVisibility(View.GONE);
            return;
        }

        chOut4Type = mainView.findViewById(R.id.sp_params_relay_quartet_out4_type);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                13, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceType = ChannelsHelper.isImpulseByType(channelParam.getValue()) ? 0 : 1;
        initSpinnerType(chOut4Type, choiceType);

        chOut4Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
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
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Hides output 4's off-command row.
     */
    private void hideCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(View.GONE);
    }

    /**
     * Shows output 4's off-command row.
     */
    private void showCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 4's delay captions in trigger wording.
     */
    private void setDelayOnOffTitlesForTriggerModeOut4() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title)).
                setText(delayOnTitleTriggerTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title)).
                setText(delayOffTitleTriggerTitle);
    }

    /**
     * Output 4's delay captions in impulse wording.
     */
    private void setDelayOnOffTitlesForImpulseModeOut4() {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title)).
                setText(delayOnTitleImpulseTitle);

        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title)).
                setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 4's initial state comes from parameter 16.
     */
    private void initSpinnerInitValueChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut4InitValue = mainView.findViewById(R.id.sp_params_relay_quartet_out4_relay_initial_state);

        ControllersParameter channelParam = ControllersParametersHelper.getParamByNumber(
                16, controller.getParameters());
        if (channelParam == null) {
            return;
        }

        int choiceInitValue = ControllersParametersHelper.getPositionByInitValue(channelParam.getValue());
        initSpinnerInitValues(chOut4InitValue, choiceInitValue);
    }

    /**
     * Binds a type spinner to the shared types adapter.
     */
    private void initSpinnerType(Spinner spinner, int choiceType) {
        initSpinner(spinner, spinnerArrayAdapterTypes, choiceType);
    }

    /**
     * Binds an initial-state spinner to the shared init-values adapter.
     */
    private void initSpinnerInitValues(Spinner spinner, int choiceInitValue) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, choiceInitValue);
    }

    /**
     * Attaches the adapter, then selects the stored choice. A position at or beyond the adapter
     * size falls back to 0: with a two-item adapter, a stored choice of 2 selects item 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> spinnerArrayAdapter,
                             int spinnerChoice) {
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(spinnerChoice < spinnerArrayAdapter.getCount() ? spinnerChoice : 0);
    }

    /**
     * Each of the three mode checkboxes decodes the same mode parameter value on its own through
     * ControllersParametersHelper, and getFlagsByte writes all three back into one flags byte.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        int mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isInternetControlEnable = ControllersParametersHelper.isEnableInternetControl(mode);
        chbInternetControl.setChecked(isInternetControlEnable);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus checkbox uses the params_diode view and is saved through the diode on/off
        // flag in getFlagsByte.
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        int mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isDiodeCmdEnable = ControllersParametersHelper.isEnableModBusControl(mode);
        chbModBusControl.setChecked(isDiodeCmdEnable);
    }

    /**
     * The scenarios checkbox is checked when the helper reports scenarios enabled in the mode
     * parameter value. It is saved as a scenarios-disabled flag set when the box is unchecked.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(modeParamValue);
        chbScenarios.setChecked(isScenariosEnable);
    }

    //IP information
    private void initTextViewIp() {
        // The address comes from ControllersManager for this controller's identifier and is shown
        // after an IP prefix. It is display only and never read back into any parameter map.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        TextView ipTv = mainView.findViewById(R.id.params_ip);
        ipTv.setText(ip);
    }

    /**
     * Hidden when the firmware lacks energy monitor support, which leaves chbEnergyMonitor null.
     * Otherwise it is checked from the first energy monitor helper, or left unchecked when there
     * is none.
     */
    private void initCheckBoxEnergyMonitor() {
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_4ch_energy_monitor_container).setVisibility(View.GONE);
            return;
        }

        chbEnergyMonitor = mainView.findViewById(R.id.chb_params_4ch_energy_monitor);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first helper is consulted, and an empty list counts as not used.
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ?
                null : energyMonitorHelpers.get(0);
        boolean isEnergyMonitorUsed = false;
        if(energyMonitorHelper != null)
            isEnergyMonitorUsed = energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());
        // The stored state is set before the listener is attached, so loading it does not reset
        // the sensor spinner.
        chbEnergyMonitor.setChecked(isEnergyMonitorUsed);

        chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking needs no action here; only checking conflicts with a sensor choice.
                if(!isChecked)
                    return;

                // The sensor spinner is null when hardware parameters are disabled, though this
                // checkbox is then also unbound.
                if(spSensorType == null)
                    return;

                // A non-zero sensor choice is reset to 0. The sensor listener then sees position 0
                // and leaves this checkbox alone, so the two listeners do not keep toggling each
                // other.
                if(spSensorType.getSelectedItemPosition() != 0) {
                    spSensorType.setSelection(0);

                    // The warning appears only when the firmware shows the sensor spinner at all,
                    // matching the visibility rule in initViews.
                    if(FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(controller.getFirmwareVersion()))
                        notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                }
            }
        });
    }

    /**
     * The stored speech flag sets the checkbox and the rows' visibility before the listener is
     * attached, so only user changes lead to the preferences check.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                if(isChecked) {
                    // Turning speech on while voice notifications are off in preferences shows a
                    // notice; the checkbox still stays checked.
                    if(!PreferencesHelper.isVoiceNotificationsEnable())
                        notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }


    /**
     * A stored title of exactly five spaces is treated like a missing parameter. Both fall back to
     * the alias, a space and the localized connected word, so an alias Garage gives Garage
     * followed by that word.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String connectedTag = "";
        if (param != null && !param.getTitle().equals("     ")) {
            connectedTag = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String connectedTitle = AppCore.getContext().getString(R.string.speech_tag_connected);
            connectedTag = controllerTitle + " " + connectedTitle;
        }

        etSpeechTagConnected.setText(connectedTag);
    }

    /**
     * Same rule as the connected tag, using the disconnected parameter and word.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(
                R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String disconnectedTag = "";
        if (param != null && !param.getTitle().equals("     ")) {
            disconnectedTag = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String disconnectedTitle = AppCore.getContext().getString(R.string.speech_tag_disconnected);
            disconnectedTag = controllerTitle + " " + disconnectedTitle;
        }

        etSpeechTagDisconnected.setText(disconnectedTag);
    }

    /**
     * Toggles the two connection tag rows, the explanation text and the eight per-output tag rows
     * together. The rows are found by id, so this works before the tag fields are assigned.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.ll_params_relay_quartet_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_relay_quartet_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out2_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_relay_quartet_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out3_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_relay_quartet_out4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_quartet_out4_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Each delay field gets its own watcher. It remembers the last text that passed both checks
     * and puts that text back when an edit fails them.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new TextWatcher() {
            // Last accepted text; it starts empty, and this watcher is added only after the loaded
            // value is set, so the loaded value is never stored here.
            private String previousText;

            {
                previousText = "";
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int s, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable edText) {
                // An emptied field is accepted as is and clears the remembered text. Saving it
                // later yields 0 because parsing fails.
                if (edText.length() == 0) {
                    previousText = "";
                    return;
                } else if (edText.toString().equals("0")) {
                    previousText = "";
                }

                // Example: with 1.5 accepted, typing 1.55 fails the one-decimal check, and the
                // text goes back to 1.5.
                if (ControllersParametersHelper.isDelayOnOffCorrect(edText.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(edText.toString())) {

                    // The substring spans the whole text, so the accepted text is kept as a plain
                    // String.
                    previousText = edText.toString().substring(0, edText.length());
                } else {
                    // Replacing the Editable inside afterTextChanged calls this watcher again. The
                    // restored text either passed the checks before or is empty, so the second
                    // pass stores it or returns at once, and the recursion stops. A rejected first
                    // edit empties the field, since nothing was remembered yet.
                    edText.replace(0, edText.length(), previousText);
                }
            }
        };
    }

    /**
     * Output 1's delay-on field loads parameter 2, takes decimal numbers only and validates each
     * edit. It is hidden and unbound when hardware parameters are disabled.
     */
    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);
        // Number input with the decimal flag allows digits and a point; the watcher then limits
        // this to one decimal.
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 1's delay-off field loads parameter 3 and follows the same rules.
     */
    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);
        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 2's delay-on field, parameter 6.
     */
    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);
        chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 2's delay-off field, parameter 7.
     */
    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);
        chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 3's delay-on field, parameter 10.
     */
    private void initEditTextDelayOnChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut3DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut3DelayOn, 10);
        chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 3's delay-off field, parameter 11.
     */
    private void initEditTextDelayOffChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut3DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut3DelayOff, 11);
        chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 4's delay-on field, parameter 14.
     */
    private void initEditTextDelayOnChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut4DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut4DelayOn, 14);
        chOut4DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut4DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 4's delay-off field, parameter 15.
     */
    private void initEditTextDelayOffChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut4DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut4DelayOff, 15);
        chOut4DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut4DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * A missing parameter leaves the field empty and without the focus listener, and saving that
     * field then gives 0.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                paramNumber, controller.getParameters());
        if (param == null) {
            return;
        }

        // parameter holds tenths of a second
        double timeSeconds = (double) param.getValue() / 10.0;
        // A stored 25 is shown as 2.5 and a stored 0 as 0.0.
        et.setText(String.valueOf(timeSeconds));

        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Shows channel 0's name, or the localized default when the name is null or empty. Any
     * exception, such as a missing channel, is logged and leaves the field empty.
     */
    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out1_name);
        String name = "";
        try {
            name = controller.getChannel(0).getName();
            if (name == null || name.equals("")) {
                name = r.getString(R.string.controllers_channel_out);
            } else {
                name = controller.getChannel(0).getName();
            }

            chOut1Name.setText(name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        // The focus listener and name watcher are attached after setText, so loading the name does
        // not change the speech tags.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        // Channel number 0 ties this name to output 1's on and off speech tags.
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Output 2's name from channel 1, with the same fallback, logging and watcher, here bound to
     * output 2's speech tags.
     */
    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out2_name);
        String name = "";
        try {
            name = controller.getChannel(1).getName();
            if (name == null || name.equals("")) {
                name = r.getString(R.string.controllers_channel_out);
            } else {
                name = controller.getChannel(1).getName();
            }

            chOut2Name.setText(name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Output 3's name from channel 2, with the same fallback and watcher.
     */
    private void initEditTextOut3Name() {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out3_name);
        String name = "";
        try {
            name = controller.getChannel(2).getName();
            if (name == null || name.equals("")) {
                name = r.getString(R.string.controllers_channel_out);
            } else {
                name = controller.getChannel(2).getName();
            }

            chOut3Name.setText(name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }

        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Output 4's name from channel 3, with the same fallback and watcher.
     */
    private void initEditTextOut4Name() {
        chOut4Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out4_name);
        String name = "";
        try {
            name = controller.getChannel(3).getName();
            if (name == null || name.equals("")) {
                name = r.getString(R.string.controllers_channel_out);
            } else {
                name = controller.getChannel(3).getName();
            }

            chOut4Name.setText(name);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + e);
            chOut4Name.setText("");
        }

        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut4Name.addTextChangedListener(createTextWatcherForNameOfChOut(3));
    }

    /**
     * Builds a watcher that carries edits of one output name into that output's on and off speech
     * tags. channelNumber 0 to 3 selects the pair; any other number selects none, so edits change
     * nothing.
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int channelNumber) {
        return new TextWatcher() {
            // Full name text before the current edit; it is refreshed before every change.
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the whole text before each edit, so every keystroke is handled as the
                // old full name being replaced by the new one.
                prevAlias = charSequence.toString();
            }

            private Collection<EditText> getEditTextsForChannel() {
                switch (channelNumber) {
                    case 0: return new HashSet<>(Arrays.asList(
                            etSpeechTagOut1On, etSpeechTagOut1Off));
                    case 1: return new HashSet<>(Arrays.asList(
                            etSpeechTagOut2On, etSpeechTagOut2Off));
                    case 2: return new HashSet<>(Arrays.asList(
                            etSpeechTagOut3On, etSpeechTagOut3Off));
                    case 3: return new HashSet<>(Arrays.asList(
                            etSpeechTagOut4On, etSpeechTagOut4Off));
                    default: return new HashSet<>();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();

                // An empty previous name cannot be searched for, so the new name is inserted
                // instead of replacing anything.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for(EditText editText : getEditTextsForChannel())
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
            }

            // Pads the tag with spaces so the alias only matches as a whole word. Example: tag
            // Hall on with alias Hall gives the padded text " Hall on ", the alias is found at 0,
            // and the index is 0 + 4 + 2 = 6, just past the space after the alias. Without the
            // alias the index is 0.
            private void addNewAliasToSpeechTagsOfOut1(EditText editText, String newAlias) {
                String speechTagOutOn = " " + editText.getText() + " ";

                int position = 0;
                if (speechTagOutOn.contains(" " + controllerAlias + " ")) {
                    position = speechTagOutOn.indexOf(" " + controllerAlias + " ") +
                            controllerAlias.length() + 2;
                }

                // The result is trimmed so the padding spaces do not stay in the field.
                String speechTag = StringHelper.insertSubstring(
                        speechTagOutOn, " " + newAlias + " ", position).trim();
                editText.setText(speechTag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias,
                                                                      String newAlias) {
                for (EditText editText : getEditTextsForChannel())
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText,
                                                                      String prevAlias,
                                                                      String newAlias) {
                // Both names are trimmed and matched between spaces, and each whole-word
                // occurrence is replaced. Example: Hall Lamp on becomes Hall Lamps on when Lamp is
                // renamed Lamps, while Hall Lampshade on is left unchanged.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String speechTag = " " + editText.getText().toString() + " ";
                speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                // The speech tag fields carry only focus listeners, so setText here does not start
                // another watcher.
                editText.setText(speechTag);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        };
    }

    /**
     * Needs the mode parameter. Without it the spinner keeps no adapter or listener, and
     * getSelectedSensorTypeFromSpinner then falls back to 15.
     */
    private void initSpinnerSensorType() {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        if (param == null)
            return;

        // The marker check keeps a type the listener has already recorded instead of reloading it
        // from the parameter.
        if (prevSelectedSensorType == Byte.MIN_VALUE)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());


        int choiceSensorType;
        // A checked energy monitor forces position 0. Otherwise the stored type is looked up among
        // the adapter's titles.
        if (chbEnergyMonitor != null && chbEnergyMonitor.isChecked())
            choiceSensorType = 0;
        else
            choiceSensorType = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);

        // Out-of-range indexes become 0 here before initSpinner applies the same bound.
        choiceSensorType = choiceSensorType >= spArrayAdapterSensorType.getCount() ?
                0 : choiceSensorType;
        initSpinner(spSensorType, spArrayAdapterSensorType, choiceSensorType);

        // With a single choice the spinner is disabled, since there is nothing to pick.
        boolean enable = spArrayAdapterSensorType.getCount() > 1;
        spSensorType.setEnabled(enable);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                spSensorType.requestFocus();

                // Records the new choice so the stored type follows the spinner.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                // A non-zero sensor and a checked energy monitor are not kept together, so the
                // monitor is unchecked and the user warned. The checkbox listener returns early on
                // unchecking, so nothing bounces back.
                if(chbEnergyMonitor != null && chbEnergyMonitor.isChecked() && i != 0) {
                    chbEnergyMonitor.setChecked(false);
                    notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Index of a sensor id among the adapter's titles, resolved by ModeSensorHelper against
     * SENSOR_TYPES.
     */
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> spArrayAdapterSensorType) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(
                sensorType, RelaySonoff4ChHelper.SENSOR_TYPES, spArrayAdapterSensorType);
    }

    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showHelpInfoOfSensorType();
                    }
                });
    }

    /**
     * The help text depends on both the selected sensor type and the controller type.
     */
    private void showHelpInfoOfSensorType() {
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        showHelpInfo(ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType()));
    }

    /**
     * Maps the selected title back to its id through SENSOR_TYPES. An unknown title, or any
     * exception such as a null spinner or no selection, yields 15.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        byte selectedSensorType;

        try {
            String selectedItem = spSensorType.getSelectedItem().toString();
            Byte idSensorType = RelaySonoff4ChHelper.SENSOR_TYPES.get(selectedItem);
            selectedSensorType = idSensorType == null ?
                    (byte) 15 : idSensorType;
        } catch (Exception e) {
            selectedSensorType = (byte) 15;
        }

        return selectedSensorType;
    }

    /**
     * With no active system key all command fields stay null, and getAllCommandsTitles then
     * returns empty lists for every output.
     */
    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) {
            return;
        }

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
        initCommandsViewsOfChOut4(systemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey) {
        // Channel number 0 is output 1; a missing channel leaves both its command fields null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) {
            return;
        }

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
    }

    /**
     * Looks up the commands stored for this system and channel key. It shows the OutOn command's
     * alias, or the localized on label when there is no command or its alias is empty.
     */
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {
        chOut1CommandOn = mainView.findViewById(R.id.et_params_relay_quartet_out1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) : channelCommand.getAlias();

        chOut1CommandOn.setText(commandTitle);
    }

    /**
     * Same lookup for the OutOff command, falling back to the localized off label.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel) {
        chOut1CommandOff = mainView.findViewById(R.id.et_params_relay_quartet_out1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_off) : channelCommand.getAlias();

        chOut1CommandOff.setText(commandTitle);
    }

    /**
     * Loads parameter -101 as output 1's on tag. A missing parameter or a five-space title falls
     * back to the alias, the output 1 name and the on word; alias Hall and name Lamp give Hall
     * Lamp followed by that word.
     */
    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -101, controller.getParameters());
        String speechTagOn = " ";

        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOn = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out1 = getOut1Name();
            // this.speechTagOn is the localized word; the plain name is the local tag being built.
            speechTagOn = controllerTitle + " " + out1 + " " + this.speechTagOn;
        }


        // An empty stored title is shown as a single space instead.
        if (speechTagOn.equals(""))
            speechTagOn = " ";

        etSpeechTagOut1On.setText(speechTagOn);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1's off tag from parameter -102, with the same fallback and empty-title rule using
     * the off word.
     */
    private void initEditTextSpeechTagOut1Off() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -102, controller.getParameters());
        String speechTagOff = " ";
        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOff = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out1 = getOut1Name();
            speechTagOff = controllerTitle + " " + out1 + " " + this.speechTagOff;
        }


        if (speechTagOff.equals(""))
            speechTagOff = " ";

        etSpeechTagOut1Off.setText(speechTagOff);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCommandsViewsOfChOut2(String systemKey) {
        // Channel number 1 is output 2.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) {
            return;
        }

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
    }

    /**
     * Output 2's on-command title: the OutOn alias or the localized on label.
     */
    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {
        chOut2CommandOn = mainView.findViewById(R.id.et_params_relay_quartet_out2_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) : channelCommand.getAlias();

        chOut2CommandOn.setText(commandTitle);
    }

    /**
     * Output 2's off-command title: the OutOff alias or the localized off label.
     */
    private void initEditTextChOut2CommandOff(String systemKey, Channel channel) {
        chOut2CommandOff = mainView.findViewById(R.id.et_params_relay_quartet_out2_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_off) : channelCommand.getAlias();

        chOut2CommandOff.setText(commandTitle);
    }

    /**
     * Output 2's on tag from parameter -103, defaulting to alias, output 2 name and the on word.
     */
    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -103, controller.getParameters());
        String speechTagOn = " ";

        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOn = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out2 = getOut2Name();
            speechTagOn = controllerTitle + " " + out2 + " " + this.speechTagOn;
        }


        if (speechTagOn.equals(""))
            speechTagOn = " ";

        etSpeechTagOut2On.setText(speechTagOn);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2's off tag from parameter -104, defaulting to alias, output 2 name and the off word.
     */
    private void initEditTextSpeechTagOut2Off() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -104, controller.getParameters());
        String speechTagOff = " ";
        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOff = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out2 = getOut2Name();
            speechTagOff = controllerTitle + " " + out2 + " " + this.speechTagOff;
        }


        if (speechTagOff.equals(""))
            speechTagOff = " ";

        etSpeechTagOut2Off.setText(speechTagOff);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCommandsViewsOfChOut3(String systemKey) {
        // Channel number 2 is output 3.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel == null) {
            return;
        }

        initEditTextChOut3CommandOn(systemKey, channel);
        initEditTextChOut3CommandOff(systemKey, channel);
    }

    /**
     * Output 3's on-command title, with the same alias or default label choice.
     */
    private void initEditTextChOut3CommandOn(String systemKey, Channel channel) {
        chOut3CommandOn = mainView.findViewById(R.id.et_params_relay_quartet_out3_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) : channelCommand.getAlias();

        chOut3CommandOn.setText(commandTitle);
    }

    /**
     * Output 3's off-command title, with the same alias or default label choice.
     */
    private void initEditTextChOut3CommandOff(String systemKey, Channel channel) {
        chOut3CommandOff = mainView.findViewById(R.id.et_params_relay_quartet_out3_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_off) : channelCommand.getAlias();

        chOut3CommandOff.setText(commandTitle);
    }

    /**
     * Output 3's on tag from parameter -105, with the usual five-space and empty-title rules.
     */
    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -105, controller.getParameters());
        String speechTagOn = " ";

        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOn = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out3 = getOut3Name();
            speechTagOn = controllerTitle + " " + out3 + " " + this.speechTagOn;
        }


        if (speechTagOn.equals(""))
            speechTagOn = " ";

        etSpeechTagOut3On.setText(speechTagOn);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3's off tag from parameter -106, with the same rules.
     */
    private void initEditTextSpeechTagOut3Off() {
        etSpeechTagOut3Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -106, controller.getParameters());
        String speechTagOff = " ";
        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOff = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out3 = getOut3Name();
            speechTagOff = controllerTitle + " " + out3 + " " + this.speechTagOff;
        }


        if (speechTagOff.equals(""))
            speechTagOff = " ";

        etSpeechTagOut3Off.setText(speechTagOff);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCommandsViewsOfChOut4(String systemKey) {
        // Channel number 3 is output 4.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel == null) {
            return;
        }

        initEditTextChOut4CommandOn(systemKey, channel);
        initEditTextChOut4CommandOff(systemKey, channel);
    }

    /**
     * Output 4's on-command title.
     */
    private void initEditTextChOut4CommandOn(String systemKey, Channel channel) {
        chOut4CommandOn = mainView.findViewById(R.id.et_params_relay_quartet_out4_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_on) : channelCommand.getAlias();

        chOut4CommandOn.setText(commandTitle);
    }

    /**
     * Output 4's off-command title.
     */
    private void initEditTextChOut4CommandOff(String systemKey, Channel channel) {
        chOut4CommandOff = mainView.findViewById(R.id.et_params_relay_quartet_out4_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands = ChannelCommandsManager.getInstance().
                getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 channelCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle = channelCommand == null || channelCommand.getAlias().equals("") ?
                r.getString(R.string.controllers_but_off) : channelCommand.getAlias();

        chOut4CommandOff.setText(commandTitle);
    }

    /**
     * Output 4's on tag from parameter -107.
     */
    private void initEditTextSpeechTagOut4On() {
        etSpeechTagOut4On = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_on);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -107, controller.getParameters());
        String speechTagOn = " ";

        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOn = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out4 = getOut4Name();
            speechTagOn = controllerTitle + " " + out4 + " " + this.speechTagOn;
        }


        if (speechTagOn.equals(""))
            speechTagOn = " ";

        etSpeechTagOut4On.setText(speechTagOn);
        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4's off tag from parameter -108.
     */
    private void initEditTextSpeechTagOut4Off() {
        etSpeechTagOut4Off = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_off);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -108, controller.getParameters());
        String speechTagOff = " ";
        if (param != null && !param.getTitle().equals("     ")) {
            speechTagOff = param.getTitle();
        } else {
            String controllerTitle = controller.getAlias();
            String out4 = getOut4Name();
            speechTagOff = controllerTitle + " " + out4 + " " + this.speechTagOff;
        }


        if (speechTagOff.equals(""))
            speechTagOff = " ";

        etSpeechTagOut4Off.setText(speechTagOff);
        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Returns an empty map when hardware parameters are disabled, which also keeps getFlagsByte
     * from reading unbound checkboxes. Otherwise it holds the mode parameter, parameters 1 to 16
     * for the four outputs and, when a helper exists and the firmware supports it, the energy
     * monitor mode parameter.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if(hardwareParamsDisable)
            return new HashMap<>();

        Map<Integer, Integer> mapParams = new HashMap<>();

        // Channel number 0 is passed to the mode byte helper; the result also carries sensor bits
        // and flags.
        int paramMode = getModeAndFlags(0);
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, paramMode);

        mapParams.put(1, getOut1TypeValue());
        mapParams.put(2, getOut1DelayOnValue());
        mapParams.put(3, getOut1DelayOffValue());
        mapParams.put(4, getOut1InitValue());

        mapParams.put(5, getOut2TypeValue());
        mapParams.put(6, getOut2DelayOnValue());
        mapParams.put(7, getOut2DelayOffValue());
        mapParams.put(8, getOut2InitValue());

        mapParams.put(9, getOut3TypeValue());
        mapParams.put(10, getOut3DelayOnValue());
        mapParams.put(11, getOut3DelayOffValue());
        mapParams.put(12, getOut3InitValue());

        mapParams.put(13, getOut4TypeValue());
        mapParams.put(14, getOut4DelayOnValue());
        mapParams.put(15, getOut4DelayOffValue());
        mapParams.put(16, getOut4InitValue());

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ?
                null : energyMonitorHelpers.get(0);
        // The helper's own parameter number is used, so the energy monitor key can differ from the
        // 1 to 16 range.
        if(energyMonitorHelper != null) {
            if(FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
                int paramNumber = energyMonitorHelper.getNumberParamOfModeEnergyMonitor();
                int valueParamUsed = getParamEnergyMonitorUsed();
                mapParams.put(paramNumber, valueParamUsed);
            }
        }

        return mapParams;
    }

    /**
     * Checks again against the controller held by ControllersManager, and returns 0 when the
     * helper, the controller, firmware support or the stored parameter is missing. With hardware
     * parameters enabled, it merges the checkbox state into the stored value; otherwise it returns
     * the stored value unchanged.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = energyMonitorHelpers.size() == 0 ?
                null : energyMonitorHelpers.get(0);

        if(energyMonitorHelper == null)
            return 0;

        // This local controller shadows the field; the field supplies only the identifier used for
        // the lookup.
        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(this.controller.getIdentifier());
        if(controller == null)
            return 0;

        int currentFirmware = controller.getFirmwareVersion();
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(currentFirmware))
            return 0;

        if(hardwareParamsDisable) {
            ControllersParameter param = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return param == null ? 0 : param.getValue();
        }

        ControllersParameter param = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
        return param == null ? 0 :
                energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(param.getValue(), isEnergyMonitorUsed());
    }

    /**
     * False whenever the checkbox was never bound, for example with hardware parameters disabled
     * or firmware without an energy monitor.
     */
    private boolean isEnergyMonitorUsed() {
        return chbEnergyMonitor != null && chbEnergyMonitor.isChecked();
    }

    /**
     * Packs two bytes, the mode byte first and the flags byte second, and lets
     * Converter.byteArrayToInt combine them with its flag set to false. The mode byte carries the
     * selected sensor type bits added by the helper.
     */
    private int getModeAndFlags(int channelNumber) {
        byte[] modeBytes = new byte[2];

        byte modeByte = ControllersParametersHelper.getModeByte(channelNumber);
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(
                modeByte, getSelectedSensorTypeFromSpinner());

        byte flagsByte = getFlagsByte();

        modeBytes[0] = modeByte;
        modeBytes[1] = flagsByte;

        return Converter.byteArrayToInt(modeBytes, false);
    }

    /**
     * Builds the flags from zero in a fixed chain, each step taking the byte from the one before.
     * Internet-control-disabled is set when its box is unchecked, diode on/off when the ModBus box
     * is checked, and scenarios-disabled when that box is unchecked.
     */
    private byte getFlagsByte() {
        boolean disableInternetControl = !chbInternetControl.isChecked();
        byte byteWithFlagInternetControl = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte((byte) 0, disableInternetControl);

        boolean enableModBusControl = chbModBusControl.isChecked();
        byte byteWithFlagDiodeControl = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(byteWithFlagInternetControl, enableModBusControl);

        byte value = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(byteWithFlagDiodeControl, !chbScenarios.isChecked());

        return value;
    }

    /**
     * Each type getter passes false for modeTrigger, so the impulse value 1 is always added and
     * only the lock value 4 depends on the spinner position.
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

    private int getOut4TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut4Type));
    }

    /**
     * Output 1's delay-on in tenths of a second for parameter 2.
     */
    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Converts output 1's initial-state position back into the value stored under parameter 4.
     */
    private int getOut1InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(
                getValueOfSpinnerItem(chOut1InitValue));
    }

    /**
     * Output 2's delay-on in tenths for parameter 6.
     */
    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    /**
     * Output 2's initial-state value for parameter 8.
     */
    private int getOut2InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(
                getValueOfSpinnerItem(chOut2InitValue));
    }

    /**
     * Output 3's delay-on in tenths for parameter 10.
     */
    private int getOut3DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    /**
     * Output 3's initial-state value for parameter 12.
     */
    private int getOut3InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(
                getValueOfSpinnerItem(chOut3InitValue));
    }

    /**
     * Output 4's delay-on in tenths for parameter 14.
     */
    private int getOut4DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    private int getOut4DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    /**
     * Output 4's initial-state value for parameter 16.
     */
    private int getOut4InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(
                getValueOfSpinnerItem(chOut4InitValue));
    }

    /**
     * Returns the position of the selection, not its text; the callers convert it.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses seconds and converts them to tenths, truncating toward zero: 2.5 gives 25 and 0.0
     * gives 0. Unparseable text, including an empty field, is logged and saved as 0.
     */
    private int getValueOfTimeEditTextItem(EditText edText) {
        String edString = edText.getText().toString();
        int valueOfTimeInt = 0;

        try {
            double valueOfTime = Double.valueOf(edString);
            valueOfTime = (valueOfTime * 10.0d);
            valueOfTimeInt = (int) valueOfTime;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + edString + ", exception = " + e);
        }

        return valueOfTimeInt;
    }

    /**
     * Collects string parameters: output names under -1 to -4, up to three sensor or energy names
     * under -13 to -15, the speech status, the connection tags and the per-output tags. This runs
     * even when hardware parameters are disabled; spSensorType is then null, so the sensor type
     * falls back to 15 and isEnergyMonitorUsed returns false.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> mapParams = new HashMap<>();

        String out1Name = getOut1Name();
        mapParams.put(-1, out1Name);

        String out2Name = getOut2Name();
        mapParams.put(-2, out2Name);

        String out3Name = getOut3Name();
        mapParams.put(-3, out3Name);

        String out4Name = getOut4Name();
        mapParams.put(-4, out4Name);

        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        boolean sensorPresent = ModeSensorHelper.isSensorPresent(selectedSensorType);
        // A present sensor takes precedence. Energy names are used only when no sensor is present
        // and the monitor is checked; with neither, keys -13 to -15 are left out.
        if(sensorPresent) {
            String sensor1Name = getSensor1Name(selectedSensorType);
            mapParams.put(-13, sensor1Name);
            String sensor2Name = getSensor2Name(selectedSensorType);
            mapParams.put(-14, sensor2Name);
            String sensor3Name = getSensor3Name(selectedSensorType);
            mapParams.put(-15, sensor3Name);
        } else if(isEnergyMonitorUsed()){
            String sensor1Name = getPowerDefaultName();
            mapParams.put(-13, sensor1Name);
            String sensor2Name = getVoltageDefaultName();
            mapParams.put(-14, sensor2Name);
            String sensor3Name = getAmperageDefaultName();
            mapParams.put(-15, sensor3Name);
        }

        String paramSpeechOn = getParamValueSpeechEnable();
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, paramSpeechOn);

        Map<Integer, String> mapSpeechTagsOfConnection = getSpeechTagsOfConnection();
        mapParams.putAll(mapSpeechTagsOfConnection);
        Map<Integer, String> mapSpeechTagsOfChannels = getSpeechTagsOfChannels();
        mapParams.putAll(mapSpeechTagsOfChannels);

        return mapParams;
    }

    /**
     * Output k's tags go to -(99 + 2k) for on and -(100 + 2k) for off; output 3 gives -105 and
     * -106.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> mapSpeechTags = new HashMap<>();

        String speechOnOut1 = getSpeechTagOut1On();
        mapSpeechTags.put(-101, speechOnOut1);
        String speechOffOut1 = getSpeechTagOut1Off();
        mapSpeechTags.put(-102, speechOffOut1);

        String speechOnOut2 = getSpeechTagOut2On();
        mapSpeechTags.put(-103, speechOnOut2);
        String speechOffOut2 = getSpeechTagOut2Off();
        mapSpeechTags.put(-104, speechOffOut2);

        String speechOnOut3 = getSpeechTagOut3On();
        mapSpeechTags.put(-105, speechOnOut3);
        String speechOffOut3 = getSpeechTagOut3Off();
        mapSpeechTags.put(-106, speechOffOut3);

        String speechOnOut4 = getSpeechTagOut4On();
        mapSpeechTags.put(-107, speechOnOut4);
        String speechOffOut4 = getSpeechTagOut4Off();
        mapSpeechTags.put(-108, speechOffOut4);

        return mapSpeechTags;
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

    private String getSpeechTagOut4On() {
        return etSpeechTagOut4On.getText().toString();
    }

    private String getSpeechTagOut4Off() {
        return etSpeechTagOut4Off.getText().toString();
    }

    /**
     * The speech status is saved as one of two fixed strings, not as a number.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    /**
     * Connection tags are keyed by the helper's connected and disconnected parameter numbers, the
     * same ones used when loading them.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> mapSpeechTagsConnection = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        mapSpeechTagsConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);
        String speechTagDisconnected = getSpeechTagDisconnected();
        mapSpeechTagsConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return mapSpeechTagsConnection;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Live text of the name field, used both for saving and for building default speech tags.
     */
    private String getOut1Name() {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name() {
        return chOut2Name.getText().toString();
    }

    private String getOut3Name() {
        return chOut3Name.getText().toString();
    }

    private String getOut4Name() {
        return chOut4Name.getText().toString();
    }

    /**
     * Default names for channels 1, 2 and 3 of the selected sensor type come from
     * ModeSensorHelper.
     */
    private String getSensor1Name(byte selectedSensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 1, selectedSensorType);
    }

    private String getSensor2Name(byte selectedSensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 2, selectedSensorType);
    }

    private String getSensor3Name(byte selectedSensorType) {
        return ModeSensorHelper.getDefaultChannelName((byte) 3, selectedSensorType);
    }

    /**
     * Localized default names for the three energy monitor readings, used under -13 to -15.
     */
    private String getPowerDefaultName() {
        return AppCore.getContext().getString(R.string.controllers_channel_power);
    }

    private String getVoltageDefaultName() {
        return AppCore.getContext().getString(R.string.controllers_channel_voltage);
    }

    private String getAmperageDefaultName() {
        return AppCore.getContext().getString(R.string.controllers_channel_amperage);
    }

    /**
     * Keys 0 to 3 are channel numbers, and each list holds the on title followed by the off title.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> mapCommands = new HashMap<>();
        mapCommands.put(0, getChOut1CommandsTitlesUsualMode());
        mapCommands.put(1, getChOut2CommandsTitlesUsualMode());
        mapCommands.put(2, getChOut3CommandsTitlesUsualMode());
        mapCommands.put(3, getChOut4CommandsTitlesUsualMode());
        return mapCommands;
    }

    /**
     * When the command fields were never bound, reading them throws; the exception is logged and
     * an empty list is returned.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> titlesOfCommands = new ArrayList<>();
        try {
            titlesOfCommands.add(chOut1CommandOn.getText().toString());
            titlesOfCommands.add(chOut1CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
        }
        return titlesOfCommands;
    }

    /**
     * Output 2's on and off titles, empty when the fields are unbound.
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> titlesOfCommands = new ArrayList<>();
        try {
            titlesOfCommands.add(chOut2CommandOn.getText().toString());
            titlesOfCommands.add(chOut2CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + e);
        }
        return titlesOfCommands;
    }

    /**
     * Output 3's on and off titles, empty when the fields are unbound.
     */
    private ArrayList<String> getChOut3CommandsTitlesUsualMode() {
        ArrayList<String> titlesOfCommands = new ArrayList<>();
        try {
            titlesOfCommands.add(chOut3CommandOn.getText().toString());
            titlesOfCommands.add(chOut3CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + e);
        }
        return titlesOfCommands;
    }

    /**
     * Output 4's on and off titles, empty when the fields are unbound.
     */
    private ArrayList<String> getChOut4CommandsTitlesUsualMode() {
        ArrayList<String> titlesOfCommands = new ArrayList<>();
        try {
            titlesOfCommands.add(chOut4CommandOn.getText().toString());
            titlesOfCommands.add(chOut4CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
        }
        return titlesOfCommands;
    }

    /**
     * The alias is stored first so later name edits are placed next to the new alias. An empty
     * previous alias is put in front of all ten tags; otherwise it is replaced there as a whole
     * word.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        controllerAlias = newAlias;

        if (prevAlias.equals(""))
            addNewAliasToSpeechTags(newAlias);
        else
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
    }

    /**
     * No allowable values are offered for these channels; the map is always empty.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Puts the alias in front of the connection tags and then each output's tags. An exception
     * stops the remaining fields and is logged.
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
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /**
     * Example: alias Garage on tag on gives Garage on; an empty tag gives Garage followed by a
     * trailing space.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String newAlias) {
        editText.setText(newAlias + " " + editText.getText().toString());
    }


    /**
     * Trims both aliases once, then applies the whole-word replacement to the connection tags, all
     * four on tags and all four off tags.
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
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /**
     * Same whole-word replacement as the name watcher: Garage door open becomes Shed door open
     * when Garage is renamed Shed, while Garages stays untouched.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText,
                                                                                  String prevAlias,
                                                                                  String newAlias) {
        String speechTag = " " + editText.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        editText.setText(speechTag);
    }

    /**
     * Adds 1 for impulse mode and 4 when position 0 is selected. With modeTrigger false, position
     * 0 yields 5 and position 1 yields 1.
     */
    private int getTypeValueBySpinnerValue(boolean modeTrigger, int selectedItemPosition) {
        int typeValue = 0;

        boolean modeImpulse = !modeTrigger;
        if (modeImpulse) {
            typeValue |= 1;
        }

        boolean needLockOnBlock = selectedItemPosition == 0;
        if (needLockOnBlock) {
            typeValue |= 4;
        }

        return typeValue;
    }

    /**
     * Always 0 for this panel.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Always false: this panel never waits for parameters from the device.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Controller time updates are ignored by this panel.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> parsedTimeAndID) {

    }

    /**
     * Parameter updates are ignored; the widgets keep what was loaded at construction.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {

    }

    /**
     * Channel state changes are ignored by this panel.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsStates) {

    }

    /**
     * Always returns an empty string.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Channel groups are not handled here.
     */
    @Override
    public void addChannelsGroups(Collection<String> addingGroups) {
    }

    /**
     * Removing channel groups is likewise not handled.
     */
    @Override
    public void removeChannelsGroups(Collection<String> removingGroups) {
    }
}
