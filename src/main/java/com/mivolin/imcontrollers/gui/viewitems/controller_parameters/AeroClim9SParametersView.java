/*
 * Builds the parameters screen for one controller and turns the user's edits back into parameter
 * maps. The constructor runs initObjects before initViews, so resources, the port helper, the
 * drawables and the speech tag defaults exist before the layout is inflated and filled. When
 * hardware parameters are enabled, the internet, ModBus and scenario check boxes are filled from
 * the flag bits of the mode parameter; the min and max temperature fields are always loaded from
 * the parameters coded -31 and -32. On save, getAllControllerParameters packs the check boxes into
 * the mode parameter, and getAllUiParameters returns the min and max values plus any speech tags
 * whose fields exist. The channel, command and update callbacks return empty results or do
 * nothing.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AeroClim9SParametersView extends ControllerParametersViewBase
{

    //constants

    private static final String TAG = "1m_cAeroClim9SParametersView";
    /**
     * Prefix for the messages that the alias methods write to the log when they catch an
     * exception.
     */
    private static final String TAG_LOG = "cAeroClim9SParametersView ";

    // graphics objects

    private View mainView;
    private TextView tvChOut;
    /**
     * The three control check boxes are looked up only when hardwareParamsDisable is false, so
     * they stay null otherwise; getFlagsByte reads all of them.
     */
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private CheckBox chbControlCoolantAtManualMode;


    /**
     * Bound and loaded in initEditTextMinValueChOut and initEditTextMaxValueChOut, then read back
     * by getMinValue and getMaxValue.
     */
    private EditText etMinValue;
    private EditText etMaxValue;
    private EditText etChOutName;
    private EditText etCoolantLimit;
    private EditText etDeviationCoolantNegative;
    private EditText etDeviationNegative;
    private EditText etDeviationPositive;
    private EditText etLevelComfort;

    private Spinner spInitValue;
    private Spinner spPortSensorCoolant;
    private Spinner spPortSensorEnvironment;


    //variables

    private CheckBox chbSpeechStatus;
    /**
     * The four speech tag fields are read and rewritten by the alias methods, which catch and log
     * any exception, including a null field.
     */
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etSpeechTagOutOn;
    private EditText etSpeechTagOutOff;

    /**
     * Loaded from string resources in initSpeechTagsDefaultValues, which needs r to be set first.
     */
    private String speechTagOn;
    private String speechTagOff;


    //objects

    private ArrayAdapter<String> spArrayAdapterPortSensorCoolant;
    private ArrayAdapter<String> spArrayAdapterPortSensorEnvironment;

    private ArrayAdapter<String> spinnerArrayAdapterInitValues;


    /**
     * Used by addCodeOfPortToParamValueByPortPosition to merge a port code into a parameter value.
     */
    private PortHelper portHelper;


    /**
     * Resources of the view's own context, set first in initObjects and used for the speech tag
     * defaults and the button command titles.
     */
    private Resources r;


    //methods


    public AeroClim9SParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, Activity activity)
    {
        super(context, inflater, parentViewGroup, controller, activity);

        // initObjects must run first, because initViews and the later getters depend on the
        // resources and helpers it prepares.
        initObjects();
        initViews();

        // Applies the app fonts to every view in the inflated tree.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    //initialization

    private void initObjects()
    {
        r = getContext().getResources();

        // A null controller gets an undefined port helper in place of the controller's own helper.
        portHelper = controller == null ? PortHelper.createUndefined() : controller.getHelper().getPortHelper();

        initArrowsDrawables();

        initSpeechTagsDefaultValues();
    }

    private Drawable arrowUp;
    private Drawable arrowDown;

    private void initArrowsDrawables()
    {
        // Vector chevrons are loaded through the compat library with a null theme, using the
        // application context's resources.
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues()
    {
        speechTagOn = r.getString(R.string.speech_tag_on);
        speechTagOff = r.getString(R.string.speech_tag_off);
    }

    private void initViews()
    {
        // The layout is inflated without being attached to the parent and then added to this view,
        // so it is a child of this container.
        mainView = inflater.inflate(R.layout.controller_parameters_view_thermo_limiter_2sensors_1m, parentViewGroup, false);
        addView(mainView);


        // With hardware parameters disabled, the three control rows are hidden and their check
        // boxes are never created; getAllControllerParameters then returns before getFlagsByte
        // would read those null fields.
        if (hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else
        {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initChbScenarios();
        }

        // The min and max fields are set up in both branches, so getAllUiParameters can always
        // read them.
        initEditTextMinValueChOut();
        initEditTextMaxValueChOut();


        setMeasureForParamsTitles();

        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);

    }


    /**
     * An out-of-range position falls back to the first item, and a spinner with fewer than two
     * items is disabled. For example, with 3 items and position 5, the selection becomes 0 and the
     * spinner stays enabled.
     */
    private void initSpinner(Spinner spinner, ArrayAdapter<String> adapter, int position)
    {
        spinner.setAdapter(adapter);
        spinner.setSelection(position >= adapter.getCount() ? 0 : position);
        spinner.setEnabled(adapter.getCount() > 1 ? true : false);
    }


    private void setMeasureForParamsTitles()
    {
        // Each title becomes its resource string followed by ", °C".
        String measurePrefix = ", \u00b0C";

        String title = "";

        title = AppCore.getContext().getString(R.string.param_title_min_value) + measurePrefix;
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_min_value_title)).setText(title);


        title = AppCore.getContext().getString(R.string.param_title_max_value) + measurePrefix;
        ((TextView) mainView.findViewById(R.id.tv_params_thermo_limiter_2sensors_1m_max_value_title)).setText(title);

    }

    private void initCheckBoxInternetControl()
    {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        // Reads the current mode parameter value, and the helper tests its internet control flag
        // to set the initial check state.
        boolean internetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(internetControl);
    }

    private void initCheckBoxModbusControl()
    {
        // The ModBus check box is bound to the view with id params_diode, and getFlagsByte passes
        // its state to the diode flag helper.
        chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

        boolean modbusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbModBusControl.setChecked(modbusControl);
    }

    private void initTextViewIp()
    {
        // The label is "IP " followed by whatever the manager returns for this controller's
        // identifier.
        String ipText = "IP " + ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());

        ((TextView) mainView.findViewById(R.id.params_ip)).setText(ipText);
    }

    private void initChbScenarios()
    {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean scenarios = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(scenarios);
    }


    //visibility changed

    private void setVisibilityForAllSpeechElements(int visibility)
    {
        // Speech rows are looked up through this container rather than mainView. When hardware
        // parameters are disabled, the thermo limiter block takes the given visibility, but its
        // seven inner containers are always hidden whatever visibility is passed.
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);

        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_on_container_temp_hum).setVisibility(visibility);
        findViewById(R.id.params_relay_sonoff_ch1_speech_tag_off_container_temp_hum).setVisibility(visibility);

        if (hardwareParamsDisable)
        {
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m).setVisibility(visibility);

            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_level_comfort_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_coolant_negative_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_deviation_positive_container).setVisibility(View.GONE);

            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_min_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_max_value_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_init_value_container).setVisibility(View.GONE);
        }
    }


    //edit text listeners

    private TextWatcher createTextWatcherForTemperatureValue()
    {
        // Accepts an edit only when the value and its format both pass the checks for channel 0;
        // otherwise it puts back the last accepted text. Replacing the Editable inside
        // afterTextChanged calls this watcher again with the restored text.
        return new LoadedValueTextWatcher()
        {
            // Each call to the factory makes a new watcher with its own memory, so the min and max
            // fields do not share accepted text.
            private String previousText = "";

            public void afterTextChanged(Editable s)
            {
                // An emptied field clears the memory, so a later rejected edit restores an empty
                // field.
                if (s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the memory first, so if "0" itself is rejected, the field is
                // emptied.
                if (s.toString().equals("0"))
                    previousText = "";

                if (ModeSensorHelper.isValueCorrect(0, s.toString()) && ModeSensorHelper.isCorrectFormatOfValue(0, s.toString()))
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };
    }

    /**
     * Same accept-or-restore logic as the temperature watcher, but the value is checked as a
     * temperature deviation.
     */
    private TextWatcher createTextWatcherForDeviationValue()
    {
        return new TextWatcher()
        {
            private String previousText = "";

            public void afterTextChanged(Editable s)
            {
                if (s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                if (s.toString().equals("0"))
                    previousText = "";

                if (ModeSensorHelper.isCorrectValueOfTemperatureDeviation(s.toString()) && ModeSensorHelper.isCorrectFormatOfValue(0, s.toString()))
                    previousText = s.toString().substring(0, s.length());
                else
                    s.replace(0, s.length(), previousText);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        };
    }


    //params fields changed listeners

    private void initEditTextMinValueChOut()
    {
        etMinValue = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_min_value);

        // -31 is the parameter code for the min field and -32 for the max field;
        // getAllUiParameters uses the same codes as keys.
        initEditTextOfParamByVisualModeOfController(etMinValue, -31, false);

        etMinValue.addTextChangedListener(createTextWatcherForTemperatureValue());
    }


    private void initEditTextMaxValueChOut()
    {
        etMaxValue = (EditText) mainView.findViewById(R.id.params_thermo_limiter_2sensors_1m_max_value);

        initEditTextOfParamByVisualModeOfController(etMaxValue, -32, false);

        etMaxValue.addTextChangedListener(createTextWatcherForTemperatureValue());
    }


    /**
     * Leaves the field empty and without a focus listener when either the requested parameter or
     * the mode parameter is missing.
     */
    private void initEditTextOfParamByVisualModeOfController(EditText editText, int paramCode, boolean showUnderTemperature)
    {
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(paramCode, controller.getParameters());

        if (parameter == null)
            return;

        // the mode parameter must be present before the value is shown
        ControllersParameter modeParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        if (modeParameter == null)
            return;

        // The stored integer is turned into display text through the channel 0 conversion, and the
        // base class focus listener is attached.
        editText.setText(ModeSensorHelper.convertValueOfMainChannelForUi(0, parameter.getValue()));
        editText.setOnFocusChangeListener(etFocusChangeListener);
    }

    //get values of controllers parameters

    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        // Returns no controller parameters when hardware parameters are disabled.
        if (hardwareParamsDisable)
            return new HashMap<>();

        Map<Integer, Integer> params = new HashMap<>();

        // Only one entry is produced: the mode parameter, built for out number 0.
        int mode = getModeAndFlags(0);
        params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);

        return params;
    }


    private int getValueOfSpinnerItem(Spinner sp)
    {
        return sp.getSelectedItemPosition();
    }


    private int getModeAndFlags(int outNumber)
    {
        // Combines two bytes, the mode byte for this out and the flags byte from the check boxes,
        // into one int.
        int mode = Converter.byteArrayToInt(new byte[]{ControllersParametersHelper.getModeByte(outNumber), getFlagsByte()}, false);

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());

        // keep bit 15 of the current mode parameter
        int modeWithFlagPrintDevice = HexHelper.setBitValue(mode, 15, HexHelper.getBit(15, param != null ? param.getValue() : 0));

        return modeWithFlagPrintDevice;
    }

    //parameter getters

    private byte getFlagsByte()
    {
        // Internet control and scenarios are passed as inverted check states (unchecked means
        // disable). The ModBus check box's checked state is passed as-is to the diode flag.
        boolean disableInternetControl = !chbInternetControl.isChecked();
        boolean disableDiodeOn = chbModBusControl.isChecked();
        boolean disableScenarios = !chbScenarios.isChecked();

        // The flags byte starts at zero, and each helper returns the byte with its own flag
        // applied.
        byte flags = 0;
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, disableInternetControl);
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, disableDiodeOn);
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, disableScenarios);

        return flags;
    }


    private int getOutDeviationNegativeValue()
    {
        // Converts the field text to the model's integer through the channel 0 conversion.
        return ModeSensorHelper.convertValueOfMainChannelForModel(0, etDeviationNegative.getText().toString());
    }
    private int getCoolantDeviationNegativeValue()
    {
        return ModeSensorHelper.convertValueOfMainChannelForModel(0,etDeviationCoolantNegative.getText().toString());
    }


    private int addCodeOfPortToParamValueByPortPosition(int value, Spinner spPortSensor, int portSensor)
    {
        // With no spinner the value comes back unchanged; otherwise the selected position picks
        // the port code that is merged in.
        if (spPortSensor == null)
            return value;

        value = portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(value, spPortSensor.getSelectedItemPosition(), portSensor);
        return value;
    }

    //SPEECH TAGS

    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        Map<Integer, String> uiParams = new HashMap<>();

        // Min and max are stored as decimal strings of their model integers, under the same codes
        // they were loaded from.
        uiParams.put(-31, getMinValue());
        uiParams.put(-32, getMaxValue());

        //SPEECH ENABLE
        if (chbSpeechStatus != null)
            uiParams.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        // Connection speech tags are added only when both fields exist, so a missing field never
        // causes a lookup.
        if (etSpeechTagConnected != null && etSpeechTagDisconnected != null)
            uiParams.putAll(getSpeechTagsOfConnection());

        uiParams.putAll(getSpeechTagsOfChannels());

        return uiParams;
    }


    /**
     * Returns an empty map, so its putAll adds nothing to the UI parameters.
     */
    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> speechTagParams = new HashMap<>();

        return speechTagParams;
    }

    private String getSpeechTagOutOn()
    {
        return etSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff()
    {
        return etSpeechTagOutOff.getText().toString();
    }

    private String getParamValueSpeechEnable()
    {
        // The speech status value is one of two literal strings, chosen by the check box state.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        // Keyed by the helper's connected and disconnected speech tag parameter numbers.
        Map<Integer, String> connectionMap = new HashMap<>();
        connectionMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        connectionMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return connectionMap;
    }

    private String getSpeechTagConnected()
    {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return etSpeechTagDisconnected.getText().toString();
    }

    private String getMinValue()
    {
        // The text goes through the same channel 0 conversion as the load path, but in reverse,
        // and the integer is then written as a string.
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0, etMinValue.getText().toString()));
    }
    private String getMaxValue()
    {
        return String.valueOf(ModeSensorHelper.convertValueOfMainChannelForModel(0, etMaxValue.getText().toString()));
    }


    //commands titles

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles()
    {
        // No command titles are reported for this controller.
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        return commandsTitles;
    }


    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        // An empty previous alias means there is nothing to replace, so the new alias is put in
        // front of each tag. A null prevAlias would throw here.
        if (prevAlias.equals(""))
        {
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        }
        else
        {
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        }
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {

        return new LinkedHashMap<>();
    }

    //speech tag connected and disconnected processing

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String alias)
    {
        try
        {
            // Puts the alias and a space in front of each of the four tags; for example, alias
            // "Hall" and tag "on" give "Hall on". If a field throws, the fields already updated
            // keep their new text and the error is logged.
            String newText = alias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newText);

            newText = alias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newText);

            newText = alias + " " + etSpeechTagOutOn.getText().toString();
            etSpeechTagOutOn.setText(newText);

            newText = alias + " " + etSpeechTagOutOff.getText().toString();
            etSpeechTagOutOff.setText(newText);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }


    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias)
    {
        try
        {
            // Both aliases are trimmed, and each tag is padded with spaces so the alias only
            // matches as a whole word. For example, "Hall light" becomes "Room light", while
            // "Hallway on" is left alone.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            String currentText = " " + etSpeechTagConnected.getText().toString() + " ";
            // replace swaps every whole-word occurrence, and the final trim removes the padding
            // added above.
            String newText = currentText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(newText);

            currentText = " " + etSpeechTagDisconnected.getText().toString() + " ";
            newText = currentText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(newText);

            currentText = " " + etSpeechTagOutOn.getText().toString() + " ";
            newText = currentText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOn.setText(newText);

            currentText = " " + etSpeechTagOutOff.getText().toString() + " ";
            newText = currentText.replace(" " + prevAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagOutOff.setText(newText);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }


    //commands titles

    private ArrayList<String> getChInButtonCommandsTitles()
    {
        // Returns the pressed title, then the unpressed title, in that order.
        ArrayList<String> buttonCommands = new ArrayList<>();

        buttonCommands.add(r.getString(R.string.controllers_state_button_pressed));
        buttonCommands.add(r.getString(R.string.controllers_state_button_unpressed));

        return buttonCommands;
    }


    /**
     * Channel groups are neither added nor removed by this view.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsIds)
    {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsIds)
    {

    }


    //controller mode code

    @Override
    public int getControllerModeCode()
    {
        // The mode code reported for this view is 0.
        return 0;
    }


    /**
     * Parameter, channel state and time updates leave this view unchanged.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> updatedControllerData)
    {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> updatedControllerData)
    {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> updatedControllerData)
    {

    }

    @Override
    public boolean isWaitingForReceiveParams()
    {
        // This view never reports that it is waiting for parameters.
        return false;
    }


    @Override
    public String whyBanApplyParams()
    {
        // An empty string is returned, so no ban reason is ever given.
        return "";
    }

}
