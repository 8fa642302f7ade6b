/*
 * Shows and edits the live state of one two-sensor thermo-limiter controller: a coolant panel,
 * auto/manual mode buttons and a round slider with a centre button. Channel values and parameters
 * from the controller manager arrive through the onChannelStateChanged, onParamsChanged and
 * onControllerStateChanged callbacks. These callbacks repaint the panel, the buttons and the
 * slider. User actions go out through outListener: slider release writes parameter 3, mode buttons
 * rewrite bit 15 of the mode parameter, and circle touches write output channel 0. mCurStateEnable
 * remembers the last connection state applied, so repeated calls with the same state do nothing.
 */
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.ThermoLimiter2Sensors1MHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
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

public class ThermoLimiter2Sensors1mControllingView extends ControllingView implements
        RoundSliderWithButton.OnRoundSliderWithButtonChangeListener {

    private static final String TAG = "1m_cThermoLimiter2Sensors1mControllingView";
    /**
     * Prefix put before every message this view writes to MivoLinLogWriter, so log lines can be
     * traced to this class.
     */
    private static final String TAG_LOG = "cThermoLimiter2Sensors1mControllingView ";

    /**
     * Resolved once when the class loads, so AppCore must already hold a context by then. The text
     * stands in for the coolant reading while the controller is disconnected.
     */
    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    /**
     * Null means no connection state has been applied yet, so the first onControllerStateChanged
     * call always runs fully. True or false is the last state painted.
     */
    private Boolean mCurStateEnable = null;

    // инфопанель
    private TextView mTvCoolantLabel;
    private TextView mTvCoolantValue;
    private TextView mTvCoolantMea;
    private TextView mTvCoolantLimitValue;
    private TextView mTvCoolantLimitValueDeviationNegative;

    // кнопки режима
    private View mButModeAuto;
    private View mButModeManual;

    // компонент управления
    private RoundSliderWithButton mViewTempHum;

    private View mMainView;

    /**
     * Colour ints resolved once in initObjects; each text view switches between these four when
     * state changes.
     */
    private int mTextColorPrimary;
    private int mTextColorAccent;
    private int mTextColorAccentDark;
    private int mTextColorDisable;

    /**
     * The order matters: colours load before the views because building the slider already paints
     * the deviation label with mTextColorAccent. Fonts are replaced only after mMainView is
     * inflated. The view then paints its current state right away instead of waiting for the next
     * callback.
     */
    public ThermoLimiter2Sensors1mControllingView(Context context, MainActivity activity, LayoutInflater inflater,
                                                  ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener,
                                                  boolean needRecreateAfterParamChanging) {
        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        initObjects();
        initViews();
        FontHelper.replaceFonts(AppCore.getContext(), (ViewGroup)mMainView);

        boolean controllerActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // mCurStateEnable is still null here, so this call always paints the enabled or disabled
        // look, even when the controller is offline.
        onControllerStateChanged(controllerActiveAndGotChannels);
        if (controllerActiveAndGotChannels) {
            // Channels and parameters are wrapped in one-entry maps keyed by this controller's
            // identifier, the same shape the manager uses, so the normal callbacks can be reused
            // for the first paint.
            Map<ControllerIdentifier, ArrayList<Channel>> mapChannels = new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            mapChannels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(mapChannels);

            Map<ControllerIdentifier, ArrayList<ControllersParameter>> map = new HashMap<>();
            map.put(mControllerIdentifier, controller.getParameters());
            onParamsChanged(map);
        }
    }

    private void initObjects() {
        mTextColorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);
        mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    /**
     * Skips the repaint when the state matches the last one applied. The slider is enabled or
     * disabled before the controller lookup, so it still follows the state when the controller can
     * no longer be found.
     */
    @Override
    public void onControllerStateChanged(boolean enable) {
        if (mCurStateEnable != null) {
            if (mCurStateEnable.booleanValue() == enable) {
                return;
            }
        }

        mCurStateEnable = Boolean.valueOf(enable);

        mViewTempHum.setEnabled(enable);

        // The controller is fetched again from the manager rather than passed in, so the repaint
        // uses its current parameters.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller  == null) return;

        ControllersParameter controllersParameterModeControl =
                ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        // Mode buttons are updated only when the mode parameter exists; otherwise they keep their
        // earlier enabled and activated state.
        if(controllersParameterModeControl != null) {
            byte flags = ControllersParametersHelper.getFlagsByte(controllersParameterModeControl.getValue());
            setModeButtonsState(enable, flags);
        }

        // Boolean overload: when disabled, the coolant reading is replaced by the absent-sensor
        // text; when enabled, it reads channel 4 again from the controller.
        setStateTemperatureCoolant(enable, controller);

        setStateCoolantLimit(enable, controller.getParameters());

        setStateNegativeDeviationCoolant(enable);
    }



    /**
     * The layout is inflated with attachToRoot false and then added with addView, so this view
     * owns mMainView. The three init steps only look up children and attach listeners, so their
     * order among themselves does not matter.
     */
    private void initViews() {
        mMainView = inflater.inflate(R.layout.controlling_view_thermo_limiter_2sensors_1m, parentViewGroup,
                false);
        addView(mMainView);

        initViewsOfCoolant();

        initModeButtons();

        initRoundSliderWithButton();

    }

    private void initViewsOfCoolant() {
        mTvCoolantLabel = (TextView) mMainView.findViewById(R.id.control_thermo_limiter_coolant_label);
        mTvCoolantValue = (TextView) mMainView.findViewById(R.id.control_thermo_limiter_coolant_value);
        mTvCoolantMea = (TextView) mMainView.findViewById(R.id.control_thermo_limiter_coolant_mea);
        mTvCoolantLimitValue = (TextView) mMainView.findViewById(R.id.control_thermo_limiter_coolant_limit_value);
        mTvCoolantLimitValueDeviationNegative = (TextView) mMainView.findViewById(R.id.control_thermo_limiter_coolant_limit_value_deviation_negative);
    }

    private void initRoundSliderWithButton() {
        // This view is the slider's change listener, so releasing the slider, touching the circle
        // and long-pressing the inner circle all land in the callbacks further down.
        mViewTempHum = (RoundSliderWithButton) mMainView.findViewById(R.id.slider_with_but_thermo_limiter_2sensors_1m);
        mViewTempHum.setOnRoundSliderWithButtonChangeListener(this);

        Controller controller = getControllerWithActualData();
        // Range, points and deviations are set only for this controller type. Any other
        // controller, or a null one, leaves the slider at its own defaults.
        if (ControllersHelper.isThermoLimiter2Sensors1M(controller)) {
            initRoundSliderWithButtonForThermoLimiter2Sensors1M();
        }

        // The second value on the slider is shown only when the sensor-type parameters report a
        // second channel. The third value is always hidden.
        boolean isSecondChannelPresent = (controller != null && ModeSensorHelper.isSecondChannelBySensorType(controller.getParameters()));
        mViewTempHum.setSecondaryParamVisible(isSecondChannelPresent);
        mViewTempHum.setThirdParamVisible(false);

    }

    /**
     * Reads the slider setup from the controller's full parameter list. A missing parameter falls
     * back to a default: 0 for the minimum, 1000 for the maximum, and 0 for the points and
     * deviations.
     */
    private void initRoundSliderWithButtonForThermoLimiter2Sensors1M() {
        Controller controller = getControllerWithActualData();
        if (controller == null) return;

        ControllersParameter controllersParameter;

        int min;
        int max;


        controllersParameter = ControllersParametersHelper.getParamByNumber(-31, controller.getParameters());
        if (controllersParameter == null) {
            min = 0;
        } else {
            min = controllersParameter.getValue();
        }

        controllersParameter = ControllersParametersHelper.getParamByNumber(-32, controller.getParameters());
        if(controllersParameter == null) {
            max = 1000;
        } else {
            max = controllersParameter.getValue();
        }

        // Keeps the range ordered even if the two parameters come in reversed. For example, -31 =
        // 800 and -32 = 200 become min 200 and max 800.
        if(min > max) {
            int temp = max;
            max = min;
            min = temp;
        }

        mViewTempHum.setMin(min);
        mViewTempHum.setMax(max);

        // Parameter 3 is the value the slider's points show. The same number is written back in
        // onStopTrackingTouch.
        int comfortLevel;
        try {
            controllersParameter = ControllersParametersHelper.getParamByNumber(3, controller.getParameters());
            if (controllersParameter != null)
                comfortLevel = controllersParameter.getValue();
            else
                comfortLevel = 0;
        }
        catch (Exception e) {
            comfortLevel = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermoLimiter2Sensors1M() comfortLevel, Exception = " + e);
        }
        mViewTempHum.setPoints(comfortLevel);



        int positiveDeviation;
        try {
            controllersParameter = ControllersParametersHelper.getParamByNumber(5, controller.getParameters());
            if (controllersParameter != null)
                positiveDeviation = controllersParameter.getValue();
            else
                positiveDeviation = 0;
        }
        catch (Exception e) {
            positiveDeviation = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermoLimiter2Sensors1M() Exception = " + e);
        }
        mViewTempHum.setPositiveDeviation(positiveDeviation);



        // negativeDeviation starts at 0 because the catch block below does not assign it. An
        // exception therefore leaves whatever value was set before the throw.
        int negativeDeviation = 0;
        byte negativeDeviationCoolant;
        try {
            controllersParameter = ControllersParametersHelper.getParamByNumber(4, controller.getParameters());
            if (controllersParameter != null) {
                // On firmware that supports it, parameter 4 holds two values in one.
                // getWordOfParamValue with true gives the slider's negative deviation, and with
                // false gives the coolant deviation shown in the label. Older firmware uses the
                // whole value for the slider and 0 for the label.
                if (FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
                    negativeDeviation = (int) ControllersParametersHelper.getWordOfParamValue(controllersParameter.getValue(), true);
                }
                else {
                    negativeDeviation = controllersParameter.getValue();
                }

                if (FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
                    negativeDeviationCoolant = ControllersParametersHelper.getWordOfParamValue(controllersParameter.getValue(), false);
                }
                else {
                    negativeDeviationCoolant = 0;
                }
            }
            else {
                negativeDeviation = 0;
                negativeDeviationCoolant = 0;
            }
        }
        catch (Exception e) {
            negativeDeviationCoolant = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initRoundSliderWithButtonForThermoLimiter2Sensors1M() Exception = " + e);
        }
        mViewTempHum.setNegativeDeviation(negativeDeviation);
        // The byte widens to int with its sign kept before it is formatted for the label.
        setNegativeDeviationCoolant(negativeDeviationCoolant);


        controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
        if(controllersParameter != null) {
            byte flags = ControllersParametersHelper.getFlagsByte(controllersParameter.getValue());
            // During construction mCurStateEnable is still null, so the buttons start disabled and
            // unactivated. The constructor's next call to onControllerStateChanged sets them
            // properly.
            setModeButtonsState((mCurStateEnable != null && mCurStateEnable)?true:false, flags);
            // In auto handling the progress arc can be dragged and the circle button is locked. In
            // manual handling it is the other way round.
            if (ThermoLimiter2Sensors1MHelper.isAutoHandlingFlag(flags)) {
                mViewTempHum.setCircleEnable(false);
                mViewTempHum.setProgressEnable(true);
            } else {
                mViewTempHum.setCircleEnable(true);
                mViewTempHum.setProgressEnable(false);
            }

            mViewTempHum.setInverseLeftRightArcColors(false);

            mViewTempHum.setTypesOfParams(0, 1, -1);
        }

    }

    /**
     * Each click reads the mode parameter fresh from the manager and changes only bit 15, so the
     * other bits in the parameter go out unchanged. The click does not activate a button itself.
     * The activated state follows once the new parameters come back through onParamsChanged.
     */
    private void initModeButtons() {
        mButModeAuto = mMainView.findViewById(R.id.but_thermo_limiter_mode_auto);
        mButModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                // With no controller or no mode parameter there is no base value to change bits
                // in, so the click is dropped.
                if(controllersParameter == null) return;

                int value = controllersParameter.getValue();
                // bit 15 of the settings parameter: 0 - auto mode
                value = HexHelper.setBitValue(value, 15, 0);

                Map<Integer, Integer> paramsValueMap = new HashMap<>();
                paramsValueMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
                // Only the mode parameter is sent, in a one-entry map keyed by its number.
                outListener.onParamValueChanged(mControllerIdentifier, paramsValueMap);
            }
        });
        mButModeManual = mMainView.findViewById(R.id.but_thermo_limiter_mode_manual);
        mButModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if (controller == null) return;

                ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controller.getParameters());
                if(controllersParameter == null) return;

                int value = controllersParameter.getValue();
                // bit 15 of the settings parameter: 1 - manual mode
                value = HexHelper.setBitValue(value, 15, 1);

                Map<Integer, Integer> paramsValueMap = new HashMap<>();
                paramsValueMap.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, value);
                outListener.onParamValueChanged(mControllerIdentifier, paramsValueMap);
            }
        });
    }

    /**
     * Channel groups are not used by this view; both group callbacks do nothing.
     */
    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {
    }


    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {
    }


    /**
     * Channel updates keep the connection state painted as it is. mCurStateEnable is set to true
     * directly without a full repaint, so a later onControllerStateChanged(true) returns early.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsChangedMap) {

        //не пропускаем приходящие после потери связи
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) return;

        ArrayList<Channel> channelsChanged = channelsChangedMap.get(mControllerIdentifier);
        // A null or empty list means nothing changed for this controller. Returning here also
        // leaves mCurStateEnable unchanged.
        if (channelsChanged == null || channelsChanged.size() == 0) return;

        mCurStateEnable = Boolean.valueOf(true);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        // setChannelsState gets the controller even when it is null. That only matters for channel
        // 4, whose colour lookup calls into the controller.
        setChannelsState(channelsChanged, controller);

        // After channels are applied, every current parameter of the controller is pushed through
        // onParamsChanged, so limits, deviations and mode follow each channel update.
        if (controller != null) {
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> map = new HashMap<>();
            map.put(controller.getIdentifier(), controller.getParameters());
            onParamsChanged(map);
        }
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    /**
     * Routes a channel by number: 0 is the output state, 2 and 3 are the slider's main and second
     * values, and 4 is the coolant temperature. Every other number is ignored.
     */
    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumber) {
            case 0: setStateOut(value); break;
            case 2:
            case 3: setValueToPrimaryOrToSecondaryInParam(channelNumber, value); break;
            // An int value selects the int overload of setStateTemperatureCoolant, which prints
            // the value. The boolean overload only chooses between disabled and re-reading.
            case 4: setStateTemperatureCoolant(value, controller); break;
            default: break;
        }
    }

    private void setStateOut(int value) {
        setStateOutChannel_WithoutDailyAverage(value);
    }

    /**
     * Output channel value, worked cases: 0x8000 (timer bit set, 0x4000 clear) shows the timer and
     * makes the circle active. 0xC000 shows the timer and makes it inactive. 0 hides the timer and
     * makes it inactive. Any other nonzero value without 0x8000 hides the timer and makes it
     * active.
     */
    private void setStateOutChannel_WithoutDailyAverage(int value) {
        boolean enable;

        // Any output-channel update re-enables the slider, even if onControllerStateChanged(false)
        // had disabled it earlier.
        mViewTempHum.setEnabled(true);

        // bit 0x8000 - the countdown timer is running
        if ((value & 0x8000) != 0) {
            if ((value & 0x4000) == 0) enable = true;
            else enable = false;
            mViewTempHum.showCountdownTimer();
            mViewTempHum.setCountdownTimerValue(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        } else {
            if (value == 0) enable = false;
            else enable = true;
            mViewTempHum.hideCountdownTimer();
        }
        mViewTempHum.setCircleActive(enable);
    }


    private void setStateTemperatureCoolant(boolean enable, Controller controller) {
        if (!enable) {
            mTvCoolantValue.setText(IN_CHANNEL_DISABLE_STATE);
            mTvCoolantLabel.setTextColor(mTextColorDisable);
            mTvCoolantValue.setTextColor(mTextColorDisable);
            mTvCoolantMea.setTextColor(mTextColorDisable);
        }
        else {
            // Channel 4 carries the coolant temperature. If the controller does not report it, the
            // panel keeps its previous text and colours.
            Channel channel = controller.getChannel(4);
            if (channel == null) return;

            int temperatureCoolant = ChannelsHelper.getChannelValueAsInteger(channel);
            setStateTemperatureCoolant(temperatureCoolant, controller);
        }
    }

    /**
     * Only strictly positive values get a '+' in front. Zero is shown unsigned, and a negative
     * value shows whatever sign the converter gives.
     */
    private void setStateTemperatureCoolant(int value, Controller controller) {
        String string = ModeSensorHelper.convertTemperatureForUi(value);
        if (value > 0) string = "+" + string;
        mTvCoolantValue.setText(string);

        int color = getTextColorForTempCoolant(value, controller);
        mTvCoolantLabel.setTextColor(color);
        mTvCoolantValue.setTextColor(color);
        mTvCoolantMea.setTextColor(color);
    }

    /**
     * Parameter 6 is the coolant limit. A reading at or above it is drawn in the dark accent
     * colour. For example, a reading of 700 with a limit of 600 is dark accent, and 599 is
     * primary. Without parameter 6 the reading is always primary.
     */
    private int getTextColorForTempCoolant(int tempCoolant, Controller controller) {
        ControllersParameter param = controller.getParam(6);
        if (param == null) return mTextColorPrimary;

        if (tempCoolant >= param.getValue()) return mTextColorAccentDark;
        return mTextColorPrimary;
    }


    /**
     * When disabled only the colour changes and the last limit text stays. When enabled without
     * parameter 6, the colour still turns accent but the text is not updated.
     */
    private void setStateCoolantLimit(boolean enable, Collection<ControllersParameter> parameters) {
        if (!enable) {
            mTvCoolantLimitValue.setTextColor(mTextColorDisable);
        }
        else {
            mTvCoolantLimitValue.setTextColor(mTextColorAccent);

            ControllersParameter param = ControllersParametersHelper.getParamByNumber(6, parameters);
            if (param == null) return;

            String string = ModeSensorHelper.convertTemperatureForUi(param.getValue());
            if (param.getValue() > 0) string = "+" + string;
            mTvCoolantLimitValue.setText(string);
        }
    }


    /**
     * Only channels 2 and 3 are handled. The controller lookup only gates the update: nothing is
     * set when the controller is gone.
     */
    private void setValueToPrimaryOrToSecondaryInParam(int channelNumber, int value) {
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;

        switch (channelNumber) {
            case 2: setStateInPrimaryParam(value); break;
            case 3: setStateInSecondaryParam(value); break;
        }
    }

    /**
     * After the absent-sensor value is mapped to -1, the slider receives -1 in its place.
     */
    private void setStateInPrimaryParam(int value) {
        // 65535 - the sensor is absent
        if (value == 65535) {
            value = -1;
        }

        mViewTempHum.setMainValue(value);
    }

    /**
     * Same absent-sensor rule as the main value: 65535 becomes -1 before it reaches the slider's
     * second value.
     */
    private void setStateInSecondaryParam(int value) {
        if (value == 65535) {
            value = -1;
        }
        mViewTempHum.setSecondaryValue(value);
    }

    @Override
    public void onStartTrackingTouch(RoundSliderWithButton roundSliderWithButton) {
    }

    /**
     * Point changes during a drag are not sent. Only the final position is written when the touch
     * stops.
     */
    @Override
    public void onPointsChanged(RoundSliderWithButton roundSliderWithButton, int value, boolean largeChange) {
    }

    /**
     * Sends the slider's final progress as parameter 3, the same parameter that sets the slider's
     * points.
     */
    @Override
    public void onStopTrackingTouch(RoundSliderWithButton roundSliderWithButton) {
        int progress = roundSliderWithButton.getProgress();
        Map<Integer, Integer> paramsValueMap = new HashMap<>();
        paramsValueMap.put(3, progress);
        outListener.onParamValueChanged(mControllerIdentifier, paramsValueMap);
    }

    // выхода по таймеру у канала - нажатие на круг
    @Override
    public void onStopCircleTouch() {
        // Works on output channel 0: its current value goes through resetChannelValueCountDown,
        // and the result is sent back as that channel's new value.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;

        int outChannelNumber = 0; // todo 0 у всех controller-ов?
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), outChannelNumber);
        // Without channel 0 there is no current value to change, so nothing is sent.
        if(channel == null) return;
        int outChannelNow = ChannelsHelper.getChannelValueAsInteger(channel);

        outChannelNow = ChannelsHelper.resetChannelValueCountDown(outChannelNow);
        outListener.onChannelValueChanged(mControllerIdentifier, outChannelNumber, outChannelNow);
    }

    //нажатие на круг
    @Override
    public void onLongTouchInnerCircle() {
        // Checks only that the controller and channel 0 exist. Building and sending the timer
        // value is left to trySendChannelValueCountdownTimer.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) return;

        int outChannelNumber = 0; // todo 0 у всех controller-ов?
        Channel channel = ChannelsHelper.getChannelByNumb(controller.getChannels(), outChannelNumber);
        if(channel == null) return;

        trySendChannelValueCountdownTimer(outChannelNumber);
    }

    /**
     * Ignores maps without this controller's parameters and controllers of any other type, so the
     * panel is only painted with a two-sensor thermo-limiter's data.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> controllersParamsChangedMap) {
        ArrayList<ControllersParameter> controllersParameters;
        controllersParameters = controllersParamsChangedMap.get(mControllerIdentifier);
        if (controllersParameters == null || controllersParameters.size() == 0) return;

        if (!ControllersHelper.isThermoLimiter2Sensors1M(getControllerWithActualData())) return;

        onParamsChangedForThermoLimiter2Sensors1M(controllersParameters);
    }

    /**
     * Reads values only from the changed list it is given. A parameter missing from that list
     * falls back to 0 instead of keeping the slider's previous value. For example, a list holding
     * only the mode parameter sets points and both deviations to 0.
     */
    private void onParamsChangedForThermoLimiter2Sensors1M(ArrayList<ControllersParameter> controllersParameters) {

        // Parameter updates count as enabled, so the limit label turns accent whatever
        // mCurStateEnable holds.
        setStateCoolantLimit(true, controllersParameters);

        int comfortLevel;
        try {
            ControllersParameter controllersParameter;
            controllersParameter = ControllersParametersHelper.getParamByNumber(3, controllersParameters);
            if (controllersParameter != null)
                comfortLevel = controllersParameter.getValue();
            else
                comfortLevel = 0;
        }
        catch (Exception e) {
            comfortLevel = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() comfortLevel, Exception = " + e);
        }

        mViewTempHum.setPoints(comfortLevel);



        int positiveDeviation;
        try {
            ControllersParameter controllersParameter;
            controllersParameter = ControllersParametersHelper.getParamByNumber(5, controllersParameters);
            if (controllersParameter != null)
                positiveDeviation = controllersParameter.getValue();
            else
                positiveDeviation = 0;
        }
        catch (Exception e) {
            positiveDeviation = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() positiveDeviation, Exception = " + e);
        }
        mViewTempHum.setPositiveDeviation(positiveDeviation);


        // The controller is needed here only for its firmware version. If it is null, the older
        // single-value reading of parameter 4 is used.
        Controller controller = getControllerWithActualData();

        int negativeDeviation = 0;
        byte negativeDeviationCoolant;
        try {
            ControllersParameter controllersParameter;
            controllersParameter = ControllersParametersHelper.getParamByNumber(4, controllersParameters);
            if (controllersParameter != null) {
                if (controller != null && FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
                    negativeDeviation = (int) ControllersParametersHelper.getWordOfParamValue(controllersParameter.getValue(), true);
                }
                else {
                    negativeDeviation = controllersParameter.getValue();
                }

                if (controller != null && FirmwareHelper.isFirmwareThermoLimiterWithCoolantNegativeDeviation(controller.getFirmwareVersion())) {
                    negativeDeviationCoolant = ControllersParametersHelper.getWordOfParamValue(controllersParameter.getValue(), false);
                }
                else {
                    negativeDeviationCoolant = 0;
                }
            }
            else {
                negativeDeviation = 0;
                negativeDeviationCoolant = 0;
            }
        }
        catch (Exception e) {
            negativeDeviationCoolant = 0;
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "onParamsChangedForThermoLimiter2Sensors1M() negativeDeviation, Exception = " + e);
        }
        mViewTempHum.setNegativeDeviation(negativeDeviation);
        setNegativeDeviationCoolant(negativeDeviationCoolant);
        // Repeats the accent colour that setNegativeDeviationCoolant has just applied.
        setStateNegativeDeviationCoolant(true);



        ControllersParameter controllersParameter = ControllersParametersHelper.getParamByNumber(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, controllersParameters);
        if(controllersParameter != null) {
            byte flags = ControllersParametersHelper.getFlagsByte(controllersParameter.getValue());
            // Buttons are enabled on every parameter update, even if
            // onControllerStateChanged(false) had disabled them earlier.
            setModeButtonsState(true, flags);
            if (ThermoLimiter2Sensors1MHelper.isAutoHandlingFlag(flags)) {
                mViewTempHum.setCircleEnable(false);
                mViewTempHum.setProgressEnable(true);
            } else {
                mViewTempHum.setCircleEnable(true);
                mViewTempHum.setProgressEnable(false);
            }

            mViewTempHum.setInverseLeftRightArcColors(false);

            mViewTempHum.setTypesOfParams(0, 1, -1);

        }


    }

    private void setStateNegativeDeviationCoolant(boolean enable) {
        if (!enable) {
            mTvCoolantLimitValueDeviationNegative.setTextColor(mTextColorDisable);
        }
        else {
            mTvCoolantLimitValueDeviationNegative.setTextColor(mTextColorAccent);
        }
    }

    /**
     * The label always gets a leading '-' and the accent colour, whatever the number's sign or the
     * current connection state.
     */
    private void setNegativeDeviationCoolant(int negativeDeviationCoolantValue) {
        mTvCoolantLimitValueDeviationNegative.setTextColor(mTextColorAccent);

        String string = ModeSensorHelper.convertTemperatureForUi(negativeDeviationCoolantValue);
        string = "-" + string;
        mTvCoolantLimitValueDeviationNegative.setText(string);
    }

    /**
     * When disabled, both buttons are unactivated. When enabled, exactly one is activated, chosen
     * by the auto-handling flag.
     */
    private void setModeButtonsState(boolean enable, byte flags) {
        mButModeAuto.setEnabled(enable);
        mButModeManual.setEnabled(enable);
        if (!enable) {
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
        }
        else {
            if (ThermoLimiter2Sensors1MHelper.isAutoHandlingFlag(flags)) {
                mButModeAuto.setActivated(true);
                mButModeManual.setActivated(false);
            }
            else {
                mButModeAuto.setActivated(false);
                mButModeManual.setActivated(true);
            }
        }
    }


// Sync with servers time --------------- begin
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeControllersMap) {
    }

// Sync with servers time --------------- end

}
