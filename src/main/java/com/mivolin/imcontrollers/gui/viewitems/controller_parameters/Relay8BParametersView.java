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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Relay8BHelper;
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
 * Parameter screen for a controller with eight discrete outputs and five named sensor channels
 * (numbers 8 to 12). It collects three maps for the controller: numeric parameters, string UI
 * parameters and on/off command titles per output.
 */
public class Relay8BParametersView extends ControllerParametersViewBase {

    // логгирование работы
    private final static String TAG = "1m_cRelay8BParametersView";
    private final static String TAG_LOG = "cRelay8BParametersView ";

    private View mainView = null;
    private EditText etNameTemperatureDs18;
    private EditText etNameTemperatureI2c;
    private EditText etNameHumidityI2c;
    private EditText etNameLuminosity;
    private EditText etNamePressure;

    private EditText etSpeechTagConnected;
    private EditText etSpeechTagDisconnected;
    private CheckBox chbSpeechStatus;

    private CheckBox chbInternetControl;
    private CheckBox chbScenarios;

    DiscreteOutputParamsView dOutput = null;


    //
    // конструктор
    //

    public Relay8BParametersView (Context context, LayoutInflater inflater, ViewGroup parentViewGroup,
                                  Controller c, Activity activity) {

        super(context, inflater, parentViewGroup, c, activity);

        // создаем ВСЕ вью, которые тут отображаются (иначе будем кидать NPE)
        dOutput = new DiscreteOutputParamsView(context, inflater, parentViewGroup, c,
                                               0,    // baseNumberParameterType - канал управления
                                               8,    // outsCount - количество выходов
                                               1,    // ChBaseNameType - базовое наименование каналов
                                               true, // enableInit - есть ли поля под initial состояние
                                               -101,    // номер параметра для базового номера канала протокола речи
                                               hardwareParamsDisable);    // параметры аппаратной настройки на экране настройки не отображать

        // Must run after dOutput is built: initViews adds its views to the layout, and the speech
        // visibility setup calls into it.
        initViews();
    }


    private void initViews() {

        ViewGroup v;
        // Inflated without attaching; the next line adds it to this view explicitly.
        v = (ViewGroup)inflater.inflate(R.layout.controller_parameters_view_relay8b, parentViewGroup, false);
        addView(v);
        mainView = v;

        // добавляем в view группу все выходы
        ViewGroup parent = (ViewGroup)mainView.findViewById(R.id.ll_params_relay8b_relays);
        dOutput.addToParentView(parent);

        // параметры установки аппаратных настроек
        if (hardwareParamsDisable) {
            // убираем все, чтобы юзер не мог сбить параметры
            mainView.findViewById(R.id.params_internet_control_container).setVisibility(View.GONE);
            mainView.findViewById(R.id.params_scenarios_container).setVisibility(View.GONE);
        }
        else {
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

        // заменяем шрифты на наши
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mainView);
    }

    //
    // чекбоксы, флаги
    //

