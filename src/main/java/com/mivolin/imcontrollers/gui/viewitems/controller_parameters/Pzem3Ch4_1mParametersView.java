/*
 * Builds the parameter screen for a controller with four relay outputs and up to three energy
 * monitors, then reads the edited values back. The constructor first loads shared strings, spinner
 * adapters and chevron drawables. It then inflates one layout and fills every field from the
 * controller's stored parameters, its channel names and its channel commands. When the inherited
 * hardwareParamsDisable flag is set, the hardware rows are hidden and their widgets are never
 * bound. The caller collects the results through getAllControllerParameters (numeric values keyed
 * by parameter number), getAllUiParameters (names, speech tags and visibility strings) and
 * getAllCommandsTitles. Text watchers and onControllerAliasChanged keep the speech tag fields in
 * step when an output name or the controller alias changes.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Pzem3Ch4_1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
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
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Pzem3Ch4_1mParametersView
                extends ControllerParametersViewBase
{

    /**
     * Root of the inflated layout. Most lookups in the init methods search under it, so initViews
     * must set it before any of them runs.
     */
    private View mainView;

    /**
     * Alias the name watchers look for when inserting a new output name into a speech tag. It is
     * set from the controller in initObjects and replaced by onControllerAliasChanged, so
     * insertion follows the latest alias rather than the one the screen opened with.
     */
    private String controllerAlias;

    /**
     * Resources of the view's context. It is assigned first in initObjects because the title
     * strings, string arrays and speech tag words are all read through it.
     */
    private Resources r;
    private ArrayAdapter<String> spArrayAdapterSensorType;
    private byte prevSelectedSensorType = -128;


    /**
     * Delay row captions for the two output types. initViews gives every output the trigger pair
     * at startup, and each type spinner's listener switches its output between the trigger pair
     * (position 1) and the impulse pair (position 0).
     */
    private String delayOnTitleTriggerTitle,
                   delayOffTitleTriggerTitle,
                   delayOnTitleImpulseTitle,
                   delayOffTitleImpulseTitle;

    /**
     * One adapter instance is shared by all four type spinners, and the next one by all four
     * initial-state spinners. Every output therefore shows the same entries in the same order, and
     * positions mean the same thing for each output.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Header captions of the four collapsible output sections. Clicking one toggles its details
     * container and swaps the chevron drawn at its right edge.
     */
    private TextView tvChOut1;
    private TextView tvChOut2;
    private TextView tvChOut3;
    private TextView tvChOut4;

    /**
     * Chevron drawables created once and shared by all four headers. Down marks a collapsed
     * section and up marks an expanded one.
     */
    private Drawable arrowDown,
                     arrowUp;

    /**
     * Bound only when hardware parameters are enabled, so these stay null otherwise. getFlagsByte
     * reads all three, and getAllControllerParameters returns before reaching it in the disabled
     * case.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    /**
     * Localized words appended after the alias and the output name when a per-output speech tag
     * has no stored text, for example "Hall Out1" plus the on word.
     */
    private String speechTagOn,
                   speechTagOff;

    /**
     * Master speech switch. Its state decides whether all speech tag rows are shown, and it is
     * saved as the speech status UI parameter.
     */
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected,
                     etSpeechTagDisconnected;

    /**
     * Per-output visibility boxes. They are bound in both modes and saved as "visible" or "gone"
     * under UI parameters -5 to -8.
     */
    private CheckBox chbVisibilityOut1;
    private CheckBox chbVisibilityOut2;
    private CheckBox chbVisibilityOut3;
    private CheckBox chbVisibilityOut4;

    /**
     * Output 1 widgets. The name and speech tag fields are always bound. The delay and spinner
     * fields are bound only with hardware parameters enabled, and the command fields only when an
     * active system key and channel exist.
     */
    private EditText chOut1Name;
    private EditText chOut1CommandOn;
    private EditText chOut1CommandOff;
    private EditText etSpeechTagOut1On,
                     etSpeechTagOut1Off;
    private EditText chOut1DelayOn;
    private EditText chOut1DelayOff;
    private Spinner chOut1Type;
    private Spinner chOut1InitValue;

    private EditText chOut2Name;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;
    private EditText etSpeechTagOut2On,
                     etSpeechTagOut2Off;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;
    private Spinner chOut2Type;
    private Spinner chOut2InitValue;

    private EditText chOut3Name;
    private EditText chOut3CommandOn;
    private EditText chOut3CommandOff;
    private EditText etSpeechTagOut3On,
                     etSpeechTagOut3Off;
    private EditText chOut3DelayOn;
    private EditText chOut3DelayOff;
    private Spinner chOut3Type;
    private Spinner chOut3InitValue;

    private EditText chOut4Name;
    private EditText chOut4CommandOn;
    private EditText chOut4CommandOff;
    private EditText etSpeechTagOut4On,
                     etSpeechTagOut4Off;
    private EditText chOut4DelayOn;
    private EditText chOut4DelayOff;
    private Spinner chOut4Type;
    private Spinner chOut4InitValue;

    /**
     * Energy monitor boxes, null when hardware parameters are disabled. isEnergyMonitor1Used and
     * its two siblings treat a null box as unchecked.
     */
    private CheckBox chbEnergyMonitor1;
    private CheckBox chbEnergyMonitor2;
    private CheckBox chbEnergyMonitor3;



    /**
     * initObjects runs before initViews because building the views reads the strings, adapters,
     * drawables and alias that initObjects prepares.
     */
    public Pzem3Ch4_1mParametersView(Context context, LayoutInflater inflater,
                                     ViewGroup parentViewGroup,
                                     Controller controller,
                                     Activity activity)
    {
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();

        initViews();
    }


    /**
     * Prepares everything the view-building step reads. Resources come first because each helper
     * after it fetches strings or arrays through r.
     */
    private void initObjects()
    {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings()
    {
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
    }

    private void initSpinnerAdapterType()
    {
        // Copying into an ArrayList gives the adapter a resizable backing list, since the list
        // from Arrays.asList has a fixed size. The spinner code reads position 0 as impulse and
        // position 1 as trigger, so the order of the resource entries matters.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_type_impulse)));

        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue()
    {
        // Positions in this list are converted to and from stored values through
        // ControllersParametersHelper.getPositionByInitValue when loading and
        // getInitValueByPosition when saving.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables()
    {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues()
    {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }


    /**
     * Inflates with attachToRoot false and then adds the layout through addView, so this view
     * becomes the layout's parent instead of parentViewGroup. The later steps assume mainView is
     * set.
     */
    private void initViews()
    {
        mainView = inflater.inflate(
                R.layout.controller_parameters_view_pzem3ch4_1m, parentViewGroup, false);

        addView(mainView);

        // With hardware parameters disabled, the mode-flag and energy monitor sections are hidden
        // as whole containers and their check boxes stay null. The per-output hardware rows are
        // hidden afterwards by each output's own delay and spinner init methods.
        if(hardwareParamsDisable)
        {
            View view = mainView.findViewById(R.id.params_internet_control_container);
            view.setVisibility(View.GONE);

            view = mainView.findViewById(R.id.params_modbus_control_container);
            view.setVisibility(View.GONE);

            view = mainView.findViewById(R.id.params_scenarios_container);
            view.setVisibility(View.GONE);

            view = mainView.findViewById(R.id.params_pzem3ch4_1m_energy_monitors_container);
            view.setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();

            initCheckBoxModbusControl();
            // The IP line is filled only in the enabled branch, next to the ModBus box.
            initTextViewIp();

            initCheckBoxScenarios();

            initCheckBoxEnergyMonitor1();
            initCheckBoxEnergyMonitor2();
            initCheckBoxEnergyMonitor3();
        }

        // Every output starts with trigger-mode delay captions before its type spinner is bound.
        // After that, the spinner's selection listener switches the captions.
        setDelayOnOffTitlesForTriggerModeOut1();
        setDelayOnOffTitlesForTriggerModeOut2();
        setDelayOnOffTitlesForTriggerModeOut3();
        setDelayOnOffTitlesForTriggerModeOut4();

        // Names are filled before the speech tags because the default tag text calls getOut1Name
        // and its siblings, which read these name fields.
        initEditTextOut1Name();
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();

        // The master speech box is set before the tag fields. It shows or hides their rows by id
        // and does not need the fields themselves.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Each delay and spinner init returns early and leaves its field null when hardware
        // parameters are disabled, hiding its row container instead.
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

        // Command captions are filled only when an active system key exists and each output's
        // channel is found. Otherwise the command fields stay null, and getAllCommandsTitles
        // returns empty lists for those outputs.
        initCommandsViews();

        // The speech tag fields for each output are bound here. The name watchers added earlier
        // read these fields only when a name is edited, which happens after this point.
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

        initLlChOut4UsualMode();
        initEditTextSpeechTagOut4On();
        initEditTextSpeechTagOut4Off();
        initChbVisibilityOut4();


        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes output 1's header toggle its details container, starting with the down chevron. The
     * click handler checks the container's current visibility on each click instead of keeping a
     * flag of its own.
     */
    private void initLlChOut1UsualMode()
    {
        View view = findViewById(R.id.tv_param_relay_quartet_out1_container);
        tvChOut1 = (TextView) view;

        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only VISIBLE counts as open. A container that is INVISIBLE or GONE is expanded
                // on the next click.
                View view = findViewById(R.id.ll_param_relay_quartet_out1_container);
                if(view.getVisibility() == View.VISIBLE)
                {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out1_container).setVisibility(View.GONE);
                }
                else
                {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Binds output 1's type spinner to parameter 1. A stored value that
     * ChannelsHelper.isImpulseByType accepts selects position 0, and any other value selects
     * position 1. If parameter 1 is missing, the spinner gets no adapter or listener, and its
     * getSelectedItemPosition then reports AdapterView.INVALID_POSITION (-1).
     */
    private void initSpinnerTypeChOut1()
    {
        View view;

        // Returns before chOut1Type is assigned, so the field stays null in disabled mode.
        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out1_type_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out1_type);
        chOut1Type = (Spinner) view;

        ControllersParameter paramOut1 = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(paramOut1 == null)
            return;

        int position = 0;
        if(ChannelsHelper.isImpulseByType(paramOut1.getValue()) == false)
            position = 1;

        initSpinnerType(chOut1Type, position);

        // The listener is attached after the initial selection. Position 1 shows the off-command
        // row and the trigger captions, and position 0 hides that row and shows the impulse
        // captions.
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1)
                {
                    showCommandOffTitleOut1();
                    setDelayOnOffTitlesForTriggerModeOut1();
                }
                else
                {
                    hideCommandOffTitleOut1();
                    setDelayOnOffTitlesForImpulseModeOut1();
                }

                // Moves focus onto the spinner, away from any name or delay field that held it.
                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Only the container is hidden. The off-command text stays in chOut1CommandOff and
     * getChOut1CommandsTitlesUsualMode still returns it.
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
     * Used twice: by initViews at startup for every output, and by the type listener whenever
     * position 1 is chosen.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title);
        textView.setText(delayOnTitleTriggerTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title);
        textView.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Called only from the type listener, when position 0 is chosen.
     */
    private void setDelayOnOffTitlesForImpulseModeOut1()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_on_title);
        textView.setText(delayOnTitleImpulseTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out1_delay_off_title);
        textView.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Binds output 1's initial-state spinner to parameter 2, mapping the stored value to a list
     * position through getPositionByInitValue. initSpinner resets a position past the end of the
     * list to 0.
     */
    private void initSpinnerInitValueChOut1()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out1_relay_initial_state_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out1_relay_initial_state);
        chOut1InitValue = (Spinner) view;

        ControllersParameter paramOut1InitialState = ControllersParametersHelper.getParamByNumber(2, controller.getParameters());
        if(paramOut1InitialState == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(paramOut1InitialState.getValue());

        initSpinnerInitValues(chOut1InitValue, position);
    }

    /**
     * Same header toggle as output 1, acting on output 2's details container.
     */
    private void initLlChOut2UsualMode()
    {
        View view;

        view = findViewById(R.id.tv_param_relay_quartet_out2_container);
        tvChOut2 = (TextView) view;

        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View view = findViewById(R.id.ll_param_relay_quartet_out2_container);
                if(view.getVisibility() == View.VISIBLE)
                {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out2_container).setVisibility(View.GONE);
                }
                else
                {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 2's type spinner, bound to parameter 5. It uses the same impulse-at-0, trigger-at-1
     * mapping and the same listener behaviour as output 1, acting on output 2's rows.
     */
    private void initSpinnerTypeChOut2()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out2_type_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out2_type);
        chOut2Type = (Spinner) view;

        ControllersParameter paramOut2 = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if(paramOut2 == null)
            return;

        int position = 0;
        if(ChannelsHelper.isImpulseByType(paramOut2.getValue()) == false)
            position = 1;


        initSpinnerType(chOut2Type, position);

        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1)
                {
                    showCommandOffTitleOut2();
                    setDelayOnOffTitlesForTriggerModeOut2();
                }
                else
                {
                    hideCommandOffTitleOut2();
                    setDelayOnOffTitlesForImpulseModeOut2();
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Hides output 2's off-command row when position 0 is chosen. The off-command text is kept.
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
     * Trigger captions for output 2, applied at startup and on selecting position 1.
     */
    private void setDelayOnOffTitlesForTriggerModeOut2()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title);
        textView.setText(delayOnTitleTriggerTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title);
        textView.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut2()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_on_title);
        textView.setText(delayOnTitleImpulseTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out2_delay_off_title);
        textView.setText(delayOffTitleImpulseTitle);
    }

    private void initSpinnerInitValueChOut2()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out2_relay_initial_state_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out2_relay_initial_state);
        chOut2InitValue = (Spinner) view;

        ControllersParameter paramOut2InitialState = ControllersParametersHelper.getParamByNumber(6, controller.getParameters());
        if(paramOut2InitialState == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(paramOut2InitialState.getValue());
        initSpinnerInitValues(chOut2InitValue, position);
    }

    /**
     * Same header toggle as output 1, acting on output 3's details container.
     */
    private void initLlChOut3UsualMode()
    {
        View view;

        view = findViewById(R.id.tv_param_relay_quartet_out3_container);
        tvChOut3 = (TextView) view;

        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View view = findViewById(R.id.ll_param_relay_quartet_out3_container);
                if(view.getVisibility() == View.VISIBLE)
                {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out3_container).setVisibility(View.GONE);
                }
                else
                {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 3's type spinner, bound to parameter 9 with the same position mapping and listener as
     * the other outputs.
     */
    private void initSpinnerTypeChOut3()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out3_type_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out3_type);
        chOut3Type = (Spinner) view;

        ControllersParameter paramOut3 = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if(paramOut3 == null)
            return;

        int position = 0;
        if(ChannelsHelper.isImpulseByType(paramOut3.getValue()) == false)
            position = 1;


        initSpinnerType(chOut3Type, position);

        chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1)
                {
                    showCommandOffTitleOut3();
                    setDelayOnOffTitlesForTriggerModeOut3();
                }
                else
                {
                    hideCommandOffTitleOut3();
                    setDelayOnOffTitlesForImpulseModeOut3();
                }

                chOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Hides output 3's off-command row when position 0 is chosen.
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
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title);
        textView.setText(delayOnTitleTriggerTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title);
        textView.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut3()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_on_title);
        textView.setText(delayOnTitleImpulseTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out3_delay_off_title);
        textView.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 3's initial-state spinner, bound to parameter 10.
     */
    private void initSpinnerInitValueChOut3()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out3_relay_initial_state_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out3_relay_initial_state);
        chOut3InitValue = (Spinner) view;

        ControllersParameter paramOut3InitialState = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if(paramOut3InitialState == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(paramOut3InitialState.getValue());
        initSpinnerInitValues(chOut3InitValue, position);
    }

    /**
     * Same header toggle as output 1, acting on output 4's details container.
     */
    private void initLlChOut4UsualMode()
    {
        View view;

        view = findViewById(R.id.tv_param_relay_quartet_out4_container);
        tvChOut4 = (TextView) view;

        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                View view = findViewById(R.id.ll_param_relay_quartet_out4_container);
                if(view.getVisibility() == View.VISIBLE)
                {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_quartet_out4_container).setVisibility(View.GONE);
                }
                else
                {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_quartet_out4_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Output 4's type spinner, bound to parameter 13 with the same position mapping and listener
     * as the other outputs.
     */
    private void initSpinnerTypeChOut4()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out4_type_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out4_type);
        chOut4Type = (Spinner) view;

        ControllersParameter paramOut4 = ControllersParametersHelper.getParamByNumber(13, controller.getParameters());
        if(paramOut4 == null)
            return;

        int position = 0;
        if(ChannelsHelper.isImpulseByType(paramOut4.getValue()) == false)
            position = 1;


        initSpinnerType(chOut4Type, position);

        chOut4Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1)
                {
                    showCommandOffTitleOut4();
                    setDelayOnOffTitlesForTriggerModeOut4();
                }
                else
                {
                    hideCommandOffTitleOut4();
                    setDelayOnOffTitlesForImpulseModeOut4();
                }

                chOut4Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Hides output 4's off-command row when position 0 is chosen.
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
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title);
        textView.setText(delayOnTitleTriggerTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title);
        textView.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseModeOut4()
    {
        TextView textView = mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_on_title);
        textView.setText(delayOnTitleImpulseTitle);
        textView = mainView.findViewById(R.id.tv_params_relay_quartet_out4_delay_off_title);
        textView.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Output 4's initial-state spinner, bound to parameter 14.
     */
    private void initSpinnerInitValueChOut4()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out4_relay_initial_state_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.sp_params_relay_quartet_out4_relay_initial_state);
        chOut4InitValue = (Spinner) view;

        ControllersParameter paramOut4InitialState = ControllersParametersHelper.getParamByNumber(14, controller.getParameters());
        if(paramOut4InitialState == null)
            return;

        int position = ControllersParametersHelper.getPositionByInitValue(paramOut4InitialState.getValue());
        initSpinnerInitValues(chOut4InitValue, position);
    }

    /**
     * Pairs a type spinner with the shared type adapter.
     */
    private void initSpinnerType(Spinner spinnerType, int position)
    {
        initSpinner(spinnerType, spinnerArrayAdapterTypes, position);
    }

    /**
     * Pairs an initial-state spinner with the shared initial-state adapter.
     */
    private void initSpinnerInitValues(Spinner spinnerInitValues, int position)
    {
        initSpinner(spinnerInitValues, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Sets the adapter before the selection, since a position only has meaning against the
     * adapter's items. A position equal to or beyond the item count falls back to 0: with two
     * items, a stored position of 2 becomes 0 while 1 stays 1. Negative positions are passed
     * through unchanged.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position)
    {
        spinner.setAdapter(adapter);

        position = position >= adapter.getCount() ?
                                0 :
                                position;

        spinner.setSelection(position);
    }

    /**
     * The internet control box shows the enable state read from the mode parameter's value. On
     * save, getFlagsByte writes the opposite sense: a disable flag that is set when this box is
     * unchecked.
     */
    private void initCheckBoxInternetControl()
    {
        View view = mainView.findViewById(R.id.params_internet_control);
        chbInternetControl = (CheckBox) view;

        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                                            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(internetControlEnable);
    }

    /**
     * The ModBus box is bound to the params_diode view and reads its state through
     * isEnableModBusControl. On save, getFlagsByte passes its checked state to
     * addDiodeOnOffFlagToFlagsByte.
     */
    private void initCheckBoxModbusControl()
    {
        View view = mainView.findViewById(R.id.params_diode);
        chbModBusControl = (CheckBox) view;

        boolean modBusControlEnable = ControllersParametersHelper.isEnableModBusControl(
                                            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(modBusControlEnable);
    }

    /**
     * The scenarios box shows the enable state from the mode parameter. On save, it is written as
     * a disable flag that is set when the box is unchecked.
     */
    private void initCheckBoxScenarios()
    {
        View view = mainView.findViewById(R.id.chb_params_scenarios);
        chbScenarios = (CheckBox) view;

        boolean scenariosEnable = ControllersParametersHelper.isEnableScenarios(
                                            ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(scenariosEnable);
    }

    /**
     * Shows the controller's home-network address with an "IP " prefix, taken from
     * ControllersManager by the controller's identifier.
     */
    private void initTextViewIp()
    {
        View view;
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        String ipStr = "IP "+ip;

        view = mainView.findViewById(R.id.params_ip);
        ((TextView) view).setText(ipStr);
    }

    /**
     * Monitor 1 corresponds to index 0 of ControllersHelper.getEnergyMonitorHelpers. The box
     * starts unchecked when the list is empty or when the helper reports the monitor unused in the
     * stored parameters.
     */
    private void initCheckBoxEnergyMonitor1()
    {
        View view = mainView.findViewById(R.id.chb_params_pzem3ch4_1m_energy_monitor1);
        chbEnergyMonitor1 = (CheckBox) view;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(0);

        boolean used = (energyMonitorHelper != null) && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor1.setChecked(used);
    }

    /**
     * Monitor 2 uses index 1 of the helper list. It gets the same unchecked default when the list
     * is empty.
     */
    private void initCheckBoxEnergyMonitor2()
    {
        View view = mainView.findViewById(R.id.chb_params_pzem3ch4_1m_energy_monitor2);
        chbEnergyMonitor2 = (CheckBox) view;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(1);

        boolean used = (energyMonitorHelper != null) && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor2.setChecked(used);
    }

    /**
     * Monitor 3 uses index 2 of the helper list. It gets the same unchecked default when the list
     * is empty.
     */
    private void initCheckBoxEnergyMonitor3()
    {
        View view = mainView.findViewById(R.id.chb_params_pzem3ch4_1m_energy_monitor3);
        chbEnergyMonitor3 = (CheckBox) view;

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(2);

        boolean used = (energyMonitorHelper != null) && energyMonitorHelper.isEnergyMonitorUsed(controller.getParameters());

        chbEnergyMonitor3.setChecked(used);
    }

    /**
     * Shows or hides every speech tag row to match the stored speech status, then keeps them in
     * step with the box. Ticking the box while voice notifications are off in the app preferences
     * also calls notifyUserVoiceNotificationsAreDisabled. Unticking it only hides the rows.
     */
    private void initCheckBoxSpeech()
    {
        View view = mainView.findViewById(R.id.chb_params_speech);
        chbSpeechStatus = (CheckBox) view;

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);

        setVisibilityForAllSpeechElements(isSpeechEnable ?
                                                        View.VISIBLE :
                                                        View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked ?
                                                            View.VISIBLE :
                                                            View.GONE);

                if(isChecked == true)
                {
                    if(PreferencesHelper.isVoiceNotificationsEnable() == false)
                        notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * Fills the connected tag. A missing parameter, or a stored title of exactly five spaces, is
     * replaced by the current alias, a space and the localized connected text. Any other stored
     * title is shown unchanged.
     */
    private void initEditTextSpeechTagConnected()
    {
        View view = mainView.findViewById(R.id.et_params_speech_tag_connect);
        etSpeechTagConnected = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String title;
        if( (param == null) ||
            (param.getTitle().equals("     ")) )
            title = controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_connected);
        else
            title = param.getTitle();

        etSpeechTagConnected.setText(title);
    }

    /**
     * Fills the disconnected tag with the same rule: a missing parameter or a five-space title
     * becomes the alias plus the localized disconnected text.
     */
    private void initEditTextSpeechTagDisconnected()
    {
        View view = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        etSpeechTagDisconnected = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
            title = controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_disconnected);
        else
            title = param.getTitle();

        etSpeechTagDisconnected.setText(title);
    }

    /**
     * Toggles eleven views together: the connect and disconnect tag rows, the explanation text,
     * and the on and off tag rows of each of the four outputs.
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


    // Keeps the delay field text valid; invalid input is reverted to the last valid text
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff()
    {
        // previousText lives in each watcher instance, so every delay field remembers its own last
        // accepted text. Only onTextChanged and afterTextChanged are overridden here.
        return new LoadedValueTextWatcher()
        {
            // Starts empty. The field's loaded text was set before the watcher was attached, so it
            // is not remembered, and the first rejected edit empties the field.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}


            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field is left as it is and clears the remembered text.
                // getValueOfTimeEditTextItem later reads an empty field as 0.
                if(s.length() == 0)
                {
                    previousText = "";

                    return;
                }

                // A lone "0" clears previousText first. If the checks below then reject "0", the
                // field is replaced with empty text instead of the earlier value. If they accept
                // it, "0" becomes the remembered text.
                if(s.toString().equals("0"))
                    previousText = "";

                // Both checks must pass: the delay range test in isDelayOnOffCorrect and the test
                // for at most one digit after the point.
                if((ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) == true) &&
                    (StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())))
                {
                    previousText = s.toString().substring(0, s.length());
                }
                else
                {
                    // Replacing the Editable inside afterTextChanged fires this watcher again with
                    // the restored text. That second pass ends, because the restored text is
                    // either empty, which returns at the top, or text that already passed both
                    // checks.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Output 1 on-delay field for parameter 3. It shows the stored tenths as seconds with a
     * decimal keyboard and validates each edit.
     */
    private void initEditTextDelayOnChOut1()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out1_delay_on_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_on);
        chOut1DelayOn = (EditText) view;

        // The stored value is written before the watcher is added, so the watcher neither checks
        // it nor remembers it as previousText.
        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, 3);


        // Number input with the decimal flag allows a point, matching the one-decimal seconds
        // format.
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut1DelayOn.addTextChangedListener(tw);
    }

    /**
     * Output 1 off-delay field for parameter 4, set up the same way as the on-delay field.
     */
    private void initEditTextDelayOffChOut1()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out1_delay_off_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out1_delay_off);
        chOut1DelayOff = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, 4);


        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut1DelayOff.addTextChangedListener(tw);
    }

    /**
     * Output 2 on-delay field for parameter 7.
     */
    private void initEditTextDelayOnChOut2()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out2_delay_on_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_on);
        chOut2DelayOn = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, 7);


        chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut2DelayOn.addTextChangedListener(tw);
    }

    /**
     * Output 2 off-delay field for parameter 8.
     */
    private void initEditTextDelayOffChOut2()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out2_delay_off_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out2_delay_off);
        chOut2DelayOff = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, 8);


        chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut2DelayOff.addTextChangedListener(tw);
    }

    /**
     * Output 3 on-delay field for parameter 11.
     */
    private void initEditTextDelayOnChOut3()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out3_delay_on_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_on);
        chOut3DelayOn = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut3DelayOn, 11);


        chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut3DelayOn.addTextChangedListener(tw);
    }

    /**
     * Output 3 off-delay field for parameter 12.
     */
    private void initEditTextDelayOffChOut3()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out3_delay_off_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out3_delay_off);
        chOut3DelayOff = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut3DelayOff, 12);


        chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut3DelayOff.addTextChangedListener(tw);
    }

    /**
     * Output 4 on-delay field for parameter 15.
     */
    private void initEditTextDelayOnChOut4()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out4_delay_on_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_on);
        chOut4DelayOn = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut4DelayOn, 15);


        chOut4DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut4DelayOn.addTextChangedListener(tw);
    }

    /**
     * Output 4 off-delay field for parameter 16.
     */
    private void initEditTextDelayOffChOut4()
    {
        View view;

        if(hardwareParamsDisable)
        {
            view = mainView.findViewById(R.id.params_relay_quartet_out4_delay_off_container);
            view.setVisibility(View.GONE);

            return;
        }

        view = mainView.findViewById(R.id.et_params_relay_quartet_out4_delay_off);
        chOut4DelayOff = (EditText) view;

        initEditTextOfParamWithNotZeroValue(chOut4DelayOff, 16);


        chOut4DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        TextWatcher tw = createAllowZeroTextWatcherForDelayOnOff();
        chOut4DelayOff.addTextChangedListener(tw);
    }

    /**
     * Shows a stored parameter divided by ten. A stored 25 appears as "2.5" and 30 as "3.0", the
     * reverse of getValueOfTimeEditTextItem. When the parameter is missing, the field keeps its
     * layout text and gets no focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber)
    {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, this.controller.getParameters());
        if(param == null)
            return;

        double val = param.getValue();
        // Dividing a double keeps the tenths. Integer division here would turn 25 into 2.
        val = val / 10;
        String str = String.valueOf(val);
        editText.setText(str);

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Fills output 1's name from channel 0, using the generic output label when the name is null
     * or empty. Any exception while reading the channel is logged and leaves the field empty.
     */
    private void initEditTextOut1Name()
    {
        View view = mainView.findViewById(R.id.params_relay_quartet_out1_name);
        chOut1Name = (EditText) view;

        String name;
        try
        {
            name = controller.getChannel(0).getName();

            String paramValue = ((name != null) && (!name.equals(""))) ? controller.getChannel(0).getName() :
                    r.getString(R.string.controllers_channel_out);

            chOut1Name.setText(paramValue);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView initEditTextOut1Name() " +
                    "Exception = "+e);

            chOut1Name.setText("");
        }

        // The focus listener and name watcher are attached after setText, so filling the field
        // does not run the watcher and does not touch any speech tag.
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);

        TextWatcher tw = createTextWatcherForNameOfChOut(0);
        chOut1Name.addTextChangedListener(tw);
    }

    /**
     * Output 2's name, from channel 1, with the same fallback label and exception handling.
     */
    private void initEditTextOut2Name()
    {
        View view = mainView.findViewById(R.id.params_relay_quartet_out2_name);
        chOut2Name = (EditText) view;

        String name;
        try
        {
            name = controller.getChannel(1).getName();

            String paramValue = ((name != null) && (!name.equals(""))) ? controller.getChannel(1).getName() :
                    r.getString(R.string.controllers_channel_out);

            chOut2Name.setText(paramValue);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView initEditTextOut2Name() " +
                    "Exception = "+e);

            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);

        TextWatcher tw = createTextWatcherForNameOfChOut(1);
        chOut2Name.addTextChangedListener(tw);
    }

    /**
     * Output 3's name, from channel 2, with the same fallback label and exception handling.
     */
    private void initEditTextOut3Name()
    {
        View view = mainView.findViewById(R.id.params_relay_quartet_out3_name);
        chOut3Name = (EditText) view;

        String name;
        try
        {
            name = controller.getChannel(2).getName();

            String paramValue = ((name != null) && (!name.equals(""))) ? controller.getChannel(2).getName() :
                    r.getString(R.string.controllers_channel_out);

            chOut3Name.setText(paramValue);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView initEditTextOut3Name() " +
                    "Exception = "+e);

            chOut3Name.setText("");
        }

        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);

        TextWatcher tw = createTextWatcherForNameOfChOut(2);
        chOut3Name.addTextChangedListener(tw);
    }

    /**
     * Output 4's name, from channel 3, with the same fallback label and exception handling.
     */
    private void initEditTextOut4Name()
    {
        View view = mainView.findViewById(R.id.params_relay_quartet_out4_name);
        chOut4Name = (EditText) view;

        String name;
        try
        {
            name = controller.getChannel(3).getName();

            String paramValue = ((name != null) && (!name.equals(""))) ? controller.getChannel(3).getName() :
                    r.getString(R.string.controllers_channel_out);

            chOut4Name.setText(paramValue);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView initEditTextOut4Name() " +
                    "Exception = "+e);

            chOut4Name.setText("");
        }

        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);

        TextWatcher tw = createTextWatcherForNameOfChOut(3);
        chOut4Name.addTextChangedListener(tw);
    }

    /**
     * Returns a watcher that carries name edits into the on and off speech tags of the output
     * chosen by channelNumb. beforeTextChanged captures the whole old name. afterTextChanged
     * either inserts the new name, when the old one was empty, or swaps the old name for the new
     * one in both tags.
     */
    private TextWatcher createTextWatcherForNameOfChOut(int channelNumb)
    {
        TextWatcher tw = new TextWatcher()
        {
            private String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Captures the full text, not just the changed span, so the whole previous name
                // can be matched afterwards.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String newAlias = s.toString();

                // Runs on every keystroke. Typing "1" after "Out" turns the tag "Hall Out on" into
                // "Hall Out1 on".
                if(prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                else
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            // channelNumb 0 to 3 selects outputs 1 to 4, and any other number yields an empty set,
            // so no tag changes. The fields are read at call time, which is after initViews has
            // bound them.
            private Collection<EditText> getEditTextsForChannel()
            {
                switch(channelNumb)
                {
                    case 0:
                        // The order of the set does not matter, because each tag is edited
                        // independently.
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut1On,
                                etSpeechTagOut1Off));

                    case 1:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut2On,
                                etSpeechTagOut2Off));

                    case 2:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut3On,
                                etSpeechTagOut3Off));

                    case 3:
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut4On,
                                etSpeechTagOut4Off));
                }

                return new HashSet<>();
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias)
            {
                Collection<EditText> editTextsForChannel = getEditTextsForChannel();

                for (EditText editText : editTextsForChannel)
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
            }

            // Pads the tag with spaces and looks for the controller alias as a whole word. The new
            // name is inserted just after the alias, or at index 0 when the alias is absent. For
            // alias Hall and tag "Hall on", the padded " Hall on " gives 0 + 4 + 2 = 6, the
            // position just past " Hall ". The result is trimmed before it is set.
            private void addNewAliasToSpeechTagsOfOut1(EditText editText, String newAlias)
            {
                String text = " " + editText.getText() + " ";

                int index = 0;
                // The padding lets the alias match at the start or end of the tag. Only
                // space-bounded matches count, so Hall does not match inside Hallway.
                if(text.contains(" "+controllerAlias+" "))
                    index = text.indexOf(" "+controllerAlias+" ") + controllerAlias.length() + 2;

                String str = StringHelper.insertSubstring(text, " "+newAlias+" ", index).trim();
                editText.setText(str);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias)
            {
                Collection<EditText> editTextsForChannel = getEditTextsForChannel();

                for (EditText editText : editTextsForChannel)
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText,
                                                                      String prevAlias,
                                                                      String newAlias)
            {
                // Both names are trimmed, so spaces typed around a name do not stop the
                // space-bounded match.
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                // добавили по пробелу спереди и сзади, чтобы алгоритм заработал
                String str = editText.getText().toString();
                str = " " + str + " ";

                // Every space-bounded occurrence is replaced, not only the first.
                str = str.replace(" "+prevAlias+" ", " "+newAlias+" ");

                // убрали добавленные ранее пробелы
                str = str.trim();

                editText.setText(str);
            }
        };

        return tw;
    }

    /**
     * Command captions are stored per active system. With an empty system key, all four outputs'
     * command fields stay null.
     */
    private void initCommandsViews()
    {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if(systemKey.equals(""))
            return;

        initCommandsViewsOfChOut1(systemKey);
        initCommandsViewsOfChOut2(systemKey);
        initCommandsViewsOfChOut3(systemKey);
        initCommandsViewsOfChOut4(systemKey);
    }

    /**
     * Looks up channel 0 in the controller's channels. A null channel leaves both of output 1's
     * command fields unbound.
     */
    private void initCommandsViewsOfChOut1(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(
                                            controller.getChannels(), 0);
        if(channel == null)
            return;

        initEditTextChOut1CommandOn(systemKey, channel);
        initEditTextChOut1CommandOff(systemKey, channel);
    }

    /**
     * Reads the alias of the OutOn command for channel 0 under the active system, keyed by
     * createKeyForChannel. When no such command exists or its alias is empty, the field shows the
     * localized on caption.
     */
    private void initEditTextChOut1CommandOn(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out1_command_on);
        chOut1CommandOn = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_on);
        else
            commandTitle = command.getAlias();

        chOut1CommandOn.setText(commandTitle);
    }

    /**
     * Same lookup for the OutOff command, falling back to the localized off caption.
     */
    private void initEditTextChOut1CommandOff(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out1_command_off);
        chOut1CommandOff = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_off);
        else
            commandTitle = command.getAlias();

        chOut1CommandOff.setText(commandTitle);
    }

    /**
     * Output 1 on tag from parameter -101. A missing parameter or a five-space title yields the
     * alias, the output name and the on word joined by spaces; with alias Hall and name Out1, that
     * gives "Hall Out1 " plus the on word. Because getOut1Name reads chOut1Name, this must run
     * after initEditTextOut1Name.
     */
    private void initEditTextSpeechTagOut1On()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_on);
        etSpeechTagOut1On = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String title;
        if( (param == null) ||
            (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut1Name()+" "+speechTagOn;
        }
        else
            title = param.getTitle();

        // An empty title, whether stored or built, is replaced by a single space before it is
        // shown.
        if(title.equals(""))
            title = " ";

        etSpeechTagOut1On.setText(title);

        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 off tag from parameter -102, built the same way with the off word.
     */
    private void initEditTextSpeechTagOut1Off()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out1_speech_tag_off);
        etSpeechTagOut1Off = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String title;
        if( (param == null) ||
            (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut1Name()+" "+speechTagOff;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut1Off.setText(title);

        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1's visibility box, checked from controller.getHelper().isChannelVisible for channel
     * index 0 and saved under UI parameter -5.
     */
    private void initChbVisibilityOut1()
    {
        chbVisibilityOut1 = (CheckBox) mainView.findViewById(R.id.params_pzem3ch4_1m_out1_visibility);

        boolean visible = controller.getHelper().isChannelVisible(controller.getParameters(), 0);

        chbVisibilityOut1.setChecked(visible);
    }

    /**
     * Looks up channel 1. A null channel leaves output 2's command fields unbound.
     */
    private void initCommandsViewsOfChOut2(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 1);
        if(channel == null)
            return;

        initEditTextChOut2CommandOn(systemKey, channel);
        initEditTextChOut2CommandOff(systemKey, channel);
    }

    /**
     * OutOn caption for output 2, with the localized on caption as fallback.
     */
    private void initEditTextChOut2CommandOn(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out2_command_on);
        chOut2CommandOn = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_on);
        else
            commandTitle = command.getAlias();

        chOut2CommandOn.setText(commandTitle);
    }

    /**
     * OutOff caption for output 2, with the localized off caption as fallback.
     */
    private void initEditTextChOut2CommandOff(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out2_command_off);
        chOut2CommandOff = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_off);
        else
            commandTitle = command.getAlias();

        chOut2CommandOff.setText(commandTitle);
    }

    /**
     * Output 2 on tag from parameter -103, with the same default and single-space rules as output
     * 1.
     */
    private void initEditTextSpeechTagOut2On()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_on);
        etSpeechTagOut2On = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut2Name()+" "+speechTagOn;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut2On.setText(title);

        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2 off tag from parameter -104.
     */
    private void initEditTextSpeechTagOut2Off()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out2_speech_tag_off);
        etSpeechTagOut2Off = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut2Name()+" "+speechTagOff;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut2Off.setText(title);

        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2's visibility box, from channel index 1 and saved under -6.
     */
    private void initChbVisibilityOut2()
    {
        chbVisibilityOut2 = (CheckBox) mainView.findViewById(R.id.params_pzem3ch4_1m_out2_visibility);

        boolean visible = controller.getHelper().isChannelVisible(controller.getParameters(), 1);

        chbVisibilityOut2.setChecked(visible);
    }

    /**
     * Looks up channel 2 for output 3's command fields.
     */
    private void initCommandsViewsOfChOut3(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 2);
        if(channel == null)
            return;

        initEditTextChOut3CommandOn(systemKey, channel);
        initEditTextChOut3CommandOff(systemKey, channel);
    }

    /**
     * OutOn caption for output 3.
     */
    private void initEditTextChOut3CommandOn(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out3_command_on);
        chOut3CommandOn = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_on);
        else
            commandTitle = command.getAlias();

        chOut3CommandOn.setText(commandTitle);
    }

    /**
     * OutOff caption for output 3.
     */
    private void initEditTextChOut3CommandOff(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out3_command_off);
        chOut3CommandOff = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_off);
        else
            commandTitle = command.getAlias();

        chOut3CommandOff.setText(commandTitle);
    }

    /**
     * Output 3 on tag from parameter -105.
     */
    private void initEditTextSpeechTagOut3On()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_on);
        etSpeechTagOut3On = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut3Name()+" "+speechTagOn;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut3On.setText(title);

        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3 off tag from parameter -106.
     */
    private void initEditTextSpeechTagOut3Off()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out3_speech_tag_off);
        etSpeechTagOut3Off = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut3Name()+" "+speechTagOff;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut3Off.setText(title);

        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3's visibility box, from channel index 2 and saved under -7.
     */
    private void initChbVisibilityOut3()
    {
        chbVisibilityOut3 = (CheckBox) mainView.findViewById(R.id.params_pzem3ch4_1m_out3_visibility);

        boolean visible = controller.getHelper().isChannelVisible(controller.getParameters(), 2);

        chbVisibilityOut3.setChecked(visible);
    }

    /**
     * OutOn caption for output 4.
     */
    private void initEditTextChOut4CommandOn(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out4_command_on);
        chOut4CommandOn = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_on);
        else
            commandTitle = command.getAlias();

        chOut4CommandOn.setText(commandTitle);
    }

    /**
     * OutOff caption for output 4.
     */
    private void initEditTextChOut4CommandOff(String systemKey, Channel channel)
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out4_command_off);
        chOut4CommandOff = (EditText) view;

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);

        ChannelCommandsManager channelCommandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> commands = channelCommandsManager.getCommandsOfChannel(systemKey, channelKey);
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);

        String commandTitle;
        if( (command == null) || (command.getAlias().equals("")) )
            commandTitle = r.getString(R.string.controllers_but_off);
        else
            commandTitle = command.getAlias();

        chOut4CommandOff.setText(commandTitle);
    }

    /**
     * Output 4 on tag from parameter -107.
     */
    private void initEditTextSpeechTagOut4On()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_on);
        etSpeechTagOut4On = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut4Name()+" "+speechTagOn;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut4On.setText(title);

        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4 off tag from parameter -108.
     */
    private void initEditTextSpeechTagOut4Off()
    {
        View view = mainView.findViewById(R.id.et_params_relay_quartet_out4_speech_tag_off);
        etSpeechTagOut4Off = (EditText) view;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());

        String title;
        if( (param == null) ||
                (param.getTitle().equals("     ")) )
        {
            title = controller.getAlias()+" "+getOut4Name()+" "+speechTagOff;
        }
        else
            title = param.getTitle();

        if(title.equals(""))
            title = " ";

        etSpeechTagOut4Off.setText(title);

        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 4's visibility box, from channel index 3 and saved under -8.
     */
    private void initChbVisibilityOut4()
    {
        chbVisibilityOut4 = (CheckBox) mainView.findViewById(R.id.params_pzem3ch4_1m_out4_visibility);

        boolean visible = controller.getHelper().isChannelVisible(controller.getParameters(), 3);

        chbVisibilityOut4.setChecked(visible);
    }

    /**
     * Looks up channel 3. A null channel leaves output 4's command fields unbound.
     */
    private void initCommandsViewsOfChOut4(String systemKey)
    {
        Channel channel = ChannelsHelper.getChannelByNumb(
                controller.getChannels(), 3);
        if(channel == null)
            return;

        initEditTextChOut4CommandOn(systemKey, channel);
        initEditTextChOut4CommandOff(systemKey, channel);
    }



    /**
     * Both group callbacks do nothing for this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> groupsAliases)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsAliases)
    {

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
     * A fixed mode code of 0. getAllControllerParameters passes it to getModeAndFlags to form the
     * mode byte.
     */
    @Override
    public int getControllerModeCode()
    {
        return 0;
    }

    /**
     * Returns numeric hardware values keyed by parameter number. Each output uses four numbers
     * starting at n = 1, 5, 9 or 13: type at n, initial state at n+1, on-delay at n+2 and
     * off-delay at n+3. With hardware parameters disabled it returns an empty map, which also
     * avoids reading the spinners, delay fields and flag boxes that were never bound in that mode.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        if(hardwareParamsDisable)
        {
            return new HashMap<>();
        }

        Map<Integer, Integer> map = new HashMap<>();

        //    Mode      //
        int modeInt = getModeAndFlags(getControllerModeCode());
        // The mode parameter carries the mode byte and the check-box flags byte packed into one
        // int.
        map.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeInt);
        //    //Mode      //

        //    Out1      //
        map.put(1, getOut1TypeValue());
        map.put(3, getOut1DelayOnValue());
        map.put(4, getOut1DelayOffValue());
        map.put(2, getOut1InitValue());
        //    //Out1      //

        //    Out2      //
        map.put(5, getOut2TypeValue());
        map.put(7, getOut2DelayOnValue());
        map.put(8, getOut2DelayOffValue());
        map.put(6, getOut2InitValue());
        //    //Out2      //

        //    Out3      //
        map.put(9, getOut3TypeValue());
        map.put(11, getOut3DelayOnValue());
        map.put(12, getOut3DelayOffValue());
        map.put(10, getOut3InitValue());
        //    //Out3      //

        //    Out4      //
        map.put(13, getOut4TypeValue());
        map.put(15, getOut4DelayOnValue());
        map.put(16, getOut4DelayOffValue());
        map.put(14, getOut4InitValue());
        //    //Out4      //

        //    Energy monitors      //
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        // Each monitor's parameter number comes from its own helper. With an empty helper list,
        // all three iterations are skipped.
        for(int i = 0; i < 3; i++)
        {
            EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(i);
            if(energyMonitorHelper == null)
                continue;

            map.put(energyMonitorHelper.getNumberParamOfModeEnergyMonitor(), getParamEnergyMonitorUsed(i));
        }
        //    //Energy monitors      //

        return map;
    }

    /**
     * Computes the energy monitor mode value to save. It re-reads the controller from
     * ControllersManager by identifier and starts from that copy's stored mode parameter. It
     * returns 0 when there is no helper, no such controller or no mode parameter. With hardware
     * parameters disabled, the stored value is returned unchanged. Otherwise
     * getValueForParamOfEnergyMonitorUsed merges the check box state into that value.
     */
    private int getParamEnergyMonitorUsed(int energyMonitorIndex)
    {
        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(energyMonitorIndex);

        if(energyMonitorHelper == null)
            return 0;

        Controller tempController = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(tempController == null)
            return 0;

        if(hardwareParamsDisable)
        {
            ControllersParameter param = energyMonitorHelper.getParamOfModeEnergyMonitor(tempController.getParameters());
            return (param != null) ? param.getValue() : 0;
        }

        ControllersParameter paramOfModeEnergyMonitor = energyMonitorHelper.getParamOfModeEnergyMonitor(tempController.getParameters());

        boolean energyMonitorUsed = isEnergyMonitorUsed(energyMonitorIndex);

        int value = (paramOfModeEnergyMonitor != null) ?
                        energyMonitorHelper.getValueForParamOfEnergyMonitorUsed(paramOfModeEnergyMonitor.getValue(), energyMonitorUsed) :
                        0;

        return value;
    }

    /**
     * Places the mode byte first and the flags byte second in a two-byte array.
     * Converter.byteArrayToInt then turns the array into one int, with its false argument choosing
     * the byte order.
     */
    private int getModeAndFlags(int modeCode)
    {
        byte[] bytesArr = new byte[2];

        int i = 0;
        byte modeByte = ControllersParametersHelper.getModeByte(modeCode);
        bytesArr[i++] = modeByte;

        byte flagsByte = getFlagsByte();
        bytesArr[i++] = flagsByte;

        int modeAndFlagsInt = Converter.byteArrayToInt(bytesArr, false);

        return modeAndFlagsInt;
    }

    /**
     * Starts from zero and adds one flag per check box. Internet control and scenarios are written
     * as disable flags, set when their boxes are unchecked. The ModBus box sets the diode flag
     * when it is checked.
     */
    private byte getFlagsByte()
    {
        byte flagsByte = 0;

        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !chbInternetControl.isChecked());

        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, chbModBusControl.isChecked());

        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !chbScenarios.isChecked());

        return flagsByte;
    }

    /**
     * Returns app-side settings as strings keyed by parameter number: names at -1 to -4, the
     * speech status, the connection tags, output tags at -101 to -108, and visibility at -5 to -8
     * plus the energy monitor channels. It does not check hardwareParamsDisable, since every field
     * it reads is bound in both modes. Energy monitor visibility falls back to "gone" when a box
     * is null.
     */
    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        Map<Integer, String> map = new HashMap<>();

        // name out1
        map.put(-1, getOut1Name());

        // name out2
        map.put(-2, getOut2Name());

        // name out3
        map.put(-3, getOut3Name());

        // name out4
        map.put(-4, getOut4Name());


        //    speech status      //
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        //    //speech status      //

        //    speech tags connection      //
        map.putAll(getSpeechTagsOfConnection());
        //    //speech tags connection      //

        //    speech tags of out1, out2, out3, out4      //
        map.putAll(getSpeechTagsOfChannels());
        //    //speech tags of out1, out2, out3, out4      //

        //    visibility of out1, out2, out3, out4      //
        map.putAll(getVisibilityOfChannels());
        //    //visibility of out1, out2, out3, out4      //

        return map;
    }

    /**
     * Tag numbers pair up per output: -101 and -102 are output 1 on and off, up to -107 and -108
     * for output 4. These are the same numbers the init methods load from.
     */
    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> map = new HashMap<>();

        map.put(-101, getSpeechTagOut1On());
        map.put(-102, getSpeechTagOut1Off());

        map.put(-103, getSpeechTagOut2On());
        map.put(-104, getSpeechTagOut2Off());

        map.put(-105, getSpeechTagOut3On());
        map.put(-106, getSpeechTagOut3Off());

        map.put(-107, getSpeechTagOut4On());
        map.put(-108, getSpeechTagOut4Off());

        return map;
    }

    /**
     * These getters return the live field text at the time of the call, with no trimming.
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
     * The speech status is saved as one of two literal strings.
     */
    private String getParamValueSpeechEnable()
    {
        if(chbSpeechStatus.isChecked())
            return "speech_enable";

        return "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> map = new HashMap<>();

        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());

        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return map;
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
     * Returns the live name text. The speech tag defaults read it while the view is being built,
     * and getAllUiParameters reads it when saving under -1.
     */
    private String getOut1Name()
    {
        return chOut1Name.getText().toString();
    }

    private String getOut2Name()
    {
        return chOut2Name.getText().toString();
    }

    private String getOut3Name()
    {
        return chOut3Name.getText().toString();
    }

    private String getOut4Name()
    {
        return chOut4Name.getText().toString();
    }

    /**
     * Default name for sensor 1 of the given type, taken from
     * ModeSensorHelper.getDefaultChannelName.
     */
    private String getSensor1Name(byte sensorType)
    {
        String name = ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
        return name;
    }

    private String getSensor2Name(byte sensorType)
    {
        String name = ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
        return name;
    }

    private String getSensor3Name(byte sensorType)
    {
        String name = ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
        return name;
    }

    /**
     * A box that was never bound counts as unchecked and yields "gone".
     */
    private String getParamValueVisibilityOut1()
    {
        boolean visible = (chbVisibilityOut1 != null) && (chbVisibilityOut1.isChecked());

        String paramValue = visible ?
                "visible" :
                "gone";

        return paramValue;
    }

    private String getParamValueVisibilityOut2()
    {
        boolean visible = (chbVisibilityOut2 != null) && (chbVisibilityOut2.isChecked());

        String paramValue = visible ?
                "visible" :
                "gone";

        return paramValue;
    }

    private String getParamValueVisibilityOut3()
    {
        boolean visible = (chbVisibilityOut3 != null) && (chbVisibilityOut3.isChecked());

        String paramValue = visible ?
                "visible" :
                "gone";

        return paramValue;
    }

    private String getParamValueVisibilityOut4()
    {
        boolean visible = (chbVisibilityOut4 != null) && (chbVisibilityOut4.isChecked());

        String paramValue = visible ?
                "visible" :
                "gone";

        return paramValue;
    }

    /**
     * Output visibility at -5 to -8 comes first, then the energy monitor channel entries. If a
     * later entry uses the same number as an earlier one, it overwrites it.
     */
    private Map<Integer, String> getVisibilityOfChannels()
    {
        Map<Integer, String> map = new LinkedHashMap<>();

        map.put(-5, getParamValueVisibilityOut1());
        map.put(-6, getParamValueVisibilityOut2());
        map.put(-7, getParamValueVisibilityOut3());
        map.put(-8, getParamValueVisibilityOut4());

        map.putAll(getVisibilityOfChannels_EnergyMonitors());

        return map;
    }

    /**
     * For each monitor with a helper, adds one entry per channel visibility parameter. An empty
     * helper list adds nothing.
     */
    private Map<Integer, String> getVisibilityOfChannels_EnergyMonitors()
    {
        Map<Integer, String> map = new LinkedHashMap<>();

        ArrayList<EnergyMonitorHelper> energyMonitorHelpers = ControllersHelper.getEnergyMonitorHelpers(controller);
        for(int i = 0; i < 3; i++)
        {
            EnergyMonitorHelper energyMonitorHelper = (energyMonitorHelpers.size() == 0) ? null : energyMonitorHelpers.get(i);
            if(energyMonitorHelper == null)
                continue;

            map.putAll(getParamsEnergyMonitorChannelsVisibility(i));
        }

        return map;
    }

    /**
     * All channels of one monitor share a single value: "visible" when its box is checked,
     * otherwise "gone". The parameter numbers come from Pzem3Ch4_1mHelper for that monitor index.
     */
    private Map<Integer, String> getParamsEnergyMonitorChannelsVisibility(int energyMonitorIndex)
    {
        String visibility = isEnergyMonitorUsed(energyMonitorIndex) ?
                                    "visible" :
                                    "gone";

        LinkedHashSet<Integer> paramsNumbers = getParamsNumbersEnergyMonitorChannelsVisibility(energyMonitorIndex);

        Map<Integer, String> map = new LinkedHashMap<>();
        for (Integer paramNumb : paramsNumbers)
            map.put(paramNumb, visibility);

        return map;
    }

    /**
     * Maps monitor indexes 0 to 2 to the three check boxes. Any other index reads as unused.
     */
    private boolean isEnergyMonitorUsed(int energyMonitorIndex)
    {
        switch (energyMonitorIndex)
        {
            case 0:
                return isEnergyMonitor1Used();
            case 1:
                return isEnergyMonitor2Used();
            case 2:
                return isEnergyMonitor3Used();

            default:
                return false;
        }
    }

    private boolean isEnergyMonitor1Used()
    {
        boolean used = (chbEnergyMonitor1 != null) && (chbEnergyMonitor1.isChecked());

        return used;
    }

    private boolean isEnergyMonitor2Used()
    {
        boolean used = (chbEnergyMonitor2 != null) && (chbEnergyMonitor2.isChecked());

        return used;
    }

    private boolean isEnergyMonitor3Used()
    {
        boolean used = (chbEnergyMonitor3 != null) && (chbEnergyMonitor3.isChecked());

        return used;
    }

    /**
     * Indexes outside 0 to 2 return an empty set, so no visibility entries are added for them.
     */
    private LinkedHashSet<Integer> getParamsNumbersEnergyMonitorChannelsVisibility(int index)
    {
        switch (index)
        {
            case 0:
                return Pzem3Ch4_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor1();

            case 1:
                return Pzem3Ch4_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor2();

            case 2:
                return Pzem3Ch4_1mHelper.getParamsNumbersOfVisibilityOfChannelsOfEnergyMonitor3();

            default:
                return new LinkedHashSet<>();
        }
    }

    /**
     * Reports no allowable values, always returning an empty map.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        return new LinkedHashMap<>();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        return getAllCommandsTitlesForUsualMode();
    }

    /**
     * Keys 0 to 3 correspond to outputs 1 to 4. Each list holds the on caption first and the off
     * caption second.
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode()
    {
        Map<Integer, ArrayList<String>> map = new HashMap<>();

        int i = 0;

        //    Channel Out 1       //
        map.put(i++, getChOut1CommandsTitlesUsualMode());
        //    //Channel Out 1       //

        //    Channel Out 2       //
        map.put(i++, getChOut2CommandsTitlesUsualMode());
        //    //Channel Out 2       //

        //    Channel Out 3       //
        map.put(i++, getChOut3CommandsTitlesUsualMode());
        //    //Channel Out 3       //

        //    Channel Out 4       //
        map.put(i++, getChOut4CommandsTitlesUsualMode());
        //    //Channel Out 4       //

        return map;
    }

    /**
     * If the command fields were never bound, the first getText throws. The exception is logged
     * and an empty list is returned for output 1.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode()
    {
        ArrayList<String> list = new ArrayList<>();

        try
        {
            list.add(chOut1CommandOn.getText().toString());
            list.add(chOut1CommandOff.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "getChOut1CommandsTitlesUsualMode() "+
                    "Exception = "+e);
        }

        return list;
    }

    /**
     * Output 2's captions, with the same logging and the same empty result when the fields are
     * unbound.
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode()
    {
        ArrayList<String> list = new ArrayList<>();

        try
        {
            list.add(chOut2CommandOn.getText().toString());
            list.add(chOut2CommandOff.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "getChOut2CommandsTitlesUsualMode() "+
                    "Exception = "+e);
        }

        return list;
    }

    /**
     * Output 3's captions, with the same logging and the same empty result when the fields are
     * unbound.
     */
    private ArrayList<String> getChOut3CommandsTitlesUsualMode()
    {
        ArrayList<String> list = new ArrayList<>();

        try
        {
            list.add(chOut3CommandOn.getText().toString());
            list.add(chOut3CommandOff.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "getChOut3CommandsTitlesUsualMode() "+
                    "Exception = "+e);
        }

        return list;
    }

    /**
     * Output 4's captions, with the same logging and the same empty result when the fields are
     * unbound.
     */
    private ArrayList<String> getChOut4CommandsTitlesUsualMode()
    {
        ArrayList<String> list = new ArrayList<>();

        try
        {
            list.add(chOut4CommandOn.getText().toString());
            list.add(chOut4CommandOff.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "getChOut4CommandsTitlesUsualMode() "+
                    "Exception = "+e);
        }

        return list;
    }

    /**
     * Records the new alias for the name watchers, then updates all ten speech tag fields. With no
     * previous alias, the new one is prepended; otherwise each whole-word occurrence of the old
     * alias is replaced. Renaming Hall to Kitchen turns "Hall Out1 on" into "Kitchen Out1 on".
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        this.controllerAlias = newAlias;

        if(prevAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
    }

    /**
     * Prepends in a fixed order. An exception from any field is logged and stops the fields after
     * it from being updated.
     */
    private void addNewAliasToSpeechTags(String newAlias)
    {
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
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "addNewAliasToSpeechTags() "+
                    "Exception = "+e);
        }
    }

    /**
     * Prepends the alias and a single space without trimming. Alias Hall and tag "Out1 on" give
     * "Hall Out1 on".
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String newAlias)
    {
        String str = editText.getText().toString();
        str = newAlias + " " + str;
        editText.setText(str);
    }

    /**
     * Both aliases are trimmed first, so spaces around them do not stop the space-bounded match.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias)
    {
        try
        {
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
        catch(Exception e)
        {
            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView " +
                    "replacePrevAliasByNewAliasInSpeechTags() "+
                    "Exception = "+e);
        }
    }

    /**
     * Swaps only whole words: " Hall Out1 on " becomes " Kitchen Out1 on " and is then trimmed,
     * while "Hallway" is left as it is.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText,
                                                                                  String prevAlias,
                                                                                  String newAlias)
    {
        String str = editText.getText().toString();

        // добавили по пробелу спереди и сзади, чтобы алгоритм заработал
        str = " " + str + " ";

        str = str.replace(" "+prevAlias+" ", " "+newAlias+" ");

        // убрали добавленные ранее пробелы
        str = str.trim();

        editText.setText(str);
    }

    /**
     * Turns output 1's type spinner position into the stored type value. All four outputs pass
     * false as channelActionType.
     */
    private int getOut1TypeValue()
    {
        return getTypeValueBySpinnerValue(false,
                                          getValueOfSpinnerItem(chOut1Type));
    }

    private int getOut2TypeValue()
    {
        return getTypeValueBySpinnerValue(false,
                                          getValueOfSpinnerItem(chOut2Type));
    }

    private int getOut3TypeValue()
    {
        return getTypeValueBySpinnerValue(false,
                getValueOfSpinnerItem(chOut3Type));
    }

    private int getOut4TypeValue()
    {
        return getTypeValueBySpinnerValue(false,
                getValueOfSpinnerItem(chOut4Type));
    }

    /**
     * Worked values with channelActionType false: position 0 gives 1 | 4 = 5, and position 1 gives
     * 1. A spinner without an adapter reports -1, which also gives 1.
     */
    private int getTypeValueBySpinnerValue(boolean channelActionType,
                                           int spinnerValue)
    {
        int flags = 0;

        // bit 0 is set when channelActionType is false
        if(channelActionType == false)
            flags = flags | 1;

        // bit 2 is set for spinner position 0 (impulse type)
        if(spinnerValue == 0)
            flags = flags | 4;

        return flags;
    }

    /**
     * Reads output 1's on-delay field as tenths of a second, through getValueOfTimeEditTextItem.
     */
    private int getOut1DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut2DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut3DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut4DelayOnValue()
    {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    /**
     * Reads output 1's off-delay field as tenths.
     */
    private int getOut1DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    private int getOut2DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    private int getOut3DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    private int getOut4DelayOffValue()
    {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    /**
     * Converts the selected position back to a stored value with getInitValueByPosition, the
     * counterpart of getPositionByInitValue used when the spinner was filled.
     */
    private int getOut1InitValue()
    {
        int paramValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut1InitValue));
        return paramValue;
    }

    private int getOut2InitValue()
    {
        int paramValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
        return paramValue;
    }

    private int getOut3InitValue()
    {
        int paramValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
        return paramValue;
    }

    private int getOut4InitValue()
    {
        int paramValue = ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut4InitValue));
        return paramValue;
    }

    /**
     * Returns the position, not the item text, so its meaning depends on the order of the shared
     * adapter's list.
     */
    private int getValueOfSpinnerItem(Spinner spinner)
    {
        int spItemPosition = spinner.getSelectedItemPosition();
        return spItemPosition;
    }

    /**
     * Converts seconds text back to tenths. "2.5" gives 25, and "0.7" gives 7, because 0.7 × 10 is
     * slightly above 7 in double arithmetic. Text that does not parse, including an empty field,
     * is logged and yields 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText)
    {
        String delayOnOutStr = editText.getText().toString();

        int delayOnOutVal = 0;
        try
        {
            double d = Double.valueOf(delayOnOutStr);
            d = d * 10;
            // The int cast truncates toward zero rather than rounding.
            delayOnOutVal = (int) d;
        }
        catch(NumberFormatException e)
        {
            e.printStackTrace();

            MivoLinLogWriter.getInstance().addLog("cPzem3Ch4_1mParametersView "+
                    "getOut1DelayOnValue() "+
                    "NumberFormatException valueStr = " + delayOnOutStr+
                    ", exception = " + e);
        }

        return delayOnOutVal;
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
     * Live channel, parameter and time updates are ignored. The fields keep the values loaded when
     * the view was built.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllersChannels)
    {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams)
    {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesOfControllers)
    {

    }
}
