/*
 * Renders a direct-control panel for one controller, with an On button, an Off button and a
 * countdown label for each of channels 0 and 1. The constructor inflates the layout, wires the
 * button listeners and fills titles from channel names and channel-command aliases. It then pulls
 * the controller's current state once to paint the buttons. After that the view is driven by
 * callbacks: onControllerStateChanged enables or disables the buttons, and onChannelStateChanged
 * decodes each channel value into activated states and countdown text. Clicks go out through the
 * inherited outListener as channel-number/value pairs, and long clicks pass the channel number to
 * the inherited countdown-timer sender.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DualPS106ControllingView extends ControllingView {

    private static final String TAG_LOG = "cDualPS1606ControllingView ";
    private static final String TAG = "1m_c"+ DualPS106ControllingView.class.getSimpleName();


    private View mainView;
    private Resources r;

    private View chOut1On;
    private View chOut1Off;
    private View chOut2On;
    private View chOut2Off;

    private TextView countdownOut1;
    private TextView countdownOut2;

    /**
     * Three-state cache of the last enable state applied to the buttons. It is null until the
     * first onControllerStateChanged call, so that first call always reaches the buttons; later
     * calls with the same value are skipped.
     */
    private Boolean curStateEnable = null;

    public DualPS106ControllingView(
            Context context,
            MainActivity activity,
            LayoutInflater inflater,
            ViewGroup parentViewGroup,
            Controller controller,
            IDirectControlListener listener) {
        super(
                context,
                activity,
                inflater,
                parentViewGroup,
                controller,
                listener,
                true);

        // initObjects must run before initViews, because initChannelsNames_Out reads resource
        // strings through r while the views are being set up.
        initObjects();
        initViews();

        // The initial state is pulled here rather than waiting for the first callback. Only when
        // the controller is active and has channels is its channel list wrapped in a one-entry map
        // keyed by this controller, so it goes through the same onChannelStateChanged path as live
        // updates.
        boolean isEnabled = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isEnabled);

        if (isEnabled) {

            Map<ControllerIdentifier,ArrayList<Channel>> channels = new HashMap<>();
            channels.put(mControllerIdentifier,controller.getChannels());

            onChannelStateChanged(channels);
        }

    }

    @Override
    public void addChannelsGroups(Collection<String> channels) {

    }

    @Override
    public void removeChannelsGroups(Collection<String> channels) {

    }

    @Override
    public void onControllerStateChanged(boolean isEnabled) {

        // A repeated notification with an unchanged value returns early. Because
        // onChannelStateChanged also sets the cache to true, a later
        // onControllerStateChanged(true) arriving after channel data does nothing here.
        if(curStateEnable != null && curStateEnable == isEnabled)
            return;

        curStateEnable = isEnabled;

        chOut1On.setEnabled(isEnabled);
        chOut1Off.setEnabled(isEnabled);

        chOut2On.setEnabled(isEnabled);
        chOut2Off.setEnabled(isEnabled);
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> channelStates) {

        // Updates for an inactive controller are dropped. The map may hold entries for other
        // controllers, so only the entry for this view's identifier is used; a missing or empty
        // list leaves the buttons unchanged.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))
            return;

        ArrayList<Channel> channels = channelStates.get(mControllerIdentifier);

        if(channels == null || channels.size() == 0)
            return;

        // Channel data is taken to mean the controller is usable. setStateOut1 and setStateOut2
        // re-enable the buttons themselves, and the cache is kept in step so
        // onControllerStateChanged does not re-apply true.
        curStateEnable = true;

        for(Channel channel:channels) {
            setChannelState(channel);
        }

    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> paramsStates) {

    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times) {

    }

    private void initObjects() {
        // Cached once here; initChannelsNames_Out uses it for the fallback channel names.
        r = getContext().getResources();
    }

    private void initViews() {

        Controller controller = getControllerWithActualData();

        // The layout is inflated with parentViewGroup for its layout parameters but is not
        // attached there (false). It is added to this view on the next line instead.
        mainView = inflater.inflate(R.layout.controlling_view_dual_ps1606,parentViewGroup,false);
        addView(mainView);

        chOut1On = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out1_on);
        chOut1Off = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out1_off);

        // A channel that reports impulse mode gets its Off button hidden. That visibility later
        // serves as the impulse flag in the On click handlers.
        boolean visibleOut1 = false;
        // If reading channel 0 throws, for example because there is no such channel, the error is
        // logged and the output is treated as impulse, which hides the Off button. With no
        // controller at all the flag stays false and the Off button is shown.
        try{
            if(controller != null)
                visibleOut1 = controller.getChannel(0).getIsImpulse();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() visibleOut1 Exception = "+e);
            visibleOut1 = true;
        }

        // The button is set to GONE rather than INVISIBLE; the click handlers test for anything
        // other than VISIBLE, so either value would read as impulse mode there.
        chOut1Off.setVisibility(visibleOut1?View.GONE:View.VISIBLE);

        countdownOut1 = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out1_on_channel_value_countdown);

        chOut2On = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out2_on);
        chOut2Off = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out2_off);

        boolean visibleOut2 = false;
        try{
            if(controller != null)
                visibleOut2 = controller.getChannel(1).getIsImpulse();
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG+"initViews() visibleOut1 Exception = "+e);
            visibleOut2 = true;
        }

        chOut2Off.setVisibility(visibleOut2?View.GONE:View.VISIBLE);

        countdownOut2 = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out2_on_channel_value_countdown);

        // Listeners and titles are set only after every button and countdown view has been looked
        // up, because the listeners and title setters use those fields.
        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();

    }

    private void initChannelsNames(){

        initChannelsNames_Out();

    }

    private void initChannelsNames_Out() {

        try {

            Controller controller = getControllerWithActualData();
            String nameOut1 = "";
            // Channels are looked up by channel number, not by list position. An absent channel or
            // an empty name falls back to the generic Out1/Out2 resource string, and any exception
            // is logged, so a naming failure does not stop view construction.
            Channel curChannelOut1 = (controller == null)?null:ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
            nameOut1 = (curChannelOut1 == null)?"":curChannelOut1.getName();

            if(nameOut1.equals(""))
                nameOut1 = r.getString(R.string.controllers_channel_out1);

            TextView tv1 = mainView.findViewById(R.id.direct_control_dual_ps1606_ch1_title);
            tv1.setText(nameOut1);

            String nameOut2 = "";
            Channel curChannelOut2 = (controller == null)?null:ChannelsHelper.getChannelByNumb(controller.getChannels(),1);
            nameOut2 = (curChannelOut2 == null)?"":curChannelOut2.getName();

            if(nameOut2.equals(""))
                nameOut2 = r.getString(R.string.controllers_channel_out2);

            TextView tv2 = mainView.findViewById(R.id.direct_control_dual_ps1606_ch2_title);
            tv2.setText(nameOut2);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames_Out() Exception e = "+e);
        }
    }

    /**
     * Button captions come from per-channel command aliases stored under the active system key.
     * Without a controller the key list is empty, and a null command set for a returned key is
     * replaced by an empty set.
     */
    public void initChannelsCommandsTitles() {

        // Заполним текст кнопок управления каналов
        String activeSystemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();

        Controller cntr = getControllerWithActualData();
        ArrayList<String> channelsKeys = (cntr == null) ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(cntr, cntr.getChannels());

        Map<String, Set<ChannelCommand_v2>> channelCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(activeSystemKey, channelsKeys);

        for (String channelKey : channelCommands.keySet()) {

            Set<ChannelCommand_v2> commands = channelCommands.get(channelKey);
            if (commands == null)
                commands = new HashSet<>();
            setCommandName(activeSystemKey, channelKey, commands);
        }
    }

    private void setCommandName(String systemKey, String channelKey, Set<ChannelCommand_v2> commands) {

        // An empty command set returns here, so that channel's captions are not written and no
        // default commands are created for it. Commands are created only when a set exists but
        // lacks OutOn or OutOff.
        if (commands.size() == 0)
            return;

        String txtOUT_ON = AppCore.getContext().getString(R.string.controllers_but_on);
        String txtOUT_OFF = AppCore.getContext().getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel channel =  (controller == null)?null:ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if (channel == null)
            return;

        int channelNum = channel.getNumber();
        // For channels 0 and 1, a command that is found replaces the default caption with its
        // alias. A missing command is created through the manager for this system and channel,
        // while this pass keeps the resource caption. Other channel numbers change nothing on
        // screen.
        if (channelNum == 0 || channelNum ==1) {

            // Вкл
            ChannelCommand_v2 curCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOn);
            if (curCommand != null) {
                txtOUT_ON = curCommand.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOn);
            }

            // Выкл
            curCommand = ChannelCommandsHelper.getCommandByType_v2(commands, ChannelCommandType.OutOff);
            if (curCommand != null) {
                txtOUT_OFF = curCommand.getAlias();
            } else {
                ChannelCommandsManager.getInstance().createCommandOfChannel(systemKey, channelKey, ChannelCommandType.OutOff);
            }
        }


        if (channelNum == 0) {

            // The On button has a separate title view, but the Off button's view is itself written
            // to as a TextView.
            TextView tv_on = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out1_on_channel_title);
            tv_on.setText(txtOUT_ON);

            TextView tv_off = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out1_off);
            tv_off.setText(txtOUT_OFF);
        }
        else if (channelNum == 1) {

            TextView tv_on = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out2_on_channel_title);
            tv_on.setText(txtOUT_ON);

            TextView tv_off = mainView.findViewById(R.id.direct_control_dual_ps1606_ch_out2_off);
            tv_off.setText(txtOUT_OFF);
        }
    }

    private void setViewListeners() {

        setChOut1ButtonsListeners();
        setChOut2ButtonsListeners();

    }

    private void setChOut1ButtonsListeners() {

        setChOut1OnOnClickListener();
        setChOut1OnOnLongClickListener();

        setChOut1OffOnClickListener();
        setChOut1OffOnLongClickListener();
    }

    private void setChOut1OnOnClickListener() {

        chOut1On.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                // In normal mode, On sends value 1. When the Off button is not visible, the output
                // is treated as impulse: channel 0's current value is read from the manager's
                // controller and passed through resetChannelValueCountDown, and that result is
                // sent instead. A missing controller or channel ends the click without sending
                // anything.
                int valueOut1 = 1;
                if(chOut1Off.getVisibility() != View.VISIBLE)
                {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null)
                        return;
                    Channel channel1 = ChannelsHelper.getChannelByNumb(controller.getChannels(),0);
                    if(channel1 == null)
                        return;
                    int curChannelOut1Value = ChannelsHelper.getChannelValueAsInteger(channel1);


                    valueOut1 = ChannelsHelper.resetChannelValueCountDown(curChannelOut1Value);
                }

                // Channel index 0 and the value go to the listener supplied at construction. The
                // click does not change any button state; the buttons change only when a later
                // onChannelStateChanged arrives.
                outListener.onChannelValueChanged(mControllerIdentifier,0,valueOut1);
            }
        });
    }

    private void setChOut1OnOnLongClickListener() {

        chOut1On.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v){

                // A long click on either Out1 button passes channel 0 to the inherited
                // countdown-timer sender. Returning true consumes the event, so the ordinary click
                // handler does not also fire.
                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOut1OffOnClickListener() {

        chOut1Off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                vibrateIfNecessary();
                // Off always sends 0 for channel 0, without reading the current value.
                outListener.onChannelValueChanged(mControllerIdentifier,0,0);
            }
        });
    }

    private void setChOut1OffOnLongClickListener() {

        chOut1Off.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v){

                trySendChannelValueCountdownTimer(0);
                return true;
            }
        });
    }

    private void setChOut2ButtonsListeners() {

        setChOut2OnOnClickListener();
        setChOut2OnOnLongClickListener();

        setChOut2OffOnClickListener();
        setChOut2OffOnLongClickListener();
    }

    private void setChOut2OnOnClickListener() {

        chOut2On.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                vibrateIfNecessary();

                int valueOut2 = 1;
                // Same impulse rule as for Out1, applied to channel 1 and its own Off button's
                // visibility.
                if(chOut2Off.getVisibility() != View.VISIBLE)
                {
                    Controller controller = ControllersManager.getInstance().getControllerByIdentifier(mControllerIdentifier);
                    if(controller == null)
                        return;
                    Channel channel2 = ChannelsHelper.getChannelByNumb(controller.getChannels(),1);
                    if(channel2 == null)
                        return;
                    int curChannelOut2Value = ChannelsHelper.getChannelValueAsInteger(channel2);


                    valueOut2 = ChannelsHelper.resetChannelValueCountDown(curChannelOut2Value);
                }
                outListener.onChannelValueChanged(mControllerIdentifier,1,valueOut2);
            }
        });
    }

    private void setChOut2OnOnLongClickListener() {

        chOut2On.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v){

                // Same as the Out1 long click, using channel 1; returning true again stops the
                // click handler from firing.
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
                // Off always sends 0 for channel 1.
                outListener.onChannelValueChanged(mControllerIdentifier,1,0);
            }
        });
    }

    private void setChOut2OffOnLongClickListener() {

        chOut2Off.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v){

                trySendChannelValueCountdownTimer(1);
                return true;
            }
        });
    }

    private void setChannelState(Channel channel){

        // Only channel numbers 0 and 1 have widgets; any other number falls through the switch and
        // is ignored.
        int channelNum = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);
        switch (channelNum)
        {
            case 0: //Out1
                setStateOut1(channelValue);
                break;
            case 1: //Out2

                setStateOut2(channelValue);
                break;
        }

    }

    private void setStateOut1(int channelValue){

        // The buttons are re-enabled on every channel update, independent of
        // onControllerStateChanged.
        chOut1On.setEnabled(true);
        chOut1Off.setEnabled(true);
        // A plain value means off only when it is 0. If bit 0x8000 is set, the value carries a
        // countdown: bit 0x4000 alone then decides on or off, and the label shows the converted
        // timer. Example: 5 gives on with the label gone; 0x8005 gives on with the label shown;
        // 0xC005 gives off with the label shown.
        boolean is_off = channelValue == 0;


        boolean isCountDown = (channelValue & 0x8000) != 0;
        if(!isCountDown){

            countdownOut1.setVisibility(View.GONE);
        }
        else{

            boolean isEnabled = (channelValue & 0x4000) == 0;
            is_off = !isEnabled;
            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }

        // The two flags are always opposite, so exactly one button of the pair shows as active.
        chOut1On.setActivated(!is_off);
        chOut1Off.setActivated(is_off);
    }

    private void setDailyAverageOut1Usual(byte dailyAverage)
    {

    }

    private void setStateOut1_WithoutDailyAverage(int channelValue){

        // Here any nonzero value means on. The countdown label is shown only when the firmware
        // supports countdown timers and the value is recognised as a timer. Otherwise the label
        // becomes INVISIBLE, keeping its layout space, rather than GONE.
        if(channelValue == 0) {
            chOut1On.setActivated(false);
            chOut1Off.setActivated(true);
        }
        else{
            chOut1On.setActivated(true);
            chOut1Off.setActivated(false);

        }

        Controller controller = getControllerWithActualData();
        if(controller != null
                && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                && ChannelsHelper.isChannelValueCountdownTimer(channelValue)){

            countdownOut1.setVisibility(View.VISIBLE);
            countdownOut1.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{

            countdownOut1.setVisibility(View.INVISIBLE);
        }
    }

    private void setStateOut1_WithDailyAverage(int channelValue){

        // Splits the raw value with ControllersHelper into the output part and a daily-average
        // byte. The output part is converted back to an int and painted through the non-average
        // path, and the average byte is passed on.
        byte actualValueByte = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(channelValue);
        int valueInt = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(actualValueByte);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(channelValue);

        setStateOut1_WithoutDailyAverage(valueInt);
        setDailyAverageOut1Usual(dailyAverage);
    }

    /**
     * Mirrors setStateOut1 for channel 1, with the same bit handling and the same examples.
     */
    private void setStateOut2(int channelValue){

        chOut2On.setEnabled(true);
        chOut2Off.setEnabled(true);
        boolean is_off = channelValue == 0;


        boolean isCountDown = (channelValue & 0x8000) != 0;
        if(!isCountDown){

            countdownOut2.setVisibility(View.GONE);
        }
        else{

            boolean isEnabled = (channelValue & 0x4000) == 0;
            is_off = !isEnabled;
            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }

        chOut2On.setActivated(!is_off);
        chOut2Off.setActivated(is_off);
    }
    private void setDailyAverageOut2Usual(byte dailyAverage)
    {
    }

    /**
     * Mirrors setStateOut1_WithoutDailyAverage for the Out2 buttons and label, including the
     * firmware check and the INVISIBLE fallback.
     */
    private void setStateOut2_WithoutDailyAverage(int channelValue){

        if(channelValue == 0) {
            chOut2On.setActivated(false);
            chOut2Off.setActivated(true);
        }
        else{
            chOut2On.setActivated(true);
            chOut2Off.setActivated(false);

        }

        Controller controller = getControllerWithActualData();
        if(controller != null
                && FirmwareHelper.isFirmwareWithCountdownTimer(controller.getFirmwareVersion())
                && ChannelsHelper.isChannelValueCountdownTimer(channelValue)){

            countdownOut2.setVisibility(View.VISIBLE);
            countdownOut2.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(channelValue));
        }
        else{

            countdownOut2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mirrors setStateOut1_WithDailyAverage for Out2, splitting the value the same way before
     * painting.
     */
    private void setStateOut2_WithDailyAverage(int channelValue){

        byte actualValueByte = ControllersHelper.getValueOfOutChannelWithoutDailyAverage(channelValue);
        int valueInt = ControllersHelper.convertValueOfOutChannelWithoutDailyAverage_ByteToInt(actualValueByte);

        byte dailyAverage = ControllersHelper.getDailyAverageOfChannel(channelValue);

        setStateOut2_WithoutDailyAverage(valueInt);
        setDailyAverageOut2Usual(dailyAverage);
    }
}
