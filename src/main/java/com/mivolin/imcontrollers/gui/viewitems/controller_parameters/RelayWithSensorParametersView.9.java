package com.mivolin.imcontrollers.gui.viewitems.controller_parameters;
import android.content.res.Resources;
import android.widget.EditText;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.allowable_values.ChannelAllowableValue;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Параметры контроллера cRelayWithSensor: речевые теги и названия команд каналов
 * для режимов Relay, Regulator, Motion, Door и Watering
 */
public class RelayWithSensorParametersView extends ControllerParametersViewBase {

    //данные
    private Resources r;
    private EditText etSpeechTagConnected;//Речевой тег подключения контроллера
    private EditText etSpeechTagDisconnected;//Речевой тег отключения контроллера
    /**
     * The latest alias exactly as passed to onControllerAliasChanged.
     */
    private String controllerAlias;
    /**
     * Values follow the switch cases: 0 Relay, 1 Regulator, 2 Motion, 3 Door, 4 Watering. The mode
     * selects which tags alias changes touch and whether command titles exist.
     */
    private int mMode = 0;//Текущий режим контролера (0 - Relay)

    //параметры режим Relay:
    private EditText etOutChannelCommandOnModeRelay;//Название команды включения канала OUT
    private EditText etOutChannelCommandOffModeRelay;//Название команды отключения канала OUT
    private EditText etInButtonCommandActiveModeRelay;//Название команды активации канала BUTTON
    private EditText etInButtonCommandInactiveModeRelay;//Название команды деактивации канала BUTTON
    private EditText etInChannelCommandActiveModeRelay;//Название команды активации канала IN
    private EditText etInChannelCommandInactiveModeRelay;//Название команды деактивации канала IN
    private EditText etIn2ChannelCommandActiveModeRelay;//Название команды активации канала IN2
    private EditText etIn2ChannelCommandInactiveModeRelay;//Название команды деактивации канала IN2
    private EditText etSpeechTagOutOnRelay;//Речевой тег включения канала OUT
    private EditText etSpeechTagOutOffRelay;//Речевой тег отключения канала OUT
    private EditText etSpeechTagInButtonOnRelay;//Речевой тег включения канала BUTTON
    private EditText etSpeechTagInButtonOffRelay;//Речевой тег отключения канала BUTTON

    //параметры режим Regulator:
    private EditText etSpeechTagOutOnRegulator;//Речевой тег включения канала OUT
    private EditText etSpeechTagOutOffRegulator;//Речевой тег отключения канала OUT

    //параметры режим Motion Detector:
    private EditText etSpeechTagOutOnMotion;//Речевой тег включения канала OUT
    private EditText etSpeechTagOutOffMotion;//Речевой тег отключения канала OUT
    private EditText etSpeechTagInOnMotion;//Речевой тег включения канала IN
    private EditText etSpeechTagInOffMotion;//Речевой тег отключения канала IN

    //параметры режим Door Sensor:
    private EditText etSpeechTagOutOnDoor;//Речевой тег включения канала OUT
    private EditText etSpeechTagOutOffDoor;//Речевой тег отключения канала OUT
    private EditText etSpeechTagInOnDoor;//Речевой тег включения канала IN
    private EditText etSpeechTagInOffDoor;//Речевой тег отключения канала IN

    //параметры режим Watering:
    private EditText etSpeechTagOutOnWatering;//Речевой тег включения канала OUT
    private EditText etSpeechTagOutOffWatering;//Речевой тег отключения канала OUT
    private EditText etSpeechTagInOnWatering;//Речевой тег включения канала IN
    private EditText etSpeechTagInOffWatering;//Речевой тег отключения канала IN

    //возвращает речевые теги режима Watering ( ключ <-> речевой тег )
    private Map<Integer, String> getSpeechTagsOfChannelsWatering() {
        // Each getter returns "" for a null field, so the map always holds all four keys with
        // non-null values.
        Map<Integer, String> hashMap0 = new HashMap<>();

        hashMap0.put(-101, getSpeechTagOutOnWatering());
        hashMap0.put(-102, getSpeechTagOutOffWatering());
        hashMap0.put(-109, getSpeechTagInOnWatering());
        hashMap0.put(-110, getSpeechTagInOffWatering());

        return hashMap0;
    }

