/*
 * Builds and drives a direct-control card for a one-output relay controller: an On button, an Off
 * button, a countdown label and up to three sensor readouts. The constructor runs initObjects and
 * then initViews, which inflates the layout, wires the button listeners, and fills in channel
 * names, command aliases and sensor visibility. It then applies the current enabled state and, if
 * the controller is active with channels, its current channel values. After that, the owner pushes
 * updates through onControllerStateChanged and onChannelStateChanged, and button presses are
 * forwarded to outListener as channel-0 value changes. Sensor handling depends on the type of
 * controllerIn: RelaySonoffT1_1 variants format channels 1 to 3 through the mode parameter, while
 * MILLSW10 shows channel 2 as a temperature in the third label.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllerType;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RelaySwitch1ControllingView extends ControllingView {
    private static final String TAG = "1m_" + "cSwitch1ControllingView";
    private static final String TAG_LOG = "cSwitch1ControllingView ";

    /**
     * Marker for a sensor label that holds no reading. setVisibilitySensorContainer compares the
     * label texts against it, and onControllerStateChanged clears labels to an empty string, which
     * matches it.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    //---------------------------------------------------------------------------------------------
    private Controller controllerIn;

    //Views objects
    private View mainView;

    /**
     * The On button always exists. The Off button is hidden for impulse or missing output
     * channels, and the On click handler reads that visibility to decide between sending 1 and
     * toggling.
     */
    private View chOutOn;
    private View chOutOff;

    /**
     * Shown only while channel 0 carries the countdown flag bit, with text derived from the
     * channel value.
     */
    private TextView countdownOut;

    /**
     * The sensor container and its three labels are assigned in initViewsOfSensors. Anything
     * touching them must run after initViews.
     */
    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    //Utils objects
    private Resources resources;
    /**
     * Set once in initObjects and used whenever sensor label colours switch between enabled and
     * disabled looks.
     */
    private int textColorDisable;
    private int textColorMain;

    /**
     * Null means no state has been applied yet, so the first onControllerStateChanged call always
     * updates the views. onChannelStateChanged sets it to true directly, without touching the
     * views.
     */
    private Boolean curStateEnable = null;

    //---------------------------------------------------------------------------------------------
    public RelaySwitch1ControllingView(
            Context context,
            MainActivity mainActivity,
            LayoutInflater inflaterIn,
            ViewGroup parentViewGroup,
            Controller controllerIn,
            IDirectControlListener outListenerIn,
            boolean needRecreateAfterParamChanging
    ) {
        // The base class is expected to supply inflater, parentViewGroup, mControllerIdentifier
        // and outListener, which the methods below use.
        super(
                context,
                mainActivity,
                inflaterIn,
                parentViewGroup,
                controllerIn,
                outListenerIn,
                needRecreateAfterParamChanging
        );

        // Kept for its type, which selects the sensor branches. Most live values are instead
        // looked up again through ControllersManager by mControllerIdentifier.
        this.controllerIn = controllerIn;

        //----------------------------------------
        initObjects();
        // Must follow initObjects, because initChannelsNames and setCommandName read resources and
        // the sensor code uses the text colours.
        initViews();

        boolean isEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Runs after initViews, because it touches the button and sensor views. curStateEnable is
        // still null here, so this call is never skipped.
        onControllerStateChanged(isEnable);

        if (isEnable) {
            HashMap<ControllerIdentifier, ArrayList<Channel>> newChannels = new HashMap<>();
            // Wraps controllerIn's own channels in a map keyed by this identifier, so the initial
            // fill goes through the same path as live updates.
            newChannels.put(mControllerIdentifier, controllerIn.getChannels());
            onChannelStateChanged(newChannels);
        }
    }

    @Override
    public void onControllerStateChanged(boolean isEnable) {
        // Repeated notifications with an unchanged value are ignored. For example, false followed
        // by false returns on the second call. A true arriving after onChannelStateChanged has
        // already set the flag is also skipped.
        if (curStateEnable != null && curStateEnable == isEnable) {
            return;
        } else {
            curStateEnable = isEnable;
        }

        //----------------------------------------
        chOutOn.setEnabled(isEnable);
        chOutOff.setEnabled(isEnable);

        // For Sonoff T1 types the sensor labels are greyed out when disabled. Their text is also
        // cleared, so setVisibilitySensorContainer later sees them as empty and can hide the
        // container.
        if (controllerIn.getType() == ControllerType.RelaySonoffT1_1 || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP) {
            llSensors.setEnabled(isEnable);
            tvSensor1.setTextColor(isEnable ? textColorMain : textColorDisable);
            tvSensor2.setTextColor(isEnable ? textColorMain : textColorDisable);
            tvSensor3.setTextColor(isEnable ? textColorMain : textColorDisable);
            if (isEnable == false) {
                tvSensor1.setText("");
                tvSensor2.setText("");
                tvSensor3.setText("");
            }
        }

        // MILLSW10 keeps its sensor container enabled and tvSensor2 in the main colour whatever
        // isEnable is.
        if (controllerIn.getType() == ControllerType.MILLSW10) {
            llSensors.setEnabled(true);

            tvSensor2.setTextColor(textColorMain);
        }
    }

    private void initObjects() {
        resources = getContext().getResources();
        // The disabled colour comes from an app colour resource, while the main colour follows
        // ThemeHelper.
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added explicitly, so mainView becomes this
        // view's child rather than parentViewGroup's.
        mainView = inflater.inflate(R.layout.controlling_view_relay_switch1, parentViewGroup, false);
        addView(mainView);

        //--------------------------------------------------------
        chOutOn = mainView.findViewById(R.id.direct_control_switch1_out_on);
        chOutOff = mainView.findViewById(R.id.direct_control_switch1_out_off);

        //-----------------------------------------------------------------------------
        //Для импульсного или отсутствующего канала кнопку выключения не показываем
        //-----------------------------------------------------------------------------
        Controller controller = getControllerWithActualData();
        // Takes channel 0 by position through getChannel(0), whereas the other lookups here search
        // by channel number or key.
        Channel out = controller == null ? null : controller.getChannel(0);

        if (out == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, out == NULL, controller = " + controller);
        }

        boolean isDisableOut = false;

        // A missing channel is treated like an impulse channel, so the Off button is hidden in
        // both cases.
        if (out == null || out.getIsImpulse()) {
            isDisableOut = true;
        }

        chOutOff.setVisibility(isDisableOut ? View.GONE : View.VISIBLE);

        //----------------------------------------
        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_on_channel_value_countdown);

        // The listeners read chOutOff visibility only when clicked, not when attached.
        setViewListeners();

        //----------------------------------------
        initChannelsNames();
        initChannelsCommandsTitles();
        // Sensor views are looked up last, so every field touched later by
        // onControllerStateChanged exists once initViews returns.
        initViewsOfSensors();
    }

    private void initChannelsNames() {
        try {
            //Название канала для Out
            Controller controller = getControllerWithActualData();
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelName = channel == null ? "" : channel.getName();

            // The default "out" string is used when the controller or channel 0 is missing, or
            // when the channel's name is empty. Any exception only logs and leaves the layout's
            // text in place.
            if (channelName.equals("")) {
                channelName = resources.getString(R.string.controllers_channel_out);
            }

            TextView tvName = mainView.findViewById(R.id.direct_control_switch1_out_title);
            tvName.setText(channelName);

        } catch (Exception e) {
            e.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    public void initChannelsCommandsTitles() {
        //--------------------------------------------------------
        String controllerSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        //Получим список всех каналов контроллера, для которых мы будем составлять описатели к кнопке канала
        Controller controller = getControllerWithActualData();
        // With no controller, an empty key list is passed on, so the loop below normally has
        // nothing to label.
        ArrayList<String> channelsOfController = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ChannelCommandsManager.getInstance().getCommandsOfChannels(controllerSystemKey, channelsOfController);

        // Each channel key returned by the manager gets its own setCommandName call. Only the key
        // that resolves to channel number 0 changes any text.
        for (String channelKey : commandsOfChannels.keySet()) {
            Set<ChannelCommand_v2> commandsArray = commandsOfChannels.get(channelKey);

            if (commandsArray == null) {
                continue; //Теоретически, такой ситуации быть не должно, но код на всякий случай, чтобы was NullPointerException не была
            }

            setCommandName(channelKey, commandsArray);
        }

    }

    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commandsArray) {
        // An empty command set leaves the layout's own button texts untouched, not even the
        // default strings.
        if (commandsArray.size() == 0) {
            return;
        }

        //Дефолтные значения
        String outOnName = resources.getString(R.string.controllers_but_on);
        String outOffName = resources.getString(R.string.controllers_but_off);

        //Получаем канал
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);

        // A key that does not resolve to a channel of the current controller is ignored.
        if (channel == null) {
            return;
        }

        int numberOfChannel = channel.getNumber();

        //Если для канала 0 определены команды OutOn / OutOff, берем их псевдонимы
        if (numberOfChannel == 0) {
            //Для kct = OutOn
            ChannelCommand_v2 command = ChannelCommandsHelper.getCommandByType_v2(commandsArray, ChannelCommandType.OutOn);
            // An OutOn command found in the set overrides the default On caption with its alias,
            // and OutOff likewise below. When no such command exists, the default resource string
            // is kept.
            outOnName = command == null ? outOnName : command.getAlias();

            //Для kct = OutOff
            command = ChannelCommandsHelper.getCommandByType_v2(commandsArray, ChannelCommandType.OutOff);
            outOffName = command == null ? outOffName : command.getAlias();
        }

        //Для канала 0 пишем названия кнопок
        if (numberOfChannel == 0) {
            // Only channel 0 owns buttons on this card, so captions are written only for it.
            TextView textView = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_on_channel_title);
            textView.setText(outOnName);

            textView = (TextView) mainView.findViewById(R.id.direct_control_switch1_out_off);
            textView.setText(outOffName);
        }
    }

    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    private void setChOut1OnOnClickListener() {
        chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // By default the On button sends 1, and the Off button sends 0.
                int value = 1;
                //Если кнопки выключения нет, кнопка включения переключает состояние
                if (chOutOff.getVisibility() != View.VISIBLE) {
                    ControllersManager cManager = ControllersManager.getInstance();
                    // The controller is looked up at click time rather than using controllerIn, so
                    // the toggle reads the latest channel value. A missing controller or channel
                    // drops the click.
                    Controller controller = cManager.getControllerByIdentifier(mControllerIdentifier);
                    if (controller == null) {
                        return;
                    }

                    Channel out = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
                    if (out == null) {
                        return;
                    }

                    // Toggles the output: a current value of 0 sends 1, and any other value sends
                    // 0.
                    value = ChannelsHelper.getChannelValueAsInteger(out) == 0 ? 1 : 0;
                }

                //TODO: Переделать так, чтобы можно было выбирать канал
                outListener.onChannelValueChanged(mControllerIdentifier, 0, value);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press is handed to the inherited countdown-timer helper for channel 0.
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so no ordinary click is delivered
                // afterwards.
                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener() {
        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 0 for channel 0 unconditionally, with no lookup of the current state.
                vibrateIfNecessary();
                //TODO: Переделать так, чтобы можно было выбирать канал
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonofft1_1_sensors_container);
        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_1_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_1_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_1_sensor3);
        // Starts INVISIBLE, keeping its space. The type branches below then replace this with
        // VISIBLE or GONE, and other types keep INVISIBLE.
        llSensors.setVisibility(View.INVISIBLE);

        ControllersManager cManager = ControllersManager.getInstance();
        Controller controller = cManager.getControllerByIdentifier(mControllerIdentifier);

        // For Sonoff T1 types the container and label visibility come from the sensor type encoded
        // in the mode parameter.
        if (controllerIn.getType() == ControllerType.RelaySonoffT1_1 || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP) {
            if (controller != null) {
                //Обычно должно быть всегда: и параметр режима, и его значение, но мало ли
                ControllersParameter paramMode = ControllersParametersHelper.getModeParam(controller.getParameters());

                //Читаем датчик, который используется прямо сейчас (1 датчик может быть с несколькими каналами)
                //Тип 15 - датчика нет
                byte currentSensorType = paramMode == null ? 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());

                // Sensor type 15, also used when there is no mode parameter, hides the container.
                // The second label appears only for sensor types with more than one channel, and
                // the third only for types with more than two. Otherwise those labels stay
                // INVISIBLE and keep their space.
                llSensors.setVisibility(currentSensorType == 15 ? View.GONE : View.VISIBLE);

                //Настраиваем видимость вьюшек с датчиками
                tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(currentSensorType) ? View.VISIBLE : View.INVISIBLE);
                tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(currentSensorType) ? View.VISIBLE : View.INVISIBLE);
            }

            //Конкретно для этого контроллера еще раз пишем настройки для показа верхнего ИД, с учетом всех данных
            setVisibilitySensorContainer(controller);
        }

        if (controllerIn.getType() == ControllerType.MILLSW10) {
            // MILLSW10 shows only the third label, which receives channel 2's temperature. The
            // first two labels are removed, and if the controller is not found the container is
            // removed too.
            llSensors.setVisibility(controller == null ? View.GONE : View.VISIBLE);
            tvSensor3.setVisibility(controller == null ? View.GONE : View.VISIBLE);

            tvSensor1.setVisibility(View.GONE);
            tvSensor2.setVisibility(View.GONE);
        }
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // The null check comes first, and the && chain short-circuits, so
        // controller.getParameters() below is reached only for a non-null controller with
        // sensor-capable firmware.
        boolean isAllowToShowSensorView = controller != null && FirmwareHelper.isFirmwareWithSensor_SonoffT1_1(controller.getFirmwareVersion());

        //Настраиваем видимость контейнера с датчиками
        boolean isNeedShowSensorContainer =
                isAllowToShowSensorView &&
                        //Датчик подключен
                        ModeSensorHelper.isSensorPresent(controller.getParameters()) &&
                        //В IT есть хотя бы один датчик (IT будет пустым, если канал не пришел, или в принципе датчик еще не работал)
                        (!tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                                || !tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                                || !tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE));

        // The container is shown only when all three conditions hold. For example, right after
        // construction all labels are empty, so it stays GONE until the first sensor channel value
        // arrives.
        llSensors.setVisibility(isNeedShowSensorContainer ? View.VISIBLE : View.GONE);
    }


    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        // Channels are applied in list order. Each one updates only its own button or label.
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        // channelValue is the raw integer, which may carry the countdown flag bits decoded in
        // setStateOutChannel_WithoutDailyAverage.
        int numberOfChannel = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // This branch checks the type of the controller from ControllersManager, not controllerIn.
        // For MILLSW10, channel 0 drives the buttons, channel 2 fills tvSensor3 as a temperature,
        // and other numbers are ignored.
        if (controller.getType() == ControllerType.MILLSW10) {
            switch (numberOfChannel) {
                case 0: { setStateOutChannel(channelValue); } break;
                case 2: {
                    if (tvSensor3 != null) {
                        tvSensor3.setText(ModeSensorHelper.convertTemperatureForUi(channelValue) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                        tvSensor3.setTextColor(textColorMain);
                    }
                } break;
            }
        } else {

        // For the other types, channel 0 drives the buttons, channels 1 to 3 go to the sensor
        // labels, and any other number is ignored.
        switch (numberOfChannel) {

            case 0: {
                //---------------------------------------------------------------------------------------------
                //Пишем данные в Out
                //---------------------------------------------------------------------------------------------
                setStateOutChannel(channelValue);

            } break;

            case 1:
            case 2:
            case 3: {

                //----------------------------------------
                //Устанавливаем данные для 1-3 сенсоров
                //----------------------------------------
                //Просто парсим данные датчиков в единое текстовое значение по типу и добавляем все в соответствующий IT
                setStateSensor(numberOfChannel, channelValue, controller);

            } break;

        } //switch (numberOfChannel)

        } // else (controller.getType() == ControllerType.MILLSW10)
    }

    private void setStateOutChannel(int channelValue) {
        // A pass-through, so all output-channel updates go through a single implementation.
        setStateOutChannel_WithoutDailyAverage(channelValue);
    }

    private void setStateOutChannel_WithoutDailyAverage(int channelValue) {
        // Every value received for channel 0 re-enables both buttons, whatever state
        // onControllerStateChanged last applied.
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        boolean isOn = channelValue != 0;

        //-----------------------------------------------------------------------------
        //Для таймера обратного отсчета:
        //8000h - включен ли таймер
        //4000h - вкл или выкл
        //-----------------------------------------------------------------------------
        boolean isEnabledException = (channelValue & 0x8000) != 0;
        // If bit 0x8000 is set, a countdown is running and bit 0x4000 clear means on. For example,
        // 0x8000 gives on with the countdown shown, and 0xC000 gives off with the countdown shown.
        // Otherwise any non-zero value means on.
        if (isEnabledException) {
            isOn = (channelValue & 0x4000) == 0;
            countdownOut.setVisibility(View.VISIBLE);
            String timerValueUi = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut.setText(timerValueUi);

        } else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two buttons is marked activated, reflecting the decoded on or off
        // state.
        chOutOn.setActivated(isOn);
        chOutOff.setActivated(!isOn);
    }

    private void setStateSensor(int numberOfChannel, int channelValue, Controller controller) {
        if (controller == null) {
            return; //Такого быть не должно, но пофик.
        }

        //--------------------------------------------------------
        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        // Without the mode parameter the value cannot be formatted, so the label keeps its
        // previous text.
        if (modeParam == null) {
            return;
        }

        //--------------------------------------------------------
        int sensorType = -1;
        // Channels 1 to 3 map to sensor types 1 to 3. Any other number stays -1, which is logged
        // and skips the update.
        switch (numberOfChannel) {
            case 1: sensorType = 1; break;
            case 2: sensorType = 2; break;
            case 3: sensorType = 3; break;
        }

        if (sensorType == -1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateSensor() RETURN, channelIndex == -1, channelNumber = " + numberOfChannel);
            return;
        }

        // The reading is formatted with its unit using the mode byte taken from the current mode
        // parameter value.
        String sensorValueWithMea = ModeSensorHelper.getValueWithMea((byte) sensorType, channelValue, ControllersParametersHelper.getModeByte(modeParam.getValue()));

        //--------------------------------------------------------
        //Записываем данны в соответствующий IT
        TextView sensorTv = getTextViewOfSensor(numberOfChannel);
        // Writing the text makes the label non-empty, which is what lets
        // setVisibilitySensorContainer show the container.
        if (sensorTv != null) {
            sensorTv.setText(sensorValueWithMea);
            sensorTv.setTextColor(textColorMain);
        }

        //Пытаемся скрыть / показать вьюшки с ИД используемых датчиков
        //Происходит еще раз, на случай, если данные в канал придут позже
        setVisibilitySensorContainer(controller);
    }

    private TextView getTextViewOfSensor(int channelNumber) {
        switch (channelNumber) {
            case 1: { return tvSensor1; }
            case 2: { return tvSensor2;}
            case 3: { return tvSensor3; }
        }

        // Channel numbers outside 1 to 3 have no label.
        return null;
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannels) {
        // Updates for an inactive controller are dropped, as are updates whose map has no channels
        // for this identifier.
        if (ControllersManager.getInstance().isControllerActive(mControllerIdentifier) == false) {
            return;
        }

        ArrayList<Channel> channels = newChannels.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) {
            return;
        }

        //Контроллер активен и прислал каналы - считаем его доступным
        curStateEnable = true;

        // Channels are applied only when the controller can be found, because setChannelState
        // needs its type and parameters.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }

        setChannelsState(channels, controller);

        //----------------------------------------
        if (controllerIn.getType() == ControllerType.RelaySonoffT1_1 || controllerIn.getType() == ControllerType.RelaySonoffT1_1_HTTP) {
            // Visibility is re-run once after all channels are applied, so the container reflects
            // the final label texts of this batch.
            setVisibilitySensorContainer(controller);
        }
    }

    /**
     * Empty, so parameter changes do not re-run the sensor layout or captions from here. The
     * layout chosen during initViews stays in place.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> identifiersWithUpdatedParams) {
    }

    /**
     * Controller time, channel group additions and channel group removals have no effect on this
     * card.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> newTimes) {
    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroupsKeys) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroupsKeys) {
    }
}
