/*
 * Builds and keeps current a direct-control panel for one controller handled by
 * CondSonoff4ChHelper. The panel has an on/off button, cold and warm mode buttons, cold/warm and
 * turbo labels, and a round slider for the set point. Channel updates arrive through
 * onChannelStateChanged and are dispatched by channel number. Parameter updates arrive through
 * onParamsChanged and refresh the slider limits, deviations and mode buttons. User actions go back
 * out through outListener as a new value for channel 0 or a map of parameter numbers to values.
 * The fields mCurStateEnable and mControllerIdentifier tie the callbacks together, and every view
 * field must be set by initViews before any callback runs.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.CondSonoff4ChHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.HexHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.viewitems.RoundSliderWithButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the slider's listener, so gesture callbacks from the slider land in the
 * override methods below.
 */
public class CondSonoff4ChControllingView extends
        ControllingView implements
        RoundSliderWithButton.OnRoundSliderWithButtonChangeListener {

    // Log
    private static final String TAG = "1m_c" + CondSonoff4ChControllingView.class.getSimpleName();
    /**
     * Prefix for every line this class sends to MivoLinLogWriter, so its exception logs can be
     * told apart.
     */
    private static final String TAG_LOG = "c" + CondSonoff4ChControllingView.class.getSimpleName() + " ";


    /**
     * Root of the inflated layout. Each other view field is looked up inside it.
     */
    private View mMainView;
    /**
     * Shows the cold or warm mode title. It is hidden or shown from channel 1 or 2, depending on
     * the mode.
     */
    private TextView mTvColdWarm;
    /**
     * Shown only while channel 3 is greater than zero.
     */
    private TextView mTvTurbo;
	/**
	 * Activated state mirrors channel 0 without its daily-average part, and a click toggles it.
	 */
	private View mButOnOff;
    /**
     * Cold and warm buttons each write bit 0 of the mode parameter, with opposite values.
     */
    private View mButModeCold;
    private View mButModeWarm;
    /**
     * Round slider that holds the set point, the deviations, and the values of channels 4 and 5.
     */
    private RoundSliderWithButton mViewTempHum;

    /**
     * Last enable state applied by onControllerStateChanged, or by onChannelStateChanged forcing
     * true. Null means none has been applied yet, which lets the first call through whatever its
     * value.
     */
    private Boolean mCurStateEnable = null;



    /**
     * The constructor builds the views first, then replays the current controller state, channels
     * and parameters through the same callbacks that later updates use. This way a freshly built
     * panel matches live data at once.
     */
    public CondSonoff4ChControllingView(Context context,
                                        MainActivity activity,
                                        LayoutInflater inflater,
                                        ViewGroup parentViewGroup,
                                        Controller controller,
                                        IDirectControlListener outListener,
                                        boolean isControllerActiveAndGotChannels
    ) {
        super(context, activity, inflater, parentViewGroup, controller, outListener,
            isControllerActiveAndGotChannels);

        // Must run before anything below, because onControllerStateChanged and the other callbacks
        // dereference the view fields that initViews assigns.
        initViews();
        // Needs mMainView, which exists only after initViews has run.
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup) mMainView);


        // Update state
        boolean controllerState = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // During construction mCurStateEnable is still null, so this call is never skipped, and it
        // sets the enable state of the slider, the on/off button and the mode buttons.
        onControllerStateChanged(controllerState);
        // Channels and parameters are replayed only when the manager reports the controller active
        // and holding channels. Otherwise the widgets keep the disabled state applied just above.
        if (controllerState){
            // channels
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            // Wraps the controller's own channel list in a single-entry map keyed by this
            // controller, because the callback looks its data up by identifier.
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);

            // params
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            paramsMap.put(mControllerIdentifier, controller.getParameters());
            // onChannelStateChanged already calls onParamsChanged when it gets through, so the
            // parameters can be applied twice here. Applying them again only overwrites the same
            // widget values.
            onParamsChanged(paramsMap);
        }
    }




    /**
     * Switches the panel's interactive widgets on or off. With disable, the mode and turbo labels
     * are hidden (GONE) as well.
     */
    @Override
    public void onControllerStateChanged(boolean enable) {
        // запрет двойной инициализации
        if (mCurStateEnable != null && mCurStateEnable == enable){
            // Repeated calls with the same value are dropped. For example, true, then true, then
            // false applies only the first and the third. After onChannelStateChanged forces the
            // field to true, a later true here is ignored.
            return;
        }
        mCurStateEnable = enable;

        mViewTempHum.setEnabled(enable);
        mButOnOff.setEnabled(enable);
        // Nothing is made visible again on enable. The labels reappear only when channel updates
        // set their visibility.
        if (!enable){
            mTvColdWarm.setVisibility(View.GONE);
            mTvTurbo.setVisibility(View.GONE);
        }
        // mode buttons
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // The mode buttons are left untouched when the controller or its mode parameter cannot be
        // found.
        if (controller != null){
            ControllersParameter modeParam =
                     ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
            if (modeParam != null){
                // With enable false, both mode buttons end up disabled and deactivated, whatever
                // the mode value is.
                setModeButtonsState(enable, modeParam.getValue());
            }
        }
    }


	
	/**
	 * Inflates without attaching to parentViewGroup, then adds the result to this view itself
	 * through addView.
	 */
	private void initViews() {
        mMainView = inflater.inflate(R.layout.controlling_view_cond_sonoff_4ch, parentViewGroup, false);
        addView(mMainView);

        initTvColdWarm();
        initTvTurbo();
        initButOnOff();
        // Must come before initRoundSliderWithButton, which may call setModeButtonsState and so
        // needs both mode buttons already assigned.
        initModeButtons();
        // Runs last, after the labels and buttons it can touch are in place.
        initRoundSliderWithButton();
	}

    /**
     * Sets the initial cold/warm title from the mode parameter. If the controller or the parameter
     * is missing, the layout's own text stays.
     */
    private void initTvColdWarm() {
        mTvColdWarm = (TextView) mMainView.findViewById(R.id.cond_sonoff_4ch_cold_warm);

        Controller controller = getControllerWithActualData();
        ControllersParameter modeParam = controller == null ?
                null :  ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam != null){
            String coldWarmTitle = CondSonoff4ChHelper.getTitleOfColdOrWarmMode(modeParam.getValue());
            mTvColdWarm.setText(coldWarmTitle);
        }
    }


    private void initTvTurbo() {
        mTvTurbo = (TextView) mMainView.findViewById(R.id.cond_sonoff_4ch_turbo);
	}


    /**
     * The click handler reads fresh controller data from the manager on each click, rather than
     * using values cached in this view.
     */
    private void initButOnOff() {
        mButOnOff = mMainView.findViewById(R.id.but_cond_sonoff_4ch_on_off);
        mButOnOff.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v)
            {
                // сам вычисляет текущее значение канала
                // если 0 то ставит 1, а если иначе то ставит 0
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                // A click is silently ignored when the controller or its channel 0 is no longer
                // available.
                if (controller == null){
                    return;
                }
                // канал с Value action value
                Channel channelWithAV = controller.getChannel(0);
                if (channelWithAV == null){
                    return;
                }
                // Toggle based on the current value of channel 0 without its daily average, as
                // shown. A value of 0 sends 1, and any other value sends 0.
                int actionValue =  ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(ChannelsHelper.getChannelValueAsInteger(channelWithAV)) == 0 ? 1 : 0;
                // Worked example: a relay part of 0 sends 1, and a relay part of 1 sends 0. The
                // button's look is not changed here. It follows only when the resulting channel
                // update arrives.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, actionValue);
            }
        });
	}


    /**
     * Wires the slider to this listener, applies the limits and parameters that depend on the
     * controller type, and decides which value rows the slider shows.
     */
    private void initRoundSliderWithButton() {

        mViewTempHum = (RoundSliderWithButton) mMainView.findViewById(R.id.slider_with_but_cond_sonoff_4ch_2sensors_1m);
        mViewTempHum.setOnRoundSliderWithButtonChangeListener(this);

        Controller controller = getControllerWithActualData();
        // Min, max, set point, deviations and mode styling are applied only when ControllersHelper
        // recognises the controller. For any other controller the slider keeps its layout
        // defaults.
        if (controller != null && ControllersHelper.isCondSonoff4Ch(controller)){ // isCondSonoff4Ch
            initRoundSliderWithButtonForCondSonoff4Ch();
        }

        // secondary param
        boolean secondaryParamExist = controller == null ? false :
                ModeSensorHelper.isSecondChannelBySensorType(controller.getParameters());

        // When the controller is null the secondary row is hidden, and the third row is hidden in
        // every case.
        mViewTempHum.setSecondaryParamVisible (secondaryParamExist);
        mViewTempHum.setThirdParamVisible(false);
    }


    /**
     * Reads the slider's bounds, set point, deviations and mode styling from the controller's
     * current parameters. A missing parameter falls back to a default instead of failing.
     */
    private void initRoundSliderWithButtonForCondSonoff4Ch()
    {
        Controller controller = getControllerWithActualData();
        if (controller == null){
            return;
        }

        ControllersParameter minParam =
               ControllersParametersHelper.getParamByNumber(
                        -31,
                        controller.getParameters());

        // Defaults: min is 0 when parameter -31 is missing, and max is 1000 when parameter -32 is
        // missing.
        int minTempValue = minParam == null ? 0 :
                                                minParam.getValue();

        ControllersParameter maxParam =
                ControllersParametersHelper.getParamByNumber(
                        -32,
                        controller.getParameters());
        int maxTempValue = (maxParam == null ? 1000 : maxParam.getValue());

        // min > max
        if (minTempValue > maxTempValue) {
            // Inverted bounds are swapped so the slider always gets min not above max. For
            // example, -31 = 300 and -32 = 200 gives min 200 and max 300.
            int temp = minTempValue;
            minTempValue = maxTempValue;
            maxTempValue = temp;
        }

        // The bounds are set before the point and deviations, so those values are applied against
        // the new range.
        mViewTempHum.setMin (minTempValue);
        mViewTempHum.setMax (maxTempValue);


        // Point
        int pointVal = 0;
        // A failed lookup is logged and the point stays 0, so one bad parameter does not stop the
        // rest of the setup.
        try {
            ControllersParameter pointParam = ControllersParametersHelper.getParamByNumber(
                            1,
                            controller.getParameters());
            pointVal = pointParam != null ? pointParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "initRoundSliderWithButtonForCondSonoff4Ch() comfortLevel, Exception = " + e);
        }
        // Parameter 1 is the same number that onStopTrackingTouch writes back, so what is shown
        // and what is sent stay the same.
        mViewTempHum.setPoints(pointVal);


        // positive deviation
        int positiveDeviationValue = 0;
        // Parameter 2 feeds the positive deviation and parameter 3 the negative one. Each falls
        // back to 0 on absence or exception.
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                            2,
                            controller.getParameters());
            positiveDeviationValue = positiveDeviationParam != null ? positiveDeviationParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "initRoundSliderWithButtonForCondSonoff4Ch() Exception = " + e);
        }
        mViewTempHum.setPositiveDeviation (positiveDeviationValue);

        // negative deviation
        int negativeDeviationValue = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                            3,
                            controller.getParameters());
            negativeDeviationValue = negativeDeviationParam != null ? negativeDeviationParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "initRoundSliderWithButtonForCondSonoff4Ch() Exception = " + e);
        }
        mViewTempHum.setNegativeDeviation (negativeDeviationValue);


        // mode buttons
        ControllersParameter modeParam =
                ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
        if (modeParam != null){
            // Still null while the constructor runs, so the mode buttons start disabled and
            // deactivated here. onControllerStateChanged later sets their real state.
            setModeButtonsState(mCurStateEnable != null && mCurStateEnable, modeParam.getValue());

            // turbo mode
            mViewTempHum.setCircleEnable(false);
            // The circle is switched off and the progress arc on. The arc colours are swapped left
            // to right when the mode value carries the cold flag.
            mViewTempHum.setProgressEnable(true);
            // цвет дуги
            mViewTempHum.setInverseLeftRightArcColors(CondSonoff4ChHelper.isColdModeFlag(modeParam.getValue()));
            // типы параметров
            mViewTempHum.setTypesOfParams(
                    0,
                    1,
                    -1);

        }
    }


    /**
     * Both handlers build a new mode value from the controller's current mode parameter and send
     * only that one parameter. The button looks change only when the parameters come back.
     */
    private void initModeButtons() {
        mButModeCold = mMainView.findViewById(R.id.but_cond_sonoff_4ch_mode_cold);
        mButModeCold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;

                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
                // Without a mode parameter there is no base value to change a bit in, so the click
                // does nothing.
                if (modeParam == null)
                    return;

                // изменяем 0 бит
                int modeValue = HexHelper.setBitValue (modeParam.getValue(),
                                    0,
                                    0);

                // A single-entry map keyed by the mode parameter number, the format
                // onParamValueChanged expects for any number of parameters.
                Map<Integer, Integer> paramsValues = new HashMap<Integer, Integer>();
                paramsValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeValue);
                outListener.onParamValueChanged(mControllerIdentifier, paramsValues);
            }
        });


        // Same as the cold button except that bit 0 is written as 1 instead of 0.
        mButModeWarm = mMainView.findViewById(R.id.but_cond_sonoff_4ch_mode_warm);
        mButModeWarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null)
                    return;

                ControllersParameter modeParam = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters());
                if (modeParam == null)
                    return;
                // изменяем 0 бит
                int modeValue = HexHelper.setBitValue (modeParam.getValue(),
                                    0,
                                    1);

                Map<Integer, Integer> paramsValues = new HashMap<Integer, Integer>();
                paramsValues.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, modeValue);
                outListener.onParamValueChanged(mControllerIdentifier, paramsValues);
            }
        });
    }



    /**
     * Handles channel updates for all controllers, using only this controller's list, and only
     * while the manager reports the controller active.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsList)
    {
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)){
            return;
        }

        // get channels
        ArrayList<Channel> channels = channelsList.get(mControllerIdentifier);
        // A missing or empty list leaves the widgets as they are.
        if (channels == null || channels.size() == 0){
            return;
        }
        // проверка на инициализацию
        mCurStateEnable = true;

        // Marks the panel as initialised, so a later onControllerStateChanged(true) is treated as
        // a repeat and skipped.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller != null) {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            if (modeParam != null){
               // Channel dispatch needs the mode value, because channels 1 and 2 are shown only in
               // their matching mode. With no mode parameter, no channel is applied at all.
               setChannelsState(channels, modeParam.getValue());
            }

            // params
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> updParams = new HashMap<ControllerIdentifier, ArrayList<ControllersParameter>>();
            // Parameters are refreshed from the controller after each channel update, so the
            // slider and mode buttons keep up even without a separate parameter callback.
            updParams.put (controller.getIdentifier(), controller.getParameters());
            onParamsChanged(updParams);
        }

    }


    private void setChannelsState(ArrayList<Channel> channels, int modeValue) {
        for (Channel channel : channels){
            setChannelState (channel, modeValue);
        }
    }


    /**
     * Routes one channel by its number: 0 is the on/off state, 1 is the cold input, 2 the warm
     * input, 3 turbo, 4 and 5 the slider readings. Any other number is ignored.
     */
    private void setChannelState (Channel channel, int modeValue){

        int channelNumber = channel.getNumber();

        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumber){
            case 0:
                setStateOut (channelValue);
                break;
            case 1:
                // Channel 1 drives the label and circle only in cold mode, and channel 2 only in
                // the other mode, so the two never overwrite each other.
                if (CondSonoff4ChHelper.isColdModeFlag(modeValue)){
                    setStateInCold(channelValue);
                }
                break;
            case 2:
                if (!CondSonoff4ChHelper.isColdModeFlag(modeValue)){
                    setStateInWarm(channelValue);
                }
                break;
            case 3:
                setStateInTurbo(channelValue);
                break;
         case 4:
                setValueToPrimaryOrToSecondaryInParam (channelNumber, channelValue);
                break;
            case 5:
                setValueToPrimaryOrToSecondaryInParam (channelNumber, channelValue);
                break;
        }
    }


    /**
     * Состояние для устройства целиком
     */
    private void setStateOut(int channelValue) {
        Controller controller = getControllerWithActualData();
        if (controller == null){
            return;
        }
        // Splits the raw channel 0 value with ControllersHelper. The relay part drives the on/off
        // button, and the daily-average part is taken out only when the helper reports that
        // channel 0 carries one.
        int outChannelWithOutDA = ControllersHelper.getValueOfOutChannelWithoutDailyAverageAsInt(channelValue);
        // чтобы включать и выключать - вкл - 1  выкл - 0
        setStateOutChannel_WithoutDailyAverage(outChannelWithOutDA);

        if (ControllersHelper.isValueOfOutChannelWithDailyAverage(controller,
                                                                  0)){
            int outChannelWithDaliAverage = ControllersHelper.getDailyAverageOfChannel(channelValue);
            setStateOutChannel_DailyAverage(outChannelWithDaliAverage);
        }
    }


    private void setStateOutChannel_DailyAverage(int measurement) {

    }


    /**
     * Для возможности включать и выключать устройство
     * @param relayState включено или выключено
     */
    private void setStateOutChannel_WithoutDailyAverage(int relayState) {
        // чтобы кнопку сделать кликабельной
        mButOnOff.setEnabled(true);
        // Any nonzero relay state counts as on. The button is also re-enabled here, even if
        // onControllerStateChanged had disabled it.
        if (relayState == 0){
            mButOnOff.setActivated(false);
        }else {
            mButOnOff.setActivated(true);
        }
    }


    /**
     * INVISIBLE keeps the label's layout space, while the turbo label below uses GONE and gives
     * its space up. Any positive value also marks the slider's circle as active.
     */
    private void setStateInCold(int channelValue) {
        mTvColdWarm.setVisibility(channelValue > 0 ? View.VISIBLE : View.INVISIBLE);

        mViewTempHum.setEnabled(true);
        mViewTempHum.setCircleActive(channelValue > 0);
    }


    /**
     * Same handling as the cold input, used for channel 2 when the mode value lacks the cold flag.
     */
    private void setStateInWarm(int channelValue) {
        mTvColdWarm.setVisibility(channelValue > 0 ? View.VISIBLE : View.INVISIBLE);

        mViewTempHum.setEnabled(true);
        mViewTempHum.setCircleActive(channelValue > 0);
    }


    private void setStateInTurbo(int channelValue) {
        mTvTurbo.setVisibility(channelValue > 0 ? View.VISIBLE : View.GONE);
    }

	
	
    /**
     * Канал 4 - в primary param, канал 5 - в secondary param
     */
    private void setValueToPrimaryOrToSecondaryInParam(int channelNumber, int channelValue) {
        // The update is dropped when the controller is no longer known to the manager, even though
        // the channel value is already in hand.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null){
            return;
        }

        if (channelNumber == 4){
            setStateInPrimaryParam (channelValue);
        }else if (channelNumber == 5){
            setStateInSecondaryParam (channelValue);
        }
    }


    /**
     * Заполняет primary param
     * Круг
     *
     */
    private void setStateInPrimaryParam(int channelValue) {
        // 65535 - значение отсутствует
        if (channelValue == 65535){
            // The slider receives -1 in place of 65535, so every other value, 0 included, is
            // passed through unchanged.
            channelValue = -1;
        }
        mViewTempHum.setMainValue(channelValue);
    }


    /**
     * Заполняет secondary param
     */
    private void setStateInSecondaryParam(int channelValue) {
        // 65535 - значение отсутствует
        if (channelValue == 65535){
            // Same substitution as the primary value, applied to channel 5 before it goes to the
            // slider.
            channelValue = -1;
        }
        mViewTempHum.setSecondaryValue(channelValue);
    }



    /**
     *
     *  Notification that the user has started a touch gesture.
     */
    @Override
    public void onStartTrackingTouch(RoundSliderWithButton slider) {
    }

    /**
     * Notification that the user has finished a touch gesture.
     */
    @Override
    public void onStopTrackingTouch(RoundSliderWithButton slider) {
        // Контроллер mControllerIdentifier поменял set point.
        int newPoint = slider.getProgress();
        Map<Integer, Integer> parametersValues = new HashMap<Integer, Integer>();
        parametersValues.put(1, newPoint);
        // Only the final slider progress at release is sent, as parameter 1. onPointsChanged sends
        // nothing while the finger moves.
        outListener.onParamValueChanged(mControllerIdentifier, parametersValues);
    }




    /**
     * Used to notify the listener that a circle got a single tap and/or a long presss.
     */
    @Override
    public void onLongTouchInnerCircle() {
    }





    /**
     *  Used to notify the listener that circle is selected
     */
    @Override
    public void onStopCircleTouch() {
        // Looks channel 0 up by its number, then sends back the value that
        // ChannelsHelper.resetChannelValueCountDown derives from its current integer value.
        // Nothing is sent when the controller or the channel is missing.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null){
            return;
        }
        // get action channel
        Channel actionValueChannel = ChannelsHelper.getChannelByNumb(controller.getChannels(),
                                                                     0);
        if (actionValueChannel == null){
            return;
        }
        outListener.onChannelValueChanged(mControllerIdentifier, 0,
            ChannelsHelper.resetChannelValueCountDown(ChannelsHelper.getChannelValueAsInteger(actionValueChannel)));
    }





    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter
     * to distinguish user-initiated changes from those that occurred programmatically.
     */
    @Override
    public void onPointsChanged(RoundSliderWithButton slider, int newPoint, boolean fromUser) {
    }





    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersTime) {

    }





    @Override
    public void addChannelsGroups(Collection<String> groupsToAddIdes) {
    }


    @Override
    public void removeChannelsGroups(Collection<String> groupsToRemoveIdes) {

    }


    /**
     * Takes only this controller's entry from the map. A missing or empty list, a missing
     * controller, or an unrecognised controller type leaves the widgets unchanged.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsMap) {
        // только для данного контроллера
        ArrayList<ControllersParameter> controllerParams = paramsMap.get(mControllerIdentifier);
        if (controllerParams == null || controllerParams.size() == 0){
            return;
        }
        Controller controller = getControllerWithActualData();
        if (controller == null){
            return;
        }
        if (ControllersHelper.isCondSonoff4Ch(controller)){
            onParamsChangedForCondSonoff4Ch (controllerParams);
        }
    }


    /**
     * Mirrors the parameter part of initRoundSliderWithButtonForCondSonoff4Ch. It reads the
     * supplied list instead of the controller, does not touch min and max, and also updates the
     * cold/warm title.
     */
    private void onParamsChangedForCondSonoff4Ch(ArrayList<ControllersParameter> controllerParams) {
        // Point
        int pointVal = 0;
        try {
            ControllersParameter pointParam = ControllersParametersHelper.getParamByNumber(
                    1,
                    controllerParams);
            // Each of parameters 1, 2 and 3 falls back to 0 when absent or when the lookup throws,
            // and the exception is logged with the parameter's role.
            pointVal = pointParam != null ? pointParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "onParamsChangedForCondSonoff4Ch() comfortLevel, Exception = " + e);
        }
        mViewTempHum.setPoints(pointVal);

        // positive deviation
        int positiveDeviationValue = 0;
        try {
            ControllersParameter positiveDeviationParam = ControllersParametersHelper.getParamByNumber(
                    2,
                    controllerParams);
            positiveDeviationValue = positiveDeviationParam != null ? positiveDeviationParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "onParamsChangedForCondSonoff4Ch() positiveDeviation, Exception = " + e);
        }
        mViewTempHum.setPositiveDeviation (positiveDeviationValue);


        // negative deviation
        int negativeDeviationValue = 0;
        try {
            ControllersParameter negativeDeviationParam = ControllersParametersHelper.getParamByNumber(
                    3,
                    controllerParams);
            negativeDeviationValue = negativeDeviationParam != null ? negativeDeviationParam.getValue() : 0;
        }catch (Exception e){
            MivoLinLogWriter.getInstance().addLog( TAG_LOG +
                    "onParamsChangedForCondSonoff4Ch() negativeDeviation, Exception = " + e);
        }
        mViewTempHum.setNegativeDeviation (negativeDeviationValue);

        // mode buttons
        ControllersParameter modeParam =
                ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controllerParams);
        if (modeParam != null){
            // Enables the mode buttons unconditionally, regardless of mCurStateEnable, because
            // parameters arriving for this controller imply it is reachable.
            setModeButtonsState(true, modeParam.getValue());

            String coldWarmTitle = CondSonoff4ChHelper.getTitleOfColdOrWarmMode(modeParam.getValue());
            mTvColdWarm.setText(coldWarmTitle);


            // turbo mode
            mViewTempHum.setCircleEnable(false);
            mViewTempHum.setProgressEnable(true);
            // цвет дуги
            mViewTempHum.setInverseLeftRightArcColors(CondSonoff4ChHelper.isColdModeFlag(modeParam.getValue()));
            // типы параметров
            mViewTempHum.setTypesOfParams(
                    0,
                    1,
                    -1);

        }
    }

    /**
     * With state true, exactly one mode button is activated, chosen by the cold flag in the mode
     * value. With state false, both are disabled and neither is activated.
     */
    private void setModeButtonsState(boolean state, int modeBitsValue) {
        mButModeCold.setEnabled(state);
        mButModeWarm.setEnabled(state);

        if (!state){
            mButModeCold.setActivated(false);
            mButModeWarm.setActivated(false);
        }else {
            if (CondSonoff4ChHelper.isColdModeFlag(modeBitsValue)){
                mButModeCold.setActivated(true);
                mButModeWarm.setActivated(false);
            }else {
                mButModeCold.setActivated(false);
                mButModeWarm.setActivated(true);
            }
        }
    }
}
