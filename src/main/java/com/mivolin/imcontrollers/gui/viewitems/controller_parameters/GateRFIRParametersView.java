/*
 * Builds the settings screen for a gate controller with RF/IR channels. It inflates one layout,
 * embeds an RfIrParametersView child for the channel consoles, and fills checkboxes and speech-tag
 * fields from the controller's current parameters. The collector methods read the widgets back in
 * two forms. Hardware flags are packed into a single mode parameter. UI strings go into a map
 * keyed by parameter number: speech status, speech tags, temperature visibility, visual type,
 * channel names and command tags. Alias changes, incoming parameters and channel-group additions
 * or removals are passed on to the child view. The child must exist before initViews runs, because
 * initViews attaches it and the speech checkbox toggles its elements.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroup;
import com.mivolin.core_1msmartphone.model.channels.channels_group.ChannelsGroupsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperRfIrBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir.RfIrParametersView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

//cGateRf1mParametersView
public class GateRFIRParametersView extends ControllerParametersViewBase {
    /**
     * Prefix for messages sent to MivoLinLogWriter when rewriting the speech tags for an alias
     * fails.
     */
    private static final String TAG_LOG = "cGateRf1mParametersView ";
    private static final String TAG = "1m_cGateRf1mParametersView";

    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it must be
     * assigned before any init method runs.
     */
    private View mMainView;

    /**
     * The internet, ModBus and scenarios checkboxes stay null when hardwareParamsDisable is set;
     * getFlagsByte reads them, and it is only reached through getAllControllerParameters when that
     * flag is false.
     */
    private CheckBox mChbInternetControl;
    private CheckBox mChbModBusControl;
    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;
    private CheckBox mChbSpeechStatus;
    /**
     * Stays null whenever initChbTemperatureVisibility hides its container; getVisibilityOfChannel
     * turns null into "gone".
     */
    private CheckBox mChbTemperatureVisibility;
    private CheckBox mChbScenarios;

    private RfIrParametersView paramsRfIr;

    public GateRFIRParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controller, Activity activity) {

        super(context, inflater, parentViewGroup, controller, activity);

        // Created before initViews because initViews attaches this child and initCheckBoxSpeech
        // calls into it.
        paramsRfIr = new RfIrParametersView(activity, inflater, parentViewGroup, controller, hardwareParamsDisable);

        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false, then added with addView, so the layout is attached
        // exactly once.
        View currentView = inflater.inflate(R.layout.controller_parameters_view_gate_rf_1m, parentViewGroup, false);
        mMainView = currentView;
        addView(currentView);

        ViewGroup rfIrView = (ViewGroup)currentView.findViewById(R.id.params_rf_ir);
        // The child's own views are hosted inside the params_rf_ir group of this layout.
        paramsRfIr.addToParentView(rfIrView);

        // With hardware parameters disabled, these three containers are hidden and their
        // checkboxes are never looked up or initialised.
        if (hardwareParamsDisable){
            View internetController = currentView.findViewById(R.id.params_internet_control_container);
            internetController.setVisibility(View.GONE);

            View modbusController = currentView.findViewById(R.id.params_modbus_control_container);
            modbusController.setVisibility(View.GONE);

            View scenariosContainer = currentView.findViewById(R.id.params_scenarios_container);
            scenariosContainer.setVisibility(View.GONE);
        }else{
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();

            initCheckBoxScenarios();
        }

        // Temperature visibility, speech and RTC setup run in both branches, since they are UI
        // parameters rather than hardware flags.
        initChbTemperatureVisibility();

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initRtcViews();

        // Fonts are replaced last so that every view set up above is covered.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mMainView);
    }

    private void initRtcViews() {
        // The RTC block is shown only if a helper exists for this controller type and its RTC help
        // info is non-empty; otherwise the container is hidden.
        ControllerHelperBase helperOfCurrType = ControllersHelpersFactory.getHelper(controller.getType());
        if (helperOfCurrType == null) {
            mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        final HelpInfo rtcHelpInfo = helperOfCurrType.getHelpInfoOfRtc();
        if(rtcHelpInfo == null || rtcHelpInfo.isEmpty()) {
            mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        mMainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        View buvHelp = mMainView.findViewById(R.id.but_rtc_help_info);
        // The listener keeps the final rtcHelpInfo, so the help shown is what was read when the
        // view was built.
        buvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpInfo(rtcHelpInfo);
            }
        });
    }

    private void initCheckBoxInternetControl(){
        mChbInternetControl = (CheckBox)mMainView.findViewById(R.id.params_internet_control);
        // Internet control state is decoded from the value of the mode parameter; ModBus and
        // scenarios below are decoded the same way.
        boolean isInternetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        mChbInternetControl.setChecked(isInternetControlEnable);
    }

    private void initCheckBoxModbusControl(){
        // The ModBus checkbox is the params_diode widget, and its state is later written back
        // through addDiodeOnOffFlagToFlagsByte.
        mChbModBusControl = (CheckBox)mMainView.findViewById(R.id.params_diode);
        boolean isModbusControlEnable = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        mChbModBusControl.setChecked(isModbusControlEnable);
    }
    private void initCheckBoxScenarios(){
        mChbScenarios = (CheckBox)mMainView.findViewById(R.id.chb_params_scenarios);
        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        mChbScenarios.setChecked(isScenariosEnable);
    }

    private void initTextViewIp(){
        // String concatenation means a null address is shown as "IP null" rather than throwing.
        String strIp = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        TextView tvIp = (TextView)mMainView.findViewById(R.id.params_ip);
        tvIp.setText(strIp);
    }

    private void initChbTemperatureVisibility() {
        // Four checks in turn: channel available, RF/IR helper present, visibility parameter
        // present, channel active. Failing any one hides the container and leaves the checkbox
        // field null.
        if (!isAvailableTemperatureChannel()) {
            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        ControllerHelperRfIrBase hankHelper = controller.getRfIrHelper();
        if (hankHelper == null) {
            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        ControllersParameter tempParam = controller.getParam(hankHelper.getParamNumberTemperatureVisibility());
        if (tempParam == null) {
            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        boolean isTemperatureChannelActive = hankHelper.getRfIrHelper().isTemperatureChannelActive(controller.getParameters());

        if (!isTemperatureChannelActive) {
            mMainView.findViewById(R.id.params_rf_ir_temperature_visibility_container).setVisibility(View.GONE);
            return;
        }

        mChbTemperatureVisibility = (CheckBox)mMainView.findViewById(R.id.chb_params_rf_ir_temperature_visibility);

        // The checkbox reflects the stored visibility of the temperature parameter, not whether
        // the channel is active.
        boolean isChVisible = ControllersParametersHelper.isChannelVisible(tempParam);
        mChbTemperatureVisibility.setChecked(isChVisible);
    }

    private void initCheckBoxSpeech(){
        mChbSpeechStatus = (CheckBox)mMainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        mChbSpeechStatus.setChecked(isSpeechEnable);
        // The child's speech elements start in line with the stored speech setting and then follow
        // the checkbox.
        paramsRfIr.setVisibilitySpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                paramsRfIr.setVisibilitySpeechElements(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    // Enabling speech here while voice notifications are off in preferences only
                    // warns the user; the checkbox stays checked.
                    if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected(){
        mEtSpeechTagConnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tag;
        // A missing parameter or a title of exactly five spaces counts as unset, and the tag
        // defaults to the alias, a space and a localized suffix, e.g. alias "Gate" gives "Gate "
        // followed by that suffix.
        if (param == null || param.getTitle().equals("     ")){
            tag = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_connected);
        } else {
            tag = param.getTitle();
        }

        mEtSpeechTagConnected.setText(tag);
    }

    private void initEditTextSpeechTagDisconnected(){
        mEtSpeechTagDisconnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tag;
        if (param == null || param.getTitle().equals("     ")){
            tag = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_disconnected);
        } else {
            tag = param.getTitle();
        }

        mEtSpeechTagDisconnected.setText(tag);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters(){
        // With hardware parameters disabled, no mode parameter is produced, which also avoids
        // reading the unbound checkboxes.
        if (hardwareParamsDisable) {
            Map<Integer, Integer> params = new HashMap<>();
            return params;
        }

        Map<Integer, Integer> params = new HashMap<>();

        // Mode code 0 matches the fixed value returned by getControllerModeCode.
        int mode = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);

        return params;
    }

    private int getModeAndFlags(int modeCode) {
        // A two-byte array, mode byte first and flags byte second, is converted to the integer
        // stored under the mode parameter number.
        return Converter.byteArrayToInt(new byte[]{ ControllersParametersHelper.getModeByte(modeCode), getFlagsByte()}, false);
    }

    private byte getFlagsByte() {
        // Starts at zero, and each helper returns the byte updated for one flag. Internet and
        // scenarios use disable flags, so their checkbox states are inverted: an unchecked
        // internet box passes true.
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !mChbInternetControl.isChecked());
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, mChbModBusControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !mChbScenarios.isChecked());

        return flags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        // Starts from the child's channel names; later puts overwrite any entry with the same
        // parameter number.
        Map<Integer, String> paramsValues = new HashMap<>(paramsRfIr.getNamesOfChannels());

        paramsValues.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        //Tags Connected
        Map<Integer, String> paramsTags = getSpeechTagsOfConnection();
        paramsValues.putAll(paramsTags);

        //Tags in console commands
        paramsTags = paramsRfIr.getSpeechTagsOfChannelsCommands();
        paramsValues.putAll(paramsTags);

        // Temperature visibility is written only when the channel is available; if the checkbox
        // was never bound, the stored value is "gone".
        if (isAvailableTemperatureChannel()) {
            String param = "";
            ControllerHelperRfIrBase hankHelper = controller.getRfIrHelper();
            if (hankHelper != null) {
                param = getVisibilityOfChannel(mChbTemperatureVisibility);
                paramsValues.put(hankHelper.getParamNumberTemperatureVisibility(), param);
            }
        }

        // Here the helper comes from the factory by controller type, not from
        // controller.getRfIrHelper, and its result is dereferenced without a null check.
        paramsValues.put(ControllersHelpersFactory.getRfIrHelper(controller == null ? null : controller.getType())
                .getRfIrHelper().getNumberParamVisualType(), paramsRfIr.getVisualType());

        return paramsValues;
    }

    /**
     * True only when the RF/IR helper reports a temperature channel and the firmware version
     * passes the temperature check.
     */
    private boolean isAvailableTemperatureChannel() {
        ControllerHelperRfIrBase hankHelper = controller.getRfIrHelper();
        if (hankHelper != null && hankHelper.hasTemperatureChannel()) {
            if (FirmwareHelper.isFirmwareWithTemperature_RfIr1m(controller.getFirmwareVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a checkbox to "visible" or "gone", with a null checkbox treated as unchecked.
     */
    private String getVisibilityOfChannel(CheckBox chbView) {
        String strVisibility = "gone";

        if (chbView == null) {
            return strVisibility;
        }

        strVisibility = chbView.isChecked() ? "visible" : "gone";

        return strVisibility;
    }

    private String getParamValueSpeechEnable(){
        String param = "";

        // Speech status is stored as one of two string values rather than a number.
        param = mChbSpeechStatus.isChecked() ?
                "speech_enable" : "speech_disable";

        return param;
    }

    /**
     * Puts the current text of both tag fields under their parameter numbers, with no default
     * substitution.
     */
    private Map<Integer, String> getSpeechTagsOfConnection(){
        Map<Integer, String> paramsTags = new HashMap<>();

        String strTag;

        strTag = getSpeechTagConnected();
        paramsTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, strTag);

        strTag = getSpeechTagDisconnected();
        paramsTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, strTag);

        return paramsTags;
    }

    private String getSpeechTagConnected(){
        String tag = mEtSpeechTagConnected.getText().toString();
        return tag;
    }

    private String getSpeechTagDisconnected(){
        String tag = mEtSpeechTagDisconnected.getText().toString();
        return tag;
    }

    /**
     * Command titles come entirely from the child view.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles(){
        //Load all commands-titles as map of <CommandNumber, CommandTitle>

        return paramsRfIr.getAllCommandsTitles();
    }

    /**
     * An empty previous alias means the controller was just added, so the alias is prefixed to
     * both tags; otherwise the old alias is swapped for the new one where it appears as a whole
     * word.
     */
    @Override
    public void onControllerAliasChanged(String prevAlias, String currentAlias) {
        //Если контроллер только что добавлен, то в качестве имени задается его алиас
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(currentAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, currentAlias);
        }

        // The child updates its own command tags after this view has updated the connection tags.
        paramsRfIr.onControllerAliasChanged(prevAlias, currentAlias);
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // Always a new empty map; this view contributes no allowable values.
        return new LinkedHashMap<>();
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias){
        // A failure is logged, and the connected tag may already have been changed while the
        // disconnected one was not.
        try {
            String commandTag = newAlias + " " + mEtSpeechTagConnected.getText().toString();
            mEtSpeechTagConnected.setText(commandTag);

            commandTag = newAlias + " " + mEtSpeechTagDisconnected.getText().toString();
            mEtSpeechTagDisconnected.setText(commandTag);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String currentAlias){
        try {
            prevAlias = prevAlias.trim();
            currentAlias = currentAlias.trim();

            String space = " ";

            // Padding with spaces matches the alias only as a whole word, including at either end.
            // Example: prev "Gate", new "Door", text "Gate opened" becomes " Gate opened ", then "
            // Door opened ", trimmed to "Door opened"; "Gateway opened" is left unchanged.
            String commandTag = (space +  mEtSpeechTagConnected.getText().toString() + space).
                    replace(space + prevAlias + space, space + currentAlias + space).trim();
            mEtSpeechTagConnected.setText(commandTag);

            commandTag = (space +  mEtSpeechTagDisconnected.getText().toString() + space).
                    replace(space + prevAlias + space, space + currentAlias + space).trim();
            mEtSpeechTagDisconnected.setText(commandTag);
        } catch (Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + ex);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapParams) {
        //Новые параметры мастер-вкладки поступили от контроллера. Вызовем обновление списка параметров
        //у дочернего представления, которое отрисовыает каналы

        ArrayList<ControllersParameter> controllerParams = mapParams.get( controller.getIdentifier() );
        // Updates meant for other controllers, or an empty list for this one, are ignored.
        if (controllerParams == null || controllerParams.size() == 0){
            return;
        }

        // Only the child's channel activation state is refreshed; the checkboxes of this view are
        // not reread.
        paramsRfIr.updateActivationStateOfChannels(controllerParams);
    }

    /**
     * Channel state changes do not affect this view.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapChannels) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> identifiers) {

    }

    /**
     * These three overrides return fixed values that do not depend on widget state.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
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
    public void removeChannelsGroups(Collection<String> collKeys){
        // Each key is handed to the child, which removes the matching console.
        for (String key : collKeys){
            paramsRfIr.removeConsoleWithOptionalSendCommandToDevice(key);
        }

    }

    @Override
    public void addChannelsGroups(Collection<String> collKeys){

        for (String key : collKeys){
            ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            // Keys with no group in ChannelsGroupsManager are skipped without notice.
            if (channelsGroup != null) {
                paramsRfIr.addConsoleParams(channelsGroup);
            }
        }
    }

    /**
     * The names come entirely from the child view, keyed by group key.
     */
    public Map<String, String> getNamesOfChannelsGroupsByKeysOfGroups() {
        return paramsRfIr.getNamesOfChannelsGroupsByKeysOfGroups();
    }
}
