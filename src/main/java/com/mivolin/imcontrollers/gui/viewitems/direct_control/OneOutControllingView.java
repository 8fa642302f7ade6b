/*
 * Builds a direct-control panel for a controller with an output relay on channel 0, an input
 * button on channel 1 and up to three sensor readings on channels 2 to 4. The constructor loads
 * colors and default strings, inflates the layout, attaches click handlers, fills in channel names
 * and command aliases, and then pushes the controller's current state through
 * onControllerStateChanged and onChannelStateChanged. Live updates arrive later through those same
 * two callbacks. They share curStateEnable and the alias fields, and setVisibilitySensorContainer
 * recomputes sensor-row visibility after each channel update.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * One-output panel: taps on chOutOn and chOutOff send channel 0 values through outListener, and
 * incoming channel values are shown as button activation, pressed or unpressed text, a countdown,
 * and sensor readings.
 */
public class OneOutControllingView extends ControllingView {
    private static final String TAG = "1m_c" + "OneOutOneInControllingView";
    private static final String TAG_LOG = "OneOutOneInControllingView ";

    private static final String IN_CHANNEL_DISABLE_STATE = "---";
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";
    private static final long UNTOUCH_TIMEOUT = 500; //милисекунд ожидания отпускания кнопки "chOutOn"

    private View chOutOn;
    private View chOutOff;

    private TextView countdownOut;

    private LinearLayout llInButton;
    private TextView tvInButtonText; //текст вместо кнопки

    private Resources r;
    /**
     * Stays null until the first onControllerStateChanged call, so that first call always applies
     * its settings even when the value matches a default.
     */
    private Boolean curStateEnable = null; //текущее состояние доступности контроллера

    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    private int textColorActive;
    private int textColorInactive;
    private int textColorDisable;
    private int textColorMain;

    private int inChannelBgActive;
    private int inChannelBgInactive;
    private int inChannelBgDisable;

    /**
     * Starts as the resource default set in initObjects and is replaced by the InActive or
     * InInactive command alias for channel 1 in setCommandsNameForInButton.
     */
    private String inPressedAlias;
    private String inUnpressedAlias;

    private long chOutOnTimeTouchStart = 0;

    private View mainView;

    /**
     * initObjects must run before initViews, because channel titles and command names read r and
     * may overwrite the aliases that initObjects loads.
     */
    public OneOutControllingView(Context context, MainActivity mainActivity, LayoutInflater layoutInflater,
                                 ViewGroup parentViewGroup, Controller controller,
                                 IDirectControlListener listener, boolean needRecreateAfterParamChanging) {
        super(context, mainActivity, layoutInflater, parentViewGroup, controller, listener, needRecreateAfterParamChanging);
        initObjects();
        initViews();

        ControllersManager controllersManager = ControllersManager.getInstance();
        // The initial enable state comes from the shared ControllersManager rather than from the
        // passed controller, so the panel starts in the same state that live updates would
        // produce.
        boolean activeAndGotChannels = controllersManager.isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(activeAndGotChannels);
        if (activeAndGotChannels) {
            // Wraps the controller's own channel list in the map shape that live updates use, so
            // initial values are drawn by the same code path.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsOfControllers = new HashMap<>();
            channelsOfControllers.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsOfControllers);
        }
    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        if (curStateEnable != null && curStateEnable == enable) {
            return;
        }
        curStateEnable = enable;

        chOutOn.setEnabled(enable);
        chOutOff.setEnabled(enable);
        tvInButtonText.setTextColor(enable ? textColorInactive : textColorDisable);
        llSensors.setEnabled(enable);
        tvSensor1.setTextColor(enable ? textColorMain : textColorDisable);
        tvSensor2.setTextColor(enable ? textColorMain : textColorDisable);
        tvSensor3.setTextColor(enable ? textColorMain : textColorDisable);

        // When enabled, texts are left as they are until onChannelStateChanged supplies fresh
        // values.
        if (!enable) {
            tvInButtonText.setText(IN_CHANNEL_DISABLE_STATE);

            tvSensor1.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor2.setText(SENSOR_CHANNEL_DISABLE_STATE);
            tvSensor3.setText(SENSOR_CHANNEL_DISABLE_STATE);
        }

