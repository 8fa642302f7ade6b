/*
 * Shows and drives a two-output relay screen for one controller, with an optional row of up to
 * three sensor readings. The constructor inflates the layout and wires the buttons. It then
 * replays the controller's current active state and channels through the same callbacks the base
 * class calls later. Channel updates are routed by channel number: 0 and 1 set each output's
 * On/Off buttons and countdown label, while 2 to 4 write formatted sensor text. Taps go out
 * through outListener, a long press on an On button starts the countdown timer flow, and the
 * shared curStateEnable flag suppresses repeated enable/disable passes.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.channels.Channel;
import com.mivolin.core_1msmartphone.model.channels.ChannelsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandType;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommand_v2;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsHelper;
import com.mivolin.core_1msmartphone.model.channels.commands.ChannelCommandsManager;
import com.mivolin.core_1msmartphone.model.controllers.Controller;
import com.mivolin.core_1msmartphone.model.controllers.ControllersHelper;
import com.mivolin.core_1msmartphone.model.controllers.ControllersManager;
import com.mivolin.core_1msmartphone.model.controllers.IDirectControlListener;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.controllers.firmware.FirmwareHelper;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParametersHelper;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.sensors.ModeSensorHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extends ControllingView, which supplies mControllerIdentifier, outListener, inflater,
 * parentViewGroup and the helpers getControllerWithActualData, vibrateIfNecessary and
 * trySendChannelValueCountdownTimer used throughout.
 */
public class RelaySwitch2ControllingView extends ControllingView {

    /**
     * Root of the inflated relay layout; every findViewById here searches inside it, so initViews
     * must assign it before any other view lookup.
     */
    private View mainView;

    /**
     * Button and countdown pairs for output channel 0 (Out1) and channel 1 (Out2); each Off button
     * is hidden when its channel is impulse-type or could not be read.
     */
    private View chOut1On;
    private View chOut1Off;
    private TextView countdownOut1;
    private View chOut2On;
    private View chOut2Off;
    private TextView countdownOut2;

    /**
     * Container for the sensor texts; its visibility is recomputed by setVisibilitySensorContainer
     * after sensor updates.
     */
    private View llSensors;

    //region Fields: view for sensors

    private TextView tvSensor1;

    /**
     * tvSensor1 to tvSensor3 show channels 2, 3 and 4 in that order, as mapped by
     * getTextViewOfSensor.
     */
    private TextView tvSensor2;

    private TextView tvSensor3;

    //endregion

    private int textColorMain;
    /**
     * Colours applied to the sensor texts for active and inactive states; resolved once in
     * initObjects.
     */
    private int textColorDisable;

    /**
     * Cached result of the relay model check in initObjects; when false, sensor channels 2 to 4
     * are ignored and the sensor container stays hidden.
     */
    private boolean mNeedSensors;

    /**
     * Last enable state applied by onControllerStateChanged; null until the first call, so the
     * first call always applies. onChannelStateChanged also sets it to true without touching the
     * views.
     */
    private Boolean curStateEnable = null;
    /**
     * Resources from the view's own context, used for default channel names and button captions.
     */
    private Resources r;

    private static final String TAG = "1m_cSwitch2ControllingView";
    private static final String TAG_LOG = "cSwitch2ControllingView ";
    /**
     * Marker text written into the sensor views while the controller is inactive;
     * setVisibilitySensorContainer treats a view whose text equals it as holding no reading.
     */
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    // / ////////////////////////////////////////////////////////////////////////////////
    // / Overridden methods
    // / ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onControllerStateChanged(boolean isActive) {
        // Skips work when the state matches the last applied one. Example: calls with true, true,
        // false update the views on the first and third call only.
        if (curStateEnable != null && curStateEnable == isActive) {
            return;
        }
        curStateEnable = isActive;

        chOut1On.setEnabled(isActive);
        chOut2On.setEnabled(isActive);
        chOut1Off.setEnabled(isActive);
        chOut2Off.setEnabled(isActive);