    // чекбокс работы с интернетом
    private void initCheckBoxInternetControl() {
        chbInternetControl = (CheckBox) mainView.findViewById(R.id.params_internet_control);

        boolean isInternetControlEnabled = ControllersParametersHelper.isEnableInternetControl(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbInternetControl.setChecked(isInternetControlEnabled);
    }

    // чекбокс работы сценариев
    private void initCheckBoxScenarios() {
        chbScenarios = (CheckBox) mainView.findViewById(R.id.chb_params_scenarios);

        boolean isScenariosEnabled = ControllersParametersHelper.isEnableScenarios(
                ControllersParametersHelper.getValueOfModeParam(controller.getParameters()));

        chbScenarios.setChecked(isScenariosEnabled);
    }

    // чекбокс включения/отключения речи
    private void initCheckBoxSpeech() {
        chbSpeechStatus = (CheckBox) mainView.findViewById(R.id.chb_params_speech);
        boolean speechIsEnable = ControllersParametersHelper.isSpeechEnable(controller.getParameters());
        chbSpeechStatus.setChecked(speechIsEnable);

        // рисуем, не рисуем остальные элементы под ним

        setVisibilityForAllSpeechElements(speechIsEnable ? View.VISIBLE : View.GONE);
        // The listener is attached after the initial setChecked and visibility call. Loading a
        // stored "enabled" state therefore does not show the notification warning.
        chbSpeechStatus
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setVisibilityForAllSpeechElements(isChecked ? View.VISIBLE : View.GONE);

                        // The warning is shown only when speech is switched on, and only if voice
                        // notifications are off in app preferences.
                        if (isChecked) {
                            // речь включается - надо проверить, что уведомления включены, если нет, то вывести по этому поводу сообщение
                            if (!PreferencesHelper.isVoiceNotificationsEnable()) {
                                notifyUserVoiceNotificationsAreDisabled();
                            }
                        }
                    }
                });
    }

    // устанавливает видимость всех виджетов для установки речи
    private void setVisibilityForAllSpeechElements(int visibility) {

        View parent;

        // теги речи соединения
        parent = findViewById(R.id.ll_params_speech_tag_connect_container);
        parent.setVisibility(visibility);
        parent = findViewById(R.id.ll_params_speech_tag_disconnect_container);
        parent.setVisibility(visibility);

        // пояснительный текст над тегами каналов
        findViewById(R.id.tv_params_another_speech_tags_explanation).setVisibility(visibility);

        // выходы
        dOutput.setSpeechTagVisibility(visibility);
    }

    //
    // названия каналов
    //

    // Температура DS18
    private void initNameTemperatureDs18() {
        etNameTemperatureDs18 = (EditText)mainView.findViewById(R.id.params_relay8b_name_temperature_ds18);
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay8b_name_temperature_ds18_label);
        initEtChannelName(8, etNameTemperatureDs18, tv);
    }

    // Температура I2C
    private void initNameTemperatureI2c() {
        etNameTemperatureI2c = (EditText)mainView.findViewById(R.id.params_relay8b_name_temperature_i2c);
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay8b_name_temperature_i2c_label);
        initEtChannelName(9, etNameTemperatureI2c, tv);
    }

    // Влажность
    private void initNameHumidityI2c() {
        etNameHumidityI2c = (EditText)mainView.findViewById(R.id.params_relay8b_name_humidity_i2c);
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay8b_name_humidity_i2c_label);
        initEtChannelName(10, etNameHumidityI2c, tv);
    }

    // Давление
    private void initNamePressure() {
        etNamePressure = (EditText)mainView.findViewById(R.id.params_relay8b_name_pressure);
        TextView tv = (TextView)mainView.findViewById(R.id.params_relay8b_name_pressure_label);
        initEtChannelName(11, etNamePressure, tv);
    }

    // Освещенность
    private void initNameLuminosity() {
        etNameLuminosity = (EditText)mainView.findViewById(R.id.params_relay8b_name_luminosity);
        TextView tv = (TextView) mainView.findViewById(R.id.params_relay8b_name_luminosity_label);
        initEtChannelName(12, etNameLuminosity, tv);
    }

    // базовый метод для всех остальных методов по инициализации
    // EditText для ввода названий каналов
    private void initEtChannelName(int baseNumberOfChannel, EditText et, TextView label) {
        try {
            String sDefaultNameChannel = Relay8BHelper.getDefaultChannelName(baseNumberOfChannel);
            // Falls back to the default channel name when there is no controller, no such channel,
            // or the channel has no name. The label always shows the default name, so the user can
            // see which channel the field belongs to.
            Channel ch = (controller == null)? null : controller.getChannel(baseNumberOfChannel);
            String sNameChannel = (ch == null) ? sDefaultNameChannel : ch.getName();
            if (sNameChannel == null)
                sNameChannel = sDefaultNameChannel;
            et.setText(sNameChannel);
            label.setText(AppCore.getContext().getString(R.string.controllers_channel_name_label_with_channel, sDefaultNameChannel));
        }
        catch (Exception e) {
            // On any failure the field is left empty rather than holding a partial value.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initEtChannelName() Exception = " + e);
            et.setText("");
        }

        // снятие фокуса с поля - скрываем клавиатуру
        et.setOnFocusChangeListener(etFocusChangeListener);
    }

    //
    // речь
    //

    // Speech tag соединения
    private void initEditTextSpeechTagConnected() {
        etSpeechTagConnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_connect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, controller.getParameters());
        // если параметра нет или он состоит из одних пробелов - подставляем тег по умолчанию
        etSpeechTagConnected.setText( (param != null && (!param.getTitle().equals("     "))) ? param.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_connected));
    }

    // Speech tag отсоединения
    private void initEditTextSpeechTagDisconnected() {
        etSpeechTagDisconnected = (EditText)mainView.findViewById(R.id.et_params_speech_tag_disconnect);
        ControllersParameter param = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, controller.getParameters());
        // Same rule as the connect tag: a missing parameter or a five-space title falls back to
        // alias plus the "disconnected" suffix.
        etSpeechTagDisconnected.setText( (param != null && (!param.getTitle().equals("     "))) ? param.getTitle() : controller.getAlias() + " " + AppCore.getContext().getString(R.string.speech_tag_disconnected));
    }

    //
    // Общие методы
    //

    @Override
    public String whyBanApplyParams () {
        // ограничений на примнение см. нет
        return "";
    }

    /**
     * Controls are filled from the parameters already held by the controller object, so nothing
     * needs to arrive first.
     */
    @Override
    public boolean isWaitingForReceiveParams () {
        // ждать получения пар-ров не нужно, контролы инициализируются сразу
        return false;
    }

    @Override
    public int getControllerModeCode () {
        // режим не используется, поэтому 0
        return 0;
    }

    // создает список всех параметров
    @Override
    public Map<Integer,Integer> getAllControllerParameters() {
        // With hardware settings hidden, the two checkboxes are never initialised. Returning early
        // here keeps getFlagsByte from reading them, so no numeric parameters are sent at all.
        if (hardwareParamsDisable)
            return new HashMap<Integer,Integer>();

        HashMap<Integer,Integer> mapParams = new HashMap<Integer,Integer>();
        int i, index;

        // mode (байт + байт флагов)
        mapParams.put( ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, getModeAndFlags(0) );

        // параметры всех выходов, обычные выходы
        mapParams.put( 1, dOutput.getOutTypeValue() );
        mapParams.put( 2, dOutput.getOutInitValue() );
        mapParams.put( 3, dOutput.getOutInitLastValue() );

        // задержки включения/выключения каждого выхода
        for (i=0; i<8; i++) {
            // Each output takes two consecutive keys after the three shared ones: output 0 uses 4
            // (on delay) and 5 (off delay), output 7 uses 18 and 19. Keys 0 to 19 are all used.
            index = 4 + (i*2);
            mapParams.put( index, dOutput.getOutDelayOnValue(i) );
            mapParams.put( index + 1,  dOutput.getOutDelayOffValue(i) );
        }

        return mapParams;
    }


    // создает список всех не числовых значений
    @Override
    public Map<Integer, String> getAllUiParameters() {
        HashMap<Integer, String> mapParams = new HashMap<Integer, String>();
        int i;

        // сначала названия выходов: -1, -2, ... для каждого выхода
        for (i=0; i<8; i++) {
            // Output names use keys -1 to -8 for outputs 0 to 7.
            mapParams.put(-1 - i, dOutput.getOutName(i));
        }

        // названия температурных, влажностных и других каналов
        mapParams.put( -17, getTemperatureName_Ds18() );
        mapParams.put( -18, getTemperatureName_I2c() );
        mapParams.put( -19, getHumidityName_I2c() );
        mapParams.put( -20, getPressureName() );
        mapParams.put( -21, getLuminosityName() );

        // флаг вкл/выкл речи
        mapParams.put( ControllersParametersHelper.PARAM_NUMBER_SPEECH_STATUS, getParamValueSpeechEnable() );

        // Теги констатации нормальности контроллера при его подключении и отключении
        mapParams.putAll( getSpeechTagsOfConnection());

        // Теги для выходов
        mapParams.putAll( getSpeechTagsOfChannels() );

        return mapParams;
    }


    // создает список всех команд
    @Override
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        HashMap<Integer, ArrayList<String>> mapParams = new HashMap<Integer, ArrayList<String>>();

        // Command titles are keyed by output index 0 to 7.
        for (int i=0; i<8; i++) {
            mapParams.put( i, getChOutCommandsTitlesUsualMode(i) );
        }

        return mapParams;
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapParams) {}

    //
    // геттеры
    //

    // каналов с перечислимыми значениями нет - возвращаем пустой список
    @Override
    public LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str () {
        return new LinkedHashMap<Integer,ArrayList<ChannelAllowableValue>>();
    }


    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapChannels) {
        // каналы не меняем, у нас таких вообще нет
    }

    @Override
    public void addChannelsGroups(Collection<String> newGroups) {
        // группы каналов не меняем, нет тут у нас таких
    }

    @Override
    public void removeChannelsGroups(Collection<String> removedGroups) {
        // группы каналов не меняем, нет тут у нас таких
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapTime) {
        // мы время не меняем
    }

    // при изменении алиаса, нужно скорректировать его в классах голосовых тегов
    @Override
    public void onControllerAliasChanged(String prevAlias, String newAlias) {
        // An empty previous alias means the controller is being named for the first time, so the
        // alias is prepended. Otherwise the old word is swapped for the new one.
        if (prevAlias.equals("")) {
            // первичная установка имени контроллера во время создания - добавляем его в начало всех голосовых тегов для каждого канала
            addNewAliasToSpeechTags(newAlias);
        } else
            // заменяем старый псевдоним на новый во всех голосовых тегах
            replacePrevAliasByNewAliasInSpeechTags(prevAlias, newAlias);
    }

    private void addNewAliasToSpeechTags(String newAlias) {
        try {
            // Теги констатации нормальности контроллера при его подключении и отключении
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, newAlias);
            addNewAliasToSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, newAlias);

            // Теги для выходов
            for (int i=0; i < 8; i++) {
                // Prepends the alias and one space to every output tag. On a later rename, the
                // whole-word replace can then find it.
                dOutput.setSpeechTagOutOn( i, newAlias + " " + dOutput.getSpeechTagOutOn(i) );
                dOutput.setSpeechTagOutOff( i, newAlias + " " + dOutput.getSpeechTagOutOff(i) );
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "addNewAliasToSpeechTags()" + " Exception = " + e);
        }
    }

    // установить новый Alias в Speech Tags
    private void addNewAliasToSpeechTagsOfConnectedAndDisconnected(EditText et, String newAlias) {
        // Prepends the alias and one space, keeping the single-space separation the replace path
        // relies on.
        et.setText( newAlias + " " + et.getText().toString() );
    }

    private void replacePrevAliasByNewAliasInSpeechTags (String prevAlias, String newAlias) {
        try {
            // Trimmed so the space-padded match in the replace helpers lines up with single-spaced
            // tags.
            prevAlias = prevAlias.trim();
            newAlias = newAlias.trim();

            // Теги констатации нормальности контроллера при его подключении и отключении
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagConnected, prevAlias, newAlias);
            replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(etSpeechTagDisconnected, prevAlias, newAlias);

            // Теги для выходов
            for (int i=0; i < 8; i++) {
                // Same whole-word replacement as for the connect/disconnect tags, applied to each
                // output's on and off tag.
                dOutput.setSpeechTagOutOn( i, (" " + dOutput.getSpeechTagOutOn(i) + " ").replace(" " + prevAlias + " ",  " " + newAlias + " ").trim() );
                dOutput.setSpeechTagOutOff( i, (" " + dOutput.getSpeechTagOutOff(i) + " ").replace(" " + prevAlias + " ",  " " + newAlias + " ").trim() );
            }
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "replacePrevAliasByNewAliasInSpeechTags()" + " Exception = " + e);
        }
    }

    // заменить Проба 1 на Блин 1 (аналогично с конца с уловием, что между словами только один пробел)
    private void replacePrevAliasByNewAliasInSpeechTagsOfConnectedAndDisconnected(EditText et, String prevAlias, String newAlias) {

        // Padding both ends with a space lets the alias match only as a whole word, including at
        // the start or end of the tag. With prevAlias "Kitchen" and newAlias "Hall", "Kitchen on"
        // becomes " Kitchen on ", then " Hall on ", then "Hall on". "Kitchen2 on" is left
        // unchanged.
        et.setText( (" " + et.getText().toString() + " ").replace(" " + prevAlias + " ",  " " + newAlias + " ").trim() );
    }


    //
    // методы для получения значений UI полей, для инициализации перем, для инициализации параметра контроллера
    //

    private int getModeAndFlags(int mode) {

        // байт параметра
        byte modeByte = ControllersParametersHelper.getModeByte(mode);
        // Sensor-type bits are always written as 0 here; this screen has no control for them.
        modeByte = ControllersParametersHelper.addSensorTypeBitsToModeByte(modeByte, (byte)0); // биты для типа датчика, сами не устанавливаем

        // байт флагов
        byte flags = getFlagsByte();

        // Packs the mode byte and the flags byte into one int, in this array order. Swapping the
        // elements changes which byte the controller reads as flags.
        return Converter.byteArrayToInt(new byte[]{modeByte, flags}, false);
    }

    // возвращает байт флагов контроллера, все флаги, имеющие отношение ко всем режимам
    private byte getFlagsByte() {
        byte flags = 0;
        // The helpers store "disable" flags, so each checkbox value is inverted: a checked box
        // leaves its bit clear.
        flags = ControllersParametersHelper.addInternetControlDisableFlagToFlagsByte(flags, !chbInternetControl.isChecked());
        flags = ControllersParametersHelper.addScenariosDisableFlagToFlagsByte(flags, !chbScenarios.isChecked());
        return flags;
    }

    // создание массива каналов команд для каналов, работающих в обычном режиме
    private ArrayList<String> getChOutCommandsTitlesUsualMode (int outNumber) {

        ArrayList<String> listChCommandTitles = new ArrayList<String>();
        try {
            // всегда 2 - обратимы, первая ВКЛ, вторая ВЫКЛ
            listChCommandTitles.add( dOutput.getCommandOutOn(outNumber) );
            listChCommandTitles.add( dOutput.getCommandOutOff(outNumber) );
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChOut" + outNumber + "CommandsTitlesUsualMode()" + " Exception = " + e);
        }

        return listChCommandTitles;
    }

    //
    // методы получения UI значений, всех, и для создания списка UI настроек
    //

    // названия каналов с получением дефолтного название на исключение
    private String getChannelNameFromEditText (int numberChannel, EditText et) {
        // On failure the saved name becomes the channel's default name, so an empty or broken
        // field never produces a missing map entry.
        try {
            return et.getText().toString();
        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "getChannelNameFromEditText()" + " Exception = " + e);
            return Relay8BHelper.getDefaultChannelName(numberChannel);
        }
    }

    private String getTemperatureName_Ds18() {
        return getChannelNameFromEditText(8, etNameTemperatureDs18);
    }

    private String getTemperatureName_I2c() {
        return getChannelNameFromEditText(9, etNameTemperatureI2c);
    }

    private String getHumidityName_I2c() {
        return getChannelNameFromEditText(10, etNameHumidityI2c);
    }

    private String getPressureName() {
        return getChannelNameFromEditText(11, etNamePressure);
    }

    private String getLuminosityName() {
        return getChannelNameFromEditText(12, etNameLuminosity);
    }

    // собирает теги для всех выходов
    private Map<Integer, String> getSpeechTagsOfChannels () {
        HashMap<Integer, String> mapValues = new HashMap<Integer, String>();

        for (int i=0; i < 8; i++ ) {
            // Output speech tags start at -101, the base number handed to
            // DiscreteOutputParamsView, and take two keys each. Output 0 uses -101 (on) and -102
            // (off), output 7 uses -115 and -116.
            mapValues.put( -101 - (i*2), dOutput.getSpeechTagOutOn(i) );
            mapValues.put( -102 - (i*2), dOutput.getSpeechTagOutOff(i) );
        }

        return mapValues;
    }

    // вернуть текущее значение для параметра speech_enable
    private String getParamValueSpeechEnable() {
        // Stored as a string under key -100, not as a boolean.
        return chbSpeechStatus.isChecked() ? "speech_enable" : "speech_disable";
    }

    // хэш все Speech tag
    private Map<Integer, String> getSpeechTagsOfConnection() {

        HashMap<Integer, String> mapValues = new HashMap<Integer, String>();

        // Key -99 holds the connect tag and -98 the disconnect tag, the same keys used when
        // loading them.
        mapValues.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_CONNECTED, getSpeechTagConnected() );
        mapValues.put(ControllersParametersHelper.PARAM_NUMBER_SPEECH_TAG_DISCONNECTED, getSpeechTagDisconnected() );

        return mapValues;
    }

    // Speech tag соединения
    private String getSpeechTagConnected() {
        return etSpeechTagConnected.getText().toString();
    }

    // Speech tag отсоединения
    private String getSpeechTagDisconnected() {
        return etSpeechTagDisconnected.getText().toString();
    }
}
