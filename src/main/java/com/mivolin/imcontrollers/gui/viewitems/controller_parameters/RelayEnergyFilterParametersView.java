/*
 * Builds and runs the settings screen of a relay controller with an energy monitor. It inflates
 * one layout and fills its fields from the controller's stored parameters, from channel 0, and
 * from the active system's channel commands. Later it turns the edited fields back into maps that
 * the base class collects. Construction runs initObjects, which prepares resources, helpers and
 * spinner adapters, and then initViews, which binds each widget in a fixed order; some later steps
 * read widgets filled by earlier ones. Numeric parameters leave through
 * getAllControllerParameters, text values through getAllUiParameters and command titles through
 * getAllCommandsTitles, while alias changes rewrite the speech tag fields in place.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import com.mivolin.imcontrollers.gui.utils.LoadedValueTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.EnergyFilter1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.EnergyMonitorHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.external_blocks.PortHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.sensors.SensorParamsHelper;
import com.mivolin.core_1msmartphone.model.universal_key.UniversalKeyHelper_ControllerIdentifier;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.StringHelper;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RelayEnergyFilterParametersView extends ControllerParametersViewBase
{
    private static final String TAG = "1m_cRelayEnergyFilterParametersView";
    /**
     * Prefix for the log lines written from the catch blocks below, so each entry names this view
     * and the method that failed.
     */
    private static final String TAG_LOG = "cRelayEnergyFilterParametersView ";


    private View mMainView;
    private Resources mR;
    private TextView mTvContainerTitleSpeechTags;
    private TextView mTvContainerTitleOut;

    private CheckBox mChbSpeechStatus;
    private EditText mEtSpeechTagOutOn;
    private EditText mEtSpeechTagOutOff;
    /**
     * Holds the out-on and out-off speech tag fields once initEditTextSpeechTagOutOn/Off have run.
     * The alias-change handlers walk this list; the connected and disconnected tag fields are
     * handled separately.
     */
    private ArrayList<EditText> mAllEtOfSpeechTags = new ArrayList<>();
    /**
     * Localized on/off words loaded in initObjects, before any view exists, and appended to the
     * default out speech tags when no stored tag is found.
     */
    private String mSpeechTagOn;
    private String mSpeechTagOff;

    private CheckBox mChbInternetControl;
    private CheckBox mChbModBusControl;
    private CheckBox mChbScenarios;
    /**
     * Delay-off field, showing parameter 13 divided by ten; it stays null when hardware params are
     * disabled because initViewsOfParams then skips it.
     */
    private EditText chOutDelayOff;

    private EditText mEtTimeoutOperateAtLimit;

    private EditText mEtMinVoltage;
    private EditText mEtMaxVoltage;
    private EditText mEtMinAmperage;
    private EditText mEtMaxAmperage;
    private EditText mEtMinPower;
    private EditText mEtMaxPower;

    private ArrayAdapter<String> spinnerArrayAdapterInitValues;
    private Spinner spInitValue;
    private EditText mEtSpeechTagConnected;
    private EditText mEtSpeechTagDisconnected;
    private EditText mChOutDriveName;
    private EditText mChOutCommandOn;
    private EditText mChOutCommandOff;

    private ArrayAdapter<String> spArrayAdapterPorts;
    private Spinner spPortIn1;
    private ArrayAdapter<String> spArrayAdapterSensorType;
    private Spinner spPortIn2;
    private Spinner spSensorType;
    /**
     * Sensor type chosen in the spinner, kept across spinner re-initialisation. (byte)0x80 is
     * -128, the marker that initSpinnerSensorType tests so that it reads the type from the mode
     * parameter on the first call only.
     */
    private byte prevSelectedSensorType = (byte)0x80;

    private PortHelper portHelper;
    /**
     * First energy monitor helper of the controller, or null when the controller has none or there
     * is no controller. The voltage, amperage and power fields are loaded only when it is set.
     */
    private EnergyMonitorHelper energyMonitorHelper;

    /**
     * Chevrons drawn at the right of the collapsible section titles: the click handlers show down
     * after hiding a section and up after showing it.
     */
    private Drawable mArrowDown;
    private Drawable mArrowUp;

    public RelayEnergyFilterParametersView(
            Context context,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            Activity activity)
    {
        super(context,
                inflater,
                parentViewGroup,
                controller,
                activity);

        // initObjects must run before initViews, because the views are bound to the adapters,
        // drawables, helpers and default speech words prepared there.
        initObjects();
        initViews();
    }


    private void initObjects()
    {
        mR = getContext().getResources();

        if (controller == null)
        {
            PortHelper.createUndefined();
            energyMonitorHelper = null;
        }
        else
        {
            portHelper = controller.getHelper().getPortHelper();

            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            // Only the first energy monitor helper is used. An empty list leaves the field null,
            // which makes the six value fields skip loading.
            if(energyMonitorHelpers.size() != 0)
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }
            else
            {
                energyMonitorHelper = null;
            }
        }

        // These steps need only resources and static data. The port adapter, which reads
        // portHelper, is built in initViews instead.
        initArrowsDrawables();
        initSpeechTagsDefaultValues();
        initSpinnerAdapterInitValue();
        initSpinnerAdaptersSensorType();
    }

    private void initArrowsDrawables()
    {
        Resources resources = AppCore.getContext().getResources();

        // VectorDrawableCompat inflates the vector chevrons from resources; the null theme means
        // no theme attributes are resolved for them.
        mArrowDown = VectorDrawableCompat.create(resources, R.drawable.chevron_down, null);
        mArrowUp = VectorDrawableCompat.create(resources, R.drawable.chevron_up, null);
    }

    private void initSpeechTagsDefaultValues()
    {
        mSpeechTagOn = mR.getString(R.string.speech_tag_on);
        mSpeechTagOff = mR.getString(R.string.speech_tag_off);
    }

    private void initSpinnerAdapterInitValue()
    {
        // A spinner position indexes this string array, and ControllersParametersHelper maps
        // between positions and parameter 1 values in both directions.
        ArrayList<String> initValues =
                new ArrayList<>(Arrays.asList(mR.getStringArray(R.array.controllers_channel_init_values_on_off)));

        spinnerArrayAdapterInitValues =
                new ArrayAdapter<String>(AppCore.getContext(),
                        R.layout.spinner_simple_item,
                        initValues);

        spinnerArrayAdapterInitValues.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdaptersSensorType()
    {
        // Titles are taken from EnergyFilter1mHelper.SENSOR_TYPES.
        // getSelectedSensorTypeFromSpinner looks the selected title up as a key of that same map,
        // so a title that is not a key there yields the fallback type.
        ArrayList<String> sensorTypes = ModeSensorHelper.getTitlesOfSensors(EnergyFilter1mHelper.SENSOR_TYPES);
        spArrayAdapterSensorType = new ArrayAdapter<String>(AppCore.getContext(), R.layout.spinner_simple_item, sensorTypes);
        spArrayAdapterSensorType.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    private void initSpinnerAdapterPorts()
    {
        // Port titles come from portHelper, so this needs initObjects to have set it. Both port
        // spinners share this one adapter.
        ArrayList<String> relayPort1Adapter = portHelper.getPortsTitles_CompatEnergyMonitor();
        spArrayAdapterPorts =
                new ArrayAdapter<String>(AppCore.getContext(),
                        R.layout.spinner_simple_item,
                        relayPort1Adapter);

        spArrayAdapterPorts.setDropDownViewResource(R.layout.spinner_dropdown_item);
    }

    /**
     * Rebinds the first port spinner to the stored port at index 0 of the parameters, retitles it
     * for the current sensor type and decides its visibility. It runs once from initViews and
     * again on each sensor type change. Each run reselects the stored port, so a choice not yet
     * saved goes back to the stored one.
     */
    private void initSpinnerPortIn1Channel(boolean needCheckPresenceAndEnablingOfPort)
    {
        spPortIn1 = mMainView.findViewById(R.id.params_port1);

        PortHelper portHelper = controller.getHelper().getPortHelper();
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        // A missing port helper selects position 0, and initSpinner also resets any position at or
        // past the adapter's end to 0.
        int port1Position = (portHelper == null ? 0 : portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(parameters, 0));
        initSpinner(spPortIn1, spArrayAdapterPorts, port1Position);

        // Reads the sensor type spinner, so initSpinnerSensorType has to run first. If that
        // spinner was never set up, the fallback type from getSelectedSensorTypeFromSpinner
        // decides the label and visibility.
        byte sensorType = getSelectedSensorTypeFromSpinner();
        String labelConnectionIn1 = SensorParamsHelper.getLabelConnectionIn1(sensorType);
        TextView tvPortIn1Title = mMainView.findViewById(R.id.params_port1_title);
        tvPortIn1Title.setText(labelConnectionIn1);

        // The container shows only when the caller asks for the check and every condition holds:
        // port-capable firmware, a port helper, ports present, and a sensor type that uses this
        // input. With the flag false it is hidden.
        boolean needVisiblePortIn1 =
                (needCheckPresenceAndEnablingOfPort ?
                        (isPortsEnableByFirmwareVersion()
                                && portHelper != null
                                && portHelper.isPortsPresent()
                                && SensorParamsHelper.needPortOfIn1(sensorType))
                        : false);

        mMainView.findViewById(R.id.params_port1_container).setVisibility(!needVisiblePortIn1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Mirror of initSpinnerPortIn1Channel for the second input, using port index 1 and the In2
     * label and need-port check; it is rerun on each sensor type change in the same way.
     */
    private void initSpinnerPortIn2Channel(boolean needCheckPresenceAndEnablingOfPort)
    {
        spPortIn2 = mMainView.findViewById(R.id.params_port2);

        PortHelper portHelper = controller.getHelper().getPortHelper();
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        int port2Position = (portHelper == null ? 0 : portHelper.getPositionOfCurrentPort_CompatEnergyMonitor(parameters, 1));
        initSpinner(spPortIn2, spArrayAdapterPorts,  port2Position);

        byte sensorType = getSelectedSensorTypeFromSpinner();
        String labelConnectionIn2 = SensorParamsHelper.getLabelConnectionIn2(sensorType);
        TextView tvPortIn2Title = mMainView.findViewById(R.id.params_port2_title);
        tvPortIn2Title.setText(labelConnectionIn2);

        boolean needVisiblePortIn2 =
                (needCheckPresenceAndEnablingOfPort ?
                        (isPortsEnableByFirmwareVersion()
                                && portHelper != null
                                && portHelper.isPortsPresent()
                                && SensorParamsHelper.needPortOfIn2(sensorType))
                        : false);

        mMainView.findViewById(R.id.params_port2_container).setVisibility(!needVisiblePortIn2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds each widget in order. The order matters because later steps read earlier widgets: the
     * port spinners read the sensor type, and the out speech tags read the out name.
     */
    private void initViews()
    {
        // Inflated without attaching and then added to this view, so mMainView.findViewById and
        // this view's own findViewById reach the same children.
        mMainView = inflater.inflate(R.layout.controller_parameters_view_relay_energy_filter, parentViewGroup, false);
        addView(mMainView);

        initSpinnerAdapterPorts();

        // When hardware params are disabled, the control checkboxes, sensor type spinner and RTC
        // views are never initialized.
        if (hardwareParamsDisable)
        {
            mMainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mMainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else
        {
            // getFlagsByte reads the three checkboxes set here, which is why
            // getAllControllerParameters returns early when this branch was skipped.
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();

            initCheckBoxScenarios();

            initSpinnerSensorType();
            initButSensorTypeInfo();

            initRtcViews();
        }

        // Disabled hardware params count as no sensor support. That also passes false to the port
        // spinner setup below, which keeps both port containers hidden.
        boolean firmwareSupportTempHumSensor = (hardwareParamsDisable ? false : FirmwareHelper.isFirmwareWithSensor_EnergyFilter1m(controller.getFirmwareVersion()));
        mMainView.findViewById(R.id.params_relay_temp_hum_sensor_type_container).setVisibility(!firmwareSupportTempHumSensor ? View.GONE : View.VISIBLE);

        // Ports can appear at this point only on firmware with sensor support; the sensor spinner
        // listener later reruns both calls with true.
        initSpinnerPortIn1Channel(firmwareSupportTempHumSensor);
        initSpinnerPortIn2Channel(firmwareSupportTempHumSensor);

        // The speech, out name and command widgets are filled whether or not hardware params are
        // disabled, so getAllUiParameters and getAllCommandsTitles can always read them.
        initCheckBoxSpeech();
        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        // The out name is set before initEditTextSpeechTagOutOn/Off below, whose default tags read
        // it through getOutName.
        initEditTextOutName();

        initViewsOfParams();

        initSpinnerInitValue();
        initCommandsViews();

        initContainerTitleOutDrive();
        initContainerTitleSpeechTags();
        // These two calls also add their fields to mAllEtOfSpeechTags; only these two take part in
        // the per-field alias loops.
        initEditTextSpeechTagOutOn();
        initEditTextSpeechTagOutOff();

        // Runs last so the font replacement covers the views inflated and filled above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);
    }
    /**
     * Makes the out section title a toggle. A click hides the container and shows the down chevron
     * when it is visible, and otherwise shows it with the up chevron. The chevron starts as down,
     * while the container's starting visibility comes from the layout.
     */
    private void initContainerTitleOutDrive()
    {
        mTvContainerTitleOut = (TextView) findViewById(R.id.tv_relay_energy_filter_param_out_container);
        mTvContainerTitleOut.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleOut.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (findViewById(R.id.ll_relay_energy_filter_param_out_container).getVisibility() == View.VISIBLE)
                {
                    mTvContainerTitleOut.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_relay_energy_filter_param_out_container).setVisibility(View.GONE);
                }
                else
                {
                    mTvContainerTitleOut.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_relay_energy_filter_param_out_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Same toggle as initContainerTitleOutDrive, applied to the speech tags section and its
     * chevron.
     */
    private void initContainerTitleSpeechTags()
    {
        mTvContainerTitleSpeechTags = (TextView) findViewById(R.id.tv_relay_energy_filter_param_speech_tags_container);
        mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
        mTvContainerTitleSpeechTags.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (findViewById(R.id.ll_relay_energy_filter_param_speech_tags_container).getVisibility() == View.VISIBLE)
                {
                    mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowDown, null);
                    findViewById(R.id.ll_relay_energy_filter_param_speech_tags_container).setVisibility(View.GONE);
                }
                else
                {
                    mTvContainerTitleSpeechTags.setCompoundDrawablesWithIntrinsicBounds(null, null, mArrowUp, null);
                    findViewById(R.id.ll_relay_energy_filter_param_speech_tags_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The box state is derived from the mode parameter's value; getFlagsByte writes it back
     * inverted, as an internet control disable flag.
     */
    private void initCheckBoxInternetControl()
    {
        mChbInternetControl = mMainView.findViewById(R.id.params_internet_control);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        int mode = ControllersParametersHelper.getValueOfModeParam(parameters);
        boolean isEnableInternetControl = ControllersParametersHelper.isEnableInternetControl(mode);

        mChbInternetControl.setChecked(isEnableInternetControl);
    }

    /**
     * Bound to the view with id params_diode. Its state comes from the mode value, and
     * getFlagsByte writes it back through the diode flag helper.
     */
    private void initCheckBoxModbusControl()
    {
        mChbModBusControl = mMainView.findViewById(R.id.params_diode);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        int mode = ControllersParametersHelper.getValueOfModeParam(parameters);
        boolean isEnableModBusControl = ControllersParametersHelper.isEnableModBusControl(mode);

        mChbModBusControl.setChecked(isEnableModBusControl);
    }

    /**
     * Checked when the mode value enables scenarios; getFlagsByte stores the inverse as a
     * scenarios disable flag.
     */
    private void initCheckBoxScenarios()
    {
        mChbScenarios = mMainView.findViewById(R.id.chb_params_scenarios);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        int mode = ControllersParametersHelper.getValueOfModeParam(parameters);
        boolean isEnableScenarios = ControllersParametersHelper.isEnableScenarios(mode);

        mChbScenarios.setChecked(isEnableScenarios);
    }

    /**
     * Ports are offered only on the EnergyFilter1M controller type, and only when its firmware
     * version passes the ports check; any other type gets false.
     */
    private boolean isPortsEnableByFirmwareVersion()
    {
        return (ControllersHelper.isEnergyFilter1M(controller) ?
                FirmwareHelper.isFirmwareWithPorts_EnergyFilter1M(controller.getFirmwareVersion()) : false);
    }

    /**
     * Selects the stored sensor type and makes a change of type refresh both port spinners.
     * Without a mode parameter it returns before setting an adapter or listener, and
     * getSelectedSensorTypeFromSpinner then falls back to its default type.
     */
    private void initSpinnerSensorType()
    {
        spSensorType = mMainView.findViewById(R.id.params_relay_temp_hum_sensor_type);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, parameters);
        if (modeParam == null)
        {
            return;
        }

        // -128 is the unset marker from the field initializer, so the mode parameter is read only
        // on the first call; later calls keep the last chosen type.
        if (prevSelectedSensorType == -128)
        {
            prevSelectedSensorType = ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
        }
        // An index at or past the adapter's end is reset to 0, so the first entry is selected
        // instead.
        int prevSelectedPosition = getIndexOfSensorType(prevSelectedSensorType, spArrayAdapterSensorType);
        if (prevSelectedPosition >= spArrayAdapterSensorType.getCount())
        {
            prevSelectedPosition = 0;
        }
        initSpinner(spSensorType, spArrayAdapterSensorType,  prevSelectedPosition);
        // With one sensor type or none there is nothing to choose, so the spinner is disabled.
        spSensorType.setEnabled(spArrayAdapterSensorType.getCount() > 1);


        spSensorType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                VibrateHelper.vibrateIfNecessary();

                spSensorType.requestFocus();

                // The choice is saved first so that a later initSpinnerSensorType call restores
                // it. The port spinners then read the new type from the spinner for their labels
                // and visibility.
                prevSelectedSensorType = getSelectedSensorTypeFromSpinner();

                initSpinnerPortIn1Channel(true);
                initSpinnerPortIn2Channel(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> adapter)
    {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(sensorType, EnergyFilter1mHelper.SENSOR_TYPES, adapter);
    }

    private void initButSensorTypeInfo()
    {
        mMainView.findViewById(R.id.but_params_relay_temp_hum_sensor_type_help_info).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Help is looked up for the type that is selected at the moment of the click,
                // together with the controller type.
                showHelpInfoOfSensorType();
            }
        });
    }

    private void showHelpInfoOfSensorType()
    {
        byte sensorType = getSelectedSensorTypeFromSpinner();
        ControllerType controllerType = controller.getType();

        HelpInfo sensorTypeHelpInfo = ModeSensorHelper.getHelpInfoOfSensorType(sensorType, controllerType);
        showHelpInfo(sensorTypeHelpInfo);
    }

    /**
     * Maps the selected title back to its type through SENSOR_TYPES. It returns 15 when the title
     * is not a key of that map, and also when reading fails: for example, when the spinner was
     * never bound, or when it has no selection so that getSelectedItem gives null and toString
     * throws.
     */
    private byte getSelectedSensorTypeFromSpinner()
    {
        byte sensorType = 15;
        try
        {
            Object spinnerItem = spSensorType.getSelectedItem();
            String spinnerItemStr = spinnerItem.toString();

            Byte sensorTypeOfItem = EnergyFilter1mHelper.SENSOR_TYPES.get(spinnerItemStr);
            if (sensorTypeOfItem != null)
            {
                sensorType = sensorTypeOfItem;
            }
        }
        catch (Exception e)
        {
            // the default sensor type stays
        }

        return sensorType;
    }

    /**
     * Shows the RTC section only when the controller type has a helper with non-empty RTC help,
     * and then wires its help button to that help; otherwise the section is hidden.
     */
    private void initRtcViews()
    {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        if (controllerHelper == null)
        {
            mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }

        HelpInfo helpInfoOfRtc = controllerHelper.getHelpInfoOfRtc();
        if (helpInfoOfRtc == null || helpInfoOfRtc.isEmpty())
        {
            mMainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }


        mMainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

        mMainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHelpInfo(helpInfoOfRtc);
            }
        });
    }

    private void initTextViewIp()
    {
        ControllersManager controllersManager = ControllersManager.getInstance();
        // The address comes from ControllersManager's record of this controller in the home
        // network and is shown with an "IP " prefix.
        String controllerIp = controllersManager.getControllerIpInHomeNetwork(controller.getIdentifier());
        String actualIpText = "IP " + controllerIp;

        TextView tvIp = mMainView.findViewById(R.id.params_ip);
        tvIp.setText(actualIpText);
    }

    /**
     * The speech widgets start visible only if the stored speech status is on. Toggling the box
     * shows or hides them, and turning it on while voice notifications are off in preferences
     * warns the user.
     */
    private void initCheckBoxSpeech()
    {
        mChbSpeechStatus = mMainView.findViewById(R.id.chb_params_speech);

        boolean isSpeechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());

        mChbSpeechStatus.setChecked(isSpeechEnable);
        setVisibilityForAllSpeechElements(isSpeechEnable ? View.VISIBLE : View.GONE);

        mChbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
                {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    /**
     * A missing parameter, or a title of exactly five spaces, counts as no stored tag. The default
     * is then the alias, a space and the localized connected word.
     */
    private void initEditTextSpeechTagConnected()
    {
        mEtSpeechTagConnected = mMainView.findViewById(R.id.et_params_speech_tag_connect);

        ControllersParameter paramSpeechTagConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        boolean paramSpeechExist = paramSpeechTagConnected != null && !paramSpeechTagConnected.getTitle().equals("     ");
        String speechTagConnected = (paramSpeechExist ? paramSpeechTagConnected.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected));

        mEtSpeechTagConnected.setText(speechTagConnected);
    }

    /**
     * Same rules as the connected tag, using the disconnected parameter and the localized
     * disconnected word.
     */
    private void initEditTextSpeechTagDisconnected()
    {
        mEtSpeechTagDisconnected = mMainView.findViewById(R.id.et_params_speech_tag_disconnect);

        ControllersParameter paramSpeechTagDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        boolean paramSpeechExist = paramSpeechTagDisconnected != null && !paramSpeechTagDisconnected.getTitle().equals("     ");
        String speechTagDisconnected = (paramSpeechExist ? paramSpeechTagDisconnected.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected));

        mEtSpeechTagDisconnected.setText(speechTagDisconnected);
    }


    /**
     * Uses this view's findViewById, which reaches these children because initViews added
     * mMainView as a child.
     */
    private void setVisibilityForAllSpeechElements(int visibility)
    {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
        findViewById(R.id.relay_energy_filter_param_speech_tags_main_container).setVisibility(visibility);
    }

    /**
     * Uses channel 0's name, or the localized out label when that name is null or empty. Any
     * exception on the way, for example while reading channel 0, is logged and leaves the field
     * empty.
     */
    private void initEditTextOutName()
    {
        mChOutDriveName = mMainView.findViewById(R.id.params_relay_energy_filter_out_name);

        String outName;
        try
        {
            String chOutDriverNameDefault = controller.getChannel(0).getName();
            String chOutDriverName = (chOutDriverNameDefault != null && !chOutDriverNameDefault.equals("") ? controller.getChannel(0).getName() : mR.getString(R.string.controllers_channel_out));

            outName = chOutDriverName;
        }
        catch (Exception e)
        {

            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEditTextOutName() Exception = " + e);

            outName = "";
        }

        mChOutDriveName.setText(outName);
        mChOutDriveName.setOnFocusChangeListener(etFocusChangeListener);
    }

    /**
     * When hardware params are disabled, each title and value pair is hidden and the value fields
     * stay null. Otherwise each title is built with its unit and each value is loaded from the
     * parameters.
     */
    private void initViewsOfParams()
    {
        if (hardwareParamsDisable)
        {
            mMainView.findViewById(R.id.tv_params_relay_out_delay_off_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_out_delay_off).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_timeout_operate_at_limit_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_timeout_operate_at_limit).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_voltage_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_min_voltage).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_amperage_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_min_amperage).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_power_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_min_power).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_voltage_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_max_voltage).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_amperage_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_max_amperage).setVisibility(View.GONE);

            mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_power_title).setVisibility(View.GONE);
            mMainView.findViewById(R.id.et_params_relay_energy_filter_max_power).setVisibility(View.GONE);
        }
        else
        {
            initValue_DelayOffTitle();

            initTitle_TimeoutOperateAtLimitTitle();
            initValue_TimeoutOperateAtLimitTitle();

            initTitle_MinVoltage();
            initValue_MinVoltage();

            initTitle_MaxVoltage();
            initValue_MaxVoltage();

            initTitle_MinAmperage();
            initValue_MinAmperage();

            initTitle_MaxAmperage();
            initValue_MaxAmperage();

            initTitle_MinPower();
            initValue_MinPower();

            initTitle_MaxPower();
            initValue_MaxPower();
        }
    }

    private void initTitle_TimeoutOperateAtLimitTitle()
    {
        String timeoutOperateAtLimitTitle = AppCore.getContext().getString(R.string.param_title_timeout_operate_at_limit)
                + ", " + AppCore.getContext().getString(R.string.sec);
        TextView tvTimeoutOperateAtLimitTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_timeout_operate_at_limit_title);
        tvTimeoutOperateAtLimitTitle.setText(timeoutOperateAtLimitTitle);
    }

    /**
     * Loads parameter 2 in tenths of a second: a stored 25 shows as 2.5, and
     * getTimeoutOperateAtLimit saves it back as 25.
     */
    private void initValue_TimeoutOperateAtLimitTitle()
    {
        mEtTimeoutOperateAtLimit = mMainView.findViewById(R.id.et_params_relay_energy_filter_timeout_operate_at_limit);

        initEditTextOfParam_Divided10(mEtTimeoutOperateAtLimit, 2);

        //В этом поле можно писать только числа с одним знаком после точки
        mEtTimeoutOperateAtLimit.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtTimeoutOperateAtLimit.addTextChangedListener(createTextWatcherNumberWithOnlyOneDecimalAfterPoint());
    }


    /**
     * Parameter 13 is shown and saved in the same tenths scale as the timeout, through the same
     * one-decimal watcher.
     */
    private void initValue_DelayOffTitle()
    {
        chOutDelayOff = mMainView.findViewById(R.id.et_params_relay_out_delay_off);

        initEditTextOfParam_Divided10(chOutDelayOff, 13);
        //В этом поле можно писать только числа с одним знаком после точки
        chOutDelayOff.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        chOutDelayOff.addTextChangedListener(createTextWatcherNumberWithOnlyOneDecimalAfterPoint());
    }

    /**
     * Shows the parameter divided by ten, so 25 becomes "2.5" and 0 becomes "0.0". A missing
     * parameter leaves the layout text in place and adds no focus listener.
     */
    private void initEditTextOfParam_Divided10(EditText et, int paramNumber)
    {
        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(paramNumber, parameters);
        if (param == null)
        {
            return;
        }

        et.setText(String.valueOf((param.getValue() / 10.0)));
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    private void initTitle_MinVoltage()
    {
        String title = AppCore.getContext().getString(R.string.param_title_min_voltage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_voltage_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 3 is shown through the energy monitor's conversion with number 2, the same number
     * used for parameter 4. If the parameter or the helper is missing, the method returns before
     * setting the text, input type or watcher.
     */
    private void initValue_MinVoltage()
    {
        mEtMinVoltage = mMainView.findViewById(R.id.et_params_relay_energy_filter_min_voltage);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(3, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 2;
        int paramValue = param.getValue();
        String voltageStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMinVoltage.setText(voltageStr);
        mEtMinVoltage.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только десятичные значения с одним знакомт после запятой
        mEtMinVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtMinVoltage.addTextChangedListener(createTextWatcherNumberWithOnlyOneDecimalAfterPoint());
    }

    private void initTitle_MaxVoltage()
    {
        String title = AppCore.getContext().getString(R.string.param_title_max_voltage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_volt);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_voltage_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 4, converted like the minimum voltage and subject to the same early returns.
     */
    private void initValue_MaxVoltage()
    {
        mEtMaxVoltage = mMainView.findViewById(R.id.et_params_relay_energy_filter_max_voltage);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(4, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 2;
        int paramValue = param.getValue();
        String voltageStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMaxVoltage.setText(voltageStr);
        mEtMaxVoltage.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только десятичные значения с одним знакомт после запятой
        mEtMaxVoltage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mEtMaxVoltage.addTextChangedListener(createTextWatcherNumberWithOnlyOneDecimalAfterPoint());
    }

    private void initTitle_MinAmperage()
    {
        String title = AppCore.getContext().getString(R.string.param_title_min_amperage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_amper);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_amperage_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 5, converted with number 3. Nothing is set when the parameter or the helper is
     * missing.
     */
    private void initValue_MinAmperage()
    {
        mEtMinAmperage = mMainView.findViewById(R.id.et_params_relay_energy_filter_min_amperage);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(5, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 3;
        int paramValue = param.getValue();
        String valueStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMinAmperage.setText(valueStr);
        mEtMinAmperage.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только десятичные значения с двумя знаками после запятой
        mEtMinAmperage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //При помощи textWatcher можно сделать так, чтоб третий знак после запятой не мог появиться
        mEtMinAmperage.addTextChangedListener(createTextWatcherNumberWithOnlyTwoDecimalAfterPoint());
    }

    private void initTitle_MaxAmperage()
    {
        String title = AppCore.getContext().getString(R.string.param_title_max_amperage)
                + ", " + AppCore.getContext().getString(R.string.unit_label_amper);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_amperage_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 6, converted and limited to two decimals like the minimum amperage.
     */
    private void initValue_MaxAmperage()
    {
        mEtMaxAmperage = mMainView.findViewById(R.id.et_params_relay_energy_filter_max_amperage);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(6, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 3;
        int paramValue = param.getValue();
        String valueStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMaxAmperage.setText(valueStr);
        mEtMaxAmperage.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только десятичные значения с двумя знаками после запятой
        mEtMaxAmperage.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //При помощи textWatcher можно сделать так, чтоб третий знак после запятой не мог появиться
        mEtMaxAmperage.addTextChangedListener(createTextWatcherNumberWithOnlyTwoDecimalAfterPoint());
    }

    private void initTitle_MinPower()
    {
        String title = AppCore.getContext().getString(R.string.param_title_min_power)
                + ", " + AppCore.getContext().getString(R.string.unit_label_w);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_min_power_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 7, converted with number 1. Its watcher refuses any decimal point, even though the
     * input type lets the keyboard offer one.
     */
    private void initValue_MinPower()
    {
        mEtMinPower = mMainView.findViewById(R.id.et_params_relay_energy_filter_min_power);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(7, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 1;
        int paramValue = param.getValue();
        String valueStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMinPower.setText(valueStr);
        mEtMinPower.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только целые значения
        mEtMinPower.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //При помощи textWatcher можно сделать так, чтоб десятичная точка не могла появиться в поле
        mEtMinPower.addTextChangedListener(createTextWatcherNumberWithoutDecimalAfterPoint());
    }

    private void initTitle_MaxPower()
    {
        String title = AppCore.getContext().getString(R.string.param_title_max_power)
                + ", " + AppCore.getContext().getString(R.string.unit_label_w);
        TextView tvTitle = mMainView.findViewById(R.id.tv_params_relay_energy_filter_max_power_title);
        tvTitle.setText(title);
    }

    /**
     * Parameter 8, converted and limited like the minimum power.
     */
    private void initValue_MaxPower()
    {
        mEtMaxPower = mMainView.findViewById(R.id.et_params_relay_energy_filter_max_power);

        ArrayList<ControllersParameter> parameters = controller.getParameters();
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(8, parameters);
        if (param == null)
        {
            return;
        }

        if (energyMonitorHelper == null)
        {
            return;
        }

        byte paramNumber = 1;
        int paramValue = param.getValue();
        String valueStr = energyMonitorHelper.convertChannelValueFromModelToUi(paramNumber, paramValue);

        mEtMaxPower.setText(valueStr);
        mEtMaxPower.setOnFocusChangeListener(etFocusChangeListener);
        //В это поле можно вводить только целые значения
        mEtMaxPower.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //При помощи textWatcher можно сделать так, чтоб десятичная точка не могла появиться в поле
        mEtMaxPower.addTextChangedListener(createTextWatcherNumberWithoutDecimalAfterPoint());
    }

    /**
     * Builds a watcher that remembers the last accepted text and restores it when an edit is
     * rejected. Empty text is allowed and clears the memory. Text passes only if
     * isDelayOnOffCorrect accepts it and it has no '.'. For example, with "12" accepted, typing
     * "." gives "12.", which reverts to "12". Each returned watcher has its own memory, so each
     * field gets a new one.
     */
    private TextWatcher createTextWatcherNumberWithoutDecimalAfterPoint()
    {
        return new LoadedValueTextWatcher()
        {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                // A lone "0" clears the memory first. If "0" itself is then rejected, the field
                // becomes empty rather than returning to an older value.
                if(s.toString().equals("0"))
                {
                    previousText = "";
                }

                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString()))
                {
                    //Добавляем проверку на то, что есть ли в поле десятичная точка
                    boolean hasDecimalPoint = s.toString().contains(".");

                    if (!hasDecimalPoint)
                    {
                        previousText = s.toString().substring(0, s.length());
                    }
                    else
                    {
                        // Replacing the Editable inside afterTextChanged makes Android call this
                        // watcher again with the restored text, which is then checked like any
                        // other edit.
                        s.replace(0, s.length(), previousText);
                    }
                }
                else
                {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Same scheme as the integer watcher, except that a '.' is allowed. The text must also pass
     * StringHelper's one-decimal check, and a rejected edit reverts the whole field to the last
     * accepted string.
     */
    private TextWatcher createTextWatcherNumberWithOnlyOneDecimalAfterPoint()
    {
        return new LoadedValueTextWatcher()
        {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                if(s.toString().equals("0"))
                {
                    previousText = "";
                }

                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyOneDecimalAfterPoint(s.toString()))
                {
                    // substring(0, length) is the whole text; it becomes the value restored after
                    // the next rejected edit.
                    previousText = s.toString().substring(0, s.length());
                }
                else
                {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Same scheme as the one-decimal watcher, using StringHelper's two-decimal check instead.
     */
    private TextWatcher createTextWatcherNumberWithOnlyTwoDecimalAfterPoint()
    {
        return new LoadedValueTextWatcher()
        {
            private String previousText = "";


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if(s.length() == 0)
                {
                    previousText = "";
                    return;
                }

                if(s.toString().equals("0"))
                {
                    previousText = "";
                }

                if(ControllersParametersHelper.isDelayOnOffCorrect(s.toString())
                        && StringHelper.isDoubleWithOnlyTwoDecimalAfterPoint(s.toString()))
                {
                    previousText = s.toString().substring(0, s.length());
                }
                else
                {
                    s.replace(0, s.length(), previousText);
                }
            }
        };
    }

    /**
     * Parameter 1 gives the starting spinner position through getPositionByInitValue, and
     * getOutInitValue maps the selected position back. With hardware params disabled, spInitValue
     * stays null.
     */
    private void initSpinnerInitValue()
    {
        if (hardwareParamsDisable)
        {
            mMainView.findViewById(R.id.tv_params_relay_energy_filter_init_value).setVisibility(View.GONE);
            mMainView.findViewById(R.id.sp_params_relay_energy_filter_init_value).setVisibility(View.GONE);
        }
        else
        {
            spInitValue = mMainView.findViewById(R.id.sp_params_relay_energy_filter_init_value);

            ArrayList<ControllersParameter> parameters = controller.getParameters();
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(1, parameters);
            if (param == null)
            {
                return;
            }

            int paramValue = param.getValue();
            int initValuePosition = ControllersParametersHelper.getPositionByInitValue(paramValue);

            initSpinnerInitValues(spInitValue, initValuePosition);
        }
    }

    private void initSpinnerInitValues(Spinner sp, int position)
    {
        initSpinner(sp, spinnerArrayAdapterInitValues, position);
    }

    private void initSpinner(Spinner sp, ArrayAdapter<String> adapter, int position)
    {
        sp.setAdapter(adapter);
        // A position at or past the adapter's count selects item 0; for example, position 5 on a
        // 3-item adapter selects the first item.
        sp.setSelection((position >= adapter.getCount()) ? 0 : position);
    }

    /**
     * Both fields are found before the key check, so getCommandsTitlesOutDrive can read them even
     * when no system is active; in that case they keep their layout text.
     */
    private void initCommandsViews()
    {
        mChOutCommandOn = mMainView.findViewById(R.id.et_params_relay_energy_filter_command_on);
        mChOutCommandOff = mMainView.findViewById(R.id.et_params_relay_energy_filter_command_off);
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        if (activeSystemKey.equals(""))
        {
            return;
        }

        initCommandsViewsOfChOut(activeSystemKey);
    }

    /**
     * Commands are looked up only for channel 0, the channel that also supplies the out name.
     * Without that channel, the command fields keep their layout text.
     */
    private void initCommandsViewsOfChOut(String systemKey)
    {
        ArrayList<Channel> channels = controller.getChannels();
        Channel ch = ChannelsHelper.getChannelByNumb(channels, 0);
        if (ch == null)
        {
            return;
        }

        initEditTextChOutCommandOn(systemKey, ch);
        initEditTextChOutCommandPartOff(systemKey, ch);
    }

    /**
     * A key built from the controller and the channel selects this channel's command set within
     * the active system. The OutOn command's alias is shown, or the localized on label when the
     * command is missing or its alias is empty.
     */
    private void initEditTextChOutCommandOn(String systemKey, Channel ch)
    {
        mChOutCommandOn = mMainView.findViewById(R.id.et_params_relay_energy_filter_command_on);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> channelCommands = commandsManager.getCommandsOfChannel(systemKey, channelKey);

        ChannelCommand_v2 chCommandOfChannel = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);

        String chOutCommandOn_alias_default = mR.getString(R.string.controllers_but_on);
        String chOutCommandOn_alias = (chCommandOfChannel == null || chCommandOfChannel.getAlias().equals("") ?
                chOutCommandOn_alias_default : chCommandOfChannel.getAlias());

        mChOutCommandOn.setText(chOutCommandOn_alias);
    }

    /**
     * Same lookup as the on command, for the OutOff command with the localized off label as
     * default.
     */
    private void initEditTextChOutCommandPartOff(String systemKey, Channel ch)
    {
        mChOutCommandOff = mMainView.findViewById(R.id.et_params_relay_energy_filter_command_off);

        String channelKey = UniversalKeyHelper_ControllerIdentifier.createKeyForChannel(controller, ch);
        ChannelCommandsManager commandsManager = ChannelCommandsManager.getInstance();
        Set<ChannelCommand_v2> channelCommands = commandsManager.getCommandsOfChannel(systemKey, channelKey);

        ChannelCommand_v2 chCommandOfChannel = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);

        String chOutCommandOff_alias_default = mR.getString(R.string.controllers_but_off);
        String chOutCommandOff_alias = (chCommandOfChannel == null || chCommandOfChannel.getAlias().equals("") ?
                chOutCommandOff_alias_default : chCommandOfChannel.getAlias());

        mChOutCommandOff.setText(chOutCommandOff_alias);
    }

    /**
     * Parameter -101 holds the out-on tag. A missing parameter or a five-space title falls back to
     * the alias, the out name and the on word, joined by spaces. An empty result becomes a single
     * space, and the field joins mAllEtOfSpeechTags for alias updates.
     */
    private void initEditTextSpeechTagOutOn()
    {
        mEtSpeechTagOutOn = mMainView.findViewById(R.id.params_relay_energy_filter_speech_tag_out_on_value);

        ControllersParameter paramSpeechTagOutOn = ControllersParametersHelper.getParamByNumber(-101, controller.getParameters());
        boolean paramSpeechExist = paramSpeechTagOutOn != null && !paramSpeechTagOutOn.getTitle().equals("     ");
        String speechTagOutOn = (paramSpeechExist ? paramSpeechTagOutOn.getTitle() : controller.getAlias() + " " + getOutName() + " " + mSpeechTagOn);

        speechTagOutOn = !speechTagOutOn.equals("") ? speechTagOutOn : " ";

        mEtSpeechTagOutOn.setText(speechTagOutOn);
        mEtSpeechTagOutOn.setOnFocusChangeListener(etFocusChangeListener);

        mAllEtOfSpeechTags.add(mEtSpeechTagOutOn);
    }

    /**
     * Parameter -102, built the same way with the off word, and also added to mAllEtOfSpeechTags.
     */
    private void initEditTextSpeechTagOutOff()
    {
        mEtSpeechTagOutOff = mMainView.findViewById(R.id.params_relay_energy_filter_speech_tag_out_off_value);

        ControllersParameter paramSpeechTagOutOff = ControllersParametersHelper.getParamByNumber(-102, controller.getParameters());
        boolean paramSpeechExist = paramSpeechTagOutOff != null && !paramSpeechTagOutOff.getTitle().equals("     ");
        String speechTagOutOff = (paramSpeechExist ? paramSpeechTagOutOff.getTitle() : controller.getAlias() + " " + getOutName() + " " + mSpeechTagOff);

        speechTagOutOff = !speechTagOutOff.equals("") ? speechTagOutOff : " ";

        mEtSpeechTagOutOff.setText(speechTagOutOff);
        mEtSpeechTagOutOff.setOnFocusChangeListener(etFocusChangeListener);

        mAllEtOfSpeechTags.add(mEtSpeechTagOutOff);
    }

    /**
     * Both port spinners are folded into one value under the parameter number that portHelper
     * gives for 1. Starting from 0, each spinner's selected position adds its port code, for port
     * index 0 and then 1.
     */
    private Map<Integer, Integer> getParamsOfPorts()
    {
        int portParamNumber = portHelper.getNumberOfParam(1);

        int value = 0;
        value = addCodeOfPortToParamValueByPortPosition(value, spPortIn1, 0);
        value = addCodeOfPortToParamValueByPortPosition(value, spPortIn2, 1);

        Map<Integer, Integer> paramsOfPorts = new LinkedHashMap<>();
        paramsOfPorts.put(portParamNumber, value);

        return paramsOfPorts;
    }

    /**
     * A null spinner adds nothing, so the value passes through unchanged.
     */
    private int addCodeOfPortToParamValueByPortPosition(int value, Spinner portSpinner, int portPosition)
    {
        if (portSpinner == null)
        {
            return value;
        }
        int portPositionInSpinner = portSpinner.getSelectedItemPosition();

        return portHelper.addCodeOfPortToParamValueByPortPosition_AllPorts(value, portPositionInSpinner, portPosition);
    }

    /**
     * Returns parameter numbers mapped to raw values read from the widgets. With hardware params
     * disabled it returns an empty map, because the checkboxes, init value spinner and value
     * fields behind these getters were never bound.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters()
    {
        if (hardwareParamsDisable)
        {
            return new HashMap<>();
        }
        else
        {
            Map<Integer, Integer> allControllerParameters = new HashMap<>();

            int mode = getModeAndFlags(0);
            allControllerParameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);

            // The value getters fall back to the stored parameter when their field cannot be read;
            // the init value is the exception, because it reads the spinner position directly.
            allControllerParameters.put(1, getOutInitValue());
            allControllerParameters.put(13, getDelayOff());

            allControllerParameters.put(2, getTimeoutOperateAtLimit());

            allControllerParameters.put(3, getMinVoltage());
            allControllerParameters.put(4, getMaxVoltage());
            allControllerParameters.put(5, getMinAmperage());
            allControllerParameters.put(6, getMaxAmperage());
            allControllerParameters.put(7, getMinPower());
            allControllerParameters.put(8, getMaxPower());

            // Port parameters are added last, so they override any earlier entry with the same
            // number.
            Map<Integer, Integer> paramsOfPorts = getParamsOfPorts();
            allControllerParameters.putAll(paramsOfPorts);

            return allControllerParameters;
        }
    }

    /**
     * Builds the mode byte for the channel, sets its sensor type bits from the spinner, and then
     * packs it with the flags byte into one int through Converter.byteArrayToInt.
     */
    private int getModeAndFlags(int channelNumber)
    {
        byte mode = ControllersParametersHelper.getModeByte(channelNumber);
        byte sensorsType = getSelectedSensorTypeFromSpinner();
        mode = ControllersParametersHelper.addSensorTypeBitsToModeByte(mode, sensorsType);

        byte flags = getFlagsByte();
        byte[] byteArray = new byte[]{mode, flags};

        int modeAndFlags = Converter.byteArrayToInt(byteArray, false);

        return modeAndFlags;
    }

    /**
     * Starts from 0 and sets one flag per checkbox through the helper. Internet control and
     * scenarios are stored as disable flags, hence the negation, while the Modbus box is passed as
     * is.
     */
    private byte getFlagsByte()
    {
        byte flags = 0;

        boolean internetControlDisable = !mChbInternetControl.isChecked();
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, internetControlDisable);

        boolean modBusControlEnable = mChbModBusControl.isChecked();
        flags = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flags, modBusControlEnable);

        boolean isDisableScenarios = !mChbScenarios.isChecked();
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, isDisableScenarios);

        return flags;
    }

    private int getOutInitValue()
    {
        // The spinner position maps to the stored value through getInitValueByPosition, the
        // reverse of the lookup in initSpinnerInitValue.
        int position = getValueOfSpinnerItem(spInitValue);
        int initValue = ControllersParametersHelper.getInitValueByPosition(position);

        return initValue;
    }

    private int getValueOfSpinnerItem(Spinner sp)
    {
        return sp.getSelectedItemPosition();
    }

    /**
     * Converts the field to tenths. An unreadable field, such as empty text that Double.valueOf
     * rejects, is logged, and the stored parameter 2 is kept, or 0 when it is absent.
     */
    private int getTimeoutOperateAtLimit()
    {
        int timeout;
        try
        {
            timeout = getValueOfTimeEditTextItem(mEtTimeoutOperateAtLimit);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTimeoutOperateAtLimit() Exception = " + e);

            ControllersParameter param = controller.getParam(2);
            timeout = (param == null ? 0 : param.getValue());
        }

        return timeout;
    }

    /**
     * Same conversion and fallback as the timeout, applied to the delay-off field and parameter
     * 13.
     */
    private int getDelayOff()
    {
        int outDelay;
        try
        {
            outDelay = getValueOfTimeEditTextItem(chOutDelayOff);
        } catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getDelayOff() Exception = " + e);

            ControllersParameter param = controller.getParam(13);
            outDelay = (param == null ? 0 : param.getValue());
        }

        return outDelay;
    }

    /**
     * Looks up the energy monitor helper again instead of using the field, and returns 0 when
     * there is none. The text goes through the helper's voltage conversion; any exception is
     * logged and falls back to the stored parameter 3, or 0 when it is absent.
     */
    private int getMinVoltage()
    {
        int minVoltage;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            minVoltage = energyMonitorHelper.convertChannelValueFromUiToModel_Voltage(mEtMinVoltage.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinVoltage() Exception = " + e);

            ControllersParameter param = controller.getParam(3);
            minVoltage = (param != null ? param.getValue() : 0);
        }

        return minVoltage;
    }

    /**
     * Same steps as getMinVoltage for the maximum voltage field, falling back to the stored
     * parameter 4.
     */
    private int getMaxVoltage()
    {
        int maxVoltage;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            maxVoltage = energyMonitorHelper.convertChannelValueFromUiToModel_Voltage(mEtMaxVoltage.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxVoltage() Exception = " + e);

            ControllersParameter param = controller.getParam(4);
            maxVoltage = (param != null ? param.getValue() : 0);
        }

        return maxVoltage;
    }

    /**
     * Same steps using the helper's amperage conversion, falling back to the stored parameter 5.
     */
    private int getMinAmperage()
    {
        int minAmperage;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            minAmperage = energyMonitorHelper.convertChannelValueFromUiToModel_Amperage(mEtMinAmperage.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinAmperage() Exception = " + e);

            ControllersParameter param = controller.getParam(5);
            minAmperage = (param != null ? param.getValue() : 0);
        }

        return minAmperage;
    }

    /**
     * Same steps as getMinAmperage for the maximum field, falling back to the stored parameter 6.
     */
    private int getMaxAmperage()
    {
        int maxAmperage;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            maxAmperage = energyMonitorHelper.convertChannelValueFromUiToModel_Amperage(mEtMaxAmperage.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxAmperage() Exception = " + e);

            ControllersParameter param = controller.getParam(6);
            maxAmperage = (param != null ? param.getValue() : 0);
        }

        return maxAmperage;
    }

    /**
     * Same steps using the helper's power conversion, falling back to the stored parameter 7.
     */
    private int getMinPower()
    {
        int minPower;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            minPower = energyMonitorHelper.convertChannelValueFromUiToModel_Power(mEtMinPower.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMinPower() Exception = " + e);

            ControllersParameter param = controller.getParam(7);
            minPower = (param != null ? param.getValue() : 0);
        }

        return minPower;
    }

    /**
     * Same steps as getMinPower for the maximum field, falling back to the stored parameter 8.
     */
    private int getMaxPower()
    {
        int maxPower;
        try
        {
            ArrayList<EnergyMonitorHelper> energyMonitorHelpers =
                    controller.getHelper().getEnergyMonitorHelpers();

            EnergyMonitorHelper energyMonitorHelper;
            if(energyMonitorHelpers.size() == 0)
            {
                energyMonitorHelper = null;
            }
            else
            {
                energyMonitorHelper = energyMonitorHelpers.get(0);
            }

            if(energyMonitorHelper == null)
            {
                return 0;
            }

            maxPower = energyMonitorHelper.convertChannelValueFromUiToModel_Power(mEtMaxPower.getText().toString());
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getMaxPower() Exception = " + e);

            ControllersParameter param = controller.getParam(8);
            maxPower = (param != null ? param.getValue() : 0);
        }

        return maxPower;
    }

    /**
     * Parses the text as a double and scales it to tenths, dropping any remaining fraction through
     * the cast, so "2.5" gives 25. Empty or non-numeric text throws NumberFormatException, which
     * the callers catch.
     */
    private int getValueOfTimeEditTextItem(EditText et)
    {
        double timeWithZeroDouble = Double.valueOf(et.getText().toString());
        int time = (int) (timeWithZeroDouble * 10);

        return time;
    }

    /**
     * Collects text values keyed by parameter number: -1 is the out name, -2 to -4 are the default
     * sensor channel names for the chosen type, and then come the speech status, the connection
     * tags and the out tags. The only hardware widget it reads is the sensor spinner, whose reader
     * catches its own failures.
     */
    @Override
    public Map<Integer, String> getAllUiParameters()
    {
        Map<Integer, String> allControllerParameters = new HashMap<>();

        String outName = getOutName();
        allControllerParameters.put(-1, outName);

        byte sensorType = getSelectedSensorTypeFromSpinner();
        String sensorTempName = getSensor1Name(sensorType);
        allControllerParameters.put(-2, sensorTempName);
        String sensorHumidityName = getSensor2Name(sensorType);
        allControllerParameters.put(-3, sensorHumidityName);
        String sensorPressureName = getSensor3Name(sensorType);
        allControllerParameters.put(-4, sensorPressureName);

        allControllerParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

        Map<Integer, String> speechTagsOfConnection = getSpeechTagsOfConnection();
        allControllerParameters.putAll(speechTagsOfConnection);

        Map<Integer, String> speechTagsOfChannels = getSpeechTagsOfChannels();
        allControllerParameters.putAll(speechTagsOfChannels);

        return allControllerParameters;
    }

    private String getParamValueSpeechEnable()
    {
        // The speech status is stored as one of two fixed strings rather than as a number.
        return (mChbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable");
    }

    private Map<Integer, String> getSpeechTagsOfConnection()
    {
        Map<Integer, String> speechTagsOfConnection = new HashMap<>();

        String speechTagConnected = getSpeechTagConnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, speechTagConnected);

        String speechTagDisconnected = getSpeechTagDisconnected();
        speechTagsOfConnection.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, speechTagDisconnected);

        return speechTagsOfConnection;
    }

    private String getSpeechTagConnected()
    {
        return mEtSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected()
    {
        return mEtSpeechTagDisconnected.getText().toString();
    }

    private Map<Integer, String> getSpeechTagsOfChannels()
    {
        Map<Integer, String> speechTagsOfChannels = new HashMap<>();

        // Keys -101 and -102 are the same numbers that initEditTextSpeechTagOutOn/Off read, so
        // saved tags reload into the same fields.
        String speechTagOutOn = getSpeechTagOutOn();
        speechTagsOfChannels.put(-101, speechTagOutOn);

        String speechTagOutOff = getSpeechTagOutOff();
        speechTagsOfChannels.put(-102, speechTagOutOff);

        return speechTagsOfChannels;
    }

    private String getSpeechTagOutOn()
    {
        return mEtSpeechTagOutOn.getText().toString();
    }

    private String getSpeechTagOutOff()
    {
        return mEtSpeechTagOutOff.getText().toString();
    }

    private String getOutName()
    {
        return mChOutDriveName.getText().toString();
    }

    /**
     * Each sensor slot receives the default name for its channel number and the chosen sensor
     * type, not text typed by the user.
     */
    private String getSensor1Name(byte sensorType)
    {
        return ModeSensorHelper.getDefaultChannelName((byte) 1, sensorType);
    }

    private String getSensor2Name(byte sensorType)
    {
        return ModeSensorHelper.getDefaultChannelName((byte) 2, sensorType);
    }

    private String getSensor3Name(byte sensorType)
    {
        return ModeSensorHelper.getDefaultChannelName((byte) 3, sensorType);
    }

    /**
     * Only channel 0 has commands. Its list holds the on title first and the off title second.
     */
    @Override
    public Map<Integer, ArrayList< String >> getAllCommandsTitles()
    {
        Map<Integer, ArrayList< String >> allCommandTitles = new HashMap<>();

        ArrayList< String > commandTitlesOutDrive = getCommandsTitlesOutDrive();
        allCommandTitles.put(0, commandTitlesOutDrive);

        return allCommandTitles;
    }

    private ArrayList< String > getCommandsTitlesOutDrive()
    {
        ArrayList< String > commandsTitles = new ArrayList<>();

        commandsTitles.add(mChOutCommandOn.getText().toString());
        commandsTitles.add(mChOutCommandOff.getText().toString());

        return commandsTitles;
    }

    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias)
    {
        // An empty previous alias means no alias is present in the tags yet, so the new one is
        // prefixed; otherwise the old alias is swapped for the new one.
        if (prevAlias.equals(""))
        {
            addNewAliasToSpeechTags(newAlias);
        }
        else
        {
            replacePrevAliasByNewAlias(prevAlias, newAlias);
        }
    }

    private void addNewAliasToSpeechTags(String newAlias)
    {
        addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        addNewAliasToSpeechTagsOfCommands(newAlias);
    }

    /**
     * Prefixes the alias and a space to both connection tags, so "connected" with alias "Hall"
     * becomes "Hall connected". A failure is logged and leaves the fields as far as they had been
     * updated.
     */
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias)
    {
        try
        {
            String speechTagConnected = newAlias + " " + mEtSpeechTagConnected.getText().toString();
            mEtSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = newAlias + " " + mEtSpeechTagDisconnected.getText().toString();
            mEtSpeechTagDisconnected.setText(speechTagDisconnected);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void addNewAliasToSpeechTagsOfCommands(String newAlias)
    {
        for(EditText et : mAllEtOfSpeechTags)
        {
            addNewAliasToSpeechTagsOfCommands(et, newAlias);
        }
    }

    /**
     * Prefixes the alias and a space to one out tag field, the same way as for the connection
     * tags.
     */
    private void addNewAliasToSpeechTagsOfCommands(EditText et, String newAlias)
    {
        String speechTag = newAlias + " " + et.getText().toString();
        et.setText(speechTag);
    }

    private void replacePrevAliasByNewAlias(String prevAlias, String newAlias)
    {
        // Both aliases are trimmed so that the space padding used below matches them as whole
        // words.
        prevAlias = prevAlias.trim();
        newAlias = newAlias.trim();

        replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
        replacePrevAliasByNewAliasInSpeechTagsOfCommands(prevAlias, newAlias);
    }

    /**
     * Pads the text and both aliases with spaces so that only whole, space-separated occurrences
     * change. With prev "Kitchen" and new "Hall", "Kitchen light" becomes " Kitchen light ", then
     * " Hall light ", trimmed to "Hall light", while "Kitchenette" is left as it is.
     * String.replace changes every non-overlapping occurrence.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias)
    {
        try
        {
            String speechTagConnected = " " + mEtSpeechTagConnected.getText().toString() + " ";
            String prevAliasForReplace = " " + prevAlias + " ";
            String newAliasForReplace = " " + newAlias + " ";
            speechTagConnected = speechTagConnected.replace(prevAliasForReplace, newAliasForReplace).trim();
            mEtSpeechTagConnected.setText(speechTagConnected);

            String speechTagDisconnected = " " + mEtSpeechTagDisconnected.getText().toString() + " ";
            speechTagDisconnected = speechTagDisconnected.replace(prevAliasForReplace, newAliasForReplace).trim();
            mEtSpeechTagDisconnected.setText(speechTagDisconnected);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfCommands(String prevAlias, String newAlias)
    {
        for(EditText et : mAllEtOfSpeechTags)
        {
            replacePrevAliasByNewAliasInSpeechTagsOfCommands(et, prevAlias, newAlias);
        }
    }

    /**
     * Same padded whole-word replacement, applied to one out tag field.
     */
    private void replacePrevAliasByNewAliasInSpeechTagsOfCommands(EditText et, String prevAlias, String newAlias)
    {
        String speechTag = " " + et.getText().toString() + " ";
        String prevAliasForReplace = " " + prevAlias + " ";
        String newAliasForReplace = " " + newAlias + " ";
        speechTag = speechTag.replace(prevAliasForReplace, newAliasForReplace).trim();
        et.setText(speechTag);
    }

    /**
     * Live channel state does not change this screen, which shows only the values loaded at
     * construction.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> state)
    {

    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
    {
        // No allowable channel values are offered, so an empty ordered map is returned.
        return new LinkedHashMap<>();
    }

    /**
     * Incoming parameter updates are not applied to the fields that are already filled.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params)
    {

    }

    /**
     * Controller time reports are not used by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapTimes)
    {

    }

    @Override
    public String whyBanApplyParams()
    {
        // Returns an empty string in every case.
        return "";
    }

    @Override
    public int getControllerModeCode()
    {
        // Returns a fixed mode code of 0, whatever the widgets hold.
        return 0;
    }

    /**
     * Channel groups are not tracked by this view, so additions are ignored.
     */
    @Override
    public void addChannelsGroups(Collection<String> groups)
    {

    }

    /**
     * Removals are ignored, for the same reason as additions.
     */
    @Override
    public void removeChannelsGroups(Collection<String> groups)
    {

    }

    @Override
    public boolean isWaitingForReceiveParams()
    {
        // Never reports that it is waiting for parameters.
        return false;
    }
}
