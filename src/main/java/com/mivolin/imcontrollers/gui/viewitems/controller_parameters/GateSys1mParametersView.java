/*
 * Builds the settings screen for one GateSys1m controller. It inflates a layout and fills the
 * checkboxes, speech-tag fields, sensor-type spinner and channel-name fields from the controller's
 * stored parameters, then reads them back when asked. The constructor calls initObjects before
 * initViews because the views need the arrow drawables and the spinner adapter to exist.
 * getAllControllerParameters packs the selected sensor type and three checkbox flags into one mode
 * value. getAllUiParameters collects the speech settings, speech tags and channel names. The
 * spinner's listener and prevSelectedSensorType together decide when the sensor name fields are
 * reset to their default names.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateSys1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GateSys1mParametersView extends ControllerParametersViewBase {

    private static final String TAG                    = "1m_c" + GateSys1mParametersView.class.getSimpleName();
    /**
     * Prefix put before every message written to the log by the exception handlers below, so those
     * entries can be traced to this view.
     */
    private static final String TAG_LOG                = "c" + GateSys1mParametersView.class.getSimpleName() + " ";

    private View mainView;
    private CheckBox chbInternetControl;
    private CheckBox chbDiode;
    private CheckBox chbScenarios;
    private TextView tvParamsContainerTitle;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    // -128 means the sensor type has not been read from the parameters yet
    private byte prevSelectedSensorType = -128;
    private Spinner spSensorType;
    /**
     * Holds the sensor titles taken from GateSys1mHelper.SENSOR_TYPES. The same titles are the
     * keys looked up in getSelectedSensorTypeFromSpinner, so spinner text and sensor type stay in
     * step.
     */
    private ArrayAdapter<String> spArrayAdapterSensorType;

    /**
     * The four name fields map to channel indices through getEtChannelName: temperature is channel
     * 4 and sensors 1 to 3 are channels 1 to 3.
     */
    private EditText etNameTemp;
    private EditText etNameSensor1;
    private EditText etNameSensor2;
    private EditText etNameSensor3;


    public GateSys1mParametersView(Context context,
                                   LayoutInflater inflater,
                                   ViewGroup view_group,
                                   Controller controller,
                                   Activity parent_activity) {

        super(context, inflater, view_group, controller, parent_activity);

        // initViews uses arrowDown and spArrayAdapterSensorType, so initObjects must run first or
        // the title arrow and the spinner adapter would be null.
        initObjects();
        initViews();

    }

    private void initObjects() {

        initArrowsDrawables();
        initSpinnerAdaptersSensorType();

    }

    /**
     * Shown at the end of the collapsible parameters title: the down arrow while the container is
     * hidden and the up arrow while it is shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;

    private void initArrowsDrawables() {

        // Loaded from the application context's resources with no theme, so the arrows do not
        // depend on the parent activity.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_up, null);

    }

    private void initSpinnerAdaptersSensorType() {

        // The adapter's item order follows the title list returned here, and getIndexOfSensorType
        // later finds a sensor type's position in that order.
        ArrayList<String> data = ModeSensorHelper.getTitlesOfSensors(GateSys1mHelper.SENSOR_TYPES);

        spArrayAdapterSensorType = new ArrayAdapter<>(AppCore.getContext(),
                R.layout.spinner_simple_item,
                data);

        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);

    }

    private void initViews() {

        // Inflated with attachToRoot false so the layout takes its params from parentViewGroup but
        // is attached only once, by addView on the next line.
        mainView = inflater.inflate(R.layout.controller_parameters_view_gatesys_1m, parentViewGroup, false);
        addView(mainView);

        // When hardware parameters are disabled, the hardware sections are hidden and their init
        // methods are skipped. chbInternetControl, chbDiode, chbScenarios and spSensorType then
        // stay null, so getAllControllerParameters must not read them.
        if (hardwareParamsDisable == true) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxDiode();
            initTextViewIp();
            initCheckBoxScenarios();
            initParamsViews();
            initSpinnerSensorType();
            initButSensorTypeInfo();
        }

        // The sensor-type container is shown only when hardware parameters are enabled and the
        // firmware supports a sensor. In the disabled case this repeats the GONE set above; in the
        // enabled case it hides the container for firmware without a sensor.
        boolean enable_sensor_type = false;
        if (hardwareParamsDisable == false &&
                FirmwareHelper.isFirmwareWithSensor_GateSys1m(controller.getFirmwareVersion()))
            enable_sensor_type = true;
        mainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(enable_sensor_type == true ? View.VISIBLE : View.GONE);

        // The RTC, speech and channel-name sections are set up whatever hardwareParamsDisable
        // says.
        initRtcViews();

        // начало блока изменения настроек голосовых оповещений
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        // конец блока изменения настроек голосовых оповещений

        initNameTemp();
        initNameSensor1();
        initNameSensor2();
        initNameSensor3();
        initLlChInUsualMode();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes the parameters title a toggle for params_gatesys_params_container and starts it with
     * the down arrow.
     */
    private void initLlChInUsualMode() {
        tvParamsContainerTitle = findViewById(R.id.tv_params_gatesys_params_title);
        tvParamsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                null, arrowDown, null);

        tvParamsContainerTitle.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The current visibility is read on each click. VISIBLE switches to GONE with the
                // down arrow, and any other state, INVISIBLE included, switches to VISIBLE with
                // the up arrow, so the arrow always matches the container after a click.
                if (findViewById(R.id.params_gatesys_params_container).getVisibility() == View.VISIBLE) {
                    tvParamsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    findViewById(R.id.params_gatesys_params_container).setVisibility(View.GONE);
                } else {
                    tvParamsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowUp, null);
                    findViewById(R.id.params_gatesys_params_container).setVisibility(View.VISIBLE);
                }
            }

        });

    }

    private void initCheckBoxInternetControl() {

        chbInternetControl = mainView.findViewById(R.id.params_internet_control);

        // All three checkboxes are read from the same mode parameter value, and each helper call
        // tests its own part of it.
        int param_mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean set_checked = ControllersParametersHelper.isEnableInternetControl(param_mode);

        chbInternetControl.setChecked(set_checked);

    }

    private void initCheckBoxDiode() {
        chbDiode = mainView.findViewById(R.id.params_diode);

        int param_mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean set_checked = ControllersParametersHelper.isEnableModBusControl(param_mode);

        chbDiode.setChecked(set_checked);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);

        int param_mode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean set_checked = ControllersParametersHelper.isEnableScenarios(param_mode);

        chbScenarios.setChecked(set_checked);
    }

    private void initTextViewIp() {

        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(
                controller.getIdentifier());

        // The home-network address is shown with an "IP " prefix.
        String text = "IP " + ip;
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(text);

    }


    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);

        // The box is checked before the listener is attached. Setting the initial state therefore
        // fires no callback and never shows the voice-notifications warning.
        boolean speech_status = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(speech_status);
        setVisibilityForAllSpeechElements(speech_status == true ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean is_checked) {

                setVisibilityForAllSpeechElements(is_checked == true ? View.VISIBLE : View.GONE);

                // The warning appears only when the user turns speech on here while voice
                // notifications are switched off in the app-wide preferences.
                if (is_checked == true && PreferencesHelper.isVoiceNotificationsEnable() == false)
                    notifyUserVoiceNotificationsAreDisabled();

            }

        });

    }

    private void initEditTextSpeechTagConnected() {

        etSpeechTagConnected = mainView.findViewById(R.id.et_params_speech_tag_connect);

        // If the parameter is missing, or holds the five-space placeholder, the text falls back to
        // the controller alias plus the localized "connected" phrase. For an alias "Gate", the
        // field reads "Gate " followed by that phrase.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String text = "";
        // a title of five spaces marks an empty parameter
        if(param != null && param.getTitle().equals("     ") == false)
            text = param.getTitle();
        else
            text = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);

        etSpeechTagConnected.setText(text);
    }


    private void initEditTextSpeechTagDisconnected() {

        etSpeechTagDisconnected = mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        // Same fallback as the connected tag, using the localized "disconnected" phrase.
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String text = "";
        // a title of five spaces marks an empty parameter
        if(param != null && param.getTitle().equals("     ") == false)
            text = param.getTitle();
        else
            text = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);

        etSpeechTagDisconnected.setText(text);

    }

    /**
     * The two tag rows and the explanation text are always shown or hidden together, following the
     * speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {

        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

    }


    /**
     * The RTC section stays visible only when a helper exists for this controller type and it
     * returns non-empty help info. Otherwise the container is hidden and no click listener is set.
     */
    private void initRtcViews() {
        ControllerHelperBase rtc_helper = ControllersHelpersFactory.getHelper(controller.getType());
        if (rtc_helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        // Declared final so the click listener below can capture it.
        final HelpInfo helpInfo = rtc_helper.getHelpInfoOfRtc();
        if (helpInfo == null || helpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        } else {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
        }

        mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(helpInfo);
            }
        });
    }

    private void initSpinnerSensorType() {
        spSensorType = mainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> params = controller.getParameters();

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, params);
        // Without a mode parameter the spinner gets no adapter and no listener. Its selection is
        // then null, and getSelectedSensorTypeFromSpinner falls back to its default.
        if (param == null)
            return;

        // The sensor type is taken from the stored mode value only while the sentinel is still
        // set. After that, the last type seen by the listener is kept.
        if (prevSelectedSensorType == -128)
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());

        int index_of_selected = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        // An index past the end of the adapter falls back to the first entry. initSpinner clamps
        // the same way again.
        if (index_of_selected >= spArrayAdapterSensorType.getCount())
            index_of_selected = 0;

        initSpinner(spSensorType, spArrayAdapterSensorType, index_of_selected);

        boolean enable = true;
        // With one entry or none there is nothing to choose, so the spinner is disabled.
        if (spArrayAdapterSensorType.getCount() > 1)
            enable = true;
        else
            enable = false;

        spSensorType.setEnabled(enable);

        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();

                // Worked case: if the stored type is not in the adapter, index 0 is selected. Its
                // type then differs from prevSelectedSensorType, so the first callback resets the
                // sensor names to the defaults for that type. If the stored type is found, the
                // first callback sees the same type and keeps the names loaded from the channels.
                byte sensor_type = getSelectedSensorTypeFromSpinner();

                if (sensor_type != prevSelectedSensorType) {
                    setDefaultNamesOfChannelsSensors(sensor_type);
                    prevSelectedSensorType = sensor_type;
                }

                // Runs on every selection, including the first, so the sensor 2 and 3 rows always
                // match the selected type.
                showHideViewsOfChannelsSensorsNames(sensor_type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }

    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int selectedPosition) {

        spinner.setAdapter(adapter);

        // Any position at or beyond the adapter count is replaced by 0.
        spinner.setSelection(selectedPosition >= adapter.getCount() ? 0 : selectedPosition);
    }

    private int getIndexOfSensorType(byte sensor_type, ArrayAdapter<String> arrayAdapter) {

        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensor_type, GateSys1mHelper.SENSOR_TYPES, arrayAdapter);
    }

    private void initButSensorTypeInfo() {

        mainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType() {

        byte sensor_type = getSelectedSensorTypeFromSpinner();

        HelpInfo help_info = ModeSensorHelper.getHelpInfoOfSensorType(
                sensor_type, controller.getType());

        showHelpInfo(help_info);
    }

    /**
     * Returns the byte mapped from the selected title in GateSys1mHelper.SENSOR_TYPES. If no item
     * is selected, the spinner was never looked up, or the title has no mapping, it returns 15;
     * any exception is swallowed.
     */
    private byte getSelectedSensorTypeFromSpinner() {

        Byte sensor_type = 15;

        try {
            String selected_title = spSensorType.getSelectedItem().toString();

            sensor_type = GateSys1mHelper.SENSOR_TYPES.get(selected_title);

            // The Byte is boxed, so a null here must be replaced before the return statement
            // unboxes it. Unboxing happens outside the try block and a null would throw there.
            if (sensor_type == null)
                sensor_type = 15;

        } catch (Exception e) {

        }

        return sensor_type;
    }

    private void initNameTemp() {
        EditText et = mainView.findViewById(R.id.params_gatesys_name_temp);
        etNameTemp = et;

        initEtChannelName(4, et);
    }

    private void initNameSensor1() {
        EditText et = mainView.findViewById(R.id.params_gatesys_name_sensor1);

        etNameSensor1 = et;

        initEtChannelName(1, et);
    }

    private void initNameSensor2() {
        EditText et = mainView.findViewById(R.id.params_gatesys_name_sensor2);

        etNameSensor2 = et;

        initEtChannelName(2, et);
    }

    private void initNameSensor3() {
        EditText et = mainView.findViewById(R.id.params_gatesys_name_sensor3);

        etNameSensor3 = et;

        initEtChannelName(3, et);
    }

    /**
     * The default name comes from the parameters of the ControllersManager's copy of this
     * controller, found by identifier. The shown name comes from this view's channel, and a
     * missing channel or a null name falls back to the default. The label always shows the default
     * name.
     */
    private void initEtChannelName(int channel_index, EditText et) {

        try {
            Controller controller_from_list = ControllersManager.getInstance().getControllerByIdentifier(controller.getIdentifier());
            // Returning here leaves the field text unset and also skips attaching the focus
            // listener at the end of the method.
            if (controller_from_list == null)
                return;

            GateSys1mHelper helper = GateSys1mHelper.getInstance();

            String default_name = helper.getDefaultChannelName_Sensor(channel_index, controller_from_list.getParameters());

            Channel channel = (controller == null ? null : controller.getChannel(channel_index));

            String alias = (channel == null ? default_name : channel.getName());

            if (alias == null)
                alias = default_name;

            et.setText(alias);

            TextView tv = getTvChannelNameLabel(channel_index);
            if (tv != null) {
                tv.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, default_name));
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            // On any failure the field is cleared, and the focus listener is still attached below.
            et.setText("");
        }

        et.setOnFocusChangeListener(etFocusChangeListener);

    }

    /**
     * Only channels 1 to 3 are reset. The temperature name on channel 4 does not depend on the
     * sensor type.
     */
    private void setDefaultNamesOfChannelsSensors(byte sensor_type) {

        setDefaultNameChannelSensor(sensor_type, 1);

        setDefaultNameChannelSensor(sensor_type, 2);

        setDefaultNameChannelSensor(sensor_type, 3);

    }

    private void setDefaultNameChannelSensor(byte sensor_type, int channel_index) {

        try {
            GateSys1mHelper helper = GateSys1mHelper.getInstance();
            // This overload builds the default name from the sensor type rather than from stored
            // parameters, so it follows the spinner selection.
            String default_name = helper.getDefaultChannelName_Sensor(channel_index, sensor_type);
            EditText et = getEtChannelName(channel_index);
            if (et != null)
                et.setText(default_name);
            TextView tv = getTvChannelNameLabel(channel_index);
            if (tv != null) {
                tv.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, default_name));
            }

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setDefaultNameChannelSensor() Exception = " + e);
        }
    }

    private void showHideViewsOfChannelsSensorsNames(byte sensor_type) {

        // The sensor 1 row is never hidden here. Sensor 2 appears when the type has more than one
        // channel, and sensor 3 when it has more than two.
        boolean show_second_sensor = ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensor_type);
        mainView.findViewById(R.id.params_gatesys_name_sensor2_container).setVisibility(show_second_sensor == true ? View.VISIBLE : View.GONE);

        boolean show_third_sensor = ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensor_type);
        mainView.findViewById(R.id.params_gatesys_name_sensor3_container).setVisibility(show_third_sensor == true ? View.VISIBLE : View.GONE);

    }

    /**
     * Looks the label up in the layout each time. Indices other than 1 to 4 return null.
     */
    private TextView getTvChannelNameLabel(int channel_index) {

        TextView tv = null;

        switch (channel_index) {

            case 1 : {
                tv = mainView.findViewById(R.id.params_gatesys_name_sensor1_label);
                break;
            }

            case 2 : {
                tv = mainView.findViewById(R.id.params_gatesys_name_sensor2_label);
                break;
            }

            case 3 : {
                tv = mainView.findViewById(R.id.params_gatesys_name_sensor3_label);
                break;
            }

            case 4 : {
                tv = mainView.findViewById(R.id.params_gatesys_name_temp_label);
                break;
            }

        }

        return tv;
    }

    /**
     * Returns the field cached by the initName methods, or null for an index outside 1 to 4.
     */
    private EditText getEtChannelName(int channel_index) {

        EditText et = null;

        switch (channel_index) {

            case 1 : {
                et = etNameSensor1;
                break;
            }

            case 2 : {
                et = etNameSensor2;
                break;
            }

            case 3 : {
                et = etNameSensor3;
                break;
            }

            case 4 : {
                et = etNameTemp;
                break;
            }

        }

        return et;
    }

    private void initParamsViews() {
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // Returns early with an empty map when hardware parameters are disabled, because
        // getFlagsByte would otherwise read checkboxes that were never looked up.
        if (hardwareParamsDisable == true)
            return new HashMap<Integer, Integer>();

        Map<Integer, Integer> params = new HashMap<Integer, Integer>();

        // Starts from a mode value of 0, so the mode byte holds only what getModeByte derives from
        // 0 plus the selected sensor-type bits.
        int mode_day = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode_day);

        return params;
    }

    /**
     * Builds a two-byte array with the mode byte, carrying the sensor-type bits, first and the
     * flags byte second. Converter turns it into a single int, and the false argument sets the
     * byte order it uses.
     */
    private int getModeAndFlags(int param_mode) {

        byte mode_byte0 = ControllersParametersHelper.getModeByte(param_mode);
        mode_byte0 = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode_byte0, getSelectedSensorTypeFromSpinner());

        byte flags_byte = getFlagsByte();

        byte[] bytes = new byte[2];
        bytes[0] = mode_byte0;
        bytes[1] = flags_byte;

        int mode_source = Converter.byteArrayToInt(bytes, false);

        return mode_source;
    }

    private byte getFlagsByte() {

        byte flags_byte = 0;

        // The internet-control and scenario flags record "disabled", so the checkbox state is
        // negated; the diode flag takes the checkbox state as is. Example: internet checked, diode
        // unchecked, scenarios unchecked gives internet-disable false, diode false,
        // scenarios-disable true.
        flags_byte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags_byte, !chbInternetControl.isChecked());

        flags_byte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags_byte, chbDiode.isChecked());

        flags_byte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags_byte, !chbScenarios.isChecked());

        return flags_byte;
    }

    /**
     * The speech entries use the same parameter numbers that the init methods read, so saved
     * values come back on the next load. Channel names are read together with the current sensor
     * type, which supplies the default when a name field is missing.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {

        Map<Integer, String> params = new HashMap<Integer, String>();

        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable() );

        byte sensor_type = getSelectedSensorTypeFromSpinner();

        // channel names are stored under the negated channel index
        params.put(-4, getTempName(sensor_type));

        params.put(-1, getSensor1Name(sensor_type));

        params.put(-2, getSensor2Name(sensor_type));

        params.put(-3, getSensor3Name(sensor_type));

        params.putAll(getSpeechTagsOfConnection());

        return params;
    }

    private String getParamValueSpeechEnable() {

        boolean is_enable = chbSpeechStatus.isChecked();
        // The speech state is sent as one of two fixed strings rather than as a number.
        String value_str = (is_enable == true ? "speech_enable" : "speech_disable" );
        return value_str;
    }

    /**
     * Both tags are returned exactly as typed, with no trimming and no placeholder substitution.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {

        Map<Integer, String> tags = new HashMap<Integer, String>();

        String speech_tag_connected = getSpeechTagConnected();
        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speech_tag_connected );

        String speech_tag_disconnected = getSpeechTagDisconnected();
        tags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speech_tag_disconnected );

        return tags;
    }

    private String getSpeechTagConnected() {

        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {

        return etSpeechTagDisconnected.getText().toString();
    }

    private String getTempName(byte sensor_type) {

        return getChannelNameFromEditText(4, sensor_type);
    }

    private String getSensor1Name(byte sensor_type) {

        return getChannelNameFromEditText(1, sensor_type);

    }

    private String getSensor2Name(byte sensor_type) {

        return getChannelNameFromEditText(2, sensor_type);

    }

    private String getSensor3Name(byte sensor_type) {

        return getChannelNameFromEditText(3, sensor_type);

    }

    /**
     * Returns the raw field text, which may be empty. If the field is null, or reading it throws,
     * it returns the default name for the channel and sensor type; the failure case is logged
     * first.
     */
    private String getChannelNameFromEditText(int channel_index, byte sensor_type) {
        String channel_name = "";

        try {
            EditText et = getEtChannelName(channel_index);

            if (et == null) {
                GateSys1mHelper helper = GateSys1mHelper.getInstance();
                String default_name = helper.getDefaultChannelName_Sensor(channel_index, sensor_type);

                channel_name = default_name;
                return channel_name;
            }

            channel_name = et.getText().toString();

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            GateSys1mHelper helper = GateSys1mHelper.getInstance();
            String default_name = helper.getDefaultChannelName_Sensor(channel_index, sensor_type);
            channel_name = default_name;
            return channel_name;
        }

        return channel_name;
    }


    /**
     * The base-class contract is met with new empty maps on each call; this view supplies no
     * command titles or allowable channel values.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {

        return new HashMap<Integer, ArrayList<String>>();
    }

    /**
     * Channel groups are ignored by this view, both when added and when removed.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {

        return new LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>>();
    }

    @Override
    public String whyBanApplyParams() {

        return "";
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * An empty old alias means the tags never contained one, so the new alias is put in front.
     * Otherwise the old alias is swapped for the new one inside both tags.
     */
    @Override
    public void onControllerAliasChanged(String old_alias, String new_alias) {

        if (old_alias.equals("") == true) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(new_alias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(old_alias, new_alias);
        }


    }

    /**
     * Example: alias "Gate" and tag text "connected" become "Gate connected". The text is
     * prepended even when the field is empty, which leaves a trailing space.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String new_alias) {

        try {
            String tag_connected = new_alias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(tag_connected);

            String tag_disconnected = new_alias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(tag_disconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }

    }

    /**
     * Both tags are padded with a space on each side so the old alias is replaced only as a whole
     * space-delimited word, even at the start or end. Example: old "Gate", new "Home": "Gate
     * opened" becomes " Gate opened ", then " Home opened ", then "Home opened" after trimming;
     * "Gateway opened" is left unchanged.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String old_alias, String new_alias) {

        try {
            old_alias = old_alias.trim();
            new_alias = new_alias.trim();

            String tag_connected = " " + etSpeechTagConnected.getText().toString() + " ";
            tag_connected = tag_connected.replace(" " + old_alias + " ", " " + new_alias + " ");
            tag_connected = tag_connected.trim();
            etSpeechTagConnected.setText(tag_connected);

            String tag_disconnected = " " + etSpeechTagDisconnected.getText().toString() + " ";
            tag_disconnected = tag_disconnected.replace(" " + old_alias + " ", " " + new_alias + " ");
            tag_disconnected = tag_disconnected.trim();
            etSpeechTagDisconnected.setText(tag_disconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * This view does not react to controller time, channel-state or parameter updates, and it
     * reports that it never waits for parameters.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> params) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {

    }

    @Override
    public void onParamsChanged(
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> response_params) {

    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

}
