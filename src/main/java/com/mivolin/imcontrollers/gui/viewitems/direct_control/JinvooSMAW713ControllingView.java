/*
 * Builds a direct-control panel for output channel 0 of one controller, with a title, an on
 * button, an off button and a countdown label. A tap on the on button sends value 1 for channel 0
 * through the outer listener, a tap on the off button sends 0, and a long press on the on button
 * asks for a countdown-timer send. Incoming channel states are decoded to mark the active button
 * and to show or hide the countdown, and controller activity enables or disables both buttons.
 * Titles come from the channel name and from command aliases of the active system, with string
 * resources as fallbacks.
 */
package com.mivolin.imcontrollers.gui.viewitems.direct_control;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.mivolin.core_1msmartphone.model.controllers.parameters.ControllersParameter;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.activities.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JinvooSMAW713ControllingView extends ControllingView {

    private static final String  TAG = "1m_cJinvooSMAW713ControllingView";
    private static final String  TAG_LOG = "cJinvooSMAW713ControllingView ";

    /**
     * Last applied enabled state. It is null until the first call to onControllerStateChanged, so
     * that first call always updates the buttons. onChannelStateChanged sets it to true because
     * applying a channel state enables both buttons.
     */
    private Boolean curStateEnable = null;
   public JinvooSMAW713ControllingView(Context context,
                                        MainActivity activity,
                                        LayoutInflater inflater,
                                        ViewGroup viewGroup,
                                        Controller _controller,
                                        IDirectControlListener _outListener,
                                        boolean needRecreateAfterParamChanging){
        super(
               context,
               activity,
               inflater,
               viewGroup,
                _controller,
                _outListener,
                needRecreateAfterParamChanging
        );

        // Order matters: initViews reads resources when it sets the channel name, so initObjects
        // must run first.
        initObjects();
        initViews();

        // The view starts from the current controller state instead of waiting for the first
        // callback. Channels are pushed only when the controller is active and has channels.
        boolean isControllerActive = ControllersManager.getInstance().isControllerActiveAndGotChannels(mControllerIdentifier);
        onControllerStateChanged(isControllerActive);

        if(isControllerActive){
            // Wraps this controller's channel list in the same map shape the channel callback
            // receives, keyed by this view's identifier, so the same decoding path runs.
            Map<ControllerIdentifier, ArrayList<Channel>>  channels_new = new HashMap<>();
            channels_new.put(mControllerIdentifier, _controller.getChannels());

            onChannelStateChanged(channels_new);
        }
    }

    @Override
    public void removeChannelsGroups(Collection<String> chansuuids) {

    }

    @Override
    public void addChannelsGroups(Collection<String> chansuuids) {

    }

    @Override
    public void onControllerStateChanged(boolean enable) {
        // Skips repeated calls with the same value. The comparison unboxes the cached Boolean,
        // which is why the null check comes first.
        if(curStateEnable!=null&&curStateEnable==enable)return;
        curStateEnable=enable;

        if(enable){

            chOutOn.setEnabled(true);
            chOutOff.setEnabled(true);
        }
        else{

            chOutOn.setEnabled(false);
            chOutOff.setEnabled(false);
        }
    }

    @Override
    public void onParamsChanged(Map<ControllerIdentifier, ArrayList<ControllersParameter>> params_new) {
    }

    @Override
    public void onReceiveTimeOfController(Map<ControllerIdentifier, Long> times) {
    }

    /**
     * Loaded in initObjects and used for the fallback titles.
     */
    private Resources resources;

    private View mainView;

    private View chOutOn;

        /**
         * Shows the remaining countdown time. It is made visible only while the channel value has
         * bit 0x8000 set.
         */
        private TextView countdownOut;

    private View chOutOff;

    private void initObjects() {
        resources = getContext().getResources();
    }

    private void initViews() {
        // May be null; the impulse check then defaults to false, so the off button stays visible.
        final Controller controller = getControllerWithActualData();

        // Inflated against parentViewGroup with attachToRoot false, then added to this view
        // directly.
        addView(mainView = inflater.inflate(R.layout.controlling_view_jingvoo_smaw713, parentViewGroup, false));

        chOutOn = mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_open);
        countdownOut = (TextView) mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_open_countdown);
    // the "off" button is hidden when the first channel is impulse-only
       boolean isOnlyImpulse = controller != null ? controller.getChannel(0).getIsImpulse(): false;
        chOutOff = mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_close);
        chOutOff.setVisibility( isOnlyImpulse ? View.GONE : View.VISIBLE);


        setViewListeners();
        initChannelsNames();
        initChannelsCommandsTitles();
    }

    private void initChannelsNames() {

        try {
            Controller controller = getControllerWithActualData();

            // A null controller or a missing channel 0 leads to an empty name, which falls back to
            // the generic output title below.
            Channel channel = controller == null ? null : ChannelsHelper.getChannelByNumb(controller.getChannels(), 0);
            String nameCh = channel == null ? "" : channel.getName();
            if(nameCh.equals(""))
                nameCh = resources.getString(R.string.controllers_channel_out);

            ((TextView) mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_title)).setText(nameCh);

        }
        catch (Exception e) {
            // A failure here only leaves the title unset. It is logged rather than propagated, so
            // construction continues.
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "initChannelsNames() Exception e = " + e);
        }
    }

    public void initChannelsCommandsTitles(){
        String systemKey = ControllersSystemsManager.getInstance().getActiveSystemKey();
        Controller controller = getControllerWithActualData();
        // With no controller, an empty key list is passed on.
        ArrayList<String> channelsKeys = controller == null ? new ArrayList<String>() : ChannelsHelper.getChannelsKeys(controller, controller.getChannels());

        Map<String, Set<ChannelCommand_v2>> allChCommands = ChannelCommandsManager.getInstance().getCommandsOfChannels(systemKey, channelsKeys);

        // Each channel key is handed to setCommandName together with its command set; that method
        // acts only on channel 0.
        for(String key : allChCommands.keySet())
            setCommandName(key, allChCommands.get(key));
    }

    /**
     * Keeps the default on/off titles unless channel 0's command set holds an OutOn or OutOff
     * command, whose alias then replaces the matching title. An empty set, or a key not found
     * among the controller's channels, leaves the buttons unchanged.
     */
    private void setCommandName(String channelKey, Set<ChannelCommand_v2> chCommands){
        if(chCommands==null||chCommands.size()==0)return;

        String onCmdTitle = resources.getString(R.string.controllers_but_on);
        String offCmdTitle = resources.getString(R.string.controllers_but_off);

        Controller controller = getControllerWithActualData();
        Channel _channel = controller == null ? null : ChannelsHelper.getChannelByKey(controller.getChannels(), channelKey);
        if(_channel==null)return;
        int channelNumber = _channel.getNumber();

        if(channelNumber==0){

            ChannelCommand_v2 onCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOn);
            if(onCommand!=null)onCmdTitle=onCommand.getAlias();
            ChannelCommand_v2 offCommand = ChannelCommandsHelper.getCommandByType_v2(chCommands, ChannelCommandType.OutOff);
            if(offCommand!=null)offCmdTitle=offCommand.getAlias();

        }


        // Titles are written only for channel 0, the one channel this layout shows.
        if(channelNumber==0){
            ((TextView)mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_open)).setText(onCmdTitle);
            ((TextView)mainView.findViewById(R.id.direct_control_jingvoo_smaw713_out_close)).setText(offCmdTitle);

        }
    }

    private void setViewListeners() {
        setChOut1ButtonsListeners();
    }

    private void setChOut1ButtonsListeners() {
        setChOut1OnOnClickListener();
            setChOut1OnOnLongClickListener();
        setChOut1OffOnClickListener();
    }

    /**
     * The tap only sends the value. The activated marking of the buttons changes only when a new
     * channel state arrives.
     */
    private void setChOut1OnOnClickListener() {
        chOutOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 1);


            }
        });
    }

        private void setChOut1OnOnLongClickListener() {
            chOutOn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                // Returning true consumes the long press, so Android does not also deliver the tap
                // that would send value 1.
                trySendChannelValueCountdownTimer(0);

                    return true;
                }
            });
        }

    private void setChOut1OffOnClickListener() {
        chOutOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrateIfNecessary();

                    outListener.onChannelValueChanged(mControllerIdentifier, 0, 0);

            }
        });
    }

    @Override
    public void onChannelStateChanged(Map<ControllerIdentifier, ArrayList<Channel>> newChannels) {
        // Updates are ignored while the controller is inactive. This checks only activity, unlike
        // the constructor's check, which also needs channels.
        if(!ControllersManager.getInstance().isControllerActive(mControllerIdentifier))return;

        ArrayList<Channel> newChForWarn = newChannels.get(mControllerIdentifier);
        // The map may carry other controllers' channels; only this controller's non-empty list is
        // applied.
        if(newChForWarn==null||newChForWarn.size()==0)return;

        curStateEnable=true;

        setChannelsState(newChForWarn);
    }

    private void setChannelsState(ArrayList<Channel> newChForWarn) {
        for (Channel channel : newChForWarn)
            setChannelState(channel);
    }

    private void setChannelState(Channel channel) {
        int channelNumber = channel.getNumber();
        int channelValue = ChannelsHelper.getChannelValueAsInteger(channel);

        // Only channel 0 has buttons here; values of other channels are dropped.
        if(channelNumber==0)setStateOutChannel(channelValue);
    }

    private void setStateOutChannel(int valueOut) {
            setStateOutChannel_WithoutDailyAverage(valueOut);

    }

    /**
     * Enables both buttons, then decodes the value. For example, 49162 (0x8000 + 0x4000 + 10)
     * shows the countdown and marks off as active, and 32778 (0x8000 + 10) shows it and marks on
     * as active. Without bit 0x8000 the countdown is hidden, any nonzero value such as 1 marks on,
     * and 0 marks off.
     */
    private void setStateOutChannel_WithoutDailyAverage(int valueOut) {
        chOutOn.setEnabled(true);
        chOutOff.setEnabled(true);

        // bit 0x8000: countdown timer is running; bit 0x4000: output goes off when it ends
        if ((valueOut & 32768) != 0) {
            int stateOut = (valueOut & 16384)!= 0?0:1;
            countdownOut.setVisibility(View.VISIBLE);
            countdownOut.setText(ChannelsHelper.convertChannelValueCountdownTimerFromModelToUi(valueOut));
            // Replaces the raw value with the decoded 0 or 1, so the activation below does not see
            // the timer bits.
            valueOut = stateOut;
        } else {
            countdownOut.setVisibility(View.GONE);
        }

        // Exactly one of the two buttons is activated at a time.
        chOutOn.setActivated(valueOut != 0);
        chOutOff.setActivated(valueOut == 0);
    }



}