    //возвращает имена каналов контроллера
    // ( ключ <-> имя канала )
    private Map<Integer, String> getAllPrevStoredCommandsTitles() {
        // Keys are negative ids, not channel numbers: -1 OUT (channel 0), -2 BUTTON (channel 1),
        // -3 IN1 (channel 2), -16 IN2, -4 channel 3, -5 channel 4.
        Map<Integer, String> lastStoredCommandTitles = new HashMap<>();

        //OUT CHANNEL
        String channelName = "";
        // channelName is reassigned in both branches of every block, so no name carries over from
        // one channel to the next.
        Channel ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_out);
        }
        lastStoredCommandTitles.put(-1, channelName);

        //IN1 CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_in1);
        }
        lastStoredCommandTitles.put(-3, channelName);

        //IN2 CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), getNumberOfChannelIn2());
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_in2);
        }
        lastStoredCommandTitles.put(-16, channelName);

        //BUTTON CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем имя из ресурсов
        else {
            channelName = r.getString(R.string.controllers_channel_button);
        }
        lastStoredCommandTitles.put(-2, channelName);

        //POWERSUM CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 3);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем единицу измерения из ресурсов
        else {
            channelName = r.getString(R.string.unit_label_kw_h);
        }
        lastStoredCommandTitles.put(-4, channelName);

        //POWER CHANNEL
        ch = ChannelsHelper.getChannelByNumb(controller.getChannels(), 4);
        //если канал имеет имя его записываем
        if (ch != null && ch.getName() != null) {
            channelName = ch.getName();//имя канала
        }
        //если имени канала нет то используем единицу измерения из ресурсов
        else {
            channelName = r.getString(R.string.unit_label_w);
        }
        lastStoredCommandTitles.put(-5, channelName);


        return lastStoredCommandTitles;
    }


    /**
     * Returns 0 whatever mMode holds.
     */
    @Override
    public int getControllerModeCode() {
        return 0;
    }

    /**
     * No-op: this view keeps no channel groups.
     */
    @Override
    public void addChannelsGroups(Collection<String> group_names) {

    }

    /**
     * No-op, like addChannelsGroups.
     */
    @Override
    public void removeChannelsGroups(Collection<String> group_names) {

    }


    /**
     * Only mode 0 has command titles. Modes 1–4 and unknown values get a fresh empty map on every
     * call.
     */
    @Override
    //получам названия всех текущих команд контроллера
    public Map<Integer, ArrayList<String>> getAllCommandsTitles() {
        //команды есть только в режиме Relay
        switch (mMode) {
            case 0: {
                return getAllCommandsTitlesForModeRelay();
            }
            case 1: {
                return new HashMap<>();
            }
            case 2: {
                return new HashMap<>();
            }
            case 3: {
                return new HashMap<>();
            }
            case 4: {
                return new HashMap<>();
            }
        }

        return new HashMap<>();
    }

    /**
     * Always empty: no allowable values are reported for these channels.
     */
    @Override
    //возвращает текущие допустимые значения каналов контроллера
    //( Id канала <-> список допустимых значений)
    public LinkedHashMap<Integer, ArrayList<ChannelAllowableValue>> getAllowableValuesOfChannels_Str() {
        return new LinkedHashMap<>();
    }

    @Override
    //Alias контроллера изменился
    public void onControllerAliasChanged(String oldAlias, String newAlias) {
        // Stored before any tag is touched, and untrimmed, so it is kept even when a tag update
        // fails.
        this.controllerAlias = newAlias;

        //первая установка alias контроллера
        if (oldAlias.equals("")) {
            addNewAliasToSpeechTags(newAlias);
        }
        //переустановка нового alias контроллера
        else {
            replacePrevAliasByNewAliasInSpeechTags(oldAlias, newAlias);
        }
    }

    /**
     * Always false, so callers never wait on this view for parameters.
     */
    @Override
    public boolean isWaitingForReceiveParams() {
        return false;
    }

    /**
     * Always empty, so this view never bans applying parameters.
     */
    @Override
    //причина запрета применения параметров (пустая строка - запрета нет)
    public String whyBanApplyParams() {
        return "";
    }

    /**
     * Controller time is ignored by this view.
     */
    @Override
    //обрабатывает получение времени контроллера
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receivedTimes) {
    }

    /**
     * Channel state changes are ignored; names read by getAllPrevStoredCommandsTitles come
     * straight from the controller.
     */
    @Override
    //обрабатывает изменения значений каналов контроллера
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> data) {
    }

    /**
     * Parameter changes are ignored; the fields keep whatever the user typed.
     */
    @Override
    //обрабатывает изменения параметров контроллера
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> eventData) {

    }

    /***************************************** Вспомогательные методы ********************************************/

    /*
     * Первая установка alias контроллера:
     * alias добавляется в начало речевых тегов текущего режима
     */
    private void addNewAliasToSpeechTags(String newAlias) {
        try {

            // Connected and disconnected tags get the alias in every mode; only the tags below
            // depend on mMode. The alias and a space are prepended even to an empty field, so
            // "Lamp" gives "Lamp " with a trailing space.
            etSpeechTagConnected.setText(newAlias + " " + etSpeechTagConnected.getText().toString());
            etSpeechTagDisconnected.setText(newAlias + " " + etSpeechTagDisconnected.getText().toString());

            // Only the current mode's tags are changed; tags of the other modes keep their text.
            // For an mMode outside 0–4, no mode tag changes.
            switch (mMode) {
                case 0: {//Relay
                    etSpeechTagOutOnRelay.setText(newAlias + " " + etSpeechTagOutOnRelay.getText().toString());
                    etSpeechTagOutOffRelay.setText(newAlias + " " + etSpeechTagOutOffRelay.getText().toString());

                    etSpeechTagInButtonOnRelay.setText(newAlias + " " + etSpeechTagInButtonOnRelay.getText().toString());
                    etSpeechTagInButtonOffRelay.setText(newAlias + " " + etSpeechTagInButtonOffRelay.getText().toString());

                    break;
                }
                case 1: {//Regulator
                    etSpeechTagOutOnRegulator.setText(newAlias + " " + etSpeechTagOutOnRegulator.getText().toString());
                    etSpeechTagOutOffRegulator.setText(newAlias + " " + etSpeechTagOutOffRegulator.getText().toString());

                    break;
                }
                case 2: {//Motion
                    etSpeechTagOutOnMotion.setText(newAlias + " " + etSpeechTagOutOnMotion.getText().toString());
                    etSpeechTagOutOffMotion.setText(newAlias + " " + etSpeechTagOutOffMotion.getText().toString());

                    etSpeechTagInOnMotion.setText(newAlias + " " + etSpeechTagInOnMotion.getText().toString());
                    etSpeechTagInOffMotion.setText(newAlias + " " + etSpeechTagInOffMotion.getText().toString());
                    break;
                }
                case 3: {//Door
                    etSpeechTagOutOnDoor.setText(newAlias + " " + etSpeechTagOutOnDoor.getText().toString());
                    etSpeechTagOutOffDoor.setText(newAlias + " " + etSpeechTagOutOffDoor.getText().toString());

                    etSpeechTagInOnDoor.setText(newAlias + " " + etSpeechTagInOnDoor.getText().toString());
                    etSpeechTagInOffDoor.setText(newAlias + " " + etSpeechTagInOffDoor.getText().toString());
                    break;
                }
                // This is the last case, so the missing break has no effect. A case added below it
                // would need one.
                case 4: {//Watering
                    etSpeechTagOutOnWatering.setText(newAlias + " " + etSpeechTagOutOnWatering.getText().toString());
                    etSpeechTagOutOffWatering.setText(newAlias + " " + etSpeechTagOutOffWatering.getText().toString());

                    etSpeechTagInOnWatering.setText(newAlias + " " + etSpeechTagInOnWatering.getText().toString());
                    etSpeechTagInOffWatering.setText(newAlias + " " + etSpeechTagInOffWatering.getText().toString());
                }
            }


        } catch (Exception e) {
            // The exception is logged and swallowed. Fields set before it keep their new text, so
            // an update can be partial.
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView addNewAliasToSpeechTags() Exception = " + e);
        }
    }

    /*
     * Смена alias контроллера:
     * прежний alias заменяется новым в речевых тегах текущего режима
     */
    private void replacePrevAliasByNewAliasInSpeechTags(String oldAlias, String newAlias) {
        try {
            // Both aliases are trimmed so stray spaces around them do not stop the space-bounded
            // match. controllerAlias still keeps the untrimmed value.
            oldAlias = oldAlias.trim();
            newAlias = newAlias.trim();

            String speech_tag = "";

            //connected Speech tag
            speech_tag = (" " + etSpeechTagConnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
            // Trim removes the padding added above, and also any leading or trailing spaces the
            // user typed. Adjacent repeats share one space, so "lamp lamp" becomes "hall lamp".
            speech_tag = speech_tag.trim();
            etSpeechTagConnected.setText(speech_tag);

            //disconnected Speech tag
            speech_tag = (" " + etSpeechTagDisconnected.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
            speech_tag = speech_tag.trim();
            etSpeechTagDisconnected.setText(speech_tag);

            // As in addNewAliasToSpeechTags, only the current mode's tags get the new alias.
            switch (mMode) {
                case 0: {//Relay
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnRelay.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffRelay.setText(speech_tag);


                    //speech tag of In Button On channel
                    speech_tag = (" " + etSpeechTagInButtonOnRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInButtonOnRelay.setText(speech_tag);

                    //speech tag of In Button Off channel
                    speech_tag = (" " + etSpeechTagInButtonOffRelay.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInButtonOffRelay.setText(speech_tag);
                    break;
                }
                case 1: {//Regulator

                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnRegulator.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnRegulator.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffRegulator.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffRegulator.setText(speech_tag);
                    break;
                }
                case 2: {//Motion
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnMotion.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffMotion.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnMotion.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffMotion.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffMotion.setText(speech_tag);

                    break;
                }
                case 3: {//Door
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnDoor.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffDoor.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnDoor.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffDoor.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffDoor.setText(speech_tag);
                    break;
                }
                case 4: {//Watering
                    //Out
                    //speech tag of Out On channel
                    speech_tag = (" " + etSpeechTagOutOnWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOnWatering.setText(speech_tag);

                    //speech tag of Out Off channel
                    speech_tag = (" " + etSpeechTagOutOffWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagOutOffWatering.setText(speech_tag);

                    //In
                    //speech tag of In On channel
                    speech_tag = (" " + etSpeechTagInOnWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOnWatering.setText(speech_tag);

                    //speech tag of In Off channel
                    speech_tag = (" " + etSpeechTagInOffWatering.getText().toString() + " ").replace(" " + oldAlias + " ", " " + newAlias + " ");
                    speech_tag = speech_tag.trim();
                    etSpeechTagInOffWatering.setText(speech_tag);
                }

            }

        } catch (Exception e) {
            // The exception is logged and swallowed. Tags already rewritten keep the new alias, so
            // an update can be partial.
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView replacePrevAliasByNewAliasInSpeechTags() Exception = " + e);
        }
    }

    /*
     * Возвращает названия команд каналов в режиме Relay
     * <channel id, command titles>
     */
    private Map<Integer, ArrayList<String>> getAllCommandsTitlesForModeRelay() {
        //<channel id, command titles>
        Map<Integer, ArrayList<String>> commandsTitles = new HashMap<>();

        //команды над каналом OUT
        commandsTitles.put(0, getOutChannelCommandsTitlesModeRelay());

        //команды над каналом BUTTON
        commandsTitles.put(1, getInButtonCommandsTitlesModeRelay());

        //команды над каналом IN
        commandsTitles.put(2, getInChannelCommandsTitlesModeRelay());

        //команды над каналом IN2
        commandsTitles.put(getNumberOfChannelIn2(), getIn2ChannelCommandsTitlesModeRelay());

        // Keys are channel numbers: 0 OUT, 1 BUTTON, 2 IN, and the IN2 number from
        // getNumberOfChannelIn2(). If that number is 0, 1 or 2, its list replaces the earlier
        // entry.
        return commandsTitles;
    }


    /**
     * The list holds two titles, on first and off second. On any exception an empty list is
     * returned, never null.
     */
    private ArrayList<String> getOutChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etOutChannelCommandOnModeRelay.getText().toString());
            list.add(etOutChannelCommandOffModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getOutChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Two titles, active first and inactive second. On an exception the list is empty.
     */
    private ArrayList<String> getInButtonCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etInButtonCommandActiveModeRelay.getText().toString());
            list.add(etInButtonCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getInButtonCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Two titles, active first and inactive second. On an exception the list is empty.
     */
    private ArrayList<String> getInChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etInChannelCommandActiveModeRelay.getText().toString());
            list.add(etInChannelCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getInChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /**
     * Two titles, active first and inactive second. On an exception the list is empty.
     */
    private ArrayList<String> getIn2ChannelCommandsTitlesModeRelay() {
        try {
            ArrayList<String> list = new ArrayList<>();

            list.add(etIn2ChannelCommandActiveModeRelay.getText().toString());
            list.add(etIn2ChannelCommandInactiveModeRelay.getText().toString());

            return list;

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog("cRelayWithSensorParametersView getIn2ChannelCommandsTitlesModeRelay() Exception = " + e);
            return new ArrayList<>();
        }
    }

    /********************************************* Геттеры речевых тегов ****************************/

    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnMotion() {
        // A null field yields "" rather than an exception. The same holds for every tag getter
        // below.
        if (etSpeechTagOutOnMotion == null) {
            return "";
        }
        return etSpeechTagOutOnMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffMotion() {
        if (etSpeechTagOutOffMotion == null) {
            return "";
        }
        return etSpeechTagOutOffMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnMotion() {
        if (etSpeechTagInOnMotion == null) {
            return "";
        }
        return etSpeechTagInOnMotion.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffMotion() {
        if (etSpeechTagInOffMotion == null) {
            return "";
        }
        return etSpeechTagInOffMotion.getText().toString();
    }


    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnDoor() {
        if (etSpeechTagOutOnDoor == null) {
            return "";
        }
        return etSpeechTagOutOnDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffDoor() {
        if (etSpeechTagOutOffDoor == null) {
            return "";
        }
        return etSpeechTagOutOffDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnDoor() {
        if (etSpeechTagInOnDoor == null) {
            return "";
        }
        return etSpeechTagInOnDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffDoor() {
        if (etSpeechTagInOffDoor == null) {
            return "";
        }
        return etSpeechTagInOffDoor.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, включить
    private String getSpeechTagOutOnWatering() {
        if (etSpeechTagOutOnWatering == null) {
            return "";
        }
        return etSpeechTagOutOnWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала OUT, отключить
    private String getSpeechTagOutOffWatering() {
        if (etSpeechTagOutOffWatering == null) {
            return "";
        }
        return etSpeechTagOutOffWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, включить
    private String getSpeechTagInOnWatering() {
        if (etSpeechTagInOnWatering == null) {
            return "";
        }
        return etSpeechTagInOnWatering.getText().toString();
    }

    //возвращает текущий речевой тег канала IN, отключить
    private String getSpeechTagInOffWatering() {
        if (etSpeechTagInOffWatering == null) {
            return "";
        }
        return etSpeechTagInOffWatering.getText().toString();
    }

}
