/*
 * Builds the settings panel for a weather-sensor controller. It fills check boxes, sensor-type
 * spinners, channel-name fields and connect/disconnect speech phrases from the controller's stored
 * parameters, and the caller later reads them back as two maps. The constructor runs initObjects
 * before initViews because the spinners are bound to adapters that must already exist. The field
 * sensorsTypes maps each sensor title to its type byte: it is used to build the spinner lists and,
 * through getSelectedSensorTypeFromSpinner, to turn a selection back into a byte. When
 * hardwareParamsDisable is set, the hardware widgets are hidden and never bound, and
 * getAllControllerParameters returns an empty map instead of reading them.
 */
package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllerHelperBase;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ControllersHelpersFactory;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Meteo100_1mHelper;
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

/**
 * Окно редактирования параметров контроллера 1M-Meteo-100:
 * 1) метод контроля доступа к параметрам контроллера: через интернет, через модбас, через сценарии;
 * 2) ip контроллера в домашней сети wi-fi;
 * 3) типы датчиков: температуры, влажности, давления, освещенности и CO2;
 * 4) имена каналов и речевые реплики подключения/отключения.
 */
public class Meteo100_1mParametersView extends ControllerParametersViewBase {
    private static final String TAG = "1m_cMeteo100_1mParametersView";
    /**
     * Prefix for every line this panel writes to MivoLinLogWriter, so the messages can be traced
     * to the method that caught the exception.
     */
    private static final String TAG_LOG = "cMeteo100_1mParametersView ";
    /**
     * Cached in initObjects and used only to load the default channel names that the name getters
     * fall back to.
     */
    private Resources r;

    private View mainView;
    private TextView tvInChannelsContainerTitle;
    /**
     * Two chevrons swapped on the collapsible title: arrowDown when the channel section is hidden,
     * arrowUp when it is shown.
     */
    private Drawable arrowDown;
    private Drawable arrowUp;
    private CheckBox chbInternetControl;
    private CheckBox chbModBusControl;
    private CheckBox chbScenarios;
    private Spinner spSensorTypeTempHumPressure;
    private Spinner spSensorTypeLuminosity;
    private Spinner spSensorTypeCo2;
    private Spinner spSensorTypeDust;
    private ArrayAdapter<String> adapterSensorsTempHumPressure;
    private ArrayAdapter<String> adapterSensorsLuminosity;
    private ArrayAdapter<String> adapterSensorsCo2;
    private ArrayAdapter<String> adapterSensorsDust;
    private CheckBox chbSpeechStatus;
    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private EditText etChNameTemperature;
    private EditText etChNameHumidity;
    private EditText etChNamePressure;
    private EditText etChNameLuminosity;
    private EditText etChNameCo2;
    /**
     * Holds the same map object as Meteo100_1mHelper.SENSOR_TYPES, not a copy. Titles shown in the
     * spinners are looked up here to get the byte written to the controller.
     */
    private LinkedHashMap<String, Byte> sensorsTypes;

    /**
     * Builds all four adapters, then inflates and fills the layout. The order matters: initViews
     * calls initSpinner, which installs those adapters.
     */
    public Meteo100_1mParametersView(Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controller, Activity parentActivity) {
        super(context, inflater, parentViewGroup, controller, parentActivity);
        initObjects();
        initViews();
    }

    /**
     * Runs once per panel. The adapters built here are reused, so a spinner bound again keeps the
     * same title list.
     */
    private void initObjects() {
        this.r = getContext().getResources();
        initArrowsDrawables();
        sensorsTypes = Meteo100_1mHelper.SENSOR_TYPES;
        initAdapterSensorsTempHumPressure(sensorsTypes);
        initAdapterSensorsLuminosity(sensorsTypes);
        initAdapterSensorsCo2(sensorsTypes);
        initAdapterSensorsDust(sensorsTypes);
    }

