/*
 * Builds the parameter editor for a 16-output relay controller that also hosts RF/IR consoles, and
 * converts what the user edits back into maps keyed by parameter number. The constructor creates a
 * DiscreteOutputParamsView for the outputs and an RfIrParametersView, then initViews inflates the
 * layout, places both sub-views in it and fills the name, speech and flag widgets from the
 * controller's stored parameters. getAllControllerParameters yields numeric hardware values: a
 * packed mode/flags word plus per-output type, init and delay values. getAllUiParameters yields
 * names, speech status and speech tags under negative keys. Alias changes rewrite the speech tags
 * in place, and channel-group callbacks add or remove RF/IR consoles.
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
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BRFHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.discrete.DiscreteOutputParamsView;
import com.mivolin.imcontrollers.gui.viewitems.controller_parameters.sub_views.rf_ir.RfIrParametersView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Relay16BRFParametersView extends ControllerParametersViewBase {
    //########################################################
    private static final String TAG = "1m_cRelay16BRFParametersView";
    /**
     * Prefix for every log line written here; the trailing space separates it from the method name
     * that follows.
     */
    private static final String TAG_LOG = "cRelay16BRFParametersView ";
    //########################################################
    DiscreteOutputParamsView dOutput;
    /**
     * Sub-view for RF/IR consoles; it also supplies channel names, the visual type and command
     * speech tags for the UI map, and reacts to channel-group and parameter updates.
     */
    private RfIrParametersView paramsRfIr;
    //########################################################
    private EditText etNameTemperatureDs18;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    /**
     * Stays null when hardwareParamsDisable is true, because initViews then skips
     * initCheckBoxInternetControl.
     */
    private CheckBox chbInternetControl;
    /**
     * Stays null when hardwareParamsDisable is true, for the same reason as chbInternetControl.
     */
    private CheckBox chbScenarios;
    //########################################################
    private View mainView;
    //########################################################
    public Relay16BRFParametersView(Context context, LayoutInflater inflater,
                                    ViewGroup parentViewGroup, Controller controller, Activity activity)
    {
        super(context, inflater, parentViewGroup, controller, activity);
        // 16 outputs starting at parameter 0, speech tags of outputs starting at -101
        dOutput = new DiscreteOutputParamsView(context, inflater, parentViewGroup, controller,
                0,
                16, 1, true,
                -101, hardwareParamsDisable);
        // Both sub-views must exist before initViews, which attaches them to the layout and sets
        // their speech-element visibility.
        paramsRfIr = new RfIrParametersView(activity, inflater, parentViewGroup, controller, hardwareParamsDisable);
        initViews();
    }
    //********************************************************
    private void initViews()
    {
        // Inflated with attachToRoot false and then added explicitly through addView.
        mainView = inflater.inflate(
                R.layout.controller_parameters_view_relay16b_rf, parentViewGroup, false);
        addView(mainView);
        // Sub-views are added into their containers before the speech checkbox is set up, since
        // its visibility update reaches into both of them.
        dOutput.addToParentView(
                (ViewGroup) mainView.findViewById(R.id.ll_params_relay16b_relays));
        paramsRfIr.addToParentView((ViewGroup) mainView.findViewById(R.id.params_rf_ir));
        // With hardware parameters disabled, the internet-control and scenarios rows are hidden
        // and their checkboxes are never looked up.
        if (hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_internet_control_container)
                    .setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container)
                    .setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();
            initCheckBoxScenarios();
        }
        initNameTemperatureDs18();
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();
        // Fonts are replaced last so the walk covers every child, including the sub-views' widgets
        // added above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_internet_control);
        // Reads the mode parameter from the controller and decodes the internet-control bit from
        // it; initCheckBoxScenarios decodes the scenarios bit from the same value.
        boolean internetControlEnable = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(
                        controller.getParameters()));
        chbInternetControl.setChecked(internetControlEnable);
    }

    private void initCheckBoxScenarios()
    {
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);
        boolean scenariosWillBeRun = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(
                        controller.getParameters()));
        chbScenarios.setChecked(scenariosWillBeRun);
    }

    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);
        // The stored speech status sets both the checkbox and the initial visibility of all speech
        // widgets in this view and both sub-views.
        boolean enableSpeech = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(enableSpeech);
        setVisibilityForAllSpeechElements(enableSpeech ? View.VISIBLE : View.GONE);
        // The listener is registered after setChecked, so restoring the stored state does not
        // trigger the voice-notification notice.
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // The notice appears only when speech is switched on while voice notifications are
                // off in the app preferences.
                if (isChecked && (!PreferencesHelper.isVoiceNotificationsEnable())) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED,
                controller.getParameters());
        String valueText;
        // A missing parameter or a title of five spaces counts as no tag, and the text falls back
        // to the controller alias, a space and the localized connected phrase.
        if ((param != null) && !param.getTitle().equals("     "))
        {
            valueText = param.getTitle();
        }
        else
        {
            valueText = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        etSpeechTagConnected.setText(valueText);
    }

    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED,
                controller.getParameters());
        String valueText;
        // Same fallback rule as the connected tag, using the localized disconnected phrase
        // instead.
        if ((param != null) && !param.getTitle().equals("     "))
        {
            valueText = param.getTitle();
        }
        else
        {
            valueText = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        etSpeechTagDisconnected.setText(valueText);
    }

    /**
     * Shows or hides the connection speech-tag rows, their explanation text, and the speech-tag
     * widgets of both sub-views together.
     */
    private void  setVisibilityForAllSpeechElements(int visibility)
    {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        dOutput.setSpeechTagVisibility(visibility);
        paramsRfIr.setVisibilitySpeechElements(visibility);
    }
    //********************************************************
    private void initNameTemperatureDs18()
    {
        etNameTemperatureDs18 =
                (EditText)mainView.findViewById(R.id.params_relay16b_name_temperature_ds18);
        TextView tvNameLabel =
                (TextView)mainView.findViewById(R.id.params_relay16b_name_temperature_ds18_label);
        // Channel 16 sits right after outputs 0..15; the label shows that channel's default name
        // whatever the edited name is.
        initEtChannelName(16, etNameTemperatureDs18, tvNameLabel);
    }
    //********************************************************
    private void initEtChannelName(int channelNumber, EditText editText, TextView tvName)
    {
        try
        {
            String defaultChannelName = Relay16BRFHelper.getDefaultChannelName(channelNumber);
            // Falls back to the default name when the controller is null, when it has no channel
            // 16, or when the channel's name is null.
            Channel channel = (controller == null) ? null : controller.getChannel(channelNumber);
            String nameOfChannel = channel == null ? defaultChannelName : channel.getName();
            editText.setText(nameOfChannel == null ? defaultChannelName : nameOfChannel);
            tvName.setText(AppCore.getContext()
                    .getString(R.string.controllers_channel_name_label_with_channel, defaultChannelName));
        }
        catch (Exception e)
        {
            // On any exception the field is left empty; the focus listener below is still attached
            // because it sits outside the try.
            MivoLinLogWriter
                    .getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            editText.setText("");
        }
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

       //********************************************************
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        // Returning an empty map here also keeps getFlagsByte from reading the checkboxes, which
        // are null in this mode.
        if (hardwareParamsDisable)
        {
            return new HashMap<Integer, Integer>();
        }

        Map<Integer, Integer> paramsMap = new HashMap<>();
        // Mode number 0 matches the code returned by getControllerModeCode.
        int modeAndFlags = getModeAndFlags(0);
        paramsMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        // Parameters 1 to 3 carry the packed output type, initial value and last-value settings
        // taken from the outputs sub-view.
        paramsMap.put(1, dOutput.getOutTypeValue());
        paramsMap.put(2, dOutput.getOutInitValue());
        paramsMap.put(3, dOutput.getOutInitLastValue());

        // Output i takes its on-delay at key 4 + 2i and its off-delay at key 5 + 2i: output 0 uses
        // 4 and 5, output 15 uses 34 and 35, so keys 0..35 are filled.
        for (int i = 0; i < 16; i++)
        {
            paramsMap.put(4 + i * 2, dOutput.getOutDelayOnValue(i));
            paramsMap.put(5 + i * 2, dOutput.getOutDelayOffValue(i));
        }

        return paramsMap;
    }
    //********************************************************
    private int getModeAndFlags(int number)
    {
        // Gets the mode byte for the given mode number, adds sensor-type bits for code 0, then
        // packs that byte and the flags byte into one int; the false argument to byteArrayToInt
        // sets how the two bytes are ordered.
        byte modeByte = ControllersParametersHelper.getModeByte(number);
        int sensorTypeCode = 0;
        byte  modeByte_with_sensor_type = ControllersParametersHelper
                .addSensorTypeBitsToModeByte(modeByte, (byte)sensorTypeCode);
        byte flagsByte = getFlagsByte();
        int modeAndFlags = Converter.byteArrayToInt(
                new byte[] {modeByte_with_sensor_type, flagsByte}, false);
        return modeAndFlags;
    }

    private byte getFlagsByte()
    {
        byte flagsByte = 0;
        // The helpers set disable flags, so the checkbox states are negated: an unchecked
        // internet-control or scenarios box sets its disable bit.
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                flagsByte, !chbInternetControl.isChecked());
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                flagsByte, !chbScenarios.isChecked());
        return flagsByte;
    }
    //********************************************************
    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        // Starts from a copy of the RF/IR channel names; keys put later in this method override
        // any equal key already in the map.
        Map<Integer, String> uiParamsMap = new HashMap<>(paramsRfIr.getNamesOfChannels());
        for (int i = 0; i < 16; i++)
        {
            // Output names go under -1 for output 0 down to -16 for output 15.
            uiParamsMap.put(-1 - i, dOutput.getOutName(i));
        }

        uiParamsMap.put(paramsRfIr.getNumberParamVisualType(), paramsRfIr.getVisualType());
        // The DS18 temperature name is stored under key -33.
        uiParamsMap.put(-33, getTemperatureName_Ds18());
        // Speech status is sent as the text "speech_enable" or "speech_disable", chosen from the
        // checkbox.
        uiParamsMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        uiParamsMap.putAll(getSpeechTagsOfConnection());
        uiParamsMap.putAll(getSpeechTagsOfChannels());
        uiParamsMap.putAll(paramsRfIr.getSpeechTagsOfChannelsCommands());
        return uiParamsMap;
    }
    //********************************************************
    private String getChannelNameFromEditText(int channelNumber, EditText editText)
    {
        try
        {
            // If reading the text throws, the channel's default name is returned instead of
            // failing the whole UI map.
            return editText.getText().toString();
        }
        catch (Exception e)
        {
            MivoLinLogWriter
                    .getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Relay16BRFHelper.getDefaultChannelName(channelNumber);
        }
    }
    //********************************************************
    private String getTemperatureName_Ds18()
    {
        return getChannelNameFromEditText(16,
                etNameTemperatureDs18);
    }
    //********************************************************
    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> channelsSpeechTagsMap = new HashMap<>();
        for (int i = 0; i < 16; i++)
        {
            // Output i's on-tag goes under -101 - 2i and its off-tag under -102 - 2i: output 0
            // uses -101 and -102, output 15 uses -131 and -132.
            channelsSpeechTagsMap.put(-101 - i * 2,
                    dOutput.getSpeechTagOutOn(i));
            channelsSpeechTagsMap.put(-102 - i * 2,
                    dOutput.getSpeechTagOutOff(i));
        }
        return channelsSpeechTagsMap;
    }

    private String getParamValueSpeechEnable()
    {
        return chbSpeechStatus.isChecked()  ? "speech_enable" :
                "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> connectionSpeechTags = new HashMap<>();
        connectionSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        connectionSpeechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return connectionSpeechTags;
    }

    private String getSpeechTagConnected()
    {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return etSpeechTagDisconnected.getText().toString();
    }
    //********************************************************
    //**********************************************************************************************
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        // Keys are output indices 0..15, and each list holds the on command title followed by the
        // off title.
        Map<Integer, ArrayList<String>> allCommandsTitles = new HashMap<>();
        for (int i = 0; i < 16; i++)
        {
            allCommandsTitles.put(i, getChOutCommandsTitlesUsualMode(i));
        }
        return allCommandsTitles;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode(int channelNumber)
    {
        ArrayList<String> commandsTitles = new ArrayList<>();
        try
        {
            // If either lookup throws, the list keeps whatever was added before the failure and
            // may be empty or hold only the on title.
            commandsTitles.add(dOutput.getCommandOutOn(channelNumber));
            commandsTitles.add(dOutput.getCommandOutOff(channelNumber));
        }
        catch (Exception e)
        {
            MivoLinLogWriter
                    .getInstance().addLog(TAG_LOG + "getChOut" + channelNumber
                    + "CommandsTitlesUsualMode() Exception = " + e);
        }
        return commandsTitles;
    }
    //********************************************************
    @Override
    public int getControllerModeCode()
    {
        // Always 0, the same mode number used when packing the mode/flags parameter.
        return 0;
    }
    //********************************************************
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }
    //********************************************************
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {
    }
    //********************************************************
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        // An empty previous alias means there was nothing to replace, so the new alias is prefixed
        // to every tag instead.
        if (prevAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else
        {
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
        }
    }
    //********************************************************
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        // This controller exposes no allowable channel values; the map is always empty.
        return new LinkedHashMap<>();
    }
    //*******************************************************************************************
    //**********************BEGIN работа с фразами распознавания**************************************
    private void addNewAliasToSpeechTags(String newAlias)
    {
        // Each tag becomes the new alias, a space and the old text; for example alias Hall turns
        // light on into Hall light on. An exception stops the loop, leaving earlier tags changed.
        try
        {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);
            for (int i = 0; i < 16; i++)
            {
                dOutput.setSpeechTagOutOn(i, newAlias + " " + dOutput.getSpeechTagOutOn(i));
                dOutput.setSpeechTagOutOff(i, newAlias + " " + dOutput.getSpeechTagOutOff(i));
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter
                    .getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(
            EditText editText, String newAlias)
    {
        String previousText = editText.getText().toString();
        String newText = newAlias + " " + previousText;
        editText.setText(newText);
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias)
    {
        try
        {
            // Trimming both aliases makes the space-bounded match below compare whole words only.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
                    etSpeechTagConnected, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
                    etSpeechTagDisconnected, prevAlias, newAlias);
            for (int i = 0; i < 16; i++)
            {
                String speechTagOutOn = dOutput.getSpeechTagOutOn(i);
                // Padding with spaces lets the alias match as a whole word at the start or end
                // too, and trim removes the padding. For example Hall to Room turns Hall light on
                // into Room light on but leaves Hallway unchanged.
                speechTagOutOn = " " + speechTagOutOn + " ";
                String speechTagOutOnNew = speechTagOutOn.replace(
                        " " + prevAlias + " ", " " + newAlias + " ").trim();
                dOutput.setSpeechTagOutOn(i, speechTagOutOnNew);
                String speechTagOutOff = dOutput.getSpeechTagOutOff(i);
                speechTagOutOff = " " + speechTagOutOff + " ";
                String speechTagOutOffNew = speechTagOutOff.replace(
                        " " + prevAlias + " ", " " + newAlias + " ").trim();
                dOutput.setSpeechTagOutOff(i, speechTagOutOffNew);
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter
                    .getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(
            EditText editText, String prevAlias, String newAlias)
    {
        // Uses the same space padding and trim as the output tags, so only whole-word occurrences
        // of the previous alias are replaced.
        String previousText = editText.getText().toString();
        previousText = " " + previousText + " ";
        String newText = previousText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
        editText.setText(newText);
    }
    //*************************END работа с фразами распознавания*************************************
    //*******************************************************************************************
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> dateTimeMap)
    {

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {
        // Only this controller's entry is used; a missing or empty list leaves everything
        // unchanged, and only the RF/IR channel activation states are updated.
        ArrayList<ControllersParameter> thisControllerParams = paramsMap.get(controller.getIdentifier());
        if ((thisControllerParams == null) || (thisControllerParams.size() == 0))
        {
            return;
        }
        paramsRfIr.updateActivationStateOfChannels(thisControllerParams);
    }

    @Override
    public String whyBanApplyParams() {
        // Returns an empty string in every case.
        return "";
    }

    @Override
    public void removeChannelsGroups(Collection<String> keys)
    {
        for (String removedKey : keys)
        {
            // Each removed key is handed to the RF/IR view, which removes the matching console.
            paramsRfIr.removeConsoleWithOptionalSendCommandToDevice(removedKey);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> keys)
    {
        for (String addedKey : keys)
        {
            // Keys that do not resolve to a channels group are skipped; each group that is found
            // gets a console in the RF/IR view.
            ChannelsGroup channelsGroup = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(addedKey);
            if (channelsGroup != null)
            {
                paramsRfIr.addConsoleParams(channelsGroup);
            }
        }
    }

    public Map<String, String> getNamesOfChannelsGroupsByKeysOfGroups()
    {
        // Delegates entirely to the RF/IR view, which holds the consoles built from channel
        // groups.
        return paramsRfIr.getNamesOfChannelsGroupsByKeysOfGroups();
    }
}
