package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Direct-control view for a dimmer with one output channel, number 0, valued 0 to 100 percent.
 * User actions only send requests through the listener. The slider, text and buttons change only
 * when channel updates arrive.
 */
public class DimmerControllingView extends ControllingView {

    // для логирования
    private static final String TAG_LOG = "cDimmerControllingView ";
    private static final String TAG = "1m_cDimmerControllingView";

    private View mainView;

    private SeekBar sbOutChannel;
    private TextView mTvValue;

    /**
     * Null means no state has been applied yet, so the first onControllerStateChanged call always
     * runs.
     */
    private Boolean curStateEnable = null;

    private int outChannelPrevValue;

    private View mButOn;
    private View mButOff;

    public DimmerControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup viewGroup, Controller controller, IDirectControlListener mainListener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, viewGroup, controller, mainListener, needRecreateAfterParamChanging);

        // Views must exist before the state and channel calls below use them.
        initViews();


        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(isActive);
        if(isActive){

            Controller curController = (controller);
            Map<ControllerIdentifier, ArrayList<Channel>> mapControllerToChannels = new HashMap<>();
            mapControllerToChannels.put(mControllerIdentifier, curController.getChannels());
            onChannelStateChanged(mapControllerToChannels);
        }
    }

    @Override
    public void onControllerStateChanged(boolean controllerState) {

        // A repeated state is ignored to avoid rebuilding the slider background.
        if(curStateEnable != null && controllerState == curStateEnable){
            return;
        }

        // Stores the new state and branches on the stored value in one step.
        if(curStateEnable = controllerState){
            setAllElementsOfChannelsAsEnable();
        }
        else {
            setAllElementsOfChannelsAsDisable();
        }

    }

    private void setAllElementsOfChannelsAsEnable() {

        // The slider must be enabled before getGradientViewForChannel is called, because that
        // method picks its colour from isEnabled().
        sbOutChannel.setEnabled(true);
        ViewHelper.setBackground(sbOutChannel, getGradientViewForChannel());

        // Re-reads the current channels from the manager so the display is refreshed as soon as
        // the controller is enabled.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        Map<ControllerIdentifier, ArrayList<Channel>> mapControllerToChannels = new HashMap<>();
        mapControllerToChannels.put(controller.getIdentifier(), controller.getChannels());
        onChannelStateChanged(mapControllerToChannels);

    }

    private void setAllElementsOfChannelsAsDisable() {

        GradientDrawable disableThumbGradient =  ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable));

        sbOutChannel.setEnabled(false);
        ViewHelper.setBackground(sbOutChannel, disableThumbGradient);

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> mapControllerIdentifierToParameters) {
        // не обрабатываем изменение параметров
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> mapControllerIdentifierToTimeReceived) {
        // не обрабатываем этот callback
    }

    @Override
    public void addChannelsGroups(Collection<String> alignNames) {
        // пока не используем в этом классе
    }

    @Override
    public void removeChannelsGroups(Collection<String> alignNames) {
        // пока не используем в этом классе
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> mapControllerToChannels) {
        ControllerIdentifier controllerIdentifier = mControllerIdentifier;

        // если этот котроллер не активен, то не обрабатываем изменение состояния его каналов
        if(!ControllersManager.getInstance().isControllerActive(controllerIdentifier)){
            return;
        }

        ArrayList<Channel> channels = mapControllerToChannels.get(controllerIdentifier);
        if(channels == null || channels.size() == 0){
            return;
        }

        // Only channel 0 is shown. If it is missing, the update is ignored.
        Channel curChannel = ChannelsHelper.getChannelByNumb(channels, 0);
        if(curChannel == null){
            return;
        }

        final int value = ChannelsHelper.getChannelValueAsInteger(curChannel);


        // Applies the enabled state, restyling the slider if it was not enabled yet.
        onControllerStateChanged(true);

        if(sbOutChannel != null){
            setStateOutChannel(value);
        }

        // The text shows the raw channel value, for example 75 gives "75%". The slider instead
        // gets the value converted by ControllersHelper.
        mTvValue.setText(value+"%");

        // Off is highlighted only at exactly 0 and On only at exactly 100. Both buttons are
        // enabled by any channel update.
        mButOff.setActivated(value == 0);
        mButOff.setEnabled(true);
        mButOn.setEnabled(true);
        mButOn.setActivated(value == 100);
    }

    private void initViews() {

        // настраиваем основу сначала
        mainView = inflater.inflate(R.layout.controlling_view_dimmer, parentViewGroup , false);
        addView(mainView);

        initChannelsNames();
        initTvValue();
        initButOff();
        initButOn();
        initSeekBar();

    }

    private void initChannelsNames() {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
        if(channel != null){
            TextView textView = (TextView)mainView.findViewById(R.id.tv_dimmer_ch_out_title);
            textView.setText(channel.getName());
        }
    }

    private void initButOff() {

       mButOff = mainView.findViewById(R.id.tv_dimmer_ch_out_but_off);

        // инициализация кнопок для каждого канала диммера (выставляем их видимость)
        Controller controller = getControllerWithActualData();
        // Both buttons are hidden when no controller data exists when the view is built.
        mButOff.setVisibility(controller != null ? View.VISIBLE : View.GONE);

        mButOff.setOnClickListener(v -> onUserTryChangeChannelValue(0));
    }

    private void initButOn() {

        mButOn = mainView.findViewById(R.id.tv_dimmer_ch_out_but_on);

        // инициализация кнопок для каждого канала диммера (выставляем их видимость)
        Controller controller = getControllerWithActualData();
        mButOn.setVisibility(controller != null ? View.VISIBLE : View.GONE);

        mButOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserTryChangeChannelValue(100);
            }
        });
    }

    private void initTvValue(){

        // инициализация значения канала диммера
        mTvValue = (TextView)mainView.findViewById(R.id.tv_dimmer_ch_out_percentage);

    }

    private void initSeekBar(){

        sbOutChannel = (SeekBar)mainView.findViewById(R.id.sb_dimmer);
        initSeekBar(sbOutChannel);
    }

    /**
     * Инициализирует seekbar (несколько стиалзирует главных образом полоску с прогрессом)
     */
    private void initSeekBar(SeekBar seekBar){

        ViewHelper.setBackground(seekBar, getGradientViewForChannel());

        // 100 matches the value sent by the On button and the clamp in onStopTrackingTouch.
        seekBar.setMax(100); // для диммера всегда это значение, поэтому вставляем явно сразу
        seekBar.setProgress(0);// для диммера всегда это значение, поэтому вставляем явно сразу
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Remembers the confirmed position so it can be restored once the drag ends.
                outChannelPrevValue = seekBar.getProgress();

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Keeps the requested value within 0 to 100.
                if(seekBar.getProgress() > 100){
                    seekBar.setProgress(100);
                }
                else if(seekBar.getProgress() < 0){
                    seekBar.setProgress(0);
                }

                // вызываем обработчик, в котором отправляем запрос на изменение значения SeekBara
                onUserTryChangeChannelValue(seekBar.getProgress());

                // визуально возвращаем старое значение
                seekBar.setProgress(outChannelPrevValue);
            }
        });

    }

    /**
     * Возвращает на основании значения параметра -1 градиент канала на выходе диммера для рисования подосновы под него
     */
    private GradientDrawable getGradientViewForChannel(){

        // белый цвет по умолчанию, серый (0xFF999999) для неактивного seekbar
        int outValue = sbOutChannel.isEnabled() ? -1 : -6710887;

        // Only an enabled slider takes its end colour from the controller parameter. Without that
        // parameter it stays white.
        if(sbOutChannel.isEnabled()){

            Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
            if(controller != null){

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(-1, controller.getParameters());
                if(param != null){
                    // The value of parameter -1 is used directly as the ARGB end colour of the
                    // gradient.
                    outValue = param.getValue();
                }
            }
        }

        return  ViewHelper.createGradientDrawableLeftToRightFromBlackToEndColor(outValue);
    }

    /**
     * Среднесуточное значение канала диммера пока не отображается
     */
    private void setStateOutChannel_DailyAverage(int dailyAverageOutChannel){
    }

    /**
     * Реагирует на действия пользователя над каналом, передавая изменение его значения от пользователя дальше для обработки в главную вью
     * @param newValue -здесь будет размещаться новое значение канал
     */
    private void onUserTryChangeChannelValue(int newValue){

        // Always targets channel 0. The value is stored only after the controller reports it back.
        outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
    }

    /**
     * Устанавливает состояние потокака канала диммера
     */
    private void setStateOutChannel(int value){

        // обрабатываем и устанавливаем состояние для значения канала, ежли оно не может быть среднесуточным
        setStateOutChannel_WithoutDailyAverage(ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(value));

        final Controller controller = getControllerWithActualData();

        // обрабатываем и устанавливаем состояние для значения канала, ежли оно может быть среднесуточным
        if(ControllersHelper.isValueOfOutChannelWithDailyAverage(controller, 0)){
            setStateOutChannel_DailyAverage(ControllersHelper.getDailyAverageOfChannel(value));
        }

    }

    /**
     * Устанавливает состояние потока канала диммера от значения, которое НЕ может быть среднесуточным
     */
    private void setStateOutChannel_WithoutDailyAverage(int initialOutChannel){

        // A negative converted value leaves the slider at its previous position.
        if(initialOutChannel < 0){
            return;
        }

        // устанавливаем значение в виде прогресса
        sbOutChannel.setProgress(initialOutChannel);

    }

}
