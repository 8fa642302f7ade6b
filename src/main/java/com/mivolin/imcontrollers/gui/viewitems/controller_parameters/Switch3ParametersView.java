/*
 * Builds the settings screen for a controller with three relay outputs. It inflates one layout,
 * fills every field from the controller's stored parameters, channel names and channel commands,
 * and later reads the fields back into maps for saving. The constructor runs initObjects first,
 * which loads strings, spinner adapters and arrow icons. It then runs initViews, which binds the
 * widgets in an order the speech-tag fields depend on. Hardware settings use parameter numbers 1
 * to 12 plus the mode parameter, while UI-only values such as names and speech tags use negative
 * numbers. Text watchers on the output names and the alias callback keep the speech tags in step
 * with renames.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.RelaySonoffT1_3Helper;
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
import java.util.Map;
import java.util.Set;

/**
 * Per-output widgets come in three copies that differ in view ids, parameter numbers, channel
 * index and fields. A change to one output's handling usually has to be repeated for the other
 * two.
 */
public class Switch3ParametersView extends ControllerParametersViewBase {

    /**
     * Prefix for lines this class writes to the app log. Each log call appends a method name and
     * the exception text.
     */
    private static final String TAG_LOG = "cSwitch3ParametersView ";
    private static final String TAG = "1m_cSwitch3ParametersView";

    /**
     * -128, the lowest byte value, marks the sensor type as not yet known. initSpinnerSensorType
     * replaces it from the mode parameter, and each later spinner selection overwrites it.
     */
    private byte prevSelectedSensorType = -128;

    /**
     * One adapter instance is set on all three output-type spinners, and the next one on all three
     * initial-state spinners, so each group shares a single item list. The type listeners treat
     * position 1 as trigger mode and any other position as impulse mode.
     */
    private ArrayAdapter<String> spinnerArrayAdapterTypes;
    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    /**
     * Titles come from RelaySonoffT1_3Helper.SENSOR_TYPES, the same map
     * getSelectedSensorTypeFromSpinner uses to turn a title back into its byte code.
     */
    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * Resources of the view's context. It is set first in initObjects because every later init
     * step reads strings from it.
     */
    private Resources r;
    private View mainView;

    /**
     * Header views of the three collapsible output sections. Their click handlers swap the
     * right-hand arrow icon.
     */
    private TextView tvOut1Container;
    private TextView tvOut2Container;
    private TextView tvOut3Container;

    /**
     * Labels for the delay fields, swapped by the type spinner listeners. Position 1 gets the
     * trigger titles and any other position gets the impulse titles.
     */
    private String delayOnTitleImpulseTitle;
    private String delayOffTitleImpulseTitle;
    private String delayOnTitleTriggerTitle;
    private String delayOffTitleTriggerTitle;

    /**
     * Icons for the section headers: arrowDown while a section is hidden, arrowUp while it is
     * shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Localized on/off words appended to an output's default speech tag when no stored tag exists.
     */
    private String speechTagOn;
    private String speechTagOff;
    /**
     * The output name watchers and onControllerAliasChanged rewrite these fields' text, so all of
     * them must be bound before either can fire.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOut1On;
    private EditText etSpeechTagOut1Off;
    private EditText etSpeechTagOut2On;
    private EditText etSpeechTagOut2Off;
    private EditText etSpeechTagOut3On;
    private EditText etSpeechTagOut3Off;
    private CheckBox chbSpeechStatus;
    /**
     * Alias that the name watchers search for when deciding where to insert an output name.
     * onControllerAliasChanged keeps it current.
     */
    private String controllerAlias;

