/*
 * Builds the Android settings panel for one CondSonoff4Ch controller, fills its check boxes and
 * text fields from the controller's stored parameters, and reads them back as two maps when the
 * host asks. The constructor runs initObjects and then initViews, because the channel section and
 * the channel speech-tag fields use the arrow drawables and default speech words that initObjects
 * loads. When the base-class flag hardwareParamsDisable is set, the hardware section is hidden and
 * its widgets are never looked up, so getAllControllerParameters returns an empty map before
 * touching them. Numeric settings go out as integers keyed by parameter number. Names, limits,
 * speech status and speech tags go out as strings keyed by their own numbers. Alias changes
 * rewrite the four speech-tag fields in place.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.CondSonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * context, inflater, parentViewGroup, controller, hardwareParamsDisable and etFocusChangeListener
 * are not declared here and come from the base panel; every init method depends on them being set
 * by the super constructor.
 */
public class CondSonoff4ChParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cCondSonoff4ChParametersView";
    /**
     * Prefix for the messages the two alias-rewriting methods send to MivoLinLogWriter when they
     * catch an exception.
     */
    private static final String TAG_LOG = "cCondSonoff4ChParametersView ";

    /**
     * The three check boxes and the four comfort and deviation fields below are assigned only when
     * hardwareParamsDisable is false; otherwise they stay null, and only the early return in
     * getAllControllerParameters keeps them from being read.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private EditText etLevelComfort;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;
    private EditText etDeviationTurbo;
    /**
     * The min and max fields are filled for every controller and are sent as the UI parameters -31
     * and -32 after conversion to the model's integer form.
     */
    private EditText etMinValue;
    private EditText etMaxValue;

    /**
     * Speech texts for connect and disconnect events, read back under the helper's
     * SPEECH_TAG_CONNECTED and SPEECH_TAG_DISCONNECTED numbers.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * Channel-0 speech texts and name, read back under the keys -101, -102 and -1 in
     * getAllUiParameters.
     */
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;
    private EditText etChOutName;

    private View mainView;
    private TextView tvChOut;
    /**
     * Trailing icons on tvChOut: arrowDown marks the channel section as collapsed, arrowUp as
     * expanded.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private Resources resources;

    /**
     * Resource words appended to the controller alias when no channel speech tag is stored, e.g.
     * alias plus a space plus speechTagOn.
     */
    private String speechTagOn;
    private String speechTagOff;

    public CondSonoff4ChParametersView(Context context,
                                   LayoutInflater inflater,
                                   ViewGroup parentViewGroup,
                                   Controller controller,
                                   Activity hostActivity) {
        super(context, inflater, parentViewGroup, controller, hostActivity);

        // Order matters: initViews reads arrowDown, arrowUp, speechTagOn and speechTagOff, which
        // initObjects sets.
        initObjects();
        initViews();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    private void initObjects(){
        // Must be assigned before initSpeechTagsDefaultValues, which reads strings through it.
        resources = getContext().getResources();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
    }

    private void initArrowsDrawables(){
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_down, null);

        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues(){
        speechTagOn = resources.getString(R.string.speech_tag_on);
        speechTagOff = resources.getString(R.string.speech_tag_off);
    }

    private void initViews(){
        int layout = R.layout.controller_parameters_view_cond_sonoff_4ch;

        // Inflated without attaching, then added to this panel by hand; after that, lookups
        // through mainView.findViewById and through this panel's own findViewById reach the same
        // widgets, and the code uses both.
        mainView = inflater.inflate(layout,
                parentViewGroup, false);

        addView(mainView);

        // In hardware-disabled mode the hardware containers are hidden and their widgets are
        // neither looked up nor filled.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_level_comfort_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_negative_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_positive_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_turbo_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_sensor_environment_container).setVisibility(GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
            initEditTextLevelComfort();
            initEditTextDeviationNegative();
            initEditTextDeviationPositive();
            initEditTextDeviationTurbo();
            initTypeOfSensorEnvironment();
        }

        // These fields are set up in both modes, so the UI-parameter map can always be built from
        // them.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();
        // Runs after the min and max setup, so in hardware-disabled mode its visibility pass hides
        // the min and max containers that were filled just before.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initLlChOut();
        initEditTextChannelOutName();
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();
        setMeasureForParamsTitles();

        //обновление шрифтов для всего дочернего View
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    private void initLlChOut(){
        // Header of the collapsible channel section; it starts with the collapsed arrow whatever
        // visibility the layout gives the section.
        tvChOut = findViewById(R.id.tv_cond_sonoff_4ch_param_out_container);
        tvChOut.setCompoundDrawablesWithIntrinsicBounds(
                null, null, arrowDown, null);
        tvChOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the section on each tap and swaps the arrow to match its new state.
                if(findViewById(R.id.ll_cond_sonoff_4ch_param_out_container)
                        .getVisibility() == View.VISIBLE){
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, arrowDown, null);
                    findViewById(R.id.ll_cond_sonoff_4ch_param_out_container)
                            .setVisibility(View.GONE);
                } else {
                    tvChOut.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, arrowUp, null);
                    findViewById(R.id.ll_cond_sonoff_4ch_param_out_container)
                            .setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setMeasureForParamsTitles(){
        // Each title gets ", °C" appended at runtime, so the same string resources can be used
        // without a unit.
        String levelComfort = AppCore.getContext().getString(R.string.param_title_comfort_level) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_level_comfort_title)).setText(levelComfort);

        String deviationNegative = AppCore.getContext().getString(R.string.param_title_deviation_minus) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_deviation_negative_title)).setText(deviationNegative);

        String deviationPositive = AppCore.getContext().getString(R.string.param_title_deviation_plus) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_deviation_positive_title)).setText(deviationPositive);

        String deviationTurbo = AppCore.getContext().getString(R.string.param_title_deviation_turbo) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_deviation_turbo_title)).setText(deviationTurbo);

        String labelMinValue = AppCore.getContext().getString(R.string.param_title_min_value) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_min_value_title)).setText(labelMinValue);

        String labelMaxValue = AppCore.getContext().getString(R.string.param_title_max_value) + ", \u00B0C";
        ((TextView)mainView.findViewById(R.id.tv_params_cond_sonoff_4ch_max_value_title)).setText(labelMaxValue);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        // The check box reflects one flag read from the value of the controller's mode parameter.
        boolean internetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(internetControl);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus check box is bound to the params_diode widget, and getFlagsByte turns its
        // state into the diode on/off flag.
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        boolean modbusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(modbusControl);
    }

    private void initTextViewIp(){
        // The address comes from ControllersManager's view of the home network, not from the
        // controller's parameters.
        String controllerIp = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        ((TextView)mainView.findViewById(R.id.params_ip)).setText(controllerIp);
    }

    private void initChbScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        boolean enableScenarios =
                ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(
                        controller.getParameters()));
        chbScenarios.setChecked(enableScenarios);
    }

    private void initCheckBoxSpeech(){
        chbSpeechStatus  = mainView.findViewById(R.id.chb_params_speech);

        // Speech on/off is read from the stored parameters and also decides the initial visibility
        // of all speech widgets.
        boolean statusSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(statusSpeech);

        int visible = statusSpeech ? View.VISIBLE : GONE;

        setVisibilityForAllSpeechElements(visible);

        // The listener is attached after setChecked, so the initial state neither re-runs the
        // visibility pass nor warns the user.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int visible = isChecked ? View.VISIBLE : GONE;
                setVisibilityForAllSpeechElements(visible);

                // Only switching speech on while voice notifications are off in the app
                // preferences triggers the warning; switching off never does.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter controllersParameter
                = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters());
        // A missing parameter, or a title of exactly five spaces, counts as unset, and the text
        // becomes the alias, a space and the "connected" resource word.
        etSpeechTagConnected.setText(controllersParameter != null && !controllersParameter.getTitle().equals("     ")
                ? controllersParameter.getTitle()
                : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected));
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters());
        etSpeechTagDisconnected.setText(controllersParameter != null && !controllersParameter.getTitle().equals("     ")
                ? controllersParameter.getTitle()
                : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected));
    }

    /**
     * Shows or hides every speech widget with one visibility value; the connection and channel tag
     * rows all follow the speech check box together.
     */
    private void setVisibilityForAllSpeechElements(int visibility){
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);

        // In hardware-disabled mode the params_cond_sonoff_4ch block follows the speech state,
        // while the comfort, deviation, min and max containers are forced hidden on every call.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_cond_sonoff_4ch).setVisibility(visibility);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_level_comfort_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_negative_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_positive_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_turbo_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_min_value_container).setVisibility(GONE);
            mainView.findViewById(R.id.params_cond_sonoff_4ch_max_value_container).setVisibility(GONE);
        }
    }

    private void initEditTextLevelComfort() {
        etLevelComfort = mainView.findViewById(R.id.params_cond_sonoff_4ch_level_comfort);

        // Parameter number 1 is both loaded into and written back from this field.
        initEditTextOfParamByVisualModeOfController(etLevelComfort, 1);

        etLevelComfort.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    /**
     * Each field gets its own watcher, because the watcher keeps the last accepted text per field.
     */
    private TextWatcher createTextWatcherForTemperatureValue() {
        return new TextWatcher() {

            // Null until the first edit; afterwards it holds either an empty string or text that
            // passed both ModeSensorHelper checks.
            private String previousText = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The first edit starts from the text loaded into the field, if it passes the
                // same checks; a rollback to failing text would re-enter here without end.
                if(previousText == null) {
                    String loaded = s.toString();
                    previousText = loaded.length() > 0 && ModeSensorHelper.isValueCorrect(0, loaded)
                            && ModeSensorHelper.isCorrectFormatOfValue(0, loaded) ? loaded : "";
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field is always allowed and makes empty the rollback target.
                if(s.length() == 0){
                    previousText = "";
                    return;
                }

                // A lone "0" resets the rollback target first, so if "0" fails the checks the
                // field is emptied instead of restoring the older text.
                if(s.toString().equals("0")){
                    previousText = "";
                }

                // Both checks use the same first argument, 0, that the load and store conversions
                // use.
                boolean valueCorrect = ModeSensorHelper.isValueCorrect(0,
                        s.toString());
                boolean correctFormatOfValue = ModeSensorHelper.isCorrectFormatOfValue(0,
                        s.toString());

                // Replacing the text fires this watcher again with previousText, which is empty or
                // already valid, so the second pass accepts it and stops.
                if(!valueCorrect || !correctFormatOfValue){
                    s.replace(0, s.length(), previousText);
                    return;
                }

                // Stores the whole accepted text, for example "21.5", as the next rollback target.
                previousText = s.toString().substring(0, s.length());
            }
        };
    }

    private void initEditTextDeviationNegative() {
        etDeviationNegative = mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_negative);

        // The negative deviation uses parameter 3 and the positive one uses 2;
        // getAllControllerParameters writes them back under the same numbers.
        initEditTextOfParamByVisualModeOfController(etDeviationNegative, 3);

        etDeviationNegative.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    private void initEditTextDeviationPositive() {
        etDeviationPositive = mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_positive);

        initEditTextOfParamByVisualModeOfController(etDeviationPositive, 2);

        etDeviationPositive.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    private void initEditTextDeviationTurbo() {
        etDeviationTurbo = mainView.findViewById(R.id.params_cond_sonoff_4ch_deviation_turbo);

        initEditTextOfParamByVisualModeOfController(etDeviationTurbo, 4);

        etDeviationTurbo.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    private void initEditTextMinValueChOut(){
        etMinValue = mainView.findViewById(R.id.params_cond_sonoff_4ch_min_value);

        // The UI-only parameter -31 is loaded here and written back by getMinValue under the same
        // key; the max field does the same with -32.
        initEditTextOfParamByVisualModeOfController(etMinValue, -31);

        etMinValue.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    private void initEditTextMaxValueChOut(){
        etMaxValue = mainView.findViewById(R.id.params_cond_sonoff_4ch_max_value);

        initEditTextOfParamByVisualModeOfController(etMaxValue, -32);

        etMaxValue.addTextChangedListener(createTextWatcherForTemperatureValue());
    }

    /**
     * Loads one stored parameter into a field through ModeSensorHelper's UI conversion and
     * attaches the base panel's focus listener.
     */
    private void initEditTextOfParamByVisualModeOfController(EditText editText, int paramNumber){
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber,
                controller.getParameters());

        // If the parameter is missing, or the controller has no mode parameter, the field stays
        // empty and gets no focus listener.
        if(param == null) return;

        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters());

        if(controllersParameter == null) return;

        // The mode parameter is only required to exist; its value is not used in the conversion.
        editText.setText(ModeSensorHelper.convertValueOfMainChannelForUi(
                0, param.getValue()));

        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initTypeOfSensorEnvironment(){
        // The label text comes from CondSonoff4ChHelper reading the sensor setting out of the
        // stored parameters; the panel has no control to change it.
        String type = CondSonoff4ChHelper.getTitleOfSensorEnvironment(controller.getParameters());
        ((TextView)mainView.findViewById(R.id.params_cond_sonoff_4ch_sensor_environment)).setText(type);
    }

    private void initEditTextChannelOutName() {
        etChOutName = mainView.findViewById(R.id.et_params_cond_sonofff_4ch_out1);

        // Channel 0 names the output; a missing channel or an empty name falls back to the
        // channel_power resource string.
        Channel channelState = controller.getChannel(0);
        String outName = channelState == null || channelState.getName().equals("")
                ? AppCore.getContext().getString(R.string.channel_power)
                : channelState.getName();
        etChOutName.setText(outName);

        etChOutName.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOn(){
        etSpeechTagOutOn = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_on_temp_hum);
        // Same five-space rule as the connection tags, with the default built from the alias and
        // speechTagOn.
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(-101,
                controller.getParameters());
        String tag = controllersParameter != null && !controllersParameter.getTitle().equals("     ")
                ? controllersParameter.getTitle()
                : controller.getAlias() + " " + speechTagOn;
        // A stored empty title is shown as a single space and does not fall back to the default.
        if(tag.equals("")) tag = " ";
        etSpeechTagOutOn.setText(tag);
        etSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initEditTextSpeechTagOutOff(){
        etSpeechTagOutOff = mainView.findViewById(R.id.et_params_relay_sonoff_ch1_speech_tag_off_temp_hum);
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(-102,
                controller.getParameters());
        String tag = controllersParameter != null && !controllersParameter.getTitle().equals("     ")
                ? controllersParameter.getTitle()
                : controller.getAlias() + " " + speechTagOff;
        if(tag.equals("")) tag = " ";
        etSpeechTagOutOff.setText(tag);
        etSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // Returns before getFlagsByte and the value getters, because in this mode their widgets
        // were never looked up.
        if(hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> parameters = new HashMap<>();

        // Re-reads the controller from ControllersManager, so the mode byte comes from its current
        // parameters and not from the copy the panel was built with.
        Controller controllerUpdated = ControllersManager.getInstance()
                .getControllerByIdentifier(controller.getIdentifier());

        // An unknown controller or a missing mode parameter also yields an empty map rather than a
        // partial one.
        if(controllerUpdated == null) return new HashMap<>();

        ControllersParameter paramByType = ControllersParametersHelper.getModeParam(controllerUpdated.getParameters());
        if(paramByType == null) return new HashMap<>();

        // The mode entry combines the kept mode byte with the flags from the check boxes; entries
        // 1 to 4 come from the comfort and deviation fields.
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(paramByType.getValue()));
        parameters.put(1, getLevelComfortValue());
        parameters.put(2, getDeviationPositiveValue());
        parameters.put(3, getDeviationNegativeValue());
        parameters.put(4, getDeviationTurboValue());

        return parameters;
    }

    /**
     * Packs two bytes, the mode byte taken from the stored value and the flags byte built from the
     * UI, and turns them into one int with Converter.byteArrayToInt.
     */
    private int getModeAndFlags(int modeValue){
        byte[] mode = new byte[]{
                ControllersParametersHelper.getModeByte(modeValue),
                getFlagsByte()
        };

        return Converter.byteArrayToInt(mode, false);
    }

    private byte getFlagsByte(){
        // Starts from an all-clear byte; the internet and scenario flags are set when their boxes
        // are unchecked, the diode flag when its box is checked.
        byte flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte((byte) 0,
                !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags,
                chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags,
                !chbScenarios.isChecked());

        return flags;
    }

    private int getLevelComfortValue() {
        // Converts the field text back to the model's integer with the same first argument, 0,
        // used when loading it.
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,
                 etLevelComfort.getText().toString());
    }

    private int getDeviationNegativeValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,
                etDeviationNegative.getText().toString());
    }

    private int getDeviationPositiveValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,
                etDeviationPositive.getText().toString());
    }

    private int getDeviationTurboValue() {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,
                etDeviationTurbo.getText().toString());
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // The map holds the channel name, the min and max limits, the speech status and the four
        // speech tags, all as strings.
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(-1, getOutName());
        // The limits travel as the decimal string of the converted integer, not as the text the
        // user typed.
        parameters.put(-31, getMinValue());
        parameters.put(-32, getMaxValue());
        // The speech status is sent as one of the literal strings "speech_enable" or
        // "speech_disable".
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        parameters.putAll(getSpeechTagsOfConnection());
        parameters.putAll(getSpeechTagsOfChannels());

        return parameters;
    }

    private Map<Integer, String> getSpeechTagsOfChannels(){
        Map<Integer, String> map = new HashMap<>();
        map.put(-101, getSpeechTagOutOn());
        map.put(-102, getSpeechTagOutOff());
        return map;
    }

    private String getSpeechTagOutOn() {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff() {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable(){
        return chbSpeechStatus.isChecked()
                ? "speech_enable"
                : "speech_disable";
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

    private String getOutName(){
        return etChOutName.getText().toString();
    }

    private String getMinValue(){
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0,
                etMinValue.getText().toString()));
    }

    private String getMaxValue(){
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0,
                etMaxValue.getText().toString()));
    }

    /**
     * This panel has no command titles, mode code, pending-receive state or channel allowable
     * values; it returns fixed empty or zero results.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Parameter, channel, time and group updates are ignored; the fields keep the values they were
     * loaded with.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> newControllersParameters) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannelsState) {

    }

    @Override
    public void onControllerAliasChanged(String fromAlias, String toAlias) {
        // An empty old alias means the tags hold no alias yet, so the new one is put in front;
        // otherwise whole-word matches of the old alias are replaced.
        if(fromAlias.equals("")){
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(toAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(fromAlias, toAlias);
        }
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTimes) {

    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){
        // Any exception is logged and stops the remaining fields, so tags updated before it keep
        // the new alias.
        try {
            // Example: alias "Hall" and tag "connected" give "Hall connected"; the same prefix is
            // added to all four tags.
            String newSpeechTagConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newSpeechTagConnected);

            String newSpeechTagDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newSpeechTagDisconnected);

            String newSpeechTagOutOn = newAlias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(newSpeechTagOutOn);

            String newSpeechTagOutOff = newAlias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(newSpeechTagOutOff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias){
        try {
            // Both aliases are trimmed so the space-delimited match below is not thrown off by
            // stray outer spaces.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();
            // Padding with spaces lets matches at the start and end count as whole words: tag
            // "Kitchen on", old "Kitchen", new "Hall" gives " Kitchen on " → " Hall on " → "Hall
            // on", while "Kitchens on" is left unchanged.
            String newSpeechTagConnected = (" " + etSpeechTagConnected.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(newSpeechTagConnected);

            String newSpeechTagDisconnected = (" " + etSpeechTagDisconnected.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(newSpeechTagDisconnected);

            String newSpeechTagOutOn = (" " + etSpeechTagOutOn.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOn.setText(newSpeechTagOutOn);

            String newSpeechTagOutOff = (" " + etSpeechTagOutOff.getText().toString() + " ")
                    .replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOff.setText(newSpeechTagOutOff);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }
}
