package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.control.ui_listeners.ColorPickerListener;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RgbDimmer4Helper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.modes.LedHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.types.rgb.RgbHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements ColorPickerListener so the dialog opened from a channel's colour swatch reports back
 * through onColorPicked or onColorPickingCanceled. The inherited hardwareParamsDisable flag
 * decides whether the hardware settings (mode spinner, control checkboxes, start levels) are shown
 * and whether any hardware parameters are returned.
 */
public class RgbDimmer4ParametersView extends ControllerParametersViewBase implements ColorPickerListener {

    private static final String TAG = "1m_cRgbDimmer4ParametersView";
    /**
     * Prefix for every log line this class writes through MivoLinLogWriter, followed by the method
     * name and the exception text.
     */
    private static final String TAG_LOG = "RgbDimmer4ParametersView ";

    /**
     * Root of the inflated layout. Some lookups go through it and others through this view's own
     * findViewById, which also finds these children because mainView is added as a child in
     * initViews.
     */
    private View mainView;
    private EditText dimmerCh1Name;
    private EditText dimmerCh2Name;
    private EditText dimmerCh3Name;
    private EditText dimmerCh4Name;
    private LinearLayout llColorForDisplayDimmerCh1;
    private LinearLayout llColorForDisplayDimmerCh2;
    private LinearLayout llColorForDisplayDimmerCh3;
    private LinearLayout llColorForDisplayDimmerCh4;
    /**
     * Resources of the hosting context. initObjects sets this first because the spinner adapter,
     * the default channel names and speechTagSetValue all read from it.
     */
    private Resources r;
    private TextView tvInitValueDimmerCh1;
    private TextView tvInitValueDimmerCh2;
    private TextView tvInitValueDimmerCh3;
    private TextView tvInitValueDimmerCh4;
    private SeekBar sbDimmerCh1;
    private SeekBar sbDimmerCh2;
    private SeekBar sbDimmerCh3;
    private SeekBar sbDimmerCh4;
    /**
     * Mode spinner. Position 0 means dimmer mode and any other position means RGB mode, both when
     * toggling sections and when building the saved maps.
     */
    private Spinner spMode;

    /**
     * Spinner position and mode code agree only at 0: position 0 maps to code 0 (dimmers), and
     * every other position maps to code 1.
     */
    private static final int POSITION_MODE_DIMMERS = 0;

    /**
     * -1 means no picker request is pending. onColorPicked and onColorPickingCanceled both reset
     * it to -1 after each dialog.
     */
    private int chNumberForPickColor = -1; // номер канала, для которого выбираем цвет и в зависимости от которого цвет установится его отображению на экране
    private ArrayAdapter<String> arrayAdapterRgbMode; // адаптер для того чтобы заполнить спинер

    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    /**
     * Read by the channel-name watchers to find where a new channel name goes inside a speech
     * phrase. onControllerAliasChanged keeps it current.
     */
    private String controllerAlias; // имя контроллера
    /**
     * Localized trailing words of a default per-channel speech phrase, which is built as alias,
     * channel name and this string joined by spaces.
     */
    private String speechTagSetValue;
    /**
     * Its checked state shows or hides every speech-phrase row and is saved as speech_enable or
     * speech_disable.
     */
    private CheckBox chbSpeechStatus;
   private EditText etSpeechTagConnected;
   private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagRedSetValue; // в Ui параметрах сохраняются в параметрах = -109 (out 1), -110 (out 2)
    private EditText etSpeechTagGreenSetValue;
    private EditText etSpeechTagBlueSetValue;
    private EditText etSpeechTagOut4SetValue;
    /**
     * Visibility checkboxes for channels 1–4, read from stored parameters and saved as visible or
     * gone under keys -14 to -17.
     */
    private CheckBox chbVisibilityCh1;
    private CheckBox chbVisibilityCh2;
    private CheckBox chbVisibilityCh3;
    private CheckBox chbVisibilityCh4;

    /**
     * Reference to this view for the anonymous listeners, where plain this would mean the listener
     * object. It is passed to showColorPickerDialog so the result comes back to onColorPicked.
     */
    private RgbDimmer4ParametersView thisView;
    /**
     * Host callback whose only use here is opening the colour picker dialog for a clicked swatch.
     */
    private ControllerParametersViewListener controllerParametersViewListener;

    public RgbDimmer4ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup
    , Controller controller, ControllerParametersViewListener controllerParametersViewListener
    , Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        this.controllerParametersViewListener = controllerParametersViewListener;
        thisView = this;