    private void initArrowsDrawables() {
        arrowDown = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_down, null);
        arrowUp = VectorDrawableCompat.create(AppCore.getContext().getResources(),
                R.drawable.chevron_up, null);
    }

    /**
     * The temperature/humidity/pressure list joins the titles for visual modes 0, 2 and 4. A
     * LinkedHashSet drops titles that appear in more than one mode while keeping the first-seen
     * order, so a sensor listed in modes 0 and 2 shows up once. The absent entry always comes
     * first, at index 0.
     */
    private void initAdapterSensorsTempHumPressure(LinkedHashMap<String, Byte> sensorsTypes) {
        // сначала добавляем пункт об отсутствии датчика
        ArrayList<String> titles = new ArrayList<>();
        titles.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

        LinkedHashSet<String> hashSet = new LinkedHashSet<>();
        hashSet.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                0, sensorsTypes, isEnergyMonitorUsed()));
        hashSet.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                2, sensorsTypes, isEnergyMonitorUsed()));
        hashSet.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                4, sensorsTypes, isEnergyMonitorUsed()));
        titles.addAll(hashSet);

        // удаляем из списка сенсоров MHZ19
        titles.remove(ModeSensorHelper.SENSOR_MHZ19_TITLE);
        adapterSensorsTempHumPressure = getAdapterForSensors(titles);
    }

    /**
     * The luminosity list has the absent entry at index 0, then the titles of visual mode 6.
     * Unlike the first list, this one is not deduplicated.
     */
    private void initAdapterSensorsLuminosity(LinkedHashMap<String, Byte> sensorsTypes) {
        // сначала добавляем пункт об отсутствии датчика
        ArrayList<String> titles = new ArrayList<>();
        titles.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

        titles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                6, sensorsTypes, isEnergyMonitorUsed()));
        adapterSensorsLuminosity = getAdapterForSensors(titles);
    }

    /**
     * Same pattern as the luminosity list, using visual mode 8.
     */
    private void initAdapterSensorsCo2(LinkedHashMap<String, Byte> sensorsTypes) {
        // сначала добавляем пункт об отсутствии датчика
        ArrayList<String> titles = new ArrayList<>();
        titles.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

        titles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                8, sensorsTypes, isEnergyMonitorUsed()));
        adapterSensorsCo2 = getAdapterForSensors(titles);
    }

    /**
     * Built like the others from visual mode 9. The dust spinner itself is never bound, because
     * initSpDust only hides its container.
     */
    private void initAdapterSensorsDust(LinkedHashMap<String, Byte> sensorsTypes) {
        // сначала добавляем пункт об отсутствии датчика
        ArrayList<String> titles = new ArrayList<>();
        titles.add(ModeSensorHelper.SENSOR_ABSENT_TITLE);

        titles.addAll(ModeSensorHelper.getTitlesOfSensorsByVisualMode(
                9, sensorsTypes, isEnergyMonitorUsed()));
        adapterSensorsDust = getAdapterForSensors(titles);
    }

    /**
     * The titles are copied into a new list, so later changes to the caller's list do not reach
     * the adapter. An empty list is replaced by a one-item list with the absent title. The four
     * private callers always add that title first, so for them the fallback only matters if
     * getAdapter drops items.
     */
    public static ArrayAdapter<String> getAdapterForSensors(ArrayList<String> stringArrayList) {
        ArrayAdapter<String> adapterResult = getAdapter(new ArrayList<String>(stringArrayList));
        if (adapterResult.getCount() <= 0) {
            adapterResult = getAdapter_SensorAbsent();
        }
        return adapterResult;
    }

    /**
     * Built on the application context from AppCore rather than the panel's context. One layout is
     * used for the closed spinner and another for its drop-down rows.
     */
    private static ArrayAdapter<String> getAdapter(ArrayList<String> sensorsTitles) {
        ArrayAdapter<String> adapterResult = new ArrayAdapter<>(
                AppCore.getContext(), R.layout.spinner_simple_item, sensorsTitles);
        adapterResult.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapterResult;
    }

    /**
     * Запасной вариант на случай, если для сенсоров получился пустой список.
     */
    private static ArrayAdapter<String> getAdapter_SensorAbsent() {
        // singletonList is immutable, so it is wrapped in an ArrayList. This lets the adapter's
        // add or remove calls change its backing list without throwing.
        return getAdapter(new ArrayList<String>(Collections.singletonList(ModeSensorHelper.SENSOR_ABSENT_TITLE)));
    }

    /**
     * The layout is inflated with attachToRoot false and then added by addView, so it is attached
     * exactly once.
     */
    private void initViews() {
        View view = inflater.inflate(R.layout.controller_parameters_view_meteo100_1m, parentViewGroup, false);
        addView(view);
        mainView = view;
        // With hardware parameters disabled, none of the check boxes or spinners are looked up.
        // The fields stay null, which is why getAllControllerParameters returns early in the same
        // case.
        if (hardwareParamsDisable) {
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_modbus_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_meteo100_1m_hardware_params_container).setVisibility(View.GONE);
        } else {
            initCheckBoxInternetControl();
            initCheckBoxModbusControl();
            initTextViewIp();
            initCheckBoxScenarios();
            initParamsViews();
            initRtcViews();
        }

        // The speech and channel-name widgets are filled in both branches. getAllUiParameters
        // always reads them.
        initCheckBoxSpeech();

        initEditTextSpeechTagConnected();
        initEditTextSpeechTagDisconnected();

        initLlChInUsualMode();
        initChannelNameTemperature();
        initChannelNameHumidity();
        initChannelNamePressure();
        initChannelNameLuminosity();
        initChannelNameCo2();
        // Fonts are replaced last so the change covers every view filled above.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mainView);
    }

    /**
     * Makes the channel-names title a toggle for its section. The arrow set at the start only
     * matches the section if the layout starts it hidden.
     */
    private void initLlChInUsualMode() {
        tvInChannelsContainerTitle = findViewById(R.id.tv_params_meteo100_1m_params_title);
        // при инициализации показываем стрелку свернутого состояния
        tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(
                null, null, arrowDown, null);
        tvInChannelsContainerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is decided from the section's current visibility. VISIBLE becomes
                // GONE with a down arrow; any other state, including INVISIBLE, becomes VISIBLE
                // with an up arrow.
                if (findViewById(R.id.params_meteo100_1m_params_container).getVisibility()
                        == View.VISIBLE) {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, arrowDown, null);
                    findViewById(R.id.params_meteo100_1m_params_container).setVisibility(View.GONE);
                } else {
                    tvInChannelsContainerTitle.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, arrowUp, null);
                    findViewById(R.id.params_meteo100_1m_params_container).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Channel indexes 0 to 4 are read as temperature, humidity, pressure, luminosity and CO2 by
     * the five methods below. If the controller has no channel at that index, the field keeps the
     * layout's text, and that text is what getTemperatureName later returns.
     */
    private void initChannelNameTemperature() {
        etChNameTemperature = mainView.findViewById(R.id.params_meteo100_1m_title_channel_temperature_value);
        Channel channel = controller.getChannel(0);
        if (channel == null) return;
        etChNameTemperature.setText(channel.getName());
    }

    private void initChannelNameHumidity() {
        etChNameHumidity = mainView.findViewById(R.id.params_meteo100_1m_title_channel_humidity_value);
        Channel channel = controller.getChannel(1);
        if (channel == null) return;
        etChNameHumidity.setText(channel.getName());
    }

    private void initChannelNamePressure() {
        etChNamePressure = mainView.findViewById(R.id.params_meteo100_1m_title_channel_pressure_value);
        Channel channel = controller.getChannel(2);
        if (channel == null) return;
        etChNamePressure.setText(channel.getName());
    }

    private void initChannelNameLuminosity() {
        etChNameLuminosity = mainView.findViewById(R.id.params_meteo100_1m_title_channel_luminosity_value);
        Channel channel = controller.getChannel(3);
        if (channel == null) return;
        etChNameLuminosity.setText(channel.getName());
    }

    private void initChannelNameCo2() {
        etChNameCo2 = mainView.findViewById(R.id.params_meteo100_1m_title_channel_co2_value);
        Channel channel = controller.getChannel(4);
        if (channel == null) return;
        etChNameCo2.setText(channel.getName());
    }

    /**
     * The three control check boxes take their state from the flags decoded out of the
     * controller's mode parameter. getFlagsByte packs them back into the same byte.
     */
    private void initCheckBoxInternetControl() {
        chbInternetControl = mainView.findViewById(R.id.params_internet_control);
        boolean parameterValue = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbInternetControl.setChecked(parameterValue);
    }

    private void initCheckBoxModbusControl() {
        // The ModBus check box is bound to the params_diode view. getFlagsByte writes its state
        // through the diode flag, without inverting it.
        chbModBusControl = mainView.findViewById(R.id.params_diode);
        boolean parameterValue = ControllersParametersHelper.isEnableModBusControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbModBusControl.setChecked(parameterValue);
    }

    private void initCheckBoxScenarios() {
        chbScenarios = mainView.findViewById(R.id.chb_params_scenarios);
        boolean parameterValue = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));
        chbScenarios.setChecked(parameterValue);
    }

    /**
     * The label is "IP " followed by the address the manager returns for this controller. Java
     * string concatenation turns a null result into the text null.
     */
    private void initTextViewIp() {
        String ip = "IP ";
        ip += ControllersManager.getInstance().getControllerIpInHomeNetwork(controller.getIdentifier());
        TextView textView = mainView.findViewById(R.id.params_ip);
        textView.setText(ip);
    }

    /**
     * setChecked runs before the listener is attached, so filling the box from stored parameters
     * never shows the voice-notification warning. Only a user change can show it.
     */
    private void initCheckBoxSpeech() {
        chbSpeechStatus = mainView.findViewById(R.id.chb_params_speech);
        boolean parameterValue = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(parameterValue);
        final int visibility = parameterValue ? View.VISIBLE : View.GONE;
        setVisibilityForAllSpeechElements(visibility);
        chbSpeechStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                // The warning appears only when speech is switched on while voice notifications
                // are off in the app preferences. Switching it off only hides the phrase views.
                if (isChecked && !PreferencesHelper.isVoiceNotificationsEnable()) {
                    notifyUserVoiceNotificationsAreDisabled();
                }
            }
        });
    }

    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // A missing parameter, or a title of exactly five spaces, produces a default phrase. For
        // alias "Hall" the phrase is "Hall " followed by the connected string resource. Any other
        // title is shown exactly as stored.
        if (parameter == null || parameter.getTitle().equals("     ")) {
            // параметра нет или он пустой (5 пробелов) - формируем реплику по имени контроллера
            String speechTagConnected = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_connected);
            etSpeechTagConnected.setText(speechTagConnected);
        } else {
            // значение считано с контроллера
            etSpeechTagConnected.setText(parameter.getTitle());
        }
    }

    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText) mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter parameter = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connected phrase, but using the disconnect parameter and the
        // disconnected string resource.
        if (parameter == null || parameter.getTitle().equals("     ")) {
            // параметра нет или он пустой (5 пробелов) - формируем реплику по имени контроллера
            String speechTagDisconnected = controller.getAlias() + " " +
                    AppCore.getContext().getString(R.string.speech_tag_disconnected);
            etSpeechTagDisconnected.setText(speechTagDisconnected);
        } else {
            // значение считано с контроллера
            etSpeechTagDisconnected.setText(parameter.getTitle());
        }
    }

    /**
     * Shows or hides both phrase containers and their explanation together. The speech check box
     * itself stays visible.
     */
    private void setVisibilityForAllSpeechElements(int visibility) {
        findViewById(R.id.ll_params_speech_tag_connect_container).setVisibility(visibility);
        findViewById(R.id.ll_params_speech_tag_disconnect_container).setVisibility(visibility);
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);
    }

    /**
     * The dust help button is wired even though the dust spinner is hidden and never bound. Its
     * help therefore always uses the default type byte.
     */
    private void initParamsViews() {
        initSpTempHumPressure();
        initSpLuminosity();
        initSpCo2();
        initSpDust();

        initButSensorTypeInfoTempHumPressure();
        initButSensorTypeInfoLuminosity();
        initButSensorTypeInfoCo2();
        initButSensorTypeInfoDust();
    }

    /**
     * On first use the spinner field is null, so the spinner is looked up and its type is read
     * from the controller's parameters. If the mode parameter has not been read yet, the method
     * returns there and the spinner gets no adapter or listener. A later
     * getSelectedSensorTypeFromSpinner call then returns the default 15. When the spinner is
     * already bound, its current selection is kept instead.
     */
    private void initSpTempHumPressure() {
        byte sensorTypeByte;
        if (spSensorTypeTempHumPressure != null) {
            sensorTypeByte = getSelectedSensorTypeFromSpinner(spSensorTypeTempHumPressure);
        } else {
            // первый запуск при открытии окна
            spSensorTypeTempHumPressure = mainView.findViewById(R.id.params_sensor_type_temp_hum_pressure);
            // если параметры контроллера еще не считаны, выходим
            if (ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;
            sensorTypeByte = Meteo100_1mHelper.getSensorTypeTempHumPressure(controller.getParameters());
        }
        int index = getIndexOfSensorType(sensorTypeByte, adapterSensorsTempHumPressure);
        // An index past the end falls back to 0, the absent entry. For example, an index of 5 with
        // three titles selects item 0.
        if (index >= adapterSensorsTempHumPressure.getCount()) {
            index = 0;
        }
        // A list holding only the absent entry gives the user nothing to choose, so the spinner is
        // disabled.
        spSensorTypeTempHumPressure.setEnabled(adapterSensorsTempHumPressure.getCount() > 1);
        initSpinner(spSensorTypeTempHumPressure, adapterSensorsTempHumPressure, index);

        // Each selection vibrates if the helper decides it should and moves focus to this spinner.
        // The handler does not store anything; the selection is read only when parameters are
        // collected.
        spSensorTypeTempHumPressure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spSensorTypeTempHumPressure.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Same two-path setup as the temperature spinner, reading the luminosity type from the
     * controller and using the luminosity adapter.
     */
    private void initSpLuminosity() {
        byte sensorTypeByte;
        if (spSensorTypeLuminosity != null) {
            sensorTypeByte = getSelectedSensorTypeFromSpinner(spSensorTypeLuminosity);
        } else {
            // первый запуск при открытии окна
            spSensorTypeLuminosity = mainView.findViewById(R.id.params_sensor_type_luminosity);
            // если параметры контроллера еще не считаны, выходим
            if (ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;
            sensorTypeByte = Meteo100_1mHelper.getSensorTypeLuminosity(controller.getParameters());
        }
        int index = getIndexOfSensorType(sensorTypeByte, adapterSensorsLuminosity);
        if (index >= adapterSensorsLuminosity.getCount()) {
            index = 0;
        }
        spSensorTypeLuminosity.setEnabled(adapterSensorsLuminosity.getCount() > 1);
        initSpinner(spSensorTypeLuminosity, adapterSensorsLuminosity, index);

        spSensorTypeLuminosity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spSensorTypeLuminosity.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Same two-path setup as the temperature spinner, reading the CO2 type from the controller and
     * using the CO2 adapter.
     */
    private void initSpCo2() {
        byte sensorTypeByte;
        if (spSensorTypeCo2 != null) {
            sensorTypeByte = getSelectedSensorTypeFromSpinner(spSensorTypeCo2);
        } else {
            // первый запуск при открытии окна
            spSensorTypeCo2 = mainView.findViewById(R.id.params_sensor_type_co2);
            // если параметры контроллера еще не считаны, выходим
            if (ControllersParametersHelper.getModeParam(controller.getParameters()) == null) return;
            sensorTypeByte = Meteo100_1mHelper.getSensorTypeCo2(controller.getParameters());
        }
        int index = getIndexOfSensorType(sensorTypeByte, adapterSensorsCo2);
        if (index >= adapterSensorsCo2.getCount()) {
            index = 0;
        }
        spSensorTypeCo2.setEnabled(adapterSensorsCo2.getCount() > 1);
        initSpinner(spSensorTypeCo2, adapterSensorsCo2, index);

        spSensorTypeCo2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                VibrateHelper.vibrateIfNecessary();
                spSensorTypeCo2.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Only the container is hidden; spSensorTypeDust is never assigned. The second byte of
     * parameter 2 therefore always comes out as the default 15 from
     * getSelectedSensorTypeFromSpinner.
     */
    private void initSpDust() {
        // выбор датчика пыли не настраивается - скрываем его контейнер
        mainView.findViewById(R.id.params_sensor_type_dust_container).setVisibility(View.GONE);
    }

    /**
     * Finds a type byte's position in an adapter by way of the shared title-to-byte map.
     */
    private int getIndexOfSensorType(byte sensorType, ArrayAdapter<String> adapterSensors) {
        return ModeSensorHelper.getIndexOfSensorTypeInAdapter(
                sensorType, sensorsTypes, adapterSensors);
    }

    /**
     * The help button shows the help for the type currently selected, not the type stored on the
     * controller.
     */
    private void initButSensorTypeInfoTempHumPressure() {
        View but = mainView.findViewById(R.id.but_params_sensor_type_temp_hum_pressure_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorTypeTempHumPressure();
            }
        });
    }

    private void showHelpInfoOfSensorTypeTempHumPressure() {
        // ModeSensorHelper receives both the selected type byte and the controller type when it
        // picks the help text.
        byte selectedSensorType = getSelectedSensorTypeFromSpinner(spSensorTypeTempHumPressure);
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(helpInfo);
    }

    private void initButSensorTypeInfoLuminosity() {
        View but = mainView.findViewById(R.id.but_params_sensor_type_luminosity_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorTypeLuminosity();
            }
        });
    }

    private void showHelpInfoOfSensorTypeLuminosity() {
        byte selectedSensorType = getSelectedSensorTypeFromSpinner(spSensorTypeLuminosity);
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(helpInfo);
    }

    private void initButSensorTypeInfoCo2() {
        View but = mainView.findViewById(R.id.but_params_sensor_type_co2_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorTypeCo2();
            }
        });
    }

    private void showHelpInfoOfSensorTypeCo2() {
        byte selectedSensorType = getSelectedSensorTypeFromSpinner(spSensorTypeCo2);
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(helpInfo);
    }

    private void initButSensorTypeInfoDust() {
        View but = mainView.findViewById(R.id.but_params_sensor_type_dust_help_info);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpInfoOfSensorTypeDust();
            }
        });
    }

    private void showHelpInfoOfSensorTypeDust() {
        // spSensorTypeDust is always null here, so the help requested is for type byte 15.
        byte selectedSensorType = getSelectedSensorTypeFromSpinner(spSensorTypeDust);
        HelpInfo helpInfo = ModeSensorHelper.getHelpInfoOfSensorType(selectedSensorType, controller.getType());
        showHelpInfo(helpInfo);
    }

    /**
     * Returns 15 when the spinner is null, has no selection (getSelectedItem returns null and the
     * call throws), or shows a title missing from sensorsTypes. The catch swallows the exception
     * without logging it.
     */
    private byte getSelectedSensorTypeFromSpinner(Spinner sp) {
        byte sensorTypeByte = 15;
        try {
            String selectedTitle = sp.getSelectedItem().toString();
            // проверка null тут нужна, чтобы приложение всё-таки случайно не упало
            Byte sensorType = sensorsTypes.get(selectedTitle);
            if (sensorType != null) sensorTypeByte = sensorType;
        } catch (Exception e) {
        }
        return sensorTypeByte;
    }

    /**
     * The adapter is set before the selection so the index points into the new list. The index is
     * clamped again so a direct call with a too-large index still selects item 0.
     */
    private void initSpinner(Spinner spSensor, ArrayAdapter<String> adapterSensors, int index) {
        spSensor.setAdapter(adapterSensors);
        if (index >= adapterSensors.getCount()) {
            index = 0;
        }
        spSensor.setSelection(index);
    }

    /**
     * The real-time-clock row is shown only when the factory has a helper for this controller type
     * and that helper returns help that is not empty. In every other case the row is hidden.
     */
    private void initRtcViews() {
        ControllerHelperBase controllerHelper = ControllersHelpersFactory.getHelper(controller.getType());
        if (controllerHelper == null) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
            return;
        }
        // Held in a final local so the click listener can capture it.
        final HelpInfo rtcHelpInfo = controllerHelper.getHelpInfoOfRtc();
        if (rtcHelpInfo != null && !rtcHelpInfo.isEmpty()) {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.but_rtc_help_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelpInfo(rtcHelpInfo);
                }
            });

        } else {
            mainView.findViewById(R.id.rtc_container).setVisibility(View.GONE);
        }
    }

    /**
     * Parameter keys: the mode parameter number holds mode and flags, key 1 holds the
     * temperature/humidity/pressure and luminosity types, and key 2 holds the CO2 and dust types.
     * If the controller's parameters had not been read when the panel opened, keys 1 and 2 carry
     * 15 from every unbound spinner.
     */
    @Override
    public Map<Integer, Integer> getAllControllerParameters() {
        if (hardwareParamsDisable) {
            return new HashMap<>();
        }
        Map<Integer, Integer> integerIntegerMap = new HashMap<>();
        // Uses mode code 0, the same value getControllerModeCode returns.
        int mode = getModeAndFlags(0);
        integerIntegerMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, mode);
        integerIntegerMap.put(1, getSensorsTypesTempHumPressureLuminosity());
        integerIntegerMap.put(2, getSensorsTypesCo2Dust());
        return integerIntegerMap;
    }

    /**
     * Puts the mode byte first and the flags byte second in a two-byte array. Converter turns the
     * array into one int, and the false argument sets the byte order.
     */
    private int getModeAndFlags(int modeCode) {
        byte modeByte = ControllersParametersHelper.getModeByte(modeCode);
        byte flagsByte = getFlagsByte();
        byte[] bytes = new byte[]{modeByte, flagsByte};
        return Converter.byteArrayToInt(bytes, false);
    }

    /**
     * Starts from 0 and adds one flag per check box. Internet control and scenarios are stored as
     * "disable" flags, so with all three boxes checked the call sequence is disable-internet
     * false, diode true, disable-scenarios false.
     */
    private byte getFlagsByte() {
        // при снятом checked, параметр запрета имеет значение true
        boolean disableInternetControl = !chbInternetControl.isChecked();
        byte flagsByte = 0;
        flagsByte = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(
                flagsByte, disableInternetControl);
        // флаг диода передается без отрицания
        flagsByte = ControllersParametersHelper.addDiodeOnOffFlagToFlagsByte(
                flagsByte, chbModBusControl.isChecked());
        // при снятом checked, параметр запрета имеет значение true
        boolean disableScenarios = !chbScenarios.isChecked();
        flagsByte = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(
                flagsByte, disableScenarios);
        return flagsByte;
    }

    private int getSensorsTypesTempHumPressureLuminosity() {
        return getSensorsTypesForParamValue(spSensorTypeTempHumPressure, spSensorTypeLuminosity);
    }

    private int getSensorsTypesCo2Dust() {
        return getSensorsTypesForParamValue(spSensorTypeCo2, spSensorTypeDust);
    }

    /**
     * Объединить значения параметров с номером 1 или 2 (датчики: первый и второй на первом и втором байтах)
     *
     * @return параметр с номером 1 или 2 для записи в память контроллера
     */
    private int getSensorsTypesForParamValue(Spinner sp1, Spinner sp2) {
        // Each spinner gives one byte, defaulting to 15. The pair is packed in array order, so
        // sp1's type is the first byte.
        byte firstSensorTypeByte = getSelectedSensorTypeFromSpinner(sp1);
        byte secondSensorTypeByte = getSelectedSensorTypeFromSpinner(sp2);
        byte[] sensorTypesBytes = new byte[]{firstSensorTypeByte, secondSensorTypeByte};
        return Converter.byteArrayToInt(sensorTypesBytes, false);
    }

    /**
     * Channel names go under keys -9 to -16. Only the first five come from editable fields; the
     * three dust names are fixed resource strings. The speech phrases are merged last, so they
     * replace any earlier entry with the same key.
     */
    @Override
    public Map<Integer, String> getAllUiParameters() {
        Map<Integer, String> integerStringMap = new HashMap<>();
        integerStringMap.put(-9, getTemperatureName());
        integerStringMap.put(-10, getHumidityName());
        integerStringMap.put(-11, getPressureName());
        integerStringMap.put(-12, getLuminosityName());
        integerStringMap.put(-13, getCo2Name());
        integerStringMap.put(-14, getDust_1_0Name());
        integerStringMap.put(-15, getDust_2_5Name());
        integerStringMap.put(-16, getDustAqiName());
        integerStringMap.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable());
        integerStringMap.putAll(getSpeechTagsOfConnection());
        return integerStringMap;
    }

    /**
     * Reads the edited name. If the field is null or reading it throws, the failure is logged and
     * the default resource name is returned.
     */
    private String getTemperatureName() {
        String name = "";
        try {
            name = etChNameTemperature.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getTemperatureName() Exception = " + e);
            name = r.getString(R.string.controllers_channel_temperature);
        }
        return name;
    }

    private String getHumidityName() {
        String name = "";
        try {
            name = etChNameHumidity.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getHumidityName() Exception = " + e);
            name = r.getString(R.string.controllers_channel_humidity);
        }
        return name;
    }

    private String getPressureName() {
        String name = "";
        try {
            name = etChNamePressure.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getPressureName() Exception = " + e);
            name = r.getString(R.string.controllers_channel_pressure);
        }
        return name;
    }

    private String getLuminosityName() {
        String name = "";
        try {
            name = etChNameLuminosity.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getLuminosityName() Exception = " + e);
            name = r.getString(R.string.controllers_channel_luminosity);
        }
        return name;
    }

    private String getCo2Name() {
        String name = "";
        try {
            name = etChNameCo2.getText().toString();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getCo2Name() Exception = " + e);
            name = r.getString(R.string.controllers_channel_co2);
        }
        return name;
    }

    /**
     * No dust channel field exists in this panel, so the name always comes from the resources.
     */
    private String getDust_1_0Name() {
        String name = "";
        name = r.getString(R.string.controllers_channel_dust1_0);
        return name;
    }

    private String getDust_2_5Name() {
        String name = "";
        name = r.getString(R.string.controllers_channel_dust2_5);
        return name;
    }

    private String getDustAqiName() {
        String name = "";
        name = r.getString(R.string.controllers_channel_dust_aqi);
        return name;
    }

    /**
     * The speech setting is sent as one of two string tokens, not as a boolean.
     */
    private String getParamValueSpeechEnable() {
        String value = chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
        return value;
    }

    /**
     * Both phrases are returned exactly as typed. An empty field gives an empty string, not the
     * five-space marker that initEditTextSpeechTagConnected treats as empty.
     */
    private Map<Integer, String> getSpeechTagsOfConnection() {
        Map<Integer, String> map = new HashMap<>();
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected());
        map.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected());
        return map;
    }

    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }

    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        return new HashMap<>();
    }

    @Override
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Channel-group, parameter, channel-state and controller-time notifications are ignored. Among
     * these callbacks, only alias changes update the panel.
     */
    @Override
    public void addChannelsGroups(Collection<String> collection) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> collection) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> map) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> map) {
    }

    /**
     * An empty previous alias means the phrases do not yet contain a name, so the new alias is put
     * in front. Otherwise it replaces the old alias in both phrases.
     */
    @Override
    public void onControllerAliasChanged(String previousAlias, String newAlias) {
        if (previousAlias.equals("")) {
            // добавляем реплики с новым именем контроллера
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(newAlias);
        } else {
            // заменяем в репликах прежнее имя контроллера на новое
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(previousAlias, newAlias);
        }
    }

    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(String newAlias) {
        try {
            // Prepends with a single space. Alias "Hall" and phrase "connected" give "Hall
            // connected". The phrase is not checked for an existing alias.
            String newTagConnected = newAlias + " " + etSpeechTagConnected.getText().toString();
            etSpeechTagConnected.setText(newTagConnected);
            String newTagDisconnected = newAlias + " " + etSpeechTagDisconnected.getText().toString();
            etSpeechTagDisconnected.setText(newTagDisconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(String previousAlias, String newAlias) {
        try {
            previousAlias = previousAlias.trim();
            newAlias = newAlias.trim();
            // The phrase is padded with a space at each end, and the alias is matched with spaces
            // around it, so only whole words are replaced. For previous "Kitchen", new "Hall": "
            // Kitchen connected " becomes " Hall connected ", which trims to "Hall connected".
            // "Kitchenette connected" stays unchanged. A phrase without the old alias only loses
            // its outer whitespace.
            String tempTagConnected = etSpeechTagConnected.getText().toString() + " ";
            String newTagConnected
                    = (" " + tempTagConnected).replace(" " + previousAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagConnected.setText(newTagConnected);
            String tempTagDisconnected = etSpeechTagDisconnected.getText().toString() + " ";
            String newTagDisconnected
                    = (" " + tempTagDisconnected).replace(" " + previousAlias + " ", " " + newAlias + " ").trim();
            etSpeechTagDisconnected.setText(newTagDisconnected);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected() Exception = " + e);
        }
    }

    /**
     * Matches the mode code that getAllControllerParameters packs into the mode parameter.
     */
    @Override
    public int getControllerModeCode() {
        return 0x00;
    }

    @Override
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> map) {
    }

    /**
     * Always false, so callers never wait on this panel for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    // мониторинг расхода электроэнергии для этого контроллера не используется
    private boolean isEnergyMonitorUsed() {
        // Passed into every getTitlesOfSensorsByVisualMode call in this class, so all four spinner
        // lists are built with energy monitoring off.
        return false;
    }
}
