/*
 * Builds the settings screen for a controller with four relay outputs, five named sensor channels
 * and spoken status tags, and turns the edited widgets back into parameter maps. The constructor
 * runs initObjects, which caches resources, title strings, the two shared spinner adapters, arrow
 * icons, speech words and the controller alias, and then initViews, which inflates the layout and
 * fills the widgets from the controller's parameters, its channels and the active system's
 * commands. When hardwareParamsDisable is true the hardware widgets are hidden, their fields stay
 * null and getAllControllerParameters returns an empty map without reading them. Output-name
 * watchers and onControllerAliasChanged rewrite the speech-tag fields as names change, sharing
 * controllerAlias as the anchor for inserted output names. The getters pack per-output spinner
 * choices into bit masks, 0x01 for output 1 through 0x08 for output 4, and delays into tenths.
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
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay4BHelper;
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

public class  Relay4BParametersView extends ControllerParametersViewBase {


    private final static String TAG = "1m_cRelay4BParametersView";
    /**
     * Prefix placed before every message this class writes through MivoLinLogWriter, so its log
     * lines can be told apart from other views.
     */
    private final static String TAG_LOG = "cRelay4BParametersView ";

    /**
     * Root inflated from the relay layout in initViews and added as this view's child; most widget
     * lookups search from it.
     */
    private View mainView;
    /**
     * Cached first in initObjects because the other init helpers read their strings and arrays
     * from it.
     */
    private Resources resources;
    /**
     * Delay field titles for the two output types; the type spinner listeners swap each output's
     * two titles between the impulse pair and the trigger pair.
     */
    private String delayOnTitleImpulseTitle, delayOffTitleImpulseTitle, delayOnTitleTriggerTitle, delayOffTitleTriggerTitle;
    /**
     * Output name, connection and per-output speech-tag fields; they are assigned in initViews
     * whatever hardwareParamsDisable holds, so the UI getters can read them in both cases.
     */
    private EditText chOut1Name, chOut2Name, chOut3Name, chOut4Name, etSpeechTagConnected, etSpeechTagDisconnected,
            etSpeechTagOut1On, etSpeechTagOut1Off, etSpeechTagOut2On, etSpeechTagOut2Off, etSpeechTagOut3On, etSpeechTagOut3Off,
            etSpeechTagOut4On, etSpeechTagOut4Off;
    /**
     * Command fields stay null when no system is active or the controller lacks the channel; delay
     * fields stay null when hardwareParamsDisable is true.
     */
    private EditText chOut1CommandOff, chOut1CommandOn, chOut2CommandOff, chOut2CommandOn, chOut3CommandOff, chOut3CommandOn,
            chOut4CommandOff, chOut4CommandOn, chOut1DelayOn, chOut1DelayOff, chOut2DelayOn, chOut2DelayOff, chOut3DelayOn, chOut3DelayOff,
            chOut4DelayOn, chOut4DelayOff;
    /**
     * Assigned only when hardwareParamsDisable is false; getFlagsByte is their only reader and
     * runs under the same condition.
     */
    private CheckBox chbInternetControl, chbScenarios;
    /**
     * tvChOut1 to tvChOut4 are the tappable headers that collapse and expand each output's
     * section.
     */
    private TextView tvChOut1, tvChOut2, tvChOut3, tvChOut4, tvChIn1, tvChIn2, tvChIn3, tvChIn4, tvChAdc;
    private CheckBox chbSpeechStatus;
    /**
     * Localized words appended to the default on and off speech tags of each output.
     */
    private String speechTagOn, speechTagOff;
    /**
     * Left null when hardwareParamsDisable is true, and read back by position in the getters
     * below.
     */
    private Spinner chOut1Type, chOut1InitValue, chOut2Type, chOut2InitValue, chOut3Type, chOut3InitValue,
            chOut4Type, chOut4InitValue;
    /**
     * Header icons: down while a section is collapsed, up while it is expanded.
     */
    private Drawable arrowDown, arrowUp;
    /**
     * One adapter instance per kind is shared by the four spinners of that kind, so a change to an
     * adapter's items shows in all four spinners.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues, spinnerArrayAdapterTypes;
    /**
     * Controller alias as last reported to this view; starts as controller.getAlias() and is
     * replaced in onControllerAliasChanged. The output-name watchers search speech tags for it to
     * decide where a new output name is inserted.
     */
    private String controllerAlias;
    /**
     * Name fields for sensor channels 4 to 8, filled by initEtChannelName and read back under keys
     * -13 to -17.
     */
    private EditText etNameTemperatureDs18, etNameTemperatureI2c, etNameHumidityI2c, etNamePressure, etNameLuminosity;
    private CheckBox chbModBusControl;
    private byte prevSelectedSensorType = Byte.MIN_VALUE;

    /**
     * initObjects must run before initViews, because the views use the adapters, drawables, title
     * strings and speech words it prepares.
     */
    public Relay4BParametersView(Context context, LayoutInflater inflater, ViewGroup parent, Controller controller, Activity activity) {
        super(context, inflater, parent, controller, activity);
        initObjects();
        initViews();
    }

    private void initObjects() {
        // Taken before the helpers below, each of which reads from this field.
        resources = getContext().getResources();

        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();

        // Seeds the alias the output-name watchers look for in speech tags.
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        //получаю строковые значения заголовков полей ввода "Delay on" и "Delay off"
        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * Position 0 is treated as impulse and position 1 as trigger by the type spinner listeners,
     * initSpinnerTypeChOutN and getOut1TypeValue, so the array order must stay in step with those
     * methods.
     */
    private void initSpinnerAdapterType() {
        //инициализирую данные спинера
        ArrayList<String> itemsType = new ArrayList<>(
                Arrays.asList( resources.getStringArray(R.array.controllers_channel_type_impulse) ));

        //инициализирую адаптер спинера
        spinnerArrayAdapterTypes = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, itemsType);
        // Items in the opened list use their own layout, separate from the closed spinner's
        // layout.
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Positions are read back as follows: 1 sets the output's bit in parameter 2, 2 sets it in
     * parameter 3 and 0 sets neither, so the array order must keep matching that mapping.
     */
    private void initSpinnerAdapterInitValue() {
        //инициализирую данные спинера
        ArrayList<String> itemsInit = new ArrayList<>(
                Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));

        //инициализирую адаптер спинера
        spinnerArrayAdapterInitValues = new ArrayAdapter<String>(AppCore.getContext(),
                R.layout.spinner_simple_item, itemsInit);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // The null theme argument means the vector drawables are inflated without theme
        // attributes.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues() {
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    /**
     * Order matters here: output name fields are filled before the output speech-tag fields,
     * because default tags are built from getOut1Name() and its siblings, and the name watchers
     * must not fire before those tag fields exist. Fonts are replaced last, after every field has
     * been filled.
     */
    private void initViews() {
        //инициализирую mainView
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay4b, parentViewGroup, false);
        // The inflated layout is attached as a child so later findViewById calls on this view
        // reach its widgets.
        addView(mainView);

        //если hardwareParamsDisable = true, то скрываю аппаратные параметры,
        //в противном случае - инициализирую их

        if (hardwareParamsDisable) {

            // Hidden instead of filled, so chbInternetControl and chbScenarios stay null when
            // hardware parameters are disabled.
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

        } else {

            initCheckBoxInternetControl();
            initCheckBoxScenarios();

        }

        // -- CHANNELS --

        initEditTextOut1Name();
        // Channels 1 to 3 map to outputs 2 to 4 in the same way channel 0 maps to output 1.
        initEditTextOut2Name();
        initEditTextOut3Name();
        initEditTextOut4Name();

        // -- SENSORS --

        initNameTemperatureDs18();
        // Each sensor helper passes its channel number (4 to 8) to initEtChannelName.
        initNameTemperatureI2c();
        initNameHumidityI2c();
        initNamePressure();
        initNameLuminosity();

        // -- SPEECH --

        initCheckBoxSpeech();

        // Connection tags are filled from parameters, with the current alias used in defaults.
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // -- USUAL MODE --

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

        // Returns early when no system is active, leaving all eight command fields null.
        initCommandsViews();

        // Output 1's header is wired, then its tag fields are filled; the tag defaults call
        // getOut1Name(), which needs chOut1Name set earlier in this method.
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

        // -- ALL MODES --

        //изменяю шрифты для соответствующих элементов используемых View
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChOut1UsualMode() {
        //получаю ссылку на tv_param_relay_4b_out1_container и устанавливаю стрелку по умолчанию
        tvChOut1 = (TextView) findViewById(R.id.tv_param_relay_4b_out1_container);
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        // Each click reads the container's current visibility, so after any click the arrow agrees
        // with the container even if the layout starts it expanded.
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //если ll_param_relay_4b_out1_container отображается, то
                //изменяю стрелку на "вниз" и скрываю контейнер
                if(findViewById(R.id.ll_param_relay_4b_out1_container).getVisibility() ==  View.VISIBLE) {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_4b_out1_container).setVisibility(View.GONE);
                }
                //в противном случае - изменяю стрелку на "вверх" и отображаю контейнер
                else {
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_4b_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads output 1's type from bit 0x01 of parameter 1 and wires the listener that adapts the
     * command-off field and delay titles.
     */
    private void initSpinnerTypeChOut1() {
        //если hardwareParamsDisable = true, то скрываю спинер типа канала
        if (hardwareParamsDisable) {
            // Only the type row is hidden here; chOut1Type stays null.
            View outTypeContainer = mainView.findViewById(R.id.params_relay_4b_out1_type_container);
            outTypeContainer.setVisibility(View.GONE);
        } else {
            //получаю ссылку на spinner
            chOut1Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out1_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);
            // Without parameter 1 the spinner is left with no adapter, no selection and no
            // listener.
            if(param == null) {
                return;
            }
            int paramValue = param.getValue();
            // A set bit means impulse and selects item 0; a cleared bit selects item 1. Example:
            // parameter 1 = 5 (binary 0101) gives item 0 here, item 1 for output 2, item 0 for
            // output 3 and item 1 for output 4.
            boolean channelIsImpulse = ((paramValue & 1) > 0);
            int selectedSpinnerItem = channelIsImpulse ? 0 : 1;
            initSpinnerType(chOut1Type, selectedSpinnerItem);
            // Position 1 (trigger) shows the command-off container and the trigger delay titles;
            // any other position hides that container and restores the impulse titles.
            chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Vibrates, subject to VibrateHelper's own check, on each selection the
                    // spinner reports.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    /**
     * Hides output 1's command-off row; used when the impulse type is selected.
     */
    private void hideCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_4b_out1_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut1() {
        mainView.findViewById(R.id.params_relay_4b_out1_command_off_container).setVisibility(View.VISIBLE);
    }
    /**
     * Switches both of output 1's delay titles to the trigger wording.
     */
    private void setDelayOnOffTitlesForTriggerModeOut1() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }
    private void setDelayOnOffTitlesForImpulseModeOut1() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out1_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out1_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Picks output 1's initial-state item from bit 0x01 of parameters 3 and 2.
     */
    private void initSpinnerInitValueChOut1() {
        //если hardwareParamsDisable = true, то скрываю спинер начального состояния
        if (hardwareParamsDisable) {
            View outInitStateContainer = mainView.findViewById(R.id.params_relay_4b_out1_relay_initial_state_container);
            outInitStateContainer.setVisibility(View.GONE);
        } else {
            //получаю сслыку на соответствующий спинер
            chOut1InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out1_relay_initial_state);
            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramInitLastValues = ControllersParametersHelper.getParamByNumber(3, params);
            // Without parameter 3 the spinner keeps no adapter and no selection.
            if(paramInitLastValues == null) {
                return;
            }
            int value = paramInitLastValues.getValue();
            // Parameter 3's bit wins over parameter 2: when set, item 2 is chosen and parameter 2
            // is not read. Otherwise parameter 2's bit gives item 1 when set and item 0 when
            // cleared. Example: parameter 3 = 0 and parameter 2 = 1 gives item 1.
            boolean enableInitValueLast = (value & 1) > 0;
            int spinnerItem;
            if (enableInitValueLast) {
                spinnerItem = 2;
            } else {
                ControllersParameter paramInitValues = ControllersParametersHelper.getParamByNumber(2, params);
                // Parameter 2 is only required when the last-value bit is cleared.
                if(paramInitValues == null) {
                    return;
                }
                int paramInitValuesValue = paramInitValues.getValue();
                int itemOnOffValue = (paramInitValuesValue & 1) > 0 ? 1 : 0;
                spinnerItem = itemOnOffValue;
            }
            initSpinnerInitValues(chOut1InitValue, spinnerItem);
        }
    }

    /**
     * Same collapsible header as output 1, driving output 2's container.
     */
    private void initLlChOut2UsualMode() {
        //получаю ссылку на tv_param_relay_4b_out2_container и устанавливаю стрелку по умолчанию
        tvChOut2 = (TextView) findViewById(R.id.tv_param_relay_4b_out2_container);
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //если ll_param_relay_4b_out2_container отображается, то
                //изменяю стрелку на "вниз" и скрываю контейнер
                if(findViewById(R.id.ll_param_relay_4b_out2_container).getVisibility() ==  View.VISIBLE) {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_4b_out2_container).setVisibility(View.GONE);
                }
                //в противном случае - изменяю стрелку на "вверх" и отображаю контейнер
                else {
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_4b_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same as output 1's type spinner, reading bit 0x02 of parameter 1.
     */
    private void initSpinnerTypeChOut2() {
        //если hardwareParamsDisable = true, то скрываю спинер типа канала
        if (hardwareParamsDisable) {
            View outTypeContainer = mainView.findViewById(R.id.params_relay_4b_out2_type_container);
            outTypeContainer.setVisibility(View.GONE);
        } else {
            //получаю ссылку на spinner
            chOut2Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out2_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);
            if(param == null) {
                return;
            }
            int paramValue = param.getValue();
            // Example: parameter 1 = 6 (binary 0110) has bit 0x02 set, so output 2 shows item 0
            // (impulse).
            boolean channelIsImpulse = ((paramValue & 2) > 0);
            int selectedSpinnerItem = channelIsImpulse ? 0 : 1;
            initSpinnerType(chOut2Type, selectedSpinnerItem);
            chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();
                    // Position 1 reveals output 2's command-off row and trigger titles; other
                    // positions hide the row and use the impulse titles.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    /**
     * Hides output 2's command-off row for the impulse type.
     */
    private void hideCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_4b_out2_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut2() {
        mainView.findViewById(R.id.params_relay_4b_out2_command_off_container).setVisibility(View.VISIBLE);
    }
    /**
     * Trigger wording for output 2's two delay titles.
     */
    private void setDelayOnOffTitlesForTriggerModeOut2() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }
    private void setDelayOnOffTitlesForImpulseModeOut2() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out2_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out2_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Same rules as output 1's initial-state spinner, using bit 0x02.
     */
    private void initSpinnerInitValueChOut2() {
        //если hardwareParamsDisable = true, то скрываю спинер начального состояния
        if (hardwareParamsDisable) {
            View outInitStateContainer = mainView.findViewById(R.id.params_relay_4b_out2_relay_initial_state_container);
            outInitStateContainer.setVisibility(View.GONE);
        } else {
            //получаю сслыку на соответствующий спинер
            chOut2InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out2_relay_initial_state);
            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramInitLastValues = ControllersParametersHelper.getParamByNumber(3, params);
            if(paramInitLastValues == null) {
                return;
            }
            int value = paramInitLastValues.getValue();
            // Example: parameter 3 = 3 sets the last-value bit for outputs 1 and 2, so both show
            // item 2 regardless of parameter 2.
            boolean enableInitValueLast = (value & 2) > 0;
            int spinnerItem;
            if (enableInitValueLast) {
                spinnerItem = 2;
            } else {
                ControllersParameter paramInitValues = ControllersParametersHelper.getParamByNumber(2, params);
                if(paramInitValues == null) {
                    return;
                }
                int paramInitValuesValue = paramInitValues.getValue();
                int itemOnOffValue = (paramInitValuesValue & 2) > 0 ? 1 : 0;
                spinnerItem = itemOnOffValue;
            }
            initSpinnerInitValues(chOut2InitValue, spinnerItem);
        }
    }

    /**
     * Same collapsible header as output 1, driving output 3's container.
     */
    private void initLlChOut3UsualMode() {
        //получаю ссылку на tv_param_relay_4b_out3_container и устанавливаю стрелку по умолчанию
        tvChOut3 = (TextView) findViewById(R.id.tv_param_relay_4b_out3_container);
        tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //если ll_param_relay_4b_out3_container отображается, то
                //изменяю стрелку на "вниз" и скрываю контейнер
                if(findViewById(R.id.ll_param_relay_4b_out3_container).getVisibility() ==  View.VISIBLE) {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_4b_out3_container).setVisibility(View.GONE);
                }
                //в противном случае - изменяю стрелку на "вверх" и отображаю контейнер
                else {
                    tvChOut3.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_4b_out3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same as output 1's type spinner, reading bit 0x04 of parameter 1.
     */
    private void initSpinnerTypeChOut3() {
        //если hardwareParamsDisable = true, то скрываю спинер типа канала
        if (hardwareParamsDisable) {
            View outTypeContainer = mainView.findViewById(R.id.params_relay_4b_out3_type_container);
            outTypeContainer.setVisibility(View.GONE);
        } else {
            //получаю ссылку на spinner
            chOut3Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out3_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);
            if(param == null) {
                return;
            }
            int paramValue = param.getValue();
            // Example: parameter 1 = 3 (binary 0011) has bit 0x04 cleared, so output 3 shows item
            // 1 (trigger).
            boolean channelIsImpulse = ((paramValue & 4) > 0);
            int selectedSpinnerItem = channelIsImpulse ? 0 : 1;
            initSpinnerType(chOut3Type, selectedSpinnerItem);
            chOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();
                    // Position 1 reveals output 3's command-off row and trigger titles; other
                    // positions hide it and use impulse titles.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    /**
     * Hides output 3's command-off row for the impulse type.
     */
    private void hideCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_4b_out3_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut3() {
        mainView.findViewById(R.id.params_relay_4b_out3_command_off_container).setVisibility(View.VISIBLE);
    }
    /**
     * Trigger wording for output 3's two delay titles.
     */
    private void setDelayOnOffTitlesForTriggerModeOut3() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }
    private void setDelayOnOffTitlesForImpulseModeOut3() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out3_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out3_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Same rules as output 1's initial-state spinner, using bit 0x04.
     */
    private void initSpinnerInitValueChOut3() {
        //если hardwareParamsDisable = true, то скрываю спинер начального состояния
        if (hardwareParamsDisable) {
            View outInitStateContainer = mainView.findViewById(R.id.params_relay_4b_out3_relay_initial_state_container);
            outInitStateContainer.setVisibility(View.GONE);
        } else {
            //получаю сслыку на соответствующий спинер
            chOut3InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out3_relay_initial_state);
            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramInitLastValues = ControllersParametersHelper.getParamByNumber(3, params);
            if(paramInitLastValues == null) {
                return;
            }
            int value = paramInitLastValues.getValue();
            // Example: parameter 3 = 0 and parameter 2 = 4 give output 3 item 1, while outputs 1,
            // 2 and 4 get item 0.
            boolean enableInitValueLast = (value & 4) > 0;
            int spinnerItem;
            if (enableInitValueLast) {
                spinnerItem = 2;
            } else {
                ControllersParameter paramInitValues = ControllersParametersHelper.getParamByNumber(2, params);
                if(paramInitValues == null) {
                    return;
                }
                int paramInitValuesValue = paramInitValues.getValue();
                int itemOnOffValue = (paramInitValuesValue & 4) > 0 ? 1 : 0;
                spinnerItem = itemOnOffValue;
            }
            initSpinnerInitValues(chOut3InitValue, spinnerItem);
        }
    }

    /**
     * Same collapsible header as output 1, driving output 4's container.
     */
    private void initLlChOut4UsualMode() {
        //получаю ссылку на tv_param_relay_4b_out4_container и устанавливаю стрелку по умолчанию
        tvChOut4 = (TextView) findViewById(R.id.tv_param_relay_4b_out4_container);
        tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //если ll_param_relay_4b_out4_container отображается, то
                //изменяю стрелку на "вниз" и скрываю контейнер
                if(findViewById(R.id.ll_param_relay_4b_out4_container).getVisibility() ==  View.VISIBLE) {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_param_relay_4b_out4_container).setVisibility(View.GONE);
                }
                //в противном случае - изменяю стрелку на "вверх" и отображаю контейнер
                else {
                    tvChOut4.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_param_relay_4b_out4_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same as output 1's type spinner, reading bit 0x08 of parameter 1.
     */
    private void initSpinnerTypeChOut4() {
        //если hardwareParamsDisable = true, то скрываю спинер типа канала
        if (hardwareParamsDisable) {
            View outTypeContainer = mainView.findViewById(R.id.params_relay_4b_out4_type_container);
            outTypeContainer.setVisibility(View.GONE);
        } else {
            //получаю ссылку на spinner
            chOut4Type = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out4_type);

            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, params);
            if(param == null) {
                return;
            }
            int paramValue = param.getValue();
            // Example: parameter 1 = 8 (binary 1000) makes only output 4 impulse, so it shows item
            // 0 and the other outputs show item 1.
            boolean channelIsImpulse = ((paramValue & 8) > 0);
            int selectedSpinnerItem = channelIsImpulse ? 0 : 1;
            initSpinnerType(chOut4Type, selectedSpinnerItem);
            chOut4Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    VibrateHelper.vibrateIfNecessary();
                    // Position 1 reveals output 4's command-off row and trigger titles; other
                    // positions hide it and use impulse titles.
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
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
    /**
     * Hides output 4's command-off row for the impulse type.
     */
    private void hideCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_4b_out4_command_off_container).setVisibility(View.GONE);
    }
    private void showCommandOffTitleOut4() {
        mainView.findViewById(R.id.params_relay_4b_out4_command_off_container).setVisibility(View.VISIBLE);
    }
    /**
     * Trigger wording for output 4's two delay titles.
     */
    private void setDelayOnOffTitlesForTriggerModeOut4() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleTriggerTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleTriggerTitle);
    }
    private void setDelayOnOffTitlesForImpulseModeOut4() {
        TextView tvDelayOnTitle = mainView.findViewById(R.id.tv_params_relay_4b_out4_delay_on_title);
        tvDelayOnTitle.setText(delayOnTitleImpulseTitle);
        TextView tvDelayOffTitle = mainView.findViewById(R.id.tv_params_relay_4b_out4_delay_off_title);
        tvDelayOffTitle.setText(delayOffTitleImpulseTitle);
    }

    /**
     * Same rules as output 1's initial-state spinner, using bit 0x08.
     */
    private void initSpinnerInitValueChOut4() {
        //если hardwareParamsDisable = true, то скрываю спинер начального состояния
        if (hardwareParamsDisable) {
            View outInitStateContainer = mainView.findViewById(R.id.params_relay_4b_out4_relay_initial_state_container);
            outInitStateContainer.setVisibility(View.GONE);
        } else {
            //получаю сслыку на соответствующий спинер
            chOut4InitValue = (Spinner) mainView.findViewById(R.id.sp_params_relay_4b_out4_relay_initial_state);
            ArrayList<ControllersParameter> params = controller.getParameters();
            ControllersParameter paramInitLastValues = ControllersParametersHelper.getParamByNumber(3, params);
            if(paramInitLastValues == null) {
                return;
            }
            int value = paramInitLastValues.getValue();
            // Example: parameter 3 = 8 selects item 2 for output 4 only.
            boolean enableInitValueLast = (value & 8) > 0;
            int spinnerItem;
            if (enableInitValueLast) {
                spinnerItem = 2;
            } else {
                ControllersParameter paramInitValues = ControllersParametersHelper.getParamByNumber(2, params);
                if(paramInitValues == null) {
                    return;
                }
                int paramInitValuesValue = paramInitValues.getValue();
                int itemOnOffValue = ((paramInitValuesValue & 8) > 0) ? 1 : 0;
                spinnerItem = itemOnOffValue;
            }
            initSpinnerInitValues(chOut4InitValue, spinnerItem);
        }
    }


    /**
     * Binds a type spinner to the shared type adapter.
     */
    private void initSpinnerType(Spinner spType, int position) {
        initSpinner(spType, spinnerArrayAdapterTypes, position);
    }

    /**
     * Binds an initial-state spinner to the shared initial-state adapter.
     */
    private void initSpinnerInitValues(Spinner spFlow, int position) {
        initSpinner(spFlow, spinnerArrayAdapterInitValues, position);
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position) {
        spinner.setAdapter(adapter);
        // Out-of-range positions fall back to 0: with a two-item adapter, position 2 shows item 0.
        // setSelection follows setAdapter because the position refers to the adapter's items.
        spinner.setSelection(position >= adapter.getCount() ? 0 : position);
    }

    /**
     * The helper decodes the mode parameter; a checked box means internet control is enabled, the
     * inverse of the disable flag written in getFlagsByte.
     */
    private void initCheckBoxInternetControl() {
        //устанавливаю состояние чекбокса согласно значению параметра режима
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        boolean isOn = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(isOn);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        // Checked means scenarios are enabled; getFlagsByte writes the inverse as a disable flag.
        boolean isOn = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(isOn);
    }

    private void initCheckBoxSpeech() {
        //получаю ссылку на чекбокс который отвечает за индикацию режима (enable/disable)
        //голосовых сообщений
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        //устанавливаю значение параметра, а также видимость всех
        //элементов speech в соответствии со значением параметра
        //(VISIBLE - при speechOn и GONE - при speechOff)
        boolean state = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // setChecked runs before the listener is attached, so loading the saved state does not
        // trigger the disabled-notifications warning; visibility is therefore applied by hand on
        // the next lines.
        chbSpeechStatus.setChecked(state);

        int visibility = state ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        // Turning the box on while the app's voice notifications preference is off warns the user;
        // turning it off only hides the fields.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                if (isChecked == true) {
                    if (PreferencesHelper.isVoiceNotificationsEnable() == false)
                        notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        //получаю сслыку на etSpeechTagConnected
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        //если параметр существует и задан, присваиваю ему значение параметра,
        //в противном случае - значение по умолчанию
        String str;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A title of five spaces counts as unset, like a missing parameter, and the default
        // becomes the current alias, a space and the localized connected word. A stored empty
        // title is kept and shows as empty text.
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + (AppCore.getContext().getString(R.string.speech_tag_connected));
        }

        etSpeechTagConnected.setText(str);
    }

    private void initEditTextSpeechTagDisconnected() {
        //получаю сслыку на etSpeechTagDisconnected
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        //если параметр существует и задан, присваиваю ему значение параметра,
        //в противном случае - значение по умолчанию
        String str;

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connected tag, using the disconnected parameter number and word.
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + (AppCore.getContext().getString(R.string.speech_tag_disconnected));
        }

        etSpeechTagDisconnected.setText(str);
    }

    /**
     * Covers the connect and disconnect rows, the explanation text and the on and off rows of all
     * four outputs; a new speech field has to be added here to follow the checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.ll_params_relay_4b_out1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out2_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out3_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out3_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out4_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.ll_params_relay_4b_out4_speech_tag_off_container).setVisibility(visibility);
    }

    /**
     * Each delay field gets its own watcher because previousText is per-field state. The field's
     * preloaded value is set before the watcher is attached, and the first edit takes it as
     * previousText when it passes the checks.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        // previousText holds the last text that passed both checks; a rejected edit is rolled back
        // to it.
        TextWatcher textWatcher = new LoadedValueTextWatcher() {
            private String previousText = "";

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            public void afterTextChanged(Editable s) {

                // An empty field is allowed and resets previousText, so a later rejected edit
                // clears the field instead of restoring older text.
                if (s.length() == 0) {
                    previousText = "";
                    return;
                }
                // A lone "0" resets previousText first; if the checks then accept "0" it becomes
                // previousText below, and if they reject it the field is cleared.
                if(s.toString().equals("0")) { previousText = ""; }
                // s.replace inside afterTextChanged calls this method again with previousText,
                // which is either empty or already passed the checks, so the re-entry ends after
                // one extra call. Example: with previousText "1.5", any text either helper rejects
                // is replaced by "1.5".
                if (ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    // substring(0, s.length()) is the whole text.
                    previousText = s.toString().substring(0, s.length());
                } else
                    s.replace(0, s.length(), previousText);
            }
        };

        return textWatcher;
    }

    /**
     * Parameter 4 stores output 1's on delay in tenths. The field is filled before the decimal
     * input type and the watcher are attached, so the loaded value skips the watcher's checks.
     */
    private void initEditTextDelayOnChOut1() {
        if (hardwareParamsDisable) {
            View delayOnContainer = mainView.findViewById(R.id.params_relay_4b_out1_delay_on_container);
            delayOnContainer.setVisibility(View.GONE);
        } else {
            final int delayOnParamNumber = 4;
            chOut1DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut1DelayOn, delayOnParamNumber);
            chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 5 stores output 1's off delay in tenths; same setup as the on delay.
     */
    private void initEditTextDelayOffChOut1() {
        if (hardwareParamsDisable) {
            View delayOffContainer = mainView.findViewById(R.id.params_relay_4b_out1_delay_off_container);
            delayOffContainer.setVisibility(View.GONE);
        } else {
            final int delayOffParamNumber = 5;
            chOut1DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut1DelayOff, delayOffParamNumber);
            chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 6 is output 2's on delay in tenths.
     */
    private void initEditTextDelayOnChOut2() {
        if (hardwareParamsDisable) {
            View delayOnContainer = mainView.findViewById(R.id.params_relay_4b_out2_delay_on_container);
            delayOnContainer.setVisibility(View.GONE);
        } else {
            final int delayOnParamNumber = 6;
            chOut2DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOn, delayOnParamNumber);
            chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 7 is output 2's off delay in tenths.
     */
    private void initEditTextDelayOffChOut2() {
        if (hardwareParamsDisable) {
            View delayOffContainer = mainView.findViewById(R.id.params_relay_4b_out2_delay_off_container);
            delayOffContainer.setVisibility(View.GONE);
        } else {
            final int delayOffParamNumber = 7;
            chOut2DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut2DelayOff, delayOffParamNumber);
            chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 8 is output 3's on delay in tenths.
     */
    private void initEditTextDelayOnChOut3() {
        if (hardwareParamsDisable) {
            View delayOnContainer = mainView.findViewById(R.id.params_relay_4b_out3_delay_on_container);
            delayOnContainer.setVisibility(View.GONE);
        } else {
            final int delayOnParamNumber = 8;
            chOut3DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut3DelayOn, delayOnParamNumber);
            chOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 9 is output 3's off delay in tenths.
     */
    private void initEditTextDelayOffChOut3() {
        if (hardwareParamsDisable) {
            View delayOffContainer = mainView.findViewById(R.id.params_relay_4b_out3_delay_off_container);
            delayOffContainer.setVisibility(View.GONE);
        } else {
            final int delayOffParamNumber = 9;
            chOut3DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut3DelayOff, delayOffParamNumber);
            chOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 10 is output 4's on delay in tenths.
     */
    private void initEditTextDelayOnChOut4() {
        if (hardwareParamsDisable) {
            View delayOnContainer = mainView.findViewById(R.id.params_relay_4b_out4_delay_on_container);
            delayOnContainer.setVisibility(View.GONE);
        } else {
            final int delayOnParamNumber = 10;
            chOut4DelayOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_delay_on);
            initEditTextOfParamWithNotZeroValue(chOut4DelayOn, delayOnParamNumber);
            chOut4DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut4DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * Parameter 11 is output 4's off delay in tenths.
     */
    private void initEditTextDelayOffChOut4() {
        if (hardwareParamsDisable) {
            View delayOffContainer = mainView.findViewById(R.id.params_relay_4b_out4_delay_off_container);
            delayOffContainer.setVisibility(View.GONE);
        } else {
            final int delayOffParamNumber = 11;
            chOut4DelayOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_delay_off);
            initEditTextOfParamWithNotZeroValue(chOut4DelayOff, delayOffParamNumber);
            chOut4DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            chOut4DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
        }
    }

    /**
     * A missing parameter leaves the field as inflated and without the focus listener.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if(param == null) {
            return;
        }
        int value = param.getValue();
        // Shows stored tenths as a decimal: 15 becomes "1.5", 20 becomes "2.0" and 0 becomes
        // "0.0", since String.valueOf of a double keeps at least one decimal.
        String strValue = String.valueOf((double) value / 10);
        editText.setText(strValue);
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel 0 is output 1.
     */
    private void initEditTextOut1Name() {
        //получаю ссылку на chOut1Name
        chOut1Name = (EditText) mainView.findViewById(R.id.params_relay_4b_out1_name);
        //если имя канала не задано - присваиваю значение по умолчанию,
        //в противном случае - имя канала
        String strName;
        final String nullString = null;
        final String emptyString = "";
        try {
            String name = controller.getChannel(0).getName();
            // A null or empty name shows the generic output label; any exception while reading the
            // channel name is logged and leaves the field blank.
            strName = ((name == nullString) || (name.equals(emptyString)) == true) ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(0).getName();
            chOut1Name.setText(strName);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + exception);
            chOut1Name.setText("");
        }
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        // The watcher is added after setText, so filling the field does not rewrite the speech
        // tags; index 0 selects output 1's tag fields.
        chOut1Name.addTextChangedListener(createTextWatcherForNameOfChOut(0));
    }

    /**
     * Same as output 1, using channel 1 and output 2's tag fields.
     */
    private void initEditTextOut2Name() {
        //получаю ссылку на chOut2Name
        chOut2Name = (EditText) mainView.findViewById(R.id.params_relay_4b_out2_name);
        //если имя канала не задано - присваиваю значение по умолчанию,
        //в противном случае - имя канала
        String strName;
        final String nullString = null;
        final String emptyString = "";
        try {
            String name = controller.getChannel(1).getName();
            strName = ((name == nullString) || (name.equals(emptyString)) == true) ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(1).getName();
            chOut2Name.setText(strName);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + exception);
            chOut2Name.setText("");
        }
        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut2Name.addTextChangedListener(createTextWatcherForNameOfChOut(1));
    }

    /**
     * Same as output 1, using channel 2 and output 3's tag fields.
     */
    private void initEditTextOut3Name() {
        //получаю ссылку на chOut3Name
        chOut3Name = (EditText) mainView.findViewById(R.id.params_relay_4b_out3_name);
        //если имя канала не задано - присваиваю значение по умолчанию,
        //в противном случае - имя канала
        String strName;
        final String nullString = null;
        final String emptyString = "";
        try {
            String name = controller.getChannel(2).getName();
            strName = ((name == nullString) || (name.equals(emptyString)) == true) ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(2).getName();
            chOut3Name.setText(strName);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut3Name() Exception = " + exception);
            chOut3Name.setText("");
        }
        chOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut3Name.addTextChangedListener(createTextWatcherForNameOfChOut(2));
    }

    /**
     * Same as output 1, using channel 3 and output 4's tag fields.
     */
    private void initEditTextOut4Name() {
        //получаю ссылку на chOut4Name
        chOut4Name = (EditText) mainView.findViewById(R.id.params_relay_4b_out4_name);
        //если имя канала не задано - присваиваю значение по умолчанию,
        //в противном случае - имя канала
        String strName;
        final String nullString = null;
        final String emptyString = "";
        try {
            String name = controller.getChannel(3).getName();
            strName = ((name == nullString) || (name.equals(emptyString)) == true) ? resources.getString(R.string.controllers_channel_out) : controller.getChannel(3).getName();
            chOut4Name.setText(strName);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut4Name() Exception = " + exception);
            chOut4Name.setText("");
        }
        chOut4Name.setOnFocusChangeListener(etFocusChangeListener);
        chOut4Name.addTextChangedListener(createTextWatcherForNameOfChOut(3));
    }

    /**
     * Creates a watcher that keeps the on and off speech tags of one output in step with that
     * output's name as it is typed.
     */
    private TextWatcher createTextWatcherForNameOfChOut(int channelNumber) {
        TextWatcher textWatcher = new TextWatcher() {
            // Refreshed in each beforeTextChanged, so it holds the text from just before the
            // current edit, not the name at load time.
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
                // An empty previous name has nothing to replace, so the new name is inserted;
                // otherwise the old name's word matches are swapped. Typing "Lamp" into an empty
                // field first inserts "L", then replaces "L" with "La", and so on.
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newAlias);
                } else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
                }
            }

            // The fields are read when the watcher runs, not when it is created, so it sees the
            // tag fields assigned later in initViews. Channel numbers outside 0 to 3 give an empty
            // set and change nothing.
            private Collection<EditText> getEditTextsForChannel() {
                switch (channelNumber) {
                    case 0: {
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut1On, etSpeechTagOut1Off));
                    }
                    case 1: {
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut2On, etSpeechTagOut2Off));
                    }
                    case 2: {
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut3On, etSpeechTagOut3Off));
                    }
                    case 3: {
                        return new HashSet<EditText>(Arrays.asList(etSpeechTagOut4On, etSpeechTagOut4Off));
                    }
                    default: {
                        return new HashSet<EditText>();
                    }
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias) {
                for(EditText editText : getEditTextsForChannel()) {
                    addNewAliasToSpeechTagsOfOut1(editText, newAlias);
                }
            }
            private void addNewAliasToSpeechTagsOfOut1(EditText editText, String newAlias) {
                //вставляю имя канала после имени контроллера (или в начало, если его нет)
                String speechTag = " " + editText.getText() + " ";
                // Padding with spaces lets the alias match at the start or end. The index points
                // just past " alias " in the padded text, or 0 when the alias is absent. Example:
                // controllerAlias "Home", tag "Home on": padded " Home on ", indexOf gives 0, plus
                // 4 plus 2 gives 6, the position right after "Home ".
                int idxAlias = (!speechTag.contains(" " + controllerAlias + " ")) ? 0 : speechTag.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                editText.setText( StringHelper.insertSubstring(speechTag, " " + newAlias + " ", idxAlias).trim() );
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias) {
                for(EditText editText : getEditTextsForChannel()) {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(editText, prevAlias, newAlias);
                }
            }
            // Only space-delimited matches are swapped. Example: tag "Home Lamp on", old "Lamp",
            // new "Lamps" gives "Home Lamps on". If the user has edited the old name out of a tag,
            // that tag is left unchanged.
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(EditText editText, String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String tmp = " " + editText.getText().toString() + " ";
                tmp = tmp.replace(" " + prevAlias + " ", " " + newAlias + " ");
                editText.setText(tmp.trim());
            }
        };

        return textWatcher;
    }

    /**
     * The DS18 temperature name uses channel 4.
     */
    private void initNameTemperatureDs18() {
        etNameTemperatureDs18 = (EditText) mainView.findViewById(R.id.params_relay4b_name_temperature_ds18);
        TextView tvNameTemperatureDs18 = (TextView) mainView.findViewById(R.id.params_relay4b_name_temperature_ds18_label);
        initEtChannelName(4, etNameTemperatureDs18, tvNameTemperatureDs18);
    }
    /**
     * The I2C temperature name uses channel 5.
     */
    private void initNameTemperatureI2c() {
        etNameTemperatureI2c = (EditText) mainView.findViewById(R.id.params_relay4b_name_temperature_i2c);
        TextView tvNameTemperatureI2c = (TextView) mainView.findViewById(R.id.params_relay4b_name_temperature_i2c_label);
        initEtChannelName(5, etNameTemperatureI2c, tvNameTemperatureI2c);
    }
    /**
     * The I2C humidity name uses channel 6.
     */
    private void initNameHumidityI2c() {
        etNameHumidityI2c = (EditText) mainView.findViewById(R.id.params_relay4b_name_humidity_i2c);
        TextView tvNameHumidityI2c = (TextView) mainView.findViewById(R.id.params_relay4b_name_humidity_i2c_label);
        initEtChannelName(6, etNameHumidityI2c, tvNameHumidityI2c);
    }
    /**
     * The pressure name uses channel 7.
     */
    private void initNamePressure() {
        etNamePressure = (EditText) mainView.findViewById(R.id.params_relay4b_name_pressure);
        TextView tvNamePressure = (TextView) mainView.findViewById(R.id.params_relay4b_name_pressure_label);
        initEtChannelName(7, etNamePressure, tvNamePressure);
    }
    /**
     * The luminosity name uses channel 8.
     */
    private void initNameLuminosity() {
        etNameLuminosity = (EditText) mainView.findViewById(R.id.params_relay4b_name_luminosity);
        TextView tvNameLuminosity = (TextView) mainView.findViewById(R.id.params_relay4b_name_luminosity_label);
        initEtChannelName(8, etNameLuminosity, tvNameLuminosity);
    }
    private void initEtChannelName(int channelNumber, EditText editText, TextView textView) {
        try {
            // The helper's default name is used when the controller or the channel is null or the
            // name is null; an empty name stays empty.
            String defaultChannelName = Relay4BHelper.getDefaultChannelName(channelNumber);
            Channel
                    channel = (controller == null) ? null : controller.getChannel(channelNumber);
            String
                    currentName = (channel == null) ? defaultChannelName : channel.getName();
            currentName = (currentName == null) ? defaultChannelName : currentName;
            editText.setText(currentName);
            // The label is formatted with the default name, so it keeps naming the channel after
            // the user renames it. An exception before this line leaves the label as inflated.
            textView.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, defaultChannelName));
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + exception);
            editText.setText("");
        }
        // Attached even after an exception, so a cleared field still gets the focus listener.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }


    private void initCommandsViews() {
        String keyOfActiveSystem = ControllersSystemsManager.getInstance().getActiveSystemKey();
        // With no active system key the command fields are never looked up and stay null; the
        // command-title getters then return empty lists.
        if (keyOfActiveSystem.equals("")) {
            return;
        }
        initCommandsViewsOfChOut1(keyOfActiveSystem);
        initCommandsViewsOfChOut2(keyOfActiveSystem);
        initCommandsViewsOfChOut3(keyOfActiveSystem);
        initCommandsViewsOfChOut4(keyOfActiveSystem);
    }

    /**
     * Channel number 0 is output 1; if the controller lacks that channel, both of its command
     * fields stay null.
     */
    private void initCommandsViewsOfChOut1(String keyOfActiveSystem) {
        Channel channelOut1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if (channelOut1 == null) {
            return;
        }
        initEditTextChOut1CommandOn(keyOfActiveSystem, channelOut1);
        initEditTextChOut1CommandOff(keyOfActiveSystem, channelOut1);
    }

    private void initEditTextChOut1CommandOn(String keyOfActiveSystem, Channel channelOut1) {
        //получаю сслыку на chOut1CommandOn
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_command_on);
        //получаю команду включения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);
        // Commands are looked up under the active system key and a key built from controller and
        // channel, then filtered to the OutOn type.
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOn);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOn != null) {
            // A missing command and an empty alias both fall back to the default on label.
            str = (commandOn.getAlias().equals("")) ? resources.getString(R.string.controllers_but_on) : commandOn.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_on);
        }
        //устанавливаю выбранное значение в виджета
        chOut1CommandOn.setText(str);
    }
    private void initEditTextChOut1CommandOff(String keyOfActiveSystem, Channel channelOut1) {
        //получаю сслыку на chOut1CommandOff
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_command_off);
        //получаю команду выключения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);
        // Same lookup as the on command, filtered to the OutOff type.
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOff);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOff != null) {
            // A missing command and an empty alias both fall back to the default off label.
            str = (commandOff.getAlias().equals("")) ? resources.getString(R.string.controllers_but_off) : commandOff.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_off);
        }
        //устанавливаю выбранное значение в виджета
        chOut1CommandOff.setText(str);
    }

    private void initEditTextSpeechTagOut1On() {
        //получаю сслыку на etSpeechTagOut1On
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_speech_tag_on);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Output tags use parameters -101 (on) and -102 (off) for output 1, -103/-104 for output
        // 2, -105/-106 for output 3 and -107/-108 for output 4; a five-space title counts as
        // unset.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            // Default example: alias "Home" and output name "Lamp" give "Home Lamp " followed by
            // the on word. Reading chOut1Name here is why names are filled first in initViews.
            str = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut1On
        etSpeechTagOut1On.setText(str);

        //присваиваю eventListener для etSpeechTagOut1On
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut1Off() {
        //получаю сслыку на etSpeechTagOut1Off
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out1_speech_tag_off);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -102 holds output 1's off tag; the default ends with the off word.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut1Off
        etSpeechTagOut1Off.setText(str);

        //присваиваю eventListener для etSpeechTagOut1Off
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel number 1 is output 2; without it both of output 2's command fields stay null.
     */
    private void initCommandsViewsOfChOut2(String keyOfActiveSystem) {
        Channel channelOut2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if (channelOut2 == null) {
            return;
        }
        initEditTextChOut2CommandOn(keyOfActiveSystem, channelOut2);
        initEditTextChOut2CommandOff(keyOfActiveSystem, channelOut2);
    }

    private void initEditTextChOut2CommandOn(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut2CommandOn
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_command_on);
        //получаю команду включения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 2's OutOn command.
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOn);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOn != null) {
            str = (commandOn.getAlias().equals("")) ? resources.getString(R.string.controllers_but_on) : commandOn.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_on);
        }
        //устанавливаю выбранное значение в виджета
        chOut2CommandOn.setText(str);
    }
    private void initEditTextChOut2CommandOff(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut2CommandOff
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_command_off);
        //получаю команду выключения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 2's OutOff command.
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOff);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOff != null) {
            str = (commandOff.getAlias().equals("")) ? resources.getString(R.string.controllers_but_off) : commandOff.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_off);
        }
        //устанавливаю выбранное значение в виджета
        chOut2CommandOff.setText(str);
    }

    private void initEditTextSpeechTagOut2On() {
        //получаю сслыку на etSpeechTagOut2On
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_speech_tag_on);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -103 holds output 2's on tag; the default uses output 2's current name.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut2On
        etSpeechTagOut2On.setText(str);

        //присваиваю eventListener для etSpeechTagOut2On
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut2Off() {
        //получаю сслыку на etSpeechTagOut2Off
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out2_speech_tag_off);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -104 holds output 2's off tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut2Off
        etSpeechTagOut2Off.setText(str);

        //присваиваю eventListener для etSpeechTagOut2Off
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel number 2 is output 3; without it both of output 3's command fields stay null.
     */
    private void initCommandsViewsOfChOut3(String keyOfActiveSystem) {
        Channel channelOut3 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        if (channelOut3 == null) {
            return;
        }
        initEditTextChOut3CommandOn(keyOfActiveSystem, channelOut3);
        initEditTextChOut3CommandOff(keyOfActiveSystem, channelOut3);
    }

    private void initEditTextChOut3CommandOn(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut3CommandOn
        chOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_command_on);
        //получаю команду включения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 3's OutOn command.
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOn);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOn != null) {
            str = (commandOn.getAlias().equals("")) ? resources.getString(R.string.controllers_but_on) : commandOn.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_on);
        }
        //устанавливаю выбранное значение в виджета
        chOut3CommandOn.setText(str);
    }
    private void initEditTextChOut3CommandOff(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut3CommandOff
        chOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_command_off);
        //получаю команду выключения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 3's OutOff command.
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOff);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOff != null) {
            str = (commandOff.getAlias().equals("")) ? resources.getString(R.string.controllers_but_off) : commandOff.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_off);
        }
        //устанавливаю выбранное значение в виджета
        chOut3CommandOff.setText(str);
    }

    private void initEditTextSpeechTagOut3On() {
        //получаю сслыку на etSpeechTagOut3On
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_speech_tag_on);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -105 holds output 3's on tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-105, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut3Name() + " " + speechTagOn;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut3On
        etSpeechTagOut3On.setText(str);

        //присваиваю eventListener для etSpeechTagOut3On
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut3Off() {
        //получаю сслыку на etSpeechTagOut3Off
        etSpeechTagOut3Off = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out3_speech_tag_off);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -106 holds output 3's off tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-106, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut3Name() + " " + speechTagOff;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut3Off
        etSpeechTagOut3Off.setText(str);

        //присваиваю eventListener для etSpeechTagOut3Off
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel number 3 is output 4; without it both of output 4's command fields stay null.
     */
    private void initCommandsViewsOfChOut4(String keyOfActiveSystem) {
        Channel channelOut4 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        if (channelOut4 == null) {
            return;
        }
        initEditTextChOut4CommandOn(keyOfActiveSystem, channelOut4);
        initEditTextChOut4CommandOff(keyOfActiveSystem, channelOut4);
    }

    private void initEditTextChOut4CommandOn(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut4CommandOn
        chOut4CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_command_on);
        //получаю команду включения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 4's OutOn command.
        ChannelCommand_v2 commandOn = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOn);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOn != null) {
            str = (commandOn.getAlias().equals("")) ? resources.getString(R.string.controllers_but_on) : commandOn.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_on);
        }
        //устанавливаю выбранное значение в виджета
        chOut4CommandOn.setText(str);
    }
    private void initEditTextChOut4CommandOff(String keyOfActiveSystem, Channel channelOut) {
        //получаю сслыку на chOut4CommandOff
        chOut4CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_command_off);
        //получаю команду выключения для соответствующего канала
        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut);
        // Active-system and channel keys select output 4's OutOff command.
        ChannelCommand_v2 commandOff = ChannelCommandsHelper.getCommandByType_v2(ChannelCommandsManager.getInstance().getCommandsOfChannel(keyOfActiveSystem, channelKey), ChannelCommandType.OutOff);
        //если у команды задан alias, то присваиваю его,
        //в противном случае - значение по умолчанию
        String str;
        if (commandOff != null) {
            str = (commandOff.getAlias().equals("")) ? resources.getString(R.string.controllers_but_off) : commandOff.getAlias();
        } else {
            str = resources.getString(R.string.controllers_but_off);
        }
        //устанавливаю выбранное значение в виджета
        chOut4CommandOff.setText(str);
    }

    private void initEditTextSpeechTagOut4On() {
        //получаю сслыку на etSpeechTagOut4On
        etSpeechTagOut4On = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_speech_tag_on);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -107 holds output 4's on tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-107, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut4Name() + " " + speechTagOn;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut4On
        etSpeechTagOut4On.setText(str);

        //присваиваю eventListener для etSpeechTagOut4On
        etSpeechTagOut4On.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut4Off() {
        //получаю сслыку на etSpeechTagOut4Off
        etSpeechTagOut4Off = (EditText) mainView.findViewById(R.id.et_params_relay_4b_out4_speech_tag_off);

        //если параметр существует и задан, присваиваю значение параметра;
        //в противном случае - значение по умолчанию.
        //В любом случае: если значение пустое - присваиваем " "
        String str;

        // Parameter -108 holds output 4's off tag.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-108, controller.getParameters());
        if (param != null && !param.getTitle().equals("     ")) {
            str = param.getTitle();
        } else {
            str = controller.getAlias() + " " + getOut4Name() + " " + speechTagOff;
        }
        //определяю, отображать ли String или пустую строку
        str = (str.equals("")) ? " " : str;
        //присваиваю значение etSpeechTagOut4Off
        etSpeechTagOut4Off.setText(str);

        //присваиваю eventListener для etSpeechTagOut4Off
        etSpeechTagOut4Off.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // An empty map when hardware parameters are disabled means the null hardware widgets are
        // never read.
        if (hardwareParamsDisable) {
            return new HashMap<Integer, Integer>();
        } else {
            // Keys are parameter numbers: the mode constant, 1 for types, 2 and 3 for initial
            // state and last-state bits, and 4 to 11 for the on and off delays of outputs 1 to 4
            // in order.
            Map<Integer, Integer> allControllerParams = new HashMap<Integer, Integer>();

            //режим и флаги
            int controllerModeBitValues = getModeAndFlags(0);
            allControllerParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllerModeBitValues);

            // Holds the type bits of all four outputs in one value.
            int outTypesValue = getOut1TypeValue();
            allControllerParams.put(1, outTypesValue);

            // Parameters 2 and 3 come from the same four spinners: item 1 sets a bit in 2, item 2
            // sets a bit in 3, and item 0 sets neither.
            allControllerParams.put(2, getOut1InitValue());
            allControllerParams.put(3, getOut1InitLastValue());

            // Delays are sent in tenths, the same unit initEditTextOfParamWithNotZeroValue read
            // them in.
            int out1DelayOn = getOut1DelayOnValue();
            allControllerParams.put(4, out1DelayOn);

            int out1DelayOff = getOut1DelayOffValue();
            allControllerParams.put(5, out1DelayOff);

            allControllerParams.put(6, getOut2DelayOnValue());
            allControllerParams.put(7, getOut2DelayOffValue());
            allControllerParams.put(8, getOut3DelayOnValue());
            allControllerParams.put(9, getOut3DelayOffValue());
            allControllerParams.put(10, getOut4DelayOnValue());
            allControllerParams.put(11, getOut4DelayOffValue());

            return allControllerParams;
        }
    }

    /**
     * Combines the helper's mode byte, with sensor-type bits of 0 added, and the flags byte into
     * one int through Converter.byteArrayToInt, mode first in the array. The only caller passes 0
     * as paramNumber.
     */
    private int getModeAndFlags(int paramNumber) {
        byte mode = ControllersParametersHelper.getModeByte(paramNumber);
        mode = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode, (byte)0);

        byte flags = getFlagsByte();

        int value = Converter.byteArrayToInt(new byte[]{mode, flags}, false);

        return value;
    }

    /**
     * Flags record what is disabled, so each checkbox is inverted: a checked internet-control box
     * passes false. Reached only when hardwareParamsDisable is false, the one case where both
     * checkboxes are assigned.
     */
    private byte getFlagsByte() {
        byte flags = 0;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        return flags;
    }

    /**
     * Item 0 (impulse) sets the output's bit, mirroring how parameter 1 was read. Example:
     * positions 0, 1, 1, 0 give 0x01 | 0x08 = 9.
     */
    private int getOut1TypeValue() {
        //бит канала установлен, если выбран первый пункт спинера типа
        int value = 0;
        value |= (getValueOfSpinnerItem(chOut1Type) == 0 ? 0x01 : 0x00);
        value |= (getValueOfSpinnerItem(chOut2Type) == 0 ? 0x02 : 0x00);
        value |= (getValueOfSpinnerItem(chOut3Type) == 0 ? 0x04 : 0x00);
        value |= (getValueOfSpinnerItem(chOut4Type) == 0 ? 0x08 : 0x00);
        return value;
    }

    /**
     * Encodes one spinner with flag false, so the result is 5 for position 0 and 1 for any other
     * position.
     */
    private int getOut2TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut2Type));
    }

    /**
     * Same encoding as getOut2TypeValue, for output 3's spinner.
     */
    private int getOut3TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut3Type));
    }

    /**
     * Same encoding as getOut2TypeValue, for output 4's spinner.
     */
    private int getOut4TypeValue() {
        return getTypeValueBySpinnerValue(false, getValueOfSpinnerItem(chOut4Type));
    }

    private int getOut1DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOn);
    }

    private int getOut1DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut1DelayOff);
    }

    /**
     * Example: positions 1, 0, 1, 2 give 0x01 | 0x04 = 5 here; output 4's item 2 goes to parameter
     * 3 instead.
     */
    private int getOut1InitValue() {
        int value = 0;
        int init1 = getValueOfSpinnerItem(chOut1InitValue);
        value |= (init1 == 1 ? 0x01 : 0x00);
        int init2 = getValueOfSpinnerItem(chOut2InitValue);
        value |= (init2 == 1 ? 0x02 : 0x00);
        int init3 = getValueOfSpinnerItem(chOut3InitValue);
        value |= (init3 == 1 ? 0x04 : 0x00);
        int init4 = getValueOfSpinnerItem(chOut4InitValue);
        value |= (init4 == 1 ? 0x08 : 0x00);
        return value;
    }

    /**
     * With the same positions 1, 0, 1, 2 this gives 0x08 = 8; an output never sets a bit in both
     * parameters.
     */
    private int getOut1InitLastValue() {
        int value = 0;
        value |= (getValueOfSpinnerItem(chOut1InitValue) == 2 ? 0x01 : 0x00);
        value |= (getValueOfSpinnerItem(chOut2InitValue) == 2 ? 0x02 : 0x00);
        value |= (getValueOfSpinnerItem(chOut3InitValue) == 2 ? 0x04 : 0x00);
        value |= (getValueOfSpinnerItem(chOut4InitValue) == 2 ? 0x08 : 0x00);
        return value;
    }

    private int getOut2DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOn);
    }

    private int getOut2DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut2DelayOff);
    }

    /**
     * Maps output 2's position through ControllersParametersHelper instead of a bit mask.
     */
    private int getOut2InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut2InitValue));
    }

    private int getOut3DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOn);
    }

    private int getOut3DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut3DelayOff);
    }

    /**
     * Maps output 3's position through ControllersParametersHelper.
     */
    private int getOut3InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut3InitValue));
    }

    private int getOut4DelayOnValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOn);
    }

    private int getOut4DelayOffValue() {
        return getValueOfTimeEditTextItem(chOut4DelayOff);
    }

    /**
     * Maps output 4's position through ControllersParametersHelper.
     */
    private int getOut4InitValue() {
        return ControllersParametersHelper.getInitValueByPosition(getValueOfSpinnerItem(chOut4InitValue));
    }

    /**
     * When nothing is selected, such as a spinner left without an adapter, the position is
     * AdapterView.INVALID_POSITION (-1), which matches none of the bit tests, so that output
     * contributes no bits.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Text is parsed as a decimal and scaled to tenths: "1.5" gives 15 and "2" gives 20; the int
     * cast truncates toward zero. Empty or unparsable text is logged and yields 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String valueStr = editText.getText().toString();
        int value = 0;
        try {
            //значение хранится в десятых долях (допускается один знак после точки)
            value = (int)(Double.valueOf(valueStr) * 10);
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + valueStr +
                    ", exception = " + exception);
        }
        return value;
    }

    /**
     * Keys: -1 to -4 for output names, -13 to -17 for sensor names, the speech status constant,
     * the two connection tag numbers and -101 to -108 for output tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> allUiParams = new HashMap<Integer, String>();

        String out1Name = getOut1Name();
        allUiParams.put(-1, out1Name);

        String out2Name = getOut2Name();
        allUiParams.put(-2, out2Name);

        String out3Name = getOut3Name();
        allUiParams.put(-3, out3Name);

        String out4Name = getOut4Name();
        allUiParams.put(-4, out4Name);

        String tDs18Name = getTemperatureName_Ds18();
        allUiParams.put(-13, tDs18Name);

        String tI2cName = getTemperatureName_I2c();
        allUiParams.put(-14, tI2cName);

        String hI2cName = getHumidityName_I2c();
        allUiParams.put(-15, hI2cName);

        String pressureName = getPressureName();
        allUiParams.put(-16, pressureName);

        String luminosityName = getLuminosityName();
        allUiParams.put(-17, luminosityName);

        String speechEnable = getParamValueSpeechEnable();
        allUiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, speechEnable);

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        allUiParams.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        allUiParams.putAll(speechTagsOfChannels);

        return allUiParams;
    }

    /**
     * Falls back to the channel's default name only when reading the field throws, such as for a
     * null field; an empty field returns an empty string.
     */
    private String getChannelNameFromEditText(int number, EditText editText) {
        String result = "";
        try {
            result = editText.getText().toString();
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + exception);
            return Relay4BHelper.getDefaultChannelName(number);
        }
        return result;
    }
    private String getTemperatureName_Ds18() {
        return getChannelNameFromEditText(4, etNameTemperatureDs18);
    }
    private String getTemperatureName_I2c() {
        return getChannelNameFromEditText(5, etNameTemperatureI2c);
    }
    private String getHumidityName_I2c() {
        return getChannelNameFromEditText(6, etNameHumidityI2c);
    }
    private String getPressureName() {
        return getChannelNameFromEditText(7, etNamePressure);
    }
    private String getLuminosityName() {
        return getChannelNameFromEditText(8, etNameLuminosity);
    }

    /**
     * Odd keys hold on tags and even keys off tags, pairing with outputs 1 to 4 as assigned in the
     * init methods.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsOfChannels = new HashMap<Integer, String>();

        String speechTag1On = getSpeechTagOut1On();
        speechTagsOfChannels.put(-101, speechTag1On);

        String speechTag1Off = getSpeechTagOut1Off();
        speechTagsOfChannels.put(-102, speechTag1Off);

        String speechTag2On = getSpeechTagOut2On();
        speechTagsOfChannels.put(-103, speechTag2On);

        String speechTag2Off = getSpeechTagOut2Off();
        speechTagsOfChannels.put(-104, speechTag2Off);

        String speechTag3On = getSpeechTagOut3On();
        speechTagsOfChannels.put(-105, speechTag3On);

        String speechTag3Off = getSpeechTagOut3Off();
        speechTagsOfChannels.put(-106, speechTag3Off);

        String speechTag4On = getSpeechTagOut4On();
        speechTagsOfChannels.put(-107, speechTag4On);

        String speechTag4Off = getSpeechTagOut4Off();
        speechTagsOfChannels.put(-108, speechTag4Off);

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

    /**
     * Saved as the strings "speech_enable" or "speech_disable" rather than as a number.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }
    /**
     * Connection tags are stored under the helper's connected and disconnected parameter numbers.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> speechTagsOfConnection = new HashMap<Integer, String>();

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
    /**
     * Also read while building default speech tags, so chOut1Name must be assigned before those
     * tags.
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
     * Passes sensor number 1 and the mode byte to ModeSensorHelper for the default name.
     */
    private String getSensor1Name(byte modeByte) {
        return ModeSensorHelper.getDefaultChannelName((byte)1, modeByte);
    }

    /**
     * Same as getSensor1Name for sensor number 2.
     */
    private String getSensor2Name(byte modeByte) {
        return ModeSensorHelper.getDefaultChannelName((byte)2, modeByte);
    }

    /**
     * Same as getSensor1Name for sensor number 3.
     */
    private String getSensor3Name(byte modeByte) {
        return ModeSensorHelper.getDefaultChannelName((byte)3, modeByte);
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return getAllCommandsTitlesForUsualMode();
    }

    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForUsualMode() {
        // Keys 0 to 3 are output indexes; each list holds the on title and then the off title.
        Map<Integer, ArrayList<String>> map = new HashMap<>();
        map.put(0, getChOut1CommandsTitlesUsualMode());
        map.put(1, getChOut2CommandsTitlesUsualMode());
        map.put(2, getChOut3CommandsTitlesUsualMode());
        map.put(3, getChOut4CommandsTitlesUsualMode());
        return map;
    }
    /**
     * Both fields are assigned together in initCommandsViewsOfChOut1, so a null field gives an
     * empty list here after the exception is logged.
     */
    private ArrayList<String> getChOut1CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut1CommandOn.getText().toString());
            titles.add(chOut1CommandOff.getText().toString());
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + exception);
        }

        return titles;
    }
    /**
     * Same as output 1: empty list when output 2's command fields were never assigned.
     */
    private ArrayList<String> getChOut2CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut2CommandOn.getText().toString());
            titles.add(chOut2CommandOff.getText().toString());
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut2CommandsTitlesUsualMode() Exception = " + exception);
        }

        return titles;
    }
    /**
     * Same as output 1: empty list when output 3's command fields were never assigned.
     */
    private ArrayList<String> getChOut3CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut3CommandOn.getText().toString());
            titles.add(chOut3CommandOff.getText().toString());
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut3CommandsTitlesUsualMode() Exception = " + exception);
        }

        return titles;
    }
    /**
     * Same as output 1: empty list when output 4's command fields were never assigned.
     */
    private ArrayList<String> getChOut4CommandsTitlesUsualMode() {
        ArrayList<String> titles = new ArrayList<>();
        try {
            titles.add(chOut4CommandOn.getText().toString());
            titles.add(chOut4CommandOff.getText().toString());
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut1CommandsTitlesUsualMode() Exception = " + exception);
        }

        return titles;
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // Updated before the tags are rewritten, so output-name watchers that run later insert
        // names after the new alias.
        controllerAlias = newAlias;
        // An empty previous alias has nothing to replace, so the new alias is prefixed; otherwise
        // word matches are swapped. Example: "Garage connected" with old "Garage" and new "Shed"
        // becomes "Shed connected".
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // A new empty map on each call; this view reports no allowable channel values.
        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    @Override
    public String whyBanApplyParams() {
        // Returns an empty string on every call, whatever the widgets hold.
        return "";
    }

    private void addNewAliasToSpeechTags(String alias) {
        // One try covers all ten fields, so an exception on one leaves the later ones unchanged
        // and is logged.
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, alias);

            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1On, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut1Off, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2On, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut2Off, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3On, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut3Off, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4On, alias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagOut4Off, alias);
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + exception);
        }
    }
    /**
     * Prepends the alias and a space; an empty tag becomes the alias followed by one space.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String newAlias) {
        editText.setText(newAlias + " " + editText.getText().toString());
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
        try {
            // Both aliases are trimmed so the padded word match below is not thrown off by
            // surrounding spaces.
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
        } catch (Exception exception) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + exception);
        }
    }
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText, String prevAlias, String newAlias) {
        // Matches whole space-delimited words in padded text. String.replace scans left to right
        // without overlap, so in " A A " with old alias "A" only the first A is replaced, because
        // the shared space was used by the first match.
        editText.setText((" " + editText.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim());
    }


    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
    }

    /**
     * (false, 0) gives 0x05, (false, 1) gives 0x01, (true, 0) gives 0x04 and (true, 1) gives 0.
     */
    private int getTypeValueBySpinnerValue(boolean flag, int spinnerPosition) {
        int i = 0;
        i |= (!flag ? 0x01 : 0x00);
        i |= (spinnerPosition == 0 ? 0x04 : 0x00);
        return i;
    }

    @Override
    public int getControllerModeCode() {
        // Returns 0 whatever the widgets hold.
        return 0;
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {}

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {}

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) {}

    @Override
    public boolean isWaitingForReceiveParams() {
        // Returns false on every call.
        return false;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifier_milliseconds) {}

}
