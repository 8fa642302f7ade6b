/*
 * Shows the live state of a single gate-system controller: the controller's own time, an RTC
 * channel, a temperature reading and up to three sensor readings. The constructor inflates the
 * layout and seeds the display from the controller's current channels; the callbacks then update
 * individual text views as time, controller state and channel values arrive. Enabling or disabling
 * recolours every field, and disabling blanks them. Whether the sensor block is visible is
 * recomputed after each sensor update, from the firmware version and from whether any sensor text
 * is non-empty.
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
import com.mivolin.core_1msmartphone.model.controllers.controllershelpers.GateSys1mHelper;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GateSysControllingView extends ControllingView {

    private static final String TAG = "1m_cGateSysControllingView";
    private static final String TAG_LOG = "cGateSysControllingView ";

    /**
     * Resolved once from the application context when the class is first initialised, so that
     * context must already be available before any instance is created.
     */
    private static final String CHANNEL_VALUE_UNDEFINED = AppCore.getContext().
            getString(R.string.in_channel_value_undefined);

    /**
     * An empty string marks a sensor field as having no value; setVisibilitySensorContainer treats
     * four such fields as "nothing to show".
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    private TextView tvTime;
    private TextView tvRtc;

    private int textColorMain;
    private int textColorAdditional;
    private int textColorDisable;

    /**
     * Null until the first onControllerStateChanged call, so that first call always applies
     * colours and never hits the unchanged-state early return.
     */
    private Boolean curStateEnable = null;

    private View llSensors;
    private TextView tvTemp;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    private View mainView;

    public GateSysControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater,
                                     ViewGroup parentViewGroup, Controller controller,
                                     IDirectControlListener iDirectControlListener,
                                     final boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, inflater, parentViewGroup, controller,
                iDirectControlListener, needRecreateAfterParamChanging);

        // The views must exist before onControllerStateChanged and onChannelStateChanged run
        // below, since both write to them directly.
        initObjects();
        initViews();

        final boolean stateControllerEnabled = ControllersManager.getInstance().
                isControllerActiveAndGotChannels(mControllerIdentifier);

        onControllerStateChanged(stateControllerEnabled);

        // Channels are pushed only when the controller is active and already has channels;
        // otherwise the fields keep the blanked, disabled look set just above.
        if (stateControllerEnabled) {
            Map<ControllerIdentifier, ArrayList<Channel>> channels =
                    new HashMap<ControllerIdentifier, ArrayList<Channel>>();
            channels.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channels);
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> m) {
    }

    @Override
    public void onControllerStateChanged(boolean stateEnable) {
        // Repeated notifications with the same state are ignored, e.g. true followed by true
        // changes nothing the second time.
        if (curStateEnable != null && curStateEnable == stateEnable)
            return;

        curStateEnable = stateEnable;

        tvTime.setTextColor(stateEnable ? textColorMain : textColorDisable);
        tvRtc.setTextColor(stateEnable ? textColorMain : textColorDisable);

        // On disable the time fields show the undefined text, while the sensor fields below are
        // emptied instead.
        if (!stateEnable) {
            tvTime.setText(CHANNEL_VALUE_UNDEFINED);
            tvRtc.setText(CHANNEL_VALUE_UNDEFINED);
        }

        llSensors.setEnabled(stateEnable);

        tvTemp.setTextColor(stateEnable ? textColorMain : textColorDisable);
        tvSensor1.setTextColor(stateEnable ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(stateEnable ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(stateEnable ? textColorMain : textColorDisable);

        if (!stateEnable) {
            tvTemp.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    private void initObjects() {
        iniColors();
    }

    private void iniColors() {
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccentDark);
        textColorAdditional = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryDark);
    }

    private void initViews() {
        mainView = inflater.inflate(R.layout.controlling_view_gatesys, parentViewGroup, false);
        addView(mainView);

        tvTime = mainView.findViewById(R.id.direct_control_gatesys_time);
        tvRtc = mainView.findViewById(R.id.direct_control_gatesys_rtc);

        initViewsOfSensors();
    }

    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_gatesys1m_sensors_container);

        tvTemp = mainView.findViewById(R.id.direct_control_gatesys1m_temp);
        tvSensor1 = mainView.findViewById(R.id.direct_control_gatesys1m_sensor1);
        tvSensor2 = mainView.findViewById(R.id.direct_control_gatesys1m_sensor2);
        tvSensor3 = mainView.findViewById(R.id.direct_control_gatesys1m_sensor3);

        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(mControllerIdentifier);

        if (controller != null) {
            // A missing mode parameter is treated as sensor type 15, which hides the sensor
            // container here.
            ControllersParameter paramMode = ControllersParametersHelper.
                    getModeParam(controller.getParameters());

            // sensor type 15: no sensors
            byte sensorType = (paramMode == null ? (byte) 15 :
                    ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue()));

            llSensors.setVisibility((sensorType == 15) ?
                    View.GONE : View.VISIBLE);

            // INVISIBLE rather than GONE keeps the slot's space, so the remaining sensor views
            // stay where they are in the layout.
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType) ?
                    View.VISIBLE : View.INVISIBLE);

            tvSensor3.setVisibility(!ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType) ?
                    View.INVISIBLE : View.VISIBLE);
        }

        // Runs whenever a controller lookup was made, so the container visibility set from the
        // sensor type above is replaced by this firmware-and-text based result.
        setVisibilitySensorContainer(controller);
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // Visible only when the controller exists, its firmware supports sensors, and at least one
        // of the four sensor texts is non-empty; e.g. temperature "" and sensors 1 to 3 "" gives
        // GONE even on supported firmware.
        boolean isSensorsVisible = controller != null &&
                FirmwareHelper.isFirmwareWithSensor_GateSys1m(controller.getFirmwareVersion()) &&
                !(tvTemp.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) &&
                tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) &&
                tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) &&
                tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE));

        llSensors.setVisibility(isSensorsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channels) {
        // Updates for an inactive controller are dropped, so stale channel values cannot overwrite
        // the disabled display.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> newChannels = channels.get(mControllerIdentifier);

        // Only this controller's entry is used; a map without it, or with an empty list, leaves
        // the view unchanged.
        if (newChannels == null || newChannels.size() == 0) {
            return;
        }

        // Marks the view as enabled without recolouring it, so a later
        // onControllerStateChanged(true) returns early and the colours each channel update sets
        // are kept.
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance().
                getControllerByIdentifier(mControllerIdentifier);

        if (controller == null) {
            return;
        }

        setChannelsState(newChannels, controller);
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> newChannels, Controller controller) {
        for (Channel channel : newChannels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        // Each channel carries one integer; channel 0 feeds RTC text, 1 to 3 sensor strings and 4
        // temperature, while any other number is ignored.
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // channel 0: RTC, 1..3: sensors, 4: temperature
        switch (channelNumber) {
            case 0:
                setStateRtc(channelValue);
                break;

            case 1:
            case 2:
            case 3:
                setStateSensor(channelNumber, channelValue, controller);
                break;

            // Temperature is written directly here, unlike sensors 1 to 3, so it does not depend
            // on the mode parameter being present.
            case 4:
                String valueTemperature;

                // -10000: sensor value not initialized
                if (channelValue == -10000) {
                    valueTemperature = SENSOR_CHANNEL_DISABLE_STATE;
                } else {
                    valueTemperature = ModeSensorHelper.convertTemperatureForUi(channelValue)
                            + " " + ModeSensorHelper.MEA_TEMPERATURE;
                }

                tvTemp.setText(valueTemperature);
                tvTemp.setTextColor(textColorMain);

                // An uninitialised temperature becomes empty text, which can hide the whole block
                // if the three sensor texts are empty too.
                setVisibilitySensorContainer(controller);
                break;
        }
    }

    private void setStateRtc(int channelValue) {
        String valueTime = GateSys1mHelper.getRtcChannelTitle(channelValue);
        tvRtc.setText(valueTime);
        // RTC text uses the additional colour, while the other fields use the main colour once
        // they receive a value.
        tvRtc.setTextColor(textColorAdditional);
    }

    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {
        // Without the controller or its mode parameter, the reading cannot be formatted, so the
        // text view keeps its previous content.
        if (controller == null)
            return;

        ControllersParameter paramMode = ControllersParametersHelper.
                getModeParam(controller.getParameters());

        if (paramMode == null)
            return;

        // Maps the channel number to the byte index expected by ModeSensorHelper.getValueWithMea;
        // -1 remains only for numbers outside 1 to 3, which are logged and skipped.
        byte channelIndex = -1;

        switch (channelNumber) {
            case 1:
                channelIndex = 1;
                break;

            case 2:
                channelIndex = 2;
                break;

            case 3:
                channelIndex = 3;
                break;
        }

        if (channelIndex == -1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateSensor() RETURN, channelIndex == -1, " +
                    "channelNumber = " + channelNumber);
            return;
        }

        // Formatting depends on the mode byte taken from the mode parameter, so the same raw value
        // can produce different text under different modes.
        String sensorStr = ModeSensorHelper.getValueWithMea(channelIndex, channelValue,
                ControllersParametersHelper.getModeByte(paramMode.getValue()));

        TextView tvSensor = getTextViewOfSensor(channelNumber);

        if (tvSensor != null) {
            tvSensor.setText(sensorStr);
            tvSensor.setTextColor(textColorMain);
        }

        setVisibilitySensorContainer(controller);
    }

    /**
     * Returns null for any number other than 1 to 3, which is why the caller checks before writing
     * text.
     */
    private TextView getTextViewOfSensor(int channelNumber) {
        switch (channelNumber) {
            case 1:
                return tvSensor1;

            case 2:
                return tvSensor2;

            case 3:
                return tvSensor3;
        }

        return null;
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times) {
        // A map without this controller's entry shows the undefined text instead of a time;
        // otherwise the Unix time is formatted on several lines.
        Long timeUnixLong = times.get(mControllerIdentifier);

        String time = (timeUnixLong == null ? CHANNEL_VALUE_UNDEFINED :
                ImTimeHelper.mapTimeForUi_SeveralLines(AppCore.getContext(), timeUnixLong));

        tvTime.setText(time);
        tvTime.setTextColor(textColorMain);
    }
}
