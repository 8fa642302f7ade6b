/*
 * Builds the direct-control screen for a controller from a DiscreteOutputView for outputs plus a
 * block of five sensor readings: two temperatures, humidity, pressure and illumination. The
 * constructor inflates the layout and applies the controller's current active state. If the
 * controller is active and has channels, it replays that channel list through
 * onChannelStateChanged so the screen starts filled in. After that, the listener callbacks drive
 * updates: onControllerStateChanged enables or greys out everything, and onChannelStateChanged
 * forwards channels to the output module and writes sensor channels 8 to 12 into their text views.
 * Both callbacks share curStateEnable to skip repeated state changes.
 */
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Relay8BControllingView extends ControllingView {
    private static final String TAG = "1m_cRelay8BControllingView";
    private static final String TAG_LOG = "Relay8BControllingView ";

    private static final String IN_CHANNEL_DISABLE_STATE =  "---";
    private static final String SENSOR_CHANNEL_DISABLE_STATE =  "";

    // channel value meaning "no data available"
    private static final int CHANNEL_VALUE_NO_DATA = -10000;

    /**
     * Last state applied by onControllerStateChanged; null until the first call, so that call is
     * never skipped. onChannelStateChanged also sets it to true, after which an
     * onControllerStateChanged(true) returns early.
     */
    private Boolean curStateEnable = null;

    private DiscreteOutputView dOutput;

    private View mainView;

    // sensors
    private View llSensors;
    private TextView tvT1, tvT2, tvHum, tvPress, tvIllum;
    private int textColorDisable, textColorMain;

    public Relay8BControllingView(Context showedContext, MainActivity mainActivity, LayoutInflater inflater,
                                  ViewGroup parentViewGroup, Controller controller,
                                  IDirectControlListener directControlListener, boolean needRecreateAfterParamChanging) {
        super(showedContext, mainActivity, inflater, parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging);

        // Colors must be read before onControllerStateChanged below, which paints the sensor views
        // with them.
        initObjects();

        // Must exist before initViews, which attaches it to the relays container of the inflated
        // layout.
        dOutput = new DiscreteOutputView(showedContext, mainActivity, inflater,
                parentViewGroup, controller, directControlListener, needRecreateAfterParamChanging, 0, 8);

        initViews();

        // Needs the views from initViews; this first call always applies because curStateEnable is
        // still null.
        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActive);

        // Wraps the controller's own channels in a one-entry map keyed by this view's identifier,
        // the same shape the listener delivers, so the normal update path fills outputs and
        // sensors in one go.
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
        // Inflated without attaching to the parent, then added to this view explicitly.
        mainView = inflater.inflate(R.layout.controlling_view_relay_8b, parentViewGroup, false);

        addView(mainView);

        ViewGroup vg = (ViewGroup) mainView.findViewById(R.id.ll_relay8b_relays);
        dOutput.addToParentView(vg);

        initViewsOfSensors();
    }

    /**
     * Asks the input method service to show the keyboard for the given view; nothing happens if
     * the service is unavailable.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) AppCore.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // sensors
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_relay8b_sensors_container);
        tvT1 = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_t1);
        tvT2 = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_t2);
        tvHum = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_hum);
        tvPress = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_press);
        tvIllum = (TextView) mainView.findViewById(R.id.direct_control_relay_relay8b_lum);

        // At this point the sensor texts hold whatever the layout defines, so the block starts
        // hidden when the controller is unknown or every text equals the placeholder.
        setVisibilitySensorContainer(ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier));
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // Shown only for a known controller with at least one sensor text differing from
        // SENSOR_CHANNEL_DISABLE_STATE; for example, if only pressure has a reading the block is
        // visible, and after all five are reset it is gone.
        boolean isActiveSensors = controller!=null &&
                (!tvT1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                        !tvT2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                        !tvHum.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                        !tvPress.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE) ||
                        !tvIllum.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                );

        llSensors.setVisibility(isActiveSensors?View.VISIBLE:View.GONE);
    }

    @Override
    public void onControllerStateChanged(boolean isControllerStateActive) {
        // A repeated call with the same state changes nothing.
        if((curStateEnable != null) && (curStateEnable.booleanValue() == isControllerStateActive)) return;
        curStateEnable = isControllerStateActive;

        dOutput.onControllerStateChanged(isControllerStateActive);

        // settiamo i sensori come abilitati
        llSensors.setEnabled(isControllerStateActive);
        tvT1.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);
        tvT2.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);
        tvHum.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);
        tvPress.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);
        tvIllum.setTextColor(isControllerStateActive ? textColorMain : textColorDisable);

        // Clearing the readings on deactivation means the next setVisibilitySensorContainer hides
        // the block; this method does not recompute visibility itself.
        if(!isControllerStateActive) {
            tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier,ArrayList<Channel>> stringArrayListMap) {
        // Checks isControllerActive, which is looser than the isControllerActiveAndGotChannels
        // check used for the constructor's initial replay.
        if(!(ControllersManager.getInstance().isControllerActive(mControllerIdentifier))) return;

        ArrayList<Channel> channels = stringArrayListMap.get(mControllerIdentifier);
        // A missing or empty list for this identifier leaves outputs, sensors and curStateEnable
        // untouched.
        if(channels == null || channels.size() == 0) return;

        // Receiving channels counts as being active, so a later onControllerStateChanged(true) is
        // skipped.
        curStateEnable = true;
        dOutput.onChannelStateChanged(stringArrayListMap);

        Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        setChannelsState(channels, controller);
        // Visibility is evaluated after the texts are written, so it reflects this update.
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for(Channel channel: channels) {
            setChannelState(channel, controller);
        }
    }

    private void setChannelState(Channel channel, Controller controller) {
        // Only channel numbers 8 to 12 are handled here; every other number is skipped, and
        // dOutput has already received the full map.
        int num = channel.getNumber();
        int val = ChannelsHelper.getChannelValueAsInteger(channel);

        // sensor channels
        switch (num) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                setStateSensor (num, val, controller);
                break;
        }
    }

    private void setStateSensor(int channelSensorNum, int channelSensorValue, Controller controller) {
        // Without a controller no sensor text changes.
        if(controller == null) return;

        // Mapping: 8 first temperature, 9 second temperature, 10 humidity, 11 pressure, 12
        // illumination. CHANNEL_VALUE_NO_DATA shows the placeholder, and any other value is
        // converted and followed by its unit. The text color is reset to the main color in every
        // case, placeholder included.
        switch (channelSensorNum) {
            case 8:
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA) tvT1.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvT1.setText(ModeSensorHelper.convertTemperatureForUi(channelSensorValue) + ModeSensorHelper.MEA_TEMPERATURE);

                tvT1.setTextColor(textColorMain);

                break;
            case 9:
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA) tvT2.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvT2.setText(ModeSensorHelper.convertTemperatureForUi(channelSensorValue) + ModeSensorHelper.MEA_TEMPERATURE);

                tvT2.setTextColor(textColorMain);

                break;
            case 10:
                // l'umidità ha valore 0 in caso di non disponibilita' del valore
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA || channelSensorValue == 0) tvHum.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvHum.setText(ModeSensorHelper.convertHumidityForUi(channelSensorValue) + ModeSensorHelper.MEA_HUMIDITY);

                tvHum.setTextColor(textColorMain);

                break;
            case 11:
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA) tvPress.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvPress.setText(ModeSensorHelper.convertPressureForUi(channelSensorValue) + ModeSensorHelper.MEA_PRESSURE_SHORT);

                tvPress.setTextColor(textColorMain);

                break;
            case 12:
                if(channelSensorValue == CHANNEL_VALUE_NO_DATA) tvIllum.setText(SENSOR_CHANNEL_DISABLE_STATE);
                else tvIllum.setText(ModeSensorHelper.convertLuminosityForUi(channelSensorValue) + ModeSensorHelper.MEA_LUMINOSITY);

                tvIllum.setTextColor(textColorMain);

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

    /**
     * On gaining focus it calls the vibration helper and then opens the soft keyboard for that
     * view; losing focus does nothing.
     */
    private View.OnFocusChangeListener etFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                VibrateHelper.vibrateIfNecessary();
                showSoftKeyboard(v);
            }
        }
    };
}
