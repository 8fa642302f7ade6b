/*
 * Builds and reads back the parameter editing screen for an eight-output relay controller. The
 * constructor creates a DiscreteOutputParamsView for the eight outputs. It then inflates the
 * layout, mounts that sub-view into it and fills each control from the controller's stored
 * parameters and channels. Later, getAllControllerParameters packs the checkboxes and output
 * settings into numbered integer parameters. getAllUiParameters and getAllCommandsTitles collect
 * text values keyed by fixed or negative numbers, and alias changes are pushed into every speech
 * tag, both the connection tags held here and the per-output tags held by dOutput.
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
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8RHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.discrete.DiscreteOutputParamsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The callbacks for parameter updates, channel state, controller time and channel groups are empty
 * here. The view's state lives in its widgets and is read only when the getters are called.
 */
public class Relay8RParametersView extends ControllerParametersViewBase {

    private final static String TAG = "1m_cRelay8RParametersView";
    private final static String TAG_LOG = "cRelay8RParametersView ";

    private View mainView;

    /**
     * Owns the eight output rows. Type, initial value, delays, names, command titles and speech
     * tags are all read and written through it, per output with indexes 0 to 7.
     */
    DiscreteOutputParamsView dOutput;

    /**
     * Looked up only when hardware parameters are editable, otherwise they stay null.
     * getAllControllerParameters returns before getFlagsByte reads them in that mode.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;

    private EditText etNameTemperatureDs18;

    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    public Relay8RParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                 Controller controller, Activity activity) {
        super(context, inflater, parentViewGroup, controller, activity);
        // Must exist before initViews, which mounts it into the inflated layout and toggles its
        // speech-tag visibility.
        dOutput = new DiscreteOutputParamsView(context, inflater, parentViewGroup, controller,
                0, 8, 1, true, -101, hardwareParamsDisable);
        initViews();
    }

    @Override
    public int getControllerModeCode() {
        return 0;
    }

    private void initViews() {
        // Inflated without attaching to the parent, then added explicitly so the layout sits
        // inside this container.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay32r, parentViewGroup, false);
        addView(mainView);

        dOutput.addToParentView((ViewGroup) mainView.findViewById(R.id.ll_params_relay32r_relays));
        // With hardware parameters disabled, the internet-control and scenarios containers are
        // hidden and their checkboxes are never looked up.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxScenarios();
        }
        initNameTemperatureDs18();
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        // Runs after every init step so fonts reach all children, including the mounted output
        // rows.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);
        // Both checkboxes take their initial state from bits of the same mode parameter value,
        // read through ControllersParametersHelper.
        boolean initialCheckedValue = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(initialCheckedValue);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
        boolean initialCheckedValue = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(initialCheckedValue);
    }

    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean initialCheckedValue = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(initialCheckedValue);

        // Visibility is set before the listener is attached, so loading an enabled state does not
        // trigger the voice-notification warning.
        setVisibilityForAllSpeechElements(initialCheckedValue ? View.VISIBLE : View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                        // The user is told only when speech is switched on while voice
                        // notifications are off in app preferences. Switching it off just hides
                        // the fields.
                        if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                            notifyUserVoiceNotificationsAreDisabled();
                        }
                    }
                }
        );
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters()
        );
        // A missing parameter, or a title of exactly five spaces, counts as unset. The field then
        // gets the controller alias, a space and the localized connected phrase, e.g. alias
        // "Garage" gives "Garage " followed by that phrase.
        etSpeechTagConnected.setText(
                    (param == null || param.getTitle().equals("     ") ?
                        controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected) :
                        param.getTitle()
                    )
        );
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters()
        );
        // Same fallback rule as the connected tag, using the localized disconnected phrase.
        etSpeechTagDisconnected.setText(
                (param == null || param.getTitle().equals("     ") ?
                        controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected) :
                        param.getTitle()
                )
        );
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);

        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        // dOutput shows or hides its own per-output tag fields in step with these three
        // containers.
        dOutput.setSpeechTagVisibility(visibility);
    }

    private void initNameTemperatureDs18() {
        etNameTemperatureDs18 = (EditText) mainView.findViewById(R.id.params_relay32r_name_temperature_ds18);

        TextView tvNameLabel = (TextView) mainView.findViewById(R.id.params_relay32r_name_temperature_ds18_label);

        // The temperature name is edited as channel number 8, separate from the eight outputs
        // handled by dOutput.
        initEtChannelName(8, etNameTemperatureDs18, tvNameLabel);
    }

    private void initEtChannelName(int channelNumber, EditText etChannelName, TextView tvNameLabel) {
        try {
            // The default name is used in three ways: when the controller or channel is missing,
            // when the channel's name is null, and as the text of the label.
            String defaultName = Relay8RHelper.getDefaultChannelName(channelNumber);

            Channel channel = controller == null ? null : controller.getChannel(channelNumber);
            String channelName =  channel == null ? defaultName : channel.getName();
            etChannelName.setText(channelName == null ? defaultName : channelName);

            tvNameLabel.setText(
                    AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel,
                            defaultName)
            );

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            // Any failure leaves the field empty. The focus listener below is still attached
            // because it sits outside the try.
            etChannelName.setText("");
        }
        etChannelName.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        // An empty map means no hardware parameters are sent. This early return also keeps
        // getFlagsByte away from the checkboxes that were never initialized in this mode.
        if (hardwareParamsDisable)
            return new HashMap<>();

        Map<Integer, Integer> cParams = new HashMap<>();

        // Mode code 0, the same value getControllerModeCode returns, is combined with the flag
        // bits into the single value stored under the mode parameter number.
        int modeByte = getModeAndFlags(0);
        cParams.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeByte);

        cParams.put(1,
                dOutput.getOutTypeValue());

        cParams.put(2,
                dOutput.getOutInitValue());

        cParams.put(3,
                dOutput.getOutInitLastValue());

        // delays on/off of each output occupy consecutive parameter numbers starting at 4
        for (int i = 0; i < 8; i++) {
            // Output i takes the pair 4+2i and 5+2i, e.g. output 0 uses 4 and 5 and output 7 uses
            // 18 and 19, so the loop fills parameters 4 to 19.
            cParams.put(4 + i * 2,
                    dOutput.getOutDelayOnValue(i));
            cParams.put(4 + i * 2 + 1,
                    dOutput.getOutDelayOffValue(i));
        }

        return cParams;
    }

    private int getModeAndFlags(int modeValue) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeValue);
        // No sensor type bits are added here. The resulting mode byte and the flags byte are then
        // joined into one int by Converter.
        byte modeByteWithSensorTypeBits = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, (byte)0x00);
        byte flagsByte = getFlagsByte();
        byte[] modeAndFlagsBytes = new byte[] {
                modeByteWithSensorTypeBits,
                flagsByte
        };

        return Converter.byteArrayToInt(modeAndFlagsBytes, false);
    }

    private byte getFlagsByte() {
        byte flags = 0x00;
        // The helper flags mark disabled features, so an unchecked box sets its disable flag and a
        // checked box leaves it clear.
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                flags, !chbInternetControl.isChecked()
        );
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                flags, !chbScenarios.isChecked()
        );
        return flags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> uiParams = new HashMap<>();

        for (int i = 0; i < 8; i++) {
            // Output names go under -1 to -8: output 0 at -1 and output 7 at -8.
            uiParams.put(-1 - i, dOutput.getOutName(i));
        }

        // The temperature channel name uses key -50. The speech switch is sent as a text value
        // rather than a number.
        uiParams.put(-50, getTemperatureName_Ds18());
        uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParams.putAll(getSpeechTagsOfConnection());

        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }

    private String getChannelNameFromEditText(int channelNumber, EditText etChannelName) {
        try {
            // On failure the channel's default name is returned instead of an empty string.
            return etChannelName.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Relay8RHelper.getDefaultChannelName(channelNumber);
        }
    }


    private String getTemperatureName_Ds18() {
        return getChannelNameFromEditText(8, etNameTemperatureDs18);
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();
        for (int i = 0; i < 8; i++) {
            // Tags alternate on/off downward from -101: output 0 uses -101 and -102, output 1 uses
            // -103 and -104, and output 7 uses -115 and -116.
            speechTagsOfChannels.put(-101 - i * 2,
                    dOutput.getSpeechTagOutOn(i));
            speechTagsOfChannels.put(-102 - i * 2,
                    dOutput.getSpeechTagOutOff(i));
        }
        return speechTagsOfChannels;
    }

    private String getParamValueSpeechEnable() {
        return chbSpeechStatus.isChecked() ?
                "speech_enable" :
                "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<>();
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return map;
    }

    private String getSpeechTagConnected() { return etSpeechTagConnected.getText().toString(); }
    private String getSpeechTagDisconnected() { return etSpeechTagDisconnected.getText().toString(); }
                                                
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        for (int i = 0; i < 8; i++) {
            // Keys 0 to 7 match output indexes, and each list holds the on title followed by the
            // off title.
            commandsTitles.put(0 + i, getChOutCommandsTitlesUsualMode(i));
        }
        return commandsTitles;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode(int chOut) {
        ArrayList<String> list = new ArrayList<>();
        // If reading fails midway, the list is returned partial or empty and the exception is only
        // logged.
        try {
            list.add(dOutput.getCommandOutOn(chOut));
            list.add(dOutput.getCommandOutOff(chOut));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut" + chOut + "CommandsTitlesUsualMode() Exception = " + e);
        }
        return list;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // No channel of this controller exposes allowable values here, so an empty ordered map is
        // returned.
        return new LinkedHashMap<>();
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {}

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {}

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // An empty previous alias means the tags hold no alias to replace yet, so the new alias is
        // prefixed instead.
        if (prevAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }

    private void addNewAliasToSpeechTags(String newAlias) {
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

            for (int i = 0; i < 8; i++) {
                // Every output tag gets the alias and a space in front, the same prefixing applied
                // to both connection tags above. A failure on one output stops the loop and leaves
                // later tags unchanged.
                dOutput.setSpeechTagOutOn(i, newAlias + " " + dOutput.getSpeechTagOutOn(i));
                dOutput.setSpeechTagOutOff(i, newAlias + " " + dOutput.getSpeechTagOutOff(i));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText etSpeechTag, String newAlias) {
        etSpeechTag.setText(newAlias + " " + etSpeechTag.getText().toString());
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias) {
        try {
            // Trimming both aliases lets the space-padded match below find the old alias as a
            // whole word even if either was entered with stray spaces.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias,
                                                                                newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias,
                                                                                newAlias);

            for (int i = 0; i < 8; i++) {
                String speechTagOutOn = dOutput.getSpeechTagOutOn(i);
                // Padding with spaces lets the alias match at the start or end, but only as a
                // whole space-separated word. E.g. with prev "Garage" and new "Shed", "Garage on"
                // becomes " Shed on " and then "Shed on", while "Garages on" is left unchanged.
                speechTagOutOn = (" " + speechTagOutOn + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                dOutput.setSpeechTagOutOn(i, speechTagOutOn);

                String speechTagOutOff = dOutput.getSpeechTagOutOff(i);
                speechTagOutOff = (" " + speechTagOutOff + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
                dOutput.setSpeechTagOutOff(i, speechTagOutOff);
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText etSpeechTag,
                                                                                  String prevAlias, String newAlias) {
        String st = etSpeechTag.getText().toString();
        // Same whole-word replacement as for the output tags, applied to one connection tag field.
        st = (" " + st + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        etSpeechTag.setText(st);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params) { }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsCollection) { }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // Always false: this view never waits for parameters to arrive from the controller.
        return false;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerIdentifierLongMap) {

    }

}
