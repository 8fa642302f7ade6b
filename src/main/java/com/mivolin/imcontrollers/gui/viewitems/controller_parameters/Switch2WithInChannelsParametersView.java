/*
 * Builds and backs the settings screen for a relay controller with two outputs (channels 0 and 1)
 * and two built-in inputs (channels 2 and 3). It inflates one layout and fills its spinners, text
 * fields and checkboxes from the controller's numbered parameters, its channel names and the
 * command aliases stored for the active system. Later it reads the widgets back into three maps
 * through the overridden getters: device parameters, UI strings and command titles. The
 * constructor must run initObjects before initViews, because the views use the adapters, drawables
 * and strings created there. Name fields and the controller alias are tied to the speech-tag
 * fields, so renaming a channel or the controller rewrites the spoken phrases in place. When
 * hardwareParamsDisable is set, the device-side rows are hidden and getAllControllerParameters
 * returns an empty map.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Lighter120_1mHelper;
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
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Параметры для реле с 2 мя встроенными входами
 */
public class Switch2WithInChannelsParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cSwitch2WithInChannelsParametersView";
    /**
     * Prefix for entries written through MivoLinLogWriter, so that log lines from this screen can
     * be told apart; each catch block adds the method name after it.
     */
    private static final String TAG_LOG = "cSwitch2WithInChannelsParametersView ";

    /**
     * Starts as the controller alias captured in initObjects and is replaced in
     * onControllerAliasChanged. The channel-name watchers search the speech tags for this value,
     * padded with spaces, to decide where a newly typed channel name is inserted, so it must track
     * the alias currently shown in the tags.
     */
    private String controllerAlias;

    /**
     * Label texts for the delay rows of an output. The type spinner listener swaps each output's
     * two labels between the impulse pair and the trigger pair, so they are loaded once instead of
     * on every selection.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    private View mainView;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Spinners for relay type and initial value of each output, and for type and link of each
     * input. They stay null when hardwareParamsDisable is set or when the matching parameter is
     * missing, because their init methods return before or right after the lookup.
     */
    private Spinner spOut1Type;
    private Spinner spOut1InitValue;
    private Spinner spOut2Type;
    private Spinner spOut2InitValue;
    private Spinner chIn1Type;
    private Spinner chIn2Type;
    private Spinner chIn1Link;
    private Spinner chIn2Link;

    /**
     * Delay fields show seconds with one decimal digit. The parameter behind each field holds
     * tenths of a second: initEditTextOfParamWithNotZeroValue divides by 10 on load and
     * getValueOfTimeEditTextItem multiplies by 10 on save.
     */
    private EditText etOut1DelayOn;
    private EditText etOut1DelayOff;
    private EditText etOut2DelayOn;
    private EditText etOut2DelayOff;

    /**
     * Header rows of the four collapsible sections. Clicking one toggles its body between VISIBLE
     * and GONE and swaps the chevron drawn on its right.
     */
    private TextView tvOut1Container;
    private TextView tvOut2Container;
    private TextView tvIn1Container;
    private TextView tvIn2Container;

    private EditText etOut1Name;
    private EditText etOut2Name;
    private EditText chIn1Name;
    private EditText chIn2Name;

    /**
     * Command title fields. They stay null when there is no active system key or the channel is
     * missing, and getCommandsTitles_* answers with an empty list in that case.
     */
    private EditText etOut1CommandOn;
    private EditText etOut1CommandOff;
    private EditText etOut2CommandOn;
    private EditText etOut2CommandOff;
    private EditText chIn1CommandActive;
    private EditText chIn1CommandInactive;
    private EditText chIn2CommandActive;
    private EditText chIn2CommandInactive;

    /**
     * Each adapter is shared by several spinners: the type adapter by both output type spinners
     * and both input type spinners, the init adapter by both initial-value spinners, and the link
     * adapter by both input link spinners. They all hold the same list, so sharing keeps the
     * entries identical.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private ArrayAdapter<String> spinnerArrayAdapterInLink;

    /**
     * Context resources, set first in initObjects because every later init step reads strings or
     * arrays through it.
     */
    private Resources r;
    /**
     * Chevrons shown on the section headers: the down arrow while a section is collapsed, the up
     * arrow while it is open.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    //<editor-fold defaultstate="collapsed" desc="speech fields">
    private CheckBox chbSpeechStatus;
    /**
     * Speech-tag fields: two for controller connect and disconnect, and an on/off pair for each of
     * the four channels. Their text is saved under negative UI parameter numbers and is rewritten
     * by the alias and channel-name watchers.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagIn1On;
    private EditText etSpeechTagIn1Off;
    private EditText etSpeechTagIn2On;
    private EditText etSpeechTagIn2Off;
    /**
     * Localised on/off words appended to the default speech tag of a channel when no stored tag
     * exists. Example: alias "Hall", name "Lamp" and speechTagOn "on" give "Hall Lamp on".
     */
    private String speechTagOn;
    private String speechTagOff;
    //</editor-fold>

    private CheckBox chbVisibilityIn1;
    /**
     * Checkboxes that decide whether input channels 2 and 3 are shown. They are saved as the
     * strings "visible" or "gone" under UI keys -10 and -11.
     */
    private CheckBox chbVisibilityIn2;

    /**
     * The base constructor must run first, since it provides context, inflater, parentViewGroup,
     * controller and hardwareParamsDisable. Then objects are prepared before views, because
     * initViews hands out adapters, arrows and title strings that initObjects creates.
     */
    public Switch2WithInChannelsParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Prepares data the views depend on. r must be assigned before the other steps, since they all
     * read resources through it. createLinksForInChannels also reads channels 0 and 1 of the
     * controller, so a controller without those channels fails here.
     */
    private void initObjects() {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdapterInLink();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();
    }

    /**
     * Loads the two pairs of delay labels that the type spinner listeners switch between for
     * impulse and trigger modes.
     */
    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        String[] values;
        values = r.getStringArray(R.array.controllers_channel_type_impulse);
        // The array is copied into an ArrayList, so the adapter holds its own modifiable list. The
        // type spinners use this adapter, where position 0 is impulse and position 1 is trigger.
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, new ArrayList<>(Arrays.asList(values)));
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        String[] values;
        values = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        // Initial-value entries come from a resource array. ControllersParametersHelper converts
        // between a spinner position and the stored value in both directions, so the array order
        // must match that helper.
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, new ArrayList<>(Arrays.asList(values)));
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInLink() {
        ArrayList<String> values = createLinksForInChannels();
        // The list from createLinksForInChannels is handed to the adapter directly, so the spinner
        // position equals the stored link code.
        spinnerArrayAdapterInLink = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, values);
        spinnerArrayAdapterInLink.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Builds the link choices in code order: 0 is the no-link string, 1 is the name of channel 0
     * and 2 is the name of channel 1. The names come from the controller model when the screen is
     * built, so editing an output name on this screen does not change these entries.
     */
    private ArrayList<String> createLinksForInChannels() {
        ArrayList<String> values = new ArrayList<>();
        String noLink = r.getString(R.string.controllers_channel_no_link);
        values.add(noLink);
        // добавляем в список названия выходов
        Channel out1 = controller.getChannel(0);
        values.add(out1.getName());
        Channel out2 = controller.getChannel(1);
        values.add(out2.getName());
        return values;
    }

    private void initArrowsDrawables() {
        // VectorDrawableCompat loads the vector chevrons with no theme. Both drawables are reused
        // by every section header.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        // Words appended when a default speech tag is built for a channel's on or off state.
        this.speechTagOn = r.getString(R.string.speech_tag_on);
        this.speechTagOff = r.getString(R.string.speech_tag_off);
    }

    private void initViews() {
        // The layout is inflated with attachToRoot false and then added to this view, so later
        // lookups work both through mainView.findViewById and through this view's own
        // findViewById.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_switch2_with_in_channels, parentViewGroup, false);
        addView(mainView);
        //<editor-fold defaultstate="collapsed" desc="параметры, которые нужно скрывать/показывать если параметры не могут/могут быть записаны в устройство">
        if (hardwareParamsDisable) {
            View internetControlContainerView = mainView.findViewById(R.id.params_internet_control_container);
            internetControlContainerView.setVisibility(View.GONE);

            View modbusControlContainerView = mainView.findViewById(R.id.params_modbus_control_container);
            modbusControlContainerView.setVisibility(View.GONE);

            View ipContainerView = mainView.findViewById(R.id.params_scenarios_container);
            ipContainerView.setVisibility(View.GONE);
        } else {
            // The IP row is inside the block that is hidden when hardware parameters are disabled,
            // so the IP is looked up only when the row can be seen.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }
        //</editor-fold>

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Delay fields come before the type spinners. This way the type listeners can rename the
        // delay labels, which exist in the layout even when the fields are hidden.
        initEditTextDelayOn_Out1();
        initEditTextDelayOff_Out1();
        initEditTextDelayOn_Out2();
        initEditTextDelayOff_Out2();

        initSpinnerType_Out1();
        initSpinnerType_Out2();
        initSpinnerInitValue_Out1();
        initSpinnerInitValue_Out2();

        // Names must be filled before the channel speech tags below, because the default tags are
        // built from getName_* and read these fields.
        initEditTextName_Out1();
        initEditTextName_Out2();
        initEditTextName_In1();
        initEditTextName_In2();
        // Command fields are filled after the names but need none of them. They are built from the
        // channel objects and the active system key.
        initCommandsViews();

        initContainer_Out1();
        initContainer_Out2();
        initContainer_In1();
        initContainer_In2();

        initSpinnerTypeChIn1();
        initSpinnerTypeChIn2();

        // Link spinners use spinnerArrayAdapterInLink, which was already filled from the model
        // channel names in initObjects.
        initSpinnerLinkChIn1();
        initSpinnerLinkChIn2();

        // Speech tags come after names and after the name watchers are attached. The watchers are
        // attached after the name text is set, so loading the names does not touch the tag fields,
        // which are still null at that point.
        initEditTextSpeechTagOn_Out1();
        initEditTextSpeechTagOff_Out1();

        initEditTextSpeechTagOn_Out2();
        initEditTextSpeechTagOff_Out2();

        initEditTextSpeechTagOn_In1();
        initEditTextSpeechTagOff_In1();

        initEditTextSpeechTagOn_In2();
        initEditTextSpeechTagOff_In2();

        // Visibility checkboxes are looked up through this view's findViewById and are not skipped
        // when hardware parameters are disabled.
        initChbVisibilityIn1();
        initChbVisibilityIn2();

        // Fonts are replaced last, so that every view inflated and configured above is included in
        // the walk over mainView.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Разворачиваем выпадающий контейнер Out1
     */
    private void initContainer_Out1() {
        // The header starts with the down chevron, which assumes the layout starts with the
        // section body collapsed. The click handler checks the body's visibility rather than a
        // stored flag, so arrow and body stay in step even if something else changes the body.
        tvOut1Container = ((TextView) findViewById(R.id.tv_relay_switch2_with_in_channels_param_out1_container));
        tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open section is collapsed to GONE with the down arrow; anything not VISIBLE
                // (GONE or INVISIBLE) is opened with the up arrow.
                if (findViewById(R.id.ll_relay_switch2_with_in_channels_param_out1_container).getVisibility() == View.VISIBLE) {
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch2_with_in_channels_param_out1_container).setVisibility(View.GONE);
                } else {
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch2_with_in_channels_param_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Relay type of output channel 0, read from parameter 1. In hardware-disabled mode the whole
     * row is hidden and the spinner field stays null.
     */
    private void initSpinnerType_Out1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_relay_type_container);
            container.setVisibility(View.GONE);
            return;
        }
        spOut1Type = (Spinner) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_relay_type);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if (param == null) {
            return;
        }
        // Maps the stored type to a position: an impulse type selects 0 and any other value
        // selects 1. For example, the value 5 produced by getTypeValueBySpinnerValue for an
        // impulse output gives 0, provided isImpulseByType reads bit 2 as that method sets it.
        int spinnerPosition = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;
        initSpinnerType(spOut1Type, spinnerPosition);

        // The listener is attached after setSelection. When the spinner reports its selection,
        // trigger mode (position 1) shows the off-command row and switches to trigger delay
        // labels, and impulse mode hides the off row and uses impulse labels.
        spOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Haptic feedback through VibrateHelper, which decides on its own whether to
                // vibrate.
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {
                    showOffTitle_Out1();
                    setDelayOnOffTitlesForTriggerMode_Out1();
                } else {
                    hideOffTitle_Out1();
                    setDelayOnOffTitlesForImpulseMode_Out1();
                }
                // Moves focus onto the spinner, so that an edit field that was focused loses focus
                // and its focus listener runs.
                spOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Hides the off-command row of output 1. Impulse mode uses only the on command.
     */
    private void hideOffTitle_Out1() {
        mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitle_Out1() {
        mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode labels for both delay rows of output 1. The TextViews are looked up on every
     * call instead of being cached in fields.
     */
    private void setDelayOnOffTitlesForTriggerMode_Out1() {
        TextView delayOnTitle;
        delayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out1_delay_on_title);
        delayOnTitle.setText(delayOnTitleTriggerTitle);

        TextView delayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out1_delay_off_title);
        delayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    private void setDelayOnOffTitlesForImpulseMode_Out1() {
        TextView delayOnTitle;
        delayOnTitle = ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out1_delay_on_title));
        delayOnTitle.setText(delayOnTitleImpulseTitle);

        TextView delayOffTitle = ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out1_delay_off_title));
        delayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Initial relay state of output 1 from parameter 4. getPositionByInitValue maps the stored
     * value to an adapter position, and initSpinner resets a position past the end to 0.
     */
    private void initSpinnerInitValue_Out1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_relay_initial_state_container);
            container.setVisibility(View.GONE);
            return;
        }
        spOut1InitValue = ((Spinner) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_relay_initial_state));
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (param == null) {
            return;
        }
        int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(spOut1InitValue, spinnerPosition);
    }

    /**
     * Same collapse toggle as the output 1 section, with the header and body ids of output 2.
     */
    private void initContainer_Out2() {
        tvOut2Container = ((TextView) findViewById(R.id.tv_relay_switch2_with_in_channels_param_out2_container));
        tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_relay_switch2_with_in_channels_param_out2_container).getVisibility() == View.VISIBLE) {
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch2_with_in_channels_param_out2_container).setVisibility(View.GONE);
                } else {
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch2_with_in_channels_param_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collapse toggle for the input 1 section, using the same arrow and visibility rules as the
     * output sections.
     */
    private void initContainer_In1() {
        tvIn1Container = ((TextView) findViewById(R.id.tv_params_switch2_with_in_channels_in1_container));
        tvIn1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvIn1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_params_switch2_with_in_channels_in1_container).getVisibility() == View.VISIBLE) {
                    tvIn1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_params_switch2_with_in_channels_in1_container).setVisibility(View.GONE);
                } else {
                    tvIn1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_params_switch2_with_in_channels_in1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Collapse toggle for the input 2 section.
     */
    private void initContainer_In2() {
        tvIn2Container = ((TextView) findViewById(R.id.tv_params_switch2_with_in_channels_in2_container));
        tvIn2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvIn2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.ll_params_switch2_with_in_channels_in2_container).getVisibility() == View.VISIBLE) {
                    tvIn2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_params_switch2_with_in_channels_in2_container).setVisibility(View.GONE);
                } else {
                    tvIn2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_params_switch2_with_in_channels_in2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Relay type of output channel 1, read from parameter 5 and mapped to a position the same way
     * as output 1.
     */
    private void initSpinnerType_Out2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_relay_type_container);
            container.setVisibility(View.GONE);
            return;
        }
        spOut2Type = ((Spinner) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_relay_type));
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (param == null) {
            return;
        }
        int spinnerPosition = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;
        initSpinnerType(spOut2Type, spinnerPosition);

        // Same mode switch as output 1, acting on the off-command row and delay labels of output
        // 2.
        spOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                if (position == 1) {
                    showOffTitle_Out2();
                    setDelayOnOffTitlesForTriggerMode_Out2();
                } else {
                    hideOffTitle_Out2();
                    setDelayOnOffTitlesForImpulseMode_Out2();
                }
                spOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    /**
     * Hides the off-command row of output 2 for impulse mode.
     */
    private void hideOffTitle_Out2() {
        mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitle_Out2() {
        mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Trigger-mode delay labels for output 2.
     */
    private void setDelayOnOffTitlesForTriggerMode_Out2() {
        TextView delayOnTitle;
        delayOnTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out2_delay_on_title);
        delayOnTitle.setText(delayOnTitleTriggerTitle);

        TextView delayOffTitle = (TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out2_delay_off_title);
        delayOffTitle.setText(delayOffTitleTriggerTitle);
    }

    /**
     * Impulse-mode delay labels for output 2.
     */
    private void setDelayOnOffTitlesForImpulseMode_Out2() {
        TextView delayOnTitle;
        delayOnTitle = ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out2_delay_on_title));
        delayOnTitle.setText(delayOnTitleImpulseTitle);

        TextView delayOffTitle = ((TextView) mainView.findViewById(R.id.tv_params_relay_switch2_with_in_channels_out2_delay_off_title));
        delayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Initial relay state of output 2 from parameter 8, using the same position mapping as output
     * 1.
     */
    private void initSpinnerInitValue_Out2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_relay_initial_state_container);
            container.setVisibility(View.GONE);
            return;
        }
        spOut2InitValue = ((Spinner) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_relay_initial_state));
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (param == null) {
            return;
        }
        int spinnerPosition = ControllersParametersHelper.getPositionByInitValue(param.getValue());
        initSpinnerInitValues(spOut2InitValue, spinnerPosition);
    }

    /**
     * 0 - Импульс, 1 - Триггер
     */
    private void initSpinnerType(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Binds the adapter and selects the position. A position at or past the adapter's count falls
     * back to 0. Example: a stored link code handed in as 5 on a three-entry adapter is shown as
     * entry 0.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        if (position >= adapter.getCount()) {
            position = 0;
        }
        spinner.setSelection(position);
    }

    /**
     * The internet-control flag is taken from the mode parameter's value. The checkbox shows
     * "enabled", while getFlagsByte writes the inverted "disabled" flag back.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        int flags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableInternetControl(flags);    // управляется из интернет
        chbInternetControl.setChecked(isChecked);
    }

    /**
     * The ModBus checkbox uses the id params_diode. Its flag is written back through
     * addDiodeOnOffFlagToFlagsByte without inversion.
     */
    private void initCheckBoxModbusControl() {
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        int flags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean isChecked = ControllersParametersHelper.isEnableModBusControl(flags);    // управляется из ModBus
        chbModBusControl.setChecked(isChecked);
    }

    /**
     * Init Out1 DelayOn
     */
    private void initEditTextDelayOn_Out1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_delay_on_container);
            container.setVisibility(View.GONE);
            return;
        }
        etOut1DelayOn = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_delay_on));
        // The stored value is written before the watcher is attached, so the watcher's first
        // beforeTextChanged sees the loaded value and can keep it as the fallback text.
        initEditTextOfParamWithNotZeroValue(etOut1DelayOn, 2);
        // Numeric keyboard with a decimal point. Signs are not offered, and the watcher rejects
        // text that fails the delay or one-decimal checks.
        etOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Init Out1 DelayOff
     */
    private void initEditTextDelayOff_Out1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_delay_off_container);
            container.setVisibility(View.GONE);
            return;
        }
        etOut1DelayOff = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_delay_off));
        // Parameter 3 is the off delay of output 1, written back under key 3 in
        // getAllControllerParameters.
        initEditTextOfParamWithNotZeroValue(etOut1DelayOff, 3);
        etOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOn_Out2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_delay_on_container);
            container.setVisibility(View.GONE);
            return;
        }
        etOut2DelayOn = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_delay_on));
        // Parameters 6 and 7 hold the on and off delays of output 2. Each field gets its own
        // watcher instance, so fallback texts are not shared between fields.
        initEditTextOfParamWithNotZeroValue(etOut2DelayOn, 6);
        etOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOff_Out2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_delay_off_container);
            container.setVisibility(View.GONE);
            return;
        }
        etOut2DelayOff = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_delay_off));
        initEditTextOfParamWithNotZeroValue(etOut2DelayOff, 7);
        etOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initCheckBoxScenarios() {
        // The scenarios flag is read from the first element of the parameters list by index, not
        // by looking up a parameter number, so this assumes the list is not empty and that the
        // mode parameter comes first.
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        // флаги берём из нулевого параметра (mode)
        boolean isChecked = ControllersParametersHelper.isEnableScenarios(controller.getParameters().get(0).getValue());
        chbScenarios.setChecked(isChecked);
    }

    private void initTextViewIp() {
        // Asks ControllersManager for the controller's address in the home network and shows it
        // after an "IP " prefix.
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ip = "IP " + ip;
        TextView textViewIp = (TextView) mainView.findViewById(R.id.params_ip);
        textViewIp.setText(ip);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        // The checkbox is set and the visibility applied before the listener is attached, so
        // loading the stored state does not raise the voice-notification notice.
        boolean isEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isEnable);

        setVisibilityForAllSpeechElements(isEnable ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // Turning speech on while voice notifications are off app-wide calls
                // notifyUserVoiceNotificationsAreDisabled. Turning it off, or turning it on with
                // notifications enabled, only changes visibility.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        // A missing parameter, or a title of exactly five spaces, counts as no stored tag. In that
        // case the default is the controller alias, a space and the localised "connected" word;
        // otherwise the stored title is shown as it is.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            tagValue = tagParam.getTitle();
        }
        etSpeechTagConnected.setText(tagValue);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        // Same rule as the connected tag, using the disconnected parameter number and word.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            tagValue = tagParam.getTitle();
        }
        etSpeechTagDisconnected.setText(tagValue);        
    }
    
    /**
     * Shows or hides eleven views together: the connect and disconnect containers, the explanation
     * text and the on/off containers of the four channels. Only the containers change; their text
     * is still saved by getAllUiParameters when hidden.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_relay_switch2_with_in_channels_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_with_in_channels_out1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_relay_switch2_with_in_channels_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_relay_switch2_with_in_channels_out2_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_switch2_with_in_channels_in1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_switch2_with_in_channels_in1_speech_tag_off_container).setVisibility(visibility);

        findViewById(R.id.params_switch2_with_in_channels_in2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_switch2_with_in_channels_in2_speech_tag_off_container).setVisibility(visibility);
    }   

    /**
     * Разрешено вводить значение 0
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // Each call returns a new watcher with its own previousText, so a rejected edit falls back
        // to the last accepted text of that field only.
        return new TextWatcher() {
            private String previousText = "";
            private boolean storedTextTaken = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The first edit sees the value shown at start. It becomes the fallback only if it
                // passes both checks, so previousText keeps holding checked text only.
                if (!storedTextTaken) {
                    storedTextTaken = true;
                    if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                            && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                        previousText = s.toString();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is allowed and also clears the fallback, so the next invalid
                // character reverts to empty.
                if (s.length() == 0) {   //если все очистили
                    previousText = "";
                    return;
                }
                if (s.toString().equals("0")) {
                    previousText = "";  // иначе нельзя будет вводить после 0 например 0.2 потому что программ запрет на 0 будет
                }

                /**
                 * Если введено корректное значение  - то сохраняем это в previousText
                 * Если введено некорректное значение - то заменяем текст на то, который был ранее
                 */
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    // Accepted text becomes the new fallback. Example: with "2.5" stored, typing
                    // to "2.55" fails the one-decimal check and is reverted to "2.5".
                    previousText = s.toString().substring(0, s.length());
                } else {
                    // Replacing the Editable notifies this watcher again. The replacement text
                    // either passed both checks earlier or is empty, so the nested call keeps it
                    // or returns at the empty check instead of reverting again.
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * The named index is the parameter number. The stored integer is shown in seconds after
     * dividing by 10; for example 25 becomes "2.5" and 0 becomes "0.0". If the parameter is
     * missing, the field keeps its layout text and no focus listener is attached.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int valueIndex) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(valueIndex, controller.getParameters());
        if (param == null) {
            return;
        }
        int byteValue = param.getValue();
        double outValue = (double) byteValue;
        outValue /= 10;
        editText.setText(String.valueOf(outValue));    // выставляем значение при запуске

        // etFocusChangeListener is inherited from the base class and shared by the fields that use
        // it.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 1 name comes from channel index 0 of the controller. A null or empty name is replaced
     * by the generic output string, so the default speech tags built later are not missing a word.
     */
    private void initEditTextName_Out1() {
        etOut1Name = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out1_name));

        int numInControllerModel = 0;
        try {
            String title;
            // getChannel is called by position in the controller, while initCommandsViews_Out1
            // finds the channel through ChannelsHelper.getChannelByNumb with number 0.
            Channel channel = controller.getChannel(numInControllerModel);    // название - опирается на индекс в контроллере
            title = channel.getName();
            if (title == null || title.equals("")) {
                title = r.getString(R.string.controllers_channel_out);
            } else {
                title = controller.getChannel(numInControllerModel).getName();
            }
            etOut1Name.setText(title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out1() Exception = " + e);
            etOut1Name.setText("");
        }
        etOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        //если название канала меняется, то вносим этот alias в текст соответствующих речевых тегов
        etOut1Name.addTextChangedListener(createTextWatcherForName_Out1());
    }

    /**
     * Keeps the output 1 speech tags in step with the output 1 name field. Each edit compares the
     * text before and after the change and edits etSpeechTagOut1On and etSpeechTagOut1Off.
     */
    private TextWatcher createTextWatcherForName_Out1() {
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole field text before every edit, so typing "Lamp" to "Lamps" one
                // key at a time does one whole-word substitution per keystroke.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();
                // When the name was empty before the edit there is nothing to replace, so the new
                // name is inserted into the tags instead.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                // Padding with spaces lets the alias be matched as a whole word at either end of
                // the tag.
                String tagOn = " " + etSpeechTagOut1On.getText() + " ";
                
                // Insertion point: if the padded controller alias is found, the index just past
                // the alias and its trailing space; otherwise index 0. Example: controllerAlias
                // "Hall" and tag " Hall on " give 0 + 4 + 2 = 6, the position of "on".
                int indexInsertTagOn = !tagOn.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOn =  StringHelper.insertSubstring(tagOn,  " " + newAlias + " ", indexInsertTagOn) ;
                
                // trim removes the padding added above and any padding around the inserted name at
                // the tag's ends.
                String newTagOnValue = tagOn.trim();
                etSpeechTagOut1On.setText(newTagOnValue);
                
                // The off tag gets the same insertion as the on tag, with its own insertion index.
                String tagOff = " " + etSpeechTagOut1Off.getText() + " ";

                int indexInsertTagOff = !tagOff.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOff = StringHelper.insertSubstring(tagOff, " " + newAlias + " ", indexInsertTagOff);
                
                String newTagOffValue = tagOff.trim();
                etSpeechTagOut1Off.setText(newTagOffValue);
            }

            // Both names are trimmed, then the padded old name is replaced by the padded new name.
            // Example: old "Lamp", new "Lamps" and tag "Hall Lamp on" become "Hall Lamps on". A
            // name that is only part of a longer word is not matched.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String outOnTag = " " + etSpeechTagOut1On.getText().toString() + " ";

                // String.replace changes every whole-word match in the tag, not just the first.
                outOnTag = outOnTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOnTag = outOnTag.trim();
                etSpeechTagOut1On.setText(outOnTag);

                String outOffTag = " " + etSpeechTagOut1Off.getText().toString() + " ";
                outOffTag = outOffTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOffTag = outOffTag.trim();
                etSpeechTagOut1Off.setText(outOffTag);
            }
        };
    }

    /**
     * Output 2 name from channel index 1, with the same fallback to the generic output string and
     * the same logging on failure as output 1.
     */
    private void initEditTextName_Out2() {
        etOut2Name = ((EditText) mainView.findViewById(R.id.params_relay_switch2_with_in_channels_out2_name));

        int numInControllerModel = 1;
        try {
            String title;
            Channel channel = controller.getChannel(numInControllerModel);    // название - опирается на индекс в контроллере
            title = channel.getName();
            if (title == null || title.equals("")) {
                title = r.getString(R.string.controllers_channel_out);
            } else {
                title = controller.getChannel(numInControllerModel).getName();
            }
            etOut2Name.setText(title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out2() Exception = " + e);
            etOut2Name.setText("");
        }
        etOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        //если название канала меняется, то вносим этот alias в текст соответствующих речевых тегов
        etOut2Name.addTextChangedListener(createTextWatcherForName_Out2());
    }

    /**
     * Same alias bookkeeping as the output 1 watcher, applied to the output 2 name and the
     * etSpeechTagOut2On and etSpeechTagOut2Off fields.
     */
    private TextWatcher createTextWatcherForName_Out2() {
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
                String newAlias = s.toString();
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                String tagOn = " " + etSpeechTagOut2On.getText() + " ";
                
                // Insertion point after the padded controller alias, or 0 if the alias is not in
                // the tag, computed the same way as for output 1.
                int indexInsertTagOn = !tagOn.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOn =  StringHelper.insertSubstring(tagOn,  " " + newAlias + " ", indexInsertTagOn) ;
                
                String newTagOnValue = tagOn.trim();
                etSpeechTagOut2On.setText(newTagOnValue);
                
                String tagOff = " " + etSpeechTagOut2Off.getText() + " ";
                
                int indexInsertTagOff = !tagOff.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOff =  StringHelper.insertSubstring(tagOff,  " " + newAlias + " ", indexInsertTagOff);
               
                String newTagOffValue = tagOff.trim();
                etSpeechTagOut2Off.setText(newTagOffValue);
            }

            // Whole-word substitution of the previous output 2 name inside both output 2 tags,
            // after trimming both names.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String outOnTag = " " + etSpeechTagOut2On.getText().toString() + " ";

                outOnTag = outOnTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOnTag = outOnTag.trim();
                etSpeechTagOut2On.setText(outOnTag);

                String outOffTag = " " + etSpeechTagOut2Off.getText().toString() + " ";
                outOffTag = outOffTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOffTag = outOffTag.trim();
                etSpeechTagOut2Off.setText(outOffTag);
            }
        };
    }

    /**
     * Input 1 name from channel index 2, falling back to the input 1 default string when the name
     * is null or empty.
     */
    private void initEditTextName_In1() {
        chIn1Name = ((EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in1_name));

        int numInControllerModel = 2;
        try {
            String title;
            Channel channel = controller.getChannel(numInControllerModel);    // название - опирается на индекс в контроллере
            title = channel.getName();
            if (title == null || title.equals("")) {
                title = r.getString(R.string.controllers_channel_in1);
            } else {
                title = controller.getChannel(numInControllerModel).getName();
            }
            chIn1Name.setText(title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_In1() Exception = " + e);
            chIn1Name.setText("");
        }
        chIn1Name.setOnFocusChangeListener(etFocusChangeListener);
        //если название канала меняется, то вносим этот alias в текст соответствующих речевых тегов
        chIn1Name.addTextChangedListener(createTextWatcherForName_In1());
    }

    /**
     * Keeps the input 1 speech tags in step with the input 1 name field. Apart from the method
     * names, the logic is the same as for the outputs, acting on etSpeechTagIn1On and
     * etSpeechTagIn1Off.
     */
    private TextWatcher createTextWatcherForName_In1() {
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
                String newAlias = s.toString();
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                String tagOn = " " + etSpeechTagIn1On.getText() + " ";
                
                // Insertion index just past the padded controller alias in the input 1 on tag, or
                // 0 when the alias is not present.
                int indexInsertTagOn = !tagOn.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOn =  StringHelper.insertSubstring(tagOn,  " " + newAlias + " ", indexInsertTagOn) ;
                
                String newTagOnValue = tagOn.trim();
                etSpeechTagIn1On.setText(newTagOnValue);
                
                String tagOff = " " + etSpeechTagIn1Off.getText() + " ";
                
                int indexInsertTagOff = !tagOff.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOff =  StringHelper.insertSubstring(tagOff,  " " + newAlias + " ", indexInsertTagOff);
                
                String newTagOffValue = tagOff.trim();
                etSpeechTagIn1Off.setText(newTagOffValue);
            }

            // Replaces the previous input 1 name with the new one as a whole word in both input 1
            // tags.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String outOnTag = " " + etSpeechTagIn1On.getText().toString() + " ";

                outOnTag = outOnTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOnTag = outOnTag.trim();
                etSpeechTagIn1On.setText(outOnTag);

                String outOffTag = " " + etSpeechTagIn1Off.getText().toString() + " ";
                outOffTag = outOffTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOffTag = outOffTag.trim();
                etSpeechTagIn1Off.setText(outOffTag);
            }
        };
    }

    /**
     * Input 2 name from channel index 3, falling back to the input 2 default string.
     */
    private void initEditTextName_In2() {
        chIn2Name = ((EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in2_name));

        int numInControllerModel = 3;
        try {
            String title;
            Channel channel = controller.getChannel(numInControllerModel);    // название - опирается на индекс в контроллере
            title = channel.getName();
            if (title == null || title.equals("")) {
                title = r.getString(R.string.controllers_channel_in2);
            } else {
                title = controller.getChannel(numInControllerModel).getName();
            }
            chIn2Name.setText(title);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_In2() Exception = " + e);
            chIn2Name.setText("");
        }
        chIn2Name.setOnFocusChangeListener(etFocusChangeListener);
        //если название канала меняется, то вносим этот alias в текст соответствующих речевых тегов
        chIn2Name.addTextChangedListener(createTextWatcherForName_In2());
    }

    /**
     * Keeps the input 2 speech tags in step with the input 2 name field, using the same insertion
     * and replacement logic as the other name watchers.
     */
    private TextWatcher createTextWatcherForName_In2() {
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
                String newAlias = s.toString();
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
                }
            }

            private void addNewAliasToSpeechTagsOfOut(String newAlias) {
                String tagOn = " " + etSpeechTagIn2On.getText() + " ";
                
                // Insertion index just past the padded controller alias in the input 2 on tag, or
                // 0 when the alias is not present.
                int indexInsertTagOn = !tagOn.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOn =  StringHelper.insertSubstring(tagOn,  " " + newAlias + " ", indexInsertTagOn) ;
                         
                String newTagOnValue = tagOn.trim();
                etSpeechTagIn2On.setText(newTagOnValue);

                String tagOff = " " + etSpeechTagIn2Off.getText() + " ";
                
                int indexInsertTagOff = !tagOff.contains(" " + controllerAlias + " ") ?
                        0 :
                        tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;    // вставляем новый Alias после алиаса контроллера
                
                tagOff =  StringHelper.insertSubstring(tagOff,  " " + newAlias + " ", indexInsertTagOff);
                
                String newTagOffValue = tagOff.trim();
                etSpeechTagIn2Off.setText(newTagOffValue);
            }

            // Whole-word replacement of the previous input 2 name in both input 2 tags.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String outOnTag = " " + etSpeechTagIn2On.getText().toString() + " ";

                outOnTag = outOnTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOnTag = outOnTag.trim();
                etSpeechTagIn2On.setText(outOnTag);

                String outOffTag = " " + etSpeechTagIn2Off.getText().toString() + " ";
                outOffTag = outOffTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
                outOffTag = outOffTag.trim();
                etSpeechTagIn2Off.setText(outOffTag);
            }
        };
    }


    /**
     * Названия команд
     */
    private void initCommandsViews() {
        // Command aliases are stored per system and channel. Without an active system key no
        // command field is bound, and getAllCommandsTitles answers with empty lists for all four
        // channels.
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (systemKey.equals("")) {
            return;
        }

        initCommandsViews_Out1(systemKey);
        initCommandsViews_Out2(systemKey);
        initCommandsViews_In1(systemKey);
        initCommandsViews_In2(systemKey);
    }

    private void initCommandsViews_Out1(String systemKey) {
        // The channel is looked up by its number in the channel list. A missing channel leaves
        // both output 1 command fields null.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channel == null) return;
        initEditTextCommandOn_Out1(systemKey, channel);
        initEditTextCommandOff_Out1(systemKey, channel);
    }

    private void initEditTextCommandOn_Out1(String systemKey, Channel channel) {
        etOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out1_command_on);
        // The key is built from the controller and the channel, then used with the system key to
        // fetch the command list of that channel. The command of type OutOn is picked from that
        // list.
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOn);
        // A missing command, or one with an empty alias, falls back to the generic "on" button
        // text.
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_but_on);
        etOut1CommandOn.setText(title);
    }

    private void initEditTextCommandOff_Out1(String systemKey, Channel channel) {
        etOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out1_command_off);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOff);
        // Same lookup for the OutOff command, falling back to the generic "off" button text.
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_but_off);
        etOut1CommandOff.setText(title);
    }

    /**
     * Init In1 Type
     */
    private void initSpinnerTypeChIn1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_switch2_with_in_channels_in1_type_container);
            container.setVisibility(View.GONE);
            return;
        }
        chIn1Type = (Spinner) mainView.findViewById(R.id.params_switch2_with_in_channels_in1_type);
        // Input 1 type comes from parameter 9 and uses the same impulse-or-other mapping as the
        // outputs. Unlike the outputs, no selection listener is attached, so labels and rows stay
        // as they are.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if (param == null) {
            return;
        }
        int spinnerPosition = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;
        initSpinnerType(chIn1Type, spinnerPosition);
    }

    /**
     * Init In2 Type
     */
    private void initSpinnerTypeChIn2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_switch2_with_in_channels_in2_type_container);
            container.setVisibility(View.GONE);
            return;
        }
        chIn2Type = (Spinner) mainView.findViewById(R.id.params_switch2_with_in_channels_in2_type);
        // Input 2 type from parameter 11, with the same mapping and no listener.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(11, controller.getParameters());
        if (param == null) {
            return;
        }
        int spinnerPosition = ChannelsHelper.isImpulseByType(param.getValue()) ? 0 : 1;
        initSpinnerType(chIn2Type, spinnerPosition);
    }

    /**
     * Init In1 Link
     */
    private void initSpinnerLinkChIn1() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_switch2_with_in_channels_in1_link_container);
            container.setVisibility(View.GONE);
            return;
        }
        chIn1Link = (Spinner) mainView.findViewById(R.id.params_switch2_with_in_channels_in1_link);
        // Input 1 link from parameter 10. Link codes 0 to 2 are used as the position directly, and
        // anything outside that range falls back to 0, the no-link entry; for example, a stored 7
        // selects no link.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(10, controller.getParameters());
        if (param == null) {
            return;
        }

        int spinnerPosition;
        int in1LinkCode = param.getValue();
        if (in1LinkCode > 2 || in1LinkCode < 0) {
            spinnerPosition = 0;
        } else {
            spinnerPosition = in1LinkCode;
        }
        initSpinnerLink(chIn1Link, spinnerPosition);
    }

    /**
     * Init In2 Link
     */
    private void initSpinnerLinkChIn2() {
        if (hardwareParamsDisable) {
            View container = mainView.findViewById(R.id.params_switch2_with_in_channels_in2_link_container);
            container.setVisibility(View.GONE);
            return;
        }
        chIn2Link = (Spinner) mainView.findViewById(R.id.params_switch2_with_in_channels_in2_link);
        // Input 2 link from parameter 12, clamped to 0..2 the same way.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if (param == null) {
            return;
        }

        int spinnerPosition;
        int in2LinkCode = param.getValue();
        if (in2LinkCode > 2 || in2LinkCode < 0) {
            spinnerPosition = 0;
        } else {
            spinnerPosition = in2LinkCode;
        }
        initSpinnerLink(chIn2Link, spinnerPosition);
    }

    /**
     * 0 - нет связи, 1 - к выходу 1, 2 выходу 2
     */
    private void initSpinnerLink(Spinner spinner, int position) {
        initSpinner(spinner, spinnerArrayAdapterInLink, position);
    }

    private void initEditTextSpeechTagOn_Out1() {        
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out1_speech_tag_on);
        // Parameter -101 holds the output 1 on tag. With no stored tag (missing, or five spaces)
        // the default joins controller alias, the current output 1 name and the on word, which is
        // why the names are set earlier in initViews.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_Out1() + " " + speechTagOn;
        } else {
            tagValue = tagParam.getTitle();
        }

        // An empty stored title is shown as a single space instead of an empty field.
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagOut1On.setText(tagValue);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOff_Out1() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out1_speech_tag_off);
        // Parameter -102 holds the output 1 off tag, with the same default rule using the off
        // word.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_Out1() + " " + speechTagOff;
        } else {
            tagValue = tagParam.getTitle();
        }
        
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagOut1Off.setText(tagValue);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCommandsViews_Out2(String systemKey) {
        // Output 2 commands come from the channel numbered 1, with the same null-channel skip as
        // output 1.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channel == null) return;
        initEditTextCommandOn_Out2(systemKey, channel);
        initEditTextCommandOff_Out2(systemKey, channel);
    }

    private void initEditTextCommandOn_Out2(String systemKey, Channel channel) {
        etOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out2_command_on);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOn);
        // OutOn alias for output 2, or the generic "on" text when the command or its alias is
        // missing.
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_but_on);
        etOut2CommandOn.setText(title);
    }

    private void initEditTextCommandOff_Out2(String systemKey, Channel channel) {
        etOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out2_command_off);
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.OutOff);
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_but_off);
        etOut2CommandOff.setText(title);
    }

    private void initEditTextSpeechTagOn_Out2() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out2_speech_tag_on);
        // Parameters -103 and -104 hold the output 2 on and off tags, with defaults built from the
        // output 2 name.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_Out2() + " " + speechTagOn;
        } else {
            tagValue = tagParam.getTitle();
        }
        
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagOut2On.setText(tagValue);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOff_Out2() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch2_with_in_channels_out2_speech_tag_off);
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_Out2() + " " + speechTagOff;
        } else {
            tagValue = tagParam.getTitle();
        }
        
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagOut2Off.setText(tagValue);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOn_In1() {
        etSpeechTagIn1On = (EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in1_speech_tag_on);
        // Parameters -105 and -106 hold the input 1 tags. These fields get no focus listener,
        // unlike the output tag fields.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_In1() + " " + speechTagOn;
        } else {
            tagValue = tagParam.getTitle();
        }
       
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagIn1On.setText(tagValue);
    }

    private void initEditTextSpeechTagOff_In1() {
        etSpeechTagIn1Off = (EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in1_speech_tag_off);
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_In1() + " " + speechTagOff;
        } else {
            tagValue = tagParam.getTitle();
        }
       
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagIn1Off.setText(tagValue);
    }

    private void initEditTextSpeechTagOn_In2() {
        etSpeechTagIn2On = (EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in2_speech_tag_on);
        // Parameters -107 and -108 hold the input 2 tags, with defaults built from the input 2
        // name.
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_In2() + " " + speechTagOn;
        } else {
            tagValue = tagParam.getTitle();
        }
        
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagIn2On.setText(tagValue);
    }

    private void initEditTextSpeechTagOff_In2() {
        etSpeechTagIn2Off = (EditText) mainView.findViewById(R.id.params_switch2_with_in_channels_in2_speech_tag_off);
        ControllersParameter tagParam = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        String tagValue;
        if (tagParam == null || tagParam.getTitle().equals("     ")) {
            tagValue = controller.getAlias() + " " + getName_In2() + " " + speechTagOff;
        } else {
            tagValue = tagParam.getTitle();
        }
        
        tagValue = !tagValue.equals("") ? tagValue : " ";
        etSpeechTagIn2Off.setText(tagValue);
    }

    private void initCommandsViews_In1(String systemKey) {
        // Input commands use channel number 2 for input 1 and the InActive and InInactive command
        // types instead of OutOn and OutOff.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channel == null) return;
        initEditTextCommandActive_In1(systemKey, channel);
        initEditTextCommandInactive_In1(systemKey, channel);
    }

    private void initEditTextCommandActive_In1(String systemKey, Channel channel) {
        chIn1CommandActive = mainView.findViewById(R.id.params_switch2_with_in_channels_in1_command_active);
        // If the layout has no such view, the field stays null. getCommandsTitles_In1 then catches
        // the resulting exception and returns an empty list.
        if (chIn1CommandActive == null) {
            return;
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.InActive);
        // Falls back to the generic "active" state text when no alias is stored.
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_state_active);
        chIn1CommandActive.setText(title);
    }

    private void initEditTextCommandInactive_In1(String systemKey, Channel channel) {
        chIn1CommandInactive = mainView.findViewById(R.id.params_switch2_with_in_channels_in1_command_inactive);
        if (chIn1CommandInactive == null) {
            return;
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.InInactive);
        // Falls back to the generic "inactive" state text when no alias is stored.
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_state_inactive);
        chIn1CommandInactive.setText(title);
    }

    private void initCommandsViews_In2(String systemKey) {
        // Input 2 commands use channel number 3.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channel == null) return;
        initEditTextCommandActive_In2(systemKey, channel);
        initEditTextCommandInactive_In2(systemKey, channel);
    }

    private void initEditTextCommandActive_In2(String systemKey, Channel channel) {
        chIn2CommandActive = mainView.findViewById(R.id.params_switch2_with_in_channels_in2_command_active);
        if (chIn2CommandActive == null) {
            return;
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.InActive);
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_state_active);
        chIn2CommandActive.setText(title);
    }

    private void initEditTextCommandInactive_In2(String systemKey, Channel channel) {
        chIn2CommandInactive = mainView.findViewById(R.id.params_switch2_with_in_channels_in2_command_inactive);
        if (chIn2CommandInactive == null) {
            return;
        }
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        //строим ключ канала для получения табл команд
        ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, channelKey), ChannelCommandType.InInactive);
        String title = command != null && !command.getAlias().equals("") ? command.getAlias() : r.getString(R.string.controllers_state_inactive);
        chIn2CommandInactive.setText(title);
    }

    private void initChbVisibilityIn1() {
        chbVisibilityIn1 = findViewById(R.id.params_switch2_with_in_channels_in1_visibility);
        // Visibility of input 1 is read by Lighter120_1mHelper from the parameters for channel
        // index 2, and for input 2 below with index 3.
        boolean isVisible = Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityIn1.setChecked(isVisible);
    }

    private void initChbVisibilityIn2() {
        chbVisibilityIn2 = findViewById(R.id.params_switch2_with_in_channels_in2_visibility);
        boolean isVisible = Lighter120_1mHelper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityIn2.setChecked(isVisible);
    }

    // Работа с параметрами

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // In hardware-disabled mode the spinners and flag checkboxes were never bound, so nothing
        // is read and an empty map is returned.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }
        Map<Integer, Integer> allParams = new HashMap<>();

        //mode + flags
        int valueMode = getModeAndFlags(0);
        // The mode parameter packs mode 0 and the flags byte. This matches the 0 returned by
        // getControllerModeCode.
        allParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, valueMode);

        //выход 1
        int valueTypeOut1 = getTypeValue_Out1();
        // Keys match the numbers read during init: 1 type, 2 and 3 delays, 4 initial value for
        // output 1; 5 to 8 the same for output 2; 9 and 10 type and link for input 1; 11 and 12
        // for input 2.
        allParams.put(1, valueTypeOut1);

        int valueDelayOn_Out1 = getDelayOnValue_Out1();
        allParams.put(2, valueDelayOn_Out1);

        int valueDelayOff_Out1 = getDelayOffValue_Out1();
        allParams.put(3, valueDelayOff_Out1);

        int valueInit_Out1 = getInitValue_Out1();
        allParams.put(4, valueInit_Out1);

        // выход 2
        int valueTypeOut2 = getTypeValue_Out2();
        allParams.put(5, valueTypeOut2);

        int valueDelayOn_Out2 = getDelayOnValue_Out2();
        allParams.put(6, valueDelayOn_Out2);

        int valueDelayOff_Out2 = getDelayOffValue_Out2();
        allParams.put(7, valueDelayOff_Out2);

        int valueInit_Out2 = getInitValue_Out2();
        allParams.put(8, valueInit_Out2);

        // вход 1
        int typeInChIn1 = getIn1TypeValue();
        allParams.put(9, typeInChIn1);

        // вход 2
        int typeInChIn2 = getIn2TypeValue();
        allParams.put(11, typeInChIn2);

        // связь входов к выходам
        // In1 Link
        int valueIn1Link = getIn1Link();
        // The link value is the spinner position, 0 for no link and 1 or 2 for an output, the same
        // code that initSpinnerLinkChIn1 reads.
        allParams.put(10, valueIn1Link);

        // In2 Link
        int valueIn2Link = getIn2Link();
        allParams.put(12, valueIn2Link);

        return allParams;
    }

    /**
     * Builds the mode byte with ControllersParametersHelper, then joins it with the flags byte
     * into one int through Converter.byteArrayToInt, with its second argument false.
     */
    private int getModeAndFlags(int mode) {
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        byte flagsByte = getFlagsByte();
        byte[] modeAndFlagByteArray = {modeByte, flagsByte};
        int valueMode = Converter.byteArrayToInt(modeAndFlagByteArray, false);
        return valueMode;
    }

    /**
     * Флаги: управление через интернет, ModBus (исполнительный диод), сценарии
     */
    private byte getFlagsByte() {
        boolean isInternetControl;
        boolean isModBusControl;
        boolean isScenariosDisable;

        // Starts from zero and adds three flags. Internet control and scenarios are stored
        // inverted as "disabled" flags (unchecked box sets the bit), while the ModBus flag follows
        // the box directly.
        byte flags = (byte) 0;  //обнуляем
        // флаг "управление через интернет не работает"
        isInternetControl = !chbInternetControl.isChecked();
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, isInternetControl);

        // флаг ModBus
        isModBusControl = chbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, isModBusControl);

        // флаг "сценарии заблокированы"
        isScenariosDisable = !chbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, isScenariosDisable);

        return flags;
    }

    // выход 1
    private int getTypeValue_Out1() {
        // Output types are encoded with isInChannel false: position 0 (impulse) gives 1 | 4 = 5
        // and position 1 (trigger) gives 1.
        int spinnerPosition = getValueOfSpinnerItem(spOut1Type);
        int typeOut1 = getTypeValueBySpinnerValue(false, spinnerPosition);
        return typeOut1;
    }

    private int getDelayOnValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOn);
    }

    private int getDelayOffValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOff);
    }

    private int getInitValue_Out1() {
        // The position is turned back into the stored value by getInitValueByPosition, the reverse
        // of the mapping used in initSpinnerInitValue_Out1.
        int spinnerPosition = getValueOfSpinnerItem(spOut1InitValue);
        int initValueChIn1 = ControllersParametersHelper.getInitValueByPosition(spinnerPosition);
        return initValueChIn1;
    }

    //выход 2
    private int getTypeValue_Out2() {
        // Output 2 type uses the same encoding as output 1, giving 5 for impulse and 1 for
        // trigger.
        int spinnerPosition = getValueOfSpinnerItem(spOut2Type);
        int typeOut2 = getTypeValueBySpinnerValue(false, spinnerPosition);
        return typeOut2;
    }

    private int getDelayOnValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOn);
    }

    private int getDelayOffValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOff);
    }

    private int getInitValue_Out2() {
        int spinnerPosition = getValueOfSpinnerItem(spOut2InitValue);
        int initValueChIn3 = ControllersParametersHelper.getInitValueByPosition(spinnerPosition);
        return initValueChIn3;
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        int spinnerPosition = spinner.getSelectedItemPosition();
        return spinnerPosition;
    }

    /**
     * Converts seconds to tenths: "2.5" gives 25. The product is cast to int, which drops any
     * fraction. Empty or non-numeric text makes parseDouble throw NumberFormatException, which is
     * logged, and 0 is returned.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        String valueStr = et.getText().toString();
        double inValue;

        try {
            inValue = Double.parseDouble(valueStr);
            int intValue = (int) (inValue * 10);
            return intValue;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDelayOnValue_Out1() NumberFormatException valueStr = " + valueStr + ", exception = " + e);
            return 0;
        }
    }

    private int getIn1Link() {
        int spinnerPosition = getValueOfSpinnerItem(chIn1Link);
        return spinnerPosition;
    }

    private int getIn2Link() {
        int spinnerPosition = getValueOfSpinnerItem(chIn2Link);
        return spinnerPosition;
    }

    /**
     * Input types are encoded with isInChannel true: impulse (position 0) gives 4 and trigger
     * gives 0.
     */
    private int getIn1TypeValue() {
        int spinnerPosition = getValueOfSpinnerItem(chIn1Type);
        int typeChIn1 = getTypeValueBySpinnerValue(true, spinnerPosition);
        return typeChIn1;
    }

    private int getIn2TypeValue() {
        int spinnerPosition = getValueOfSpinnerItem(chIn2Type);
        int typeChIn2 = getTypeValueBySpinnerValue(true, spinnerPosition);
        return typeChIn2;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // UI parameters are keyed by negative numbers: -1 and -2 output names, -6 and -7 input
        // names, -10 and -11 input visibility, plus the speech status, connection tags and channel
        // tags merged in below.
        Map<Integer, String> allUiParams = new HashMap<>();

        String title = getName_Out1();
        allUiParams.put(-1, title);

        title = getName_Out2();
        allUiParams.put(-2, title);

        title = getName_In1();
        allUiParams.put(-6, title);

        title = getName_In2();
        allUiParams.put(-7, title);

        title = getVisibilityIn1();
        allUiParams.put(-10, title);

        title = getVisibilityIn2();
        allUiParams.put(-11, title);

        title = getParamValueSpeechEnable();
        allUiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, title);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        allUiParams.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        allUiParams.putAll(speechTagsOfChannels);
        return allUiParams;
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();

        // Keys -101 to -108 give the on and off tags of output 1, output 2, input 1 and input 2 in
        // that order, the same numbers used to load them.
        String speechTagOn_Out1 = getSpeechTagOn_Out1();
        speechTagsOfChannels.put(-101, speechTagOn_Out1);

        String speechTagOff_Out1 = getSpeechTagOff_Out1();
        speechTagsOfChannels.put(-102, speechTagOff_Out1);

        String speechTagOn_Out2 = getSpeechTagOn_Out2();
        speechTagsOfChannels.put(-103, speechTagOn_Out2);

        String speechTagOff_Out2 = getSpeechTagOff_Out2();
        speechTagsOfChannels.put(-104, speechTagOff_Out2);

        String speechTagOn_In1 = getSpeechTagOn_In1();
        speechTagsOfChannels.put(-105, speechTagOn_In1);

        String speechTagOff_In1 = getSpeechTagOff_In1();
        speechTagsOfChannels.put(-106, speechTagOff_In1);

        String speechTagOn_In2 = getSpeechTagOn_In2();
        speechTagsOfChannels.put(-107, speechTagOn_In2);

        String speechTagOff_In2 = getSpeechTagOff_In2();
        speechTagsOfChannels.put(-108, speechTagOff_In2);

        return speechTagsOfChannels;
    }

    private String getSpeechTagOn_Out1() {
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOff_Out1() {
        return etSpeechTagOut1Off.getText().toString();
    }

    private String getSpeechTagOn_Out2() {
        return etSpeechTagOut2On.getText().toString();
    }

    private String getSpeechTagOff_Out2() {
        return etSpeechTagOut2Off.getText().toString();
    }

    private String getSpeechTagOn_In1() {
        return etSpeechTagIn1On.getText().toString();
    }

    private String getSpeechTagOff_In1() {
        return etSpeechTagIn1Off.getText().toString();
    }

    private String getSpeechTagOn_In2() {
        return etSpeechTagIn2On.getText().toString();
    }

    private String getSpeechTagOff_In2() {
        return etSpeechTagIn2Off.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        String isEnable;
        if (chbSpeechStatus.isChecked()) {
            // Speech status is saved as one of two fixed strings instead of a number.
            isEnable = "speech_enable";
        } else {
            isEnable = "speech_disable";
        }
        return isEnable;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();
        String speechTagConnected = getSpeechTagConnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return speechTagsOfConnection;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getName_Out1() {
        return etOut1Name.getText().toString();
    }

    private String getName_Out2() {
        return etOut2Name.getText().toString();
    }

    private String getName_In1() {
        return chIn1Name.getText().toString();
    }

    private String getName_In2() {
        return chIn2Name.getText().toString();
    }

    private String getVisibilityIn1() {
        // A missing checkbox counts as "visible". An unchecked box gives "gone" and a checked box
        // gives "visible".
        return chbVisibilityIn1 == null ? "visible" : getVisibilityOfInChannel(chbVisibilityIn1);
    }

    private String getVisibilityIn2() {
        return chbVisibilityIn2 == null ? "visible" : getVisibilityOfInChannel(chbVisibilityIn2);
    }

    private String getVisibilityOfInChannel(CheckBox chb) {        
        if (chb == null) {
            return "visible";
        }
        return !chb.isChecked() ? "gone" : "visible";
    }
    
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Command titles are keyed by channel index 0 to 3. Each list holds the on/active title
        // followed by the off/inactive title, or is empty when the fields were not bound.
        Map<Integer, ArrayList<String>> allCommands = new HashMap<>();
        //команды выхода 1
        ArrayList<String> commandsTitles = getCommandsTitles_Out1();
        allCommands.put(0, commandsTitles);

        //команды выхода 2
        commandsTitles = getCommandsTitles_Out2();
        allCommands.put(1, commandsTitles);

        //команды входа 1
        commandsTitles = getCommandsTitles_In1();
        allCommands.put(2, commandsTitles);

        //команды входа 2
        commandsTitles = getCommandsTitles_In2();
        allCommands.put(3, commandsTitles);

        return allCommands;
    }
    
    @Override
    public void addChannelsGroups(Collection<String> allChannelsGroups) {
        //для данного контроллера не нужно
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsToRemove) {
        //для данного контроллера не нужно
    }   

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsByController) {
        //не используется
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfController) {
        //не используется
    }    

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsByController) {
        //не используется
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // This screen does not wait for parameters from the device, so it reports false at once.
        return false;
    }

    @Override
    public String whyBanApplyParams() {
        // An empty string means this screen gives no reason to block applying parameters.
        return "";
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // A new empty map is returned on each call, so callers get no allowable values for these
        // channels.
        return new LinkedHashMap<>();
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // The cached alias is updated first, so later channel-name insertions look for the new
        // alias. An empty previous alias means there is nothing to replace, so the new alias is
        // put in front of every tag instead.
        controllerAlias = newAlias;
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    /**
     * добавляем новый Alias контроллера в начало речевых тегов
     *
     * @param newAlias
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        // Puts the new alias and a space in front of all ten speech tags. Any exception, such as a
        // tag field not yet bound, is logged and the tags after it are left unchanged.
        try {
            String speechTagConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

            String speechTagOnOut1 = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(speechTagOnOut1);

            String speechTagOffOut1 = newAlias + " " + etSpeechTagOut1Off.getText().toString();
            etSpeechTagOut1Off.setText(speechTagOffOut1);

            String speechTagOnOut2 = newAlias + " " + etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(speechTagOnOut2);

            String speechTagOffOut2 = newAlias + " " + etSpeechTagOut2Off.getText().toString();
            etSpeechTagOut2Off.setText(speechTagOffOut2);

            String speechTagOnIn1 = newAlias + " " + etSpeechTagIn1On.getText().toString();
            etSpeechTagIn1On.setText(speechTagOnIn1);

            String speechTagOffIn1 = newAlias + " " + etSpeechTagIn1Off.getText().toString();
            etSpeechTagIn1Off.setText(speechTagOffIn1);

            String speechTagOnIn2 = newAlias + " " + etSpeechTagIn2On.getText().toString();
            etSpeechTagIn2On.setText(speechTagOnIn2);

            String speechTagOffIn2 = newAlias + " " + etSpeechTagIn2Off.getText().toString();
            etSpeechTagIn2Off.setText(speechTagOffIn2);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * заменяем прежний Alias контроллера новым во всех речевых тегах
     *
     * @param prevAlias
     * @param newAlias
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        // Whole-word replacement of the old alias in all ten tags after trimming both aliases.
        // Example: old "Hall", new "Kitchen" and tag "Hall Lamp on" become "Kitchen Lamp on".
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String speechTagConnected = " " + etSpeechTagConnected.getText().toString() + " ";
            speechTagConnected = speechTagConnected.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagConnected = speechTagConnected.trim();
            etSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnected = speechTagDisconnected.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagDisconnected = speechTagDisconnected.trim();
            etSpeechTagDisconnected.setText(speechTagDisconnected);

            String speechTagOnOut1 = " " + etSpeechTagOut1On.getText().toString() + " ";
            speechTagOnOut1 = speechTagOnOut1.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOnOut1 = speechTagOnOut1.trim();
            etSpeechTagOut1On.setText(speechTagOnOut1);

            String speechTagOffOut1 = " " + etSpeechTagOut1Off.getText().toString() + " ";
            speechTagOffOut1 = speechTagOffOut1.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOffOut1 = speechTagOffOut1.trim();
            etSpeechTagOut1Off.setText(speechTagOffOut1);

            String speechTagOnOut2 = " " + etSpeechTagOut2On.getText().toString() + " ";
            speechTagOnOut2 = speechTagOnOut2.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOnOut2 = speechTagOnOut2.trim();
            etSpeechTagOut2On.setText(speechTagOnOut2);

            String speechTagOffOut2 = " " + etSpeechTagOut2Off.getText().toString() + " ";
            speechTagOffOut2 = speechTagOffOut2.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOffOut2 = speechTagOffOut2.trim();
            etSpeechTagOut2Off.setText(speechTagOffOut2);

            String speechTagOnIn1 = " " + etSpeechTagIn1On.getText().toString() + " ";
            speechTagOnIn1 = speechTagOnIn1.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOnIn1 = speechTagOnIn1.trim();
            etSpeechTagIn1On.setText(speechTagOnIn1);

            String speechTagOffIn1 = " " + etSpeechTagIn1Off.getText().toString() + " ";
            speechTagOffIn1 = speechTagOffIn1.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOffIn1 = speechTagOffIn1.trim();
            etSpeechTagIn1Off.setText(speechTagOffIn1);

            String speechTagOnIn2 = " " + etSpeechTagIn2On.getText().toString() + " ";
            speechTagOnIn2 = speechTagOnIn2.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOnIn2 = speechTagOnIn2.trim();
            etSpeechTagIn2On.setText(speechTagOnIn2);

            String speechTagOffIn2 = " " + etSpeechTagIn2Off.getText().toString() + " ";
            speechTagOffIn2 = speechTagOffIn2.replace(" " + prevAlias + " ", " " + newAlias + " ");
            speechTagOffIn2 = speechTagOffIn2.trim();
            etSpeechTagIn2Off.setText(speechTagOffIn2);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }   


    // команды выхода 1
    private ArrayList<String> getCommandsTitles_Out1() {
        // Returns the on and off titles of output 1, or an empty list when either field is null
        // because initCommandsViews skipped them.
        ArrayList<String> commandsTitles = new ArrayList<>();
        if (etOut1CommandOn == null || etOut1CommandOff == null) {
            return commandsTitles;
        }
        commandsTitles.add(etOut1CommandOn.getText().toString());
        commandsTitles.add(etOut1CommandOff.getText().toString());
        return commandsTitles;
    }

    // команды выхода 2
    private ArrayList<String> getCommandsTitles_Out2() {
        ArrayList<String> commandsTitles = new ArrayList<>();
        if (etOut2CommandOn == null || etOut2CommandOff == null) {
            return commandsTitles;
        }
        commandsTitles.add(etOut2CommandOn.getText().toString());
        commandsTitles.add(etOut2CommandOff.getText().toString());
        return commandsTitles;
    }

    // команды входа 1
    private ArrayList<String> getCommandsTitles_In1() {
        // An unbound field throws on getText. The exception is caught and the list cleared, so a
        // half-filled list is never returned.
        ArrayList<String> commandsTitles = new ArrayList<>();
        try {
            commandsTitles.add(chIn1CommandActive.getText().toString());
            commandsTitles.add(chIn1CommandInactive.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsTitles_In1() Exception = " + e);
            commandsTitles.clear();
        }
        return commandsTitles;
    }

    // команды входа 2
    private ArrayList<String> getCommandsTitles_In2() {
        // Same as input 1: active then inactive title, or an empty list if either field is
        // missing.
        ArrayList<String> commandsTitles = new ArrayList<>();
        try {
            commandsTitles.add(chIn2CommandActive.getText().toString());
            commandsTitles.add(chIn2CommandInactive.getText().toString());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCommandsTitles_In2() Exception = " + e);
            commandsTitles.clear();
        }
        return commandsTitles;
    }

    /**
     * @param isInChannel        - входной канал или нет
     * @param typeChannelPositon - значение из спинера (0 - Импульс, 1 - Триггер)
     */
    private int getTypeValueBySpinnerValue(boolean isInChannel, int typeChannelPositon) {
        // Bit 0 marks an output (set) or an input (clear). Bit 2 marks impulse mode. Example: an
        // output at position 0 gives 1 | 4 = 5, and an input at position 1 gives 0.
        byte init = (byte) 0;
        if (!isInChannel) {
            init = (byte) (init | 1);    // бит 0: 1 - выход, 0 - вход
        }
        byte resultByte = init;

        if (typeChannelPositon == 0) {
            resultByte = (byte) (resultByte | 4);    // для импульсного типа выставляем бит 2
        }
        int res = (int) resultByte;
        return res;
    }

    @Override
    public int getControllerModeCode() {
        // Mode 0, the same value passed to getModeAndFlags when the mode parameter is built.
        return 0;
    }
}
