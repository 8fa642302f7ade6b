/*
 * Builds and reads back the settings panel for one thermo-type controller. The constructor first
 * prepares arrow icons and four sensor-type adapters, then inflates the layout and fills each
 * widget from the controller's stored parameters and channels. When hardwareParamsDisable is set,
 * the flag checkboxes, IP text, sensor-type spinners and RTC section are never bound, and
 * getAllControllerParameters returns an empty map without touching them. Otherwise that method
 * packs the checkbox flags and four spinner choices into three integer parameters of two bytes
 * each, while getAllUiParameters gathers channel names, the speech switch and the two speech
 * phrases as strings. The sensorsTypes map, from sensor title to type byte, links spinner text and
 * stored byte in both directions.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AnaviThermoHelper;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.help_info.HelpInfo;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.Converter;
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class AnaviThermoParametersView extends ControllerParametersViewBase
{
	//..............................................................................
	//** fields	
	private static final String TAG = "1m_c"+AnaviThermoParametersView.class.getSimpleName();
	/**
	 * Prefix for this class's log lines; the trailing space separates it from the method name that
	 * follows in each message.
	 */
	private static final String TAG_LOG = "c"+AnaviThermoParametersView.class.getSimpleName()+" ";

	/**
	 * Root of the inflated layout; most widget lookups go through it rather than through this
	 * view.
	 */
	private View mainView;

	/**
	 * Bound only when hardwareParamsDisable is false; getFlagsByte dereferences it and is reached
	 * only on that same path.
	 */
	private CheckBox chbInternetControl;
	/**
	 * Bound to the layout item params_diode, and its state is written through the diode on/off
	 * flag in getFlagsByte; stays null when hardwareParamsDisable is set.
	 */
	private CheckBox chbModBusControl;
	/**
	 * Speech widgets are bound in every case, so getAllUiParameters can always read them.
	 */
	private CheckBox chbSpeechStatus;
	private EditText etSpeechTagConnected;
	private EditText etSpeechTagDisconnected;

	/**
	 * Stored inverted as a scenarios-disable flag; null when hardwareParamsDisable is set.
	 */
	private CheckBox chbScenarios;

	/**
	 * Clickable title whose right-hand arrow shows whether the parameters container is open.
	 */
	private TextView tvInChannelsContainerTitle;
	/**
	 * Built once in initObjects, before any spinner exists; each list starts with the
	 * absent-sensor title, so position 0 means no sensor.
	 */
	private ArrayAdapter<String> adapterSensorsTempHumPressure;
	private ArrayAdapter<String> adapterSensorsLuminosity;
	private ArrayAdapter<String> adapterSensorsCo2;
	private ArrayAdapter<String> adapterSensorsDust;

	/**
	 * Stay null when hardwareParamsDisable is set; in the initSp methods a non-null spinner marks
	 * a repeated call whose current selection is kept.
	 */
	private Spinner spSensorTypeTempHumPressure;
	private Spinner spSensorTypeLuminosity;
	private Spinner spSensorTypeCo2;
	private Spinner spSensorTypeDust;

	/**
	 * Created from vector resources once and reused by every toggle of the title.
	 */
	private Drawable arrowDown;
	private Drawable arrowUp;

	/**
	 * Maps each sensor title shown in a spinner to the type byte written to the controller; used
	 * to build adapters, to find a stored type's position and to turn a selection back into a
	 * byte.
	 */
	private LinkedHashMap<String,Byte> sensorsTypes;

	//..............................................................................
	private EditText etNameTemperatureDht22;
	private EditText etNameHumidityDht22;
	private EditText etNameTemperatureDs18;
	private EditText etNameTemperatureI2c;
	private EditText etNameHumidityI2c;
	private EditText etNamePressure;
	private EditText etNameLuminosity;
	private EditText etNameCo2;
	private EditText etNameDust1_0;
	private EditText etNameDust2_5;
	private EditText etNameDustAqi;
	private EditText etNameADC;

	//..............................................................................
	//** constructor
	public AnaviThermoParametersView(Context context, LayoutInflater layoutInflater, ViewGroup parentViewGroup,
									 Controller controller, Activity activity)
	{
		// The base constructor must run first, since the init steps below read controller,
		// inflater, parentViewGroup and hardwareParamsDisable set there.
		super(context,layoutInflater,parentViewGroup,controller,activity);

		// Adapters and arrows have to exist before initViews, which hands the adapters to the
		// spinners and the arrow to the title.
		initObjects();
		initViews();
	}

	//..............................................................................
	//** initObjects
	private void initObjects()
	{
		initArrowsDrawables();

		// This is the helper's own map object, not a copy, so every lookup here sees that shared
		// map.
		sensorsTypes = AnaviThermoHelper.SENSOR_TYPES;

		initAdapterSensorsTempHumPressure(sensorsTypes);
		initAdapterSensorsLuminosity(sensorsTypes);
		initAdapterSensorsCo2(sensorsTypes);
		initAdapterSensorsDust(sensorsTypes);
	}

	//............................................
	private void initArrowsDrawables()
	{
		// Uses the application context from AppCore, so the icons do not depend on the activity
		// passed in.
		arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_down,null);
		arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_up,null);
	}

	//............................................
	private void initAdapterSensorsTempHumPressure(LinkedHashMap<String,Byte> sensorsTypes)
	{
		// Position 0 is always the absent-sensor entry; the sensor titles follow it.
		ArrayList<String> listSensorsTemp = new ArrayList<>();
		listSensorsTemp.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

		//** titles of visual modes 0, 2 and 4 without duplicates
		Collection<String> sensorsTitles = new LinkedHashSet<String>();
		sensorsTitles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(0, sensorsTypes, isEnergyMonitorUsed()));
		sensorsTitles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(2, sensorsTypes, isEnergyMonitorUsed()));
		sensorsTitles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(4, sensorsTypes, isEnergyMonitorUsed()));
		// The set keeps first-seen order, so titles from mode 0 come before those first added by
		// modes 2 and 4.
		listSensorsTemp.addAll(sensorsTitles);

		// Drops one entry with the SENSOR_MHZ19_TITLE title from this list only; after the
		// de-duplication above there is at most one.
		listSensorsTemp.remove(ModeSensorHelper.SENSOR_MHZ19_TITLE);
		// Before the removal above the list already holds the absent title, so it is never empty
		// here.
		adapterSensorsTempHumPressure = getAdapterForSensors(listSensorsTemp);
	}

	//............................................
	private void initAdapterSensorsLuminosity(LinkedHashMap<String,Byte> sensorsTypes)
	{
		ArrayList<String> listSensorsLuminosity = new ArrayList<>();
		listSensorsLuminosity.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

		// Only visual mode 6 feeds the luminosity list; duplicates are not filtered here, unlike
		// the temperature list.
		listSensorsLuminosity.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(6, sensorsTypes, isEnergyMonitorUsed()));

		adapterSensorsLuminosity = getAdapterForSensors(listSensorsLuminosity);
	}

	//............................................
	private void initAdapterSensorsCo2(LinkedHashMap<String,Byte> sensorsTypes)
	{
		ArrayList<String> listSensorsTemp = new ArrayList<>();
		listSensorsTemp.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

		// Only visual mode 8 feeds the CO2 list.
		listSensorsTemp.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(8, sensorsTypes, isEnergyMonitorUsed()));

		adapterSensorsCo2 = getAdapterForSensors(listSensorsTemp);
	}

	//............................................
	private void initAdapterSensorsDust(LinkedHashMap<String,Byte> sensorsTypes)
	{
		ArrayList<String> listSensorsDust = new ArrayList<>();
		listSensorsDust.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

		// Only visual mode 9 feeds the dust list.
		listSensorsDust.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(9, sensorsTypes, isEnergyMonitorUsed()));

		adapterSensorsDust = getAdapterForSensors(listSensorsDust);
	}

	//............................................
	public static ArrayAdapter<String> getAdapterForSensors(ArrayList<String> listSensors)
	{
		// The list is copied first, so the adapter never shares the caller's list. Each caller in
		// this class has already added the absent title, so the empty-list branch below only
		// matters for other callers of this public method.
		ArrayAdapter<String> adapter = getAdapter(new ArrayList<>(listSensors));
		// An empty list would leave the spinner with nothing to pick; it is replaced by an adapter
		// holding just the absent-sensor title, so the count is at least 1 on return.
		if(adapter.getCount()<=0)
		{
			adapter = getAdapter_SensorAbsent();
		}

		return adapter;
	}

	//............................................
	private static ArrayAdapter<String> getAdapter(ArrayList<String> listSensors)
	{
		// Built on the application context with the simple item layout for the closed spinner and
		// the dropdown layout for the open list.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(AppCore.getContext(), R.layout.spinner_simple_item, listSensors);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

		return adapter;
	}

	//............................................
	private static ArrayAdapter<String> getAdapter_SensorAbsent()
	{
		ArrayList<String> listSensors = new ArrayList<>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE));
		return getAdapter(listSensors);
	}

	//..............................................................................
	//** initViews
	private void initViews()
	{
		// Inflated with attachToRoot false and then added to this view by hand, so mainView is the
		// direct child.
		mainView = inflater.inflate(R.layout.controller_parameters_view_anavi_thermo,parentViewGroup,false);
		addView(mainView);

		// With hardware params disabled, the flag checkboxes and the four sensor-type rows are
		// hidden and their fields stay unbound; getAllControllerParameters checks the same flag
		// before reading them.
		if(hardwareParamsDisable)
		{
			mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);

			mainView.findViewById(R.id.params_sensor_type_temp_hum_pressure_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.params_sensor_type_luminosity_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.params_sensor_type_co2_container).setVisibility(View.GONE);
			mainView.findViewById(R.id.params_sensor_type_dust_container).setVisibility(View.GONE);
		}
		else
		{
			// These steps read controller.getParameters and the mode parameter, which is why they
			// run only when hardware parameters are editable.
			initCheckBoxInternetControl();
			initCheckBoxModbusControl();
			initTextViewIp();
			initCheckBoxScenarios();
			initParamsViews();
			initRtcViews();
		}

		// The ADC sensor-type row is hidden in both branches, though the ADC channel name field
		// below is still filled.
		mainView.findViewById(R.id.params_sensor_type_adc_container).setVisibility(View.GONE);

		//.....................
		initNameTemperatureDht22();
		// Channel names are bound whatever hardwareParamsDisable is, since getAllUiParameters
		// reads them in every case.
		initNameHumidityDht22();
		initNameTemperatureDs18();

		initNameTemperatureI2c();
		initNameHumidityI2c();
		initNamePressure();

		initNameLuminosity();
		initNameCo2();

		initNameDust1_0();
		initNameDust2_5();
		initNameDustAqi();

		initNameADC();

		//speech params
		initCheckBoxSpeech();
		initEditTextSpeechTagConnected();
		initEditTextSpeechTagDisconnected();

		// Binds the title that opens and closes the parameters container.
		initLlChInUsualMode();

		//........................
		FontHelper.replaceFonts(AppCore.getContext(),(ViewGroup)mainView);
	}

	//............................................
	private void initLlChInUsualMode()
	{
		tvInChannelsContainerTitle = (TextView) findViewById(R.id.tv_params_anavi_thermo_params_title);
		// Starts with the down arrow; the icon is not changed here, so it matches the container's
		// closed state only if the layout starts it closed.
		tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
		tvInChannelsContainerTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The container's current visibility decides the direction, so each tap flips both
				// the container and the arrow: visible becomes gone with a down arrow, anything
				// else becomes visible with an up arrow.
				if(findViewById(R.id.params_anavi_thermo_params_container).getVisibility()==View.VISIBLE)
				{
					tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowDown,null);
					findViewById(R.id.params_anavi_thermo_params_container).setVisibility(View.GONE);
				}
				else
				{
					tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,arrowUp,null);
					findViewById(R.id.params_anavi_thermo_params_container).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	//............................................
	private void initCheckBoxInternetControl()
	{
		chbInternetControl = (CheckBox)mainView.findViewById(R.id.params_internet_control);

		// The internet-control state is decoded from the value of the mode parameter in the
		// controller's stored parameters; the same value feeds the modbus and scenarios
		// checkboxes.
		boolean enableInternetControl = ControllersParametersHelper.isEnableInternetControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

		chbInternetControl.setChecked(enableInternetControl);
	}

	//............................................
	private void initCheckBoxModbusControl()
	{
		// The layout item params_diode is the one bound to this checkbox.
		chbModBusControl = (CheckBox) mainView.findViewById(R.id.params_diode);

		boolean enableModBusControl = ControllersParametersHelper.isEnableModBusControl(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

		chbModBusControl.setChecked(enableModBusControl);
	}

	//............................................
	private void initCheckBoxScenarios()
	{
		chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);
		boolean enableScenarios = ControllersParametersHelper.isEnableScenarios(ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
		chbScenarios.setChecked(enableScenarios);
	}

	//............................................
	private void initTextViewIp()
	{
		ControllersManager controllersManager = ControllersManager.getInstance();
		// The address is looked up by controller identifier for the home network; string
		// concatenation would render a null result as the text "IP null".
		String ip = controllersManager.getControllerIpInHomeNetwork(controller.getIdentifier());
		ip = "IP "+ip;
		TextView tvIp = (TextView)mainView.findViewById(R.id.params_ip);
		tvIp.setText(ip);
	}

	//............................................
	private void initNameTemperatureDht22()
	{
		etNameTemperatureDht22 = (EditText)mainView.findViewById(R.id.params_anavi_name_temperature_dh22);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_temperature_dh22_label);
		// Each name field is tied to a fixed channel index, 0 through 11 in declaration order;
		// getAllUiParameters reads the same indices back.
		initEtChannelName(0,etNameTemperatureDht22,tvLabel);
	}
	//............................................
	private void initNameHumidityDht22()
	{
		etNameHumidityDht22 = (EditText)mainView.findViewById(R.id.params_anavi_name_humidity_dh22);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_humidity_dh22_label);
		initEtChannelName(1,etNameHumidityDht22,tvLabel);
	}
	//............................................
	private void initNameTemperatureDs18()
	{
		etNameTemperatureDs18 = (EditText)mainView.findViewById(R.id.params_anavi_name_temperature_ds18);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_temperature_ds18_label);
		initEtChannelName(2,etNameTemperatureDs18,tvLabel);
	}
	//............................................
	private void initNameTemperatureI2c()
	{
		etNameTemperatureI2c = (EditText)mainView.findViewById(R.id.params_anavi_name_temperature_i2c);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_temperature_i2c_label);
		initEtChannelName(3,etNameTemperatureI2c,tvLabel);
	}
	//............................................
	private void initNameHumidityI2c()
	{
		etNameHumidityI2c = (EditText)mainView.findViewById(R.id.params_anavi_name_humidity_i2c);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_humidity_i2c_label);
		initEtChannelName(4,etNameHumidityI2c,tvLabel);
	}
	//............................................
	private void initNamePressure()
	{
		etNamePressure = (EditText)mainView.findViewById(R.id.params_anavi_name_pressure);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_pressure_label);
		initEtChannelName(5,etNamePressure,tvLabel);
	}
	//............................................
	private void initNameLuminosity()
	{
		etNameLuminosity = (EditText)mainView.findViewById(R.id.params_anavi_name_luminosity);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_luminosity_label);
		initEtChannelName(6,etNameLuminosity,tvLabel);
	}
	//............................................
	private void initNameCo2()
	{
		etNameCo2 = (EditText)mainView.findViewById(R.id.params_anavi_name_co2);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_co2_label);
		initEtChannelName(7,etNameCo2,tvLabel);
	}
	//............................................
	private void initNameDust1_0()
	{
		etNameDust1_0 = (EditText)mainView.findViewById(R.id.params_anavi_name_dust1_0);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_dust1_0_label);
		initEtChannelName(8,etNameDust1_0,tvLabel);
	}
	//............................................
	private void initNameDust2_5()
	{
		etNameDust2_5 = (EditText)mainView.findViewById(R.id.params_anavi_name_dust2_5);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_dust2_5_label);
		initEtChannelName(9,etNameDust2_5,tvLabel);
	}
	//............................................
	private void initNameDustAqi()
	{
		etNameDustAqi = (EditText)mainView.findViewById(R.id.params_anavi_name_dust_aqi);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_dust_aqi_label);
		initEtChannelName(10,etNameDustAqi,tvLabel);
	}

	//............................................
	private void initNameADC()
	{
		etNameADC = (EditText)mainView.findViewById(R.id.params_anavi_name_adc);
		TextView tvLabel = (TextView)mainView.findViewById(R.id.params_anavi_name_adc_label);
		initEtChannelName(11,etNameADC,tvLabel);
	}

	//............................................
	private void initEtChannelName(int channelIndex,EditText etChannelName,TextView tvLabel)
	{
		try
		{
			// The helper's default name for this index serves as fallback and as the label text.
			String defaultChannelName = AnaviThermoHelper.getDefaultChannelName(channelIndex);
			// Three fallbacks to the default name: no controller, no channel at this index, or a
			// channel whose name is null.
			Channel channel = controller==null?null:controller.getChannel(channelIndex);
			String channelName = channel==null?defaultChannelName:channel.getName();
			channelName = channelName==null?defaultChannelName:channelName;
			etChannelName.setText(channelName);
			// The label always shows the default name, so it still identifies the channel after
			// the user renames it.
			String label = AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel,defaultChannelName);
			tvLabel.setText(label);
		}
		catch (Exception e)
		{
			// On any failure the field is left empty rather than showing a partial value.
			MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initEtChannelName() Exception = "+e);
			etChannelName.setText("");
		}
		// Set outside the try so the shared focus listener is attached even when reading the
		// channel failed.
		etChannelName.setOnFocusChangeListener(etFocusChangeListener);
	}

	//............................................
	private void initCheckBoxSpeech()
	{
		chbSpeechStatus = (CheckBox)mainView.findViewById(R.id.chb_params_speech);

		// Read from stored parameters, so the initial state matches what was last saved, not the
		// checkbox's layout default.
		boolean speechEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
		chbSpeechStatus.setChecked(speechEnable);

		// The two phrase rows and the explanation are shown only while speech is enabled, both at
		// start and after each toggle.
		setVisibilityForAllSpeechElements(speechEnable? View.VISIBLE:View.GONE);

		chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				setVisibilityForAllSpeechElements(isChecked? View.VISIBLE:View.GONE);

				// Turning speech on while app-wide voice notifications are disabled prompts the
				// user; turning it off does nothing more.
				if(isChecked && !PreferencesHelper.isVoiceNotificationsEnable())
				{
					notifyUserVoiceNotificationsAreDisabled();
				}
			}
		});
	}

	//............................................
	private void initEditTextSpeechTagConnected()
	{
		etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);


		// Looks up the stored parameter by its fixed number among the controller's parameters.
		ControllersParameter speechTagConnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());

		//** a title of five spaces stands for an unset speech tag
		if(speechTagConnected==null ||
		   speechTagConnected.getTitle().equals("     "))
		{
			// When no phrase is stored, the default is the controller alias, a space, and the
			// localized connected text.
			etSpeechTagConnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_connected));
		}
		else
		{
			etSpeechTagConnected.setText(speechTagConnected.getTitle());
		}
	}

	//............................................
	private void initEditTextSpeechTagDisconnected()
	{
		etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);


		ControllersParameter speechTagDisconnected = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());

		// Same rule as the connected phrase: a missing parameter or a title of five spaces gets
		// the alias plus the localized disconnected text.
		if(speechTagDisconnected==null ||
		   speechTagDisconnected.getTitle().equals("     "))
		{
			etSpeechTagDisconnected.setText(controller.getAlias()+" "+AppCore.getContext().getString(R.string.speech_tag_disconnected));
		}
		else
		{
			etSpeechTagDisconnected.setText(speechTagDisconnected.getTitle());
		}
	}

	//............................................
	private void setVisibilityForAllSpeechElements(int visibility)
	{
		// Uses this view's findViewById, so these rows must sit under this view, which they do
		// once mainView is added in initViews.
		findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
		findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
		findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
	}

	//............................................
	private void initParamsViews()
	{
		// Spinners are filled before their help buttons are bound; each help click reads the
		// spinner's selection at click time.
		initSpTempHumPressure();
		initSpLuminosity();
		initSpCo2();
		initSpDust();

		initButSensorTypeInfoTempHumPressure();
		initButSensorTypeInfoLuminosity();
		initButSensorTypeInfoCo2();
		initButSensorTypeInfoDust();
	}

	//............................................
	private void initSpTempHumPressure()
	{
		int posSpTemp = 0;

		// A non-null spinner means this ran before; the current selection is mapped back to a type
		// byte and located again in the adapter so it survives a rebuild.
		if(spSensorTypeTempHumPressure!=null)
		{
			byte sensorTypeTempHumPressureNow = getSelectedSensorTypeFromSpinner(spSensorTypeTempHumPressure);
			posSpTemp = getIndexOfSensorType(sensorTypeTempHumPressureNow,adapterSensorsTempHumPressure);
		}
		else
		{
			spSensorTypeTempHumPressure = (Spinner)mainView.findViewById(R.id.params_sensor_type_temp_hum_pressure);

			// Without a mode parameter there is nothing to restore; the spinner stays found but
			// without an adapter, and later reads fall back to the default type in
			// getSelectedSensorTypeFromSpinner.
			if(ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;

			byte sensorTypeTempHumPressure = AnaviThermoHelper.getSensorTypeTempHumPressure(controller.getParameters());
			// The stored type byte is turned into a position by its title's place in this adapter.
			posSpTemp = getIndexOfSensorType(sensorTypeTempHumPressure,adapterSensorsTempHumPressure);
		}

		// An out-of-range position falls back to 0, the absent-sensor entry.
		if(posSpTemp >= adapterSensorsTempHumPressure.getCount()) posSpTemp = 0;

		// With only one entry, the absent one, there is no real choice, so the spinner is
		// disabled.
		spSensorTypeTempHumPressure.setEnabled(adapterSensorsTempHumPressure.getCount()>1);
		initSpinner(spSensorTypeTempHumPressure,adapterSensorsTempHumPressure,posSpTemp);
		spSensorTypeTempHumPressure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Selection changes only give feedback and move focus here; the chosen type is
				// read later by getAllControllerParameters.
				VibrateHelper.vibrateIfNecessary();

				spSensorTypeTempHumPressure.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	//............................................
	private void initSpLuminosity()
	{
		// Same restore, clamp, enable and listener steps as initSpTempHumPressure, applied to the
		// luminosity spinner and its adapter.
		int posSpLuminosity = 0;

		if(spSensorTypeLuminosity!=null)
		{
			byte sensorTypeLuminosityNow = getSelectedSensorTypeFromSpinner(spSensorTypeLuminosity);
			posSpLuminosity = getIndexOfSensorType(sensorTypeLuminosityNow,adapterSensorsLuminosity);
		}
		else
		{
			spSensorTypeLuminosity = (Spinner)mainView.findViewById(R.id.params_sensor_type_luminosity);

			if(ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;

			byte sensorTypeLuminosity = AnaviThermoHelper.getSensorTypeLuminosity(controller.getParameters());
			posSpLuminosity = getIndexOfSensorType(sensorTypeLuminosity,adapterSensorsLuminosity);
		}

		if(posSpLuminosity >= adapterSensorsLuminosity.getCount()) posSpLuminosity = 0;

		spSensorTypeLuminosity.setEnabled(adapterSensorsLuminosity.getCount()>1);
		initSpinner(spSensorTypeLuminosity, adapterSensorsLuminosity, posSpLuminosity);
		spSensorTypeLuminosity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				VibrateHelper.vibrateIfNecessary();

				spSensorTypeLuminosity.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	//............................................
	private void initSpCo2()
	{
		// Same steps as initSpTempHumPressure, applied to the CO2 spinner and its adapter.
		int posSpCo2 = 0;

		if(spSensorTypeCo2!=null)
		{
			byte sensorTypeCo2Now = getSelectedSensorTypeFromSpinner(spSensorTypeCo2);
			posSpCo2 = getIndexOfSensorType(sensorTypeCo2Now,adapterSensorsCo2);
		}
		else
		{
			spSensorTypeCo2 = (Spinner)mainView.findViewById(R.id.params_sensor_type_co2);

			if(ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;

			byte sensorTypeCo2 = AnaviThermoHelper.getSensorTypeCo2(controller.getParameters());
			posSpCo2 = getIndexOfSensorType(sensorTypeCo2,adapterSensorsCo2);
		}

		if(posSpCo2 >= adapterSensorsCo2.getCount()) posSpCo2 = 0;

		spSensorTypeCo2.setEnabled(adapterSensorsCo2.getCount()>1);
		initSpinner(spSensorTypeCo2,adapterSensorsCo2,posSpCo2);
		spSensorTypeCo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				VibrateHelper.vibrateIfNecessary();

				spSensorTypeCo2.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	//............................................
	private void initSpDust()
	{
		// Same steps as initSpTempHumPressure, applied to the dust spinner and its adapter.
		int posSpDust = 0;

		if(spSensorTypeDust!=null)
		{
			byte sensorTypeDustNow = getSelectedSensorTypeFromSpinner(spSensorTypeDust);
			posSpDust = getIndexOfSensorType(sensorTypeDustNow,adapterSensorsDust);
		}
		else
		{
			spSensorTypeDust = (Spinner)mainView.findViewById(R.id.params_sensor_type_dust);

			if(ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;

			byte sensorTypeDust = AnaviThermoHelper.getSensorTypeDust(controller.getParameters());
			posSpDust = getIndexOfSensorType(sensorTypeDust,adapterSensorsDust);
		}

		if(posSpDust >= adapterSensorsDust.getCount()) posSpDust = 0;

		spSensorTypeDust.setEnabled(adapterSensorsDust.getCount()>1);
		initSpinner(spSensorTypeDust,adapterSensorsDust,posSpDust);
		spSensorTypeDust.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				VibrateHelper.vibrateIfNecessary();

				spSensorTypeDust.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
	}

	//............................................
	private int getIndexOfSensorType(byte indexType, ArrayAdapter<String> adapterSensors)
	{
		// Resolves a type byte to a position through the shared sensorsTypes map and the given
		// adapter's titles.
		return ModeSensorHelper.getIndexOfSensorTypeInAdapter(indexType,sensorsTypes,adapterSensors);
	}

	//............................................
	private void initButSensorTypeInfoTempHumPressure()
	{
		// Each of the four help buttons shows help for whatever its own spinner holds when tapped.
		View butSensorTypeInfoTempHumPressure = mainView.findViewById(R.id.but_params_sensor_type_temp_hum_pressure_help_info);
		butSensorTypeInfoTempHumPressure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelpInfoOfSensorTypeTempHumPressure();
			}
		});
	}

	//............................................
	private void showHelpInfoOfSensorTypeTempHumPressure()
	{
		// Reads the selection when tapped, so the help follows the latest choice; an unreadable
		// selection yields the fallback type.
		byte sensorType = getSelectedSensorTypeFromSpinner(spSensorTypeTempHumPressure);
		ControllerType controllerType = controller.getType();

		// Help text depends on both the sensor type and the controller type.
		HelpInfo helpInfoOfSensorType = ModeSensorHelper.getHelpInfoOfSensorType(sensorType,controllerType);

		showHelpInfo(helpInfoOfSensorType);
	}

	//............................................
	private void initButSensorTypeInfoLuminosity()
	{
		View butSensorTypeInfoLuminosity = mainView.findViewById(R.id.but_params_sensor_type_luminosity_help_info);
		butSensorTypeInfoLuminosity.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelpInfoOfSensorTypeLuminosity();
			}
		});
	}

	//............................................
	private void showHelpInfoOfSensorTypeLuminosity()
	{
		byte sensorType = getSelectedSensorTypeFromSpinner(spSensorTypeLuminosity);
		ControllerType controllerType = controller.getType();

		HelpInfo helpInfoOfSensorType = ModeSensorHelper.getHelpInfoOfSensorType(sensorType,controllerType);

		showHelpInfo(helpInfoOfSensorType);
	}

	//............................................
	private void initButSensorTypeInfoCo2()
	{
		View butSensorTypeInfoCo2 = mainView.findViewById(R.id.but_params_sensor_type_co2_help_info);
		butSensorTypeInfoCo2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelpInfoOfSensorTypeCo2();
			}
		});
	}

	//............................................
	private void showHelpInfoOfSensorTypeCo2()
	{
		byte sensorType = getSelectedSensorTypeFromSpinner(spSensorTypeCo2);
		ControllerType controllerType = controller.getType();

		HelpInfo helpInfoOfSensorType = ModeSensorHelper.getHelpInfoOfSensorType(sensorType,controllerType);

		showHelpInfo(helpInfoOfSensorType);
	}

	//............................................
	private void initButSensorTypeInfoDust()
	{
		View butSensorTypeInfoDust = mainView.findViewById(R.id.but_params_sensor_type_dust_help_info);
		butSensorTypeInfoDust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelpInfoOfSensorTypeDust();
			}
		});
	}

	//............................................
	private void showHelpInfoOfSensorTypeDust()
	{
		byte sensorType = getSelectedSensorTypeFromSpinner(spSensorTypeDust);
		ControllerType controllerType = controller.getType();

		HelpInfo helpInfoOfSensorType = ModeSensorHelper.getHelpInfoOfSensorType(sensorType,controllerType);

		showHelpInfo(helpInfoOfSensorType);
	}

	//............................................
	private byte getSelectedSensorTypeFromSpinner(Spinner spSensor)
	{
		//** fallback sensor type when nothing valid is selected
		byte sensorType = 15;

		try
		{
			// A spinner without an adapter or selection gives null here, and the toString call
			// below then throws; the catch keeps the fallback value.
			Object selectedItem = spSensor.getSelectedItem();
			// A title missing from sensorsTypes yields null rather than throwing, handled on the
			// next line.
			Byte sensorTypeSelected = sensorsTypes.get(selectedItem.toString());

			// Only a title found in the map replaces the fallback.
			sensorType = sensorTypeSelected!=null?sensorTypeSelected:sensorType;
		}
		catch(Exception e)
		{

		}

		return sensorType;
	}

	//............................................
	private void initSpinner(Spinner spinner, ArrayAdapter<String> adapterSensors, int spPos)
	{
		// Sets the adapter before the selection, since a position only has meaning against the
		// adapter's items.
		spinner.setAdapter(adapterSensors);
		// Repeats the range check done by the callers, so this method never passes an out-of-range
		// position on its own.
		spPos = spPos >= adapterSensors.getCount() ? 0 : spPos;
		spinner.setSelection(spPos);
	}

	//............................................
	private void initRtcViews()
	{
		// A controller type with no helper gets no RTC section.
		ControllerHelperBase helper = ControllersHelpersFactory.getHelper(controller.getType());
		if(helper==null)
		{
			mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
			return;
		}

		// Declared final so the click listener below can capture it.
		final HelpInfo rtcHelpInfo = helper.getHelpInfoOfRtc();
		// Null or empty help hides the section as well, so the button is shown only when there is
		// help to display.
		if(rtcHelpInfo==null || rtcHelpInfo.isEmpty())
		{
			mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
			return;
		}

		mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);

		final View butHelpInfoForRtc = mainView.findViewById(R.id.but_rtc_help_info);
		butHelpInfoForRtc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHelpInfo(rtcHelpInfo);
			}
		});
	}

	//..............................................................................
	//** getAllParameters
	@Override
	public Map<Integer,Integer> getAllControllerParameters()
	{
		Map<Integer,Integer> allParameters = new HashMap<>();
		// With hardware params disabled the checkboxes and spinners were never bound, so returning
		// here keeps the reads below from touching null fields.
		if(hardwareParamsDisable) return allParameters;

		//** get mode and flags
		int modeAndFlagsParamValue = getModeAndFlags(0);
		allParameters.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,modeAndFlagsParamValue);

		//** get temperature/humidity/pressure and luminosity sensors types param value
		int sensorsTypesTempHumPressure = getSensorsTypesTempHumPressureLuminosity();
		// Parameter 1 holds two type bytes, the temp/humidity/pressure sensor and the luminosity
		// sensor, in that order in the byte array.
		allParameters.put(1,sensorsTypesTempHumPressure);

		//** get co2 and dust sensors types param value
		int sensorsTypesCo2Dust = getSensorsTypesCo2Dust();
		// Parameter 2 holds the CO2 and dust sensor type bytes in the same layout as parameter 1.
		allParameters.put(2,sensorsTypesCo2Dust);

		return allParameters;
	}

	//..............................................................................
	//** getModeAndFlags
	private int getModeAndFlags(int controllerMode)
	{
		// The mode byte comes first in the pair, then the flags byte.
		byte controllerModeByte = ControllersParametersHelper.getModeByte(controllerMode);

		//** get flags
		byte flagsByte = getFlagsByte();

		byte[] bytes = {controllerModeByte,flagsByte};

		// Both bytes are merged into one int by Converter; the false argument sets the byte order,
		// which must match the layout read back on load.
		return Converter.byteArrayToInt(bytes,false);

	}

	//..............................................................................
	//** getFlagsByte
	private byte getFlagsByte()
	{
		byte flagsByte = 0;
		//** save inet control disable flag
		boolean internetControlEnable = chbInternetControl.isChecked();
		// Internet control is saved as a disable flag, so a checked box passes false.
		flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flagsByte, !internetControlEnable);

		//** save modbus control diode flag
		boolean modbusControl = chbModBusControl.isChecked();
		// The modbus checkbox is saved directly, not inverted, as the diode on/off flag.
		flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(flagsByte, modbusControl);

		//** save scenarios flag
		boolean scenariosEnable = chbScenarios.isChecked();
		// Scenarios are saved as a disable flag, so a checked box passes false.
		flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flagsByte, !scenariosEnable);

		return flagsByte;
	}

	//..............................................................................
	//** getSensorsTypesTempHumPressureLuminosity
	private int getSensorsTypesTempHumPressureLuminosity()
	{
		return getSensorsTypesForParamValue(spSensorTypeTempHumPressure, spSensorTypeLuminosity);
	}

	//..............................................................................
	//** getSensorsTypesCo2Dust
	private int getSensorsTypesCo2Dust()
	{
		return getSensorsTypesForParamValue(spSensorTypeCo2, spSensorTypeDust);
	}

	//............................................
	private int getSensorsTypesForParamValue(Spinner sp1, Spinner sp2)
	{
		int sensorsTypesParamValue = 0;

		// An unreadable or unmatched spinner contributes the fallback type byte instead of
		// failing.
		byte sensorType1 = getSelectedSensorTypeFromSpinner(sp1);
		byte sensorType2 = getSelectedSensorTypeFromSpinner(sp2);
		byte[] bytes = {sensorType1, sensorType2};

		// sp1's byte goes first in the array and sp2's second; getAllControllerParameters relies
		// on this order for both parameters.
		sensorsTypesParamValue = Converter.byteArrayToInt(bytes,false);

		return sensorsTypesParamValue;
	}

	//..............................................................................
	//** getAllUiParameters
	@Override
	public Map<Integer,String> getAllUiParameters()
	{
		// Every value is a string; numbered hardware parameters are built separately in
		// getAllControllerParameters.
		Map<Integer,String> allParameters = new HashMap<>();
		
		//** get channels names, keyed by negative ui param numbers
		allParameters.put(-12,getTemperatureName_Dht22());
		// Each key is the negative of the channel index plus 12: channel 1 gives -13, channel 11
		// gives -23.
		allParameters.put(-13,getHumidityName_Dht22());
		allParameters.put(-14,getTemperatureName_Ds18());

		allParameters.put(-15,getTemperatureName_I2c());
		allParameters.put(-16,getHumidityName_I2c());
		allParameters.put(-17,getPressureName());

		allParameters.put(-18,getLuminosityName());
		allParameters.put(-19,getCo2Name());

		allParameters.put(-20,getDust_1_0Name());
		allParameters.put(-21,getDust_2_5Name());
		allParameters.put(-22,getDustAqiName());

		allParameters.put(-23,getADCName());

		// Speech on/off is stored as one of two fixed strings rather than a boolean.
		allParameters.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());

		// Adds both speech phrases under their own parameter numbers.
		allParameters.putAll(getSpeechTagsOfConnection());

		return allParameters;
	}

	//............................................
	private String getTemperatureName_Dht22()
	{
		return getChannelNameFromEditText(0, etNameTemperatureDht22);
	}

	//............................................
	private String getHumidityName_Dht22()
	{
		return getChannelNameFromEditText(1, etNameHumidityDht22);
	}

	//............................................
	private String getTemperatureName_Ds18()
	{
		return getChannelNameFromEditText(2, etNameTemperatureDs18);
	}

	//............................................
	private String getTemperatureName_I2c()
	{
		return getChannelNameFromEditText(3, etNameTemperatureI2c);
	}

	//............................................
	private String getHumidityName_I2c()
	{
		return getChannelNameFromEditText(4, etNameHumidityI2c);
	}

	//............................................
	private String getPressureName()
	{
		return getChannelNameFromEditText(5, etNamePressure);
	}

	//............................................
	private String getLuminosityName()
	{
		return getChannelNameFromEditText(6, etNameLuminosity);
	}

	//............................................
	private String getCo2Name()
	{
		return getChannelNameFromEditText(7, etNameCo2);
	}

	//............................................
	private String getDust_1_0Name()
	{
		return getChannelNameFromEditText(8, etNameDust1_0);
	}

	//............................................
	private String getDust_2_5Name()
	{
		return getChannelNameFromEditText(9, etNameDust2_5);
	}

	//............................................
	private String getDustAqiName()
	{
		return getChannelNameFromEditText(10, etNameDustAqi);
	}

	//............................................
	private String getADCName()
	{
		return getChannelNameFromEditText(11, etNameADC);
	}

	//............................................
	private String getChannelNameFromEditText(int channelIndex,EditText etName)
	{
		String channelName;

		try
		{
			// The field's raw text is sent as-is, including an empty string when the user cleared
			// it.
			channelName = etName.getText().toString();
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG+"getChannelNameFromEditText() Exception = "+e);
			// Only a failure to read the field falls back to the default channel name.
			channelName = AnaviThermoHelper.getDefaultChannelName(channelIndex);
		}

		return channelName;
	}

	//............................................
	private String getParamValueSpeechEnable()
	{
		// Exactly two values: "speech_enable" when checked, "speech_disable" otherwise.
		return (chbSpeechStatus.isChecked())? "speech_enable" : "speech_disable";
	}

	//............................................
	private Map<Integer,String> getSpeechTagsOfConnection()
	{
		Map<Integer,String> speechTags = new HashMap<>();

		speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());

		speechTags.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());

		return speechTags;
	}

	//............................................
	private String getSpeechTagConnected()
	{
		return etSpeechTagConnected.getText().toString();
	}

	//............................................
	private String getSpeechTagDisconnected()
	{
		return etSpeechTagDisconnected.getText().toString();
	}

	//..............................................................................
	//** getAllCommandsTitles
	@Override
	public Map<Integer,ArrayList<String>> getAllCommandsTitles()
	{
		// A new empty map on each call; this panel defines no command titles.
		Map<Integer,ArrayList<String>> allCommandsTitles = new HashMap<>();
		return allCommandsTitles;
	}

	//..............................................................................
	//** onControllerAliasChanged
	@Override
	public void onControllerAliasChanged(String prevAlias, String newAlias)
	{
		// An empty previous alias means there is no alias to replace, so the new one is put in
		// front instead.
		if(prevAlias.equals(""))
		{
			addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
		}
		else
		{
			// Otherwise the old alias is swapped for the new one wherever it stands as a separate
			// word.
			replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(prevAlias, newAlias);
		}
	}

	//**=========================================================================
	//** getAllowableValuesOfChannels_Str
	@Override
	public LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str()
	{
		// A new empty map on each call; this panel defines no allowed channel values.
		LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> allowableValuesOfChannels = new LinkedHashMap<>();
		return allowableValuesOfChannels;
	}

	//..............................................................................
	//** addNewAliasToSpeechTagsOfConnectedAndDisconnected
	private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias)
	{
		try
		{
			// Prepends alias and space: "Hall" before "connected" gives "Hall connected". The text
			// is not trimmed, so leading spaces in the field stay after the alias.
			String newTagConnected = newAlias+" "+etSpeechTagConnected.getText().toString();
			etSpeechTagConnected.setText(newTagConnected);

			String newTagDisconnected = newAlias+" "+etSpeechTagDisconnected.getText().toString();
			etSpeechTagDisconnected.setText(newTagDisconnected);
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG+"addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = "+e);
		}
	}

	//**=========================================================================
	//** replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected
	private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String prevAlias, String newAlias)
	{
		try
		{
			// Both aliases are trimmed, so padding around them does not block the whole-word match
			// below.
			prevAlias = prevAlias.trim();
			newAlias = newAlias.trim();

			// Padding with spaces lets an alias at the start or end match the space-bounded
			// pattern.
			String newTagConnected = " "+etSpeechTagConnected.getText().toString()+" ";
			// Only whole words match: prev "Kitchen", new "Hall" turns " Kitchen connected " into
			// " Hall connected ", while "Kitchenette" is left alone. Back-to-back repeats share
			// one space, so only the first of them is replaced.
			newTagConnected = newTagConnected.replace(" "+prevAlias+" ", " "+newAlias+" ");
			// Trimming removes the added padding and any spaces the user left at either end.
			newTagConnected = newTagConnected.trim();
			etSpeechTagConnected.setText(newTagConnected);

			String newTagDisconnected = " "+etSpeechTagDisconnected.getText().toString()+" ";
			// Same padded whole-word replacement as for the connected phrase.
			newTagDisconnected = newTagDisconnected.replace(" "+prevAlias+" ", " "+newAlias+" ");
			newTagDisconnected = newTagDisconnected.trim();
			etSpeechTagDisconnected.setText(newTagDisconnected);
		}
		catch (Exception e)
		{
			MivoLinLogWriter.getInstance().addLog(TAG_LOG+"replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = "+e);
		}
	}

	//..............................................................................
	//** isEnergyMonitorUsed
	private boolean isEnergyMonitorUsed()
	{
		// Always false after unboxing, so every sensor list is built with the energy-monitor
		// argument set to false.
		return Boolean.FALSE;
	}

	//**=========================================================================
	//** addChannelsGroups
	@Override
	public void addChannelsGroups(Collection<String> ids)
	{

	}

	//..............................................................................
	//** getControllerModeCode
	@Override
	public int getControllerModeCode()
	{
		// Matches the mode value 0 that getAllControllerParameters packs into the mode parameter.
		return 0;
	}

	//..............................................................................
	//** isWaitingForReceiveParams
	@Override
	public boolean isWaitingForReceiveParams()
	{
		// Always false; this panel never reports that it is waiting for parameters.
		return false;
	}

	//..............................................................................
	//** onChannelStateChanged
	@Override
	public void onChannelStateChanged(Map<ControllerIdentifier,ArrayList<Channel>> controllerIdentifierArrayListMap)
	{

	}

	//..............................................................................
	//** onParamsChanged
	@Override
	public void onParamsChanged(Map<ControllerIdentifier,ArrayList<ControllersParameter>> controllerIdentifierArrayListMap)
	{

	}

	//..............................................................................
	//** onReceiveTimeOfController
	@Override
	public void onReceiveTimeOfController(Map<ControllerIdentifier,Long> controllerIdentifierLongMap)
	{

	}

	//..............................................................................
	//** removeChannelsGroups
	@Override
	public void removeChannelsGroups(Collection<String> ids)
	{

	}

	//............................................
	@Override
	public String whyBanApplyParams()
	{
		// Returns the same empty string on every call, whatever the widgets hold.
		return "";
	}
}