    /**
     * Order matters here. initViews reads the adapters, drawables, speech words and alias that
     * initObjects prepares, so swapping the two calls would leave initViews reading fields that
     * are still null.
     */
    public Switch3ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        initObjects();
        initViews();
    }

    /**
     * Loads everything that does not depend on the inflated layout. controllerAlias is captured
     * once here, and later renames arrive through onControllerAliasChanged.
     */
    private void initObjects() {
        r = getContext().getResources();
        initDelayOnOffTitleStrings();
        initSpinnerAdapterType();
        initSpinnerAdapterInitValue();
        initSpinnerAdaptersSensorType();
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        controllerAlias = controller.getAlias();
    }

    private void initDelayOnOffTitleStrings() {
        delayOnTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_on_title_impulse);
        delayOffTitleImpulseTitle = r.getString(R.string.controllers_channel_delay_off_title_impulse);
        delayOnTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_on_title_trigger);
        delayOffTitleTriggerTitle = r.getString(R.string.controllers_channel_delay_off_title_trigger);
    }

    /**
     * The string array is copied into an ArrayList so the adapter's list stays resizable. An
     * Arrays.asList view has a fixed size, so add or remove on the adapter would throw.
     */
    private void initSpinnerAdapterType() {
        String[] arTypes = r.getStringArray(R.array.controllers_channel_type_impulse);
        ArrayList<String> lTypes = new ArrayList<>(Arrays.asList(arTypes));
        spinnerArrayAdapterTypes = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, lTypes);
        spinnerArrayAdapterTypes.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * ControllersParametersHelper maps between stored values and positions in this list:
     * getPositionByInitValue on load and getInitValueByPosition on save.
     */
    private void initSpinnerAdapterInitValue() {
        String[] arInitValues = r.getStringArray(R.array.controllers_channel_init_values_on_off);
        ArrayList<String> lInitValues = new ArrayList<>(Arrays.asList(arInitValues));
        spinnerArrayAdapterInitValues = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, lInitValues);
        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Titles appear in the order ModeSensorHelper returns them. getIndexOfSensorType must search
     * the same SENSOR_TYPES map to find a position in this adapter.
     */
    private void initSpinnerAdaptersSensorType() {
        ArrayList<String> alSensorsTitles = ModeSensorHelper.getTitlesOfSensors(RelaySonoffT1_3Helper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, alSensorsTitles);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Both icons are created from the application context's resources, and the third argument
     * passes no theme.
     */
    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Read once here. The default per-output speech tags are built from these words.
     */
    private void initSpeechTagsDefaultValues() {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    /**
     * The layout is inflated with attachToRoot false and then added by hand. mainView is the
     * layout root, and after addView both mainView.findViewById and this view's own findViewById
     * reach the same widgets.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay_switch3, parentViewGroup, false);
        addView(mainView);

        // When hardware settings are disabled, the hardware-only widgets are never bound.
        // chbInternetControl, chbModBusControl, chbScenarios and spSensorType stay null, and
        // getAllControllerParameters returns an empty map before it would read them.
        if (hardwareParamsDisable) {
            // аппаратные параметры недоступны: скрываем их контейнеры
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

        // выбор типа сенсора показываем только для прошивок с поддержкой сенсора
        if (!hardwareParamsDisable
                && FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(controller.getFirmwareVersion())) {
            // This check runs after the branch above. With hardware settings enabled it decides
            // the sensor container's final visibility from the firmware version; with them
            // disabled it repeats the GONE already set.
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.VISIBLE);
        } else {
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
        }

        // The calls below keep an order the fields depend on. Output names are set before the
        // speech tags, because the default tags are built with getName_OutN. The name watchers
        // write into the speech tag fields, but they fire only on later edits, because each name's
        // text is set before its watcher is attached.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextDelayOn_Out1();
        initEditTextDelayOff_Out1();
        initEditTextDelayOn_Out2();
        initEditTextDelayOff_Out2();
        initEditTextDelayOn_Out3();
        initEditTextDelayOff_Out3();
        initSpinnerType_Out1();
        initSpinnerType_Out2();
        initSpinnerType_Out3();
        initSpinnerInitValue_Out1();
        initSpinnerInitValue_Out2();
        initSpinnerInitValue_Out3();
        initEditTextName_Out1();
        initEditTextName_Out2();
        initEditTextName_Out3();
        // Command fields need only the channel list and the active system key, so they do not
        // depend on the other fields.
        initCommandsViews();
        initContainer_Out1();
        initContainer_Out2();
        initContainer_Out3();
        initEditTextSpeechTagOn_Out1();
        initEditTextSpeechTagOff_Out1();
        initEditTextSpeechTagOn_Out2();
        initEditTextSpeechTagOff_Out2();
        initEditTextSpeechTagOn_Out3();
        initEditTextSpeechTagOff_Out3();

        // Runs last, so the font replacement reaches every text widget inside the inflated layout.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    /**
     * Clicking the header toggles output 1's detail block between VISIBLE and GONE and swaps the
     * arrow to match. The block's current visibility, not a stored flag, decides which way the
     * toggle goes.
     */
    private void initContainer_Out1() {
        tvOut1Container = (TextView)findViewById(R.id.tv_relay_switch3_param_out1_container);
        tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_relay_switch3_param_out1_container).getVisibility() == View.VISIBLE){
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch3_param_out1_container).setVisibility(View.GONE);
                }else{
                    tvOut1Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch3_param_out1_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private Spinner spOut1Type;
    /**
     * Reads parameter 1, the output 1 type. If that parameter is missing, the spinner gets neither
     * adapter nor listener. ChannelsHelper.isImpulseByType selects position 0 for an impulse type
     * and 1 otherwise.
     */
    private void initSpinnerType_Out1() {
        if(hardwareParamsDisable){
            // Контейнер с типом выхода
            mainView.findViewById(R.id.params_relay_switch3_out1_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spOut1Type = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out1_relay_type);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(1, controller.getParameters());
        if (parameter == null)
            return;
        boolean isImpulseType = ChannelsHelper.isImpulseByType(parameter.getValue());

        int selectedItemValue = isImpulseType ? 0 : 1;
        initSpinnerType(spOut1Type, selectedItemValue);
        // The listener is attached after setSelection. Position 1 shows the off-command row and
        // the trigger delay labels; any other position hides the row and uses the impulse labels.
        // A Spinner also reports its initial selection once laid out, which is what first applies
        // these labels to the stored type.
        spOut1Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1) {
                    showOffTitle_Out1();
                    setDelayOnOffTitlesForTriggerMode_Out1();
                } else {
                    hideOffTitle_Out1();
                    setDelayOnOffTitlesForImpulseMode_Out1();
                }
                spOut1Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Hides the whole off-command container, the command field included.
     */
    private void hideOffTitle_Out1(){
        mainView.findViewById(R.id.params_relay_switch3_out1_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitle_Out1(){
        mainView.findViewById(R.id.params_relay_switch3_out1_command_off_container).setVisibility(View.VISIBLE);
    }

    /**
     * Only the two label texts change; the values in the delay fields stay as they are.
     */
    private void setDelayOnOffTitlesForTriggerMode_Out1(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out1_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out1_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }


    private void setDelayOnOffTitlesForImpulseMode_Out1(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out1_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out1_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    private Spinner spOut1InitValue;
    /**
     * Parameter 4 holds output 1's initial state. getPositionByInitValue turns the stored value
     * into a list position, and initSpinner falls back to position 0 when that position is past
     * the end of the list.
     */
    private void initSpinnerInitValue_Out1() {
        if(hardwareParamsDisable){
            // Контейнер с начальным состоянием выхода
            mainView.findViewById(R.id.params_relay_switch3_out1_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spOut1InitValue = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out1_relay_initial_state);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
        if (parameter == null)
            return;
        int selectedPosition = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(spOut1InitValue, selectedPosition);
    }

    /**
     * Same collapse toggle as output 1, applied to output 2's block and header.
     */
    private void initContainer_Out2() {
        tvOut2Container = (TextView)findViewById(R.id.tv_relay_switch3_param_out2_container);
        tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_relay_switch3_param_out2_container).getVisibility() == View.VISIBLE){
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch3_param_out2_container).setVisibility(View.GONE);
                }else{
                    tvOut2Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch3_param_out2_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private Spinner spOut2Type;
    /**
     * Same as output 1 but reads parameter 5. The listener toggles output 2's off-command row and
     * delay labels.
     */
    private void initSpinnerType_Out2() {
        if(hardwareParamsDisable){
            // Контейнер с типом выхода
            mainView.findViewById(R.id.params_relay_switch3_out2_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spOut2Type = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out2_relay_type);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
        if (parameter == null) return;
        boolean isImpulseType = ChannelsHelper.isImpulseByType(parameter.getValue());

        int selectedItemValue = isImpulseType ? 0 : 1;
        initSpinnerType(spOut2Type, selectedItemValue);
        spOut2Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1){
                    showOffTitle_Out2();
                    setDelayOnOffTitlesForTriggerMode_Out2();
                }else{
                    hideOffTitle_Out2();
                    setDelayOnOffTitlesForImpulseMode_Out2();
                }
                spOut2Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void hideOffTitle_Out2(){
        mainView.findViewById(R.id.params_relay_switch3_out2_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitle_Out2(){
        mainView.findViewById(R.id.params_relay_switch3_out2_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode_Out2(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out2_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out2_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }


    private void setDelayOnOffTitlesForImpulseMode_Out2(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out2_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out2_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    private Spinner spOut2InitValue;
    /**
     * Output 2's initial state is stored in parameter 8 and mapped to a position the same way as
     * for output 1.
     */
    private void initSpinnerInitValue_Out2() {
        if(hardwareParamsDisable){
            // Контейнер с начальным состоянием выхода
            mainView.findViewById(R.id.params_relay_switch3_out2_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spOut2InitValue = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out2_relay_initial_state);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(8, controller.getParameters());
        if (parameter == null)
            return;
        int selectedPosition = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(spOut2InitValue, selectedPosition);
    }

    /**
     * Same collapse toggle as output 1, applied to output 3's block and header.
     */
    private void initContainer_Out3() {
        tvOut3Container = (TextView)findViewById(R.id.tv_relay_switch3_param_out3_container);
        tvOut3Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvOut3Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(findViewById(R.id.ll_relay_switch3_param_out3_container).getVisibility() == View.VISIBLE){
                    tvOut3Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.ll_relay_switch3_param_out3_container).setVisibility(View.GONE);
                }else{
                    tvOut3Container.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.ll_relay_switch3_param_out3_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private Spinner spOut3Type;
    /**
     * Output 3's type comes from parameter 9, with the same impulse-to-position mapping and
     * listener as the other outputs.
     */
    private void initSpinnerType_Out3() {
        if(hardwareParamsDisable){
            // Контейнер с типом выхода
            mainView.findViewById(R.id.params_relay_switch3_out3_relay_type_container).setVisibility(View.GONE);
            return;
        }

        spOut3Type = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out3_relay_type);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(9, controller.getParameters());
        if (parameter == null)
            return;
        boolean isImpulseType = ChannelsHelper.isImpulseByType(parameter.getValue());

        int selectedItemValue = isImpulseType ? 0 : 1;
        initSpinnerType(spOut3Type, selectedItemValue);
        spOut3Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                if(position == 1){
                    showOffTitle_Out3();
                    setDelayOnOffTitlesForTriggerMode_Out3();
                }else{
                    hideOffTitle_Out3();
                    setDelayOnOffTitlesForImpulseMode_Out3();
                }
                spOut3Type.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void hideOffTitle_Out3(){
        mainView.findViewById(R.id.params_relay_switch3_out3_command_off_container).setVisibility(View.GONE);
    }

    private void showOffTitle_Out3(){
        mainView.findViewById(R.id.params_relay_switch3_out3_command_off_container).setVisibility(View.VISIBLE);
    }

    private void setDelayOnOffTitlesForTriggerMode_Out3(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out3_delay_on_title)).setText(delayOnTitleTriggerTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out3_delay_off_title)).setText(delayOffTitleTriggerTitle);
    }


    private void setDelayOnOffTitlesForImpulseMode_Out3(){
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out3_delay_on_title)).setText(delayOnTitleImpulseTitle);
        ((TextView)mainView.findViewById(R.id.tv_params_relay_switch3_out3_delay_off_title)).setText(delayOffTitleImpulseTitle);
    }

    private Spinner spOut3InitValue;
    /**
     * Output 3's initial state is stored in parameter 12.
     */
    private void initSpinnerInitValue_Out3() {
        if(hardwareParamsDisable){
            // Контейнер с начальным состоянием выхода
            mainView.findViewById(R.id.params_relay_switch3_out3_relay_initial_state_container).setVisibility(View.GONE);
            return;
        }

        spOut3InitValue = (Spinner) mainView.findViewById(R.id.params_relay_switch3_out3_relay_initial_state);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(12, controller.getParameters());
        if (parameter == null)
            return;
        int selectedPosition = ControllersParametersHelper.getPositionByInitValue(parameter.getValue());
        initSpinnerInitValues(spOut3InitValue, selectedPosition);
    }

    /**
     * Both wrappers pick the shared adapter for their spinner group and then delegate to
     * initSpinner.
     */
    private void initSpinnerType(Spinner spinner, int selectedItemValue) {
        initSpinner(spinner, spinnerArrayAdapterTypes, selectedItemValue);
    }

    private void initSpinnerInitValues(Spinner spinner, int selectedItemValue) {
        initSpinner(spinner, spinnerArrayAdapterInitValues, selectedItemValue);
    }

    /**
     * The adapter is bound first so setSelection has items to index. Only an index at or past the
     * end is reset to 0: with 2 items, a stored position 5 selects item 0. Negative values pass
     * through unchanged.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int selectedItemValue) {
        spinner.setAdapter(adapter);
        if (selectedItemValue >= adapter.getCount()) {
            selectedItemValue = 0; // устанавливаем 0, чтобы не было вылетов с IndexOutOfRangeExeption в тех случаях, когда ItemValue больше кол-ва пунктов в списке
        }
        spinner.setSelection(selectedItemValue);
    }

    private CheckBox chbInternetControl;
    /**
     * The three hardware checkboxes all decode the same mode parameter value, and each helper
     * tests its own flag in it. getFlagsByte writes the states back, storing internet control and
     * scenarios inverted as disable flags.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        int modesParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(modesParamValue);
        chbInternetControl.setChecked(enableInternetControl);
    }

    private CheckBox chbModBusControl;
    private void initCheckBoxModbusControl() {
        // Bound to the view with id params_diode. Its state is saved through
        // addDiodeOnOffFlagToFlagsByte without inversion.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        int modesParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(modesParamValue);
        chbModBusControl.setChecked(enableModBusControl);
    }

    private EditText etOut1DelayOn;
    /**
     * Delays are stored in tenths, so a parameter value of 25 shows as 2.5, and
     * getValueOfTimeEditTextItem multiplies by 10 on save. Parameter 2 is output 1's on-delay.
     */
    private void initEditTextDelayOn_Out1() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой включения выхода
            mainView.findViewById(R.id.params_relay_switch3_out1_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etOut1DelayOn = (EditText) mainView.findViewById(R.id.params_relay_switch3_out1_delay_on);
        // The stored value is set before the watcher is attached, so the loaded text is not
        // validated. The first edit takes it as the watcher's last valid text when it passes.
        initEditTextOfParamWithNotZeroValue(etOut1DelayOn, 2);
        etOut1DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private EditText etOut1DelayOff;
    /**
     * Output 1's off-delay is parameter 3, with the same tenths scaling, input type and watcher as
     * the on-delay.
     */
    private void initEditTextDelayOff_Out1() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой выключения выхода
            mainView.findViewById(R.id.params_relay_switch3_out1_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etOut1DelayOff = (EditText) mainView.findViewById(R.id.params_relay_switch3_out1_delay_off);
        initEditTextOfParamWithNotZeroValue(etOut1DelayOff, 3);
        etOut1DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut1DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private EditText etOut2DelayOn;
    /**
     * Output 2's on-delay is parameter 6.
     */
    private void initEditTextDelayOn_Out2() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой включения выхода
            mainView.findViewById(R.id.params_relay_switch3_out2_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etOut2DelayOn = (EditText) mainView.findViewById(R.id.params_relay_switch3_out2_delay_on);
        initEditTextOfParamWithNotZeroValue(etOut2DelayOn, 6);
        etOut2DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private EditText etOut2DelayOff;
    /**
     * Output 2's off-delay is parameter 7.
     */
    private void initEditTextDelayOff_Out2() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой выключения выхода
            mainView.findViewById(R.id.params_relay_switch3_out2_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etOut2DelayOff = (EditText) mainView.findViewById(R.id.params_relay_switch3_out2_delay_off);
        initEditTextOfParamWithNotZeroValue(etOut2DelayOff, 7);
        etOut2DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut2DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private EditText etOut3DelayOn;
    /**
     * Output 3's on-delay is parameter 10.
     */
    private void initEditTextDelayOn_Out3() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой включения выхода
            mainView.findViewById(R.id.params_relay_switch3_out3_delay_on_container).setVisibility(View.GONE);
            return;
        }

        etOut3DelayOn = (EditText) mainView.findViewById(R.id.params_relay_switch3_out3_delay_on);
        initEditTextOfParamWithNotZeroValue(etOut3DelayOn, 10);
        etOut3DelayOn.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut3DelayOn.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private EditText etOut3DelayOff;
    /**
     * Output 3's off-delay is parameter 11.
     */
    private void initEditTextDelayOff_Out3() {
        if(hardwareParamsDisable){
            // Контейнер с задержкой выключения выхода
            mainView.findViewById(R.id.params_relay_switch3_out3_delay_off_container).setVisibility(View.GONE);
            return;
        }

        etOut3DelayOff = (EditText) mainView.findViewById(R.id.params_relay_switch3_out3_delay_off);
        initEditTextOfParamWithNotZeroValue(etOut3DelayOff, 11);
        etOut3DelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOut3DelayOff.addTextChangedListener(createAllowZeroTextWatcherForDelayOnOff());
    }

    private CheckBox chbScenarios;
    /**
     * Checked when isEnableScenarios finds scenarios on in the mode value. It is saved as a
     * disable flag, so an unchecked box sets that flag.
     */
    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modesParamValue = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(modesParamValue);
        chbScenarios.setChecked(enableScenarios);
    }

    private Spinner spSensorType;
    /**
     * The stored sensor type is read from the mode parameter only while prevSelectedSensorType is
     * still -128. The spinner is disabled when it holds one item or none, since then there is
     * nothing to choose.
     */
    private void initSpinnerSensorType() {
        spSensorType = (Spinner) mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> alControllersParameters = controller.getParameters();
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, alControllersParameters);
        if (parameter == null)
            return;
        // если данное значение ещё не определено, то определяем
        if (prevSelectedSensorType == -128) {
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(parameter.getValue());
        }
        int spPosition = getIndexOfSensorType(prevSelectedSensorType, this.spArrayAdapterSensorType);
        // Mirrors initSpinner's guard, so a lookup result past the end becomes 0 before it is
        // used.
        if (spPosition >= spArrayAdapterSensorType.getCount()) spPosition = 0;
        initSpinner(spSensorType, spArrayAdapterSensorType, spPosition);
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() <= 1 ? false : true);
        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();
                // Keeps prevSelectedSensorType in step with the user's choice, read back through
                // the title-to-code map.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Delegates to ModeSensorHelper with the same SENSOR_TYPES map that supplied the adapter
     * titles, so positions line up.
     */
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> sensorTypes) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, RelaySonoffT1_3Helper.SENSOR_TYPES, sensorTypes);
    }

    /**
     * The help button shows the entry for whatever the spinner currently displays, combined with
     * the controller type.
     */
    private void initButSensorTypeInfo() {
        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();

        HelpInfo strHelpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(strHelpInfo);
    }

    /**
     * Turns the selected title back into its byte code through SENSOR_TYPES. A null spinner or an
     * empty selection throws inside the try and is swallowed, and a title missing from the map
     * gives null. In all three cases the default 15 is returned.
     */
    private byte getSelectedSensorTypeFromSpinner() {
        byte selectedSensorType = 15;
        try {
            String selectedSensorTypeName = spSensorType.getSelectedItem().toString();
            Byte selectedSensorTypeValue = RelaySonoffT1_3Helper.SENSOR_TYPES.get(selectedSensorTypeName);
            if (selectedSensorTypeValue != null)
                selectedSensorType = selectedSensorTypeValue;
        } catch (Exception e) {
        }
        return selectedSensorType;
    }

    /**
     * Shows the controller's home-network address as ControllersManager reports it. The value is
     * display only and is not saved.
     */
    private void initTextViewIp() {
        ControllerIdentifier controllerIdentifier = controller.getIdentifier();
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controllerIdentifier);
        String strIP = "IP " + ip;
        ((TextView)mainView.findViewById(R.id.params_ip)).setText(strIP);
    }

    /**
     * UI-only parameter numbers for the per-output speech tags. Like the output names (-1 to -3)
     * and sensor names (-4 to -6) in getAllUiParameters, they are negative, which keeps them apart
     * from hardware parameters 1 to 12. Load and save must use the same numbers.
     */
    private static final int PARAM_SPEECH_TAG_ON_Out1_NUMBER = -101;
    private static final int PARAM_SPEECH_TAG_OFF_Out1_NUMBER = -102;
    private static final int PARAM_SPEECH_TAG_ON_Out2_NUMBER = -103;
    private static final int PARAM_SPEECH_TAG_OFF_Out2_NUMBER = -104;
    private static final int PARAM_SPEECH_TAG_ON_Out3_NUMBER = -105;
    private static final int PARAM_SPEECH_TAG_OFF_Out3_NUMBER = -106;

    /**
     * The stored state is applied with setChecked before the listener is attached. As a result,
     * opening the screen neither fires the listener nor shows the voice notification reminder.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        int visibilityValue = speechEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibilityValue);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                int visibilityValue = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibilityValue);

                //если галочка включена и голосовые оповещения в опциях выключены, покажем напоминание
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A stored title of exactly five spaces counts as unset, just like a missing parameter. In
     * that case the default is the controller alias, a space and the localized connected word, so
     * alias Hall gives "Hall " followed by that word.
     */
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String speechTagConnected;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagConnected = parameter.getTitle();
        } else {
            speechTagConnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        etSpeechTagConnected.setText(speechTagConnected);
    }

    /**
     * Same rule for the disconnected tag: five spaces or a missing parameter yields the alias plus
     * the localized disconnected word.
     */
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String speechTagDisconnected;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagDisconnected = parameter.getTitle();
        } else {
            speechTagDisconnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        etSpeechTagDisconnected.setText(speechTagDisconnected);
    }

    /**
     * Shows or hides all nine speech rows together: the connect and disconnect rows, the
     * explanation text, and each output's on and off rows. A new speech row must be added here if
     * it should follow the checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibilityValue) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibilityValue);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibilityValue);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out1_speech_tag_on_container).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out1_speech_tag_off_container).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out2_speech_tag_on_container).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out2_speech_tag_off_container).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out3_speech_tag_on_container).setVisibility(visibilityValue);
        findViewById(R.id.params_relay_switch3_out3_speech_tag_off_container).setVisibility(visibilityValue);
    }

    /**
     * One watcher is created for each delay field. It remembers the last text that passed both
     * checks and rolls any failing edit back to it, while an empty field is allowed and clears the
     * remembered text. For example, with "1.5" remembered, a failing edit is replaced by "1.5".
     * The replace call re-enters afterTextChanged with "1.5", which passes again.
     */
    private TextWatcher createAllowZeroTextWatcherForDelayOnOff() {
        return new LoadedValueTextWatcher() {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Каждый раз, когда текст изменяется, проверяем его и определяем, корректный ли он
                if (editable.length() == 0) {
                    previousText = "";
                    return;
                }

                // Typing exactly "0" first clears the remembered text. If "0" then fails the
                // checks, the field is emptied rather than restored to an earlier value.
                if (editable.toString().equals("0")) {
                    previousText = "";
                }

                boolean isCorrect = ControllersParametersHelper.isDelayOnOffCorrect(editable.toString()) &&
                        StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(editable.toString());

                if (isCorrect) {
                    // substring(0, length) copies the whole text, so the remembered value is the
                    // full current string.
                    previousText = editable.toString().substring(0, editable.length());
                } else {
                    // некорректный ввод откатываем к последнему корректному значению
                    editable.replace(0, editable.length(), previousText);
                }
            }
        };
    }

    /**
     * Fills a delay field from the stored tenths value: 7 becomes "0.7" and 0 becomes "0.0". A
     * missing parameter leaves the field empty and without the shared focus listener, and an empty
     * field is saved as 0.
     */
    private void initEditTextOfParamWithNotZeroValue(EditText editText, int paramNumber) {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramNumber, controller.getParameters());
        if (parameter == null)
            return;
        double newDelay = parameter.getValue() / 10.0;
        editText.setText(String.valueOf(newDelay));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }


//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private EditText etOut1Name;
    /**
     * Uses channel 0's name, or the generic output word when that name is null or empty. Any
     * exception is logged and leaves the field empty.
     */
    private void initEditTextName_Out1() {
        etOut1Name = (EditText) mainView.findViewById(R.id.params_relay_switch3_out1_name);

        try {
            String outName = controller.getChannel(0).getName();
            if (outName == null || outName.equals("")) {
                outName = r.getString(R.string.controllers_channel_out);
            } else {
                outName = controller.getChannel(0).getName();
            }
            etOut1Name.setText(outName);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out1() Exception = " + e);
            etOut1Name.setText("");
        }

        // The watcher is attached after setText, so loading the stored name does not touch the
        // speech tags, which are not bound yet at this point.
        etOut1Name.setOnFocusChangeListener(etFocusChangeListener);
        etOut1Name.addTextChangedListener(createTextWatcherForName_Out1());
    }

    /**
     * Runs on every edit of output 1's name. If the old text was empty, the name is inserted into
     * both output 1 speech tags. Otherwise the old name is replaced by the new one as a whole word
     * in both tags.
     */
    private TextWatcher createTextWatcherForName_Out1() {
        return new TextWatcher() {
            String prevAlias = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change, including changes made by setText, so
                // afterTextChanged always compares against the full previous name.
                prevAlias = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();
                // если имя ещё не задано, то добавим его
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut(newAlias);
                else // если поле с именем было изменено, то предыдущее имя в названии речевых тегов меняем на новое.
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
            }

            // The tag is padded with spaces so whole-word matches also work at its ends. The name
            // goes right after the first " alias " match, or at index 0 when there is none. For
            // tag "Hall on" with alias "Hall", the padded text is " Hall on ", the match is at 0,
            // and the position is 0 + 4 + 2 = 6.
            private void addNewAliasToSpeechTagsOfOut(String nameWithSpaces) {
                String strWithSpaces = " " + etSpeechTagOut1On.getText() + " ";
                int insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                String newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut1On.setText(newValue);

                strWithSpaces = " " + etSpeechTagOut1Off.getText() + " ";
                insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut1Off.setText(newValue);
            }

            // Both names are trimmed and matched padded with spaces, so every whole-word
            // occurrence changes and nothing else does. Renaming Lamp to Light turns "Hall Lamp
            // on" into "Hall Light on", while "Lamps" stays. Typing one letter at a time works the
            // same way: going from "Fa" to "Fan" replaces " Fa ".
            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String value = " " + etSpeechTagOut1On.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut1On.setText(value);

                value = " " + etSpeechTagOut1Off.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut1Off.setText(value);
            }
        };
    }


    private EditText etOut2Name;
    /**
     * Same as output 1 but reads channel index 1. The watcher is again attached after the text is
     * set.
     */
    private void initEditTextName_Out2() {
        etOut2Name = (EditText) mainView.findViewById(R.id.params_relay_switch3_out2_name);

        try {
            String outName = controller.getChannel(1).getName();
            if (outName == null || outName.equals("")) {
                outName = r.getString(R.string.controllers_channel_out);
            } else {
                outName = controller.getChannel(1).getName();
            }
            etOut2Name.setText(outName);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out2() Exception = " + e);
            etOut2Name.setText("");
        }
        etOut2Name.setOnFocusChangeListener(etFocusChangeListener);
        etOut2Name.addTextChangedListener(createTextWatcherForName_Out2());
    }

    /**
     * Output 2's copy of the name watcher, which rewrites only etSpeechTagOut2On and
     * etSpeechTagOut2Off.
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();
                // если имя ещё не задано, то добавим его
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut(newAlias);
                else // если поле с именем было изменено, то предыдущее имя в названии речевых тегов меняем на новое.
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut(String nameWithSpaces) {
                String strWithSpaces = " " + etSpeechTagOut2On.getText() + " ";
                int insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                String newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut2On.setText(newValue);

                strWithSpaces = " " + etSpeechTagOut2Off.getText() + " ";
                insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut2Off.setText(newValue);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String value = " " + etSpeechTagOut2On.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut2On.setText(value);

                value = " " + etSpeechTagOut2Off.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut2Off.setText(value);
            }
        };
    }


    private EditText etOut3Name;
    /**
     * Same as output 1 but reads channel index 2.
     */
    private void initEditTextName_Out3() {
        etOut3Name = (EditText) mainView.findViewById(R.id.params_relay_switch3_out3_name);

        try {
            String outName = controller.getChannel(2).getName();
            if (outName == null || outName.equals("")) {
                outName = r.getString(R.string.controllers_channel_out);
            } else {
                outName = controller.getChannel(2).getName();
            }
            etOut3Name.setText(outName);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextName_Out3() Exception = " + e);
            etOut3Name.setText("");
        }
        etOut3Name.setOnFocusChangeListener(etFocusChangeListener);
        etOut3Name.addTextChangedListener(createTextWatcherForName_Out3());
    }

    /**
     * Output 3's copy of the name watcher, which rewrites only etSpeechTagOut3On and
     * etSpeechTagOut3Off.
     */
    private TextWatcher createTextWatcherForName_Out3() {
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
            public void afterTextChanged(Editable editable) {
                String newAlias = editable.toString();
                // если имя ещё не задано, то добавим его
                if (prevAlias.equals(""))
                    addNewAliasToSpeechTagsOfOut(newAlias);
                else // если поле с именем было изменено, то предыдущее имя в названии речевых тегов меняем на новое.
                    replacePrevAliasByNewAliasInSpeechTagsOfOut(prevAlias, newAlias);
            }

            private void addNewAliasToSpeechTagsOfOut(String nameWithSpaces) {
                String strWithSpaces = " " + etSpeechTagOut3On.getText() + " ";
                int insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                String newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut3On.setText(newValue);

                strWithSpaces = " " + etSpeechTagOut3Off.getText() + " ";
                insertPosition = strWithSpaces.contains(" " + controllerAlias + " ") ? strWithSpaces.indexOf(" " + controllerAlias + " ") + controllerAlias.length() + 2 : 0;
                newValue = StringHelper.insertSubstring(strWithSpaces, " " + nameWithSpaces + " ", insertPosition).trim();
                etSpeechTagOut3Off.setText(newValue);
            }

            private void replacePrevAliasByNewAliasInSpeechTagsOfOut(String prevAlias, String newAlias) {
                prevAlias = prevAlias.trim();
                newAlias = newAlias.trim();
                String value = " " + etSpeechTagOut3On.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut3On.setText(value);

                value = " " + etSpeechTagOut3Off.getText().toString() + " ";
                value = value.replace(" " + prevAlias + " ", " " + newAlias + " ");
                value = value.trim();
                etSpeechTagOut3Off.setText(value);
            }
        };
    }

    private EditText etOut1CommandOn;
    private EditText etOut1CommandOff;
    private EditText etOut2CommandOn;
    private EditText etOut2CommandOff;
    private EditText etOut3CommandOn;
    private EditText etOut3CommandOff;
    /**
     * Reads command aliases of channels 0, 1 and 2 in the active system. Each output's on and off
     * fields are bound only when its channel is found.
     */
    private void initCommandsViews() {
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        // With no active system key, no command field is bound, and the etOutNCommand fields stay
        // null. getCommandsTitles_OutN then returns an empty list for that output.
        if (activeSystemKey.equals(""))
            return;

        initCommandsViews_Out1(activeSystemKey);
        initCommandsViews_Out2(activeSystemKey);
        initCommandsViews_Out3(activeSystemKey);
    }

    private void initCommandsViews_Out1(String activeSystemKey) {
        int channelIndex = 0;
        // If the channel is missing from the list, both command fields for this output stay null,
        // and getCommandsTitles_Out1 then returns an empty list.
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelIndex);
        if (channel == null)
            return;

        initEditTextCommandOn_Out1(activeSystemKey, channel);
        initEditTextCommandOff_Out1(activeSystemKey, channel);
    }

    /**
     * Looks up the channel's commands in the active system by a key built from the controller and
     * the channel, and shows the OutOn command's alias. A missing command or an empty alias falls
     * back to the localized on-button text.
     */
    private void initEditTextCommandOn_Out1(String activeSystemKey, Channel channel) {
        etOut1CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out1_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut1On = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOn);

        String commandAlias = commandOut1On != null && !commandOut1On.getAlias().equals("") ? commandOut1On.getAlias() : r.getString(R.string.controllers_but_on);
        etOut1CommandOn.setText(commandAlias);
    }

    /**
     * Same lookup for the OutOff command, with the localized off-button text as the fallback.
     */
    private void initEditTextCommandOff_Out1(String activeSystemKey, Channel channel) {
        etOut1CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out1_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut1Off = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOff);

        String commandAlias = commandOut1Off != null && !commandOut1Off.getAlias().equals("") ? commandOut1Off.getAlias() : r.getString(R.string.controllers_but_off);
        etOut1CommandOff.setText(commandAlias);
    }

    /**
     * Stored tag -101 is used unless it is missing or exactly five spaces. Otherwise the default
     * joins the alias, the output name and the on word with spaces, so alias Hall and name Lamp
     * give "Hall Lamp " followed by that word. An empty result becomes a single space.
     */
    private void initEditTextSpeechTagOn_Out1() {
        etSpeechTagOut1On = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out1_speech_tag_on);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_ON_Out1_NUMBER, controller.getParameters());
        String speechTagOn;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOn = parameter.getTitle();
        } else {
            // Reads the name field, not the channel, so initEditTextName_Out1 must have run before
            // this.
            speechTagOn = controller.getAlias() + " " + getName_Out1() + " " + this.speechTagOn;
        }

        if (speechTagOn.equals("")) {
            speechTagOn = " ";
        }
        etSpeechTagOut1On.setText(speechTagOn);
        etSpeechTagOut1On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Off counterpart of the output 1 tag, using parameter -102 and the off word.
     */
    private void initEditTextSpeechTagOff_Out1() {
        etSpeechTagOut1Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out1_speech_tag_off);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_OFF_Out1_NUMBER, controller.getParameters());
        String speechTagOff;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOff = parameter.getTitle();
        } else {
            speechTagOff = controller.getAlias() + " " + getName_Out1() + " " + this.speechTagOff;
        }

        if (speechTagOff.equals("")) {
            speechTagOff = " ";
        }
        etSpeechTagOut1Off.setText(speechTagOff);
        etSpeechTagOut1Off.setOnFocusChangeListener(etFocusChangeListener);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void initCommandsViews_Out2(String activeSystemKey) {
        // Channel index 1 supplies output 2's command aliases.
        int channelIndex = 1;
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelIndex);
        if (channel == null)
            return;

        initEditTextCommandOn_Out2(activeSystemKey, channel);
        initEditTextCommandOff_Out2(activeSystemKey, channel);
    }

    /**
     * Same lookup as output 1's on command, for channel 1.
     */
    private void initEditTextCommandOn_Out2(String activeSystemKey, Channel channel) {
        etOut2CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out2_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut2On = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOn);

        String commandAlias = commandOut2On != null && !commandOut2On.getAlias().equals("") ? commandOut2On.getAlias() : r.getString(R.string.controllers_but_on);
        etOut2CommandOn.setText(commandAlias);
    }

    private void initEditTextCommandOff_Out2(String activeSystemKey, Channel channel) {
        etOut2CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out2_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut2Off = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOff);

        String commandAlias = commandOut2Off != null && !commandOut2Off.getAlias().equals("") ? commandOut2Off.getAlias() : r.getString(R.string.controllers_but_off);
        etOut2CommandOff.setText(commandAlias);
    }

    /**
     * Output 2's on tag uses parameter -103 and needs etOut2Name already bound.
     */
    private void initEditTextSpeechTagOn_Out2() {
        etSpeechTagOut2On = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out2_speech_tag_on);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_ON_Out2_NUMBER, controller.getParameters());
        String speechTagOn;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOn = parameter.getTitle();
        } else {
            speechTagOn = controller.getAlias() + " " + getName_Out2() + " " + this.speechTagOn;
        }

        if (speechTagOn.equals("")) {
            speechTagOn = " ";
        }
        etSpeechTagOut2On.setText(speechTagOn);
        etSpeechTagOut2On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 2's off tag uses parameter -104.
     */
    private void initEditTextSpeechTagOff_Out2() {
        etSpeechTagOut2Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out2_speech_tag_off);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_OFF_Out2_NUMBER, controller.getParameters());
        String speechTagOff;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOff = parameter.getTitle();
        } else {
            speechTagOff = controller.getAlias() + " " + getName_Out2() + " " + this.speechTagOff;
        }

        if (speechTagOff.equals("")) {
            speechTagOff = " ";
        }
        etSpeechTagOut2Off.setText(speechTagOff);
        etSpeechTagOut2Off.setOnFocusChangeListener(etFocusChangeListener);
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    private void initCommandsViews_Out3(String activeSystemKey) {
        // Channel index 2 supplies output 3's command aliases.
        int channelIndex = 2;
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), channelIndex);
        if (channel == null)
            return;

        initEditTextCommandOn_Out3(activeSystemKey, channel);
        initEditTextCommandOff_Out3(activeSystemKey, channel);
    }

    /**
     * Same lookup as output 1's on command, for channel 2.
     */
    private void initEditTextCommandOn_Out3(String activeSystemKey, Channel channel) {
        etOut3CommandOn = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out3_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut3On = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOn);

        String commandAlias = commandOut3On != null && !commandOut3On.getAlias().equals("") ? commandOut3On.getAlias() : r.getString(R.string.controllers_but_on);
        etOut3CommandOn.setText(commandAlias);
    }

    private void initEditTextCommandOff_Out3(String activeSystemKey, Channel channel) {
        etOut3CommandOff = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out3_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, channel);
        Set<ChannelCommand_v2> alChannelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannel(activeSystemKey, channelKey);
        ChannelCommand_v2 commandOut3Off = ChannelCommandsHelper.getCommandByType_v2(alChannelCommands, ChannelCommandType.OutOff);

        String commandAlias = commandOut3Off != null && !commandOut3Off.getAlias().equals("") ? commandOut3Off.getAlias() : r.getString(R.string.controllers_but_off);
        etOut3CommandOff.setText(commandAlias);
    }

    /**
     * Output 3's on tag uses parameter -105 and needs etOut3Name already bound.
     */
    private void initEditTextSpeechTagOn_Out3() {
        etSpeechTagOut3On = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out3_speech_tag_on);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_ON_Out3_NUMBER, controller.getParameters());
        String speechTagOn;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOn = parameter.getTitle();
        } else {
            speechTagOn = controller.getAlias() + " " + getName_Out3() + " " + this.speechTagOn;
        }

        if (speechTagOn.equals("")) {
            speechTagOn = " ";
        }
        etSpeechTagOut3On.setText(speechTagOn);
        etSpeechTagOut3On.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Output 3's off tag uses parameter -106.
     */
    private void initEditTextSpeechTagOff_Out3() {
        etSpeechTagOut3Off = (EditText) mainView.findViewById(R.id.et_params_relay_switch3_out3_speech_tag_off);

        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(PARAM_SPEECH_TAG_OFF_Out3_NUMBER, controller.getParameters());
        String speechTagOff;
        if (parameter != null && !parameter.getTitle().equals("     ")) {
            speechTagOff = parameter.getTitle();
        } else {
            speechTagOff = controller.getAlias() + " " + getName_Out3() + " " + this.speechTagOff;
        }

        if (speechTagOff.equals("")) {
            speechTagOff = " ";
        }
        etSpeechTagOut3Off.setText(speechTagOff);
        etSpeechTagOut3Off.setOnFocusChangeListener(etFocusChangeListener);
    }



    ////// установка/получение значений для параметров и для UI-элементов


    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public void addChannelsGroups(Collection<String> selectedAliases) {
        // nothing to do...
    }

    @Override
    public void removeChannelsGroups(Collection<String> keys) {
        // nothing to do...
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // Returns a fresh empty map, never null.
        return new LinkedHashMap<>(); // nothing to do...
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapPenAirControllerParams) {
        // nothing to do...
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapPenAirControllerChannels) {
        // nothing to do...
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapPenAirControllerTime) {
        // nothing to do...
    }

    @Override
    public int getControllerModeCode() {
        return 0; // nothing to do...
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false; // nothing to do...
    }

    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // The new alias is stored first, so from now on the output name watchers insert names
        // after it. An empty old alias prefixes the new one to all eight speech tags; otherwise
        // whole-word occurrences of the old alias are replaced in all eight.
        controllerAlias = newAlias;
        // если имя ещё не задано, то добавим его
        if (oldAlias.equals(""))
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        else // если поле с именем было изменено, то предыдущее имя в названии речевых тегов меняем на новое.
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
    }

    /**
     * Prefixes the alias with one space between, so "Lamp on" becomes "Hall Lamp on". The tags are
     * updated in order: connected, disconnected, then each output's on and off tag. If an
     * exception occurs it is logged, and the fields after it keep their old text.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String value = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(value);
            value = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(value);
            value = newAlias + " " + etSpeechTagOut1On.getText().toString();
            etSpeechTagOut1On.setText(value);
            value = newAlias + " " + etSpeechTagOut1Off.getText().toString();
            etSpeechTagOut1Off.setText(value);
            value = newAlias + " " + etSpeechTagOut2On.getText().toString();
            etSpeechTagOut2On.setText(value);
            value = newAlias + " " + etSpeechTagOut2Off.getText().toString();
            etSpeechTagOut2Off.setText(value);
            value = newAlias + " " + etSpeechTagOut3On.getText().toString();
            etSpeechTagOut3On.setText(value);
            value = newAlias + " " + etSpeechTagOut3Off.getText().toString();
            etSpeechTagOut3Off.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Uses the same padded whole-word replace as the name watchers, over all eight tags. Renaming
     * alias Hall to Kitchen turns "Hall connected" into "Kitchen connected" but leaves "Hallway"
     * untouched.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();
            String value = (" " + etSpeechTagConnected.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(value);
            value = (" " + etSpeechTagDisconnected.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(value);
            value = (" " + etSpeechTagOut1On.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut1On.setText(value);
            value = (" " + etSpeechTagOut1Off.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut1Off.setText(value);
            value = (" " + etSpeechTagOut2On.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut2On.setText(value);
            value = (" " + etSpeechTagOut2Off.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut2Off.setText(value);
            value = (" " + etSpeechTagOut3On.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut3On.setText(value);
            value = (" " + etSpeechTagOut3Off.getText().toString() + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOut3Off.setText(value);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Collects the hardware parameters to save. The mode value goes under
     * PARAM_NUMBER_MODE_OF_CONTROLLER, then four values per output in the order type, on-delay,
     * off-delay, initial state, numbered 1-4, 5-8 and 9-12. The init methods read these same
     * numbers, so both sides must change together.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // The empty map also keeps the unbound hardware widgets from being read.
        if(hardwareParamsDisable)
            return new HashMap<>();


        Map<Integer, Integer> mapParams = new HashMap<>();

        int modeValue = getModeAndFlags(0);
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeValue);
        mapParams.put(1, getTypeValue_Out1());
        mapParams.put(2, getDelayOnValue_Out1());
        mapParams.put(3, getDelayOffValue_Out1());
        mapParams.put(4, getInitValue_Out1());
        mapParams.put(5, getTypeValue_Out2());
        mapParams.put(6, getDelayOnValue_Out2());
        mapParams.put(7, getDelayOffValue_Out2());
        mapParams.put(8, getInitValue_Out2());
        mapParams.put(9, getTypeValue_Out3());
        mapParams.put(10, getDelayOnValue_Out3());
        mapParams.put(11, getDelayOffValue_Out3());
        mapParams.put(12, getInitValue_Out3());
        return mapParams;
    }

    /**
     * Starts from the helper's mode byte for the given index, which the only caller passes as 0.
     * It merges the selected sensor type's bits into that byte and pairs it with the flags byte.
     * Converter.byteArrayToInt then packs the two bytes into the saved int.
     */
    private int getModeAndFlags(int modeByteIndex) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeByteIndex);
        byte sensor = getSelectedSensorTypeFromSpinner();
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, sensor);
        byte flagsByte = getFlagsByte();
        byte byteArray[] = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(byteArray, false);
    }

    /**
     * Starts at zero and sets each flag through its helper. Internet control and scenarios are
     * written as disable flags, so an unchecked box sets the flag; the ModBus box is written as
     * is.
     */
    private byte getFlagsByte() {
        byte flagsByte = (byte) 0;
        boolean internetControlEnable = chbInternetControl.isChecked();
        boolean internetControlDisable = !internetControlEnable;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, internetControlDisable);
        boolean modBusOnLed = chbModBusControl.isChecked();
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, modBusOnLed);
        boolean scenariosEnable = chbScenarios.isChecked();
        boolean scenariosDisable = !scenariosEnable;
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, scenariosDisable);
        return flagsByte;
    }

    /**
     * Encodes the spinner position with isWireless set to false.
     */
    private int getTypeValue_Out1() {
        int selectedValue = getValueOfSpinnerItem(spOut1Type);
        return getTypeValueBySpinnerValue(false, selectedValue);
    }

    private int getDelayOnValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOn);
    }

    private int getDelayOffValue_Out1() {
        return getValueOfTimeEditTextItem(etOut1DelayOff);
    }

    /**
     * Maps the spinner position back to a stored value through getInitValueByPosition.
     */
    private int getInitValue_Out1() {
        int selectedValue = getValueOfSpinnerItem(spOut1InitValue);
        return ControllersParametersHelper.getInitValueByPosition(selectedValue);
    }

    private int getTypeValue_Out2() {
        int selectedValue = getValueOfSpinnerItem(spOut2Type);
        return getTypeValueBySpinnerValue(false, selectedValue);
    }

    private int getDelayOnValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOn);
    }

    private int getDelayOffValue_Out2() {
        return getValueOfTimeEditTextItem(etOut2DelayOff);
    }

    private int getInitValue_Out2() {
        int selectedValue = getValueOfSpinnerItem(spOut2InitValue);
        return ControllersParametersHelper.getInitValueByPosition(selectedValue);
    }

    private int getTypeValue_Out3() {
        int selectedValue = getValueOfSpinnerItem(spOut3Type);
        return getTypeValueBySpinnerValue(false, selectedValue);
    }

    private int getDelayOnValue_Out3() {
        return getValueOfTimeEditTextItem(etOut3DelayOn);
    }

    private int getDelayOffValue_Out3() {
        return getValueOfTimeEditTextItem(etOut3DelayOff);
    }

    private int getInitValue_Out3() {
        int selectedValue = getValueOfSpinnerItem(spOut3InitValue);
        return ControllersParametersHelper.getInitValueByPosition(selectedValue);
    }


    /**
     * A spinner's value here is its selected position, not the item text.
     */
    private int getValueOfSpinnerItem(Spinner spinner) {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Parses the field as a double, scales it by 10 and truncates toward zero, so "2.5" gives 25
     * and "0" gives 0. Text that does not parse, an empty field included, is logged and saved as
     * 0.
     */
    private int getValueOfTimeEditTextItem(EditText editText) {
        String stringOfValue = editText.getText().toString();
        int intValue;
        try {
            double doubleValue = Double.valueOf(stringOfValue) * 10.0;
            intValue = (int) doubleValue;
        } catch (NumberFormatException e) {
            intValue = 0;
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDelayOnValue_Out1() NumberFormatException valueStr = " + stringOfValue + ", exception = " + e);
        }
        return intValue;
    }

    /**
     * Collects UI-only values under negative keys: -1 to -3 for output names and -4 to -6 for
     * sensor channel names derived from the selected sensor type. It adds the speech status and
     * all speech tags. With hardware settings disabled, the sensor names use the default type 15.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> mapParams = new HashMap<>();
        mapParams.put(-1, getName_Out1());
        mapParams.put(-2, getName_Out2());
        mapParams.put(-3, getName_Out3());
        byte selectedSensorType = getSelectedSensorTypeFromSpinner();
        mapParams.put(-4, getSensor1Name(selectedSensorType));
        mapParams.put(-5, getSensor2Name(selectedSensorType));
        mapParams.put(-6, getSensor3Name(selectedSensorType));
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        mapParams.putAll(getSpeechTagsOfConnection());
        mapParams.putAll(getSpeechTagsOfChannels());
        return mapParams;
    }

    /**
     * Keys here must match the constants that the speech tag init methods read on load.
     */
    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> mapParams = new HashMap<>();
        mapParams.put(PARAM_SPEECH_TAG_ON_Out1_NUMBER, getSpeechTagOn_Out1());
        mapParams.put(PARAM_SPEECH_TAG_OFF_Out1_NUMBER, getSpeechTagOff_Out1());
        mapParams.put(PARAM_SPEECH_TAG_ON_Out2_NUMBER, getSpeechTagOn_Out2());
        mapParams.put(PARAM_SPEECH_TAG_OFF_Out2_NUMBER, getSpeechTagOff_Out2());
        mapParams.put(PARAM_SPEECH_TAG_ON_Out3_NUMBER, getSpeechTagOn_Out3());
        mapParams.put(PARAM_SPEECH_TAG_OFF_Out3_NUMBER, getSpeechTagOff_Out3());
        return mapParams;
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

    private String getSpeechTagOn_Out3() {
        return etSpeechTagOut3On.getText().toString();
    }

    private String getSpeechTagOff_Out3() {
        return etSpeechTagOut3Off.getText().toString();
    }

    /**
     * Saved as the text "speech_enable" or "speech_disable" rather than as a number.
     */
    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> mapParams = new HashMap<>();
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        mapParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return mapParams;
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

    private String getName_Out3() {
        return etOut3Name.getText().toString();
    }

    /**
     * Default name of sensor channel 1 for the given type, from ModeSensorHelper. It does not read
     * any field on this screen.
     */
    private String getSensor1Name(byte sensorType) {
        byte sensorNumber = 1;
        return ModeSensorHelper.getDefaultChannelName(sensorNumber, sensorType);
    }

    private String getSensor2Name(byte sensorType) {
        byte sensorNumber = 2;
        return ModeSensorHelper.getDefaultChannelName(sensorNumber, sensorType);
    }

    private String getSensor3Name(byte sensorType) {
        byte sensorNumber = 3;
        return ModeSensorHelper.getDefaultChannelName(sensorNumber, sensorType);
    }

    /**
     * Keys 0, 1 and 2 are the channel indexes that the command fields were loaded from.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> mapParams = new HashMap<>();
        mapParams.put(0, getCommandsTitles_Out1());
        mapParams.put(1, getCommandsTitles_Out2());
        mapParams.put(2, getCommandsTitles_Out3());
        return mapParams;
    }

    /**
     * Returns the on title and then the off title. The list is empty when either field was never
     * bound, that is with no active system key or no channel 0.
     */
    private ArrayList<String> getCommandsTitles_Out1() {
        ArrayList<String> alTitles = new ArrayList<>();
        if (etOut1CommandOn == null || etOut1CommandOff == null)
            return alTitles;
        String commandTitle = etOut1CommandOn.getText().toString();
        alTitles.add(commandTitle);
        commandTitle = etOut1CommandOff.getText().toString();
        alTitles.add(commandTitle);
        return alTitles;
    }

    private ArrayList<String> getCommandsTitles_Out2() {
        ArrayList<String> alTitles = new ArrayList<>();
        if (etOut2CommandOn == null || etOut2CommandOff == null)
            return alTitles;
        String commandTitle = etOut2CommandOn.getText().toString();
        alTitles.add(commandTitle);
        commandTitle = etOut2CommandOff.getText().toString();
        alTitles.add(commandTitle);
        return alTitles;
    }

    private ArrayList<String> getCommandsTitles_Out3() {
        ArrayList<String> alTitles = new ArrayList<>();
        if (etOut3CommandOn == null || etOut3CommandOff == null)
            return alTitles;
        String commandTitle = etOut3CommandOn.getText().toString();
        alTitles.add(commandTitle);
        commandTitle = etOut3CommandOff.getText().toString();
        alTitles.add(commandTitle);
        return alTitles;
    }

    /**
     * Builds the stored type bits: 1 when not wireless, plus 4 when the spinner position is 0.
     * Every caller passes false, so position 0 gives 5 and position 1 gives 1.
     */
    private int getTypeValueBySpinnerValue(boolean isWireless, int spinnerValue) {
        int result = 0;
        result |= !isWireless ? 1 : 0;
        result |= spinnerValue == 0 ? 4 : 0;
        return result;
    }

}
