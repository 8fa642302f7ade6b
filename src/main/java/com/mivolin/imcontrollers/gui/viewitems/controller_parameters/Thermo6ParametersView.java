/*
 * Builds the parameter-editing panel for a six-probe thermo controller and turns its widgets back
 * into parameter maps. The constructor inflates the layout and fills every widget from the
 * controller's current parameters and channels. Mode and flag checkboxes are set up only when the
 * inherited hardwareParamsDisable flag is off. When it is on, their containers are hidden, and
 * getAllControllerParameters checks the same flag before touching them. getAllUiParameters later
 * collects ten channel names, the speech switch and the two speech tags. onControllerAliasChanged
 * edits the speech tags in place, so a tag typed before or after an alias change still carries the
 * current alias.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Thermo6ParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cThermo6ParametersView";
    /**
     * Prefix added to every line this class sends to MivoLinLogWriter, so log entries can be
     * traced back to the method that failed.
     */
    private static final String TAG_LOG = "cThermo6ParametersView ";

    private View mainView;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;

    private EditText etNameTemp1;
    private EditText etNameTemp2;
    private EditText etNameTemp3;
    private EditText etNameTemp4;
    private EditText etNameTemp5;
    private EditText etNameTemp6;
    private EditText etNameTemp7;
    private EditText etNamePress;
    private EditText etNameHum;
    private EditText etNameLum;

    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private TextView tvInChannelsContainerTitle;

    private Drawable arrowDown;
    private Drawable arrowUp;

    /**
     * Sensor type titles mapped to their byte codes, read by getIndexOfSensorType through
     * ModeSensorHelper.
     */
    private LinkedHashMap<String, Byte> sensorsTypes;

    /**
     * Order matters: initObjects must run before initViews, because initLlChInUsualMode puts
     * arrowDown on the section title as soon as the views are built.
     */
    public Thermo6ParametersView(Context context, LayoutInflater inflater, ViewGroup parentView, Controller controller, Activity activity) {
        super(context, inflater, parentView, controller, activity);
        initObjects();
        initViews();
    }

    private void initObjects() {
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        // Both chevrons are loaded once here and swapped on the collapsible title, so a click does
        // not load a new drawable each time.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {
        // The layout is inflated with attachToRoot false and then added by hand with addView, so
        // this view itself is the parent that holds it.
        mainView = inflater.inflate(R.layout.controller_parameters_view_thermo6, parentViewGroup, false);
        addView(mainView);

        // With hardware parameters disabled, the checkbox fields stay null and only their
        // containers are hidden. Any new code that reads chbInternetControl, chbModBusControl or
        // chbScenarios must check this same flag first.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();

            initParamsViews();

            initRtcViews();
        }

        // Channel indexes 0 to 6 are the seven temperature fields, and 7, 8 and 9 are pressure,
        // humidity and light. getAllUiParameters must use the same index for each field.
        etNameTemp1 = mainView.findViewById(R.id.params_thermo6_name_temp1);
        TextView tvEtNameTemp1Label = mainView.findViewById(R.id.params_thermo6_name_temp1_label);
        initEtChannelName(0, etNameTemp1, tvEtNameTemp1Label);
        etNameTemp2 = mainView.findViewById(R.id.params_thermo6_name_temp2);
        TextView tvEtNameTemp2Label = mainView.findViewById(R.id.params_thermo6_name_temp2_label);
        initEtChannelName(1, etNameTemp2, tvEtNameTemp2Label);
        etNameTemp3 = mainView.findViewById(R.id.params_thermo6_name_temp3);
        TextView tvEtNameTemp3Label = mainView.findViewById(R.id.params_thermo6_name_temp3_label);
        initEtChannelName(2, etNameTemp3, tvEtNameTemp3Label);
        etNameTemp4 = mainView.findViewById(R.id.params_thermo6_name_temp4);
        TextView tvEtNameTemp4Label = mainView.findViewById(R.id.params_thermo6_name_temp4_label);
        initEtChannelName(3, etNameTemp4, tvEtNameTemp4Label);
        etNameTemp5 = mainView.findViewById(R.id.params_thermo6_name_temp5);
        TextView tvEtNameTemp5Label = mainView.findViewById(R.id.params_thermo6_name_temp5_label);
        initEtChannelName(4, etNameTemp5, tvEtNameTemp5Label);
        etNameTemp6 = mainView.findViewById(R.id.params_thermo6_name_temp6);
        TextView tvEtNameTemp6Label = mainView.findViewById(R.id.params_thermo6_name_temp6_label);
        initEtChannelName(5, etNameTemp6, tvEtNameTemp6Label);
        etNameTemp7 = mainView.findViewById(R.id.params_thermo6_name_temp7);
        TextView tvEtNameTemp7Label = mainView.findViewById(R.id.params_thermo6_name_temp7_label);
        initEtChannelName(6, etNameTemp7, tvEtNameTemp7Label);
        etNamePress = mainView.findViewById(R.id.params_thermo6_name_press);
        TextView tvEtNamePressLabel = mainView.findViewById(R.id.params_thermo6_name_press_label);
        initEtChannelName(7, etNamePress, tvEtNamePressLabel);
        etNameHum = mainView.findViewById(R.id.params_thermo6_name_hum);
        TextView tvEtNameHumLabel = mainView.findViewById(R.id.params_thermo6_name_hum_label);
        initEtChannelName(8, etNameHum, tvEtNameHumLabel);
        etNameLum = mainView.findViewById(R.id.params_thermo6_name_lum);
        TextView tvEtNameLumLabel = mainView.findViewById(R.id.params_thermo6_name_lum_label);
        initEtChannelName(9, etNameLum, tvEtNameLumLabel);

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChInUsualMode();

        // Runs last so that views built by the steps above also get the replacement font.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initLlChInUsualMode() {
        // Sets up the title as a toggle for the parameter container. The arrow starts pointing
        // down, and each click flips both the container's visibility and the chevron, based on
        // whether the container is VISIBLE at that moment.
        tvInChannelsContainerTitle = findViewById(R.id.tv_params_thermo6_params_title);
        tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvInChannelsContainerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (findViewById(R.id.params_thermo6_params_container).getVisibility() == View.VISIBLE) {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_thermo6_params_container).setVisibility(View.GONE);
                } else {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_thermo6_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        // Each of the three checkbox initialisers reads the mode parameter again and tests one
        // flag in it. As a result, the three boxes always show the controller's stored state, not
        // values shared between them.
        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean internetControl = ControllersParametersHelper.isEnableInternetControl(modeByte);
        chbInternetControl.setChecked(internetControl);
    }

    private void initCheckBoxModbusControl() {
        // This box is found by the id params_diode, and getFlagsByte writes its state into the
        // diode flag.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean modBusControl = ControllersParametersHelper.isEnableModBusControl(modeByte);
        chbModBusControl.setChecked(modBusControl);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        int modeByte = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean scenarios = ControllersParametersHelper.isEnableScenarios(modeByte);
        chbScenarios.setChecked(scenarios);
    }

    private void initTextViewIp() {
        StringBuffer ipText = new StringBuffer();
        ipText.append("IP ");
        // The label becomes "IP " plus whatever ControllersManager returns as this controller's
        // home-network address for its identifier.
        ipText.append(ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier()));
        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ipText.toString());
    }

    /**
     * Chooses the text in three steps: the stored channel name, then the default name for that
     * index when the controller, the channel or its name is null. The label always shows the
     * default name, so the user can see which physical channel the field belongs to. If anything
     * throws, the field is cleared and the error is logged. The focus listener is attached outside
     * the try, so it is set even when filling the field fails.
     */
    private void initEtChannelName(int channelIndex, EditText editText, TextView textViewEtLabel) {
        try {
            String defChannelName = Thermo6Helper.getDefaultChannelName(channelIndex);
            Channel channel = controller == null ? null : controller.getChannel(channelIndex);
            String channelName = channel == null ? defChannelName : channel.getName();
            editText.setText(channelName == null ? defChannelName : channelName);
            textViewEtLabel.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, defChannelName));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            editText.setText("");
        }
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        // The checkbox also decides whether the two tag fields and their explanation start out
        // shown. Speech off means the whole tag section starts out hidden.
        boolean speechStatus = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechStatus);

        int visibility = speechStatus ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                int visibility = checked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // The warning appears only when the user turns speech on for this controller while
                // voice notifications are off in the app settings. Turning it off never warns.
                if (checked) {//голосовые уведомления отключены в настройках приложения
                    if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        byte number = ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED;
        // Uses the stored title unless the parameter is missing or its title is exactly five
        // spaces. In either of those cases it builds a default such as alias "Boiler" plus a space
        // plus the localized "connected" text.
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        String speechTag = controllersParameter == null || controllersParameter.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) : controllersParameter.getTitle();
        etSpeechTagConnected.setText(speechTag);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        byte number = ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED;
        // Same fallback rule as for the connected tag, but built with the localized "disconnected"
        // text.
        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(number, controller.getParameters());
        String speechTag = controllersParameter == null || controllersParameter.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) : controllersParameter.getTitle();
        etSpeechTagDisconnected.setText(speechTag);
    }

    /**
     * Shows or hides both tag containers and their explanation together, so they can never be out
     * of step with the speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    private int getIndexOfSensorType(byte value, ArrayAdapter<String> adapter) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(value, sensorsTypes, adapter);
    }

    private void initRtcViews(){
        // The RTC section is hidden if the factory has no helper for this controller type, or if
        // the helper's help info is null or empty. Otherwise it is shown, and the help button
        // opens that help info through the inherited showHelpInfo.
        ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
        if (helper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        // Declared final so the click listener below can use it.
        final HelpInfo helpInfo = helper.getHelpInfoOfRtc();
        if (helpInfo == null || helpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        } else {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showHelpInfo(helpInfo);
                        }
                    }
            );
        }
    }


    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Returns an empty map when hardware parameters are disabled, so no mode value is sent.
        // Otherwise the result holds a single entry: the mode byte and the flags byte packed into
        // one int, under the mode parameter number.
        if (hardwareParamsDisable) {
            return new HashMap<>();
        } else {
            Map<Integer, Integer> parameters = new HashMap<>();
            //0 parameter
            int value = getModeAndFlags(0);
            parameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
            return parameters;
        }
    }

    /**
     * Places the mode byte derived from value at index 0 and the flags byte at index 1, and lets
     * Converter.byteArrayToInt combine the two. It is always called with value 0, so only the
     * flags change with the UI.
     */
    private int getModeAndFlags(int value) {
        byte[] bytesValue = new byte[2];
        bytesValue[0] = ControllersParametersHelper.getModeByte(value);
        bytesValue[1] = getFlagsByte();
        return Converter.byteArrayToInt(bytesValue, false);
    }

    /**
     * Starts from an empty byte and adds one flag per checkbox. The internet and scenario flags
     * are "disable" flags, so they receive the opposite of their box. For example, internet
     * checked, Modbus unchecked and scenarios unchecked gives internet-disable false, diode false
     * and scenarios-disable true.
     */
    private byte getFlagsByte() {
        byte byteFlags = 0;
        byteFlags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(byteFlags, !chbInternetControl.isChecked());
        byteFlags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(byteFlags, chbModBusControl.isChecked());
        byteFlags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(byteFlags, !chbScenarios.isChecked());
        return byteFlags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Channel names use negative keys: key -(index + 1), so -1 is channel 0 and -10 is channel
        // 9. The speech entries use their parameter numbers.
        Map<Integer, String> parameters = new HashMap<>();
        parameters.put(-1, getChannelNameFromEditText(0, etNameTemp1));
        parameters.put(-2, getChannelNameFromEditText(1, etNameTemp2));
        parameters.put(-3, getChannelNameFromEditText(2, etNameTemp3));
        parameters.put(-4, getChannelNameFromEditText(3, etNameTemp4));
        parameters.put(-5, getChannelNameFromEditText(4, etNameTemp5));
        parameters.put(-6, getChannelNameFromEditText(5, etNameTemp6));
        parameters.put(-7, getChannelNameFromEditText(6, etNameTemp7));
        parameters.put(-8, getChannelNameFromEditText(7, etNamePress));
        parameters.put(-9, getChannelNameFromEditText(8, etNameHum));
        parameters.put(-10, getChannelNameFromEditText(9, etNameLum));
        parameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        Map<Integer, String> speechTags = getSpeechTagsOfConnection();
        parameters.putAll(speechTags);

        return parameters;
    }

    /**
     * Returns the field's text, even when it is empty. Only when reading the text throws does it
     * log the error and fall back to the default name for channelIndex.
     */
    private String getChannelNameFromEditText(int channelIndex, EditText et) {
        try {
            return et.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Thermo6Helper.getDefaultChannelName(channelIndex);
        }
    }

    private String getParamValueSpeechEnable() {
        // The speech switch is sent as one of two fixed strings, not as a number.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    /**
     * Builds both speech tags under their own parameter numbers. getAllUiParameters then merges
     * them into its result.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTags = new HashMap<>();

        int number = ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED;
        speechTags.put(number, getSpeechTagConnected());

        number = ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED;
        speechTags.put(number, getSpeechTagDisconnected());

        return speechTags;
    }

    private void initParamsViews() {
    }

    private boolean isEnergyMonitorUsed() {
        return false;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParameters) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> controllerIdAndChannels) {

    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> objects) {

    }

    @Override
    public void addChannelsGroups(Collection<String> collection) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {

    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // An empty old alias means the controller is being added: the new alias is put in front of
        // both tags. Otherwise the old alias is replaced inside both tags.
        if (oldAlias.equals("")) {//добавление контроллера
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {//редактирование контроллера
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            // Adds the alias and one space in front of the current text, so a tag "connected"
            // becomes "Heater connected" for alias "Heater".
            String speechTag1 = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(speechTag1);
            String speechTag2 = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(speechTag2);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Both aliases are trimmed, and each tag is padded with a space on each side. Only whole-word
     * matches are replaced, so a name that merely contains the old alias stays as it is. Example:
     * old "Boiler", new "Heater", text "Boiler connected" gives " Boiler connected ", then "
     * Heater connected ", and after trimming "Heater connected". If the text does not contain the
     * old alias, it only loses any leading or trailing spaces.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String oldAlias, String newAlias) {
        try {
            String alias1 = oldAlias.trim();
            String alias2 = newAlias.trim();

            // The connected tag is processed first and then the disconnected tag, each in a fresh
            // buffer. If an exception stops the process, the tags already written stay as they
            // are.
            StringBuffer buffer = new StringBuffer();
            buffer.append(" ");
            buffer.append(etSpeechTagConnected.getText().toString());
            buffer.append(" ");
            String string = buffer.toString();
            string = string.replace(" " + alias1 + " ", " " + alias2 + " ");
            string = string.trim();
            etSpeechTagConnected.setText(string);

            buffer = new StringBuffer();
            buffer.append(" ");
            buffer.append(etSpeechTagDisconnected.getText().toString());
            buffer.append(" ");
            string = buffer.toString();
            string = string.replace(" " + alias1 + " ", " " + alias2 + " ");
            string = string.trim();
            etSpeechTagDisconnected.setText(string);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    /**
     * Shared factory that applies the plain spinner item layout and the drop-down layout to a list
     * of titles.
     */
    private static ArrayAdapter<String> getAdapter(ArrayList<String> elements) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                AppCore.getContext(),
                R.layout.spinner_simple_item,
                elements
        );
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return dataAdapter;
    }

    /**
     * Copies the list first, so the adapter does not hold the caller's list. If the copy is empty,
     * a one-item adapter showing ModeSensorHelper.SENSOR_ABSENT_TITLE is returned instead, so the
     * spinner always has at least one entry.
     */
    public static ArrayAdapter<String> getAdapterForSensors(ArrayList<String> sensorsList) {
        ArrayAdapter<String> adapter = getAdapter(new ArrayList<>(sensorsList));
        return adapter.getCount() <= 0 ? getAdapter_SensorAbsent() : adapter;
    }

    private static ArrayAdapter<String> getAdapter_SensorAbsent() {
        return getAdapter(new ArrayList<>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE)));
    }

}
