/*
 * Builds the parameter screen for a two-output controller and turns its widgets back into
 * parameter maps. The constructor first prepares the strings, spinner adapters and arrow
 * drawables. It then inflates the layout and fills each widget from the controller's numbered
 * parameters, its channels and the stored channel commands. When hardwareParamsDisable is set, the
 * hardware-only rows are hidden and their widgets are never assigned. While the user edits,
 * listeners keep the screen consistent: the type spinners swap the delay titles and the
 * off-command row, the delay watchers reject bad input, and name and alias changes are spliced
 * into the voice-tag fields. getAllControllerParameters, getAllUiParameters and
 * getAllCommandsTitles read the widgets back into numeric or text values keyed by parameter or
 * channel number.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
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
 * Each output has four numeric parameters: numbers 1 to 4 for output 1 and 5 to 8 for output 2,
 * holding type, delay on, delay off and initial value. The init methods read exactly these numbers
 * and setParams writes the same ones back, so a renumbering has to be made in both places
 * together.
 */
public class DualPS1606ParametersView extends ControllerParametersViewBase {

    /**
     * Prefix put in front of every line this class writes through MivoLinLogWriter, so its entries
     * can be told apart in the shared log.
     */
    private static final String TAG_LOG = "cDualPS1606ParametersView ";
    private static final String TAG = "1m_cDualPS1606ParametersView";

    /**
     * Root of the inflated layout. Most widget lookups go through it, so nothing that calls
     * mainView.findViewById may run before initViews has inflated and added it.
     */
    private View mainView;

    //region View variables

    private Resources resources;

    //режим выходов
    private Spinner chOut1Type;
    /**
     * Position 0 means impulse mode and position 1 means trigger mode, both when the spinner is
     * loaded and when the listener reacts. The field stays null when hardwareParamsDisable is set,
     * because the init method returns before assigning it.
     */
    private Spinner chOut2Type;

    //значения после включения питания
    private Spinner chOut1InitValue;
    /**
     * Positions are converted from and back to the stored initial value by
     * ControllersParametersHelper. Like the type spinners, these stay null when
     * hardwareParamsDisable is set.
     */
    private Spinner chOut2InitValue;

    //задержки включения и выключения
    private EditText chOut1DelayOn;
    /**
     * The delay fields show the stored tenths divided by 10, and getValueOfTimeEditTextItem
     * multiplies them back. They stay null in hardware-disabled mode.
     */
    private EditText chOut1DelayOff;
    private EditText chOut2DelayOn;
    private EditText chOut2DelayOff;

    /**
     * Label texts for the delay rows. The type spinner listeners choose the impulse or trigger
     * pair for each channel separately.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    //названия каналов
    private EditText chOut1Name;
    /**
     * The output names fill UI parameters -1 and -2 and are built into the default voice tags. A
     * watcher on each name rewrites that output's voice tags while the user types.
     */
    private EditText chOut2Name;

    //название команд
    private EditText chOut1CommandOn;
    /**
     * Command alias fields. They stay null when there is no active system key or the matching
     * channel is missing, and getChOut1CommandsTitles and getChOut2CommandsTitles check for that.
     */
    private EditText chOut1CommandOff;
    private EditText chOut2CommandOn;
    private EditText chOut2CommandOff;

    //режим разрешения работы через интернет
    private CheckBox chbInternetControl;

    //режим разрешения управления диодом на контролере по Modbus
    private CheckBox chbDiode;

    /**
     * Like the internet and diode checkboxes, this is assigned only when hardware params are
     * enabled. getFlagsByte reads all three of them.
     */
    private CheckBox chbScenarios;

    /**
     * Drives the visibility of every voice-tag row and is reported as the speech status text in
     * getAllUiParameters.
     */
    private CheckBox chbSpeechStatus;

    /**
     * Defaults to the controller alias followed by the connected text. Alias changes prefix it or
     * rewrite it in onControllerAliasChanged.
     */
    private EditText etSpeechTagConnected;

    private EditText etSpeechTagDisconnected;

    /**
     * The four per-output voice-tag fields map to UI parameters -101 to -104. The output name
     * watchers and alias changes both edit their text in place.
     */
    private EditText etSpeechTagOut1On;

    private EditText etSpeechTagOut1Off;

    private EditText etSpeechTagOut2On;

    private EditText etSpeechTagOut2Off;

    //endregion View variables

    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    /**
     * Each adapter is created once in initObjects and the same instance is set on both spinners of
     * its kind, so both outputs show the same entry list.
     */
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;

    /**
     * Chevrons shown at the right of the output headers. The collapse toggles swap between them to
     * show whether the section is open.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private TextView tvChOut1;
    private TextView tvChOut2;

    /**
     * Suffixes appended to the default on and off voice tags of both outputs.
     */
    private String speechTagOn;
    private String speechTagOff;

    /**
     * Current controller alias, used by the name watchers to find where to insert a name in a
     * voice tag. It starts from the controller and onControllerAliasChanged keeps it up to date.
     */
    private String controllerAlias;

    /**
     * initObjects has to run before initViews, because the views use the adapters, drawables,
     * title strings and alias that it prepares.
     */
    public DualPS1606ParametersView(Context context, LayoutInflater layoutInflater, ViewGroup parentLayout,
                                    Controller controller, Activity activity) {
        super(context, layoutInflater, parentLayout, controller, activity);

        initObjects();
        initViews();
    }

    //region Init

