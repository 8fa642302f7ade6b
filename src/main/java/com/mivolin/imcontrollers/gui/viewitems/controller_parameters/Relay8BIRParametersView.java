/*
 * Builds the parameter-editing view for an eight-output relay controller with an RF/IR section,
 * and turns what the user entered back into parameter maps. The constructor creates a
 * discrete-output panel and an RF/IR panel. initViews then inflates the layout, plugs both panels
 * into their containers and fills the checkboxes and text fields from controller.getParameters().
 * getAllControllerParameters packs mode flags and per-output delays under positive integer keys.
 * getAllUiParameters gathers names, speech tags, the speech switch and the visual type, mostly
 * under negative keys. Alias changes rewrite speech tags in place, and channel-group additions and
 * removals are passed on to the RF/IR panel.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BIRHelper;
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

public class Relay8BIRParametersView
        extends ControllerParametersViewBase
{
    private final static String TAG = "1m_cRelay8BIRParametersView";
    /**
     * Prefix for every log line written from this view's catch blocks, so the entries can be told
     * apart in the shared log.
     */
    final private static String TAG_LOG = "cRelay8BIRParametersView ";

    /**
     * Root of the inflated layout; every widget lookup in the init methods goes through it, so
     * initViews must set it before any of them run.
     */
    private View mainView;

    //---------------------------------------------------------------------------------------------------- ui elements
    DiscreteOutputParamsView dOutput;
    /**
     * RF/IR panel whose channel names, command titles, speech tags and consoles are merged into
     * the maps this view returns.
     */
    RfIrParametersView paramsRfIr;

    /**
     * Assigned only when hardwareParamsDisable is false; getFlagsByte reads both mode checkboxes,
     * and it is reached only after getAllControllerParameters has passed that same check.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;
    private CheckBox chbSpeechStatus;

    /**
     * Holds the name of channel index 9; getAllUiParameters saves it under key -17.
     */
    private EditText etNameTemperatureDs18;

    /**
     * Connect and disconnect speech tags; alias changes edit their text directly, so they must
     * hold user-visible strings, not keys.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    //------------------------------------------------------------------------------------------------------------------
    public Relay8BIRParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity parentActivity)
    {
        super(context, inflater, parentViewGroup, controller, parentActivity);

        // The 8 matches the eight outputs walked by every loop below, and -101 is the same first
        // key that getSpeechTagsOfChannels uses for output 0's on-tag.
        dOutput = new DiscreteOutputParamsView(
                context, inflater, parentViewGroup, controller,

                1,
                8,
                2,

                true,

                -101,

                hardwareParamsDisable
        );

        paramsRfIr = new RfIrParametersView(parentActivity, inflater, parentViewGroup, controller, hardwareParamsDisable);

        // Must come after both panels are constructed, because initViews attaches them to the
        // inflated layout.
        initViews();
    }

    private void initViews()
    {
        // Inflated with attachToRoot false and then added explicitly, so the layout becomes a
        // child of this view rather than of parentViewGroup.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay8b_ir, parentViewGroup, false);
        this.addView(mainView);

        //--------------------------------------------------------------------- fill layouts with view items
        dOutput.addToParentView( (ViewGroup)mainView.findViewById(R.id.ll_params_relay8b_relays) );
        paramsRfIr.addToParentView( (ViewGroup)mainView.findViewById(R.id.params_rf_ir) );

        // With hardware parameters disabled, the mode checkboxes are hidden and their fields stay
        // null; getAllControllerParameters returns an empty map in that case, so they are never
        // read.
        if(hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();
            initCheckBoxScenarios();
        }
        // These run in both branches because names and speech settings go out through
        // getAllUiParameters, which has no hardwareParamsDisable check.
        initNameTemperatureDs18();
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Runs last so the font replacement reaches every child, including those added by the two
        // panels.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_internet_control);
        // The mode parameter holds several flags in one int; each checkbox re-reads it and
        // extracts only its own flag.
        int currentModeFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean modeInternetControl = ControllersParametersHelper.isEnableInternetControl(currentModeFlags);
        chbInternetControl.setChecked(modeInternetControl);
    }

    private void initCheckBoxScenarios()
    {
        chbScenarios = (CheckBox)mainView.findViewById(R.id.chb_params_scenarios);
        int currentModeFlags = ControllersParametersHelper.getValueOfModeParam(controller.getParameters());
        boolean modeScenarios = ControllersParametersHelper.isEnableScenarios(currentModeFlags);
        chbScenarios.setChecked(modeScenarios);
    }

    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);
        boolean isSpeechStatus = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(isSpeechStatus);
        // Applies the stored speech state before the listener exists, so setting the initial value
        // neither runs the listener nor shows the voice-notification warning.
        setVisibilityForAllSpeechElements(isSpeechStatus ? View.VISIBLE : View.GONE);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);
                // Warns only when speech is switched on while voice notifications are off in the
                // app preferences; switching it off never warns.
                if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                    notifyUserVoiceNotificationsAreDisabled();
            }
        });
    }

    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        String tagValue = "";
        // A missing parameter and a title of five spaces are both treated as unset, and the field
        // then shows the alias plus a space plus a localized suffix, e.g. alias "Kitchen" gives
        // "Kitchen " followed by that string.
        if(param == null || param.getTitle().equals("     "))
        {
            tagValue = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        else
        {
            tagValue = param.getTitle();
        }
        etSpeechTagConnected.setText(tagValue);
    }

    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        String tagValue = "";
        // Same fallback rule as the connected tag, using the disconnected suffix.
        if(param == null || param.getTitle().equals("     "))
        {
            tagValue = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        }
        else
        {
            tagValue = param.getTitle();
        }
        etSpeechTagDisconnected.setText(tagValue);
    }

    private void setVisibilityForAllSpeechElements(int visibility)
    {
        // Looks up through this view rather than mainView; this works because mainView was added
        // as a child in initViews.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        // The panels' own speech fields are toggled too, so the whole speech section shows or
        // hides together.
        dOutput.setSpeechTagVisibility(visibility);
        paramsRfIr.setVisibilitySpeechElements(visibility);
    }

    private void initNameTemperatureDs18()
    {
        etNameTemperatureDs18 = (EditText) mainView.findViewById(R.id.params_relay8b_name_temperature_ds18);
        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay8b_name_temperature_ds18_label);
        initEtChannelName(9, etNameTemperatureDs18, tvLabel);
    }

    private void initEtChannelName(int channelIndex, EditText etInputs, TextView tvLabel)
    {
        try {
            // The default name fills the field when the controller or the channel is missing or
            // the name is null, and it always fills the label; any exception leaves the field
            // empty.
            String defaultName = Relay8BHelper.getDefaultChannelName(channelIndex);

            Channel chnl = controller == null ? null : controller.getChannel(channelIndex);
            String chnlName = chnl == null ? defaultName : chnl.getName();
            etInputs.setText(chnlName == null ? defaultName : chnlName);

            String labelText = AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, defaultName);
            tvLabel.setText(labelText);
        }catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + ex);

            etInputs.setText("");
        }
        // Outside the try, so the focus listener is attached even when filling the field failed.
        etInputs.setOnFocusChangeListener(etFocusChangeListener);
    }

    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        if(hardwareParamsDisable)
        {
            // An empty map means no hardware parameter is produced while hardware parameters are
            // disabled.
            return new HashMap<>();
        }

        Map<Integer, Integer> paramsInt = new HashMap<Integer, Integer>();

        // Mode 0, the same value getControllerModeCode reports.
        int modeAndFlags = getModeAndFlags(0);
        paramsInt.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeAndFlags);
        paramsInt.put(2, dOutput.getOutTypeValue());
        paramsInt.put(3, dOutput.getOutInitValue());
        paramsInt.put(4, dOutput.getOutInitLastValue());

        // Each output i takes two keys, 5+2i for the on-delay and 6+2i for the off-delay: output 0
        // uses 5 and 6, output 7 uses 19 and 20. Together with the mode and keys 2 to 4, that
        // makes twenty entries.
        for(int i = 0; i < 8; i++)
        {
            paramsInt.put(5 + i*2, dOutput.getOutDelayOnValue(i));
            paramsInt.put(6 + i*2, dOutput.getOutDelayOffValue(i));
        }

        return paramsInt;
    }

    private int getModeAndFlags(int modeValueWithoutSensor)
    {
        byte[] array = new byte[2];
        // The first byte is the base mode with sensor-type bits of 0; the second byte holds the
        // flags. Converter joins the two bytes into one int.
        byte baseMode = ControllersParametersHelper.getModeByte(modeValueWithoutSensor);
        array[0] = ControllersParametersHelper.addSensorTypeBitsToModeByte(baseMode, (byte) 0);
        array[1] = getFlagsByte();

        return Converter.byteArrayToInt(array, false);
    }

    private byte getFlagsByte()
    {
        byte flags = 0;
        // The helper takes "disable" flags, so an unchecked box sets the disable bit and a checked
        // box leaves it clear.
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());//если галку "управление из интернета" не сняли - значит включаем его
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());//если галку "сценарии" не сняли - значит включаем их

        return flags;
    }

    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        // Starts from the RF/IR channel names. Later puts overwrite earlier entries with the same
        // key, so the order of the following steps decides which value wins on a clash.
        Map<Integer, String> paramsString = new HashMap<Integer, String>(paramsRfIr.getNamesOfChannels());

        for(int i = 0; i < 8; i++)
            paramsString.put(-1 - i, dOutput.getOutName(i));

        paramsString.putAll(getSpeechTagsOfChannels());
        paramsString.putAll(paramsRfIr.getSpeechTagsOfChannelsCommands());

        paramsString.put(-17, getTemperatureName_Ds18());
        paramsString.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        paramsString.putAll(getSpeechTagsOfConnection());
        // The key for the visual type comes from the RF/IR helper chosen by controller type; a
        // null controller passes a null type to the factory.
        paramsString.put(ControllersHelpersFactory.getRfIrHelper(controller == null ? null : controller.getType()).getRfIrHelper().getNumberParamVisualType(), paramsRfIr.getVisualType());
        return paramsString;
    }

    private String getChannelNameFromEditText(int channelIndex, EditText etInputs)
    {
        try{
            return etInputs.getText().toString();
        }catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + ex);

            // Falls back to the default name from Relay8BIRHelper when reading the field throws.
            return Relay8BIRHelper.getDefaultChannelName(channelIndex);
        }
    }

    private String getTemperatureName_Ds18()
    {
        return getChannelNameFromEditText(9, etNameTemperatureDs18);
    }

    private Map<Integer, String> getSpeechTagsOfChannels() {
        Map<Integer, String> speechTags = new HashMap<Integer, String>();
        for(int i = 0; i < 8; i++){
            // Output i's on-tag goes under -101-2i and its off-tag under -102-2i, so output 0 uses
            // -101 and -102 and output 7 uses -115 and -116.
            speechTags.put(-101 - i*2, dOutput.getSpeechTagOutOn(i));
            speechTags.put(-102 - i*2, dOutput.getSpeechTagOutOff(i));
        }

        return speechTags;
    }

    private String getParamValueSpeechEnable() {
        // Stored as one of two strings, because all UI parameters are string-valued.
        String valueEnable = "speech_disable";
        if(chbSpeechStatus.isChecked()) {
            valueEnable = "speech_enable";
        }
        return valueEnable;
    }

    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> speech = new HashMap<>();

        speech.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        speech.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

        return speech;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        Map<Integer, ArrayList<String>> commands = new HashMap<>();

        for(int i = 0; i < 8; i++)
        {
            // Outputs use command keys 1 to 8, each mapped to an [on, off] title list; the RF/IR
            // commands are merged after them and overwrite any equal key.
            commands.put(i+1, getChOutCommandsTitlesUsualMode(i));
        }

        commands.putAll(paramsRfIr.getAllCommandsTitles());

        return commands;
    }

    private ArrayList<String> getChOutCommandsTitlesUsualMode(int outNumber)
    {
        ArrayList<String> commandsCh = new ArrayList<String>();
        try {
            // If a getter throws, the list keeps whatever was added before the failure, possibly
            // nothing.
            commandsCh.add(dOutput.getCommandOutOn(outNumber));
            commandsCh.add(dOutput.getCommandOutOff(outNumber));
        }catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getChOut"+outNumber+"CommandsTitlesUsualMode() Exception = "+ex);
        }

        return  commandsCh;
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        // An empty previous alias means no alias is in the tags yet, so the new one is prepended;
        // otherwise the old alias is swapped for the new one. prevAlias must not be null.
        if(prevAlias.equals(""))
            addNewAliasToSpeechTags(newAlias);
        else
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);

        // The RF/IR panel updates its own speech tags regardless of which branch ran above.
        paramsRfIr.onControllerAliasChanged(prevAlias, newAlias);
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() { return new LinkedHashMap<>(); }

    private void addNewAliasToSpeechTags(String newAlias)
    {
        try
        {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

            // An exception here stops the loop, leaving earlier outputs already prefixed and later
            // ones unchanged.
            for(int i = 0; i < 8; i++)
            {
                dOutput.setSpeechTagOutOn(i, newAlias + " " + dOutput.getSpeechTagOutOn(i));
                dOutput.setSpeechTagOutOff(i, newAlias + " " + dOutput.getSpeechTagOutOff(i));
            }

        }catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = " + ex);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText et, String newAlias)
    {
        String prevTag = et.getText().toString();
        // Example: tag "connected" with alias "Kitchen" becomes "Kitchen connected". Nothing
        // checks whether the alias is already present.
        String newTag = newAlias + " " + prevTag;
        et.setText(newTag);
    }

    private void replacePrevAliasByNewAliasInSpeechTags(String prevAlias, String newAlias)
    {
        try
        {
            // Trimming both aliases matters because the space-padded replace below only matches
            // whole, single-spaced words.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias, newAlias);
             replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias, newAlias);

            for(int i = 0; i < 8; i++)
            {
                // Padding with spaces lets the alias match as a whole word at either end: "Kitchen
                // on" with "Kitchen" to "Hall" gives " Hall on ", trimmed to "Hall on", while
                // "Kitchenette on" is left unchanged. Every occurrence is replaced.
                dOutput.setSpeechTagOutOn(i, (" " + dOutput.getSpeechTagOutOn(i) + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim() );
                dOutput.setSpeechTagOutOff(i, (" " + dOutput.getSpeechTagOutOff(i) + " ").replace(" " + prevAlias + " ", " " + newAlias + " ").trim() );
            }

        }catch (Exception ex)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = " + ex);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText et, String prevAlias, String newAlias)
    {
        String prevTag = (" " + et.getText().toString() + " ");
        // Uses the same whole-word, space-padded replacement as the per-output tags, e.g. "Kitchen
        // connected" becomes "Hall connected".
        String newTag = prevTag.replace(" " + prevAlias + " ", " " + newAlias + " ");
        newTag = newTag.trim();
        et.setText(newTag);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter> > params)
    {
        //получаем список изменившихся параметров
        ArrayList<ControllersParameter> updatedParams = params.get(controller.getIdentifier());


        //если нет изменившихся параметров
        if(updatedParams == null || updatedParams.size() == 0)
            return;

        // Only the RF/IR panel reacts to parameter changes, updating which of its channels are
        // active.
        paramsRfIr.updateActivationStateOfChannels(updatedParams);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receiveTime) { }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel> > changedChannels) { }

    @Override
    public int getControllerModeCode()
    {
        // Matches the mode value that getModeAndFlags packs into the mode parameter.
        return 0;
    }

    @Override
    public void removeChannelsGroups(Collection<String> groupKeys)
    {
        for(String key : groupKeys)
            paramsRfIr.removeConsoleWithOptionalSendCommandToDevice(key);
    }

    @Override
    public void addChannelsGroups(Collection<String> groupKeys)
    {
        for(String key : groupKeys)
        {
            ChannelsGroup group = ChannelsGroupsManager.getInstance().getChannelsGroupByKey(key);
            // Keys with no known group are skipped without logging.
            if (group != null)
                paramsRfIr.addConsoleParams(group);
        }
    }

    public Map<String, String> getNamesOfChannelsGroupsByKeysOfGroups()
    {
        // Passes straight through to the RF/IR panel, which owns the consoles created from channel
        // groups.
        return paramsRfIr.getNamesOfChannelsGroupsByKeysOfGroups();
    }

    @Override
    public boolean isWaitingForReceiveParams(){return false;}

    @Override
    public String whyBanApplyParams(){return "";}
}
