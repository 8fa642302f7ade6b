/*
 * Builds the direct-control screen for a controller from a DiscreteOutputView, an RfIrView and a
 * single temperature reading. The constructor inflates the layout, puts both modules into the
 * relays container and applies the current active state. When the controller is active and has
 * channels, it then replays the channel list through onChannelStateChanged. Both callbacks pass
 * the event to the two modules before updating the temperature text, and they share curStateEnable
 * to ignore repeated state changes. Only channel 9 feeds the sensor text.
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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.modules.discrete.DiscreteOutputView;
import com.mivolin.imcontrollers.gui.viewitems.direct_control.rf_ir.RfIrView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Relay8BIRControllingView extends ControllingView {
    private static final String TAG = "1m_cRelay8BIRControllingView";
    private static final String TAG_LOG = "Relay8BIRControllingView ";

    private static final String IN_CHANNEL_DISABLE_STATE =  "---";
    private static final String SENSOR_CHANNEL_DISABLE_STATE =  "";

    // channel value meaning "no data available"
    private static final int CHANNEL_VALUE_NO_DATA = -10000;

    /**
     * Null until the first onControllerStateChanged, so that call always applies; set to true
     * whenever channels arrive, after which onControllerStateChanged(true) returns early.
     */
    private Boolean curStateEnable = null;

    private DiscreteOutputView dOutput;
    private RfIrView dRfIr;

    private View mainView;

    // sensors
    private View llSensors;
    private TextView tvT1;
    private int textColorDisable, textColorMain;

    public Relay8BIRControllingView(Context showedContext, MainActivity mainActivity, LayoutInflater inflater,
                                    ViewGroup parentViewGroup, Controller controller,
                                    IDirectControlListener directControlListener, boolean needRecreateAfterParamChanging) {
        super(showedContext, mainActivity, inflater, parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging);

        // Colors must be loaded before the state call below paints the temperature text with them.
        initObjects();

        // Both modules must exist before initViews attaches them.
        dOutput = new DiscreteOutputView(showedContext, mainActivity, inflater,
                parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging, 1, 8);

        dRfIr = new RfIrView(showedContext, mainActivity, inflater,
                parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging);

        initViews();

        // Runs after initViews because it touches llSensors and tvT1.
        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActive);

        // Replays the controller's channels as a one-entry map keyed by this identifier, matching
        // what the listener delivers.
        if(isControllerActive) {
            // list channels ok
            Map<ControllerIdentifier,ArrayList<Channel>> stringArrayListMap = new HashMap<>();
            ArrayList<Channel> channels =  controller.getChannels();
            stringArrayListMap.put(mControllerIdentifier, channels);

            onChannelStateChanged(stringArrayListMap);
        }
    }

    private void initObjects() {
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        mainView = inflater.inflate(R.layout.controlling_view_relay_8bir, parentViewGroup, false);

        addView(mainView);

        ViewGroup vg = (ViewGroup) mainView.findViewById(R.id.ll_relay8b_relays);
        dOutput.addToParentView(vg);

        // Looks up the same container again, so dRfIr is attached to it after dOutput.
        vg = (ViewGroup) mainView.findViewById(R.id.ll_relay8b_relays);
        dRfIr.addToParentView(vg);

        initViewsOfSensors();
    }

    // sensors
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_relay8b_sensors_container);
        tvT1 = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_t1);

        // The block starts hidden unless the controller is known and the layout's text differs
        // from the placeholder.
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // Visible only for a known controller whose temperature text differs from
        // SENSOR_CHANNEL_DISABLE_STATE.
        boolean isActiveSensors = controller!=null &&
                (!tvT1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE));

        llSensors.setVisibility(isActiveSensors?View.VISIBLE:View.GONE);
    }

    @Override
    public void onControllerStateChanged(boolean isControllerStateActive) {
        // A repeated call with the same state changes nothing.
        if((curStateEnable != null) && (curStateEnable.booleanValue() == isControllerStateActive)) return;
        curStateEnable = isControllerStateActive;

        dOutput.onControllerStateChanged(isControllerStateActive);

        dRfIr.onControllerStateChanged(isControllerStateActive);

        // settiamo i sensori come abilitati
        llSensors.setEnabled(isControllerStateActive);
        tvT1.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);

        // Clears the reading on deactivation; visibility is only recomputed on the next channel
        // update.
        if(!isControllerStateActive) {
            tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier,ArrayList<Channel>> stringArrayListMap) {
        // Updates are dropped while the controller is not active, or when this identifier has no
        // non-empty channel list.
        if(!(ControllersManager.getInstance().isControllerActive(mControllerIdentifier))) return;

        ArrayList<Channel> channels = stringArrayListMap.get(mControllerIdentifier);
        if(channels == null || channels.size() == 0) return;

        // Receiving channels counts as active; both modules then get the full map.
        curStateEnable = true;
        dOutput.onChannelStateChanged(stringArrayListMap);

        dRfIr.onChannelStateChanged(stringArrayListMap);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        setChannelsState(channels, controller);
        // Runs after the text is written, so visibility reflects this update.
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for(Channel channel: channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        // Channel 9 is the only sensor channel handled here; every other number is skipped by this
        // method.
        int num = channel.getNumber();
        int val = ChannelsHelper.getChannelValueAsInteger(channel);

        // sensor channels
        switch (num) {
            case 9:
                setStateSensor (num, val, controller);
                break;
        }
    }

    private void setStateSensor(int channelSensorNum, int channelSensorValue, Controller controller) {
        if(controller == null) return;

        switch (channelSensorNum) {
            case 9:
                // For example, channel 9 with -10000 shows the placeholder, while any other value
                // is converted and followed by the temperature unit. The text color goes back to
                // the main color in both cases.
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA) tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvT1.setText(ModeSensorHelper.convertTemperatureForUi(channelSensorValue) + ModeSensorHelper.MEA_TEMPERATURE);

                tvT1.setTextColor(textColorMain);

                break;
        }
    }

    /**
     * Clock, parameter and channel-group events are not used by this view and are ignored.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier,Long> stringLongMap) {}

    @Override
    public void onParamsChanged(Map<ControllerIdentifier,ArrayList<ControllersParameter>> stringArrayListMap) {}

    @Override
    public void removeChannelsGroups(Collection<String> grCh) {}

    @Override
    public void addChannelsGroups(Collection<String> grCh) {}
}
