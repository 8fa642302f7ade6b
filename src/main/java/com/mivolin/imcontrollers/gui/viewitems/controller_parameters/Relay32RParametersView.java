/*
 * Builds the editing screen for a 32-relay controller's parameters and turns the user's edits back
 * into data to send or save. The constructor creates a DiscreteOutputParamsView for the 32
 * outputs, then inflates the layout and fills each checkbox and text field from the controller's
 * stored parameters. The results come out as three maps: numeric hardware parameters, command
 * titles for each output, and string UI parameters keyed mostly by negative numbers. When the
 * controller alias changes, the speech tags for connect, disconnect and each output's on and off
 * state are rewritten. When hardwareParamsDisable is set, the internet-control and scenario rows
 * are hidden and no hardware parameters are returned.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay32RHelper;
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

public class Relay32RParametersView extends ControllerParametersViewBase {

    private static final String TAG = "1m_cRelay32RParametersView";
    /**
     * Prefix added to every log line this class writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cRelay32RParametersView ";

    private View mainView;

    private EditText etNameTemperatureDs18;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    private CheckBox chbSpeechStatus;
    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;

    /**
     * Sub-view that owns the per-output rows: names, speech tags, commands, types, initial values
     * and delays. Every getter and alias update below reads or writes through it.
     */
    DiscreteOutputParamsView dOutput;

    public Relay32RParametersView(Context context, LayoutInflater inflater,
                                  ViewGroup parentViewGroup, Controller controller, Activity act) {
        super(context, inflater, parentViewGroup, controller, act);

        // dOutput must exist before initViews runs, because initViews attaches it and the speech
        // checkbox setup changes its speech tag visibility. The base -101 equals the first key
        // built in getSpeechTagsOfChannels.
        dOutput = new DiscreteOutputParamsView(context, inflater, parentViewGroup, controller,
                0, 32, 1, true,
                -101, hardwareParamsDisable
        );

        initViews();
    }

    private void initViews() {
        mainView = inflater.inflate(
                R.layout.controller_parameters_view_relay32r,
                parentViewGroup,
                false
        );
        // mainView is added here, before the init methods run, because
        // setVisibilityForAllSpeechElements looks up views through this view's own findViewById
        // rather than through mainView.
        addView(mainView);

        dOutput.addToParentView((ViewGroup) mainView.findViewById(R.id.ll_params_relay32r_relays));

        // With hardware parameters disabled, chbInternetControl and chbScenarios stay unassigned.
        // getFlagsByte reads them, but its only path runs through getAllControllerParameters,
        // which returns before reaching it in this case.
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

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        // The mode parameter's value is decoded by the helper into the internet-control flag, and
        // the checkbox shows that stored state.
        boolean isInternetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters())
        );

        chbInternetControl.setChecked(isInternetControlEnable);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean isScenariosEnable = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters())
        );

        chbScenarios.setChecked(isScenariosEnable);
    }

    private void initCheckBoxSpeech(){
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechEnable);
        // The checkbox state and visibility are set before the listener is attached, so loading
        // the screen does not trigger the voice-notification warning.
        setVisibilityForAllSpeechElements(
                isSpeechEnable
                        ? View.VISIBLE
                        : View.GONE
        );

        chbSpeechStatus.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setVisibilityForAllSpeechElements(
                                isChecked
                                        ? View.VISIBLE
                                        : View.GONE
                        );

                        // The warning appears only when speech is switched on while the app-wide
                        // voice notification preference is off. Switching speech off never warns.
                        if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()){
                            notifyUserVoiceNotificationsAreDisabled();
                        }
                    }
                }
        );
    }

    private void initEditTextSpeechTagConnected(){
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters()
        );

        // Falls back to the alias, a space and the localized "connected" text when the parameter
        // is missing or its title is exactly five spaces. For example, alias "Garage" gives
        // "Garage " followed by that string.
        etSpeechTagConnected.setText(
                (param == null || param.getTitle().equals("     "))
                        ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected)
                        : param.getTitle()
        );
    }

    private void initEditTextSpeechTagDisconnected(){
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters()
        );

        // Same fallback as the connected tag, using the localized "disconnected" text.
        etSpeechTagDisconnected.setText(
                (param == null || param.getTitle().equals("     "))
                        ? controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected)
                        : param.getTitle()
        );
    }

    private void setVisibilityForAllSpeechElements(int visibility) {
        // The connect and disconnect rows, the explanation text and every output's speech tag
        // field are shown or hidden together.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        dOutput.setSpeechTagVisibility(visibility);
    }

    private void initNameTemperatureDs18() {
        etNameTemperatureDs18 = (EditText) mainView.findViewById(
                R.id.params_relay32r_name_temperature_ds18
        );

        TextView tvLabel = (TextView) mainView.findViewById(
                R.id.params_relay32r_name_temperature_ds18_label
        );

        // channel 32 is the DS18 temperature sensor
        initEtChannelName(
                32,
                etNameTemperatureDs18,
                tvLabel
        );

    }

    /**
     * Shows the channel's stored name, or the helper's default name when there is no controller,
     * no channel, or a null name. The label always uses the default name through a format string.
     * On any exception the field is cleared and the error is logged. The focus listener is
     * attached after the try/catch, so it is set in both cases.
     */
    private void initEtChannelName(int cIndex, EditText etChTitle, TextView tvChTitle) {
        try {
            String defaultChannelName = Relay32RHelper.getDefaultChannelName(cIndex);

            Channel ch = (controller == null)
                    ? null
                    : controller.getChannel(cIndex);

            String str = (ch == null)
                    ? defaultChannelName
                    : ch.getName();

            etChTitle.setText((str == null) ? defaultChannelName : str);
            tvChTitle.setText(
                    AppCore.getContext().getString(
                            R.string.controllers_channel_name_label_with_channel,
                            defaultChannelName
                    )
            );

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);

            etChTitle.setText("");
        }

        etChTitle.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public void onControllerAliasChanged(String controllerPrevAlias, String controllerNewAlias) {

        // An empty previous alias means the tags carry no alias yet, so the new alias is prefixed.
        // Otherwise the old alias is swapped for the new one inside each tag.
        if (controllerPrevAlias.equals("")) {
            addNewAliasToSpeechTags(controllerNewAlias);
        } else {
            replacePrevAliasByNewAliasInSpeechTags(controllerPrevAlias, controllerNewAlias);
        }
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTags = new HashMap<>();

        // Output i's "on" tag is stored under -101-2i and its "off" tag under -102-2i. For
        // example, i=0 gives -101 and -102, and i=31 gives -163 and -164.
        for (int i = 0; i < 32; i++) {
            speechTags.put(
                    -101 - (i * 2),
                    dOutput.getSpeechTagOutOn(i)
            );
            speechTags.put(
                    -102 - (i * 2),
                    dOutput.getSpeechTagOutOff(i)
            );
        }

        return speechTags;
    }

    private String getParamValueSpeechEnable() {
        // These strings are what getAllUiParameters stores under PARAM_NUMBER_SPEECH_STATUS.
        return chbSpeechStatus.isChecked()
                ? "speech_enable"
                : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speechTags = new HashMap<>();

        speechTags.put(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                getSpeechTagConnected()
        );
        speechTags.put(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                getSpeechTagDisconnected()
        );

        return speechTags;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    private void addNewAliasToSpeechTags(String controllerNewAlias) {
        try {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, controllerNewAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, controllerNewAlias);

            // Each output's on and off tags get the alias and a space prefixed. An exception stops
            // the loop, and any tags already updated stay changed.
            for (int i = 0; i < 32; i++) {
                dOutput.setSpeechTagOutOn(i, controllerNewAlias + " " + dOutput.getSpeechTagOutOn(i));
                dOutput.setSpeechTagOutOff(i, controllerNewAlias + " " + dOutput.getSpeechTagOutOff(i));
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String controllerNewAlias) {
        // Example: alias "Hall" and text "connected" give "Hall connected".
        editText.setText(controllerNewAlias + " " + editText.getText().toString());
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String controllerPrevAlias, String controllerNewAlias) {
        try {
            // Trimming keeps the space-padded matching below working when the aliases carry
            // leading or trailing spaces.
            controllerPrevAlias = controllerPrevAlias.trim();
            controllerNewAlias = controllerNewAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
                    etSpeechTagConnected,
                    controllerPrevAlias,
                    controllerNewAlias
            );
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
                    etSpeechTagDisconnected,
                    controllerPrevAlias,
                    controllerNewAlias
            );

            for (int i = 0; i < 32; i++) {
                // The tag is padded with spaces and the alias is matched with a space on each
                // side, so only whole-word occurrences change. Example: old "Hall", new "Lobby",
                // tag "Hall lamp on" becomes " Lobby lamp on " and then "Lobby lamp on" after
                // trimming. "Hallway on" is left alone.
                dOutput.setSpeechTagOutOn(
                        i,
                        (" " + dOutput.getSpeechTagOutOn(i) + " ")
                                .replace(" " + controllerPrevAlias + " ", " " + controllerNewAlias + " ").trim()
                );

                dOutput.setSpeechTagOutOff(
                        i,
                        (" " + dOutput.getSpeechTagOutOff(i) + " ")
                                .replace(" " + controllerPrevAlias + " ", " " + controllerNewAlias + " ").trim()
                );
            }
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
            EditText editText,
            String controllerPrevAlias,
            String controllerNewAlias
    ) {
        // Uses the same whole-word padding and replace as the per-output tags.
        editText.setText(
                (" " + editText.getText().toString() + " ")
                        .replace(" " + controllerPrevAlias + " ", " " + controllerNewAlias + " ").trim());
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        Map<Integer, Integer> map = new HashMap<>();

        // An empty map means no hardware parameters are reported, which also keeps the unassigned
        // checkboxes from being read.
        if (hardwareParamsDisable){
            return map;
        }

        // Mode code 0 is the same value getControllerModeCode returns.
        int modeAndFlags = getModeAndFlags(0);
        map.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);

        // Parameters 1, 3 and 5 come from dOutput's first set of getters, and 2, 4 and 6 from the
        // set ending in "2".
        map.put(1, dOutput.getOutTypeValue());
        map.put(3, dOutput.getOutInitValue());
        map.put(5, dOutput.getOutInitLastValue());

        map.put(2, dOutput.getOutTypeValue2());
        map.put(4, dOutput.getOutInitValue2());
        map.put(6, dOutput.getOutInitLastValue2());

        // Output i's on-delay goes to parameter 7+2i and its off-delay to 8+2i. For example, i=0
        // gives 7 and 8, and i=31 gives 69 and 70, so parameters 7 to 70 are all filled.
        for (int i = 0; i < 32; i++) {
            map.put(7 + (i * 2), dOutput.getOutDelayOnValue(i));
            map.put(8 + (i * 2), dOutput.getOutDelayOffValue(i));
        }

        return map;
    }

    /**
     * Builds the mode byte from the code, adds zero sensor-type bits, then packs it with the flags
     * byte into one int. Converter.byteArrayToInt receives modeByte first in the array.
     */
    private int getModeAndFlags(int modeCode) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeCode);

        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, (byte) 0);

        byte flagsByte = getFlagsByte();

        byte[] rawval = new byte[]{modeByte, flagsByte};

        int val = Converter.byteArrayToInt(rawval, false);

        return val;
    }

    private byte getFlagsByte() {
        // The flags hold "disable" bits, so each checkbox state is inverted: an unchecked box sets
        // its disable flag.
        byte flags =
                ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                        (byte) 0x00,
                        !chbInternetControl.isChecked()
                );

        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                        flags,
                        !chbScenarios.isChecked()
        );

        return flags;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode(final int chanelPosition) {
        ArrayList<String> commands = new ArrayList<>();

        // If either getter throws, the list keeps only what was added before the failure, so it
        // may hold zero or one title instead of two.
        try {
            commands.add(dOutput.getCommandOutOn(chanelPosition));
            commands.add(dOutput.getCommandOutOff(chanelPosition));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut" + chanelPosition + "CommandsTitlesUsualMode() Exception = " + e);
        }

        return commands;
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        Map<Integer, ArrayList<String>> map = new HashMap<>();

        // Keys 0 to 31 are output positions, each mapped to its on and off command titles.
        for (int i = 0; i < 32; i++) {
            map.put(i, getChOutCommandsTitlesUsualMode(i));
        }

        return map;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        // This controller has no string allowable values, so a new empty map is returned on each
        // call.
        return new LinkedHashMap<>();
    }

    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> map = new HashMap<>();

        // Output i's name is stored under -1-i, so the 32 names fill keys -1 to -32.
        for (int i = 0; i < 32; i++) {
            map.put(
                    -1 - i,
                    dOutput.getOutName(i)
            );
        }

        // Key -50 carries the name of channel 32, read from etNameTemperatureDs18.
        map.put(
                -50,
                getTemperatureName_Ds18()
        );

        map.put(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS,
                getParamValueSpeechEnable()
        );

        // The connect and disconnect tags are added first, then the per-output tags under keys
        // -101 to -164.
        map.putAll(getSpeechTagsOfConnection());
        map.putAll(getSpeechTagsOfChannels());

        return map;
    }

    @Override
    public String whyBanApplyParams() {
        // Always returns an empty string, so this screen never reports a reason to block applying
        // parameters.
        return "";
    }

    private String getChannelNameFromEditText(int chIndex, EditText etChName) {
        try {
            // If reading the field fails, the helper's default name for the channel is returned
            // instead of propagating the exception.
            return etChName.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Relay32RHelper.getDefaultChannelName(chIndex);
        }
    }

    private String getTemperatureName_Ds18() {
        return getChannelNameFromEditText(
                32,
                etNameTemperatureDs18
        );
    }

    @Override
    public boolean isWaitingForReceiveParams() {
        // Always false: this screen is built from the controller's already loaded parameters.
        return false;
    }

    /**
     * Updates that arrive after construction are ignored, and fields keep the values they were
     * filled with.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParams) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groupsIdentifiers) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTimes) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsStates) {

    }

    @Override
    public int getControllerModeCode() {
        // Matches the mode code passed to getModeAndFlags in getAllControllerParameters.
        return 0;
    }

    @Override
    public void addChannelsGroups(Collection<String> groupsIdentifiers) {

    }
}