        // Text colours are swapped alongside setEnabled. On deactivation the readings are also
        // reset to the marker, so stale values disappear and the container can be hidden.
        llSensors.setEnabled(isActive);
        tvSensor1.setTextColor(isActive ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(isActive ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(isActive ? textColorMain : textColorDisable);
        if (!isActive) {
            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }
    }

    /**
     * Parameter changes are not handled here; the sensor row layout derived from the mode
     * parameter is set up only in initViewsOfSensors.
     */
    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramChanged) {

    }

    /**
     * Applies updates only while the controller is active, and only the list keyed by this view's
     * identifier; entries for other controllers in the map are ignored.
     */
    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelChanged) {
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> channels = channelChanged.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) {
            return;
        }

        // Updates the cached flag without calling setEnabled; the output handlers below re-enable
        // their own buttons. A later onControllerStateChanged(true) is then skipped as a
        // duplicate.
        curStateEnable = true;
        Controller controller = ControllersManager.getInstance()
                        .getControllerByIdentifier(mControllerIdentifier);
        if (controller == null) {
            return;
        }


        // Sensor visibility is recomputed after the whole batch, since any reading may have
        // replaced the marker text.
        setChannelsState(channels, controller);
        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    /**
     * Dispatches one channel by number: 0 and 1 are the outputs, 2 to 4 are sensor readings
     * handled only when mNeedSensors is set, and any other number is ignored.
     */
    private void setChannelState(Channel channel, Controller controller) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (channelNumber) {
            case 0:
                setStateOut1Channel(channelValue);
                break;

            case 1: {
                setStateOut2Channel(channelValue);
                break;
            }

            case 2:
            case 3:
            case 4: {
                if (mNeedSensors) {
                    setStateSensor(channelNumber, channelValue, controller);
                }
                break;
            }
        }
    }

    /**
     * Thin wrapper; both outputs decode values in their _WithoutDailyAverage methods.
     */
    private void setStateOut1Channel(int channelValue) {
        setStateOut1Channel_WithoutDailyAverage(channelValue);
    }

    /**
     * Decodes a raw output value into button states. With bit 0x8000 set, a countdown is shown:
     * bit 0x4000 set means Off and clear means On. Without 0x8000, any nonzero value means On.
     * Example: 0x8005 gives On with the countdown shown, 0xC005 gives Off with the countdown
     * shown, and 1 gives On with the label hidden.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int channelValue) {
        boolean isTurnOn = false;
        // Re-enables both buttons regardless of the cached flag, since this path is reached only
        // after onChannelStateChanged has confirmed the controller is active.
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        if ((channelValue & 0x8000) != 0) {
            if ((channelValue & 0x4000) != 0) {
                isTurnOn = false;
            }
            else {
                isTurnOn = true;
            }

            countdownOut1.setVisibility(View.VISIBLE);
            String countdown =
                    ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut1.setText(countdown);
        }
        else {
            countdownOut1.setVisibility(View.GONE);
            isTurnOn = channelValue != 0;
        }

        // Exactly one button of the pair is activated, so they act like a radio selection; for
        // impulse channels only the On button is visible.
        chOut1On.setActivated(isTurnOn);
        chOut1Off.setActivated(!isTurnOn);
    }

    private void setStateOut2Channel(int channelValue) {
        setStateOut2Channel_WithoutDailyAverage(channelValue);
    }

    /**
     * Same decoding as for Out1, applied to channel 1 with its own buttons and countdown label.
     */
    private void setStateOut2Channel_WithoutDailyAverage(int channelValue) {
        boolean isTurnOn = false;
        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);
        if ((channelValue & 0x8000) != 0) {
            if ((channelValue & 0x4000) != 0) {
                isTurnOn = false;
            }
            else {
                isTurnOn = true;
            }

            countdownOut2.setVisibility(View.VISIBLE);
            String countdown =
                    ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut2.setText(countdown);
        }
        else {
            countdownOut2.setVisibility(View.GONE);
            isTurnOn = channelValue != 0;
        }

        chOut2On.setActivated(isTurnOn);
        chOut2Off.setActivated(!isTurnOn);
    }

    /**
     * Formats a sensor reading using the controller's mode parameter, and shows nothing if that
     * parameter is absent. Channel numbers 2, 3 and 4 become sensor indexes 1, 2 and 3, which are
     * passed to ModeSensorHelper with the mode byte. Example: channel 3 becomes index 2 and its
     * text goes into tvSensor2.
     */
    private void setStateSensor(int channelNumber, int channelValue, Controller controller) {
        if (controller == null) {
            return;
        }

        ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (modeParam == null) {
            return;
        }

        int channelIndex = -1;
        switch (channelNumber) {
            case 2:
                channelIndex = 1;
                break;

            case 3:
                channelIndex = 2;
                break;

            case 4:
                channelIndex = 3;
                break;

        }

        // Reached only for a number outside 2 to 4; the reading is logged and dropped rather than
        // written to a wrong view.
        if (channelIndex == -1) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateSensor() RETURN, channelIndex == -1, channelNumber = " + channelNumber);
            return;
        }

        String valueWithMea = ModeSensorHelper.getValueWithMea((byte) channelIndex, channelValue, ControllersParametersHelper.getModeByte(modeParam.getValue()));
        TextView tvSensor = getTextViewOfSensor(channelNumber);
        if (tvSensor != null) {
            tvSensor.setText(valueWithMea);
            // Restores the main colour, because deactivation switched it to the disabled colour.
            tvSensor.setTextColor(textColorMain);
        }
        setVisibilitySensorContainer(controller);
    }

    /**
     * Returns null for numbers outside 2 to 4; the caller checks for it.
     */
    private TextView getTextViewOfSensor(int channelNumber) {
        switch (channelNumber) {
            case 2:
                return tvSensor1;

            case 3:
                return tvSensor2;

            case 4:
                return tvSensor3;
        }

        return null;
    }

    /**
     * Controller receive times and channel group additions or removals are not used by this view.
     */
    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> receiveTime) {

    }

    @Override
    public void addChannelsGroups(Collection<String> channelsGroups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channelsGroups) {

    }

    // / ////////////////////////////////////////////////////////////////////////////////
    // / Constructors
    // / ////////////////////////////////////////////////////////////////////////////////

    public RelaySwitch2ControllingView(Context context, MainActivity mainActivity,
                                       LayoutInflater layoutInflater,
                                       ViewGroup parentViewGroup, Controller controller,
                                       IDirectControlListener outListener, boolean needRecreateAfterParamChanging) {
        // Order matters: initObjects fills r, the colours and mNeedSensors, which initViews and
        // the sensor setup read. The current state is then replayed. If the controller is active
        // with channels, its channel list is wrapped in a one-entry map and fed through
        // onChannelStateChanged as if it were a live update.
        super(context, mainActivity, layoutInflater, parentViewGroup,
                controller, outListener, needRecreateAfterParamChanging);
        initObjects();
        initViews();

        boolean isContollerActiveAndGotChannels = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isContollerActiveAndGotChannels);
        if (isContollerActiveAndGotChannels) {
            Map<ControllerIdentifier, ArrayList<Channel>> channelsMap = new HashMap<>();
            channelsMap.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsMap);
        }
    }


    // / ////////////////////////////////////////////////////////////////////////////////
    // / Private methods
    // / ////////////////////////////////////////////////////////////////////////////////

    private void initObjects() {
        // The disabled colour is resolved through AppCore's context, while r comes from the view's
        // own context.
        r = getContext().getResources();
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        // Computed once here; sensor handling reads this cached flag rather than rechecking the
        // controller.
        mNeedSensors = ControllersHelper.isRelaySonoffT1_2(getControllerWithActualData());
    }

    /**
     * Inflates without attaching and then adds the result to this view. If channel 0 or 1 cannot
     * be read, the failure is logged and the output is treated as impulse, which hides its Off
     * button. Listeners, names, captions and sensor views are set up afterwards;
     * initViewsOfSensors must run before any callback touches the sensor views.
     */
    private void initViews() {
        mainView = inflater.inflate(R.layout.controlling_view_relay_switch2, parentViewGroup, false);
        addView(mainView);

        chOut1On = mainView.findViewById(R.id.direct_control_switch2_out1_on);
        chOut1Off = mainView.findViewById(R.id.direct_control_switch2_out1_off);
        Controller controller = getControllerWithActualData();
        Channel out1 = null;
        if (controller != null) {
            out1 = controller.getChannel(0);
        }
        if (out1 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, out1 == NULL, controller = "
                    + controller);
        }

        boolean isImpulseOut1 = out1 == null ? true : out1.getIsImpulse();
        chOut1Off.setVisibility(isImpulseOut1 ? View.GONE : View.VISIBLE);
        countdownOut1 = mainView.findViewById(R.id.direct_control_switch2_out1_on_channel_value_countdown);

        chOut2On = mainView.findViewById(R.id.direct_control_switch2_out2_on);
        chOut2Off = mainView.findViewById(R.id.direct_control_switch2_out2_off);
        Channel out2 = null;
        if (controller != null) {
            out2 = controller.getChannel(1);
        }
        if (out2 == null) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initViews() FAIL, out2 == NULL, controller = "
                    + controller);
        }
        boolean isImpulse = out2 == null ? true : out2.getIsImpulse();
        chOut2Off.setVisibility(isImpulse ? View.GONE : View.VISIBLE);
        countdownOut2 = mainView.findViewById(R.id.direct_control_switch2_out2_on_channel_value_countdown);

        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        initViewsOfSensors();
    }

    /**
     * Titles each output with its channel name, falling back to the Out1 and Out2 string resources
     * when the channel is missing or has no name. Any exception, such as a null name reaching
     * equals, is logged and leaves the remaining titles unset.
     */
    private void initChannelsNames() {
        try {
            Controller controller = getControllerWithActualData();
            Channel out1 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String chName = out1 == null ? "" : out1.getName();
            if (chName.equals("")) {
                chName = r.getString(R.string.controllers_channel_out1);
            }
            TextView tvCh = mainView.findViewById(R.id.direct_control_switch2_out1_title);
            tvCh.setText(chName);

            Channel out2 = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            chName = out2 == null ? "" : out2.getName();
            if (chName.equals("")) {
                chName = r.getString(R.string.controllers_channel_out2);
            }

            tvCh = mainView.findViewById(R.id.direct_control_switch2_out2_title);
            tvCh.setText(chName);

        }
        catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Looks up command sets for this controller's channel keys under the active system key, and
     * passes each non-null set to setCommandName. With no controller, the key list is empty and
     * nothing changes.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller c = getControllerWithActualData();

        ArrayList<String> keysChannels = c == null ? new ArrayList<>() : ChannelsHelper.getChannelsKeys(c, c.getChannels());
        Map<String, Set<ChannelCommand_v2>> commands =
                ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, keysChannels);

        for (String channelKey : commands.keySet()) {
            Set<ChannelCommand_v2> versionsCommandsOfChannel = commands.get(channelKey);
            if (versionsCommandsOfChannel != null) {
               setCommandName(channelKey, versionsCommandsOfChannel);
            }
        }
    }

    /**
     * Starts from the generic On and Off strings and replaces them with the aliases of the OutOn
     * and OutOff commands when present. Only channels 0 and 1 get captions; other numbers fall
     * through the switch. An empty set, or a key matching no channel, leaves the captions
     * unchanged.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> versionsCommandsOfChannel) {
        if (versionsCommandsOfChannel.size() == 0) {
            return;
        }

        String on = r.getString(R.string.controllers_but_on);
        String off = r.getString(R.string.controllers_but_off);
        Controller controller = getControllerWithActualData();
        Channel channel = controller == null ?
                null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null) {
            return;
        }

        int numberOfChannel = channel.getNumber();
        if (numberOfChannel == 0 || numberOfChannel == 1) {
            ChannelCommand_v2 turnOnCommand = ChannelCommandsHelper.getCommandByType_v2(versionsCommandsOfChannel, ChannelCommandType.OutOn);
            if (turnOnCommand != null) {
                on = turnOnCommand.getAlias();
            }

            ChannelCommand_v2 turnOffCommand = ChannelCommandsHelper.getCommandByType_v2(versionsCommandsOfChannel, ChannelCommandType.OutOff);
            if (turnOffCommand != null) {
                off = turnOffCommand.getAlias();
            }
        }

        switch (numberOfChannel) {
            case 0: {
                TextView tvCh = mainView.findViewById(R.id.direct_control_switch2_out1_on_channel_title);
                tvCh.setText(on);

                // The Off button itself is looked up as a TextView and its text set directly,
                // unlike On, which has a separate title view.
                tvCh = mainView.findViewById(R.id.direct_control_switch2_out1_off);
                tvCh.setText(off);

                break;
            }

            case 1: {
                TextView tvCh = mainView.findViewById(R.id.direct_control_switch2_out2_on_channel_title);
                tvCh.setText(on);

                tvCh = mainView.findViewById(R.id.direct_control_switch2_out2_off);
                tvCh.setText(off);

                break;
            }
        }
    }

    /**
     * Single entry point; the helper it calls wires both outputs despite its name.
     */
    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OffOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut2OnOnClickListener();
        setChOut2OffOnClickListener();
        setChOut2OnOnLongClickListener();
    }

    /**
     * A tap sends value 1 for channel 0 through outListener; this handler does not change the
     * buttons, whose state follows the next channel update.
     */
    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier,
                        0, 1);
            }
        });
    }

    /**
     * A long press hands channel 0 to the countdown timer flow; returning true consumes the event,
     * so the normal click does not also fire.
     */
    private void setChOut1OnOnLongClickListener() {
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    /**
     * A tap sends value 0 for channel 0.
     */
    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier,
                        0, 0);
            }
        });
    }

    /**
     * Mirrors the Out1 handlers for channel 1.
     */
    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 1);
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }

    /**
     * Looks up the sensor views and sizes the row from the mode parameter's sensor type. The
     * container hides for the no-sensor code, and the second and third readings become INVISIBLE,
     * keeping their space, when the type has fewer channels. setVisibilitySensorContainer then
     * applies the final rule and may hide the container again.
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonofft1_2_sensors_container);

        tvSensor1 = mainView.findViewById(R.id.direct_control_relay_sonofft1_2_sensor1);
        tvSensor2 = mainView.findViewById(R.id.direct_control_relay_sonofft1_2_sensor2);
        tvSensor3 = mainView.findViewById(R.id.direct_control_relay_sonofft1_2_sensor3);

        Controller c = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
        if (c != null) {
            ControllersParameter paramMode = ControllersParametersHelper.getModeParam(c.getParameters());
            // 15: no sensor
            byte sensor = paramMode == null ? 15 :
                    ModeSensorHelper.getSensorTypeByValueOfModeParam(paramMode.getValue());
            llSensors.setVisibility(sensor == 15 ?
                    View.GONE : View.VISIBLE);

            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensor) ?
                    View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensor) ?
                    View.VISIBLE : View.INVISIBLE);
        }

        setVisibilitySensorContainer(c);
    }

    /**
     * The container shows only when all of these hold: mNeedSensors, a known controller, firmware
     * the helper reports as sensor-capable, a sensor present in the parameters, and at least one
     * view holding text other than the marker. Example: after deactivation resets all three views
     * to the marker, the container stays GONE until the next reading arrives.
     */
    private void setVisibilitySensorContainer(Controller c) {
        boolean containerVisible = mNeedSensors && c != null
                && FirmwareHelper.isFirmwareWithSensor_SonoffT1_2(c.getFirmwareVersion())
                && ModeSensorHelper.isSensorPresent(c.getParameters()) &&
                (!tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                || !tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)
                || !tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE));
        llSensors.setVisibility(containerVisible ? View.VISIBLE : View.GONE);
    }
}
