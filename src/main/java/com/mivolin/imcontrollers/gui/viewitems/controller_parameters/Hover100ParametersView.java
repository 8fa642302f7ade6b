/*
 * Builds the settings panel for a single Hover100 controller and turns the user's edits back into
 * parameter maps. The constructor creates the chevron drawables, then inflates the layout and
 * fills it. Checkboxes are set from the controller's mode parameter, the eight channel-name fields
 * from the controller's channels or helper defaults, and the two speech-tag fields from stored
 * parameters or the alias. The caller then reads the edits back: getAllControllerParameters packs
 * the mode and flags into one int, and getAllUiParameters returns the channel names and speech
 * settings as strings. Alias changes rewrite the speech-tag text in place. When
 * hardwareParamsDisable is set, the hardware controls are hidden and never created.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Hover100Helper;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Hover100ParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cHover100ParametersView";
    private static final String TAG_LOG = "cHover100ParametersView ";

    private View mainView; // виджет, на основе которого строится вьюшка
    /**
     * Name fields for the eight channels. Fields 5 and 6 are bound to channel indices 5 and 4, in
     * that order. initViews and getAllUiParameters both use this mapping and must stay in step.
     */
    private EditText etNameTemp1;
    private EditText etNameTemp2;
    private EditText etNameTemp3;
    private EditText etNameTemp4;
    private EditText etNameTemp5;
    private EditText etNameTemp6;
    private EditText etNameTemp7;
    private EditText etNameTemp8;
    /**
     * These three checkboxes are assigned only when hardwareParamsDisable is false. Code that
     * reads them must be guarded by that flag, as getAllControllerParameters is.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private LinkedHashMap<String, Byte> sensorsTypes;


    private Drawable arrowDown;
    private Drawable arrowUp;


    private TextView tvInChannelsContainerTitle;


    /**
     * initObjects must run before initViews, because initLlChInUsualMode installs arrowDown and
     * would otherwise receive null drawables.
     */
    public Hover100ParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);

        initObjects();
        initViews();
    }

    private void initObjects() {
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    /**
     * Copies the caller's list into a new ArrayList before building the adapter. When the list is
     * empty, it returns an adapter with the single SENSOR_ABSENT_TITLE entry instead of an empty
     * spinner.
     */
    public static ArrayAdapter<String> getAdapterForSensors(ArrayList<String> sensorsTypes) {
        ArrayAdapter<String> adapter = getAdapter(new ArrayList<>(sensorsTypes));
        // при пустом списке показывается пункт "датчик отсутствует"
        return adapter.getCount() <= 0 ? getAdapter_SensorAbsent() : adapter;
    }

    /**
     * Every adapter built here shares the same item and dropdown layouts and uses the application
     * context rather than an activity context.
     */
    private static ArrayAdapter<String> getAdapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    private static ArrayAdapter<String> getAdapter_SensorAbsent() {
        return getAdapter(new ArrayList<>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE)));
    }

    /**
     * Inflates without attaching, then adds mainView to this group. Later lookups through
     * this.findViewById depend on that addView having happened first.
     */
    private void initViews() {

        // Обрабатывается внешний вид главной вьюшки
        mainView = inflater.inflate(R.layout.controller_parameters_view_hover100, parentViewGroup, false);
        addView(mainView);

        // When hardware parameters are disabled, the Internet, ModBus and scenario containers are
        // hidden and their checkboxes stay null. The IP text is also left unset in that case.
        if(hardwareParamsDisable){
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }else{
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initParamsViews();
        }

        // Each name field is paired with its label. initEtChannelName fills both from the channel
        // index given as the first argument.
        etNameTemp1 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp1);
        TextView tvNameTemp1Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp1_label);
        initEtChannelName(0, etNameTemp1, tvNameTemp1Label);

        etNameTemp2 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp2);
        TextView tvNameTemp2Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp2_label);
        initEtChannelName(1, etNameTemp2, tvNameTemp2Label);


        etNameTemp3 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp3);
        TextView tvNameTemp3Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp3_label);
        initEtChannelName(2, etNameTemp3, tvNameTemp3Label);


        etNameTemp4 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp4);
        TextView tvNameTemp4Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp4_label);
        initEtChannelName(3, etNameTemp4, tvNameTemp4Label);


        etNameTemp5 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp5);
        TextView tvNameTemp5Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp5_label);
        // Field 5 takes channel index 5 and field 6 takes index 4. getAllUiParameters keys -5 and
        // -6 read them back with the same indices.
        initEtChannelName(5, etNameTemp5, tvNameTemp5Label);

        etNameTemp6 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp6);
        TextView tvNameTemp6Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp6_label);
        initEtChannelName(4, etNameTemp6, tvNameTemp6Label);


        etNameTemp7 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp7);
        TextView tvNameTemp7Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp7_label);
        initEtChannelName(6, etNameTemp7, tvNameTemp7Label);


        etNameTemp8 = (EditText) mainView.findViewById(R.id.params_hover100_name_temp8);
        TextView tvNameTemp8Label = (TextView) mainView.findViewById(R.id.params_hover100_name_temp8_label);
        initEtChannelName(7, etNameTemp8, tvNameTemp8Label);


        // The speech setup runs whether or not hardware parameters are disabled, so the speech
        // fields are always present for getAllUiParameters.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChInUsualMode();

        // Fonts are replaced last so that every child view inflated and configured above is
        // covered.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }


    /**
     * Makes the title a collapse toggle for the parameters container and starts it with the down
     * chevron. A click checks the container's current visibility, flips it between VISIBLE and
     * GONE, and swaps the chevron to match. Up means expanded.
     */
    private void initLlChInUsualMode() {
        tvInChannelsContainerTitle = (TextView) findViewById(R.id.tv_params_hover100_params_title);
        tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
        tvInChannelsContainerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.params_hover100_params_container).getVisibility() == View.VISIBLE) {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    findViewById(R.id.params_hover100_params_container).setVisibility(View.GONE);
                } else {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUp, null);
                    findViewById(R.id.params_hover100_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // The mode value is read from the controller's parameter list and decoded by the helper.
        // The same pattern sets the ModBus and scenario boxes below.
        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(internetControlEnable);
    }

    private void initCheckBoxModbusControl(){
        // The ModBus checkbox is bound to the view id params_diode. getFlagsByte turns it into the
        // diode on/off flag.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);
        boolean modeBusControlEnable = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(modeBusControlEnable);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosEnable = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(scenariosEnable);
    }

    private void initTextViewIp() {
        TextView tvIp = (TextView) mainView.findViewById(R.id.params_ip);
        // The address comes from ControllersManager using the controller identifier and is shown
        // with an "IP " prefix.
        String ip = ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        String tvIpText = "IP " + ip;
        tvIp.setText(tvIpText);
    }

    private void initParamsViews() {
    }


    /**
     * The label always shows the helper's default name for chNum. The field shows the channel's
     * own name, falling back to that default when the controller, the channel or its name is null.
     * For example, with a null controller both the field and the label use
     * getDefaultChannelName(chNum).
     */
    private void initEtChannelName(int chNum, EditText etNameTemp, TextView tvNameTempTitle) {
        try {
            String oldChannelName = Hover100Helper.getDefaultChannelName(chNum);
            Channel channel = controller == null ? null : controller.getChannel(chNum);
            String channelName = channel == null ? oldChannelName : channel.getName();
            if (channelName == null) channelName = oldChannelName;
            etNameTemp.setText(channelName);
            String strNameForChannel = AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, oldChannelName);
            tvNameTempTitle.setText(strNameForChannel);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            etNameTemp.setText("");
        }

        // Attached outside the try, so the shared focus listener is installed even when filling
        // the text failed.
        etNameTemp.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * The initial check state and the visibility of the tag fields are set before the listener is
     * attached. Setting the state programmatically therefore does not trigger the
     * voice-notification notice; only later user toggles do.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechEnable);
        int visibility = speechEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // The notice appears only when speech is switched on while voice notifications are
                // off in the app preferences.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter speechTagConnectedParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter, or a title equal to the five-space string, is replaced by the
        // alias, a space and the localized "connected" text. Otherwise the stored title is shown
        // as is.
        String speechTagConnectedValue = speechTagConnectedParam == null || speechTagConnectedParam.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) :
                speechTagConnectedParam.getTitle();
        etSpeechTagConnected.setText(speechTagConnectedValue);
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter speechTagDisconnectedParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Uses the same fallback rule as the connected tag, but with the "disconnected" string
        // resource.
        String speechTagDisconnectedValue = speechTagDisconnectedParam == null || speechTagDisconnectedParam.getTitle().equals("     ") ?
                controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) :
                speechTagDisconnectedParam.getTitle();
        etSpeechTagDisconnected.setText(speechTagDisconnectedValue);
    }

    /**
     * The two tag containers and the explanation text always share one visibility, driven by the
     * speech checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // Returns early before any unguarded checkbox access, because those checkboxes are null
        // when hardware parameters are disabled.
        if(hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> result = new HashMap<>();
        // Mode code 0 is hard-coded here and matches the value returned by getControllerModeCode.
        int modeAndFlags = getModeAndFlags(0);
        result.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        return result;
    }

    /**
     * The mode byte comes from the helper for modeCode, and the flags byte from the checkboxes.
     * Converter.byteArrayToInt combines the two-element array into the single int stored under the
     * mode parameter number, with false passed as its second argument.
     */
    private int getModeAndFlags(int modeCode) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeCode);
        byte flagsByte = getFlagsByte();
        byte[] modeAndFlagsArray = {modeByte, flagsByte};
        return Converter.byteArrayToInt(modeAndFlagsArray, false);
    }

    /**
     * Starts from zero and lets each helper add its bit. Internet control and scenarios are passed
     * negated because their bits mean "disabled". Checking Internet control therefore leaves that
     * bit clear, while an unchecked scenarios box sets the scenarios-disable bit.
     */
    private byte getFlagsByte() {
        byte flags = 0x00;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked()); // если контроллер контролится через Интернет, то "флаг запрета" не должен быть установлен
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, chbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        return flags;
    }


    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Keys -1 to -8 carry the channel names in field order, temp1 to temp8, alongside the
        // positive speech parameter numbers. Channel indices follow the same 0,1,2,3,5,4,6,7 order
        // as initViews.
        Map<Integer, String> result = new HashMap<>();
        result.put(-1, getChannelNameFromEditText(0, etNameTemp1));
        result.put(-2, getChannelNameFromEditText(1, etNameTemp2));
        result.put(-3, getChannelNameFromEditText(2, etNameTemp3));
        result.put(-4, getChannelNameFromEditText(3, etNameTemp4));
        result.put(-5, getChannelNameFromEditText(5, etNameTemp5));
        result.put(-6, getChannelNameFromEditText(4, etNameTemp6));
        result.put(-7, getChannelNameFromEditText(6, etNameTemp7));
        result.put(-8, getChannelNameFromEditText(7, etNameTemp8));
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        result.putAll(getSpeechTagsOfConnection());
        return result;
    }

    /**
     * If reading the field throws, the helper's default name for chNum is returned, so every key
     * always gets a non-null value.
     */
    private String getChannelNameFromEditText(int chNum, EditText etChNameTemp) {
        try {
            return etChNameTemp.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Hover100Helper.getDefaultChannelName(chNum);
        }
    }

    /**
     * Returns a textual marker, "speech_enable" or "speech_disable", taken from the checkbox and
     * stored under PARAM_NUMBER_SPEECH_STATUS.
     */
    private String getParamValueSpeechEnable() {
        boolean isSpeechEnable = chbSpeechStatus.isChecked();
        String paramName = isSpeechEnable ? "speech_enable" : "speech_disable";
        return paramName;
    }

    /**
     * @return карта "номер параметра" -> "значение параметра"
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        // Produces exactly two entries, the current text of the connected and disconnected tag
        // fields. Neither is checked against the alias or the fallback.
        Map<Integer, String> result = new HashMap<>();
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        result.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return result;
    }

    private String getSpeechTagConnected() {
        String speechTagConnected = etSpeechTagConnected.getText().toString();
        return speechTagConnected;
    }

    private String getSpeechTagDisconnected() {
        String speechTagDisconnected = etSpeechTagDisconnected.getText().toString();
        return speechTagDisconnected;
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();// пустая map
    }

    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // An empty old alias means there was no alias to replace, so the new one is prepended.
        // Otherwise the old alias is swapped for the new one as a whole word.
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> monitoredChannels) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllersMap) {
    }


    /** добавление к старому алиасу (так, как он записан в editText) текущего алиаса в начале строки */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        // Prepends the alias and a space to each tag field's current text without looking for an
        // existing alias. For example, "connected" with alias "Pump" becomes "Pump connected".
        // Failures are logged and the fields keep whatever text they already have.
        try {
            String oldTextSpeechConnected = etSpeechTagConnected.getText().toString();
            String newTextSpeechConnected = newAlias + " " + oldTextSpeechConnected;
            etSpeechTagConnected.setText(newTextSpeechConnected);

            String oldTextSpeechDisconnected = etSpeechTagDisconnected.getText().toString();
            String newTextSpeechDisconnected = newAlias + " " + oldTextSpeechDisconnected;
            etSpeechTagDisconnected.setText(newTextSpeechDisconnected);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias) {
        try {
            // Both aliases are trimmed, so surrounding spaces in either alias do not affect
            // matching.
            final String oldAliasTrimmed = prevAlias.trim();
            final String newAliasTrimmed = newAlias.trim();

            // пробелы по краям позволяют заменять алиас только как отдельное слово
            String oldTextSpeechConnected = etSpeechTagConnected.getText().toString();
            // The text is padded with spaces and the alias is matched between spaces. With prev
            // "Boiler" and new "Pump", "Boiler on" becomes " Pump on " and then "Pump on", while
            // "Boilers on" is left unchanged. Because String.replace works on non-overlapping
            // matches, "A A" with prev "A" and new "B" becomes "B A".
            String spaceTextSpeechConnected = " " + oldTextSpeechConnected + " ";
            String newTextSpeechConnected = spaceTextSpeechConnected.replace(" " + oldAliasTrimmed + " ", " " + newAliasTrimmed + " ");
            newTextSpeechConnected = newTextSpeechConnected.trim();
            etSpeechTagConnected.setText(newTextSpeechConnected);

            String oldTextSpeechDisconnected = etSpeechTagDisconnected.getText().toString();
            String spaceTextSpeechDisconnected = " " + oldTextSpeechDisconnected + " ";
            // Applies the same padded whole-word replacement to the disconnected tag. The trailing
            // trim removes only the padding added here, along with any spaces already at the ends
            // of the field.
            String newTextSpeechDisconnected = spaceTextSpeechDisconnected.replace(" " + oldAliasTrimmed + " ", " " + newAliasTrimmed + " ");
            newTextSpeechDisconnected = newTextSpeechDisconnected.trim();
            etSpeechTagDisconnected.setText(newTextSpeechDisconnected);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier,
            ArrayList<ControllersParameter>> monitoredControllersParameters) {
    }


    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    @Override
    public void addChannelsGroups(Collection<String> groupsUuids) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsUuids) {

    }
}
