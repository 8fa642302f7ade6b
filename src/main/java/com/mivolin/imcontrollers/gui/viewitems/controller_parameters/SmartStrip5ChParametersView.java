/*
 * Builds the parameter editor for a controller with five switchable outputs and a DS18 channel. It
 * inflates one layout, fills each field from the controller's numbered parameters, channel names,
 * stored command aliases and speech-tag parameters, and later reads the widgets back into maps for
 * saving. The constructor runs initObjects and then initViews, and every getter reads the widgets
 * live. Each output owns four consecutive parameter numbers: type, delay on, delay off and initial
 * state (1–4 for output 1, up to 17–20 for output 5). Renaming a channel or the controller
 * rewrites the speech tags word by word.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.SmartStrip5ChHelper;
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

public class SmartStrip5ChParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cRelayQuartetParametersView";
    /**
     * Prefix for every log line this view writes through MivoLinLogWriter, so its entries can be
     * told apart in the shared log.
     */
    private static final String TAG_LOG = "cRelayQuartetParametersView ";

    /**
     * Delay fields show seconds with one decimal, while the parameters hold tenths, so 1.5 in a
     * field is saved as 15. A field stays null when hardware params are disabled, because its init
     * method returns before the lookup.
     */
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private EditText chOut4DelayOn;
    private EditText chOut4DelayOff;
    private EditText chOut5DelayOn;
    private EditText chOut5DelayOff;
    /**
     * Type spinners use position 0 for impulse and 1 for trigger. Initial-value spinners turn
     * positions into values through ControllersParametersHelper. If hardware params are disabled,
     * a spinner stays null. If its parameter is missing, the spinner is found but never gets an
     * adapter.
     */
    private Spinner chOut1Type;
    private Spinner chOut2Type;
    private Spinner chOut3Type;
    private Spinner chOut4Type;
    private Spinner chOut5Type;
    private Spinner chOut1InitValue;
    private Spinner chOut2InitValue;
    private Spinner chOut3InitValue;
    private Spinner chOut4InitValue;
    private Spinner chOut5InitValue;

    /**
     * These are tied to flag bits of the mode parameter. They stay null when hardware params are
     * disabled, and getFlagsByte reads them without a null check, so it must only run when that
     * flag is off.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * Name fields for channels 0–4. Each has a watcher that carries renames into that channel's
     * two speech tags.
     */
    private EditText chOut1Name;
    private EditText chOut2Name;
    private EditText chOut3Name;
    private EditText chOut4Name;
    private EditText chOut5Name;

    /**
     * Name field for channel 5. Its watcher maps to no speech-tag fields, so a rename here changes
     * only the name.
     */
    private EditText chDS18Name;

    /**
     * Command alias fields. They stay null when there is no active system key or the channel is
     * missing. The command-title getters then catch the failure and return an empty list for that
     * output.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;

    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;

    private EditText chOut4CommandOn;
    private EditText chOut4CommandOff;

    private EditText chOut5CommandOn;
    private EditText chOut5CommandOff;

    /**
     * One adapter of each kind is shared by all five spinners of that kind. Its entry count is the
     * bound that initSpinner clamps against.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    private View mainView;

    /**
     * Localised on/off words placed at the end of each output's default speech tag, after the
     * controller alias and the channel name.
     */
    private String speechTagOn;
    private String speechTagOff;
    /**
     * Speech tags per output, stored under parameters -101 to -110. Odd numbers hold the "on" tag
     * and even numbers the "off" tag, so output 3 uses -105 and -106.
     */
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;
    private EditText etSpeechTagOut4On;
    private EditText etSpeechTagOut4Off;
    private EditText etSpeechTagOut5On;
    private EditText etSpeechTagOut5Off;

    /**
     * Tags spoken when the controller connects or disconnects, stored under
     * PARAM_NUMBER_SPEECH_TAG_CONNECTED and PARAM_NUMBER_SPEECH_TAG_DISCONNECTED.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    /**
     * Holds the controller alias as last reported. Channel-name watchers use it to find where to
     * insert a new name inside a speech tag. onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;

    private CheckBox chbSpeechStatus;

    /**
     * Clickable header of output 1's collapsible block. Its right-hand drawable shows arrowDown
     * while the block is collapsed and arrowUp while it is open.
     */
    private TextView tvChOut1;

    private Resources resources;

    /**
     * Chevron drawables shared by all five headers and created once in initArrowsDrawables.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private TextView tvChOut2;
    private TextView tvChOut3;
    private TextView tvChOut4;
    private TextView tvChOut5;

    /**
     * Label texts for the delay fields, swapped between the impulse pair and the trigger pair
     * whenever a type spinner changes.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;

    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Sensor type spinner. It stays null when hardware params are disabled, and
     * getSelectedSensorTypeFromSpinner then falls back to its default.
     */
    private Spinner spSensorType;
    private ArrayAdapter<String> spArrayAdapterSensorType;
    /**
     * -0x80 (that is, -128) marks that no sensor type has been loaded yet. initSpinnerSensorType
     * reads the mode parameter only while this value is in place. After that, each spinner
     * selection overwrites it.
     */
    private byte prevSelectedSensorType = -0x80;
    /**
     * Stays null when hardware params are disabled or the firmware has no energy monitor.
     * isEnergyMonitorUsed then reports false and the sensor spinner is not forced to position 0.
     */
    private CheckBox chbEnergyMonitor;

    /**
     * The base constructor runs first and supplies controller, inflater, parentViewGroup and
     * hardwareParamsDisable. initObjects must come before initViews, because the fields are filled
     * using the adapters, title strings, chevrons and speech words that initObjects prepares.
     */
    public SmartStrip5ChParametersView(Context _context,
                                       LayoutInflater _inflater,
                                       ViewGroup _parentViewGroup,
                                       Controller _controller,
                                       Activity _uiActivity) {
        super(_context, _inflater, _parentViewGroup, _controller, _uiActivity);
        initObjects();
        initViews();
    }

    /**
     * Resources are fetched first because every helper below reads strings or arrays from them.
     * The controller alias is copied once here, and only onControllerAliasChanged updates it
     * later.
     */
    private void initObjects() {
        resources = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Entry order matters: every type spinner in this view reads position 0 as impulse and
     * position 1 as trigger, both when loading and in getTypeValueBySpinnerValue.
     */
    private void initSpinnerAdapterType() {
        ArrayList<String> typesTitles = new ArrayList<String>(Arrays.asList(
                resources.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, typesTitles);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Positions in this list are matched to stored values by getPositionByInitValue on load and by
     * getInitValueByPosition on save.
     */
    private void initSpinnerAdapterInitValue() {
        ArrayList<String> initsValues = new ArrayList<String>(Arrays.asList(
                resources.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, initsValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Titles come from the keys of SmartStrip5ChHelper.SENSOR_TYPES.
     * getSelectedSensorTypeFromSpinner looks up the selected title in the same map to get its byte
     * back.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> sensorsTypes =
                ModeSensorHelper.getTitlesOfSensors(SmartStrip5ChHelper.SENSOR_TYPES);
        spArrayAdapterSensorType =
                new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, sensorsTypes);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Uses VectorDrawableCompat so the vector chevrons load through the support library. The same
     * two instances are reused by all headers.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    /**
     * Inflates the layout and runs each field initialiser in a fixed order. Where one part depends
     * on another, the comments below give the reason.
     */
    private void initViews() {
        // attachToRoot is false, so the inflated tree is added exactly once, by the addView call
        // that follows.
        mainView = inflater.inflate(R.layout.controller_parameters_view_socket5ch, parentViewGroup, false);
        addView(mainView);

        // With hardware params disabled, five hardware containers are hidden and their init
        // methods are skipped. chbInternetControl, chbModBusControl, chbScenarios,
        // chbEnergyMonitor and spSensorType therefore stay null.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_socket5ch_energy_monitor_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            // The energy monitor checkbox is set up before the sensor spinner, because
            // initSpinnerSensorType reads its checked state to decide whether to start at position
            // 0.
            initCheckBoxEnergyMonitor();
            initSpinnerSensorType();
        }

        // Names must be filled before the speech tags: the default tags include getOutNName(). The
        // name watchers reach the speech-tag fields only when text later changes.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();
        initEditTextOut5Name();

        initEditTextDS18Name();

        // The speech checkbox sets the visibility of every speech container right away, so the tag
        // fields further down appear or stay hidden to match the stored setting.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Each per-output method checks hardwareParamsDisable itself, hiding its own container or
        // filling its field. That is why these calls sit outside the if above.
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

        initEditTextDelayOnChOut5();
        initEditTextDelayOffChOut5();
        initSpinnerTypeChOut5();
        initSpinnerInitValueChOut5();

        // Command aliases read the active system's stored commands. Without an active system key,
        // every command field is left null.
        initCommandsViews();

        // Collapsible headers and speech tags run last among the outputs. The speech-tag defaults
        // read the channel names set earlier in this method.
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

        initLlChOut5UsualMode();
        initEditTextSpeechTagOut5On();
        initEditTextSpeechTagOut5Off();

        // Fonts are replaced last so the walk over mainView reaches every view that was inflated
        // and filled above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes output 1's header toggle its settings block. The arrow starts pointing down whatever
     * the block's layout visibility is.
     */
    private void initLlChOut1UsualMode() {
        tvChOut1 = findViewById(R.id.tv_param_socket5ch_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows the block's current visibility: an open block collapses and
                // gets arrowDown, and any other state expands and gets arrowUp.
                if (findViewById(R.id.ll_param_socket5ch_out1_container).getVisibility() == View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_socket5ch_out1_container).setVisibility(View.GONE);
                } else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_socket5ch_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Loads output 1's type from parameter 1 and wires the listener that adapts the form to
     * impulse or trigger mode.
     */
    private void initSpinnerTypeChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out1_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out1_type);
        ControllersParameter mode =
                ControllersParametersHelper.getParamByNumber(1,
                controller.getParameters());
        // With no parameter 1 the spinner gets no adapter and no listener, so its read position on
        // save is -1.
        if (mode == null) {
            return;
        }

        // A stored type that isImpulseByType accepts shows as position 0 (impulse). Any other
        // stored value shows as position 1 (trigger).
        int position = ChannelsHelper.isImpulseByType(mode.getValue()) ? 0 : 1;
        initSpinnerType(chOut1Type, position);
        // Trigger (position 1) shows the off-command field and the trigger delay labels. Impulse
        // hides the field and switches to the impulse labels.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Haptic feedback on each selection, left to VibrateHelper to decide whether it
                // fires.
                VibrateHelper.vibrateIfNecessary();
                if(position == 1) {
                    showCommandOffTitleOut1();
                    setDelayOnOffTitlesForTriggerModeOut1();
                } else {
                    hideCommandOffTitleOut1();
                    setDelayOnOffTitlesForImpulseModeOut1();
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The off-command container is only hidden, not cleared, so its text is still returned by
     * getChOut1CommandsTitlesUsualMode in impulse mode.
     */
    private void hideCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_socket5ch_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_socket5ch_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Swaps both delay labels of output 1 to the trigger wording. Views are looked up on every
     * call rather than cached.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Restores output 1's delay labels to the impulse wording; mirror of the trigger variant
     * above.
     */
    private void setDelayOnOffTitlesForImpulseModeOut1() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Loads output 1's initial state from parameter 4. On save, getOut1InitValue writes it back
     * under the same number.
     */
    private void initSpinnerInitValueChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out1_relay_initial_state);
        ControllersParameter initValue = ControllersParametersHelper
                .getParamByNumber(4, controller.getParameters());
        if (initValue == null) {
            return;
        }

        // The stored value is turned into a list position. initSpinner then resets any position
        // past the end of the list to 0.
        int position = ControllersParametersHelper.getPositionByInitValue(initValue.getValue());
        initSpinnerInitValues(chOut1InitValue, position);
    }

    /**
     * Header toggle for output 2; same collapse and expand logic as output 1.
     */
    private void initLlChOut2UsualMode() {
        tvChOut2 = findViewById(R.id.tv_param_socket5ch_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_param_socket5ch_out2_container).getVisibility() == View.VISIBLE) {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_socket5ch_out2_container).setVisibility(View.GONE);
                } else {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_socket5ch_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 2's type comes from parameter 5. Position 0 is impulse and 1 is trigger, as for
     * output 1.
     */
    private void initSpinnerTypeChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out2_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out2_type);
        ControllersParameter mode =
                ControllersParametersHelper.getParamByNumber(5,
                controller.getParameters());
        if (mode == null) {
            return;
        }

        int position = ChannelsHelper.isImpulseByType(mode.getValue()) ? 0 : 1;
        initSpinnerType(chOut2Type, position);
        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Position 1 (trigger) shows the off command and the trigger labels for output 2.
                // Other positions fall back to impulse.
                if(position == 1) {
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
     * Hides output 2's off command only visually. Its text still goes into the command titles.
     */
    private void hideCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_socket5ch_out2_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_socket5ch_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode delay labels for output 2.
     */
    private void setDelayOnOffTitlesForTriggerModeOut2() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse-mode delay labels for output 2.
     */
    private void setDelayOnOffTitlesForImpulseModeOut2() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 2's initial state lives in parameter 8. If it is missing, the spinner is left without
     * an adapter.
     */
    private void initSpinnerInitValueChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out2_relay_initial_state);
        ControllersParameter initValue = ControllersParametersHelper
                .getParamByNumber(8, controller.getParameters());
        if (initValue == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValue.getValue());
        initSpinnerInitValues(chOut2InitValue, position);
    }

    /**
     * Header toggle for output 3.
     */
    private void initLlChOut3UsualMode() {
        tvChOut3 = findViewById(R.id.tv_param_socket5ch_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_param_socket5ch_out3_container).getVisibility() == View.VISIBLE) {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_socket5ch_out3_container).setVisibility(View.GONE);
                } else {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_socket5ch_out3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 3's type comes from parameter 9, mapped to position 0 or 1 the same way.
     */
    private void initSpinnerTypeChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out3_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out3_type);
        ControllersParameter mode =
                ControllersParametersHelper.getParamByNumber(9,
                controller.getParameters());
        if (mode == null) {
            return;
        }

        int position = ChannelsHelper.isImpulseByType(mode.getValue()) ? 0 : 1;
        initSpinnerType(chOut3Type, position);
        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Trigger selection shows output 3's off command and the trigger labels. Impulse
                // hides it.
                if(position == 1) {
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
     * Hides output 3's off-command container; its text is still read on save.
     */
    private void hideCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_socket5ch_out3_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_socket5ch_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode delay labels for output 3.
     */
    private void setDelayOnOffTitlesForTriggerModeOut3() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse-mode delay labels for output 3.
     */
    private void setDelayOnOffTitlesForImpulseModeOut3() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 3's initial state lives in parameter 12.
     */
    private void initSpinnerInitValueChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out3_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut3InitValue = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out3_relay_initial_state);
        ControllersParameter initValue = ControllersParametersHelper
                .getParamByNumber(12, controller.getParameters());
        if (initValue == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValue.getValue());
        initSpinnerInitValues(chOut3InitValue, position);
    }

    /**
     * Header toggle for output 4.
     */
    private void initLlChOut4UsualMode() {
        tvChOut4 = findViewById(R.id.tv_param_socket5ch_out4_container);
        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_param_socket5ch_out4_container).getVisibility() == View.VISIBLE) {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_socket5ch_out4_container).setVisibility(View.GONE);
                } else {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_socket5ch_out4_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 4's type comes from parameter 13.
     */
    private void initSpinnerTypeChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out4_type_container).setVisibility(View.GONE);
            return;
        }

        chOut4Type = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out4_type);
        ControllersParameter mode =
                ControllersParametersHelper.getParamByNumber(13,
                        controller.getParameters());
        if (mode == null) {
            return;
        }

        int position = ChannelsHelper.isImpulseByType(mode.getValue()) ? 0 : 1;
        initSpinnerType(chOut4Type, position);
        chOut4Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Trigger selection shows output 4's off command and the trigger labels. Impulse
                // hides it.
                if(position == 1) {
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
     * Hides output 4's off-command container only visually.
     */
    private void hideCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_socket5ch_out4_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_socket5ch_out4_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode delay labels for output 4.
     */
    private void setDelayOnOffTitlesForTriggerModeOut4() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse-mode delay labels for output 4.
     */
    private void setDelayOnOffTitlesForImpulseModeOut4() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 4's initial state lives in parameter 16.
     */
    private void initSpinnerInitValueChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out4_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut4InitValue = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out4_relay_initial_state);
        ControllersParameter initValue = ControllersParametersHelper
                .getParamByNumber(16, controller.getParameters());
        if (initValue == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValue.getValue());
        initSpinnerInitValues(chOut4InitValue, position);
    }

    /**
     * Header toggle for output 5.
     */
    private void initLlChOut5UsualMode() {
        tvChOut5 = findViewById(R.id.tv_param_socket5ch_out5_container);
        tvChOut5.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvChOut5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.ll_param_socket5ch_out5_container).getVisibility() == View.VISIBLE) {
                    tvChOut5.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_socket5ch_out5_container).setVisibility(View.GONE);
                } else {
                    tvChOut5.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_socket5ch_out5_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 5's type comes from parameter 17, the last type slot.
     */
    private void initSpinnerTypeChOut5() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out5_type_container).setVisibility(View.GONE);
            return;
        }

        chOut5Type = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out5_type);
        ControllersParameter mode =
                ControllersParametersHelper.getParamByNumber(17,
                controller.getParameters());
        if (mode == null) {
            return;
        }

        int position = ChannelsHelper.isImpulseByType(mode.getValue()) ? 0 : 1;
        initSpinnerType(chOut5Type, position);
        chOut5Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();
                // Trigger selection shows output 5's off command and the trigger labels. Impulse
                // hides it.
                if(position == 1) {
                    showCommandOffTitleOut5();
                    setDelayOnOffTitlesForTriggerModeOut5();
                } else {
                    hideCommandOffTitleOut5();
                    setDelayOnOffTitlesForImpulseModeOut5();
                }

                chOut5Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Hides output 5's off-command container only visually.
     */
    private void hideCommandOffTitleOut5() {
        mainView.findViewById(R.id.params_socket5ch_out5_command_off_container).setVisibility(View.GONE);
    }

    private void showCommandOffTitleOut5() {
        mainView.findViewById(R.id.params_socket5ch_out5_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode delay labels for output 5.
     */
    private void setDelayOnOffTitlesForTriggerModeOut5() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out5_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out5_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse-mode delay labels for output 5.
     */
    private void setDelayOnOffTitlesForImpulseModeOut5() {
        TextView tvDelayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out5_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_socket5ch_out5_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 5's initial state lives in parameter 20, the highest per-output parameter number.
     */
    private void initSpinnerInitValueChOut5() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out5_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut5InitValue = (Spinner) mainView.findViewById(R.id.sp_params_socket5ch_out5_relay_initial_state);
        ControllersParameter initValue = ControllersParametersHelper
                .getParamByNumber(20, controller.getParameters());
        if (initValue == null) {
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(initValue.getValue());
        initSpinnerInitValues(chOut5InitValue, position);
    }

    /**
     * Binds a type spinner to the shared impulse/trigger adapter.
     */
    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    /**
     * Binds an initial-value spinner to the shared initial-value adapter.
     */
    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Sets the adapter and then the selection. Callers attach their listeners only after this
     * returns.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> arrayAdapter, int position) {
        spinner.setAdapter(arrayAdapter);
        // Out-of-range positions fall back to the first entry. With two entries, a computed
        // position of 3 becomes 0.
        if (position >= arrayAdapter.getCount()) {
            position = 0;
        }
        spinner.setSelection(position);
    }

    /**
     * The checkbox is checked when the mode parameter's value has internet control enabled. On
     * save, getFlagsByte sets the disable flag when the box is unchecked.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean ic = ControllersParametersHelper.isEnableInternetControl(modeParamValue);
        chbInternetControl.setChecked(ic);
    }

    /**
     * This checkbox is bound to the params_diode view. Its state is saved through
     * addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean mc = ControllersParametersHelper.isEnableModBusControl(modeParamValue);
        chbModBusControl.setChecked(mc);
    }

    /**
     * Checked when the mode value allows scenarios. Unchecking it later sets the scenarios-disable
     * flag on save.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(modeParamValue);
        chbScenarios.setChecked(enableScenarios);
    }

    /**
     * Shows the address that ControllersManager reports for this controller in the home network,
     * prefixed with "IP ".
     */
    private void initTextViewIp() {
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String ipStr = "IP " + ip;
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ipStr);
    }

    /**
     * Sets up the energy monitor checkbox when the firmware supports it, and ties it to the sensor
     * spinner so that choosing one clears the other.
     */
    private void initCheckBoxEnergyMonitor() {
        // Without support the checkbox field stays null. getAllControllerParameters then also
        // leaves out the energy monitor parameter.
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            mainView.findViewById(R.id.params_socket5ch_energy_monitor_container).setVisibility(View.GONE);
            return;
        }

        chbEnergyMonitor = (CheckBox) mainView.findViewById(R.id.chb_params_socket5ch_energy_monitor);

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Only the first energy monitor helper is used. An empty list leaves the box unchecked.
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
        boolean energyMonitorIsUsed = (energyMonitorHelper != null) && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());
        chbEnergyMonitor.setChecked(energyMonitorIsUsed);
        chbEnergyMonitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box forces the sensor spinner to position 0. The spinner's listener
                // then sees position 0 and leaves the checkbox alone, so the two listeners do not
                // bounce.
                if(isChecked && spSensorType != null && spSensorType.getSelectedItemPosition() != 0) {
                    spSensorType.setSelection(0);
                    // The user is told only when the firmware passes this sensor check. For other
                    // firmware the spinner is reset without a message.
                    if (FirmwareHelper.isFirmwareWithSensor_Sonoff4Ch(controller.getFirmwareVersion())) {
                        notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                    }
                }
            }
        });

        // The container is hidden after setup. The checkbox keeps its loaded state, which
        // isEnergyMonitorUsed still reads when parameters are collected.
        mainView.findViewById(R.id.params_socket5ch_energy_monitor_container).setVisibility(View.GONE);
    }

    /**
     * Loads the speech switch. All speech-tag containers are shown or hidden together with it,
     * both now and on every later toggle.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean voice = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(voice);
        // Applying visibility here, before the listener is attached, makes the initial layout
        // match the stored setting without running the listener.
        int visibility = (voice ? View.VISIBLE : View.GONE);
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int visibility = (isChecked ? View.VISIBLE : View.GONE);
                setVisibilityForAllSpeechElements(visibility);

                // Turning speech on while voice notifications are off in the app preferences only
                // warns the user. The checkbox stays checked.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * Fills the connect tag from its parameter. A title of five spaces counts as unset and gives
     * "<alias> <connected word>".
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter nameTagConnect = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String nameConnect = ((nameTagConnect != null) && (!nameTagConnect.getTitle().equals("     "))) ?
                nameTagConnect.getTitle() : controller.getAlias() + " " +
                AppCore.getContext().getString(R.string.speech_tag_connected);
        etSpeechTagConnected.setText(nameConnect);
    }

    /**
     * Disconnect counterpart of the connect tag, with the same five-space rule and its own default
     * word.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter nameTagDisconnect = ControllersParametersHelper
                .getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String nameDisconnect = ((nameTagDisconnect != null) && (!nameTagDisconnect.getTitle().equals("     "))) ?
                nameTagDisconnect.getTitle() : controller.getAlias() + " " +
                AppCore.getContext().getString(R.string.speech_tag_disconnected);
        etSpeechTagDisconnected.setText(nameDisconnect);
    }

    /**
     * Shows or hides all thirteen speech containers: connect, disconnect, the explanation text and
     * two tags for each of the five outputs.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.ll_params_socket5ch_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_socket5ch_out1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_socket5ch_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_socket5ch_out2_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_socket5ch_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_socket5ch_out3_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_socket5ch_out4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_socket5ch_out4_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.ll_params_socket5ch_out5_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_socket5ch_out5_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Output 1's on delay comes from parameter 2. The text is set before the watcher is attached,
     * so the loaded value is never validated.
     */
    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);
        // Decimal number input keeps the keyboard numeric. The watcher still checks each edit
        // against the delay rules.
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Each delay field gets a fresh watcher. It keeps the last accepted text and puts it back when
     * an edit fails validation.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {

            // This is the last accepted text for one field, because each delay field gets its own
            // watcher instance. The loaded value is put into the field before the watcher is
            // attached; the first edit takes it here when it passes the checks.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty field is allowed and clears the remembered text. If the user then types
                // something invalid, the field goes back to empty.
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the remembered text before validation. If "0" passes, it is
                // stored next; if it fails, the field is emptied.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                // Both checks must pass: the delay range test in ControllersParametersHelper and
                // the one-decimal format test in StringHelper.
                boolean ok = ControllersParametersHelper.isDelayOnOffCorrect(editable.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString());

                // On rejection, replace writes the remembered text back. That fires
                // afterTextChanged again with the restored text, which is checked and stored once
                // more.
                if (ok) {
                    // The substring covers the whole text, so this stores the full accepted value.
                    previousText = editable.toString().substring(0, editable.length());
                } else
                    editable.replace(0, editable.length(), previousText);
            }
        };
    }

    /**
     * Output 1's off delay comes from parameter 3 and has the same watcher rules.
     */
    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 3);
        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 2's on delay comes from parameter 6.
     */
    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 6);
        chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 2's off delay comes from parameter 7.
     */
    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 7);
        chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 3's on delay comes from parameter 10.
     */
    private void initEditTextDelayOnChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out3_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut3DelayOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut3DelayOn, 10);
        chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 3's off delay comes from parameter 11.
     */
    private void initEditTextDelayOffChOut3() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out3_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut3DelayOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut3DelayOff, 11);
        chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 4's on delay comes from parameter 14.
     */
    private void initEditTextDelayOnChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out4_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut4DelayOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut4DelayOn, 14);
        chOut4DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut4DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 4's off delay comes from parameter 15.
     */
    private void initEditTextDelayOffChOut4() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out4_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut4DelayOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut4DelayOff, 15);
        chOut4DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut4DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 5's on delay comes from parameter 18.
     */
    private void initEditTextDelayOnChOut5() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out5_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut5DelayOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut5DelayOn, 18);
        chOut5DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut5DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 5's off delay comes from parameter 19.
     */
    private void initEditTextDelayOffChOut5() {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_socket5ch_out5_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut5DelayOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_delay_off);
        initEditTextOfParamWithNotZeroValue(chOut5DelayOff, 19);
        chOut5DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOut5DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Shows a tenths parameter as seconds. A missing parameter leaves the layout's text and adds
     * no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText et, int numberParam) {
        ControllersParameter param =
                ControllersParametersHelper.getParamByNumber(numberParam, controller.getParameters());
        if (param == null) {
            return;
        }

        double val = param.getValue();
        // val is a double, so the division keeps the fraction: 15 shows as "1.5" and 0 as "0.0".
        // getValueOfTimeEditTextItem multiplies by 10 to reverse it.
        et.setText(String.valueOf(val / 10));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills channel 0's name. A null or empty stored name is replaced with the generic output
     * title.
     */
    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_socket5ch_out1_name);
        String alias;
        try {
            alias = controller.getChannel(0).getName();
            // The name is fetched again rather than reused, but the result is the same value
            // checked just above.
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(0).getName() :
                    (resources.getString(R.string.controllers_channel_out));
            chOut1Name.setText(alias);

        } catch (Exception e) {
            // Any exception while reading the channel is logged and leaves the field empty. The
            // watcher below is still attached.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }
        // Uses the focus listener shared with other fields, which is provided outside this class.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        // The watcher is attached after setText, so filling the field at startup does not rewrite
        // any speech tag.
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Channel 1's name field, with the same fallback and watcher wiring as channel 0.
     */
    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_socket5ch_out2_name);
        String alias;
        try {
            alias = controller.getChannel(1).getName();
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(1).getName() :
                    (resources.getString(R.string.controllers_channel_out));
            chOut2Name.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Channel 2's name field.
     */
    private void initEditTextOut3Name() {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_socket5ch_out3_name);
        String alias;
        try {
            alias = controller.getChannel(2).getName();
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(2).getName() :
                    (resources.getString(R.string.controllers_channel_out));
            chOut3Name.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Channel 3's name field.
     */
    private void initEditTextOut4Name() {
        chOut4Name = (EditText) mainView.findViewById(R.id.params_socket5ch_out4_name);
        String alias;
        try {
            alias = controller.getChannel(3).getName();
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(3).getName() :
                    (resources.getString(R.string.controllers_channel_out));
            chOut4Name.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + e);
            chOut4Name.setText("");
        }
        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut4Name.addTextChangedListener(createTextWatcherForNameOfChOut(3));
    }

    /**
     * Channel 4's name field, the last one with speech tags to keep in sync.
     */
    private void initEditTextOut5Name() {
        chOut5Name = (EditText) mainView.findViewById(R.id.params_socket5ch_out5_name);
        String alias;
        try {
            alias = controller.getChannel(4).getName();
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(4).getName() :
                    (resources.getString(R.string.controllers_channel_out));
            chOut5Name.setText(alias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut5Name() Exception = " + e);
            chOut5Name.setText("");
        }
        chOut5Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut5Name.addTextChangedListener(createTextWatcherForNameOfChOut(4));
    }

    /**
     * Channel 5 is the temperature channel. Its fallback title differs, and the label is set only
     * when the name loads without error.
     */
    private void initEditTextDS18Name() {
        chDS18Name = (EditText) mainView.findViewById(R.id.params_socket5ch_ds18_name);
        String alias;
        try {
            alias = controller.getChannel(5).getName();
            alias = ((alias != null) && !alias.equals("")) ? controller.getChannel(5).getName() :
                    (resources.getString(R.string.controllers_channel_temperature));
            chDS18Name.setText(alias);
            ((TextView) mainView.findViewById(R.id.params_socket5ch_ds18_label))
                    .setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, " DS18 sensor"));

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDS18Name() Exception = " + e);
            chDS18Name.setText("");
        }
        chDS18Name.setOnFocusChangeListener(etFocusChangeListener);
        // Channel 5 maps to an empty set in getEditTextsForChannel, so this watcher runs but
        // changes nothing.
        chDS18Name.addTextChangedListener(createTextWatcherForNameOfChOut(5));
    }

    /**
     * Makes a watcher that keeps one channel's two speech tags in step with its name, keyed by the
     * captured channel index.
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int channelNumber) {
        return new TextWatcher() {

            // Holds the full name as it was just before the latest edit, captured in
            // beforeTextChanged.
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every keystroke snapshots the whole old text. Each change is therefore handled
                // as "old full name becomes new full name", not as single characters.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                // If the old name was empty there is nothing to replace, so the new name is
                // inserted. Otherwise, for example, "Lamp" becoming "Lamps" swaps that word in
                // both tags.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            private Collection<EditText> getEditTextsForChannel() {
                // Returns a new set of that channel's on and off tag fields. Any index other than
                // 0–4 gets an empty set, so nothing is touched.
                switch (channelNumber) {
                    case 0:
                        return new HashSet<>(Arrays.asList(etSpeechTagOut1On, etSpeechTagOut1Off));
                    case 1:
                        return new HashSet<>(Arrays.asList(etSpeechTagOut2On, etSpeechTagOut2Off));
                    case 2:
                        return new HashSet<>(Arrays.asList(etSpeechTagOut3On, etSpeechTagOut3Off));
                    case 3:
                        return new HashSet<>(Arrays.asList(etSpeechTagOut4On, etSpeechTagOut4Off));
                    case 4:
                        return new HashSet<>(Arrays.asList(etSpeechTagOut5On, etSpeechTagOut5Off));
                    default:
                        return new HashSet<>();
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for (EditText et : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfOut1(et, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(EditText et, String newAlias) {
                // Spaces are added at both ends so the alias search below also matches at the very
                // start or end of the tag.
                String speechTag = " " + et.getText() + " ";

                // the channel name goes right after the controller alias, or at the start if the alias is absent
                int indexAliasPosBegin = 0;
                // With controllerAlias "Hall", the tag " Hall on " contains " Hall " at 0, so the
                // insert point is 0 + 4 + 2 = 6, just after "Hall ".
                if (speechTag.contains(" " + controllerAlias + " "))
                    indexAliasPosBegin = speechTag.indexOf(" " + controllerAlias + " ")
                            + (controllerAlias.length() + 2);

                // The new name is wrapped in spaces so it stays a separate word. trim then removes
                // the outer padding.
                String newSt = StringHelper.insertSubstring(speechTag, " " + newAlias + " ", indexAliasPosBegin);
                et.setText(newSt.trim());
            }

            // Runs the whole-word replacement over both of this channel's tags.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                for (EditText et : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(et, prevAlias, newAlias);
                }
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText et,
                                                                      String prevAlias,
                                                                      String newAlias) {
                // Trimming both names means a name typed with stray spaces still matches the word
                // stored in the tag.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String text = " " + et.getText().toString() + " ";
                // Padding makes the first and last words matchable, and replace changes every
                // whole-word match. "Hall Lamp on" with Lamp→Light gives "Hall Light on", while
                // "Lamps" would not match.
                text = text.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                et.setText(text);
            }
        };
    }

    /**
     * Loads the sensor type from the mode parameter and keeps it exclusive with the energy
     * monitor.
     */
    private void initSpinnerSensorType() {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ControllersParameter controllersParameter =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // Without a mode parameter the spinner gets no adapter or listener. Reading it later fails
        // inside getSelectedSensorTypeFromSpinner, which returns its default.
        if(controllersParameter == null) { return; }

        // The mode parameter is decoded only while the -128 marker is still in place. After that,
        // the remembered selection takes precedence.
        if(prevSelectedSensorType == -128) {
            prevSelectedSensorType =
                    ModeSensorHelper.getSensorTypeByValueOfModeParam(controllersParameter.getValue());
        }

        // An active energy monitor forces position 0. Otherwise the stored type is looked up among
        // SmartStrip5ChHelper.SENSOR_TYPES.
        int positionSensorType = ((chbEnergyMonitor != null) && chbEnergyMonitor.isChecked()) ?
                0 : getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        // An index at or past the end of the list falls back to 0. initSpinner repeats the same
        // guard.
        if (positionSensorType >= spArrayAdapterSensorType.getCount()) {
            positionSensorType = 0;
        }

        initSpinner(spSensorType, spArrayAdapterSensorType, positionSensorType);
        // A single-entry list leaves nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled((spArrayAdapterSensorType.getCount() > 1));

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                VibrateHelper.vibrateIfNecessary();
                spSensorType.requestFocus();
                // Keeps the byte for the chosen title so the choice survives later use of
                // prevSelectedSensorType.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                // A non-zero sensor cannot be combined with the energy monitor, so the checkbox is
                // cleared. Its listener ignores unchecking, so the two do not loop.
                if((chbEnergyMonitor != null) && chbEnergyMonitor.isChecked() && (i != 0)) {
                    chbEnergyMonitor.setChecked(false);
                    notifyUserEnergyMonitorAnSensorNotUsedSimultaneously();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });
    }

    /**
     * Finds the adapter position of a sensor byte, using the same SENSOR_TYPES map that supplied
     * the titles.
     */
    private int getIndexOfSensorType(byte sensorTypeByte, ArrayAdapter<String> spArrayAdapterSensorType) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorTypeByte, SmartStrip5ChHelper.SENSOR_TYPES, spArrayAdapterSensorType);
    }

    /**
     * Wires the help button to show help for the sensor type currently selected in the spinner.
     */
    private void initButSensorTypeInfo() {
        View buHelpInfo = mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info);
        buHelpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorType();
            }
        });
    }

    /**
     * Help text is chosen from the selected sensor byte together with the controller type.
     */
    private void showHelpInfoOfSensorType() {
        showHelpInfo(ModeSensorHelper.getHelpInfoOfSensorType(getSelectedSensorTypeFromSpinner(), controller.getType()));
    }

    private byte getSelectedSensorTypeFromSpinner() {
        // 15 is returned whenever the lookup fails. That covers a null spinner, no selected item,
        // or a title missing from SENSOR_TYPES, because every exception here is swallowed.
        byte selectedSensorType = 15;
        try {
            Byte sensorType =
                    SmartStrip5ChHelper.SENSOR_TYPES.get(spSensorType.getSelectedItem().toString());
            if (sensorType != null) {
                selectedSensorType = sensorType;
            }
        } catch(Exception ignored) { }

        return  selectedSensorType;
    }

    private void initCommandsViews() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // No active system means no stored commands to show, so all ten command fields stay null.
        if(systemKey.equals("")) { return; }

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
        initCommandsViewsOfChOut4(systemKey);
        initCommandsViewsOfChOut5(systemKey);
    }

    /**
     * Channel 0 is looked up by number. If it is missing, both output 1 command fields stay null.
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
     * Shows the alias of output 1's OutOn command in the active system. A missing command or empty
     * alias shows the default "on" title.
     */
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel) {
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String alias =
                ((butOn != null) && !butOn.getAlias().equals("")) ? butOn.getAlias() :
                        (resources.getString(R.string.controllers_but_on));
        chOut1CommandOn.setText(alias);
    }

    /**
     * Same as the on field, but for the OutOff command with the default "off" title.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel) {
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String alias =
                ((butOff != null) && !butOff.getAlias().equals("")) ? butOff.getAlias() :
                        (resources.getString(R.string.controllers_but_off));
        chOut1CommandOff.setText(alias);
    }

    /**
     * Output 1's on tag comes from parameter -101. A five-space title counts as unset, and the
     * default reads "<alias> <output 1 name> <on word>".
     */
    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_speech_tag_on);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut1Name() + " " + speechTagOn);

        // An empty result is replaced with a single space, so this method never sets an empty tag.
        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut1On.setText(newAlias);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1's off tag comes from parameter -102, with the off word at the end of the default.
     */
    private void initEditTextSpeechTagOut1Off() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out1_speech_tag_off);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut1Name() + " " + speechTagOff);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut1Off.setText(newAlias);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 1 lookup for output 2's commands. A missing channel leaves both fields null.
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
     * Output 2's on-command alias, or the default on title.
     */
    private void initEditTextChOut2CommandOn(String systemKey, Channel channel) {
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String alias =
                ((butOn != null) && !butOn.getAlias().equals("")) ? butOn.getAlias() :
                        (resources.getString(R.string.controllers_but_on));
        chOut2CommandOn.setText(alias);
    }

    /**
     * Output 2's off-command alias, or the default off title.
     */
    private void initEditTextChOut2CommandOff(String systemKey, Channel channel) {
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String alias =
                ((butOff != null) && !butOff.getAlias().equals("")) ? butOff.getAlias() :
                        (resources.getString(R.string.controllers_but_off));
        chOut2CommandOff.setText(alias);
    }

    /**
     * Output 2's on tag comes from parameter -103, defaulting to alias, output 2 name and the on
     * word.
     */
    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_speech_tag_on);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut2Name() + " " + speechTagOn);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut2On.setText(newAlias);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2's off tag comes from parameter -104.
     */
    private void initEditTextSpeechTagOut2Off() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out2_speech_tag_off);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut2Name() + " " + speechTagOff);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut2Off.setText(newAlias);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 2 lookup for output 3's commands.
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
     * Output 3's on-command alias, with the default on title as fallback.
     */
    private void initEditTextChOut3CommandOn(String systemKey, Channel channel) {
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String alias =
                ((butOn != null) && !butOn.getAlias().equals("")) ? butOn.getAlias() :
                        (resources.getString(R.string.controllers_but_on));
        chOut3CommandOn.setText(alias);
    }

    /**
     * Output 3's off-command alias, with the default off title as fallback.
     */
    private void initEditTextChOut3CommandOff(String systemKey, Channel channel) {
        chOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String alias =
                ((butOff != null) && !butOff.getAlias().equals("")) ? butOff.getAlias() :
                        (resources.getString(R.string.controllers_but_off));
        chOut3CommandOff.setText(alias);
    }

    /**
     * Output 3's on tag comes from parameter -105.
     */
    private void initEditTextSpeechTagOut3On() {
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_speech_tag_on);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut3Name() + " " + speechTagOn);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut3On.setText(newAlias);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3's off tag comes from parameter -106.
     */
    private void initEditTextSpeechTagOut3Off() {
        etSpeechTagOut3Off = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out3_speech_tag_off);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut3Name() + " " + speechTagOff);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut3Off.setText(newAlias);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 3 lookup for output 4's commands.
     */
    private void initCommandsViewsOfChOut4(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel == null) {
            return;
        }

        initEditTextChOut4CommandOn(systemKey, channel);
        initEditTextChOut4CommandOff(systemKey, channel);
    }

    /**
     * Output 4's on-command alias.
     */
    private void initEditTextChOut4CommandOn(String systemKey, Channel channel) {
        chOut4CommandOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String alias =
                ((butOn != null) && !butOn.getAlias().equals("")) ? butOn.getAlias() :
                        (resources.getString(R.string.controllers_but_on));
        chOut4CommandOn.setText(alias);
    }

    /**
     * Output 4's off-command alias.
     */
    private void initEditTextChOut4CommandOff(String systemKey, Channel channel) {
        chOut4CommandOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String alias =
                ((butOff != null) && !butOff.getAlias().equals("")) ? butOff.getAlias() :
                        (resources.getString(R.string.controllers_but_off));
        chOut4CommandOff.setText(alias);
    }

    /**
     * Output 4's on tag comes from parameter -107.
     */
    private void initEditTextSpeechTagOut4On() {
        etSpeechTagOut4On = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_speech_tag_on);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut4Name() + " " + speechTagOn);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut4On.setText(newAlias);
        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4's off tag comes from parameter -108.
     */
    private void initEditTextSpeechTagOut4Off() {
        etSpeechTagOut4Off = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out4_speech_tag_off);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut4Name() + " " + speechTagOff);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut4Off.setText(newAlias);
        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 4 lookup for output 5's commands.
     */
    private void initCommandsViewsOfChOut5(String systemKey) {
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        if (channel == null) {
            return;
        }

        initEditTextChOut5CommandOn(systemKey, channel);
        initEditTextChOut5CommandOff(systemKey, channel);
    }

    /**
     * Output 5's on-command alias.
     */
    private void initEditTextChOut5CommandOn(String systemKey, Channel channel) {
        chOut5CommandOn = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOn = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
        String alias =
                ((butOn != null) && !butOn.getAlias().equals("")) ? butOn.getAlias() :
                        (resources.getString(R.string.controllers_but_on));
        chOut5CommandOn.setText(alias);
    }

    /**
     * Output 5's off-command alias.
     */
    private void initEditTextChOut5CommandOff(String systemKey, Channel channel) {
        chOut5CommandOff = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 butOff = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
        String alias =
                ((butOff != null) && !butOff.getAlias().equals("")) ? butOff.getAlias() :
                        (resources.getString(R.string.controllers_but_off));
        chOut5CommandOff.setText(alias);
    }

    /**
     * Output 5's on tag comes from parameter -109.
     */
    private void initEditTextSpeechTagOut5On() {
        etSpeechTagOut5On = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_speech_tag_on);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-109, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut5Name() + " " + speechTagOn);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut5On.setText(newAlias);
        etSpeechTagOut5On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 5's off tag comes from parameter -110, the last speech-tag number.
     */
    private void initEditTextSpeechTagOut5Off() {
        etSpeechTagOut5Off = (EditText) mainView.findViewById(R.id.et_params_socket5ch_out5_speech_tag_off);
        ControllersParameter speechTagParam =
                ControllersParametersHelper.getParamByNumber(-110, controller.getParameters());
        String newAlias = ((speechTagParam != null) && !speechTagParam.getTitle().equals("     ")) ? speechTagParam.getTitle() :
                (controller.getAlias() + " " + getOut5Name() + " " + speechTagOff);

        newAlias = newAlias.equals("") ? " " : newAlias;
        etSpeechTagOut5Off.setText(newAlias);
        etSpeechTagOut5Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware params disabled nothing is sent. This early return also keeps the getters
        // below from touching the null hardware widgets.
        if(hardwareParamsDisable) { return new HashMap<Integer, Integer>(); }

        Map<Integer, Integer> params = new HashMap<Integer, Integer>();

        // The mode parameter packs channel 0's mode byte, the sensor type bits and the flag byte
        // into one int.
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0));

        // Each output writes four slots with a stride of 4: 1–4, 5–8, 9–12, 13–16 and 17–20,
        // matching the numbers read during init.
        params.put(1, getOut1TypeValue());
        params.put(2, getOut1DelayOnValue());
        params.put(3, getOut1DelayOffValue());
        params.put(4, getOut1InitValue());

        params.put(5, getOut2TypeValue());
        params.put(6, getOut2DelayOnValue());
        params.put(7, getOut2DelayOffValue());
        params.put(8, getOut2InitValue());

        params.put(9, getOut3TypeValue());
        params.put(10, getOut3DelayOnValue());
        params.put(11, getOut3DelayOffValue());
        params.put(12, getOut3InitValue());

        params.put(13, getOut4TypeValue());
        params.put(14, getOut4DelayOnValue());
        params.put(15, getOut4DelayOffValue());
        params.put(16, getOut4InitValue());

        params.put(17, getOut5TypeValue());
        params.put(18, getOut5DelayOnValue());
        params.put(19, getOut5DelayOffValue());
        params.put(20, getOut5InitValue());

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
        // The energy monitor entry is sent only when a helper exists and the firmware supports it.
        // Its parameter number comes from the helper.
        if((energyMonitorHelper != null) && FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) {
            params.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
        }

        return params;
    }

    /**
     * Works out the energy monitor parameter value. It returns 0 when there is no helper, the
     * controller is no longer registered, or its firmware lacks support.
     */
    private int getParamEnergyMonitorUsed() {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);
        if(energyMonitorHelper == null) { return 0; }

        // The controller is fetched again by identifier, so the stored parameters and firmware
        // come from the manager's current copy. This local shadows the field.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(this.controller.getIdentifier());
        if(controller == null) { return 0; }
        if(!FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion())) { return 0; }
        // With hardware params disabled the stored value is returned unchanged. Otherwise the
        // stored value is combined with the checkbox state by the helper.
        if(hardwareParamsDisable) {
            ControllersParameter mode = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return mode != null ? mode.getValue() : 0;
        } else {
            ControllersParameter mode = energyMonitorHelper.getParamOfModeEnergyMonitor(controller.getParameters());
            return mode != null ? energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(mode.getValue(), isEnergyMonitorUsed()) : 0;
        }
    }

    /**
     * Reads false when the checkbox was never created, so a missing checkbox counts as "not used".
     */
    private boolean isEnergyMonitorUsed() {
        boolean res = false;

        if(chbEnergyMonitor != null) {
            res = chbEnergyMonitor.isChecked();
        }

        return  res;
    }

    /**
     * Starts from the mode byte for channel 0 and adds the selected sensor type's bits. If no
     * sensor can be read, 15 is used.
     */
    private int getModeAndFlags(int channelNumb) {
        byte modeByte = ControllersParametersHelper.getModeByte(channelNumb);
        byte sensorType = getSelectedSensorTypeFromSpinner();
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, sensorType);
        byte flag = getFlagsByte();

        // Mode byte first and flag byte second are merged into one int by Converter. The false
        // argument picks its byte order.
        return Converter.byteArrayToInt(new byte[]{modeByte, flag}, false);
    }

    /**
     * Starts from 0 and sets one bit per checkbox. Internet control and scenarios store a disable
     * flag, so an unchecked box sets that bit.
     */
    private byte getFlagsByte() {
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());
        return flagsByte;
    }

    /**
     * isTriggerMode is always false here, so the result depends only on the spinner position; see
     * getTypeValueBySpinnerValue.
     */
    private int getOut1TypeValue() {
        boolean isTriggerMode = false;
        return getTypeValueBySpinnerValue(isTriggerMode, getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue() {
        boolean isTriggerMode = false;
        return getTypeValueBySpinnerValue(isTriggerMode, getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut3TypeValue() {
        boolean isTriggerMode = false;
        return getTypeValueBySpinnerValue(isTriggerMode, getValueOfSpinnerItem(chOut3Type));
    }

    private int getOut4TypeValue() {
        boolean isTriggerMode = false;
        return getTypeValueBySpinnerValue(isTriggerMode, getValueOfSpinnerItem(chOut4Type));
    }

    private int getOut5TypeValue() {
        boolean isTriggerMode = false;
        return getTypeValueBySpinnerValue(isTriggerMode, getValueOfSpinnerItem(chOut5Type));
    }

    /**
     * Delays are converted from the seconds shown in the field to tenths for the parameter map.
     */
    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Turns the selected position back into the stored initial-state value through
     * ControllersParametersHelper.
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

    private int getOut4DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    private int getOut4DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    private int getOut4InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut4InitValue));
    }

    private int getOut5DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut5DelayOn);
    }

    private int getOut5DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut5DelayOff);
    }

    private int getOut5InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut5InitValue));
    }

    /**
     * Returns the raw position. With no selection or no adapter it is AdapterView.INVALID_POSITION
     * (-1), which the callers pass on unchanged.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses the field as seconds and returns tenths: "1.5" becomes 15. Empty or unparsable text
     * is logged and gives 0.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        String valueStr = et.getText().toString();

        int res = 0;
        try {
            res = (int) (Double.valueOf(valueStr) * 10);
        } catch (NumberFormatException e) {
            // The log text names getOut1DelayOnValue whichever field failed, so the logged
            // valueStr is what identifies the input.
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue()"
                    + " NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }
        return res;
    }

    /**
     * Gathers the string parameters: channel names, the speech switch, and the connection and
     * channel speech tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> uiParams = new HashMap<Integer, String>();

        // Output names go under -1 to -5 and the DS18 name under -11. These negative numbers keep
        // them apart from the numeric hardware parameters.
        uiParams.put(-1, getOut1Name());
        uiParams.put(-2, getOut2Name());
        uiParams.put(-3, getOut3Name());
        uiParams.put(-4, getOut4Name());
        uiParams.put(-5, getOut5Name());

        uiParams.put(-11, getDS18Name());

        // The speech switch is sent as a text token rather than a number; see
        // getParamValueSpeechEnable.
        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParams.putAll(getSpeechTagsOfConnection());
        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    /**
     * Uses the same -101 to -110 numbers that the speech-tag fields were loaded from, odd for on
     * and even for off.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsOfChannels = new HashMap<Integer, String>();

        speechTagsOfChannels.put(-101, getSpeechTagOut1On());
        speechTagsOfChannels.put(-102, getSpeechTagOut1Off());

        speechTagsOfChannels.put(-103, getSpeechTagOut2On());
        speechTagsOfChannels.put(-104, getSpeechTagOut2Off());

        speechTagsOfChannels.put(-105, getSpeechTagOut3On());
        speechTagsOfChannels.put(-106, getSpeechTagOut3Off());

        speechTagsOfChannels.put(-107, getSpeechTagOut4On());
        speechTagsOfChannels.put(-108, getSpeechTagOut4Off());

        speechTagsOfChannels.put(-109, getSpeechTagOut5On());
        speechTagsOfChannels.put(-110, getSpeechTagOut5Off());

        return speechTagsOfChannels;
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

    private String getSpeechTagOut5On() {
        return etSpeechTagOut5On.getText().toString();
    }

    private String getSpeechTagOut5Off() {
        return etSpeechTagOut5Off.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        // These two tokens are the only values this parameter ever gets from this view.
        String paramValue = chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
        return paramValue;
    }

    /**
     * Connection tags use the helper's named parameter numbers instead of literals.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTags = new HashMap<Integer, String>();
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return speechTags;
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

    private String getOut4Name() {
        return chOut4Name.getText().toString();
    }

    private String getOut5Name() {
        return chOut5Name.getText().toString();
    }

    private String getDS18Name() {
        return chDS18Name.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    /**
     * Keys 0–4 are channel indices. Each value lists the on title and then the off title.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<Integer, ArrayList<String>>();
        commandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
        commandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
        commandsTitles.put(2, getChOut3CommandsTitlesUsualMode());
        commandsTitles.put(3, getChOut4CommandsTitlesUsualMode());
        commandsTitles.put(4, getChOut5CommandsTitlesUsualMode());

        return commandsTitles;
    }

    /**
     * Both fields are set together or left null together, so the list has either two titles or
     * none. In the null case the exception is caught and logged.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> commandsTitles = new ArrayList<String>();

        try {
            commandsTitles.add(chOut1CommandOn.getText().toString());
            commandsTitles.add(chOut1CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * Output 2's titles, same rules as output 1.
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> commandsTitles = new ArrayList<String>();

        try {
            commandsTitles.add(chOut2CommandOn.getText().toString());
            commandsTitles.add(chOut2CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * Output 3's titles.
     */
    private ArrayList<String> getChOut3CommandsTitlesUsualMode() {
        ArrayList<String> commandsTitles = new ArrayList<String>();

        try {
            commandsTitles.add(chOut3CommandOn.getText().toString());
            commandsTitles.add(chOut3CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * Output 4's titles.
     */
    private ArrayList<String> getChOut4CommandsTitlesUsualMode() {
        ArrayList<String> commandsTitles = new ArrayList<String>();

        try {
            commandsTitles.add(chOut4CommandOn.getText().toString());
            commandsTitles.add(chOut4CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut4CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * Output 5's titles.
     */
    private ArrayList<String> getChOut5CommandsTitlesUsualMode() {
        ArrayList<String> commandsTitles = new ArrayList<String>();

        try {
            commandsTitles.add(chOut5CommandOn.getText().toString());
            commandsTitles.add(chOut5CommandOff.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut5CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * This view reports a fixed mode code of 0 for every controller it shows.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Channel groups are not shown here, so adding and removing them are no-ops.
     */
    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    /**
     * Parameters are read from the controller at construction, so the view never waits for a
     * reply.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Rewrites all twelve speech tags for a new controller alias. The new alias is stored first so
     * later channel-name inserts find it.
     */
    @Override
    public void onControllerAliasChanged(String oldDeviceNameForSpeech, String newDeviceAlias) {

        controllerAlias = newDeviceAlias;

        boolean deviceAliasCreatedFirstTime =
                oldDeviceNameForSpeech.equals("");
        // Without an old alias there is nothing to replace, so the new one is put in front of each
        // tag. Otherwise it replaces the old alias word by word.
        if (deviceAliasCreatedFirstTime)
            addNewAliasToSpeechTags(newDeviceAlias);
        else
            replacePrevAliasByNewAliasInSpeechTags(oldDeviceNameForSpeech, newDeviceAlias);
    }

    /**
     * Pushed parameter updates are ignored. Fields keep what was loaded when the view was built.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> arrayListMap) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdentifierArrayListMap) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTime) {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Puts the alias in front of all twelve tags. One try block covers them all, so an exception
     * on any field skips the rest and is only logged.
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

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut5On, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut5Off, newAlias);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText et, String newAlias) {
        // Concatenating with an empty string turns the Editable into a String.
        String speechTag = et.getText() + "";
        newAlias = newAlias + " ";

        // The alias goes in front, separated by one space: "Lamp on" with alias "Hall" becomes
        // "Hall Lamp on".
        et.setText(newAlias + speechTag);
    }

    /**
     * Trims both aliases once, then replaces whole words in the connection tags and in all ten
     * output tags. A failure part-way is logged and stops the remaining fields.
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
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut5On, prevAlias, newAlias);

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4Off, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut5Off, prevAlias, newAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText et,
                                                                                  String prevAlias,
                                                                                  String newAlias) {
        // Spaces are added so an alias at the start or end of a tag is matched as a whole word,
        // the same trick the channel-name watcher uses.
        String text = " " + et.getText().toString() + " ";
        text = text.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        et.setText(text);
    }

    /**
     * Builds the type byte from two bits: 0x01 when not in trigger mode and 0x04 when the spinner
     * is at position 0. Position 0 gives 0x05 (5); position 1 or -1 gives 0x01 (1).
     */
    private int getTypeValueBySpinnerValue(boolean isTriggerMode, int valueFromSpinner) {
        boolean trigger = isTriggerMode;
        boolean fromOnPosition = (valueFromSpinner == 0);

        byte res = 0;
        if (!trigger) {
            res |= 0x01;
        }
        if (fromOnPosition) {
            res |= 0x04;
        }
        return res;
    }
}
