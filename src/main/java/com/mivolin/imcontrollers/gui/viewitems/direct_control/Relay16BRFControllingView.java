package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.mivolin.core_1msmartphone.utils.VibrateHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.discrete.DiscreteOutputView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfIrView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Отображение интерфейса для УУКГ модели IMSI RF
 */
public class Relay16BRFControllingView extends ControllingView {
    private final static String TAG = "1m_c"+ Relay16BRFControllingView.class.getSimpleName(),
    TAG_LOG= Relay16BRFControllingView.class.getSimpleName()+" ";

    /** Значение для отображения отсутствия значения канала датчика выключенного УУКГ */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "",
                                IN_CHANNEL_DISABLE_STATE = "---";

    /**
     * Shares the relay container with dOutput. It receives the same state, channel and group
     * updates.
     */
    private RfIrView dRfIr;
    private DiscreteOutputView dOutput;

    private View mainView;      // главная разметка отображения УУКГ
    private int textColorDisable;// цвет выключенного состояния
    private int textColorMain;
    private View llSensors;     // контейнер показаний всех датчиков в отображении УУКГ
    private TextView tvT1;      // температуры

    /** При первой инициализации состояния включения/выключения ещё не определено. Оно определится только при первом проходе */
    private Boolean curStateEnable = null;

    // Фокус для полей ввода каналов
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == true) {
                // Vibrate if necessary
                VibrateHelper.vibrateIfNecessary();
                // show keyboard
                showSoftKeyboard(v);
            }
        }
    };

    /**
     * Конструктор отображения интерфейса для УУКГ Relay 16B RF
     * @param context
     * @param mainActivity
     * @param inflater
     * @param parentViewGroup
     * @param controller
     * @param directControlListener
     * @param needRecreateAfterParamChanging
     */
    public Relay16BRFControllingView(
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
        // Both child views must exist before initViews places them into the layout. 0 and 16 are
        // the first discrete channel and the channel count.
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

        dRfIr = new RfIrView(
                    context,
                    mainActivity,
                    inflater,
                    parentViewGroup,
                    controller,
                    directControlListener,
                    needRecreateAfterParamChanging);

        initViews();
        boolean state = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // curStateEnable is still null here, so this first call always applies colours and state
        // to both child views.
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

        // Both child views follow the same transition. Only the first call or a real change
        // reaches them.
        dOutput.onControllerStateChanged(isEnable);
        dRfIr.onControllerStateChanged(isEnable);

        llSensors.setEnabled(isEnable);
        tvT1.setTextColor(isEnable ? textColorMain: textColorDisable);
        // Clears the temperature text. Container visibility is recomputed only in
        // initViewsOfSensors and onChannelStateChanged.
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
        mainView = inflater.inflate(R.layout.controlling_view_relay_16brf, parentViewGroup, false);
        addView(mainView);
        dOutput.addToParentView((ViewGroup)mainView.findViewById(R.id.ll_relay16b_relays));
        // Added to the same container as the outputs, after them.
        dRfIr.addToParentView((ViewGroup)mainView.findViewById(R.id.ll_relay16b_relays));
        initViewsOfSensors();
    }

    /**
     * Показываем софт клавиатуру.
     */
    private void showSoftKeyboard(View view) {
        // getSystemService may return null, hence the guard below. The application context is
        // used, not this view's context.
        InputMethodManager imm = (InputMethodManager)AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Инициализация представлений Датчиков
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_relay16b_sensors_container);
        tvT1 = (TextView)mainView.findViewById(R.id.direct_control_relay_relay16b_t1);
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    /**
     * Отображение/ сокрытие контейнера с показаниями датчиков.
     * Контейнер нужно отображать, если есть хотя бы 1 отображаемый на экране датчик. Если не отображается ни один - скрываем контейнер.
     * @param controller
     */
    private void setVisibilitySensorContainer(Controller controller) {
        boolean show = false;
        // There is only one sensor field here, so container visibility follows tvT1 alone.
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
        // Each child view receives the full map and picks its own channels.
        dRfIr.onChannelStateChanged(mapControllerIdentifierToChannels);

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
        // Only channel 16 is a sensor here. All other channels are left to dOutput and dRfIr.
        switch (numberOfChannel){
            case 16:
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
        switch (numberOfChannel) {
            case 16:
                // -10000 marks a missing reading. The field then shows the no-value marker, which
                // hides the container on the next visibility check.
                if (channelValue == -10000) { // Нет значения скрываем
                    tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
                } else { // Есть значение отображаем значение с единицами измерения
                    tvT1.setText(ModeSensorHelper.convertTemperatureForUi(channelValue) + " " + ModeSensorHelper.MEA_TEMPERATURE);
                }
                tvT1.setTextColor(textColorMain);
                break;
        }
    }

    /**
     * Параметры не запрашиваются для УУКГ IMSI RF
     * @param mapIdentifiersToParams
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapIdentifiersToParams) {

    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {
        // Forwarded only to the RF/IR view; dOutput does not receive channel groups.
        dRfIr.addChannelsGroups(groups);
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
        dRfIr.removeChannelsGroups(groups);
    }
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapTimeOfControllers) {

    }
}