        // initObjects must run first, because initViews needs the spinner adapter, the resources
        // and speechTagSetValue that it prepares.
        initObjects();
        initViews();
    }

    private void initObjects(){
        r = getContext().getResources();
        initSpinnerAdapterRelayMode();

        speechTagSetValue = r.getString(R.string.speech_tag_set_value);

        // получаем имя контроллера
        controllerAlias = controller.getAlias();
    }

    private void initSpinnerAdapterRelayMode() {
        // The entry order must keep dimmer mode at position 0, because positions are turned into
        // mode codes by comparing them with POSITION_MODE_DIMMERS.
        ArrayList<String> rgbMode = new ArrayList<>(Arrays.asList(r.getStringArray(R.array.rgb_mode)));
        arrayAdapterRgbMode = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, rgbMode);
        arrayAdapterRgbMode.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initViews(){
        // Inflated with attachToRoot false and then added with addView, so mainView is the
        // inflated root itself rather than the parent group.
        mainView = inflater.inflate(R.layout.controller_parameters_view_rgb_dimmer4, parentViewGroup, false);
        addView(mainView);

        // The spinner is set up even when hardware settings are hidden, because getAllUiParameters
        // reads its position in every case.
        initSpinnerRgbMode(); // так же ставит обработчик на изменение

        // With hardware settings disabled, the mode, control and scenario rows are hidden and
        // their checkboxes stay unassigned. getAllControllerParameters returns early in that case,
        // so getFlagsByte never reads them.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.sp_params_rgb_dimmer_mode_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_rgb_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        initCheckBoxSpeech(); // так же ставит обработчик на изменение
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initEditTextDimmerCh1Name();
        initEditTextDimmerCh2Name();
        initEditTextDimmerCh3Name();
        initEditTextDimmerCh4Name();

        // Only here, with the spinner hidden, is the visible section chosen from the stored mode
        // parameter; otherwise the spinner's selection listener chooses it.
        if(hardwareParamsDisable) {
            showParamsByMode();
        }

        // These run after the name fields are filled, because each default phrase embeds the
        // matching channel name read from those fields.
        initEditTextSpeechTagRedSetValue();
        initEditTextSpeechTagGreenSetValue();
        initEditTextSpeechTagBlueSetValue();
        initEditTextSpeechTagOut4SetValue();

        initChbVisibility();

        // Channel 4 is set up regardless of mode, unlike channels 1–3, which showDimmerMode sets
        // up. The swatch and label come first because the seekbar reads the swatch colour for its
        // gradient and hands the label to its listener.
        initViewColorForDisplayCh4();
        initTvInitValueCh4();
        initSeekBarInitValueCh4();

        // Applies the app fonts to the views under mainView once every widget has its initial
        // text.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initChbVisibility() {
        initChbVisibilityCh1();
        initChbVisibilityCh2();
        initChbVisibilityCh3();
        initChbVisibilityCh4();
    }

    private void initChbVisibilityCh1() {
        chbVisibilityCh1 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch1);
        // The channel index passed to isChannelVisible runs from 0 to 3 for channels 1 to 4.
        boolean isVisible = RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 0);
        chbVisibilityCh1.setChecked(isVisible);
    }

    private void initChbVisibilityCh2() {
        chbVisibilityCh2 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch2);
        boolean isVisible = RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 1);
        chbVisibilityCh2.setChecked(isVisible);
    }

    private void initChbVisibilityCh3() {
        chbVisibilityCh3 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch3);
        boolean isVisible = RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 2);
        chbVisibilityCh3.setChecked(isVisible);
    }

    private void initChbVisibilityCh4() {
        chbVisibilityCh4 = (CheckBox) findViewById(R.id.chb_params_rgb_dimmer_visibility_ch4);
        boolean isVisible = RgbDimmer4Helper.getInstance().isChannelVisible(controller.getParameters(), 3);
        chbVisibilityCh4.setChecked(isVisible);
    }

    private void showParamsByMode(){
        // This is only called when hardware settings are disabled, so getRgbMode takes the
        // stored-parameter path. Codes other than 0 and 1 hide both sections.
        int mode = getRgbMode();

        // 0 - режим диммеров, 1 - режим RGB
        switch (mode){
            case 1 : showRgbMode(); break;
            case 0 : showDimmerMode(); break;
            default: hideParamsOfAllModes();
        }
    }

    private void hideParamsOfAllModes(){
        // Used for unknown mode codes and when the controller has no mode parameter at all.
        findViewById(R.id.params_rgb_mode).setVisibility(View.GONE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    private void initSpinnerRgbMode(){
        spMode = (Spinner) mainView.findViewById(R.id.sp_params_rgb_dimmer_mode);

        // Returns before the adapter and the listener are set when there is no mode parameter, so
        // in that case the spinner never toggles the dimmer or RGB section.
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(modeParam == null) return;

        // Extracts the mode byte from the combined mode-and-flags value and uses it directly as
        // the spinner position.
        byte mode = ControllersParametersHelper.getModeByte(modeParam.getValue());
        initSpinner(spMode, arrayAdapterRgbMode, mode);

        // Attached after the initial selection. Selecting position 0 rebuilds the channel 1–3
        // widgets through showDimmerMode, and any other position shows the RGB section.
        spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if(selectedItemPosition == POSITION_MODE_DIMMERS) showDimmerMode();
                else showRgbMode();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void initSpinner(Spinner sp, ArrayAdapter<String> arrayAdapter, int selectedPos) {
        sp.setAdapter(arrayAdapter);
        // Out-of-range positions fall back to 0: with an adapter of N entries, a stored mode byte
        // of N or more selects dimmer mode.
        if(selectedPos >= arrayAdapter.getCount()) selectedPos = 0;
        sp.setSelection(selectedPos);
    }

    /**
     * Runs on each dimmer selection, so the channel 1–3 widgets are rebuilt every time. Switching
     * back to dimmers reloads the stored colours and start levels, replacing values the user had
     * picked but not saved.
     */
    private void showDimmerMode() {
        findViewById(R.id.params_rgb_mode).setVisibility(View.GONE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.VISIBLE);

        // Within each channel the swatch is set before the seekbar, whose gradient ends at the
        // swatch colour, and the label before the seekbar, whose listener keeps the label
        // reference.
        initViewColorForDisplayCh1();
        initTvInitValueCh1();
        initSeekBarInitValueCh1();

        initViewColorForDisplayCh2();
        initTvInitValueCh2();
        initSeekBarInitValueCh2();

        initViewColorForDisplayCh3();
        initTvInitValueCh3();
        initSeekBarInitValueCh3();
    }

    private void initViewColorForDisplayCh1(){
        // Tip: Ui цвет мы тоже получаем из параметров
        llColorForDisplayDimmerCh1 = mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch1_color_for_display);

        // The colour is read from the manager's copy of the controller with the same identifier,
        // not from the controller being edited. If the manager has no such copy, or the copy lacks
        // parameter -10, the swatch keeps its layout colour.
        Controller controllerWithUiParams = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(controller != null && controllerWithUiParams != null) { // цвет мы получим только если controllerWithUiParams != null
            ControllersParameter colorParam = ControllersParametersHelper.getParamByNumber(-10, controllerWithUiParams.getParameters());
            if (colorParam != null) llColorForDisplayDimmerCh1.setBackgroundColor(colorParam.getValue());
        }

        // A click records channel index 0 as the picker target and opens the dialog starting from
        // the swatch's current colour.
        llColorForDisplayDimmerCh1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chNumberForPickColor = 0;
                controllerParametersViewListener.showColorPickerDialog(
                        thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1), 100);
            }
        });
    }

    private void initSeekBarInitValueCh1(){
        // With hardware settings disabled, the start-level row is hidden and sbDimmerCh1 stays
        // unassigned; onColorPicked then recolours only the swatch.
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch1_init_value_container).setVisibility(View.GONE);
            return; // колбэки задавать не нужно потому что мы не заполняем изначальные значения и при сохранении они и не считываются
        }

        sbDimmerCh1 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch1);
        // The range 0..255 matches the clamp in onStopTrackingTouch, and a missing parameter 1
        // starts the bar at 0.
        sbDimmerCh1.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());

        sbDimmerCh1.setProgress(initValue);

        // задаем бекграунд который отражает диапазон изменения - от черного до назначенного цвета
        int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1);
        // The gradient runs from black to the swatch colour, so the bar previews the channel's
        // brightness range.
        ViewHelper.setBackground(sbDimmerCh1, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(backgroundColor));

        // The label field must already be assigned here, since the listener keeps this reference;
        // a null label would make every later update a no-op.
        sbDimmerCh1.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh1));
    }

    private void initViewColorForDisplayCh2(){
        // Tip: Ui цвет мы тоже получаем из параметров
        llColorForDisplayDimmerCh2 = mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch2_color_for_display);

        // Same lookup as channel 1, using colour parameter -11 with the same fallback to the
        // layout colour.
        Controller controllerWithUiParams = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(controllerWithUiParams != null) { // цвет мы получим только если controllerWithUiParams != null
            ControllersParameter colorParam = ControllersParametersHelper.getParamByNumber(-11
                    , controllerWithUiParams.getParameters());
            if(colorParam != null) {
                llColorForDisplayDimmerCh2.setBackgroundColor(colorParam.getValue());
            }

        }

        llColorForDisplayDimmerCh2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Index 1 marks the second channel as the picker target for onColorPicked.
                chNumberForPickColor = 1;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2), 100);
            }
        });
    }

    private void initSeekBarInitValueCh2(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch2_init_value_container).setVisibility(View.GONE);
            return; // колбэки задавать не нужно потому что мы не заполняем изначальные значения и при сохранении они и не считываются
        }

        sbDimmerCh2 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch2);
        sbDimmerCh2.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());

        sbDimmerCh2.setProgress(initValue);

        // задаем бекграунд который отражает диапазон изменения - от черного до назначенного цвета
        int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2);
        ViewHelper.setBackground(sbDimmerCh2, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(backgroundColor));

        // Parameter 2 holds this channel's start level, and getAllControllerParameters saves it
        // only in dimmer mode.
        sbDimmerCh2.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh2));
    }

    private void initViewColorForDisplayCh3(){
        // Tip: Ui цвет мы тоже получаем из параметров
        llColorForDisplayDimmerCh3 = mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch3_color_for_display);

        // Same lookup as channel 1, using colour parameter -12.
        Controller controllerWithUiParams = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(controllerWithUiParams != null){
            ControllersParameter colorParam = ControllersParametersHelper.getParamByNumber(-12
                    , controllerWithUiParams.getParameters());
            if(colorParam != null) {
                llColorForDisplayDimmerCh3.setBackgroundColor(colorParam.getValue());
            }

        }

        llColorForDisplayDimmerCh3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Index 2 marks the third channel as the picker target.
                chNumberForPickColor = 2;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3), 100);
            }
        });
    }

    private void initSeekBarInitValueCh3(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch3_init_value_container).setVisibility(View.GONE);
            return; // колбэки задавать не нужно потому что мы не заполняем изначальные значения и при сохранении они и не считываются
        }

        sbDimmerCh3 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch3);
        sbDimmerCh3.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());

        sbDimmerCh3.setProgress(initValue);

        // задаем бекграунд который отражает диапазон изменения - от черного до назначенного цвета
        int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3);
        ViewHelper.setBackground(sbDimmerCh3, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(backgroundColor));

        sbDimmerCh3.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh3));
    }

    private void initViewColorForDisplayCh4(){
        // Tip: Ui цвет мы тоже получаем из параметров
        llColorForDisplayDimmerCh4 = mainView.findViewById(R.id.ll_params_rgb_dimmer_mode_ch4_color_for_display);

        // Same lookup as channel 1, using colour parameter -13 for the fourth channel, which is
        // configured in both modes.
        Controller controllerWithUiParams = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
        if(controllerWithUiParams != null){
            ControllersParameter colorParam = ControllersParametersHelper.getParamByNumber(-13
                    , controllerWithUiParams.getParameters());
            if(colorParam != null) {
                llColorForDisplayDimmerCh4.setBackgroundColor(colorParam.getValue());
            }

        }

        llColorForDisplayDimmerCh4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Index 3 marks the fourth channel as the picker target.
                chNumberForPickColor = 3;
                controllerParametersViewListener.showColorPickerDialog(thisView, ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4), 100);
            }
        });
    }

    /**
     * Parameter 4 holds the fourth output's start level, which getAllControllerParameters saves in
     * both modes whenever hardware settings are enabled.
     */
    private void initSeekBarInitValueCh4(){
        if(hardwareParamsDisable) {
            mainView.findViewById(R.id.params_rgb_ch4_init_value_container).setVisibility(View.GONE);
            return; // колбэки задавать не нужно потому что мы не заполняем изначальные значения и при сохранении они и не считываются
        }

        sbDimmerCh4 = (SeekBar) mainView.findViewById(R.id.sb_rgb_dimmer_init_value_ch4);
        sbDimmerCh4.setMax(255);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());

        sbDimmerCh4.setProgress(initValue);

        // задаем бекграунд который отражает диапазон изменения - от черного до назначенного цвета
        int backgroundColor = ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4);
        ViewHelper.setBackground(sbDimmerCh4, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(backgroundColor));

        sbDimmerCh4.setOnSeekBarChangeListener(new MyOnSeekBarChangeListener(tvInitValueDimmerCh4));
    }

    private void initTvInitValueCh1() {
        tvInitValueDimmerCh1 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch1_init_value);

        // The label shows the stored parameter 1 value converted by LedHelper, or the conversion
        // of 0 when the parameter is absent, so it agrees with the seekbar's starting progress.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(1
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());
        updateLabelInitValue(tvInitValueDimmerCh1, initValue);
    }

    private void initTvInitValueCh2() {
        tvInitValueDimmerCh2 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch2_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(2
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());
        updateLabelInitValue(tvInitValueDimmerCh2, initValue);
    }

    private void initTvInitValueCh3() {
        tvInitValueDimmerCh3 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch3_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());
        updateLabelInitValue(tvInitValueDimmerCh3, initValue);
    }

    private void initTvInitValueCh4() {
        tvInitValueDimmerCh4 = (TextView) mainView.findViewById(R.id.tv_params_rgb_ch4_init_value);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4
                , controller.getParameters());
        int initValue = (param == null ? 0 : param.getValue());
        updateLabelInitValue(tvInitValueDimmerCh4, initValue);
    }

    /**
     * Null labels are skipped. The text is LedHelper's UI conversion of the raw 0..255 value
     * followed by a percent sign, and a failing setText is logged rather than thrown.
     */
    private void updateLabelInitValue(TextView tvDimmer, int progress){
        if(tvDimmer == null) return;

        String text = LedHelper.convertChannelValueFromModelToUi(progress)+"%";
        try {
            tvDimmer.setText(text);
        }catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "updateLabelInitValue() Exception = "+ex);
        }
    }

    private void showRgbMode() {
        // Shows the RGB section and hides the dimmer section; the fourth-channel controls stay
        // visible either way.
        findViewById(R.id.params_rgb_mode).setVisibility(View.VISIBLE);
        findViewById(R.id.params_dimmer_mode).setVisibility(View.GONE);
    }

    private void initCheckBoxInternetControl() {
        // The checkbox mirrors the internet-control bit of the stored mode value, and getFlagsByte
        // writes the inverse back as a disable flag.
        chbInternetControl = mainView.findViewById(R.id.params_rgb_internet_control);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = ControllersParametersHelper.isEnableInternetControl(modeParamValue);

        chbInternetControl.setChecked(enable);
    }

    private void initCheckBoxModbusControl() {
        // The checked state comes from isEnableModBusControl and is written back through
        // addDiodeOnOffFlagToFlagsByte in getFlagsByte.
        chbModBusControl = mainView.findViewById(R.id.params_rgb_modbus_control);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = ControllersParametersHelper.isEnableModBusControl(modeParamValue);

        chbModBusControl.setChecked(enable);
    }

    private void initTextViewIp() {

        // Shows the address the manager reports for this controller in the home network, prefixed
        // with IP and a space.
        String ip = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView) mainView.findViewById(R.id.params_rgb_ip)).setText(ip);
    }


    private void initCheckBoxScenarios() {
        // The checkbox mirrors the scenarios bit of the stored mode value; getFlagsByte writes the
        // inverse back as a disable flag.
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        int modeParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enable = ControllersParametersHelper.isEnableScenarios(modeParamValue);

        chbScenarios.setChecked(enable);
    }

    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean enable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enable);

        // Initial visibility is applied before the listener is attached, so setChecked here never
        // triggers the voice-notification warning.
        setVisibilityForAllSpeechElements(enable ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Warns only when speech is switched on while voice notifications are off in the
                // app preferences.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        String def = AppCore.getContext().getString(R.string.speech_tag_connected);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED
                , controller.getParameters());
        // A title of exactly five spaces counts as unset, the same as a missing parameter. In that
        // case the phrase becomes the controller alias, a space and the localized connected words.
        String tag = (param == null || param.getTitle().equals("     ") ? controller.getAlias()+" "+def : param.getTitle());
        etSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        String def = AppCore.getContext().getString(R.string.speech_tag_disconnected);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED
                , controller.getParameters());
        // Same fallback as the connected phrase, using the localized disconnected words instead.
        String tag = (param == null || param.getTitle().equals("     ") ? controller.getAlias()+" "+def : param.getTitle());

        etSpeechTagDisconnected.setText(tag);
    }

    /**
     * Covers both connection phrases, the explanation text and all four per-channel phrases, so
     * the speech checkbox shows or hides every speech input at once.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.ll_rgb_dimmer_channel_red_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_green_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_blue_speech_tag_container).setVisibility(visibility);
        findViewById(R.id.ll_rgb_dimmer_channel_out4_speech_tag_container).setVisibility(visibility);
    }

    private void initEditTextDimmerCh1Name() {
        dimmerCh1Name = (EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch1_name);

        try {
            String def = r.getString(R.string.rgb_dimmer_channel1);

            // Falls back to the localized default name unless channel 0 exists and has a non-empty
            // name. Any exception leaves the field empty and is logged.
            if (controller.getChannel(0) != null) {
                String nameFromParams = controller.getChannel(0).getName();
                if (nameFromParams != null && !nameFromParams.equals("")) def = nameFromParams;
            }

            dimmerCh1Name.setText(def);
        }catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh1Name() Exception = "+ex);
            dimmerCh1Name.setText("");
        }

        // etFocusChangeListener comes from the base class and is shared by the name fields and the
        // per-channel phrase fields.
        dimmerCh1Name.setOnFocusChangeListener(etFocusChangeListener);

        // The watcher is added after the initial setText, so filling the field here does not fire
        // it while the speech phrase fields are still unassigned.
        dimmerCh1Name.addTextChangedListener(createTextWatcherForNameOfCh1());
    }

    private TextWatcher createTextWatcherForNameOfCh1() {
        // Keeps channel 1's speech phrase in step with the channel name on every edit of the name
        // field.
        return new TextWatcher() {
            String prevAlias = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text before each change, so afterTextChanged can tell a first
                // insertion into an empty field from an edit.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newAlias = s.toString();

                // Example, typing from an empty field: the keystroke a sees an empty previous text
                // and inserts the word a; the next keystroke b sees a and replaces the word a with
                // ab.
                if (prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String tag = " "+ etSpeechTagRedSetValue.getText()+" ";
                // Pads the phrase with spaces so the alias only matches as a whole word. The name
                // goes right after the alias, or at the start if the alias is absent. Example:
                // alias Hall and phrase Hall on, padded to " Hall on ", match at 0, so pos = 0 + 4
                // + 2 = 6, just past "Hall ".
                int pos = (!tag.contains(" "+controllerAlias+" ")
                        ? 0
                        : tag.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2); // +2 - это пробелы до и после
                tag = StringHelper.insertSubstring(tag
                        , " "+newAlias+" "
                        , pos);
                // Trimming removes the padding spaces at both ends after the insertion.
                tag = tag.trim();

                etSpeechTagRedSetValue.setText(tag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String tag = " "+ etSpeechTagRedSetValue.getText().toString()+" ";
                // Whole-word replacement: with previous name Lamp and new name Light, " Hall Lamp
                // set " becomes " Hall Light set ". A word such as Lamps is left alone because no
                // space follows Lamp inside it.
                tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
                tag = tag.trim();

                etSpeechTagRedSetValue.setText(tag);
            }
        };
    }

    private void initEditTextDimmerCh2Name() {
        dimmerCh2Name = (EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch2_name);

        try {
            String def = r.getString(R.string.rgb_dimmer_channel2);

            if (controller.getChannel(1) != null) {
                String nameFromParams = controller.getChannel(1).getName();
                if (nameFromParams != null && !nameFromParams.equals("")) def = nameFromParams;
            }
            // The default or stored name is set before the watcher is attached, so this does not
            // touch the green phrase.
            dimmerCh2Name.setText(def);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh1Name() Exception = " + ex);
            dimmerCh2Name.setText("");
        }

        dimmerCh2Name.setOnFocusChangeListener(etFocusChangeListener);

        dimmerCh2Name.addTextChangedListener(createTextWatcherForNameOfCh2());
    }
    private TextWatcher createTextWatcherForNameOfCh2() {
        // Same logic as the channel 1 watcher, applied to the green phrase field.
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

                // Empty previous text means insert after the alias; otherwise the old name is
                // replaced as a whole word.
                if (prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String tag = " "+ etSpeechTagGreenSetValue.getText()+" ";
                int pos = (!tag.contains(" "+controllerAlias+" ")
                        ? 0
                        : tag.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2); // +2 - это пробелы до и после
                tag = StringHelper.insertSubstring(tag
                        , " "+newAlias+" "
                        , pos);
                tag = tag.trim();

                etSpeechTagGreenSetValue.setText(tag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String tag = " "+ etSpeechTagGreenSetValue.getText().toString()+" ";
                tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
                tag = tag.trim();

                etSpeechTagGreenSetValue.setText(tag);
            }
        };
    }

    private void initEditTextDimmerCh3Name() {
        dimmerCh3Name = (EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch3_name);

        try{
            String def = r.getString(R.string.rgb_dimmer_channel3);

            if(controller.getChannel(2) != null) {
                String nameFromParams = controller.getChannel(2).getName();
                if (nameFromParams != null && !nameFromParams.equals("")) def = nameFromParams;
            }

            // The default or stored name is set before the watcher is attached, so this does not
            // touch the blue phrase.
            dimmerCh3Name.setText(def);
        }catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh3Name() Exception = "+ex);
            dimmerCh3Name.setText("");
        }

        dimmerCh3Name.setOnFocusChangeListener(etFocusChangeListener);

        dimmerCh3Name.addTextChangedListener(createTextWatcherForNameOfCh3());
    }

    private void initEditTextDimmerCh4Name() {
        dimmerCh4Name = (EditText) mainView.findViewById(R.id.params_rgb_dimmer_ch4_name);

        try{
            String def = r.getString(R.string.rgb_dimmer_channel4);

            if(controller.getChannel(3) != null) {
                String nameFromParams = controller.getChannel(3).getName();
                if (nameFromParams != null && !nameFromParams.equals("")) def = nameFromParams;
            }

            // The default or stored name is set before the watcher is attached, so this does not
            // touch the fourth output's phrase.
            dimmerCh4Name.setText(def);
        }catch (Exception ex){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextDimmerCh4Name() Exception = "+ex);
            dimmerCh4Name.setText("");
        }

        dimmerCh4Name.setOnFocusChangeListener(etFocusChangeListener);

        dimmerCh4Name.addTextChangedListener(createTextWatcherForNameOfCh4());
    }

    private TextWatcher createTextWatcherForNameOfCh3() {
        // Same logic as the channel 1 watcher, applied to the blue phrase field.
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

                if (prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String tag = " "+ etSpeechTagBlueSetValue.getText()+" ";
                int pos = (!tag.contains(" "+controllerAlias+" ")
                        ? 0
                        : tag.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2); // +2 - это пробелы до и после
                tag = StringHelper.insertSubstring(tag
                        , " "+newAlias+" "
                        , pos);
                tag = tag.trim();

                etSpeechTagBlueSetValue.setText(tag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String tag = " "+ etSpeechTagBlueSetValue.getText().toString()+" ";
                tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
                tag = tag.trim();

                etSpeechTagBlueSetValue.setText(tag);
            }
        };
    }

    private TextWatcher createTextWatcherForNameOfCh4() {
        // Same logic as the channel 1 watcher, applied to the fourth output's phrase field.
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

                if (prevAlias.equals("")) addNewAliasToSpeechTagsOfOut1(newAlias);
                else replacePrevAliasByNewAliasInSpeechTagsOfOut1(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut1(String newAlias){
                String tag = " "+ etSpeechTagOut4SetValue.getText()+" ";
                int pos = (!tag.contains(" "+controllerAlias+" ")
                        ? 0
                        : tag.indexOf(" "+controllerAlias+" ")+controllerAlias.length()+2); // +2 - это пробелы до и после
                tag = StringHelper.insertSubstring(tag
                        , " "+newAlias+" "
                        , pos);
                tag = tag.trim();

                etSpeechTagOut4SetValue.setText(tag);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut1(String prevAlias, String newAlias){
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();

                String tag = " "+ etSpeechTagOut4SetValue.getText().toString()+" ";
                tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
                tag = tag.trim();

                etSpeechTagOut4SetValue.setText(tag);
            }
        };
    }

    private void initEditTextSpeechTagRedSetValue() {
        etSpeechTagRedSetValue = (EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_red_speech_tag);

        // Stored under key -109. A missing or five-space title yields the alias, channel 1's
        // current name and speechTagSetValue joined by spaces, which is why the name fields must
        // be filled first.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-109
                , controller.getParameters());
        String tag = (param == null || param.getTitle().equals("     ") ?
                controller.getAlias()+" "
                        +dimmerCh1Name.getText().toString()+" "
                        +speechTagSetValue
                :param.getTitle());
       tag = (!tag.equals("") ? tag : " "); // пустой тег заменяем одним пробелом

        etSpeechTagRedSetValue.setText(tag);


        etSpeechTagRedSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagGreenSetValue() {
        etSpeechTagGreenSetValue = (EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_green_speech_tag);

        // Key -110 with the same fallback, built from channel 2's name.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-110
                , controller.getParameters());
        String tag = (param == null || param.getTitle().equals("     ") ?
                controller.getAlias()+" "
                        +dimmerCh2Name.getText().toString()+" "
                        +speechTagSetValue
                :param.getTitle());
        tag = (!tag.equals("") ? tag : " ");

        etSpeechTagGreenSetValue.setText(tag);


        etSpeechTagGreenSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagBlueSetValue() {
        etSpeechTagBlueSetValue = (EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_blue_speech_tag);

        // Key -111 with the same fallback, built from channel 3's name.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-111
                , controller.getParameters());
        String tag = (param == null || param.getTitle().equals("     ") ?
                controller.getAlias()+" "
                        +dimmerCh3Name.getText().toString()+" "
                        +speechTagSetValue
                :param.getTitle());
        tag = (!tag.equals("") ? tag : " ");

          etSpeechTagBlueSetValue.setText(tag);


        etSpeechTagBlueSetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOut4SetValue() {
        etSpeechTagOut4SetValue = (EditText) mainView.findViewById(R.id.et_rgb_dimmer_channel_out4_speech_tag);

        // Key -112 with the same fallback, built from channel 4's name; this phrase is saved in
        // both modes.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(-112
                , controller.getParameters());
        String tag = (param == null || param.getTitle().equals("     ") ?
                controller.getAlias()+" "
                        +dimmerCh4Name.getText().toString()+" "
                        +speechTagSetValue
                :param.getTitle());
        tag = (!tag.equals("") ? tag : " ");

        etSpeechTagOut4SetValue.setText(tag);

        etSpeechTagOut4SetValue.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // With hardware settings disabled, nothing hardware-side is reported and none of the
        // hidden, unassigned widgets are read.
        if(hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> params = new HashMap<>();

        int modeCode = getRgbMode();
        // Combines the mode code with the three checkbox flags into the single value stored under
        // the mode parameter number.
        int modeAndFlags = getModeAndFlags(modeCode);

        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        // Start levels of channels 1–3 are sent only in dimmer mode, while parameter 4 is always
        // sent. The seekbars come from showDimmerMode, so they exist only once dimmer mode has
        // been shown.
        if(modeCode == 0) {
            params.put(1, getDimmerCh1InitValue());
            params.put(2, getDimmerCh2InitValue());
            params.put(3, getDimmerCh3InitValue());
        }

        params.put(4, getDimmerCh4InitValue());

        return params;
    }

    private int getRgbMode() {
        // When hardware settings are hidden the mode comes from the stored parameter; otherwise it
        // comes from the spinner position.
        return (hardwareParamsDisable ? getModeCodeByControllerParam() : getModeCodeBySpinnerMode());
    }

    private int getModeCodeByControllerParam() {
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // A missing mode parameter hides both sections and reports dimmer mode 0.
        if(modeParam == null){
            hideParamsOfAllModes();
            return 0;
        }

        return RgbDimmer4Helper.getInstance().getModeCode(modeParam.getValue());
    }

    private int getModeCodeBySpinnerMode() {
        int selectedRgbMode = getValueOfSpinnerItem(spMode);

        // Any position other than dimmers is reported as code 1, so extra spinner entries would
        // all count as RGB mode.
        return (selectedRgbMode == POSITION_MODE_DIMMERS
                ? 0
                : 1);
    }

    private int getModeAndFlags(int mode){
        byte flags = getFlagsByte();
        byte modeByte = ControllersParametersHelper.getModeByte(mode);

        // Packs the mode byte and the flags byte, in that array order, into one int through
        // Converter.byteArrayToInt.
        return Converter.byteArrayToInt(new byte[] {modeByte, flags}, false);
    }

    private byte getFlagsByte() {
        // Starts from an empty flags byte. The internet and scenarios flags are disable flags, so
        // each is set when its box is unchecked, while the ModBus box's checked state is passed
        // straight to addDiodeOnOffFlagToFlagsByte.
        byte flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte((byte) 0, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        return flags;
    }

    private int getDimmerCh1InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh1);
    }

    private int getDimmerCh2InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh2);
    }

    private int getDimmerCh3InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh3);
    }

    private int getDimmerCh4InitValue(){
        return getInitValueSeekBarProgress(sbDimmerCh4);
    }

    private int getInitValueSeekBarProgress(SeekBar sbDimmer){
        // Returns the raw progress 0..255, not the percentage shown in the label.
        return sbDimmer.getProgress();
    }

    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<Integer, String>();

        // Channel 1–3 names, colours, visibility and phrases are saved only when the spinner is on
        // dimmer mode. Channel 4, the speech switch and the connection phrases are saved in every
        // case.
        if(spMode.getSelectedItemPosition() == POSITION_MODE_DIMMERS) {
            params.put(-6, getDimmerCh1Name());
            params.put(-7, getDimmerCh2Name());
            params.put(-8, getDimmerCh3Name());

            // Colours are saved as the decimal string of each swatch's colour int.
            params.put(-10, getDimmerCh1DisplayColor());
            params.put(-11, getDimmerCh2DisplayColor());
            params.put(-12, getDimmerCh3DisplayColor());

            params.put(-14, getVisibilityRed());
            params.put(-15, getVisibilityGreen());
            params.put(-16, getVisibilityBlue());

            params.putAll(getSpeechTagsOfChannels1_2_3());
        }

        params.putAll(getUiParamsOfChannel4());
        // The speech switch is saved as the literal text speech_enable or speech_disable rather
        // than a number.
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        params.putAll(getSpeechTagsOfConnection());

        return params;
    }

    /**
     * Keys -9 (name), -13 (colour), -17 (visibility) and -112 (phrase) are the fourth channel's
     * counterparts of the keys used for channels 1–3.
     */
    private Map<Integer, String> getUiParamsOfChannel4() {
        Map<Integer, String> params = new HashMap<>();

        params.put(-9, getDimmerCh4Name());
        params.put(-13, getDimmerCh4DisplayColor());
        params.put(-17, getVisibilityOut4());
        params.put(-112, getSpeechTagOut4SetValue());

        return params;
    }

        private Map<Integer, String> getSpeechTagsOfChannels1_2_3() {
        Map<Integer, String> params = new HashMap<>();

        // Keys -109 to -111 hold the red, green and blue phrases, in the same order as channels 1
        // to 3.
        params.put(-109, getSpeechTagRedSetValue());
        params.put(-110, getSpeechTagGreenSetValue());
        params.put(-111, getSpeechTagBlueSetValue());

        return params;
    }

    private String getSpeechTagRedSetValue() {
        return etSpeechTagRedSetValue.getText().toString();
    }

    private String getSpeechTagGreenSetValue() {
        return etSpeechTagGreenSetValue.getText().toString();
    }

    private String getSpeechTagBlueSetValue() {
        return etSpeechTagBlueSetValue.getText().toString();
    }

    private String getSpeechTagOut4SetValue() {
        return etSpeechTagOut4SetValue.getText().toString();
    }

    private String getParamValueSpeechEnable() {
        // Returns only these two strings, chosen by the checkbox's current state.
        return (chbSpeechStatus.isChecked() ? "speech_enable"
        : "speech_disable");
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();

        // The connection phrases are saved under the same parameter numbers they were read from in
        // initEditTextSpeechTagConnected and initEditTextSpeechTagDisconnected.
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

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        // Always an empty map; this view supplies no command titles.
        return new HashMap<>();
    }

    /**
     * Stores the new alias first, so later name edits insert channel names after the right word,
     * and then rewrites all six speech phrases. An empty previous alias means prepend; otherwise
     * the old alias is replaced as a whole word.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String controllerAlias) {
        this.controllerAlias = controllerAlias;

        if (prevAlias.equals("")) addNewAliasToSpeechTagsOfConnectedAndDisconnected(controllerAlias);
        else replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, controllerAlias);
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String controllerAlias){
        try{
            // Prepending turns, for alias Hall and phrase on, the text into Hall on. A failure on
            // any field is logged and the remaining fields are skipped, because all six share one
            // try block.
            String tag = controllerAlias+" "+ etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tag);

            tag = controllerAlias+" "+ etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tag);

            tag = controllerAlias+" "+ etSpeechTagRedSetValue.getText().toString();
            etSpeechTagRedSetValue.setText(tag);

            tag = controllerAlias+" "+ etSpeechTagGreenSetValue.getText().toString();
            etSpeechTagGreenSetValue.setText(tag);

            tag = controllerAlias+" "+ etSpeechTagBlueSetValue.getText().toString();
            etSpeechTagBlueSetValue.setText(tag);

            tag = controllerAlias+" "+ etSpeechTagOut4SetValue.getText().toString();
            etSpeechTagOut4SetValue.setText(tag);
        }catch (Exception ex) {MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias){
        try{
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            // Same padded whole-word replacement as the name watchers, applied to each of the six
            // phrase fields in turn.
            String tag = " "+ etSpeechTagConnected.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagConnected.setText(tag);

            tag = " "+ etSpeechTagDisconnected.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagDisconnected.setText(tag);

            tag = " "+ etSpeechTagRedSetValue.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagRedSetValue.setText(tag);

            tag = " "+ etSpeechTagGreenSetValue.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagGreenSetValue.setText(tag);

            tag = " "+ etSpeechTagBlueSetValue.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagBlueSetValue.setText(tag);

            tag = " "+ etSpeechTagOut4SetValue.getText().toString()+" ";
            tag = tag.replace(" "+prevAlias+" ", " "+newAlias+" ");
            tag = tag.trim();
            etSpeechTagOut4SetValue.setText(tag);
        }catch (Exception ex) {MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // Always an empty map; no allowable channel values are defined by this view.
        return new LinkedHashMap<>();
    }

    /**
     * Both channel-group callbacks are no-ops in this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
    }

    private String getDimmerCh1Name() {
        return dimmerCh1Name.getText().toString();
    }

    private String getDimmerCh2Name() {
        return dimmerCh2Name.getText().toString();
    }

    private String getDimmerCh3Name() {
        return dimmerCh3Name.getText().toString();
    }

    private String getDimmerCh4Name() {
        return dimmerCh4Name.getText().toString();
    }

    private String getDimmerCh1DisplayColor(){
        // Boxing to Integer only to call toString gives the decimal form; for example, opaque red
        // 0xFFFF0000 is saved as -65536.
        return ((Integer) ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh1)).toString();
    }

    private String getDimmerCh2DisplayColor() {
        return ((Integer)ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh2)).toString();
    }

    private String getDimmerCh3DisplayColor() {
        return ((Integer)ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh3)).toString();
    }

    private String getDimmerCh4DisplayColor() {
        return ((Integer)ViewHelper.getBackgroundColor(llColorForDisplayDimmerCh4)).toString();
    }

    private String getVisibilityRed() {
        return getVisibilityOfOutChannel(chbVisibilityCh1);
    }

    private String getVisibilityGreen() {
        return getVisibilityOfOutChannel(chbVisibilityCh2);
    }

    private String getVisibilityBlue() {
        return getVisibilityOfOutChannel(chbVisibilityCh3);
    }

    private String getVisibilityOut4() {
        return getVisibilityOfOutChannel(chbVisibilityCh4);
    }

    private String getVisibilityOfOutChannel(CheckBox chbVisibility) {
        // A missing checkbox counts as visible; only an unchecked box yields gone.
        return (chbVisibility == null || chbVisibility.isChecked() ? "visible" : "gone");
    }

    @Override
    public void onColorPicked(int color, int alpha) {
        LinearLayout llColorForDisplayChannel = null;
        SeekBar sbInitValueChannel = null;
        // The target is chosen by chNumberForPickColor. A value of -1, or any other value outside
        // 0..3, matches no case and leaves both targets null, so nothing is recoloured.
        switch (chNumberForPickColor){
            case 0:
                llColorForDisplayChannel = llColorForDisplayDimmerCh1;
                sbInitValueChannel = sbDimmerCh1;
                break;
            case 1:
                llColorForDisplayChannel = llColorForDisplayDimmerCh2;
                sbInitValueChannel = sbDimmerCh2;
                break;
            case 2:
                llColorForDisplayChannel = llColorForDisplayDimmerCh3;
                sbInitValueChannel = sbDimmerCh3;
                break;
            case 3:
                llColorForDisplayChannel = llColorForDisplayDimmerCh4;
                sbInitValueChannel = sbDimmerCh4;
                break;
        }

        // RgbHelper combines the picked colour and alpha into the single colour painted on the
        // swatch.
        int bgColorForDisplay = RgbHelper.getRgbColorForDisplay(color, alpha);
        if(llColorForDisplayChannel != null) {
            llColorForDisplayChannel.setBackgroundColor(bgColorForDisplay);

            // The seekbar is null when hardware settings are disabled or, for channels 1–3, before
            // showDimmerMode has run; then only the swatch changes.
            if(sbInitValueChannel != null){
                // переопределяем бекграунд сиквбара
                int endColor = ViewHelper.getBackgroundColor(llColorForDisplayChannel);
                ViewHelper.setBackground(sbInitValueChannel, ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(endColor));
            }

        }

        // Cleared so a later callback that arrives without a new swatch click cannot recolour the
        // previous channel.
        chNumberForPickColor = -1;
    }

    @Override
    public void onColorPickingCanceled() {
        // A cancelled dialog leaves the swatch and the seekbar untouched and only clears the
        // pending channel.
        chNumberForPickColor = -1;
    }

    /**
     * Each instance serves one channel's seekbar and updates that channel's percent label;
     * progress steps and touch starts are ignored.
     */
    private class MyOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        TextView tvLabelIniValue;

        MyOnSeekBarChangeListener(TextView tvLabelIniValue){
            this.tvLabelIniValue = tvLabelIniValue;
        }

        public void onProgressChanged(SeekBar sbDimmer, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // подпись значения обновляем только по окончании перемещения ползунка
        public void onStopTrackingTouch(SeekBar sbDimmer) {
            // Clamps to 0..255 as a guard matching setMax(255), so the label is always derived
            // from an in-range value.
            if(sbDimmer.getProgress() > 255) sbDimmer.setProgress(255);
            else if(sbDimmer.getProgress() < 0) sbDimmer.setProgress(0);

            try {
                updateLabelInitValue(tvLabelIniValue, sbDimmer.getProgress());
            }
            catch (Exception ex){
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onStopTrackingTouch() Exception = "+ex);
            }
        }
    }

    /**
     * Channel state updates leave this panel unchanged.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {

    }

    /**
     * Always an empty string; this view never gives a reason to block applying parameters.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Always false; this view never waits for parameters from the controller.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Always reports mode code 0, regardless of the spinner or the stored mode parameter.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * Controller time reports leave this panel unchanged.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> utnRawTimesOfReceivedControllers) {
    }

    /**
     * Parameter updates from controllers are ignored; the panel keeps showing the values read when
     * it was built.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsOfControllers) {

    }

}
