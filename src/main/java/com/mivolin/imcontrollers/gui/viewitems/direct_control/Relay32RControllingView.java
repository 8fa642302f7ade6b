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
 * Отображение интерфейса для УУКГ модели IMSI Relay 32R
 */
public class Relay32RControllingView extends ControllingView {
    private final static String TAG = "1m_c"+ Relay32RControllingView.class.getSimpleName(),
    TAG_LOG= Relay32RControllingView.class.getSimpleName()+" ";

    /** Значение для отображения отсутствия значения канала датчика выключенного УУКГ */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    private DiscreteOutputView dOutput;

    private View mainView;      // главная разметка отображения УУКГ

    private int textColorDisable;// цвет выключенного состояния
    private int textColorMain;
    private View llSensors;     // контейнер показаний всех датчиков в отображении УУКГ
    private TextView tvT1;      // температуры
    /**
     * dsCh equals cntCh because the temperature channel is numbered right after the last output.
     * Relay8R uses outputs 0 to 7 and channel 8, Relay16R uses 0 to 15 and 16, and all others use
     * 0 to 31 and 32.
     */
    private int firstCh;        // номер первого дискретного канала
    private int cntCh;          // количество дискретных каналов (8, 16, 32)
    private int dsCh;          // температурный канал

    /** При первой инициализации состояния включения/выключения ещё не определено. Оно определится только при первом проходе */
    private Boolean curStateEnable = null;

    /**
     * Конструктор отображения интерфейса для УУКГ Relay 32R
     * @param context
     * @param mainActivity
     * @param inflater
     * @param parentViewGroup
     * @param controller
     * @param directControlListener
     * @param needRecreateAfterParamChanging
     */
    public Relay32RControllingView(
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

        initObjects();

        // The controller must be non-null here. Any type other than Relay16R or Relay8R is laid
        // out as 32 outputs.
        switch (controller.getType()) {
            case Relay16R:
                firstCh = 0;
                cntCh = 16;
                dsCh = 16;

                break;
            case Relay8R:
                firstCh = 0;
                cntCh = 8;
                dsCh = 8;
                break;
            default: // обработка как 32-канальнего
                firstCh = 0;
                cntCh = 32;
                dsCh = 32;
                break;
        }

        // Created after the switch so it gets the per-type first channel and count. It must also
        // exist before initViews attaches it.
        dOutput = new DiscreteOutputView(
                context,
                mainActivity,
                inflater,
                parentViewGroup,
                controller,
                directControlListener,
                needRecreateAfterParamChanging,
                firstCh,
                cntCh);
        initViews();
        boolean state = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this first call always applies colours and the
        // output state.
        onControllerStateChanged(state); // Выполняется для первичной инициализации при инициализации модели в списке моделей УУКГ окна прямого управления
        if (state){
            // Если контроллер активен и получил каналы, сразу отображаем их состояние
            Map<ControllerIdentifier, ArrayList<Channel>> map = new HashMap<>();
            // Wraps only this controller's channels so they go through the normal update path.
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

        dOutput.onControllerStateChanged(isEnable);

        // Reached only on the first call or a real transition. Container visibility is not
        // recomputed here.
        llSensors.setEnabled(isEnable);
        tvT1.setTextColor(isEnable ? textColorMain: textColorDisable);
        if (!isEnable){
            tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    private void initObjects() {
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // attachToRoot is false, so the layout joins this view through addView below. The parent
        // supplies only layout parameters.
        mainView = inflater.inflate(R.layout.controlling_view_relay_32r, parentViewGroup, false);
        addView(mainView);
        dOutput.addToParentView((ViewGroup)mainView.findViewById(R.id.ll_relay32r_relays));
        initViewsOfSensors();
    }

    /**
     * Инициализация представлений Датчиков
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_relay32r_sensors_container);
        tvT1 = (TextView)mainView.findViewById(R.id.direct_control_relay_relay32r_t1);
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    /**
     * Отображение/ сокрытие контейнера с показаниями датчиков.
     * Контейнер нужно отображать, если есть хотя бы 1 отображаемый на экране датчик. Если не отображается ни один - скрываем контейнер.
     * @param controller
     */
    private void setVisibilitySensorContainer(Controller controller) {
        boolean show = false;
        // Shown only when the controller exists and the temperature field differs from the
        // no-value marker.
        if (controller!=null && !tvT1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE))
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

        ArrayList<Channel> channels = mapControllerIdentifierToChannels.get(mControllerIdentifier);
        // Если каналов нет, нечего выполнять далее
        if (channels==null || channels.size() == 0)
            return;

        // Marks the state as enabled without recolouring. A later onControllerStateChanged(true)
        // is then ignored, while false still applies.
        curStateEnable = true; // Если прилетели каналы - контроллер включен

        dOutput.onChannelStateChanged(mapControllerIdentifierToChannels);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // Отображаем состояние для каждого канала
        setChannelsState(channels, controller);
        // Must follow setChannelsState, because it reads the text just written.
        setVisibilitySensorContainer(controller);
    }

    /**
     * Отображаем состояние для каждого канала
     * @param channels
     */
    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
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
        // Only the temperature channel is rendered here. Output channels firstCh to
        // firstCh+cntCh-1 are handled by dOutput.
        if (numberOfChannel == dsCh) {
            setStateSensor(numberOfChannel, channelValue, controller);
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
        if (numberOfChannel == dsCh){
            // -10000 marks a missing reading. The field then shows the no-value marker, and the
            // text colour is reset to the main colour in both cases.
            if (channelValue == -10000) { // Нет значения скрываем
                tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            } else { // Есть значение отображаем значение с единицами измерения
                tvT1.setText(ModeSensorHelper.convertTemperatureForUi(channelValue) + " " + ModeSensorHelper.MEA_TEMPERATURE);
            }
            tvT1.setTextColor(textColorMain);
        }
    }

    /**
     * Параметры не запрашиваются для УУКГ Relay 32R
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
