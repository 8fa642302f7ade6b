package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.discrete.DiscreteOutputView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Отображение интерфейса для УУКГ модели IMSI Relay 16B
 */
public class Relay16BControllingView extends ControllingView {
    private final static String TAG = "1m_c"+ Relay16BControllingView.class.getSimpleName(),
    TAG_LOG= Relay16BControllingView.class.getSimpleName()+" ";

    /** Значение для отображения отсутствия значения канала датчика выключенного УУКГ */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "",
                                IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Renders and drives the discrete outputs: channels 0 to 15, per the 0 and 16 passed below.
     * This class itself renders only the sensor channels 16 to 20.
     */
    private DiscreteOutputView dOutput;

    private View mainView;      // главная разметка отображения УУКГ
    private int textColorDisable;// цвет выключенного состояния
    private int textColorMain;
    private View llSensors;     // контейнер показаний всех датчиков в отображении УУКГ
    private TextView tvT1,      // температуры
                     tvT2,
                     tvHum,     // влажности
                     tvPress,   // давления
                     tvIllum;   // освещения

    /** При первой инициализации состояния включения/выключения ещё не определено. Оно определится только при первом проходе */
    private Boolean curStateEnable = null;

    /**
     * Конструктор отображения интерфейса для УУКГ Relay 16B
     * @param context
     * @param mainActivity
     * @param inflater
     * @param parentViewGroup
     * @param controller
     * @param directControlListener
     * @param needRecreateAfterParamChanging
     */
    public Relay16BControllingView(
            Context context,
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener directControlListener,
            boolean needRecreateAfterParamChanging) {
        super(
                context,
                mainActivity,
                inflater,
                parentViewGroup,
                controller,
                directControlListener,
                needRecreateAfterParamChanging);

        // Colours must be loaded before onControllerStateChanged runs at the end of the
        // constructor, because that call applies them to the sensor fields.
        initObjects();
        // Must be created before initViews, which attaches it to the relay container of the
        // inflated layout. 0 and 16 are the first discrete channel and the channel count.
        dOutput = new DiscreteOutputView(
                context,
                mainActivity,
                inflater,
                parentViewGroup,
                controller,
                directControlListener,
                needRecreateAfterParamChanging,
                0,
                16);
        initViews();
        boolean state = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this first call always applies the colours and the
        // output state, even if nothing changed.
        onControllerStateChanged(state); // Выполняется для первичной инициализации при инициализации модели в списке моделей УУКГ окна прямого управления
        if (state){
            // Если контроллер активен и получил каналы, сразу отображаем их состояние
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            // Wraps only this controller's channels so they go through the normal update path. The
            // controller argument must be non-null at this point.
            map.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(map);
        }
    }

