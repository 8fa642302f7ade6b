/*
 * Builds the parameter-editing screen for a 16-output relay controller and reads the user's edits
 * back as numbered maps. The constructor creates a DiscreteOutputParamsView for the outputs.
 * initViews then inflates the layout, attaches the output rows, and fills the five sensor-name
 * fields (channels 16 to 20), the speech checkbox and tags, and, unless hardwareParamsDisable is
 * set, the internet-control and scenario checkboxes. getAllControllerParameters packs the mode,
 * flags and per-output values under non-negative keys. getAllUiParameters collects names and
 * speech tags under negative keys, and onControllerAliasChanged rewrites the speech tags when the
 * controller alias changes.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay16BHelper;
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

public class Relay16BParametersView extends ControllerParametersViewBase
{
    private static final String TAG     = "1m_cRelay16BParametersView";
    /**
     * Prefix for messages sent to MivoLinLogWriter, so each log line names this view and the
     * method that failed.
     */
    private static final String TAG_LOG = "cRelay16BParametersView ";

    /**
     * Root of the inflated layout; every view lookup in the init methods goes through it.
     */
    private View mainView;

    /**
     * Holds the rows for all 16 outputs and is the source of their types, init values, delays,
     * names, command titles and speech tags. It must exist before initViews runs.
     */
    DiscreteOutputParamsView dOutput;

    /**
     * Name fields for the sensor channels 16 to 20, which follow the outputs 0 to 15. The getters
     * below read them with the same channel numbers.
     */
    private EditText etNameTemperatureDs18;
    private EditText etNameTemperatureI2c;
    private EditText etNameHumidityI2c;
    private EditText etNamePressure;
    private EditText etNameLuminosity;

    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;

    /**
     * These stay null when hardwareParamsDisable is set, because their init methods are skipped.
     * getAllControllerParameters returns before getFlagsByte would read them.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;

    public Relay16BParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity)
    {
        super(context, inflater, parentViewGroup, controller, activity);

        //dinamicznie dodaj widoki każdego wyjścia
        final int outTypeParameterNumber = -101;
        // Built before initViews because initViews attaches its rows and the speech setup shows or
        // hides its tags.
        dOutput = new DiscreteOutputParamsView(context, inflater, parentViewGroup, controller, 0, 16, 1, true, outTypeParameterNumber, hardwareParamsDisable);

        initViews();
    }

    private void initViews()
    {
        // Inflated with attachToRoot false and then added explicitly, so the view is attached only
        // once.
        mainView = inflater.inflate(R.layout.controller_parameters_view_relay16b, parentViewGroup, false);

        addView(mainView);

        //dinamicznie dodaj widoki każdego wyjścia
        ViewGroup llWithChannelViews = (ViewGroup) mainView.findViewById(R.id.ll_params_relay16b_relays);
        dOutput.addToParentView(llWithChannelViews);


        // With hardware parameters disabled, the internet and scenario options are hidden and
        // their checkboxes are never looked up.
        if (hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();
            initCheckBoxScenarios();
        }


        initNameTemperatureDs18();
        initNameTemperatureI2c();
        initNameHumidityI2c();
        initNamePressure();
        initNameLuminosity();

        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // Runs last, after the output rows are attached inside mainView.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);


        // The checkbox shows the enable state decoded from the stored mode parameter. getFlagsByte
        // turns the unchecked state back into a disable flag.
        boolean checked = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(checked);
    }

    private void initCheckBoxScenarios()
    {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        // The scenario option is decoded from the same mode-parameter value as internet control.
        boolean checked = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(checked);
    }

    private void initCheckBoxSpeech()
    {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);

        boolean checked = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        chbSpeechStatus.setChecked(checked);
        // Visibility is synced to the stored state before the listener is attached. Because of
        // this order, the initial setChecked never triggers the voice-notification warning.
        setVisibilityForAllSpeechElements(checked?View.VISIBLE:View.GONE);

        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked? View.VISIBLE:View.GONE);

                // The user is warned only when speech is switched on while app-wide voice
                // notifications are off; switching it off only hides the elements.
                if(isChecked)
                {
                    if( !PreferencesHelper.isVoiceNotificationsEnable() )
                        notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected()
    {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

        String speechTagConnected;
        // A missing parameter, or a title of exactly five spaces, counts as no tag. The field then
        // gets "<alias> <connected text>" as a default.
        if(param == null || param.getTitle().equals("     "))
        {
            speechTagConnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected);
        }
        else
        {
            speechTagConnected = param.getTitle();
        }

        etSpeechTagConnected.setText(speechTagConnected);
    }

    private void initEditTextSpeechTagDisconnected()
    {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

        String speechTagDisconnected;
        // Same fallback as the connected tag, using the disconnected text.
        if(param == null || param.getTitle().equals("     "))
            speechTagDisconnected = controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected);
        else
            speechTagDisconnected = param.getTitle();

        etSpeechTagDisconnected.setText(speechTagDisconnected);
    }

    /**
     * The connection tag containers, their explanation and the per-output tags inside dOutput are
     * shown or hidden together.
     */
    private void setVisibilityForAllSpeechElements(int visibility)
    {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        dOutput.setSpeechTagVisibility(visibility);
    }

    private void initNameTemperatureDs18()
    {
        etNameTemperatureDs18 = (EditText) mainView.findViewById(R.id.params_relay16b_name_temperature_ds18);

        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay16b_name_temperature_ds18_label);

        // Channel 16 is the first channel after the 16 outputs, which are numbered 0 to 15.
        initEtChannelName(16, etNameTemperatureDs18, tvLabel);
    }

    private void initNameTemperatureI2c()
    {
        etNameTemperatureI2c = (EditText) mainView.findViewById(R.id.params_relay16b_name_temperature_i2c);

        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay16b_name_temperature_i2c_label);

        initEtChannelName(17, etNameTemperatureI2c, tvLabel);
    }

    private void initNameHumidityI2c()
    {
        etNameHumidityI2c = (EditText) mainView.findViewById(R.id.params_relay16b_name_humidity_i2c);

        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay16b_name_humidity_i2c_label);

        initEtChannelName(18, etNameHumidityI2c, tvLabel);
    }

    private void initNamePressure()
    {
        etNamePressure = (EditText) mainView.findViewById(R.id.params_relay16b_name_pressure);

        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay16b_name_pressure_label);

        initEtChannelName(19, etNamePressure, tvLabel);
    }

    private void initNameLuminosity()
    {
        etNameLuminosity = (EditText) mainView.findViewById(R.id.params_relay16b_name_luminosity);

        TextView tvLabel = (TextView) mainView.findViewById(R.id.params_relay16b_name_luminosity_label);

        initEtChannelName(20, etNameLuminosity, tvLabel);
    }

    /**
     * The field gets the controller's stored channel name, or Relay16BHelper's default name when
     * the controller, the channel or its name is null. The label always shows the default name.
     */
    private void initEtChannelName(int channelNumber, EditText etChannelName, TextView tvLabel)
    {
        try
        {
            String defaultChannelName = Relay16BHelper.getDefaultChannelName(channelNumber);

            Channel channel = controller==null?null:controller.getChannel(channelNumber);

            String channelName = channel==null?null:channel.getName();
            channelName = channelName==null? defaultChannelName :channelName;

            etChannelName.setText(channelName);

            tvLabel.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, defaultChannelName));
        }
        catch (Exception e)
        {
            // On any failure the field is left empty. The focus listener is still attached below.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            etChannelName.setText("");
        }

        // etFocusChangeListener comes from the base class and is shared by all five sensor-name
        // fields.
        etChannelName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * Channel groups do not apply to this view, so adding and removing them does nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups)
    {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups)
    {

    }

    @Override
    public int getControllerModeCode()
    {
        // Always 0, because this controller type has no mode to choose.
        return 0;//Relay16B nie ma opcji wyboru trybu
    }

    @Override
    public boolean isWaitingForReceiveParams()
    {
        // Always false, so callers never wait on this view for incoming parameters.
        return false;
    }

    /**
     * State, time and parameter updates from the controller are ignored, so the fields keep what
     * the user has entered.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels)
    {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapWithTime)
    {
        //nothing
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params)
    {

    }

    /**
     * Keys 0 to 3 hold mode and flags, output type, init value and last-value setting. Each output
     * then takes two delay keys from 4 upward: output 0 uses 4 and 5, and output 15 uses 4+30=34
     * and 35. When hardware parameters are disabled, the map is empty.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        Map<Integer, Integer> mapParams = new HashMap<>();

        if (hardwareParamsDisable)
        {
            return mapParams;
        }

        final int MODE_PARAM_NUMBER         = 0;
        final int CHANNEL_TYPE_PARAM_NUMBER = 1;
        final int CHANNEL_INIT_PARAM_NUMBER = 2;
        final int CHANNEL_INIT_LAST_VALUE   = 3;

        final int DELAY_ON_PARAM_NUMBER     = 4;
        final int DELAY_OFF_PARAM_NUMBER    = 5;


        int modeAndFlags = getModeAndFlags(MODE_PARAM_NUMBER);
        mapParams.put(MODE_PARAM_NUMBER,modeAndFlags);


        mapParams.put(CHANNEL_TYPE_PARAM_NUMBER, dOutput.getOutTypeValue());
        mapParams.put(CHANNEL_INIT_PARAM_NUMBER, dOutput.getOutInitValue());
        mapParams.put(CHANNEL_INIT_LAST_VALUE, dOutput.getOutInitLastValue());


        int countOutputs = 16;
        for (int outNumber=0; outNumber<countOutputs; outNumber++)
        {
            // Output n's on-delay key is 4+2n and its off-delay key is 5+2n, so the keys never
            // overlap.
            mapParams.put(DELAY_ON_PARAM_NUMBER + (outNumber*2), dOutput.getOutDelayOnValue(outNumber)); //2 parametry na kanał
            mapParams.put(DELAY_OFF_PARAM_NUMBER + (outNumber*2), dOutput.getOutDelayOffValue(outNumber));
        }


        return mapParams;
    }



    /**
     * Starts from the helper's mode byte and adds zero sensor-type bits. That byte and the flags
     * byte are joined into one int by Converter.byteArrayToInt, with mode at index 0 and flags at
     * index 1. The false argument selects Converter's byte order.
     */
    private int getModeAndFlags(int modeParamNumber)
    {
        byte modeByte = ControllersParametersHelper.getModeByte(modeParamNumber);

        //no sensor type bits
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, (byte) 0);

        final byte mode = modeByte;

        final byte flags = getFlagsByte();

        byte[] modeAndFlags = new byte[2];
        modeAndFlags[0] = mode;
        modeAndFlags[1] = flags;

        return Converter.byteArrayToInt(modeAndFlags, false);
    }

    /**
     * Starts at 0 and sets each disable flag only when its checkbox is unchecked. With both boxes
     * checked, the helpers are called with false for both flags.
     */
    private byte getFlagsByte()
    {
        byte flags = 0;

        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());

        return flags;
    }

    /**
     * Keys 0 to 15 match the output numbers. Each value lists the on title first and the off title
     * second.
     */
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        Map<Integer, ArrayList<String>> mapCommands = new HashMap<>();
        int channelNumber = 0;

        for (int outNumber=0; outNumber<16; outNumber++)
        {
            ArrayList<String> commandsTitles = getChOutCommandsTitlesUsualMode(outNumber);

            mapCommands.put(channelNumber + outNumber, commandsTitles);
        }

        return mapCommands;
    }


    /**
     * If dOutput throws, the list is returned with fewer than two titles (empty, or only the on
     * title) and the error is logged.
     */
    private ArrayList<String> getChOutCommandsTitlesUsualMode(int channelNumber)
    {
        ArrayList<String> commandsTitles = new ArrayList<>();

        try
        {
            commandsTitles.add(dOutput.getCommandOutOn(channelNumber));

            commandsTitles.add(dOutput.getCommandOutOff(channelNumber));
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut" + channelNumber +"CommandsTitlesUsualMode() Exception = " + e);
        }


        return commandsTitles;
    }

    /**
     * Key layout: -1 to -16 hold output names (output 0 maps to -1), -25 to -29 hold sensor names,
     * -100 holds the speech flag, -99 and -98 hold the connection tags, and -101 to -132 hold the
     * per-output tags.
     */
    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        Map<Integer, String> mapUiParameters = new HashMap<>();

        for (int outNumber=0; outNumber<16; outNumber++)
        {
            // Example: output 3 gives -1-3 = -4.
            int paramNumber =  -1 - outNumber;

            String name = dOutput.getOutName(outNumber);

            mapUiParameters.put(paramNumber, name);
        }


        //sensors
        int paramNumberTemperatureDs18 = -25;
        mapUiParameters.put(paramNumberTemperatureDs18, getTemperatureName_Ds18());

        int paramNumberTemperatureI2c = -26;
        mapUiParameters.put(paramNumberTemperatureI2c, getTemperatureName_I2c());

        int paramNumberHumidityI2c = -27;
        mapUiParameters.put(paramNumberHumidityI2c, getHumidityName_I2c());

        int paramNumberPressure = -28;
        mapUiParameters.put(paramNumberPressure, getPressureName());

        int paramNumberLuminosity = -29;
        mapUiParameters.put(paramNumberLuminosity, getLuminosityName());

        int paramNumberSpeech = -100;
        mapUiParameters.put(paramNumberSpeech, getParamValueSpeechEnable());

        //speech tags of connection
        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        // The connection tags use -99 and -98, which lie between the speech key -100 and the
        // sensor keys, so nothing is overwritten.
        mapUiParameters.putAll(speechTagsOfConnection);

        //speech tags of channels
        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        mapUiParameters.putAll(speechTagsOfChannels);

        return mapUiParameters;
    }

    /**
     * If reading the field fails, the error is logged and the helper's default name for that
     * channel is returned.
     */
    private String getChannelNameFromEditText(int channelNumber, EditText etChannelName)
    {
        try
        {
            return etChannelName.getText().toString();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText() Exception = " + e);
            return Relay16BHelper.getDefaultChannelName(channelNumber);
        }
    }

    private String getTemperatureName_Ds18()
    {
        return getChannelNameFromEditText(16, etNameTemperatureDs18);
    }

    private String getTemperatureName_I2c()
    {
        return getChannelNameFromEditText(17, etNameTemperatureI2c);
    }

    private String getHumidityName_I2c()
    {
        return getChannelNameFromEditText(18, etNameHumidityI2c);
    }

    private String getPressureName()
    {
        return getChannelNameFromEditText(19, etNamePressure);
    }

    private String getLuminosityName()
    {
        return getChannelNameFromEditText(20, etNameLuminosity);
    }

    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> mapSpeechTags = new HashMap<>();
        for (int outNumber=0; outNumber<16; outNumber++)
        {
            // Output n's on-tag takes -101-2n and its off-tag takes -102-2n. For output 15 these
            // are -131 and -132.
            int paramNumber =  -101 - (outNumber*2);
            String title = dOutput.getSpeechTagOutOn(outNumber);
            mapSpeechTags.put(paramNumber, title);

            paramNumber =  -102 - (outNumber*2);
            title = dOutput.getSpeechTagOutOff(outNumber);
            mapSpeechTags.put(paramNumber, title);
        }

        return mapSpeechTags;
    }

    /**
     * Stored as one of two fixed strings rather than a boolean.
     */
    private String getParamValueSpeechEnable()
    {
        return chbSpeechStatus.isChecked()?"speech_enable":"speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> mapSpeechTags = new HashMap<>();

        final int paramNumberSpeechTagConnected = -99;//user speech tag
        final int paramNumberSpeechTagDisconnected = -98;//user speech tag

        mapSpeechTags.put(paramNumberSpeechTagConnected, getSpeechTagConnected());
        mapSpeechTags.put(paramNumberSpeechTagDisconnected, getSpeechTagDisconnected());

        return mapSpeechTags;
    }

    private String getSpeechTagConnected()
    {
        String speechTag = etSpeechTagConnected.getText().toString();
        return speechTag;
    }

    private String getSpeechTagDisconnected()
    {
        String speechTag = etSpeechTagDisconnected.getText().toString();
        return speechTag;
    }



    /**
     * Always returns a fresh, empty map, because no channel here has allowable-value lists.
     */
    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        return new LinkedHashMap<>();
    }

    /**
     * An empty old alias means no alias was in the tags, so the new one is prefixed. Otherwise,
     * whole-word occurrences of the old alias are swapped for the new one.
     */
    @Override
    public void onControllerAliasChanged(String oldAlias, String newAlias)
    {
        if(oldAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else
        {
            replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);
        }
    }

    /**
     * Prefixes "<alias> " to both connection tags and to the on and off tags of all 16 outputs. If
     * anything throws partway, the error is logged and tags already changed keep the prefix.
     */
    private void addNewAliasToSpeechTags(String newAlias)
    {
        try
        {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

            for (int outNumber=0; outNumber<16; outNumber++)
            {
                dOutput.setSpeechTagOutOn(outNumber, newAlias + " " + dOutput.getSpeechTagOutOn(outNumber));
                dOutput.setSpeechTagOutOff(outNumber, newAlias + " " + dOutput.getSpeechTagOutOff(outNumber));
            }

        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags() Exception = "+e);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText editText, String newAlias)
    {
        String speechTag = newAlias + " " + editText.getText().toString();
        editText.setText(speechTag);
    }

    /**
     * Both aliases are trimmed first. Each tag is padded with a space on each side, so " old "
     * also matches at the start or end. For example, "Garage light on" with old "Garage" and new
     * "Shed" becomes " Garage light on ", then " Shed light on ", then "Shed light on".
     * "Garagedoor" is left as it is.
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String oldAlias, String newAlias)
    {
        try
        {
            oldAlias = oldAlias.trim();
            newAlias = newAlias.trim();

            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, oldAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, oldAlias, newAlias);

            for (int outNumber=0; outNumber<16; outNumber++)
            {
                String speechTag;

                speechTag = " " + dOutput.getSpeechTagOutOn(outNumber) + " ";
                // String.replace swaps every space-bounded occurrence, and trim removes the
                // padding added above.
                speechTag = speechTag.replace(" " + oldAlias + " ", " " + newAlias + " ");
                speechTag = speechTag.trim();
                dOutput.setSpeechTagOutOn(outNumber, speechTag);

                speechTag = " " + dOutput.getSpeechTagOutOff(outNumber) + " ";
                speechTag = speechTag.replace(" " + oldAlias + " ", " " + newAlias + " ");
                speechTag = speechTag.trim();
                dOutput.setSpeechTagOutOff(outNumber, speechTag);
            }

        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags() Exception = "+e);
        }

    }

    /**
     * Uses the same pad, replace and trim steps as the per-output tags, applied to one
     * connection-tag field.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText editText, String oldAlias, String newAlias)
    {
        String speechTag = " " + editText.getText().toString() + " ";
        speechTag = speechTag.replace(" " + oldAlias + " ", " " + newAlias + " ");
        speechTag = speechTag.trim();
        editText.setText(speechTag);
    }



    /**
     * Returns an empty string in every case.
     */
    @Override
    public String whyBanApplyParams()
    {
        return "";
    }
}
