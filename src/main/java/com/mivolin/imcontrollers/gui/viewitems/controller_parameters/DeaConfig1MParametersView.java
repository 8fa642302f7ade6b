/*
 * Builds the parameter screen for one controller. It inflates a layout and fills checkboxes, two
 * speech tag fields and a channel name from the controller's stored parameters, then reads those
 * widgets back into maps when parameters are collected. The constructor runs initObjects before
 * initViews because view setup needs the resources and arrow drawables loaded first. When
 * hardwareParamsDisable is set, the mode checkboxes are hidden and never bound, and
 * getAllControllerParameters returns an empty map, so the flag byte is never built.
 * onControllerAliasChanged keeps the speech tags in step with the controller alias by prefixing it
 * or by swapping it as a whole word.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeaConfig1MParametersView extends ControllerParametersViewBase {

    private final static String TAG_LOG = "cDeaDrive1MParametersView ";
    private final static String TAG = "1m_cDeaDrive1MParametersView";


    /**
     * Resources of the base context, loaded in initObjects; initEditTextRemoteConfigName reads the
     * default channel name from it.
     */
    private Resources mR;

    private View mMainView;
    private CheckBox mChbInternetControl;
    private CheckBox mChbDiode;
    private CheckBox mChbScenarios;
    private CheckBox mChbSpeechStatus;
    private EditText mChOutDriveName;
    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;

    private TextView mTvContainerTitleChannelRemoteControl;

    /**
     * Chevron icons for the collapsible remote config section; they must exist before
     * initContainerTitleRemoteConfig places one on the title.
     */
    private Drawable mArrowDown;
    private Drawable mArrowUp;


    /**
     * Object setup must come before view setup: initViews reaches the arrow drawables and mR
     * through its helpers.
     */
    public DeaConfig1MParametersView(Context context, LayoutInflater inflater, ViewGroup viewGroup, Controller controller, Activity parentActivity) {
        super(context, inflater, viewGroup, controller, parentActivity);
        initObjects();
        initViews();
    }

    private void initObjects() {
        mR = getContext().getResources();
        initArrowsDrawables();
    }

    private void initArrowsDrawables() {
        mArrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        mArrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initViews() {

        // The layout is inflated against parentViewGroup for layout params but not attached;
        // addView then makes it this view's child, so the later findViewById calls on this view
        // can reach its widgets.
        mMainView = inflater.inflate(R.layout.controller_parameters_view_dea_config_1m, parentViewGroup, false);
        addView(mMainView);

        // With hardware parameters disabled, the three mode checkboxes stay null. Any later code
        // touching them must be guarded by the same flag, as getAllControllerParameters is.
        if (hardwareParamsDisable) {
            mMainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }  else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
        }

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        initEditTextRemoteConfigName();
        initContainerTitleRemoteConfig();

        // Runs last so that fonts are replaced on every widget after all texts have been set.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mMainView);
    }

    private void initContainerTitleRemoteConfig() {

        mTvContainerTitleChannelRemoteControl = (TextView)findViewById(R.id.tv_dea_config_1m_param_remote_config_container);
        // The down chevron marks the section as collapsed when the screen opens.
        mTvContainerTitleChannelRemoteControl.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);

        mTvContainerTitleChannelRemoteControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View container = findViewById(R.id.ll_dea_config_1m_param_remote_config_container);
                // The toggle reads the container's current visibility on each click, so the arrow
                // always matches the section's state, whatever it was at inflation.
                if (container.getVisibility() == View.VISIBLE) {
                    mTvContainerTitleChannelRemoteControl.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_dea_config_1m_param_remote_config_container).setVisibility(View.GONE);
                } else {
                    mTvContainerTitleChannelRemoteControl.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_dea_config_1m_param_remote_config_container).setVisibility(View.VISIBLE);
                }

            }
        });

    }

    private void initCheckBoxInternetControl() {
        mChbInternetControl = (CheckBox)mMainView.findViewById(R.id.params_internet_control);
        // The same mode parameter value feeds all three mode checkboxes; each helper decides from
        // it whether its feature is on.
        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(controllerMode);
        mChbInternetControl.setChecked(internetControlEnable);
    }

    private void initCheckBoxModbusControl() {
        mChbDiode = (CheckBox)mMainView.findViewById(R.id.params_diode);
        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(controllerMode);
        mChbDiode.setChecked(enableModBusControl);
    }

    private void initCheckBoxScenarios() {
        mChbScenarios  = (CheckBox)mMainView.findViewById(R.id.chb_params_scenarios);
        int controllerMode = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(controllerMode);
        mChbScenarios.setChecked(enableScenarios);
    }

    private void initTextViewIp() {
        // The text is "IP " followed by whatever the manager returns for this controller in the
        // home network, with no check for a missing value.
        String modbusConfigWordStr = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView tv = (TextView)mMainView.findViewById(R.id.params_ip);
        tv.setText(modbusConfigWordStr);
    }

    private void initCheckBoxSpeech() {
        mChbSpeechStatus = (CheckBox)mMainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        // The initial state is set before the listener is attached, so opening the screen with
        // speech on does not show the voice notification warning.
        mChbSpeechStatus.setChecked(isSpeechEnable);
        int visibility = isSpeechEnable ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);
        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                int visibility = state ? View.VISIBLE : View.GONE;
                setVisibilityForAllSpeechElements(visibility);

                // Only switching speech on checks the app-wide voice notification preference; if
                // that is off, the user is warned that tags will not be spoken.
                if (state) {
                    boolean isVoiceNotificationsEnable = PreferencesHelper.isVoiceNotificationsEnable();
                    if (!isVoiceNotificationsEnable) {
                        notifyUserVoiceNotificationsAreDisabled();
                    }
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        mEtSpeechTagConnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_connect);

        // A title of five spaces means the tag is not set, so a default one is built from the alias
        ControllersParameter controllerParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter also falls back to the default. Example: alias "Gate" gives "Gate "
        // followed by the connected string from resources.
        String tagConnected = (controllerParam != null && !controllerParam.getTitle().equals("     ")) ? controllerParam.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        mEtSpeechTagConnected.setText(tagConnected);
    }

    private void initEditTextSpeechTagDisconnected() {
        mEtSpeechTagDisconnected = (EditText)mMainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter controllerParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same fallback as the connected tag: a missing parameter or a five-space title yields the
        // alias, a space and the disconnected string.
        String tagDisconnected = (controllerParam != null && !controllerParam.getTitle().equals("     ")) ? controllerParam.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        mEtSpeechTagDisconnected.setText(tagDisconnected);
    }

    /**
     * The two tag rows and the explanation text always change visibility together with the speech
     * checkbox.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    private void initEditTextRemoteConfigName() {

        mChOutDriveName = (EditText)mMainView.findViewById(R.id.params_dea_config_1m_remote_config_name);

        try {
            String chName = controller.getChannel(0).getName();
            // An empty or null name of channel 0 is replaced by the default out drive label from
            // resources.
            String chNameStr = (chName != null &&  !chName.equals("")) ? controller.getChannel(0).getName() : mR.getString(R.string.controllers_channel_out_drive);
            mChOutDriveName.setText(chNameStr);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextRemoteConfigName() Exception = " + e);
            mChOutDriveName.setText("");
        }

        // etFocusChangeListener is inherited from the base class.
        mChOutDriveName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * This screen has no channel groups, so group changes are ignored.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {

        // Returns early so that getFlagsByte never touches the checkboxes, which are unbound in
        // this mode.
        if (hardwareParamsDisable) return new HashMap<>();

        Map<Integer, Integer> params = new HashMap<>();
        // Mode 0 is always used here, matching the 0 returned by getControllerModeCode.
        int modeAndFlags = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        return params;
    }

    private int getModeAndFlags(int mode) {
        // The mode byte comes first and the flags byte second; Converter joins the two bytes into
        // the single int stored under the mode parameter number.
        byte[] modeAndFlagsBytes = new byte[] {ControllersParametersHelper.getModeByte(mode), getFlagsByte()};
        int modeAndFlags = Converter.byteArrayToInt(modeAndFlagsBytes, false);
        return modeAndFlags;
    }

    private byte getFlagsByte() {
        byte flagsByte = 0;
        // Two of the flags are inverted: an unchecked box sets the internet control disable flag
        // or the scenarios disable flag, while the diode flag is set when its box is checked. If
        // all three boxes are checked, only the diode flag is added.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !mChbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, mChbDiode.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !mChbScenarios.isChecked());
        return flagsByte;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> params = new HashMap<>();

        String remoteConfigName = getRemoteConfigName();
        // Key -1 carries the channel name, not a controller parameter number.
        params.put(-1, remoteConfigName);
        String paramValueSpeechEnable = getParamValueSpeechEnable();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, paramValueSpeechEnable);

        Map<Integer, String> paramsTagsOfConnection = getSpeechTagsOfConnection();
        params.putAll(paramsTagsOfConnection);

        return params;
    }

    private String getParamValueSpeechEnable() {
        boolean speechEnable = mChbSpeechStatus.isChecked();
        // The speech state is stored as one of these two literal strings under the speech status
        // parameter number.
        return speechEnable ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> params = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        params.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return params;
    }

    private String getSpeechTagConnected() {
        return mEtSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return mEtSpeechTagDisconnected.getText().toString();
    }



    private String getRemoteConfigName() {
        return mChOutDriveName.getText().toString();
    }

    /**
     * No command titles exist on this screen, so an empty map is returned.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> params = new HashMap<>();
        return params;
    }

    /**
     * This screen never waits for parameters from the controller before applying.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * An empty string is returned as the reason, so this screen gives no cause to block applying
     * parameters.
     */
    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapTimesByControllersIds) {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {

    }

    @Override
    public void onControllerAliasChanged(String oldControllerAlias, String newControllerAlias) {

        // An empty old alias means none was part of the tags yet, so the new one is prefixed
        // instead of substituted.
        if (oldControllerAlias.equals("")) {
            addNewAliasToSpeechTags(newControllerAlias);
        } else {
            replacePrevAliasByNewAlias(oldControllerAlias, newControllerAlias);
        }

    }

    private void addNewAliasToSpeechTags(String newAlias) {
        addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            String oldTagConnected = mEtSpeechTagConnected.getText().toString();
            // Example: tag "connected" with new alias "Gate" becomes "Gate connected". Each call
            // adds another prefix, with no check for an alias already present.
            String newTagConnected = newAlias + " " + oldTagConnected;
            mEtSpeechTagConnected.setText(newTagConnected);

            String oldTagDisconnected = mEtSpeechTagDisconnected.getText().toString();
            String newTagDisconnected = newAlias + " " + oldTagDisconnected;
            mEtSpeechTagDisconnected.setText(newTagDisconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected()" + " Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAlias(String oldControllerAlias, String newControllerAlias) {
        // Both aliases are trimmed so that the space-padded match below compares bare words.
        replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(oldControllerAlias.trim(), newControllerAlias.trim());
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String oldAlias, String newAlias) {
        try {
            // Padding with spaces on both sides lets the alias match as a whole word even at the
            // start or end of the tag. Example: old "Gate", new "Door", tag "Gate connected": "
            // Gate connected " becomes " Door connected ", trimmed to "Door connected". "Gates
            // connected" would stay unchanged, and replace changes every whole-word occurrence.
            String oldTagConnected = " " + mEtSpeechTagConnected.getText().toString() + " ";
            String newTagConnected = oldTagConnected.replace(" " + oldAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagConnected.setText(newTagConnected);

            String oldTagDisconnected = " " + mEtSpeechTagDisconnected.getText().toString() + " ";
            String newTagDisconnected = oldTagDisconnected.replace( " " + oldAlias + " ", " " + newAlias + " ").trim();
            mEtSpeechTagDisconnected.setText(newTagDisconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected()" + " Exception = " + e);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No allowable channel values exist for this screen, so an empty ordered map is returned.
        return new LinkedHashMap<>();
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

}
