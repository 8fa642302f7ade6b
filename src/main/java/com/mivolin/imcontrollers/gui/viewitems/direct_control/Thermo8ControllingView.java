/*
 * Shows the readings of an eight-channel temperature controller, one label and one value row per
 * channel, numbered 0 to 7. The constructor loads the colors, inflates the layout, finds the value
 * views and sets each row's label. It then applies the controller's current enabled state and, if
 * the controller is active and has channels, feeds its own channel list through
 * onChannelStateChanged. Later updates arrive through the overridden listener callbacks. Only the
 * enabled state and channel data change the display; parameter, time and channel-group callbacks
 * do nothing. The curStateEnable field is shared by both active callbacks and decides whether an
 * enable call repaints the rows.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.Thermo8Helper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Thermo8ControllingView extends ControllingView {

    private static final String TAG = "1m_c" + Thermo8ControllingView.class.getSimpleName();
    private final static String TAG_LOG = "c" + Thermo8ControllingView.class.getSimpleName() + " ";

    /**
     * Read once, when the class loads, from the application context, so that context must already
     * be available then; it fills every value row while the controller is disabled.
     */
    private final static String SENSOR_CHANNEL_DISABLE_STATE = AppCore.getContext().getString(R.string.sensor_absent_value);

    private View mainView;

    /**
     * The value views run one ahead of the channel numbers: tvDs18_1 shows channel 0 and tvDs18_8
     * shows channel 7.
     */
    private TextView tvDs18_1;
    private TextView tvDs18_2;
    private TextView tvDs18_3;
    private TextView tvDs18_4;
    private TextView tvDs18_5;
    private TextView tvDs18_6;
    private TextView tvDs18_7;
    private TextView tvDs18_8;

    /**
     * Disable is used for inactive rows, main for active rows that have no reading yet, and value
     * for rows that have received a reading.
     */
    private int textColorDisable;
    private int textColorMain;
    private int textColorValue;

    /**
     * Null means no state has been applied yet, so the first onControllerStateChanged call always
     * repaints.
     */
    private Boolean curStateEnable = null;

    public Thermo8ControllingView(
            Context context,
            MainActivity mainActivity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener iDirectControlListener,
            boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, parentViewGroup, controller, iDirectControlListener, needRecreateAfterParamChanging);

        // Colors and views must exist before onControllerStateChanged below, which uses both.
        initObjects();
        initViews();

        // Controller actions states
        boolean enable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        // Because curStateEnable is still null here, this call always sets the initial colors, and
        // the placeholder text when disabled.
        onControllerStateChanged(enable);
        // get current states of controller
        if (enable) {
            // Wraps the controller's current channels in a map keyed by this view's identifier,
            // because onChannelStateChanged looks up its list by that key.
            Map<ControllerIdentifier, ArrayList<Channel>> channels = new HashMap<>();
            channels.put(super.mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channels);
        }
    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        // Repeated calls with the same state change nothing. For example, after
        // onChannelStateChanged has set the state to true, a call with true returns here, so rows
        // keep their value color rather than going back to the main color.
        if (curStateEnable != null && curStateEnable == enable) {
            return;
        }
        curStateEnable = enable;

        tvDs18_1.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_2.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_3.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_4.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_5.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_6.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_7.setTextColor(enable ? textColorMain : textColorDisable);
        tvDs18_8.setTextColor(enable ? textColorMain : textColorDisable);

        // On enable, the existing text stays until channel data arrives; only a disable replaces
        // it with the placeholder.
        if (!enable) {
            tvDs18_1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_3.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_4.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_5.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_6.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_7.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvDs18_8.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> parameters) {
        // params of this view not used
    }

    // get time from controller
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersWithTime) {
        // not used
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {
        // not used
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
        // not used
    }

    private void initObjects(){
        iniColors();
    }

    private void iniColors() {
        // Picks the light primary color on a dark theme and the dark primary color otherwise, once
        // per view; a theme switch later does not recolor this instance.
        textColorValue = ThemeHelper.isDarkTheme() ? ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight) : ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // Inflated without attaching to the parent, then added as a child of this view.
        mainView = inflater.inflate(R.layout.controlling_view_thermo8, parentViewGroup, false);
        addView(mainView);

        // The value views are looked up first; both steps search inside mainView, so inflation
        // must come before them.
        initViewsOfSensors();
        initChannelsNames();
    }

    private void initChannelsNames() {
        // Sensors
        initChannelName(0, R.id.direct_control_thermo8_temp1_label);
        initChannelName(1, R.id.direct_control_thermo8_temp2_label);
        initChannelName(2, R.id.direct_control_thermo8_temp3_label);
        initChannelName(3, R.id.direct_control_thermo8_temp4_label);
        initChannelName(4, R.id.direct_control_thermo8_temp5_label);
        initChannelName(5, R.id.direct_control_thermo8_temp6_label);
        initChannelName(6, R.id.direct_control_thermo8_temp7_label);
        initChannelName(7, R.id.direct_control_thermo8_temp8_label);
    }

    /**
     * Uses the channel's own name when the controller and that channel both exist. Otherwise it
     * falls back to the Thermo8Helper default for the channel number; for example, a null
     * controller gives the default name for channel 0 on the first row.
     */
    private void initChannelName(int channelNumber, int labelResId) {
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ? null : controller.getChannel(channelNumber);
        String channelName = channel == null ? Thermo8Helper.getDefaultChannelName(channelNumber) : channel.getName();
        TextView tv = mainView.findViewById(labelResId);
        tv.setText(channelName);
    }

    private void initViewsOfSensors(){
        tvDs18_1 = mainView.findViewById(R.id.direct_control_thermo8_temp1_value);
        tvDs18_2 = mainView.findViewById(R.id.direct_control_thermo8_temp2_value);
        tvDs18_3 = mainView.findViewById(R.id.direct_control_thermo8_temp3_value);
        tvDs18_4 = mainView.findViewById(R.id.direct_control_thermo8_temp4_value);
        tvDs18_5 = mainView.findViewById(R.id.direct_control_thermo8_temp5_value);
        tvDs18_6 = mainView.findViewById(R.id.direct_control_thermo8_temp6_value);
        tvDs18_7 = mainView.findViewById(R.id.direct_control_thermo8_temp7_value);
        tvDs18_8 = mainView.findViewById(R.id.direct_control_thermo8_temp8_value);
    }

    // Actual data of channel
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        // Only the active check is made here, not whether channels exist; updates for an inactive
        // controller are dropped.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        // The map can hold entries for other controllers; only this view's entry is read, and a
        // missing or empty list leaves the display unchanged.
        ArrayList<Channel> channelsFor = channels.get(mControllerIdentifier);
        if (channelsFor == null || channelsFor.size() == 0) {
            return;
        }

        // Marks the view enabled without recoloring, so a later enable call is skipped by the
        // early return in onControllerStateChanged.
        curStateEnable = true;
        setChannelsState(channelsFor);
    }

    private void setChannelsState(ArrayList<Channel> channels) {
        // Channels are applied in list order; if the list holds a number twice, the later entry's
        // value is the one shown.
        for (Channel channel : channels) {
            setChannelState(channel);
        }
    }

    private void setChannelState(Channel channel) {
        int channelNumber = channel.getNumber();
        // Each reading is reduced to an int by ChannelsHelper before it is formatted.
        int valueInt = ChannelsHelper.getChannelValueAsInteger(channel);

        // Channel numbers outside 0 to 7 are ignored.
        switch (channelNumber) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                setStateTemperatureDs18(channelNumber, valueInt);
                break;
        }
    }

    private void setStateTemperatureDs18(int sensorNumber, int value) {
        // ModeSensorHelper turns the int reading into its display text. The row then takes the
        // value color; for example, sensorNumber 3 writes to tvDs18_4.
        String valueStr = ModeSensorHelper.convertTemperatureForUi(value);

        switch (sensorNumber) {
            case 0:
                tvDs18_1.setText(valueStr);
                tvDs18_1.setTextColor(textColorValue);
                break;
            case 1:
                tvDs18_2.setText(valueStr);
                tvDs18_2.setTextColor(textColorValue);
                break;
            case 2:
                tvDs18_3.setText(valueStr);
                tvDs18_3.setTextColor(textColorValue);
                break;
            case 3:
                tvDs18_4.setText(valueStr);
                tvDs18_4.setTextColor(textColorValue);
                break;
            case 4:
                tvDs18_5.setText(valueStr);
                tvDs18_5.setTextColor(textColorValue);
                break;
            case 5:
                tvDs18_6.setText(valueStr);
                tvDs18_6.setTextColor(textColorValue);
                break;
            case 6:
                tvDs18_7.setText(valueStr);
                tvDs18_7.setTextColor(textColorValue);
                break;
            case 7:
                tvDs18_8.setText(valueStr);
                tvDs18_8.setTextColor(textColorValue);
                break;
        }
    }
}
