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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GosundP1ParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cGosundP1ParametersView";
    /**
     * Prefix for every line this class writes through the log writer, so each entry can be traced
     * to the method named after it.
     */
    private static final String TAG_LOG = "cGosundP1ParametersView ";

    /**
     * Resources of the view's context, set first in initObjects; most string and string-array
     * lookups below go through it, so nothing that reads r may run before initObjects.
     */
    private Resources r;

    /* -------------------------------------------------------------------- ПОЛЯ АДАПТЕРОВ -------------------------------------------------------------------- */

    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * Each adapter is built once and shared: spinnerArrayAdapterTypes by all four type spinners
     * and spinnerArrayAdapterInitValues by all four initial-state spinners, so a change to one
     * adapter's list shows up in every spinner that uses it.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /* -------------------------------------------------------------------- /ПОЛЯ АДАПТЕРОВ -------------------------------------------------------------------- */

    /* -------------------------------------------------------------------- ПОЛЯ РАЗМЕТКИ -------------------------------------------------------------------- */

    private View mainView;

    /**
     * Assigned only when hardwareParamsDisable is false; otherwise they stay null. getFlagsByte
     * reads them, but it is reached only through getAllControllerParameters, which returns before
     * that point when the flag is set.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /* -------------------------------------------------------------------- /ПОЛЯ РАЗМЕТКИ -------------------------------------------------------------------- */

    /* -------------------------------------------------------------------- СТРОКОВЫЕ КОНСТАНТЫ -------------------------------------------------------------------- */

    /* --- Названия времени задержки для разных режимов реле --- */
    private String delayOnTitleImpulseTitle; // Время задержки включения импульсное
    private String delayOffTitleImpulseTitle; // Время задержки выключения импульсное
    private String delayOnTitleTriggerTitle; // Время задержки включения триггерное
    private String delayOffTitleTriggerTitle; // Время задержки выключения триггерное

    /**
     * Current controller alias, read from the controller in initObjects and replaced by
     * onControllerAliasChanged; the output-name watchers use it to find where a new name goes
     * inside a speech tag.
     */
    private String controllerAlias;

    /* -------------------------------------------------------------------- /СТРОКОВЫЕ КОНСТАНТЫ -------------------------------------------------------------------- */

    /* данные по звуковым уведомлениям */
    private String speechTagOn;
    /**
     * speechTagOn and speechTagOff are the words appended after the controller alias and the
     * output name when a per-output speech tag has no stored title; the three parts are joined
     * with single spaces.
     */
    private String speechTagOff;

    /* -------------------------------------------------------------------- ПОЛЯ УПРАВЛЕНИЯ РАЗМЕТКОЙ -------------------------------------------------------------------- */

    private EditText etSpeechTagConnected;
    /**
     * Controller-wide speech tags for connection and disconnection, saved under the helper's
     * connected and disconnected parameter numbers and rewritten whenever the controller alias
     * changes.
     */
    private EditText etSpeechTagDisconnected;

    /**
     * Drives the visibility of every speech-tag row and decides whether getAllUiParameters reports
     * speech_enable or speech_disable.
     */
    private CheckBox chbSpeechStatus;

    /**
     * Each output N (1 to 4) has a name field, on and off delay fields, a type spinner and an
     * initial-state spinner. The hardware ones map to controller parameters 4N-3 for type, 4N-2
     * for delay on, 4N-1 for delay off and 4N for initial state, so output 2 uses 5, 6, 7 and 8.
     */
    private EditText chOut1Name;

    /**
     * Delay fields show tenths as a decimal: a stored value of 25 appears as 2.5 and
     * getValueOfTimeEditTextItem turns 2.5 back into 25.
     */
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;

    /**
     * Type and initial-state spinners keep no adapter when their parameter is missing, because the
     * matching initSpinner... method returns before calling initSpinner in that case.
     */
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
     * Header labels of the four collapsible output sections; tapping one toggles its container and
     * swaps the chevron drawn at its right edge.
     */
    private TextView tvChOut1;
    private TextView tvChOut2;
    private TextView tvChOut3;
    private TextView tvChOut4;

    /**
     * One drawable instance for each direction, shared by all four headers; both are created in
     * initObjects so they exist before initViews sets them on the headers.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Command title fields stay null when initCommandsViews returns early or the output's channel
     * is missing, which is why the getChOutNCommandsTitlesUsualMode methods wrap their reads in
     * try/catch.
     */
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;

    /**
     * Per-output speech tags; output N uses UI parameter -(99+2N) for on and -(100+2N) for off, so
     * output 1 uses -101 and -102 and output 4 uses -107 and -108, both when loading and in
     * getSpeechTagsOfChannels.
     */
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;

    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;

    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;

    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;

    private EditText chOut4CommandOn;
    private EditText chOut4CommandOff;

    private EditText etSpeechTagOut4On;
    private EditText etSpeechTagOut4Off;

    /* -------------------------------------------------------------------- /ПОЛЯ УПРАВЛЕНИЯ РАЗМЕТКОЙ -------------------------------------------------------------------- */


    /* -------------------------------------------------------------------- КОНСТРУКТОР -------------------------------------------------------------------- */

    public GosundP1ParametersView(Context context, LayoutInflater inflater, ViewGroup viewGroup, Controller controller, Activity activity)
    {
        super(context, inflater, viewGroup, controller, activity);

        // initObjects must finish before initViews: the view setup reads r, the delay titles, the
        // shared adapters, the chevrons, the speech words and controllerAlias, all of which
        // initObjects prepares.
        initObjects();
        initViews();
    }

    /* -------------------------------------------------------------------- /КОНСТРУКТОР -------------------------------------------------------------------- */

    /* -------------------------------------------------------------------- СТАРТОВЫЕ ИНИЦИАЛИЗАЦИИ -------------------------------------------------------------------- */

    private void initObjects()
    {
        // Set before any other helper runs, since each helper after this line looks up its strings
        // through r.
        r = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Starting value for alias tracking; later alias edits arrive only through
        // onControllerAliasChanged, which overwrites this field before touching any speech tag.
        controllerAlias = controller.getAlias();
    }

    /**
     * подготовка строк с названиями времени задержки импульсного и триггерного режима
     */
    private void initDelayOnOffTitleStrings()
    {
        // The impulse and trigger pairs cached here are what the type spinner listeners swap onto
        // each output's delay labels, so no resource lookup happens on each spinner change.
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * инициализация адаптера типа канала
     */
    private void initSpinnerAdapterType()
    {
        // The array is copied into a modifiable ArrayList for the adapter. Its order matters: the
        // type listeners treat position 1 as trigger and every other position as impulse, and
        // getTypeValueBySpinnerValue adds bit 4 only for position 0.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        // Closed rows use spinner_simple_item and opened rows use spinner_dropdown_item, for all
        // four spinners that share this adapter.
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * инициализация адаптера начального состояния канала
     */
    private void initSpinnerAdapterInitValue()
    {
        // Positions in this list are mapped to stored values by
        // ControllersParametersHelper.getPositionByInitValue when loading and
        // getInitValueByPosition when saving, so the list order must agree with those two helpers.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Loads the down and up chevrons once through the vector-drawable compat class; the
     * initLlChOutNUsualMode methods set them on the headers.
     */
    private void initArrowsDrawables()
    {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Localized on and off words used to build default per-output speech tags when no title is
     * stored.
     */
    private void initSpeechTagsDefaultValues()
    {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    /**
     * инициализация вьюшек
     */
    private void initViews()
    {
        // Inflates without attaching, so parentViewGroup only supplies layout parameters, then
        // adds the result to this view and keeps it in mainView for the lookups that follow.
        addView(mainView = inflater.inflate(R.layout.controller_parameters_view_gosundp1, parentViewGroup, false));

        // Mode check boxes and the IP label are set up only while hardware parameters are
        // editable; otherwise their containers are hidden and the three check box fields stay
        // null.
        if(!hardwareParamsDisable)
        {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        else
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }

        // Names are filled before the speech tags because the default per-output tags read the
        // current names through getOutNName. The name watchers added here touch the speech tag
        // fields only on later edits, by which time those fields are assigned.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();

        // Runs before the tag fields are filled, which is fine because it only changes container
        // visibility, and the containers already exist in the inflated layout.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Each delay, type and initial-state helper hides its own container and returns when
        // hardwareParamsDisable is set, so none of these fields is assigned in that case.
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

        // Fills all eight command title fields, or leaves them all null when there is no active
        // system key.
        initCommandsViews();

        // Headers and per-output speech tags come last; the tags use the names filled earlier as
        // part of their defaults.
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

        /* замена шрифтов */
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Sets up the collapsible header of output 1: it starts with the down chevron, and each tap
     * flips the container between VISIBLE and GONE, showing the up chevron while open. The check
     * reads the current visibility, so whether the first tap opens or closes depends on how the
     * layout defines the container.
     */
    private void initLlChOut1UsualMode()
    {
        tvChOut1 = (TextView) findViewById(R.id.tv_param_relay_quartet_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_param_relay_quartet_out1_container).getVisibility() == View.VISIBLE) {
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
     * Loads parameter 1 into the type spinner and attaches a listener that updates the off-command
     * row and the delay labels whenever the type changes. A missing parameter leaves the spinner
     * without adapter or listener, so the labels keep their layout text.
     */
    private void initSpinnerTypeChOut1()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_type_container).setVisibility(View.GONE);
            return;
        }

        chOut1Type = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out1_type));

        ControllersParameter paramOfChannelType = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(paramOfChannelType == null)
        {
            return;
        }

        // Any stored type that ChannelsHelper.isImpulseByType rejects is shown as position 1;
        // impulse types are shown as position 0.
        int selectedItemType = 1;

        if(ChannelsHelper.isImpulseByType(paramOfChannelType.getValue()))
            selectedItemType = 0;

        initSpinnerType(chOut1Type, selectedItemType);

        // Nothing else sets the delay labels or the off-command row, so their state always follows
        // the last position this listener handled; each selection also triggers
        // VibrateHelper.vibrateIfNecessary.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                // The shared type adapter is the only source of positions, so anything other than
                // 1 is handled as impulse.
                if(position == 1) // Trigger
                {
                    showCommandOffTitleOut1();
                    setDelayOnOffTitlesForTriggerModeOut1();
                }
                else // Impulse
                {
                    hideCommandOffTitleOut1();
                    setDelayOnOffTitlesForImpulseModeOut1();
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * These helpers only toggle the off-command container; the field keeps its text, so
     * getChOut1CommandsTitlesUsualMode still reports the off title while the row is hidden.
     */
    private void hideCommandOffTitleOut1()
    {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut1()
    {
        mainView.findViewById(R.id.params_relay_quartet_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Label swaps use the strings cached by initDelayOnOffTitleStrings; the delay values
     * themselves are not touched.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut1()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Loads parameter 4 into output 1's initial-state spinner; a missing parameter leaves the
     * spinner without an adapter.
     */
    private void initSpinnerInitValueChOut1()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out1_relay_initial_state));

        ControllersParameter paramOfChOut1InitValue = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if(paramOfChOut1InitValue == null)
        {
            return;
        }

        // initSpinner falls back to position 0 if the helper returns a position past the end of
        // the shared list.
        int selectedItemInitValue = ControllersParametersHelper.getPositionByInitValue(paramOfChOut1InitValue.getValue());

        initSpinnerInitValues(chOut1InitValue, selectedItemInitValue);
    }

    /**
     * Same collapsible header behaviour as output 1, for the second output's container and label.
     */
    private void initLlChOut2UsualMode()
    {
        tvChOut2 = (TextView) findViewById(R.id.tv_param_relay_quartet_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_param_relay_quartet_out2_container).getVisibility() == View.VISIBLE) {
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
     * Output 2 type spinner, backed by parameter 5; its listener applies the output 1 logic to
     * output 2's labels and off-command row.
     */
    private void initSpinnerTypeChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_type_container).setVisibility(View.GONE);
            return;
        }

        chOut2Type = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out2_type));

        ControllersParameter paramOfChannelType = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if(paramOfChannelType == null)
        {
            return;
        }

        int selectedItemType = 1;

        if(ChannelsHelper.isImpulseByType(paramOfChannelType.getValue()))
            selectedItemType = 0;

        initSpinnerType(chOut2Type, selectedItemType);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1) // Trigger
                {
                    showCommandOffTitleOut2();
                    setDelayOnOffTitlesForTriggerModeOut2();
                }
                else // Impulse
                {
                    hideCommandOffTitleOut2();
                    setDelayOnOffTitlesForImpulseModeOut2();
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Only output 2's off-command container is toggled; its command text is kept and still
     * reported.
     */
    private void hideCommandOffTitleOut2()
    {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut2()
    {
        mainView.findViewById(R.id.params_relay_quartet_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Output 2 label swaps use the same cached trigger and impulse strings as the other outputs.
     */
    private void setDelayOnOffTitlesForTriggerModeOut2()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut2()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 2 initial state comes from parameter 8, shown through the shared initial-state
     * adapter.
     */
    private void initSpinnerInitValueChOut2()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out2_relay_initial_state));

        ControllersParameter paramOfChOut1InitValue = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if(paramOfChOut1InitValue == null)
        {
            return;
        }

        int selectedItemInitValue = ControllersParametersHelper.getPositionByInitValue(paramOfChOut1InitValue.getValue());

        initSpinnerInitValues(chOut2InitValue, selectedItemInitValue);
    }

    /**
     * Same collapsible header behaviour, for output 3.
     */
    private void initLlChOut3UsualMode()
    {
        tvChOut3 = (TextView) findViewById(R.id.tv_param_relay_quartet_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_param_relay_quartet_out3_container).getVisibility() == View.VISIBLE) {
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
     * Output 3 type spinner, backed by parameter 9; the listener updates output 3's labels and
     * off-command row.
     */
    private void initSpinnerTypeChOut3()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_type_container).setVisibility(View.GONE);
            return;
        }

        chOut3Type = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out3_type));

        ControllersParameter paramOfChannelType = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if(paramOfChannelType == null)
        {
            return;
        }

        int selectedItemType = 1;

        if(ChannelsHelper.isImpulseByType(paramOfChannelType.getValue()))
            selectedItemType = 0;

        initSpinnerType(chOut3Type, selectedItemType);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1) // Trigger
                {
                    showCommandOffTitleOut3();
                    setDelayOnOffTitlesForTriggerModeOut3();
                }
                else // Impulse
                {
                    hideCommandOffTitleOut3();
                    setDelayOnOffTitlesForImpulseModeOut3();
                }

                chOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Only output 3's off-command container is toggled; its text is still reported by
     * getChOut3CommandsTitlesUsualMode.
     */
    private void hideCommandOffTitleOut3()
    {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut3()
    {
        mainView.findViewById(R.id.params_relay_quartet_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut3()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut3()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 3 initial state comes from parameter 12.
     */
    private void initSpinnerInitValueChOut3()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out3_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut3InitValue = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out3_relay_initial_state));

        ControllersParameter paramOfChOut1InitValue = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if(paramOfChOut1InitValue == null)
        {
            return;
        }

        int selectedItemInitValue = ControllersParametersHelper.getPositionByInitValue(paramOfChOut1InitValue.getValue());

        initSpinnerInitValues(chOut3InitValue, selectedItemInitValue);
    }

    /**
     * Same collapsible header behaviour, for output 4.
     */
    private void initLlChOut4UsualMode()
    {
        tvChOut4 = (TextView) findViewById(R.id.tv_param_relay_quartet_out4_container);
        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_param_relay_quartet_out4_container).getVisibility() == View.VISIBLE) {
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
     * Output 4 type spinner, backed by parameter 13; the listener updates output 4's labels and
     * off-command row.
     */
    private void initSpinnerTypeChOut4()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_type_container).setVisibility(View.GONE);
            return;
        }

        chOut4Type = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out4_type));

        ControllersParameter paramOfChannelType = ControllersParametersHelper.getParamByNumber(13, controller.getParameters());
        if(paramOfChannelType == null)
        {
            return;
        }

        int selectedItemType = 1;

        if(ChannelsHelper.isImpulseByType(paramOfChannelType.getValue()))
            selectedItemType = 0;

        initSpinnerType(chOut4Type, selectedItemType);

        chOut4Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1) // Trigger
                {
                    showCommandOffTitleOut4();
                    setDelayOnOffTitlesForTriggerModeOut4();
                }
                else // Impulse
                {
                    hideCommandOffTitleOut4();
                    setDelayOnOffTitlesForImpulseModeOut4();
                }

                chOut4Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Only output 4's off-command container is toggled; its text is still reported by
     * getChOut4CommandsTitlesUsualMode.
     */
    private void hideCommandOffTitleOut4()
    {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut4()
    {
        mainView.findViewById(R.id.params_relay_quartet_out4_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerModeOut4()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut4()
    {
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 4 initial state comes from parameter 16.
     */
    private void initSpinnerInitValueChOut4()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out4_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut4InitValue = ((Spinner)mainView.findViewById(R.id.sp_params_relay_quartet_out4_relay_initial_state));

        ControllersParameter paramOfChOut1InitValue = ControllersParametersHelper.getParamByNumber(16, controller.getParameters());
        if(paramOfChOut1InitValue == null)
        {
            return;
        }

        int selectedItemInitValue = ControllersParametersHelper.getPositionByInitValue(paramOfChOut1InitValue.getValue());

        initSpinnerInitValues(chOut4InitValue, selectedItemInitValue);
    }

    /**
     * initSpinnerType and initSpinnerInitValues differ only in which shared adapter they hand to
     * initSpinner.
     */
    private void initSpinnerType(Spinner spType, int position)
    {
        initSpinner(spType, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spType, int position)
    {
        initSpinner(spType, spinnerArrayAdapterInitValues, position);
    }

    /**
     * The adapter is set before the selection because the selection is clamped against the
     * adapter's count.
     */
    private void initSpinner(Spinner spObject, ArrayAdapter<String> spAdapter, int position)
    {
        spObject.setAdapter(spAdapter);
        // A position at or beyond the count becomes 0: position 2 on a two-item list selects item
        // 0.
        spObject.setSelection(position >= spAdapter.getCount() ? 0 : position);
    }

    /**
     * All three mode check boxes decode the same mode parameter value with different helper tests;
     * getFlagsByte packs their states back into the flags byte on save.
     */
    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        int paramOfMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(paramOfMode);
        chbInternetControl.setChecked(isEnableInternetControl);
    }

    private void initCheckBoxModbusControl()
    {
        // The ModBus box uses the layout id params_diode and is saved through the diode flag in
        // getFlagsByte.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        int paramOfMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(paramOfMode);
        chbModBusControl.setChecked(isEnableModBusControl);
    }

    private void initCheckBoxScenarios()
    {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int paramOfMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(paramOfMode);
        chbScenarios.setChecked(isEnableScenarios);
    }

    /**
     * Shows the controller's address in the home network as the text IP followed by whatever
     * ControllersManager returns for this identifier.
     */
    private void initTextViewIp()
    {
        String controllerIp = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        controllerIp = "IP " + controllerIp;

        TextView tvIpAddress = (TextView) mainView.findViewById(R.id.params_ip);
        tvIpAddress.setText(controllerIp);
    }

    /**
     * Initial visibility of all speech rows comes from the stored speech setting; afterwards the
     * listener keeps them in step with the check box.
     */
    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        ArrayList<ControllersParameter> controllerParams = controller.getParameters();
        boolean isEnableSpeech = ControllersParametersHelper.isSpeechEnable(controllerParams);
        chbSpeechStatus.setChecked(isEnableSpeech);

        int speechTagVisibility = View.VISIBLE;
        if(!isEnableSpeech)
            speechTagVisibility = View.GONE;
        setVisibilityForAllSpeechElements(speechTagVisibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visibility = View.VISIBLE;
                if(!isChecked) {
                    visibility = View.GONE;
                }
                setVisibilityForAllSpeechElements(visibility);

                // Enabling speech for this controller while voice notifications are off app-wide
                // only warns the user; the box stays checked and the setting is still saved.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A missing parameter or a stored title of exactly five spaces counts as no title; the tag
     * then defaults to the controller alias, a space and the connected word.
     */
    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        if(speechParam != null && !speechParam.getTitle().equals("     "))
        {
            etSpeechTagConnected.setText(speechParam.getTitle());
        }
        else
        {
            String defaultTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
            etSpeechTagConnected.setText(defaultTag);
        }
    }

    /**
     * Same rule as the connected tag, using the disconnected parameter number and word.
     */
    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        if(speechParam != null && !speechParam.getTitle().equals("     "))
        {
            etSpeechTagDisconnected.setText(speechParam.getTitle());
        }
        else
        {
            String defaultTag = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
            etSpeechTagDisconnected.setText(defaultTag);
        }
    }

    /**
     * Hides or shows the connection rows, the explanation text and all eight per-output tag rows
     * together; field contents survive while hidden and are still saved by getAllUiParameters.
     */
    private void setVisibilityForAllSpeechElements(int visibility)
    {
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
     * Each delay field gets its own watcher instance, so each keeps its own last accepted text and
     * a rejected edit rolls back only that field.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        return new TextWatcher() {
            // Last accepted text, which is what a rejected edit is restored to; empty until the
            // first change adopts the loaded value.
            private String previousText = "";
            private boolean isFirstChange = true;

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always accepted and resets the rollback target to empty.
                if(s.length() == 0) {
                    previousText = "";
                } else {
                    // If the text 0 fails either check below, this reset makes the rollback empty
                    // the field instead of restoring the earlier value; if it passes, the next
                    // branch stores it anyway.
                    if(s.toString().equals("0"))
                    {
                        previousText = "";
                    }

                    // Both helper checks must pass for the text to be kept; an edit that fails
                    // either one is replaced by previousText.
                    if((ControllersParametersHelper.isDelayOnOffCorrect(s.toString())) && (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))) {
                        // A substring over the full length is the whole text, so previousText
                        // becomes exactly what is shown.
                        previousText = s.toString().substring(0, s.length());
                    } else {
                        // Replacing the Editable runs this watcher again; the restored text is
                        // either empty or a value that already passed both checks, so the second
                        // pass keeps it and the loop ends.
                        s.replace(0, s.length(), previousText);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text loaded before this watcher was attached becomes the first rollback
                // target, provided it passes the same checks.
                if(isFirstChange) {
                    isFirstChange = false;
                    String loadedText = s.toString();
                    if((ControllersParametersHelper.isDelayOnOffCorrect(loadedText)) && (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(loadedText))) {
                        previousText = loadedText;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        };
    }

    /**
     * Output 1 on delay, parameter 2. The text is filled before the watcher is added, so the
     * loaded value is never rolled back at load time.
     */
    private void initEditTextDelayOnChOut1()
    {
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_relay_quartet_out1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_on);
        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 2);
        // Input type allows digits and a decimal point, matching the tenths format written by
        // initEditTextOfParamWithNotZeroValue.
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Output 1 off delay, parameter 3, with the same load order and watcher as the on delay.
     */
    private void initEditTextDelayOffChOut1()
    {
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
     * Output 2 on delay, parameter 6.
     */
    private void initEditTextDelayOnChOut2()
    {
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
     * Output 2 off delay, parameter 7.
     */
    private void initEditTextDelayOffChOut2()
    {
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
     * Output 3 on delay, parameter 10.
     */
    private void initEditTextDelayOnChOut3()
    {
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
     * Output 3 off delay, parameter 11.
     */
    private void initEditTextDelayOffChOut3()
    {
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
     * Output 4 on delay, parameter 14.
     */
    private void initEditTextDelayOnChOut4()
    {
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
     * Output 4 off delay, parameter 15.
     */
    private void initEditTextDelayOffChOut4()
    {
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
     * Shows a stored tenths value as a decimal string: 25 becomes 2.5 and 0 becomes 0.0. If the
     * parameter is missing, the field keeps its layout text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText etParam, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param == null)
        {
            return;
        }

        // Dividing by 10.0 gives one decimal place; getValueOfTimeEditTextItem multiplies by 10 to
        // undo it.
        double valueDouble = param.getValue() / 10.0;
        etParam.setText(String.valueOf(valueDouble));

        etParam.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 name comes from channel index 0; a null or empty name shows the default out title,
     * and any exception, such as a missing channel, is logged and leaves the field empty.
     */
    private void initEditTextOut1Name()
    {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out1_name);
        try {
            String channelName = controller.getChannel(0).getName();
            if ((channelName == null) || (channelName.equals("")))
                channelName = r.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(0).getName();

            chOut1Name.setText(channelName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + e);
            chOut1Name.setText("");
        }

        // Listeners are attached after the text is set, so loading the name does not rewrite any
        // speech tag.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Output 2 name from channel index 1, with the same fallbacks and listener order as output 1.
     */
    private void initEditTextOut2Name()
    {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out2_name);
        try {
            String channelName = controller.getChannel(1).getName();
            if ((channelName == null) || (channelName.equals("")))
                channelName = r.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(1).getName();

            chOut2Name.setText(channelName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + e);
            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Output 3 name from channel index 2.
     */
    private void initEditTextOut3Name()
    {
        chOut3Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out3_name);
        try {
            String channelName = controller.getChannel(2).getName();
            if ((channelName == null) || (channelName.equals("")))
                channelName = r.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(2).getName();

            chOut3Name.setText(channelName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + e);
            chOut3Name.setText("");
        }

        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Output 4 name from channel index 3.
     */
    private void initEditTextOut4Name()
    {
        chOut4Name = (EditText) mainView.findViewById(R.id.params_relay_quartet_out4_name);
        try {
            String channelName = controller.getChannel(3).getName();
            if ((channelName == null) || (channelName.equals("")))
                channelName = r.getString(R.string.controllers_channel_out);
            else
                channelName = controller.getChannel(3).getName();

            chOut4Name.setText(channelName);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + e);
            chOut4Name.setText("");
        }

        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut4Name.addTextChangedListener(createTextWatcherForNameOfChOut(3));
    }

    /**
     * формирует TextWatcher для названий каналов,
     * при изменении название метод находит используемый канал и заменяет в звуковом теге (тегах) канала новое название
     * @param channelNumber
     * @return
     */
    private TextWatcher createTextWatcherForNameOfChOut(final int channelNumber)
    {
        // Treats each edit as a rename from the whole text before it to the whole text after it:
        // typing p after Lam replaces the word Lam with Lamp in both of this output's speech tags.
        // channelNumber picks which pair of tag fields changes.
        return new TextWatcher() {
            // Whole name text captured just before each change, used as the word to look for in
            // the tags.
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevAlias = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                // An empty previous name has no word to replace, so the new name is inserted
                // instead.
                if(prevAlias.equals(""))
                {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                }
                else
                {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The helpers below carry Out1 in their names but act on the pair chosen by
            // channelNumber; a number outside 0 to 3 gives an empty set and no tag changes.
            private Collection<EditText> getEditTextsForChannel()
            {
                switch (channelNumber)
                {
                    case 0:
                    {
                        // The set is built on each call, so it sees the tag fields assigned by
                        // initViews rather than the nulls present when the watcher was created.
                        return new HashSet<>(Arrays.asList(etSpeechTagOut1On, etSpeechTagOut1Off));
                    }

                    case 1:
                    {
                        return new HashSet<>(Arrays.asList(etSpeechTagOut2On, etSpeechTagOut2Off));
                    }

                    case 2:
                    {
                        return new HashSet<>(Arrays.asList(etSpeechTagOut3On, etSpeechTagOut3Off));
                    }

                    case 3:
                    {
                        return new HashSet<>(Arrays.asList(etSpeechTagOut4On, etSpeechTagOut4Off));
                    }

                    default:
                    {
                        return new HashSet<>();
                    }
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias)
            {
                for (EditText editText : getEditTextsForChannel())
                {
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(EditText editText, String newAlias)
            {
                // Pads with spaces so the alias matches as a whole word even at the start or end.
                // With text Hall on and alias Hall, the padded text has the alias at index 0 and
                // positionForAdd is 0 + 4 + 2 = 6, the first character after the space following
                // the alias; without the alias the name goes in at 0.
                String fullTextWithSpaces = " " + editText.getText() + " ";

                // попытаемся определить позицию для вставки (новый тег должен добавится после старого псевдонима контроллера)
                int positionForAdd = 0;
                if(fullTextWithSpaces.contains(" " + controllerAlias + " "))
                {
                    positionForAdd = fullTextWithSpaces.indexOf(" " + controllerAlias + " " ) + controllerAlias.length() + 2;
                }

                String textWithNewAlias = StringHelper.insertSubstring(fullTextWithSpaces, " " + newAlias + " ", positionForAdd);
                // Trim removes the outer padding before the text is written back.
                editText.setText(textWithNewAlias.trim());
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias)
            {
                for (EditText editText : getEditTextsForChannel())
                {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
                }
            }

            /**
             * заменяем старый псевдоним на новый в звуковом теге канала
             * @param editText
             */
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText, String prevAlias, String newAlias)
            {
                // Padding both text and names means only whole-word matches are replaced: with old
                // name Lam, the tag Hall Lamp on is left unchanged, while Hall Lam on becomes Hall
                // Lamp on for new name Lamp.
                String prevText = " " + editText.getText().toString() + " ";
                String prevName = " " + prevAlias.trim() + " ";
                String newName = " " + newAlias.trim() + " ";

                // String.replace changes every whole-word occurrence, not just the first.
                String replacedName = prevText.replace(prevName, newName).trim();
                editText.setText(replacedName);
            }
        };
    }

    /**
     * заполняем поле названием команд для канала
     */
    private void initCommandsViews()
    {
        // Command titles are looked up per system; with no active system key, none of the eight
        // command fields is looked up.
        String channelSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(channelSystemKey.equals(""))
        {
            return;
        }

        initCommandsViewsOfChOut1(channelSystemKey);
        initCommandsViewsOfChOut2(channelSystemKey);
        initCommandsViewsOfChOut3(channelSystemKey);
        initCommandsViewsOfChOut4(channelSystemKey);
    }

    private void initCommandsViewsOfChOut1(String channelSystemKey)
    {
        // A controller without channel index 0 leaves both output 1 command fields null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel == null)
        {
            return;
        }

        initEditTextChOut1CommandOn(channelSystemKey, channel);
        initEditTextChOut1CommandOff(channelSystemKey, channel);
    }

    /**
     * Shows the alias of output 1's OutOn command in the active system, or the default on title
     * when the command is missing or its alias is empty.
     */
    private void initEditTextChOut1CommandOn(String channelSystemKey, Channel channel)
    {
        chOut1CommandOn = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out1_command_on));

        // The channel key is built from the controller and the channel; the off command builds the
        // same key again for its own lookup.
        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOn);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_on); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut1CommandOn.setText(alias);
    }

    /**
     * Same lookup for the OutOff command, falling back to the default off title.
     */
    private void initEditTextChOut1CommandOff(String channelSystemKey, Channel channel)
    {
        chOut1CommandOff = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out1_command_off));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOff);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_off); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut1CommandOff.setText(alias);
    }

    /**
     * Output 1 on tag from UI parameter -101. A missing parameter or a five-space title yields the
     * alias, the output name and the on word; this runs after the names are filled because the
     * default reads getOut1Name.
     */
    private void initEditTextSpeechTagOut1On()
    {
        etSpeechTagOut1On = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_on));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String speechTagOnStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOnStr = speechParam.getTitle();
        }
        else {
            speechTagOnStr = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        }


        // Only a stored empty title can reach this point empty; it is shown as a single space,
        // which getAllUiParameters then saves as is.
        if(speechTagOnStr.equals(""))
        {
            speechTagOnStr = " ";
        }

        etSpeechTagOut1On.setText(speechTagOnStr);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 off tag from UI parameter -102, with the same fallbacks and the off word.
     */
    private void initEditTextSpeechTagOut1Off()
    {
        etSpeechTagOut1Off = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_off));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String speechTagOffStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOffStr = speechParam.getTitle();
        }
        else {
            speechTagOffStr = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        }

        if(speechTagOffStr.equals(""))
        {
            speechTagOffStr = " ";
        }

        etSpeechTagOut1Off.setText(speechTagOffStr);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /* --- блок канала 2 --- */
    private void initCommandsViewsOfChOut2(String channelSystemKey)
    {
        // Channel index 1 backs output 2; if it is absent, both output 2 command fields stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel == null)
        {
            return;
        }

        initEditTextChOut2CommandOn(channelSystemKey, channel);
        initEditTextChOut2CommandOff(channelSystemKey, channel);
    }

    /**
     * Output 2 on command title, with the default on title as fallback.
     */
    private void initEditTextChOut2CommandOn(String channelSystemKey, Channel channel)
    {
        chOut2CommandOn = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out2_command_on));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOn);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_on); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut2CommandOn.setText(alias);
    }

    /**
     * Output 2 off command title, with the default off title as fallback.
     */
    private void initEditTextChOut2CommandOff(String channelSystemKey, Channel channel)
    {
        chOut2CommandOff = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out2_command_off));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOff);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_off); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut2CommandOff.setText(alias);
    }

    /**
     * Output 2 on tag from UI parameter -103; the default uses getOut2Name.
     */
    private void initEditTextSpeechTagOut2On()
    {
        etSpeechTagOut2On = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_on));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String speechTagOnStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOnStr = speechParam.getTitle();
        }
        else {
            speechTagOnStr = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn; // генерируем значение по умолчанию
        }

        if(speechTagOnStr.equals(""))
        {
            speechTagOnStr = " ";
        }

        etSpeechTagOut2On.setText(speechTagOnStr);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2 off tag from UI parameter -104.
     */
    private void initEditTextSpeechTagOut2Off()
    {
        etSpeechTagOut2Off = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_off));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String speechTagOffStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOffStr = speechParam.getTitle();
        }
        else {
            speechTagOffStr = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff; // генерируем значение по умолчанию
        }

        if(speechTagOffStr.equals(""))
        {
            speechTagOffStr = " ";
        }

        etSpeechTagOut2Off.setText(speechTagOffStr);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /* --- блок канала 3 --- */
    private void initCommandsViewsOfChOut3(String channelSystemKey)
    {
        // Channel index 2 backs output 3; if it is absent, both output 3 command fields stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if(channel == null)
        {
            return;
        }

        initEditTextChOut3CommandOn(channelSystemKey, channel);
        initEditTextChOut3CommandOff(channelSystemKey, channel);
    }

    /**
     * Output 3 on command title, with the default on title as fallback.
     */
    private void initEditTextChOut3CommandOn(String channelSystemKey, Channel channel)
    {
        chOut3CommandOn = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out3_command_on));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOn);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_on); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut3CommandOn.setText(alias);
    }

    /**
     * Output 3 off command title, with the default off title as fallback.
     */
    private void initEditTextChOut3CommandOff(String channelSystemKey, Channel channel)
    {
        chOut3CommandOff = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out3_command_off));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOff);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_off); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut3CommandOff.setText(alias);
    }

    /**
     * Output 3 on tag from UI parameter -105; the default uses getOut3Name.
     */
    private void initEditTextSpeechTagOut3On()
    {
        etSpeechTagOut3On = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_on));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String speechTagOnStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOnStr = speechParam.getTitle();
        }
        else {
            speechTagOnStr = controller.getAlias() + " " + getOut3Name() + " " + speechTagOn; // генерируем значение по умолчанию
        }

        if(speechTagOnStr.equals(""))
        {
            speechTagOnStr = " ";
        }

        etSpeechTagOut3On.setText(speechTagOnStr);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3 off tag from UI parameter -106.
     */
    private void initEditTextSpeechTagOut3Off()
    {
        etSpeechTagOut3Off = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_off));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String speechTagOffStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOffStr = speechParam.getTitle();
        }
        else {
            speechTagOffStr = controller.getAlias() + " " + getOut3Name() + " " + speechTagOff; // генерируем значение по умолчанию
        }

        if(speechTagOffStr.equals(""))
        {
            speechTagOffStr = " ";
        }

        etSpeechTagOut3Off.setText(speechTagOffStr);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /* --- блок канала 4 --- */
    private void initCommandsViewsOfChOut4(String channelSystemKey)
    {
        // Channel index 3 backs output 4; if it is absent, both output 4 command fields stay null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if(channel == null)
        {
            return;
        }

        initEditTextChOut4CommandOn(channelSystemKey, channel);
        initEditTextChOut4CommandOff(channelSystemKey, channel);
    }

    /**
     * Output 4 on command title, with the default on title as fallback.
     */
    private void initEditTextChOut4CommandOn(String channelSystemKey, Channel channel)
    {
        chOut4CommandOn = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out4_command_on));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOn);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_on); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut4CommandOn.setText(alias);
    }

    /**
     * Output 4 off command title, with the default off title as fallback.
     */
    private void initEditTextChOut4CommandOff(String channelSystemKey, Channel channel)
    {
        chOut4CommandOff = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out4_command_off));

        String ucIdentifierOfChannelForChannelStr = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        ChannelCommandsManager commandManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> cmds = commandManager.getCommandsOfChannel(channelSystemKey, ucIdentifierOfChannelForChannelStr);
        ChannelCommand_v2 cmd = ChannelCommandsHelper.getCommandByType_v2(cmds, ChannelCommandType.OutOff);

        String alias = "";
        if((cmd == null) || (cmd.getAlias().equals("")))
        {
            alias = r.getString(R.string.controllers_but_off); // значение по умолчанию
        }
        else
        {
            alias = cmd.getAlias();
        }

        chOut4CommandOff.setText(alias);
    }

    /**
     * Output 4 on tag from UI parameter -107; the default uses getOut4Name.
     */
    private void initEditTextSpeechTagOut4On()
    {
        etSpeechTagOut4On = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_on));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        String speechTagOnStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOnStr = speechParam.getTitle();
        }
        else {
            speechTagOnStr = controller.getAlias() + " " + getOut4Name() + " " + speechTagOn;  // генерируем значение по умолчанию
        }

        if(speechTagOnStr.equals(""))
        {
            speechTagOnStr = " ";
        }

        etSpeechTagOut4On.setText(speechTagOnStr);
        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4 off tag from UI parameter -108.
     */
    private void initEditTextSpeechTagOut4Off()
    {
        etSpeechTagOut4Off = ((EditText)mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_off));

        ControllersParameter speechParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        String speechTagOffStr = " ";

        if((speechParam != null) && (!speechParam.getTitle().equals("     ")))
        {
            speechTagOffStr = speechParam.getTitle();
        }
        else {
            speechTagOffStr = controller.getAlias() + " " + getOut4Name() + " " + speechTagOff;  // генерируем значение по умолчанию
        }

        if(speechTagOffStr.equals(""))
        {
            speechTagOffStr = " ";
        }

        etSpeechTagOut4Off.setText(speechTagOffStr);
        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /* -------------------------------------------------------------------- /СТАРТОВЫЕ ИНИЦИАЛИЗАЦИИ -------------------------------------------------------------------- */

    /* -------------------------------------------------------------------- РАБОТА С КОНТРОЛЛЕРОМ -------------------------------------------------------------------- */

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersChannels)
    {

    }

    /**
     * Live channel, parameter and clock updates are ignored; the form shows only what was loaded
     * at construction.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams)
    {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifierLongMap) {

    }

    /**
     * Collects the hardware parameters keyed by parameter number: the mode word, four values for
     * each output and, when supported, the energy monitor mode.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        if(hardwareParamsDisable)
        {
            /* если параметры на интерфейсе недоступны, то не получаем параметры контроллера */
            return new HashMap<>();
        }

        Map<Integer, Integer> controllerParams = new HashMap<>();

        // Reaching this point means hardware params are shown, so the mode check boxes read by
        // getFlagsByte are assigned.
        int controllerModeValue = 0;
        // Starts from mode value 0, so the mode byte always comes from getModeByte(0); only the
        // flags byte reflects the form.
        controllerModeValue = getModeAndFlags(controllerModeValue);
        controllerParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerModeValue);

        /* Параметры Out1 */
        controllerParams.put(1, getOut1TypeValue());
        controllerParams.put(2, getOut1DelayOnValue());
        controllerParams.put(3, getOut1DelayOffValue());
        controllerParams.put(4, getOut1InitValue());

        /* Параметры Out2 */
        controllerParams.put(5, getOut2TypeValue());
        controllerParams.put(6, getOut2DelayOnValue());
        controllerParams.put(7, getOut2DelayOffValue());
        controllerParams.put(8, getOut2InitValue());

        /* Параметры Out3 */
        controllerParams.put(9, getOut3TypeValue());
        controllerParams.put(10, getOut3DelayOnValue());
        controllerParams.put(11, getOut3DelayOffValue());
        controllerParams.put(12, getOut3InitValue());

        /* Параметры Out4 */
        controllerParams.put(13, getOut4TypeValue());
        controllerParams.put(14, getOut4DelayOnValue());
        controllerParams.put(15, getOut4DelayOffValue());
        controllerParams.put(16, getOut4InitValue());

        /* параметры счетчика электроэнергии */
        EnergyMonitorHelper energyMonitorHelper = null;
        // Only the first energy monitor helper is used; an empty list means no monitor parameter
        // is added.
        ArrayList<EnergyMonitorHelper> eMonitorPossibleParams = ControllersHelper.getEnergyMonitorHelpers(controller);
        if(eMonitorPossibleParams.size() == 0)
        {
            /* счетчиков нет */
        }
        else {
            energyMonitorHelper = eMonitorPossibleParams.get(0);
        }

        if(energyMonitorHelper != null)
        {
            boolean isCounterParamsSupported;

            // The view's controller firmware decides whether the monitor parameter is added;
            // getParamEnergyMonitorUsed then checks the stored controller's firmware again.
            isCounterParamsSupported = FirmwareHelper.isFirmwareWithEnergyMonitor(controller.getFirmwareVersion());

            if(isCounterParamsSupported)
            {
                // The parameter number comes from the helper, unlike the fixed numbers 1 to 16
                // used for the outputs.
                controllerParams.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed());
            }
        }

        return controllerParams;
    }

    /**
     * получаем параметр использования счетчика электрической энергии (в параметрах оно хранится в числовом виде)
     * @return
     */
    private int getParamEnergyMonitorUsed()
    {
        // Stays 0 when there is no helper, no stored controller for the identifier, firmware
        // without a monitor, or no previous monitor mode parameter.
        int paramUsedEnergyMonitor = 0;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper helper = null;
        if(energyMonitorHelpers.size() == 0)
        {
            /* счетчиков нет */
        }
        else {
            helper = energyMonitorHelpers.get(0);
        }

        if(helper == null)
        {
            return paramUsedEnergyMonitor;
        }

        // Reads the controller stored in ControllersManager rather than the view's copy, so
        // firmware and previous parameters come from there.
        Controller dbController = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(dbController == null)
            return paramUsedEnergyMonitor;

        /* Получаем прошивку контроллера для определения параметров счетчика и работы с ними */
        int firmwareVersion = dbController.getFirmwareVersion();
        boolean isFirmwareWithEnergyMonitor = FirmwareHelper.isFirmwareWithEnergyMonitor(firmwareVersion);
        if(!isFirmwareWithEnergyMonitor)
            return paramUsedEnergyMonitor;

        if(hardwareParamsDisable)
        {
            /* если параметры на интерфейсе недоступны, то берем значение используемости счетчика не с формы, а из старых параметров */
            ControllersParameter oldParamOfModeEMonitor = helper.getParamOfModeEnergyMonitor(dbController.getParameters());
            if(oldParamOfModeEMonitor != null) {
                paramUsedEnergyMonitor = oldParamOfModeEMonitor.getValue();
            }
        }
        else {
            ControllersParameter oldParamOfModeEMonitor = helper.getParamOfModeEnergyMonitor(dbController.getParameters());
            if(oldParamOfModeEMonitor != null) {
                // Lets the helper combine the previous stored value with the used flag, which
                // isEnergyMonitorUsed always reports as true.
                int valueOfUsedEnergyMonitor = helper.getValueForParamOfEnergyMonitorUsed(oldParamOfModeEMonitor.getValue(), isEnergyMonitorUsed());
                paramUsedEnergyMonitor = valueOfUsedEnergyMonitor;
            }
        }

        return paramUsedEnergyMonitor;
    }

    /**
     * Always false: the form takes the controller's parameters at construction and never waits for
     * a reply.
     */
    @Override
    public boolean isWaitingForReceiveParams()
    {
        return false;
    }

    /**
     * Packs the mode byte and then the flags byte into one int through Converter.byteArrayToInt
     * with its false option; the argument is overwritten by getAllControllerParameters' own zero.
     */
    private int getModeAndFlags(int modeValue)
    {
        int controllerModeValue = 0;

        byte controllerMode = ControllersParametersHelper.getModeByte(modeValue);
        byte controllerFlags = getFlagsByte();

        byte[] resultBytes = new byte[] { controllerMode, controllerFlags};

        controllerModeValue = Converter.byteArrayToInt(resultBytes, false);

        return controllerModeValue;
    }

    /**
     * Internet control and scenarios are stored as disable flags, so their boxes are inverted
     * before being added; the ModBus box goes in directly through the diode flag.
     */
    private byte getFlagsByte()
    {
        byte flags = 0x00;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        return flags;
    }

    /**
     * Builds an output type: bit 1 is set when trigger is false and bit 4 when the spinner is at
     * position 0. Every caller passes false, so position 0 gives 5 and position 1 gives 1.
     */
    private int getTypeValueBySpinnerValue(boolean trigger, int typeOfSpType)
    {
        int selectedType = 0;

        if(!trigger)
            selectedType = selectedType | 1;

        if(typeOfSpType == 0)
            selectedType = selectedType | 4;

        return selectedType;
    }

    /**
     * получаем значение типа первого канала по положению спинера
     * @return
     */
    private int getOut1TypeValue()
    {
        // The spinner position, not the item text, is what gets encoded.
        int spPosition = getValueOfSpinnerItem(chOut1Type);
        return getTypeValueBySpinnerValue(false, spPosition);
    }

    /**
     * позиция спинера типа второго канала
     * @return
     */
    private int getOut2TypeValue()
    {
        int spPosition = getValueOfSpinnerItem(chOut2Type);
        return getTypeValueBySpinnerValue(false, spPosition);
    }

    /**
     * позиция спинера типа третьего канала
     * @return
     */
    private int getOut3TypeValue()
    {
        int spPosition = getValueOfSpinnerItem(chOut3Type);
        return getTypeValueBySpinnerValue(false, spPosition);
    }

    /**
     * позиция спинера типа четвертого канала
     * @return
     */
    private int getOut4TypeValue()
    {
        int spPosition = getValueOfSpinnerItem(chOut4Type);
        return getTypeValueBySpinnerValue(false, spPosition);
    }

    /**
     * All eight delay getters read their field through getValueOfTimeEditTextItem.
     */
    private int getOut1DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Converts the spinner position back to a stored initial state, the reverse of
     * getPositionByInitValue used when loading.
     */
    private int getOut1InitValue()
    {
        int out1InitValue = 0;
        out1InitValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
        return out1InitValue;
    }

    private int getOut2DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut2InitValue()
    {
        int out2InitValue = 0;
        out2InitValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
        return out2InitValue;
    }

    private int getOut3DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    private int getOut3InitValue()
    {
        int out3InitValue = 0;
        out3InitValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
        return out3InitValue;
    }

    private int getOut4DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    private int getOut4DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    private int getOut4InitValue()
    {
        int out4InitValue = 0;
        out4InitValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut4InitValue));
        return out4InitValue;
    }

    /**
     * Returns the adapter position, which is what the type and initial-state encoders expect.
     */
    private int getValueOfSpinnerItem(Spinner spObj)
    {
        return spObj.getSelectedItemPosition();
    }

    /**
     * Turns a decimal delay into tenths: 2.5 gives 25 and 3 gives 30. The cast truncates toward
     * zero, and empty or non-numeric text is logged and returns 0; the log line names
     * getOut1DelayOnValue whichever field failed.
     */
    private int getValueOfTimeEditTextItem(EditText etObj)
    {
        int value = 0; // значение по умолчанию
        String valueStr = etObj.getText().toString();

        try {
            double valDouble = Double.valueOf(valueStr);
            value = (int)(valDouble * 10.0);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
        }

        return value;
    }

    /* -------------------------------------------------------------------- /РАБОТА С КОНТРОЛЛЕРОМ -------------------------------------------------------------------- */

    /* -------------------------------------------------------------------- РАБОТА С ПОЛЬЗОВАТЕЛЬСКИМИ ПАРАМЕТРАМИ -------------------------------------------------------------------- */

    /**
     * UI параметры
     * @return
     */

    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        // Output names use keys -1 to -4, speech status and connection tags use the helper's
        // constants, and per-output tags use -101 to -108.
        Map<Integer, String> uiParameters = new HashMap<>();

        /* Имена каналов */
        uiParameters.put(-1, getOut1Name());
        uiParameters.put(-2, getOut2Name());
        uiParameters.put(-3, getOut3Name());
        uiParameters.put(-4, getOut4Name());

        /* --- звуковые теги --- */
        /* включение звуковых тегов */
        uiParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        /* звуковые теги о соединении */
        Map<Integer, String> connectionSpeechTags = getSpeechTagsOfConnection();
        uiParameters.putAll(connectionSpeechTags);

        Map<Integer, String> channelsSpeechTags = getSpeechTagsOfChannels();
        uiParameters.putAll(channelsSpeechTags);

        return uiParameters;
    }

    /**
     * One pair of keys per output, on then off, matching the numbers read in the
     * initEditTextSpeechTagOutN methods.
     */
    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> speechTagsParams = new HashMap<>();

        /* канал 1 */
        speechTagsParams.put(-101, getSpeechTagOut1On());
        speechTagsParams.put(-102, getSpeechTagOut1Off());

        /* канал 2 */
        speechTagsParams.put(-103, getSpeechTagOut2On());
        speechTagsParams.put(-104, getSpeechTagOut2Off());

        /* канал 3 */
        speechTagsParams.put(-105, getSpeechTagOut3On());
        speechTagsParams.put(-106, getSpeechTagOut3Off());

        /* канал 4 */
        speechTagsParams.put(-107, getSpeechTagOut4On());
        speechTagsParams.put(-108, getSpeechTagOut4Off());

        return speechTagsParams;
    }

    /**
     * Tag text is saved exactly as shown, including a single space written when a stored title was
     * empty.
     */
    private String getSpeechTagOut1On()
    {
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOut1Off()
    {
        return etSpeechTagOut1Off.getText().toString();
    }

    private String getSpeechTagOut2On()
    {
        return etSpeechTagOut2On.getText().toString();
    }

    private String getSpeechTagOut2Off()
    {
        return etSpeechTagOut2Off.getText().toString();
    }

    private String getSpeechTagOut3On()
    {
        return etSpeechTagOut3On.getText().toString();
    }

    private String getSpeechTagOut3Off()
    {
        return etSpeechTagOut3Off.getText().toString();
    }

    private String getSpeechTagOut4On()
    {
        return etSpeechTagOut4On.getText().toString();
    }

    private String getSpeechTagOut4Off()
    {
        return etSpeechTagOut4Off.getText().toString();
    }


    /**
     * Stored as one of two words because UI parameters are string-valued.
     */
    private String getParamValueSpeechEnable()
    {
        String paramValue = "speech_disable";

        if(chbSpeechStatus.isChecked())
            paramValue = "speech_enable";

        return paramValue;
    }

    /**
     * Connection tags use the same helper constants that were read when the fields were filled.
     */
    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> connectionSpeechTagsParams = new HashMap<>();

        connectionSpeechTagsParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        connectionSpeechTagsParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return connectionSpeechTagsParams;
    }

    private String getSpeechTagConnected()
    {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * названия четырех каналов
     * @return
     */
    private String getOut1Name() { return chOut1Name.getText().toString(); }
    /**
     * Name getters return raw text; the default speech tags and UI parameters -1 to -4 both use
     * them.
     */
    private String getOut2Name() { return chOut2Name.getText().toString(); }
    private String getOut3Name() { return chOut3Name.getText().toString(); }
    private String getOut4Name() { return chOut4Name.getText().toString(); }

    private String getPowerDefaultName() { return AppCore.getContext().getString(R.string.controllers_channel_power); }
    private String getVoltageDefaultName() { return AppCore.getContext().getString(R.string.controllers_channel_voltage); }
    private String getAmperageDefaultName() { return AppCore.getContext().getString(R.string.controllers_channel_amperage); }

    /**
     * возвращает названия команд для каналов
     * ключ - номер канала, значение - список названий команд
     * @return
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        // Delegates to the usual-mode builder; no other mode is handled.
        return getAllCommandsTitlesForUsualMode();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode()
    {
        // Keys are channel indexes 0 to 3, and each list holds the on title then the off title.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        /* Контроллер имеет 4 канала, каждый канал имеет два дополнительных поля, хранящих название команд On/Off */
        commandsTitles.put(0, getChOut1CommandsTitlesUsualMode());
        commandsTitles.put(1, getChOut2CommandsTitlesUsualMode());
        commandsTitles.put(2, getChOut3CommandsTitlesUsualMode());
        commandsTitles.put(3, getChOut4CommandsTitlesUsualMode());

        return commandsTitles;
    }

    /**
     * названия команд для первого канала
     * @return
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode()
    {
        ArrayList<String> commandsTitles = new ArrayList<>();
        // If the command fields were never looked up, the first add throws and the list comes back
        // empty instead of failing the whole map.
        try {
            commandsTitles.add(chOut1CommandOn.getText().toString());
            commandsTitles.add(chOut1CommandOff.getText().toString());
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }

    /**
     * названия команд для второго канала
     * @return
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode()
    {
        // Same pattern as output 1; a missing field yields an empty list and a log line.
        ArrayList<String> commandsTitles = new ArrayList<>();

        try {
            commandsTitles.add(chOut2CommandOn.getText().toString());
            commandsTitles.add(chOut2CommandOff.getText().toString());
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + e);
        }

        return commandsTitles;
    }

    /**
     * названия команд для третьего канала
     * @return
     */
    private ArrayList<String> getChOut3CommandsTitlesUsualMode()
    {
        ArrayList<String> commandsTitles = new ArrayList<>();

        try {
            commandsTitles.add(chOut3CommandOn.getText().toString());
            commandsTitles.add(chOut3CommandOff.getText().toString());
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + e);
        }

        return commandsTitles;
    }

    /**
     * названия команд для четвертого канала
     * @return
     */
    private ArrayList<String> getChOut4CommandsTitlesUsualMode()
    {
        // Same pattern as output 1; its log line reuses the output 1 method name.
        ArrayList<String> commandsTitles = new ArrayList<>();

        try {
            commandsTitles.add(chOut4CommandOn.getText().toString());
            commandsTitles.add(chOut4CommandOff.getText().toString());
        }
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + e);
        }

        return commandsTitles;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        // No allowable values are defined for these channels, so the ordered map is always empty.
        LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> allowableValues = new LinkedHashMap<>();

        return allowableValues;
    }

    /**
     * добавляет новую группу или несколько групп каналов.
     * @param groups
     */
    @Override
    public void addChannelsGroups(Collection<String> groups)
    {

    }

    /**
     * удаляет группу или несколько групп каналов.
     * @param groups
     */
    @Override
    public void removeChannelsGroups(Collection<String> groups)
    {

    }

    /**
     * Updates the stored alias first, so later name edits insert after the new alias, then either
     * prefixes every speech tag with the new alias when there was none before or replaces the old
     * alias in each tag.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        controllerAlias = newAlias;

        if(prevAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    /**
     * добавляет новый псевдоним к звуковым тегам (со старым псевдонимом)
     * @param newAlias
     */
    private void addNewAliasToSpeechTags(String newAlias)
    {
        // One try covers all ten fields, so an exception on one skips the rest and is only logged.
        try
        {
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
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /**
     * Prefixes unconditionally: the tag on with new alias Hall becomes Hall on, whatever word the
     * tag already starts with.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText speechTagControl, String newAlias)
    {
        String oldTextInSpeechTag = speechTagControl.getText().toString();
        String speechTagWithNewAlias = newAlias + " " + oldTextInSpeechTag;

        speechTagControl.setText(speechTagWithNewAlias);
    }

    /**
     * находит в звуковых тегах старый псевдоним и заменяет его на новый
     * @param prevAlias
     * @param newAlias
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias)
    {
        try
        {
            // Trimmed here so the padded whole-word match in the helper compares bare words.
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
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /**
     * Matches the old alias as a whole word between spaces and replaces every such occurrence:
     * Hall Lamp on, with Hall renamed to Kitchen, becomes Kitchen Lamp on. Text without the old
     * alias is written back unchanged apart from trimming.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText speechTagControl, String prevAlias, String newAlias)
    {
        String oldTextInSpeechTag = speechTagControl.getText().toString();
        oldTextInSpeechTag = " " + oldTextInSpeechTag + " ";

        prevAlias = " " + prevAlias + " ";
        newAlias = " " + newAlias + " ";

        String speechTagWithNewAlias = oldTextInSpeechTag.replace(prevAlias, newAlias).trim();
        speechTagControl.setText(speechTagWithNewAlias);
    }

    @Override
    public String whyBanApplyParams()
    {
        /* если нет причин, по которым нельзя применять параметры, то возвращает пустую строку */
        return "";
    }

    /* -------------------------------------------------------------------- /РАБОТА С ПОЛЬЗОВАТЕЛЬСКИМИ ПАРАМЕТРАМИ -------------------------------------------------------------------- */

    @Override
    public int getControllerModeCode() {
        // The mode code reported for this view is fixed at 0.
        return 0;
    }

    /**
     * Always true; getParamEnergyMonitorUsed passes it to the helper as the used flag.
     */
    private boolean isEnergyMonitorUsed() {
        boolean isEnergyMonitorUsed = false;

        /* в данном контроллере энергомонитор всегда используется */
        isEnergyMonitorUsed = true;
        return isEnergyMonitorUsed;
    }
}
