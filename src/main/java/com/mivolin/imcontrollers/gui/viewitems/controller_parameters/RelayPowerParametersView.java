/*
 * Builds the settings form for a controller that has an output channel (number 0) and a button
 * input channel (number 1). It fills the form from the controller's parameters, channels and
 * stored channel commands, and turns the edited widgets back into maps when the getAll overrides
 * are called. The constructor runs initObjects, which prepares resources, adapters and default
 * strings, and then initViews, which inflates the layout and wires each widget. initViews depends
 * on the state that initObjects sets. While the user edits, text watchers and
 * onControllerAliasChanged keep the speech tags in step with the controller and channel names.
 * When hardwareParamsDisable is set, the hardware sections are hidden and
 * getAllControllerParameters returns an empty map.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.DE2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.KS621Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffPowerHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffPowerR2Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Socket100_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses inherited members such as controller, inflater, parentViewGroup, hardwareParamsDisable,
 * etFocusChangeListener and showHelpInfo. The overrides near the end of the class are where the
 * edited values leave this view, as numeric parameters, UI strings and command titles.
 */
public class RelayPowerParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_c" + RelayPowerParametersView.class.getSimpleName();

    /**
     * Prefix for every log line this class writes through MivoLinLogWriter, so the entries can be
     * traced back to the method named after it.
     */
    private static final String TAG_LOG = "cRelayPowerParametersView ";

    /**
     * Scale between stored delay values and the decimal text shown in the delay fields.
     * initEditTextOfParamWithNotZeroValue shows a stored 25 as "2.5", and
     * getValueOfTimeEditTextItem turns "2.5" back into 25.
     */
    private static final int CHANNEL_VALUE_RATIO = 10;

    private View mainView;

    /**
     * Assigned only in the branch of initViews where hardwareParamsDisable is false.
     * getFlagsByteOfControl reads them, which is why getAllControllerParameters skips the hardware
     * map when that flag is set.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * All three stay null when hardwareParamsDisable is set, because their init methods either
     * return early or are not called in that case.
     */
    private Spinner spChOutType;
    private Spinner spChOutInitValue;
    private Spinner spSensorType;

    /**
     * The two delay fields stay null when hardware parameters are disabled. The two channel name
     * fields are always assigned, because the speech tags and UI parameters depend on them.
     */
    private EditText etChOutDelayOn;
    private EditText etChOutDelayOff;
    private EditText etRelayChOutName;
    private EditText etRelayChInButtonName;

    /**
     * Assigned only when an active system key exists and the matching channel (0 for the output, 1
     * for the button) is found. Otherwise they stay null, and the command-title getters fall back
     * to an empty list.
     */
    private EditText etOutChannelCommandOnModeRelay;
    private EditText etOutChannelCommandOffModeRelay;
    private EditText etInButtonCommandActiveModeRelay;
    private EditText etInButtonCommandInactiveModeRelay;

    /**
     * The speech widgets are assigned whatever hardwareParamsDisable says, so getAllUiParameters
     * can read them in every case.
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private EditText etSpeechTagInButtonOn;
    private EditText etSpeechTagInButtonOff;

    /**
     * Last words of the default output and button speech tags. When no stored tag exists, they are
     * appended after the controller alias and the channel name.
     */
    private String speechTagOn;
    private String speechTagOff;
    private String speechTagButPressed;
    private String speechTagButUnpressed;

    /**
     * Current controller alias. onControllerAliasChanged updates it, and the channel-name watchers
     * search for it to decide where a new channel name goes in a speech tag.
     */
    private String controllerAlias;

    /**
     * Resources of the view's context. Set first in initObjects because most later init methods
     * read strings and arrays through it.
     */
    private Resources r;

    /**
     * Working list built from cloneControllerParameter results. The hardware widgets (type,
     * delays, initial value, control checkboxes) read from this list, while the speech and
     * sensor-type code reads controller.getParameters() directly.
     */
    private ArrayList<ControllersParameter> controllerParams;

    /**
     * Labels for the two delay fields. The output type spinner listener switches between the
     * impulse pair and the trigger pair.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Adapters passed to initSpinner. The selected position, not the title text, is what the
     * getters later convert into parameter values.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * Clickable headers that expand and collapse the output and button sections.
     */
    private TextView tvChInButton;
    private TextView tvChOut;

    // -128: sensor type not read yet
    private byte prevSelectedSensorType = -128;
    /**
     * Maps each sensor title shown in spSensorType to its sensor-type byte. An empty map hides the
     * sensor section through showSensorTypeContainer in initViews.
     */
    private LinkedHashMap<String, Byte> sensorsTypes;

    /**
     * Chevron icons placed at the right edge of the section headers to show whether a section is
     * open.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * initObjects must run before initViews, because the views read the adapters, sensor map,
     * titles, default speech words and controllerAlias that initObjects prepares.
     */
    public RelayPowerParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                    Controller controller, final Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();

        initViews();
    }

    /**
     * Order matters here. r is needed by the string and adapter helpers, and initSensorsTypes must
     * run before initSpinnerAdaptersSensorType, which builds its titles from sensorsTypes.
     */
    private void initObjects() {
        r = getContext().getResources();

        initSensorsTypes();

        initControlParams();

        // Loaded before initViews because the type spinner listener sets these titles on every
        // selection.
        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();

        initSpinnerAdapterInitValue();

        initSpinnerAdapterInLinkMode();

        initSpinnerAdaptersSensorType();

        initArrowsDrawables();

        // Loaded before initViews because the output and button speech tag init methods append
        // these words to their defaults.
        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();
    }

    private void initSensorsTypes() {
        // Picks the sensor title-to-byte map by controller type. The types grouped under one case
        // share the same sensor options.
        switch (controller.getType()) {
            case RelaySonoffPower:
            case RelaySonoffPowerHttp:
                sensorsTypes = RelaySonoffPowerHelper.SENSOR_TYPES;
                break;

            case RelaySonoffPowerR2:
            case RelaySonoffPowerR2Http:
            case BW_SHP2:
            case BW_SHP6:
            case BW_SHP6_15:
            case BW_SHP8:
                sensorsTypes = RelaySonoffPowerR2Helper.SENSOR_TYPES;
                break;

            case SmartWallSocket_KS621:
                sensorsTypes = KS621Helper.SENSOR_TYPES;
                break;

            case SmartSocket_DE2:
                sensorsTypes = DE2Helper.SENSOR_TYPES;
                break;

            case Socket100_1M:
                sensorsTypes = Socket100_1mHelper.SENSOR_TYPES;
                break;

            // Any other type gets an empty map. The sensor container is then hidden, and the
            // sensor spinner, if it is set up, is disabled because its adapter has no entries.
            default:
                sensorsTypes = new LinkedHashMap<>();
                break;
        }
    }

    private void initControlParams() {
        // When the controller has no parameters, the list stays empty. The init methods that look
        // up numbers 1 to 4 guard against a null result and then leave their widget unfilled.
        controllerParams = new ArrayList<>();

        for (ControllersParameter controllersParameter : controller.getParameters()) {
            controllerParams.add(ControllersParametersHelper.cloneControllerParameter(controllersParameter));
        }
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        // The order of these titles matters: the type listener and getTypeValueBySpinnerValue
        // treat position 0 and position 1 differently.
        List<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);

        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // ControllersParametersHelper maps positions in this list to and from stored values
        // through getPositionByInitValue and getInitValueByPosition, so the array order must match
        // those helpers.
        List<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLinkMode() {
        List<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_relay_in_channels_link_rollet_mode)));

        ArrayAdapter<String> spinnerArrayAdapterInLinkMode = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, list);

        spinnerArrayAdapterInLinkMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdaptersSensorType() {
        // The titles are derived from sensorsTypes, so getSelectedSensorTypeFromSpinner can map
        // the selected title back to its byte with sensorsTypes.get.
        ArrayList<String> titlesOfsensorType = ModeSensorHelper.getTitlesOfSensors(sensorsTypes);

        spArrayAdapterSensorType = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, titlesOfsensorType);

        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Both chevrons are created once here and reused by the two section headers.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
        speechTagButPressed = r.getString(R.string.speech_tag_but_pressed);
        speechTagButUnpressed = r.getString(R.string.speech_tag_but_unpressed);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added through addView. mainView is the root
        // for all later findViewById calls on the form.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_power, parentViewGroup, false);

        addView(mainView);

        // With hardware parameters disabled, the control and sensor containers are hidden and
        // their widgets are never looked up, so those fields stay null.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();

            initTextViewIp();

            initCheckBoxScenarios();

            initSpinnerSensorType();
            initButSensorTypeInfo();
        }

        // The sensor section shows only when hardware parameters are enabled, the firmware check
        // passes and the controller type has at least one sensor type. In the disabled case this
        // sets the same GONE as above.
        boolean showSensorTypeContainer = !hardwareParamsDisable
                && FirmwareHelper.isFirmwareWithSensor_SonoffPower(controller.getFirmwareVersion())
                && sensorsTypes.size() > 0;
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(
                showSensorTypeContainer ? View.VISIBLE : View.GONE);

        // The speech checkbox is wired before the tag fields because it sets the visibility of
        // their containers. Those containers come from the layout, so the tag EditTexts need not
        // exist yet.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut();
        initEditTextDelayOffChOut();

        initSpinnerTypeChOut();
        initSpinnerInitValueChOut();

        // Channel names must be filled before the speech tag fields, because the default output
        // and button tags are built from getOutChannelName and getInButtonName.
        initEditTextRelayChOutName();
        initEditTextRelayChInButtonName();

        // The command fields may stay unassigned here when there is no active system key or the
        // channel is missing.
        initCommandsViews();

        initLlChOut();
        initLlChInButton();

        // These run last among the speech fields. The default tags read the name fields filled
        // above, and the name watchers write into these fields once the user edits a name.
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();
        initEditTextSpeechTagInButtonOn();
        initEditTextSpeechTagInButtonOff();

        // Applied after every widget is in place, so the font replacement covers the whole
        // inflated tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChOut() {
        // The header starts with the down chevron. Each click toggles the section's visibility and
        // swaps the chevron to match.
        tvChOut = findViewById(R.id.tv_relay_sonoff_power_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is based on the container's current visibility, not on a stored flag,
                // so it works from whatever visibility the layout gives the section at start.
                if (findViewById(R.id.ll_relay_sonoff_power_param_out_container).getVisibility() == View.VISIBLE) {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_relay_sonoff_power_param_out_container).setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_relay_sonoff_power_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLlChInButton() {
        // Same toggle as the output header, applied to the button section and its own container.
        tvChInButton = findViewById(R.id.tv_relay_sonoff_power_param_in1_container);
        tvChInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_relay_sonoff_power_param_in1_container).getVisibility() == View.VISIBLE) {
                    tvChInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_relay_sonoff_power_param_in1_container).setVisibility(View.GONE);
                } else {
                    tvChInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_relay_sonoff_power_param_in1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSpinnerTypeChOut() {
        // With hardware parameters disabled, the type row is hidden and spChOutType stays null.
        // getOutTypeValue is then never reached, because getAllControllerParameters returns an
        // empty map.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_power_ch1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spChOutType = mainView.findViewById(R.id.params_relay_sonoff_power_ch1_relay_type);

        // Parameter number 1 holds the output type, and getParameters writes it back under the
        // same key.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controllerParams);
        if (param == null)
            return;

        // Impulse types select position 0 and all others position 1. When saving,
        // getTypeValueBySpinnerValue turns position 0 into 5 and position 1 into 1.
        int positionOfType = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;

        initSpinnerType(spChOutType, positionOfType);

        // The listener is attached after setSelection. It is the only code here that shows or
        // hides the off-command row and sets the delay titles, so those follow whichever position
        // the spinner reports.
        spChOutType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                // Position 1 is the non-impulse choice: it shows the off-command row and uses the
                // trigger delay titles. Position 0 hides that row and uses the impulse titles.
                if (position == 1) {
                    showOffTitleOut();
                    setDelayOnOffTitlesForTriggerMode();
                } else {
                    hideOffTitleOut();
                    setDelayOnOffTitlesForImpulseMode();
                }

                spChOutType.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Only the off-command row is toggled. The on-command row stays visible in both modes.
     */
    private void hideOffTitleOut() {
        mainView.findViewById(R.id.params_relay_sonoff_power_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut() {
        mainView.findViewById(R.id.params_relay_sonoff_power_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Used for position 1 of the output type spinner.
     */
    private void setDelayOnOffTitlesForTriggerMode() {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_sonoff_power_ch1_delay_on_title);
        textView.setText(delayOnTitleTriggerTitle);

        textView = mainView.findViewById(R.id.tv_params_relay_sonoff_power_ch1_delay_off_title);
        textView.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Used for position 0 of the output type spinner.
     */
    private void setDelayOnOffTitlesForImpulseMode() {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_sonoff_power_ch1_delay_on_title);
        textView.setText(delayOnTitleImpulseTitle);

        textView = mainView.findViewById(R.id.tv_params_relay_sonoff_power_ch1_delay_off_title);
        textView.setText(delayOffTitleImpulseTitle);
    }

    private void initSpinnerInitValueChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_power_ch1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spChOutInitValue = mainView.findViewById(R.id.params_relay_sonoff_power_ch1_relay_initial_state);

        // Parameter number 4 holds the initial output state. getPositionByInitValue maps its value
        // to a spinner position, and getOutInitValue maps the position back when saving.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controllerParams);
        if (param == null)
            return;

        int positionOfValue = ControllersParametersHelper.getPositionByInitValue(param.getValue());

        initSpinnerInitValues(spChOutInitValue, positionOfValue);
    }

    /**
     * Thin wrappers that pick the adapter; the clamping of the position happens in initSpinner.
     */
    private void initSpinnerType(Spinner spinner, int positionOfValue) {
        initSpinner(spinner, spinnerArrayAdapterTypes, positionOfValue);
    }

    private void initSpinnerInitValues(Spinner spinner, int positionOfValue) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, positionOfValue);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int positionOfValue) {
        spinner.setAdapter(arrayAdapter);
        // Positions past the end of the adapter fall back to 0. With two items, a position of 2 or
        // 3 selects item 0. Negative positions are passed on unchanged.
        spinner.setSelection(positionOfValue >= arrayAdapter.getCount() ? 0 : positionOfValue);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        // All three control checkboxes decode the same mode value from controllerParams, each
        // through its own helper.
        int mode = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean enableInternetDisable = ControllersParametersHelper.isEnableInternetControl(mode);

        // The checkbox shows the isEnableInternetControl result. getFlagsByteOfControl inverts the
        // checkbox when it writes the internet-control disable flag.
        chbInternetControl.setChecked(enableInternetDisable);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus checkbox is the widget with id params_diode, and its checked state later
        // drives the diode flag in getFlagsByteOfControl.
        chbModBusControl = mainView.findViewById(R.id.params_diode);

        int mode = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean enableModBusDisable = ControllersParametersHelper.isEnableModBusControl(mode);

        chbModBusControl.setChecked(enableModBusDisable);
    }

    private void initTextViewIp() {
        // Reads the controller's home-network IP from ControllersManager for display only; nothing
        // in this class writes it back.
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String ipText = "IP " + ip;

        TextView textView = mainView.findViewById(R.id.params_ip);
        textView.setText(ipText);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        int mode = ControllersParametersHelper.getValueOfModeParam(controllerParams);
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(mode);

        chbScenarios.setChecked(enableScenarios);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        // The speech state comes from controller.getParameters(), not from controllerParams. It is
        // saved as the speech_enable or speech_disable string in getAllUiParameters.
        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        // The stored state is applied to the tag containers before the listener is attached, so
        // loading the form does not trigger the voice-notification warning.
        setVisibilityForAllSpeechElements(speechEnable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // The warning appears only when speech is turned on while voice notifications are
                // disabled in the app preferences. Turning speech off never warns.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        // A missing parameter or the blank title checked here means there is no stored tag. The
        // default then becomes the controller alias plus the connected word; any other title is
        // shown as stored.
        String speechTagConnect = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected)
                : speechAlias.getTitle();

        etSpeechTagConnected.setText(speechTagConnect);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        // Same rule as the connected tag, with the disconnected word as the default ending.
        String speechTagDisconnected = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected)
                : speechAlias.getTitle();

        etSpeechTagDisconnected.setText(speechTagDisconnected);
    }

    /**
     * Shows or hides the connect and disconnect rows, the four channel tag rows and the
     * explanation text together, so the whole speech block follows the checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_in_button_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_in_button_speech_tag_off_container).setVisibility(visibility);
    }

    private void initEditTextDelayOnChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_power_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOn = mainView.findViewById(R.id.params_relay_sonoff_power_ch1_delay_on);

        // Parameter number 2 holds the on delay, shown divided by CHANNEL_VALUE_RATIO and saved
        // back under key 2 by getParameters.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOn, 2);

        // Sets a numeric keyboard with a decimal point; the watcher added next enforces the
        // accepted format.
        etChOutDelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The watcher is added after the loaded value was set. The loaded text is therefore not
        // checked, and the watcher's remembered text starts empty.
        etChOutDelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // Each call returns a new watcher, so the on and off delay fields each keep their own
        // previousText, the last accepted text of that field.
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is allowed and resets the remembered text. A rejected edit right
                // after this clears the field again.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone 0 also resets the remembered text before the checks. If 0 were rejected,
                // the field would be cleared rather than put back to an older value.
                if (s.toString().equals("0"))
                    previousText = "";

                // Both helper checks must pass for the text to be kept; otherwise the whole text
                // is replaced with previousText. That replace fires this watcher again, which
                // either accepts previousText or, if it is empty, returns at the length check.
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }
        };
    }

    private void initEditTextDelayOffChOut() {
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_sonoff_power_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etChOutDelayOff = mainView.findViewById(R.id.params_relay_sonoff_power_ch1_delay_off);

        // Parameter number 3 holds the off delay and is saved back under key 3.
        initEditTextOfParamWithNotZeroValue(etChOutDelayOff, 3);

        etChOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etChOutDelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Looks the parameter up by number in controllerParams. When it is absent, the field stays
     * empty and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                paramNumber, controllerParams);
        if (param == null)
            return;

        // Shows the stored integer divided by CHANNEL_VALUE_RATIO as a double: 25 becomes "2.5"
        // and 30 becomes "3.0".
        editText.setText(String.valueOf(param.getValue() / (double) CHANNEL_VALUE_RATIO));

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextRelayChOutName() {
        etRelayChOutName = mainView.findViewById(R.id.params_relay_sonoff_power_ch1_name);

        String channelAlias = "";

        try {
            // Channel number 0 is the output. A missing channel or an empty name falls back to the
            // output label string.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            channelAlias = channel == null ? "" : channel.getName();

            if (channelAlias == null || channelAlias.equals(""))
                channelAlias = r.getString(R.string.controllers_channel_out);
            else
                channelAlias = controller.getChannel(0).getName();

            etRelayChOutName.setText(channelAlias);
        } catch (Exception e) {
            e.printStackTrace();

            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "initEditTextRelayChOutName() Exception = " + e);

            etRelayChOutName.setText("");
        }

        etRelayChOutName.setOnFocusChangeListener(etFocusChangeListener);
        // The watcher is added after setText, so loading the name does not rewrite the speech
        // tags.
        etRelayChOutName.addTextChangedListener(createTextWatcherForOutName());
    }

    /**
     * Each watcher stores the text before the edit in prevAlias. After the edit, it either inserts
     * the new name into the output speech tags or swaps the old name for the new one.
     */
    private TextWatcher createTextWatcherForOutName() {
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
                String alias = s.toString();

                // An empty previous name means there is nothing to replace, so the new name is
                // inserted. Any later edit replaces the old name wherever it stands as a whole
                // word.
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut(alias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, alias);
            }

            /**
             * Вставить новое название канола после управляющего объекта в следующие теги голосовой отправки:
             * tag_on
             * tag_off
             */
            private void addNewAliasToSpeechTagsOfOut(String newRelayChannelName) {
                // The tag is padded with spaces so the controller alias matches only as a whole
                // word. With alias Hall and tag "Hall on", the padded " Hall on " contains " Hall
                // " at 0, so indexAfter is 0 + 4 + 2 = 6. Without the alias, the insert goes at
                // index 0.
                String speechTagOn = " " + etSpeechTagOutOn.getText() + " ";
                int indexAfter = !speechTagOn.contains(" " + controllerAlias + " ") ? 0 :
                        speechTagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                speechTagOn = StringHelper.insertSubstring(speechTagOn, " " + newRelayChannelName + " ", indexAfter).trim();
                etSpeechTagOutOn.setText(speechTagOn);

                String speechTagOff = " " + etSpeechTagOutOff.getText() + " ";
                indexAfter = !speechTagOff.contains(" " + controllerAlias + " ") ? 0 :
                        speechTagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                speechTagOff = StringHelper.insertSubstring(speechTagOff, " " + newRelayChannelName + " ", indexAfter).trim();
                etSpeechTagOutOff.setText(speechTagOff);
            }

            /**
             * Заменить предыдущаее название канола на новое в следующих тегах голосовой отправки:
             * tag_on
             * tag_off
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevRelayChannelName, String newRelayChannelName) {
                prevRelayChannelName = prevRelayChannelName.trim();
                newRelayChannelName = newRelayChannelName.trim();

                String speechTagOn = " " + etSpeechTagOutOn.getText().toString() + " ";
                // Whole-word replace on the padded tag: prev "Out" and new "Lamp" turn " Hall Out
                // on " into "Hall Lamp on" after trim, while "Outlet" does not match " Out ".
                // String.replace changes every such occurrence.
                speechTagOn = speechTagOn.replace(
                        " " + prevRelayChannelName + " ", " " + newRelayChannelName + " ").trim();
                etSpeechTagOutOn.setText(speechTagOn);

                String speechTagOff = " " + etSpeechTagOutOff.getText().toString() + " ";
                speechTagOff = speechTagOff.replace(
                        " " + prevRelayChannelName + " ", " " + newRelayChannelName + " ").trim();
                etSpeechTagOutOff.setText(speechTagOff);
            }
        };

    }

    private void initEditTextRelayChInButtonName() {
        etRelayChInButtonName = mainView.findViewById(R.id.params_relay_sonoff_power_in1_name);

        String channelAlias = "";

        try {
            // Channel number 1 is the button input. A missing channel or an empty name falls back
            // to the button label.
            Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            channelAlias = channel == null ? "" : channel.getName();

            if (channelAlias == null || channelAlias.equals(""))
                channelAlias = r.getString(R.string.controllers_channel_button);

            etRelayChInButtonName.setText(channelAlias);
        } catch (Exception e) {
            e.printStackTrace();

            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "initEditTextRelayChInButtonName() Exception = " + e);

            etRelayChInButtonName.setText("");
        }

        etRelayChInButtonName.setOnFocusChangeListener(etFocusChangeListener);
        // Same before/after watcher as for the output name, but it edits the two button speech
        // tags.
        etRelayChInButtonName.addTextChangedListener(createTextWatcherForInButtonName());
    }

    private TextWatcher createTextWatcherForInButtonName() {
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
                String alias = s.toString();

                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfInButton(alias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfInButton(prevAlias, alias);
            }

            /**
             * Вставить новое название канола после управляющего объекта в следующие теги голосовой отправки:
             * tag_on
             * tag_off
             */
            private void addNewAliasToSpeechTagsOfInButton(String newRelayChannelName) {
                // Same insertion rule as for the output tags, applied to the two button speech
                // tags.
                String speechTagOn = " " + etSpeechTagInButtonOn.getText() + " ";
                int indexAfter = !speechTagOn.contains(" " + controllerAlias + " ") ? 0 :
                        speechTagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                speechTagOn = StringHelper.insertSubstring(speechTagOn, " " + newRelayChannelName + " ", indexAfter).trim();
                etSpeechTagInButtonOn.setText(speechTagOn);

                String speechTagOff = " " + etSpeechTagInButtonOff.getText() + " ";
                indexAfter = !speechTagOff.contains(" " + controllerAlias + " ") ? 0 :
                        speechTagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                speechTagOff = StringHelper.insertSubstring(speechTagOff, " " + newRelayChannelName + " ", indexAfter).trim();
                etSpeechTagInButtonOff.setText(speechTagOff);
            }

            /**
             * Заменить предыдущаее название канола на новое в следующих тегах голосовой отправки:
             * tag_on
             * tag_off
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfInButton(String prevRelayChannelName, String newRelayChannelName) {
                prevRelayChannelName = prevRelayChannelName.trim();
                newRelayChannelName = newRelayChannelName.trim();

                String speechTagOn = " " + etSpeechTagInButtonOn.getText().toString() + " ";
                // Same whole-word replacement as for the output tags, applied to the two button
                // tags.
                speechTagOn = speechTagOn.replace(
                        " " + prevRelayChannelName + " ", " " + newRelayChannelName + " ").trim();
                etSpeechTagInButtonOn.setText(speechTagOn);

                String speechTagOff = " " + etSpeechTagInButtonOff.getText().toString() + " ";
                speechTagOff = speechTagOff.replace(
                        " " + prevRelayChannelName + " ", " " + newRelayChannelName + " ").trim();
                etSpeechTagInButtonOff.setText(speechTagOff);
            }
        };
    }

    private void initSpinnerSensorType() {
        // Called only when hardware parameters are enabled. The sensor type is decoded from the
        // mode parameter in controller.getParameters().
        spSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if (param == null)
            return;

        // prevSelectedSensorType keeps the user's latest choice. The mode parameter is decoded
        // only while it still holds -128, so a later call keeps the selection instead of reloading
        // it.
        if (prevSelectedSensorType == -128) {
            byte sensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());
            prevSelectedSensorType = sensorType;
        }

        // Maps the sensor byte to an adapter position through sensorsTypes. Positions past the end
        // fall back to 0 here and again in initSpinner.
        int positionOfValue = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);

        initSpinner(spSensorType, spArrayAdapterSensorType,
                positionOfValue >= spArrayAdapterSensorType.getCount() ? 0 : positionOfValue);

        // With one sensor type or none there is nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();

                // Stores the byte for the chosen title, or the fallback value when the title
                // cannot be mapped.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Passes sensorsTypes to ModeSensorHelper, so the index follows the same map the adapter
     * titles were built from.
     */
    private int getIndexOfSensorType(byte currentSelectedSensorType, ArrayAdapter<String> arrayAdapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(currentSelectedSensorType, sensorsTypes, arrayAdapter);
    }

    private void initButSensorTypeInfo() {
        // The help button reads the spinner selection at click time, not the value that was
        // loaded.
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {
        HelpInfo sensorInfoAlias = ModeSensorHelper.getHelpInfoOfSensorType(
                getSelectedSensorTypeFromSpinner(), controller.getType());
        showHelpInfo(sensorInfoAlias);
    }

    private byte getSelectedSensorTypeFromSpinner() {
        // 15 is used when no sensor type can be read from the spinner
        byte sensorType = 15;

        try {
            // The selected title is looked up in sensorsTypes. A null spinner or a null selection
            // throws and lands in the catch; an unknown title gives null and keeps the default.
            Byte temp = sensorsTypes.get(spSensorType.getSelectedItem().toString());
            if (temp != null)
                sensorType = temp;
        } catch (Exception e) {
            sensorType = 15;
        }

        return sensorType;
    }

    private void initCommandsViews() {
        // Command titles are stored per system. Without an active system key, the command fields
        // are not filled and stay null.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if (systemKey.equals(""))
            return;

        initCommandsViewsOfChOut(systemKey);

        initCommandsViewsOfChInButton(systemKey);
    }

    private void initCommandsViewsOfChOut(String systemKey) {
        // Without channel 0, both output command fields stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 0);
        if (channel == null)
            return;

        initEditTextChOutCommandOn(systemKey, channel);

        initEditTextChOutCommandOff(systemKey, channel);
    }

    private void initEditTextChOutCommandOn(String systemKey, Channel channel) {
        etOutChannelCommandOnModeRelay = mainView.findViewById(R.id.et_params_relay_sonoff_power_ch1_command_on);

        // Commands are looked up by the active system key and a key built from this controller and
        // channel, then picked by command type.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(
                systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOn);

        // No command or an empty alias falls back to the On label. The Off, pressed and unpressed
        // fields below follow the same rule with their own labels.
        String commandAlias = command == null || command.getAlias().equals("")
                ? r.getString(R.string.controllers_but_on)
                : command.getAlias();
        etOutChannelCommandOnModeRelay.setText(commandAlias);
    }

    private void initEditTextChOutCommandOff(String systemKey, Channel channel) {
        etOutChannelCommandOffModeRelay = mainView.findViewById(R.id.et_params_relay_sonoff_power_ch1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(
                systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.OutOff);

        String commandAlias = command == null || command.getAlias().equals("")
                ? r.getString(R.string.controllers_but_off)
                : command.getAlias();
        etOutChannelCommandOffModeRelay.setText(commandAlias);
    }

    private void initCommandsViewsOfChInButton(String systemKey) {
        // Without channel 1, both button command fields stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 1);
        if (channel == null)
            return;

        initEditTextChInButtonCommandOnActive(systemKey, channel);

        initEditTextChInButtonCommandOnInactive(systemKey, channel);
    }

    private void initEditTextChInButtonCommandOnActive(String systemKey, Channel channel) {
        etInButtonCommandActiveModeRelay = mainView.findViewById(R.id.et_params_relay_sonoff_power_in1_command_active);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(
                systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.InActive);

        String commandAlias = command == null || command.getAlias().equals("")
                ? r.getString(R.string.controllers_state_button_pressed)
                : command.getAlias();
        etInButtonCommandActiveModeRelay.setText(commandAlias);
    }

    private void initEditTextChInButtonCommandOnInactive(String systemKey, Channel channel) {
        etInButtonCommandInactiveModeRelay = mainView.findViewById(R.id.et_params_relay_sonoff_power_in1_command_inactive);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commandsOfChannel = ChannelCommandsManager.getInstance().getCommandsOfChannel(
                systemKey, channelKey);

        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsOfChannel, ChannelCommandType.InInactive);

        String commandAlias = command == null || command.getAlias().equals("")
                ? r.getString(R.string.controllers_state_button_unpressed)
                : command.getAlias();
        etInButtonCommandInactiveModeRelay.setText(commandAlias);
    }

    private void initEditTextSpeechTagOutOn() {
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on);

        // Number -101 is also the key under which getSpeechTagsOfChannels saves the output-on tag,
        // so a saved tag is read back here. Numbers -102 to -104 pair up the same way below.
        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                -101, controller.getParameters());

        // A missing parameter or the blank title gives the default of controller alias, output
        // name and on word. For example, alias Hall, output name Out and on word "on" give "Hall
        // Out on".
        String speechTagPressed = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + getOutChannelName() + " " + speechTagOn
                : speechAlias.getTitle();

        // An empty stored title is turned into a single space before it is shown.
        if (speechTagPressed.equals(""))
            speechTagPressed = " ";

        etSpeechTagOutOn.setText(speechTagPressed);

        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff() {
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off);

        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                -102, controller.getParameters());

        // Same rule as the output-on tag, ending with the off word.
        String speechTagUnpressed = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + getOutChannelName() + " " + speechTagOff
                : speechAlias.getTitle();

        if (speechTagUnpressed.equals(""))
            speechTagUnpressed = " ";

        etSpeechTagOutOff.setText(speechTagUnpressed);

        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOn() {
        etSpeechTagInButtonOn = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_on);

        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                -103, controller.getParameters());

        // Same rule, built from the button name and the pressed word.
        String speechTagPressed = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + getInButtonName() + " " + speechTagButPressed
                : speechAlias.getTitle();

        if (speechTagPressed.equals(""))
            speechTagPressed = " ";

        etSpeechTagInButtonOn.setText(speechTagPressed);

        etSpeechTagInButtonOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagInButtonOff() {
        etSpeechTagInButtonOff = mainView.findViewById(R.id.et_params_relay_sonoff_in_button_speech_tag_off);

        ControllersParameter speechAlias = ControllersParametersHelper.getParamByNumber(
                -104, controller.getParameters());

        // Same rule, built from the button name and the unpressed word.
        String speechTagUnpressed = speechAlias == null || speechAlias.getTitle().equals("     ")
                ? controller.getAlias() + " " + getInButtonName() + " " + speechTagButUnpressed
                : speechAlias.getTitle();

        if (speechTagUnpressed.equals(""))
            speechTagUnpressed = " ";

        etSpeechTagInButtonOff.setText(speechTagUnpressed);

        etSpeechTagInButtonOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware parameters disabled, the widgets that getControllerParameters reads were
        // never assigned, so an empty map is returned instead.
        return hardwareParamsDisable ? new HashMap<Integer, Integer>() : getControllerParameters();
    }

    private Map<Integer, Integer> getControllerParameters() {
        Map<Integer, Integer> mapChannelsParams = new HashMap<>();

        // Key 0 carries the mode byte and the flags byte packed together; keys 1 to 4 come from
        // getParameters.
        mapChannelsParams.put(0, getModeAndFlags());

        mapChannelsParams.putAll(getParameters());

        return mapChannelsParams;
    }

    private Map<Integer, Integer> getParameters() {
        Map<Integer, Integer> mapParams = new HashMap<>();

        // The keys match the parameter numbers read at load time: 1 type, 2 on delay, 3 off delay,
        // 4 initial state.
        mapParams.put(1, getOutTypeValue());

        mapParams.put(2, getOutDelayOnValue());

        mapParams.put(3, getOutDelayOffValue());

        mapParams.put(4, getOutInitValue());

        return mapParams;
    }

    private int getModeAndFlags() {
        byte[] bytes = new byte[2];

        // Starts from the mode byte for mode code 0, the same code getControllerModeCode reports,
        // and adds the bits of the selected sensor type.
        byte mode = ControllersParametersHelper.getModeByte(0);
        bytes[0] = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode, getSelectedSensorTypeFromSpinner());

        bytes[1] = getFlagsByteOfControl();

        // The mode byte and the flags byte are combined into one int by Converter.byteArrayToInt,
        // called with false as its second argument.
        return Converter.byteArrayToInt(bytes, false);
    }

    private byte getFlagsByteOfControl() {
        // Each helper takes the flags so far and a boolean and returns the updated byte. The
        // internet and scenario flags are disable flags, so they follow the unchecked state; the
        // diode flag follows the ModBus checkbox directly.
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    private int getOutTypeValue() {
        // The output is never a shutter here, so the value is 5 for spinner position 0 and 1 for
        // position 1.
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(spChOutType));
    }

    private int getOutDelayOnValue() {
        return getValueOfTimeEditTextItem(etChOutDelayOn);
    }

    private int getOutDelayOffValue() {
        return getValueOfTimeEditTextItem(etChOutDelayOff);
    }

    private int getOutInitValue() {
        // Converts the selected position back to a stored initial-state value with
        // getInitValueByPosition, the counterpart of the lookup used at load time.
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(spChOutInitValue));
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        // Returns the position, which is what the type and initial-value conversions expect.
        return spinner.getSelectedItemPosition();
    }

    private int getValueOfTimeEditTextItem(EditText editText) {
        int value;
        String valueStr = editText.getText().toString();

        try {
            // "2.5" gives 25, and the int cast truncates toward zero. Text that does not parse,
            // including an empty field, is logged and saved as 0.
            double doubleValue = Double.valueOf(valueStr);

            value = (int) (doubleValue * CHANNEL_VALUE_RATIO);
        } catch (NumberFormatException e) {
            e.printStackTrace();

            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getOutDelayOnValue() NumberFormatException " + "valueStr = " + valueStr
                            + ", exception = " + e);

            value = 0;
        }

        return value;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Built whatever hardwareParamsDisable says. The sensor names then use the fallback sensor
        // type when the spinner was never set up.
        Map<Integer, String> uiParams = new HashMap<>();

        // Keys -1 and -2 carry the output and button names. Keys -3 to -5 carry the default names
        // of three sensor channels, chosen by the selected sensor type.
        uiParams.put(-1, getOutChannelName());
        uiParams.put(-2, getInButtonName());

        // The sensor type is read once, so all three sensor names use the same value.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        uiParams.put(-3, getSensor1Name(sensorType));
        uiParams.put(-4, getSensor2Name(sensorType));
        uiParams.put(-5, getSensor3Name(sensorType));

        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParams.putAll(getSpeechTagsOfConnection());
        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> map = new HashMap<>();
        // These keys match the numbers from which the channel speech tag fields are loaded.
        map.put(-101, getSpeechTagOutOn());
        map.put(-102, getSpeechTagOutOff());
        map.put(-103, getSpeechTagInButtonOn());
        map.put(-104, getSpeechTagInButtonOff());

        return map;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getSpeechTagInButtonOn() {
        return etSpeechTagInButtonOn.getText().toString();
    }

    private String getSpeechTagInButtonOff() {
        return etSpeechTagInButtonOff.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<>();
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

    private String getOutChannelName() {
        // Reads the name field live, so the default speech tags get whatever
        // initEditTextRelayChOutName put there.
        return etRelayChOutName.getText().toString();
    }

    private String getInButtonName() {
        return etRelayChInButtonName.getText().toString();
    }

    /**
     * ModeSensorHelper gives default names by sensor index 1 to 3 and sensor type; this view
     * offers no field to edit them.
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

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Key 0 is the output channel with its on and off titles, and key 1 the button channel
        // with its pressed and unpressed titles, in that order within each list.
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        commands.put(0, getOutChannelCommandsTitlesModeRelay());

        commands.put(1, getInButtonCommandsTitlesModeRelay());

        return commands;
    }

    @Override
    public int getControllerModeCode() {
        // Reports mode code 0, the same code used for the mode byte in getModeAndFlags.
        return 0;
    }

    /**
     * Обработчик сигнала о новом имени контроллера.
     * Вставляет или заменяет имя контроллера во всех тегах голосовой отправки.
     */
    @Override
    public void onControllerAliasChanged(String previousAlias, String controllerAlias) {
        // The field is updated first, so later channel-name edits insert names after the new
        // alias.
        this.controllerAlias = controllerAlias;

        // An empty previous alias means there is nothing to replace, so the alias is put in front
        // of every tag. Otherwise the old alias is swapped for the new one as a whole word.
        if (previousAlias.equals(""))
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        else
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, controllerAlias);
    }

    /**
     * Вставить новое название контроллера в начало всех тегов голосовой отправки.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            // Alias Hall and connected tag "connected" give "Hall connected". An exception at any
            // step is logged and skips the remaining tags.
            String speechTag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagInButtonOn.getText().toString();
            etSpeechTagInButtonOn.setText(speechTag);

            speechTag = newAlias + " " + etSpeechTagInButtonOff.getText().toString();
            etSpeechTagInButtonOff.setText(speechTag);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Заменить предыдущее название контроллера на новое во всех тегах голосовой отправки.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias,
                                                                                 String newAlias) {
        // Both aliases are trimmed so the space-padded match works. Prev Hall and new Kitchen turn
        // " Hall connected " into "Kitchen connected", while "Hallway connected" is left
        // unchanged.
        prevAlias = prevAlias.trim();
        newAlias = newAlias.trim();
        String speechTag;

        speechTag = " " + etSpeechTagConnected.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagConnected.setText(speechTag);

        speechTag = " " + etSpeechTagDisconnected.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagDisconnected.setText(speechTag);

        speechTag = " " + etSpeechTagOutOn.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagOutOn.setText(speechTag);

        speechTag = " " + etSpeechTagOutOff.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagOutOff.setText(speechTag);

        speechTag = " " + etSpeechTagInButtonOn.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagInButtonOn.setText(speechTag);

        speechTag = " " + etSpeechTagInButtonOff.getText().toString() + " ";
        speechTag = speechTag.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTagInButtonOff.setText(speechTag);
    }

    private ArrayList<String> getOutChannelCommandsTitlesModeRelay() {
        // If the command fields were never assigned, reading them throws; the catch logs it and
        // returns an empty list instead of the two titles.
        try {
            ArrayList<String> result = new ArrayList<>();

            result.add(etOutChannelCommandOnModeRelay.getText().toString());
            result.add(etOutChannelCommandOffModeRelay.getText().toString());

            return result;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getOutChannelCommandsTitlesModeRelay() Exception = " + e);

            return new ArrayList<>();
        }
    }

    private ArrayList<String> getInButtonCommandsTitlesModeRelay() {
        // Same fallback as for the output titles, when the button command fields were never
        // assigned.
        try {
            ArrayList<String> result = new ArrayList<>();

            result.add(etInButtonCommandActiveModeRelay.getText().toString());
            result.add(etInButtonCommandInactiveModeRelay.getText().toString());

            return result;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(
                    TAG_LOG + "getInButtonCommandsTitlesModeRelay() Exception = " + e);

            return new ArrayList<>();
        }
    }

    /**
     * With isShutter false, position 0 gives 1 | 4 = 5 and position 1 gives 1. A shutter at
     * position 1 would give 0.
     */
    private int getTypeValueBySpinnerValue(boolean isShutter, int spinnerPosition) {
        int result = 0;

        // bit 0: set when not a shutter
        if (!isShutter)
            result |= 1;

        // bit 2: set for the first spinner item
        if (spinnerPosition == 0)
            result |= 4;

        return result;
    }

    /**
     * Live channel state changes are ignored; the form shows only what was loaded at construction
     * and what the user edits.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsOfController) {
    }

    /**
     * Always false: this view does not wait for parameters to arrive before it can be used.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Parameter updates after construction are ignored, so the widgets keep the user's edits.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {
    }

    /**
     * The controller's time is not shown in this form, so the update is ignored.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllers) {
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * No allowable value lists are provided for this controller's channels.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    /**
     * Channel groups are not used by this form, so adding and removing them does nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
    }
}