    private void initObjects() {
        // Set first, because every helper called below reads strings through it.
        resources = getContext().getResources();

        initDelayOnOffTitleStrings();

        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();

        initArrowsDrawables();

        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);

        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = resources.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = resources.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    private void initSpinnerAdapterType() {
        // The order of this array defines the spinner positions: the loading code puts impulse at
        // 0, and the listener treats 1 as trigger.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_type_impulse)));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterInitValue() {
        // The order of this array has to agree with
        // ControllersParametersHelper.getPositionByInitValue and getInitValueByPosition, which
        // translate between positions and stored values.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.controllers_channel_init_values_on_off)));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, list);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initArrowsDrawables() {
        // Both vector drawables are created once, without a theme, and reused by the two
        // collapsible headers.
        arrowDown = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(
                AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    //region Init & Finish

    private void initViews() {
        // The layout is inflated without attaching it to parentViewGroup and then added to this
        // view with addView.
        mainView = inflater.inflate(R.layout.controller_parameters_view_dual_ps1606, parentViewGroup, false);
        addView(mainView);

        // In this mode the internet, Modbus and scenario rows are hidden and their checkboxes stay
        // null. getAllControllerParameters returns early in the same mode, so getFlagsByte never
        // reads them.
        if(hardwareParamsDisable){
            findViewById(R.id.params_dual_ps1606_internet_control_container).setVisibility(View.GONE);
            findViewById(R.id.params_dual_ps1606_modbus_control_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxDiode();

            initTextViewIp();

            initChbScenarios();
        }

        // Speech visibility is set up before the tag fields, because it works only on row
        // containers looked up by id.
        initCheckBoxSpeech();

        initEditTextSpeechTagConnected();

        initEditTextSpeechTagDisconnected();

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();

        initSpinnerTypeChOut1();
        initSpinnerTypeChOut2();
        initSpinnerInitValueChOut1();
        initSpinnerInitValueChOut2();

        // The names have to be filled before initEditTextOfSpeechTags, because the default output
        // voice tags embed getOut1Name and getOut2Name.
        initEditTextOut1Name();
        initEditTextOut2Name();

        initCommandsViews();

        //обработчики свернуть\развернуть видимость наборов виджетов для каждого канала отдельно
        initLlChOut1();
        initLlChOut2();

        initEditTextDelayOnChOut1();
        initEditTextDelayOffChOut1();
        initEditTextDelayOnChOut2();
        initEditTextDelayOffChOut2();

        // The voice-tag fields are assigned last. The name watchers refer to them, but a watcher
        // only fires on later edits, because each name got its initial text before its watcher was
        // added.
        initEditTextOfSpeechTags();

        initRtcViews();

        // Runs after all widgets are filled, so the font replacement reaches every view under
        // mainView.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    private void initRtcViews() {
        // If there is no helper for this controller type, or its RTC help info is missing or
        // empty, the RTC block is hidden. Otherwise the block is shown and its button opens that
        // help info.
        ControllerHelperBase controllerHelperBase = ControllersHelpersFactory.getHelper(controller.getType());
        if(controllerHelperBase == null){
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        final HelpInfo helpInfo = controllerHelperBase.getHelpInfoOfRtc();

        if(helpInfo == null || helpInfo.isEmpty()){
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        // Set to visible explicitly, so the block shows whatever visibility the layout gives it by
        // default.
        mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(helpInfo);
            }
        });
    }

    /**
     * инициализация свертывания и развертывания переключателей первого канала
     */
    private void initLlChOut1() {
        // Clicking the header text collapses or expands output 1's settings container. The arrow
        // points up while the container is open and down while it is closed.
        tvChOut1 = (TextView) findViewById(R.id.tv_dual_ps1606_param_out1_container_usual_mode);

        //стрелка вниз под текстом
        tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        // Each click reads the container's current visibility, so the toggle works from whatever
        // state the layout starts in. The arrow is then set to match the new state.
        tvChOut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //если ll развернут
                if (findViewById(R.id.ll_dual_ps1606_param_out1_container_usual_mode).getVisibility() == View.VISIBLE) {
                    //стрелка направлена вниз
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_dual_ps1606_param_out1_container_usual_mode).setVisibility(View.GONE);
                }
                //если ll свернут
                else {
                    //стрелка направлена вверх
                    tvChOut1.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_dual_ps1606_param_out1_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same collapse toggle as for output 1, applied to output 2's header and container.
     */
    private void initLlChOut2() {
        tvChOut2 = (TextView) findViewById(R.id.tv_dual_ps1606_param_out2_container_usual_mode);

        //стрелка вниз под текстом
        tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

        tvChOut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //если ll развернут
                if (findViewById(R.id.ll_dual_ps1606_param_out2_container_usual_mode).getVisibility() == View.VISIBLE) {
                    //стрелка направлена вниз
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);

                    findViewById(R.id.ll_dual_ps1606_param_out2_container_usual_mode).setVisibility(View.GONE);
                }
                //если ll свернут
                else {
                    //стрелка направлена вверх
                    tvChOut2.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);

                    findViewById(R.id.ll_dual_ps1606_param_out2_container_usual_mode).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //endregion Init & Finish

    private void initSpinnerTypeChOut1() {
        // In hardware-disabled mode the whole type row is hidden and chOut1Type is never assigned.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch1_dual_ps1606_type_container).setVisibility(View.GONE);
            return;
        }

        //spinner для отображения типа для первого канала
        chOut1Type = (Spinner) mainView.findViewById(R.id.params_dual_ps1606_ch1_dual_ps1606_type);
        // Parameter 1 holds output 1's type. If it is missing, the spinner is left without an
        // adapter or listener.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if(parameter == null){
            return;
        }

        // An impulse type maps to position 0 and any other type to 1. For example, a value that
        // ChannelsHelper reports as impulse selects the first entry.
        boolean isImpulseMode = ChannelsHelper.isImpulseByType(parameter.getValue());
        int position;
        if(isImpulseMode){
            position = 0;
        } else {
            position = 1;
        }

        initSpinnerType(chOut1Type, position);

        //обработчик изменения значения
        chOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports the initial selection, not only user picks, so this sets
                // the titles and the off-command row for the loaded type as well. Position 1
                // (trigger) shows the off-command row with the trigger delay titles. Any other
                // position hides the row and uses the impulse titles.
                VibrateHelper.vibrateIfNecessary();

                //после изменения режима работы, измените заголовки задержек включения\выключения
                //если это режим триггера
                if(position == 1){
                    showOffTitleOut1();
                    setDelayOnOffTitlesForTriggerMode(1);
                }
                //если это импульсный режим
                else{
                    hideOffTitleOut1();
                    setDelayOnOffTitlesForImpulseMode(1);
                }

                chOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Hides the whole off-command container of output 1, not only its title, so impulse mode shows
     * a single command.
     */
    private void hideOffTitleOut1(){
        mainView.findViewById(R.id.params_dual_ps1606_ch1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut1(){
        mainView.findViewById(R.id.params_dual_ps1606_ch1_command_off_container).setVisibility(View.VISIBLE);
    }

    private void hideOffTitleOut2(){
        mainView.findViewById(R.id.params_dual_ps1606_ch2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitleOut2(){
        mainView.findViewById(R.id.params_dual_ps1606_ch2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void initSpinnerTypeChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch2_dual_ps1606_type_container).setVisibility(View.GONE);
            return;
        }

        //spinner для отображения типа для второго канала
        chOut2Type = (Spinner) mainView.findViewById(R.id.params_dual_ps1606_ch2_dual_ps1606_type);

        // Parameter 5 holds output 2's type and is decoded the same way as parameter 1 for output
        // 1.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if(parameter == null){
            return;
        }

        boolean isImpulseMode = ChannelsHelper.isImpulseByType(parameter.getValue());
        int position;
        if(isImpulseMode){
            position = 0;
        } else {
            position = 1;
        }

        initSpinnerType(chOut2Type, position);

        //обработчик изменения значения
        chOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VibrateHelper.vibrateIfNecessary();

                //после изменения режима работы, измените заголовки задержек включения\выключения
                //если это режим триггера
                if(position == 1){
                    showOffTitleOut2();
                    setDelayOnOffTitlesForTriggerMode(2);
                }
                //если это импульсный режим
                else{
                    hideOffTitleOut2();
                    setDelayOnOffTitlesForImpulseMode(2);
                }

                chOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * A channel number of 1 selects output 1's labels. Any other value, including 2, changes
     * output 2's labels.
     */
    private void setDelayOnOffTitlesForTriggerMode(int channelNumb){
        if(channelNumb == 1) {
            //установка заголовков для delay on
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch1_delay_on_title)).
                    setText(delayOnTitleTriggerTitle);

            //установка заголовков для delay off
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch1_delay_off_title)).
                    setText(delayOffTitleTriggerTitle);
        }
        else{
            //установка заголовков для delay on
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch2_delay_on_title)).
                    setText(delayOnTitleTriggerTitle);

            //установка заголовков для delay off
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch2_delay_off_title)).
                    setText(delayOffTitleTriggerTitle);
        }
    }

    /**
     * Same channel choice as the trigger variant, but sets the impulse pair of titles.
     */
    private void setDelayOnOffTitlesForImpulseMode(int channelNumb){
        if(channelNumb == 1) {
            //установка заголовков для delay on
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch1_delay_on_title)).
                    setText(delayOnTitleImpulseTitle);

            //установка заголовков для delay off
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch1_delay_off_title)).
                    setText(delayOffTitleImpulseTitle);
        }
        else{
            //установка заголовков для delay on
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch2_delay_on_title)).
                    setText(delayOnTitleImpulseTitle);

            //установка заголовков для delay off
            ((TextView)mainView.findViewById(R.id.tv_params_dual_ps1606_ch2_delay_off_title)).
                    setText(delayOffTitleImpulseTitle);
        }
    }

    private void initSpinnerInitValueChOut1() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch1_dual_ps1606_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut1InitValue = (Spinner) mainView.findViewById(R.id.params_dual_ps1606_ch1_dual_ps1606_initial_state);
        // Parameter 4 holds output 1's initial value, and the helper turns it into a spinner
        // position. A missing parameter leaves the spinner without an adapter.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if(parameter == null){
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(chOut1InitValue, position);
    }

    private void initSpinnerInitValueChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch2_dual_ps1606_initial_state_container).setVisibility(View.GONE);
            return;
        }

        chOut2InitValue = (Spinner) mainView.findViewById(R.id.params_dual_ps1606_ch2_dual_ps1606_initial_state);
        // Parameter 8 holds output 2's initial value and is handled the same way as parameter 4.
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if(parameter == null){
            return;
        }

        int position = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(chOut2InitValue, position);
    }

    /**
     * Установка адаптера и выбранного значения на spinner-е.
     * @param spinner на который устанавливаем адапдет и позицию
     * @param position позиция
     */
    private void initSpinnerType(Spinner spinner, int position){
        initSpinner(spinner, spinnerArrayAdapterTypes, position);
    }

    private void initSpinnerInitValues(Spinner spinner, int position){
        initSpinner(spinner, spinnerArrayAdapterInitValues, position);
    }

    /**
     * Only positions past the end are reset to 0. For example, a two-item adapter given position 3
     * selects item 0, while position 1 is kept.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position){
        spinner.setAdapter(adapter);

        spinner.setSelection(position >= adapter.getCount() ? 0 : position);
    }

    /**
     * флажок режима разрешения работы через интернет
     */
    private void initCheckBoxInternetControl(){
        //для режима
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_dual_ps1606_internet_control);

        // Each flag checkbox decodes the same mode parameter on its own. The internet, Modbus
        // diode and scenario bits are all read from this one value.
        int paramByteValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());

        boolean isEnable = ControllersParametersHelper.isEnableInternetControl(paramByteValue);

        chbInternetControl.setChecked(isEnable);
    }

    /**
     * флажок режима разрешения управления диодом на контролере по Modbus
     */
    private void initCheckBoxDiode(){
        //для режима
        chbDiode = (CheckBox) mainView.findViewById(R.id.params_dual_ps1606_modbus_control);

        int paramByteValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());

        boolean isEnable = ControllersParametersHelper.isEnableModBusControl(paramByteValue);

        chbDiode.setChecked(isEnable);
    }

    private void initTextViewIp(){
        //получаем ip данного контрорела в домашней сети
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        // The label is "IP " followed by whatever the manager returns for the home network,
        // concatenated unchanged.
        String ipStr = "IP " + ip;

        ((TextView) mainView.findViewById(R.id.params_dual_ps1606_ip)).setText(ipStr);
    }

    private void initChbScenarios(){
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);

        int paramByteValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());

        boolean isEnable = ControllersParametersHelper.isEnableScenarios(paramByteValue);

        chbScenarios.setChecked(isEnable);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        // The stored speech status sets both the checkbox and the initial visibility of all
        // voice-tag rows.
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(isSpeechEnable);

        //видимость всех остальных элементов голосового оповещения
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        //обработчик изменения значения
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unchecking hides the tag rows. Checking shows them and also warns the user when
            // voice notifications are turned off in the global preferences.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                //видимость всех остальных элементов голосового оповещения
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                //если установка флажка и проверка общих настроек голосового оповещения ...
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    //если не разрешено голосовое оповещение - оповестите об этом пользователя
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String str;

        // A missing parameter or a title of five spaces counts as unset. The field then gets the
        // alias, a space and the connected text, so alias "Hall" gives "Hall " followed by that
        // string.
        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            str = param.getTitle();
        }

        etSpeechTagConnected.setText(str);
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String str;

        // Same fallback as for the connected tag, using the disconnected text instead.
        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            str = param.getTitle();
        }

        etSpeechTagDisconnected.setText(str);
    }

    /**
     * Applies one visibility to all seven voice rows: the connect and disconnect tags, the
     * explanation text and the four output tags.
     */
    private void setVisibilityForAllSpeechElements(int visibility){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_dual_ps1606_ch1_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_dual_ps1606_ch1_speech_tag_off_container).setVisibility(visibility);
        findViewById(R.id.params_dual_ps1606_ch2_speech_tag_on_container).setVisibility(visibility);
        findViewById(R.id.params_dual_ps1606_ch2_speech_tag_off_container).setVisibility(visibility);
    }

    private void initEditTextDelayOnChOut1() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        //поле задержки включения первого канала
        chOut1DelayOn = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch1_delay_on);
        // Parameter 2 holds output 1's delay on, stored in tenths.
        int paramIndex = 2;

        initEditTextOfParamWithNotZeroValue(chOut1DelayOn, paramIndex);

        // Asks for a numeric keyboard that allows a decimal point. The watcher below still checks
        // every edit.
        chOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Each field gets its own watcher instance, so the remembered last valid text is never
        // shared between fields.
        chOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    /**
     * Returns a watcher that remembers the last accepted text and puts it back whenever an edit
     * fails the delay checks.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff(){
        return new LoadedValueTextWatcher() {

            // Last accepted value for this one field. It starts empty, so a first invalid edit
            // reverts to an empty field.
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                //если строка ничего не содержит
                if(s.length() == 0){
                    previousText = "";
                    return;
                }

                //если текущая строка содержит только ноль
                if(s.toString().equals("0")){
                    previousText = "";
                }

                //если введенное значение можно привести к time, то запомните это значение
                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()) && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString())) {
                    previousText = s.toString().substring(0, s.length());
                }
                else{
                    //верните предыдущее значение
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    private void initEditTextDelayOffChOut1() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut1DelayOff = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch1_delay_off);
        // Parameter 3 holds output 1's delay off in tenths.
        int paramIndex = 3;

        initEditTextOfParamWithNotZeroValue(chOut1DelayOff, paramIndex);

        chOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        chOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOnChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOn = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch2_delay_on);
        // Parameter 6 holds output 2's delay on in tenths.
        int paramIndex = 6;

        initEditTextOfParamWithNotZeroValue(chOut2DelayOn, paramIndex);

        chOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        chOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextDelayOffChOut2() {
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_dual_ps1606_ch2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        chOut2DelayOff = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch2_delay_off);
        // Parameter 7 holds output 2's delay off in tenths.
        int paramIndex = 7;

        initEditTextOfParamWithNotZeroValue(chOut2DelayOff, paramIndex);

        chOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        chOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramIndex) {
        // A missing parameter leaves the field empty and without the focus listener.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramIndex, controller.getParameters());
        if(param == null){
            return;
        }
        // The stored value is in tenths: 25 shows as "2.5" and 0 as "0.0". The watcher is added
        // after this method returns, so the loaded text is not checked by it.
        double valueNotZero = param.getValue();

        //разделим на 10, так как время хранится в десятых долях, а отображается пользователю в целых единицах
        editText.setText(String.valueOf(valueNotZero / 10.0d));

        // Attaches the focus listener shared from the base class, but only when a value was
        // loaded.
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextOut1Name() {
        chOut1Name = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch1_name);

        // If reading channel 0 or its name throws, the error is logged and the field starts empty.
        try {
            String str;
            // An empty stored name is replaced by the default output 1 text from resources.
            if (controller.getChannel(0).getName().equals("")) {
                str = resources.getString(R.string.controllers_channel_out1);
            } else {
                str = controller.getChannel(0).getName();
            }

            chOut1Name.setText(str);

        } catch (Exception ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut1Name() Exception = " + ex);

            chOut1Name.setText("");
        }
        
        chOut1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is added after setText, so the initial text does not trigger voice-tag
        // rewriting while the tag fields are still unassigned.
        chOut1Name.addTextChangedListener(createTextWatcherForOut1Name());
    }

    private TextWatcher createTextWatcherForOut1Name(){
        // Keeps output 1's voice tags in step with its name. The text before each edit is
        // captured, then afterTextChanged inserts the name when that text was empty, or swaps the
        // old name word for the new one.
        return new TextWatcher() {

            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole text before each change. afterTextChanged then uses it as the
                // word to find and replace.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty previous text means there is no old word to replace, so the new name is
                // inserted instead.
                String newOutName = s.toString();

                //если alias еще не вводился -> добаляем новый alias в строки тэгов реле
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut1(newOutName);
                }
                //в противном случае -> заменяем предыдущий alias на вновь набираемый в строках тэгов реле
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newOutName);
                }
            }

            private void addNewAliasToSpeechTagsOfOut1(String newName) {
                // Padding both ends with spaces lets the alias match as a whole word, even at the
                // very start or end of the tag.
                String tagOn = " " + etSpeechTagOut1On.getText()  + " ";

                int index = 0;

                if (tagOn.contains(" " + controllerAlias + " ")) {
                    // The index points just past the alias and the space after it. For example, in
                    // the padded text " Hall on " with alias "Hall", indexOf gives 0 and 0 + 4 + 2
                    // = 6, the start of "on". Without the alias the index stays 0.
                    index = tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                // The new name is padded with spaces and handed to StringHelper.insertSubstring at
                // that index. The result is then trimmed of its outer whitespace.
                tagOn = StringHelper.insertSubstring(tagOn, " " + newName + " ", index).trim();

                etSpeechTagOut1On.setText(tagOn);

                // The off tag goes through the same alias search and insertion as the on tag.
                String tagOff = " " + etSpeechTagOut1Off.getText() + " ";

                int indexOff = 0;
                if(tagOff.contains(" " + controllerAlias + " ")){
                    indexOff = tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                tagOff = StringHelper.insertSubstring(tagOff, " " + newName + " ", indexOff).trim();

                etSpeechTagOut1Off.setText(tagOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevName, String newName) {
                // Both names are trimmed before matching, so spaces typed at the edges of the name
                // field do not stop the whole-word match.
                prevName = prevName.trim();
                newName = newName.trim();

                String tagOn = " " + etSpeechTagOut1On.getText().toString() + " ";
                // Replaces every whole-word occurrence. For example, " Hall Out1 on " with
                // previous "Out1" and new "Pump" becomes "Hall Pump on".
                tagOn = tagOn.replace(" " + prevName + " ", " " + newName + " ").trim();
                etSpeechTagOut1On.setText(tagOn);

                String tagOff = " " + etSpeechTagOut1Off.getText().toString() + " ";
                tagOff = tagOff.replace(" " + prevName + " ", " " + newName + " ").trim();
                etSpeechTagOut1Off.setText(tagOff);
            }
        };
    }

    private void initEditTextOut2Name() {
        chOut2Name = (EditText) mainView.findViewById(R.id.params_dual_ps1606_ch2_name);

        try {
            String str;
            if (controller.getChannel(1).getName().equals("")) {
                str = resources.getString(R.string.controllers_channel_out2);
            } else {
                str = controller.getChannel(1).getName();
            }

            chOut2Name.setText(str);

        } catch (Exception ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOut2Name() Exception = " + ex);

            chOut2Name.setText("");
        }

        chOut2Name.setOnFocusChangeListener(etFocusChangeListener);

        chOut2Name.addTextChangedListener(createTextWatcherForOut2Name());
    }

    private TextWatcher createTextWatcherForOut2Name(){
        // Same name-to-tag syncing as for output 1, but it edits output 2's on and off voice tags.
        // It shares the controllerAlias field.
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
                String newOutName = s.toString();

                //если alias еще не вводился -> добаляем новый alias в строки тэгов реле
                if (prevAlias.equals("")) {
                    addNewAliasToSpeechTagsOfOut2(newOutName);
                }
                //в противном случае -> заменяем предыдущий alias на вновь набираемый в строках тэгов реле
                else {
                    replacePrevAliasByNewAliasInSpeechTagsOfOut2(prevAlias, newOutName);
                }
            }

            private void addNewAliasToSpeechTagsOfOut2(String newName) {
                String tagOn = " " + etSpeechTagOut2On.getText()  + " ";

                int index = 0;

                if (tagOn.contains(" " + controllerAlias + " ")) {
                    // Same index rule as for output 1: the position just after the padded alias,
                    // or 0 when the alias is absent.
                    index = tagOn.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                tagOn = StringHelper.insertSubstring(tagOn, " " + newName + " ", index).trim();

                etSpeechTagOut2On.setText(tagOn);

                String tagOff = " " + etSpeechTagOut2Off.getText() + " ";

                int indexOff = 0;
                if(tagOff.contains(" " + controllerAlias + " ")){
                    indexOff = tagOff.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2;
                }

                tagOff = StringHelper.insertSubstring(tagOff, " " + newName + " ", indexOff).trim();

                etSpeechTagOut2Off.setText(tagOff);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut2(String prevName, String newName) {
                prevName = prevName.trim();
                newName = newName.trim();

                String tagOn = " " + etSpeechTagOut2On.getText().toString() + " ";
                tagOn = tagOn.replace(" " + prevName + " ", " " + newName + " ").trim();
                etSpeechTagOut2On.setText(tagOn);

                String tagOff = " " + etSpeechTagOut2Off.getText().toString() + " ";
                tagOff = tagOff.replace(" " + prevName + " ", " " + newName + " ").trim();
                etSpeechTagOut2Off.setText(tagOff);
            }
        };
    }

    /**
     * Commands are read for the active system only. An empty key leaves all command fields
     * unassigned, so getAllCommandsTitles returns empty lists.
     */
    private void initCommandsViews() {
        //получаем ключ активной системы
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        if(activeSystemKey.equals("")){
            return;
        }

        //инициализируем поля для команд канала 1
        initCommandsViewsOfChOut1(activeSystemKey);

        //инициализируем поля для команд канала 2
        initCommandsViewsOfChOut2(activeSystemKey);
    }

    private void initCommandsViewsOfChOut1(String systemKey){
        // Channel number 0 is output 1. If the channel is missing, both command fields stay null.
        Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel1 == null){
            return;
        }
        
        initEditTextChOut1CommandOn(systemKey, channel1);
        initEditTextChOut1CommandOff(systemKey, channel1);
    }

    private void initEditTextChOut1CommandOn(String systemKey, Channel channelOut1){
        chOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch1_command_on);

        // The key is built from the controller and the channel. It selects that channel's stored
        // commands within the given system.
        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);
        
        ChannelCommand_v2 channelCommandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, key), ChannelCommandType.OutOn);

        String alias;
        // A missing command or an empty alias falls back to the default "on" button text.
        if(channelCommandOn == null){
            alias = resources.getString(R.string.controllers_but_on);
        } else {
            if(channelCommandOn.getAlias().equals("")){
                alias = resources.getString(R.string.controllers_but_on);
            } else {
                alias = channelCommandOn.getAlias();
            }
        }

        chOut1CommandOn.setText(alias);
    }

    private void initEditTextChOut1CommandOff(String systemKey, Channel channelOut1){
        chOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch1_command_off);

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut1);
        ChannelCommand_v2 channelCommandOff = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, key), ChannelCommandType.OutOff);

        String alias;
        // A missing command or an empty alias falls back to the default "off" button text.
        if(channelCommandOff == null){
            alias = resources.getString(R.string.controllers_but_off);
        } else {
            if(channelCommandOff.getAlias().equals("")){
                alias = resources.getString(R.string.controllers_but_off);
            } else {
                alias = channelCommandOff.getAlias();
            }
        }

        chOut1CommandOff.setText(alias);
    }

    private void initCommandsViewsOfChOut2(String systemKey){
        // Channel number 1 is output 2. If the channel is missing, its command fields stay null.
        Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        if(channel2 == null){
            return;
        }

        initEditTextChOut2CommandOn(systemKey, channel2);
        initEditTextChOut2CommandOff(systemKey, channel2);
    }

    private void initEditTextChOut2CommandOn(String systemKey, Channel channelOut2){
        chOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch2_command_on);

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut2);
        ChannelCommand_v2 channelCommandOn = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, key), ChannelCommandType.OutOn);
        String alias;
        if(channelCommandOn == null){
            alias = resources.getString(R.string.controllers_but_on);
        } else {
            if(channelCommandOn.getAlias().equals("")){
                alias = resources.getString(R.string.controllers_but_on);
            } else {
                alias = channelCommandOn.getAlias();
            }
        }

        chOut2CommandOn.setText(alias);
    }

    private void initEditTextChOut2CommandOff(String systemKey, Channel channelOut2){
        chOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch2_command_off);

        String key = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channelOut2);
        ChannelCommand_v2 channelCommandOff = ChannelCommandsHelper.getCommandByType_v2(
                ChannelCommandsManager.getInstance().getCommandsOfChannel(systemKey, key), ChannelCommandType.OutOff);
        String alias;
        if(channelCommandOff == null){
            alias = resources.getString(R.string.controllers_but_off);
        } else {
            if(channelCommandOff.getAlias().equals("")){
                alias = resources.getString(R.string.controllers_but_off);
            } else {
                alias = channelCommandOff.getAlias();
            }
        }

        chOut2CommandOff.setText(alias);
    }

    /**
     * Called after the name fields are filled, because the default tags embed the current output
     * names.
     */
    private void initEditTextOfSpeechTags() {
        initEditTextSpeechTagOut1On();
        initEditTextSpeechTagOut1Off();
        initEditTextSpeechTagOut2On();
        initEditTextSpeechTagOut2Off();
    }

    private void initEditTextSpeechTagOut1On() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch1_speech_tag_on);

        // Parameter -101 holds output 1's on tag. If it is missing or its title is five spaces,
        // the default is alias, name and on suffix joined by spaces, such as "Hall Out1 " followed
        // by speechTagOn.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());

        String str;

        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + getOut1Name() + " " + speechTagOn;
        } else {
            str = param.getTitle();
        }
        // An empty stored title becomes a single space instead of an empty field.
        if(str.equals("")){
            str = " ";
        }

        etSpeechTagOut1On.setText(str);
    }

    private void initEditTextSpeechTagOut1Off() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch1_speech_tag_off);

        // Parameter -102 holds output 1's off tag, with the same fallback rules ending in the off
        // suffix.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());

        String str;

        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + getOut1Name() + " " + speechTagOff;
        } else {
            str = param.getTitle();
        }
        if(str.equals("")){
            str = " ";
        }

        etSpeechTagOut1Off.setText(str);
    }

    private void initEditTextSpeechTagOut2On() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch2_speech_tag_on);

        // Parameter -103 holds output 2's on tag, and its default uses output 2's name.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-103, controller.getParameters());

        String str;

        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + getOut2Name() + " " + speechTagOn;
        } else {
            str = param.getTitle();
        }

        if(str.equals("")){
            str = " ";
        }

        etSpeechTagOut2On.setText(str);
    }

    private void initEditTextSpeechTagOut2Off() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_dual_ps1606_ch2_speech_tag_off);

        // Parameter -104 holds output 2's off tag, and its default uses output 2's name with the
        // off suffix.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-104, controller.getParameters());

        String str;

        if(param == null || param.getTitle().equals("     ")){
            str = controller.getAlias() + " " + getOut2Name() + " " + speechTagOff;
        } else {
            str = param.getTitle();
        }

        if(str.equals("")){
            str = " ";
        }

        etSpeechTagOut2Off.setText(str);
    }

    //endregion Init

    //region Implementation of abstract methods

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // In hardware-disabled mode the spinners, delay fields and flag checkboxes were never
        // assigned, so nothing is read and an empty map is returned.
        if(hardwareParamsDisable){
            return new HashMap<>();
        }

        Map<Integer, Integer> allParameters = new HashMap<>();

        // The mode-of-controller parameter carries the flag bits taken from the three checkboxes.
        int modeBytes = getModeAndFlags();
        allParameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeBytes);

        // setParams adds the eight per-output values after the mode entry.
        setParams(allParameters);

        return allParameters;
    }

    /**
     * Builds a two-byte array with zero first and the flags byte second, and passes it to
     * Converter.byteArrayToInt with false.
     */
    private int getModeAndFlags(){
        byte byteValue = 0;

        //byte с битами доп. режимов работы
        byte flagsByte = getFlagsByte();

        return Converter.byteArrayToInt(new byte[]{byteValue, flagsByte}, false);
    }

    private byte getFlagsByte(){
        byte byteValue = 0;

        // The internet flag is set when its checkbox is unchecked, because the negation is passed.
        // The diode flag is set when its box is checked, and the scenarios flag when its box is
        // unchecked.
        byteValue = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(byteValue, !chbInternetControl.isChecked());

        byteValue = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(byteValue, chbDiode.isChecked());

        byteValue = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(byteValue, !chbScenarios.isChecked());

        return byteValue;
    }

    private void setParams(Map<Integer, Integer> allParameters) {
        // Keys 1 to 4 belong to output 1 and 5 to 8 to output 2, matching the numbers read in the
        // init methods.
        allParameters.put(1, getOut1TypeValue());
        allParameters.put(5, getOut2TypeValue());

        allParameters.put(2, getOut1DelayOnValue());
        allParameters.put(3, getOut1DelayOffValue());
        allParameters.put(4, getOut1InitValue());

        allParameters.put(6, getOut2DelayOnValue());
        allParameters.put(7, getOut2DelayOffValue());
        allParameters.put(8, getOut2InitValue());
    }

    private int getOut1TypeValue() {
        // triggerMode is false here, so bit 0 is always set and only the spinner position decides
        // bit 2. Position 0 gives 5 and position 1 gives 1.
        boolean triggerMode = false;
        int value = getValueOfSpinnerItem(chOut1Type);
        return getTypeValueBySpinnerValue(triggerMode, value);
    }

    private int getOut2TypeValue() {
        boolean triggerMode = false;
        int value = getValueOfSpinnerItem(chOut2Type);
        return getTypeValueBySpinnerValue(triggerMode, value);
    }

    private int getOut1DelayOnValue() {
        EditText et = chOut1DelayOn;
        // Converts the shown value back to tenths, for example "2.5" to 25.
        return getValueOfTimeEditTextItem(et);
    }

    private int getOut1DelayOffValue() {
        EditText et = chOut1DelayOff;
        return getValueOfTimeEditTextItem(et);
    }

    private int getOut1InitValue() {
        Spinner spinner = chOut1InitValue;
        int pos = getValueOfSpinnerItem(spinner);
        // The helper maps the spinner position back to a stored value, reversing the
        // getPositionByInitValue conversion done at load time.
        return ControllersParametersHelper.getInitValueByPosition(pos);
    }

    private int getOut2DelayOnValue() {
        EditText et = chOut2DelayOn;
        return getValueOfTimeEditTextItem(et);
    }

    private int getOut2DelayOffValue() {
        EditText et = chOut2DelayOff;
        return getValueOfTimeEditTextItem(et);
    }

    private int getOut2InitValue() {
        Spinner spinner = chOut2InitValue;
        int pos = getValueOfSpinnerItem(spinner);
        return ControllersParametersHelper.getInitValueByPosition(pos);
    }

    private int getValueOfSpinnerItem(Spinner spinner){
        // Returns the selected position, not the item text. The callers translate it themselves.
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses the text as a double, multiplies by 10 and truncates toward zero, so "2.5" gives 25.
     * Empty or non-numeric text makes Double.valueOf throw NumberFormatException, which is logged,
     * and 0 is returned.
     */
    private int getValueOfTimeEditTextItem(EditText et) {
        String textStr = et.getText().toString();

        int valueInt = 0;

        try {
            valueInt = (int)(Double.valueOf(textStr) * 10);
        }
        catch (NumberFormatException ex){
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().
                    addLog(TAG_LOG + "getOut1DelayOnValue() NumberFormatException valueStr = " + textStr + ", exception = " + ex);
        }

        return valueInt;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // The view keeps no pending request, so it always reports that it is not waiting for
        // parameters.
        return false;
    }

    /**
     * Incoming parameters are ignored. Like the time, channel-state and group callbacks below,
     * this view does nothing with them.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> incomingParams) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedEventDatas) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Gathers the text parameters: -1 and -2 for the output names, the speech status, the connect
     * and disconnect tags, and -101 to -104 for the output tags. Every field read here is filled
     * in both hardware modes, so this method has no early return.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> map = new HashMap<>();

        //для title-ов каналов
        map.put(-1, getOut1Name());
        map.put(-2, getOut2Name());

        //для status speech
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        //для тэгов connect и disconnect
        map.putAll(getSpeechTagsOfConnection());

        //для тэгов каналов по режиму
        map.putAll(getSpeechTagsOfChannelsByMode());

        return map;
    }

    private String getOut1Name(){
        return chOut1Name.getText().toString();
    }

    private String getOut2Name(){
        return chOut2Name.getText().toString();
    }

    //для status speech
    private String getParamValueSpeechEnable(){
        // The speech status is written as one of these two fixed strings.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> map = new HashMap<>();

        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return map;
    }

    private String getSpeechTagConnected(){
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected(){
        return etSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannelsByMode(){
        Map<Integer, String> map = new HashMap<>();

        map.put(-101, getSpeechTagOut1On());
        map.put(-102, getSpeechTagOut1Off());
        map.put(-103, getSpeechTagOut2On());
        map.put(-104, getSpeechTagOut2Off());

        return map;
    }

    private String getSpeechTagOut1On(){
        return etSpeechTagOut1On.getText().toString();
    }

    private String getSpeechTagOut1Off(){
        return etSpeechTagOut1Off.getText().toString();
    }

    private String getSpeechTagOut2On(){
        return etSpeechTagOut2On.getText().toString();
    }

    private String getSpeechTagOut2Off(){
        return etSpeechTagOut2Off.getText().toString();
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This view supplies no allowable channel values, so an empty map is returned.
        return new LinkedHashMap<>();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Keys 0 and 1 are the channel numbers used with getChannelByNumb. Each list holds the on
        // alias then the off alias, or is empty when those fields were never assigned.
        Map<Integer, ArrayList<String>> map = new HashMap<>();

        map.put(0, getChOut1CommandsTitles());
        map.put(1, getChOut2CommandsTitles());

        return map;
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // The field is updated first, so later name edits insert the output name next to the new
        // alias.
        controllerAlias = newAlias;

        // An empty previous alias means the new alias is put in front of all six tags. Otherwise
        // the old alias is replaced as a whole word in each of them.
        if (prevAlias.equals("")) {
            //добаляем новый alias в строки тэгов подключения и отключение
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        }
        //в противном случае -> заменяем предыдущий alias на вновь набираемый в строках тэгов подключения и отключения
        else {
            //заменяем предыдущий alias на вновь набираемый в строках тэгов подключения и отключения
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            //добаляем новый alias в строки тэгов (в префикс тэгов)
            String tag = "";
            // Puts the alias and a space in front of the existing text, so "connected" becomes
            // "Hall connected". If an exception occurs, it is logged and the tags already changed
            // keep their new text.
            tag = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tag);

            tag = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tag);

            tag = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(tag);

            tag = newAlias + " " + etSpeechTagOut1Off.getText().toString();
            etSpeechTagOut1Off.setText(tag);

            tag = newAlias + " " + etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(tag);

            tag = newAlias + " " + etSpeechTagOut2Off.getText().toString();
            etSpeechTagOut2Off.setText(tag);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevName, String newName) {
        try {
            //убираем лишние пробелы
            prevName = prevName.trim();
            newName = newName.trim();

            String tag = " " + etSpeechTagConnected.getText().toString() + " ";
            // The padding and trimming match only whole words. For example, " Hall connected "
            // with "Hall" replaced by "Home" becomes "Home connected".
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagConnected.setText(tag);

            tag = " " + etSpeechTagDisconnected.getText().toString() + " ";
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagDisconnected.setText(tag);

            tag = " " + etSpeechTagOut1On.getText().toString() + " ";
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagOut1On.setText(tag);

            tag = " " + etSpeechTagOut1Off.getText().toString() + " ";
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagOut1Off.setText(tag);

            tag = " " + etSpeechTagOut2On.getText().toString() + " ";
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagOut2On.setText(tag);

            tag = " " + etSpeechTagOut2Off.getText().toString() + " ";
            tag = tag.replace(" " + prevName + " ", " " + newName + " ").trim();
            etSpeechTagOut2Off.setText(tag);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    private ArrayList<String> getChOut1CommandsTitles(){
        ArrayList<String> commands = new ArrayList<>();
        // Returns an empty list when either command field is null, that is, when initCommandsViews
        // skipped this output. Otherwise the list is the on alias followed by the off alias.
        if(chOut1CommandOn == null || chOut1CommandOff == null){
            return commands;
        }
        commands.add(chOut1CommandOn.getText().toString());
        commands.add(chOut1CommandOff.getText().toString());

        return commands;
    }

    private ArrayList<String> getChOut2CommandsTitles(){
        ArrayList<String> commands = new ArrayList<>();
        // Same rule for output 2: an empty list unless both command fields were assigned.
        if(chOut2CommandOn == null || chOut2CommandOff == null){
            return commands;
        }
        commands.add(chOut2CommandOn.getText().toString());
        commands.add(chOut2CommandOff.getText().toString());

        return commands;
    }

    //endregion Implementation of abstract methods

    /**
     * @param value Значение конкретное пользователем (0 - импульсный, 1 - триггер)
     */
    private int getTypeValueBySpinnerValue(boolean isTriggerMode, int value){
        // Bit 0 (value 1) is set when not in trigger mode, and bit 2 (value 4) when the spinner
        // value is 0. So (false, 0) gives 5, (false, 1) gives 1, (true, 0) gives 4 and (true, 1)
        // gives 0.
        int typeValue = 0;

        //бит под номером 0 устанавливается, если это не режим триггера
        if(!isTriggerMode){
            typeValue |= 1;
        }

        //бит под номером 2, устанавливается если значение 0
        if(value == 0){
            typeValue |= 4;
        }

        return typeValue;
    }
}
