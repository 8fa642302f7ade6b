/*
 * Shows a control panel for a controller with three switchable outputs (channel numbers 0–2) and
 * up to three sensor readings (channel numbers 3–5). The constructor inflates the layout, wires
 * the buttons, applies the enabled state and then pushes the controller's current channels through
 * the same update path used later. A click on an output's On or Off view sends value 1 or 0 for
 * that channel number to outListener, and a long click on On asks for a countdown timer instead.
 * Channel updates are routed by channel number either to an output's button and countdown state or
 * to a sensor text. The sensor container's visibility is recomputed after each update.
 * curStateEnable caches the last enabled state that was applied, so repeated enable or disable
 * calls are skipped.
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

public class RelaySwitch3ControllingView extends ControllingView {

    private static final String TAG = "1m_cSwitch3ControllingView";
    /**
     * Prefix placed before each message this view writes through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cSwitch3ControllingView ";
    private static final String SENSOR_CHANNEL_DISABLE_STATE = "";

    /**
     * Filled by initObjects; initChannelsNames and setCommandName read r, so initObjects must run
     * before initViews.
     */
    private Resources r;
    private int textColorDisable;
    private int textColorMain;
    private View mainView;

    /**
     * One On view, one Off view and one countdown text per output. The Off view is hidden when its
     * channel is missing or is an impulse channel.
     */
    private View chOut1On;
    private View chOut1Off;
    private TextView countdownOut1;
    private View chOut2On;
    private View chOut2Off;
    private TextView countdownOut2;
    private View chOut3On;
    private View chOut3Off;
    private TextView countdownOut3;

    /**
     * Container of the three sensor texts; its visibility is finally decided by
     * setVisibilitySensorContainer.
     */
    private View llSensors;
    private TextView tvSensor1;
    private TextView tvSensor2;
    private TextView tvSensor3;

    /**
     * Null until the first onControllerStateChanged, so that first call always applies.
     * onChannelStateChanged also sets it to true, which makes a later
     * onControllerStateChanged(true) a no-op.
     */
    private Boolean curStateEnable = null;

    public RelaySwitch3ControllingView(Context context, MainActivity mainActivity, LayoutInflater inflater, ViewGroup parentViewGroup,
                                       Controller controller, IDirectControlListener outListener, boolean needRecreateAfterParamChanging)
    {
        super(context, mainActivity, inflater, parentViewGroup, controller, outListener, needRecreateAfterParamChanging);

        // initViews assigns every view field, including the sensor views, so it must run before
        // onControllerStateChanged touches them.
        initObjects();
        initViews();

        boolean needEnable = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(needEnable);

        if (needEnable) {
            // The current channels are wrapped in a one-entry map keyed by this controller, so the
            // initial state goes through the same onChannelStateChanged logic as live updates.
            Map<ControllerIdentifier, ArrayList<Channel>> channelsForControllers = new HashMap<>();
            channelsForControllers.put(mControllerIdentifier, controller.getChannels());
            onChannelStateChanged(channelsForControllers);
        }
    }

    @Override
    public void onControllerStateChanged(boolean needEnable) {
        // Boolean is unboxed for the comparison; the null check keeps the first call from failing
        // and lets it run.
        if (curStateEnable!=null && curStateEnable == needEnable)
            return;

        curStateEnable = needEnable;

        chOut1On.setEnabled(needEnable);
        chOut2On.setEnabled(needEnable);
        chOut3On.setEnabled(needEnable);
        chOut1Off.setEnabled(needEnable);
        chOut2Off.setEnabled(needEnable);
        chOut3Off.setEnabled(needEnable);
        llSensors.setEnabled(needEnable);

        // Sensor texts are greyed when disabled. setStateSensor restores the main colour when a
        // new reading arrives.
        tvSensor1.setTextColor((needEnable)? textColorMain : textColorDisable);
        tvSensor2.setTextColor((needEnable)? textColorMain : textColorDisable);
        tvSensor3.setTextColor((needEnable)? textColorMain : textColorDisable);

        // Clearing the texts means that on its next call setVisibilitySensorContainer finds all
        // three empty and hides the container. This method does not call it itself.
        if (!needEnable) {
            tvSensor1.setText("");
            tvSensor2.setText("");
            tvSensor3.setText("");
        }
    }

    private void initObjects() {
        r = getContext().getResources();
        // The disabled colour is resolved from the application context, while the main colour
        // comes from the theme helper.
        textColorDisable = ContextCompat.getColor(AppCore.getContext(), R.color.colorDisable);
        textColorMain = ThemeHelper.getMainTextColor();
    }

    private void initViews() {
        // The controller may be null here; each output then falls back to a missing channel, which
        // hides its Off view.
        Controller controller = getControllerWithActualData();
        // Inflated without attaching, then added to this view explicitly.
        mainView = inflater.inflate(R.layout.controlling_view_relay_switch3, parentViewGroup, false);
        addView(mainView);

        chOut1On = mainView.findViewById(R.id.direct_control_switch3_out1_on);
        chOut1Off = mainView.findViewById(R.id.direct_control_switch3_out1_off);
        // A missing channel is logged. Both a missing channel and an impulse channel leave only
        // the On view visible.
        Channel out1 = (controller!=null)? controller.getChannel(0) : null;
        if (out1 == null) MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() FAIL, out1 == NULL, controller = "+controller);
        boolean hideOutOff1 = (out1 == null || out1.getIsImpulse());
        chOut1Off.setVisibility(hideOutOff1 ? View.GONE : View.VISIBLE);
        countdownOut1 = (TextView) mainView.findViewById(R.id.direct_control_switch3_out1_on_channel_value_countdown);

        chOut2On = mainView.findViewById(R.id.direct_control_switch3_out2_on);
        chOut2Off = mainView.findViewById(R.id.direct_control_switch3_out2_off);
        Channel out2 = (controller!=null)? controller.getChannel(1) : null;
        if (out2 == null) MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() FAIL, out2 == NULL, controller = "+controller);
        boolean hideOutOff2 = (out2 == null || out2.getIsImpulse());
        chOut2Off.setVisibility(hideOutOff2 ? View.GONE : View.VISIBLE);
        countdownOut2 = (TextView) mainView.findViewById(R.id.direct_control_switch3_out2_on_channel_value_countdown);

        chOut3On = mainView.findViewById(R.id.direct_control_switch3_out3_on);
        chOut3Off = mainView.findViewById(R.id.direct_control_switch3_out3_off);
        Channel out3 = (controller!=null)? controller.getChannel(2) : null;
        if (out3 == null) MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() FAIL, out3 == NULL, controller = "+controller);
        boolean hideOutOff3 = (out3 == null || out3.getIsImpulse());
        countdownOut3 = (TextView) mainView.findViewById(R.id.direct_control_switch3_out3_on_channel_value_countdown);
        chOut3Off.setVisibility(hideOutOff3 ? View.GONE : View.VISIBLE);

        // Order matters only in that initViewsOfSensors must assign the sensor fields before the
        // constructor calls onControllerStateChanged.
        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
        initViewsOfSensors();
    }

    private void initChannelsNames() {
        // One try block covers all three titles, so an exception on one output leaves the titles
        // after it untouched.
        try {
            Controller controller = getControllerWithActualData();

            Channel channel1 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String out1Name = (channel1 == null)? "" : channel1.getName();

            // An empty or missing name falls back to the default title. For example, channel 1
            // with name "" is shown as controllers_channel_out2.
            if (out1Name.equals(""))
                out1Name = r.getString(R.string.controllers_channel_out1);

            ((TextView) mainView.findViewById(R.id.direct_control_switch3_out1_title)).setText(out1Name);

            Channel channel2 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 1);
            String out2Name = (channel2 == null)? "" : channel2.getName();

            if (out2Name.equals(""))
                out2Name = r.getString(R.string.controllers_channel_out2);

            ((TextView) mainView.findViewById(R.id.direct_control_switch3_out2_title)).setText(out2Name);

            Channel channel3 = (controller == null)? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 2);
            String out3Name = (channel3 == null)? "" : channel3.getName();

            if (out3Name.equals(""))
                out3Name = r.getString(R.string.controllers_channel_out3);

            ((TextView) mainView.findViewById(R.id.direct_control_switch3_out3_title)).setText(out3Name);
        } catch (Exception ex) {
            ex.printStackTrace();
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = "+ex);
        }
    }

    /**
     * Fetches the commands defined for this controller's channels in the active system and renames
     * the On and Off labels of each channel that has commands. With no controller, the key list is
     * empty and nothing changes.
     */
    public void initChannelsCommandsTitles() {
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        ArrayList<String> channelsKeys = (controller==null)? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> channelCommandsMap = ChannelCommandsManager.getInstance()
                .getCommandsOfChannels(systemKey, channelsKeys);

        for (String channelKey : channelCommandsMap.keySet()) {
            Set<ChannelCommand_v2> channelCommands = channelCommandsMap.get(channelKey);

            if (channelCommands != null)
                setCommandName(channelKey, channelCommands);
        }

    }

    /**
     * Labels start as the generic on and off strings. Each one is replaced by the alias of an
     * OutOn or OutOff command when the set contains such a command.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> channelCommands) {
        // An empty command set leaves the layout's current labels as they are.
        if (channelCommands.size() == 0)
            return;

        String textOn = r.getString(R.string.controllers_but_on);
        String textOff = r.getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel = (controller==null)? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null)
            return;

        int outNumber = channel.getNumber();

        // Only output channels 0–2 get aliases. A sensor channel with commands falls through the
        // switch below without any effect.
        if (outNumber == 0 || outNumber == 1 || outNumber == 2) {
            ChannelCommand_v2 cmdOn = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOn);
            if (cmdOn != null)
                textOn = cmdOn.getAlias();

            ChannelCommand_v2 cmdOff = ChannelCommandsHelper.getCommandByType_v2(channelCommands, ChannelCommandType.OutOff);
            if (cmdOff != null)
                textOff = cmdOff.getAlias();
        }

        switch (outNumber) {
            case 0:
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out1_on_channel_title)).setText(textOn);
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out1_off)).setText(textOff);
                break;
            case 1:
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out2_on_channel_title)).setText(textOn);
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out2_off)).setText(textOff);
                break;
            case 2:
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out3_on_channel_title)).setText(textOn);
                ((TextView) mainView.findViewById(R.id.direct_control_switch3_out3_off)).setText(textOff);
                break;
        }
    }

    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    /**
     * Wires listeners for all three outputs.
     */
    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
        setChOut1OffOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut2OnOnClickListener();
        setChOut2OffOnClickListener();
        setChOut2OnOnLongClickListener();

        setChOut3OnOnClickListener();
        setChOut3OffOnClickListener();
        setChOut3OnOnLongClickListener();
    }

    private void setChOut1OnOnClickListener() {
        chOut1On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Arguments are controller, channel number and value: 1 switches the output on, 0
                // switches it off.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {
        // The long click sends nothing directly. It hands the channel number to
        // trySendChannelValueCountdownTimer and does not vibrate.
        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                trySendChannelValueCountdownTimer(0);
                // Returning true consumes the long press, so the plain On click does not also
                // fire.
                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener() {
        chOut1Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Channel 0 receives value 0.
                outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);
            }
        });
    }

    private void setChOut2OnOnClickListener() {
        chOut2On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Channel 1 receives value 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 1);
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {
        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Countdown request for channel 1.
                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChOut2OffOnClickListener() {
        chOut2Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Channel 1 receives value 0.
                outListener.onChannelValueChanged(mControllerIdentifier, 1, 0);
            }
        });
    }


    private void setChOut3OnOnClickListener() {
        chOut3On.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Channel 2 receives value 1.
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 1);
            }
        });
    }

    private void setChOut3OnOnLongClickListener() {
        chOut3On.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Countdown request for channel 2.
                trySendChannelValueCountdownTimer(2);
                return true;
            }
        });
    }

    private void setChOut3OffOnClickListener() {
        chOut3Off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();
                // Channel 2 receives value 0.
                outListener.onChannelValueChanged(mControllerIdentifier, 2, 0);
            }
        });
    }

    /**
     * Binds the sensor views and decides their layout from the controller's mode parameter. This
     * uses the manager's stored controller rather than getControllerWithActualData.
     */
    private void initViewsOfSensors() {
        llSensors = mainView.findViewById(R.id.ll_relay_sonofft1_3_sensors_container);
        tvSensor1 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_3_sensor1);
        tvSensor2 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_3_sensor2);
        tvSensor3 = (TextView) mainView.findViewById(R.id.direct_control_relay_sonofft1_3_sensor3);

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if (controller!=null) {
            ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
            // sensor type 15 hides the sensors container
            byte sensorType = (param==null)? (byte) 15 : ModeSensorHelper.getSensorTypeByValueOfModeParam(param.getValue());

            // A missing mode parameter is treated as sensor type 15. INVISIBLE on the second and
            // third texts keeps their space in the row.
            llSensors.setVisibility((sensorType == 15)? View.GONE : View.VISIBLE);
            tvSensor2.setVisibility(ModeSensorHelper.isMoreThanOneChannelsBySensorType(sensorType)? View.VISIBLE : View.INVISIBLE);
            tvSensor3.setVisibility(ModeSensorHelper.isMoreThanTwoChannelsBySensorType(sensorType)? View.VISIBLE : View.INVISIBLE);
        }

        // This call overwrites the container visibility set above. At construction the texts are
        // still empty, so the container ends up GONE.
        setVisibilitySensorContainer(controller);
    }

    private void setVisibilitySensorContainer(Controller controller) {
        // All four conditions must hold. For example, a supported firmware with a sensor present
        // and only tvSensor2 showing text gives VISIBLE, while all three texts empty gives GONE.
        boolean isVisibleSensors = controller!=null
                && FirmwareHelper.isFirmwareWithSensor_SonoffT1_3(controller.getFirmwareVersion())
                && ModeSensorHelper.isSensorPresent(controller.getParameters())
                && (!tvSensor1.getText().toString().equals("") || !tvSensor2.getText().toString().equals("") || !tvSensor3.getText().toString().equals(""));

        llSensors.setVisibility((isVisibleSensors)? View.VISIBLE : View.GONE);
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsForControllers) {

    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelsForControllers) {
        // Updates are dropped while the controller is inactive, or when the map has no channels or
        // an empty list for it.
        if (!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> channels = channelsForControllers.get(mControllerIdentifier);
        if (channels == null || channels.size() == 0)
            return;

        // Marked enabled before the controller lookup below, even if that lookup then returns
        // early. The per-output setters enable their own buttons.
        curStateEnable = true;

        Controller controller = ControllersManager.getInstance()
                .getControllerByIdentifier(mControllerIdentifier);
        if (controller == null)
            return;

        setChannelsState(channels, controller);
        // setStateSensor already recomputes visibility per sensor; this call also covers updates
        // that contain no sensor channel.
        setVisibilitySensorContainer(controller);
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> timesForControllers) {

    }

    private void setChannelsState(ArrayList<Channel> channels, Controller controller) {
        for (Channel channel : channels){
            setChannelState(channel, controller);
        }
    }

    /**
     * The value is read as an integer and routed by channel number. Numbers outside 0–5 are
     * ignored.
     */
    private void setChannelState(Channel channel, Controller controller) {
        int number = channel.getNumber();
        int value = ChannelsHelper.getChannelValueAsInteger(channel);

        switch (number) {
            case 0:
                setStateOut1Channel(value);
                break;
            case 1:
                setStateOut2Channel(value);
                break;
            case 2:
                setStateOut3Channel(value);
                break;
            case 3:
            case 4:
            case 5:
                if (controller==null)
                    return;
                setStateSensor(number, value, controller);
                break;
        }
    }

    private void setStateOut1Channel(int value) {
        setStateOut1Channel_WithoutDailyAverage(value);
    }

    /**
     * Each update re-enables both buttons, whatever curStateEnable holds.
     */
    private void setStateOut1Channel_WithoutDailyAverage(int value) {
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);

        boolean isOn = value != 0;
        // bit 0x8000: countdown timer active, bit 0x4000: output off while counting
        if ((value & 0x8000)!=0) {
            isOn = (value & 0x4000) == 0;
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
            countdownOut1.setVisibility(View.GONE);


        // Exactly one of On and Off is marked activated.
        chOut1On.setActivated(isOn);
        chOut1Off.setActivated(!isOn);
    }

    private void setStateOut2Channel(int value) {
        setStateOut2Channel_WithoutDailyAverage(value);
    }

    /**
     * Same decoding as output 1, applied to channel 1's views.
     */
    private void setStateOut2Channel_WithoutDailyAverage(int value) {
        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);

        boolean isOn = value != 0;
        if ((value & 0x8000)!=0) {
            isOn = (value & 0x4000) == 0;
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
            countdownOut2.setVisibility(View.GONE);



        chOut2On.setActivated(isOn);
        chOut2Off.setActivated(!isOn);
    }

    private void setStateOut3Channel(int value) {
        setStateOut3Channel_WithoutDailyAverage(value);
    }

    /**
     * Same decoding as output 1, applied to channel 2's views.
     */
    private void setStateOut3Channel_WithoutDailyAverage(int value) {
        chOut3On.setEnabled(true);
        chOut3Off.setEnabled(true);

        boolean isOn = value != 0;
        if ((value & 0x8000)!=0) {
            isOn = (value & 0x4000) == 0;
            countdownOut3.setVisibility(View.VISIBLE);
            countdownOut3.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(value));
        }
        else
            countdownOut3.setVisibility(View.GONE);


        chOut3On.setActivated(isOn);
        chOut3Off.setActivated(!isOn);
    }

    /**
     * Formats a sensor reading using the mode byte from the controller's mode parameter. Without
     * that parameter the text is left unchanged.
     */
    private void setStateSensor(int channelNumber, int value, Controller controller) {
        if (controller == null)
            return;

        ControllersParameter param = ControllersParametersHelper.getModeParam(controller.getParameters());
        if (param == null)
            return;

        byte sensorNumber;

        // Channel numbers 3, 4 and 5 map to sensor numbers 1, 2 and 3. For example, channel 4 is
        // formatted as sensor 2 and shown in tvSensor2.
        switch (channelNumber) {
            case 3:
                sensorNumber = 1;
                break;
            case 4:
                sensorNumber = 2;
                break;
            case 5:
                sensorNumber = 3;
                break;
            default:
                // setChannelState only passes 3–5, so this branch only logs and returns for other
                // callers.
                MivoLinLogWriter.getInstance().addLog(TAG_LOG+"setStateSensor() RETURN, channelIndex == -1, channelNumber = "+channelNumber);
                return;
        }

        byte mode = ControllersParametersHelper.getModeByte(param.getValue());
        String valueAsString = ModeSensorHelper.getValueWithMea(sensorNumber, value, mode);

        TextView tv = getTextViewOfSensor(channelNumber);
        if (tv!=null) {
            tv.setText(valueAsString);
            // Restores the normal colour after a disable greyed the text.
            tv.setTextColor(textColorMain);
        }

        // A non-empty text can make the container visible here.
        setVisibilitySensorContainer(controller);
    }

    /**
     * Uses the same 3–5 mapping as setStateSensor and returns null for any other number.
     */
    private TextView getTextViewOfSensor(int channelNumber) {
        switch (channelNumber) {
            case 3:
                return tvSensor1;
            case 4:
                return tvSensor2;
            case 5:
                return tvSensor3;
            default:
                return null;
        }
    }

    @Override
    public void addChannelsGroups(Collection<String> groups) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> groups) {

    }

}
