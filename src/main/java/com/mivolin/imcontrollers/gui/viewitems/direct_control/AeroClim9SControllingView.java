/*
 * Drives one direct-control screen for an AeroClim9S controller: it inflates a layout holding a
 * round slider, coolant temperature texts and auto/manual mode buttons, then keeps them in step
 * with the controller's live state. Updates arrive through the ControllingView callbacks
 * onControllerStateChanged, onChannelStateChanged and onParamsChanged. When the controller is
 * active and has channels, the constructor also replays the controller's current channels and
 * parameters through those callbacks, so the first display goes through the same path as later
 * updates. Channel values set the slider's main value, circle state, countdown timer and the
 * coolant reading, while the mode parameter picks the activated mode button and whether the slider
 * circle or its progress is editable. User actions go the other way: the mode buttons and the end
 * of a slider drag build a map of parameter number to value and pass it to
 * outListener.onParamValueChanged.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.AeroClim9S1MHelper;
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

//----------------------------------------------------------------------------------------------------------------------

public class AeroClim9SControllingView extends ControllingView implements RoundSliderWithButton.OnRoundSliderWithButtonChangeListener {

    //..................................................................................

    private static final String TAG = "1m_cAeroClim9SControllingView";
    /**
     * Prefix for messages written to MivoLinLogWriter, used when the comfort level cannot be read
     * in onParamsChangedForAeroClim9S.
     */
    private static final String TAG_LOG = "cAeroClim9SControllingView ";

    //..................................................................................

    private static final String IN_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    //..................................................................................

    private int mTextColorPrimary;
    private int mTextColorAccent;
    private int mTextColorAccentDark;
    /**
     * Applied to the coolant label, value and unit, and to the negative-deviation text, whenever
     * the controller is treated as disabled.
     */
    private int mTextColorDisable;

    //.................................................................................

    //cur.state
    private Boolean mCurStateEnable = null;

    //..................................................................................

    private View mMainView;

    //parts of viewgroup
    private RoundSliderWithButton mViewTempHum;

    /**
     * Label, value and unit (mTvCoolantMea) are always recoloured together, so the three read as a
     * single reading.
     */
    private TextView mTvCoolantLabel;

    private TextView mTvCoolantMea;
    private TextView mTvCoolantValue;

    private TextView mTvCoolantLimitValue;
    /**
     * Gets the accent colour while enabled and the disable colour otherwise; every run of
     * onParamsChangedForAeroClim9S that finds the controller greys it again.
     */
    private TextView mTvCoolantLimitValueDeviationNegative;

    /**
     * Enabled state follows the controller state and activated state marks the current mode, both
     * set only by setModeButtonsState; clicks send a new mode parameter word.
     */
    private View mButModeAuto;
    private View mButModeManual;

    //..................................................................................

    public AeroClim9SControllingView(Context context,
                                     MainActivity activity,
                                     LayoutInflater inflater, ViewGroup parentViewGroup,
                                     Controller controllerWithActualData,
                                     IDirectControlListener outListener,
                                     boolean needRecreateAfterParamChanging)
    {
        // The base class is built first; the init steps below rely on its inflater,
        // parentViewGroup and outListener fields and on mControllerIdentifier.
        super(context, activity, inflater, parentViewGroup,
                controllerWithActualData, outListener,
                needRecreateAfterParamChanging);

        // Colours are resolved before the views because onControllerStateChanged, called a few
        // steps later, paints texts with them.
        initObjects();
        initViews();

        // Walks the whole inflated tree, so it must run after initViews has created mMainView.
        FontHelper.replaceFonts(
                AppCore.getContext(),
                (ViewGroup)mMainView);

        //..............................................................

        //first init

        boolean enabled = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // mCurStateEnable is still null here, so this first call always passes the duplicate check
        // and paints the full enabled or disabled look.
        onControllerStateChanged(enabled);

        // Only an active controller that has channels gets its current values replayed; otherwise
        // the greyed state just painted stays.
        if(enabled){
            //set channels state
            Map<ControllerIdentifier, ArrayList<Channel>> values = new HashMap<>();
            values.put(mControllerIdentifier, controllerWithActualData.getChannels());
            // onChannelStateChanged also replays parameters when ControllersManager finds the
            // controller, so the call below repeats that work using controllerWithActualData's own
            // parameter list.
            onChannelStateChanged(values);

            //handle params
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> params = new HashMap<>();
            params.put(mControllerIdentifier, controllerWithActualData.getParameters());
            onParamsChanged(params);
        }

    }

    //.................................................................................

    private void initObjects(){
        mTextColorPrimary = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimary);
        mTextColorAccent = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        mTextColorAccentDark = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        mTextColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
    }

    //.................................................................................

    private void initViews(){

        // Inflated with attachToRoot false and then attached by addView, so the layout becomes a
        // child of this view; parentViewGroup only supplies layout parameters during inflation.
        mMainView = inflater.inflate(R.layout.controlling_view_thermo_limiter_2sensors_1m,
                parentViewGroup, false);
        addView(mMainView);

        //...........................................

        initViewsOfCoolant();

        //...........................................

        initModeButtons();
        // Mode buttons are created by the previous step and must exist first, because the
        // AeroClim9S slider setup calls setModeButtonsState, which uses both buttons.
        initRoundSliderWithButton();

    }

    /**
     * Repaints everything that depends on the enabled state: slider, mode buttons, coolant reading
     * and negative-deviation colour. The early return skips a repeat of the cached value; since
     * onChannelStateChanged sets the cache to true without repainting, a later true here is
     * skipped as well.
     */
    @Override
    public void onControllerStateChanged(boolean enable) {
        if(mCurStateEnable != null && mCurStateEnable == enable){
            return;
        }

        mCurStateEnable = enable;

        //.........................................

        mViewTempHum.setEnabled(enable);

        // If ControllersManager no longer knows the controller, only the slider's enabled state
        // has changed, while the cache already holds the new value.
        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
            ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
            controller.getParameters()
        );

        // Mode buttons are left as they were when the controller has no mode parameter.
        if(param != null) {
            byte modeParamFlags = ControllersParametersHelper.getFlagsByte(param.getValue());
            setModeButtonsState(enable, modeParamFlags);
        }

        // On disable this shows the sensor-absent text; on enable it re-reads channel 3 from the
        // controller just looked up.
        setStateTemperatureCoolant(enable, controller);

        Collection<ControllersParameter> params = controller.getParameters();
        setStateCoolantLimit(enable, params);

        setStateNegativeDeviationCoolant(enable);

    }

    /**
     * Runs only after mMainView is inflated; the coolant handlers below write into these texts
     * without null checks.
     */
    private void initViewsOfCoolant(){
        mTvCoolantLabel = (TextView)mMainView.findViewById(R.id.control_thermo_limiter_coolant_label);

        mTvCoolantValue = (TextView)mMainView.findViewById(R.id.control_thermo_limiter_coolant_value);
        mTvCoolantMea = (TextView)mMainView.findViewById(R.id.control_thermo_limiter_coolant_mea);

        mTvCoolantLimitValue = (TextView)mMainView.findViewById(R.id.control_thermo_limiter_coolant_limit_value);
        mTvCoolantLimitValueDeviationNegative = (TextView)mMainView.findViewById(R.id.control_thermo_limiter_coolant_limit_value_deviation_negative);
    }

    /**
     * Registers this view as the slider listener, applies range, points and mode settings only for
     * AeroClim9S controllers, and hides the secondary and third parameter areas for any controller
     * type.
     */
    private void initRoundSliderWithButton(){

        //init view -----------------------------------------------

        mViewTempHum = (RoundSliderWithButton)mMainView.findViewById(R.id.slider_with_but_thermo_limiter_2sensors_1m);

        mViewTempHum.setOnRoundSliderWithButtonChangeListener(this);

        //------------------------------------

        if(ControllersHelper.isAeroClim9S(getControllerWithActualData())){
            initRoundSliderWithButtonForAeroClim9S();
        }

        //disable showing secondary and third parameters
        mViewTempHum.setSecondaryParamVisible(false);
        mViewTempHum.setThirdParamVisible(false);

    }

    /**
     * Uses the parameters held by getControllerWithActualData rather than ControllersManager:
     * parameter -31 gives the minimum (default 0) and -32 the maximum (default 1000). It then sets
     * 250 points, deviations of 30 on each side, and the mode look.
     */
    private void initRoundSliderWithButtonForAeroClim9S(){
        Controller controller = getControllerWithActualData();
        if(controller == null){
            return;
        }

        //.................................

        //min
        int minVal = 0;
            ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                -31,
                    controller.getParameters()
            );
            if(param != null) {
                minVal = param.getValue();
            }
            else{
                minVal = 0;
            }

        //max
        int maxVal = 1000;
        param = ControllersParametersHelper.getParamByNumber(
            -32,
                controller.getParameters()
        );
        if(param != null) {
            maxVal = param.getValue();
        }
        else{
            maxVal = 1000;
        }

        //set numbers in correct order!
        if(minVal > maxVal){
            // Example: a minimum parameter of 800 and a maximum of 200 swap to a range of 200 to
            // 800, so setMin never receives a value above setMax.
            int temp = maxVal;
            maxVal = minVal;
            minVal = temp;
        }

        //-----------------------------------------------------------------
        mViewTempHum.setMin(minVal);
        mViewTempHum.setMax(maxVal);

        //-----------------------------------------------------------------
        mViewTempHum.setPoints(250);

        //-----------------------------------------------------------------
        mViewTempHum.setPositiveDeviation(30);
        mViewTempHum.setNegativeDeviation(30);

        //-----------------------------------------------------------------
        //handle progress state
        param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                controller.getParameters()
        );
        if(param != null) {
            byte modeParamFlags = ControllersParametersHelper.getFlagsByte(param.getValue());
            // During construction mCurStateEnable is still null, so this leaves both buttons
            // disabled and unactivated until a later state or parameter update sets them.
            setModeButtonsState(mCurStateEnable != null && mCurStateEnable, modeParamFlags);
            // With the auto flag the circle is locked and progress is shown; in manual mode the
            // user drags the circle instead. onParamsChangedForAeroClim9S repeats this branch on
            // each parameter update.
            if(AeroClim9S1MHelper.isAutoHandlingFlag(modeParamFlags)){
                //auto mode
                //disable
                mViewTempHum.setCircleEnable(false);
                //enable progress
                mViewTempHum.setProgressEnable(true);
            }
            else{
                //manual mode
                //enable
                mViewTempHum.setCircleEnable(true);
                //disable progress
                mViewTempHum.setProgressEnable(false);
            }
            mViewTempHum.setInverseLeftRightArcColors(false);

            //channels
            mViewTempHum.setTypesOfParams(0, 1, -1);

        }

    }

    /**
     * Both handlers read the mode parameter from ControllersManager at click time, so the other
     * bits of the current word are kept and only bit 15 differs between the two requests. Nothing
     * is changed locally; the button look changes only through setModeButtonsState.
     */
    private void initModeButtons(){

        mButModeAuto = mMainView.findViewById(R.id.but_thermo_limiter_mode_auto);
        mButModeAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //.................................................

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null){
                    return;
                }

                //.................................................

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters()
                );
                // A click has no effect while the controller or its mode parameter is missing.
                if(param == null){
                    return;
                }

                //.................................................

                int newPram = HexHelper.setBitValue(param.getValue(), 15, 0);

                //.................................................

                Map<Integer, Integer> params = new HashMap<>();
                // Only the mode parameter is sent: the key is the parameter number and the value
                // is the whole new parameter word.
                params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newPram);

                //.................................................

                outListener.onParamValueChanged(mControllerIdentifier, params);
            }
        });

        mButModeManual = mMainView.findViewById(R.id.but_thermo_limiter_mode_manual);
        mButModeManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //.................................................

                Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                if(controller == null){
                    return;
                }

                //.................................................

                ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                        ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                        controller.getParameters()
                );
                if(param == null){
                    return;
                }

                //.................................................

                int newPram = HexHelper.setBitValue(param.getValue(), 15, 1);

                //.................................................

                Map<Integer, Integer> params = new HashMap<>();
                // Same request as the auto button, except that bit 15 is given 1 instead of 0.
                params.put(ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER, newPram);

                //.................................................

                outListener.onParamValueChanged(mControllerIdentifier, params);
            }
        });

    }

    @Override
    public void addChannelsGroups(Collection<String> newGroups) {
        //nothing
    }

    @Override
    public void removeChannelsGroups(Collection<String> removedGroups) {
        //nothing
    }

    //logic ======================================================

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> values) {

        //................................................................................

        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            // Uses isControllerActive rather than the channel-aware check from the constructor,
            // since the channels come with this call.
            return;
        }

        //..................................................

        ArrayList<Channel> channels = values.get(mControllerIdentifier);
        // A missing or empty channel list for this controller changes nothing, not even the cached
        // state.
        if (channels == null || channels.size() == 0) {
            return;
        }

        //on channels => enabled

        mCurStateEnable = true;

        //fast change state

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);

        // controller may be null here; it only reaches the coolant colour lookup, and the
        // parameter replay below is skipped in that case.
        setChannelsState(channels, controller);

        //.........................................

        //parameters handling => call after set channels state to finalize handling
        if(controller != null) {
            Map<ControllerIdentifier, ArrayList<ControllersParameter>> params = new HashMap<>();
            params.put(controller.getIdentifier(), controller.getParameters());
            onParamsChanged(params);
        }

    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller){
        for(Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller){

        int channelNumb = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channels 0 and 1 both set the circle and countdown timer, so the one later in the list
        // wins; channel 3 is the coolant temperature and channel 2 the slider's main value. Any
        // other channel number is ignored.
        switch (channelNumb){
            case 0:
            case 1:
                setStateOut(value);
                break;
            case 3:
                setStateTemperatureCoolant(value, controller);
                break;
            case 2:
                setValueToPrimaryOrToSecondaryInParam(channelNumb, value);
                break;
        }

    }

    //out

    private void setStateOut(int value){
        setStateOutChannel_WithoutDailyAverage(value);
    }

    private void setStateOutChannel_WithoutDailyAverage(int valueOfChannel){

        //................................................................................
        //state of channel

        //set state
        mViewTempHum.setEnabled(true);

        //................................................................................

        boolean circleIsActive;
        // Bit 15 selects countdown display, in which case bit 14 set means the circle is inactive;
        // without bit 15 any non-zero value means active. Examples: 0x8005 shows a timer with an
        // active circle, 0xC005 a timer with an inactive circle, 0x0000 no timer and inactive,
        // 0x0001 no timer and active.
        if((valueOfChannel & 0x8000) != 0){
            //timer in seconds
            mViewTempHum.showCountdownTimer();
            // The whole value, flag bits included, goes to the converter, which produces the timer
            // text.
            String timer = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(valueOfChannel);

            mViewTempHum.setCountdownTimerValue(timer);

            circleIsActive = (valueOfChannel & 0x4000) == 0;
        }
        else {
            //no timer
            mViewTempHum.hideCountdownTimer();

            circleIsActive = valueOfChannel != 0;
        }

        mViewTempHum.setCircleActive(circleIsActive);

    }

    /**
     * With enable false the value shows the sensor-absent string and all three texts are greyed.
     * With true the controller must be non-null; it reads channel 3 and leaves the texts untouched
     * when that channel is missing.
     */
    private void setStateTemperatureCoolant(boolean enable, Controller controller){
        if(enable == false){
            mTvCoolantValue.setText(IN_CHANNEL_DISABLE_STATE);

            mTvCoolantLabel.setTextColor(mTextColorDisable);
            mTvCoolantValue.setTextColor(mTextColorDisable);
            mTvCoolantMea.setTextColor(mTextColorDisable);
            return;
        }

        //................................................................................

        Channel channel = controller.getChannel(3);
        if(channel == null){
            return;
        }

        //................................................................................
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        setStateTemperatureCoolant(value, controller);
    }

    /**
     * Positive readings get a leading plus sign, while zero shows exactly as converted. The chosen
     * colour goes to label, value and unit together.
     */
    private void setStateTemperatureCoolant(int value, Controller controller){
        String text = ModeSensorHelper.convertTemperatureForUi(value);
        if(value > 0){
            text = "+"+text;
        }

        mTvCoolantValue.setText(text);

        int color = getTextColorForTempCoolant(value, controller);
        mTvCoolantLabel.setTextColor(color);
        mTvCoolantValue.setTextColor(color);
        mTvCoolantMea.setTextColor(color);
    }

    private int getTextColorForTempCoolant(int valueOfChannel, Controller controller){
        return mTextColorPrimary;
    }

    private void setStateCoolantLimit(boolean enabled, Collection<ControllersParameter> params) {

    }

    /**
     * Only the text colour changes; the text keeps whatever was written earlier.
     */
    private void setStateNegativeDeviationCoolant(boolean enabled){
        if(!enabled){
            int color = mTextColorDisable;
            mTvCoolantLimitValueDeviationNegative.setTextColor(color);
        }
        else{
            int color = mTextColorAccent;
            mTvCoolantLimitValueDeviationNegative.setTextColor(color);
        }
    }

    private void setNegativeDeviationCoolant(int negativeDeviationCoolant){

        int color = mTextColorAccent;
        mTvCoolantLimitValueDeviationNegative.setTextColor(color);

        //.......................................

        String text = ModeSensorHelper.convertTemperatureForUi(negativeDeviationCoolant);
        text = "-"+text;
        mTvCoolantLimitValueDeviationNegative.setText(text);

    }

    /**
     * Only channel 2 has an effect, and nothing happens once the controller can no longer be found
     * in ControllersManager.
     */
    private void setValueToPrimaryOrToSecondaryInParam(int numbChannel, int value){

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        if(numbChannel == 2){
            setStateInPrimaryParam(value);
        }

    }

    /**
     * Example: a raw 0xFFFF (65535) becomes -1 before reaching setMainValue, while every other
     * value passes through unchanged.
     */
    private void setStateInPrimaryParam(int value){

        //0xFFFF means no value
        if(value == 0xFFFF){
            value = -1;
        }

        mViewTempHum.setMainValue(value);

    }

    private void setStateInSecondaryParam(int value){

        //0xFFFF means no value
        if(value == 0xFFFF){
            value = -1;
        }

        mViewTempHum.setSecondaryValue(value);

    }

    //--------------------------------------------------------------------------

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllerTimes) {
        //nothing
    }

    //last touches

    @Override
    public void onLongTouchInnerCircle() {

    }

    @Override
    public void onStopCircleTouch() {

    }

    /**
     * Updates with no parameters for this controller are ignored, as is any controller that
     * getControllerWithActualData does not identify as AeroClim9S.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> values) {

        //..................................................

        ArrayList<ControllersParameter> params = values.get(mControllerIdentifier);
        if(params == null || params.size() == 0) {
            return;
        }

        //..................................................
        if(ControllersHelper.isAeroClim9S(getControllerWithActualData())) {
            onParamsChangedForAeroClim9S(params);
        }
    }

    /**
     * Each parameter update reapplies points, deviations, the negative-deviation colour and the
     * mode look. The controller is looked up again in ControllersManager, and nothing past the
     * coolant-limit step happens without it.
     */
    private void onParamsChangedForAeroClim9S(ArrayList<ControllersParameter> params){
        setStateCoolantLimit(true, params);

        //.........................................................

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if(controller == null){
            return;
        }

        //.........................................................

        int comfortLevel = 0;
        // Points come from channel 0's current value on the manager's controller, not from a
        // parameter. A missing channel, or an exception that is logged, leaves the slider at 0
        // points.
        try {
            Channel channel = ChannelsHelper.getChannelByNumb(
                    controller.getChannels(),
                    0
            );
            if(channel != null) {
                comfortLevel = ChannelsHelper.getChannelValueAsInteger(channel);
            }
        }
        catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"onParamsChangedForAeroClim9S() comfortLevel, Exception = "+e);
            comfortLevel = 0;
        }

        mViewTempHum.setPoints(comfortLevel);

        //.........................................................

        mViewTempHum.setPositiveDeviation(30);
        mViewTempHum.setNegativeDeviation(30);

        //.........................................................

        setStateNegativeDeviationCoolant(false);

        //.........................................................

        ControllersParameter param = ControllersParametersHelper.getParamByNumber(
                ControllersParametersHelper.PARAM_NUMBER_MODE_OF_CONTROLLER,
                params
        );
        // Without a mode parameter the buttons and the slider's interaction mode keep their
        // previous state. Otherwise the buttons are enabled with true whatever mCurStateEnable
        // holds, unlike in onControllerStateChanged.
        if(param == null){
            return;
        }

        //.........................................................

        byte flags = ControllersParametersHelper.getFlagsByte(param.getValue());

        //.........................................................

        setModeButtonsState(true, flags);

        //.........................................................

        if(AeroClim9S1MHelper.isAutoHandlingFlag(flags)){
            //auto mode
            //disable
            mViewTempHum.setCircleEnable(false);
            //enable progress
            mViewTempHum.setProgressEnable(true);
        }
        else{
            //manual mode
            //enable
            mViewTempHum.setCircleEnable(true);
            //disable progress
            mViewTempHum.setProgressEnable(false);
        }
        mViewTempHum.setInverseLeftRightArcColors(false);
    }

    /**
     * When disabled, neither button is activated. When enabled, exactly one is activated: auto
     * when the flags carry the auto-handling flag, manual otherwise.
     */
    private void setModeButtonsState(boolean enabled, byte flags){
        mButModeAuto.setEnabled(enabled);
        mButModeManual.setEnabled(enabled);

        if(!enabled){
            mButModeAuto.setActivated(false);
            mButModeManual.setActivated(false);
        }
        else{
            if(AeroClim9S1MHelper.isAutoHandlingFlag(flags)){
                mButModeAuto.setActivated(true);
                mButModeManual.setActivated(false);
            }
            else {
                mButModeAuto.setActivated(false);
                mButModeManual.setActivated(true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(RoundSliderWithButton slider) {
        //nothing
    }

    /**
     * Runs once when the touch ends and sends the slider progress as parameter number 0. Positions
     * during the drag are never sent, because onStartTrackingTouch and onPointsChanged do nothing.
     */
    @Override
    public void onStopTrackingTouch(RoundSliderWithButton slider) {
        int progress = slider.getProgress();

        Map<Integer, Integer> params = new HashMap<>();
        params.put(0, progress);

        outListener.onParamValueChanged(mControllerIdentifier, params);
    }

    @Override
    public void onPointsChanged(RoundSliderWithButton slider, int points, boolean fromUser) {

    }

}