    /**
     * Отображение интерфейса управления при изменении состояния ВКЛЮЧЕНО/ВЫКЛЮЧЕНО
     * @param isEnable
     */
    @Override
    public void onControllerStateChanged(boolean isEnable) {
        // Начальная идентификация состояния
        if (curStateEnable == null)
            curStateEnable = isEnable;
        // Выходное значение текущего состояния не изменилось нечего и выполнять
        else if (curStateEnable == isEnable)
            return;
        else
            curStateEnable = isEnable;

        // Reached only on the first call or a real transition. A repeated report of the same state
        // returns above without touching any view.
        dOutput.onControllerStateChanged(isEnable);

        llSensors.setEnabled(isEnable);
        tvT1.setTextColor(isEnable ? textColorMain: textColorDisable);
        tvT2.setTextColor(isEnable ? textColorMain: textColorDisable);
        tvHum.setTextColor(isEnable ? textColorMain: textColorDisable);
        tvPress.setTextColor(isEnable ? textColorMain: textColorDisable);
        tvIllum.setTextColor(isEnable ? textColorMain: textColorDisable);
        // Clearing the texts marks every sensor as having no value. Container visibility is not
        // recomputed here; that happens only in initViewsOfSensors and onChannelStateChanged.
        if (!isEnable){
            tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    private void initObjects() {
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // attachToRoot is false, so the layout joins this view through addView below, not the
        // parent group. The parent supplies only layout parameters.
        mainView = inflater.inflate(R.layout.controlling_view_relay_16b, parentViewGroup, false);
        addView(mainView);
        dOutput.addToParentView((ViewGroup)mainView.findViewById(R.id.ll_relay16b_relays));
        initViewsOfSensors();
    }

    /**
     * Инициализация представлений Датчиков
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_relay16b_sensors_container);
        tvT1 = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_t1);
        tvT2 = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_t2);
        tvHum = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_hum);
        tvPress = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_press);
        tvIllum = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_lum);
        // Runs before any channel value is written, so this first result depends on the text from
        // the layout. It is recomputed on every channel update.
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    /**
     * Отображение/ сокрытие контейнера с показаниями датчиков.
     * Контейнер нужно отображать, если есть хотя бы 1 отображаемый на экране датчик. Если не отображается ни один - скрываем контейнер.
     * @param controller
     */
    private void setVisibilitySensorContainer(Controller controller) {
        // Shown only when the controller exists and at least one field differs from the no-value
        // marker. GONE also frees the container's space.
        boolean show = false;
        if (controller!=null && (
                !tvT1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !tvT2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !tvHum.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !tvPress.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                !tvIllum.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)))
            show = true;
        llSensors.setVisibility(show? View.VISIBLE: View.GONE);
    }

    /**
     * Отображение интерфейса при изменении состояния канала,
     * в частности - состояние датчиков (при наличии)
     * @param mapControllerIdentifierToChannels - состояние каналов на котроллере
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapControllerIdentifierToChannels) {
        // если контроллер не активен, ничего не делаем
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        // Only this controller's entry is read here; the whole map is still passed to dOutput.
        ArrayList<Channel> channels = mapControllerIdentifierToChannels.get(mControllerIdentifier);
        // Если каналов нет, нечего выполнять далее
        if (channels==null || channels.size() == 0)
            return;

        // Marks the state as enabled without recolouring. A later onControllerStateChanged(true)
        // is then ignored as no change, while false still applies.
        curStateEnable = true; // Если прилетели каналы - контроллер включен

        dOutput.onChannelStateChanged(mapControllerIdentifierToChannels);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // Отображаем состояние для каждого канала
        setChannelsState(channels, controller);
        // Must follow setChannelsState, because it reads the texts just written.
        setVisibilitySensorContainer(controller);
    }

    /**
     * Отображаем состояние для каждого канала
     * @param channels
     */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        // Order does not matter: each channel number writes only its own field, and a later
        // duplicate overwrites an earlier one.
        for (Channel ch : channels){

            setChannelState(ch, controller);
        }
    }

    /**
     * Отображаем состояние 1 канала
     * @param channel
     */
    private void setChannelState(Channel channel, Controller controller) {
        int numberOfChannel = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        // 16 and 17 fall through to the shared call. Any number outside 16 to 20, including the
        // outputs, is ignored here.
        switch (numberOfChannel){
            case 16:
            case 17:

            case 18:
            case 19:
            case 20:
                setStateSensor(numberOfChannel, channelValue, controller);
                break;
        }
    }

    /**
     * Отображение значения сенсора в представлении
     * текстом в поле отображения.
     * @param numberOfChannel
     * @param channelValue
     */
    private void setStateSensor(int numberOfChannel, int channelValue, Controller controller) {
        // Нет контроллера ничего нечего не отображаем
        if (controller == null)
            return;
        // -10000 marks a missing reading. The field then shows the no-value marker and no longer
        // counts toward showing the container. The colour is reset to the main colour in both
        // cases.
        switch (numberOfChannel) {
            case 16:
                if (channelValue == -10000) { // Нет значения скрываем
                    tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvT1.setText(ModeSensorHelper.convertTemperatureForUi(channelValue) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                }
                tvT1.setTextColor(textColorMain);
                break;
            case 17:
                if (channelValue == -10000) { // Нет значения скрываем
                    tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvT2.setText(ModeSensorHelper.convertTemperatureForUi(channelValue) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                }
                tvT2.setTextColor(textColorMain);
                break;
            case 18:
                // Humidity also treats 0 as no reading, unlike the other sensors.
                if (channelValue == -10000 || channelValue==0) { // Нет значения скрываем
                    tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvHum.setText(ModeSensorHelper.convertHumidityForUi(channelValue) + " " + ModeSensorHelper.MEA_HUMIDITY);
                }
                tvHum.setTextColor(textColorMain);
                break;
            case 19:
                if (channelValue == -10000) { // Нет значения скрываем
                    tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvPress.setText(ModeSensorHelper.convertPressureForUi(channelValue) + " " + ModeSensorHelper.MEA_PRESSURE_SHORT);
                }
                tvPress.setTextColor(textColorMain);
                break;
            case 20:
                if (channelValue == -10000) { // Нет значения скрываем
                    tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvIllum.setText(ModeSensorHelper.convertLuminosityForUi(channelValue) + " " + ModeSensorHelper.MEA_LUMINOSITY);
                }
                tvIllum.setTextColor(textColorMain);
                break;
        }
    }

    /**
     * Параметры не запрашиваются для УУКГ Relay 16B
     * @param mapIdentifiersToParams
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapIdentifiersToParams) {

    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapTimeOfControllers) {

    }
}
