/*
 * Displays the readings of a ten-channel sensor controller, each value in its own labelled text
 * view: seven temperatures, then pressure, humidity and light. The constructor resolves theme
 * colors, inflates the layout, caches the value views and writes channel names. It then feeds the
 * controller's current activity and channels through the same callbacks used for live updates.
 * onControllerStateChanged recolours all value views and, when the controller goes inactive,
 * replaces every reading with an absent-sensor placeholder. onChannelStateChanged converts each
 * changed channel's integer value into display text and switches that view to the value color.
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
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo6Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Thermo6ControllingView extends ControllingView {
    private final static String TAG = "1m_c" + Thermo6ControllingView.class.getSimpleName();
    private final static String TAG_LOG = Thermo6ControllingView.class.getSimpleName()+" ";

    /* Colors */
    private int textColorMain;
    /**
     * Color for views that hold a received reading; textColorMain and textColorDisable are applied
     * by onControllerStateChanged before any reading arrives.
     */
    private int textColorValue;
    private int textColorDisable;

    /*The state of the channel, when it is disabled*/
    private final static String SENSOR_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    private View mainView = null;
    /**
     * Null until the constructor's first onControllerStateChanged call, so that call always
     * applies colors; later calls with the same value return early.
     */
    private Boolean curStateEnable = null;

    /*the elements of UI that is intended
     * to display the state of the channels of control*/
    private TextView tvDs18_1;
    private TextView tvDs18_2;
    private TextView tvDs18_3;
    private TextView tvDs18_4;
    private TextView tvDs18_5;
    private TextView tvDs18_6;
    private TextView tvBME_T;
    private TextView tvBME_P;
    private TextView tvBME_H;
    private TextView tvBH_L;


    /*******************************************************************************
     *       Constructor
     *******************************************************************************/
    public Thermo6ControllingView(Context context, MainActivity activity, LayoutInflater inflater, ViewGroup parentViewGroup, Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        // needRecreateAfterParamChanging is handed to the base class unchanged.
        super(context, activity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // Colors must exist before onControllerStateChanged below uses them, and initViews must
        // cache the value views that call dereferences.
        this.initObjects();

        this.initViews();

        //Manual set of state of the controller
        boolean isActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(this.mControllerIdentifier);
        this.onControllerStateChanged(isActive);

        // Replays the current channel values so readings appear at once rather than after the next
        // update.
        if (isActive) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsNewStates = new HashMap<>();
            channelsNewStates.put(this.mControllerIdentifier, controller.getChannels());
            this.onChannelStateChanged(channelsNewStates);
        }
    }


    /*******************************************************************************
     *       Implementation of InterfaceControllingView interface
     *******************************************************************************/
    @Override
    public void onControllerStateChanged(boolean isActive) {
        // A repeated equal call skips recolouring. After a channel update curStateEnable is
        // already true, so a call with true returns here and the value color set by the readings
        // stays.
        if (this.curStateEnable != null  &&  this.curStateEnable == isActive)
            return;

        this.curStateEnable = isActive;
        // Example: going inactive paints all ten views in the disable color with the placeholder
        // text, while going active paints them in the main color but keeps their text until
        // channel values arrive.
        int colorId = (isActive)?
                this.textColorMain
                : this.textColorDisable;

        this.tvDs18_1.setTextColor(colorId);
        this.tvDs18_2.setTextColor(colorId);
        this.tvDs18_3.setTextColor(colorId);
        this.tvDs18_4.setTextColor(colorId);
        this.tvDs18_5.setTextColor(colorId);
        this.tvDs18_6.setTextColor(colorId);
        this.tvBME_T.setTextColor(colorId);
        this.tvBME_P.setTextColor(colorId);
        this.tvBME_H.setTextColor(colorId);
        this.tvBH_L.setTextColor(colorId);

        //While the controller is disabled for it may be only one state of the UI elements
        if (!isActive) {
            String curState = SENSOR_CHANNEL_DISABLE_STATE;
            this.tvDs18_1.setText(curState);
            this.tvDs18_2.setText(curState);
            this.tvDs18_3.setText(curState);
            this.tvDs18_4.setText(curState);
            this.tvDs18_5.setText(curState);
            this.tvDs18_6.setText(curState);
            this.tvBME_T.setText(curState);
            this.tvBME_P.setText(curState);
            this.tvBME_H.setText(curState);
            this.tvBH_L.setText(curState);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> addingChannelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> removingChannelsGroups) {

    }


    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timeOfControllers) {
        //Пока что в данной версии не используется
    }


    /*******************************************************************************
     *       Methods for initialization ---------------------------------
     *******************************************************************************/
    private void initObjects() {
        this.iniColors();
    }

    private void iniColors() {
        // The value color follows the theme: the light primary shade on a dark theme, the dark
        // primary shade otherwise.
        this.textColorValue = (ThemeHelper.isDarkTheme())?
                ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight)
                : ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);
        this.textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        this.textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        LayoutInflater li = this.inflater;
        // Not attached during inflation; it is added as this view's child on the next line.
        mainView = li.inflate(R.layout.controlling_view_thermo6, this.parentViewGroup, false);
        this.addView(mainView);

        //references to views
        this.initViewsOfSensors();

        //init values by defaults
        this.initChannelsNames();
    }

    private void initChannelsNames() {
        // Channel numbers 0 to 9 map to the seven temperature labels, then the pressure, humidity
        // and light labels, matching the value views cached in initViewsOfSensors.
        this.initChannelName(0, R.id.direct_control_thermo6_temp1_label);
        this.initChannelName(1, R.id.direct_control_thermo6_temp2_label);
        this.initChannelName(2, R.id.direct_control_thermo6_temp3_label);
        this.initChannelName(3, R.id.direct_control_thermo6_temp4_label);
        this.initChannelName(4, R.id.direct_control_thermo6_temp5_label);
        this.initChannelName(5, R.id.direct_control_thermo6_temp6_label);
        this.initChannelName(6, R.id.direct_control_thermo6_temp7_label);
        this.initChannelName(7, R.id.direct_control_thermo6_press_label);
        this.initChannelName(8, R.id.direct_control_thermo6_hum_label);
        this.initChannelName(9, R.id.direct_control_thermo6_lum_label);
    }

    /**
     * Uses the channel's own name when the controller has that channel, otherwise Thermo6Helper's
     * default for that number. Unlike the roller view, an empty name is shown as it is.
     */
    private void initChannelName(int channelNumb, int tvId) {
        Controller controller = this.getControllerWithActualData();

        Channel channel = (controller == null)? null : controller.getChannel(channelNumb);
        String channelName = (channel == null)?
                Thermo6Helper.getDefaultChannelName(channelNumb)
                : channel.getName();
        TextView tvName = mainView.findViewById(tvId);
        tvName.setText(channelName);
    }

    /**
     * Each lookup is cast to TextView. tvBME_T takes the seventh temperature slot, so tvDs18_1 to
     * tvDs18_6 plus tvBME_T cover channels 0 to 6.
     */
    private void initViewsOfSensors() {
        tvDs18_1 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp1_value);
        tvDs18_2 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp2_value);
        tvDs18_3 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp3_value);
        tvDs18_4 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp4_value);
        tvDs18_5 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp5_value);
        tvDs18_6 = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp6_value);
        tvBME_T = (TextView)mainView.findViewById(R.id.direct_control_thermo6_temp7_value);
        tvBME_P = (TextView)mainView.findViewById(R.id.direct_control_thermo6_press_value);
        tvBME_H = (TextView)mainView.findViewById(R.id.direct_control_thermo6_hum_value);
        tvBH_L = (TextView)mainView.findViewById(R.id.direct_control_thermo6_lum_value);
    }

    /*******************************************************************************
     *       Methods for the processing of channel state changes
     *******************************************************************************/
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannelsOfControllers) {
        // Nothing is drawn while the controller is reported inactive, so the placeholders from
        // onControllerStateChanged stay; a missing or empty list for this controller is ignored
        // too.
        if (!ControllersManager.getInstance().isControllerActive(this.mControllerIdentifier))
            return;

        ArrayList<Channel> changedChannels = changedChannelsOfControllers.get(this.mControllerIdentifier);
        if (changedChannels != null  &&  changedChannels.size() != 0) {
            // Records the enabled state so that a following onControllerStateChanged(true) returns
            // early instead of repainting the readings in the main color.
            this.curStateEnable = true;
            setChannelsState(changedChannels);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParamsOfControllers) {
    }

    private void setChannelsState(ArrayList<Channel> changedChannels) {
        // Only channels present in the update are redrawn; the others keep their previous text.
        for(Channel channel : changedChannels)
           setChannelState(channel);
    }

    private void setChannelState(Channel channel) {
        int channelNumb = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Every number from 0 to 9 goes to setStateTemperatureDs18, which picks the conversion per
        // channel; numbers outside that range match no case and are dropped.
        switch (channelNumb) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                this.setStateTemperatureDs18(channelNumb, channelValue);
                break;
            case 7:
                this.setStateTemperatureDs18(channelNumb, channelValue);
                break;
            case 8:
                this.setStateTemperatureDs18(channelNumb, channelValue);
                break;
            case 9:
                this.setStateTemperatureDs18(channelNumb, channelValue);
                break;
        }
    }

    private void setStateTemperatureDs18(int channelNumb, int channelValue) {
        // Channels 0-6 are temperatures; 7-9 convert their own pressure, humidity and light value
        // below. Each update also switches that view to the value color.
        String displayValue = ModeSensorHelper.convertTemperatureForUi(channelValue);
        // displayValue is computed for every channel, but only cases 0 to 6 use it.
        switch(channelNumb) {
            case 0:
                this.tvDs18_1.setText(displayValue);
                this.tvDs18_1.setTextColor(this.textColorValue);
                break;
            case 1:
                this.tvDs18_2.setText(displayValue);
                this.tvDs18_2.setTextColor(this.textColorValue);
                break;
            case 2:
                this.tvDs18_3.setText(displayValue);
                this.tvDs18_3.setTextColor(this.textColorValue);
                break;
            case 3:
                this.tvDs18_4.setText(displayValue);
                this.tvDs18_4.setTextColor(this.textColorValue);
                break;
                case 4:
                    this.tvDs18_5.setText(displayValue);
                    this.tvDs18_5.setTextColor(this.textColorValue);
                    break;
                case 5:
                    this.tvDs18_6.setText(displayValue);
                    this.tvDs18_6.setTextColor(this.textColorValue);
                    break;


            case 6:
                this.tvBME_T.setText(displayValue);
                this.tvBME_T.setTextColor(this.textColorValue);
                break;
            case 7:
                this.tvBME_P.setText(ModeSensorHelper.convertPressureForUi(channelValue));
                this.tvBME_P.setTextColor(this.textColorValue);
                break;
            case 8:
                this.tvBME_H.setText(ModeSensorHelper.convertHumidityForUi(channelValue));
                this.tvBME_H.setTextColor(this.textColorValue);
                break;
            case 9:
                this.tvBH_L.setText(ModeSensorHelper.convertLuminosityForUi(channelValue));
                this.tvBH_L.setTextColor(this.textColorValue);
                break;
        }
    }
}