        // The background is updated for either state, and the input button container is then set
        // to GONE in both branches.
        llInButton.setBackgroundResource(enable ? inChannelBgInactive : inChannelBgDisable);
        llInButton.setVisibility(View.GONE);
    }

    /**
     * Colors are resolved through AppCore's context while strings use this view's resources. The
     * three drawable fields hold resource ids, not Drawable objects.
     */
    private void initObjects() {
        r = getContext().getResources();

        inPressedAlias = r.getString(R.string.controllers_state_button_pressed);
        inUnpressedAlias = r.getString(R.string.controllers_state_button_unpressed);

        textColorActive = ContextCompat.getColor(AppCore.getContext(), R.color.colorAccent);
        textColorInactive = ContextCompat.getColor(AppCore.getContext(), R.color.colorPrimaryLight);
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();

        inChannelBgDisable = R.drawable.in_channel_bg_disable;
        inChannelBgActive = R.drawable.in_channel_bg_active;
        inChannelBgInactive = R.drawable.in_channel_bg_inactive;
    }

    private void initViews() {

        //todo не лучший вариант делать add не в конструкторе, но 1 строка кода!
        mainView = inflater.inflate(R.layout.controlling_view_relay_one_in_one_out, parentViewGroup, false);

        addView(mainView);

        chOutOn = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on);
        chOutOff = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off);

        // When no controller data exists, the relay is treated as impulse and the Off button is
        // hidden. The click handler on chOutOn later branches on this visibility.
        Controller controller = getControllerWithActualData();
        boolean controllerWithImpulse = controller == null || controller.getChannel(0).getIsImpulse();
        chOutOff.setVisibility(controllerWithImpulse ? View.GONE : View.VISIBLE);

        countdownOut = mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_value_countdown);

        llInButton = mainView.findViewById(R.id.ll_relay_sonoff_in_button);
        tvInButtonText = mainView.findViewById(R.id.direct_control_relay_sonoff_in_button_state);

        // The in-button state text starts hidden, even though setStateInButton still updates its
        // content and color.
        tvInButtonText.setVisibility(View.GONE);

        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        initViewsOfSensors();
    }

    /**
     * Falls back to the generic "out" and "button" strings when the controller, the channel or its
     * name is missing or empty. Any exception is only logged, which leaves the layout's default
     * titles in place.
     */
    private void initChannelsNames() {
        try {
            Controller controller = getControllerWithActualData();

            Channel ch = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String channelAlias = ch == null ? "" : ch.getName();
            if (channelAlias.equals("")) {
                channelAlias = r.getString(R.string.controllers_channel_out);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_title)).setText(channelAlias);

            ch = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            channelAlias = ch == null ? "" : ch.getName();
            if (channelAlias.equals("")) {
                channelAlias = r.getString(R.string.controllers_channel_button);
            }
            ((TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_in_button_title)).setText(channelAlias);

        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    /**
     * Looks up the commands defined for this controller's channel keys in the currently active
     * system. With no controller, an empty key list is passed, and entries whose command set is
     * null are skipped.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller controller = getControllerWithActualData();
        //если в коллекции будет нулл - нам поплохеет?
        ArrayList<String> channelsKeys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());
        ChannelCommandsManager ccManager = ChannelCommandsManager.getInstance();
        Map<String, Set<ChannelCommand_v2>> commandsOfChannels = ccManager.getCommandsOfChannels(systemKey, channelsKeys);

        for (String key : commandsOfChannels.keySet()) {
            Set<ChannelCommand_v2> commands = commandsOfChannels.get(key);
            if (commands != null) {
                setCommandName(key, commands);
            }
        }
    }

    /**
     * Returns without changing anything for an empty command set or a key that matches no channel.
     * For channel 0, the default On and Off labels are replaced by the OutOn and OutOff aliases
     * when those commands exist. Channel 1 is handed to the in-button helper, and any other
     * channel number is ignored.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> commands) {
        if (commands.size() == 0) {
            return;
        }
        int defaultOnResId = R.string.controllers_but_on;
        int defaultOffResId = R.string.controllers_but_off;
        String titleOn = r.getString(defaultOnResId);
        String titleOff = r.getString(defaultOffResId);

        Controller controller = getControllerWithActualData();
        Channel ch = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (ch == null) {
            return;
        }

        int channelNumb = ch.getNumber();
        if (channelNumb == 0) {
            ChannelCommand_v2 c = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if (c != null) {
                titleOn = c.getAlias();
            }
            c = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if (c != null) {
                titleOff = c.getAlias();
            }
        }

        switch (channelNumb) {
            case 0: {
                ((TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_on_channel_title)).setText(titleOn);
                ((TextView) mainView.findViewById(R.id.direct_control_relay_sonoff_ch_out_off)).setText(titleOff);
                break;
            }
            case 1: {
                setCommandsNameForInButton(channelNumb, commands);
                break;
            }
        }
    }

    /**
     * Only changes the alias fields, so the new text appears at the next setStateInButton call. If
     * several commands share a type, the one iterated last wins.
     */
    private void setCommandsNameForInButton(int channelNumb, Set<ChannelCommand_v2> commands) {
        for (ChannelCommand_v2 command : commands) {
            if (command.getType() == ChannelCommandType.InActive) {
                if (channelNumb == 1) {
                    inPressedAlias = command.getAlias();
                }
            } else if (command.getType() == ChannelCommandType.InInactive) {
                if (channelNumb == 1) {
                    inUnpressedAlias = command.getAlias();
                }
            }
        }
    }

    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    /**
     * Without controller data, no handlers are attached, and the buttons stay inert even when
     * later enabled.
     */
    private void setChOut1ButtonsListeners() {
        if (getControllerWithActualData() == null) {
            return;
        }
        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }


    private void setChOut1OnOnTouchListener() {
        //todo а надо ли это вообще? что с этим делать?
        chOutOn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
                    chOutOnTimeTouchStart = System.currentTimeMillis();
                }
                if (event.getAction() == MotionEvent.ACTION_UP &&
                        (chOutOnTimeTouchStart + UNTOUCH_TIMEOUT) < System.currentTimeMillis()) {
                    vibrateIfNecessary();
                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
                    chOutOnTimeTouchStart = 0;
                }
                return false;
            }
        });
    }

    private void setChOut1OnOnClickListener() {
        // With the Off button visible, a tap always sends 1. For an impulse relay, it toggles
        // based on the value currently stored in ControllersManager: a stored 0 sends 1, and any
        // non-zero value, including one with countdown bits set, sends 0. A missing controller or
        // channel 0 sends nothing.
        this.chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                int newValue;
                //если кнопка выключения видна - всегда включаем, иначе (импульсное реле) переключаем состояние
                if (chOutOff.getVisibility() == View.VISIBLE) {
                    newValue = 1;
                } else {
                    ControllersManager controllersManager = ControllersManager.getInstance();
                    Controller c = controllersManager.getControllerByIdentifier(mControllerIdentifier);
                    if (c == null) {
                        return;
                    }
                    Channel channel = ChannelsHelper.getChannelByNumb(c.getChannels(), 0);
                    if (channel == null) {
                        return;
                    }
                    newValue = (ChannelsHelper.getChannelValueAsInteger(channel) == 0 ? 1 : 0);
                }
                outListener.onChannelValueChanged(mControllerIdentifier, 0, newValue);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        // Passes channel 0 to trySendChannelValueCountdownTimer. Returning true consumes the long
        // press, so the tap handler does not also fire.
        this.chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener() {
        // Always sends 0 for channel 0, whatever its current value.
        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    /**
     * The sensor count comes from the mode parameter: a missing parameter is treated as type 15.
     * The second and third readings use INVISIBLE rather than GONE, so the first reading keeps its
     * position in the row.
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonoff300_sensors_container);
        tvSensor1 = mainView.findViewById(R.id.direct_control_relay_sonoff300_sensor1);
        tvSensor2 = mainView.findViewById(R.id.direct_control_relay_sonoff300_sensor2);
        tvSensor3 = mainView.findViewById(R.id.direct_control_relay_sonoff300_sensor3);

        ControllersManager ccManager = ControllersManager.getInstance();
        Controller controller = ccManager.getControllerByIdentifier(mControllerIdentifier);
        byte sensorType;
        if (controller != null) {
            ControllersParameter modeParam = ControllersParametersHelper.getModeParam(controller.getParameters());
            //15 - датчик отсутствует
            sensorType = modeParam == null ? 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(modeParam.getValue());
            llSensors.setVisibility(sensorType == 15 ? View.GONE : View.VISIBLE);
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType) ? View.VISIBLE : View.INVISIBLE);
        }
        // Recomputes the container's visibility, so the value set just above is overwritten by
        // this result, including when the controller is null.
        setVisibilitySensorContainer(controller);
    }

    /**
     * Shows the sensor row only when the controller is known, its firmware supports sensors, its
     * parameters report a sensor, and at least one reading differs from
     * SENSOR_CHANNEL_DISABLE_STATE. Blanked texts after a disable therefore hide the row at the
     * next recompute.
     */
    private void setVisibilitySensorContainer(Controller controller) {
        boolean isSensorsViewVisibleBySensorType = controller != null
                && FirmwareHelper.isFirmwareWithSensor_Sonoff300(controller.getFirmwareVersion())
                && ModeSensorHelper.isSensorPresent(controller.getParameters())
                && ( (!tvSensor1.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE))
                || (!tvSensor2.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE))
                || (!tvSensor3.getText().toString().equals(SENSOR_CHANNEL_DISABLE_STATE)));
        llSensors.setVisibility(isSensorsViewVisibleBySensorType ? View.VISIBLE : View.GONE);
    }

    /**
     * These four callbacks are intentionally empty: this panel reacts only to enable-state and
     * channel-value changes.
     */
    @Override
    public void addChannelsGroups(Collection<String> addingChannelsGroups) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> controllersReceiveTimes) {
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> changedParams) {
    }

    @Override
    public void removeChannelsGroups(Collection<String> removingChannelsGroups) {
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> changedChannels) {
        ControllersManager controllersManager = ControllersManager.getInstance();
        if (!controllersManager.isControllerActive(mControllerIdentifier)) {
            return;
        }

        ArrayList<Channel> channels = changedChannels.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0) {
            return;
        }

        // Marks the panel as enabled directly, so a later onControllerStateChanged(true) stops at
        // its guard. The out buttons are re-enabled in setStateOutChannel_WithoutDailyAverage
        // instead.
        curStateEnable = true;

        Controller controller = controllersManager.getControllerByIdentifier(mControllerIdentifier);

        setChannelsState(channels, controller);

        setVisibilitySensorContainer(controller);
    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for (Channel channel : channels) {
            setChannelState(channel, controller);
        }
    }

    /**
     * Routes each channel by number: 0 to the relay buttons, 1 to the input button, and 2 to 4 to
     * the sensor texts. Other numbers are ignored, and sensor channels are skipped when the
     * controller is unknown.
     */
    private void setChannelState(Channel channel, Controller controller) {
        int channelNumb = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNumb) {
            case 0: {
                setStateOutChannel(channelValue);
                break;
            }
            case 1: {
                setStateInButton(channelValue);
                break;
            }
            case 2:
            case 3:
            case 4: {
                if (controller == null) {
                    return;
                }
                setStateSensor(channelNumb, channelValue, controller);
                break;
            }
        }
    }

    private void setStateOutChannel(int channelValue) {
        setStateOutChannel_WithoutDailyAverage(channelValue);
    }

    /**
     * Bit 0x8000 marks a running countdown. In that case bit 0x4000 set means off and clear means
     * on, and the countdown text is shown. For example, 0x8005 reads as on and 0xC005 as off.
     * Without the countdown bit, 0 means off and any other value means on.
     */
    private void setStateOutChannel_WithoutDailyAverage(int channelValue) {
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        boolean outIsOn;
        boolean timerEnable = (0x8000 & channelValue) != 0;
        if (timerEnable) {
            //сбрили все лишние биты
            outIsOn = (0x4000 &channelValue) == 0;
            countdownOut.setVisibility(View.VISIBLE);
            String countdownStr = ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue);
            countdownOut.setText(countdownStr);
        } else {
            countdownOut.setVisibility(View.GONE);
            outIsOn = channelValue != 0;
        }
        // Exactly one of the two buttons is activated, so an impulse relay with its Off button
        // hidden shows off only as an unactivated On button.
        chOutOn.setActivated(outIsOn);
        chOutOff.setActivated(!outIsOn);
    }

    /**
     * A value of 0 means unpressed, and any non-zero value counts as pressed. The shown texts are
     * the current alias fields.
     */
    private void setStateInButton(int channelValue) {
        if (channelValue == 0) {
            llInButton.setBackgroundResource(inChannelBgInactive);
            tvInButtonText.setText(inUnpressedAlias);
            tvInButtonText.setTextColor(textColorInactive);
        } else { //если не 0, то активация нажатия
            llInButton.setBackgroundResource(inChannelBgActive);
            tvInButtonText.setText(inPressedAlias);
            tvInButtonText.setTextColor(textColorActive);
        }
    }

    /**
     * Converts channel numbers 2, 3 and 4 into sensor indexes 1, 2 and 3, then formats the raw
     * value using the mode byte from the mode parameter. Nothing is written when the controller or
     * the mode parameter is missing.
     */
    private void setStateSensor(int channelNumb, int channelValue, Controller controller) {
        if (controller == null) {
            return;
        }

        ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (param == null) {
            return;
        }
        int sensorType;
        switch (channelNumb) {
            case 2: {
                sensorType = 1;
                break;
            }
            case 3: {
                sensorType = 2;
                break;
            }
            case 4: {
                sensorType = 3;
                break;
            }
            // setChannelState only passes 2 to 4 here, and any other number is logged and dropped.
            default: {
                MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStateSensor() RETURN, channelIndex == -1, channelNumber = " + channelNumb);
                return;
            }
        }

        String value = ModeSensorHelper.getValueWithMea((byte) sensorType, channelValue,
                ControllersParametersHelper.getModeByte(param.getValue()));
        TextView textView = getTextViewOfSensor(channelNumb);
        if (textView != null) {
            textView.setText(value);
            textView.setTextColor(textColorMain);
        }
    }

    /**
     * Gives the text view for sensor channels 2, 3 and 4 in order, and null for any other number.
     */
    private TextView getTextViewOfSensor(int channelNumb) {
        switch (channelNumb) {
            case 2: {
                return tvSensor1;
            }
            case 3: {
                return tvSensor2;
            }
            case 4: {
                return tvSensor3;
            }
            default:
                return null;
        }
    }
}
